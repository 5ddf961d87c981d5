/*
 * Shows one column chosen from a list of column ids passed in the launching intent. Its XML is
 * fetched on a worker thread and drawn on the UI thread. onCreate and the arrow buttons set
 * vijestid and pos, then start a Thread on this Runnable. run calls parseXml, which feeds
 * getInputStream through the SAX TekstDataHandler into a Tekstdata, and posts the result to
 * handler. handler fills the text views and loads a comments page into a WebView. Popup windows
 * opened by that page are stacked on top by MyChromeClient, and Back or a window close removes
 * them while showData rebuilds the screen from the intent extras.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements Runnable so the activity itself is the body of every fetch thread; those threads read
 * vijestid and write client, and report back only through handler.
 */
public class Kolumna extends AnalyticsActivity implements Runnable {

    private SharedPreferences app_prefs;
    /**
     * Looked up twice: onCreate finds them by the kolumna layout ids and showData by the vijest
     * layout ids, so after showData these fields point at the new views.
     */
    TextView tekstvw, okvir, datum, naslov, kolumnist, imerubrike, naslovkolumne, fbcrta;
    ImageView fotovw;
    Gallery gal;
    String tekst = "";
    Context mContext;
    private Activity MyActivity;
    /**
     * vijestid is the id of the column shown and pos is its index in idarr; each arrow press sets
     * vijestid = idarr[pos] so the two stay in step.
     */
    int vijestid, pos;
    int[] idarr;
    Menu menu;
    ScrollView scroll;
    LinearLayout ucitavanje;
    GlobalState state;
    int rub;
    float fontsiz;
    private LinearLayout parentLayout;
    private WebView childView = null;
    private WebView webView;
    String[] rubrika = new String[]{"Aktualno", "Novosti", "Svijet", "Osijek", "Regija",
            "Kultura", "Sport", "Ekonomija", "Crna kronika",
            "Zvjezdarnica", "Auto Glas", "Magazin", "Tv Obzor", "", "",
            "Vrt", "Obitelj", "Čestitamo roditeljima", "Kolumne"};
    /**
     * Base text sizes in sp before the user's fontsiz offset is added: nnsiz for naslovkolumne,
     * nsiz for naslov, pnsiz for kolumnist, dsiz for datum and tsiz for body text and boxes.
     */
    float nnsiz = 15;
    float nsiz = 20;
    float pnsiz = 17;
    float dsiz = 14;
    float tsiz = 15;
    int tscreensize = 0;
    /**
     * Starts as an empty Tekstdata, so sharing before the first load finishes sends an empty link
     * rather than reading a null field.
     */
    Tekstdata td = new Tekstdata();
    /**
     * Replaced by a new client on each getInputStream call.
     */
    DefaultHttpClient client;
    /**
     * Reset to false on each arrow press; handleMessage loads the photo only while it is false.
     */
    Boolean dialogCanceled = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the current position back into the launching intent's extras, because
        // showData reloads vijestid, ids and pos from those extras.
        final Bundle myBundle = getIntent().getExtras();
        myBundle.putInt("vijestid", vijestid);
        myBundle.putIntArray("ids", idarr);
        myBundle.putInt("pos", pos);
        getIntent().putExtras(myBundle);

        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Needs setContentView(R.layout.kolumna) to have run first, because it looks up R.id.ad in the
     * current layout.
     */
    private void showAd() {
        // Find the AdView as defined in the layout xml file.
        AdView adView = (AdView) findViewById(R.id.ad);
        // Build the ad request - note this is set to use a test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.setEnabled(true);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);

    }


