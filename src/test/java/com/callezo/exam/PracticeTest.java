/*
 * Drives the practice screen on chapters opened by ChapterTest.session, checking both what each
 * page shows and the K_TiKu row written. The helpers note, key and back are shared with the exam
 * and question-set tests. note writes through the 记笔记 item and returns the earlier text. key calls
 * onKeyDown directly, while back sends a down and an up through dispatchKeyEvent. The tests cover
 * answering and the answer card, notes, font and brightness stored in setting.dat, picture zoom,
 * and the exit dialogs with the position they save.
 */
package com.callezo.exam;

import static com.callezo.exam.ChapterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callezo.LxActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Practice jobs: answering, marks and the answer card, notes, reading settings, pictures, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends App {

	/** Writes a note and gives the one the box showed first. */
	static String note(View button, String text) {
		button.performClick();
		pop(0); // 记笔记
		// The box opens holding the note already saved, which is read before it is overwritten.
		EditText box = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		String shown = box.getText().toString();
		box.setText(text);
		// The text is only saved through the positive button.
		button(DialogInterface.BUTTON_POSITIVE);
		return shown;
	}

	static void key(Activity screen, int code) {
		// Calls onKeyDown directly, with no up event and no dispatch.
		screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void practice() throws IOException {
		Activity main = App.courseMenu();
		Activity lx = session(main, "第一节", "二、会计的职能", R.id.layout_lx);
		ViewPager pager = (ViewPager) lx.findViewById(R.id.viewPager);
		View p0 = page(lx, 0);
		option(p0, 3).performClick(); // 1004, single choice: D, right
		// Practice shows the verdict and explanation right after a tap, unlike the exam.
		assertTrue(App.texts(p0).contains("您的回答:D\n正确答案:D\n\n进行会计核算属于会计的基本职能。"));
		assertEquals("1,0,0001", db("select YiZuo,CuoTi,HuiDa from K_TiKu where id=1004"));
		// btnLeft (需要记忆) also moves to the next page, which is why the pager is awaited.
		p0.findViewById(R.id.btnLeft).performClick(); // 需要记忆
		App.waitFor(() -> pager.getCurrentItem() == 1);
		View p1 = page(lx, 1);
		option(p1, 0).performClick(); // 2, multiple choice: A only, AC is right
		// A multiple choice is judged only after btnComplete, so the page can take several picks.
		p1.findViewById(R.id.btnComplete).performClick();
		assertTrue(App.texts(p1).contains("您的回答:A\n正确答案:AC\n\n会计的基本职能"));
		// btnTwo (我懂了) saves dongle 2, checked below, and advances.
		p1.findViewById(R.id.btnTwo).performClick(); // 我懂了
		App.waitFor(() -> pager.getCurrentItem() == 2);
		option(page(lx, 2), 0).performClick(); // 3, true/false: 对, 错 is right
		assertTrue(App.texts(page(lx, 2)).contains("您的回答:对\n正确答案:错"));
		// On the last page, btnLeft has nowhere to go and shows 最后一题.
		page(lx, 2).findViewById(R.id.btnLeft).performClick();
		App.waitFor(() -> "最后一题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1,1,1000,2", db("select YiZuo,CuoTi,HuiDa,dongle from K_TiKu where id=2"));

		// the answer card jumps back; marks still count after the last question
		shadowOf((GridView) lx.findViewById(R.id.gridView)).performItemClick(0);
		assertEquals(0, pager.getCurrentItem());
		// In practice, answered cells are orangediv whether right or wrong: question 2 here (A of
		// AC) and the right question 4 below.
		colour(lx, 1, R.color.orangediv);
		// A mark still saves after the session has moved on: 1004 gets dongle 2.
		p0.findViewById(R.id.btnTwo).performClick();
		assertEquals("2", db("select dongle from K_TiKu where id=1004"));

		Activity lx2 = session(main, "第二节", "一、会计基本假设", R.id.layout_lx);
		((ViewPager) lx2.findViewById(R.id.viewPager)).setCurrentItem(1);
		// setCurrentItem jumps to question 4 with page 0 unanswered, and 会 is saved as HuiDa 1.
		option(page(lx2, 1), 0).performClick(); // 4, 会/不会: 会, right
		assertTrue(App.texts(page(lx2, 1)).contains("您的回答:会\n正确答案:会"));
		assertEquals("1,0,1", db("select YiZuo,CuoTi,HuiDa from K_TiKu where id=4"));
		colour(lx2, 1, R.color.orangediv);
	}

	@Test
	public void notes() throws IOException {
		Activity lx = session(App.courseMenu(), "第一节", "二、会计的职能", R.id.layout_lx);
		option(page(lx, 0), 3).performClick();
		note(page(lx, 0).findViewById(R.id.btnThree), "记住D");
		assertEquals("记住D", note(page(lx, 0).findViewById(R.id.btnThree), ""));
		assertEquals("记住D", db("select biji from K_TiKu where id=1004"));
	}

	@Test
	public void readingSettings() throws IOException {
		Activity lx = session(App.courseMenu(), "第一节", "二、会计的职能", R.id.layout_lx);
		// MENU toggles the reading bar: the first press shows it and the second hides it.
		key(lx, KeyEvent.KEYCODE_MENU);
		PopupWindow bar = popup();
		assertTrue(bar.isShowing());
		key(lx, KeyEvent.KEYCODE_MENU);
		assertFalse(bar.isShowing());
		// The same bar opens from layout_add's item 1 (字体).
		lx.findViewById(R.id.layout_add).performClick();
		pop(1); // 字体
		assertTrue(bar.isShowing());
		// Each book button opens another popup holding its seek bar, fetched anew with popup().
		bar.getContentView().findViewById(R.id.bookBtn1).performClick();
		((SeekBar) popup().getContentView().findViewById(R.id.seekBar1)).setProgress(30);
		// Font progress becomes the text size as it is: 30 gives 30f.
		assertEquals(30f, ((TextView) page(lx, 0).findViewById(R.id.textView)).getTextSize(), 0);
		bar.getContentView().findViewById(R.id.bookBtn2).performClick();
		((SeekBar) popup().getContentView().findViewById(R.id.seekBar2)).setProgress(5);
		// Brightness is progress divided by 10: 5 gives 0.5.
		assertEquals(0.5f, lx.getWindow().getAttributes().screenBrightness, 0);
		// Both values persist in setting.dat next to night=false.
		assertEquals("{fontSize=30, light=5, night=false}",
				lx.getSharedPreferences("setting.dat", Context.MODE_PRIVATE).getAll().toString());
	}

	private static float scale(ImageView photo) {
		float[] m = new float[9];
		photo.getImageMatrix().getValues(m);
		// Index 0 of the values is the matrix's x scale.
		return m[0];
	}

	static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pictureZoom() throws IOException {
		Activity lx = session(App.courseMenu(), "第二节", "二、会计基础", R.id.layout_lx);
		// Question 5 on page 1 carries its picture as a ClickableSpan in the text.
		TextView question = (TextView) page(lx, 1).findViewById(R.id.textView); // 5 has a picture
		Spanned text = (Spanned) question.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(question);
		Activity zoom = App.next(lx);
		ImageView photo = (ImageView) zoom.findViewById(R.id.iv_photo);
		assertNotNull(photo.getDrawable()); // the picture's file
		ViewGroup buttons = (ViewGroup) zoom.findViewById(R.id.zoomControls1); // out, in
		// Child 1 zooms in and child 0 zooms out; two zoom-ins reach 1.5.
		buttons.getChildAt(1).performClick();
		buttons.getChildAt(1).performClick();
		assertEquals(1.5f, scale(photo), 0);
		// Back while the scale is not 1 resets it and keeps the screen; only a back at 1 finishes
		// it, as the last two backs show.
		back(zoom);
		assertEquals(1f, scale(photo), 0);
		for (int i = 0; i < 4; i++) {
			buttons.getChildAt(0).performClick();
		}
		// Four zoom-outs from 1 stop at 0.25.
		assertEquals(0.25f, scale(photo), 0);
		back(zoom);
		assertFalse(zoom.isFinishing());
		back(zoom);
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void leaveSession() throws IOException {
		Activity main = App.courseMenu();
		Activity lx = session(main, "第一节", "二、会计的职能", R.id.layout_lx);
		option(page(lx, 0), 3).performClick();
		((ViewPager) lx.findViewById(R.id.viewPager)).setCurrentItem(1);
		back(lx);
		assertFalse(lx.isFinishing());
		assertEquals("确认退出吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		button(DialogInterface.BUTTON_NEGATIVE); // 取消
		assertFalse(lx.isFinishing());
		// key reaches the same exit dialog, and in practice its positive button is 下次继续.
		key(lx, KeyEvent.KEYCODE_BACK);
		button(DialogInterface.BUTTON_POSITIVE); // 下次继续
		assertTrue(lx.isFinishing());
		// Unanswered questions keep their width: 0000 for the multiple choice and 00 for the
		// true/false.
		assertEquals("二、会计的职能,1,[1004, 2, 3],[0001, 0000, 00]",
				db("select Juan,BianHao,jixuid,jixuhd from KaoShiFenLei where id=1"));
		// The course screen's continue tile now names the saved chapter.
		assertTrue(App.texts(App.openCourse("初级会计实务").findViewById(R.id.layout_jixu)).contains("二、会计的职能"));

		Robolectric.buildActivity(LxActivity.class, lx.getIntent()).create().destroy(); // before its questions are in

		Activity ks = session(main, "第二节", "二、会计基础", R.id.layout_ks);
		// In exam mode the dialog's neutral button 退出 finishes the screen.
		back(ks);
		assertFalse(ks.isFinishing());
		button(DialogInterface.BUTTON_NEUTRAL); // 退出
		assertTrue(ks.isFinishing());
	}
}
