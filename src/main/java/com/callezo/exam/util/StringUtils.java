/*
 * Static helpers that turn server replies into UI effects. parseString passes raw text to
 * CommUtil.pullJiHuoMa and splits the result on '|' into a code, an info text, an optional tip and
 * an optional link. It shows the tip in a MarqueeText and returns false only for a code other than
 * "10". splitByStrig rewrites a progress string, and isEmail checks an address against a regex.
 * The link is held in a static field, so every click listener opens the link from the most recent
 * reply.
 */
package com.callezo.exam.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import com.callezo.exam.view.MarqueeText;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class StringUtils {
	private static String tipUrl;
	
	public static String splitByStrig( String text ) {
		int index = text.lastIndexOf( "/" );
		// Keeps everything from the last '/': "3/12" gives "/12", so the result is "已做/总数 0/12".
		// Text without '/' makes index -1, and substring then throws.
		String mStr = text.substring( index, text.length() );
		return "已做/总数 0" + mStr;
	}
	
	
	public static boolean parseString ( String text, final Context context, MarqueeText tv) {
		// Only a code other than "10" clears this flag. The null and exception branches show a
		// toast but still return true.
		boolean isResult = true;
		try {
			String pulled = CommUtil.pullJiHuoMa( text );
			if( pulled != null ) {
				// The pipe is escaped because split takes a regex. With fewer than two parts,
				// splits[1] throws, and the generic catch turns that into a toast.
				String[] splits = pulled.split("\\|");
				String code = splits[0];
				String info = splits[1];
				String msg1 = "";
				String msg2 = "";
				
				if( splits.length > 2 ) {
					msg1 = splits[2];
				}
				if( splits.length > 3 ) {
					msg2 = splits[3];
					if( msg2.startsWith("http://") ) {
						tipUrl = msg2;
					} else {
						tipUrl = "http://" + msg2;
					}
				}
				
				if( !msg1.equals("") ) {
					tv.setVisibility(android.view.View.VISIBLE);
					tv.setText( msg1 );
					if( !msg2.equals("") ) {
						// setFlags replaces all paint flags with underline alone, marking the tip
						// as clickable.
						tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();        
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse(tipUrl);   
								intent.setData(content_url);  
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
					}
				}
				if( code.equals("10") ) {
					isResult = true;
				} else {
					CommUtil.toast(context, info);
					isResult = false;
				}
			} else {
				CommUtil.toast(context, "服务器错误,500");
			}
		} catch (XmlPullParserException e) {
			CommUtil.toast(context, "Xml:" + e.getMessage());
			e.printStackTrace();
			
		} catch (IOException e) {
			CommUtil.toast(context, "Io:" + e.getMessage());
			e.printStackTrace();
			
		} catch (Exception e) {
			CommUtil.toast(context, "Exception:" + e.getMessage());
			e.printStackTrace();
			
		}
		return isResult;
	}
	
	/**
	   * 验证Email
	   * @param strEmail 
	   * @return 验证成功返回true，验证失败返回false
	   */
	  public static boolean isEmail(String strEmail){
		  String strPattern = "^([a-z0-9A-Z]+[-|\\._]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		  Pattern p = Pattern.compile(strPattern);
		  Matcher m= p.matcher(strEmail);
		  return m.matches();
	  }
}
