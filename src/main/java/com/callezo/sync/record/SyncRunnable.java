/*
 * Holds the parameters of one upload and one download in public fields set by the caller, runs
 * each transfer on a new thread and posts its outcome code to the current handler. A single shared
 * instance is kept, and getInstance swaps in the newest handler. Downloads fetch pages of count
 * rows starting at index 1, and the syncBack callback advances the page, retries a failure, or
 * ends the run.
 */
package com.callezo.sync.record;

import android.os.Handler;

import com.callezo.http.Http;
import com.callezo.inf.SyncDownloadBack;

/**
 * 提供上传下载开始方法，需设置上传的作题信息，下载需设置上一次下载时间和标识段
 * 
 */
public class SyncRunnable {

	/**
	 * Result codes sent as Message.what; the activity switches on them.
	 */
	public static final int upload_Failure = -1;// 上传失败
	public static final int download_Failure = -11;// 下载失败
	public static final int upload_Success = 1;// 上传成功
	public static final int download_Success = 11;// 下载成功
	public static final int download_Cancel = 10;// 下载取消

	private static SyncRunnable instance;

	private int count = 30;

	// 存储上传下载的信息
	public String strZuoTiLog = "";
	public String uploadTime = "";
	public String strTiMuIds = "";
	public String strTiMuCnt = "";

	public String downloadTime = "";
	public int downloadCount = 0;
	private Http http = null;
	/**
	 * Failed page requests retried so far in the current download; reset only in startDownload, so
	 * the limit covers the whole run, not each page.
	 */
	private int httpCount = 0;

	private Handler handler;

	public SyncRunnable(Handler handler) {
		super();
		this.handler = handler;
		http = new Http();
	}

	public static SyncRunnable getInstance(Handler handler) {
		if (instance == null) {
			instance = new SyncRunnable(handler);
		}
		// Rebinding on every call means results go to the screen that asked last, not the one that
		// created the instance.
		instance.handler = handler;
		return instance;
	}

	public void startUpload() {
		new Thread(uploadRunnable).start();
	}

	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// A fresh Http is used here, so uploads do not touch the field whose downloadCount the
			// download pages accumulate.
			Http http = new Http();
			String result = http.postUpload(strZuoTiLog, uploadTime);
			// Only the exact reply "true" counts as success; null, empty or any other text is
			// reported as upload_Failure.
			if (result != null && !result.equals("")) {
				System.out.println(result);
				if (result.equals("true")) {
					handler.sendEmptyMessage(upload_Success);
				} else {
					handler.sendEmptyMessage(upload_Failure);
				}
			} else {
				handler.sendEmptyMessage(upload_Failure);
			}
		}
	};

	public void startDownload() {
		// Each download restarts at page 1 with no retries used.
		index = 1;
		httpCount = 0;
		new Thread(downloadRunnable).start();
	}

	Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			downLog();
		}
	};
	private int index = 1;
	/**
	 * -1下载失败,1继续下载下一页,2下载完成,0下载取消
	 */
	SyncDownloadBack syncBack = new SyncDownloadBack() {

		@Override
		public void callBack(int code) {
			// Each page result re-enters here, and Success requests the next page, so pages are
			// fetched one after another.
			if (code == SyncDownloadBack.Success) {
				index++;
				downLog();
			} else if (code == SyncDownloadBack.Over) {
				// The shared Http accumulates the row count over all pages; it is copied out and
				// zeroed so the next download counts from zero.
				downloadCount = http.downloadCount;
				http.downloadCount = 0;
				handler.sendEmptyMessage(download_Success);
			} else if (code == SyncDownloadBack.Faiture) {
				// After the first failure up to six retries are made; the seventh failed call in a
				// run sends download_Failure.
				if (httpCount == 6) {
					handler.sendEmptyMessage(download_Failure);
				} else {
					httpCount++;
					downLog();
				}
			} else if (code == 0) {
				handler.sendEmptyMessage(download_Cancel);
			}
		}
	};

	private void downLog() {
		// Requests page index of count rows using downloadTime, passing syncBack so the page
		// result re-enters callBack.
		http.postDownload(downloadTime, count, index, syncBack);
	}
}
