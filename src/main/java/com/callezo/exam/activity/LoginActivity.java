/*
 * Runs the login screen, which offers an online login, an offline login, and links to the register
 * and reset-password screens. initView binds the widgets and creates the HTTP client before
 * initNativeUserData fills the fields from the userData.dat preferences, so the two must run in
 * that order. A successful online login writes the user name, password and login time back to
 * those preferences. unOnlineLogin later reads that saved time to decide whether the offline
 * button may skip the server.
 */
package com.callezo.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.activity.base.MyApplication;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.CommUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends BCActivity implements View.OnClickListener {

	private FinalHttp http;

	private TextView register_text,fogetPass_text;
	private SharedPreferences userpre;
	/**
	 * zhuce is never changed here, so every login request sends "0" for it.
	 */
	private String userName,passWord,sharUser,zhuce="0";
	private long sharTime;// 保存用户登录的时间点，该时间小于当前时间7天则允许进入按钮登录，否则需要联网登录
	private int version;// 获取当前App的版本好
	private Button btn_login, btn_unlinelogin;
	private EditText userName_edit, passWord_edit;
	/**
	 * Set while a login request is in flight so that repeated taps send no second request; both
	 * HTTP callbacks clear it.
	 */
	private boolean isload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
		// The offline button is hidden whenever CommUtil reports a network type other than -1, and
		// is shown again only after an online login fails.
		if (CommUtil.getNetWorkType(this) != -1) {
			btn_unlinelogin.setVisibility(View.GONE);
		}
		initNativeUserData();
		TextView ltv = (TextView) findViewById(R.id.textltitle);
		ltv.setText("欢迎您使用V" + CommUtil.getAppVersionName(this));

	}

	private void initView() {
		btn_login = (Button) findViewById(R.id.user_login_btn);
		userName_edit = (EditText) findViewById(R.id.user_login_name);
		passWord_edit = (EditText) findViewById(R.id.user_login_pwd);
		register_text = (TextView) findViewById(R.id.register);
		fogetPass_text = (TextView) findViewById(R.id.foget_pass);
		btn_login.setOnClickListener(this);
		register_text.setOnClickListener(this);
		fogetPass_text.setOnClickListener(this);
		btn_unlinelogin = (Button) findViewById(R.id.btn_unonline);
		btn_unlinelogin.setOnClickListener(this);
		http = new FinalHttp();

	}
	/**
	 * 初始化本地用户保存的数据
	 * 
	 * @return TURE 为存在本地保存的用户数据，FALSE则本地不存在
	 */
	private boolean initNativeUserData() {
		boolean hasUserData = false;
		userpre = getSharedPreferences("userData.dat",
				Context.MODE_PRIVATE);
		sharUser = userpre.getString("userName", "");
		sharTime = userpre.getLong("loginTime", 0);
		String sharPass = userpre.getString("passWord", "");
		// The fields are filled, and true returned, only when CommUtil.vidateStr accepts both the
		// saved name and password; onCreate ignores the return value.
		if (CommUtil.vidateStr(sharUser, sharPass)) {
			userName_edit.setText(sharUser);
			passWord_edit.setText(sharPass);
			hasUserData = true;
		}
		return hasUserData;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_login) {
			login();
		} else if (v == register_text) {
			register();
		} else if (v == fogetPass_text) {
			fogetPass();
		}
		else if(v.getId() == R.id.btn_unonline){
			unOnlineLogin();
		}
	}
	/**
	 * 不联网登录，需要在7天内之内
	 */
	private void unOnlineLogin(){
		// The product 7*24*60*60*1000 is 604,800,000, which still fits in an int, so the cutoff is
		// exactly seven days before now.
		long day7 = System.currentTimeMillis()-7 * 24 * 60 * 60 * 1000;
		if(sharUser.equals("")){
			CommUtil.toast(LoginActivity.this, "本地没有保存用户名!");
		}
		else if(sharTime!=0&&sharTime>day7){
			CommUtil.intentActivity(LoginActivity.this,SelectKeChengActivity.class);
			finish();
		}
		else{
			CommUtil.toast(LoginActivity.this, "你已经七天没登录了,需要联网重新登录!");
		}
	
			
		
	}
	
	/**
	 * 忘记密码页面
	 */
	private void fogetPass() {
			Intent it = new Intent(this,ResetPwdActivity.class);
			startActivity(it);
		
	}

	/**
	 * 注册页面
	 */
	private void register() {
			Intent it = new Intent(this,RegisterActivity.class);
			startActivity(it);
		
	}

	/**
	 * 登录方法
	 */
	private void login() {
		if (!isload) {
			userName = userName_edit.getText().toString().trim();
			passWord = passWord_edit.getText().toString();
			// Only the user name is trimmed, so a password that is only spaces is passed to
			// vidateStr as typed.
			if (!CommUtil.vidateStr(userName, passWord)) {
				CommUtil.toast(getApplicationContext(), "用户名和密码不能为空!");
			} else {
				version = CommUtil.getAppVersion(this);
				AjaxParams params = new AjaxParams();
				params.put("Username", userName);
				params.put("Password", passWord);
				params.put("Banben", version+"");
				params.put("Zhuce", zhuce);
				params.put("quyu", "");
				// The flag is set just before the request starts, so a second tap during the
				// request falls outside the isload check and does nothing.
				isload = true;
				CommUtil.startProgressmDialog(this, "正在登录中...");
				http.post("http://www.exam-service.example/pz.asmx/denglu6", params,
						new AjaxCallBack<Object>() {
					
							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								CommUtil.stopProgressmDialog(getApplicationContext());
								try {
									// CommUtil.pullStr parses the response text into an array and
									// can throw the two exceptions caught below. The first element
									// is the status and the second is the message shown on
									// failure.
									String res[] = CommUtil.pullStr(t.toString());
									// Only a status of "5" counts as success; it saves the
									// credentials and the current time, sets BaseConfig.UserName,
									// and opens course selection without finishing this screen.
									if (res[0].equals("5")) {
										userpre.edit().putString("userName", userName)
												.commit();
										userpre.edit().putString("passWord", passWord)
												.commit();
										userpre.edit().putLong("loginTime", System.currentTimeMillis()).commit();
										BaseConfig.UserName = userName;
										Intent it = new Intent();
										it.setClass(getApplicationContext(),
												SelectKeChengActivity.class);
										startActivity(it);
									} else {
										CommUtil.toast(getApplicationContext(),
												res[1]);
									}
								} catch (XmlPullParserException e) {
									CommUtil.toast(getApplicationContext(),
											e.getMessage());
									e.printStackTrace();
								} catch (IOException e) {
									CommUtil.toast(getApplicationContext(),
											e.getMessage());
									e.printStackTrace();
								}
								isload = false;
							}
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								CommUtil.toast(getApplicationContext(), "登录失败,请重试！");
								isload = false;
								CommUtil.stopProgressmDialog(getApplicationContext());
								// The offline button is revealed so the user can fall back on
								// saved credentials after a failed request.
								btn_unlinelogin.setVisibility(View.VISIBLE);
							}
						});
			}
		}
	}

	private long firstTime;

	/**
	 * 双击退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// A first Back press at time 10,000 ms (firstTime is 0) shows the toast and records
			// 10,000. A second press at 11,000 ms is only 1,000 ms later, so the app exits.
			if (secondTime - firstTime > 1500) {
				CommUtil.toast(this, "再按一次退出程序..");
				firstTime = secondTime;
				return true;
			} else {
				
				// After exit() this branch still falls through to the super call below.
				MyApplication.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so the analytics agent can measure time spent on this
		// screen.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
