package text2barcode.service;

import java.io.IOException;

import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.storage.AppData;
import text2barcode.utils.Log;

/**
 * The web print service: runs the web print server on the stored port.
 */
public class WebPrintService {

    private static WebPrintService instance;

    /** The server; it exists, stopped, before the first start. */
    public final WebPrintServer webPrintServer = new WebPrintServer();

    private WebPrintService() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads can't each create one.
     */
    public static synchronized WebPrintService getInstance() {
        if (instance == null) {
            instance = new WebPrintService();
        }
        return instance;
    }

    /**
     * Starts the server on AppData.webPrintPort; a failure is told to the user, not thrown.
     */
    public synchronized void start() {
        // The port is read on every start, so a changed webPrintPort applies at the next start.
        int port = AppData.get().webPrintPort;
        try {
            webPrintServer.start(port);
            Log.d("WebPrintService.start: " + port);
        } catch (IOException e) {
            // The message format takes two arguments: the port, then the error text.
            Events.fireAppMessageError(String.format(Lang.get("WebPrintService.startError"), port, e.getMessage()));
        }
    }

    public synchronized void stop() {
        webPrintServer.stop();
        Log.d("WebPrintService.stop");
    }

    /** Starts the server when the settings ask to start it with the application. */
    public void startIfNecessary() {
        if (AppData.get().webAutoRun) {
            start();
        }
    }

    public boolean isAlive() {
        return webPrintServer.isRunning();
    }

}
