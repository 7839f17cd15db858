/*
 * Static helpers for the studio: drawing-tool and node-type codes, charset reinterpretation, map
 * copying, string cutting, timestamp formatting, dialog centering and hex dumps.
 */
package com.obmerex.echain.workflow.studio.util;

import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Utilities
{
	public Utilities()
	{
	}
	
	//Tool type
	public static final int		DRAW_SELECT = 0;
	public static final int		DRAW_RECT = 1;
	public static final int		DRAW_TEXT = 2;
	public static final int		DRAW_IMAGE = 3;
	public static final int		DRAW_LINE = 4;
	public static final int		DRAW_EDGE = 5;	
	
	//Object type
	public static final int     OBJ_START		= 0;            	// Start
	public static final int     OBJ_END			= 1;            	// End
	public static final int     OBJ_ACTIVITY	= 2;            	// Activity
	public static final int     OBJ_CONTROL		= 3;            	// Control Node
	public static final int     OBJ_FullAuto	= 4;            	// Full-Auto Activity
	public static final int     OBJ_Exception	= 5;            	// Exception handling Node
	public static final int     OBJ_Fill		= 6;            	// Fill
	public static final int     OBJ_Note		= 7;            	// Notes
		
	//  Locale character set converter
	public static String ISO2GB(String sSrc)
	{	
		if(sSrc==null)
			return "";
		String sRet = "";
		try
		{
			// Encodes to ISO-8859-1 bytes and decodes them as GB2312; on any failure it prints a
			// message and returns the empty string.
			sRet = new String(sSrc.getBytes("ISO8859_1"), "GB2312");
		}
		catch(Exception e)
		{
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}	
	
	public static String GB2ISO(String sSrc)
	{	
		if(sSrc==null)
			return "";
		String sRet = "";
		try
		{
			// This is the reverse of ISO2GB, and a failure likewise yields the empty string.
			sRet = new String(sSrc.getBytes("GB2312"), "ISO8859_1");
		}
		catch(Exception e)
		{
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}	
	
	/**
	 * copy HashMap Data
	*/
	public static void HashEvaluate(HashMap objSrc, HashMap objDst)
	{
		// The destination is cleared first, so a null or empty source leaves it empty; values are
		// put as the same references, not copied.
		objDst.clear();
		if(objSrc==null || objSrc.isEmpty()) return;
		Iterator it = objSrc.keySet().iterator();		
		while(it.hasNext())
		{
			// A key that is not a String throws ClassCastException.
			String key = (String)it.next(); 
			objDst.put(key, objSrc.get(key));
		}
		
	}
	
	/**
	 * Returns the part of strSrc before the first match of the regex strFlag.
	 */
	public static String getBeforeString(String strSrc, String strFlag)
	{
		String[] strEven = strSrc.split(strFlag);
		// If every character matches, split returns an empty array, so the input comes back whole,
		// for example "a.b" with "." gives "a.b".
		if(strEven.length > 0)
			return strEven[0];
		else 
			return strSrc;
	}
	
	/**
	 * Returns the part of sSource before the first occurrence of c.
	*/
	public static String getStringBeforeChar(String sSource,char c)
	{
		String sRet = "";
		if(sSource==null || sSource.length()==0) return sRet;			
		for(int i=0;i<sSource.length();i++)
		{
			if(sSource.charAt(i)==c) break;
			// If c never occurs, the whole string is returned; null or empty input gives "".
			sRet += sSource.charAt(i);				
		}
		return sRet;
	}
	
	public static String GetNow()
	{
		Date dt = new Date();
		// A new formatter is made on each call, using a 24-hour clock in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(dt);			
	} 
	
	public static void setWindow(JFrame parent, JDialog dlg, int width, int height){
		Point p = null;
		// getLocationOnScreen throws if the parent is not showing on screen.
		p = parent.getLocationOnScreen();
		// The requested size is used for centering, for example parent at (100,50) sized 800x600
		// with a 400x300 dialog gives (300,200).
		dlg.setLocation(p.x + (parent.getWidth() - width) / 2, p.y + (parent.getHeight() - height) / 2);   
	    dlg.setModal(true);  	    
	    dlg.pack();
	    // The size is set after pack, so the requested size replaces the packed size.
	    dlg.setSize(width, height);
	}
	
	public static void setWindow(JFrame parent, JDialog dlg){
		Point p = null;
		p = parent.getLocationOnScreen();
		// Centers as if the dialog were 360x170, while the real size comes from pack.
		dlg.setLocation(p.x + (parent.getWidth() - 360) / 2, p.y + (parent.getHeight() - 170) / 2);   
	    dlg.setModal(true);  	    
	    dlg.pack();
	}
	
	// Cuts the string to at most nLen bytes in the platform charset
	public static String getString(String sSrc,int nLen)
	{
		if(sSrc==null || sSrc.equalsIgnoreCase(""))
			return sSrc;
		else
		{
			byte[] srcBytes = sSrc.getBytes();
			// For example "abcdef" with nLen 4 becomes "abcd"; a negative nLen throws when the
			// array is created.
			if(srcBytes.length<=nLen) return sSrc;
			byte[] cutBytes = new byte[nLen];
			for(int i=0;i<cutBytes.length;i++)
				cutBytes[i] = srcBytes[i];
			String sRet = new String(cutBytes);
			return sRet;
		}		
	}	
	
	public static String Byte2Hex(byte[] bytes) {
		String hs = "";
		String sTmp = "";
		for (int n = 0; n < bytes.length; n++) {
			// The mask stops sign extension, so byte -1 becomes "ff", not "ffffffff".
			sTmp = java.lang.Integer.toHexString(bytes[n] & 0xFF);
			if (sTmp.length() == 1)
				hs = hs + "0" + sTmp;
			else
				hs = hs + sTmp;
			// Bytes are joined with colons, for example {0x0A, (byte)0xFF} gives "0A:FF"; an empty
			// array gives "".
			if (n<bytes.length-1)
				hs += ":";
		}
		return hs.toUpperCase();
	}
	
}
