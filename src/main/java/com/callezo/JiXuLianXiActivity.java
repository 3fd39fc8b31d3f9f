/*
 * Shows the question layout used by the exam screens, without loading data or wiring any views.
 */
package com.callezo;

import android.os.Bundle;

import com.callezo.exam.R;
import com.callezo.exam.activity.base.BCActivity;

public class JiXuLianXiActivity extends BCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx);
	}

}
