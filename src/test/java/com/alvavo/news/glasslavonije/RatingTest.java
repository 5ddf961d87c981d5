/*
 * Checks the rating prompt that Main shows on start, driven by the "opened" count and the "never"
 * flag in the default preferences. Each test first sets "lm" to 99 so that no newer message dialog
 * competes with the prompt. startWithOpened stores a count, starts Main and returns the new dialog
 * only if it holds a rating view. In the shown cases, starting at 10, 50 or 90 brings the prompt
 * and raises the count by one; starting at 51 does not show it. After Rate the count stops
 * changing, and after Never the prompt does not come back.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends OnDevice {

    private SharedPreferences prefs;

    @Before
    public void noMessageAd() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the value is in place before Main reads it.
        prefs.edit().putInt("lm", 99).commit();
    }

    /** Starts Main with "opened" at the given count; the rating dialog when it shows, else null. */
    private Dialog startWithOpened(int opened) {
        prefs.edit().putInt("opened", opened).commit();
        Dialog before = ShadowDialog.getLatestDialog();
        Host.start(Main.class, null);
        // The dialog is read right after Host.start returns, with no polling, so the prompt must
        // already be up by then.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.findViewById(R.id.rating) != null ? latest : null;
    }

    @Test
    public void rateOpensTheMarketAndEndsThePrompt() {
        Dialog dialog = startWithOpened(10);
        // Starting at 10 shows the prompt and stores 11.
        assertEquals(11, prefs.getInt("opened", 0));
        dialog.findViewById(R.id.rating).performClick();
        Intent market = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.alvavo.news.glasslavonije"), market.getData());
        assertFalse(dialog.isShowing());

        // After Rate, a start at 50 shows nothing and leaves the count at 50, so counting has
        // ended.
        assertEquals(null, startWithOpened(50));
        assertEquals(50, prefs.getInt("opened", 0));
    }

    @Test
    public void laterKeepsCountingAndNeverEndsThePrompt() {
        Dialog first = startWithOpened(50);
        first.findViewById(R.id.later).performClick();
        assertFalse(first.isShowing());
        // Later dismisses the prompt but keeps counting: 50 becomes 51. A start at 51 shows no
        // prompt yet still stores 52.
        assertEquals(51, prefs.getInt("opened", 0));
        assertEquals(null, startWithOpened(51));
        assertEquals(52, prefs.getInt("opened", 0));

        Dialog last = startWithOpened(90);
        // Each start creates its own dialog, so the dialog at 90 is a different object from the
        // one at 50.
        assertNotSame(first, last);
        last.findViewById(R.id.never).performClick();
        assertTrue(prefs.getInt("never", 0) == 1);
        // With "never" set to 1, even the count of 10 that showed the prompt before brings
        // nothing.
        assertSame(null, startWithOpened(10));
    }
}
