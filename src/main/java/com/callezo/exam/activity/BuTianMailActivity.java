/*
 * Lets the user add an email address for the current course. It prefills the address last saved in
 * userData.dat, checks the format, and posts the address together with the stored user name,
 * password, course id and the activation code from the course database. The reply goes to
 * buchongBack, which reads a status code and then closes the screen, sends the user to login, or
 * shows the server message. isSuccess ties the request to onPause: until the server accepts the
 * address, pausing calls db.BackSQLiteVersion.
 */
package com.callezo.exam.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BuTianMailActivity extends BCActivity implements OnClickListener {

	private Button btnBack;
	private EditText editMail;
	private Button btnSend;
	private String id;
	private BSQLiteHelper db;
	/**
	 * Set to true only by reply code 99. While it is false, every onPause calls BackSQLiteVersion.
	 */
	private boolean isSuccess = false;
	private SharedPreferences userpre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_butian_mail);

		editMail = (EditText) findViewById(R.id.user_email);
		btnSend = (Button) findViewById(R.id.user_login_btn);
		btnBack = (Button) findViewById(R.id.btn_Cancel);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// The course database is chosen by the cached course id, so BaseConfig.CacheKcId must be
		// set before this screen opens.
		id = BaseConfig.CacheKcId + "";
		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);

		userpre = this.getSharedPreferences("userData.dat", MODE_PRIVATE);
		String eMail = userpre.getString("eMail", "");
		editMail.setText(eMail);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			String eMail = editMail.getText().toString().trim();
			boolean isEamil = StringUtils.isEmail(eMail);
			if (!isEamil) {
				CommUtil.toast(getApplicationContext(), "邮箱格式不正确！请重新输入");
			} else {
				CommUtil.startProgressmDialog(this, "信息提交中...");
				buchongxinxi(eMail);
				// The address is saved once it passes the format check and before the server
				// replies, so the next visit prefills it even if this submission fails.
				userpre.edit().putString("eMail", eMail).commit();
			}

		} else if (btnBack == v) {
			finish();
		}

	}

	private void buchongxinxi(String eMail) {
		String jihuoma = db.queryActivation();
		// A missing activation code is sent as an empty string rather than null.
		if (jihuoma == null) {
			jihuoma = "";
		}
		String userName = userpre.getString("userName", null);
		String passWord = userpre.getString("passWord", null);
		// With no stored credentials no request is sent, so the dialog must be stopped here; no
		// callback will run to stop it.
		if (userName == null || passWord == null) {
			CommUtil.toast(BuTianMailActivity.this, "用户名密码获取失败,请退出重新登录！");
			CommUtil.stopProgressmDialog(getApplicationContext());
		} else {
			AjaxParams param = new AjaxParams();
			param.put("username", userName);
			param.put("password", passWord);
			param.put("kechengid", id);
			param.put("jihuoma", jihuoma);
			param.put("email", eMail);
			http.post("http://www.studysite.example/pz.asmx/buchongxinxi", param, buchongBack);
		}
	}

	AjaxCallBack<String> buchongBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			try {
				// The extracted reply is expected as code|info, for example 99|message. A reply
				// without '|' makes index 1 throw, and the catch below turns that into a toast.
				String resultLogin = CommUtil.pullJiHuoMa(t);
				if (resultLogin != null) {
					String code = resultLogin.split("\\|")[0];
					String info = resultLogin.split("\\|")[1];
					if (code.equals("99")) {
						isSuccess = true;
						CommUtil.toast(getApplicationContext(), "邮箱补填成功！");
						finish();
					} else if (code.equals("1") || code.equals("2")) {
						CommUtil.toast(getApplicationContext(), info);
						CommUtil.intentActivity(getApplicationContext(),
								LoginActivity.class);
						finish();
					} else if (code.contains("3")) {
						CommUtil.toast(getApplicationContext(), info);
					}
				}
			} catch (Exception e) {
				CommUtil.toast(getApplicationContext(), e.getMessage());
			}
			// Runs after every outcome, including a caught exception, so the dialog never stays up
			// after a reply.
			CommUtil.stopProgressmDialog(getApplicationContext());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			isSuccess = false;
			CommUtil.toast(getApplicationContext(), "网络不稳定,提交失败,请再试！");
			CommUtil.stopProgressmDialog(getApplicationContext());
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Leaving without a confirmed submission calls BackSQLiteVersion on the course database.
		if (!isSuccess) {
			db.BackSQLiteVersion();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
