/*
 * Acts as a gate on the signup flag in the "SIGNUP" preferences. When the flag is set, it stores
 * "managetest" = "yes" in the "Managespace" preferences, starts LockScreen on a cleared task and
 * closes. Otherwise it closes and shows the signup message.
 */
package fv.foldervault.pro.app.features;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;

import toast.ToastHelper;

public class ManageSpace extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_space);

        SharedPreferences getOtpCode = getSharedPreferences("SIGNUP", Context.MODE_PRIVATE);
        boolean test = getOtpCode.getBoolean("signup", false);
        if (test) {
            SharedPreferences managespace = getSharedPreferences("Managespace", Context.MODE_PRIVATE);
            SharedPreferences.Editor managespaceedit = managespace.edit();
            managespaceedit.putString("managetest", "yes");
            // commit writes synchronously, so the flag is stored before LockScreen starts.
            managespaceedit.commit();
            Intent intent = new Intent(ManageSpace.this, LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
            // The toast uses the application context rather than this activity, which has already
            // called finish.
            new ToastHelper().show("" + getString(R.string.signup), getApplicationContext());
        }
    }
}
