/*
 * Fetches one image ad and shows it full screen. loadAd asks a server on a background thread for a
 * reply of the form photo,link. On the main thread it then hands the photo URL to
 * getBitmapFromURL, which caches the image under a name derived from the URL and marks the ad
 * loaded. showAd then starts HomeAdsActivity with the cached file name, link and orientation, once
 * per load. The context, current ad, loaded flag and cleanup flag are static, so every instance
 * shares them and the most recently constructed instance's context is the one used.
 */
package com.alvavo.util.homeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HomeAds {
	String oglas = "";
	/**
	 * Static and overwritten by each constructor; getScreenSize casts it to Activity, so it must
	 * be one when loadAd runs.
	 */
	static Context mContext;
	private static AdsData data;
	/**
	 * Set true only by a finished download for the ad that is still current, and cleared by loadAd
	 * and showAd.
	 */
	private static boolean isLoaded = false;
	private int adType = 0;
	private int isTestAd = 0;
	/**
	 * Configuration orientation minus one: portrait (1) gives 0 and landscape (2) gives 1.
	 */
	private int orient = 0;
	int dim;
	public static final int CACHE_DURATION_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final int CACHE_DURATION_ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
	private static boolean mHasCleaned = false;

	int appid;

	public HomeAds(Context context, int appId) {
		mContext = context;
		appid = appId;
		
		// Runs at most once per process, since mHasCleaned is static.
		cleanup(mContext);
	}

	public void loadAd(int adType, int isTestAd) {
		this.adType = adType;
		this.isTestAd = isTestAd;
		orient = mContext.getResources().getConfiguration().orientation - 1;
		// Clearing data first means a download still running for an earlier ad cannot mark this
		// one loaded, as its onPostExecute compares its own ad against data.
		data = null;
		dim = getScreenSize();
		isLoaded = false;
		new Thread() {

			private Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {

					// Reached on success and failure alike, because run always posts the message;
					// a missing or malformed reply leaves data null and no download starts.
					if (data != null
							&& (data.link.length() != 0 || data.photo
									.length() != 0)) {
						getBitmapFromURL(data.photo);
					}
				}
			};

			public void run() {
				InputStream is;
				try {
					is = getInputStream();
					if (is != null) {
						String retVal = convertStreamToString(is);
						is.close();
						// The reply must split into exactly two parts, image URL then link; a
						// reply such as a,b,c or one with no comma is ignored.
						String[] array = retVal.split(",");
						if (array != null && array.length == 2) {
							data = new AdsData();
							data.photo = array[0];
							data.link = array[1];
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			}

		}.start();
	}

	// Downloads the image into the cache directory unless it is already there
	private static void getBitmapFromURL(final String urlPhoto) {
		// The task keeps its own ad, as a later loadAd replaces data.
		final AdsData ad = data;
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					String filename = getFilenameForUrl(urlPhoto);
					ad.filename = filename;

					// An image already cached under the same name is not fetched again, and the
					// task still reports success.
					if (!new File(mContext.getCacheDir(), filename).exists()) {

						URL url = new URL(urlPhoto);

						/*
						 * Open a connection to that URL.
						 */
						HttpURLConnection ucon = (HttpURLConnection) url
								.openConnection();

						ucon.setDoInput(true);
						ucon.connect();
						InputStream is = ucon.getInputStream();

						// download the image and save it in the cache directory, under its name
						// only once complete, so an image cut short is fetched again next time
						File fImg = new File(mContext.getCacheDir(), "part" + filename);

						FileOutputStream out = new FileOutputStream(fImg);
						copyStream(is, out);

						out.close();
						is.close();
						is = null;
						fImg.renameTo(new File(mContext.getCacheDir(), filename));
					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", String.valueOf(e.getMessage()));
					return false;
				}

				return true;
			}

			protected void onPostExecute(Boolean result) {
				// A failed download, or one for an ad replaced by a later loadAd, leaves isLoaded
				// false.
				isLoaded = result && ad == data;
			}
		}.execute();
	}

	private static int copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		int bytesWritten = 0;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
			bytesWritten += bytesRead;
		}
		return bytesWritten;
	}

	/**
	 * readLine drops line breaks, so a multi-line reply is joined with no separator before loadAd
	 * splits it.
	 */
	private String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);		
		}
		
		is.close();		
		
		return sb.toString();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A non-null active network info is taken as enough; its connection state is not checked.
		return manager.getActiveNetworkInfo() != null;
	}

	public static String getFilenameForUrl(String strImg) {
		// The same URL always maps to the same name, so the cache check finds earlier downloads;
		// hashCode may be negative, giving names like -42.urlimage.
		String filename = strImg.hashCode() + ".urlimage";
		return filename;
	}

	protected InputStream getInputStream() throws IOException {
		String api = "http://ads.example/ads/requesthad.aspx?appid="
				+ appid + "&dim=" + dim + "&t=" + isTestAd + "&o=" + orient
				+ "&adtype=" + adType;

		InputStream streamDict = null;
		// Returns null with no active network, on any status other than 200, or on any exception,
		// including the 3 s connect and 5 s read timeouts set below.
		if (isNetworkAvailable()) {

			BasicHttpParams timeOutParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(timeOutParams, 3000);
			HttpConnectionParams.setSoTimeout(timeOutParams, 5000);

			DefaultHttpClient mHttpClient = new DefaultHttpClient(timeOutParams);

			HttpGet httpReq;

			try {
				httpReq = new HttpGet(api);
				HttpResponse responseDict = mHttpClient.execute(httpReq);

				int statusCode = responseDict.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					streamDict = responseDict.getEntity().getContent();
				}

			} catch (Exception e) {
			}
		}
		return streamDict;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void showAd() {
		if (!isLoaded)
			return;
		// Cleared before the orientation check, so each loaded ad is shown at most once and is
		// dropped if the device has rotated since loadAd.
		isLoaded = false;
		if (mContext.getResources().getConfiguration().orientation - 1 != orient)
			return;

		Intent intent = new Intent(mContext, HomeAdsActivity.class);
		Bundle bundle = new Bundle();
		// Add the parameters bundle to the intent.
		bundle.putString("filename", data.filename);
		bundle.putString("link", data.link);
		bundle.putInt("orientation", orient);

		intent.putExtras(bundle);
		mContext.startActivity(intent);
		
	}
	
	/**
	 * Removes cached ad images older than a week.
	 * 
	 * @param context
	 *            The context whose cache directory is cleaned.
	 */
	private static void cleanup(Context context) {
		// Do this only once per session
		if (mHasCleaned) {
			return;
		}
		mHasCleaned = true;

		// Remove all expired cached files
		try {
			String[] files = context.getCacheDir().list();
			if (null == files)
				return;
			for (String file : files) {
				// Also matches partial downloads, since their names are part followed by a
				// .urlimage name.
				if (file.endsWith(".urlimage")) {
					File originalFile = new File(mContext.getCacheDir(), file);
					// A file whose modification time is more than seven days old is deleted.
					if (System.currentTimeMillis() > originalFile
							.lastModified() + CACHE_DURATION_ONE_WEEK)
						originalFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private class AdsData {
		String link;
		String photo;
		String filename;

	}
	
	/**
	 * 
	 * @return Ekran 0 - nije definisano, 1= small, 2 normal, 3 large, 4
	 *         extralarge
	 */
	private int getScreenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
		// Buckets the shorter screen side: for a 1080 by 1920 display nCMin is 1080, giving 4,
		// while 400 gives 2.
		int nCMin = w > h ? h : w;

		if (nCMin < 320)
			return 1; // small
		else if (nCMin >= 320 && nCMin < 480)
			return 2; // Normal
		else if (nCMin >= 480 && nCMin < 720)
			return 3; // Large
		else if (nCMin >= 720)
			return 4; // ExtraLarge

		return 0; // nije definisano
	}

}
