/*
 * Runs an exam session that the user can save and come back to. The launching intent supplies the
 * query string, and the database is opened from the cached course id. The questions load on a
 * worker thread, and then the handler fills a page adapter for swiping and a grid adapter for
 * jumping to any question. The field index follows the page in view and is read when saving, when
 * opening the settings popup and when refreshing the grid. On leaving, a dialog offers to save
 * progress through updateJixu, to quit without saving, or to stay.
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

public class JiXuKaoShiActivity extends BCActivity implements AdapterView.OnItemClickListener{

	private SlidingDrawer slidingDrawer;
	private GridView gridView;
	private MarqueeText textTitle;
	private GridAdapter adapter;
	private KPageAdapter mAdapter;
	private BSQLiteHelper db;
	/**
	 * Filled on the worker thread by queryTiMu and null until then; the handler receives this same
	 * object through the message.
	 */
	private ArrayList<TiKu> list;
	private ViewPager viewPager;
	private final int SUCCESSS = 1;
	private String sql;
	private String id;
	private PopSetting pop;
	/**
	 * Position of the page in view, starting at 0; only the page listener changes it.
	 */
	public int index;
	/**
	 * Whether the settings popup is showing; each release of the menu key flips it.
	 */
	private Boolean show = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx);
		initIntent();
		initView();
		// initIntent must run first, because the id it sets picks the database file; with no
		// extras, id is still null here.
		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		// db must exist before this call, since the worker thread queries it.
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
		slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(listener);
	}
	
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			sql = bundle.getString("sql") ;
			// The course id comes from the shared config, not from the bundle; concatenating it
			// with a string turns it into text.
			id = BaseConfig.CacheKcId+"";
		}
	}

	/**
	 * 获取试题数据
	 */
	private void getTimuData() {
		CommUtil.startProgressmDialog(this,"试卷准备中...");
		// The query runs off the UI thread, and the progress dialog stays up until handleMessage
		// closes it.
		new Thread(runnableTimu).start();
	}

	public void onTopClick(View v) {
		// The top back button asks before leaving, like the hardware back key; the add button
		// opens a drop-down menu handled by onItem.
		if(v.getId() == R.id.layout_back){
			alertBuilder();
		}else if(v.getId() == R.id.layout_add){
			PopMenu popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
			popMenu.setOnItemClickListener(onItem);
			popMenu.showAsDropDown(v);
		}
	}
	
	private void alertBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// Saves progress through saveContinueKaoshi and then closes the screen.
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
		// Leaves without writing anything to the database.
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
			// An open drawer is closed first, so one press only hides the question grid and a
			// further press brings up the exit dialog.
			if(slidingDrawer.isOpened()){
				slidingDrawer.animateClose();
				return false;
			}
			alertBuilder();
			// Returning true keeps the default back handling from closing the screen before the
			// user picks a button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On release of the menu key, the settings popup is toggled and handed the text view of
		// the current question, which index picks from the page adapter.
		if(keyCode == KeyEvent.KEYCODE_MENU){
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
		return super.onKeyUp(keyCode, event);
	}
	
	private void saveContinueKaoshi(){
		// The text form of list is stored together with the id of the current row. A return of 0
		// or less, or no rows, counts as a failed save.
		String jixuids = list.toString();
		int s = list.isEmpty() ? 0 : db.updateJixu(jixuids, list.get(index).getId());
		if(s <= 0)	CommUtil.toast(getBaseContext(),"保存出错");
		finish();
	}
	
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int indexs) {
			index = indexs;
			mAdapter.setCurrentIndex(index);
			gridView.setSelection(index);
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
		// Jumps to the tapped question, passes the selected answers and index to the grid adapter
		// to redraw it, then hides the drawer.
		viewPager.setCurrentItem(position);
		adapter.notifyDataSetChangeds(mAdapter.getSelectExam(), index);
		slidingDrawer.animateClose();
	}
	
	Runnable runnableTimu = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; msg.obj carries the same list reference that is stored in
			// the field, and sendMessage hands it to the UI thread.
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
			// Runs on the thread that created the handler, the UI thread, so views may be touched;
			// the dialog is closed even when the query returned nothing.
			CommUtil.stopProgressmDialog(getBaseContext());
			if(msg.what == SUCCESSS && msg.obj != null){
				@SuppressWarnings("unchecked")
				ArrayList<TiKu> tikus = (ArrayList<TiKu>)msg.obj;
				// An empty list leaves the title untouched but still installs adapters with no
				// pages.
				if(tikus.size() > 0){
					textTitle.setText("1、" +tikus.get(0).getDaAnLeiXing());
				}
				mAdapter = new KPageAdapter(getBaseContext(),tikus);
				viewPager.setAdapter(mAdapter);
				// The page adapter is given the pager, the database and later the grid adapter,
				// and both adapters share the one selectExam list.
				mAdapter.setViewPager(viewPager);
				mAdapter.setDb(db);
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
				Bundle bundle = new Bundle();
				// Menu position 0 opens the score screen with the question list and the selected
				// answers; other positions do nothing here.
				bundle.putSerializable("list", list);
				bundle.putStringArrayList("selectExam", mAdapter.getSelectExam());
				CommUtil.intentActivity(getBaseContext(),ScoreExamActivity.class,bundle);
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
