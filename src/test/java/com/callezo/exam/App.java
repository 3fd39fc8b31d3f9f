/*
 * Sets up the shared steps for the Robolectric test classes that extend it. A class-level hook
 * starts ExamServer once per class. Screens are built from the intents the app fires, and waitFor
 * pumps the main looper while background work finishes. The course helpers chain together:
 * installCourse downloads and unzips a course, openCourse taps it on the course list and follows
 * the started intent with next, and courseMenu also waits for the paper download's progress dialog
 * to close. The @After settle step keeps worker threads and queued messages from one test out of
 * the next.
 */
package com.callezo.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callezo.exam.activity.SelectKeChengActivity;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.DownloadUtil;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ExamServer;

/**
 * Drives the app as a user does: starts the server stand-in, screens, and waits for answers. The
 * test classes extend it, so the server runs before their tests and each test settles after.
 */
public class App {

	@BeforeClass
	public static void startServer() {
		try {
			ExamServer.start();
		} catch (java.io.IOException e) {
			// A failed start is rethrown unchecked, so every test in the class fails before it
			// runs.
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until the supplier gives a value (an answer from another thread). */
	public static <T> T waitFor(Supplier<T> value) {
		// At most 1000 rounds with a 20 ms sleep each, about 20 seconds plus idle time, before it
		// times out.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = value.get();
			// Null and Boolean.FALSE both mean "not yet", so a boolean condition works as well as
			// a supplier of an object such as an Intent; the first other value is returned.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits until the threads the app started have ended and their answers are handled, so that
	 * none reaches the next test.
	 */
	@After
	public void settle() {
		waitFor(() -> {
			// Threads are checked both before and after idling, because a handler run during idle
			// may start a new worker; the state counts as settled only if it is quiet on both
			// sides.
			boolean ended = !appThreadAlive();
			shadowOf(Looper.getMainLooper()).idle();
			return ended && !appThreadAlive();
		});
	}

	private static boolean appThreadAlive() {
		// Any thread with the Thread-N name that unnamed threads get counts as app work.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("Thread-\\d+"));
	}

	/** Waits for the next screen the app starts and builds it. */
	public static Activity next(Activity from) {
		// getNextStartedActivity gives null until the app starts a screen, so waitFor keeps
		// pumping until one appears.
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			// Needs an explicit intent, because the class is taken from its component.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives the screen through its creation lifecycle, so its views are ready on
			// return.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts on screen, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A hidden view gives an empty string, and so do all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add no line, and buttons add their labels because they are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Installs a course of the stand-in as the add-course screen does. */
	public static void installCourse(String kid) throws java.io.IOException {
		android.content.Context c = RuntimeEnvironment.getApplication();
		String zip = c.getCacheDir() + "/" + kid + ".zip";
		// A failed download throws an AssertionError that names the course.
		if (!new DownloadUtil().downloadFile(CommUtil.getKechengUrl(kid), zip, c)) {
			throw new AssertionError("download of " + kid);
		}
		// Unpacks into the app's database folder under the course id, where the app looks for
		// installed courses.
		CommUtil.UnZipFolder(zip, CommUtil.SaveDatabasePath(c), kid);
	}

	/**
	 * Installs and opens course 101, leaves aside the e-mail prompt of its first upgrade, and waits
	 * until its papers are in.
	 */
	public static Activity courseMenu() throws java.io.IOException {
		installCourse("101");
		Activity main = openCourse("初级会计实务");
		// Discards the e-mail screen intent that the first open fires, so later
		// getNextStartedActivity calls see only what the test triggers.
		shadowOf(main).getNextStartedActivity();
		// The paper download is over once the latest dialog is a ProgressDialog that is no longer
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Taps the course on the course list, which opens its menu screen. */
	public static Activity openCourse(String name) {
		Activity list = Robolectric.buildActivity(SelectKeChengActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		for (int i = 0; i < listView.getCount(); i++) {
			// The list items are KeCheng, matched by exact name, and the first match is tapped.
			if (name.equals(((com.callezo.exam.db.KeCheng) listView.getItemAtPosition(i)).getName())) {
				shadowOf(listView).performItemClick(i);
				return next(list);
			}
		}
		throw new AssertionError("no course " + name);
	}
}
