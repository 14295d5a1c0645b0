/*
 * Prepares vault storage in its constructor: it creates the hidden directories and a ".nomedia"
 * marker, then builds the database on first run. The schema is created only when the database file
 * did not exist before, so an existing database file is left as it is. On that first run it
 * creates the tables, calls VaultFileHelper.createTables, clears a preference flag and closes the
 * database.
 */
package app.vault.util;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import fv.foldervault.pro.app.ConfigureApp;
import app.vaultio.VaultFileHelper;

import java.io.File;
import java.io.IOException;

public class VaultInitializer {
    public VaultInitializer() {
        File nomedia = new File(VaultFileHelper.defaultHiddenDir);
        // mkdirs returns false if the directory already exists; the result is ignored, so
        // constructing the class again does not fail.
        nomedia.mkdirs();
        nomedia = new File(VaultFileHelper.hiddenDirPath);
        nomedia.mkdirs();
        // A ".nomedia" file makes the Android media scanner skip this directory. createNewFile
        // returns false without throwing if the file already exists.
        nomedia = new File(VaultFileHelper.defaultHiddenDir + "/.nomedia");
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File fp = new File(VaultFileHelper.databasePath);
        if (!fp.exists()) {
            try {
                fp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here means no schema is created and the preference flag below is not
                // reset.
                return;
            }
            SQLiteDatabase database = VaultFileHelper.openDatabase();
            // The database version is set to VaultFileHelper.retryCount before any table is
            // created.
            database.setVersion(VaultFileHelper.retryCount);
            database.execSQL("CREATE TABLE IF NOT EXISTS filesinfo (ID INTEGER PRIMARY KEY, name TEXT, encryptname TEXT, path TEXT, encryptpath TEXT, filetype TEXT, mimetype TEXT, foldergroup TEXT, size TEXT, movedate TEXT,recycle TEXT,deleteddate TEXT,lastposition TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS foldersinfo ( foldername TEXT, encryptname TEXT, thumbnailpath TEXT, lockedstatus TEXT, lp TEXT, filecount TEXT, thumbnailtype TEXT, recycle TEXT, hint TEXT, options TEXT, sortorder INT, foldertype TEXT, direct INT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SHARE ( fromfile TEXT, tofile TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS trash (ID INTEGER PRIMARY KEY, AB TEXT,CD TEXT, EF TEXT, GH TEXT, IJ TEXT, KL TEXT, MN TEXT, OP TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS Intruder (ID INTEGER PRIMARY KEY, name TEXT,time TEXT, location TEXT, wrongpin TEXT)");
            VaultFileHelper.createTables();
            // A fresh database also turns off the "on" flag in the "FAKEPINGALLERY" preferences,
            // writing only when the flag is set.
            SharedPreferences prefs = ConfigureApp.appContext.getSharedPreferences("FAKEPINGALLERY", 0);
            if (prefs.getBoolean("on", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("on", false);
                editor.commit();
            }
            database.close();
        }
    }
}
