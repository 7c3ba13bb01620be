/*
 * Starts a plain-text share intent recommending the app, with the app title in both subject and
 * body and a store link chosen by DiveLogApp.COMPILE_TYPE, then runs the inherited Info setup.
 */
package org.valnolio.divelogfree;

import android.content.Intent;
import android.os.Bundle;

public class TellAFriend extends Info 
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
   	 DiveLogApp  mApp = ((DiveLogApp) this.getApplication());
   	 String sMarketUrl;
   	 
	     if (DiveLogApp.COMPILE_TYPE == 1) 
	         sMarketUrl = "http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook&showAll=1";
	     else sMarketUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
        
	  Intent emailIntent = new Intent(Intent.ACTION_SEND);
	  emailIntent.setType("text/plain");
	  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi... Take a minute and check out " + 
		                    mApp.getSysTitle() + ", I think you will like it.\n\nGet the " + 
			                mApp.getSysTitle() + " on you Android smartphone by visiting: " + 
			                sMarketUrl);
	  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I Recommend: " + mApp.getSysTitle());
	  this.startActivity(emailIntent);  
      // super.onCreate runs after startActivity, so the Info screen is built while the share
      // target opens over it.
      super.onCreate(savedInstanceState);     	 
     } 
}
