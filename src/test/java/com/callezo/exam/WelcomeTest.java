/*
 * Checks the three ways the launcher's version check ends. No newer version goes to the login
 * screen and finishes the launcher, a newer version shows a dialog, and a reply the launcher
 * cannot read still goes to login. ExamServer.version is static and shared by every test in the
 * run, so the @After hook sets newest back to 59 after each test.
 */
package com.callezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.callezo.exam.activity.LoginActivity;
import com.callezo.exam.activity.WelcomeActivity;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ExamServer;

/** The start job: the launcher's version check. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends App {

	@After
	public void reset() {
		ExamServer.version.setProperty("newest", "59");
	}

	@Test
	public void noUpdateReachesLogin() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class, App.next(welcome).getClass());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdate() {
		// Raising newest from 59 to 60 turns the empty reply that noUpdateReachesLogin relies on
		// into a "0|apk|message" one.
		ExamServer.version.setProperty("newest", "60");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The dialog only appears once the asynchronous reply has been posted to the main looper,
		// so the test waits for it instead of reading it at once.
		AlertDialog dialog = (AlertDialog) App.waitFor(() -> ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void unreadableReplyReachesLogin() throws Exception {
		// get() without setup() runs no lifecycle, so no request goes out, and the reply is handed
		// to the private callBack field by reflection.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).get();
		java.lang.reflect.Field callBack = WelcomeActivity.class.getDeclaredField("callBack");
		callBack.setAccessible(true);
		((AjaxCallBack<String>) callBack.get(welcome)).onSuccess("<string>1|");
		// The reply carries a code but none of the fields that should follow it; the launcher must
		// still start LoginActivity and finish rather than fail.
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
