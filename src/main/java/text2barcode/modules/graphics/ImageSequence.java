package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A document read as a sequence of page images.
 */
public abstract class ImageSequence implements Closeable {

    /**
     * Renders the page at index.
     */
    public abstract BufferedImage getImage(int index) throws IOException;

    /**
     * Pages are numbered from 0 to getPageCount() - 1.
     */
    public abstract int getPageCount();

    /**
     * Gives every page's image, in order.
     */
    public List<BufferedImage> list() throws IOException {
        // All pages are held in memory at once. If any page fails, the exception ends the call and
        // no list is returned.
        List<BufferedImage> images = new ArrayList<>();
        for (int i = 0; i < getPageCount(); i++) {
            images.add(getImage(i));
        }
        return images;
    }

}
