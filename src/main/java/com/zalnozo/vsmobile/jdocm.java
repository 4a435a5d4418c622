/*
 * Java side of the native jdocm library. The static block loads that library once, when the class
 * initializes, and a missing library makes the load throw UnsatisfiedLinkError. Every method is
 * native, so all behavior lives in the library; the Java side only fixes the signatures. Documents
 * and pages are passed as int ids alongside strings for names, crops and paths.
 */
package com.zalnozo.vsmobile;

public class jdocm 
{
    static 
    {
        System.loadLibrary("jdocm");
    }

    public native String stringFromJNI();
    public native void   open(String documentsFolderPath);
    public native void   close();
    public native int    lastDocumentId();
    public native void   mergeDocuments(int receivingDocumentId,int pullingDocumentId);
    public native int    newDocument();
    public native int    newDocumentPage(int documentId);
    public native void   setDocumentPageOrientation(int pageId,int orientation);
    public native void   setDocumentPageOrder(int pageId,int pageOrder);
    public native void   setDocumentPageCrop(int pageId,String crop);
    public native String getImagePath(int pageId,int resolutionLevel);
    public native int    numberOfDocuments();
    public native int    getMaximumPageOrder(int documentId);
    public native int    numberOfPages(int documentId);
    public native void   deleteDocument(int documentId);
    public native void   deletePage(int pageId);
    public native void   setDocumentPageParentDocument(int pageId,int documentId);
    public native void   setDocumentName(int documentId,String documentName);
    public native void   setDocumentsDirectory(String documentsDirectoryPath);
    public native void   movePage(int newDocumentId,int pageId);
    /**
     * Java arrays are passed by reference, so native code can write results into these four. The
     * caller chooses their lengths, and nothing on the Java side checks them.
     */
    public native void   allDocumentPages(int documentId,int[] pageIdArray,
                                          int[] pageOrderArray,int[] pageOrientationArray,
                                          String[] pageCropArray);
    public native void   allDocuments(int[] documentIdArray,int[] documentOrderArray,
                                      String[] documentNameArray);
}
