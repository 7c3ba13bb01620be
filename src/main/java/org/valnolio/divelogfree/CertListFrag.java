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
import org.valnolio.divelogfree.Database.CertCursorAdapter;
import org.valnolio.library.DateTime;

/**
 * List of the diver's certificates. A click views one, a long click edits it and the add item
 * makes a new one, each in CertsFragAct.
 *
 *	@see CertsFragAct
 */
public class CertListFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = "CertListFrag";

	/**
	 * The DateTime code of a new certificate's date: DD/MM/YYYY, the form CertDetsFrag shows and
	 * reads back every certificate date in, whatever the DateFormat setting.
	 */
	public static int giDateFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;

	private CertCursorAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final View certHdr = LayoutInflater.from(getActivity()).inflate(R.layout.certheader, null);
		setEmptyText(getResources().getString(R.string.strNoCerts));
		setHasOptionsMenu(true);

		adapter = new CertCursorAdapter(getActivity().getApplicationContext(), R.layout.certrow, null,
				new String[] { "Organisation", "Level", "QualDate" },
				new int[] { R.id.CertOrg, R.id.CertLevel, R.id.CertDate });
		// The header must be added before the adapter is set; it is not selectable.
		setListAdapter(null);
		getListView().addHeaderView(certHdr, null, false);
		setListAdapter(adapter);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				showCert(CertsFragAct.EDIT_CERT, id);
				// Consumed, so the click that would view the certificate does not follow.
				return true;
			}
		});
		getListView().setBackgroundResource(R.color.background);

		setListShown(false);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long rowId) {
		super.onListItemClick(listView, view, position, rowId);
		showCert(CertsFragAct.VIEW_CERT, rowId);
	}

	private void showCert(int iActivity, long rowId) {
		Intent i = new Intent(getActivity(), CertsFragAct.class);
		i.putExtra(CertsFragAct.CERT_ACTID, iActivity);
		i.putExtra("_id", rowId);
		startActivity(i);
	}

	/**
	 * Loader 1 reads the certificates by qualification date.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), DbProvider.CERTIFICATE_CONTENT_URI,
				new String[] { "_id", "Organisation", "Level", "QualDate" }, null, null, "QualDate ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.listmenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.help:
			i = new Intent(getActivity(), HelpTabFrag.class);
			i.putExtra(HelpTabFrag.HELP_PAGE, HelpTabFrag.PERSONAL_IDX);
			startActivity(i);
			break;
		case R.id.info:
			startActivity(new Intent(getActivity(), Info.class));
			break;
		case R.id.buy:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook")));
			break;
		case R.id.add:
			i = new Intent(getActivity(), CertsFragAct.class);
			i.putExtra(CertsFragAct.CERT_ACTID, CertsFragAct.ADD_CERT);
			startActivity(i);
			break;
		}
		return true;
	}
}
