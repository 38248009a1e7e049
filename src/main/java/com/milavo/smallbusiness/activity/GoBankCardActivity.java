/*
 * Shows the activity_go_bank_card layout and nothing more; the activity keeps no state and handles
 * no input.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.os.Bundle;

import com.milavo.smallbusiness.R;

public class GoBankCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_bank_card);
	}
}
