/*
 * Colors one numbered grid cell per question by its result: grey if unanswered, green if fully
 * scored, red if zero, orange if partly scored. Scores come from `JudgeScore.judge`, using each
 * question's points and the answer string at the same position in `selectExam`, which must be at
 * least as long as the question list.
 */
package com.callezo.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.JudgeScore;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private List<TiKu> list;
	private Context context;
	private LayoutInflater inflater;
	private List<String> selectExam;

	public ScoreAdapter(Context c, List<TiKu> list, List<String> selectExam) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.selectExam = selectExam;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// The cell's text view is cached as the view tag, so recycled cells skip the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_gridview_scorebtn,
					null);
			tv = (TextView) convertView.findViewById(R.id.btn);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		int judgeRet = judgeWrong(position);
		if (judgeRet == -1) {
			// 没有做的为灰色
			tv.setBackgroundColor(context.getResources().getColor(
					R.color.huise));
		} else if (judgeRet == 1) {
			// 做对的为绿色
			tv.setBackgroundColor(context.getResources().getColor(
					R.color.green));
		} else if (judgeRet == 2) {
			// 做错的为红色
			tv.setBackgroundColor(context.getResources().getColor(R.color.red));
		} else if (judgeRet == 3) {
			// 做部分正确的为橙色
			tv.setBackgroundColor(context.getResources().getColor(
					R.color.orangediv));
		}

		tv.setText((position + 1) + "");
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Unanswered means an empty string, or one that is not exactly "0" and holds no "1". For
	 * example, "0000" counts as unanswered and "0" counts as answered. Any score other than 0 or
	 * full points, including a negative one, is treated as partly correct.
	 */
	private int judgeWrong(int pos) {
		int type = -1;
		float fenzhi = list.get(pos).getFenZhi();
		String huida = selectExam.get(pos);
		float defen = JudgeScore.judge(fenzhi, huida, list.get(pos).getDaAn(),
				list.get(pos).getDaAnLeiXingId());
		if (huida.equals("") || (!huida.equals("0") && !huida.contains("1"))) {
			return type;
		}
		if (defen == 0)
			type = 2;
		else if (defen == fenzhi)
			type = 1;
		else if (defen > 0 && defen < fenzhi) {
			type = 3;
		} else {
			type = 3;
		}
		return type;
	}




}
