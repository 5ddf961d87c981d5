/*
 * Decides when to show full-screen ads by counting loadIAd calls in the adscore preference. Some
 * counts load an interstitial and others a HomeAds ad, and the showIAd flag makes the next
 * displayIAd show that ad once.
 */
package com.alvavo.news.glasslavonije;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alvavo.util.homeads.HomeAds;

public class IAds {

	Context mc;
	int appid;
	HomeAds homead;
	InterstitialAd interstitial;
	
	static SharedPreferences prefs;
	boolean showIAd = false;
	
	
	public IAds(Context context, int aid) {		
		
		mc = context;
		appid = aid;	
		homead = new HomeAds(context, appid);
		
	}
	
	public boolean isAdLoaded() {
		return homead.isLoaded();
	}
	
	public void loadHomeAd() {	
		homead.loadAd(0, 0);	
	}
	
	public void showHomeAd() {
		
		if (homead.isLoaded())
			homead.showAd();
	
	}
	
	public void displayIAd() {
		
		// The flag is cleared even when the interstitial has not finished loading, in which case
		// nothing is shown on this call.
		if (showIAd) {				
			if (interstitial != null) {					
				if (interstitial.isLoaded()) {
					interstitial.show();
					interstitial = null;
				}
			}
			else
			{
				showHomeAd();
			}
			showIAd = false;
		}		
	}
	
	public void loadIAd() {
		
		// While an ad is pending, calls are not counted until displayIAd clears the flag.
		if (showIAd) return;
		
		showIAd = false;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mc);
		int adscore = prefs.getInt("adscore", 0);
				
		adscore++;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("adscore", adscore);
		editor.commit();
		
		// Example: a stored adscore of 5 becomes 6 and loads an interstitial, while 7 loads
		// nothing; past 38 no count matches, so no further ads load.
		if (adscore == 2 || adscore == 6 || adscore == 10 || adscore == 15 || adscore == 19 || adscore == 23 || adscore == 26 || adscore == 32) {
						
			showIAd = true;
		
			interstitial = new InterstitialAd(mc);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			
		}
		else if (adscore == 22 || adscore == 38) {
			 showIAd = true;
			 loadHomeAd();			
		}
		
	}
	

}
