/*
 * Shows one archived newspaper article: it fetches the article as XML over HTTP, parses it with
 * SAX into a Tekstdata, and renders it into text views, a photo gallery and a comments WebView.
 * onCreate reads the article id, the id list, the position, the section index and the archive date
 * from the intent extras, then starts a thread running run. run calls parseXml, which calls
 * getInputStream, and posts the result to handler on the main thread. The arrow buttons step pos
 * through idarr with wraparound and write the new id and pos back into the intent. Font offsets
 * persist under the "fontsiz" preference, and closing a comment popup rebuilds the screen through
 * showData.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements Runnable so that the activity itself is the body of every loading thread, and run
 * reads the current vijestid when that thread starts.
 */
public class ArhivaVijest extends AnalyticsActivity implements Runnable {
	GlobalState state;
	Menu menu;
	Context mContext;
	TextView datum,nadnas,naslov,podnas,tekstvw,okvir,imerubrike,datumarhive,fbcrta;
	ScrollView scroll;
	LinearLayout ucitavanje;
	String tekst = "";
	String tdat;
	int vijestid,pos,rub;
	/**
	 * Indexed directly by rub to label the header; rub 100 is handled apart as "Najčitanije" and
	 * never indexes this array.
	 */
	String [] rubrika = {"Sve rubrike","Osijek","Regija","Hrvatska","Crna kronika","Sport","Zvjezdarnica",
			"Svijet","Ekonomija","Kultura","Autoglas","Magazin","Tv Obzor","Dome slatki dome" ,"Obitelj"};
	/**
	 * Fifteen values, one for each entry of rubrika in the same order.
	 */
	int rubids[]={0,3,4,1,8,6,9,2,7,5,10,11,12,15,16};
	/**
	 * Base text sizes in sp, to which the user offset fontsiz is added; for example body text 15
	 * with fontsiz 2 is set to 17 sp.
	 */
	float fontsiz,nnsiz=15,nsiz=20,pnsiz=17,dsiz=14,tsiz=15;
	/**
	 * Article ids of the current list; pos indexes it and vijestid is always taken from it when
	 * stepping.
	 */
	int [] idarr;
	/**
	 * Starts as an empty Tekstdata so td is not null before the first load arrives, and the share
	 * actions and gallery adapter can read its fields.
	 */
	Tekstdata td = new Tekstdata();
	/**
	 * ImageAdapter starts loading a photo URL only while this is false; the step buttons reset it
	 * to false.
	 */
	Boolean dialogCanceled=false;
	Gallery gal;
	Boolean scroll_to_comments=false;
	/**
	 * Set to 1 only for xlarge screens at default density, where it doubles the gallery image
	 * height from 170 to 340 dp.
	 */
	int tscreensize=0;
	private WebView webView;
	private SharedPreferences app_prefs;
	/**
	 * Replaced by a new client on every request in getInputStream.
	 */
	DefaultHttpClient client;
	/**
	 * Kept for MyChromeClient, which needs the activity for addContentView and setProgress.
	 */
	private Activity MyActivity;
	private LinearLayout parentLayout;
	
	 
	/**
	 * Writes the current article into the intent's own extras rather than into the bundle, so that
	 * onCreate and showData, which both read getIntent().getExtras(), reload the article last
	 * shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		Bundle extras = getIntent().getExtras();
		extras.putInt("vijestid", vijestid);
		extras.putIntArray("ids", idarr);
		extras.putInt("pos", pos);
		extras.putInt("rub", rub);
		extras.putString("datum",tdat);
		getIntent().putExtras(extras);
	  super.onSaveInstanceState(savedInstanceState);		   
	}
	
	/**
	 * Loads a banner into the view R.id.ad with a default request, once per onCreate.
	 */
	private void showAd()
	{
	    AdView adView = (AdView)findViewById(R.id.ad);

	    AdRequest adRequest=new AdRequest.Builder().build();
	    adView.setEnabled(true);
	    adView.setVisibility(View.VISIBLE);
	    adView.loadAd(adRequest);        
	    
	}

	
	/**
	 * setContentView must come before every findViewById below, and the ids must be read from the
	 * extras before the loading thread starts, because run sends vijestid in its request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arhivavijest);		
		mContext = this;
        MyActivity = this;

		showAd();
		

		
        state = ((GlobalState)getApplicationContext());
        state.showAd();
        state.loadAd();
		
		scroll_to_comments=false;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int densityDpi = metrics.densityDpi;
		
		// True only when the screen layout size bits equal XLARGE, the largest class.
		boolean tablet = (getResources().getConfiguration().screenLayout 
		        & Configuration.SCREENLAYOUT_SIZE_MASK)
		        == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		

				
		// Only xlarge screens at default density (160 dpi) get the bigger base sizes, for example
		// title 20 to 32 sp and body 15 to 22 sp.
		if(tablet && densityDpi == DisplayMetrics.DENSITY_DEFAULT){
			tscreensize=1;
			nnsiz=26;
			nsiz=32;
			pnsiz=24;
			dsiz=22;
			tsiz=22;
		}
		
		datum = (TextView)findViewById(R.id.txtDatum);
		nadnas = (TextView)findViewById(R.id.txtNadnas);
		naslov = (TextView)findViewById(R.id.txtNaslov);
		podnas = (TextView)findViewById(R.id.txtPodnas);
		tekstvw = (TextView)findViewById(R.id.txtTekst);
		okvir = (TextView)findViewById(R.id.txtOkvir);
		fbcrta = (TextView)findViewById(R.id.fbcrta);
		fbcrta.setVisibility(View.INVISIBLE);

		imerubrike = (TextView)findViewById(R.id.imerubrike);
		
		datumarhive = (TextView)findViewById(R.id.tdat);
		
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The offset defaults to 0; the menu keeps it between -4 and 6 in steps of 2, so body text
        // ranges from 11 to 21 sp on a phone.
        fontsiz = app_prefs.getFloat("fontsiz", 0);        

		datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
		nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
		naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
		podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
		tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
		okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
				
		
		// The extras are required here: a launch without "ids" fails when idarr.length is read.
		// The header shows the position from 1, so pos 0 of 12 ids reads "(1/12)".
		Bundle extras = getIntent().getExtras();
		vijestid = extras.getInt("vijestid");
		idarr = extras.getIntArray("ids");
		pos = extras.getInt("pos");
		rub = extras.getInt("rub");
		tdat = extras.getString("datum");
		if(rub==100) 
			imerubrike.setText("Najčitanije"+" ("+(pos+1)+"/"+idarr.length+")");
		else
			imerubrike.setText(rubrika[rub]+" ("+(pos+1)+"/"+idarr.length+")");
		datumarhive.setText(tdat);
	
		scroll = (ScrollView)findViewById(R.id.scroll);
		ucitavanje = (LinearLayout)findViewById(R.id.ucitavanje);
		// The article stays hidden behind the loading panel until handler receives an answer for
		// this article.
		scroll.setVisibility(View.GONE);
		ucitavanje.setVisibility(View.VISIBLE);
		Thread thread = new Thread(this);
    	thread.start();			
		
	}	
	
    /**
     * Handles the left, right and share buttons. Stepping needs a network, otherwise only a toast
     * is shown and pos stays unchanged.
     */
    public void clickHandler2(View view) throws InterruptedException {
    	switch (view.getId()) {
    	case R.id.btnleft:
    		if(isNetworkAvailable()){
    		state.showAd();
    		state.loadAd();
			// The button is enabled again right after the thread starts, not when loading ends;
			// answers for articles already stepped past are dropped by handler.
			view.setEnabled(false);
			dialogCanceled=false;
			scroll_to_comments=false;
			// Wraps backwards: from pos 0 in a list of 12 it moves to pos 11.
			if(pos>0){
				pos-=1;
			}else{
				pos = idarr.length-1;
			}
			if(rub==100) 
				imerubrike.setText("Najčitanije"+" ("+(pos+1)+"/"+idarr.length+")");
			else
				imerubrike.setText(rubrika[rub]+" ("+(pos+1)+"/"+idarr.length+")");
		    // vijestid must change before the thread starts, because run tags its message with it
		    // and handler compares against it.
		    vijestid = idarr[pos];
		    // Writing the new id and pos into the intent lets showData and a recreated activity
		    // reload this article instead of the launch one.
		    getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
    		scroll.setVisibility(View.GONE);
    		ucitavanje.setVisibility(View.VISIBLE);
			Thread thread = new Thread(this);
			 
	    	thread.start();	
	    	view.setEnabled(true);
    		}else Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
    		break;
    	case R.id.btnright:
    		if(isNetworkAvailable()){
    		state.showAd();
    		state.loadAd();
			view.setEnabled(false);
			dialogCanceled=false;
			scroll_to_comments=false;
			// Wraps forwards: from pos 11 in a list of 12 it moves to pos 0.
			if(pos<idarr.length-1){
				pos+=1;
			}else{
				pos = 0;
			}
			if(rub==100) 
				imerubrike.setText("Najčitanije"+" ("+(pos+1)+"/"+idarr.length+")");
			else
				imerubrike.setText(rubrika[rub]+" ("+(pos+1)+"/"+idarr.length+")");
		    vijestid = idarr[pos];
		    getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
    		scroll.setVisibility(View.GONE);
    		ucitavanje.setVisibility(View.VISIBLE);
			Thread thread = new Thread(this);
			 
	    	thread.start();	
			view.setEnabled(true);
    		}else Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
    		break;
    	case R.id.btnshare:
    		
    		try{
    			// Shares the article link as plain text through a chooser; any failure is
    			// swallowed and nothing is shown.
    			Intent sendIntent = new Intent();
    			sendIntent.setAction(Intent.ACTION_SEND);
    			sendIntent.putExtra(Intent.EXTRA_TEXT, td.link);
    			sendIntent.setType("text/plain");
    			startActivity(Intent.createChooser(sendIntent, "Podijeli"));
    		}catch(Exception e){}
    		
    		break;    		
    	default:
    		break;
    	}
    }	
	
