/*
 * Last step of the course-adding flow: it lists the courses of the chosen category and
 * subcategory, hides those whose ids already appear in the ids extra, and downloads the ones the
 * user checks. The add button takes an iterator over the adapter's selected ids. Each
 * downKeChengData call then handles one id on a worker thread, which downloads a zip into the
 * cache directory and unzips it into the database path. The worker reports through handler, whose
 * SUCCESS and ERROR cases call downKeChengData again. Downloads therefore run one after another
 * until the iterator is empty, and OVER then opens SelectKeChengActivity.
 */
package com.callezo.exam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.AddLastAdapter;
import com.callezo.exam.bean.FenLei;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.DownloadUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

public class AddKeCheng3Activity extends BCActivity implements OnClickListener{

	private ListView listView;
	private AddLastAdapter mAdapter;
	private LinearLayout lyoutBack;
	private	MarqueeText textTitle;
	private LayoutInflater inflater;
	private Button btnAdd;
	private View headView;
	private	String did,xid;
	private ProgressDialog pdDialog;
	private String ids;
	/**
	 * Shared between onClick and every downKeChengData call; each call consumes one id, so this
	 * iterator is the only record of progress through the selection.
	 */
	Iterator<String> iterator;
	/**
	 * Message codes sent to handler by the download thread and by downKeChengData itself.
	 */
	protected final int  SUCCESS=1;
    protected final int  ERROR=-1;
    protected final int  OVER=0;
	private boolean isload;//是否在加载中
	private List<FenLei> list = new ArrayList<FenLei>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addlast);
		initView();
		// intentData runs after initView so textTitle exists, and its name extra replaces the
		// default title initView set.
		ids = getIntent().getStringExtra("ids");
		intentData();
		initFeiLeiData();
	}
	
	private void intentData(){
		Intent intent = getIntent();
		if(intent != null) {
			did = intent.getStringExtra("did");
			xid = intent.getStringExtra("id");
			String name = intent.getStringExtra("name");
			textTitle.setText(name);
		}
	}
	
	protected void initView() {
		inflater = getLayoutInflater();
		btnAdd = (Button) findViewById(R.id.register);
		btnAdd.setOnClickListener(this);
		headView = inflater.inflate(R.layout.layout_listview_header, null);
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headView, null, false);
		mAdapter = new AddLastAdapter(this, list);
		listView.setAdapter(mAdapter);
		lyoutBack = (LinearLayout) findViewById(R.id.layout_back);
		lyoutBack.setOnClickListener(this);
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(R.string.add_title);
	}
	
	private void initFeiLeiData() {
		if (!isload) {
			AjaxParams params = new AjaxParams();
			params.put("daleiid", did);
			params.put("xiaoleiid", xid);
			params.put("gongsiming", "示例公司");
			isload = true;
			http.post("http://www.exam-courses.example/pz.asmx/kecheng", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								list = CommUtil.pullKeChengFeiLei(t.toString());
								//去掉已经有的课程
								ids = "," + ids + ",";
								// Walks backwards so that removing an element does not shift
								// entries not yet checked.
								for(int i = list.size() - 1;i >= 0;i--) {
									if(ids.indexOf("," +  list.get(i).getId() + ",") >= 0) {
										list.remove(i);
									}
								}
							    mAdapter.mNotifyDataSetChanged(list);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							isload = false;
							headView.setPadding(0,-80,0,0);
							headView.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							CommUtil.toast(getApplicationContext(), "获取数据错误,请重试!");
							isload = false;
							headView.setPadding(0,-80,0,0);
							headView.setVisibility(View.GONE);
						}
					});
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == lyoutBack) {
			finish();
		} else if(v == btnAdd) {
			//点击确认按钮时,获取每个选项中被选中的项的id的集合  
		    iterator = mAdapter.getSet().iterator();  
		    downKeChengData();
		}
	}
	float total=0;
	int successCount=0;
	/**
	 * Created with the activity on the UI thread, so messages posted from the download thread are
	 * handled there; it shows the unzip error text in a dialog and a toast.
	 */
	Handler error = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	   AlertDialog.Builder  alert=new AlertDialog.Builder(AddKeCheng3Activity.this);
               alert.setTitle("错误!请截图发给技术人员");
               alert.setMessage(msg.obj.toString());
               alert.create().show(); 
        	CommUtil.toast(getApplicationContext(), msg.obj.toString());
        }  
    };  
	@SuppressWarnings("resource")
	private void downKeChengData(){
		// total is recounted from the checked flags on every call, including each re-entry from
		// handler, so it only decides whether anything is selected at all.
		total=0;
	    for(int i=0;i<mAdapter.getIsChecks().size();i++){
    	if(mAdapter.getIsChecks().get(i)){
    		total=total+1;
    	}
    }
	if(total<=0){
		CommUtil.toast(getApplicationContext(), "没选择任何课程!");
	}else{
		successCount=0;
		// Only the first call builds and shows the dialog; later re-entries reuse it. OVER is
		// reachable only after this branch, so pdDialog is set when OVER dismisses it.
		if(pdDialog == null){
			pdDialog = new ProgressDialog(this);
			pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdDialog.setTitle("请耐心等待");
			pdDialog.setMessage("正在初始化数据库...");
			pdDialog.setIndeterminate(false);
			pdDialog.setCanceledOnTouchOutside(false);
			pdDialog.show();
		}
		final String dataBasePath = CommUtil.SaveDatabasePath(this);//数据库路径
		boolean isnext = iterator.hasNext();
		if(!isnext){//结束
			handler.sendEmptyMessage(OVER);
		}else{
			final String kid = iterator.next();
			new Thread(){
				public void run() {
					// Ids that are empty, ".", ".." or contain a path separator are rejected
					// before use, so kid + ".zip" names a file directly in the cache directory.
					if (!isPlainFileName(kid)) {
						handler.sendEmptyMessage(ERROR);
						return;
					}
					String downUrl = CommUtil.getKechengUrl(kid);
					DownloadUtil downUtil = new DownloadUtil();
					String path =  getCacheDir().getAbsolutePath() + "/" + kid + ".zip";
					boolean downRes = downUtil.downloadFile(downUrl, path, getApplicationContext());
					if(downRes){//下载成功
						 // An unzip failure is reported through error but is still followed by
						 // SUCCESS, so the loop moves on to the next course.
						 try {
	                         CommUtil.UnZipFolder(path, dataBasePath ,kid);
	                         } catch (IOException e) {
	                        	 Message msg=Message.obtain();
                                 msg.obj=e.getMessage();
	                        	 error.sendMessage(msg);
								e.printStackTrace();
							}
                       //下载成功继续下载
						handler.sendEmptyMessage(SUCCESS);
						
					}else{//下载失败
						// A failed download sends ERROR, which toasts and then continues with the
						// next id rather than stopping.
						handler.sendEmptyMessage(ERROR);
					}
				};
			}.start();
			}
		}
	}	
	/**
	 * File.getName returns the last path element, so the name passes only if it has no separator:
	 * "a/b" gives "b" and fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}

	/**
	 * Runs on the UI thread. SUCCESS and ERROR both re-enter downKeChengData, which is what
	 * advances to the next course, so dropping either call would leave the progress dialog up for
	 * good.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				//进到这里,说明下载成功并移动到数据库位置成功
                downKeChengData();
				break;
			case ERROR:
				CommUtil.toast(getApplicationContext(), "课程下载失败！");
				downKeChengData();
				break;
			case OVER:
				//全部数据下载完成
	    		CommUtil.toast(getApplicationContext(), "数据库初始化完成.");
	    		pdDialog.dismiss();
	    		// Finishing after starting SelectKeChengActivity removes this screen from the back
	    		// stack.
	    		Intent it = new Intent(getApplicationContext(),
	    				SelectKeChengActivity.class);
	    		startActivity(it);
	    		finish();
				break;
			default:
				break;
				}
			}
		};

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
