/*
 * Runs the first-time setup screen. It prepares hidden storage folders and an SQLite database,
 * collects a PIN of 4–8 characters plus one security question and answer, and stores them
 * encrypted. It then registers files found in the hidden folder that neither files table lists,
 * putting them under a "Recovered Files" folder, before opening the Gallery. onCreate builds the
 * form and, when external storage has enough usable space, starts DatabaseSetupTask, which sets
 * databaseReady; the continue button writes nothing to the database until that flag is true. After
 * the PIN and question rows are saved, a second background task calls populateRecoveredFiles,
 * which fills four parallel lists and existingFiles; that task's completion step reads
 * existingFiles. The encIconBytes header loaded in onCreate is what populateRecoveredFiles
 * compares image files against when extracting thumbnails.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;
import app.vaultio.VaultFileHelper;
import app.vault.util.TokenHelper;
import toast.ToastHelper;
import crypto.CipherUtil;
import mime.MimeDetector;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.gallery.Gallery;
import fv.foldervault.pro.app.theming.Theme;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Both background tasks are inner classes, so they reach this activity's fields and methods
 * through the outer instance; that is how DatabaseSetupTask hands databaseReady back to the
 * continue button handler.
 */
public class CreatePassword extends AppCompatActivity {


    /**
     * Created in DatabaseSetupTask.onPreExecute and dismissed in its onPostExecute; the dismiss is
     * wrapped in try so a missing or detached dialog does not crash the task.
     */
    ProgressDialog loadingDialog;

    /**
     * Turns true in DatabaseSetupTask once the database file already existed or its tables were
     * created; stays false if setup threw, and the continue button then only shows a toast instead
     * of writing.
     */
    boolean databaseReady = false;

    /**
     * Progress dialog of the recovery task started from the continue button, kept apart from
     * loadingDialog so each task dismisses only its own dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Listing of the hidden folder taken at the start of populateRecoveredFiles; File.listFiles
     * gives null when the folder is missing or unreadable, and the scan is then skipped.
     */
    private File[] existingFiles;
    /**
     * Four parallel lists filled together in populateRecoveredFiles: index i of each describes the
     * same file (path, MIME type, display extension with leading dot, raw suffix of the hidden
     * name). The insert loop reads them by the same index, so they must stay the same length.
     */
    ArrayList<String> recoveredPaths = new ArrayList<String>();
    ArrayList<String> recoveredMimeTypes = new ArrayList<String>();
    ArrayList<String> recoveredExtensions = new ArrayList<String>();
    ArrayList<String> recoveredOriginalExts = new ArrayList<String>();

