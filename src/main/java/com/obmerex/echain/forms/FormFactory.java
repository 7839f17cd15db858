/*
 * Builds one shared form-manager implementation from a class name by reflection and loads its form
 * cache before publishing it. Later calls get that same instance back.
 */
package com.obmerex.echain.forms;

/**
 * 表单管理的工厂类，
 * 使用FormFactory.getInstance().getFormClass().*** 方式调用方法
 *
 */
public class FormFactory {
	
  private static FormFactory instance=null;
  private static volatile FormIF formif=null;
  private String defaultclassname="com.obmerex.echain.forms.FormIPM";
  
  //根据类名创建表单管理实现类，并加载表单缓存
  public synchronized FormIF getFormClass(String classname){
    if(formif==null){
      System.out.println("构建Form实现对象，类名："+classname);
      try{
        // formif is assigned only after loadFormCache returns, so a failed creation or load
        // returns null from this call.
        FormIF created=(FormIF)Class.forName(classname).newInstance();
        // Set before the load, so if loading fails, the no-arg getFormClass retries this same
        // class name on its next call.
        defaultclassname=classname;
        created.loadFormCache();
        formif=created;
      }catch(Exception e){
        System.out.println("无法创建Form实现类："+classname
            +",该类必须实现com.ecc.echain.forms.FormIF接口，请检查您的设置是否正确！");
      }
    }
    return formif;
  }
    
  //get默认的表单管理实现类
  public FormIF getFormClass(){
    if(formif==null)
      return getFormClass(defaultclassname);
    return formif;
  }
  
  private FormFactory() {
    super();
  }
  
  public static synchronized FormFactory getInstance(){
    if(instance==null){
      instance=new FormFactory();
    }
    return instance;
  }
}
