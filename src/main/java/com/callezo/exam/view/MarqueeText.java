/*
 * TextView that always runs its text as a single-line, endlessly repeating marquee, even when it
 * lacks focus.
 */
package com.callezo.exam.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView：总是当作已获得焦点，文字过长时一直滚动
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);// 无限滚动
	}

	@Override
	public boolean isFocused() {
		// The marquee normally runs only for a focused or selected view, so reporting focus keeps
		// it scrolling.
		return true;
	}
}
