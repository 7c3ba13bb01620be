/*
 * Runs each logbook task the way a user reaches it: from DiveLogMenu's Logbook button to the list,
 * then to the view, add and edit screens. Each screen is built by Robolectric from the Intent the
 * previous screen started. Rows are seeded directly through DbProvider with dive and settings, and
 * results are read back through column, log and setting, so assertions check both the screen and
 * the table. The screens load their data off the main thread, so the helpers wait with waitFor,
 * waitText and dialog instead of reading at once. The LogActId extra picks the mode: 0 opens the
 * list, 1 adds, 2 edits and 3 views a dive.
 */
package org.valnolio.divelogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

/**
 * Each logbook task, run from the main menu's Logbook button, following the Intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {

	/**
	 * Runs everything already queued on the main looper, such as posted click handlers and loader
	 * deliveries.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		Robo.waitFor(done);
	}

	/** Gives a load that should not come the time it would take to come. */
	static void settle() {
		// Runs 25 rounds of 20 ms, about half a second, each followed by an idle. It is used where
		// there is no visible change to wait for.
		for (int k = 0; k < 25; k++) {
			SystemClock.sleep(20);
			idle();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * For screens whose fields fill once a load delivers; the comparison is exact.
	 */
	static void waitText(Activity a, int id, String expected) {
		waitFor(() -> expected.equals(text(a, id)));
	}

	/**
	 * Waits until a DialogFragment with that tag is added, then returns its Dialog. The tags are
	 * the ones the screens show their dialogs under, such as "TimeDlg" or "MaxDepth".
	 */
	static Dialog dialog(FragmentActivity a, String tag) {
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * Idling after the click lets the handlers the button posts run before the caller checks the
	 * table or the screen.
	 */
	static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		idle();
	}

	/**
	 * Pad keys are pressed with Robo.touch instead of performClick, and then the main looper runs.
	 */
	static void key(Dialog d, int id) {
		Robo.touch(d.findViewById(id));
		idle();
	}

	/**
	 * Opens the time dialog from the field, sets the hour and minute, and confirms.
	 */
	static void pickTime(FragmentActivity a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		TimePickerDialog d = (TimePickerDialog) dialog(a, "TimeDlg");
		d.updateTime(hour, minute);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Dismissing matters: without it, the isShowing check could pass on an earlier call's dialog
	 * when this action opened none.
	 */
	static void assertOptionUnavailable(Runnable action) {
		action.run();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Full version only", shadowOf(d).getTitle().toString());
		assertFalse(shadowOf(d).isCancelable());
		d.dismiss();
	}

	/**
	 * Fills every column the view and edit screens show with fixed values; on screen, LastPG 2
	 * reads "C", CylType 1 reads "Steel" and EntryType 1 reads "Boat". Returns the new _id from
	 * the last segment of the returned URI.
	 */
	static long dive(Activity ctx, int no, String location, String date, String duration) {
		ContentValues cv = new ContentValues();
		cv.put("DiveNo", no);
		cv.put("Location", location);
		cv.put("DiveDate", date);
		cv.put("Duration", duration);
		cv.put("TimeIn", "09:30");
		cv.put("Computer", 1);
		cv.put("LastPG", 2);
		cv.put("SurfaceInt", "01:30");
		cv.put("MaxDepth", "18.5");
		cv.put("CylType", 1);
		cv.put("Cylinder", "12");
		cv.put("StartPressure", "200");
		cv.put("Weight", "6");
		cv.put("EntryType", 1);
		cv.put("Boat", "Sea Star");
		cv.put("Gas", "Nitrox36");
		return Long.parseLong(ctx.getContentResolver().insert(DbProvider.LOGBOOK_CONTENT_URI, cv).getLastPathSegment());
	}

	/**
	 * Writes one column of the settings row with _id 1, always as text.
	 */
	static void settings(Activity ctx, String column, Object value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value.toString());
		ctx.getContentResolver().update(Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/1"), cv, null, null);
	}

	/**
	 * Returns the first row's first column as a string, or null when the query finds no rows. An
	 * aggregate such as "count(*)" works as the column.
	 */
	static String column(Activity ctx, Uri uri, String column, String where) {
		Cursor c = ctx.getContentResolver().query(uri, new String[] {column}, where, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads every column of one dive into ContentValues; the dive must exist for its row to be
	 * read.
	 */
	static ContentValues log(Activity ctx, long id) {
		Cursor c = ctx.getContentResolver().query(DbProvider.LOGBOOK_CONTENT_URI, null, "_id = " + id, null, null);
		ContentValues cv = new ContentValues();
		c.moveToFirst();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		c.close();
		return cv;
	}

	static String log(Activity ctx, long id, String column) {
		return column(ctx, DbProvider.LOGBOOK_CONTENT_URI, column, "_id = " + id);
	}

	static String setting(Activity ctx, String column) {
		return column(ctx, DbProvider.SETTINGS_CONTENT_URI, column, null);
	}

	static Activity mainMenu() {
		return Robolectric.buildActivity(DiveLogMenu.class).setup().get();
	}

	/** The main menu's Logbook button and the list it opens. */
	static FragmentActivity logbook(Activity menu) {
		// The intent the menu started is checked for list mode and then used to build the list.
		menu.findViewById(R.id.btnLogbook).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(0, i.getIntExtra("LogActId", -1));
		return Robolectric.buildActivity(LogFragAct.class, i).setup().get();
	}

	static ListView listView(FragmentActivity list) {
		// Child 0 is the column header, so waiting for more than one child waits until at least
		// one dive row is laid out. An empty list never meets this condition.
		ListView lv = ((ListFragment) list.getSupportFragmentManager().findFragmentByTag("LogListFrag")).getListView();
		waitFor(() -> lv.getChildCount() > 1);
		return lv;
	}

	static String row(ListView lv, int pos) {
		View v = lv.getChildAt(pos);
		// Joins dive number, location and displayed date, for example "2 Arch 01/08/2013".
		return ((TextView) v.findViewById(R.id.LogDive)).getText() + " " + ((TextView) v.findViewById(R.id.LogLocation)).getText()
				+ " " + ((TextView) v.findViewById(R.id.LogDate)).getText();
	}

	/** Taps a row, as a finger would, and opens the view the list starts. */
	static FragmentActivity view(FragmentActivity list, int pos) {
		ListView lv = listView(list);
		// Passes the row's view, position and id, as a real tap would.
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(LogTabFrag.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("LogActId", -1));
		FragmentActivity v = Robolectric.buildActivity(LogTabFrag.class, i).setup().get();
		// The view is ready once its dive number is filled.
		waitFor(() -> text(v, R.id.lvDiveNo).length() > 0);
		return v;
	}

	/** Holds a finger on a row past the long-press time and lifts it. */
	static void longPress(ListView lv, int pos) {
		View r = lv.getChildAt(pos);
		// x is the centre of the row across; y adds the row's top, so the point falls on that row
		// within the list.
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper clock by 1.5 s lets the long-press callback fire while the
		// finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void listShowsTheEmptyTextThenTheDivesInTheDefaultSort() {
		Activity menu = mainMenu();
		FragmentActivity list = logbook(menu);
		View empty = list.findViewById(0x00ff0001);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.strNoLogs), ((TextView) empty).getText().toString());

		// DefaultSort 1 lists the latest dive first, so dive 2 comes before dive 1; with 0 the
		// order is reversed.
		settings(menu, "DefaultSort", 1);
		dive(menu, 1, "Reef", "20130714", "00:45");
		dive(menu, 2, "Arch", "20130801", "00:30");
		ListView lv = listView(logbook(menu));
		// The count is the header plus two dives.
		assertEquals(3, lv.getCount());
		assertEquals("2 Arch 01/08/2013", row(lv, 1));
		assertEquals("1 Reef 14/07/2013", row(lv, 2));
		// the column header is no dive: a long-press on it offers nothing
		longPress(lv, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a sort set while the list is left is the one it shows on coming back
		ActivityController<LogFragAct> lc = Robolectric.buildActivity(LogFragAct.class, new Intent().putExtra("LogActId", 0)).setup();
		listView(lc.get());
		// Pause and stop put the list in the background, as leaving it would, before DefaultSort
		// is changed behind it.
		lc.pause().stop();
		settings(menu, "DefaultSort", 0);
		lc.restart().resume();
		waitFor(() -> "1 Reef 14/07/2013".equals(row(listView(lc.get()), 1)));

		// the free version's list offers Add below 15 dives only
		for (int no = 3; no <= 14; no++) dive(menu, no, "Wreck", "20130802", "00:30");
		// Fourteen dives in all give 15 rows with the header. The fifteenth dive below brings the
		// count to 16 and removes Add.
		FragmentActivity fourteen = logbook(menu);
		waitFor(() -> listView(fourteen).getCount() == 15);
		assertNotNull(shadowOf(fourteen).getOptionsMenu().findItem(R.id.add));
		dive(menu, 15, "Wreck", "20130803", "00:30");
		FragmentActivity l = logbook(menu);
		waitFor(() -> listView(l).getCount() == 16);
		assertNull(shadowOf(l).getOptionsMenu().findItem(R.id.add));
	}

	@Test
	public void addFillsTheFormAndSaveInsertsTheDive() {
		Activity menu = mainMenu();
		// With the last dive numbered 41, the new dive is offered number 42.
		settings(menu, "LastDiveNo", 41);
		settings(menu, "CumDiveTime", "10:30");
		FragmentActivity list = logbook(menu);
		shadowOf(list).clickMenuItem(R.id.add);
		// The list finishes as it starts the editor.
		assertTrue(list.isFinishing());
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("LogActId", -1));
		FragmentActivity ed = Robolectric.buildActivity(LogFragAct.class, i).setup().get();
		waitText(ed, R.id.leDiveNo, "42");
		// With DepthUnit not set, depth reads in feet.
		assertEquals("ft", text(ed, R.id.leMaxDepthUom));

		ed.findViewById(R.id.leMaxDepth).performClick();
		Dialog pad = dialog(ed, "MaxDepth");
		// The depth pad takes 0, 6, 5, 0, 9 as "65.09"; the leading zero is dropped both on screen
		// and in the stored value.
		for (int k : new int[] {R.id.btnNum0Id, R.id.btnNum6Id, R.id.btnNum5Id, R.id.btnNum0Id, R.id.btnNum9Id, R.id.btnSave}) key(pad, k);
		assertEquals("65.09", text(ed, R.id.leMaxDepth));
		ed.findViewById(R.id.leStartPressure).performClick();
		pad = dialog(ed, "StartPressure");
		for (int k : new int[] {R.id.btnNum3Id, R.id.btnNum0Id, R.id.btnNum0Id, R.id.btnNum0Id, R.id.btnSave}) key(pad, k);
		assertEquals("3000", text(ed, R.id.leStartPressure));

		ed.findViewById(R.id.leDiveDate).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog(ed, "DateDlg");
		// Month 6 is July, so the screen shows 14/07/2013 and 20130714 is stored.
		date.updateDate(2013, 6, 14);
		press(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("14/07/2013", text(ed, R.id.leDiveDate));
		// 14:05 is shown as 02:05 PM and stored as 14:05.
		pickTime(ed, R.id.leTimeIn, 14, 5);
		assertEquals("02:05 PM", text(ed, R.id.leTimeIn));
		pickTime(ed, R.id.leDuration, 0, 45);
		// The running total of 10:30 plus the new 00:45 duration is 11:15, shown before the dive
		// is saved.
		assertEquals("11:15", text(ed, R.id.leCumDiveTime));

		ed.findViewById(R.id.leLastPG).performClick();
		// Item 3 reads "D" and is stored as 3.
		shadowOf((AlertDialog) dialog(ed, "LastPG")).clickOnItem(3);
		assertEquals("D", text(ed, R.id.leLastPG));
		ed.findViewById(R.id.leGas).performClick();
		// Item 1 of the gas list is stored as "Nitrox32".
		shadowOf((AlertDialog) dialog(ed, "Gas")).clickOnItem(1);
		((TextView) ed.findViewById(R.id.leBuddy)).setText("Ann");
		((RatingBar) ed.findViewById(R.id.leRating)).setRating(3.5f);

		shadowOf(ed).clickMenuItem(R.id.save);
		AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
		// With Location blank, the save shows sLocnBlank and inserts nothing.
		assertEquals(ed.getString(R.string.sLocnBlank), shadowOf(err).getMessage().toString());
		assertNull(column(ed, DbProvider.LOGBOOK_CONTENT_URI, "_id", null));

		err.dismiss();
		((TextView) ed.findViewById(R.id.leLocation)).setText("Blue Hole");
		shadowOf(ed).clickMenuItem(R.id.save);
		assertTrue(ed.isFinishing());
		Intent back = shadowOf(ed).getNextStartedActivity();
		// Saving sends the user back to the list in list mode.
		assertEquals(0, back.getIntExtra("LogActId", -1));
		long id = Long.parseLong(column(ed, DbProvider.LOGBOOK_CONTENT_URI, "_id", null));
		assertEquals("42 20130714 14:05 00:45 65.09 3000 3 Ann 3.5 Nitrox32", log(ed, id, "DiveNo") + " " + log(ed, id, "DiveDate") + " "
				+ log(ed, id, "TimeIn") + " " + log(ed, id, "Duration") + " " + log(ed, id, "MaxDepth") + " "
				+ log(ed, id, "StartPressure") + " " + log(ed, id, "LastPG") + " " + log(ed, id, "Buddy") + " " + log(ed, id, "Rating")
				+ " " + log(ed, id, "Gas"));
		// Saving also moves LastDiveNo to 42 and CumDiveTime to 11:15.
		assertEquals("42", setting(ed, "LastDiveNo"));
		assertEquals("11:15", setting(ed, "CumDiveTime"));
		FragmentActivity fresh = Robolectric.buildActivity(LogFragAct.class, back).setup().get();
		assertEquals("42 Blue Hole 14/07/2013", row(listView(fresh), 1));
		// The list built from that Intent shows the new dive, and its view reads the saved gas.
		assertEquals("Nitrox32", text(view(fresh, 1), R.id.lvGas));
	}

	@Test
	public void longPressEditLoadsTheDiveAndSaveUpdatesIt() {
		Activity menu = mainMenu();
		settings(menu, "CumDiveTime", "01:15");
		long id = dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity list = logbook(menu);
		longPress(listView(list), 1);
		// A long-press starts nothing at once; instead it asks through the strCopyLog dialog. That
		// dialog's negative button picks edit and its positive button picks copy.
		assertNull(shadowOf(list).getNextStartedActivity());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.strCopyLog), shadowOf(choice).getTitle().toString());
		press(choice, DialogInterface.BUTTON_NEGATIVE);
		Intent i = shadowOf(list).getNextStartedActivity();
		// Edit mode is LogActId 2 with the dive's _id.
		assertEquals(2, i.getIntExtra("LogActId", -1));
		assertEquals(id, i.getLongExtra("_id", 0));

		// a turn of the screen while the dive loads loads it again, over the settings
		ActivityController<LogFragAct> edc = Robolectric.buildActivity(LogFragAct.class, i).setup().recreate();
		FragmentActivity ed = edc.get();
		waitText(ed, R.id.leLocation, "Reef");
		waitText(ed, R.id.leCumDiveTime, "01:15");
		// Shows how the stored codes read; for example, TimeIn 09:30 reads 09:30 AM and CylType 1
		// reads Steel.
		assertEquals("1 14/07/2013 C 01:30 09:30 AM 00:45 18.5 Steel 12 200 6 Boat Sea Star Nitrox36", text(ed, R.id.leDiveNo) + " "
				+ text(ed, R.id.leDiveDate) + " " + text(ed, R.id.leLastPG) + " " + text(ed, R.id.leSurfInt) + " "
				+ text(ed, R.id.leTimeIn) + " " + text(ed, R.id.leDuration) + " " + text(ed, R.id.leMaxDepth) + " "
				+ text(ed, R.id.leCylType) + " " + text(ed, R.id.leCylSize) + " " + text(ed, R.id.leStartPressure) + " "
				+ text(ed, R.id.leWeight) + " " + text(ed, R.id.leEntryType) + " " + text(ed, R.id.leBoat) + " " + text(ed, R.id.leGas));

		// Takes a snapshot of every column before the edit. After saving, each non-null column
		// must match the snapshot, except Site and Duration, which are set to their new values in
		// the snapshot.
		ContentValues before = log(ed, id);
		((TextView) ed.findViewById(R.id.leSite)).setText("North wall");
		pickTime(ed, R.id.leDuration, 1, 0);
		shadowOf(ed).clickMenuItem(R.id.save);
		before.put("Site", "North wall");
		before.put("Duration", "01:00");
		ContentValues after = log(ed, id);
		for (String k : before.keySet()) {
			if (before.get(k) != null) assertEquals(k, before.get(k), after.get(k));
		}
		// 01:15 less the old 00:45 plus the new 01:00 is 01:30.
		assertEquals("01:30", setting(ed, "CumDiveTime"));
		// Saving an edit updates the row instead of adding one.
		assertEquals("1", column(ed, DbProvider.LOGBOOK_CONTENT_URI, "count(*)", null));
	}

	@Test
	public void viewShowsEveryFieldAndEachDialogWritesItsColumn() {
		Activity menu = mainMenu();
		settings(menu, "CumDiveTime", "02:00");
		// DepthUnit 1 shows depth and visibility in metres.
		settings(menu, "DepthUnit", 1);
		long id = dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity v = view(logbook(menu), 1);
		assertEquals("1 14/07/2013 02:00 Reef Boat Sea Star 18.5 m 12 litres 200 psi 6 lbs 0 m No C", text(v, R.id.lvDiveNo) + " "
				+ text(v, R.id.lvDiveDate) + " " + text(v, R.id.lvCumDiveTime) + " " + text(v, R.id.lvLocation) + " "
				+ text(v, R.id.lvEntryType) + " " + text(v, R.id.lvBoat) + " " + text(v, R.id.lvMaxDepth) + " "
				+ text(v, R.id.lvMaxDepthUom) + " " + text(v, R.id.lvCylSize) + " " + text(v, R.id.lvCylUom) + " "
				+ text(v, R.id.lvStartPressure) + " " + text(v, R.id.lvStartUom) + " " + text(v, R.id.lvWeight) + " "
				+ text(v, R.id.lvWeightUom) + " " + text(v, R.id.lvVisibility) + " " + text(v, R.id.lvVisibilityUom) + " "
				+ text(v, R.id.lvUseComp) + " " + text(v, R.id.lvLastPG));

		v.findViewById(R.id.lvSite).performClick();
		AlertDialog edit = (AlertDialog) dialog(v, "Site");
		((TextView) edit.findViewById(R.id.etInput)).setText("North wall");
		// Each dialog on the view screen writes its column as soon as it is confirmed.
		press(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("North wall", log(v, id, "Site"));
		v.findViewById(R.id.lvUseComp).performClick();
		shadowOf((AlertDialog) dialog(v, "Computer")).clickOnItem(0);
		assertEquals("0", log(v, id, "Computer"));
		v.findViewById(R.id.lvProtection).performClick();
		// For Protection, only the dialog's title is checked.
		assertEquals(v.getString(R.string.strProtection), shadowOf((AlertDialog) dialog(v, "Protection")).getTitle().toString());
		v.findViewById(R.id.lvWeight).performClick();
		Dialog pad = dialog(v, "Weight");
		// The tens field is touched first, so 0 and 8 fill the weight from there, and it is stored
		// as 8.
		Robo.touch(pad.findViewById(R.id.edtTen));
		for (int k : new int[] {R.id.btnNum0Id, R.id.btnNum8Id, R.id.btnSave}) key(pad, k);
		assertEquals("8", log(v, id, "Weight"));
		waitText(v, R.id.lvWeight, "8");
		pickTime(v, R.id.lvDuration, 1, 20);
		assertEquals("01:20", log(v, id, "Duration"));
		// 02:00 less 00:45 plus 01:20 is 02:35.
		assertEquals("02:35", setting(v, "CumDiveTime"));
		((RatingBar) v.findViewById(R.id.lvRating)).setRating(4f);
		// The rating is written as it changes, with no save step.
		assertEquals("4", log(v, id, "Rating"));
	}

	@Test
	public void deleteLowersTheTotalsAndRenumbersTheLaterDives() {
		Activity menu = mainMenu();
		// 00:45 + 01:00 + 00:30 + 00:40 is 02:55, which matches the four dives.
		settings(menu, "CumDiveTime", "02:55");
		settings(menu, "LastDiveNo", 4);
		long first = dive(menu, 1, "Reef", "20130714", "00:45");
		long second = dive(menu, 2, "Arch", "20130715", "01:00");
		long third = dive(menu, 3, "Canyon", "20130716", "00:30");
		long fourth = dive(menu, 4, "Wreck", "20130717", "00:40");
		// With the default sort, position 2 is dive 2.
		FragmentActivity v = view(logbook(menu), 2);
		shadowOf(v).clickMenuItem(R.id.del);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(v::isFinishing);
		assertNull(log(v, second, "DiveNo"));
		assertEquals("1", log(v, first, "DiveNo"));
		assertEquals("2", log(v, third, "DiveNo"));
		// The later dives' renumbering is given time before the last one is read.
		settle();
		assertEquals("3", log(v, fourth, "DiveNo"));
		// 02:55 less the deleted 01:00 is 01:55, and the last dive number drops from 4 to 3.
		assertEquals("01:55", setting(v, "CumDiveTime"));
		assertEquals("3", setting(v, "LastDiveNo"));
	}

	@Test
	public void coordinatesFromTheViewAndTheEditScreen() {
		Activity menu = mainMenu();
		long id = dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity v = view(logbook(menu), 1);
		// With no coordinates, the map icon stays hidden.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.lvMapView).getVisibility());
		v.findViewById(R.id.lvLatLongInp).performClick();
		IntentForResult req = shadowOf(v).getNextStartedActivityForResult();
		// The request code 13 sits in the low 16 bits; the mask ignores anything above them.
		assertEquals(13, req.requestCode & 0xffff);
		Activity ci = Robolectric.buildActivity(CoordInpAct.class, req.intent).setup().get();
		// The screen is headed with the dive's location, and the latitude field starts empty.
		assertEquals("Reef ", text(ci, R.id.ciInpHead) + " " + text(ci, R.id.ciLatInp));
		((TextView) ci.findViewById(R.id.ciLatInp)).setText("95.5");
		((TextView) ci.findViewById(R.id.ciLongInp)).setText("146.5");
		shadowOf(ci).clickMenuItem(R.id.save);
		// 95.5 is beyond the 90-degree latitude limit, so the save shows sInvLatLong and keeps the
		// screen open.
		assertFalse(ci.isFinishing());
		assertEquals(ci.getString(R.string.sInvLatLong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((TextView) ci.findViewById(R.id.ciLatInp)).setText("-17.30.36");
		shadowOf(ci).clickMenuItem(R.id.save);
		assertTrue(ci.isFinishing());
		// The two activities are built separately, so CoordInpAct's result is handed to the view
		// by hand.
		shadowOf(v).receiveResult(req.intent, shadowOf(ci).getResultCode(), shadowOf(ci).getResultIntent());
		assertEquals("-17.30.36 146.5", log(v, id, "Latitude") + " " + log(v, id, "Longitude"));
		assertEquals("-17.30.36", text(v, R.id.lvLatitude));
		// With coordinates saved, the map icon shows; it starts DiveMap with MapActId 12 and the
		// dive's _id.
		assertEquals(View.VISIBLE, v.findViewById(R.id.lvMapView).getVisibility());
		v.findViewById(R.id.lvMapView).performClick();
		Intent map = shadowOf(v).getNextStartedActivity();
		assertEquals(DiveMap.class.getName(), map.getComponent().getClassName());
		assertEquals(12, map.getIntExtra("MapActId", 0));
		assertEquals(id, map.getLongExtra("_id", 0));

		// the editor leaves for CoordInpAct and comes back, keeping what was typed
		FragmentActivity list = logbook(menu);
		longPress(listView(list), 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		ActivityController<LogFragAct> edc = Robolectric.buildActivity(LogFragAct.class, shadowOf(list).getNextStartedActivity()).setup();
		FragmentActivity ed = edc.get();
		waitText(ed, R.id.leLatitude, "-17.30.36");
		((TextView) ed.findViewById(R.id.leSite)).setText("Wall");
		ed.findViewById(R.id.leLatLongInp).performClick();
		req = shadowOf(ed).getNextStartedActivityForResult();
		// The editor is paused and stopped while CoordInpAct is in front, as it would be on a
		// device.
		edc.pause().stop();
		ci = Robolectric.buildActivity(CoordInpAct.class, req.intent).setup().get();
		assertEquals("146.5", text(ci, R.id.ciLongInp));
		((TextView) ci.findViewById(R.id.ciLatInp)).setText("-17,30.6");
		shadowOf(ci).clickMenuItem(R.id.save);
		// The result arrives after restart and start but before resume, which is the order the
		// platform delivers it in.
		edc.restart().start();
		shadowOf(ed).receiveResult(req.intent, shadowOf(ci).getResultCode(), shadowOf(ci).getResultIntent());
		edc.resume();
		settle();
		// The new latitude is saved to the dive as soon as the result comes back, while the
		// unsaved site typed before leaving stays on screen.
		assertEquals("-17,30.6", log(ed, id, "Latitude"));
		assertEquals("-17,30.6 Wall", text(ed, R.id.leLatitude) + " " + text(ed, R.id.leSite));
		FragmentActivity again = view(logbook(menu), 1);
		// The saved coordinates also show the map icon on a newly opened view.
		assertEquals(View.VISIBLE, again.findViewById(R.id.lvMapView).getVisibility());
	}

	@Test
	public void galleryTabShowsThePicturesAndATapOpensOne() {
		Activity menu = mainMenu();
		dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity list = logbook(menu);
		// A null view is passed, so the list's click handling has to work from the position and
		// id.
		listView(list).performItemClick(null, 1, listView(list).getItemIdAtPosition(1));
		ActivityController<LogTabFrag> vc = Robolectric.buildActivity(LogTabFrag.class, shadowOf(list).getNextStartedActivity()).setup();
		FragmentActivity v = vc.get();
		((TabHost) v.findViewById(android.R.id.tabhost)).setCurrentTab(LogTabFrag.GALLERY_IDX);
		waitFor(() -> v.findViewById(R.id.GridView) != null);
		GridView g = (GridView) v.findViewById(R.id.GridView);
		// The gallery shows five pictures in a fixed order, compared by the drawable resource each
		// was made from.
		waitFor(() -> g.getChildCount() == 5);
		int[] pictures = {R.drawable.demo4a, R.drawable.demo3a, R.drawable.demo1, R.drawable.lionfish, R.drawable.demo2};
		for (int k = 0; k < 5; k++) {
			assertEquals(pictures[k], shadowOf(((ImageView) g.getChildAt(k)).getDrawable()).getCreatedFromResId());
		}
		// Tapping the fourth picture opens it in a dialog under its title.
		g.performItemClick(g.getChildAt(3), 3, 3);
		AlertDialog d = (AlertDialog) dialog(v, "GalleryGridFrag");
		assertEquals("Lion Fish", shadowOf(d).getTitle().toString());
		assertEquals(R.drawable.lionfish, shadowOf(((ImageView) d.findViewById(R.id.imgOriginal)).getDrawable()).getCreatedFromResId());
		// The view screen's options menu has three items here.
		assertEquals(3, shadowOf(v).getOptionsMenu().size());
		assertOptionUnavailable(() -> shadowOf(v).clickMenuItem(R.id.share));
		// a turn of the screen keeps the picture open
		vc.recreate();
		settle();
		// After the recreate, the picture dialog is shown again.
		assertTrue(dialog(vc.get(), "GalleryGridFrag").isShowing());
	}

	@Test
	public void freeVersionOptionsShowTheUnavailableDialog() {
		Activity menu = mainMenu();
		dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity list = logbook(menu);
		longPress(listView(list), 1);
		// The copy choice of the long-press dialog is only in the full version.
		assertOptionUnavailable(() -> press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));

		FragmentActivity v = view(list, 1);
		assertOptionUnavailable(() -> shadowOf(v).clickMenuItem(R.id.share));
		// Each of these view fields opens the full-version-only dialog instead of its editor.
		for (int id : new int[] {R.id.lvDiveNo, R.id.lvBuddySig, R.id.lvEntryType, R.id.lvBoat, R.id.lvWaterType,
				R.id.lvNightDive, R.id.lvDriftDive, R.id.lvCurrDir, R.id.lvCylType, R.id.lvGallery}) {
			assertOptionUnavailable(() -> v.findViewById(id).performClick());
		}

		shadowOf(list).clickMenuItem(R.id.add);
		FragmentActivity ed = Robolectric.buildActivity(LogFragAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// With LastDiveNo unset, the new dive is numbered 1.
		waitText(ed, R.id.leDiveNo, "1");
		for (int id : new int[] {R.id.leDiveNo, R.id.leBuddySig, R.id.leEntryType, R.id.leWaterType, R.id.leNightDive,
				R.id.leDriftDive, R.id.leCurrDir, R.id.leCylType, R.id.leGallery}) {
			assertOptionUnavailable(() -> ed.findViewById(id).performClick());
		}
		// Boat is on the edit screen and is not among the locked fields.
		assertNotNull(ed.findViewById(R.id.leBoat));
	}
}
