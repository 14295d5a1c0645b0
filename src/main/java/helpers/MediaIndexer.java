package helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;

/**
 * Hands a file that was just moved or written to the system media scanner, so the media indexes
 * (MediaStore) follow the move: the gallery apps stop listing what went into the vault and see
 * what came out.
 */
public class MediaIndexer {

    /**
     * mimeType may be null or "null" when the type is unknown; the scanner then works it out
     * from the file. db is the caller's open vault database, which this does not touch.
     */
    public void index(String mimeType, String path, Context context, SQLiteDatabase db) {
        String[] mimeTypes = null;
        if (mimeType != null && !mimeType.equals("null")) {
            mimeTypes = new String[]{mimeType};
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, mimeTypes, null);
    }
}
