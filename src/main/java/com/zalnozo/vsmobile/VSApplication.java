package com.zalnozo.vsmobile;

import android.app.Application;

/**
 * Sets up the singletons and the native library once for the whole process, before any activity
 * runs.
 */
public class VSApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Make the Preferences singleton aware of the context so it can load
		// the preferences (and set default values if needed)
		VSPreferences.getInstance().setContext(this);
		
		// Make the Documents singleton aware of the context so it can load
		// the documents (and perform any imports)
		VSDocumentManager.getInstance().setContext(this);
		
		String rootdir = getCacheDir().getAbsolutePath();
		rootdir += "/";

		// Init the sthr library
		int paperw = 215900;
		int paperh = 279400;
		String footer = null;
		int footerheight = 1;
		
		// Only the free version gets a footer; a paid build passes null.
		if ( VSPreferences.getInstance().isPaid == false ) {
			footer = "Scanned with VueScan Mobile - Download for free at www.scanner-app.example/mobile";
		}
		
		sthr.getInstance().sthrinit(rootdir, rootdir, rootdir, footer, paperw, paperh, footerheight);
	}
}
