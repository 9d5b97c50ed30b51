package text2barcode.lib;

import java.util.ResourceBundle;

/**
 * Texts of the user interface, from the bundle text2barcode/lang/string.
 */
public final class Lang {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("text2barcode/lang/string");

    private Lang() {
    }

    public static String get(String key) {
        // The bundle is loaded once for the default locale. A missing key throws
        // MissingResourceException.
        return BUNDLE.getString(key);
    }

}
