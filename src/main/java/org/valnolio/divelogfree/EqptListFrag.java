package org.valnolio.divelogfree;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.divelogfree.Database.EqptCursorAdapter;
import org.valnolio.library.DateTime;

// -------------------------------------------------------------------------------------------------
/**
 * List view which holds all dive equipment items already saved within the database.
 *	The class has the following override methods:
 *		{@link #onCreateOptionsMenu(Menu, MenuInflater)} - Creates an action bar containing HELP, INFORMATION, BUY and ADD
 *		{@link #onLoadFinished(Loader, Cursor)} - Loads in the cursor data and retrieves date format
 *		{@link #onCreateLoader(int, Bundle)} - Loads a loader for retrieving information from the database
 *		{@link #onActivityCreated(Bundle)} - Loads in the database information
 *		{@link #onListItemClick(ListView, View, int, long)} - Displays an EqptFragAct based on a single item being selected
 *		{@link #onLoaderReset(Loader)} - Resets a loader based on a call from android
 *	
 *	@see EqptFragAct
 *	@see Info
 */
public class EqptListFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG		 	= "EqptListFrag";

	/**
	 * Static so they can be read outside this fragment; giDateFmtFlag is MMDDYYYY_SLASH_FMT when
	 * giDateFmt is 1 and DDMMYYYY_SLASH_FMT otherwise.
	 */
	public static int giDateFmt;
	public static int giDateFmtFlag;
	
	private EqptCursorAdapter adapter;
	/**
	 * One bundle serves every launch; each put overwrites its key, and keys not set stay from
	 * earlier launches.
	 */
	private Bundle bundle = new Bundle();
    
    // Create the fragment...
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    }

   /***********************************************************************************************
	* Must be implement by the activity as the fragment is not ready when the activies onCreate()
	*	is run. The following gets the fragment ready to run by initializing java object.
	*						
	*	@param savedInstanceState - Saved instance details by the calling Activity
	***/ 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String[] uiBindFrom = { 	"Item", "SerialNo", "NextService"};
        final View eqptHdr = LayoutInflater.from(getActivity()).inflate(R.layout.eqptheader, null);
        
        setEmptyText(getResources().getString(R.string.strNoEqpt));
        setHasOptionsMenu(true);
        
        // Initialize the adapter. Note that we pass a 'null' Cursor
        adapter = new EqptCursorAdapter(
  					getActivity().getApplicationContext(),
  					R.layout.eqptrow, 
  					null, 
  				    uiBindFrom,
					new int[] { R.id.EqptItem, R.id.EqptSerial, R.id.EqptNextService});
        
        // Associated the headerView with the listView
        setListAdapter(null);
        // The header takes list position 0, so item positions are offset by one; the row id passed
        // on is the adapter id, not the position. It is not selectable, so it opens no item.
        getListView().addHeaderView(eqptHdr, null, false);
        setListAdapter(adapter);
        
        // A long click opens the item for editing
        final AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() { 
        	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
        		// A long click opens the item in EDIT mode, a plain click in VIEW mode.
        		bundle.putInt(EqptFragAct.EQPT_ACTID, EqptFragAct.EDIT_EQPT);
    			bundle.putLong("_id", id);
    			Intent i= new Intent(getActivity().getApplicationContext(), EqptFragAct.class);
                i.putExtras(bundle);
                startActivity(i);	
                return true;
        	} 
        };
        getListView().setOnItemLongClickListener(listener);
        getListView().setBackgroundResource(R.color.background);
        
        // The progress indicator stays until loader 3 delivers its first cursor.
        setListShown(false);  // Show an indeterminant progress indicator
        getLoaderManager().initLoader(3, null, this);         
    }
    
	/***********************************************************************************************
	 * Starts the loader for the date format setting
	 *						
	 ***/
    @Override
    public void onStart() {
		super.onStart();   
        // Called on every start; if this fragment's LoaderManager still holds loader 23 it is
        // reused (onPause's destroyLoader calls go to the activity's LoaderManager, not this one).
        getLoaderManager().initLoader(23, null, this);   	
    }
  
   /***********************************************************************************************
    * List View event to respond to when an item is selected, it then calls the EqptFragAct view to
    *	display the content of the database item
    *						
    *	@param listView - The AdapterView where the click happened
    *	@param view - The view within the AdapterView that was clicked (this will be a view provided by the adapter)
    *	@param position - The position of the view in the adapter
    *	@param rowId - The row id of the item that was clicked 
    ***/
    @Override
    public void onListItemClick(ListView listView, View view, int position, long rowId) {
    	 super.onListItemClick(listView, view, position, rowId);
         bundle.putInt(EqptFragAct.EQPT_ACTID, EqptFragAct.VIEW_EQPT);
         bundle.putLong("_id", rowId);
         Intent i= new Intent(getActivity().getApplicationContext(), EqptFragAct.class);
         i.putExtras(bundle);
         startActivity(i);
    }
    
	/***********************************************************************************************
	 * Creates loaders to retrieve cursor objects and universal resource identifier (uri) table
	 *	specifications.
	 *   Table --> (_id, Item, SerialNo, NextService)
	 * 	Loader IDs:
	 *		3  - all equipment items
	 *	  	23 - date format setting
	 *							
	 *	@param id - The unique generated id for identifying the loader to create (passed from Android)
	 *	@param args - Values to update to the database table (passed from Android) 
	 *	@return {@link Loader} - A loader of the database table 
	 ***/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	CursorLoader c = new CursorLoader(getActivity().getApplicationContext());
      
    	String[] setFields;	    
	    String sSortBy; 
	    switch (id) {
	    	case 23:
				setFields = new String[]{"_id", "DateFormat"};
				c = new CursorLoader(getActivity(), DbProvider.SETTINGS_CONTENT_URI, setFields, null, null, null);
				break;
	    	case 3:
				String[] projection = new String[]{"_id", "Item", "SerialNo", "NextService"};
				// Items are listed by next service date, earliest first.
				sSortBy = "NextService ASC"; 
				c = new CursorLoader(getActivity(), DbProvider.EQUIPMENT_CONTENT_URI, projection, null, null, sSortBy);				
				break;
	    }
	    return c;
    }
	
   /***********************************************************************************************
	* Called when a previously created loader has finished its load. For
	*	23 - sets class level date format variables
	*	3  - swaps the data from the cursor to the List View list objects
	*							
	*	@param loader - The loader object containing the cursor data 
	*	@param data - The cursor to hold the Loader object data
	***/
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 23:
				// Reset before the lookup; an empty or null setting gives index 0 and
				// DDMMYYYY_SLASH_FMT.
				giDateFmtFlag = 0;
				if (data != null && data.getCount() > 0) {
					data.moveToFirst();
					if (data.isNull(data.getColumnIndex("DateFormat"))) {
						giDateFmt = 0;
					} else {
						giDateFmt = data.getInt(data.getColumnIndex("DateFormat")); 
					}
				} else {
					giDateFmt = 0;
				}
				if (giDateFmt == 1) {
					giDateFmtFlag = DateTime.MMDDYYYY_SLASH_FMT;					
				} else {
					giDateFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;							
				}
				break;
			case 3:
				// swapCursor leaves the old cursor open; the loader owns and closes it.
				adapter.swapCursor(data);
				// The list appears with animation only when the fragment is resumed, without it
				// during start-up.
				if (isResumed()) {
					setListShown(true);
			    } else {
			    	setListShownNoAnimation(true);
			    }
				break;
		}
    }
    
   /***********************************************************************************************
	* Called when a loader has been reset. Remove the reference to the data provide by the Loader.
	*							
	*	@param loader - The loader object that is being reset 
	***/
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
       // Drops the adapter's reference before the loader closes the cursor, so the list never
       // reads a closed cursor.
       adapter.swapCursor(null);
    }
    
	/***********************************************************************************************
	 * Creates the Menu Items (HELP, INFORMATION, BUY and ADD) based on the compile type
	 *
	 *	@param menu - The Menu object to create
	 *	@param inflater - The MenuInflater object detailing the Menu xml items
	 ***/
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (DiveLogApp.COMPILE_TYPE == 1) {
			inflater.inflate(R.menu.listmenu_amazon, menu);
    	} else {
    		inflater.inflate(R.menu.listmenu,menu);
    	}
    }
	
	 /***********************************************************************************************
	  * Called on selection of a Menu Item. The following acts based on the Menu Item selected:
	  *		HELP - Calls the HelpTabbed activity to be displayed
	  *		INFORMATION - Calls the Information activity to be displayed
	  *		BUY - Opens up the store page of the full paid version of the application
	  *		ADD - Opens the EqptFragAct to add a new item
	  *
	  *	@param item - The selected Menu Item object
	  ***/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
			case R.id.help:
				bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.PERSONAL_IDX);
				i= new Intent(getActivity(), HelpTabFrag.class);
				i.putExtras(bundle);
				startActivity(i);
				break;
			case R.id.info:
			    i= new Intent(getActivity(), Info.class);
				startActivity(i);
				break; 
			case R.id.buy:
			    i = new Intent(android.content.Intent.ACTION_VIEW);
			    if (DiveLogApp.COMPILE_TYPE == 1) {
			    	i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
			    } else {
			    	i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
			    }
				startActivity(i);
				break;
			case R.id.add:
				// ADD sends no row id of its own, so an "_id" left in the shared bundle by an
				// earlier click is still passed.
				bundle.putInt(EqptFragAct.EQPT_ACTID, EqptFragAct.ADD_EQPT);
				i= new Intent(getActivity(), EqptFragAct.class);
		    	i.putExtras(bundle);
				startActivity(i);
 				break;
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}
	
	/***********************************************************************************************
	 * Specific override for fragments when ending activities. Calls destroyLoader for ids 3 and 23
	 * 	on the activity's LoaderManager.
	 ***/
	@Override
	public void onPause() {
    	super.onPause();
        // Loaders 3 and 23 were created with getLoaderManager(), so these calls do not release
        // them; they only destroy loaders with those ids on the activity's LoaderManager.
        getActivity().getSupportLoaderManager().destroyLoader(3);
    	getActivity().getSupportLoaderManager().destroyLoader(23);
	}	
}
