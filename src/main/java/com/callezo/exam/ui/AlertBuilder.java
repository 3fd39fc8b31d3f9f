/*
 * Builds the app's dialogs for course activation, app updates and clearing practice records.
 * Activation runs in three steps: alertInputBuilder collects a code, jihuo posts it with the saved
 * user name and the cached course id, and on a reply coded "1" alertBinderBuilder asks for
 * confirmation before writing the returned info and code into the course database. The database
 * helper is created in the constructors only when BaseConfig.CacheKcId is not -1, and both
 * activation binding and record clearing go through it. The static jihuoShuru keeps the last typed
 * code, so the input box is refilled on the next attempt.
 */
package com.callezo.exam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callezo.exam.R;
import com.callezo.exam.activity.LoginActivity;
import com.callezo.exam.activity.base.MyApplication;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.service.DownService;
import com.callezo.exam.util.CommUtil;
import com.callezo.inf.YanZhengBack;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AlertBuilder {

	private Context context;
	/**
	 * Left null unless a course id was cached when this object was built; update and clearZuoTi
	 * are called on it.
	 */
	private BSQLiteHelper db;
	/**
	 * Set only by the two-argument constructor; after a successful binding it is greyed out,
	 * disabled and the callback fires only when it is present.
	 */
	private LinearLayout layoutJihuo;
	/**
	 * Static, so the last entered code outlives this instance and is shown again in the next input
	 * dialog.
	 */
	private static String jihuoShuru = "";
	
	private final String  buyUrl = "http://store.example/";

	private FinalHttp http = new FinalHttp();
	/**
	 * Filled by jihuo from shared preferences and read later by alertBinderBuilder to show the
	 * bound name, so jihuo must run first.
	 */
	String sharUser = "";

	public AlertBuilder(Context context) {
		this.context = context;

		// -1 means no course is cached; otherwise CommUtil.openBaseUri derives the course database
		// location from the id.
		if (BaseConfig.CacheKcId != -1) {
			String dataBase = CommUtil.openBaseUri(BaseConfig.CacheKcId + "",
					context);
			db = new BSQLiteHelper(dataBase);
		}
	}

	public AlertBuilder(Context context, LinearLayout layoutJihuo) {
		this.context = context;

		this.layoutJihuo = layoutJihuo;
		if (BaseConfig.CacheKcId != -1) {
			String dataBase = CommUtil.openBaseUri(BaseConfig.CacheKcId + "",
					context);
			db = new BSQLiteHelper(dataBase);
		}
	}
	/**
	 * 弹出 激活码输入框
	 * 
	 * @param back
	 *            激活成功后的回调
	 */
	public void alertInputBuilder(final YanZhengBack back) {
		final EditText et = new EditText(context);
		et.setText(jihuoShuru);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("激活课程:" + BaseConfig.CacheKcName);
		builder.setMessage("请输入激活码\n激活码和windows电脑版软件激活码一样，每个激活码可以激活一台电脑板和一台手机版");
		builder.setView(et);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trims and removes every space, e.g. " ab 12 " becomes "ab12".
				String inputs = et.getText().toString().trim()
						.replace(" ", "");
				// Stored before uppercasing, so the refilled box shows "ab12" while "AB12" is
				// sent.
				jihuoShuru = inputs;
				jihuo(inputs.toUpperCase(),back);
			}
		});
		builder.setNeutralButton("购买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(buyUrl);
				intent.setData(content_url);
				// NEW_TASK is required because the context passed in need not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * 激活码
	 * @param jihuoma  激活码
	 */
	private void jihuo(final String jihuoma,final YanZhengBack back) {
		sharUser = context.getSharedPreferences("userData.dat", Context.MODE_PRIVATE).getString(
				"userName", "");
		// No user name under "userName" in "userData.dat" means no request is sent at all.
		if (sharUser.equals("")) {
			CommUtil.toast(context, "未获取到用户名");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("jihuoma", jihuoma);
			params.put("kechengid", BaseConfig.CacheKcId + "");
			params.put("username", sharUser);
			http.post("http://www.exam-service.example/pz.asmx/shoujijihuo2", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						// A null result from pullJiHuoMa is reported as a server error.
						String result = CommUtil.pullJiHuoMa(t);
						if (result != null) {
							// 格式: code|info
							String code = result.split("\\|")[0];
							String info = result.split("\\|")[1];
							// Only code "1" opens the binding dialog with the server info and the
							// uppercased code; any other code shows info as the message.
							if (code.equals("1")) {								
								alertBinderBuilder(info, jihuoma,back);
							} else {
							
								CommUtil.toast(context, info);
							}
						} else {
							CommUtil.toast(context, "服务器繁忙,500");
						}

					} catch (Exception e) {
						CommUtil.toast(context, "错误:" + e.getMessage());
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Network failures only show a toast; the callback is never invoked on this
					// path.
					CommUtil.toast(context, "网络不稳定,请再试.");
				}
			});

		}
	}
	public void alertBinderBuilder(final String info, final String jihuoma,final YanZhengBack back) {
		final EditText et = new EditText(context);
		et.setText(sharUser);
		// Disabled box only displays the user name the code will be bound to.
		et.setEnabled(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否绑定");
		builder.setMessage("点击确认,激活软件并与用户名绑定！");
		builder.setView(et);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stays -1 when update throws, so the success branch is skipped.
				int res = -1;
				try {
					res = db.update(info ,jihuoma);
				} catch (IOException e) {
					CommUtil.toast(context, e.getMessage());
					e.printStackTrace();
				}
				if (res > 0) {
					CommUtil.toast(context, "激活成功!");
					// Marks the software as activated in the shared config.
					BaseConfig.syStatus = 1;
					// The callback runs only when a layout was supplied; without one the else
					// toast is shown even though update reported a changed row.
					if(layoutJihuo!=null){
						layoutJihuo.setBackgroundResource(R.drawable.btn_gayclick);
						layoutJihuo.setEnabled(false);
						
						back.callBack(true);
					}else {
						CommUtil.toast(context, "激活码保存错误!");
					}
				}
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * @param msg
	 *            提示的用户内容
	 * @param apkUrl
	 *            更新地址
	 */
	public void alertBuilderUpdate(final String msg, final String apkUrl,
			final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("新版升级" + ":" + msg);
		builder.setTitle("是否升级?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts DownService with the file name taken after the last "/", e.g.
				// "a/b/app.apk" gives "app.apk", then finishes the activity.
				Intent itService = new Intent(context, DownService.class);
				String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1,
						apkUrl.length());
				itService.putExtra("apkName", apkName);
				itService.putExtra("apkUrl", apkUrl);
				context.startService(itService);
				// 结束程序
				activity.finish();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到登录界面
				CommUtil.intentActivity(activity, LoginActivity.class);
				// Declining the update still leaves this screen, moving to login.
				activity.finish();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	/**
	 * @param msg
	 *            提示的用户内容
	 * @param apkUrl
	 *            更新地址
	 */
	public void alertBuilderMustUpdate(final String msg, final String apkUrl) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("发现新的版本,需要升级才能使用 \n" + msg);

		builder.setTitle("是否升级?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same download start as the optional update, but the activity is not finished
				// here.
				Intent itService = new Intent(context, DownService.class);
				String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1,
						apkUrl.length());
				itService.putExtra("apkName", apkName);
				itService.putExtra("apkUrl", apkUrl);
				context.startService(itService);

			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// There is no way to dismiss this update: the user either downloads or the whole
				// app exits.
				MyApplication.getInstance().exit();

			}
		});

		AlertDialog ad = builder.create();
		ad.show();

	}
	/**
	 * 清除做题记录
	 * 
	 * @param po
	 *            分类级别
	 * @param value
	 *            分类值
	 * @param handler
	 *            清除成功后通知
	 */
	public void alertBuilderClear(final int po, final String value,
			final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("请不要反复清除做题记录，每天清除超过1次，会导致该课程今日无法使用使用，需要做已经做过的题，可以在做题时，点击【需要记忆的】，然后在错题强化里进行复习，您这样清除跟做电子版试卷没有任何区别。完全使用不了软件的复习功能。");
		builder.setTitle("确定要清除做题?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommUtil.startProgressmDialog(context, "清除中...");
				// Clearing runs off the main thread; UI work returns through the handler.
				new Thread() {
					public void run() {
						String key;
						// po picks the column to match: 1 gives TiFenLeiId, 2 gives fenlei2id, any
						// other value fenlei3id.
						if (po == 1) {
							key = "TiFenLeiId";
						} else if (po == 2) {
							key = "fenlei2id";
						} else {
							key = "fenlei3id";
						}
						int res = db.clearZuoTi(key, value);
						// When rows were cleared, message -2000 goes to the handler; only when
						// none were cleared does this code stop the progress dialog itself, posted
						// so it runs on the handler's thread.
						if (res > 0) {
							handler.sendEmptyMessage(-2000);
						} else {
							handler.post(new Runnable() {
								public void run() {
									CommUtil.stopProgressmDialog(context);
								}
							});
						}
					}
				}.start();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
