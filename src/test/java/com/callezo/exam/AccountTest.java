/*
 * Robolectric tests for the account screens, driving real activities through their buttons and
 * checking either the next started activity or the latest toast. Credentials and the last login
 * time are stored in the "userData.dat" shared preferences, which the offline-login tests seed
 * through storeUser. Results that arrive asynchronously are read through App.waitFor and App.next
 * from the App base class.
 */
package com.callezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.callezo.exam.activity.LoginActivity;
import com.callezo.exam.activity.RegisterActivity;
import com.callezo.exam.activity.ResetPwdActivity;
import com.callezo.exam.activity.SelectKeChengActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: sign in online and offline, register, reset a password, leave the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends App {

	/**
	 * Builds a fresh LoginActivity, fills in both fields and taps login. The caller inspects the
	 * outcome, for example with App.next or toast().
	 */
	private static Activity login(String name, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_name)).setText(name);
		((EditText) login.findViewById(R.id.user_login_pwd)).setText(password);
		login.findViewById(R.id.user_login_btn).performClick();
		return login;
	}

	/**
	 * Toasts raised after a request are read through App.waitFor rather than read once.
	 */
	private static String toast() {
		return App.waitFor(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void signInOnline() {
		// A correct login must open the course list and save the user name in shared preferences
		// for later offline logins.
		Activity list = App.next(login("zhangsan", "123456"));
		assertEquals(SelectKeChengActivity.class, list.getClass());
		assertEquals("zhangsan", list.getSharedPreferences("userData.dat", Context.MODE_PRIVATE)
				.getString("userName", null));
		// Back from the course list must return to the login screen.
		list.findViewById(R.id.layout_back).performClick();
		assertEquals(LoginActivity.class, App.next(list).getClass());

		login("zhangsan", "wrong");
		assertEquals("密码错误", toast());
		// Cleared so the next read can only see a toast from the empty-password attempt and not
		// the earlier wrong-password message.
		ShadowToast.reset();
		login("zhangsan", "");
		assertEquals("用户名和密码不能为空!", toast());
	}

	@Test
	public void signInOffline() {
		// A time of 0 also stores an empty user name, which stands for no saved user.
		storeUser(0);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_unonline).performClick();
		assertEquals("本地没有保存用户名!", toast());

		// Eight days since the last login is past the seven-day offline limit, so offline login is
		// refused.
		storeUser(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_unonline).performClick();
		assertEquals("你已经七天没登录了,需要联网重新登录!", toast());

		// Six days is within the limit, so offline login goes straight to the course list.
		storeUser(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_unonline).performClick();
		assertEquals(SelectKeChengActivity.class, App.next(login).getClass());
	}

	/**
	 * Writes with commit so the values are on disk before the next activity reads them.
	 */
	private static void storeUser(long time) {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("userData.dat", Context.MODE_PRIVATE).edit()
				.putString("userName", time == 0 ? "" : "zhangsan").putLong("loginTime", time).commit();
	}

	@Test
	public void register() {
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Columns of one test case per index. Cases 0 to 3 each fail one validation in order:
		// empty fields, no province (spinner index 0), mismatched passwords, bad e-mail. Index 4
		// is the valid entry and is not part of the loop.
		String[] checks = { "", "lisi", "lisi", "lisi", "lisi" };
		String[] agains = { "", "", "x", "pw", "pw" };
		String[] mails = { "", "", "", "bad", "lisi@example.com" };
		int[] provinces = { 0, 0, 1, 1, 1 };
		String[] messages = { "输入不能为空!", "请选择省份!", "输入的密码不一致!", "邮箱格式不正确！请重新输入" };
		for (int i = 0; i < messages.length; i++) {
			fill(reg, checks[i], "pw", agains[i], mails[i], provinces[i]);
			reg.findViewById(R.id.register).performClick();
			assertEquals(messages[i], toast());
		}
		// After a valid registration, both an offline login and an online login with the new
		// password must reach the course list.
		fill(reg, "lisi", "pw", "pw", "lisi@example.com", 1);
		reg.findViewById(R.id.register).performClick();
		assertEquals(SelectKeChengActivity.class, App.next(reg).getClass());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_unonline).performClick();
		assertEquals(SelectKeChengActivity.class, App.next(login).getClass());
		assertEquals(SelectKeChengActivity.class, App.next(login("lisi", "pw")).getClass());

		// Submitting the same data again must be rejected, because the name is now taken.
		reg.findViewById(R.id.register).performClick();
		App.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void fill(Activity reg, String name, String pw, String again, String mail, int province) {
		((EditText) reg.findViewById(R.id.user_login_name)).setText(name);
		((EditText) reg.findViewById(R.id.user_login_pwd)).setText(pw);
		((EditText) reg.findViewById(R.id.user_agin_pwd)).setText(again);
		((EditText) reg.findViewById(R.id.user_email)).setText(mail);
		((Spinner) reg.findViewById(R.id.spinner)).setSelection(province);
		// Runs pending main-thread tasks so the spinner selection and text changes are applied
		// before the register button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void resetPassword() {
		Activity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		EditText name = (EditText) reset.findViewById(R.id.user_login_name);
		// Checks three cases in turn: an empty name, a name with no usable e-mail, and a valid
		// account, which must start an intent that opens its mail site.
		name.setText("");
		reset.findViewById(R.id.user_login_btn).performClick();
		assertEquals("用户名不能为空！", toast());
		name.setText("nobody");
		reset.findViewById(R.id.user_login_btn).performClick();
		App.waitFor(() -> "邮箱没填写或者不正确！".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("zhangsan");
		reset.findViewById(R.id.user_login_btn).performClick();
		Intent mail = App.waitFor(() -> shadowOf(reset).getNextStartedActivity());
		assertEquals("http://mail.example.com", mail.getDataString());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		Activity other = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first Back only shows a hint and leaves the login screen open.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序..", toast());
		assertTrue(!login.isFinishing());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second Back must finish the other activity too, so the exit reaches every open
		// activity and not only the one receiving the key.
		assertTrue(login.isFinishing() && other.isFinishing());
	}
}
