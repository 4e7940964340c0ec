// Stand-in for AdMob (not served here): full-screen ad events; never fired, since no ad is ever shown.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
