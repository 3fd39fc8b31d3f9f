/*
 * Holds one fixed query that gives, for each k_TiFenLei category, its count of K_TiKu questions
 * with ZhuanXiang below 2 and guidang 0, and how many of those have YiZuo or CuoTi above 0.
 */
package com.callezo.exam.db;

/**
 * The WHERE clause filters on K_TiKu columns, so a category with no qualifying question yields no
 * row at all rather than zeros.
 */
public class FenLei1 {
	/**
	 * Subquery k gives each category's 总数 and 已做; through UNION ALL and NOT IN it adds the
	 * categories that have no YiZuo above 0, with '0' as their 已做. Subquery l does the same for 错题
	 * with 0, and the two join on aid. SELECT * keeps both halves, so read by index: 0 aid, 1 总数,
	 * 2 name, 3 已做, 4 shiyong, then 5 to 9 repeat with 8 as 错题. Example: 10 questions, 4 with
	 * YiZuo>0 and none with CuoTi>0 give 10, 4 and 0 at indexes 1, 3 and 8.
	 */
	public static String fenlei1Sql = "select * FROM "
		      + "(select  a.id as aid,a.总数,a.name,b.已做,b.shiyong from "
		      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_TiFenLei a "
		      + "LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId "
		      + "where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,"
		      + "a.name,c.shiyong FROM k_TiFenLei a "
		      + "LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId "
		      + "where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "AND YiZuo>0 Group BY a.id ) b where a.id=b.id "
		      + "union all select s.id as bid,s.总数,s.name,'0',s.shiyong from (SELECT count(a.id) as 总数,a.id,"
		      + "a.name,c.shiyong FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId "
		      + "where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "Group BY a.id order by a.id asc) s where s.[id] not in (select a.id from (SELECT "
		      + "count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_TiFenLei a "
		      + "LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 已做,a.id,a.name,c.shiyong "
		      + "FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId "
		      + "where c.ZhuanXiang<2 AND c.guidang=0 AND YiZuo>0 Group BY a.id ) b "
		      + "where a.id=b.id )) k , (select  a.id as aid,a.总数,a.name,c.错题,a.shiyong from "
		      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId "
		      + "where c.ZhuanXiang<2 AND c.guidang=0 Group BY a.id order by a.id asc) a,(SELECT count(a.id) "
		      + "as 错题 ,a.id FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "AND CuoTi>0 Group BY a.id) c where a.id=c.id "
		      + "union all select s1.id as bid,总数,s1.name,0,s1.shiyong from "
		      + "(SELECT count(a.id) as 总数,a.id,a.name,c.shiyong FROM k_TiFenLei a "
		      + "LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where c.ZhuanXiang<2 "
		      + "AND c.guidang=0 Group BY a.id order by a.id asc) s1 where s1.[id] not in "
		      + "(select a.id from (SELECT count(a.id) as 总数,a.id,a.name,c.shiyong "
		      + "FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where c.ZhuanXiang<2 AND c.guidang=0 "
		      + "Group BY a.id order by a.id asc) a,(SELECT count(a.id) as 错题 ,a.id FROM k_TiFenLei a "
		      + "LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where c.ZhuanXiang<2 AND c.guidang=0 AND CuoTi>0 "
		      + "Group BY a.id) c where a.id=c.id )) l  where k.aid=l.aid order by aid asc";
}
