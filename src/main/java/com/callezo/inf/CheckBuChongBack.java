/*
 * Callback that reports a single boolean finished flag.
 */
package com.callezo.inf;

public interface CheckBuChongBack {
	void callBack( boolean isFinish );
}
