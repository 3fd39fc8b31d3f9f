/*
 * Keeps one string setting, "num", in a private preferences file; query returns "30" until commit
 * stores another value.
 */
package com.callezo.exam.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTools {

	private SharedPreferences sp;

	public SharedPreferencesTools(Context context) {
		sp = context.getSharedPreferences("numSetting.dat",
				Context.MODE_PRIVATE);
	}

	public void commit(String num) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("num", num);
		editor.commit();
	}

	public String query() {
		return sp.getString("num", "30");
	}
}
