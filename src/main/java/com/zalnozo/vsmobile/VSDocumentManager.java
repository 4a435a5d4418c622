/*
 * Manages scanned and photographed documents kept in the app's cache directory, linking files on
 * disk to the jdocm document store and the sthr image calls. setContext must run before the other
 * methods, because it sets cachesDirectory and opens the shared jdoc store whose getImagePath
 * gives each page's file paths. Images become pages as follows: a document is created, or the last
 * one is reused in append mode; a page is added for each image; the image is moved to the page's
 * raw path; and high and low resolution images are rendered from it. Exports write a file under
 * external storage, set its mode to 644 and hand it to a share chooser, and log an analytics event
 * only when the chooser starts.
 */
package com.zalnozo.vsmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VSDocumentManager {

	public jdocm jdoc;
	public Context context;
	public String cachesDirectory;
	public static final String TAG = "vsmobile";

	/**
	 * The field is volatile and getInstance checks it twice, so threads racing on first use create
	 * only one instance and see it fully built.
	 */
	private static volatile VSDocumentManager sharedInstance = null;

	public static VSDocumentManager getInstance()
	{
		if (sharedInstance == null)
		{
			synchronized (VSDocumentManager.class)
			{
				if (sharedInstance == null)
				{
					sharedInstance = new VSDocumentManager();
				}
			}
		}
		return sharedInstance;
	}

	/**
	 * Call this before anything that uses cachesDirectory or jdoc. Each call replaces jdoc with a
	 * new store opened on datastore.sql in the cache directory.
	 */
	public void setContext(Context ctx)
	{
		context = ctx;
		cachesDirectory = context.getCacheDir().getAbsolutePath();
        jdoc = new jdocm();
        jdoc.open(cachesDirectory+"/datastore.sql");
        jdoc.setDocumentsDirectory(cachesDirectory+"/");
	}

	public boolean hasDocument()
	{
		return new File(documentPath()).exists();
	}

	/**
	 * hasDocument, documentBitmap and createDocumentFromPhoto all share this one fixed path, which
	 * is valid only after setContext has set cachesDirectory.
	 */
	public String documentPath()
	{
		return new File(cachesDirectory, "vuescan_01.jpg").getAbsolutePath();
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap documentBitmap()
	{
		return BitmapFactory.decodeFile(documentPath());
	}

	/**
	 * Returns scanned raw images named "vuescan*.raw" in the cache directory, in name order, which
	 * is scan order; listFiles returns null if the directory cannot be read, so the loop would
	 * then throw.
	 */
	public List<String> allSthrImagePaths()
	{
		List<String> filePaths = new ArrayList<String>();
		File folder = new File(cachesDirectory + "/");
		File[] listOfFiles = folder.listFiles();
		Arrays.sort(listOfFiles);
		for (int i = 0; i < listOfFiles.length; i++)
		{
		  if (listOfFiles[i].isFile())
		  {
			String targetFile = listOfFiles[i].getName();
			if (targetFile.startsWith("vuescan") && targetFile.endsWith(".raw"))
			{
				filePaths.add(new File(cachesDirectory, targetFile).getAbsolutePath());
			}
		  }
		}
		return filePaths;
	}

	/**
	 * The three arrays are parallel and sized by numberOfDocuments, so index i in each describes
	 * the same document. Each document then loads its pages through allPages, which makes one page
	 * query per document.
	 */
	public List<VSDocument> allDocuments()
	{
		jdocm doc = new jdocm();
		List<VSDocument> documentList = new ArrayList<VSDocument>();
		int numDocuments = doc.numberOfDocuments();
		int[] documentIds=new int[numDocuments];
		int[] documentOrder=new int[numDocuments];
		String[] documentNames=new String[numDocuments];
		doc.allDocuments(documentIds, documentOrder, documentNames);
		for(int i=0; i < numDocuments; i++)
		{
			VSDocument document = new VSDocument();
			document.documentId = documentIds[i];
			document.documentOrder = documentOrder[i];
			document.documentName = documentNames[i];
			document.pageArray = allPages(document.documentId);
			documentList.add(document);
		}
	    return documentList;
	}

	/**
	 * Works the same way as allDocuments, with four parallel arrays per page. Every page built
	 * here carries the documentId that was passed in.
	 */
	public List<VSDocumentPage> allPages(int documentId)
	{
		jdocm doc = new jdocm();
		List<VSDocumentPage> pageList = new ArrayList<VSDocumentPage>();
		int numPages = doc.numberOfPages(documentId);
		int[] documentPageIds=new int[numPages];
		int[] documentPageOrders=new int[numPages];
	    int[] documentPageOrientations=new int[numPages];
	    String[] documentPageCrops=new String[numPages];
	    doc.allDocumentPages(documentId, documentPageIds, documentPageOrders, documentPageOrientations, documentPageCrops);
	    for(int i=0; i < numPages; i++)
	    {
	    	VSDocumentPage page = new VSDocumentPage();
	    	page.documentId = documentId;
	    	page.documentPageId = documentPageIds[i];
	    	page.documentPageOrder = documentPageOrders[i];
	    	page.documentPageOrientation = documentPageOrientations[i];
	    	page.documentPageCrop = documentPageCrops[i];
	    	pageList.add(page);
	    }
        return pageList;
	}

	/**
	 * Every vuescan*.raw file in the cache becomes a page, in file name order.
	 */
	public void createDocumentFromScans()
	{
		List<String> imageList = allSthrImagePaths();
		createDocumentFromImageList(imageList);
	}

	/**
	 * Does nothing when the photo file is absent. Otherwise the photo becomes a one-page addition.
	 */
	public void createDocumentFromPhoto()
	{
		if (new File(documentPath()).exists())
		{
			List<String> imageList = new ArrayList<String>();
			imageList.add(documentPath());
			createDocumentFromImageList(imageList);
		}
	}

	/**
	 * For each image, the code derives sibling .thm and .pdf paths, creates a page, moves the
	 * image to the page's raw path, and renders the high resolution JPEG at reduction 1. It
	 * renders the low resolution image with a width-based reduction unless a ready-made thumbnail
	 * exists. It moves a generated PDF in when one exists.
	 */
	public void createDocumentFromImageList(List<String> imageList)
	{
		jdocm doc = new jdocm();
		sthr sth = sthr.getInstance();
		int documentId = 0;
		if (VSPreferences.getInstance().appendModeOn())
			documentId = doc.lastDocumentId();
		// 0 means no document here, whether append mode is off or lastDocumentId found none;
		// either way a new document is created.
		if (documentId==0)
			documentId = doc.newDocument();
		Iterator<String> it = imageList.iterator();

		while (it.hasNext())
		{
			String imagePath = it.next();
			// For example, /cache/vuescan_02.raw gives /cache/vuescan_02.thm here and
			// /cache/vuescan_02.pdf below.
			String generatedThumbnailFilePath = changeExtension(imagePath, "thm");
			String generatedPdfFilePath = changeExtension(imagePath, "pdf");
			VSLog.v("generatedPdfFilePath = "+generatedPdfFilePath);
			VSLog.v("Exists = "+(new File(generatedPdfFilePath).exists()));
			int pageId = doc.newDocumentPage(documentId);
            String rawFilePath = jdoc.getImagePath(pageId,VSDocumentPage.RawResolution);
            String highResFilePath = jdoc.getImagePath(pageId, VSDocumentPage.HighResolution);
            String lowResFilePath = jdoc.getImagePath(pageId, VSDocumentPage.LowResolution);
            String pdfFilePath = jdoc.getImagePath(pageId, VSDocumentPage.PDFVersion);

            // After this move the image is no longer at imagePath, so every later step reads
            // rawFilePath instead.
            new File(imagePath).renameTo(new File(rawFilePath));
			
			int[] xpix = new int[1];
			int[] ypix = new int[1];
			int[] dpi = new int[1];
			int[] bpp = new int[1];
			// The one-element arrays act as out parameters; only xpix[0] and bpp[0] are read
			// below.
			sth.sthrgdim(rawFilePath, xpix, ypix, dpi, bpp);
			
			sth.sthrrtoj(rawFilePath, bpp[0], null, highResFilePath, 1);
			
			// A thumbnail produced next to the source image is moved in as the low resolution file
			// instead of being rendered.
			if (!new File(generatedThumbnailFilePath).exists())
			{
				// double the reduction until the thumbnail is narrower than 500 pixels (at most 16)
				int sr = 1;
				// For a width of 2400, sr goes 1, 2, 4, 8, and 2400/8 = 300 stops the loop. For a
				// width of 10000, 10000/8 = 1250 still doubles sr to 16, and then sr<=8 fails.
				while (sr<=8 && xpix[0]/sr>=500)
					sr*=2;
				VSLog.v("Using size reduction "+sr);
				sth.sthrrtoj(rawFilePath, bpp[0], null, lowResFilePath, sr);
			}
			else
			{
				new File(generatedThumbnailFilePath).renameTo(new File(lowResFilePath));
			}

			// The PDF is optional; when no generated PDF sits beside the image, nothing is placed
			// at pdfFilePath.
			if (new File(generatedPdfFilePath).exists())
				new File(generatedPdfFilePath).renameTo(new File(pdfFilePath));
		}
	}

	/**
	 * For example, "a/b.raw" with "thm" gives "a/b.thm", and "a/b" with no extension gives
	 * "a/b.thm".
	 */
	public static String changeExtension(String f, String newExtension) {
	    return removeExtention(f)+"."+newExtension;
	}

	/**
	 * Only the last path segment is examined, so "/x.y/file" is returned unchanged because "file"
	 * has no period.
	 */
	public static String removeExtention(String filePath) {
	    File f = new File(filePath);

	    // if it's a directory, don't remove the extention
	    if (f.isDirectory()) return filePath;

	    String name = f.getName();

	    // The value is -1 when there is no period and 0 for a name like ".raw"; both return the
	    // path whole, so changeExtension turns ".raw" into ".raw.thm".
	    final int lastPeriodPos = name.lastIndexOf('.');
	    if (lastPeriodPos <= 0)
	    {
	        // No period after first character - return name as it was passed in
	        return filePath;
	    }
	    else
	    {
	        // Remove the last period and everything after it
	        File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
	        return renamed.getPath();
	    }
	}

	public void mergeDocuments(int document1Id, int document2Id)
	{
		new jdocm().mergeDocuments(document1Id, document2Id);
	}

	public void movePage(int newDocumentId, int pageId)
	{
		new jdocm().movePage(newDocumentId, pageId);
	}

	/**
	 * The PDF is generated into sdcardDirectory, and its mode is set to 644 before its file URI is
	 * shared. If the chooser cannot start, the method returns before the Export event is logged.
	 */
	public void showPDFExport(final Context ctx, VSDocument document)
	{

		String outputDirectory = sdcardDirectory().getAbsolutePath();
		String path = document.generatePDF(outputDirectory);

        addFilePermissions(path);

		VSLog.v("PATH = "+path);
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("application/pdf");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		try
		{
			ctx.startActivity(Intent.createChooser(share, ctx.getResources().getString(
					R.string.save)));
		} catch (Exception e)
		{
			// No export took place, so none is recorded.
			VSLog.v("Failed to start the share chooser: " + e);
			return;
		}
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(VSEventTracker.Export_Type, VSEventTracker.Export_TypePDF);
		VSEventTracker.logEvent(VSEventTracker.Export, eventMap);
	}
	
	/**
	 * mkdirs does nothing when the directory already exists, so every export can call this.
	 */
	public File sdcardDirectory()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() + "/vuescan/");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Renders the page's raw image at reduction 1, passing 24 as the bits-per-pixel argument, into
	 * the same vuescan.jpg path on every export. The event is logged only if the chooser starts.
	 */
	public void showJPEGExport(final Context ctx, VSDocumentPage page)
	{
		String outputFilePath = new File(sdcardDirectory().getAbsolutePath(), "vuescan.jpg" ).getAbsolutePath();
	    String rawFilePath = page.getBitmapPathForResolutionLevel(VSDocumentPage.RawResolution);
		sthr.getInstance().sthrrtoj(rawFilePath, 24, null, outputFilePath, 1);
        addFilePermissions(outputFilePath);
		VSLog.v("Exists = "+(new File(outputFilePath).exists()));
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputFilePath)));
		try
		{
			ctx.startActivity(Intent.createChooser(share, ctx.getResources().getString(R.string.save)));
		}
		catch(Exception e){
			// No export took place, so none is recorded.
			VSLog.v("Failed to start the share chooser: " + e);
			return;
		}
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(VSEventTracker.Export_Type, VSEventTracker.Export_TypeJPEG);
		VSEventTracker.logEvent(VSEventTracker.Export, eventMap);
	}

	public void showCrop(Activity ctx, VSDocumentPage page)
	{
		Intent intent = new Intent(ctx, VSCropActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Runtime.exec starts chmod as a separate process and returns without waiting for it. The
	 * joined command string is used only in the failure log.
	 */
	public void addFilePermissions(String filePath)
	{
		String[] args = { "chmod", "644", filePath };
		String command = args[0]+" "+args[1]+" "+args[2];
		try
		{
			Runtime.getRuntime().exec(args);
		}
		catch(Exception e){
			VSLog.v("Failed to chmod = "+command);
		}
	}

}
