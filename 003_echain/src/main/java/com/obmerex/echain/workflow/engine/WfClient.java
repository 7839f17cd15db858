package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WfClient {
	/**
	 * Created once when the class loads; callers share this single instance through getInstance.
	 */
	private static WfClient _instance = new WfClient();	
	private WfClient() {
	}
	
	public static WfClient getInstance() {
		return _instance;
	}
	
	/**
	 * <p>获取系统可用流程列表getWFNameList()</p>根据流程设置，允许用户获取列表</br>
	* <p>需要当前用户CurrentUserID，流程系统编号sysid,所属组织机构orgid,是否为admin用户使用：WFAdmin</p>
	* @return Vector中放置EVO对象，包括：WFID,WFName,Tip,AppName
	 * @throws WFException 
	 */
	public Vector getWFNameList(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		String AppID = vo.getAppID();
		String CurrentUserID = vo.getCurrentUserID();
		String sysid = vo.getSysid();
		String orgid = vo.getOrgid();
		String WFAdmin  = vo.getWFAdmin();
		String formid = vo.getFormid();
		String wfsign = vo.getWFSign();
		
		WfLog.log(0,"获取可用流程列表getWFNameList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+"; orgid:"+orgid+"; sysid:"+sysid);
		
		String NodeUserList = "";
		Vector WFList = new Vector();
		
		// An empty or "null" WFAdmin becomes null, which turns off the admin filter in initiator
		// modes 0 and 1.
		if("".equals(WFAdmin) || "null".equals(WFAdmin)) WFAdmin = null;
		
		if (CurrentUserID == null || CurrentUserID.equals("") || CurrentUserID.equals("null")){
			WfLog.paramException(this, "getWFNameList", vo);
			return WFList;
		}
		// A form id takes precedence over a workflow sign, and both are checked before any
		// connection is opened.
		if(formid!=null && !formid.equals("null") && !formid.equals("")){
			return this.getWFNameListByFormID(vo);
		}
		if(wfsign!=null && !wfsign.equals("null") && !wfsign.equals("")){
			return this.getWFNameListByWFSign(vo);
		}
		DbControl db = DbControl.getInstance();
		
		Connection cn = null;
		// Stays true only when the connection is opened here; a connection supplied by the caller
		// is left open for the caller.
		boolean bClose = true;
		
		OrgClass orgclass = OrgClass.getInstance();
		try{
			//	初始化数据库连接
			if(vo.getConnection() != null){	
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// From here the vo carries this connection into the calls made with it, such as
				// WfEngine.ISMatchCondition.
				vo.setConnection(cn);
			}
			
			String wfid = "";
			String wfadmintmp="";
			String WFInitiators="";
			String WFCondition = "";
			String WFFirstNodeDocID ="";
			
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			String wfname;
			boolean bOK = false;
			while(it.hasNext()){
				bOK = false;
				wfname = (String) it.next();
				Map wfMap = (HashMap)wfMapList.get(wfname);
				// Flows with no map or no sysid are skipped, and a null sysid in the request never
				// matches.
				if(!(wfMap == null || wfMap.get("sysid") == null) && ((String)wfMap.get("sysid")).equals(sysid)){
					// Only a Java null AppID matches every application; an empty or "null" AppID
					// string is compared literally.
					if(AppID == null || ((String)wfMap.get("wfappid")).equals(AppID)){
						wfid = (String)wfMap.get("wfid");
						wfadmintmp = (String)wfMap.get("wfadmin");
						WFInitiators = (String)wfMap.get("wfinitiators");
						WFCondition = (String)wfMap.get("wfcondition");
						// Only "0", "1" and "2" can set bOK; a null or any other value leaves it
						// false, so the flow is never listed.
						if(WFInitiators!=null && WFInitiators.equals("0")){
							//0--不限制，全部的流程只要有流程管理权限就可以发起流程
							if(WFAdmin == null || StringUtils.isPartOf(wfadmintmp, "U."+WFAdmin, ";")){
								bOK = true;
							}
						}else if(WFInitiators!=null && WFInitiators.equals("1")){
							//1--按流程第一个节点人员来控制，
							if(WFAdmin == null || StringUtils.isPartOf(wfadmintmp, "U."+WFAdmin, ";")){
								WFFirstNodeDocID = WfEngine.getFirstDocUNID(wfid);
								VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(WFFirstNodeDocID);
								NodeUserList = wnp.NodeUsersList;
								// When the first node's converted user list is empty, anyone
								// passing the admin check may start the flow. With "u1;u2", user
								// "u2" is included and "u3" is not.
								NodeUserList = orgclass.convertPersonsList_str(orgid, NodeUserList, cn);
								
								if(NodeUserList != null && !NodeUserList.equals("")){
									if(StringUtils.isPartOf(NodeUserList, CurrentUserID, ";")){
										bOK = true;
									}
								}else{
									bOK = true;
								}
							}
						}else if(WFInitiators!=null && WFInitiators.equals("2")){
							//2--按条件控制，
							if(!(WFCondition == null || WFCondition.equals(""))){
								if(WfEngine.ISMatchCondition(WFCondition, vo)){
									bOK = true;
								}
							}
							
						}
						
						if(bOK){
							EVO obj = new EVO();
							obj.setWFID(wfid);
							obj.setWFName(wfname);
							obj.setWFSign((String)wfMap.get("wfsign"));
							obj.setTip((String)wfMap.get("wfver"));
							obj.setAppID((String)wfMap.get("wfappid"));
							obj.setAppName((String)wfMap.get("wfappname"));
							obj.setWFMainForm((String)wfMap.get("wfmainformid"));
							obj.setWFAdmin(orgclass.convertPersonsList_str(orgid, wfadmintmp, cn));
							obj.setWFReaders(orgclass.convertPersonsList_str(orgid, (String)wfMap.get("wfreaders"), cn));
							obj.setAuthor((String)wfMap.get("author"));
							
							WFList.addElement(obj);
						}
					}
				}
			}
			/*下面是自由流程*/
			if(AppID != null && !AppID.equals("null") && !AppID.equals("")){
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setTip("V0001");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders(CurrentUserID);
				obj.setAuthor("-");
				WFList.addElement(obj);
			}
		
		}catch(Exception e){
			// Partial results are dropped before the error is rethrown, so callers never get a
			// half-filled list.
			WFList = new Vector();//可能有一半数据加入，重新置为空
			WfLog.runtimeException(this, "getWFNameList", e);
			throw new WFException(e);
		}finally{
			// Only a connection opened by this method is released; a failure to release is logged,
			// not thrown.
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：获取可用流程列表getWFNameList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	/**
	 * <p>根据formid获取系统可用流程列表getWFNameListByFormID()</p>
	* @return Vector中放置EVO对象，包括：WFID,WFName,Tip,AppName
	 */
	private Vector getWFNameListByFormID(EVO vo){
		long dst = System.currentTimeMillis();
		
		String orgid = vo.getOrgid();
		String formid = vo.getFormid();
		
		Vector WFList = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		OrgClass orgclass = OrgClass.getInstance();
		try{
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			String wfname;
			
			while(it.hasNext()){
				wfname = (String) it.next();
				Map wfMap = (HashMap)wfMapList.get(wfname);
				if(!((String)wfMap.get("sysid")).equals(vo.getSysid())){
					continue;
				}
				if(((String)wfMap.get("wfmainformid")).equals(formid)){//主要流程模版当前用户都可以发起
					EVO obj = new EVO();
					obj.setWFID((String)wfMap.get("wfid"));
					obj.setWFName(wfname);
					obj.setWFSign((String)wfMap.get("wfsign"));
					obj.setTip((String)wfMap.get("wfver"));
					obj.setAppID((String)wfMap.get("wfappid"));
					obj.setAppName((String)wfMap.get("wfappname"));
					obj.setWFMainForm((String)wfMap.get("wfmainformid"));
					obj.setWFAdmin(orgclass.convertPersonsList_str(orgid, (String)wfMap.get("wfadmin"), cn));
					obj.setWFReaders(orgclass.convertPersonsList_str(orgid, (String)wfMap.get("wfreaders"), cn));
					obj.setAuthor((String)wfMap.get("author"));
					WFList.addElement(obj);
				}
			}
			String AppID = vo.getAppID();
			// Unlike the main listing, this free-routing entry has no Tip and its readers are "-".
			if(AppID != null && !AppID.equals("null") && !AppID.equals("")){
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders("-");
				obj.setAuthor("-");
				WFList.addElement(obj);
			}
		}catch(Exception e){
			WFList = new Vector();//可能有一半数据加入，重新置为空
			WfLog.runtimeException(this, "getWFNameListByFormID", e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：获取可用流程列表（根据表单ID）getWFNameListByFormID(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	/**
	 * <p>根据流程标识获取系统可用流程列表getWFNameListByWFSign()</p>
	* @return Vector中放置EVO对象，包括：WFID,WFName,Tip,AppName
	 */
	private Vector getWFNameListByWFSign(EVO vo){
		long dst = System.currentTimeMillis();
		
		String AppID = vo.getAppID();
		String orgid = vo.getOrgid();
		String wfsign = vo.getWFSign();
		
		Vector WFList = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try{
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			String wfname;
			
			while(it.hasNext()){
				wfname = (String) it.next();
				Map wfMap = (HashMap)wfMapList.get(wfname);
				// Flows whose map has no sysid key are skipped entirely.
				if(wfMap.containsKey("sysid")){
					if(wfMap.get("sysid") == null || !((String)wfMap.get("sysid")).equals(vo.getSysid())) continue;
					// This unbraced if governs the sign check below, so the AppID filter and the
					// sign must both pass.
					if(AppID == null || ((String)wfMap.get("wfappid")).equals(AppID))
					if(((String)wfMap.get("wfsign")).equals(wfsign)){//按标识构造
						EVO obj = new EVO();
						obj.setWFID((String)wfMap.get("wfid"));
						obj.setWFName(wfname);
						obj.setWFSign((String)wfMap.get("wfsign"));
						obj.setTip((String)wfMap.get("wfver"));
						obj.setAppID((String)wfMap.get("wfappid"));
						obj.setAppName((String)wfMap.get("wfappname"));
						obj.setWFMainForm((String)wfMap.get("wfmainformid"));
						obj.setWFAdmin(orgclass.convertPersonsList_str(orgid, (String)wfMap.get("wfadmin"), cn));
						obj.setWFReaders(orgclass.convertPersonsList_str(orgid, (String)wfMap.get("wfreaders"), cn));
						obj.setAuthor((String)wfMap.get("author"));
						WFList.addElement(obj);
					}
				}
				
			}
			if(AppID != null && !AppID.equals("null") && !AppID.equals("")){
				EVO obj = new EVO();
				obj.setWFID("wffreerouter");
				obj.setWFName("【自由流程】");
				obj.setAppID(AppID);
				obj.setAppName(AppID);
				obj.setWFMainForm("-");
				obj.setWFAdmin("-");
				obj.setWFReaders("-");
				obj.setAuthor("-");
				WFList.addElement(obj);
			}
		}catch(Exception e){
			WFList = new Vector();//可能有一半数据加入，重新置为空
			WfLog.runtimeException(this, "getWFNameListByWFSign", e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：获取可用流程列表（根据流程标识）getWFNameListByWFSign(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	/**
	 * <p>根据流程id获取所有的流程实例getInstanceList()</p>
	* <p>需要流程id:WFID</p>
	* <p>如果需要查询指定状态的流程，请指定流程状态：WFStatus</p>
	* @param vo 包含WFID、WFStatus、CurrentUserID
	* @return Vector中放置EVO对象，包括：InstanceID,WFName,WFStatus,NodeName,NodeStatus等，按NodeStartTime倒序排列
	 * @throws WFException 
	 */
	public Vector getInstanceList(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		
		String WFID = vo.getWFID();
		String WFStatus = vo.getWFStatus();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0,"根据流程id获取所有的流程实例getInstanceList(),WFID:" + WFID);
		String SqlStr = "";
		Vector WFList = new Vector();

		if (WFID==null || WFID.equals("") || WFID.equals("null") || CurrentUserID==null ||CurrentUserID.equals("") ||CurrentUserID.equals("null")){
			WfLog.paramException(this, "getInstanceList", vo);
			WfLog.log(0,"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return WFList;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			//非自由流程需校验当前用户是否为该流程的管理员
			if(!WFID.equals("wffreerouter")){
				String WFAdmin = (WFCache.getInstance().getCacheWFObj(WFID)).WFAdmin;
				// A user who is not a flow admin gets an empty list, not an exception.
				if(!StringUtils.isPartOf(WFAdmin, "U."+CurrentUserID, ";")){
					WfLog.log(4, "当前用户不是流程号为："+WFID+"的管理员！");
					WfLog.log(0,"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return WFList;
				}
			}
			
			String[] params;
			// The status filter is optional; without it every row for the flow is read, newest
			// node start first.
			if (WFStatus!= null && !WFStatus.equals("") && !WFStatus.equals("null")){
				SqlStr="select InstanceID,WFName,WFID,WFAppID,WFAppName,WFJobName,AppSign,SPStatus,depid,orgid,NodeName,NodeID,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow," +
							"CurrentNodeUser,originalusers,author,PreProcessorList,NodeStartTime,NodePlanEndTime," +
							"AllProcessor,AllReadersList,AnnounceUser,bDraft,IsProcessed " +
						"from wf_worklist " +
						"where WFStatus=? and WFID=? order by NodeStartTime DESC";
				params = new String[]{WFStatus, WFID};
			}else{
				SqlStr = "select InstanceID,WFName,WFID,WFAppID,WFAppName,WFJobName,AppSign,SPStatus,depid,orgid,NodeName,NodeID,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow," +
							"CurrentNodeUser,originalusers,author,PreProcessorList,NodeStartTime,NodePlanEndTime," +
							"AllProcessor,AllReadersList,AnnounceUser,bDraft,IsProcessed " +
						"from wf_worklist " +
						"where WFID=? order by NodeStartTime DESC";
				params = new String[]{WFID};
			}
			Vector vecData = queryRows(cn, SqlStr, params);
			for (int i=0;i<vecData.size() ;i++){
				Vector vecRow = (Vector) vecData.elementAt(i);
				// Indexes 25 and 26 follow the select list order; adding or moving a column in
				// either SQL string shifts every index below.
				String bDraft = (String)vecRow.elementAt(25);
				String IsProcessed = (String)vecRow.elementAt(26);
				
				//只保留非草稿或已处理的记录
				if(bDraft.equals("0") || IsProcessed.equals("1")){
					EVO obj = new EVO();
					obj.setInstanceID((String)vecRow.elementAt(0));
					obj.setWFName(vecRow.elementAt(1)==null?"-":((String)vecRow.elementAt(1)));
					obj.setWFID((String)vecRow.elementAt(2));
					obj.setAppID((String)vecRow.elementAt(3));
					obj.setAppName(vecRow.elementAt(4)==null?"-":((String)vecRow.elementAt(4)));
					obj.setJobName(vecRow.elementAt(5)==null?"-":((String)vecRow.elementAt(5)));
					obj.setAppSign((String)vecRow.elementAt(6));
					obj.setSPStatus((String)vecRow.elementAt(7));
					obj.setDepid((String)vecRow.elementAt(8));
					obj.setOrgid((String)vecRow.elementAt(9));
					obj.setNodeName(vecRow.elementAt(10)==null?"-":((String)vecRow.elementAt(10)));
					obj.setNodeID((String)vecRow.elementAt(11));
					obj.setWFStatus((String)vecRow.elementAt(12));
					obj.setNodeStatus((String)vecRow.elementAt(13));
					obj.setFormid((String)vecRow.elementAt(14));
					obj.setFormflow((String)vecRow.elementAt(15));
					obj.setCurrentNodeUser(vecRow.elementAt(16)==null?"":((String)vecRow.elementAt(16)).trim());
					obj.setOriginalUser(vecRow.elementAt(17)==null?"":((String)vecRow.elementAt(17)).trim());
					obj.setAuthor((String)vecRow.elementAt(18));
					obj.setPreUser((String)vecRow.elementAt(19));
					obj.setNodeStartTime(vecRow.elementAt(20)==null?"-":((String)vecRow.elementAt(20)));
					obj.setNodePlanEndTime(vecRow.elementAt(21)==null?"-":((String)vecRow.elementAt(21)));
					obj.setAllProcessor(vecRow.elementAt(22)==null?"-":((String)vecRow.elementAt(22)).trim());
					// Tip receives AllReadersList and UserID receives AnnounceUser, by position in
					// the select list.
					obj.setTip(vecRow.elementAt(23)==null?"-":((String)vecRow.elementAt(23)).trim());
					obj.setUserID(vecRow.elementAt(24)==null?"-":((String)vecRow.elementAt(24)).trim());
					obj.setIsDraft(bDraft);
					obj.setIsProcessed(IsProcessed);
					WFList.addElement(obj);
				}
			}
		}catch(Exception e){
			WFList = new Vector();//可能有一半数据加入，重新置为空
			WfLog.runtimeException(this, "getInstanceList", e);
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	
	/**
	 * Binds every parameter as a string by 1-based position and returns each row as a Vector of
	 * column strings in select order. The result set and statement are closed even when the query
	 * fails.
	 */
	private Vector queryRows(Connection cn, String sql, String[] params) throws SQLException{
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try{
				int cols = rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++){
						row.addElement(rs.getString(c));
					}
					rows.addElement(row);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
		return rows;
	}
}
