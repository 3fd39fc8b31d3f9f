package com.callezo.exam.util;

import android.content.Context;

/**
 * 手机信息
 */
public class PhoneUtil {

	public static int versionCode(Context context) {
		return CommUtil.getAppVersion(context);
	}

	public static String versionName(Context context) {
		return CommUtil.getAppVersionName(context);
	}
}
