/*
 * Sends each workflow operation to a remote SOAP endpoint through Apache Axis, using the Java
 * method's name as the operation name, and casts the reply to the declared return type. Most
 * methods that take an EVO detach its JDBC connection before the call and put it back afterwards,
 * so the connection is kept out of the serialized request. All remote traffic goes through callWS,
 * which builds a fresh Axis Call each time, registers bean mappings for five value types, applies
 * a 5000 ms timeout and wraps any failure in WFException. Methods that declare no WFException
 * catch it and return false or null instead.
 */
package com.obmerex.echain.workflow.engine.imp.ws;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WorkFlowClient;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.util.Conf;

import java.net.URL;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 *注释：WfClient4WebService
 *说明：通过WebService方式调用工作流
 */

public class WfClient4WebService extends WorkFlowClient {
	
	/**
	 * Endpoint for every call made by this client; set once in the constructor and only read
	 * afterwards.
	 */
	private String webserviceURL = "";
	
	public WfClient4WebService() {
		// The configured base is read once per client instance and the suffix is appended
		// verbatim, so later configuration changes are not seen by an existing client.
		webserviceURL = Conf.getInstance().webserviceURL + "/WfClient?wsdl";
	}

	// 获取流程模板列表
	public Vector getWFNameList(EVO evo) throws WFException {
		// The caller's own EVO is changed in place, so any other code using the same EVO during
		// the call sees no connection until it is put back below.
		Connection con=evo.getConnection();
		// When the EVO holds no connection, both the detach and the restore are skipped, and the
		// EVO is passed through untouched.
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		// callWS throws WFException on a timeout, a network error or a SOAP fault. The connection
		// is then not put back on this EVO.
		Object ret = callWS("getWFNameList", obj);
		// Restoring only when a connection was taken keeps an EVO that started without one from
		// being given a null it already had.
		if(con!=null) evo.setConnection(con);
		// The cast runs after the connection is restored, so a ClassCastException from an
		// unexpected reply type does not leave the caller's EVO without its connection.
		return (Vector) ret;
	}	

