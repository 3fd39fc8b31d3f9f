/*
 * Adapter for a list of courses, each with a checkbox. isChecks holds one flag per row, and set
 * holds the ids of checked courses. Both are updated in onClick and reset whenever the list is
 * replaced. Callers read the selection through getSet or getIsChecks, and both return the live
 * collections.
 */
package com.callezo.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.bean.FenLei;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可勾选的课程列表。getSet()为勾选课程的id，getIsChecks()为每一行是否勾选
 */
public class AddLastAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<FenLei> list;
	private List<Boolean> isChecks = new ArrayList<Boolean>();
	private Set<String> set = new HashSet<String>();

	public AddLastAdapter(Context c, List<FenLei> list) {
		inflater = LayoutInflater.from(c);
		// Goes through the same reset path as a later list swap, so isChecks starts with one false
		// per course.
		mNotifyDataSetChanged(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_addlast_item, parent, false);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.textName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.checkBox.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textName.setText(list.get(position).getName());
		// The position tag is rewritten on every bind because recycled checkboxes move between
		// rows, and onClick reads it to find the row.
		holder.checkBox.setTag(position);
		// Restores the stored state, so a recycled checkbox does not show the check state of the
		// row it last displayed.
		holder.checkBox.setChecked(isChecks.get(position));
		return convertView;
	}

	/**
	 * 勾选或取消勾选一门课程
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// By the time the click listener runs, the checkbox has already toggled, so isChecked is
		// the new state.
		boolean checked = ((CheckBox) v).isChecked();
		isChecks.set(position, checked);
		if (checked) {
			// The set holds ids, so repeated checks of the same course add the id only once.
			set.add(list.get(position).getId());
		} else {
			set.remove(list.get(position).getId());
		}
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
	 * Returns the live set, so it keeps changing as the user checks rows and is emptied by
	 * mNotifyDataSetChanged.
	 */
	public Set<String> getSet() {
		return set;
	}

	public List<Boolean> getIsChecks() {
		return isChecks;
	}

	/**
	 * 换成新的课程列表，清空勾选并刷新
	 */
	public void mNotifyDataSetChanged(List<FenLei> list) {
		this.list = list;
		// Both collections are rebuilt so their sizes and contents match the new list; earlier
		// checks are dropped.
		isChecks.clear();
		for (int i = 0; i < list.size(); i++) {
			isChecks.add(false);
		}
		set.clear();
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView textName;
		CheckBox checkBox;
	}
}
