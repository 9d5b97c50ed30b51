package text2barcode.service;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.modules.http.HttpRequestIO;
import text2barcode.modules.http.HttpResponseIO;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.storage.AppData;

/**
 * The print routes of the web print server.
 */
public class PrintController {

    /** GET /printers: the names of the printers that pass the filter. */
    public HttpResponseIO printers(HttpRequestIO request) throws Exception {
        // A null or empty filter lists every printer.
        JSONArray names = new JSONArray(LabelPrintExecutor.getPrinterNames(AppData.get().webFilterPrinter));
        return new HttpResponseIO(200).json(names);
    }

    /** POST /print?printer=NAME: prints the body, encoded in the chosen code page, raw. */
    public HttpResponseIO print(HttpRequestIO request) throws Exception {
        // A missing printer parameter is null and fails as "No such printer".
        String printer = request.params.get("printer");
        // The body, decoded with the request's charset, is encoded again in the code page. For
        // example, "é" is one byte in ISO-8859-1 and two in UTF-8.
        print(printer, request.data.getBytes(AppData.get().webCodePage));
        return new HttpResponseIO(200).json(new JSONObject().put("printer", printer).put("status", "printed"));
    }

    /**
     * Prints the bytes on the printer and tells the user how it went.
     *
     * @throws Exception when the printing fails.
     */
    static void print(String printer, byte[] data) throws Exception {
        try {
            LabelPrintExecutor.print(printer, data);
            Events.fireAppMessage(String.format(Lang.get("PrintController.printed"), printer));
        } catch (Exception e) {
            Events.fireAppMessageError(String.format(Lang.get("PrintController.error"), printer, e.getMessage()));
            // Rethrown after the message, so the route fails too.
            throw e;
        }
    }

}
