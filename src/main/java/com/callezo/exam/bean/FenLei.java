/*
 * Plain data holder for a chapter, wrong-question category or course. It carries an id, a name and
 * integer counters for the total, done, accuracy and trial values, with matching getters and
 * setters.
 */
package com.callezo.exam.bean;

/**
 * 分类(章节、错题分类)或课程的一项
 */
public class FenLei {
	/**
	 * The id is kept as a String, and other code uses it directly as a key, for example in
	 * AddLastAdapter's checked-id set.
	 */
	private String id;
	private String name;
	private int TiMuZongShu;// 题目总数(错题分类中为错题数)
	private int YiZuo;// 已做
	private int ZhengQueLv;// 正确率(百分数)
	private int Shiyong;// 是否试用

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTiMuZongShu() {
		return TiMuZongShu;
	}
	public void setTiMuZongShu(int tiMuZongShu) {
		TiMuZongShu = tiMuZongShu;
	}
	public int getYiZuo() {
		return YiZuo;
	}
	public void setYiZuo(int yiZuo) {
		YiZuo = yiZuo;
	}
	public int getZhengQueLv() {
		return ZhengQueLv;
	}
	public void setZhengQueLv(int zhengQueLv) {
		ZhengQueLv = zhengQueLv;
	}
	public int getShiyong() {
		return Shiyong;
	}
	public void setShiyong(int shiyong) {
		Shiyong = shiyong;
	}
}
