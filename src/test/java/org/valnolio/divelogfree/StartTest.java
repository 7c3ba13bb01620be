/*
 * Tests the launch path from MainActivity through What's new and Settings to the main menu. The
 * route depends on two default SharedPreferences keys, prevVersion and settingsScreenShown.
 * Further tests cover the main-menu buttons, the Help, Info and Buy options shared by several
 * screens, and the Info list. Robo.open builds each started activity from its intent, so a test
 * follows the chain of screens as the system would.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main menu, Info and the options menus of these screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric gives each test fresh preferences, so the first test sees the empty state of a
	 * first run.
	 */
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static DiveLogMenu menu() {
		return Robolectric.buildActivity(DiveLogMenu.class).setup().get();
	}

	@Test
	public void firstRunShowsWhatsNewThenSettingsThenTheMenu() {
		// MainActivity only routes: after setup it is already finishing and has started the next
		// screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		ActivityController<WhatsNew> wn = Robo.open(main);
		// The intent carries 1, the value that Agree then saves as prevVersion.
		assertEquals(1, wn.getIntent().getIntExtra("prevVersion", 0));

		wn.get().findViewById(R.id.btnAgree).performClick();
		assertEquals(1, prefs.getInt("prevVersion", 0));
		ActivityController<Settings> set = Robo.open(wn.get());
		// Only on this first visit does Settings open with an Offsets alert, and the visit sets
		// settingsScreenShown.
		AlertDialog offsets = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Offsets", shadowOf(offsets).getTitle());
		assertTrue(prefs.getBoolean("settingsScreenShown", false));

		// Back from Settings resumes What's new, which goes on to the menu.
		set.pause().stop().destroy();
		// Pausing and resuming What's new stands for the return from Settings; on resume it starts
		// the menu and finishes.
		wn.pause().resume();
		assertEquals(DiveLogMenu.class.getName(), Robo.started(wn.get()).getComponent().getClassName());
		assertTrue(wn.get().isFinishing());

		// The offsets alert is shown the first time only.
		offsets.dismiss();
		Robolectric.buildActivity(Settings.class).setup();
		// With settingsScreenShown already true, the new Settings shows no alert, so the latest
		// dialog is still the dismissed one.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void laterRunGoesStraightToTheMenuAndANewVersionToWhatsNew() {
		// A stored version of 1 with the settings already seen sends MainActivity straight to the
		// menu.
		prefs.edit().putInt("prevVersion", 1).putBoolean("settingsScreenShown", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(DiveLogMenu.class.getName(), Robo.started(main).getComponent().getClassName());

		// A lower stored version sends it to What's new again.
		prefs.edit().putInt("prevVersion", 0).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityController<WhatsNew> wn = Robo.open(main);
		// The settings were seen before, so Agree goes to the menu.
		wn.get().findViewById(R.id.btnAgree).performClick();
		assertEquals(DiveLogMenu.class.getName(), Robo.started(wn.get()).getComponent().getClassName());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		DiveLogMenu m = menu();
		// The buttons and screens arrays pair up by index; only the logbook intent carries an
		// extra, the list mode, and all others carry none.
		int[] buttons = { R.id.btnLogbook, R.id.btnPersonal, R.id.btnManageData, R.id.btnSettings, R.id.btnDiveMap };
		Class<?>[] screens = { LogFragAct.class, PersTabFrag.class, ManageDataAct.class, Settings.class, DiveMap.class };
		for (int n = 0; n < buttons.length; n++) {
			m.findViewById(buttons[n]).performClick();
			Intent i = Robo.started(m);
			assertEquals(screens[n].getName(), i.getComponent().getClassName());
			if (n == 0) {
				assertEquals(LogFragAct.LIST_LOG, i.getIntExtra(LogFragAct.LOG_ACTID, -1));
			} else {
				assertNull(i.getExtras());
			}
		}
	}

	/**
	 * The equipment tab is one of the screens whose Help item opens its own help tab.
	 */
	private static PersTabFrag equipmentTab() {
		PersTabFrag pt = PersonalScreens.openPersonal();
		PersonalScreens.openTab(pt, PersTabFrag.EQPT_IDX, 0);
		return pt;
	}

	@Test
	public void optionsMenusOpenHelpOnTheirTabInfoAndTheStore() {
		Intent set = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
		// Each row is a screen and the help tab it should open: 0 for the menu and map, 3 for
		// What's new, Settings and Help, and 1 for the equipment tab.
		Object[][] screens = {
				{ menu(), 0 },
				{ Robolectric.buildActivity(WhatsNew.class).setup().get(), 3 },
				{ Robolectric.buildActivity(Settings.class, set).setup().get(), 3 },
				{ Robolectric.buildActivity(HelpTabFrag.class).setup().get(), 3 },
				{ Robolectric.buildActivity(DiveMap.class).setup().get(), 0 },
				{ equipmentTab(), 1 } };
		for (Object[] s : screens) {
			android.app.Activity a = (android.app.Activity) s[0];
			// clickMenuItem is true only when the item was handled, so this also checks the menu
			// has a Help item.
			assertTrue(shadowOf(a).clickMenuItem(R.id.help));
			Intent i = Robo.started(a);
			assertEquals(HelpTabFrag.class.getName(), i.getComponent().getClassName());
			assertEquals(s[1], i.getIntExtra("TabId", -1));
			shadowOf(a).clickMenuItem(R.id.info);
			assertEquals(Info.class.getName(), Robo.started(a).getComponent().getClassName());
			// Buy opens a VIEW intent on the store page, checked for every screen in the table.
			shadowOf(a).clickMenuItem(R.id.buy);
			i = Robo.started(a);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"), i.getData());
		}
	}

	@Test
	public void infoEntriesOpenWhatsNewFeedbackAndTellAFriend() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		ListView list = info.getListView();
		Class<?>[] screens = { WhatsNew.class, FeedBack.class, TellAFriend.class };
		for (int n = 0; n < screens.length; n++) {
			// List positions 0 to 2 map in order to What's new, feedback and tell-a-friend.
			shadowOf(list).performItemClick(n);
			assertEquals(screens[n].getName(), Robo.started(info).getComponent().getClassName());
		}

		// What's new from Info only closes on Agree.
		WhatsNew wn = Robolectric.buildActivity(WhatsNew.class).setup().get();
		wn.findViewById(R.id.btnAgree).performClick();
		assertTrue(wn.isFinishing());
		assertNull(shadowOf(wn).getNextStartedActivity());
		// Built without a prevVersion extra, Agree here saves no version, and the stored value
		// stays 0.
		assertEquals(0, prefs.getInt("prevVersion", 0));

		// Both screens start a SEND intent as soon as they are set up, so Robo.started can read it
		// at once.
		Intent mail = Robo.started(Robolectric.buildActivity(FeedBack.class).setup().get());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@divelog.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Android Feedback: Dive Log Free", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		mail = Robo.started(Robolectric.buildActivity(TellAFriend.class).setup().get());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("I Recommend: Dive Log Free", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/developer"));
	}
}
