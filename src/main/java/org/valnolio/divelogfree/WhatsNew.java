package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

/**
 * Show the What's new information dialog screen
 *
 */
public class WhatsNew extends Activity implements View.OnClickListener
{
	public static final String TAG = "WhatsNew"; 
	public static final String WHATSNEW_ACTID = "WhatsNewActId";
	
	public static final int    MENU_RUN = 0;
	public static final int    INFO_RUN = 1;
	
	private int giActivity; 				// what activity we are running
	private boolean gbSettingsScreenShown;	// is settings screen shown
	SharedPreferences gPrefs;				// user preferences
	private int giCurrVersion;				// current version code
	private int giPrevVersion;				// version code of prev version of app   
	private MMAdView mmAdView;
	private AdLayout azAdView;
	private RefreshHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.whatsnew);
	    
	    // set up the ads
	    if (DiveLogApp.COMPILE_TYPE == 1)
	    {
	    	setContentView(R.layout.whatsnew_amazon);
	    	
	    	// Amazon ads
	        azAdView = (AdLayout)findViewById(R.id.wnAdView);
	        AdTargetingOptions adOptions = new AdTargetingOptions();
	        azAdView.loadAd(adOptions);       
	    }
	    else //use Millennial ads
	    {
	    	setContentView(R.layout.whatsnew);
	    	
	        // Millennial ads
	        MMSDK.setLogLevel(Log.DEBUG);
	        mmAdView = (MMAdView) findViewById(R.id.wnAdView);
	    	mmAdView.setListener(new mmAdListener());
	        mmAdView.getAd();
	    	handler = new RefreshHandler(mmAdView);
	    }

	    // Get the Bundle of stuff passed to us
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) 
	    {
	    	giActivity =  extras.getInt(WHATSNEW_ACTID);
	    	
	    	// the version code passed in by the caller
	    	giCurrVersion = extras.getInt("prevVersion", 0);
	    }
	    else giActivity = INFO_RUN;

	    // listen for the OK button
	    Button btnAgree = (Button) findViewById(R.id.btnAgree);
	    btnAgree.setOnClickListener(this);  
	}
	
	public void onClick(View v) 
	{
		 switch (v.getId()) 
		 {
		 case R.id.btnAgree:
			if (giActivity == MENU_RUN)
			{
                SharedPreferences.Editor editor = gPrefs.edit();
                editor.putInt("prevVersion", giCurrVersion);
                editor.commit();
			    runMenu();
			}
			else finish();
			break;
		 }
	}

	 /**
	  * Run the main menu
	  */
	 private void runMenu() 
	 {
		  Intent i = new Intent();

		  if (!gbSettingsScreenShown)
		  {
			  i.setClass(getApplicationContext(), Settings.class);
			  startActivity(i);
		  }
		  else
		  {
			  i.setClass(getApplicationContext(), DiveLogMenu.class);
			  startActivity(i);
			  finish();
		  }
	 }
	 
     /**
      * Get the user preferences and preference screen versions
      */
     public void getPrefs() 
     {
    	// Get the settings that the user has made
		gPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		gbSettingsScreenShown = gPrefs.getBoolean("settingsScreenShown", false);
		
		// get the version code that was previously used
        giPrevVersion = gPrefs.getInt("prevVersion", 0);
     }	
	 
     public void onResume()
     {
       	super.onResume();
       	
		// Need to get prefs in on resume because they might have changed having visited the settings screen  
		getPrefs();
		
      	if (handler != null) handler.onResume();
      	
     	// when run from the menu and the version has not changed, go straight on to the menu
     	if (giActivity == MENU_RUN && giPrevVersion == giCurrVersion) runMenu();
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) 
     {
        MenuInflater inflater = getMenuInflater();
        
		if (DiveLogApp.COMPILE_TYPE == 1)
		   inflater.inflate(R.menu.helpmenu_amazon, menu);
		else inflater.inflate(R.menu.helpmenu, menu);
		
        return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) 
     {
        boolean bOk = false;
        Bundle bundle = new Bundle();
    	
	     switch (item.getItemId()) 
	     {
	        case R.id.help:
	    	   bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.SETTINGS_IDX);
	           Intent i = new Intent(WhatsNew.this, HelpTabFrag.class);			  			  
	           i.putExtras(bundle);
	           startActivity(i);
	           bOk = true;
	           break;
	
	        case R.id.info:
	    	   i = new Intent(WhatsNew.this, Info.class);			  			  
	           startActivity(i);
	           bOk = true;
	           break;
	           
	        case R.id.buy:
	    	  Intent marketIntent = null;
	      		 if (DiveLogApp.COMPILE_TYPE == 1) 
	      		    marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
	      		 else marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
	      	   startActivity(marketIntent);	  
	           bOk = true;
	           break;
	     }
	     return bOk;
     }
     
     protected void onPause()
     {
    	 super.onPause();
       	if (handler != null) handler.onPause();
     }
}
