package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vault.util.VaultInitializer;
import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.Launch;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.util.PdfView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewingTest {

    /** Hides a document as SubGallery_new does: moved into the vault folder under its stored extension, a filesinfo row. */
    private static String hideDocument(String folder, String name, String type, String ext, String mime) throws Exception {
        File end = new File(VaultFileHelper.getStorageDirPath() + "/" + System.nanoTime() + "-12345678" + ext);
        end.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(end)) {
            out.write("document".getBytes());
        }
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("encryptname", end.getName());
        values.put("path", "/sdcard/Download/" + name);
        values.put("encryptpath", end.getPath());
        values.put("filetype", type);
        values.put("mimetype", mime);
        values.put("foldergroup", folder);
        values.put("size", "" + end.length());
        values.put("movedate", "" + System.currentTimeMillis());
        values.put("recycle", "0");
        values.put("deleteddate", "" + System.currentTimeMillis());
        values.put("lastposition", "0");
        db.insert("filesinfo", null, values);
        db.close();
        return end.getPath();
    }

    private static Intent tapFirst(Application app, String folder) throws Exception {
        SubGallery_new gallery = Robolectric.buildActivity(SubGallery_new.class, new Intent(app, SubGallery_new.class).putExtra("title", folder)).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        RecyclerView list = gallery.findViewById(R.id.recycler_view1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sub_list_item_image_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensAHiddenPdfInPdfViewWithItsPagesAndOtherDocumentsThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launch.hostSetup(app);
        new VaultInitializer();
        String pdf = hideDocument("Docs", "report.pdf", "pdf", ".of", "application/pdf");
        Intent pdfView = tapFirst(app, "Docs");
        assertEquals(PdfView.class.getName(), pdfView.getComponent().getClassName());
        assertEquals(pdf, pdfView.getStringExtra("path"));
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(0, 0, 300, 400);
                    content.fill();
                }
            }
            doc.save(pdf);
        }
        PdfView viewer = Robolectric.buildActivity(PdfView.class, pdfView).setup().get();
        assertEquals("report.pdf", ((TextView) viewer.findViewById(R.id.views_pdf_title)).getText().toString());
        assertEquals(viewer.getString(R.string.views_pdf_pages, 2), ((TextView) viewer.findViewById(R.id.views_pdf_pages)).getText().toString());
        RecyclerView pages = viewer.findViewById(R.id.views_pdf_list);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.findViewHolderForAdapterPosition(0).itemView).getDrawable()).getBitmap();
        assertEquals(Color.BLACK, first.getPixel(10, first.getHeight() - 10));
        assertEquals(Color.WHITE, first.getPixel(first.getWidth() - 10, 10));

        String doc = hideDocument("Letters", "letter.docx", "docx", ".od", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        Intent view = tapFirst(app, "Letters");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("fv.foldervault.pro.provider", view.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
