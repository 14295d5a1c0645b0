package fv.foldervault.pro.app.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.gallery.DeviceVersion;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.util.AutofitRecyclerView;
import listeners.ClickHandler;
import app.vault.util.HideOnScrollListener;
import app.vaultio.StorageUtils;
import app.vaultio.VaultFileHelper;

public class SubGallery_new extends AppCompatActivity implements View.OnClickListener, ClickHandler, SensorEventListener {
    public static String lastTitle = "";
    CollapsingToolbarLayout collapsingToolbar;
    int viewMode;
    String folderGroup;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Toolbar toolbar;

    public static SubGallery_new instance;
    AutofitRecyclerView recyclerView;

    public static int selectionMode = 0;
    int itemOffset = 0;
    int defaultSpan = 12;
    public static Context appContext;


    public static String sdCardPath;


    com.google.android.material.bottomsheet.a_2 bottomSheet;

    private String[] filePaths2;
    public ProgressDialog progressDialog;
    private int columnWidthDp;


    private SharedPreferences prefs2;
    private Uri pendingUri;
    public boolean initialized;
    LinearLayout emptyView;
    FloatingActionButton fab;


    int actionMode = 2;
    private boolean hasFiles;
    FrameLayout contentFrame;
    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Document);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_gallery);

        appContext = this;

        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }

        VaultFileHelper.applyWindowTheme(this, E());

        prefs = getSharedPreferences(getResources().getString(R.string.sharedpreference), 0);
        String strView = prefs.getString("subgallery_view", "");
        if (strView.isEmpty()) {
            viewMode = 0;
            prefsEditor = prefs.edit();
            prefsEditor.putString("subgallery_view", "grid").commit();
        }

        itemOffset = 0;

        prefs2 = getSharedPreferences("SD", 0);

        emptyView = (LinearLayout) findViewById(R.id.linear_gridview_empty);
        instance = this;
        contentFrame = (FrameLayout) findViewById(R.id.editoptions);
        if (getIntent().getBooleanExtra("hide", false)) {
            contentFrame.setVisibility(View.GONE);
        } else {
            contentFrame.setVisibility(View.VISIBLE);
        }
        contentFrame.setVisibility(View.GONE);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        float scaleFactor = displayMetrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);

        if (smallestWidth > 720) {
            //Device is a 10" tablet
            columnWidthDp = 115;
        } else if (smallestWidth > 600) {
            //Device is a 7" tablet
            columnWidthDp = 115;
        } else {
            //Device is a 5" phone
            columnWidthDp = 115;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        TextView customTitle = new TextView(this);
        customTitle.setText(getString(R.string.action_delete));
        customTitle.setTextSize(20);
        customTitle.setPadding(30, 30, 30, 30);
        customTitle.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        customTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        progressDialog.setCustomTitle(customTitle);
        progressDialog.setMessage(this.getString(R.string.del_ini));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        DeviceVersion.applyStyle(E());

        recyclerView = (AutofitRecyclerView) findViewById(R.id.recycler_view1);

        recyclerView.setNestedScrollingEnabled(false);

        //Bottom Items in Browse Screen
        LinearLayout linearbottom = (LinearLayout) findViewById(R.id.layout_detail_toolbar);
        SharedPreferences prefs = getSharedPreferences("lastmode", 0);
        String strMode = prefs.getString("lastmode", "");
        if (strMode.equals("dub")) {
            try {
                View sync = (View) findViewById(R.id.Sync);
                sync.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
            linearbottom.setWeightSum(4);

        } else {
            try {

                View sync = (View) findViewById(R.id.Sync);
                sync.setVisibility(View.VISIBLE);
            } catch (Exception ex) {

            }

            linearbottom.setWeightSum(5);
        }


        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                SharedPreferences prefs = getSharedPreferences("AUTOHIDE", 0);
                String autohide = prefs.getString("on", "off");
                if (autohide.equals("off")) {
                    showToolbars();
                    fab.animate().translationY(fab.getHeight() + 150).setInterpolator(new AccelerateInterpolator(2)).start();
                } else {
                    hideToolbars();
                }
            }

            @Override
            public void onShow() {
                showToolbars();
                SharedPreferences prefs = getSharedPreferences("AUTOHIDE", 0);
                String autohide = prefs.getString("on", "off");
                if (autohide.equals("off")) {
                    fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                }
            }
        });

        initialized = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getActionBarColor(this));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));
        setSupportActionBar(toolbar);

        Bundle i = getIntent().getExtras();
        folderGroup = i.getString("title");

        F().u(true);
        F().w(R.drawable.back_menu);

        AdView adView;
        adView = new AdView(this, "" + VaultFileHelper.spareText10, AdSize.BANNER_320_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        String isPro = DeviceVersion.decode(getSharedPreferences(getString(R.string.inapp), 0).getString("ismobile", ""));
        if (!isPro.equals("yes")) {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        }
        fab = findViewById(R.id.efab);
        fab.setOnClickListener(this);

        AppBarLayout abl = (AppBarLayout) findViewById(R.id.appbarlayout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) abl.getChildAt(0).getLayoutParams();
        String autoPopanim = getSharedPreferences("AUTOHIDE", 0).getString("on", "off");

        if (autoPopanim.equals("off")) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {

                filePaths2 = StorageUtils.getExternalSdPaths(getApplicationContext());

                if (filePaths2.length == 0) {
                    hasFiles = false;
                } else {
                    hasFiles = true;
                    sdCardPath = filePaths2[0];
                }

                loadGalleryItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setupRecyclerView();
                // Dismiss the progress dialog
                try {
                    progressDialog.dismiss();
                } catch (Exception xe) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Show a progress dialog while the files are being fetched
                progressDialog = new ProgressDialog(SubGallery_new.this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception xe) {

                }
            }
        };
        task.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.subgallery, menu);
        optionsMenu = menu;

        if (itemOffset == 1) {
            System.out.println("First1--" + itemOffset);

            getMenuInflater().inflate(R.menu.subgallery, menu);
            F().u(true);

            if (null != folderGroup)
                collapsingToolbar.setTitle(folderGroup);


        } else if (itemOffset == 0) {
            System.out.println("First0--" + itemOffset);


            fab.setVisibility(View.VISIBLE);
            getMenuInflater().inflate(R.menu.subgallery, menu);
            menu.findItem(R.id.edit).setVisible(true);
            menu.findItem(R.id.overflow).setVisible(true);
            menu.findItem(R.id.sort).setVisible(true);
            if (prefs.getString("subgallery_view", "").equals("list")) {
                menu.findItem(R.id.grid).setVisible(true);
                menu.findItem(R.id.list).setVisible(false);
            } else {
                menu.findItem(R.id.grid).setVisible(false);
                menu.findItem(R.id.list).setVisible(true);
            }


            itemOffset = 11;
        } else {
            if (defaultSpan == 12)
            {
                getMenuInflater().inflate(R.menu.subgallery, menu);
                if (viewMode == 0) {

                    //GridView
                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    menu.findItem(R.id.grid).setVisible(false);

                    menu.findItem(R.id.list).setVisible(true);

                } else if (viewMode == 1) {
                    // ListView
                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.grid).setVisible(true);
                    menu.findItem(R.id.list).setVisible(false);

                }
            } else {

                getMenuInflater().inflate(R.menu.subgallery, menu);
                if (actionMode == 2) {
                    System.out.println("homefalg2==" + actionMode);

                    menu.findItem(R.id.edit).setVisible(true);
                    menu.findItem(R.id.select).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(true);
                    menu.findItem(R.id.sort).setVisible(true);
                    if (viewMode == 0) {
                        viewMode = 1;
                        menu.findItem(R.id.grid).setVisible(true);

                    } else {
                        viewMode = 0;
                        menu.findItem(R.id.list).setVisible(true);

                    }
                } else if (selectionMode == 1) {
                    System.out.println("Flag1==" + selectionMode);
                    F().w(R.drawable.close);
                    // Selection mode: show Select, hide Edit
                    menu.findItem(R.id.select).setVisible(true);
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);
                    actionMode = 0;

                } else if (selectionMode == 2) {
                    System.out.println("Flag2==" + selectionMode);
                    System.out.println("Check");
                    menu.findItem(R.id.select).setVisible(true);
                    menu.findItem(R.id.select).setIcon(R.drawable.check_menu);
                    menu.findItem(R.id.select).setTitle( getResources().getString(R.string.unselect));
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);

                } else if (selectionMode == 3) {

                    menu.findItem(R.id.select).setVisible(true);
                    menu.findItem(R.id.select).setIcon(R.drawable.uncheck);
                    menu.findItem(R.id.select).setTitle( getResources().getString(R.string.select));
                    menu.findItem(R.id.edit).setVisible(false);
                    menu.findItem(R.id.overflow).setVisible(false);
                    if (prefs.getString("subgallery_view", "").equals("list")) {

                        menu.findItem(R.id.grid).setVisible(true);
                        menu.findItem(R.id.list).setVisible(false);
                    } else {
                        menu.findItem(R.id.grid).setVisible(false);

                        menu.findItem(R.id.list).setVisible(true);

                    }

                }

            }
        }

        if (getIntent().getBooleanExtra("hide", false)) {
            menu.findItem(R.id.edit).setVisible(false);
        }

        MenuItem menuListitem = menu.findItem(R.id.list);
        if (menuListitem != null) {
            tintMenuIcon(this, menuListitem, android.R.color.black);
        }

        MenuItem menuListitem2 = menu.findItem(R.id.grid);
        if (menuListitem2 != null) {
            tintMenuIcon(this, menuListitem2, android.R.color.black);
        }

        MenuItem menuListitem3 = menu.findItem(R.id.sort);
        if (menuListitem3 != null) {
            tintMenuIcon(this, menuListitem3, android.R.color.black);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            bottomSheet = null;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        } catch (Exception xe) {

        }
    }

}
