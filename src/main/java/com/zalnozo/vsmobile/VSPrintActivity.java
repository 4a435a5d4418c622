/*
 * Print-options screen for one document, picked from the document manager by the index passed in
 * the launching intent. While a printer search runs, a spinner hides the list and the print
 * button. The handle the search returns is kept in pth, and the preference list is built from
 * printer details queried through sthr with that handle. The list is rebuilt whenever a shared
 * preference changes while the screen is resumed. Pressing print passes the handle and the
 * document to a print operation, which finishes the screen when it completes. Whatever handle is
 * still held when the screen is destroyed is closed there.
 */
package com.zalnozo.vsmobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

public class VSPrintActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private PreferenceScreen preferenceScreen;
	public static String documentIndexKey = "documentIndexKey";
	private VSDocument document;
	/**
	 * Printer handle from the search. Zero means none is held: the search has not delivered one
	 * yet, or it was handed to a print operation. Only a positive value is queried or closed.
	 */
	private int pth;
	/**
	 * Kept as a field so onDestroy can cancel a search that is still running.
	 */
	private PrinterSearchOperation pso;
	// The preference listener is registered only while the screen is resumed.
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsprint);

		setTitle(sthr.translate("Print"));

		// The index is read under VSDocumentActivity's key, not this class's own. When the extra
		// is missing it defaults to 0, which selects the first document.
		int documentIndex = getIntent().getIntExtra(VSDocumentActivity.documentIndexKey, 0);
		document = VSDocumentManager.getInstance().allDocuments().get(documentIndex);
		
		// Starts empty. updatePreferences fills it and binds it to the list view each time it
		// runs.
		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);

		Button printButton = (Button)findViewById(R.id.printButton);
		printButton.setText(sthr.translate(printButton.getText()));
		
		// The print button stays hidden until a handle arrives, so printing cannot start with pth
		// still 0.
		showSpinner(true);

		pso = new PrinterSearchOperation()
		{
			@Override
			public void onPostExecute(Integer result) 
			{
				showSpinner(false);
				// pth must be set before updatePreferences runs, because that method builds
				// nothing while pth is 0.
				pth = result.intValue();
				VSLog.v("Result = " + result.intValue());
				updatePreferences();
			}

			// A search that ends after the screen is gone closes its handle here; one that never
			// started gives null.
			@Override
			public void onCancelled(Integer result)
			{
				if(result != null && result.intValue() > 0)
					sthr.getInstance().pthrclos(result.intValue());
			}
		};
		
		pso.execute();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		resumed = true;
		VSPreferences.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		resumed = false;
		VSPreferences.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		VSEventTracker.onStartSession(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		VSEventTracker.onEndSession(this);
	}

	/**
	 * The handle stays open while the screen is only stopped, so it still prints on return.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a search that is still running when the screen goes away. The close below only
		// covers a handle that was already delivered to pth.
		pso.cancel(false);

		// This is skipped after a print has started, because printButtonPressed zeroes pth once
		// the print operation owns the handle.
		if(pth > 0)
		{
			VSLog.v("Stopping printer thread");
			sthr.getInstance().pthrclos(pth);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
		// Every change, whatever the key, rebuilds the whole screen, so each summary reflects the
		// stored value.
		updatePreferences();
	}
	
	/**
	 * Exactly one side is visible at a time: the spinner, or the list together with the print
	 * button.
	 */
	public void showSpinner(boolean showSpinner)
	{
		ProgressBar spinner  = (ProgressBar) findViewById(R.id.progressBar);
		ListView   list      = (ListView)findViewById(android.R.id.list);
		Button     button    = (Button)findViewById(R.id.printButton);
		
		if(showSpinner)
		{
			spinner.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
		}
		else
		{
			spinner.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		}
	}

	private void updatePreferences()
	{
		VSPreferences preferences = VSPreferences.getInstance();
		SharedPreferences sharedPreferences = preferences.preferences;
		// Unregistered while rebuilding so preference writes during the rebuild cannot re-enter
		// this method. It is registered again at the end, even when pth is 0, if the screen is
		// resumed.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		// With pth at 0 the screen is simply left empty. Nothing is added until a handle exists.
		preferenceScreen.removeAll();
		
		if(pth > 0)
		{
			int printerIndex;
			// One-element arrays serve as out-parameters. The native calls write their result into
			// element 0.
			String[] name = new String[1];
			int[] color = new int[1];
			int[] duplex = new int[1];
			int supportsDuplex = 0;
			int numPrinters[] = new int[1];
			sthr sth = sthr.getInstance();
			String printerNameArray[];
			
			sth.pthrgnpr(pth, numPrinters);
			printerNameArray = new String[numPrinters[0]];
			
			// This stays 0 when no printer's name matches the saved one, so the summary then shows
			// the first printer.
			printerIndex = 0;
			
			for(int p = 0;p < numPrinters[0];p++)
			{
				sth.pthrgnam(pth, p, name);
				sth.pthrginf(pth, p, color, duplex);
				
				// If several printers share the saved name, the last one wins. supportsDuplex
				// follows only the matched printer and stays 0 when none matches.
				if(name[0].equals(preferences.currentPrinterName()))
				{
					printerIndex = p;
					
					if(duplex[0] == 1)
						supportsDuplex = 1;
					else
						supportsDuplex = 0;
				}
				
				printerNameArray[p] = name[0];
			}
			
			// A search that found no printer lists none.
			if(numPrinters[0] > 0)
			{
				ListPreference lp = new ListPreference(this);
				lp.setTitle(sthr.translate(this.getResources().getString(R.string.printer)));
				lp.setEntries(printerNameArray);
				lp.setEntryValues(printerNameArray);
				lp.setKey(VSPreferences.printerNameKey);
				// The default is the first printer found.
				lp.setDefaultValue(printerNameArray[0]);
				lp.setSummary(printerNameArray[printerIndex]);
				this.preferenceScreen.addPreference(lp);
			}
			
			// color mode
	        int currentIndex = preferences.currentColorMode();
	        ListPreference list = new ListPreference(this);
	        list.setTitle(sthr.translate(this.getResources().getString(R.string.colorMode)));
	        list.setSummary(preferences.colorModeArray()[currentIndex]);
	        list.setKey(VSPreferences.colorModeKey);
	        list.setEntries(preferences.colorModeArray());
	        list.setEntryValues(preferences.colorModeValueArray());
	        list.setDefaultValue(preferences.defaultColorModeValue());
	        this.preferenceScreen.addPreference(list);
		
    		// media size
        	currentIndex = preferences.currentMediaSize();
            list = new ListPreference(this);
            list.setTitle(sthr.translate(this.getResources().getString(R.string.mediaSize)));
            list.setSummary(preferences.mediaSizeArray()[currentIndex]);
            list.setEntries(preferences.mediaSizeArray());
            list.setEntryValues(preferences.mediaSizeValueArray());
            list.setDefaultValue(preferences.defaultMediaSizeValue());
            list.setKey(VSPreferences.mediaSizeKey);
            preferenceScreen.addPreference(list);
        	
            // number of copies
            currentIndex = preferences.currentNumberOfCopies();
            list = new ListPreference(this);
            list.setTitle(sthr.translate(this.getResources().getString(R.string.numberOfCopies)));
            list.setSummary(Integer.toString(currentIndex));
            list.setEntries(preferences.numberOfCopiesChoiceArray());
            list.setEntryValues(preferences.numberOfCopiesChoiceArray());
            list.setDefaultValue("1");
            list.setKey(VSPreferences.numberOfCopiesKey);
            preferenceScreen.addPreference(list);
        	
            // The double-sided checkbox appears only when the matched printer reported a duplex
            // value of exactly 1.
            if(supportsDuplex == 1)
            {
            	// duplex mode
            	CheckBoxPreference cb = new CheckBoxPreference(this);
            	cb.setTitle(sthr.translate(this.getResources().getString(R.string.doubleSided)));
            	cb.setKey(VSPreferences.duplexModeKey);
            	this.preferenceScreen.addPreference(cb);
            }
            
            ListView listView = (ListView)findViewById(android.R.id.list);
            // Binding attaches the rebuilt screen to the layout's android.R.id.list view.
            preferenceScreen.bind(listView);
		}
        
        // Registration is restored only while resumed. This keeps the rule that the listener is
        // never registered after onPause.
        if(resumed)
        	preferences.preferences.registerOnSharedPreferenceChangeListener(this);	        
	}
	
	/**
	 * Shows the spinner, hides the button and starts the print operation. When the operation
	 * completes, the activity requests garbage collection and closes itself.
	 */
	public void printButtonPressed(View view)
	{
		showSpinner(true);
		
		PrinterPrintOperation ppo = new PrinterPrintOperation()
		{
			@Override
			public void onPostExecute(Void result) 
			{
				System.gc();
				finish();
			}
		};

		// Hands the handle to the print operation and clears pth, so onDestroy will not close it
		// while printing runs.
		ppo.pth = pth;
		pth = 0;
		// The document is the one chosen in onCreate from the intent index.
		ppo.document = document;
		ppo.execute();
	}
}
