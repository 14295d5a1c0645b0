// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served on Maven Central):
// the common type of the ad objects handed to the listeners. No ad is ever loaded or shown.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
