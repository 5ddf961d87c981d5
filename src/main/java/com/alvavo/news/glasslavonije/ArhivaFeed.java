/*
 * Shows an archive list of news items for one section and one date taken from the launching
 * Intent, loading them from an XML feed on a background thread. onCreate reads datum, hdatum and
 * rubrika from the extras, shows a loading panel and starts run(). run calls parseXml, which reads
 * from getInputStream: a fresh download saved to a private cache file, or a cached copy younger
 * than three days. run reports the outcome to handler as a msg.arg1 code, and handler, on the main
 * thread, fills the ListView through AppAdapter or shows a toast. Tapping a row opens ArhivaVijest
 * with the ids of every loaded item.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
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

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class ArhivaFeed extends Activity implements Runnable 
{	
	/**
	 * Durations are in milliseconds: one day is 86,400,000 and one week is 604,800,000, which
	 * still fits in an int. getInputStream compares the cache file's age against the three-day
	 * value.
	 */
	public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;
	public static final int CACHE_DURATION_ONE_DAY = 1000*60*60*24;
	public static final int CACHE_DURATION_TWO_DAYS = CACHE_DURATION_ONE_DAY*2;
	public static final int CACHE_DURATION_THREE_DAYS = CACHE_DURATION_TWO_DAYS + CACHE_DURATION_ONE_DAY;
	public static final int CACHE_DURATION_FOUR_DAYS = CACHE_DURATION_THREE_DAYS + CACHE_DURATION_ONE_DAY;
	public static final int CACHE_DURATION_FIVE_DAYS = CACHE_DURATION_FOUR_DAYS + CACHE_DURATION_ONE_DAY;
	public static final int CACHE_DURATION_SIX_DAYS = CACHE_DURATION_FIVE_DAYS + CACHE_DURATION_ONE_DAY;
	public static final int CACHE_DURATION_ONE_WEEK = CACHE_DURATION_SIX_DAYS + CACHE_DURATION_ONE_DAY;
	/**
	 * Written by the background thread in run and read on the main thread by handler and the click
	 * listener; parseXml also falls back to it when a new parse yields no items.
	 */
	List<KolsData> topics;
	private ListView topiclist;
	private AppAdapter adapter;
	LinearLayout ucitavanje;
	
	String datum = "";
	String hdatum = "";
	/**
	 * idarr is filled in handler case 1 with each item's id in list order, and is passed whole to
	 * the detail screen.
	 */
	int rubrika, idarr[];
	Context mContext;
	/**
	 * Checked by KolsDataHandler.startElement at every opening tag; once true, the parse stops
	 * with UserTerminatedException.
	 */
	Boolean dialogCanceled = false;
	/**
	 * rubnames and rubids are parallel arrays indexed by rubrika: for example, rubrika 2 shows
	 * "Regija" as the title and requests section id 4.
	 */
	String[] rubnames = {"Sve rubrike", "Osijek","Regija","Hrvatska","Crna kronika","Sport","Zvjezdarnica","Svijet","Ekonomija","Kultura","Autoglas","Magazin","Tv Obzor","Dome slatki dome","Obitelj"};
	int[] rubids = {0,3,4,1,8,6,9,2,7,5,10,11,12,15,16};
	
	@Override
	public void onSaveInstanceState(Bundle outstate) 
	{
		// The current values are written back into the Intent's extras rather than into outstate,
		// so onCreate finds them in the same place after the activity is recreated.
		Bundle extras = getIntent().getExtras();

		extras.putString("datum",datum);
		extras.putString("hdatum",hdatum);
		extras.putInt("rubrika",rubrika);
		
		getIntent().putExtras(extras);	
		 
		 super.onSaveInstanceState(outstate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.arhivafeed);
	        
	        showAd();
	        
	        GlobalState gs = (GlobalState)getApplicationContext(); 
	        
	        if(gs.isAdLoaded() == true)
	        	gs.showAd();
	        
	        gs.loadAd();
	        mContext = this;

			Bundle extras = getIntent().getExtras();
									
			// The Intent must carry these keys, and rubrika must be a valid index, 0 to 14, into
			// rubnames and rubids, or the lookups below fail.
			datum = extras.getString("datum");
			hdatum = extras.getString("hdatum");
			rubrika = extras.getInt("rubrika");
				
			TextView tdat = (TextView) findViewById(R.id.tdat);
			TextView trub = (TextView) findViewById(R.id.trub);
									
			tdat.setText(hdatum);
			trub.setText(rubnames[rubrika]);

			ucitavanje = (LinearLayout) this.findViewById(R.id.ucitavanje);
	        topiclist = (ListView) findViewById(R.id.tlist);
	        
	        //Spacer
	        View v = new View(this);
	        // The footer is a 200-pixel grey spacer; passing false to addFooterView makes it
	        // unselectable, so tapping it does not reach mListItemClickListener.
	        AbsListView.LayoutParams layout_params=new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200);      
	        v.setLayoutParams(layout_params);
	        
	        // set a background color for this view
	        v.setBackgroundColor(Color.parseColor("#dedede"));
	        
	        topiclist.addFooterView(v,null,false);
	        
	        // The list stays hidden behind the loading panel until handler receives a result code.
	        topiclist.setVisibility(View.GONE);
	        ucitavanje.setVisibility(View.VISIBLE);
	        
	        // The activity is its own Runnable, so download and parsing run off the main thread in
	        // run().
	        Thread thread = new Thread(this);
			thread.start();       
	}
	
	
	private void showAd() {
		AdView adView = (AdView)this.findViewById(R.id.ad);
		// Ad requests from the emulator are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(adRequest);
	}
	
	/**
	 * Only the mmenu view is handled; it closes this screen with no transition animation.
	 */
	public void clickHandler(View target) {
		switch (target.getId()) 
		{
			case R.id.mmenu:
			finish();
			overridePendingTransition(0,0);
			break;
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Codes: 1 list
	 * loaded, 2 failure, 3 cached copy used, 4 cancelled, 5 no items.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
		    switch(msg.arg1)
		    {
		    case 1:
		    	// idarr is built before the adapter is set, so any click can already send the full
		    	// id list.
		    	idarr = new int[topics.size()];
		    	for(int i=0;i<topics.size();i++)idarr[i]=topics.get(i).id;
		    	adapter = new AppAdapter(mContext, topics);
		        topiclist.setAdapter(adapter);
		        topiclist.setOnItemClickListener(mListItemClickListener);
		        topiclist.setVisibility(View.VISIBLE);
		        ucitavanje.setVisibility(View.GONE);
		    	break;
		    case 2:
		    	topiclist.setVisibility(View.VISIBLE);
	        	ucitavanje.setVisibility(View.GONE);
		    	Toast.makeText(mContext,"Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
		    	// On failure the list is shown empty by removing its adapter.
		    	topiclist.setAdapter(null);
		    	break;
		    case 3:
		    	Toast.makeText(mContext,"Problem s vezom na internet.\nPodaci u\u010ditani iz memorije ure\u0111aja.",Toast.LENGTH_SHORT).show();
		    	break;
		    case 4:
		    	Toast.makeText(mContext,"Korisnik prekinuo u\u010ditavanje.", Toast.LENGTH_SHORT).show();
		    	break;
		    case 5:
		    	Toast.makeText(mContext,"Nema vijesti za odabrani datum i kategoriju.", Toast.LENGTH_LONG).show();
		    	// An empty result shows the long toast and closes the screen.
		    	finish();
		    	break;
		    }    	    
		 }	
	};  	
	    
	@Override
	public void run() 
	{
		Message msg = new Message();
		Looper.myLooper();
		// Each onCreate starts a new thread, so prepare runs once per thread.
		Looper.prepare();
		
		try 
		{
			// Outcome mapping: null gives code 2, a non-empty list gives 1, an empty list gives 5,
			// and any exception gives 2. parseXml and getInputStream may send their own messages
			// (3 or 4) before this one.
			topics =  parseXml(rubrika);
			
			if(topics == null)
			{
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
			else if(!topics.isEmpty())
			{
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
			else
			{
				msg.arg1 = 5;
				handler.sendMessage(msg);
			}				
		}
		catch (Exception e1) 
		{
			msg.arg1 = 2;
			handler.sendMessage(msg);
			e1.printStackTrace();
		}
	}
	
	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
		{
			// Opening an item needs an active network; without one only a toast is shown.
			if(isNetworkAvailable())
			{
				Intent intent = new Intent(ArhivaFeed.this, ArhivaVijest.class);
				
				//Bundle za merdž
				Bundle b = new Bundle();
				// position indexes topics directly, since the list has no header and the footer
				// cannot be clicked.
				b.putInt("vijestid", topics.get(position).id);
				b.putIntArray("ids", idarr);
				b.putInt("pos",position);
				b.putInt("rub", rubrika);
    			// The detail screen gets the display date hdatum under the key "datum", not the
    			// request date.
    			b.putString("datum",hdatum);
				intent.putExtras(b);
				
				startActivity(intent);
					
			}
			else
				Toast.makeText(mContext,"Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Only checks that an active network exists; it does not test whether it is connected or
	 * reachable.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}

	private InputStream getInputStream() throws IOException{

		// The cache file name comes from this URL, so each section and date pair has its own file.
		String url = "http://www.news-archive.example/mobapp/mobarhiva.aspx?r=" + rubids[rubrika] + "&dat=" + datum;
		String filename = getFilenameForUrl(url);
		InputStream stream = null;
		File file;
		Boolean downloaded = false;
    	
		if(isNetworkAvailable())
		{
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	try
    	{
	    	HttpGet httpGet = new HttpGet("http://www.news-archive.example/mobapp/mobarhiva.aspx?r=" + rubids[rubrika] + "&dat=" + datum);
			
			//Follow redirects
			final HttpParams httpParams = new BasicHttpParams();
	        HttpClientParams.setRedirecting(httpParams, true);
	        httpGet.setParams(httpParams);
	        
	        
	        // execute HTTP get request
	        HttpResponse httpResponse = httpClient.execute(httpGet);
	        
	        // get status code
	        int statusCode = httpResponse.getStatusLine().getStatusCode();
	        
	        // get entity
	        HttpEntity httpEntity = null; 
	        
	        	// A reply other than 200 returns null at once, without trying the cache; only
	        	// exceptions reach the cached-copy path.
	        	if(statusCode==HttpStatus.SC_OK)
	        	{
		            //get stream
	        		httpEntity = httpResponse.getEntity();
	        		stream = httpEntity.getContent();
	        		// A successful reply is first written to the private cache file and then
	        		// reread from disk, so every download refreshes the cache, once complete: a
	        		// download cut short leaves the last cached copy whole.
	        		FileOutputStream outputStream = mContext.openFileOutput("part" + filename, Context.MODE_PRIVATE);
	        		copyStream(stream, outputStream);
	        		                
	        		outputStream.close();
	        		stream.close();
	        		// The rename replaces the cache file only after the whole body has been
	        		// written to the temporary "part" file.
	        		mContext.getFileStreamPath("part" + filename).renameTo(mContext.getFileStreamPath(filename));
	        		       	     
	        		// The stream is reopened from the cache file, so the parser reads the bytes
	        		// just saved.
	        		stream = mContext.openFileInput(filename);
		           	     
	        		if(stream == null)
	        		{
	        			Message msg = new Message();
	        		    msg.arg1 = 5;
	        		    handler.sendMessage(msg);
	        		    
	        		    Toast.makeText(this, "Ojla", Toast.LENGTH_SHORT).show();
	        		}
	        		else
	        			downloaded = true;
	        	}
	        	else
	        		return null;
    	}
    	catch(Exception e)
    	{
    		// fall back to the cached copy below
    	}
		}
	        
	    // Reached when offline or when the request threw. For example, a file modified two days
	    // ago is opened because now is below lastModified + 259,200,000; at four days old, stream
	    // stays null.
	    if(!downloaded)
    	{
    		file = mContext.getFileStreamPath(filename);
	    	if(file.exists()){
	    		try{
		    		//If cache has expired
		    		if(System.currentTimeMillis() >= file.lastModified() + CACHE_DURATION_THREE_DAYS)
		    		{
		    		}
		    		//If cache has not expired
		    		else
		    		{
		    			stream = mContext.openFileInput(filename);
		    			try{
			    			Message msg = new Message();
			    			msg.arg1 = 3;
			    			handler.sendMessage(msg);
			    		}
		    		    catch(Exception e){}
		    		}
	    		}
	    		catch(Exception e){}
    		}
    	} 
		// Null when neither a download nor a fresh enough cache file was available.
		return stream;
	}
	
	/**
	 * getInputStream reads the rubrika field, not this parameter; run passes the field, so both
	 * hold the same value.
	 */
	private List<KolsData> parseXml(int rubrika) throws Exception
	{
	    List<KolsData> topics = null;
		
		try {
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	 
	        //Create our handler
	        KolsDataHandler xmlHandler = new KolsDataHandler();
	 
	        //Pass off the handler to the parser
	        xr.setContentHandler(xmlHandler);	 
	        //And finally ask the parser to start parsing.
	        try
	        {
		    	// On cancellation the parse stops, and getData below still returns the entries
		    	// closed before that point.
		    	xr.parse(new InputSource(getInputStream()));
	        }
	        catch(UserTerminatedException ute)
	        {
	           Message msg = new Message();
	           msg.arg1 = 4;
	           handler.sendMessage(msg);
	        }
	        
	        //Now get the filled topics out of the handler
	        topics = xmlHandler.getData();
	        
	        // An empty result keeps the list from an earlier load, if one exists, instead of
	        // replacing it.
	        if(topics.isEmpty() && this.topics!=null) topics = this.topics;
	        
	    } catch (ParserConfigurationException e) {
	        // These catches leave topics null, which run turns into code 2.
	        Log.e("SAX XML", "sax parse error", e);
	    } catch (SAXException e) {
	        Log.e("SAX XML", "sax error", e);
	    } catch (IOException e) {
	        Log.e("SAX XML", "sax parse io error", e);
	    }
		
		return topics;
	}
	
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 and returns the total byte count. Neither
	 * stream is closed here; the caller closes both.
	 */
	public static int copyStream(final InputStream from, final OutputStream to) throws IOException {
	    byte[] buffer    = new byte[1024];
	    int    numBytes  = -1;
	    int    totalRead = 0;
	    
	    while ((numBytes = from.read(buffer)) != -1) {
	        to.write(buffer, 0, numBytes);
	        totalRead += numBytes;
	    }

	    return totalRead;
	}

	public static String getFilenameForUrl (String url) {
	    // hashCode can be negative, so names such as "-12345.url" are possible.
	    return url.hashCode() + ".url";
	}
	
	/**
	 * SAX handler that builds one KolsData per entry element and collects them in document order.
	 */
	public class KolsDataHandler extends DefaultHandler
	 {	 
		 private List<KolsData> topics;
		 private KolsData _data;
		 
		 private StringBuilder builder;

		 public List<KolsData> getData()
		 {
			 return this.topics;
		 }
		 
		 /**
		  * A fresh list is created at each document start, so getData returns null until parsing
		  * has begun.
		  */
		 public void startDocument() throws SAXException {
	        this.topics = new ArrayList<KolsData>();
	        this.builder = new StringBuilder();
		 }
		 
		 public void endDocument() throws SAXException {
		        // Nothing to do
		 }
		 
		 /** Gets be called on opening tags like:
		  * <tag>
		  * Can provide attribute(s), when xml was like:
		  * <tag attribute="attributeValue">*/
		 public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
		 {
			 if(dialogCanceled)
			 {
				  throw new UserTerminatedException();
			 } 
			 // Whitespace between tags is dropped, so a field holds only its own text.
			 this.builder.setLength(0);
			 // entry is matched without regard to case, but the field tags in endElement are
			 // matched exactly.
			 if (localName.equalsIgnoreCase("entry")) 
			 {
				 this._data = new KolsData();
			 }   
		 }
		 
		 /** Gets be called on closing tags like:
		  * </tag> */
		 public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			 if(localName.equals("nadnas"))
			 {		
				 this._data.nadnas = this.builder.toString();
			 }
			 else if(localName.equals("naslov"))
			 {
				 this._data.naslov = this.builder.toString();
			 }
			 else if(localName.equals("foto"))
			 {
				 this._data.foto = this.builder.toString();
			 }
			 else if(localName.equals("tmbfoto"))
			 {
				 this._data.tmbfoto = this.builder.toString();
			 }
			 else if(localName.equals("id"))
			 {
				 // A non-numeric id is logged and leaves id at its default of 0.
				 try{this._data.id = Integer.parseInt(this.builder.toString());}
				 catch(Exception e){Log.e("NewsApp", e.getMessage());}
			 }
			 else if(localName.equalsIgnoreCase("entry") )
			 {
				 // An entry is added only when its closing tag is reached.
				 this.topics.add(this._data);
			 }
			 // Cleared at every opening and closing tag, so the builder holds only the
			 // element's own text.
			 this.builder.setLength(0);
		 }
		  
		  /** Gets be called on the following structure:
		   * <tag>characters</tag> */
		 public void characters(char ch[], int start, int length) {
			 try {
				super.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}
				// The parser may deliver one element's text over several calls, so text is
				// appended rather than assigned.
				this.builder.append(ch, start, length);
		 }
	}
	
	/**
	 * Builds one row per KolsData, reusing convertView when the ListView supplies one.
	 */
	public class AppAdapter extends BaseAdapter 
	{		
		private List<KolsData> topics;
		private Context context;
		TextView nadnas,naslov;
		ImageView topicimg;
		
		public AppAdapter(Context context, List<KolsData> topics) 
		{
			this.context = context;
			this.topics = topics;
		}

		@Override
		public int getCount() 
		{
			return this.topics.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return this.topics.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// The item id is just the row position; the click listener reads the real id from
			// topics.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			KolsData entry = topics.get(position);
			
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.arhiva_rowitem, null);
			}
			
			// Child views are looked up on every call, and the fields topicimg, nadnas and naslov
			// end up holding the views of the last row drawn.
			topicimg = (ImageView) convertView.findViewById(R.id.topicimg);
			LinearLayout imgdiv = (LinearLayout) convertView.findViewById(R.id.thumbnail);

            try
            {
            	// An empty foto, also when no foto element was present, hides the thumbnail
            	// block.
            	if(entry.foto.length()!=0)
            	{
            		imgdiv.setVisibility(View.VISIBLE);
            		// R.drawable.loading is shown while the image at foto is fetched.
            		UrlImageViewHelper.setUrlDrawable(topicimg, entry.foto, R.drawable.loading);
            	}
				else
				{
            		imgdiv.setVisibility(View.GONE);
				}
            }
            catch(Exception e)
            {
                Log.e("NewsApp", "ArhivaFeed listview error");
            }
			nadnas = (TextView) convertView.findViewById(R.id.nadnas);
			nadnas.setText(entry.nadnas);
			naslov = (TextView) convertView.findViewById(R.id.naslov);
			naslov.setText(entry.naslov);
			
			return convertView;
		}
	}
	
	/**
	 * Plain holder filled by KolsDataHandler. foto starts as an empty string, while the other
	 * strings stay null if their tag is missing.
	 */
	class KolsData {
		public String nadnas;
		public String naslov;
		public String foto = "";
		public String tmbfoto;
		public int id;
	}
}
