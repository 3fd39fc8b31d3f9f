/*
 * Collects registration details, checks them locally and posts them to the exam service, and on a
 * successful reply stores the credentials and opens SelectKeChengActivity. initView loads the
 * province list from the province.txt asset into the spinner, and the spinner's listener keeps
 * provinceName in step with the selection. The register button drives userRegister, which checks
 * in a fixed order before any request is sent: name and password not empty, a province chosen,
 * both passwords matching, then the e-mail format. The isload flag is set just before the post and
 * cleared in both callbacks, so a second tap cannot start a second request while one is running.
 */
package com.callezo.exam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.config.ProvinceConfig;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Description: 注册帐号；
 */

public class RegisterActivity extends BCActivity implements View.OnClickListener{
	
	private LinearLayout layoutBack;
	private FinalHttp http;
	private Button btnRegister;
	private EditText editUserName;
	private EditText editPassWord;
	private EditText editAginPass;
	private EditText editEmail;
	private Spinner spinner;
	
	private String userName;
	private String passWord;
	private String eMail;
	private String aginPass;
	private String provinceName;
	
	/**
	 * Sent unchanged as the Zhuce parameter on every registration request.
	 */
	private String zhuce = "1";
	private int version;
	/**
	 * True from the moment a request is posted until onSuccess or onFailure runs; userRegister
	 * returns at once while it is set.
	 */
	private boolean isload;
	
	List<String> listStr = null;//所有省份
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView() {
		this.http = new FinalHttp();
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(this);
		editUserName = (EditText) findViewById(R.id.user_login_name);
		editPassWord = (EditText) findViewById(R.id.user_login_pwd);
		editAginPass = (EditText) findViewById(R.id.user_agin_pwd);
		editEmail = (EditText) findViewById(R.id.user_email);
		spinner = (Spinner) findViewById(R.id.spinner);
		
		//读出省名
		try {
			listStr = ProvinceConfig.getProvince(this.getAssets().open("province.txt"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
		spinner.setPrompt("选择：");//设置提示信息
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight onto listStr because the adapter was built from the same
				// list.
				provinceName = listStr.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		
	}

	@Override
	public void onClick(View v) {
		if(v == layoutBack){
			this.finish();
		}
		else if(v == btnRegister){
			//用户注册
			this.userRegister();
		}
	}
	
	/**
	 * 调用服务进行用户注册；
	 */
	private void userRegister() {
		if(isload) {return;}
		userName = editUserName.getText().toString();
		passWord = editPassWord.getText().toString();
		eMail = editEmail.getText().toString();
		if(!CommUtil.vidateStr(userName, passWord)){
			CommUtil.toast(getApplicationContext(), "输入不能为空!");
			return;
		}
		
		// The placeholder entry 请选择省份 counts as no choice, so the province list must carry exactly
		// this text for the check to hold.
		if(provinceName.equals("请选择省份")){
			CommUtil.toast(getApplicationContext(), "请选择省份!");
			return;
		}
		
		/**
		 * 当两次密码输入一致的时候，进行下一步，否则提示；
		 */
		aginPass = editAginPass.getText().toString();
		if(!aginPass.equals(passWord)){
			CommUtil.toast(getApplicationContext(), "输入的密码不一致!");
			return;	
		}
		
		boolean isEamil = StringUtils.isEmail(eMail);
		if(!isEamil){
			CommUtil.toast(getApplicationContext(), "邮箱格式不正确！请重新输入");
			return;
		}
		
		// The version goes out as the Banben parameter, turned into text by concatenation, so 12
		// is sent as "12".
		version = CommUtil.getAppVersion(this);
		
		AjaxParams params = new AjaxParams();
		String url = "http://www.exam-service.example/pz.asmx/denglu7";
		params.put("Username", userName);
		params.put("Password", passWord);
		params.put("Banben", version+"");
		params.put("Zhuce", zhuce);
		params.put("quyu", provinceName);   
		params.put("Email", eMail);
		// The flag and progress dialog are set only after every check has passed, so an early
		// return never leaves the dialog open or the button blocked.
		isload = true;
		CommUtil.startProgressmDialog(RegisterActivity.this, "正在注册...");
		
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				System.out.println(t.toString());
				try {
					// pullStr gives a status and a message: status "1" means registered, and any
					// other status shows the message in res[1] as the reason.
					String[] res = CommUtil.pullStr(t.toString());
					if(res[0].equals("1")){
						// The private userData.dat preferences receive name, password and login
						// time, each with its own commit; ResetPwdActivity reads userName back
						// from this same file to fill in its field.
						SharedPreferences userpre = getSharedPreferences("userData.dat", MODE_PRIVATE);
						userpre.edit().putString("userName", userName).commit();
						userpre.edit().putString("passWord", passWord).commit();
						userpre.edit().putLong("loginTime", System.currentTimeMillis()).commit();
						CommUtil.toast(getApplicationContext(), res[1]);
						Intent it = new Intent(getApplicationContext(), SelectKeChengActivity.class);
						BaseConfig.UserName = userName;
						startActivity(it);
					}else{
						CommUtil.toast(getApplicationContext(), res[1]);
					}	
				} catch (XmlPullParserException e) {
					CommUtil.toast(getApplicationContext(), e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					CommUtil.toast(getApplicationContext(), e.getMessage());
					e.printStackTrace();
				}
				
				// Reached after both the success path and the parse-error paths, which releases
				// the flag and dialog for the next attempt.
				isload = false;
				CommUtil.stopProgressmDialog(getApplicationContext());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				CommUtil.toast(getApplicationContext(), "请求失败,请重试..");
				isload = false;
				CommUtil.stopProgressmDialog(getApplicationContext());
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Session start and end are reported to MobclickAgent from onResume and onPause.
	    MobclickAgent.onResume(this);
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	
}
