/*
 * Fetches an optional promotional message from a remote XML feed and shows it in a dialog.
 * CheckAds runs on the UI thread: it records a screen-size bucket and the last shown broj from
 * preferences, then starts a worker thread that calls parseXml. In parseXml, getInputStream
 * downloads the feed into a private file and AdsDataHandler fills the shared data field from it. A
 * Handler on the main looper then reads data, calls ShowMessage when there is text or a photo, and
 * saves broj under "lm" so the next request sends it as no. The context must be an Activity,
 * because several paths cast it.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.params.HttpClientParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Ads {

		/**
		 * Cast to Activity for the error toast and for reading display metrics, so it must be an
		 * Activity whenever CheckAds or getInputStream runs.
		 */
		Context mContext;
		/**
		 * Written by the worker thread during parsing and read on the main thread after the
		 * handler message; null means no ad was parsed.
		 */
		private AdsData data;
		String oglas="";
		/**
		 * Query values for the feed request: no is the broj last shown, dim is the bucket from
		 * getScreenSize, and appid is replaced by the argument of each parseXml call.
		 */
		int no,dim,appid=105;
		public Ads (Context c){
			this.mContext=c;
		}

		/**
		 * Clears data before fetching, so an earlier ad is not shown again when this request
		 * yields no entry.
		 */
		public void parseXml(int appid) throws Exception {

				data=null;

				this.appid=appid;

				 try {
					 SAXParserFactory spf = SAXParserFactory.newInstance();
					 SAXParser sp = spf.newSAXParser();
					 XMLReader xr = sp.getXMLReader();
					 // Downloaded XML must not pull in external entities
					 try {
						 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					 } catch (SAXException e) {
						 Log.w("SAX XML", "entity features not supported", e);
					 }
					 AdsDataHandler adsDataHandler = new AdsDataHandler();
					 xr.setContentHandler(adsDataHandler);

					 InputStream is = getInputStream();
					 // Only a stream reporting more than one readable byte is parsed; otherwise
					 // data stays null and no dialog appears.
					 if (is.available()>1) {
						 xr.parse(new InputSource(is));
					 }
				 } catch (ParserConfigurationException e) {
					 Log.e("SAX XML", "sax parse error", e);
				 } catch (SAXException e) {
					 Log.e("SAX XML", "sax error", e);
				 } catch (IOException e) {
					 Log.e("SAX XML", "sax parse io error", e);
				 }
			}

		/**
		 * Returns null on a non-200 status or when no network is active. On success the body is
		 * first saved to a private file and that file is reopened, so the caller reads a local
		 * stream whose remaining size available() can report.
		 */
		protected InputStream getInputStream() throws IOException {

			String feedUrl="http://ads.example/ads/requestad.aspx?appid="+appid+"&no="+no+"&dim="+dim;

			String filename = getFilenameForUrl(feedUrl);
			InputStream result = null;


			if (isNetworkAvailable()) {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Connection attempts give up after 3000 ms, and reads give up after 5000 ms
				// without data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				 DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

				FileOutputStream fos = null;

				try {
					HttpGet httpGet = new HttpGet(feedUrl);
					BasicHttpParams params = new BasicHttpParams();
					HttpClientParams.setRedirecting(params, true);
					httpGet.setParams(params);
					HttpResponse response = httpClient.execute(httpGet);
					StatusLine status = response.getStatusLine();
					if (status.getStatusCode() != HttpStatus.SC_OK) {
						return null;
					}

					result = response.getEntity().getContent();
					// MODE_PRIVATE overwrites the previous copy, because the name depends only on
					// the URL.
					fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
					copyStream(result, fos);
					fos.close();
					result.close();

					result = mContext.openFileInput(filename);

				}catch(Exception e){
					((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show());
				}
			}
			return result;
		}

		/**
		 * Copies in chunks of up to 1024 bytes until read returns -1 and returns the byte count;
		 * 2500 bytes might arrive as 1024, 1024 and 452. Neither stream is closed here.
		 */
		public static int copyStream(InputStream in, OutputStream out) throws IOException {
			final int BUFFER_SIZE = 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			int totalBytes = 0;
			while (true) {
				int bytesRead = in.read(buffer);
				if (bytesRead == -1) break;
				out.write(buffer, 0, bytesRead);
				totalBytes += bytesRead;
			}
			return totalBytes;
		}

		/**
		 * The same URL always maps to the same name; hashCode can be negative, giving names such
		 * as -42.url.
		 */
		static public String getFilenameForUrl(String url) {
			return url.hashCode()+".url";
		}

		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager
					= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Only checks that an active network exists, not that it can reach the server.
			return activeNetworkInfo != null;
		}

		public class AdsDataHandler extends DefaultHandler{
			/**
			 * Collects the text of the current element and is reset at every start and end tag.
			 */
			private StringBuilder builder;

			@Override
			public void startDocument() throws SAXException {
				builder=new StringBuilder();
			}



			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes)
					throws SAXException {

				// Whitespace between tags is dropped, so a field holds only its own text.
				builder.setLength(0);
				// Each entry element starts a fresh AdsData, so with several entries the last one
				// wins. Entry is matched ignoring case, while the field tags below are matched
				// case-sensitively.
				if (localName.equalsIgnoreCase("entry")) {
					data=new AdsData();
				}
			}


			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {

				// Field tags assign into data, so they are expected inside an entry element.
				if (localName.equals("broj")) {
					data.broj= builder.toString();
				}
				else if (localName.equals("tekst")) {
					data.tekst= builder.toString();
				}
				else if (localName.equals("photo")) {
					data.photo= builder.toString();
				}
				else if (localName.equals("link")) {
					data.link=builder.toString();

				}
				builder.setLength(0);

			}


			@Override
			public void characters(char[] ch, int start, int length) {
				try {
					super.characters(ch, start, length);
				} catch (SAXException e) {
					e.printStackTrace();
				}
				// SAX may deliver one element's text in several calls, so chunks are appended
				// rather than assigned.
				builder.append(ch, start, length);
			}


			@Override
			public void endDocument() throws SAXException {

			}


		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * Must be called on the UI thread with an Activity context: it reads display metrics and
		 * preferences here, then parsing runs on a new thread.
		 */
		public void CheckAds() {
			data=null;
			dim=getScreenSize();
			final SharedPreferences app_prefs =	PreferenceManager.getDefaultSharedPreferences(mContext);
			// lm holds the broj of the last shown ad, or 0 before any was shown.
			no=app_prefs.getInt("lm", 0);

				Thread dthread=new Thread()
				{
					@Override
					public void run() {
						try {
							parseXml(appid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent even when parsing failed, so the main thread always checks data.
						handler.sendEmptyMessage(0);

					}
					// Bound to the main looper, so handleMessage runs on the UI thread, where the
					// dialog can be created, whichever thread sends the message.
					private Handler handler = new Handler(Looper.getMainLooper())
					{
					 @Override
						 public void handleMessage(Message msg) {

						 	if (data!=null) {
								// An ad is shown only if it has text or a photo; tekst and photo
								// must both be non-null at this point.
								if (data.tekst.length() != 0 || data.photo.length()!=0) {
									ShowMessage();
									SharedPreferences.Editor editor = app_prefs.edit();
									// broj must be decimal integer text for parseInt; saving it
									// makes the next CheckAds send it as no.
									editor.putInt("lm", Integer.parseInt(data.broj));
									editor.commit();
								}
							}
					 }
				};
				};
				dthread.start();

		}
		/**
		 * Builds the dialog from data. The photo view and link button appear only for non-empty
		 * values, and the close button or the back key cancels the dialog.
		 */
		private void ShowMessage(){

			final Dialog dialog = new Dialog(mContext,R.style.CustomDialog);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.adsdialog);
			TextView adtv=(TextView)dialog.findViewById(R.id.adtext);
			adtv.setText(data.tekst);
			ImageView adphoto=(ImageView)dialog.findViewById(R.id.adphoto);
			if (data.photo.length()!=0) {
				adphoto.setVisibility(View.VISIBLE);
				// The image loads in the background and appears after the dialog is already
				// visible.
				getBitmapFromURL(data.photo, adphoto);
			} else {
				adphoto.setVisibility(View.GONE);
			}
			Button adok=(Button)dialog.findViewById(R.id.adok);
			if (data.link.length()!=0) {
				adok.setVisibility(View.VISIBLE);
				adok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens the link in whichever app handles ACTION_VIEW for that URI, then
						// closes the dialog.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.link));
						mContext.startActivity(browserIntent);
						dialog.cancel();

					}
				});
			}else
			{
			adok.setVisibility(View.GONE);	
			}
			Button aclose=(Button)dialog.findViewById(R.id.adclose);
			aclose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			dialog.show();

		}



		/**
		 * Downloads and decodes on a background thread, then sets the bitmap on the main thread;
		 * after an IO error the view receives null and shows no image.
		 */
		public static void getBitmapFromURL(final String src, final ImageView iv) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... voids) {
					try {
						URL url = new URL(src);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						Bitmap myBitmap = BitmapFactory.decodeStream(input);
						return myBitmap;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("Exception",String.valueOf(e.getMessage()));
						return null;
					}
				}
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					iv.setImageBitmap(bitmap);
				}
			}.execute();
		}

		/**
		 * Buckets the smaller screen side in pixels: under 300 gives 1, 300 to 449 gives 2, 450 to
		 * 599 gives 3, and 600 or more gives 4. A 720 by 1280 display gives 4.
		 */
		private int getScreenSize()
		{
		    DisplayMetrics dm = new DisplayMetrics();
		    ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int i=dm.heightPixels;
		    if (dm.widthPixels < dm.heightPixels) i=dm.widthPixels;
		    if (i<300) return 1;
		    if ((i>=300) && (i<450)) return 2;
		    if ((i>=450) && (i<600)) return 3;
		    if ((i>=600)) return 4;		    
		    return 0;
		}
		
		
	}
