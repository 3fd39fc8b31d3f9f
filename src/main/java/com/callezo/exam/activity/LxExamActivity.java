/*
 * Runs a practice session over questions loaded from a course database with the SQL passed in the
 * launching Intent. The query runs on a worker thread that fills list, selectExam and jiYilist in
 * parallel (one entry per question), then posts to handler, which shows the first question and
 * builds the answer-sheet grid. Each question goes through showExam: unanswered ones get answer
 * buttons from judgeButton; answered ones show the correct answer, the stored answer, the
 * explanation and a jiYilist radio choice. Taps go to onClick, which rewrites selectExam at index,
 * writes the result to the database through update, and redraws.
 */
package com.callezo.exam.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

public class LxExamActivity extends BCActivity implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener,PopMenu.OnItemClickListener{
	private LinearLayout layoutView;
	private Button btnComplete;
	private MarqueeText textTitle;
	private SlidingDrawer slidingDrawer;
	private LinearLayout layoutExam;
	private GridView gridView;

	private ExamUtil examUtil;
	private String sql;
	private GridAdapter adapter;
	private GestureDetector gestureDetector;

	private WebView webView;
	private String id;
	private BSQLiteHelper db;
	/**
	 * Holds one selection string per question, at the same position as list; showExam treats an
	 * entry containing "1" as answered.
	 */
	private ArrayList<String> selectExam = new ArrayList<String>();// 存放选择的答案
	/**
	 * Parallel to list; -1 means no radio choice yet, and SaveAndNext stores 1 or 2.
	 */
	private List<Integer> jiYilist=new ArrayList<Integer>();
	
	private LinearLayout.LayoutParams layoutParams;// 添加到布局中的参数
	private ArrayList<TiKu> list = new ArrayList<TiKu>();// 数据

	/**
	 * Zero-based position of the shown question in list, shared by every handler here, which all
	 * read list.get(index).
	 */
	private int index; // 题目位置
	/**
	 * Set by judgeButton from the current question, so onClick dispatches on the type of the
	 * question whose buttons were last built.
	 */
	private int answerType; // 答案类型
	
	private RadioGroup rdGroup;
	private PopMenu popMenu;

	protected final int Ok=1;
	/**
	 * Created during activity construction, so it runs on the main thread and can touch views
	 * after the worker thread finishes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Ok:
				CommUtil.stopProgressmDialog(getApplicationContext());
				// An empty query result leaves the adapter unset and shows only a toast.
				if(list.size()<=0)
				{
					CommUtil.toast(getApplicationContext(), "没有题目");
				}else{
					showExam();
					adapter = new GridAdapter(getApplicationContext(),
							list, selectExam);
					gridView.setAdapter(adapter);
				}
				break;
			}
		};
	};

	// 入口
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lianxiexam);
		
		// initIntent must run before getTimuData, because the worker thread reads sql; db must
		// also exist before the thread starts.
		initIntent();
		initView();
		
		examUtil = ExamUtil.getInstance();
		String dataBase = CommUtil.openBaseUri(id,this);
		db = new BSQLiteHelper(dataBase);
		getTimuData();

		// The detector reports swipes to gestResult; onTouchEvent and the WebView's onTouch both
		// feed it.
		gestureDetector = new GestureSlideExt(this, gestResult).Buile();
	}
	
	private void getTimuData() {
		// 在子线程中加载题目
		CommUtil.startProgressmDialog(this,"试卷准备中...");
		new Thread(runnableTimu).start();
	}
	
	/**
	 * Runs off the main thread, so it touches no views; the Ok message hands control back to
	 * handler.
	 */
	Runnable runnableTimu = new Runnable() {

		@Override
		public void run() {
			list = db.queryTiMu(sql);
			int timuSize=list.size();
			System.out.println("试卷="+timuSize);
			for(int i=0;i<timuSize;i++)
			{
				// The initial selection for each question is sized by the length of its stored
				// answer, so judgeButton can later index it per option.
				String selected = examUtil.instanceSelectExam(list.get(i).getDaAn().length());
				selectExam.add(selected);
				jiYilist.add(-1);
			}
			handler.sendEmptyMessage(Ok);
		}
	};

