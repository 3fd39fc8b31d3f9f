/*
 * Lists exam papers in one ViewPager page per category in FENLEI, with one tab per category and an
 * underline cursor that slides under the selected tab. Every page holds a ListView whose adapter
 * is rebuilt from the course database on each onResume, so the attempt counts stay current.
 * Tapping a paper stores its name in BaseConfig.jixuName and opens SelectWayActivity with its id
 * and name. Tabs, pages, listViews and FENLEI are all indexed the same way, so they must stay the
 * same length.
 */
package com.callezo.exam.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.ShiJuan;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷列表：每个试卷分类一页，点击试卷进入选择做题方式
 */
public class SelectExamActivity extends BCActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	/**
	 * 试卷分类(K_ShiJuan.ShiJuanFenLei的值)，依次对应text1、text2两个标签
	 */
	private static final String[] FENLEI = { "真题", "模拟" };
	private TextView[] tabs;
	private ImageView cursor;
	private int cursorWidth;
	private ViewPager vPager;
	private List<View> views = new ArrayList<View>();
	/**
	 * Filled in initView with one ListView per category; loadShiJuan relies on index i matching
	 * FENLEI[i].
	 */
	private ListView[] listViews = new ListView[FENLEI.length];
	private BSQLiteHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_exam);
		db = new BSQLiteHelper(CommUtil.openBaseUri(BaseConfig.CacheKcId + "", this));
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		((MarqueeText) findViewById(R.id.textTitle)).setText(BaseConfig.CacheKcName);
		// Only two tab views exist, so adding a third category to FENLEI also needs a third tab
		// here, or the loop below goes out of bounds.
		tabs = new TextView[] { (TextView) findViewById(R.id.text1),
				(TextView) findViewById(R.id.text2) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setText(FENLEI[i]);
			tabs[i].setOnClickListener(this);
		}
		// 下划线宽度为屏幕的二分之一
		cursor = (ImageView) findViewById(R.id.cursor);
		// Each tab gets an equal share of the screen width. For example, 1080 px with two
		// categories gives a cursor 540 px wide.
		cursorWidth = getResources().getDisplayMetrics().widthPixels / FENLEI.length;
		cursor.getLayoutParams().width = cursorWidth;

		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < FENLEI.length; i++) {
			// Inflated without a parent, because ExamPagerAdapter adds each page view to the pager
			// container itself.
			View view = inflater.inflate(R.layout.layout_viewpage_item, null);
			listViews[i] = (ListView) view.findViewById(R.id.listView);
			listViews[i].setOnItemClickListener(this);
			views.add(view);
		}
		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new ExamPagerAdapter());
		vPager.setOnPageChangeListener(this);
		// Called by hand because the pager does not report the initial page, so tab 0 would
		// otherwise show no cursor position or highlight.
		onPageSelected(0);
	}

	/**
	 * 查询各分类的试卷(回到本页时刷新已做次数)
	 */
	private void loadShiJuan() {
		// Runs from onResume, after initView has filled listViews, and queries each category by
		// its FENLEI string.
		for (int i = 0; i < FENLEI.length; i++) {
			listViews[i].setAdapter(new ShiJuanAdapter(db.queryShiJuanList(FENLEI[i])));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				// Only moves the pager; the tab colours and cursor follow through onPageSelected.
				vPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the clicked list's own adapter, so the same listener serves every
		// page.
		ShiJuan shiJuan = (ShiJuan) parent.getAdapter().getItem(position);
		BaseConfig.jixuName = shiJuan.getName();// 继续做题时显示的名称
		Bundle bundle = new Bundle();
		bundle.putString("sjid", shiJuan.getId());
		bundle.putString("name", shiJuan.getName());
		CommUtil.intentActivity(this, SelectWayActivity.class, bundle);
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the underline to the selected tab. For example, page 1 with a 540 px cursor shifts
		// it to x = 540.
		cursor.setTranslationX(position * cursorWidth);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.bule : R.color.huise));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Serves the pre-built page views. Each view is returned as its own key, which
	 * isViewFromObject compares by identity.
	 */
	private class ExamPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View object is added again each time a page is instantiated, so destroyItem
			// must remove it before it can be re-added.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 试卷行：名称、时间、总分、已做次数
	 */
	private class ShiJuanAdapter extends BaseAdapter {
		/**
		 * Held by reference; loadShiJuan swaps whole adapters rather than mutating this list.
		 */
		private List<ShiJuan> list;

		ShiJuanAdapter(List<ShiJuan> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as-is, and all four text views are overwritten for every
			// position, so no stale text remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_slect_exam_item, parent, false);
			}
			ShiJuan sj = list.get(position);
			((TextView) convertView.findViewById(R.id.textName)).setText(sj.getName());
			((TextView) convertView.findViewById(R.id.text4)).setText("时间: " + sj.getShiJian() + "分钟");
			((TextView) convertView.findViewById(R.id.text5)).setText("总分: " + sj.getZongFen());
			((TextView) convertView.findViewById(R.id.textView)).setText("已做: " + sj.getCiShu() + "次");
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the papers each time the screen comes back, so the count of completed attempts
		// reflects any new attempt.
		loadShiJuan();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
