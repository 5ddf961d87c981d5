// Stand-in for the consent SDK's status store: the status is kept on the device (UNKNOWN at
// first) and an update request is answered with it at once.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

public class ConsentInformation {

    private static final String TAG = "ConsentInformation";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.d(TAG, "requestConsentInfoUpdate " + Arrays.toString(publisherIds) + ": " + getConsentStatus());
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).commit();
    }
}
