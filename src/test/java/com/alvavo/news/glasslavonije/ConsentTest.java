package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Checks the ad consent form shown by Main. While consent is unknown, a start shows the form and
 * the banner request has no npa. Choosing item 1 (non-personalised) adds npa=1 to the requests of
 * later starts without showing the form again. Menu item okvir6 reopens the form, and item 0
 * (personalised) removes npa again.
 */
public class ConsentTest extends OnDevice {

    /** Starts Main and returns the banner request that it logged. */
    private static String bannerRequestOfAStart() {
        ShadowLog.clear();
        Host.start(Main.class, null);
        // The log is cleared first, so entry 0 of the AdView tag is this start's banner request.
        return ShadowLog.getLogsForTag("AdView").get(0).msg;
    }

    @Test
    public void theFormShowsWhileConsentIsUnknownAndTheChoiceSetsTheBannerRequest() {
        assertFalse(bannerRequestOfAStart().contains("npa"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals("Nepersonalizirani oglasi", shadowOf(form).getItems()[1].toString());
        shadowOf(form).clickOnItem(1);

        assertTrue(bannerRequestOfAStart().contains("npa=1"));
        // The latest dialog is still the first form, so the second start showed no new one.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());

        Main main = Host.start(Main.class, null);
        Ui.tapMenu(main, R.id.okvir6);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The menu opens a new dialog rather than showing the old one again.
        assertNotSame(form, again);
        assertEquals("Personalizirani oglasi", shadowOf(again).getItems()[0].toString());
        shadowOf(again).clickOnItem(0);
        assertFalse(bannerRequestOfAStart().contains("npa"));
    }
}
