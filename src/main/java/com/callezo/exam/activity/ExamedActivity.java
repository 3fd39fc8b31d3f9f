/*
 * Shows a finished exam one question at a time for review, with the correct answer, the user's
 * answer and the explanation. The question list, the parallel list of the user's answers and the
 * starting position come from the launching intent. The shared index drives everything: swipes,
 * the answer grid in the drawer and the next button change it, and then showExam redraws. Memory
 * marks and notes are written to the course database under the current question's id. A position
 * can be saved for resuming later.
 */
package com.callezo.exam.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.callezo.exam.util.JudgeScore;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

/**
 * 考试信息
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class ExamedActivity extends BCActivity implements OnTouchListener,
		OnItemClickListener, PopMenu.OnItemClickListener {
	private GestureDetector gestureDetector;
	/**
	 * Holds the user's answers, parallel to list, so the same index selects a question and its
	 * answer.
	 */
	private ArrayList<String> selectExam = new ArrayList<String>();
	private LinearLayout.LayoutParams layoutParams;
	private Button btnComplete;
	private LinearLayout layoutExam;
	private int index;
	private GridView gridView;// 显示答题序号
	private SlidingDrawer slidingDrawer;// 抽屉
	private GridAdapter adapter;
	private ExamUtil examUtil;
	private LinearLayout layoutView;
	private PopMenu popMenu;
	private RadioGroup rdGroup;
	private BSQLiteHelper db;
	/**
	 * Holds one memory mark per question: -1 for none, 1 or 2 as set by clickSelect. initIntent
	 * fills it to the length of list so that showExam can read any index.
	 */
	private List<Integer> jiYilist = new ArrayList<Integer>();
	private MarqueeText textTitle;
	private WebView webView;
	private ArrayList<TiKu> list = new ArrayList<TiKu>();

	/**
	 * Direction 2 goes back and 4 goes forward, and any other value is ignored. At either end a
	 * toast is shown and the method returns without redrawing.
	 */
	GestureSlideExt.OnGestureResult gestResult = new GestureSlideExt.OnGestureResult() {
		public void onGestureResult(int direction) {
			switch (direction) {

			case 2:
				if (index <= 0) {
					CommUtil.toast(getApplicationContext(), "第一题");
					return;
				}
				index--;
				showExam();
				break;
			case 4:
				if (index >= list.size() - 1) {
					CommUtil.toast(getApplicationContext(), "最后一题");
					return;
				}
				index++;
				showExam();
				break;
			}

		}
	};

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectExam = bundle.getStringArrayList("selectExam");
			index = bundle.getInt("index", 0);
			list = (ArrayList<TiKu>) bundle.getSerializable("list");
			int length = list.size();
			for (int i = 0; i < length; i++) {
				jiYilist.add(-1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lianxiexam);
		// The intent must be read before initView, because the grid adapter is built from the list
		// and selectExam references. examUtil must be set before showExam uses it.
		initIntent();
		initView();
		examUtil = ExamUtil.getInstance();
		gestureDetector = new GestureSlideExt(this, gestResult).Buile();// 手势

		showExam();
		String dataBase = CommUtil.openBaseUri(BaseConfig.CacheKcId + "", this);
		db = new BSQLiteHelper(dataBase);
	}

	/** 显示试题 */
	public void showExam() {
		// Red marks a wrong answer. It becomes blue when the answers match, when the correct
		// answer is blank, or when the answer is "会". For engineering courses with answer type 2,
		// it becomes orange when JudgeScore gives a partial score above 0.
		String colors="red";// 字体颜色
		// 打印正确答案
		String zqAnswer = examUtil.showAnswer(list.get(index).getDaAn(), list
				.get(index).getDaAnLeiXingId());
		// 打印回答答案
		String huidaAnswer = examUtil.showAnswer(selectExam.get(index), list
				.get(index).getDaAnLeiXingId());
		// 判断是否正确
		if (zqAnswer.equals(huidaAnswer) || zqAnswer.equals("")
				|| huidaAnswer.equals("会")) {
			colors="#2A00FF";// 字体颜色
		}else if(BaseConfig.isGongchenglei&&list.get(index).getDaAnLeiXingId()==2){// 工程类
			// 计算分数
			float score = JudgeScore.judge(list.get(index).getFenZhi(),
					selectExam.get(index), list.get(index).getDaAn(), 6);
			if (score > 0)
				colors="#FF7F00";// 字体颜色
		}

		layoutExam.removeAllViewsInLayout();
		textTitle.setText((index + 1) + "、" + list.get(index).getDaAnLeiXing());
		webView.loadDataWithBaseURL(null, list.get(index).getTiMu() +
				"<br/><font color=\""+colors+"\">"+list.get(index)
		.getDaYi()+"</font>",
				"text/html", "utf-8", null);
		layoutView.setVisibility(View.VISIBLE); // 显示解析
		// Builds the page: the question, then a coloured block holding the correct answer, the
		// user's answer and the explanation.
		StringBuffer webviewData = new StringBuffer();
		webviewData.append(list.get(index).getTiMu());
		webviewData.append("<br/><font color=\""+colors+"\">");
		webviewData.append("正确答案:" + zqAnswer);
		webviewData.append("<br/>");
		webviewData.append("您的答案:" + huidaAnswer);
		// 将解析放到webview中
		webviewData.append("<br/>"); 
		// 解析
		webviewData.append(list.get(index).getDaYi());
		webviewData.append("</font>"); 
		webView.loadDataWithBaseURL(null, webviewData.toString(), "text/html",
				"utf-8", null);
		btnComplete.setVisibility(View.GONE);
		// The check is cleared first so the previous question's mark does not carry over. A mark
		// of -1 leaves both buttons unchecked.
		rdGroup.clearCheck();
		if(jiYilist.get(index) == 1)
			rdGroup.check(R.id.btnLeft);
		else if(jiYilist.get(index) == 2)
			rdGroup.check(R.id.btnTwo);
	}

	/** 更新数据库当前试题状态(不会，偶尔会，记住了) 
	 * @param i 状态*/
	private void update(int i) {
		// Writes the mark into the dongle column of the current question's row. A result of 0 or
		// less means no row was updated.
		ContentValues values = new ContentValues();
		values.put("dongle", i);// 不会，偶尔会，记住了
		int res = db.update(list.get(index).getId() + "", values);
		if(res<=0)
			CommUtil.toast(this, "记忆出错");
		
	}

	/** 显示到某一题 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Jumps to the tapped grid cell, tells the adapter the new index so it can highlight it,
		// and closes the drawer.
		index = position;
		showExam();
		adapter.notifyDataSetChangeds(selectExam, index);
		slidingDrawer.animateClose();
	}

	/** 下一题 */
	public void clickSelect(View v) {
		switch (v.getId()) {
		case R.id.btnLeft: // 熟记
			jiYilist.set(index, 1);
			update(1);
			break;
		case R.id.btnRight: // 下一题
			// On the last question, the method returns without redrawing.
			if (index != list.size() - 1) {// 点击右键
				index++;
			} else {
				return;
			}
			showExam();
			break;
		case R.id.btnTwo: // 一般
			jiYilist.set(index, 2);
			update(2);
			break;
		case R.id.btnThree: // 笔记
			BiJiAction(v);
			break;
		}

	}

	/** 屏幕触联接 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** webview触联结 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the WebView still scrolls and follows links while the detector watches
		// for swipes.
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/** 视图 */
	private void initView() {
		rdGroup = (RadioGroup) findViewById(R.id.group);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);// 抽屉
		layoutView = (LinearLayout) findViewById(R.id.layout_view);// 解析
		textTitle = (MarqueeText)findViewById(R.id.textTitle);

		layoutExam = (LinearLayout) findViewById(R.id.layout_exam);
		btnComplete = (Button) findViewById(R.id.btnComplete);// 完成考试
		webView = (WebView) findViewById(R.id.webView);
		
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		adapter = new GridAdapter(this, list, selectExam);
		gridView.setAdapter(adapter);

		webView.setOnTouchListener(this);
		webView.setWebViewClient(new MyWebviewClient());
	}

	/** 标题 */
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			alertBuilder();
			break;
		case R.id.layout_add:// 保存
			// Builds a one-item menu each time. Its item 0 is handled by onItemClick(int).
			popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(new String[] { "下次继续" },
					new int[] { R.drawable.logo });
			popMenu.setOnItemClickListener(this);
			popMenu.showAsDropDown(v);
			break;
		}
	}

	private class MyWebviewClient extends WebViewClient {

		/**
		 * Every link in the page opens SimpleSampleActivity with the URL as imgFilePath. Returning
		 * true keeps the WebView from navigating.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(getApplicationContext(),
					SimpleSampleActivity.class);
			intent.putExtra("imgFilePath", url);// 放置图片地址
			startActivity(intent);
			return true;
		};
	}

	/** 下次继续 */
	private void saveContinueKaoshi() {
		// Stores the toString forms of the question list and the answer list along with the index.
		// The activity finishes even when saving fails.
		String jixuids = list.toString();// 试题id
		try {
			db.saveJixu(BaseConfig.jixuName, index, jixuids, selectExam
					.toString());// 用户名/进度/id/答案
		} catch (Exception e) {
			CommUtil.toast(getBaseContext(), "保存出错");
			e.printStackTrace();
		}
		this.finish();
	}

	/** 返回 */
	private void alertBuilder() {
		Builder build = new AlertDialog.Builder(this);
		build.setMessage("确认退出吗？");
		build.setTitle("提示");
		build.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		build.setNegativeButton("取消", null);
		build.create().show();
	}

	/** 返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open drawer. Otherwise it asks before leaving.
			if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();// 打开关闭抽屉
				return false;
			}
			alertBuilder();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 按键按钮 */
	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0:
			saveContinueKaoshi();
			finish();
			break;
		}
	}

	/** 笔记 */
	private void BiJiAction(View v) {
		// Item 0 edits the current question's note. Item 1 opens the online note page, which needs
		// a network: a network type of -1 means none is available.
		PopMenu popMenu = new PopMenu(getApplicationContext(), 0);
		String[] items = { "记笔记                      ",
				"查看笔记                " };
		popMenu.addItems(items, new int[] { R.drawable.logo, R.drawable.logo });
		popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				if (index == 0) // 记笔记
					alertEditBuilder("记笔记");
				else if (index == 1) {// 查看笔记
					if (CommUtil.getNetWorkType(getApplicationContext()) == -1) {
						CommUtil.toast(getApplicationContext(), "没有找到可用的网络！");
						return;
					}
					Intent intent = new Intent(ExamedActivity.this,
							BiJiViewActivity.class);// 跳转到网页
					// The field must be named through ExamedActivity.this because the callback
					// parameter index hides it.
					intent.putExtra("TmId", list.get(ExamedActivity.this.index).getId() + "");// 题目id
					intent.putExtra("KcId", BaseConfig.CacheKcId + "");// 课程id
					startActivity(intent);
				}
			}
		});
		popMenu.show(v);
	}

	/** 输入笔记 */
	private void alertEditBuilder(String title) {
		// The editor is prefilled with the existing note. Empty text is ignored, so confirming an
		// empty box never clears a note. Both the database row and the in-memory TiKu are updated,
		// so reopening the editor shows the new text.
		final EditText editText = new EditText(this);
		if (list.get(index).getBiji() != null)
			editText.setText(list.get(index).getBiji());
		Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setView(editText);
		alert.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String biji = editText.getText().toString();
				if (!biji.equals("")) {
					ContentValues values = new ContentValues();
					values.put("biji", biji);// 笔记
					db.update(list.get(index).getId() + "", values);
					list.get(index).setBiji(biji);
				}
			}
		});
		alert.setNegativeButton("取消", null);
		alert.create().show();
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
