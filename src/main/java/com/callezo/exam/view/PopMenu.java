/*
 * Wraps a PopupWindow that holds a ListView of icon-and-label rows. addItems swaps the arrays read
 * by the inner adapter and redraws it. A tap closes the popup and then reports the row index to
 * the listener. The popup is created once in the constructor and reused by both show methods.
 */
package com.callezo.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callezo.exam.R;

/**
 * 弹出菜单，每项为一个图标和一段文字。点击某项时回调该项的序号并关闭菜单。
 * showAsDropDown显示在锚点下方(标题栏右上角)，show显示在锚点上方(底部工具栏)。
 */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	// 菜单宽度(dp)
	private static final int WIDTH = 150;

	private Context context;
	/**
	 * Starts as empty arrays, so the adapter shows no rows before addItems instead of failing on
	 * null.
	 */
	private String[] names = new String[0];
	private int[] icons = new int[0];
	private PopupWindow popupWindow;
	private ListView listView;
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback, so a listener that opens another window or menu
				// does not stack it on top of this one.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		// Converts 150 dp to pixels; at density 3.0 the popup is 450 px wide.
		int width = (int) (WIDTH * context.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击菜单外部或返回键时关闭
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Together with focusable and outside-touchable, a background drawable lets taps outside
		// the popup and the Back key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 底部笔记菜单用的构造方法(调用时都传0)，与PopMenu(Context)相同，用show(View)显示
	 */
	public PopMenu(Context context, int type) {
		// The type argument is ignored, and the menu is built exactly as by the one-argument
		// constructor.
		this(context);
	}

	/**
	 * 添加菜单项，names与icons按下标一一对应
	 */
	public void addItems(String[] names, int[] icons) {
		// Stores the arrays without copying. icons must be at least as long as names, because
		// getView reads icons[position] for every name.
		this.names = names;
		this.icons = icons;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 显示在anchor的下方 */
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	/** 显示在anchor的上方 */
	public void show(View anchor) {
		// The popup has not been laid out yet, so its height is measured here at the fixed width
		// with the screen height as the limit.
		View content = popupWindow.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels,
						View.MeasureSpec.AT_MOST));
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Places the popup's bottom edge on the anchor's top edge. For example, an anchor at y =
		// 1800 with content 400 px tall shows the popup at y = 1400.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
				location[1] - content.getMeasuredHeight());
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows names, so every name becomes a row.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_popmenu_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.image)).setImageResource(icons[position]);
			((TextView) convertView.findViewById(R.id.item_name_textview)).setText(names[position]);
			return convertView;
		}
	}
}
