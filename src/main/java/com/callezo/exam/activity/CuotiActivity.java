/*
 * Lists wrong-answer categories for the current course as a tree of up to three levels and opens a
 * practice screen for the category picked. onCreate opens the course database and reads whereSql
 * from the intent. getListData queries the top-level categories on a worker thread, and the
 * handler builds the adapter on the main thread. A tap either collapses a row or expands it with
 * children fetched for its level. If the category has no children, or sits at level 3, the tap
 * instead starts SelectWayActivity with the filter column name and value.
 */
package com.callezo.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.MultiExpandableAdapter;
import com.callezo.exam.bean.FenLei;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CuotiActivity extends BCActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Handler message codes; SUCCESS is sent once the top-level rows are built.
	 */
	protected final int SUCCESS = 1;
	protected final int CONTINUE = 2;

	private ListView listView;
	/**
	 * Hold the children fetched by the latest level 1 and level 2 expansions. Each list is cleared
	 * when a new expansion of its level begins, and a level 2 tap uses child1 to find its data by
	 * title.
	 */
	private List<Map<String, Object>> child1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> child2 = new ArrayList<Map<String, Object>>();

	private MultiExpandableAdapter mAdapter;
	List<Map<String, Object>> dataList = null;
	private String id;
	private String name;
	private MarqueeText textTitle;
	/**
	 * Filter value from the int extra "id". It is passed to every category query and forwarded to
	 * the next screen as dongle.
	 */
	private int whereSql;
	private BSQLiteHelper db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhangjielx);
		findViewById(R.id.btnRight).setVisibility(View.GONE);

		id = BaseConfig.CacheKcId + "";
		name = BaseConfig.CacheKcName;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; getInt returns 0 when the "id" key is absent.
		whereSql = bundle.getInt("id");

		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		
		initView();

		getListData();
	}

	private void getListData() {
		CommUtil.startProgressmDialog(this, "数据加载中,时间较长...");
		// The database query runs off the main thread. Views are only touched in handler, after
		// SUCCESS arrives.
		new Thread(new Runnable() {
			public void run() {
				List<FenLei> fenLeis = db.queryCuotiFenLei1(whereSql);
				dataList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < fenLeis.size(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					// Top-level rows start at level 1 and collapsed; onItemClick reads these two
					// keys to decide what a tap does.
					item.put("KEY_LEVEL", 1);
					item.put("KEY_EXPANDED", false);
					item.put("id", fenLeis.get(i).getId());
					item.put("icon", R.drawable.ico_feilei1);
					item.put("title", fenLeis.get(i).getName());
					item.put("text_count","错题数: "+fenLeis.get(i).getTiMuZongShu());
					item.put("text_accuracy", "");
					item.put("button", "查15道");
					dataList.add(item);
				}

				handler.sendEmptyMessage(SUCCESS);
			}
		}).start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The from keys and view ids are paired by position, so id goes to textTag, icon to
			// item_image, title to item_text, and so on. Both arrays must keep the same order.
			case SUCCESS:
				String[] from = { "id", "icon", "title", "button", "text_count",
						"text_accuracy" };
				mAdapter = new MultiExpandableAdapter(getApplicationContext(),
						dataList, R.layout.layout_explist_item_item, from,
						new int[] { R.id.textTag, R.id.item_image,
								R.id.item_text, R.id.item_button,
								R.id.text_count, R.id.text_accuracy });
				listView.setAdapter(mAdapter);
				// The dialog started in getListData is stopped only here, once the list is shown.
				CommUtil.stopProgressmDialog(getApplicationContext());
				break;
			case CONTINUE:
				mAdapter.setmTreeList(dataList);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
		// The row's KEY_EXPANDED flag chooses between collapsing it and expanding it, and
		// KEY_LEVEL chooses which query to run.
		Map<String, Object> item = dataList.get(position);
		String title = (String) item.get("title");
		boolean expanded = (Boolean) item
				.get("KEY_EXPANDED");
		// 如果已经展开,则折叠,将该节点以及子节点一起删除
		if (!expanded) {
			// 未展开时按层级加载下一级分类,没有下一级时直接进入做题

			int po = (Integer) item.get("KEY_LEVEL");
			// Level 1: fetch the level 2 categories for this row.
			if (po == 1) {
				// 如果是一级菜单点击,需要以一级list里面的信息为前提进行点击计算
				if (dataList.get(position).get("title").equals(title)) {
					// The body only acts when a equals position, so it runs once, for the tapped
					// row.
					for (int a = 0; a < dataList.size(); a++) {
						if (a == position) {
							child1.clear();
							String itemId = dataList.get(position).get("id").toString();
							List<FenLei> list2 = db.queryCuotiFenLei2(itemId,whereSql);
							int list2Size = list2.size();
							// A top-level category with no children opens practice at once. For
							// example, a row whose view tag is "12" sends cuoTiid=TiFenLeiId and
							// cuoTivalue=12.
							if (list2Size <= 0) {
								getZhangJieId(view.getTag().toString(),"TiFenLeiId", view.getTag(R.id.tagName).toString());
								return;
							} else {
								for (int i = 0; i < list2Size; i++) {
									Map<String, Object> itemi = new HashMap<String, Object>();
									itemi.put("KEY_LEVEL", 2);
									itemi.put("KEY_EXPANDED",false);
									itemi.put("id", list2.get(i).getId());
									itemi.put("button", "查15道");
									itemi.put("title", list2.get(i).getName());
									itemi.put("text_count", "错题数: "+ list2.get(i).getTiMuZongShu());
									itemi.put("text_accuracy", "");
									child1.add(itemi);
								}

								// The new level 2 rows go to the adapter, placed relative to the
								// tapped position.
								mAdapter.addChildListData(child1, position);
							}
							break;
						
						}
						
					}
				}

			} else if (po == 2) {
				child2.clear();
				// A level 2 row is matched by title against child1, the children of the last
				// expanded level 1 row. If nothing matches, the tag-based branch below handles the
				// tap.
				int preSize = child1.size();
				boolean isit = false;
				for (int a = 0; a < preSize; a++) {
					if ((child1.get(a).get("title").equals(title))) {
						isit = true;
						String itemId = child1.get(a).get("id").toString();
						System.out.println(itemId);

						List<FenLei> list3 = db.queryCuotiFenLei3(itemId,whereSql);
						int list3Size = list3.size();
						if (list3Size <= 0) {
							// A level 2 category with no children opens practice filtered by
							// fenlei2id.
							getZhangJieId(view.getTag().toString(),"fenlei2id", view.getTag(R.id.tagName).toString());
							return;
						}
						for (int i = 0; i < list3Size; i++) {
							Map<String, Object> itemi = new HashMap<String, Object>();
							itemi.put("KEY_LEVEL", 3);
							itemi.put("KEY_EXPANDED", false);
							itemi.put("id", list3.get(i).getId());
							itemi.put("button", "查15道");
							itemi.put("text_count", "错题数: "+ list3.get(i).getTiMuZongShu());
							itemi.put("text_accuracy", "");
							itemi.put("icon", R.drawable.ico_feilei1);
							itemi.put("title", list3.get(i).getName());
							child2.add(itemi);
						}
						mAdapter.addChildListData(child2, position);

					}
				}
				// When the title is not in child1, the category id is read from the row view's
				// tag, and the same level 3 expansion or direct launch follows.
				if (!isit) {
					String itemId = view.getTag().toString();
					List<FenLei> list3 = db.queryCuotiFenLei3(itemId, whereSql);
					int list3Size = list3.size();
					if (list3Size <= 0) {
						getZhangJieId(view.getTag().toString(),"fenlei2id", view.getTag(R.id.tagName).toString());
						return;
					}
					for (int i = 0; i < list3Size; i++) {
						Map<String, Object> itemi = new HashMap<String, Object>();
						itemi.put("KEY_LEVEL", 3);
						itemi.put("KEY_EXPANDED", false);
						itemi.put("id", list3.get(i).getId());
						itemi.put("button", "查15道");
						itemi.put("text_count", "错题数: "+ list3.get(i).getTiMuZongShu());
						itemi.put("text_accuracy", "");
						itemi.put("icon", R.drawable.ico_feilei1);
						itemi.put("title", list3.get(i).getName());
						child2.add(itemi);
					}
					mAdapter.addChildListData(child2, position);
				}

			} else if (po == 3) {
				// Level 3 rows are leaves and always open practice filtered by fenlei3id.
				getZhangJieId(view.getTag().toString(),"fenlei3id", view.getTag(R.id.tagName).toString());
			}
		} else {
			// A tap on an expanded row removes its child rows through the adapter.
			mAdapter.removeChildListData(position);
		}
	}

	/**
	 * Packs the filter column name, its value, the display name and whereSql for
	 * SelectWayActivity. The name is also stored in the shared BaseConfig.jixuName.
	 */
	private void getZhangJieId(String id,String fenleiid, String name) {
		Bundle bundle = new Bundle();
		bundle.putString("cuoTiid", fenleiid);
		bundle.putString("cuoTivalue", id);
		bundle.putString("name", name);
		bundle.putInt("dongle", whereSql);
		BaseConfig.jixuName=name;
		CommUtil.intentActivity(this, SelectWayActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		}
	}

	/**
	 * Must run before getListData starts, because the handler sets its adapter on listView.
	 */
	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(name);
	}

	// Umeng 页数统计
	@Override
	protected void onResume() {
		// Analytics session tracking, paired with the call in onPause.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
