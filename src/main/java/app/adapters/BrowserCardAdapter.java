/*
 * Shows a list of cards built from four parallel lists read by position: a title in the theme
 * color, a description and an optional logo. A card with a url opens it in the app's browser
 * activity. A card with an empty url instead opens an app feature, chosen by matching its title
 * against localized strings. The cloud card first checks the network and the last stored sync time
 * before opening sync.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.vault.util.NetworkChecker;

import fv.foldervault.pro.Purchase.Signin;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Fake_Crash;
import fv.foldervault.pro.app.features.Fake_pin;
import fv.foldervault.pro.app.features.Random_pin;
import fv.foldervault.pro.app.features.break_in_alert;
import fv.foldervault.pro.app.features.googleSync;
import fv.foldervault.pro.app.theming.Theme;

import toast.ToastHelper;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class BrowserCardAdapter extends RecyclerView.Adapter<BrowserCardAdapter.BrowserCardViewHolder> {

    Context context;
    ArrayList<String> titles;
    ArrayList<String> descriptions;
    ArrayList<String> logoUrls;
    ArrayList<String> urls;

    /**
     * The four lists must line up by index and be at least as long as titles, because getItemCount
     * uses titles alone.
     */
    public BrowserCardAdapter(Context context, ArrayList<String> titles, ArrayList<String> descriptions, ArrayList<String> urls, ArrayList<String> logoUrls) {
        this.context = context;
        this.titles = titles;
        this.descriptions = descriptions;
        this.urls = urls;
        this.logoUrls = logoUrls;
    }

    public class BrowserCardViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        SketchImageView logoView;

        public BrowserCardViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titles);
            descriptionView = view.findViewById(R.id.description);
            logoView = view.findViewById(R.id.logo);
        }

    }

    @Override
    public void onBindViewHolder(BrowserCardAdapter.BrowserCardViewHolder holder, final int position) {
        holder.titleView.setText(titles.get(position));
        holder.titleView.setAllCaps(true);
        holder.titleView.setTextColor(Theme.getActionBarColor(context));
        holder.descriptionView.setText(descriptions.get(position));
        // An empty logo url skips loading, so a recycled holder keeps whatever logo it showed
        // before. Otherwise Glide loads the image with a 200 ms crossfade.
        if (!logoUrls.get(position).equals("")) {
            Glide.with(context).asDrawable().load(logoUrls.get(position)).transition(DrawableTransitionOptions.withCrossFade(200)).into(holder.logoView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // cards without a url open an app feature, the others open the browser
                if (urls.get(position).equals("")) {
                    // Titles are compared with localized strings, so a card title must equal the
                    // exact string for its feature. A title that matches none of them does nothing
                    // on tap.
                    if (titles.get(position).equals(context.getString(R.string.accountemail))) {
                        context.startActivity(new Intent(context, Signin.class));
                    } else if (titles.get(position).equals(context.getString(R.string.cloud))) {
                        if (new NetworkChecker(context).isNetworkConnected()) {
                            // Mode 0 is the private preferences mode, and a missing lastsync value
                            // reads as 0.
                            SharedPreferences shared = context.getSharedPreferences("lastsynctime", 0);
                            long lastLoginTime=shared.getLong("lastsync",0);

                            // Milliseconds since the stored sync time. With the default of 0 this
                            // equals the current time, so a device that has no stored value opens
                            // sync. A stored time equal to or later than now gives 0 or less and
                            // shows the toast instead.
                            long timeInMillSeconds = System.currentTimeMillis() - lastLoginTime;
                            if(timeInMillSeconds>0) {
                                context.startActivity(new Intent(context, googleSync.class));
                            }
                            else {
                                new ToastHelper().show("" + context.getString(R.string.defaultstring), context);
                            }
                        } else
                            new ToastHelper().show("" + context.getString(R.string.no_net), context);
                    } else if (titles.get(position).equals(context.getString(R.string.randompin))) {
                        context.startActivity(new Intent(context, Random_pin.class));
                    } else if (titles.get(position).equals(context.getString(R.string.breakinalert))) {
                        context.startActivity(new Intent(context, break_in_alert.class));
                    }else if(titles.get(position).equals(context.getString(R.string.fakepin))){
                        context.startActivity(new Intent(context, Fake_pin.class));
                    }else if(titles.get(position).equals(context.getString(R.string.fake_crashh))){
                        context.startActivity(new Intent(context, Fake_Crash.class));
                    }

                } else {
                    // Cards with a url open it through ACTION_VIEW, pinned by class name to the
                    // browser activity in this app's package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position)));
                    intent.setClassName(context.getPackageName(), "acr.browser.lightning.MainActivity");
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public BrowserCardAdapter.BrowserCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browser_card_view, parent, false);
        return new BrowserCardAdapter.BrowserCardViewHolder(itemView);

    }


}
