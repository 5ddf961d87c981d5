/*
 * Shows a cached ad image full screen with buttons to open its link or dismiss it, using the file
 * name, link and orientation that HomeAds puts in the launch intent. It locks the screen to the
 * orientation the ad was loaded for and closes itself at once if the image file is missing.
 */
package com.alvavo.util.homeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeAdsActivity extends Activity {
	
	Context mc;

	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.homead);
	    
		Bundle bundle = this.getIntent().getExtras();
		String filename = bundle.getString("filename");
		final String link = bundle.getString("link");
		int o = bundle.getInt("orientation");
		// 0 stands for portrait, matching HomeAds, which subtracts one from the configuration
		// orientation; any other value locks landscape.
		if (o == 0)
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		FileInputStream streamIn;
		try {
			streamIn = new FileInputStream(new File(this.getCacheDir(), filename));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Without its image there is no ad to show.
			finish();
			return;
		}
		
	    Bitmap bm = BitmapFactory.decodeStream(streamIn);
	    try {
	    	streamIn.close();
	    } catch (IOException e) {
	    }

	    ImageView iv = (ImageView) findViewById(R.id.homead);
	    
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int h = metrics.heightPixels;
		int w = metrics.widthPixels;

		int factor = 1;
		int nCMin = 0;
		if (w > h) {
			factor = w / h;
			nCMin = h;
		} else {
			factor = h / w;
			nCMin = w;
		}
	    
		// On screens whose shorter side is at least 1400 pixels the image is doubled: a 1440 by
		// 2560 display has nCMin 1440, so a 600 by 900 bitmap becomes 1200 by 1800.
		if (nCMin >= 1400)
		{
			bm = Bitmap.createScaledBitmap(bm, 2*bm.getWidth(), 2*bm.getHeight(), false);
			iv.setImageBitmap(bm);
		}
	    else
	    	iv.setImageBitmap(bm);
	    
		Button btn = (Button) findViewById(R.id.btnPositive);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// If no app can open the link, the exception is swallowed and the activity stays
				// open.
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					HomeAdsActivity.this.startActivity(browserIntent);
					HomeAdsActivity.this.finish();
				} catch (Exception e) {
				}
			}
		});
		
		btn = (Button) findViewById(R.id.btnNegative);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				HomeAdsActivity.this.finish();
				
			}
		});
	}
}
