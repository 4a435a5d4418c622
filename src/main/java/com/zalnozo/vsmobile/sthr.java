/*
 * Wraps the native sthr library behind a shared instance created on first use. getInstance also
 * sends the device's current language to native code on every call, so translations follow locale
 * changes. getScannerList turns the native scanner queries into VSScanner objects, and
 * getScannerIndex finds a scanner in such a list by address. The native calls return results
 * through one-element arrays used as out-parameters. They take an int handle such as stri or pthr
 * and query items by index, and VSPrintActivity closes its printer handle with pthrclos when done.
 */
package com.zalnozo.vsmobile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class sthr 
{
	private static final String TAG = "VSMOBILE";
	/**
	 * volatile makes double-checked locking work: another thread cannot see a reference to an
	 * instance that is only partly built.
	 */
	private static volatile sthr sharedInstance = null;
	
	static
	{
		// The library is loaded when the class initializes, before any native method can be
		// called.
		System.loadLibrary("sthr");
	}

	public sthr()
	{
	}
	
    public static sthr getInstance() 
    {
        if (sharedInstance == null) 
        {
            synchronized (sthr.class) 
            {
                if (sharedInstance == null) 
                {
                    sharedInstance = new sthr();
                }
            }
        }

    	// Portuguese and Chinese need the country to pick the right variant
    	Locale locale = Locale.getDefault();
    	// For "pt" or "zh" the country code is appended, turning "pt" with country "BR" into
    	// "pt_BR". An empty country leaves a trailing underscore, as in "zh_".
    	String language = locale.getLanguage();
    	if(language.equalsIgnoreCase("pt") || language.equalsIgnoreCase("zh"))
    	{
    		String country = locale.getCountry();
    		language += "_" + country;
    	}
    	// This runs on every call, not only on creation, so each translate call also re-sends the
    	// language.
    	sharedInstance.sthrlang(language);
    	
        return sharedInstance;
    }
    
    /**
     * Returns an empty list when stri is 0, without making any native call. Otherwise each
     * scanner's name, address and protocol are read, followed by each of its modes.
     */
    public List<VSScanner> getScannerList(int stri)
    {
    	List<VSScanner> answer = new ArrayList<VSScanner>();
    	
    	if(stri != 0)
    	{
    		int scannerIndex;
    		// These arrays are reused across iterations. Each value is copied into a new object
    		// before the next call overwrites element 0.
    		int numberOfScanners[] = new int[1];
    		int modeIndex;
    		int numberOfModes[] = new int[1];
    		String[] scannerName = new String[1];
    		String[] scannerIPAddress = new String[1];
    		int[] scannerProtocol = new int[1];
    		int[] type = new int[1];
    		int[] dpi = new int[1];
    		int[] width = new int[1];
    		int[] height = new int[1];
    		
    		sthrgnsc(stri,numberOfScanners);
    		
    		for(scannerIndex = 0;scannerIndex < numberOfScanners[0];scannerIndex++)
    		{
				sthrgnam(stri,scannerIndex,scannerName);
				sthrgipa(stri,scannerIndex,scannerIPAddress);
				sthrgpro(stri,scannerIndex,scannerProtocol);

    			VSScanner vss = new VSScanner();
    			vss.name = scannerName[0];
    			vss.ipaddress = scannerIPAddress[0];
    			vss.protocol = scannerProtocol[0];
    			// A fresh mode list per scanner keeps one scanner's modes from leaking into the
    			// next.
    			vss.modeList = new ArrayList<VSScannerMode>();
	    		
    			// The int results of these native calls are ignored. Only the values written into
    			// the arrays are used.
    			sthrgnmo(stri,scannerIndex,numberOfModes);
    			for(modeIndex = 0;modeIndex < numberOfModes[0];modeIndex++)
    			{
    				sthrginf(stri,scannerIndex,modeIndex,type,dpi,width,height);
    				
    				VSScannerMode vsmode = new VSScannerMode();
    				vsmode.dpi = dpi[0];
    				vsmode.width = width[0];
    				vsmode.height = height[0];
    				vsmode.type = type[0];
    				
    				vss.modeList.add(vsmode);
    			}
    			
    			answer.add(vss);
    		}
    	}
    	
    	return answer;
    }
    
    /**
     * Returns the index of the last entry whose address equals ipAddress, or 0 when none does. A
     * miss therefore looks like a match at index 0: among three scanners, matching only the third
     * gives 2, while matching none gives 0.
     */
    public int getScannerIndex(List<VSScanner> scannerList,String ipAddress)
    {
    	int answer = 0;
    	
    	for(int i = 0;i < scannerList.size();i++)
    	{
    		VSScanner s = scannerList.get(i);
    		if(s.ipaddress.equals(ipAddress))
    			answer = i;
    	}
    	
    	return answer;
    }
    
    public native      void sthr_crot(int flip,int[] rotationDirection);
    
    public native      void  sthrinit(String tessDataDirectoryPath,
    		                          String databaseDirectoryPath,
                                      String jobLogDirectoryPath,
    		                          String footer,
                                      int paperWidth,int paperHeight,
                                      int footerHeight);
    
    public native      void  sthrstop(int stri);
    public native       int  sthropen();
    public native      void  sthrclos(int stri);
    public native       int  sthrgdim(String rawPath,int[] width,int[] height,
    		                          int[] dpi,int[] bpp);
    
    public native      void  sthrlang(String language);
    public native String sthrtran(String inputText);
    /**
     * Accepts any CharSequence, such as button text, and converts it with toString. It goes
     * through getInstance, so the language is refreshed before each translation.
     */
    public static String translate(CharSequence title)
    {
    	return sthr.getInstance().sthrtran(title.toString());
    }

    public native       int  sthrgnsc(int stri,int[] numberOfScanners);
    public native       int  sthrgnam(int stri,int scannerIndex,String[] scannerName);
    public native       int  sthrgmfg(int stri,int scannerIndex,String[] scannerManufacturer);
    public native       int  sthrgpro(int stri,int scannerIndex,int[] scannerProtocol);
    public native       int  sthrgipa(int stri,int scannerIndex,String[] scannerIPAddress);
    public native       int  sthrgnmo(int stri,int scannerIndex,int[] numberOfModes);
    public native       int  sthrginf(int stri,int scannerIndex,int modeIndex,int[] type,
    		                          int[] dpi,int[] width,int[] height);
    public native       int  sthrstar(int stri,int scannerIndex,int modeType,int colorMode,
    		                          int dpi,int left,int top,int width,int height);
    public native       int  sthrstat(int stri,int[] pageNumber,int[] scanModeUsed,int[] imageWidth,
    		                          int[] imageHeight,int[] numberOfPages,int[] imageBuffer);
    
    public native       int  sthrjtoc(String jobPath,int[] rotation,int[] crop);
    
    public native       int  sthrntor(byte[] nativeImage,int width,int height,
    		                          int imageWidth,int imageHeight,int[] crop,
    		                          String imagePath,String folderPath,int bpp);
    	
    public native       int  sthrntoc(byte[] nativeImage,int width,int height,
    		                          int imageWidth,int imageHeight,int[] sharpness,int[] crop);

    public native       int  sthrrtoj(String rawPath,int bpp,int[] outputSize,
                                      String imagePath,int reduction);
    
    public native       int  sthrrtsp(String rawPath,int bpp,int[] size,
                                      String pdfPath,int width,int height,int dpi);
    
    public native       int  sthrjtor(String jobPath,int[] crop,
    		                          String imagePath,String dbFolderPath,int bpp);
    
    public native      void  sthrptra(int stri,int size,int colorMode,int rotation,
    		                          int cameraRotationDirection,int flip,
    		                          int[] outputWidth,int[] outputHeight);

    public native       int  sthrmopn(String filePath);
    public native       int  sthrmclo(int smti,String outputFilePath);
    public native       int  sthrmadd(int smti,String imagePath);
    
    public native       int  pthropen();
    public native      void  pthrclos(int ptri);
    /**
     * VSPrintActivity calls this group in order: first the printer count, then the name and info
     * for each index in range. It treats a duplex value of 1 as support for double-sided printing.
     */
    public native       int  pthrgnpr(int pthr,int[] numberOfPrinters);
    public native       int  pthrgnam(int pthr,int printerIndex,String[] printerName);
    public native       int  pthrginf(int pthr,int printerIndex,int[] colorMode,int[] duplexMode);
    public native       int  pthrgpro(int pthr,int printerIndex,int[] protocol);
    public native       int  pthrgmfg(int pthr,int printerIndex,String[] manufacturer);
    public native       int  pthrgipa(int pthr,int printerIndex,String[] ipAddress);
    public native       int  pthrprin(int pthr,int printerIndex,int numberOfCopies,int duplexMode,
    		                          int numberOfPages,String[] pagePaths,int[] pageBPPs,
    		                          int[][] crop,int mediaSizeX,int mediaSizeY);
}
