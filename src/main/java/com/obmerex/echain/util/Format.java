/*
 * Expands "@format{...}" tokens in text through a singleton whose concrete class comes from
 * configuration; convertStringByFormat hands each token body to invoke, which subclasses override
 * and which here echoes it back.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;

/**
 * Loads the class named by formatclass. If creation fails, it returns null and tries again on the
 * next call.
 */
public class Format {
	private static Format _instance = null;
	public static final  synchronized Format getInstance(){
		if (_instance == null){
			String classname = WfPropertyManager.getInstance().formatclass;
			WfLog.log(2,"实例化Format实现类："+classname);
			try {
				_instance = (Format)Class.forName(classname).newInstance();
			} catch (Exception e) {
				WfLog.log( 4,"无法创建Format实现类："+classname+",该类必须继承自com.ecc.echain.util.Format，请检查您的设置是否正确！");
			}
		}
		return _instance;
	}
    
    /**
     * 默认实现直接返回input，子类可覆盖
     */
	public Object invoke(String input) {
		return input;
	}
		
	public String convertStringByFormat(String input) {
		if (input == null || input.length() == 0) return "";
		String s = null;
		String tmp = "@format{";	
		while(input.indexOf(tmp) != -1){
			// Takes the text between the first "@format{" and the next "}" after it, so
			// "a@format{x}b" yields "x".
			s = input.substring(input.indexOf(tmp)+tmp.length(),input.indexOf("}",input.indexOf(tmp)+tmp.length()));
			// replace swaps every copy of that same token in one pass.
			input = input.replace(tmp+ s +"}",invoke(s).toString());
		}
		return input;
	}

		
}
