package com.zalnozo.vsmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the crop layout and its options menu.
 */
public class VSCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vscrop);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vscrop, menu);
		return true;
	}

}
