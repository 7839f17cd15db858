/*
 * Lazily creates and caches one JCIIF implementation by reflectively instantiating a configurable
 * class name, JCIClass by default, behind a synchronized singleton factory.
 */
package com.obmerex.echain.jci;

public class JCIFactory {
	
	/**
	 * This is a shared cache that setJciClassname replaces and getJciClass returns once it is set.
	 */
	static JCIIF jciif = null;
	
	private String classname = "com.obmerex.echain.jci.JCIClass";
	
	public JCIIF getJciClass(){
		
		if(jciif != null){
			return jciif;
		}
		try {
			System.out.println("创建JCI实现类：" + classname);
			jciif= (JCIIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
			System.out.println("无法创建JCI实现类：" + classname + ",该类必须实现com.ecc.echain.jci.JCIIF接口，请检查您的设置是否正确！");
			// On failure the cache stays empty, so the next call tries again.
			return null;
		}
		
		return jciif;
	}
	
	//单例初始化类，只允许其他类静态调用
	private JCIFactory(){
		
	}
	
	private static JCIFactory _instance;
	
	public static synchronized JCIFactory getInstance(){
		if(_instance == null)
		{
			_instance = new JCIFactory();
		}
		return _instance;
	}
	
	public void setJciClassname(String classname){
		this.classname = classname;
		
		try {
			System.out.println("创建JCI实现类：" + classname);
			jciif= (JCIIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
			System.out.println("无法创建JCI实现类：" + classname + ",该类必须实现com.ecc.echain.jci.JCIIF接口，请检查您的设置是否正确！");
		}
	}

}
