package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Contract for the workflow operations. Nearly every method takes one EVO as the request and
 * returns an EVO, collection or flag. Failures arrive as WFException, except for the mail, SMS,
 * version and clear/delete methods, which declare no checked exception.
 */
public interface WFCFace {
	
	/**
	 * Inputs travel inside the EVO, and the result is a raw Vector, so the compiler does not check
	 * element types and callers must cast.
	 */
	public abstract Vector getWFNameList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取流程的流转实例信息列表
	 * @param EVO
	 * @return Vector
	 */
	public abstract Vector getInstanceList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:保存一类流程的多个信息
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfSaveJob(EVO paramEVO)throws WFException;

	/**
	 * 
	 * @function:保存多条流程的任务信息
	 * @param EVO
	 * @return List
	 */
	public abstract List wfBatchSaveJob(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:完成一类流程的多个任务信息
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfCompleteJob(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:异步模式下非皆办完成一类流程的多个任务信息
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfCompleteJobASYNC(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:完成多条流程的任务信息
	 * @param EVO
	 * @return List
	 */
	public abstract List wfBatchCompleteJob(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程退回
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfReturnBack(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程召回
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfCallBack(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程加签
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfAssist(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程收回
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfTakeBack(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取改派人员列表
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getChangeUser(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程改派
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfChange(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程注销--可以删除本节点的全部任务
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfCancel(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程催办
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfUrge(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程挂起
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfHang(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程唤醒
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfWake(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程终止
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfEnd(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程跳转
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfJump(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:流程跳转至开始点
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfJump2First(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:取消当前用户在应用中的所有流程
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfWithdrawUser(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:删除应用中流程信息
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO wfDelInstance(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取节点控制表单属性
	 * @param EVO
	 * @return HashMap
	 */
	public abstract HashMap getNodeControlFormField(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取节点控制按钮属性
	 * @param EVO
	 * @return HashMap
	 */
	public abstract HashMap getNodeControlFormAction(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取当前用户的填写的意见
	 * @param EVO
	 * @return CommentVO
	 */
	public abstract CommentVO getUserComment(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取节点的所有意见
	 * @param EVO
	 * @return Vector
	 */
	public abstract Vector getAllComments(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:设置用户填写的意见
	 * @param EVO
	 * @return boolean
	 */
	public abstract boolean setComment(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取下一节点列表
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getNextNodeList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取某个节点的人员列表
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getNodeUserList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取当前流程指定下一节点的人员，用于前台节点用户的改变
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getInstanceNodeUserList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取所有可能接收传阅的人员
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getAnnounceUserList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:发送传阅
	 * @param EVO
	 * @return boolean
	 */
	public abstract boolean sendAnnounce(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取与当前应用实例相关的子流程列表
	 * @param EVO
	 * @return Vector
	 */
	public abstract Vector getSubFlow(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:将应用中的子流程ID和子流程实例ID写入数据库字段中
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO SubFlowSetSubmit(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:设置流程节点的状态
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO setSPStatus(EVO paramEVO)throws WFException;
	
	/**
	 * Same EVO-in, EVO-out shape as setSPStatus above. Any failure is reported only through
	 * WFException, not through the returned EVO's type.
	 */
	public abstract EVO setAppSign(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取流程图中的所有节点列表
	 * @param EVO
	 * @return HashMap
	 */
	public abstract HashMap getWFNodeList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取某个流程实例当前所在的节点
	 * @param EVO
	 * @return Map
	 */
	public abstract Map getCurrentNode(EVO paramEVO)throws WFException;
	
	/**
	 * Returns a raw List, whereas getWFNodeList returns a HashMap. Code that walks both must
	 * handle the two shapes separately.
	 */
	public abstract List getWFTreatedNodeList(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:通过应用实例ID或者流程实例ID获取实例信息
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO getInstanceInfo(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:更新流程实例的全文档UNID
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO initializeWFWholeDocUNID(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:获取流程实例的流转历史
	 * @param EVO
	 * @return Vector
	 */
	public abstract Vector getWorkFlowHistory(EVO paramEVO)throws WFException;
	
	/**
	 * 
	 * @function:发邮件
	 */
	public abstract void sendMail(String paramString1, String paramString2,String paramString3, String paramString4, Map paramMap);
	
	/**
	 * 
	 * @function:发短信
	 */
	public abstract void sendSMS(String paramString1, String paramString2,String paramString3, String paramString4, Map paramMap);
	
	/**
	 * 
	 * @function:设置多节点中跳过的节点，表示不参与流转
	 * @param EVO
	 * @return EVO
	 */
	public abstract EVO resetUrgentTreat(EVO paramEVO)throws WFException;
	
	/**
	 * The sign-in and sign-off methods here take an EVO, except batchInstanceSignIn below. It
	 * takes a raw List and returns a List, so each batch entry's type is left unchecked.
	 */
	public abstract EVO instanceSignIn(EVO paramEVO)throws WFException;
	
	public abstract List batchInstanceSignIn(List paramList)throws WFException;
	
	public abstract EVO instanceSignOff(EVO paramEVO)throws WFException;
	
	public abstract EVO taskSignIn(EVO paramEVO)throws WFException;
	
	public abstract EVO taskSignOff(EVO paramEVO)throws WFException;
	
	/**
	 * The extended-property lookups take plain String ids instead of an EVO, so no other request
	 * fields can be passed along.
	 */
	public abstract Map getWFExtProperties(String paramString)throws WFException;
	
	public abstract Map getWFNodeExtProperties(String paramString)throws WFException;
	
	/**
	 * Two overloads share this name and differ only in how many Strings they take. A one-argument
	 * call binds to the next declaration, so changing either parameter list can silently move
	 * existing callers to the other one.
	 */
	public abstract Map getWFNodeRouteExtProperties(String paramString1, String paramString2)throws WFException;
	
	public abstract Map getWFNodeRouteExtProperties(String paramString) throws WFException;
	
	public abstract EVO resetCurrentNodeUser(EVO paramEVO)throws WFException;
	
	public abstract EVO getPreNodeUser(EVO paramEVO)throws WFException;
	
	public abstract EVO resetBizseqno(EVO paramEVO)throws WFException;
	
	public abstract EVO getWFSignByAppID(EVO paramEVO)throws WFException;
	
	/**
	 * Declares no checked exception, so implementations cannot throw WFException from here.
	 */
	public abstract String getWorkFlowVersion();
	
	/**
	 * The clear and delete methods below report their outcome only through the boolean. With no
	 * exception declared, a false result is the caller's only signal and must be checked.
	 */
	public abstract boolean ClearAllWF();

	public abstract boolean DelWF(String paramString);

	public abstract boolean ClearAllWFInstance();

	public abstract boolean DelInstance(String paramString);
}
