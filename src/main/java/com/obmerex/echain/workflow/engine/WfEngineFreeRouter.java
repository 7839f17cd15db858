/*
 * Creates and advances workflow instances that have no fixed route. WFFreeRouterInitializeUNID and
 * WFNullInitializeUNID each insert one wf_instance_whole_property row and one
 * wf_instance_node_property row, with WfTrack and extension hooks called in a fixed order.
 * webFreeRouterSubmit either ends the instance through WfEngine or rewrites that single node row
 * for the next handler. SetWF attaches a real definition, but only to instances whose IsWFSet is
 * null or "0", which is what WFNullInitializeUNID writes. The public entry points either borrow
 * the connection carried in the EVO, leaving the transaction to the caller, or take one from
 * DbControl and then commit, roll back and free it themselves.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
     * 类名：WfEngineFreeRouter <BR>
     * <BR>
     * 功能说明：处理自由流程核心功能类<BR>
	 */
public class WfEngineFreeRouter {
	/**
	 * 描述：启动自由流程第一步初始化，返回实例编号
	 * 输入参数：
	 *	  appid      String ；应用编号
	 *	  currentuserid，String : 当前登录用户帐号
	 *	  orgid String : 组织机构帐套编号
	 *用例：WFFreeRouterInitializeUNID(vo)
	 * 返回值：	
	 *	InstanceID  :  实例编号 
	 *	NodeID ：		自由流程节点编号
	 */
	public EVO WFFreeRouterInitializeUNID(EVO vo) {
		// Used only for the elapsed-milliseconds log written just before returning.
		long startTime = System.currentTimeMillis();//性能测试开始
		
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();
		String nowdatetiemstring = DatetimeUtils.getNowDateTimeString();
		// An empty or null job name becomes "自由流程--" plus the same timestamp string that is later
		// stored as WFStartTime, so the two always match.
		String WFJobName = (vo.getJobName()!=null&&!vo.getJobName().equals(""))?vo.getJobName():"自由流程--"+nowdatetiemstring;
		String orgid = vo.getOrgid();
		// Without an explicit form the application ID doubles as the main and node form ID.
		String FormID = (vo.getFormid()!=null&&!vo.getFormid().equals(""))?vo.getFormid():AppID;
		
		EVO obj = new EVO();
		
		String InstanceID = "";//实例ID
		// The literal "wffreerouter" is reused as WFID, as the node row's NodeID and, in
		// webFreeRouterSubmit, as the NextNodeID meaning "keep routing".
		String NodeID = "wffreerouter";
		
		WfTrack wt = WfTrack.getInstance();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		
		// True means this method obtained the connection and so must commit, roll back and free
		// it; false means the caller passed one in and keeps control of the transaction.
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// Stored back into vo so the extension hooks and WfTrack calls that receive vo can
				// use the same connection; it is cleared again after the finally block.
				vo.setConnection(cn);
			}
			//生成实例流水号
			if(vo.getInstanceID()!=null&&vo.getInstanceID().length()>1){
				InstanceID = vo.getInstanceID();
			}else{
				UNIDProducer unid = new UNIDProducer();
				InstanceID = unid.getUNID();
				vo.setInstanceID(InstanceID);
			}
			
			// Set before beforeInit so the extension and WfTrack see the node ID.
			vo.setNodeID(NodeID);
			//调用扩展函数（流程启动前）
			AppExtFactory.getInstance().getAppExtClass(null).beforeInit(vo, null);
			// Track initialisation runs before any instance row is inserted, inside the same
			// connection.
			wt.wfTrackInitializeUNIDForFreeRouter(vo, cn);//更新wfdatasystem空间
			//更新流程总表
			Vector vecFields = new Vector();
			
