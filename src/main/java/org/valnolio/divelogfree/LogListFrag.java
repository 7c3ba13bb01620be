package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.valnolio.divelogfree.Database.LogCursorAdapter;
import org.valnolio.divelogfree.Database.LogbookTable;

public class LogListFrag extends ListFragment
implements LoaderManager.LoaderCallbacks<Cursor>{ //implements LoaderCallbacks<Cursor> to implement Loader

	//*********
	//Variables
	//*********
	  DiveLogApp gApp;
	//Constants
	public static final String TAG = "LogListFrag";

	//ID's for the Loaders
	//Note: LogListFrag uses the following loaders: Settings (15); Logbook (7) 
	//Private variables
	private LogCursorAdapter adapter;
	public static int giDateFmtFlag = 0;
    String gsSortBy = "";
    private int giNoRecs; //used to know whether to display ads
		
	//View to display list header
	View gHeaderView;
	
  //*********
  //Functions
  //*********
  
  //onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	
  //onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		//prep the settings loader; the logbook loader is started once the settings are loaded
        getLoaderManager().initLoader(15, null, this); //Setting params

      //Declare here, now the onCreateView and onCreate have run
		String uiBindFrom[] = {"DiveNo", "Location", "DiveDate"};
	      View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.logheader, null);
	      setEmptyText(getResources().getString(R.string.strNoLogs)); 
	      setHasOptionsMenu(true);
        adapter = new LogCursorAdapter(getActivity().getApplicationContext(), R.layout.logrow, null, uiBindFrom,
	    		 new int[] { R.id.LogDive, R.id.LogLocation, R.id.LogDate } );
        // This clears any adapter set earlier so the header can be added. The header then sits at
        // list position 0, above the first log row.
        setListAdapter(null); //header views must be added before the adapter is set
        getListView().addHeaderView(headerView, null, false); //the header is no log: not selectable
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(listener); 
        getListView().setBackgroundResource(R.color.background); //To change Listview background colour
  	  	// The progress indicator stays up until loader 7 delivers its cursor in onLoadFinished.
  	  	setListShown(false); //causes progress bar to show

	}
    
    //onResume - onPause destroyed the loaders, so the settings (and then the logbook) load again
	@Override 
	   public void onResume() {
	    super.onResume();
	    getLoaderManager().initLoader(15, null, this); //Setting params
	}
	
	
    //onListItemClick - click to display the selected log record
    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
      super.onListItemClick(l, v, pos, id);

      //Display the log Record
      Bundle bundle = new Bundle();
		// LOG_ACTID tells the opened screen what to do. This class uses ADD_LOG to add, EDIT_LOG
		// to edit and VIEW_LOG to display a record.
		bundle.putInt(LogFragAct.LOG_ACTID, LogFragAct.VIEW_LOG); //Displaying a Log Record
      bundle.putLong("_id", id); //Passes the row id to be displayed
      Intent i = new Intent(getActivity(), LogTabFrag.class); 
       i.putExtras(bundle);

       startActivity(i);   
    }
    
//copyOrEdit - offers to copy a log (unavailable in the free version) or edit it
    private void copyOrEdit (long rowId) {
    	
    	// The anonymous Edit listener can only capture a final local, so the row id is copied
    	// here.
    	final long lRowId = rowId;
    	  
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(getResources().getString(R.string.strCopyLog));
        builder.setMessage(getResources().getString(R.string.strCopyLogText));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.strCopy), new DialogInterface.OnClickListener() { //Copy
              public void onClick(DialogInterface dialog, int id) {
                     	
            	  	dialog.cancel();
            	  	showOptionUnavailable();
                     

                 }
           });
        builder.setNegativeButton(getResources().getString(R.string.strEdit), new DialogInterface.OnClickListener() { //Edit
            public void onClick(DialogInterface dialog, int id) {
                   	
          	  	//lRowId contains the row id
            	Bundle bundle = new Bundle();
        		bundle.putInt(LogFragAct.LOG_ACTID, LogFragAct.EDIT_LOG); //Editing a Log Record
        	      bundle.putLong("_id", lRowId); //Passes the row id to be updated
        	      
        	      Intent i = new Intent(getActivity(), LogFragAct.class); 
        	       
        	       i.putExtras(bundle);

        	       startActivity(i); 
               		dialog.cancel();
               		// The list activity closes after handing over to the editor, so the user does
               		// not come back to a stale list.
               		getActivity().finish();

               }
         });
                 
        AlertDialog alert = builder.create();
        alert.show();    
   }
    