	/**
	 * arg1 1 shows the parsed article and the comment frame. arg1 2 reveals the scroll view as it
	 * was and shows a connection toast. An answer for an article stepped past is dropped.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.arg2!=vijestid) return;
	    	switch (msg.arg1) {            
	        case 1: 
	        	td = (Tekstdata)msg.obj;
	        	scroll.setVisibility(View.VISIBLE);
	    		ucitavanje.setVisibility(View.GONE);
	        	
	    		// A new adapter is set on every load so the gallery count follows the new
	    		// td.fotos.
	    		gal = (Gallery)findViewById(R.id.fotkescr);
	    		gal.setSpacing(10);
	    		gal.setAdapter(new ImageAdapter(mContext));
	    		gal.setOnItemClickListener(mListItemClickListener);
	    		
	    		datum.setText(td.datum);
	    		// Empty header fields are set GONE so they take no space, not only made invisible.
	    		if(td.nadnas.length()!=0){
		    		nadnas.setText(td.nadnas);
		    		nadnas.setVisibility(View.VISIBLE);
	    		}else{
	    			nadnas.setVisibility(View.GONE);
	    		}
	    		
	    		if(td.naslov.length()!=0){
	    			naslov.setText(td.naslov);
	    			naslov.setVisibility(View.VISIBLE);
	    		}else{
	    			naslov.setVisibility(View.GONE);
	    		}

	    		if(td.podnas.length()!=0){
	    			podnas.setText(td.podnas);
	    			podnas.setVisibility(View.VISIBLE);
	    		}else{
	    			podnas.setVisibility(View.GONE);
	    		}

	    		// The body arrives as HTML and is rendered through Html.fromHtml; boxes are joined
	    		// by the parser into one HTML string.
	    		tekstvw.setText(Html.fromHtml(td.tekst));
	    		
	    		if(td.okviri.length()!=0){
	    			okvir.setText(Html.fromHtml(td.okviri));
	    			okvir.setVisibility(View.VISIBLE);
	    		}else{
	    			okvir.setVisibility(View.GONE);
	    		}
	    		
	    		fbcrta.setVisibility(View.VISIBLE);
        		webView = (WebView) findViewById(R.id.comments);
        		webView.setWebViewClient(new FaceBookClient());
        		
        		webView.setWebChromeClient(new MyChromeClient());
        		// JavaScript and multiple windows are enabled so the comment page can open popups,
        		// which MyChromeClient.onCreateWindow places in a child WebView.
        		webView.getSettings().setJavaScriptEnabled(true);
        		webView.getSettings().setAppCacheEnabled(true);
        		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        		webView.getSettings().setSupportMultipleWindows(true);
        		webView.getSettings().setSupportZoom(false); 
        		webView.getSettings().setBuiltInZoomControls(false); 
            	// The article link is appended as given as the u parameter of the comments page.
            	String url = "https://www.news-daily.example/mobapp/mobcomm.aspx?u="+td.link;
            	webView.loadUrl(url);

        		// Scrolls back to the top so a newly stepped article is not shown at the old
        		// scroll offset.
        		scroll.fullScroll(ScrollView.FOCUS_UP);

	        	break;
	        case 2:
	        	// On failure the previous article content is shown again unchanged.
	        	scroll.setVisibility(View.VISIBLE);
	    		ucitavanje.setVisibility(View.GONE);
	    		Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
	        }	        
	    }
	};

    /**
     * Item ids 0, 1 and 2 are the ones onOptionsItemSelected switches on. Shrink is hidden once
     * fontsiz reaches -4 and enlarge once it reaches 6.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuItem smanji = menu.add(0, 0, 0, "Smanji").setIcon(R.drawable.zoomout);
    	MenuItem povecaj = menu.add(0, 1, 0, "Povećaj").setIcon(R.drawable.zoomin);
    	menu.add(0, 2, 0, "Podijeli").setIcon(R.drawable.sharemenu);
    	this.menu = menu;
    	smanji.setVisible(fontsiz>-4);
    	povecaj.setVisible(fontsiz<6);
        return(super.onCreateOptionsMenu(menu));    	
    }

    /**
     * Each size step is 2 sp, applied to every text view at once and committed right away, so the
     * next onCreate or showData starts from it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        SharedPreferences.Editor ed = app_prefs.edit();
    	
        switch (item.getItemId()) {   		
            case 0:
        		fontsiz-=2;
        		datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
        		nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
        		naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
        		podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
        		tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
        		okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
        		ed.putFloat("fontsiz", fontsiz);
        		ed.commit();
        		// From -2 a shrink gives -4, which hides shrink; enlarge is shown again since the
        		// offset is now below the maximum.
        		item.setVisible(fontsiz>-4);
        		// Uses the menu saved in onCreateOptionsMenu, so this relies on that having run
        		// first.
        		menu.findItem(1).setVisible(true);
            return(true);
            
            case 1:
        		fontsiz+=2;
        		datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
        		nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
        		naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
        		podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
        		tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
        		okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
        		ed.putFloat("fontsiz", fontsiz);
        		ed.commit();
        		item.setVisible(fontsiz<6);
        		menu.findItem(0).setVisible(true);
            return(true);
            
            case 2:
        		try{
        			Intent sendIntent = new Intent();
        			sendIntent.setAction(Intent.ACTION_SEND);
        			sendIntent.putExtra(Intent.EXTRA_TEXT, td.link);
        			sendIntent.setType("text/plain");
        			startActivity(Intent.createChooser(sendIntent, "Podijeli"));
        		}catch(Exception e){}
            return(true);
            
        }
        return(false);
    }

    public void run() {
		Message msg = new Message();
		// The result goes to the handler in obj, with the article asked for in arg2, and the
		// handler takes it as td on the main thread. Anything thrown past parseXml is reported as
		// a failure too.
		msg.arg2 = vijestid;
		try{
			msg.obj = parseXml();
			if(msg.obj!=null){
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}else{
				msg.arg1 = 2;
				handler.sendMessage(msg);		
			}
		}catch(Exception e) {
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}
    }

	/**
	 * While a comment popup is open, back closes it and rebuilds the article screen through
	 * showData; otherwise it leaves the activity as usual.
	 */
	@Override
	public void onBackPressed() {
		if(childView != null) {
			childView.stopLoading();
			childView = null;
			
			scroll_to_comments = true;
			showData();
		} else {
			super.onBackPressed();
		}
	}	
	
