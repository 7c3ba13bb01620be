/*
 * Hosts a three-tab screen for personal details, certificates and equipment in a TabHost whose tab
 * contents are empty placeholders; the real content is a fragment swapped into the realtabcontent
 * container. onTabChanged maps the selected tag to an index stored in the static giCurrTabIdx.
 * updateTab then replaces the container's fragment for that index and syncs the TabHost's current
 * tab. Results from edit and radio dialogs are forwarded to the personal details fragment when it
 * is present.
 */
package org.valnolio.divelogfree;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertRadioDialog;

public class PersTabFrag extends FragmentActivity
            implements TabHost.OnTabChangeListener,
                       AlertEditDialog.AlertEditListener,
                       AlertRadioDialog.AlertRadioListener
{
    TabHost tHost; 								// the tab host
    /**
     * Static, so it is shared by every instance and outlives the activity; setupTabs reads it so a
     * recreated activity reopens the last tab.
     */
    public static int giCurrTabIdx = 0;			// the index of the current tab
	public static final String PERS_TAG  = "PersTab";			
	public static final String CERTS_TAG = "CertsTab";
	public static final String EQPT_TAG  = "EqptTab";
	public static final int    PERS_IDX = 0;
	public static final int    CERTS_IDX = 1;
	public static final int    EQPT_IDX = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       
       // set initial tab when created - ie PERS_IDX
       if (savedInstanceState == null)  giCurrTabIdx = PERS_IDX;
		       
       setContentView(R.layout.perstabfrag); 
	   tHost  = ((TabHost) findViewById(android.R.id.tabhost));
	   // The listener is registered after setupTabs, so tab selection during setup does not go
	   // through onTabChanged.
	   this.setupTabs(); 
	   tHost.setOnTabChangedListener(this);
	}
	
    /*
     * setup tabs
     */
    private void setupTabs( ) 
    {
      // setup() must be called before addTab when the TabHost is found by id rather than provided
      // by a TabActivity.
      tHost.setup();
      
      tHost.addTab(newTab(PERS_TAG, R.string.strPersonal));      
      tHost.addTab(newTab(CERTS_TAG, R.string.strCertificates));      
      tHost.addTab(newTab(EQPT_TAG, R.string.strEquipment));

      updateTab(PersTabFrag.giCurrTabIdx);
    }



    /*
     * create new tab 
     */
    private TabHost.TabSpec newTab(String tag, int labelId) 
    {
      View indicator = LayoutInflater.from(getApplicationContext()).
            inflate(R.layout.tab, tHost.getTabWidget(), false);
      ((TextView) indicator.findViewById(R.id.text)).setText(labelId);
 		
      TabHost.TabSpec tabSpec = tHost.newTabSpec(tag);
      tabSpec.setIndicator(indicator);
      // Each tab's own content is a placeholder; the visible content comes from the fragments that
      // updateTab places in realtabcontent.
      tabSpec.setContent(new DummyTabContent(getBaseContext()));
      return tabSpec;
    }

    /*
     * when tab changed, update the tab
     * 
     * 
     * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
     */
	public void onTabChanged(String tabId) 
	{
		// A tag matching none of the three leaves giCurrTabIdx unchanged.
		if (PERS_TAG.equals(tabId)) PersTabFrag.giCurrTabIdx = PERS_IDX;       
		else if (CERTS_TAG.equals(tabId)) PersTabFrag.giCurrTabIdx = CERTS_IDX;
		else if (EQPT_TAG.equals(tabId)) PersTabFrag.giCurrTabIdx = EQPT_IDX; 

		updateTab(PersTabFrag.giCurrTabIdx);
	}

	/**
	 * Update the tab
	 * 
	 * @param tabId - what tab to update
	 */
	private void updateTab(int tabId) 
	{
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// A fragment is added only when none with that tag is found. Because replace removes the
		// other fragments in the container, returning to a tab builds its fragment afresh. For
		// example, with the certificates tab showing, selecting the personal tab finds no PERS_TAG
		// fragment, so a new PersDetsFrag replaces CertListFrag.
		switch (tabId)
		{
			case PERS_IDX:
			   if (fm.findFragmentByTag(PersTabFrag.PERS_TAG) == null)
			   {
				   ft.replace(R.id.realtabcontent, new PersDetsFrag(), PersTabFrag.PERS_TAG);					   
				   PersTabFrag.giCurrTabIdx = PERS_IDX;
			   }
			   break;
			   
			case CERTS_IDX:
			   if (fm.findFragmentByTag(PersTabFrag.CERTS_TAG) == null)
			   {
			       ft.replace(R.id.realtabcontent, new CertListFrag(), PersTabFrag.CERTS_TAG);  
			       PersTabFrag.giCurrTabIdx = CERTS_IDX; 
			   }
			   break;
	
			case EQPT_IDX:
			   if (fm.findFragmentByTag(PersTabFrag.EQPT_TAG) == null)
			   {
			       ft.replace(R.id.realtabcontent, new EqptListFrag(), PersTabFrag.EQPT_TAG); 
			       PersTabFrag.giCurrTabIdx = EQPT_IDX;
			   }
			   break;
		}
		    
		// The transaction is committed even when nothing was added. setCurrentTab keeps the tab
		// strip in step with the index, for example after onCreate restores index 2.
		ft.commit();
		tHost.setCurrentTab(PersTabFrag.giCurrTabIdx);
	}

	/**
	 * alert edit dialog finished, so pass its result to PersDetsFrag
	 * (only if the personal details tab fragment exists)
	 * @param tag - the dialog tag (the column name)
	 * @param data - the text entered in the dialog
	 */
	@Override
	public void onAlertEditFinish(String tag, String data) 
	{
	    FragmentManager fm = this.getSupportFragmentManager();
		// The lookup covers a dialog finishing while another tab is showing. The cast relies on
		// PersDetsFrag being the only fragment added under PERS_TAG.
		if (fm.findFragmentByTag(PersTabFrag.PERS_TAG) != null)
		{
			 // tell pers det fragment so it can handle edit
		    PersDetsFrag f = (PersDetsFrag) this.getSupportFragmentManager().findFragmentByTag(PersTabFrag.PERS_TAG);
		    f.onAlertEditFinish(tag, data);
		}
	}

	@Override
	public void onAlertRadioFinish(String tag, int selection) 
	{
	    FragmentManager fm = this.getSupportFragmentManager();
		if (fm.findFragmentByTag(PersTabFrag.PERS_TAG) != null)
		{
		    PersDetsFrag f = (PersDetsFrag) this.getSupportFragmentManager().findFragmentByTag(PersTabFrag.PERS_TAG);
		    // Same guard as the edit callback; the radio choice is passed on as its index.
		    f.updateRadio(tag, selection);
		}
	}
}
