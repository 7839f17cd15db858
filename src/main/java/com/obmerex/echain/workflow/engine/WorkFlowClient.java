/*
 * Lazily decides how callers reach the workflow engine. getInstance reads Conf's invokemode once
 * it is needed, builds the local or web-service WorkFlowClient subclass, and keeps it in a static
 * field.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.engine.imp.dc.WfClient4DirectClass;
import com.obmerex.echain.workflow.engine.imp.ws.WfClient4WebService;
import com.obmerex.echain.workflow.util.Conf;

/**
 * <PRE>
 * 工作流引擎客户端抽象类定义
 * </PRE>
 */
public  abstract class WorkFlowClient implements WFCFace 
{
	private static WorkFlowClient _instance = null;
	protected WorkFlowClient(){}
	/**
	 * 获取WorkFlowClient的一个实例
	 * @return WorkFlowClient _instance
	 */
	public static WorkFlowClient getInstance()
	{
		// The comparison is exact and case-sensitive, and invokemode must not be null, since
		// equals is called on it directly.
		if(_instance == null)
		{
		    //工作流引擎客户端调用方式：本地调用（local）、Web Service方式（webservice）
		     if(Conf.getInstance().invokemode.equals("local"))
		     {
		    	 //如果是本地Java调用方式，则初始化成本地Java调用模块
		    	 _instance = new WfClient4DirectClass();
		     }
		     else if(Conf.getInstance().invokemode.equals("webservice"))
		     {
		    	 //如果是Web Service调用方式，则初始化成Web Service调用模块
		    	 _instance = new WfClient4WebService();
		     }
		     else
		     {
		    	 // Only prints; it does not throw. The null returned below stays in place, so each
		    	 // later call re-reads the mode and prints again.
		    	 System.err.println("无效的客户端调用模式:"+Conf.getInstance().invokemode +";目前只支持local、webservice方式。"); 
		     }
		}
		return _instance;
	}
	
}
