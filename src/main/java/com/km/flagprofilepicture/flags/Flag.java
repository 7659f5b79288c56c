/*
 * Holds one flag entry as filled from JSON by FlagParser; any key missing from the entry leaves
 * its field null.
 */
package com.km.flagprofilepicture.flags;

import java.io.Serializable;

public class Flag implements Serializable{
	public String country;
	public String code;
	public String suffix;
	public String format;
	@Override
	public String toString() {
		return "Flag [country=" + country + ", code=" + code + ", suffix="
				+ suffix + ", format=" + format + "]";
	}
	
	

}
