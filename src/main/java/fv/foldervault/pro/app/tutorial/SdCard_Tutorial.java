/*
 * Walks the user through a three-page pager and, on the last page, opens the Storage Access
 * Framework folder picker so the user can grant access to the root of the removable card. A picked
 * tree is accepted only when it is the root of a non-primary external-storage volume. In that case
 * its read/write grant is persisted, and the tree URI plus a "permission" flag go into the "SD"
 * preferences, with a card path in "CARD". Once "permission" is true, pressing finish just closes
 * the activity; any other pick shows a toast and closes.
 */
package fv.foldervault.pro.app.tutorial;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;
import toast.ToastHelper;

import pages.SdCardPageFragment;

/**
 * Activity that asks for access to the SD card.
 */
public class SdCard_Tutorial extends AppCompatActivity {

	/**
	 * Default preferences loaded in onCreate; the permission logic instead uses local variables of
	 * the same name that read the "SD" file.
	 */
	SharedPreferences prefs;

	ViewPager pager;
	TextView prevButton, nextButton, indicator;
	SdCardPagerAdapter adapter;
	/**
	 * Page index the pager shows when the activity is created.
	 */
	int startPage = 0;

	/**
	 * True only for an external-storage tree URI whose document id is a volume root and is not
	 * primary: "ABCD-1234:" passes, "ABCD-1234:DCIM" fails the root test, "primary:" fails the
	 * last test.
	 */
	@TargetApi(21)
	private static boolean isRemovableRootUri(final Uri uri) {
		return isExternalStorageUri(uri) && isTreeRootUri(uri)
				&& !isPrimaryRootUri(uri);
	}

	public static boolean isExternalStorageUri(final Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	/**
	 * Matches "primary" anywhere in the tree document id, not only as a prefix.
	 */
	public static boolean isPrimaryRootUri(final Uri uri) {
		return isExternalStorageUri(uri)
				&& DocumentsContract.getTreeDocumentId(uri).contains("primary");
	}

	/**
	 * A volume root's document id is the volume name followed by a colon with nothing after it.
	 */
	private static boolean isTreeRootUri(final Uri uri) {
		return DocumentsContract.getTreeDocumentId(uri).endsWith(":");

	}

	/**
	 * Builds one glyph per page, full for the current page and empty for the rest, each followed
	 * by two spaces; on page 1 of 3 this gives empty, full, empty.
	 */
	public void updateIndicator() {
		String text = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i == pager.getCurrentItem())
				text += getString(R.string.fontello_heart_full) + "  ";
			else
				text += getString(R.string.fontello_heart_empty) + "  ";
		}
		indicator.setText(text);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent resultData) {

		// 42 is the request code the finish button passes when opening the picker; other codes and
		// cancelled picks reach only the superclass call.
		if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
			Uri treeUri;

			// Get Uri from Storage Access Framework.
			treeUri = resultData.getData();

			// Persist URI in shared preference so that you can use it later.
			if (isRemovableRootUri(treeUri)) {

				// Keeps only the read/write bits the picker actually granted, since only granted
				// permissions can be persisted.
				final int takeFlags = resultData.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri,
						takeFlags);

				SharedPreferences prefs = getSharedPreferences(
						"SD", Context.MODE_PRIVATE);

				final String[] voluemes = app.vaultio.StorageUtils
						.getSdCardPaths((this.getApplicationContext()));
				SharedPreferences category = getSharedPreferences("CARD",
						Context.MODE_PRIVATE);
				// Every pass overwrites "oldsd", so the last path returned is the one kept; with
				// no paths, neither "oldsd" nor "showinfo" is written.
				for (int i = 0; i < voluemes.length; i++) {
					String RemovableStoragePath = voluemes[i];

					category.edit().putString("oldsd", RemovableStoragePath)
							.commit();
					prefs.edit().putBoolean("showinfo", false).commit();
				}
				// Setting "permission" here is what makes a later finish press close the activity
				// instead of opening the picker again.
				prefs.edit().putBoolean("permission", true)
						.putString("treeuri", String.valueOf(treeUri))
						.commit();
				finish();

			} else {
				// Reached when the picked folder is a subfolder, the primary volume or not
				// external storage; nothing is stored.
				new ToastHelper().show("" + getString(R.string.sel_sd_Card),
						SdCard_Tutorial.this);
				finish();

			}

		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new ConfigureApp();

		setTheme(R.style.Theme_Document);
		setContentView(R.layout.sdcard_permission);

		int color = Theme.getActionBarColor(this);

		if (DeviceVersion.supportsSystemBarBackgrounds())
			getWindow().setStatusBarColor(color);
		else if (DeviceVersion.supportsTranslucentBars()) {

			StatusBarTinter tint = new StatusBarTinter(this);
			tint.setTintColor(color);
			tint.setTintEnabled(true);
		}

		pager = (ViewPager) findViewById(R.id.pager1);
		prevButton = (TextView) findViewById(R.id.prev);
		nextButton = (TextView) findViewById(R.id.next);
		indicator = (TextView) findViewById(R.id.icon11);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The first page has no previous page, so the back button starts hidden.
		prevButton.setVisibility(View.INVISIBLE);
		adapter = new SdCardPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		pager.setCurrentItem(startPage);
		updateIndicator();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				if (pager.getCurrentItem() == 0) {
					prevButton.setVisibility(View.INVISIBLE);
				} else {
					prevButton.setVisibility(View.VISIBLE);
				}
				// On the last page the next button becomes the finish button.
				if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
					nextButton.setText(getString(R.string.finish));
				} else {
					nextButton.setText(getString(R.string.next));
				}
				updateIndicator();
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (pager.getCurrentItem() != 0) {
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
				updateIndicator();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the last page this only advances; on the last page it either closes
				// (permission already stored) or opens the picker, and a failure such as no app
				// handling the intent shows the toast instead.
				if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				} else {

					try {

						SharedPreferences prefs = getSharedPreferences(
								"SD",
								Context.MODE_PRIVATE);
						if (prefs.getBoolean("permission", false)) {
							
							finish();
							
						} else {
							final Intent intent = new Intent(
									Intent.ACTION_OPEN_DOCUMENT_TREE);
							startActivityForResult(intent, 42);
						}

					} catch (Exception e) {
						new ToastHelper().show("" + getString(R.string.sel_sd_Card),
								SdCard_Tutorial.this);
					}

				}
			}

		});
	}

	/**
	 * Supplies the pager's three pages; every branch builds a page fragment from its own index.
	 */
	public class SdCardPagerAdapter extends FragmentPagerAdapter {

		public SdCardPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			// This count drives the indicator glyphs and the last-page checks in onCreate.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return null;
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) {

				return SdCardPageFragment.newInstance(position);

			} else if (position == 1) {

				return SdCardPageFragment.newInstance(position);

			} else {
				return SdCardPageFragment.newInstance(position);
			}

		}
	}
}
