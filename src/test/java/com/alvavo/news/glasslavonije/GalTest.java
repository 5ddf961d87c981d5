package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import host.Host;

import org.junit.Test;

/**
 * Taps the third photo in article 1004's strip and checks that Gal opens with all three photos,
 * the third one selected and showing its caption, and that its share button passes the photo's
 * page link to a chooser.
 */
public class GalTest extends OnDevice {

    @Test
    public void theThirdPhotoOfAnArticleOpensGalOnItAndItsShareOffersItsLink() {
        Intent article = new Intent().putExtra("vijestid", 1004).putExtra("ids", new int[] {1004})
                .putExtra("pos", 0).putExtra("rub", 6);
        Vijest vijest = Host.start(Vijest.class, article);
        Gallery strip = vijest.findViewById(R.id.fotkescr);
        // The strip is filled only after the article loads, so both the adapter and its count are
        // polled.
        Host.waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3);
        // Position 2, the third photo, is what Gal must open on.
        strip.performItemClick(strip.getAdapter().getView(2, null, strip), 2, 2);

        Gal gal = Host.open(Host.nextStarted());
        Gallery photos = gal.findViewById(R.id.galfotke);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(2, photos.getSelectedItemPosition());
        assertEquals("Trener nakon utakmice",
                ((TextView) photos.getSelectedView().findViewById(R.id.galopis)).getText().toString());

        photos.getSelectedView().findViewById(R.id.galshare).performClick();
        // The shared text is the page of photo 5006, not the image file itself.
        assertEquals("http://news.example/foto.aspx?id=5006", Ui.chosen().getStringExtra(Intent.EXTRA_TEXT));
    }
}
