package text2barcode.utils;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Swing window helpers.
 */
public final class SwingUtil {

    private SwingUtil() {
    }

    /**
     * Shows the frame, restores it when iconified and brings it to the front.
     */
    public static void frameFocus(JFrame frame) {
        frame.setVisible(true);
        if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
            // Only the ICONIFIED bit is cleared, so a maximized frame comes back maximized.
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        frame.toFront();
        frame.requestFocus();
    }

}