			vecFields.addElement(new Field("InstanceID",InstanceID));
			// "3" marks a free-route instance; SetWF accepts only null or "0", so these instances
			// can never be given a definition later.
			vecFields.addElement(new Field("IsWFSet","3"));
			vecFields.addElement(new Field("WFStatus","0"));
			vecFields.addElement(new Field("BXStatus","0"));
			vecFields.addElement(new Field("WFID","wffreerouter"));
			vecFields.addElement(new Field("WFName","自由流程"));
			vecFields.addElement(new Field("WFJobName",WFJobName));//作业名称
			vecFields.addElement(new Field("WFStartTime",nowdatetiemstring));
			vecFields.addElement(new Field("WFAppName",AppID));
			vecFields.addElement(new Field("WFAppID",AppID));
			vecFields.addElement(new Field("WFMainFormID",FormID));
			vecFields.addElement(new Field("WFAdmin",CurrentUserID));
			vecFields.addElement(new Field("WFReaders",CurrentUserID));
			vecFields.addElement(new Field("WFAgent","0"));
			vecFields.addElement(new Field("WFChange","0"));
			vecFields.addElement(new Field("WFAgain","0"));
			vecFields.addElement(new Field("WFRecall","0"));
			vecFields.addElement(new Field("WFReturnBack","0"));
			vecFields.addElement(new Field("WFHangup","0"));
			vecFields.addElement(new Field("WFWake","0"));
			vecFields.addElement(new Field("WFJump","0"));
			vecFields.addElement(new Field("WFUrge","0"));
			vecFields.addElement(new Field("bDraft","1"));
			vecFields.addElement(new Field("author",CurrentUserID));
			// The trace starts with the begin node followed by the first free-route step.
			vecFields.addElement(new Field("FlowTrace","WFBEGIN;freeroute1"));
			vecFields.addElement(new Field("orgid",orgid));
			
			// The insert is not committed here; the commit happens only at the end and only for an
			// owned connection.
			db.doInsert("wf_instance_whole_property",vecFields,cn);
			//更新流程流转纪录空间
			wt.wfTrackNextNodeRecordInitializeForFreeRouter(vo, cn);
			//更新流程节点属性表
			vecFields = new Vector();
			
