/*
 * Scores one answer string against the correct one according to the question type, and sums a
 * paper's full marks.
 */
package com.callezo.exam.util;

import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.TiKu;

import java.util.ArrayList;

/**
 * 判断得分
 * 
 * 
 */
public class JudgeScore {

	/**
	 * 获得得分
	 * 
	 * @param fenzhi
	 *            分值
	 * @param huida
	 *            回答答案
	 * @param daan
	 *            正确答案
	 * @param type
	 *            题型
	 * @return
	 */
	public static float judge(float fenzhi, String huida, String daan, int type) {
		System.out.println(fenzhi + "=" + huida + "=" + daan + "=" + type);
		// An exact match earns full marks for types 1, 2, 3 and 6. Types 4 and above 10 earn full
		// marks when the answer is "1", and any other type scores 0.
		float score = 0;
		if (type == 1) {// 单选题
			if (daan.equals(huida)) {
				score = fenzhi;
			}
		} else if (type == 2) {// 多选题
			if (daan.equals(huida)) {
				score = fenzhi;
			} else {
				// Partial credit for type 2 applies only when BaseConfig.isGongchenglei is set;
				// type 6 always uses it.
				if (BaseConfig.isGongchenglei) {// 工程类
					int length = huida.length();
					// Each correctly chosen option adds 0.5, and any wrongly chosen option sets
					// the score to zero and stops the loop; the total is capped at fenzhi. daan
					// must be at least as long as huida. Example: correct "1101" and answer "1100"
					// give 1.0, while answer "1010" gives 0.
					scLoop: for (int i = 0; i < length; i++) {

						if (huida.charAt(i) == daan.charAt(i)
								&& huida.charAt(i) == '1') {
						
							score += 0.5;
						} else if (huida.charAt(i) == '1') {
							score = 0;
							break scLoop;
						} 
					}
					if (score > fenzhi) {
						score = fenzhi;
					}
				}
			}
		} else if (type == 3) {// 对错
			if (daan.equals(huida)) {
				score = fenzhi;
			}
		} else if (type == 4) {// 会不会
			if (huida.equals("1")) {
				score = fenzhi;
			}
		} else if (type == 6) {// 工程多选
			if (!daan.equals(huida)) {
				int length = huida.length();
				scLoop: for (int i = 0; i < length; i++) {

					if (huida.charAt(i) == daan.charAt(i)
							&& huida.charAt(i) == '1') {
					
						score += 0.5;
					} else if (huida.charAt(i) == '1') {
						score = 0;
					
						break scLoop;
					} 
				}
				if (score > fenzhi) {
					score = fenzhi;
				}
			} else {
				score = fenzhi;
			}
		} else if (type > 10) {
			if (huida.equals("1")) {
				score = fenzhi;
			}
		}
		System.out.println("得分：" + score);
		return score;
	}

	/**
	 * 试卷总分
	 * 
	 * @param tikus
	 * @return
	 */
	public static float ZongFen(ArrayList<TiKu> tikus) {
		// A null list totals 0.
		float fen = 0;
		if (tikus != null) {
			int size = tikus.size();
			for (int i = 0; i < size; i++) {
				fen += tikus.get(i).getFenZhi();
			}
		}
		return fen;
	}
}
