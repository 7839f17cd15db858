package com.obmerex.echain.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.Base64;

/**
 * Static helpers for charset re-encoding, HTML escaping and lists of elements joined by a
 * separator string.
 */
public class StringUtils {
	/**
	 * 将ISO8859-1字符集编码转成GBK字符串
	 * @param input
	 * @return
	 */
	public static final String convertToChinese(String input)
	{
		String str = "";
		try
		{
			// Each char is read back as one ISO-8859-1 byte, and the bytes are decoded as GBK. If
			// anything fails, including a null input, the input comes back unchanged.
			str = new String(input.getBytes("iso-8859-1"),"GBK");
		}
		catch(Exception e)
		{
			str = input;
		}
		return str;
	}
	/**
	 * 将GBK字符集编码转成ISO8859-1字符串
	 * @param input
	 * @return
	 */
	public static final String convertToANSI(String input)
	{
		String str = "";
		try
		{
			// Reverse of convertToChinese: GBK bytes are exposed as one char per byte.
			str = new String(input.getBytes("GBK"),"iso-8859-1");
		}
		catch(Exception e)
		{
			str = input;
		}
		return str;
	}	
	/**
	 * ISO8859-1字符编码转中文字符(GBK)，主要用于解码
	 * 
	 * @param input  原始字符串
	 * @return 编码后的字符串
	 */
	public static final String iso2gb(String input) {
		String str = input;

		if (input != null && !input.equals("")) {
			// Conversion runs only when the iso2gb setting is on; otherwise the input is returned
			// as is. Conversion errors are swallowed and also leave the input.
			if (WfPropertyManager.getInstance().iso2gb) {
				try {
					str = new String(input.getBytes("iso-8859-1"), "GBK");
				} catch (Exception e) {
				}
			}

			return str;

		} else {
			return input;
		}
	}
	/**
	 * 中文字符(GBK)转ISO8859-1字符编码，主要用于编码
	 * 
	 * @param input  原始字符串
	 * @return 编码后的字符串
	 */
	public static final String gb2iso(String input) {
		String str = input;

		if (input != null && !input.equals("")) {
			// Controlled by the same iso2gb setting as iso2gb().
			if (WfPropertyManager.getInstance().iso2gb) {
				try {
					str = new String(input.getBytes("GBK"), "iso-8859-1");
				} catch (Exception e) {
				}
			}

			return str;

		} else {
			return input;
		}
	}
	/**
	 * 编码字符的转化。
	 * 
	 * @param sSrc
	 *            String ISO8859-1编码字符串
	 * @param charset
	 *            String 指定的编码
	 * @return String 返回字符串
	 */
	public static String ISO2GB(String sSrc, String charset) {
		// A null input gives "", and so does a failed conversion.
		if (sSrc == null) {
			return "";
		}
		String sRet = "";
		try {
			sRet = new String(sSrc.getBytes("ISO-8859-1"), charset);
		} catch (Exception e) {
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}
	/**
	 * 编码字符的转化。
	 * 
	 * @param sSrc
	 *            String GBK编码字符串
	 * @param charset
	 *            String 指定的编码
	 * @return String 返回字符串
	 */
	public static String GB2ISO(String sSrc, String charset) {
		if (sSrc == null) {
			return "";
		}
		String sRet = "";
		try {
			// Each encoded byte becomes one char in the range 0–255.
			sRet = new String(sSrc.getBytes(charset), "ISO-8859-1");
		} catch (Exception e) {
			System.out.println("ISO2GB error.");
		}
		return sRet;
	}  
	/**
	 * 将字符串转换成&#x形式的十六进制字符实体
	 * 
	 * @param inPara
	 *            String 传入的字符串
	 * @return String
	 */
	public static String GB2312toUTF(String inPara){
		  String rtStr       = new String("");
		  if(inPara == null) inPara ="";
		  for (int i=0; i< inPara.length(); i++){
		   char temChr      = inPara.charAt(i);
		   int  ascChr      = (int) temChr;
		   System.out.println(ascChr);
		   System.out.println(Integer.toBinaryString(ascChr));
		   // Each UTF-16 unit is written as lowercase, unpadded hex, e.g. 'A' -> "&#x41;". A char
		   // outside the BMP gives two entities.
		   rtStr            = rtStr + "&#x"+Integer.toHexString(ascChr)+";";
		  }
		  return rtStr;
		}
	    /**
	     * 实现ISO8859-1向GB2312的转换
	     * 
	     * @param inPara
	     *            输入的字符串
	     * @return
	     */
	   public static String toGB2312(String inPara) {
	       System.out.println("原来的字符串为："+inPara);
		   if(inPara == null) inPara ="";
	       try {
	           char[] temp = inPara.toCharArray();
	           byte[] b = new byte[temp.length];
	           System.out.println("分成char[]后字符串的为："+temp.toString());
	           System.out.println("传递字符串的长度为："+temp.length);
	           for (int i = 0; i < temp.length; i++) {
	               // The cast keeps only the low 8 bits, so the input is expected to hold one byte
	               // per char, as ISO-8859-1 decoding produces.
	               b[i] = (byte) temp[i];
	           }
	           
	           String destString = new String(b, "GB2312");
	           System.out.println(destString);
	           return destString;
	       } catch (UnsupportedEncodingException e) {
	           // An unsupported charset returns this fixed message text, not null.
	           return "不支持的字符编码";
	       }
	   }
	/**
	 * 该函数返回字符串的截断部分。如果字符串长度大于指定的长度。
	 * 
	 * @param input
	 *            String 原始字符串
	 * @param length
	 *            int 截断字符串的长度
	 * @return String 返回截断后的字符串
	 */
	private static final String getLimitedLengthString(String input, int length) {
		String tempStr = "";
		tempStr = input;

		// Null or empty text becomes "&nbsp;", which is then also subject to the length cut.
		if (tempStr == null || tempStr.equals("")) {
			tempStr = ("&nbsp;"); // 主要是为了html的显示
		}
                // A negative length turns truncation off.
                if (length < 0) {
                        return tempStr;
                }
		int iEnd = tempStr.length();
		// Example: "abcdef" with length 4 gives "abcd．．．", with full-width dots appended.
		if (iEnd > length) {
			tempStr = tempStr.substring(0, length);
			tempStr = tempStr + "．．．";
		}

		return tempStr;
	}

	/**
	 * 获得超链接字符串。也可以不指定动作和描述字符串的长度。
	 * 
	 * @param description
	 *            String 描述字符串。
	 * @param length
	 *            int 描述字符串的长度
	 * @param url
	 *            String 超链接
	 * @return String 返回超链接字符串
	 */
	public static final String getHperLinkString(String description,
			String url, int length) {
		String tempStr = "";
		if (description == null || description == "") {
			description = "";
		}
		if (url == null || url.equals("")) {
			url = "#";
		}
		tempStr = "<a href=\"" + escapeHtmlAttr(url) + "\" title=\"" + escapeHtmlAttr(description) + "\" >";
		// A negative length shows the whole description.
		tempStr += (description.equals("") ? getLimitedLengthString(description, length)
				: escapeHtmlAttr(getLimitedLengthString(description, length))) + "</a>  ";

		return tempStr;
	}

	private static String escapeHtmlAttr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Replace a string with another string inside a larger string, for
	 * occurrences of the string.
	 * 
	 * @param line
	 *            old String to replace
	 * @param oldString
	 *            old String to match against.
	 * @param newString
	 *            new String to replace with.
	 */
	public static final String replace(String line, String oldString,
			String newString) {
		StringBuffer sb = new StringBuffer();		
		int i = 0;
		int j = 0;
		if( oldString == null || oldString.equals("")){
			return line;
		}
		// An empty newString also returns line untouched, so this method cannot delete
		// occurrences.
		if(newString == null || newString.equals("")){
			return line;
		}
		
		// All three strings are trimmed. The result is therefore trimmed even when nothing
		// matches, and " x " matches "x".
		line = line.trim();
		oldString = oldString.trim();
		newString = newString.trim();
		
		int oldLength = oldString.length();
		int srcLength = line.length();
		int totalLength = srcLength;
		
		// Non-overlapping matches, left to right. Example: "a-b-c", "-", "+" gives "a+b+c".
		while (i < totalLength) {
			j = line.indexOf(oldString, i);
			if (j == -1) {
				sb.append(line.substring(i, srcLength));
				break;
			}
			sb.append(line.substring(i, j) + newString);
			i = j + oldLength;
			j = i;
		} // end while

		return (sb.toString());
	} // end replace method

	 /**
     * Escapes all necessary characters in the String so that it can be used
     * in HTML text.
     *
     * @param input the String to escape.
     * @return the text with any necessary characters escaped.
     */
    public static final String escapeTextToHTML(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }

        // A space becomes "&nbsp;". A tab directly followed by '\n' becomes "<br>", and both chars
        // are consumed. Any other tab is dropped, and a bare '\n' is copied.
        StringBuffer buf = new StringBuffer(input.length());
        char ch = ' ';
        for (int i = 0; i < input.length(); i++) {
            ch = input.charAt(i);
            if (ch == '&') {
                buf.append("&amp;");
            }
            else if (ch == '<') {
                buf.append("&lt;");
            }
            else if (ch == '>') {
                buf.append("&gt;");
            }
            else if( ch == ' ' ){
            		buf.append("&nbsp;");
            }
            else if(ch == '\t'){
            	if(i + 1 < input.length() && input.charAt(i + 1) == '\n'){
            		i++;
            		buf.append("<br>");
            	}
            	else {
            		buf.append(ch);
            	}
            }
            else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }
    /**
     * Escapes all HTML characters in the String to display text
     *
     * @param input the String to escape.
     * @return the html with any necessary characters escaped.
     */
    public static final String escapeHTMLToText(String input) {
    		String temp = "";
    		temp = input;

    		if (input == null || input.equals("")) {
    			return temp;
    		}
    		temp = temp.replace("&nbsp;", " ");
    		temp = temp.replace("<br>", "\r\n");
    		temp = temp.replace("&gt;", ">");
    		temp = temp.replace("&lt;", "<");
    		temp = temp.replace("&amp;", "&");

    		return temp;
    }
    /**
     * change null to empty ("")              		
     * @param input String
     * @return String
     */
    public static final String NullToEmpty( String input )
    {
    		if ( input == null )
    		{
    			return "";
    		}
    		else
    		{
    			// A non-null input is also trimmed.
    			return input.trim();
    		}
    }
    
    
    /**
     * format integer length as length,else insert 0 
     * @param input integer the integer need to format
     * @param length integer the integer length wanted
     * @return String  String format the integer
     */
    public static final String formatIntLength( int input , int length )
    {
    		String strResult = null;
    		// Example: (42, 5) gives "00042". Longer values are never cut, e.g. (123456, 3) gives
    		// "123456".
    		if ( Integer.toString( input ).length() >= length )
    		{
    			strResult = Integer.toString( input );
    		}
    		else
    		{
    			String zero = "";
    			for ( int i = 0 ; i < length - Integer.toString( input ).length() ; i++ )
    			{
    				zero += "0";
    			}
    			strResult = input < 0 ? "-" + zero + (-(long) input) : zero + input;
    		}
    		return strResult;
    }
    /**
     * Detects whether a string is numeric or not.		
     * @param strinput String the string need to detecet
     * @return boolean boolean  whether the string is numeric or not
     */
    public static final boolean isNumberFormat(String strinput) {
	 	boolean result = true;
	 	try
		 {
			 // Accepts anything Float.parseFloat accepts, such as "1e3", " 2 " or "NaN". A null
			 // input throws NullPointerException, which is not caught here.
			 Float.parseFloat(strinput);
		 }
		 	catch (NumberFormatException e)
		 {
			 result = false;
		 }
	 	return result;
	}

    //获得指定字符串在数组中的位置
    
	public static final int getPosition( String[] strArr ,String str )
	{
		// Case-insensitive. Returns the first matching index, or -1. A null element throws.
		int result = -1;
		for (int i = 0; i < strArr.length; i++)
		{
			if ( strArr[i].equalsIgnoreCase(str) )
			{
				result = i;
				break;
			}
		}
		return result;
	}
	/**
	 * 判断vector数组接受到的字符串
	 * 是否都包含在总字符串中，全部包含则为true，否则为false
	 * @param vecTotal 总字符串(vector)
	 * @param vecPart 查找的字符串(vector)
	 * @return 是否是总字符串的一部分
	 */
	public static boolean isPartOf( Vector vecTotal , Vector vecPart )
	{
		boolean result = true;
		
		// Every element of vecPart must equal some element of vecTotal, ignoring case. An empty
		// vecPart gives true. Elements must be Strings.
		for (int i = 0; i < vecPart.size(); i++)
		{
			if (vecTotal.size() == 0)
			{
				return false;
			}
			for (int j = 0; j < vecTotal.size(); j++)
			{
				if(!( (String)vecPart.elementAt(i) ).equalsIgnoreCase((String)vecTotal.elementAt(j) ))
				{
					if( j == vecTotal.size()-1 )
					{
						return false;
					}
				}
				else
				{
					break;
				}
				
			}

		}
		return result;
	}
	
	/**
	 * 判断字符串是否是按分隔符拆分后的总字符串中的一个元素，是则为true，否则为false
	 * @param strTotal 总字符串(String)
	 * @param strPart 查找的字符串(String)
	 * @param splitSign 分隔字符串(String)
	 * @return 是否是总字符串的一部分
	 */
	public static boolean isPartOf( String strTotal , String strPart ,String splitSign){
		boolean result = false;

		String tmp = "";
		String strSplit = splitSign;
		
		// The literal text "null" counts as missing, the same as null or "".
		if( strTotal ==null || strTotal.equals("") || strTotal.equals("null") ){
			return false;
		}
		if( strPart ==null || strPart.equals("") || strPart.equals("null") ){
			return false;
		}
		if( strSplit ==null || strSplit.equals("") || strSplit.equals("null") ){
			return false;
		}
		
		strTotal = strTotal.trim();
		strPart = strPart.trim();
        // StringTokenizer treats each char of splitSign as a delimiter and skips empty tokens, so
        // "a;;b" yields "a" and "b". Comparison is case-sensitive.
        StringTokenizer st = new StringTokenizer(strTotal,strSplit);
        while(st.hasMoreElements()){
        	tmp = (String)st.nextElement();
	        if (tmp.equals(strPart)) {
	        	result = true;
	        	break;
	        }	
        }
		
		return result;
	}
	 /**
	 * 删除字符串中的指定子字符串(strDel)，并且去掉最后一个多余的分隔符号
	 * @param strTotal 总字符串(String)
	 * @param strDel 删除的子字符串(String)
	 * @param splitSign 分隔字符串(String)
	 * @return 删除指定的字符串(String)
	 */
	public static String delSubStr(String strTotal,String strDel,String splitSign){
		String resultStr = "";
		resultStr = delSubStr2(strTotal,strDel,splitSign);
		if( resultStr.length()>1 ){
			// Drops the trailing separator. Example: ("aa;bb;aa;dd;;dd2;cc;", "dd", ";") gives
			// "aa;bb;aa;dd2;cc".
			resultStr = resultStr.substring(0, resultStr.length()-splitSign.length());
		}
		return resultStr;
    }
    /**
     * 删除字符串中的指定子字符串(strDel)，但是不会去掉最后一个多余的分隔符号
	 * @param strTotal 总字符串(String)
	 * @param strDel 删除的子字符串(String)
	 * @param splitSign 分隔字符串(String)
     * @return 删除指定的字符串(String)
     */
    public static String delSubStr2(String strTotal,String strDel,String splitSign){
		StringBuffer sb = new StringBuffer();
		String strTemp = "";
		
		strTotal = strTotal.trim();
		strDel = strDel.trim();
        // Null arguments throw. Every token equal to strDel is removed, empty tokens vanish, and
        // each kept token gets the whole splitSign appended.
        StringTokenizer st = new StringTokenizer(strTotal,splitSign);
        while(st.hasMoreElements()){
        	strTemp = (String)st.nextElement();
	        if ( !strTemp.equals(strDel)) {
	        	sb.append(strTemp + splitSign);
	        }	
        }
        
        return sb.toString();
    }
    
    /**
	 * 获取字符串中有效元素的个数
	 * @param strTotal 总字符串(String)
	 * @param splitSign 分隔字符串(String)
	 * @return 有效元素的个数(int)
	 */
	public static int getElementsNUM(String strTotal,String splitSign){
		int k = 0;
        String strSplit = splitSign;
		if( strTotal==null || strTotal.equals("") || strSplit==null|| strSplit.equals("") ){
			return k;
		}
		strTotal = strTotal.trim();
		// Counts only non-empty tokens, e.g. "a;;b;" gives 2.
		StringTokenizer st = new StringTokenizer(strTotal,strSplit);
        while(st.hasMoreElements()){
			k++;
        	st.nextElement();
        }
        
        return k;
	}
	
    /**
     * 获取子字符串在字符串中出现的次数
	 * @param strTotal 总字符串(String)
	 * @param subStr 要计算的子字符串(String)
	 * @param splitSign 分隔字符串(String)
	 * @return 子字符串(subStr)在字符串中出现的次数(int)
	 */
	public static int getElementsNUM(String strTotal, String subStr,String splitSign){
		String s = "";
		int k = 0;
		
		if( strTotal==null || strTotal.equals("") 
				|| subStr==null || subStr.equals("")  
				|| splitSign==null || splitSign.equals("") ){
			return k;
		}
		strTotal = strTotal.trim();	
		subStr = subStr.trim();
		StringTokenizer st = new StringTokenizer(strTotal,splitSign);
		
        while(st.hasMoreElements())
        {
        	s = (String)st.nextElement();	
        	if (s.equals(subStr)) {
        		k++;
        	}	
        }
		
        return k;
	}
	
	/**
	 * 获得第一个有效元素
	 * @param strTotal 总字符串(String)
	 * @param splitSign 分隔字符串(String)
	 * @return 第一个有效元素(String)
	 */
	public static String getFirstElement(String strTotal,String splitSign){
		String resultStr = "";
        
        // A null strTotal throws. The result is the first token, or "" when there is none.
        strTotal = strTotal.trim();
		StringTokenizer st = new StringTokenizer(strTotal,splitSign);
		
        while(st.hasMoreElements())
        {
        	resultStr = (String)st.nextElement();	
        	if (resultStr != null && !resultStr.equals("")) {
        		break;
        	}	
        }
		
        return resultStr;
	}
	
	
	/**
	 * 删除重复得字符串元素
	 * @param strTotal 总字符串
	 * @param splitSign 分隔符
	 * @return 新的字符串
	 */
	public static String delSameElement(String strTotal,String splitSign){		
		if( strTotal==null || strTotal.equals("") ){
			return "";
		}
		if( splitSign==null || splitSign.equals("") ){
			// An empty separator discards the input and returns "".
			return "";
		}
		strTotal = strTotal.trim();	
		// split() reads splitSign as a regex, so "." or "|" must be escaped. Limit -1 keeps
		// trailing empty parts, which the loop below filters out.
		String[] strlist = strTotal.split(splitSign,-1);
		// LinkedHashMap keeps first-seen order and drops repeats. Example: "aa;bb;;cc;aa;;dd;"
		// gives "aa;bb;cc;dd".
		Map<String,String> map = new LinkedHashMap<String,String>();		
		for(int i=0;i<strlist.length;i++){
			if( strlist[i]!=null 
					&& !strlist[i].equals("")
					&& !(strlist[i]).equals("null") ){
				map.put(strlist[i],null);
			}
		}
		return convertMapKeyToStr(map,splitSign);
	}
	
	/**
	 * 删除重复得子串
	 * @param strTotal1 总字符串
	 * @param strTotal2 子字符串
	 * @param splitSign 分隔符
	 * @return 新的字符串
	 */
	public static String delSameElement(String strTotal1,String strTotal2,String splitSign){		
		if( strTotal1==null || strTotal1.equals("") ){
			return "";
		}
		if( strTotal2==null || strTotal2.equals("") ){
			// Returned as given: untrimmed, with duplicates kept.
			return strTotal1;
		}
		if( splitSign==null || splitSign.equals("") ){
			return strTotal1;
		}
		String strtmp = "";
		strTotal1 = strTotal1.trim();	
		strTotal2 = strTotal2.trim();		
		String[] strlist1 = strTotal1.split(splitSign,-1);
		String[] strlist2 = strTotal2.split(splitSign,-1);
		
		Map<String,String> map = new LinkedHashMap<String,String>();		
		for(int i=0;i<strlist1.length;i++){
			strtmp = strlist1[i];
			if( strtmp!=null 
					&& !strtmp.equals("")
					&& !strtmp.equals("null") ){
				boolean bFind = false;
				for(int j=0;j<strlist2.length;j++){
					// Exact comparison against strTotal2's parts. Example: ("aa;bb;;cc;aa;;dd;",
					// "cc;dd", ";") gives "aa;bb".
					if( strlist2[j].equals(strtmp) ){
						bFind = true;
						break;
					}
				}
				if( !bFind ){
					map.put(strtmp,null);
				}
			}
		}
		return convertMapKeyToStr(map,splitSign);
	}
	
	/**
	 * 求两字符串序列的公共语素
	 * @param strTotal1 第一字符串序列
	 * @param strTotal2 第二字符串序列
	 * @param splitSign 分隔符
	 * @return 新的字符串序列
	 */
	public static String getSameElement(String strTotal1,String strTotal2,String splitSign){		
		String strtmp = "";
		if( strTotal1==null || strTotal1.equals("") ){
			return "";
		}
		if( strTotal2==null || strTotal2.equals("") ){
			return "";
		}
		if( splitSign==null || splitSign.equals("") ){
			return "";
		}
		strTotal1 = strTotal1.trim();	
		strTotal2 = strTotal2.trim();		
		String[] strlist1 = strTotal1.split(splitSign,-1);
		String[] strlist2 = strTotal2.split(splitSign,-1);
		
		Map<String,String> map = new LinkedHashMap<String,String>();		
		for(int i=0;i<strlist1.length;i++){
			strtmp = strlist1[i];
			if( strtmp!=null 
					&& !strtmp.equals("")
					&& !strtmp.equals("null") ){
				boolean bFind = false;
				for(int j=0;j<strlist2.length;j++){
					if( strlist2[j].equals(strtmp) ){
						bFind = true;
						break;
					}
				}
				// Keeps strTotal1's order without repeats.
				if( bFind ){
					map.put(strtmp,null);
				}
			}
		}
		return convertMapKeyToStr(map,splitSign);
	}
	
	/**
	 * 对需要展示传递给前台页面的信息进行BASE64编码转化
	 * @param input 字符序列
	 * @return 编码后序列
	 */
	public static final String convertToCipher(String input)
	{
		if(input==null||input.equals(""))
		{
			return "";
		}
		else
		{			
			// Uses the platform default charset, and convertToPlainness decodes with it too, so a
			// round trip holds only under the same default.
			String str = Base64.getMimeEncoder().encodeToString(input.getBytes());
			return str;
		}
	}
	
	/**
	 * 对需要展示传递给前台页面的信息进行BASE64解码转化
	 * @param input 字符序列
	 * @return 解码后序列
	 */
	public static final String convertToPlainness(String input)
	{
		if(input==null||input.equals(""))
		{
			return "";
		}
		else
		{
			String str = "";
			try {
				byte[] bt = Base64.getMimeDecoder().decode(input.trim());
				str = new String(bt);
				
			} catch (Exception e) {
				// Input that fails to decode yields "".
				str = "";
			}
			return str;
		}
	}
	
	/**
	 * 将字符串按~和=解析成hashmap形式
	 * 
	 * @param input
	 * @return
	 */
	public static final HashMap convertStrToHashMap(String input){
		HashMap hm = new HashMap();
		if(null==input || input.equals("")){
			return hm;
		}
		input= input.trim();

		// Pairs with the same setting in convertHashMapToStr, so both directions re-encode alike.
		if(WfPropertyManager.getInstance().parammapiso2gb){
			input = StringUtils.convertToChinese(input);
		}

		StringTokenizer st = new StringTokenizer(input, "~");
		while (st.hasMoreElements()) {
			String s = (String) st.nextElement();
			if (s != null && !s.equals("")) {
				try {
					// Format is "k1=v1~k2=v2". Splitting is at the first '=', so a value may
					// contain '='. A part without '=' throws and is skipped. Example:
					// "a=1~b=null~c" gives {a="1", b=null}.
					String key = s.substring(0, s.indexOf("="));
					String value = s.substring(s.indexOf("=") + 1, s.length());
					hm.put(key, value.equals("null")?null:value);
				} catch (Exception e) {
					;
				}
			}
		}
		return hm;
	}
	
	/**
	 * 将hashmap按~和=解析成字符串形式
	 * 
	 * @param hm
	 * @return
	 */
	public static final String convertHashMapToStr(Map hm){
		String str = "";
		if(null==hm || hm.isEmpty()){
			return str;
		}else{
			StringBuffer sb = new StringBuffer();
			Iterator it = hm.keySet().iterator();
			while(it.hasNext()){
				// Keys and non-null values must be Strings, or the casts throw.
				String key = (String)it.next();
				// 跳过以下划线开头的内部变量
				if( key==null 
						|| key.equals("_emp_context") 
						|| key.startsWith("_") ){
					continue;
				}
				// A null value is written as "null", which convertStrToHashMap reads back as null.
				String value = hm.get(key)==null?"null":(String)hm.get(key);
				
				sb.append( "~"+key+"="+value );
			}
			// Drops the leading "~". A lone entry with empty key and value ("~=") produces "".
			if(sb.length()>2){
				str = sb.substring(1);
				if(WfPropertyManager.getInstance().parammapiso2gb){
					str = StringUtils.convertToANSI(str);
				}
			}
			
			return str;
		}
	}
	
	/**
	 * 将hashmap的key值按splitSign解析成字符串形式
	 * 
	 * @param hm
	 * @param splitSign
	 * @return
	 */
	public static final String convertMapKeyToStr(Map hm,String splitSign){
		if(null==hm || hm.isEmpty()){
			return "";
		}else{
			StringBuffer sb = new StringBuffer();
			Iterator it = hm.keySet().iterator();
			while(it.hasNext()){
				// Keys are joined in iteration order, and a null key appears as "null".
				sb.append( splitSign+it.next() );
			}
			if(sb.length()>0){
				return sb.substring(splitSign.length());
			}else{
				return "";
			}
		}
	}
	
	/**
	 * 将字符串按特定的分隔符进行解析
	 * 
	 * @param input
	 * @param splitSign
	 * @param hm
	 * @return
	 */
	public static final String convertSpecificalSignStr(String input,String splitSign,HashMap hm){
		if(null==splitSign || splitSign.equals("")){
			return input;
		}
		if(null==hm || hm.isEmpty()){
			return input;
		}
		// The "_" padding ensures a leading or trailing marker still leaves text on both sides.
		// Every token between two markers is looked up, and the first and last tokens are never a
		// key. Example: "Hi %name%!" with {name="Bob"} gives tokens "_Hi ", "name", "!_" and the
		// result "Hi Bob!".
		String[] tokens = ("_"+input+"_").split(Pattern.quote(splitSign), -1);
		int n = tokens.length;
		int i=0;
		
		while (i < n) {
			String key = tokens[i];
			i++;
			if(i>1 && i<n){
				if( hm.get(key)!=null ){
					// replaceAll reads the pattern as regex, so special chars in a marker have
					// special meaning. The value is inserted literally. A key absent from hm
					// leaves its placeholder.
					input = input.replaceAll( splitSign+key+splitSign, Matcher.quoteReplacement((String)hm.get(key)) );
				}
			}
		}
		return input;
	}
	
	public static final String [] split( String input , String splitSign ){
		if ( input == null || input.equals("") || splitSign == null || splitSign.equals("") )
		{
			// Returns null, not an empty array. splitSign is a regex and trailing empty parts are
			// kept, e.g. "a;;b;" gives [a, "", b, ""].
			return null;
		}
		return input.split(splitSign,-1);
	}
	
	public static void main(String[] args) throws Exception{

		String s = "0001";
		System.out.println( new String("q王小明".getBytes(), 0, 4, "GB2312") );
		int kk = Integer.parseInt(s) + 10;
		s = "0000"+String.valueOf(kk);
		s = s.substring(s.length()-4,s.length());		
		System.out.println( "====="+s );
		
		String str = "阿瑟刀法斯蒂芬sadfd.asas.,dcc()（随风倒速度）,.，。~!@#$%^&*()_+|g,;'gf[]sdf";
		String str2 = convertToCipher(str);
		String str3 = convertToPlainness(str2);
		System.out.println( str+"===="+str2+"===="+str3 );		
		
		s = "客户：%crd_zhsx_sq__khmc%的授信申请，限额：%crd_zhsx_sq__sxxe%";
		HashMap hm = new HashMap();
		hm.put("crd_zhsx_sq__khmc", "王小明");
		hm.put("crd_zhsx_sq__sxxe", "3");
		System.out.println("==" + convertSpecificalSignStr(s,"%",hm));
		
		System.out.println( delSubStr("aa;bb;aa;dd;;dd2;cc;","dd",";")  );
        System.out.println( delSameElement("aa;bb;;cc;aa;;dd;",";")  );
        System.out.println( delSameElement("aa##kk##bb####cc##aa####dd##","##")  );
        System.out.println( delSameElement("aa;bb;;cc;aa;;dd;","cc;dd",";")  );
        
        System.out.println( convertToCipher("会签节点意见lisi") );
	}
}
