package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts each analytics screen in turn, with the extras it needs, and checks the FirebaseAnalytics
 * log for a select_content event whose item_id is the screen's simple class name and whose
 * content_type is "activity". For Vijest it also waits for a second event naming the article's
 * section. The log is cleared before each screen so that an event from an earlier screen can't
 * satisfy a later check.
 */
public class AnalyticsTest extends OnDevice {

    /** Whether select_content was logged with this item_id and content_type. */
    private static boolean logged(String itemId, String contentType) {
        // The item_id must sit between "{" or a space and "," or "}", so item_id=BebsGal does not
        // count as a match for Gal.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("select_content ")
                && l.msg.matches(".*[{ ]item_id=" + itemId + "[,}].*") && l.msg.contains("content_type=" + contentType));
    }

    @Test
    public void everyAnalyticsScreenLogsItsActivationAndAnArticleItsSection() {
        Intent article = new Intent().putExtra("vijestid", 1001).putExtra("ids", new int[] {1001})
                .putExtra("pos", 0).putExtra("rub", 3).putExtra("datum", "15.12.2026.");
        Intent photos = new Intent().putExtra("fotoarr", new String[0]).putExtra("id", 3001);
        Object[][] screens = {{Main.class, null}, {Kols.class, null}, {Arhiva.class, null}, {Bebs.class, null},
            {Vijest.class, article}, {Kolumna.class, article}, {ArhivaVijest.class, article},
            {Gal.class, photos}, {BebsGal.class, photos}};
        for (Object[] screen : screens) {
            ShadowLog.clear();
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) screen[0];
            Activity activity = Host.start(type, (Intent) screen[1]);
            assertTrue(type.getSimpleName(), logged(type.getSimpleName(), "activity"));
            if (activity instanceof Vijest) {
                // Checked with waitUntil rather than asserted at once, unlike the activation event
                // above.
                Host.waitUntil(() -> logged("Vijest iz: Osijek", "Vijest"));
            }
        }
    }
}
