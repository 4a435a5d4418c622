/*
 * Starts the shared main activity with the preferences flag set to unpaid.
 */
package com.zalnozo.vsmobile.free;

import android.os.Bundle;

import com.zalnozo.vsmobile.MainActivity;
import com.zalnozo.vsmobile.VSPreferences;

public class MainActivityFree extends MainActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Set before super.onCreate, so the base class's startup already sees the flag.
    	VSPreferences.getInstance().isPaid = false;
        super.onCreate(savedInstanceState);
    }
}
