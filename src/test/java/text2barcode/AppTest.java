/*
 * Starts the whole application hidden with autorun on a stored port of 0, then checks what startup
 * left behind. That covers the deviceId in the settings file, the hidden main frame, the running
 * web print server and file watcher, and the tray menu item that toggles the watcher. onStop runs
 * in finally, so the servers stop even when an assertion fails.
 */
package text2barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import text2barcode.components.MainFrame;
import text2barcode.lib.Lang;
import text2barcode.service.FileWatcherService;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.SysInfo;

public class AppTest {

    @Test
    public void startsHiddenWithTheWatcherAndTheTrayMenuTogglesIt() throws Exception {
        AppData data = AppData.get();
        data.webPrintPort = 0;
        // AppData.load copies the file over the shared object, so the port is written to the file
        // first to survive any reload during startup.
        data.guardarOrFail();

        // By getParameterAsBoolean's rules, "--visible=false" reads false and the bare "--autorun"
        // reads true.
        App.main(new String[] {"--visible=false", "--autorun"});
        try {
            String stored = new String(Files.readAllBytes(FileManager.file(FileManager.userDataDir, "AppData.json").toPath()),
                    StandardCharsets.UTF_8);
            assertEquals(SysInfo.get().serialnumber, new JSONObject(stored).getString("deviceId"));
            assertFalse(MainFrame.getInstance().isVisible());
            assertTrue(WebPrintService.getInstance().isAlive());

            FileWatcherService watcher = FileWatcherService.getInstance();
            assertTrue(watcher.isRunning());
            PopupMenu menu = Dock.get().createPopupMenu();
            assertEquals("Text2 Barcode LD v5.1.14", menu.getItem(0).getLabel());
            // Item 4 should read Stop while the watcher runs and Start once it has stopped. A
            // fresh menu is built to see the new label.
            MenuItem toggle = menu.getItem(4);
            assertEquals(Lang.get("TemplateListPanel.btnStop.text"), toggle.getLabel());

            toggle.getActionListeners()[0].actionPerformed(new ActionEvent(toggle, 0, ""));
            assertFalse(watcher.isRunning());
            assertEquals(Lang.get("TemplateListPanel.btnStart.text"), Dock.get().createPopupMenu().getItem(4).getLabel());
        } finally {
            App.getApp().onStop();
        }
        assertFalse(WebPrintService.getInstance().isAlive());
    }

}
