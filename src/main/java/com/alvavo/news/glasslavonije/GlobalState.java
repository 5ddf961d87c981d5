/*
 * Holds one application-wide IAds for appid 105. Each wrapper swallows exceptions, so before
 * createIAds runs, isAdLoaded returns false and the other calls do nothing.
 */
package com.alvavo.news.glasslavonije;

import android.app.Application;
import android.content.Context;

public class GlobalState extends Application {

		
	IAds iad;
	int appid = 105;
	
	public void createIAds(Context c) {
	
		iad = new IAds(c,appid);
	
	}
	
	public boolean isAdLoaded() {
		boolean b = false;
		try {
			b = iad.isAdLoaded();
		}
		catch (Exception e) { }
		return b;
	
	}
	
	public void loadAd() {
		try {
			iad.loadIAd();		
		}
		catch (Exception e) { }
	
	}
	
	public void showAd() {
		
		try {
			iad.displayIAd();		
		}
		catch (Exception e) { }
		
	}
	
	
}
