/*
 * Starts from the launcher intent, checks that the next started screen is Main, opens it and
 * asserts that each listed view id resolves to a view. When an id is missing, the failure message
 * gives its resource name, for example "…:id/ts", instead of a bare number.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import host.Host;

import org.junit.Test;

public class StartTest extends OnDevice {

    @Test
    public void launcherGoesOnToMainWithEveryViewItLooksUp() {
        Host.open(Host.launcher());

        Intent next = Host.nextStarted();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Host.open(next);
        // The ids checked, including the menu button mmenu, the list tlist, the loading panel
        // ucitavanje and a subset of the numbered buttons.
        int[] ids = {R.id.logoarea, R.id.mmenu, R.id.hview, R.id.llnaj, R.id.ts, R.id.tlist,
                R.id.ucitavanje, R.id.txtFooter, R.id.ad, R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,
                R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10,
                R.id.btn11, R.id.btn12, R.id.btn15, R.id.btn16, R.id.btn23, R.id.btn24, R.id.btn25};
        for (int id : ids) assertNotNull(main.getResources().getResourceName(id), main.findViewById(id));
    }
}
