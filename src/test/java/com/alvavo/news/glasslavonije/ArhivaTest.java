package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.Spinner;

import host.Host;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the archive search, in which Arhiva takes a date and a section and starts ArhivaFeed,
 * whose rows open ArhivaVijest. Also covers the feed parser on indented XML, the date picker's
 * bounds, offline use of cached feeds by age, and the paging and photo gallery of an archived
 * article. The search helper returns after the tap; the started intent is then taken with
 * Host.nextStarted and opened separately.
 */
public class ArhivaTest extends OnDevice {

    /** Picks a day and a section in Arhiva and taps Traži. */
    private static Arhiva search(int year, int month, int day, String section) {
        Arhiva arhiva = Host.start(Arhiva.class, null);
        ((DatePicker) arhiva.findViewById(R.id.dp)).updateDate(year, month, day);
        Spinner sections = arhiva.findViewById(R.id.spin);
        for (int i = 0; i < sections.getCount(); i++) {
            if (sections.getItemAtPosition(i).equals(section)) sections.setSelection(i);
        }
        arhiva.findViewById(R.id.btnArhiva).performClick();
        return arhiva;
    }

    private static ArhivaFeed openFeed(Intent intent) {
        ArhivaFeed feed = Host.open(intent);
        // Waits for either outcome, rows or a closing feed, so the same helper also serves the day
        // without articles.
        Host.waitUntil(() -> feed.isFinishing() || !Ui.rows(feed).isEmpty());
        return feed;
    }

    private static int[] ids(ArhivaFeed feed) {
        // Each row is cast to ArhivaFeed.KolsData; the ids come back in row order.
        return Ui.rows(feed).stream().mapToInt(r -> ((ArhivaFeed.KolsData) r).id).toArray();
    }

    @Test
    public void aDayAndASectionListThatDaysArticlesAndARowOpensOne() {
        search(2026, Calendar.DECEMBER, 14, "Sport");
        ArhivaFeed feed = openFeed(Host.nextStarted());
        assertEquals("14.12.2026.", Ui.text(feed, R.id.tdat));
        assertEquals("Sport", Ui.text(feed, R.id.trub));
        assertEquals(1005, ids(feed)[0]);
        assertEquals(1, ids(feed).length);

        // "Sve rubrike" lists every section, so the same day gives 4 articles where Sport alone
        // gave 1.
        search(2026, Calendar.DECEMBER, 14, "Sve rubrike");
        ArhivaFeed all = openFeed(Host.nextStarted());
        assertEquals(4, ids(all).length);
        Ui.tapRow(all, 1);
        Intent article = Host.nextStarted();
        assertEquals(ArhivaVijest.class.getName(), article.getComponent().getClassName());
        // The tapped row passes its own id and the searched date on to ArhivaVijest.
        assertEquals(ids(all)[1], article.getIntExtra("vijestid", 0));
        assertEquals("14.12.2026.", article.getStringExtra("datum"));
    }

    @Test
    public void anIndentedDayGivesEachFieldOnlyItsOwnText() throws Exception {
        // KolsDataHandler is an inner class, so it needs an enclosing ArhivaFeed instance.
        ArhivaFeed.KolsDataHandler handler = new ArhivaFeed().new KolsDataHandler();
        // Whitespace between tags must not end up in a field; "\n    1001" would not be read as
        // the id 1001.
        Ui.parse(handler, "<feed>\n  <entry>\n    <id>1001</id>\n    <naslov>Most</naslov>\n  </entry>\n</feed>");
        assertEquals(1001, handler.getData().get(0).id);
        assertEquals("Most", handler.getData().get(0).naslov);
    }

    @Test
    public void aDayWithoutArticlesSaysSoAndCloses() {
        search(2026, Calendar.DECEMBER, 1, "Sve rubrike");
        ArhivaFeed feed = openFeed(Host.nextStarted());
        assertTrue(feed.isFinishing());
        assertEquals("Nema vijesti za odabrani datum i kategoriju.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerKeepsTheDateAfterTheFirstDayAndBeforeToday() {
        Arhiva arhiva = Host.start(Arhiva.class, null);
        DatePicker picker = arhiva.findViewById(R.id.dp);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // By default the picker shows yesterday.
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        assertEquals(yesterday.get(Calendar.MONTH), picker.getMonth());

        // A date after yesterday is pulled back to yesterday's year and day.
        picker.updateDate(2030, 0, 1);
        assertEquals(yesterday.get(Calendar.YEAR), picker.getYear());
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        // A date before the first allowed day is raised to 2 January 2002 (month 0, day 2).
        picker.updateDate(2001, 5, 1);
        assertEquals(2002, picker.getYear());
        assertEquals(0, picker.getMonth());
        assertEquals(2, picker.getDayOfMonth());
    }

    @Test
    public void offlineTheSearchGivesTheConnectionToast() {
        Ui.offline();
        search(2026, Calendar.DECEMBER, 14, "Sport");
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineADayComesFromAFreshCacheOnly() {
        search(2026, Calendar.DECEMBER, 14, "Sport");
        Intent intent = Host.nextStarted();
        openFeed(intent);
        Ui.offline();
        // One minute short of three days is still fresh: the rows come from memory and the toast
        // gets its second line.
        Ui.ageCachedFeeds(3 * Ui.DAY - 60000);
        ArhivaFeed fresh = openFeed(intent);
        assertEquals("Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ids(fresh).length);

        // At exactly three days the cache is no longer used, and only the connection line is
        // shown.
        Ui.ageCachedFeeds(3 * Ui.DAY);
        ArhivaFeed stale = Host.open(intent);
        // Waits with Ui.loaded instead of openFeed, whose condition needs rows or a closing feed.
        Ui.loaded(stale);
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.rows(stale).isEmpty());
    }

    @Test
    public void anArchivedArticleShowsWithItsDatePagesAndOpensItsPhotos() {
        ArhivaVijest vijest = Host.start(ArhivaVijest.class, Ui.archived());
        Ui.loaded(vijest);
        // The header gives the section and the position in the list, here 1 of 2.
        assertEquals("Osijek (1/2)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("15.12.2026.", Ui.text(vijest, R.id.tdat));
        assertEquals("Osijek dobiva novi most preko Drave", Ui.text(vijest, R.id.txtNaslov));

        // btnleft moves from article 1/2 to 2/2.
        vijest.findViewById(R.id.btnleft).performClick();
        Ui.loaded(vijest);
        assertEquals("Osijek (2/2)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("Porez na nekretnine mijenja se od siječnja", Ui.text(vijest, R.id.txtNaslov));

        Gallery strip = vijest.findViewById(R.id.fotkescr);
        // Tapping photo 1 starts Gal at pos 1, with the captions passed as opisarr.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        Intent gal = Host.nextStarted();
        assertEquals(Gal.class.getName(), gal.getComponent().getClassName());
        assertEquals(1, gal.getIntExtra("pos", -1));
        assertEquals("Ministrica financija", gal.getStringArrayExtra("opisarr")[1]);
    }
}
