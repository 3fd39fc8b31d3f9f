/*
 * Drives whole exam sessions under Robolectric. A chapter is opened in exam mode through
 * ChapterTest's session, page and option helpers, and each tap is checked against the K_TiKu row
 * read back with db. handInAndReview follows one exam from 交卷 through the score screen and the
 * answer card into review, where flings, a note and 下次继续 are checked. grading and
 * scoreWithPartialCredit call ExamUtil.isRight and JudgeScore.judge directly and through
 * ScoreExamActivity. Both set the static BaseConfig.isGongchenglei first, because it changes the
 * expected scores.
 */
package com.callezo.exam;

import static com.callezo.exam.ChapterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;

import com.callezo.exam.activity.ScoreExamActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.ExamUtil;
import com.callezo.exam.util.JudgeScore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exam jobs: answering, handing in, the score and review; the grading rules. */
@RunWith(RobolectricTestRunner.class)
public class ExamSessionTest extends App {

	/**
	 * Waits for the pager to reach the page instead of assuming it, because a tap that answers a
	 * question moves to the next page only afterwards.
	 */
	private static void next(Activity ks, int page) {
		App.waitFor(() -> ((ViewPager) ks.findViewById(R.id.viewPager)).getCurrentItem() == page);
	}

	/**
	 * Trims the gathered text so that layout whitespace does not break comparisons of scores and
	 * titles.
	 */
	private static String shown(Activity screen, int id) {
		return App.texts(screen.findViewById(id)).trim();
	}

	@Test
	public void exam() throws IOException {
		Activity ks = session(App.courseMenu(), "第二节", "二、会计基础", R.id.layout_ks);
		option(page(ks, 0), 1).performClick(); // 1005, 会/不会: 不会
		next(ks, 1);
		option(page(ks, 1), 1).performClick(); // 5, single choice: B, right
		next(ks, 2);
		// While the exam is running, no page reveals 正确答案, even after two answers.
		assertFalse(App.texts(ks.findViewById(R.id.viewPager)).contains("正确答案"));
		// Columns are YiZuo, CuoTi and HuiDa. For 5, the pick of option index 1 (B) is saved as
		// 0100, with one digit per option, and CuoTi stays 0 because B is right.
		assertEquals("1,1,0", db("select YiZuo,CuoTi,HuiDa from K_TiKu where id=1005"));
		assertEquals("1,0,0100", db("select YiZuo,CuoTi,HuiDa from K_TiKu where id=5"));
	}

