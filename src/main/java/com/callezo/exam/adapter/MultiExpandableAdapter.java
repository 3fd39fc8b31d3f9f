/*
 * Keeps a three-level tree in one flat list and adds or removes child rows in place to expand or
 * collapse a node. Binding copies each from key to the matching to view, and views whose key is
 * missing are hidden. Every row is tagged with its id, title and trial flag, so click handlers can
 * read them from the view.
 */
package com.callezo.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callezo.exam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 三级分类列表：用一个平铺的list表示树，每行的KEY_LEVEL为层级(1-3)，KEY_EXPANDED为是否已展开。
 * 展开时把子项插入到该行后面，折叠时删除该行后面层级更深的行；增删都直接作用在传入的list上，
 * 所以activity中的list与列表的position一致。
 * 绑定方式同SimpleAdapter(from的key绑定到to的控件)，行中没有该key时控件隐藏。
 * 每行的view上设置tag：id，R.id.tagName为标题，R.string.tag为shiyong(是否试用)。
 */
public class MultiExpandableAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> mTreeList;
	private int resource;
	private String[] from;
	private int[] to;
	// 布局中to各控件原来的可见性，复用的行要恢复
	private int[] visibility;

	public MultiExpandableAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		inflater = LayoutInflater.from(context);
		this.mTreeList = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	/**
	 * Swaps the backing list without notifying; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setmTreeList(List<Map<String, Object>> mTreeList) {
		this.mTreeList = mTreeList;
	}

	/**
	 * 展开：把children的副本插入到position之后
	 */
	public void addChildListData(List<Map<String, Object>> children, int position) {
		mTreeList.get(position).put("KEY_EXPANDED", true);
		for (int i = 0; i < children.size(); i++) {
			// Each child map is copied, so later KEY_EXPANDED changes on the inserted rows leave
			// the caller's children list untouched. Child i goes to position + 1 + i, so the
			// children keep their order right after the parent.
			mTreeList.add(position + 1 + i, new HashMap<String, Object>(children.get(i)));
		}
		notifyDataSetChanged();
	}

	/**
	 * 折叠：删除position之后所有层级比它深的行(子项和孙项)
	 */
	public void removeChildListData(int position) {
		Map<String, Object> item = mTreeList.get(position);
		int level = (Integer) item.get("KEY_LEVEL");
		// Removes rows below position until it reaches one at the same or a shallower level. For
		// example, with levels [1,2,3,2,1], collapsing row 0 removes rows 1 to 3 and stops at the
		// next level-1 row. Every row must carry an Integer KEY_LEVEL.
		while (position + 1 < mTreeList.size()
				&& (Integer) mTreeList.get(position + 1).get("KEY_LEVEL") > level) {
			mTreeList.remove(position + 1);
		}
		item.put("KEY_EXPANDED", false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTreeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTreeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			// Visibility is recorded once, from the first inflated row, and is then used for every
			// row, including recycled ones.
			if (visibility == null) {
				visibility = new int[to.length];
				for (int i = 0; i < to.length; i++) {
					View v = convertView.findViewById(to[i]);
					visibility[i] = v == null ? View.GONE : v.getVisibility();
				}
			}
		}
		Map<String, Object> item = mTreeList.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = convertView.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			Object data = item.get(from[i]);
			// A row without the key hides that view. The next row that has the key restores the
			// recorded visibility on the line below.
			if (data == null) {
				v.setVisibility(View.GONE);
				continue;
			}
			v.setVisibility(visibility[i]);
			// Image targets need an Integer drawable resource id. Any other TextView, including
			// subclasses, gets the value's toString.
			if (v instanceof ImageView) {
				((ImageView) v).setImageResource((Integer) data);
			} else if (v instanceof TextView) {
				((TextView) v).setText(data.toString());
			}
		}
		// Tags are rewritten on every bind, so a recycled row always carries the current item's
		// id, title and trial flag.
		convertView.setTag(item.get("id"));
		convertView.setTag(R.id.tagName, item.get("title"));
		convertView.setTag(R.string.tag, item.get("shiyong"));
		return convertView;
	}
}
