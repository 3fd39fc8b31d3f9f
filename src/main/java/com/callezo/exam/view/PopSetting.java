/*
 * Manages the reader's settings popups for an Activity. There is a bottom menu with two buttons, a
 * bottom tool bar, and two centered panels: one with a font-size SeekBar, the other with a
 * brightness SeekBar and a night switch. The constructor inflates every popup and opens the
 * "setting.dat" preferences. pop() shows the menu, and menu clicks go through onClick to
 * setToolPop, which toggles or swaps the panels. Seek bar moves are applied at once to the text
 * view or window brightness and saved to preferences. setTv must be called before the font panel
 * opens, because the font paths use tv.
 */
package com.callezo.exam.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callezo.exam.R;

public class PopSetting implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	
	private Activity context;
	private TextView bookBtn1;
	private TextView bookBtn2;

	private PopupWindow mPopupWindow;//第一个弹窗
	private PopupWindow mToolpop;//第二个弹窗
	private PopupWindow mToolpop1;
	private PopupWindow mToolpop2;
	/**
	 * Tool ids: 0 means none, 1 is font and 2 is brightness. lastTool lets setToolPop tell a
	 * repeated click from a switch.
	 */
	private int currentTool=0;
	private int lastTool=0;
	private View popupwindwow;
	private View toolpop;
	
	private View toolpop1;
	private View toolpop2;
	private TextView tv;
	private SeekBar seekBarFont;
	private SeekBar seekBarLight;
	private ImageButton swithButton;
	private SharedPreferences sp;
	private int light;
	private Boolean isNight;
	private int fontSize;
	private View readView;
	public PopSetting( Activity cActivity )
	{
		this.context = cActivity;
		setPop();
		// Every showAtLocation call uses this view as its anchor, so R.id.readlayout must already
		// be in the Activity's content view when the constructor runs.
		readView = context.findViewById(R.id.readlayout);
	}
	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public void pop()
	{
		System.out.println(mPopupWindow);
		System.out.println(readView);
		mPopupWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
		// The buttons are looked up and their listeners set again on each call.
		bookBtn1 = (TextView)popupwindwow.findViewById(R.id.bookBtn1);
		bookBtn2 = (TextView)popupwindwow.findViewById(R.id.bookBtn2);
		bookBtn1.setOnClickListener(this);
		bookBtn2.setOnClickListener(this);
	}
	
	public void popDismiss()
	{
		mToolpop.dismiss();
		mToolpop1.dismiss();
		mToolpop2.dismiss();
	}
	
	
	public void popupWindowDismiss()
	{
		mPopupWindow.dismiss();
	}

	private void setPop() {
		// 加载第一个弹窗
		sp = context. getSharedPreferences("setting.dat", Activity.MODE_PRIVATE);
		popupwindwow = LayoutInflater.from(context).inflate(R.layout.bookpop, null);
		toolpop = LayoutInflater.from(context).inflate(R.layout.toolpop, null);
		mPopupWindow = new PopupWindow(popupwindwow, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);//新建第一个弹窗实例
		mToolpop = new PopupWindow(toolpop, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);//新建第二个弹窗实例
		toolpop1 = LayoutInflater.from(context).inflate(R.layout.tool11, null);
		mToolpop1 = new PopupWindow(toolpop1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		toolpop2 = LayoutInflater.from(context).inflate(R.layout.tool22, null);
		mToolpop2 = new PopupWindow(toolpop2, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	public void setToolPop(int currentTool,View v){

		// The same nonzero tool clicked again acts as a toggle. Font, then font, closes the
		// panels; a third font click reopens them. The first click takes the else branch because
		// lastTool starts at 0.
		if(currentTool==lastTool&&currentTool!=0)
		{
			if(mToolpop.isShowing())
				popDismiss();
			else
			{
				mToolpop.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
				if(currentTool==1)
				{
					mToolpop1.showAtLocation(readView, Gravity.CENTER, 0, 0);
					//字体调节
					seekBarFont = (SeekBar)toolpop1.findViewById(R.id.seekBar1);
					
					fontSize=sp.getInt("fontSize", 15);
					seekBarFont.setProgress(fontSize);
					seekBarFont.setOnSeekBarChangeListener(this);
				}
				if(currentTool==2)
				{
					mToolpop2.showAtLocation(readView, Gravity.CENTER, 0, 0);
					seekBarLight = (SeekBar)toolpop2.findViewById(R.id.seekBar2);
					ImageButton imageBtn2 = (ImageButton)toolpop2.findViewById(R.id.imageBtn2);
					getLight();
					seekBarLight.setProgress(light);
					if(isNight){
						imageBtn2.setImageResource(R.drawable.reader_switch_on);
					}else{
						imageBtn2.setImageResource(R.drawable.reader_switch_off);	
					}
					imageBtn2.setOnClickListener(this);
					//亮度调节
					seekBarLight.setOnSeekBarChangeListener(this);
				}
			}
		}
		else
		{	
			// Switching tools closes every open panel first, so at most one centered panel shows
			// at a time.
			if(mToolpop.isShowing())
				popDismiss();
			mToolpop.showAtLocation(readView, Gravity.BOTTOM, 0, 0);

			if(currentTool==1)
			{
				mToolpop1.showAtLocation(readView, Gravity.CENTER, 0, 0);
				//字体调节
				seekBarFont = (SeekBar)toolpop1.findViewById(R.id.seekBar1);
				// getSize reloads the saved size (default 15) into fontSize and applies it to the
				// text before the bar's position is set from it.
				tv.setTextSize(getSize());
				seekBarFont.setProgress(fontSize);
				seekBarFont.setOnSeekBarChangeListener(this);
			}

			if(currentTool==2)
			{
				mToolpop2.showAtLocation(readView, Gravity.CENTER, 0, 0);
				seekBarLight = (SeekBar)toolpop2.findViewById(R.id.seekBar2);
				swithButton = (ImageButton)toolpop2.findViewById(R.id.imageBtn2);
				getLight();
				seekBarLight.setProgress(light);
				if(isNight){
					swithButton.setImageResource(R.drawable.reader_switch_on);
				}else{
					swithButton.setImageResource(R.drawable.reader_switch_off);	
				}
				swithButton.setOnClickListener(this);
				//亮度调节
				seekBarLight.setOnSeekBarChangeListener(this);
			}
		}
		// Recorded so the next click can be compared in the toggle check.
		lastTool=currentTool;

	}

	/**
	 * 设置亮度调节并存入xml配置文件
	 */
	private void setLight(){
		// isNight is a Boolean filled only by getLight. The empty catch swallows anything thrown
		// here, including unboxing it while it is still null.
		try{
			light = seekBarLight.getProgress();
			sp.edit().putInt("light", light).commit();
			if(isNight){
				sp.edit().putBoolean("night", true).commit();
			}else{
				sp.edit().putBoolean("night", false).commit();
			}
		}catch(Exception e){}
	}
	/**
	 * 获取之前调节的亮度
	 */
	private void getLight(){
		// Defaults apply when nothing is saved yet: brightness 40 and night mode off.
		light=sp.getInt("light", 40);
		isNight = sp.getBoolean("night", false);
	}
	
	

	/**
	 * 设置字体大小并存入xml配置文件
	 */
	private void setSize(){
		try{
			fontSize = seekBarFont.getProgress();
			sp.edit().putInt("fontSize", fontSize).commit();
		}catch(Exception e){}
	}
	/**
	 * 获取之前存的文字大小
	 */
	private int getSize(){
		// Defaults to 15 when no size has been saved yet.
		fontSize=sp.getInt("fontSize", 15);
		return fontSize;
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The same listener serves both bars, so the bar instance decides whether font or
		// brightness changes.
		if(seekBar==seekBarFont){
			// setTextSize(float) takes sp units, so progress 20 means 20sp.
			tv.setTextSize(progress);
			setSize();
		}else if(seekBar==seekBarLight){
			WindowManager.LayoutParams lp =context.getWindow().getAttributes();
			light=seekBarLight.getProgress();
			setLight();
			
			// Progress is scaled by a tenth with a floor of 0.01. Progress 5 gives 0.5, and
			// progress 0 gives 0, which is raised to 0.01.
			lp.screenBrightness = light/10.0f<0.01f ? 0.01f:light/10.0f;  
			context.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		// 此处作判断，是对哪一个按钮进行的点击事件
		if (v.getId() == R.id.bookBtn1) {
			// Stored in the field, then passed on so setToolPop can compare it with lastTool.
			currentTool=1;
			setToolPop(currentTool,v);
		}
		else if (v.getId() == R.id.bookBtn2) {
			currentTool=2;
			setToolPop(currentTool,v);
		}else if(v.getId() == R.id.imageBtn2){
			//此处可以作为夜间模式的切换按钮			
		}

	}
}
