package fv.foldervault.pro;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's stand-in for the platform's pdfium: android.graphics.pdf.PdfRenderer (SDK 35) hands its
 * work to PdfProcessor, whose native pdfium library is not on this machine. This shadow does that work
 * with Apache PDFBox, for the members PdfRenderer calls to open a document, count, measure and render
 * its pages, and close it. Registered for every test and the launch driver in robolectric.properties.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {

    private PDDocument document;

    @Implementation
    protected void __constructor__() {
    }

    /** Reads the whole document from the descriptor (which stays open: PdfRenderer closes it). */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        document = Loader.loadPDF(in.readAllBytes(), params == null ? "" : params.getPassword());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    /** The page's width in points, turned with the page's rotation, as pdfium gives it. */
    @Implementation
    protected int getPageWidth(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    @Implementation
    protected int getPageHeight(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    /** Draws the page over the bitmap's pixels (as pdfium does: no background), scaled to the bitmap's size. */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = page.createGraphics();
        g.setBackground(new Color(0, true));
        try {
            new PDFRenderer(document).renderPageToGraphics(index, g, (float) w / getPageWidth(index), (float) h / getPageHeight(index));
        } catch (IOException e) {
            throw new IllegalStateException("cannot render page " + index, e);
        } finally {
            g.dispose();
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        g = image.createGraphics();
        g.drawImage(page, 0, 0, null);
        g.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        document = null;
    }
}
