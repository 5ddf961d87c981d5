/*
 * Shows a list of columns read from an XML feed, using the network when it is available and a
 * cached copy of the feed otherwise. onCreate and clickHandler start a worker thread on this
 * activity's run(). run() calls parseXml, which calls getInputStream and then fills KolsData items
 * through a SAX handler. The outcome is posted to the UI-thread handler as a Message whose arg1
 * selects the case: 1 shows the list, 2 clears it, 3 reports that cached data was used. The fields
 * topics, refresh and idarr are written by the worker and read by the handler and the click
 * listener.
 */
package com.alvavo.news.glasslavonije;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementing Runnable lets each load start as new Thread(this). TopMenu delivers menu picks back
 * through mainMenuItemSelected.
 */
public class Kols extends AnalyticsActivity implements Runnable, TopMenu.MainMenuListener {

	/**
	 * Set in onCreate to the activity itself. The worker uses it for private file I/O and the
	 * handler uses it for toasts.
	 */
	private Context mContext;

	public final static int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, the same unit as File.lastModified().
	 */
	public final static int CACHE_DURATION_ONE_DAY = 1000 * 60 * 60 * 24;

	public final static int CACHE_DURATION_TWO_DAYS = CACHE_DURATION_ONE_DAY * 2;

	/**
	 * 259,200,000 ms. This is the only duration getInputStream checks when it falls back to the
	 * cache.
	 */
	public final static int CACHE_DURATION_THREE_DAYS = CACHE_DURATION_ONE_DAY * 3;

	public final static int CACHE_DURATION_FOUR_DAYS = CACHE_DURATION_ONE_DAY * 4;

	public final static int CACHE_DURATION_FIVE_DAYS = CACHE_DURATION_ONE_DAY * 5;

	public final static int CACHE_DURATION_SIX_DAYS = CACHE_DURATION_ONE_DAY * 6;

	/**
	 * 604,800,000 ms, which is still below Integer.MAX_VALUE (2,147,483,647), so the int
	 * multiplication does not overflow.
	 */
	public final static int CACHE_DURATION_ONE_WEEK = CACHE_DURATION_ONE_DAY * 7;

	private ListView topiclist;

	/**
	 * Loading panel that is visible while a worker runs. It is always toggled opposite to
	 * topiclist.
	 */
	LinearLayout ucitavanje;

	/**
	 * Replaced by each worker run. parseXml returns this previous list when a new parse finds no
	 * entries.
	 */
	List<KolsData> topics;

	// vrijeme obnove
	String refresh = "";

	private AppAdapter adapter;

	private URL feedUrl;

	int rubrika;

	/**
	 * Column ids in list order, rebuilt on every successful load and passed to the detail screen
	 * together with the clicked position.
	 */
	int[] idarr;

	TextView txtFooter;

	TextView[] btnRubrike = new TextView[19];

	/** Klik na izbornik ili osvježavanje popisa **/
	public void clickHandler(View v) {

		if (v.getId() != R.id.mmenu) {
			topiclist.setVisibility(View.GONE);
			ucitavanje.setVisibility(View.VISIBLE);

			new Thread(this).start();

		} else {
			pw = new TopMenu(this, this);
			pw.setContentView(R.layout.mainmenu);
			pw.setWidgetSpecs(40, true);
			pw.setMenuListener(this);
			pw.show(findViewById(R.id.logoarea));

		}

	}

	/**
	 * Read by KolsDataHandler.startElement. When it is true, the next opening tag throws
	 * UserTerminatedException and parsing stops.
	 */
	Boolean dialogCanceled = false;

	@Override

	public void onBackPressed() {

		super.onBackPressed();

	}

	TopMenu pw;

	/**
	 * Initializes the ads SDK, then requests a banner into the view with id ad and makes that view
	 * visible.
	 */
	private void showAd() {

		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");

		AdView ad = (AdView) findViewById(R.id.ad);

		AdRequest adRequest = new AdRequest.Builder().build();

		ad.setEnabled(true);

		ad.setVisibility(View.VISIBLE);

		ad.loadAd(adRequest);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kols);
		mContext = this;

		showAd();

		// The application context is cast to GlobalState. An ad that is already loaded is shown
		// first, and a new load is started in either case.
		GlobalState mglobalState = (GlobalState) getApplicationContext();

		if (mglobalState.isAdLoaded()) {

			mglobalState.showAd();

		}

		mglobalState.loadAd();

		rubrika = 0;

		txtFooter = (TextView) findViewById(R.id.txtFooter);
		// pronađi view u rasporedu
		topiclist = (ListView) findViewById(R.id.tlist);

