/*
 * firstManager has an empty body, so calling it has no effect.
 */
package com.callezo.exam.manager;

import com.callezo.exam.db.BSQLiteHelper;

public class VersionManager {
	
	public void firstManager(BSQLiteHelper db){
	}
}
