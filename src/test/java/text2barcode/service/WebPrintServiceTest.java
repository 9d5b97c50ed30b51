package text2barcode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import juno.io.IOUtils;

import org.junit.Test;

import text2barcode.storage.AppData;

/** Needs the printer stand-in: bash stubs/printers.sh */
public class WebPrintServiceTest {

    private static final File SINK = new File("/tmp/text2barcode-printers/Zebra_ZD420");

    private int port;

    private HttpURLConnection open(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private String get(String path) throws Exception {
        return IOUtils.readString(open("GET", path, null).getInputStream()).trim();
    }

    private static void assertPrinted(byte[] expected) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (File job : SINK.listFiles()) {
                if (Arrays.equals(expected, Files.readAllBytes(job.toPath()))) {
                    return;
                }
            }
        }
        fail("not printed: " + new String(expected, "windows-1252"));
    }

    @Test
    public void servesPrintsAndStops() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppData appData = AppData.get();
        appData.webPrintPort = port;
        appData.webFilterPrinter = "zebra";
        appData.webCodePage = "windows-1252";
        WebPrintService service = WebPrintService.getInstance();
        service.start();
        try {
            serves(service);
        } finally {
            appData.webFilterPrinter = "";
            appData.webCodePage = "UTF-8";
        }
    }

    private void serves(WebPrintService service) throws Exception {
        assertEquals(port, service.webPrintServer.getActiveHttpPort());

        assertEquals("[\"Zebra_ZD420\"]", get("/printers"));

        String label = "^XA^FDCafé ñ " + System.nanoTime() + "^XZ";
        HttpURLConnection print = open("POST", "/print?printer=Zebra_ZD420", label);
        assertEquals(200, print.getResponseCode());
        assertTrue(IOUtils.readString(print.getInputStream()).contains("printed"));
        assertPrinted(label.getBytes("windows-1252"));

        byte[] raw = ("^XA^FDraw " + System.nanoTime() + "^XZ\u0000").getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("127.0.0.1", port); OutputStream out = socket.getOutputStream()) {
            out.write(raw);
        }
        assertPrinted(raw);

        assertTrue(open("OPTIONS", "/print", null).getHeaderField("Access-Control-Allow-Methods").contains("POST"));
        assertEquals(404, open("GET", "/nothing", null).getResponseCode());
        Files.write(new File(service.webPrintServer.publicHtml, "hello.txt").toPath(), "héllo ñ".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo ñ", get("/hello.txt"));

        service.stop();
        assertEquals(-1, service.webPrintServer.getActiveHttpPort());
        new ServerSocket(port).close();
    }

}
