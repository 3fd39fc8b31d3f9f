/*
 * Splash screen that asks the update service whether this version code needs an upgrade. Depending
 * on the reply it shows an update prompt or moves on to LoginActivity. The request is posted in
 * onCreate, and callBack decides the next step from the reply. Every failure path, parse errors
 * included, ends on the login screen.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.view.Window;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.ui.AlertBuilder;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.DESCryptoServiceProvider;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

public class WelcomeActivity extends BCActivity {
	private AlertBuilder alertBuilder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("welcome  ------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		//判断程序是否被修改
		String str="10517"+"司法考试"+"司法考试"
		+"民商事法律制度"+"60";
		// Only a mismatch changes state, by clearing BaseConfig.isMd5; a match leaves the flag as
		// it was.
		if(!DESCryptoServiceProvider.toMD5(str).equals("87B4C5DCD5DB3DCFC79C2971BF4F85")){
			BaseConfig.isMd5=false;
		}
		// Created before the request is sent, so the callback can always use it.
		alertBuilder = new AlertBuilder(this);
		int versionCode = CommUtil.getAppVersion(WelcomeActivity.this);
		AjaxParams params = new AjaxParams();
		// The service receives the integer version code from CommUtil.getAppVersion as text, under
		// "banben".
		params.put("banben", versionCode+"");
		http.post("http://exam.example/pz.asmx/shoujigengxin", params, callBack);
	}

	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			try {
				String str = CommUtil.pullJiHuoMa(t);
				if (str != null && !str.equals("")) {
					// The extracted text is read as code|apkUrl|msg. Code "0" offers an optional
					// update, "1" a mandatory one, and anything else goes to login.
					String code = str.split("\\|")[0];
					String apkUrl = str.split("\\|")[1];
					String msg = str.split("\\|")[2];
					if (code.equals("0")) {
						// In both update branches this activity neither finishes nor navigates;
						// what happens next is left to AlertBuilder.
						alertBuilder.alertBuilderUpdate(msg, apkUrl, WelcomeActivity.this);
					} else if (code.equals("1")) {
						// 强制升级
						alertBuilder.alertBuilderMustUpdate(msg, apkUrl);
					} else {
						CommUtil.intentActivity(getApplicationContext(), LoginActivity.class);
						WelcomeActivity.this.finish();
					}
				} else {
					// A null or empty result means there is no update info, so the app goes
					// straight to login.
					CommUtil.intentActivity(getApplicationContext(), LoginActivity.class);
					WelcomeActivity.this.finish();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Parse errors reuse onFailure, so they also end on the login screen.
				onFailure(e, 0, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				onFailure(e, 0, e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			CommUtil.intentActivity(getApplicationContext(), LoginActivity.class);
			WelcomeActivity.this.finish();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
