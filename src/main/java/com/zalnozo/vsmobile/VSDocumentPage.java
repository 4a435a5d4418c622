/*
 * Holds one page's database fields and finds its image files through the shared manager's jdoc, so
 * VSDocumentManager.setContext must have run first. getBitmapForResolutionLevel decodes a
 * downsampled bitmap or returns null when the file is missing. delete removes the low, high and
 * raw files and then the page record.
 */
package com.zalnozo.vsmobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class VSDocumentPage {
	
	public int documentId;
	public int documentPageId;
	public int documentPageOrder;
	public int documentPageOrientation;
	public String documentPageCrop;

	public static int LowResolution = 0;
	public static int HighResolution = 1;
	public static int RawResolution = 2;
	public static int PDFVersion = 4;

    public String getBitmapPathForResolutionLevel(int resolutionLevel)
    {
        return VSDocumentManager.getInstance().jdoc.getImagePath(documentPageId, resolutionLevel);
    }

    public Bitmap getBitmapForResolutionLevel(int resolutionLevel)
    {
        System.gc();
    	Bitmap bitmap = null;
        String filename = getBitmapPathForResolutionLevel(resolutionLevel);
		if (new File(filename).exists())
		{
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2: a
	        // 4000x3000 file decodes as 2000x1500.
	        options.inSampleSize = 3;
			bitmap = BitmapFactory.decodeFile(filename, options);
		}
		return bitmap;
    }

    public void delete()
    {
    	// The loop covers levels 0 to 2 (low, high, raw); PDFVersion is 4, so it lies outside this
    	// range.
    	for (int i=LowResolution; i <= RawResolution; i++)
		{
            String filename = getBitmapPathForResolutionLevel(i);
			new File(filename).delete();
		}
		VSDocumentManager.getInstance().jdoc.deletePage(documentPageId);
    }
    
}
