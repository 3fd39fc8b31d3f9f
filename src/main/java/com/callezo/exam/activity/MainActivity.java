/*
 * Runs a course's home screen. On creation it opens the course's local database, reads the stored
 * activation code and runs a database upgrade. If the course is activated, it also checks the
 * account with the server. It then sends the server the IDs of papers already stored locally,
 * parses the pipe-separated reply into a list of papers, and downloads and installs them one by
 * one on a worker thread. That thread reports progress, installation, failures and the end of the
 * batch to a main-thread Handler that drives the progress dialog. Dismissing the dialog sets a
 * shared cancel flag, and counted copy failures lead to a rerun in mode 2; tile clicks open other
 * screens.
 */
package com.callezo.exam.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.bean.JiyiPerson;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.service.UpdateCuotiService;
import com.callezo.exam.ui.AlertBuilder;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.StringUtils;
import com.callezo.exam.view.MarqueeText;
import com.callezo.inf.YanZhengBack;
import com.callezo.sync.record.SyncActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BCActivity implements DialogInterface.OnDismissListener,
		View.OnClickListener {

	private LinearLayout layoutSelect;
	private LinearLayout layoutUser;
	private SharedPreferences userpre;
	private TextView textTitle;
	private String id;
	private String name;
	private MarqueeText tvTip;
	private Intent seviceIntent;
	private LinearLayout layoutLianx;
	private LinearLayout layoutKaos;
	private LinearLayout layoutQiangh;
	private LinearLayout layoutJih;
	private ArrayList<JiyiPerson> person;
	private BSQLiteHelper db;
	private TextView textJxName;
	/**
	 * Number of the paper shown in the dialog title, counting from 1. It is reset to 1 per batch,
	 * and the worker thread adds one after each paper.
	 */
	int index;
	/**
	 * Size of the current batch, set by downShiJuanByIds and used as the worker loop bound.
	 */
	int downSize;
	private ProgressDialog pdDialog;
	/**
	 * Set true by onDismiss, and read by the worker loop and by downFile to stop. Only alertModel
	 * sets it back to false.
	 */
	private final AtomicBoolean isCancel = new AtomicBoolean();
	private LinearLayout layout_jixu;
	private Thread th;
	String jixuName;
	/**
	 * Message codes for handler; exception messages use the literal -1000 instead.
	 */
	protected final int DownOk = 1;
	protected final int DownProgress = 2;
	protected final int DownEnd = 0;
	protected final int Installation = 3;
	protected final int COPY_ERROR = -3;
	protected final int DownFaiture = -1;
	private String jiqima = "";
	String jihuoma = null;
	/**
	 * Counts -1000 messages whose text starts with one of the two copy prefixes; alertModel resets
	 * it to zero.
	 */
	private int copyFaireSize = 0;
	/**
	 * Number of segments in the parsed reply, including the leading one, so it exceeds the number
	 * of papers by one.
	 */
	private int needDownSize;
	/**
	 * Selects the insert routine in downShiJuanFile: 1 for insertShiJuanDatatoKeCheng, 2 for
	 * insertShiJuanDatatoKeChengJisu. Only alertModel sets it to 2.
	 */
	private int model = 1;
	/**
	 * Set while a verification request is in flight, so that shoujiyanzheng never posts twice;
	 * both callback branches clear it.
	 */
	private boolean isAction = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		userpre = getSharedPreferences("userData.dat", Context.MODE_PRIVATE);
		// The ID is concatenated into a string, so an unset value can arrive as "-1" or "null";
		// both are rejected below.
		id = BaseConfig.CacheKcId + "";
		name = BaseConfig.CacheKcName;
		initView();
		if (!id.equals("-1") && !id.equals("null")) {
			String dataBase = CommUtil.openBaseUri(id, this);
			File file = new File(dataBase);
			if (!file.exists()) {
				CommUtil.toast(this, "找不到需要的文件!");
			} else {
				db = new BSQLiteHelper(dataBase);
				jihuoma = db.queryActivation();
				jihuoma = jihuoma != null ? jihuoma : "";
				// A stored code starting with this prefix counts as not activated.
				if (jihuoma.startsWith("exex*")) {
					jihuoma = "";
				}
				try {
					// Upgrade errors only raise a toast, so the screen still finishes loading.
					if (db.onUpgrade(this)) {
						CommUtil.intentActivity(this, BuTianMailActivity.class);
					}
				} catch (Exception e) {
					CommUtil.toast(this, "onUpgrade:" + e.getMessage());
					e.printStackTrace();
				}
				// syStatus must be set here, before orUpdateShiJuan runs, because it is sent as
				// the zhengshi parameter: 1 for an activated course, 2 otherwise.
				if (!jihuoma.equals("")) {
					layoutJih.setBackgroundResource(R.drawable.btn_gayclick);
					layoutJih.setEnabled(false);
					BaseConfig.syStatus = 1;
					shoujiyanzheng();
				} else {
					BaseConfig.syStatus = 2;
				}
				// 下载更新对应课程的试卷
				orUpdateShiJuan();
				queryJixu();
				initRote();
			}
		} else {
			CommUtil.toast(this, "文件路径出现异常,请退出重新启动.");
		}
	}

	/**
	 * 手机验证
	 */
	private void shoujiyanzheng() {
		// Returns early while a previous verification is still pending.
		if (isAction) {
			return;
		}
		// Re-reads the database when the code is empty, because yzBack calls this after the user
		// enters a new code.
		if (jihuoma == null || jihuoma.equals("")) {
			jihuoma = db.queryActivation();
		}
		jihuoma = jihuoma != null ? jihuoma : "";
		int yizuoCount = db.queryYiZuoCount();
		String userName = userpre.getString("userName", null);
		String passWord = userpre.getString("passWord", null);
		// Only shows a toast; execution continues to the request below.
		if (userName == null) {
			CommUtil.toast(this, "用户名获取失败.");
		}
		AjaxParams param = new AjaxParams();
		param.put("username", userName);
		param.put("password", passWord);
		param.put("KeChengId", id);
		param.put("quyu", "");
		param.put("jihuoma", jihuoma);
		param.put("yizuotishu", yizuoCount + "");
		// Set just before posting, so any repeat call returns early until a callback clears the
		// flag.
		isAction = true;
		http.post("http://www.exam-vendor.example/pz.asmx/shoujiyanzheng2", param, yanzhengCallBack);
	}

	/**
	 * 验证失败后的界面处理
	 */
	AjaxCallBack<String> yanzhengCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			isAction = false;
			// When parseString reports failure, the course drops back to status 2 and the
			// activation tile is enabled again for a new code.
			boolean isResult = StringUtils.parseString(t, getBaseContext(),
					tvTip);
			if (!isResult) {// 如果验证失败
				BaseConfig.syStatus = 2;
				layoutJih.setBackgroundResource(R.drawable.btn_click);
				layoutJih.setEnabled(true);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Only clears the in-flight flag; the status and the tile stay as onCreate left them.
			CommUtil.toast(getBaseContext(), "连接服务器失败:" + strMsg);
			isAction = false;
		}
	};

	/**
	 * 更新或者第一次下载的时候使用该方法将全部的试卷取出来下载
	 */
	private void orUpdateShiJuan() {
		List<String> list;
		try {
			// A read error shows a toast and stops here, so nothing is requested.
			list = db.queryShiJuanId();
		} catch (IOException e) {
			CommUtil.toast(this, "检索本地试卷发生错误" + e.getMessage());
			return;
		}
		// Joins IDs with a trailing separator; for example, ["12","15"] becomes "12|15|", and an
		// empty list sends "".
		String shijuanlist = "";
		for (int i = 0, size = list.size(); i < size; i++) {
			// 本地已经下载的试卷
			shijuanlist += list.get(i);
			shijuanlist += "|";
		}
		String url = "http://www.exam-vendor.example/pz.asmx/shijuanliebiao20";
		AjaxParams params = new AjaxParams();
		// jiqima is never reassigned in this class, so it is always sent as "".
		params.put("jiqima", jiqima); // 机器码
		params.put("kechengid", id); // 课程
		params.put("shijuanlist", shijuanlist);
		params.put("shijuankey", "");
		params.put("shijuanfenlei", "0");
		params.put("guidang", "0");
		params.put("zhengshi", BaseConfig.syStatus + "");
		params.put("gongsiming", "示例公司");
		http.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.d("MainActivity", t);
				List<Map<String, String>> listIds = new ArrayList<Map<String, String>>(); // 解析出来的试卷
																							// id
				try {
					// If the payload cannot be extracted, the method returns quietly and nothing
					// is downloaded.
					t = CommUtil.pullJiHuoMa(t);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// Segment 0 is skipped, and each later segment needs at least two fields. For
				// example, "x|1┆13┆1┆1|0┆20┆1┆1" gives [{sy:s,id:13},{sy:z,id:20}] and
				// needDownSize 3.
				String[] strs = t.split("\\|");
				needDownSize = strs.length;
				for (int i = 1; i < strs.length; i++) {
					String[] ids = strs[i].split("┆"); // 1┆13┆1┆1|
					Map<String, String> map = new HashMap<String, String>();
					// A first field of "1" gives the file prefix "s"; any other value gives "z".
					map.put("sy", ids[0].equals("1") ? "s" : "z");
					map.put("id", ids[1]);
					listIds.add(map);
				}
				Log.d("MainActivity", "需要下载的试卷数量=" + listIds.size());
				downShiJuanByIds(listIds);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				System.out.println("失败的 下载");
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 比配出需要下载的试卷id列表 批量下载试卷
	 * 
	 * @param ids
	 */
	private void downShiJuanByIds(final List<Map<String, String>> ids) {
		// An empty list does nothing, so no dialog appears and no DownEnd is sent.
		index = 1;
		downSize = ids.size();
		if (downSize > 0) { // 有试卷需要下载
			// 1 是 WIFI
			if (CommUtil.getNetWorkType(this) == 1) {
				down(ids);
			} else {
				// 提示 确认是否下载
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("温馨提示");
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setMessage("系统检测到您在非WIFI环境状态下，下载试题将会耗费一定的流量，您确定继续下载试题吗？");
				// 确认
				dialog.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.setResult(RESULT_OK);
						dialog.dismiss();
						down(ids);
					}
				});
				// 取消
				dialog.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.setResult(RESULT_CANCELED);
						dialog.dismiss();
					}
				});
				// Failures to show the dialog are ignored.
				try {
					dialog.show();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param ids
	 */
	private void down(final List<Map<String, String>> ids) {
		Log.d("MainActivity", "On  DOWN" + downSize);
		// The dialog is created before the thread starts, because the handler writes to pdDialog.
		showProgressDialog();
		th = new Thread(new Runnable() {
			public void run() {
				// Papers download one after another on a single thread. The cancel flag is checked
				// before each paper, so a cancel takes effect after the current file, and DownEnd
				// is still sent.
				for (int i = 0; i < downSize; i++) {
					if (isCancel.get()) {
						break;
					} else {
						downShiJuanFile(ids.get(i));
						Log.d("tag", "下载完成");
						Message msg = new Message();
						msg.what = DownOk;
						// index is shared with the handler and is increased before DownOk is sent.
						// With 3 papers it reaches 4 after the last one, which Math.min shows as
						// "3/3".
						index++;
						handler.sendMessage(msg);
					}
				}
				Log.d("tag", "全部完成");
				Message msg = new Message();
				msg.what = DownEnd;
				handler.sendMessage(msg);
			}
		});
		th.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownOk:
				String s = Math.min(index, downSize) + "/" + downSize + "  试卷下载中...";
				System.out.println(s);
				pdDialog.setTitle(s);
				break;
			case DownProgress:
				// obj is a Float percentage, from downFile or the fixed 100f sent after an
				// install.
				float progress = (Float) msg.obj;
				pdDialog.setProgress((int) progress);
				break;
			case DownEnd:
				// Dismissing the dialog here also calls onDismiss, which leaves isCancel true
				// after every batch, cancelled or not.
				db.cuotiGengxinShijian(); // 更新时间记录
				pdDialog.dismiss();
				//如果有报错且需要下载的试卷> 0
				if (copyFaireSize > 0 && needDownSize > 0) {
					alertModel();
				}
				break;
			case Installation:
				// Uses the raw index, without the cap that DownOk applies.
				String installtitle = index + "/" + downSize + "  试卷安装中...";
				pdDialog.setTitle(installtitle);
				break;
			case COPY_ERROR:
				CommUtil.toast(getApplicationContext(), "数据复制出错！");
				break;
			case DownFaiture:
				CommUtil.toast(getApplicationContext(),
						msg.obj + "试卷下载失败.");
				break;
			case -1000:
				String m = msg.obj.toString();
				// Only messages starting with these prefixes count toward the mode 2 rerun; all of
				// them are shown as a toast.
				if (m.startsWith("数据附加") || m.startsWith("数据拷贝")) {
					copyFaireSize++;
				}
				CommUtil.toast(getApplicationContext(), m);
				break;
			default:
				break;
			}
		}
	};

	private void showProgressDialog() {
		try {
			pdDialog = new ProgressDialog(this);
			pdDialog.setTitle(index + "/" + downSize + "  试卷下载中...");
			pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The activity itself listens for dismissal, so both the back key and DownEnd set the
			// cancel flag.
			pdDialog.setOnDismissListener(this);
			pdDialog.setCanceledOnTouchOutside(false);
			pdDialog.show();
		} catch (Exception e) {
			CommUtil.toast(getApplicationContext(),
					"ProgressDialog:" + e.getMessage());
		}
	}

	/**
	 * 下载是 将服务器 上的试卷 下载到本地并且执行 解压 到答题数据库中
	 * 
	 * @param map
	 */
	private void downShiJuanFile(Map<String, String> map) {
		String zhengshi = map.get("sy");
		String sjId = map.get("id");
		// For example, sy "s" and id "13" give "s13.zip" here and "s13.db" in the cache directory.
		String fileName = zhengshi + sjId + ".zip";
		// Both paths are resolved canonically and must stay inside their directories. An ID that
		// resolves elsewhere, for example one containing "../", is reported as a failure and
		// nothing is fetched.
		if (!isInsideDir(getFilesDir(), new File(getFilesDir(), fileName))
				|| !isInsideDir(getCacheDir(), new File(getCacheDir(), zhengshi + sjId + ".db"))) {
			Message msg = new Message();
			msg.what = DownFaiture;
			msg.obj = sjId;
			handler.sendMessage(msg);
			return;
		}
		String url = "http://down.exam-vendor.example/main/" + id + "/j/" + sjId + "/l/"
				+ fileName;
		System.out.println(url);
		Log.d("MainActivity", "呵呵" + url);
		// 试卷 图片文件
		int code = CommUtil.downFile(url, getFilesDir() + "/" + fileName,
				handler, isCancel);
		String dataPath = getCacheDir() + "/" + zhengshi + sjId + ".db"; // 本次临时
																			// 解压试卷
		File tempZip = new File(getFilesDir() + "/" + fileName);
		File tempSj = new File(dataPath);
		if (code == 1) {
			try {
				// Images are extracted into the database path, followed by the course ID.
				String imgPath = CommUtil.SaveDatabasePath(this) + id;
				CommUtil.UnZipFolderShiJuan(getFilesDir() + "/" + fileName,
						dataPath, imgPath);
				handler.sendEmptyMessage(Installation);
				if (model == 1) {
					// A result other than 1 is reported as a copy error, but the temporary files
					// are still deleted and progress still reaches 100.
					if (db.insertShiJuanDatatoKeCheng(dataPath) != 1) {
						handler.sendEmptyMessage(COPY_ERROR);
					}
					tempSj.delete();
					tempZip.delete();
					Message msg = new Message();
					msg.obj = 100f;
					msg.what = DownProgress;
					handler.sendMessage(msg);
				} else if (model == 2) {
					if (db.insertShiJuanDatatoKeChengJisu(dataPath) != 1) {
						handler.sendEmptyMessage(COPY_ERROR);
					}
					tempSj.delete();
					tempZip.delete();
					Message msg = new Message();
					msg.obj = 100f;
					msg.what = DownProgress;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = -1000;
				handler.sendMessage(msg);
			}
		} else if (code == -1 || code == 0) {
			Message msg = new Message();
			msg.what = DownFaiture;
			msg.obj = sjId;
			handler.sendMessage(msg);
			tempZip.delete();
			tempSj.delete();
		}
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Adding the separator stops a sibling directory such as "files2" from matching
			// "files". A path that cannot be resolved counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public void onClick(View v) {
		// 启动错题更新服务
		seviceIntent = new Intent(this, UpdateCuotiService.class);
		startService(seviceIntent);
		if (v == layoutSelect) {
			// Going back resets the status to 2 before finishing.
			BaseConfig.syStatus = 2;
			finish();
		} else if (v == layoutUser) {
			CommUtil.intentActivity(this, SyncActivity.class);
		} else if (v == layoutLianx) {
			CommUtil.intentActivity(this, ZhangjieLxActivity.class,
					"" + BaseConfig.syStatus, null);
		} else if (v == layoutKaos) {
			CommUtil.intentActivity(this, SelectExamActivity.class);
		} else if (v == layoutQiangh) {
			CommUtil.intentActivity(this, ErrorMainActivity.class);
		} else if (v == layoutJih) {
			alertInputBuilder();
		} else if (v == layout_jixu) {
			initActivityGo();
		} else if (v instanceof ImageView) {
			Object tag = v.getTag();
			// An ImageView tag is the index that initRote stored into the person list.
			if (tag == null || person.get((Integer) tag).getCount() <= 0) {
				CommUtil.toast(getBaseContext(), "第"+ (((Integer) tag)+1) +"阶段没有需要记忆的题");
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("jiyiid", person.get((Integer) tag).getJiyiId());
				CommUtil.intentActivity(this, SelectWayJiyiActivity.class,
						bundle);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isCancel.set(true);
	}

	private void queryJixu() {
		// A null value greys the tile, and initActivityGo then does nothing.
		jixuName = db.queryJiXu();
		if (jixuName != null) {
			textJxName.setText(jixuName);
			layout_jixu.setBackgroundColor(getResources().getColor(
					R.color.orangediv));
		} else {
			layout_jixu.setBackgroundColor(getResources().getColor(
					R.color.huise));
		}
	}

	private void initActivityGo() {
		if (jixuName != null) {
			Bundle bundle = new Bundle();
			bundle.putString("name", jixuName);
			CommUtil.intentActivity(this, JiXuWayActivity.class, bundle);
		}
	}

	/**
	 * 设置 对应的的控件
	 */
	protected void initView() {
		tvTip = (MarqueeText) findViewById(R.id.textTip);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(name);
		layoutSelect = (LinearLayout) findViewById(R.id.layout_back);
		layoutSelect.setOnClickListener(this);
		layoutUser = (LinearLayout) findViewById(R.id.layout_add);
		// 同步记录
		layoutUser.setOnClickListener(this);
		layoutLianx = (LinearLayout) findViewById(R.id.layoutLianX);
		layoutLianx.setOnClickListener(this);
		layoutKaos = (LinearLayout) findViewById(R.id.layoutKaoS);
		layoutKaos.setOnClickListener(this);
		layoutQiangh = (LinearLayout) findViewById(R.id.layoutQiangH);
		layoutQiangh.setOnClickListener(this);
		layoutJih = (LinearLayout) findViewById(R.id.layoutJiH);
		layoutJih.setOnClickListener(this);
		textJxName = (TextView) findViewById(R.id.textJxName);
		layout_jixu = (LinearLayout) findViewById(R.id.layout_jixu);
		layout_jixu.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		// db stays null when the database file was missing, so the refresh is skipped.
		if (db != null) {
			queryJixu();
			initRote();
		}
		super.onRestart();
	}

	private void alertInputBuilder() {
		// The builder receives the activation tile; yzBack runs verification again only when the
		// result is true.
		AlertBuilder alert = new AlertBuilder(this, layoutJih);
		alert.alertInputBuilder(yzBack);
	}

	YanZhengBack yzBack = new YanZhengBack() {
		@Override
		public void callBack(boolean result) {
			if (result) {
				shoujiyanzheng();
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void initRote() {
		person = db.queryJiYi();
		if (person != null && person.size() > 0) {
			for (int i = 0; i < person.size(); i++) {
				// Finds each dot by adding i to image_rote1, so the dot IDs must be consecutive.
				ImageView rote = ((ImageView) findViewById(R.id.image_rote1 + i));
				if (person.get(i).getCount() > 0) {
					rote.setImageResource(R.drawable.ico_hongdian);
				} else {
					rote.setImageResource(R.drawable.ico_heidian);
				}
				rote.setOnClickListener(this);
				rote.setTag(i);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops the service started by the last tile click, if any.
		if (seviceIntent != null)
			stopService(seviceIntent);
		super.onDestroy();
	}

	/**
	 * 复制试卷数据出错时提示并切换到稳定模式重新下载
	 */
	private void alertModel() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage("系统检测您的试卷下载发生了错误，将启动稳定模式下载.稳定模式时间相对要久一点，请耐心等待...");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches to mode 2 and clears the cancel flag that the dismissal at DownEnd left
				// set. It then resets the counter and requests the paper list again.
				model = 2;
				isCancel.set(false);
				copyFaireSize = 0;
				orUpdateShiJuan();
			}
		});
		alert.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are reported in matching onResume and onPause calls.
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

}
