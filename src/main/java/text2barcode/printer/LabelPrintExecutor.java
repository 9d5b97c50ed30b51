package text2barcode.printer;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Sends raw data (label printer commands, files) to the printers that javax.print knows.
 */
public final class LabelPrintExecutor {

    /** The code page used when none is chosen. */
    public static final String DEFAULT_CODE_PAGE = "UTF-8";

    private LabelPrintExecutor() {
    }

    /**
     * Gives the printer names that pass the filter: a comma-separated list of words, where a name
     * passes when it contains one of them, ignoring case. A null or empty filter passes all.
     */
    public static List<String> getPrinterNames(String filter) {
        List<String> words = new ArrayList<>();
        if (filter != null) {
            for (String word : filter.split(",")) {
                // Blank words are dropped, so ",," passes every printer. For example, "lab, pos"
                // keeps "Office LABEL 2".
                if (!word.trim().isEmpty()) words.add(word.trim().toLowerCase());
            }
        }
        List<String> names = new ArrayList<>();
        // Names come in the order javax.print lists them.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            String name = service.getName();
            boolean passes = words.isEmpty();
            for (String word : words) {
                passes |= name.toLowerCase().contains(word);
            }
            if (passes) names.add(name);
        }
        return names;
    }

    /**
     * Gives the name of the default printer, or null when there is none.
     */
    public static String getDefaultPrinterName() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        return service == null ? null : service.getName();
    }

    /**
     * Prints the bytes as they are on the named printer.
     *
     * @throws Exception when there is no such printer or the job fails.
     */
    public static void print(String printerName, byte[] data) throws Exception {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // Exact, case-sensitive match. A null name matches none and ends in the exception
            // below.
            if (service.getName().equals(printerName)) {
                DocPrintJob job = service.createPrintJob();
                // AUTOSENSE leaves the format for the print service to detect; no print attributes
                // are set.
                job.print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
                return;
            }
        }
        throw new Exception("No such printer: " + printerName);
    }

    /**
     * Prints the text, encoded in the code page, on the named printer.
     *
     * @throws Exception when the code page is unknown, there is no such printer or the job fails.
     */
    public static void print(String printerName, String text, String codePage) throws Exception {
        // An unknown code page throws UnsupportedEncodingException.
        print(printerName, text.getBytes(codePage));
    }

}
