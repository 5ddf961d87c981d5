package com.alvavo.news.glasslavonije;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import org.robolectric.RuntimeEnvironment;

/** Taps and reads as a user does. */
final class Ui {

    private Ui() {
    }

    /** Opens the top menu with mmenu and taps an item of it. */
    static void tapMenu(Activity screen, int item) {
        screen.findViewById(R.id.mmenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(item).performClick();
    }

    /** Waits for the list to fill, then taps the row at position. */
    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.tlist);
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Takes the device's network away. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The intent that a chooser started by the app offers. */
    static Intent chosen() {
        Intent chooser = Host.nextStarted();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
