/*
 * Prints every page of a document on a background thread through the sthr printer calls on the
 * handle pth, then logs a Print event and closes the handle. It picks the printer whose name
 * matches the preference and derives duplex, bits per pixel, copies and media size from
 * VSPreferences. It passes each page's raw-resolution bitmap path, and records the print call's
 * error code in the event instead of returning it.
 */
package com.zalnozo.vsmobile;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

class PrinterPrintOperation extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Printer handle used by every sthr call here and closed at the end; must be set before
	 * execute.
	 */
	public int pth;
	public VSDocument document;
	
	@Override
	public Void doInBackground(Void... params) {
		
        // printer to use
        sthr sth = sthr.getInstance();
        VSPreferences vspreferences = VSPreferences.getInstance();
        
        int printerIndex = 0;
        boolean duplexModeSupported = false;
        
        int numberOfPrinters[] = new int[1];
        sth.pthrgnpr(pth, numberOfPrinters);
        // If several printers share the preferred name the last wins; with no match index 0 is
        // used and duplex counts as unsupported.
        for (int i = 0; i < numberOfPrinters[0]; i++) {
        	String printerName[] = new String[1];
        	int duplexSupported[] = new int[1];
        	sth.pthrgnam(pth, i, printerName);
            sth.pthrginf(pth, i, null, duplexSupported);

            VSLog.v("Printer Name = " + printerName[0]);
            if (printerName[0].equals(vspreferences.currentPrinterName())) {
                printerIndex = i;
                duplexModeSupported = (duplexSupported[0] == 1);
            }
        }

        VSLog.v("Printer Index = " + printerIndex);
        
        // color
        int colorSupported[] = new int[1];
        int duplexSupported[] = new int[1];
        // Color and duplex support are queried again for the chosen index only to be logged.
        sth.pthrginf(pth, printerIndex, colorSupported, duplexSupported);

        VSLog.v("Color = " + colorSupported[0]);
        VSLog.v("Duplex = " + duplexSupported[0]);
        
        // bits per pixel from the color mode
        int bpp;
        switch (vspreferences.currentColorMode()) {
        case 0:
        	bpp = 1;
        	break;
        case 1:
        	bpp = 8;
        	break;
        default:
        	bpp = 24;
        	break;
        }
        
        // number of copies
        int numberOfCopies = vspreferences.currentNumberOfCopies();
        
        // Duplex needs both the preference and the matched printer's report; preference on with a
        // printer reporting 0 gives 0.
        int duplex = ((vspreferences.duplexModeOn() && duplexModeSupported) ? 1 : 0);
        
        if (duplex == 1) {
            VSLog.v("USE DUPLEX");
        } else {
            VSLog.v("DON'T USE DUPLEX");
        }
        
        // letter size
        int mediaSizeX = 215900;
        int mediaSizeY = 279400;
        // Media size preference 2 selects the second pair of dimensions; any other value keeps the
        // first.
        if (vspreferences.currentMediaSize() == 2) {
        	mediaSizeX = 210000;
        	mediaSizeY = 297000;
        }
        
        // cropping
        int[][] crop = null;
        
        // create arrays
        int count = document.pageArray.size();
        // Every page gets the same bits per pixel, so the BPP logged from the first entry stands
        // for all.
        int[] pageBPPArray = new int[count];
        String[] pageBitmapPathArray = new String[count];
        for (int i = 0; i < count; i++) {
        	pageBPPArray[i] = bpp;
        	VSDocumentPage documentPage = document.pageArray.get(i);
        	pageBitmapPathArray[i] = documentPage.getBitmapPathForResolutionLevel(VSDocumentPage.RawResolution);
        }
        
        // print
        int error = sth.pthrprin(pth, printerIndex, numberOfCopies, duplex, count, 
        		pageBitmapPathArray, pageBPPArray, crop, mediaSizeX, mediaSizeY);
        
        // printer information
        String printerName[] = new String[1];
        String printerManufacturer[] = new String[1];
        int printerProtocol[] = new int[1];
        
        // Name, manufacturer and protocol are read for the index actually printed to, which may
        // differ from the preference.
        sth.pthrgnam(pth, printerIndex, printerName);
        sth.pthrgmfg(pth, printerIndex, printerManufacturer);
        sth.pthrgpro(pth, printerIndex, printerProtocol);
        
		Map<String,String> eventMap = new HashMap<String,String>();
		eventMap.put("PrinterName", printerName[0]);
		eventMap.put("Manufacturer", printerManufacturer[0]);
		eventMap.put("Protocol", Integer.toString(printerProtocol[0]));
		eventMap.put("BPP", Integer.toString(pageBPPArray[0]));
		eventMap.put("NumberOfPages", Integer.toString(count));
        eventMap.put("NumberOfCopies", Integer.toString(numberOfCopies));

		eventMap.put("MediaSize", Integer.toString(vspreferences.currentMediaSize()));
		eventMap.put("Duplex", Integer.toString(duplex));
		
		eventMap.put("Error", Integer.toString(error));

		VSEventTracker.logEvent("Print", eventMap);
		
		// close printer
		sth.pthrclos(pth);
		
		return null;
	}
}
