// Stands in for the juno library: an HTTP request.
package juno.http;

/** Method, URL and optional body of a request. */
public class HttpRequest {

    final String method;
    final String url;
    final RequestBody body;

    /** A request with a body. */
    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /** A request without a body. */
    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    /** Sends the request with no authorization; type is JSONObject.class or String.class. */
    public <T> T execute(Class<T> type) throws Exception {
        return new HttpClient().execute(this, type);
    }
}
