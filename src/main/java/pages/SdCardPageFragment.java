package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fv.foldervault.pro.R;

/**
 * One page of the SD card tutorial (SdCard_Tutorial's pager), which explains how to give the app
 * access to the SD card in the system's folder picker: page 0 why, page 1 which folder, page 2
 * how to allow it.
 */
public class SdCardPageFragment extends Fragment {

    private static final int[] TITLES = {R.string.views_sd_title_1, R.string.views_sd_title_2, R.string.views_sd_title_3};
    private static final int[] TEXTS = {R.string.views_sd_text_1, R.string.views_sd_text_2, R.string.views_sd_text_3};

    public static SdCardPageFragment newInstance(int position) {
        SdCardPageFragment fragment = new SdCardPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.views_page, container, false);
        ((ImageView) view.findViewById(R.id.views_page_image)).setImageResource(R.drawable.sd_card);
        ((TextView) view.findViewById(R.id.views_page_title)).setText(TITLES[position]);
        ((TextView) view.findViewById(R.id.views_page_text)).setText(TEXTS[position]);
        return view;
    }
}
