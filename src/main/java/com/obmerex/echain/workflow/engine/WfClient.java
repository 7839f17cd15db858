/*
 * Provides the workflow client API as a stateless singleton over the engine classes. Most methods
 * follow one pattern. They check the EVO or GatherVO fields, reuse the connection the value object
 * carries or take one from DbControl, and call WfEngine, WfTrack, WfGatherEngine, Permit, OrgClass
 * or WFCache. They commit, roll back and free the connection only when it was opened here and
 * WfPropertyManager.autocommit is false. Flow definitions come from WFCache maps, and instance
 * state lives in the wf_instance_whole_property, wf_instance_node_property, wf_node_record and
 * wf_worklist tables. Bad parameters are reported through sign and tip; runtime failures are
 * logged and rethrown as WFException.
 */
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
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.async.ThreadPool;
import com.obmerex.echain.workflow.engine.async.WFCompleteJobASYNC;
import java.util.ArrayList;
import java.util.List;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import java.util.StringTokenizer;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.workflow.gather.model.GatherVO;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;


/**
 * Raw Vector, Map and Iterator types are used throughout the class, so raw-type and unchecked
 * warnings are suppressed for all of it rather than per method.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WfClient implements WFCFace {
	// The one shared instance is built when the class loads, and the private constructor below
	// stops others from being created. No method keeps per-call data in fields, so all callers can
	// share it: every request carries its data in the value objects and connections passed in.
	private static WfClient _instance = new WfClient();	
	private WfClient() {
	}
	
	// Returns the eagerly built singleton. No lazy creation or locking is needed because the field
	// is set during class initialisation.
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
		// Builds the list of flows the current user may start. The cached map of all flows is
		// scanned, keeping flows of the same sysid and, when AppID is given, of that application,
		// and each flow is then tested against its wfinitiators rule. A non-empty formid or wfsign
		// hands the request to the private variants instead, which skip the initiator rules. A
		// free-routing pseudo flow is appended when AppID is set, and invalid input gives an empty
		// list rather than an exception.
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
		
		// A WFAdmin given as an empty string or the text "null" is turned into null. Below, null
		// means no admin restriction, so every flow then passes the admin tests of rules "0" and
		// "1".
		if("".equals(WFAdmin) || "null".equals(WFAdmin)) WFAdmin = null;
		
		// A missing current user is logged and answered with an empty list; the caller cannot tell
		// this apart from a user who may start nothing.
		if (CurrentUserID == null || CurrentUserID.equals("") || CurrentUserID.equals("null")){
			WfLog.paramException(this, "getWFNameList", vo);
			return WFList;
		}
		// formid is checked before wfsign, so a request that carries both is answered by the form
		// lookup alone.
		if(formid!=null && !formid.equals("null") && !formid.equals("")){
			return this.getWFNameListByFormID(vo);
		}
		if(wfsign!=null && !wfsign.equals("null") && !wfsign.equals("")){
			return this.getWFNameListByWFSign(vo);
		}
		DbControl db = DbControl.getInstance();
		
		Connection cn = null;
		// bClose records whether this method opened the connection. Only then is it freed in
		// finally, so a connection supplied by the caller stays open for the caller's own
		// transaction.
		boolean bClose = true;
		
		OrgClass orgclass = OrgClass.getInstance();
		try{
			//	初始化数据库连接
			if(vo.getConnection() != null){	
				cn = vo.getConnection();
				// A caller-supplied connection stays the caller's: this method neither commits nor
				// frees it.
				bClose = false;
			}else{
				cn = db.getConnection();
				// The new connection is stored in vo so that helpers reading vo, such as the
				// condition check for rule "2", work on the same connection.
				vo.setConnection(cn);
			}
			
			String wfid = "";
			String wfadmintmp="";
			String WFInitiators="";
			String WFCondition = "";
			String WFFirstNodeDocID ="";
			
			// The cache returns flows keyed by flow name. Each value is a HashMap of definition
			// attributes such as sysid, wfid, wfadmin, wfinitiators, wfcondition and wfmainformid.
			Map wfMapList = WFCache.getInstance().getWFList();
			Iterator it = wfMapList.keySet().iterator();
			String wfname;
			boolean bOK = false;
			while(it.hasNext()){
				// bOK is reset for every flow, so a flow is added only when its own initiator rule
				// passes.
				bOK = false;
				wfname = (String) it.next();
				Map wfMap = (HashMap)wfMapList.get(wfname);
				// Flows with no attribute map or no sysid are skipped, as are flows that belong to
				// another system.
				if(!(wfMap == null || wfMap.get("sysid") == null) && ((String)wfMap.get("sysid")).equals(sysid)){
					// A null AppID accepts every application of the system; otherwise wfappid must
					// equal AppID exactly.
					if(AppID == null || ((String)wfMap.get("wfappid")).equals(AppID)){
						wfid = (String)wfMap.get("wfid");
						wfadmintmp = (String)wfMap.get("wfadmin");
						WFInitiators = (String)wfMap.get("wfinitiators");
						WFCondition = (String)wfMap.get("wfcondition");
						// Rule "0": the flow passes when no admin filter is set, or when WFAdmin
						// prefixed with "U." appears in the ';'-separated wfadmin list. Example:
						// WFAdmin "li" is tested as "U.li" against "U.zhang;U.li;" and passes.
						if(WFInitiators!=null && WFInitiators.equals("0")){
							//0--不限制，全部的流程只要有流程管理权限就可以发起流程
							if(WFAdmin == null || StringUtils.isPartOf(wfadmintmp, "U."+WFAdmin, ";")){
								// The "U." prefix is added because the stored admin list keeps
								// user entries in that prefixed form.
								bOK = true;
							}
						}else if(WFInitiators!=null && WFInitiators.equals("1")){
							//1--按流程第一个节点人员来控制，
							if(WFAdmin == null || StringUtils.isPartOf(wfadmintmp, "U."+WFAdmin, ";")){
								// Rule "1" reads the flow's first node from the cache. The users
								// configured there are expanded by OrgClass into a plain id list
								// for orgid, and the current user must appear in it.
								WFFirstNodeDocID = WfEngine.getFirstDocUNID(wfid);
								VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(WFFirstNodeDocID);
								NodeUserList = wnp.NodeUsersList;
								NodeUserList = orgclass.convertPersonsList_str(orgid, NodeUserList, cn);
								
								// An empty or null expanded list means the first node names no
								// users, so the flow is open to everyone who passed the admin
								// filter.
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
								// Rule "2" needs a non-empty condition expression, which
								// WfEngine.ISMatchCondition evaluates against vo. This rule
								// ignores the admin filter. Any wfinitiators value other than "0",
								// "1" or "2" leaves bOK false, so such flows are never listed.
								if(WfEngine.ISMatchCondition(WFCondition, vo)){
									bOK = true;
								}
							}
							
						}
						
						if(bOK){
							// The result EVO carries the flow identity. Tip holds the flow
							// version, and the admin and reader lists are expanded to user ids for
							// orgid before they are returned.
							EVO obj = new EVO();
							obj.setWFID(wfid);
							obj.setWFName(wfname);
							obj.setWFSign((String)wfMap.get("wfsign"));
							obj.setTip((String)wfMap.get("wfver"));
							obj.setAppID((String)wfMap.get("wfappid"));
							obj.setAppName((String)wfMap.get("wfappname"));
							obj.setWFMainForm((String)wfMap.get("wfmainformid"));
							// The admin list is converted here with the caller's orgid, so two
							// callers from different organisations may see different expanded
							// lists.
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
				// The free-routing entry is a fixed pseudo flow with id "wffreerouter", version
				// "V0001" and the current user as reader. It is added only when AppID is a real
				// value, after all defined flows.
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
			// On any failure the partly filled list is discarded before the exception is rethrown;
			// the log call keeps the cause.
			WFList = new Vector();//可能有一半数据加入，重新置为空
			WfLog.runtimeException(this, "getWFNameList", e);
			throw new WFException(e);
		}finally{
			// Errors while freeing are logged and swallowed, so they never hide the method's own
			// result or exception.
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		// Timing is logged only on the normal path; early returns and exceptions skip it.
		WfLog.log(0,"执行操作：获取可用流程列表getWFNameList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	/**
	 * <p>根据formid获取系统可用流程列表getWFNameListByFormID()</p>
	* @return Vector中放置EVO对象，包括：WFID,WFName,Tip,AppName
	 */
	private Vector getWFNameListByFormID(EVO vo) throws WFException{
		// Lists the flows whose main form equals formid within the caller's sysid. No initiator or
		// admin rule is applied, so every such flow is returned, followed by the free-routing
		// entry when AppID is set. Unlike the public list, this method does not store its
		// connection back into vo.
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
				// sysid is compared before the form, so a flow of another system is skipped even
				// when its form matches.
				if(!((String)wfMap.get("sysid")).equals(vo.getSysid())){
					continue;
				}
				// A flow qualifies only when its wfmainformid equals formid exactly; no partial or
				// case-insensitive match is made.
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
			// This free-routing entry differs from the one built in getWFNameList: Tip is not set,
			// and the reader list is "-" instead of the current user.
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
		
		WfLog.log(0,"执行操作：获取可用流程列表（根据表单ID）getWFNameListByFormID(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return WFList;
	}
	/**
	 * <p>根据流程标识获取系统可用流程列表getWFNameListByWFSign()</p>
	* @return Vector中放置EVO对象，包括：WFID,WFName,Tip,AppName
	 */
	private Vector getWFNameListByWFSign(EVO vo) throws WFException{
		// Lists the flows whose wfsign equals the requested sign within the caller's sysid and,
		// when AppID is given, within that application. As in the form lookup, no initiator rule
		// is checked, and the free-routing entry is appended when AppID is set.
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
				// Entries without a sysid key are skipped entirely; entries whose sysid is null or
				// different are skipped by the continue below.
				if(wfMap.containsKey("sysid")){
					if(wfMap.get("sysid") == null || !((String)wfMap.get("sysid")).equals(vo.getSysid())) continue;
					// This if has no braces: the wfsign test on the next line is its body, so that
					// test runs only when AppID is null or equals the flow's wfappid.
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
		// Lists the worklist rows of one flow for its administrator, newest node start first,
		// optionally narrowed to one WFStatus. Draft rows are dropped unless they were already
		// processed, and each kept row becomes an EVO, with several columns mapped onto fields of
		// other names.
		long dst = System.currentTimeMillis();
		
		String WFID = vo.getWFID();
		String WFStatus = vo.getWFStatus();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0,"根据流程id获取所有的流程实例getInstanceList(),WFID:" + WFID);
		String SqlStr = "";
		Vector WFList = new Vector();

		// Both the flow id and the current user are required. Missing values give an empty list,
		// and the timing log is written here because the return skips the one at the end.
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
				// A defined flow requires the caller to appear, with the "U." prefix, in the
				// cached flow's WFAdmin string. The free-routing pseudo flow has no cached
				// definition, so it skips this check.
				String WFAdmin = (WFCache.getInstance().getCacheWFObj(WFID)).WFAdmin;
				// Example: CurrentUserID "wang" is looked up as "U.wang". A WFAdmin of "U.zhang;"
				// rejects him, and an empty list is returned without querying the worklist.
				if(!StringUtils.isPartOf(WFAdmin, "U."+CurrentUserID, ";")){
					WfLog.log(4, "当前用户不是流程号为："+WFID+"的管理员！");
					WfLog.log(0,"执行操作：根据流程id获取所有的流程实例getInstanceList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
					return WFList;
				}
			}
			
			String[] params;
			// An empty, null or "null" WFStatus selects all statuses. Otherwise the status becomes
			// the first bind parameter and WFID the second, matching the order of the placeholders
			// in the SQL.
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
			// queryRows returns each row as a Vector of strings in select-list order. Index 0 is
			// InstanceID, 16 CurrentNodeUser, 17 originalusers, 22 AllProcessor, 23
			// AllReadersList, 24 AnnounceUser, 25 bDraft and 26 IsProcessed.
			Vector vecData = queryRows(cn, SqlStr, params);
			for (int i=0;i<vecData.size() ;i++){
				Vector vecRow = (Vector) vecData.elementAt(i);
				// bDraft and IsProcessed are read first because they decide whether the row is
				// kept at all.
				String bDraft = (String)vecRow.elementAt(25);
				String IsProcessed = (String)vecRow.elementAt(26);
				
				//只保留非草稿或已处理的记录
				if(bDraft.equals("0") || IsProcessed.equals("1")){
					// Example: bDraft "1" with IsProcessed "0" is skipped; bDraft "1" with
					// IsProcessed "1" is kept, and so is any row with bDraft "0".
					EVO obj = new EVO();
					obj.setInstanceID((String)vecRow.elementAt(0));
					// Display columns that may be null are shown as "-", while user lists fall
					// back to an empty string and are trimmed.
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
					// Tip carries the AllReadersList column and UserID carries AnnounceUser.
					// Callers of this list must read those two values under these field names.
					obj.setTip(vecRow.elementAt(23)==null?"-":((String)vecRow.elementAt(23)).trim());
					obj.setUserID(vecRow.elementAt(24)==null?"-":((String)vecRow.elementAt(24)).trim());
					obj.setIsDraft(bDraft);
					obj.setIsProcessed(IsProcessed);
					WFList.addElement(obj);
				}
			}
		}catch(Exception e){
			// A failure discards the rows already built before rethrowing, so callers never see a
			// partial list.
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
	
	// Runs a parameterised query and copies the whole result into memory. Parameters are bound as
	// strings at positions 1..n in array order, and each row becomes a Vector of getString values
	// for every column. The result set and statement are closed in nested finally blocks even when
	// reading fails. No rows give an empty Vector.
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

	/**
	 * 完成当前节点办理，提交工作任务。<P>
	 * 事务控制：引擎会使用vo中的conn进行事务控制，如果没有conn，则自动申请一个连接对象，并在非自动提交模式下于办理结束后提交事务，出现异常时回滚。<P>
	 *
	 * @see com.obmerex.echain.workflow.engine.EVO
	 *
	 * @param vo 提交参数构成的值对象。以下参数是由调用者<font color="red">必须</font>提供的：<br>
	 *    InstanceID:工作任务所属的实例号；<br>
	 *    CurrentUserID:工作任务所分配给某个人的用户名；<br>
	 *    NodeID:当前提交的工作任务的节点号；<br>
	 *    OrgID:当前登录用户所属的组织码。<br>
	 *    conn(选项):当前操作绑定的数据库连接。<br>
	 *    参数不合法时，sign被置为1，并设置相应的提示信息。<br>
	 *
	 * @throws WFException 办理过程中出现异常时，抛出异常。
	 * @return 执行后的值对象。可通过getNextNodeID()、getNextNodeUser()等函数获取提交后的下一节点及用户名。
	 */
	public EVO wfCompleteJob( EVO vo ) throws WFException
	{
		// Submits the current node's work through WfEngine.wfCompleteJob and wraps it in this
		// class's transaction handling. The engine decides the next node and users and returns the
		// updated EVO, which this method returns in turn.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		String orgid = vo.getOrgid();
		WfLog.log(0,"完成当前节点办理，提交工作任务wfCompleteJob(),orgid:"+orgid+";InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID+"; NextNodeID:"+vo.getNextNodeID()+"; NextNodeUser:"+vo.getNextNodeUser());

		// InstanceID, CurrentUserID, NodeID and orgid must all be non-empty. Otherwise vo itself
		// is marked failed and returned without touching the database.
		if( InstanceID == null || CurrentUserID == null || InstanceID.equals( "" ) || CurrentUserID.equals( "" ) ||
			NodeID == null || NodeID.equals( "" ) || orgid == null || orgid.equals( "" ) )
		{
			WfLog.paramException( this, "wfCompleteJob", vo );
			vo.setSign( EVO.SIGN_FAIL );
			vo.setTip( "执行当前操作时出现异常，原因是：您传入的参数不合法！" );
			WfLog.log(0,"执行操作：完成当前节点办理，提交工作任务wfCompleteJob(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
        try
        {
        	if( vo.getConnection() != null )
        	{
        		cn = vo.getConnection();
        		bClose = false;
        	}
        	else
        	{
			    cn = db.getConnection();
			    // The connection is stored in vo so the engine, and any extension code it calls,
			    // work on the same transaction.
			    vo.setConnection( cn );
        	}
            // The engine's returned EVO replaces vo, so the final log and the caller see the next
            // node and user it filled in.
            vo = we.wfCompleteJob(vo,cn);
            // 提交事务
            if( bClose && !WfPropertyManager.getInstance().autocommit ) cn.commit();
        }
        catch( Exception e )
        {
            // Rollback is tried only for a connection opened here and only when auto-commit is
            // off; a caller-supplied connection is left for the caller to roll back.
            if( cn != null && bClose )
			{
            	try
            	{
					if( !WfPropertyManager.getInstance().autocommit )
					{
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
            }

            // The exception is logged with the method name and wrapped. No sign or tip is set on
            // this path, so callers must handle the WFException.
            WfLog.runtimeException( this, "wfCompleteJob", e );
            throw new WFException(e);
        }
        finally
        {
            if( cn != null && bClose )
            {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e1) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e1.printStackTrace();
				}
            }
        }
        WfLog.log(0,"执行操作：完成当前节点办理，提交工作任务wfCompleteJob(),提交办理人："+vo.getNextNodeUser()+";用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
	}

	/**
	 * 以异步方式完成当前节点办理，异步提交工作任务
	 */
    public EVO wfCompleteJobASYNC(EVO vo)throws WFException{
        // Hands the submission to the shared ThreadPool and returns at once. The success sign and
        // tip are set right after queuing, before the job has run, so they only confirm the
        // hand-off; the same vo object is given to the queued job.
        ThreadPool.execute(new WFCompleteJobASYNC(vo));
        vo.setSign(EVO.SIGN_SUCCESS);
        vo.setTip("当前节点已提交");
        return vo;
    }

	/**
	 * 批量提交工作任务。此方法将通过同一个数据库连接，提交多个工作任务本步骤办理结果。<br>
	 *
	 * @see com.obmerex.echain.workflow.engine.EVO
	 *
	 * @param vo 值对象。可包含以下变量：
	 * 		connection(选项):操作所绑定的数据库连接<br>
	 * 		userObject(选项):需要在同一连接中批量执行的SQL语句集合（Vector）<br>
	 * 		paramMap:存放多个工作任务的map集合。它的key值为工作任务所在的实例号，vaule为工作任务所对应的独立的VO对象（EVO）。
	 * 		每个EVO必须包含InstanceID、CurrentUserID、NodeID。<br>
	 * @throws WFException 办理过程中出现异常时，抛出异常。
	 * @return 以list形式存在的数据。此数据集合中的每个元素都是一个单独的EVO对象，与指定的每个单独的vo结果一一对应。参数不合法的EVO的sign被置为1，并设置相应的提示信息。
	 */
	public List wfBatchCompleteJob( EVO vo ) throws WFException
	{
		// Submits several jobs on one connection, so that when the connection is opened here all
		// of them and the optional SQL batch commit or roll back together. Each value of
		// vo.paramMap must be an EVO, and the results come back in the map's iteration order.
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0,"批量提交工作任务wfBatchCompleteJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
        try
        {
	        if( vo.getConnection() != null )
	        {
	        	cn = vo.getConnection();
	        	bClose = false;
	        }
	        else cn =db.getConnection();
            // The map key is used only to fetch the entry; the InstanceID used afterwards is read
            // from the entry itself.
            Iterator it = vo.paramMap.keySet().iterator();
            while( it.hasNext() )
            {
            	String InstanceID = (String)it.next();
            	EVO obj = (EVO)vo.paramMap.get(InstanceID);
            	// Null entries are skipped and produce no element in the returned list.
            	if( obj == null ) continue;
            	InstanceID = obj.getInstanceID();
            	String CurrentUserID = obj.getCurrentUserID();
         		String NodeID = obj.getNodeID();
         		WfLog.log(0,"处理批量提交任务，实例号："+InstanceID+";节点号："+NodeID);
	        	// Entries lacking InstanceID, CurrentUserID or NodeID are marked failed and still
	        	// added to the result, so the batch goes on past them. orgid is not checked here,
	        	// unlike the single-job call.
	        	if( InstanceID != null && CurrentUserID != null && !InstanceID.equals( "" ) && !CurrentUserID.equals( "" ) &&
	        		NodeID != null && !NodeID.equals( "" )
	        		)
	        	{
		            // 完成此节点处理
					obj = we.wfCompleteJob(obj,cn);
	        	}
	        	else
	        	{
	        		obj.setSign( EVO.SIGN_FAIL );
	        		obj.setTip( "执行当前操作时出现异常，原因是：您传入的参数不合法！" );
	        	}
            	al.add(obj);
           	}
            // Extra statements in userObject run after all jobs on the same connection, so they
            // become part of the same transaction.
            if( vo.getUserObject() != null && vo.getUserObject() instanceof Vector )
            {
            	db.performBathSql( (Vector)vo.getUserObject(), cn );
            }
            //提交事务
            if( bClose && !WfPropertyManager.getInstance().autocommit )
            	cn.commit();
        }
        catch( Exception e )
        {
            // A failure in any job or in the SQL batch rolls back every job done so far on a
            // connection opened here, even those that already succeeded.
            if( cn != null && bClose )
            {
            	try
            	{
					if( !WfPropertyManager.getInstance().autocommit )
					{
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
            }
            WfLog.runtimeException( this, "wfBatchCompleteJob", e );
            throw new WFException(e);
        }
        finally
        {
	        if( cn != null && bClose )
	        {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e1) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e1.printStackTrace();
				}
        	}
        }
        WfLog.log(0,"执行操作：批量提交工作任务wfBatchCompleteJob(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return al;
	}

    /**
     * Return back: sends the current instance back to the previous node (or, for a draft, to the first node) for rework. <BR>
     * When the current user is the last processor of the node, the instance moves to the previous node;
     * otherwise only the current user is removed from the current node's processors.
     * @param vo Contains the workflow instance number InstanceID, the current processor CurrentUserID, the comment, connection, and submit data.
     * @return EVO Returns the return-back result and tip.
     * @exception WFException Encapsulates and outputs upward when an exception occurs while executing the operation.
     */
    public EVO wfReturnBack(EVO vo) throws WFException {
    	// Sends the instance back one step. If the current user is the node's last handler, the
    	// instance moves to the previous node, or to the first node for a draft, and that node's
    	// latest handlers are restored. Otherwise only this user is removed from the current
    	// node's handlers. The caller gets a new EVO describing the result, while vo serves as the
    	// working copy passed to extensions.
    	long dst=System.currentTimeMillis();//执行操作开始时间
    	EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        
        WfLog.log(0,"退回web"+"ReturnBack(),"+"InstanceID:"+InstanceID+";"+"CurrentUserID:"+CurrentUserID);
        
        // Only InstanceID and CurrentUserID are required; the node and its neighbours are read
        // from the instance tables below.
        if ((InstanceID == null) || (CurrentUserID == null) || (InstanceID.equals("")) || (CurrentUserID.equals(""))) {
            WfLog.paramException(this, "webReturnBack", vo);            
            obj.setSign(EVO.SIGN_FAIL);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");                        
            WfLog.log(0,"执行操作：" + "退回web" + "ReturnBack()" + ",用时:" + (System.currentTimeMillis()-dst) + "毫秒");
            return obj;
        }

        DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			// Permit returns the literal "ok" when the return is allowed, otherwise a message that
			// becomes the tip. In that case nothing is changed, but the commit below still runs.
			String ifok = Permit.getInstance().ifCanReturnBack(vo, cn); //校验退回前的条件			
			if (!ifok.equals("ok")) {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
                WfLog.log(4,"执行退回异常："+ifok);
			} else {
                //保存意见
                if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
                    // A comment is saved only when a CommentVO with non-null content is present.
                    // It is written before the node moves, inside the same transaction.
                    WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
                }
				//SQL中使用的实例号，单引号转义
				String SqlInstanceID = InstanceID.replace("'", "''");
				Vector vecData = new Vector();
				// Selected columns by index: 0 IsWFSet, 1 WFID, 2 WFSign, 3 WFName, 4 WFAppID, 5
				// FlowTrace, 6 WFMainFormID, 7 orgid, 8 formdata, 10 PreNodeID, 11 NodeID, 12
				// NodeName, 13 AllProcessor, 14 IsLastUser, 15 CurrentNodeUsers, 16
				// CurrentNodeUser, 17 CurrentNodeProcessors, 18 NodeAcceptTime.
				String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,"
						+ "b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.IsLastUser,b.CurrentNodeUsers,"
						+ "b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeAcceptTime"
						+ " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + SqlInstanceID + "'";
				vecData = db.performQuery(SqlStr, cn);

				// Only the first joined row is used. An instance with no row makes elementAt
				// throw, which rolls back and surfaces as WFException.
				Vector vecRow = (Vector) vecData.elementAt(0);
				String IsWFSet =(String) vecRow.elementAt(0);
				String wfid = (String) vecRow.elementAt(1);
				vo.setWFID(wfid);
				String WFSign = (String) vecRow.elementAt(2);
				vo.setWFName((String) vecRow.elementAt(3));
				String WFAppID = (String) vecRow.elementAt(4);
				String FlowTrace = ((String) vecRow.elementAt(5)).trim();
				String WFMainFormID =   (String) vecRow.elementAt(6);
				String orgid = (String) vecRow.elementAt(7);
				vo.setOrgid(orgid);
				
				//合并该实例保存的表单数据
				String formdata =(String) vecRow.elementAt(8);
				// Stored form data is merged into the caller's map with putAll, so a stored value
				// overwrites a caller value under the same key. Example: caller amount=5 and
				// stored amount=3 leave amount=3.
				if (vo.paramMap != null && vo.paramMap.size() != 0)
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				else
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);

				String PreNodeID = null;
				// A draft (IsDraft "1") goes back to the flow's first node; any other instance
				// goes to the PreNodeID recorded on the current node.
				if (vo.getIsDraft() != null && vo.getIsDraft().equals("1")) {
					//草稿退回到流程首节点
					PreNodeID = WfEngine.getFirstDocUNID(wfid);	
				} else {
					PreNodeID =(String) vecRow.elementAt(10);
				} 
				// wnp2 describes the target node and wnp the node being left. Both come from the
				// node cache, not from the instance tables.
				VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(PreNodeID);
				
				vo.setNextNodeID(PreNodeID);
				String NodeID = (String) vecRow.elementAt(11);
				vo.setNodeID(NodeID);
				
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeName = (String) vecRow.elementAt(12);
				vo.setNodeName(NodeName);
				// FlowTrace records every node visited, ';'-separated. Example: "n1;n2" returning
				// to n1 becomes "n1;n2;n1".
				FlowTrace = FlowTrace + ";" + PreNodeID;
				obj.setNextNodeID(PreNodeID);
				obj.setNextNodeName(wnp2.NodeName);
				// AllProcessor gains the current user, and duplicates are removed later by
				// delSameElement. Example: "a;b" with user "b" becomes "a;b;b" and is written as
				// "a;b;".
				String AllProcessor = vecRow.elementAt(13) == null ? CurrentUserID : ((String) vecRow.elementAt(13)).trim() + ";" + CurrentUserID;
				String CurrentNodeUsers = vecRow.elementAt(15) == null ? "" : ((String) vecRow.elementAt(15)).trim();
				String CurrentNodeUser = vecRow.elementAt(16) == null ? "" : ((String) vecRow.elementAt(16)).trim();
				String CurrentNodeProcessors = vecRow.elementAt(17)==null?"":((String)vecRow.elementAt(17)).trim();
				String NodeAcceptTime = (String) vecRow.elementAt(18);

				// IsLastUser "1" means this user is the node's last handler, so the whole instance
				// moves; any other value takes the partial branch further below.
				if (vecRow.elementAt(14).toString().equals("1")){ //最后一个处理人
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("FlowTrace", FlowTrace));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);

					//以下从recordset中提取PreNodeID中的最后一个处理人
					SqlStr = "select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType from wf_node_record where InstanceID='"+ SqlInstanceID + "' and NodeID='"+PreNodeID+"' order by NodeStartTime";
					// All wf_node_record rows of the target node are read in start-time order, so
					// lastElement is its most recent visit. Its columns are 0 NodeStartTime, 1
					// CurrentNodeUsers, 2 CurrentNodeUser, 3 originalusers, 4 NodeMulteit, 5
					// NodeUserModifyType.
					vecData = db.performQuery(SqlStr,cn);
					vecRow = (Vector) vecData.lastElement();
					// The handler to restore is taken from column 1, the record's CurrentNodeUsers
					// list.
					CurrentNodeUser = (String) vecRow.elementAt(1);
					// One trailing ';' is removed. Example: "zhang;li;" becomes "zhang;li".
					if (CurrentNodeUser != null && CurrentNodeUser.endsWith(";")) {
						CurrentNodeUser = CurrentNodeUser.substring(0, CurrentNodeUser.length() - 1);
					}
					obj.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
					vo.setNextNodeUser((CurrentNodeUser==null?"":CurrentNodeUser.trim()));
					// When the caller gave no node organisation, it is derived from the restored
					// handler list through OrgClass.
					if(vo.getNodeorgid()==null||vo.getNodeorgid().equals("")){
						vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(),cn));
					}

					// For IsWFSet "2" or "5" the current node's track record is closed before the
					// node row is rewritten. The target node is its next node, and the record's
					// originalusers are its next users.
					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						EVO votmp = new EVO();
						votmp.setInstanceID(InstanceID);
						votmp.setNodeID(NodeID);
						votmp.setNodeName(NodeName);
						votmp.setCurrentUserID(CurrentUserID);
						votmp.setNextNodeUser(vecRow.elementAt(3) == null ? "" : ((String) vecRow.elementAt(3)).trim());
						votmp.setNextNodeID(PreNodeID);
						votmp.setNextNodeName(wnp2.NodeName);
						votmp.setTip("执行退回操作！");
						votmp.setOrgid(orgid);
						votmp.setNodeAcceptTime(NodeAcceptTime);
						wt.wfTrackNodeRecordEnd(votmp, true, cn);
					}
					
					vecFields = new Vector();
					vecFields.addElement(new Field("NodeID", PreNodeID));
					vecFields.addElement(new Field("NodeName",  wnp2.NodeName));
					vecFields.addElement(new Field("NodeSign",  wnp2.NodeSign));
					vecFields.addElement(new Field("PreNodeID", NodeID));
					vecFields.addElement(new Field("PreNodeName", NodeName ));
					// The rewritten row points at the target node, keeps the node being left as
					// PreNode, resets the handler lists to the restored users and sets
					// CurrentNodeProcessors to "-".
					vecFields.addElement(new Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
					vecFields.addElement(new Field("CurrentNodeUsers", vecRow.elementAt(1)==null?"":((String) vecRow.elementAt(1)).trim() + ";"));
					vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser==null?"":CurrentNodeUser.trim() + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", "-"));
					vecFields.addElement(new Field("originalusers", StringUtils.NullToEmpty((String) vecRow.elementAt(3))));
					vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
					// NodeMulteit "0" on the restored record sets IsLastUser "1"; any other value
					// sets "0". Example: a record with NodeMulteit "1" leaves IsLastUser "0", so
					// the next return on this node takes the partial branch.
					if (vecRow.elementAt(4).toString().equals("0")){                      
						vecFields.addElement(new Field("IsLastUser", "1"));
					} else {
						vecFields.addElement(new Field("IsLastUser", "0"));
					}
					
					vecFields.addElement(new Field("IsProcessed", "1"));
					//NodeActionList
					String NodeActionList = "";
					// NodeActionList collects the codes of the target node's fields whose
					// FieldControlType is "A", ';'-joined in the map's key order. Example: codes
					// save and print give ";save;print", and the substring below drops the leading
					// ';' to leave "save;print".
					Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
					String key = "";
                    VO_wf_node_field_property wnfp=null;
					while(it.hasNext()){
						key = (String)it.next();
						wnfp = (VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
						if(wnfp.FieldControlType.equals("A")){
							NodeActionList += ";" + wnfp.FieldCode;
						}
					}
					if(NodeActionList.length()>0)
						NodeActionList = NodeActionList.substring(1, NodeActionList.length());
					String NodeUserModifyType = wnp2.NodeEditControl;					
					// The counters for recall, change, return back and urge are reset to "0"
					// because the node starts afresh.
					vecFields.addElement(new Field("NodeStatus", "5"));
					vecFields.addElement(new Field("NodeActionList", NodeActionList));//单独的动作列表
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
					vecFields.addElement(new Field("errtxt", "当前节点被退回重新办理"));
					vecFields.addElement(new Field("NodeRecallSet", "0"));
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					// The planned end is computed from now. It uses the node's duration when
					// time-limit notification is "1" and a duration is set; otherwise it uses the
					// duration code "D3". Both paths call convertDateTimeString with "after".
					String NodePlanEndTime = "";
					String nowtime = DatetimeUtils.getNowDateTimeString();
					if (wnp2.NodeTimelimitNotification!=null && wnp2.NodeTimelimitNotification.equals("1")){
						String NodeDurationTime = "";
						if (wnp2.NodeDurationTime!=null && !wnp2.NodeDurationTime.equals("")){
							NodeDurationTime = wnp2.NodeDurationTime;
						} else {
							NodeDurationTime = "D3";
						}
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime ,"after");
					} else {
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3" ,"after");
					}
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));

					// A node without its own form falls back to the flow's main form, so
					// WFNodeFormID is always filled for the target node.
					String NodeFormID = wnp2.NodeFormID;
					
					if (NodeFormID == null || NodeFormID.equals("")) {
						NodeFormID = WFMainFormID;						
					}
					
					vecFields.addElement(new Field("WFNodeFormID", NodeFormID));//节点对应的表单编号
					// For IsWFSet "2" or "5" a new track record is started for the target node.
					// The NodeNumber it returns is written into the node row so that the track and
					// the node carry the same number.
					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						HashMap hmParam = new HashMap();
						hmParam.put("NodeName", wnp2.NodeName);
						hmParam.put("NodeID", PreNodeID);
						hmParam.put("errtxt", "当前节点被退回重新办理");
						hmParam.put("NodeStatus", "5");
						hmParam.put("PreNodeName",wnp2.NodeName);
						hmParam.put("NodeUserModifyType", NodeUserModifyType);
						hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
						hmParam.put("CurrentNodeUsers",obj.getNextNodeUser());
						hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
						hmParam.put("originalusers", StringUtils.NullToEmpty((String) vecRow.elementAt(3)));
						hmParam.put("PreProcessorList", vo.getCurrentUserID());
						hmParam.put("IsLastUser", "1");
						hmParam.put("WFID",vo.getWFID());
						hmParam.put("WFName",vo.getWFName());
						hmParam.put("FlowTrace", FlowTrace);
						hmParam.put("nodeorgid",vo.getNodeorgid());
						
						HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,PreNodeID, hmParam, cn);
						String NodeNumber = (String) hm.get("NodeNumber");
						vecFields.addElement(new Field("NodeNumber", NodeNumber));
					}
					
					// nodeorgid is written only when known, so an empty value never overwrites one
					// already stored.
					if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0)
						vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));						
					
					// The where clause names only the instance, so every wf_instance_node_property
					// row of the instance receives these values.
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);

				} else {
                    // Partial return: the user is appended to CurrentNodeProcessors and removed
                    // from the node's handler list, while the instance stays on the same node.
                    if (CurrentNodeProcessors!=null&&!CurrentNodeProcessors.equals("")) {
                        CurrentNodeProcessors += ";" + CurrentUserID;
                    } else {
                        CurrentNodeProcessors = CurrentUserID;
                    }
					CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, CurrentUserID, ";");
					Vector vecFields = new Vector();
					// For NodeTransactType "2" or "5" the next handler is the first user left in
					// CurrentNodeUsers; for other types the current user is simply removed from
					// CurrentNodeUser. Example: users "a;b;c", user a, type "2" give users "b;c"
					// and handler "b".
					if (wnp.NodeTransactType.equals("2")||wnp.NodeTransactType.equals("5")) {
						CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers, ";");
					} else {
						CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUser, CurrentUserID, ";");
					}
					obj.setNextNodeUser(CurrentNodeUser);
                    vo.setNextNodeUser(CurrentNodeUser);
					AllProcessor =StringUtils.delSameElement(AllProcessor, ";") + ";"; 
					vecFields.addElement(new Field("AllProcessor", AllProcessor));
					vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUsers));
					vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
					//更新节点办理状态
					vecFields.addElement(new Field("IsProcessed", "1"));
					
					// IsLastUser is "0" while more than one user remains and "1" otherwise.
					// Example: "b;c" gives "0"; "c" gives "1", so the next return from c moves the
					// instance.
					if (StringUtils.getElementsNUM(CurrentNodeUsers, ";") > 1) {
						vecFields.addElement(new Field("IsLastUser", "0"));
					} else {
						vecFields.addElement(new Field("IsLastUser", "1"));
					}
					
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);
					// For IsWFSet "2" or "5" the existing track record is updated rather than
					// closed, since the node is still active.
					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						EVO votmp = new EVO();
						votmp.setInstanceID(InstanceID);
						votmp.setNodeID(NodeID);
						votmp.setNodeName(NodeName);
						votmp.setCurrentUserID(CurrentUserID);
						votmp.setNextNodeUser(CurrentNodeUser);
						votmp.setTip("执行退回操作！");
						votmp.setOrgid(orgid);
						wt.wfTrackUpdateNodeReord(votmp, cn); 
					}
				}
                OrgClass orgclass = OrgClass.getInstance();
                // The next handler is turned into a display name only in the returned EVO; vo
                // keeps the id for the extensions below.
                obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));

                // The flow-level extension configured under txtExtreturnback runs first. Then the
                // application extension class for the flow receives the new handler and processor
                // lists.
                WfEngine.getInstance().executeFlowAppExt("txtExtreturnback", vo, cn);
                
                //把下一步处理人信息返回给应用系统
                Map hmExt = new HashMap();
                // CurrentNodeUser gets a trailing ';' to match the format stored in the node
                // table.
                hmExt.put("CurrentNodeUser", CurrentNodeUser+";");
                hmExt.put("AllProcessor", AllProcessor);
                AppExtFactory.getInstance().getAppExtClass(wfid).afterReturnBack(vo, hmExt);
                
				obj.setSign(EVO.SIGN_SUCCESS);
				obj.setTip("退回处理成功，文档已经退回到上一环节重新办理！");
				//返回签收标志给应用系统
				obj.setWFSign(WFSign);
                WfLog.log(2,"执行退回操作"+","+"调用方法web"+"ReturnBack()"+","+"当前用户："+CurrentUserID+","+"实例号："+InstanceID
                        +","+"所属应用："+WFAppID);
			}
			// The commit also runs after the permission-denied branch; in that case only the
			// comment-free read queries ran.
			if(bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		}catch(Exception e){	
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}	
			// The failure sign and tip are set on obj, but the method then throws, so callers
			// receive the WFException, not obj.
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webReturnBack", e);	
			throw new WFException(e);
		}finally{			
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
        WfLog.log(0,"执行操作："+"退回web"+"ReturnBack()"+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

/**
 * Workflow client operations. The wfCallBack method sends a running
 * instance back to an earlier node.
 */
	/**
	 * 打回流程实例
	 * 
	 * @param evo
	 *            EVO
	 * @throws WFException
	 * @return EVO
	 */
	public EVO wfCallBack(EVO evo) throws WFException {
		// Calls the instance back from the current node to a chosen earlier node and hands it to a
		// named user. The input is evo; a new EVO, vo, is built and returned with the target node,
		// the handler's display name and the result.
		long dst = System.currentTimeMillis();
		EVO vo = new EVO();

		String InstanceID = evo.getInstanceID();
		String CurrentUserID = evo.getCurrentUserID();
		String NodeID = evo.getNodeID();
		String NextNodeID = evo.getNextNodeID();
		// NextNodeUser may carry the "U." prefix, which is removed below before any lookup.
		String NextNodeUser = evo.getNextNodeUser(); //备：去除用户前缀
		// This orgid is only logged; it is replaced by the instance's stored orgid once the row is
		// read.
		String orgid = evo.getOrgid();

		WfLog
				.log(0, "打回wfCallBack(),InstanceID:" + InstanceID + ";NodeID:" + NodeID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		//检验参数合法性
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("") 
				|| NodeID == null || NodeID.equals("") || NextNodeID == null || NextNodeID.equals("") 
				|| NextNodeUser == null || NextNodeUser.equals("")) {
			// All five of InstanceID, CurrentUserID, NodeID, NextNodeID and NextNodeUser are
			// required. Without them nothing is read and the failure is only reported in the
			// returned EVO.
			WfLog.paramException(this, "wfCallBack", evo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		} else {
			// Example: "U.zhang" becomes "zhang"; a value without the prefix is kept as it is.
			if(NextNodeUser.startsWith("U.")){
				NextNodeUser = NextNodeUser.substring(2);
			}
			DbControl db = DbControl.getInstance();
			WfTrack wt = WfTrack.getInstance();
			Connection cn = null;
			boolean bClose = true;

			try {
				if (evo.getConnection() != null) {
					cn = evo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection();
					evo.setConnection(cn);
				}

				//判断当前用户是否有权限执行打回操作
				String ifok = Permit.getInstance().ifCanCallBack(evo, cn);
				// Permit returns "ok" or a message. A message becomes the tip, and nothing is
				// written.
				if (!ifok.equals("ok")) {
					vo.setSign(EVO.SIGN_FAIL);
					vo.setTip(ifok);
					WfLog.log(4, "执行打回异常：" + ifok);
				}else{
					WfLog.log(0, "打回模式："+evo.getCallBackModel());
					//保存意见
					if (evo.getCommentVO() != null && evo.getCommentVO().getCommentContent() != null) {
						WfEngine.getInstance().setComment(evo.getCommentVO(), cn);
					}
					// The id is first looked up with a bound parameter, and the stored value is
					// reused in the concatenated SQL below. An unknown id raises SQLException,
					// which rolls back and surfaces as WFException.
					String storedInstanceID = findInstanceID(InstanceID, cn);
					if (storedInstanceID == null) {
						throw new SQLException("InstanceID not found: " + InstanceID);
					}
					// Selected columns by index: 0 WFID, 1 FlowTrace, 2 WFMainFormID, 3 orgid, 4
					// formdata, 5 AllProcessor, 6 NodeAcceptTime.
					String SqlStr = "select a.WFID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + storedInstanceID + "'";
					Vector vecData = db.performQuery(SqlStr, cn);
					Vector vecRow = (Vector) vecData.elementAt(0);
					String wfid = (String) vecRow.elementAt(0);
					String FlowTrace = ((String) vecRow.elementAt(1)).trim();
					String WFMainFormID = (String) vecRow.elementAt(2);
					orgid = (String) vecRow.elementAt(3);
					evo.setOrgid(orgid);
					String formdata = (String) vecRow.elementAt(4);
					// The stored form data overwrites caller values with the same key, as in the
					// other node-moving operations.
					if (evo.paramMap != null && evo.paramMap.size() != 0) {
						evo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
					} else {
						evo.paramMap = StringUtils.convertStrToHashMap(formdata);
					}
					// The target node is appended to the visit trace. Example: "n1;n2;n3" called
					// back to n1 becomes "n1;n2;n3;n1".
					FlowTrace = FlowTrace + ";" + NextNodeID;
					VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
					VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
					evo.setNodeSign(wnp.NodeSign);
					evo.setNextNodeName(wnp2.NodeName);
					//设置机构标识
					if(evo.getNodeorgid()==null || evo.getNodeorgid().equals("")) {
						// The node organisation defaults to the organisation of the user receiving
						// the instance.
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(NextNodeUser.trim(), cn));
					}
					
					//结束当前节点的跟踪记录
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(wnp.NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					votmp.setNextNodeID(NextNodeID);
					votmp.setNextNodeName(wnp2.NodeName);
					votmp.setTip("执行打回操作！");
					votmp.setOrgid(orgid);
					votmp.setNodeAcceptTime((String) vecRow.elementAt(6));
					// The current node's track record is always closed here, without the IsWFSet
					// test the return-back path uses.
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
					// AllProcessor gains the current user and is deduplicated with a trailing ';'
					// before it is written.
					String AllProcessor = (vecRow.elementAt(5) == null ? CurrentUserID : ((String) vecRow.elementAt(5)).trim() + ";" + CurrentUserID);
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("PreNodeID", NodeID));
					vecFields.addElement(new Field("PreNodeName", wnp.NodeName));
					vecFields.addElement(new Field("NodeID", NextNodeID));
					vecFields.addElement(new Field("NodeName", wnp2.NodeName));
					vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));

					AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
					vecFields.addElement(new Field("AllProcessor", AllProcessor));
					vecFields.addElement(new Field("CurrentNodeUsers", NextNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", "-"));
					vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));// 回退节点的IsProcessed的状态被更新
					
					// With callBackModel "0" the row also stores the current node and user as its
					// NextNode values, recording where the instance was called back from.
					String callBackModel = evo.getCallBackModel();
					if(callBackModel!=null && callBackModel.equals("0")) {
						vecFields.addElement(new Field("NextNodeID", NodeID));
						vecFields.addElement(new Field("NextNodeName", wnp.NodeName));
						vecFields.addElement(new Field("NextNodeUser", CurrentUserID));
					}
					
					// Same action-list rule as elsewhere: codes of the target node's "A" fields,
					// ';'-joined, with the leading separator removed.
					String NodeActionList = "";
					Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();// 节点，域属性
					String key = "";
					while (it.hasNext()) {
						key = (String) it.next();
						VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);
						if (wnfp.FieldControlType.equals("A")) {
							NodeActionList += ";" + wnfp.FieldCode;
						}
					}
					if (NodeActionList.length() > 0)
						NodeActionList = NodeActionList.substring(1, NodeActionList.length());
					String NodeUserModifyType = wnp2.NodeEditControl;
					vecFields.addElement(new Field("NodeStatus", "7"));
					vecFields.addElement(new Field("NodeActionList", NodeActionList));
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
					vecFields.addElement(new Field("errtxt", "当前节点被打回重新办理"));
					// 重置催办、变更、撤回、退回次数
					vecFields.addElement(new Field("NodeRecallSet", "0")); 
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					String NodePlanEndTime = "";
					String nowtime = DatetimeUtils.getNowDateTimeString();
					if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {//时限提醒
						String NodeDurationTime = "";
						if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")) {
							NodeDurationTime = wnp2.NodeDurationTime;
						} else {
							NodeDurationTime = "D3";
						}
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
					} else {
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
					}
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));
					String NodeFormID = wnp2.NodeFormID;
					if (NodeFormID == null || NodeFormID.equals("")) {
						NodeFormID = WFMainFormID;
					}
					vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
					
					//初始化打回节点的记录
					HashMap hmParam = new HashMap();
					hmParam.put("NodeName", wnp2.NodeName);
					hmParam.put("NodeID", NextNodeID);
					hmParam.put("errtxt", "当前节点被打回重新办理");
					hmParam.put("NodeStatus", "7");
					hmParam.put("PreNodeID", NodeID);
					hmParam.put("PreNodeName", wnp.NodeName);
					hmParam.put("NodeUserModifyType", NodeUserModifyType);
					hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
					hmParam.put("CurrentNodeUsers", NextNodeUser);
					hmParam.put("CurrentNodeUser", NextNodeUser);
					hmParam.put("originalusers", NextNodeUser);
					hmParam.put("PreProcessorList", CurrentUserID);
					hmParam.put("IsLastUser", "1");
					hmParam.put("WFID", wnp.WFID);
					hmParam.put("WFName", wnp.WFName);
					hmParam.put("FlowTrace", FlowTrace);
					hmParam.put("nodeorgid", evo.getNodeorgid());
					// A new track record is started for the target node from the map above, and
					// the NodeNumber it returns is stored on the node row.
					HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
					String NodeNumber = (String) hm.get("NodeNumber");
					vecFields.addElement(new Field("NodeNumber", NodeNumber));
					// nodeorgid is added only when known. The update that follows is keyed on the
					// instance and the node being left, because the row's NodeID still holds that
					// node until this statement changes it.
					if(evo.getNodeorgid()!=null && evo.getNodeorgid().length()>0) {
						vecFields.addElement(new Field("nodeorgid", evo.getNodeorgid()));
					}
					// 修改节点信息
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + storedInstanceID + "' and NodeID='" + NodeID + "'", cn);
					
					vo.setNextNodeID(NextNodeID);
					vo.setNextNodeName(wnp2.NodeName);
					OrgClass orgclass = OrgClass.getInstance();
					// Only the returned EVO gets the handler's display name; the extension maps
					// keep the id.
					vo.setNextNodeUser(orgclass.getUserNameByUserID(NextNodeUser, cn));
					// The flow extension under txtExtcallback runs before the application
					// extension's afterCallBack, both on the same connection, so a failing
					// extension rolls the call-back back when the connection is opened here.
					WfEngine.getInstance().executeFlowAppExt("txtExtcallback", evo, cn);
					Map hmExt = new HashMap();
					hmExt.put("CurrentNodeUser", NextNodeUser + ";");
					// AllProcessor here is the deduplicated list with its trailing ';', the same
					// value written to the node row.
					hmExt.put("AllProcessor", AllProcessor);
					AppExtFactory.getInstance().getAppExtClass(wfid).afterCallBack(evo, hmExt);
					vo.setSign(EVO.SIGN_SUCCESS);
					vo.setTip("执行流程打回操作成功!当前用户：" + CurrentUserID + ",实例号：" + InstanceID + ",当前节点：" + NodeID + ",打回节点：" + NextNodeID + "(" + wnp2.NodeName + ")" + ",打回办理人：" + vo.getNextNodeUser());
					WfLog.log(2, "执行打回操作,调用方法wfCallBack(),当前用户：" + CurrentUserID + ",实例号：" + InstanceID);
				}
				if (bClose && !WfPropertyManager.getInstance().autocommit)
					cn.commit();
			} catch (Exception e) {
				if (cn != null && bClose) {
					try {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "处理过程异常，开始执行回滚");
							cn.rollback();
						}
					} catch (Exception ee) {
						WfLog.log(4, "回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				// 在此处处理错误
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this, "wfCallBack", e);
				throw new WFException(e);
			} finally {
				if (cn != null && bClose) {
					try {
						db.freeConnection(cn);
					} catch (Exception e) {
						WfLog.log(4, "释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
		}
		WfLog.log(0, "执行操作：打回wfCallBack(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;

	}

	// Looks up the instance id with a bound parameter and returns the stored value, or null when
	// no wf_instance_whole_property row matches. The result set and statement are closed in
	// finally blocks on every path, including the early return.
	private String findInstanceID(String instanceID, Connection cn) throws SQLException {
		PreparedStatement ps = cn.prepareStatement("select InstanceID from wf_instance_whole_property where InstanceID=?");
		try {
			ps.setString(1, instanceID);
			ResultSet rs = ps.executeQuery();
			try {
				if (rs.next()) {
					return rs.getString(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return null;
	}

	/*
	 * 执行请求审批协助操作。
	 */
	public EVO wfAssist(EVO vo) throws WFException {
		// Asks another user to help at the current node without moving the instance. The node row
		// keeps its NodeID, is relabelled as an assist step and handed to the helper, and its
		// NextNode values point back to the current node and user.
		long starttime = System.currentTimeMillis();
		EVO result = new EVO();
		String InstanceID = vo.getInstanceID(); // 流程实例编号
		String CurrentUserID = vo.getCurrentUserID(); // 当前登录用户
		String NodeID = vo.getNodeID(); // 当前节点
		String NextNodeUser = vo.getNextNodeUser(); // 审批协助办理人
		String orgid = vo.getOrgid();
		WfLog.log(0, "审批协助wfAssist(),InstanceID:" + InstanceID + ";NodeID:" + NodeID + ";CurrentUserID:"
				+ CurrentUserID + ";NextNodeUser:" + NextNodeUser);
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("") || NextNodeUser == null || NextNodeUser.equals("")) {
			WfLog.paramException(this, "wfAssist", vo);
			result.setSign(EVO.SIGN_FAIL);
			result.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：审批协助wfAssist()," + "用时:" + (System.currentTimeMillis() - starttime) + "毫秒");
			return result;
		} else if (NextNodeUser.startsWith("U.") == true) {
			// The "U." prefix is stripped only after the parameter check passes. Example: "U.li"
			// becomes "li".
			NextNodeUser = NextNodeUser.substring(2);
		}
		DbControl db = DbControl.getInstance();
		WfTrack track = WfTrack.getInstance();
		Connection conn = null;
		// getconn plays the part bClose plays elsewhere: it is true only when this method opened
		// the connection.
		boolean getconn = true;
		try {
			if (vo.getConnection() != null) {
				conn = vo.getConnection();
				getconn = false;
			} else {
				conn = db.getConnection();
				vo.setConnection(conn);
			}
			// 判断当前登录用户是否能执行该操作
			Permit permit = Permit.getInstance();
			String ifok = permit.ifCanAssist(vo, conn);
			if (!ifok.equals("ok")) {
				result.setSign(EVO.SIGN_FAIL);
				result.setTip(ifok);
				WfLog.log(4, "执行审批协助wfAssist异常：" + ifok);
			} else {// 如果有审批协助评论，则保存
				if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), conn);
				}
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				// The current track record is closed with the same node as its next node and the
				// assist label as that node's name.
				EVO tmpVo = new EVO();
				tmpVo.setInstanceID(InstanceID);
				tmpVo.setNodeID(NodeID);
				tmpVo.setNodeName(wnp.NodeName);
				tmpVo.setCurrentUserID(CurrentUserID);
				tmpVo.setNextNodeUser(NextNodeUser);
				tmpVo.setNextNodeID(NodeID);
				tmpVo.setNextNodeName("[审批协助]");
				tmpVo.setTip("执行审批协助操作！");
				tmpVo.setOrgid(orgid);
				track.wfTrackNodeRecordEnd(tmpVo, true, conn);
				// 更新实例节点表信息
				Vector vecFields = new Vector();
				vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeID", NodeID));
				vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeName", wnp.NodeName));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeID", NodeID));
				// The row stays on NodeID but its NodeName becomes the assist label, while
				// PreNodeName keeps the real node name.
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeName", "[审批协助]"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeSign", wnp.NodeSign));
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUsers", NextNodeUser + ";"));
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUser", NextNodeUser + ";"));
				vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeProcessors", "-"));
				vecFields.addElement(new com.obmerex.echain.util.Field("PreProcessorList", CurrentUserID));
				vecFields.addElement(new com.obmerex.echain.util.Field("IsLastUser", "1"));
				vecFields.addElement(new com.obmerex.echain.util.Field("IsProcessed", "1"));
				// NextNodeID, NextNodeName and NextNodeUser name the current node and user, so the
				// assist step records whom to return to.
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeID", NodeID));
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeName", wnp.NodeName));
				vecFields.addElement(new com.obmerex.echain.util.Field("NextNodeUser", CurrentUserID));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeRequest", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("errtxt", "当前节点提交请求审批协助"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeRecallSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeChangeSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeReturnBackSet", "0"));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeUrgeSet", "0"));
				String nowtime = DatetimeUtils.getNowDateTimeString();
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeStartTime", nowtime));
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeAcceptTime", "-"));



				// 初始化下一节点跟踪记录，取得节点顺序号
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", wnp.NodeName);
				hmParam.put("NodeID", NodeID);
				hmParam.put("errtxt", "当前节点提交请求审批协助");
				hmParam.put("NodeStatus", "7");
				hmParam.put("PreNodeID", NodeID);
				hmParam.put("PreNodeName", wnp.NodeName);
				hmParam.put("NodeUserModifyType", wnp.NodeEditControl);
				hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
				hmParam.put("CurrentNodeUsers", NextNodeUser);
				hmParam.put("CurrentNodeUser", NextNodeUser);
				hmParam.put("originalusers", NextNodeUser);
				hmParam.put("PreProcessorList", CurrentUserID);
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", wnp.WFID);
				hmParam.put("WFName", wnp.WFName);
				// The new track record uses "NodeID;NodeID" as its trace, for example "n3;n3",
				// since the instance stays on one node.
				hmParam.put("FlowTrace", NodeID + ";" + NodeID);
				HashMap initResult = track.wfTrackNextNodeRecordInitialize(InstanceID, NodeID, hmParam, conn);
				String NodeNumber = (String) initResult.get("NodeNumber");
				vecFields.addElement(new com.obmerex.echain.util.Field("NodeNumber", NodeNumber));
				// Both ids are quote-doubled here because they are concatenated into the where
				// clause.
				db.doUpdate("wf_instance_node_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "' and NodeID='"
								+ NodeID.replace("'", "''") + "'", conn);
				// 返回信息
				result.setNextNodeID(NodeID);
				result.setNextNodeName(wnp.NodeName);
				OrgClass orgclass = OrgClass.getInstance();
				result.setNextNodeUser(orgclass.getUserNameByUserID(NextNodeUser, conn));
				result.setSign(EVO.SIGN_SUCCESS);
				result.setTip("执行流程审批协助操作成功!"
						+ "当前用户：" + CurrentUserID + "," + "实例号：" + InstanceID + "," + "当前节点：" + NodeID + "("
						+ wnp.NodeName + ")" + "," + "审批协助办理人：" + result.getNextNodeUser());
				WfLog.log(2,
						"执行审批协助操作," + "调用方法wfAssist(),"
								+ "当前用户：" + CurrentUserID + "," + "实例号：" + InstanceID);
			}
			if (getconn) {
				// 如果事务未自动提交将其提交
				if (WfPropertyManager.getInstance().autocommit == false) {
					conn.commit();
				}
			}

		}
		catch (Exception e) {
			if (conn != null && getconn) {
				try {
					if (WfPropertyManager.getInstance().autocommit == false) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						conn.rollback();
					}
				} catch (Exception ex2) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ex2.printStackTrace();
				}
			}
			result.setSign(EVO.SIGN_FAIL);
			result.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfAssist", e);
			throw new WFException(e);
		} finally {
			if (conn != null && getconn) {
				try {
					db.freeConnection(conn);
				} catch (Exception ex) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ex.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：审批协助wfAssist()," + "用时:" + (System.currentTimeMillis() - starttime) + "毫秒");
		return result;
	}

	//重办: 将当前节点已办处理过的文档拿回到前一节点重新办理
	/**
	 * 重办
	 * 其中vo中必须包括参数  InstanceID  CurrentUserID 
	 * 
	 */
	public EVO wfTakeBack(EVO vo) throws WFException{
		// Takes the document back from the current node to the previous node, so the current user
		// handles it there again. The returned EVO names the previous node and the user's display
		// name, while vo is filled with flow and node details for the extensions.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		// The next handler is the current user from the start, in both the result and vo.
		obj.setNextNodeUser(CurrentUserID);
		vo.setNextNodeUser(CurrentUserID);

		WfLog.log(0, "重办webRequestWFAgain(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID);

		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "webRequestWFAgain", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：重办webRequestWFAgain(),用时:"
					+ (System.currentTimeMillis()-dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
			
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			String ifok = Permit.getInstance().ifCanRequestWFAgain(vo,cn);
			if (!ifok.equals("ok")) {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
				WfLog
						.log(4, "执行重办异常：" + ifok);
			} else {
				//记录意见
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
				// A missing node organisation is set to the current user's organisation.
				if(vo.getNodeorgid()==null || vo.getNodeorgid().equals("")){
					vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentUserID, cn));
				}
		
				Vector vecData = new Vector();
				// The column order differs from the return-back query: 0 IsWFSet, 1 WFID, 2
				// WFName, 3 WFSign, 4 WFAppID, 5 FlowTrace, 6 WFMainFormID, 7 orgid, 8 formdata,
				// 10 PreNodeID, 11 NodeID, 12 NodeName, 13 AllProcessor, 14 NodeAcceptTime.
				String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFSign,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,"
						+ "a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.NodeAcceptTime"
						+ " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
						+ InstanceID.replace("'", "''") + "'";
	
				vecData = db.performQuery(SqlStr,cn);

				// 首先查询出当前流转实例的整体参数值和当前节点属性值
				Vector vecRow = (Vector) vecData.elementAt(0);
				String IsWFSet = (String) vecRow.elementAt(0);
				String wfid = (String) vecRow.elementAt(1);
				vo.setWFID(wfid);
				vo.setWFName((String) vecRow.elementAt(2));
				String WFSign = (String) vecRow.elementAt(3);
				String WFAppID = (String) vecRow.elementAt(4);
				String FlowTrace = ((String) vecRow.elementAt(5)).trim();
				String WFMainFormID = (String)vecRow.elementAt(6);
				String orgid = (String)vecRow.elementAt(7);
				vo.setOrgid(orgid);
				String formdata = (String)vecRow.elementAt(8);
				if(vo.paramMap!=null && vo.paramMap.size()!=0){
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				String PreNodeID = (String) vecRow.elementAt(10);
				// wnp here describes the previous node, the target, so NodeSign and every node
				// setting below come from it.
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(PreNodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeID = (String) vecRow.elementAt(11);
				String NodeName = (String) vecRow.elementAt(12);
				vo.setNodeID(NodeID);
				vo.setNodeName(NodeName);
				vo.setNextNodeID(PreNodeID);
				String AllProcessor = vecRow.elementAt(13)==null?CurrentUserID:((String) vecRow.elementAt(13)).trim() + ";"
						+ CurrentUserID;
				// Only IsWFSet "2" closes the current track record here; "5" is not included as it
				// is in return back.
				if(IsWFSet.equals("2")){
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeID(PreNodeID);
					votmp.setNextNodeName(wnp.NodeName);
					votmp.setNextNodeUser(CurrentUserID);
					votmp.setTip("执行重办操作，该文档被拿回重新办理！");
					votmp.setOrgid(orgid);
					votmp.setNodeAcceptTime((String) vecRow.elementAt(14));
		
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
				}
		
				obj.setNextNodeID(PreNodeID);
				obj.setNextNodeName(wnp.NodeName);

				// The previous node is appended to FlowTrace, and the trace is written to the
				// whole-property row before the node row changes.
				FlowTrace += ";" + PreNodeID;
				//修改整体属性表中的FlowTrace值
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("FlowTrace", FlowTrace));
				db.doUpdate("wf_instance_whole_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "'",cn);

				vecFields = new Vector();
				vecFields.addElement(new Field("NodeID", PreNodeID));
				vecFields.addElement(new Field("NodeName", wnp.NodeName));
				vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
				
				AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
				// The current user becomes the sole handler, stored with a trailing ';' in both
				// handler columns.
				String CurrentNodeUser = CurrentUserID + ";";
				
				vecFields.addElement(new Field("AllProcessor", AllProcessor));
				vecFields
						.addElement(new Field("CurrentNodeUsers", CurrentNodeUser));
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				vecFields.addElement(new Field("IsLastUser", "1"));
				vecFields.addElement(new Field("IsProcessed", "1"));
				String NodeActionList = "";
				Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String)it.next();
					VO_wf_node_field_property wnfp = (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(key);
					if(wnfp.FieldControlType.equals("A"))
						NodeActionList += ";" + wnfp.FieldCode;
				}
				if(NodeActionList.length()>0)
					NodeActionList = NodeActionList.substring(1,NodeActionList.length());

				String NodeUserModifyType = wnp.NodeEditControl;
				// Take back writes NodeStatus "4" and NodeRequest "2" and sets NodeAcceptTime to
				// now, because the handler already has the document in hand.
				vecFields.addElement(new Field("NodeStatus",
						"4"));
				vecFields.addElement(new Field("NodeActionList", NodeActionList));
				vecFields.addElement(new Field("NodeRequest",
						"2"));
				vecFields.addElement(new Field("NodeUserModifyType",
						NodeUserModifyType));
				vecFields.addElement(new Field("errtxt", "当前节点正处于重办状态"));
				vecFields.addElement(new Field("NodeRecallSet", "0")); // 初始化撤回、减签、拿回、催办的标志位
				vecFields.addElement(new Field("NodeChangeSet", "0"));
				vecFields.addElement(new Field("NodeReturnBackSet", "0"));
				vecFields.addElement(new Field("NodeUrgeSet", "0"));
				String NodePlanEndTime = "";
				String nowtime = DatetimeUtils.getNowDateTimeString();
		
				if (wnp.NodeTimelimitNotification != null
						&& wnp.NodeTimelimitNotification.equals("1")) {
					String NodeDurationTime = "";
					if (wnp.NodeDurationTime != null	&& !wnp.NodeDurationTime.equals(""))
						NodeDurationTime = wnp.NodeDurationTime;
					else
						NodeDurationTime = "D3";
					NodePlanEndTime = DatetimeUtils
							.convertDateTimeString(nowtime, NodeDurationTime,
									"after");
				} else {
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							"D3", "after");
				}
				vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
				vecFields.addElement(new Field("NodeStartTime", nowtime));
				vecFields.addElement(new Field("NodeAcceptTime", nowtime));
				String NodeFormID = wnp.NodeFormID;
				if(NodeFormID==null || NodeFormID.equals("")) NodeFormID = WFMainFormID;
				vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
		
				//在节点流转表记录重办处理信息
				if(IsWFSet.equals("2")){
					HashMap hmParam = new HashMap();
					hmParam.put("NodeName", wnp.NodeName);
					hmParam.put("NodeID", PreNodeID);
					hmParam.put("errtxt", "当前节点正处于重办状态");
					hmParam.put("NodeStatus","4");
					hmParam.put("PreNodeName", wnp.NodeName);
					hmParam.put("NodeUserModifyType", NodeUserModifyType);
					hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
					hmParam.put("CurrentNodeUsers", vo.getCurrentUserID());
					hmParam.put("CurrentNodeUser", vo.getCurrentUserID());
					hmParam.put("originalusers", vo.getCurrentUserID());
					hmParam.put("PreProcessorList", vo.getCurrentUserID());
					hmParam.put("IsLastUser", "1");
					hmParam.put("WFID", vo.getWFID());
					hmParam.put("WFName", vo.getWFName());
					hmParam.put("FlowTrace", FlowTrace);
					hmParam.put("nodeorgid", vo.getNodeorgid());
					// For IsWFSet "2" a new track record is started for the previous node with the
					// current user in every user slot, and its NodeNumber is stored on the node
					// row.
					HashMap hm =wt.wfTrackNextNodeRecordInitialize(InstanceID, PreNodeID, hmParam, cn);
					String NodeNumber = (String)hm.get("NodeNumber");				
					vecFields.addElement(new Field("NodeNumber", NodeNumber));	
				}
		if(vo.getNodeorgid() != null && vo.getNodeorgid().length()>0)
			vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
				// The where clause names only the instance, so all node-property rows of the
				// instance are updated.
				db.doUpdate("wf_instance_node_property", vecFields,
						"InstanceID='" + InstanceID.replace("'", "''") + "'",cn);
		
		
				// The flow extension configured under txtExtrequestback runs before the
				// application extension's afterTakeBack.
				WfEngine.getInstance().executeFlowAppExt(
						"txtExtrequestback", vo,cn);
				Map hmExt = new HashMap();
				hmExt.put("CurrentNodeUser", CurrentNodeUser);
				hmExt.put("AllProcessor", AllProcessor);
				AppExtFactory.getInstance().getAppExtClass(wfid).afterTakeBack(vo, hmExt);
		
				OrgClass orgclass = OrgClass.getInstance();
				obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));
		
				obj.setSign(EVO.SIGN_SUCCESS);
				obj.setTip("重办处理成功，文档已经拿回到上一环节重新办理！");
				obj.setWFSign(WFSign);
				WfLog.log(2, "执行重办操作,调用方法webRequestWFAgain(),当前用户："
						+ CurrentUserID + ",实例号：" + InstanceID + ",所属应用："
						+ WFAppID);
			}
			
			if(bClose) {
				if(!WfPropertyManager.getInstance().autocommit)
					cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose)
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			obj.setSign(EVO.SIGN_FAIL);
			obj
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webRequestWFAgain", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose)
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
		}
		WfLog.log(0, "执行操作：重办webRequestWFAgain(),用时:"
				+ (System.currentTimeMillis()-dst) + "毫秒");
		return obj;
	}
	
	/**
	 * 获取转办的候选人
	 * 其中vo中必须包括参数InstanceID、CurrentUserID、NodeID
	 * @param vo
	 * @return EVO
	 * @throws WFException
	 */
	public EVO getChangeUser(EVO vo) throws WFException{
		// Lists the users the current node can be transferred to. Candidates come from the node's
		// configured user list expanded by OrgClass, and they are returned in paramMap as id to
		// display name, with MulteitFlag "1".
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		EVO obj = new EVO();
		obj.setMulteitFlag("1");
		WfLog.log(0, "转办webChangeWF(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID);
		
		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "webChangeWF", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：转办webChangeWF(),用时:"
					+ (System.currentTimeMillis()-dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			
			// A refused transfer returns at once with the Permit message; the finally block still
			// frees an own connection.
			String ifok = Permit.getInstance().ifCanChangeWF(vo,cn);
			if (!ifok.equals("ok")) {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
				WfLog
						.log(4, "执行转办异常：" + ifok);
				WfLog
				.log(0, "执行操作：转办webChangeWF(),用时:"
						+ (System.currentTimeMillis()-dst) + "毫秒");
				return obj;
			}

			if(NodeID==null || NodeID.equals("") || NodeID.equals("null"))
				NodeID = vo.getNodeID();
			String orgid = vo.getOrgid();
			
			OrgClass orgclass = OrgClass.getInstance();
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			String NodeUsersList = wnp.NodeUsersList;
			String NodeUsersCompute = wnp.NodeUsersCompute;

			// The "${alluser}" setting lets any user be chosen, so Exb is set and no candidate
			// list is built.
			if(NodeUsersList!=null && NodeUsersList.equals("${alluser}")){
				obj.setExb(true);
				return obj;
			}

			// 将所有userList转换为userId;;;userId2的形式
			String userlist = orgclass.convertPersonsList_str(vo,NodeUsersList,NodeUsersCompute,cn);
				
			// Each id becomes a key in paramMap, with the name OrgClass finds for it in orgid as
			// its value. Example: "a;b" gives two entries.
			StringTokenizer st = new StringTokenizer(userlist, ";");
			String strTemp = "";
			while(st.hasMoreElements()){
				strTemp = (String)st.nextElement();
				obj.paramMap.put(strTemp,orgclass.getNameByID(orgid, strTemp,cn));
			}

		} catch (Exception e) {
			obj.setSign(EVO.SIGN_FAIL);
			obj
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webChangeWF", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose)
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4,
							"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
		}
		WfLog.log(0, "执行操作：转办webChangeWF(),用时:"
				+ (System.currentTimeMillis()-dst) + "毫秒");
		return obj;
	}

   /** 转办提交，在转办人员选择后执行webChangeWFSubmit()
     调用该方法需要提交的参数在EVO中被设置如下：
     InstanceID 当前操作的实例号,比如：1040824192
     NextNodeUser 转办给的用户，原则上应该为一个办理人
     CurrentUserID 转办的操作的用户,比如：Jack
     NodeID 发起人：1  办理人：后提交节点,比如：1,C
     @param vo 工作流的状态信息
     @return EVO 是否操作成功,如果不成功将提示为/返回错误信息
    */
	public EVO wfChange(EVO vo) throws WFException{
		// Transfers the current node's work from the current user to NextNodeUser. The handler
		// lists in the instance tables are rewritten, and in work mode also the track record and
		// wf_node_record. New form data is saved, an optional SMS is sent and extensions run.
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		String NextNodeUser = vo.getNextNodeUser();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		String InstanceID = vo.getInstanceID();
		// NextNodeID defaults to NodeID, so a transfer within the current node needs only NodeID.
		String NextNodeID = vo.getNextNodeID()==null?vo.getNodeID():vo.getNextNodeID();
		WfLog.log(0,"转办提交，在转办人员选择后执行webChangeWFSubmit(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		if (InstanceID == null || NextNodeID == null || InstanceID.equals("") || NextNodeID.equals("") || NextNodeUser == null
		        || NextNodeUser.equals("") || CurrentUserID == null || CurrentUserID.equals("")){
			WfLog.paramException(this,"webChangeWFSubmit",vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：转办提交，在转办人员选择后执行webChangeWFSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		Connection cn = null;
		// 因为涉及多个方法可能要使用同一个数据库连接，因此考虑如果EVO中有这个参数则用此连接，否则自己建立连接
		boolean bClose = true; // 由此判断是否在该方法中创建了数据库连接并在方法退出前关闭
		OrgClass orgclass = OrgClass.getInstance();
		try{
			if (null != vo.getConnection()){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection(); // 新建数据库连接
				vo.setConnection(cn);
			}

			// 设置办理批注
			if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
				WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
			}
			
			//执行转办前，查询一些该条记录，后面有用
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a" +
					",wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
			// The static queryRows overload binds InstanceID and NextNodeID. Column indexes are 0
			// IsWFSet, 1 WFID, 2 WFName, 3 WFAppID, 4 orgid, 5 NodeName, 6 AllProcessor, 7
			// AllReadersList, 8 CurrentNodeUsers, 9 CurrentNodeUser.
			Vector vecData = queryRows(SqlStr,new String[]{InstanceID,NextNodeID},cn);
			// No matching row makes elementAt throw, which rolls back and surfaces as WFException.
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);		//是否是工作模式
			String wfid = (String)vecRow.elementAt(1);
			vo.setWFID(wfid);
			String WFName = (String)vecRow.elementAt(2);
			String WFAppID=(String)vecRow.elementAt(3);
			String orgid=(String)vecRow.elementAt(4);
			String NodeName=(String)vecRow.elementAt(5);
			obj.setNextNodeName(NodeName);
			vo.setOrgid(orgid);
			// getPersonsList resolves NextNodeUser against the person lists, and element 1 of its
			// result is used as the resolved id list from here on.
			Vector vTmp=orgclass.getPersonsList(vo,NextNodeUser,vo.paramMap,cn);
			NextNodeUser=(String)vTmp.elementAt(1);

			
			obj.setNextNodeID(NextNodeID);
			obj.setNextNodeUser(NextNodeUser);
			vo.setOrgid(orgid);
			//确定是传阅节点还是普通办理节点
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			vo.setNodeSign(wnp.NodeSign); //也要反给vo
			String usersql;
			// In work mode the handler's track record already exists, so it is updated with the
			// new user and a tip naming them.
			if(IsWFSet.equals("2"))			//工作模式下，由于在发起时已插入了所有的办理记录，因此，此时只修改，不再产生
			{
				EVO votmp = new EVO();			
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(NextNodeUser);
				votmp.setTip("执行转办操作，文档转交 "+orgclass.getUserNameByUserID(NextNodeUser,cn)+" 办理");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp,cn);		//直接修改转办人的办理记录
			}
			//对wf_instance_node_property表中的
			//AllProcessor、AllReadersList、CurrentNodeUsers、CurrentNodeUser字段进行一番处理
			//AllProcessor、AllReadersList只添加新用户、
			String AllProcessor = vecRow.elementAt(6)==null?"":((String) vecRow.elementAt(6)).trim();
			// The user giving the work away is added to AllProcessor as someone who has handled
			// it.
			AllProcessor = AllProcessor + ";" +CurrentUserID; // 将原办理人作为已处理加到AllProcessor中    
			// The new handler is added to AllReadersList so they can read the instance.
			String AllReadersList = vecRow.elementAt(7)==null?NextNodeUser:((String) vecRow.elementAt(7)).trim() + ";" + NextNodeUser;
			// 将新办理人加到AllReadersList中
			// 处理：CurrentNodeUsers、CurrentNodeUser字段,这里CurrentNodeUsers列取消记录已办理人的功能，已办理人可以从办理历史查得到
			String CurrentNodeUsers=StringUtils.replace((String)vecRow.elementAt(8),CurrentUserID,NextNodeUser);
			String CurrentNodeUser=StringUtils.replace((String)vecRow.elementAt(9),CurrentUserID,NextNodeUser);
			
			// delSameElement drops duplicates, for example when the new user was already listed.
			// The lists are later written to every node-property row of the instance, since that
			// update is keyed on InstanceID only.
			CurrentNodeUsers=StringUtils.delSameElement(CurrentNodeUsers,";");
			CurrentNodeUser=StringUtils.delSameElement(CurrentNodeUser,";");
			//修改wf_node_record表
			if(IsWFSet.equals("2"))
			{
				// In work mode the node's wf_node_record row gets the same swap and deduplication.
				usersql = "select CurrentNodeUsers,CurrentNodeUser from wf_node_record where InstanceID=? and NodeID=?";
				vecData = queryRows(usersql,new String[]{InstanceID,NextNodeID},cn);
				vecRow = (Vector)vecData.elementAt(0);
				String cnus=vecRow.elementAt(0)==null?"":(String)vecRow.elementAt(0);
				String cnu=vecRow.elementAt(1)==null?"":(String)vecRow.elementAt(1);
				
				cnus=StringUtils.replace(cnus,CurrentUserID,NextNodeUser);
				cnu=StringUtils.replace(cnu,CurrentUserID,NextNodeUser);
				

				cnus=StringUtils.delSameElement(cnus,";");
				cnu=StringUtils.delSameElement(cnu,";");
				
				// CurrentNodeUsers is written with a trailing ';', while CurrentNodeUser is
				// written exactly as delSameElement returned it.
				executeUpdate("update wf_node_record set CurrentNodeUsers=?,CurrentNodeUser=? where InstanceID=? and NodeID=?",
						new String[]{cnus+";",cnu,InstanceID,NextNodeID},cn);
			}
			
			//修改wf_instance_node_property表
			executeUpdate("update wf_instance_node_property set AllProcessor=?,AllReadersList=?,CurrentNodeUsers=?,CurrentNodeUser=?,IsProcessed=? where InstanceID=?",
					new String[]{StringUtils.delSameElement(AllProcessor,";") + ";",AllReadersList + ";",CurrentNodeUsers+ ";",CurrentNodeUser+ ";","1",InstanceID},cn);
			
			//将最新表单数据加到paramMap中
			String formdatasql= "select formdata" 
				+" from wf_instance_whole_property where InstanceID=?";
			vecData = queryRows(formdatasql,new String[]{InstanceID},cn);
			vecRow = (Vector)vecData.elementAt(0);
			String formdata = (String)vecRow.elementAt(0);
			// When the caller sent form values, the stored data is merged over them and the result
			// is written back; otherwise the stored data only fills paramMap.
			if(vo.paramMap != null && vo.paramMap.size() > 0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				formdata = StringUtils.convertHashMapToStr(vo.paramMap);
				executeUpdate("update wf_instance_whole_property set formdata=? where InstanceID=?",
						new String[]{formdata,InstanceID},cn);
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			
			
			// 五楼：发送转办通知,短信
			String SendSMSSign = vo.getSendSMSSign();
			// With SendSMSSign "1", each ';'-separated entry of vo's NextNodeUser as passed in
			// receives a type "3" message, the same type sendSMS uses.
			if (SendSMSSign!=null && SendSMSSign.equals("1")){		//这里不用再查了，因为上面已经查过
				StringTokenizer st=new StringTokenizer(vo.getNextNodeUser(),";");
				String tmp;
				MsgFactory mf;
				while(st.hasMoreElements())
				{	
					tmp=(String)st.nextElement();
					mf= new MsgFactory("3",vo.getCurrentUserID(),tmp,"流程<"+WFName+">在环节["+NodeName+"]已经办理完毕，现转交给您办理.",orgid,null);	
					mf.start();
				}
			}
			
			//****************添加扩展***************
			WfEngine.getInstance().executeFlowAppExt("txtExtchange", vo, cn);
			
			//执行实例中的扩展类
			AppExtFactory.getInstance().getAppExtClass(wfid).afterChange(vo, null);
			// Success is set only after both the flow extension under txtExtchange and the
			// application extension's afterChange have returned.
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("执行转办操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			WfLog.log(2,"执行转办操作,调用方法webChangeWFSubmit(),当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e){
			if (cn != null && bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
					     WfLog.log(4,"处理过程异常，开始执行回滚");
					     cn.rollback();
					}
				} catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webChangeWFSubmit",e);
			throw new WFException (e);
		} finally{
			if (cn != null && bClose){
				try{
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：转办提交，在转办人员选择后执行webChangeWFSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
     * 撤办 
     * 调用该方法需要提交的参数在EVO中被设置如下：
     * InstanceID 当前操作的实例号
     * CurrentUserID 撤办的操作用户
     * @param vo 流程信息
	 */
	public EVO wfCancel(EVO vo) throws WFException{
		// Cancels a running instance. The current node's track record is closed towards "WFEND",
		// WFStatus is set to "3", the whole-instance track is finished and the cancel extensions
		// run.
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		WfLog.log(0,"撤办webCancelWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("") || UserName.equals("")){
			WfLog.paramException(this,"webCancelWF",vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤办webCancelWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		
		// 因为涉及多个方法可能要使用同一个数据库连接，因此考虑如果EVO中有这个参数则用此连接，否则自己建立连接
		boolean bClose = true; // 由此判断是否在该方法中创建了数据库连接并在方法退出前关闭
		try{
			if (null != vo.getConnection()){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection(); // 新建数据库连接
				vo.setConnection(cn);
			}

			// 开始处理撤办
			// 一楼：检查此用户是否能对此实例进行撤办
			String ifok = Permit.getInstance().ifCanCancelWF(InstanceID,UserName,cn);
			// This Permit check takes the instance id and user directly rather than the EVO; a
			// refusal becomes the tip.
			if (!ifok.equals("ok")){
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
				WfLog.log(4,"执行撤办异常："+ifok);
			}
			//可以撤办的情况
			else{
				// 设置办理批注
				if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				}
				// 二楼
				// 申明查询中需要用的变量
				Vector vecData = new Vector();
				
				// 查询实例及其当前节点的信息
	            String SqlStr = "select a.WFID,a.WFName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b" +
						" where a.InstanceID=b.InstanceID and a.InstanceID=?";
	            // Columns: 0 WFID, 1 WFName, 2 WFAppID, 3 orgid, 4 formdata, 5 NodeID, 6 NodeName,
	            // 7 NodeAcceptTime.
	            vecData = queryRows(SqlStr,new String[]{InstanceID},cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				String wfid = (String)vecRow.elementAt(0);
				vo.setWFID(wfid);
				vo.setWFName((String)vecRow.elementAt(1));
				String WFAppID=(String)vecRow.elementAt(2);
				String orgid=(String)vecRow.elementAt(3);
				vo.setOrgid(orgid);
				String formdata = (String)vecRow.elementAt(4);
				//将最新的数据添加到map中
				if(vo.paramMap == null || vo.paramMap.size() == 0){
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}else{
					// Stored form values win over caller values with the same key because putAll
					// runs last.
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}
	            String NodeID=(String)vecRow.elementAt(5);
	            
	            String NodeName=(String)vecRow.elementAt(6);
	            
	            //确定是传阅节点还是普通办理节点
    			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
    			vo.setNodeSign(wnp.NodeSign); //也要反给vo
	            
	            //主动撤办,先生成最后一笔办理记录，然后
	            //修改办理记录
	            EVO votmp = new EVO();			
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				// The last track record names "WFEND" as its next node and "-" as its next user.
				votmp.setNextNodeID("WFEND");
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行撤办操作，该文档被撤销办理！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String) vecRow.elementAt(7));
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
	         
	            //更新实例主表，将WFStatus设置为3	
				executeUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[]{"3",InstanceID},cn);
				//生成最终轨迹,存入流程结束时间	
				vo.setNextNodeID("WFEND");
                wt.wfTrackWholeRecordEnd(vo,cn);
	            
	            //撤办结束后添加扩展
	            WfEngine.getInstance().executeFlowAppExt("txtExtcancel", vo, cn);
				
				//执行实例中的扩展类
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCancel(vo, null);
	            // Success is set only after the txtExtcancel flow extension and afterCancel have
	            // run on the same connection, so a failing extension rolls the cancel back when
	            // the connection is opened here.
	            obj.setSign(EVO.SIGN_SUCCESS);
	            obj.setTip("撤办处理成功，文档已经被撤销办理！");
	            WfLog.log(2,"执行撤办操作,调用方法webCancelWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e){
			if (cn != null && bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
					     WfLog.log(4,"处理过程异常，开始执行回滚");
					     cn.rollback();
					}
				} catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webCancelWF",e);
			throw new WFException(e);
		} finally{
			if (cn != null && bClose){
				try{
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：撤办webCancelWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/** 催办，调用方式：
     * 调用该方法需要提交的参数是被设置在EVO中：
     * String InstanceID = vo.getInstanceID();
     * String CurrentUserID = vo.getCurrentUserID();
     * @param vo 流程信息
    */
	
	public EVO wfUrge(EVO vo) throws WFException{
		// Delegates to a new Urgent object on every call; all checks, connections and results are
		// handled there.
		Urgent urgent = new Urgent();
		return urgent.webUrgeWF(vo);
	}
	
	// Static twin of the instance queryRows, taking (sql, params, connection) in that order;
	// wfChange and wfCancel use it. Binding and closing work the same way: strings at positions
	// 1..n, every column read with getString, and result set and statement closed in finally.
	private static Vector queryRows(String sql, String[] params, Connection cn) throws SQLException{
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try{
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()){
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++)
						row.addElement(rs.getString(c));
					rows.addElement(row);
				}
			} finally{
				rs.close();
			}
		} finally{
			ps.close();
		}
		return rows;
	}
	
	// Runs a parameterised update with string parameters and returns the affected row count. The
	// statement is closed even when execution fails.
	private static int executeUpdate(String sql, String[] params, Connection cn) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally{
			ps.close();
		}
	}

	
	// Single-parameter form of queryRows used by wfHang and wfWake. The instance id is bound at
	// position 1, and every row is copied into a Vector of strings.
	private Vector queryByInstanceID(String sql, String instanceID, Connection cn) throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			ps.setString(1, instanceID);
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= cols; i++) {
						row.addElement(rs.getString(i));
					}
					rows.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return rows;
	}
	
	// Instance twin of executeUpdate, used by wfHang and wfWake. Parameters are bound in array
	// order and the affected row count is returned.
	private int executeParamUpdate(String sql, String[] params, Connection cn) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * 流程挂起
	 * @param vo 相关userID:当前用户，InstanceID:业务号
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfHang(EVO vo) throws WFException {
		// Suspends an instance. After the permission check the current node's track record is
		// ended, WFStatus becomes "2" and the hang extensions run.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0,"流程挂起webHangWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);

		//判断参数合法性
		if(InstanceID==null||CurrentUserID==null||InstanceID.equals("")||CurrentUserID.equals("")){
			WfLog.paramException(this,"webHangWF",vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");			
			WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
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
			
			//判断当前用户是否可以挂起当前文档
			String ifok = Permit.getInstance().ifCanHangWF(InstanceID,CurrentUserID,cn);
			// A refused request returns early from inside the try, so finally still frees an own
			// connection.
			if(!ifok.equals("ok")){
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
				WfLog.log(4,"执行挂起异常："+ifok);
				WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
				return obj;
			}
			
			//如果存在常用语数据，则保存常用语
			if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
				WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
			}			
			
			//获取流程实例参数条件属性
			Vector vecData = new Vector();
		
			// Columns: 0 WFID, 1 WFAppID, 2 orgid, 3 formdata, 4 NodeID, 5 NodeName.
			String SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
			vecData = queryByInstanceID(SqlStr,InstanceID,cn);

			Vector vecRow = (Vector) vecData.elementAt(0);
			
			String wfid = (String) vecRow.elementAt(0);
			vo.setWFID(wfid);
			
			String WFAppID = (String) vecRow.elementAt(1);
			
			String orgid = (String) vecRow.elementAt(2);
			vo.setOrgid(orgid);
			
			String formdata = (String) vecRow.elementAt(3);
			if(vo.paramMap!=null&&vo.paramMap.size()!=0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			
			//获取当前流程实例运行节点数据
			String NodeID = (String) vecRow.elementAt(4);
			
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			vo.setNodeSign(wnp.NodeSign);//设置当前节点的标识
			
			//保存流程轨迹
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName((String) vecRow.elementAt(5));
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser("-");
			votmp.setTip("执行流程挂起操作，当前文档被挂起！");
			votmp.setOrgid(orgid);
			// The track call passes false as its second argument, unlike the true passed by return
			// back, call back, assist and cancel.
			wt.wfTrackNodeRecordEnd(votmp,false,cn);
			
			//更新实例状态
			executeParamUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
					new String[] { "2", InstanceID }, cn);		
			
			//执行流程挂起应用扩展
			WfEngine.getInstance().executeFlowAppExt("txtExthang",vo,cn);
			// afterHang runs after the WFStatus update on the same connection, so the extension
			// sees the suspended state.
			AppExtFactory.getInstance().getAppExtClass(wfid).afterHang(vo, null);
			
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("流程挂起成功，当前文档已经被暂停处理！");
			WfLog.log(2,"执行流程挂起操作,调用方法webHangWF(),当前用户："+CurrentUserID+",实例号："+InstanceID+",所属应用："+WFAppID);
			
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			
		}catch (Exception e) {
			// Rollback errors are ignored here without logging, unlike in most methods.
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						cn.rollback();
					}
				} catch (Exception ee) {}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webHangWF",e);
			throw new WFException(e);
		} finally {
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
	 * 流程唤醒
	 * @param vo 相关userID:当前用户，InstanceID:业务号
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfWake(EVO vo) throws WFException {
		
		// Resumes a suspended instance. The track record is updated, the node's wf_node_record
		// status and the instance's WFStatus both become "0", and the wake extensions run. The
		// result names the current node and its handlers as next node and users.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();	
		
		WfLog.log(0,"流程唤醒webWakeWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);

		//判断参数合法性
		if(InstanceID==null||UserName==null||InstanceID.equals("")||UserName.equals("")){
			WfLog.paramException(this,"webWakeWF",vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程唤醒webWakeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{			
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			//判断当前用户是否可以唤醒当前文档
			String ifok = Permit.getInstance().ifCanWakeWF(InstanceID,UserName,cn);
			// A refused request is reported through the tip; the commit below still runs.
			if(!ifok.equals("ok")){
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
				WfLog.log(4,"执行唤醒异常："+ifok);	
			}else{
				//如果存在常用语数据，则保存常用语
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				}	
				//获取流程实例参数条件属性			
				Vector vecData = new Vector();
				
				// Columns: 0 WFID, 1 WFAppID, 2 orgid, 3 formdata, 4 NodeID, 5 NodeName, 6
				// CurrentNodeUser.
				String SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryByInstanceID(SqlStr,InstanceID,cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				
				String wfid = (String) vecRow.elementAt(0);
				vo.setWFID(wfid);
				
				String WFAppID = (String) vecRow.elementAt(1);
				
				String orgid = (String) vecRow.elementAt(2);
				vo.setOrgid(orgid);
				
				String formdata = (String) vecRow.elementAt(3);
				if(vo.paramMap!=null&&vo.paramMap.size()!=0){
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				
				//获取当前流程实例运行节点数据
				String NodeID = (String) vecRow.elementAt(4);
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeName = (String) vecRow.elementAt(5);
				
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(NodeName);
				// The stored handler list is trimmed for the result; a null column gives an empty
				// string.
				obj.setNextNodeUser(vecRow.elementAt(6)==null?"":((String)vecRow.elementAt(6)).trim());
				
				//保存流程轨迹
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行流程唤醒操作，当前文档被唤醒重新进行办理！");
				votmp.setOrgid(orgid);
				// The existing track record is updated rather than a new one closed, since the
				// instance stays on the same node.
				wt.wfTrackUpdateNodeReord(votmp,cn);
				
				//更新当前流程实例节点状态
				executeParamUpdate("update wf_node_record set NodeStatus=? where InstanceID=? and NodeID=?",
						new String[] { "0", InstanceID, NodeID }, cn);	
				//更新实例状态
				executeParamUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[] { "0", InstanceID }, cn);	
				
				//执行流程唤醒应用扩展
				WfEngine.getInstance().executeFlowAppExt("txtExtwake",vo,cn);
				// Extensions run after both status updates, so they see the node and instance
				// status already set to "0".
				AppExtFactory.getInstance().getAppExtClass(wfid).afterWake(vo, null);
				
				obj.setSign(EVO.SIGN_SUCCESS);
				obj.setTip("流程唤醒成功，当前文档已经被唤醒重新办理！");
				WfLog.log(2,"执行流程唤醒操作,调用方法webWakeWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
		}catch (Exception e) {
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webWakeWF",e);
			throw new WFException(e);
		} finally {
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程唤醒webWakeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
	 * 流程正常结束
	 * @param vo 相关参数
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfEnd(EVO vo) throws WFException {
		
		// Ends an instance normally through WfEngine.wfEndWFWholeDocSubmit. The caller gets a new
		// EVO with only sign and tip; the EVO the engine returns is not passed back.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		WfLog.log(0,"流程结束webEndWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);

		//判断参数合法性
		if(InstanceID==null||CurrentUserID==null||NodeID==null||InstanceID.equals("")||CurrentUserID.equals("")||NodeID.equals("")){
			WfLog.paramException(this,"webEndWF",vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose =  true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			// Permission is checked by instance and user; a refusal returns early and finally
			// frees an own connection.
			String ifok = Permit.getInstance().ifCanEndWF(InstanceID,CurrentUserID,cn);
			if(!ifok.equals("ok")){
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);

				WfLog.log(4,"执行流程结束异常："+ifok);
				WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
				return obj;
			}
			
			// A missing or blank NextNodeID is set to "WFEND" before the engine reads it.
			if(vo.getNextNodeID()==null||vo.getNextNodeID().trim().length()==0){
				vo.setNextNodeID("WFEND");
			}
			// The connection is passed directly; unlike most methods, it is not stored into vo
			// here.
			vo = we.wfEndWFWholeDocSubmit(vo,cn);
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("执行操作：流程结束成功");
			
		} catch (Exception e) {
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						cn.rollback();
					}
				} catch (Exception ee) {}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webEndWF",e);
			throw new WFException(e);
		} finally {
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

	/**
	 * 流程跳转
	 * @param vo EVO 配置信息
	 * @return EVO
	 * 
	 */
	public EVO wfJump(EVO vo) throws WFException
	{
		// Moves an instance from the current node straight to NextNodeID through WfEngine.JumpWF.
		// vo itself, as returned by the engine, is the result, and NextNodeUser is optional.
		long dst = System.currentTimeMillis();
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String NextNodeID= vo.getNextNodeID();
		String NextNodeUser=vo.getNextNodeUser();	
		WfLog.log(0,"流程跳转webJumpWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID+";NextNodeID:"+NextNodeID+";NextNodeUser:"+NextNodeUser);
		if(InstanceID==null||InstanceID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||NodeID==null||NodeID.equals("")||NextNodeID==null||NextNodeID.equals("")){
			WfLog.paramException(this,"webJumpWF",vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转webJumpWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			// Permit decides whether the user may jump; a refusal is written to vo and nothing
			// else changes.
			String ifok = Permit.getInstance().ifCanJumpWF(InstanceID, CurrentUserID, cn);
			
			//判断是否允许跳转
			if(!ifok.equals("ok")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip(ifok);
				WfLog.log(4, "执行跳转异常："+ifok);
			}else{
				
				WfEngine we = WfEngine.getInstance();
				
				// The engine's returned EVO replaces vo, so any next node and users it sets reach
				// the caller.
				vo=we.JumpWF(vo,cn);
				
				WfLog.log(2,"执行流程跳转操作,调用方法webJumpWF(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点："+NodeID+",跳转节点："+NextNodeID+",发送办理人："+NextNodeUser);
			}
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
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
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"webJumpWF",e);
			throw new WFException(e); 
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程跳转webJumpWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}

	/**
	 * 流程跳转到第一个节点
	 * @param vo EVO 配置信息
	 * @return EVO
	 * @throws WFException
	 */
	public EVO wfJump2First(EVO vo) throws WFException
	{
		// Jumps an instance back to the flow's first node and hands it to the instance's author.
		// Only the author may do this, and the check is made here from wf_instance_whole_property
		// rather than through Permit.
		long dst = System.currentTimeMillis();	
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();	
		WfLog.log(0,"流程跳转webJumpWF2First(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);
		if(InstanceID==null||InstanceID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||NodeID==null||NodeID.equals("")){
			WfLog.paramException(this,"webJumpWF2First",vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转webJumpWF2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();			
			}
			
			//判断当前操作用户是否为流程发起人
			String ifok="ok";
			
			String wfid="";
			String author="";
			// 单引号转义，防止SQL注入
			String SqlStr = "select WFID,author from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'", "''")+"'";
			// WFID and author are read from the instance row; an empty result means the instance
			// has no row in that table.
			Vector vecData = db.performQuery(SqlStr,cn);
			if(vecData!=null&&!vecData.isEmpty()){
				Vector vecRow = (Vector)vecData.elementAt(0);
				wfid=(String)vecRow.elementAt(0);
				author=(String)vecRow.elementAt(1);
				// The author test ignores case. Example: user "Zhang" matches author "zhang".
				if(!CurrentUserID.equalsIgnoreCase(author))
					ifok="当前用户["+CurrentUserID+"]不是流程发起人，无权执行该操作";
			}else{
				ifok="无法获取流程实例数据，可能当前实例已经办结";
			}
			
			if(!ifok.equals("ok")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip(ifok);
				WfLog.log(4, "执行跳转异常："+ifok);
			}else{
				
				WfEngine we = WfEngine.getInstance();
				
				// The first node comes from the cached flow definition.
				String FirstNodeID=WfEngine.getFirstDocUNID(wfid);
				
				vo.setNextNodeID(FirstNodeID);
				// The author becomes the next handler, overriding any NextNodeUser the caller
				// passed.
				vo.setNextNodeUser(author);
				
				vo=we.JumpWF(vo,cn);
				
				WfLog.log(2,"执行流程跳转操作,调用方法webJumpWF2First(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点："+NodeID+",跳转节点："+FirstNodeID+",发送办理人："+author);
			}
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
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
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"webJumpWF2First",e);
			throw new WFException(e); 
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程跳转webJumpWF2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}
	
	/**
	 * 根据用户ID和节点ID撤销其办理人
	 * @param vo EVO 配置信息
	 * @return EVO
	 * @throws WFException
	 */
	public EVO wfWithdrawUser(EVO vo) throws WFException
	{
		// Removes UserID from the current node's handlers. If the node marks its handler as the
		// last one, the node is submitted onwards instead. Otherwise the handler lists and
		// IsLastUser are recomputed and the track record is updated.
		long dst = System.currentTimeMillis();
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String UserID=vo.getUserID();

		WfLog.log(0,"撤销办理人wfWithdrawUser(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";UserID:"+UserID);
			
		if(InstanceID==null||InstanceID.equals("")||NodeID==null||NodeID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||UserID==null||UserID.equals("")){
			WfLog.paramException(this,"wfWithdrawUser",vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}		
			
			// 单引号转义，防止SQL注入
			String sqlWhere="InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'";
			// The same quote-doubled where clause serves the select and the later update.
			String sqlstr="select CurrentNodeUsers,CurrentNodeUser,IsLastUser from wf_instance_node_property where "+sqlWhere;
			Vector vecData=db.performQuery(sqlstr,cn);
			
			// Only the first row is used; no row makes elementAt throw and the call fails with
			// WFException.
			Vector vecRow=(Vector)vecData.elementAt(0);
			String CurrentNodeUsers=(String)vecRow.elementAt(0);
			String CurrentNodeUser=(String)vecRow.elementAt(1);
			String IsLastUser=(String)vecRow.elementAt(2);
			
			// UserID must be one of CurrentNodeUsers; otherwise the method fails without any
			// change.
			if(CurrentNodeUsers==null||CurrentNodeUsers.equals("")||!StringUtils.isPartOf(CurrentNodeUsers,UserID,";")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("撤销人非当前节点办理人范围，无法撤销!");
				return vo;
			}
			
			// When IsLastUser is "1" the node is submitted onwards through submitNextNode. This
			// path commits and returns early, so the timing log is skipped.
			if(IsLastUser!=null && IsLastUser.equals("1")){
				vo = WfEngine.getInstance().submitNextNode(vo, cn);
				if(bClose&& !WfPropertyManager.getInstance().autocommit){		
					cn.commit();
				}
				return vo;
			}
			
			// Example: CurrentNodeUsers "a;b;c" with UserID "b" becomes "a;c".
			CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers, UserID, ";");
			
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			String NodeTransactType = wnp.NodeTransactType;
			// One trailing ';' is removed so the handler can be compared with UserID as a plain
			// value.
			if(CurrentNodeUser!=null && CurrentNodeUser.endsWith(";"))
				CurrentNodeUser=CurrentNodeUser.substring(0, CurrentNodeUser.length()-1);
			// For NodeTransactType "2" or "5", if the removed user was the handler, the first
			// remaining user takes over; otherwise the handler is unchanged. Other types remove
			// UserID from the handler list. Example: users "a;c" after removal and handler "b"
			// with type "2" give handler "a".
			if(NodeTransactType.equals("2")||NodeTransactType.equals("5")){
				if(CurrentNodeUser.equals(UserID)){
					CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers, ";");
				}
			}else{
				CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser, UserID, ";");
			}
			
			// Exactly one remaining user gives IsLastUser "1"; any other count gives "0".
			if(StringUtils.getElementsNUM(CurrentNodeUsers,";")==1)
				IsLastUser="1";
			else
				IsLastUser="0";
			
			//更新当前节点办理人		
			Vector vecFields=new Vector();
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			vecFields.addElement(new Field("IsLastUser",IsLastUser));		
			
			// Both lists are stored with a trailing ';', the format the other operations read
			// back.
			db.doUpdate("wf_instance_node_property",vecFields,sqlWhere,cn);
			
			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("节点撤销办理人提交成功");

			vo.setNextNodeID(NodeID);
			vo.setNextNodeName(wnp.NodeName);
			vo.setNextNodeUser(CurrentNodeUser);
			
			//记录撤销人节点审批痕迹
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(wnp.NodeName);
			votmp.setNextNodeID(NodeID);
			votmp.setNextNodeName(wnp.NodeName);
			
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentNodeUser);
			
			votmp.setTip("执行撤销办理人操作");
			votmp.setOrgid(vo.getOrgid());
			
			// The track record is updated with the operator as acting user and the remaining
			// handler as next user.
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
		
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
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
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"wfWithdrawUser",e);
			throw new WFException(e);
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}
    /**
     * 删除一个流程实例
     * @param vo EVO 配置信息
     * @return EVO
     * @throws WFException
     */
    public EVO wfDelInstance(EVO vo) throws WFException{

    	
    	// Deletes an instance through WfEngine.wfDelSpecialDoc inside the usual connection and
    	// transaction handling; the engine's returned EVO is the result.
    	long dst = System.currentTimeMillis();
    	
    	String InstanceID=vo.getInstanceID();
    	
		WfLog.log(0,"删除实例wfDelInstance(),InstanceID:"+InstanceID);
			
		if(InstanceID==null||InstanceID.equals("")){
			WfLog.paramException(this,"wfDelInstance",vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：删除实例wfDelInstance(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			vo=WfEngine.getInstance().wfDelSpecialDoc(vo,cn);
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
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
			WfLog.runtimeException(this,"wfDelInstance",e);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("删除实例失败");
			throw new WFException(e);
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0,"执行操作：删除实例wfDelInstance(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
    }

	
	// Returns the engine's map of form fields controlled at the instance's node. A missing
	// InstanceID gives an empty map.
	public HashMap getNodeControlFormField(EVO vo) throws WFException{
		
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		
		WfLog.log(0, "获取节点表单可控字段信息getNodeControlFormField()," +
				"InstanceID:"+InstanceID);
		
		HashMap hm = new HashMap();
		
		if(InstanceID == null || InstanceID.equals("")){
			WfLog.paramException(this,"getNodeControlFormField",vo);

			WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return hm;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			hm = we.getNodeControlFormField(vo,cn);
		} catch (Exception e) {
			// Failures are wrapped without logging or rollback, since this call only reads.
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return hm;
	}
	
	// Saves the current instance's data through WfEngine.wfSaveJob. InstanceID and orgid are
	// required, and the engine's EVO is returned.
	public EVO wfSaveJob(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();
		String orgid = vo.getOrgid();
		
		WfLog.log(0, "保存当前实例wfSaveJob(),InstanceID:"+InstanceID+"；" +
				"FormFlow:"+FormFlow);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| orgid == null || orgid.equals("")){
			WfLog.paramException(this,"wfSaveJob",vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：保存当前实例wfSaveJob()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		
		Connection cn = null;
		
		boolean bClose = true;
		
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			// The engine's returned EVO replaces vo and is what the caller receives.
			vo = we.wfSaveJob(vo,cn);
			
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			if(cn != null && bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit)
					{
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this,"wfSaveJob",e);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("保存实例失败");
			throw new WFException(e);
		}
		finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：保存当前实例wfSaveJob()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return vo;
	}
	
	// Saves several instances on one connection, like the batch submit. Each paramMap value is an
	// EVO, null values are skipped, entries without InstanceID are marked failed but kept, and
	// userObject SQL runs afterwards in the same transaction.
	public List wfBatchSaveJob(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		List al = new ArrayList();	
		
		WfLog.log(0, "批量保存当前实例wfBatchSaveJob()");
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		
		Connection cn = null;
		
		boolean bClose = true;
		
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			
			// The key only locates the entry; the InstanceID checked is the one inside the entry.
			Iterator it = vo.paramMap.keySet().iterator();
			while(it.hasNext()){
				EVO obj = null;
				String InstanceID = (String)it.next();
				obj = (EVO)vo.paramMap.get(InstanceID);
				if(obj == null){
					continue;
				}
				InstanceID = obj.getInstanceID();
				WfLog.log(0,"处理批量保存任务，实例号："+InstanceID);
				if(InstanceID == null || InstanceID.equals("")){
					obj.setSign(EVO.SIGN_FAIL);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				}
				else{
					obj = we.wfSaveJob(obj,cn);
				}
				al.add(obj);
			}
			
			/*
			 * 执行批量sql
			 */
			if(vo.getUserObject() != null && vo.getUserObject() instanceof Vector){
				// The extra statements run after every save, so a failing statement rolls back all
				// saves on an own connection.
				db.performBathSql((Vector)vo.getUserObject(), cn);
			}
			
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			if(cn != null && bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit)
					{
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this,"wfBatchSaveJob",e);
			throw new WFException(e);
		}
		finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：批量保存当前实例wfBatchSaveJob()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return al;
	}
	
	// Returns the engine's map of actions allowed at the node. With missing parameters a default
	// map with track and viewcomment set to "1" is returned; otherwise the engine's map replaces
	// it.
	public HashMap getNodeControlFormAction(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		String NodeID = vo.getNodeID(); 
		
		HashMap hm = new HashMap();
		hm.put("track","1");
		hm.put("viewcomment","1");
		
		WfLog.log(0, "获取节点表单具有权限操作信息getNodeControlFormAction()," +
				"InstanceID:"+InstanceID+";CurrentUserID:"+UserName+"; NodeID:" + NodeID);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| UserName == null || UserName.equals("")
				|| NodeID == null || NodeID.equals("") ){
			WfLog.paramException(this,"getNodeControlFormAction",vo);

			WfLog.log(0, "执行操作：获取节点表单具有权限操作信息getNodeControlFormAction()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return hm;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			// The defaults put above are discarded here; only the engine's map is returned.
			hm = we.getNodeControlFormAction(vo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单具有权限操作信息getNodeControlFormAction()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return hm;
	}
	
	/**
	 * 获得节点用户输入的意见
	 * @param evo
	 * @return CommentVO
	 * @throws WFException
	 */
	public CommentVO getUserComment(EVO evo) throws WFException {
		
		// Reads the user's comment for an instance. InstanceID and user id come from the CommentVO
		// inside evo, not from evo's own fields.
		CommentVO cvo = evo.getCommentVO();
		
		long dst = System.currentTimeMillis();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "获取节点用户输入的意见getUserComment()," +
				"InstanceID:"+InstanceID+";userID:"+userID);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("")){
			WfLog.paramException(this,"getUserComment",cvo);

			WfLog.log(0, "执行操作：获取节点用户输入的意见getUserComment()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			// Invalid input returns the CommentVO unchanged rather than an empty one.
			return cvo;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(evo.getConnection() != null){
				cn = evo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			cvo = we.getUserComment(cvo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点用户输入的意见getUserComment()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return cvo;
	}
	
	/**
	 * 获得流程当前所有的意见列表
	 * @param vo
	 * @return Vector
	 * @throws WFException
	 */
	public Vector getAllComments(EVO vo) throws WFException {
		
		// Returns all comments of an instance from the engine. InstanceID and user id are taken
		// from the CommentVO, and invalid input gives an empty Vector.
		long dst = System.currentTimeMillis();
		
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "获取当前实例所有的意见列表getAllComments(),InstanceID:"+InstanceID+";userID:"+userID);
		
		Vector vecResult = new Vector();
		
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("") ){
			WfLog.paramException(this,"getAllComments",vo);
			WfLog.log(0, "执行操作：获取当前实例所有的意见列表getAllComments()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return vecResult;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			
			vecResult = we.getAllComments(cvo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取当前实例所有的意见列表getAllComments()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return vecResult;
	}
	
	/**
	 * 填写用户意见并提交
	 * @param vo
	 * @return boolean
	 * @throws WFException
	 */
	public boolean setComment(EVO vo) throws WFException {
		
		// Saves a comment through the engine. Content, instance and user must all be non-empty;
		// otherwise false is returned without touching the database.
		long dst = System.currentTimeMillis();
		
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "填写意见提交setComment(),InstanceID:"+InstanceID+";userID:"+userID);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("") 
				|| cvo.getCommentContent() == null || cvo.getCommentContent().equals("")){
			WfLog.paramException(this,"setComment",vo);
			WfLog.log(0, "执行操作：填写意见提交setComment()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return false;
		}
		boolean result = false;
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			// The engine's boolean is returned as is; the commit runs whatever its value.
			result = we.setComment(cvo,cn);
			
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			if(cn != null && bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit)
					{
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：填写意见提交setComment()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return result;
	}
	
	// Asks the engine for the possible next nodes of the current node.
	public EVO getNextNodeList(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();

		EVO obj = new EVO();
		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		WfLog.log(0, "获取下一节点列表getNextNodeList()," + "InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID + "; NodeID:"
				+ NodeID);

		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNextNodeList", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("无效的参数");
			WfLog.log(0, "执行操作：获取下一节点列表getNextNodeList()," + "用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			
			// The current node's cached property is put in vo's userObject before the call, so the
			// engine can read it from vo.
			vo.setUserObject(wnp);
			
			obj = we.getNextNodeList(vo, cn);

		} catch (Exception e) {
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取下一节点列表getNextNodeList()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

    /**
     * Returns the users that can handle the given node of the instance, as
     * computed by the workflow engine.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and optionally a connection
     * @return the engine's result, or an EVO with sign 1 when the parameters are invalid
     */
    public EVO getNodeUserList(EVO vo) throws WFException {
        // Returns the engine's list of users for the given node. A missing InstanceID, NodeID or
        // CurrentUserID gives a failed EVO with a short invalid-parameter tip.
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0,
                "获取节点办理用户列表getNodeUserList(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
                        + "; NodeID:" + NodeID);
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getNodeUserList", vo);
            obj.setSign(EVO.SIGN_FAIL);
            obj.setTip("无效的参数");
            WfLog.log(0,
                    "执行操作：获取节点办理用户列表getNodeUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return obj;
        }
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            WfEngine we = WfEngine.getInstance();
            obj = we.getNodeUserList(vo, cn);

        } catch (Exception e) {
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取节点办理用户列表getNodeUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }

    /**
     * Puts the current users of the instance's node, mapped to their names,
     * into the paramMap of the given vo.
     *
     * @param vo carries InstanceID, NodeID and optionally a connection
     * @return the same vo, with sign and tip set
     */
    public EVO getInstanceNodeUserList(EVO vo) throws WFException {
        // Fills vo.paramMap with the current node's handlers, id to display name, read from
        // CurrentNodeUsers; vo itself is returned with sign and tip.
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        vo.getOrgid();
        WfLog.log(0,
                "获取当前实例当前节点办理用户列表getInstanceNodeUserList(),InstanceID:" + InstanceID
                        + "; NodeID:" + NodeID);
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")) {
            WfLog.paramException(this, "getInstanceNodeUserList", vo);
            vo.setSign(EVO.SIGN_FAIL);
            vo.setTip("无效的参数");
            WfLog.log(0,
                    "执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"
                            + (System.currentTimeMillis() - dst) + "毫秒");
            return vo;
        }
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            SqlStr = "select CurrentNodeUsers from wf_instance_node_property where InstanceID='"
                    + InstanceID.replace("'", "''") + "' and NodeID='" + NodeID.replace("'", "''") + "'";
            Vector vecData = db.performQuery(SqlStr, cn);
            // A query that finds no row is reported as failure rather than thrown.
            if (vecData != null && vecData.size() > 0) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                String CurrentNodeUsers = (String) vecRow.elementAt(0);
                // Example: "a;b;" yields keys a and b; the tokenizer ignores empty pieces.
                StringTokenizer st = new StringTokenizer(CurrentNodeUsers, ";");
                OrgClass orgclass = OrgClass.getInstance();
                while (st.hasMoreElements()) {
                    String s = (String) st.nextElement();
                    vo.paramMap.put(s, orgclass.getUserNameByUserID(s, cn));
                }
                vo.setSign(EVO.SIGN_SUCCESS);
                vo.setTip("读取当前实例当前节点办理用户列表成功");
            } else {
                vo.setSign(EVO.SIGN_FAIL);
                vo.setTip("无法获取实例信息");
            }
        } catch (Exception e) {
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"
                        + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * Returns the users that the given node can send copies to.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and optionally a connection
     * @return an EVO whose paramMap maps user ids to names
     * @throws WFException when reading the node settings fails
     */

    public EVO getAnnounceUserList(EVO vo)
            throws WFException {
        // Lists the users the node may copy the document to. The free-routing node allows any
        // user, with Exb true. For other nodes NodeAnnounceSet decides: null or "0" gives an empty
        // list, "1" allows any user, and other values expand NodeAnnounceUser into id-to-name
        // pairs.
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0,
                "获取节点抄送用户列表getAnnounceUserList(),InstanceID:" + InstanceID + ";CurrentUserID:"
                        + CurrentUserID + "; NodeID:" + NodeID);
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getAnnounceUserList", vo);
            WfLog.log(0,
                    "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            obj.setSign(EVO.SIGN_FAIL);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
            return obj;
        }

        String SqlStr = "";
        String strTemp = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        OrgClass orgclass = OrgClass.getInstance();
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            if (NodeID.equals("wffreerouter")) {
                obj.setMulteitFlag("1");
                obj.setExb(true);
                WfLog.log(0,
                        "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"
                                + (System.currentTimeMillis() - dst) + "毫秒");
                return obj;
            } else {
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
                obj.setMulteitFlag("n");
                // This return happens inside the try, so finally still frees an own connection,
                // but the timing log at the end is skipped.
                if (wnp.NodeAnnounceSet == null || wnp.NodeAnnounceSet.equals("0")) {
                    return obj;
                } else if (wnp.NodeAnnounceSet.equals("1")) {
                    obj.setExb(true);
                } else {
                    // The configured list is trimmed and expanded with compute setting "0", and
                    // each id is mapped to its name for the caller's orgid.
                    String orgid = vo.getOrgid();
                    StringTokenizer st = new StringTokenizer(orgclass
                            .convertPersonsList_str(vo, wnp.NodeAnnounceUser == null ? "" : wnp.NodeAnnounceUser.trim(), "0", cn), ";");
                    while (st.hasMoreElements()) {
                        strTemp = (String) st.nextElement();
                        obj.paramMap.put(strTemp,
                                orgclass.getNameByID(orgid, strTemp, cn));
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "getAnnounceUserList", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"
                        + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }

    /**
     * Sends a copy of the instance's node to the users in AnnounceUser (or
     * UserName when AnnounceUser is empty) and notifies them.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and the receiving users
     * @return true when sent, false when the parameters are invalid
     */
    public boolean sendAnnounce(EVO vo) throws WFException {
        // Copies the node to AnnounceUser, or to UserName when AnnounceUser is empty. The users
        // are added to the node's AllReadersList and AnnounceUser columns, and a type "1" message
        // is sent to them.
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        String orgid = vo.getOrgid();
        String AnnounceUser = vo.getAnnounceUser();
        if (AnnounceUser == null || AnnounceUser.equals("")) AnnounceUser = vo.getUserName();
        WfLog.log(0,
                "发送节点抄送sendAnnounce(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
                        + "; NodeID:" + NodeID + "; AnnounceUser:" + AnnounceUser);
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("") || AnnounceUser == null
                || AnnounceUser.equals("")) {
            WfLog.paramException(this, "sendAnnounce", vo);
            WfLog.log(0,
                    "执行操作：发送节点抄送sendAnnounce(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return false;
        }
        boolean bResult = false;

        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true; // 是否由方法来关闭连接对象
        OrgClass orgclass = OrgClass.getInstance();
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            // A missing orgid is read from the instance, so the id expansion and the message use
            // the instance's organisation.
            if (orgid == null || orgid.equals("")) {
                SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"
                        + InstanceID.replace("'", "''") + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                orgid = ((Vector) vecData.elementAt(0)).elementAt(0).toString();
                vo.setOrgid(orgid);
            }

            // The given users are expanded to a ';'-separated id list using vo and its paramMap.
            AnnounceUser = orgclass.convertPersonsList_str_ids(vo, AnnounceUser, vo.paramMap, cn);

            // Columns: 0 WFName, 1 NodeName, 2 AllReadersList, 3 AnnounceUser; names 0 and 1 are
            // used in the message text.
            SqlStr =
                    "select WFName,NodeName,AllReadersList,AnnounceUser from wf_worklist where InstanceID='"
                            + InstanceID.replace("'", "''") + "' and NodeID='" + NodeID.replace("'", "''") + "'";
            Vector vecData = db.performQuery(SqlStr, cn);
            Vector vecRow = (Vector) vecData.elementAt(0);
            // 更新流程实例所有阅读者列表参数
            String AllReadersList = "";
            // Lists are joined with exactly one ';' whether or not the stored value already ends
            // with one. Example: "a;b" plus "c" and "a;b;" plus "c" both give "a;b;c".
            if (vecRow.elementAt(2) == null || vecRow.elementAt(2).toString().equals("")) {
                AllReadersList = AnnounceUser;
            } else {
                if (vecRow.elementAt(2).toString().endsWith(";")) {
                    AllReadersList = vecRow.elementAt(2).toString() + AnnounceUser;
                } else {
                    AllReadersList = vecRow.elementAt(2).toString() + ";" + AnnounceUser;
                }
            }
            // 更新当前流程执行节点当前用户与抄送传入用户
            String AnnounceUser2 = "";
            if (vecRow.elementAt(3) == null || vecRow.elementAt(3).toString().equals("")) {
                AnnounceUser2 = AnnounceUser;
            } else {
                if (vecRow.elementAt(3).toString().endsWith(";")) {
                    AnnounceUser2 = vecRow.elementAt(3).toString() + AnnounceUser;
                } else {
                    AnnounceUser2 = vecRow.elementAt(3).toString() + ";" + AnnounceUser;
                }
            }
            Vector vecFields = new Vector();
            // Both lists are deduplicated and stored with a trailing ';'.
            vecFields.addElement(new Field("AllReadersList",
                    StringUtils.delSameElement(AllReadersList, ";") + ";"));
            vecFields.addElement(new Field("AnnounceUser",
                    StringUtils.delSameElement(AnnounceUser2, ";") + ";"));
            db.doUpdate("wf_instance_node_property", vecFields,
                    "InstanceID='" + InstanceID.replace("'", "''") + "' and NodeID='"
                            + NodeID.replace("'", "''") + "'", cn);
            // 发送抄送通知
            MsgFactory mf = new MsgFactory("1", CurrentUserID, AnnounceUser, "流程<"
                    + (String) vecRow.elementAt(0) + ">现正在办理[" + (String) vecRow.elementAt(1)
                    + "]环节，用户：" + CurrentUserID + "抄送给您查看.", orgid, null);
            // start() is the same hand-off sendMail and sendSMS use, and bResult is set right
            // after it.
            mf.start();
            bResult = true;

            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {
            if (cn != null && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            bResult = false;
            WfLog.runtimeException(this, "sendAnnounce", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：发送节点抄送sendAnnounce(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return bResult;

    }

    /**
     * Returns the flows of the given system and AppID whose wfinitiators is "0",
     * i.e. those that can be started as sub-flows.
     *
     * @param vo carries InstanceID, AppID, NodeID and Sysid
     * @return a vector of EVO, one per matching flow
     * @throws WFException when reading the flow list fails
     */
    public Vector getSubFlow(EVO vo) throws WFException {
        // Lists flows that may be started as sub-flows: flows of the caller's sysid and AppID
        // whose wfinitiators is "0". The name comes from the wfname attribute of each flow map
        // rather than from the map key.
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String AppID = vo.getAppID();
        String NodeID = vo.getNodeID();
        vo.getOrgid();
        WfLog.log(0,
                "调用子流getSubFlow(),InstanceID:" + InstanceID + ";AppID:" + AppID + "; NodeID:"
                        + NodeID);
        Vector vecResult = new Vector();
        if (InstanceID == null || InstanceID.equals("") || AppID == null || AppID.equals("")
                || NodeID == null || NodeID.equals("")) {
            WfLog.paramException(this, "getSubFlow", vo);
            WfLog.log(0,
                    "执行操作：调用子流getSubFlow(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return vecResult;
        }
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true; // 是否由方法来关闭连接对象
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            Map wfMapList = WFCache.getInstance().getWFList();
            Iterator it = wfMapList.keySet().iterator();
            while (it.hasNext()) {
                String wfname = (String) it.next();
                Map wfMap = (HashMap) wfMapList.get(wfname);
                // AppID was checked non-empty above, so the extra null test never excludes a flow
                // here.
                if (((String) wfMap.get("sysid")).equals(vo.getSysid()) && AppID != null) {
                    if (((String) wfMap.get("wfappid")).equals(AppID)
                            && ((String) wfMap.get("wfinitiators")).equals("0")) {
                        EVO obj = new EVO();
                        obj.setWFID((String) wfMap.get("wfid"));
                        obj.setWFName((String) wfMap.get("wfname"));
                        obj.setAppID(AppID);
                        obj.setAppName((String) wfMap.get("wfappname"));
                        obj.setWFMainForm((String) wfMap.get("wfmainformid"));
                        vecResult.addElement(obj);
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "getSubFlow", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：调用子流getSubFlow(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vecResult;
    }

	public EVO SubFlowSetSubmit( EVO vo) throws WFException {
		// Starts a sub-flow from the main instance's current node as the node's NodeUseSubWF
		// allows. "2" creates a separate sub-instance and records that on the main instance. "1"
		// backs up the main node into wf_instance_status, moves the main instance to the
		// sub-flow's first node and suspends it. Any other value fails.
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		String mainInstanceID = vo.getInstanceID();
		String mainNodeID = vo.getNodeID();
		String bizSeqNo = vo.getBizseqno();
		String SubWFBisID = vo.getWFID();
		String currentUserID = vo.getCurrentUserID();
		String orgid = vo.getOrgid();
		String custID2 = vo.getCustID();
		String custName2 = vo.getCustName();
		vo.getSysid();
		
		// The current user is preset as the result's next handler.
		obj.setNextNodeUser(currentUserID);
		WfLog.log(0, "子流设置完毕SubFlowSetSubmit()"
						+ ",mainInstanceID:" + mainInstanceID 
						+ ";WFID:" + SubWFBisID
						+ "; orgid:" + orgid 
						+ "; CurrentUserID:" + currentUserID);

		if (!(mainInstanceID == null || mainInstanceID.equals(""))
				&& !(SubWFBisID == null || SubWFBisID.equals(""))
				&& !(orgid == null || orgid.equals(""))
				&& !(currentUserID == null || currentUserID.equals(""))) {

			String SqlStr = "";
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;

			try {
				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				WfLog.log(2,"调用子流,调用方法SubFlowSetSubmit(),主流程实例号："
								+ mainInstanceID + ",当前机构：" + orgid 
								+ ",当前用户：" + currentUserID 
								+ ",子流标识：" + SubWFBisID);
				
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(mainNodeID);
				String NodeUseSubWF = wnp.NodeUseSubWF;
				if (NodeUseSubWF != null && NodeUseSubWF.equals("2")){
					// 子流程跳转
					String nowtime = DatetimeUtils.getNowDateTimeString();
					String NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
					EVO votmp = new EVO();
					votmp.setWFID(SubWFBisID);
					votmp.setCurrentUserID(vo.getCurrentUserID());
					votmp.setOrgid(orgid);
					votmp.setBizseqno(bizSeqNo);
					votmp.setCustID(custID2);
					votmp.setCustName(custName2);
					// The sub-instance is created with the main instance id as its ClientSign,
					// carrying over business number, customer and system ids.
					votmp.setClientSign(mainInstanceID);
					votmp.setSysid(vo.getSysid());
					// Creation goes through this class's initializeWFWholeDocUNID, which passes
					// the EVO to the engine without this method's connection.
					votmp  = this.initializeWFWholeDocUNID(votmp);
					// 更新子流程实例的wf_instance_node_property表
					Vector vecFields =  new Vector();
					vecFields.addElement(new Field("NodeStartTime",nowtime));
					vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
					vecFields.addElement(new Field("NodeAcceptTime","-"));
					vecFields.addElement(new Field("IsProcessed","1"));
					// The new sub-instance's node row gets the start time, a planned end from
					// duration code "D3", no accept time and IsProcessed "1".
					db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='" + escapeSql(votmp.getInstanceID()) +"'",cn);
					
					obj = votmp;
					obj.setSign(EVO.SIGN_SUCCESS);
					obj.setTip("子流程调用成功");
					
					// Exs carries the sub-instance id, so the action record written next can name
					// it.
					vo.setExs(obj.getInstanceID());//子流程实例号
					this.wfTrackNodeRecord(vo,cn);
				}
				else if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
					// 如果子流程设置为不跳转
					SqlStr = "select SubLevel from wf_instance_status "
							+ "where InstanceID='" + escapeSql(mainInstanceID) + "'";
					// SubLevel counts nesting in wf_instance_status. Example: a stored "2" becomes
					// "3"; no row gives "1".
					Vector vecData = db.performQuery(SqlStr, cn);
					String SubLevel = "";
					if (vecData.size() > 0) {
						SubLevel = (String) (((Vector)vecData.elementAt(0)).elementAt(0));
						int k = Integer.parseInt(SubLevel);
						k += 1;
						SubLevel = String.valueOf(k);
					} else {
						SubLevel = "1";
					}

					Vector vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID", mainInstanceID));
					vecFields.addElement(new Field("SubLevel", SubLevel));
					
					// 查找当前主流程节点的信息用于备份
					Vector vecRow = new Vector();
					// These are the node-property column names to back up; performQueryMap returns
					// each row as a map from these names to values.
					vecRow.addElement("PreNodeName");
					vecRow.addElement("PreNodeID");
					vecRow.addElement("NodeName");
					vecRow.addElement("NodeID");
					vecRow.addElement("NodeSign");
					vecRow.addElement("NodeActionList");
					vecRow.addElement("NodeRequest");
					vecRow.addElement("NodeUserModifyType");
					vecRow.addElement("NodeNumber");
					vecRow.addElement("WFNodeFormID");
					vecRow.addElement("WFNodeFormFlow");
					vecRow.addElement("NodeRecallSet");
					vecRow.addElement("NodeChangeSet");
					vecRow.addElement("NodeReturnBackSet");
					vecRow.addElement("NodeUrgeSet");
					vecRow.addElement("NodeAnnounceSet");
					vecRow.addElement("NodeStartTime");
					vecRow.addElement("NodePlanEndTime");
					vecRow.addElement("NodeAcceptTime");
					vecRow.addElement("CurrentNodeUsers");
					vecRow.addElement("CurrentNodeUser");
					vecRow.addElement("CurrentNodeProcessors");
					vecRow.addElement("PreProcessorList");
					vecRow.addElement("IsLastUser");

					vecData = db.performQueryMap("wf_instance_node_property",
							vecRow, "InstanceID='" + escapeSql(mainInstanceID) + "' and NodeID='" + escapeSql(mainNodeID) + "'",
							cn);
					// Only the first matching row is used; no row makes elementAt throw and the
					// whole step rolls back.
					HashMap hm = (HashMap) vecData.elementAt(0);
					// Each value is copied under the same column name into the wf_instance_status
					// row being built.
					vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
					vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
					vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
					vecFields.addElement(new Field("NodeID", (String) hm.get("NodeID")));
					vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
					vecFields.addElement(new Field("NodeActionList",(String) hm.get("NodeActionList")));
					vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
					vecFields.addElement(new Field("NodeUserModifyType",(String) hm.get("NodeUserModifyType")));
					vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
					vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
					vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
					vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
					vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
					vecFields.addElement(new Field("NodeReturnBackSet",(String) hm.get("NodeReturnBackSet")));
					vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
					vecFields.addElement(new Field("NodeAnnounceSet",(String) hm.get("NodeAnnounceSet")));
					vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
					vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
					vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
					vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
					vecFields.addElement(new Field("CurrentNodeUser",(String) hm.get("CurrentNodeUser")));
					vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
					vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
					vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
					
					//把当前主流程节点备份到子流程表
					db.doInsert("wf_instance_status", vecFields, cn);
					
					// 获取子流程的第一个节点NodeID
					String FirstDocUNID = WfEngine.getFirstDocUNID(SubWFBisID);
					// The sub-flow's first node comes from the cached definition, and its name is
					// returned as the next node.
					VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(FirstDocUNID);
					
					obj.setNextNodeID(FirstDocUNID);
					obj.setNextNodeName(wnp2.NodeName);

					// 更新主流程的实例表的信息,并把PreNodeID设为WFBEGIN
					vecFields = new Vector();
					// The main instance's node row is rewritten to the sub-flow's first node, with
					// "WFBEGIN" as previous node, NodeNumber "1" and the current user as sole
					// handler.
					vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));
					vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
					vecFields.addElement(new Field("NodeName", wnp2.NodeName));
					vecFields.addElement(new Field("NodeID", FirstDocUNID));
					vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));
					vecFields.addElement(new Field("NodeStatus", "0"));
					vecFields.addElement(new Field("NodeActionList", ""));
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeNumber", "1"));
					vecFields.addElement(new Field("NodeRecallSet", "0"));
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUseSubWF", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					vecFields.addElement(new Field("CurrentNodeUsers",currentUserID + ";"));
					vecFields.addElement(new Field("CurrentNodeUser",currentUserID + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", ""));
					vecFields.addElement(new Field("PreProcessorList",currentUserID));
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));

					db.doUpdate("wf_instance_node_property", vecFields,"InstanceID='" + escapeSql(mainInstanceID)+ "' and NodeID='" + escapeSql(mainNodeID)+ "'",cn);

					// 挂起当前流程，把IsWFSet置5，表示已挂起
					vecFields = new Vector();
					vecFields.addElement(new Field("IsWFSet", "5"));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+ escapeSql(mainInstanceID) + "'", cn);

					// wftrack中的处理
					WfTrack wt = WfTrack.getInstance();
					EVO votmp = new EVO();
					votmp.setInstanceID(mainInstanceID);
					votmp.setNodeID(mainNodeID);
					votmp.setNodeName(wnp.NodeName);
					votmp.setCurrentUserID(currentUserID);
					votmp.setNextNodeUser("-");
					votmp.setTip("开始调用子流程处理，主流程被挂起.");
					votmp.setOrgid(orgid);
					// The main node's track record is updated with "-" as next user.
					wt.wfTrackUpdateNodeReord(votmp, cn);

					obj.setSign(EVO.SIGN_SUCCESS);
					obj.setTip("子流程设置成功");
				}
				else {
					// Any NodeUseSubWF value other than "1" or "2", including null, lands here and
					// changes nothing.
					obj.setSign(EVO.SIGN_FAIL);
					obj.setTip("流程设置不允许调用子流");
				}
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}

			} catch (Exception e) {
				// Rollback and freeing apply only to a connection opened here; a caller's
				// connection is left untouched.
				if (cn != null){
					try {
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("子流程设置失败");
				WfLog.runtimeException(this,"SubFlowSetSubmit",e);
				throw new WFException(e);
			} finally {
				if (cn != null) {
					if (bClose){
						try {
       						db.freeConnection(cn);
       					} catch (Exception e) {
       						WfLog.log(4,"释放当前数据库连接时出现异常");
       						e.printStackTrace();
       					}
					}
				}
			}
		}else {
			WfLog.paramException(this,"SubFlowSetSubmit",vo);
			obj.setSign(EVO.SIGN_FAIL);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		WfLog.log(0, "执行操作：子流设置完毕SubFlowSetSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}

    // 设置流程审批状态
	public EVO setSPStatus( EVO vo) throws WFException {
		// Writes the approval status of an instance. InstanceID and SPStatus are required, and a
		// new EVO with sign and tip is returned.
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置流程审批状态setSPStatus(),InstanceID:"+vo.getInstanceID()+";SPStatus:"+vo.getSPStatus());
		if (!(vo.getInstanceID() == null || vo.getInstanceID().equals(""))
				&& !(vo.getSPStatus() == null || vo.getSPStatus().equals(""))) {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {

				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				WfLog.log(2,"设置流程审批状态,调用方法setSPStatus()，实例号："+ vo.getInstanceID());
				
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("SPStatus", vo.getSPStatus()));

				// The id is quote-doubled by escapeSql because doUpdate receives the where clause
				// as text.
				db.doUpdate("wf_instance_whole_property", vecFields,"InstanceID='" + escapeSql(vo.getInstanceID()) + "'", cn);
				obj.setSign(EVO.SIGN_SUCCESS);
				obj.setTip("设置流程审批状态成功");
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}
			} catch (Exception e) {
				if (cn != null) {
					try {
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("设置流程审批状态失败");
				WfLog.runtimeException(this,"setSPStatus",e);
				throw new WFException(e);
			} finally {
				if (cn != null) {
					if (bClose){
						try{
							db.freeConnection(cn);
						}catch (Exception e){
							WfLog.log(4,"释放当前数据库连接时出现异常");
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			WfLog.paramException(this,"setSPStatus",vo);
			obj.setSign(EVO.SIGN_FAIL);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		WfLog.log(0, "执行操作：设置流程审批状态setSPStatus(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}



	// Writes the application data sign of an instance; InstanceID and AppSign are required.
	public EVO setAppSign( EVO vo) throws WFException {
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置应用数据标识setAppSign(),InstanceID:"+vo.getInstanceID()+";AppSign:"+vo.getAppSign());
		if (!(vo.getInstanceID() == null || vo.getInstanceID().equals(""))
				&& !(vo.getAppSign() == null || vo.getAppSign().equals(""))) {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {

				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("AppSign", vo.getAppSign()));

				db.doUpdate("wf_instance_whole_property", vecFields,
						"InstanceID='" + escapeSql(vo.getInstanceID()) + "'", cn);
				obj.setSign(EVO.SIGN_SUCCESS);
				obj.setTip("设置应用数据标识成功");
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}
			} catch (Exception e) {
				if (cn != null) {
					try {
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("设置应用数据标识失败");
				WfLog.runtimeException(this,"setAppSign",e);
				throw new WFException(e);
			} finally {
				if (cn != null) {
					if (bClose){
						try{
							db.freeConnection(cn);
						}catch (Exception e){
							WfLog.log(4,"释放当前数据库连接时出现异常");
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			WfLog.paramException(this,"setAppSign",vo);
			obj.setSign(EVO.SIGN_FAIL);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		  WfLog.log(0, "执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}

	/**
	 * 得到当前引擎的版本号等信息
	 * @return String 当前引擎的版本
	 */

	public String getWorkFlowVersion() {
		// Returns a fixed version string; no database or cache is involved.
		return "echain workflow v3.0";
	}

	// Doubles single quotes for concatenation into SQL literals and passes null through. Example:
	// "ab'c" becomes "ab''c".
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * 清空流程定义的所有信息
	 * @return boolean 清空成功true，清空不成功，false
	 */
	public boolean ClearAllWF() {
		// Delegates to WfManager and returns whether clearing succeeded.
		return WfManager.getInstance().ClearAllWF();
	}

	/**
	 * 删除某个流程定义的所有信息
	 * @param wfid String 当前流程标识ID
	 * @return boolean 删除成功true，删除不成功，false
	 */
	public boolean DelWF(String wfid) {
		// Delegates to WfManager for one flow definition.
		return WfManager.getInstance().DelWF(wfid);
	}

	/**
	 * 清空所有节点实例的信息
	 * @return boolean 清空成功true，清空不成功，false
	 */
	public boolean ClearAllWFInstance() {
		// Delegates to WfManager for all instances.
		return WfManager.getInstance().ClearAllWFInstance();
	}

	/**
	 * 删除某个节点所有信息
	 * @param wfid String 当前流程节点实例ID
     * @return boolean 删除成功true，删除不成功，false
	 */
	public boolean DelInstance(String wfid) {
		// Delegates to WfManager with the given id.
		return WfManager.getInstance().DelInstance(wfid);
	}

   /**
    * 获取流程活动节点列表
    * @param vo 封装参数
    * @return 节点列表信息
    * @throws WFException
    */
   public HashMap getWFNodeList(EVO vo) throws WFException{
       // Returns the activity nodes of a flow as NodeID to NodeName. WFID is used when given;
       // otherwise it is read from the instance. Only nodes with NodeType "A" are included.
       long dst = System.currentTimeMillis();
       HashMap hm = new HashMap();
       String InstanceID = vo.getInstanceID();
       String WFID = vo.getWFID();
       WfLog.log(0, "获取流程节点列表getWFNodeList()" + ",InstanceID:"+InstanceID+";WFID:"+WFID);
       if((InstanceID != null && !InstanceID.equals("")) || (WFID != null && !WFID.equals(""))) {
           DbControl db = DbControl.getInstance();
           Connection cn = null;
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
               }
               // The instance lookup expects a row; no row makes elementAt throw and the call
               // fails with WFException.
               if(WFID ==null || WFID.equals("")){
                 String SqlStr = "select WFID from wf_instance_whole_property where InstanceID='" + InstanceID.replace("'", "''") + "'";
                 Vector vecData = db.performQuery(SqlStr,cn);
                 Vector vecRow = (Vector)vecData.elementAt(0);
                 WFID = (String)vecRow.elementAt(0);
                }
                // The node ids come from the cached flow's nodeList, and each is resolved through
                // the node cache.
                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                String NodeType = "";
                //节点名称
                for(int i=0;i<wwp.nodeList.size();i++){
                    VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty((String)wwp.nodeList.get(i));
                   NodeType = wnp.NodeType;
                   if(NodeType !=null && NodeType.equals("A")){
                     hm.put(wnp.NodeID,wnp.NodeName);
                   }//end if(NodeType)活动节点类型
                }
               
           }catch(Exception e){
               WfLog.runtimeException(this, "getWFNodeList", e);
               throw new WFException(e);
           }finally{
               if(cn != null && bClose){
                   try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
               }
           }
       }else{
           WfLog.paramException(this, "getWFNodeList", vo);
           // With neither id, a one-entry map holding "WFEND" is returned instead of an empty one.
           hm.put("WFEND","流程结束");
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：获取流程节点列表getWFNodeList()"+",用时:"+(det-dst)+"毫秒");
       return hm;
   }
   
   /**
    * 根据实例号获取流程当前节点
    * @param vo 包含实例号等参数
    * @return 获取当前节点的相关信息
    * @throws WFException
    */
   public Map getCurrentNode(EVO vo) throws WFException{
       // Returns the engine's description of the instance's current node. An invalid id gives an
       // empty map and a failed sign on vo.
       Map hm = new HashMap();
       long dst = System.currentTimeMillis();
       String InstanceID = vo.getInstanceID();
       WfLog.log(0, "根据实例号获取流程当前节点getCurrentNode()" + ",InstanceID:"+InstanceID);
       if(InstanceID != null && !InstanceID.equals("")) {
           DbControl db = DbControl.getInstance();
           WfEngine we = WfEngine.getInstance();
           Connection cn = null;
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
                   vo.setConnection(cn);
               }
               // The connection opened here was stored in vo above, so the engine could also reach
               // it through vo.
               hm = we.getCurrentNode(InstanceID,cn);
           }catch(Exception e){
               WfLog.runtimeException(this, "getCurrentNode", e);
               vo.setSign(EVO.SIGN_FAIL);
               vo.setTip("根据实例号获取流程当前节点getCurrentNode()失败" );
               throw new WFException(e);              
           }finally{
               if(cn != null && bClose){
                   try {
                       db.freeConnection(cn);
                   } catch (Exception e) {
                       WfLog.log(4,"释放当前数据库连接时出现异常");
                       e.printStackTrace();
                   }
               }
           }
       }else{
           WfLog.paramException(this, "getCurrentNode", vo);
           vo.setSign(EVO.SIGN_FAIL);
           vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！" );
           long det = System.currentTimeMillis();
           WfLog.log(0, "执行操作：根据实例号获取流程当前节点getCurrentNode()参数异常"+",用时:"+(det-dst)+"毫秒");
           return hm;
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：根据实例号获取流程当前节点getCurrentNode()"+",用时:"+(det-dst)+"毫秒");
       return hm;	   
   }
   
   //获取流转记录信息
   public List getWFTreatedNodeList(EVO vo) throws WFException{
       // Lists each node the instance has visited, once, in order of first visit, with handler ids
       // and names. NodeID defaults to the current node, whose configured users are attached to
       // every entry as currentnodeuserslist.
       long dst = System.currentTimeMillis();
       List al = new ArrayList();
       String InstanceID = vo.getInstanceID();
       String NodeID = vo.getNodeID();
       String orgid = vo.getOrgid();
       WfLog.log(0, "获取流程已办理节点列表getWFTreatedNodeList()" + ",InstanceID:"+InstanceID+";NodeID:"+NodeID);
       if(InstanceID != null && !InstanceID.equals("")){
           DbControl db = DbControl.getInstance();
           Connection cn = null;
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
               }
               if(NodeID ==null || NodeID.equals("")){
               //获取当前节点
               String SqlStr = "select NodeID from wf_instance_node_property where InstanceID='" + InstanceID.replace("'", "''") + "'";
               Vector vecData = db.performQuery(SqlStr,cn);
               Vector vecRow = (Vector)vecData.elementAt(0);
               NodeID = (String)vecRow.elementAt(0);
               }
               // The current node's configured users are read once and shared by every entry.
               String currentnodeuserslist = WFCache.getInstance().getNodeProperty(NodeID).NodeUsersList;
               OrgClass orgclass = OrgClass.getInstance();
               Map hmtmp = new HashMap();
               // Records are ordered by start time, and hmtmp marks nodes already listed, so later
               // visits of a node are skipped.
               String SqlStr = "select NodeID,NodeName,NodeNumber,CurrentNodeUser from wf_node_record where InstanceID='"
                	+ InstanceID.replace("'", "''") + "' order by nodestarttime";
               Vector vecData = db.performQuery(SqlStr,cn);
               for(int i=0;i<vecData.size();i++){
                   Vector vecRow = (Vector)vecData.elementAt(i);
                   String nodeid = (String)vecRow.elementAt(0);
                   if(hmtmp.get(nodeid) == null){
                       Map hm = new HashMap();
                       hm.put("nodeid",nodeid);
                       hm.put("nodename",vecRow.elementAt(1));
                       hm.put("currentnodeuserslist",currentnodeuserslist);
                       hm.put("nodeuserslist",WFCache.getInstance().getNodeProperty(nodeid).NodeUsersList);
                       // A null or "1" NodeNumber takes the handlers from the record's
                       // CurrentNodeUser; other values gather distinct actors from
                       // wf_node_action_record.
                       String NodeNumber = (String)vecRow.elementAt(2);
                       //单人节点或节点人数为空
                       if(NodeNumber == null || NodeNumber.equals("1")){  
                           String userid = (String)vecRow.elementAt(3);
                           hm.put("userid",userid);
                           if(userid != null && userid.length() > 0){
                               // Names are looked up with the "U." prefix. Example: "a;b" gives
                               // ";nameA;nameB", trimmed to "nameA;nameB".
                               if(userid.indexOf(";") != -1){
                                   String username = "";
                                   StringTokenizer st = new StringTokenizer(userid,";");
                                   while(st.hasMoreElements())
                                       username=username+";"+orgclass.getNameByID(orgid,"U."+st.nextElement(),cn);
                                   username = username.substring(1);
                                   hm.put("username",username);
                               }else{
                                   hm.put("username",orgclass.getNameByID(orgid,"U."+userid ,cn));
                               }
                           }                         
                       }else{  
                           String userid = "";
                           String username = "";
                           Vector v = db.performQuery("select distinct TransActor,ActionName from wf_node_action_record where InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+nodeid.replace("'", "''")+"'",cn);
                           for(int j=0;j<v.size();j++){
                        	   Vector vr = (Vector)v.elementAt(j);
                               String s = (String)vr.elementAt(0);
                               String ActionName = (String)vr.elementAt(1);
                               // Actions whose name contains this label are left out of the actor
                               // list; resetCurrentNodeUser uses the same words in the tip it
                               // hands to WfTrack.
                               if(ActionName != null && ActionName.indexOf("重置当前节点办理人") >-1){
                            	   continue;
                               }
                        	   userid = userid +";"+ s;
                               username =username+";"+orgclass.getNameByID(orgid,"U."+s,cn);
                           }
                           if(userid.length()>0){
                        	   userid = userid.substring(1);
                        	   username = username.substring(1);
                           }
                           // Ids and names are deduplicated separately.
                           userid=StringUtils.delSameElement(userid,";");
                           username=StringUtils.delSameElement(username,";");
                           hm.put("userid",userid);
                           hm.put("username",username);
                       }                    
                       hmtmp.put(nodeid,"1");
                       al.add(hm);
                   }                                  
               }
           }catch(Exception e){
               WfLog.runtimeException(this, "getWFTreatedNodeList", e);
               throw new WFException(e);
           }finally{
               if(cn != null && bClose){
                   try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
               }
           }
       }else{
           WfLog.paramException(this, "getWFTreatedNodeList", vo);        
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：获取流程已办理节点列表getWFTreatedNodeList()"+",用时:"+(det-dst)+"毫秒");    
       return al;
   }

	/*******************************************************************
	 * 描述：取得实例相关属性方法 初始化参数：实例ID，用户ID, 用户所在单位ID，申请表单ID
	 * 返回参数：实例相关属性VO
	 * @input: InstanceID,CurrentUserID,NodeID,formid,WFSign,orgid  
	 **************************************************************/
	public EVO getInstanceInfo(EVO vo) throws WFException {
		// Loads what a form page needs about an instance. The running row is read from
		// wf_worklist, optionally for one node; if there is none, the finished row is read from
		// wf_instance_end. It may sign the user in or record the accept time, then adds optional
		// parts chosen by getinstanceinfoif to paramMap, and finally runs the application
		// extension.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String wfid = null;
		String NodeID = vo.getNodeID();
		String formid = vo.getFormid();
		String WFSign = vo.getWFSign();
		String orgid = vo.getOrgid();
		WfLog.log(0, "取得实例相关属性getInstanceInfo()," + "InstanceID:"
				+ InstanceID + ";" + "CurrentUserID:" + CurrentUserID + "; " + "NodeID:" + NodeID );
		if (InstanceID != null&& !InstanceID.equals("")) {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {
				if ( vo.getConnection() !=null) {
					cn = vo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection();
					vo.setConnection(cn);
				}
				WfEngine we = WfEngine.getInstance();
				// Values go through sqlLiteral, which doubles quotes, before they are
				// concatenated.
				String SqlStr = "select WFID,WFName,WFSign,WFAppID,WFAppName,WFJobName,WFStartTime,"
						+ "AppSign,SPStatus,formdata,PreNodeID,PreNodeName,NodeID,"
						+ "NodeName,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,"
						+ "CurrentNodeUsers,CurrentNodeUser,author,PreProcessorList,"
						+ "NodeStartTime,NodeAcceptTime,NodePlanEndTime,bDraft,IsProcessed,orgid,bizseqno,sysid,custid,custname,isnextnodemodi"
						+ " from wf_worklist where InstanceID='"
						+ sqlLiteral(InstanceID) + "'";
				// NodeID narrows the worklist row only when it is a real value; "-", "null" and
				// empty are ignored.
				if ( NodeID != null && !NodeID.equals("")
						&& !NodeID.equals("-") && !NodeID.equals("null") ) {
					SqlStr = SqlStr + " and NodeID='" + sqlLiteral(NodeID) + "'";
				}
				Vector vecData = db.performQuery(SqlStr, cn);
				String formdata = "";
				String nodestatus = null;
				String wfstatus = null;
				String currentnodeusers = null;
				String currentnodeuser = null;
				String NodeAcceptTime = null;
				if ( vecData != null && !vecData.isEmpty() ) {
					if ( vecData != null && vecData.size() > 0 ) {
						// Worklist columns used: 0 WFID to 9 formdata, 10 PreNodeID, 12 NodeID, 14
						// WFStatus, 15 NodeStatus, 16 WFNodeFormID, 18 CurrentNodeUsers, 19
						// CurrentNodeUser, 23 NodeAcceptTime, 25 bDraft, 26 IsProcessed, 27 orgid,
						// and 28 to 32 bizseqno, sysid, custid, custname, isnextnodemodi.
						Vector vecRow = (Vector) vecData.elementAt(0);
						wfid = (String) vecRow.elementAt(0);
						vo.setWFID(wfid);
						vo.setWFName(	(String) vecRow.elementAt(1) == null ?"-": (String) vecRow.elementAt(1));
						WFSign = (String) vecRow.elementAt(2);
						vo.setWFSign(WFSign);
						vo.setAppID((String) vecRow.elementAt(3));
						vo.setAppName( (String) vecRow.elementAt(4) == null ?"-": (String) vecRow.elementAt(4));
						vo.setJobName( (String) vecRow.elementAt(5) == null ?"-": (String) vecRow.elementAt(5));
						vo.setWFStartTime((String) vecRow.elementAt(6));
						vo.setAppSign((String) vecRow.elementAt(7));
						vo.setSPStatus((String) vecRow.elementAt(8));
						// formdata is trimmed so that the map conversion later gets no stray
						// spaces; null becomes "".
						formdata = vecRow.elementAt(9) == null ? "" : (String) vecRow.elementAt(9);
						formdata = formdata.trim();
						vo.setPreNodeID((String) vecRow.elementAt(10));
						vo.setPreNodeName((String) vecRow.elementAt(11) == null ?"-": (String) vecRow.elementAt(11));
						NodeID = (String) vecRow.elementAt(12);
						vo.setNodeID(NodeID);
						vo.setNodeName((String) vecRow.elementAt(13) == null ?"-": (String) vecRow.elementAt(13));
						wfstatus = (String) vecRow.elementAt(14);
						vo.setWFStatus(wfstatus);
						nodestatus = (String) vecRow.elementAt(15);
						vo.setNodeStatus(nodestatus);
						formid = (String) vecRow.elementAt(16);
						vo.setFormid(formid);
						vo.setFormflow((String) vecRow.elementAt(17));
						currentnodeusers = (String) vecRow.elementAt(18);
						currentnodeuser = (String) vecRow.elementAt(19);
						vo.setCurrentNodeUser(currentnodeuser);
						vo.setAuthor((String) vecRow.elementAt(20));
						vo.setPreUser((String) vecRow.elementAt(21));
						vo.setNodeStartTime((String) vecRow.elementAt(22) == null ?"-": (String) vecRow.elementAt(22));
						NodeAcceptTime = vecRow.elementAt(23) == null ? null : ( (String) vecRow.elementAt(23)).trim();
						vo.setNodePlanEndTime((String) vecRow.elementAt(24) == null ?"-": (String) vecRow.elementAt(24));
						vo.setIsDraft((String) vecRow.elementAt(25));
						vo.setIsProcessed((String) vecRow.elementAt(26));
						// The caller's orgid takes priority; the stored one is used only when none
						// was given.
						if ( orgid == null || orgid.equals("")){
							orgid = (String) vecRow.elementAt(27);
							vo.setOrgid(orgid);
						}
						vo.setBizseqno( (String)vecRow.get(28) );
						vo.setSysid( (String)vecRow.get(29) );
						vo.setCustID( (String)vecRow.get(30) );
						vo.setCustName( (String)vecRow.get(31) );
						vo.setIsNextNodeModi( (String)vecRow.get(32) );
						// The node's extension properties are added only on the running-instance
						// path.
						vo.paramMap.put("getWFNodeExtProperties",this.getWFNodeExtProperties(NodeID));
					}
				} else {
					// A finished instance has no node data, so nodestatus stays null and no
					// sign-in logic below applies.
					vecData = db.performQuery("select WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,FormID,FormFlow,orgid,formdata,bizseqno,sysid,custid,custname,spstatus "
									+ " from wf_instance_end where InstanceID='" + sqlLiteral(InstanceID) + "'", cn);
					if ( vecData != null && vecData.size() > 0 ) {
						Vector vecRow = (Vector) vecData.elementAt(0);
						wfid = (String) vecRow.elementAt(0);
						vo.setWFID(wfid);
						vo.setWFName((String) vecRow.elementAt(1));
						WFSign = (String) vecRow.elementAt(2);
						vo.setWFSign(WFSign);
						vo.setJobName( (String) vecRow.elementAt(3) == null ?"-": (String) vecRow.elementAt(3));
						vo.setWFStartTime((String) vecRow.elementAt(4));
						vo.setAppID((String) vecRow.elementAt(5));
						vo.setFormid((String) vecRow.elementAt(6));
						vo.setFormflow((String) vecRow.elementAt(7));
						if ( orgid == null|| orgid.equals("")){
							orgid = (String) vecRow.elementAt(8);
							vo.setOrgid(orgid);
						}
						formdata = vecRow.elementAt(9) == null ? "" : (String) vecRow.elementAt(9);
						formdata = formdata.trim();
						vo.setBizseqno( (String)vecRow.get(10) );
						vo.setSysid( (String)vecRow.get(11) );
						vo.setCustID( (String)vecRow.get(12) );
						vo.setCustName( (String)vecRow.get(13) );
						vo.setSPStatus(vecRow.elementAt(14) == null?"":(String)vecRow.elementAt(14)); 
						// A finished instance is marked with WFStatus "1", which the branch below
						// uses to give empty placeholders.
						wfstatus = "1";
						vo.setWFStatus("1");
						vo.setNodeName("结束");
					}
				}
				if ( nodestatus != null && nodestatus.equals("3") ) {
					// With autoSignIn on, NodeStatus "3" signs the user in through the engine when
					// they are in CurrentNodeUsers.
					if ( WfPropertyManager.getInstance().autoSignIn && currentnodeusers != null
							&& StringUtils.isPartOf(currentnodeusers, CurrentUserID, ";") ) {
						we.instanceSignIn(vo, cn);
					}
				} else if ( nodestatus != null && nodestatus.equals("0") ) {
					// With NodeStatus "0" and autoSignIn on, the reading user becomes the only
					// handler.
					if ( WfPropertyManager.getInstance().autoSignIn && currentnodeuser != null
							&& StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")) {
						// The update matches only rows whose NodeTransactType is '1' and
						// IsLastUser is '1', so other node types keep their handler lists.
						db.performSql("update wf_instance_node_property set CurrentNodeUser='" 
									+ sqlLiteral(CurrentUserID)	+ ";' where InstanceID='" 
									+ sqlLiteral(InstanceID)+ "' and NodeID='" 
									+ sqlLiteral(NodeID) + "' and NodeTransactType='1' and IsLastUser='1'",	cn);
					}
					// The first time a listed handler opens the node, NodeAcceptTime is set to
					// now; any value other than null or "-" is kept.
					if ( (NodeAcceptTime == null || NodeAcceptTime.equals("-"))
							&& currentnodeuser != null
							&& StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")) {
						NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
						db.performSql("update wf_instance_node_property set NodeAcceptTime='"
										+ NodeAcceptTime+ "' where InstanceID='"
										+ sqlLiteral(InstanceID)+ "' and NodeID='"
										+ sqlLiteral(NodeID) + "'", cn);
					}
				}
				String getinstanceinfoif = WfPropertyManager.getInstance().getinstanceinfoif;
				
				// getinstanceinfoif is searched by substring, so one setting can list several part
				// names, e.g. "getNodeFormData,getAllComments".
				if ( getinstanceinfoif.indexOf("getNodeFormData") != -1 ) {
					HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
					vo.paramMap.put("getNodeFormData",paramMap);
				}
				// An instance whose status is not "1" gets its live next-node list and field
				// control; a finished one gets empty placeholders under the same keys.
				if (wfstatus != null && !wfstatus.equals("1")) {  // 下一个节点信息
					if ( getinstanceinfoif.indexOf("getNextNodeList") != -1 ) {
						// A failure while listing next nodes is ignored, so the remaining parts
						// still load.
						try{
							vo.paramMap.put("getNextNodeList",we.getNextNodeList(vo, cn));
						}catch(Exception e){
						}
					}
					if ( getinstanceinfoif.indexOf("getNodeControlFormField") != -1 ) { // 流程表单控制信息
						vo.paramMap.put("getNodeControlFormField",we.getNodeControlFormField(vo, cn) );
					}
				} else {  // 流程结束，按空处理
					if ( getinstanceinfoif.indexOf("getNextNodeList") != -1 ) {
						vo.paramMap.put("getNextNodeList",new EVO());
					}
					if ( getinstanceinfoif.indexOf("getNodeControlFormField") != -1 ) {
						vo.paramMap.put("getNodeControlFormField", new HashMap());
					}
				}
				if ( getinstanceinfoif.indexOf("getNodeControlFormAction") != -1 ) { //流程表单操作权限
					vo.paramMap.put("getNodeControlFormAction",we.getNodeControlFormAction(vo, cn));
				}
				
				// Comments are fetched with the current user as the CommentVO user.
				if ( getinstanceinfoif.indexOf("getAllComments") != -1 ) { // 节点意见
					CommentVO cvo = new CommentVO();
					cvo.setInstanceID( vo.getInstanceID() );
					cvo.setUserID( vo.getCurrentUserID() );
					vo.paramMap.put("getAllComments", we.getAllComments( cvo, cn) );
				}
				// Flow extension properties are always added; a null wfid yields an empty map.
				vo.paramMap.put( "getWFExtProperties",this.getWFExtProperties(wfid) ); // 流程扩展属性

				vo.setSign(EVO.SIGN_SUCCESS);
				vo.setTip("获取实例相关属性成功");
				
				// 实例相关属性 扩展接口
				AppExtFactory.getInstance().getAppExtClass(wfid).getInstanceInfo( vo,null);
				// The commit matters here because the sign-in and accept-time updates above may
				// have written to the node table.
				if (bClose && !WfPropertyManager.getInstance().autocommit) {
					cn.commit();
				}
			}
			catch (Exception e) {
				if (cn != null && bClose ) {
					try {
						if ( !WfPropertyManager.getInstance().autocommit ) {
							WfLog.log(4, "处理过程异常，开始执行回滚");
							cn.rollback();
						}
					}
					catch (Exception ee) {
						WfLog.log(4, "回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				WfLog.runtimeException(this, "getInstanceInfo", e);
				throw new WFException(e);
			}
			finally {
				if (cn != null && bClose ) {
					try {
						db.freeConnection(cn);
					}
					catch (Exception e) {
						WfLog.log(4, "释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo()," + "用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		WfLog.paramException(this, "getInstanceInfo", vo);
		vo.setSign(EVO.SIGN_FAIL);
		vo.setTip("无效的参数");
		WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	// Same quote doubling as escapeSql, done with replaceAll; neither the pattern nor the
	// replacement contains special regex characters.
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/*******************************************************************
	 * 描述：交由流程引擎初始化流程整个文档
	 **************************************************************/
	public EVO initializeWFWholeDocUNID(EVO vo) throws WFException {
		// Delegates instance creation to the engine, which handles its own connection.
		WfEngine we = WfEngine.getInstance();
		return we.initializeWFWholeDocUNID(vo);
	}

	/*******************************************************************
	 * 描述：获取流水日志供跟踪用。
	 **************************************************************/
	public Vector getWorkFlowHistory(EVO vo) throws WFException {
		// Delegates to WfTrack for the instance's history.
		WfTrack wt = WfTrack.getInstance();
		return wt.getWorkFlowHistory(vo);
	}

	//邮件（异步发送，返回true表示已交给发送线程）
	public boolean sendMail (String sender, String sendto, String content, String orgid, Map paramMap ){
		// Message type "2" is used for mail; true only says the message was handed off.
		MsgFactory mf = new MsgFactory( "2", sender, sendto, content, orgid, paramMap);
		mf.start();
		return true;
	}
	//短信（异步发送，返回true表示已交给发送线程）
	public boolean sendSMS (String sender, String sendto, String content, String orgid, Map paramMap ){
		// Message type "3" is used for SMS, the same type wfChange uses for transfer notices.
		MsgFactory mf = new MsgFactory( "3", sender, sendto, content, orgid, paramMap);
		mf.start();
		return true;
	}
	
	
	/*******************************************************************
	 * 方法名称：resetUrgentTreat 
	 * 描述：重置流程过期处理。 
	 * 初始化参数：EVO ：实例ID,流程过期时间 
	 * 返回：sign: 0(处理成功)；tip:字符串；复写参数：NA 
	 **************************************************************/
	public EVO resetUrgentTreat(EVO vo) throws WFException {
		// Sets WFNotificationTime in wf_main_record. A value of fewer than 5 characters is treated
		// as an offset code and converted from now with "after"; values of 5 to 19 characters are
		// stored as given.
		long dst = System.currentTimeMillis(); // 用于获取当前时间,以毫秒为单位
		// 从工作流程Vector里获取相关参数的值
		String InstanceID = vo.getInstanceID(); // 实例id
		String WFPlanEndTime = vo.getWFPlanEndTime(); // 流程过期时间
		// 只有当两个参数，InstanceID和WFPlanEndTime非空且过期时间不超过19位才处理
		if ( InstanceID != null && !InstanceID.equals("")
				&& WFPlanEndTime != null && !WFPlanEndTime.equals("")
				&& WFPlanEndTime.length() <= 19 ) {
			DbControl db = DbControl.getInstance();
			// 引入当前数据库连接
			Connection cn = null;
			boolean bClose = true;
			try { // 当数据库提交出现问题的时候，可以回滚
				if ( vo.getConnection() !=null ) {
					cn = vo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection(); //获取连接 对于此连接在finally块中关闭！
				}
				// Example: "D3" has 2 characters, so it is converted; a full 19-character time
				// string is written unchanged.
				if (WFPlanEndTime.length() < 5) {
					// 获取当前时间字符串
					String nowtime = DatetimeUtils.getNowDateTimeString();
					// 以当前时间为基准按偏移量向后推算
					WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							WFPlanEndTime, "after");
				}
				Vector vecFields = new Vector(); //新建field集合用于存放更新的字段信息
				vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime)); //将WF..加入集合
				// The row is keyed on the quote-doubled instance id.
				db.doUpdate("wf_main_record", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn); //更新数据到数据库
				vo.setSign(EVO.SIGN_SUCCESS); //将sign置成处理成功！
				vo.setTip("重置流程过期处理成功!");
				if (bClose && !WfPropertyManager.getInstance().autocommit ) {
					cn.commit(); //数据库提交
				}
			}catch (Exception e) {
				if (cn != null && bClose ) {
					try {
						if ( !WfPropertyManager.getInstance().autocommit ) {
							WfLog.log(4, "处理过程异常，开始执行回滚");
							cn.rollback(); //数据库回滚
						}
					}catch (Exception ee) {
						WfLog.log(4, "回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				vo.setSign(EVO.SIGN_FAIL); //更新失败！
				vo.setTip("重置流程过期处理失败!" + e.toString());
				WfLog.runtimeException(this, "resetUrgentTreat", e); //记录异常之后抛出
				throw new WFException(e);
			}finally { //释放连接资源
				if (cn != null && bClose ) {
					try {
						db.freeConnection(cn);
					}catch (Exception e) {
						WfLog.log(4, "释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, "执行操作：重置流程过期处理resetUrgentTreat(),用时:" //将成功的信息写入日志
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo; //处理完成之后返回
		}
		// Empty values or values longer than 19 characters end here, without touching the
		// database.
		vo.setSign(EVO.SIGN_FAIL);
		vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		WfLog.log(0, "执行操作：重置流程过期处理resetUrgentTreat(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/*******************************************************************
	 * 描述：实例签收 初始化参数：实例ID，用户ID
	 **************************************************************/
	public EVO instanceSignIn(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "实例签收instanceSignIn()," + "InstanceID:"
						+ vo.getInstanceID() + ";" + "CurrentUserID:"
						+ CurrentUserID);
		// Only CurrentUserID is checked here; the engine reads the instance and node from vo.
		if (CurrentUserID != null && !CurrentUserID.equals("")) {
			DbControl db = DbControl.getInstance();
			WfEngine we = WfEngine.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {
				if ( vo.getConnection() !=null ) {
					cn = vo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection();
					vo.setConnection(cn);
				}
				// The engine's EVO replaces vo and is returned.
				vo = we.instanceSignIn(vo, cn);
				if (bClose && !WfPropertyManager.getInstance().autocommit ) {
					cn.commit();
				}

			}
			catch (Exception e) {
				if (cn != null && bClose ) {
					try {
						if ( !WfPropertyManager.getInstance().autocommit ) {
							WfLog.log(4, "处理过程异常，开始执行回滚");
							cn.rollback();
						}
					}
					catch (Exception ee) {
						WfLog.log(4, "回滚失败,错误信息如下：");
						ee.printStackTrace();
					}
				}
				WfLog.runtimeException(this, "instanceSignIn", e);
				throw new WFException(e);
			}
			finally {
				if (cn != null && bClose ) {
					try {
						db.freeConnection(cn);
					}
					catch (Exception e) {
						WfLog.log(4, "释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, "执行操作：实例签收instanceSignIn()," + "InstanceID:"
					+ vo.getInstanceID() + ";" + "用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		vo.setSign(EVO.SIGN_FAIL);
		vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		WfLog.log(0, "执行操作：实例签收instanceSignIn()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 批量实例签收，每个EVO必须传入实例号和当前用户ID
	 * 
	 * @param vos
	 * @return
	 * @throws WFException
	 */
	public List batchInstanceSignIn(List vos) throws WFException {
		// Signs in several instances on one connection that this method always opens itself, so
		// all sign-ins commit or roll back together. Null entries are skipped and absent from the
		// result; entries lacking InstanceID or CurrentUserID are marked failed but kept.
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0, "批量实例签收batchInstanceSignIn()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			for (int i = 0; i < vos.size(); i++) {
				EVO vo = (EVO) vos.get(i);
				if (vo != null) {
					String InstanceID = vo.getInstanceID();
					String CurrentUserID = vo.getCurrentUserID();
					WfLog.log(0,
							"处理批量实例签收，当前用户：" + CurrentUserID + ";实例号：" + InstanceID);
					if (InstanceID != null && CurrentUserID != null
							&& !InstanceID.equals("")
							&& !CurrentUserID.equals("")) {
						vo = we.instanceSignIn(vo, cn);
					} else {
						vo.setSign(EVO.SIGN_FAIL);
						vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
					}
					al.add(vo);
				}
			}
			// No bClose test is needed: the connection is always this method's own.
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "batchInstanceSignIn", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：批量实例签收batchInstanceSignIn(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 必须传入：实例号，当前用户ID 实例撤销签收
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO instanceSignOff(EVO vo) throws WFException {
		// Undoes an instance sign-in through the engine; InstanceID and CurrentUserID are
		// required.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "实例撤销签收instanceSignOff(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：实例撤销签收instanceSignOff(),用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);// 将所创建的数据库连接存入EVO对象内
			}
			// The engine's returned EVO is what the caller receives.
			vo = we.instanceSignOff(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：实例撤销签收instanceSignOff(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 任务认领，必须传入当前用户ID
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO taskSignIn(EVO vo) throws WFException {
		// Claims a task through the engine; only CurrentUserID is required here.
		long dst = System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "任务认领taskSignIn(),InstanceID:"
				+ vo.getInstanceID() + ";CurrentUserID:" + CurrentUserID);
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：任务认领taskSignIn()失败,用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			vo = we.taskSignIn(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignIn", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：任务认领taskSignIn(),InstanceID:"
				+ vo.getInstanceID() + ";用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 取消任务认领，taskSignIn()的反向操作，必须传入：实例号，当前用户ID
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO taskSignOff(EVO vo) throws WFException {
		// Reverses taskSignIn through the engine; InstanceID and CurrentUserID are required.
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "撤销任务认领taskSignOff(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：撤销任务认领taskSignOff()失败,用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			vo = we.taskSignOff(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignOff", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：撤销任务认领taskSignOff(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 自由流程创建
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public String createEasyWF(EVO vo) throws WFException {
		// Delegates to WfManager and returns the value it produces for the free-routing flow.
		return WfManager.getInstance().createEasyWF(vo);
	}

	/**
	 * 自由流程挂起
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public boolean hangupEasyWF(EVO vo) throws WFException {
		// Delegates to WfManager and returns its boolean.
		return WfManager.getInstance().hangupEasyWF(vo);
	}


	/**
	 * 获得指定流程的扩展属性
	 * 
	 * @param wfid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFExtProperties(String wfid) throws WFException {
		// An empty or null flow id gives a new empty map; otherwise the cached flow's extension
		// map is returned.
		if (wfid == null || wfid.equals("")) {
			return new HashMap();
		}
		return WFCache.getInstance().getCacheWFObj(wfid).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点的扩展属性
	 * 
	 * @param nodeid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeExtProperties(String nodeid) throws WFException {
		// "-" is treated like an empty node id, matching the placeholder other methods store for a
		// missing node.
		if (nodeid == null || nodeid.equals("") || nodeid.equals("-")) {
			return new HashMap();
		}
		return WFCache.getInstance().getNodeProperty(nodeid).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点连线的扩展属性
	 * 
	 * @param nodeid
	 * @param nodeRouterNodeID
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeRouteExtProperties(String nodeid, String nodeRouterNodeID)
			throws WFException {
		if (nodeid == null || nodeid.equals("") || nodeid.equals("-")) {
			return new HashMap();
		}
		// The route is found through the node's property by the target node id.
		return WFCache.getInstance().getNodeProperty(nodeid).getRouteProperty(
				nodeRouterNodeID).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点连线的扩展属性
	 * 
	 * @param routeid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeRouteExtProperties(String routeid) throws WFException {
		if (routeid == null || routeid.equals("") || routeid.equals("-")) {
			return new HashMap();
		}
		// The route is looked up directly by its own id in the cache.
		return WFCache.getInstance().getNodeRouteProperty(routeid).hmAppExtProperty;
	}

	/**
	 * 重置当前节点的办理人，必须传入：InstanceID，CurrentUserID(操作人),
	 * NodeID,CurrentNodeUser(新的办理人)
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO resetCurrentNodeUser(EVO vo) throws WFException {
		// Replaces the current node's handlers with CurrentNodeUser. In work mode the track record
		// and wf_node_record are updated too. Then the node-property row gets the new handlers,
		// the operator is added to AllProcessor and the new user to AllReadersList.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		String CurrentUserID = vo.getCurrentUserID();
		String CurrentNodeUser = vo.getCurrentNodeUser();

		WfLog.log(0, "重置当前节点办理人,InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID + ";NodeID:" + NodeID
				+ ";CurrentNodeUser:" + CurrentNodeUser);
		if (InstanceID == null || NodeID == null || InstanceID.equals("")
				|| NodeID.equals("") || CurrentNodeUser == null
				|| CurrentNodeUser.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			WfLog.paramException(this, "resetCurrentNodeUser", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：重置当前节点办理人resetCurrentNodeUser()失败,用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			if (vo.getCommentVO() != null) {// 如果有公共意见，则获取公共意见，并执行记录
				if (vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
			}
			// 单引号转义后再拼入SQL
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,"
					+ "b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser"
					+ " from wf_instance_whole_property a,wf_instance_node_property b"
					+ " where a.InstanceID=b.InstanceID and a.InstanceID='"
					+ InstanceID.replace("'", "''") + "' and b.NodeID='"
					+ NodeID.replace("'", "''") + "'";
			// Columns: 0 IsWFSet, 1 WFID, 2 WFName, 3 WFAppID, 4 orgid, 5 NodeName, 6
			// AllProcessor, 7 AllReadersList; no row makes elementAt throw.
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);
			String wfid = (String) vecRow.elementAt(1);
			vo.setWFID(wfid);
			String WFName = (String) vecRow.elementAt(2);
			String WFAppID = (String) vecRow.elementAt(3);
			String orgid = (String) vecRow.elementAt(4);
			String NodeName = (String) vecRow.elementAt(5);
			obj.setNextNodeName(NodeName);
			vo.setOrgid(orgid);

			if (IsWFSet.equals("2")) {
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setNextNodeID(NodeID);
				votmp.setNextNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(CurrentNodeUser);
				votmp.setTip("重置当前节点办理人，文档转交 "
						+ orgclass.getUserNameByUserID(CurrentNodeUser, cn)
						+ " 办理");
				votmp.setOrgid(orgid);// 设定部门ID
				/** 记录节点跟踪 */
				wt.wfTrackUpdateNodeReord(votmp, cn);

				Vector vecFields = new Vector();
				vecFields
						.addElement(new Field("CurrentNodeUsers", CurrentNodeUser + ";"));
				// wf_node_record's CurrentNodeUser is written without the trailing ';' that
				// CurrentNodeUsers gets.
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				db.doUpdate("wf_node_record", vecFields, "InstanceID='"
						+ InstanceID.replace("'", "''") + "' and NodeID='"
						+ NodeID.replace("'", "''") + "'", cn);
			}

			// The operator is added to AllProcessor, which is deduplicated before writing.
			String AllProcessor = vecRow.elementAt(6) == null ? ""
					: ((String) vecRow.elementAt(6)).trim();
			AllProcessor += ";" + CurrentUserID;
			// The new handler is appended to the readers without deduplication.
			String AllReadersList = vecRow.elementAt(7) == null ? CurrentNodeUser
					: ((String) vecRow.elementAt(7)).trim() + ";" + CurrentNodeUser;
			Vector vecFields = new Vector();
			vecFields.addElement(new Field("AllProcessor", StringUtils
					.delSameElement(AllProcessor, ";")
					+ ";"));
			vecFields.addElement(new Field("AllReadersList", AllReadersList + ";"));
			vecFields
					.addElement(new Field("CurrentNodeUsers", CurrentNodeUser + ";"));
			vecFields
					.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
			vecFields.addElement(new Field("IsProcessed", "1"));
			vecFields.addElement(new Field("IsLastUser", "1"));// 设定为提交人
			// Keyed on InstanceID only, so every node-property row of the instance is updated;
			// IsLastUser "1" makes the new handler the submitting one.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"
					+ InstanceID.replace("'", "''") + "'", cn);

			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("执行重置当前节点办理人resetCurrentNodeUser()操作成功，当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + "提交办理人："
					+ CurrentNodeUser + ",所属应用：" + WFAppID);
			WfLog.log(2, "重置当前节点办理人,调用方法resetCurrentNodeUser(),当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + ",提交办理人："
					+ CurrentNodeUser + ",所属应用：" + WFAppID);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "resetCurrentNodeUser", e);
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：重置当前节点办理人resetCurrentNodeUser()成功,用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * Reads the processor list of the node before the given node of an instance
	 * and stores it as the user ID of the EVO.
	 *
	 * @param vo
	 *            EVO carrying InstanceID and NodeID
	 * @return EVO the same EVO with sign, tip and user ID set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO getPreNodeUser(EVO vo) throws WFException {
		// Reads PreProcessorList from the first matching wf_node_record row and stores it as vo's
		// UserID.
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		WfLog.log(0, "\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4eba,InstanceID:" + InstanceID + ";NodeID:" + NodeID);
		// verify parameters
		if ((InstanceID == null) || (NodeID == null) || InstanceID.equals("") || NodeID.equals("")) {
			WfLog.paramException(this, "getPreNodeUser", vo);
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebagetPreNodeUser()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return vo;
		}
		Connection cn = null;
		boolean bClose = true;
		OrgClass.getInstance();
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			Vector vecData = db.performQuery(
					"select PreProcessorList from wf_node_record where InstanceID='" + InstanceID.replace("'", "''")
							+ "' and NodeID='" + NodeID.replace("'", "''") + "'", cn);
			// With no row, UserID stays as it was, but success is still reported below.
			if ((vecData != null) && vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				vo.setUserID((String) vecRow.elementAt(0));
			}

			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebagetPreNodeUser()\u64cd\u4f5c\u6210\u529f");

		} catch (Exception e) {
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "getPreNodeUser", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebaresetCurrentNodeUser()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Resets the business sequence number (and optionally customer ID and name)
	 * of a workflow instance.
	 *
	 * @param vo
	 *            EVO carrying InstanceID, CurrentUserID and bizseqno
	 * @return EVO a new EVO with sign and tip set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO resetBizseqno(EVO vo) throws WFException {
		// Builds one UPDATE for the instance's business number, adding the customer id and name
		// only when they are non-empty, each quote-doubled.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String bizseqno = vo.getBizseqno();
		WfLog.log(0, "\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7,InstanceID:" + InstanceID + ";CurrentUserID=" + CurrentUserID
				+ ";bizseqno:" + bizseqno);

		// verify parameters
		if ((InstanceID == null) || InstanceID.equals("") || (bizseqno == null) || bizseqno.equals("")
				|| (CurrentUserID == null) || CurrentUserID.equals("")) {
			WfLog.paramException(this, "resetBizseqno", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return obj;
		}
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			String sql = "update wf_instance_whole_property set bizseqno='" + bizseqno.replace("'", "''") + "'";
			if (vo.getCustID() != null && vo.getCustID().length() > 0) {
				sql += ",custID='" + vo.getCustID().replace("'", "''") + "'";
			}
			if (vo.getCustName() != null && vo.getCustName().length() > 0) {
				sql += ",custName='" + vo.getCustName().replace("'", "''") + "'";
			}
			sql += " where InstanceID='" + InstanceID.replace("'", "''") + "'";
			db.performSql(sql, cn);

			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("\u6267\u884c\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u64cd\u4f5c\u6210\u529f\uff0c\u5f53\u524d\u7528\u6237\uff1a" + CurrentUserID + ",\u5b9e\u4f8b\u53f7\uff1a" + InstanceID + "\u4e1a\u52a1\u6d41\u6c34\u53f7\uff1a"
					+ bizseqno);
			WfLog.log(2, "\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7,\u8c03\u7528\u65b9\u6cd5resetBizseqno(),\u5f53\u524d\u7528\u6237\uff1a" + CurrentUserID + ",\u5b9e\u4f8b\u53f7\uff1a" + InstanceID
					+ ",\u4e1a\u52a1\u6d41\u6c34\u53f7\uff1a" + bizseqno);

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "resetBizseqno", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return obj;
	}

	/**
	 * Looks up the workflow sign and name linked to an organisation and a
	 * business type, searching the parent organisations when the organisation
	 * itself has no link. exv10, exv19 and exv32 optionally narrow the lookup
	 * by sub types.
	 *
	 * @param evo
	 *            EVO carrying orgid and appid
	 * @return EVO the same EVO with sign, tip, wfsign and wfname set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO getWFSignByAppID(EVO evo) throws WFException {
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String orgid = evo.getOrgid();
		String appid = evo.getAppID();
		WfLog.log(0, "\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6,orgid:" + orgid + ";appid=" + appid);
		// verify parameters
		if ((orgid == null) || orgid.equals("") || (appid == null) || appid.equals("")) {
			WfLog.paramException(this, "getWFSignByAppID", evo);
			evo.setSign(EVO.SIGN_FAIL);
			evo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return evo;
		}
		Connection cn = null;
		boolean bClose = true;
		try {
			if (evo.getConnection() != null) {
				cn = evo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			// Each optional subtype adds one and-clause, so zero to three filters narrow every
			// lookup below, including the parent-organisation ones.
			String subtype = "";
			if (evo.getExv10() != null && evo.getExv10().length() > 0) {
				subtype += " and subtype1='" + evo.getExv10().replace("'", "''") + "'";
			}
			if (evo.getExv19() != null && evo.getExv19().length() > 0) {
				subtype += " and subtype2='" + evo.getExv19().replace("'", "''") + "'";
			}
			if (evo.getExv32() != null && evo.getExv32().length() > 0) {
				subtype += " and subtype3='" + evo.getExv32().replace("'", "''") + "'";
			}

			Vector vecData = db.performQuery(
					"select wfsign,wfname from wf_orgWFLink where orgid='" + orgid.replace("'", "''") + "' and appid='"
							+ appid.replace("'", "''") + "'" + subtype, cn);
			// With no link for the organisation, the parent organisations are tried upwards until
			// one has a link or none is left.
			if (vecData == null || vecData.size() <= 0) {
				// no link for this organisation: walk up its parent organisations
				String suporgid = null;
				OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
				if (om != null) {
					suporgid = om.getOrgid();
				}
				// Example: org C has parent B and B has parent A; with no link at C or B and one
				// at A, A's sign and name are used. No link anywhere leaves WFSign unchanged but
				// still reports success.
				while (suporgid != null) {
					vecData = db.performQuery("select wfsign,wfname from wf_orgWFLink where orgid='"
							+ suporgid.replace("'", "''") + "' and appid='" + appid.replace("'", "''") + "'" + subtype, cn);
					if (vecData != null && vecData.size() > 0) {
						Vector vecRow = (Vector) vecData.elementAt(0);
						evo.setWFSign((String) vecRow.elementAt(0));
						evo.setWFName((String) vecRow.elementAt(1));
						break;
					} else {
						om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
						if (om != null) {
							suporgid = om.getOrgid();
						} else {
							suporgid = null;
						}
					}
				}
			} else {
				Vector vecRow = (Vector) vecData.elementAt(0);
				evo.setWFSign((String) vecRow.elementAt(0));
				evo.setWFName((String) vecRow.elementAt(1));
			}

			evo.setSign(EVO.SIGN_SUCCESS);
			evo.setTip("\u6267\u884c\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u64cd\u4f5c\u6210\u529f\uff0c\u673a\u6784\u53f7\uff1a" + orgid + ",\u4e1a\u52a1\u54c1\u79cd\uff1a" + appid);
			WfLog.log(2, "\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6,\u8c03\u7528\u65b9\u6cd5getWFSignByAppID(),\u673a\u6784\u53f7\uff1a" + orgid + ",\u4e1a\u52a1\u54c1\u79cd\uff1a" + appid);

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			evo.setSign(EVO.SIGN_FAIL);
			evo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "getWFSignByAppID", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return evo;
	}

	/**
	 * Starts a new gather job and records the node track when it succeeds.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO initializeGather(GatherVO vo) throws WFException {
		// Starts a gather job through WfGatherEngine; sign 0 from the engine is the success test
		// that triggers the main-node action record.
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		WfGatherEngine we = WfGatherEngine.getInstance();

		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			// The engine's GatherVO replaces vo before its sign is tested.
			vo = we.initializeGather(vo, cn);

			// record the node track only when the gather was started
			if (vo.getSign() == 0) {
				wfTrackNodeRecord(vo, cn);
			}

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeGather", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u53d1\u8d77\u65b0\u4f1a\u529e\uff0c\u63d0\u4ea4\u5de5\u4f5c\u4efb\u52a1initializeGather(),\u4f1a\u529e\u53d1\u8d77\u4eba\uff1a" + vo.getGatherStartUserID() + ";" + "\u4f1a\u529e\u53c2\u4e0e\u4eba\uff1a"
				+ vo.getAllProcessorName() + ",\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Submits a gather job to the user who collects its results.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO wfCompleteGather(GatherVO vo) throws WFException {
		// Passes a gather job to its collector through the gather engine inside the usual
		// connection and transaction handling.
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		WfGatherEngine we = WfGatherEngine.getInstance();

		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			vo = we.wfCompleteGather(vo, cn);

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeGather", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u63d0\u4ea4\u4f1a\u529e\u7ed9\u6c47\u603b\u4ebawfCompleteGather(),\u4f1a\u529e\u6c47\u603b\u4eba\uff1a" + vo.getGatherEndUserID() + ";" + "\u4f1a\u529e\u53c2\u4e0e\u4eba\uff1a"
				+ vo.getCurrentGatherProcessors() + "\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Finishes a gather job.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO wfFinishGatherJob(GatherVO vo) throws WFException {
        // Finishes a gather job through WfGatherEngine.wfFinishGather and returns the engine's
        // GatherVO.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine  we = WfGatherEngine.getInstance();

        Connection cn = null;
        boolean bClose = true;
        try{
        	if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

            vo = we.wfFinishGather(vo, cn);

            if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

        }catch( Exception e ){
        	if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
				            cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
            WfLog.runtimeException(this,"initializeGather",e);
            throw new WFException(e);
        }finally{
            if( cn != null ){
                try{
                	if (bClose) {
						db.freeConnection(cn);
					}
                }catch( Exception e ){
                	WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
                	e.printStackTrace();
                }
            }
        }

        WfLog.log(0,"\u6267\u884c\u64cd\u4f5c\uff1a\u7ed3\u675f\u4f1a\u529ewfFinishGatherJob()\u5b8c\u6210\uff0c\u7528\u65f6:"+(System.currentTimeMillis()-dst)+"\u6beb\u79d2");
        return vo;

	}

/**
 * <p/>
 * 描述:工作流引擎API
 * <p/>
 */
    /**
     * 根据会办id取会办实例信息
     *
     * @param vo GatherVO
     */
    public GatherVO getGatherInstanceInfo(GatherVO vo)
            throws WFException {
        // Reads the gather instance through the engine; an own connection is committed even though
        // the call reads.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            vo = we.getGatherInstanceInfo(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            WfLog.runtimeException(this, "initializeGather", e);
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：获取会办实例getGatherInstanceInfo()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    public Vector<GatherActionVO> getGatherActions(GatherVO vo)
            throws WFException {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        // The result stays null only if the engine returns null.
        Vector<GatherActionVO> retVec = null;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            retVec = we.getGatherActions(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            WfLog.runtimeException(this, "initializeGather", e);
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：获取会办痕迹getGatherActions()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return retVec;
    }

    /**
     * 判断是否可以结束会办
     *
     * @param vo GatherVO
     */
    public GatherVO wfCheckIsFinishGather(GatherVO vo)
            throws WFException {
        // Asks the engine whether the gather job may end; the answer comes back in the returned
        // GatherVO.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            vo = we.wfCheckIsFinishGather(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            WfLog.runtimeException(this, "initializeGather", e);
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：判断是否可以结束会办wfCheckIsFinishGather()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * 重置会办参与人
     *
     * @param vo GatherVO
     */
    public GatherVO wfResetProcessor(GatherVO vo)
            throws WFException {
        // Resets the gather participants through the engine; the log shows the participant list
        // afterwards.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            vo = we.wfResetProcessor(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            WfLog.runtimeException(this, "initializeGather", e);
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：重置会办参与人wfResetProcessor()完成，重置后会办参与人：" + vo.getAllProcessor() + "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    // Changes a gather job through the engine; unlike its siblings, no timing log is written.
    public GatherVO wfChangeGather(GatherVO vo)
            throws WFException {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            vo = we.wfChangeGather(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            WfLog.runtimeException(this, "initializeGather", e);
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        return vo;
    }

    /**
     * 记录流程的流转记录
     *
     * @param obj GatherVO or EVO
     */
    private boolean wfTrackNodeRecord(Object obj, Connection cn)
            throws WFException {
        // Inserts one wf_node_action_record row on the main instance, for either a started gather
        // (GatherVO) or a started sub-flow (EVO). Any other object type inserts nothing and still
        // returns true.
        DbControl db = DbControl.getInstance();
        Vector<Field> vecFields = new Vector<Field>();
        OrgClass orgClass = OrgClass.getInstance();
        try {
            if (obj instanceof GatherVO) {
                GatherVO vo = (GatherVO) obj;
                String actionName = orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn) + " 于 " + DatetimeUtils.getNowDateTimeString() + " 发起会办，会办参与人:" + vo.getAllProcessorName();
                // Over 300 characters, the action name is cut to 295 and "..." is added, giving
                // 298. Example: a 320-character name is stored as 298 characters.
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                // Each record gets a fresh id from UNIDProducer.
                vecFields.addElement(new Field("NodeActionID", new UNIDProducer().getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getMainInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getMainNodeID()));
                vecFields.addElement(new Field("NodeName", vo.getMainNodeName()));
                vecFields.addElement(new Field("TransActor", vo.getGatherStartUserID()));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                vecFields.addElement(new Field("NextNodeID", "hb_gather"));
                vecFields.addElement(new Field("NextNodeName", "发起会办-" + vo.getInstanceID()));
                // SendTo follows the same pattern at 200: the participant list is cut to 195
                // characters plus "...".
                vecFields.addElement(new Field("SendTo", (vo.getAllProcessor().length() > 200) ? vo.getAllProcessor().substring(0, 195) + "..." : vo.getAllProcessor()));
                db.doInsert("wf_node_action_record", vecFields, cn);
            } else if (obj instanceof EVO) {
                EVO vo = (EVO) obj;
                String wfid = vo.getWFID();
                // The flow name in the sub-flow action text comes from the cached definition of
                // vo's WFID, the sub-flow id.
                VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(wfid);
                VO_wf_node_property np = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                String actionName = orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn) + " 于 " + DatetimeUtils.getNowDateTimeString() + " 发起子流程:" + wp.WFName + "，流程ID：" + wfid;
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                vecFields.addElement(new Field("NodeActionID", new UNIDProducer().getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getNodeID()));
                vecFields.addElement(new Field("NodeName", np.NodeName));
                vecFields.addElement(new Field("TransActor", vo.getCurrentUserID()));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                // "sub_wfFlow" and "hb_gather" in NextNodeID mark these records as sub-flow and
                // gather starts; the sub-instance id from Exs appears in NextNodeName.
                vecFields.addElement(new Field("NextNodeID", "sub_wfFlow"));
                vecFields.addElement(new Field("NextNodeName", "发起子流程-" + vo.getExs()));
                vecFields.addElement(new Field("SendTo", ""));
                vecFields.addElement(new Field("orgid", vo.getOrgid()));
                db.doInsert("wf_node_action_record", vecFields, cn);
            }
            return true;
        } catch (Exception e) {
            throw new WFException(e);
        }
    }
}
