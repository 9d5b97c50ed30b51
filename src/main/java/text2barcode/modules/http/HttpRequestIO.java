/*
 * Parses one HTTP request from a raw stream into public fields. It matches the request line,
 * splits off the query string, reads the headers line by line, and then reads exactly
 * Content-Length body bytes. The body is decoded as text into data. For url-encoded forms the body
 * is also split into params. For multipart forms, file parts are written to the user temp folder
 * under the request id and text parts go to params. setSocketInfo fills the address fields
 * separately.
 */
package text2barcode.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.http.Headers;
import juno.util.Convert;

import text2barcode.utils.FileManager;

/**
 * An HTTP request read from a socket: request line, headers, parameters, files and body.
 */
public class HttpRequestIO {

    /**
     * It must match the whole line; "POST /print?printer=Z HTTP/1.1" gives method POST, target
     * /print?printer=Z and version HTTP/1.1.
     */
    private static final Pattern REQUEST_LINE = Pattern.compile("([A-Z]+) (\\S+) (HTTP/\\d\\.\\d)");
    /**
     * Takes the value after charset= or boundary=, with an optional opening quote, up to a quote
     * or semicolon; "text/plain; charset=cp850" gives cp850.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";]+)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    /**
     * The leading space keeps this from matching inside filename="...", where name=" follows the
     * letter e.
     */
    private static final Pattern PART_NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Random for each request; it prefixes saved upload names, so two requests sending the same
     * file name write different files.
     */
    public final String id = UUID.randomUUID().toString();
    public String requestLine;
    public String method;
    public String uri;
    public String version;
    public final Headers headers = new Headers();
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, File> files = new HashMap<>();
    public String data;
    public String remoteAddress;
    public int remotePort;
    public String localAddress;
    public int localPort;

    public void setSocketInfo(Socket socket) {
        remoteAddress = socket.getInetAddress().getHostAddress();
        remotePort = socket.getPort();
        localAddress = socket.getLocalAddress().getHostAddress();
        localPort = socket.getLocalPort();
    }

    /**
     * Reads the request; false when the first line is not an HTTP request line. The body is read
     * by Content-Length.
     */
    public boolean parseRequest(InputStream in) throws IOException {
        String line = readLine(in);
        Matcher m = REQUEST_LINE.matcher(line);
        if (!m.matches()) {
            return false;
        }
        requestLine = line;
        method = m.group(1);
        version = m.group(3);
        // Splits at the first '?' only: "/print?printer=A?B" gives uri /print and query
        // printer=A?B.
        String[] target = m.group(2).split("\\?", 2);
        uri = target[0];
        if (target.length > 1) {
            parseParams(target[1]);
        }
        // Headers end at the first empty line, or at end of stream, where readLine gives "". Lines
        // with no colon, or starting with one, are skipped.
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[Convert.toInt(headers.get("Content-Length"))];
        // A read may return fewer bytes than asked, so this loops until the array is full.
        for (int n = 0, off = 0; off < body.length; off += n) {
            n = in.read(body, off, body.length - off);
            if (n == -1) {
                throw new EOFException("Request body shorter than Content-Length");
            }
        }
        // String.valueOf turns a missing header into "null", which matches no check below, so the
        // body is then decoded as UTF-8 and not parsed further.
        String type = String.valueOf(headers.get("Content-Type"));
        Matcher charset = CHARSET.matcher(type);
        data = new String(body, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
        Matcher boundary = BOUNDARY.matcher(type);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(data);
        } else if (type.startsWith("multipart/form-data") && boundary.find()) {
            // The boundary lines in the body are the header value with two dashes in front.
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + boundary.group(1));
        }
        return true;
    }

    // Reads up to the line end without reading ahead, so the bytes after it stay in the stream
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Stops at a newline, at end of stream, or after 8192 bytes, and then any rest of that
        // line stays in the stream. Dropping '\r' lets CRLF and bare LF lines both work.
        while ((c = in.read()) != -1 && c != '\n' && line.size() < 8192) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private void parseParams(String query) {
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // Pairs with an empty name, as from "&&" or "=x", are skipped, and a name with no '='
            // maps to "".
            if (!kv[0].isEmpty()) {
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
    }

    // A text that is not valid url-encoding (a label body with '%') is kept as it is
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    // The body is in ISO-8859-1 so that each char is one byte and file parts keep their bytes
    private void parseMultipart(String body, String boundary) throws IOException {
        // Splitting on the boundary also leaves the preamble and the closing "--" piece; neither
        // has a name header, so the check below skips them.
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            String text = part.substring(split + 4);
            // Drops the CRLF that sits before the next boundary line.
            byte[] content = text.substring(0, text.length() - (text.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = PART_FILE.matcher(head);
            if (file.find()) {
                // getName keeps only the last path element of the sent file name, as the platform
                // splits paths, and the request id goes in front of it.
                File dest = FileManager.file(FileManager.userTmpDir, id + "-" + new File(file.group(1)).getName());
                Files.write(dest.toPath(), content);
                files.put(name.group(1), dest);
            } else {
                // Text parts keep their sent bytes through ISO-8859-1 and are decoded here as
                // UTF-8.
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

}
