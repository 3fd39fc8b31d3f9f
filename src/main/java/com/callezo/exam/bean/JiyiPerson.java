/*
 * Mutable holder for an int id, a string and a count; the two-argument constructor sets only the
 * id and the string, so count stays 0 until setCount is called.
 */
package com.callezo.exam.bean;

public class JiyiPerson {
	private int jiyiId;
	private String jiyishijian;
	private int count;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public JiyiPerson() {
	}

	public JiyiPerson(int jiyiId, String jiyishijian) {
		super();
		this.jiyiId = jiyiId;
		this.jiyishijian = jiyishijian;
	}

	public int getJiyiId() {
		return jiyiId;
	}

	public void setJiyiId(int jiyiId) {
		this.jiyiId = jiyiId;
	}

	public String getJiyishijian() {
		return jiyishijian;
	}

	public void setJiyishijian(String jiyishijian) {
		this.jiyishijian = jiyishijian;
	}
}
