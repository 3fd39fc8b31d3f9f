/*
 * Adapts the question list into a grid of numbered cells. Each cell is a TextView whose background
 * shows its state: blue for the cell at index, orange for cells whose answer string in selectExam
 * contains "1" or equals "0", and grey for the rest. The caller keeps the colours current by
 * passing a fresh answer list and position through notifyDataSetChangeds.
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

import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TiKu> list;
    private List<String> selectExam;
    private int index = 0;

    public GridAdapter(Context c, List<TiKu> list, List<String> selectExam) {
        this.context = c;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.selectExam = selectExam;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        // A recycled cell keeps its TextView in the tag, so findViewById runs only once per
        // inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_gridview_button, null);
            text = (TextView) convertView.findViewById(R.id.btn);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        if (index == position) {
            text.setBackgroundColor(context.getResources().getColor(R.color.bule));

        } else {
            // getCount follows list but this line indexes selectExam by position, so selectExam
            // needs at least as many entries as list. For example, an answer such as "0100"
            // contains "1" and turns orange, and a bare "0" also turns orange.
            if (selectExam.get(position).contains("1")) {
                text.setBackgroundColor(context.getResources().getColor(R.color.orangediv));
            } else if (selectExam.get(position).equals("0")) {
                text.setBackgroundColor(context.getResources().getColor(R.color.orangediv));
            } else {
                text.setBackgroundColor(context.getResources().getColor(R.color.huise));
            }
        }
        // Labels are 1-based, so position 0 shows "1".
        text.setText((position + 1) + "");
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
     * 动态更新视图
     * @param selectExam
     * 已做答案的集合
     * @param index
     * 当前位置
     */
    public void notifyDataSetChangeds(List<String> selectExam, int index){
        this.selectExam = selectExam;
        notifyDataSetChanged();
        this.index = index;
    }
}
