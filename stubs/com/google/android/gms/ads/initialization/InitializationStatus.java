// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus (the app reads none of it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
