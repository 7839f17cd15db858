package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

//创建一个FlowObjectIF 实现类
public class FlowObjectFactory{
  private static FlowObjectFactory _instance;
  /**
   * The created FlowObjectIF is cached statically and shared by all callers.
   */
  static FlowObjectIF _if=null;
  private String _classname;

  public FlowObjectIF getIMPClass(){
    // If creation in getInstance failed, _if is null and each call retries and logs again.
    if(_if!=null) return(_if);

    try{
      _if = (FlowObjectIF)Class.forName(_classname).newInstance();
    }catch(Exception e){
      WfLog.log(4,"无法创建FlowObjectIF实现类："+_classname+",该类必须实现com.obmerex.echain.workflow.definition.FlowObjectIF接口，请检查您的设置是否正确！");
      e.printStackTrace();
      return(null);
    }
    return(_if);
  }

  private FlowObjectFactory(){
  }

  public static synchronized FlowObjectFactory getInstance(){
    if(_instance==null){
      _instance = new FlowObjectFactory();

      // The class name is read from the configuration once; later changes are not seen.
      _instance._classname = WfPropertyManager.getInstance().flowobjectclass;
      try{
        _if = (FlowObjectIF)Class.forName(_instance._classname).newInstance();
      }catch(Exception e){
        WfLog.log(4,"无法创建FlowObjectIF实现类："+_instance._classname+",该类必须实现com.obmerex.echain.workflow.definition.FlowObjectIF接口，请检查您的设置是否正确！");
        e.printStackTrace();
      }
    }
    return _instance;
  }
}
