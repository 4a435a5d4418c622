/*
 * Wraps Flurry analytics with event names, parameter key constants and static session and logging
 * calls. Every logged event is also written to the verbose log with its parameters. Activities
 * pair onStartSession and onEndSession, as VSDocumentPageActivity does in onStart and onStop.
 */
package com.zalnozo.vsmobile;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class VSEventTracker {

	/**
	 * A prefixed key is a parameter of the event named by its prefix; for example, Export_Type
	 * goes with Export. Scan_BPP and Print_BPP share the string "BPP" but belong to different
	 * events.
	 */
	public static final String Startup = "Startup";
	public static final String Startup_AppVersion = "AppVersion";
	public static final String Startup_SystemVersion = "SystemVersion";
	public static final String Startup_Model = "Model";
	public static final String Startup_Manufacturer = "Manufacturer";
	public static final String Startup_PreferredLanguage = "PreferredLanguage";
	public static final String Startup_Paid = "Paid";

	public static final String Scan = "Scan";
	public static final String Scan_Append = "Append";
	public static final String Scan_Error = "Error";
	public static final String Scan_ScanMode = "ScanMode";
	public static final String Scan_ScanModeUsed = "ScanModeUsed";
	public static final String Scan_DPI = "DPI";
	public static final String Scan_BPP = "BPP";
	public static final String Scan_MediaSize = "MediaSize";
	public static final String Scan_ScannerProtocol = "ScannerProtocol";
	public static final String Scan_ScannerName = "ScannerName";
	public static final String Scan_NumberOfPages = "NumberOfPages";
	
	public static final String Camera = "Camera";

	public static final String Print = "Print";
	public static final String Print_Manufacturer = "Manufacturer";
	public static final String Print_PrinterName = "PrinterName";
	public static final String Print_Protocol = "Protocol";
	public static final String Print_Duplex = "Duplex";
	public static final String Print_BPP = "BPP";
	public static final String Print_MediaSize = "MediaSize";
	public static final String Print_NumPages = "NumberOfPages";
	public static final String Print_NumCopies = "NumberOfCopies";
	public static final String Print_Error = "Error";

	public static final String Export = "Export";
	public static final String Export_Type = "ExportType";
	public static final String Export_TypeJPEG = "JPEG";
	public static final String Export_TypePDF = "PDF";

	public static final String MoveToDocument = "MoveToDocument";
	public static final String MergeDocument = "MergeDocument";
	public static final String DeleteDocument = "DeleteDocument";
	public static final String Rename = "Rename";

	public static void onStartSession(Context context)
	{
		// Paid and free installs report under separate keys, chosen from VSPreferences.isPaid at
		// each session start.
		if (VSPreferences.getInstance().isPaid)
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY_PAID");
		else
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY_FREE");
		VSLog.v("START SESSION");
	}

	public static void onEndSession(Context context)
	{
		FlurryAgent.onEndSession(context);
		VSLog.v("END SESSION");
	}

	/**
	 * The move picker passes null params; the string concatenation then logs the text null.
	 */
	public static void logEvent(String evt, Map<String, String> params)
	{
		VSLog.v("Event = "+evt+" - "+params);
        FlurryAgent.logEvent(evt, params);
	}
}
