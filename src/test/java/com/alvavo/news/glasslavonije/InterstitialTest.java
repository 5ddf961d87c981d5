package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.alvavo.util.homeads.HomeAds;
import com.alvavo.util.homeads.HomeAdsActivity;

import host.Host;
import host.NewsServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests the count of screens kept in default shared preferences under adscore. Each counted step
 * raises it, some counts load a network interstitial, others a house ad, and the next screen shows
 * a pending ad once. Also tests the house ad's image cache: its download, the full-screen
 * HomeAdsActivity and its two buttons, a fresh fetch after a download cut short, and deletion of
 * week-old cached images at a new start.
 */
public class InterstitialTest extends OnDevice {

    /**
     * At these counts a loadAd entry is logged; at HOUSE_AD counts an ad is also left pending, but
     * without that log.
     */
    private static final List<Integer> INTERSTITIAL = List.of(2, 6, 10, 15, 19, 23, 26, 32);
    private static final List<Integer> HOUSE_AD = List.of(22, 38);

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    @Test
    public void countsFromMainsFreshStartLoadAnInterstitialThatTheNextScreenShowsOnce() {
        // Main's fresh start turns the stored 17 into 1.
        prefs().edit().putInt("adscore", 17).commit();
        Main main = Host.start(Main.class, null);
        assertEquals(1, prefs().getInt("adscore", 0));

        ShadowLog.clear();
        // btn1 raises the count to 2, a listed count: the ad is loaded but not yet shown.
        main.findViewById(R.id.btn1).performClick();
        assertEquals(2, prefs().getInt("adscore", 0));
        assertTrue(logged("loadAd"));
        assertFalse(logged("show"));

        ShadowLog.clear();
        // The next screen shows the pending ad and counts to 3; btn2 afterwards neither shows nor
        // loads one.
        Host.start(Vijest.class, new Intent().putExtra("vijestid", 1001)
                .putExtra("ids", new int[] {1001}).putExtra("rub", 3));
        assertTrue(logged("show"));
        assertEquals(3, prefs().getInt("adscore", 0));
        ShadowLog.clear();
        main.findViewById(R.id.btn2).performClick();
        assertFalse(logged("show"));
        assertFalse(logged("loadAd"));
    }

    @Test
    public void onlyTheListedCountsLoadAnAdAndAPendingAdHoldsTheCount() {
        Host.start(Main.class, null);
        GlobalState state = (GlobalState) RuntimeEnvironment.getApplication();
        for (int count = 1; count <= 40; count++) {
            // Seeded with count - 1 so that loadAd's own increment lands on count; for count 6 the
            // stored 5 becomes 6, which is listed.
            prefs().edit().putInt("adscore", count - 1).commit();
            ShadowLog.clear();
            state.loadAd();
            boolean pending = state.iad.showIAd;
            assertEquals("count " + count, INTERSTITIAL.contains(count), logged("loadAd"));
            assertEquals("count " + count, INTERSTITIAL.contains(count) || HOUSE_AD.contains(count), pending);
            if (pending) {
                // A second loadAd while an ad is pending leaves the count as it is.
                state.loadAd();
                assertEquals("count " + count, count, prefs().getInt("adscore", 0));
            }
            // showAd uses up the pending ad; otherwise the next unlisted count would still find
            // one pending.
            state.showAd();
        }
    }

    @Test
    public void theHouseAdIsCachedAndShownFullScreenWithOpenAndClose() {
        Main main = Host.start(Main.class, null);
        GlobalState state = (GlobalState) main.getApplicationContext();
        // The stored 21 becomes 22 at btn1, a HOUSE_AD count, so the house ad is loaded and its
        // image is cached under a name derived from the URL.
        prefs().edit().putInt("adscore", 21).commit();
        main.findViewById(R.id.btn1).performClick();
        File image = new File(main.getCacheDir(), HomeAds.getFilenameForUrl("http://ads.example/slike/kucni-oglas.png"));
        Host.waitUntil(() -> state.isAdLoaded() && image.exists());

        // The next step shows the house ad by starting HomeAdsActivity with the cached file's
        // name.
        main.findViewById(R.id.btn2).performClick();
        Intent shown = Host.nextStarted();
        assertEquals(HomeAdsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(image.getName(), shown.getStringExtra("filename"));
        HomeAdsActivity ad = Host.open(shown);
        assertNotNull(((ImageView) ad.findViewById(com.alvavo.util.homeads.R.id.homead)).getDrawable());
        // The positive button opens the ad's link and closes the ad; the negative one only closes
        // it.
        ad.findViewById(com.alvavo.util.homeads.R.id.btnPositive).performClick();
        assertEquals("http://ads.example/pretplata.html", Host.nextStarted().getDataString());
        assertTrue(ad.isFinishing());

        HomeAdsActivity again = Host.open(shown);
        again.findViewById(com.alvavo.util.homeads.R.id.btnNegative).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aHouseAdImageCutShortIsFetchedWholeTheNextTime() throws Exception {
        String photo = "http://ads.example/slike/kucni-oglas.png";
        byte[] whole = new java.net.URL(photo).openStream().readAllBytes();
        Main main = Host.start(Main.class, null);
        GlobalState state = (GlobalState) main.getApplicationContext();
        // The server answers the image badly, so the first download fails; the failure shows up as
        // an Exception log entry.
        NewsServer.answerBadly("kucni-oglas.png", 0, 50);
        ShadowLog.clear();
        prefs().edit().putInt("adscore", 21).commit();
        main.findViewById(R.id.btn1).performClick();
        Host.waitUntil(() -> !ShadowLog.getLogsForTag("Exception").isEmpty());

        // Normal answers are restored; the stored 37 becomes 38 at btn2, the other house-ad count.
        NewsServer.answerBadly(null, 0, -1);
        prefs().edit().putInt("adscore", 37).commit();
        main.findViewById(R.id.btn2).performClick();
        Host.waitUntil(state::isAdLoaded);
        // A full-length file shows that the partial image was fetched again rather than reused.
        assertEquals(whole.length, new File(main.getCacheDir(), HomeAds.getFilenameForUrl(photo)).length());
    }

    @Test
    public void cachedAdImagesAWeekOldAreDeletedAtTheNextStart() throws Exception {
        // Index 0 is the file older than seven days and index 1 the younger one.
        File[] images = Ui.olderAndYounger(RuntimeEnvironment.getApplication().getCacheDir(), ".urlimage", 7 * Ui.DAY);
        Ui.newProcess(HomeAds.class);

        Host.start(Main.class, null);
        // Only the week-old image is deleted; the younger one stays in the cache.
        assertFalse(images[0].exists());
        assertTrue(images[1].exists());
    }
}
