/*
 * Declares the workflow engine's operations for callers: almost every method takes an EVO carrying
 * the request, returns an EVO, a list, a vector, a map or a flag, and signals failure by throwing
 * WFException. The mail, SMS, version and clear or delete methods instead take plain strings or
 * nothing and declare no checked exception, so callers learn of failure only from the boolean
 * result, where there is one.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract interface WFCFace{

	public abstract Vector getWFNameList(EVO paramEVO)
	throws WFException;

	public abstract Vector getInstanceList(EVO paramEVO)
			throws WFException;

	public abstract EVO wfSaveJob(EVO paramEVO)
			throws WFException;

	/**
	 * The batch variants take a single EVO but return a List rather than an EVO.
	 */
	public abstract List wfBatchSaveJob(EVO paramEVO)
			throws WFException;

	public abstract EVO wfCompleteJob(EVO paramEVO)
			throws WFException;

	/**
	 * Takes and returns an EVO exactly like wfCompleteJob, so the two are interchangeable at
	 * compile time and the choice between them rests with the caller.
	 */
	public abstract EVO wfCompleteJobASYNC(EVO paramEVO)
			throws WFException;

	public abstract List wfBatchCompleteJob(EVO paramEVO)
			throws WFException;

	public abstract EVO wfReturnBack(EVO paramEVO)
			throws WFException;

	public abstract EVO wfCallBack(EVO paramEVO)
			throws WFException;

	public abstract EVO wfAssist(EVO paramEVO)
			throws WFException;

	public abstract EVO wfTakeBack(EVO paramEVO)
			throws WFException;

	public abstract EVO getChangeUser(EVO paramEVO)
			throws WFException;

	public abstract EVO wfChange(EVO paramEVO)
			throws WFException;

	public abstract EVO wfCancel(EVO paramEVO)
			throws WFException;

	public abstract EVO wfUrge(EVO paramEVO)
			throws WFException;

	public abstract EVO wfHang(EVO paramEVO)
			throws WFException;

	public abstract EVO wfWake(EVO paramEVO)
			throws WFException;

	public abstract EVO wfEnd(EVO paramEVO)
			throws WFException;

	public abstract EVO wfJump(EVO paramEVO)
			throws WFException;

	public abstract EVO wfJump2First(EVO paramEVO)
			throws WFException;

	public abstract EVO wfWithdrawUser(EVO paramEVO)
			throws WFException;

	public abstract EVO wfDelInstance(EVO paramEVO)
			throws WFException;

	/**
	 * The form lookups return a Map rather than an EVO, so results are read by key instead of from
	 * EVO fields.
	 */
	public abstract Map getNodeControlFormField(EVO paramEVO)
			throws WFException;

	public abstract Map getNodeControlFormAction(EVO paramEVO)
			throws WFException;

	public abstract CommentVO getUserComment(EVO paramEVO)
			throws WFException;

	public abstract Vector getAllComments(EVO paramEVO)
			throws WFException;

	/**
	 * Returns only a boolean, with no EVO to carry further results back.
	 */
	public abstract boolean setComment(EVO paramEVO)
			throws WFException;

	public abstract EVO getNextNodeList(EVO paramEVO)
			throws WFException;

	public abstract EVO getNodeUserList(EVO paramEVO)
			throws WFException;

	public abstract EVO getInstanceNodeUserList(EVO paramEVO)
			throws WFException;

	public abstract EVO getAnnounceUserList(EVO paramEVO)
			throws WFException;

	public abstract boolean sendAnnounce(EVO paramEVO)
			throws WFException;

	public abstract Vector getSubFlow(EVO paramEVO)
			throws WFException;

	public abstract EVO SubFlowSetSubmit(EVO paramEVO)
			throws WFException;

	public abstract EVO setSPStatus(EVO paramEVO)
			throws WFException;

	public abstract EVO setAppSign(EVO paramEVO)
			throws WFException;

	public abstract Map getWFNodeList(EVO paramEVO)
			throws WFException;

	public abstract Map getCurrentNode(EVO paramEVO)
			throws WFException;

	public abstract List getWFTreatedNodeList(EVO paramEVO)
			throws WFException;

	public abstract EVO getInstanceInfo(EVO paramEVO)
			throws WFException;

	public abstract EVO initializeWFWholeDocUNID(EVO paramEVO)
			throws WFException;

	public abstract Vector getWorkFlowHistory(EVO paramEVO)
			throws WFException;

	/**
	 * Takes the message parts as plain strings and a Map instead of an EVO, and returns a boolean
	 * instead of throwing WFException.
	 */
	public abstract boolean sendMail(String to, String sub, String body,
																	 String formatType, Map att);

	public abstract boolean sendSMS(String to, String sub, String body,
																	String from, Map att);

	public abstract EVO resetUrgentTreat(EVO paramEVO)
			throws WFException;

	public abstract EVO instanceSignIn(EVO paramEVO)
			throws WFException;

	/**
	 * Takes and returns a List, unlike the single-item instanceSignIn above it, which works on one
	 * EVO.
	 */
	public abstract List batchInstanceSignIn(List paramList)
			throws WFException;

	public abstract EVO instanceSignOff(EVO paramEVO)
			throws WFException;

	public abstract EVO taskSignIn(EVO paramEVO)
			throws WFException;

	public abstract EVO taskSignOff(EVO paramEVO)
			throws WFException;

	public abstract Map getWFExtProperties(String Paramemap)
			throws WFException;

	public abstract Map getWFNodeExtProperties(String Paramemap)
			throws WFException;

	/**
	 * Overload with a second String argument; callers with one argument use the single-parameter
	 * form below.
	 */
	public abstract Map getWFNodeRouteExtProperties(String Paramemap,String  paramList)
			throws WFException;

	public abstract Map getWFNodeRouteExtProperties(String Paramemap)
			throws WFException;

	public abstract EVO resetCurrentNodeUser(EVO paramEVO)
			throws WFException;

	public abstract EVO getPreNodeUser(EVO paramEVO)
			throws WFException;

	public abstract EVO resetBizseqno(EVO paramEVO)
			throws WFException;

	public abstract EVO getWFSignByAppID(EVO paramEVO)
			throws WFException;

	/**
	 * Takes no EVO and declares no exception, so it needs no request to answer.
	 */
	public abstract String getWorkFlowVersion();

	/**
	 * ClearAllWF and ClearAllWFInstance take no argument, while DelWF and DelInstance take one
	 * String; all four return a boolean and declare no checked exception.
	 */
	public abstract boolean ClearAllWF();

	public abstract boolean DelWF(String Paramemap);

	public abstract boolean ClearAllWFInstance();

	public abstract boolean DelInstance(String Paramemap);
}
