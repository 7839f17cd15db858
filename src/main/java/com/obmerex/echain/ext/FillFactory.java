/*
 * Lazily builds one process-wide factory whose FillIF is an instance of the class named by the
 * fillclass property. getInstance loads that class once. getIPMClass returns the cached instance,
 * or retries loading if the first attempt failed, logging and returning null if it fails again.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

//创建一个FillIF 实现类
public class FillFactory{
  private static FillFactory _instance;
  /**
   * This field is static and shared, so the first successful instance is reused for every later
   * call.
   */
  static FillIF _if=null;
  private String _classname;

  public FillIF getIPMClass(){
    if(_if!=null) return(_if);

    try{
      _if = (FillIF)Class.forName(_classname).newInstance();
    }catch(Exception e){
      WfLog.log(4,"无法创建FillIF实现类："+_classname+",该类必须实现com.ecc.echain.ext.FillIF接口，请检查您的设置是否正确！");
      e.printStackTrace();
      return(null);
    }
    return(_if);
  }

  private FillFactory(){
  }

  public static synchronized FillFactory getInstance(){
    if(_instance==null){
      _instance = new FillFactory();

      _instance._classname = WfPropertyManager.getInstance().fillclass;
      try{
        _if = (FillIF)Class.forName(_instance._classname).newInstance();
      }catch(Exception e){
        WfLog.log(4,"无法创建FillIF实现类："+_instance._classname+",该类必须实现com.ecc.echain.ext.FillIF接口，请检查您的设置是否正确！");
        e.printStackTrace();
      }
    }
    return _instance;
  }
}
