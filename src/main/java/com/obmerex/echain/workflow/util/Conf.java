/*
 * Builds one shared Conf that holds the invocation mode and the web service URL. Each starts with
 * a default and can be overridden from conf.properties, which is looked up first in the working
 * directory and then at the classpath root. getInstance creates and loads the instance under a
 * lock on the first call, so every later caller gets the same loaded values.
 */
package com.obmerex.echain.workflow.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

	/**
	 * 读取配置文件工具类，先从当前目录读取，再从classpath读取
	 * 支持直接调用模式和调用webservice的方式
	 * 
	 */
	public class Conf {
		/**
		 * Stays null until the first getInstance call, which is the only place it is set.
		 */
		private static Conf _instance = null;
		
		/**
		 * 调用模式：默认local本地直接调用，可由conf.properties中的invokemode覆盖
		 */
		public String invokemode = "local";
		
		/**
		 * webservice调用地址，可由conf.properties中的webserviceURL覆盖
		*/
		public String webserviceURL = "http://127.0.0.1/echaindemo/services";
		
		private Conf(){
			
		}
		
		public static synchronized Conf getInstance()
		{
			if (_instance == null)
			{
				System.out.println("================创建Conf实例=======================");
				_instance = new Conf();
				// Loading runs before the instance is returned, so no caller sees a default that
				// the file would override.
				_instance.loadData();
				System.out.println("客户端调用模式:"+_instance.invokemode);
				
			}
			return _instance;
		}
		
		private void loadData(){
			Properties props = new Properties();
			InputStream is=null;
			try {
				// 先从当前目录加载配置文件
				is = new FileInputStream("conf.properties");
			} catch (Exception e) {
				//从jar文件中加载,在classpath 目录下
				is = this.getClass().getResourceAsStream("/conf.properties");
			}
			if(is!=null){
				try {
					props.load(is);
					String charset = props.getProperty("charset");
					
					// A missing or empty key keeps the default; for example, "invokemode=" leaves
					// "local".
					if(props.getProperty("invokemode")!=null && !props.getProperty("invokemode").equals("")){
						invokemode =props.getProperty("invokemode");
					}
					
					if(props.getProperty("webserviceURL")!=null && !props.getProperty("webserviceURL").equals("")){
						webserviceURL =props.getProperty("webserviceURL");
					}
					
					is.close();
				} catch (Exception e) {
					System.err.println("加载conf.properties文件异常，错误信息如下：");
					e.printStackTrace();
				} finally {
					// Runs whether or not loading failed, so the stream is closed even after an
					// exception.
					try {
						is.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}else{
				// Reached only when neither location yields a stream, in which case both defaults
				// stay in effect.
				System.err.println("未找到conf.properties文件，该文件必须位于bin或者classes目录之下！");
			}

		}


	}
