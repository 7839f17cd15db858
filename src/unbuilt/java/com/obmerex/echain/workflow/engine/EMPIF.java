/*
 * Bridges workflow EVO objects to EMP components. invokeEMPBiz runs a named EMP flow operation,
 * invokeEMPOperation instantiates and runs an Operation class by name, and updateRecord writes the
 * main form's table-model data back through tableModelDAO. All three need the EMP Context stored
 * in the EVO's paramMap under Base.ATTR_EMPCONTEXT, and the two invoke methods first copy the
 * EVO's instance ID into it as "instanceid".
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

import java.sql.Connection;

public class EMPIF {
	
	public EMPIF() {
		
	}
	
	/**
	 * 调用EMP业务构件
	 * @param EMPBiz
	 * @param flowId
	 * @param OP
	 * @param obj
	 * @return
	 */
	public String invokeEMPBiz(String EMPBiz, String flowId, String OP, EVO obj) throws Exception {
		long dst = System.currentTimeMillis();//增加统计操作时间（执行操作）
		WfLog.log(0, "调用EMP业务构件,EMPBiz:" + EMPBiz + "；EMPFlow:" + flowId + "；OP:" + OP);
		String retValue = null;
		try {
			EMPFlowComponentFactory factory = (EMPFlowComponentFactory) EMPFlowComponentFactory.getComponentFactory(EMPBiz);
			EMPFlow flow = factory.getEMPFlow(flowId);
			// Without a Context the call stops and returns null. This is not an exception, so
			// callers must check for null.
			Context context = (Context)obj.paramMap.get(Base.ATTR_EMPCONTEXT);
			if(context == null){
				WfLog.log(0, "【ERROR】obj.paramMap.get('_emp_context')==null，无法获取context，调用EMP业务构件中止");
				return null;
			}
			//begin设置instanceid
			if(obj.getInstanceID() != null && obj.getInstanceID().length() > 0){
				// Any exception from setDataValue is taken to mean the field does not exist yet,
				// and the field is added instead. The result is that "instanceid" ends up set
				// whether or not it was already present.
				try{
					context.setDataValue("instanceid",obj.getInstanceID());
				}catch(Exception e){
					context.addDataField("instanceid",obj.getInstanceID());
				}
			}
			//end设置instanceid
			Context flowContext = (Context)flow.getContext().clone();
			flowContext.setDataElement(context.getDataElement());
			// A clone without a parent is chained to the caller's parent context, which gives it
			// the same surrounding chain as the caller.
			if(flowContext.getParent()==null){ //没有父context时，挂到调用方context的父context上
				flowContext.chainedTo(context.getParent());
			}
			try {
				retValue = flow.execute(flowContext, OP);
			} finally {
				// Terminating in finally releases the cloned context even when execute throws.
				flowContext.terminate();
			}
			WfLog.log(0, "执行操作：调用EMP业务构件invokeEMPBiz(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");//增加统计操作时间（执行操作）
		} catch (Exception e) {
			WfLog.log(4, "调用invokeEMPBiz()异常:");
			e.printStackTrace();
			// After logging and printing the stack trace, the original exception is rethrown
			// unchanged, so failures reach the caller while a missing Context only yields null.
			throw e;
		}
		return retValue;
	}
	/**
	 * 调用EMP Operation类
	 * paramMap key=_emp_context 相关Context，用于数据交互
	 * instanceID相关流程instanceID
	 * @param op
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public String invokeEMPOperation(String op, EVO obj) throws Exception {
		long dst = System.currentTimeMillis();//增加统计操作时间（执行操作）
		WfLog.log(0, "调用EMP Operation类,op:" + op);
		// A null or empty op, or a null EVO, returns null before the Context is even looked up.
		if(op == null || obj == null || op.equals("")) return null;
		String retValue = null;
		try {
			Context context = (Context)obj.paramMap.get(Base.ATTR_EMPCONTEXT);
			if(context == null){
				WfLog.log(0, "【ERROR】obj.paramMap.get('_emp_context')==null，无法获取context，调用EMP Operation类中止");
				return null;
			}
			//begin设置instanceid
			if(obj.getInstanceID() != null && obj.getInstanceID().length() > 0){
				try{
					context.setDataValue("instanceid",obj.getInstanceID());
				}catch(Exception e){
					context.addDataField("instanceid",obj.getInstanceID());
				}
			}
			//end设置instanceid
			Operation operation = (Operation)Class.forName(op).newInstance();
			if (operation != null) {
				EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "begin to execute operation " + op + " ...");
				retValue = operation.execute(context);
			}
			WfLog.log(0, "执行操作：调用EMP Operation类invokeEMPOperation(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");//增加统计操作时间（执行操作）
		} catch (Exception e) {
			WfLog.log(4, "调用invokeEMPOperation()异常:");
			e.printStackTrace();
			throw e;
		}
		return retValue;
	}
	/**
	 * 修改record
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public String updateRecord(EVO obj) throws Exception{
		// The main form ID and the table model ID are checked before the Context. A missing form
		// or model therefore throws even when no Context exists.
		String formid = obj.getWFMainForm();
		if(formid == null || formid.equals("")){
			throw new Exception("EVO中无法获取流程主表单");
		}
		FormFactory factory = FormFactory.getInstance();
		// The table model ID comes from the form model that the FormIPM form class returns for
		// this form ID, and it names the data element to update.
		String modelId = factory.getFormClass("com.obmerex.echain.forms.FormIPM").getFormModel(formid).getBiz();
		if(modelId == null || modelId.equals("")){
			throw new Exception("无法获取表模型ID");
		}
		Context context = (Context)obj.paramMap.get(Base.ATTR_EMPCONTEXT);
		if(context == null){
			WfLog.log(0, "EVO.paramMap中无法获取context对象");
			return null;
		}
		KeyedCollection kColl=null;
		try{
			// Lookup errors are swallowed on purpose, so a missing element and an empty one both
			// end in the EMPJDBCException below.
			kColl = (KeyedCollection)context.getDataElement(modelId);
		}catch(Exception e){
		}
		if (kColl == null || kColl.size() == 0) {
			throw new EMPJDBCException(
				"The values to update[" + modelId + "] cannot be empty!");
		}
		TableModelDAO dao =null;
		Connection conn = (Connection)obj.getConnection();
		try {
			dao = (TableModelDAO) context.getService("tableModelDAO");
			int count = dao.update(kColl, conn);
			// Exactly one row must change. For example, a count of 0 (no matching row) or 2 throws
			// EMPException, whose message reports the count.
			if(count!=1){
				throw new EMPException("修改数据失败！操作影响了"+count+"条记录");
			}
		} catch (Exception ex) {
			throw ex;
		}
		// "0" signals success; a missing Context returns null, and every other failure throws.
		return "0";
	}
}
