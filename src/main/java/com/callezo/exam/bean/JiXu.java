/*
 * Mutable holder for two strings and an int position; fields start as null and 0 and change only
 * through the setters.
 */
package com.callezo.exam.bean;

public class JiXu {
	private String jixuids;
	private String jixuHds;
	private int position;
	
	public String getJixuids() {
		return jixuids;
	}
	public void setJixuids(String jixuids) {
		this.jixuids = jixuids;
	}
	public String getJixuHds() {
		return jixuHds;
	}
	public void setJixuHds(String jixuHds) {
		this.jixuHds = jixuHds;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
