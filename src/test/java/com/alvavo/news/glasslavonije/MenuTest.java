/*
 * Checks what each of the six items in the top popup menu does on each of five screens. The test
 * first fixes the stored consent status. Then, for every row of MENUS, it starts that screen
 * fresh, taps the mmenu button and one item, and reduces what happened to a single string. That
 * string must equal the row's cell for the item. tap empties the queue of started activities
 * before tapping, so the only intent it reads afterwards is one the tap launched.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends OnDevice {

    /**
     * The order here matches the table's columns: ITEMS[i] is checked against row[i + 1], and
     * row[0] holds the screen.
     */
    private static final int[] ITEMS = {R.id.okvir1, R.id.okvir2, R.id.okvir3, R.id.okvir4, R.id.okvir5, R.id.okvir6};

    /**
     * What each item does on each screen: a screen it opens ("+" when this one closes as well),
     * "finish", "close" (only the menu closes), "open" (nothing happens) or "consent" (the form).
     */
    private static final Object[][] MENUS = {
        {Main.class, "close", "Kols", "Bebs", "Arhiva", "Report", "consent"},
        {Kols.class, "finish", "close", "Bebs+", "Arhiva+", "Report+", "open"},
        {Arhiva.class, "finish", "Kols+", "Bebs+", "close", "Report+", "open"},
        {Report.class, "finish", "Kols+", "Bebs+", "Arhiva+", "close", "open"},
        {Bebs.class, "finish", "Kols+", "close", "Arhiva+", "Report+", "open"},
    };

    /**
     * Classifies the outcome in a fixed order: a started screen wins, then the tapped screen
     * finishing, then a newly shown dialog, then whether the popup is still up. For example, on
     * Kols, okvir3 starts Bebs while Kols finishes, giving "Bebs+".
     */
    @SuppressWarnings("unchecked")
    private static String tap(Class<?> screen, int item) {
        Activity activity = Host.start((Class<Activity>) screen, null);
        // The empty loop drops every intent queued while the screen started. Without it, a launch
        // made during startup would be read as the tap's result.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The dialog from before the tap is kept so that an older dialog is not counted as the
        // consent form.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.mmenu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (started != null) {
            // A short class name such as ".Kols" loses its dot, leaving the same text that the
            // table uses.
            String name = started.getComponent().getShortClassName().replace(".", "");
            return activity.isFinishing() ? name + "+" : name;
        }
        if (activity.isFinishing()) return "finish";
        // Compares by identity with the earlier dialog. When no dialog has ever existed, both
        // values are null and the check stops before isShowing is called.
        if (form != before && form.isShowing()) return "consent";
        return menu.isShowing() ? "open" : "close";
    }

    @Test
    public void everyItemOfTheTopMenuDoesWhatItsScreenSays() {
        // Sets one known consent status before any screen starts, so every row runs against the
        // same stored state.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        for (Object[] row : MENUS) {
            for (int i = 0; i < ITEMS.length; i++) {
                // The failure message names the screen and the item, for example "Kols okvir3", so
                // a wrong cell can be found in the table.
                assertEquals(((Class<?>) row[0]).getSimpleName() + " okvir" + (i + 1), row[i + 1], tap((Class<?>) row[0], ITEMS[i]));
            }
        }
    }
}
