/*
 * Screen for sending a news tip: taking a photo, picking one from the gallery, recording a video,
 * or writing a plain message. Each path ends in a send chooser with a fixed recipient and a fixed
 * subject. Button taps arrive in clickHandler. The camera, gallery and video cases start an
 * activity for a result, and onActivityResult builds the outgoing intent with the returned media
 * attached. The photo path shares cameraImage between launch and result, and menu choices from
 * TopMenu come back through mainMenuItemSelected to switch screens.
 */
package com.alvavo.news.glasslavonije;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Report extends Activity implements TopMenu.MainMenuListener
{	
	/**
	 * Created anew on each menu tap, so it is always set before mainMenuItemSelected dismisses it.
	 */
	TopMenu pw;
	/**
	 * Both the camera capture and the gallery pick use this code, so onActivityResult handles them
	 * in one branch.
	 */
	private static final int CAMERA_REQUEST = 1888;	
	private static final int CAMERA_VIDEO_REQUEST = 1889;
	/**
	 * Set just before the camera is launched, or to the photo picked from the gallery, and read
	 * back in onActivityResult as the attachment.
	 */
	Uri cameraImage;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Loads a banner into the layout's ad view, with emulators registered as test devices so they
	 * get test ads.
	 */
	private void showAd()
	{
		AdView mAdView = (AdView) findViewById(R.id.ad);
	    AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
	    mAdView.setEnabled(true);
	    mAdView.setVisibility(android.view.View.VISIBLE);
	    mAdView.loadAd(adRequest);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.report);	
		showAd();
	}
	
	/**
	 * Dispatches on the tapped view's id; ids not listed fall through the switch and do nothing.
	 */
	public void clickHandler(View v) 
	{		
		switch(v.getId())
		{				
			case R.id.mmenu:
							// Passed as both context and listener; setWidgetSpecs must run before
							// show, which throws otherwise, and the menu opens under the logo
							// area.
							pw = new TopMenu(this, this);
							pw.setContentView(R.layout.mainmenu);
							pw.setWidgetSpecs(40, true);
							pw.setMenuListener(this);
							pw.show(findViewById(R.id.logoarea));							
			break;
			case R.id.btn1:
							try 
							{
								// Gives file names of the form IMG_yyyyMMdd_HHmmss.jpg, distinct
								// to the second.
								String temp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
								File file;
								// The public DCIM lookup exists from API level 8, so older devices
								// fall back to a Pictures folder on external storage, created if
								// absent.
								if( Build.VERSION.SDK_INT > 7 )
									file = new File(Environment.getExternalStoragePublicDirectory
				        			 	(Environment.DIRECTORY_DCIM)+ File.separator, 
				        			 	"IMG_" + temp+ ".jpg");               
				        		else
				        		{
				        			File sddir = new File(Environment.getExternalStorageDirectory()+"/Pictures");
				        			if(sddir.exists() == false)
				        			{
				        				sddir.mkdir();
				        			}
				        			file = new File(sddir.getPath() + File.separator, 
				        					"IMG_" + temp + ".jpg");
				        		}
				    			// Stored before launch because the camera writes the full image to
				    			// this file and may return no data for it.
				    			cameraImage = Uri.fromFile(file);
				    			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImage);
				    			startActivityForResult(intent, CAMERA_REQUEST); 									
							}
							catch(Exception ee)
							{								
							}
			break;
			case R.id.btn4:
							// The picked image's URI comes back in the result data and replaces
							// cameraImage.
							Intent picintent = new Intent( Intent.ACTION_PICK, 
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			    	
					    	startActivityForResult( picintent, CAMERA_REQUEST );			    	
			break;
			case R.id.btn2:		
							try
							{
								Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								// If no app handles video capture, nothing is launched.
								if (videoIntent.resolveActivity(getPackageManager()) != null) 
								{					
		                        	startActivityForResult(videoIntent, CAMERA_VIDEO_REQUEST);
		                    	}
							}
							catch(Exception ee)
							{
								ee.printStackTrace();
							}
							
			break;
			case R.id.btn3:		
							// Plain message with no attachment, sent straight to the chooser.
							Intent email = new Intent(Intent.ACTION_SEND);							
							email.setType("text/html");
							email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "news.tips@newsdesk.example" });
							email.putExtra(Intent.EXTRA_SUBJECT, "Moja vijest"); 	
							startActivity(Intent.createChooser(email, "Pošalji preko..."));
			break;
		} 
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) 
        {        	
        	// A gallery pick returns its URI in data, while a camera capture with an output file
        	// leaves cameraImage as set in clickHandler.
        	if (data != null && data.getData() != null) cameraImage = data.getData();
        	// Asks the media scanner to index the file so it appears in the gallery.
        	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	                cameraImage));
	        Intent email = new Intent(Intent.ACTION_SEND);					    
			email.setType("text/html");  		        
  		    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "news.tips@newsdesk.example" });
  		    email.putExtra(Intent.EXTRA_SUBJECT, "Moja vijest");			  		    	
	        email.putExtra(Intent.EXTRA_STREAM, cameraImage);
	        startActivity(Intent.createChooser(email, "Pošalji preko..."));	
        }
    	
    	// The recorded video's URI comes only from the returned data.
    	if (requestCode == CAMERA_VIDEO_REQUEST && resultCode == Activity.RESULT_OK) 
    	{        
    	    Uri videoUri = data.getData();
    	    Intent email = new Intent(Intent.ACTION_SEND);					        
			email.setType("text/html");  		        
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "news.tips@newsdesk.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, "Moja vijest");			  		    	
		    email.putExtra(Intent.EXTRA_STREAM, videoUri);
		    startActivity(Intent.createChooser(email, "Pošalji preko..."));			        	       
    	 }
    }

	/**
	 * okvir1 closes this screen. okvir2, okvir3 and okvir4 open another screen and close this one. okvir5
	 * only hides the menu, and other ids do nothing. overridePendingTransition(0, 0) turns off the
	 * transition animation.
	 */
	@Override
	public void mainMenuItemSelected(int itemId) 
	{
		switch(itemId)
		{
			case R.id.okvir1:
				pw.dismiss();
				finish();
				overridePendingTransition(0, 0);
			break;
			
			case R.id.okvir2:
							pw.dismiss();
							Intent i = new Intent(Report.this, Kols.class);
							startActivity(i);
							finish();
							overridePendingTransition(0, 0);
			break;
			case R.id.okvir3:
							pw.dismiss();
							Intent ib = new Intent(Report.this, Bebs.class);
							startActivity(ib);
							finish();
							overridePendingTransition(0, 0);
			break;
			case R.id.okvir5:
						    pw.dismiss();
			break;
			case R.id.okvir4:							
							pw.dismiss();
							Intent ii = new Intent(Report.this, Arhiva.class);
							startActivity(ii);
							finish();
							overridePendingTransition(0, 0);
			break;
		}		
	}	
	
	@Override
	public void onStart() 
	{		
		super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
}
