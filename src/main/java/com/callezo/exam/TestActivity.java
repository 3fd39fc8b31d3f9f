/*
 * Shows the welcome layout, then encrypts a fixed HTML question snippet with the two configured
 * DES keys and displays the resulting ciphertext in an alert dialog.
 */
package com.callezo.exam;

import android.app.AlertDialog;
import android.os.Bundle;

import com.callezo.exam.activity.base.BCActivity;
import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.util.DESCryptoServiceProvider;

public class TestActivity extends BCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		

		String  text = "<div id=\"s1\"> <p>在证券自营业务中，证券买卖的时机、价格、数量由证券委托人决定， 但风险由证券公司承担。&nbsp;（ ）</p> </div> <div id=\"s2\"></div>";
		
		String eString = DESCryptoServiceProvider.encrypt(text, BaseConfig.descKey1, BaseConfig.descKey2);
		
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(eString);
		
		// create() builds the dialog from the builder's message, and show() displays it over this
		// activity.
		alert.create().show();
	}

}
