package text2barcode.service;

import java.io.File;
import java.net.Socket;
import java.util.List;

import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.modules.http.HttpServer;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;

/**
 * The HTTP server of the web print service: the print routes, raw label commands and the static
 * files of userDataDir/public_html.
 */
public class WebPrintServer extends HttpServer {

    public WebPrintServer() {
        publicHtml = new File(FileManager.userDataDir, "public_html");
        // Created if missing.
        publicHtml.mkdirs();
        // The names must be public methods of PrintController that take an HttpRequestIO.
        routes.add("GET", "/printers", PrintController.class, "printers");
        routes.add("POST", "/print", PrintController.class, "print");
    }

    /** The port it listens on, or -1 when stopped. */
    public int getActiveHttpPort() {
        return getPort();
    }

    /**
     * Prints data that is not HTTP (label commands sent straight to the port) on the first printer
     * that passes the filter.
     */
    @Override
    public void onRawRequest(Socket socket, byte[] data) throws Exception {
        if (data.length == 0) {
            // A connection that sent no bytes prints nothing.
            return;
        }
        String filter = AppData.get().webFilterPrinter;
        List<String> names = LabelPrintExecutor.getPrinterNames(filter);
        if (names.isEmpty()) {
            Events.fireAppMessageError(String.format(Lang.get("WebPrintServer.noPrinter"), filter));
            // No matching printer is reported to the user, not thrown.
            return;
        }
        // The first printer in javax.print order. The bytes go as they are, with no code page.
        PrintController.print(names.get(0), data);
    }

}
