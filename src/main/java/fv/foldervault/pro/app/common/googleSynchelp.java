/*
 * Help screen for the cloud feature. It applies the document theme and a status-bar color suited
 * to the device's API level, and shows a toolbar with an up arrow. A help button opens a dialog
 * that can copy the help link to the clipboard, open it in a viewer app, or cancel. Both the copy
 * and open actions build the link by joining VaultFileHelper.androidApiBase and
 * VaultFileHelper.helpPath. A failure in either action is caught and shown as a please_install
 * toast instead of crashing.
 */
package fv.foldervault.pro.app.common;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import toast.ToastHelper;

public class googleSynchelp extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. On devices that
        // only support translucent bars, it is replaced below by the translucent variant.
        setTheme(R.style.Theme_Document);

		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		setContentView(R.layout.activity_cloud_help);
		final int color = Theme.getActionBarColor(this);
		// Devices that draw system bar backgrounds get the color directly. Translucent-bar devices
		// instead get a tinted view behind the bar through StatusBarTinter.
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().setStatusBarColor(color);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			StatusBarTinter tinter = new StatusBarTinter(this);
			tinter.setTintColor(color);
			tinter.setTintEnabled(true);
		}
		DeviceVersion.applyStyle(getDelegate());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.cloud));
		toolbar.setBackgroundColor(Theme.getActionBarColor(this));
		setSupportActionBar(toolbar);

		// The up arrow arrives as android.R.id.home and is turned into a back press in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		Button helpbutton = (Button) findViewById(R.id.help);

		helpbutton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

		helpbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(googleSynchelp.this);
				builder.setMessage(getString(R.string.helpdoc));
				builder.setTitle(getString(R.string.vinfo));
				builder.setCancelable(true);
				builder.setNeutralButton(getString(R.string.action_copy),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Any exception while getting the clipboard service or setting the
								// clip is caught and shown as a toast.
								try {
									String downloadUrl = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
									ClipboardManager clipboard = (ClipboardManager) googleSynchelp.this.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("label", downloadUrl);
									clipboard.setPrimaryClip(clip);
									new ToastHelper().show(getString(R.string.message_link_copied), getApplicationContext());
								} catch (Exception e) {
									new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
								}
							}
						});
				builder.setPositiveButton(getString(R.string.action_open),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// If no installed app can handle ACTION_VIEW for the URL,
								// startActivity throws and the catch shows the please_install
								// toast.
								try {
									String url = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
								} catch (Exception e) {
									new ToastHelper().show(getString(R.string.please_install), getApplicationContext());
								}
							}
						});

				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});
				AlertDialog alert11 = builder.create();
				alert11.show();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
