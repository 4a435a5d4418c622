package com.zalnozo.vsmobile.free;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
