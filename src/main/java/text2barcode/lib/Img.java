package text2barcode.lib;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Images of the resources folder /text2barcode/img/.
 */
public enum Img {

    ICON_64("icon_64.png");

    private final String name;

    Img(String name) {
        this.name = name;
    }

    /** Loads the image from the resources. */
    public Image image() {
        // The path is absolute on the classpath. The returned image may still be loading.
        return Toolkit.getDefaultToolkit().getImage(Img.class.getResource("/text2barcode/img/" + name));
    }

}
