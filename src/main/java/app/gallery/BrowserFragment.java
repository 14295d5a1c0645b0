/*
 * Builds a browser start page with a one-column list of feature cards, a three-column grid of
 * fixed bookmarks, and a search field that opens a web search. Cards come first from a JSON string
 * saved in the "time" preferences. Local settings then add one card each while their feature is
 * still off. The four lists titles, descriptions, links and icons stay index-aligned and go to the
 * card adapter together. All three search triggers build the same VIEW intent, aimed at an
 * activity class inside this app's package.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import fv.foldervault.pro.R;
import app.adapters.BookmarkAdapter;
import app.adapters.BrowserCardAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserFragment extends Fragment {

    private RecyclerView drawerList;
    /**
     * One of four parallel lists with one entry per feature card at the same index. onCreateView
     * replaces all four with fresh lists each time the view is built, so cards do not pile up when
     * the view is recreated.
     */
    ArrayList<String> links = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>(), descriptions = new ArrayList<String>(), icons = new ArrayList<String>();
    ArrayList<String> unusedList = new ArrayList<String>();
    /**
     * One flag per feature card, sized in onCreateView only after every card has been appended.
     */
    boolean[] checkedItems;
    private SharedPreferences timePrefs;
    ArrayList<String> unusedTitles = new ArrayList<String>();
    /**
     * Static, so every instance shares this value and the most recent onCreate overwrites it.
     */
    public static int pageNumber;

    /**
     * Stores the page in the arguments bundle, which the framework keeps across fragment
     * recreation. onCreate reads it back without a null check, so instances must come from here or
     * carry the same key.
     */
    public static BrowserFragment newInstance(int page){
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_PAGE", page);
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setArguments(bundle);
        return browserFragment;

    }

    /**
     * Uses each lookup result without a null check, so the host menu must contain all three items;
     * they are hidden while this page shows.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //get reference to the view for each menu item
        MenuItem item = menu.findItem(R.id.action_rate);
        MenuItem item2 = menu.findItem(R.id.empty);
        MenuItem item3  = menu.findItem(R.id.newfolder);
        item.setVisible(false);
        item2.setVisible(false);
        item3.setVisible(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageNumber = getArguments().getInt("ARG_PAGE");
        // Without this, the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View browserView =  inflater.inflate(R.layout.browser_fragment_view, container, false);
        drawerList = (RecyclerView) browserView.findViewById(R.id.right_drawer_list);
        RecyclerView featureList = (RecyclerView) browserView.findViewById(R.id.featurelist);
        titles = new ArrayList<String>();
        descriptions = new ArrayList<String>();
        links = new ArrayList<String>();
        icons = new ArrayList<String>();
        SharedPreferences pinPrefs = getContext().getSharedPreferences("FAKEPINGALLERY", getContext().MODE_PRIVATE);
        SharedPreferences breakPrefs = getActivity().getSharedPreferences(getString(R.string.break_pref), getContext().MODE_PRIVATE);
        SharedPreferences mailPrefs = getActivity().getSharedPreferences(getString(R.string.mail_pref), Context.MODE_PRIVATE);
        // Kept in a field; the server card data is read from its "checknews" key just below.
        timePrefs = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
        //parsing json string
        try {
            //parsing json string
            JSONObject fullObject = new JSONObject(timePrefs.getString("checknews", ""));
            // When the stored string is empty or not valid JSON, the constructor above throws, the
            // catch logs it, and no server cards are added; the local cards still follow.
            JSONArray array = fullObject.getJSONArray("data");
            for (int i = 0; i<array.length(); i++){
                // Only entries with a nonzero status become cards. For example, statuses [1, 0, 2]
                // give two cards in that order. The "" + prefix turns each value into a String.
                if(array.getJSONObject(i).getInt("status")!=0) {
                    titles.add("" + array.getJSONObject(i).getString("title"));
                    links.add("" + array.getJSONObject(i).getString("link"));
                    icons.add("" + array.getJSONObject(i).getString("icon"));
                    descriptions.add("" + array.getJSONObject(i).getString("description"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A signed-in account adds nothing; only when no account is found is the cloud card
        // appended.
        if (GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
        } else {
            // Every local card passes empty link and icon strings, so all four lists grow by one
            // together.
            titles.add(getString(R.string.cloud));
            descriptions.add(getString(R.string.drive_hint));
            links.add("");
            icons.add("");
        }
        // Each check from here on appends its card only while the matching setting is off. For
        // example, a verified mail and an enabled fake pin skip those two cards.
        if(!mailPrefs.getBoolean("verified", false)){
            titles.add(getString(R.string.accountemail));
            descriptions.add(getString(R.string.mail_note));
            links.add("");
            icons.add("");
        }
        if(!getActivity().getSharedPreferences(getString(R.string.fake_pre), 0).getString("fake", "").equals("yes")){
            titles.add(getString(R.string.fake_crashh));
            descriptions.add(getString(R.string.fake_crash_browser));
            links.add("");
            icons.add("");
        }
        if(!pinPrefs.getBoolean("on", false)){
            titles.add(getString(R.string.fakepin));
            descriptions.add(getString(R.string.fake_hint));
            links.add("");
            icons.add("");
        }
        if(!getActivity().getSharedPreferences("RANDOM", getContext().MODE_PRIVATE).getBoolean("on", false)){
            titles.add(getString(R.string.randompin));
            descriptions.add(getString(R.string.random_hint));
            links.add("");
            icons.add("");
        }
        if(!breakPrefs.getString(getString(R.string.breakin), "").equals("yes")){
            titles.add(getString(R.string.breakinalert));
            descriptions.add(getString(R.string.breakin_hint));
            links.add("");
            icons.add("");
        }
        // Built after every card is appended, so server cards come first and local cards after
        // them.
        final BrowserCardAdapter adapter = new BrowserCardAdapter(getActivity(), titles, descriptions, links, icons);
        GridLayoutManager featureLayoutManager;
        featureLayoutManager = new GridLayoutManager(getActivity(), 1);
        featureList.setLayoutManager(featureLayoutManager);
        featureList.setItemAnimator(new DefaultItemAnimator());
        featureList.setAdapter(adapter);
        final ArrayList<String> bookmarksUrls = new ArrayList<>();
        final ArrayList<String> bookmarkTitles = new ArrayList<>();
        // links.size() equals the total number of cards, because every card adds exactly one link.
        checkedItems = new boolean[links.size()];
        for (int i = 0; i <  checkedItems.length; i++) {
            checkedItems[i] = false;
        }
        final ImageView searchButton = (ImageView) browserView.findViewById(R.id.imgsearch);
        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Plays a press animation on touch-down. Returning false leaves the event
                // unconsumed, so the click listener below still fires.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    Animation img_anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.regain_anim);
                    searchButton.startAnimation(img_anim);
                } else if(motionEvent.getAction()==MotionEvent.ACTION_UP){

                }
                return false;

            }
        });
        final EditText searchText = (EditText)browserView.findViewById(R.id.txtsearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.encode percent-encodes the query. For example, "cats & dogs" becomes
                // cats%20%26%20dogs after q=.
                Intent startSearch = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.google.com/search?q=" + Uri.encode(searchText.getText().toString())));
                // setClassName pins the intent to this named class inside this app's own package,
                // so no other app is asked to handle it.
                startSearch.setClassName(getActivity().getPackageName(),
                        "acr.browser.lightning.MainActivity");
                startActivity(startSearch);
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's GO action starts a search and returns true to mark it
                // handled; other actions return false for default handling.
                if (i == EditorInfo.IME_ACTION_GO) {
                    Intent startSearch = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.google.com/search?q=" + Uri.encode(searchText.getText().toString())));
                    startSearch.setClassName(getActivity().getPackageName(),
                            "acr.browser.lightning.MainActivity");
                    startActivity(startSearch);
                    return true;
                }
                return false;
            }
        });
        //check for clicks on the search button
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts as a tap on the right-hand icon when the touch X is at least the
                    // view's right edge minus the icon width. With right 1000 and icon width 60, X
                    // must be 940 or more. The field needs a right compound drawable for this
                    // lookup.
                    if(event.getRawX() >= (searchText.getRight() - searchText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent startSearch = new Intent("android.intent.action.VIEW",
                                Uri.parse("https://www.google.com/search?q=" + Uri.encode(searchText.getText().toString())));
                        startSearch.setClassName(getActivity().getPackageName(),
                                "acr.browser.lightning.MainActivity");
                        startActivity(startSearch);
                        // Consuming the touch-up keeps the field from handling an icon tap as a
                        // normal text tap.
                        return true;
                    }
                }
                return false;
            }
        });

        // Three fixed bookmarks; the URL list and the title list are index-aligned for the
        // adapter.
        bookmarksUrls.add("www.google.com");
        bookmarksUrls.add("www.facebook.com");
        bookmarksUrls.add("www.twitter.com");
        bookmarkTitles.add("Google");
        bookmarkTitles.add("Facebook");
        bookmarkTitles.add("Twitter");
        BookmarkAdapter adapter1 = new BookmarkAdapter(getActivity(), bookmarksUrls, bookmarkTitles);
        GridLayoutManager mLayoutManager;
        // Three columns, so the three bookmarks fill exactly one row.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        drawerList.setLayoutManager(mLayoutManager);
        drawerList.setItemAnimator(new DefaultItemAnimator());
        drawerList.setAdapter(adapter1);

        return browserView;
    }
}
