/*
 * Shows a three-level tree of question categories for the cached course and opens the
 * practice-mode screen when a category without children, or a level-3 category, is chosen.
 * onCreate opens the course database and starts getListData, which loads level-1 rows on a worker
 * thread and posts SUCCESS to handler; handler then builds the MultiExpandableAdapter. Tapping a
 * row starts queryFeiLei2 or queryFeiLei3 in the background, and handler or handler2 inserts the
 * returned rows under the tapped position. Worker threads synchronize on lock, and all list and
 * adapter changes happen in the handlers on the main thread.
 */
package com.callezo.exam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.MultiExpandableAdapter;
import com.callezo.exam.bean.FenLei;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.ui.AlertBuilder;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.SharedPreferencesTools;
import com.callezo.exam.util.StringUtils;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhangjieLxActivity extends BCActivity implements OnClickListener,OnItemClickListener,OnItemLongClickListener{
	/**
	 * Message codes are negative because other messages carry a list row position, which is never
	 * negative, in msg.what.
	 */
	protected final int SUCCESS = -1000;//成功
    protected final int CLEAR = -2000;//清除
	private LinearLayout backLayout;
	private ListView listView;
	/**
	 * Row view from the last tap, kept so the asynchronous child handlers can read its tags when
	 * they decide to navigate instead of expanding.
	 */
	private View view;
	private MultiExpandableAdapter mAdapter;
	private String id;
	private int longPosition;//long点击的position
	private MarqueeText textTitle;
	private String name;
	/**
	 * Reused buffers for level-2 and level-3 rows, cleared before each new query and filled by the
	 * handlers; child1 is also how level-2 ids are looked up on later taps.
	 */
	private List<Map<String, Object>> child1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> child2 = new ArrayList<Map<String, Object>>();
	/**
	 * Backing list shared with the adapter; stays null until the first load finishes.
	 */
	private List<Map<String, Object>> dataList=null;
	private BSQLiteHelper db = null;
	private Object lock = new Object();
	private SharedPreferencesTools spTools;
	private String queryNum;//每次做题的题数
	private int st = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhangjielx);
        
        // The course id and name come from BaseConfig, so they must be set before this screen
        // starts.
        id = BaseConfig.CacheKcId+ "";
        name = BaseConfig.CacheKcName;
        String dbUri = CommUtil.openBaseUri(id, this);
        db = new BSQLiteHelper(dbUri);
        
        initView();
        getListData();
        Intent intent = getIntent();
    	// st becomes 1 only when the launching intent's "id" extra is exactly "1".
    	if(intent.getStringExtra("id").equals("1")){
    		st = 1;
    	}
    }
    
    /**
     * 获取列表数据
     */
    private void getListData(){
    	CommUtil.startProgressmDialog(this,"数据加载中...");
		new Thread(new Runnable() {
			@Override
			public void run(){
			    // Runs off the main thread, so this builds a fresh list and touches no views; the
			    // adapter is created only once SUCCESS arrives.
			    List<FenLei> list = db.queryZhangjieFenLei1();
			    dataList = new ArrayList<Map<String,Object>>();
			    for(int i=0;i<list.size();i++){
			        Map<String, Object> item = new HashMap<String, Object>();
			        item.put("KEY_LEVEL", 1);
			        item.put("KEY_EXPANDED", false);
			        item.put("id", list.get(i).getId());
			        int shiyong = list.get(i).getShiyong();//判断是否试用
			        if(shiyong == 1){
			        }
			        item.put("icon", R.drawable.ico_feilei1);
		            item.put("title", list.get(i).getName());
		            // For example, 3 done of 20 gives "已做/总数 3/20", and 75 gives "正确率 75%".
		            item.put("text_count", "已做/总数 "+list.get(i).getYiZuo()+"/"+list.get(i).getTiMuZongShu());
		            item.put("text_accuracy", "正确率 "+list.get(i).getZhengQueLv()+"%");
		            item.put("shiyong", list.get(i).getShiyong());
			        dataList.add(item);
			    }
			    handler.sendEmptyMessage(SUCCESS);
			}
		}).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    	this.view = view;
    	Map<String, Object> dataItem = dataList.get(position);
        String title = (String)dataItem.get("title");
        // An expanded row collapses; a collapsed row either loads its children or, at level 3,
        // navigates.
        boolean isExpanded = (Boolean) dataItem.get("KEY_EXPANDED");
        if (!isExpanded) {
            int level = (int) dataItem.get("KEY_LEVEL");
            // 添加item
            if (level == 1) {
            	String title1 = dataList.get(position).get("title").toString();
                if(title1.equals(title)){
                	// The loop acts only when i equals position, so it starts exactly one level-2
                	// query for the tapped row.
                	for(int i=0;i<dataList.size();i++){
                		if(i == position){
                			child1.clear();
                			CommUtil.startProgressmDialog(this,"加载中...");
                			String id1 = dataList.get(position).get("id").toString();
                 		    queryFeiLei2(id1, position);
                		}
                	}
                }
            } else if (level == 2) {
            	child2.clear();
                int size = child1.size();
                boolean LevelName1 = false;//判断是哪个分类ID
                // Takes the id from child1 when a level-2 title matches; every matching title
                // starts its own query.
                for(int i=0;i<size;i++){
                	if(child1.get(i).get("title").equals(title)){
                		LevelName1 = true;
                		CommUtil.startProgressmDialog(this,"加载中...");
                		String id2 = child1.get(i).get("id").toString();
                		queryFeiLei3(id2, position);
                	}
                }
                // No title matched, so the id stored in the row view's tag is used.
                if(!LevelName1){
                	CommUtil.startProgressmDialog(this,"加载中...");
                	String id2 = view.getTag().toString();
            		queryFeiLei3(id2, position);
                }
            }else if(level == 3){//传值到选择做题方式界面
            	// Level-3 rows are leaves, so the tap goes straight to navigation with the tag id
            	// labelled "fenlei3id".
            	getZhangJieId((int)view.getTag(R.string.tag),view.getTag().toString(),"fenlei3id",view.getTag(R.id.tagName).toString());
            }
        } else {
        	mAdapter.removeChildListData(position);
        }
    }
    
    /**
     * 查询二级分类名称
     */
    private void queryFeiLei2(String id,int postion){
    	new Thread(){
			public void run() {
				// Holding lock serializes database queries across the worker threads.
				synchronized (lock) {
					List<FenLei> list = db.queryZhangjieFenLei2(id);
					Message msg = new Message();
					// The row position travels in msg.what, so handler's default branch inserts
					// the children under the right row.
					msg.what = postion;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			};
		}.start();
    }
    
    /**
     * 查询三级分类名称
     * @param id
     */
    private void queryFeiLei3(String id,int postion){
    	new Thread(){
			public void run() {
				synchronized (lock) {
					List<FenLei> list = db.queryZhangjieFenLei3(id);
					Message msg = new Message();
					msg.what = postion;
					msg.obj = list;
					handler2.sendMessage(msg);
				}
			};
		}.start();
    }
    
    /**
     * A Handler created without a Looper binds to the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS://成功
				// The keys are bound, in order, to the view ids in the int array below.
				String[] from = new String[] { "id","icon", "title",
						"button","text_count","text_accuracy" };// 绑定控键
				mAdapter = new MultiExpandableAdapter(getApplicationContext(),
						dataList, R.layout.layout_explist_item_item, from,
						new int[] { R.id.textTag, R.id.item_image, R.id.item_text, R.id.item_button,R.id.text_count,R.id.text_accuracy});
				listView.setAdapter(mAdapter);
				CommUtil.stopProgressmDialog(getApplicationContext());
				break;
			case CLEAR:
				// longPosition was recorded by onItemLongClick; this rewrites that row's count
				// text and redraws the list.
				Map<String, Object> Item = (Map<String, Object>) mAdapter.getItem(longPosition);
				
				String countText = StringUtils.splitByStrig(Item.get("text_count").toString());
				Item.put("text_count", countText);
				mAdapter.notifyDataSetChanged();
				CommUtil.stopProgressmDialog(getApplicationContext());
				break;
			default://查询多级分类列表
				childListData(msg.obj,msg.what);
				break;
			}
		};
	};
    
	/**
	 * Kept apart from handler so level-3 results always reach childListData3, whatever position
	 * value msg.what holds.
	 */
	Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			childListData3(msg.obj,msg.what);
		};
	};
	
	/**
	 * 加载子目录
	 */
	@SuppressWarnings("unchecked")
	private void childListData(Object obj,int position){
		List<FenLei> list = (List<FenLei>) obj;
		// An empty result means the level-1 category has no subcategories, so its own id is sent
		// as "tifenleiid" instead of expanding.
		if(list.size() > 0){
			for(int i=0;i<list.size();i++){
		        Map<String, Object> itemi = new HashMap<String, Object>();
		        itemi.put("KEY_LEVEL", 2);
		        itemi.put("KEY_EXPANDED", false);
		        itemi.put("id", list.get(i).getId());
		        itemi.put("title", list.get(i).getName());
		        itemi.put("text_count", "已做/总数 "+list.get(i).getYiZuo()+"/"+list.get(i).getTiMuZongShu());
		        itemi.put("text_accuracy", "正确率 "+list.get(i).getZhengQueLv()+"%");
		        itemi.put("shiyong", list.get(i).getShiyong());//判断子列表是否是试用
		        child1.add(itemi);
		    }
			mAdapter.addChildListData(child1, position);
		    CommUtil.stopProgressmDialog(this);
		}else{
			getZhangJieId((int)view.getTag(R.string.tag),view.getTag().toString(),"tifenleiid",view.getTag(R.id.tagName).toString());
			CommUtil.stopProgressmDialog(this);
		}
	}
	
	/**
	 * 加载多级目录
	 */
	@SuppressWarnings("unchecked")
	private void childListData3(Object obj,int position){
		List<FenLei> list = (List<FenLei>) obj;
		// An empty result sends the level-2 id as "fenlei2id", so a practice session can start at
		// whichever level the tree ends.
		if(list.size() > 0){
			for(int i=0;i<list.size();i++){
		        Map<String, Object> itemi = new HashMap<String, Object>();
		        itemi.put("KEY_LEVEL", 3);
		        itemi.put("KEY_EXPANDED", false);
		        itemi.put("id", list.get(i).getId());
		        itemi.put("title", list.get(i).getName());
		        itemi.put("text_count", "已做/总数 "+list.get(i).getYiZuo()+"/"+list.get(i).getTiMuZongShu());
		        itemi.put("text_accuracy", "正确率 "+list.get(i).getZhengQueLv()+"%");
		        itemi.put("shiyong", list.get(i).getShiyong());//判断子列表是否是试用
		        child2.add(itemi);
		    }
			mAdapter.addChildListData(child2, position);
		    CommUtil.stopProgressmDialog(this);
		}else{
			getZhangJieId((int)view.getTag(R.string.tag),view.getTag().toString(),"fenlei2id",view.getTag(R.id.tagName).toString());
			CommUtil.stopProgressmDialog(this);
		}
	}
	
	/**
	 * 传递章节ID
	 * @param value
	 */
	private void getZhangJieId(int shiYong,String value,String fenLeiId,String title){
		Bundle b = new Bundle();
		b.putString("fenleiid", fenLeiId);
		b.putString("value", value);
		b.putString("name",title);
		b.putString("queryNum", queryNum);
		// The title is also stored globally for the continue-practice feature.
		BaseConfig.jixuName = title;//继续练习传值
		CommUtil.intentActivity(this, SelectWayActivity.class, b);
	}

	@Override
	public void onClick(View v) {
		if(v == backLayout){
			finish();
		}		
	}

	private void initView(){
		spTools = new SharedPreferencesTools(this);
		// Reads the saved questions-per-session setting before any navigation can pass it on.
		queryNum = spTools.query();
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object titleTag = view.getTag(R.id.tagName);//标题tag
		// Only rows whose view carries a title tag offer the clear dialog.
		if(titleTag != null){
			longPosition = position;
			int level = (int) dataList.get(position).get("KEY_LEVEL");
			Map<String, Object> map = (Map<String, Object>) mAdapter.getItem(position);
			if(map != null){
				AlertBuilder alertBuilder = new AlertBuilder(this);
				synchronized (lock) {
					// The handler is passed to the dialog builder; its CLEAR case updates the row
					// at longPosition.
					alertBuilder.alertBuilderClear(level, map.get("id").toString(),handler);
				}
			} 
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	/*********************设置做题时每次题的数量*************************************/
	public void onSettingNum(View view){
		final String[] items = {"30","50","60","80","100"};
		// Preselects the current setting, for example "60" gives index 2; a value not in items
		// leaves index 0, which is "30".
		int i = 0;
		for(int a=0;a<items.length;a++){
			if(items[a].equals(queryNum)){
				i = a;
			}
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("请选择每次做题的题数:");
		 alert.setSingleChoiceItems(items, i,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which){
	                    	queryNum = items[which];
	                    	// The new count is saved at once and is used by the next getZhangJieId
	                    	// call.
	                    	spTools.commit(queryNum);
	                        dialog.dismiss();
	                    }
	                }).setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
