/*
 * Exercises the library FileBrowser over a small tree made under external storage before each
 * test. The tree is a pictures folder holding a dives subfolder with wreck.jpg, plus reef.png and
 * notes.txt. A helper builds the activity from the start path, return type, filter and a request
 * id. Another renders the adapter as text:icon pairs, and long presses call the list's long-click
 * listener directly. Tests check listing, moving down and up, opening a file, and the path
 * returned for each return type and filter.
 */
package org.valnolio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	private File root;

	@Before
	public void makeFiles() throws Exception {
		root = new File(Environment.getExternalStorageDirectory(), "pictures");
		new File(root, "dives").mkdirs();
		new File(root, "dives/wreck.jpg").createNewFile();
		new File(root, "reef.png").createNewFile();
		new File(root, "notes.txt").createNewFile();
	}

	private FileBrowser start(String prevPath, int rtnType, int filter) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class);
		i.putExtra(LibConstants.prevPath, prevPath);
		i.putExtra(LibConstants.fileRtnType, rtnType);
		i.putExtra(LibConstants.fileFilter, filter);
		// Request id 7 is echoed in the result intent, so the caller can tell which request
		// answered.
		i.putExtra(FileBrowser.FILE_BROWSER_ACTID, 7);
		return Robolectric.buildActivity(FileBrowser.class, i).setup().get();
	}

	/** The entries shown, each as text:icon resource name. */
	private static String entries(FileBrowser fb) {
		ListAdapter a = fb.getListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			IconifiedText it = (IconifiedText) a.getItem(i);
			// The icon's resource entry name is read back from the drawable's resource id.
			s.append(it.getText()).append(':').append(fb.getResources().getResourceEntryName(
					shadowOf(it.getIcon()).getCreatedFromResId())).append(' ');
		}
		return s.toString().trim();
	}

	private static void longPress(FileBrowser fb, int pos) {
		ListView lv = fb.getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
	}

	@Test
	public void listsEntersGoesUpAndReturnsTheLongPressedFile() {
		FileBrowser fb = start(root.getPath(), LibConstants.FILE_RTN_FILE, LibConstants.FILE_ALL);
		assertEquals(root.getAbsolutePath(), fb.getTitle().toString());
		// Positions are fixed here: 0 is the up entry, 1 the dives folder, 2 notes.txt and 3
		// reef.png; names carry a leading slash.
		assertEquals("..:updirectory /dives:directory /notes.txt:text /reef.png:image", entries(fb));

		// Clicking position 1 enters dives, and position 0 there goes back up.
		fb.getListView().performItemClick(null, 1, 1);
		assertEquals(new File(root, "dives").getAbsolutePath(), fb.getTitle().toString());
		assertEquals("..:updirectory /wreck.jpg:image", entries(fb));
		fb.getListView().performItemClick(null, 0, 0);
		assertEquals(root.getAbsolutePath(), fb.getTitle().toString());

		// Position 3 is reef.png, returned as an absolute path with the request id and RESULT_OK.
		longPress(fb, 3);
		assertTrue(fb.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		Intent data = shadowOf(fb).getResultIntent();
		assertEquals(new File(root, "reef.png").getAbsolutePath(), data.getStringExtra(LibConstants.selPath));
		assertEquals(7, data.getIntExtra(FileBrowser.FILE_BROWSER_ACTID, 0));
	}

	@Test
	public void aClickedFileOpensAsItsOwnTypeAndTheRootReturnsItsFirstEntry() {
		FileBrowser fb = start(root.getPath(), LibConstants.FILE_RTN_FILE, LibConstants.FILE_ALL);
		// Clicking file position 2 (notes.txt) leaves the title unchanged and asks first; the
		// positive button then starts a viewer with the file's MIME type.
		fb.getListView().performItemClick(null, 2, 2);
		assertEquals(root.getAbsolutePath(), fb.getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("text/plain", shadowOf(fb).getNextStartedActivity().getType());

		// the root has no up entry, so its first entry is a file or folder like the others
		fb = start("/", LibConstants.FILE_RTN_FILE, LibConstants.FILE_ALL);
		String first = ((IconifiedText) fb.getListAdapter().getItem(0)).getText();
		longPress(fb, 0);
		assertEquals(new File("/" + first).getAbsolutePath(), shadowOf(fb).getResultIntent().getStringExtra(LibConstants.selPath));
	}

	@Test
	public void aFilePathOpensItsFolderFilteredAndReturnsTheFolder() {
		// Starting on a file opens its folder; the image filter hides notes.txt, and the path
		// return type gives the folder even though the long press is on reef.png at position 2.
		FileBrowser fb = start(new File(root, "reef.png").getPath(), LibConstants.FILE_RTN_PATH,
				LibConstants.FILE_IMAGE_ONLY);
		assertEquals("..:updirectory /dives:directory /reef.png:image", entries(fb));
		longPress(fb, 2);
		assertEquals(root.getAbsolutePath(), shadowOf(fb).getResultIntent().getStringExtra(LibConstants.selPath));
	}
}
