package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

// Start-up activity. It checks whether the app version has changed since the last run.
// If so it goes to a "Whats New" screen, otherwise straight to the main menu.

public class MainActivity extends Activity {

    /**
     * The prefs, flag and versions are static, so they last for the whole process, not just this
     * activity.
     */
    private DiveLogApp gApp;
	private static SharedPreferences gPrefs;
	private static Boolean gbSettingsScreenShown = false;
    private static int giPrevVersion=0, giCurrVersion=0;
    String strErrResult = "";
    int iAppType = 0;

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
		gApp = (DiveLogApp)getApplication();
		gApp.setAppType( 0 );

        // The version check runs only on a fresh start. A recreated instance goes straight to the
        // main menu.
        if( savedInstanceState == null ) { 
   		
            // get default shared preferences
            // to know if the App has been run as yet.
            gPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            gbSettingsScreenShown = gPrefs.getBoolean("settingsScreenShown", false);
            
            // check version number in saved state vs current version
            giPrevVersion = gPrefs.getInt("prevVersion", 0);
            // If the package lookup fails, the blank PackageInfo leaves versionCode at 0, and that
            // value overwrites the 0 set in the catch block.
            PackageInfo pInfo = new PackageInfo();
    		try {
    			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    			giCurrVersion = 0;
    		}
    		giCurrVersion = pInfo.versionCode;		
			
            checkWhatsNew();
        }
        else {
        	runMainMenu();
        }
 
    }

    
    /**
     * On first run prevVersion defaults to 0, so any nonzero versionCode leads to WhatsNew. The
     * current version is sent under the key prevVersion.
     */
    public void checkWhatsNew() 
    {
    	// if version has changed it's been updated, so go to the whats new page
    	Intent i = new Intent();
        Bundle b = new Bundle();
        b.putInt( "prevVersion", giCurrVersion );
    	if( giPrevVersion != giCurrVersion )
    	{
    		i.putExtras(b);
    		i.setClass( getApplicationContext(), WhatsNew.class);
    		startActivity(i);
    		// Finishing here keeps this start-up screen off the back stack. Otherwise Back would
    		// return to it and rerun the check.
    		finish();  // need to finish so dont go here as we return	
    	}
    	else
    	{
    		// no new changes so go to main menu
    		runMainMenu();
    	}
    }
    
    public void runMainMenu()
    {
    	Intent i = new Intent();
        Bundle b = new Bundle();  	
    	b.putInt(WhatsNew.WHATSNEW_ACTID, WhatsNew.MENU_RUN);
    	
   		i.setClass( getApplicationContext(), DiveLogMenu.class);
    	startActivity(i);
    	// Finishing here keeps Back from the menu from landing on this empty start-up screen.
    	finish();
    }
	
	
	@Override
	protected void onDestroy() {
    	System.gc();		
		finish();
		super.onDestroy();
	}

}
