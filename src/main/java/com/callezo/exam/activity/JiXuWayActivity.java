/*
 * Lets the user resume the saved session for the paper passed in the "name" extra, either as
 * practice (LianXiJiXuActivity) or as an exam (ExamJiXuActivity). The name is shown in both title
 * views and stored in BaseConfig.jixuName before either option is chosen. Choosing an option
 * launches the target and closes this chooser.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

/**
 * 继续做题：选择以练习或考试的方式继续上次保存的题目
 */
public class JiXuWayActivity extends BCActivity implements View.OnClickListener {
	private LinearLayout layoutBack,layoutLx,layoutKs;
	private MarqueeText textTitle;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectway);
		// The title comes only from the launching intent. Without the extra, both text views and
		// BaseConfig.jixuName get null.
		name = getIntent().getStringExtra("name");
		initView();
	}

	private void initView() {
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(name);
		((TextView)findViewById(R.id.textView)).setText(name);
		// The name is written to global state as soon as the view is built, so the continuation
		// screens can read it whichever option is chosen.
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
			CommUtil.intentActivity(this, LianXiJiXuActivity.class);
			// Finishing after the launch takes this chooser off the back stack, so Back from the
			// resumed session skips it.
			this.finish();
		} else if (v == layoutKs) {
			// 考试
			CommUtil.intentActivity(this, ExamJiXuActivity.class);
			this.finish();
		}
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