	// 获取实例列表
	public Vector getInstanceList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		// Same detach, call, restore sequence as above; only the operation name and the cast type
		// differ.
		Object ret = callWS("getInstanceList", obj);
		if(con!=null) evo.setConnection(con);
		return (Vector) ret;
	}

	// 保存表单信息，不移动流程。
	public EVO wfSaveJob(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret=callWS("wfSaveJob", obj);
		if(con!=null) evo.setConnection(con);
		// The reply is a new EVO built by the Axis bean deserializer, not the argument, so state
		// set by the server is only on the returned object.
		return (EVO) ret;
	}
	
	// wfBatchSaveJob
	public List wfBatchSaveJob(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = {evo};
		Object ret = callWS("wfBatchSaveJob", obj);
		if(con!=null) evo.setConnection(con);
		// Takes a single EVO like the one-job methods, but the reply is cast to List; a reply of
		// another type throws ClassCastException after the connection is already back.
		return (List) ret;
	}

	// 流程向前转
	public EVO wfCompleteJob(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfCompleteJob", obj);
		if(con!=null) evo.setConnection(con);
		// A null reply casts to null without error, so callers must check the returned EVO before
		// using it.
		return (EVO) ret;
	}

	// 流程向前转（异步）
	public EVO wfCompleteJobASYNC(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		// From the client side this still blocks in callWS until a reply arrives or the 5000 ms
		// timeout fires.
		Object ret = callWS("wfCompleteJobASYNC", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// wfBatchCompleteJob
	public List wfBatchCompleteJob(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = {evo};
		Object ret = callWS("wfBatchCompleteJob", obj);
		if(con!=null) evo.setConnection(con);
		// Same pattern as wfBatchSaveJob, with the reply cast to List.
		return (List) ret;
	}

	// 流程退回
	public EVO wfReturnBack(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfReturnBack", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 流程召回
	public EVO wfCallBack(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfCallBack", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// 协助办理
	public EVO wfAssist(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfAssist", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 取回
	public EVO wfTakeBack(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfTakeBack", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// getChangeUser
	public EVO getChangeUser(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getChangeUser", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// wfChange
	public EVO wfChange(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfChange", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 作废
	public EVO wfCancel(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfCancel", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 催办
	public EVO wfUrge(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfUrge", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 挂起
	public EVO wfHang(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfHang", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 唤醒
	public EVO wfWake(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfWake", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 直接结束流程
	public EVO wfEnd(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfEnd", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 流程跳转
	public EVO wfJump(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfJump", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 流程跳转到第一节点
	public EVO wfJump2First(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfJump2First", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 流程撤回
	public EVO wfWithdrawUser(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfWithdrawUser", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 刪除流程实例
	public EVO wfDelInstance(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("wfDelInstance", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 获取当前节点表单动态配置属性
	public Map getNodeControlFormField(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getNodeControlFormField", obj);
		if(con!=null) evo.setConnection(con);
		return (Map) ret;
	}
	
	// 获取当前节点表单动态配置条件（按钮）
	public Map getNodeControlFormAction(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getNodeControlFormAction", obj);
		if(con!=null) evo.setConnection(con);
		return (Map) ret;
	}

	// 获取用户意见
	public CommentVO getUserComment(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		// The reply can be read as CommentVO because callWS registers a bean deserializer for that
		// type under the urn:WfClient namespace.
		Object ret = callWS("getUserComment", obj);
		if(con!=null) evo.setConnection(con);
		return (CommentVO) ret;
	}

	// 获取所有意见
	public Vector getAllComments(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getAllComments", obj);
		if(con!=null) evo.setConnection(con);
		// Vector, Map, List, String and Boolean replies have no mapping registered in callWS and
		// depend on the types Axis maps by default.
		return (Vector) ret;
	}

	// setComment
	public boolean setComment(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("setComment", obj);
		if(con!=null) evo.setConnection(con);
		// A failed call throws WFException from callWS; a reply other than true is reported as false.
		return Boolean.TRUE.equals(ret);
	}	

	// getNextNodeList
	public EVO getNextNodeList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getNextNodeList", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// getNodeUserList
	public EVO getNodeUserList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getNodeUserList", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// getInstanceNodeUserList
	public EVO getInstanceNodeUserList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getInstanceNodeUserList", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// 获取通知的接收用户
	public EVO getAnnounceUserList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getAnnounceUserList", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// 发送通知
	public boolean sendAnnounce(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("sendAnnounce", obj);
		if(con!=null) evo.setConnection(con);
		// Uses the same true-only rule as setComment.
		return Boolean.TRUE.equals(ret);
	}

	// 获取子流程实例列表
	public Vector getSubFlow(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getSubFlow", obj);
		if(con!=null) evo.setConnection(con);
		return (Vector) ret;
	}

	// 子流程设定提交状态
	public EVO SubFlowSetSubmit(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("SubFlowSetSubmit", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// setSPStatus
	public EVO setSPStatus(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("setSPStatus", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// setAppSign
	public EVO setAppSign(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("setAppSign", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// getWFNodeList
	public Map getWFNodeList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getWFNodeList", obj);
		if(con!=null) evo.setConnection(con);
		return (Map) ret;
	}

	// getCurrentNode
	public Map getCurrentNode(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getCurrentNode", obj);
		if(con!=null) evo.setConnection(con);
		return (Map) ret;
	}

	// 获取已办结的流程节点信息
	public List getWFTreatedNodeList(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getWFTreatedNodeList", obj);
		if(con!=null) evo.setConnection(con);
		// The reply is cast to List, unlike most list-returning methods here, which cast to
		// Vector.
		return (List) ret;
	}

	// 获取当前实例信息
	public EVO getInstanceInfo(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getInstanceInfo", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// 初始化整体流程文档ID
	public EVO initializeWFWholeDocUNID(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("initializeWFWholeDocUNID", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// get workflow history
	public Vector getWorkFlowHistory(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getWorkFlowHistory", obj);
		if(con!=null) evo.setConnection(con);
		return (Vector) ret;
	}

	/**sendMail*/
	public boolean sendMail(String sender, String sendto, String content, String orgid, Map paramMap) {
		// The arguments are plain strings and a map with no EVO, so there is no connection to
		// detach. The method declares no WFException, so a failed call is reported as false.
		Object obj[] = { sender, sendto, content, orgid, paramMap };
		// Assigned only inside the try; the catch returns, so ret is definitely assigned at the
		// line after it.
		Object ret;
		// callWS has already printed the stack trace before throwing, so a failure swallowed here
		// still leaves a trace on standard error.
		try { ret = callWS("sendMail", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	/**sendSMS*/
	public boolean sendSMS(String sender, String sendto, String content, String orgid, Map paramMap) {
		// Same parameter order and false-on-failure rule as sendMail.
		Object obj[] = { sender, sendto, content, orgid, paramMap };
		Object ret;
		try { ret = callWS("sendSMS", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	// 复位加急任务
	public EVO resetUrgentTreat(EVO evo) throws WFException {
		Connection con = evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("resetUrgentTreat", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	/**instanceSignIn*/
	public EVO instanceSignIn(EVO evo) throws WFException {
		Connection con = evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("instanceSignIn", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	/**batchInstanceSignIn*/
	public List batchInstanceSignIn(List list) throws WFException {
		// The list is sent whole as the only parameter; unlike the EVO methods, no connection is
		// detached or restored here.
		Object obj[] = { list };
		Object ret = callWS("batchInstanceSignIn", obj);
		return (List) ret;
	}
	
	/**instanceSignOff*/
	public EVO instanceSignOff(EVO evo) throws WFException {
		Connection con = evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("instanceSignOff", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	/**taskSignIn*/
	public EVO taskSignIn(EVO evo) throws WFException {
		Connection con = evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("taskSignIn", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	/**taskSignOff*/
	public EVO taskSignOff(EVO evo) throws WFException {
		Connection con = evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("taskSignOff", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}

	// getWFExtProperties
	public Map getWFExtProperties(String wfid) throws WFException {
		// A plain string parameter carries no connection, so none of the detach and restore steps
		// apply.
		Object obj[] = { wfid };
		Object ret = callWS("getWFExtProperties", obj);
		return (Map) ret;
	}

	// getWFNodeExtProperties
	public Map getWFNodeExtProperties(String nodeid) throws WFException {
		Object obj[] = { nodeid };
		Object ret = callWS("getWFNodeExtProperties", obj);
		return (Map) ret;
	}

	// getWFNodeRouteExtProperties
	public Map getWFNodeRouteExtProperties(String nodeid, String nodeRouterNodeID) throws WFException {
		// Both overloads send the same operation name; the request differs only in having two
		// parameters here and one in the overload below.
		Object obj[] = { nodeid, nodeRouterNodeID };
		Object ret = callWS("getWFNodeRouteExtProperties", obj);
		return (Map) ret;
	}

	// getWFNodeRouteExtProperties
	public Map getWFNodeRouteExtProperties(String routeid) throws WFException {
		// One-parameter form of the same remote operation.
		Object obj[] = { routeid };
		Object ret = callWS("getWFNodeRouteExtProperties", obj);
		return (Map) ret;
	}
	
	// resetCurrentNodeUser
	public EVO resetCurrentNodeUser(EVO evo) throws WFException {
		// Same detach, call, restore sequence as the other EVO methods.
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("resetCurrentNodeUser", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// getPreNodeUser
	public EVO getPreNodeUser(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getPreNodeUser", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// resetBizseqno
	public EVO resetBizseqno(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("resetBizseqno", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
	
	// getWFSignByAppID
	public EVO getWFSignByAppID(EVO evo) throws WFException {
		Connection con=evo.getConnection();
		if(con!=null) evo.setConnection(null);
		Object obj[] = { evo };
		Object ret = callWS("getWFSignByAppID", obj);
		if(con!=null) evo.setConnection(con);
		return (EVO) ret;
	}
    
	// 获取工作流版本号
	public String getWorkFlowVersion() {
		// An empty array sends the operation with no parameters.
		Object obj[] = {};
		Object ret;
		// Failure gives null rather than an exception; a reply that is not a String still throws
		// ClassCastException.
		try { ret = callWS("getWorkFlowVersion", obj); } catch (WFException e) { return null; }
		return (String) ret;
	}
	
	// 清除所有流程模板
	public boolean ClearAllWF() {
		Object obj[] = {};
		Object ret;
		// False covers both a failed call and any reply other than true, so the caller cannot tell
		// them apart.
		try { ret = callWS("ClearAllWF", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	// 删除流程模板
	public boolean DelWF(String wfid) {
		// Sends the template id as the only parameter; failure is reported as false, unlike
		// wfDelInstance, which takes an EVO and throws.
		Object obj[] = { wfid };
		Object ret;
		try { ret = callWS("DelWF", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	// 清除所有流程实例
	public boolean ClearAllWFInstance() {
		Object obj[] = {};
		Object ret;
		try { ret = callWS("ClearAllWFInstance", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	// 删除流程实例
	public boolean DelInstance(String wfid) {
		// Sent as the only parameter to the DelInstance operation; the same false-on-failure rule
		// applies.
		Object obj[] = { wfid };
		Object ret;
		try { ret = callWS("DelInstance", obj); } catch (WFException e) { return false; }
		return Boolean.TRUE.equals(ret);
	}
	
	// 调用WebService
	private Object callWS(String methodname, Object[] objs) throws WFException {
		try {
			// A new Service and Call are made on every invocation and nothing but webserviceURL is
			// shared, so concurrent calls on one client do not share a Call object.
			Service service = new Service();
			// createCall can throw a checked ServiceException, which the catch below also turns
			// into WFException.
			Call call = (Call) service.createCall();
			// The timeout is 5000 ms. A slower reply ends up in the catch block and is thrown as
			// WFException.
			call.setTimeout(5000);
			//registerTypeMapping
			QName qn = new QName("urn:WfClient", "EVO");
			// The bean serializer reads and writes the class through its getters and setters, and
			// the QName local name has to match the type name the server uses for the same bean.
			call.registerTypeMapping(EVO.class, qn, new BeanSerializerFactory(EVO.class, qn),
					new BeanDeserializerFactory(EVO.class, qn));
			// CommentVO mapping, used by getUserComment for its reply.
			QName qn2 = new QName("urn:WfClient", "CommentVO");
			call.registerTypeMapping(CommentVO.class, qn2, new BeanSerializerFactory(CommentVO.class, qn2),
					new BeanDeserializerFactory(CommentVO.class, qn2));
			// The three VO_wf_node mappings are registered on every call, whether or not the
			// operation uses them.
			QName qn3 = new QName("urn:WfClient", "VO_wf_node_property");
			call.registerTypeMapping(VO_wf_node_property.class, qn3, new BeanSerializerFactory(VO_wf_node_property.class, qn3),
					new BeanDeserializerFactory(VO_wf_node_property.class, qn3));
			QName qn4 = new QName("urn:WfClient", "VO_wf_node_route_property");
			call.registerTypeMapping(VO_wf_node_route_property.class, qn4, new BeanSerializerFactory(VO_wf_node_route_property.class, qn4),
					new BeanDeserializerFactory(VO_wf_node_route_property.class, qn4));
			QName qn5 = new QName("urn:WfClient", "VO_wf_node_field_property");
			call.registerTypeMapping(VO_wf_node_field_property.class, qn5, new BeanSerializerFactory(VO_wf_node_field_property.class, qn5),
					new BeanDeserializerFactory(VO_wf_node_field_property.class, qn5));
			//setTargetEndpointAddress
			call.setTargetEndpointAddress(new URL(webserviceURL));
			// The operation name is the string each caller passes, so a method renamed here is not
			// renamed on the server.
			call.setOperationName(methodname);
			// invoke sends the array elements as parameters in order and blocks for the reply; a
			// SOAP fault surfaces as an AxisFault, which is caught below.
			return call.invoke(objs);
		} catch (Exception e) {
			// The catch also takes MalformedURLException from the endpoint URL and any runtime
			// exception, so every failure reaches callers as WFException.
			System.err.println("调用WebService异常，错误信息如下：");
			e.printStackTrace();
			// The original exception is passed to WFException, so callers that catch it can look
			// at the underlying cause.
			throw new WFException(e);
		}
	}

}
