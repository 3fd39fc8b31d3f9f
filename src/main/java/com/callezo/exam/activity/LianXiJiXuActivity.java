/*
 * Runs a resumed practice session over a course database. A background thread loads the saved
 * questions and fills a parallel answer string and memory mark for each one. A main-thread Handler
 * then restores the saved position and draws the question. showExam shows either the question with
 * answer buttons from judgeButton, or, once the answer string contains a "1", a colour-coded
 * review. Clicks, swipes and grid picks change index and redraw, and each answer is written back
 * through update. list, selectExam and jiYilist are indexed by the same position, so they must
 * keep equal lengths.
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
import com.callezo.exam.util.JudgeScore;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

// 本类用于继续考试
public class LianXiJiXuActivity extends BCActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PopMenu.OnItemClickListener {
	
	private GestureDetector gestureDetector;
	/**
	 * One answer string per question, at the same position as in list; showExam treats any string
	 * containing "1" as answered.
	 */
	private  ArrayList<String> selectExam = new ArrayList<String>();//存储选择答案
	/**
	 * Shared position into list, selectExam and jiYilist; set from db.getIndex() after loading and
	 * then moved by navigation.
	 */
	private int index;       //记录题目题号
	/**
	 * Set by judgeButton from the question last drawn with buttons; onClick branches on this value
	 * rather than rereading the question.
	 */
	private int answerType; //题目的类型
	private LinearLayout layoutView,layoutExam; //存放解析的布局  和存放按钮的布局
	private MarqueeText textTitle; //题目的文本显示
	private LinearLayout.LayoutParams layoutParams; //按钮的参数
	private WebView webView;  //显示题目的 WEBVIEW 做网页显示
	private SlidingDrawer slidingDrawer; 
	private  GridAdapter adapter;  
	private RadioGroup rdGroup;          //单选的记题
	
	/**
	 * Filled with -1 per question on load; clickSelect sets 1 or 2, which showExam turns back into
	 * a checked radio button.
	 */
	private List<Integer> jiYilist = new ArrayList<Integer>(); //记录单选记忆List

	/**
	 * Replaced wholesale by the worker thread with the query result before the handler runs.
	 */
	private ArrayList<TiKu> list = new ArrayList<TiKu>();
	private GridView gridView;
	private BSQLiteHelper db;  //操作数据库
	private ExamUtil examUtil; 
	private String id;        //记录专业的存储id
	private Button btnComplete; //完成多选题的选了按钮
	private PopMenu popMenu;   //创建弹出菜单
	/**
	 * Message code the loading thread sends to handler when list and selectExam are filled.
	 */
	protected final int Ok = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_lianxiexam);
		id = BaseConfig.CacheKcId+"";
		initView();
		examUtil = ExamUtil.getInstance();
		// The course id selects which database file the helper opens, so db must exist before
		// getTimuData starts the query thread.
		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		getTimuData();
		gestureDetector = new GestureSlideExt(this,gestResult).Buile();
	}

	private void getTimuData() {
		CommUtil.startProgressmDialog(this, "试卷准备中...");
		// The query runs off the main thread; results reach the UI only through handler, under the
		// progress dialog.
		new Thread(runnableTimu).start();
	}

	/**
	 * Rebuilds the answer buttons for the current question and hides the review layout. Types 1
	 * and 2 get one button per character of the correct answer; for example, an answer string of
	 * length 4 gives four buttons labelled answerAbcd[0..3]. Types 3, 4 and above 10 get two
	 * buttons. Each tag holds the button's position, which onClick reads. Only type 2 shows
	 * btnComplete.
	 */
	private void judgeButton() {
		layoutView.setVisibility(View.GONE);
		answerType = list.get(index).getDaAnLeiXingId();
		int daAnLength = list.get(index).getDaAn().length();
		// Clears the previous question's buttons before new ones are added.
		layoutExam.removeAllViewsInLayout();
		// Weight 1 with wrap_content lets every button share the row equally.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);// 设置长度等宽
		layoutParams.setMargins(8,0, 0, 0);
		if(answerType == 1){    //单选
			btnComplete.setVisibility(View.GONE);
			for(int i =0;i<daAnLength;i++){
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				btn.setBackgroundColor(getResources().getColor(R.color.bule));
				layoutExam.addView(btn);
			}
		}else if(answerType==2){   //多选
			
			for(int i =0;i<daAnLength;i++){
				Button btn = new Button(this);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				// Highlights a multi-choice option whose position examUtil.getChars reports as set
				// in the current answer string, so toggles stay visible across redraws.
				if(examUtil.getChars(selectExam.get(index),i)){
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else{
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
			
			btnComplete.setVisibility(View.VISIBLE);
		}
		else if (answerType == 3){
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < 2; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerDc[i]);
				btn.setTag(i);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				layoutExam.addView(btn);
			}
			
		}else if(answerType == 4 ||answerType>10){
			btnComplete.setVisibility(View.GONE);
			for (int i = 0; i < 2; i++) {
				Button btn = new Button(this);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(this);
				// A stored "1" highlights the first button and "0" the second; any other string
				// leaves both unhighlighted.
				if(selectExam.get(index).equals("1") && i==0){
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else if(selectExam.get(index).equals("0") && i==1){
					btn.setBackgroundColor(getResources().getColor(R.color.orangediv));
				}else{
					btn.setBackgroundColor(getResources().getColor(R.color.bule));
				}
				layoutExam.addView(btn);
			}
		}
		
	}

	/**
	 * In review mode the title uses index+1, while in question mode it uses the question's own
	 * number. The review colour is blue when the formatted answer matches the correct one. When
	 * BaseConfig.isGongchenglei is set, a type 2 question that JudgeScore.judge scores above 0 is
	 * shown orange. All other cases are red.
	 */
	public void showExam() {
		System.out.println(index);
		System.out.println(list.size());
		System.out.println(selectExam.size());
		if(selectExam.get(index).contains("1")){
			btnComplete.setVisibility(View.GONE);
			layoutExam.removeAllViews();
			textTitle.setText(index+1+"、"+list.get(index).getDaAnLeiXing());
			String zqAnswer  = examUtil.showAnswer(list.get(index).getDaAn(), list.get(index).getDaAnLeiXingId());
			String huidaAnswer = examUtil.showAnswer(selectExam.get(index), list.get(index).getDaAnLeiXingId());
			
			StringBuffer webviewData = new StringBuffer();
			
			String colors = "<br/><font color=\"red\">";
    		// Compares the formatted strings from showAnswer, not the raw answer strings.
    		if(huidaAnswer.equals(zqAnswer)){
    			colors = "<br/><font color=\"#2A00FF\">";
    		}else{
    			if(BaseConfig.isGongchenglei){
    				if(list.get(index).getDaAnLeiXingId()==2){
        				float score = JudgeScore.judge(list.get(index).getFenZhi(),selectExam.get(index),list.get(index).getDaAn(), 6);	
        				if(score>0){
        					colors = "<br/><font color=\"#FF7F00\">";
        				}
        			}
    			}
    		}
    		webviewData.append(list.get(index).getTiMu());
    		webviewData.append(colors);
    		webviewData.append("您的答案:"+huidaAnswer);
    		webviewData.append("<br/>");
    		webviewData.append("正确答案:"+zqAnswer);
    		webviewData.append("<br/>");
    		webviewData.append(list.get(index).getDaYi());
    		webviewData.append("</font>");
			webView.loadDataWithBaseURL(null, webviewData.toString(), "text/html", "utf-8", null);
			layoutView.setVisibility(View.VISIBLE);
			// Clearing first keeps a mark from the previous question from carrying over; a -1
			// entry leaves both options unchecked.
			rdGroup.clearCheck();
			if(jiYilist.get(index)==1){
				rdGroup.check(R.id.btnLeft);
			}else if(jiYilist.get(index)==2){
				rdGroup.check(R.id.btnTwo);
			}
		}else{
			textTitle.setText(list.get(index).getShiJuanTiHao()+"、"+list.get(index).getDaAnLeiXing());
			webView.loadDataWithBaseURL(null, list.get(index).getTiMu(), "text/html", "utf-8", null);
			judgeButton();
		}
	}
		
		/**
		 * Created as a field during activity construction, so its messages are handled on the main
		 * thread.
		 */
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Ok:
					// Skips view updates when the activity is already closing by the time loading
					// ends.
					if(!isFinishing()){
						CommUtil.stopProgressmDialog(getApplicationContext());
						if(list.size()>0){
							// The saved position is used directly as index, so it must lie within
							// list's range.
							index =db.getIndex();
							showExam();
							// The adapter is built after showExam, so it starts from the answers
							// restored by the worker thread.
							adapter = new GridAdapter(getApplicationContext(), list, selectExam);
							gridView.setAdapter(adapter);
						}else{
							CommUtil.toast(getApplicationContext(), "没有题目");
						}
					}
					break;

				default:
					break;
				}
				
			}
			
		};
	
	/**
	 * For each question, a stored HuiDa answer is reused. Otherwise instanceSelectExam builds a
	 * blank answer sized to the correct answer's length. This keeps selectExam and jiYilist the
	 * same length as list.
	 */
	Runnable runnableTimu = new Runnable() {

		@Override
		public void run() {
			list = db.queryJixuTimu();
			int timuSize = list.size();
			for(int i = 0;i<timuSize;i++){
				String str;
				if(list.get(i).getHuida()==null){
					str = examUtil.instanceSelectExam(list.get(i).getDaAn().length());
				}else{
					str = list.get(i).getHuida();
				}
				
				selectExam.add(str);
				jiYilist.add(-1);
			}
			// 未作答的题目初始化为未选答案
			handler.sendEmptyMessage(Ok);
		}
	};

	@Override
	public void onClick(View v) {
		// 处理选择题目 单选
		//记忆题目 输入错题的集合
		if(answerType==1){
			int daAnIndex = (Integer) v.getTag();
			// selectExam must be set before update runs, because update reads the stored answer
			// from it.
			String exam = examUtil.modifyStr(selectExam.get(index),daAnIndex,true);
			selectExam.set(index, exam);
			boolean isRight = examUtil.isRight(exam,list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
			update(isRight);
			showExam();
			adapter.notifyDataSetChangeds(selectExam, index);
		}else if(answerType==2){  //多选
			// btnComplete shares this listener, so it is singled out before any tag is read.
			if(v==btnComplete){
				adapter.notifyDataSetChangeds(selectExam, index);
				boolean isRight = examUtil.isRight(selectExam.get(index),list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
				update(isRight);
				showExam();
			}else{
				int daAnIndex = (Integer) v.getTag();
				String exam = examUtil.modifyStr(selectExam.get(index),daAnIndex,false);
				selectExam.set(index, exam);
				judgeButton();
			}
		}else if(answerType == 3){ //判断
			int daAnIndex = (Integer) v.getTag();
			String exam = examUtil.modifyStr(selectExam.get(index),daAnIndex,true);
			selectExam.set(index, exam);
			boolean isRight = examUtil.isRight(exam,list.get(index).getDaAn(),list.get(index).getDaAnLeiXingId());
			update(isRight);
			showExam();
			adapter.notifyDataSetChangeds(selectExam, index);
		}else if(answerType == 4 || answerType > 10){
			int daAnIndex = (Integer) v.getTag();
			boolean boolhbh = false;
			if(daAnIndex == 0 ){
			     boolhbh = true; 
			}
			String exam = examUtil.modifyStr(boolhbh);
			selectExam.set(index, exam);
			update(boolhbh);
			showExam();
		}
	}

	/**
	 * Stores the memory mark in the dongle column; a result of 0 or fewer rows shows an error
	 * toast.
	 */
	private void update(int value){
		ContentValues values = new ContentValues();
		values.put("dongle", value);
		int res = db.update(list.get(index).getId()+"", values);
		if(res<=0){
			CommUtil.toast(LianXiJiXuActivity.this, "记忆出错");
		}
	}
	
	/**
	 * true marks the row with DuiTi = 1 and YiZuo = 1 and stores the answer. false stores selectExam
	 * at index as the wrong answer, so selectExam must be set before this is called.
	 */
	private void update(boolean isRight){
		if(isRight){
			ContentValues values = new ContentValues();
			values.put("DuiTi", 1);
			values.put("HuiDa", selectExam.get(index));
			values.put("YiZuo", 1);
			db.update(list.get(index).getId()+"", values);
		}else{
			db.updateCuoTiHuiDa(list.get(index).getId()+"", selectExam.get(index));
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		slidingDrawer.animateClose();
		index = position;
		showExam();
		adapter.notifyDataSetChangeds(selectExam, index);
	}

	
	/**
	 * btnLeft and btnTwo store mark 1 or 2 both in memory and in the database; btnRight moves
	 * forward only and stops at the last question.
	 */
	public void clickSelect(View v){
		switch (v.getId()) {
		case R.id.btnLeft:  //记得
			jiYilist.set(index, 1);
			update(1);
			break;
		case R.id.btnRight://跳转下一题
			// An index of list.size()-1 or more means the current question is already the last
			// one.
			if(index>=list.size()-1){
				CommUtil.toast(getApplicationContext(), "最后一题");
			}else{
				index=index+1;
				showExam();
			}
			break;
		case R.id.btnTwo:  //第二种记忆标记
			jiYilist.set(index, 2);
			update(2);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity itself go only to the swipe detector.
		return gestureDetector.onTouchEvent(event);
	}
		
	/**
	 * Direction 4 advances and direction 2 goes back; both are bounds-checked against list so
	 * index stays valid.
	 */
	GestureSlideExt.OnGestureResult gestResult = new GestureSlideExt.OnGestureResult() {
		
		@Override
		public void onGestureResult(int direction) {
			switch (direction) {
			case 4: // 下一题
				if(index<list.size()-1){
				index = index+1;
				showExam();
				}else{
					CommUtil.toast(getApplicationContext(), "最后一题");
				}
               break;
			case 2: // 上一题
				if(index>0){
				index = index-1;
				showExam();
				}else{
					CommUtil.toast(getApplicationContext(), "第一题");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent events) {
		// Returns false so the WebView still scrolls and follows links while swipes are detected.
		gestureDetector.onTouchEvent(events);
		return false;
	}

	private void initView() {
		
		rdGroup = (RadioGroup) findViewById(R.id.group);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		
		layoutView = (LinearLayout) findViewById(R.id.layout_view);
		
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		
		layoutExam = (LinearLayout) findViewById(R.id.layout_exam);
		
		btnComplete = (Button) findViewById(R.id.btnComplete);
		// btnComplete routes through onClick, which recognises it by identity in the type 2
		// branch.
		btnComplete.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.webView);
		
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		
		// Swipes over the question text reach the same detector as swipes elsewhere.
		webView.setOnTouchListener(this);
		webView.setWebViewClient(new MyWebviewClient());
		
	}
	
	//顶部按钮点击事件  返回
	public void onTopClick(View v){
		switch (v.getId()) {
		case R.id.layout_back:
			alertBuilder();
			break;
		case R.id.layout_add:
			 popMenu = new PopMenu(getApplicationContext());
	         popMenu.addItems(BaseConfig.itemName,BaseConfig.itemIcon);
	         popMenu.setOnItemClickListener(this);
	         popMenu.showAsDropDown(v);
			break;
		default:
			break;
		}
	}
	
	private void alertBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// Only this button saves progress; the negative button closes without saving.
		builder.setPositiveButton("下次继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				saveContinueKaoshi();
				finish();
			}

		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
		
	private void saveContinueKaoshi() {
		// Stores the whole list, the answers and the position as text, so a later session can
		// resume here.
		String jixuids = list.toString();
		try {
			// selectExam.toString() gives the ArrayList form with brackets and commas, for example
			// "[0100, 1]". A save failure shows a toast, and the activity still finishes.
			db.saveJixu(BaseConfig.jixuName, index, jixuids, selectExam.toString());
		} catch (Exception e) {
			CommUtil.toast(getBaseContext(), "保存出错");
			e.printStackTrace();
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open drawer instead of leaving.
			if(slidingDrawer.isOpened()){
				slidingDrawer.animateClose();
				return false;
			}else{
			  alertBuilder();
			  // 由对话框决定是否退出
			  return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	// 弹出顶部菜单响应事件
    @Override
    public void onItemClick(int index) {
        // The parameter index shadows the field. Item 0 hands the full list and answers to
        // ScoreExamActivity, then closes this screen.
        switch (index) {
        case 0:   //显示全部答案
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("list", list);
        	bundle.putStringArrayList("selectExam", selectExam);
        	CommUtil.intentActivity(this,ScoreExamActivity.class,bundle);
        	finish();
        	break;
		default:
			break;
		}
    }
		
	private class MyWebviewClient extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	Intent intent = new Intent(getApplicationContext(), SimpleSampleActivity.class);
			intent.putExtra("imgFilePath", url);
			startActivity(intent);
	    	return true;
	    }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session follows the activity's
        // foreground time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
