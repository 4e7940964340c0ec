// Stand-in for AdMob (not served here): a banner slot that layouts can hold; it reads no attributes and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served: the request is dropped and the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
