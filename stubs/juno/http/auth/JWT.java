// Stands in for the juno library: a JSON Web Token.
package juno.http.auth;

import java.util.Base64;

import org.json.JSONObject;

/** A JSON Web Token (header.payload.signature). */
public class JWT {

    final String token;

    /** Wraps the token text. */
    public JWT(String token) {
        this.token = token;
    }

    /** True when the exp claim (seconds since epoch) has passed or the token can't be read. */
    public boolean isExpired() {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), "UTF-8");
            return new JSONObject(payload).getLong("exp") * 1000 <= System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }
}
