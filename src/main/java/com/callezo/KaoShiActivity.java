/*
 * Runs a fresh exam session on the same layout. The intent's query string selects questions from
 * the course database opened from the cached id, and the load runs on a worker thread. The handler
 * then installs a page adapter and a grid adapter that share the selected answers. The field index
 * follows the page in view and is passed to the page adapter when the data arrives. The back key,
 * the menu key and the pop menu all toggle the settings popup through the show flag, and leaving
 * may save the position, the question list and the answers through saveJixu.
 */
package com.callezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.ScoreExamActivity;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.GridAdapter;
import com.callezo.exam.adapter.KPageAdapter;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.callezo.exam.view.PopSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KaoShiActivity extends BCActivity implements AdapterView.OnItemClickListener{

	private SlidingDrawer slidingDrawer;
	private GridView gridView;
	private MarqueeText textTitle;
	private GridAdapter adapter;
	private KPageAdapter mAdapter;
	private BSQLiteHelper db;
	private ArrayList<TiKu> list;
	private ViewPager viewPager;
	private final int SUCCESSS = 1;
	private String sql;
	private String id;
	/**
	 * Current page, starting at 0; it is also read when the adapter is built, when saving, and
	 * when the settings popup needs the current question's view.
	 */
	public int index = 0;
	private PopSetting pop;
	/**
	 * True while the settings popup is open; the back key, the menu key and menu item 1 all read
	 * and flip it.
	 */
	private Boolean show = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lx);
		initIntent();
		initView();
		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		getTimuData();
		pop = new PopSetting(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		textTitle = (MarqueeText)findViewById(R.id.textTitle);
		gridView = (GridView)findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(listener);
	}
	
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			sql = bundle.getString("sql") ;
			id = BaseConfig.CacheKcId+"";
		}
	}

	/**
	 * 获取试题数据
	 */
	private void getTimuData() {
		CommUtil.startProgressmDialog(this,"试卷准备中...");
		new Thread(runnableTimu).start();
	}

	public void onTopClick(View v) {
		// With questions loaded, back asks before leaving; with an empty list, or for any view
		// other than these two buttons, the screen closes at once.
		if(v.getId() == R.id.layout_back && list.size() > 0){
			alertBuilder();
		}else if(v.getId() == R.id.layout_add){
			PopMenu popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
			popMenu.setOnItemClickListener(onItem);
			popMenu.showAsDropDown(v);
		}else{
			finish();
		}
	}
	
	private void alertBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// Keeps progress for later through saveContinueKaoshi, then closes.
		builder.setPositiveButton("下次继续", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveContinueKaoshi();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		// Closes without saving.
		builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back dismisses whatever is on top, in order: the settings popup first, then the
			// drawer, and only then the exit dialog; each earlier case returns before the default
			// handling runs.
			if(show){
				show = false;
				pop.popupWindowDismiss();
				pop.popDismiss();
				return false;
			}
			if(slidingDrawer.isOpened()){
				slidingDrawer.animateClose();
				return false;
			}
			alertBuilder();
			// Returning true stops the press from closing the screen before a dialog button is
			// chosen.
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			if(show){
				show = false;
				pop.popupWindowDismiss();
				pop.popDismiss();
			}else{
				show = true;
				pop.pop();
			}
			TextView tv = (TextView)mAdapter.getItemView(index).findViewById(R.id.textView);
			pop.setTv(tv);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the config's save name, the current index and the text forms of the question list and
	 * of the selected answers; on any exception a toast is shown, and the screen closes either
	 * way.
	 */
	private void saveContinueKaoshi(){
		String jixuids = list.toString();
		try{
			db.saveJixu(BaseConfig.jixuName, index, jixuids,mAdapter.getSelectExam().toString());
		}catch(Exception e){
			CommUtil.toast(getBaseContext(),"保存出错");
			e.printStackTrace();
		}
		finish();
	}
	
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int indexs) {
			// Mirrors the swiped page into index, the page adapter and the grid; at page 0 the
			// title becomes 1、 plus that question's answer type.
			index = indexs;
			mAdapter.setCurrentIndex(indexs);
			gridView.setSelection(indexs);
			textTitle.setText((index + 1) + "、" +list.get(index).getDaAnLeiXing());
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Moves to the tapped cell's question, redraws the grid with the selected answers and
		// closes the drawer.
		viewPager.setCurrentItem(position);
		adapter.notifyDataSetChangeds(mAdapter.getSelectExam(), index);
		slidingDrawer.animateClose();
	}
	
	Runnable runnableTimu = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread; the field and msg.obj point at the same list.
			list = db.queryTiMu(sql);
			Message msg = Message.obtain();
			msg.what = SUCCESSS;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handled on the UI thread, so the progress dialog can be closed and the views filled
			// here.
			CommUtil.stopProgressmDialog(getBaseContext());
			if(msg.what == SUCCESSS && msg.obj != null){
				@SuppressWarnings("unchecked")
				ArrayList<TiKu> tikus = (ArrayList<TiKu>)msg.obj;
				if(tikus.size() > 0){
					textTitle.setText("1、" +list.get(0).getDaAnLeiXing());
				}else{
					CommUtil.toast(getBaseContext(),"没有可以做的题目,可以返回长按某个章节清除做题记录");
				}
				mAdapter = new KPageAdapter(getBaseContext(),tikus);
				// The adapter receives the current index before the pager attaches it.
				mAdapter.setCurrentIndex(index);
				viewPager.setAdapter(mAdapter);
				mAdapter.setViewPager(viewPager);
				mAdapter.setDb(db);
				// The grid adapter shares the page adapter's selected-answer list, and setAdapter
				// lets the page adapter reach the grid.
				adapter = new GridAdapter(getBaseContext(),tikus,mAdapter.getSelectExam());
				gridView.setAdapter(adapter);
				mAdapter.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};
	
	PopMenu.OnItemClickListener onItem = new PopMenu.OnItemClickListener(){
		@Override
		public void onItemClick(int index) {
			switch(index){
			case 0:
				// Item 0 opens scoring with the questions and the answers and closes this screen;
				// item 1 toggles the settings popup just as the menu key does.
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list);
				bundle.putStringArrayList("selectExam", mAdapter.getSelectExam());
				CommUtil.intentActivity(getBaseContext(),ScoreExamActivity.class,bundle);
				finish();
			break;
			case 1:
				if(show){
					show = false;
					pop.popupWindowDismiss();
					pop.popDismiss();
				}else{
					show = true;
					pop.pop();
				}
				// the current question, not the menu position
				TextView tv = (TextView)mAdapter.getItemView(KaoShiActivity.this.index).findViewById(R.id.textView);
				pop.setTv(tv);
				
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
