/*
 * Reads the app's settings from default SharedPreferences through one shared instance, so
 * setContext must be called before any getter. List settings are stored as strings and parsed to
 * int, with a per-setting default string used when nothing is saved. Label arrays come from
 * resources passed through sthr.translate, while value arrays are returned as stored. Index i of a
 * label array pairs with index i of its value array.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VSPreferences {
	
	public SharedPreferences preferences;
	public Context context;
	
	public static final String printerNameKey = "printerNameKey";
	public static final String colorModeKey = "colorModeKey";
	public static final String resolutionLevelKey = "resolutionLevelKey";
	public static final String mediaSizeKey = "mediaSizeKey";
	public static final String appendModeKey = "appendModeKey";
	public static final String duplexModeKey = "duplexModeKey";
	public static final String numberOfCopiesKey = "numberOfCopiesKey";
	public static final String ipaddressKey = "ipaddressKey";

	private static volatile VSPreferences sharedInstance = null;

	/**
	 * A plain field that starts false and is not read from preferences; VSEventTracker reads it
	 * when a session starts.
	 */
	public boolean isPaid = false;
	
	public static VSPreferences getInstance()
	{
		if (sharedInstance == null)
		{
			synchronized (VSPreferences.class)
			{
				if (sharedInstance == null)
				{
					sharedInstance = new VSPreferences();
				}
			}
		}
		return sharedInstance;
	}
	
	public void setContext(Context ctx)
	{
		context = ctx;
		preferences  = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String currentIpAddress()
    {
        return preferences.getString(ipaddressKey,  "none");
    }

	public String defaultColorModeValue()
	{
		return "0";
	}
	public int currentColorMode()
	{
		// parseInt throws NumberFormatException if the stored value is not an integer string; with
		// nothing saved, "0" gives 0.
		return Integer.parseInt(preferences.getString(colorModeKey, defaultColorModeValue()));
	}
	public CharSequence[] colorModeArray()
	{
		// The labels are translated on every call, item by item; the matching value array stays
		// untranslated.
		CharSequence[] items =context.getResources().getTextArray(R.array.colorModeArray);
		for (int i=0; i<items.length; i++)
		{
			items[i] = sthr.translate(items[i]);
		}
		return items;
	}
	public CharSequence[] colorModeValueArray()
	{
		return context.getResources().getTextArray(R.array.colorModeValueArray);
	}

	public String defaultResolutionLevelValue()
	{
		return "2";
	}
	public int currentResolutionLevel()
	{
		// With no saved value, the default "2" parses to 2.
		return Integer.parseInt(preferences.getString(resolutionLevelKey, defaultResolutionLevelValue()));
	}
	public CharSequence[] resolutionLevelArray()
	{
		CharSequence[] items =context.getResources().getTextArray(R.array.resolutionArray);
		for (int i=0; i<items.length; i++)
		{
			items[i] = sthr.translate(items[i]);
		}
		return items;
	}
	public CharSequence[] resolutionLevelValueArray()
	{
		return context.getResources().getTextArray(R.array.resolutionValueArray);
	}

	public String defaultMediaSizeValue()
	{
		return "0";
	}
	public int currentMediaSize()
	{
		return Integer.parseInt(preferences.getString(mediaSizeKey, defaultMediaSizeValue()));
	}
	public CharSequence[] mediaSizeArray()
	{
		CharSequence[] items =context.getResources().getTextArray(R.array.mediaSizeArray);
		for (int i=0; i<items.length; i++)
		{
			items[i] = sthr.translate(items[i]);
		}
		return items;
	}
	public CharSequence[] mediaSizeValueArray()
	{
		return context.getResources().getTextArray(R.array.mediaSizeValueArray);
	}

	public boolean appendModeOn()
	{
		return preferences.getBoolean(appendModeKey, false);
	}

	public boolean duplexModeOn()
	{
		return preferences.getBoolean(duplexModeKey, false);
	}
	
	public String currentPrinterName()
	{
		return preferences.getString(printerNameKey,  "none");
	}
	
	public int currentNumberOfCopies()
	{
		// Stored as a string like the list settings; with no saved value, "1" gives one copy.
		return Integer.parseInt(preferences.getString(numberOfCopiesKey, "1"));
	}

	/**
	 * Index i holds i+1, so the choices are "1" through "5".
	 */
	public CharSequence[] numberOfCopiesChoiceArray()
	{
		int n = 5;
		CharSequence[] items = new CharSequence[n];
		for(int i=0;i<n;i++)
			items[i] = Integer.toString(i+1);
		return items;
	}

}
