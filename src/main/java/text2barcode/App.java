/*
 * Starts the desktop application and handles its lifecycle hooks. main sets JVM properties and
 * hands the arguments to the inherited start. onStart saves the machine serial number to AppData.
 * onCreateUI applies the look and feel, sets up the tray and dock, shows or hides the main window,
 * then starts the services and the scheduler. onStop removes the tray icon, cancels the scheduler
 * and stops both services.
 */
package text2barcode;

import java.awt.EventQueue;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import juno.util.Strings;

import text2barcode.components.MainFrame;
import text2barcode.service.FileWatcherService;
import text2barcode.service.WebPrintService;
import text2barcode.shedule.TaskScheduler;
import text2barcode.storage.AppData;
import text2barcode.utils.BaseApp;
import text2barcode.utils.Log;
import text2barcode.utils.SysInfo;

public class App extends BaseApp {

    private static App app;

    final TaskScheduler scheduler = new TaskScheduler();

    /**
     * The constructor is private, so main is the only place an App is made; getApp returns null
     * until then.
     */
    private App() {
        app = this;
    }

    public static App getApp() {
        return app;
    }

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        Log.d("App.onStart");

        // This throws when no serial number is found, so startup fails and main shows the
        // exception message in a dialog.
        retrieveAndStoreDeviceInfo();

    }

    @Override
    public void onCreateUI() {

        UI.init();

        // Initialize the dock
        Dock dock = Dock.get();
        dock.initTrayIcon();
        dock.initDock();

        // Configurar la ventana principal
        MainFrame main = MainFrame.getInstance();
        // Closing the window only hides it, so the process keeps running; the tray menu's exit
        // item ends it.
        main.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // The window is visible unless --visible is passed as false.
        main.setVisible(getParameterAsBoolean("--visible", true));

        // Initialize services
        initializeServices();

        // Start scheduler
        scheduler.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("App.onStop");

        // Tray removal is posted to the AWT event thread, so it may run after onStop has returned.
        EventQueue.invokeLater(() -> {
            Dock dock = Dock.get();
            dock.destroyTrayIcon();
        }); 

        scheduler.cancel();

        stopServices();
    }

    /**
     * Retrieves and stores the device information.
     *
     * @throws Exception if the device information cannot be retrieved.
     */
    public synchronized void retrieveAndStoreDeviceInfo() throws Exception {
        SysInfo info = SysInfo.get();
        String sn = info.serialnumber;
        // A null or empty serial number aborts here, before AppData is loaded or written.
        if (Strings.isEmpty(sn)) throw new Exception("Could not find the app code");

        AppData appData = AppData.load();
        appData.deviceId = sn;
        appData.guardarOrFail();
    }

    private void initializeServices() {

        // The file watcher starts only when --autorun is true; the web print service is always
        // asked to start.
        if (getParameterAsBoolean("--autorun", false)) {
            FileWatcherService service = FileWatcherService.getInstance();
            service.start();
        }

        // Start the WebPrintService
        WebPrintService httpServer = WebPrintService.getInstance();
        httpServer.startIfNecessary();

    }

    /**
     * Both services are stopped even if the file watcher was never started because --autorun was
     * off.
     */
    private void stopServices() {
        // FileWatcherService
        FileWatcherService service = FileWatcherService.getInstance();
        service.stop();

        // WebPrintService
        WebPrintService httpServer = WebPrintService.getInstance();
        httpServer.stop();
    }

    public static void main(String[] args) throws Exception {

        // These properties are set before the App is constructed, so they are in place before any
        // UI or networking code runs.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("java.net.preferIPv4Stack", "true");

        try {

            new App().start(args);

        } catch (Exception e) {
            // The dialog has no parent window, and the exception is rethrown afterwards so main
            // still fails.
            JOptionPane.showMessageDialog(null, e.getMessage());
            throw e;
        }

    }

}
