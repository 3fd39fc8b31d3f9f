/*
 * On each start, syncs data from the currently cached database through UpdateCuotiTask, but only
 * on network type 1 and with a usable cache id. It reads a stored time value with
 * queryGengxinShijian, records a new one with cuotiGengxinShijian, and posts the earlier value.
 * Early exits stop the service; the normal path leaves it running. Any exception is logged and
 * swallowed.
 */
package com.callezo.exam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.BSQLiteHelper;
import com.callezo.exam.util.CommUtil;
import com.callezo.http.UpdateCuotiTask;

/**
 * 错题同步Service
 *
 */
public class UpdateCuotiService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		try{
			// 网络类型不为1时退出,缓存库ID为空、0或未设置(-1)时也退出
			if(CommUtil.getNetWorkType(this)!=1){
				this.stopSelf();
				return;
			}
			 
			// Concatenating with an empty string turns any CacheKcId, including null, into text,
			// so a null id becomes "null" and is caught by the check below.
			String kid=BaseConfig.CacheKcId+"";
			System.out.println("服务kid="+kid);
			if (kid.equals("") || kid.equals("null") || kid.equals("0") || kid.equals("-1")){
				this.stopSelf();
				return ;
			}
			
			//打开当前缓存的数据库
			String dataBasePath = CommUtil.openBaseUri(kid,this);
			BSQLiteHelper db =new BSQLiteHelper(dataBasePath);
			System.out.println("服务dataBasePath="+dataBasePath);
			String shijian=db.queryGengxinShijian();
			System.out.println("服务shijian="+shijian);
			//没有数据时退出
			if(shijian==null){
				this.stopSelf();
				return ;
			}
			//更新错题更新时间
			db.cuotiGengxinShijian();
			UpdateCuotiTask task = new UpdateCuotiTask();
			task.post(shijian, this);
		}catch(Exception e){
			 Log.e("ere","错误",e);
		}
		
		super.onStart(intent, startId);
	}

}
