/*
 * Hosts a dive-log entry in two tabs, a general-details LogViewFrag and a GalleryGridFrag, and
 * routes dialog results back into the general fragment. onCreate reads a mode value and a row id
 * from the intent and builds both tabs. updateTab then puts the selected tab's fragment into
 * R.id.realtabcontent, with those two values as its arguments. The mode, row id and current tab
 * index are static, so every instance shares them and they survive recreation within the same
 * process. Each dialog callback turns its tag or button id into a LogViewFrag field constant and
 * calls updateData, updateDate or updateTime on the fragment registered under GEN_TAG, doing
 * nothing if that fragment is not attached. When a LogViewFrag or GalleryGridFrag reports an
 * option as unavailable, a yes/no dialog offers to open a store page.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Calendar;

import org.valnolio.divelogfree.Gallery.GalleryGridFrag;
import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.DateDialogFragment;
import org.valnolio.library.TimeDialogFragment;

public class LogTabFrag extends FragmentActivity implements
TabHost.OnTabChangeListener,
AlertEditDialog.AlertEditListener,
AlertRadioDialog.AlertRadioListener,
AlertNumberDialog.AlertNumberListener,
LogViewFrag.TimeButtonListener, 
LogViewFrag.DateButtonListener,
LogViewFrag.OptUnavailableListener,
GalleryGridFrag.GridUnavailableListener    
{
    
    /**
     * These indexes must match the order in which setupTabs adds the tabs (general first, gallery
     * second), because updateTab passes them straight to TabHost.setCurrentTab.
     */
    public final static int GEN_IDX = 0, 
    			            GALLERY_IDX = 1;  
 
    /**
     * Fragment tags under which the date and time pickers are shown, so they stay apart from the
     * GEN_TAG and GALLERY_TAG content fragments.
     */
    public final static String DATE_TAG = "DateDlg";
    public final static String TIME_TAG = "TimeDlg"; 
 
    
    /**
     * Without intent extras, onCreate leaves these at the values from an earlier launch in the
     * same process, because they are static.
     */
    private static int giActivity = 0;
    private static long glRowId;
    /**
     * Static so the selected tab survives activity recreation; onCreate resets it only on a fresh
     * start.
     */
    public static int giCurrTabIdx; 
    TabHost tHost;
    /**
     * Each of these tags names a TabSpec, which onTabChanged receives, and also the fragment that
     * findFragmentByTag looks up, so one string links a tab to its fragment.
     */
    public final static String GEN_TAG = "GenTab";
    public final static String GALLERY_TAG = "GalleryTab";
    

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // On recreation the saved-state bundle is non-null, so the static index keeps the last tab
        // and setupTabs reopens it.
        if (savedInstanceState == null) {

        	// set to general tab
        	giCurrTabIdx = GEN_IDX;
        }
 
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // Both keys default to 0 if absent; the same keys are written again in updateTab, so
            // the fragments read them under the same names.
            giActivity = extras.getInt("LogActId", 0);
            glRowId = extras.getLong("_id", 0);
        }
        
        setContentView(R.layout.logtabfrag);
 
        // The TabHost is found through findViewById, not through a tab activity, so setupTabs must
        // call setup() before adding any tab.
        this.tHost = (TabHost)findViewById(android.R.id.tabhost);
 
        setupTabs();
         
        // The listener is registered only after setupTabs, so the setCurrentTab call made while
        // restoring the saved tab does not re-enter onTabChanged.
        this.tHost.setOnTabChangedListener(this);
                 
    }
 
    private void setupTabs() 
    {
    	this.tHost.setup(); // important!
 
   		this.tHost.addTab(newTab(GEN_TAG, R.string.strGeneralTitle));
   		this.tHost.addTab(newTab(GALLERY_TAG,R.string.strGallery));
   		
   		// For a recreated activity with giCurrTabIdx 1, this places the gallery fragment and
   		// selects the second tab at once.
   		updateTab(giCurrTabIdx);
    }
 
  
    private TabHost.TabSpec newTab(String tag, int labelId) 
    {      
   		// The inflate call takes the tab widget as parent with attachToRoot false, so the
   		// indicator gets the widget's layout parameters while the TabHost does the attaching.
   		View tabindicator = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab, this.tHost.getTabWidget(), false);
        ((TextView)tabindicator.findViewById(R.id.text)).setText(labelId);

        TabHost.TabSpec tabSpec = this.tHost.newTabSpec(tag);
    
        tabSpec.setIndicator(tabindicator);
        // The TabHost needs some content for each tab; the visible screen comes from the fragment
        // that updateTab places in R.id.realtabcontent.
        tabSpec.setContent(new DummyTabContent(getBaseContext()));

        return tabSpec;
    }
 
    @Override
    public void onTabChanged(String theTag) 
    {
    	
        // refresh the fragment based on the selected fragment
    	// unique to each tab      
        if( GEN_TAG.equals(theTag) ) {
        	
    		// Tags other than the two known ones leave the index unchanged, so updateTab just
    		// redraws whatever tab was current.
    		giCurrTabIdx = GEN_IDX;
        }
        else if( GALLERY_TAG.equals(theTag) ) {
        	
    		giCurrTabIdx = GALLERY_IDX;
        }
      
        updateTab(giCurrTabIdx);
    }
    
    
	/**
	 * Tracing a tap on the gallery tab: giCurrTabIdx becomes 1, no GALLERY_TAG fragment exists
	 * yet, so GalleryGridFrag replaces the general fragment, the transaction commits, and
	 * setCurrentTab(1) does nothing because that tab is already current.
	 */
	private void updateTab(int theTabIdx) {
		Bundle b = new Bundle();
		b.putInt("LogActId", giActivity);
		b.putLong("_id", glRowId);
        
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
        switch( theTabIdx ) {

        case GEN_IDX:
        	LogViewFrag genFrag = new LogViewFrag();
        	genFrag.setArguments(b);
        	// Replace runs only when no fragment with this tag is attached. After recreation the
        	// FragmentManager has already restored it, so no second copy is added and the restored
        	// fragment's state is kept.
        	if (fm.findFragmentByTag(GEN_TAG) == null) {
        		ft.replace(R.id.realtabcontent, genFrag, GEN_TAG);
        		giCurrTabIdx = GEN_IDX;
        	}
        	break;
        	
        case GALLERY_IDX:
        	GalleryGridFrag gridFrag = new GalleryGridFrag();  
        	gridFrag.setArguments(b);
        	if (fm.findFragmentByTag(GALLERY_TAG) == null) {
        		ft.replace(R.id.realtabcontent, gridFrag, GALLERY_TAG);
        		giCurrTabIdx = GALLERY_IDX;
        	}      	        
        	break;

        }
        
        // commit schedules the transaction rather than running it at once; with an index other
        // than 0 or 1 it commits an empty transaction.
        ft.commit();
               
        // highlight the correct tab
        this.tHost.setCurrentTab(giCurrTabIdx);
 	}



	/**
	 * Maps each dialog tag, ignoring case, to the LogViewFrag field constant that
	 * LogViewFrag.updateData expects. Unknown tags are ignored. If the general tab is not
	 * attached, the result is dropped.
	 */
	@Override
	public void onAlertEditFinish(String tag, String inputText) {
 		
		// The fragment is looked up again on every callback rather than kept in a field, because
		// tab switches and recreation replace the instance.
		FragmentManager fm = getSupportFragmentManager(); 
	   
		if( tag.equalsIgnoreCase("Location") ) {	    
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_LOCATION, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Site") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_SITE, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("DiveMaster") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_MASTER, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Buddy") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_BUDDY, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Weather") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.WEATHER, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Notes") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_NOTES, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Boat") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_BOAT, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("SafetyStops") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.SAFETY_STOPS, inputText);
	    	}
			
		} else if( tag.equalsIgnoreCase("Protection") ) {
	    	if (fm.findFragmentByTag(GEN_TAG) != null) {
	            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_PROTECTION, inputText);
	    	}
		}
	}


	/**
	 * These are separate ifs, not else-ifs, but the tags differ, so at most one branch runs. The
	 * field ids are the LogViewFrag constants that LogViewFrag.updateData switches on.
	 */
	@Override
	public void onAlertNumberFinish(String tag, String rtn) {
		
		// rtn reaches updateData exactly as the dialog returned it, with no conversion here.
		FragmentManager fm = getSupportFragmentManager(); 
	   
			if( tag.equalsIgnoreCase("DiveNo") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_NUMBER, rtn);
		    	}
				
			} 
			
		    if( tag.equalsIgnoreCase("SurfaceTemp") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.SURFACE_TEMP, rtn);
		    	}
		    } 
		    
		    if( tag.equalsIgnoreCase("WaterTemp") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.WATER_TEMP, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("Visibility") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.VISIBILITY, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("MaxDepth") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.MAX_DEPTH, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("Cylinder") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.CYL_SIZE, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("Weight") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.DIVE_WEIGHT, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("StartPressure") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.START_PRESSURE, rtn);
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("EndPressure") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            ((LogViewFrag)fm.findFragmentByTag(GEN_TAG)).updateData(LogViewFrag.END_PRESSURE, rtn);
		    	} 
		    } 
	}
	
	
	
	/**
	 * Only DIVE_DATE gets a titled dialog with the given date. Any other id shows the plain
	 * DateDialogFragment created just above.
	 */
	@Override
	public void onDateButtonClicked( Calendar theDate, int id )
	{
		// This default instance is used for any id other than DIVE_DATE; in that case it is
		// replaced by a titled instance holding the given date.
		DateDialogFragment ddf = new DateDialogFragment();
		switch( id ) {
		case LogViewFrag.DIVE_DATE:
			ddf = DateDialogFragment.newInstance(this, R.string.strDiveDate, theDate);
			break;			 	
		}
		
		// The listener is attached after the instance is chosen, so it applies in both cases. The
		// captured id tells updateDate which field the picked date belongs to.
		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				FragmentManager fm = getSupportFragmentManager();
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateDate(date, id);
		    	}
			}	
		
		});
		
		ddf.show(this.getSupportFragmentManager(), DATE_TAG);

    }

	/**
	 * SURF_INT, TIME_IN and DIVE_DURATION each get their own title. The final flag is true for
	 * SURF_INT and DIVE_DURATION and false for TIME_IN. Other ids show the plain
	 * TimeDialogFragment.
	 */
	@Override
    public void onTimeButtonClicked( Calendar theDate, int id )
	{
		// For example, TIME_IN gives a dialog titled with strTimeIn and the final flag set to
		// false; the ids that arrive unchanged are forwarded to updateTime when a time is set.
		TimeDialogFragment tdf = new TimeDialogFragment();
		switch( id ) {
		case LogViewFrag.SURF_INT:
			tdf = TimeDialogFragment.newInstance(this, R.string.strSurfaceTime, theDate, true);
			break;	 	
		case LogViewFrag.TIME_IN:
			tdf = TimeDialogFragment.newInstance(this, R.string.strTimeIn, theDate, false);
			break;	 
		case LogViewFrag.DIVE_DURATION:
			tdf = TimeDialogFragment.newInstance(this, R.string.strDiveTime, theDate, true);
			break;	
		}
		
		tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
			
			@Override
			public void timeDialogFragmentTimeSet(Calendar date) {
				FragmentManager fm = getSupportFragmentManager();
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		            LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateTime(date, id);
		    	}
			}	
		
		});
		
		tdf.show(this.getSupportFragmentManager(), TIME_TAG);
    }
	
	
	/**
	 * Each radio result is an int index, turned into text with String.valueOf before updateData is
	 * called. For example, rtn 2 for "WaterType" becomes "2" for WATER_TYPE. The tags differ, so
	 * only one branch can match.
	 */
	@Override
	public void onAlertRadioFinish(String tag, int rtn) {
		FragmentManager fm = getSupportFragmentManager(); 
	    	
		    if( tag.equalsIgnoreCase("EntryType") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.ENTRY_TYPE, String.valueOf(rtn));
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("WaterType") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.WATER_TYPE, String.valueOf(rtn));
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("NightDive") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.NIGHT_DIVE, String.valueOf(rtn));
		    	} 
		    }

		    if( tag.equalsIgnoreCase("DriftDive") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.DRIFT_DIVE, String.valueOf(rtn));
		    	} 
		    } 

		    if( tag.equalsIgnoreCase("CurrDir") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.CURR_DIR, String.valueOf(rtn));
		    	} 
		    } 

		    if( tag.equalsIgnoreCase("Computer") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.USE_COMPUTER, String.valueOf(rtn));
		    	} 
		    } 
		    
		    if( tag.equalsIgnoreCase("LastPG") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.LAST_PG, String.valueOf(rtn));
		    	} 
		    }
		    
		    if( tag.equalsIgnoreCase("StartPG") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.START_PG, String.valueOf(rtn));
		    	} 
		    } 

		    if( tag.equalsIgnoreCase("EndPG") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.END_PG, String.valueOf(rtn));
		    	} 
		    } 

		    if( tag.equalsIgnoreCase("CylType") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.CYL_TYPE, String.valueOf(rtn));
		    	} 
		    } 

		    if( tag.equalsIgnoreCase("Gas") ) {	    
		    	if (fm.findFragmentByTag(GEN_TAG) != null) {
		    		LogViewFrag f = (LogViewFrag)fm.findFragmentByTag(GEN_TAG);
		            f.updateData(LogViewFrag.DIVE_GAS, String.valueOf(rtn));
		    	} 
		    }
	}
	

	@Override
	public void onOptionUnavailable() {	
		// The dialog is not cancelable, so only the Yes or No button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString( R.string.strYes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Start the market/web to purchase full app
				Intent i = new Intent(Intent.ACTION_VIEW);
			    // A COMPILE_TYPE of 1 selects the first store address; any other value selects the
			    // second. Both are opened through ACTION_VIEW before the dialog is dismissed.
			    if( DiveLogApp.COMPILE_TYPE==1 ) { // Amazon
			 	   i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));	
			    }
			    else { // Google
			       i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));	
			    }
				startActivity(i);
				dialog.cancel();
		   	}
		});
		// No just closes the dialog without changing anything.
		builder.setNegativeButton(getResources().getString( R.string.strNo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
		   	}
		});
		
		AlertDialog alert = builder.create();
		alert.show();	
	}
}
