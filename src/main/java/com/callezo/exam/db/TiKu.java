/*
 * Holds one record of the K_TiKu table as a Serializable object, carrying a subset of its columns,
 * plus the SQL that creates the table. Fields are plain holders, so ints default to 0 and strings
 * to null until set. toString yields only the id, so instances print as their numeric id.
 */
package com.callezo.exam.db;

import java.io.Serializable;

public class TiKu implements Serializable {
	/**
	 * A fixed value of 1L means serialized instances are matched by this constant instead of a
	 * hash computed from the class. Adding or removing fields therefore does not stop older
	 * streams from being read. Fields missing from a stream take their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String TiMu;
	private String DaAn;
	private String DaYi;
	private int DaAnLeiXingId; // 题目类型ID名
	private String DaAnLeiXing; // 题目类型名
	private int ShiJuanTiHao; // 试卷的题号
	/**
	 * The value is kept as a float, while the matching FenZhi column is REAL (double precision in
	 * SQLite), so values round-trip at float precision.
	 */
	private float FenZhi;
	private String huida;

	/**
	 * The fields from here through jiyiId are never touched by the nine-argument constructor. They
	 * reach non-default values only through their setters.
	 */
	private int KeChengId;
	private int FenLei;
	private int TiFenLeiId;
	private String TiFenLei;
	private int FenLei2id;
	private int FenLei3id;
	private String ShiJian;
	private String ShengCheng;
	private String biji;
	private int jiyiId;

	public int getTiFenLeiId() {
		return TiFenLeiId;
	}

	public void setTiFenLeiId(int tiFenLeiId) {
		TiFenLeiId = tiFenLeiId;
	}

	public String getTiFenLei() {
		return TiFenLei;
	}

	public void setTiFenLei(String tiFenLei) {
		TiFenLei = tiFenLei;
	}

	public int getFenLei2id() {
		return FenLei2id;
	}

	public void setFenLei2id(int fenLei2id) {
		FenLei2id = fenLei2id;
	}

	public int getFenLei3id() {
		return FenLei3id;
	}

	public void setFenLei3id(int fenLei3id) {
		FenLei3id = fenLei3id;
	}

	public String getShiJian() {
		return ShiJian;
	}

	public void setShiJian(String shiJian) {
		ShiJian = shiJian;
	}

	public String getShengCheng() {
		return ShengCheng;
	}

	public void setShengCheng(String shengCheng) {
		ShengCheng = shengCheng;
	}

	public int getKeChengId() {
		return KeChengId;
	}

	public void setKeChengId(int keChengId) {
		KeChengId = keChengId;
	}

	public int getFenLei() {
		return FenLei;
	}

	public void setFenLei(int fenLei) {
		FenLei = fenLei;
	}

	public int getJiyiId() {
		return jiyiId;
	}

	public void setJiyiId(int jiyiId) {
		this.jiyiId = jiyiId;
	}

	public String getHuida() {
		return huida;
	}

	public void setHuida(String huida) {
		this.huida = huida;
	}

	/**
	 * Fills the answer-related fields and huida. KeChengId, FenLei, ShiJian, biji, jiyiId and the
	 * other grouping fields stay 0 or null.
	 */
	public TiKu(int id, String tiMu, String daAn, String daYi,
			int daAnLeiXingId, String daAnLeiXing, int shiJuanTiHao,
			float fenZhi, String huida) {
		super();
		this.id = id;
		TiMu = tiMu;
		DaAn = daAn;
		DaYi = daYi;
		DaAnLeiXingId = daAnLeiXingId;
		DaAnLeiXing = daAnLeiXing;
		ShiJuanTiHao = shiJuanTiHao;
		FenZhi = fenZhi;
		this.huida = huida;
	 
	}

	public TiKu() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTiMu() {
		return TiMu;
	}

	public void setTiMu(String tiMu) {
		TiMu = tiMu;
	}

	public String getDaAn() {
		return DaAn;
	}

	public void setDaAn(String daAn) {
		DaAn = daAn;
	}

	public String getDaYi() {
		return DaYi;
	}

	public void setDaYi(String daYi) {
		DaYi = daYi;
	}

	public int getDaAnLeiXingId() {
		return DaAnLeiXingId;
	}

	public void setDaAnLeiXingId(int daAnLeiXingId) {
		DaAnLeiXingId = daAnLeiXingId;
	}

