/*
 * Builds a GestureDetector that turns a horizontal fling into a direction code passed to the
 * OnGestureResult callback. The minimum distance is converted from dp to pixels once per Buile
 * call. Flings that are too short or mostly vertical are ignored.
 */
package com.callezo.exam.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑动手势：从左向右滑返回2(上一题)，从右向左滑返回4(下一题)
 */
public class GestureSlideExt {

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	// 滑动的最小距离(dp)
	private static final int MIN_DISTANCE = 80;

	private Context context;
	private OnGestureResult onGestureResult;

	public GestureSlideExt(Context context, OnGestureResult onGestureResult) {
		this.context = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		// Converts 80 dp to pixels; at density 2.0 the threshold is 160 px.
		final float minDistance = MIN_DISTANCE
				* context.getResources().getDisplayMetrics().density;
		return new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// 返回true，onFling才会被调用
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// The detector can deliver a fling without its down event, so there is no
						// start point to measure from.
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = e2.getY() - e1.getY();
						// 只处理水平方向且超过最小距离的滑动
						if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
							return false;
						}
						// Fling velocity is ignored, and only distance and direction count. For
						// example, dx = -200 and dy = 50 at density 2.0 passes both checks and
						// reports 4.
						onGestureResult.onGestureResult(dx > 0 ? 2 : 4);
						return true;
					}
				});
	}
}
