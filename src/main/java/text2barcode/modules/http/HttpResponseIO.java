/*
 * Builds one HTTP/1.1 response from a status code, an ordered header list and a string body, then
 * writes it to a stream or renders it as a string. The code-only constructor fills default server,
 * date, CORS and keep-alive headers. The content setters store the body, append Content-Length and
 * Content-Type, and return this so calls chain. writeTo and toString emit the status line, each
 * header as "Name: value", a blank line and then the body. Static factories build the 404 and 500
 * HTML pages with the message escaped.
 */
package text2barcode.modules.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseIO {

    public final int code;
    public final Headers headers;

    /**
     * Body text; stays null until a content setter runs, and then only the status line and headers
     * are sent.
     */
    public String result;

    public HttpResponseIO(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    public HttpResponseIO(int code) {
        this(code, new Headers(
                "Server: Text2 Barcode LD",
                "Date: " + new Date(),
                "Access-Control-Allow-Origin: *",
                "Access-Control-Allow-Credentials: true",
                "Connection: keep-alive"
        ));
    }

    public HttpResponseIO setContent(String data) {
        result = data;
        // Length counts UTF-8 bytes, not chars: "café" is four chars but five bytes, so it sends
        // Content-Length: 5.
        header("Content-Length", result.getBytes(StandardCharsets.UTF_8).length);
        return this;
    }

    public HttpResponseIO setContent(String data, String contentType) {
        setContent(data);
        header("Content-Type", contentType);
        return this;
    }

    public HttpResponseIO json(JSONObject json) throws JSONException {
        // toString(1) pretty-prints with one-space indentation, and the Content-Length is measured
        // on that indented text.
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    public HttpResponseIO json(Map map) throws JSONException {
        return json(new JSONObject(map));
    }

    public HttpResponseIO json(JSONArray json) throws JSONException {
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Echoes the parsed request back as JSON: the request fields, headers flattened into one
     * object, and socket endpoints under "socket". JSONObject.put overwrites, so a header name
     * that repeats keeps only its last value.
     */
    public HttpResponseIO json(HttpRequestIO request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", request.id);
        json.put("requestLine", request.requestLine);
        json.put("method", request.method);
        json.put("uri", request.uri);
        json.put("version", request.version);
        JSONObject h = new JSONObject();
        for (int i = 0; i < request.headers.size(); i++) {
            h.put(request.headers.getName(i), request.headers.getValue(i));
        }
        json.put("headers", h);
        json.put("params", request.params);
        json.put("files", request.files);
        json.put("data", request.data);
        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", request.remoteAddress);
        socket.put("remotePort", request.remotePort);
        socket.put("localAddress", request.localAddress);
        socket.put("localPort", request.localPort);
        json.put("socket", socket);
        return json(json);
    }

    public HttpResponseIO text(String text) {
        return setContent(text, "text/plain; charset=UTF-8");
    }

    public HttpResponseIO html(String html) {
        return setContent(html, "text/html; charset=UTF-8");
    }

    public HttpResponseIO stream(InputStream res, String type) throws Exception {
        // The whole stream is read into one string in memory before Content-Length is computed
        // from it.
        String data = IOUtils.readString(res);
        return setContent(data, type);
    }

    public HttpResponseIO stream(InputStream res) throws Exception {
        return stream(res, "text/html; charset=UTF-8");
    }

    public HttpResponseIO resourse(String res, String type) throws Exception {
        // Looks the name up on the classpath through the system class loader; getSystemResource
        // returns null for a missing name, so openStream then throws NullPointerException.
        URL src = ClassLoader.getSystemResource(res);
        return stream(src.openStream(), type);
    }

    public HttpResponseIO resourse(String res) throws Exception {
        return resourse(res, "text/html; charset=UTF-8");
    }

    public HttpResponseIO header(String key, Object value) {
        // The value is stored through toString, so a byte count of 5 becomes "5" and a null value
        // throws NullPointerException.
        this.headers.add(key, value.toString());
        return this;
    }

    public static void write(DataOutputStream out, String str) throws IOException {
        out.write(str.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeLine(DataOutputStream out, String str) throws IOException {
        write(out, str);
        // Each line ends with a single LF byte written by writeBytes.
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream dos = new DataOutputStream(out);

        // The status line and headers go first, then the blank separator line; the body follows
        // only when it is non-empty, so a response with no content is headers only.
        writeLine(dos, statusLine());
        for (int i = 0; i < headers.size(); i++) {
            write(dos, headers.getName(i));
            write(dos, ": ");
            write(dos, headers.getValue(i));
            writeLine(dos);
        }
        // DataOutputStream adds no buffer of its own, so flushing out pushes the header block out
        // before the separator and body are written.
        out.flush();
        writeLine(dos);
        if (Strings.isNotEmpty(result)) {
            write(dos, result);
        }
        out.flush();
    }

    @Override
    public String toString() {
        // Produces the same layout that writeTo sends, as a string.
        StringBuilder sb = new StringBuilder();

        sb.append(statusLine()).append("\n");
        for (int i = 0; i < headers.size(); i++) {
            sb.append(headers.getName(i));
            sb.append(": ");
            sb.append(headers.getValue(i));
            sb.append("\n");
        }
        sb.append("\n");
        if (Strings.isNotEmpty(result)) {
            sb.append(result);
        }
        return sb.toString();
    }

    // The status line, with the reason phrase for the codes this server answers with
    String statusLine() {
        return "HTTP/1.1 " + code + " " + reason(code);
    }

    private static String reason(int code) {
        // Any code other than 404 and 500 gets "OK", so a 201 reads "HTTP/1.1 201 OK".
        switch (code) {
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            default:
                return "OK";
        }
    }

    // Escapes text that is embedded into generated HTML pages
    private static String escapeHtml(String str) {
        if (str == null) {
            return null;
        }
        // "&" is replaced first so the ampersands added by later replacements are not escaped
        // twice; "<b>" becomes "&lt;b&gt;".
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static HttpResponseIO internalError(String str) {
        // The message is escaped before it goes into the page; a null message comes out of
        // escapeHtml as null and is concatenated as the text "null".
        return new HttpResponseIO(500).html("<html><p>Server Error: " + escapeHtml(str) + "</p></html>");
    }

    public static HttpResponseIO notFound(String str) {
        return new HttpResponseIO(404).html("<html><p>Not Found: " + escapeHtml(str) + "</p></html>");
    }

    public static HttpResponseIO notFound() {
        // Uses "404" as the message, so the body reads "Not Found: 404".
        return notFound("404");
    }

}
