/*
 * Shows an error-report page for one question in a WebView. It takes the question and course ids
 * from the intent, reads the question from the local database on a background thread, and posts
 * its text to a server page. A Handler shows a spinner when loading starts and hides it when the
 * page reaches 100%. One specific link on that page downloads fresh data for the question instead
 * and writes the split fields back to the local database.
 */
package com.callezo.exam.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.callezo.exam.R;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
/**
 * 纠错
 * 
 */
public class JiuCuoViewActivity extends Activity {
	private WebView webViewjc = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Message codes for mHandler: show the spinner, or hide it after loading.
	 */
	private final static int PROGRESS = 0;
	private final static int WEBVIEW = 1;

	private String TmId = ""; // 题目id
	private String KcId = ""; // 课程id
	private FinalHttp http = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiu_cuo_view);

		iniwebView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			TmId = bundle.getString("TmId");// 试题id
			KcId = bundle.getString("KcId");// 课程id
		}

		// The dialog is created and loading starts only when both ids are non-empty. The refresh
		// menu item relies on a non-null dialog as the sign that the ids were present.
		if (!TmId.equals("") && !KcId.equals("")) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("loading...");

			loadView();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back first steps through the WebView's history, and closes the activity only when there
		// is none left.
		if (webViewjc != null && keyCode == KeyEvent.KEYCODE_BACK
				&& webViewjc.canGoBack()) {
			webViewjc.goBack();
			return returnValue;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mProgressDialog != null)
				mProgressDialog.cancel();
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, 1, "关闭");
		menu.add(Menu.FIRST, Menu.FIRST + 1, 1, "刷新");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean returnValue = true;
		if (item.getItemId() == Menu.FIRST) {
			finish();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			if (mProgressDialog != null) {
				loadView();
			}
		} else {
			returnValue = super.onMenuItemSelected(featureId, item);
		}
		return returnValue;
	}

	/**
	 * Created during field initialisation in the activity, so it handles messages on the main
	 * thread, where the dialog may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case PROGRESS:
					mProgressDialog.show();
					break;
				case WEBVIEW:
					mProgressDialog.hide();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void loadView() {
		// The database query runs off the main thread. Only the final postUrl is moved back to the
		// UI thread.
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(PROGRESS);
				JiuCuo(KcId, TmId);
				super.run();
			}
		}.start();
	}

	/**
	 * 纠错题目
	 * 
	 * @param KcId
	 * @param TmId
	 */
	private void JiuCuo(String KcId, String TmId) {
		// Only the first matching row is used. A null explanation is sent as an empty string.
		ArrayList<TiKu> list = BSQLiteHelper.queryTiMuById(TmId);
		if (list.size() > 0) {
			String s = list.get(0).getDaYi() == null ? "" : list.get(0)
					.getDaYi();
			// The question text and explanation have & and + replaced with placeholder tokens,
			// because in a form body & would split the fields and + would decode as a space.
			byte[] postData = EncodingUtils.getBytes(
					"timu="
							+ list.get(0).getTiMu()
									.replace("&", "{pz_jia1}")
									.replace("+", "{pz_jia2}")
							+ "&daan="
							+ list.get(0).getDaAn()
							+ "&dayi="
							+ s.replace("&", "{pz_jia1}").replace("+",
									"{pz_jia2}"), "UTF-8");
			list.clear();
			// The query string carries the question id, the course id, the user name and bc=2. The
			// question body travels in the POST data.
			String url = "http://www.exam-service.example/u/cuoti2.aspx?id=" + TmId
					+ "&kcid=" + KcId + "&username=" + BaseConfig.UserName
					+ "&bc=2";
			runOnUiThread(new Runnable() {
				public void run() {
					webViewjc.postUrl(url, postData);
				}
			});
		}
	}

	/**
	 * 设置webView
	 */
	private void iniwebView() {
		webViewjc = (WebView) findViewById(R.id.webViewJiuCuo);
		webViewjc.getSettings().setSupportZoom(true);
		webViewjc.getSettings().setBuiltInZoomControls(true);
		webViewjc.getSettings().setUseWideViewPort(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webViewjc.getSettings().setLoadWithOverviewMode(true);
		}

		webViewjc.getSettings().setJavaScriptEnabled(true);
		setZoomControlGone(webViewjc);
		webViewjc.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// One fixed address triggers the data update instead of navigating. Every other
				// link loads inside the same WebView, and returning true stops the default
				// handling.
				if (url.equals("http://www.exam-home.example/")) {
					downTiKuData();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webViewjc.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mHandler.sendEmptyMessage(WEBVIEW);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setZoomControlGone(WebView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view.getSettings().setDisplayZoomControls(false);
		else
			setZoomControlGone2(view);
	}

	/**
	 * Replaces WebView's private mZoomButtonsController with one whose controls are hidden. Any
	 * reflection failure is printed and ignored, which leaves the default controls in place.
	 */
	private void setZoomControlGone2(View view) {
		Class<?> classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跟新试题
	 */
	private void downTiKuData() {
		// Posts for the latest data of this question. On success the body goes to updateTiKu, and
		// any exception there becomes a failure toast. The progress dialog is stopped on both the
		// success and the failure path.
		CommUtil.startProgressmDialog(JiuCuoViewActivity.this, "正在更新中...");
		String bbs = "http://www.exam-service.example/soft/hq.aspx?kechengid=" + KcId
		+ "&id=" + TmId;// 试题更新
		http.post(bbs, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Log.i("bbs", bbs);
					Log.i("updateTiKu", t.toString());
					updateTiKu(t.toString());
				} catch (Exception e) {
					CommUtil.toast(getApplicationContext(), "数据更新失败,请重试");
					e.printStackTrace();
				}
				CommUtil.stopProgressmDialog(getApplicationContext());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				CommUtil.toast(getApplicationContext(), strMsg);
				CommUtil.stopProgressmDialog(getApplicationContext());
			}
		});
	}

	/** 更新试题 */
	private void updateTiKu(String tdata) {
		if (tdata == null) {
			CommUtil.toast(getApplicationContext(), "数据更新失败,请重试");
			return;
		}
		// String.split drops trailing empty fields, so a trailing "|" gets a space. For example,
		// "a|b|" would split into 2 fields, but "a|b| " gives 3, which keeps an empty last field
		// in the count.
		if (tdata.endsWith("|"))
			tdata = tdata + " ";
		String[] data = tdata.split("\\|");
		// At least 13 fields are needed before the row is written.
		if (data.length < 13) // 数据长度
			CommUtil.toast(getApplicationContext(), "数据更新失败,请重试");
		else {
			int s = BSQLiteHelper.updateK_TiKu(data, TmId);// 数据
			// A positive count means the local question row was updated. The message says the
			// change takes effect after a restart.
			if (s > 0) {
				CommUtil.toast(getApplicationContext(), "数据更新成功,重启后生效");
			} else {
				CommUtil.toast(getApplicationContext(), "数据更新失败,请重试");
			}
		}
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