	/**
	 * Re-inflates the article layout and reloads the article named by the intent extras. These
	 * hold the values given at launch, or the article last stepped to or written by
	 * onSaveInstanceState.
	 */
	private void showData(){
		
		// setContentView replaces the whole content, including any popup layout added with
		// addContentView, so every view reference has to be looked up again.
		setContentView(R.layout.arhivavijest);		
		mContext = this;
        MyActivity = this;

		datum = (TextView)findViewById(R.id.txtDatum);
		nadnas = (TextView)findViewById(R.id.txtNadnas);
		naslov = (TextView)findViewById(R.id.txtNaslov);
		podnas = (TextView)findViewById(R.id.txtPodnas);
		tekstvw = (TextView)findViewById(R.id.txtTekst);
		okvir = (TextView)findViewById(R.id.txtOkvir);
		imerubrike = (TextView)findViewById(R.id.imerubrike);
		datumarhive = (TextView)findViewById(R.id.tdat);
		
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fontsiz = app_prefs.getFloat("fontsiz", 0);        

		datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
		nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
		naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
		podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
		tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
		okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
				
		
		Bundle extras = getIntent().getExtras();
		vijestid = extras.getInt("vijestid");
		idarr = extras.getIntArray("ids");
		pos = extras.getInt("pos");
		rub = extras.getInt("rub");
		tdat = extras.getString("datum");
		datumarhive.setText(tdat);

		if(rub==100) 
			imerubrike.setText("Najčitanije"+" ("+(pos+1)+"/"+idarr.length+")");
		else
			imerubrike.setText(rubrika[rub]+" ("+(pos+1)+"/"+idarr.length+")");

		scroll = (ScrollView)findViewById(R.id.scroll);
		ucitavanje = (LinearLayout)findViewById(R.id.ucitavanje);
		fbcrta = (TextView)findViewById(R.id.fbcrta);
		scroll.setVisibility(View.GONE);
		ucitavanje.setVisibility(View.VISIBLE);
		Thread thread = new Thread(this);
    	thread.start();			

		
		webView.requestFocus();
		
	}
    
