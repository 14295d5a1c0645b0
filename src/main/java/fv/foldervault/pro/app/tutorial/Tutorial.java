/*
 * First-run tutorial of four pages. On create it applies the stored language and theme, then sets
 * "isit" in the "APPFIRST" preferences to "no" unless it already reads "over". Finishing the last
 * page while "isit" is "no" marks it "over" and opens password creation; otherwise the activity
 * just closes. Any activity result opens the lock screen and closes this activity.
 */
package fv.foldervault.pro.app.tutorial;

import app.gallery.DeviceVersion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.email.CreatePassword;
import fv.foldervault.pro.app.theming.Theme;

import pages.TutorialPageFragment;

public class Tutorial extends AppCompatActivity {

	private SharedPreferences prefs;
	/**
	 * Shared between onCreate and the finish handler, which each take a fresh editor before
	 * writing.
	 */
	SharedPreferences.Editor editor;
	private ViewPager pager;
	private TextView prevButton, nextButton, indicator;
	LinearLayout bottomLayout;
	private TutorialPagerAdapter adapter;
	private int startPage;

	/**
	 * One glyph per page, full for the current page and empty for the rest; with four pages on
	 * page 2 this gives empty, empty, full, empty.
	 */
	public void updateIndicator() {
		String text = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i == pager.getCurrentItem())
				text += getString(R.string.material_icon_point_full) + "  ";
			else
				text += getString(R.string.material_icon_point_empty) + "  ";
		}
		indicator.setText(text);
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onActivityResult(int requestCode, int resultCode,
									Intent resultData) {
		// Ignores request code and result, so any result leads to the lock screen.
		startActivity(new Intent(getApplicationContext(), LockScreen.class));
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new ConfigureApp();
		String language = ConfigureApp.language;
		// Runs before setTheme and setContentView so the chosen language applies to the inflated
		// layout.
		VaultFileHelper.readLoadPref(getApplicationContext(), language);

		setTheme(R.style.Theme_Document);

		// The theme must be chosen before setContentView, which is why this block comes first.
		if (DeviceVersion.supportsSystemBarBackgrounds())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		else if (DeviceVersion.supportsTranslucentBars())
			setTheme(R.style.Theme_Document_Translucent);

		VaultFileHelper.applyWindowTheme(this, getDelegate());

		setContentView(R.layout.tutorial);

		prefs = getSharedPreferences("APPFIRST", Context.MODE_PRIVATE);

		String temp = prefs.getString("isit", "");

		// A stored "over" is kept, so revisiting the tutorial never sends the user back to
		// password creation; any other value, including none, becomes "no".
		if (!temp.equals("over")) {

			editor = prefs.edit();

			editor.putString("isit", "no");
			editor.commit();
		}

		bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
		int color = Theme.getActionBarColor(getApplicationContext());
		bottomLayout.setBackgroundColor(color);

		startPage = 0;

		pager = (ViewPager) findViewById(R.id.activity_wizard_universal_pager);
		prevButton = (TextView) findViewById(R.id.activity_wizard_universal_previous);
		nextButton = (TextView) findViewById(R.id.activity_wizard_universal_next);
		indicator = (TextView) findViewById(R.id.activity_wizard_universal_possition);

		adapter = new TutorialPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		pager.setCurrentItem(startPage);
		updateIndicator();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Refreshes the glyphs whenever the drag state changes, so swiping keeps the
				// indicator in step.
				updateIndicator();
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

		// The back button has no action; pages can only be revisited by swiping.
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			} // -- onClick(View view)
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				} else {

					// Only the first finish after a fresh "no" opens password creation; "over" or
					// any other value just closes.
					if (prefs.getString("isit", "").equals("no")) {

						editor = prefs.edit();
						editor.putString("isit", "over");
						editor.commit();
						startActivity(new Intent(getApplicationContext(),
								CreatePassword.class));
						overridePendingTransition(0, 0);
						Tutorial.this.finish();

					} else {
						Tutorial.this.finish();

					}

				} // -- if-else
				updateIndicator();
			} // -- onClick(View view)
		});

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Supplies the pager's four pages; every branch builds a page fragment from its own index.
	 */
	public class TutorialPagerAdapter extends FragmentPagerAdapter {
		
		public TutorialPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public int getCount() {
			// This count drives the indicator and the last-page check in the next button handler.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return null;
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) {

				return TutorialPageFragment.newInstance(position);

			} else if (position == 1) {

				return TutorialPageFragment.newInstance(position);

			} else if (position == 2) {

				return TutorialPageFragment.newInstance(position);

			} else {
				return TutorialPageFragment.newInstance(position);
			}

		}
	}
}
