package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Wrapper class for analytics functionalities
 */
public class Analytics {

    private static final String CONTENT_TYPE_ACTIVITY = "activity";
    protected FirebaseAnalytics firebase;

    public Analytics(Context context) {
        // Access a Firebase Analytics instance
        if (context != null) {
            this.firebase = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Access Firebase Analytics instance.
     */
    public FirebaseAnalytics getFirebase() {
        return firebase;
    }

    /**
     * Send a select_content event for the provided activity to Firebase Analytics.
     */
    public void logActivated(Activity activity) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, activity.getClass().getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, CONTENT_TYPE_ACTIVITY);
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
