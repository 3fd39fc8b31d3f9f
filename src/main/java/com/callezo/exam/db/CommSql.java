/*
 * Holds two INSERT ... SELECT statements that copy the K_ShiJuan and K_TiKu rows, ids included,
 * from the schema named sj into the main database's tables of the same names.
 */
package com.callezo.exam.db;

public class CommSql {
	/**
	 * INSERT ... SELECT pairs columns by position, so each target list and its SELECT list must
	 * keep the same order and length.
	 */
	public static final String copyShiJuanDataSql = "INSERT INTO K_ShiJuan ('id','name','ShiJuanFenLeiId','ShiJuanFenLei'"
			+ ","
			+ "'ShiJian','ZongFen','PaiXu','Sheng','ShiYong','GuiDang','ZhuanXiang') SELECT "
			+ "id,name,ShiJuanFenLeiId,"
			+ "ShiJuanFenLei,ShiJian,ZongFen,PaiXu,Sheng,ShiYong,GuiDang,ZhuanXiang"
			+ " FROM sj.K_ShiJuan";// 从sj库复制试卷表的语句
	public static final String copyTiKuDataSql = "INSERT INTO K_TiKu "
			+ "('id','TiMu','DaAn','DaYi','FenZhi','DaAnLeiXingId','DaAnLeiXing','DaAnLeiXing2'"
			+ ","
			+ "'ShiJuanTiHao','ShiJuanId','ShiJuan','ShiJuanFenLeiId','ShiJuanFenLei','TiFenLeiId'"
			+ ","
			+ "'TiFenLei','FenLei2Id','FenLei2','FenLei3Id','FenLei3','Sheng','ShiYong','GuiDang'"
			+ ","
			+ "'ZhuanXiang','YuanTiId') "
			+ "SELECT "
			+ "id,TiMu,DaAn,DaYi,FenZhi,DaAnLeiXingId,DaAnLeiXing,DaAnLeiXing2"
			+ ","
			+ "ShiJuanTiHao,ShiJuanId,ShiJuan,ShiJuanFenLeiId,ShiJuanFenLei,TiFenLeiId"
			+ ","
			+ "TiFenLei,FenLei2Id,FenLei2,FenLei3Id,FenLei3,"
			+ "Sheng,ShiYong,GuiDang,ZhuanXiang,YuanTiId"
			+ " FROM sj.K_TiKu";// 从sj库复制题库表的语句
}
