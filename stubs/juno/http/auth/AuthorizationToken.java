// Stands in for the juno library: an Authorization header from a JWTManager.
package juno.http.auth;

/** Gives the "Authorization: type token" value for each request of its client. */
public class AuthorizationToken {

    private final String type;
    private final JWTManager jwtManager;

    /** Type (e.g. "Bearer") and the manager that holds the token. */
    public AuthorizationToken(String type, JWTManager jwtManager) {
        this.type = type;
        this.jwtManager = jwtManager;
    }

    /** The header value "type token", renewing the token when needed. */
    public String getValue() throws Exception {
        return type + " " + jwtManager.getToken().token;
    }
}
