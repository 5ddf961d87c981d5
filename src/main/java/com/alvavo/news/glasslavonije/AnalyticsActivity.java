/*
 * Base activity that creates an Analytics wrapper in onCreate and logs a select_content event
 * naming the concrete activity class on each onResume. Subclasses reach Firebase through the
 * inherited fields.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsActivity extends Activity {

    protected Analytics analytics;
    protected FirebaseAnalytics firebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new Analytics(this);
        firebase = analytics.getFirebase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        analytics.logActivated(this);
    }
}
