/*
 * Lists the locally installed courses and lets the user open, add or delete one. On creation it
 * walks the folder returned by CommUtil.SaveDatabasePath recursively. Every .dat file it finds is
 * opened with BSQLiteHelper, and that file's queryMyKecheng rows are appended to list, which the
 * anonymous BaseAdapter shows as name and parent name. Tapping a row copies its id, name,
 * activation and registration codes into static BaseConfig fields before starting MainActivity, so
 * later screens read the chosen course from there. A long press asks before deleting the course's
 * folder.
 */
package com.callezo.exam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.KeCheng;
import com.callezo.exam.util.CommUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectKeChengActivity extends BCActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private LinearLayout layoutAdd;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Backing data for baseAdapter, filled only by showAllFiles and shrunk only by a confirmed
	 * delete, so the positions in the click callbacks index straight into it.
	 */
	private List<KeCheng> list = new ArrayList<>();
	/**
	 * Holds the helper of the last .dat file scanned; each file found replaces the previous one.
	 */
	private BSQLiteHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectkecheng);
		initView();
		// Runs after initView so the adapter is already attached when the scan calls
		// notifyDataSetChanged.
		scanningDb();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The single menu entry, whose id Menu.FIRST is matched in onOptionsItemSelected.
		menu.add(Menu.FIRST, Menu.FIRST, 1, "关于...");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case Menu.FIRST:
			showAbout();
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * 打开关于提示窗口
	 */
	private void showAbout() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SelectKeChengActivity.this);
		dialog.setTitle("关于 示例教育");
		dialog.setMessage("软件版本:" + CommUtil.getAppVersionName(this) + "\n示例考试软件\n示例网络科技有限公司\nhttp://exam.example/");
		dialog.setIcon(R.drawable.logo);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SelectKeChengActivity.this.setResult(RESULT_OK);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void initView() {
		inflater = getLayoutInflater();
		layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		layoutAdd.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// baseAdapter is a field initialised at construction, so it already exists here even
		// though it is declared further down the class.
		listView.setAdapter(baseAdapter);
		findViewById(R.id.layout_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == layoutAdd) {
			// 进入课程添加界面
			intentAddKecheng();
		} else if (v.getId() == R.id.layout_back) {
			// Back opens LoginActivity through CommUtil instead of just finishing this screen.
			CommUtil.intentActivity(SelectKeChengActivity.this, LoginActivity.class);
		}
	}

	/**
	 * 添加课程
	 */
	private void intentAddKecheng() {
		Intent it = new Intent(this, AddKeChengActivity.class);
		// Passes the ids of the listed courses as one string. list.toString() gives for example
		// "[a, b]" from each KeCheng's toString, and stripping brackets and spaces leaves "a,b".
		// An empty list gives an empty string.
		it.putExtra("ids", list.toString().replace("[", "").replace("]", "").replace(" ", ""));
		startActivity(it);
	}

	/**
	 * Caches the two TextViews of a row so that recycled views skip findViewById.
	 */
	final class ViewHolder {
		public TextView textView1;
		public TextView textView2;
	}

	BaseAdapter baseAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the root layout params from the row XML are not
				// resolved against the ListView.
				convertView = inflater.inflate(R.layout.layout_mykecheng_item, null);
				holder.textView1 = (TextView) convertView.findViewById(R.id.textTitle);
				holder.textView2 = (TextView) convertView.findViewById(R.id.textName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView1.setText(list.get(position).getName());
			holder.textView2.setText(list.get(position).getPrentName());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so the id passed to onItemClick equals position.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	};

	/**
	 * 扫描本地数据库，即课程名称等信息
	 */
	private void scanningDb() {
		try {
			String str = CommUtil.SaveDatabasePath(this);
			File fliefolder = new File(str);
			showAllFiles(fliefolder);
			// Refreshes once, after the whole tree has been scanned, not after each file.
			baseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any exception, including one raised while opening a database, stops the scan and
			// shows its message; rows added before the failure stay in list.
			CommUtil.toast(this, "检索本地课程发生错误" + e.getMessage());
		}
	}

	private void showAllFiles(File dir) {
		File[] fs = dir.listFiles();
		// listFiles returns null when dir is not a readable directory, which ends that branch
		// without an error.
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].isDirectory()) {
					// Recurses so that course databases in nested folders are found too.
					showAllFiles(fs[i]);
				} else if (fs[i].getName().endsWith(".dat")) {
					db = new BSQLiteHelper(fs[i].getPath());
					list.addAll(db.queryMyKecheng());
				}
			}
		}
	}

	/**
	 * ListView条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 缓存课程ID
		BaseConfig.CacheKcId = list.get(position).getId();
		BaseConfig.CacheKcName = list.get(position).getName();
		BaseConfig.JiHuoMa = list.get(position).getJihuoma();
		BaseConfig.ZhuCeMa = list.get(position).getZhucema();
		// SD_Path is resolved from the course id stored just above, so it must come after
		// CacheKcId is set.
		BaseConfig.SD_Path = CommUtil.openBaseUri(String.valueOf(BaseConfig.CacheKcId), SelectKeChengActivity.this);

		//友盟
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("kcId", list.get(position).getId() + "");
		map.put("kcName", list.get(position).getName());
		MobclickAgent.onEvent(SelectKeChengActivity.this, "clickkechengid", map);

		// 是否是工程类
		boolean isGcl = false;
		// Example: if gongchesnglei were "3,7" and the row's XiaoLeiId were 7, the string "7"
		// matches the second entry and isGcl becomes true. The loop keeps running after a match.
		String gcs[] = BaseConfig.gongchesnglei.split(",");
		for (int i = 0; i < gcs.length; i++) {
			if (gcs[i].equals(list.get(position).getXiaoLeiId() + "")) {
				isGcl = true;
			}
		}
		if (isGcl) {
			BaseConfig.isGongchenglei = true;
		} else {
			BaseConfig.isGongchenglei = false;
		}
		CommUtil.intentActivity(SelectKeChengActivity.this, MainActivity.class);
	}

	/**
	 * 长按ListView事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		alertBuilder(position);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * 删除课程提示框
	 * 
	 * @param position
	 */
	private void alertBuilder(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您要删除此课程?");
		builder.setTitle("是否删除?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String prentPath = CommUtil.SaveDatabasePath(getApplicationContext());
				// The file deleted is the save path string followed directly by the course id; no
				// separator is added here.
				File file = new File(prentPath + list.get(position).getId());
				boolean isDelete = CommUtil.delete(file);
				// The row is removed only when CommUtil.delete reports success, which keeps list
				// in step with what is on disk.
				if (isDelete) {
					list.remove(position);
					baseAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so the analytics library can time the page
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
