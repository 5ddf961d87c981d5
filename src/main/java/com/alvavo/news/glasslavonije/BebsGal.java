package com.alvavo.news.glasslavonije;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Gal for the parents' greetings: loads the feed that Bebs lists and shows the full-size photos
 * with their titles, opened at the entry with the extra "id" (or at "pos" when the feed has no such
 * id).
 */
public class BebsGal extends Gal implements Runnable {

	List<Data> entries;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (entries == null || entries.isEmpty()) {
				Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			int id = getIntent().getExtras().getInt("id");
			fotos = new String[entries.size()];
			fotoopis = new String[entries.size()];
			ids = new String[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				Data d = entries.get(i);
				fotos[i] = d.foto;
				fotoopis[i] = d.naslov;
				ids[i] = Integer.toString(d.id);
				if (d.id == id)
					pos = i;
			}
			gal.setAdapter(new ImageAdapter(mContext));
			gal.setSelection(pos);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Gal reads its photos from the extras: the gallery stays empty until the feed is loaded.
		getIntent().putExtra("fotoarr", new String[0]);
		super.onCreate(savedInstanceState);
		new Thread(this).start();
	}

	public void run() {
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			DataHandler dataHandler = new DataHandler();
			xr.setContentHandler(dataHandler);
			HttpResponse response = new DefaultHttpClient().execute(
					new HttpGet("http://news.example/mobapp/mobbebefeed.aspx"));
			if (response.getStatusLine().getStatusCode() == 200) {
				xr.parse(new InputSource(response.getEntity().getContent()));
				entries = dataHandler.getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
}
