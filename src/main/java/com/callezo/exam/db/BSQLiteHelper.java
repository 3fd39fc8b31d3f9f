/*
 * Wraps one SQLite exam database. It holds the question bank K_TiKu, the papers in K_ShiJuan, the
 * course row in K_KeCheng, the category tables and a single continue record in KaoShiFenLei. Most
 * instance methods take the static lock o, open the shared db field when it is null or closed, do
 * their work and then call close(). close() also closes the shared cursor and clears the cached
 * decryption keys, so a connection and its derived keys last one call. Question text and
 * explanations are stored encrypted: jM picks a cipher by each row's ShiYong and derives keys from
 * the K_KeCheng row on first use. Static methods use BaseConfig.SD_Path with their own connections
 * to export and import answer logs in a ~ and @ delimited format, where ZuoTiLog 1 marks a row as
 * pending and 2 as sent.
 */
package com.callezo.exam.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callezo.exam.bean.FenLei;
import com.callezo.exam.bean.JiXu;
import com.callezo.exam.bean.JiyiPerson;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.AESUtils;
import com.callezo.exam.util.CommUtil;
import com.callezo.exam.util.DESCryptoServiceProvider;
import com.callezo.exam.util.ExamUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据库的增删改查封装类
 */
public class BSQLiteHelper {

	// 同步锁
	static Object o = new Object();
	/**
	 * Shared connection, reused only within one call; close() shuts it. Nested calls such as
	 * update into queryJiyiId close it in the middle of a method, which is why the code checks it
	 * again before each use.
	 */
	private SQLiteDatabase db;
	/**
	 * Last cursor opened by a query method; close() closes it. Helpers that run inside another
	 * method's cursor loop, such as queryKeChengJpKey, use a local cursor so this one is not
	 * replaced while it is being read.
	 */
	private Cursor cursor;
	// 上次做到的题目位置
    private int index;

	/**
	 * Position to resume at. queryJixuIds sets it from BianHao, and queryTiMu or queryJixuTimu
	 * overwrite it with the cursor position of a row whose shangci is 1. It keeps its last value
	 * between calls.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Milliseconds computed in int arithmetic: one day is 86,400,000, four days 345,600,000 and
	 * seven days 604,800,000. All stay below Integer.MAX_VALUE (2,147,483,647), so the products do
	 * not overflow before widening to long.
	 */
	private final long day = 24 * 60 * 60 * 1000;
	private final long day4 = 4 * 24 * 60 * 60 * 1000;
	private final long day7 = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Cache for queryZhangjieFenLei2 and 3, keyed by parent category id. Entries are added on the
	 * first query and never removed in this class, so the counts in a cached list stay as first
	 * read for the life of this helper.
	 */
	Map<String, List<FenLei>> map2 = new HashMap<String, List<FenLei>>();
	Map<String, List<FenLei>> map3 = new HashMap<String, List<FenLei>>();
	/**
	 * Same kind of caches for the second and third levels of wrong-question categories, keyed by
	 * the parent id passed to queryCuotiFenLei2 and 3.
	 */
	Map<String, List<FenLei>> mapCuoti2 = new HashMap<String, List<FenLei>>();
	Map<String, List<FenLei>> mapCuoti3 = new HashMap<String, List<FenLei>>();
	/**
	 * Key material cached by jM for each cipher mode: md5s with descKey1 and descKey2 for mode 0,
	 * md5s2 with des3Key and des3Iv for mode 2, and md5s3 with aesKey and aesIv for modes 3 and 4.
	 * A null digest field means the keys must be derived again; close() nulls all of them.
	 */
	private String md5s = null;
	private String md5s2 = null;
	private String md5s3 = null;
	private String descKey1 = null;
	private String descKey2 = null;
	private String des3Key = null;
	private String des3Iv  = null;
	private String aesKey  = null;
	private String aesIv   = null;

	/**
	 * File opened by the instance methods. The directory two levels above it is also used to
	 * resolve local image links in question text.
	 */
	private String dataBasePath;

	/**
	 * Only stores the path; nothing is opened until a method needs the database.
	 */
	public BSQLiteHelper(String SqliteFilePath) {
		this.dataBasePath = SqliteFilePath;
	}

	// 在课程表中插入一个新的记录
	/**
	 * 在课程表中插入一个新的记录
	 * 
	 * @param values
	 *            一个包含待插入行信息的参数值,类型是ContentValues
	 * @return 返回新插入的行在表中的id,如果出错则返回-1
	 */
	public long insertKeCheng(ContentValues values) {
		// Returns the rowid from SQLiteDatabase.insert, which reports a failed insert as -1 rather
		// than throwing.
		synchronized (o) {
			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			long rowId = db.insert("K_KeCheng", null, values);
			// 关闭数据库
			close();
			return rowId;
		}

	}

	/**
	 * Reads gengxinshijian from each K_KeCheng row and keeps the last value. An empty string, the
	 * text "null" or no row at all all give null.
	 */
	public String queryGengxinShijian() {
		String shijian = null;
		synchronized (o) {

			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			cursor = db.rawQuery("select gengxinshijian from K_KeCheng", null);
			while (cursor.moveToNext()) {
				shijian = cursor.getString(0);
			}
			close();
			if (shijian == null || shijian.equals("") || shijian.equals("null")) {
				shijian = null;
			}
			return shijian;

		}

	}

