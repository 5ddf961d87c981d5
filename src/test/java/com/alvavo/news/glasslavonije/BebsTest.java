package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BebsTest {

    @BeforeClass
    public static void servers() {
        Host.startServers();
    }

    @Test
    public void aTappedRowOpensBebsGalOnThatEntrysPhoto() {
        Bebs bebs = Robolectric.buildActivity(Bebs.class).setup().get();
        Ui.tapRow(bebs, 1);
        Intent next = Host.nextStarted();
        assertEquals(BebsGal.class.getName(), next.getComponent().getClassName());

        BebsGal gal = Host.open(next);
        Gallery photos = gal.findViewById(R.id.galfotke);
        Host.waitUntil(() -> photos.getAdapter().getCount() == 3);
        assertEquals(1, photos.getSelectedItemPosition());
        View shown = photos.getSelectedView();
        assertEquals("Dobro došao, Luka!", ((TextView) shown.findViewById(R.id.galopis)).getText().toString());
    }
}
