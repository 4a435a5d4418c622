/*
 * Holds one scanned document's id, name, order and ordered pages, and acts on them through the
 * shared VSDocumentManager. The first page stands in for the document's thumbnail and full image.
 * Renaming and deleting update the manager's jdoc store and then the in-memory name or the page
 * files. PDF export first makes sure each page has its per-page PDF file, then joins those files
 * in page order into one output file named after the document.
 */
package com.zalnozo.vsmobile;

import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public class VSDocument {
	
	public int documentId;
	public String documentName;
	public int documentOrder;
	public List<VSDocumentPage> pageArray;
	
	public String toString() {
		// Example: id 7 with 3 pages named Taxes gives a newline, then "7 - 3 pages - Taxes".
		return "\n" + this.documentId + " - " + this.pageArray.size() + " pages - " + this.documentName;
	}
	
	public String getDocumentNameOrPlaceholder() {
		String placeholder = documentName;
		if (placeholder == null || placeholder.length() == 0) {
			// A null or empty name becomes, for id 12, "Untitled Document 12".
			placeholder = "Untitled Document " + documentId;
		}
		return placeholder;
	}
	
	public VSDocumentPage getTopPage(){
		if(this.pageArray.size() > 0){
			return this.pageArray.get(0);
		}
		// Returns null for a document with no pages, and the image helpers below pass that null
		// on.
		return null;
	}
	
	public Bitmap imageForResolutionLevel(int resolutionLevel) {
		VSDocumentPage docPage = getTopPage();
		if (docPage != null) {
			return docPage.getBitmapForResolutionLevel(resolutionLevel);
		}
		return null;
	}
	
	public Bitmap thumbnailImage() {
		return imageForResolutionLevel(VSDocumentPage.LowResolution);
	}
	
	public Bitmap fullImage() {
		return imageForResolutionLevel(VSDocumentPage.HighResolution);
	}
	
	public String generatePDF(String outputDirectory) {
		sthr sth = sthr.getInstance();
		int numberOfPages = this.pageArray.size();
		
		String fileName = this.getDocumentNameOrPlaceholder();
		// Strips characters unfit for a file name, spaces included: "My Doc?" becomes "MyDoc", and
		// the placeholder for id 12 becomes "UntitledDocument12.pdf".
		for(char chr : "/\\?%*|\"<> ".toCharArray()){
			fileName = fileName.replace(chr + "", "");
		}
		String outputFileName = outputDirectory + "/" + fileName + ".pdf";
	
		int pdf;
		int dpi = 1;
		int pdfwidth = 215900;
		int pdfheight = 279400;
		
		for(int i = 0; i < numberOfPages; i++){
			VSDocumentPage page          = this.pageArray.get(i);
			String inputFileName  = page.getBitmapPathForResolutionLevel(VSDocumentPage.PDFVersion);
			String inputImageName = page.getBitmapPathForResolutionLevel(VSDocumentPage.RawResolution);
			File pagePdf = new File(inputFileName);
			
	        // Per-page files already on disk are reused, so only pages without one get a file made
	        // from their raw image.
	        if (!pagePdf.exists()) {
	        	VSLog.v("GENERATING PDF PAGE");
	        	sth.sthrrtsp(inputImageName, 24, null, inputFileName, pdfwidth, pdfheight, dpi);
	        } else {
	        	VSLog.v("NO NEED TO GENERATE PDF PAGE");
	        }
		}
		
		VSLog.v("FULL PAGE DOESN'T EXIST, GENERATING NOW");
		pdf = sth.sthrmopn(outputFileName);
		
		// Pages are added in pageArray order, and the first pass is expected to have left a
		// per-page file for each one.
		for(int i = 0; i < numberOfPages; i++){
			VSDocumentPage page          = this.pageArray.get(i);
			String inputFileName  = page.getBitmapPathForResolutionLevel(VSDocumentPage.PDFVersion);
			sth.sthrmadd(pdf, inputFileName);
		}
		
		sth.sthrmclo(pdf, outputFileName);
		
		VSLog.v("OutputFileName = " + outputFileName);
		
		VSLog.v("OutputFile Exists = " + new File(outputFileName).exists());
		
		// The path is returned whether or not the output file was written; the log above is the
		// only check.
		return outputFileName;
		 
	}
	
	public void delete(){
		//Delete the document from the DB
		VSDocumentManager.getInstance().jdoc.deleteDocument(this.documentId); 
	
		//Delete all of the JPEGs and PDFs for the pages of this document
		for(VSDocumentPage page : this.pageArray){
			page.delete();
		}
	}
	
	public void setDocumentName(String name){
		// The store is updated before the field, so the object keeps its old name if the store
		// call throws.
		VSDocumentManager.getInstance().jdoc.setDocumentName(this.documentId, name); 
		this.documentName = name;
	}


}
