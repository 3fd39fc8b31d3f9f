/*
 * Shows a note page for one question in a WebView. onCreate reads the question and course ids from
 * the launching intent, builds the page address from them, sets up the WebView and starts the
 * load. Load progress goes through mHandler: loadView posts PROGRESS to show a spinner dialog, and
 * the chrome client posts WEBVIEW at 100 percent to hide it. The back key steps through WebView
 * history before it closes the screen, and the menu offers close and reload. If either id is
 * empty, the WebView, dialog and handler are never created and the screen stays blank.
 */
package com.callezo.exam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BiJiViewActivity extends Activity {

	/**
	 * Stays null when onCreate skips setup, which is why onKeyDown checks it before use.
	 */
	WebView webViewBiJi = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Message codes for mHandler: PROGRESS shows the spinner and WEBVIEW hides it.
	 */
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;
	private Handler mHandler;
	/**
	 * Stays empty unless both ids were given, and the refresh menu item does nothing while it is
	 * empty.
	 */
	private String url = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bi_ji_view);

		String TmId = "";
		String KcId = "";

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			TmId = bundle.getString("TmId");
			KcId = bundle.getString("KcId");
		}

		// All setup depends on both extras being non-empty strings.
		if (!TmId.equals("") && !KcId.equals("")) {

			url = "http://www.studysite.example/u/bijim.aspx?id=" + TmId + "&kcid=" + KcId;

			// iniwebView must run before loadView, which uses the view it looks up; mHandler is
			// also assigned below before the load starts, because the progress callback posts to
			// it.
			iniwebView();

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("loading...");

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (!Thread.currentThread().isInterrupted()) {
						switch (msg.what) {
						case BiJiViewActivity.PROGRESS:
							mProgressDialog.show();
							break;
						case BiJiViewActivity.WEBVIEW:
							// hide keeps the dialog, so a later PROGRESS from a refresh can show
							// it again.
							mProgressDialog.hide();
							break;
						}
					}
					super.handleMessage(msg);
				}

			};

			loadView(webViewBiJi, url);

		}

	}

	/**
	 * Posts PROGRESS first so the spinner appears, then starts the load; the spinner stays up
	 * until the chrome client reports 100.
	 */
	private void loadView(final WebView webView, final String url) {
		mHandler.sendEmptyMessage(BiJiViewActivity.PROGRESS);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = true;
		
		// Back first walks through pages followed inside the WebView. Only when there is no
		// history left does it cancel the dialog and close the screen.
		if (webViewBiJi!=null && (keyCode == KeyEvent.KEYCODE_BACK && webViewBiJi.canGoBack())) {
			webViewBiJi.goBack();
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mProgressDialog!=null) {
				mProgressDialog.cancel();
			}
			finish();
		}else {
			// Every key other than back keeps the default handling.
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bi_ji_view, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean consumed = true;
		if (item.getItemId() == R.id.menu_bijiviewclose) {
			finish();
		} else if (item.getItemId() == R.id.menu_bijiviewrefresh) {
			if (!url.equals("")) {
				// Reloads the page now shown, so a followed link is refreshed instead of the
				// starting note. It falls back to the built url while the WebView has no address
				// yet.
				if (webViewBiJi.getUrl() == null) {
					loadView(webViewBiJi, url);
				} else {
					loadView(webViewBiJi, webViewBiJi.getUrl());
				}
			}
		} else {
			consumed = super.onMenuItemSelected(featureId, item);
		}
		return consumed;
	}

	// 隐藏webView缩放图标
	public void setZoomControlGone(WebView wv) {
		// From API 11 a setting hides the zoom buttons while pinch zoom keeps working; older
		// versions go through reflection instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wv.getSettings().setDisplayZoomControls(false); // 3.0以上的方法
		} else {
			setZoomControlGone2(wv);
		}
	}

	/**
	 * Replaces WebView's private zoom controller field with a new controller whose controls are
	 * hidden. Each reflection error is only printed, so a failure leaves the default buttons in
	 * place.
	 */
	private void setZoomControlGone2(View wv) {
		Class<?> classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					wv);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(wv, mZoomButtonsController);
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

	private void iniwebView() {

		webViewBiJi = (WebView) findViewById(R.id.webViewBiJi);

		// Built-in zoom turns on pinch gestures; setZoomControlGone below removes the buttons that
		// come with it.
		webViewBiJi.getSettings().setSupportZoom(true);
		webViewBiJi.getSettings().setBuiltInZoomControls(true);
		webViewBiJi.getSettings().setUseWideViewPort(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webViewBiJi.getSettings().setLoadWithOverviewMode(true);
		}
		webViewBiJi.getSettings().setJavaScriptEnabled(true);

		setZoomControlGone(webViewBiJi);

		webViewBiJi.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, so the pages join its history and the
				// back key in onKeyDown can return through them.
				view.loadUrl(url);
				return true;
			}
		});

		webViewBiJi.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final 100 percent callback hides the spinner; earlier values are
				// ignored.
				if (newProgress == 100) {
					mHandler.sendEmptyMessage(BiJiViewActivity.WEBVIEW);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	// Umeng 页数统计
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
