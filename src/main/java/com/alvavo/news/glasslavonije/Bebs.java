/*
 * Shows a list of feed entries. onCreate starts a worker thread whose run method gets the feed
 * from the network or from a cached file and parses it with BebsDataHandler. It then reports to
 * handler, whose arg1 code decides on the UI thread whether to bind AppAdapter, clear the list or
 * only show a toast. run assigns the topics field before posting code 1, and the handler, the
 * adapter and the click listener all read that field. Tapping a row opens BebsGal with the row's
 * position and id. The menu popup switches to other screens, and any other clicked view reloads
 * the feed.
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

public class Bebs extends AnalyticsActivity implements Runnable, TopMenu.MainMenuListener {
	
	/**
	 * Cache lifetimes in milliseconds: one day is 86,400,000 ms and one week is 604,800,000, both
	 * within int range. getInputStream uses the three-day value.
	 */
	public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;
    public static final int CACHE_DURATION_ONE_DAY = 1000*60*60*24;
    public static final int CACHE_DURATION_TWO_DAYS = CACHE_DURATION_ONE_DAY*2;
    public static final int CACHE_DURATION_THREE_DAYS = CACHE_DURATION_ONE_DAY*3;
    public static final int CACHE_DURATION_FOUR_DAYS = CACHE_DURATION_ONE_DAY*4;
    public static final int CACHE_DURATION_FIVE_DAYS = CACHE_DURATION_ONE_DAY*5;
    public static final int CACHE_DURATION_SIX_DAYS = CACHE_DURATION_ONE_DAY*6;
    public static final int CACHE_DURATION_ONE_WEEK = CACHE_DURATION_ONE_DAY*7;
	
	/**
	 * Formatted modification time of the cached feed, shown in the footer after a successful load
	 * and cleared after a failed one.
	 */
	String refresh = "";
	
	int rubrika;
	TextView[] btnRubrike = new TextView[19];
	
	private URL feedUrl;    
	private AppAdapter adapter;
    private ListView topiclist;
    List<BebsData> topics;
    /**
     * Ids of the loaded entries in list order, rebuilt each time the handler gets code 1.
     */
    int[] idarr;
    TextView txtFooter;    
	
	TopMenu pw;
	
	/**
	 * BebsDataHandler checks this at every element start and stops the parse once it is true.
	 */
	Boolean dialogCanceled = false;
	LinearLayout ucitavanje;
	private Context mContext;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * SAX handler that turns each entry element into a BebsData and collects them in document
	 * order; startDocument replaces the list, so getData only returns entries from the latest
	 * parse.
	 */
	private class BebsDataHandler extends DefaultHandler {
		private List<BebsData> topics;
		private BebsData _data;
		private StringBuilder builder;
		
		public List<BebsData> getData()
		{
			return topics;
		}
		
		@Override
		public void startDocument() throws SAXException {
			topics = new ArrayList<BebsData>(); 
			
			// initialize the StringBuilder
			builder = new StringBuilder();
		}
		
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			
			// parseXml catches this exception and still keeps the entries collected before it was
			// thrown.
			if (dialogCanceled) throw new UserTerminatedException();
			// Whitespace between tags is dropped, so a field holds only its own text.
			builder.setLength(0);
			
			if (localName.equalsIgnoreCase("entry")) {
				// new entry found, instantiate new data object
				_data = new BebsData();
			}
		}       
		
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			
			
			// Tag names match case-sensitively, except entry; the text of any other element is
			// discarded.
			if (localName.equals("nadnas")) {
				_data.nadnas = builder.toString();
			} else if (localName.equals("naslov")) {
				_data.naslov = builder.toString();
			} else if (localName.equals("tmbfoto")) {
				_data.foto = builder.toString();
			} else if (localName.equals("id")) {
				try {
					// A non-numeric id is logged, and the entry keeps its default id of 0.
					_data.id = Integer.parseInt(builder.toString());
				} catch (Exception e) {Log.e("NewsApp",e.getMessage());}
			} else if (localName.equalsIgnoreCase("entry")) { 
				// entry is over, add the data object to the list 
				topics.add(_data);
			} 
			
			// Reset after every closing tag, as at every opening tag, so one element's text never
			// carries into the next, including whitespace between entries.
			builder.setLength(0);
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			try {
				super.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// SAX may deliver one element's text in several chunks, so appending gathers all of it
			// until endElement reads the builder.
			builder.append(ch, start, length);
		}
		
		@Override
		public void endDocument() throws SAXException {
			// nothing to do
		}
		
	}

	
    /**
     * Created on the main thread while the activity is constructed, so messages from the worker
     * thread are handled on the UI looper. run sends code 1 after a successful parse and code 2
     * after a failure, and getInputStream sends code 3 when it falls back to the cache. The code 4
     * that parseXml sends matches no case.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Example: three entries with ids 5, 9 and 2 give idarr {5, 9, 2}.
				idarr = new int[topics.size()];
				for (int i=0;i<topics.size();i++)
					idarr[i] = topics.get(i).id;
				
				adapter = new AppAdapter(mContext, topics);
				
				topiclist.setAdapter(adapter);
				topiclist.setOnItemClickListener(mListItemClickListener);
				
				txtFooter.setText("Osvje\u017eeno: "+refresh);
				topiclist.setVisibility(View.VISIBLE);  
				ucitavanje.setVisibility(View.GONE);
				break;
			case 2:
				topiclist.setVisibility(View.VISIBLE);  
				ucitavanje.setVisibility(View.GONE);
				Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
				
				// Clears the list and the footer text so no entries or refresh time from an
				// earlier load remain after a failure.
				topiclist.setAdapter(null);
				refresh="";
				txtFooter.setText("");
				break;
			case 3:
				Toast.makeText(mContext, "Problem s vezom na internet.\nPodaci u\u010ditani iz memorije ure\u0111aja.", Toast.LENGTH_SHORT).show();
				break;				
			}
		}
		
		
	};
	
	/**
	 * With no header views, position is also the index into topics. The grey footer was added as
	 * non-selectable, so clicks on it never arrive here.
	 */
	private ListView.OnItemClickListener mListItemClickListener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
					// BebsGal is started only while a network is active; otherwise only a toast
					// appears.
					if (isNetworkAvailable()) {
												
						Intent intent = new Intent(Bebs.this, BebsGal.class);
						Bundle bundle = new Bundle();
					    bundle.putInt("pos", position);
					    bundle.putInt("id",(topics.get(position)).id);
					    intent.putExtras(bundle);
				        startActivity(intent);		    			        
					}
					else
						Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
			
		}

	};		   	
	
	/**
	 * Loads the banner into the layout's AdView, with the emulator registered as a test device.
	 */
	private void showAd()
	{
		AdView adView = (AdView)this.findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.setEnabled(true);
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bebs);
		mContext = this;	
		
		
		showAd();
		
		// Shows an interstitial prepared on an earlier visit before loadAd counts this visit and
		// possibly prepares the next ad.
		GlobalState gs = (GlobalState)getApplicationContext();
        gs.createIAds(mContext);
        if (gs.isAdLoaded())
        	gs.showAd();
        gs.loadAd();
        
		rubrika = 0;	
		
		txtFooter = (TextView) findViewById(R.id.txtFooter);
		
		topiclist = (ListView) findViewById(R.id.tlist);  
		
		View v = new View(this);    
    	// A 200-pixel grey footer ends the list; it is added as non-selectable.
    	AbsListView.LayoutParams vv = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 200);
    	v.setLayoutParams(vv);
    	v.setBackgroundColor(Color.parseColor("#dedede"));
    	topiclist.addFooterView(v, null, false);
		
		ucitavanje = (LinearLayout) findViewById(R.id.ucitavanje); 
		
		// The list stays hidden behind the loading panel until the handler gets code 1 or 2.
		topiclist.setVisibility(View.GONE);
		ucitavanje.setVisibility(View.VISIBLE);
		
		new Thread(this).start();
    }
		
	/**
	 * Worker thread body. Whatever happens, it ends by sending exactly one message: code 1 when
	 * parseXml returns a list, and code 2 when it returns null or throws.
	 */
	public void run() {
		
		Message msg = new Message();  
		Looper.myLooper();
		// Every start of this body runs on a new Thread, so each thread prepares its looper only
		// once.
		Looper.prepare();
    	    	
    	
		try {   
			  // topics is replaced before the message is sent, so the handler binds the new list.
			  if ((topics = parseXml(rubrika)) != null) { 
				 	msg.arg1 = 1;
				 	handler.sendMessage(msg);
			  }
			  else
			  {
				  msg.arg1 = 2;
				  handler.sendMessage(msg);				  
			  }
			  
	    	 
		} catch (Exception e) {    
			msg.arg1 = 2;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true whenever the system reports an active network; whether that network is
	 * connected is not checked.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/**
	 * Returns a fresh download when online and the server answers 200. Otherwise it falls back to
	 * the cached file if that is younger than duration, and otherwise returns null unless a
	 * download had begun. A non-200 answer returns null at once and skips the cache. In both cases
	 * the cached file's modification time becomes refresh.
	 */
	private InputStream getInputStream() throws IOException {
		
		boolean cache = false;
		// Three days is 259,200,000 ms.
		int duration = CACHE_DURATION_THREE_DAYS;	//3 dana
		
		InputStream stream = null;	
		String url = "http://news.example/mobapp/mobbebefeed.aspx";
		
		// The name comes from the URL's hash, so the same feed always maps to the same file.
		String filename = getFilenameForUrl(url);
		
		
		
		if (isNetworkAvailable()) {
			
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(url);
				
				BasicHttpParams params = new BasicHttpParams();
				HttpClientParams.setRedirecting(params, true); 
				httpGet.setParams(params); 
				
				HttpResponse response = client.execute(httpGet);   
				
				if (response.getStatusLine().getStatusCode() == 200)
				{	
					stream = response.getEntity().getContent();		    
					
					// The cache is overwritten before parsing, so it always holds the last 200
					// response, but only once complete: a download cut short leaves it whole.
					FileOutputStream f = mContext.openFileOutput("part" + filename, Context.MODE_PRIVATE);				
					copyStream(stream, f);
					f.close();
					stream.close();
					mContext.getFileStreamPath("part" + filename).renameTo(mContext.getFileStreamPath(filename));
					
					File cachedFile = mContext.getFileStreamPath(filename);
					
					long modified = cachedFile.lastModified();
					SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
					refresh = formatter.format(modified);
					
					// Parsing reads from the saved file, because the copy used up the network
					// stream.
					stream = mContext.openFileInput(filename);
					
					if (stream == null) cache = false; else cache = true;
					
				} else return null;						    
				
				
			} 
			catch (Exception e) { } 
			
		}
		
		if (!cache) {
			
			File cachedFile = mContext.getFileStreamPath(filename);
			
			if (cachedFile.exists()) {			
		    	
		    	//tren vremenski pomak
		    	try {
		    		
		    		long current = System.currentTimeMillis();		    
		    		long modified =  cachedFile.lastModified();
		    		
		    		// Example: a copy modified 4 days ago gives current - 3 days >= modified, so
		    		// it is skipped; a copy modified 2 days ago is opened.
		    		if ((current - duration) >= modified) return stream;		    		
		    		
		    		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		    		refresh = formatter.format(modified);
		    		
			    	stream = mContext.openFileInput(filename);
			    	
			    	try {
		    			// Code 3 only shows a toast. Parsing goes on with the cached stream, and
		    			// code 1 follows if it succeeds.
		    			Message msg = new Message();
		    			msg.arg1 = 3;
		    			handler.sendMessage(msg);
		    		} catch (Exception e) { }		    		
			    	            
		    	} catch (Exception e) { return stream; }
		    }	
			
		    
		    
		}
		
		return stream;					
		
	}
	
	/**
	 * Click target for layout views: the menu button opens the TopMenu popup at logoarea, and any
	 * other view hides the list and reloads the feed on a new thread.
	 */
	public void clickHandler(View v) {   
		   switch (v.getId()) {	
		   case R.id.mmenu:
				
				pw = new TopMenu(this, this);
				pw.setContentView(R.layout.mainmenu);
				pw.setWidgetSpecs(40, true);			
				pw.setMenuListener(this);
				pw.show(findViewById(R.id.logoarea));
				
				break;	
		   default:
		   	topiclist.setVisibility(View.GONE);  
			ucitavanje.setVisibility(View.VISIBLE);
			
			new Thread(Bebs.this).start();
			break;
		}  
	}
	
	/**
	 * Parses the feed into BebsData entries with a new BebsDataHandler. Parser-creation, SAX and
	 * I/O errors are logged and give null, which run turns into code 2; any other exception
	 * propagates to run.
	 */
	private List<BebsData> parseXml(int rb) throws Exception {
		List<BebsData> data = null;
		
		try {
	        // create a new instance of the SAX parser
	        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	        SAXParser saxP = saxPF.newSAXParser();
	        XMLReader xmlR = saxP.getXMLReader();        
	        
	        // do not resolve external entities from the downloaded feed
	        try {
	        	xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        } catch (SAXException e) { }
	        try {
	        	xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) { }
	        
	        BebsDataHandler handler = new BebsDataHandler();
	        
	        xmlR.setContentHandler(handler);
	        
	        try {
	        
	        	xmlR.parse(new InputSource(getInputStream()));
	        
	        }
	        catch (UserTerminatedException e) {
	        
	         // A cancelled parse keeps whatever was read before the abort.
	         Message msg = new Message();
			 msg.arg1 = 4;
			 this.handler.sendMessage(msg);
	        	
	        }           
	        
	        data = handler.getData();
	        // keep the previously loaded list when the feed has no entries
	        if (data.isEmpty() && topics != null)
	        	data = topics;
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
		return data;
    }
	
	
	// Util method to copy bytes from InputStream to OutputStream 
    public static int copyStream(InputStream  input,
                                 OutputStream output)
        throws IOException
    { 
        int count = 0;
        byte[] buffer   = new byte[1024];

        for (int n = input.read(buffer); n != -1; n = input.read(buffer))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
	
	/**
	 * hashCode can be negative, so the name may start with a minus sign, and different URLs can
	 * share a hash.
	 */
	public static String getFilenameForUrl(String url) {  
	        String filename = url.hashCode() + ".url";
	        return filename;
	    }
	
	/**
	 * Binds each BebsData to a beb_rowitem row, reusing recycled rows; item ids are simply
	 * positions.
	 */
	public class AppAdapter extends BaseAdapter {
	    
		private Context context;
	    private List<BebsData> topics;
	    
	    
	    public AppAdapter(Context context, List<BebsData> topics) {
	        this.context = context;
	        this.topics = topics;
	    }
	    
	    @Override
	    public int getCount() {
	        return topics.size();
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        return topics.get(position);
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * These fields hold the views of the row bound last; each getView call reassigns them.
	     */
	    ImageView topicimg;
	    TextView nadnas;
	    TextView naslov;
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	BebsData entry = topics.get(position);
	    	
	    	// check if the view already exists
	    	if (convertView == null) {
	    		// create a new view
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView = inflater.inflate(R.layout.beb_rowitem, null);
	    	}		
	    		    	
	    	topicimg = (ImageView) convertView.findViewById(R.id.topicimg);
	    	LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.thumbnail);
			try {
				// A null foto throws here; the exception is only logged, and the text fields below
				// are still set.
				if (entry.foto.length() != 0) {	
					ll.setVisibility(View.VISIBLE);
					// The loading drawable shows until the image at the foto URL arrives.
					UrlImageViewHelper.setUrlDrawable(topicimg,entry.foto,R.drawable.loading);    				
				}    			
				else {
					ll.setVisibility(View.GONE);
				}
			} catch (Exception e) { Log.e("NewsApp","Bebs listview error"); }
			        
	    	nadnas = (TextView) convertView.findViewById(R.id.nadnas);
	    	nadnas.setText(entry.nadnas);
	    	
	    	naslov = (TextView) convertView.findViewById(R.id.naslov);
	    	naslov.setText(entry.naslov);
			
	    	return convertView;
	    }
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
	public void mainMenuItemSelected(int id) {
		
		// Every item dismisses the popup and finishes this screen without a transition; okvir3
		// only closes it.
		switch (id) {
		case R.id.okvir1:
			pw.dismiss();
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.okvir2: 
			pw.dismiss();
			startActivity(new Intent(this, Kols.class));
			finish();
			overridePendingTransition(0, 0); 
			break;
		case R.id.okvir3:
			pw.dismiss();
			break;
		case R.id.okvir4:
			pw.dismiss();
			startActivity(new Intent(this, Arhiva.class));
			finish();
			overridePendingTransition(0, 0); 
			break;
		case R.id.okvir5:
			pw.dismiss();
			startActivity(new Intent(this, Report.class));
			finish();
			overridePendingTransition(0, 0); 
			break;
			
		
		}	
			
	}
	
}
