/*
 * Lets the user choose practice or exam mode for a question set, then forwards an SQL query over
 * K_TiKu to the chosen screen. initIntent builds that query from the launch extras in priority
 * order: a paper id (sjid), then a category column and value, then a wrong-question column and
 * value. Only the first case that matches is used. initView shows the set name. A click on
 * practice or exam passes the query under "sql" to LxActivity or KaoShiActivity and closes this
 * screen.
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
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

public class SelectWayActivity extends BCActivity implements View.OnClickListener {
	private LinearLayout layoutBack,layoutLx,layoutKs;
	private MarqueeText textTitle;
	/**
	 * Stays null when the extras match none of the three cases, and is then passed on as null.
	 */
	private String sql;//查询题目
	private String sjId,name;
	private String fenleiid;
	private String fenleiValue;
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
			sjId = bundle.getString("sjid");
			name = bundle.getString("name");
			String cuotiId = bundle.getString("cuoTiid");
			String cuotiValue = bundle.getString("cuoTivalue");
			// getInt yields 0 when "dongle" is absent, which selects the wrong-question query
			// without a DongLe filter.
			int dongle = bundle.getInt("dongle");
			if(name==null){
				// Falls back to the course name cached when a course was picked in
				// SelectKeChengActivity.
				name=BaseConfig.CacheKcName;
			}
			String queryNum=bundle.getString("queryNum");
			if(queryNum==null ||queryNum.equals("")){
				// Category and wrong-question queries are capped at this many rows, which is 100
				// when the extra is missing or empty.
				queryNum="100";
			}
			fenleiid = bundle.getString("fenleiid");
			fenleiValue = bundle.getString("value");
			// A paper query takes every question of that paper in question-number order, with no
			// row cap.
			if (sjId != null && !sjId.equals("")) {
				//拼接Sql语句
				sql = "SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
						+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi "
						+ "FROM K_TiKu WHERE ShiJuanId=" + sjId
						+ "  order by ShiJuanTiHao ASC";
			} else if (fenleiid != null && fenleiValue != null) {
				//按分类查询
				sql = "SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
						+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi "
						+ "FROM K_TiKu WHERE " +
						"YiZuo=0 AND ZhuanXiang<2 AND "+fenleiid + "=" + fenleiValue
						+ "  order by ShiJuanTiHao ASC limit 0,"+queryNum;
			}else if(cuotiId!=null && cuotiValue!=null){
				//按错题查询
				if(dongle!=0){
					// Example: dongle 2, cuoTiid "X", cuoTivalue "5" and no queryNum give the
					// condition DongLe=2 and Cuoti>0 AND X=5 with limit 0,100.
					sql = "SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
							+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi "
							+ "FROM K_TiKu WHERE DongLe="+dongle+" and Cuoti>0 AND " + cuotiId + "=" + cuotiValue
							+ "  order by ShiJuanTiHao ASC limit 0,"+queryNum;
				}else{
					sql = "SELECT shangci,biji,ShiYong,id,TiMu,DaAn,DaYi,"
							+ "DaAnLeiXingId,DaAnLeiXing,HuiDa,ShiJuanTiHao,FenZhi "
							+ "FROM K_TiKu WHERE Cuoti>0 AND " + cuotiId + "=" + cuotiValue
							+ "  order by ShiJuanTiHao ASC limit 0,"+queryNum;
				}
			}
			System.out.println(sql);
		}
	}

	private void initView() {
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(name);
		((TextView)findViewById(R.id.textView)).setText(name);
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
			SelectWayActivity.this.finish();
		} else if (v == layoutKs) {
			// 考试
			intentMoshiActivity(KaoShiActivity.class);
			SelectWayActivity.this.finish();
		}
	}

	/**
	 * 传递Value，跳转答题模式
	 * 
	 * @param type
	 */
	private void intentMoshiActivity(Class<?> type) {
		Bundle bundle = new Bundle();
		if(sjId!=null &&!sjId.equals("")){
			//练习次数加1
			String dataBase=CommUtil.openBaseUri(BaseConfig.CacheKcId+"", SelectWayActivity.this);
			BSQLiteHelper db=new BSQLiteHelper(dataBase);
			db.updateShiJuanCiShu(sjId);
		}
		bundle.putString("sql", sql);
		System.out.println("sql==我的=="+sql);
		CommUtil.intentActivity(SelectWayActivity.this, type, bundle);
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
