// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (no ad is ever requested; see AdView).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
