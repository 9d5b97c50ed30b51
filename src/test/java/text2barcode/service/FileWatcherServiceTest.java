/*
 * Tests the hot-folder watcher. A file moved into userDataDir/hotfolder while the service runs
 * must reach the Zebra_ZD420 sink with identical bytes, and an app message must name it. After
 * stop, nothing new is printed. A file deleted before it is read must fire an app error naming it.
 * Each file is first written in the user temp folder and then moved in.
 */
package text2barcode.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import text2barcode.events.Events;
import text2barcode.printer.LabelPrintExecutorTest;
import text2barcode.utils.FileManager;

public class FileWatcherServiceTest {

    private final FileWatcherService service = FileWatcherService.getInstance();

    /** Moves a new file holding the bytes into the hot folder. */
    private static File moveIn(byte[] data) throws Exception {
        // nanoTime in the name keeps each file distinct across calls and runs.
        File tmp = FileManager.file(FileManager.userTmpDir, "label-" + System.nanoTime() + ".zpl");
        Files.write(tmp.toPath(), data);
        File file = FileManager.file(FileManager.userDataDir, "hotfolder", tmp.getName());
        Files.move(tmp.toPath(), file.toPath());
        return file;
    }

    @Test
    public void filesMovedInWhileRunningArePrintedOnTheDefaultPrinter() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        Events.registerAppMessage(evt -> messages.add(evt.getValue()));
        // Stopping first gives start a known state, whatever an earlier test left running.
        service.stop();
        service.start();
        assertTrue(service.isRunning());
        // The nanoTime makes these bytes unique, so a job left in the sink by an earlier run
        // cannot satisfy the check.
        byte[] label = ("^XA^FDhot " + System.nanoTime() + "^FS^XZ").getBytes("UTF-8");
        File file = moveIn(label);
        assertTrue(LabelPrintExecutorTest.printed("Zebra_ZD420", label, 10000));
        assertTrue(messages.toString().contains(file.getName()));

        service.stop();
        assertFalse(service.isRunning());
        byte[] after = ("^XA^FDstopped " + System.nanoTime() + "^FS^XZ").getBytes("UTF-8");
        moveIn(after);
        // This waits the whole 3 seconds, since printed returns false only at its deadline.
        assertFalse(LabelPrintExecutorTest.printed("Zebra_ZD420", after, 3000));
    }

    @Test
    public void aFileThatCannotBePrintedFiresAnAppError() throws Exception {
        List<String> errors = new CopyOnWriteArrayList<>();
        Events.registerAppMessageError(evt -> errors.add(evt.getValue()));
        service.start();
        try {
            // gone before the watcher reads it
            File file = moveIn("^XA^XZ".getBytes("UTF-8"));
            Files.delete(file.toPath());
            // Polls up to 100 times at 100 ms, about 10 seconds, and stops as soon as any error
            // arrives.
            for (int i = 0; i < 100 && errors.isEmpty(); i++) Thread.sleep(100);
            assertTrue(errors.toString().contains(file.getName()));
        } finally {
            service.stop();
        }
    }

}
