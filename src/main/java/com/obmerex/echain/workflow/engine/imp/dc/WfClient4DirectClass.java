/*
 * Local invocation mode of WorkFlowClient: WorkFlowClient.getInstance builds this class when
 * invokemode is "local". The constructor takes a WFCFace from WfClient.getInstance() once and
 * stores it. Every WFCFace method below calls the same-named method on that delegate with the same
 * arguments and returns its result unchanged. Arguments are neither checked, changed nor copied on
 * the way, and a WFException thrown by the delegate reaches the caller as it is.
 */
package com.obmerex.echain.workflow.engine.imp.dc;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WFCFace;
import com.obmerex.echain.workflow.engine.WfClient;
import com.obmerex.echain.workflow.engine.WorkFlowClient;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Extends WorkFlowClient, implicitly calling its protected constructor, so that
 * WorkFlowClient.getInstance can return it. The only state it adds is the delegate.
 */
public class WfClient4DirectClass  extends WorkFlowClient{
	/**
	 * Delegate that receives every call. It is an instance field, separate from WorkFlowClient's
	 * private static field of the same name, and it is assigned only in the constructor.
	 */
	private WFCFace _instance = null;
	public WfClient4DirectClass ()
	{
		// Looked up once here, so the delegate is fixed for the life of this object. If the lookup
		// yields null, every method below throws NullPointerException on its first use of the
		// field.
		_instance = WfClient.getInstance();
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFNameList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Vector getWFNameList(EVO evo) throws WFException {
		// Returns the delegate's Vector reference without copying it, so a caller that changes it
		// changes what the delegate handed back.
		return _instance.getWFNameList(evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getInstanceList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Vector getInstanceList(EVO evo) throws WFException {
		// The same pass-through as getWFNameList: the result is whatever the delegate returns,
		// null included.
		return _instance.getInstanceList( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfSaveJob(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfSaveJob(EVO evo) throws WFException {
		// The EVO goes to the delegate by reference, so any field the delegate sets on it is
		// visible to the caller as well as through the returned EVO.
		return _instance.wfSaveJob( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfBatchSaveJob(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public List wfBatchSaveJob(EVO evo) throws WFException {
		// The batch form returns a raw List instead of an EVO; its element type is not fixed by
		// this signature and is whatever the delegate puts in.
		return _instance.wfBatchSaveJob( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfCompleteJob(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfCompleteJob(EVO evo) throws WFException {
		// The whole operation happens in the delegate; this wrapper adds no transaction, retry or
		// logging around it.
		return _instance.wfCompleteJob( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfCompleteJobASYNC(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfCompleteJobASYNC(EVO evo) throws WFException {
		// Despite the ASYNC suffix, this call runs synchronously on the caller's thread; any
		// deferral of work lies inside the delegate's wfCompleteJobASYNC.
		return _instance.wfCompleteJobASYNC( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfBatchCompleteJob(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public List wfBatchCompleteJob(EVO evo) throws WFException {
		// As with wfBatchSaveJob, one EVO goes in and the delegate's raw List comes back
		// unchanged.
		return _instance.wfBatchCompleteJob( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfReturnBack(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfReturnBack(EVO evo) throws WFException {
		// wfReturnBack, wfCallBack, wfAssist and wfTakeBack each map one-to-one onto the delegate
		// method of the same name, and none falls back to another if the delegate throws.
		return _instance.wfReturnBack( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfCallBack(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfCallBack(EVO evo) throws WFException {
		return _instance.wfCallBack( evo);
	}
	
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfAssist(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfAssist(EVO evo) throws WFException {
		return _instance.wfAssist( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfTakeBack(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfTakeBack(EVO evo) throws WFException {
		return _instance.wfTakeBack( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getChangeUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getChangeUser(EVO evo) throws WFException {
		// No state is kept between getChangeUser and wfChange here. Anything a caller needs from
		// one in the other must be carried in the EVO it passes.
		return _instance.getChangeUser( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfChange(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfChange(EVO evo) throws WFException {
		return _instance.wfChange( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfCancel(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfCancel(EVO evo) throws WFException {
		// Each method from wfCancel to wfDelInstance forwards a single EVO and returns the
		// delegate's EVO. A null evo is passed on as null, since nothing here checks it.
		return _instance.wfCancel( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfUrge(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfUrge(EVO evo) throws WFException {
		return _instance.wfUrge( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfHang(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfHang(EVO evo) throws WFException {
		return _instance.wfHang( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfWake(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfWake(EVO evo) throws WFException {
		return _instance.wfWake( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfEnd(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfEnd(EVO evo) throws WFException {
		return _instance.wfEnd( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfJump(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfJump(EVO evo) throws WFException {
		// wfJump and wfJump2First call separate delegate methods; this class does not route one
		// through the other.
		return _instance.wfJump( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfJump2First(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfJump2First(EVO evo) throws WFException {
		return _instance.wfJump2First( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfWithdrawUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfWithdrawUser(EVO evo) throws WFException {
		return _instance.wfWithdrawUser( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#wfDelInstance(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO wfDelInstance(EVO evo) throws WFException {
		return _instance.wfDelInstance( evo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getNodeControlFormField(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Map getNodeControlFormField(EVO evo) throws WFException {
		// Returns the delegate's raw Map as is; its key and value types are not fixed by this
		// signature.
		return _instance.getNodeControlFormField( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getNodeControlFormAction(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Map getNodeControlFormAction(EVO evo) throws WFException {
		return _instance.getNodeControlFormAction( evo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getUserComment(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public CommentVO getUserComment(EVO evo) throws WFException {
		// Returns one CommentVO, which is null whenever the delegate returns null; getAllComments
		// below returns a Vector instead.
		return _instance.getUserComment( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getAllComments(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Vector getAllComments(EVO evo) throws WFException {
		return _instance.getAllComments( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#setComment(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public boolean setComment(EVO evo) throws WFException {
		// The boolean comes straight from the delegate. A WFException raised there propagates and
		// is not turned into false.
		return _instance.setComment( evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getNextNodeList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getNextNodeList(EVO evo) throws WFException {
		// This query and the user-list queries after it return an EVO rather than a collection, so
		// whatever they produce sits inside the EVO the delegate returns.
		return _instance.getNextNodeList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getNodeUserList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getNodeUserList(EVO evo) throws WFException {
		return _instance.getNodeUserList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getInstanceNodeUserList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getInstanceNodeUserList(EVO evo) throws WFException {
		return _instance.getInstanceNodeUserList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getAnnounceUserList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getAnnounceUserList(EVO evo) throws WFException {
		return _instance.getAnnounceUserList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#sendAnnounce(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public boolean sendAnnounce(EVO evo) throws WFException {
		// Reports its outcome as the delegate's boolean, the same way setComment does.
		return _instance.sendAnnounce( evo);
	}

	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getSubFlow(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Vector getSubFlow(EVO evo) throws WFException {
		// The Vector is returned without being copied or wrapped.
		return _instance.getSubFlow( evo);
	}
	
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#SubFlowSetSubmit(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO SubFlowSetSubmit(EVO evo) throws WFException {
		return _instance.SubFlowSetSubmit( evo);
	}

	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#setSPStatus(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO setSPStatus(EVO evo) throws WFException {
		// setSPStatus and setAppSign return the delegate's EVO rather than void, and it is passed
		// back unchanged.
		return _instance.setSPStatus( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#setAppSign(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO setAppSign(EVO evo) throws WFException {
		return _instance.setAppSign( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFNodeList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Map getWFNodeList(EVO evo) throws WFException {
		// getWFNodeList and getCurrentNode both return raw Maps straight from the delegate.
		return _instance.getWFNodeList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getCurrentNode(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Map getCurrentNode(EVO evo) throws WFException {
		return _instance.getCurrentNode( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFTreatedNodeList(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public List getWFTreatedNodeList(EVO evo) throws WFException {
		// Unlike most queries here, the result is a List, returned as the delegate built it.
		return _instance.getWFTreatedNodeList( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getInstanceInfo(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getInstanceInfo(EVO evo) throws WFException {
		// getInstanceInfo, initializeWFWholeDocUNID and getWorkFlowHistory forward their EVO just
		// as the action methods above do.
		return _instance.getInstanceInfo( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#initializeWFWholeDocUNID(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO initializeWFWholeDocUNID(EVO evo) throws WFException {
		return _instance.initializeWFWholeDocUNID( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWorkFlowHistory(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public Vector getWorkFlowHistory(EVO evo) throws WFException {
		return _instance.getWorkFlowHistory( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#sendMail(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public boolean sendMail(String sender, String sendto, String content,
			String orgid, Map paramMap) {
		// Unlike the EVO methods, sendMail and sendSMS declare no WFException, so the delegate's
		// versions cannot throw checked exceptions either. All five arguments are passed in the
		// same order.
		return _instance.sendMail(sender,  sendto,  content,orgid,   paramMap);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#sendSMS(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public boolean sendSMS(String sender, String sendto, String content,
			String orgid, Map paramMap) {
		// The argument order sender, sendto, content, orgid, paramMap matches sendMail. Swapping
		// any two String arguments would still compile, so the order must stay exactly as written.
		return _instance.sendSMS(  sender,  sendto,  content,  orgid,   paramMap);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#resetUrgentTreat(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO resetUrgentTreat(EVO evo) throws WFException {
		// Forwards the EVO and returns the delegate's EVO without inspecting it.
		return _instance.resetUrgentTreat( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#instanceSignIn(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO instanceSignIn(EVO evo) throws WFException {
		
		// Each sign-in and sign-off method here handles one EVO per call; only batchInstanceSignIn
		// takes several.
		return _instance.instanceSignIn( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#batchInstanceSignIn(java.util.List)
	 */
	@Override
	public List batchInstanceSignIn(List evolist) throws WFException {
		// Takes a List rather than an EVO and forwards it whole; the list is not split here into
		// separate instanceSignIn calls.
		return _instance.batchInstanceSignIn(evolist);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#instanceSignOff(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO instanceSignOff(EVO evo) throws WFException {
		
		return _instance.instanceSignOff( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#taskSignIn(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO taskSignIn(EVO evo) throws WFException {
		
		return _instance.taskSignIn( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#taskSignOff(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO taskSignOff(EVO evo) throws WFException {
		
		return _instance.taskSignOff( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFExtProperties(java.lang.String)
	 */
	@Override
	public Map getWFExtProperties(String wfid) throws WFException {
		
		// The wfid string is passed on untouched, with no trimming or null check here.
		return _instance.getWFExtProperties( wfid);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFNodeExtProperties(java.lang.String)
	 */
	@Override
	public Map getWFNodeExtProperties(String nodeid) throws WFException {
		
		return _instance.getWFNodeExtProperties( nodeid);
	}
	/**
	 * Overload taking nodeid and nodeRouterNodeID. It and the one-argument overload below each
	 * call the delegate overload with the same parameter list, so Java selects the target by
	 * argument count.
	 */
	@Override
	public Map getWFNodeRouteExtProperties(String nodeid,
			String nodeRouterNodeID) throws WFException {
		
		return _instance.getWFNodeRouteExtProperties( nodeid, nodeRouterNodeID);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFNodeRouteExtProperties(java.lang.String)
	 */
	@Override
	public Map getWFNodeRouteExtProperties(String routeid) throws WFException {
		
		// One-argument overload taking routeid. Passing a node id here by mistake would still
		// compile, since both are plain Strings.
		return _instance.getWFNodeRouteExtProperties( routeid);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#resetCurrentNodeUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO resetCurrentNodeUser(EVO evo) throws WFException {
		
		// resetCurrentNodeUser, getPreNodeUser, resetBizseqno and getWFSignByAppID follow the same
		// single-EVO pass-through as the methods above.
		return _instance.resetCurrentNodeUser( evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getPreNodeUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getPreNodeUser(EVO evo) throws WFException {
		
		return _instance.getPreNodeUser( evo);
	}
	@Override
	public EVO resetBizseqno(EVO evo) throws WFException {
		
		return _instance.resetBizseqno( evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWFSignByAppID(com.obmerex.echain.workflow.engine.EVO)
	 */
	@Override
	public EVO getWFSignByAppID(EVO evo) throws WFException {
		
		return _instance.getWFSignByAppID( evo);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#getWorkFlowVersion()
	 */
	@Override
	public String getWorkFlowVersion() {
		// Takes no argument and declares no WFException; the String is whatever the delegate
		// reports.
		return _instance.getWorkFlowVersion();
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#ClearAllWF()
	 */
	@Override
	public boolean ClearAllWF() {
		// ClearAllWF and ClearAllWFInstance take no argument, so their scope is decided entirely
		// by the delegate; their boolean results are returned unchanged.
		return _instance.ClearAllWF();
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#DelWF(java.lang.String)
	 */
	@Override
	public boolean DelWF(String WFXmlDocUNID) {
		// DelWF and DelInstance take an id string directly instead of an EVO, and neither declares
		// WFException.
		return _instance.DelWF( WFXmlDocUNID);
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#ClearAllWFInstance()
	 */
	@Override
	public boolean ClearAllWFInstance() {
		return _instance.ClearAllWFInstance();
	}
	/**
	 * @see com.obmerex.echain.workflow.engine.WFCFace#DelInstance(java.lang.String)
	 */
	@Override
	public boolean DelInstance(String WFInstanceID) {
		return _instance.DelInstance(WFInstanceID);
	}


}
