/*
 * Opens the tools dialog and presses send with no printer chosen, expecting a message window. It
 * then chooses a printer, types commands and sends again. The check is on the bytes printed, which
 * must be the commands encoded in the stored code page, windows-1252. Windows are found by polling
 * the open windows for one that holds a component of a given type.
 */
package text2barcode.components.tools;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import text2barcode.lib.Lang;
import text2barcode.printer.LabelPrintExecutorTest;
import text2barcode.storage.AppData;

/**
 * Drives the real dialog; run under xvfb-run.
 */
public class ToolsDialogTest {

    /** The first component in the container that passes the test. */
    @SuppressWarnings("unchecked")
    private static <T> T find(Container container, Predicate<Component> test) {
        for (Component c : container.getComponents()) {
            // The cast isn't checked. The caller's target type decides T, so a match of another
            // type fails only where the caller uses it.
            if (test.test(c)) return (T) c;
            T found = c instanceof Container ? find((Container) c, test) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until a window holding a component of that type is showing. */
    private static Window showing(Class<?> type) throws Exception {
        // Makes 100 tries 100 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, type::isInstance) != null) return w;
            }
        }
        throw new AssertionError("no window with " + type);
    }

    @Test
    public void sendPrintsTheCommandsOnTheChosenPrinterInTheStoredCodePage() throws Exception {
        AppData.get().webCodePage = "windows-1252";
        // The non-ASCII characters make the code page matter, and nanoTime makes the text unique
        // so an earlier print can't match.
        String commands = "^XA^FDÄ€ " + System.nanoTime() + "^FS^XZ";
        // invokeLater leaves the test thread free to wait for the dialog to show.
        SwingUtilities.invokeLater(() -> new ToolsDialog(null).showDialog(null));
        ToolsDialog dialog = (ToolsDialog) showing(JTextArea.class);
        JButton send = find(dialog, c -> c instanceof JButton && ((JButton) c).getText().equals(Lang.get("ToolsDialog.btnSend.text")));

        // no printer chosen: a message shows
        SwingUtilities.invokeLater(send::doClick);
        // The click is queued with invokeLater so this thread can find the message window and
        // close it.
        showing(JOptionPane.class).dispose();

        SwingUtilities.invokeAndWait(() -> {
            ((JList<?>) find(dialog, JList.class::isInstance)).setSelectedValue("Office_Laser", false);
            ((JTextArea) find(dialog, JTextArea.class::isInstance)).setText(commands);
            send.doClick();
            dialog.dispose();
            // Puts the default code page back for other tests.
            AppData.get().webCodePage = "UTF-8";
        });
        assertTrue(LabelPrintExecutorTest.printed("Office_Laser", commands.getBytes("windows-1252"), 10000));
    }

}
