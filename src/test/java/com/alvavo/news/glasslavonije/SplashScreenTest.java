/*
 * Checks the launcher screen: how long it takes to start Main and whether the splash ad view
 * ssoglas shows. Under the default configuration the ad shows and Main follows after about seven
 * seconds. With the 240×320 dp qualifiers the ad is GONE and the wait is about one second. A tap
 * on sslayout goes to Main early.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import host.Host;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SplashScreenTest extends OnDevice {

    /**
     * Asserts that the next started screen is Main and returns the milliseconds since start,
     * measured once Host.nextStarted has returned that intent.
     */
    private static long millisToMain(Activity splash, long start) {
        assertEquals(Main.class.getName(), Host.nextStarted().getComponent().getClassName());
        return System.currentTimeMillis() - start;
    }

    @Test
    public void withASplashAdForItsSizeItShowsItAndWaitsSevenSeconds() {
        long start = System.currentTimeMillis();
        Activity splash = Host.open(Host.launcher());
        long elapsed = millisToMain(splash, start);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ssoglas).getVisibility());
        // 6900 leaves 100 ms of slack under seven seconds, and 12000 allows for slow runs.
        assertTrue("after " + elapsed, elapsed >= 6900 && elapsed < 12000);
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void withoutASplashAdItWaitsOneSecond() {
        long start = System.currentTimeMillis();
        Activity splash = Host.open(Host.launcher());
        long elapsed = millisToMain(splash, start);
        assertEquals(View.GONE, splash.findViewById(R.id.ssoglas).getVisibility());
        assertTrue("after " + elapsed, elapsed >= 900 && elapsed < 5000);
    }

    @Test
    public void aTapSkipsToMain() {
        long start = System.currentTimeMillis();
        Activity splash = Host.open(Host.launcher());
        splash.findViewById(R.id.sslayout).performClick();
        // Under five seconds, well below the seven-second wait with an ad.
        assertTrue(millisToMain(splash, start) < 5000);
    }
}
