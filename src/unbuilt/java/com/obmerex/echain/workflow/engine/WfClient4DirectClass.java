/*
 * Forwards every workflow operation to a WfClient obtained from WfClient.getInstance(), adding no
 * logic of its own. It extends WorkFlowClient and has public methods with the same signatures as
 * those WFCFace declares. Each method passes its arguments unchanged to the method of the same
 * name on the held client and returns that result as is. Exceptions the client raises reach the
 * caller unchanged. The only state is the client reference, set once when the object is built, so
 * calls may come in any order.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WfClient4DirectClass extends WorkFlowClient
{
	/**
	 * Set when each WfClient4DirectClass object is built, and then used by every method. There is
	 * no null check, so if getInstance() returned null, every call would throw
	 * NullPointerException.
	 */
	private WfClient wfc = WfClient.getInstance();

	/**
	 * No validation or defaulting happens here: a null or incomplete EVO reaches the client as
	 * given, and any WFException it throws propagates.
	 */
	public Vector getWFNameList(EVO args)
			throws WFException
	{
		return this.wfc.getWFNameList(args);
	}

	public Vector getInstanceList(EVO args)
			throws WFException
	{
		return this.wfc.getInstanceList(args);
	}

	public EVO wfSaveJob(EVO args)
			throws WFException
	{
		return this.wfc.wfSaveJob(args);
	}

	/**
	 * The List comes straight from the client; this class neither builds nor copies it.
	 */
	public List wfBatchSaveJob(EVO args)
			throws WFException
	{
		return this.wfc.wfBatchSaveJob(args);
	}

	public EVO wfCompleteJob(EVO args)
			throws WFException
	{
		return this.wfc.wfCompleteJob(args);
	}

	/**
	 * Differs from wfCompleteJob only in which client method it calls; this class adds no
	 * threading or queuing, so any asynchronous behaviour comes from the client.
	 */
	public EVO wfCompleteJobASYNC(EVO args)
			throws WFException
	{
		return this.wfc.wfCompleteJobASYNC(args);
	}

	public List wfBatchCompleteJob(EVO args)
			throws WFException
	{
		return this.wfc.wfBatchCompleteJob(args);
	}

	public EVO wfReturnBack(EVO args)
			throws WFException
	{
		return this.wfc.wfReturnBack(args);
	}

	public EVO wfCallBack(EVO args)
			throws WFException
	{
		return this.wfc.wfCallBack(args);
	}

	public EVO wfAssist(EVO args)
			throws WFException
	{
		return this.wfc.wfAssist(args);
	}

	public EVO wfTakeBack(EVO args)
			throws WFException
	{
		return this.wfc.wfTakeBack(args);
	}

	public EVO getChangeUser(EVO args)
			throws WFException
	{
		return this.wfc.getChangeUser(args);
	}

	public EVO wfChange(EVO args)
			throws WFException
	{
		return this.wfc.wfChange(args);
	}

	public EVO wfCancel(EVO args)
			throws WFException
	{
		return this.wfc.wfCancel(args);
	}

	public EVO wfUrge(EVO args)
			throws WFException
	{
		return this.wfc.wfUrge(args);
	}

	public EVO wfHang(EVO args)
			throws WFException
	{
		return this.wfc.wfHang(args);
	}

	public EVO wfWake(EVO args)
			throws WFException
	{
		return this.wfc.wfWake(args);
	}

	public EVO wfEnd(EVO args)
			throws WFException
	{
		return this.wfc.wfEnd(args);
	}

	public EVO wfJump(EVO args)
			throws WFException
	{
		return this.wfc.wfJump(args);
	}

	public EVO wfJump2First(EVO args)
			throws WFException
	{
		return this.wfc.wfJump2First(args);
	}

	public EVO wfWithdrawUser(EVO args)
			throws WFException
	{
		return this.wfc.wfWithdrawUser(args);
	}

	public EVO wfDelInstance(EVO args)
			throws WFException
	{
		return this.wfc.wfDelInstance(args);
	}

	/**
	 * The HashMap is returned as the client produced it, with no copy made here, so changes a
	 * caller makes affect whatever object the client handed back.
	 */
	public HashMap getNodeControlFormField(EVO args)
			throws WFException
	{
		return this.wfc.getNodeControlFormField(args);
	}

	public HashMap getNodeControlFormAction(EVO args)
			throws WFException
	{
		return this.wfc.getNodeControlFormAction(args);
	}

	public CommentVO getUserComment(EVO args)
			throws WFException
	{
		return this.wfc.getUserComment(args);
	}

	public Vector getAllComments(EVO args)
			throws WFException
	{
		return this.wfc.getAllComments(args);
	}

	/**
	 * The boolean is the client's own result, passed back unchanged.
	 */
	public boolean setComment(EVO args)
			throws WFException
	{
		return this.wfc.setComment(args);
	}

	public EVO getNextNodeList(EVO args)
			throws WFException
	{
		return this.wfc.getNextNodeList(args);
	}

	public EVO getNodeUserList(EVO args)
			throws WFException
	{
		return this.wfc.getNodeUserList(args);
	}

	public EVO getInstanceNodeUserList(EVO args)
			throws WFException
	{
		return this.wfc.getInstanceNodeUserList(args);
	}

	public EVO getAnnounceUserList(EVO args)
			throws WFException
	{
		return this.wfc.getAnnounceUserList(args);
	}

	public boolean sendAnnounce(EVO args)
			throws WFException
	{
		return this.wfc.sendAnnounce(args);
	}

	public Vector getSubFlow(EVO args)
			throws WFException
	{
		return this.wfc.getSubFlow(args);
	}

	public EVO SubFlowSetSubmit(EVO args)
			throws WFException
	{
		return this.wfc.SubFlowSetSubmit(args);
	}

	public EVO setSPStatus(EVO args)
			throws WFException
	{
		return this.wfc.setSPStatus(args);
	}

	public EVO setAppSign(EVO args)throws WFException
	{
		return this.wfc.setAppSign(args);
	}

	public HashMap getWFNodeList(EVO args)
			throws WFException
	{
		return this.wfc.getWFNodeList(args);
	}

	public Map getCurrentNode(EVO Args)
			throws WFException
	{
		return this.wfc.getCurrentNode(Args);
	}

	public List getWFTreatedNodeList(EVO Args)
			throws WFException
	{
		return this.wfc.getWFTreatedNodeList(Args);
	}

	public EVO getInstanceInfo(EVO args)
			throws WFException
	{
		return this.wfc.getInstanceInfo(args);
	}

	public EVO initializeWFWholeDocUNID(EVO Args)throws WFException
	{
		return this.wfc.initializeWFWholeDocUNID(Args);
	}

	public Vector getWorkFlowHistory(EVO Args)throws WFException {
		return this.wfc.getWorkFlowHistory(Args);
	}

	/**
	 * Neither sendMail nor sendSMS declares a checked exception, so a failure in the client can
	 * reach the caller only as an unchecked exception.
	 */
	public void sendMail(String sender, String sendto, String content, String orgid, Map paramMap)
	{
		this.wfc.sendMail(sender, sendto, content, orgid, paramMap);
	}

	public void sendSMS(String sender, String sendto, String content, String orgid, Map paramMap)
	{
		this.wfc.sendSMS(sender, sendto, content, orgid, paramMap);
	}

	public EVO resetUrgentTreat(EVO args)
			throws WFException
	{
		return this.wfc.resetUrgentTreat(args);
	}

	public EVO instanceSignIn(EVO args) throws WFException
	{
		return this.wfc.instanceSignIn(args);
	}

	/**
	 * This is the only operation here that takes a List of inputs rather than a single EVO. The
	 * list is forwarded whole, not split into per-item calls.
	 */
	public List batchInstanceSignIn(List args) throws WFException
	{
		return this.wfc.batchInstanceSignIn(args);
	}

	public EVO instanceSignOff(EVO args) throws WFException
	{
		return this.wfc.instanceSignOff(args);
	}

	public EVO taskSignIn(EVO args) throws WFException
	{
		return this.wfc.taskSignIn(args);
	}

	public EVO taskSignOff(EVO args) throws WFException
	{
		return this.wfc.taskSignOff(args);
	}

	public Map getWFExtProperties(String wfid)throws WFException
	{
		return this.wfc.getWFExtProperties(wfid);
	}

	public Map getWFNodeExtProperties(String nodeid)
			throws WFException
	{
		return this.wfc.getWFNodeExtProperties(nodeid);
	}

	/**
	 * Java chooses between the two overloads by argument count. This one looks up route properties
	 * by a pair of node IDs.
	 */
	public Map getWFNodeRouteExtProperties(String nodeid, String nodeRouterNodeID)
			throws WFException
	{
		return this.wfc.getWFNodeRouteExtProperties(nodeid, nodeRouterNodeID);
	}

	/**
	 * This overload looks up route properties by a single route ID, matching the one-argument form
	 * in WFCFace.
	 */
	public Map getWFNodeRouteExtProperties(String routeid) throws WFException
	{
		return this.wfc.getWFNodeRouteExtProperties(routeid);
	}

	public EVO resetCurrentNodeUser(EVO args) throws WFException
	{
		return this.wfc.resetCurrentNodeUser(args);
	}

	public EVO getPreNodeUser(EVO Args) throws WFException
	{
		return this.wfc.getPreNodeUser(Args);
	}

	public EVO resetBizseqno(EVO Args) throws WFException
	{
		return this.wfc.resetBizseqno(Args);
	}

	public EVO getWFSignByAppID(EVO Args) throws WFException
	{
		return this.wfc.getWFSignByAppID(Args);
	}

	/**
	 * Declares no checked exception, unlike most operations here, so callers need no WFException
	 * handling.
	 */
	public String getWorkFlowVersion()
	{
		return this.wfc.getWorkFlowVersion();
	}

	/**
	 * ClearAllWF and the delete methods below report their outcome only as the client's boolean.
	 * They declare no WFException, so callers must check the return value.
	 */
	public boolean ClearAllWF()
	{
		return this.wfc.ClearAllWF();
	}

	public boolean DelWF(String wfid)
	{
		return this.wfc.DelWF(wfid);
	}

	public boolean ClearAllWFInstance()
	{
		return this.wfc.ClearAllWFInstance();
	}

	/**
	 * The string is handed to the client's DelInstance exactly as received.
	 */
	public boolean DelInstance(String wfid)
	{
		return this.wfc.DelInstance(wfid);
	}
}
