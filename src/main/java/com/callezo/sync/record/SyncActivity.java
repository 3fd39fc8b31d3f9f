/*
 * Lets the user push the locally stored ZuoTi log to the server and pull records back, and shows
 * the last upload and download times kept in the userData.dat preferences under keys suffixed with
 * BaseConfig.CacheKcId. A button click fills the shared SyncRunnable's public fields and starts a
 * transfer. The worker thread reports back through this activity's handler, which updates the
 * database, preferences and labels. Uploads run in batches, summing the batch counts into one
 * final toast.
 */
package com.callezo.sync.record;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class SyncActivity extends BCActivity implements View.OnClickListener {

	private SyncRunnable sync;
	/**
	 * Filled by BSQLiteHelper.getZuoTiInfo and read back as two strings: index 0 is the batch
	 * count, later parsed as an int, and index 1 the ids later passed to updateZuoTiLog.
	 */
	private String[] arrTiMuId = { "", "" };

	/**
	 * upCountPer is the size of the latest batch; upCountAll sums batches across one upload click
	 * and is reset only when the upload button is pressed.
	 */
	private int upCountPer = 0;
	private int upCountAll = 0;
	private SharedPreferences userpre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		userpre = getSharedPreferences("userData.dat", MODE_PRIVATE);
		initView();
		// getInstance returns the one instance, now reporting to this screen's handler.
		sync = SyncRunnable.getInstance(handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_upload) {
			upCountAll = 0;
			uploadRecord();
		} else if (v.getId() == R.id.btn_download) {
			downloadRecord();
		} else if (v.getId() == R.id.layout_back) {
			// The SyncRunnable instance outlives this screen, so its transfer fields are cleared
			// before leaving, and a later visit starts with empty values.
			sync.strZuoTiLog = "";
			sync.uploadTime = "";
			sync.strTiMuCnt = "";
			sync.strTiMuIds = "";
			sync.downloadCount = 0;
			sync.downloadTime = "";
			finish();
		}
	}

	private void uploadRecord() {
		if (BaseConfig.UserName.equals("")) {
			CommUtil.toast(SyncActivity.this, "获取用户名失败,请重新登录!");
		} else {
			String strZuoTiLog = BSQLiteHelper.getZuoTiInfo(arrTiMuId);
			// An empty log string means no request is made and no progress dialog appears.
			if (strZuoTiLog.equals("")) {
				CommUtil.toast(SyncActivity.this, "没有新数据可上传!");
			} else {
				CommUtil.startProgressmDialog(SyncActivity.this, "数据正在上传中...");
				sync.strZuoTiLog = strZuoTiLog;
				// The time is taken before sending; on success this value, not the server's reply
				// time, is saved as the last upload time.
				sync.uploadTime = BSQLiteHelper.getDateTime();
				sync.strTiMuCnt = arrTiMuId[0];
				sync.strTiMuIds = arrTiMuId[1];
				sync.startUpload();
				BSQLiteHelper.getZuoTiInfo(arrTiMuId);
			}
		}
	}

	private void downloadRecord() {
		if (BaseConfig.UserName.equals("")) {
			CommUtil.toast(SyncActivity.this, "获取用户名失败,请重新登录!");
		} else {
			CommUtil.startProgressmDialog(SyncActivity.this, "数据正在下载中...");
			sync.downloadTime = getDownloadTime();
			sync.startDownload();
		}
	}

	/**
	 * Created on the main thread with no Looper argument, so messages posted by the worker threads
	 * are handled on the main thread, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SyncRunnable.upload_Success:
				// The database is updated with the sent ids before the count decides whether
				// uploadRecord reads a further batch.
				BSQLiteHelper.updateZuoTiLog(sync.strTiMuIds);
				upCountPer = Integer.parseInt(sync.strTiMuCnt);
				upCountAll += upCountPer;
				// A batch of 50 or more is taken to mean more may remain, so another upload
				// starts; for example, batches of 50 then 12 give upCountAll 62 and one toast
				// after the second.
				if (upCountPer >= 50) {
					CommUtil.startProgressmDialog(getApplicationContext(), "数据正在上传中...");
					uploadRecord();
				} else {
					// Only the last batch of a run saves the upload time.
					userpre.edit()
							.putString("uploadTime" + BaseConfig.CacheKcId,
									sync.uploadTime).commit();
					CommUtil.stopProgressmDialog(getApplicationContext());
					CommUtil.toast(getApplicationContext(), "成功上传" + upCountAll + "条记录!");
					TextView tv1 = (TextView) findViewById(R.id.textView1);
					tv1.setText("最近一次上传时间:\n" + sync.uploadTime);
				}
				break;
			case SyncRunnable.upload_Failure:
				CommUtil.stopProgressmDialog(getApplicationContext());
				CommUtil.toast(getApplicationContext(), "记录上传失败!");
				break;
			case SyncRunnable.download_Success:
				// The device time at completion is stored, and getDownloadTime hands it to the
				// next download.
				userpre.edit()
						.putString("downloadTime" + BaseConfig.CacheKcId,
								BSQLiteHelper.getDateTime()).commit();
				CommUtil.stopProgressmDialog(getApplicationContext());
				CommUtil.toast(getApplicationContext(), "成功下载" + sync.downloadCount + "条记录!");
				TextView tv3 = (TextView) findViewById(R.id.textView3);
				tv3.setText("最近一次下载时间:\n" + BSQLiteHelper.getDateTime());
				break;
			case SyncRunnable.download_Failure:
				CommUtil.toast(getApplicationContext(), "记录下载未完成");
				break;
			}
			// Runs after every case, so any shown progress dialog is dismissed whatever the result
			// code.
			CommUtil.stopProgressmDialog(getApplicationContext());
		}
	};

	private String getUserName() {
		String sharUser = userpre.getString("userName", "");
		return sharUser;
	}

	/**
	 * Sent as the starting point of a download; a fixed fallback timestamp is used when no
	 * download has been recorded for this CacheKcId.
	 */
	private String getDownloadTime() {
		String downTime = userpre.getString("downloadTime"
				+ BaseConfig.CacheKcId, "2014-02-27 11:11:11");
		return downTime;
	}

	private void initView() {
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.btn_download).setOnClickListener(this);
		findViewById(R.id.layout_back).setOnClickListener(this);
		// The labels show the stored times, or an all-zero placeholder before the first transfer.
		String upTime = userpre.getString("uploadTime" + BaseConfig.CacheKcId,
				"0000-00-00 00:00:00");
		String downTime = userpre.getString("downloadTime"
				+ BaseConfig.CacheKcId, "0000-00-00 00:00:00");
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv1.setText("最近一次上传时间:\n" + upTime);
		tv3.setText("最近一次下载时间:\n" + downTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent; the two calls are
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