    /**
     * Order matters here: the layout is set before any findViewById, and the extras are read
     * before the counter text and the fetch thread use them. The extras must hold an ids array,
     * since its length is read for the counter.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int dens;
        setContentView(R.layout.kolumna);
        mContext = this;
        this.MyActivity = this;

        showAd();
        state = ((GlobalState) getApplicationContext());
        state.showAd();
        state.loadAd();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dens = metrics.densityDpi;

        // An extra-large screen at medium density gets larger base sizes, e.g. body text becomes
        // 22 sp instead of 15 sp before the fontsiz offset is added.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) && dens == DisplayMetrics.DENSITY_MEDIUM) {
            tscreensize = 1;
            nnsiz = 26;
            nsiz = 32;
            pnsiz = 24;
            dsiz = 22;
            tsiz = 22;
        }

        datum = (TextView) findViewById(R.id.datum);
        naslovkolumne = (TextView) findViewById(R.id.naslovkolumne);
        naslov = (TextView) findViewById(R.id.naslov);
        kolumnist = (TextView) findViewById(R.id.kolumnist);
        tekstvw = (TextView) findViewById(R.id.tekst);
        okvir = (TextView) findViewById(R.id.okvir);
        fbcrta = (TextView) findViewById(R.id.fbcrta);
        fotovw = (ImageView) findViewById(R.id.foto);

        fbcrta.setVisibility(View.INVISIBLE);

        imerubrike = (TextView) findViewById(R.id.imerubrike);
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // fontsiz is a signed offset that is 0 when never saved; the menu moves it in steps of 2,
        // so starting from 0 it stays within -4 to 6.
        fontsiz = app_prefs.getFloat("fontsiz", 0);
        datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + dsiz);
        naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + nsiz);
        tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
        okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);

        Bundle extras = getIntent().getExtras();
        this.vijestid = extras.getInt("vijestid");
        this.idarr = extras.getIntArray("ids");
        this.pos = extras.getInt("pos");

        // The counter is 1-based: pos 0 with 5 ids shows Kolumne (1/5).
        imerubrike.setText("Kolumne (" + (pos + 1) + "/" + idarr.length + ")");

        scroll = (ScrollView) findViewById(R.id.scroll);
        ucitavanje = (LinearLayout) findViewById(R.id.ucitavanje);

        // The content stays hidden behind the loading view until handleMessage gets an answer for
        // this column.
        scroll.setVisibility(View.GONE);
        ucitavanje.setVisibility(View.VISIBLE);

        // The network request runs off the UI thread; the result comes back through handler.
        Thread thread = new Thread(this);
        thread.start();

    }

    /**
     * The left and right buttons step through idarr with wraparound, store the new position in the
     * intent and start a new fetch. The share button sends td.link as plain text. Without an
     * active network the arrows only show a toast and pos stays unchanged.
     */
    public void clickHandler2(View target) {

        int viewId = target.getId();
        switch (viewId) {
            case R.id.btnleft:
                if (isNetworkAvailable()) {
                    state.showAd();
                    state.loadAd();
                    dialogCanceled = false;
                    // Wraps around: pressing left at pos 0 with 5 ids goes to pos 4.
                    if (pos > 0) pos--;
                    else pos = idarr.length - 1;

                    imerubrike.setText("Kolumne (" + (pos + 1) + "/" + idarr.length + ")");

                    vijestid = idarr[pos];
                    // Stored in the intent because showData and onSaveInstanceState read vijestid
                    // and pos from the extras.
                    getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
                    scroll.setVisibility(View.GONE);
                    ucitavanje.setVisibility(View.VISIBLE);

                    // Earlier threads may still be running; handleMessage drops their answers
                    // because vijestid has changed since they started.
                    Thread thread = new Thread(this);
                    thread.start();
                } else {
                    Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnright:
                if (isNetworkAvailable()) {
                    state.showAd();
                    state.loadAd();
                    dialogCanceled = false;
                    // Wraps around: pressing right at pos 4 with 5 ids goes to pos 0.
                    if (pos < idarr.length - 1) pos++;
                    else pos = 0;

                    imerubrike.setText("Kolumne (" + (pos + 1) + "/" + idarr.length + ")");

                    vijestid = idarr[pos];
                    getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
                    scroll.setVisibility(View.GONE);
                    ucitavanje.setVisibility(View.VISIBLE);

                    Thread thread = new Thread(this);
                    thread.start();
                } else {
                    Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnshare:
                // Any failure to start the share chooser is ignored.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, td.link);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Podijeli"));

                } catch (Exception e) {
                }

                break;

        }
    }

    /**
     * Item ids 0, 1 and 2 are matched in onOptionsItemSelected. The menu is kept so that handler
     * can show the opposite zoom item again, and each zoom item is hidden at its end of the
     * fontsiz range.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi = menu.add(0, 0, 0, "Smanji");
        mi.setIcon(R.drawable.zoomout);
        mi = menu.add(0, 1, 0, "Povećaj");
        mi.setIcon(R.drawable.zoomin);
        mi = menu.add(0, 2, 0, "Podijeli");
        mi.setIcon(android.R.drawable.ic_menu_share);
        this.menu = menu;
        menu.findItem(0).setVisible(fontsiz > -4);
        menu.findItem(1).setVisible(fontsiz < 6);

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Each zoom item changes fontsiz by 2, resizes the four text views, saves the offset and shows
     * the opposite item again. For example, Povećaj at 4 gives 6 and then hides itself. Ids it
     * does not handle return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor = app_prefs.edit();
        switch (item.getItemId()) {
            case 0:
                fontsiz = fontsiz - 2;
                datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + dsiz);
                naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + nsiz);
                tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
                okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
                // commit writes synchronously, so a later onCreate or showData reads the new
                // offset.
                editor.putFloat("fontsiz", fontsiz);
                editor.commit();
                item.setVisible(fontsiz > -4);
                menu.findItem(1).setVisible(true);
                return (true);
            case 1:
                fontsiz = fontsiz + 2;
                datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + dsiz);
                naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + nsiz);
                tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
                okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
                editor.putFloat("fontsiz", fontsiz);
                editor.commit();
                item.setVisible(fontsiz < 6);
                menu.findItem(0).setVisible(true);
                return (true);
            case 2:
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, td.link);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Podijeli"));

                } catch (Exception e) {
                }

                return (true);
        }
        return (false);

    }

    /**
     * arg1 1 means data was parsed and arg1 2 means parseXml returned null or threw. arg2 is the
     * column asked for.
     */
    public void run() {
        Message msg = new Message();
        // arg2 captures vijestid before the fetch so handleMessage can tell whether the user has
        // moved to another column meanwhile.
        msg.arg2 = vijestid;
        try {
            Tekstdata MojaVijest = null;
            // Runs the request and the parse on this worker thread; views are updated only through
            // handler.
            MojaVijest = parseXml();
            // The data goes with the message, and handleMessage takes it as td.
            msg.obj = MojaVijest;

            if (MojaVijest != null) {
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else {
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }

    }

    /**
     * The notice asks the user to press Back after signing in; its OK button only closes the
     * dialog.
     */
    private void ShowDialog() {
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setTitle("Glas Slavonije");
        builder.setMessage("Nakon što se prijavite na vaš facebook račun, kliknite na tipku za natrag (tipka 'Back') na vašem uređaju kako biste se vratili u Glas Slavonije aplikaciju!");
        builder.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setIcon(R.drawable.icon);
        builder.show();
    }


    /**
     * While a popup window is open, Back discards it and shows the column again. Otherwise the
     * default Back applies.
     */
    public void onBackPressed() {

        if (childView != null) {
            // The popup page is stopped before the reference is dropped, because showData's
            // setContentView then removes its layout.
            childView.stopLoading();
            childView = null;
            showData();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Switches to the vijest layout, which drops the popup overlay, and reloads the saved
     * position.
     */
    private void showData() {
        // The vijest layout uses other ids (txtDatum, txtNaslov and so on) than kolumna, so each
        // view field is looked up again and sized, including naslovkolumne and kolumnist.
        setContentView(R.layout.vijest);
        mContext = this;
        this.MyActivity = this;

        datum = (TextView) findViewById(R.id.txtDatum);
        naslovkolumne = (TextView) findViewById(R.id.txtNadnas);
        naslov = (TextView) findViewById(R.id.txtNaslov);
        kolumnist = (TextView) findViewById(R.id.txtPodnas);
        tekstvw = (TextView) findViewById(R.id.txtTekst);
        okvir = (TextView) findViewById(R.id.txtOkvir);
        imerubrike = (TextView) findViewById(R.id.imerubrike);
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fontsiz = app_prefs.getFloat("fontsiz", 0);
        datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + dsiz);
        naslovkolumne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + nnsiz);
        naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + nsiz);
        kolumnist.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + pnsiz);
        tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);
        okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsiz + tsiz);

