/*
 * Builds the options screen by hand from preference cells stored in VSPreferences. When started
 * for the camera, the screen is built at once without scanner, resolution or media size cells.
 * Otherwise a spinner is shown while ScannerSearchOperation runs, and its callback on the main
 * thread fills the parallel name and address arrays and then builds the screen. Every stored
 * change rebuilds the screen through updatePreferences, and only while the activity is resumed, so
 * summaries follow the new values.
 */
package com.zalnozo.vsmobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Key of the boolean intent extra that selects the camera form of this screen; the camera
	 * activity sets it to true.
	 */
	public static String kUseCameraSettings = "kUseCameraSettings";
	private boolean useCameraSettings;
	
	/**
	 * Parallel arrays: index i in both, and in scannerList, comes from the same scanner. They stay
	 * null until the search finishes, and they become the entries and entry values of the scanner
	 * cell.
	 */
	private CharSequence[] scannerNameList;
	private CharSequence[] ipaddressList;
	
	List<VSScanner> scannerList;
	
	// The preference listener is registered only while the screen is resumed.
	private boolean resumed;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An absent extra reads as false, so the scanner search runs.
		useCameraSettings = this.getIntent().getBooleanExtra(kUseCameraSettings, false);

		setTitle(sthr.translate("Options"));
		addPreferencesFromResource(R.xml.preferences);
		
		// The camera form needs no scanner list, so the screen can be built straight away.
		if ( useCameraSettings ) {
			updatePreferences();
		}
		else {
			// The spinner fills the window on top of the preference list until the search callback
			// clears this layout.
			final LinearLayout spinnerLayout = new LinearLayout(this);
			spinnerLayout.setGravity(Gravity.CENTER);
			this.addContentView(spinnerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ProgressBar spinner = new ProgressBar(this);
			spinnerLayout.addView(spinner);
			
			// Start scanner search
			ScannerSearchOperation op = new ScannerSearchOperation(){
				// WE ARE IN THE MAIN THREAD!!!
				@Override
				public void onPostExecute(List<VSScanner> result) {
					spinnerLayout.removeAllViews();
					
					scannerList = result;
					
					// An empty result gives zero-length arrays, which later show the disabled "no
					// scanners found" cell.
					scannerNameList = new CharSequence[result.size()];
					ipaddressList = new CharSequence[result.size()];
					for ( int i = 0; i < result.size(); i++ ) {
						scannerNameList[i] = result.get(i).name;
						ipaddressList[i] = result.get(i).ipaddress;
					}
								
					updatePreferences();
				}
			};
			// The activity is passed as the Context parameter; the search itself runs off the main
			// thread.
			op.execute(this);
		}
		
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    resumed = true;
	    VSPreferences.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    resumed = false;
	    VSPreferences.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		VSEventTracker.onStartSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		VSEventTracker.onEndSession(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// While the scanner search runs there is no screen to rebuild; the search callback builds it.
		if ( useCameraSettings || scannerNameList != null ) {
			updatePreferences();
		}
	}

	@SuppressWarnings("deprecation")
	private void updatePreferences() {
		VSPreferences vspreferences = VSPreferences.getInstance();
		SharedPreferences settings = vspreferences.preferences;
		
		// The listener is removed while the screen is rebuilt, so the preference writes this
		// rebuild causes do not start it again, and it is registered again at the end if the
		// screen is resumed.
		settings.unregisterOnSharedPreferenceChangeListener(this);
		
		// The screen with key "preferenceScreen" comes from R.xml.preferences; clearing it first
		// keeps repeated rebuilds from adding duplicate cells.
		PreferenceScreen preferenceScreen = (PreferenceScreen)this.findPreference("preferenceScreen");
		
		preferenceScreen.removeAll();
		
		// Find the current selected scanner so we can show it
		VSScanner selectedScanner = null;
		
		// Scanner
		if ( useCameraSettings == false ) {
			if ( scannerNameList.length > 0 ) {
				// Falls back to the first scanner when the stored address matches none. With no
				// break, the last match wins if two scanners share an address; for example,
				// matches at 1 and 3 select 3.
				int indexOfSelectedScanner = 0;
				
				for ( int i = 0; i < ipaddressList.length; i++ ) {
					if ( vspreferences.currentIpAddress().equals(ipaddressList[i]) ) {
						indexOfSelectedScanner = i;
					}
				}
				
				// selectedScanner stays null in the camera form or when no scanners were found,
				// and that hides the double-sided cell below.
				selectedScanner = scannerList.get(indexOfSelectedScanner);
				
				ListPreference scannerPreferenceCell = new ListPreference(this);
				scannerPreferenceCell.setTitle(sthr.translate(getResources().getString(R.string.scanner)));
				scannerPreferenceCell.setSummary(scannerNameList[indexOfSelectedScanner]);
				scannerPreferenceCell.setEntries(scannerNameList);
				scannerPreferenceCell.setEntryValues(ipaddressList);
				scannerPreferenceCell.setKey(VSPreferences.ipaddressKey);
				// Until an address is stored, the first found scanner's address is the cell's
				// default.
				scannerPreferenceCell.setDefaultValue(ipaddressList[0]);
				
				preferenceScreen.addPreference(scannerPreferenceCell);
			}
			else {
				// A disabled text cell serves only as a label that cannot be tapped.
				EditTextPreference preference = new EditTextPreference(this);
				preference.setTitle(sthr.translate(getResources().getString(R.string.noScannersFound)));
				preference.setEnabled(false);
				preferenceScreen.addPreference(preference);
			}
		}

		// Resolution
		if ( useCameraSettings == false ) {
			int currentResolutionIndex = vspreferences.currentResolutionLevel();
			
			ListPreference preference = new ListPreference(this);
			preference.setTitle(sthr.translate(getResources().getString(R.string.resolution)));
			// The stored level is used as an index into the label array, so it must lie within
			// that array's bounds.
			preference.setSummary(vspreferences.resolutionLevelArray()[currentResolutionIndex]);
			preference.setEntries(vspreferences.resolutionLevelArray());
			preference.setEntryValues(vspreferences.resolutionLevelValueArray());
			preference.setDefaultValue(vspreferences.defaultResolutionLevelValue());
			// Choosing an entry writes its value under this key, which fires
			// onSharedPreferenceChanged and rebuilds the screen with the new summary.
			preference.setKey(VSPreferences.resolutionLevelKey);
			
			preferenceScreen.addPreference(preference);
		}
		
		// Color mode
		int currentPreferenceIndex = vspreferences.currentColorMode();
		
		ListPreference colorModePreferenceCell = new ListPreference(this);
		colorModePreferenceCell.setTitle(sthr.translate(getResources().getString(R.string.colorMode)));
		colorModePreferenceCell.setSummary(vspreferences.colorModeArray()[currentPreferenceIndex]);
		colorModePreferenceCell.setKey(VSPreferences.colorModeKey);
		colorModePreferenceCell.setEntries(vspreferences.colorModeArray());
		colorModePreferenceCell.setEntryValues(vspreferences.colorModeValueArray());
		colorModePreferenceCell.setDefaultValue(vspreferences.defaultColorModeValue());
		
		preferenceScreen.addPreference(colorModePreferenceCell);
		
		// Media size
		if ( useCameraSettings == false ) {
			int index = vspreferences.currentMediaSize();
			
			ListPreference preference = new ListPreference(this);
			preference.setTitle(sthr.translate(getResources().getString(R.string.mediaSize)));
			preference.setSummary(vspreferences.mediaSizeArray()[index]);
			preference.setEntries(vspreferences.mediaSizeArray());
			preference.setEntryValues(vspreferences.mediaSizeValueArray());
			preference.setDefaultValue(vspreferences.defaultMediaSizeValue());
			preference.setKey(VSPreferences.mediaSizeKey);
			
			preferenceScreen.addPreference(preference);
		}
		
		// Append mode
		if ( vspreferences.isPaid == true ) {
			CheckBoxPreference preference = new CheckBoxPreference(this);
			preference.setTitle(sthr.translate(getResources().getString(R.string.appendMode)));
			preference.setKey(VSPreferences.appendModeKey);
			
			preferenceScreen.addPreference(preference);	
		}

		// Double sided scanning
		if ( vspreferences.isPaid == true && selectedScanner != null && selectedScanner.supportsModeType(VSScannerMode.DuplexMode) ) {
			CheckBoxPreference preference = new CheckBoxPreference(this);
			preference.setTitle(sthr.translate(getResources().getString(R.string.doubleSided)));
			preference.setKey(VSPreferences.duplexModeKey);
			
			preferenceScreen.addPreference(preference);	
		}
		
		// A rebuild that runs while paused, such as a search that finishes after onPause, leaves
		// the listener off; onResume registers it again.
		if ( resumed ) {
			settings.registerOnSharedPreferenceChangeListener(this);
		}
	}
}
