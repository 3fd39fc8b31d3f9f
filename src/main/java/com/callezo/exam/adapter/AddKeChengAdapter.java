/*
 * Adapter for the course-category list. It shows only each FenLei name, with the row position as
 * its item id. The backing list can be swapped whole through mNotifyDataSetChanged.
 */
package com.callezo.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.bean.FenLei;

import java.util.List;

/**
 * 添加课程时的课程分类列表
 */
public class AddKeChengAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FenLei> list;

	public AddKeChengAdapter(Context c, List<FenLei> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_addkecheng_item, parent, false);
			text = (TextView) convertView.findViewById(R.id.textName);
			// The TextView itself is stored as the row tag, so recycled rows skip the findViewById
			// lookup.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).getName());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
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

	/**
	 * 换成新的分类列表并刷新
	 */
	public void mNotifyDataSetChanged(List<FenLei> list) {
		// Replaces the reference rather than copying, so later changes the caller makes to the
		// passed list show up on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}
}
