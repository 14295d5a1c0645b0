// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView: renders a loaded native
// ad into a view. The stand-in never loads an ad, so there is nothing to render.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        if (!nativeAd.isAdLoaded()) {
            throw new IllegalStateException("native ad " + nativeAd.getPlacementId() + " is not loaded");
        }
        View view = new View(context);
        view.setBackgroundColor(attributes.getBackgroundColor());
        return view;
    }
}
