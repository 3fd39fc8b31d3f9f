/*
 * Fetches updated question records in the background. post stores a Context and runs the task with
 * one string. doInBackground sends it through Http.postUpdateCuoTi and parses the reply with
 * XmlParse.pullCuotiGengxin. onPostExecute opens UpdateTiKuActivity with a non-empty list under
 * "obj". A null reply or a parse exception yields null, so nothing opens.
 */
package com.callezo.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.callezo.UpdateTiKuActivity;
import com.callezo.exam.db.TiKu;
import com.callezo.xml.XmlParse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateCuotiTask extends AsyncTask<String, Void, ArrayList<TiKu>>{
	
	public interface UpdateCuotiCallBack {
		void resultCallBck( List<TiKu> result );
	}
	
	private Context context;
	
	public void post( String shijian, Context context ) {
		this.context = context;
		// AsyncTask allows execute only once per instance, so each post needs a new task.
		execute( shijian );
	}

	@Override
	protected ArrayList<TiKu> doInBackground(String... params) {
		ArrayList<TiKu> tikus = null;
		Http http =  new Http();
		System.out.println("网络'");
		String resString = http.postUpdateCuoTi( params[0] );
		if( resString != null ) {
			try {
				tikus = XmlParse.pullCuotiGengxin( resString );
				System.out.println(tikus.size() + "size");
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tikus;
	}

	@Override
	protected void onPostExecute(ArrayList<TiKu> result) {
		if( result != null && result.size() > 0 ) {
			Intent it = new Intent( context, UpdateTiKuActivity.class );
			it.putExtra("obj", result);
			// Needed because the stored Context may not be an Activity.
			it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( it );
			super.onPostExecute(result);
		}
	} 
	
	
	
	
}