//onCreateLoader
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    // Ids other than 15 and 7 get this bare loader, which has no URI or projection.
	    CursorLoader cursorLoader = new CursorLoader(getActivity().getApplicationContext());
	    switch (id) {
          case 15: //Settings
        	    String[] setArgs = {"_id",
						"DefaultSort", 
						"DateFormat"}; 

              cursorLoader = new CursorLoader(getActivity(), //Note: need to use getActivity() in onLoaderCreate
              		DbProvider.SETTINGS_CONTENT_URI,                          
              		setArgs,                  		
                      null, //the where clause
                      null, //args for where clause
                      null); 
          break;	    	
          
          case 7: //Logbook
      			String[] logArgs = {"_id",
      					"DiveNo",
      					"Location",
      					"DiveDate"};
      			
      			cursorLoader = new CursorLoader(getActivity(), //Note: need to use getActivity() in onLoaderCreate
      							DbProvider.LOGBOOK_CONTENT_URI,
      							logArgs,                  		
      				              null, //the where clause
                             null, //args for where clause
                             gsSortBy  //Order by: the default sort as defined in Settings
                             );
            break;
      	}

          return cursorLoader;
      }
	
    //onLoadFinished
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	int id = loader.getId();  	
    	String[] aSort = getResources().getStringArray(R.array.arrSort);   //used to bound the default sort index

    	  switch(id) { 
          case 15: //Queries the Setting table

         	  // Both values start at 0 so that a missing settings row, or NULL columns, fall back
         	  // to sorting by dive number and date format 0.
         	  int iDfltSort = 0;
         	  giDateFmtFlag = 0;
              if (data != null && data.getCount() > 0) { 

                  data.moveToFirst();
                  if (data.isNull(data.getColumnIndex("DefaultSort"))) {
                  	iDfltSort = 0;
                  } else {
                  	iDfltSort = data.getInt(data.getColumnIndex("DefaultSort")); //one of the LogbookTable.SORT_* codes
                  }
                  
              if (data.isNull(data.getColumnIndex("DateFormat"))) { 
                	giDateFmtFlag = 0;
                } else {
                	giDateFmtFlag = data.getInt(data.getColumnIndex("DateFormat")); 
                }  	
              }
              
              //Set the default sort
              if (iDfltSort < 0 || iDfltSort > aSort.length-1) { //Prevents accidental array out of bounds error
              	iDfltSort = 0;
              }
              switch(iDfltSort) {
              case LogbookTable.SORT_DIVE_NO_ASC: //Dive number ascending
              	gsSortBy = "DiveNo ASC"; //Dive Number
              	break;
              	
              case LogbookTable.SORT_LOCATION:
              	gsSortBy = "Location"; 
              	break;
              	
              case LogbookTable.SORT_MAX_DEPTH:
              	gsSortBy = "MaxDepth";
              	break;  
              	
              case LogbookTable.SORT_RATING:
              	gsSortBy = "Rating desc";
              	break;
              	
              case LogbookTable.SORT_BUDDY:
                	gsSortBy = "Buddy";
              	break;
        
              case LogbookTable.SORT_DIVE_TIME:
              	gsSortBy = "Duration";
              	break;
              	
              case LogbookTable.SORT_DIVE_NO_DESC: //Dive number descending
              	gsSortBy = "DiveNo DESC";
              	break;
              }

              // The logbook loader starts only after gsSortBy is set, so the first logbook query
              // already uses the saved sort.
              getLoaderManager().initLoader(7, null, this); //Logbook table

          	  break;

          case 7:
         
        	  if (data != null && data.getCount() > 0) { 
              	// giNoRecs picks the menu in onCreateOptionsMenu. An empty or null cursor counts
              	// as 0 records.
              	giNoRecs = data.getCount(); //when did initial query, will cache this result
              } else {
              	giNoRecs = 0;
              }
        	  // The menu was built before the count was known: rebuild it for this count.
        	  getActivity().supportInvalidateOptionsMenu();
        	  // swapCursor hands the new cursor to the adapter without closing the old one, since
        	  // the loader owns and closes its cursors.
        	  adapter.swapCursor(data);
        	  	
          	    // The list should now be shown.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                
          }
    }

	//onLoadReset
	    @Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	        // Remove the old Cursor from the ListAdapter
	        adapter.swapCursor(null);
	    }

    //showOptionUnavailable - when the user clicks Copy
	public void showOptionUnavailable() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() 
		{ //Yes -Let's the user buy the app.
			public void onClick(DialogInterface dialog, int id) 
			{
			  		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
			    		startActivity(marketIntent);  
			    		dialog.cancel();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
		    		dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		return;
	}
      
    //OnCreateOptionsMenu - Overrides Fragment's onCreateOptionsMenu
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		  // With fewer than 15 records the menu is listmenu, and with 15 or more it is helpmenu.
		  // Before the logbook has loaded, giNoRecs is 0; loader 7 rebuilds the menu once it has
		  // the count.
		  if (giNoRecs < 15) { //Display the ad when have less than 15 dive records
			  		// COMPILE_TYPE 1 selects the Amazon variant of each menu.
			  		if (DiveLogApp.COMPILE_TYPE == 1) { //Changes for Amazon	
			  			inflater.inflate(R.menu.listmenu_amazon,  menu);
			  		} else {  
		    		inflater.inflate(R.menu.listmenu,  menu); 
			  		}
	  
	    		  } else { //no Ad when reaching 15 dive records
		  			if (DiveLogApp.COMPILE_TYPE == 1) { //Changes for Amazon	
			  			inflater.inflate(R.menu.helpmenu_amazon,  menu);
		  			} else {
					inflater.inflate(R.menu.helpmenu,  menu); //no ad banner
		  			}
		  
	    		  }
		}

	//on Options Item Selected
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
            switch (item.getItemId()) {
                
            case R.id.help: 
            		bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX); //HelpTabFrag will open with this tab selected
                    Intent i = new Intent(getActivity(), HelpTabFrag.class); 
                 
                    i.putExtras(bundle);
                    startActivity(i);
                break;
                
            case R.id.info: 
	                Intent iLic = new Intent(getActivity(), Info.class);
	        
	                startActivity(iLic);            
                break;
 
            case R.id.buy:
         			//Launch the market
         			Intent m = new Intent(Intent.ACTION_VIEW);
         			// The store link follows the same COMPILE_TYPE 1 = Amazon rule as the menus.
         			if (DiveLogApp.COMPILE_TYPE == 1) {
         				//Amazon build
         				m.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
         			} else {
         				//Google Play build
         				m.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
         			}
         			startActivity(m);

            	break;
 
            case R.id.add:
                bundle.putInt(LogFragAct.LOG_ACTID, LogFragAct.ADD_LOG); //adding a new Log Record
                Intent j = new Intent(getActivity(), LogFragAct.class); 
                 
                j.putExtras(bundle);
                startActivity(j);  
                // Save opens a fresh list, so this one closes, as the Edit path does.
                getActivity().finish();
            break;
                
        }

       // Every item, including ids not handled above, is reported as consumed.
       return true;
    }
   
	 //onPause - destroy the loaders
	  @Override 
	   public void onPause() {
		    super.onPause();
	    
	   //Destroy the loaders
	    getLoaderManager().destroyLoader(7);
	    getLoaderManager().destroyLoader(15);
	    
	}
	
	//---inner class - Listener -listener for handling a long press on an adapter list item 
	AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			copyOrEdit (id);
			// Returning true consumes the long press, so the row's click does not open the view too.
			return true;
		}
	};
	
  }
