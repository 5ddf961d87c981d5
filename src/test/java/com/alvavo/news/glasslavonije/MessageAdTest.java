/*
 * Checks the message dialog that Main shows on start, driven by the integer "lm" in the default
 * shared preferences. startWithLastMessage stores a value for "lm", starts Main and polls for up
 * to three seconds for a new dialog that holds an adtext view. The tests then check its text,
 * photo and button visibility, that "lm" was moved on to the number of the shown message, and what
 * the OK and close buttons do. In the shown cases, "lm" 0 gives the message numbered 1, "lm" 1
 * gives message 2, and "lm" 2 gives nothing.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MessageAdTest extends OnDevice {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A dialog counts only if it is new since before and holds an adtext view, so rating or
     * earlier dialogs are ignored. If no dialog exists at all, both values are null and the method
     * returns null without a lookup.
     */
    private static Dialog shownSince(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.findViewById(R.id.adtext) != null ? latest : null;
    }

    /** Starts Main with "lm" at the given number; the message dialog, or null when none came in 3 s. */
    private static Dialog startWithLastMessage(int lm) {
        // commit writes synchronously, so Main, started next, reads the new value.
        prefs().edit().putInt("lm", lm).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        Host.start(Main.class, null);
        // The condition ends the wait either when the dialog appears or once three seconds have
        // passed, so a missing dialog yields null instead of a hang.
        long end = System.currentTimeMillis() + 3000;
        Host.waitUntil(() -> shownSince(before) != null || System.currentTimeMillis() > end);
        return shownSince(before);
    }

    @Test
    public void aNewerMessageShowsOnceWithItsPhotoAndLink() {
        Dialog message = startWithLastMessage(1);
        assertEquals("Pretplatite se na tiskano izdanje uz popust od 20 %.",
                ((TextView) message.findViewById(R.id.adtext)).getText().toString());
        assertEquals(View.VISIBLE, message.findViewById(R.id.adphoto).getVisibility());
        // "lm" moves from 1 to 2 as soon as the dialog shows, before any button is tapped.
        assertEquals(2, prefs().getInt("lm", 0));
        message.findViewById(R.id.adok).performClick();
        Intent link = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://ads.example/pretplata.html", link.getDataString());
        assertFalse(message.isShowing());

        // With "lm" already 2 there is no newer message: no dialog shows and the value stays 2.
        assertSame(null, startWithLastMessage(2));
        assertEquals(2, prefs().getInt("lm", 0));
    }

    @Test
    public void aMessageWithoutPhotoOrLinkShowsTextAndClose() {
        // Starting from 0 shows message 1, which has no photo or link. Both adphoto and adok are
        // GONE, and "lm" becomes 1.
        Dialog message = startWithLastMessage(0);
        assertEquals("Hvala što čitate naše vijesti!", ((TextView) message.findViewById(R.id.adtext)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.adphoto).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.adok).getVisibility());
        assertEquals(1, prefs().getInt("lm", 0));
        message.findViewById(R.id.adclose).performClick();
        assertFalse(message.isShowing());
    }
}
