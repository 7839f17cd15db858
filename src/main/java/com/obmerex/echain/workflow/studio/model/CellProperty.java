/*
 * Builds a property description from raw strings: the type and length text are parsed into
 * numbers, and only the first character of the data type is kept.
 */
package com.obmerex.echain.workflow.studio.model;

public class CellProperty {
	public int nType;
	public String sName,sKey,sList,required;
	public char cDataType;
	public int nLength;
	/**
	 * Every new instance starts with this owner until setOwner replaces it.
	 */
	public String owner = "studiouser";
	public CellProperty(String sType, String sName, String sKey,String sList,String sDtype,String sLen,String required)
	{
		// A null or non-numeric type string makes the constructor throw NumberFormatException.
		this.nType = Integer.parseInt(sType);
		this.sName = sName;
		this.sKey = sKey;
		this.sList = sList;
		// data type defaults to 'S' and length to 30 when not given
		if(sDtype==null || sDtype.equalsIgnoreCase(""))
			this.cDataType = 'S';
		else
			this.cDataType = sDtype.charAt(0);
		if(sLen==null || sLen.equalsIgnoreCase(""))
			this.nLength = 30;
		else
			this.nLength = Integer.parseInt(sLen);
		// An explicit "0" is treated like a missing length, so "0" also yields 30.
		if(this.nLength==0)
			this.nLength = 30;
		this.required = required;
	}
	public void setOwner(String owner){
		this.owner = owner;
	}
}
