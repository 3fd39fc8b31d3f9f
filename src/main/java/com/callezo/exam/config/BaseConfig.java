/*
 * Static settings shared across the process: fixed server addresses, key strings, dialog labels
 * with their icons, and mutable fields such as the current course id and the user name that any
 * code may change.
 */
package com.callezo.exam.config;

import com.callezo.exam.R;

public class BaseConfig {	
	//服务器地址
	public final static String URL = "http://www.exam-server.example/";
	/**
	 * Built from URL, so changing URL moves this service endpoint too.
	 */
	public final static String BASE_URL = URL + "pz.asmx";
	
	public final static String DOWN_URL = "http://down.exam-server.example";
	
	//缓存
	public static String CacheKcName;
	public static String JiHuoMa;
	public static String ZhuCeMa;
	public static String SD_Path = "";
	public static int syStatus=2;
	public static int CacheKcId=-1;//记录当前所在课程id
	public static String descKey1 = "DESKEY01";
	public static String descKey2 = "DESKEY02";
	public static String descMd51 = "MD5KEY01";
	public static String descMd52 = "MD5KEY02";
	public static String jixuName = "有需要继续的题目";
	public static boolean isMd5 = true;//加密key用md5，还是用下面的值？
	/**
	 * Kept index-aligned with itemIcon, one icon per label.
	 */
	public static String[] itemName = { "交卷", "字体"};
	public static int[] itemIcon = { R.drawable.logo, R.drawable.logo};
	//分数对话框所显示的项目
	public static String[] scoreNames = { "查看答案"};
	public static int[] scoreIcons = { R.drawable.logo};
	public static String UserName = "";
	
	//工程类
	public static boolean isGongchenglei = false;
	public static String gongchesnglei = "31,32,33,34,35,36,37,44,46,53,54,56,57,63,66,70,71";
}