	/** 手势滑动回调功能 */
	GestureSlideExt.OnGestureResult gestResult = new GestureSlideExt.OnGestureResult() {
		@Override
		public void onGestureResult(int direction) {
			// Direction 4 moves forward and 2 moves back, each clamped to the list; with 10
			// questions, a forward swipe at index 9 only shows a toast.
			switch (direction) {
			case 4:	
				if(index>=list.size()-1)
				{
					CommUtil.toast(getApplicationContext(), "最后一题");
				}else{
					index++;
					showExam();
				}
				break;
			case 2:
				if(index<=0)
				{
					CommUtil.toast(getApplicationContext(), "第一题");
				}else{
					index--;
					showExam();
				}
				break;
			}
		}
	};

	private void initIntent() {			
		Bundle bundle = getIntent().getExtras();
		// Without extras, sql and id stay null; id comes from BaseConfig.CacheKcId rather than
		// from the bundle.
		if(bundle!=null)
		{
			sql = bundle.getString("sql");
			id = BaseConfig.CacheKcId + "";
		}

	}

	/**
	 * Rebuilds the answer buttons for the current question from scratch; each button's tag is its
	 * option index, which onClick reads back.
	 */
	private void judgeButton() {
		// Hides the review panel that showExam shows for answered questions.
		layoutView.setVisibility(View.GONE);		
		answerType = list.get(index).getDaAnLeiXingId();
		int daAnLength = list.get(index).getDaAn().length();
		layoutExam.removeAllViewsInLayout();
		// Weight 1 on every button splits the row evenly among them.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layoutParams.setMargins(8, 0, 0, 0);
		
		// Type 1 gets one button per character of the stored answer, labelled from answerAbcd, so
		// that array must be at least that long.
		if (answerType == 1) {
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < daAnLength; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackgroundColor(getResources().getColor(R.color.bule));
				layoutExam.addView(btn);
			}

		} else if (answerType == 2) {	
												
			for (int i = 0; i < daAnLength; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				// Type 2 buttons toggle; getChars marks each option already picked, and
				// btnComplete submits the whole selection.
				if(examUtil.getChars(selectExam.get(index), i))
				{
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else{
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}		
				layoutExam.addView(btn);
			}
			btnComplete.setVisibility(View.VISIBLE);
			return;
		} else if (answerType == 3) {
			btnComplete.setVisibility(View.GONE);
			// Types 3, 4 and above 10 always get exactly two buttons; any other type leaves
			// layoutExam empty.
			for (int i = 0; i < 2; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerDc[i]);
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackgroundColor(getResources().getColor(R.color.bule));
				layoutExam.addView(btn);
			}
		} else if (answerType == 4) {
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < 2; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);			
				// A selection of "1" highlights the first button and "0" the second; any other
				// value highlights neither.
				if (selectExam.get(index).equals("1") && i == 0) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));

				} else if (selectExam.get(index).equals("0") && i == 1) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				} else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}else if(answerType>10)
		{
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < 2; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);			
				if (selectExam.get(index).equals("1") && i == 0) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				} else if (selectExam.get(index).equals("0") && i == 1) {
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				} else {
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}
	}

	/*更新页面信息*/
	public void showExam() {
		// Guards an index past the end; otherwise each branch rebuilds the title as position plus
		// type, so index 0 shows "1、" followed by the type name.
		if(index>=list.size())
		{
			CommUtil.toast(this, "最后一题");
		}else{
			if(selectExam.get(index).contains("1"))
			{
				layoutExam.removeAllViews();
				textTitle.setText((index + 1) + "、" + list.get(index).getDaAnLeiXing());
				// Both the stored correct answer and the user's selection are formatted with the
				// same type id before display.
				String zqAnswer=examUtil.showAnswer(list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
				String huidaAnswer=examUtil.showAnswer(selectExam.get(index), list.get(index).getDaAnLeiXingId());

				// The review page puts the question HTML first and wraps the answers and
				// explanation in a red font tag.
				StringBuffer webviewData=new StringBuffer();
				webviewData.append(list.get(index).getTiMu());
				webviewData.append("<br/><font color=\"red\">");
				webviewData.append("正确答案:"+zqAnswer);
				webviewData.append("<br/>");
				webviewData.append("您的答案:"+huidaAnswer);
				webviewData.append("<br/>");
				webviewData.append(list.get(index).getDaYi());
				webviewData.append("</font>");
				webView.loadDataWithBaseURL(null,webviewData.toString(),"text/html", "utf-8", null);
				layoutView.setVisibility(View.VISIBLE);
				btnComplete.setVisibility(View.GONE);
				// Clears any earlier choice before restoring the saved jiYilist value for this
				// question, so a choice from another question does not carry over.
				rdGroup.clearCheck();
				if(jiYilist.get(index)==1)
				{
					rdGroup.check(R.id.btnLeft);
				}else if(jiYilist.get(index)==2)
				{
					rdGroup.check(R.id.btnTwo);
				}
			}else{
				textTitle.setText((index + 1) + "、" + list.get(index).getDaAnLeiXing());
				webView.loadDataWithBaseURL(null,list.get(index).getTiMu(), "text/html", "utf-8", null);
				judgeButton();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Option 0 is the default when the clicked view has no tag, which is how btnComplete
		// arrives here.
		int daAnIndex = 0;
		if (v.getTag() != null) {
			daAnIndex = (Integer) v.getTag();
		}
		// Types 1 and 3 set the choice exclusively, grade it at once and redraw, which flips the
		// question into review mode.
		if (answerType == 1) {
			String exam = examUtil.modifyStr(selectExam.get(index), daAnIndex, true);
			selectExam.set(index, exam);
			
			boolean isRight=examUtil.isRight(exam,list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
			update(isRight);
			showExam();
			adapter.notifyDataSetChangeds(selectExam,index);
			
		} else if (answerType == 2) {
			// For type 2, only btnComplete grades and saves; option taps just update the selection
			// and redraw the buttons.
			if (v == btnComplete) {
				adapter.notifyDataSetChangeds(selectExam,index);
				boolean isRight=examUtil.isRight(selectExam.get(index),list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
				update(isRight);
				showExam();
			} else {
				String exam = examUtil.modifyStr(selectExam.get(index), daAnIndex, false);
				selectExam.set(index, exam);
				judgeButton();			
			}
		} else if (answerType == 3) {		
			
			String exam = examUtil.modifyStr(selectExam.get(index), daAnIndex, true);
			selectExam.set(index, exam);
			boolean isRight=examUtil.isRight(exam,list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
			update(isRight);
			showExam();
			adapter.notifyDataSetChangeds(selectExam,index);
			
		} else if (answerType == 4) {
			// For types 4 and above 10, the first button counts as correct and the second as
			// wrong; modifyStr turns that boolean into the stored selection.
			boolean boolhbh = false;
			if (daAnIndex == 0) {
				boolhbh = true;
			}
			String exam = examUtil.modifyStr(boolhbh);
			selectExam.set(index, exam);
			update(boolhbh);
			showExam();
		}else if(answerType>10)
		{
			boolean boolhbh = false;
			if (daAnIndex == 0) {
				boolhbh = true;
			}
			String exam = examUtil.modifyStr(boolhbh);
			selectExam.set(index, exam);
			update(boolhbh);
			showExam();
		}
	}

	/*按题目ID更新dongle字段*/
	private void update(int value) {
		// Writes the jiYilist choice (1 or 2) to the dongle column of the current question's row.
		ContentValues values = new ContentValues();
		values.put("dongle", value);
		db.update(list.get(index).getId() + "",values);
	}
	
	/*更新数据库中的做题状态和作答答案*/
	private void update(boolean answer) {
		
		// A correct answer sets DuiTi, HuiDa and YiZuo in one update; a wrong one goes through
		// updateCuoTiHuiDa with the selection.
		if(answer)
		{
			ContentValues values = new ContentValues();
			values.put("DuiTi", 1);
			values.put("HuiDa", selectExam.get(index));
			values.put("YiZuo", 1);
			db.update(list.get(index).getId()+"",values);
		}else{
			db.updateCuoTiHuiDa(list.get(index).getId()+"", selectExam.get(index));
		}	
	}
	
	/** 答题卡列表 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Jumping from the answer sheet also refreshes the grid highlight and closes the drawer.
		index=position;
		showExam();
		adapter.notifyDataSetChangeds(selectExam, index);
		slidingDrawer.animateClose();
	}
	
	/**
	 * Set while an auto-advance is pending, so repeated taps during the delay cannot queue extra
	 * moves.
	 */
	private boolean isClicked=false;
	public void clickSelect(View v)
	{
		switch (v.getId()) {
		case R.id.btnLeft:		
			SaveAndNext(1);
			break;
		case R.id.btnRight:	
			// Moves on without saving a jiYilist choice.
			if(index>=list.size()-1)
			{
				CommUtil.toast(LxExamActivity.this, "最后一题");
			}else{
				index++;
				showExam();
			}	
			break;
		case R.id.btnTwo:
			SaveAndNext(2);
			break;
		case R.id.btnThree:
			BiJiAction(v);
			break;
		default:
			break;
		}
	}
	
	//选定后自动跳转到下一题
	private void SaveAndNext(int answer)
	{
		// Saves the choice at once, then waits 800 ms on a worker thread before nextHandler
		// advances, leaving the picked radio visible briefly.
		if(!isClicked)
		{
			isClicked=true;
			jiYilist.set(index,answer);
			update(answer);
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					nextHandler.sendEmptyMessage(1);
				}
			}.start();
		}
	}
	
	Handler nextHandler=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isClicked is reset on both branches, so after the last question the buttons work
				// again.
				if(index>=list.size()-1)
				{
					CommUtil.toast(getApplicationContext(), "最后一题");
					isClicked=false;
				}else{
					index++;
					showExam();
					isClicked=false;
				}	
				break;
			}
		};
	};

	/** 手势检测，触摸事件继续交给webview处理 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes outside the WebView go straight to the detector.
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning false lets the WebView still scroll and handle taps after the detector has
		// seen the event.
		return false;
	}
	
	private void alertBuilder()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(LxExamActivity.this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// The positive choice saves progress before leaving, the neutral one leaves without
		// saving, and the negative one only closes the dialog.
		builder.setPositiveButton("下次继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveContinueKaoshi();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton("退出",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
	
	private void alertEditBuilder(String title)
	{
		final EditText editText=new EditText(this);     	   
		// Prefills the editor with the note already loaded for this question.
		if(list.get(index).getBiji()!=null)    	      
		{
			editText.setText(list.get(index).getBiji());     	 
		}                 	        
		AlertDialog.Builder builder = new AlertDialog.Builder(LxExamActivity.this);   	         
		builder.setTitle(title);                             
		builder.setView(editText);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
            	 String biji=editText.getText().toString();
            	 // An empty note is not written, so clearing the text never removes a saved note.
            	 if(!biji.equals(""))
            	 {
            		 ContentValues values = new ContentValues();
            		 values.put("biji", biji);
                	 db.update(list.get(index).getId()+"", values); 
            	 }
             }  
         });  
        builder.setNegativeButton("取消", null);  
        builder.create().show(); 	
	}
	
	private void saveContinueKaoshi()
	{	
		// Stores the question list's string form with the current question's id through
		// updateJixu.
		String  jixuids=list.toString();		
		db.updateJixu(jixuids,list.get(index).getId());
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// With the drawer open, Back only closes it. Otherwise the exit dialog is shown and
			// decides whether to leave.
			if(slidingDrawer.isOpened())
			{
				slidingDrawer.animateClose();
				return false;
			}
			alertBuilder();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(int position)
	{
		// Only position 0 acts: it passes the whole question list and the selections to
		// ScoreExamActivity.
		switch (position) {
		case 0:			
			Bundle bundle=new Bundle();
			bundle.putSerializable("list", list);
			bundle.putStringArrayList("selectExam", selectExam);
			CommUtil.intentActivity(this,ScoreExamActivity.class, bundle);						
			break;
		default:
			break;
		}
	
	}

	
	public void onTopClick(View view) {
		switch (view.getId()) {
		case R.id.layout_back:
			alertBuilder();
			break;
		case R.id.layout_add:
			// A new menu is built on each tap, with items and icons from BaseConfig, and picks are
			// routed to onItemClick(int).
			popMenu = new PopMenu(getApplicationContext());
			popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
			popMenu.setOnItemClickListener(this);
			popMenu.showAsDropDown(view);
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		
		rdGroup=(RadioGroup) findViewById(R.id.group);		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		layoutView = (LinearLayout) findViewById(R.id.layout_view);
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		layoutExam = (LinearLayout) findViewById(R.id.layout_exam);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);
	
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
        // JavaScript is on and text is zoomed to 150% for question HTML loaded with
        // loadDataWithBaseURL.
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(150);
		gridView = (GridView) findViewById(R.id.gridView);  
		gridView.setOnItemClickListener(this);
		// onTouch forwards WebView touches to the swipe detector, which this line makes possible.
		webView.setOnTouchListener(this);	
		webView.setWebViewClient(new MyWebviewClient());
	}
	
	/**
	 * Intercepts every navigation in the question page and opens the URL in SimpleSampleActivity
	 * as imgFilePath; returning true stops the WebView loading it.
	 */
	private class MyWebviewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			Intent intent=new Intent(LxExamActivity.this,SimpleSampleActivity.class);
			intent.putExtra("imgFilePath", url);
			startActivity(intent);	
			return true;
		}
	}
	
	private void BiJiAction(View v) {			
		PopMenu popMenu = new PopMenu(getApplicationContext(),0);
		// The padded labels give the menu a fixed width; positions 0, 1 and 2 map to the branches
		// in onItemClick below.
		String[] items={"记笔记                      ","查看笔记                ","我要纠错                "};
		popMenu.addItems(items,new int[] {R.drawable.logo,R.drawable.logo,R.drawable.logo});		
		popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position) {
				if(position==0)
				{
					alertEditBuilder("记笔记");
				}else if(position==1)
				{
					Intent intent=new Intent(LxExamActivity.this,BiJiViewActivity.class);
					// Both screens receive the current question id and the cached course id as
					// strings.
					intent.putExtra("TmId",list.get(index).getId()+"");
					intent.putExtra("KcId",BaseConfig.CacheKcId+"");
					Log.i("题目Id",list.get(index).getId()+"");
					Log.i("课程Id",BaseConfig.CacheKcId+"");
					startActivity(intent);		
					
				}
				else if(position==2)
				{
					Intent intent=new Intent(LxExamActivity.this,JiuCuoViewActivity.class);
					intent.putExtra("TmId",list.get(index).getId()+"");
					intent.putExtra("KcId",BaseConfig.CacheKcId+"");
					Log.i("题目Id",list.get(index).getId()+"");
					Log.i("课程Id",BaseConfig.CacheKcId+"");
					startActivity(intent);
				}			
			}
						
		});
		popMenu.show(v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so Umeng analytics records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
