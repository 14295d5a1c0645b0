/*
 * Shows the folders whose foldertype is MAIN and whose recycle value is '0', as a grid or a list
 * depending on the "gallery_view" preference, together with an intruder banner and an optional
 * announcement card. Folder names and counts are read into two parallel lists, and the grid and
 * list loaders add per-folder cover and size details on a background task before handing
 * everything to an adapter. Both sorting paths, the automatic SQL order and the drag dialog, end
 * by re-running the loader for the current mode. onCreateView must run first, because it assigns
 * the preferences, views and recyclerView that every other method reads.
 */
package app.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.app.features.Inapppurchase;
import fv.foldervault.pro.app.features.break_in_alert;
import fv.foldervault.pro.app.theming.Theme;

import app.vaultio.VaultFileHelper;
import toast.ToastHelper;
import listeners.ClickHandler;
import dragsort.ItemTouchCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the ClickHandler to SortAdapter in showReorderDialog, which is how drag starts reach
 * onStartDrag and, through it, dragHelper.
 */
public class VaultGalleryFragment extends Fragment implements ClickHandler {

    public static String listReady;
    /**
     * Static, so every instance shares it, and it holds whatever the most recently created view
     * stored there.
     */
    public static FragmentActivity hostActivity;
    GridLayoutManager layoutManager;
    private JSONObject urlConfig;
    /**
     * Holds the "gallery_view" key, which onCreateView defaults to "grid" and which decides
     * whether the list or grid loader runs everywhere else; it is null until onCreateView or a
     * grid/list menu choice assigns it.
     */
    SharedPreferences viewPrefs;
    SharedPreferences.Editor viewPrefsEditor;
    /**
     * folderNames and folderCounts are parallel: index i in both refers to the same folder row,
     * and the loaders and adapters rely on that alignment, so any code that adds to or reorders
     * one must do the same to the other.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    ArrayList<String> folderCounts = new ArrayList<>();
    /**
     * Stays null until onCreateView reads the intruder preferences, so the banner checks and the
     * intruder click handlers depend on that having run.
     */
    SharedPreferences intruderPrefs = null;
    SharedPreferences lastPrefs = null;
    int currentPosition;
    RecyclerView recyclerView;

    RelativeLayout sdAlertLayout;
    TextView cardTitle;
    TextView cardMessage;
    View intruderView;
    TextView breakInButton;
    TextView hideIntruderButton;
    TextView intruderTextView;
    RelativeLayout intruderBanner;
    /**
     * Kept as a field because the choice listener has to dismiss the dialog, and the dialog object
     * only exists after builder.create(), which comes after the listener is built.
     */
    private AlertDialog sortDialog;

    /**
     * Offers four automatic orders, saves the choice under "cpos" in the CustomSort preferences
     * and applies it through sortFolders, closing the dialog after one tap.
     */
    private void showSortMenu() {
        final SharedPreferences s = getActivity().getSharedPreferences("CustomSort", Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = s.edit();
        // The default of 5 matches none of the item indexes 0–3, so no order is marked as chosen
        // until the user has picked one.
        int currentPosition = s.getInt("cpos", 5);

        // The position in this array is the sort mode: 0 and 1 sort by name ascending and
        // descending, 2 and 3 sort by file count ascending and descending, matching the branches
        // in sortFolders.
        final CharSequence[] items = {getString(fv.foldervault.pro.R.string.namestr) + " " + getString(fv.foldervault.pro.R.string.Ascending), getString(fv.foldervault.pro.R.string.namestr) + " " + getString(fv.foldervault.pro.R.string.descending), getString(fv.foldervault.pro.R.string.filecount) + " " + getString(fv.foldervault.pro.R.string.Ascending), getString(fv.foldervault.pro.R.string.filecount) + " " + getString(fv.foldervault.pro.R.string.descending)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(fv.foldervault.pro.R.string.autosort));

        builder.setSingleChoiceItems(items, currentPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int i) {
                switch (i) {
                    case 0:
                        e.putInt("cpos", 0);
                        sortFolders(0);
                        break;
                    case 1:
                        e.putInt("cpos", 1);
                        sortFolders(1);
                        break;
                    case 2:
                        e.putInt("cpos", 2);
                        sortFolders(2);
                        break;
                    case 3:
                        e.putInt("cpos", 3);
                        sortFolders(3);
                        break;
                }
                // The choice is written with commit, which is synchronous, before the dialog
                // closes, so the next time the menu opens it shows the new position.
                e.commit();
                sortDialog.dismiss();
            }
        });

