package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks the parents' greetings list Bebs and the gallery it opens. Covers the listed rows and
 * their fields, the refreshed footer, a refresh that replaces the adapter, a tapped row opening
 * BebsGal on that entry's photo, and which cached feed is used offline. openBebs waits until the
 * list has loaded before returning.
 */
public class BebsTest extends OnDevice {

    private static Bebs openBebs() {
        Bebs bebs = Host.start(Bebs.class, null);
        Ui.loaded(bebs);
        return bebs;
    }

    @Test
    public void greetingsAreListedAndARefreshReloadsThem() {
        Bebs bebs = openBebs();
        assertEquals(3, Ui.rows(bebs).size());
        assertTrue(Ui.text(bebs, R.id.txtFooter).startsWith("Osvježeno: "));
        ListView list = bebs.findViewById(R.id.tlist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Roditelji Ivana i Marko", ((TextView) row.findViewById(R.id.nadnas)).getText().toString());
        assertEquals("Dobro došla, Lana!", ((TextView) row.findViewById(R.id.naslov)).getText().toString());
        // A greeting with a photo shows its thumbnail.
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbnail).getVisibility());

        Object before = list.getAdapter();
        bebs.findViewById(R.id.refresh).performClick();
        Ui.loaded(bebs);
        // A different adapter instance shows that the refresh rebuilt the list rather than keeping
        // the old one.
        assertNotSame(before, list.getAdapter());
        assertEquals(3, Ui.rows(bebs).size());
    }

    @Test
    public void aTappedRowOpensBebsGalOnThatEntrysPhoto() {
        Bebs bebs = openBebs();
        Ui.tapRow(bebs, 1);
        Intent next = Host.nextStarted();
        assertEquals(BebsGal.class.getName(), next.getComponent().getClassName());

        BebsGal gal = Host.open(next);
        Gallery photos = gal.findViewById(R.id.galfotke);
        // BebsGal downloads its own feed after it starts and only then fills the gallery, so the
        // count is polled until it reaches 3.
        Host.waitUntil(() -> photos.getAdapter().getCount() == 3);
        // BebsGal selects the entry whose id equals its "id" extra; the row tapped was index 1, so
        // the gallery shows position 1.
        assertEquals(1, photos.getSelectedItemPosition());
        View shown = photos.getSelectedView();
        assertEquals("Dobro došao, Luka!", ((TextView) shown.findViewById(R.id.galopis)).getText().toString());
    }

    @Test
    public void offlineTheGreetingsComeFromAFreshCacheOnly() {
        openBebs();
        Ui.offline();
        // One minute short of three days is still fresh, so the rows come from memory with the
        // two-line toast.
        Ui.ageCachedFeeds(3 * Ui.DAY - 60000);
        Bebs fresh = openBebs();
        assertEquals("Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Ui.rows(fresh).size());

        // At exactly three days the cache is ignored: only the connection line is shown and the
        // list stays empty.
        Ui.ageCachedFeeds(3 * Ui.DAY);
        Bebs stale = openBebs();
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.rows(stale).isEmpty());
    }
}
