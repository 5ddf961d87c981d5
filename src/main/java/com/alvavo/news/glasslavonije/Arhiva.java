/*
 * Lets the user pick a past date and a spinner entry, then opens ArhivaFeed with both. onCreate
 * loads a banner ad, fills the spinner from rubnames and presets the date picker to yesterday.
 * clickHandler checks the chosen day against today and a fixed earliest day, formats it two ways
 * and passes it as extras. It can also open a TopMenu popup; mainMenuItemSelected closes this
 * screen or moves to another one.
 */
package com.alvavo.news.glasslavonije;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Arhiva extends AnalyticsActivity implements TopMenu.MainMenuListener{
	
	/**
	 * The spinner position in this array becomes the rubrika extra, so reordering the entries
	 * changes the value sent.
	 */
	String [] rubnames={"Sve rubrike", "Osijek","Regija","Hrvatska","Crna kronika","Sport","Zvjezdarnica","Svijet","Ekonomija","Kultura","Autoglas","Magazin","Tv Obzor","Dome slatki dome","Obitelj"};
	Spinner rubName;
	DatePicker datum;
	Context mContext;
	ArrayAdapter<String> spinneradapter;
	/**
	 * Created anew on each menu tap; mainMenuItemSelected dismisses it and relies on that tap
	 * having created it.
	 */
	TopMenu pw;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showAd(){
		AdView adView = (AdView)this.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(adRequest);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.arhiva);
		showAd();

		mContext=this;
		rubName=(Spinner)findViewById(R.id.spin);
		spinneradapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,rubnames);
		spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rubName.setAdapter(spinneradapter);
		datum=(DatePicker)findViewById(R.id.dp);
		if (Build.VERSION.SDK_INT >=11) {
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			// Midnight today minus 86,400,000 ms is midnight yesterday, the latest day the picker
			// allows.
			long now = cal.getTimeInMillis()-1000*24*3600;
			cal.setTimeInMillis(now);
			datum.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			datum.setMaxDate(now);
			// Calendar months start at 0, so month 0 here is January; this sets the earliest
			// selectable day.
			cal.set(2002,0,2,0,0,0);
			long lstart=cal.getTimeInMillis();
			datum.setMinDate(lstart);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			long now = cal.getTimeInMillis()-1000*24*3600;
			cal.setTimeInMillis(now);

			datum.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
	}
    public void clickHandler(View v){
        int id = v.getId();
	    switch(id){
		    case R.id.btnArhiva:
			    if (isNetworkAvailable()){
				// DatePicker months are zero-based, hence the +1; parsing with the pattern yields
				// that day at midnight.
				String todayis=datum.getYear()+"/"+(datum.getMonth()+1)+"/"+datum.getDayOfMonth();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
				Date seldate = null;
				try {
				    seldate = sdf.parse(todayis);
				} catch (ParseException e) {
				    e.printStackTrace();
				}
				// Formatting and re-parsing today drops the time of day, so picking today fails
				// the before check below.
				String today= sdf.format(Calendar.getInstance().getTime());
				Date currdate=null;
				try {
				    currdate = sdf.parse(today);
				} catch (ParseException e) {
				    e.printStackTrace();
				}
        Date mindate=null;
				try {
				    mindate = sdf.parse("2002/01/01");
				} catch (ParseException e) {
				    e.printStackTrace();
				}

        // Both bounds are strict, so today and later, and the constant day itself, are rejected.
        if ((seldate.before(currdate)) && (seldate.after(mindate))){
            String todaystring = "";
            // Day and month are zero-padded: day 5 with month index 2 gives datum "0305" followed
            // by the four-digit year, and hdatum "05.03." followed by the year and a dot.
            String dan=Integer.toString(datum.getDayOfMonth());
            if (dan.length()<2)dan="0"+dan;
            String mjesec=Integer.toString(datum.getMonth()+1);
            if (mjesec.length()<2)mjesec="0"+mjesec;
            String godina=Integer.toString(datum.getYear());
            todaystring=mjesec+dan+godina;
            String hrdatum=dan+"."+mjesec+"."+godina+".";
					// For an ArrayAdapter the item id is the position, so this is the index into
					// rubnames.
					int indeks=(int)rubName.getSelectedItemId();
					 
					Intent i = new Intent(this, ArhivaFeed.class);
					Bundle b=new Bundle();
					b.putString("datum", todaystring);
					b.putString("hdatum", hrdatum);
					b.putInt("rubrika", indeks);
					i.putExtras(b);
					startActivity(i);
					// Passing 0 for both animations switches screens without a transition.
					overridePendingTransition(0, 0);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setTitle("Neispravan unos").setMessage("Odabrani datum mora biti ve\u0107i od 1. sije\u010dnja, 2002. i manji od dana\u0161njeg datuma.")
			    	      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	                  public void onClick(DialogInterface dialog, int id) {
			    	                       dialog.dismiss();
			    	                  }
			    	      })
			    	;
			    	builder.show();

				}
			    } else {
				    // Shown when there is no active network, before any date check.
				    Toast.makeText(mContext, "Problem s vezom na internet.", Toast.LENGTH_SHORT).show();
			    }
		    break;
		case R.id.mmenu:
			// The popup is anchored to the logoarea view and reports item clicks back through
			// mainMenuItemSelected.
			pw = new TopMenu(this,this);

			pw.setContentView(R.layout.mainmenu);

			pw.setWidgetSpecs(40,true);
			pw.setMenuListener(this);
			pw.show(findViewById(R.id.logoarea));
			break;
	    }
	}
	
	@Override
	public void mainMenuItemSelected(int id) {
		switch (id){
			case R.id.okvir1:
				pw.dismiss();
				finish();
				this.overridePendingTransition(0,0);
				break;
			case R.id.okvir2:
				pw.dismiss();
				Intent kolsjeci = new Intent(this, Kols.class);
				startActivity(kolsjeci);
				finish();
				this.overridePendingTransition(0,0);
				break;
			case R.id.okvir3:
				pw.dismiss();
				Intent bebs = new Intent(this, Bebs.class);
				startActivity(bebs);
				finish();
				this.overridePendingTransition(0,0);
				break;
			case R.id.okvir4:
				pw.dismiss();
				break;
			case R.id.okvir5:
				pw.dismiss();
				Intent ur=new Intent(this,Report.class);
				startActivity(ur);
				finish();
				this.overridePendingTransition(0,0);
				break;
		}
	}

	/**
	 * Only checks that an active network exists, not that it is connected to the internet.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
