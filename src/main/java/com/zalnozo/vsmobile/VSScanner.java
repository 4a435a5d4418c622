/*
 * A scanner built by sthr.getScannerList, holding its name, address, protocol and modes, with
 * lookups by mode type.
 */
package com.zalnozo.vsmobile;

import java.util.List;

public class VSScanner 
{
	public String name;
	public String ipaddress;
	public List<VSScannerMode> modeList;
	public int protocol;
	
	public boolean supportsModeType(int type)
	{
		boolean answer = false;
		
		// Reads every mode and returns true if any matches. modeList must not be null.
		for(VSScannerMode mode : modeList)
		{
			if(mode.type == type)
				answer = true;
		}
		
		return answer;
	}
	
	/**
	 * Returns the first mode of that type, or null when none matches.
	 */
	public VSScannerMode modeWithType(int type)
	{
		VSScannerMode answer = null;
		
		for(VSScannerMode mode : modeList)
		{
			if(mode.type == type)
			{
				answer = mode;
				break;
			}
		}
		
		return answer;
	}
}
