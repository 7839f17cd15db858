/*
 * Bridges workflow EVO objects into the EMP framework, always through the Context stored in
 * eo.paramMap under Base.ATTR_EMPCONTEXT; when no context is stored each method returns null
 * without acting. invokeEMPBiz runs an operation of a named EMP flow on a clone of that flow's
 * context seeded with the caller's data, while invokeEMPOperation instantiates an Operation class
 * by name and runs it on the caller's context directly. Both first put the EVO's instance id into
 * the context, and log and rethrow any exception. updateRecord resolves the main form's table
 * model and updates that record through the TableModelDAO on the EVO's connection.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.dbmodel.service.TableModelDAO;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.flow.Operation;
import com.obmerex.emp.jdbc.EMPJDBCException;
import com.obmerex.emp.log.EMPLog;
import com.yucheng.cmis.base.CMISConstance;

import java.sql.Connection;

public class EMPIF {
	public String invokeEMPBiz(String EMPBiz,String EMPFlow, String OP, EVO eo) throws Exception {
		long dst = System.currentTimeMillis();
		WfLog.log(0,"调用EMP业务构件,EMPBiz:"+EMPBiz+"；EMPFlow:"+EMPFlow+"；OP:"+OP);
		String retValue = null;
		try {
			EMPFlowComponentFactory flowfactory = EMPFlowComponentFactory.getComponentFactory(EMPBiz);
			EMPFlow flow = flowfactory.getEMPFlow(EMPFlow);
			Context ctx = (Context) eo.paramMap.get(Base.ATTR_EMPCONTEXT);
			if(ctx==null){
				WfLog.log(0,"【ERROR】"+"obj.paramMap.get('"+Base.ATTR_EMPCONTEXT+"')==null，无法获取context，调用EMP业务构件中止");
				return null;
			}
			// If setting an existing instanceid field fails, the field is added instead, so a
			// context without that field still receives the id.
			if(eo.getInstanceID() != null && eo.getInstanceID().length()>0)
				try {
					ctx.setDataValue("instanceid", eo.getInstanceID());
				} catch(Exception e){
					ctx.addDataField("instanceid", eo.getInstanceID());
				}
			// The flow's own context is cloned and given the caller's data element, so the
			// operation works on the caller's data; terminate in the finally block runs even when
			// execute throws.
			Context flowContext = (Context) flow.getContext().clone(); //获取flow的上下文
			flowContext.setDataElement(ctx.getDataElement()); //复制当前上下文中的值
			// Only chains to the caller's parent when the clone has none, keeping any parent the
			// flow context already had.
			if(flowContext.getParent()==null)
				flowContext.chainedTo(ctx.getParent());
			try {
				retValue=flow.execute(flowContext, OP);
			} finally {
				//回收flowContext
				flowContext.terminate();
			}
			WfLog.log(0,"执行操作：调用EMP业务构件invokeEMPBiz(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		} catch (Exception e) {
			WfLog.log(4,"调用invokeEMPBiz()异常:");
			e.printStackTrace();
			throw e;
		}
		return retValue;
	}
	
	public String invokeEMPOperation(String op, EVO eo) throws Exception {
		long dst = System.currentTimeMillis();
		WfLog.log(0,"调用EMP Operation类,op:"+op);
		// Null eo, null op or empty op returns null before the context is read, though the start
		// log line has already been written.
		if (op == null||eo == null||op.equals("")) {
			return null;
		}
		String retValue = null;
		try {
			Context ctx;
			ctx=(Context)eo.paramMap.get(Base.ATTR_EMPCONTEXT);
			if(ctx==null){
				WfLog.log(0,"【ERROR】"+"obj.paramMap.get('"+Base.ATTR_EMPCONTEXT+"')==null，无法获取context，调用EMP Operation类中止");
				return null;
			}
			if(eo.getInstanceID() != null && eo.getInstanceID().length()>0)
				try {
					ctx.setDataValue("instanceid", eo.getInstanceID());
				} catch(Exception e){
					ctx.addDataField("instanceid", eo.getInstanceID());
				}
			// op must be a fully qualified class name with a no-argument constructor; a class that
			// is not an Operation fails the cast, and that exception is logged and rethrown.
			Operation operation = (Operation) Class.forName(op).newInstance();
			if (operation != null) {
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0,"begin to execute operation " + op + " ...");
				retValue = operation.execute(ctx);
			}
			WfLog.log(0,"执行操作：调用EMP Operation类invokeEMPOperation(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		} catch (Exception e) {
			WfLog.log(4,"调用invokeEMPOperation()异常:");
			e.printStackTrace();
			throw e;
		}
		return retValue;
	}
	
	/**
	 * Chain is main form id, then the form model's biz id as table model id, then the
	 * KeyedCollection stored under that id, then a DAO update; returns "0" on success, while a
	 * missing context returns null but a missing form or model id throws.
	 */
	public String updateRecord(EVO eo) throws Exception{		//更新流程相关记录	
		String formid = eo.getWFMainForm();
		if(formid==null||formid.equals(""))
			throw new Exception("EVO中无法获取流程主表单");
		String modelId = FormFactory.getInstance().getFormClass(CMISConstance.ATTR_ECHAINFORMS)
				.getFormModel(formid).getBiz();
		if (modelId == null || modelId.equals(""))
			throw new Exception("无法获取表模型ID");
		KeyedCollection kColl=null;
		Context ctx = (Context)eo.paramMap.get(Base.ATTR_EMPCONTEXT);
		if(ctx==null){
			WfLog.log(0,"EVO.paramMap中无法获取context对象");
			return null;
		}
		// A failed lookup is swallowed so that the null-or-empty check below reports it with the
		// model id.
		try{
			kColl = (KeyedCollection) ctx.getDataElement(modelId);
		} catch(Exception e){
			//缺少该数据元素时由下面的空值检查处理
		}
		if(kColl==null||kColl.size() == 0)
			throw new EMPJDBCException("The values to update["+modelId+"] cannot be empty!");
		// The connection comes from the EVO and is neither committed nor closed here.
		Connection connection = eo.getConnection();
		try {
			TableModelDAO dao = (TableModelDAO)ctx.getService(CMISConstance.ATTR_TABLEMODELDAO);
			int count = dao.update(kColl,connection);
			// Exactly one row must change; for example if the key matched 2 rows, count is 2 and
			// the EMPException reports 2 records, and 0 means no row matched.
			if(count!=1){
				throw new EMPException("修改数据失败！操作影响了"+count+"条记录");
			}
		} catch (Exception ex) {
			throw ex;
		} 
		return "0";
	}
}
