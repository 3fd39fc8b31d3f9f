/*
 * Receives a list of question items in the extra "obj" and hands it to updateCuotiGengxin on the
 * database of the course in BaseConfig.CacheKcId, then finishes. When the id string is "", "null"
 * or "0", nothing is written and the activity stays open on its layout.
 */
package com.callezo;

import android.app.Activity;
import android.os.Bundle;

import com.callezo.exam.R;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;

import java.util.ArrayList;

public class UpdateTiKuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_dialog);
		ArrayList<TiKu> tikus = (ArrayList<TiKu>) getIntent()
				.getSerializableExtra("obj");
		String kid = BaseConfig.CacheKcId + "";
		if (!kid.equals("") && !kid.equals("null") && !kid.equals("0")) {
			String dataBasePath = CommUtil.openBaseUri(kid, this);
			BSQLiteHelper db = new BSQLiteHelper(dataBasePath);
			db.updateCuotiGengxin(tikus);
			finish();
		}
	}
}
