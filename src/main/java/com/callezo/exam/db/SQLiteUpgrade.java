/*
 * Brings a database schema in line with the app's versionCode, which is tracked in the banben
 * column of K_KeCheng; it borrows the caller's database and closes it after a migration.
 */
package com.callezo.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callezo.exam.util.CommUtil;

public class SQLiteUpgrade {

    private SQLiteDatabase db;
    
    public SQLiteUpgrade(SQLiteDatabase db){
	this.db = db;
    }

      /**
       * Returns true only after a migration; it returns false when the versions match, the package
       * lookup fails, or K_KeCheng is empty. Example: stored 55 and app 60 runs the four ALTERs,
       * steps the counter to 59, stores 60 and closes db.
       */
      public boolean sqliteVersionUpdate(Context context){
       boolean ret=false;
       PackageManager pm = context.getPackageManager();
       int dbCodeOld = getSqlVersion();
       int appVersion = 0;
	try {
		appVersion =pm.getPackageInfo(context.getPackageName(), 0).versionCode;
	} catch (PackageManager.NameNotFoundException e) {
            CommUtil.toast(context, "获取软件版本异常.");
            e.printStackTrace();
            return ret;
	}
	if (dbCodeOld == -1){
	    CommUtil.toast(context, "获取数据库版本异常.");
	}else{
	    System.out.println(appVersion+"---"+dbCodeOld);
	    if (appVersion != dbCodeOld){
		int codeNow = dbCodeOld;
		String sql = "";
		// Each ALTER has its own try, so a column that already exists does not stop the others
		// from being added.
		if (codeNow == 55){
		    try {
			sql = "alter table K_TiKu add zuotilog int default 0";
			db.execSQL(sql);
		    } catch (RuntimeException re) {
		    }
		    try {
			sql = "alter table K_TiKu add updateTime text";
			db.execSQL(sql);
		    } catch (RuntimeException re) {
		    }
		    try {
			sql = "alter table K_TiKu add shangci int default 0";
			db.execSQL(sql);
		    } catch (RuntimeException re) {
		    }
		    try {
			sql = "alter table K_TiKu add yaojixu int default 0";
			db.execSQL(sql);
		    } catch (RuntimeException re) {
		    }
		    codeNow = 56;
		}
		// These steps only advance the counter.
		if (codeNow == 56){
		    codeNow = 57;
		}
		if (codeNow == 57){
		    codeNow = 58;
		}
		if (codeNow == 58){
		    codeNow = 59;
		}
		
		// Stores appVersion, so the next call finds no difference and returns false.
		updateSqlVersion(appVersion);
		if (db != null){
		    db.close();
		}
		return true;
	    }
	}
	return ret;
    }

    /**
     * 获取数据库的sql版本
     */
    private int getSqlVersion(){
	int vserionCode = -1;
	// Walks every row and keeps the last row's banben; -1 remains only when the table has no rows.
	Cursor cursor = db.rawQuery("select banben from K_KeCheng",null);
	while (cursor.moveToNext()) {		    
	    vserionCode = cursor.getInt(0);
	}
	cursor.close();
	return vserionCode;
    }
    
    /**
     * 更新sql数据库的版本
     */
    private int updateSqlVersion(int versionCode){	
	ContentValues cv = new ContentValues();
	cv.put("banben", versionCode);
	// A null where clause updates every K_KeCheng row, and the call returns how many rows changed.
	int result = db.update("K_KeCheng", cv, null, null);
	return result;
    }
    
	//回滚版本
		public void backVersion(){
			// With banben at 56, the next update starts past the 55 step, so the K_TiKu ALTERs are
			// not rerun; any error here is ignored.
			String backSql = "update K_KeCheng set banben=56";
			try {
				db.execSQL(backSql);
			} catch (Exception e) {
			}
		}
}
