/*
 * Callback taking an int flag, with constants -1, 1 and 2 named Faiture, Success and Over.
 */
package com.callezo.inf;

public interface SyncDownloadBack {
	
	int Faiture = -1;
	int Success = 1;
	int Over    = 2;
	void callBack( int flag );
	
}
