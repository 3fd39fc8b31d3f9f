/*
 * Runs one exam session over the questions returned by a SQL string passed in the launching
 * intent. The query runs on a worker thread, and a UI-thread Handler then renders the first
 * question and fills the answer grid in the sliding drawer. The fields index and answerType are
 * shared by every path: judgeButton builds answer buttons for the current question, and onClick
 * records the choice in selectExam, grades it, writes it to the database and schedules a delayed
 * move to the next question. Swipes and grid taps change index directly, and the back key offers
 * to save progress or quit.
 */
package com.callezo.exam.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.GridAdapter;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.ExamUtil;
import com.callezo.exam.util.GestureSlideExt;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

public class ExamActivity extends BCActivity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener,
		PopMenu.OnItemClickListener {

	private WebView webView;
	private SlidingDrawer slidingDrawer;
	private GridView gridView;
	private GridAdapter adapter;
	private BSQLiteHelper db;
	private GestureDetector gestureDetector;
	/**
	 * index points into both list and selectExam; answerType is refreshed from the current
	 * question in judgeButton and read back by onClick to decide how a click is handled.
	 */
	private int index, answerType;// 题目状态下标
	private ExamUtil examUtil;

	private String id; // 课程id
	/**
	 * Holds one selection string per question, in the same order as list, created by
	 * instanceSelectExam from the length of the question's answer.
	 */
	private ArrayList<String> selectExam = new ArrayList<String>();// 考试题所选的答案列表
	/**
	 * Receives a -1 for every loaded question, so it has the same length as list.
	 */
	private List<Integer> jiYilist = new ArrayList<Integer>();

	private ArrayList<TiKu> list = new ArrayList<TiKu>();
	private MarqueeText textTitle;
	private LinearLayout.LayoutParams layoutParams;
	private RadioGroup rdGroup;
	private LinearLayout layoutExam;
	/**
	 * Query string from the intent extra "sql"; queryTiMu runs it, and it is also forwarded to the
	 * score screen.
	 */
	private String sql;
	private Button btnComplete;
	/**
	 * Set while a runload delay is pending, so that repeated answers start at most one
	 * auto-advance thread at a time.
	 */
	private boolean isloading;// 标示正在留转换 为ture
	private PopMenu popMenu;

	protected final int Ok = 1, Load = 2;

	/**
	 * This no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage and showExam run on the UI thread even when a worker posts the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First render after loading: index is still 0, and the adapter shares the same list
			// and selectExam objects the activity mutates.
			case Ok:
				showExam();
				adapter = new GridAdapter(getApplicationContext(), list,
						selectExam);
				gridView.setAdapter(adapter);
				break;
			// Auto-advance posted by runload; on the last question it returns early, which also
			// skips the dialog call below.
			case Load:
				if (index >= list.size() - 1) {
					CommUtil.toast(getApplicationContext(), "最后一题");
					return;
				}
				index += 1;
				showExam();
				break;
			}

			// Closes the progress dialog opened in getTimuData.
			CommUtil.stopProgressmDialog(getApplicationContext());

		};
	};

	Runnable runnableTimu = new Runnable() {// 把题目加载出来

		@Override
		public void run() {
			// Runs on the worker thread and replaces list with the query result.
			list = db.queryTiMu(sql);
			int timuSize = list.size();
			// For an answer string of length 4, instanceSelectExam(4) builds that question's
			// initial selection entry, and jiYilist receives a -1 at the same position.
			for (int i = 0; i < timuSize; i++) {
				String str = examUtil.instanceSelectExam(list.get(i).getDaAn()
						.length());
				selectExam.add(str);
				jiYilist.add(-1);
			}
			handler.sendEmptyMessage(Ok);
		}
	};

	private void initIntent() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The course id comes from BaseConfig.CacheKcId rather than from the bundle; without
			// extras, both id and sql stay null.
			id = BaseConfig.CacheKcId + "";
			sql = bundle.getString("sql");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam);

		// initIntent must run before openBaseUri, which needs id, and initView must run before
		// loading, because the Ok message uses gridView and the layout views.
		initIntent();
		initView();

		examUtil = ExamUtil.getInstance();

		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		getTimuData();
		gestureDetector = new GestureSlideExt(this, gestResult).Buile();
	}

	/**
	 * 加载题目
	 */
	private void getTimuData() {
		CommUtil.startProgressmDialog(this, "试卷加载中...");
		new Thread(runnableTimu).start();
	}

	private void judgeButton() {

		// The number of buttons equals the length of the correct-answer string, so that length
		// must not exceed the label arrays indexed below.
		answerType = list.get(index).getDaAnLeiXingId();
		int daAnLength = list.get(index).getDaAn().length();
		// Drops the previous question's buttons before new ones are added.
		layoutExam.removeAllViewsInLayout();// 清除所有控件

		// A weight of 1.0 makes every button share the row width equally.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		layoutParams.setMargins(8, 0, 0, 0);// 设置view之间的间距
		// Single choice: a click finalizes the answer, so the complete button is hidden.
		if (answerType == 1) { //单选
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < daAnLength; i++) { // 按钮的个数
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]); // 按钮的内容
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				// getChars reports whether option i is marked in the stored selection; marked
				// options are orange and the others blue.
				if (examUtil.getChars(selectExam.get(index), i))
					btn.setBackgroundColor(getResources().getColor(
							R.color.orangediv));
				else
					btn.setBackgroundColor(getResources()
							.getColor(R.color.bule));
				layoutExam.addView(btn);
			}
		} else if (answerType == 2) { //多选		
			// Multiple choice: option clicks only toggle, and grading waits for the complete
			// button.
			btnComplete.setVisibility(View.VISIBLE);
			for (int i = 0; i < daAnLength; i++) { // 按钮的个数
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]); // 按钮的内容
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setOnClickListener(this);
				if (examUtil.getChars(selectExam.get(index), i))
					btn.setBackgroundColor(getResources().getColor(
							R.color.orangediv));
				else
					btn.setBackgroundColor(getResources()
							.getColor(R.color.bule));
				layoutExam.addView(btn);
			}
		} else if (answerType == 3) {
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < daAnLength; i++) { // 按钮的个数
				Button btn = new Button(this);
				btn.setText(examUtil.answerDc[i]); // 按钮的内容
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				if (examUtil.getChars(selectExam.get(index), i))
					btn.setBackgroundColor(getResources().getColor(
							R.color.orangediv));
				else
					btn.setBackgroundColor(getResources()
							.getColor(R.color.bule));
				layoutExam.addView(btn);
			}
		} else if (answerType == 4
				|| answerType > 10) { //判断 
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < 2; i++) { // 按钮的个数
				Button btn = new Button(this);
				btn.setText(examUtil.answerHbh[i]); // 按钮的内容
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setOnClickListener(this);
				if (selectExam.get(index).equals("1") && i == 0) {
					btn.setBackgroundColor(getResources().getColor(
							R.color.orangediv));
				} else if (selectExam.get(index).equals("0") && i == 1) {
					btn.setBackgroundColor(getResources().getColor(
							R.color.orangediv));
				} else {
					btn.setBackgroundColor(getResources()
							.getColor(R.color.bule));
				}

				layoutExam.addView(btn);
			}
		}
	}

	/**
	 * 显示题目
	 */
	public void showExam() {
		// Covers an empty list as well as an index past the end.
		if (list.size() <= index) {
			CommUtil.toast(this, "没有了");
		} else {
			// For index 0 the title reads "1、" followed by the question type name.
			textTitle.setText((index + 1) + "、"
					+ list.get(index).getDaAnLeiXing());
			// The question body is HTML, loaded with a null base URL.
			webView.loadDataWithBaseURL(null, list.get(index).getTiMu(),
					"text/html", "utf-8", null);
			judgeButton();
		}
	}

	@Override
	public void onClick(View v) {

		// The option position comes from the tag; btnComplete has no tag, so ID stays 0 for it.
		int ID = 0;
		if (v.getTag() != null)
			ID = (Integer) v.getTag();

		// The flag passed as true to modifyStr is used for single-choice and type 3 questions;
		// after storing the selection, the buttons are redrawn, graded, saved and the advance is
		// scheduled.
		if (answerType == 1) { //单选
			String exam = examUtil.modifyStr(selectExam.get(index), ID, true);
			selectExam.set(index, exam);// 保存当前选择的答案到集合里面
			judgeButton();// 换成不同颜色状态
			boolean isRight = examUtil.isRight(exam, list.get(index).getDaAn(),
					list.get(index).getDaAnLeiXingId());
			update(isRight);// 更新数据库
			if (!isloading) { // 当上一张没有转换完成就不启动转换
				isloading = true;
				new Thread(runload).start();
			}
			adapter.notifyDataSetChangeds(selectExam, index);
		}
		// 完成按钮
		else if (answerType == 2) { //多选		
			// Grades the selection built up by earlier option clicks.
			if (v == btnComplete) {
				adapter.notifyDataSetChangeds(selectExam, index);
				boolean isRight = examUtil.isRight(selectExam.get(index), list
						.get(index).getDaAn(), list.get(index).getDaAnLeiXingId());
				update(isRight);// 更新数据库

				if (!isloading) { // 当上一张没有转换完成就不启动转换
					isloading = true;
					new Thread(runload).start();
				}
				
			} else { // 选择其中的答案
				// Toggling with false changes only the stored selection; nothing is graded or
				// saved here.
				String exam = examUtil.modifyStr(selectExam.get(index), ID,
						false);
				selectExam.set(index, exam);// 保存当前选择的答案到集合里面
				judgeButton();// 换成不同颜色状态
			}
		} else if (answerType == 3) {
			String exam = examUtil.modifyStr(selectExam.get(index), ID, true);
			selectExam.set(index, exam);// 保存当前选择的答案到集合里面
			judgeButton();// 换成不同颜色状态
			boolean isRight = examUtil.isRight(exam, list.get(index).getDaAn(),
					list.get(index).getDaAnLeiXingId());
			update(isRight);// 更新数据库
			if (!isloading) { // 当上一张没有转换完成就不启动转换
				isloading = true;
				new Thread(runload).start();
			}
			adapter.notifyDataSetChangeds(selectExam, index);
		} else if (answerType == 4
				|| answerType > 10) { //判断 		
			// The first button (ID 0) gives true; that same value is then passed to update as the
			// grading flag, so the first button writes the DuiTi row and the second goes through
			// updateCuoTiHuiDa.
			boolean boolhbh = false;
			if (ID == 0)
				boolhbh = true;

			String exam = examUtil.modifyStr(boolhbh);// 改变当前题目所选中的答案
			selectExam.set(index, exam);// 保存当前选择的答案到集合里面
			update(boolhbh);// 更新数据库
			if (!isloading) { // 当上一张没有转换完成就不启动转换
				isloading = true;
				new Thread(runload).start();
			}
			judgeButton();
		}
	}

	/**
	 * Writes the "dongle" column for the current question's id.
	 */
	private void update(int value) {
		ContentValues values = new ContentValues();
		values.put("dongle", value);
		db.update(list.get(index).getId() + "", values);
	}

	/**
	 * A correct answer sets DuiTi and YiZuo to 1 and stores the selection as HuiDa in one update;
	 * a wrong one hands the selection to updateCuoTiHuiDa.
	 */
	private void update(boolean isRight) {
		if (isRight) {
			ContentValues values = new ContentValues();
			values.put("DuiTi", 1);
			values.put("HuiDa", selectExam.get(index));
			values.put("YiZuo", 1);
			db.update(list.get(index).getId() + "", values);
		} else {
			db.updateCuoTiHuiDa(list.get(index).getId() + "", selectExam
					.get(index));
		}
	}
	
	private void saveContinueKaoshi() {
		// Stores the toString form of the whole list together with the current question's id, then
		// closes the activity.
		String jixuids=list.toString();
		db.updateJixu(jixuids,list.get(index).getId());
		ExamActivity.this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Grid positions match list positions, so a tap jumps straight to that question.
		index = position;
		showExam();
		adapter.notifyDataSetChangeds(selectExam, index);
		slidingDrawer.animateClose();
	}

	/**
	 * Activity-level touches go only to the gesture detector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds swipes on the WebView to the detector but returns false, so the WebView still gets
		// the event.
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/*********************** 滑动事件 *************************/

	GestureSlideExt.OnGestureResult gestResult = new GestureSlideExt.OnGestureResult() {

		public void onGestureResult(int direction) {

			// Direction 2 moves back and 4 moves forward; other values are ignored, and both ends
			// are guarded with a toast.
			switch (direction) {
			case 2:
				if (index <= 0) {
					CommUtil.toast(getApplicationContext(), "第一题");
					return;
				}
				index -= 1;
				showExam();
				break;
			case 4:
				if (index >= list.size() - 1) {
					CommUtil.toast(getApplicationContext(), "最后一题");
					return;
				}
				index += 1;
				showExam();
				break;
			}
		}
	};

	/************************* 滑动事件结束 *****************************/

	private void initView() {

		rdGroup = (RadioGroup) findViewById(R.id.group);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		layoutExam = (LinearLayout) findViewById(R.id.layout_exam);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		webView.setOnTouchListener(this);
		webView.setWebViewClient(new MyWebviewClient());// 为WebView加一个MyWebviewClient类
	}

	public void onTopClick(View view) { // 头部点击事件
		switch (view.getId()) {

		case R.id.layout_back:
			alertBuilder();
			break;
		case R.id.layout_add:
			popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
			popMenu.setOnItemClickListener(this);
			popMenu.showAsDropDown(view);
			break;
		default:
			break;

		}
	}

	/******** 当前线程的转换 *******/

	Runnable runload = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the UI thread, so the highlighted choice stays visible for 800 ms
				// before Load moves on.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The flag is cleared before posting, so the next answer can schedule a new advance.
			isloading = false;
			handler.sendEmptyMessage(Load);
		}
	};

	private void alertBuilder() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");

		// "Continue next time" saves progress before finishing; "Exit" finishes without saving.
		builder.setPositiveButton("下次继续",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveContinueKaoshi();
					}
				});

		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExamActivity.this.finish();
					}
				});

		builder.create().show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// With the drawer open, back only closes it.
			if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();
				return false;
			}
			// Otherwise the exit dialog is shown and the key is consumed.
			alertBuilder();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(int index) {

		// Only menu item 0 acts: it passes sql, the question list and the selections to
		// ScoreExamActivity, then closes this screen.
		switch (index) {
		case 0:
			Bundle bundle = new Bundle();
			bundle.putString("sql", sql);
			bundle.putSerializable("list", list);
			bundle.putStringArrayList("selectExam", selectExam);
			CommUtil.intentActivity(this, ScoreExamActivity.class, bundle);
			finish();
			break;
		}

	}

	/**
	 * url 相关类
	 */
	private class MyWebviewClient extends WebViewClient {

		/**
		 * Any link clicked in the question HTML opens SimpleSampleActivity with the URL as
		 * "imgFilePath"; returning true keeps the WebView from navigating.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String imgFilePath) {
			Intent intent = new Intent(getApplicationContext(),
					SimpleSampleActivity.class);
			intent.putExtra("imgFilePath", imgFilePath);
			startActivity(intent);
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
