package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client entry points for transfer, cancel and urge. Each method that opens its own connection
 * also commits, rolls back and frees it; a connection passed in through the EVO is left to the
 * caller.
 */
public class WorkFlowClient{
	
	/**
	 * 
	 * <p> 本方法用于完成流程转办相关操作，在人员选择后执行。</p>
	 * */
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked", "unused" })
	public EVO wfChange(EVO vo) throws Exception{
		long dst=System.currentTimeMillis();
		EVO obj=new EVO();
		DbControl db=DbControl.getInstance();
		WfTrack wt=WfTrack.getInstance();
		String NextNodeUser=vo.getNextNodeUser();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String nextNodeRole = vo.getRoleid();//环节对应的角色
		String InstanceID=vo.getInstanceID();
		// With no next node given, the transfer stays on the current node, so the row read below
		// is the current node's.
		String NextNodeID=vo.getNextNodeID()==null?vo.getNodeID():vo.getNextNodeID();
		WfLog.log(0,"转办提交，在转办人员选择后执行wfChange(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		if (InstanceID == null ||NextNodeID==null|| InstanceID.equals("")||NextNodeID.equals("") || NextNodeUser == null || NextNodeUser.equals("") || CurrentUserID == null || CurrentUserID.equals("")) {
			WfLog.paramException(this, "wfChange", vo);//记录异常信息
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：转办提交，在转办人员选择后执行wfChange(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		Connection cn =null;
		// False means the connection belongs to the caller, so this method never commits, rolls
		// back or frees it.
		boolean bClose = true;
		OrgClass orgclass=OrgClass.getInstance();
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose = false;
			}else{
				cn=db.getConnection();
				// The new connection is stored on vo so the extensions called later use the same
				// transaction.
				vo.setConnection(cn);
			}
			if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){//说明前台有输入评论内容
				WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
			}
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSql(InstanceID) + "' and b.NodeID='"+escapeSql(NextNodeID)+"'";
			Vector vecData=db.performQuery(SqlStr, cn);
			// Throws if the instance or node row does not exist; the catch below rolls back and
			// rethrows.
			Vector vecRow=(Vector)vecData.elementAt(0);
			String IsWFSet=(String)vecRow.elementAt(0);
			String wfid=(String)vecRow.elementAt(1);//得到流程WFID
			vo.setWFID(wfid);
			String WFName=(String)vecRow.elementAt(2);
			String WFAppID=(String)vecRow.elementAt(3);//得到应用标识
			String orgid=(String)vecRow.elementAt(4);//得到组织ID
			String NodeName=(String)vecRow.elementAt(5);
			/*转办后，设置返回信息*/
			obj.setNextNodeName(NodeName);
			/*解析转办人员*/
			Vector vTmp=orgclass.getPersonsList(orgid, NextNodeUser, InstanceID, CurrentUserID, vo.paramMap, cn);
			// From here NextNodeUser holds the resolved person list (element 1) rather than the
			// raw input.
			NextNodeUser=(String)vTmp.elementAt(1);
			obj.setNextNodeID(NextNodeID);
			obj.setNextNodeUser(NextNodeUser);
			vo.setOrgid(orgid);
			/*取NodeSign属性*/
			VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
			vo.setNodeSign(wnp.NodeSign);
			/*IsWFSet为2时更新路由记录并插入转办日志*/
			if(IsWFSet.equals("2")){
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setNextNodeID(NodeID);
				votmp.setNextNodeName(NodeName);
				votmp.setRoleid(nextNodeRole);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(NextNodeUser);
				//根据前台传入的转办人设置转办日志
				votmp.setTip("执行转办操作，文档转交 "+orgclass.getUserNameByUserID(NextNodeUser,cn)+" 办理");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp, cn);
			}
			/*更新实例汇总状态表的数据wf_instance_node_property*/
			String AllProcessor = vecRow.elementAt(6)==null ? "" : ((String)vecRow.elementAt(6)).trim();//得到已经处理过文档的人员
			// An empty AllProcessor becomes ";u1"; duplicates are removed only when the field is
			// written.
			AllProcessor += ";" + CurrentUserID;
			String AllReadersList = vecRow.elementAt(7)==null ? NextNodeUser : ((String)vecRow.elementAt(7)).trim() + ";" + NextNodeUser;
			/*更新当前节点待办理人员，先将当前节点原来的待办人替换掉，然后加上本次的待办理人员，最后再删掉相同的人员字符*/
			String CurrentNodeUsers= StringUtils.replace((String)vecRow.elementAt(8),CurrentUserID,NextNodeUser);
			String CurrentNodeUser= StringUtils.replace((String)vecRow.elementAt(9),CurrentUserID,NextNodeUser);
			CurrentNodeUsers=StringUtils.delSameElement(CurrentNodeUsers, ";");
			CurrentNodeUser=StringUtils.delSameElement(CurrentNodeUser, ";");
			
