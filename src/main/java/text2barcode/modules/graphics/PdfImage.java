/*
 * Renders the pages of a PDF file as images for an image sequence. The constructor loads the whole
 * document once and keeps one renderer over it. getImage renders a page when asked, and close
 * releases the loaded document, so each instance must be closed after use, as the
 * try-with-resources in main does.
 */
package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfImage extends ImageSequence {

    public final File pdf;
    public final PDDocument document;
    public final PDFRenderer pdfRenderer;

    public PdfImage(File pdf) throws IOException {
        this.pdf = pdf;
        this.document = PDDocument.load(pdf);
        this.pdfRenderer = new PDFRenderer(this.document);
    }

    public PdfImage(String pdf) throws IOException {
        this(new File(pdf));
    }

    @Override
    public BufferedImage getImage(int index) throws IOException {
        // Page index is zero-based; scale 4.0 renders at four times 72 DPI, i.e. 288 DPI, so an A4
        // page of 595 by 842 points becomes about 2380 by 3368 pixels.
        return pdfRenderer.renderImage(index, 4.0F);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }

    public static void main(String[] args) {
        try (PdfImage c = new PdfImage("C:\\Users\\demo\\Downloads\\imges\\F00468-5.pdf")) {
            List<BufferedImage> images = c.list();
            // Each image from list() is written as a PNG named by its position next to the PDF, so
            // the first becomes 0.png.
            for (int i = 0; i < images.size(); i++) {
                BufferedImage img = images.get(i);
                File output = new File(c.pdf.getParent(), "\\" + i + ".png");
                ImageIO.write(img, "png", output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