	public String getDaAnLeiXing() {
		return DaAnLeiXing;
	}

	public void setDaAnLeiXing(String daAnLeiXing) {
		DaAnLeiXing = daAnLeiXing;
	}

	public int getShiJuanTiHao() {
		return ShiJuanTiHao;
	}

	public void setShiJuanTiHao(int shiJuanTiHao) {
		ShiJuanTiHao = shiJuanTiHao;
	}

	public float getFenZhi() {
		return FenZhi;
	}

	public void setFenZhi(float fenZhi) {
		FenZhi = fenZhi;
	}

	@Override
	public String toString() {
		// Concatenating with an empty string turns the int into text, so id 42 gives "42". Two
		// instances with the same id print identically whatever their other fields hold.
		return id + "";
	}

	public String getBiji() {
		return biji;
	}

	public void setBiji(String biji) {
		this.biji = biji;
	}

	/**
	 * The table has an autoincrement key ids apart from the id column, and many columns, such as
	 * BianHao, defen, ShiJuanId and CuoTi, have no field in this class. Names like fenlei2id
	 * differ from the fields only in case, which SQLite treats as the same identifier. DuiTi is
	 * the one flag that defaults to 1 rather than 0. The comma before YuanTiId sits in its own
	 * string piece so that column follows GuiDang.
	 */
	public static final String createTable = "CREATE TABLE "
			+ "K_TiKu"
			+ " ("
			+ "ids"
			+ "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "id" + "  INTEGER DEFAULT 0,"				// 题目ID
			+ "BianHao" + "  INTEGER DEFAULT 0,"	// 题目编号
			+ "TiMu" + "  TEXT,"						// 题目
			+ "DaAn" + "  TEXT,"						// 答案
			+ "HuiDa" + "  TEXT,"						// 回答
			+ "defen" + "  REAL DEFAULT 0,"		// 得分
			+ "DaYi" + "  TEXT,"						// 答案解析
			+ "FenZhi" + "  REAL DEFAULT 0,"	// 分值
			+ "DaAnLeiXingId" + "  INTEGER DEFAULT 0,"	// 答案类型ID
			+ "DaAnLeiXing" + "  TEXT,"						// 答案类型
			+ "DaAnLeiXing2" + "  TEXT,"					// 答案类型2
			+ "ShiJuanTiHao" + "  INTEGER DEFAULT 0,"// 试卷题号
			+ "ShiJuanId" + "  INTEGER DEFAULT 0,"// 所在试卷ID
			+ "ShiJuan" + "  TEXT,"					// 试卷名 
			+ "ShiJuanFenLeiId" + "  INTEGER DEFAULT 0,"// 试卷分类
			+ "ShiJuanFenLei" + "  TEXT," 					// 试卷分类名字
			+ "TiFenLeiId" + "  INTEGER DEFAULT 0,"// 题目所属分类
			+ "TiFenLei" + "  TEXT,"					// 题目的所属分类的内容
			+ "fenlei2id" + "  INTEGER DEFAULT 0,"// 二级分类的ID
			+ "fenlei2" + "  TEXT,"
			+ "fenlei3id" + "  INTEGER DEFAULT 0,"// 三级分类的ID
			+ "fenlei3" + "  TEXT,"
			+ "YiZuo" + "  INTEGER DEFAULT 0,"		// 是否已做过
			+ "ZhuangTai" + "  INTEGER DEFAULT 0,"	// 状态
			+ "ShiYong" + "  INTEGER DEFAULT 0,"	// 是否使用
			+ "biji" + "  TEXT,"						// 笔记
			+ "CuoTi" + "  INTEGER DEFAULT 0,"	// 是否错题
			+ "DongLe" + "  INTEGER DEFAULT 0,"	// 是否懂了
			+ "KaoShiTi" + "  INTEGER DEFAULT 0,"// 是否考试题
			+ "jiyiid" + "  INTEGER DEFAULT 0,"// 记忆问题id
			+ "jiyishijian" + "  TEXT,"				// 记忆时间
			+ "ZhuanXiang" + "  INTEGER DEFAULT 0,"// 0=标准库，>0为专题包库
			+ "sheng" + "  TEXT," +"DuiTi"+ "  INTEGER DEFAULT 1," // 所属省份、对题
			+ "GuiDang" + "  INTEGER DEFAULT 0"//是否归档
			+ ","+ "YuanTiId" + "  INTEGER DEFAULT 0"+ 	");";
}
