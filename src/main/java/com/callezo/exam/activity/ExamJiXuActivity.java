/*
 * Runs a resumed practice exam. A background thread loads the saved questions and earlier answers
 * from the course database, then a Handler on the UI thread shows the question at the saved
 * position. Answer buttons are rebuilt for each question according to its answer type. Each answer
 * is written back to the database, and a delayed message moves to the next question. Swipes, the
 * answer grid in the sliding drawer and the arrow button all move the shared index that every
 * display and update method reads.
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
import com.callezo.exam.bean.JiXu;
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
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

/**
* 功能描述:继续练习考试
*/

public class ExamJiXuActivity extends BCActivity implements View.OnClickListener,View.OnTouchListener,
AdapterView.OnItemClickListener ,PopMenu.OnItemClickListener{
	private Button btnComplete;
	private LinearLayout layoutExam;
	private LinearLayout.LayoutParams layoutParams;
	private int answerType;
	/**
	 * One answer string per question, parallel to list by position; the grid adapter and all
	 * update calls read it at the shared index.
	 */
	private ArrayList<String> selectExam=new ArrayList<String>();//考试选择答案

	private ArrayList<TiKu> list=new ArrayList<TiKu>();
	/**
	 * Holds one value per question. It starts at -1 and is set to 1 or 2 when clickSelect records
	 * a mark.
	 */
	private List<Integer> jiYilist=new ArrayList<Integer>();
	private BSQLiteHelper db;
	private String id;
	//当前位置
	private int index;
	
	private GridView gridView;
	private SlidingDrawer slidingDrawer;
	private RadioGroup rdGroup;
	private MarqueeText textTitle;
	private WebView webView;
	private GestureDetector gestureDetector;
	private ExamUtil examUtil;
	private GridAdapter adapter;
	HashMap<String, Object> map;
	private PopMenu popMenu;


	protected final int Ok=1;
	protected final int Load=2;
	private boolean isloading;
	/**
	 * Created with the activity on the UI thread, so both messages touch views safely even though
	 * Ok comes from the loader thread and Load from the delay thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Ok:
				// The stored position replaces index only after the data has arrived, because
				// showExam reads list at that index.
				index=db.getIndex();
				showExam();
				adapter=new GridAdapter(getApplicationContext(), list, selectExam);
				gridView.setAdapter(adapter);
				break;
			case Load:
				// Load stops at the last question rather than wrapping around. With 20 questions,
				// index 19 only shows a toast.
				if (index==list.size()-1) {
					CommUtil.toast(getApplicationContext(), "最后一题了");
				}else {
					index++;
					showExam();
				}
				break;
			default:
				break;
			}
		};
	};
	Runnable runnableTimu=new Runnable() {
		
		@Override
		public void run() {
			// Runs off the UI thread. It rebuilds list and appends to selectExam and jiYilist, so
			// nothing may read them until the Ok message arrives.
			list=db.queryJixuTimu();
			int timuSize=list.size();
			System.out.println("试卷="+timuSize);
			for (int i = 0; i < timuSize; i++) {
				jiYilist.add(-1);
				String str;
				// A question with no stored answer gets a fresh string from examUtil sized to its
				// option count. A stored answer is reused so earlier choices show again.
				if (list.get(i).getHuida()==null) {
					str=examUtil.instanceSelectExam(list.get(i).getDaAn().length());
				}else {
					str=list.get(i).getHuida();
				}
				
				selectExam.add(str);
			}
			handler.sendEmptyMessage(Ok);
		}
	};
	/**
	* 描述:继续考试
	* @param savedInstanceState 
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam);
		// The cached course id picks which database file openBaseUri opens.
		id=BaseConfig.CacheKcId+"";
		// Views must exist before loading starts, because the Ok message drawn by the loader uses
		// textTitle, webView and gridView.
		initView();
		examUtil=ExamUtil.getInstance();

		String dataBase=CommUtil.openBaseUri(id, this);
		db=new BSQLiteHelper(dataBase);
		getTimuData();
		gestureDetector = new GestureSlideExt(this,gestResult).Buile();
	}
	/**
	* 描述:获取题目数据
	 */
	private void getTimuData() {
		new Thread(runnableTimu).start();
	}
	/**
	* 描述:判断显示按钮样式
	 */
	private void judgeButton() {
		// The answer type chooses both the button labels and whether btnComplete is shown. Types 1
		// and 3 submit on each tap, type 2 waits for btnComplete, and type 4 or any value above 10
		// is a true/false question.
		answerType=list.get(index).getDaAnLeiXingId();
		//  获得当前答案的个数
		int daAnLength=list.get(index).getDaAn().length();
		// Buttons are rebuilt from scratch after every change, so their colours always reflect the
		// current selectExam entry.
		layoutExam.removeAllViewsInLayout();
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		layoutParams.setMargins(8, 0, 0, 0);
		if (answerType==1) {
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < daAnLength; i++) {
				Button btn=new Button(this);
				// The button count follows the length of the correct-answer string, so it must not
				// exceed the length of answerAbcd.
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				// Orange marks an option that getChars reports as chosen in the current answer
				// string; blue marks the rest.
				if (examUtil.getChars(selectExam.get(index), i)) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}else if (answerType==2) {
			btnComplete.setVisibility(View.VISIBLE);
			for (int i = 0; i < daAnLength; i++) {
				Button btn=new Button(this);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				if (examUtil.getChars(selectExam.get(index), i)) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}else if (answerType==3) {
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < daAnLength; i++) {
				Button btn=new Button(this);
				btn.setText(examUtil.answerDc[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				if (examUtil.getChars(selectExam.get(index), i)) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}else if (answerType==4||answerType>10) {
			//	判断题
			btnComplete.setVisibility(View.GONE);
			// True/false questions always get exactly two buttons, whatever the length of the
			// stored answer.
			for (int i = 0; i < 2; i++) {
				Button btn=new Button(this);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setOnClickListener(this);
				// Stored answer "1" highlights the first button and "0" the second; any other
				// value leaves both blue.
				if (selectExam.get(index).equals("1")&&i==0) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else if (selectExam.get(index).equals("0")&&i==1) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}
	}
	/**
	* 描述:显示题目和答案
	 */
	public void showExam(){
		textTitle.setText((index+1)+"、"+list.get(index).getDaAnLeiXing());
		webView.loadDataWithBaseURL(null, list.get(index).getTiMu(), "text/html", "utf-8", null);
		judgeButton();
	}
	/**
	* 描述:选答案
	* @param v 
	 */
	@Override
	public void onClick(View v) {
		int daAnIndex=0;
		// A view without a tag falls back to option 0. The answer buttons always carry their
		// position as a tag.
		if (v.getTag()!=null) {
			daAnIndex=(Integer) v.getTag();
		}
		if (answerType==1) {
			//  改变一次,变更一次
			String exam=examUtil.modifyStr(selectExam.get(index), daAnIndex, true);
			selectExam.set(index, exam);
			judgeButton();
			//  updata数据库
			boolean isRight=examUtil.isRight(exam, list.get(index).getDaAn(),
					list.get(index).getDaAnLeiXingId());
			update(isRight);
			// isloading lets only one delayed advance run at a time, so quick repeated taps do not
			// skip several questions.
			if (!isloading) {
				//	延时跳转下一题
				isloading=true;
				new Thread(runload).start();
			}
			adapter.notifyDataSetChangeds(selectExam,index);
		}else if (answerType==2) {
			// For type 2, option taps only change the selection. The answer is checked and saved
			// only when btnComplete is pressed.
			if (v==btnComplete) {
				adapter.notifyDataSetChangeds(selectExam,index);
				boolean isRight=examUtil.isRight(selectExam.get(index),
						list.get(index).getDaAn(),
						list.get(index).getDaAnLeiXingId());
				update(isRight);
				if (!isloading) {
					//	延时跳转下一题
					isloading=true;
					new Thread(runload).start();
				}
			}else {
				//  每点变一次
				String exam=examUtil.modifyStr(selectExam.get(index), daAnIndex, false);
				selectExam.set(index, exam);
				judgeButton();
			}
		}else if (answerType==3) {
			String exam=examUtil.modifyStr(selectExam.get(index), daAnIndex, true);
			selectExam.set(index, exam);
			judgeButton();
			//  updata数据库
			boolean isRight=examUtil.isRight(exam, list.get(index).getDaAn(),
					list.get(index).getDaAnLeiXingId());
			update(isRight);
			if (!isloading) {
				 // 延时跳转下一题
				isloading=true;
				new Thread(runload).start();
			}
			adapter.notifyDataSetChangeds(selectExam,index);
		}else if (answerType==4||answerType>10) {
			// 判断
			boolean boolhbh=false;
			// The first button means true and the second false, matching how judgeButton
			// highlights "1" and "0".
			if (daAnIndex==0) {
				boolhbh=true;
			}
			String exam=examUtil.modifyStr(boolhbh);
			selectExam.set(index, exam);
			update(boolhbh);
			if (!isloading) {
				 // 延时跳转下一题
				isloading=true;
				new Thread(runload).start();
			}
			judgeButton();
		}
	}
	/**
	* 描述:刷新数据库
	* @param value 
	 */
	private void update(int value) {
		ContentValues values=new ContentValues();
		values.put("dongle", value);
		db.update(list.get(index).getId()+"", values);
	}
	/**
	* 描述:刷新数据库
	* @param isRight 
	 */
	private void update(boolean isRight) {
		// A correct answer marks the row as right and done and stores the answer. A wrong one goes
		// through updateCuoTiHuiDa with the same id and answer.
		if (isRight) {
			ContentValues values=new ContentValues();
			values.put("DuiTi", 1);
			//  设置为已答答案
			values.put("HuiDa", selectExam.get(index));
			values.put("YiZuo", 1);
			db.update(list.get(index).getId()+"", values);
		}else {
			db.updateCuoTiHuiDa(list.get(index).getId()+"",selectExam.get(index));
		}
	}
	/**
	* 描述:退出考试，保存题库
	 */
	private void saveContinueKaoshi(){
		// Saves the question list and the answers in their toString forms, together with the
		// current position.
		String jixuids=list.toString();
		try{
			db.saveJixu(BaseConfig.jixuName, index, jixuids, selectExam.toString());
		}catch(Exception e){
			CommUtil.toast(getBaseContext(),"保存出错");
			e.printStackTrace();
		}
		// The activity closes even when saving fails; the user only sees a toast.
		finish();
	}
	/**
	* 描述:显示题目点击事件
	* @param parent
	* @param view
	* @param position
	* @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Jumping from the grid moves the shared index directly, so later swipes and taps continue
		// from the chosen question.
		index=position;
		showExam();
		adapter.notifyDataSetChangeds(selectExam,index);
		slidingDrawer.animateClose();
	}
	/**
	* 描述:精忆点击
	* @param v 
	 */
	public void clickSelect(View v){
		switch (v.getId()) {
		case R.id.btnLeft:
			// Marks 1 and 2 are kept in jiYilist and also written to the database for the question
			// on screen.
			jiYilist.set(index, 1);
			update(1);
			break;
		case R.id.btnTwo:
			jiYilist.set(index, 2);
			update(2);
			break;
		case R.id.btnRight:
			// Same bounds rule as the Load message: at the last question a toast replaces the
			// advance.
			if (index>=list.size()-1) {
				CommUtil.toast(getApplicationContext(), "最后一题");
			}else {
				index++;
				showExam();
			}
			break;
		default:
			break;
		}
	}
	/**
	* 描述:屏幕点击
	* @param event
	* @return 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	/**
	* 描述:屏幕点击
	* @param v
	* @param event
	* @return 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swipes on the WebView go to the gesture detector. Returning false still lets the WebView
		// scroll and handle taps itself.
		gestureDetector.onTouchEvent(event);
		return false;
	}
	/**
	* 描述:屏幕滑动
	 */
	GestureSlideExt.OnGestureResult gestResult = new GestureSlideExt.OnGestureResult() {

		@Override
		public void onGestureResult(int direction) {
			switch (direction) {
			case 2:
				if (index<=0) {
					CommUtil.toast(getApplicationContext(), "第一题");
				}else {
					index--;
					showExam();
				}
				break;
			case 4:
				if (index>=list.size()-1) {
					CommUtil.toast(getApplicationContext(), "最后一题");
				}else {
					index++;
					showExam();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	* 功能描述:初始化控件
	 */
	private void initView() {
		rdGroup=(RadioGroup) findViewById(R.id.group);
		slidingDrawer=(SlidingDrawer) findViewById(R.id.slidingDrawer);
		textTitle=(MarqueeText) findViewById(R.id.textTitle);		
		layoutExam=(LinearLayout) findViewById(R.id.layout_exam);
		btnComplete=(Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);
		webView=(WebView) findViewById(R.id.webView);
		gridView=(GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		webView.setOnTouchListener(this);
		webView.setWebViewClient(new MyWebviewClient());
	}
	//自定义内部类
	private class MyWebviewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent=new Intent(getApplicationContext(), SimpleSampleActivity.class);
			intent.putExtra("imgFilePath", url);
			startActivity(intent);
			return true;
		}
	}
	/**
	* 描述:顶部点击
	* @param v 
	 */
	public void onTopClick(View v){
		switch (v.getId()) {
		//返回
		case R.id.layout_back:
			alertBuilder();
			break;
		case R.id.layout_add:
			// 高级操作
			popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
			popMenu.setOnItemClickListener(this);
			popMenu.showAsDropDown(v);
		default:
			break;
		}
	}
	/**
	* 功能描述:点击返回，提示框
	 */
	private void alertBuilder() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// "Continue next time" saves the position and answers before closing; "Exit" closes
		// without saving.
		builder.setPositiveButton("下次继续", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveContinueKaoshi();
			}
		});
		builder.setNegativeButton("退出", new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExamJiXuActivity.this.finish();
			}
		});
		builder.create().show();
	}

	/**
	* 描述:关闭侧滑
	* @param keyCode
	* @param event
	* @return 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// While the drawer is open, Back closes it. Otherwise Back asks whether to save before
			// leaving.
			if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();
				return false;
			}else {
				alertBuilder();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	Runnable runload=new Runnable() {
		@Override
		public void run() {
			try {
				// The 800 ms pause lets the user see the highlighted choice before the Load
				// message moves on.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The flag is cleared before the message is sent, so a tap during the pause cannot
			// start a second delay thread.
			isloading=false;
			handler.sendEmptyMessage(Load);
		}
	};
	/**
	* 描述:menu列表点击事件
	* @param index 
	 */
	@Override
	public void onItemClick(int index) {
		// The parameter shadows the question index field; here it is the position of the pop-up
		// menu item.
		switch (index) {
		case 0:// 生成试卷
			Bundle bundle=new Bundle();
			JiXu jixu=db.queryJixuIds();
			// The SQL is built from the ids saved in the continue record, inserted inside an IN
			// clause.
			String sql="select * from K_tiku where id in("+jixu.getJixuids()+")";
			bundle.putString("sql", sql);
			// The scoring screen gets the current list and answers directly, and this activity
			// then finishes.
			bundle.putSerializable("list", list);
			bundle.putStringArrayList("selectExam", selectExam);
			CommUtil.intentActivity(this, ScoreExamActivity.class, bundle);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	* 描述:resum事件
	* @see android.app.Activity#onResume() 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//  统计页面
		MobclickAgent.onResume(this);
	}
	/**
	* 描述:pause事件
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
