/*
 * Shows the result of a finished exam: points earned, maximum points and a grid of the questions
 * together with the chosen answers. The question list, the chosen answers and sql come from the
 * launching intent. initView must run before judgeScore because judgeScore writes into the text
 * views, and the ScoreAdapter is built afterwards from the same lists. Tapping a grid cell, or the
 * first pop-up menu entry, passes those lists on to ExamedActivity.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.ScoreAdapter;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.JudgeScore;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Description: 考试成绩
 */

public class ScoreExamActivity extends BCActivity implements View.OnClickListener, PopMenu.OnItemClickListener{
	private LinearLayout layoutBack;
	private ScoreAdapter adapter;
	private GridView gridView;
	private PopMenu popMenu;
	private LinearLayout layoutRight;
	/**
	 * Passed on to ExamedActivity under the key sjid and not otherwise read here.
	 */
	private String sql;
	
	private ArrayList<TiKu> tikus;
	/**
	 * Chosen answer for each question, index-aligned with tikus.
	 */
	private ArrayList<String> selectExam;
	
	private MarqueeText textTitle;
	private TextView textZqlv;
	private TextView textDfen;
	private TextView textZfen;
	
	/**
	 * Running total of points, starting at 0, added to once per question by judgeScore.
	 */
	private float socre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		initIntent();
		initView();
		judgeScore();
		adapter = new ScoreAdapter(this, tikus, selectExam);
		gridView.setAdapter(adapter);
	}

	void initIntent(){
		Bundle bundle = getIntent().getExtras(); 
		// Without extras, sql, selectExam and tikus all stay null.
		if(bundle != null){
			sql = bundle.getString("sql");
			selectExam = bundle.getStringArrayList("selectExam");
			tikus = (ArrayList<TiKu>) bundle.getSerializable("list");
		}
	}
	
	private void judgeScore() {
		// Each question's points come from JudgeScore.judge, given its getFenZhi value, the chosen
		// answer, the correct answer and the answer-type id. An ArrayIndexOutOfBoundsException for
		// one question leaves it out of the total, and the loop goes on.
		for (int i = 0; i < tikus.size(); i++) {
			try {
				socre += JudgeScore.judge(tikus.get(i).getFenZhi(), 
						selectExam.get(i), tikus.get(i).getDaAn(),
						tikus.get(i).getDaAnLeiXingId());
			} catch (ArrayIndexOutOfBoundsException e) {

			}
		}
		// A float prints with a decimal part, so 8 points shows as 8.0.
		textDfen.setText(socre+"");
		textZfen.setText(JudgeScore.ZongFen(tikus)+"");
		// The accuracy field always shows a dash and is not computed.
		textZqlv.setText("--");
		textTitle.setText(BaseConfig.CacheKcName);
	}
	
	private void initView() {
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutRight = (LinearLayout) findViewById(R.id.layout_add);
		layoutBack.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
		
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textZqlv = (TextView) findViewById(R.id.textZqlv);
		textDfen = (TextView) findViewById(R.id.textDfen);
		textZfen = (TextView) findViewById(R.id.textZfen);
		
		gridView = (GridView)findViewById(R.id.gridView);
		gridView.setOnItemClickListener(mOnItemOnclick);
	}
	
	AdapterView.OnItemClickListener mOnItemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle=new Bundle(); 
			// The tapped grid position goes out as index, along with sql and both lists; this
			// screen then closes itself.
			bundle.putInt("index", position);
			bundle.putString("sjid", sql);
			bundle.putSerializable("list",tikus);
			bundle.putStringArrayList("selectExam", selectExam);
			CommUtil.intentActivity(getApplicationContext(), ExamedActivity.class, bundle);
			finish();
		}
	};
	
	
	@Override
	public void onClick(View v) {
		if(v == layoutBack){
			this.finish();
		}
		else if(v == layoutRight){
			// A new PopMenu is built on every tap, filled from BaseConfig.scoreNames and
			// scoreIcons, and anchored below the tapped view.
			popMenu = new PopMenu(this);
			popMenu.addItems(BaseConfig.scoreNames, BaseConfig.scoreIcons);
			popMenu.setOnItemClickListener(this);
			popMenu.showAsDropDown(v);
		}
	}


	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0:
			// Unlike a grid tap, this entry sends no index and leaves this screen open.
			Bundle bundle=new Bundle(); 
			bundle.putString("sjid", sql);
			bundle.putSerializable("list",tikus);
			bundle.putStringArrayList("selectExam", selectExam);
			CommUtil.intentActivity(this, ExamedActivity.class, bundle);
			break;
		default:
			break;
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
