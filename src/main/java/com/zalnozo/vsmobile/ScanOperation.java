package com.zalnozo.vsmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs one network scan off the UI thread; params[0] must be a Context, and the result is always
 * null, so callers read the image through progress updates and read the outcome from error.
 */
public class ScanOperation extends AsyncTask<Context, Bitmap, Bitmap> {
    
    public VSError error;
    
    @Override
    protected Bitmap doInBackground(Context... params) {
        // Keep track of data about this scan to report to analytics
        Map<String, String> eventMap = new HashMap<String, String>();

        // Reset first so a reused instance never reports a stale error; every exit path below
        // either keeps this or sets exactly one error.
        error = VSError.VSErrorNone;
        
        // Delete all previous sthr images
        Iterator<String> it = VSDocumentManager.getInstance().allSthrImagePaths().iterator();
        // Old images are removed before the WiFi check, so they are gone even when this scan fails
        // right away.
        while (it.hasNext()) {
            new File(it.next()).delete();
        }

        Context context = params[0];
        VSPreferences vspreferences = VSPreferences.getInstance();

        // Check to make sure we're connected to WiFi
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the WiFi link is checked; with WiFi off this returns before any native handle is
        // opened.
        if ( mWifi.isConnected() == false ) {
            error = VSError.VSErrorNoWiFi;
        }
        else {
            // Get an instance of sthr in order to get access to the native methods
            sthr sth = sthr.getInstance();
            
            // Scan the network looking for scanners
            int hscan = sth.sthropen();
            // A handle of 0 means the native open failed, and nothing is opened that would need
            // closing.
            if ( hscan == 0 ) {
                error = VSError.VSErrorUnknownError;
            }
            else {
                int[] numberOfScanners = new int[1];
                sth.sthrgnsc(hscan, numberOfScanners);
                // With no scanners found the handle is stopped and closed here, because the scan
                // path below is never reached.
                if ( numberOfScanners[0] <= 0 ) {
                    error = VSError.VSErrorNoScanners;
                    sth.sthrstop(hscan);
                    sth.sthrclos(hscan);
                }
                else {
                    // Grab some settings about the scan
                    // We cache these in-case the user changes something in the options before we've finished
                    // scanning/saving. We don't want something weird to happen if the settings were used
                    // as there are dependencies between them.
                    String selectedScanneripaddress = vspreferences.currentIpAddress();
                        
                    // Grab the index of the scanner
                    List<VSScanner> scannerList = sth.getScannerList(hscan);
                    // The index returned here goes straight into get(), so it must lie inside
                    // scannerList.
                    int selectedScannerIndex = sth.getScannerIndex(scannerList, selectedScanneripaddress);
                    VSScanner selectedScanner = scannerList.get(selectedScannerIndex);
                        
                    // Convert VS Mobile color mode to VS Scan color mode
                    int bpp = 0;
                    // Preference index to bits per pixel: 0 and 1 stay as they are, 2 becomes 8,
                    // and any other value becomes 24 bit color.
                    switch ( vspreferences.currentColorMode() ) {
                          case 0: bpp = 0; break;
                          case 1: bpp = 1; break;
                          case 2: bpp = 8; break;
                          default: bpp = 24; break;
                    }
                    
                    // Grab current resolution setting
                    int dpi = 75;
                    int resolution = vspreferences.currentResolutionLevel();
                    // Resolution levels other than 0 to 2 keep the 75 dpi default.
                    switch ( resolution ) {
                        case 0: dpi = 75; break;
                        case 1: dpi = 150; break;
                        case 2: dpi = 300; break;
                    }
                    
                    int scanmode = VSScannerMode.FlatbedMode;
                    // Duplex takes priority over ADF, and both need the paid flag; otherwise the
                    // flatbed is used.
                    if ( vspreferences.isPaid == true && selectedScanner.supportsModeType(VSScannerMode.DuplexMode) && vspreferences.duplexModeOn() ) {
                        scanmode = VSScannerMode.DuplexMode;
                    }
                    else if ( vspreferences.isPaid == true && selectedScanner.supportsModeType(VSScannerMode.ADFMode) ) {
                        scanmode = VSScannerMode.ADFMode;
                    }
                    
                    // Default of a whole page
                    int sbox_wid = 10200; // 10200pt = 8.5" * 1200pt/in
                    int sbox_hit = 16800; // 16800pt = 14" * 1200pt/in
                    
                    // For media size 0, use the width/height specified by the scanner mode
                    VSScannerMode mode = selectedScanner.modeWithType(scanmode);
                    int dpi_x = mode.dpi;
                    int mediaSize = vspreferences.currentMediaSize();
                    // Sizes 1 and 2 are given in inches times the mode's dpi. For example, at
                    // dpi_x 1200, size 1 is 10200 by 13200 and size 2 is 9924 by 14028 after
                    // truncation. Sizes above 2 keep the legal-page default.
                    if ( mediaSize == 0 ) {
                        sbox_wid = mode.width;
                        sbox_hit = mode.height;
                    }
                    else if ( mediaSize == 1 ) {
                        sbox_wid = (int) ( dpi_x * 8.5 );
                        sbox_hit = dpi_x * 11;
                    }
                    else if ( mediaSize == 2 ) {
                        sbox_wid = (int) ( dpi_x * 8.27 );
                        sbox_hit = (int) ( dpi_x * 11.69 );
                    }
                    
                    // A task cancelled before this point never starts the scanner; it stops and
                    // closes the search with VSErrorStopped further down.
                    if ( this.isCancelled() == false ) {
                        eventMap.put("Append", Boolean.toString(vspreferences.appendModeOn()));
                        eventMap.put("ScanMode", Integer.toString(scanmode));
                        eventMap.put("MediaSize", Integer.toString(mediaSize));
                        eventMap.put("BPP", Integer.toString(bpp));
                        eventMap.put("DPI", Integer.toString(dpi));
                        eventMap.put("ScannerName", selectedScanner.name);
                        eventMap.put("ScannerProtocol", Integer.toString(selectedScanner.protocol));
                          
                    	VSLog.v("Color Mode = " + bpp);

                    	sth.sthrstar(hscan, selectedScannerIndex, scanmode, bpp, dpi, 0, 0, sbox_wid, sbox_hit);

                    	int pageNumber[] = new int[1];
                    	int scanModeUsed[] = new int[1];
                    	int imageWidth[] = new int[1];
                    	int imageHeight[] = new int[1];
                    	int numpages[] = new int[1];

                    	// The buffer has a fixed size, and each status call fills it for the
                    	// current image.
                    	int[] imageBuffer = new int[668850];
                    	    
                    	int scanStatus= -1;
                    	Bitmap bitmap = null;
                          
                    	// sthrstat is polled while it returns a negative value, and the first pass
                    	// runs before any call because scanStatus starts at -1.
                    	for (scanStatus = -1; scanStatus < 0 ;scanStatus = sth.sthrstat(hscan, pageNumber, scanModeUsed, imageWidth, imageHeight, numpages, imageBuffer)) {
                        	if ( imageWidth[0] > 0  && null != imageBuffer) {
                        		// The bitmap is created from the first reported size and then
                        		// reused, so later frames assume the same width and height.
                        		if ( bitmap == null) {                                                             
        	                        bitmap = Bitmap.createBitmap(imageWidth[0], imageHeight[0], Bitmap.Config.ARGB_8888);                                                                                                                                    
        	                    }                                                                         
        	                    bitmap.setPixels(imageBuffer, 0, imageWidth[0], 0 , 0 , imageWidth[0], imageHeight[0]);                                              
	                            
        	                    // The cancel check comes after the pixel copy and breaks out of
        	                    // the loop, but the code still falls through to the stop, close
        	                    // and document creation below.
        	                    if ( this.isCancelled() == true ) {
                                    error = VSError.VSErrorStopped;
                            		VSLog.v("STOPPING SCANNING");
                                    break;
        	                    }
        	                    
        	                    if ( bitmap != null ) {
        	                        this.publishProgress(bitmap);
        	                    }
                          	}
                          
          	              	VSLog.v("Scanning... width = " + imageWidth[0] + ", height = " + imageHeight[0] + ", numLines = " + numpages[0]);
                    	}
            	        
            	        // Stop comes before close, in the same order as the no-scanner path.
            	        sth.sthrstop(hscan);
            	        sth.sthrclos(hscan);
                	    
            	        // Send results to analytics
                	    eventMap.put("NumberOfPages", Integer.toString(numpages[0]));
                	    eventMap.put("ScanModeUsed", Integer.toString(scanModeUsed[0]));
                	    VSEventTracker.logEvent("Scan", eventMap);
                	     
                	    // Break out all the scans we just did into individual documents
                	    VSDocumentManager.getInstance().createDocumentFromScans();
                    }
                    else {
                        error = VSError.VSErrorStopped;
                        sth.sthrstop(hscan);
                        sth.sthrclos(hscan);
                    }
                }
            }
        }
        
        return null;
    }
    
}
