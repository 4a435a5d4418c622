/*
 * Opens the printer search through sthr off the main thread and returns its integer result.
 */
package com.zalnozo.vsmobile;

import android.os.AsyncTask;

class PrinterSearchOperation extends AsyncTask<Void, Void, Integer> {
	
	@Override
	public Integer doInBackground(Void... params) {
		
        // look for printers
        return sthr.getInstance().pthropen();		
	}
}
