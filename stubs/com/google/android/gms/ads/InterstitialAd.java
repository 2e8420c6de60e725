// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads 19): a plain
// stand-in, no ad ever loads, so isLoaded() stays false and callers go on without one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // no ad is asked for, so the unit id is not needed
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.noFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    // Nothing loaded, nothing to show (the real SDK also ignores show() before a load).
    public void show() {
    }
}
