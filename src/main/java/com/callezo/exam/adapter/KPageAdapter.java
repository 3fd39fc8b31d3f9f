/*
 * Builds one pager page per TiKu in advance, renders the question HTML with tappable images, and
 * adds answer buttons that depend on the answer type. Answers are kept in selectExam, one string
 * per question. ExamUtil seeds each string from the answer length, and ExamUtil.modifyStr edits it
 * as buttons change. Each choice is graded with ExamUtil.isRight and saved through update, after
 * which showDaYi waits 600 ms and nextHandler moves the ViewPager forward. setDb, setViewPager and
 * setAdapter must be called before any answer is given, and setCurrentIndex must match the shown
 * page, because grading always reads currentIndex.
 */
package com.callezo.exam.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callezo.exam.R;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.ExamUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

import uk.co.senab.photoview.sample.SimpleSampleActivity;

public class KPageAdapter extends PagerAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private LayoutInflater inflater;
    private List<View> views;
    /**
     * These three fields point at the controls of whichever page was last passed to initView, and
     * judgeButton relies on initView having just run for the same page.
     */
    private RadioGroup groupDaAn;
    private LinearLayout layoutDaAn;
    private Button btnOver;
    private ArrayList<TiKu> list = null;
    private int currentIndex;
    private int answerType;
    private SharedPreferences sp;
    private BSQLiteHelper db;
    /**
     * Holds one answer string per question, index-aligned with list and views. getSelectExam
     * returns this same list.
     */
    private ArrayList<String> selectExam = new ArrayList<String>();
    private GridAdapter adapter;
    private ViewPager viewPager;
    private ExamUtil examUtil;

    public KPageAdapter(Context context, ArrayList<TiKu> list) {
        this.list = list;
        this.context = context;
        sp = context.getSharedPreferences("setting.dat", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (views == null) {
            views = new ArrayList<>();
        }
        examUtil = ExamUtil.getInstance();
        int size = list.size();
        // Every page is built here: the loop inflates the page, points the shared control fields
        // at it, seeds its answer, renders the question and adds the buttons. If judgeButton
        // throws, the error is printed and the page is still added.
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.layout_ks_item, null);
            initView(view);
            // The seed depends on the stored answer's length. getDaAnLength gives 0 when the
            // question or its answer is null.
            String str = examUtil.instanceSelectExam(getDaAnLength(i));
            selectExam.add(str);
            show(view, list.get(i).getTiMu());
            try {
                judgeButton(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            views.add(view);
        }
    }

    private void show(View view, String timu) {
        final TextView mTextView = (TextView) view.findViewById(R.id.textView);
        // LinkMovementMethod lets the ClickableSpans added below receive taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Images are loaded by imgGetter during parsing. When the tag handler runs for an img tag,
        // it wraps the last character of the output in a ClickableSpan, and tapping that span
        // opens the image viewer with the image's source URL.
        mTextView.setText(Html.fromHtml(timu, imgGetter, new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.toLowerCase().equals("img")) {
                    int len = output.length();
                    // Reads the first ImageSpan covering the final character, which is the one
                    // just added for this tag.
                    ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
                    final String imgURL = images[0].getSource();
                    output.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, SimpleSampleActivity.class);
                            intent.putExtra("imgFilePath", imgURL);
                            // 从非Activity的Context启动Activity，需要设置FLAG
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                }

            }
        }));

    }

    /**
     * 获取答案类型
     */
    private void getAnswerType(int index) {
        // Stores the type in the shared answerType field instead of returning it, and judgeButton
        // and onClick read that field right after calling this. If the entry is null, the previous
        // value stays.
        if (list.get(index) != null) {
            answerType = list.get(index).getDaAnLeiXingId();
        }
    }

    /**
     * 获取答案长度
     * @param pageIndex 页面的下标
     * @return 页面应有选项的数目
     */
    private int getDaAnLength(int pageIndex) {
        if (list.get(pageIndex) != null) {
            String daan = list.get(pageIndex).getDaAn();
            if (daan != null) {
                return daan.length();
            }
        }
        return 0;
    }

    /**
     * 初始化页面控件
     */
    private void initView(View view) {
        groupDaAn = (RadioGroup) view.findViewById(R.id.groupDaAn);
        layoutDaAn = (LinearLayout) view.findViewById(R.id.layoutDaAn);
        btnOver = (Button) view.findViewById(R.id.btnComplete);
    }

    /**
     * 根据题目类型生成答案选项
     */
    private void judgeButton(int index) {
        // Each button's tag is its option index, which onCheckedChanged and onClick read back. If
        // the type matches no branch, no buttons are added.
        getAnswerType(index);
        int daAnLength = getDaAnLength(index);

        RadioButton rb;
        CheckBox checkBox;
        // Clears only the checkbox container. Views are removed without requesting a layout pass.
        layoutDaAn.removeAllViewsInLayout();
        LinearLayout.LayoutParams layoutParams;
        // Weight 1 spreads the checkboxes evenly across the row, and the margin of 8 pixels spaces
        // them.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(8, 0, 0, 0);
        if (answerType == 1) { // 单选
            android.widget.RadioGroup.LayoutParams groupParams;
            groupParams = new android.widget.RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            groupParams.setMargins(8, 0, 0, 0);
            btnOver.setVisibility(View.GONE);
            // Adds one RadioButton per answer character. For example, an answer of length 4 gives
            // four buttons labelled answerAbcd[0] to [3], so the length must not exceed that
            // array's size.
            for (int i = 0; i < daAnLength; i++) {
                rb = (RadioButton) inflater.inflate(R.layout.view_radiobutton, null);
                rb.setText(examUtil.answerAbcd[i]);
                rb.setTag(i);
                rb.setLayoutParams(groupParams);
                rb.setOnCheckedChangeListener(this);
                groupDaAn.addView(rb);
            }
        } else if (answerType == 2) { // 多选
            for (int i = 0; i < daAnLength; i++) {
                checkBox = (CheckBox) inflater.inflate(R.layout.view_checkbox, null);
                checkBox.setText(examUtil.answerAbcd[i]);
                checkBox.setLayoutParams(layoutParams);
                layoutDaAn.addView(checkBox);
                checkBox.setTag(i);
                checkBox.setOnCheckedChangeListener(this);
            }
            // Multiple choice is graded only when the complete button is pressed, not on each
            // tick.
            btnOver.setVisibility(View.VISIBLE);
            btnOver.setOnClickListener(this);
        } else if (answerType == 3) { // 判断
            android.widget.RadioGroup.LayoutParams groupParams;
            groupParams = new android.widget.RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            groupParams.setMargins(8, 0, 0, 0);
            btnOver.setVisibility(View.GONE);
            // True/false always gets exactly two buttons, whatever the length of the stored
            // answer.
            for (int i = 0; i < 2; i++) {
                rb = (RadioButton) inflater.inflate(R.layout.view_radiobutton, null);
                rb.setText(examUtil.answerDc[i]);
                rb.setTag(i);
                rb.setLayoutParams(groupParams);
                rb.setOnCheckedChangeListener(this);
                groupDaAn.addView(rb);
            }
        } else if ((answerType == 4) || (answerType > 10)) { // 辩证
            android.widget.RadioGroup.LayoutParams groupParams;
            groupParams = new android.widget.RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            groupParams.setMargins(8, 0, 0, 0);
            btnOver.setVisibility(View.GONE);
            for (int i = 0; i < 2; i++) {
                rb = (RadioButton) inflater.inflate(R.layout.view_radiobutton, null);
                rb.setText(examUtil.answerHbh[i]);
                rb.setTag(i);
                rb.setLayoutParams(groupParams);
                rb.setOnCheckedChangeListener(this);
                groupDaAn.addView(rb);
            }
        }

    }

    /**
     * 移除页面
     */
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
        // The font size, default 15, is read from preferences each time a page is attached, so a
        // stored change shows on pages attached later.
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setTextSize(getFontSize());
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        String exams = null;
        int tag = 0;
        // Only the complete button registers this click listener. It carries no tag, so tag stays
        // 0 for it.
        if (v.getTag() != null) {
            tag = (Integer) v.getTag();
        }
        // Grades the question at currentIndex rather than the page that owns the clicked view.
        getAnswerType(currentIndex);
        if (answerType == 1) {// 单选
            exams = examUtil.modifyStr(selectExam.get(currentIndex), tag, true);
            selectExam.set(currentIndex, exams);
            boolean isRight = examUtil.isRight(exams, list.get(currentIndex).getDaAn(), list.get(currentIndex)
                    .getDaAnLeiXingId());
            update(isRight);
        } else if (answerType == 2) {// 多选
            if (v.getId() == R.id.btnComplete) {
                exams = selectExam.get(currentIndex);
                boolean isRight = examUtil.isRight(exams, list.get(currentIndex).getDaAn(), list.get(currentIndex)
                        .getDaAnLeiXingId());
                update(isRight);
            }
        } else if (answerType == 3) {// 判断
            exams = examUtil.modifyStr(selectExam.get(currentIndex), tag, true);
            selectExam.set(currentIndex, exams);
            boolean isRight = examUtil.isRight(exams, list.get(currentIndex).getDaAn(), list.get(currentIndex)
                    .getDaAnLeiXingId());
            update(isRight);
        } else if (answerType == 4) {// 辩证
            // For types 4 and above 10, option 0 counts as right and option 1 as wrong, without
            // calling isRight. update runs before selectExam is set, so it stores the string held
            // before this choice.
            boolean boolhbh = false;
            if (tag == 0) {
                boolhbh = true;
            } else {
                boolhbh = false;
            }
            update(boolhbh);
            exams = examUtil.modifyStr(boolhbh);
            selectExam.set(currentIndex, exams);
        } else if (answerType > 10) {// 合并
            boolean boolhbh = false;
            if (tag == 0) {
                boolhbh = true;
            } else {
                boolhbh = false;
            }
            update(boolhbh);
            exams = examUtil.modifyStr(boolhbh);
            selectExam.set(currentIndex, exams);
        }
        // The move to the next question is scheduled on every path, including types that match no
        // branch.
        showDaYi();
    }

    /**
     * 是否正在等待跳到下一题
     */
    private boolean isClicked = false;

    /**
     * 延时后跳到下一题
     */
    private void showDaYi() {
        if (!isClicked) {
            isClicked = true;
            // The 600 ms sleep runs on a background thread, so the chosen answer stays visible
            // briefly while the UI keeps running. The message then brings the jump back to the
            // thread that created nextHandler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    nextHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    /**
     * 显示下一个页面的Handler
     */
    Handler nextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isClicked = false;
                // Index size-1 is the last page. For example, with 10 questions, currentIndex 9
                // only shows the toast; otherwise the pager advances one page and the grid colours
                // are refreshed.
                if (currentIndex >= list.size() - 1) {
                    CommUtil.toast(context, "最后一题");
                } else {
                    viewPager.setCurrentItem(currentIndex + 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 设置当前的下标
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int tag;
        if (buttonView.getTag() != null) {
            // A checkbox fires on both check and uncheck. It only updates its option via modifyStr
            // with false, and grading waits for the complete button.
            if (buttonView instanceof CheckBox) {
                tag = (Integer) buttonView.getTag();
                String exam = examUtil.modifyStr(selectExam.get(currentIndex), tag, false);
                selectExam.set(currentIndex, exam);
            } else if ((buttonView instanceof RadioButton) && isChecked) {
                String exam = "";
                tag = (Integer) buttonView.getTag();
                if (list.get(currentIndex).getDaAnLeiXingId() == 1) {
                    exam = examUtil.modifyStr(selectExam.get(currentIndex), tag, true);
                } else if (list.get(currentIndex).getDaAnLeiXingId() == 3) { // 判断
                    exam = examUtil.modifyStr(selectExam.get(currentIndex), tag, true);
                } else { // 辩证
                    if (tag == 0) {
                        exam = "1";
                    } else if (tag == 1) {
                        exam = "0";
                    }
                }
                selectExam.set(currentIndex, exam);
                boolean isRight = examUtil.isRight(selectExam.get(currentIndex), list.get(currentIndex).getDaAn(),
                        list.get(currentIndex).getDaAnLeiXingId());
                update(isRight);
                showDaYi();
            }
        }

    }

    /**
     * 更新数据
     */
    private void update(boolean isRight) {
        // A right answer writes DuiTi, HuiDa and YiZuo through db.update, keyed by the question id
        // as a string. A wrong answer stores only the given answer via updateCuoTiHuiDa. db must
        // be set by setDb before this runs.
        if (isRight) {
            ContentValues values = new ContentValues();
            values.put("DuiTi", 1);
            values.put("HuiDa", selectExam.get(currentIndex));
            values.put("YiZuo", 1);
            db.update(list.get(currentIndex).getId() + "", values);
        } else {
            db.updateCuoTiHuiDa(list.get(currentIndex).getId() + "", selectExam.get(currentIndex));
        }
    }

    public void setDb(BSQLiteHelper db) {
        this.db = db;
    }

    /**
     * Returns the live list, so changes made by this adapter are visible to the caller, for
     * example when passed to GridAdapter.notifyDataSetChangeds.
     */
    public ArrayList<String> getSelectExam() {
        return selectExam;
    }

    public void setAdapter(GridAdapter adapter) {
        this.adapter = adapter;
    }

    public View getItemView(int mIndex) {
        View view = null;
        try {
            // An index outside views returns null instead of throwing.
            view = views.get(mIndex);
        } catch (Exception e) {
        }
        return view;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    // 设置字体大小
    private void setFontSize(int size) {
        SharedPreferences.Editor editor = sp.edit();
        // commit writes the value synchronously before returning.
        editor.putInt("fontSize", size).commit();
    }

    // 获取字体大小
    private int getFontSize() {
        int size = sp.getInt("fontSize", 15);
        return size;
    }

    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Log.d("Image Path", source);
            Drawable drawable = null;
            // Loads each image synchronously from its source URL while the HTML is parsed. Any
            // failure, such as a source that URL cannot parse, returns null.
            try {
                URL url = new URL(source);
                drawable = Drawable
                        .createFromStream(url.openStream(), "");
            } catch (Exception e) {
                return drawable;
            }
            if (drawable == null) {
                return null;
            }
            // Bounds set to the intrinsic size make the ImageSpan draw the image at its native
            // pixel size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };
}
