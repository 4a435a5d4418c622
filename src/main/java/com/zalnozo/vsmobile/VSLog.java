/*
 * Writes verbose log messages under the shared vsmobile tag.
 */
package com.zalnozo.vsmobile;

import android.util.Log;

public class VSLog {
	
	public static void v(String s)
	{
		Log.v(VSDocumentManager.TAG, s);
	}
	
}
