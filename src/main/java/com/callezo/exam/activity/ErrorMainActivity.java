/*
 * Shows the wrong-question groups for the current course and opens CuotiActivity for the tapped
 * group. The list is rebuilt from the course database on every onResume, so the counts are current
 * whenever the user returns from a drill. The back bar finishes the screen. Umeng session tracking
 * is paired in onResume and onPause.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

/**
 * 错题强化：全部的错题、需要记忆的、懂了的三组，点击第i组进入CuotiActivity(id=i)
 */
public class ErrorMainActivity extends BCActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private BSQLiteHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_error_main);
		// Opens the database of the course named by BaseConfig.CacheKcId. It is opened once here
		// and reused by every refresh in onResume.
		db = new BSQLiteHelper(CommUtil.openBaseUri(BaseConfig.CacheKcId + "", this));
		findViewById(R.id.layout_back).setOnClickListener(this);
		((MarqueeText) findViewById(R.id.textTitle)).setText(BaseConfig.CacheKcName);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 0全部的错题,1需要记忆的,2懂了的
		Bundle bundle = new Bundle();
		// The raw row position is the group key, so the strings returned by db.queryCuoti() must
		// keep that group order.
		bundle.putInt("id", position);
		CommUtil.intentActivity(this, CuotiActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// A fresh ArrayAdapter replaces the old one instead of updating it, so the list always
		// matches the latest db.queryCuoti() result.
		super.onResume();
		// 每次回到本页都刷新错题数
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_error_main_item,
				R.id.textName, db.queryCuoti()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
