/*
 * Runs the native scanner search on a background thread, opening a search handle and returning the
 * list of scanners found for it.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ScannerSearchOperation extends AsyncTask<Context, Object, List<VSScanner>> {
	
	@Override
	protected List<VSScanner> doInBackground(Context ... params) {		
		// Search for scanners using the native method
		sthr sth = sthr.getInstance();
		int hscan = sth.sthropen();
		return sth.getScannerList(hscan);
	}
}
