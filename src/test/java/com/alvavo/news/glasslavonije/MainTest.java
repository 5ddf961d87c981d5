package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import host.Host;
import host.NewsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the home screen Main. Covers section 0's headlines and the layout of their rows, and
 * opening an article with the list's ids and position. Also covers section buttons with their
 * colours, scrolling and analytics, and that a slow list for an earlier section does not replace a
 * later one. Further tests cover the parser on indented XML, the most-read ticker's timer and
 * rotation, offline use of cached feeds by age, and deletion of old cached feeds at start.
 */
public class MainTest extends OnDevice {

    private static Main openMain() {
        Main main = Host.start(Main.class, null);
        // Main's load is over once the ucitavanje indicator is GONE.
        Host.waitUntil(() -> main.findViewById(R.id.ucitavanje).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Collects only Data items, skipping adapter items of any other type; with no adapter the list
     * is empty.
     */
    private static List<Integer> ids(Main main) {
        ListAdapter rows = ((ListView) main.findViewById(R.id.tlist)).getAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Data) ids.add(((Data) rows.getItem(i)).id);
        }
        return ids;
    }

    @Test
    public void headlinesOfSectionZeroFillTheListAndARowOpensItsArticle() {
        Main main = openMain();
        List<Integer> ids = ids(main);
        // The ids keep the feed's order; they are not sorted.
        assertEquals(List.of(1004, 1001, 1007, 1005, 1012, 1010, 1002, 1003, 1008, 1006, 1009, 1011), ids);
        assertTrue(Ui.text(main, R.id.txtFooter).startsWith("Osvježeno: "));

        ListView list = main.findViewById(R.id.tlist);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Gradsko vijeće", ((TextView) row.findViewById(R.id.nadnas)).getText().toString());
        assertEquals("Osijek dobiva novi most preko Drave", ((TextView) row.findViewById(R.id.naslov)).getText().toString());
        assertEquals("Ivana Perić", ((TextView) row.findViewById(R.id.txtime)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail).getVisibility());
        // Row 7 has neither photo nor author, so both thumbnail and ime are GONE.
        View noPhoto = list.getAdapter().getView(7, null, list);
        assertEquals(View.GONE, noPhoto.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, noPhoto.findViewById(R.id.ime).getVisibility());

        Ui.tapRow(main, 1);
        Intent article = Host.nextStarted();
        assertEquals(Vijest.class.getName(), article.getComponent().getClassName());
        assertEquals(1001, article.getIntExtra("vijestid", 0));
        // The whole id list and the row's index are passed so that Vijest can page through the
        // section; rub 0 is the section shown.
        assertArrayEquals(ids.stream().mapToInt(i -> i).toArray(), article.getIntArrayExtra("ids"));
        assertEquals(1, article.getIntExtra("pos", -1));
        assertEquals(0, article.getIntExtra("rub", -1));
    }

