/*
 * Static helpers for a workflow studio: re-decoding strings between ISO-8859-1 and GBK or a given
 * charset, copying maps, cutting strings at a delimiter or byte length, formatting the time and
 * bytes as hex, escaping text for quoted literals, and centering modal Swing dialogs over a frame.
 * No method keeps state between calls.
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
	public final static int DRAW_SELECT = 0;
	public final static int DRAW_RECT = 1;
	public final static int DRAW_TEXT = 2;
	public final static int DRAW_IMAGE = 3;
	public final static int DRAW_LINE = 4;
	public final static int DRAW_EDGE = 5;
	
	public final static int OBJ_START = 0;
	public final static int OBJ_END = 1;
	public final static int OBJ_ACTIVITY = 2;
	public final static int OBJ_CONTROL = 3;
	public final static int OBJ_FullAuto = 4;//全自动活动
	public final static int OBJ_Exception = 5;
	public final static int OBJ_Fill = 6;
	public final static int OBJ_Note = 7;
	
	/**
	 * Each character of the source holds one raw byte; ISO-8859-1 encoding gives those bytes back
	 * unchanged, and they are then decoded as GBK. Null gives an empty string, and an encoding
	 * error is printed and also gives an empty string.
	 */
	public static String ISO2GB(String sSrc){
		if( sSrc == null )return "";
		String sRet = "";
		try{
			sRet = new String(sSrc.getBytes("ISO-8859-1"),"GBK");
		}catch(Exception e){
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}
	public static String GB2ISO(String sSrc){
        if( sSrc == null )return "";
        String sRet = "";
        try{
            sRet = new String(sSrc.getBytes("GBK"),"ISO-8859-1");
        }catch(Exception e){
            System.out.println("ISO2GB error.");
        }
        return sRet;
    }
	public static String ISO2GB(String sSrc,String charset){
		if( sSrc == null )return "";
		String sRet = "";
		try{
			sRet = new String(sSrc.getBytes("ISO-8859-1"),charset);
		}catch(Exception e){
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}
	public static String GB2ISO(String sSrc,String charset){
        if( sSrc == null )return "";
        String sRet = "";
        try{
            sRet = new String(sSrc.getBytes(charset),"ISO-8859-1");
        }catch(Exception e){
            System.out.println("ISO2GB error.");
        }
        return sRet;
    }
	/**
	 * 清空objDst后将objSrc的键值对复制到objDst(浅复制)
	 * @param objSrc
	 * @param objDst
	 */
	public static void HashEvaluate(HashMap objSrc,HashMap objDst){
		// Clearing comes first, so a null or empty source still leaves objDst empty. Keys are cast
		// to String, so any other key type throws ClassCastException partway through the copy.
		objDst.clear();
		if( objSrc == null){
			return;
		}
		if( objSrc.isEmpty() == true)return;
		Iterator it = objSrc.keySet().iterator();
		String key;
		while(it.hasNext() == true){
			key = (String) it.next();
			objDst.put(key,objSrc.get(key));
		}
	}
    
    
	//正规Java字符串分割,参数是正则表达式
	//请注意,这里的参数不是Perl1里的字符集合,而是正则表达式
	public static String getBeforeString(String strSrc,String strFlag)
	{
		// split drops trailing empty pieces, so a source made only of matches (",," split on ",")
		// gives an empty array and the whole source is returned. A null source throws.
		String[] s=strSrc.split(strFlag);
		if(s.length>0)
		{
			return s[0];
		}
		else return strSrc;
	}
	
	/**
	 * 得到sSource字符串位于c前的部分
	 * @param sSource
	 * @param c
	 * @return
	 */
	public static String getStringBeforeChar(String sSource,char c){
		String sRet = "";
		if( sSource == null )return sRet;
		if( sSource.length() == 0)return sRet;
		for(int i=0;i<sSource.length();i++){
			if( sSource.charAt(i) == c )return sRet;
			sRet += sSource.charAt(i);
		}
		return sRet;
	}
	public static String GetNow(){
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(dt);
	}
	public static void setWindow(JFrame parent,JDialog dlg,int width,int height){
		//取父窗口的屏幕显示位置
		Point p = null;
		p = parent.getLocationOnScreen();
		
		// Centers the given size over the parent: a parent at (100,50) sized 800x600 with a
		// 400x300 dialog gives (300,200). getLocationOnScreen throws
		// IllegalComponentStateException unless the parent is showing; setSize follows pack so the
		// requested size replaces the packed one.
		dlg.setLocation(p.x + (parent.getWidth()-width)/2, p.y + (parent.getHeight()-height)/2);
		dlg.setModal(true);
		
		dlg.pack();
		dlg.setSize(width,height);
	}
	public static void setWindow(JFrame parent,JDialog dlg){
		//取父窗口的屏幕显示位置
		Point p = null;
		p = parent.getLocationOnScreen();
		
		// Centering assumes a 360x170 dialog, but pack keeps the preferred size, so the dialog
		// sits exactly centered only when those sizes match.
		dlg.setLocation(p.x + (parent.getWidth()-360)/2, p.y + (parent.getHeight()-170)/2);
		dlg.setModal(true);
		dlg.pack();
	}
	public static String getString(String sSrc,int nLen){
		if( sSrc == null || sSrc.equalsIgnoreCase("") == true)return sSrc;
		// getBytes uses the platform default charset; the string is cut to its first nLen bytes
		// and decoded again, e.g. "abcdef" with nLen 4 gives "abcd".
		byte[] bts = sSrc.getBytes();
		if( bts.length <= nLen )return sSrc;
		byte[] bt = new byte[nLen];
		for(int i=0;i<bt.length;i++){
			bt[i] = bts[i];
		}
		return new String(bt);
	}
	public static String Byte2Hex(byte[] b){
		String hs = "";
		String sTmp = "";
		for(int n = 0; n < b.length; n++){
			// & 0xFF keeps each byte in 0..255, since -1 would otherwise print as ffffffff; single
			// digits get a leading 0, so {0x0A, -1} becomes "0A:FF".
			sTmp=Integer.toHexString(b[n] & 0xFF);
			if(sTmp.length() == 1){
				hs = hs + "0" + sTmp;
			}else{
				hs = hs + sTmp;
			}
			if( n < b.length-1)hs += ":";
		}
		return hs.toUpperCase();
	}

	/**
	 * Writes a value so that it can stand inside a double-quoted string literal of a generated
	 * script; null stays "null", as plain concatenation writes it.
	 */
	public static String escapeLiteral(String s){
		if (s == null)
			return "null";
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is checked once: a"b becomes a\"b, a line break becomes \n, and other
			// characters pass unchanged.
			if (c == '\\')
				b.append("\\\\");
			else if (c == '"')
				b.append("\\\"");
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else if (c == '\t')
				b.append("\\t");
			else
				b.append(c);
		}
		return b.toString();
	}
}
