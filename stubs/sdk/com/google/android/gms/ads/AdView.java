// Stand-in for the ad SDK's banner view: ads are not rebuilt here. It shows a plain "Oglas" box
// and logs each request with its network extras.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd " + request);
        setText("Oglas");
    }
}
