package com.zalnozo.vsmobile;

import android.os.AsyncTask;

import java.io.File;

/**
 * Like the camera import, but works on an in-memory frame buffer whose size is given by width and
 * height.
 */
public class FrameImportOperation extends AsyncTask<Object, Object, Object> {
	
	public byte[] buffer;
	public int width;
	public int height;

	@Override
	protected Object doInBackground(Object... params) {
		
        // import image
        sthr sth = sthr.getInstance();
        
        // variables
        int[] sharpness = new int[1];
        int[] crop = new int[8];
        int bpp;
        
        // bpp
    	switch (VSPreferences.getInstance().currentColorMode()) {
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
    	
    	// path for jpeg file
    	String jpegTempFilePath = VSDocumentManager.getInstance().documentPath();
    	// Clears the previous output so a stale file cannot be turned into a document.
    	new File(jpegTempFilePath).delete();
    	
    	// sharpness and cropping
        sth.sthrntoc(buffer, width, height, width, height, sharpness, crop);
        
        // process image
        sth.sthrntor(buffer, width, height, width, height, crop, jpegTempFilePath, null, bpp);
        
        // create document and save it 
		// Only a file produced by the convert step creates a document.
		if (new File(jpegTempFilePath).exists()) {
			VSDocumentManager.getInstance().createDocumentFromPhoto();
		}
		
		return null;
	}

}
