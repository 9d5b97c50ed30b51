// Stands in for the juno library: a URL-encoded form body.
package juno.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** An application/x-www-form-urlencoded body. */
public class FormBody extends RequestBody {

    /** An empty form. */
    public FormBody() {
        super("application/x-www-form-urlencoded", "");
    }

    /** Adds a field and returns this form. */
    public FormBody add(String name, String value) {
        try {
            text += (text.isEmpty() ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
