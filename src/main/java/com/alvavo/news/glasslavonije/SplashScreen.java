/*
 * Shows a splash screen that may display an ad image, then opens Main after a delay, or at once on
 * a tap. A background thread asks GlasAds for an image URL chosen by a screen-size bucket. Its
 * Handler, on the UI thread, shows the image and schedules the hand-off: 7 seconds with an image,
 * 1 second without. onResume replaces the timer with a fresh one and onPause cancels it, while
 * isPaused stops a task that still fires from leaving. splashDelay, timer and oglasurl are shared
 * between these steps and threads.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity
{
	/**
	 * Delay in milliseconds, also read by onResume, so a later resume uses the shortened value.
	 */
	private long splashDelay = 7000;
	Timer timer = new Timer();
	TimerTask task;
	Boolean isPaused;
	Context mContext;
	
	String oglasurl ="";
			
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);		
		setContentView(R.layout.splashscreen);
		mContext = this;		
		isPaused = false;
				
		// Computed on the UI thread and captured as final for the worker thread.
		final int dim = getScreenSize();
				
		// Load the splash ad URL in the background, then show it and start the timer on the UI thread
	    new Thread(new Runnable() 
	    {
	        public void run() 
	        {
	        	GlasAds ads = new GlasAds(mContext);
	        	
	        	try 
	        	{
	        		oglasurl = ads.parseXml(dim);		            			            		
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
	        	
	        	handler.sendEmptyMessage(0);
	        }
	        
	        // Built as a field when the Runnable is constructed inside onCreate, so it binds to
	        // the main looper and handleMessage runs on the UI thread.
	        private Handler handler = new Handler()
	        {
	        	public void handleMessage(Message msg) 
	        	{
	        		ImageView imgview = (ImageView)findViewById(R.id.ssoglas);
	        		
	        		if(oglasurl !=null && !oglasurl.equals(""))
	        		{
	        			imgview.setVisibility(android.view.View.VISIBLE);	
	        			oglasurl = oglasurl.trim();
	        			UrlImageViewHelper.setUrlDrawable(imgview, oglasurl);
	        		}
	        		else
	        		{
	        			splashDelay = 1000;	        			
	        		}
	        		
	    			try {
	    				// If onPause has already cancelled the timer, schedule throws
	    				// IllegalStateException, which is caught here.
	    				setTimer();
	    			} 
	    			catch (Exception e) 
	    			{
	    				e.printStackTrace();
	    			}	    			
	        	}
	        };
	    }).start();
	    	    		    				
		RelativeLayout ssl = (RelativeLayout)findViewById(R.id.sslayout);
		ssl.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				// Cancelled first so a pending task does not open Main a second time.
				timer.cancel();
				finish();
				Intent mainIntent = new Intent().setClass(SplashScreen.this, Main.class);
				startActivity(mainIntent);
			}
		});		
	}
	
	private void setTimer()
	{
		task = new TimerTask() 
		{
            @Override
            public void run() 
            {
            	if(!isPaused)
            	{
	            	try{
	            		// Cancelling from inside its own task stops any other task still queued on
	            		// the same timer.
	            		timer.cancel();
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            	finish();
					Intent mainIntent = new Intent().setClass(SplashScreen.this, Main.class);
					startActivity(mainIntent);
            	}
            }
        };
        
        timer.schedule(task, splashDelay);	
	}
	
    @Override
    protected void onResume()
    {    	  
    	isPaused = false;
    	try
    	{
    		// A cancelled Timer cannot be reused, so each resume starts a fresh one with the
    		// current splashDelay. The one it replaces is cancelled, so its thread ends.
    		timer.cancel();
    		timer = new Timer();

    		task = new TimerTask() 
	        {
	            @Override
	            public void run() 
	            {	            	
	            	if(!isPaused)
	            	{	            		
		               	try{
		            		timer.cancel();
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}
		            	finish();
						Intent mainIntent = new Intent().setClass(SplashScreen.this, Main.class);
						startActivity(mainIntent);
	            	}
	            }
	        };
	        timer.schedule(task, splashDelay);	
    	}
    	catch(Exception ee)
    	{
    		ee.printStackTrace();
    	}    	
        
        super.onResume();
    }    
    
    @Override
    protected void onPause()
    {
    	timer.cancel();
    	isPaused = true;
    	super.onPause();
    }
    
    
      private int getScreenSize()
      {
  		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
  		// Holds the height at first; the check below keeps the smaller side, so a 720 by 1280
  		// pixel screen gives 720.
  		int width = displaymetrics.heightPixels;
  		int device_width = displaymetrics.widthPixels;
  		
  		// Use the smaller screen dimension
  		if(device_width <= width)
  			width = device_width;
  		
  		// Under 300 gives 4, 301 to 449 gives 3, 451 to 599 gives 2 and over 600 gives 1; exactly
  		// 300, 450 or 600 gives 0, and 720 gives 1.
  		if(width < 300)
  		{
  			return 4;
  		}
  		else if(width > 300 && width < 450)
  		{
  			return 3;
  		}
  		else if(width > 450 && width < 600)
  		{
  			return 2;
  		}
  		else if(width > 600)
  		{
  			return 1;
  		}
  		else
  		{
  			return 0;
  		}    	  
      }
}
