package fv.foldervault.pro.app.features;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import fv.foldervault.pro.R;

import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;

class ShowAccountRunnable implements Runnable {
    final RemoteListTask task;
    final GoogleSignInAccount account;

    ShowAccountRunnable(RemoteListTask task, GoogleSignInAccount account) {
        this.task = task;
        this.account = account;
    }

    @Override
    public void run() {
        task.activity.accountEmailText.setText(account.getEmail());
        task.activity.connectionStatusText.setText(task.activity.getString(R.string.connected));
        task.activity.connectionStatusText.setTextColor(ContextCompat.getColor(task.activity.getApplicationContext(), R.color.green));
        task.activity.onDriveConnected();
        task.activity.refreshSyncState();
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues cv = new ContentValues();
        TokenHelper tokenHelper = new TokenHelper();
        final String pref_name = "abc";
        SharedPreferences.Editor pref = task.activity.getSharedPreferences(pref_name, 0).edit();
        String mailId = "";
        pref.putString("xpm", "" + account.getEmail().toString()).commit();

        try {
            mailId = (crypto.CipherUtil.encrypt(tokenHelper.storeDecodedToken(task.activity.getApplicationContext(), tokenHelper.buildEncodedToken(task.activity.getApplicationContext())), account.getEmail().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cv.put("CD", mailId);

        db.update(VaultFileHelper.getTrashTable(), cv, "CD = ''", null);
        db.close();

        SharedPreferences prefs = task.activity.getSharedPreferences(task.activity.getString(R.string.mail_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor cp = prefs.edit();
        cp.putString("mailid", mailId);
        prefs.edit().putBoolean("verified", true).commit();
        cp.commit();
        cv.clear();
        db.close();
    }
}
