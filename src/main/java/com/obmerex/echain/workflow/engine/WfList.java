/*
 * Creates one instance of the worklist class named by WfPropertyManager's worklistclass setting,
 * by reflection, and caches it in a static field. getInstance is synchronized, so concurrent first
 * calls create only one instance. If creation fails, the error is logged, null is returned, and
 * the next call tries again.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.worklist.WorkListIF;

public class WfList{

  private static WorkListIF _instance;

  private WfList() {
  }

  public static synchronized WorkListIF getInstance()
  {
    if(_instance!=null)
      return _instance;
    String classname=WfPropertyManager.getInstance().worklistclass;
    try{        //创建一个WorkList实现类实例。
        _instance=(WorkListIF)Class.forName(classname).newInstance();
    }catch(Exception e){
      WfLog.log(4,"无法创建WorkList实现类："+classname+"," +
          "该类必须实现com.ecc.echain.workflow.engine.worklist.WorkListIF接口，" +
          "请检查您的设置是否正确！");
    }

    return _instance;
  }


}