			if(IsWFSet.equals("2")){//IsWFSet为2时，需要同时更新节点记录表的待办理人员
				vecData=db.performQuery("select CurrentNodeUsers,CurrentNodeUser from wf_node_record where InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NextNodeID)+"'", cn);
				vecRow=(Vector)vecData.elementAt(0);
				String cnus = vecRow.elementAt(0)==null ? "" : (String)vecRow.elementAt(0);
				String cnu = vecRow.elementAt(1)==null ? "" : (String)vecRow.elementAt(1);
				cnus = StringUtils.replace(cnus, CurrentUserID, NextNodeUser);
				cnu = StringUtils.replace(cnu, CurrentUserID, NextNodeUser);
				cnus = StringUtils.delSameElement(cnus, ";");
				cnu = StringUtils.delSameElement(cnu, ";");
				Vector vecFields=new Vector();
				// In wf_node_record only CurrentNodeUsers gets a trailing ";"; CurrentNodeUser is
				// written without it.
				vecFields.addElement(new Field("CurrentNodeUsers",cnus+";"));
				vecFields.addElement(new Field("CurrentNodeUser",cnu));
				db.doUpdate("wf_node_record", vecFields, "InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NextNodeID)+"'", cn);
			}
			/*组织要更新的字段*/
			Vector vecFields=new Vector();
			vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor, ";")+";"));
			vecFields.addElement(new Field("AllReadersList",AllReadersList+";"));
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			//设置为已办理，改变当前流程环节实例表中的已办标志
			vecFields.addElement(new Field("IsProcessed","1"));
			// This update is filtered by InstanceID only, so it touches every node row of the
			// instance, not only NextNodeID.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);

			vecData=db.performQuery("select formdata from wf_instance_whole_property where InstanceID='"+escapeSql(InstanceID)+"'", cn);
			vecRow=(Vector)vecData.elementAt(0);
			String formdata=(String)vecRow.elementAt(0);
			// Stored form values are put over the caller's map, so on a shared key the stored
			// value wins; the merged map is then saved back. An empty map is just loaded and
			// nothing is written.
			if(vo.paramMap!=null&&vo.paramMap.size()>0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				formdata = StringUtils.convertHashMapToStr(vo.paramMap);
				vecFields=new Vector();
				vecFields.addElement(new Field("formdata",formdata));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			/*发送手机短信*/
			String SendSMSSign = vo.getSendSMSSign();
			if(SendSMSSign!=null && SendSMSSign.equals("1")){
				// The SMS recipients come from the caller's original NextNodeUser, not from the
				// resolved list.
				StringTokenizer st= new StringTokenizer(vo.getNextNodeUser(),";");
				while (st.hasMoreElements()) {
					String tmp = (String) st.nextElement();
					MsgFactory mf=new MsgFactory("3",vo.getCurrentUserID(),tmp,"流程<"+WFName+">在环节["+NodeName+"]已经办理完毕，现转交给您办理.",orgid,null);
					mf.start();
				}
			}
			
			//flow内部外部扩展
			WfEngine.getInstance().executeFlowAppExt("txtExtchange",vo,cn);
			//转办后扩展，第二个参数传入null
			AppExtFactory.getInstance().getAppExtClass(wfid).afterChange(vo, null);
			
			//返回值设置
			obj.setSign(0);
			obj.setTip("流程转办成功");
			WfLog.log(2,"执行转办操作,调用方法wfChange(),当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			// Commit happens only when autocommit is off and the connection was opened here.
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		}catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!(WfPropertyManager.getInstance().autocommit)){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			//返回值设置
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfChange", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception ee){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ee.printStackTrace();
				}
			}
		}
		// The timing is logged only on success; the failure path rethrows before reaching it.
		WfLog.log(0, "执行操作：转办提交，在转办人员选择后执行wfChange(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
	
	
	
	/**
	 * <p> 撤办：撤销当前流程实例的办理。</p>
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EVO wfCancel(EVO vo) throws Exception{
		long dst=System.currentTimeMillis();
		EVO obj=new EVO();
		String InstanceID=vo.getInstanceID();
		String UserName=vo.getCurrentUserID();
		WfLog.log(0,"撤办wfCancel(),InstanceID:" + InstanceID + ";CurrentUserID:" + UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("") || UserName.equals("")) {
			WfLog.paramException(this, "wfCancel", vo);//记录异常信息
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：撤办wfCancel(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		DbControl db=DbControl.getInstance();
		WfTrack wt=WfTrack.getInstance();
		Connection cn =null;
		boolean bClose=true;
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose = false;
			}else{
				cn=db.getConnection();
				vo.setConnection(cn);
			}
			// Returns "ok" when cancelling is allowed; any other value is the refusal text shown
			// to the user.
			String ifok=Permit.getInstance().ifCanCancelWF(InstanceID, UserName, cn);
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行撤办异常："+ifok);
			}else{
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){//说明前台有输入评论内容
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
				Vector vecData=new Vector();
				/*将WFID,WFName,WFAppID及formdata 从原来的wf_instance_whole_property中查出*/
				String SqlStr = "select a.WFID,a.WFName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSql(InstanceID) + "'";
				vecData=db.performQuery(SqlStr, cn);
				// Only the first joined row is read, so NodeID and NodeName come from the first
				// node row of the instance.
				Vector vecRow=(Vector)vecData.elementAt(0);
				String wfid=(String)vecRow.elementAt(0);//得到流程ID
				vo.setWFID(wfid);
				vo.setWFName((String)vecRow.elementAt(1));
				String WFAppID=(String)vecRow.elementAt(2);//得到应用标识
				String orgid=(String)vecRow.elementAt(3);//得到组织ID
				vo.setOrgid(orgid);
				String formdata=(String)vecRow.elementAt(4);
				// Stored form values take precedence over the caller's values here as well, but
				// nothing is written back.
				if(vo.paramMap == null || vo.paramMap.size() == 0){
					vo.paramMap =StringUtils.convertStrToHashMap(formdata);
				}else{

					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}
				String NodeID=(String)vecRow.elementAt(5);
				String NodeName=(String)vecRow.elementAt(6);
				/*取NodeSign属性*/
				VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				/*组织撤办流程操作的路由记录*/
				EVO votmp=new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				// "WFEND" as next node marks the route record as the end of the flow.
				votmp.setNextNodeID("WFEND");
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行撤办操作，该文档被撤销办理！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String)vecRow.elementAt(7));
				/*记录撤办日志*/
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				/*更新汇总状态表，将WFStatus置为已撤办状态,wfstatus=3*/
				Vector vecFields=new Vector();
				vecFields.addElement(new Field("WFStatus","3"));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+escapeSql(InstanceID)+"'", cn);
				// wfTrackWholeRecordEnd reads the end marker from vo, so this must be set before
				// that call.
				vo.setNextNodeID("WFEND");
				/*更新汇总状态表的流程结束信息*/
				wt.wfTrackWholeRecordEnd(vo,cn);
				//flow内部外部扩展
				WfEngine.getInstance().executeFlowAppExt("txtExtcancel",vo,cn);
				//撤办后扩展，第二个参数传入null
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCancel(vo, null);
				//返回值设置
				obj.setSign(0);
				obj.setTip("撤办处理成功，文档已经被撤销办理！");
				WfLog.log(2,"执行撤办操作,调用方法wfCancel(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			// This commit also runs when the permission check refused the cancel, and in that case
			// nothing was written.
			if(!(WfPropertyManager.getInstance().autocommit) &&bClose){
				cn.commit();
  			}
		}catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!(WfPropertyManager.getInstance().autocommit)){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			//返回值设置
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfCancel", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception ee){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ee.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：撤办wfCancel(),用时:"+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
	
	
	
	/**
	 * 用于WEB的催办操作
	 */
	public EVO wfUrge(EVO vo) throws Exception{
		Urgent urgent=new Urgent();
		// A new Urgent is created for each call; all the urge logic sits there.
		return urgent.webUrgeWF(vo);
	}
	
	/**
	 * 将字符串值转义为SQL字符串字面量的内容
	 */
	private static String escapeSql(String value){
		// Doubles single quotes so the value stays inside a quoted SQL literal, e.g. a'b becomes
		// a''b. A null value stays null and, when concatenated, gives 'null'.
		return value == null ? null : value.replace("'", "''");
	}
}
