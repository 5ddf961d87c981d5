/*
 * Shows one news article, fetched as XML by its id, and lets the user step through a list of
 * article ids, change text size, share the link, open the photos and read a comments web page.
 * onCreate reads the article id, the id list, the position and the section from the Intent extras,
 * shows a loading panel and starts a thread on run(). run() calls parseXml, which reads
 * getInputStream's HTTP response through TekstDataHandler into a Tekstdata and posts it to handler
 * on the UI thread, where the views, gallery and comments WebView are filled. Navigation writes
 * the new id and position back into the Intent, because showData and a recreated activity read
 * them from there.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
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
 * Implements Runnable so that each load can start a new Thread(this); several loads may overlap,
 * and the handler keeps only the answer whose id matches vijestid.
 */
public class Vijest extends AnalyticsActivity implements Runnable{
	Context mContext;
	private Activity MyActivity;
	TextView datum, nadnas, naslov, podnas, tekstvw, okvir, imerubrike, fbcrta;
	Gallery gal;
	IAds iad;
	/**
	 * Id of the article currently wanted, always idarr[pos] after a step; the handler compares it
	 * with Message.arg2 to drop stale answers.
	 */
	int vijestid;
	int[] idarr;
	private WebView webView;
	private LinearLayout parentLayout;
	/**
	 * rub indexes rubrika, except the value 100, which stands for the most-read list and gets its
	 * own label.
	 */
	int pos, rub, appid=105;
	String tekst="";
	LinearLayout ucitavanje;
	ScrollView scroll;
	private SharedPreferences app_prefs;
	/**
	 * Base text sizes in sp, to which the user offset fontsiz is added, e.g. a title of 20 with
	 * fontsiz -2 is drawn at 18 sp.
	 */
	float fontsiz, nnsiz=15, nsiz=20, pnsiz=17, dsiz=14, tsiz=15;
	GlobalState state;
    /**
     * Starts as an empty record, so sharing and the gallery see empty values, not null, before the
     * first load ends.
     */
    Tekstdata td=new Tekstdata();
    Menu menu;
    /**
     * Indexed by rub, so rub must lie in 0..25 or be 100; the empty strings are indexes with no
     * section label.
     */
    String[] rubrika={"Aktualno","Novosti","Svijet","Osijek","Regija","Kultura","Sport","Ekonomija","Crna kronika","Zvjezdarnica",
    		"Auto Glas", "Magazin", "Tv Obzor", "","","Dome slatki dome", "Zdravlje", "Čestitamo roditeljima", "Kolumne", "", "", "", "", "Gastro", "Tehno", "Učionica"};
    DefaultHttpClient client;
    Boolean scroll_to_comments=false;
    /**
     * While true, gallery cells skip loading their image; every step to another article sets it
     * back to false.
     */
    Boolean dialogCanceled=false;
    /**
     * Set to 1 on extra-large screens of default density, which get larger base text sizes and
     * double-height photos.
     */
    int tscreensize=0;
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
            // Keeps the current article in the Intent's extras rather than in savedInstanceState,
            // so a recreated activity reads it back in onCreate through getIntent().
            Bundle extras=getIntent().getExtras();
            extras.putInt("vijestid", vijestid);
            extras.putIntArray("ids", idarr);
            extras.putInt("pos", pos);
            extras.putInt("rub", rub);

