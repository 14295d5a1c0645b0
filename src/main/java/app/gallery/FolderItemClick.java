/*
 * Handles a tap on one row of FolderAdapter2 and picks how that folder opens. A locked folder gets
 * a PIN dialog when isMobileMode() is true. Its buttons go to PinConfirmClick, DialogDismissClick
 * and OpenFolderAfterPinClick, its switch goes to ShortcutToggleClick, and DatabaseCloseOnDismiss
 * handles dismissal. They all share one database handle opened here. If the folder does not get
 * the dialog and adLoadState is 1, PinWaitCountdown leads into the interstitial ad; otherwise
 * SubGallery_new opens directly.
 */
package app.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.gallery.SubGallery_new;
import fv.foldervault.pro.app.theming.Theme;

/**
 * this$0 supplies folderGroups, hints, lastClickTime, adLoadState and context. val$position
 * indexes those lists, and val$textname is the folder name used as title, query key and extra.
 */
class FolderItemClick implements View.OnClickListener {
    final FolderAdapter2 this$0;
    final String val$textname;
    final int val$position;

    FolderItemClick(FolderAdapter2 adapter, int i, String str) {
        this.this$0 = adapter;
        this.val$position = i;
        this.val$textname = str;
    }

    @Override
    public void onClick(View v) {
        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - this.this$0.lastClickTime >= 1000) {
            // A locked folder only asks for a PIN when isMobileMode() is true; otherwise it takes
            // the ad or direct-open branches.
            if (this.this$0.folderGroups.get(this.val$position).equals(VaultFileHelper.getLockedValue()) && VaultFileHelper.isMobileMode(this.this$0.context)) {
                final View v2 = ((Activity) this.this$0.context).getLayoutInflater().inflate(R.layout.open_folder_pin, null);
                final EditText pin = v2.findViewById(R.id.pincheck);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.this$0.context);
                builder.setView(v2);
                TextView hintText = v2.findViewById(R.id.hinttext);
                // The hint text appends this position's entry from the adapter's hints list.
                hintText.setText(this.this$0.context.getString(R.string.hintt) + " " + this.this$0.hints.get(this.val$position));
                TextView tx = new TextView(this.this$0.context);
                builder.setView(v2);
                tx.setTextSize(20.0f);
                tx.setText(this.val$textname);
                tx.setPadding(40, 20, 40, 20);
                tx.setBackgroundColor(Theme.getActionBarColor(this.this$0.context));
                tx.setTextColor(ContextCompat.getColor(this.this$0.context, R.color.whitecolor));
                builder.setCustomTitle(tx);
                // Null listeners here are replaced on the real buttons after show(). This keeps
                // the dialog open after a wrong PIN instead of letting it close by itself.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setNeutralButton(this.this$0.context.getString(R.string.forget_only), null);
                RelativeLayout h = v2.findViewById(R.id.h);
                final SwitchCompat switchCompat = v2.findViewById(R.id.shortcut);
                final SharedPreferences mysharedpre = this.this$0.context.getSharedPreferences("OPEN-ONE", 0);
                if (!mysharedpre.getBoolean("open", false)) {
                    h.setVisibility(View.VISIBLE);
                } else {
                    h.setVisibility(View.VISIBLE);
                }
                h.setVisibility(View.GONE);
                // Every listener attached below receives this handle, so it stays open for the
                // dialog's whole life.
                final SQLiteDatabase db = VaultFileHelper.openDatabase();
                Cursor cr = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where " + VaultFileHelper.columnFolderName + " = ?", new String[]{this.val$textname});
                if (cr.moveToNext()) {
                    // The switch starts on only when column 12 of the folder's row is 1. With no
                    // row it keeps its layout default.
                    switchCompat.setChecked(cr.getInt(12) == 1);
                }
                cr.close();
                androidx.appcompat.app.AlertDialog a = builder.create();
                // show() must precede getButton(), since AlertDialog creates its buttons only when
                // shown.
                a.show();
                a.setOnDismissListener(new DatabaseCloseOnDismiss(this, db));
                switchCompat.setOnClickListener(new ShortcutToggleClick(this, mysharedpre, switchCompat, db, a));
                // -1, -2 and -3 are the positive, negative and neutral ids. So midd is cancel and
                // neg is the neutral button labelled by forget_only.
                Button positive = a.getButton(-1);
                positive.setTextColor(Theme.getActionBarColor(this.this$0.context));
                Button midd = a.getButton(-2);
                midd.setTextColor(Theme.getActionBarColor(this.this$0.context));
                Button neg = a.getButton(-3);
                neg.setTextColor(Theme.getActionBarColor(this.this$0.context));
                neg.setOnClickListener(new OpenFolderAfterPinClick(this, a, db));
                midd.setOnClickListener(new DialogDismissClick(this, a, db));
                positive.setOnClickListener(new PinConfirmClick(this, db, pin, a));
            } else if (this.this$0.adLoadState == 1) {
                // 300 ms total with 100 ms ticks, then the interstitial ad.
                new PinWaitCountdown(this, 300, 100, new ProgressDialog(this.this$0.context)).start();
            } else {
                // Any exception from starting the activity or from onAdFinished is dropped, so the
                // tap still updates lastClickTime.
                try {
                    Intent intent = new Intent(this.this$0.context, SubGallery_new.class);
                    intent.putExtra("title", this.val$textname);
                    this.this$0.context.startActivity(intent);
                    // onAdFinished runs only after startActivity returns without throwing.
                    this.this$0.onAdFinished(this.val$position);
                } catch (Exception e) {
                }
            }
            this.this$0.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
