package fv.foldervault.pro.app.filepicker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.adapters.AudioBucketAdapter2;
import fv.foldervault.pro.R;

/**
 * Lists the device's folders that hold audio files (from the media store), newest first, in a
 * grid; a tap opens the folder in Subaudio to pick the files to hide. Subaudio closes this
 * screen through currentInstance when the files are locked.
 */
public class Audios extends MediaFolders {

    public static Activity currentInstance;

    @Override
    Uri contentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    int title() {
        return R.string.audios;
    }

    @Override
    BaseAdapter adapter(ArrayList<String> names, ArrayList<String> onSdCard, ArrayList<String> paths) {
        return new AudioBucketAdapter2(this, names, onSdCard, paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
}
