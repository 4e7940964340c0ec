// Stand-in for AdMob (not served here): the (empty) status handed to OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
