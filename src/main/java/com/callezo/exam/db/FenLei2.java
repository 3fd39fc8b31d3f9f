/*
 * Builds the same per-category count query as the k_TiFenLei one, but over k_FenLei2 rows matched
 * to K_TiKu by fenlei2id and limited to questions whose TiFenLeiId equals the given id.
 */
package com.callezo.exam.db;

public class FenLei2 {
	/**
	 * id is pasted unquoted into every join, so it must be numeric text. fenlei2Sql("5") adds AND
	 * c.TiFenLeiId=5 to each join. A null id becomes TiFenLeiId=null, which matches nothing and
	 * gives an empty result.
	 */
	public static String fenlei2Sql(String id){
		// The id test sits in each ON clause, but the WHERE filter on K_TiKu columns still drops
		// k_FenLei2 rows with no matching question. Output column names come from the first SELECT
		// of each union, so the 总数1 alias in l's filler branch still appears as 总数. By index: 0
		// aid, 1 总数, 2 name, 3 已做, 4 shiyong, then 5 to 9 repeat with 8 as 错题.
		String sql = "select * FROM "
			      + "(select  a.id as aid,a.总数,a.name,b.已做,b.shiyong from "
			      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei2 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,"
			      + "a.name,c.shiyong FROM k_FenLei2 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "AND YiZuo>0 Group BY a.id ) b where a.id=b.id "
			      + "union all select s.id as bid,s.总数,s.name,'0',s.shiyong from (SELECT count(a.id) as 总数,a.id,"
			      + "a.name,c.shiyong FROM k_FenLei2 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) s where s.[id] not in (select a.id from (SELECT "
			      + "count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei2 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,a.name,c.shiyong "
			      + "FROM k_FenLei2 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 AND YiZuo>0 Group BY a.id ) b "
			      + "where a.id=b.id )) k , (select  a.id as aid,a.总数,a.name,c.错题,a.shiyong from "
			      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_FenLei2 a LEFT JOIN K_TiKu "
			      + "c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) a,(SELECT count(a.id) "
			      + "as 错题 ,a.id FROM k_FenLei2 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 "
			      + "AND CuoTi>0 Group BY a.id) c where a.id=c.id "
			      + "union all select s1.id as bid,总数1,s1.name,0,s1.shiyong from "
			      + "(SELECT count(a.id) as 总数1,a.id,a.name,c.shiyong FROM k_FenLei2 a "
			      + "LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) s1 where s1.[id] not in "
			      + "(select a.id from (SELECT count(a.id) as 总数,a.id,a.name,c.shiyong "
			      + "FROM k_FenLei2 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id AND c.TiFenLeiId="+id+" "
			      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) "
			      + "a,(SELECT count(a.id) as 错题 ,a.id FROM k_FenLei2 a LEFT JOIN K_TiKu c on a.[id]=c.fenlei2id "
			      + "AND c.TiFenLeiId="+id+" where c.ZhuanXiang<2 AND c.guidang=0 AND CuoTi>0 "
			      + "Group BY a.id) c where a.id=c.id )) l where k.aid=l.aid order by aid asc";
		return sql;
	}
}
