/*
 * Robolectric tests that drive the Manage data screen the way a user reaches it, by clicking the
 * main menu and rebuilding ManageDataAct from the intent it starts. Dives go in through the
 * content provider; exports are checked by opening the backup file directly with SQLite, and
 * imports by querying the provider again. Export and import finish on a background thread, so the
 * tests poll the main looper until the result toast appears. Each test sets the external storage
 * state before the menu is built.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {

	private static File backup() {
		// The file an export is expected to write; tests open it directly and check that it is
		// absent when storage is unmounted.
		return new File(Environment.getExternalStorageDirectory(), "/data/org.valnolio.divelogfree/backup/divelog.db");
	}

	/** Opens Manage data from the main menu, as the app does. */
	private ManageDataAct open(String storageState) {
		// Set before the menu is built, so the whole screen runs under this storage state.
		ShadowEnvironment.setExternalStorageState(storageState);
		Activity menu = Robolectric.buildActivity(DiveLogMenu.class).setup().get();
		menu.findViewById(R.id.btnManageData).performClick();
		// Built from the menu's own intent, so any extras it adds reach the screen as in the app.
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(ManageDataAct.class, next).setup().get();
	}

	private static void addDive(int no, String location) {
		ContentValues v = new ContentValues();
		v.put("DiveNo", no);
		v.put("Location", location);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DbProvider.LOGBOOK_CONTENT_URI, v);
	}

	private static String locations(Cursor c) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(c.getString(0)).append(';');
		c.close();
		return s.toString();
	}

	/**
	 * Ordered by DiveNo so that dives 1 and 2 always read "Blue Hole;Thistlegorm;".
	 */
	private static String shownLocations() {
		return locations(RuntimeEnvironment.getApplication().getContentResolver().query(
				DbProvider.LOGBOOK_CONTENT_URI, new String[]{"Location"}, null, null, "DiveNo"));
	}

	/** Idles the main looper until the expected toast shows (the tasks run on a background thread). */
	private static void awaitToast(String text) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about 5 s, each letting the worker thread progress and then
		// running what it posted to the main looper.
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Confirms the import dialog as the user would. */
	private static void importAndConfirm(ManageDataAct act) {
		act.findViewById(R.id.btnImpSd).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.sOverWrite), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exportWritesTheDivesToTheBackup() throws Exception {
		addDive(1, "Blue Hole");
		ManageDataAct act = open(Environment.MEDIA_MOUNTED);
		act.findViewById(R.id.btnExpSd).performClick();
		awaitToast(str(R.string.strExportSuccessful));
		// A successful export also opens the main menu.
		assertEquals(DiveLogMenu.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(backup().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("Blue Hole;", locations(db.rawQuery("select Location from Logbook", null)));
		db.close();
	}

	@Test
	public void importBringsBackTheBackedUpDives() throws Exception {
		addDive(1, "Blue Hole");
		ManageDataAct act = open(Environment.MEDIA_MOUNTED);
		act.findViewById(R.id.btnExpSd).performClick();
		awaitToast(str(R.string.strExportSuccessful));
		addDive(2, "Thistlegorm");
		assertEquals("Blue Hole;Thistlegorm;", shownLocations());
		// Consumes the menu intent from the export, so the assertNull below sees only what the
		// import starts.
		shadowOf(act).getNextStartedActivity();

		List<Runnable> background = new ArrayList<>();
		// Background tasks are collected instead of run, so the import waits until the test
		// releases it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		importAndConfirm(act);
		// the menu opens once the import has run, not while it is still to run
		assertNull(shadowOf(act).getNextStartedActivity());
		// Runs the held import on the test thread; its toast is then posted and picked up by
		// awaitToast.
		background.forEach(Runnable::run);
		awaitToast(str(R.string.strImportSuccessful));
		assertEquals("Blue Hole;", shownLocations());
		assertEquals(DiveLogMenu.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void csvExportAndImportAreFullVersionOnly() {
		ManageDataAct act = open(Environment.MEDIA_MOUNTED);
		for (int id : new int[]{R.id.btnExpCsv, R.id.btnImpCsv}) {
			act.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals(str(R.string.strOptionUnavailable), shadowOf(d).getMessage().toString());
			// The dialog is dismissed before the next button is tried, so each check reads its own
			// dialog.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
	}

	@Test
	public void withoutStorageNothingIsExportedOrImported() {
		addDive(1, "Blue Hole");
		ManageDataAct act = open(Environment.MEDIA_UNMOUNTED);
		act.findViewById(R.id.btnExpSd).performClick();
		assertEquals(str(R.string.sNoSDCard), ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion proves the import itself showed the toast, not the export
		// before it.
		ShadowToast.reset();
		importAndConfirm(act);
		assertEquals(str(R.string.sNoSDCard), ShadowToast.getTextOfLatestToast());
		assertTrue(!backup().exists());
		assertEquals("Blue Hole;", shownLocations());
	}

	@Test
	public void importWithoutBackupKeepsTheLog() throws Exception {
		addDive(1, "Blue Hole");
		ManageDataAct act = open(Environment.MEDIA_MOUNTED);
		importAndConfirm(act);
		// The failure toast joins the two strings with " - ".
		awaitToast(str(R.string.strImportFailed) + " - " + str(R.string.sNoBackup));
		assertEquals("Blue Hole;", shownLocations());
	}
}
