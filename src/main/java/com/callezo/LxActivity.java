/*
 * Runs a practice session over a question list. The list is loaded from a course database on a
 * worker thread with the SQL string passed in the intent, then shown one question per page in a
 * ViewPager, with a grid in a sliding drawer for jumping between questions. The field index holds
 * the current page and is shared by every action: answer buttons, notes, corrections and saving
 * progress. runnableTimu fills list and posts it to handler, which builds the pager and grid
 * adapters. Both adapters share mAdapter.getSelectExam(), so the grid reflects the answers chosen
 * in the pager.
 */
package com.callezo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.BiJiViewActivity;
import com.callezo.exam.activity.JiuCuoViewActivity;
import com.callezo.exam.activity.ScoreExamActivity;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.GridAdapter;
import com.callezo.exam.adapter.PageAdapter;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.callezo.exam.view.PopMenu;
import com.callezo.exam.view.PopSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LxActivity extends BCActivity implements AdapterView.OnItemClickListener {

	
	/**
	 * Query text from the intent extra "sql", run by db.queryTiMu on the worker thread.
	 */
	private String sql;
	private GridView gridView;
	/**
	 * Null until the worker thread returns. After that, the title, grid and every button action
	 * read the entry at index.
	 */
	private ArrayList<TiKu> list;
	private BSQLiteHelper db;
	private ViewPager viewPager;
	private SlidingDrawer slidingDrawer;
	/**
	 * Message code posted by runnableTimu. handler builds the adapters only for this code with a
	 * non-null list.
	 */
	private final int SUCCESSS = 1;
	private PageAdapter mAdapter;
	private GridAdapter adapter;
	private PopSetting pop;
	/**
	 * Zero-based position of the shown question, set by onPageSelected.
	 */
	public int index = 0;
	/**
	 * True while the PopSetting popup is open. The settings menu item and the menu key toggle it,
	 * and the back key closes it before anything else.
	 */
	private Boolean show = false;
	private String id;// 课程ID
	private MarqueeText textTitle;
	/**
	 * Set in SaveAndNext and cleared only in nextHandler once the delay has passed.
	 */
	private boolean isClicked = false;// 是否执行了下一题操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lx);
		// initIntent must run first because it sets id, which openBaseUri needs. db must exist
		// before getTimuData starts the thread that calls db.queryTiMu.
		initIntent();
		initView();
		String dataBase = CommUtil.openBaseUri(id, this);
		db = new BSQLiteHelper(dataBase);
		getTimuData();
		pop = new PopSetting(this);

		index = 0;
	}

	private void initView() {
		textTitle= (MarqueeText) findViewById(R.id.textTitle);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(listener);
	}

	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sql = bundle.getString("sql");
			// The course id comes from BaseConfig.CacheKcId, not from the bundle. If there are no
			// extras, both sql and id stay null.
			id = BaseConfig.CacheKcId + "";
		}
	}

	private void getTimuData() {
		// The dialog stays up until handler stops it when the query result arrives.
		CommUtil.startProgressmDialog(this, "试卷准备中...");
		new Thread(runnableTimu).start();
	}

	Runnable runnableTimu = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread. The result is kept in list and also sent as msg.obj.
			list = db.queryTiMu(sql);
			Message msg = Message.obtain();
			msg.what = SUCCESSS;
			msg.obj = list;
			// handler was created with the activity on the main thread, so its handleMessage does
			// the view work there.
			handler.sendMessage(msg);
		}
	};
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The dialog is stopped before the checks, so it closes even when the query returned
			// null.
			CommUtil.stopProgressmDialog(getBaseContext());
			if (msg.what == SUCCESSS && msg.obj != null) {
				ArrayList<TiKu> tikus = (ArrayList<TiKu>) msg.obj;
				if (tikus.size()>0) {
					// The title is the 1-based number plus the first question's type, for example
					// "1、" followed by getDaAnLeiXing(). An empty list only shows a toast, and the
					// adapters are still built over the empty list.
					textTitle.setText("1、"+ list.get(0).getDaAnLeiXing());
				}else{
					CommUtil.toast(getBaseContext(), "没有可以做的题目,可以返回长按某个章节清除做题记录");
				}
				// 适配学科考试的题目数据
				mAdapter = new PageAdapter(LxActivity.this, tikus);
				viewPager.setAdapter(mAdapter);
				mAdapter.setCurrentIndex(index);
				mAdapter.setDb(db);

				// The grid adapter receives the pager's selected-answers list and is then handed
				// back to mAdapter, so the two adapters stay linked.
				adapter = new GridAdapter(getBaseContext(), tikus,
						mAdapter.getSelectExam());

				gridView.setAdapter(adapter);
				mAdapter.setAdapter(adapter);
			}
			super.handleMessage(msg);
		}
	};

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int indexs) {
			// Moving to page 4 sets index to 4, shows the title "5、…" and scrolls the grid to item
			// 4.
			index = indexs;
			mAdapter.setCurrentIndex(index);
			textTitle.setText((index + 1) + "、"+ list.get(index).getDaAnLeiXing());
			gridView.setSelection(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public void onTopClick(View v) {
		// Back with a non-empty list asks for confirmation. layout_add opens the menu, and any
		// other view simply finishes.
		if (v.getId() == R.id.layout_back && list.size() > 0) {
			alertBuilder();
		} else {
			if (v.getId() == R.id.layout_add) {
				PopMenu popMenu = new PopMenu(getApplicationContext());
				popMenu.addItems(BaseConfig.itemName, BaseConfig.itemIcon);
				popMenu.setOnItemClickListener(onItem);
				popMenu.showAsDropDown(v);
			} else {
				finish();
			}
		}
	}

	PopMenu.OnItemClickListener onItem = new PopMenu.OnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			switch (index) {
			// Sends the whole list and the selected answers to ScoreExamActivity, then closes this
			// screen.
			case 0:// 答题卡
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list);
				bundle.putStringArrayList("selectExam",
						mAdapter.getSelectExam());
				CommUtil.intentActivity(getBaseContext(),
						ScoreExamActivity.class, bundle);
				finish();
				break;
			case 1:// 设置

				if (show) {
					show = false;
					pop.popupWindowDismiss();
					pop.popDismiss();
				} else {
					show = true;
					pop.pop();
				}
				// In both branches, the text view of the current page is passed to pop.
				TextView tv = (TextView) mAdapter.getItemView(LxActivity.this.index)
						.findViewById(R.id.textView);
				pop.setTv(tv);
				break;

			default:
				break;
			}

		}
	};

	public void clickSelect(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			SaveAndNext(1);
			break;
		case R.id.btnRight:// 跳过
			// Skipping writes nothing. On the last question (index == count - 1) it only shows a
			// toast.
			if (index >= mAdapter.getCount() - 1) {
				CommUtil.toast(this, "最后一题");
			} else {
				viewPager.setCurrentItem(index + 1);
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

	/**
	 * isClicked blocks double taps during the 600 ms pause before advancing.
	 */
	private void SaveAndNext(final int value) {
		if (!isClicked) {
			isClicked = true;
			// The answer is written at once, before the delay, so only the page change waits.
			update(value);
			// The thread only sleeps. The page change is posted to nextHandler so the ViewPager is
			// touched on the main thread.
			new Thread() {
				public void run() {
					try {
						sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					nextHandler.sendEmptyMessage(1);
				};
			}.start();
		}
	}

	private void update(int value) {
		ContentValues values = new ContentValues();
		values.put("dongle", value);
		// Writes 1 (btnLeft) or 2 (btnTwo) into the "dongle" column of the current question, keyed
		// by its id as a string. A result of 0 or less means no row changed.
		int res = db.update(list.get(index).getId() + "", values);
		if (res <= 0) {
			CommUtil.toast(this, "记忆出错");
		}
	}

	Handler nextHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Cleared before the last-question check, so the buttons work again even on the
				// final question.
				isClicked = false;
				if (index >= mAdapter.getCount() - 1) {
					CommUtil.toast(getBaseContext(), "最后一题");
				} else {
					viewPager.setCurrentItem(index + 1);
				}
			}
		};
	};

	/**
	 * 笔记与纠错菜单
	 * 
	 * @param v
	 */
	private void BiJiAction(View v) {

		// Item 0 opens the note editor. Items 1 and 2 need a network (getNetWorkType returns -1
		// when there is none) and open viewers with the current question id and course id.
		PopMenu popMenu = new PopMenu(getApplicationContext(), 0);
		String[] items = { "记笔记                      ", "查看笔记                ",
				"我要纠错                " };
		popMenu.addItems(items, new int[] { R.drawable.logo, R.drawable.logo,
				R.drawable.logo });
		popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int itemIndex) {
				if (itemIndex == 0) {
					/* 记笔记 */
					alertEditBuilder("记笔记");
				} else if (itemIndex == 1) {
					/* 查看笔记 */
					if (CommUtil.getNetWorkType(LxActivity.this) == -1) {
						CommUtil.toast(LxActivity.this, "没有找到可用的网络！");
					} else {
						Intent intent = new Intent(getBaseContext(),
								BiJiViewActivity.class);
						intent.putExtra("TmId", list.get(index).getId() + "");
						intent.putExtra("KcId", BaseConfig.CacheKcId + "");
						Log.i("题目Id", list.get(index).getId() + "");
						Log.i("课程Id", BaseConfig.CacheKcId + "");
						startActivity(intent);
					}
				} else if (itemIndex == 2) {
					/* 我要纠错 */
					if (CommUtil.getNetWorkType(LxActivity.this) == -1) {
						CommUtil.toast(LxActivity.this, "没有找到可用的网络！");
					} else {
						Intent intent = new Intent(getBaseContext(),
								JiuCuoViewActivity.class);
						intent.putExtra("TmId", list.get(index).getId() + "");
						intent.putExtra("KcId", BaseConfig.CacheKcId + "");
						Log.i("题目Id", list.get(index).getId() + "");
						Log.i("课程Id", BaseConfig.CacheKcId + "");
						startActivity(intent);
					}
				}
			}
		});
		popMenu.show(v);

	}

	private void alertEditBuilder(String title) {

		final EditText editText = new EditText(this);
		// Pre-fills the editor with any note already stored for this question.
		if (list.get(index).getBiji() != null) {
			editText.setText(list.get(index).getBiji());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String biji = editText.getText().toString();
				// Empty text is ignored. Otherwise the note is written to the database and to the
				// in-memory item, so reopening the editor shows the new text.
				if (!biji.equals("")) {
					ContentValues values = new ContentValues();
					values.put("biji", biji);
					db.update(list.get(index).getId() + "", values);
					list.get(index).setBiji(biji);
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}

	private void alertBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");

		// "下次继续" saves progress and leaves, "退出" leaves without saving, and "取消" only closes the
		// dialog.
		builder.setPositiveButton("下次继续",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						saveContinueKaoshi();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.setNeutralButton("退出",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in order: close the settings popup, then close the drawer, then ask
			// for confirmation. When none applies, the key falls through to super.
			if (show) {
				show = false;
				pop.popupWindowDismiss();
				pop.popDismiss();
				return false;
			} else if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();
				return false;
			} else if (list != null && list.size() > 0) {
				alertBuilder();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (show) {
				show = false;
				pop.popupWindowDismiss();
				pop.popDismiss();
			} else {
				show = true;
				pop.pop();
			}
			// Same toggle as the settings menu item, re-binding pop to the current page's text
			// view.
			TextView tv = (TextView) mAdapter.getItemView(index).findViewById(
					R.id.textView);
			pop.setTv(tv);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void saveContinueKaoshi() {
		// Progress is stored as strings under BaseConfig.jixuName: the current index,
		// list.toString(), and the selected answers' toString(). A failure shows a toast, and the
		// screen still finishes.
		String jixuids = list.toString();
		try {
			db.saveJixu(BaseConfig.jixuName,// 考试名称
					index,// 题目位置
					jixuids, // 题目
					mAdapter.getSelectExam().toString()// 已做题目
			);
		} catch (Exception e) {
			CommUtil.toast(getBaseContext(), "保存出错");
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Jumping the pager fires onPageSelected. The grid is then refreshed with the selected
		// answers and index, and the drawer closes.
		viewPager.setCurrentItem(position);
		adapter.notifyDataSetChangeds(mAdapter.getSelectExam(), index);
		slidingDrawer.animateClose();
	}

	@Override
	protected void onDestroy() {
		// mAdapter is still null if the activity is destroyed before the query result arrives.
		if (mAdapter != null) {
			mAdapter.ondestory();
		}
		mAdapter = null;
		super.onDestroy();
	}
	
		/* 友盟统计 */
		@Override
		protected void onResume() {
			super.onResume();
			// Reports the session resume and pause to MobclickAgent.
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
}
