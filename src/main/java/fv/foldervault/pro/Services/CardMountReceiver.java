/*
 * Reacts to storage-media broadcasts by updating the "SD" and "CARD" private preferences on a new
 * thread. Eject, removal and unmount mark the card as not found, reset the SD permission flag, and
 * clear the saved path and storage. Mount only marks the card as found. Any other action changes
 * nothing.
 */
package fv.foldervault.pro.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fv.foldervault.pro.app.ConfigureApp;

public class CardMountReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Every commit() writes to disk synchronously, so the work is moved off the main thread
		// that calls onReceive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					
					SharedPreferences showname = context.getSharedPreferences("SD", context.MODE_PRIVATE);
					
					// Each key is committed separately, so each write is applied on its own.
					showname.edit().putBoolean("permission", false).commit();
					showname.edit().putBoolean("showinfo", true).commit();
					
					ConfigureApp confi = new ConfigureApp();
					confi.logMessage("Receiver Called:", "wow its success " + intent.getAction());
					
					final SharedPreferences card = context.getSharedPreferences("CARD", context.MODE_PRIVATE);
					card.edit().putString("cardfound", "notfound").commit();
					
					// A saved path raises showalert and clears path and storage. With no path,
					// both are cleared only when storage is not "app_storage_icon": path "" with
					// storage "app_storage_icon" is left unchanged.
					if (!card.getString("path", "").equals("")) {
						card.edit().putString("showalert", "true").commit();
						card.edit().putString("path", "").commit();
						card.edit().putString("storage", "").commit();
					} else if (!card.getString("storage", "").equals("app_storage_icon")) {
						card.edit().putString("path", "").commit();
						card.edit().putString("storage", "").commit();
					}
					
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
					
					ConfigureApp confi = new ConfigureApp();
					confi.logMessage("Receiver Called:", "wow its success " + intent.getAction());
					
					SharedPreferences card = context.getSharedPreferences("CARD", context.MODE_PRIVATE);
					
					card.edit().putString("cardfound", "found").commit();
					
				}
			}
		}).start();
	}
}