	/**
	 * Rewrites each given question by id with its content and category fields and sets shiyong to
	 * 1. count grows for each update call whether or not a row matched. An exception ends the
	 * loop, so count is the number handled before it. The final close() runs after the lock is
	 * released.
	 */
	public int updateCuotiGengxin(List<TiKu> tikus) {
		int count = 0;
		synchronized (o) {

			try {
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				for (int i = 0; i < tikus.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("fenzhi", tikus.get(i).getFenZhi());
					values.put("dayi", tikus.get(i).getDaYi());
					values.put("TiMu", tikus.get(i).getTiMu());
					values.put("DaAn", tikus.get(i).getDaAn());
					values.put("DaAnLeiXingId", tikus.get(i).getDaAnLeiXingId());
					values.put("DaAnLeiXing", tikus.get(i).getDaAnLeiXing());
					values.put("TiFenLeiId", tikus.get(i).getTiFenLeiId());
                    values.put("shiyong", 1);
					db.update("K_TiKu", values, "id=?",
							new String[] { tikus.get(i).getId() + "" });
					count++;
					if (i == tikus.size() - 1) {
						// Only the first question's time is written to K_KeCheng, after the last
						// update, since cuotiGengxinShijian closes the database.
						cuotiGengxinShijian(tikus.get(0).getShiJian());

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		close();
		return count;

	}

	/**
	 * 
	 * 查询试卷
	 * 
	 * @param where
	 *            试卷分类
	 * @return 返回结果集(List型)
	 */

	public List<ShiJuan> queryShiJuanList(String where) {

		// Lists the papers of one category and leaves out any whose name contains 合集; the category
		// value is bound as a parameter.
		synchronized (o) {
			List<ShiJuan> list = new ArrayList<ShiJuan>();

			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			// 定义SQL语句
			String sql = "select id,name,ShiJian,ZongFen,ShiYong,CiShu from K_ShiJuan where ShiJuanFenLei=?"
					+ " and name not like '%合集%'";

			// 执行查询
			cursor = db.rawQuery(sql, new String[] { String.valueOf(where) });

			// 遍历数据集合，取出数据
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String ShiJian = cursor.getString(cursor
						.getColumnIndex("ShiJian"));
				String ZongFen = cursor.getString(cursor
						.getColumnIndex("ZongFen"));
				int ShiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
				int ciShu = cursor.getInt(cursor.getColumnIndex("CiShu"));
				ShiJuan sj = new ShiJuan(id, name, ShiJian, ZongFen, ShiYong,
						ciShu);
				list.add(sj);
			}
			close();

			return list;

		}

	}

	/**
	 * Adds one to CiShu inside SQL, so no prior read is needed; an unknown id updates nothing.
	 */
	public void updateShiJuanCiShu(String id) {
		synchronized (o) {

			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			String sql = "UPDATE K_ShiJuan SET CiShu=CiShu+1 where id=?";
			db.execSQL(sql, new Object[] { id });
			close();
			return;
		}

	}

	/**
	 * Returns a ShiJuan built by the no-argument constructor when no row matches, so the result is
	 * never null; if ids repeat, the last row wins.
	 */
	public ShiJuan queryShiJuanById(String where) {
		synchronized (o) {
			ShiJuan sj = new ShiJuan();

			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			// 定义SQL语句
			String sql = "select id,name,ShiJian,ZongFen,ShiYong,CiShu from K_ShiJuan where id=?";

			// 执行查询
			cursor = db.rawQuery(sql, new String[] { where });

			// 遍历数据集合，取出数据
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String ShiJian = cursor.getString(cursor
						.getColumnIndex("ShiJian"));
				String ZongFen = cursor.getString(cursor
						.getColumnIndex("ZongFen"));
				int ShiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
				int ciShu = cursor.getInt(cursor.getColumnIndex("CiShu"));
				sj = new ShiJuan(id, name, ShiJian, ZongFen, ShiYong, ciShu);

			}
			close();

			return sj;
		}

	}

	/**
	 * 清空章节，真题，模拟中已做的题
	 * 
	 * @param key
	 *            表字段
	 * @param value
	 *            字段值
	 * @return 返回影响的行数
	 */
	public int clearZuoTi(String key, String value) {
		// Resets YiZuo to 0 on all K_TiKu rows where the named column equals value. key goes into
		// the SQL text as a column name, while value is bound. db is closed directly instead of
		// through close(), so the shared cursor and cached keys are left as they are.
		synchronized (o) {
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			ContentValues values = new ContentValues();
			values.put("YiZuo", 0);
			int result = db.update("K_TiKu", values, key + "=?",
					new String[] { value });
			db.close();
			return result;
		}

	}

	/**
	 * 章节一级分类第一种方法
	 * 
	 * @return 一级分类列表
	 */
	public List<FenLei> queryZhangjieFenLei1() {
		synchronized (o) {
			List<FenLei> list = new ArrayList<FenLei>();

			try {
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// The SQL from FenLei1 must yield the columns aid, name, 总数, 已做, 错题 and shiyong,
				// which are read by name below.
				String sql = FenLei1.fenlei1Sql;
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("aid"));

					int zongTiShu = cursor.getInt(cursor.getColumnIndex("总数"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					int yiZuo = cursor.getInt(cursor.getColumnIndex("已做"));
					int cuoTi = cursor.getInt(cursor.getColumnIndex("错题"));
					int shiyong = cursor.getInt(cursor.getColumnIndex("shiyong"));

					FenLei fl = new FenLei();
					fl.setId(id);
					fl.setName(name);
					fl.setTiMuZongShu(zongTiShu);
					fl.setYiZuo(yiZuo);

					if (yiZuo > 0) {
						// Correct rate in whole percent with integer division: 7 done and 2 wrong
						// gives 100 - 200/7 = 100 - 28 = 72. With nothing done it is 0.
						fl.setZhengQueLv(100 - cuoTi * 100 / yiZuo);
					} else {
						fl.setZhengQueLv(0);
					}
					fl.setShiyong(shiyong);
					list.add(fl);
				}

			} finally {
				close();
			}

			return list;
		}

	}

	/**
	 * 章节一级分类第二种方法
	 * 
	 * @return 一级分类列表
	 */
	public List<FenLei> queryZhangjieFenLei1Bak() {
		// Builds the same kind of list as queryZhangjieFenLei1, using one set of count queries per
		// category inside a read transaction. The total counts only rows with ZhuanXiang<2 and
		// guidang=0, while the done and wrong counts have no such filter. shiyong is not set here.
		synchronized (o) {
			List<FenLei> list = new ArrayList<FenLei>();

			try {

				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				db.beginTransaction();
				String sql = "select id,name from K_TiFenLei";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));

					// 查总题数
					String sqlZongShu = "select count(*) from k_TiFenLei a ,k_TiKu b where a.id=b.[TiFenLeiId] AND ZhuanXiang<2 and guidang=0 and a.id=?";
					int zongTiShu = 0;
					int yiZuo = 0;
					int cuoTi = 0;
					Cursor c = db.rawQuery(sqlZongShu, new String[] { id });
					if (c.moveToNext()) {
						zongTiShu = c.getInt(c.getColumnIndex("count(*)"));
						c.close();
					}
					// Categories with no counted questions are left out of the list, and their
					// done and wrong queries are not run.
					if (zongTiShu > 0) {
						// 已做题数
						String sqlYiZuo = "select count(*) from k_TiFenLei a ,k_TiKu b where a.id=b.[TiFenLeiId] and a.id=?"
								+ " and YiZuo=1";
						Cursor cYiZuo = db.rawQuery(sqlYiZuo, new String[] { id });
						if (cYiZuo.moveToNext()) {
							yiZuo = cYiZuo.getInt(cYiZuo
									.getColumnIndex("count(*)"));
							cYiZuo.close();
						}
						// 错题
						String sqlCuoTi = "select count(*) from k_TiFenLei a ,k_TiKu b where a.id=b.[TiFenLeiId] and a.id=?"
								+ " and CuoTi>0";
						Cursor cCuoTi = db.rawQuery(sqlCuoTi, new String[] { id });
						if (cCuoTi.moveToNext()) {
							cuoTi = cCuoTi
									.getInt(cCuoTi.getColumnIndex("count(*)"));
							cCuoTi.close();
						}

						String name = cursor.getString(cursor
								.getColumnIndex("name"));

						FenLei fl = new FenLei();
						fl.setId(id);
						fl.setName(name);
						fl.setTiMuZongShu(zongTiShu);
						fl.setYiZuo(yiZuo);

						if (yiZuo > 0) {
							fl.setZhengQueLv(100 - cuoTi * 100 / yiZuo);
						} else {
							fl.setZhengQueLv(0);
						}
						list.add(fl);
					}

				}

				// Reached only when the loop finishes. An exception skips it, so endTransaction in
				// finally rolls back, which changes nothing for these reads.
				db.setTransactionSuccessful();

			} finally {
				db.endTransaction();
				close();
			}

			return list;
		}

	}

	/**
	 * 章节二级分类
	 * 
	 * @param feilei1id
	 *            一级分类的id
	 * @return 二级分类列表
	 */
	public List<FenLei> queryZhangjieFenLei2(String feilei1id) {
		synchronized (o) {

			// A cache hit returns the same list object stored earlier, so a caller that edits it
			// changes what later calls get.
			if (map2.containsKey(feilei1id)) {
				return map2.get(feilei1id);

			} else {
				List<FenLei> list = new ArrayList<FenLei>();
				
					try {

						if (db == null || !db.isOpen()) {
							db = SQLiteDatabase.openDatabase(dataBasePath, null,
									SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						}
						// FenLei2 builds the SQL text from the id, and it must yield the same
						// column names as the first level.
						String sql = FenLei2.fenlei2Sql(feilei1id);
						cursor = db.rawQuery(sql, null);
						while (cursor.moveToNext()) {
							String id = cursor.getString(cursor
									.getColumnIndex("aid"));

							int zongTiShu = cursor.getInt(cursor
									.getColumnIndex("总数"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							int yiZuo = cursor.getInt(cursor
									.getColumnIndex("已做"));
							int cuoTi = cursor.getInt(cursor
									.getColumnIndex("错题"));
							int shiyong = cursor.getInt(cursor
									.getColumnIndex("shiyong"));
							FenLei fl = new FenLei();
							fl.setId(id);
							fl.setName(name);
							fl.setTiMuZongShu(zongTiShu);
							fl.setYiZuo(yiZuo);

							if (yiZuo > 0) {
								fl.setZhengQueLv(100 - cuoTi * 100 / yiZuo);
							} else {
								fl.setZhengQueLv(0);
							}
							fl.setShiyong(shiyong);

							list.add(fl);
						}

					} finally {
						close();
					}
				// The list is stored only after the query has completed; if the query throws,
				// finally still closes the connection and nothing is cached.
				map2.put(feilei1id, list);
				return list;

			}

		}

	}

	/**
	 * 章节三级分类
	 * 
	 * @param feilei2id
	 *            上级分类的id
	 * @return 三级分类列表
	 */
	public List<FenLei> queryZhangjieFenLei3(String feilei2id) {

		synchronized (o) {
			// Same caching as the second level, keyed by the second-level id, with the SQL built
			// by FenLei3.
			if (map3.containsKey(feilei2id)) {
				return map3.get(feilei2id);

			} else {
				List<FenLei> list = new ArrayList<FenLei>();
			
					try {
						if (db == null || !db.isOpen()) {
							db = SQLiteDatabase.openDatabase(dataBasePath, null,
									SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						}
						String sql = FenLei3.fenlei3Sql(feilei2id);
						cursor = db.rawQuery(sql, null);
						while (cursor.moveToNext()) {
							String id = cursor.getString(cursor
									.getColumnIndex("aid"));

							int zongTiShu = cursor.getInt(cursor
									.getColumnIndex("总数"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							int yiZuo = cursor.getInt(cursor
									.getColumnIndex("已做"));
							int cuoTi = cursor.getInt(cursor
									.getColumnIndex("错题"));
							int shiyong = cursor.getInt(cursor
									.getColumnIndex("shiyong"));

							FenLei fl = new FenLei();
							fl.setId(id);
							fl.setName(name);
							fl.setTiMuZongShu(zongTiShu);
							fl.setYiZuo(yiZuo);

							if (yiZuo > 0) {
								fl.setZhengQueLv(100 - cuoTi * 100 / yiZuo);
							} else {
								fl.setZhengQueLv(0);
							}
							fl.setShiyong(shiyong);
							list.add(fl);
						}

					} finally {
						close();
					}
				map3.put(feilei2id, list);
				return list;

			}

		}

	}

	/**
	 * 查询题目数据
	 * 
	 * @param sql
	 *            语句
	 * @return 返回结果集List<TiKu>
	 */
	public ArrayList<TiKu> queryTiMu(String sql) {
		// The caller's sql must select shangci, ShiYong, id, TiMu, DaAn, HuiDa, biji, DaYi,
		// DaAnLeiXingId, DaAnLeiXing, ShiJuanTiHao and FenZhi. Each row's text and explanation are
		// decrypted by jM using that row's ShiYong, and image links are rewritten to local files.
		// Rows whose decrypted text is empty are dropped.
		synchronized (o) {

			ArrayList<TiKu> list = new ArrayList<TiKu>();
		
				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// 执行查询
				cursor = db.rawQuery(sql, null);
				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// index takes the cursor position of the last row with shangci=1. That
					// position is counted before empty rows are dropped from the list.
					int shangci = cursor.getInt(cursor.getColumnIndex("shangci"));
                     if(shangci==1){
                    	 index=cursor.getPosition();
                     }
					// 取出数据库中对应的字段数据
					int shiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));

					// 题目处理
					String tiMu = cursor.getString(cursor.getColumnIndex("TiMu"));
					System.out.println("题目：：："+tiMu);
					String daAn = cursor.getString(cursor.getColumnIndex("DaAn"));
					String huida = cursor.getString(cursor.getColumnIndex("HuiDa"));
					String biji = cursor.getString(cursor.getColumnIndex("biji"));
					// A missing answer becomes "" so that daAn.length() below gives 0 instead of
					// throwing.
					if (daAn == null) {
						daAn = "";
					}
					if(huida==null){
						// When no response is saved, ExamUtil builds a default one from the length
						// of the correct answer.
						huida =ExamUtil.getInstance().instanceSelectExam(daAn.length());
					}
					// 答案处理
					String daYi = cursor.getString(cursor.getColumnIndex("DaYi"));
					int daAnLeiXingId = cursor.getInt(cursor
							.getColumnIndex("DaAnLeiXingId"));

					String daAnLeiXing = cursor.getString(cursor
							.getColumnIndex("DaAnLeiXing"));

					int shiJuanTiHao = cursor.getInt(cursor
							.getColumnIndex("ShiJuanTiHao"));

					float fenZhi = cursor.getFloat(cursor.getColumnIndex("FenZhi"));

					// jM turns a failed or null result into "", so the contains checks below
					// cannot hit null. Decryption runs while db is still open because jM may read
					// K_KeCheng to derive keys.
					tiMu = jM(shiYong,tiMu);
					daYi = jM(shiYong,daYi);
                    System.out.println("解密的："+tiMu);
					if (tiMu.contains("src")) {

						String mpath = new File(dataBasePath).getParentFile()
								.getParent();
						
						tiMu = tiMu.replace("/main/" + BaseConfig.CacheKcId
								+ "/u", "file://" + mpath + "/u");
						
						// Each whole img tag is wrapped in a link to its own src, so <img
						// src="x.png"> becomes <a href='x.png'><img src="x.png"></a>.
						List<String> imgStr = getImgStr(tiMu);
						for (int i = 0; i < imgStr.size(); i++) {
							tiMu = tiMu.replace(
									imgStr.get(i),
									"<a href='" + getImgPath(imgStr.get(i))
											+ "'>" + imgStr.get(i) + "</a>");
						}

					}
					if (daYi.contains("src")) {

						String mpath = new File(dataBasePath).getParentFile()
								.getParent();
						
						daYi = daYi.replace("/main/" + BaseConfig.CacheKcId
								+ "/u", "file://" + mpath + "/u");
						
						List<String> imgStr = getImgStr(daYi);
						for (int i = 0; i < imgStr.size(); i++) {
							daYi = daYi.replace(
									imgStr.get(i),
									"<a href='" + getImgPath(imgStr.get(i))
											+ "'>" + imgStr.get(i) + "</a>");
						}

					}
					// Rows whose decrypted text is empty, including rows where decryption failed,
					// are not returned.
					if (tiMu != null && !tiMu.equals("")) {
						TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
								daAnLeiXing, shiJuanTiHao, fenZhi, huida);
						tk.setBiji(biji);
						// 添加对象到list集合
						list.add(tk);
					}
					

				}
				// 关闭数据库
				close();
			

			return list;

		}

	}
  
	/**
	 * Maps rows the same way as queryTiMu(String), but takes each row's response from huidas at
	 * the cursor position. huidas therefore needs one entry per result row, in query order. This
	 * overload does not read shangci or change index.
	 */
	public ArrayList<TiKu> queryTiMu(String sql, List<String> huidas) {
		synchronized (o) {

			ArrayList<TiKu> list = new ArrayList<TiKu>();
		
				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// 执行查询
				cursor = db.rawQuery(sql, null);
				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// 取出数据库中对应的字段数据
					int shiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));

					// 题目处理
					String tiMu = cursor.getString(cursor.getColumnIndex("TiMu"));
					String daAn = cursor.getString(cursor.getColumnIndex("DaAn"));
					// huidas.get throws IndexOutOfBoundsException when the list is shorter than
					// the result; a null entry falls back to the default response below.
					String huida = huidas.get(cursor.getPosition());
					String biji = cursor.getString(cursor.getColumnIndex("biji"));
					if (daAn == null) {
						daAn = "";
					}
					if(huida==null){
						huida =ExamUtil.getInstance().instanceSelectExam(daAn.length());
					}
					// 答案处理
					String daYi = cursor.getString(cursor.getColumnIndex("DaYi"));
					int daAnLeiXingId = cursor.getInt(cursor
							.getColumnIndex("DaAnLeiXingId"));

					String daAnLeiXing = cursor.getString(cursor
							.getColumnIndex("DaAnLeiXing"));

					int shiJuanTiHao = cursor.getInt(cursor
							.getColumnIndex("ShiJuanTiHao"));

					float fenZhi = cursor.getFloat(cursor.getColumnIndex("FenZhi"));

					tiMu = jM(shiYong,tiMu);
					daYi = jM(shiYong,daYi);
					
					if (tiMu.contains("src")) {

						String mpath = new File(dataBasePath).getParentFile()
								.getParent();
						
						tiMu = tiMu.replace("/main/" + BaseConfig.CacheKcId
								+ "/u", "file://" + mpath + "/u");
						
						List<String> imgStr = getImgStr(tiMu);
						for (int i = 0; i < imgStr.size(); i++) {
							tiMu = tiMu.replace(
									imgStr.get(i),
									"<a href='" + getImgPath(imgStr.get(i))
											+ "'>" + imgStr.get(i) + "</a>");
						}

					}
					if (daYi==null)daYi = "";
					if (daYi.contains("src")) {

						String mpath = new File(dataBasePath).getParentFile()
								.getParent();
						
						daYi = daYi.replace("/main/" + BaseConfig.CacheKcId
								+ "/u", "file://" + mpath + "/u");
						
						List<String> imgStr = getImgStr(daYi);
						for (int i = 0; i < imgStr.size(); i++) {
							daYi = daYi.replace(
									imgStr.get(i),
									"<a href='" + getImgPath(imgStr.get(i))
											+ "'>" + imgStr.get(i) + "</a>");
						}

					}
					if (tiMu != null && !tiMu.equals("")) {
						TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
								daAnLeiXing, shiJuanTiHao, fenZhi, huida);
						tk.setBiji(biji);
						// 添加对象到list集合
						list.add(tk);
					}
					

				}
				// 关闭数据库
				close();
			

			return list;

		}

	}

	/**
	 * 按字段查询题目数据
	 * 
	 * @param where
	 *            字段值
	 * @param ziduan
	 *            字段名称
	 * @param context
	 *            上下文对象
	 * @return 返回结果集List<TiKu>
	 */
	public ArrayList<TiKu> queryTiMu(String where, String ziduan,
			Context context) {
		// Returns at most the first 30 questions, ordered by ShiJuanTiHao, whose column ziduan
		// equals where. ziduan is joined into the SQL text, while where is bound. Here only the
		// explanation has its image links rewritten, and the response is always "".
		synchronized (o) {

			ArrayList<TiKu> list = new ArrayList<TiKu>();
		
				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// 执行查询
				String sql = "SELECT biji,ShiYong,id,TiMu,DaAn,DaYi,DaAnLeiXingId,DaAnLeiXing,ShiJuanTiHao,FenZhi FROM K_TiKu WHERE "
						+ ziduan
						+ "=?"
						+ "  order by ShiJuanTiHao ASC limit 0,30";
				cursor = db.rawQuery(sql, new String[] { where });

				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// 取出数据库中对应的字段数据
					int shiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));

					// 题目处理
					String tiMu = cursor.getString(cursor.getColumnIndex("TiMu"));
					String daAn = cursor.getString(cursor.getColumnIndex("DaAn"));
					String biji = cursor.getString(cursor.getColumnIndex("biji"));
					if (daAn == null) {
						daAn = "";
					}
					// 答案处理
					String daYi = cursor.getString(cursor.getColumnIndex("DaYi"));
					int daAnLeiXingId = cursor.getInt(cursor
							.getColumnIndex("DaAnLeiXingId"));

					String daAnLeiXing = cursor.getString(cursor
							.getColumnIndex("DaAnLeiXing"));

					int shiJuanTiHao = cursor.getInt(cursor
							.getColumnIndex("ShiJuanTiHao"));
					float fenZhi = cursor.getFloat(cursor.getColumnIndex("FenZhi"));

					tiMu = jM(shiYong,tiMu);
					daYi = jM(shiYong,daYi);

					if (daYi.contains("src")) {

						// Image paths resolve under CommUtil.SaveDatabasePath(context) plus the
						// course id, not under the directory two levels above dataBasePath.
						daYi = daYi.replace(
								"/main/" + BaseConfig.CacheKcId + "/u", "file://"
										+ CommUtil.SaveDatabasePath(context)
										+ BaseConfig.CacheKcId + "/u");
						List<String> imgStr = getImgStr(daYi);
						for (int i = 0; i < imgStr.size(); i++) {
							daYi = daYi.replace(
									imgStr.get(i),
									"<a href='" + getImgPath(imgStr.get(i))
											+ "'>" + imgStr.get(i) + "</a>");
						}

					}
					if (tiMu != null && !tiMu.equals("")) {
						TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
								daAnLeiXing, shiJuanTiHao, fenZhi, "");
						tk.setBiji(biji);
						// 添加对象到list集合
						list.add(tk);
					}
					

				}
				// 关闭数据库
				close();
			

			return list;
		}

	}

	// 查询课程信息，用于派生解密密钥
	private KeCheng queryKeChengJpKey() {
		
			// Fills one KeCheng from K_KeCheng, keeping the last row's values. It leaves db open
			// and uses a local cursor, because jM calls it in the middle of another method's
			// cursor loop.
			synchronized (o) {
				KeCheng kc = new KeCheng();
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				Cursor c = db.rawQuery(
						"select id,JG,name,XiaoLeiId,XiaoLei from K_KeCheng",
						null);
				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("id"));
					String jg = c.getString(c.getColumnIndex("JG"));
					String name = c.getString(c.getColumnIndex("name"));
					int xiaoLeiId = c.getInt(c.getColumnIndex("XiaoLeiId"));
					String xiaoLei = c.getString(c.getColumnIndex("XiaoLei"));
					kc.setId(id);
					kc.setJG(jg);
					kc.setName(name);
					kc.setXiaoLei(xiaoLei);
					kc.setXiaoLeiId(xiaoLeiId);
				}
				c.close();

				return kc;
			}

		

	}

	// 把源数据库中的试卷和题库数据复制到当前数据库
	public int insertShiJuanDatatoKeCheng(String srcDbPath) throws Exception {
		// 验证复制的文件
		if (!new File(srcDbPath).exists())
			throw new IOException("数据库源文件不存在!");

		// 连接目标数据库
		if (db == null || !db.isOpen()) {
			// Copies every K_ShiJuan and K_TiKu row from the file at srcDbPath in one transaction,
			// by attaching it as schema sj and running INSERT … SELECT. This method does not take
			// the lock o, and any failure is rethrown after rollback.
			db = SQLiteDatabase.openDatabase(dataBasePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		// 附加源数据库
		try {
			// ATTACH runs before beginTransaction because SQLite does not allow attaching a
			// database inside a transaction; the path is bound as a parameter.
			db.execSQL("ATTACH DATABASE ? as sj", new Object[] { srcDbPath });
		} catch (Exception ex) {
			throw new Exception("数据附加时发生错误!" + ex.getMessage());
		}

		try {

			// 开始事务:提高插入
			db.beginTransaction();

			// 复制试卷数据
			db.execSQL("INSERT INTO K_ShiJuan ('id','name','ShiJuanFenLeiId','ShiJuanFenLei','ShiJian','ZongFen','PaiXu','Sheng','ShiYong','GuiDang','ZhuanXiang') "
					+ "SELECT id,name,ShiJuanFenLeiId,ShiJuanFenLei,ShiJian,ZongFen,PaiXu,Sheng,ShiYong,GuiDang,ZhuanXiang FROM sj.K_ShiJuan");

			// Column lists are given on both sides, so extra source columns are ignored and
			// unlisted target columns take their defaults. A duplicate id fails the statement and
			// with it the whole copy.
			db.execSQL("INSERT INTO K_TiKu ('id','TiMu','DaAn','DaYi','FenZhi','DaAnLeiXingId','DaAnLeiXing','DaAnLeiXing2','ShiJuanTiHao','ShiJuanId','ShiJuan','ShiJuanFenLeiId','ShiJuanFenLei','TiFenLeiId','TiFenLei','FenLei2Id','FenLei2','FenLei3Id','FenLei3','Sheng','ShiYong','GuiDang','ZhuanXiang','YuanTiId') "
					+ "SELECT id,TiMu,DaAn,DaYi,FenZhi,DaAnLeiXingId,DaAnLeiXing,DaAnLeiXing2,ShiJuanTiHao,ShiJuanId,ShiJuan,ShiJuanFenLeiId,ShiJuanFenLei,TiFenLeiId,TiFenLei,FenLei2Id,FenLei2,FenLei3Id,FenLei3,Sheng,ShiYong,GuiDang,ZhuanXiang,YuanTiId FROM sj.K_TiKu");

			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("数据拷贝时发生错误!");
		} finally {
			// 结束事务
			db.endTransaction();
			// DETACH comes after endTransaction because SQLite cannot detach a database while a
			// transaction is open on it.
			db.execSQL("detach DATABASE sj");

			close();
		}
		return 1;
	}

	// 逐行读取源数据库的试卷和题库数据，再插入到当前数据库
	public int insertShiJuanDatatoKeChengJisu(String srcDbPath) throws Exception {
		// 验证复制的文件
		if (!new File(srcDbPath).exists())
			throw new IOException("数据库源文件不存在!");
		
		
		// Reads every source row into memory first, with all values as strings and any column
		// named ids left out. The source is closed before the target is opened, so only one
		// database is open at a time.
		SQLiteDatabase sjDb = SQLiteDatabase.openDatabase(srcDbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = sjDb.rawQuery("select * from K_TiKu", null);
		List<ContentValues>listTkValue=new ArrayList<ContentValues>();
		while (cursor.moveToNext()) {
			
			ContentValues tkValues = new ContentValues();
			
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String cName = cursor.getColumnName(i);
				String cValue=cursor.getString(i);
				if(cName.equals("ids")){continue;}
				
					tkValues.put(cName,cValue);
				
			}
			listTkValue.add(tkValues);
		}
		cursor.close();
		List<ContentValues>listSjValue=new ArrayList<ContentValues>();
		cursor = sjDb.rawQuery("select * from K_ShiJuan", null);
		while (cursor.moveToNext()) {
			
			ContentValues values = new ContentValues();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String cName = cursor.getColumnName(i);
				String cValue=cursor.getString(i);
				
				if(cName.equals("ids")){continue;}
				values.put(cName,cValue);
				
			}
			listSjValue.add(values);
		}
		cursor.close();
		sjDb.close();
		// 连接目标数据库
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(dataBasePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		try {

			// 开始事务:提高插入
			db.beginTransaction();
			System.out.println(" beginTransaction  one="+listTkValue.size());
			// Each insert has its own try. SQLiteDatabase.insert reports a constraint failure as
			// -1 instead of throwing, so a duplicate row is skipped while the rest are still
			// inserted and committed.
			for(int i=0;i<listTkValue.size();i++){
				try {
					
					db.insert("K_TiKu",null,listTkValue.get(i));
				} catch (Exception x) {
					
					x.printStackTrace();
				}
			}
			System.out.println("beginTransaction two="+listSjValue.size());
			for(int i=0;i<listSjValue.size();i++){
				try {
					
					if(i==0||i==1){Log.d("conv",listSjValue.get(i).toString());}
					
					long mi=db.insert("K_ShiJuan",null,listSjValue.get(i));
					Log.d("conv", mi+"  mi");
				} catch (Exception x) {
					
					x.printStackTrace();
				}
			}

			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("数据拷贝时发生错误 too!");
		} finally {
			// 结束事务
			db.endTransaction();
			close();
		}

		// Returns 1 whenever the transaction commits, however many rows were actually inserted.
		return 1;
	}

	/**
	 * 查询试卷ID
	 * 
	 * @return 返回结果集List<String>
	 */
	public List<String> queryShiJuanId() throws IOException {

		// Fails with IOException if the file is missing before any open is tried; otherwise
		// returns every paper id as text in table order.
		synchronized (o) {
			List<String> list = new ArrayList<String>();

			// 验证数据库是否存在
			if (!new File(dataBasePath).exists())
				throw new IOException("数据文件不存在!");

			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			cursor = db.query("K_ShiJuan", new String[] { "id" }, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				list.add(id);

			}
			close();

			return list;
		}

	}

	/**
	 * 查询错题的数目
	 * 
	 * @return 错题的数目
	 */
	public List<String> queryCuoti() {
		// Returns three labels with counts in UNION ALL order: all wrong questions, those with
		// dongle=1 and those with dongle=2, each limited to GuiDang=0. For example, counts 12, 5
		// and 4 give 全部的错题(12), 需要记忆的(5) and 懂了的(4).
		synchronized (o) {
			List<String> list = new ArrayList<String>();
			
				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// 语句
				String sql = "SELECT COUNT(*),'全部的错题' as ziduan FROM K_TiKu WHERE GuiDang=0 AND CuoTi>0 UNION ALL "
						+ "SELECT COUNT(*),'需要记忆的' FROM K_TiKu WHERE GuiDang=0 AND CuoTi>0 AND dongle=1 UNION ALL "
						+ "SELECT COUNT(*),'懂了的' FROM K_TiKu WHERE GuiDang=0 AND CuoTi>0 AND dongle=2";

				// 执行查询
				cursor = db.rawQuery(sql, null);

				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// 取出数据库中对应的字段数据
					int count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
					// A UNION takes its column names from its first SELECT, so every row is read
					// through the names COUNT(*) and ziduan.
					String ziduan = cursor.getString(cursor
							.getColumnIndex("ziduan"));

					list.add(ziduan + "(" + count + ")");

				}
				// 关闭数据库连接
				close();

			return list;
		}
	}

	/**
	 * 获取我的课程
	 * 
	 * @return 课程列表
	 */
	public List<KeCheng> queryMyKecheng() {
		// An exception during the read is printed, and the rows read so far are returned; close()
		// still runs.
		synchronized (o) {
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			List<KeCheng> list = new ArrayList<KeCheng>();
			try {
				// 执行查询
				cursor = db.query("K_KeCheng", null, null, null, null, null,
						null);

				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// 取出数据库中对应的字段数据
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String xiaolei2 = cursor.getString(cursor
							.getColumnIndex("XiaoLei2"));
					String zhucema = cursor.getString(cursor
							.getColumnIndex("ZhuCeMa"));
					String jiqima = cursor.getString(cursor
							.getColumnIndex("jihuoma"));
					int xiaoleiid = cursor.getInt(cursor.getColumnIndex("XiaoLeiId"));
					KeCheng kc = new KeCheng(id, name, xiaolei2, zhucema, jiqima);
					kc.setXiaoLeiId(xiaoleiid);
					list.add(kc);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			// 关闭数据库
			close();

			return list;

		}

	}

	/**
	 * 查询继续做题的试卷名称
	 * 
	 * @return 试卷名称
	 */
	public String queryJiXu() {
		// Returns Juan from the continue record with id 1, or null when saveJixu has not stored
		// one.
		synchronized (o) {

			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			String name = null;
			// 语句
			String sql = "SELECT Juan FROM KaoShiFenLei where id=1";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("Juan"));
			}

			close();

			return name;

		}

	}

	/**
	 * 更新
	 * 
	 * @param id
	 *            表字段id的值
	 * @return 返回影响的行数
	 */
	public int update(String id, ContentValues values) {
		// Writes values to the question with this id and always adds zuotilog=1, which queues the
		// row for getZuoTiInfo. When values carries dongle=1, the spaced-review stage jiyiid is
		// advanced and jiyishijian is stamped with the current time in milliseconds. The caller's
		// ContentValues is changed in place.
		synchronized (o) {

			// 记忆曲线
			if (values.getAsInteger("dongle") != null
					&& values.getAsInteger("dongle") == 1) {
				JiyiPerson person = queryJiyiId(id);
				if (person != null) {

					// Stage rule: 0 with a stored time goes to 1, while 0 without one stays 0 and
					// starts the clock; 1 goes to 2, 2 to 3, 3 to 4, and 4 stays 4. For example, a
					// stage-1 question marked again becomes stage 2 with a fresh time. Any other
					// stage leaves jiyiid untouched.
					boolean isnull = false;
					try {
						if (person.getJiyishijian() == null
								|| person.getJiyishijian().equals("null")
								|| person.getJiyishijian().equals("")) {
							isnull = true;
						}

						if (person.getJiyiId() == 0) {
							if (!isnull) {
								values.put("jiyiid", 1);
								values.put("jiyishijian",
										System.currentTimeMillis());
							} else {
								values.put("jiyiid", 0);
								values.put("jiyishijian",
										System.currentTimeMillis());
							}

						} else if (person.getJiyiId() == 1) {
							values.put("jiyiid", 2);
							values.put("jiyishijian",
									System.currentTimeMillis());
						} else if (person.getJiyiId() == 2) {
							values.put("jiyiid", 3);
							values.put("jiyishijian",
									System.currentTimeMillis());
						} else if (person.getJiyiId() == 3) {
							values.put("jiyiid", 4);
							values.put("jiyishijian",
									System.currentTimeMillis());
						} else if (person.getJiyiId() == 4) {
							values.put("jiyiid", 4);
							values.put("jiyishijian",
									System.currentTimeMillis());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			// queryJiyiId 会关闭数据库，这里需要重新打开
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			values.put("zuotilog", 1);
			// Returns the number of rows changed, which is 0 for an unknown id.
			int reslut = db.update("K_TiKu", values, "id=?",
					new String[] { id });
			close();
			return reslut;
		}

	}

	/**
	 * Stamps every K_KeCheng row with the current local time as yyyy-MM-dd HH:mm:ss, and errors
	 * are printed rather than thrown. db is closed directly, so the shared cursor and cached keys
	 * stay as they are.
	 */
	public void cuotiGengxinShijian() {
		synchronized (o) {
			try {

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = format.format(new Date(System.currentTimeMillis()));
				ContentValues values = new ContentValues();
				values.put("gengxinshijian", time);
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				db.update("K_KeCheng", values, null, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Stores the given text as is. updateCuotiGengxin calls it while already holding o, which
	 * works because Java monitors are reentrant.
	 */
	public void cuotiGengxinShijian(String time) {
		synchronized (o) {

			try {

				ContentValues values = new ContentValues();
				values.put("gengxinshijian", time);
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				db.update("K_KeCheng", values, null, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 根据题目的ID查询是否间隔复习集
	private JiyiPerson queryJiyiId(String id) {
		// Returns the row's jiyiid and raw jiyishijian text, or null when no row has this id or
		// the read fails. db is closed in finally, so a caller inside the same lock must reopen
		// it, as update does.
		synchronized (o) {
			JiyiPerson jiyi = null;

			Cursor c = null;
			try {
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				c = db.rawQuery("select jiyiid,jiyishijian from K_TiKu where id=?",
						new String[] { id });
				if (c.moveToNext()) {
					int jiyiId = c.getInt(c.getColumnIndex("jiyiid"));
					String jiyishijian = c.getString(c
							.getColumnIndex("jiyishijian"));
					jiyi = new JiyiPerson(jiyiId, jiyishijian);

				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				c.close();
				// 关闭数据库
				db.close();

			}
			return jiyi;

		}

	}

	// 查询间隔复习集的题目
	public ArrayList<TiKu> queryJiYiTiu(Context context, int jiyiId) {
		// Lists the questions at review stage jiyiId, with the number joined into the SQL text.
		// Unlike the other question queries, it closes only its own cursor and leaves db open.
		synchronized (o) {

			ArrayList<TiKu> list = new ArrayList<TiKu>();

			String sql = "SELECT biji,ShiYong,id,TiMu,DaAn,DaYi,DaAnLeiXingId,DaAnLeiXing,HuiDa,FenZhi,jiyiid FROM K_TiKu WHERE jiyiid="+jiyiId+" order by jiyiid ASC";
			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			Cursor c = db.rawQuery(sql, null);
			// 执行查询
			// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去

			while (c.moveToNext()) {
				// 取出数据库中对应的字段数据
				int shiYong = c.getInt(c.getColumnIndex("ShiYong"));
				int id = c.getInt(c.getColumnIndex("id"));

				// 题目处理
				String tiMu = c.getString(c.getColumnIndex("TiMu"));
				String daAn = c.getString(c.getColumnIndex("DaAn"));
				String biji = c.getString(c.getColumnIndex("biji"));
				if (daAn == null) {
					daAn = "";
				}
				// 答案处理
				String daYi = c.getString(c.getColumnIndex("DaYi"));
				int daAnLeiXingId = c.getInt(c
						.getColumnIndex("DaAnLeiXingId"));

				String daAnLeiXing = c.getString(c
						.getColumnIndex("DaAnLeiXing"));
				float fenZhi = c.getFloat(c.getColumnIndex("FenZhi"));

				tiMu = jM(shiYong,tiMu);
				daYi = jM(shiYong,daYi);

				// 解密结果为空时使用原始内容
				if (tiMu != null && tiMu.equals("")) {
					tiMu = c.getString(c.getColumnIndex("TiMu"));
				}
				if (daYi != null && daYi.equals("")) {
					daYi = c.getString(c.getColumnIndex("DaYi"));
				}

				// Image paths here resolve under CommUtil.SaveDatabasePath(context) plus the
				// course id.
				if (tiMu.contains("src")) {

					tiMu = tiMu.replace("/main/" + BaseConfig.CacheKcId + "/u",
							"file://" + CommUtil.SaveDatabasePath(context)
									+ BaseConfig.CacheKcId + "/u");
					List<String> imgStr = getImgStr(tiMu);
					for (int i = 0; i < imgStr.size(); i++) {
						tiMu = tiMu.replace(
								imgStr.get(i),
								"<a href='" + getImgPath(imgStr.get(i)) + "'>"
										+ imgStr.get(i) + "</a>");
					}

				}
				if (daYi==null){daYi="";}
				if (daYi.contains("src")) {

					daYi = daYi.replace(
							"/main/" + BaseConfig.CacheKcId + "/u",
							"file://" + CommUtil.SaveDatabasePath(context)
									+ BaseConfig.CacheKcId + "/u");
					List<String> imgStr = getImgStr(daYi);
					for (int i = 0; i < imgStr.size(); i++) {
						daYi = daYi.replace(
								imgStr.get(i),
								"<a href='" + getImgPath(imgStr.get(i)) + "'>"
										+ imgStr.get(i) + "</a>");
					}

				}
				if (tiMu != null && !tiMu.equals("")) {
					TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
							daAnLeiXing, 0, fenZhi, "");
					tk.setBiji(biji);
					// 添加对象到list集合
					list.add(tk);
				}
			}
			c.close();

			return list;

		}
	}

	/**
	 * Counts, for stages 0 to 3, the questions whose review time has come. Stage i is due when
	 * jiyishijian is at or before now minus 0, 1, 4 or 7 days. For example, a stage-2 question
	 * stamped three days ago is not counted until four days have passed. Stage 4 is not counted,
	 * and a separate connection leaves the db field untouched.
	 */
	public ArrayList<JiyiPerson> queryJiYi() {
		synchronized (o) {
			ArrayList<JiyiPerson> list = new ArrayList<JiyiPerson>();
			SQLiteDatabase mdb = SQLiteDatabase.openDatabase(dataBasePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			for (int i = 0; i < 4; i++) {
				long mTime;
				if (i == 0) {
					mTime = System.currentTimeMillis();
				} else if (i == 1) {
					mTime = System.currentTimeMillis() - day;
				} else if (i == 2) {
					mTime = System.currentTimeMillis() - day4;
				} else {
					mTime = System.currentTimeMillis() - day7;
				}
				Cursor c = mdb.rawQuery(
						"select count(*) from K_TiKu where jiyiid=" + i
								+ " and jiyishijian<>'null' and jiyishijian<>'' and jiyishijian<="
								+ mTime, null);
				while (c.moveToNext()) {
					int count = c.getInt(0);
					JiyiPerson person = new JiyiPerson();
					person.setJiyiId(i);
					person.setCount(count);
					list.add(person);
				}
				c.close();
			}
			mdb.close();

			return list;
		}

	}

	/**
	 * Marks the questions of the current set for continuing, and id is the question the user was
	 * on. where is a bracketed id list such as [3, 5, 8]; it becomes 3,5,8 and is bound with one
	 * placeholder per id.
	 */
	public int updateJixu(String where, int id) {
		synchronized (o) {

			try {
				String s = where.replace("[", "").replace("]", "");
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				ContentValues values = new ContentValues();
				values.put("yaojixu", 1);
				db.beginTransaction();
				// Clears yaojixu and shangci on the previous set and on id, then sets shangci=1 on
				// id. All three statements commit together or not at all.
				db.execSQL("Update  K_TiKu set yaojixu=0,shangci=0 where yaojixu=1 or id="+id);
				db.execSQL("Update  K_TiKu set shangci=1 where id="+id);
				
				String[] ids = splitIds(s);
				String sql = "Update  K_TiKu set yaojixu=1 where id in("
						+ placeholders(ids.length) + ")";
				// An empty where gives one empty-string argument, which matches no id.
				db.execSQL(sql, ids);
				db.setTransactionSuccessful();

			} finally {
				db.endTransaction();

				close();
			}

			// Returns 1 after a commit; an exception propagates after the rollback and close in
			// finally.
			return 1;
		}

	}

	// 查询错题一级分类
	/**
	 * 
	 * @param where
	 *            0,1,2
	 * @return 错题一级分类列表
	 */
	public List<FenLei> queryCuotiFenLei1(int where) {
		// Counts the non-archived wrong questions in each top category. where 0 counts every row
		// with CuoTi>0, 1 only rows with Dongle=1, and any other value only rows with Dongle=2.
		// Unlike the lower levels, this result is not cached.
		synchronized (o) {
			List<FenLei> list = new ArrayList<FenLei>();
			try {
				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				db.beginTransaction();
				// 定义SQL语句
				String sql = null;
				if (where == 0) {
					sql = "SELECT count(a.id) as 总数,a.id,a.name FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where CuoTi>0 AND c.guidang=0 Group BY a.id order by a.id asc";

				} else if (where == 1) {
					sql = "SELECT count(a.id) as 总数,a.id,a.name FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where CuoTi>0 AND Dongle=1 AND c.guidang=0 Group BY a.id order by a.id asc";

				} else {
					sql = "SELECT count(a.id) as 总数,a.id,a.name FROM k_TiFenLei a LEFT JOIN K_TiKu c on a.[id]=c.TiFenLeiId where CuoTi>0 AND Dongle=2 AND c.guidang=0 Group BY a.id order by a.id asc";

				}

				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {

					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					int zongTiShu = cursor.getInt(cursor.getColumnIndex("总数"));

					FenLei fl = new FenLei();
					fl.setId(id);
					fl.setName(name);
					fl.setTiMuZongShu(zongTiShu);

					list.add(fl);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();

				close();
			}

			return list;
		}

	}

	// 错题二级分类
	public List<FenLei> queryCuotiFenLei2(String whereId, int whereSql) {
		synchronized (o) {

			// Cached under whereId only; whereSql shapes the query only when the list for that id
			// is first built.
			if (mapCuoti2.containsKey(whereId)) {
				return mapCuoti2.get(whereId);
			} else {

				List<FenLei> list = new ArrayList<FenLei>();

				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}

				// 定义SQL语句
				String sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_TiFenLei a LEFT JOIN K_FenLei2 b ON a.id=b.FenLei1Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei2id where CuoTi>0 AND guidang=0 AND b.[FenLei1id]=?"
						+ " Group BY b.name order by b.id asc";
				// whereSql 1 or 2 adds Dongle=1 or Dongle=2, and any other value keeps the
				// unfiltered query.
				if (whereSql == 1) {
					sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_TiFenLei a LEFT JOIN K_FenLei2 b ON a.id=b.FenLei1Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei2id where CuoTi>0 AND guidang=0 AND Dongle=1 AND b.[FenLei1id]=?"
							+ " Group BY b.name order by b.id asc";

				} else if (whereSql == 2) {
					sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_TiFenLei a LEFT JOIN K_FenLei2 b ON a.id=b.FenLei1Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei2id where CuoTi>0 AND guidang=0 AND Dongle=2 AND b.[FenLei1id]=?"
							+ " Group BY b.name order by b.id asc";

				}

				// 执行查询
				cursor = db.rawQuery(sql, new String[] { whereId });
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					int zongTiShu = cursor.getInt(cursor.getColumnIndex("总数"));

					FenLei fl = new FenLei();
					fl.setId(id);
					fl.setName(name);
					fl.setTiMuZongShu(zongTiShu);
					list.add(fl);

				}
				mapCuoti2.put(whereId, list);

				// 关闭数据库连接
				close();

				return list;

			}

		}

	}

	// 错题三级分类
	public List<FenLei> queryCuotiFenLei3(String whereId, int whereSql) {
		synchronized (o) {

			// Same caching rule as the second level, keyed by the second-level id only.
			if (mapCuoti3.containsKey(whereId)) {
				return mapCuoti3.get(whereId);
			} else {

				List<FenLei> list = new ArrayList<FenLei>();

				// 打开数据库连接
				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}

				// 定义SQL语句
				String sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_FenLei2 a LEFT JOIN K_FenLei3 b ON a.id=b.FenLei2Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei3id where CuoTi>0 AND guidang=0 AND b.[FenLei2id]=?"
						+ " Group BY b.name order by b.id asc";
				if (whereSql == 1) {
					sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_FenLei2 a LEFT JOIN K_FenLei3 b ON a.id=b.FenLei2Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei3id where CuoTi>0 AND DongLe=1 AND guidang=0 AND b.[FenLei2id]=?"
							+ " Group BY b.name order by b.id asc";

				} else if (whereSql == 2) {
					sql = "SELECT count(b.id) AS 总数,b.name,b.id from K_FenLei2 a LEFT JOIN K_FenLei3 b ON a.id=b.FenLei2Id LEFT JOIN K_TiKu c on b.[id]=c.fenlei3id where CuoTi>0 AND Dongle=2 AND guidang=0 AND b.[FenLei2id]=?"
							+ " Group BY b.name order by b.id asc";

				}

				// 执行查询
				cursor = db.rawQuery(sql, new String[] { whereId });
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					int zongTiShu = cursor.getInt(cursor.getColumnIndex("总数"));

					FenLei fl = new FenLei();
					fl.setId(id);
					fl.setName(name);
					fl.setTiMuZongShu(zongTiShu);
					list.add(fl);

				}
				mapCuoti3.put(whereId, list);

				// 关闭数据库连接
				close();

				return list;

			}

		}

	}

	/**
	 * 更新错题的回答，错题数和已做数加一
	 * 
	 * @param id
	 * @param huida
	 */
	public void updateCuoTiHuiDa(String id, String huida) {
		// Records a wrong answer in one statement: CuoTi and YiZuo go up by one, HuiDa is
		// replaced, and zuotilog=1 queues the row for sync. String.valueOf turns a null huida into
		// the text "null".
		synchronized (o) {
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			// 定义SQL语句
			String sql = "UPDATE K_TiKu SET CuoTi=CuoTi+1,HuiDa=?"
					+ ",YiZuo=YiZuo+1,zuotilog=1 WHERE id=?";
			db.execSQL(sql, new Object[] { String.valueOf(huida), id });
			close();
			return;
		}

	}

	/**
	 * 更新课程表中的注册码
	 * 
	 * @param zhucema
	 *            注册码
	 * @param jihuoma
	 *            激活码
	 * @return 影响的行数
	 */
	public int update(String zhucema, String jihuoma) throws IOException {
		// Writes both codes to every K_KeCheng row, and a jihuoma of the text "null" is stored as
		// SQL NULL. Any failure, including a null jihuoma reaching equals, is rethrown as
		// IOException with the path appended.
		synchronized (o) {

			try {

				if (db == null || !db.isOpen()) {
					db = SQLiteDatabase.openDatabase(dataBasePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				String s = jihuoma;
				if (s.equals("null")) {
					s = null;
				}
				ContentValues values = new ContentValues();
				values.put("ZhuCeMa", zhucema);
				values.put("jihuoma", s);
				int result = db.update("K_KeCheng", values, null, null);
				close();
				return result;
			} catch (Exception sqlex) {

				throw new IOException(sqlex.getMessage() + "数据无法正常打开!"
						+ dataBasePath);

			}

		}

	}

	/**
	 * 用于查询数据库的激活信息
	 * 
	 * @return 激活码
	 */
	public String queryActivation() {
		// Reads jihuoma on its own connection and keeps the last row's value. On error, the
		// returned text is exex* followed by the exception message instead of an exception. "" and
		// "null" become null.
		synchronized (o) {

			String jihuoma = null;
			Cursor cursor = null;
			SQLiteDatabase mdb = null;
			try {

				mdb = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				cursor = mdb.query("K_KeCheng", new String[] { "jihuoma" }, null,
						null, null, null, null);
				while (cursor.moveToNext()) {
					jihuoma = cursor.getString(cursor.getColumnIndex("jihuoma"));
				}
			} catch (Exception e) {
				jihuoma = "exex*" + e.getMessage();

			}
			if (mdb != null)
				mdb.close();
			if (cursor != null) {
				cursor.close();
			}
			if (jihuoma != null && (jihuoma.equals("") || jihuoma.equals("null"))) {
				jihuoma = null;
			}
			return jihuoma;

		}

	}

	/*
	 * 查询数据库做题记录
	 * 
	 * @return int
	 */
	public int queryYiZuoCount() {
		// Counts the questions with yizuo>0 on a separate connection; a missing file or any error
		// gives 0.
		int result = 0;
		synchronized (o) {

			try {
				// 验证数据库路径，如果不正确则直接throw异常
				if (dataBasePath == null || !new File(dataBasePath).exists())
					throw new IOException("数据文件不存在!");
				SQLiteDatabase mdb = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				Cursor mCursor = mdb
						.rawQuery("select count(*) from K_TiKu where yizuo>0", null);

				while (mCursor.moveToNext()) {
					result = mCursor.getInt(0);
				}

				mCursor.close();
				mdb.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Unlike the inline open used elsewhere, fails early with IOException when the path is null or
	 * the file does not exist.
	 */
	private void open() throws IOException {

		// 验证数据库路径，如果不正确则直接throw异常
		if (dataBasePath == null || !new File(dataBasePath).exists())
			throw new IOException("数据文件不存在!");

		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(dataBasePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		}

	}

	/**
	 * Closes the shared cursor and connection and forgets all derived keys. The next jM call, in a
	 * later method, therefore reads K_KeCheng again.
	 */
	public void close() {

		if (cursor != null)
			cursor.close();

		if (db != null)
			db.close();

		md5s = null;
		md5s2 = null;
		md5s3 = null;
		descKey1 = null;
		descKey2 = null;
		aesKey = null;
		aesIv = null;
		des3Key = null;
		des3Iv  = null;
	}

	public void gc() {

	}

	/**
	 * 匹配出html中的所有img
	 * 
	 * @param htmlStr
	 * @return List<String>
	 */
	public static List<String> getImgStr0(String htmlStr) {
		// The greedy .* can make one match span several tags. For <img src="a.png"><img
		// src="b.png">, it gives a single match, and the inner pattern then pulls out both a.png
		// and b.png.
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src=(.*?)[^>]*?>"; // 图片链接地址
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE); // 忽略大小写
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			// 得到<img />数据
			String img = m_image.group();
			Log.i("m_image", m_image.group());
			// 匹配<img>中的src数据
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				pics.add(m.group(1));
				Log.i("img", m.group(1));
			}
		}

		return pics;
	}

	public static List<String> getImgStr(String htmlStr) {

		// Uses the lazy form, so the same input gives two matches, one per tag. The whole tag text
		// is returned, and the callers replace that text with a link.
		List<String> imgs = new ArrayList<String>();

		Pattern p_image = null;
		Matcher m_image = null;

		String regEx_img = "<img.*?src=(.*?)[^>]*?>"; // 图片链接地址
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE); // 忽略大小写

		m_image = p_image.matcher(htmlStr);

		while (m_image.find()) {

			Log.i("m_image", m_image.group());
			imgs.add(m_image.group());

		}

		return imgs;

	}

	public static String getImgPath(String imgStr) {
		// 匹配<img>中的src数据
		String imgPath = "";
		// Takes the src value, quoted or not, up to a quote, > or whitespace. <img src="u/p.png"
		// /> gives u/p.png. The last match wins, and no src gives "".
		Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(imgStr);
		while (m.find()) {
			imgPath = m.group(1);
			Log.i("img", imgPath);
		}
		return imgPath;
	}

	private static String[] splitIds(String ids) {
		// Splits on commas and trims each part, so "3, 5,8" gives 3, 5 and 8. An empty input gives
		// one empty element.
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	private static String placeholders(int count) {
		// Builds a bind list such as "?,?,?" for count 3; a count of 0 gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * 得到最近作的题目，包含用户操作的信息，供同步使用
	 * 
	 * @param arrTiMuId
	 *            [0]:作题的量，[1]:题目id拼的字符串
	 * @return 返回拼成的字符串，首行为字段名 TiMuId~HuiDa~DoCount~ErrorCount~LastYesNo~dongle~jiyiid~jiyishijian@，
	 *         之后每条记录的字段以~分隔，以@结尾
	 **/
	public static String getZuoTiInfo(String[] arrTiMuId) {

		// Builds the sync payload from up to 50 rows with ZuoTiLog=1, lowest id first, on
		// BaseConfig.SD_Path with its own connection and without the lock. arrTiMuId needs two
		// slots: [0] gets the row count as text, and [1] gets the comma-joined ids that
		// updateZuoTiLog takes after sending.
		arrTiMuId[0] = "0";
		arrTiMuId[1] = "";

		// 首先判断 打开了哪个的题库
		if (BaseConfig.CacheKcId > 0) {
			String dataBasePath = BaseConfig.SD_Path;

			SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String sql = "SELECT id,HuiDa,YiZuo,CuoTi,DuiTi,DongLe,jiyiid,jiyishijian FROM K_TiKu WHERE ZuoTiLog=1 ORDER BY ID ASC LIMIT 0,50";
			String result = "";
			String splitChar = "~";
			String TiMuIds = "";
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");

			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {

				String TiMuId = cursor.getString(cursor.getColumnIndex("id"));
				String HuiDa = cursor.getString(cursor.getColumnIndex("HuiDa"));
				String DoCount = cursor.getString(cursor.getColumnIndex("YiZuo"));
				String ErrorCount = cursor.getString(cursor
						.getColumnIndex("CuoTi"));
				String LastYesNo = cursor.getString(cursor.getColumnIndex("DuiTi"));
				String dongle = cursor.getString(cursor.getColumnIndex("DongLe"));
				String jiyiid = cursor.getString(cursor.getColumnIndex("jiyiid"));
				String jiyishijian = cursor.getString(cursor
						.getColumnIndex("jiyishijian"));

				if (HuiDa == null) {
					HuiDa = "";
				}

				if (jiyishijian == null || jiyishijian.equals("")) {
					jiyishijian = "";
				} else {
					// Stored milliseconds are written in the yyyy/MM/dd HH:mm:ss pattern that
					// updateK_TiKu parses back.
					jiyishijian = sDateFormat.format(new Date(Long
							.parseLong(jiyishijian)));
				}

				TiMuIds += "," + TiMuId;
				// Example: id 15, response AB, done 3, wrong 1, DuiTi 0, DongLe 1, stage 2 and no
				// time give 15~AB~3~1~0~1~2~@. Null columns other than HuiDa appear as the text
				// null.
				result += TiMuId + splitChar + HuiDa + splitChar + DoCount
						+ splitChar + ErrorCount + splitChar + LastYesNo
						+ splitChar + dongle + splitChar + jiyiid + splitChar
						+ jiyishijian + "@";
			}

			arrTiMuId[0] = cursor.getCount() + "";
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}

			if (result.length() == 0) {
				return "";
			}

			// Drops the leading comma, so ",15,16" becomes "15,16".
			TiMuIds = TiMuIds.substring(1);
			if (arrTiMuId != null) {
				arrTiMuId[1] = TiMuIds;
			}

			sql = "TiMuId" + splitChar + "HuiDa" + splitChar + "DoCount"
					+ splitChar + "ErrorCount" + splitChar + "LastYesNo"
					+ splitChar + "dongle" + splitChar + "jiyiid" + splitChar
					+ "jiyishijian" + "@";

			return sql + result;
		}
		return "";
	}

	/**
	 * Sets ZuoTiLog=2 on the listed ids so that getZuoTiInfo stops returning them. "15,16" binds
	 * as IN(?,?). Errors are printed and the connection is closed.
	 */
	public static void updateZuoTiLog(String TiMuIds) {
		if (BaseConfig.CacheKcId > 0) {
			SQLiteDatabase db = SQLiteDatabase
					.openDatabase(BaseConfig.SD_Path, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String[] ids = splitIds(TiMuIds);
			String sql = "UPDATE K_TiKu SET ZuoTiLog=2 WHERE Id IN(" + placeholders(ids.length)
					+ ")";
			try {
				db.execSQL(sql, ids);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (db != null) {
					db.close();
				}
			}

		}

	}

	/**
	 * 按做题记录字符串更新题库，格式与getZuoTiInfo的返回值相同：
	 * 首段为以~分隔的字段名，其后每段为一条记录
	 * 
	 * @param strZuoTiLog
	 * @return 影响的行数
	 */
	@SuppressLint("DefaultLocale")
	public static int updateK_TiKu(String strZuoTiLog) {
		// Applies a payload in getZuoTiInfo's format: the first @ segment names the columns and
		// each later segment is one row. The TiMuId field picks the row, jiyishijian text is
		// parsed back to milliseconds, and every other field goes through toNewColumn. The
		// affected counts are summed.
		int affectedRow = 0;

		if (BaseConfig.CacheKcId > 0 && strZuoTiLog.length() > 0) {
			// 首先判断 打开了哪个的题库
			SQLiteDatabase db = SQLiteDatabase
					.openDatabase(BaseConfig.SD_Path, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			String[] arrLog = strZuoTiLog.split("@");
			if (arrLog.length == 0)
				return affectedRow;
			try {

				String splitChar = "~";
				String[] colName = arrLog[0].split(splitChar);
				String[] row;
				ContentValues values = new ContentValues();
				String[] whereArgs = { "0" };

				for (int i = 1; i < arrLog.length; i++) {
					values.clear();
					// String.split drops trailing empty fields, so "15~AB~3~1~0~1~2~" yields seven
					// values and that row's jiyishijian is left unchanged.
					row = arrLog[i].split(splitChar);
					if (row.length == 0)
						continue;
					// Fields are matched to names by position. A row with more fields than the
					// header throws, and the catch then ends all remaining rows. whereArgs keeps
					// the previous id when a row has no TiMuId field.
					for (int j = 0; j < row.length; j++) {
						if (colName[j].toLowerCase().equals("timuid")) {
							whereArgs[0] = row[j];
						} else if (colName[j].toLowerCase().equals("jiyishijian")) {
							// Parses the same pattern getZuoTiInfo writes, so a round trip keeps
							// the time only to the whole second.
							row[j] = sDateFormat.parse(row[j]).getTime() + "";
							values.put(toNewColumn(colName[j]), row[j]);
						} else {
							values.put(toNewColumn(colName[j]), row[j]);
						}
					}
					affectedRow += db.update("K_TiKu", values, "id=?", whereArgs);
				}
				db.close();
			} catch (Exception e) {
				if (db != null) {
					db.close();
				}
				e.printStackTrace();
			}

		}
		return affectedRow;
	}

	@SuppressLint("DefaultLocale")
	private static String toNewColumn(String oldColName) {
		// Maps payload names to K_TiKu columns without regard to case: DoCount to yizuo,
		// ErrorCount to cuoti, LastYesNo to duiti and TiMuId to id. Any other name, such as dongle
		// or jiyiid, is only lowercased.
		String newColName = oldColName.toLowerCase();

		if (newColName.equals("timuid")) {
			newColName = "id";
		} else if (newColName.equals("huida")) {
			newColName = "huida";
		} else if (newColName.equals("docount")) {
			newColName = "yizuo";
		} else if (newColName.equals("errorcount")) {
			newColName = "cuoti";
		} else if (newColName.equals("lastyesno")) {
			newColName = "duiti";
		}
		return newColName;
	}

	/**
	 * 返回当前日期的 DateTime 格式
	 * 
	 * @return
	 */
	public static String getDateTime() {
		// Current local time in the same yyyy-MM-dd HH:mm:ss form used for gengxinshijian.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	public static ArrayList<TiKu> queryTiMuById(String TiMuId) {
		// Static read under the same lock o as the instance methods, on BaseConfig.SD_Path with
		// its own connection. Text and explanation come back as stored, without jM. Any error is
		// printed, and the list read so far is returned.
		ArrayList<TiKu> list = new ArrayList<TiKu>();
		synchronized (o) {

			try {
				String dataBasePath = BaseConfig.SD_Path;

				SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				// 定义SQL语句
				String sql = "SELECT id,TiMu,DaAn,DaYi,DaAnLeiXingId,DaAnLeiXing,ShiJuanTiHao,FenZhi FROM K_TiKu WHERE id=?";

				Cursor cursor = db.rawQuery(sql, new String[] { TiMuId });

				// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
				while (cursor.moveToNext()) {
					// 取出数据库中对应的字段数据
					int id = cursor.getInt(cursor.getColumnIndex("id"));

					// 题目处理
					String tiMu = cursor.getString(cursor.getColumnIndex("TiMu"));
					String daAn = cursor.getString(cursor.getColumnIndex("DaAn"));
					if (daAn == null) {
						daAn = "";
					}
					// 答案处理
					String daYi = cursor.getString(cursor.getColumnIndex("DaYi"));
					int daAnLeiXingId = cursor.getInt(cursor
							.getColumnIndex("DaAnLeiXingId"));

					String daAnLeiXing = cursor.getString(cursor
							.getColumnIndex("DaAnLeiXing"));

					int shiJuanTiHao = cursor.getInt(cursor
							.getColumnIndex("ShiJuanTiHao"));

					float fenZhi = cursor.getFloat(cursor.getColumnIndex("FenZhi"));

					TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
							daAnLeiXing, shiJuanTiHao, fenZhi, "");

					// 添加对象到list集合
					list.add(tk);

				}

				// 关闭数据库
				if (db != null) {
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return list;

		}

	}

	public static int updateK_TiKu(String[] data, String TmId) {
		// data must hold at least 13 fields in this order: 0 ShiYong, 1 TiMu, 2 DaYi, 3 DaAn, 4
		// FenZhi, 5–6 answer type id and name, 7–8 first category, 9–10 second and 11–12 third. A
		// shorter array throws inside the try, so nothing is written and 0 is returned.
		int affectedRow = 0;

		if (BaseConfig.CacheKcId > 0) {

			// 首先判断 打开了哪个的题库
			SQLiteDatabase db = SQLiteDatabase
					.openDatabase(BaseConfig.SD_Path, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			try {

				ContentValues values = new ContentValues();
				String[] whereArgs = { TmId };

				values.put("TiMu", data[1]);

				values.put("DaYi", data[2]);

				values.put("ShiYong", data[0]);

				values.put("DaAn", data[3]);

				values.put("FenZhi", data[4]);

				values.put("DaAnLeiXingId", data[5]);

				values.put("DaAnLeiXing", data[6]);

				values.put("TiFenLeiId", data[7]);

				values.put("TiFenLei", data[8]);

				values.put("fenlei2id", data[9]);

				values.put("fenlei2", data[10]);

				values.put("fenlei3id", data[11]);

				values.put("fenlei3", data[12].trim());

				affectedRow = db.update("K_TiKu", values, "id=?", whereArgs);
				db.close();
			} catch (Exception e) {

				if (db != null) {
					db.close();
				}
				e.printStackTrace();

			}
		}
		return affectedRow;
	}

	public boolean onUpgrade(Context context) throws Exception {
		// Requires the file to exist, hands the open connection to SQLiteUpgrade and returns its
		// result. The connection is closed as soon as that call returns.
		synchronized (o) {
			if (!new File(dataBasePath).exists())
				throw new Exception("文件不存在");
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			SQLiteUpgrade sqliteUp = new SQLiteUpgrade(db);
			boolean isUpdate = sqliteUp.sqliteVersionUpdate(context);
			close();
			return isUpdate;
		}

	}

	public void BackSQLiteVersion() {
		// Same pattern using SQLiteUpgrade.backVersion, with no result passed back.
		synchronized (o) {
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			SQLiteUpgrade sqliteUp = new SQLiteUpgrade(db);
			sqliteUp.backVersion();
			close();
			return;
		}

	}

	/**
	 * Stores the continue state: name goes to Juan and position to BianHao, which queryJixuIds
	 * later loads into index. The id and response lists are stored as given, and queryJixuIds
	 * strips their brackets, so list text such as [3, 5] is accepted.
	 */
	public void saveJixu(String name, int position, String jixuid, String jixuhd)
			throws Exception {
		synchronized (o) {
			// 打开数据库连接
			if (db == null || !db.isOpen()) {

				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			// KaoShiFenLei holds a single continue record at id 1. It is updated when present and
			// otherwise inserted with id 1. A shangci flag left by updateJixu would override its
			// position, so it is cleared.
			db.execSQL("update K_TiKu set shangci=0 where shangci=1");
			cursor = db.rawQuery("select * from KaoShiFenLei where id=1", null);
			// 已有记录则更新，否则插入
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("BianHao", position);
				values.put("jixuid", jixuid);

				values.put("jixuhd", jixuhd);
				values.put("Juan", name);
				db.update("KaoShiFenLei", values, "id=?", new String[] { "1" });
			} else {
				ContentValues values = new ContentValues();
				values.put("BianHao", position);
				values.put("jixuid", jixuid);

				values.put("jixuhd", jixuhd);
				values.put("Juan", name);
				values.put("id", 1);
				db.insert("KaoShiFenLei", null, values);
			}
			close();

		}

	}

	/**
	 * Reloads the saved continue set in its saved order, together with its saved responses. It
	 * needs a record from saveJixu, because queryJixuIds returns null without one. queryJixuIds
	 * also closes db, which is why the connection is reopened below.
	 */
	public ArrayList<TiKu> queryJixuTimu() {

		synchronized (o) {

			JiXu jixu = queryJixuIds();
			String[] jixuIds = splitIds(jixu.getJixuids());
			String sql = "select * from K_tiku where id in(" + placeholders(jixuIds.length)
					+ ") order by case id";
			// 按保存时的顺序取题,使答案和位置与题目对应
			String[] args = new String[jixuIds.length * 2];
			// Ids 7 and 3 give IN(?,?) order by case id when ? then 0 when ? then 1 end, with the
			// args 7,3,7,3. The first half binds the IN list and the second half binds the CASE
			// branches.
			for (int i = 0; i < jixuIds.length; i++) {
				sql += " when ? then " + i;
				args[i] = args[jixuIds.length + i] = jixuIds[i];
			}
			sql += " end";

			ArrayList<TiKu> list = new ArrayList<TiKu>();

			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			// 执行查询
			cursor = db.rawQuery(sql, args);
			// jixuIndex counts only returned rows, so the n-th response pairs with the n-th kept
			// question; a missing response becomes "".
			int jixuIndex = 0;
			// 遍历数据集合，将查询出来需要的数据，封装到javabean对象，再将对象添加的list集合中去
			while (cursor.moveToNext()) {
				int shangci = cursor.getInt(cursor.getColumnIndex("shangci"));
                // A shangci=1 row overrides the BianHao position that queryJixuIds put into index.
                if(shangci==1){
               	 index=cursor.getPosition();
                }
				// 取出数据库中对应的字段数据
				int shiYong = cursor.getInt(cursor.getColumnIndex("ShiYong"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));

				// 题目处理
				String tiMu = cursor.getString(cursor.getColumnIndex("TiMu"));
				String daAn = cursor.getString(cursor.getColumnIndex("DaAn"));
				String biji = cursor.getString(cursor.getColumnIndex("biji"));
				if (daAn == null) {
					daAn = "";
				}
				// 答案处理
				String daYi = cursor.getString(cursor.getColumnIndex("DaYi"));
				int daAnLeiXingId = cursor.getInt(cursor
						.getColumnIndex("DaAnLeiXingId"));

				String daAnLeiXing = cursor.getString(cursor
						.getColumnIndex("DaAnLeiXing"));

				int shiJuanTiHao = cursor.getInt(cursor
						.getColumnIndex("ShiJuanTiHao"));

				float fenZhi = cursor.getFloat(cursor.getColumnIndex("FenZhi"));

				tiMu = jM(shiYong,tiMu);
				daYi = jM(shiYong,daYi);

				if (tiMu.contains("src")) {

					String mpath = new File(dataBasePath).getParentFile()
							.getParent();
					
					tiMu = tiMu.replace("/main/" + BaseConfig.CacheKcId
							+ "/u", "file://" + mpath + "/u");
					
					List<String> imgStr = getImgStr(tiMu);
					for (int i = 0; i < imgStr.size(); i++) {
						tiMu = tiMu.replace(
								imgStr.get(i),
								"<a href='" + getImgPath(imgStr.get(i))
										+ "'>" + imgStr.get(i) + "</a>");
					}

				}
				if (daYi == null) {
					daYi = "";
				}
				if (daYi.contains("src")) {

					String mpath = new File(dataBasePath).getParentFile()
							.getParent();
					
					daYi = daYi.replace("/main/" + BaseConfig.CacheKcId
							+ "/u", "file://" + mpath + "/u");
					
					List<String> imgStr = getImgStr(daYi);
					for (int i = 0; i < imgStr.size(); i++) {
						daYi = daYi.replace(
								imgStr.get(i),
								"<a href='" + getImgPath(imgStr.get(i))
										+ "'>" + imgStr.get(i) + "</a>");
					}

				}
				if (tiMu != null && !tiMu.equals("")) {
					String huida;
					String[] jixus = jixu.getJixuHds().split(",");
					if (jixus.length <= jixuIndex) {
						huida = "";
					} else {
						huida = jixus[jixuIndex];
					}
					TiKu tk = new TiKu(id, tiMu, daAn, daYi, daAnLeiXingId,
							daAnLeiXing, shiJuanTiHao, fenZhi, huida);
					tk.setBiji(biji);
					// 添加对象到list集合
					list.add(tk);

					jixuIndex++;
				}

			}
			// 关闭数据库
			close();

			return list;

		}

	}

	/**
	 * 查询继续的题目的ids
	 * 
	 * @return
	 */
	public JiXu queryJixuIds() {
		// Reads the record with id 1 and returns null if there is none. Brackets are removed from
		// jixuid, and brackets and spaces from jixuhd, so "[A, , B]" becomes "A,,B" and splits
		// into A, an empty entry and B. Also sets index to BianHao.
		JiXu jixu = null;
		synchronized (o) {

			// 打开数据库连接
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dataBasePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			// 定义SQL语句
			String sql = "SELECT * FROM KaoShiFenLei where id=1";

			// 执行查询
			cursor = db.rawQuery(sql, null);

			// 遍历数据集合，取出数据
			while (cursor.moveToNext()) {
				jixu = new JiXu();
				String jixuIds = cursor.getString(
						cursor.getColumnIndex("jixuid")).replace("[", "")
						.replace("]", "");
				jixu.setJixuids(jixuIds);
				String jixuHds = cursor.getString(cursor.getColumnIndex("jixuhd"))
						.replace("[", "").replace("]", "").replace(" ", "");
				jixu.setJixuHds(jixuHds);

				int position=cursor.getInt(cursor.getColumnIndex("BianHao"));
				jixu.setPosition(position);
				index=position;
			}
			close();
			return jixu;
		}

	}
	//解密key 解密方式
	private String JM0(String md5s, KeCheng kc, String descKey1, String descKey2, String data) {
		// Derives a mode-0 key pair only when md5s is null, from the same course fields jM uses,
		// and decrypts data with it. The derived halves go only into the parameters, so no field
		// keeps them.
		if (md5s == null) {
			KeCheng cheng = queryKeChengJpKey();
			String jgkey = DESCryptoServiceProvider.decrypt(cheng.getJG(),
					BaseConfig.descMd51, BaseConfig.descMd52);
			String mess = "" + cheng.getId() + cheng.getXiaoLeiId()
					+ cheng.getXiaoLei() + cheng.getName() + jgkey;
			String s = DESCryptoServiceProvider.toMD5(mess).substring(3, 19);
			descKey1 = s.substring(0, s.length() / 2);
			descKey2 = s.substring(s.length() / 2, s.length());

		}

	  return	DESCryptoServiceProvider.decrypt(data,descKey1, descKey2);
	}
	//解密
	public String jM(int shiYong,String data){
		// Decrypts one stored value according to the row's ShiYong. Mode 1 uses the fixed keys in
		// BaseConfig, 0 and 2 use DESCryptoServiceProvider with keys derived from the course, and
		// 3 and 4 use AESUtils. Derived keys are kept in fields until close(), and any other mode
		// or a null result gives "".
		String result=null;
		if(shiYong==1){
		    result= DESCryptoServiceProvider.decrypt(data,BaseConfig.descKey1, BaseConfig.descKey2);
		}else if(shiYong==0){
			if (md5s == null) {
				KeCheng kc = queryKeChengJpKey();
				String jgkey = DESCryptoServiceProvider.decrypt(kc.getJG(),
						BaseConfig.descMd51, BaseConfig.descMd52);
				// The seed is the course id, XiaoLeiId, XiaoLei, name and decrypted JG joined as
				// text, so every question in one database shares the same derived keys.
				String mess = "" + kc.getId() + kc.getXiaoLeiId()
						+ kc.getXiaoLei() + kc.getName() + jgkey;
				md5s = DESCryptoServiceProvider.toMD5(mess);
				// Characters 3 to 18 of the digest give 16 characters, which are split into two
				// 8-character halves for descKey1 and descKey2.
				md5s = md5s.substring(3, 19);
				descKey1 = md5s.substring(0, md5s.length() / 2);
				descKey2 = md5s.substring(md5s.length() / 2, md5s.length());

			}
			result=DESCryptoServiceProvider.decrypt(data,descKey1, descKey2);
		}
		else if(shiYong==2){
			if (md5s2 == null) {
				KeCheng kc = queryKeChengJpKey();
				String jgkey = DESCryptoServiceProvider.decrypt(kc.getJG(),
						BaseConfig.descMd51, BaseConfig.descMd52);
				String mess = "" + kc.getId() + kc.getXiaoLeiId()
						+ kc.getXiaoLei() + kc.getName() + jgkey;
				md5s2 = DESCryptoServiceProvider.toMD5("@" + mess + "+#");
				// Characters 2–9 and 13–20 of the digest give 16 characters. The key is characters
				// 8–11 followed by 0–3, and the IV is characters 4–7 followed by 12–15, each 8
				// characters long.
				md5s2 = md5s2.substring(2, 10) + md5s2.substring(13, 21);
				des3Key = md5s2.substring(8, 12) + md5s2.substring(0, 4);
				des3Iv = md5s2.substring(4, 8) + md5s2.substring(12, 16);

			}
			result=DESCryptoServiceProvider.decrypt(data,des3Key,des3Iv);
		}else if(shiYong==3){

			if (md5s3 == null) {
				KeCheng kc = queryKeChengJpKey();
				String jgkey = DESCryptoServiceProvider.decrypt(kc.getJG(),BaseConfig.descMd51, BaseConfig.descMd52);
				String mess = "" + kc.getId() + kc.getXiaoLeiId()
						+ kc.getXiaoLei() + kc.getName() + jgkey;
				md5s3 = DESCryptoServiceProvider.toMD5("d" + mess + "eu");
				// The IV is digest characters 2–9 and 13–20, 16 in all. A second digest, of IV
				// characters 8–11 and 0–3 plus a space and the course id, gives the key from its
				// characters 1–8 and 12–19.
				aesIv = md5s3.substring(2, 10) + md5s3.substring(13, 21);
				String temp = aesIv.substring(8, 12) + aesIv.substring(0, 4);
				md5s3 = DESCryptoServiceProvider.toMD5(temp + " " + kc.getId());
				aesKey = md5s3.substring(1, 9) + md5s3.substring(12, 20);

			}

			result=AESUtils.decrypt(aesKey, aesIv, data);

		}else if(shiYong==4){
			// Mode 4 shares mode 3's cached material through md5s3, so rows of both modes in one
			// call derive it only once.
			if (md5s3 == null) {
				KeCheng kc = queryKeChengJpKey();
				String jgkey = DESCryptoServiceProvider.decrypt(kc.getJG(),BaseConfig.descMd51, BaseConfig.descMd52);
				String mess = "" + kc.getId() + kc.getXiaoLeiId()
						+ kc.getXiaoLei() + kc.getName() + jgkey;
				md5s3 = DESCryptoServiceProvider.toMD5("d" + mess + "eu");
				aesIv = md5s3.substring(2, 10) + md5s3.substring(13, 21);
				String temp = aesIv.substring(8, 12) + aesIv.substring(0, 4);
				md5s3 = DESCryptoServiceProvider.toMD5(temp + " " + kc.getId());
				aesKey = md5s3.substring(1, 9) + md5s3.substring(12, 20);

			}
			// Mode 4 swaps the roles: the mode 3 IV, with B replaced by V, serves as the key, and
			// the mode 3 key, with C replaced by S, serves as the IV for AESUtils.decryptA.
			String shi4key=aesIv.replace("B","V");
			String shi4Iv=aesKey.replace("C","S");

			result=AESUtils.decryptA(shi4key, shi4Iv, data);
		}

		// Turning null into "" lets callers use contains and equals on the result without a null
		// check.
		if(result==null)result="";
		return result;
	}

}
