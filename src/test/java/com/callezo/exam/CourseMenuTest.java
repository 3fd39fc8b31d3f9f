/*
 * Drives the course menu screen opened through App.openCourse and checks what its tiles start, the
 * background paper download on and off Wi-Fi, the activation dialog and server check, the e-mail
 * prompt tied to the course database version, and the memory-review dots. The private helpers
 * share one pattern. signIn logs in through LoginActivity so server calls have a user. number
 * opens a fresh database connection per read. dialog polls for an AlertDialog with a given
 * message, and started reports the next started screen's class or link. Each read of the database
 * follows a waitFor, because the app writes from worker threads.
 */
package com.callezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callezo.exam.activity.BuTianMailActivity;
import com.callezo.exam.activity.ErrorMainActivity;
import com.callezo.exam.activity.LoginActivity;
import com.callezo.exam.activity.MainActivity;
import com.callezo.exam.activity.SelectExamActivity;
import com.callezo.exam.activity.SelectWayJiyiActivity;
import com.callezo.exam.activity.ZhangjieLxActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.sync.record.SyncActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Course menu jobs: open it, papers, activation and its notice, upgrade and e-mail, memory dots. */
@RunWith(RobolectricTestRunner.class)
public class CourseMenuTest extends App {

	private static void signIn() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.user_login_pwd)).setText("123456");
		login.findViewById(R.id.user_login_btn).performClick();
		// Waiting for the next screen proves the login was accepted.
		App.next(login);
	}

	/** The first number the SQL gives on course kid's database. */
	private static int number(Activity a, String kid, String sql) {
		// A fresh connection per call, closed in finally, so each read sees what the app's threads
		// have committed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CommUtil.openBaseUri(kid, a), null,
				SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery(sql, null)) {
			// An empty result leaves no row to read, and getInt then throws.
			c.moveToNext();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	/** Waits for the dialog showing message. */
	private static AlertDialog dialog(String message) {
		// Returns null until the latest dialog is a showing AlertDialog with exactly this message,
		// so waitFor keeps polling.
		return App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog d && d.isShowing()
				&& message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Explicit intents give a class name, while link intents have no component and give their
		// data URI.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	/** The e-mail screen the course menu asks with. */
	private static ActivityController<BuTianMailActivity> mail(Activity main) {
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(BuTianMailActivity.class.getName(), asked.getComponent().getClassName());
		// The mail screen is built from the intent the menu sent, so it gets the same extras.
		return Robolectric.buildActivity(BuTianMailActivity.class, asked).setup();
	}

	@Test
	public void openCourseMenu() throws Exception {
		// Course 103 is not installed, so opening the menu shows the missing-file toast.
		BaseConfig.CacheKcId = 103;
		ActivityController<MainActivity> missing = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("找不到需要的文件!", ShadowToast.getTextOfLatestToast());
		// Runs the rest of the lifecycle to check the screen survives having no course.
		missing.pause().stop().restart().start().resume();

		App.installCourse("101");
		Activity main = App.openCourse("初级会计实务");
		assertEquals("初级会计实务", ((TextView) main.findViewById(R.id.textTitle)).getText());
		// The first open of a freshly installed course asks for the e-mail.
		assertEquals(BuTianMailActivity.class.getName(), started(main));
		// With no saved session the continue tile is grey, and tapping it starts nothing.
		assertEquals(main.getColor(R.color.huise), ((ColorDrawable) main.findViewById(R.id.layout_jixu).getBackground()).getColor());
		main.findViewById(R.id.layout_jixu).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// Each tile id is paired with the screen class it must start.
		Object[][] tiles = { { R.id.layoutLianX, ZhangjieLxActivity.class }, { R.id.layoutKaoS, SelectExamActivity.class },
				{ R.id.layoutQiangH, ErrorMainActivity.class }, { R.id.layout_add, SyncActivity.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), started(main));
		}

		// A saved session makes the reopened menu show its title on an orange continue tile.
		new BSQLiteHelper(CommUtil.openBaseUri("101", main)).saveJixu("一、会计的概念与目标", 0, "[1]", "[0100]");
		main = App.openCourse("初级会计实务");
		assertEquals("一、会计的概念与目标", ((TextView) main.findViewById(R.id.textJxName)).getText());
		assertEquals(main.getColor(R.color.orangediv), ((ColorDrawable) main.findViewById(R.id.layout_jixu).getBackground()).getColor());
	}

	@Test
	public void papersDownloadOnceOnWifi() throws Exception {
		App.installCourse("101");
		Activity main = App.openCourse("初级会计实务");
		// On Wi-Fi the papers download by themselves: 3 papers holding 8 of the questions.
		App.waitFor(() -> number(main, "101", "select count(*) from K_ShiJuan") == 3);
		assertEquals(8, number(main, "101", "select count(*) from K_TiKu where ShiJuanId in (201,202,203)"));

		Activity again = App.openCourse("初级会计实务");
		// Pumps for about a second, then checks that a second open leaves the 3 papers and 17
		// questions unchanged, so nothing is downloaded twice.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(3, number(again, "101", "select count(*) from K_ShiJuan"));
		assertEquals(17, number(again, "101", "select count(*) from K_TiKu"));
	}

	@Test
	public void cancelStopsTheRunningDownload() {
		AtomicBoolean cancel = new AtomicBoolean();
		// Every progress message goes to this override, which sets cancel instead of delivering
		// it, so the first progress report stops the download.
		Handler dismissOnProgress = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				cancel.set(true);
				return true;
			}
		};
		String zip = RuntimeEnvironment.getApplication().getCacheDir() + "/101.zip";
		// downFile gives 2 for a download stopped by cancel.
		assertEquals(2, CommUtil.downFile(CommUtil.getKechengUrl("101"), zip, dismissOnProgress, cancel));
	}

	@Test
	public void papersAskOffWifiAndRetryInStableMode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi shown as disconnected makes the menu ask before downloading papers.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		String ask = "系统检测到您在非WIFI环境状态下，下载试题将会耗费一定的流量，您确定继续下载试题吗？";
		App.installCourse("102");
		Activity main = App.openCourse("初级会计实务（VIP班）");
		// Declining leaves the paper table empty.
		click(dialog(ask), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, number(main, "102", "select count(*) from K_ShiJuan"));

		// its papers lack a column the plain copy names: the copy fails, stable mode copies them
		main = App.openCourse("初级会计实务（VIP班）");
		// Accepting leads to the failing copy, its error dialog and toast; the table stays empty,
		// and the next accepted prompt runs the stable mode that loads 3 papers.
		click(dialog(ask), DialogInterface.BUTTON_POSITIVE);
		click(dialog("系统检测您的试卷下载发生了错误，将启动稳定模式下载.稳定模式时间相对要久一点，请耐心等待..."),
				DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("数据拷贝时发生错误!"));
		assertEquals(0, number(main, "102", "select count(*) from K_ShiJuan"));
		click(dialog(ask), DialogInterface.BUTTON_POSITIVE);
		// The lambda needs an effectively final copy of main.
		Activity m = main;
		App.waitFor(() -> number(m, "102", "select count(*) from K_ShiJuan") == 3);
		assertEquals(8, number(main, "102", "select count(*) from K_TiKu where ShiJuanId in (201,202,203)"));
	}

	@Test
	public void storedCodeIsRecheckedAndTheNoticeOpensItsLink() throws Exception {
		// Signing in makes the menu check the stored code with the server.
		signIn();
		App.installCourse("102");
		Activity main = App.openCourse("初级会计实务（VIP班）");
		TextView tip = (TextView) main.findViewById(R.id.textTip);
		App.waitFor(() -> ShadowToast.showedToast("激活码验证未通过,课程按试用版打开"));
		// After the failed check syStatus is 2 and the activation tile stays enabled.
		assertEquals(2, BaseConfig.syStatus);
		assertTrue(main.findViewById(R.id.layoutJiH).isEnabled());
		assertEquals("2024年度初级会计职称考试报名通知", tip.getText());
		assertTrue(tip.isShown());
		// Drops the pending mail screen intent, so started sees the notice's link.
		shadowOf(main).clearNextStartedActivities();
		tip.performClick();
		assertEquals("http://www.exam-vendor.example/tongzhi.html", started(main));
	}

	@Test
	public void activationIsRefused() throws Exception {
		App.installCourse("101");
		Activity main = App.openCourse("初级会计实务");
		main.findViewById(R.id.layoutJiH).performClick();
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("激活课程:初级会计实务", shadowOf(input).getTitle());
		((EditText) shadowOf(input).getView()).setText(" vip2024a ");
		click(input, DialogInterface.BUTTON_POSITIVE);
		// Without a signed-in user the code is refused before any server call.
		assertEquals("未获取到用户名", ShadowToast.getTextOfLatestToast());

		signIn();
		Activity menu = App.openCourse("初级会计实务");
		menu.findViewById(R.id.layoutJiH).performClick();
		input = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("vip2024a", ((EditText) shadowOf(input).getView()).getText().toString());
		click(input, DialogInterface.BUTTON_POSITIVE);
		App.waitFor(() -> ShadowToast.showedToast("激活码无效,请核对后重新输入"));
		assertTrue(menu.findViewById(R.id.layoutJiH).isEnabled());
		// A refused code is stored in no course row.
		assertEquals(0, number(menu, "101", "select count(*) from K_KeCheng where jihuoma<>''"));

		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.layoutJiH).performClick();
		// The neutral button opens a link instead of activating.
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://store.example/", started(menu));
	}

	@Test
	public void upgradeAsksForTheEmail() throws Exception {
		signIn();
		App.installCourse("101");
		Activity main = App.openCourse("初级会计实务");
		// banben reads 59 after opening and 56 once the prompt is cancelled, so the next open asks
		// again. A valid address puts it back at 59, and later opens ask nothing.
		assertEquals(59, number(main, "101", "select banben from K_KeCheng"));
		assertEquals(0, number(main, "101", "select count(zuotilog) from K_TiKu where zuotilog<>0"));
		ActivityController<BuTianMailActivity> mail = mail(main);
		EditText address = (EditText) mail.get().findViewById(R.id.user_email);
		// An address without @ is rejected before sending.
		address.setText("zhangsan.example.com");
		mail.get().findViewById(R.id.user_login_btn).performClick();
		assertEquals("邮箱格式不正确！请重新输入", ShadowToast.getTextOfLatestToast());
		mail.get().findViewById(R.id.btn_Cancel).performClick();
		mail.pause();
		assertEquals(56, number(main, "101", "select banben from K_KeCheng"));

		main = App.openCourse("初级会计实务");
		mail = mail(main);
		((EditText) mail.get().findViewById(R.id.user_email)).setText("zhangsan@example.com");
		mail.get().findViewById(R.id.user_login_btn).performClick();
		App.waitFor(() -> ShadowToast.showedToast("邮箱补填成功！"));
		assertTrue(mail.get().isFinishing());
		mail.pause();
		assertEquals(59, number(main, "101", "select banben from K_KeCheng"));
		assertNull(shadowOf(App.openCourse("初级会计实务")).getNextStartedActivity());
		// a database of a newer version asks once
		SQLiteDatabase newer = SQLiteDatabase.openDatabase(CommUtil.openBaseUri("101", main), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Raising banben to 60 makes the next open ask exactly once more.
		newer.execSQL("update K_KeCheng set banben=60");
		newer.close();
		assertEquals(BuTianMailActivity.class.getName(), started(App.openCourse("初级会计实务")));
		assertNull(shadowOf(App.openCourse("初级会计实务")).getNextStartedActivity());

		// a changed password sends the user back to sign in
		main.getSharedPreferences("userData.dat", Context.MODE_PRIVATE).edit()
				.putString("passWord", "old").commit();
		mail = Robolectric.buildActivity(BuTianMailActivity.class).setup();
		// The mail screen fills in the address saved by the earlier success.
		assertEquals("zhangsan@example.com", ((EditText) mail.get().findViewById(R.id.user_email)).getText().toString());
		mail.get().findViewById(R.id.user_login_btn).performClick();
		App.waitFor(() -> ShadowToast.showedToast("密码错误"));
		assertEquals(LoginActivity.class.getName(), started(mail.get()));
	}

	@Test
	public void memoryDots() throws Exception {
		App.installCourse("101");
		Activity main = App.openCourse("初级会计实务");
		ContentValues remember = new ContentValues();
		// dongle 1 on question 1 puts it into stage 1 of memory review.
		remember.put("dongle", 1);
		new BSQLiteHelper(CommUtil.openBaseUri("101", main)).update("1", remember);
		main = App.openCourse("初级会计实务");
		shadowOf(main).clearNextStartedActivities();
		ImageView first = (ImageView) main.findViewById(R.id.image_rote1);
		ImageView second = (ImageView) main.findViewById(R.id.image_rote2);
		// A red dot marks a stage with questions to review, and a black dot one without.
		assertEquals(R.drawable.ico_hongdian, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ico_heidian, shadowOf(second.getDrawable()).getCreatedFromResId());
		second.performClick();
		// Tapping an empty stage only shows a toast and starts nothing.
		assertEquals("第2阶段没有需要记忆的题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		first.performClick();
		Activity way = App.next(main);
		assertEquals(SelectWayJiyiActivity.class, way.getClass());
		assertEquals("第1阶段记忆复习", ((TextView) way.findViewById(R.id.textTitle)).getText());
	}
}
