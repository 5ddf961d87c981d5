package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void servers() {
        Host.startServers();
    }

    private static String opened(Class<? extends Activity> screen, int item) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Ui.tapMenu(activity, item);
        Intent next = Host.nextStarted();
        return next.getComponent().getClassName();
    }

    @Test
    public void okvir3OpensTheGreetingsFromMain() {
        assertEquals(Bebs.class.getName(), opened(Main.class, R.id.okvir3));
    }
}
