/*
 * Downloads a URL into a file in one blocking call, replacing any existing file, and reports a
 * failure as a toast shown on the main thread.
 */
package com.callezo.exam.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载工具类
 * 
 */
public class DownloadUtil {

	/**
	 * Returns true once the whole body is written and false on any exception. The toast is posted
	 * through the main looper so that this method can run on a worker thread.
	 */
	public boolean downloadFile(String murl, String fileName, final Context c) {

		File file;
		InputStream is = null;

		URL url = null;
		try {
			file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			// Parent folders are created first, so fileName must include a parent directory.
			file.getParentFile().mkdirs();
			file.createNewFile();
			url = new URL(murl);

			URLConnection con = url.openConnection();
			// 设置请求超时为25s
			con.setConnectTimeout(25 * 1000);
			// 设置读取数据超时为25s
			con.setReadTimeout(25 * 1000);

			is = con.getInputStream();
			byte bs[] = new byte[2048];
			int len;
			OutputStream os = new FileOutputStream(fileName);

			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
			return true;
		} catch (final Exception e) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
	}

}
