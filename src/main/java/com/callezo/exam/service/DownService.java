/*
 * Downloads one file named by the start intent into a bceduapk folder on external storage, or into
 * the cache directory. It shows progress in a notification and, on success, launches the package
 * installer for the file. onStartCommand picks the target paths and posts the first notification,
 * then starts a worker thread running updateRunnable. That thread calls downloadUpdateFile and
 * reports the outcome to updateHandler as DOWNLOAD_COMPLETE or DOWNLOAD_FAIL. The handler updates
 * the notification and stops the service. The worker thread and the handler share updateFile,
 * updateNotification and updatePendingIntent through the service's fields.
 */
package com.callezo.exam.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownService extends Service {
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	/**
	 * Only the last path segment of this name becomes the file name on disk, so "a/b.apk" is saved
	 * as "b.apk".
	 */
	private String title = "";// apk名称
	private String downUrl = "";
	private File updateDir = null;
	private File updateFile = null;

	/* 通知栏对象 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/* 通知栏跳转Intent */
	private PendingIntent updatePendingIntent = null;
	// 程序通知栏标识
	private int id = 13400;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both extras are needed: a null apkName makes new File(title) throw before any download
		// starts.
		title = intent.getStringExtra("apkName");
		downUrl = intent.getStringExtra("apkUrl");

		// When storage is mounted, external storage is always used. The cache directory is chosen
		// only if no earlier start has set updateFile; otherwise a later start with storage
		// unmounted reuses the previous path.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"bceduapk");
			updateFile = new File(updateDir.getPath(), new File(title).getName());
		} else if (updateFile == null) {
			updateDir = getCacheDir();
			updateFile = new File(updateDir.getPath(), new File(title).getName());
		}
		System.out.println("apk路径=="+updateFile.getAbsolutePath());
		// 建立通知栏显示
		updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 开始跳转
		Intent updateIntent = new Intent(this, DownService.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0); 
		updateNotificationManager.cancel(0);
		// 通知栏显示所用到的图片
		updateNotification.icon = android.R.drawable.arrow_down_float;
		updateNotification.tickerText = "开始下载";
		// The notification starts at "0%". downloadUpdateFile later overwrites this text with real
		// percentages.
		updateNotification.setLatestEventInfo(this, title, "0%",
				updatePendingIntent);
		updateNotificationManager.notify(id, updateNotification);
		// 开启新线程下载
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		return START_REDELIVER_INTENT;
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained once, when the runnable is built on the calling thread, and its
		 * what code is set just before it is sent.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			// Success is the default code; it is switched to failure only when zero bytes arrive
			// or an exception is thrown.
			message.what = DOWNLOAD_COMPLETE;
			try {
				// 增加权限<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE">;</uses-permission>
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数
				// 增加权限<uses-permission
				// android:name="android.permission.INTERNET">;</uses-permission>
				long downloadSize = downloadUpdateFile(downUrl, updateFile);// 这个是下载的重点，是下载的过程

				// An empty response body returns 0 and is reported as a failure, just like an
				// exception.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载更新文件
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		// downLoadFileSize holds the last reported percentage step (a multiple of 5), not a byte
		// count.
		int downLoadFileSize = 0;
		int nowsize = 0;

		long size = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (nowsize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + nowsize
						+ "-");
			}
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(20 * 1000);
			int updateTotalSize = httpConnection.getContentLength();
			// Only 404 is rejected here. For other error codes, HttpURLConnection.getInputStream
			// throws an IOException, which also ends in DOWNLOAD_FAIL.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();// 获取网络数据流
			// Append mode is off, so a partial file left by an earlier attempt is truncated rather
			// than extended.
			fos = new FileOutputStream(saveFile, false);// 文件输出流
			byte[] buffer = new byte[4096];// 可以理解为缓存
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);// 往文件写数据
				size += readsize;
				// The first chunk always posts an update and sets the step to 5. After that, an
				// update is posted only when the percent minus 5 exceeds the step. For example,
				// with step 5 and 11% done, 6 > 5 posts "11%" and moves the step to 10. The step
				// rises by only 5 per chunk, so after a large jump it catches up over several
				// reads.
				if (downLoadFileSize == 0
						|| (int) (size * 100 / updateTotalSize)
								- 5 > downLoadFileSize) {// 为了告诉下载的百分比
					downLoadFileSize += 5;
					updateNotification.setLatestEventInfo(this, "正在下载",
							(int) (size * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					updateNotificationManager.notify(id, updateNotification);

				}
			}
		} finally {
			// Cleanup runs even when reading fails, and the exception still propagates to run,
			// which turns it into DOWNLOAD_FAIL.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
		// Returns the total number of bytes written to saveFile.
		return size;
	}

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK, or
				// startActivity throws.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updatePendingIntent = PendingIntent.getActivity(
						DownService.this, 0, installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND; // 铃声提醒
				updateNotification.setLatestEventInfo(DownService.this, title,
						"下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(id, updateNotification);

				// 取消通知，启动安装并停止服务
				updateNotificationManager.cancel(id);
				startActivity(installIntent);
				DownService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(DownService.this, title,
						"下载失败。", updatePendingIntent);
				updateNotificationManager.notify(id, updateNotification);
				DownService.this.stopSelf();
				break;
			default:
				DownService.this.stopSelf();
				break;
			}
		}
	};

}
