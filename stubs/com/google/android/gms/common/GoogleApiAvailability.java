// Stand-in for com.google.android.gms.common.GoogleApiAvailability: a plain stand-in. No machine here has the
// Google Play services program, and what the app needs from it (text recognition) is done by the vision
// stand-in without it, so it answers 0 (SUCCESS: available).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
