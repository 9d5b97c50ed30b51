/*
 * Checks that printer names can be filtered and that printing on an unknown printer fails. It also
 * offers printed(), which other tests call to poll a queue's sink folder for a job holding given
 * bytes.
 */
package text2barcode.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Needs the printers of stubs/printers.sh.
 */
public class LabelPrintExecutorTest {

    /** True when, within the time, a job holding exactly these bytes lands in the queue's sink. */
    public static boolean printed(String queue, byte[] data, long millis) throws Exception {
        String sink = System.getenv("PRINTER_SINK_DIR");
        // The sink folder is PRINTER_SINK_DIR, or /tmp/text2barcode-printers when that variable is
        // unset, with one subfolder per queue name.
        File dir = new File(sink == null ? "/tmp/text2barcode-printers" : sink, queue);
        // Polls every 100 ms and returns at the first match, so only a failing check waits the
        // full time. listFiles gives null while the folder does not exist, and the inner loop
        // treats that as no jobs.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            File[] jobs = dir.listFiles();
            for (int i = 0; jobs != null && i < jobs.length; i++) {
                if (java.util.Arrays.equals(data, Files.readAllBytes(jobs[i].toPath()))) return true;
            }
        }
        return false;
    }

    @Test
    public void filterKeepsNamesContainingOneOfItsWordsIgnoringCase() {
        List<String> all = LabelPrintExecutor.getPrinterNames(null);
        assertTrue(all.contains("Zebra_ZD420") && all.contains("Office_Laser"));
        // A filter made only of commas and blanks keeps every name, the same as null.
        assertEquals(all, LabelPrintExecutor.getPrinterNames(" , "));
        // "LASER " must match Office_Laser despite the case and the trailing blank, while
        // "nothing" matches no printer.
        List<String> some = LabelPrintExecutor.getPrinterNames("nothing, LASER ");
        assertTrue(some.contains("Office_Laser"));
        assertFalse(some.contains("Zebra_ZD420"));
    }

    @Test
    public void printingOnAPrinterThatDoesNotExistThrows() {
        try {
            LabelPrintExecutor.print("No_Such_Printer", new byte[] { 1 });
            // AssertionError is an Error, not an Exception, so the catch below does not swallow
            // it, and the test fails when print returns normally.
            throw new AssertionError("printed on a missing printer");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("No_Such_Printer"));
        }
    }

}
