package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the Personal tab tests share: open screens as the app does, answer dialogs as a user. */
final class PersonalScreens {

	/** Gives the loaders' threads time to deliver and runs the main looper, frames included. */
	static void idle() {
		for (int i = 0; i < 6; i++) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		}
	}

	/** The text of view id, once it reads want or after 5 s. */
	static String shown(Activity a, int id, String want) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; idle()) {
			if (want.equals(text(a, id))) break;
		}
		return text(a, id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The main menu's Personal button. */
	static PersTabFrag openPersonal() {
		Activity menu = Robolectric.buildActivity(DiveLogMenu.class).setup().get();
		menu.findViewById(R.id.btnPersonal).performClick();
		return next(menu, PersTabFrag.class);
	}

	/** The screen that from started last, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/** Taps a tab's label and waits for its list to load and lay out rows rows. */
	static ListView openTab(PersTabFrag pt, int tab, int rows) {
		pt.tHost.getTabWidget().getChildTabViewAt(tab).performClick();
		ListView lv = null;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; idle()) {
			lv = (ListView) pt.findViewById(android.R.id.list);
			CursorAdapter ca = lv == null ? null : (CursorAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			if (ca != null && ca.getCursor() != null && (rows == 0 || lv.getChildCount() == rows + 1)) break;
		}
		idle(); // the date format setting's loader too
		return lv;
	}

	/** Answers the open yes/no dialog with Yes. */
	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	/** Types into the open text dialog and saves. */
	static void type(String s) {
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etInput)).setText(s);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Sets the open date picker (month 0-11) and confirms. */
	static void pickDate(int y, int m, int d) {
		idle();
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dd.updateDate(y, m, d);
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses number pad keys; they answer the press, not the click. */
	static void keys(int... ids) {
		idle();
		View pad = ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).getRootView();
		for (int id : ids) {
			pad.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		idle();
	}

	/** Holds a finger on the list's row at pos past the long-press time, then lifts it. */
	static void longPress(ListView lv, int pos) {
		View row = lv.getChildAt(pos);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void click(ListView lv, int pos) {
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
	}

	/** Column col of the first row at uri, or null when there is none. */
	static String stored(Context c, Uri uri, String col) {
		try (Cursor cur = c.getContentResolver().query(uri, null, null, null, null)) {
			return cur.moveToFirst() ? cur.getString(cur.getColumnIndex(col)) : null;
		}
	}

	static int count(Context c, Uri uri) {
		try (Cursor cur = c.getContentResolver().query(uri, null, null, null, null)) {
			return cur.getCount();
		}
	}

	/** The date format setting MM/DD/YYYY, as the Settings screen stores it. */
	static void setMonthFirst(Context c) {
		ContentValues cv = new ContentValues();
		cv.put("DateFormat", 1);
		c.getContentResolver().update(Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/1"), cv, null, null);
	}

	static Uri insert(Context c, Uri uri, String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
		return c.getContentResolver().insert(uri, cv);
	}
}
