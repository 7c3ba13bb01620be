package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: follow the screens the app starts, and wait for its loaders. */
final class Robo {

	/** Lets background loads finish and runs what they post, until done() holds (10 s at most). */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The Intent the activity last started; it must have started one. */
	static Intent started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	/** Builds and shows the screen the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Activity from) {
		Intent i = started(from);
		try {
			Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(cls, i).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger down on a view, as AlertNumberDialog's keys expect. */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
