/*
 * Stand-in for afinal's AjaxCallBack: the callbacks FinalHttp calls on the main looper.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