	private static final String TAG = "SAX XML";

	/**
	 * Builds a SAX reader with an entity resolver that returns empty input, parses the response
	 * through TekstDataHandler and returns its last entry. Parser, SAX and IO errors are logged
	 * and give null; other exceptions reach run, which reports both cases as a failure.
	 */
	private Tekstdata parseXml() throws Exception  {
		
		try {
		    /* Get a SAXParser from the SAXPArserFactory. */
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();

		    /* Get the XMLReader of the SAXParser we created. */
		    XMLReader xr = sp.getXMLReader();
		    /* External entities are never resolved. */
		    xr.setEntityResolver(new EntityResolver() {
		        public InputSource resolveEntity(String publicId, String systemId) {
		            return new InputSource(new StringReader(""));
		        }
		    });
		    /* Create a new ContentHandler and apply it to the XML-Reader*/
		    TekstDataHandler myExampleHandler = new TekstDataHandler();
		    xr.setContentHandler(myExampleHandler);

		    /* Parse the xml-data from our URL. */
            InputSource is = new InputSource(getInputStream());
		    xr.parse(is);
		    /* Parsing has finished. */

		    /* Our ExampleHandler now provides the parsed data to us. */
		    return myExampleHandler.getData();
		} catch (ParserConfigurationException e) {
		    Log.e(TAG, "sax parse error", e);
		} catch (SAXException e) {
		    Log.e(TAG, "sax error", e);
		} catch (IOException e) {
		    Log.e(TAG, "sax parse io error", e);
		}
		return null;

	}
	