        sortDialog = builder.create();
        sortDialog.show();
    }

    /**
     * Reads the folder table in the chosen order, rebuilds folderNames and folderCounts from it,
     * and writes each kept folder's position into sortorder, so the ORDER BY sortorder ASC reload
     * in the resume path reproduces the order later. The view for the current mode is rebuilt once
     * the task finishes.
     */
    private void sortFolders(final int sortMode) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;
            final ArrayList<String> sortedNames = new ArrayList<>();
            final ArrayList<String> sortedCounts = new ArrayList<>();
            boolean sorted = false;

            @Override
            protected Void doInBackground(Void... params) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = VaultFileHelper.openDatabase();
                    if (sortMode == 0) {
                        // COLLATE NOCASE ignores letter case, so "apple" sorts before "Banana"
                        // instead of after it as it would in plain byte order.
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " ORDER BY foldername COLLATE NOCASE ASC  ", null);
                    } else if (sortMode == 1) {
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " ORDER BY foldername COLLATE NOCASE DESC  ", null);
                    } else if (sortMode == 2) {
                        // Multiplying by 1 makes SQLite compare the counts as numbers rather than
                        // text, so "9" comes before "10"; as text, "10" would sort first.
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " ORDER BY (filecount)*1 ASC  ", null);
                    } else if (sortMode == 3) {
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " ORDER BY (filecount)*1 DESC  ", null);
                    }

                    // The new order is collected into separate lists from the cursor so that it
                    // matches the new sortorder values exactly; they replace the shown lists on
                    // the main thread once every update has been written.
                    db.beginTransaction();

                    int position = 0;

                    // Rewrite the stored sort order of the non-recycled folders in the chosen order
                    while (cursor.moveToNext()) {

                        // Only MAIN rows whose column 7 is "0" are kept, and position advances only for
                        // those rows, so the stored sortorder values run 0, 1, 2 … with no gaps.
                        // With counts b=3, A=10 and c=9 in mode 2, the result is b→0, c→1, A→2.
                        if (cursor.getString(7).equals("0") && "MAIN".equals(cursor.getString(11))) {
                            sortedNames.add(cursor.getString(0));
                            sortedCounts.add(cursor.getString(5));

                            ContentValues values = new ContentValues();
                            values.put("sortorder", position);

                            // Each row is updated by folder name, so every row carrying that name
                            // receives the same sortorder value.
                            db.update(VaultFileHelper.getFakePingTable(), values,
                                    VaultFileHelper.columnFolderName + " = ?",
                                    new String[]{cursor.getString(0)});
                            position++;
                        }

                    }

                    db.setTransactionSuccessful();
                    sorted = true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        db.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                if (sorted) {
                    folderNames.clear();
                    folderNames.addAll(sortedNames);
                    folderCounts.clear();
                    folderCounts.addAll(sortedCounts);
                }
                // Re-renders whichever mode is stored; if the preference holds neither "list" nor
                // "grid", nothing is reloaded.
                if (viewPrefs.getString("gallery_view", "").equals("list")) {
                    showListView();
                } else if (viewPrefs.getString("gallery_view", "").equals("grid")) {
                    showGridView();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown as non-cancelable so that the view cannot be used while the order is being
                // rewritten; showing and dismissing are both wrapped, so a failure in either is
                // ignored.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(fv.foldervault.pro.R.string.loading));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Sets "showaction" to "no" before opening the break-in screen, so the banner check in the
     * resume path hides the banner when the user comes back.
     */
    private void openIntruderAlert() {
        SharedPreferences.Editor editor = intruderPrefs.edit();
        editor.putString("showaction", "no");
        editor.commit();

        Intent intent = new Intent(getContext(), break_in_alert.class);
        startActivity(intent);
    }

    /**
     * Creates the fragment with the page number stored under "ARG_PAGE" in a bundle that is passed
     * to it through u1.
     */
    public static VaultGalleryFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        VaultGalleryFragment f = new VaultGalleryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Handles menu choices: the grid and list items switch the loader, and the two sort items open
     * their dialogs; any other item goes to the superclass, and true is returned for the four
     * items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case fv.foldervault.pro.R.id.gal_list:
                viewPrefs = getActivity().getSharedPreferences(getResources().getString(fv.foldervault.pro.R.string.sharedpreference), Context.MODE_PRIVATE);

                viewPrefsEditor = viewPrefs.edit();
                viewPrefsEditor.putString("gallery_view", "list").commit();

                showListView();

                // Rebuilding the options menu lets the toggle show the item for the other mode.
                getActivity().invalidateOptionsMenu();

                break;

            case fv.foldervault.pro.R.id.gal_grid:
                viewPrefs = getActivity().getSharedPreferences(getResources().getString(fv.foldervault.pro.R.string.sharedpreference), Context.MODE_PRIVATE);

                viewPrefsEditor = viewPrefs.edit();
                viewPrefsEditor.putString("gallery_view", "grid").commit();

                showGridView();

                getActivity().invalidateOptionsMenu();

                break;

            case fv.foldervault.pro.R.id.sort:
                // Sorting needs at least two folders; with zero or one, a cant_sort toast is shown
                // instead of the dialog.
                if (folderNames.size() > 1) {
                    showReorderDialog();
                } else {
                    ToastHelper toastHelper = new ToastHelper();
                    toastHelper.show(getString(fv.foldervault.pro.R.string.cant_sort), getActivity());

                }
                break;

            // Opens the automatic sort choices, with the same two-folder minimum as the drag
            // dialog.
            case fv.foldervault.pro.R.id.csort:
                if (folderNames.size() > 1) {
                    showSortMenu();
                } else {
                    ToastHelper toastHelper = new ToastHelper();
                    toastHelper.show(getString(fv.foldervault.pro.R.string.cant_sort), getActivity());
                }
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem help = menu.findItem(fv.foldervault.pro.R.id.action_rate);
        MenuItem help1 = menu.findItem(fv.foldervault.pro.R.id.help);
        help1.setVisible(true);

        help1.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(fv.foldervault.pro.R.string.helpdoc));
                        builder.setTitle(getString(fv.foldervault.pro.R.string.vinfo));
                        builder.setCancelable(true);

                        builder.setNeutralButton(getString(fv.foldervault.pro.R.string.action_copy), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The copied text is VaultFileHelper.androidApiBase followed by
                                    // helpPath, the same address the open action launches.
                                    ClipData clip = ClipData.newPlainText("label", VaultFileHelper.androidApiBase + VaultFileHelper.helpPath);
                                    clipboard.setPrimaryClip(clip);

                                    ToastHelper toastHelper = new ToastHelper();
                                    toastHelper.show(getString(fv.foldervault.pro.R.string.message_link_copied), getActivity());
                                } catch (Exception e) {
                                    ToastHelper toastHelper = new ToastHelper();
                                    toastHelper.show(getString(fv.foldervault.pro.R.string.please_install), getActivity());
                                }
                            }
                        });
                        builder.setPositiveButton(getString(fv.foldervault.pro.R.string.action_open), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                try {

                                    String url = VaultFileHelper.androidApiBase + VaultFileHelper.helpPath;
                                    // ACTION_VIEW hands the URL to whichever app can show it; if
                                    // none is installed, startActivity throws and the no_Act_fou
                                    // toast is shown.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);

                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "" + getString(fv.foldervault.pro.R.string.no_Act_fou), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton(getString(fv.foldervault.pro.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();


                        alert.show();

                        return true;
                    }
                });
        help.setVisible(false);


        // Only the toggle for the mode that is not active is visible: in list mode the grid item
        // shows, otherwise the list item shows. Each pass through here also re-runs the matching
        // loader.
        if (viewPrefs.getString("gallery_view", "").equals("list")) {
            menu.findItem(fv.foldervault.pro.R.id.gal_grid).setVisible(true);
            menu.findItem(fv.foldervault.pro.R.id.gal_list).setVisible(false);
            layoutManager = new GridLayoutManager(getContext(), 1);
            listReady = "ok";
            showListView();
        } else {
            menu.findItem(fv.foldervault.pro.R.id.gal_grid).setVisible(false);
            menu.findItem(fv.foldervault.pro.R.id.gal_list).setVisible(true);
            showGridView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        lastPrefs = getActivity().getSharedPreferences("GETLAST", Context.MODE_PRIVATE);
        // The banner shows only when "showaction" is "yes" and the "lastmode" preference's value
        // is not "dub"; every other combination hides it.
        if (intruderPrefs.getString("showaction", "").equals("yes") && !getContext().getSharedPreferences("lastmode", Context.MODE_PRIVATE).getString("lastmode", "").equals("dub")) {
            intruderBanner.setVisibility(View.VISIBLE);
        } else {
            intruderBanner.setVisibility(View.GONE);
        }

        if (viewPrefs.getString("gallery_view", "").equals("grid")) {

            // The column count comes from columnCountFor, the same 155 dp rule the grid loader
            // applies again once it finishes.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCountFor(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            folderNames.clear();
            folderCounts.clear();

            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(getActivity(), getContext());
            Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where recycle='0' and foldertype='MAIN" + "' ORDER BY sortorder ASC", null);

            int count;
            while (cursor.moveToNext()) {

                String folderName = cursor.getString(0);
                // Converting column 5 to an Integer and back to text normalises the count (for
                // example "07" becomes "7"); this requires the column to hold an integer string,
                // because the parse here is not guarded.
                count = Integer.valueOf(cursor.getString(5));

                folderNames.add(folderName);
                folderCounts.add("" + count);

                currentPosition = 0;

            }

            // No folders yet: create the default ones
            if (cursor.getCount() == 0) {

                // Each row supplies all thirteen columns in order. Column 0 is the name, column 5
                // the count "0", column 7 "0" (the value sortFolders keeps) and column 11 "MAIN",
                // so the where clause above finds these rows on the next reload.
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Files','123456111', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Videos','123456021', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Photos','123456891', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('Family Trip','123456991', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");

                // The in-memory lists mirror the four inserted rows, so the first render shows
                // them without another query.
                folderNames.add("My Files");
                folderCounts.add("0");

                folderNames.add("My Videos");
                folderCounts.add("0");

                folderNames.add("My Photos");
                folderCounts.add("0");

                folderNames.add("Family Trip");
                folderCounts.add("0");
            }

            cursor.close();
            db.close();

            // Any exception from starting the grid loader is ignored here.
            try {
                showGridView();
            } catch (Exception e) {
            }

        } else {

            // One column gives the list layout; in this branch the counts are kept exactly as
            // stored, with no numeric parse.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            folderNames.clear();
            folderCounts.clear();

            SQLiteDatabase db = VaultFileHelper.openDatabaseOrRestart(getActivity(), getContext());
            Cursor cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where recycle='0' and foldertype='MAIN' ORDER BY sortorder ASC", null);

            while (cursor.moveToNext()) {

                folderNames.add(cursor.getString(0));
                folderCounts.add(cursor.getString(5));

            }

            // No folders yet: create the default ones
            if (cursor.getCount() == 0) {

                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Files','123456111', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Videos','123456021', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('My Photos','123456891', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");
                db.execSQL("INSERT INTO " + VaultFileHelper.getFakePingTable() + " VALUES('Family Trip','123456991', 'empty','empty','empty','0','none','0','empty','1','0','MAIN','0')");

                folderNames.add("My Files");
                folderCounts.add("0");

                folderNames.add("My Videos");
                folderCounts.add("0");

                folderNames.add("My Photos");
                folderCounts.add("0");

                folderNames.add("Family Trip");
                folderCounts.add("0");
            }

            cursor.close();
            db.close();

            showListView();

        }

        // Asks the list to redraw; the new data arrives when the loader's adapter is set.
        recyclerView.invalidate();
    }

    /**
     * Created by showReorderDialog and used by onStartDrag, so drags can only start after that
     * dialog has been built.
     */
    private ItemTouchHelper dragHelper;

    /**
     * Made visible when a loader starts and hidden when it finishes.
     */
    private RelativeLayout loadingLayout;

    /**
     * Opens a dialog listing folderNames in a drag-enabled list, with a themed title, and
     * re-renders the current mode when OK is pressed.
     */
    public void showReorderDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(fv.foldervault.pro.R.layout.sort_alert, null);

        final ArrayList<String> namesBefore = new ArrayList<>(folderNames);
        final ArrayList<String> countsBefore = new ArrayList<>(folderCounts);
        SortAdapter adapter = new SortAdapter(getActivity(), this, folderNames);
        // The root of the sort_alert layout is cast straight to RecyclerView, so that layout's top
        // view has to be a RecyclerView.
        RecyclerView rv_main_recyclerview = (RecyclerView) dialogView;
        rv_main_recyclerview.setHasFixedSize(true);
        rv_main_recyclerview.setAdapter(adapter);

        rv_main_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        // ItemTouchCallback wraps the same adapter, and the helper attached here is kept in
        // dragHelper so that onStartDrag can hand drag requests to it.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(rv_main_recyclerview);

        // A TextView built in code serves as the title, so it can take the theme's action bar
        // colour as its background, with white text.
        TextView tv = new TextView(getActivity());
        tv.setText(getContext().getResources().getString(fv.foldervault.pro.R.string.sort));
        tv.setTextSize(20);
        tv.setPadding(30, 30, 30, 30);
        tv.setBackgroundColor(Theme.getActionBarColor(getContext()));
        tv.setTextColor(ContextCompat.getColor(getActivity(), fv.foldervault.pro.R.color.whitecolor));
        builder.setCustomTitle(tv);

        builder.setView(dialogView);
        final DialogInterface.OnClickListener applyOrder = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The counts are put back in line with the reordered names first.
                for (int i = 0; i < folderNames.size(); i++) {
                    folderCounts.set(i, countsBefore.get(namesBefore.indexOf(folderNames.get(i))));
                }
                // OK rebuilds the current mode from folderNames, so the main view shows whatever
                // state the dialog's adapter left that list in.
                if (viewPrefs.getString("gallery_view", "").equals("list")) {
                    layoutManager = new GridLayoutManager(getContext(), 1);
                    showListView();
                } else if (viewPrefs.getString("gallery_view", "").equals("grid")) {
                    showGridView();
                }
            }
        };
        builder.setPositiveButton(getString(fv.foldervault.pro.R.string.ok), applyOrder);
        // The names are already reordered when the dialog is cancelled, so the view is rebuilt too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                applyOrder.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        final AlertDialog dialog = builder.create();

        // Button colours are set in onShow, because AlertDialog creates its buttons only when it
        // is shown and getButton returns null before that.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                int positiveColor = Theme.getActionBarColor(getActivity());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(positiveColor);
            }
        });

        dialog.show();


    }

    /**
     * Builds the grid in the background: for each folder in folderNames it reads the folder row by
     * name and fills parallel lists with its cover file and display fields, then sets a
     * FolderAdapter2 with a column count based on screen width.
     */
    public void showGridView() {

        final ArrayList<File> alFiles = new ArrayList<>();

        final ArrayList<String> fileNames = new ArrayList<>();
        final ArrayList<String> fileSize = new ArrayList<>();
        final ArrayList<String> fileNumbersArray = new ArrayList<>();

        final ArrayList<String> externalStorage = new ArrayList<>();

        final ArrayList<String> photoList = new ArrayList<>();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Every list is pre-filled with one placeholder per folder so that set(i, …) never
                // goes out of range and index i stays aligned with folderNames, even when a
                // folder's query returns no row or fails.
                for (int i = 0; i < folderNames.size(); i++) {

                    fileNames.add("");
                    fileSize.add("");
                    fileNumbersArray.add("");
                    externalStorage.add("");
                    photoList.add("");
                    alFiles.add(null);

                }

                // The loops read folderNames and folderCounts while this task runs, so those lists
                // need to stay unchanged until it ends.
                SQLiteDatabase db = VaultFileHelper.openDatabase();

                Cursor cursor;

                for (int i = 0; i < folderNames.size(); i++) {
                    try {
                        // If several rows share a name, the values from the last row read are the
                        // ones kept.
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{folderNames.get(i)});
                        while (cursor.moveToNext()) {

                            // Column 3 goes to fileNames, 9 to fileSize, 8 to fileNumbersArray and
                            // 4 to externalStorage; column 2 is checked below as a path and column
                            // 6 as a type value.
                            String filename = cursor.getString(3);
                            fileNames.set(i, filename);
                            fileSize.set(i, cursor.getString(9));
                            fileNumbersArray.set(i, cursor.getString(8));
                            externalStorage.set(i, cursor.getString(4));
                            int fileNumbers;
                            // Parsed from folderCounts rather than from this row; a non-numeric
                            // count throws, and the catch leaves the rest of that folder's slots
                            // as already set.
                            fileNumbers = Integer.parseInt(folderCounts.get(i).trim());

                            // The value "empty" in column 2 means there is no cover path; the
                            // default folders seeded during resume have it, so they end up in the
                            // else branch with photoList "0" and no file.
                            if (!cursor.getString(2).equals("empty")) {

                                // The order of the checks matters: column 9 equal to "2" gives
                                // "0"; a name equal to getLockedValue() gives "1" whether or not
                                // the count is 0; any other folder with count 0 gives "0" before
                                // reaching the file branch. For example, a folder with a path and
                                // count 0 gets "0" and no file.
                                if (fileSize.get(i).equals("2")) {
                                    photoList.set(i, "0");
                                    alFiles.set(i, null);

                                } else if ((fileNames.get(i).equals(VaultFileHelper.getLockedValue())) && fileNumbers == 0) {

                                    photoList.set(i, "1");
                                    alFiles.set(i, null);

                                } else if (fileNumbers == 0) {

                                    photoList.set(i, "0");
                                    alFiles.set(i, null);

                                } else if (fileNames.get(i).equals(VaultFileHelper.getLockedValue())) {
                                    photoList.set(i, "1");
                                    alFiles.set(i, null);
                                } else {

                                    // Only folders that get past every earlier check receive a
                                    // File for the column 2 path; all others keep null in alFiles.
                                    File imgFile = new File(cursor.getString(2));

                                    alFiles.set(i, imgFile);

                                    // A missing column 6, or the literal text "null", is stored as
                                    // "2"; any other value is passed through unchanged.
                                    if ((cursor.getString(6) == null) || (cursor.getString(6).equals(null)) || (cursor.getString(6).equals("null"))) {
                                        photoList.set(i, "2");
                                    } else {
                                        photoList.set(i, cursor.getString(6));
                                    }
                                }
                            } else {
                                photoList.set(i, "0");
                                alFiles.set(i, null);
                            }
                        }
                        cursor.close();
                    } catch (Exception e) {
                    }
                }

                db.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {

                    // Runs on the main thread after the queries; the whole block is wrapped, so a
                    // failure here leaves the loading layout hidden and the old adapter in place.
                    loadingLayout.setVisibility(View.GONE);
                    DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
                    float dpWidth = displaymetrics.widthPixels / displaymetrics.density;
                    float width = 155;
                    // Same rule as columnCountFor: with 1080 px at density 2.625 the width is
                    // about 411 dp, and 411 / 155 truncates to 2 columns; 800 dp gives 5.
                    int columns = (int) (dpWidth / width);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    // The adapter receives the freshly built lists alongside the shared
                    // folderNames and folderCounts, all indexed by folder position.
                    recyclerView.setAdapter(new FolderAdapter2(recyclerView, getActivity(), folderNames, folderCounts, fileNames, fileSize, fileNumbersArray, externalStorage, photoList, alFiles));
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * The list counterpart of showGridView: it fills the same per-folder lists plus the total byte
     * size, the number of rows marked recycle '1' and the largest file's column 9 value from the
     * files table, then sets a one-column FolderAdapter3.
     */
    public void showListView() {

        final ArrayList<File> alFiles = new ArrayList<>();
        final ArrayList<String> fileNames = new ArrayList<>();
        final ArrayList<String> fileSize = new ArrayList<>();
        final ArrayList<String> fileNumbersArray = new ArrayList<>();
        final ArrayList<String> externalStorage = new ArrayList<>();
        final ArrayList<String> photoList = new ArrayList<>();
        // These three lists exist only in list mode and are pre-filled like the others so they
        // stay aligned with folderNames.
        final ArrayList<String> recycleList = new ArrayList<>();
        final ArrayList<String> topFile = new ArrayList<>();
        final ArrayList<String> totalFolderSizeArray = new ArrayList<>();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                for (int i = 0; i < folderNames.size(); i++) {

                    fileNames.add("");
                    fileSize.add("");
                    fileNumbersArray.add("");
                    externalStorage.add("");
                    photoList.add("");
                    alFiles.add(null);
                    recycleList.add("");
                    topFile.add("");
                    totalFolderSizeArray.add("");

                }

                SQLiteDatabase db = VaultFileHelper.openDatabase();

                Cursor cursor;

                for (int i = 0; i < folderNames.size(); i++) {
                    try {
                        cursor = db.rawQuery("select * from " + VaultFileHelper.getFakePingTable() + " where foldername=?", new String[]{folderNames.get(i)});
                        while (cursor.moveToNext()) {

                            String filename = cursor.getString(3);
                            fileNames.set(i, filename);
                            fileSize.set(i, cursor.getString(9));
                            fileNumbersArray.set(i, cursor.getString(8));
                            externalStorage.set(i, cursor.getString(4));

                            // Unlike the grid loader, the folder count is never consulted here: a
                            // folder whose name equals getLockedValue() always gets "1", and every
                            // other folder with a path gets its File.
                            if (!cursor.getString(2).equals("empty")) {

                                if (fileSize.get(i).equals("2")) {
                                    photoList.set(i, "0");
                                    alFiles.set(i, null);

                                } else if ((fileNames.get(i).equals(VaultFileHelper.getLockedValue()))) {

                                    photoList.set(i, "1");
                                    alFiles.set(i, null);

                                } else {
                                    File imgFile = new File(cursor.getString(2));

                                    alFiles.set(i, imgFile);

                                    if ((cursor.getString(6) == null) || (cursor.getString(6).equals(null)) || (cursor.getString(6).equals("null"))) {
                                        photoList.set(i, "2");
                                    } else {
                                        photoList.set(i, cursor.getString(6));
                                    }
                                }
                            } else {
                                photoList.set(i, "0");
                                alFiles.set(i, null);
                            }
                        }
                        cursor.close();


                        // Total size of all files in the folder
                        Cursor ct = db.rawQuery("select * FROM " + VaultFileHelper.getFilesTable() + " where foldergroup=?", new String[]{folderNames.get(i)});
                        // Column 8 of each file row is read as a long and added into a long, so
                        // the sum does not overflow even when many large files add up; with files
                        // of 1000 and 2500 the stored text is "3500", and a folder with no files
                        // gets "0".
                        long sizeB = 0L;
                        while (ct.moveToNext()) {
                            sizeB += ct.getLong(8);
                        }
                        totalFolderSizeArray.set(i, sizeB + "");
                        ct.close();

                        // Only the number of matching rows is used; it is stored as text, for
                        // example "2".
                        Cursor ct1 = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? and recycle='1'  ", new String[]{folderNames.get(i)});
                        recycleList.set(i, ct1.getCount() + "");
                        ct1.close();


                        // This value stays as topFile when the folder has no files, because the
                        // loop below never runs.
                        String tmpstring = "123456789";

                        // Largest file of the folder
                        Cursor recordCursor = db.rawQuery("select * from " + VaultFileHelper.getFilesTable() + " where foldergroup=? ORDER BY (size)*1 DESC", new String[]{folderNames.get(i)});
                        // The loop exits after the first row, which is the largest file because of
                        // the numeric DESC ordering.
                        while (recordCursor.moveToNext()) {
                            tmpstring = recordCursor.getString(9);
                            break;
                        }
                        topFile.set(i, tmpstring);

                        recordCursor.close();

                    } catch (Exception e) {
                    }
                }

                db.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {

                    loadingLayout.setVisibility(View.GONE);

                    // The list layout always has one column, and the result is stored in the
                    // layoutManager field.
                    layoutManager = new GridLayoutManager(getContext(), 1);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    // The catch absorbs any failure in setting the layout or the adapter, leaving
                    // whatever adapter was there before.
                    recyclerView.setAdapter(new FolderAdapter3(recyclerView, getActivity(), folderNames, folderCounts, fileNames, fileSize, fileNumbersArray, externalStorage, photoList, alFiles, totalFolderSizeArray, topFile, recycleList));

                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Fits as many 155 dp columns as the screen width allows, rounding down: a 411 dp wide screen
     * gives 2 and an 800 dp screen gives 5; below 155 dp the result is 0.
     */
    public int columnCountFor(Context c) {
        DisplayMetrics displaymetrics = c.getResources().getDisplayMetrics();
        float dpWidth = displaymetrics.widthPixels / displaymetrics.density;
        float width = 155;
        return (int) (dpWidth / width);
    }

    /**
     * Called from onAttach(Context) and calls setHasOptionsMenu(true), the same call that onCreate and onCreateView
     * make.
     */
    protected void attachContext(Context context) {
        setHasOptionsMenu(true);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Forwards the holder to the dragHelper that showReorderDialog created; until that dialog
        // has been built, dragHelper is null.
        this.dragHelper.startDrag(viewHolder);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * On newer platforms the Context overload is the one called; it passes through to
     * attachContext.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            recyclerView.setHasFixedSize(true);

            if (viewPrefs.getString("gallery_view", "").equals("list")) {
                listReady = "ok";
                showListView();
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                showGridView();
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (viewPrefs.getString("gallery_view", "").equals("list")) {
            menu.findItem(fv.foldervault.pro.R.id.gal_grid).setVisible(true);
            menu.findItem(fv.foldervault.pro.R.id.gal_list).setVisible(false);
        } else {
            menu.findItem(fv.foldervault.pro.R.id.gal_grid).setVisible(false);
            menu.findItem(fv.foldervault.pro.R.id.gal_list).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(fv.foldervault.pro.R.layout.vault_gallery, container, false);

        viewPrefs = getActivity().getSharedPreferences(getResources().getString(fv.foldervault.pro.R.string.sharedpreference), Context.MODE_PRIVATE);

        // Defaults to grid mode on first use, so every later check of "gallery_view" finds either
        // "grid" or a value set elsewhere.
        if (viewPrefs.getString("gallery_view", "").isEmpty()) {
            viewPrefsEditor = viewPrefs.edit();
            viewPrefsEditor.putString("gallery_view", "grid").commit();
        }

        hostActivity = getActivity();

        sdAlertLayout = view.findViewById(fv.foldervault.pro.R.id.sdalert);
        cardTitle = (TextView) view.findViewById(fv.foldervault.pro.R.id.ctitle);
        cardMessage = (TextView) view.findViewById(fv.foldervault.pro.R.id.cmsg);
        intruderBanner = view.findViewById(fv.foldervault.pro.R.id.relativeLayout9);
        loadingLayout = view.findViewById(fv.foldervault.pro.R.id.loading);
        final RelativeLayout notes = view.findViewById(fv.foldervault.pro.R.id.notes);
        intruderView = view.findViewById(fv.foldervault.pro.R.id.intruderview);
        breakInButton = view.findViewById(fv.foldervault.pro.R.id.button6);
        hideIntruderButton = view.findViewById(fv.foldervault.pro.R.id.button7);
        intruderTextView = (TextView) view.findViewById(fv.foldervault.pro.R.id.textView39);
        // Has to be assigned before the banner check below and before the resume path, both of
        // which read "showaction" from it.
        intruderPrefs = getContext().getSharedPreferences(getString(fv.foldervault.pro.R.string.intru), Context.MODE_PRIVATE);

        // Same rule as in the resume path; here it also tints the banner's view, button and text
        // with the theme colour.
        if (intruderPrefs.getString("showaction", "").equals("yes") && !getContext().getSharedPreferences("lastmode", Context.MODE_PRIVATE).getString("lastmode", "").equals("dub")) {
            intruderBanner.setVisibility(View.VISIBLE);
            intruderView.setBackgroundColor(Theme.getActionBarColor(getContext()));
            breakInButton.setTextColor(Theme.getActionBarColor(getContext()));
            intruderTextView.setTextColor(Theme.getActionBarColor(getContext()));
        } else {
            intruderBanner.setVisibility(View.GONE);
        }

        TextView notesTitle = view.findViewById(fv.foldervault.pro.R.id.notestitle);
        TextView notesMessage = view.findViewById(fv.foldervault.pro.R.id.msg);
        TextView closeNote = view.findViewById(fv.foldervault.pro.R.id.notesclose);
        TextView notesActionButton = view.findViewById(fv.foldervault.pro.R.id.notesaction);


        // The card's text comes from the "updatecontent" JSON stored in the GETLAST preferences.
        SharedPreferences preferences = getActivity().getSharedPreferences("GETLAST", Context.MODE_PRIVATE);
        String tempConfig = preferences.getString("updatecontent", "");

        final JSONArray homeItems;

        // Optional announcement card driven by the stored update content
        try {
            // Text that cannot be parsed, a missing "home" array, an empty array or any missing
            // key throws a JSONException, which drops into the catch and hides the card.
            JSONObject mainObj2 = new JSONObject(tempConfig);
            homeItems = mainObj2.getJSONArray("home");

            // Only the first element of "home" is used, and its "enable" has to be exactly "yes".
            if (homeItems.getJSONObject(0).getString("enable").equals("yes")) {

                final SharedPreferences prefs = getActivity().getSharedPreferences("Content", Context.MODE_PRIVATE);

                // The card also needs "show" to be true in the Content preferences; when it is
                // false, "show" is written as false again and the card is hidden.
                if (prefs.getBoolean("show", false)) {
                    notes.setVisibility(View.VISIBLE);
                    notesTitle.setText(homeItems.getJSONObject(0).getString("title"));
                    notesMessage.setText(homeItems.getJSONObject(0).getString("content"));

                    notesActionButton.setText(homeItems.getJSONObject(0).getString("btn"));
                    notesActionButton.setAllCaps(true);

                    notesActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                // The card's "url" is opened with ACTION_VIEW.
                                intent.setData(Uri.parse(homeItems.getJSONObject(0).getString("url")));
                                startActivity(intent);

                                // "show" is cleared whether or not the launch succeeded, so the
                                // card does not come back next time either way.
                                prefs.edit().putBoolean("show", false).commit();
                                notes.setVisibility(View.GONE);

                            } catch (Exception e) {
                                prefs.edit().putBoolean("show", false).commit();
                                notes.setVisibility(View.GONE);
                            }
                        }
                    });

                    // With "must" set to "yes", the close control is INVISIBLE: it keeps its space
                    // in the layout but cannot be tapped.
                    if (homeItems.getJSONObject(0).getString("must").equals("yes")) {
                        closeNote.setVisibility(View.INVISIBLE);
                    } else {
                        closeNote.setVisibility(View.VISIBLE);
                    }

                    // Closing only hides the card for this view; "show" stays true, so the card
                    // appears again the next time the view is created.
                    closeNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notes.setVisibility(View.GONE);
                        }
                    });


                } else {
                    prefs.edit().putBoolean("show", false).commit();
                    notes.setVisibility(View.GONE);
                }
            } else {
                notes.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            notes.setVisibility(View.GONE);
        }

        if (getActivity().getSharedPreferences("SD", Context.MODE_PRIVATE).getBoolean("showinfo", false)) {

            sdAlertLayout.setVisibility(View.GONE);

        } else {
            sdAlertLayout.setVisibility(View.GONE);
        }

        TextView okButtonSD = (TextView) view.findViewById(fv.foldervault.pro.R.id.button66);
        TextView cancelButtonSD = (TextView) view.findViewById(fv.foldervault.pro.R.id.button77);

        final SharedPreferences tipsPrefs = getActivity().getSharedPreferences("TIPS", Context.MODE_PRIVATE);
        // Each creation of this view adds 1 to the TIPS "count"; the ignore and upgrade actions
        // reset it to 0.
        tipsPrefs.edit().putInt("count", tipsPrefs.getInt("count", 0) + 1).commit();

        final RelativeLayout protips = (RelativeLayout) view.findViewById(fv.foldervault.pro.R.id.protips);
        TextView ignoreButton = (TextView) view.findViewById(fv.foldervault.pro.R.id.button8);
        TextView upgradeButton = (TextView) view.findViewById(fv.foldervault.pro.R.id.button9);
        TextView t1 = (TextView) view.findViewById(fv.foldervault.pro.R.id.ti);
        TextView t2 = (TextView) view.findViewById(fv.foldervault.pro.R.id.textView11);

        int showCount = tipsPrefs.getInt("count", 0);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getString(fv.foldervault.pro.R.string.inapp), Context.MODE_PRIVATE);

        if (DeviceVersion.decode(sharedPreferences.getString("ismobile", "")).equals("yes")) {
            protips.setVisibility(View.GONE);
        } else if (sharedPreferences.getString("isTablet", "").equals("yes")) {
            protips.setVisibility(View.GONE);
        } else if (showCount >= VaultFileHelper.maxRecords) {
            protips.setVisibility(View.GONE);
        } else {
            protips.setVisibility(View.GONE);
        }

        // Resets the counter to 0 and hides the tips panel without leaving the screen.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsPrefs.edit().putInt("count", 0).commit();
                protips.setVisibility(View.GONE);
            }
        });

        // Hides the panel, resets the counter and opens the in-app purchase screen; t1 and t2
        // below do the same.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protips.setVisibility(View.GONE);
                tipsPrefs.edit().putInt("count", 0).commit();
                Intent ip = new Intent(getActivity(), Inapppurchase.class);
                startActivity(ip);
            }
        });

        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsPrefs.edit().putInt("count", 0).commit();
                protips.setVisibility(View.GONE);

                Intent ip = new Intent(getActivity(), Inapppurchase.class);

                startActivity(ip);
            }
        });

        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tipsPrefs.edit().putInt("count", 0).commit();
                protips.setVisibility(View.GONE);

                Intent ip = new Intent(getActivity(), Inapppurchase.class);

                startActivity(ip);
            }
        });

        // Opens the "turl" value of urlConfig with ACTION_VIEW; any exception from the lookup or
        // the launch is only printed. The title, the layout itself and the OK button use the same
        // steps.
        cardMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = urlConfig.get("turl").toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = urlConfig.get("turl").toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        sdAlertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = urlConfig.get("turl").toString();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        okButtonSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The SD layout is hidden before the link is tried, so it goes away even when the
                // launch fails.
                sdAlertLayout.setVisibility(View.GONE);

                try {
                    String url = urlConfig.get("turl").toString();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        cancelButtonSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdAlertLayout.setVisibility(View.GONE);
                // Writes "showinfo" as false with commit, so the value is on disk before the next
                // read of the SD preferences.
                getActivity().getSharedPreferences("SD", Context.MODE_PRIVATE).edit().putBoolean("showinfo", false).commit();
            }
        });

        // Tapping the banner and tapping the break-in button do the same thing.
        intruderBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntruderAlert();
            }
        });

        breakInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntruderAlert();
            }
        });

        hideIntruderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner and clears "showaction" without opening the break-in screen, so
                // the resume check keeps it hidden as well.
                intruderBanner.setVisibility(View.GONE);
                SharedPreferences.Editor editor = intruderPrefs.edit();
                editor.putString("showaction", "no");
                editor.commit();
            }
        });

        // recyclerView is assigned only here, so the resume path, the loaders and the
        // configuration handler all require this method to have returned first.
        recyclerView = (RecyclerView) view.findViewById(fv.foldervault.pro.R.id.recycler_view);
        return view;
    }


}
