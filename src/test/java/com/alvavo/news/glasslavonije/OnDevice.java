package com.alvavo.news.glasslavonije;

import host.Host;
import host.NewsServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app under Robolectric against the replacement servers; each test leaves its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {

    @BeforeClass
    public static void servers() {
        Host.startServers();
    }

    @After
    public void leaveScreens() {
        Host.leaveAll();
        NewsServer.answerBadly(null, 0, -1);
    }
}
