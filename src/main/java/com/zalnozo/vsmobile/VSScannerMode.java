/*
 * One scanner mode: a type drawn from the four constants below, plus its dpi, width and height.
 */
package com.zalnozo.vsmobile;

public class VSScannerMode 
{
	public static int FlatbedMode = 0;
	public static int TransparencyMode = 1;
	public static int ADFMode = 2;
	public static int DuplexMode = 3;
	
	public int type;
	public int dpi;
	public int width;
	public int height;
}
