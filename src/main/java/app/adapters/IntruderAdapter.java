/*
 * Lists recorded intrusion attempts, newest first, each with a photo, the time and the pin that
 * was entered. The constructor reads every row of the Intruder table once into three parallel
 * lists and then closes the database. The list is therefore a snapshot, and later entries appear
 * only in a new adapter. Tapping a row or its photo opens a full preview when a photo path was
 * stored.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.features.Intruder_Preview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import me.panpf.sketch.SketchImageView;

public class IntruderAdapter extends BaseAdapter {

    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> timestamps = new ArrayList<>();
    ArrayList<String> pins = new ArrayList<>();
    private final Context context;
    SQLiteDatabase database;
    int count;

    public IntruderAdapter(Context context) {
        this.context = context;
        database = VaultFileHelper.openDatabase();

        // Columns are read by index: 1 is the photo path, 2 is the time in epoch milliseconds
        // stored as text, and 4 is the pin. Ordering by ID descending puts the latest attempt at
        // position 0.
        Cursor cursor = database.rawQuery("select * from Intruder ORDER BY ID DESC", null);
        // Cached row count, returned by getCount. It matches the list sizes because every row is
        // appended to all three lists.
        count=cursor.getCount();
        while(cursor.moveToNext()){

            String name =  cursor.getString(1);
            names.add(name);

            timestamps.add(cursor.getString(2));
            pins.add(cursor.getString(4));


        }
        cursor.close();
        // The database is closed right after loading, since the rows are never read from it again.
        database.close();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class IntruderViewHolder {
        TextView dateView;
        TextView pinView;
        SketchImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        IntruderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new IntruderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.break_in_item, parent, false);
            viewHolder.imageView = rowView.findViewById(R.id.break_image);
            viewHolder.dateView = rowView.findViewById(R.id.hackdate);
            viewHolder.pinView = rowView.findViewById(R.id.hackpin);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (IntruderViewHolder) rowView.getTag();
        }

        String s=timestamps.get(position);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        // The text is parsed as epoch milliseconds, so a non-numeric value throws
        // NumberFormatException here. A value of 0 formats as 01/Jan/1970 00:00:00 in a UTC time
        // zone with an English locale.
        Date timestamp = new Date(Long.parseLong(s));
        viewHolder.dateView.setText(""+formatter.format(timestamp)+"");

        // a stored path of "null" means no photo was taken
        if(new File(names.get(position)).getPath().equals("null")){
            viewHolder.imageView.setImageResource(R.drawable.tt_user);
        }else {
            Glide.with(context).load(new File(names.get(position)).getPath()).placeholder(R.drawable.default_image).into(viewHolder.imageView);
        }

        viewHolder.pinView.setText(context.getString(R.string.pin)+": "+pins.get(position));

        // Photo clicks and row clicks both open the preview only when a photo path exists; rows
        // without one do nothing.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!new File(names.get(position)).getPath().equals("null")){
                    openPreview(context,position);
                }

            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!new File(names.get(position)).getPath().equals("null")){
                    openPreview(context,position);
                }

            }
        });



        return rowView;
    }

    public void openPreview(Context context,int position){
        Intent intent = new Intent(context, Intruder_Preview.class);
        // NEW_TASK lets the preview start from a context that is not an activity, and the photo
        // path is passed as the path extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", new File(names.get(position)).getPath());
        context.startActivity(intent);
    }



}
