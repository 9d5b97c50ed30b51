package text2barcode.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Calls to the desktop environment.
 */
public final class Sys {

    private Sys() {
    }

    /**
     * Opens the url in the desktop's browser; a failure is only logged.
     */
    public static void openUrl(String url) {
        try {
            // getDesktop throws where the platform has no desktop support; that case is logged
            // like a bad URL.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Log.d("Sys.openUrl.error: " + e);
        }
    }

}
