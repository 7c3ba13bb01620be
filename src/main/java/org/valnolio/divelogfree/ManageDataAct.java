/*
 * Screen for backing up and restoring the app's database file on external storage. Export copies
 * the live database file into a backup folder. Import asks for confirmation, copies a backup file
 * over the live database, and then resets the content provider. Both copies run off the UI thread
 * in AsyncTasks: onPreExecute shows a progress dialog, and onPostExecute shows a toast, where a
 * null error string means success. The CSV buttons only show a dialog offering a store page, while
 * the layout, options menu and ad view depend on DiveLogApp.COMPILE_TYPE.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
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

import java.io.File;
import java.io.IOException;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.divelogfree.Database.DbHelper;
import org.valnolio.library.FileUtil;
import org.valnolio.library.Logger;
import org.valnolio.library.Messages;

public class ManageDataAct extends FragmentActivity implements View.OnClickListener 
{
	public static final String TAG = "ManageDataAct"; 
	/**
	 * Holds the activity itself; the inner tasks and dialog listeners use it for toasts, progress
	 * dialogs, the database path and the content resolver.
	 */
	private Context ctx;
	private MMAdView mmAdView;
	private AdLayout azAdView;
	DiveLogApp gApp;
	/**
	 * Created only in the Millennial branch of onCreate, so it stays null when COMPILE_TYPE is 1;
	 * onResume and onPause check for null before using it.
	 */
	private RefreshHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    ctx = this; 
	    
        // set up the ads
	    if (DiveLogApp.COMPILE_TYPE == 1)
	    {
	    	setContentView(R.layout.managedataact_amazon);
	    	
	    	// Amazon ads
	        azAdView = (AdLayout)findViewById(R.id.mdAdView);
	        AdTargetingOptions adOptions = new AdTargetingOptions();
	        azAdView.loadAd(adOptions);       
	    }
	    else //use Millennial ads
	    {
	    	setContentView(R.layout.managedataact);
	    	
	        // Millennial ads
	        MMSDK.setLogLevel(Log.DEBUG);
	        mmAdView = (MMAdView) findViewById(R.id.mdAdView);
	    	mmAdView.setListener(new mmAdListener());
	        mmAdView.getAd();
	    	// The handler is given the ad view so that onResume and onPause can pass lifecycle
	    	// events on to it.
	    	handler = new RefreshHandler(mmAdView);
	    }

	     // All four buttons share this activity as their listener, and onClick tells them apart by
	     // view id.
	     Button btnExport = (Button) findViewById(R.id.btnExpSd);
	     btnExport.setOnClickListener(this);

	     Button btnImport = (Button) findViewById(R.id.btnImpSd);
	     btnImport.setOnClickListener(this);

	     Button btnExpCsv = (Button) findViewById(R.id.btnExpCsv);
	     btnExpCsv.setOnClickListener(this);

	     Button btnImpCsv = (Button) findViewById(R.id.btnImpCsv);
	     btnImpCsv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	 switch (v.getId()) 
	 {
	 case R.id.btnExpSd:
		 // The export task is started and the menu activity is launched at once, without waiting;
		 // the task's toast reports the outcome later. When storage is not ready, nothing starts
		 // and only a toast is shown.
		 if (FileUtil.storageReady())
		 {
			 new ExportDatabaseTask().execute();
			 
			 startActivity(new Intent(this, DiveLogMenu.class));
		 }
		 else Messages.longToast(this, this.getResources().getString(R.string.sNoSDCard));
		 break;
	 case R.id.btnImpSd:
		 // Import goes through a confirmation dialog first, since it overwrites the current
		 // database.
		 displayImportDlg();
	  break;
	 // Both CSV ids fall through to the same unavailable-option dialog.
	 case R.id.btnExpCsv:
	 case R.id.btnImpCsv:
		 onOptionUnavailable();
	  break;
	 }
	}
	
	/**
	 * The dialog cannot be dismissed by back or outside touch: Yes opens a store details page
	 * through an ACTION_VIEW intent, and No only closes it.
	 */
	public void onOptionUnavailable() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(this.getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int id) 
            {
            	Intent marketIntent = null;
            	
            	marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
            	startActivity(marketIntent);

        		dialog.cancel();
            }
		});
		
		builder.setNegativeButton(this.getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int id) 
                {
                dialog.cancel();
            }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void displayImportDlg() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.sOverWrite));
		builder.setCancelable(false);
		builder.setPositiveButton(this.getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int id) 
            {
                // Storage readiness is checked only after the user confirms, so a missing card is
                // reported at that point rather than before the dialog.
                dialog.dismiss();              
        		if (FileUtil.storageReady())
        		{
        			// the menu opens once the import has finished (onPostExecute)
        			new ImportDatabaseTask().execute(); 
        		}
        		else Messages.longToast(ctx, getResources().getString(R.string.sNoSDCard));
            }
		});
		
		builder.setNegativeButton(this.getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.cancel();
            }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    
		// Uses the same COMPILE_TYPE switch as onCreate to pick the matching menu variant.
		if (DiveLogApp.COMPILE_TYPE == 1)
	       inflater.inflate(R.menu.helpmenu_amazon, menu);
		else inflater.inflate(R.menu.helpmenu, menu);
		
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The bundle is filled only for the help item, where it tells the help screen which page
		// to open.
		Bundle bundle = new Bundle();
	   switch (item.getItemId()) 
	   {
	      case R.id.help:
	    	  bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.MANAGE_IDX);
	         Intent i = new Intent(ManageDataAct.this, HelpTabFrag.class);			  			  
	         i.putExtras(bundle);
	         startActivity(i);
	         break;

	      case R.id.info:
	    	  i = new Intent(ManageDataAct.this, Info.class);			  			  
	         startActivity(i);
	         break;
	         
	      case R.id.buy:
	    	  Intent marketIntent = null;
	      		 // Opens an Amazon store page when COMPILE_TYPE is 1 and a Play store page
	      		 // otherwise.
	      		 if (DiveLogApp.COMPILE_TYPE == 1) 
	      		    marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
	      		 else marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
	      	startActivity(marketIntent);	  
	      break;
	   }
	      
	   // Returns true for every item, including ids not handled above.
	   return true;
	}
	
    protected void onResume()
    {
    	super.onResume();
      	if (handler != null) handler.onResume();
    }

    protected void onPause()
    {
    	super.onPause();
      	if (handler != null) handler.onPause();
    }
    
    /**
     * Async Task to export the database.
     * To launch : new ExportDatabaseTask().execute();
     * 
     */
    private class ExportDatabaseTask extends AsyncTask<Void, Void, String> 
    {
        private ProgressDialog dialog = new ProgressDialog(getApplication());
        
        @Override
        protected void onPreExecute() 
        {
    		// Shown on the activity context; onPostExecute dismisses it only if it is still
    		// showing.
    		dialog=ProgressDialog.show(ManageDataAct.this.ctx, null, ManageDataAct.this.getResources().getString(R.string.strExporting));        	
        }
        
        @Override
        protected String doInBackground(final Void... args) 
        {
            // The source is the app's live database file; the destination is a fixed folder under
            // the external storage root, created when missing.
            File dbFile = ctx.getDatabasePath(DbHelper.DB_NAME);
            File exportDir = new File(Environment.getExternalStorageDirectory(), "/data/org.valnolio.divelogfree/backup/");
            String errMsg = null;

            if (!exportDir.exists()) 
            {
            	FileUtil.createFolder(exportDir.getAbsolutePath());  
            }

            // The backup keeps the database file's own name, so each export replaces the previous
            // backup instead of adding another.
            final String dbExportName = "/" + dbFile.getName();
            File file = new File(exportDir, dbExportName);
            try 
            {
            	// remove current backup if it exists
            	if (file.exists()) file.delete();
            	
                // The copy happens only when createNewFile reports that it created the file. An
                // IOException from creating or copying is logged, and its message becomes the
                // returned error.
                if (file.createNewFile())
                {
					FileUtil.copyFile(dbFile, file);
                }
    		} 
            catch (IOException e) 
            {
    			Logger.e(TAG, e.getMessage(), e);
    			errMsg = e.getMessage();
            }
            
    		// Null means success, and onPostExecute picks the toast from this value.
    		return errMsg;
        }

        @Override
        protected void onPostExecute(final String errMsg) 
        {
        	// dismiss dialog if there is one
			if (dialog.isShowing())  dialog.dismiss();		
			if (errMsg == null)
			{
			   Messages.longToast(ctx, ManageDataAct.this.getResources().getString(R.string.strExportSuccessful));
			}
			else
			{
			   // On failure the toast reads the export-failed string, then " - ", then the
			   // exception message.
			   String msg = ManageDataAct.this.getResources().getString(R.string.strExportFailed) + " - " + errMsg;
			   Messages.longToast(ctx, msg);
			}
        }
    }
    
    /**
     * Async Task to import the database.
     * To launch : new ImportDatabaseTask().execute();
     * 
     */
    private class ImportDatabaseTask extends AsyncTask<Void, Void, String> 
    {
    	String dbImportName;
        private ProgressDialog dialog;
        
        @Override
        protected void onPreExecute() 
        {
    		dialog=ProgressDialog.show(ctx, null, getResources().getString(R.string.strImporting));        	            
        }
        
        @Override
        protected String doInBackground(final Void... args) 
        {
        	// Import always reads a file named divelog.db from the backup folder that export
        	// writes to.
        	dbImportName  = "/data/org.valnolio.divelogfree/backup/divelog.db";
            final File backup = new File(Environment.getExternalStorageDirectory(), dbImportName);
            String errMsg = null;
            
            // The checks run in order and stop at the first failure: missing backup, unreadable
            // backup, then a current database that cannot be deleted. Each failure sets a
            // localized message and skips the copy.
            if (!backup.exists())  
            	errMsg=getResources().getString(R.string.sNoBackup);
            else if (!backup.canRead())
            	errMsg=getResources().getString(R.string.sUnreadableBackup);
            else
            {
            	final File dbFile = ctx.getDatabasePath(DbHelper.DB_NAME);

            	// remove the current divelog.db if it exists
            	if (dbFile.exists() && !dbFile.delete())
            		errMsg=getResources().getString(R.string.sFailedDelete);
            	else
            	{
		            try 
		            {
		                dbFile.createNewFile();
		                FileUtil.copyFile(backup, dbFile);  
		
		                // now the copied database is in place, need to make the content 
		                // provider refresh or you will get a content provider exception
		                // when trying to access the copied data
		                
		                ContentProviderClient client =
		                		ctx.getContentResolver().acquireContentProviderClient(DbProvider.AUTHORITY);
		                // getLocalContentProvider gives the provider object only when it runs in
		                // this process, and the cast assumes it is a DbProvider. This lets
		                // resetDatabase be called directly, which a ContentResolver query could
		                // not do.
		                DbProvider provider = (DbProvider) client.getLocalContentProvider();
		                provider.resetDatabase();
		                client.release();
		    		} 
		            catch (IOException e) 
		            {
		    			Logger.e(TAG, e.getMessage(), e);
		    			errMsg = e.getMessage();
		            }
            	}
            }
    		return errMsg;
        }

        @Override
        protected void onPostExecute(final String errMsg) 
        {
			if (dialog.isShowing())  dialog.dismiss();
			
			if (errMsg == null)
			{
				Messages.longToast(ctx, getResources().getString(R.string.strImportSuccessful));
			}
			else
			{
				String msg = ManageDataAct.this.getResources().getString(R.string.strImportFailed) + " - " + errMsg;
				Messages.longToast(ctx, msg);
			}
			// Unlike export, the menu opens only after the import has finished, whether it
			// succeeded or failed.
			startActivity(new Intent(ctx, DiveLogMenu.class));
        }
    }
    
}
