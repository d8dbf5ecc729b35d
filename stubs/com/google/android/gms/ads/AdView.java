package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ads service's banner, which is not served here: a plain view that shows its
 * layout background and only logs, under the tag "AdView", each request it is asked to load.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs here; the real banner requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + request);
    }
}
