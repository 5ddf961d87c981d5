package com.alvavo.news.glasslavonije;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Taps and reads as a user does. */
final class Ui {

    static final long DAY = 24L * 60 * 60 * 1000;

    private Ui() {
    }

    /** Opens the top menu with mmenu and taps an item of it. */
    static void tapMenu(Activity screen, int item) {
        screen.findViewById(R.id.mmenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(item).performClick();
    }

    /** Waits for the list to fill, then taps the row at position. */
    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.tlist);
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Takes the device's network away. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Makes every cached feed as old as the given age. */
    static void ageCachedFeeds(long millis) {
        File[] feeds = RuntimeEnvironment.getApplication().getFilesDir()
                .listFiles((dir, name) -> name.endsWith(".url"));
        for (File f : feeds) f.setLastModified(System.currentTimeMillis() - millis);
    }

    /** Two files with the suffix in dir, one a minute older and one a minute younger than age. */
    static File[] olderAndYounger(File dir, String suffix, long age) throws IOException {
        File older = new File(dir, "-1" + suffix), younger = new File(dir, "-2" + suffix);
        if (!older.createNewFile() || !younger.createNewFile()) throw new IOException("not created");
        older.setLastModified(System.currentTimeMillis() - age - 60000);
        younger.setLastModified(System.currentTimeMillis() - age + 60000);
        return new File[] {older, younger};
    }

    /** Clears the once-per-process cleanup flag of the class, as a new process starts. */
    static void newProcess(Class<?> cleaner) throws ReflectiveOperationException {
        java.lang.reflect.Field cleaned = cleaner.getDeclaredField("mHasCleaned");
        cleaned.setAccessible(true);
        cleaned.set(null, false);
    }

    /** The row items of the screen's list, without its footer. */
    static List<Object> rows(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.tlist)).getAdapter();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** Waits until the screen's loading panel is gone. */
    static void loaded(Activity screen) {
        Host.waitUntil(() -> screen.findViewById(R.id.ucitavanje).getVisibility() == View.GONE);
    }

    /** The screen's comments page opens a popup, as its window.open does; returns the popup. */
    static WebView openCommentsPopup(Activity screen) {
        WebView comments = screen.findViewById(R.id.comments);
        WebView.WebViewTransport transport = comments.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(comments).getWebChromeClient().onCreateWindow(comments, false, true, created);
        return transport.getWebView();
    }

    /** Kolumna as the column list opens it, at pos of the three columns. */
    static Intent column(int pos) {
        return new Intent().putExtra("vijestid", 2001 + pos).putExtra("ids", new int[] {2001, 2002, 2003})
                .putExtra("pos", pos);
    }

    /** ArhivaVijest as the archive list opens it, at the first of two articles. */
    static Intent archived() {
        return new Intent().putExtra("vijestid", 1001).putExtra("ids", new int[] {1001, 1007})
                .putExtra("pos", 0).putExtra("rub", 1).putExtra("datum", "15.12.2026.");
    }

    /** Lets the app's threads and messages run for the given time. */
    static void outwait(long millis) {
        long end = System.currentTimeMillis() + millis;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The intent that a chooser started by the app offers. */
    static Intent chosen() {
        Intent chooser = Host.nextStarted();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Parses the XML as the app's feeds are parsed, with the handler. */
    static void parse(DefaultHandler handler, String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
