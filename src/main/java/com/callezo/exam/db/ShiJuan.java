/*
 * Holds one record of the K_ShiJuan table, carrying six of its columns, together with the SQL that
 * creates that table. The class does no validation or conversion: every setter stores its argument
 * as given, and null strings stay null.
 */
package com.callezo.exam.db;

public class ShiJuan {
	private String id;
	private String name;
	private String ShiJian;
	private String ZongFen;
	private int ShiYong;
	private int CiShu;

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

	public String getShiJian() {
		return ShiJian;
	}

	public void setShiJian(String shiJian) {
		ShiJian = shiJian;
	}

	public String getZongFen() {
		return ZongFen;
	}

	public void setZongFen(String zongFen) {
		ZongFen = zongFen;
	}
	
	public int getShiYong() {
		return ShiYong;
	}

	public void setShiYong(int shiYong) {
		ShiYong = shiYong;
	}

	public int getCiShu() {
		return CiShu;
	}

	public void setCiShu(int ciShu) {
		CiShu = ciShu;
	}

	/**
	 * K_ShiJuan gets an autoincrement key ids that is separate from id, which defaults to 0.
	 * ShiJian is an INTEGER column defaulting to 120 and ZongFen is REAL, yet the class keeps both
	 * as String, so this class does no conversion between them. Most columns, such as PaiXu and
	 * GuiDang, have no field here.
	 */
	public static final String createTable = "CREATE TABLE " + "K_ShiJuan" + " ("
			+ "ids" + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
			+ "id" + "  INTEGER DEFAULT 0,"
			+ "name" + "  TEXT,"
			+ "ShiJuanFenLeiId" + "  INTEGER DEFAULT 0,"
			+ "ShiJuanFenLei" + "  TEXT,"
			+ "KeChengId" + "  INTEGER DEFAULT 0,"
			+ "KeCheng" + "  TEXT,"
			+ "ShiJian" + "  INTEGER DEFAULT 120,"	
			+ "ZongFen" + "  REAL,"	
			+ "CiShu" + "  INTEGER DEFAULT 0,"	
			+ "PaiXu" + "  INTEGER DEFAULT 0," 	
			+ "ShiYong" + "  INTEGER," 	
			+ "PingFen" + "  INTEGER DEFAULT 0," 	
			+ "sheng" + "  TEXT," 
			+ "ZhuanXiang" + "  INTEGER DEFAULT 0," 	
			+ "GuiDang" + "  INTEGER DEFAULT 0" 	
			+ ");";

	public ShiJuan() {
		super();
	}

	/**
	 * Copies all six arguments straight into the fields, with no parsing or checks.
	 */
	public ShiJuan(String id, String name, String shiJian, String zongFen, int shiYong, int ciShu) {
		super();
		this.id = id;
		this.name = name;
		ShiJian = shiJian;
		ZongFen = zongFen;
		ShiYong=shiYong;
		this.CiShu=ciShu;
	}

}
