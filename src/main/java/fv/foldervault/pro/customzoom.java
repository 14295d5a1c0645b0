/*
 * Full-screen viewer that shows the image file named by the "path" extra in a zoomable
 * TouchImageView. If the file name without its extension ends with encMarker, the whole file is
 * read into memory. The bytes of the enc_icon resource are loaded, and that many leading bytes are
 * dropped before decoding the rest as a bitmap. Other files are decoded straight from the path.
 * Errors inside the encrypted branch are only printed; errors outside it show a retry dialog.
 */
package fv.foldervault.pro;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.app.filepicker.TouchImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class customzoom extends AppCompatActivity {
    private FileInputStream fileStream;
    private byte[] imageBytes;
    private InputStream in;
    private byte[] keyBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, passed as both value and mask to
        // hide the status bar.
        getWindow().setFlags(1024, 1024);
        VaultFileHelper.applyWindowTheme(this, getDelegate());
        setContentView(R.layout.activity_customzoom);
        final TouchImageView imageView = (TouchImageView) findViewById(R.id.imageview);
        String path = getIntent().getStringExtra("path");
        try {
            final File hello = new File(path);
            // Checks the name with its last extension removed. A name with no dot makes substring
            // throw, and a null path throws in the File constructor; both lead to the dialog
            // below.
            if (hello.getName().substring(0, hello.getName().lastIndexOf(".")).endsWith(VaultFileHelper.encMarker)) {
                try {
                    if (!new File(path).getPath().startsWith(new File(Environment.getExternalStorageDirectory().getPath()).toString())) {
                        this.fileStream = new FileInputStream(new File(path));
                    } else {
                        this.fileStream = new FileInputStream(new File(path));
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads the file in 1024-byte chunks until read returns -1, keeping the whole
                    // file in memory.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = this.fileStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        baos.write(buffer, 0, read);
                    }
                    // The encrypted file starts with the bytes of the enc_icon resource
                    try {
                        // The prefix length equals the resource's full size. If loading fails,
                        // keyBytes stays null and the copy below throws, which is only printed.
                        Uri uri1 = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
                        this.in = getContentResolver().openInputStream(uri1);
                        byte[] bArr = new byte[this.in.available()];
                        this.keyBytes = bArr;
                        new DataInputStream(this.in).readFully(bArr);
                        this.in.close();
                    } catch (Exception e) {
                    }
                    try {
                        byte[] array = baos.toByteArray();
                        // The end index works out to array.length, so the copy is everything after
                        // the prefix. For example, a 5000-byte file with a 1200-byte prefix gives
                        // 3800 bytes starting at offset 1200. A file shorter than the prefix makes
                        // copyOfRange throw.
                        byte[] copyOfRange = Arrays.copyOfRange(array, this.keyBytes.length, this.keyBytes.length + (array.length - this.keyBytes.length));
                        this.imageBytes = copyOfRange;
                        this.fileStream.close();
                        // decodeByteArray returns null for data it cannot decode, which leaves the
                        // view with no image.
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(copyOfRange, 0, copyOfRange.length));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else {
                // Files without the marker are decoded directly from the path.
                imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        } catch (Exception e4) {
            // Reached only for errors outside the inner try blocks, such as a missing extra or a
            // name without a dot.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Please try again or restart the app.");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
