package com.zalnozo.vsmobile.stubs;

import com.zalnozo.vsmobile.sthr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library "sthr". The translation catalogues can't be had, so
 * text comes back as given.
 */
@Implements(sthr.class)
public class ShadowSthr {

	static String folder;
	static String footer;
	static String language;

	/** VSApplication passes the cache folder three times, then the free build's footer text. */
	@Implementation
	protected void sthrinit(String rootFolder, String databaseFolder, String logFolder,
			String footerText, int paperWidth, int paperHeight, int footerHeight) {
		folder = rootFolder;
		footer = footerText;
	}

	@Implementation
	protected void sthrlang(String languageCode) {
		language = languageCode;
	}

	@Implementation
	protected String sthrtran(String text) {
		return text;
	}
}
