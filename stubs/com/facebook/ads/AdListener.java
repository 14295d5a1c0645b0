// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (banner callbacks).
// The stand-in calls only onError (with AdError.NO_FILL).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
