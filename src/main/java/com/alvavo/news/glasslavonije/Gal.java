/*
 * Shows a photo gallery built from the pos, fotoarr, opisarr and idarr extras and opened at pos.
 * ImageAdapter loads each photo from its URL, shows its caption and gives it a share button. The
 * three arrays are read at the same index, and the length of fotoarr sets the item count, so
 * opisarr and idarr need at least as many items.
 */
package com.alvavo.news.glasslavonije;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class Gal extends AnalyticsActivity {
	
	int pos;
	String[] fotos;
	String[] fotoopis;
	String[] ids;
	Gallery gal;
	Context mContext = this;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gal);	    
	    
	    Bundle extras = getIntent().getExtras();
	    // pos defaults to 0 when the extra is absent.
	    pos = extras.getInt("pos", 0);  
	    fotos = extras.getStringArray("fotoarr");
	    fotoopis = extras.getStringArray("opisarr");
	    ids = extras.getStringArray("idarr");
	    
	    gal = (Gallery) findViewById(R.id.galfotke);
	    gal.setSpacing(10);		
	    gal.setAdapter(new ImageAdapter(mContext));	    
	    gal.setSelection(pos);
	    
	    
	}
	 
	public class ImageAdapter extends BaseAdapter {

		private Context myContext;
		
		public ImageAdapter(Context c) {
			myContext = c;
		}
		
		@Override
		public int getCount() {
			return fotos.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the photo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	    		// create a new view
	    		LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView = inflater.inflate(R.layout.gal_itemrow, null);
	    	}
	    	
	    	final ImageView imageView = (ImageView) convertView.findViewById(R.id.galfoto);
	    	// The loadingbig drawable shows until the image arrives.
	    	UrlImageViewHelper.setUrlDrawable(imageView,fotos[position],R.drawable.loadingbig);
	    	imageView.setAdjustViewBounds(true);
	    	
	    	
	    	String opis = fotoopis[position];
	    	
	    	TextView txt = (TextView) convertView.findViewById(R.id.galopis);
	    	txt.setText(opis);
	    	
	    	ImageView btn = (ImageView) convertView.findViewById(R.id.galshare);
	    	// Shares plain text: the caption as subject and a photo page address ending in
	    	// ids[position] as body. createChooser lets the user pick an app, and any failure is
	    	// swallowed.
	    	btn.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			try {
	    				
	    				Intent sendIntent = new Intent();
	    				sendIntent.setAction(Intent.ACTION_SEND);
	    				sendIntent.putExtra(Intent.EXTRA_SUBJECT, fotoopis[position]);
	    				sendIntent.putExtra(Intent.EXTRA_TEXT, "http://news.example/foto.aspx?id="+ids[position]);
	    				sendIntent.setType("text/plain");	
	    				
	    				startActivity(Intent.createChooser(sendIntent,"Podijeli"));
	    			} catch (Exception e) { }
	    		}
	    	});		
			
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
	
		
}
