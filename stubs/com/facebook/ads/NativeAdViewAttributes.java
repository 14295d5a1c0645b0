// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdViewAttributes: the colours
// a rendered native ad uses.
package com.facebook.ads;

public class NativeAdViewAttributes {
    private int backgroundColor;
    private int titleTextColor;
    private int descriptionTextColor;
    private int buttonColor;
    private int buttonTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        this.titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        this.descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        this.buttonColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        this.buttonTextColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
