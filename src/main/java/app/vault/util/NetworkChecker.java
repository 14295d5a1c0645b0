/*
 * Reports whether the device has a connected active network, using the Context given to the
 * constructor.
 */
package app.vault.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context){
        this.context = context;
    }

    /**
     * Returns false when there is no ConnectivityManager, no network is active, or any exception
     * is thrown.
     */
    public boolean isNetworkConnected(){
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo active = null;
            if(cm != null)
                active = cm.getActiveNetworkInfo();
            connected = active != null && active.isConnected();
        } catch(Exception e) {
            return false;
        }
        return connected;
    }
}
