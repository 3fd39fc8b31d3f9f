/*
 * Covers the question sets the course menu offers besides chapters: past and mock papers,
 * wrong-question groups, memory-review stages, and continuing a saved session. Most checks stop at
 * the intent that would open the answering screen, run its sql extra through queryTiMu on course
 * 101's database, and compare the list of question ids. State is arranged directly with
 * BSQLiteHelper calls like those the answering screens make, and then the screens show how they
 * read it.
 */
package com.callezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.callezo.KaoShiActivity;
import com.callezo.exam.activity.ExamJiXuActivity;
import com.callezo.exam.activity.LianXiJiXuActivity;
import com.callezo.exam.activity.SelectWayJiyiActivity;
import com.callezo.exam.adapter.PageAdapter;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Other question sets: past papers, wrong-question review, memory review, continue a session. */
@RunWith(RobolectricTestRunner.class)
public class QuestionSetTest extends App {

	private static BSQLiteHelper db() {
		// Opens a new helper on course 101's database for each call.
		return new BSQLiteHelper(CommUtil.openBaseUri("101", RuntimeEnvironment.getApplication()));
	}

	/** Taps 练习 (or 考试) and gives the ids of the questions handed to the answering screen. */
	private static String session(Activity way, int button) {
		way.findViewById(button).performClick();
		// The answering screen is never started; its intent is read from the shadow.
		Intent next = App.waitFor(() -> shadowOf(way).getNextStartedActivity());
		return db().queryTiMu(next.getStringExtra("sql")).toString();
	}

