/*
 * Checks the article screens Vijest, Kolumna and ArhivaVijest against the replacement news server.
 * The tests cover the fields shown, hidden empty fields, the section label with its position,
 * wrap-around stepping, offline stepping, text size steps stored as "fontsiz", sharing, comment
 * popups, and failed or late loads. openArticle builds the intent a list would send, starts the
 * screen and waits until the loading panel ucitavanje is GONE. NewsServer.answerBadly sets bad
 * answers for a test, and OnDevice resets them after each test.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import host.Host;
import host.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VijestTest extends OnDevice {

    /** Vijest as a list opens it: an id, the list's ids, the position and the section. */
    static Vijest openArticle(int pos, int rub, int... ids) {
        // The opened id is ids[pos]. For example, pos 1 of {1002, 1001, 1003} opens 1001, and the
        // label shows position pos + 1 of ids.length.
        Intent intent = new Intent().putExtra("vijestid", ids[pos]).putExtra("ids", ids)
                .putExtra("pos", pos).putExtra("rub", rub);
        Vijest vijest = Host.start(Vijest.class, intent);
        waitForContent(vijest);
        return vijest;
    }

    static void waitForContent(Vijest vijest) {
        Host.waitUntil(() -> vijest.findViewById(R.id.ucitavanje).getVisibility() == View.GONE);
    }

    @Test
    public void anArticleShowsAllItsPartsAndItsComments() {
        Vijest vijest = openArticle(1, 3, 1002, 1001, 1003);
        // Section 3 with pos 1 of three ids gives "(2/3)" after the section name.
        assertEquals("Osijek (2/3)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("15.12.2026. 10:15", Ui.text(vijest, R.id.txtDatum));
        assertEquals("Gradsko vijeće", Ui.text(vijest, R.id.txtNadnas));
        assertEquals("Osijek dobiva novi most preko Drave", Ui.text(vijest, R.id.txtNaslov));
        assertEquals("Radovi počinju na proljeće, a trebali bi trajati dvije godine", Ui.text(vijest, R.id.txtPodnas));
        assertTrue(Ui.text(vijest, R.id.txtTekst).contains("jednoglasno prihvatilo"));
        // Two boxes are shown in one view, separated by a line of five asterisks.
        assertEquals("Cijena projekta: 12 milijuna eura\n*****\nRok završetka: proljeće 2029.", Ui.text(vijest, R.id.txtOkvir));
        // Article 1001 carries two photos in the gallery strip.
        assertEquals(2, ((Gallery) vijest.findViewById(R.id.fotkescr)).getAdapter().getCount());
        assertEquals(View.VISIBLE, vijest.findViewById(R.id.fbcrta).getVisibility());
        // The comments page takes the article's public URL as its u parameter.
        assertEquals("https://www.news.example/mobapp/mobcomm.aspx?u=https://www.news.example/vijest.aspx?id=1001",
                shadowOf((WebView) vijest.findViewById(R.id.comments)).getLastLoadedUrl());
    }

    @Test
    public void theLabelNamesTheSectionOfTheListItCameFrom() {
        Main main = Host.start(Main.class, null);
        // btn23 loads that section's list on Main. The article opened from its first row shows
        // that section's name and "(1/1)", since the list holds one article.
        main.findViewById(R.id.btn23).performClick();
        Host.waitUntil(() -> main.findViewById(R.id.ucitavanje).getVisibility() == View.GONE);
        Ui.tapRow(main, 0);
        Vijest vijest = Host.open(Host.nextStarted());
        waitForContent(vijest);
        assertEquals("Fiš paprikaš kao kod bake", Ui.text(vijest, R.id.txtNaslov));
        assertEquals("Gastro (1/1)", Ui.text(vijest, R.id.imerubrike));
    }

    @Test
    public void emptyFieldsAreHiddenAndOneBoxStandsAlone() {
        // Article 1003 has no overtitle but a subtitle, and its single box is shown without the
        // asterisk separator. Article 1002 has neither a subtitle nor a box, so both views are
        // GONE.
        Vijest vijest = openArticle(0, 3, 1003);
        assertEquals(View.GONE, vijest.findViewById(R.id.txtNadnas).getVisibility());
        assertEquals(View.VISIBLE, vijest.findViewById(R.id.txtPodnas).getVisibility());
        assertEquals("Ulaz je besplatan.", Ui.text(vijest, R.id.txtOkvir));
        assertEquals(0, ((Gallery) vijest.findViewById(R.id.fotkescr)).getAdapter().getCount());

        Vijest noBox = openArticle(0, 3, 1002);
        assertEquals(View.GONE, noBox.findViewById(R.id.txtPodnas).getVisibility());
        assertEquals(View.GONE, noBox.findViewById(R.id.txtOkvir).getVisibility());
    }

    @Test
    public void anUnknownArticleGivesTheConnectionToast() {
        // An id the server doesn't know gives the connection toast, while the scroll view stays
        // visible.
        Vijest vijest = openArticle(0, 0, 999999);
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, vijest.findViewById(R.id.scroll).getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // Right from the last of three (pos 2) wraps to the first, "(1/3)". Left from the first
        // wraps back to the last, "(3/3)".
        Vijest vijest = openArticle(2, 6, 1004, 1005, 1006);
        vijest.findViewById(R.id.btnright).performClick();
        waitForContent(vijest);
        assertEquals("Sport (1/3)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("Osijek slavio u derbiju pred punim stadionom", Ui.text(vijest, R.id.txtNaslov));

        vijest.findViewById(R.id.btnleft).performClick();
        waitForContent(vijest);
        assertEquals("Sport (3/3)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("Juniori osvojili turnir u Vukovaru", Ui.text(vijest, R.id.txtNaslov));
    }

    @Test
    public void offlineNextAndPreviousOnlyToast() {
        Vijest vijest = openArticle(0, 6, 1004, 1005);
        // With no network, right only shows the toast. Left loads nothing either, so the label and
        // title stay on the first of two.
        Ui.offline();
        vijest.findViewById(R.id.btnright).performClick();
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        vijest.findViewById(R.id.btnleft).performClick();
        assertEquals("Sport (1/2)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("Osijek slavio u derbiju pred punim stadionom", Ui.text(vijest, R.id.txtNaslov));
    }

    @Test
    public void textSizeStepsByTwoIsKeptAndStopsAtItsBounds() {
        Vijest vijest = openArticle(0, 3, 1001);
        Menu menu = shadowOf(vijest).getOptionsMenu();
        // Menu item 1 enlarges the text by 2 per step: 0, 2, 4, 6. At 6 the item hides and item 0
        // stays visible. The body size is 15 + 6 = 21.
        for (int i = 0; i < 3; i++) vijest.onOptionsItemSelected(menu.findItem(1));
        assertFalse(menu.findItem(1).isVisible());
        assertTrue(menu.findItem(0).isVisible());
        assertEquals(6f, PreferenceManager.getDefaultSharedPreferences(vijest).getFloat("fontsiz", 0), 0);
        for (int id : new int[] {R.id.txtDatum, R.id.txtNadnas, R.id.txtNaslov, R.id.txtPodnas, R.id.txtTekst, R.id.txtOkvir}) {
            // Every text field is at least 20 once the size is raised.
            assertTrue(((TextView) vijest.findViewById(id)).getTextSize() >= 20f);
        }
        assertEquals(21f, ((TextView) vijest.findViewById(R.id.txtTekst)).getTextSize(), 0.01f);

        Vijest next = openArticle(0, 3, 1002);
        // A new screen reads the stored 6 and starts at 21 at once.
        assertEquals(21f, ((TextView) next.findViewById(R.id.txtTekst)).getTextSize(), 0.01f);
        Menu nextMenu = shadowOf(next).getOptionsMenu();
        // Five steps of item 0 go 6, 4, 2, 0, −2, −4. At −4 item 0 hides and the body size is 15 −
        // 4 = 11.
        for (int i = 0; i < 5; i++) next.onOptionsItemSelected(nextMenu.findItem(0));
        assertFalse(nextMenu.findItem(0).isVisible());
        assertTrue(nextMenu.findItem(1).isVisible());
        assertEquals(11f, ((TextView) next.findViewById(R.id.txtTekst)).getTextSize(), 0.01f);
        assertEquals(-4f, PreferenceManager.getDefaultSharedPreferences(next).getFloat("fontsiz", 0), 0);
    }

    @Test
    public void shareOffersTheArticlesLinkFromTheButtonAndTheMenu() {
        Vijest vijest = openArticle(0, 3, 1001);
        vijest.findViewById(R.id.btnshare).performClick();
        Intent shared = Ui.chosen();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Both the share button and options item 2 offer the article's public URL as plain text.
        assertEquals("https://www.news.example/vijest.aspx?id=1001", shared.getStringExtra(Intent.EXTRA_TEXT));

        vijest.onOptionsItemSelected(shadowOf(vijest).getOptionsMenu().findItem(2));
        assertEquals("https://www.news.example/vijest.aspx?id=1001", Ui.chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anArticleShowsAgainWhenItsCommentsPopupCloses() {
        // Right from 1001 goes to 1003. After the comments popup is opened and back is pressed,
        // the screen must again show the article it was on, not the one it first opened.
        Vijest vijest = openArticle(1, 3, 1002, 1001, 1003);
        vijest.findViewById(R.id.btnright).performClick();
        waitForContent(vijest);
        Ui.openCommentsPopup(vijest);
        vijest.onBackPressed();
        waitForContent(vijest);
        assertEquals("Advent u Tvrđi otvoren paljenjem lampica", Ui.text(vijest, R.id.txtNaslov));

        // Kolumna at pos 2 of three steps right and wraps to the first column. Here the popup is
        // ended through its chrome client's onCloseWindow instead of back.
        Kolumna kolumna = Host.start(Kolumna.class, Ui.column(2));
        Ui.loaded(kolumna);
        kolumna.findViewById(R.id.btnright).performClick();
        Ui.loaded(kolumna);
        WebView popup = Ui.openCommentsPopup(kolumna);
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        Ui.loaded(kolumna);
        assertEquals("Grad koji zna čekati", Ui.text(kolumna, R.id.txtNaslov));

        // ArhivaVijest at pos 0 of two steps left and wraps to 1007, then closes the popup with
        // back.
        ArhivaVijest arhiva = Host.start(ArhivaVijest.class, Ui.archived());
        Ui.loaded(arhiva);
        arhiva.findViewById(R.id.btnleft).performClick();
        Ui.loaded(arhiva);
        Ui.openCommentsPopup(arhiva);
        arhiva.onBackPressed();
        Ui.loaded(arhiva);
        assertEquals("Porez na nekretnine mijenja se od siječnja", Ui.text(arhiva, R.id.txtNaslov));
    }

    @Test
    public void aFailedLoadEndsTheLoadingAndKeepsTheArticleShown() {
        Vijest vijest = openArticle(0, 6, 1004, 1005);
        ArhivaVijest arhiva = Host.start(ArhivaVijest.class, Ui.archived());
        Ui.loaded(arhiva);
        // Set only after both screens have loaded, so their first loads succeed and only the next
        // steps meet the bad answer.
        NewsServer.answerBadly("id=", 0, -2);

        vijest.findViewById(R.id.btnright).performClick();
        waitForContent(vijest);
        // The failed step leaves the previous article in place: its title stays, and the gallery
        // still holds its photos. Tapping photo 2 starts a viewer whose caption array belongs to
        // that article.
        assertEquals("Problem s vezom na internet.", ShadowToast.getTextOfLatestToast());
        assertEquals("Osijek slavio u derbiju pred punim stadionom", Ui.text(vijest, R.id.txtNaslov));
        Gallery strip = vijest.findViewById(R.id.fotkescr);
        strip.performItemClick(strip.getAdapter().getView(2, null, strip), 2, 2);
        assertEquals("Trener nakon utakmice", Host.nextStarted().getStringArrayExtra("opisarr")[2]);

        // The archive step fails the same way and keeps 1001 with its photo captions.
        arhiva.findViewById(R.id.btnright).performClick();
        Ui.loaded(arhiva);
        assertEquals("Osijek dobiva novi most preko Drave", Ui.text(arhiva, R.id.txtNaslov));
        Gallery archivedStrip = arhiva.findViewById(R.id.fotkescr);
        archivedStrip.performItemClick(archivedStrip.getAdapter().getView(1, null, archivedStrip), 1, 1);
        assertEquals("Idejno rješenje novoga mosta", Host.nextStarted().getStringArrayExtra("opisarr")[1]);
    }

    @Test
    public void aLateAnswerForAnArticleSteppedPastIsNotShown() {
        Vijest vijest = openArticle(0, 6, 1004, 1005, 1006);
        // The step to 1005 is tapped, and 500 ms later the step on to 1006. After a further 2500
        // ms, well past the 1500 given here, the label and title must still be those of 1006. An
        // answer that arrives for an article already stepped past must not replace it.
        NewsServer.answerBadly("id=1005", 1500, -1);
        vijest.findViewById(R.id.btnright).performClick();
        Ui.outwait(500);
        vijest.findViewById(R.id.btnright).performClick();
        waitForContent(vijest);
        Ui.outwait(2500);
        assertEquals("Sport (3/3)", Ui.text(vijest, R.id.imerubrike));
        assertEquals("Juniori osvojili turnir u Vukovaru", Ui.text(vijest, R.id.txtNaslov));

        // The same holds on Kolumna from the first column: 2002 is stepped past on the way to
        // 2003, "(3/3)".
        Kolumna kolumna = Host.start(Kolumna.class, Ui.column(0));
        Ui.loaded(kolumna);
        NewsServer.answerBadly("id=2002", 1500, -1);
        kolumna.findViewById(R.id.btnright).performClick();
        Ui.outwait(500);
        kolumna.findViewById(R.id.btnright).performClick();
        Ui.loaded(kolumna);
        Ui.outwait(2500);
        assertEquals("Kolumne (3/3)", Ui.text(kolumna, R.id.imerubrike));
        assertEquals("Opera za sve", Ui.text(kolumna, R.id.naslov));
    }
}
