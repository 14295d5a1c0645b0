/*
 * Shows a themed list crediting a translator for each app language and offers ways to email
 * support. onCreate applies the window theme and tints the header views with the action bar color.
 * It then fills the list from LanguageAdapter, which keeps language names and credits in two
 * parallel lists. The dialog handlers initiatemail and initiatemail1 both call sendSupportEmail
 * with an empty argument, which builds a mailto intent with device details and opens a chooser. A
 * non-empty argument opens the log dialog instead, and its buttons call sendLogEmail with "yes" or
 * "no".
 */
package fv.foldervault.pro.app.features;

import app.gallery.DeviceVersion;
import app.vaultio.VaultFileHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import java.util.ArrayList;

public class LanguageScreen extends AppCompatActivity {

    /**
     * The list that displays the language rows; its adapter is set once in onCreate.
     */
    private ListView folderView;
    private RelativeLayout barLayout;

    /**
     * The two buttons get null listeners here and are rewired after show(), because getButton
     * returns the buttons only once the dialog is shown. A listener set on the button view
     * replaces the default auto-dismiss, so each handler calls dismiss itself.
     */
    private void showLogDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        getLayoutInflater();
        TextView text = new TextView(getApplicationContext());
        text.setTextSize(20);
        text.setText(getString(R.string.app_log));
        text.setPadding(40, 20, 40, 20);
        // The custom title uses the theme's action bar color as its background, with white text on
        // top.
        text.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.whitecolor));

        builder.setCustomTitle(text);
        builder.setMessage(getString(R.string.sen_log));

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setCancelable(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        int actionbarColor = Theme.getActionBarColor(LanguageScreen.this);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(actionbarColor);
        // "Yes" passes "yes", the only value for which sendLogEmail adds device details and opens
        // the chooser.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendLogEmail("text", "yes");
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(actionbarColor);
        // "No" passes "no", so sendLogEmail returns early and no mail app is opened.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendLogEmail("text", "no");

            }
        });
    }

    /**
     * With an empty test, the subject comes from R.string.volu, the body holds localized text plus
     * device details, and a chooser opens. Any other value sets the app-name subject but then
     * shows the log dialog and returns without starting the intent.
     */
    public void sendSupportEmail(String test) {
        String[] email = {getString(R.string.contact)};
        String[] email2 = {""};
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("text/plain");
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle mailto
        // links.
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, email);
        i.putExtra(Intent.EXTRA_CC, email2);
        if (test.equals("")) {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.volu));
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        }

        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String mode = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            if (test.equals("")) {
                // Html.fromHtml returns a Spanned, and string concatenation calls toString on it.
                // The markup is therefore dropped and only its text goes into the body. For
                // example, SDK_INT 33 produces the line "OS Version: 33".
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.localization)) + " OS Version: " + version + "\n" + "Model: " + mode + "\n" + "App Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n" +
                        "App Name " + getString(R.string.app_name));

            } else {
                showLogDialog();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Without a mail app, startActivity throws ActivityNotFoundException, which is
            // swallowed, so the tap does nothing.
            startActivity(Intent.createChooser(i, getString(R.string.contactsupport)));
        } catch (Exception ex) {
            // No email client installed
        }
    }

    /**
     * test selects the subject as in sendSupportEmail. Only techError equal to "yes" goes on to
     * attach device details and open the chooser; any other value, including "no", returns early.
     */
    public void sendLogEmail(String test, String techError) {
        String[] email = {getString(R.string.contact)};
        String[] email2 = {""};
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("text/plain");
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, email);
        i.putExtra(Intent.EXTRA_CC, email2);
        if (test.equals("")) {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.volu));
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        }

        try {
            String mode = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            // Only the "yes" choice goes on to send the device details
            if (!techError.equals("yes")) {
                return;
            };

              // Unlike the support mail, this body has no localized intro, only the OS, model, app
              // version and app name lines.
              i.putExtra(Intent.EXTRA_TEXT, "OS Version: " + version + "\n" + "Model: " + mode + "\n" + "App Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n" +
                    "App Name " + getString(R.string.app_name) );

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            startActivity(Intent.createChooser(i, getString(R.string.contactsupport)));
        } catch (Exception ex) {
            // No email client installed
        }
    }

    /**
     * The View parameter gives this method the signature a layout click handler needs; it just
     * closes the screen.
     */
    public void backtosettings(View view) {
        finish();
    }

    /**
     * Asks the user to contribute; on "yes" it calls sendSupportEmail(""), which takes the
     * device-details mail path rather than the log dialog.
     */
    public void initiatemail(View view) {
        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("" + getString(R.string.contribute));
        alertDialogBuilder.setTitle(getString(R.string.vinfo));
        alertDialogBuilder.setCancelable(true).setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendSupportEmail("");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Works the same way as initiatemail but shows the found_mistake message with an "open"
     * button; it also leads to sendSupportEmail("").
     */
    public void initiatemail1(View view) {
        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("" + getString(R.string.found_mistake));
        alertDialogBuilder.setTitle(getString(R.string.vinfo));
        alertDialogBuilder.setCancelable(true).setPositiveButton(getString(R.string.action_open),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        sendSupportEmail("");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Finishes directly instead of calling super, so leaving this screen always ends the activity.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. The translucent
        // variant is used only when system bar backgrounds are unsupported but translucent bars
        // are supported.
        setTheme(R.style.Theme_Document);
        if (DeviceVersion.supportsSystemBarBackgrounds()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (DeviceVersion.supportsTranslucentBars()) {
            setTheme(R.style.Theme_Document_Translucent);
        }
        VaultFileHelper.applyWindowTheme(this, getDelegate());

        setContentView(R.layout.translation);

        // title and title1 get the action bar color as background, while vtitle takes it as text
        // color so it stands out on the screen background.
        Button title = (Button) findViewById(R.id.title);
        TextView title2 = (TextView) findViewById(R.id.vtitle);
        title2.setTextColor(Theme.getActionBarColor(getApplicationContext()));
        title.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        Button title1 = (Button) findViewById(R.id.title1);
        title1.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));

        barLayout = (RelativeLayout) findViewById(R.id.barlayout);
        barLayout.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
        folderView = (ListView) findViewById(R.id.folderview);


        // The adapter receives the application context, which it uses to inflate every row.
        folderView.setAdapter(new LanguageAdapter(getApplicationContext()));

    }

    /**
     * Keeps names and authors in step: entries are added in pairs, so a position indexes both
     * lists, and getCount uses names alone.
     */
    private class LanguageAdapter extends BaseAdapter {

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> authors = new ArrayList<String>();
        int index = 0;
        Context context;


        public LanguageAdapter(Context context) {
            this.context = context;
            // Each language name is added together with its credit. The order of these pairs is
            // the order of rows on screen.
            names.add(getString(R.string.chi));
            authors.add("Jordan Ellis");
            names.add(getString(R.string.czech));
            authors.add("Casey Novak");
            names.add("" + getString(R.string.portugal));
            authors.add("Dana Whitfield");
            names.add("" + getString(R.string.tel));
            authors.add("Morgan Hale");

        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with attachToRoot false uses the parent's layout params but leaves
                // attaching the row to the ListView itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
                viewHolder.langName = (TextView) convertView.findViewById(R.id.lang_name);
                viewHolder.author = (TextView) convertView.findViewById(R.id.author);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.langName.setText(names.get(position));
            viewHolder.author.setText(authors.get(position));
            return convertView;
        }

        public class ViewHolder {
            TextView langName;
            TextView author;
        }
    }
}
