// Stands in for the juno library: a request body.
package juno.http;

/** Text sent as the body of a request, with its content type. */
public class RequestBody {

    final String contentType;
    String text;

    RequestBody(String contentType, String text) {
        this.contentType = contentType;
        this.text = text;
    }

    /** A body of the given content type holding the text (sent as UTF-8). */
    public static RequestBody create(String contentType, String text) {
        return new RequestBody(contentType, text);
    }
}