		// A 200-pixel grey spacer is added as a non-selectable footer. Because it comes after
		// every item, list positions still match indexes into topics.
		View v = new View(this);
		v.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 200));

		v.setBackgroundColor(Color.parseColor("#dedede"));
		topiclist.addFooterView(v, null, false);

		ucitavanje = (LinearLayout) findViewById(R.id.ucitavanje);

		// The list stays hidden until the handler receives the worker's message.
		topiclist.setVisibility(View.GONE);
		ucitavanje.setVisibility(View.VISIBLE);

		// stvoriti novi thread
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {

		Message m = new Message();

		// Each load runs on a fresh thread, so prepare is called only once per thread. A second
		// call on the same thread would throw.
		Looper.myLooper();
		Looper.prepare();

		try {

			topics = parseXml(rubrika);

			// parseXml returns null when a parser or I/O exception was caught and logged inside
			// it.
			if (topics != null) {

				// uspješno parsirano
				m.arg1 = 1;

				handler.sendMessage(m);

			} else {

				// vjerojatno problem sa Internet konekcijom (nema feeda)
				m.arg1 = 2;

				handler.sendMessage(m);
			}

		} catch (Exception e) {

			// vjerojatno problem sa Internet konekcijom (nema feeda)
			m.arg1 = 2;

			handler.sendMessage(m);
			e.printStackTrace();

		}

	}

	/**
	 * Only the presence of an active network is tested.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null;
	}

	/**
	 * When online, the feed is downloaded, stored in the cache file and reopened from disk. When
	 * offline or when the download fails, the cached file is used if it is younger than three
	 * days, and arg1 3 is posted. The method returns null if the status is not 200, if no cache
	 * file exists, or if the cache is too old.
	 */
	private InputStream getInputStream() throws IOException {
		InputStream stream = null;

		// The online and offline paths derive the same file name, so both read and write one cache
		// entry.
		String filename = getFilenameForUrl("http://news.example/mobapp/mobkolfeed.aspx");

		boolean success = isNetworkAvailable();

		// da li je online
		if (success) {

			DefaultHttpClient client = new DefaultHttpClient();

			try {

				HttpGet httpGet = new HttpGet(
						"http://news.example/mobapp/mobkolfeed.aspx");

				// prati preusmjeravanja
				BasicHttpParams params = new BasicHttpParams();
				// Redirects are followed, so the status checked below is that of the final
				// response.
				HttpClientParams.setRedirecting(params, true);
				httpGet.setParams(params);

				HttpResponse response = client.execute(httpGet);

				// A status other than 200 returns immediately, without falling back to the cache.
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}

				stream = response.getEntity().getContent();

				// The body is written to the cache file first and then read back, so the parser
				// always reads from disk and the cache holds the latest copy. The copy goes to a
				// part file that replaces the cache only when complete, so a download cut short
				// leaves the last cached copy whole.
				FileOutputStream fos = mContext.openFileOutput("part" + filename,
						Context.MODE_PRIVATE);

				copyStream(stream, fos);
				fos.close();
				stream.close();
				mContext.getFileStreamPath("part" + filename).renameTo(mContext.getFileStreamPath(filename));

				// dohvati XML spremljen u cache

				File cachedXML = mContext.getFileStreamPath(filename);

				// The stamp comes from the cache file's modification time, which is the moment the
				// download was stored. It is shown as day.month.year hours:minutes.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				refresh = sdf.format(cachedXML.lastModified());

				stream = mContext.openFileInput(filename);

				if (stream != null) {

					success = true;

				}

			} catch (Exception e) {

				// Any failure on the online path, whether network or file, falls through to the
				// cache check below.
				success = false;

			}

		}

		if (!success) {

			// Check cache
			File cachedXML = mContext.getFileStreamPath(filename);

			if (cachedXML.exists()) {

				try {

					// Example: for a file written at time T, the cache is accepted until T +
					// 259,200,000 ms. From that moment on, the method returns without opening the
					// cache.
					if (System.currentTimeMillis() >= cachedXML.lastModified()
							+ CACHE_DURATION_THREE_DAYS) {
						return stream;
					}

					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd.MM.yyyy HH:mm");

					refresh = sdf.format(cachedXML.lastModified());

					stream = mContext.openFileInput(filename);

				} catch (Exception e) {
					return stream;
				}

				try {
					// problem Internet konekcije, podaci iz cachea
					Message m = new Message();
					// The notice is posted before returning. The arg1 1 message that follows a
					// successful parse then fills the list.
					m.arg1 = 3;

					handler.sendMessage(m);

				} catch (Exception e) {
				}
			}
		}

		return stream;
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message m) {
			switch (m.arg1) {

			case 1:

				// uspješan parsing i obrada podataka
				idarr = new int[topics.size()];

				for (int i = 0; i < topics.size(); i++) {

					idarr[i] = topics.get(i).id;

				}

				adapter = new AppAdapter(Kols.this.mContext, topics);

				topiclist.setAdapter(adapter);

				topiclist.setOnItemClickListener(mListItemClickListener);

				// obnovljeno
				txtFooter.setText("Osvježeno: " + refresh);

				topiclist.setVisibility(View.VISIBLE);
				ucitavanje.setVisibility(View.GONE);

				break;

			case 2:

				topiclist.setVisibility(View.VISIBLE);
				ucitavanje.setVisibility(View.GONE);

				// problem sa Internet konekcijom (nema feeda)
				Toast.makeText(Kols.this.mContext,
						"Problem s vezom na internet.", Toast.LENGTH_SHORT)
						.show();

				// On failure the list and the footer stamp are both cleared, so stale data is not
				// shown without its time.
				topiclist.setAdapter(null);

				refresh = "";
				txtFooter.setText("");

				break;

			case 3:

				// problem sa Internet konekcijom (ima feeda)
				Toast.makeText(
						Kols.this.mContext,
						"Problem s vezom na internet.\nPodaci učitani iz memorije uređaja.",
						Toast.LENGTH_SHORT).show();

				break;

			}
		}

	};

	/**
	 * Exceptions from configuring the parser, from the parse itself or from I/O are logged here
	 * and yield null. Other exceptions propagate to run().
	 */
	private List<KolsData> parseXml(int rubrika) throws Exception {
		List<KolsData> datas = null;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// vanjski entiteti nisu potrebni
			try {
				// If the reader rejects these features, the error is logged and parsing goes on
				// with its defaults.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.e("SAX XML", "sax feature error", e);
			}
			KolsDataHandler theSaxHandler = new KolsDataHandler();
			xmlreader.setContentHandler(theSaxHandler);
			try {
				// After a cancel, arg1 4 is posted, and the entries collected before the cancel
				// are still returned below.
				xmlreader.parse(new InputSource(getInputStream()));
			} catch (UserTerminatedException e) {
				Message m = new Message();
				m.arg1 = 4;

				handler.sendMessage(m);
			}

			datas = theSaxHandler.getData();

			// Example: a feed with no entry elements gives an empty list. If an earlier load had
			// filled topics, that earlier list is kept instead.
			if (datas.isEmpty() && topics != null) {
				datas = topics;
			}

		} catch (ParserConfigurationException e) {
			Log.e("SAX XML", "sax parse error", e);
		} catch (SAXException e) {
			Log.e("SAX XML", "sax error", e);
		} catch (IOException e) {
			Log.e("SAX XML", "sax parse io error", e);

		}

		return datas;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Custom Adapter
	 */
	public class AppAdapter extends BaseAdapter {

		private Context context;

		private List<KolsData> topics;

		public AppAdapter(Context context, List<KolsData> topics) {
			this.context = context;
			this.topics = topics;
		}

		public int getCount() {
			return topics.size();
		}

		public Object getItem(int position) {
			return topics.get(position);
		}

		TextView naslovkolumne;
		TextView naslov;
		TextView kolumnist;

		ImageView topicimg;

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			KolsData data = topics.get(position);

			// A row view is inflated only when no recycled view is offered. Child lookups and
			// values are redone on every call.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.kol_rowitem, null);
			}

			topicimg = (ImageView) convertView.findViewById(R.id.topicimg);

			LinearLayout img = (LinearLayout) convertView
					.findViewById(R.id.thumbnail);
			try {
				// foto defaults to the empty string, so an entry without a photo hides the
				// thumbnail. Both branches set visibility, so recycled rows never keep a stale
				// state.
				if (data.foto.length() != 0) {
					img.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(topicimg, data.foto,
							R.drawable.loading);
				} else {
					img.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Log.e("NewsReader", "Kols listview error");
			}

			naslovkolumne = (TextView) convertView
					.findViewById(R.id.naslovkolumne);
			naslovkolumne.setText(data.naskol);

			kolumnist = (TextView) convertView.findViewById(R.id.kolumnist);
			kolumnist.setText(data.kolumnist);

			naslov = (TextView) convertView.findViewById(R.id.naslov);
			naslov.setText(data.naslov);

			return convertView;
		}
	}

	/**
	 * startDocument resets the list, each entry tag starts a new KolsData, and each child end tag
	 * copies the text collected so far into a field. The closing entry tag adds the item to the
	 * list.
	 */
	public class KolsDataHandler extends DefaultHandler {

		// ===========================================================
		// Fields
		// ===========================================================

		private List<KolsData> topics;

		private KolsData _data;

		private StringBuilder builder;

		public List<KolsData> getData() {
			return this.topics;
		}

		@Override
		public void startDocument() throws SAXException {
			this.topics = new ArrayList<KolsData>();

			builder = new StringBuilder();
		}

		@Override
		public void endDocument() throws SAXException {

			// Nothing to do
		}

		/** Gets be called on opening tags like: */

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			if (dialogCanceled) {
				throw new UserTerminatedException();
			}
			// Whitespace between tags is dropped, so a field holds only its own text.
			builder.setLength(0);

			// Entry matching ignores case, while the field tags below are matched exactly.
			if (localName.equalsIgnoreCase("entry")) {
				this._data = new KolsData();
			}
		}

		/** Gets be called on closing tags like: */
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			if (localName.equals("naslovkolumne")) {

				this._data.naskol = builder.toString();

			}

			else if (localName.equals("naslov")) {

				this._data.naslov = builder.toString();

			}

			else if (localName.equals("kolumnist")) {

				this._data.kolumnist = builder.toString();

			}

			else if (localName.equals("foto")) {

				this._data.foto = builder.toString();

			}

			else if (localName.equals("kolumnaid")) {

				try {

					// A value that is not numeric is logged and leaves id at its default of 0.
					this._data.id = Integer.parseInt(builder.toString());

				} catch (Exception e) {

					Log.e("NewsReader", e.getMessage());

				}

			}

			else if (localName.equals("datum")) {

				this._data.datum = builder.toString();

			}

			else if (localName.equalsIgnoreCase("entry")) {

				this.topics.add(this._data);

			}

			// Cleared at every opening and closing tag, so builder holds only the element's own
			// text.
			builder.setLength(0);

		}

		/**
		 * Gets be called on the following structure: <tag>characters</tag>
		 */
		@Override
		public void characters(char ch[], int start, int length) {
			try {
				super.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// A single text node may arrive in several chunks, so the text is appended rather than
			// assigned.
			builder.append(ch, start, length);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and returns the byte total; neither stream
	 * is closed here. Example: 2,500 bytes arrive as reads of 1024, 1024 and 452, and 2500 is
	 * returned.
	 */
	public static int copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];

		int bytesRead;
		int copied = 0;

		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
			copied += bytesRead;
		}

		return copied;
	}

	/**
	 * The name is the decimal hash code of the URL plus ".url", so it starts with a minus sign
	 * when the hash is negative.
	 */
	public static String getFilenameForUrl(String url) {
		return String.valueOf(url.hashCode()) + ".url";
	}

	@Override
	public void mainMenuItemSelected(int id) {

		switch (id) {

		case R.id.okvir2:

			pw.dismiss();

			break;

		case R.id.okvir1:

			pw.dismiss();

			finish();

			overridePendingTransition(0, 0);

			break;

		case R.id.okvir3:

			pw.dismiss();

			Intent intent1 = new Intent(this, Bebs.class);
			startActivity(intent1);
			finish();

			overridePendingTransition(0, 0);

			break;

		case R.id.okvir4:

			pw.dismiss();

			Intent intent2 = new Intent(this, Arhiva.class);
			startActivity(intent2);
			finish();

			overridePendingTransition(0, 0);

			break;

		case R.id.okvir5:

			pw.dismiss();

			Intent intent3 = new Intent(this, Report.class);

			startActivity(intent3);
			finish();

			overridePendingTransition(0, 0);

			break;

		}

	}

	/**
	 * Opening a column requires a network. The column id, the full id array and the position are
	 * passed under the keys vijestid, ids and pos.
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			if (isNetworkAvailable()) {

				// eksplicitni intent za detalje kolumne
				Intent intent = new Intent(Kols.this, Kolumna.class);

				Bundle b = new Bundle();

				b.putInt("vijestid", Kols.this.topics.get(position).id);
				b.putIntArray("ids", idarr);
				b.putInt("pos", position);

				intent.putExtras(b);

				startActivity(intent);

			} else {
				// problem sa Internet konekcijom
				Toast.makeText(Kols.this.mContext,
						"Problem s vezom na internet.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
