/*
 * Mutable record that mirrors a few K_KeCheng columns, alongside the table's name and its CREATE
 * TABLE statement; toString reduces an instance to its id.
 */
package com.callezo.exam.db;

public class KeCheng {
	private int id;
	private String name;
	private String prentName;
	private String zhucema;
	private String jihuoma;
	private int XiaoLeiId;
	private String XiaoLei;
	private String JG;
	
	public KeCheng() {
	}

	/**
	 * The fifth argument, named jiqima, is stored in jihuoma; XiaoLeiId, XiaoLei and JG stay
	 * unset.
	 */
	public KeCheng(int id, String name, String prentName, String zhucema,String jiqima) {
		super();
		this.id = id;
		this.name = name;
		this.prentName = prentName;
		this.zhucema = zhucema;
		this.jihuoma=jiqima;
	}

	public String getZhucema() {
		return zhucema;
	}

	public void setZhucema(String zhucema) {
		this.zhucema = zhucema;
	}

	public String getJihuoma() {
		return jihuoma;
	}

	public void setJihuoma(String jihuoma) {
		this.jihuoma = jihuoma;
	}

	public String getJG() {
		return JG;
	}

	public void setJG(String jG) {
		JG = jG;
	}

	public int getXiaoLeiId() {
		return XiaoLeiId;
	}

	public void setXiaoLeiId(int xiaoLeiId) {
		XiaoLeiId = xiaoLeiId;
	}

	public String getXiaoLei() {
		return XiaoLei;
	}

	public void setXiaoLei(String xiaoLei) {
		XiaoLei = xiaoLei;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrentName() {
		return prentName;
	}

	public void setPrentName(String prentName) {
		this.prentName = prentName;
	}

	public static final String tableName = "K_KeCheng";
	
	/**
	 * Rows use ids as the autoincrement key, while id is a plain INTEGER defaulting to 0, so
	 * several rows may share an id. banben is the column SQLiteUpgrade reads and rewrites in every
	 * row to track the schema version. Most INTEGER columns default to 0, zuidashuliang defaults
	 * to 30, and banben and kaoshimoshi default to NULL.
	 */
	public static final String createTable = "CREATE TABLE K_KeCheng (ids  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
		+"id  INTEGER DEFAULT 0,"
		+"name  TEXT,"
		+"name2  TEXT,"
		+"XiaoLeiId  INTEGER DEFAULT 0,"
		+"XiaoLei  TEXT,"
		+"XiaoLei2  TEXT,"
		+"JG  TEXT,"
		+"ZongFen  REAL,"
		+"DongTaiSuanFen  INTEGER DEFAULT 0,"
		+"ZongGang  TEXT,"
		+"ShuoMing  TEXT,"
		+"ZhuCeMa  TEXT,"
		+"email  TEXT,"
		+"MiMa  TEXT,"
		+"ShouJi  TEXT,"
		+"GengXin  INTEGER DEFAULT 0,"
		+"diyici  INTEGER DEFAULT 0,"
		+"banben  INTEGER,"
		+"Sheng  TEXT,"
		+"GongSiMing  TEXT,"
		+"GongSiQuanMing  TEXT,"
		+"YuMing  TEXT,"
		+"TongJi  TEXT,"
		+"GengXinShiJian  TEXT,"
		+"vusername  TEXT,"
		+"kaoshimoshi  INTEGER,"
		+"jihuoma  TEXT,"
		+"GuiZe  TEXT,"
		+"YiFengXin  TEXT,"
		+"zuidashuliang  INTEGER DEFAULT 30,"
		+"duoxuanpanti  INTEGER DEFAULT 0, chongsuan integer default 0);";
	
	/**
	 * Returns only the id as text, so an instance with id 12 shows as "12" wherever its string
	 * form is used.
	 */
	@Override
	public String toString() {
		return String.valueOf(id);
	}

}
