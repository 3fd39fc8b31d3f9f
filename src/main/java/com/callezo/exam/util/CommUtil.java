/*
 * Static helpers used across the app: app version lookup, picking a storage root and building data
 * paths under it, one shared progress dialog, activity launching, toasts, pull parsing of XML
 * replies, zip extraction, HTTP downloads with progress messages, a network-type check and
 * recursive deletion. The path helpers fit together: SaveDatabasePath picks a root ending in
 * "/Callezo/", openBaseUri appends kid and "/d/data.dat" to it, and UnZipFolder unpacks a zip into
 * unzipDirectory/kid with the zip's own folder layout. The only shared state is the static dialog,
 * so startProgressmDialog and stopProgressmDialog must be called in pairs.
 */
package com.callezo.exam.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.callezo.exam.R;
import com.callezo.exam.bean.FenLei;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class CommUtil {

	/**
	 * Single dialog shared by startProgressmDialog and stopProgressmDialog; it keeps the Context
	 * it was built with until stop clears it.
	 */
	private static ProgressDialog pd;

	/**
	 * 获得版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		// Stays -1 when the package lookup fails, so callers can tell a failure from a real
		// version code.
		int versionCode = -1;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获得版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		// Falls back to an empty string when the package lookup fails.
		String versionName = "";
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取课程下载地址
	 * 
	 * @param kid
	 * @return
	 */
	public static String getKechengUrl(String kid) {
		// Builds a fixed download address with kid inserted as a path segment; kid is not encoded,
		// so it must already be usable in a URL path.
		return "http://down.exam-courses.example/main/" + kid + "/sk/k.zip";
	}

	/**
	 * 获取本地数据库位置
	 * 
	 * @param kid
	 * @param c
	 * @return
	 */

	public static String openBaseUri(String kid, Context c) {

		// SaveDatabasePath always ends in a slash, so kid "12" gives <root>12/d/data.dat.
		return SaveDatabasePath(c) + kid + "/d/data.dat";
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param Path
	 * @return
	 */
	private static boolean fileIsExists(String Path) {
		File file = new File(Path);
		return file.exists();
	}

	/**
	 * 判断数据存储的SD卡或手机内存
	 * 
	 * @return
	 */
	//i 如果有一个sd卡有Bcedu文件夹 则将路径返回
	//ii 否则判断哪个sd卡有空间 创建Bcedu 并返回
	//iii sd卡都没有空间 将内部路径返回
	public static String SaveDatabasePath(Context context) {
		// Picks the root in a fixed priority. An existing Callezo folder wins first: on the
		// external root, then on the root with 0, 1 or 2 appended, then in internal storage.
		// Failing those, it takes a mounted, writable external root, then a writable numbered
		// sibling, then internal storage. The result always ends in "/Callezo/".
		String neibuPath = context.getFilesDir().getAbsolutePath() + "/Callezo/";
		// Internal storage is the default. It is also the result when external storage is mounted
		// but not writable, because that branch only overrides the default when canWrite is true.
		String path = neibuPath;// 系统内存
		String sdString = Environment.getExternalStorageDirectory().getPath();
		// The trailing slash is stripped so that the numbered variants become sibling names:
		// "/storage/emulated/" becomes "/storage/emulated", which gives
		// "/storage/emulated0/Callezo/" below.
		if (sdString != null && !sdString.equals("")
				&& sdString.endsWith("/")) {
			sdString = sdString.substring(0, sdString.length() - 1);
		} else if (sdString == null || sdString.equals("")) {
			// A null or empty external path falls back to a fixed mount point.
			sdString = "/mnt/sdcard";
		}
		String waizhiSD = sdString + "/Callezo/";
		String neizhiSD = sdString + "0/Callezo/";
		String neizhiSD1 = sdString + "1/Callezo/";
		String neizhiSD2 = sdString + "2/Callezo/";
		// Existing folders are checked before free space, so data written earlier keeps being
		// found even if the mount state changes later.
		if (fileIsExists(waizhiSD)) {
			path = waizhiSD;// 先判断有Bcedu文件夹存不存在
		} else if (fileIsExists(neizhiSD)) {
			path = neizhiSD;
		} else if (fileIsExists(neizhiSD1)) {
			path = neizhiSD1;
		} else if (fileIsExists(neizhiSD2)) {
			path = neizhiSD2;
		} else if (fileIsExists(neibuPath)) {
			path = neibuPath;
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 再判断有存储卡没有
			if (new File(sdString).canWrite()) {
				path = waizhiSD;// 存在存储卡 且能写入 使用外置sd卡路径
			}
		} else if (new File(sdString + "0").exists()
				&& new File(sdString + "0").canWrite()) {
			path = neizhiSD;
		} else if (new File(sdString + "1").exists()
				&& new File(sdString + "1").canWrite()) {
			path = neizhiSD1;
		} else if (new File(sdString + "2").exists()
				&& new File(sdString + "2").canWrite()) {
			path = neizhiSD2;
		} else {// 剩下的就只有使用系统内存路径了
			path = neibuPath;
		}

		return path;
	}

	/**
	 * 检测是否存在及可写的SD卡
	 * 
	 * @return
	 */
	public static int ExistSDCard() {
		// Returns 1 when primary external storage is mounted. Otherwise it returns 2, 3 or 4 for
		// the first existing, writable fixed mount point, in the order checked, and -1 when none
		// qualifies.
		int i = -1;
		File file = new File("/mnt/sdcard2");
		File file1 = new File("/mnt/sdcard1");
		File file2 = new File("/mnt/sdcard0");

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			i = 1;// android.os.Environment.getExternalStorageDirectory()
		} else if (file.exists() && file.canWrite()) {
			i = 2;// "/mnt/sdcard2"
		} else if (file1.exists() && file1.canWrite()) {
			i = 3;// "/mnt/sdcard1"
		} else if (file2.exists() && file2.canWrite()) {
			i = 4;// "/mnt/sdcard0"
		}
		return i;
	}

	// 显示progress
	public static void startProgressmDialog(Context context, String message) {
		try {
			// The dialog is created once and reused; later calls only change its message, and the
			// Context they pass is ignored.
			if (null == pd) {
				pd = new ProgressDialog(context, R.style.CustomDialog);
			}
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(message);
			pd.show();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// 关闭progress
	public static void stopProgressmDialog(Context context) {
		if (null != pd) {
			pd.dismiss();
			// Clearing the field makes the next start build a fresh dialog with its own Context.
			pd = null;
		}
	}
	/**
	 * 判断字符串是否为空
	 * 
	 * @param res
	 * @return
	 */
	public static boolean vidateStr(String... res) {
		// Returns true only if every argument is non-null and non-empty, and it stops at the first
		// failure; with no arguments it returns true.
		boolean flag = true;
		for (int i = 0; i < res.length; i++) {
			if (null == res[i] || res[i].equals("")) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	public static void intentActivity(Context c, Class classs) {
		Intent it = new Intent();
		// NEW_TASK lets this start an activity from a non-activity Context; the id/name overload
		// below does not set it.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setClass(c, classs);
		c.startActivity(it);
	}

	public static void intentActivity(Context c, Class classs, Bundle bundle) {
		Intent it = new Intent();
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setClass(c, classs);
		it.putExtras(bundle);
		c.startActivity(it);
	}

	public static void intentActivity(Context c, Class classs, String id,
			String name) {
		Intent it = new Intent();
		it.setClass(c, classs);
		// The extras go under the keys "id" and "name", and the target activity must read them
		// with the same keys.
		it.putExtra("id", id);
		it.putExtra("name", name);
		c.startActivity(it);
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * pull 字符串数组
	 * 
	 * @param xmlStr
	 * @return
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 */
	public static String[] pullStr(String xmlStr)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		// Only the text of the last <string> element is kept. It is then split on a literal '|',
		// escaped because split takes a regex, so "a|b|c" gives three entries.
		String results = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("string".equals(parser.getName())) {
					results = parser.nextText();
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return results.split("\\|");
	}

	/**
	 * pull 课程集合
	 * 
	 * @param xmlStr
	 * @return
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 */
	public static List<FenLei> pullKeChengFeiLei(String xmlStr)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		System.out.println(xmlStr);
		// Each <Table> element becomes one FenLei. It is created on the start tag, filled from its
		// child id and name tags, and added only on the matching end tag; tag names match
		// case-insensitively.
		List<FenLei> list = new ArrayList<FenLei>();
		FenLei fenlei = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("Table".equalsIgnoreCase(parser.getName())) {
					fenlei = new FenLei();
				} else if (parser.getName().equalsIgnoreCase("id")) {
					fenlei.setId(parser.nextText());
				} else if (parser.getName().equalsIgnoreCase("name")) {
					// Fixed prefixes are removed from the name text, longest pattern first, so the
					// shorter patterns do not leave fragments behind.
					fenlei.setName(parser.nextText().replace("2010年国家", "")
							.replace("2010年", "").replace("2010", ""));
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("Table")
						&& fenlei != null) {
					list.add(fenlei);
					// Reset so the next Table starts from a fresh object.
					fenlei = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return list;
	}

	/**
	 * pull 激活码
	 * 
	 * @param xmlStr
	 * @return
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 */
	public static String pullJiHuoMa(String xmlStr)
			throws org.xmlpull.v1.XmlPullParserException, IOException {
		// Stays null when no <string> element appears; otherwise the method returns the text of
		// the last one.
		String anyType = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("string".equalsIgnoreCase(parser.getName())) {
					anyType = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return anyType;
	}

	/**
	 * 解压文件夹
	 * 
	 * @param zipName
	 * @param path
	 * @param imagePath
	 * @throws Exception
	 */
	public static void UnZipFolderShiJuan(String zipName, String path,
			String imagePath) throws Exception {
		// Reads entries in sequence. A data.dat at the zip root or under d/ is written to the
		// exact file path. Every other entry whose name contains "u/" is flattened into
		// imagePath/u/ by its last name segment, and all other entries are ignored.
		File zipFile = new File(zipName);
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			// 获取upzip文件
			if (szName.equals("data.dat") || szName.equals("d/data.dat")) {
				File file = new File(path);
				File parent = new File(file.getParent());
				if (!parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				while (true) {
					// ZipInputStream.read returns -1 at the end of the current entry, not the
					// whole archive, so this loop copies exactly one entry.
					int len = inZip.read(buffer);
					if (len == -1) {
						break;
					}
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			} else if (szName.equals("u/")) {
			
			} else {
				if (szName.contains("u/")) {
					// Example: "x/u/pic.png" is written to imagePath + "/u/pic.png". Two entries
					// with the same last segment overwrite each other.
					int i = szName.lastIndexOf("/");
					String paths = imagePath + "/u/"
							+ szName.substring(i + 1, szName.length());
					
					File file = new File(paths);
					System.out.println("文件地址" + paths);
					File parent = new File(file.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}
					file.createNewFile();

					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					while (true) {
						int len = inZip.read(buffer);
						if (len == -1) {
							break;
						}

						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}

			}
		}
		inZip.close();
		// The zip is removed only after every entry has been read; an exception earlier leaves it
		// on disk.
		zipFile.delete();
	}

	/**
	 * 解压文件夹
	 * 
	 * @param zipFilePath
	 *            文件路径
	 * @param unzipDirectory
	 *            解压后的地址
	 * @param kid
	 *            课程id
	 * @throws java.io.IOException
	 */
	public static void UnZipFolder(String zipFilePath, String unzipDirectory,
			String kid) throws IOException {
		File file = new File(zipFilePath);
		ZipFile zipFile = new ZipFile(file);
		// 创建解压地址
		File unzipFile = new File(unzipDirectory + "/" + kid);
		if (unzipFile.exists()) {
			// File.delete removes only an empty directory, so a folder with content stays and its
			// files are overwritten entry by entry.
			unzipFile.delete();
		}
		unzipFile.mkdirs();

		// 枚举压缩文件内的文件，跳过路径中含 s/ 的条目
		for (Enumeration<?> entries = zipFile.entries(); entries
				.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Re-decodes the entry name from its ISO-8859-1 bytes using the platform default
			// charset.
			String entryName = new String(entry.getName().getBytes("ISO8859_1"));
			// This is a substring test, so any entry whose path contains "s/" is skipped,
			// including names such as "docs/a.txt".
			if (entryName.contains("s/")) {
				continue;
			}
			File target = new File(unzipFile.getAbsolutePath() + "/" + entryName);
			// Entries whose canonical path lands outside the kid folder, such as "../x", are
			// skipped.
			if (!isInsideDirectory(unzipFile, target)) {
				continue;
			}
			// 是目录直接创建路径
			if (entry.isDirectory()) {
				// 创建路径
				target.mkdirs();
			} else {
				// 是文件
				InputStream input = zipFile.getInputStream(entry);
				// 如果父路径不存在
				if (!target.getParentFile().exists()) {
					// Parent folders are created on demand because a file entry may come before
					// its directory entry, or with no directory entry at all.
					target.getParentFile().mkdirs();
				}
				OutputStream output = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int readLen = 0;
				while ((readLen = input.read(buffer, 0, 8192)) != -1) {
					output.write(buffer, 0, readLen);
				}
				input.close();
				output.flush();
				output.close();
			}
		}
		zipFile.close();
	}

	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		// Canonical paths resolve ".." and links before the comparison. The separator suffix keeps
		// "/a/12x" from counting as inside "/a/12".
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 *            下载地址
	 * @param file
	 *            保存地址
	 * @param handler
	 *            处理
	 * @param isCancel
	 *            是否取消
	 * @return =0 下载失败；=1 下载成功；=2 取消下载;=-1 未知错误
	 */
	public static int downFile(String url, String file, Handler handler,
			AtomicBoolean isCancel) {
		// Result codes: 1 finished, 2 cancelled with the partial file left on disk, 0 for a
		// non-200 status, -1 for any exception.
		int code = -2;
		try {
			HttpGet request = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] bs = new byte[1024];
				int len;
				
				// Progress is a running percentage: each chunk adds 100 * len / total, so 1024
				// bytes of a 4096-byte body add 25.
				long lenght = response.getEntity().getContentLength();
				float mlenght = lenght;
				float temp = 0;
				float progress = 0;
				// Cancellation is checked before each read, so it takes effect after at most one
				// more chunk.
				while (isCancel.get() == false && (len = is.read(bs)) != -1) {
					fos.write(bs, 0, len);
					 temp = 100 * (float)len/mlenght;
					 progress += temp;
					// 发送处理消息
					Message msg = new Message();
					// Each chunk posts a message with what=2 and a Float percentage as obj;
					// handler must be non-null, and it processes these on its own thread.
					msg.what = 2;
					msg.obj = progress;
					handler.sendMessage(msg);

				}
				Log.v("tag", "文件完成" + isCancel.get());
				fos.close();
				is.close();
				return isCancel.get() ? 2 : 1;
			} else {
				code = 0;
			}
		} catch (FileNotFoundException e) {
			code = -1;
		} catch (Exception e) {
			code = -1;
			Log.e("tag", "下载出错；");
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 文件下载
	 * 
	 * @param mUrl
	 * @param path
	 * @throws java.io.IOException
	 */
	public static void downFile2(String mUrl, String path) throws IOException {
		// Copies the URL body straight to path, with no timeouts and no progress reports; failures
		// propagate as IOException.
		URL url;
		url = new URL(mUrl);

		URLConnection con = url.openConnection();
		InputStream is = con.getInputStream();
		byte[] bs = new byte[1024];
		int len;
		OutputStream os = new FileOutputStream(path);
		while ((len = is.read(bs)) != -1) {
			os.write(bs, 0, len);
		}
		os.close();
		is.close();

	}

	// 使用ConnectivityManager获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	/**
	 * 获取当前无线类型
	 * 
	 * @param context
	 * @return = 0 没有可用的wifi；=1 有可用的wifi；=-1 没联网
	 */
	public static int getNetWorkType(Context context) {
		// Returns -1 when there is no active network and 1 when the Wi-Fi network reports
		// available; otherwise it returns 0, meaning connected some other way.
		int mNetWorkType = 1;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			mNetWorkType = -1;
		} else {
			NetworkInfo networkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isAvailable()) {// 有可用的wifi
				mNetWorkType = 1;
			} else {
				mNetWorkType = 0;
			}
		}
		return mNetWorkType;
	}

	/**
	 * 删除文件 或文件夹
	 * 
	 * @param file
	 * @return
	 */
	public static boolean delete(File file) {
		// Removes a file or a whole directory tree. Returns true for a file without checking its
		// delete result, the final delete result for a non-empty folder, and false for a path that
		// is neither, such as a missing one.
		boolean b = false;
		if (file.isFile()) {
			file.delete();
			b = true;
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				b = true;
			} else {
				for (int i = 0; i < childFiles.length; i++) {
					// Children are deleted first because a directory can only be deleted once it
					// is empty.
					delete(childFiles[i]);
				}
				b = file.delete();
			}
		}
		return b;
	}
}
