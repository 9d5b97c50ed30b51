/*
 * Writes a two-page PDF with pages of different sizes and renders it with PdfImage inside
 * try-with-resources. It then checks page count, order and size, and that leaving the block closed
 * the document.
 */
package text2barcode.modules.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

public class PdfImageTest {

    @Test
    public void listRendersEveryPageInOrderAndClosesTheFile() throws Exception {
        File pdf = File.createTempFile("two-pages", ".pdf");
        pdf.deleteOnExit();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(100, 50)));
            doc.addPage(new PDPage(new PDRectangle(60, 80)));
            doc.save(pdf);
        }

        PdfImage image;
        List<BufferedImage> pages;
        try (PdfImage c = new PdfImage(pdf)) {
            // The reference is kept past the block so the closed state can be checked afterwards.
            image = c;
            pages = c.list();
        }

        assertEquals(2, pages.size());
        // PdfImage renders at four times the page size
        assertEquals(400, pages.get(0).getWidth());
        assertEquals(200, pages.get(0).getHeight());
        assertEquals(240, pages.get(1).getWidth());
        assertEquals(320, pages.get(1).getHeight());
        assertTrue(image.document.getDocument().isClosed());
    }

}
