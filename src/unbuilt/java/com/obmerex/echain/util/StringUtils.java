/*
 * Static string helpers for a workflow application. They cover re-decoding text between ISO-8859-1
 * and Chinese charsets, HTML escaping and link building, operations on delimiter-separated lists,
 * Base64 encoding, and conversion between a "~"-joined "key=value" string and a HashMap. The only
 * state read from outside is two flags on the WfPropertyManager singleton: iso2gb gates iso2gb and
 * gb2iso, and parammapiso2gb gates the charset step in the map conversions. The methods are
 * independent of one another, so no call order is required.
 */
package com.obmerex.echain.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class StringUtils {

	/**
	 * 字符串ISO-8859-1编码转为GB18030编码(中文)
	 * 
	 * @param input
	 *            输入字符串
	 * @return 转换后的字符串
	 */
	public final static String convertToChinese(String input){
		String str="";
		try {
			// Each char below 256 is turned back into one byte by the ISO-8859-1 encoding, and the
			// bytes are decoded as GB18030. This recovers Chinese text that was earlier decoded as
			// Latin-1. Any exception, including the one raised by a null input, returns the input
			// unchanged.
			str=new String(input.getBytes("iso-8859-1"),"GB18030");
		} catch (Exception e) {
			str=input;
		}
		return str;
	}
	/**
	 * 字符串ISO-8859-1编码转为UTF-8编码(中文)
	 * 
	 * @param input
	 *            输入字符串
	 * @return 转换后的字符串
	 */
	public final static String convertToChineseUTF(String input) {
		String str = "";
		try {
			// Same round trip as convertToChinese, but the recovered bytes are decoded as UTF-8.
			str = new String(input.getBytes("iso-8859-1"), "UTF-8");
		} catch (Exception e) {
			str = input;
		}
		return str;
	}
	
	/**
	 * 字符串GBK编码(中文)转为ISO-8859-1编码
	 * 
	 * @param input
	 *            输入字符串
	 * @return 转换后的字符串
	 */
	public final static String convertToANSI(String input){
		String str="";
		try {
			// Opposite direction: the text is encoded to GBK bytes and each byte becomes one
			// Latin-1 char, so a two-byte GBK character turns into two chars.
			str=new String(input.getBytes("GBK"),"iso-8859-1");
		} catch (Exception e) {
			str=input;
		}
		return str;
	}
	/**
	 * 根据配置参数iso2gb选择，将字符串由ISO-8859-1编码转为GBK编码
	 * 
	 * @param input
	 *            输入字符串
	 * @return 转换后的字符串
	 */
	public final static String iso2gb(String input){
		String str=input;
		// null and "" are returned before the property manager is consulted.
		if(input!=null && !input.equals("")){
		// Conversion happens only when the iso2gb flag is set. A swallowed exception leaves str
		// equal to the input.
		if(WfPropertyManager.getInstance().iso2gb){
			try {
				str=new String(input.getBytes("iso-8859-1"),"GBK");
			} catch (Exception e) {
			}
		}
		return str; 
		}else return input;
	}
	/**
	 * 根据配置参数iso2gb选择，将字符串由GBK编码转为ISO-8859-1编码
	 * 
	 * @param input
	 *            输入字符串
	 * @return 转换后的字符串
	 */
	public final static String gb2iso(String input){
		String str=input;
		if(input!=null && !input.equals("")){
		// Gated by the same iso2gb flag as iso2gb, so both directions are switched on or off
		// together.
		if(WfPropertyManager.getInstance().iso2gb){
			try {
				str=new String(input.getBytes("GBK"),"iso-8859-1");
			} catch (Exception e) {
			}
		}
		return str;
		}else return input;
	}
	/**
	 * 将每个字符转为十六进制字符实体(&#x...;)
	 */
	public static String GB2312toUTF(String inPara) {
		String rtStr = new String("");
		if (inPara == null)
			inPara = "";
		// The loop works on UTF-16 code units, so a character outside the Basic Multilingual Plane
		// produces two entities, one per surrogate.
		for (int i = 0; i < inPara.length(); i++) {
			char temChr = inPara.charAt(i);
			int ascChr = (int) temChr + 0;
			System.out.println(ascChr);
			String desStr = Integer.toBinaryString(ascChr);
			System.out.println(desStr);
			// Hex without padding: 'A' gives "&#x41;".
			rtStr = rtStr + "&#x" + Integer.toHexString(ascChr) + ";";
		}
		return rtStr;
	}
	/**
	 * 取每个字符的低8位作为字节，按GB2312重新解码
	 */
	public  static String toGB2312(String inPara) {
		String destString = "";
		System.out.println("原来的字符串为：" + inPara);
		if (inPara == null)
			inPara = "";
		try {
			char[] temp = inPara.toCharArray();
			byte[] b = new byte[temp.length];
			System.out.println("分成char[]后字符串的为：" + temp.toString());
			System.out.println("传递字符串的长度为：" + temp.length);
			// The cast keeps only the low 8 bits of each char, so the result is meaningful only
			// when every char is below 256, for example text that was decoded as Latin-1.
			for (int i = 0; i < temp.length; i++)
				b[i] = (byte) temp[i];
			// Pairs of recovered bytes form GB2312 double-byte characters, so two input chars can
			// collapse into one output char.
			destString = new String(b, "GB2312");
			System.out.println(destString);
			return destString;
		} catch (java.io.UnsupportedEncodingException e) {
			// An unsupported charset produces a fixed message string rather than an exception.
			return "不支持的字符编码";
		}
	}

	/**
	 * 获取指定长度的字符串
	 * 
	 * @param input
	 *            字符串
	 * @param length
	 *            指定的字符串长度
	 * 
	 * @return 截取后的指定长度字符串
	 */
	private final static String getLimitedLengthString(String input,int length){
		String tempStr="";
	    tempStr=input;
	    if(tempStr==null || tempStr.equals("")) {
			tempStr="&nbsp;";
		}
		// A negative length means no limit. null or "" are shown as "&nbsp;".
		if(length<0){
			return tempStr;
		}
		int iEnd=tempStr.length();
		// The length counts UTF-16 units, and the full-width dots are added after the cut.
		// Example: "abcdef" with length 4 gives "abcd．．．".
		if(iEnd>length){
			tempStr=tempStr.substring(0,length);
			tempStr=tempStr+"．．．";
		}
		return tempStr;
	}
	
	/**
	 * 获得超文本联结
	 * 
	 * @param description
	 *            名称
	 * @param url
	 *            连接地址
	 * @param length
	 *            名称长度，若无限制请填-1
	 * 
	 * @return 封装后的string
	 */
   public final static String getHperLinkString(String description,String url,int length){
	   String tempStr="";
	   if(description==null || description==""){
		   description="";
	   }
	   if(url==null || url==""){
		   url="#";
	   }
	   // Both the URL and the title are escaped for use inside a double-quoted attribute. A
	   // missing URL becomes "#".
	   tempStr="<a href=\""+escapeHtmlAttr(url)+"\" title=\""+escapeHtmlAttr(description)+"\" >";
	   // An empty description is passed through unescaped, so the "&nbsp;" placeholder from
	   // getLimitedLengthString stays an entity. Other text is truncated first and escaped
	   // afterwards, so the limit counts raw chars. Example: "A&B" with length 2 gives
	   // "A&amp;．．．".
	   tempStr=tempStr+(description.equals("")?StringUtils.getLimitedLengthString(description,length)
			   :escapeHtmlAttr(StringUtils.getLimitedLengthString(description,length)))+"</a>  ";
	   return tempStr;
   }

   private static String escapeHtmlAttr(String s){
	   // "&" is replaced first so that the ampersands of the entities added afterwards are not
	   // escaped a second time.
	   return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
   }
   
   /**
	 * 替换字符串
	 * 
	 * @param line
	 *            待替换字符串
	 * @param oldString
	 *            原字符串
	 * @param newString
	 *            新字符串
	 * 
	 * @return 替换后的字符串
	 */
	public final static String replace(String line, String oldString,String newString){  
	    int i = 0;   
	    String temp = ""; 
	    int j = 0;
     	// A null or empty old or new string returns the line untouched, so this method cannot be
     	// used to delete text.
     	if(oldString == null || oldString.equals("")){
     		return line;
     	}
     	if(newString == null || newString.equals("")){
     		return line;
     	}
     	// All three arguments are trimmed before matching, so leading and trailing spaces in the
     	// line are lost.
     	line = line.trim();
     	oldString = oldString.trim();
     	newString = newString.trim();
     	int oldLength = oldString.length();
	    int srcLength = line.length(); 
	    int totalLength = srcLength;     
	    // The scan runs left to right without overlapping matches. Example:
	    // replace("a-b-c","-","+"): j=1 gives "a+", i=2; j=3 gives "a+b+", i=4; then j=-1 appends
	    // "c", giving "a+b+c".
	    while (i < totalLength) {     
		    j = line.indexOf(oldString, i);
	        if (j == -1) {
	        	temp = temp + line.substring(i, srcLength);
	        	break;
	        }
	        temp = temp + line.substring(i, j) + newString;
		    i = j + oldLength;
	        j = i;
	    } 
	    return temp; 
	}
	
	 /**    
     * Escape special characters in plain-text (ascii) so it can be displayed     
     * in HTML.  Special characters are replaced by their equivalent HTML     
     * entity.    
     */
	public final static String escapeTextToHTML(String input) {
		if (input == null || input.length() == 0) {
			return input;
		}
		StringBuffer buf = new StringBuffer(input.length());
		char ch = ' ';
		for (int i = 0; i < input.length(); i++) {
			ch = input.charAt(i);
			if (ch == '&') {
				buf.append("&amp;");
			} else if (ch == '<') {
				buf.append("&lt;");
			} else if (ch == '>') {
				buf.append("&gt;");
			} else if (ch == ' ') {
				buf.append("&nbsp;");
			} else if (ch == '\t') {
				if (i + 1 < input.length() && input.charAt(i + 1) == '\n') {
					i++;
					buf.append("<br>");
				} else {
					buf.append(ch);
				}
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	 /**    
	     * Escape HTML character to  plain-text(ascii) character.   
	     * The equivalent HTML-->Text  (&nbsp; --> ' ',  <br>-->\r\n)      
	     */
	public final static String escapeHTMLToText(String input){
		String temp="";
		temp=input;
		if(input==null || input.equals("")){
			return temp;
		}
		// "&lt;" and "&gt;" are decoded last. Decoding them earlier would let "&lt;br>" turn into
		// "<br>" and then into a line break.
		temp=temp.replace("&nbsp;"," ");
		temp=temp.replace("<br>","\r\n");
		temp=temp.replace("&gt;",">");
		temp=temp.replace("&lt;","<");
		// Decoding "&amp;" last means "&amp;lt;" ends as the literal text "&lt;" rather than "<".
		temp=temp.replace("&amp;","&");
		return temp;
	}
	
	/**    
	     * 处理空字符串
         */
	public final static String NullToEmpty(String input){
		// Non-null input is also trimmed, not just passed through.
		if(input==null){
			return "";
		}
		else return input.trim();
	}
	
	/**    
	     * 固定长度的整数，不足位数的在整数前加0
	     * @param input,输入的整数
	     * @param length,输入的整数应有的长度
	     * @return strResult,返回指定位数的整数
         */
	public final static String formatIntLength(int input,int length){
		String strResult=null;
		String zero="";
		// Padding applies only when the decimal text, counting any minus sign, is shorter than
		// length. Longer numbers are never truncated.
		if(Integer.toString(input).length()<length)
		{
			for(int i=0;i<length-Integer.toString(input).length();i++){
				zero=zero+"0";
			}
			// The sign is placed before the zeros, and the width includes it. Example: (7,3) gives
			// "007"; (-5,4) has "-5" of length 2, two zeros, giving "-005". Widening to long lets
			// Integer.MIN_VALUE be negated without overflow.
			strResult=input<0?"-"+zero+(-(long)input):zero+input;
		}
		else
		strResult=Integer.toString(input);
		return strResult;
	}
	
	/**    
	     * 检验字符串是否为数字型
	     * @param , 需要转换的字符串
	     * @return true, false
         */
	public final static boolean isNumberFormat(String strinput){
		boolean result = true;
		try {
			// Accepts whatever Float.parseFloat accepts, such as "1e3", " 2 ", "NaN" or "1f".
			Float.parseFloat(strinput);
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**    
	     * 返回字符串在一个字符串数组中的位置
	     * @param , 需要转换的字符串数组,查找字符串
	     * @return -1为不存在
         */
	public final static int getPosition(String[] strArr,String str){
		int result = -1;
		for (int i = 0; i < strArr.length ; i++) {
			// The comparison ignores case and the first match wins. A null str never matches, so
			// the result is -1.
			if (strArr[i].equalsIgnoreCase(str)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**    
	     * 判断字符串一个Vector是另一个Vector的子集
	     * @param vecTotal，vecPart
	     * @return 返回true为是,否则为false
         */
	public static boolean isPartOf(Vector vecTotal, Vector vecPart) {
		boolean result = true;
		for (int i = 0; i < vecPart.size(); i++) {
			if (vecTotal.size() == 0) {
				return false;
			}
			for (int j = 0; j < vecTotal.size(); j++) {
				if (((String) vecPart.elementAt(i)).equalsIgnoreCase((String) vecTotal.elementAt(j))) {
					break;
				}
				if (j == vecTotal.size() - 1) {
					return false;
				}
			}
		}
		return result;
	}
	
	/**    
     * 判断字符串strTotal是否包含有另一个strPart
     * @param strTotal,strPart
     * @return 返回true为是,否则为false
     */
	public static boolean isPartOf(String strTotal, String strPart, String splitSign) {
		boolean result = false;
		String tmp = "";
		if (strTotal == null || strTotal.equals("") ||  strTotal.equals("null")) {
			return false;
		}
		if (strPart == null || strPart.equals("") ||  strPart.equals("null")) {
			return false;
		}
		if (splitSign == null || splitSign.equals("") ||  splitSign.equals("null")) {
			return false;
		}
		strTotal = strTotal.trim();
		strPart = strPart.trim();
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
		while(st.hasMoreElements()) {
			tmp = (String) st.nextElement();
			if (tmp.equals(strPart)) {
				result = true;
				break;
			}
		}
	    return result; 
	}
	
	/**    
     * 删除AA；BB;CC三个元素，去掉BB
     * @param strTotal,第一个+BB+;删除分号;去掉最后一个字符
     * @return
     */
	public static String delSubStr(String strTotal, String strDel, String splitSign) {
		String resultStr = "";
		resultStr = delSubStr2(strTotal, strDel, splitSign);
		// A non-empty result from delSubStr2 always ends with ";", which is dropped here. Example:
		// ("aa;bb;;cc;","dd",";") gives "aa;bb;;cc;" → "aa;bb;cc;" from delSubStr2, then
		// "aa;bb;cc".
		if (resultStr.length() > 1) {
			resultStr = resultStr.substring(0, resultStr.length() - 1);
		}
		return resultStr;
	}
	
	/**    
     * 删除AA；BB;CC三个元素，去掉BB
     * @param strTotal,加BB加分号;
     * @return
     */
	public static String delSubStr2(String strTotal, String strDel, String splitSign) {
		String resultStr = "";
		strTotal = strTotal.trim();
		strDel = strDel.trim();
		// StringTokenizer skips empty tokens, so ";;" collapses. Every token equal to strDel is
		// removed. Survivors are joined with ";" whatever splitSign is.
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
		while(st.hasMoreElements()) {
			String strTemp = (String) st.nextElement();
			if (!strTemp.equals(strDel)) {
				resultStr = resultStr + strTemp + ";";
			}
		}
	    return resultStr; 
	}
	
	/**    
     * 获取字符串strTotal中元素的个数
     * @param strTotal,splitSign
     * @return 元素个数
     */
	public static int getElementsNUM(String strTotal, String splitSign) {
		int k = 0;
		if (strTotal == null || strTotal.equals("") || splitSign == null || splitSign.equals("")) {
			return 0;
		}
		strTotal = strTotal.trim();
		// Only non-empty tokens are counted. Example: "a;;b" gives 2.
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
		while(st.hasMoreElements()) {
			k++;
			st.nextElement();
		}
	    return k; 
	}
	
	/**    
     * 获取字符串strTotal中等于subStr的元素的个数
     * @param strTotal,subStr,splitSign
     * @return 元素个数
     */
	public static int getElementsNUM(String strTotal, String subStr, String splitSign) {
		int k = 0;
		if (strTotal == null || strTotal.equals("") || subStr == null || subStr.equals("") || splitSign == null || splitSign.equals("")) {
			return 0;
		}
		String s = "";
		strTotal = strTotal.trim();
		subStr = subStr.trim();
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
		while(st.hasMoreElements()) {
			s = (String)st.nextElement();
			// Only subStr is trimmed, not the tokens, so with ";" as the separator " a" does not
			// equal "a".
			if (s.equals(subStr)) {
				k++;
			}
		}
	    return k; 
	}
	
	/**    
     * 获取字符串strTotal中的第一个非空相关元素
     * @param 
     * @return 
     */
	public static String getFirstElement(String strTotal, String splitSign) {
		String resultStr = "";
		strTotal = strTotal.trim();
		// StringTokenizer yields no empty tokens, so the first token is returned. "" is returned
		// when there are none.
		StringTokenizer st = new StringTokenizer(strTotal, splitSign);
		while(st.hasMoreElements()) {
			resultStr = (String)st.nextElement();
			if (resultStr != null && !resultStr.equals("")) {
				break;
			}
		}
	    return resultStr; 
	}
	
	/**
	 * 去掉重复元素，保持原顺序，结果以分号连接
	 */
	public static String delSameElement(String strTotal, String splitSign) {
		String resultStr = "";
		String strtmp = "";;
		List ret = new ArrayList();
		if (strTotal == null || strTotal.equals("") || splitSign == null || splitSign.equals("")) {
			return  "";
		}
		strTotal = strTotal.trim();
		// String.split treats splitSign as a regex. It keeps inner empty elements and drops
		// trailing ones.
		String strlist[] = strTotal.split(splitSign);
		
		
		// The LinkedHashMap keeps the first-seen order and collapses duplicates. Example:
		// "aa;bb;;cc;aa;;dd;" splits to aa,bb,"",cc,aa,"",dd. The keys become aa,bb,"",cc,dd, and
		// the result is "aa;bb;;cc;dd". The empty element survives once.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for(int i = 0; i < strlist.length; i++){
			map.put(strlist[i], strlist[i]);
		}
		StringBuffer sb = new StringBuffer();
		Iterator iterator = map.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			sb.append(";"+key);
		}
		if (!sb.toString().equals("")) {
			resultStr = sb.toString();
			// Drops the leading ";" that the loop puts before every key.
			resultStr = resultStr.substring(1, resultStr.length());
		}
	    return resultStr; 
	}
	
	/**    
     * 返回strTotal1中不在strTotal2里的元素，以分号连接
     * @return
     */
	public static String delSameElement(String strTotal1, String strTotal2, String splitSign) {
		if (strTotal1 == null || strTotal1.equals("")) {
			return "";
		}
		if (strTotal2 == null || strTotal2.equals("") || splitSign == null || splitSign.equals("")) {
			// With nothing to subtract, strTotal1 is returned untrimmed and unsplit.
			return  strTotal1;
		}
		String resultStr = "";
		String strtmp = "";
		strTotal1 = strTotal1.trim();
		strTotal2 = strTotal2.trim();
		String strlist1[] = strTotal1.split(splitSign);
		String strlist2[] = strTotal2.split(splitSign);
		for (int i = 0; i < strlist1.length; i++) {
			strtmp = strlist1[i];
			// Empty elements and the literal "null" are skipped. Duplicates in the first list are
			// kept. Example: ("a;b;c;a","b",";") gives "a;c;a".
			if (strtmp == null || strtmp.equals("") || strtmp.equals("null")) {
				continue;
			}
			boolean bFind = false;
			for (int j = 0; j < strlist2.length; j++) {
				if (strlist2[j].equals(strtmp)) {
					bFind = true;
					break;
				}
			}
			if (!bFind) {
				resultStr = resultStr + ";" + strtmp;
			}
		}
		if (!resultStr.equals(""))
			resultStr = resultStr.substring(1);
	    return resultStr; 
	}

	/**
	 * 返回两个串中共有的元素，以分号连接
	 */
	public static String getSameElement(String strTotal1, String strTotal2, String splitSign) {
		String resultStr = "";
		String strtmp = "";
		if (strTotal1 == null || strTotal1.equals("")) {
			return "";
		}
		if (strTotal2 == null || strTotal2.equals("") || splitSign == null || splitSign.equals("")) {
			return  "";
		}
		strTotal1 = strTotal1.trim();
		strTotal2 = strTotal2.trim();
		String strlist1[] = strTotal1.split(splitSign);
		String strlist2[] = strTotal2.split(splitSign);
		for (int i = 0; i < strlist1.length; i++) {
			strtmp = strlist1[i];
			if (strtmp == null || strtmp.equals("") || strtmp.equals("null")) {
				continue;
			}
			boolean bFind = false;
			for (int j = 0; j < strlist2.length; j++) {
				if (strlist2[j].equals(strtmp)) {
					bFind = true;
					break;
				}
			}
			// Same scan as the three-argument delSameElement, keeping the matches instead.
			// Example: ("a;b;a","a",";") gives "a;a".
			if (bFind) {
				resultStr = resultStr + ";" + strtmp;
			}
		}
		if (!resultStr.equals(""))
			resultStr = resultStr.substring(1); 
		return resultStr; 
	}
	
	/**    
     * 将字符串转换为密文
     * @param input,需要转换的字符串
     * @return str,返回Base64字符串
     */
	public final static String convertToCipher(String input){
		if (input == null || input.equals("")) {
			return "";
		}
		// Plain Base64 of the bytes in the platform default charset. It is reversible by
		// convertToPlainness only if that charset is the same when decoding.
		String str=new BASE64Encoder().encode(input.getBytes());
		return str;
		
	}
	
	/**    
     * 将密码转换为明文
     * @param input,需要转换的Base64字符串
     * @return str,返回明文字符串
     */
	public final static String convertToPlainness(String input){
		if (input == null || input.equals("")) {
			return "";
		}
		String str="";
		try{
			// Any decoding failure produces "" rather than an exception.
			byte []bt=new BASE64Decoder().decodeBuffer(input.trim());
			str=new String(bt);
		}catch(Exception e){
			str="";
		}
		return str;
		
	}
	
	/**    
     * 将数据库中的初始参数串转换为参数map
     * @param input,需要转换的字符串
     * @return hm,返回参数map
     */
	public final static HashMap convertStrToHashMap(String input){
		HashMap hm=new HashMap();
		if(input==null || input.equals("")){
			return hm;
		}
		input=input.trim();
		
		if (WfPropertyManager.getInstance().parammapiso2gb) {
			input=StringUtils.convertToChinese(input);
		}
		
		// The expected format is "k1=v1~k2=v2". A later duplicate key overwrites an earlier one.
		StringTokenizer st = new StringTokenizer(input, "~");
		while(st.hasMoreElements()) {
			String s = (String) st.nextElement();
			if(s!=null && !s.equals("")){
				try{
				// The split is at the first "=", so a value may contain "=" but a key cannot. A
				// piece with no "=" makes substring throw, and the catch skips it. Example:
				// "a=1~b=x=y~c" gives {a=1, b=x=y}.
				String key=s.substring(0,s.indexOf("="));
				String value=s.substring(s.indexOf("=")+1,s.length());
				// The text "null" is stored as a real null, mirroring how convertHashMapToStr
				// writes null values.
				if(value.equals("null")){
					value=null;
				}
				hm.put(key,value);
				}catch(Exception e){
				}
			}
		}
		return hm;
	}
	
	/**    
     * 将参数map转换为数据库中的串
     * @param HashMap,需要转换的参数map
     * @return str,返回字符串
     */
		public final static String convertHashMapToStr(HashMap hm) {
			String str="";
			if(hm==null || hm.isEmpty()){
				return str;
			}
			StringBuffer sb=new StringBuffer();
			String value="";
			// Pairs come out in HashMap iteration order. The null key and "_emp_context" are left
			// out. Values are cast to String.
			for (Iterator it = hm.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if(key==null || key.equals("_emp_context")){
					continue;
				}
				value=hm.get(key)==null?"null":(String)hm.get(key);
				sb.append("~"+key+"="+value);
			}
			// Removes the leading "~". A buffer of only "~=", from one empty key with an empty
			// value, is two chars long and gives "".
			if(sb.length()>2){
				str=sb.substring(1);
				// Same parammapiso2gb flag as convertStrToHashMap, applied through convertToANSI
				// after the string is built.
				if (WfPropertyManager.getInstance().parammapiso2gb) {
					str=StringUtils.convertToANSI(str);
				}
			}
			return str;
		}
		
		/**    
	     * 替换特殊符号的字符串
	     * @param String,const String,HashMap hm
         */
		public final static String convertSpecificalSignStr(String input,String splitSign,HashMap hm) {
			// Returns the input unchanged when there is no marker or no map entries.
			if(splitSign==null || splitSign.equals("")||hm==null || hm.isEmpty()){
				return input;
			}
			// Padding with "_" keeps text tokens on both ends. Every token between two markers is
			// looked up, and the first and last tokens are never a key. Example: "%k%" gives
			// tokens "_","k","_", n=3, and only i=2 is looked up. Empty tokens are kept.
			String[] tokens=("_"+input+"_").split(Pattern.quote(splitSign),-1);
			int n=tokens.length;
			int i=0;
			while(i<n){
				String key=tokens[i];
				i++;
				// Example: "Hi %name%, %n%" with {name=Bob} and "%" pads to tokens "_Hi ", "name",
				// ", ", "n", "_", so n=5. "name" is found and "%name%" becomes "Bob". ", " and "n"
				// are not keys. The result is "Hi Bob, %n%".
				if(i>1 && i<n){
					if(hm.get(key)!=null){
						// replaceAll reads splitSign+key+splitSign as a regex, so regex
						// metacharacters in it take on their special meaning. The value is
						// inserted literally.
						input=input.replaceAll(splitSign+key+splitSign, Matcher.quoteReplacement((String)hm.get(key)));
					}
				}
			}
			return input;
		}
		
		/**
		 * 按分隔符拆分字符串，保留空元素；输入或分隔符为空时返回null
		 */
		public final static String[] split(String input,String splitSign){
			// An empty input or separator gives null, not an empty array.
			if(input==null || input.equals("") || splitSign==null || splitSign.equals("")){
				return null;
			}
			List al=new ArrayList();
			// Empty elements are kept. Example: "a;;b" gives a,"",b and "a;" gives a,"". Input
			// without the separator gives a single-element array.
			if(input.indexOf(splitSign)!=-1){
				String stmp=input;
				while(stmp.indexOf(splitSign)!=-1){
					String skey=stmp.substring(0,stmp.indexOf(splitSign));
					al.add(skey);
					stmp=stmp.substring(stmp.indexOf(splitSign)+1);
				}
				al.add(stmp);
			}
			else al.add(input);
			String s[]=new String[al.size()];
			for(int i=0;i<al.size();i++){
				s[i]=(String)al.get(i);
			}
			return s;
		}
		
		/**
		 * Demo that prints results of several helpers to stdout.
		 */
		public static void main(String[] args) throws Exception {
			String s="0001";
			System.out.println(new String("q赵小明".getBytes(), 0, 4, "GB2312"));
			int kk=Integer.parseInt(s);
			kk+=10;
			// Pads a counter to four digits by prefixing "0000" and keeping the last four chars.
			// Example: "0001" parses to 1, then 11, then "000011", then "0011".
			s="0000"+String.valueOf(kk);
			s=s.substring(s.length()-4,s.length());
			System.out.println("====="+s);
			String str="阿瑟法斯蒂芬sadfd.asas.,dcc()（随风倒速度）,.，。~!@#$%^&*()_+|g,;'gf[]sdf";
			String str2=convertToCipher(str);
			String str3=convertToPlainness(str2);
			System.out.println(str+"===="+str2+"===="+str3);
			s="客户：%crd_zhsx_sq__khmc%的授信申请，限额：%crd_zhsx_sq__sxxe%";
			HashMap hm=new HashMap();
			hm.put("crd_zhsx_sq__khmc","赵小明");
			hm.put("crd_zhsx_sq__sxxe","3");
			System.out.println("=="+convertSpecificalSignStr(s,"%",hm));
			// With "dd" absent, this prints "aa;bb;cc": the empty element is dropped, as is the
			// trailing ";".
			System.out.println(delSubStr("aa;bb;;cc;", "dd", ";"));
			// Prints "aa;bb;;cc;dd": duplicates are removed and the empty element is kept once.
			System.out.println(delSameElement("aa;bb;;cc;aa;;dd;",";"));
			System.out.println(StringUtils.convertToCipher("会签节点意见lisi"));
		}
}
