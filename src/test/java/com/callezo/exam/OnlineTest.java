/*
 * Exercises the features that talk to a server, with the stub ExamServer answering. These are the
 * welcome screen's version check and DownService download, the notes and error-report WebViews,
 * UpdateCuotiService bringing in corrected question texts, and the upload and download of practice
 * records. The UiWebView shadow drops WebView calls made off the main thread and stores the last
 * posted address in the static posted. signIn sets a user name before every test, and reset
 * restores the version bounds that appUpdate raises. The helpers open chapter 212's practice
 * screen, tap its notes menu, fetch stub pages over HTTP and read questions and records straight
 * from the database.
 */
package com.callezo.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callezo.exam.activity.JiuCuoViewActivity;
import com.callezo.exam.activity.SelectWayActivity;
import com.callezo.exam.activity.WelcomeActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.service.DownService;
import com.callezo.exam.service.UpdateCuotiService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.ExamServer;

/** Online jobs: app update, notes page, error report, corrected questions, record sync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnlineTest.UiWebView.class)
public class OnlineTest extends App {

	/** Robolectric's WebView taking calls on the UI thread only, as Android's; keeps the address posted to. */
	@Implements(WebView.class)
	public static class UiWebView extends ShadowWebView {
		/**
		 * This field is static, so it survives between tests; errorReport clears it before waiting
		 * on it.
		 */
		static String posted;

		@Implementation
		protected void loadUrl(String url) {
			// Any load made from another thread is dropped, so getLastLoadedUrl never reflects it
			// and a test waiting on it would time out.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.loadUrl(url);
			}
		}

		@Implementation
		protected void postUrl(String url, byte[] data) {
			// A post from another thread records null, so a wait on posted only ends after a
			// main-thread post.
			posted = Looper.myLooper() == Looper.getMainLooper() ? url : null;
		}
	}

	@Before
	public void signIn() {
		BaseConfig.UserName = "zhangsan";
	}

	@After
	public void reset() {
		// With newest at 60 the welcome screen offers an update. With oldest at 60 the update is
		// compulsory. These lines put both bounds back.
		ExamServer.version.setProperty("newest", "59");
		ExamServer.version.setProperty("oldest", "50");
	}

	/** Practice on chapter 212 as its mode screen starts it; the first question is 1006. */
	static Activity practice() {
		// Taps 练习 on the mode screen for chapter 212, then waits for the adapter, because the
		// questions arrive after the screen is set up.
		Activity way = Robolectric.buildActivity(SelectWayActivity.class,
				new Intent().putExtra("fenleiid", "fenlei3id").putExtra("value", "212")).setup().get();
		way.findViewById(R.id.layout_lx).performClick();
		Activity lx = App.next(way);
		App.waitFor(() -> ((ViewPager) lx.findViewById(R.id.viewPager)).getAdapter() != null);
		return lx;
	}

	/** Taps an item of the practice screen's notes menu (btnThree). */
	static void menu(Activity lx, int item) {
		lx.findViewById(R.id.btnThree).performClick();
		// The menu is a PopupWindow holding a list; item 1 opens the notes page and item 2 the
		// error report.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) pop.getContentView().findViewById(R.id.listView)).performItemClick(item);
	}

	/** A page as the browser gets it: GET, or POST of the form. */
	static String http(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only a form turns on output, which makes the request a POST; a null form leaves a plain
		// GET.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Sends the report form at url with the question text changed; returns the answer page. */
	static String report(String url, String timu) throws IOException {
		// Only the question text is URL-encoded; tijiao=1 goes as it is.
		return http(url, "tijiao=1&timu=" + URLEncoder.encode(timu, "UTF-8"));
	}

	/** The question's text as the practice screens read it. */
	static String text(int id) {
		// Uses queryTiMu with the practice screens' column list, so the check sees the text the
		// way the app does.
		return new BSQLiteHelper(BaseConfig.SD_Path).queryTiMu("SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
				+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi FROM K_TiKu WHERE id=" + id).get(0).getTiMu();
	}

	@Test
	public void appUpdate() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ExamServer.version.setProperty("newest", "60");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog offer = (AlertDialog) App.waitFor(ShadowDialog::getLatestDialog);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the tap's queued work record the service start before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		// Started services do not run on their own under Robolectric, so one is built from the
		// recorded intent and given a start.
		Robolectric.buildService(DownService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Intent install = App.waitFor(() -> shadowOf(app).getNextStartedActivity());
		// The download ends by starting the installer on a file that must equal the stub's
		// exam.apk byte for byte.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File(ExamServer.DATA, "exam.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stub lacks this apk, so the failure text appears in notification 13400.
		Robolectric.buildService(DownService.class, new Intent().putExtra("apkName", "gone.apk")
				.putExtra("apkUrl", "http://exam.example/apk/gone.apk")).create().startCommand(0, 2);
		App.waitFor(() -> "下载失败。".equals(shadowOf(nm).getNotification(13400).extras
				.getCharSequence(Notification.EXTRA_TEXT)));

		ExamServer.version.setProperty("oldest", "60");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// This waits for a dialog other than the earlier offer, because getLatestDialog can still
		// return that one. Declining finishes the welcome screen.
		AlertDialog must = (AlertDialog) App.waitFor(() -> ShadowDialog.getLatestDialog() != offer
				? ShadowDialog.getLatestDialog() : null);
		must.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void notesPage() throws Exception {
		App.courseMenu();
		Activity lx = practice();
		ConnectivityManager cm = (ConnectivityManager) lx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network states are saved so they can be restored after no network is simulated.
		NetworkInfo net = cm.getActiveNetworkInfo(), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no active network, the notes item only shows a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu(lx, 1);
		assertEquals("没有找到可用的网络！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lx).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(net);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		menu(lx, 1);
		Activity notes = App.next(lx);
		WebView web = (WebView) notes.findViewById(R.id.webViewBiJi);
		String url = "http://www.studysite.example/u/bijim.aspx?id=1006&kcid=101";
		// The address carries question 1006 and course 101.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Fetching the page directly shows that the stub serves that question's notes at the
		// address.
		assertTrue(http(url, null).contains("银行存款日记账由出纳逐日逐笔登记"));
		// Refresh loads the same address again, and close finishes the screen.
		shadowOf(notes).clickMenuItem(R.id.menu_bijiviewrefresh);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(notes).clickMenuItem(R.id.menu_bijiviewclose);
		assertTrue(notes.isFinishing());
	}

	@Test
	public void errorReport() throws Exception {
		App.courseMenu();
		// The field is cleared because it may still hold a value from an earlier test.
		UiWebView.posted = null;
		Activity lx = practice();
		menu(lx, 2);
		Activity jc = App.next(lx);
		// The report screen posts its address rather than loading it; the query carries the
		// question, the course and the user name.
		String url = App.waitFor(() -> UiWebView.posted);
		assertEquals("http://www.exam-service.example/u/cuoti2.aspx?id=1006&kcid=101&username=zhangsan&bc=2", url);
		// The greedy regex keeps the last href on the answer page and drops the rest.
		String home = report(url, "更正后的题目").replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		WebView web = (WebView) jc.findViewById(R.id.webViewJiuCuo);
		// Handing that link to the WebView client makes the app write the corrected text into
		// K_TiKu, as the toast and text(1006) show.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, home);
		App.waitFor(() -> ShadowToast.showedToast("数据更新成功,重启后生效"));
		assertEquals("更正后的题目", text(1006));

		// a question the server does not know: an answer of too few fields
		Activity unknown = App.start(new Intent(lx, JiuCuoViewActivity.class).putExtra("TmId", "99")
				.putExtra("KcId", "101"));
		// The same link opened for question 99 ends in the failure toast.
		web = (WebView) unknown.findViewById(R.id.webViewJiuCuo);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, home);
		App.waitFor(() -> ShadowToast.showedToast("数据更新失败,请重试"));
	}

	@Test
	public void correctedQuestions() throws Exception {
		// AsyncTasks run inline, so the service's work finishes inside startCommand.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity main = App.courseMenu();
		String site = "http://www.exam-service.example/u/cuoti2.aspx?kcid=101&username=lisi&bc=2&id=";
		// Reports corrections for questions 7 and 8 to the stub.
		report(site + 7, "更正后的第七题");
		report(site + 8, "更正后的第八题");
		// layout_back starts UpdateCuotiService, and the test then runs it by hand from the
		// recorded intent.
		main.findViewById(R.id.layout_back).performClick();
		Robolectric.buildService(UpdateCuotiService.class, shadowOf(main).getNextStartedService()).create()
				.startCommand(0, 1);
		// The service starts an activity, and the new texts are asserted only after that activity
		// has run.
		App.start(App.waitFor(() -> shadowOf(main).getNextStartedActivity()));
		assertEquals("更正后的第七题", text(7));
		assertEquals("更正后的第八题", text(8));

		// the time has moved past those corrections: nothing more to write
		main.findViewById(R.id.layout_back).performClick();
		Robolectric.buildService(UpdateCuotiService.class, shadowOf(main).getNextStartedService()).create()
				.startCommand(0, 2);
		// On a second run the service starts no activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The practice records of questions 1 and 2, the columns sync carries. */
	static String records() {
		// Opened read-only and closed after reading, so the snapshot leaves the app's database as
		// it was.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseConfig.SD_Path, null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.rawQuery("SELECT id,HuiDa,YiZuo,CuoTi,DuiTi,DongLe,jiyiid,jiyishijian FROM K_TiKu"
				+ " WHERE id IN (1,2) ORDER BY id", null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Joins every column with ~ row after row, so two snapshots compare as one
					// string; a null column appends "null".
					sb.append(c.getString(i)).append('~');
				}
			}
		}
		db.close();
		return sb.toString();
	}

	/** Answers as the practice screens write them: column, value, … */
	static ContentValues values(Object... pairs) {
		// Arguments must alternate a column name and a value. Each value is stored as its String
		// form, so 2 becomes "2" and the long time stamp becomes its digits.
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}

	/** The sync screen, as the course menu's sync tile opens it. */
	static Activity sync(Activity main) {
		main.findViewById(R.id.layout_add).performClick();
		return App.next(main);
	}

	@Test
	public void syncRecords() throws Exception {
		// With an empty user name, upload stops at the toast.
		BaseConfig.UserName = "";
		Activity sync = sync(App.courseMenu());
		sync.findViewById(R.id.btn_upload).performClick();
		assertEquals("获取用户名失败,请重新登录!", ShadowToast.getTextOfLatestToast());

		BaseConfig.UserName = "lisi";
		BSQLiteHelper db = new BSQLiteHelper(BaseConfig.SD_Path);
		// Gives question 1 a full record and question 2 a partial one, so two records go up.
		db.update("1", values("HuiDa", "0010", "YiZuo", 2, "CuoTi", 1, "DuiTi", 0, "dongle", 2, "jiyiid", 2,
				"jiyishijian", 1700000000000L));
		db.update("2", values("HuiDa", "1010", "YiZuo", 1, "DuiTi", 1));
		// Snapshot taken before the upload; the download must bring it back exactly.
		String done = records();
		sync.findViewById(R.id.btn_upload).performClick();
		App.waitFor(() -> ShadowToast.showedToast("成功上传2条记录!"));
		assertEquals("", BSQLiteHelper.getZuoTiInfo(new String[2]));

		// a fresh install of the course, as on a second device
		Activity again = sync(App.courseMenu());
		// The fresh copy no longer matches the snapshot until download restores it.
		assertNotEquals(done, records());
		again.findViewById(R.id.btn_download).performClick();
		App.waitFor(() -> ShadowToast.showedToast("成功下载2条记录!"));
		assertEquals(done, records());
		// The sync screen shows today's date, taken from the first ten characters of getDateTime.
		assertTrue(((TextView) again.findViewById(R.id.textView3)).getText().toString()
				.contains(BSQLiteHelper.getDateTime().substring(0, 10)));
	}
}
