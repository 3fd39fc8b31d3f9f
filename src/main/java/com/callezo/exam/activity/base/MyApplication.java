/*
 * Keeps one application-wide instance and a list of activities that can all be finished at once by
 * exit().
 */
package com.callezo.exam.activity.base;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用类，保存所有打开的activity，方便退出程序
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public MyApplication() {
		// The platform creates the Application, and this constructor publishes it as the shared
		// instance.
		instance = this;
	}

	// activity的构造函数在onCreate之前调用，所以这里不能返回null
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有activity，退出程序
	public void exit() {
		// Finishes every registered activity and then empties the list, so a later exit() does not
		// touch finished activities.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
