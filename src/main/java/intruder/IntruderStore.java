package intruder;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;

/**
 * The intruder log: the Intruder table (name = photo path or "null" when no photo was taken,
 * time = milliseconds, wrongpin = the PIN tried) that IntruderAdapter lists in break_in_alert.
 * A new record also sets "showaction" in the intruder preferences, which shows the intruder
 * banner of the vault gallery.
 */
public class IntruderStore {

    private final Context context;

    public IntruderStore(Context context) {
        this.context = context;
    }

    public void add(String photoPath, String wrongPin, long time) {
        SQLiteDatabase db = VaultFileHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", photoPath == null ? "null" : photoPath);
        values.put("time", String.valueOf(time));
        values.put("location", "");
        values.put("wrongpin", wrongPin);
        db.insert("Intruder", null, values);
        db.close();
        context.getSharedPreferences(context.getString(R.string.intru), 0).edit()
                .putString("showaction", "yes").commit();
    }
}
