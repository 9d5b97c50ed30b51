// Stands in for the juno library: token callbacks.
package juno.http.auth;

/** Token callbacks. */
public interface Token {

    /** Obtains a new token (e.g. by logging in). */
    interface OnAuth {
        JWT auth() throws Exception;
    }
}