	/**
	 * Returns the response body only for status 200; offline, other statuses and exceptions give
	 * null. It runs on the loading thread, so the error toast is posted through runOnUiThread.
	 */
	protected InputStream getInputStream() {
        InputStream in = null;
        if(isNetworkAvailable()){
            client = new DefaultHttpClient();
            try {
                    // Make GET request to the given URL
                    HttpGet method = new HttpGet(
                            "https://www.news-daily.example/mobapp/mobvijest.aspx?id="+vijestid);
                    HttpParams hp = new BasicHttpParams();
                    // Redirects are followed, so a redirected request still ends in the 200 case.
                    HttpClientParams.setRedirecting(hp, true);
                    method.setParams(hp);
                    HttpResponse response = client.execute(method);
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    in = response.getEntity().getContent();
           }catch(Exception e) {
           	runOnUiThread(() -> Toast.makeText(this.mContext, e.getMessage(), Toast.LENGTH_SHORT).show());
           }
        }
        return in;
     }
	   
	   /**
	    * Copies in 1024-byte chunks until read returns -1 and returns the total; for 2500 bytes it
	    * reads 1024, 1024 and 452 and returns 2500. Neither stream is closed here.
	    */
	   public static int copyStream(InputStream input, OutputStream output)  throws IOException {
	        byte[] buffer = new byte[1024]; // Adjust if you want
	        int bytesRead;
	        int size = 0;	        
	        
	        while ((bytesRead = input.read(buffer)) != -1){
	            output.write(buffer, 0, bytesRead);
	            size += bytesRead;
	        }
	        return size;
	    }

