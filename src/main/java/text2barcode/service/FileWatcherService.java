package text2barcode.service;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * The template service: while it runs, every file created or moved into the hot folder
 * (userDataDir/hotfolder) is printed as it is on the default printer.
 */
public class FileWatcherService {

    private static FileWatcherService instance;

    private final File dir = new File(FileManager.userDataDir, "hotfolder");
    /**
     * Non-null exactly while running; guarded by this object's lock.
     */
    private WatchService watcher;

    private FileWatcherService() {
    }

    public static synchronized FileWatcherService getInstance() {
        if (instance == null) {
            instance = new FileWatcherService();
        }
        return instance;
    }

    public synchronized boolean isRunning() {
        return watcher != null;
    }

    /**
     * Starts watching the hot folder on a background thread, creating the folder if needed.
     */
    public synchronized void start() {
        if (watcher != null) return;
        try {
            dir.mkdirs();
            final WatchService ws = FileSystems.getDefault().newWatchService();
            // Only creations are watched. A failure here leaves watcher null, so the service stays
            // stopped.
            dir.toPath().register(ws, StandardWatchEventKinds.ENTRY_CREATE);
            watcher = ws;
            // The thread gets the service itself, not the field, so it keeps it after stop clears
            // the field.
            Thread thread = new Thread(() -> watch(ws), "FileWatcherService");
            thread.setDaemon(true);
            thread.start();
            Log.d("FileWatcherService.start: " + dir);
            // Fired only once the thread is running. Listeners run here, under the lock.
            Events.fireServicesStarted();
        } catch (Exception e) {
            // A failure to start is reported, not thrown.
            Events.fireAppMessageError(e.toString());
        }
    }

    /**
     * Stops watching; does nothing when the service isn't running.
     */
    public synchronized void stop() {
        if (watcher == null) return;
        try {
            // Closing makes the blocked take throw, which ends the watch thread.
            watcher.close();
        } catch (Exception e) {
            Log.d("FileWatcherService.stop.error: " + e);
        }
        watcher = null;
        Log.d("FileWatcherService.stop");
        Events.fireServicesStoped();
    }

    /** Takes the folder's events until the watch service is closed. */
    private void watch(WatchService ws) {
        try {
            while (true) {
                WatchKey key = ws.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    // OVERFLOW events are passed over.
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                        // Files are printed one at a time on this thread, so a slow file holds up
                        // the next.
                        print(new File(dir, event.context().toString()));
                    }
                }
                // Without reset the key gets no more events.
                key.reset();
            }
        } catch (Exception e) {
            // closed by stop()
        }
    }

    /** Prints the file once its size stops changing; tells the user how it went. */
    private void print(File file) {
        if (file.isDirectory()) return;
        try {
            long size;
            do {
                // Waits in 300 ms steps until two readings match, so even a complete file waits at
                // least 300 ms.
                size = file.length();
                Thread.sleep(300);
            } while (size != file.length());
            // With no default printer this is null, and the print fails with "No such printer".
            String printer = LabelPrintExecutor.getDefaultPrinterName();
            LabelPrintExecutor.print(printer, Files.readAllBytes(file.toPath()));
            Events.fireAppMessage(String.format(Lang.get("FileWatcherService.printed"), file.getName(), printer));
        } catch (Exception e) {
            Events.fireAppMessageError(String.format(Lang.get("FileWatcherService.error"), file.getName(), e.getMessage()));
        }
    }

}
