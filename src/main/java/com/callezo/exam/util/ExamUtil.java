/*
 * Answers are strings of '0' and '1', one character per option. These helpers build, read, toggle
 * and display such strings and compare them with the stored answer. The question type picks the
 * labels: types 1 and 2 use letters, type 3 right/wrong, and type 4 or above 10 a single yes/no
 * digit.
 */
package com.callezo.exam.util;

/**
 * 答题界面工具类
 * 
 * 
 */
public class ExamUtil {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	protected static ExamUtil instance;
	public String[] answerAbcd = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L" };
	public String[] answerHbh = { "会", "不会" };
	public String[] answerDc = { "对", "错" };

	public static ExamUtil getInstance() {
		if (null == instance) {
			instance = new ExamUtil();
		}
		return instance;
	}

	/**
	 * Builds a blank selection of the given length; for example, 4 gives "0000".
	 */
	public String instanceSelectExam(int length) {
		String str = "";
		for (int i = 0; i < length; i++) {
			str += "0";
		}
		return str;
	}

	/**
	 * True only when the character at i is '1'; an index past the end returns false instead of
	 * throwing.
	 */
	public boolean getChars(String str, int i) {
		boolean is = false;
		try {
			if (str.charAt(i) == '1') {
				is = true;
			}
		} catch (java.lang.StringIndexOutOfBoundsException e) {
			is = false;
		}
		return is;
	}

	/**
	 * 显示答案
	 * 
	 * @param daan
	 *            答案
	 * @param type
	 *            题型
	 * @return
	 */
	public String showAnswer(String daan, int type) {
		// Selected positions map to labels by index: type 1 with "0110" gives "BC", and type 3
		// with "10" gives the first right/wrong label.
		String str = "";
		int length = daan.length();
		// 判断
		if (type == 1 || type == 2 ) {// 单选题 多选题
			for (int i = 0; i < length; i++) {
				if (daan.charAt(i) == '1') {
					str += answerAbcd[i];
				}
			}
		} else if (type == 3) {// 对错
			for (int i = 0; i < length; i++) {
				if (daan.charAt(i) == '1') {
					str += answerDc[i];
				}
			}
		} else if (type == 4 || type>10) {// 会不会
			if (daan.equals("1")) {
				str = "会";
			} else if (daan.equals("0")) {
				str = "不会";
			}
		}
		return str;
	}

	/**
	 * 判断错题
	 * 
	 * @param huida
	 *            回答答案
	 * @param daAn
	 *            正确答案
	 * @param type
	 *            题型
	 * @return
	 */
	public boolean isRight(String huida, String daAn, int type) {
		boolean is = false;
		// Types above 10 ignore daAn and count only an answer of "1" as right.
		if (type>10) {
			is=huida.equals("1");
		} else {
			is = huida.equals(daAn);
		}
		return is;
	}

	/**
	 * 更改答案
	 * 
	 * @param str
	 *            原答案
	 * @param index
	 *            更改位置
	 * @param isture
	 *            更改后的值
	 * @return
	 */
	public String modifyStr(String str, int index, boolean isture) {
		// With isture the result is one-hot at index, as for single choice: "0100" with index 2
		// gives "0010". Otherwise only the character at index flips: "0100" with index 2 gives
		// "0110".
		String sstr = "";
		int length = str.length();
		if (isture) {
			for (int i = 0; i < length; i++) {
				if (i == index) {
					sstr += "1";
				} else {
					sstr += "0";
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				if (i == index) {
					if (str.charAt(i) == '1') {
						sstr += "0";
					} else if (str.charAt(i) == '0') {
						sstr += "1";
					}
				} else {
					sstr += str.charAt(i);
				}
			}
		}
		return sstr;
	}

	public String modifyStr(boolean isture) {
		// Encodes a single yes/no answer as "1" or "0".
		String str="";
		if (isture) {
			str="1";
		}else {
			str="0";
		}
		return str;
	}
}