            getIntent().putExtras(extras);
            super.onSaveInstanceState(savedInstanceState);
    }
	
	/**
	 * Loads the banner with the emulator registered as a test device.
	 */
	private void showAd(){
		AdView avw=(AdView)findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		avw.setEnabled(true);
		avw.setVisibility(View.VISIBLE);
		avw.loadAd(adRequest);
	}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vijest);
    mContext = this;
    MyActivity=this;

    // The ads SDK is initialised before showAd makes its first request.
    MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");	

	showAd();
    
    state = ((GlobalState)getApplicationContext());
    state.showAd();
    state.loadAd();
    scroll_to_comments=false; 

    
    // Only an extra-large screen at the default density (160 dpi) switches to the bigger sizes,
    // e.g. the title grows from 20 to 32 sp; larger screens at other densities keep the small set.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int densityDpi =  dm.densityDpi;
    int screenSize = getResources().getConfiguration().screenLayout &
		    Configuration.SCREENLAYOUT_SIZE_MASK;
    if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && densityDpi==DisplayMetrics.DENSITY_DEFAULT){
    	tscreensize=1;
    	nnsiz=26; nsiz=32; pnsiz=24; dsiz=22; tsiz=22;
    }

    datum = (TextView) findViewById(R.id.txtDatum);
    nadnas = (TextView) findViewById(R.id.txtNadnas);
    naslov = (TextView) findViewById(R.id.txtNaslov);
    podnas = (TextView) findViewById(R.id.txtPodnas);
    tekstvw = (TextView) findViewById(R.id.txtTekst);
    okvir = (TextView) findViewById(R.id.txtOkvir);
    fbcrta=(TextView) findViewById(R.id.fbcrta);
    fbcrta.setVisibility(View.INVISIBLE);
    imerubrike=(TextView) findViewById(R.id.imerubrike);
    app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // 0 is used when the user never changed the size.
    fontsiz=app_prefs.getFloat("fontsiz", 0);
    
    datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
    nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
    naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
    podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
    tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
    okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
    
    // The launching Intent must carry "ids" and "rub"; a missing id array would fail on
    // idarr.length below.
    Bundle extras=getIntent().getExtras();
    vijestid=extras.getInt("vijestid");
    idarr=extras.getIntArray("ids");
    pos=extras.getInt("pos");
    rub=extras.getInt("rub");
    // The label shows the position counted from one, e.g. rub 6 and pos 2 in ten ids gives "Sport
    // (3/10)".
    if (rub==100){
    	imerubrike.setText("Najčitanije ("+ (pos+1)+"/"+idarr.length+")");
    }
    else
    	imerubrike.setText(rubrika[rub]+" ("+ (pos+1)+"/"+idarr.length+")");

	scroll=(ScrollView)findViewById(R.id.scroll);
    ucitavanje=(LinearLayout) findViewById(R.id.ucitavanje);
    // The content stays hidden until the handler answers, for data or for failure.
    scroll.setVisibility(View.GONE);    
    ucitavanje.setVisibility(View.VISIBLE);    
    (new Thread(this)).start();          
}

/**
 * Dispatches on the clicked view's id: previous, next and share.
 */
