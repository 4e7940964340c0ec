// Stand-in for AdMob (not served here): why an ad did not load (here always: no fill).
package com.google.android.gms.ads;

public class LoadAdError {
    public LoadAdError(int code, String message) {
    }
}
