// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. Never loads an ad:
// loadAd reports AdError.NO_FILL on the main looper, and show() shows nothing and returns false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        if (!destroyed) {
            NoFill.report(this, config.listener);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Like the SDK when no ad was loaded: nothing is shown. */
    public boolean show() {
        return isAdLoaded();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