public void clickHandler2(View target) throws InterruptedException {
	Intent intent;
	switch (target.getId()){
	case R.id.btnleft:
    	// The offline check comes before pos changes, so a refused step leaves the current article
    	// and label untouched.
    	if (!isNetworkAvailable()){
        	Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
    		return;
    	}

		state = ((GlobalState)getApplicationContext());
        state.showAd();
        state.loadAd();

		target.setEnabled(false);
		dialogCanceled=false;
		scroll_to_comments=false; 
		// Stepping back from the first article wraps to the last, e.g. pos 0 of 5 ids becomes 4.
		if (pos>0)
			pos--;
		else
			pos=idarr.length-1;
		if (rub==100){
        	imerubrike.setText("Najčitanije (" + (pos+1) + "/" + idarr.length+")");
        }
        else
        	imerubrike.setText(rubrika[rub]+" (" + (pos+1) + "/" + idarr.length+")");
		vijestid=idarr[pos];
		// Stored in the Intent so showData and a recreated activity load this article, not the one
		// first opened.
		getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
		scroll.setVisibility(View.GONE);    
    	ucitavanje.setVisibility(View.VISIBLE);    
	    (new Thread(this)).start();
        // The button is enabled again as soon as the thread starts, not when loading ends; rapid
        // clicks start several loads and only the newest id's answer is shown.
        target.setEnabled(true);
		break;
	case R.id.btnright:
    	if (!isNetworkAvailable()){
        	Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
    		return;
    	}
		state = ((GlobalState)getApplicationContext());
        state.showAd();
        state.loadAd();
		target.setEnabled(false);
		dialogCanceled=false;
		scroll_to_comments=false; 
		// Stepping forward from the last article wraps to the first.
		if (pos<idarr.length-1)
			pos++;
		else 
			pos=0;
        if (rub==100){
        	imerubrike.setText("Najčitanije (" + (pos+1) + "/" + idarr.length+")");
        }
        else
        	imerubrike.setText(rubrika[rub]+" (" + (pos+1) + "/" + idarr.length+")");
		vijestid=idarr[pos];
		getIntent().putExtra("vijestid", vijestid).putExtra("pos", pos);
		scroll.setVisibility(View.GONE);    
    	ucitavanje.setVisibility(View.VISIBLE);    
	    (new Thread(this)).start();          
        target.setEnabled(true);
		break;
	// Shares td.link, which is empty until an article has loaded; any failure to start the chooser
	// is swallowed.
	case R.id.btnshare:
		try{
	    	intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_TEXT, td.link); 
	        intent.setType("text/plain");
	        startActivity(Intent.createChooser(intent, "Podijeli"));
		}
		catch (Exception ex){
			
		}
		break;
		}
}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
	MenuItem mi=menu.add(0, 0, 0, "Smanji");
	mi.setIcon(R.drawable.zoomout);
	mi=menu.add(0, 1, 0, "Povećaj");
	mi.setIcon(R.drawable.zoomin);	
	mi=menu.add(0, 2, 0, "Podijeli");
	mi.setIcon(R.drawable.sharemenu);	
	this.menu=menu;
	(menu.findItem(0)).setVisible(fontsiz>-4);		
	(menu.findItem(1)).setVisible(fontsiz<6);		
	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// commit() writes synchronously, so the new size is stored before the next article or
		// showData reads it.
		Editor editor=app_prefs.edit();
		switch (item.getItemId()){
		case 0:
			// One step is 2 sp, applied to all six text views at once and saved for later
			// articles.
			fontsiz-=2;
	        datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
	        nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
	        naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
	        podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
	        tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
	        okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
			editor.putFloat("fontsiz", fontsiz);
			editor.commit();
			// The item hides itself at its limit, and the opposite item is shown again since the
			// offset moved away from its limit.
			item.setVisible(fontsiz>-4);
			(menu.findItem(1)).setVisible(true);			
			break;
		case 1:
			fontsiz+=2;
	        datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
	        nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
	        naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
	        podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
	        tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
	        okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
			editor.putFloat("fontsiz", fontsiz);
			editor.commit();
			item.setVisible(fontsiz<6);
			(menu.findItem(0)).setVisible(true);			
			break;
		case 2:
			Intent intent;
			try{
		    	intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.putExtra(Intent.EXTRA_TEXT, td.link); 
		        intent.setType("text/plain");
		        startActivity(Intent.createChooser(intent, "Podijeli"));
			}
			catch (Exception ex){
				
			}
			break;			
		default:
			// Ids not added here return false, so other handling of the item can run.
			return false;
		}
		return true;
	}
	
	
	@Override
	public void run() {
        // A new Message per load; arg2 records the id current when the thread runs, for the
        // handler's stale check.
        Message msg = new Message();              
        // This runs on a background thread. obj is the parse result, which is null when the fetch
        // or parse fails, and arg2 the article asked for. arg1 tells the handler which case it is:
        // 1 means data, 2 means failure, also when anything is thrown.
        msg.arg2 = vijestid;
		try{
		
        // The parse result is stored in obj and tested for null in one step.
        if((msg.obj=parseXml())!=null)
        {
           msg.arg1 = 1;   //Found it, send it to the handler                                
           handler.sendMessage(msg);                                
        }
        else 
        {                                       
           msg.arg1 = 2;  //Error- could not retrieve data                                 
           handler.sendMessage(msg);    
        }
		}
		catch (Exception ex){
           msg.arg1 = 2;
           handler.sendMessage(msg);
		}
	}
	
    /**
     * Built as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage may touch views.
     */
    private Handler handler = new Handler() { 
        @Override                                
        public void handleMessage(Message msg) 
        {                 
           // Both cases hide the loading panel and show the scroll view again. An answer for an
           // article stepped past is dropped: the newest article's answer follows it.
           if (msg.arg2!=vijestid) return;
           switch (msg.arg1) 
           {                       
           case 1: 
        	   // td is replaced only for the current id, so share, the gallery and the photo
        	   // viewer all read the shown article.
        	   td=(Tekstdata) msg.obj;
        	   try{
        		   		
        	            // Logs the article view with its section name, using the same label as
        	            // imerubrike; a failure is printed and the article is still shown.
        	            Bundle extras = new Bundle();
        	           	if (rub==100)
        	           		extras.putString("item_id", "Vijest iz: Najčitanije");
        	            else
        	            	extras.putString("item_id", "Vijest iz: "+rubrika[rub]);
        	            extras.putString("content_type", "Vijest");
        	            firebase.logEvent("select_content", extras);
        	        }
        	        catch (Exception ex){
        	        	ex.printStackTrace();
        	        }
        	   
           		scroll.setVisibility(View.VISIBLE);    
               	ucitavanje.setVisibility(View.GONE);    
           		
	            // A new adapter per article, so the gallery count follows the new td.fotos.
	            gal = (Gallery) findViewById(R.id.fotkescr);
	            gal.setSpacing(10);
	            gal.setAdapter(new ImageAdapter(mContext));
	
	            gal.setOnItemClickListener(mListItemClickListener);
	            
	            datum.setText(td.datum);
	            // Headline parts the XML left empty are hidden instead of leaving blank space.
	            if (td.nadnas.length()!=0){
	            	nadnas.setText(td.nadnas);
	            	nadnas.setVisibility(View.VISIBLE);
	            }
	            else
	            	nadnas.setVisibility(View.GONE);
	            if (td.naslov.length()!=0){
	            	naslov.setText(td.naslov);
	            	naslov.setVisibility(View.VISIBLE);
	            }
	            else
	            	naslov.setVisibility(View.GONE);
	            if (td.podnas.length()!=0){
	            	podnas.setText(td.podnas);
	            	podnas.setVisibility(View.VISIBLE);
	            }
	            else
	            	podnas.setVisibility(View.GONE);
	            
	            // The body and boxes are HTML and are rendered through Html.fromHtml.
	            tekstvw.setText(Html.fromHtml(td.tekst));
	            if (td.okviri.length()!=0){
	            	okvir.setText(Html.fromHtml(td.okviri));	            
	                okvir.setVisibility(View.VISIBLE);
	            }
	            else
	            	okvir.setVisibility(View.GONE);
	            fbcrta.setVisibility(View.VISIBLE);

			    webView=(WebView)findViewById(R.id.comments);
			    webView.setWebViewClient(new FaceBookClient());
			    webView.setWebChromeClient(new MyChromeClient());
			    // JavaScript and multiple windows are enabled so the comments page can open
			    // popups, which reach MyChromeClient.onCreateWindow.
			    webView.getSettings().setJavaScriptEnabled(true);
			    webView.getSettings().setAppCacheEnabled(true);
			    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			    webView.getSettings().setSupportMultipleWindows(true);
			    webView.getSettings().setSupportZoom(false);
			    webView.getSettings().setBuiltInZoomControls(false);			    
			    // The comments page is addressed by the article's link, so it is loaded only after
			    // td holds the new article.
			    String url="https://www.news.example/mobapp/mobcomm.aspx?u="+td.link;
			    webView.loadUrl(url);
	            
				break;
           case 2:
               // On failure the previous article's text stays in the views and only the message
               // tells the user.
               scroll.setVisibility(View.VISIBLE);    
               ucitavanje.setVisibility(View.GONE);    
				
				Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
				break;
			}
        }                
    };
   
    /**
     * Returns the record built by TekstDataHandler, or null on parser set-up, SAX or I/O errors
     * and when the XML held no entry element; other runtime exceptions reach run().
     */
    private Tekstdata parseXml()
    {
    	try{ 	    	
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		SAXParser sp = spf.newSAXParser();
    	    XMLReader xr = sp.getXMLReader();
    	    TekstDataHandler handler=new TekstDataHandler();
    	    xr.setContentHandler(handler);

    	    InputSource is = new InputSource(getInputStream());
			xr.parse(is);

    		
    		// A document without an entry element leaves the handler's record null, which run()
    		// treats as failure.
    		Tekstdata data = handler.getData();
    		return data;
    		} 
    		catch (ParserConfigurationException e) {
    		Log.e("SAX XML", "sax parse error", e);
    		} 
    		catch (SAXException e) {
    		Log.e("SAX XML", "sax error", e);
    		} 
    		catch (IOException e) {
    		Log.e("SAX XML", "sax parse io error", e);
    	}
    	return null;
    }
	
    /**
     * Runs on the load thread: it builds a new client per call, sends a GET for vijestid with
     * redirects followed, and returns the body stream only for status 200; otherwise it returns
     * null.
     */
    protected InputStream getInputStream() {  
        if (isNetworkAvailable()) {
        	InputStream content=null;
            client=new DefaultHttpClient();
	        try {
	            HttpGet get = new HttpGet("https://www.news.example/mobapp/mobvijest.aspx?id="+vijestid);
	            BasicHttpParams basicHttpParams = new BasicHttpParams();
	    		HttpClientParams.setRedirecting(basicHttpParams, true);
	
	    		get.setParams(basicHttpParams);
	    		HttpResponse  resp=client.execute(get);
	            
	            int statusCode=resp.getStatusLine().getStatusCode();
	            if (statusCode != 200){
	            }
	            else{
		            HttpEntity entity = resp.getEntity();
	                content = entity.getContent();
	            }
	        } catch (Exception e) {
	            // Posted to the UI thread because a Toast cannot be shown from this worker thread.
	            runOnUiThread(() -> Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show());
	        }
	        return content;
        }
        else
        	return null;
    }
    
    /**
     * Copies in 1 KB chunks until end of stream and returns the total, e.g. 2500 bytes are read as
     * 1024, 1024 and 452; neither stream is closed here.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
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
     * Only checks that some active network exists, not that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
	/**
	 * SAX handler that turns one article document into a Tekstdata; its counters are never reset,
	 * so a new instance is used for each parse, as parseXml does.
	 */
	public class TekstDataHandler extends DefaultHandler{
	    private Tekstdata _data;
	    private StringBuilder builder;
	    /**
	     * brfot advances only on fotoopis, so foto, id and fotoopis of one photo share an index;
	     * with foto, id, fotoopis twice, the entries land at 0 and then 1.
	     */
	    private int brfot=0, brokv=0;


	    public Tekstdata getData(){
	    		return _data;
	    	}

    

	    @Override
	    public void startDocument() throws SAXException {
	    	builder=new StringBuilder();
	    }

	    @Override
	    public void startElement(String uri, String localName,
	    String qName, Attributes att) throws SAXException 
	    {
	    	// Each entry element starts a fresh record, and the fields that follow are written
	    	// into it. Whitespace between tags is dropped, so a field holds only its own text.
	    	builder.setLength(0);
	    	if (localName.equalsIgnoreCase("entry"))
	    	{
	    		_data=new Tekstdata();
	    	}
	    }


	    @Override
	    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	    	// Field tags are matched by exact local name and need an entry element before them,
	    	// since _data is created only there; a field before any entry throws a
	    	// NullPointerException.
	    	if (localName.equals("naslov"))
	    		_data.naslov=builder.toString();
	    	else if (localName.equals("nadnas"))
	    		_data.nadnas=builder.toString();
	    	else if (localName.equals("podnas"))
	    		_data.podnas=builder.toString();
	    	else if (localName.equals("tekst"))
	    		_data.tekst=builder.toString();
	    	else if (localName.equals("datum"))
	    		_data.datum=builder.toString();
	    	else if (localName.equals("link"))
	    		_data.link=builder.toString();
	    	else if (localName.equals("foto")){
	    		// Grows the array by one per photo while keeping the earlier entries.
	    		_data.fotos=(String[]) resizeArray(_data.fotos, brfot+1);
	    		_data.fotos[brfot]=builder.toString();
	    	}
	    	else if (localName.equals("id")){
	    		_data.ids=(String[]) resizeArray(_data.ids, brfot+1);
	    		_data.ids[brfot]=builder.toString();
	    	}
	    	else if (localName.equals("fotoopis")){
	    		_data.fotoopis=(String[]) resizeArray(_data.fotoopis, brfot+1);
	    		_data.fotoopis[brfot]=builder.toString();
	    		brfot++;
	    	}
	    	else if (localName.equals("okvir")){
	    		// several boxes are joined with a separator line
	    		if (brokv>0)
	    			_data.okviri+="<br />*****<br />"+builder.toString();
	    		else
	    			_data.okviri=builder.toString();
	    		brokv++;
	    	}
	    	else if (localName.equalsIgnoreCase("entry"))
	    	{
		    }

	    	// The buffer is cleared after every start and end tag, so each field gets only its own
	    	// text. Text split across several characters() calls is still joined.
	    	builder.setLength(0);
	    }
	    /**
	     * Builds a new array of the same element type through reflection and copies min(old, new)
	     * entries, e.g. a one-element array grown to 2 keeps element 0 and holds null at 1 until
	     * it is set.
	     */
	    private Object resizeArray(Object oldArray, int newSize) {
	        int oldSize = java.lang.reflect.Array.getLength(oldArray);
	        Class elementType = oldArray.getClass().getComponentType();
	        Object newArray = java.lang.reflect.Array.newInstance(
	              elementType, newSize);
	        int preserveLength = Math.min(oldSize, newSize);
	        if (preserveLength > 0)
	           System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
	        return newArray; 
	       }
	    

	    /**
	     * A parser may deliver one text node in several calls, so each chunk is appended; the
	     * DefaultHandler call does nothing.
	     */
	    @Override
	    public void characters(char[] ch, int start, int length)
	          {
	    	try {
	    		super.characters(ch, start, length);
		    } catch (SAXException e) {
		    	e.printStackTrace();
		    } 
	    
	    	builder.append(ch, start, length);
	    }
	    @Override
	    public void endDocument() throws SAXException {
	    }
	    
	 }    
    	
    	/**
    	 * Supplies one cell per photo URL in td, read at the time of each call, so it follows the
    	 * record the handler last stored.
    	 */
    	public class ImageAdapter extends BaseAdapter {

    	        private Context myContext;
    	        
    	        public ImageAdapter(Context c) {
    	            myContext = c;
    	        }

    	        public int getCount() {
    	            // An article without photos gives 0, because fotos defaults to an empty array.
    	            return td.fotos.length;
    	        }

    	        public Object getItem(int position) {
    	            return position;
    	        }

    	        public long getItemId(int position) {
    	            return position;
    	        }

    	        public View getView(int position, View convertView, ViewGroup parent) {
    	            // A new view is made for every position; convertView is not reused.
    	            ImageView img = new ImageView(myContext);
    	            try{
    	            	if(!dialogCanceled)
    	            	{
    	            		// The helper shows the loading drawable and fills in the downloaded
    	            		// image later.
    	            		UrlImageViewHelper.setUrlDrawable(img, td.fotos[position], R.drawable.loading); 
    	            	}
					} catch (Exception e) {
					}   	            
    	            img.setScaleType(ImageView.ScaleType.FIT_START);
	    	            // Cell height is 170 dp, or 340 dp on the large-screen setup, converted to
	    	            // pixels, e.g. density 2.0 gives 340 or 680 px.
	    	            int size=170;
	    	            if (tscreensize==1)
	    	            	size=340;
	    	            int pixel= Math.round(getBaseContext().getResources().getDisplayMetrics().density * size);                 
	    	            img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixel));
	    	        img.setAdjustViewBounds(true);
    	            return img;
    	        }

    	    }
    	
 
        /**
         * Opens Gal at the tapped photo and passes the three index-aligned arrays of the current
         * article.
         */
        OnItemClickListener mListItemClickListener = new OnItemClickListener() {

        	@Override
            public void onItemClick(AdapterView<?> parent, View v, int pos1,
                    long id) {
                Intent intent=new Intent(Vijest.this, Gal.class);
                Bundle extras=new Bundle();
                extras.putInt("pos", pos1);
                extras.putStringArray("fotoarr",td.fotos);
                extras.putStringArray("opisarr", td.fotoopis);
                extras.putStringArray("idarr", td.ids);
                intent.putExtras(extras);
                
                startActivity(intent);
            }
        };
        
    final class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg) {
            // popup windows from the comments page open in a full-screen child WebView
            parentLayout = new LinearLayout(MyActivity);
            MyActivity.addContentView(parentLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            childView = new WebView(mContext);
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);
            childView.setWebViewClient(new FaceBookClient());
            childView.setWebChromeClient(this);
            
            childView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentLayout.addView(childView);
            childView.requestFocus();
            // Hands the child view back through the transport, so the popup's content loads into
            // it; returning true reports that the window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();
            return true;
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) 
           {
               // Activity progress runs 0..10000, so the WebView's 0..100 is scaled by 100, e.g.
               // 50 becomes 5000.
               MyActivity.setProgress(newProgress * 100);
           }
        
        /**
         * Closing the popup drops the child and rebuilds the whole screen through showData, which
         * removes the overlay and reloads the article.
         */
        @Override
        public void onCloseWindow(WebView view)
        {
          childView=null;
          scroll_to_comments=true;
          showData();
        }
    }
    
    
	/**
	 * Non-null only while a comments popup is open, which changes what the back key does.
	 */
	private WebView childView=null;
    @Override
    public void onBackPressed() {
        // Back first closes an open popup and rebuilds the article screen; only without a popup
        // does it leave the activity.
        if (childView != null) {

            childView.stopLoading();
            
            childView = null;            

            scroll_to_comments=true;
            showData();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Returning false from shouldOverrideUrlLoading makes the WebView load every link itself
     * instead of handing it to another app.
     */
    private class FaceBookClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        	 super.onPageFinished(view, url);        	 
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView mWebView, String mUrl) {
			 return false;
			}
    }
	

	
	/**
	 * Rebuilds the layout from scratch, which discards the popup overlay, then rebinds every view
	 * and reloads the current article from the id and position stored in the Intent.
	 */
	private void showData(){
	    setContentView(R.layout.vijest);
	    mContext = this;
	    MyActivity=this;
	    
	    datum = (TextView) findViewById(R.id.txtDatum);
	    nadnas = (TextView) findViewById(R.id.txtNadnas);
	    naslov = (TextView) findViewById(R.id.txtNaslov);
	    podnas = (TextView) findViewById(R.id.txtPodnas);
	    tekstvw = (TextView) findViewById(R.id.txtTekst);
	    okvir = (TextView) findViewById(R.id.txtOkvir);
	    imerubrike=(TextView) findViewById(R.id.imerubrike);
	    app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The saved size offset is read again, since the rebuilt views start at their layout
	    // defaults.
	    fontsiz=app_prefs.getFloat("fontsiz", 0);
	    
	    datum.setTextSize(TypedValue.COMPLEX_UNIT_SP, dsiz+fontsiz);
	    nadnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, nnsiz+fontsiz);
	    naslov.setTextSize(TypedValue.COMPLEX_UNIT_SP, nsiz+fontsiz);
	    podnas.setTextSize(TypedValue.COMPLEX_UNIT_SP, pnsiz+fontsiz);
	    tekstvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
	    okvir.setTextSize(TypedValue.COMPLEX_UNIT_SP, tsiz+fontsiz);
	    
	    Bundle extras=getIntent().getExtras();
	    vijestid=extras.getInt("vijestid");
	    idarr=extras.getIntArray("ids");
	    pos=extras.getInt("pos");
	    rub=extras.getInt("rub");
	    if (rub==100){
	    	imerubrike.setText("Najčitanije ("+ (pos+1)+"/"+idarr.length+")");
	    }
	    else
	    	imerubrike.setText(rubrika[rub]+" ("+ (pos+1)+"/"+idarr.length+")");

	        scroll=(ScrollView)findViewById(R.id.scroll);
	        ucitavanje=(LinearLayout) findViewById(R.id.ucitavanje);
	        fbcrta=(TextView) findViewById(R.id.fbcrta);
	        scroll.setVisibility(View.GONE);    
	        ucitavanje.setVisibility(View.VISIBLE);    
	        (new Thread(this)).start();          
	        webView.requestFocus();
		

	}
	
    /**
     * Every field defaults to an empty string or array, so fields the XML omits leave views hidden
     * or the gallery empty instead of throwing.
     */
    private class Tekstdata{
    	public String naslov="",nadnas="",podnas="",tekst="",datum="",okviri="", link="";
    	public String[] fotos={}, fotoopis={}, ids={};
    }
    
    /**
     * The lifecycle overrides below only forward to the superclass.
     */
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
