/*
 * Main screen of the news app. It shows the article list for one section index, `rubrika`, and a
 * ticker of most-read headlines, and it also handles ad consent, banner and interstitial ads, and
 * a rating prompt. `Init` starts a background `Thread` whose `run` calls `parseXml`. `parseXml`
 * gets its stream from `getInputStream`, which downloads the feed into a cache file or falls back
 * to a younger cached copy. The loader posts its result to `handler` as an `arg1` code, and
 * `handler` then installs an `AppAdapter` or starts the ticker through `PrepareTextSwitcher`. The
 * loader thread and the UI thread share `rubrika`, `topics`, `najtopics` and `refresh`. Section
 * taps in `clickHandler` change `rubrika` and start a fresh loader, and the ticker `Timer` is
 * cancelled in `onPause` and `onDestroy` and rebuilt in `onResume`.
 */
package com.alvavo.news.glasslavonije;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Main extends AnalyticsActivity implements Runnable, TopMenu.MainMenuListener {

    /**
     * Cache ages in milliseconds: one day is 24 × 60 × 60 × 1000 = 86400000, and three days is
     * 259200000. Every value fits in an int, and `Integer.MAX_VALUE` is about 24.8 days. Adding
     * one of these to a long `lastModified` promotes the sum to long, so the comparisons below
     * cannot overflow.
     */
    public static final int CACHE_DURATION_TWO_DAYS = 172800000;
    public static final int CACHE_DURATION_THREE_DAYS = 259200000;
    public static final int CACHE_DURATION_FOUR_DAYS = 345600000;
    public static final int CACHE_DURATION_FIVE_DAYS = 432000000;
    public static final int CACHE_DURATION_SIX_DAYS = 518400000;
    public static final int CACHE_DURATION_ONE_WEEK = 604800000;
    public static final int CACHE_DURATION_ONE_DAY = 86400000;
    public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;
    public static Boolean dialogCanceled = false;
    /**
     * Maps a section index to its button id, so `btnRubrike[i]` is the button for section `i`.
     * Slots 13, 14 and 17–22 hold 0 and have no button resource, which is why `handler` skips
     * those indices when recolouring.
     */
    private static final int[] btnsRub = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11, R.id.btn12, 0, 0, R.id.btn15, R.id.btn16, 0, 0, 0, 0, 0, 0, R.id.btn23, R.id.btn24, R.id.btn25};
    /**
     * Static, so `cleanup` scans the files directory once per process rather than on every
     * activity creation or rotation.
     */
    private static boolean mHasCleaned = false;
    GlobalState state;
    TopMenu pw;
    int appid = 105;
    private ListView topiclist;
    private Context mContext;
    LinearLayout ucitavanje;
    TextView txtFooter;
    int rubrika = 0;
    Thread th;
    String refresh = "";
    /**
     * Indexed by section number; the slots that `btnsRub` leaves at 0 do not point to a section
     * button.
     */
    TextView[] btnRubrike = new TextView[26];
    List<Data> topics;
    List<Data> najtopics;
    int opened = 0;
    /**
     * True from `onCreate` until the first `onPause`. This lets `onResume` tell a resume right
     * after creation, where the ticker is started by `handler` code 10, from a return to the
     * screen, where the timer cancelled in `onPause` must be rebuilt.
     */
    Boolean onCreate = false;
    Boolean timerCreated = false;
    SharedPreferences prefs;
    Timer timer;
    private TextSwitcher ts;
    /**
     * Index into `najtopics` of the headline the ticker last displayed; the ticker click listener
     * opens that article.
     */
    int tscurrent;
    private ConsentForm consentForm;
    private AppAdapter adapter;
    /**
     * Builds each `TextView` the `TextSwitcher` asks for, with bold dark text at the top left and
     * end ellipsis; the 14 sp size may later be raised on extra-large screens by the ticker
     * handler.
     */
    public class TextSwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
        public View makeView() {
            TextView t = new TextView(mContext);

            t.setGravity(Gravity.TOP | Gravity.LEFT);
            t.setTextSize(14);
            t.setTextColor(Color.parseColor("#111111"));
            t.setTypeface(null, Typeface.BOLD);
            t.setEllipsize(TextUtils.TruncateAt.END);

            return t;
        }
    }
    /**
     * Runs on the UI thread and receives arg1 codes from the loader thread: 1 = list loaded, 2 =
     * load failed, 3 = list served from device cache, 10 = most-read loaded, 20 = most-read
     * unavailable. Code 4 from parseXml has no case. Every message, matched or not, still
     * re-scrolls and recolours the section strip. Codes 1 and 2 carry their section in arg2 and
     * are skipped once another section was tapped, as its own loader's message follows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.arg1;
            int i;

            // Looked up on every message because only codes 10 and 20 change its visibility.
            LinearLayout llnaj = (LinearLayout) findViewById(R.id.llnaj);

            switch (type) {
                case 1:
                    if (msg.arg2 != rubrika) break;
                    topics = (List<Data>) msg.obj;
                    topiclist.setVisibility(View.VISIBLE);
                    ucitavanje.setVisibility(View.GONE);
                    // `idarr` runs parallel to `topics`, so `idarr[i]` is the id of the row at
                    // list position `i`. The article screen gets this array and the position so it
                    // can page through the section.
                    idarr = new int[topics.size()];
                    for(int j = 0; j < topics.size(); j++) {
                        idarr[j] = topics.get(j).id;
                    }

                    adapter = new AppAdapter(mContext, topics);
                    topiclist.setAdapter(adapter);
                    topiclist.setOnItemClickListener(mListItemClickListener);
                    // `refresh` is written by `getInputStream` on the loader thread before the
                    // message is sent, so it holds the modification time of the file that was just
                    // read.
                    txtFooter.setText("Osvježeno: " + refresh);
                    break;
                case 2:
                    if (msg.arg2 != rubrika) break;
                    topiclist.setVisibility(View.VISIBLE);
                    ucitavanje.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
                    topiclist.setAdapter(null);
                    refresh = "";
                    txtFooter.setText("");
                    break;
                case 3:
                    Toast.makeText(mContext, "Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    llnaj.setVisibility(View.VISIBLE);
                    ts.setVisibility(View.VISIBLE);
                    // `najtopics` was assigned by the loader before it posted code 10, so it is
                    // non-null here. `idnajarr` plays the same role for the ticker that `idarr`
                    // plays for the list.
                    idnajarr = new int[najtopics.size()];
                    for(int j = 0; j < najtopics.size(); j++) {
                        idnajarr[j] = najtopics.get(j).id;
                    }
                    PrepareTextSwitcher();
                    break;
                case 20:
                    llnaj.setVisibility(View.GONE);
                    ts.setVisibility(View.GONE);
                    break;
            }

            // `getLeft` is the button's offset inside the scroll strip, so this scrolls the
            // selected section to the left edge. Before layout has run the offset is 0.
            int x = btnRubrike[rubrika].getLeft();
            final HorizontalScrollView hv = (HorizontalScrollView) findViewById(R.id.hview);
            hv.scrollTo(x, 0);

            btnRubrike[rubrika].setTextColor(Color.BLACK);
            for (i = 0; i < 26; i++) {
                // Skips the selected button and the indices without a button (13, 14, 17–22),
                // whose `btnRubrike` slots were not filled with a view.
                if (i != rubrika && i != 13 && i != 14 && (i < 17 || i > 22)) {
                    btnRubrike[i].setTextColor(Color.WHITE);
                }
            }

        }
    };

    /**
     * Rebuilt by `handler` on each list or most-read load, and read when an article is opened.
     */
    int[] idarr, idnajarr;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the section so a recreated activity, for example after rotation, restores it in
        // `onCreate` and reloads the same feed.
        outState.putInt("rubrika", rubrika);
        super.onSaveInstanceState(outState);
    }

    String [] imerubrike = {"Aktualno", "Novosti", "Svijet", "Osijek", "Regija", "Kultura", "Sport", "Ekonomija", "Crna kronika",
            "Zvjezdarnica", "Auto Glas", "Magazin", "Tv Obzor", "", "", "Dome slatki dome", "Zdravlje", "Čestitamo roditeljima", "Kolumne", "", "", "", "", "Gastro", "Tehno", "Učionica"};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;
        mContext = this;

        if (savedInstanceState != null) {
            rubrika = savedInstanceState.getInt("rubrika");
        } else {
            // Only a fresh start, with no saved state, resets `adscore` to 0; a recreation keeps
            // the stored value.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("adscore", 0);
            editor.commit();
        }

        Init();
    }

    private void Init() {
        // Must come first, because every `findViewById` call below and in `showAd` reads from this
        // layout.
        setContentView(R.layout.main);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] consentPublisherIds = {"pub-0000000000000000"};
        // The update is asynchronous; the form is shown only when the stored status is `UNKNOWN`,
        // and a failure is only logged.
        consentInformation.requestConsentInfoUpdate(consentPublisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    displayConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
                Log.e("ERROR",error);
            }
        });

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        // Reads whatever consent status is stored at this moment, which may be before the
        // asynchronous update above has finished.
        showAd();

        // The application object is cast to `GlobalState`. Its ad is shown only when `isAdLoaded`
        // reports true, and then `loadAd` requests the next one, so each later show uses an ad
        // prepared earlier.
        state = ((GlobalState) getApplicationContext());
        state.createIAds(mContext);
        if (state.isAdLoaded())
            state.showAd();
        state.loadAd();

        for (int i = 0; i < 26; i++) {
            btnRubrike[i] = (TextView) findViewById(btnsRub[i]);
        }

        txtFooter = (TextView) findViewById(R.id.txtFooter);

        // Topic List
        topiclist = (ListView) findViewById(R.id.tlist);

        // this adds a blank view to the end so that the last
        // item is closer to the screen real estate
        View lastDummyView = new View(this);
        // A 200 px tall footer passed with `isSelectable` false, so it takes no clicks. Because it
        // sits after the items, list positions still match indices in `topics` and `idarr`.
        lastDummyView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, 200));
        lastDummyView.setBackgroundColor(Color.parseColor("#dedede"));
        topiclist.addFooterView(lastDummyView, null, false);

        // Progress Circle
        ucitavanje = (LinearLayout) findViewById(R.id.ucitavanje);

        // Set into loading mode
        topiclist.setVisibility(View.GONE);
        ucitavanje.setVisibility(View.VISIBLE);

        // Runs before the loader starts, so cache files older than four days are deleted before
        // `getInputStream` can look at them.
        cleanup(mContext);

        // The new thread reads `rubrika` as it is now; `handler` must exist already, since the
        // loader posts to it.
        th = new Thread(this);
        th.start();

        //init rating dialog
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.this);
        int opened = prefs.getInt("opened", 0);
        int never = prefs.getInt("never", 0);
        int rating = prefs.getInt("rating", 0);

        // The launch counter advances only while neither `rating` nor `never` is set. It is read
        // before the increment, so the prompt appears when the stored count is 10, 50 or 90, that
        // is on the 11th, 51st and 91st call of `Init`. `Init` runs on every `onCreate`, rotations
        // included.
        if(rating==0&&never==0){

            if(opened==10)
                ShowRating();
            if(opened==50)
                ShowRating();
            if(opened==90)
                ShowRating();

            opened++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("opened", opened);
            editor.commit();
        }
        ts = (TextSwitcher) findViewById(R.id.ts);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        ts.setInAnimation(in);
        ts.setOutAnimation(out);
        ts.setFactory(new TextSwitcherFactory());
        // Opens the headline the ticker showed last, passing the most-read id array and the
        // section tag 100 in place of a real section number.
        ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Main.this, Vijest.class);
                Bundle b = new Bundle();
                int tnaj = najtopics.get(tscurrent).id;
                b.putInt("vijestid", tnaj);
                b.putIntArray("ids", idnajarr);
                b.putInt("pos", tscurrent);
                b.putInt("rub", 100);         //100 = naj
                i.putExtras(b);
                startActivity(i);
            }
        });

        Ads ads = new Ads(mContext);
        ads.CheckAds();
    }

    /**
     * `load` is asynchronous, so the form is shown from `onConsentFormLoaded` rather than after
     * `build`. The form is kept in a field so that callback can reach it. This is called when
     * consent is `UNKNOWN` and from the menu item `okvir6`.
     */
    private void displayConsentForm() {
        URL Url = getAppsPrivacyPolicy();
        consentForm = new ConsentForm.Builder(mContext, Url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // The consent form was opened successfully
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefsNonPersonalized) {
                        // Consent form was closed
                        Log.d("Consent","Status : "+consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // handle errors here
                        Log.e("Error",errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
    /**
     * @return URL pointing to the apps privacy policy
     */
    private URL getAppsPrivacyPolicy() {
        // The address is a fixed literal; the catch exists only because the `URL` constructor
        // declares a checked exception, and on failure `null` is returned.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://news.example/mobapp/uvjeti.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }
    private void showAd() {
        Bundle bundle = new Bundle();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        if( (consentInformation.getConsentStatus()).equals(ConsentStatus.NON_PERSONALIZED) ) {
            // The `npa` extra set to 1 asks AdMob for non-personalized ads; for any other status
            // the extras bundle stays empty.
            bundle.putString("npa", "1");
        }
        AdView ma = (AdView) findViewById(R.id.ad);
        AdRequest adRequest  = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();

        ma.setEnabled(true);
        ma.setVisibility(View.VISIBLE);
        ma.loadAd(adRequest);
    }
    /**
     * java.util.Timer cannot be reused after cancel(), so a new Timer is built on every call, and
     * the one it replaces is cancelled. tsmsg restarts at 0 each time. The first tick fires
     * immediately, then every 5000 ms.
     */
    private void PrepareTextSwitcher() {
        // `timerCreated` guards the first call, when `timer` is still null.
        if (timerCreated)
            timer.cancel();

        timerCreated = true;
        timer = new Timer("najvijesti");
        timer.scheduleAtFixedRate(new TimerTask() {
            int tsmsg = 0;
            // This `Handler` is created when the `TimerTask` is built in `PrepareTextSwitcher`,
            // which runs on the UI thread, so it binds to the main looper. `run` executes on the
            // timer thread and only posts to it, which keeps all view changes on the UI thread.
            private Handler timHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Wraps before indexing. With five headlines, ticks show 0, 1, 2, 3, 4, then
                    // `tsmsg` equals 5 and restarts at 0.
                    if (tsmsg == najtopics.size()) tsmsg = 0;

                    // Writes straight into the switcher's first child.
                    TextView newtxt = (TextView) ts.getChildAt(0);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // check for extra large screens
                    int screen = getResources().getConfiguration().screenLayout;
                    // Masking keeps only the size class. Only an extra-large screen at default
                    // density (160 dpi) gets 24 sp text; every other screen keeps the factory's 14
                    // sp.
                    screen &= Configuration.SCREENLAYOUT_SIZE_MASK;
                    int density = metrics.densityDpi;
                    if (screen == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        if (density == DisplayMetrics.DENSITY_DEFAULT) newtxt.setTextSize(24.0f);
                    }

                    String headline = "<font color=\"#ce000c\"><b>NAJČITANIJE: </b></font>" + najtopics.get(tsmsg).naslov;
                    newtxt.setText(Html.fromHtml(headline));
                    tscurrent = tsmsg;
                    tsmsg++;
                }
            };

            @Override
            public void run() {
                timHandler.sendEmptyMessage(0);
            }
        }, 0l, 5000l);
    }

    private AdapterView.OnItemClickListener mListItemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v,
                                        int position, long id) {

                    // Opens the article only when `isNetworkAvailable` reports a network;
                    // `position` indexes both `topics` and `idarr`, which `handler` built
                    // together.
                    if (isNetworkAvailable()) {
                        Intent i = new Intent(Main.this, Vijest.class);
                        Bundle b = new Bundle();
                        int actualid = topics.get(position).id;
                        b.putInt("vijestid", actualid);
                        b.putIntArray("ids", idarr);
                        b.putInt("pos", position);
                        b.putInt("rub", rubrika);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
                    }
                }
            };

    public void run() {
        // Reused in the catch below. If the exception comes from the most-read stage, `msg` is the
        // obtained message with `arg2` 0, so case 2 then acts only while section 0 is selected.
        Message msg = new Message();
        // prepare for toast
        Looper.myLooper();
        // Each loader is a new `Thread`, so `prepare` runs once per thread; a second call on the
        // same thread would throw.
        Looper.prepare();

        try {
            // Each section number selects its own feed URL and therefore its own cache file. The
            // list goes to the handler with its section, and the handler makes it topics.
            msg.arg2 = rubrika;
            msg.obj = parseXml("http://news.example/mobapp/mobfeed.aspx?r=" + msg.arg2);
            // `parseXml` returns null only when parsing failed outright. A non-null list may be
            // empty, or may be the previous `topics` when the feed had no entries.
            if (msg.obj != null) {
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else {
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }

            // Most-read is fetched only while `najtopics` is null. After a success it is not
            // fetched again by this activity instance; after a null result the next section load
            // tries again.
            if (najtopics == null) {
                msg = Message.obtain();

                // get NAJ
                najtopics = parseXml("http://news.example/mobapp/mobnaj.aspx");

                if (najtopics != null) {
                    msg.arg1 = 10;
                    handler.sendMessage(msg);
                } else {
                    msg.arg1 = 20;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            msg.arg1 = 2;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Holds the list it was built with; `handler` builds a new adapter for each load instead of
     * changing this list.
     */
    public class AppAdapter extends BaseAdapter {
        private Context context;
        private List<Data> topics;
        TextView naslov;
        TextView nadnas;
        ImageView topicimg;

        public AppAdapter(Context context, List<Data> topics) {
            this.context = context;
            this.topics = topics;
        }

        @Override
        public int getCount() {
            return this.topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the article id is read from `topics` in the click
            // listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Data entry = topics.get(position);

            // A recycled row keeps the visibility and text of the entry it showed before, which is
            // why every branch below sets visibility explicitly.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.rowitem, null);
            }

            topicimg = (ImageView) rowView.findViewById(R.id.topicimg);
            LinearLayout imglay = (LinearLayout) rowView.findViewById(R.id.thumbnail);
            TextView txtime = (TextView) rowView.findViewById(R.id.txtime);

            LinearLayout imename = (LinearLayout) rowView.findViewById(R.id.ime);
            // An exception from `blok` or `tmbfoto`, such as a null string, is logged, and the
            // title and subtitle below are still filled.
            try {
                if (entry.blok.length() != 0) {
                    txtime.setText(entry.blok);
                    imename.setVisibility(View.VISIBLE);
                } else imename.setVisibility(View.GONE);

                if (entry.tmbfoto.length() != 0) {
                    imglay.setVisibility(View.VISIBLE);
                    // Shows the loading drawable until the library has fetched the thumbnail from
                    // `tmbfoto`.
                    UrlImageViewHelper.setUrlDrawable(topicimg, entry.tmbfoto, R.drawable.loading);
                } else imglay.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e("NewsApp", ex.toString());
            }

            naslov = (TextView) rowView.findViewById(R.id.naslov);
            naslov.setText(entry.naslov);

            nadnas = (TextView) rowView.findViewById(R.id.nadnas);
            nadnas.setText(entry.nadnas);

            return rowView;
        }
    }

    /**
     * Menu callbacks from the `TopMenu` created in `clickHandler`, so `pw` is set before any of
     * these runs. Each case dismisses it first, and `overridePendingTransition(0, 0)` turns off
     * the activity transition.
     */
    public void mainMenuItemSelected(int id) {
        switch (id) {
            case R.id.okvir1:
                pw.dismiss();
                break;
            case R.id.okvir2:
                pw.dismiss();
                Intent mmm = new Intent(Main.this, Kols.class);
                startActivity(mmm);
                overridePendingTransition(0, 0);
                break;
            case R.id.okvir3:
                pw.dismiss();
                Intent ib = new Intent(Main.this, Bebs.class);
                startActivity(ib);
                overridePendingTransition(0, 0);
                break;
            case R.id.okvir4:
                pw.dismiss();
                Intent ia = new Intent(Main.this, Arhiva.class);
                startActivity(ia);
                overridePendingTransition(0, 0);
                break;
            case R.id.okvir5:
                pw.dismiss();

                Intent rr = new Intent(Main.this, Report.class);
                startActivity(rr);
                overridePendingTransition(0, 0);
                break;
            case R.id.okvir6:
                pw.dismiss();
                displayConsentForm();
                break;
        }
    }

    /**
     * The menu button returns early without reloading. Any other id sets `rubrika` or leaves it
     * unchanged in the default case, and then falls through to the reload below.
     */
    public void clickHandler(View source) {

        switch (source.getId()) {
            case R.id.mmenu:
                pw = new TopMenu(this, Main.this);
                pw.setContentView(R.layout.mainmenu);
                pw.setWidgetSpecs(40, true);
                pw.setMenuListener(this);
                pw.show(findViewById(R.id.logoarea));
                return;
            // Rubrike
            case R.id.btn0:
                rubrika = 0;
                break;
            case R.id.btn1:
                rubrika = 1;
                break;
            case R.id.btn2:
                rubrika = 2;
                break;
            case R.id.btn3:
                rubrika = 3;
                break;
            case R.id.btn4:
                rubrika = 4;
                break;
            case R.id.btn5:
                rubrika = 5;
                break;
            case R.id.btn6:
                rubrika = 6;
                break;
            case R.id.btn7:
                rubrika = 7;
                break;
            case R.id.btn8:
                rubrika = 8;
                break;
            case R.id.btn9:
                rubrika = 9;
                break;
            case R.id.btn10:
                rubrika = 10;
                break;
            case R.id.btn11:
                rubrika = 11;
                break;
            case R.id.btn12:
                rubrika = 12;
                break;
            case R.id.btn15:
                rubrika = 15;
                break;
            case R.id.btn16:
                rubrika = 16;
                break;
            case R.id.btn23:
                rubrika = 23;
                break;
            case R.id.btn24:
                rubrika = 24;
                break;
            case R.id.btn25:
                rubrika = 25;
                break;
            default:
                break;
        }

        if (rubrika != 18) {
            state.showAd();
            state.loadAd();
            topiclist.setVisibility(View.GONE);
            ucitavanje.setVisibility(View.VISIBLE);
            // Threads started by earlier taps are not stopped; their list messages carry the old
            // section in `arg2` and `handler` drops them.
            th = new Thread(this);
            th.start();
            try {
                Bundle bundle = new Bundle();
                // Logs the section name from `imerubrike`; any exception from logging is printed
                // and does not block the reload.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, imerubrike[rubrika]);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "rubrika_click");
                firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //pokupi date tog i tog iz XML-a

    private List<Data> parseXml(String url) throws Exception {
        // Returns the entries collected by `DataHandler` from the feed at `url`. It returns null
        // when the parser cannot be configured or a SAX or IO error escapes, and other exceptions
        // propagate to `run`.
        SAXParserFactory spf = null;
        SAXParser sp = null;
        XMLReader xr = null;
        DataHandler handler = null;
        List<Data> _data = null;

        try {
            spf = SAXParserFactory.newInstance();
            sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            // keep external entities out of the parsed feed where the parser allows it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            handler = new DataHandler();
            xr.setContentHandler(handler);

            // pass input stream into saxparser inputsource
            try {
                xr.parse(new InputSource(getInputStream(url)));
            } catch (UserTerminatedException ex) {
                // A `UserTerminatedException` ends parsing early: code 4 is posted, which
                // `handler` has no case for, and the entries gathered so far are still read below.
                Message msg = new Message();
                msg.arg1 = 4;
                Main.this.handler.sendMessage(msg);
            }
            _data = handler.getData();

            // An empty feed yields the current `topics` instead, so the list is not blanked. This
            // also applies to the most-read URL, whose empty result becomes the current section
            // list.
            if (_data.isEmpty() && topics != null)
                _data = topics;

        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);
        }

        return _data;
    }

    /**
     * Returns true whenever an active network entry exists, without checking whether it is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Each URL has its own cache file. With a network and HTTP 200, the body is saved and then
     * reread from that file; a non-200 status returns null without touching the cache. When there
     * is no network or the download throws, the cache is used. For example, a file written 80
     * hours ago is at least 72 hours old and yields null, while one written 10 hours ago is opened
     * and code 3 is posted.
     */
    private InputStream getInputStream(String uri) throws IOException {
        String filename = getFilenameForUrl(uri);
        boolean nocache = false;
        InputStream responseStream = null;

        if (isNetworkAvailable()) {

            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet(uri);
                BasicHttpParams params = new BasicHttpParams();
                HttpClientParams.setRedirecting(params, true);

                get.setParams(params);

                HttpResponse response = client.execute(get);

                if (response.getStatusLine().getStatusCode() == 200) {

                    responseStream = response.getEntity().getContent();
                    // The download goes to a part file that replaces the cache only when complete,
                    // so a download cut short leaves the last cached copy whole.
                    FileOutputStream out = mContext.openFileOutput("part" + filename, Context.MODE_PRIVATE);
                    copyStream(responseStream, out);
                    out.close();
                    responseStream.close();
                    mContext.getFileStreamPath("part" + filename).renameTo(mContext.getFileStreamPath(filename));

                    File f = mContext.getFileStreamPath(filename);
                    // Formats as day.month.year hour:minute, for example "dd.MM.yyyy HH:mm", and
                    // this is shown in the footer after code 1.
                    refresh = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(f.lastModified());
                    responseStream = mContext.openFileInput(filename);
                    // Marks the stream as fresh so the cache fallback below is skipped.
                    nocache = true;
                } else {
                    return null;
                }
            } catch (Exception e) {

            }
        }

        if (!nocache) {
            File f = mContext.getFileStreamPath(filename);
            if (f.exists()) {
                try {
                    // Files three days old or older are refused here, and `responseStream` is
                    // still null, so the caller gets null.
                    if (System.currentTimeMillis() >= f.lastModified() + CACHE_DURATION_THREE_DAYS) {
                        return responseStream;
                    }
                    refresh = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(f.lastModified());
                    // can we read from this file?
                    responseStream = mContext.openFileInput(filename);

                    try {
                        Message msg = new Message();
                        msg.arg1 = 3;
                        // `handler` is bound to the main looper because it is a field initializer
                        // run on the UI thread, so this Toast appears on the UI thread even though
                        // the post comes from the loader.
                        handler.sendMessage(msg);
                    } catch (Exception ex) {
                    }
                } catch (Exception e) {
                    return responseStream;
                }
            }
        }
        return responseStream;
    }

    /**
     * Copies in 1024-byte chunks until `read` returns -1 and returns the total byte count; neither
     * stream is closed here.
     */
    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0, n;
        while ((n = input.read(buffer)) != -1) {
            count += n;
            output.write(buffer, 0, n);
        }
        return count;
    }

    public static String getFilenameForUrl(String url) {
        // `String.hashCode` can be negative, so names such as "-42.url" occur; the ".url" suffix
        // is what `cleanup` looks for.
        return url.hashCode() + ".url";
    }

    private static void cleanup(Context ctx) {
        if (mHasCleaned) {
            return;
        }

        mHasCleaned = true;

        try {
            String[] files = ctx.getFilesDir().list();
            if (files == null)
                return;

            for (String filename : files) {
                // Temporary "part" files also end in ".url", so leftovers from interrupted
                // downloads are aged out too.
                if (!filename.endsWith(".url"))
                    continue;

                File possibleFile = new File(ctx.getFilesDir().getAbsolutePath() + "/" + filename);
                // Deletes files older than four days. A file between three and four days old
                // survives this pass but is still refused by `getInputStream`.
                if (System.currentTimeMillis() > possibleFile.lastModified() + CACHE_DURATION_FOUR_DAYS) {
                    possibleFile.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * "Later" only dismisses, so the prompt can return at the next threshold. The rating and
     * "never" buttons each store a flag, and either flag stops both the prompt and the launch
     * counter in `Init`.
     */
    private void ShowRating() {
        // rating dialog
        final Dialog dialog = new Dialog(this, R.style.RatingDialog);
        dialog.setContentView(R.layout.lite_version);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Drago nam je što koristite našu aplikaciju, te bismo vam bili vrlo zahvalni " +
                "kad biste ocijenili našu aplikaciju na marketu jer vaše mišljenje nam pomaže pri budućim nadogradnjama aplikacije.\n\nTo zahtjeva samo " +
                "par sekundi vašeg vremena.\nHvala unaprijed! ;)");

        Button rating = (Button) dialog.findViewById(R.id.rating);
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If nothing can open the store link, the exception is printed, but `rating`
                    // is still set to 1 and the dialog closes.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvavo.news.glasslavonije"));
                    startActivity(browserIntent);

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putInt("rating", 1);
                editor.commit();
                dialog.dismiss();
            }
        });

        Button later = (Button) dialog.findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button never = (Button) dialog.findViewById(R.id.never);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putInt("never", 1);
                editor.commit();

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled `Timer` cannot be restarted, so `onResume` builds a new one through
        // `PrepareTextSwitcher`; clearing `onCreate` makes that next resume do so.
        if(timerCreated)
            timer.cancel();
        onCreate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ticker only on resumes after the first pause, and only if a ticker was ever
        // started; it restarts at headline 0.
        if(!onCreate && timerCreated)
            PrepareTextSwitcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timerCreated)
            timer.cancel();
        onCreate = false;
    }
}