		/**
		 * Reports only whether an active network entry exists; its connection state is not
		 * checked.
		 */
		private boolean isNetworkAvailable() {
			
			ConnectivityManager connectivityManager = 
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 	return activeNetworkInfo != null;
		   
		}

	/**
	 * All fields start empty rather than null, so handler can test lengths and the parser can
	 * append boxes.
	 */
	private class Tekstdata {
		public String naslov="",nadnas="",podnas="",tekst="",datum="",link="",okviri="";
		public String[] fotos = {};
		public String[] fotoopis = {};
		public String[] ids = {};
	}
    
	/**
	 * Fills a Tekstdata from SAX events: each known closing tag stores the text gathered since the
	 * last tag into the field of the same name.
	 */
	public class TekstDataHandler extends DefaultHandler {
		private Tekstdata _data;
		private StringBuilder builder;
		/**
		 * One index shared by foto, id and fotoopis, advanced only after fotoopis. So each photo's
		 * foto and id must close before its fotoopis; for example foto, id, fotoopis all fill
		 * index 0, then brfot becomes 1.
		 */
		private int brfot=0;
		/**
		 * Counts closed okvir elements so every box after the first is appended with a separator.
		 */
		private int brokv=0;
		
		public Tekstdata getData() { return _data; }
		
	    @Override
	       public void startDocument() throws SAXException {
	           this.builder = new StringBuilder();

	       }
	    
	    @Override
	       public void endDocument() throws SAXException {
	           // Nothing to do
	       }	    
	    
	    @Override
	       public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	               throws SAXException {

	    	// Each entry starts a fresh Tekstdata, so getData returns the last entry begun. It
	    	// returns null when no entry element appears, and run turns that null into the
	    	// connection-error message. Whitespace between tags is dropped, so a field holds only
	    	// its own text.
	    	this.builder.setLength(0);
	    	if (localName.equalsIgnoreCase("entry")) 
	            _data = new Tekstdata();
	       }

	    @Override
	       public void endElement(String namespaceURI, String localName, String qName)
	                   throws SAXException {
	           if (localName.equals("naslov")) {
	                _data.naslov = this.builder.toString();
	           }
	           else if (localName.equals("nadnas")) {
	                _data.nadnas = this.builder.toString();
	           }
	           else if (localName.equals("podnas")) {
	                _data.podnas = this.builder.toString();
	           }	           
	           else if (localName.equals("tekst")) {
	        	   _data.tekst = this.builder.toString();
	           }
	           else if (localName.equals("datum")) {
	        	   _data.datum = this.builder.toString();
	           }
	           else if (localName.equals("link")) {
	        	   _data.link = this.builder.toString();
	           }
	           else if (localName.equals("foto")) {
	           	   // Each photo grows the array by one slot, keeping earlier entries, and the text
	           	   // goes into the new last slot.
	           	   _data.fotos = (String[]) resizeArray ( _data.fotos, brfot+1 ); 
	        	   _data.fotos[brfot] = this.builder.toString();
	           }	           
	           else if (localName.equals("id")) {
	           	   _data.ids = (String[]) resizeArray ( _data.ids, brfot+1 ); 
	        	   _data.ids[brfot] = this.builder.toString();
	           }	           	           
	           else if (localName.equals("fotoopis")) {
		           _data.fotoopis = (String[]) resizeArray ( _data.fotoopis, brfot+1 ); 
	        	   _data.fotoopis[brfot++] = this.builder.toString();
	           }	           
	           else if (localName.equals("okvir")) {
		           // Two boxes "A" and "B" become "A<br />*****<br />B".
		           if(brokv>0){
		        	   _data.okviri += "<br />*****<br />"+this.builder.toString();
		           }else{
		        	   _data.okviri = this.builder.toString();
		           }
	               brokv++;
	           }
	           // The builder is cleared after every closing tag and at opening tags, so an
	           // element's value is only its own character data.
	           this.builder.setLength(0);
	       }

