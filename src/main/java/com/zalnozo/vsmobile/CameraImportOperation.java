/*
 * Turns camera image bytes into a new document on a background thread. The bytes go to a temporary
 * cache file, sthr reads that file to fill rotation and crop values, then writes the processed
 * image to the document path, and a document is created only if that file appears.
 */
package com.zalnozo.vsmobile;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraImportOperation extends AsyncTask<String, Object, Object> {
	
	/**
	 * Must be set before execute; written unchanged to the temporary file.
	 */
	public byte[] buffer;

	@Override
	protected Object doInBackground(String... params) {
		
        // import image
        sthr sth = sthr.getInstance();
        
        // write raw image to temp file
        File rawTempFile = null;
        try {
	        File outputDir = VSDocumentManager.getInstance().context.getCacheDir();
	        rawTempFile = File.createTempFile("vuescan-camera", "raw", outputDir);
        } catch (Exception e) {return null;}
        
        try {
	        FileOutputStream stream = new FileOutputStream(rawTempFile.getPath());
	        try {
	        	stream.write(buffer);
	        } finally {
	        	stream.close();
	        }
        } catch (IOException e) {}
        
        // variables
        int[] rotation = new int[1];
        int[] crop = new int[8];
        int bpp;
        
        // bpp
    	switch (VSPreferences.getInstance().currentColorMode()) {
        // Color mode 0 gives 1 bit per pixel, 1 gives 8, any other value 24.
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
        
        // Removing the old file first means the exists check below sees only this run's output.
        String jpegTempFilePath = VSDocumentManager.getInstance().documentPath();
    	new File(jpegTempFilePath).delete();
        
        // rotation and cropping
        sth.sthrjtoc(rawTempFile.getPath(), rotation, crop);

        // process image
        sth.sthrjtor(rawTempFile.getPath(), crop, jpegTempFilePath, null, bpp);
        
        // create document and save it 
		if (new File(jpegTempFilePath).exists()) {
			VSDocumentManager.getInstance().createDocumentFromPhoto();
		}
		
		rawTempFile.delete();
        
		return null;
	}

}
