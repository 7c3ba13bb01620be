/*
 * Hosts the certificate details fragment in one container and routes the results of the dialogs it
 * opens back to it. Text from an edit dialog goes to updateField under the dialog's tag, and a day
 * picked in the date dialog goes to updateDate; details() looks the fragment up by container id
 * each time.
 */
package org.valnolio.divelogfree;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.DateDialogFragment;

/**
 * Hosts CertDetsFrag to add (1), edit (2) or view (3) a certificate, as the CertActId extra says,
 * and hands it the results of its date and edit dialogs.
 *
 *	@see CertDetsFrag
 */
public class CertsFragAct extends FragmentActivity implements AlertEditDialog.AlertEditListener,
		CertDetsFrag.CertEditFragDateListener {
	public static final String TAG = "CertsFragAct";
	public static final String CERT_ACTID = "CertActId";
	public static final int ADD_CERT = 1;
	public static final int EDIT_CERT = 2;
	public static final int VIEW_CERT = 3;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.certsfragact);
		// Only on a fresh start: after a re-creation the fragment manager has already restored the
		// fragment, and adding it again would stack a second copy.
		if (icicle == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.certsfrag, new CertDetsFrag()).commit();
		}
	}

	private CertDetsFrag details() {
		return (CertDetsFrag) getSupportFragmentManager().findFragmentById(R.id.certsfrag);
	}

	@Override
	public void onAlertEditFinish(String tag, String inputText) {
		details().updateField(tag, inputText);
	}

	@Override
	public void onSetDateButtonClicked(Calendar date) {
		// The picker opens on the passed date, titled with the qualification date label.
		DateDialogFragment ddf = DateDialogFragment.newInstance(this, R.string.strQualDate, date);
		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				details().updateDate(date);
			}
		});
		ddf.show(getSupportFragmentManager(), "QualDate");
	}
}
