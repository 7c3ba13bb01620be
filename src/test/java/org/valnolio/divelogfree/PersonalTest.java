package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.valnolio.divelogfree.PersonalScreens.*;

/** The Personal tab's personal details: PersTabFrag tab 0, PersDetsFrag. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	private static final Uri SETTINGS = DbProvider.SETTINGS_CONTENT_URI;
	private PersTabFrag pt;

	@Before
	public void open() {
		// Registering here, in the per-test setup, gives every test a new provider whose onCreate
		// makes an empty in-memory table, so contacts inserted by one test never reach another.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		pt = openPersonal();
		// The empty-name placeholder confirms that each test starts from a blank settings row.
		assertEquals("Unknown", shown(pt, R.id.pdName, "Unknown"));
	}

	@Test
	public void textDialogsWriteTheSettingsRow() {
		// Each click opens a text dialog that type answers before the next click, so the click and
		// type calls must stay in pairs.
		pt.findViewById(R.id.pdName).performClick();
		type("Ann Diver");
		pt.findViewById(R.id.pdPolicyNo).performClick();
		type("DAN-4471");
		pt.findViewById(R.id.pdMeds).performClick();
		type("Inhaler");
		assertEquals("Ann Diver", shown(pt, R.id.pdName, "Ann Diver"));
		assertEquals("Inhaler", text(pt, R.id.pdMeds));
		// The diver icon shows once a name is set; a blank field leaves its icon invisible, as the
		// blank test checks for the insurer.
		assertEquals(View.VISIBLE, pt.findViewById(R.id.pdDiverIcon).getVisibility());
		assertEquals("Ann Diver", stored(pt, SETTINGS, "DiverName"));
		assertEquals("DAN-4471", stored(pt, SETTINGS, "PolicyNo"));
		assertEquals("Inhaler", stored(pt, SETTINGS, "Medication"));
	}

	@Test
	public void bloodGroupFromTheRadioList() {
		pt.findViewById(R.id.pdBlood).performClick();
		// Running pending main-thread work lets the click's dialog appear before its list is read.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 6, 6);
		idle();
		assertEquals("AB Rh+", shown(pt, R.id.pdBlood, "AB Rh+"));
		// Position 6 is shown as its label but stored as the list index "6", so the column holds
		// indexes, not labels.
		assertEquals("6", stored(pt, SETTINGS, "BloodGroup"));
	}

	/** Blank input is stored blank; the screen shows the placeholder, also after the reload. */
	@Test
	public void blankShowsThePlaceholder() {
		pt.findViewById(R.id.pdHistory).performClick();
		type("  ");
		pt.findViewById(R.id.pdPolicyNo).performClick();
		type("");
		pt.findViewById(R.id.pdInsurer).performClick();
		type("");
		// Two spaces are stored untrimmed, yet the label shows the placeholder, so whitespace-only
		// counts as blank for display; the history field's placeholder differs from the others'.
		assertEquals("  ", stored(pt, SETTINGS, "History"));
		assertEquals("None known", text(pt, R.id.pdHistory));
		assertEquals("Unknown", text(pt, R.id.pdPolicyNo));
		assertEquals("Unknown", text(pt, R.id.pdInsurer));
		assertEquals(View.INVISIBLE, pt.findViewById(R.id.pdInsurerIcon).getVisibility());
	}

	@Test
	public void doctorIsForTheFullVersion() {
		// The field and its icon both end in the same unavailable message, and Negative closes
		// each dialog before the next click.
		for (int id : new int[] { R.id.pdDr, R.id.pdDrIcon }) {
			pt.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(pt.getString(R.string.strOptionUnavailable), shadowOf(d).getMessage());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		pt.findViewById(R.id.pdDr).performLongClick();
		assertEquals(pt.getString(R.string.strOptionUnavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No activity may start, so nothing beyond the message is opened for this field.
		assertEquals(null, shadowOf(pt).getNextStartedActivity());
		assertEquals("Unknown", text(pt, R.id.pdDr));
	}

	@Test
	public void longPressPicksAPhoneContact() {
		// A first contact takes row 1, so the pick below must follow the returned row-2 URI rather
		// than the first row.
		insert(pt, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Sea Cover Ltd");
		Uri bob = insert(pt, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Bob Buddy");
		pt.findViewById(R.id.pdContact).performLongClick();
		IntentForResult pick = shadowOf(pt).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		shadowOf(pt).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(bob));
		assertEquals("Bob Buddy", shown(pt, R.id.pdContact, "Bob Buddy"));
		assertEquals("Bob Buddy", stored(pt, SETTINGS, "Contact"));
		// Only the field whose long press started the pick is filled.
		assertEquals("Unknown", text(pt, R.id.pdInsurer));
	}

	@Test
	public void iconOpensTheContactOfThatName() {
		// The lookup key is given so the expected view URI can be built from it.
		insert(pt, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Bob Buddy", Contacts.LOOKUP_KEY, "bob-key");
		pt.findViewById(R.id.pdContact).performClick();
		type("Bob Buddy");
		pt.findViewById(R.id.pdContactIcon).performClick();
		Intent view = shadowOf(pt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "bob-key"), view.getData());

		pt.findViewById(R.id.pdInsurer).performClick();
		// The insurer's name differs from the stored contact by one letter, so no contact matches
		// and only a toast follows: a near or prefix match is not enough.
		type("Bob Budd");
		pt.findViewById(R.id.pdInsurerIcon).performClick();
		assertEquals(pt.getString(R.string.sContactNotFound), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pt).getNextStartedActivity());
	}
}
