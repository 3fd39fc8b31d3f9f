/*
 * First step of the course-adding flow: it fetches the top-level course categories and, on a tap,
 * opens AddKeCheng2Activity with the chosen category's id and name. onCreate builds the list with
 * a loading header and sends one request. The callback replaces the list and hides the header. The
 * ids extra it receives is passed along unchanged so the final screen can filter out courses
 * already added.
 */
package com.callezo.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.adapter.AddKeChengAdapter;
import com.callezo.exam.bean.FenLei;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.view.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParserException;

public class AddKeChengActivity extends BCActivity implements OnClickListener, OnItemClickListener {

	private ListView listView;
	private FinalHttp http;
	private AddKeChengAdapter mAdapter;
	private LinearLayout lyoutBack;
	private	MarqueeText textTitle;
	private LayoutInflater inflater;
	private View headView;
	private String ids;
	private List<FenLei> list = new ArrayList<FenLei>();
	/**
	 * Guards initKeCheng against overlapping requests; it is cleared in both callbacks so a later
	 * call can post again.
	 */
	private boolean isload;//是否在加载中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addkecheng);
		ids = getIntent().getStringExtra("ids");
		initView();
		initKeCheng();
	}
	
	protected void initView() {
		mAdapter = new AddKeChengAdapter(this, list);
		http = new FinalHttp();
		inflater = getLayoutInflater();
		headView = inflater.inflate(R.layout.layout_listview_header, null);
		listView = (ListView) findViewById(R.id.listView);
		// Unlike the later steps, the header is added without the non-selectable flag, so it can
		// be tapped and reaches onItemClick as position 0.
		listView.addHeaderView(headView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		lyoutBack = (LinearLayout) findViewById(R.id.layout_back);
		lyoutBack.setOnClickListener(this);
		textTitle = (MarqueeText) findViewById(R.id.textTitle);
		textTitle.setText(R.string.add_title);
	}
	
	private void initKeCheng() {
		if (!isload) {
			AjaxParams params = new AjaxParams();
			// Both ids are 0 here, while the later steps send the chosen category id.
			params.put("daleiid", "0");
			params.put("xiaoleiid", "0");
			params.put("gongsiming", "示例公司");
			isload = true;
			http.post("http://www.exam-courses.example/pz.asmx/kecheng", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							try {
								list = CommUtil.pullKeChengFeiLei(t.toString());
								mAdapter.mNotifyDataSetChanged(list);
							} catch (XmlPullParserException e) {
								// Parse failures toast here too, not only network failures in
								// onFailure.
								CommUtil.toast(getApplicationContext(), "获取数据错误,请重试!");
								e.printStackTrace();
							} catch (IOException e) {
								CommUtil.toast(getApplicationContext(), "获取数据错误,请重试!");
								e.printStackTrace();
							}
							isload = false;
							// Collapses the header after the response; this path uses -100 padding
							// and the failure path -80, and GONE hides it either way.
							headView.setPadding(0, -100, 0, 0);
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
		if (v == lyoutBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Data rows start after the header, hence position - 1. A tap on the header gives -1,
			// so get throws and the catch only logs it.
			String tempId = list.get(position - 1).getId();
			String tempName = list.get(position - 1).getName();
			Intent it = new Intent();
			it.setClass(this, AddKeCheng2Activity.class);
			it.putExtra("id", tempId);
			it.putExtra("name", tempName);
			it.putExtra("ids", ids);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
