/*
 * Process-wide singleton holding two shared maps, app id to resource model and form id to form
 * model; both stay null until something assigns them.
 */
package com.obmerex.echain.forms;

import java.util.Map;

public class FormCache {
  public Map hmResourceCache=null;//保存应用与表单关联关系
  public Map hmFormCache=null;//保存form模型对象
  private static FormCache instance=null;
  
  private FormCache() {
    super();
  }  
  
  public static synchronized FormCache getInstance(){
    if(instance==null){
      System.out.println("===创建FormCache实例===");  
      instance=new FormCache();
    }   
    return instance;
  }
}