        // Extras hold the latest position because clickHandler2 and onSaveInstanceState write it
        // back into the intent.
        Bundle extras = getIntent().getExtras();
        vijestid = extras.getInt("vijestid");
        idarr = extras.getIntArray("ids");
        pos = extras.getInt("pos");

        imerubrike.setText("Kolumne (" + (pos + 1) + "/" + idarr.length + ")");
        scroll = (ScrollView) findViewById(R.id.scroll);
        ucitavanje = (LinearLayout) findViewById(R.id.ucitavanje);
        fbcrta = (TextView) findViewById(R.id.fbcrta);
        scroll.setVisibility(View.GONE);
        ucitavanje.setVisibility(View.VISIBLE);

        // Starts a fresh fetch for the reloaded vijestid, just as onCreate does.
        Thread thread = new Thread(this);
        thread.start();
        webView.requestFocus();
    }

    /**
     * Parser, SAX and IO errors are logged and give null, which run reports as arg1 2. Any other
     * exception propagates to run, which handles it the same way.
     */
    private Tekstdata parseXml() throws Exception {
        Tekstdata vijest = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            TekstDataHandler myTekstDataHandler = new TekstDataHandler();
            xmlreader.setContentHandler(myTekstDataHandler);
            InputSource is = new InputSource(getInputStream());
            xmlreader.parse(is);
            // Holds the last entry element's data, or null if the document had no entry element.
            vijest = myTekstDataHandler.getData();
        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);
        }

        return vijest;
    }

    /**
     * Returns the body of a GET for the current vijestid, following redirects. It returns null
     * when no network is active, when the status is not 200 or when the request throws.
     */
    protected InputStream getInputStream() {
        InputStream content = null;

        if (isNetworkAvailable()) {
            client = new DefaultHttpClient();
            try {

                HttpGet httpGet = new HttpGet(
                        "https://www.glas-slavonije.hr/mobapp/mobkolumna.aspx?id=" + vijestid);

                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpClientParams.setRedirecting(httpParameters, true);
                httpGet.setParams(httpParameters);

                HttpResponse response = client.execute(httpGet);
                // Any status other than 200 leaves content null, so the caller sees the same
                // result as having no network.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    content = response.getEntity().getContent();
                }
            } catch (Exception e) {
            }
        }

        return content;
    }

    /**
     * Copies input to output in 1024-byte chunks until end of stream and returns the byte count.
     * For example, a 2500-byte input takes reads of 1024, 1024 and 452 and returns 2500. Neither
     * stream is closed here.
     */
    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int count = 0;
        int n = 0;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * True whenever an active network entry exists; no request is made, so a fetch can still fail
     * afterwards and report arg1 2.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may update the views, which the
     * worker thread must not touch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An answer for a column stepped past is dropped: the newest column's answer follows.
            if (msg.arg2 != vijestid) return;
            switch (msg.arg1) {
                case 1:
                    // td is replaced only on success, so sharing after a failed load still sends
                    // the previous column's link.
                    td = (Tekstdata) msg.obj;
                    scroll.setVisibility(View.VISIBLE);
                    ucitavanje.setVisibility(View.GONE);
                    if (!dialogCanceled) UrlImageViewHelper.setUrlDrawable(fotovw, td.foto);
                    datum.setText(td.datum);
                    // Empty header fields hide their views so no blank lines remain; the body text
                    // view is always filled.
                    if (td.naslovkolumne.length() != 0) {
                        naslovkolumne.setText(td.naslovkolumne);
                        naslovkolumne.setVisibility(View.VISIBLE);
                    } else naslovkolumne.setVisibility(View.GONE);
                    if (td.naslov.length() != 0) {
                        naslov.setText(td.naslov);
                        naslov.setVisibility(View.VISIBLE);
                    } else naslov.setVisibility(View.GONE);
                    if (td.kolumnist.length() != 0) {
                        kolumnist.setText(td.kolumnist);
                        kolumnist.setVisibility(View.VISIBLE);
                    } else kolumnist.setVisibility(View.GONE);
                    // Body and boxes arrive as HTML and are rendered as styled text.
                    tekstvw.setText(Html.fromHtml(td.tekst));
                    if (td.okviri.length() != 0) {
                        okvir.setText(Html.fromHtml(td.okviri));
                        okvir.setVisibility(View.VISIBLE);
                    } else okvir.setVisibility(View.GONE);
                    fbcrta.setVisibility(View.VISIBLE);
                    // The comments view is set up again on every successful load. JavaScript may
                    // open windows, which MyChromeClient.onCreateWindow receives.
                    webView = (WebView) findViewById(R.id.comments);
                    webView.setWebViewClient(new FaceBookClient());
                    webView.setWebChromeClient(new MyChromeClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAppCacheEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setSupportMultipleWindows(true);
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setBuiltInZoomControls(false);

                    // The comments page is chosen by this column's link in the u parameter.
                    String url = "https://www.glas-slavonije.hr/mobapp/mobcomm.aspx?u=" + td.link;
                    webView.loadUrl(url);
                    // Returns to the top, since the previous column may have been left scrolled
                    // down.
                    scroll.fullScroll(ScrollView.FOCUS_UP);
                    break;

                // The content view is shown again with whatever it held before, and a toast
                // reports the failure.
                case 2:
                    scroll.setVisibility(View.VISIBLE);
                    ucitavanje.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    };

    /**
     * Collects element text in builder and copies it into the Tekstdata created at the entry
     * element. Each entry starts a new Tekstdata, so with several entries getData returns the last
     * one.
     */
    public class TekstDataHandler extends DefaultHandler {

        // ===========================================================
        // Fields
        // ===========================================================

        private Tekstdata _data;
        /**
         * brokv counts okvir elements seen so far, so only the first box is stored without a
         * separator.
         */
        private int brfot = 0, brokv = 0;
        private StringBuilder builder;

        public Tekstdata getData() {
            return this._data;
        }

        // ===========================================================
        // Methods
        // ===========================================================

        @Override
        public void startDocument() throws SAXException {
            // builder is created per document, before any startElement or characters call uses it.
            this.builder = new StringBuilder();
        }

        @Override
        public void endDocument() throws SAXException {
            // Nothing to do
        }

        @Override
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            // Whitespace between tags is dropped, so a field holds only its own text.
            builder.setLength(0);
            if (localName.equalsIgnoreCase("entry")) {
                _data = new Tekstdata();
            }
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {

            // Field names are matched case-sensitively, while entry is matched ignoring case.
            if (localName.equals("datum")) {
                _data.datum = builder.toString();
            } else if (localName.equals("naslovkolumne")) {
                _data.naslovkolumne = builder.toString();
            } else if (localName.equals("naslov")) {
                _data.naslov = builder.toString();
            } else if (localName.equals("tekst")) {
                _data.tekst = builder.toString();
            } else if (localName.equals("kolumnist")) {
                _data.kolumnist = builder.toString();
            } else if (localName.equals("link")) {
                _data.link = builder.toString();
            } else if (localName.equals("foto")) {
                _data.foto = builder.toString();
            } else if (localName.equals("okvir")) {
                // Multiple boxes are joined with a separator line
                if (brokv > 0) _data.okviri = _data.okviri + "<br />*****<br />" + builder.toString();
                else _data.okviri = builder.toString();
                brokv++;
            } else if (localName.equalsIgnoreCase("entry")) {
            } else {
            }
            // Cleared after every closing tag, including unknown ones, and at every opening tag.
            builder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // The parser may deliver one element's text in several chunks, so each chunk is
            // appended, not assigned.
            builder.append(ch, start, length);
        }

    }

    /**
     * Returning false keeps every navigation inside the WebView it is set on instead of handing
     * the link to another app.
     */
    private class FaceBookClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }


    /**
     * Each field stays empty until its element is parsed. okviri holds all boxes joined into one
     * string.
     */
    private class Tekstdata {
        public String tekst = "";
        public String datum = "";
        public String naslov = "";
        public String naslovkolumne = "";
        public String kolumnist = "";
        public String okviri = "";
        public String link = "";
        public String foto = "";
    }


    /**
     * Handles windows opened by the comments page: each popup becomes a new WebView inside a
     * full-screen layout added over the current content.
     */
    final class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

            // The notice is shown before the popup is built, so it appears above the sign-in page.
            ShowDialog();
            // Custom View create and setting
            parentLayout = new LinearLayout(MyActivity);
            // addContentView stacks the layout over the existing content; it goes away only when
            // showData calls setContentView.
            MyActivity.addContentView(
                    parentLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );

            childView = new WebView(mContext);
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);

            childView.setWebViewClient(new FaceBookClient());
            // The same chrome client is reused, so windows opened from the popup are also handled
            // here.
            childView.setWebChromeClient(this);

            childView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );

            parentLayout.addView(childView);
            childView.requestFocus();
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
            resultMsg.sendToTarget();

            // Return true to signal that we have created the new window.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Activity progress runs from 0 to 10000 while WebView reports 0 to 100, so 50 percent
            // becomes 5000.
            MyActivity.setProgress(newProgress * 100);
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Closing the popup shows the column again, as Back does.
            childView = null;
            // Closing the popup from the page rebuilds the column screen, just as Back does.
            showData();
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
