/*
 * Plain holder for four public strings, each starting as an empty string.
 */
package com.lanvebex.IdentifyTool;

public class IdentifyData {
	
	public String mId = "";
	public String mOldType = "";
	public String mNewType = "";
	public String mDiscipline = "";

	public IdentifyData () {}
}
