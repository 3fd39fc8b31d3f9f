/*
 * Asks the exam service to reset the password for a user name. When the service answers with
 * status 3, it opens a web mail site built from the returned address. onCreate fills in the name
 * from the userData.dat preferences that RegisterActivity writes, resetPwd posts the request, and
 * the shared callBack parses the reply. The isload flag blocks repeat sends until callBack has
 * finished.
 */
package com.callezo.exam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.util.CommUtil;
import com.callezo.xml.XmlParse;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Description: 找回密码
 */

public class ResetPwdActivity extends BCActivity implements View.OnClickListener{
	private Button btnSend;
	private EditText editUserName;
	private SharedPreferences userpre;
	private LinearLayout btnBack;
	
	private boolean isload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_pwd);
		editUserName = (EditText) findViewById(R.id.user_login_name);
		btnSend = (Button) findViewById(R.id.user_login_btn);
		btnBack = (LinearLayout) findViewById(R.id.layout_back);
		userpre = getSharedPreferences("userData.dat", MODE_PRIVATE);
		
		String sharUserName = userpre.getString("userName", "");
		editUserName.setText(sharUserName);
		
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}
	
	/**
	 * One callback instance serves every request; both branches clear isload and close the
	 * progress dialog so the send button works again.
	 */
	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			if(t==null || t.equals("")){
				CommUtil.toast(getApplicationContext(), "");
			}else{
				try {
					// The parsed reply is a comma-separated string: the first field is the status,
					// the second the e-mail address when the status is 3. Any exception here,
					// including a missing second field, is shown as its message.
					String strs[] = XmlParse.pullStr(t).split(",");
					if(strs[0].equals("3")){
						subString(strs[1]);
					}else{
						CommUtil.toast(getApplicationContext(), "邮箱没填写或者不正确！");
					}
				} catch (Exception e) {
					CommUtil.toast(getApplicationContext(), e.getMessage());
				}
			}
			isload = false;
			CommUtil.stopProgressmDialog(getApplicationContext());
		}
		

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			CommUtil.toast(getApplicationContext(), "网络不稳定,发送失败,请再试！");
			CommUtil.stopProgressmDialog(getApplicationContext());
			isload = false;
		}
		
	};

	@Override
	public void onClick(View v) {
		if(v == btnBack){
			this.finish();
		}
		else if(v == btnSend){
			resetPwd();
		}
	}
	
	
	private void resetPwd() {
		if(isload){return;}
		// Trimmed, so a name made only of spaces counts as empty.
		String userName = editUserName.getText().toString().trim();
		if(userName.equals("")){
			CommUtil.toast(getApplicationContext(), "用户名不能为空！");
			return;
		}
		String url = "http://www.exam-service.example/pz.asmx/ResetPwd";
		AjaxParams params = new AjaxParams();
		params.put("username", userName);
		
		isload = true;
		CommUtil.startProgressmDialog(ResetPwdActivity.this, "正在发送中...");
		http.post(url, params, callBack);
	}
	//截取邮箱域名，打开对应的邮箱网页
	private void subString(String eMail) throws Exception{
		int index = eMail.lastIndexOf("@");
		String mail = eMail.substring(index, eMail.length()).replace("@", "mail.");
		Intent  intent   =   new   Intent();        
		intent.setAction("android.intent.action.VIEW");    
		// FLAG_ACTIVITY_NEW_TASK lets the viewing app open in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri   content_url   =   Uri.parse("http://"+mail);   
		intent.setData(content_url);  
		startActivity(intent);
	}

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
