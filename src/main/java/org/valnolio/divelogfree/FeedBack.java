package org.valnolio.divelogfree;

import android.content.Intent;
import android.os.Bundle;

/**
 *  Class provides the ability to send feedback e-mails
 *	@see Info
 */
public class FeedBack extends Info {
    private DiveLogApp gApp;
 	
	/***********************************************************************************************
	 *  Opens an e-mail client with a feedback message addressed to support, then creates the
	 *		Info screen.
	 *						
	 *	@param savedInstanceState - The saved instance state for retrieving an activity previously closed
	 ***/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The mail intent is started before the Info screen is built, so the compose screen opens
        // first and closing it returns to Info.
        gApp = (DiveLogApp) getApplication();
        String[] emailAddressList = {"support@divelog.example"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddressList);
        // The subject carries the app title so feedback can be told apart by app.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Feedback: " + gApp.getSysTitle());
        startActivity(emailIntent);
        
 		super.onCreate(savedInstanceState);
	}
}