	       // modify array to new size
	       private Object resizeArray (Object oldArray, int newSize) {
	           // Works on any array type through reflection: it allocates an array of the same
	           // component type and copies the first min(old, new) elements, so growing keeps
	           // everything and shrinking cuts the tail.
	           int oldSize = java.lang.reflect.Array.getLength(oldArray);
	           Class<?> elementType = oldArray.getClass().getComponentType();
	           Object newArray = java.lang.reflect.Array.newInstance(elementType, newSize);
	           int preserveLength = Math.min(oldSize, newSize);
	           if (preserveLength > 0)
	           System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
	           return newArray;
	       }
	      
	    
	    /**
	     * SAX may deliver one element's text in several calls, so each piece is appended rather
	     * than assigned.
	     */
	    @Override
	       public void characters(char[] ch, int start, int length) {          
	           try {
				super.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}
	           this.builder.append(ch, start, length);
	       }	
	}
	
	/**
	 * Opens Gal at the tapped position and passes the photo URLs, captions and ids of the current
	 * article.
	 */
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	Intent vp = new Intent(ArhivaVijest.this,Gal.class);
	    	Bundle bund = new Bundle();
	    	bund.putInt("pos", position);
	    	bund.putStringArray("fotoarr", td.fotos);
	    	bund.putStringArray("opisarr",td.fotoopis);
	    	bund.putStringArray("idarr",td.ids);
	    	vp.putExtras(bund);
	        startActivity(vp);
	    }
	};
	    
	/**
	 * Serves the photos of the current td; items and ids are just positions, and every call builds
	 * a new ImageView rather than reusing convertView.
	 */
	public class ImageAdapter extends BaseAdapter  {
        private Context myContext;
        public ImageAdapter(Context contctx) {
                myContext = contctx;
        }
        
		public int getCount() {
			return td.fotos.length;
		}
	
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imv = new ImageView(myContext);
            try{
	            if(!dialogCanceled) UrlImageViewHelper.setUrlDrawable(imv, td.fotos[position],R.drawable.loading);	            	            	
            }catch(Exception e){}
			imv.setScaleType(ImageView.ScaleType.FIT_START);
			// The height in dp is turned into pixels by screen density; 170 dp at density 2.0
			// gives 340 px, and width follows the image aspect.
			int dp = (tscreensize==1)? 340 : 170;
			int pixel = Math.round(dp * getBaseContext().getResources().getDisplayMetrics().density);
			imv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,pixel));
			imv.setAdjustViewBounds(true);
			return imv;
		}
			
	}
	
	/**
	 * Returning false lets the WebView load every link itself instead of handing it to another
	 * app.
	 */
	private class FaceBookClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
		}		
	}
	
	/**
	 * Opens popups from the comment page in a child WebView inside a full-screen layout placed
	 * over the article with addContentView. The child is handed back through WebViewTransport and
	 * sendToTarget so the popup loads into it.
	 */
	final class MyChromeClient extends WebChromeClient {
		
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {
            parentLayout = new LinearLayout(MyActivity);
            MyActivity.addContentView(parentLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            childView = new WebView(mContext);

            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);
            childView.setWebViewClient(new FaceBookClient());
            childView.setWebChromeClient(this);
            childView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));            
            parentLayout.addView(childView);
            
            childView.requestFocus();
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
        	// WebView progress runs 0 to 100, while the window progress scale runs to 10000, hence
        	// the factor of 100.
        	MyActivity.setProgress(progress * 100);
        }
        @Override
        public void onCloseWindow(WebView window) {
        	childView = null;
        	scroll_to_comments = true;
        	showData();
        }
    }
	
	/**
	 * Non-null only while a popup window is open; onBackPressed checks it to decide whether back
	 * closes the popup or the activity.
	 */
	private WebView childView = null;
	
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
