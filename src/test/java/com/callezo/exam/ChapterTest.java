/*
 * Tests the chapter practice path and the done, total and rate counts that BSQLiteHelper gives per
 * chapter level. The static fields treeScreen and tree hold the chapter tree that tree() opened
 * last, and text, row and click all read that ListView, so tree must run first. session walks from
 * the course menu through the tree and the mode screen to the question pager. page and option then
 * reach answer buttons inside its pages, while db, popup, pop, button and colour inspect the
 * database, popups, dialogs and grid colours.
 */
package com.callezo.exam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.callezo.exam.adapter.KPageAdapter;
import com.callezo.exam.adapter.PageAdapter;
import com.callezo.exam.bean.FenLei;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.ui.AlertBuilder;
import com.callezo.exam.util.CommUtil;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Chapter jobs: the tree, questions per session, clearing a chapter; the counts the tree shows. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest extends App {
	static Activity treeScreen;
	static ListView tree;

	/** The practice tile's chapter tree, with the rows titled in path expanded in turn. */
	static void tree(Activity main, String... path) {
		// The practice tile starts the tree screen, which next() waits for and builds.
		main.findViewById(R.id.layoutLianX).performClick();
		treeScreen = App.next(main);
		tree = (ListView) treeScreen.findViewById(R.id.listView);
		// The adapter is set only after the tree's data loads off the main thread.
		App.waitFor(() -> tree.getAdapter() != null);
		for (String title : path) {
			// Expanding a row adds its children, so the count must rise above n before the next
			// title is sought; a title that adds no rows makes waitFor time out.
			int n = tree.getCount();
			click(title);
			App.waitFor(() -> tree.getCount() > n);
		}
	}

	static String text(int row) {
		// Builds the row view fresh from the adapter, so the text reflects current data rather
		// than a recycled view.
		return App.texts(tree.getAdapter().getView(row, null, tree));
	}

	static int row(String title) {
		int i = 0;
		// The first row whose text starts with title wins.
		while (!text(i).startsWith(title)) {
			i++;
		}
		return i;
	}

	static void click(String title) {
		int i = row(title);
		// The row index serves as both position and id.
		tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
	}

	/** A new tree from the menu, the leaf under 第一章 and section, then 练习 or 考试 (way). */
	static Activity session(Activity main, String section, String leaf, int way) {
		// Always opens a new tree from the menu, with chapter one and the given section expanded.
		tree(main, "第一章", section);
		click(leaf);
		Activity select = App.next(treeScreen);
		// way is the id of the mode view to tap, such as R.id.layout_lx for practice.
		select.findViewById(way).performClick();
		Activity screen = App.next(select);
		// The pager's adapter is set once the session's questions have loaded.
		App.waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null);
		return screen;
	}

	static View page(Activity screen, int i) {
		Object pages = ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter();
		// Practice and exam screens use different adapters; any other adapter type fails with a
		// ClassCastException.
		return pages instanceof PageAdapter ? ((PageAdapter) pages).getItemView(i) : ((KPageAdapter) pages).getItemView(i);
	}

	/** Answer button i of a page: the exam's radio buttons, else the practice buttons and boxes. */
	static View option(View page, int i) {
		ViewGroup group = (ViewGroup) page.findViewById(R.id.groupDaAn);
		// Uses groupDaAn when it exists and has children, otherwise layoutDaAn.
		return (group != null && group.getChildCount() > 0 ? group
				: (ViewGroup) page.findViewById(R.id.layoutDaAn)).getChildAt(i);
	}

	/** The first row of a query on the course database, its columns joined by ",". */
	static String db(String sql) {
		// try-with-resources closes the cursor and then the database, even when an assertion
		// fails.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
				CommUtil.openBaseUri("101", RuntimeEnvironment.getApplication()), null,
				SQLiteDatabase.OPEN_READWRITE);
				Cursor c = db.rawQuery(sql, null)) {
			// Assumes at least one row; with two columns holding 3 and 5 the result is "3,5".
			c.moveToFirst();
			String s = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++) {
				s += "," + c.getString(i);
			}
			return s;
		}
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps item i of the menu that popped up last. */
	static void pop(int i) {
		shadowOf((ListView) popup().getContentView().findViewById(R.id.listView)).performItemClick(i);
	}

	/** Taps a button (DialogInterface.BUTTON_…) of the dialog shown last. */
	static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idles so that work the click posted runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour of number i in a screen's grid, against colour resource id. */
	static void colour(Activity screen, int i, int id) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		// Each grid cell's background is a ColorDrawable, compared as a resolved colour value.
		assertEquals(screen.getResources().getColor(id),
				((ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground()).getColor());
	}

	@Test
	public void chapterTree() throws IOException {
		tree(App.courseMenu(), "第一章", "第一节");
		// Expansion grows the tree from the two top rows to 6.
		assertEquals(6, tree.getCount());
		assertEquals("第一章 会计概述\n已做/总数 0/11\n正确率 0%\n", text(0));
		assertEquals("二、会计的职能\n已做/总数 0/3\n正确率 0%\n", text(3));
		click("二、会计的职能");
		assertTrue(App.texts(App.next(treeScreen).findViewById(R.id.textTitle)).startsWith("二、会计的职能"));
		// Tapping an expanded chapter collapses it, leaving the two chapter rows.
		click("第一章");
		assertEquals(2, tree.getCount());
	}

	@Test
	public void questionsPerSession() throws IOException {
		Activity main = App.courseMenu();
		tree(main);
		treeScreen.findViewById(R.id.btnRight).performClick();
		// The settings button opens a choice dialog, and item 1 picks the session size that the
		// intent's SQL must carry as limit 0,50.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity lx = session(main, "第一节", "二、会计的职能", R.id.layout_lx);
		assertTrue(lx.getIntent().getStringExtra("sql").endsWith("limit 0,50"));
	}

	@Test
	public void clearChapter() throws IOException {
		Activity main = App.courseMenu();
		// Answers the first question of the practice session, which marks it done for the counts
		// below.
		option(page(session(main, "第一节", "二、会计的职能", R.id.layout_lx), 0), 3).performClick();
		tree(main, "第一章", "第一节");
		int i = row("二、会计的职能");
		assertTrue(text(i).contains("已做/总数 1/3"));
		// The long-click listener returns true when it handles the row and shows the confirm
		// dialog.
		assertTrue(tree.getOnItemLongClickListener().onItemLongClick(tree, tree.getAdapter().getView(i, null, tree), i, i));
		button(DialogInterface.BUTTON_POSITIVE);
		// Counts are reloaded in the background, so the row text is polled.
		App.waitFor(() -> text(i).contains("已做/总数 0/3"));
		click("二、会计的职能");
		Activity select = App.next(treeScreen);
		select.findViewById(R.id.layout_lx).performClick();
		ViewPager again = (ViewPager) App.next(select).findViewById(R.id.viewPager);
		// After clearing, a practice session of the leaf holds all 3 questions again.
		App.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);

		// Id 119 has no questions; the dialog must still close after confirming.
		new AlertBuilder(treeScreen).alertBuilderClear(3, "119", new Handler(Looper.getMainLooper())); // no questions
		button(DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String counts(List<FenLei> list) {
		String s = "";
		for (FenLei f : list) {
			// Each entry has the form done/total rate%;, for example "3/11 67%;".
			s += f.getYiZuo() + "/" + f.getTiMuZongShu() + " " + f.getZhengQueLv() + "%;";
		}
		return s;
	}

	@Test
	public void countsAfterAnsweringAndClearing() throws IOException {
		App.courseMenu();
		String path = CommUtil.openBaseUri("101", RuntimeEnvironment.getApplication());
		BSQLiteHelper db = new BSQLiteHelper(path);
		// stored as the pages store answers: right ones done and not wrong, wrong ones counted up
		ContentValues right = new ContentValues();
		right.put("CuoTi", 0);
		right.put("YiZuo", 1);
		// Question 1 is done and right.
		db.update("1", right); // chapter 111
		db.updateCuoTiHuiDa("2", "1100"); // 112
		db.updateCuoTiHuiDa("3", "10");
		db.update("3", right);
		// Question 7 is answered wrong twice and stays wrong.
		db.updateCuoTiHuiDa("7", "1000"); // 211, twice
		db.updateCuoTiHuiDa("7", "0010");
		// Chapter 1 has questions 1 to 3 done, with 1 and 3 right (3 was set right after being
		// wrong), so 2 of 3 is 67%. Chapter 2 has only question 7 done and it is wrong, giving 1/6
		// 0%.
		assertEquals("3/11 67%;1/6 0%;", counts(new BSQLiteHelper(path).queryZhangjieFenLei1()));
		assertEquals("3/6 67%;0/5 0%;", counts(new BSQLiteHelper(path).queryZhangjieFenLei2("1")));
		// Leaf 111 has question 1 right, giving 1/3 100%; leaf 112 has question 2 wrong and 3
		// right, giving 2/3 50%.
		assertEquals("1/3 100%;2/3 50%;", counts(new BSQLiteHelper(path).queryZhangjieFenLei3("11")));
		// Mixing wrong-question and chapter queries on one helper must leave each result
		// unchanged, so the same counts are asserted again in between.
		BSQLiteHelper both = new BSQLiteHelper(path); // one helper for the wrong-question and chapter trees
		assertEquals("0/1 0%;", counts(both.queryCuotiFenLei2("1", 0)));
		assertEquals("3/6 67%;0/5 0%;", counts(both.queryZhangjieFenLei2("1")));
		assertEquals("1/3 100%;2/3 50%;", counts(both.queryZhangjieFenLei3("11")));
		assertEquals("0/1 0%;", counts(both.queryCuotiFenLei3("11", 0)));
		assertEquals("1/3 100%;2/3 50%;", counts(both.queryZhangjieFenLei3("11")));

		// clearZuoTi reports 3 rows, all questions of leaf 112, after which chapter 1 keeps only
		// question 1 done.
		assertEquals(3, db.clearZuoTi("fenlei3id", "112"));
		assertTrue(counts(new BSQLiteHelper(path).queryZhangjieFenLei1()).startsWith("1/11 "));
		assertEquals("1/3 100%;0/3 0%;", counts(new BSQLiteHelper(path).queryZhangjieFenLei3("11")));
	}
}