			vecFields.addElement(new Field("InstanceID",InstanceID));
			vecFields.addElement(new Field("PreNodeID","WFBEGIN"));
			vecFields.addElement(new Field("PreNodeName","开始节点"));
			vecFields.addElement(new Field("NodeID","wffreerouter"));
			vecFields.addElement(new Field("NodeName","自由流程"));
			vecFields.addElement(new Field("NodeStatus","0"));
			vecFields.addElement(new Field("errtxt","自由流程"));
			vecFields.addElement(new Field("NodeNumber","0"));
			vecFields.addElement(new Field("WFNodeFormID",FormID));
			vecFields.addElement(new Field("NodeActionList",""));
			vecFields.addElement(new Field("NodeRequest","0"));
			vecFields.addElement(new Field("NodeUserModifyType","1"));
			vecFields.addElement(new Field("NodeRecallSet","0"));
			vecFields.addElement(new Field("NodeChangeSet","0"));
			vecFields.addElement(new Field("NodeReturnBackSet","0"));
			vecFields.addElement(new Field("NodeUseSubWF","0"));
			vecFields.addElement(new Field("NodeUrgeSet","0"));
			vecFields.addElement(new Field("NodeAnnounceSet","0"));
			vecFields.addElement(new Field("BXFlow","0"));
			// The creator is the sole current handler, original user, processor and reader of the
			// first node.
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentUserID));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentUserID));
			vecFields.addElement(new Field("CurrentNodeProcessors",""));
			vecFields.addElement(new Field("originalusers",CurrentUserID));
			vecFields.addElement(new Field("PreProcessorList",""));
			vecFields.addElement(new Field("AllProcessor",CurrentUserID));
			vecFields.addElement(new Field("AllReadersList",CurrentUserID));
			vecFields.addElement(new Field("NodeTransactType","1"));
			vecFields.addElement(new Field("IsLastUser","1"));
			vecFields.addElement(new Field("IsProcessed","0"));
			
			// Exactly one node row per instance is created; later submissions update this row by
			// InstanceID instead of inserting new ones.
			db.doInsert("wf_instance_node_property",vecFields,cn);
			
			/*调用扩展函数的起始点*/
			AppExtFactory.getInstance().getAppExtClass(null).afterInit(vo, null);
			
			
			// obj is filled only after every insert and both hooks succeed, so on failure the
			// caller gets an EVO without InstanceID or NodeID.
			obj.setInstanceID(InstanceID);
			obj.setNodeID(NodeID);
			
			WfLog.log(2,"自由流程全局初始化,调用方法WFFreeRouterInitializeUNID(),当前用户："+CurrentUserID+",所属应用："+AppID);
			
			// The unbraced if wraps the next if: commit happens only when this method owns the
			// connection and the autocommit property is false.
			if(bClose)
			//是否存在外部强制事务控制标识
			if(!WfPropertyManager.getInstance().autocommit)cn.commit();
			
		} catch (Exception e) {
			// A borrowed connection is never rolled back here; its owner decides.
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}

				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
			        ee.printStackTrace();
				}
			}
			// The exception is handed to WfLog.runtimeException; the returned obj was never
			// populated in this path.
			InstanceID = ""; 
			WfLog.runtimeException(this, "WFFreeRouterInitializeUNID",e);
		} finally {
			// Only a connection taken from DbControl is returned to it.
			if (cn != null&&bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
				    e.printStackTrace();
                }
            }
		}
		
		// Removes the reference to the freed connection so a later call with the same vo does not
		// reuse it.
		if(bClose)vo.setConnection(null);
		WfLog.log(0,"执行操作：自由流程全局初始化WFFreeRouterInitializeUNID(),用时:"+(System.currentTimeMillis()-startTime)+"毫秒");//性能测试结束

		return obj;
	}
	
	/**
	 * 描述：先建表单再选择流程全局初始化方法，返回实例编号
	 * 输入参数：
	 *	appid String : 应用编号
	 *	formid String : 表单编号
	 *	currentuserid  String	：当前用户
	 *	orgid String : 组织机构帐套编号
	 *用例：WFNullInitializeUNID(vo)
	 * 返回值：	
	 *	InstanceID  :  实例编号 
	 *	NodeID ：		开始节点编号
	 */
	public EVO WFNullInitializeUNID(EVO vo) {
		long startTime = System.currentTimeMillis();//性能测试开始

		String AppID = vo.getAppID();
		String FormID = vo.getFormid();
		String CurrentUserID = vo.getCurrentUserID();
		// FormID is not defaulted here, so a null form gives the job name "表单流程：null" through
		// string concatenation.
		String WFJobName = (vo.getJobName()!=null&&!vo.getJobName().equals(""))?vo.getJobName():"表单流程："+FormID;
		String orgid = vo.getOrgid();
		
		
		EVO obj = new EVO();
		
		
		String InstanceID = "";//实例ID
		// "NullWF" is written as both WFID and node NodeID until SetWF replaces them.
		String NodeID = "NullWF";//先建表单再选择流程初始化默认设置流程编号
		
		
		WfTrack wt = WfTrack.getInstance();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			//生成实例流水号
			if(vo.getInstanceID()!=null&&vo.getInstanceID().length()>1){
				InstanceID = vo.getInstanceID();
			}else{
				UNIDProducer unid = new UNIDProducer();
				InstanceID = unid.getUNID();
				vo.setInstanceID(InstanceID);
			}
			
			vo.setNodeID(NodeID);
			//调用扩展函数（流程启动前）
			AppExtFactory.getInstance().getAppExtClass(null).beforeInit(vo, null);
			// Uses the same WfTrack initialisation as the free-route start, with NodeID "NullWF"
			// already set in vo.
			wt.wfTrackInitializeUNIDForFreeRouter(vo, cn);//更新wfdatasystem空间
			//更新流程总表
			Vector vecFields = new Vector();
			
			vecFields.addElement(new Field("InstanceID",InstanceID));
			// "0" is the state SetWF requires before it will attach a definition.
			vecFields.addElement(new Field("IsWFSet","0"));
			vecFields.addElement(new Field("WFStatus","0"));
			vecFields.addElement(new Field("BXStatus","0"));
			vecFields.addElement(new Field("WFID",NodeID));
			vecFields.addElement(new Field("WFName","未设定流程"));
			vecFields.addElement(new Field("WFJobName",WFJobName));//作业名称
			// Unlike the free-route start, the start time is read fresh here and not shared with
			// the job name.
			vecFields.addElement(new Field("WFStartTime",DatetimeUtils.getNowDateTimeString()));
			vecFields.addElement(new Field("WFAppName",AppID));
			vecFields.addElement(new Field("WFAppID",AppID));
			vecFields.addElement(new Field("WFMainFormID",FormID));
			vecFields.addElement(new Field("WFAdmin",CurrentUserID));
			vecFields.addElement(new Field("WFReaders",CurrentUserID));
			vecFields.addElement(new Field("WFAgent","0"));
			vecFields.addElement(new Field("WFChange","0"));
			vecFields.addElement(new Field("WFAgain","0"));
			vecFields.addElement(new Field("WFRecall","0"));
			vecFields.addElement(new Field("WFReturnBack","0"));
			vecFields.addElement(new Field("WFHangup","0"));
			vecFields.addElement(new Field("WFWake","0"));
			vecFields.addElement(new Field("WFJump","0"));
			vecFields.addElement(new Field("WFUrge","0"));
			vecFields.addElement(new Field("bDraft","1"));
			vecFields.addElement(new Field("author",CurrentUserID));
			// Only the begin node is traced, because no route exists yet.
			vecFields.addElement(new Field("FlowTrace","WFBEGIN"));
			vecFields.addElement(new Field("orgid",orgid));
			
			db.doInsert("wf_instance_whole_property",vecFields,cn);
			//更新流程流转纪录空间
			wt.wfTrackNextNodeRecordInitializeForFreeRouter(vo, cn);
			//更新流程节点属性表
			vecFields = new Vector();
			
			vecFields.addElement(new Field("InstanceID",InstanceID));
			vecFields.addElement(new Field("PreNodeID","WFBEGIN"));
			vecFields.addElement(new Field("PreNodeName","开始节点"));
			vecFields.addElement(new Field("NodeID",NodeID));
			vecFields.addElement(new Field("NodeName","未设定流程"));
			vecFields.addElement(new Field("NodeStatus","0"));
			vecFields.addElement(new Field("errtxt","未设定流程"));
			vecFields.addElement(new Field("NodeNumber","0"));
			vecFields.addElement(new Field("WFNodeFormID",FormID));
			vecFields.addElement(new Field("NodeActionList",""));
			vecFields.addElement(new Field("NodeRequest","0"));
			vecFields.addElement(new Field("NodeUserModifyType","1"));
			vecFields.addElement(new Field("NodeRecallSet","0"));
			vecFields.addElement(new Field("NodeChangeSet","0"));
			vecFields.addElement(new Field("NodeReturnBackSet","0"));
			vecFields.addElement(new Field("NodeUseSubWF","0"));
			vecFields.addElement(new Field("NodeUrgeSet","0"));
			vecFields.addElement(new Field("NodeAnnounceSet","0"));
			vecFields.addElement(new Field("BXFlow","0"));
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentUserID));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentUserID));
			vecFields.addElement(new Field("CurrentNodeProcessors",""));
			vecFields.addElement(new Field("originalusers",CurrentUserID));
			vecFields.addElement(new Field("PreProcessorList",""));
			vecFields.addElement(new Field("AllProcessor",CurrentUserID));
			vecFields.addElement(new Field("AllReadersList",CurrentUserID));
			vecFields.addElement(new Field("NodeTransactType","1"));
			vecFields.addElement(new Field("IsLastUser","1"));
			vecFields.addElement(new Field("IsProcessed","0"));
			
			db.doInsert("wf_instance_node_property",vecFields,cn);
			
			/*调用扩展函数的起始点*/
			AppExtFactory.getInstance().getAppExtClass(null).afterInit(vo, null);
			
			
			obj.setInstanceID(InstanceID);
			obj.setNodeID(NodeID);
			// The form ID is also returned, unlike the free-route start.
			obj.setFormid(FormID);
			
			WfLog.log(2,"先建表单再选择流程全局初始化,调用方法WFNullInitializeUNID(),当前用户："+CurrentUserID+",所属应用："+AppID);
			
			if(bClose)
			//是否存在外部强制事务控制标识
			if(!WfPropertyManager.getInstance().autocommit)cn.commit();
			
		} catch (Exception e) {
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
							
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
			        ee.printStackTrace();
				}
			}
			InstanceID = ""; 
			WfLog.runtimeException(this, "WFNullInitializeUNID",e);
		} finally {
			if (cn != null&&bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
				    e.printStackTrace();
                }
            }
		}
		
		if(bClose)vo.setConnection(null);
		WfLog.log(0,"执行操作：先建表单再选择流程全局初始化WFNullInitializeUNID(),用时:"+(System.currentTimeMillis()-startTime)+"毫秒");//性能测试结束

		return obj;	
	}
	
	
	
	
	
	/**
	 * 描述：提交自由流程当前节点（使用web方式）
	 * 输入参数：
	 * NextNodeID	String : 下一节点编号（wffreerouter：继续流转；WFEND：结束流程）
	 * NextNodeUser	String : 下一节点办理人
	 * 用例：webFreeRouterSubmit(vo, cn):
	 * 返回值：
	 *	Sign	：提交完成标识，0：操作正常；1：参数缺失或处理异常
	 *	Tip		：返回提示信息
	 */   
	
	public EVO webFreeRouterSubmit(EVO vo,Connection cn)throws Exception {
		EVO obj = new EVO();
		
		String NextNodeID = vo.getNextNodeID();
		String NextNodeUser = vo.getNextNodeUser();
		// Checks run in order: a missing NextNodeID (null, empty or the text "null") fails first;
		// a handler is demanded only for "wffreerouter"; "WFEND" ends the instance; any other
		// value, for example "X" with no handler, falls through to
		// initializeNextNodeForFreeRouter.
		if(NextNodeID==null||NextNodeID.equals("")||NextNodeID.equals("null")){
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("自由流程没有设置下一节点流转方式");
		}else if(NextNodeID.equals("wffreerouter")&&(NextNodeUser==null||NextNodeUser.equals("")||NextNodeUser.equals("null"))){
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("自由流程没有设置下一节点办理人");
		}else if(NextNodeID.equals("WFEND")){//提交后结束流程
			WfEngine we = WfEngine.getInstance();
			// The caller's connection is passed straight on; this method neither commits nor
			// releases it.
			obj = we.wfEndWFWholeDocSubmit(vo, cn);
		}else{
			obj = initializeNextNodeForFreeRouter(vo,cn);//初始化下一活动项任务属性
		}
			
		
		return obj;
	}
	
	
	
	/**
	 * 描述：初始化自由流程下一活动项任务属性
	 * 输入参数：
	 * InstanceID		String  : 实例编号
	 * NextNodeUser		String  : 下一节点办理人
	 * 用例：initializeNextNodeForFreeRouter(vo, cn):
	 * 返回值：
	 *	Sign	：0：操作正常；1：处理异常
	 *	Tip		：返回提示信息
	 */   
	private EVO initializeNextNodeForFreeRouter(EVO vo,Connection cn){
		EVO obj = new EVO();
		
		String InstanceID = vo.getInstanceID();
		DbControl db = DbControl.getInstance();
		try{
			Vector vecData = new Vector();
			Vector vecRow;
			Vector vecFields = new Vector();			
			String SqlStr = "";
			//1、获取当前节点的开始时间等相关信息并更新流程流转纪录段
			SqlStr = "select NodeID,NodeName,AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='"+quoteLiteral(InstanceID)+"'";
			
			vecData = db.performQuery(SqlStr,cn);
			// Only the first row is read, since one node row exists per instance; no rows makes
			// elementAt(0) throw, which the catch turns into SIGN_FAIL.
			vecRow = (Vector) vecData.elementAt(0);
			String PreNodeName = (String)vecRow.elementAt(1);
			// A null processor list is treated as empty and a present one is trimmed before
			// appending.
			String AllProcessor = vecRow.elementAt(2)==null?"":((String)vecRow.elementAt(2)).trim();
			
			WfTrack wt = WfTrack.getInstance();
			// A separate EVO carries the finishing node's ID, name, accept time and users into the
			// track call, so vo itself is not altered.
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID((String)vecRow.elementAt(0));
			votmp.setNodeName(PreNodeName);
			votmp.setCurrentUserID(vo.getCurrentUserID());
			votmp.setNextNodeUser(vo.getNextNodeUser());
			votmp.setTip("完成当前节点办理");
			votmp.setOrgid(vo.getOrgid());
			
			votmp.setNodeAcceptTime((String)vecRow.elementAt(3));
			
			// The finished node is recorded before the update below overwrites NodeID, NodeName
			// and the user lists in the same row.
			wt.wfTrackNodeRecordEnd(votmp, true, cn);//不考虑回退等特殊情况进行流程记录纪录
			
			//2、更新wf_instance_node_property表,为下一活动项建立新的记录，等下一处理人接收
			vecFields = new Vector();
			// The node that just finished becomes the predecessor of the next step.
			vecFields.addElement(new Field("PreNodeID",(String)vecRow.elementAt(0)));//上一处理节点
			vecFields.addElement(new Field("PreNodeName",PreNodeName));
			vecFields.addElement(new Field("NodeID","wffreerouter"));
			vecFields.addElement(new Field("NodeName","自由流程"));
			vecFields.addElement(new Field("NodeStatus","0"));//设置节点状态(0为准备接收)
			// The next node's form is set to the application ID, not to the FormID chosen at
			// start.
			vecFields.addElement(new Field("WFNodeFormID",vo.getAppID()));//默认为主表单
			// The form-flow column is written only for a real value; null, empty or the text
			// "null" leave it unchanged.
			if(vo.getFormflow()!=null&&!vo.getFormflow().equals("")&&!vo.getFormflow().equals("null")){
				vecFields.addElement(new Field("WFNodeFormFlow",vo.getFormflow()));
			}
			vecFields.addElement(new Field("errtxt","无"));//活动项错误
			vecFields.addElement(new Field("NodeRequest","0"));
			vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString()));
			//把当前用户并入AllProcessor，并据此更新allprocessor和allreaderList列
			if(AllProcessor!=null&&!AllProcessor.equals("")){
				// Example: stored "a;b" with current user "c" gives "a;b;c"; with next user "d"
				// the reader list becomes "a;b;c;d" before both pass through delSameElement with
				// ";" as separator.
				AllProcessor += ";"+vo.getCurrentUserID();
			}else{
				AllProcessor = vo.getCurrentUserID();
			}
			String AllReadersList = AllProcessor + ";"+vo.getNextNodeUser();
			vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor, ";")));
			vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList, ";")));
			
			// The next handler list replaces the current one, and the processors and original
			// users are reset to empty for the new step.
			vecFields.addElement(new Field("CurrentNodeUsers",vo.getNextNodeUser()));//下一处理节点处理人员列表
			vecFields.addElement(new Field("CurrentNodeProcessors",""));
			vecFields.addElement(new Field("originalusers",""));
			vecFields.addElement(new Field("PreProcessorList",vo.getCurrentUserID()));//上一处理人列表,也就是当前处理人
			vecFields.addElement(new Field("IsProcessed","0"));//设置默认为新接收
			//注意：此处特殊处理，为了统一处理条件，NodeID赋值为wffreerouter
			vecFields.addElement(new Field("NodeID","wffreerouter"));
			vecFields.addElement(new Field("CurrentNodeUser",vo.getNextNodeUser()));
			vecFields.addElement(new Field("IsLastUser","1"));
			
			// The single node row is overwritten in place, matched by InstanceID; no commit is
			// done here.
			db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
			
			String SendSMSSign = vo.getSendSMSSign();
			// Messages go out only when the sign is exactly "1"; one MsgFactory is created and
			// started per ";"-separated next user, so "u1;u2" sends two.
			if(SendSMSSign!=null&&SendSMSSign.equals("1")){
				//短信提醒告知用户作业完成
				StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(),";");
				while(st.hasMoreElements()){
					String tmp = (String)st.nextElement();
					MsgFactory mf = new MsgFactory("3",vo.getCurrentUserID(),tmp,"流程<自由流程>在环节["+PreNodeName+"]已经办理完毕，请您及时办理下一环节.",vo.getOrgid(),null);
					mf.start();
				}
			}
			// On success the caller is told routing continues at "wffreerouter" with the same next
			// handler list.
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("自由流程节点提交成功！");
			obj.setNextNodeID("wffreerouter");
			obj.setNextNodeName("自由流程继续流转");
			obj.setNextNodeUser(vo.getNextNodeUser());

		}catch(Exception e){
			// Any failure, including the row lookup, becomes SIGN_FAIL with a tip; no rollback is
			// attempted because the connection belongs to the caller.
			WfLog.runtimeException(this, "initializeNextNodeForFreeRouter",e);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("自由流程初始化下一节点时出现异常，请查看控制台出错信息！");
		}
		return obj;
	}


	/**
	 * 为尚未设定流程的实例设置流程定义,同时更新到流程实例表
	 * @param vo
	 * wfid String ；流程id
	 * InstanceID String ：实例编号
	 * @return 设置成功返回true
	 */
	public boolean SetWF(EVO vo){
		boolean b = false;
		String wfid = vo.getWFID();//待设定流程的流程定义ID值
		String InstanceID = vo.getInstanceID();//流程实例ID
		
		WfLog.log(0, "流程设置SetWF(),wfid:"+wfid+";InstanceID:"+InstanceID);
		
		// Both the definition ID and the instance ID must be non-empty, otherwise the call logs a
		// parameter error and returns false without touching the database.
		if(wfid==null||wfid.equals("")||InstanceID==null||InstanceID.equals("")){
			WfLog.paramException(this, "SetWF", vo);
			return false;
		}
		// Instances cannot be switched onto the free-route definition through this method.
		if(wfid.equals("wffreerouter")){
			WfLog.log(4, "不允许设置为【自由流程】");
			return false;
		}
		
		WfTrack wt = WfTrack.getInstance();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try{
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				// Unlike the initialisers, the pooled connection is not stored into vo.
				cn = db.getConnection();
			}
			//第一步判断当前流程是否已经设置
			String SqlStr = "select IsWFSet from wf_instance_whole_property where InstanceID='"+quoteLiteral(InstanceID)+"'";

	    	Vector vecData = db.performQuery(SqlStr,cn);
	    	// A missing instance row makes elementAt(0) throw, which the catch turns into a false
	    	// result.
	    	Vector vecRow = (Vector)vecData.elementAt(0);
	    	String IsWFSet = (String)vecRow.elementAt(0);
	    	
	    	// Only unset instances proceed; "2" (already set by this method) and "3" (free route)
	    	// are refused.
	    	if(IsWFSet==null||IsWFSet.equals("0")){
	    		
	    		// The definition comes from WFCache, and its own orgid, not the caller's, is used
	    		// to resolve people lists.
	    		VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
	    		String orgid = wwp.orgid;
	    		//将流程初始化的默认值包括在流程流转记录中，保证流程属性的统一性
				wt.updateWFTrackWholeRecord(InstanceID,wwp,cn);//第一条流程记录
				//更新流程总表
				Vector vecFields = new Vector();
				
				vecFields.addElement(new Field("IsWFSet","2"));//已设定
				vecFields.addElement(new Field("WFName",wwp.WFName));
				vecFields.addElement(new Field("WFID",wfid));
				vecFields.addElement(new Field("WFAppName",wwp.WFAppName));
				vecFields.addElement(new Field("WFAppID",wwp.WFAppID));
				vecFields.addElement(new Field("WFMainFormID",wwp.WFMainFormID));
				// WFAdmin and WFReaders are stored after conversion by convertPersonsList_str, so
				// the instance holds the converted form rather than the raw definition text.
				vecFields.addElement(new Field("WFAdmin",orgclass.convertPersonsList_str(orgid,wwp.WFAdmin,cn)));//这里要是设置了部门和角色，直接更新为按部门和角色标识
				
				vecFields.addElement(new Field("WFReaders",orgclass.convertPersonsList_str(orgid,wwp.WFReaders,cn)));

				vecFields.addElement(new Field("WFAgent",wwp.WFAgent));
				vecFields.addElement(new Field("WFChange",wwp.WFChange));
				vecFields.addElement(new Field("WFAgain",wwp.WFAgain));
				vecFields.addElement(new Field("WFRecall",wwp.WFRecall));
				vecFields.addElement(new Field("WFReturnBack",wwp.WFReturnBack));
				vecFields.addElement(new Field("WFHangup",wwp.WFHangup));
				vecFields.addElement(new Field("WFWake",wwp.WFWake));
				vecFields.addElement(new Field("WFJump",wwp.WFJump));
				vecFields.addElement(new Field("WFUrge",wwp.WFUrge));

				db.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
				
				/*****************************开始处理第一个节点******************************/
				String NodeID = wt.updateWFTrackFirstNodeRecord(InstanceID,wwp,cn);

				vecFields = new Vector();
				
				vecFields.addElement(new Field("NodeName","已设定流程"));
				vecFields.addElement(new Field("NodeID",NodeID));
				vecFields.addElement(new Field("errtxt","已设定流程"));


				db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
				
				WfLog.log(2,"流程设置,调用方法SetWF(),流程ID："+wfid+",流程实例："+InstanceID);
				b = true;
				
			}else{
				WfLog.log(4, "当前流程状态不允许进行流程设置");
				// Returning here still runs the finally block, which frees an owned connection
				// without any commit or rollback.
				return false;
			}
			// Commit only for an owned connection with the autocommit property false, covering the
			// updates to both tables and the track records.
			if(bClose)
				//是否存在外部强制事务控制标识
				if(!WfPropertyManager.getInstance().autocommit)cn.commit();
				
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}

				}catch(Exception ee){
			        
					WfLog.log(4, "回滚失败,错误信息如下：");
			        ee.printStackTrace();
			        
				}
			}
			// Any failure after the checks, including a cache or conversion error, reports false
			// after the rollback attempt.
			b = false;
			WfLog.runtimeException(this,"SetWF",e);
		} finally {
			if (cn != null&&bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
				    e.printStackTrace();
                }
            }
		}
		
		return b;
	}

	/**
	 * 将字符串值转换为SQL字符串常量内容（单引号加倍）
	 */
	private static String quoteLiteral(String value) {
		// A null value stays null, which string concatenation then renders as the text "null"
		// inside the SQL.
		if (value == null) {
			return null;
		}
		// Doubling makes an embedded quote part of the literal, for example "ab'c" becomes
		// "ab''c".
		return value.replace("'", "''");
	}
	
}
