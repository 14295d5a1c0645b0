package app.vaultio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the storage volumes of the device: the primary (internal) shared storage and the
 * removable ones (SD cards, OTG drives). The removable roots are cached until reset().
 */
public class StorageUtils {

    private static String[] sdCardPaths;

    /** Root folders of the removable volumes, e.g. "/storage/1234-5678"; empty when there is none. */
    public static synchronized String[] getSdCardPaths(Context context) {
        if (sdCardPaths == null) {
            initStorage(context);
        }
        return sdCardPaths;
    }

    /** The primary storage root first, then the removable roots. */
    public static String[] getAllStorageDirectories(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getPath());
        for (String path : getSdCardPaths(context)) {
            paths.add(path);
        }
        return paths.toArray(new String[0]);
    }

    /** Scans the app's external media folders, one on each volume; each one past the first lies on a removable volume. */
    public static synchronized void initStorage(Context context) {
        ArrayList<String> roots = new ArrayList<String>();
        File[] dirs = context.getExternalMediaDirs();
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getPath();
            int index = path.indexOf("/Android/media/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            if (new File(path).exists() && !roots.contains(path)) {
                roots.add(path);
            }
        }
        sdCardPaths = roots.toArray(new String[0]);
    }

    /** Forgets the cached roots, so the next call scans the volumes again. */
    public static synchronized void reset() {
        sdCardPaths = null;
    }
}
