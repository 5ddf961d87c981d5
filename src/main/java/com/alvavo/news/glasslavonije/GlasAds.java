/*
 * Fetches the image URL of a splash ad for one screen-size class. It checks for an active network,
 * sends a GET with the app id and size class to the ad server under short timeouts, and reads the
 * XML reply with a SAX parser. The photo field is shared between parseXml and its anonymous
 * content handler, which assigns it as elements close. With no network or a non-200 status the
 * result is "", and with several photo elements the last one wins.
 */
package com.alvavo.news.glasslavonije;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Asks the ad server for the splash ad of a screen-size class.
 */
public class GlasAds {

	Context mContext;
	/**
	 * Sent as the appid query parameter of every request, next to the caller's dim.
	 */
	int appid = 105;
	/**
	 * An instance field rather than a local, so the anonymous handler inside parseXml can assign
	 * it while parsing.
	 */
	private String photo;

	public GlasAds(Context c) {
		mContext = c;
	}

	/**
	 * Returns the URL of the splash ad's image for the size class dim, or "" when there is none.
	 * Network and parse failures are thrown to the caller.
	 */
	public String parseXml(int dim) throws Exception {
		// Reset first so a value from an earlier call can't come back from this call's early
		// returns or from a reply without a photo element.
		photo = "";
		if (!isNetworkAvailable())
			return photo;

		BasicHttpParams httpParameters = new BasicHttpParams();
		// Allows 3 s to connect and 5 s between reads; a timeout is thrown out of parseXml as an
		// exception, not turned into "".
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpClient.execute(new HttpGet(
				"http://ads.example/ads/requestsplash.aspx?appid=" + appid + "&dim=" + dim));
		// Any status but 200 counts as "no ad" rather than as an error.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			return photo;

		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// Downloaded XML must not pull in external entities
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.w("SAX XML", "entity features not supported", e);
		}
		xr.setContentHandler(new DefaultHandler() {
			private final StringBuilder builder = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) {
				// Text can arrive in several characters calls, so it is gathered here; clearing at
				// each opening tag keeps text that came before the element out of its value.
				builder.setLength(0);
			}

			@Override
			public void endElement(String uri, String localName, String name) {
				// Each closing photo element overwrites the field, so for
				// <ad><photo>a</photo><photo>b</photo></ad> the result is "b".
				if (localName.equals("photo"))
					photo = builder.toString();
				// Also cleared at each closing tag, so an enclosing element closing later sees
				// only the text after its last child.
				builder.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				builder.append(ch, start, length);
			}
		});
		xr.parse(new InputSource(response.getEntity().getContent()));
		return photo;
	}

	/**
	 * Any active network counts as available; whether it is actually connected is not checked.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo() != null;
	}
}
