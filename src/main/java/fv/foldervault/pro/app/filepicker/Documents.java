package fv.foldervault.pro.app.filepicker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

import app.adapters.FileAdapter;
import app.vault.util.FileExtensions;
import fv.foldervault.pro.R;

/**
 * Lists the device's folders that hold documents (files of the media store that are not
 * pictures, videos or audio, as SubDocument filters them), newest first, in a grid; a tap opens
 * the folder in SubDocument to pick the files to hide. SubDocument closes this screen through
 * instance when the files are locked.
 */
public class Documents extends MediaFolders {

    public static Activity instance;

    @Override
    Uri contentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    boolean keeps(String data) {
        if (new File(data).isDirectory()) {
            return false;
        }
        String ext = FileExtensions.getExtension(data);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return !(type != null && (type.startsWith("ima") || type.startsWith("vid") || type.startsWith("aud")));
    }

    @Override
    int title() {
        return R.string.documents;
    }

    @Override
    BaseAdapter adapter(ArrayList<String> names, ArrayList<String> onSdCard, ArrayList<String> paths) {
        return new FileAdapter(this, names, onSdCard, paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