    /**
     * Runs on a worker thread after the PIN is saved. It opens the database by path, seeds default
     * folders and a "Recovered Files" folder, and scans the hidden folder for files that neither
     * filesinfo nor filesinfo1 lists. Each such file is classified by its suffix, and marked
     * images get a thumbnail extracted. Finally one files-table row is inserted per found file,
     * and the folder's thumbnail and count are refreshed.
     */
    private void populateRecoveredFiles() {
        // File's toString is concatenated with hiddenDirSuffix, so the suffix supplies any path
        // separator.
        existingFiles = new File(Environment.getExternalStorageDirectory() + VaultFileHelper.hiddenDirSuffix).listFiles();

        // Flags 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already exist;
        // DatabaseSetupTask ensures that before databaseReady becomes true. The open happens
        // before the try, so a failure here never reaches the finally block.
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new File(VaultFileHelper.databasePath).getPath(), null, 0);
        try {

        // Seeds four default folders. Each tuple fills thirteen values in the column order of the
        // foldersinfo layout created in DatabaseSetupTask: name, id, thumbnail path, locked
        // status, lp, file count, thumbnail type, recycle, hint, options, sort order, folder type
        // and direct.
        sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Files','123456111', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Videos','123456021', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Photos','123456891', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
        sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('Family Trip','123456991', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");

        // The count is taken after the four inserts, so on a table that was empty it is 4; it
        // becomes the sort order of the new Recovered Files folder, placing it after the folders
        // already present.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable(), null);
        int folderCount = cursor.getCount();

        // Builds an 8-character id from the digits 1–9 only, so it never contains 0 and always has
        // exactly eight characters, for example "47213958".
        char[] digits = "123456789".toCharArray();
        StringBuilder sb = new StringBuilder();

        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            char digit = digits[random.nextInt(digits.length)];
            sb.append(digit);
        }

        // Recovered Files is created only when no row with that name exists, so a later run reuses
        // the folder and keeps its earlier random id.
        Cursor cursor1 = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername='Recovered Files'  ", null);

        if (cursor1.getCount() == 0) {
            // Options is '1' and sort order is folderCount; the later query for options='1' relies
            // on this value to decide whether to set the folder thumbnail.
            sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('Recovered Files','" + sb + "', 'empty','empty','empty','0','none','0','empty','1','" + folderCount + "','MAIN','0'  )");
        }
        cursor1.close();
        cursor.close();

        // When listFiles returned null the whole scan is skipped and only the folder rows above
        // are written.
        if (!(existingFiles == null)) {

            for (int cii = 0; cii < existingFiles.length; cii++) {


                // Five fixed names are excluded by exact match; every other entry, subfolders
                // included, goes on to classification.
                if (!new File(existingFiles[cii].toString()).getName().equals(".WaYdF") &&
                        !new File(existingFiles[cii].toString()).getName().equals("ir") &&
                        !new File(existingFiles[cii].toString()).getName().equals(".WaYdF-journal") &&
                        !new File(existingFiles[cii].toString()).getName().equals(".Backup") &&
                        !new File(existingFiles[cii].toString()).getName().equals(".nomedia")

                ) {


                    // Any exception for one entry sends control to the outer catch, which skips
                    // that entry and moves on. A name with no dot is one case: substring(0, -1)
                    // throws.
                    try {
                        // Defaults are an empty MIME type and ".mp4", so suffixes that set only
                        // the MIME type (".ia", ".ip") end up with ".mp4"; knownType turns false
                        // only in the final else.
                        String mTypeNew = "";
                        String fileExtNew = ".mp4";
                        boolean knownType = true;
                        // The base name is everything before the last dot: "a1b2.lp" gives "a1b2",
                        // the key matched against encryptname in both files tables.
                        String substringBefore = new File(existingFiles[cii].toString()).getName().substring(0, new File(existingFiles[cii].toString()).getName().lastIndexOf("."));
                        Cursor cursor2 = sqLiteDatabase.rawQuery("select * from filesinfo where encryptname=?", new String[]{substringBefore});
                        Cursor cursor3 = sqLiteDatabase.rawQuery("select * from filesinfo1 where encryptname=?", new String[]{substringBefore});

                        // A file already listed in filesinfo or filesinfo1 is left untouched; only
                        // unlisted files are recovered.
                        if (cursor2.moveToNext()) {
                            // already registered
                        } else if (cursor3.moveToNext()) {
                            // already registered
                        } else {


                            // fileExt keeps its leading dot and starts at the last dot, so
                            // "x.y.lp" yields ".lp"; the branches below compare it exactly, case
                            // included.
                            String fileExt = new File(existingFiles[cii].toString()).getName().substring(new File(existingFiles[cii].toString()).getName().lastIndexOf("."));

                            // ".ia" takes its type from VaultFileHelper.typeVideo and keeps the
                            // default extension.
                            if (fileExt.equals(".ia")) {
                                mTypeNew = VaultFileHelper.typeVideo;

                            } else if (fileExt.equals(".lo")) {
                                // type is detected from the file content
                                MimeDetector mimeDetector = new MimeDetector();
                                // The type comes from the file's bytes. When MimeTypeMap knows an
                                // extension for it, that becomes the display extension, e.g.
                                // "image/png" gives ".png"; otherwise the extension is empty. An
                                // IOException leaves the literal text "null" as the type and an
                                // empty extension.
                                try {
                                    mTypeNew = mimeDetector.detect(new File(existingFiles[cii].toString()));
                                    if (MimeTypeMap.getSingleton().getExtensionFromMimeType(mTypeNew) != null && mTypeNew != null) {
                                        fileExtNew = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mTypeNew);
                                    } else {
                                        fileExtNew = "";
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    fileExtNew = "";
                                    mTypeNew = "null";
                                }
                                // A null detection result is turned into the text "null" so later
                                // startsWith calls and database writes get a non-null value.
                                if (mTypeNew == null) {
                                    mTypeNew = "null";
                                }
                                if (fileExtNew.equals(".")) {
                                    fileExtNew = "";
                                }

                            } else if (fileExt.equals(".a0")) {
                                // ".a0" and the other audio suffixes store only the prefix
                                // "audio/" as the type; the specific format survives only in the
                                // extension.
                                mTypeNew = "audio/";
                                fileExtNew = ".mp3";

                            } else if (fileExt.equals(".oo")) {
                                // Content detection again; any exception, or a null result,
                                // becomes the text "null".
                                try {
                                    mTypeNew = new MimeDetector().detect(new File(existingFiles[cii].toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mTypeNew = "null";
                                }
                                if (mTypeNew == null) {
                                    mTypeNew = "null";
                                }

                                // the original extension is stored base64-encoded after the last underscore
                                if (new File(existingFiles[cii].toString()).getName().contains("_")) {
                                    // Takes the text between the last underscore and the last dot,
                                    // e.g. "abc_<part>-1.oo" yields "<part>" once replace has
                                    // removed every "-1".
                                    String name = new File(existingFiles[cii].toString()).getName();
                                    name = name.substring(name.lastIndexOf("_") + 1);
                                    name = name.substring(0, name.lastIndexOf("."));
                                    if (name.endsWith("-1")) {
                                        name = name.replace("-1", "");
                                    }
                                    String CompAppName = name;
                                    // Base64.decode throws IllegalArgumentException on bad input,
                                    // which the outer catch turns into skipping the file; every
                                    // "G" character is then removed from the decoded text before
                                    // it is used as the extension.
                                    byte[] data = Base64.decode(CompAppName, Base64.DEFAULT);
                                    fileExtNew = new String(data, StandardCharsets.UTF_8);
                                    fileExtNew = fileExtNew.replace("G", "");
                                    if (fileExtNew.equals("")) {
                                        fileExtNew = "";
                                    }
                                } else {
                                    // Without an underscore the extension comes from MimeTypeMap
                                    // for the detected type, or is empty when none is known.
                                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mTypeNew);
                                    fileExtNew = ext != null ? "." + ext : "";
                                    if (fileExtNew.equals(".")) {
                                        fileExtNew = "";
                                    }
                                }

                            } else if (fileExt.equals(".lp")) {
                                // From here each suffix maps to a fixed MIME type and extension
                                // without reading the file's contents.
                                mTypeNew = "image/png";
                                fileExtNew = ".png";

                            } else if (fileExt.equals(".lj")) {
                                mTypeNew = "image/jpeg";
                                fileExtNew = ".jpg";

                            } else if (fileExt.equals(".lj")) {
                                mTypeNew = "image/jpeg";
                                fileExtNew = ".jpeg";

                            } else if (fileExt.equals(".lg")) {
                                mTypeNew = "image/gif";
                                fileExtNew = ".gif";

                            } else if (fileExt.equals(".ls")) {

                                mTypeNew = "image/svg+xml";
                                fileExtNew = ".svg";

                            } else if (fileExt.equals(".lt")) {
                                mTypeNew = "image/tiff";
                                fileExtNew = ".tiff";

                            } else if (fileExt.equals(".lb")) {

                                mTypeNew = "image/bmp";
                                fileExtNew = ".bmp";

                            } else if (fileExt.equals(".lw")) {
                                mTypeNew = "image/webp";
                                fileExtNew = ".webp";

                            } else if (fileExt.equals(".ip")) {
                                // ".ip" sets only the type, so its extension stays the default
                                // ".mp4".
                                mTypeNew = "video/mp4";

                            } else if (fileExt.equals(".io")) {
                                mTypeNew = "video/quicktime";
                                fileExtNew = ".mov";

                            } else if (fileExt.equals(".io ")) {
                                mTypeNew = "video/quicktime";
                                fileExtNew = ".mov";

                            } else if (fileExt.equals(".ii")) {
                                mTypeNew = "video/x-msvideo";
                                fileExtNew = ".avi";

                            } else if (fileExt.equals(".iw")) {
                                mTypeNew = "video/webm";
                                fileExtNew = ".webm";

                            } else if (fileExt.equals(".ix")) {
                                mTypeNew = "video/divx";
                                fileExtNew = ".divx";

                            } else if (fileExt.equals(".i2")) {
                                mTypeNew = "video/3gpp";
                                fileExtNew = ".3gp";

                            } else if (fileExt.equals(".i3")) {
                                mTypeNew = "video/3gp2";
                                fileExtNew = ".3gp";

                            } else if (fileExt.equals(".iv")) {
                                mTypeNew = "video/x-m4v";
                                fileExtNew = ".m4v";

                            } else if (fileExt.equals(".il")) {
                                mTypeNew = "video/x-flv";
                                fileExtNew = ".flv";

                            } else if (fileExt.equals(".im")) {
                                mTypeNew = "video/mpeg";
                                fileExtNew = ".mpg";

                            } else if (fileExt.equals(".ig")) {
                                mTypeNew = "video/ogg";
                                fileExtNew = ".ogv";

                            } else if (fileExt.equals(".ib")) {
                                mTypeNew = "video/x-ms-vob";
                                fileExtNew = ".vob";

                            } else if (fileExt.equals(".ik")) {
                                mTypeNew = "video/x-matroska";
                                fileExtNew = ".mkv";

                            } else if (fileExt.equals(".ot")) {
                                mTypeNew = "text/plain";
                                fileExtNew = ".txt";

                            } else if (fileExt.equals(".or")) {
                                mTypeNew = "text/rtf";
                                fileExtNew = ".rtf";

                            } else if (fileExt.equals(".of")) {

                                mTypeNew = "application/pdf";
                                fileExtNew = ".pdf";

                            } else if (fileExt.equals(".od")) {
                                mTypeNew = "application/msword";
                                fileExtNew = ".doc";

                            } else if (fileExt.equals(".ox")) {
                                mTypeNew = "application/msword";
                                fileExtNew = ".docx";

                            } else if (fileExt.equals(".op")) {
                                mTypeNew = "application/vnd.ms-powerpoint";
                                fileExtNew = ".ppt";

                            } else if (fileExt.equals(".oy")) {
                                mTypeNew = "application/vnd.ms-powerpoint";
                                fileExtNew = ".pptx";

                            } else if (fileExt.equals(".ol")) {

                                mTypeNew = "application/vnd.ms-excel";
                                fileExtNew = ".xls";

                            } else if (fileExt.equals(".os")) {

                                mTypeNew = "application/vnd.ms-excel";
                                fileExtNew = ".xlsx";

                            } else if (fileExt.equals(".oh")) {
                                mTypeNew = "text/html";
                                fileExtNew = ".html";

                            } else if (fileExt.equals(".ov")) {
                                mTypeNew = "text/html";
                                fileExtNew = ".html";

                            } else if (fileExt.equals(".oz")) {
                                mTypeNew = "text/xml";
                                fileExtNew = ".xml";

                            } else if (fileExt.equals(".oc")) {
                                mTypeNew = "text/comma-seperated-values";
                                fileExtNew = ".csv";

                            } else if (fileExt.equals(".oa")) {
                                // ".oa" takes its type from VaultFileHelper.mimeApk.
                                mTypeNew = VaultFileHelper.mimeApk;
                                fileExtNew = ".apk";

                            } else if (fileExt.equals(".a3")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".mp3";

                            } else if (fileExt.equals(".ag")) {

                                mTypeNew = "audio/";
                                fileExtNew = ".ogg";

                            } else if (fileExt.equals(".a4")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".m4a";

                            } else if (fileExt.equals(".av")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".wav";

                            } else if (fileExt.equals(".af")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".aiff";

                            } else if (fileExt.equals(".at")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".au";

                            } else if (fileExt.equals(".aq")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".aa";

                            } else if (fileExt.equals(".ac")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".aac";

                            } else if (fileExt.equals(".ax")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".aax";

                            } else if (fileExt.equals(".am")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".audioplayer";

                            } else if (fileExt.equals(".ay")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".wma";

                            } else if (fileExt.equals(".ar")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".ra";

                            } else if (fileExt.equals(".as")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".rm";

                            } else if (fileExt.equals(".aw")) {
                                mTypeNew = "audio/";
                                fileExtNew = ".raw";

                            } else {
                                // Unrecognised suffixes never reach the lists and are not
                                // recovered.
                                knownType = false;
                            }

                            if (knownType) {
                                try {
                                    // Zero-length files are skipped even when their suffix is
                                    // known.
                                    if (new File(existingFiles[cii].toString()).length() == 0) {
                                    } else {
                                        // All four lists gain their entry before the space check,
                                        // so the file that triggers the stop below is still
                                        // inserted in the second phase.
                                        recoveredPaths.add(new File(existingFiles[cii].toString()).getPath());
                                        recoveredMimeTypes.add(mTypeNew);
                                        recoveredExtensions.add(fileExtNew);
                                        recoveredOriginalExts.add(fileExt);

                                        // stop scanning when internal storage is nearly full
                                        if (new File(getFilesDir().toString()).getUsableSpace() <= 20000L) {
                                            // The cursors are closed here because break jumps past
                                            // the closing step further down; break ends the whole
                                            // directory loop, not just this file.
                                            cursor2.close();
                                            cursor3.close();
                                            break;
                                        }

                                        File file1 = new File(existingFiles[cii].toString());


                                        try {
                                            String substring = file1.getName().substring(0, file1.getName().lastIndexOf("."));


                                            // Thumbnail extraction applies only to files whose
                                            // base name ends with VaultFileHelper.encMarker.
                                            if (substring.endsWith(VaultFileHelper.encMarker)) {

                                                // Only image types (MIME starting with "ima")
                                                // qualify, and only when no file named encDirPrefix
                                                // plus this name already exists in app storage, so a
                                                // thumbnail from an earlier run is not rebuilt.
                                                if (mTypeNew.startsWith("ima") && !new File(getFilesDir() + "/" + VaultFileHelper.encDirPrefix + file1.getName()).exists()) {
                                                    InputStream is = new FileInputStream(file1);
                                                    InputStream input = null;

                                                    // Reads the whole file into memory in 1 KB chunks,
                                                    // so a large image is held entirely as one byte
                                                    // array.
                                                    input = new FileInputStream(file1);
                                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                                    byte[] buffer = new byte[1024];
                                                    for (int n = -1; (n = input.read(buffer)) != -1; ) {
                                                        output.write(buffer, 0, n);
                                                    }
                                                    byte[] encodedImgBytes = output.toByteArray();

                                                    VaultFileHelper vaultFileHelper = new VaultFileHelper();
                                                    // Extraction happens only when the file starts with
                                                    // the bytes of the enc_icon resource loaded in
                                                    // onCreate.
                                                    if (vaultFileHelper.matchesHeader(encodedImgBytes, 0, encIconBytes)) {
                                                        // The end index is header length + (total − header)
                                                        // = total, so everything after the header is copied:
                                                        // a 10,000-byte file with a 2,000-byte header yields
                                                        // the 8,000 bytes from offset 2,000 to the end.
                                                        byte[] imgOriginalBytes = Arrays.copyOfRange(encodedImgBytes, encIconBytes.length, encIconBytes.length + (encodedImgBytes.length - encIconBytes.length));

                                                        is.close();

                                                        // VaultFileHelper saves the remaining bytes as the
                                                        // thumbnail, keyed by the hidden file's name.
                                                        VaultFileHelper.saveThumbnail(getApplicationContext(), imgOriginalBytes, file1.getName());
                                                    }


                                                    input.close();
                                                    is.close();

                                                }


                                            }

                                        } catch (Exception e) {
                                            // An extraction failure is printed and ignored; the
                                            // file stays in the lists and is still inserted.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    // An error around the size check or list additions moves
                                    // straight to the next entry.
                                    continue;

                                }

                            }
                        }
                        // Closes both lookup cursors for every entry that reached the end of
                        // classification, recovered or not; close errors are ignored.
                        try {
                            cursor2.close();
                            cursor3.close();
                        } catch (Exception e) {

                        }

                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }

        // Second phase: one database row per recovered file, using the same index into the
        // parallel lists.
        for (int i = 0; i < recoveredPaths.size(); i++) {

            for (int j = 0; j < 8; j++) {
                char unusedDigit = digits[random.nextInt(digits.length)];
            }
            // encFileName is the base name plus the display extension: "a1b2.lp" with ".png" gives
            // "a1b2.png", or just "a1b2" when the extension is empty.
            File file = new File(recoveredPaths.get(i));
            String ext = String.valueOf(recoveredExtensions.get(i));
            String encFileName;
            try {
                encFileName = file.getName().substring(0, file.getName().lastIndexOf(".")) + recoveredExtensions.get(i);
            } catch (Exception e) {
                encFileName = file.getName().substring(0, file.getName().lastIndexOf("."));

            }
            // encFilePath is the base name without any extension and fills the encryptname
            // position.
            String encFilePath = file.getName().substring(0, file.getName().lastIndexOf("."));
            // Values line up with the filesinfo layout: ID auto, name, encryptname, path,
            // encryptpath (the hidden file's real path), filetype (extension with dots removed,
            // ".jpg" → "jpg"), mimetype, foldergroup, size, movedate, recycle '0', deleteddate,
            // lastposition '0', ISDIN '1'. For base "a1b2" and ".jpg" the path is external storage
            // + "/DCIM/a1b2.jpg". Bind arguments keep quotes in names from breaking the statement.
            sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getFilesTable() + " VALUES(null,?,?,?,?,?,?,'Recovered Files',?,?,'0',?,'0','1')",
                    new Object[]{encFileName, encFilePath, new File(Environment.getExternalStorageDirectory().getPath()) + "/DCIM/" + encFilePath + recoveredExtensions.get(i), file.getPath(), recoveredExtensions.get(i).replace(".", ""), recoveredMimeTypes.get(i), String.valueOf(file.length()), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis())});
            // Exactly one Recovered Files row with options '1' is the condition for setting the
            // thumbnail; since this repeats for every file, the folder thumbnail ends as the last
            // recovered file.
            Cursor cursor1a = sqLiteDatabase.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername='Recovered Files' and options='1'", null);
            ContentValues values = new ContentValues();


            // The count is taken again after each insert, counting non-recycled filesinfo rows in
            // the folder, so after the loop it also includes rows from earlier runs.
            Cursor cursor1b = sqLiteDatabase.rawQuery("select * from filesinfo where foldergroup='Recovered Files' and recycle='0' ", null);

            if (cursor1a.getCount() == 1) {
                values.put(VaultFileHelper.columnThumbPath, file.getPath());
                values.put(VaultFileHelper.columnThumbType, recoveredMimeTypes.get(i));
            }
            cursor1a.close();
            values.put(VaultFileHelper.columnFileCount, "" + cursor1b.getCount());
            cursor1b.close();

            // Only the row named Recovered Files is updated; when the thumbnail condition fails,
            // only the count changes.
            sqLiteDatabase.update(VaultFileHelper.getFakePingTable(), values, VaultFileHelper.columnFolderName + " = 'Recovered Files'", null);
        }
        } finally {
            // Closing in finally releases the database even when an insert or query throws; the
            // exception still leaves the method.
            sqLiteDatabase.close();
        }
    }

    /**
     * Shown from onCreate when external storage lacks space; it cannot be cancelled, and its only
     * button closes both the dialog and the activity, so the form is never used.
     */
    private void showNoSpaceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A TextView serves as the title so it can carry the theme's action bar color as
        // background with white text.
        TextView titleView = new TextView(getApplicationContext());
        titleView.setTextSize(20);
        titleView.setText(getString(R.string.no_sp));
        titleView.setPadding(40, 20, 40, 20);
        titleView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        builder.setCustomTitle(titleView);

        builder.setMessage(getString(R.string.free_up));

        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();

        // getButton returns null until show() has run, so the button color and listener are
        // applied after it.
        dialog.show();
        dialog.setCancelable(false);


        int color = Theme.getActionBarColor(getApplicationContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);

        // Setting a listener on the button itself replaces the default that would only dismiss;
        // this one also finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


                finish();
            }
        });
    }

    /**
     * Shown when PIN encryption fails or the database write throws. OK dismisses and closes the
     * activity, while Cancel keeps the builder's default and only dismisses, leaving the form
     * open.
     */
    private void showRequirementDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView titleView = new TextView(getApplicationContext());
        titleView.setTextSize(20);
        titleView.setText(getString(R.string.res_req));
        titleView.setPadding(40, 20, 40, 20);
        titleView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        builder.setCustomTitle(titleView);

        builder.setMessage(getString(R.string.en_no_su));

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();

        dialog.show();
        dialog.setCancelable(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        int color = Theme.getActionBarColor(getApplicationContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);


        // As in the no-space dialog, the listener is attached after show() because the button does
        // not exist before it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


                finish();
            }
        });
    }

    /**
     * AsyncTask.execute must be called on the main thread, which holds for the call in onCreate.
     */
    public void startDatabaseSetup() {
        new CreatePassword.DatabaseSetupTask().execute();
    }

    /**
     * Prepares folders and the database file off the main thread, with loadingDialog covering the
     * whole run.
     */
    private class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // mkdirs returns false when the folders already exist; the result is ignored.
            new File(VaultFileHelper.defaultHiddenDir).mkdirs();
            new File(VaultFileHelper.hiddenDirPath).mkdirs();
            // An empty .nomedia file asks the Android media scanner to skip the folder; errors
            // creating it are ignored.
            File file = new File(VaultFileHelper.defaultHiddenDir + "/.nomedia");
            try {
                file.createNewFile();
            } catch (Exception e) {
            }

            File file1 = new File(VaultFileHelper.databasePath);

            // Schema setup runs only when the database file is missing; an existing file is
            // accepted as ready without checking its tables.
            if (!file1.exists()) {
                try {
                    // The empty file is created first, then opened through openDatabaseOrRestart.
                    file1.createNewFile();
                    SQLiteDatabase sqLiteDatabase = VaultFileHelper.openDatabaseOrRestart(CreatePassword.this, getApplicationContext());
                    // Stores VaultFileHelper.retryCount as the database version number.
                    sqLiteDatabase.setVersion(VaultFileHelper.retryCount);
                    // Tables come in pairs: filesinfo/filesinfo1, foldersinfo/foldersinfo1,
                    // TABLE_SHARE/TABLE_SHARE1. The AB–OP column names of the trash table match
                    // those the continue handler writes through getTrashTable.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS filesinfo (ID INTEGER PRIMARY KEY, name TEXT, encryptname TEXT, path TEXT, encryptpath TEXT, filetype TEXT, mimetype TEXT, foldergroup TEXT, size TEXT, movedate TEXT,recycle TEXT,deleteddate TEXT,lastposition TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS foldersinfo ( foldername TEXT, encryptname TEXT, thumbnailpath TEXT, lockedstatus TEXT, lp TEXT, filecount TEXT, thumbnailtype TEXT, recycle TEXT, hint TEXT, options TEXT, sortorder INT, foldertype TEXT, direct INT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SHARE ( fromfile TEXT, tofile TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS trash (ID INTEGER PRIMARY KEY, AB TEXT,CD TEXT, EF TEXT, GH TEXT, IJ TEXT, KL TEXT, MN TEXT, OP TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Intruder (ID INTEGER PRIMARY KEY, name TEXT,time TEXT, location TEXT, wrongpin TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS filesinfo1 (ID INTEGER PRIMARY KEY, name TEXT, encryptname TEXT, path TEXT, encryptpath TEXT, filetype TEXT, mimetype TEXT, foldergroup TEXT, size TEXT, movedate TEXT,recycle TEXT,deleteddate TEXT,lastposition TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS foldersinfo1 ( foldername TEXT, encryptname TEXT, thumbnailpath TEXT, lockedstatus TEXT, lp TEXT, filecount TEXT, thumbnailtype TEXT, recycle TEXT, hint TEXT, options TEXT, sortorder INT, foldertype TEXT, direct INT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SHARE1 ( fromfile TEXT, tofile TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + VaultFileHelper.trashTableName + " ( AA TEXT)");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + VaultFileHelper.infoTableName + "1 ( dbv TEXT, dbd TEXT)");

                    // ALTER TABLE ADD COLUMN throws when the column already exists; catching it
                    // lets setup continue, though a failure of the first statement skips the
                    // second.
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE filesinfo ADD COLUMN ISDIN INTEGER DEFAULT 0");
                        sqLiteDatabase.execSQL("ALTER TABLE filesinfo1 ADD COLUMN ISDIN INTEGER DEFAULT 0");
                    } catch (Exception c) {
                    }


                    sqLiteDatabase.close();
                    // Set only after every statement ran; it is written on the worker thread and
                    // read later by the button handler on the main thread.
                    databaseReady = true;
                } catch (Exception exception) {
                    // Dialogs must be built on the main thread, so the failure dialog is posted
                    // with runOnUiThread; databaseReady stays false and OK finishes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(CreatePassword.this);

                            builder.setCancelable(false);

                            builder.setMessage(R.string.critical_msg);

                            TextView titleView = new TextView(getApplicationContext());
                            titleView.setTextSize(20);
                            titleView.setText(getString(R.string.re_re));
                            titleView.setPadding(40, 20, 40, 20);
                            titleView.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
                            titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
                            builder.setCustomTitle(titleView);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            builder.show();


                        }
                    });
                }
            } else {
                databaseReady = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(CreatePassword.this);
            loadingDialog.setMessage(getString(R.string.please_wait));
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    private Spinner questionSpinner;
    private EditText answerEdit;
    /**
     * Replaced with a new TokenHelper on each continue press; it builds the key passed to
     * CipherUtil.
     */
    private TokenHelper keyProvider;
    InputStream encIconStream;
    /**
     * Bytes of the enc_icon drawable, the header populateRecoveredFiles looks for at the start of
     * image files.
     */
    byte[] encIconBytes;

    /**
     * Theme and window flags are applied before super.onCreate so they affect the views created
     * afterwards. The form, question list and header bytes are then set up, and database setup
     * starts only if external storage has enough usable space.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        new ConfigureApp();
        // The language read from ConfigureApp's static field is passed to readLoadPref.
        String lang = ConfigureApp.language;
        VaultFileHelper.readLoadPref(getApplicationContext(), lang);
        // When the "entered" flag in the "lock" preferences is true, the lock screen opens without
        // a transition animation and this activity finishes.
        boolean isLocked = getSharedPreferences("lock", MODE_PRIVATE).getBoolean("entered", false);
        if (isLocked) {
            startActivity(new Intent(getApplicationContext(), LockScreen.class));
            overridePendingTransition(0, 0);
            finish();
        }
        // Devices that support it draw their own system bar backgrounds; older ones that support
        // translucent bars switch to the translucent theme variant instead.
        if (DeviceVersion.supportsSystemBarBackgrounds()) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_password);
        TextView pinSetupTitle = findViewById(R.id.title);

        pinSetupTitle.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        questionSpinner = findViewById(R.id.spinner_one);
        answerEdit = findViewById(R.id.edit_question_one);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        toolbar.setTitle(getString(R.string.pwd_title));
        setSupportActionBar(toolbar);

        final EditText passwordField = findViewById(R.id.txtpwd);
        final EditText confirmpwdField = findViewById(R.id.txtrepwd);

        passwordField.requestFocus();

        // The selected item's text, not its index, is what gets encrypted and saved as the
        // question.
        List<String> predefinedQuestions = new ArrayList<>();
        predefinedQuestions.add(getString(R.string.question_one));
        predefinedQuestions.add(getString(R.string.question_two));
        predefinedQuestions.add(getString(R.string.question_three));
        predefinedQuestions.add(getString(R.string.question_seven));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, predefinedQuestions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        questionSpinner.setAdapter(spinnerAdapter);

        try {
            // Opens the enc_icon drawable through an android.resource URI under this package name.
            Uri imageUri = Uri.parse("android.resource://fv.foldervault.pro/drawable/enc_icon");
            encIconStream = getContentResolver().openInputStream(imageUri);
            // available() sizes the buffer and readFully fills it, throwing EOFException if fewer
            // bytes arrive; any exception is only printed.
            encIconBytes = new byte[encIconStream.available()];
            int length = encIconBytes.length;
            new DataInputStream(encIconStream).readFully(encIconBytes);
            encIconStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // SHOW_IMPLICIT lets the system decline to show the keyboard for the focused password
        // field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);

        DeviceVersion.styleEditText(passwordField);
        DeviceVersion.styleEditText(confirmpwdField);
        DeviceVersion.styleEditText(answerEdit);

        Button continueButton = (Button) findViewById(R.id.btncontinue);
        DeviceVersion.styleButton(continueButton);

        CheckBox checkBox = (CheckBox) findViewById(R.id.checked);
        // Checked shows both PIN fields as plain text; unchecked masks them again. The answer
        // field is not affected.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmpwdField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmpwdField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // Setup needs more usable bytes on external storage than VaultFileHelper.maxBufferSize;
        // otherwise the no-space dialog ends the activity.
        if (new File(Environment.getExternalStorageDirectory().getPath()).getUsableSpace() > VaultFileHelper.maxBufferSize) {


            startDatabaseSetup();

        } else {
            showNoSpaceDialog();
        }
        // Checks run in order: empty PIN, empty confirmation, PIN length, confirmation length,
        // empty answer, then match; only the first failing check shows an error.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyProvider = new TokenHelper();
                // Both values are trimmed, so " 1234 " counts as "1234".
                String pin = passwordField.getText().toString().trim();
                String confirmPin = confirmpwdField.getText().toString().trim();

                if (pin.equals("")) {

                    passwordField.requestFocus();
                    passwordField.setError("" + getString(R.string.pem));

                } else if (confirmPin.equals("")) {

                    confirmpwdField.requestFocus();
                    confirmpwdField.setError("" + getString(R.string.repaem));
                    confirmpwdField.setFocusable(true);
                } else if (pin.length() < 4 || pin.length() > 8) {

                    // Length must be 4 to 8 characters inclusive after trimming: "123" and
                    // "123456789" fail, "1234" and "12345678" pass.
                    passwordField.requestFocus();
                    passwordField.setError(getString(R.string.pas_txt_er));
                    passwordField.setFocusable(true);
                } else if (confirmPin.length() < 4 || confirmPin.length() > 8) {

                    confirmpwdField.requestFocus();
                    confirmpwdField.setError(getString(R.string.pas_txt_er));
                    confirmpwdField.setFocusable(true);

                } else if (answerEdit.getText().toString().isEmpty()) {

                    // The answer is checked without trimming, so a single space passes.
                    answerEdit.setError(getString(R.string.type_answer_one));

                } else {
                    if (pin.equals(confirmPin)) {

                        try {
                            // The key comes from TokenHelper (buildEncodedToken, then
                            // storeDecodedToken) and CipherUtil encrypts the PIN with it. From
                            // here pin holds the encrypted text, written to the "abc" preferences
                            // under "xpp" before the database check.
                            String pinHash = CipherUtil.encrypt(keyProvider.storeDecodedToken(getApplicationContext(), keyProvider.buildEncodedToken(getApplicationContext())), pin);
                            pin = pinHash;
                            getSharedPreferences("abc", MODE_PRIVATE).edit().putString("xpp", "" + pin).commit();
                        } catch (GeneralSecurityException e) {
                            // A GeneralSecurityException clears pin, so the branch below shows the
                            // requirement dialog instead of saving.
                            pin = null;
                        }

                        if (pin == null) {
                            showRequirementDialog();

                        } else {


                            // If setup has not finished or failed, only a toast appears and the
                            // user can press again later.
                            if (databaseReady) {
                                try {
                                    SQLiteDatabase sqLiteDatabase = VaultFileHelper.openDatabaseOrRestart(CreatePassword.this, getApplicationContext());
                                    // Inserts a blank row (null ID plus eight empty texts), then
                                    // writes the encrypted PIN into AB of every row whose AB is
                                    // still empty, which includes the new row.
                                    sqLiteDatabase.execSQL("INSERT INTO " + VaultFileHelper.getTrashTable() + " VALUES(null,'','','','','','','','')");

                                    ContentValues values = new ContentValues();
                                    values.put("AB", pin);
                                    sqLiteDatabase.update(VaultFileHelper.getTrashTable(), values, "AB = ''", null);
                                    values.clear();
                                    // The encrypted PIN is also stored under "pin" in the
                                    // pin_preference file.
                                    SharedPreferences preferences = getSharedPreferences(getString(R.string.pin_preference), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("pin", pin);
                                    editor.commit();

                                    String questionOneText = questionSpinner.getSelectedItem().toString();
                                    String answerOneText = answerEdit.getText().toString();

                                    // EF and GH receive the encrypted question and answer; IJ, KL,
                                    // MN and OP are cleared. If encryption throws, the values
                                    // already put are still written by the update below.
                                    ContentValues q = new ContentValues();
                                    try {
                                        q.put("EF", CipherUtil.encrypt(keyProvider.storeDecodedToken(getApplicationContext(), keyProvider.buildEncodedToken(getApplicationContext())), questionOneText));
                                        q.put("IJ", "");
                                        q.put("MN", "");

                                        q.put("GH", CipherUtil.encrypt(keyProvider.storeDecodedToken(getApplicationContext(), keyProvider.buildEncodedToken(getApplicationContext())), answerOneText));
                                        q.put("KL", "");
                                        q.put("OP", "");
                                    } catch (GeneralSecurityException e) {

                                        e.printStackTrace();
                                    }
                                    // A null where clause updates every row of the table, not only
                                    // the one inserted above.
                                    sqLiteDatabase.update(VaultFileHelper.getTrashTable(), q, null, null);
                                    sqLiteDatabase.close();
                                    // Marks security as configured, then resets the screen mode to
                                    // "original" in preferences and to "ori" in ConfigureApp's
                                    // static field.
                                    SharedPreferences preferences1 = getSharedPreferences(getString(R.string.security_pref), MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = preferences1.edit();
                                    editor1.putBoolean("status", true);
                                    editor1.commit();
                                    SharedPreferences preferences2 = getSharedPreferences("lastmode", MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = preferences2.edit();
                                    editor2.putString("lastmode", "original");
                                    editor2.commit();
                                    new ConfigureApp();
                                    ConfigureApp.screenMode = "ori";

                                    // Recovery runs off the main thread behind a non-cancelable
                                    // progress dialog; the Gallery opens only after it completes.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {

                                            populateRecoveredFiles();

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception e) {

                                            }
                                            new ToastHelper().show(getString(R.string.pin_created), CreatePassword.this);
                                            // The "setup" extra tells Gallery it is opened from
                                            // first-time setup.
                                            Intent intent = new Intent(CreatePassword.this, Gallery.class).putExtra("setup", true);
                                            startActivity(intent);
                                            try {
                                                // Stores the number of entries in the hidden folder
                                                // at scan time as text; when existingFiles is null
                                                // the exception is swallowed and no count is stored.
                                                getSharedPreferences("lock", MODE_PRIVATE).edit().putString("count", "" + existingFiles.length).commit();
                                            } catch (Exception e) {

                                            }
                                            // Finishing removes this setup screen, so going back
                                            // from Gallery does not return to it.
                                            finish();

                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            try {
                                                progressDialog = new ProgressDialog(CreatePassword.this);
                                                progressDialog.setMessage("" + getString(R.string.please_wait));
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                            } catch (Exception e) {

                                            }
                                        }
                                    }.execute();

                                } catch (SQLiteException e) {

                                    // On SQLiteException the database file is deleted and the
                                    // requirement dialog is shown, whose OK closes the activity.
                                    final File file = new File(VaultFileHelper.databasePath);
                                    file.delete();
                                    showRequirementDialog();

                                }

                            } else {
                                new ToastHelper().show("" + getString(R.string.db_create_background), CreatePassword.this);
                            }
                        }
                    } else {
                        // On a mismatch the error appears on the confirmation field and nothing is
                        // saved.
                        confirmpwdField.setError("" + getString(R.string.pass_mismatch));
                        confirmpwdField.setFocusable(true);
                    }

                }
            }

        });
        // Runs after setSupportActionBar, so the toolbar installed above is the action bar being
        // styled.
        DeviceVersion.styleActionBar(getSupportActionBar());

    }

    @Override
    protected void onResume() {
        // Only defers to the superclass; nothing is checked again when the screen returns to the
        // foreground.
        super.onResume();

    }
}