	/**
	 * Sends down, move and up events 20 ms apart, starting at x=200. A dx of -300 ends at x=-100
	 * and moves forward; +300 moves back.
	 */
	private static void fling(Activity screen, float dx) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	/**
	 * Reads the HTML last handed to the WebView from its shadow, since nothing is rendered under
	 * test.
	 */
	private static String question(Activity examed) {
		return shadowOf((WebView) examed.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void handInAndReview() throws IOException {
		Activity ks = session(App.courseMenu(), "第一节", "二、会计的职能", R.id.layout_ks);
		option(page(ks, 0), 3).performClick(); // 1004: D, right, 2 points
		next(ks, 1);
		option(page(ks, 1), 0).performClick(); // 2, multiple choice: A only, AC is right
		page(ks, 1).findViewById(R.id.btnComplete).performClick();
		next(ks, 2); // 3 left unanswered
		ks.findViewById(R.id.layout_add).performClick();
		pop(0); // 交卷
		Activity score = App.next(ks);
		// The result is 2.0 of 5.0: only 1004's D earns its 2 points, and A against AC earns
		// nothing here.
		assertEquals("2.0", shown(score, R.id.textDfen));
		assertEquals("5.0", shown(score, R.id.textZfen));
		// Card cells are green for right, red for wrong and huise for the unanswered question 3.
		colour(score, 0, R.color.green);
		colour(score, 1, R.color.red);
		colour(score, 2, R.color.huise);

		score.findViewById(R.id.layout_add).performClick();
		pop(0); // 查看答案
		assertTrue(question(App.next(score)).contains("正确答案:D<br/>您的答案:D<br/>进行会计核算属于会计的基本职能。"));
		// Tapping card cell 1 opens review at question 2, not the first.
		shadowOf((GridView) score.findViewById(R.id.gridView)).performItemClick(1);
		Activity examed = App.next(score);
		assertEquals("2、多选题", shown(examed, R.id.textTitle));
		assertTrue(question(examed).contains("正确答案:AC<br/>您的答案:A<br/>会计的基本职能"));
		fling(examed, -300);
		assertEquals("3、判断题", shown(examed, R.id.textTitle));
		fling(examed, 300);
		fling(examed, 300);
		assertEquals("1、单选题", shown(examed, R.id.textTitle));
		// At the first question, a back fling only shows the toast 第一题 and does not move.
		fling(examed, 300);
		assertEquals("第一题", ShadowToast.getTextOfLatestToast());

		// note returns the text the box showed first, so the second call proves the first note was
		// saved into biji.
		PracticeTest.note(examed.findViewById(R.id.btnThree), "核算");
		assertEquals("核算", PracticeTest.note(examed.findViewById(R.id.btnThree), ""));
		assertEquals("核算", db("select biji from K_TiKu where id=1004"));
		PracticeTest.back(examed);
		assertFalse(examed.isFinishing());
		ChapterTest.button(DialogInterface.BUTTON_NEGATIVE); // 取消
		// The saved row holds the chapter, BianHao 0 for the question review ended on, the ids in
		// order and each answer string, with 00 for the untouched true/false.
		examed.findViewById(R.id.layout_add).performClick();
		pop(0); // 下次继续
		assertTrue(examed.isFinishing());
		assertEquals("二、会计的职能,0,[1004, 2, 3],[0001, 1000, 00]",
				db("select Juan,BianHao,jixuid,jixuhd from KaoShiFenLei where id=1"));
	}

	@Test
	public void grading() {
		BaseConfig.isGongchenglei = false;
		// Each pair is a right and a wrong answer for the type at the same index. True/false
		// strings have two digits, and types 4 and 11 have one.
		String[][] answers = { { "0100", "1000" }, { "1010", "1000" }, { "01", "10" }, { "1", "0" }, { "1", "0" } };
		int[] types = { 1, 2, 3, 4, 11 };
		for (int i = 0; i < types.length; i++) { // right, then wrong
			String right = answers[i][0], wrong = answers[i][1];
			assertTrue(ExamUtil.getInstance().isRight(right, right, types[i]));
			assertFalse(ExamUtil.getInstance().isRight(wrong, right, types[i]));
			assertEquals(2f, JudgeScore.judge(2, right, right, types[i]), 0);
			assertEquals(0f, JudgeScore.judge(2, wrong, right, types[i]), 0);
		}
		// Type 6 gives partial credit even with isGongchenglei false: one of the two right picks,
		// 1000 against 1010, earns 0.5 of 2.
		assertEquals(0.5f, JudgeScore.judge(2, "1000", "1010", 6), 0); // type 6: partial credit always
	}

	@Test
	public void scoreWithPartialCredit() {
		BaseConfig.isGongchenglei = true; // an engineering course: 0.5 a right pick in multiple choice
		ArrayList<TiKu> list = new ArrayList<>(Arrays.asList(new TiKu(1, "", "1010", "", 2, "", 1, 2, null),
				new TiKu(2, "", "1010", "", 2, "", 2, 2, null)));
		// selectExam matches the list by position: 1000 has one right pick, and 1100 has a right
		// pick plus a wrong one.
		Activity score = Robolectric.buildActivity(ScoreExamActivity.class, new Intent().putExtra("list", list)
				.putStringArrayListExtra("selectExam", new ArrayList<>(Arrays.asList("1000", "1100"))))
				.setup().get();
		assertEquals("0.5", shown(score, R.id.textDfen)); // a wrong pick scores nothing
		assertEquals("4.0", shown(score, R.id.textZfen));
		// orangediv marks the partly right question, and red marks the one with a wrong pick.
		colour(score, 0, R.color.orangediv);
		colour(score, 1, R.color.red);
		// The flag is static and outlives this test, so it is put back for the tests that expect
		// no partial credit.
		BaseConfig.isGongchenglei = false;
	}
}
