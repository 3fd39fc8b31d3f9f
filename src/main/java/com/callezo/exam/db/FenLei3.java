/*
 * Builds the per-category count query over k_FenLei3 rows, matching K_TiKu by fenlei3id and
 * keeping only questions whose fenlei2id equals the given id, with ZhuanXiang below 2 and guidang
 * 0.
 */
package com.callezo.exam.db;

public class FenLei3 {
	/**
	 * The argument is compared with fenlei2id, not TiFenLeiId, and is pasted unquoted, so it must
	 * be numeric text; fenlei3Sql("8") puts AND c.fenlei2id=8 into each join.
	 */
	public static String fenlei3Sql(String id){
		// Each row pairs a k_FenLei3 id with its question total and its 已做 count, which the NOT IN
		// branch fills with '0' when no question has YiZuo above 0. It then repeats aid, total,
		// name and shiyong beside the 错题 count. For 6 questions, 2 done and 1 with CuoTi, the row
		// reads aid, 6, name, 2, shiyong, aid, 6, name, 1, shiyong. A category whose questions all
		// fail the filters produces no row.
		String sql = "select * FROM "
			      + "(select  a.id as aid,a.总数,a.name,b.已做,b.shiyong from "
			      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei3 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,"
			      + "a.name,c.shiyong FROM k_FenLei3 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "AND YiZuo>0 Group BY a.id ) b where a.id=b.id "
			      + "union all select s.id as bid,s.总数,s.name,'0',s.shiyong from (SELECT count(a.id) as 总数,a.id,"
			      + "a.name,c.shiyong FROM k_FenLei3 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) s where s.[id] not in (select a.id from (SELECT "
			      + "count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei3 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,a.name,c.shiyong "
			      + "FROM k_FenLei3 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 AND YiZuo>0 Group BY a.id ) b "
			      + "where a.id=b.id )) k , (select  a.id as aid,a.总数,a.name,c.错题,a.shiyong from "
			      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei3 a LEFT JOIN K_TiKu "
			      + "c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) a,(SELECT count(a.id) "
			      + "as 错题 ,a.id FROM k_FenLei3 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "AND CuoTi>0 Group BY a.id) c where a.id=c.id "
			      + "union all select s1.id as bid,总数1,s1.name,0,s1.shiyong from "
			      + "(SELECT count(a.id) as 总数1,a.id,a.name,c.shiyong FROM k_FenLei3 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) s1 where s1.[id] not in "
			      + "(select a.id from (SELECT count(a.id) as 总数,a.id,a.name,c.shiyong "
			      + "FROM k_FenLei3 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id AND c.fenlei2id="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) "
			      + "a,(SELECT count(a.id) as 错题 ,a.id FROM k_FenLei3 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei3id "
			      + "AND c.fenlei2id="+id+" where c.ZhuanXiang<2 AND c.guidang=0 AND CuoTi>0 "
			      + "Group BY a.id) c where a.id=c.id )) l where k.aid=l.aid order by aid asc";
		return sql;
	}
}
