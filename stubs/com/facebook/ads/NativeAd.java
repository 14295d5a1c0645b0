// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. Never loads an ad:
// loadAd reports AdError.NO_FILL on the main looper.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private final String placementId;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        if (!destroyed) {
            NoFill.report(this, config.listener);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public String getPlacementId() {
        return placementId;
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
