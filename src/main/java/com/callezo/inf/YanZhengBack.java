/*
 * Callback interface that hands a single boolean flag to its implementer.
 */
package com.callezo.inf;

public interface YanZhengBack {
	void callBack( boolean flag );
}
