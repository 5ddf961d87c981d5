package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import host.NewsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the columns list Kols and a single column in Kolumna. For the list: rows and their
 * fields, the refreshed footer, a refresh that rebuilds the adapter, and a tapped row opening its
 * column. For a column: header, parts, comments view, paging with wrap-around, text-size menu and
 * share link. Also covers which cached feed is used when the download is cut short or the device
 * is offline.
 */
public class KolsTest extends OnDevice {

    private static Kols openKols() {
        Kols kols = Host.start(Kols.class, null);
        Ui.loaded(kols);
        return kols;
    }

    @Test
    public void columnsAreListedARefreshReloadsAndARowOpensItsColumn() {
        Kols kols = openKols();
        assertEquals(3, Ui.rows(kols).size());
        assertTrue(Ui.text(kols, R.id.txtFooter).startsWith("Osvježeno: "));
        ListView list = kols.findViewById(R.id.tlist);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Subotnji komentar", ((TextView) row.findViewById(R.id.naslovkolumne)).getText().toString());
        assertEquals("Damir Šimić", ((TextView) row.findViewById(R.id.kolumnist)).getText().toString());
        assertEquals("Zašto nam trebaju mostovi", ((TextView) row.findViewById(R.id.naslov)).getText().toString());
        // A column with a photo shows its thumbnail, and row 2, which has none, hides it with
        // GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.thumbnail).getVisibility());

        Object before = list.getAdapter();
        kols.findViewById(R.id.refresh).performClick();
        // The loading indicator is visible right after the tap, before the new list arrives.
        assertEquals(View.VISIBLE, kols.findViewById(R.id.ucitavanje).getVisibility());
        Ui.loaded(kols);
        assertNotSame(before, list.getAdapter());

        Ui.tapRow(kols, 0);
        Intent column = Host.nextStarted();
        assertEquals(Kolumna.class.getName(), column.getComponent().getClassName());
        assertEquals(2001, column.getIntExtra("vijestid", 0));
        // Row 0 opens column 2001 at list position 0.
        assertEquals(0, column.getIntExtra("pos", -1));
    }

    @Test
    public void aColumnShowsItsPartsPagesWithWrapAndSizesAndShares() {
        // Ui.column(2) opens the third of three columns, id 2003, so the header reads 3/3.
        Kolumna kolumna = Host.start(Kolumna.class, Ui.column(2));
        Ui.loaded(kolumna);
        assertEquals("Kolumne (3/3)", Ui.text(kolumna, R.id.imerubrike));
        assertEquals("10.12.2026.", Ui.text(kolumna, R.id.datum));
        assertEquals("Kultura ponedjeljkom", Ui.text(kolumna, R.id.naslovkolumne));
        assertEquals("Lucija Marić", Ui.text(kolumna, R.id.kolumnist));
        assertEquals("Opera za sve", Ui.text(kolumna, R.id.naslov));
        // The column's parts are joined with a line of five asterisks between them.
        assertEquals("Kolumna izlazi svakog ponedjeljka.\n*****\nPišite autorici.", Ui.text(kolumna, R.id.okvir));
        String comments = shadowOf((WebView) kolumna.findViewById(R.id.comments)).getLastLoadedUrl();
        // The comments WebView loads mobcomm with the column's page address as the u parameter.
        assertTrue(comments, comments.contains("/mobapp/mobcomm.aspx?u=https://") && comments.endsWith("/kolumna.aspx?id=2003"));

        // btnright on the last column wraps round to 1/3, and btnleft on the first wraps back to
        // 3/3.
        kolumna.findViewById(R.id.btnright).performClick();
        Ui.loaded(kolumna);
        assertEquals("Kolumne (1/3)", Ui.text(kolumna, R.id.imerubrike));
        assertEquals("Grad koji zna čekati", Ui.text(kolumna, R.id.naslov));
        ImageView photo = kolumna.findViewById(R.id.foto);
        // The photo loads after the text, so it is polled.
        Host.waitUntil(() -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, kolumna.findViewById(R.id.okvir).getVisibility());
        kolumna.findViewById(R.id.btnleft).performClick();
        Ui.loaded(kolumna);
        assertEquals("Kolumne (3/3)", Ui.text(kolumna, R.id.imerubrike));

        Menu menu = shadowOf(kolumna).getOptionsMenu();
        // Item 1 enlarges the text to 17; three taps on item 0 take it down to 11, and at that
        // size item 0 is hidden.
        kolumna.onOptionsItemSelected(menu.findItem(1));
        assertEquals(17f, ((TextView) kolumna.findViewById(R.id.tekst)).getTextSize(), 0.01f);
        kolumna.onOptionsItemSelected(menu.findItem(0));
        kolumna.onOptionsItemSelected(menu.findItem(0));
        kolumna.onOptionsItemSelected(menu.findItem(0));
        assertFalse(menu.findItem(0).isVisible());
        assertEquals(11f, ((TextView) kolumna.findViewById(R.id.tekst)).getTextSize(), 0.01f);

        kolumna.findViewById(R.id.btnshare).performClick();
        // The shared link ends with the page of the column being shown, 2003.
        assertTrue(Ui.chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("/kolumna.aspx?id=2003"));
    }

    @Test
    public void aDownloadCutShortKeepsTheCachedColumns() {
        openKols();
        // The column feed is answered badly, so the cached list is shown with the two-line toast
        // and all 3 rows.
        NewsServer.answerBadly("mobkolfeed.aspx", 0, 100);
        Kols cut = openKols();
        assertEquals("Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Ui.rows(cut).size());
    }

    @Test
    public void offlineTheColumnsComeFromAFreshCacheOnly() {
        openKols();
        Ui.offline();
        // One minute short of three days, the cached list is still used offline.
        Ui.ageCachedFeeds(3 * Ui.DAY - 60000);
        Kols fresh = openKols();
        assertEquals("Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Ui.rows(fresh).size());

        Ui.tapRow(fresh, 0);
        // A column tapped offline gives the plain connection toast, even though its list came from
        // memory.
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());

        // At exactly three days the cached list is no longer used and the screen stays empty.
        Ui.ageCachedFeeds(3 * Ui.DAY);
        Kols stale = openKols();
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.rows(stale).isEmpty());
    }
}
