// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds: SDK start-up.
// Nothing is contacted; the stand-in only logs that ads are off.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "ads disabled: every request reports no fill");
    }
}
