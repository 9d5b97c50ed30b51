/*
 * Serves HTTP over each accepted socket. It parses the request and dispatches it to a registered
 * route, answers OPTIONS for routes that lack that method, and otherwise serves a file or a
 * directory listing from the public folder. Input that does not parse as HTTP is passed to
 * onRawRequest together with the bytes captured so far. Each socket carries one request and is
 * closed afterwards, and exceptions thrown while handling become 500 responses.
 */
package text2barcode.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Strings;

import text2barcode.modules.tcp.CertificateIdentity;
import text2barcode.modules.tcp.SocketManager;

public class HttpServer extends SocketManager {

    public final HttpRoutes routes = new HttpRoutes();
    public File publicHtml;

    public HttpServer(CertificateIdentity identity, ExecutorService executorService) {
        super(identity, executorService);
    }

    public HttpServer(CertificateIdentity identity) {
        super(identity, EXECUTOR_SERVICE_POOL);
    }

    public HttpServer() {
    }

    @Override
    public void onRequest(Socket socket) {

        // Closing a socket's streams also closes the socket; closeQuietly after the block still
        // runs when getting the streams throws.
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            HttpRequestIO request = new HttpRequestIO();

            request.setSocketInfo(socket);
            // Wraps the input so the bytes read during a failed parse can be recovered for the raw
            // handler.
            InputStreamWithCapture capture = new InputStreamWithCapture(in);
            if (request.parseRequest(capture)) {
                System.out.println(request.requestLine);
                HttpResponseIO response = onHttpRequest(request);

                // A handler may return null to send nothing; the closed check skips writing when
                // the socket was closed during handling.
                if (response != null && !socket.isClosed()) {
                    System.out.println(response.statusLine() + ": " + request.method + " " + request.uri);
                    response.writeTo(out);
                }
            } else {
                ByteArrayOutputStream content = capture.consume();
                onRawRequest(socket, content.toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        IOUtils.closeQuietly(socket);
    }

    public void onRawRequest(Socket socket, byte[] data) throws Exception {
    }

    public HttpResponseIO onHttpRequest(HttpRequestIO request) throws Exception {

        // Without a method or URI there is nothing to route, so 404 is returned.
        if (request.method == null || request.uri == null) {
            return HttpResponseIO.notFound();
        }

        try {
            HttpRoutes.Resource resource = routes.get(request.uri);

            if (resource != null) {
                // A matched method wins; an OPTIONS request with no handler gets a preflight
                // answer; any other method falls through to file serving.
                HttpMethod method = resource.getMethod(request.method);
                if (method != null) {
                    return method.handle.call(request);
                } else if ("OPTIONS".equalsIgnoreCase(request.method)) {
                    return handleOptionsRequest(request, resource);
                }
            }

            // "/docs/a%20b.txt" becomes "\docs\a b.txt" on Windows after the separator swap and
            // decoding, and is then joined under publicHtml.
            String path = request.uri.replace('/', File.separatorChar);
            File src = source(new File(URLDecoder.decode(path)));
            // keep requests inside the public folder
            if (publicHtml != null
                    && !src.getCanonicalFile().toPath().startsWith(publicHtml.getCanonicalFile().toPath())) {
                return HttpResponseIO.notFound();
            }
            return renderFile(src, request.uri);
        } catch (Exception e) {

            // The wrapped cause is preferred, so a wrapped exception reports the underlying
            // message instead of the wrapper's.
            Throwable cause = e.getCause();

            if (cause != null) {
                cause.printStackTrace();
                return HttpResponseIO.internalError(cause.getMessage());
            }

            e.printStackTrace();
            return HttpResponseIO.internalError(e.getMessage());
        }
    }

    public HttpResponseIO handleOptionsRequest(HttpRequestIO request, HttpRoutes.Resource resource) {
        HttpResponseIO response = new HttpResponseIO(200);
        // The allowed-methods text depends on how Strings.join renders each HttpMethod.
        response.headers.add("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        response.headers.add("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    public File source(File file) {
        // Read once into a local so the null check and the join use the same value.
        File ph = publicHtml;
        if (ph != null) {
            return new File(ph, file.toString());
        }
        // Without publicHtml the path is used unchanged.
        return file;
    }

    public HttpResponseIO renderFile(File src, String url) throws Exception {
        if (!src.exists()) {
            return HttpResponseIO.notFound(src.toString());
        }

        if (src.isDirectory()) {
            return renderDirectory(src, url);
        }

        // The type comes from the file extension first, then from the stream's leading bytes, and
        // falls back to text/html.
        String type = URLConnection.guessContentTypeFromName(src.getName());
        try (FileInputStream in = new FileInputStream(src)) {
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
                if (type == null) {
                    type = "text/html";
                }
            }
            // The body is read fully inside the try, so the file is closed only after the response
            // holds its content.
            return new HttpResponseIO(200).stream(in, type);
        }
    }

    public HttpResponseIO renderDirectory(File src, String url) throws Exception {

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        // The order of listFiles is unspecified; the first index.* file met in that order is
        // served instead of the listing.
        File[] files = src.listFiles();
        for (File it : files) {
            // check index file
            if (it.isFile() && it.getName().startsWith("index.")) {
                return renderFile(it, url);
            }

            // Directories get a trailing slash in the link text only, not in the href.
            String name = it.getName() + (it.isDirectory() ? "/" : "");
            String href;
            // Avoids a double slash at the root: "/" gives "/a.txt", while "/docs" gives
            // "/docs/a.txt".
            if (url.equals("/")) {
                href = "/" + it.getName();
            } else {
                href = url + "/" + it.getName();
            }
            sb.append("<p><a href='").append(escapeHtml(href)).append("'>");
            sb.append(escapeHtml(name));
            sb.append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(200).html(sb.toString());
    }

    /**
     * Same escaping as in HttpResponseIO but without a null check, so it needs non-null text; file
     * names and hrefs here are never null.
     */
    private static String escapeHtml(String str) {
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

}
