/*
 * Makes blocking form POSTs to the exam server for wrong-question updates, uploading the answer
 * log and downloading it page by page. Every request goes through post, which adds the user and
 * course fields and returns the body or null. postUpload and postDownload unwrap the XML string
 * through CommUtil.pullJiHuoMa. postDownload writes each non-empty page into the question bank and
 * adds its record count to downloadCount. The caller keeps requesting pages while the callback
 * reports Success.
 */
package com.callezo.http;

import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.inf.SyncDownloadBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步网络请求，须在子线程中调用。均为 POST BaseConfig.BASE_URL + "/名称"，表单UTF-8编码，
 * 每次都带 username=BaseConfig.UserName 和 kechengid=BaseConfig.CacheKcId：
 * cuotigengxin(shijian=上次错题更新时间) 返回 <Table> 行的XML(同XmlParse.pullCuotiGengxin)；
 * shangchuan(zuotilog=做题记录, shijian=上传时间) 返回 <string>true</string> 表示成功；
 * xiazai(shijian=上次下载时间, count=每页条数, index=页码从1开始) 返回 <string>，内容是
 * shijian之后的做题记录的第index页，格式同BSQLiteHelper.getZuoTiInfo(首段字段名，记录以~分隔、以@结尾)，
 * 没有记录时为空字符串；少于count条表示最后一页。
 */
public class Http {

	// 已下载的记录条数
	public int downloadCount = 0;

	/**
	 * 错题更新
	 * 
	 * @param shijian
	 *            上次更新时间
	 * @return 服务器返回的XML，失败时为null
	 */
	public String postUpdateCuoTi(String shijian) {
		return post("cuotigengxin", "shijian", shijian);
	}

	/**
	 * 上传做题记录
	 * 
	 * @return 成功时为"true"，失败时为null或其他
	 */
	public String postUpload(String strZuoTiLog, String uploadTime) {
		String result = post("shangchuan", "zuotilog", strZuoTiLog, "shijian", uploadTime);
		try {
			// A failed request and a failure to unwrap the response both come back as null.
			return result == null ? null : CommUtil.pullJiHuoMa(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载一页做题记录并写入题库，结果通过back返回：
	 * Success 还有下一页，Over 下载完成，Faiture 失败
	 */
	public void postDownload(String downloadTime, int count, int index, SyncDownloadBack back) {
		String result = post("xiazai", "shijian", downloadTime, "count", count + "", "index", index + "");
		String log = null;
		try {
			log = result == null ? null : CommUtil.pullJiHuoMa(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A transport failure or a response that cannot be unwrapped ends the paging with Faiture;
		// nothing is written.
		if (log == null) {
			back.callBack(SyncDownloadBack.Faiture);
			return;
		}
		// 首段是字段名，其余每段一条记录
		int size = log.length() == 0 ? 0 : log.split("@").length - 1;
		// The first "@"-separated segment is the header, so a page "h@a@b" gives 3 segments and a
		// size of 2. The trailing empty piece after a final "@" is dropped by split. An empty
		// string counts as 0.
		if (size > 0) {
			BSQLiteHelper.updateK_TiKu(log);
			downloadCount += size;
		}
		// A short page means the server has no more. For example, count 50 with 20 records gives
		// Over, while a full 50 gives Success so the caller asks for index + 1.
		back.callBack(size < count ? SyncDownloadBack.Over : SyncDownloadBack.Success);
	}

	/**
	 * POST表单，params为名称、值交替
	 * 
	 * @return 响应内容，失败时为null
	 */
	private String post(String name, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// BaseConfig.UserName is encoded here, so a null name throws and post returns null.
			body.append("username=").append(URLEncoder.encode(BaseConfig.UserName, "UTF-8"));
			body.append("&kechengid=").append(BaseConfig.CacheKcId);
			// params are read as name and value pairs. An odd count throws out of bounds, which is
			// caught and gives null; the names themselves are appended unencoded.
			for (int i = 0; i < params.length; i += 2) {
				body.append("&").append(params[i]).append("=")
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(BaseConfig.BASE_URL + "/" + name)
					.openConnection();
			// The 20-second connect and read timeouts bound how long the calling worker thread can
			// block.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is treated as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
