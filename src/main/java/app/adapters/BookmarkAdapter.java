/*
 * Binds bookmark titles to list rows, each with a letter tile as its icon. Tapping a row opens
 * that bookmark's url in the app's browser activity; titles and urls are parallel lists read by
 * position.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import drawables.LetterDrawable;

import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

public class BookmarkAdapter  extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    ArrayList<String> titles;
    ArrayList<String> urls;
    Context context;
    boolean[] selected;

    /**
     * The first list holds the urls and the second the titles. Both must be the same length,
     * because the row count comes from titles while clicks read urls at the same position.
     */
    public BookmarkAdapter(Context context2, ArrayList<String> arrayList, ArrayList<String> arrayList2) {
        context = context2;
        urls = arrayList;
        titles = arrayList2;
        // One flag per url, each set to false.
        selected = new boolean[arrayList.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
       SketchImageView favicon;

        public BookmarkViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textBookmark);
            favicon = view.findViewById(R.id.faviconBookmark);
        }


    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookmark_list_item_dashboard, parent, false);
            return new BookmarkAdapter.BookmarkViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, final int position) {
        holder.title.setText(titles.get(position));
        // favicon is a tile showing the first letter of the title
        String bookmarkTitle = titles.get(position);
        // An empty title falls back to a space, so charAt(0) is never called on an empty string; a
        // title of Maps gives M.
        String firstLetter = bookmarkTitle.isEmpty() ? " " : String.valueOf(bookmarkTitle.charAt(0));
        // The tile is tinted with the current theme's action bar color.
        LetterDrawable letterTileDrawable = LetterDrawable.builder().build(firstLetter, Theme.getActionBarColor(context));
        holder.favicon.setImageDrawable(letterTileDrawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is pinned by class name to the browser activity inside this app's own
                // package, so the url is not offered to other apps' handlers.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position)));
                intent.setClassName(context.getPackageName(), "acr.browser.lightning.MainActivity");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }


}
