/*
 * Covers the course life cycle across the catalogue screens, the installed-course list and
 * MainActivity. tap waits for a catalogue list to load from the server, finds a row by its text
 * and follows the screen it starts, so catalogue levels chain as tap(tap(top, …), …). The "ids"
 * extra carries installed course ids, which the last catalogue level leaves out. Installing,
 * listing, opening and deleting then work on the files that App.installCourse puts in the database
 * folder.
 */
package com.callezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callezo.exam.activity.AddKeCheng3Activity;
import com.callezo.exam.activity.AddKeChengActivity;
import com.callezo.exam.activity.MainActivity;
import com.callezo.exam.activity.SelectKeChengActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.CommUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course jobs: browse the catalogue, download and install, list, open and delete courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest extends App {

	/** Waits for the catalogue's answer and taps the row named name (row 0 is the header). */
	private static Activity tap(Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// More than one row means at least one data row has arrived below the header.
		App.waitFor(() -> list.getCount() > 1);
		for (int i = 1; i < list.getCount(); i++) {
			// Row text is matched by contains, so a partial name is enough.
			if (App.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				shadowOf(list).performItemClick(i);
				return App.next(screen);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void browseDownloadAndInstall() {
		Activity top = Robolectric.buildActivity(AddKeChengActivity.class,
				new Intent().putExtra("ids", "")).setup().get();
		Activity courses = tap(tap(top, "财会类"), "初级会计职称");
		assertEquals(AddKeCheng3Activity.class, courses.getClass());
		ListView list = (ListView) courses.findViewById(R.id.listView);
		// Header plus two courses gives 3 rows; with course 101 installed, the same level shows 2.
		App.waitFor(() -> list.getCount() == 3);

		courses.findViewById(R.id.register).performClick();
		// Registering with nothing checked only shows a toast.
		assertEquals("没选择任何课程!", ShadowToast.getTextOfLatestToast());
		View row = list.getAdapter().getView(1, null, list);
		// Checking row 1 and registering downloads that course and opens the installed list.
		row.findViewById(R.id.checkBox).performClick();
		courses.findViewById(R.id.register).performClick();
		Activity mine = App.next(courses);
		assertEquals(SelectKeChengActivity.class, mine.getClass());
		assertTrue(App.texts(((ListView) mine.findViewById(R.id.listView)).getAdapter()
				.getView(0, null, null)).contains("初级会计实务"));

		// installed courses are hidden from the catalogue
		Activity again = Robolectric.buildActivity(AddKeCheng3Activity.class, new Intent()
				.putExtra("did", "1").putExtra("id", "11").putExtra("ids", "101")).setup().get();
		ListView left = (ListView) again.findViewById(R.id.listView);
		App.waitFor(() -> left.getCount() == 2);
	}

	@Test
	public void failedDownloadEndsTheWait() {
		Activity courses = Robolectric.buildActivity(AddKeCheng3Activity.class, new Intent()
				.putExtra("did", "1").putExtra("id", "1").putExtra("ids", "")).setup().get();
		ListView list = (ListView) courses.findViewById(R.id.listView);
		// With id "1" the level lists category 11 as a course, whose download fails.
		App.waitFor(() -> list.getCount() == 2); // category 11 as if it were a course
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox).performClick();
		courses.findViewById(R.id.register).performClick();
		assertEquals(SelectKeChengActivity.class, App.next(courses).getClass());
		// The list screen still opens and ends its wait, showing both the init toast and the
		// failure toast.
		assertEquals("数据库初始化完成.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("课程下载失败！"));
	}

	@Test
	public void listOpenAndDeleteCourses() throws Exception {
		App.installCourse("101");
		App.installCourse("102");
		Activity list = Robolectric.buildActivity(SelectKeChengActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		assertEquals(2, listView.getCount());
		assertTrue(App.texts(listView.getAdapter().getView(0, null, null)).contains("初级会计职称"));

		// Menu item 1 opens the about dialog.
		shadowOf(list).clickMenuItem(1);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(about).getMessage().toString().contains("软件版本:5.9"));

		Activity main = App.openCourse("初级会计实务");
		assertEquals(MainActivity.class, main.getClass());
		// Opening a course records its id in CacheKcId.
		assertEquals(101, BaseConfig.CacheKcId);
		assertEquals("初级会计实务", ((android.widget.TextView) main.findViewById(R.id.textTitle)).getText());

		// Row order is not fixed, so the row for course 101 is found by its id.
		int row = ((com.callezo.exam.db.KeCheng) listView.getItemAtPosition(0)).getId() == 101 ? 0 : 1;
		// The view argument is null, and the listener works from the position.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, row, row);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the deletion the confirm button started completes before the count is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, listView.getCount());
		// Deleting a course removes its folder, named after the id, from the database folder.
		assertFalse(new File(CommUtil.SaveDatabasePath(RuntimeEnvironment.getApplication()) + "101").exists());
	}
}
