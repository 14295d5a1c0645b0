package app.vaultio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.documentfile.provider.DocumentFile;

import app.gallery.DeviceVersion;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.email.Privacy_Policy;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.showTips;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The vault's shared state and file work.
 *
 * Vault files lie in the hidden folder {@link #getStorageDirPath()} under a stored name
 * ("epoch-digits" plus a hidden extension). An image whose stored name (without extension) ends
 * with {@link #encMarker} is "encrypted": the bytes of the enc_icon drawable are put in front of
 * its content, so viewers show the icon, and a small thumbnail of the real picture is kept under
 * getFilesDir()/{@link #encDirPrefix} with the stored name. Taking the header off gives back the
 * original bytes.
 */
public class VaultFileHelper {

    private static final String TAG = "VaultFileHelper";

    // Server addresses: a setting pointing at this machine.
    public static final String baseUrl = System.getProperty("fv.server", "http://localhost:8765/");
    public static final String extraPath = "api/";
    public static final String androidApiBase = baseUrl + "android/";
    public static final String helpPath = "help.php";
    public static final String usersApiUrl = baseUrl + "users/";
    public static final String jwtAuthUrl = baseUrl + "jwt/token";
    public static final String jwtValidateUrl = baseUrl + "jwt/validate?token=";
    public static final String jwtUsersUrl = baseUrl + "jwt/users";
    public static final String verificationUrl = baseUrl + "verify/";
    public static final String memberLoginUrl = baseUrl + "membership/login";
    public static final String apiGateUrl = baseUrl + "membership/levels?code=";

    // Folders.
    public static final String hiddenDirName = ".Fv-DoNot-Delete";
    public static final String hiddenDirSuffix = "/" + hiddenDirName;
    public static final String defaultHiddenDir = Environment.getExternalStorageDirectory() + hiddenDirSuffix;
    /** The app's own copy of the hidden folder (in its files directory): it holds the database. */
    public static final String hiddenDirPath = filesDirPath() + hiddenDirSuffix;
    public static final String databasePath = hiddenDirPath + "/.WaYdF";
    public static final String editDirPath = defaultHiddenDir + "/EDIT/";
    public static final String unhideDirPath = Environment.getExternalStorageDirectory() + "/DCIM/UNHIDE";
    public static final String exportDirPath = Environment.getExternalStorageDirectory() + "/DCIM/EXPORT";
    public static final String userFolderName = "Vault";
    public static final String backupFolderName = ".Backup";
    public static final String encDirName = ".thumbs";
    public static final String encDirPrefix = encDirName + "/";
    public static final String encMarker = "-1";
    public static final String appTitle = "Folder Vault";

    // Tables and columns.
    public static final String trashTableName = "trash1";
    public static final String tableColumnName = "AA";
    public static final String infoTableName = "dbinfo";
    public static final String vaultTable = "fv";
    public static final String columnFolderName = "foldername";
    public static final String columnThumbPath = "thumbnailpath";
    public static final String columnThumbType = "thumbnailtype";
    public static final String columnLockedStatus = "lockedstatus";
    public static final String tempValue = "lp";
    public static final String columnFileCount = "filecount";
    public static final String columnRecycle = "recycle";
    public static final String columnHint = "hint";
    public static final String columnOptions = "options";
    public static final String columnFolderGroup = "foldergroup";
    public static final String columnEncryptPath = "encryptpath";
    public static final String columnDeletedDate = "deleteddate";
    public static final String modifiedValue = "empty";

    // Intent extras.
    public static final String columnPosition = "position";
    public static final String columnExtension = "filename";
    public static final String columnAllPaths = "paths";
    public static final String SEARCH_KEY = "search";

    // Types.
    public static final String typeImage = "image";
    public static final String typeVideo = "video";
    public static final String typeAudio = "audio";
    public static final String typeFolder = "folder";
    public static final String mimeGif = "image/gif";
    public static final String mimeApk = "application/vnd.android.package-archive";
    public static String mimeZip = "application/zip";
    public static final String tempText = "|";

    // Limits.
    public static final long maxEncryptSize = 20L * 1024 * 1024;
    public static final long maxBufferSize = 50L * 1024 * 1024;
    public static final int maxLockCount = 500;
    public static final int maxRecords = 5;
    public static final int retryCount = 2;

    // Ad placements (ads never load: they report no fill).
    public static final String INTERSTITIAL_PLACEMENT_ID = "fv_interstitial_gallery";
    public static final String spareText1 = "fv_native_preview";
    public static final String spareText5 = "fv_banner_image";
    public static final String spareText6 = "fv_banner_subimage";
    public static final String spareText7 = "fv_banner_video";
    public static final String spareText8 = "fv_banner_subvideo";
    public static final String spareText9 = "fv_banner_recycle";
    public static final String spareText10 = "fv_banner_subgallery";
    public static final String spareText12 = "fv_interstitial_folder";
    public static final String spareText13 = "fv_interstitial_subgallery";

    public static boolean debugFlag = false;
    /** True until the first unlock of this process, which then sets the gallery mode and opens the gallery in a new task. */
    public static boolean restartFlag = true;

    /** The languages the start screen names (Privacy_Policy.setupLanguageUi), with the names it shows. */
    private static final String[] languageCodes = {"nl", "en", "ta", "zh", "bn", "hi", "in", "cs", "pt"};
    private static final int[] languageNames = {R.string.chi, R.string.eng, R.string.tamil, R.string.chinesh, R.string.bengali, R.string.hindi, R.string.indonesian, R.string.czech, R.string.portugal};

    /** True when the device has a fingerprint sensor with an enrolled finger. */
    public boolean busyFlag;

    public VaultFileHelper() {
        if (ConfigureApp.appContext != null) {
            FingerprintManagerCompat fingerprints = FingerprintManagerCompat.from(ConfigureApp.appContext);
            busyFlag = fingerprints.isHardwareDetected() && fingerprints.hasEnrolledFingerprints();
        }
    }

    private static String filesDirPath() {
        if (ConfigureApp.appContext != null) {
            return ConfigureApp.appContext.getFilesDir().getPath();
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    // ---- database ----

    private static boolean fakeMode() {
        return "dub".equals(ConfigureApp.screenMode);
    }

    /** The files table of the gallery shown: filesinfo, or filesinfo1 behind the fake PIN. */
    public static String getFilesTable() {
        return fakeMode() ? "filesinfo1" : "filesinfo";
    }

    /** The folders table of the gallery shown: foldersinfo, or foldersinfo1 behind the fake PIN. */
    public static String getFakePingTable() {
        return fakeMode() ? "foldersinfo1" : "foldersinfo";
    }

    /** The account table: PIN (AB), mail (CD) and the recovery answers. */
    public static String getTrashTable() {
        return "trash";
    }

    public static SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /** Opens the vault database; when it cannot be opened, the vault folder is made again and the app restarted. */
    public static SQLiteDatabase openDatabaseOrRestart(Activity activity, Context context) {
        try {
            return openDatabase();
        } catch (Exception e) {
            Log.e(TAG, "database not available", e);
            new File(hiddenDirPath).mkdirs();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            activity.finish();
            return openDatabase();
        }
    }

    /** The tables added after the first schema: the fake-PIN gallery, the fake PIN and the version log. */
    public static void createTables() {
        SQLiteDatabase database = openDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS filesinfo1 (ID INTEGER PRIMARY KEY, name TEXT, encryptname TEXT, path TEXT, encryptpath TEXT, filetype TEXT, mimetype TEXT, foldergroup TEXT, size TEXT, movedate TEXT,recycle TEXT,deleteddate TEXT,lastposition TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS foldersinfo1 ( foldername TEXT, encryptname TEXT, thumbnailpath TEXT, lockedstatus TEXT, lp TEXT, filecount TEXT, thumbnailtype TEXT, recycle TEXT, hint TEXT, options TEXT, sortorder INT, foldertype TEXT, direct INT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SHARE1 ( fromfile TEXT, tofile TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + trashTableName + " ( AA TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + infoTableName + "1 ( dbv TEXT, dbd TEXT)");
        addColumn(database, "filesinfo");
        addColumn(database, "filesinfo1");
        database.close();
    }

    private static void addColumn(SQLiteDatabase database, String table) {
        Cursor cursor = database.rawQuery("select * from " + table + " limit 0", null);
        boolean has = cursor.getColumnIndex("ISDIN") >= 0;
        cursor.close();
        if (!has) {
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN ISDIN INTEGER DEFAULT 0");
        }
    }

    /** Marks a file row whose mimetype is missing with "null". */
    public static void markMimeUnknown(String encryptPath) {
        updateColumn("mimetype", encryptPath);
    }

    /** Marks a file row whose filetype is missing with "null". */
    public static void markFiletypeUnknown(String encryptPath) {
        updateColumn("filetype", encryptPath);
    }

    private static void updateColumn(String column, String encryptPath) {
        SQLiteDatabase database = openDatabase();
        ContentValues values = new ContentValues();
        values.put(column, "null");
        database.update(getFilesTable(), values, "encryptpath = ?", new String[]{encryptPath});
        database.close();
    }

    /** The lockedstatus value of a folder locked with its own PIN ("empty" when it is not). */
    public static String getLockedValue() {
        return "locked";
    }

    // ---- paths ----

    /**
     * Where new vault files go: the hidden folder on the chosen SD card, the app's own folder
     * when app storage is chosen (CARD/storage), else the hidden folder on the shared storage.
     */
    public static String getStorageDirPath() {
        String card = "";
        String storage = "";
        if (ConfigureApp.appContext != null) {
            SharedPreferences cardPrefs = ConfigureApp.appContext.getSharedPreferences("CARD", Context.MODE_PRIVATE);
            card = cardPrefs.getString("path", "");
            storage = cardPrefs.getString("storage", "");
        }
        if (!card.equals("")) {
            return card + hiddenDirSuffix;
        }
        if (storage.equals("app_storage_icon")) {
            File appDir = new File(ConfigureApp.appContext.getFilesDir() + "/" + userFolderName);
            appDir.mkdirs();
            return appDir.getPath();
        }
        return defaultHiddenDir;
    }

    /** True for a path in the vault folder of the shared (internal) storage. */
    public static boolean isInVaultPath(String path) {
        return path != null && path.startsWith(defaultHiddenDir);
    }

    public static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            length += file.isFile() ? file.length() : folderSize(file);
        }
        return length;
    }

    /** Looks for the storage volumes again (a card may have come or gone). */
    public static void rescanStorage() {
        StorageUtils.reset();
        if (ConfigureApp.appContext != null) {
            StorageUtils.initStorage(ConfigureApp.appContext);
        }
    }

    /** Deletes the decrypted copies made for sharing. */
    public static void cleanTempFolder() {
        File[] files = new File(Environment.getExternalStorageDirectory() + "/.temp/").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Makes the empty edit folder the crop screen writes its working copies into. */
    public static void prepareEditFile(Context context, String path) {
        File editDir = new File(editDirPath);
        editDir.mkdirs();
        File[] old = editDir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        new File(context.getFilesDir() + "/" + encDirName + "/edit").mkdirs();
        Log.d(TAG, "edit prepared for " + path);
    }

    // ---- header ("encryption") ----

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The whole content of file; the stream is closed also when reading fails. */
    public static byte[] readFile(File file) throws IOException {
        return readBytes(new FileInputStream(file));
    }

    /** The bytes of the enc_icon drawable, put in front of an encrypted file. */
    private static byte[] getHeader(Context context) throws IOException {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/enc_icon");
        return readBytes(context.getContentResolver().openInputStream(uri));
    }

    /** True when the stored name, without its extension, ends with encMarker. */
    public static boolean isMarked(String name) {
        int dot = name.lastIndexOf(".");
        String base = dot >= 0 ? name.substring(0, dot) : name;
        return base.endsWith(encMarker);
    }

    /** True when data holds header from offset on. */
    public boolean matchesHeader(byte[] data, int offset, byte[] header) {
        if (data == null || header == null || data.length - offset < header.length) {
            return false;
        }
        for (int i = 0; i < header.length; i++) {
            if (data[offset + i] != header[i]) {
                return false;
            }
        }
        return true;
    }

    /** Encrypts a vault image whose stored name carries encMarker, and keeps its thumbnail. */
    public void encryptFileInPlace(Context context, File file) {
        if (!isMarked(file.getName())) {
            return;
        }
        try {
            byte[] header = getHeader(context);
            byte[] content = readFile(file);
            if (matchesHeader(content, 0, header)) {
                return;
            }
            saveThumbnail(context, content, file.getName());
            OutputStream out = outputStream(context, file.getPath());
            out.write(header);
            out.write(content);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "encrypt " + file, e);
        }
    }

    /** Writes plain as the encrypted file output and keeps its thumbnail. */
    public void encryptWithThumbnail(Context context, File plain, File output) {
        try {
            byte[] content = readFile(plain);
            saveThumbnail(context, content, output.getName());
            OutputStream out = new FileOutputStream(output);
            out.write(getHeader(context));
            out.write(content);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "encrypt " + output, e);
        }
    }

    /** Writes source to outputPath (through the SD card grant where needed), with the header when encrypt is set. */
    public void writeEncryptedStream(Context context, String outputPath, File source, boolean encrypt) {
        try {
            byte[] content = readFile(source);
            OutputStream out = outputStream(context, outputPath);
            if (encrypt) {
                out.write(getHeader(context));
            }
            out.write(content);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "write " + outputPath, e);
        }
    }

    /**
     * Gives back the original bytes of a file moved or copied out of the vault. With mode 0 the
     * file left the vault under storedName: its thumbnail is dropped as well.
     */
    public void removeEncryptionHeader(Context context, File file, String storedName, int mode) {
        try {
            byte[] header = getHeader(context);
            byte[] content = readFile(file);
            if (matchesHeader(content, 0, header)) {
                OutputStream out = outputStream(context, file.getPath());
                out.write(content, header.length, content.length - header.length);
                out.close();
            }
            if (mode == 0 && !storedName.equals("")) {
                deleteCachedThumb(context, storedName);
            }
        } catch (IOException e) {
            Log.e(TAG, "decrypt " + file, e);
        }
    }

    /** Keeps a small JPEG of the picture in bytes under getFilesDir()/encDirPrefix + name. */
    public static void saveThumbnail(Context context, byte[] bytes, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 256 && options.outHeight / (sample * 2) >= 256) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            return;
        }
        File thumb = new File(context.getFilesDir() + "/" + encDirPrefix + name);
        thumb.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "thumbnail " + name, e);
        }
        bitmap.recycle();
    }

    public static void deleteCachedThumb(Context context, String name) {
        new File(context.getFilesDir() + "/" + encDirPrefix + name).delete();
    }

    // ---- moving files (through the SD card grant where a plain file cannot be written) ----

    /** The document of path on a removable volume, reached through the tree the user granted; null without one. */
    private static DocumentFile getDocument(Context context, String path, boolean create) {
        String tree = context.getSharedPreferences("SD", Context.MODE_PRIVATE).getString("treeuri", "");
        if (tree.equals("")) {
            return null;
        }
        for (String root : StorageUtils.getSdCardPaths(context)) {
            if (!path.startsWith(root + "/")) {
                continue;
            }
            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree));
            String[] parts = path.substring(root.length() + 1).split("/");
            for (int i = 0; i < parts.length && document != null; i++) {
                DocumentFile next = document.findFile(parts[i]);
                if (next == null && create) {
                    if (i < parts.length - 1) {
                        next = document.createDirectory(parts[i]);
                    } else {
                        next = document.createFile("application/octet-stream", parts[i]);
                    }
                }
                document = next;
            }
            return document;
        }
        return null;
    }

    /** A stream that writes path: a plain file where it can be written, else through the SD card grant; null when neither works. */
    public static OutputStream openOutputStream(Context context, String path) {
        try {
            return outputStream(context, path);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            return null;
        }
    }

    private static OutputStream outputStream(Context context, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            DocumentFile document = getDocument(context, path, true);
            if (document == null) {
                throw e;
            }
            return context.getContentResolver().openOutputStream(document.getUri(), "wt");
        }
    }

    private static void copy(Context context, String sourcePath, String targetPath) throws IOException {
        InputStream in = new FileInputStream(sourcePath);
        try {
            OutputStream out = outputStream(context, targetPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
        } finally {
            in.close();
        }
    }

    /** Deletes a file, through the SD card grant when it cannot be deleted directly. */
    public static void finalizeFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists() || file.delete()) {
            return;
        }
        DocumentFile document = getDocument(context, path, false);
        if (document != null) {
            document.delete();
        }
    }

    /** Moves sourcePath to targetPath, across volumes; the caller finalizes a source it cannot write. */
    public static void decryptAndMove(Context context, String sourcePath, String targetPath, String mimeType) {
        try {
            copy(context, sourcePath, targetPath);
            new File(sourcePath).delete();
        } catch (IOException e) {
            Log.e(TAG, "move " + sourcePath + " (" + mimeType + ")", e);
        }
    }

    /** Copies sourcePath to targetPath on a volume reached through the SD card grant; the caller finalizes the source. */
    public static void encryptAndMove(Context context, String sourcePath, String targetPath, String mimeType) {
        try {
            copy(context, sourcePath, targetPath);
        } catch (IOException e) {
            Log.e(TAG, "copy " + sourcePath + " (" + mimeType + ")", e);
        }
    }

    /** Moves a vault file to another storage as it is, leaving its bytes unchanged. */
    public static void moveFileUnencrypted(Context context, String sourcePath, String targetPath, String mimeType) {
        try {
            copy(context, sourcePath, targetPath);
            finalizeFile(context, sourcePath);
        } catch (IOException e) {
            Log.e(TAG, "move " + sourcePath + " " + mimeType, e);
        }
    }

    // ---- formatting ----

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // ---- window, language ----

    /** Colors the status bar and the action bar with the user's action bar color. */
    public static void applyWindowTheme(Activity activity, AppCompatDelegate delegate) {
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            activity.getWindow().setStatusBarColor(Theme.getActionBarColor(activity));
        }
        DeviceVersion.applyStyle(delegate);
    }

    /** Applies the saved language ("load" in the MODE preferences) to the resources of context. */
    @SuppressWarnings("deprecation")
    public static void readLoadPref(Context context, String language) {
        if (language == null || language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** Lets the user pick the app language; the choice is saved and the screen recreated in it. */
    public static void showLanguageDialog(final Activity activity, final int fromSettings) {
        String[] names = new String[languageCodes.length];
        int checked = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            names[i] = activity.getString(languageNames[i]);
            if (languageCodes[i].equals(ConfigureApp.language)) {
                checked = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = languageCodes[which];
                activity.getSharedPreferences("MODE", Context.MODE_PRIVATE).edit().putString("load", code).putString("val", names[which]).commit();
                ConfigureApp.language = code;
                readLoadPref(activity.getApplicationContext(), code);
                readLoadPref(activity, code);
                dialog.dismiss();
                Log.d(TAG, "language " + code + " from " + (fromSettings == 1 ? "settings" : "start"));
                activity.recreate();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /** Opens a vault file in another app: a plain copy goes to the temp folder and is offered to a chooser. */
    public static void showInfoDialog(String filePath, Context context, Activity activity) {
        File source = new File(filePath);
        File copy = new File(Environment.getExternalStorageDirectory() + "/.temp/" + source.getName());
        try {
            copy(context, filePath, copy.getPath());
            if (isMarked(source.getName())) {
                new VaultFileHelper().removeEncryptionHeader(context, copy, "", 1);
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(source).toString());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", copy);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime == null ? "*/*" : mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, source.getName()));
        } catch (Exception e) {
            Log.e(TAG, "open " + filePath, e);
        }
    }

    // ---- device ----

    public static boolean hasEnoughRam(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return !info.lowMemory && info.availMem > 2 * maxEncryptSize;
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** True while the membership bought through the account server is active. */
    public static boolean isMobileMode(Context context) {
        SharedPreferences inapp = context.getSharedPreferences(context.getString(R.string.inapp), Context.MODE_PRIVATE);
        return DeviceVersion.decode(inapp.getString("ismobile", "")).equals("yes");
    }

    // ---- sort orders of the pickers ("pos" in the Sort preferences) ----

    public static String getSortOrder(Context context) {
        switch (context.getSharedPreferences("Sort", Context.MODE_PRIVATE).getInt("pos", 0)) {
            case 1:
                return MediaStore.Images.Media.DATE_TAKEN + " ASC";
            case 2:
                return MediaStore.Images.Media.DISPLAY_NAME + " ASC";
            case 3:
                return MediaStore.Images.Media.DISPLAY_NAME + " DESC";
            case 4:
                return MediaStore.Images.ImageColumns.SIZE + " ASC";
            case 5:
                return MediaStore.Images.ImageColumns.SIZE + " DESC";
            default:
                return MediaStore.Images.Media.DATE_TAKEN + " DESC";
        }
    }

    public static String normalizeSortPosition(Context context) {
        switch (context.getSharedPreferences("Sort", Context.MODE_PRIVATE).getInt("pos", 0)) {
            case 1:
                return "datetaken ASC";
            case 2:
                return "_display_name ASC";
            case 3:
                return "_display_name DESC";
            case 4:
                return "_size ASC";
            case 5:
                return "_size DESC";
            default:
                return "datetaken DESC";
        }
    }

    /**
     * Makes the missing thumbnails of the encrypted images (stored name ending with encMarker) of
     * both galleries, then goes on to the lock screen when started from the first-run screens.
     */
    public static class VaultMigrateTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final String mode;
        private ProgressDialog progressDialog;

        public VaultMigrateTask(Context context, String mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            if (context instanceof Activity) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            VaultFileHelper helper = new VaultFileHelper();
            SQLiteDatabase database = openDatabase();
            String[] tables = {"filesinfo", "filesinfo1"};
            for (String table : tables) {
                ArrayList<String> paths = new ArrayList<String>();
                Cursor cursor = database.rawQuery("select encryptpath from " + table + " where mimetype like 'ima%' and encryptname like ?", new String[]{"%" + encMarker});
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
                cursor.close();
                for (String path : paths) {
                    File file = new File(path);
                    if (!file.exists() || new File(context.getFilesDir() + "/" + encDirPrefix + file.getName()).exists()) {
                        continue;
                    }
                    try {
                        byte[] header = getHeader(context);
                        byte[] content = readFile(file);
                        if (helper.matchesHeader(content, 0, header)) {
                            byte[] plain = new byte[content.length - header.length];
                            System.arraycopy(content, header.length, plain, 0, plain.length);
                            saveThumbnail(context, plain, file.getName());
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "thumbnail " + path + " (" + mode + ")", e);
                    }
                }
            }
            database.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (context instanceof Privacy_Policy) {
                ((Privacy_Policy) context).openLockScreen();
            } else if (context instanceof showTips) {
                ((showTips) context).openLockScreen();
            }
        }
    }
}
