/*
 * An activity with no lifecycle code that only holds an insertion-ordered map from integer ids to
 * views.
 */
package fv.foldervault.pro;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

final public class Kotlin_example extends AppCompatActivity {

    public Map<Integer, View> viewsById = new LinkedHashMap<>();


}
