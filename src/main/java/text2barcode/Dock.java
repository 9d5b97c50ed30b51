package text2barcode;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import text2barcode.components.MainFrame;
import text2barcode.events.Events;
import text2barcode.lib.Img;
import text2barcode.lib.Lang;
import text2barcode.service.FileWatcherService;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Utils;

/**
 * Lazily created singleton that owns the tray icon. get() has no synchronization, so it should be
 * called from a single thread, such as the event dispatch thread.
 */
public class Dock {

    private static Dock instance;
    private TrayIcon trayIcon;

    /**
     * Event receivers are registered once, when the singleton is first built.
     */
    private Dock() {
        registerReceivers();
    }

    public static Dock get() {
        if (instance == null) {
            instance = new Dock();
        }
        return instance;
    }

    /**
     * Verifies if the SystemTray is supported on this platform, and if
     * so, creates the trayIcon, assigns the popupMenu and a double-click 
     * listener to show the main window.
     *
     */
    public void initTrayIcon() {
        Log.d("Dock.initTrayIcon");
        try {

            if (SystemTray.isSupported()) {

                // When the system tray is unsupported, trayIcon stays null, and the message and
                // menu methods below silently do nothing.
                trayIcon = new TrayIcon(
                        Img.ICON_64.image(),
                        "Text2 Barcode LD",
                        createPopupMenu());

                trayIcon.setImageAutoSize(true);
                trayIcon.setToolTip("Text2 Barcode LD");
                // The action listener fires when the tray icon is activated, typically by a
                // double-click, and brings the main window forward.
                trayIcon.addActionListener(this::openMainMenu);

                SystemTray tray = SystemTray.getSystemTray();
                tray.add(trayIcon);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyTrayIcon() {
        Log.d("Dock.destroy");
        try {
            if (SystemTray.isSupported()) {
                SystemTray tray = SystemTray.getSystemTray();
                // Runs only when the tray is supported. trayIcon may already be null, either
                // because it was never created or because exitApplication removed it before
                // onStop.
                tray.remove(trayIcon);
                trayIcon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and returns the popup menu for the tray icon. The menu includes options
     * to open the main application window, show or hide the main window, start or stop
     * the template service, and exit the application.
     *
     * @return the popup menu for the tray icon.
     */
    public PopupMenu createPopupMenu() {

        PopupMenu popup = new PopupMenu();
        // The first item shows the product name and version in bold and reopens the main window.
        String title = "Text2 Barcode LD v5.1.14";

        addMenuItem(popup, title, this::openMainMenu, true);

        popup.addSeparator();

        addMenuItem(popup, Lang.get("window.open"), this::showMainWindow);
        addMenuItem(popup, Lang.get("window.hide"), this::hideMainWindow);

        FileWatcherService service = FileWatcherService.getInstance();

        // The label reflects the service state at build time. invalidatePopupMenu rebuilds the
        // whole menu when the services start or stop, so the label stays current.
        if (service.isRunning()){
            addMenuItem(popup,
                    Lang.get("TemplateListPanel.btnStop.text"),
                    this::toggleService);
        } else {
            addMenuItem(popup,
                    Lang.get("TemplateListPanel.btnStart.text"),
                    this::toggleService);
        }

        popup.addSeparator();

        addMenuItem(popup, Lang.get("exit"), this::exitApplication);

        return popup;
    }

    private static void addMenuItem(PopupMenu popup, String label, ActionListener listener, boolean bold) {
        MenuItem item = new MenuItem(label);
        item.setFont(new Font("Arial", bold ? Font.BOLD : Font.PLAIN, 14));
        item.addActionListener(listener);
        popup.add(item);
    }

    private static void addMenuItem(PopupMenu popup, String label, ActionListener listener) {
        addMenuItem(popup, label, listener, false);
    }

    private void openMainMenu(ActionEvent e) {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) {
            SwingUtil.frameFocus(mainFrame);
        }
    }

    private void showMainWindow(ActionEvent e) {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) {
            SwingUtil.frameFocus(mainFrame);
        }
    }

    private void hideMainWindow(ActionEvent e) {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) {
            mainFrame.setVisible(false);
        }
    }

    private void toggleService(ActionEvent e) {
        FileWatcherService service = FileWatcherService.getInstance();
        if (service.isRunning()) {
            service.stop();
        } else {
            service.start();
        }
    }

    private void exitApplication(ActionEvent e) {
        // The icon is removed before System.exit so that no stale icon is left in the tray.
        destroyTrayIcon();
        System.exit(0);
    }

    /**
     * A fresh menu replaces the old one because menu labels depend on the current service state.
     */
    public void invalidatePopupMenu() {
        if (trayIcon != null) {
            trayIcon.setPopupMenu(createPopupMenu());
        }
    }

    /**
     * Displays a message with the specified caption, text, and message type on the tray icon.
     *
     * @param caption the caption for the message.
     * @param message the text for the message.
     * @param messageType the type of message (INFO, WARNING, ERROR, etc.).
     */
    public void displayMessage(String caption, String message, TrayIcon.MessageType messageType) {
        if (trayIcon != null) {
            trayIcon.displayMessage(caption, message, messageType);
        }
    }

    /**
     * Displays a message with the specified caption and text on the tray icon.
     *
     * @param caption the caption for the message.
     * @param message the text for the message.
     */
    public void displayMessage(String caption, String message) {
        this.displayMessage(caption, message, TrayIcon.MessageType.NONE);
    }

    /**
     * Sets up a listener for the "app reopened" desktop event, when the platform
     * supports it, which displays the main application window when the user
     * activates the application from the Dock.
     */
    public void initDock() {
        try {

            // The listener API is reached through reflection, so this code needs no compile-time
            // dependency on java.awt.desktop. On platforms without it, any failure is only logged.
            Desktop desktop = Desktop.getDesktop();
            Method desktopMethod = Utils.getMethod(desktop.getClass(), "addAppEventListener", "java.awt.desktop.SystemEventListener");

            // Agrega un listener para la reapertura de la aplicación
            final Object appReopenedListener = Utils.newInstance("java.awt.desktop.AppReopenedListener", (proxy, method, args) -> {
                if (method.getName().equals("appReopened")) {
                    MainFrame frame = MainFrame.getInstance();
                    if (frame != null) {
                        frame.setVisible(true);
                    }
                }
                return null;
            });

            desktopMethod.invoke(desktop, appReopenedListener);

        } catch (Exception e) {
            Log.d("Dock.initDock.error: " + e.getMessage());
        }
    }

    /**
     * Registers receivers for the ServicesStarted, ServicesStoped, AppMessage,
     * and AppMessageError events. The registered receivers perform the following
     * actions:
     * 
     * - On ServicesStarted: invalidate the popup menu.
     * - On ServicesStoped: invalidate the popup menu.
     * - On AppMessage: display a message on the tray icon with "Message" as the
     * caption and the message value as the message text.
     * - On AppMessageError: display a message on the tray icon with "Error" as the
     * caption and the error message value as the message text.
     */
    private void registerReceivers() {

        // These receivers are registered from the constructor, so they may fire before initTrayIcon
        // runs; until then they do nothing, because trayIcon is null.
        Events.registerServicesStarted(evt -> invalidatePopupMenu());
        Events.registerServicesStoped(evt -> invalidatePopupMenu());

        // Display a message on the tray icon
        Events.registerAppMessage(evt -> {
            displayMessage("Message", evt.getValue());
        });

        // Display an error message on the tray icon
        Events.registerAppMessageError(evt -> {
            displayMessage("Error", evt.getValue());
        });

    }

}
