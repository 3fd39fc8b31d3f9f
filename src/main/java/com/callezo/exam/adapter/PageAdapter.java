/*
 * Builds one pager page per question, each showing the question as HTML with answer controls, and
 * grades the answer when the user taps. The constructor inflates every page up front; `initView`
 * points the shared layout fields at the page being built, and `judgeButton` fills its answer row
 * by question type. Taps reach `onClick` or `onCheckedChanged`, which edit the per-question answer
 * string in `selectExam` for `currentIndex`, grade it, write the result through `update`, and then
 * rebuild the page text in `showDaYi`. `setDb`, `setAdapter` and `setCurrentIndex` must be called
 * before the first tap.
 */
package com.callezo.exam.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.ExamUtil;
import com.callezo.exam.util.JudgeScore;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

/**
 * 考试页面适配器
 * 
 */
public class PageAdapter extends PagerAdapter implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	// 题库
	private ArrayList<TiKu> list = null;
	/**
	 * Used for inflating, colors, the preferences file and starting the image viewer activity.
	 */
	private Context context;
	// 绑定要显示的题目和答案
	private List<View> views;
	// 要显示答案的容器,类型，有的为1是选择题，2是多选题，3是判断题，4是回避题
	private LinearLayout layoutDaAn, layoutViews;
	// 提交按钮
	private Button btnOver;
	// 选择题,选择多选
	private LayoutInflater inflater;
	// 当前索引项
	private int currentIndex;
	/**
	 * Scratch value overwritten by `getAnswerType` before every branch on the question type, so it
	 * only reflects the most recently looked-up question.
	 */
	private int answerType;
	// viewpage对应的gridview
	private GridAdapter adapter;
	// 数据库
	private BSQLiteHelper db;
	// 回答记录
	private ArrayList<String> selectExam = new ArrayList<String>();

	/**
	 * Private "setting.dat" preferences, read only for the font size.
	 */
	private SharedPreferences sp;

	/**
	 * Pages and answer strings are built in list order, so page i, `selectExam` entry i and
	 * question i always share an index.
	 */
	public PageAdapter(Context context, ArrayList<TiKu> list) {
		super();
		this.list = list;
		this.context = context;
		sp = context.getSharedPreferences("setting.dat",
				Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);

		if (list == null)
			list = new ArrayList<TiKu>();

		if (this.views == null)
			views = new ArrayList<View>();

		examUtil = ExamUtil.getInstance();
		// The size comes from the parameter, so a null list yields zero pages.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			View v = inflater.inflate(R.layout.layout_lx_item, null);
			initView(v);
			// 构造引用过程中每个回答数组的初始值0
			String exam = examUtil.instanceSelectExam(getDaAnLength(i));
			selectExam.add(exam);
			show(v, list.get(i).getTiMu());
			try {
				// Wrapped so that a question whose controls fail to build still gets its page
				// added below, just without working controls.
				judgeButton(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			views.add(v);
		}
	}

	/**
	 * Shared answer-string helper; it supplies the button labels and the marking and comparison of
	 * answers.
	 */
	private ExamUtil examUtil;

	/**
	 * Renders the question HTML into the page's text view, loading images through `imgGetter`.
	 */
	private void show(View v, String timu) {
		TextView tv = (TextView) v.findViewById(R.id.textView);

		// Without `LinkMovementMethod`, the clickable image spans added below would not receive
		// taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(timu, imgGetter, new Html.TagHandler() {

			@Override
			public void handleTag(boolean opening, String tag, Editable output,
					XMLReader xmlReader) {
				// For an img tag, the image span on the last character is found, and that same
				// one-character range is made clickable to open the image viewer with the image
				// source.
				if (tag.toLowerCase().equals("img")) {
					// 获取长度
					int len = output.length();
					// 获取图片地址
					ImageSpan[] images = output.getSpans(len - 1, len,
							ImageSpan.class);
					String imgURL = images[0].getSource();
					// 使图片可点击并监听点击事件
					output.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(context,
									SimpleSampleActivity.class);
							intent.putExtra("imgFilePath", imgURL);
							// A non-Activity context cannot start an activity without
							// `FLAG_ACTIVITY_NEW_TASK`.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}

					}, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}));
	}

	/**
	 * Loads each image source as a URL on the calling thread; any failure returns null.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Log.d("Image Path", source);
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			// Bounds are set to the intrinsic size so the image is drawn at its natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private void getAnswerType(int index) {
		if (list.get(index) != null) {
			answerType = list.get(index).getDaAnLeiXingId();
		}
	}

	/**
	 * The length of the stored answer string decides how many options are offered; a null question
	 * or answer gives 0.
	 */
	private int getDaAnLength(int index) {
		int length = 0;
		if (list.get(index) != null) {
			String daAn = list.get(index).getDaAn();
			if (daAn != null) {
				length = daAn.length();
			}
		}
		return length;
	}

	/**
	 * Must run on a page's view before `judgeButton` for that page, since `judgeButton` works only
	 * through these three fields.
	 */
	private void initView(View view) {
		layoutDaAn = (LinearLayout) view.findViewById(R.id.layoutDaAn);
		layoutViews = (LinearLayout) view.findViewById(R.id.layoutViews);
		btnOver = (Button) view.findViewById(R.id.btnComplete);
	}

	/**
	 * 按题型生成答题按钮,并隐藏解析区域layoutViews
	 * 
	 * @param index
	 *            题目索引
	 */
	private void judgeButton(int index) {

		// 点击后消失 ,
		layoutViews.setVisibility(View.GONE);

		getAnswerType(index);
		int length = getDaAnLength(index);
		// Cleared first so that a rebuild never doubles the option row.
		layoutDaAn.removeAllViewsInLayout();
		// The single params object is shared by every control in the row; its weight of 1 splits
		// the row evenly.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		llp.setMargins(8, 0, 0, 0);
		int i = 0;
		// Type 1 gets one button per answer character, e.g. a four-character answer gives four
		// buttons tagged 0 to 3. Type 2 gets one checkbox per character plus the submit button.
		// Types 3, 4 and above 10 get two buttons. Other types get an empty row.
		if (answerType == 1) {
			// 动态按钮,选择
			btnOver.setVisibility(View.GONE);
			for (i = 0; i < length; i++) {
				Button btn = new Button(context);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setTag(i);
				btn.setLayoutParams(llp);
				btn.setOnClickListener(this);
				btn.setTextColor(context.getResources().getColor(R.color.white));
				btn.setBackgroundColor(context.getResources().getColor(
						R.color.bule));
				layoutDaAn.addView(btn);
			}
		} else if (answerType == 2) {
			// 选择（多项选择）
			for (i = 0; i < length; i++) {
				CheckBox btn = (CheckBox) inflater.inflate(
						R.layout.view_checkbox, null);
				btn.setText(examUtil.answerAbcd[i]);
				btn.setLayoutParams(llp);
				layoutDaAn.addView(btn);
				btn.setTag(i);
				btn.setOnCheckedChangeListener(this);
			}
			btnOver.setOnClickListener(this);
			btnOver.setVisibility(View.VISIBLE);
		} else if (answerType == 3) {
			// 判断
			btnOver.setVisibility(View.GONE);
			for (i = 0; i < 2; i++) {
				Button btn = new Button(context);
				btn.setText(examUtil.answerDc[i]);
				btn.setTag(i);
				btn.setLayoutParams(llp);
				btn.setOnClickListener(this);
				btn.setTextColor(context.getResources().getColor(R.color.white));
				btn.setBackgroundColor(context.getResources().getColor(
						R.color.bule));
				layoutDaAn.addView(btn);
			}
		} else if (answerType == 4) {
			// 回避,已选项为橙色
			btnOver.setVisibility(View.GONE);
			for (i = 0; i < 2; i++) {
				Button btn = new Button(context);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTextColor(context.getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(llp);
				btn.setOnClickListener(this);
				// An answer string of "1" highlights the first button and "0" the second, so an
				// earlier choice stays visible.
				if (selectExam.get(index).equals("1") && i == 0) {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.orangediv));
				} else if (selectExam.get(index).equals("0") && i == 1) {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.orangediv));
				} else {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.bule));
				}
				layoutDaAn.addView(btn);
			}
		} else if (answerType > 10) {
			// 元件辨认
			btnOver.setVisibility(View.GONE);
			for (i = 0; i < 2; i++) {
				Button btn = new Button(context);
				btn.setText(examUtil.answerHbh[i]);
				btn.setTextColor(context.getResources().getColor(R.color.white));
				btn.setTag(i);
				btn.setLayoutParams(llp);
				btn.setOnClickListener(this);
				if (selectExam.get(index).equals("1") && i == 0) {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.orangediv));
				} else if (selectExam.get(index).equals("0") && i == 1) {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.orangediv));
				} else {
					btn.setBackgroundColor(context.getResources().getColor(
							R.color.bule));
				}
				layoutDaAn.addView(btn);
			}
		}

	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));

	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(views.get(position), 0);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		// The size comes from the "fontSize" preference, with 15 as the default.
		tv.setTextSize(getFontSize());
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onClick(View v) {
		// The submit button carries no tag, so it reaches the branches below with index 0.
		int index = 0;
		if (v.getTag() != null) {
			index = (Integer) v.getTag();
		}
		String exam;
		// v的索引来修改
		getAnswerType(currentIndex);
		// Type 1 is graded on the first tap. Type 2 only records the choice until the submit
		// button is pressed. Types 4 and above 10 count the first button as right.
		if (answerType == 1) {
			// 点击立即判题
			exam = examUtil.modifyStr(selectExam.get(currentIndex), index, true);
			selectExam.set(currentIndex, exam);
			boolean isRight = examUtil.isRight(exam, list.get(currentIndex)
					.getDaAn(), list.get(currentIndex).getDaAnLeiXingId());
			update(isRight);
			views.get(currentIndex)
					.findViewById(R.id.layoutDaAn)
					.setVisibility(View.GONE);
			views.get(currentIndex)
					.findViewById(R.id.layoutViews)
					.setVisibility(View.VISIBLE);

		} else if (answerType == 2) {
			// For multiple choice, taps from anything other than the submit button only update the
			// answer string and return before grading.
			if (v.getId() != R.id.btnComplete) {
				// 记录选择
				exam = examUtil
						.modifyStr(selectExam.get(currentIndex), index, false);
				selectExam.set(currentIndex, exam);
				return;
			}
			// 判题
			views.get(currentIndex)
					.findViewById(R.id.layoutDaAn)
					.setVisibility(View.GONE);
			views.get(currentIndex)
					.findViewById(R.id.layoutViews)
					.setVisibility(View.VISIBLE);

			boolean isRight = examUtil.isRight(
					selectExam.get(currentIndex),
					list.get(currentIndex).getDaAn(), list
							.get(currentIndex).getDaAnLeiXingId());
			update(isRight);
			// The submit button is hidden so the question cannot be graded twice.
			v.setVisibility(View.GONE);

		} else if (answerType == 3) {
			views.get(currentIndex)
					.findViewById(R.id.layoutDaAn)
					.setVisibility(View.GONE);
			views.get(currentIndex)
					.findViewById(R.id.layoutViews)
					.setVisibility(View.VISIBLE);
			exam = examUtil.modifyStr(selectExam.get(currentIndex), index, true);
			selectExam.set(currentIndex, exam);
			boolean isRight = examUtil.isRight(exam, list.get(currentIndex)
					.getDaAn(), list.get(currentIndex).getDaAnLeiXingId());
			update(isRight);
		} else if (answerType == 4) {
			views.get(currentIndex)
					.findViewById(R.id.layoutDaAn)
					.setVisibility(View.GONE);
			views.get(currentIndex)
					.findViewById(R.id.layoutViews)
					.setVisibility(View.VISIBLE);
			boolean isRight = false;
			if (index == 0) {
				isRight = true;
			}
			exam = examUtil.modifyStr(isRight);
			selectExam.set(currentIndex, exam);
			update(isRight);
		} else if (answerType > 10) {
			views.get(currentIndex)
					.findViewById(R.id.layoutDaAn)
					.setVisibility(View.GONE);
			views.get(currentIndex)
					.findViewById(R.id.layoutViews)
					.setVisibility(View.VISIBLE);
			boolean isRight = false;
			if (index == 0) {
				isRight = true;
			}
			exam = examUtil.modifyStr(isRight);
			selectExam.set(currentIndex, exam);
			update(isRight);

		}
		// Every branch that graded an answer falls through to here, so the grid and the page text
		// are refreshed after each grading.
		showDaYi();
	}

	/**
	 * Replaces the page text with the question, the user's answer, the correct answer and the
	 * explanation, with both blocks colored by result.
	 */
	private void showDaYi() {
		// Refreshes the grid before building the text; it throws if `setAdapter` was never called.
		adapter.notifyDataSetChanged();
		StringBuffer sb = new StringBuffer();
		// 用文字显示
		String timu = list.get(currentIndex).getTiMu();
		String advice = "<br/><font color=\"red\">";// 提示文字
		// 正确答案
		String rightAnswer = examUtil.showAnswer(list.get(currentIndex)
				.getDaAn(), list.get(currentIndex).getDaAnLeiXingId());
		// 学员回答
		String youtAnswer = examUtil.showAnswer(selectExam.get(currentIndex),
				list.get(currentIndex).getDaAnLeiXingId());
		// Red is the default. Blue is used for a match or the answer "会". Orange is used for a
		// partly scored multiple-choice answer in engineering mode, scored through
		// `JudgeScore.judge` with type 6.
		if (rightAnswer.equals(youtAnswer) || youtAnswer.equals("会")) {
			advice = "<br/><font color=\"#2A00FF\">";
		} else {
			// 工程类多选题,为部分正确
			if (BaseConfig.isGongchenglei
					&& answerType == 2
					&& JudgeScore.judge(list.get(currentIndex).getFenZhi(),
							selectExam.get(currentIndex),
							list.get(currentIndex).getDaAn(), 6) > 0) {
				advice = "<br/><font color=\"#FF7F00\">";
			}
		}
		String dayi = list.get(currentIndex).getDaYi();
		sb.append(timu);
		sb.append(advice);
		sb.append("您的回答:" + youtAnswer);
		sb.append("<br/>");
		sb.append("正确答案:" + rightAnswer);
		sb.append("</font>");
		sb.append("<br/>");
		sb.append(advice);
		sb.append(dayi);
		sb.append("</font>");
		TextView tv = (TextView) views.get(currentIndex).findViewById(
				R.id.textView);

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(sb.toString(), imgGetter,
				new Html.TagHandler() {

					@Override
					public void handleTag(boolean opening, String tag,
							Editable output, XMLReader xmlReader) {
						if (tag.toLowerCase().equals("img")) {
							// 获取长度
							int len = output.length();
							// 获取图片地址
							ImageSpan[] images = output.getSpans(len - 1, len,
									ImageSpan.class);
							String imgURL = images[0].getSource();
							// 使图片可点击并监听点击事件
							output.setSpan(new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(context,
											SimpleSampleActivity.class);
									intent.putExtra("imgFilePath", imgURL);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}

							}, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

				}));
		notifyDataSetChanged();
	}

	/**
	 * 滑动改变当前索引
	 * 
	 * @param index
	 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null) {
			int index = (Integer) buttonView.getTag();
			// 修改多选
			String exam = examUtil.modifyStr(selectExam.get(currentIndex),
					index, false);
			selectExam.set(currentIndex, exam);
			if (index == 4) {
				CommUtil.toast(context, "标签正确:" + index);
			}
		} else {
			CommUtil.toast(context, "标签错误");
		}

	}

	/**
	 * 修改数据库
	 * 
	 * @param isRight
	 */
	private void update(boolean isRight) {
		if (isRight) {

			ContentValues values = new ContentValues();
			// 改成1对提
			values.put("DuiTi", 1);
			// 错题的状态改为0
			values.put("CuoTi", 0);
			values.put("HuiDa", selectExam.get(currentIndex));
			values.put("YiZuo", 1);
			values.put("jiyiid", 0);
			values.put("jiyishijian", "");
			db.update(list.get(currentIndex).getId() + "", values);
		} else {
			db.updateCuoTiHuiDa(list.get(currentIndex).getId() + "",
					selectExam.get(currentIndex));
		}
	}

	public void setDb(BSQLiteHelper db) {
		this.db = db;
	}

	/**
	 * 获取当前索引项View
	 * 
	 * @return
	 */
	public View getItemView(int mIndex) {
		View v = null;
		try {
			v = views.get(mIndex);
		} catch (Exception e) {
		}

		return v;
	}

	/**
	 * 获取回答
	 * 
	 * @return
	 */

	public ArrayList<String> getSelectExam() {
		return selectExam;
	}

	/**
	 * 设置对应的gridview适配器
	 * 
	 * @param adapter
	 */

	public void setAdapter(GridAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Falls back to 15 when no size has been saved.
	 */
	private int getFontSize() {
		int fontSize = sp.getInt("fontSize", 15);
		return fontSize;
	}

	/*
	 * 释放内存
	 */
	public void ondestory() {
		list = null;
		selectExam = null;
	}

}
