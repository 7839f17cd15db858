/*
 * Holds four string properties set through setters and read back through matching getters, with no
 * checks or defaults, so every property stays null until set; the object can be serialized with
 * its four fields.
 */
package com.obmerex.echain.workflow.studio.model;

import java.io.Serializable;

public class ActionFieldModel implements Serializable{
	private String sType;
	private String sCode;
	private String sName;
	private String sRight;

	public ActionFieldModel()
	{
	}
	public void setType(String sType)
	{
		this.sType = sType;
	}

	public void setCode(String sCode)
	{
		this.sCode = sCode;	
	}

	public void setName(String sName)
	{
		this.sName = sName;
	}

	public void setRight(String sRight)
	{
		this.sRight = sRight;	
	}

	public String getType()
	{
		return sType;
	}

	public String getCode()
	{
		return sCode;
	}

	public String getName()
	{
		return sName;
	}

	public String getRight()
	{
		return sRight;	
	}
}
