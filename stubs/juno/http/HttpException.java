// Stands in for the juno library: a non-2xx answer.
package juno.http;

/** Thrown when the server answers with a status outside 2xx. */
public class HttpException extends Exception {

    private final int code;
    private final String body;

    /** An answer with this status and body. */
    public HttpException(int code, String body) {
        super("HTTP " + code + ": " + body);
        this.code = code;
        this.body = body;
    }

    /** The HTTP status code. */
    public int getCode() {
        return code;
    }

    /** The response body. */
    public String getBody() {
        return body;
    }
}