    @Test
    public void aSectionButtonShowsThatSectionColoursItAndLogsItsName() {
        Main main = openMain();
        ShadowLog.clear();
        main.findViewById(R.id.btn6).performClick();
        // Section 6 lists three articles, and its list replaces the first one once loaded.
        Host.waitUntil(() -> ids(main).equals(List.of(1004, 1005, 1006)));

        // Only the selected button turns black; the others stay white, and the button bar is
        // scrolled.
        assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.btn6)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.btn0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.btn25)).getCurrentTextColor());
        assertTrue(main.findViewById(R.id.hview).getScrollX() > 0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("item_id=Sport") && l.msg.contains("rubrika_click")));
    }

    @Test
    public void aLateListForASectionTappedPastIsNotShown() {
        Main main = openMain();
        // The section 3 list is made to arrive late; section 6 is tapped meanwhile, and after the
        // late list could have arrived the list must still hold section 6's ids.
        NewsServer.answerBadly("r=3", 1500, -1);
        main.findViewById(R.id.btn3).performClick();
        Ui.outwait(500);
        main.findViewById(R.id.btn6).performClick();
        Ui.outwait(2500);
        assertEquals(List.of(1004, 1005, 1006), ids(main));
    }

    @Test
    public void anIndentedFeedGivesEachFieldOnlyItsOwnText() throws Exception {
        DataHandler handler = new DataHandler();
        Ui.parse(handler, "<feed>\n  <entry>\n    <id>1001</id>\n    <naslov>Most</naslov>\n    <rubrika>3</rubrika>\n  </entry>\n</feed>");
        assertEquals(1001, handler.getData().get(0).id);
        assertEquals("Most", handler.getData().get(0).naslov);
        assertEquals(3, handler.getData().get(0).rubrika);
    }

    @Test
    public void theTickerKeepsOneTimerWhenTheMostReadArrivesWhilePaused() {
        // The most-read answer is made late, so it arrives while Main is paused; after resuming
        // there must be exactly one "najvijesti" thread, where a second timer would make two.
        NewsServer.answerBadly("mobnaj.aspx", 1000, -1);
        Main main = Host.start(Main.class, null);
        main.onPause();
        Host.waitUntil(() -> main.timerCreated);
        main.onResume();
        Host.waitUntil(() -> tickerThreads() == 1);
    }

    private static long tickerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("najvijesti")).count();
    }

    @Test
    public void theTickerRotatesTheMostReadAndATapOpensTheShownOne() {
        Main main = openMain();
        TextSwitcher ticker = main.findViewById(R.id.ts);
        Host.waitUntil(() -> ((TextView) ticker.getCurrentView()).length() > 0);
        String first = ((TextView) ticker.getCurrentView()).getText().toString();
        assertTrue(first, first.startsWith("NAJČITANIJE: "));
        long start = System.currentTimeMillis();
        Host.waitUntil(() -> !((TextView) ticker.getCurrentView()).getText().toString().equals(first));
        // The ticker changes its text only after more than 4 seconds.
        assertTrue(System.currentTimeMillis() - start > 4000);

        String shown = ((TextView) ticker.getCurrentView()).getText().toString();
        ticker.performClick();
        Intent next = Host.nextStarted();
        // Rub 100 marks the most-read list of 5 ids, and vijestid is the id at pos in it.
        assertEquals(100, next.getIntExtra("rub", -1));
        int pos = next.getIntExtra("pos", -1);
        int[] ids = next.getIntArrayExtra("ids");
        assertEquals(5, ids.length);
        assertEquals(ids[pos], next.getIntExtra("vijestid", 0));

        Vijest vijest = Host.open(next);
        Host.waitUntil(() -> vijest.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        // Vijest shows the list position as pos + 1 out of 5, and the ticker text is its title
        // after the "NAJČITANIJE: " prefix.
        assertEquals("Najčitanije (" + (pos + 1) + "/5)", Ui.text(vijest, R.id.imerubrike));
        assertEquals(shown, "NAJČITANIJE: " + Ui.text(vijest, R.id.txtNaslov));
    }

    @Test
    public void offlineAFeedCachedLessThanThreeDaysAgoIsListedFromMemory() {
        openMain();
        // One minute short of three days, the cached feed is still used, giving all 12 rows and
        // the two-line toast.
        Ui.ageCachedFeeds(3 * Ui.DAY - 60000);
        Ui.offline();
        Main offline = openMain();
        assertEquals("Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", ShadowToast.getTextOfLatestToast());
        assertEquals(12, ids(offline).size());
    }

    @Test
    public void offlineAFeedCachedThreeDaysAgoIsNotUsed() {
        openMain();
        // At exactly three days the cache is not used, and the footer stays empty because no list
        // was loaded.
        Ui.ageCachedFeeds(3 * Ui.DAY);
        Ui.offline();
        Main offline = openMain();
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(ids(offline).isEmpty());
        assertEquals("", Ui.text(offline, R.id.txtFooter));
    }

    @Test
    public void offlineWithoutACacheTheListStaysEmpty() {
        Ui.offline();
        Main offline = openMain();
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(ids(offline).isEmpty());
    }

    @Test
    public void cleanupAtStartDeletesCachedFeedsOlderThanFourDays() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Index 0 is the feed file older than four days and index 1 the younger one, both ending
        // in ".url".
        File[] feeds = Ui.olderAndYounger(dir, ".url", 4 * Ui.DAY);
        Ui.newProcess(Main.class);

        Ui.offline();
        openMain();
        assertFalse(feeds[0].exists());
        assertTrue(feeds[1].exists());
        // The clean-up deletes only old feeds; it does not empty the directory.
        assertNotEquals(0, dir.list().length);
    }
}
