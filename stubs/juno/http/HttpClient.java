// Stands in for the juno library: an HTTP client on HttpURLConnection.
package juno.http;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;
import juno.http.auth.AuthorizationToken;
import juno.http.convert.generic.FileResponseBodyConvert;
import juno.io.IOUtils;

import org.json.JSONObject;

/** Sends requests, adding its authorization; a non-2xx answer throws HttpException. */
public class HttpClient {

    private AuthorizationToken authorization;
    private boolean debug;

    /** Adds this authorization to every request; returns this client. */
    public HttpClient setAuthorization(AuthorizationToken authorization) {
        this.authorization = authorization;
        return this;
    }

    /** When true, logs each request and response line to stdout; returns this client. */
    public HttpClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Sends the request now; type is JSONObject.class or String.class. */
    public <T> T execute(HttpRequest request, Class<T> type) throws Exception {
        return createAsync(request, type).await();
    }

    /** A task that sends the request (through its interceptor, if set) and converts the body. */
    public <T> Async<T> createAsync(final HttpRequest request, final Class<T> type) {
        return new Async<T>() {
            @Override
            protected T call() throws Exception {
                String body = interceptor == null ? text(request)
                        : interceptor.intercept(request.method + " " + request.url, () -> text(request));
                return type.cast(type == String.class ? body : new JSONObject(body));
            }
        };
    }

    /** A task that sends the request and saves the body as a file. */
    public Async<File> createAsync(final HttpRequest request, final FileResponseBodyConvert convert) {
        return new AsyncCallable<>(() -> convert.convert(open(request)));
    }

    private String text(HttpRequest request) throws Exception {
        try (InputStream in = open(request).getInputStream()) {
            return IOUtils.readString(in);
        }
    }

    // Sends the request and returns the connection of a 2xx answer.
    private HttpURLConnection open(HttpRequest request) throws Exception {
        if (debug) System.out.println("--> " + request.method + " " + request.url);
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setRequestMethod(request.method);
        if (authorization != null) conn.setRequestProperty("Authorization", authorization.getValue());
        if (request.body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.body.contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.body.text.getBytes("UTF-8"));
            }
        }
        int code = conn.getResponseCode();
        if (debug) System.out.println("<-- " + code + " " + request.url);
        if (code < 200 || code > 299) {
            InputStream err = conn.getErrorStream();
            throw new HttpException(code, err == null ? "" : IOUtils.readString(err));
        }
        return conn;
    }
}
