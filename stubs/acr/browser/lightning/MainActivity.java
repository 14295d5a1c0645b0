// Stand-in for the Lightning browser's acr.browser.lightning.MainActivity, an outside browser
// program the app starts with an ACTION_VIEW intent and the address as its data. It shows the
// address it was given; it loads nothing.
package acr.browser.lightning;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView addressView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        addressView.setPadding(padding, padding, padding, padding);
        Uri address = getIntent().getData();
        addressView.setText(address != null ? address.toString() : "");
        setContentView(addressView);
    }
}
