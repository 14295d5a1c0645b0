package fv.foldervault.pro.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

/**
 * Shows a PDF of the vault (intent extra "path") page under page, with its name and page count.
 * Pages are drawn by the platform's PdfRenderer, one at a time as they scroll into view.
 */
public class PdfView extends AppCompatActivity {

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_pdf_view);
        File file = new File(getIntent().getStringExtra("path"));
        TextView title = (TextView) findViewById(R.id.views_pdf_title);
        TextView pages = (TextView) findViewById(R.id.views_pdf_pages);
        findViewById(R.id.views_pdf_bar).setBackgroundColor(Theme.getActionBarColor(this));
        // the vault keeps the file under a coded name: show the name it was hidden with
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        Cursor row = db.rawQuery("select name from " + VaultFileHelper.getFilesTable() + " where encryptpath= ?", new String[]{file.getPath()});
        title.setText(row.moveToNext() ? row.getString(0) : file.getName());
        row.close();
        db.close();
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            Log.e("PdfView", "cannot open " + file, e);
            Toast.makeText(this, getString(R.string.views_pdf_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        pages.setText(getString(R.string.views_pdf_pages, renderer.getPageCount()));
        RecyclerView list = (RecyclerView) findViewById(R.id.views_pdf_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            Log.e("PdfView", "close", e);
        }
        super.onDestroy();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setPadding(0, 0, 0, 8);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / page.getWidth());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }
    }
}
