package text2barcode.modules.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import text2barcode.utils.FileManager;

public class HttpRequestIOTest {

    private static HttpRequestIO parse(String text) throws Exception {
        HttpRequestIO request = new HttpRequestIO();
        assertTrue(request.parseRequest(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        return request;
    }

    @Test
    public void parsesQueryFormAndMultipart() throws Exception {
        HttpRequestIO form = parse("POST /print?printer=Zebra%20ZD420&x HTTP/1.1\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 24\r\n\r\n"
                + "text=caf%C3%A9+1&bad=%zz\r\nnext");
        assertEquals("/print", form.uri);
        assertEquals("Zebra ZD420", form.params.get("printer"));
        assertEquals("", form.params.get("x"));
        assertEquals("café 1", form.params.get("text"));
        assertEquals("%zz", form.params.get("bad"));
        assertEquals("text=caf%C3%A9+1&bad=%zz", form.data);

        String body = "--b\r\nContent-Disposition: form-data; name=\"copies\"\r\n\r\n2\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"label\"; filename=\"../l.zpl\"\r\n\r\n^XA\r\n^XZ\r\n--b--\r\n";
        HttpRequestIO multi = parse("POST /upload HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=b\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        assertEquals("2", multi.params.get("copies"));
        File file = multi.files.get("label");
        assertEquals(FileManager.userTmpDir, file.getParentFile());
        assertArrayEquals("^XA\r\n^XZ".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void rawDataIsNotHttpAndKeepsEveryByte() throws Exception {
        byte[] raw = "^XA^FDraw\n\u0000\u00ff^XZ".getBytes(StandardCharsets.ISO_8859_1);
        InputStreamWithCapture capture = new InputStreamWithCapture(new ByteArrayInputStream(raw));
        assertFalse(new HttpRequestIO().parseRequest(capture));
        assertArrayEquals(raw, capture.consume().toByteArray());
    }

    /** A controller whose route fails. */
    public static class Failing {
        public HttpResponseIO boom(HttpRequestIO request) throws Exception {
            throw new IllegalStateException("paper out");
        }
    }

    @Test
    public void controllerFailureIsServerError() throws Exception {
        HttpServer server = new HttpServer();
        server.routes.add("GET", "/boom", Failing.class, "boom");
        HttpResponseIO response = server.onHttpRequest(parse("GET /boom HTTP/1.1\r\n\r\n"));
        assertEquals(500, response.code);
        assertTrue(response.result.contains("paper out"));
    }

}
