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
 * One page of the first-run tutorial (Tutorial's pager): a picture, a title and a text, chosen by
 * the page's position (0 to 3).
 */
public class TutorialPageFragment extends Fragment {

    private static final int[] IMAGES = {R.drawable.images, R.drawable.app, R.drawable.alert_box_icon, R.drawable.calc};
    private static final int[] TITLES = {R.string.views_tutorial_title_1, R.string.views_tutorial_title_2,
            R.string.views_tutorial_title_3, R.string.views_tutorial_title_4};
    private static final int[] TEXTS = {R.string.views_tutorial_text_1, R.string.views_tutorial_text_2,
            R.string.views_tutorial_text_3, R.string.views_tutorial_text_4};

    public static TutorialPageFragment newInstance(int position) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.views_page, container, false);
        ((ImageView) view.findViewById(R.id.views_page_image)).setImageResource(IMAGES[position]);
        ((TextView) view.findViewById(R.id.views_page_title)).setText(TITLES[position]);
        ((TextView) view.findViewById(R.id.views_page_text)).setText(TEXTS[position]);
        return view;
    }
}
