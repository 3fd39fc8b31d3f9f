/*
 * Same practice-or-exam chooser, for a memory-review stage. The stage index arrives as the int
 * extra "jiyiid", and the query passed on selects the questions tagged with that jiyiid that carry
 * a memory time.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callezo.KaoShiActivity;
import com.callezo.LxActivity;
import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

public class SelectWayJiyiActivity extends BCActivity implements View.OnClickListener {
	private LinearLayout layoutBack,layoutLx,layoutKs;
	private MarqueeText textTitle;
	/**
	 * Stays 0 when the extra or the whole bundle is missing, since nothing else assigns it.
	 */
	private int jiyiId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectway);
		initIntent();
		initView();
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			jiyiId = bundle.getInt("jiyiid");
		}
	}

	private void initView() {
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		// Stages are shown one-based: jiyiId 2 produces the title for stage 3.
		String name="第"+(jiyiId+1)+"阶段记忆复习";
		textTitle.setText(name);
		((TextView)findViewById(R.id.textView)).setText(name);
		// Also stored globally, so later screens can read the stage name.
		BaseConfig.jixuName=name;
		layoutLx = (LinearLayout) findViewById(R.id.layout_lx);
		layoutKs = (LinearLayout) findViewById(R.id.layout_ks);
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);

		layoutLx.setOnClickListener(this);
		layoutKs.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == layoutBack) {
			// 返回
			this.finish();
		} else if (v == layoutLx) {
			// 练习
			intentMoshiActivity(LxActivity.class);
			// Finishing after the launch means going back from the answer screen skips this
			// chooser.
			SelectWayJiyiActivity.this.finish();
		} else if (v == layoutKs) {
			// 考试
			intentMoshiActivity(KaoShiActivity.class);
			SelectWayJiyiActivity.this.finish();
		}
	}

	/**
	 * 传递Value，跳转答题模式
	 * 
	 * @param type
	 */
	private void intentMoshiActivity(Class<?> type) {
		Bundle bundle = new Bundle();
		// Built at click time from jiyiId. Rows whose jiyishijian is the text 'null' or empty are
		// left out, and no order or limit is applied.
		String sql = "SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
				+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi "
				+ "FROM K_TiKu WHERE jiyishijian<>'null'AND "
				+ "jiyishijian<>'' AND jiyiid="+jiyiId;
		bundle.putString("sql", sql);
		CommUtil.intentActivity(SelectWayJiyiActivity.this, type, bundle);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
