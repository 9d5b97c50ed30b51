/*
 * Builds the main window on the event dispatch thread and checks that each event that should
 * refresh the Web API tab shows the port stored at that moment. Those events are making the
 * window, selecting the tab again and showing the window. Each port value is new, so only a
 * refresh can make it appear in a text field.
 */
package text2barcode.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import text2barcode.UI;
import text2barcode.storage.AppData;

public class MainFrameTest {

    @Test
    public void showsBothTabsAndRefreshesTheSelectedOne() throws Exception {
        EventQueue.invokeAndWait(() -> {
            UI.init();
            AppData.get().webPrintPort = 9345;
            // The tabbed pane is expected as the content pane's first component.
            JTabbedPane tabs = (JTabbedPane) MainFrame.getInstance().getContentPane().getComponent(0);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Web API", tabs.getTitleAt(0));
            assertEquals("Tools", tabs.getTitleAt(1));
            // the first tab is refreshed when the window is made
            assertTrue(shows(tabs, "9345"));

            tabs.setSelectedIndex(1);
            AppData.get().webPrintPort = 9346;
            tabs.setSelectedIndex(0);
            assertTrue(shows(tabs, "9346"));

            // showing the window refreshes the selected tab
            AppData.get().webPrintPort = 9347;
            MainFrame.getInstance().setVisible(true);
        });
        // A second task on the event queue runs after whatever setVisible queued, so the refresh
        // from showing is done before the check.
        EventQueue.invokeAndWait(() -> assertTrue(shows(MainFrame.getInstance(), "9347")));
    }

    /** Whether a text field under c shows text. */
    static boolean shows(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Walks the component tree depth first and stops at the first text field holding
            // exactly text.
            if (k instanceof JTextField && text.equals(((JTextField) k).getText())) return true;
            if (k instanceof Container && shows((Container) k, text)) return true;
        }
        return false;
    }

}
