// Stand-in for the ad SDK's entry point: it only logs the initialisation.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