	/** The rows of a list, one text each. */
	private static String rows(ListView list) {
		App.waitFor(() -> list.getAdapter() != null);
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row with getView, turns newlines into spaces and ends every row with |.
			s += App.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim() + "|";
		}
		return s;
	}

	private static void tap(ListView list, String text) {
		// Taps the first row whose text contains the given text, so an earlier match wins; if no
		// row matches, it throws.
		String[] rows = rows(list).split("\\|");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static ListView page(Activity exams, int i) {
		// Child i of vPager holds tab i's list, 0 for 真题 and 1 for 模拟, and is only there once the
		// pager has made it.
		return (ListView) ((ViewPager) exams.findViewById(R.id.vPager)).getChildAt(i).findViewById(R.id.listView);
	}

	@Test
	public void pastPapers() throws Exception {
		Activity main = App.courseMenu();
		main.findViewById(R.id.layoutKaoS).performClick();
		Activity exams = App.next(main);
		assertEquals("真题|模拟", App.texts((ViewGroup) exams.findViewById(R.id.text1).getParent()).trim().replace('\n', '|'));
		assertEquals("2023年初级会计实务真题 时间: 120分钟 总分: 5 已做: 0次|"
				+ "2022年初级会计实务真题 时间: 90分钟 总分: 7 已做: 0次|", rows(page(exams, 0)));
		tap(page(exams, 0), "2023年");
		Activity way = App.next(exams);
		// Choosing a paper sets BaseConfig.jixuName, which the mode screen shows as its title.
		assertEquals("2023年初级会计实务真题", BaseConfig.jixuName);
		assertTrue(App.texts(way.findViewById(R.id.textView)).contains("2023年初级会计实务真题"));
		assertEquals("[1001, 1002, 1003]", session(way, R.id.layout_lx));

		main.findViewById(R.id.layoutKaoS).performClick();
		exams = App.next(main);
		// Starting practice counted as a sitting: 已做 is now 1次.
		assertTrue(rows(page(exams, 0)).startsWith("2023年初级会计实务真题 时间: 120分钟 总分: 5 已做: 1次|"));
		((ViewPager) exams.findViewById(R.id.vPager)).setCurrentItem(1);
		assertEquals("初级会计实务模拟卷（一） 时间: 60分钟 总分: 8 已做: 0次|", rows(page(exams, 1)));
		tap(page(exams, 1), "模拟卷");
		way = App.next(exams);
		way.findViewById(R.id.layout_ks).performClick();
		// For a mock paper, 考试 opens KaoShiActivity, and paper 203's CiShu is already 1 on that
		// tap.
		assertEquals(KaoShiActivity.class.getName(), shadowOf(way).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, db().queryShiJuanById("203").getCiShu());
	}

	/** Wrong answers to 1, 8, 9 and 1006; 8 marked 需要记忆, 9 我懂了 (as the answering screens save them). */
	@Test
	public void wrongQuestions() throws Exception {
		Activity main = App.courseMenu();
		BSQLiteHelper db = db();
		for (String id : new String[] { "1", "8", "9", "1006" }) {
			// Each of the four is saved with HuiDa "0" through the same call the answering screens
			// use for a wrong answer.
			db.updateCuoTiHuiDa(id, "0");
		}
		for (int dongle = 1; dongle <= 2; dongle++) {
			ContentValues v = new ContentValues();
			v.put("dongle", dongle);
			// The id string is 7 + dongle + "", which gives "8" and "9" because the int addition
			// happens first; 8 gets 需要记忆 (1) and 9 gets 我懂了 (2).
			db.update(7 + dongle + "", v);
		}
		main.findViewById(R.id.layoutQiangH).performClick();
		Activity errors = App.next(main);
		ListView groups = (ListView) errors.findViewById(R.id.listView);
		// Four wrong in all, one in each marked group.
		assertEquals("全部的错题(4)|需要记忆的(1)|懂了的(1)|", rows(groups));

		// Every group is drilled into 第二章 > 第一节 > 二、银行存款. Question 1 appears under 第一章 only in the
		// all-wrong tree, so the first set is 1006, 8 and 9.
		String[] trees = { "第一章 会计概述 错题数: 1 查15道|第二章 资产 错题数: 3 查15道|",
				"第二章 资产 错题数: 1 查15道|", "第二章 资产 错题数: 1 查15道|" };
		String[] sessions = { "[1006, 8, 9]", "[8]", "[9]" };
		for (int group = 0; group < 3; group++) {
			shadowOf(groups).performItemClick(group);
			Activity cuoti = App.next(errors);
			ListView tree = (ListView) cuoti.findViewById(R.id.listView);
			assertEquals(trees[group], rows(tree));
			tap(tree, "第二章");
			tap(tree, "第一节");
			tap(tree, "二、银行存款");
			Activity way = App.next(cuoti);
			assertEquals("二、银行存款", BaseConfig.jixuName);
			// The third group goes through 考试 and yields the same set as 练习 would.
			assertEquals(sessions[group], session(way, group == 2 ? R.id.layout_ks : R.id.layout_lx));
		}
	}

	private static Activity stage(Activity main, int jiyiid) {
		// Opens the memory screen for one stage index directly, without tapping a dot.
		return App.start(new Intent(main, SelectWayJiyiActivity.class).putExtra("jiyiid", jiyiid));
	}

	@Test
	public void memoryReview() throws Exception {
		App.courseMenu();
		ContentValues v = new ContentValues();
		v.put("dongle", 1);
		db().update("3", v); // 需要记忆 on a question never marked: stays at stage 0 (dot 1), time-stamped
		Activity main = App.openCourse("初级会计实务");
		for (int i = 0; i < 4; i++) {
			// Relies on image_rote1 to image_rote4 having consecutive ids; only the first dot is
			// red.
			ImageView dot = (ImageView) main.findViewById(R.id.image_rote1 + i);
			assertEquals(i == 0 ? R.drawable.ico_hongdian : R.drawable.ico_heidian,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		main.findViewById(R.id.image_rote2).performClick();
		// An empty stage only shows a toast and opens nothing.
		assertEquals("第2阶段没有需要记忆的题", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.image_rote1).performClick();
		Activity way = App.next(main);
		assertEquals("第1阶段记忆复习", BaseConfig.jixuName);
		way.findViewById(R.id.layout_lx).performClick();
		Activity lx = App.next(way);
		ViewPager pager = (ViewPager) lx.findViewById(R.id.viewPager);
		App.waitFor(() -> pager.getAdapter() != null);
		((PageAdapter) pager.getAdapter()).getItemView(0).findViewById(R.id.btnLeft).performClick();
		assertEquals("[]", session(stage(main, 0), R.id.layout_lx));
		assertEquals("[3]", session(stage(main, 1), R.id.layout_lx));
	}

	/** Each 需要记忆 moves a question one stage on, up to the fifth; a stage's dot waits 0, 1, 4, 7 days. */
	@Test
	public void memoryStages() throws Exception {
		Activity main = App.courseMenu();
		BSQLiteHelper db = db();
		ContentValues v = new ContentValues();
		v.put("dongle", 1);
		// Each dongle-1 write moves question 3 one stage on; the sixth write leaves it at stage 4.
		for (int stage : new int[] { 0, 1, 2, 3, 4, 4 }) {
			db.update("3", new ContentValues(v));
			assertEquals("[3]", session(stage(main, stage), R.id.layout_ks));
		}
		int[] days = { 0, 1, 4, 7 };
		for (int stage = 0; stage < 4; stage++) {
			for (int late = -1; late <= 0; late++) {
				ContentValues at = new ContentValues();
				at.put("jiyiid", stage);
				// Sets the time stamp days[stage] days back, less one minute when late is -1. For
				// stage 2 that is 345600000 ms back, or 345540000 ms, which is a minute short of
				// due.
				at.put("jiyishijian", System.currentTimeMillis() - (days[stage] * 86400000L + late * 60000L));
				db.update("3", at);
				// queryJiYi counts the due questions per stage: 0 a minute early, 1 on time.
				assertEquals(late + 1, db.queryJiYi().get(stage).getCount());
			}
		}
	}

	@Test
	public void continueSession() throws Exception {
		Activity main = App.courseMenu();
		main.findViewById(R.id.layout_jixu).performClick();
		// With nothing saved, the continue tile starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// 下次继续 on the second question of a practice of 二、银行存款 whose first was answered B
		db().saveJixu("二、银行存款", 1, "[1006, 8, 9]", "[0100, 00, 0000]");
		main = App.openCourse("初级会计实务");
		// The course is reopened so the tile shows the save.
		assertTrue(App.texts(main.findViewById(R.id.layout_jixu)).contains("二、银行存款"));
		for (int way = 0; way < 2; way++) {
			main.findViewById(R.id.layout_jixu).performClick();
			Activity jixu = App.next(main);
			assertTrue(App.texts(jixu.findViewById(R.id.textView)).contains("二、银行存款"));
			// Clearing chapter 212's records makes both passes start with nothing done.
			db().clearZuoTi("fenlei3id", "212");
			jixu.findViewById(way == 0 ? R.id.layout_lx : R.id.layout_ks).performClick();
			Activity screen = App.next(jixu);
			assertEquals(way == 0 ? LianXiJiXuActivity.class : ExamJiXuActivity.class, screen.getClass());
			GridView grid = (GridView) screen.findViewById(R.id.gridView);
			App.waitFor(() -> grid.getAdapter() != null);
			// The practice title shows the question id 8, and the exam title shows position 2.
			assertEquals(way == 0 ? "8、判断题" : "2、判断题", App.texts(screen.findViewById(R.id.textTitle)).trim());
			((ViewGroup) screen.findViewById(R.id.layout_exam)).getChildAt(1).performClick(); // 错: right
			assertEquals(1, db().queryYiZuoCount());
			assertEquals("01", ChapterTest.db("select HuiDa from K_TiKu where id=8"));
			PracticeTest.key(screen, KeyEvent.KEYCODE_BACK);
			ChapterTest.button(DialogInterface.BUTTON_POSITIVE); // 下次继续
			// The position stays 1, and 01 replaces 00 in the second slot.
			assertEquals("1,[0100, 01, 0000]", ChapterTest.db("select BianHao,jixuhd from KaoShiFenLei where id=1"));
		}
		// a later save opens at its own position, and the saved answer stays with its question
		db().saveJixu("二、银行存款", 2, "[1006, 8, 9]", "[0100, 01, 0000]");
		// Started directly, it opens at the saved position 2, which is question 9.
		LianXiJiXuActivity lx = (LianXiJiXuActivity) App.start(new Intent(main, LianXiJiXuActivity.class));
		GridView grid = (GridView) lx.findViewById(R.id.gridView);
		App.waitFor(() -> grid.getAdapter() != null);
		assertTrue(App.texts(lx.findViewById(R.id.textTitle)).startsWith("9、"));
		// Card cell 0 shows 1006 with its saved 0100 displayed as B.
		shadowOf(grid).performItemClick(0);
		assertTrue(shadowOf((WebView) lx.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("您的答案:B<br/>正确答案:B"));
	}
}
