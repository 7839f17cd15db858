/*
 * Reads echain.properties into a static Properties object and returns values by key, expanding
 * ${name} references to JVM system properties. getSystemInfo loads the file on first use, or again
 * after reload sets the flag. loadProperty tries the working directory first, then the classpath
 * root, and throws FileNotFoundException when neither is found.
 */
package com.obmerex.echain.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获得echain系统配置参数，这些参数在当前路径或classpath下的echain.properties文件中
 */
public class Config {

	private static Properties props = null;
	private static boolean reloadflag = false;
	
	/**
	 * 获得echain系统配置参数<br>
	 * 这些参数在当前路径或classpath下的echain.properties文件中
	 * @param sKey 配置项名称
	 * @return sVal 配置项的值
	 * @throws Exception
	 */
	public static String getSystemInfo(String sKey) throws Exception {
		// echain.properties只在首次读取或调用reload之后加载
		// 其余时候直接从props中取
		if (reloadflag || props == null) {
			// An instance is needed because loadProperty uses getClass for the classpath lookup.
			// If loadProperty throws, the flag is not cleared, so the next call tries again.
			Config cf = new Config();
			cf.loadProperty();
			reloadflag = false;
		}
		// A missing key yields null, because fetchParamStr returns null and blank values
		// unchanged.
		return fetchParamStr(props.getProperty(sKey));
	}
	
	private void loadProperty() throws Exception {
		Properties p = new Properties();
		InputStream is = null;
		//先从当前路径中寻找echain.properties
		try {
			 is = new FileInputStream("echain.properties");
		} catch (Exception e) {
			//如果当前路径下找不到配置文件，再从classpath中寻找
			is = this.getClass().getResourceAsStream("/echain.properties");
		}
		if (is != null) {
			try {
				p.load(is);
			} finally {
				is.close();
			}
			// props is replaced only after a complete load, so a failed reload keeps the old
			// values.
			props = p;
		} else {
			System.out.println("未找到echain.properties文件，该文件必须位于bin或者classes目录之下！");
			throw new FileNotFoundException();
		}
	}

	public static void reload(){
		reloadflag = true;
	}


	// 将配置值中的${name}替换为同名系统属性的值，无此属性时保持原样
	static String fetchParamStr(String refValue) throws Exception {

		if (refValue==null || refValue.trim().length() == 0) {
			return refValue;
		}

		// Allows spaces inside ${ }. The name is word characters joined by dots, so ${a},
		// ${user.home} and ${a.b.c} all match.
		Pattern pattern1 = Pattern
				.compile("\\$[\\s]*\\{[\\s]*[\\w]+(?:[\\.]+[\\w]+)*[\\s]*}");
		Matcher matcher1 = pattern1.matcher(refValue);

		// For example, "${user.home}/logs" becomes "/home/a/logs" when user.home is "/home/a". An
		// unset name stays as literal text, and replace changes every copy of the matched text.
		while (matcher1.find()) {
			String key = matcher1.group();
			String value = key.substring(key.indexOf("{") + 1,
					key.lastIndexOf("}")).trim();
			value = System.getProperty(value);
			if (value != null) {
				refValue = refValue.replace(key, value);
			}		
		}

		return refValue;
	}
}
