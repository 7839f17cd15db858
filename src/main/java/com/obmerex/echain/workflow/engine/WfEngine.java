/*
 * Runs workflow instances from start to end: it starts an instance, moves it to its next node or
 * splits it into parallel branches, merges branches at control nodes, ends or deletes it, and
 * serves jumps, saves, sign-in, comments and field and action permissions. The engine is a single
 * shared object with no per-call fields; instance state lives in one wf_instance_whole_property
 * row per instance and one wf_instance_node_property row per active node, with definitions read
 * from WFCache. A submit usually enters at wfCompleteJob, which checks the user and calls
 * submitNextNode. submitNextNode classifies the target with wfNextNodeSetFlag and hands off to
 * wfRouterDirect, webControlNodeSubmit or wfEndWFWholeDocSubmit. wfRouterDirect runs
 * routeRunscript and then initializeNextNode or initializeNextNodeMulti to rewrite the node rows.
 * Callers pass the Connection and own commit and rollback; initializeWFWholeDocUNID is the
 * exception and handles a connection it opens itself.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.RunRouteScriptException;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.emp.core.Context;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.exception.InvalidNodeUserException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.TaskStrategyFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.util.Format;
import com.obmerex.echain.workflow.exception.RunNodeScriptException;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.workflow.model.CommentVO;


/**
 * Eager singleton: the static block builds the one instance and the private constructor blocks any
 * other, so getInstance is the only entry point. Rows and maps are raw Vector and HashMap
 * throughout, which is why unchecked warnings are suppressed at class level.
 */
@SuppressWarnings("unchecked")
public class WfEngine {
	/**
	 * The only field of the engine. Because it holds no call data, every caller shares it, and all
	 * working data travels in EVO objects and database rows.
	 */
	private static WfEngine _instance;
	static {
		_instance = new WfEngine();
	}
	/**
	 * 构造函数
	 *
	 */
	private WfEngine()
	{
		
	}
	
	/**
	 * 取类的唯一实例
	 *
	 * @return WfEngine
	 */
	public static WfEngine getInstance()
	{
		return _instance;
	}
	
	/**
	 * <ul>
	 * <li> 初始化一个工作流全局属性;</li>
	 * <li> 全局属性repository是全局的;</li>
	 * <li> 初始化时,由传进来的WFID或WFSign从流程缓存中取工作流全局属性
	 * <li> 生成实例化唯一的InstanceID;
	 * <li> 生成WF_INSTANCE_WHOLE_PROPERTY和WF_INSTANCE_NODE_PROPERTY的数据
	 * <li> 本方法是核心的核心！</li>
	 * 
	 * @param vo EVO对象，必须有CurrentUserID；
	 * 				查找流程的依据，依次为
	 * 					WFID不为空
	 * 					WFSign不为空
	 * 					WFID和WFSign都为空时，按AppID、sysid及paramMap匹配流程条件
	 * @return EVO对象，obj.getSign()为0表示成功，为1表示失败
	 * @throws WFException 执行当前操作时出现异常
	 */
	public EVO initializeWFWholeDocUNID(EVO vo) throws WFException
	{	
		// Start time in milliseconds. Each return path logs the time elapsed since this point, so
		// failures produce timing lines as well as successes.
		long dst =System.currentTimeMillis();
		String wfid             =vo.getWFID();
		String WFSign           =vo.getWFSign();
		String CurrentUserID    =vo.getCurrentUserID();
		String WFJobName        =vo.getJobName(); //开始填写的过程标题,可选
		String orgid             =vo.getOrgid();
		
		WfLog.log( 0, "实例化全局流程属性initializeWFWholeDocUNID(),wfid:"+wfid +";WFSign:"+WFSign+";CurrentUserID:"+CurrentUserID
				 +";orgid:"+orgid +";InstanceID:"+ vo.getInstanceID());
		// obj is the result handed back. Early failures return it with SIGN_FAIL and a tip rather
		// than throwing. Failures after a connection is in use are thrown as WFException instead.
		EVO obj=new EVO();

		// CurrentUserID is the only value checked up front. It becomes the author and the sole
		// handler of the first node, so an empty value stops here before any lookup or write.
		if (CurrentUserID == null || CurrentUserID.equals(""))//参数错误
		{
           WfLog.paramException(this, "initializeWFWholeDocUNID", vo);
		   WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
		   obj.setSign(EVO.SIGN_FAIL);
		   obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		   
		   return obj;
		}
		
		// The workflow is resolved in this order: an explicit WFID, where empty or the text "null"
		// counts as missing; then a WFSign found in the workflow list; then, with no parameters, a
		// free flow; then the first definition whose conditions match vo. The literal
		// "wffreerouter" is handled further down as a free-router start.
		if(wfid==null || wfid.equals("") || wfid.equals("null")){
			//看是否传WFSign,由主机指定唯一
			if(WFSign!=null && !WFSign.equals("")){
				//********由标识WFSign定义工作流*************//
				
				Map hm = WFCache.getInstance().getWFList();
				if(hm==null || hm.isEmpty()){
					WfLog.log(4, "无法获取流程缓存对象");
					obj.setSign(EVO.SIGN_FAIL);
					obj.setTip("无法获取流程缓存对象！");
					
				    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
					
				    return obj;
				}
				
				// Linear scan of the cached workflow list, where each entry is a Map holding
				// wfsign, sysid and wfid. The first entry whose wfsign and sysid both equal the
				// request wins. When several versions share a sign, the one met first in the map's
				// iteration order is used.
				Iterator it =hm.keySet().iterator();
				String key="";
				boolean isFind=false;
				while(it.hasNext()){
					key = (String)it.next();
					Map hmtmp = (Map)hm.get(key);
					if(hmtmp.get("wfsign").toString().equals(WFSign) && hmtmp.get("sysid").toString().equals(vo.getSysid()) ){
						wfid = (String)hmtmp.get("wfid");
						// The resolved id goes into the caller's vo as well as the local wfid, so
						// hooks and scripts that read vo.getWFID() see the concrete definition.
						vo.setWFID(wfid);
						isFind=true;
						WfLog.log( 2,"由流程标识WFSign为:"+WFSign +"找到相应的最新流程ID为:" + wfid );
						break;
					}
				}
				if(!isFind){
					WfLog.log(4, "未找到标识为：" + WFSign + "的流程！");
					obj.setSign(EVO.SIGN_FAIL);
					obj.setTip("未找到标识为：" + WFSign + "的流程！");
					obj.setInstanceID(null);
					
				    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
					
				    return obj;
				}
			}
			else{//看是不是自由流
				// No WFID, no WFSign and no parameters means an unconfigured free flow.
				// WfEngineFreeRouter then does the whole start and its result is returned as is,
				// so none of the rows below are written by this method.
				if(vo.paramMap==null || vo.paramMap.isEmpty()){
					WfEngineFreeRouter wefr = new WfEngineFreeRouter();
					obj = wefr.WFNullInitializeUNID(vo);
					return obj;
				}
				else{
				//********由种种条件匹配定义工作流*************//
					Map hm = WFCache.getInstance().getWFCacheMap();
					if(hm==null || hm.isEmpty()){
						WfLog.log(4, "无法获取流程缓存对象");
						obj.setSign(EVO.SIGN_FAIL);
						obj.setTip("无法获取流程缓存对象！");
						
					    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
						
					    return obj;
					}
					
					Iterator it =hm.keySet().iterator();
					String key="";
					boolean isFind=false;
					while(it.hasNext()){
						key = (String)it.next();
						VO_wf_whole_property wwp = (VO_wf_whole_property)hm.get(key);
						// A definition qualifies only if all of these hold: the caller's AppID is
						// empty or equals WFAppID; WFStatus is "A"; sysid equals the caller's;
						// WFInitiators is "2"; and its WFCondition script returns "true" for vo,
						// an empty condition counting as true. A script error in ISMatchCondition
						// throws WFException out of this method before any connection is taken.
						if((vo.getAppID()==null || vo.getAppID().equals("") || vo.getAppID().equals(wwp.WFAppID))
								&&wwp.WFStatus.equals("A")&& wwp.sysid.equals(vo.getSysid())&& wwp.WFInitiators.equals("2")
								&& ISMatchCondition(wwp.WFCondition,vo) ){
							wfid = wwp.WFID;
							vo.setWFID(wfid);
							isFind=true;
							
							break;
						}
					}
					if(!isFind){
						WfLog.log(4, "未找到符合条件的流程！" );
						obj.setSign(EVO.SIGN_FAIL);
						obj.setTip("未找到符合条件的流程！");
						obj.setInstanceID(null);
						
					    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
						
					    return obj;
					}
				}
			}
		}
		else if(wfid.equals("wffreerouter")){
			WfEngineFreeRouter wefr = new WfEngineFreeRouter();
			obj = wefr.WFFreeRouterInitializeUNID(vo);
			return obj;
		}
		
		String InstanceID	= "";
		String NodeID		= "";
		// WfTrack receives the trace calls and OrgClass expands person-list expressions into user
		// ids. Both are obtained as shared instances.
		WfTrack wt = WfTrack.getInstance();
		DbControl db = DbControl.getInstance();
		Connection cn	= null;
		// bClose records whether this method owns the connection. When the caller passed one in
		// vo, commit, rollback and release are all left to the caller.
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		
		try{
			//得到外部的(JDBC模型连接)
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			//填充WFName等
		    VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			vo.setWFName(wwp.WFName);
			vo.setWFSign(wwp.WFSign);

			// Every new instance starts at the definition's first node. That node's cached
			// property supplies the name, sign, form and field actions used for the first node
			// row.
			NodeID = wwp.WFFirstNodeDocID;
			vo.setNodeID(NodeID);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			String WFAppID					= wwp.WFAppID;
			//得到当前的时间
			String nowtime=DatetimeUtils.getNowDateTimeString();

			//生成UNID
			if(vo.getInstanceID()!=null && vo.getInstanceID().length()>1){
				InstanceID = vo.getInstanceID();
			}
			else{
				UNIDProducer unid= new UNIDProducer();;
				InstanceID		= unid.getUNID();
				vo.setInstanceID(InstanceID);
			}
			
			//如果没传入MainForm,就从流程模型里取
			String WFMainFormID = vo.getFormid();
			// Both rows need a form id. The caller's value wins, and the definition's main form is
			// the fallback, written back to vo for later steps.
			if(WFMainFormID==null || WFMainFormID.length()==0){
				WFMainFormID = wwp.WFMainFormID;

				vo.setFormid(WFMainFormID);
			}
			
			//设置sysid
			if(vo.getSysid()==null || vo.getSysid().equals("")){
				vo.setSysid(wwp.sysid);
			}
			//BEFORE
			AppExtFactory.getInstance().getAppExtClass(wfid).beforeInit(vo,null);;

			//create wf_track object
			String WFPlanEndTime    = wt.wfTrackInitializeUNID(vo, wwp, cn);
			
			//文档标题
			if (WFJobName == null||WFJobName.equals("") || WFJobName.equals("null")){
				WFJobName = wwp.WFName+"--"+nowtime;
			}
			
			//生成业务流水号
			String bizseqno = vo.getBizseqno();
			
			// The default business serial number derives from the instance id, so it is unique
			// whenever the id is. For example, InstanceID "A1" gives "bizseqno_A1".
			if(bizseqno == null || bizseqno.equals("")) {
				bizseqno = "bizseqno_"+InstanceID;
			}

			// vecRow collects the column/value pairs for the wf_instance_whole_property insert.
			// Optional customer and client fields are added only when non-empty, so otherwise
			// those columns keep whatever the table gives them.
			Vector vecRow = new Vector();
			vecRow.addElement(new Field("InstanceID",	InstanceID));
			vecRow.addElement(new Field("bizseqno",bizseqno));
			
			if(vo.getCustID() != null && vo.getCustID().length() > 0) {
				vecRow.addElement(new Field("custID",vo.getCustID()));
			}
			if(vo.getCustName() != null && vo.getCustName().length() > 0) {
				vecRow.addElement(new Field("custName",vo.getCustName()));
			}
			// IsWFSet drives branching across this class. "2" is a normal tracked flow, "3" a free
			// flow, and "5" a flow currently running a nested sub-flow. "0" means no flow is
			// configured, and wfCompleteJob refuses to submit such an instance.
			vecRow.addElement(new Field("IsWFSet",		"2"));//地址来源固化标志
			if(vo.getClientSign() != null && vo.getClientSign().length() > 0) {
				vecRow.addElement(new Field("clientsign",vo.getClientSign()));
			}
			// WFStatus "0" marks a running instance. getNextNodeList and getNodeControlFormAction
			// offer routing and most actions only when WFStatus is "0" or "5".
			vecRow.addElement(new Field("WFStatus",		"0"));//正常执行
			vecRow.addElement(new Field("BXStatus",		"0"));//未挂起
			vecRow.addElement(new Field("WFID",			wfid));
			// Display texts pass through StringUtils.gb2iso before storage, as the node name and
			// description do in the node row below.
			vecRow.addElement(new Field("WFName",		StringUtils.gb2iso(wwp.WFName)));
			vecRow.addElement(new Field("WFSign",		wwp.WFSign));
			vecRow.addElement(new Field("WFJobName",	StringUtils.gb2iso(WFJobName)));
			vecRow.addElement(new Field("WFStartTime",	nowtime));
			vecRow.addElement(new Field("WFPlanEndTime",	WFPlanEndTime));
			vecRow.addElement(new Field("WFAppName",	StringUtils.gb2iso(wwp.WFAppName)));
			vecRow.addElement(new Field("WFAppID",		wwp.WFAppID));
			vecRow.addElement(new Field("WFMainFormID",	WFMainFormID));
			
			// WFAdmin is the administrator expression expanded by OrgClass for this orgid.
			// WFReaders is the admin list, ";", the readers list and a closing ";", so admins are
			// always readers.
			String WFAdmin = orgclass.convertPersonsList_str(orgid, wwp.WFAdmin, cn);
			vecRow.addElement(new Field("WFAdmin",		WFAdmin));
			vecRow.addElement(new Field("WFReaders",	WFAdmin+";"+orgclass.convertPersonsList_str(orgid, wwp.WFReaders, cn)+";"));

			vecRow.addElement(new Field("WFAgent",		wwp.WFAgent));
			vecRow.addElement(new Field("WFChange",		wwp.WFChange));
			// The permission flags (agent, change, again, recall, return-back, hang-up, wake,
			// jump, urge) are copied from the definition. Later permission checks read them from
			// the instance row rather than the cache.
			vecRow.addElement(new Field("WFAgain",		wwp.WFAgain));
			vecRow.addElement(new Field("WFRecall",		wwp.WFRecall));
			vecRow.addElement(new Field("WFReturnBack",	wwp.WFReturnBack));
			vecRow.addElement(new Field("WFHangup",		wwp.WFHangup));
			vecRow.addElement(new Field("WFWake",		wwp.WFWake));
			vecRow.addElement(new Field("WFJump",		wwp.WFJump));
			vecRow.addElement(new Field("WFUrge",		wwp.WFUrge));

			// bDraft "1" marks an instance that has not been submitted yet. routeRunscript sets it
			// to "0", and several actions in getNodeControlFormAction require bDraft "0".
			vecRow.addElement(new Field("bDraft",		"1"));

			vecRow.addElement(new Field("author",		CurrentUserID));

			// SPStatus starts at "0". Any route that defines an SPStatus overwrites it in
			// routeRunscript.
			vecRow.addElement(new Field("SPStatus",		"0"));

			
			if(vo.getAppSign() != null && vo.getAppSign().length()>1){
				vecRow.addElement(new Field("AppSign",		vo.getAppSign()));
			}
			
			// FlowTrace starts as WFBEGIN and the first node id, separated by ";". routeRunscript
			// appends each next node and the end step appends WFEND, for example
			// "WFBEGIN;wf1_a1;wf1_a2;WFEND".
			vecRow.addElement(new Field("FlowTrace",	"WFBEGIN"+";"+NodeID));
			//增加orgid
			vecRow.addElement(new Field("orgid",		orgid));
			
			//流程变量累加到参数表中
			if(wwp.hmWFVar != null && wwp.hmWFVar.size() > 0){
				Iterator it =wwp.hmWFVar.keySet().iterator();
				String key="";
				String value="";
				while(it.hasNext()){
					key= (String)it.next();
					value = (String)wwp.hmWFVar.get(key);
					
					vo.paramMap.put(key, value);
				}
			}
			//合并通讯上下文中的WFVar变量到参数表
			if(vo.paramMap!=null && vo.paramMap.get("_emp_context")!=null){
				Context context = (Context)vo.paramMap.get("_emp_context");
				HashMap hmWFVarEMPContextMap = WFCache.getInstance().getCacheWFObj(wfid).hmWFVarEMPContextMap;
				Iterator it =hmWFVarEMPContextMap.keySet().iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					String s =null;
					try {
						s= (String)context.getDataValue(key);
					} catch (Exception e) {
						s = null;
					}
					if(s!=null){
						vo.paramMap.put((String)hmWFVarEMPContextMap.get(key), s);
					}
				}
			}
			
			//流程进入脚本
			if(wwp.WFIN!=null && wwp.WFIN.trim().length()>0){
				String NodeRunscriptBody="public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"+wwp.WFIN+"}";
				try{
					JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
				}
				catch(Exception e){
					String msg = "【Error】动态执行脚本出现异常"+"\r\n"+NodeRunscriptBody+"\r\n"+e.getMessage();
					throw new RunRouteScriptException(msg,e);
				}
			}
			
			// formdata is the paramMap serialized after the entry script, so changes the script
			// made are stored. An empty map writes no formdata column.
			if(vo.paramMap!=null && !vo.paramMap.isEmpty()){
				vecRow.addElement(new Field("formdata",  StringUtils.convertHashMapToStr(vo.paramMap)));
			}
			if(vo.getExv10()!=null && vo.getExv10().trim().length()>0)	vecRow.addElement(new Field("exv10",   vo.getExv10().trim()));
			if(vo.getExv19()!=null && vo.getExv19().trim().length()>0)	vecRow.addElement(new Field("exv19",   vo.getExv19().trim()));
			if(vo.getExv32()!=null && vo.getExv32().trim().length()>0)	vecRow.addElement(new Field("exv32",   vo.getExv32().trim()));
			if(vo.getExv50()!=null && vo.getExv50().trim().length()>0)	vecRow.addElement(new Field("exv50",   vo.getExv50().trim()));
			if(vo.getExv100()!=null && vo.getExv100().trim().length()>0)vecRow.addElement(new Field("exv100",  vo.getExv100().trim()));
			// sysid is always written, either the caller's value or the definition's default set
			// earlier.
			vecRow.addElement(new Field("sysid", vo.getSysid()));
			
			//写两表；wf_instance_whole_property和wf_instance_node_property
			db.doInsert("wf_instance_whole_property",vecRow,cn);
			//create wf_track record
			wt.wfTrackInitializeFirstUNID(vo, wwp, wnp, cn);

			vecRow = new Vector();

			// A node without its own form uses the main form resolved above.
			String NodeFormID = wnp.NodeFormID;
			if (NodeFormID==null || NodeFormID.equals(""))
				NodeFormID=WFMainFormID;

			vecRow.addElement(new Field("InstanceID",		InstanceID));
			// The first node row records WFBEGIN as its predecessor, and NodeNumber starts at "0".
			vecRow.addElement(new Field("PreNodeID",		"WFBEGIN"));
			vecRow.addElement(new Field("PreNodeName",		"开始节点"));
			vecRow.addElement(new Field("NodeID",			NodeID));
			vecRow.addElement(new Field("NodeName",			StringUtils.gb2iso(wnp.NodeName)));
			vecRow.addElement(new Field("NodeSign",			wnp.NodeSign));

			vecRow.addElement(new Field("NodeStatus",		"0"));      // 未处理

			vecRow.addElement(new Field("errtxt",			StringUtils.gb2iso(wnp.NodeDescription)));
			vecRow.addElement(new Field("NodeNumber",		"0"));


			vecRow.addElement(new Field("WFNodeFormID",		NodeFormID));

			// NodeActionList joins, with ";", the codes of field properties whose control type is
			// "A", then drops the leading separator. For example, codes save and submit give
			// ";save;submit" and then "save;submit". The order follows the map's iteration order.
			String NodeActionList="";
			Iterator it =wnp.hmNodeFieldProperty.keySet().iterator();
			String key="";
			while (it.hasNext()){
				key= (String)it.next();
				VO_wf_node_field_property wnfp=(VO_wf_node_field_property) wnp.hmNodeFieldProperty.get(key);
				if (wnfp.FieldControlType.equals("A"))
					NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
			}
			if (NodeActionList.length()>0)
				NodeActionList = NodeActionList.substring(1,NodeActionList.length());

			vecRow.addElement(new Field("NodeActionList",	NodeActionList));
			vecRow.addElement(new Field("NodeRequest",		"0"));
			vecRow.addElement(new Field("NodeUserModifyType",	wnp.NodeEditControl));
			vecRow.addElement(new Field("NodeRecallSet",		"0"));
			vecRow.addElement(new Field("NodeChangeSet",		"0"));
			vecRow.addElement(new Field("NodeReturnBackSet",	"0"));
			vecRow.addElement(new Field("NodeUseSubWF",			"0"));
			vecRow.addElement(new Field("NodeUrgeSet",			"0"));
			vecRow.addElement(new Field("NodeAnnounceSet",		"0"));
							
			vecRow.addElement(new Field("NodeStartTime",		nowtime));
			vecRow.addElement(new Field("NodeAcceptTime",		nowtime));
							
			vecRow.addElement(new Field("BXFlow",			"0"));

			// The starter is the only current handler. The trailing ";" matches how other methods
			// test membership: isPartOf checks, and instanceSignOff compares the column with user
			// + ";".
			vecRow.addElement(new Field("CurrentNodeUsers",		CurrentUserID+";"));
			vecRow.addElement(new Field("CurrentNodeUser",		CurrentUserID+";"));
			vecRow.addElement(new Field("CurrentNodeProcessors",	"" ));
			vecRow.addElement(new Field("originalusers",            CurrentUserID));
			vecRow.addElement(new Field("PreProcessorList",		""));
			vecRow.addElement(new Field("AllProcessor",			CurrentUserID+";"));
			// Readers of the first node are the expanded admins plus the starter.
			vecRow.addElement(new Field("AllReadersList",			WFAdmin+";"+CurrentUserID+";"));
			vecRow.addElement(new Field("AnnounceUser",			""));

			vecRow.addElement(new Field("NodeTransactType",			"1"));

			// IsLastUser "1" makes wfCompleteJob send the starter's first submit straight to
			// submitNextNode rather than down the multi-handler path.
			vecRow.addElement(new Field("IsLastUser",				"1"));
			vecRow.addElement(new Field("IsProcessed",				"0"));
			//增加orgid
			vecRow.addElement(new Field("NodeOrgID", orgid));
			vecRow.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi()));
			//写节点表
			db.doInsert("wf_instance_node_property", vecRow,cn);

			//call AfterProcess event
			AppExtFactory.getInstance().getAppExtClass(wfid).afterInit(vo,null);;//call AfterProcess event

			// After a successful start the caller's vo loses its InstanceID. Reusing the same vo
			// to start again therefore creates a new id instead of clashing; the id is returned in
			// obj.
			vo.setInstanceID(null);

			obj.setInstanceID(InstanceID);
			obj.setNodeID(NodeID);
			obj.setFormid(NodeFormID);
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("发起流程实例完成，流程名称："+wwp.WFName);

			WfLog.log(2,"工作流全局初始化,调用方法initializeWFWholeDocUNID(),当前用户："+CurrentUserID +",工作流全局属性ID："+wfid+",所属应用："+WFAppID);

			// Only a connection opened here is committed, and only when the configured autocommit
			// is off. With a caller's connection the caller decides.
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		}
		catch(Exception e){
			// Rollback follows the same ownership rule. A failing rollback is only logged, so the
			// original exception still reaches the caller wrapped in WFException.
			if (cn!=null && bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
					   WfLog.log(4, "处理过程异常，开始执行回滚");
					   cn.rollback();
					}
				}
				catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeWFWholeDocUNID", e);
			throw new WFException( e);
		}
		finally{
			// An owned connection is always released and taken off vo, even after an exception, so
			// vo never carries a freed connection out of this method.
			if (cn!=null && bClose){
				vo.setConnection(null);
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

	    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),InstanceID:"+obj.getInstanceID()+";NodeID:"
	    		+obj.getNodeID()+";用时:"+(System.currentTimeMillis() -dst)+"毫秒");
		
		return obj;
	}

	/**
	 * 提交进入下一节点的通用入口.
	 * 
	 * @param vo
	 *            EVO
	 * @param cn
	 *            Connection
	 * @return EVO
	 * @throws Exception
	 */
	public EVO submitNextNode(EVO vo, Connection cn) throws Exception {
		// obj starts empty. The dispatch below replaces it with the handler's result, or sets
		// SIGN_FAIL for flag 0 and for unknown values.
		EVO obj = new EVO();
		try {
			// Flag values from wfNextNodeSetFlag: 0 means no route was found; 1 an ordinary node
			// or route, possibly several targets joined by "@"; 8 end of flow; 9 a control node
			// that merges parallel branches.
			int wfNextNodeSetFlag = wfNextNodeSetFlag(vo, cn);
			if (wfNextNodeSetFlag == 0) {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("查找后续路由时出现异常，请检查您的工作流设置是否正常！");
			} else if (wfNextNodeSetFlag == 1) {
				obj = wfRouterDirect(vo, cn);
			} else if (wfNextNodeSetFlag == 9) {
				obj = webControlNodeSubmit(vo, cn);
			} else if (wfNextNodeSetFlag == 8) {
				// On the end path the node and route scripts still run first, with runNodeScript
				// true. Their changes to formdata and SPStatus are therefore written before
				// wfEndWFWholeDocSubmit archives the instance.
				routeRunscript(vo, true, cn);
				obj = wfEndWFWholeDocSubmit(vo, cn); // 结束流程;
			} else {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("未知的异常，请检查您的工作流设置是否正常！");
			}
			return obj;
		} catch (Exception e) {
			// Only WFException and its subclasses get exception-route handling. Every other
			// exception is rethrown unchanged at the bottom.
			if (e instanceof WFException) {
				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
					vo.setUserObject(wnp);
				}
				// Every route of the current node is scanned. Each exception route whose AppSign
				// names this exception runs its target node's Java method and script, so several
				// matching routes all run.
				Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();
				boolean hasExceptionRoute = false;
				while (it.hasNext()) {
					String key = (String) it.next();
					VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.hmNodeRouteProperty.get(key);
					String NextNodeID = wnrp.NodeRouterNodeID;

					// An exception-handling node id either has no "_" and starts with "x", or has
					// its first "_" directly followed by "x". For example, "wf1_x2" gives
					// indexOf("_")=3 and indexOf("_x")=3, a match; "wf1_a2" gives 3 and -1, no
					// match.
					if ((NextNodeID.indexOf("_") == -1 && NextNodeID.indexOf("x") == 0) || (NextNodeID.indexOf("_") != -1 && NextNodeID.indexOf("_") == NextNodeID.indexOf("_x"))) { // 异常处理节点;
						String appsign = wnrp.AppSign;
						if (appsign != null && !"".equals(appsign)) {
							// 异常类名,与完整名称或不加包的名称比较;
							String exceptionName = e.getClass().toString();

							// AppSign "Exception" catches everything. Otherwise it is compared
							// with e.getClass().toString(), which Java renders as "class "
							// followed by the qualified name, and with the simple name after the
							// last ".", such as InvalidNodeUserException.
							if ("Exception".equals(appsign) || exceptionName.equals(appsign) || exceptionName.substring(exceptionName.lastIndexOf(".") + 1).equals(appsign)) {

								// --------------------- 执行节点的脚本
								// -----------------//

								VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
								String NodeClassName = wnp1.ClassName;
								String NodeMethod = wnp1.Method;
								String NodeRunscript = (wnp1.NodeRunscript == null) ? "" : wnp1.NodeRunscript;

								// Handler failures are only logged. The exception route counts as
								// handled even if its own Java method or script throws.
								if (NodeClassName != null && !NodeClassName.equals("") && NodeMethod != null && !NodeMethod.equals("")) {
									try {
										Reflector.dynamicInvoke(NodeClassName, NodeMethod, vo);
									} catch (Exception e1) {
										WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
									}
								}

								if (NodeRunscript != null && !NodeRunscript.equals("")) {
									String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + NodeRunscript + "}";
									try {
										JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
									} catch (Exception e1) {
										WfLog.log(4, "【Error】动态执行脚本出现异常");
										WfLog.log(4, NodeRunscriptBody);
									}
								}

								hasExceptionRoute = true;
							}
						}
					}
				}
				// Without a matching exception route the original exception propagates. With one,
				// the caller gets SIGN_SUCCESSWITHEXCEPTION and placeholder next-node fields
				// instead of an error.
				if (!hasExceptionRoute) {
					throw e;
				} else {
					obj.setSign(EVO.SIGN_SUCCESSWITHEXCEPTION);
					if (obj.getTip() == null || "".equals(obj.getTip())) {
						obj.setTip("发生异常，但找到了异常处理节点进行处理!");
					}
					obj.setNextNodeID("异常处理");
					obj.setNextNodeName("异常处理");
					obj.setNextNodeUser("异常处理");
					return obj;
				}
			}
			throw e;
		}
	}


	/**
	 * 返回下一节点是路由还是正常的节点还是结束流程
	 * 
	 * @param vo
	 *            EVO
	 * @param cn
	 *            Connection
	 * @return int 0:找不到后续路由;1:正常节点或路由;8:结束流程;9:控制节点
	 * @throws Exception
	 */
	private int wfNextNodeSetFlag(EVO vo, Connection cn) throws Exception {
		// Classifies the requested next step without writing rows. When the caller left the target
		// empty, it may fill vo.NextNodeID and NextNodeName, which wfRouterDirect and the other
		// handlers then use.
		String NextNodeID = vo.getNextNodeID();
		// 流程结束
		if (NextNodeID != null && NextNodeID.equals("WFEND")) {
			return 8;
		}

		try {
			// 如果指定下一结点,直接传递,路由分单路由多路由由引擎控制返回
			if (NextNodeID != null && !NextNodeID.equals("") && !NextNodeID.equals("null")) {
				// Several targets joined by "@" mean a parallel split. wfRouterDirect counts the
				// segments and creates one branch per target.
				if (NextNodeID.lastIndexOf("@") != -1) {
					return 1;
				}
				// The character right after the first "_" encodes the node kind: 'e' end, 'a'
				// ordinary, 'c' control. With no "_", indexOf gives -1 and the first character is
				// tested. For example, "wf1_c2" gives 'c' and flag 9, while "a7" gives 'a' and
				// flag 1.
				char nodetype = (NextNodeID.charAt(NextNodeID.indexOf("_") + 1));
				if (nodetype == 'e') {
					return 8;
				}
				if (nodetype == 'a') {
					return 1;
				}
				if (nodetype == 'c') {
					return 9;
				}

				// Ids whose kind character is none of e, a or c fall back to the cached NodeType,
				// "E" for end and "C" for control.
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);
				if (wnp.NodeType.equals("E")) {
					return 8;
				}
				if (wnp.NodeType.equals("C")) {
					return 9;
				}
				return 1;
			}
			// 下一结点没有指定,使用缺省路由,需判断是不是WFEND节点:若是,则结束流程,若不是且只有1个路由,则进入路由节点,由引擎自动跳到下一节点为主
			else {
				// With no requested target the current node's routes decide. The node property is
				// cached on vo as its user object so later steps reuse it.
				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
					vo.setUserObject(wnp);
				}
				HashMap hm = wnp.hmNodeRouteProperty;
				// With several routes, only a control node (kind character 'c') is resolved
				// automatically. Any other node returns 1 with NextNodeID still empty, and
				// wfRouterDirect then takes the first entry of getNextNodeList.
				if (hm.size() > 1) {
					String NodeID = vo.getNodeID();
					if (NodeID != null && NodeID.length() > 3) {
						char nodetype = NodeID.charAt(NodeID.indexOf("_") + 1);
						if (nodetype == 'c') {
							// 以下算法是针对多路由的情况,算出所有数据结点,有多个有效时默认选第一个
							WfLog.log(2, "【INFO】自动节点后续存在" + hm.size() + "个路由，执行判断符合条件的路由");
							// getNextNodeList reads vo.getNodeID(), so NodeID is set to the cached
							// node's id for the call and restored afterwards.
							String NodeIDtmp = vo.getNodeID();
							vo.setNodeID(wnp.NodeID);
							EVO evotmp = getNextNodeList(vo, cn);
							vo.setNodeID(NodeIDtmp);
							WfLog.log(2, "【INFO】计算返回符合条件的路由数:" + evotmp.paramMap.size());
							// No usable route marks vo with SIGN_FAIL and a tip but still returns
							// 1. submitNextNode therefore proceeds into wfRouterDirect, which
							// repeats the lookup.
							if (evotmp.getSign() == EVO.SIGN_FAIL || evotmp.paramMap.size() < 1) {
								vo.setSign(EVO.SIGN_FAIL);
								vo.setTip("无法获取下一节点信息");
								return 1;
							}
							// 多个路由情况,绑定后续节点填充[下一节点]字段,
							else if (evotmp.paramMap.size() > 1) {
								Iterator it = evotmp.paramMap.keySet().iterator();
								if (it.hasNext()) {
									NextNodeID = (String) it.next();
									HashMap nodeMap = (HashMap) evotmp.paramMap.get(NextNodeID);
									vo.setNextNodeID(NextNodeID);
									String NextNodeName = (String) nodeMap.get("routename");
									if (NextNodeName == null || NextNodeName.equals("")) {
										NextNodeName = (String) nodeMap.get("nodename");
									}
									vo.setNextNodeName(NextNodeName);
									WfLog.log(2, "【INFO】多个路由中选其一，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);
								}
								return 1;
							}
							// 单个路由情况,绑定后续节点填充[下一节点]字段
							else if (evotmp.paramMap.size() == 1) {
								Iterator it = evotmp.paramMap.keySet().iterator();
								if (it.hasNext()) {
									NextNodeID = (String) it.next();
									HashMap nodeMap = (HashMap) evotmp.paramMap.get(NextNodeID);
									vo.setNextNodeID(NextNodeID);
									String NextNodeName = (String) nodeMap.get("routename");
									if (NextNodeName == null || NextNodeName.equals("")) {
										NextNodeName = (String) nodeMap.get("nodename");
									}
									vo.setNextNodeName(NextNodeName);
									WfLog.log(2, "【INFO】单个路由，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);

									// 如果填充后的下一节点ID是路由,则按正常路由处理
									char nextnodetype = (NextNodeID.charAt(NextNodeID.indexOf("_") + 1));
									// The chosen id is classified the same way as a requested one:
									// kind character first, then the cached NodeType.
									if (nextnodetype == 'e') {
										return 8;
									}
									if (nextnodetype == 'a') {
										return 1;
									}
									if (nextnodetype == 'c') {
										return 9;
									}

									VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
									if (wnp2.NodeType.equals("E")) {
										return 8;
									}
									if (wnp2.NodeType.equals("C")) {
										return 9;
									}
									return 1;
								}
							}

						}
					}
					return 1;
				} else if (hm.size() == 1) {
					VO_wf_node_route_property wnrp = wnp.getDefaultRouteProperty();
					vo.setNextNodeID(wnrp.NodeRouterNodeID);
					if (wnrp.NodeType.equals("E")) {
						return 8;
					}
					if (wnrp.NodeType.equals("C")) {
						return 9;
					}
					return 1;
				}
			}
			// Reached only when the current node has no route at all.
			return 0;
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfNextNodeSetFlag", e);
			throw e;
		}
	}

	// 顺序节点提交
	private EVO wfRouterDirect(EVO vo, Connection cn) throws Exception {
		// Handles flag 1. It works out target ids, users and names, then either moves the current
		// branch with initializeNextNode or splits it into one new node row per "@"-separated
		// target with initializeNextNodeMulti.
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		String NextNodeID = vo.getNextNodeID();
		// Role ids may be "@"-separated in the same order as the targets. In a split, the i-th
		// role goes to the i-th branch.
		String NextNodeRole = vo.getRoleid() == null ? "" : vo.getRoleid();
		String NextNodeName = "";
		String NextNodeUser = vo.getNextNodeUser();
		String CurrentUserID = vo.getCurrentUserID();
		vo.getOrgid();
		String depid = vo.getDepid();

		DbControl db = DbControl.getInstance();

		String NextNodeType = "";
		if (NextNodeID == null || NextNodeID.equals("")
				|| NextNodeID.equals("null")) {
			// No target given: the first entry of getNextNodeList is used. Its map holds nodetype,
			// routename and nodename for that target.
			EVO evotmp = getNextNodeList(vo, cn);
			if (evotmp.getSign() == EVO.SIGN_FAIL
					|| evotmp.paramMap.size() < 1) {
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip("无法获取下一节点信息");
				return obj;
			}

			// 未指定用户时沿用下一节点列表给出的用户
			if ((NextNodeUser == null || NextNodeUser.length() == 0)
					&& evotmp.getNextNodeUser() != null
					&& evotmp.getNextNodeUser().length() > 0) {
				// A user chosen by the caller is kept. Only when none was given does the user
				// preset on the node row, returned by getNextNodeList, fill it.
				NextNodeUser = evotmp.getNextNodeUser();
				vo.setNextNodeUser(NextNodeUser);
			}

			Iterator it = evotmp.paramMap.keySet().iterator();
			if (it.hasNext()) {
				NextNodeID = (String) it.next();
				HashMap nodeMap = (HashMap) evotmp.paramMap.get(NextNodeID);
				NextNodeType = (String) nodeMap.get("nodetype");
				NextNodeName = (String) nodeMap.get("routename");
				if (NextNodeName == null || NextNodeName.equals("")) {
					NextNodeName = (String) nodeMap.get("nodename");
				}
			}
			vo.setNextNodeID(NextNodeID);
			vo.setNextNodeName(NextNodeName);

			// An end node needs no handler, so the marker "WFEND" stands in as the user. The
			// single-branch code below treats it as the end signal.
			if (NextNodeType.equals("E")
					&& (NextNodeUser == null || NextNodeUser.equals(""))) {
				NextNodeUser = "WFEND";
				vo.setNextNodeUser(NextNodeUser);
			}
		}

		// 获取节点处理用户
		if (!NextNodeID.equals("WFEND")
				&& (NextNodeUser == null || NextNodeUser.equals("") || NextNodeUser
						.equals("null"))) {
			// When no users were given, one user expression is computed per target. The segments
			// are joined with "@" in target order, matching the "@"-split of the target ids.
			String[] NextNodeIDList = StringUtils.split(NextNodeID, "@");
			NextNodeUser = "";
			for (int k = 0; k < NextNodeIDList.length; k++) {
				VO_wf_node_property wnp2 = WFCache.getInstance()
						.getNodeProperty(NextNodeIDList[k]);
				String NodeUsersAssign = wnp2.NodeUsersAssign;
				String NodeUsersList = wnp2.NodeUsersList;
				String NodeUsersCompute = wnp2.NodeUsersCompute;
				String RepeaterSign = wnp2.RepeaterSign;
				boolean nouser = true;

				// RepeaterSign "0": if the node was handled before in this instance, the handler
				// from its first wf_node_record row is reused as "U.<id>" and no list expansion
				// happens.
				if (RepeaterSign != null && RepeaterSign.equals("0")) {
					// 该节点已有处理人时沿用原处理人
					String SqlStr = "select CurrentNodeUser from wf_node_record where"
							+ " InstanceID=? and NodeID=?";
					Vector vecData = queryRows(SqlStr, new String[] {
							InstanceID, NextNodeIDList[k] }, cn);
					if (vecData != null && vecData.size() > 0) {
						Vector vecRow = (Vector) vecData.elementAt(0);
						NextNodeUser += "@U." + ((String) vecRow.elementAt(0)).trim();
						nouser = false;
					}
				}
				if (nouser) {
					OrgClass orgclass = OrgClass.getInstance();
					// Otherwise the configured user list is expanded by OrgClass using the node's
					// compute mode. With a department id the result is narrowed by intersection to
					// members of that department.
					NodeUsersList = orgclass.convertPersonsList_str(vo,
							NodeUsersList, NodeUsersCompute, cn);
					if (depid != null && !depid.equals("")
							&& !depid.equals("null")) {
						String userlist = orgclass.convertPersonsList_str(vo,
								"D." + depid, "0", cn);
						NodeUsersList = StringUtils.getSameElement(
								NodeUsersList, userlist, ";");
					}

					// 用户去重
					if (NodeUsersList != null
							&& NodeUsersList.indexOf(";") != -1) {
						// With several candidates the flow type controls removal of repeat
						// handlers. Type "1" drops everyone in AllProcessor plus the current user;
						// for example, AllProcessor "u1;u2" with current user "u3" becomes
						// "U.u1;U.u2;U.u3". Type "2" drops the current user and the handlers of
						// every other node record.
						String wftype = WFCache.getInstance().getCacheWFObj(
								NodeID).WFType;
						if (wftype != null && wftype.equals("1")) {
							String AllProcessor = vo.getAllProcessor() + ";"
									+ CurrentUserID;
							String[] strlist = AllProcessor.split(";", -1);
							AllProcessor = "";
							for (int i = 0; i < strlist.length; i++) {
								AllProcessor += ";U." + strlist[i];
							}
							if (AllProcessor.length() > 1) {
								AllProcessor = AllProcessor.substring(1);
								NodeUsersList = StringUtils.delSameElement(
										NodeUsersList, AllProcessor, ";");
							}
						} else if (wftype != null && wftype.equals("2")) {
							String AllProcessor = "U." + CurrentUserID;
							String SqlStr = "select CurrentNodeUser from wf_node_record where"
									+ " InstanceID=? and NodeID<>?";
							Vector vecData = queryRows(SqlStr, new String[] {
									InstanceID, NextNodeIDList[k] }, cn);
							for (int i = 0; i < vecData.size(); i++) {
								Vector vecRow = (Vector) vecData.elementAt(i);
								AllProcessor += ";U."
										+ (String) vecRow.elementAt(0);
							}
							NodeUsersList = StringUtils.delSameElement(
									NodeUsersList, AllProcessor, ";");
						}
					}

					// NodeUsersAssign "2" keeps the whole list for the target and sets Methods
					// "1", which later leads to concurrent handling. Otherwise only the first user
					// of a list is used.
					if (NodeUsersAssign != null && NodeUsersAssign.equals("2")) {
						NextNodeUser += "@" + NodeUsersList;
						vo.setMethods("1");
					} else if (NodeUsersList.indexOf(";") != -1) {
						NextNodeUser += "@"
								+ StringUtils.getFirstElement(NodeUsersList,
										";");
					} else {
						NextNodeUser += "@" + NodeUsersList;
					}
				}
			}
			if (NextNodeUser.length() > 0) {
				NextNodeUser = NextNodeUser.substring(1);
			}
			vo.setNextNodeUser(NextNodeUser);
		}

		// 获取节点名称
		if (NextNodeName == null || NextNodeName.equals("")) {
			// Names are looked up per target and joined with "|". A target ending in WFEND
			// contributes the end label.
			StringTokenizer st = new StringTokenizer(NextNodeID, "@");
			while (st.hasMoreElements()) {
				String tmps = (String) st.nextElement();
				if (tmps != null && tmps.endsWith("WFEND")) {
					NextNodeName += "|结束";
				} else {
					VO_wf_node_property wnp2 = WFCache.getInstance()
							.getNodeProperty(tmps);
					NextNodeName += "|" + wnp2.NodeName;
				}
			}
			if (NextNodeName.length() > 0) {
				NextNodeName = NextNodeName.substring(1);
			}
			vo.setNextNodeName(NextNodeName);
		}

		obj.setNextNodeID(NextNodeID);
		obj.setNextNodeName(NextNodeName);
		obj.setNextNodeUser(NextNodeUser);

		// k is the number of "@"-separated targets: 1 moves the current branch, 2 or more splits
		// it.
		int k = StringUtils.getElementsNUM(NextNodeID, "@");
		OrgClass orgclass = OrgClass.getInstance();
		try {
			if (k == 1) {
				// 单路分支
				routeRunscript(vo, true, cn);

				// Node and route scripts have just run, so they may still change vo before this
				// test. The flow ends when the target starts with this workflow's id followed by
				// "_e", when the target is WFEND, or when the WFEND user marker was set above.
				if (NextNodeID.startsWith(vo.getWFID() + "_e")
						|| NextNodeID.equals("WFEND")
						|| vo.getNextNodeUser().equals("WFEND")) {
					obj = wfEndWFWholeDocSubmit(vo, cn);
					return obj;
				}

				// getPersonsList returns the handling method at element 0 and the resolved users
				// at element 1. A missing or blank user list raises InvalidNodeUserException after
				// the context is logged.
				Vector vTmp = orgclass.getPersonsList(vo,
						vo.getNextNodeUser(), vo.paramMap, cn);
				if (vTmp.size() >= 2
						&& !((String) vTmp.elementAt(1)).trim().equals("")) {
					// A Methods value set earlier, such as "1" from NodeUsersAssign "2", is kept.
					// Otherwise the one from getPersonsList is used.
					if (vo.getMethods() == null || vo.getMethods().equals("")) {
						vo.setMethods((String) vTmp.elementAt(0));
					}
					vo.setNextNodeUser((String) vTmp.elementAt(1));

					// getVicar swaps users for their delegates before initializeNextNode writes
					// CurrentNodeUser, so the delegates receive the task.
					vo = getVicar(vo, cn);

					initializeNextNode(vo, cn);
					obj.setFormid(vo.getFormid());
					obj.setSendSMSSign(vo.getSendSMSSign());
					obj.setNextNodeUser(vo.getNextNodeUser());
					obj.setSign(EVO.SIGN_SUCCESS);
					obj.setTip("节点提交成功");
				} else {
					WfLog.log(2, "无法读取下一节点用户，orgid="
							+ vo.getOrgid() + ";WFID=" + vo.getWFID()
							+ ";NodeID=" + NodeID + ";NextNodeID=" + NextNodeID
							+ "NextNodeUser=" + vo.getNextNodeUser()
							+ ";InstanceID=" + InstanceID
							+ ";CurrentUserID=" + CurrentUserID);
					throw new InvalidNodeUserException("无法读取下一节点用户");
				}
			} else if (k >= 2) {
				// 多路分支
				executeStatement(
						"update wf_instance_whole_property set BXStatus=? where InstanceID=?",
						new String[] { "1", InstanceID }, cn);

				// The update just above set BXStatus to "1", marking parallel branches.
				// webControlNodeSubmit resets it to "0" when branches merge back to the root, and
				// return-back is offered only while it is "0".
				String SqlStr = "select NodeName,WFNodeFormID,BXFlow,NodeAcceptTime"
						+ " from wf_instance_node_property where InstanceID=? and NodeID=?";
				// The current node row must exist here. Its BXFlow becomes the prefix of the new
				// branch numbers.
				Vector vecData = queryRows(SqlStr, new String[] { InstanceID,
						NodeID }, cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				String NodeName = (String) vecRow.elementAt(0);
				obj.setFormid((String) vecRow.elementAt(1));
				String BXFlow = (String) vecRow.elementAt(2);
				String BXFlowNew = "";
				// The current node is closed once in the trace before the branches start, for
				// tracked flows ("2") and nested sub-flows ("5").
				if (vo.getIsWFSet().equals("2") || vo.getIsWFSet().equals("5")) {
					WfTrack wt = WfTrack.getInstance();
					EVO votmp = new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					if (vo.getTip() != null && vo.getTip().trim().length() > 0) {
						votmp.setTip(vo.getTip());
					} else {
						votmp.setTip("完成当前节点办理");
					}
					votmp.setOrgid(vo.getOrgid());
					votmp.setNodeAcceptTime((String) vecRow.elementAt(3));
					wt.wfTrackNodeRecordEnd(votmp, true, cn);
				}

				String[] NextNodeIDList = StringUtils.split(NextNodeID, "@");
				String[] NextNodeUserList = StringUtils
						.split(NextNodeUser, "@");
				String[] NextNodeRoleList = StringUtils
						.split(NextNodeRole, "@");
				// runNodeScript is true only for the first branch. The current node's Java method
				// and script therefore run once, while each branch's route script runs every time.
				boolean runNodeScript = true;
				for (int i = 0; i < NextNodeIDList.length; i++) {
					// NextNodeUserList must hold one segment per target. Each segment is resolved
					// separately and becomes vo's user list for that branch.
					Vector vTmp = orgclass.getPersonsList(vo,
							NextNodeUserList[i], vo.paramMap, cn);

					vo.setNextNodeID(NextNodeIDList[i]);
					vo.setMethods((String) vTmp.elementAt(0));
					vo.setNextNodeUser((String) vTmp.elementAt(1));
					// 获取下一节点匹配的角色
					if (NextNodeRoleList != null && NextNodeRoleList.length > i) {
						vo.setRoleid(NextNodeRoleList[i]);
					}

					vo = getVicar(vo, cn);

					routeRunscript(vo, runNodeScript, cn);
					runNodeScript = false;

					// Branch number: splitting a row whose BXFlow is empty or "0" gives "1", "2"
					// and so on; splitting inside branch "2" gives "2-1", "2-2".
					// webControlNodeSubmit strips the last two characters to move back up a level.
					if (BXFlow != null && !BXFlow.equals("")
							&& !BXFlow.equals("0")) {
						BXFlowNew = BXFlow + "-" + String.valueOf(i + 1);
					} else {
						BXFlowNew = String.valueOf(i + 1);
					}
					// Each branch inserts its own node row carrying its branch number.
					initializeNextNodeMulti(BXFlowNew, vo, cn);
				}

				// The row being split is removed only after all branch rows are in. Its BXFlow
				// value limits the delete to that one row.
				executeStatement(
						"delete from wf_instance_node_property where InstanceID=? and NodeID=? and BXFlow=?",
						new String[] { InstanceID, NodeID, BXFlow }, cn);
			}
			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("节点提交成功");
			return obj;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Runs a parameterized query with every parameter bound as a string. Returns a Vector of rows,
	 * each a Vector of column values read with getString; no rows give an empty Vector. The
	 * statement and result set are closed in finally blocks even on error.
	 */
	private Vector queryRows(String sql, String[] params, Connection cn)
			throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++) {
						row.addElement(rs.getString(c));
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

	/**
	 * Parameterized update or delete with string parameters. Returns the affected row count and
	 * always closes the statement.
	 */
	private int executeStatement(String sql, String[] params, Connection cn)
			throws SQLException {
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
 * 流转引擎类。
 * 		该类中所定义的函数用于驱动工作流的流程流转。在实现流程流转的过程中，需要将相关信息
 * 根据业务需要进行记录，以便于根据需要对这些信息加以利用。
 */
	/**
	 * 下一节点初始化函数。
	 * <p>
	 * 该函数用于驱动流程实例向下一节点流转所作的操作，包括<br>
	 * 1、获取流程实例对应的流程数据类型信息
	 * 2、开始记录流程实例的流转信息等
	 * </p>
	 * @param vo EVO prepresent database objects，由流程启动点所打包传递的流转数据
	 * @param cn 数据库连接
	 * @throws Exception
	 * @see EVO
	 */
	private void initializeNextNode(EVO vo,Connection cn) throws Exception {		
		// Moves the current node row to vo.NextNodeID in place. It closes the current trace
		// record, works out actions, users, readers, deadlines and notices, rewrites the row keyed
		// by InstanceID and the current NodeID, and may then start a sub-flow.
		String InstanceID = vo.getInstanceID();
		String NextNodeID = vo.getNextNodeID();

		String RoleID=vo.getRoleid();
		String CurrentUserID=vo.getCurrentUserID();
		DbControl db = DbControl.getInstance();
		try {					
			
			OrgClass orgclass = OrgClass.getInstance();
						
			Vector vecData = new Vector();
			//获取流程实例整体属性及当前节点属性
			String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.WFID,a.WFName,a.WFSign," +
							"a.WFJobName,a.WFMainFormID,a.orgid,b.NodeName,b.AllProcessor,b.NodeAcceptTime,b.AnnounceUser " +
							"from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID " +
							"and a.InstanceID='" + quoteLiteral(InstanceID) + "' and b.NodeID='"+quoteLiteral(vo.getNodeID())+"'" ;
			// Joins the instance row with the current node row. Values are read by column position
			// below, so the select list and the elementAt indexes must change together. The first
			// row is taken and must exist.
			vecData = db.performQuery(SqlStr,cn);
			Vector vecRow = (Vector)vecData.elementAt(0);

			String bizseqno = (String)vecRow.elementAt(0);
			String custID = (String)vecRow.elementAt(1);
			String custName = (String)vecRow.elementAt(2);
			String IsWFSet = (String)vecRow.elementAt(3);
			String wfid = (String)vecRow.elementAt(4);
			String WFName = (String)vecRow.elementAt(5);
			vo.setWFName(WFName);
			String wfsign = (String)vecRow.elementAt(6);
			vo.setWFSign(wfsign);
			String WFJobName = (String)vecRow.elementAt(7);
			String WFMainFormID = (String)vecRow.elementAt(8);
			String orgid=(String)vecRow.elementAt(9);
			vo.setOrgid(orgid);
			String PreNodeName = (String)vecRow.elementAt(10);
			String AllProcessor=vecRow.elementAt(11)==null?"":((String)vecRow.elementAt(11)).trim();//已办列表
			String au=vecRow.elementAt(13)==null?"":((String)vecRow.elementAt(13)).trim();//抄送列表
			// The target node's cached property supplies all per-node settings used below. Its
			// taskstrategy names the strategy invoked just below with vo, so anything the strategy
			// sets on vo is used by the rest of this method.
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
			//将数据连接传递下去
			if(vo.getConnection()==null){
				vo.setConnection(cn);
			}
			//执行任务分配策略 
			TaskStrategyFactory.getInstance().getTaskStrategyClass(wnp2.taskstrategy).invoke(vo);
			//初始化进入下一环节字段
			Vector vecFields = new Vector();
			//进入节点与当前节点不同时记录上一节点
			if(vo.getNodeID()!=null && !vo.getNodeID().equals(NextNodeID)){
				// PreNodeID and PreNodeName are rewritten only when the target differs from the
				// current node. Looping on the same node keeps the earlier predecessor.
				vecFields.addElement(new Field("PreNodeID", vo.getNodeID()));
				vecFields.addElement(new Field("PreNodeName", PreNodeName));
			}

			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;
			
			WfTrack wt = WfTrack.getInstance();
			//记录当前环节正常完成状态
			//IsWFSet 2:启用主流程管理 5:子流程结束
			if(IsWFSet.equals("2") || IsWFSet.equals("5") )
			{
				// For tracked and nested flows the current trace record is closed with route, next
				// node and tip. The NodeAcceptTime read from the row is passed along with it.
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(vo.getNodeID());
				votmp.setNodeName(PreNodeName);
				votmp.setCurrentUserID(vo.getCurrentUserID());
				votmp.setNextNodeUser(vo.getNextNodeUser());
				votmp.setFieldID(vo.getFieldID());
				votmp.setFieldName(vo.getFieldName());
				votmp.setNextNodeID(NextNodeID);							
				votmp.setNextNodeName((vo.getNextNodeName()==null || vo.getNextNodeName().equals("")) ? NodeName:vo.getNextNodeName());
				if(vo.getTip()!=null && vo.getTip().trim().length()>0)					
					votmp.setTip(vo.getTip());
				else
					votmp.setTip("完成当前节点办理");
				votmp.setOrgid(vo.getOrgid());
				votmp.setOriginalUser(vo.getOriginalUser());
				votmp.setNodeAcceptTime((String)vecRow.elementAt(12));
				votmp.setRoleid(vo.getRoleid());
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
			}
			// From here vo.NextNodeName is the target's configured name, replacing any route name
			// set by routeRunscript.
			vo.setNextNodeName(NodeName);

			//获取节点表单ID
			if(NodeFormID == null || NodeFormID.equals("")) 
				NodeFormID = WFMainFormID;//节点未配置表单时使用主表单
			vo.setFormid(NodeFormID);

			vecFields.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi()));

			vecFields.addElement(new Field("NodeID", NextNodeID));
			vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			//存储当前节点也所使用的表单FormID;
			if(NodeFormID != null && !NodeFormID.equals("") && !NodeFormID.equals("null")) //当FormID不为空时记录
			{
				vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			}
			//存储表单流转信息
			if(vo.getFormflow() != null && !vo.getFormflow().equals("") && !vo.getFormflow().equals("null"))
			{
				vecFields.addElement(new Field("WFNodeFormFlow",vo.getFormflow()));
			}
			vecFields.addElement(new Field("errtxt","无"));

			//存储当前将要进入节点的可操作按钮列表
			String NodeActionList = "";
			// Actions come from the node's own action definitions. Without them they come from the
			// form action sets cached under sign, main form and the part of the node id after the
			// first "_", e.g. "S__F__a2" for node "wf1_a2", falling back to "S__F__${DEFAULT}".
			if(wnp2.hmNodeActionProperty != null && wnp2.hmNodeActionProperty.isEmpty()==false)
			{	
				Iterator it = wnp2.hmNodeActionProperty.keySet().iterator();
				String key = "";			
				while(it.hasNext())
				{			
					key = (String)it.next();						
					NodeActionList = NodeActionList + ";" + key;
				}
			}
			else
			{
				if(wfsign!=null && wfsign.length()>0)
				{
					//从表单动作集缓存中获取有权限的动作
					String nodeidtmp = NextNodeID.substring(NextNodeID.indexOf("_")+1);
					Map hmFormActionSets = (Map)WFCache.getInstance().hmFormActionSets.get(wfsign + "__" + WFMainFormID + "__" + nodeidtmp);
					if(hmFormActionSets==null)
						hmFormActionSets = (Map)WFCache.getInstance().hmFormActionSets.get(wfsign + "__" + WFMainFormID + "__${DEFAULT}");
					if(hmFormActionSets!=null && hmFormActionSets.isEmpty()==false)
					{
						Iterator it = hmFormActionSets.keySet().iterator();
						String key = "";
						while(it.hasNext())
						{
							key = (String)it.next();
							VO_wf_node_field_property wnfp = (VO_wf_node_field_property)hmFormActionSets.get(key);
							NodeActionList = NodeActionList + ";" +wnfp.FieldCode;
						}
					}
				}				
			}
			if(NodeActionList.length() > 0)
				NodeActionList = NodeActionList.substring(1,NodeActionList.length());

			String NodeTransactType = wnp2.NodeTransactType;
			// k is the number of ";"-separated next users. It selects sign-in mode here and the
			// CurrentNodeUser rule further down.
			int k = StringUtils.getElementsNUM(vo.getNextNodeUser(),";");
			boolean isSignIn = false;//会签标记
			// Several users with transact type "0" put the node into status "3", waiting for one
			// of them to claim it through instanceSignIn. Otherwise a one-character status from vo
			// is used, else "0".
			if(k > 1 && NodeTransactType!= null && NodeTransactType.equals("0")){//会签(签收)方式
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			}else if(vo.getNodeStatus()!=null && vo.getNodeStatus().length()==1){//使用传入的节点状态
				vecFields.addElement(new Field("NodeStatus", vo.getNodeStatus()));
			}else{
				vecFields.addElement(new Field("NodeStatus", "0"));
			}

			String NodeToDoNotice = wnp2.NodeToDoNotice;
			String NodeUserModifyType = wnp2.NodeEditControl;
			
			vecFields.addElement(new Field("NodeActionList", NodeActionList));
			vecFields.addElement(new Field("NodeRequest", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));

			vecFields.addElement(new Field("NodeRecallSet", wnp2.NodeRecallSet));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			vecFields.addElement(new Field("NodeReturnBackSet", wnp2.NodeReturnBackSet));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));
			
			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = (wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList);
			
			//计算计划结束时间和当前环节开始和通知结束时间，直接赋值
			String NodePlanEndTime = "";
			String nowtime = DatetimeUtils.getNowDateTimeString();//获取系统当前时间
			
			if(wnp2.NodeUseSubWF!=null && (wnp2.NodeUseSubWF.equals("1") || wnp2.NodeUseSubWF.equals("2")) )//如果是独立子流程或者流程，NodeUseSubWF为1
				vecFields.addElement(new Field("NodeUseSubWF", "1"));
			else
				vecFields.addElement(new Field("NodeUseSubWF", "0"));
			
			vecFields.addElement(new Field("NodeAnnounceSet",wnp2.NodeAnnounceSet));
			String NodeAnnounceUser ="";//抄送人列表
			// Copy-to handling: set "4" skips it entirely. Otherwise a copy list given in vo wins;
			// sets "0", "1" and "2" send nothing automatically; set "3" uses the node's configured
			// list. Sets "1" and "2" enable the manual announce action in getNodeControlFormAction
			// instead.
			if(wnp2.NodeAnnounceSet!=null && wnp2.NodeAnnounceSet.equals("4"))
			{
				
			}else{
				if(vo.getAnnounceUser()!=null && vo.getAnnounceUser().length()>0 )//如果有自定义抄送人
				{
					NodeAnnounceUser = vo.getAnnounceUser();					
				}else if((wnp2.NodeAnnounceSet==null || wnp2.NodeAnnounceSet.equals("0") || wnp2.NodeAnnounceSet.equals("1") || wnp2.NodeAnnounceSet.equals("2"))){
					NodeAnnounceUser = "";//不通知
				}else if(wnp2.NodeAnnounceSet.equals("3") && wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("")){
					NodeAnnounceUser = wnp2.NodeAnnounceUser;
				}
				
				//记录抄送人并通知
				if(!NodeAnnounceUser.equals("")){						
					NodeAnnounceUser = orgclass.convertPersonsList_str_ids(vo,NodeAnnounceUser,vo.paramMap,cn);
					// New copy users are expanded to ids, merged with the row's earlier
					// AnnounceUser, de-duplicated and closed with ";". A MsgFactory is then
					// started to notify them.
					vecFields.addElement(new Field("AnnounceUser",StringUtils.delSameElement((au.equals("")?"":au+";")+NodeAnnounceUser,";")+";"));
					//发送信息
					MsgFactory mf = new MsgFactory("1", vo.getCurrentUserID(), NodeAnnounceUser, "流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+vo.getCurrentUserID()+"抄送给您查看。",orgid,null);
					mf.start();
				}
			}
						
			
			// Deadline: a 19-character value from vo is a full timestamp and used as is; a shorter
			// one longer than 1 is a duration added to now. Otherwise a node with time-limit
			// notification "1" uses its own duration or "D3", and every other node uses "D3".
			if(vo.getNodePlanEndTime()!=null && vo.getNodePlanEndTime().length()>1)
			{
				if(vo.getNodePlanEndTime().length()==19)
					NodePlanEndTime = vo.getNodePlanEndTime();
				else
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
			}else if(wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {
				String NodeDurationTime = "";
				if(wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")) {
					NodeDurationTime = wnp2.NodeDurationTime;
				}else {
					NodeDurationTime = "D3";
				}
								
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
			}else{
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
			}
			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));			

			// The tracker creates the trace record for the target and returns a map whose
			// NodeNumber is stored on the node row.
			if(IsWFSet.equals("2") || IsWFSet.equals("5") )//启用主流程管理或子流程结束时记录下一节点轨迹
			{				
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", NextNodeID);
				hmParam.put("errtxt", "无");	
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
				hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
				hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
				hmParam.put("originalusers", vo.getOriginalUser());
				hmParam.put("PreProcessorList", vo.getCurrentUserID());//当前用户
				// IsLastUser for the trace: one user gives "1"; several give "1" for transact
				// types "0" and "1" and "0" otherwise. NodeTransactType must be non-null when
				// there are several users.
				hmParam.put("IsLastUser", StringUtils.getElementsNUM(vo.getNextNodeUser(),";")==1?"1":(NodeTransactType.equals("0") || NodeTransactType.equals("1"))?"1":"0");
				hmParam.put("WFID",vo.getWFID());
				hmParam.put("WFName", vo.getWFName());
				hmParam.put("FlowTrace", vo.getFieldContent());

				hmParam.put("nodeorgid", vo.getNodeorgid());
				hmParam.put("roleid",vo.getRoleid());
				
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
			
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));				
			}

			// The submitting user joins the list of everyone who has handled the instance.
			if(AllProcessor != null && !AllProcessor.equals(""))
				AllProcessor = AllProcessor + ";" + vo.getCurrentUserID();
			else
				AllProcessor = vo.getCurrentUserID();
			
			// Readers by NodeReadersControl: "0" all past handlers, next users and original users;
			// "1" next and original users only; "2" configured readers, narrowed to the department
			// if one is given, plus next and original users; any other value clears the list. Copy
			// users are added in the first three cases.
			String AllReadersList = "";
			//AllReadersList拼接所有权限的人员列表（包括已办当前当前操作人原始上一环节操作人等）
			if(NodeReadersControl.equals("0"))
			{
				AllReadersList = AllProcessor + ";" + vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else if(NodeReadersControl.equals("1"))
			{		
				AllReadersList = vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else if(NodeReadersControl.equals("2"))
			{
				String depid = vo.getDepid();
				NodeReadersList = orgclass.convertPersonsList_str_ids(vo,NodeReadersList,vo.paramMap,cn);
				//有部门时只保留该部门下的读者
				if(depid!=null && !depid.equals("") && !depid.equals("null")){
					String userlist = orgclass.convertPersonsList_str_ids(vo,"D."+depid,vo.paramMap,cn);
					NodeReadersList =StringUtils.getSameElement(NodeReadersList,userlist,";");
				}
				AllReadersList = NodeReadersList+";"+vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else//其他情况不设读者
			{
				AllReadersList="";
			}
			
			//排除重复控制人员 
			AllProcessor = StringUtils.delSameElement(AllProcessor,";")+";";//已办人员列表
			String CurrentNodeUser = "";//当前操作人员列表

			
			// Duplicates are removed and a trailing ";" is added, the form that isPartOf checks
			// expect.
			vecFields.addElement(new Field("AllProcessor", AllProcessor));			
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList,";")+";"));			
			vecFields.addElement(new Field("CurrentNodeUsers",vo.getNextNodeUser()+";"));//存记录			
			vecFields.addElement(new Field("CurrentNodeProcessors",""));//执行当前操作的用户			
			vecFields.addElement(new Field("originalusers",vo.getOriginalUser()));//原始输入人员			
			vecFields.addElement(new Field("PreProcessorList",vo.getCurrentUserID()));//当前用户		
			vecFields.addElement(new Field("IsProcessed","0"));
			
			//对不同的处理方式的进行不同的处理
			vecFields.addElement(new Field("NodeTransactType", NodeTransactType));
			//CurrentNodeUser为下一节点的当前办理人员。NodeTransactType 0  签收会签; 1.主送；2.主送会签；3.传阅
			if(k==1)
			{
				// CurrentNodeUser depends on user count k and transact type. One user gets the
				// task; in sign-in mode nobody does until a claim; type "1" gives all users with
				// IsLastUser "1"; type "2" only the first user, serially, with IsLastUser "0";
				// other types all users with IsLastUser "0". With k = 0 neither column is written.
				CurrentNodeUser = vo.getNextNodeUser() + ";";
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));	
				vecFields.addElement(new Field("IsLastUser", "1"));
			}else if(k>1){//下一环节有多个用户，签收会签时无当前操作人员
				if(isSignIn){//签收会签
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
					CurrentNodeUser="";
				}else {//非签收会签
					//算作最后一人，即处理后即流转
					if(NodeTransactType.equals("1")){//主送					
						CurrentNodeUser = vo.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));					
					}else{
						vecFields.addElement(new Field("IsLastUser", "0"));
						if(NodeTransactType.equals("2")) {//主送会签
							CurrentNodeUser = StringUtils.getFirstElement(vo.getNextNodeUser(),";") + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else if(NodeTransactType.equals("3")) {//传阅
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else if(NodeTransactType.equals("4")) {
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else {//默认传阅
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}
					}
				}
			}
			
			//对下一下一节点进行设置，以便于后期对页面进行控制
			if(vo.getNextNextNodeID()!=null && vo.getNextNextNodeID().length()>0){
				// A preset step after the target is stored on the row. getNextNodeList then offers
				// it as the only choice, and getNodeUserList offers its user.
				vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
				vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
				vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
			}else{
				vecFields.addElement(new Field("NextNodeID", ""));
				vecFields.addElement(new Field("NextNodeName", ""));
				vecFields.addElement(new Field("NextNodeUser", ""));
			}
			
			if(vo.getNodeorgid()!=null && vo.getNodeorgid().length()>0)
				vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
			
			vecFields.addElement(new Field("EntrustModel", (vo.getEntrustModel()!=null && vo.getEntrustModel().length()>0)?vo.getEntrustModel():""));
			// The row is rewritten under its old NodeID, so after this update it carries the
			// target node id. No new row is inserted.
			db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='" + quoteLiteral(InstanceID) + "' and NodeID='"+quoteLiteral(vo.getNodeID())+"'",cn);
				
			//发邮件、手机通知、发短信和消息通知
			vo.setSendSMSSign(NodeToDoNotice);
			// Notices go out only when the node's NodeToDoNotice is set and not "0". The value is
			// also passed to MsgFactory as the channel and echoed on vo as SendSMSSign.
			if(NodeToDoNotice!=null && !NodeToDoNotice.equals("0")){
				
				String content = WfPropertyManager.getInstance().mailtodo;
				// Placeholders are filled with String.replaceAll, whose replacement text
				// interprets "$" and "\" as group references and escapes.
				content = content.replaceAll("%WFName%",WFName);
				content = content.replaceAll("%PreNodeName%", PreNodeName);
				content = content.replaceAll("%NodeName%", NodeName);
				content = content.replaceAll("%WFJobName%", WFJobName);
				//根据当前节点办理通知方式发送相关信息				
				StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(),";") ;
				// One message per next user, addressed with the email and mobile number from that
				// user's model and started through its own MsgFactory.
				while(st.hasMoreElements()){
					Map hm = new HashMap();
					String skey = (String)st.nextElement();
	
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
					hm.put("addressee",um.getEmail());
					hm.put("mobile", um.getMobile());
					MsgFactory mf = new MsgFactory(NodeToDoNotice, orgclass.getUserNameByUserID(vo.getCurrentUserID(),cn),orgclass.getUserNameByUserID(skey,cn), content, orgid,  hm );
					mf.start();
				}
			}

			HashMap hmExt = new HashMap();
			hmExt.put("CurrentNodeUser", CurrentNodeUser);
			hmExt.put("AllProcessor", AllProcessor);
			// afterSubmit runs after the node row is written and receives the new CurrentNodeUser
			// and AllProcessor in a map.
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hmExt);//自定义扩展接口
			
			//独立子流程处理
			String NodeUseSubWF = wnp2.NodeUseSubWF;
			String SubWFID = wnp2.SubWFID;
	
			// A sub-flow is started only for NodeUseSubWF "3" or "4" with a SubWFID. Values "1"
			// and "2" only mark the row above.
			if(SubWFID!=null && !SubWFID.equals("")){//启动子流程
				if(NodeUseSubWF!=null && (NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4")) ){
					//根据标识获得最新子流程ID //NodeUseSubWF: 0默认,不启用子流程;3:subwaiting类型;4:sublater类型
					if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
						// A SubWFID that is not a cached workflow id is treated as a sign and
						// resolved to the list entry with that sign and this orgid. If the list is
						// empty or nothing matches, the method logs and returns after the node row
						// has already been updated.
						wfsign = SubWFID;
						//根据orgid获取最新流程ID
						Map hm = WFCache.getInstance().getWFList();
						if(hm==null || hm.isEmpty()){
							WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
							return;
						}
						Iterator it = hm.keySet().iterator();
						String key = "";
						boolean isFind = false;
						while(it.hasNext()){
							key = (String)it.next();
							Map hmtmp = (Map)hm.get(key);
							if(hmtmp.get("wfsign").toString().equals(wfsign) && hmtmp.get("orgid").toString().equals(orgid)){
								SubWFID = (String)hmtmp.get("wfid");
								isFind = true;
								WfLog.log(2,"由子流程标识WFSign为:" + wfsign + "找到相应的最新子流程ID为:" + SubWFID);
								break;
							}
						}
						if(!isFind){
							WfLog.log(4,"无效的子流程ID或标识");
							return;
						}
					}
					
					// Type "4" starts an independent instance. Its ClientSign holds this
					// InstanceID to link child to parent, it inherits the business serial and
					// customer, and every node row of the new instance is then marked processed
					// with this node's times.
					if(NodeUseSubWF.equals("4")){//直接启动子流程
						EVO votmp = new EVO();
						votmp.setWFID(SubWFID);
						votmp.setCurrentUserID(vo.getCurrentUserID());
						votmp.setOrgid(orgid);
						votmp.setBizseqno(bizseqno);
						votmp.setCustID(custID);
						votmp.setCustName(custName);
						votmp.setClientSign(InstanceID);
						votmp.setSysid(vo.getSysid());
						votmp = initializeWFWholeDocUNID(votmp);
						
						//更新子流程实例节点的时间和处理状态
						vecFields = new Vector();
						vecFields.addElement(new Field("NodeStartTime", nowtime));
						vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
						vecFields.addElement(new Field("NodeAcceptTime", "-"));
						vecFields.addElement(new Field("IsProcessed", "1"));
						
						db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='"+quoteLiteral(votmp.getInstanceID())+"'",cn);
						return;
					}else if(NodeUseSubWF.equals("3")){
						//记录初始节点属性为当前子流程实例状态下激活废止等状态之用						
						SqlStr = "select SubLevel from wf_instance_status where InstanceID='"+quoteLiteral(InstanceID)+"'";
						// Type "3" runs the sub-flow inside this instance. The new level is the
						// first stored SubLevel plus one, or "1" when none exists; for example, a
						// stored "1" gives "2".
						vecData = db.performQuery(SqlStr,cn);
						String SubLevel;
						if(vecData.size()>0){
							SubLevel = (String)((Vector)vecData.elementAt(0)).elementAt(0);
							int kk = Integer.parseInt(SubLevel) + 1;							
							SubLevel = String.valueOf(kk);
						}else{							
							SubLevel = "1";
						}						
						
						vecFields = new Vector();	
						vecFields.addElement(new Field("InstanceID",InstanceID));
						vecFields.addElement(new Field("SubLevel", SubLevel));
						
						// The target node row's fields are saved into wf_instance_status under the
						// new level. wfEndWFWholeDocSubmit restores them when the sub-flow ends.
						vecRow = new Vector();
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
						
						vecData = db.performQueryMap("wf_instance_node_property",vecRow,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NextNodeID)+"'",cn);
						HashMap hm = (HashMap)vecData.elementAt(0);
						
						vecFields.addElement(new Field("PreNodeName",(String)hm.get("PreNodeName")));
						vecFields.addElement(new Field("PreNodeID",(String)hm.get("PreNodeID")));
						vecFields.addElement(new Field("NodeName",(String)hm.get("NodeName")));
						vecFields.addElement(new Field("NodeID",(String)hm.get("NodeID")));
						vecFields.addElement(new Field("NodeSign",(String)hm.get("NodeSign")));
						vecFields.addElement(new Field("NodeActionList",(String)hm.get("NodeActionList")));
						vecFields.addElement(new Field("NodeRequest",(String)hm.get("NodeRequest")));
						vecFields.addElement(new Field("NodeUserModifyType",(String)hm.get("NodeUserModifyType")));
						vecFields.addElement(new Field("NodeNumber",(String)hm.get("NodeNumber")));
						vecFields.addElement(new Field("WFNodeFormID",(String)hm.get("WFNodeFormID")));
						vecFields.addElement(new Field("WFNodeFormFlow",(String)hm.get("WFNodeFormFlow")));
						vecFields.addElement(new Field("NodeRecallSet",(String)hm.get("NodeRecallSet")));
						vecFields.addElement(new Field("NodeChangeSet",(String)hm.get("NodeChangeSet")));
						vecFields.addElement(new Field("NodeReturnBackSet",(String)hm.get("NodeReturnBackSet")));
						vecFields.addElement(new Field("NodeUrgeSet",(String)hm.get("NodeUrgeSet")));
						vecFields.addElement(new Field("NodeAnnounceSet",(String)hm.get("NodeAnnounceSet")));
						vecFields.addElement(new Field("NodeStartTime",(String)hm.get("NodeStartTime")));
						vecFields.addElement(new Field("NodePlanEndTime",(String)hm.get("NodePlanEndTime")));
						vecFields.addElement(new Field("NodeAcceptTime",(String)hm.get("NodeAcceptTime")));
						vecFields.addElement(new Field("CurrentNodeUsers",(String)hm.get("CurrentNodeUsers")));
						vecFields.addElement(new Field("CurrentNodeUser",(String)hm.get("CurrentNodeUser")));
						vecFields.addElement(new Field("CurrentNodeProcessors",(String)hm.get("CurrentNodeProcessors")));
						vecFields.addElement(new Field("PreProcessorList",(String)hm.get("PreProcessorList")));
						vecFields.addElement(new Field("IsLastUser",(String)hm.get("IsLastUser")));

						db.doInsert("wf_instance_status", vecFields, cn);

						VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
						String FirstDocUNID = wwp.WFFirstNodeDocID;
						
						VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);

						//对开始节点存记录，当业务主流程自动完成后，可使得子流程为激活状态，即后期可继续启动业务流程						
						vecFields = new Vector();
						// The same row is then overwritten with the sub-flow's first node. The
						// instance row gets IsWFSet "5" and the sub-flow's sign, so later submits
						// follow the sub-flow definition.
						vecFields.addElement(new Field("PreNodeName","WFBEGIN"));
						vecFields.addElement(new Field("PreNodeID","WFBEGIN"));
						vecFields.addElement(new Field("NodeName",wnp.NodeName));
						vecFields.addElement(new Field("NodeID",FirstDocUNID));
						vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
				
						vecFields.addElement(new Field("NodeStatus","0"));
						vecFields.addElement(new Field("NodeActionList",""));
						vecFields.addElement(new Field("NodeRequest", "0"));
						vecFields.addElement(new Field("NodeNumber", "1"));
						vecFields.addElement(new Field("NodeRecallSet", "0"));
						vecFields.addElement(new Field("NodeChangeSet", "0"));
						vecFields.addElement(new Field("NodeReturnBackSet", "0"));
						vecFields.addElement(new Field("NodeUseSubWF", "0"));
						vecFields.addElement(new Field("NodeUrgeSet", "0"));	
						vecFields.addElement(new Field("NodeAcceptTime", "-"));	
						
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("IsProcessed", "1"));
											
						//更新当前节点属性
						db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NextNodeID)+"'",cn);
																
						//更新流程实例整体属性
						vecFields = new Vector();
						vecFields.addElement(new Field("IsWFSet","5"));
						vecFields.addElement(new Field("WFSign", wwp.WFSign));						
						vecFields.addElement(new Field("FlowTrace",vo.getFieldContent()+";"+FirstDocUNID));

						db.doUpdate("wf_instance_whole_property",vecFields, "InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
						
						if(IsWFSet.equals("2") || IsWFSet.equals("5") )//启用主流程管理或子流程结束时记录子流程开始节点轨迹
						{				
							HashMap hmParam = new HashMap();
							hmParam.put("NodeName", wnp.NodeName);
							hmParam.put("NodeID", FirstDocUNID);
							hmParam.put("errtxt", "无");	
							hmParam.put("NodeStatus", "0");
							hmParam.put("PreNodeName", "WFBEGIN");
							hmParam.put("NodeUserModifyType", NodeUserModifyType);
							hmParam.put("NodePlanEndTime", NodePlanEndTime);
							hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
							hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
							hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
							hmParam.put("originalusers", vo.getOriginalUser());
							hmParam.put("PreProcessorList", vo.getCurrentUserID());//当前用户
							hmParam.put("IsLastUser", "1");

							hmParam.put("WFID", SubWFID);
							hmParam.put("WFName", wwp.WFName);
							hmParam.put("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID);
							hmParam.put("roleid",vo.getRoleid());
							
							wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn);									
						}
						
						//更新并记录子流程开始环节所在的主流程挂起
						vo = new EVO();
						// vo here is a fresh EVO built only to record in the trace that the main
						// flow is suspended; the caller's object is untouched by these setters.
						vo.setInstanceID(InstanceID);
						vo.setNodeID(NextNodeID);
						vo.setNodeName(NodeName);
						vo.setCurrentUserID(CurrentUserID);
						vo.setNextNodeUser("-");
						vo.setTip("开始调用子流程处理，主流程被挂起.");
						vo.setOrgid(orgid);
						vo.setRoleid(RoleID==null?"":RoleID);
						wt.wfTrackUpdateNodeReord(vo,cn);
						
						return;
					}
				}
			}
		} catch(Exception e) {
			WfLog.runtimeException(this,"initializeNextNode", e);
			throw e;
		}				
	}

	/**
	 * Doubles single quotes so a value can sit inside a '...' SQL literal. null stays null and
	 * then concatenates as the text null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Writes one branch of a parallel split: inserts a new node row for obj.NextNodeID with the
	 * given BXFlow number, adds its trace record, notifies users and may start a sub-flow. Returns
	 * true once the row is written, and false only when a sub-flow sign cannot be resolved.
	 */
	@SuppressWarnings("unchecked")
	private boolean initializeNextNodeMulti(String BXFlow, EVO obj, Connection cn) throws Exception {
		String InstanceID = obj.getInstanceID();
		String NodeID = obj.getNodeID();
		DbControl db = DbControl.getInstance();
		boolean bResult = false;
		WfTrack wt = WfTrack.getInstance();
		try {
			OrgClass orgclass = OrgClass.getInstance();
			Vector vecData = new Vector();
			// The predecessor data come from the row being split, which wfRouterDirect deletes
			// only after all branches are inserted.
			String StrSQL = "select a.IsWFSet,a.WFID,a.WFName,a.WFJobName,a.WFMainFormID,a.orgid,b.NodeName,b.AllProcessor,b.AnnounceUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
					+ quoteLiteral(InstanceID) + "' and b.NodeID='" + quoteLiteral(NodeID) + "'";
			vecData = db.performQuery(StrSQL, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0), wfid = (String) vecRow.elementAt(1), WFName = (String) vecRow
					.elementAt(2);
			obj.setWFName(WFName);
			String WFJobName = (String) vecRow.elementAt(3), WFMainFormID = (String) vecRow.elementAt(4), orgid = (String) vecRow
					.elementAt(5);
			obj.setOrgid(orgid);
			String PreNodeName = (String) vecRow.elementAt(6);
			String AllProcessor = vecRow.elementAt(7) == null ? "" : ((String) vecRow.elementAt(7)).trim();
			String au = vecRow.elementAt(8) == null ? "" : ((String) vecRow.elementAt(8)).trim();

			Vector vecFields = new Vector();
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("PreNodeID", NodeID));
			vecFields.addElement(new Field("PreNodeName", PreNodeName));
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(obj.getNextNodeID());
			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;
			if (NodeFormID == null || NodeFormID.equals("")) {
				NodeFormID = WFMainFormID;
			}
			vecFields.addElement(new Field("NodeID", obj.getNextNodeID()));
			vecFields.addElement(new Field("NodeName", NodeName));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new Field("NodeRequest", "0"));
			// Recall and return-back are switched off on branch rows; change and urge come from
			// the node.
			vecFields.addElement(new Field("NodeRecallSet", "0"));
			vecFields.addElement(new Field("NodeReturnBackSet", "0"));
			vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			if (obj.getFormflow() != null && !obj.getFormflow().equals("")) {
				vecFields.addElement(new Field("WFNodeFormFlow", obj.getFormflow()));
			}
			vecFields.addElement(new Field("errtxt", "无"));
			String NodeActionList = "";
			// Unlike initializeNextNode, the actions here come from field properties with control
			// type "A", as at instance start.
			Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);
				if (wnfp.FieldControlType.equals("A")) {
					NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
				}
			}
			if (NodeActionList.length() > 0) {
				NodeActionList = NodeActionList.substring(1, NodeActionList.length());
			}
			vecFields.addElement(new Field("NodeActionList", NodeActionList));

			String NodeTransactType = wnp2.NodeTransactType;
			int k = StringUtils.getElementsNUM(obj.getNextNodeUser(), ";");

			boolean isSignIn = false;
			// Same sign-in rule as a single move: several users with transact type "0" give status
			// "3" and no current handler.
			if (k > 1 && (NodeTransactType != null && NodeTransactType.equals("0"))) {
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			} else {
				vecFields.addElement(new Field("NodeStatus", "0"));
			}
			String NodeToDoNotice = wnp2.NodeToDoNotice;
			String NodeUserModifyType = wnp2.NodeEditControl;
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));

			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList;

			String NodePlanEndTime = "";

			String nowtime = DatetimeUtils.getNowDateTimeString();
			if (obj.getNodePlanEndTime() != null && obj.getNodePlanEndTime().length() > 1) {
				// 如果下一个节点处理时限不等于空值或空字符，则按照前一节点传过来的来设置 默认长度
				if (obj.getNodePlanEndTime().length() == 19) {
					NodePlanEndTime = obj.getNodePlanEndTime();
				} else {
					// 否则按传入的时长从当前时间推算
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, obj.getNodePlanEndTime(), "after");
				}
			} else if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {
				// 如果为1，则使用提示的天数后者默认三天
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
			vecFields.addElement(new Field("IsNextNodeModi", obj.getIsNextNodeModi() == null ? ""
					: obj.getIsNextNodeModi()));

			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", DatetimeUtils.getNowDateTimeString()));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));

			// BXFlow identifies the branch. BXBrotherStatus "0" means no sibling has passed the
			// merge yet; webControlNodeSubmit sets it to "1" on siblings.
			vecFields.addElement(new Field("BXFlow", BXFlow));
			vecFields.addElement(new Field("BXBrotherStatus", "0"));
			vecFields.addElement(new Field("NodeAnnounceSet", wnp2.NodeAnnounceSet));
			// Only copy set "3" with a configured list sends copies here; a copy list given in vo
			// is not used for branches.
			if (wnp2.NodeAnnounceSet != null && wnp2.NodeAnnounceSet.equals("3")
					&& wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("")) {
				String NodeAnnounceUser = orgclass.convertPersonsList_str_ids(obj, wnp2.NodeAnnounceUser,
						obj.paramMap, cn);
				vecFields
						.addElement(new Field("AnnounceUser", StringUtils.delSameElement((au.equals("") ? "" : au + ";")
								+ NodeAnnounceUser, ";")
								+ ";"));
				MsgFactory mf = new MsgFactory("1", obj.getCurrentUserID(), NodeAnnounceUser, "流程<" + WFName
						+ ">现正在办理[" + NodeName + "]环节，用户：" + obj.getCurrentUserID() + "抄送给您查看。", orgid, null);
				mf.start();
			}
			if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
				// 更新流程追踪表,插入下一节点的新一条追踪记录
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", obj.getNextNodeID());
				hmParam.put("errtxt", "无");
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("CurrentNodeUsers", obj.getNextNodeUser());
				hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
				hmParam.put("originalusers", obj.getOriginalUser());
				hmParam.put("PreProcessorList", obj.getCurrentUserID());
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", obj.getWFID());
				hmParam.put("WFName", obj.getWFName());
				hmParam.put("FlowTrace", obj.getFieldContent());
				hmParam.put("nodeorgid", obj.getNodeorgid());
				hmParam.put("roleid", obj.getRoleid());
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, obj.getNextNodeID(), hmParam, cn);
				String NodeNumber = (String) hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));
			}
			if (AllProcessor != null && !AllProcessor.equals("")) {
				AllProcessor = AllProcessor + ";" + obj.getCurrentUserID();
			} else {
				AllProcessor = obj.getCurrentUserID();
			}
			String AllReadersList = "";
			// Readers follow the same codes as initializeNextNode, but without original users or
			// copy users.
			if (NodeReadersControl.equals("0")) {
				AllReadersList = AllProcessor + ";" + obj.getNextNodeUser();
			} else if (NodeReadersControl.equals("1")) {
				AllReadersList = obj.getNextNodeUser();
			} else if (NodeReadersControl.equals("2")) {
				AllReadersList = NodeReadersList + ";" + obj.getNextNodeUser();
			} else {
				AllReadersList = "";
			}

			AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
			String CurrentNodeUser = "";
			vecFields.addElement(new Field("AllProcessor", AllProcessor));
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList, ";") + ";"));
			vecFields.addElement(new Field("CurrentNodeUsers", obj.getNextNodeUser() + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("originalusers", obj.getOriginalUser()));
			vecFields.addElement(new Field("PreProcessorList", obj.getCurrentUserID()));
			vecFields.addElement(new Field("IsProcessed", "0"));
			vecFields.addElement(new Field("NodeTransactType", NodeTransactType));

			if (k == 1) {
				CurrentNodeUser = obj.getNextNodeUser() + ";";
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				vecFields.addElement(new Field("IsLastUser", "1"));
			} else if (k >= 2) {
				//管理依次串行传递参数
				if (isSignIn) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
					CurrentNodeUser = "";
				} else {
					// Several non-sign-in users: unless Methods is "1" or the type is "1",
					// handling is serial or circulating with IsLastUser "0". Methods "1"
					// (concurrent) or type "1" gives all users with IsLastUser "1". Methods must
					// be set, which wfRouterDirect does from getPersonsList.
					if ((!obj.getMethods().equals("1")) && !NodeTransactType.equals("1")) {
						vecFields.addElement(new Field("IsLastUser", "0"));

						if (NodeTransactType.equals("2")) {
							CurrentNodeUser = StringUtils.getFirstElement(obj.getNextNodeUser(), ";") + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else if (NodeTransactType.equals("3")) {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else if (NodeTransactType.equals("4")) {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						} else {
							CurrentNodeUser = obj.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}

					} else if (obj.getMethods().equals("1")) {
						//并发传递参数
						CurrentNodeUser = obj.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
					} else if (NodeTransactType.equals("1")) {
						CurrentNodeUser = obj.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
					}
				}

			}
			if(obj.getNodeorgid()!=null && obj.getNodeorgid().length()>0){
				vecFields.addElement(new Field("nodeorgid", obj.getNodeorgid()));			
			}
			vecFields.addElement(new Field("EntrustModel",
					(obj.getEntrustModel() != null && obj.getEntrustModel().length() > 0) ? obj.getEntrustModel() : ""));
			db.doInsert("wf_instance_node_property", vecFields, cn);
			// 以邮箱的形式发送给下一节点的处理人
			if (NodeToDoNotice != null && !NodeToDoNotice.equals("0")) {
				// 如果是节点待办提醒不为空，则以下属发送邮箱的形式发送给下一节点的处理人
				String content = WfPropertyManager.getInstance().mailtodo;
				content = content.replaceAll("%WFName%", WFName);
				content = content.replaceAll("%PreNodeName%", PreNodeName);
				content = content.replaceAll("%NodeName%", NodeName);
				content = content.replaceAll("%WFJobName%", WFJobName);
				StringTokenizer st = new StringTokenizer(obj.getNextNodeUser(), ";");
				// One map is reused for every recipient and its values are overwritten on each
				// pass before the next MsgFactory is created.
				Map hm = new HashMap();
				while (st.hasMoreElements()) {
					String skey = (String) st.nextElement();
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid, skey, cn);
					hm.put("addressee", um.getEmail());
					hm.put("mobile", um.getMobile());
					MsgFactory mf = new MsgFactory(NodeToDoNotice,
							orgclass.getUserNameByUserID(obj.getCurrentUserID(), cn),
							orgclass.getUserNameByUserID(skey, cn), content, orgid, hm);
					mf.start();
				}
			}
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser);
			hm.put("AllProcessor", AllProcessor);
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(obj, hm);
			bResult = true;
			String NodeUseSubWF = wnp2.NodeUseSubWF;
			// 检查是否为子流程
			String SubWFID = wnp2.SubWFID;
			// 如果节点使用子流程,则调用子流程，父流程挂起
			if (SubWFID == null || SubWFID.equals("") || NodeUseSubWF == null
					|| !(NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4"))) {
				// No sub-flow configured: the branch is complete and true is returned.
				return bResult;
			} else {
				if (!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)) {
					//判断是否为标识符模式，查询对应机构号下对应流程标识的当前记录,如果查到了，则以多标识的流程ID做为子流程ID运行
					String wfsign = SubWFID;
					hm = WFCache.getInstance().getWFList();
					if (hm == null || hm.isEmpty()) {
						WfLog.log(4, "WFCache流程缓存中不存在激活的流程");
						// An unresolvable sub-flow sign returns false, although the branch row and
						// its trace record are already written.
						return false;
					}
					Iterator it2 = hm.keySet().iterator();
					String key2 = "";
					boolean isFind = false;
					while (it2.hasNext()) {
						key2 = (String) it2.next();
						Map hmtmp = (Map) hm.get(key2);
						if (hmtmp.get("wfsign").toString().equals(wfsign)
								&& hmtmp.get("orgid").toString().equals(orgid)) {
							SubWFID = (String) hmtmp.get("wfid");
							isFind = true;
							WfLog.log(2, "由子流程标识WFSign为:" + wfsign + "找到相应的最新子流程ID为:" + SubWFID);
							break;
						}
					}
					if (isFind == false) {
						WfLog.log(4, "无效的子流程ID或标识");
						return false;
					}
				}
				//添加子流程数据处理,挂起父流程
				if (NodeUseSubWF.equals("4")) {
					// 调用独立子流程
					EVO votmp = new EVO();
					votmp.setWFID(SubWFID);// 子流程ID,
					votmp.setCurrentUserID(obj.getCurrentUserID());
					votmp.setOrgid(orgid);
					votmp.setBizseqno(obj.getBizseqno());
					votmp.setCustID(obj.getCustID());
					votmp.setCustName(obj.getCustName());
					//插入子父流程对应关系
					votmp.setClientSign(obj.getInstanceID());
					// As in initializeNextNode the child instance is linked by ClientSign. Here
					// the business serial and customer come from obj, and no sysid is passed.
					votmp = initializeWFWholeDocUNID(votmp);
					vecFields = new Vector();
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));
					vecFields.addElement(new Field("IsProcessed", "1"));
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"
							+ quoteLiteral(votmp.getInstanceID()) + "'", cn);
					return bResult;
				} else if (NodeUseSubWF.equals("3")) {
					// 调用并联子流程
					// 准备主流程
					String SubLevel = "";
					// Nested sub-flow inside the branch: the branch row is saved into
					// wf_instance_status under the next level and then overwritten with the
					// sub-flow's first node.
					StrSQL = "select SubLevel from wf_instance_status where InstanceID='" + quoteLiteral(InstanceID) + "'";
					vecData = db.performQuery(StrSQL, cn);
					if (vecData.size() > 0)// 如果记录存在则备份
					{
						SubLevel = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
						int kk = Integer.parseInt(SubLevel) + 1;
						SubLevel = String.valueOf(kk);
					} else {
						// 如果记录不存在则备份
						SubLevel = "1";
					}
					// 先备份一份
					vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID", InstanceID));
					vecFields.addElement(new Field("SubLevel", SubLevel));
					vecRow = new Vector();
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
					vecData = db.performQueryMap("wf_instance_node_property", vecRow, "InstanceID='"
							+ quoteLiteral(InstanceID) + "' and NodeID='" + quoteLiteral(obj.getNextNodeID()) + "'", cn);
					hm = (HashMap) vecData.elementAt(0);
					vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
					vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
					vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
					vecFields.addElement(new Field("NodeID", (String) hm.get("NodeID")));
					vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
					vecFields.addElement(new Field("NodeActionList", (String) hm.get("NodeActionList")));
					vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
					vecFields.addElement(new Field("NodeUserModifyType", (String) hm.get("NodeUserModifyType")));
					vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
					vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
					vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
					vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
					vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
					vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
					vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
					vecFields.addElement(new Field("NodeAnnounceSet", (String) hm.get("NodeAnnounceSet")));
					vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
					vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
					vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
					vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
					vecFields.addElement(new Field("CurrentNodeUser", (String) hm.get("CurrentNodeUser")));
					vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
					vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
					vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
					db.doInsert("wf_instance_status", vecFields, cn);
					/* 准备子流程 */
					/*************** 获取流程第一节点的DOCID **************************/
					VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
					String FirstDocUNID = wwp.WFFirstNodeDocID;
					VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);
					vecFields = new Vector();
					vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));
					vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
					vecFields.addElement(new Field("NodeName", wnp.NodeName));
					vecFields.addElement(new Field("NodeID", FirstDocUNID));
					vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
					vecFields.addElement(new Field("NodeStatus", "0"));
					vecFields.addElement(new Field("NodeActionList", ""));
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeNumber", "1"));
					vecFields.addElement(new Field("NodeRecallSet", "0"));
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUseSubWF", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + quoteLiteral(InstanceID)
							+ "' and NodeID='" + quoteLiteral(obj.getNextNodeID()) + "'", cn);
					//更新父流程
					vecFields = new Vector();
					vecFields.addElement(new Field("IsWFSet", "5"));
					vecFields.addElement(new Field("WFSign", wwp.WFSign));
					vecFields.addElement(new Field("FlowTrace", obj.getFieldContent() + ";" + FirstDocUNID));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + quoteLiteral(InstanceID) + "'", cn);
					//是否登记轨迹表
					if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
						// 更新流程追踪表,插入下一节点的新一条追踪记录 
						HashMap hmParam = new HashMap();
						hmParam.put("NodeName", wnp.NodeName);
						hmParam.put("NodeID", FirstDocUNID);
						hmParam.put("errtxt", "无");
						hmParam.put("NodeStatus", "0");
						hmParam.put("PreNodeName", "WFBEGIN");
						hmParam.put("NodeUserModifyType", NodeUserModifyType);
						hmParam.put("NodePlanEndTime", NodePlanEndTime);
						hmParam.put("NextNodePlanEndTime", obj.getNodePlanEndTime());
						hmParam.put("CurrentNodeUsers", obj.getNextNodeUser());
						hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
						hmParam.put("originalusers", obj.getOriginalUser());
						hmParam.put("PreProcessorList", obj.getCurrentUserID());
						hmParam.put("IsLastUser", "1");
						hmParam.put("WFID", SubWFID);
						hmParam.put("WFName", wwp.WFName);
						hmParam.put("FlowTrace", obj.getFieldContent() + ";" + FirstDocUNID);
						hmParam.put("roleid", obj.getRoleid());
						wt.wfTrackNextNodeRecordInitialize(InstanceID, FirstDocUNID, hmParam, cn);
					}
					//记录当前在调用子流程节点信息 
					EVO vo = new EVO();
					vo.setInstanceID(InstanceID);
					vo.setNodeID(obj.getNextNodeID());
					vo.setNodeName(NodeName);
					vo.setCurrentUserID(obj.getCurrentUserID());
					vo.setNextNodeUser("-");
					vo.setTip("开始调用子流程处理，主流程被挂起.");
					vo.setOrgid(orgid);
					wt.wfTrackUpdateNodeReord(vo, cn);
					return bResult;
				}
			}
			return bResult;
		} catch (Exception e) {
			WfLog.runtimeException(this, "initializeNextNodeMulti", e);
			bResult = false;
			throw e;
		}
	}

    /**
     * 结束流程：把流程信息存入历史表并删除运行中的流程数据；结束子流程时恢复父流程的运行状态
     *
     * @param vo 流程参数
     * @param cn 数据库连接
     * @return EVO
     */
    public EVO wfEndWFWholeDocSubmit(EVO vo, Connection cn) throws Exception {
        // Returns SIGN_SUCCESS_END when the instance is archived or deleted, SIGN_SUCCESS when a
        // nested sub-flow ended and the parent node waits, and SIGN_FAIL for an IsWFSet it does
        // not handle.
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        DbControl db = DbControl.getInstance();
        WfTrack wt = WfTrack.getInstance();
        try {

            if (vo.getConnection() == null) {
                vo.setConnection(cn);
            }
            OrgClass.getInstance();
            String nowtime = DatetimeUtils.getNowDateTimeString();
            // The join has no node filter. With several active rows, the first row returned
            // supplies NodeName, AllProcessor and NodeAcceptTime, and at least one row must exist.
            String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.clientsign,a.WFID,a.WFName,"
                    + "a.WFSign,a.WFJobName,a.WFStartTime,a.WFPlanEndTime,a.WFAppID,a.WFAppName,"
                    + "a.WFMainFormID,a.WFAdmin,a.WFReaders,a.author,a.AppSign,a.SPStatus,a.FlowTrace,a.orgid,a.exv10,a.exv19,a.exv32,a.exv50,a.exv100,a.sysid,"
                    + "b.NodeName,b.AllProcessor,b.NodeAcceptTime "
                    + "from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSqlValue(InstanceID) + "'";
            Vector vecData = db.performQuery(SqlStr,cn);
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(3);
            String WFID = (String) vecRow.elementAt(5);
            String WFName = (String) vecRow.elementAt(6);
            String WFMainFormID = (String) vecRow.elementAt(13);

            vo.setBizseqno((String) vecRow.elementAt(0));
            vo.setWFID(WFID);

            vo.setWFName(WFName);
            obj.setFormid(WFMainFormID);

            // The archived trace ends with WFEND, e.g. "WFBEGIN;wf1_a1;wf1_e1;WFEND".
            String FlowTrace = (String) vecRow.elementAt(19) + ";WFEND";
            String NodeName = (String) vecRow.elementAt(27);
            // The finishing user is appended to the past handlers for the readers list.
            String AllProcessor = (String) vecRow.elementAt(28) + ";" + CurrentUserID;

            //把流程信息存入历史表
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("bizseqno", (String) vecRow.elementAt(0)));
            vecFields.addElement(new Field("custID", (String) vecRow.elementAt(1)));
            vecFields.addElement(new Field("custName", (String) vecRow.elementAt(2)));
            vecFields.addElement(new Field("IsWFSet", IsWFSet));
            vecFields.addElement(new Field("clientsign", (String) vecRow.elementAt(4)));
            vecFields.addElement(new Field("WFID", WFID));
            vecFields.addElement(new Field("WFName", WFName));
            vecFields.addElement(new Field("WFSign", (String) vecRow.elementAt(7)));
            vecFields.addElement(new Field("WFJobName", (String) vecRow.elementAt(8)));

            String WFStartTime = (String) vecRow.elementAt(9);
            vecFields.addElement(new Field("WFStartTime", WFStartTime));
            vecFields.addElement(new Field("WFEndTime", nowtime));
            vecFields.addElement(new Field("WFPlanEndTime", (String) vecRow.elementAt(10)));
            vecFields.addElement(new Field("WFAppID", (String) vecRow.elementAt(11)));
            vecFields.addElement(new Field("WFAppName", (String) vecRow.elementAt(12)));
            vecFields.addElement(new Field("FormID", WFMainFormID));
            // FormFlow and formdata come from vo, not the instance row. routeRunscript and
            // getNextNodeList fill vo's formdata on the usual submit paths.
            vecFields.addElement(new Field("FormFlow", vo.getFormflow()));
            String WFAdmin = (String) vecRow.elementAt(14);
            String WFReaders = (String) vecRow.elementAt(15);
            vecFields.addElement(new Field("WFAdmin", WFAdmin));
            vecFields.addElement(new Field("WFReaders", WFReaders));
            vecFields.addElement(new Field("author", (String) vecRow.elementAt(16)));
            vecFields.addElement(new Field("lastuser", CurrentUserID));
            vecFields.addElement(new Field("AppSign", (String) vecRow.elementAt(17)));
            // An SPStatus set on vo, for instance by routeRunscript from the route, wins over the
            // stored one.
            vecFields.addElement(new Field("SPStatus", (vo.getSPStatus() != null && !vo.getSPStatus().equals("")) ? vo.getSPStatus() : (String) vecRow.elementAt(18)));
            vecFields.addElement(new Field("FlowTrace", FlowTrace));
            vecFields.addElement(new Field("orgid", (String) vecRow.elementAt(20)));
            vecFields.addElement(new Field("formdata", vo.getFormdata()));// 存储表单记录
            vecFields.addElement(new Field("exv10", (String) vecRow.elementAt(21)));
            vecFields.addElement(new Field("exv19", (String) vecRow.elementAt(22)));
            vecFields.addElement(new Field("exv32", (String) vecRow.elementAt(23)));
            vecFields.addElement(new Field("exv50", (String) vecRow.elementAt(24)));
            vecFields.addElement(new Field("exv100", (String) vecRow.elementAt(25)));
            vecFields.addElement(new Field("sysid", (String) vecRow.elementAt(26)));
            // 计算流程耗时
            int CostTimes = 0;
            // Duration is computed only for a 19-character start time; otherwise 0 is stored.
            if (WFStartTime != null && WFStartTime.length() == 19) {
                CostTimes = DatetimeUtils.countTimeByInt(WFStartTime, nowtime);
            }
            vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));

            //正常结束当前业务流程
            if (IsWFSet.equals("3")) //自由流程
            {
                // Free flow: readers are past handlers, admins and workflow readers. The row is
                // archived, node and instance traces closed, and the live rows deleted before
                // afterEnd runs.
                AllProcessor = AllProcessor + ";" + WFAdmin + ";" + WFReaders + ";";
                vecFields.addElement(new Field("AllReadersList", AllProcessor));
                db.doInsert("wf_instance_end", vecFields,cn);
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName("自由流程节点");
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                    votmp.setTip(vo.getTip());
                else
                    votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true,cn);
                wt.wfTrackWholeRecordEnd(vo,cn);
                db.doDelete("wf_instance_node_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                obj.setSign(EVO.SIGN_SUCCESS_END);
                obj.setTip("当前流程已经正常结束");
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);
                return obj;
            } else if (IsWFSet.equals("2")) //正常结束流程
            {

                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                // WFOUT exit script: stored form variables from vo's formdata are copied into
                // paramMap first so the script sees them. A failure becomes
                // RunRouteScriptException, which the catch below logs and rethrows.
                if (wwp.WFOUT != null && wwp.WFOUT.trim().length() > 0) {
                    HashMap hmtmp = StringUtils.convertStrToHashMap(vo.getFormdata());
                    Iterator it = hmtmp.keySet().iterator();
                    String key = "";
                    String value = "";
                    while (it.hasNext()) {
                        key = (String) it.next();
                        value = (String) hmtmp.get(key);
                        vo.paramMap.put(key, value);
                    }

                    String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wwp.WFOUT + "}";
                    try {

                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                    } catch (Exception e) {
                        String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                        throw new RunRouteScriptException(msg, e);
                    }

                }

                // DelAfterEnd "1" removes every record of the instance through wfDelSpecialDoc
                // instead of archiving it. No trace is closed and afterEnd is not called, though
                // wfDelSpecialDoc runs its own delete hooks.
                if (wwp.DelAfterEnd != null && wwp.DelAfterEnd.equals("1")) {
                    wfDelSpecialDoc(vo, cn);//流程结束后删除流程文档数据
                    obj.setSign(EVO.SIGN_SUCCESS_END);
                    obj.setTip("当前流程已经正常结束");
                    return obj;
                }

                String ReadersAfterEnd = wwp.ReadersAfterEnd;
                // ReadersAfterEnd chooses who may read the archive: "1" the finishing user, "2"
                // all handlers, "3" admins, "4" user and admins, "5" admins and readers, "6"
                // admins and handlers, "7" readers and handlers, "8" all three. Empty or "0"
                // stores an empty list; other values add no column.
                if (ReadersAfterEnd != null && !ReadersAfterEnd.equals("") && !ReadersAfterEnd.equals("0")) {
                    if (ReadersAfterEnd.equals("1"))
                        vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";"));
                    else if (ReadersAfterEnd.equals("2"))
                        vecFields.addElement(new Field("AllReadersList", AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("3"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";"));
                    else if (ReadersAfterEnd.equals("4"))
                        vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";" + WFAdmin + ";"));
                    else if (ReadersAfterEnd.equals("5"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders));
                    else if (ReadersAfterEnd.equals("6"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("7"))
                        vecFields.addElement(new Field("AllReadersList", WFReaders + ";" + AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("8"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders + ";" + AllProcessor + ";"));

                } else {
                    vecFields.addElement(new Field("AllReadersList", ""));
                }
                // Archive first, then close the trace records, then delete the live node and
                // instance rows. afterEnd runs last, after the rows are gone.
                db.doInsert("wf_instance_end", vecFields,cn);
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName(NodeName);
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                    votmp.setTip(vo.getTip());
                else
                    votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true,cn);
                wt.wfTrackWholeRecordEnd(vo,cn);
                db.doDelete("wf_instance_node_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                obj.setSign(EVO.SIGN_SUCCESS_END);
                obj.setTip("当前流程已经正常结束");
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);
                return obj;
            } // 结束子流程，处理父流程相关
            else if (IsWFSet.equals("5")) {
                //取出父流程的嵌套层数
                SqlStr = "select SubLevel from wf_instance_status where InstanceID='" + escapeSqlValue(InstanceID) + "'";
                vecData = db.performQuery(SqlStr,cn);
                // A nested sub-flow ends. The number of saved levels is taken as the level to
                // restore, which assumes levels 1..n are all present; for example, rows for levels
                // 1 and 2 give "2".
                String SubLevel = String.valueOf(vecData.size());

                //查询字段
                vecRow = new Vector();
                vecRow.addElement("SubLevel");
                vecRow.addElement("PreNodeName");//记录上一级自定义节点名称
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
                vecRow.addElement("NodeStartTime");
                vecRow.addElement("NodePlanEndTime");
                vecRow.addElement("NodeAcceptTime");
                vecRow.addElement("CurrentNodeUsers");
                vecRow.addElement("CurrentNodeUser");
                vecRow.addElement("CurrentNodeProcessors");
                vecRow.addElement("PreProcessorList");
                vecRow.addElement("IsLastUser");
                vecRow.addElement("NodeAnnounceSet");

                //保存的父流程节点状态
                vecData = db.performQueryMap("wf_instance_status",
                        vecRow, "InstanceID='" + escapeSqlValue(InstanceID) + "' and SubLevel='" + SubLevel + "'",cn);
                HashMap hm = (HashMap) vecData.elementAt(0);

                // The saved state of that level is written back over the current node row,
                // returning the instance to the parent node with status "0" and IsProcessed "1".
                vecFields = new Vector();
                vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
                vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
                vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
                String parentnodeid = (String) hm.get("NodeID");
                vecFields.addElement(new Field("NodeID", parentnodeid));
                vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
                vecFields.addElement(new Field("NodeStatus", "0"));
                vecFields.addElement(new Field("NodeActionList", (String) hm.get("NodeActionList")));
                vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
                vecFields.addElement(new Field("NodeUserModifyType", (String) hm.get("NodeUserModifyType")));
                vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
                vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
                vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
                vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
                vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
                vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
                vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
                vecFields.addElement(new Field("NodeAnnounceSet", (String) hm.get("NodeAnnounceSet")));
                vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
                vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
                vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
                vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
                vecFields.addElement(new Field("CurrentNodeUser", (String) hm.get("CurrentNodeUser")));
                vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
                vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
                vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
                vecFields.addElement(new Field("IsProcessed", "1"));
                db.doUpdate("wf_instance_node_property", vecFields,
                        "InstanceID='" + escapeSqlValue(InstanceID) + "' and NodeID='" + escapeSqlValue(NodeID) + "'",cn);
                //恢复父流程正常循环状态
                String parentwfid = parentnodeid.substring(0, parentnodeid.indexOf("_"));
                // The parent workflow id is the part of the parent node id before the first "_",
                // e.g. "wf9_a3" gives "wf9". Its sign replaces the sub-flow's sign on the instance
                // row.
                VO_wf_whole_property parentwwp = WFCache.getInstance().getCacheWFObj(parentwfid);
                vecFields = new Vector();
                vecFields.addElement(new Field("WFSign", parentwwp.WFSign));
                // IsWFSet returns to "2" only when the outermost level is restored. Deeper levels
                // keep "5", so the next end again restores a saved level.
                if (SubLevel != null && SubLevel.equals("1"))
                    vecFields.addElement(new Field("IsWFSet", "2"));
                db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                // The restored level's snapshot is deleted, so the count above drops by one for
                // the next end.
                db.doDelete("wf_instance_status", "InstanceID='" + escapeSqlValue(InstanceID) + "' and SubLevel='" + SubLevel + "'",cn);

                //处理父流程NODEID：唯一路由指向结束节点时继续结束父流程
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(parentnodeid);
                // If the parent node has exactly one route and its target is an end node ("e" after
                // the first "_"), the parent is ended too by recursing with the parent node ID. The
                // instance now carries IsWFSet "2" or "5", which picks the branch.
                if (wnp.hmNodeRouteProperty.size() == 1 && wnp.getDefaultRouteProperty().NodeRouterNodeID.startsWith("e", wnp.getDefaultRouteProperty().NodeRouterNodeID.indexOf("_") + 1)) {
                    vo.setInstanceID(InstanceID);
                    vo.setNodeID(parentnodeid);
                    vo.setCurrentUserID(CurrentUserID);
                    return wfEndWFWholeDocSubmit(vo,cn);
                } else {
                    // Otherwise the instance waits at the parent node for its handlers.
                    obj.setSign(EVO.SIGN_SUCCESS);
                    obj.setTip("当前子流程已经正常结束，文档将返回上级流程继续流转！");
                    return obj;
                }

            } else {
                obj.setSign(EVO.SIGN_FAIL);
                obj.setTip("无法正常结束流程，请通知系统管理员检查流程设置是否合法！");
                return obj;
            }

        } catch (Exception e) {
            // obj's failure fields are set, but the exception is rethrown, so callers see only the
            // exception.
            WfLog.runtimeException(this, "wfEndWFWholeDocSubmit", e);
            obj.setSign(EVO.SIGN_FAIL);
            obj.setTip("结束流程时出现异常，请查看控制台出错信息！");
            throw e;
        }

    }

    /**
     * Same quoting rule as quoteLiteral, used by the end logic for InstanceID and NodeID literals.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	/**
	 * @功能描述：web环境下，多人办理节点的其它办理人提交处理(判断是否是代理人，如果是，所有办理人均提交过后才提交流程)
	 */
	public EVO webMultipleSubmit(EVO vo, Connection cn) throws Exception {
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String wfid = vo.getWFID();
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		String AllProcessor = "", CurrentNodeUsers = "", CurrentNodeUser = "", CurrentNodeProcessors = "", IsLastUser = "";
		try {
			// 00,更新表单
			if (vo.paramMap != null && vo.paramMap.size() > 0) {
				// Caller parameters, except the Context entry, are merged over the stored formdata
				// taken from vo (wfCompleteJob loads it) and written back immediately.
				String formdata = vo.getFormdata();
				HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
				String key = "", value = "";
				for (Iterator it = vo.paramMap.keySet().iterator(); it.hasNext();) {
					key = (String) it.next();
					if (("_emp_context").equals(key)) continue;
					value = (String) vo.paramMap.get(key);
					paramMap.put(key, value);
				}
				formdata = StringUtils.convertHashMapToStr(paramMap);
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("formdata", formdata));
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "'", cn);
			}
			// 01,从CurrentNodeUsers中去掉本办理人，并将本办理人加入CurrentNodeProcessors
			CurrentNodeUsers = StringUtils.delSubStr(vo.getCurrentNodeUsers(), vo.getCurrentUserID(), ";");
			// The submitting user has just left the pending list and is now added to those who
			// have processed this node.
			if (vo.getCurrentNodeProcessors() == null || vo.getCurrentNodeProcessors().equals("")) {
				CurrentNodeProcessors = vo.getCurrentUserID();
			} else {
				CurrentNodeProcessors = vo.getCurrentNodeProcessors() + ";" + vo.getCurrentUserID();
			}

			// 判断代理人提交及节点提交完成条件判断
			String strSql = "select entrustModel from wf_instance_node_property where InstanceID='" + sqlQuote(vo.getInstanceID()) + "' and NodeID='" + sqlQuote(vo.getNodeID()) + "' ";
			// EntrustModel "1" on the node row means both the original handler and the delegate
			// may act on the task.
			Vector vec = db.performQuery(strSql, cn);
			// Assumes the node row exists. With no row, elementAt(0) throws, and the outer catch
			// logs and rethrows it.
			Vector vecRow = (Vector) vec.elementAt(0);
			String entrustModel = (String) vecRow.elementAt(0);

			if (entrustModel != null && entrustModel.equals("1")) {
				// 031,本办理人为代理人时，将被代理的办理人从CurrentNodeUsers中去掉，如果CurrentNodeUsers为空，则流转到下一节点，否则不流转
				String orignialUserID = Entrust.getInstance().getOriginalUserID(vo.getOrgid(), vo.getCurrentUserID(), vo.getAppID(), cn);
				String grantor = Entrust.getInstance().getGrantor(vo.getOrgid(), vo.getCurrentUserID(), vo.getAppID(), cn);
				// The principal is the original user if Entrust returns one, else the grantor,
				// else nobody. That user is also removed from the pending list because the
				// delegate acted for them.
				String userid = (orignialUserID.equals("") && grantor.equals("")) ? "" : (!orignialUserID.equals("")) ? orignialUserID : grantor;
				if (!userid.equals("")) {
					CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, userid, ";");
					// When nobody is left the node is complete. The instance moves on through
					// submitNextNode, and that result is returned instead of obj.
					if (CurrentNodeUsers.equals("") || CurrentNodeUsers.equals(";")) {
						vo.setCurrentNodeUsers(vo.getCurrentUserID());
						vo = submitNextNode(vo, cn);
						return vo;
					}
				}
			}

			if (vo.getAllProcessor() == null || vo.getAllProcessor().equals("")) {
				AllProcessor = vo.getCurrentUserID();
			} else {
				AllProcessor = vo.getAllProcessor() + ";" + vo.getCurrentUserID();
			}

			// 02,从缓存中获取当前节点属性
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
			obj.setFormid(wnp.NodeFormID);
			String NodeTransactType = wnp.NodeTransactType;
			String RouteID = "", RouteName = "";
			boolean bISLastNode2 = false;

			// 022,判断本次提交是否是归档节点的办理人提交
			if (vo.getNextNodeID() != null && !vo.getNextNodeID().equals("")) {
				// Submitting towards an end node from a node of transact type "5" or "6" finishes
				// the flow at once, without waiting for the other handlers.
				VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
				RouteID = wnrp.RouteID;
				RouteName = wnrp.RouteName;
				String NodeType = wnrp.NodeType;
				if (NodeType != null && NodeType.equals("E")) {
					if (NodeTransactType.equals("5") || NodeTransactType.equals("6")) bISLastNode2 = true;
				}
			}

			if (bISLastNode2) {// 如果是归档节点提交，则执行完结提交逻辑
				// 执行节点及边线运行脚本
				this.routeRunscript(vo, true, cn);
				// 执行流程完结
				obj = wfEndWFWholeDocSubmit(vo, cn);
				return obj;
			}

			// Types "2" and "5" are serial: the next handler is the first remaining user. Other
			// types leave all remaining users as current handlers.
			if (NodeTransactType.equals("2") || NodeTransactType.equals("5")) {
				CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers, ";");
			} else {
				CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUsers, vo.getCurrentUserID(), ";");
			}
			// IsLastUser is "1" when exactly one user remains, so that user's submit in
			// wfCompleteJob goes to submitNextNode. For example, with "u1;u2;u3", after u1 submits
			// two remain ("0"); after u2 only u3 remains ("1").
			if (StringUtils.getElementsNUM(CurrentNodeUsers, ";") == 1) {
				IsLastUser = "1";
			} else {
				IsLastUser = "0";
			}
			// 03,将经过处理后的CurrentNodeUsers,AllProcessor，CurrentNodeUser更新到wf_instance_node_property对应的节点上
			Vector vecFields = new Vector();
			AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
			vecFields.addElement(new Field("AllProcessor", AllProcessor));
			vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUsers + ";"));
			vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
			vecFields.addElement(new Field("PreProcessorList", vo.getCurrentUserID()));
			vecFields.addElement(new Field("IsLastUser", IsLastUser));// 是否为最后一个办理人
			vecFields.addElement(new Field("IsProcessed", "1"));
			vecFields.addElement(new Field("IsNextNodeModi", vo.getIsNextNodeModi()));
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "' and NodeID='" + sqlQuote(vo.getNodeID()) + "'", cn);
			// IsWFSet = 2 时更新流程跟踪记录
			String IsWFSet = vo.getIsWFSet();
			vo.getOrgid();
			// The track record is written only when IsWFSet is "2". A null IsWFSet throws, and the
			// outer catch rethrows it.
			if (IsWFSet.equals("2")) {
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(vo.getNodeID());
				votmp.setNodeName(wnp.NodeName);
				votmp.setCurrentUserID(vo.getCurrentUserID());
				votmp.setNextNodeUser(CurrentNodeUser);
				votmp.setFieldID(RouteID);
				votmp.setFieldName(RouteName);
				votmp.setTip("完成多人办理提交");
				votmp.setOrgid(vo.getOrgid());
				votmp.setRoleid(vo.getRoleid());
				wt.wfTrackUpdateNodeReord(votmp, cn);
			}

			obj.setSign(EVO.SIGN_SUCCESS);
			obj.setTip("多人办理节点提交成功");
			obj.setNextNodeID(vo.getNodeID());
			obj.setNextNodeName(vo.getNodeName());
			OrgClass orgclass = OrgClass.getInstance();
			// NextNodeUser in the result holds display names of the remaining current handlers,
			// not ids.
			obj.setNextNodeUser(orgclass.getUserNameByUserID(CurrentNodeUser, cn));
			// =================调用流程提交完结处理==============================
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser + ";");
			hm.put("AllProcessor", AllProcessor);
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo, hm); // 调用流程系统提交接口
		} catch (Exception e) {
			WfLog.runtimeException(this, "webMultipleSubmit", e);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("多人办理提交时出现异常，请查看控制台出错信息！");
			e.printStackTrace();
			throw e;
		}
		return obj;
	}

	/***********************************************************************
	 * fieldIntro: 得到流程第一个节点的文档标识。 fieldIn: String wfid fieldOut: 第一个节点的文档标识。
	 **********************************************************************/
	public static String getFirstDocUNID(String wfid) throws Exception {
		// Returns the first node id of a cached definition. The cache lookup decides what happens
		// for an unknown id.
		VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
		return wwp.WFFirstNodeDocID;
	}

	/**
	 * Same quoting rule as quoteLiteral.
	 */
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/***********************************************************************
	 * fieldIntro: 执行边线上运行的脚本。
	 **********************************************************************/
	private void routeRunscript(EVO vo, boolean runNodeScript, Connection cn) throws Exception {
		// Prepares vo for the move to vo.NextNodeID and runs its scripts. Precondition:
		// vo.getUserObject() holds the current node's cached property, and that node has a route
		// to NextNodeID. The instance row is re-read; values from it replace vo's, except AppSign,
		// SPStatus, formdata and job name when vo already has them.
		String InstanceID = vo.getInstanceID(); // 01,获取流程实例标识
		DbControl db = DbControl.getInstance();
		String SqlStr = "select WFID,WFName,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,"
				+ "WFAdmin,author,AppSign,SPStatus,FlowTrace,orgid,formdata from wf_instance_whole_property where InstanceID='" + sqlQuote(InstanceID) + "'";
		Vector vecData = db.performQuery(SqlStr, cn);
		// The instance row must exist. Values are read by column position, following the select
		// list.
		Vector vecRow = (Vector) vecData.elementAt(0);
		String wfid = (String) vecRow.elementAt(0);
		vo.setWFID(wfid); // 02,将表wf_instance_whole_property中查询得到的部分数据封装到VO中
		String WFName = (String) vecRow.elementAt(1);
		vo.setWFName(WFName);

		String jobname = (String) vecRow.elementAt(2);
		String WFStartTime = (String) vecRow.elementAt(3);
		vo.setWFStartTime(WFStartTime);
		vo.setAppID((String) vecRow.elementAt(4));
		vo.setAppName((String) vecRow.elementAt(5));
		vo.setWFMainForm((String) vecRow.elementAt(6));
		vo.setWFAdmin((String) vecRow.elementAt(7));
		String author = (String) vecRow.elementAt(8);
		vo.setAuthor(author);
		if (vo.getAppSign() == null || vo.getAppSign().equals("")) {
			vo.setAppSign((String) vecRow.elementAt(9));
		}
		if (vo.getSPStatus() == null || vo.getSPStatus().equals("")) {
			vo.setSPStatus((String) vecRow.elementAt(10));
		}
		// The new trace is the stored FlowTrace plus the target id. It is kept on vo as
		// FieldContent and later read by initializeNextNode and the trace calls.
		String FlowTrace = (String) vecRow.elementAt(11) + ";" + vo.getNextNodeID();
		vo.setOrgid((String) vecRow.elementAt(12));
		String formdata = vo.getFormdata();
		// Formdata already on vo wins; the stored value is used only when vo has none.
		if (formdata == null || formdata.length() == 0) {
			formdata = (String) vecRow.elementAt(13);
			vo.setFormdata(formdata);
		}
		vo.setFieldContent(FlowTrace);// 流程运行轨迹，追加下一节点的id

		vo.setConnection(cn); // 03,封装连接和NodeProperty属性对象
		VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
		String PreNodeName = wnp.NodeName;
		// The route from the current node to the target supplies route id and name for the trace,
		// plus its own Java method, script, AppSign and SPStatus.
		VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
		vo.setFieldID(wnrp.RouteID);
		String RouteName = wnrp.RouteName;
		vo.setFieldName(RouteName);
		// A named route replaces vo.NextNodeName, which then feeds the job name.
		// initializeNextNode later sets the node's configured name.
		if (RouteName != null && !RouteName.equals("") && !RouteName.equals("null")) {
			vo.setNextNodeName(RouteName);
		}
		String ClassName = wnrp.ClassName;
		String Method = wnrp.Method;
		String RouteRunscript = wnrp.RouteRunscript == null ? "" : wnrp.RouteRunscript;
		// 04,更新表wf_instance_whole_property中bDraft为0,更新AppSign,SPStatus,FlowTrace。
		Vector vecFields = new Vector();
		vecFields.addElement(new Field("bDraft", "0"));
		if (wnrp.AppSign != null && !wnrp.AppSign.equals("")) {
			vecFields.addElement(new Field("AppSign", wnrp.AppSign));
		}
		if (wnrp.SPStatus != null && !wnrp.SPStatus.equals("")) {
			vecFields.addElement(new Field("SPStatus", wnrp.SPStatus));
		}
		vecFields.addElement(new Field("FlowTrace", FlowTrace));

		// Stored form variables and caller parameters are merged, with parameters winning, and the
		// merged map becomes vo.paramMap. Scripts therefore see every variable through
		// obj.paramMap.
		HashMap hm = StringUtils.convertStrToHashMap(formdata);
		if (vo.paramMap != null && vo.paramMap.size() > 0) {
			hm.putAll(vo.paramMap);
			formdata = StringUtils.convertHashMapToStr(hm);
			vo.setFormdata(formdata);
		}
		if (hm != null && hm.size() > 0) {
			vo.paramMap = hm;
		}

		// 流程自定义名称
		if (vo.getJobName() == null || vo.getJobName().equals("")) {
			// Title template "txtExtjobname" from the definition: %WFName%, %WFStartTime%,
			// %author%, %PreNodeName% and %NodeName% are replaced, then any other %name% from the
			// form variables, then Format runs. Without a template the stored title is kept. A
			// title already on vo is never replaced.
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			String jobnametmp = (String) wwp.hmFlowAppExt.get("txtExtjobname");
			if (jobnametmp != null && jobnametmp.length() > 0) {
				jobnametmp = jobnametmp.replaceAll("%WFName%", WFName);
				jobnametmp = jobnametmp.replaceAll("%WFStartTime%", WFStartTime);
				jobnametmp = jobnametmp.replaceAll("%author%", author);
				jobnametmp = jobnametmp.replaceAll("%PreNodeName%", PreNodeName);
				String NextNodeName = vo.getNextNodeName();
				if (NextNodeName == null || NextNodeName.equals("")) {
					NextNodeName = WFCache.getInstance().getNodeProperty(vo.getNextNodeID()).NodeName;
				}
				jobnametmp = jobnametmp.replaceAll("%NodeName%", NextNodeName);
				jobname = StringUtils.convertSpecificalSignStr(jobnametmp, "%", hm);
				jobname = Format.getInstance().convertStringByFormat(jobname);
			}
			vo.setJobName(jobname);
		}

		// 05,执行运行在节点上的脚本
		if (runNodeScript) {
			// Node-level code runs only when runNodeScript is true: first the "txtExtsubmit"
			// extension, then the node's Java method by reflection, then its inline script.
			// Failures of the last two become RunNodeScriptException.
			this.executeFlowAppExt("txtExtsubmit", vo, cn); // 调用流程系统提交接口
			String NodeClassName = wnp.ClassName;
			String NodeMethod = wnp.Method;
			String NodeRunscript = "";
			if (wnp.NodeRunscript == null) {
				NodeRunscript = "";
			} else {
				NodeRunscript = wnp.NodeRunscript;
			}

			if (NodeClassName != null && !NodeClassName.equals("") && NodeMethod != null && !NodeMethod.equals("")) {
				try {
					Reflector.dynamicInvoke(NodeClassName, NodeMethod, vo); // 通过反射调用JAVA类中的方法
				} catch (Exception e) {
					String msg = "【Error】执行节点运行的脚本时出现错误\r\n" + e.getMessage();
					throw new RunNodeScriptException(msg, e);
				}
			}
			if (NodeRunscript != null && !NodeRunscript.equals("")) {
				String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + NodeRunscript + "}";
				try {
					JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
				} catch (Exception e) {
					String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
					throw new RunNodeScriptException(msg, e);
				}
			}
		}

		// 06,执行运行在边线上的脚本
		if (ClassName != null && !ClassName.equals("") && Method != null && !Method.equals("")) {
			// Route-level code always runs, after the node-level code: the Java method first, then
			// the inline script. Failures become RunRouteScriptException.
			try {
				Reflector.dynamicInvoke(ClassName, Method, vo);
			} catch (Exception e) {
				String msg = "【Error】执行路由线上运行的脚本时出现错误\r\n" + e.getMessage();
				throw new RunRouteScriptException(msg, e);
			}
		}
		if (RouteRunscript != null && !RouteRunscript.equals("")) {
			String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + RouteRunscript + "}";
			try {
				JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
			} catch (Exception e) {
				String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
				throw new RunRouteScriptException(msg, e);
			}
		}
		// 07,更新流程实例的流程名称
		vecFields.addElement(new Field("WFJobName", vo.getJobName()));
		// Written after all scripts, so the changes they made to job name, paramMap and exv fields
		// reach the instance row in a single update.
		vecFields.addElement(new Field("formdata", StringUtils.convertHashMapToStr(vo.paramMap)));
		if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
		if (vo.getExv19() != null && vo.getExv19().trim().length() > 0) vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
		if (vo.getExv32() != null && vo.getExv32().trim().length() > 0) vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
		if (vo.getExv50() != null && vo.getExv50().trim().length() > 0) vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
		if (vo.getExv100() != null && vo.getExv100().trim().length() > 0) vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
		db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "'", cn);

		// 08,重新设置VO的SPStatus属性
		if (wnrp.SPStatus != null && !wnrp.SPStatus.equals("")) {
			// vo's SPStatus follows the route after the write, for the end archive and later
			// steps.
			vo.setSPStatus(wnrp.SPStatus);
		}
	}

	/*************************************************************************
	 * 功能描述：在提交到一下节点时，判断路由对应的路由规则的设置是否与给定的参数对应一致,如果是,返回true,否则返回false。
	 * 输入参数： java.sql.Connection 数据库连接。 输出参数：boolean 提交通过。
	 *************************************************************************/
	public boolean ISRouteMatch(EVO vo, Connection cn) throws Exception {
		String NodeID = vo.getNodeID();
		String NextNodeID = vo.getNextNodeID();
		boolean bResult = false;
		try {
			// Stored form variables fill only the keys missing from vo.paramMap, so values given
			// by the caller take precedence in the condition.
			HashMap paramMap = StringUtils.convertStrToHashMap(vo.getFormdata());
			if (paramMap != null && paramMap.size() > 0) {
				for (Iterator it = paramMap.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					String value = (String) paramMap.get(key);
					if (vo.paramMap.get(key) == null) {
						vo.paramMap.put(key, value);
					}
				}

			}
			VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
			if (wnp == null) {
				wnp = WFCache.getInstance().getNodeProperty(NodeID);
			}
			VO_wf_node_route_property wnrp = wnp.getRouteProperty(NextNodeID);
			// A route without a condition never matches here, and neither does "@{otherwise}".
			// getNextNodeList offers the default route separately when nothing matches.
			if (wnrp.RouteCondition == null || wnrp.RouteCondition.equals("")) { return bResult; }
			// 条件逻辑:1.其他规则时，路由规则为@{otherwise}2.脚本规则时，运行返回值为"true"或者"false"
			if (wnrp.RouteCondition.equalsIgnoreCase("@{otherwise}")) {
				return false;
			} else {
				vo.setConnection(cn);
				// Route attributes are exposed to the script as paramMap entries and remain in
				// vo.paramMap after the call.
				vo.paramMap.put("RouteID", wnrp.RouteID);
				vo.paramMap.put("RouteName", wnrp.RouteName);
				vo.paramMap.put("NodeID", wnrp.NodeID);
				vo.paramMap.put("NodeRouterNodeID", wnrp.NodeRouterNodeID);
				vo.paramMap.put("AppSign", wnrp.AppSign);
				vo.paramMap.put("SPStatus", wnrp.SPStatus);
				String RouteRunscript = "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wnrp.RouteCondition + "}";
				try {
					// The condition is compiled as the body of a boolean method, and only a result
					// whose text is "true" matches. A script error is logged and counts as no
					// match; errors outside the script are rethrown.
					Object oo = JCIEval.getInstance().invoke(RouteRunscript, vo);
					if (oo != null && oo.toString().equals("true")) {
						bResult = true;
					}
				} catch (Exception e) {
					bResult = false;
					String msg = "运行路由判断脚本出现异常\r\n【Error】动态执行脚本出现异常\r\n" + RouteRunscript + "\r\n" + e.toString();
					WfLog.log(0, msg);
				}
			}
		} catch (Exception e) {
			bResult = false;
			WfLog.log(0, "【Error】判断路由条件异常");
			throw e;
		}
		return bResult;
	}
	/*************************************************************************
	 * 功能描述：判断给定的条件脚本对vo是否成立,如果是,返回true,否则返回false；条件为空时返回true。 输入参数： String 条件脚本, EVO 流程参数。 输出参数：boolean 条件成立。
	 *************************************************************************/
	public static boolean ISMatchCondition(String condition, EVO vo) throws WFException {
		// Static check used to pick a definition at instance start. Unlike ISRouteMatch, a script
		// error here is not swallowed but thrown as WFException.
		if (condition == null || condition.equals("")) {
			return true;
		} else {
			String RunscriptBody = "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + condition + "}";
			try {
				Object oo = JCIEval.getInstance().invoke(RunscriptBody, vo);
				if (oo != null && oo.toString().equals("true")) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				WfLog.log(4, "【Error】动态执行脚本出现异常");
				WfLog.log(4, RunscriptBody);
				e.printStackTrace();
				throw new WFException(e);
			}
		}
	}

    /**
     * web端的提交
     *
     * @param vo 原始参数对象
     * @param cn web端的Connection
     * @return 下一节点参数对象
     * @throws Exception
     */
    private EVO webControlNodeSubmit(EVO vo, Connection cn) throws Exception {
        // Handles control nodes (flag 9), which merge parallel branches. Each branch arriving at
        // the control node either passes on, when it is the last remaining or the first to arrive,
        // or just removes its own row. Passing on renames the branch row to the next node and
        // recurses into submitNextNode.
        EVO obj = new EVO();
        //自动根据关系节点提交到下一节点
        String InstanceID = vo.getInstanceID();
        DbControl db = DbControl.getInstance();
        String SqlStr, NodeID, CurrentUserID, NodeName, NextNodeID;
        try {
            WfTrack wt = WfTrack.getInstance();
            Vector vecData;
            String NodeUsersList;

            // Without a requested target, the control node's default route is followed.
            NextNodeID = vo.getNextNodeID();
            if (NextNodeID == null || NextNodeID.length() < 1) {
                VO_wf_node_route_property wnrp = WFCache.getInstance().getNodeProperty(vo.getNodeID()).getDefaultRouteProperty();
                NextNodeID = wnrp.NodeRouterNodeID;
            }
            // 根据节点列表获取下一节点的处理人
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);

            // Users are computed from the target's configuration only when none were given.
            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().length() < 1) {
                NodeUsersList = wnp.NodeUsersList;
                // 按节点的计算方式将用户列表转换为处理人
                NodeUsersList = OrgClass.getInstance().convertPersonsList_str(vo, NodeUsersList, wnp.NodeUsersCompute, cn);
                vo.setNextNodeUser(NodeUsersList);
            }
            vo.setNextNodeID(NextNodeID);
            // routeRunscript runs next, before any branch bookkeeping. It needs the control node's
            // property as vo's user object, which wfCompleteJob and the recursion below set.
            vo.setNextNodeName(wnp.NodeName);
            // 执行下一节点运行时脚本
            this.routeRunscript(vo, true, cn);

            NodeID = vo.getNodeID(); //原始的NodeID
            CurrentUserID = vo.getCurrentUserID();
            SqlStr = "select NodeName,WFNodeFormID,BXFlow,BXBrotherStatus,NodeAcceptTime from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(NodeID) + "'";
            vecData = db.performQuery(SqlStr, cn);
            Vector vecRow = (Vector) vecData.elementAt(0);
            NodeName = (String) vecRow.elementAt(0);
            String NodeAcceptTime = (String) vecRow.elementAt(4);
            obj.setFormid((String) vecRow.elementAt(1));
            // BXBrotherStatus "1" means a sibling branch has already passed this merge. This
            // branch's row is then simply deleted and only its trace record is closed.
            if ((vecRow.elementAt(3) != null && vecRow.elementAt(3).toString().equals("1"))) { //BXBrotherStatus为1时仅需要清除自己的InstanceNode即可
                //直接删除当前节点，直接提交
                db.doDelete("wf_instance_node_property", "InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "'", cn);

                obj.setSign(EVO.SIGN_SUCCESS);
                obj.setTip("节点已正常提交！");

                //记录当前节点结束
                if (vo.getIsWFSet().equals("2")) {
                    EVO votmp = new EVO();
                    votmp.setInstanceID(InstanceID);
                    votmp.setNodeID(NodeID);
                    votmp.setNodeName(NodeName);
                    votmp.setNextNodeName(wnp.NodeName);
                    votmp.setCurrentUserID(CurrentUserID);
                    votmp.setNextNodeUser("-");
                    if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                        votmp.setTip(vo.getTip());
                    else
                        votmp.setTip("完成当前节点办理");
                    votmp.setOrgid(vo.getOrgid());
                    votmp.setNodeAcceptTime(NodeAcceptTime);
                    wt.wfTrackNodeRecordEnd(votmp, true, cn);
                }
            } else {
                String BXFlow = (String) vecRow.elementAt(2);
                String BXFlowNext = "";
                // A top-level branch (no "-" in BXFlow) is compared with all rows of the instance
                // and would continue as BXFlow "0". A nested branch such as "2-1" is compared with
                // rows LIKE "2-%" and would continue as "2".
                if (BXFlow.lastIndexOf("-") == -1) {//表明当前节点是根节点，以下会影响BXStatus状态参数
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "'";
                    BXFlowNext = "0";
                } else {
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "' and BXFlow LIKE '" + sqlLiteral(BXFlow.substring(0, BXFlow.length() - 1)) + "%'";
                    BXFlowNext = BXFlow.substring(0, BXFlow.length() - 2);
                }
                vecData = db.performQuery(SqlStr, cn);
                // No rows at all means the stored rows do not fit the configuration.
                if (vecData.size() == 0) {
                    obj.setSign(EVO.SIGN_FAIL);
                    obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
                    return obj;
                } else if (vecData.size() == 1) {
                    //更新当前节点实例为下一节点
                    Vector vecFields = new Vector();
                    // Only this branch is left. Its row becomes the next node with the parent
                    // branch number; back at "0" the instance's BXStatus is cleared. Then the
                    // trace is updated and the move continues recursively.
                    vecFields.addElement(new Field("NodeID", NextNodeID));
                    vecFields.addElement(new Field("BXFlow", BXFlowNext));
                    vecFields.addElement(new Field("NodeName", wnp.NodeName));
                    vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "' and BXFlow='" + sqlLiteral(BXFlow) + "'", cn);
                    if (BXFlowNext.equals("0")) {
                        vecFields = new Vector();
                        vecFields.addElement(new Field("BXStatus", "0"));
                        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn);
                    }
                    // 记录此节点的完成运行
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(NodeID);
                        votmp.setNodeName(NodeName);
                        votmp.setNextNodeName(wnp.NodeName);
                        votmp.setCurrentUserID(CurrentUserID);
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        // 记录下个节点的初始化
                        HashMap hmParam = new HashMap();
                        hmParam.put("NodeName", wnp.NodeName);
                        hmParam.put("NodeID", NextNodeID);
                        hmParam.put("errtxt", "无");
                        hmParam.put("NodeStatus", "0");
                        hmParam.put("PreNodeName", NodeName);
                        // The next trace record names the submitting user as handler and last
                        // user; NodeUserModifyType is fixed at "1".
                        hmParam.put("NodeUserModifyType", "1");
                        hmParam.put("CurrentNodeUsers", CurrentUserID);
                        hmParam.put("CurrentNodeUser", CurrentUserID);
                        hmParam.put("originalusers", CurrentUserID);
                        hmParam.put("PreProcessorList", CurrentUserID);
                        hmParam.put("IsLastUser", "1");//此时的处理人为一人故处理人也是最后一人
                        hmParam.put("WFID", vo.getWFID());
                        hmParam.put("WFName", vo.getWFName());
                        hmParam.put("FlowTrace", vo.getFieldContent());
                        hmParam.put("nodeorgid", vo.getNodeorgid());
                        hmParam.put("roleid", vo.getRoleid());

                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
                    }

                    vo.setNodeName(wnp.NodeName);
                    vo.setNodeID(NextNodeID);
                    // Target, user and name are cleared and the user object replaced, so the
                    // recursive submitNextNode derives the next step from the new node's routes.
                    vo.setNextNodeID("");
                    vo.setNextNodeUser(null);
                    vo.setUserObject(WFCache.getInstance().getNodeProperty(NextNodeID));
                    //递归回去执行这个过程
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点" + ",NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    obj = this.submitNextNode(vo, cn);
                } else if (wnp.NodeRouterType.equals("2")) {
                    //直接删除当前节点，直接提交
                    db.doDelete("wf_instance_node_property", "InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "'", cn);

                    // When the next node has router type "2", an early branch does not pass on:
                    // its row is deleted and the remaining siblings are left to reach the merge.
                    obj.setSign(EVO.SIGN_SUCCESS);
                    obj.setTip("节点已正常提交！");
                    //记录
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(vo.getNodeID());
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(vo.getCurrentUserID());
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);

                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                    }
                } else {
                    //记录当前节点结束
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(vo.getNodeID());
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(vo.getCurrentUserID());
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);

                        // 记录下个节点的初始化
                        HashMap hmParam = new HashMap();
                        hmParam.put("NodeName", wnp.NodeName);
                        hmParam.put("NodeID", NextNodeID);
                        hmParam.put("errtxt", "无");
                        hmParam.put("NodeStatus", "0");
                        hmParam.put("PreNodeName", NodeName);
                        hmParam.put("NodeUserModifyType", "1");
                        hmParam.put("CurrentNodeUsers", CurrentUserID);
                        hmParam.put("CurrentNodeUser", CurrentUserID);
                        hmParam.put("originalusers", CurrentUserID);
                        hmParam.put("PreProcessorList", CurrentUserID);
                        hmParam.put("IsLastUser", "1");//此时的处理人为一人故处理人也是最后一人
                        hmParam.put("WFID", vo.getWFID());
                        hmParam.put("WFName", vo.getWFName());
                        hmParam.put("FlowTrace", vo.getFieldContent());
                        hmParam.put("nodeorgid", vo.getNodeorgid());
                        hmParam.put("roleid", vo.getRoleid());
                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
                    }

                    //存在多个兄弟关系节点：更新当前节点实例为下一节点
                    Vector vecFields = new Vector();
                    vecFields.addElement(new Field("NodeID", NextNodeID));
                    vecFields.addElement(new Field("BXFlow", BXFlowNext));
                    vecFields.addElement(new Field("NodeName", wnp.NodeName));
                    vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "' and BXFlow='" + sqlLiteral(BXFlow) + "'", cn);
                    if (BXFlowNext.equals("0")) {
                        vecFields = new Vector();
                        vecFields.addElement(new Field("BXStatus", "0"));
                        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn);
                    }
                    // First of several siblings to arrive: having continued as the next node, it
                    // marks every BXFlow value found by the branch query with BXBrotherStatus "1".
                    // Later siblings then take the delete path.
                    vecFields = new Vector();
                    vecFields.addElement(new Field("BXBrotherStatus", "1"));
                    for (int i = 0; i < vecData.size(); i++) {//将兄弟节点的BXBrotherStatus更新为1
                        vecRow = (Vector) vecData.elementAt(i);
                        db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and BXFlow='" + sqlLiteral((String) vecRow.elementAt(0)) + "'", cn);
                    }
                    vo.setNodeName(wnp.NodeName);
                    vo.setNodeID(NextNodeID);
                    vo.setNextNodeID("");
                    vo.setNextNodeUser(null);
                    vo.setNextNodeName("");
                    vo.setUserObject(wnp);//再次递归
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点" + ",NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    obj = this.submitNextNode(vo, cn);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "webControlNodeSubmit", e);
            obj.setSign(EVO.SIGN_FAIL);
            obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
            throw e;
        }
        return obj;
    }

    /**
     * Same quoting rule as quoteLiteral.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 判断IP地址是否为已登记的客户端
     *
     * @param ip 用户的IP地址
     * @return 合法:true,非法:false
     */
    public boolean isValidClient(String ip) {
        // Checks whether any wf_client row has this ip, using a connection of its own. An empty,
        // null or "null" ip, or any exception, gives false, and the connection is freed in
        // finally.
        if (ip == null || ip.equals("") || ip.equals("null"))
            return false;
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Vector vecData;
        Connection cn = null;
        try {
            boolean result = false;
            cn = db.getConnection();
            SqlStr = "select clientname,type from wf_client where ip='" + ip.replace("'", "''") + "'";
            vecData = db.performQuery(SqlStr, cn);
            if (vecData.size() >= 1) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            WfLog.log(4, "【Error】执行isValidClient发生异常");
            return false;
        } finally {
            try {
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4, "无法提交当前事务，错误信息如下：");
                e.printStackTrace();
            }
        }
    }

  // 获取下一节点信息
  public EVO getNextNodeList(EVO vo, Connection cn) throws Exception {
	  
	  // Builds the choice of next nodes for the current user at NodeID. It also fills vo with
	  // instance fields such as job name (unless vo already has one), app id and form data, which the caller may read
	  // afterwards.
	  EVO obj = new EVO();
	  // The result starts as success with an empty paramMap. Each offered target is put into
	  // paramMap under its node id, as a map holding nodeid, nodename, nodetype, routename,
	  // routeseq, ifselectuser and nodetransacttype.
	  obj.setSign(EVO.SIGN_SUCCESS);
	  String InstanceID = vo.getInstanceID();
	  String NodeID = vo.getNodeID();
	  DbControl db = DbControl.getInstance();
	  
	  boolean isLastUser = false;
	  try {
		  // 使用绑定参数查询实例及节点信息
		  String SqlStr = "select a.bizseqno,a.IsWFSet,a.WFStatus,a.WFJobName,a.WFAppID,a.WFAdmin,a.AppSign,a.SPStatus,a.FlowTrace,a.formdata," +
		  		"b.CurrentNodeUser,b.IsLastUser,b.NextNodeID,b.NextNodeName,b.NextNodeUser " +
		  		"from wf_instance_whole_property a,wf_instance_node_property b " +
		  		"where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
		  // Only the row for this instance and node is read. An empty result means the instance
		  // has finished or is not at this node.
		  Vector vecData = queryWithParams(SqlStr, cn, new String[] { InstanceID, NodeID });
		  if( vecData==null || vecData.isEmpty() ) {
			  // An absent row is reported as success with an empty map. Callers such as
			  // wfRouterDirect treat an empty map as failure.
			  obj.setSign(EVO.SIGN_SUCCESS);
			  obj.setTip("该实例已办结");
			  return obj;
		  }
		  else {
			  Vector vecRow = (Vector)vecData.elementAt(0);
			  // Only a current handler may list next steps: CurrentNodeUser must contain the user
			  // as a ";"-separated element.
			  if( !StringUtils.isPartOf((String)vecRow.elementAt(10), vo.getCurrentUserID(), ";") ) {
				  obj.setSign(EVO.SIGN_FAIL);
				  obj.setTip("非当前节点办理人");
				  return obj;
			  }
			  else {
				  String IsWFSet = (String)vecRow.elementAt(1);
				  String WFStatus = (String)vecRow.elementAt(2);
				  vo.setBizseqno((String)vecRow.elementAt(0));
				  if(vo.getJobName()==null||vo.getJobName().equals("")) vo.setJobName((String)vecRow.elementAt(3));
				  vo.setAppID((String)vecRow.elementAt(4));
				  vo.setWFAdmin((String)vecRow.elementAt(5));
				  vo.setAppSign((String)vecRow.elementAt(6)); 
				  vo.setSPStatus((String)vecRow.elementAt(7)); 
				  String FlowTrace = ((String)vecRow.elementAt(8)).trim();
				  vo.setFormdata( vecRow.elementAt(9)==null ? "":((String)vecRow.elementAt(9)).trim() );
				  
				  // IsLastUser "1" lets this user pick handlers for the next node (ifselectuser
				  // "1"); everyone else gets "0".
				  if( vecRow.elementAt(11)!=null && vecRow.elementAt(11).toString().equals("1") ) {
					  isLastUser = true;
				  }
				  //Send Status maybe only If Status={'0'或'5'}
				  if( WFStatus==null || !(WFStatus.equals("0") || WFStatus.equals("5")) ) {
					  // A WFStatus other than "0" or "5", such as a hung-up instance, returns
					  // success with no targets.
					  return obj;
				  }
				  //Next Node Default Next NodeID
				  else if( (String)vecRow.elementAt(12) != null && ((String)vecRow.elementAt(12)).length()>0 ) {
					  // A next node preset on the row overrides the routes. It is offered alone as
					  // an ordinary node, with the preset user on the result as "U.<id>".
					  String NextNextNodeID = (String)vecRow.elementAt(12);
					  obj.setNodeRouterType("0");
					  HashMap nodeMap =  new HashMap();
					  nodeMap.put("nodeid",NextNextNodeID);
					  nodeMap.put("nodename",vecRow.elementAt(13));
					  nodeMap.put("nodetype","A");
					  nodeMap.put("routename",vecRow.elementAt(13));
					  nodeMap.put("ifselectuser",isLastUser?"1":"0");
					  nodeMap.put("nodetransacttype","1");
					  obj.paramMap.put(NextNextNodeID,nodeMap);
					  obj.setNextNodeUser("U."+(String)vecRow.elementAt(14));
				  }
				  //自由流转：继续流转或结束
				  else if( IsWFSet.equals("3") ) {
					  // A free flow offers two fixed choices: continue ("wffreerouter") and end
					  // ("WFEND").
					  obj.setNodeRouterType("0");
					  HashMap nodeMap =  new HashMap();
					  nodeMap.put("nodeid","wffreerouter");
					  nodeMap.put("nodename","继续流转");
					  nodeMap.put("nodetype","A");
					  nodeMap.put("routename","继续流转");
					  nodeMap.put("ifselectuser","1");
					  nodeMap.put("nodetransacttype","1");
					  obj.paramMap.put("wffreerouter",nodeMap);
					  
					  nodeMap =  new HashMap();
					  nodeMap.put("nodeid","WFEND");
					  nodeMap.put("nodename","结束");
					  nodeMap.put("nodetype","E");
					  nodeMap.put("routename","结束");
					  nodeMap.put("ifselectuser","0");
					  nodeMap.put("nodetransacttype","1");
					  obj.paramMap.put("WFEND",nodeMap);
					  return obj;
				  }
				  else {
					  VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
					  if( wnp==null ) {
						  wnp = WFCache.getInstance().getNodeProperty(NodeID);
						  vo.setUserObject(wnp);
					  }
					  vo.setNodeName(wnp.NodeName);
					  String NodeRouterType = wnp.NodeRouterType;
					  obj.setNodeRouterType(NodeRouterType);
					  
					  String NodeTypeList="";
					  String IDList="";
					  String NameList="";
					  String RouteNameList="";
					  String RouteSeqList="";
					  String NodeUsersAssignList="";
					  String NodeUsersListList="";
					  String RepeaterSignList="";
					  String NodeTransactTypeList="";
					  String routename="";
					  // Routes are flattened into parallel ";"-lists with one entry per eligible
					  // route. User lists are joined with "," instead, because they contain ";"
					  // themselves.
					  Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();
					  String key = "";
					  while( it.hasNext() ) {
						  key = (String)it.next();
						  VO_wf_node_route_property wnrp = (VO_wf_node_route_property)wnp.hmNodeRouteProperty.get(key);
						  //排除以x、f开头的节点
						  String NodeRouterNodeID = wnrp.NodeRouterNodeID;
						  // Targets whose part after the first "_" starts with "x" or "f" are not
						  // offered; "x" marks the exception nodes handled in submitNextNode.
						  if( NodeRouterNodeID.indexOf("_")!=-1 ) {
							  NodeRouterNodeID = NodeRouterNodeID.substring(NodeRouterNodeID.indexOf("_")+1);
						  }
						  if( NodeRouterNodeID.indexOf("x")!=0 && NodeRouterNodeID.indexOf("f")!=0 ) {
							  routename = (wnrp.RouteName==null || wnrp.RouteName.equals("")) ? wnrp.NodeName : wnrp.RouteName;
							  RouteNameList +=";"+routename;
							  // A missing, empty or "null" sequence counts as "1". A non-numeric
							  // value makes new Integer below throw.
							  key = (wnrp.RouteSeq==null) ? "1" : ((wnrp.RouteSeq.equals("")) ? "1" : (wnrp.RouteSeq.equals("null") ? "1" : wnrp.RouteSeq));
							  RouteSeqList +=";"+key;
							  NameList += ";"+wnrp.NodeName;
							  IDList += ";"+wnrp.NodeRouterNodeID;
							  NodeTypeList += ";"+wnrp.NodeType;
							  NodeUsersAssignList += ";"+wnrp.NodeUsersAssign;
							  NodeUsersListList += ","+wnrp.NodeUsersList;
							  RepeaterSignList += ";"+wnrp.RepeaterSign;
							  NodeTransactTypeList += ";"+wnrp.NodeTransactType;
						  }
					  }
					  // substring(1) drops the leading separator. It needs at least one eligible
					  // route; otherwise it throws on the empty string and the catch logs and
					  // rethrows.
					  NodeTypeList = NodeTypeList.substring(1);
					  IDList = IDList.substring(1);
					  NameList = NameList.substring(1);
					  RouteNameList = RouteNameList.substring(1);
					  RouteSeqList = RouteSeqList.substring(1);
					  NodeUsersAssignList = NodeUsersAssignList.substring(1);
					  NodeUsersListList = NodeUsersListList.substring(1);
					  RepeaterSignList = RepeaterSignList.substring(1);
					  NodeTransactTypeList = NodeTransactTypeList.substring(1);
					  String[] NextNodeNameList = StringUtils.split(NameList,";");
					  String[] NextRouteNameList = StringUtils.split(RouteNameList,";");
					  String[] NextRouteSeqList = StringUtils.split(RouteSeqList,";");
					  String[] NextNodeList = StringUtils.split(IDList,";");
					  String[] NextNodeTypeList = StringUtils.split(NodeTypeList,";");
					  String[] NextNodeUsersAssignList = StringUtils.split(NodeUsersAssignList,";");
					  String[] NextNodeUsersListList = StringUtils.split(NodeUsersListList,",");
					  String[] NextNodeRepeaterSignList = StringUtils.split(RepeaterSignList,";");
					  String[] NextNodeTransactTypeList = StringUtils.split(NodeTransactTypeList,";");

					  //Node Router Type
					  if( NodeRouterType!=null && (NodeRouterType.equals("3") || NodeRouterType.equals("4")) ) {
						  // Router types "3" and "4" are conditional. Each route's condition is
						  // evaluated by ISRouteMatch with vo temporarily pointing at that target,
						  // and the caller's next node, name and user are restored afterwards.
						  boolean ismatch = false;
						  String nextnodeid = vo.getNextNodeID();
						  String nextnodename = vo.getNextNodeName();
						  String nextnodeuser = vo.getNextNodeUser();
						  for( int i = 0; i < NextNodeList.length;i++ ) {
							  vo.setNextNodeID(NextNodeList[i]);
							  vo.setNextNodeName(NextNodeNameList[i]);
							  vo.setNextNodeUser(NextNodeUsersListList[i]);
							  if( this.ISRouteMatch(vo,cn) ) {
								  ismatch = true;
								  // End targets never ask for a handler.
								  if( NextNodeTypeList[i]!=null && NextNodeTypeList[i].equals("E") ) {
									  HashMap nodeMap =  new HashMap();
									  nodeMap.put("nodeid",NextNodeList[i]);
									  nodeMap.put("nodename",NextNodeNameList[i]);
									  nodeMap.put("nodetype","E");
									  nodeMap.put("routename",NextRouteNameList[i]);
									  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
			                          nodeMap.put("ifselectuser","0");
									  nodeMap.put("nodetransacttype","1");
									  obj.paramMap.put(NextNodeList[i],nodeMap);
								  }
								  else {
									  HashMap nodeMap =  new HashMap();
									  nodeMap.put("nodeid",NextNodeList[i]);
									  nodeMap.put("nodename",NextNodeNameList[i]);
									  nodeMap.put("nodetype",NextNodeTypeList[i]);
									  nodeMap.put("routename",NextRouteNameList[i]);
									  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
			                          char tt = NextNodeList[i].charAt(NextNodeList[i].indexOf("_")+1);
			                          String ifselectuser="";
			                          // ifselectuser for ordinary targets: a node already in
			                          // FlowTrace with RepeaterSign "0" reuses its earlier
			                          // handler, giving "0". NodeUsersAssign "2" hands the task to
			                          // the configured users, also "0". Otherwise only the last
			                          // handler chooses, giving "1" when isLastUser.
			                          if( StringUtils.isPartOf(FlowTrace,NextNodeList[i],";") ) {
			                              if( NextNodeRepeaterSignList[i].equals("0") ) {
			                                  ifselectuser = "0";
			                              } else {
			                                  if (NextNodeUsersAssignList[i].equals("2")) {
			                                      ifselectuser = "0";
			                                  } else {
			                                      ifselectuser = isLastUser ? "1" : "0";
			                                  }
			                              }
			                          } else {
			                              if (NextNodeUsersAssignList[i].equals("2")) {
			                                  ifselectuser = "0";
			                              } else {
			                                  ifselectuser = isLastUser ? "1" : "0";
			                              }
			                          }
									  nodeMap.put("ifselectuser",ifselectuser );
									  nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);
									  obj.paramMap.put(NextNodeList[i],nodeMap);
								  }
							  }
						  }
						  vo.setNextNodeID(nextnodeid);
						  vo.setNextNodeName(nextnodename);
						  vo.setNextNodeUser(nextnodeuser);
						  // No condition matched: the default route, if one is configured, is
						  // offered alone with sequence 1.
						  if( !ismatch && wnp.DefaultNodeRouterNodeID!=null && wnp.DefaultNodeRouterNodeID.length()>0 ) {
							  VO_wf_node_route_property wnrp = wnp.getDefaultRouteProperty();
							  if( wnrp.NodeType!=null && wnrp.NodeType.equals("E") ) {
								  HashMap nodeMap =  new HashMap();
								  nodeMap.put("nodeid",wnrp.NodeRouterNodeID);
								  nodeMap.put("nodename",wnrp.NodeName);
								  nodeMap.put("nodetype","E");
								  nodeMap.put("routename",wnrp.RouteName);
								  nodeMap.put("routeseq",new Integer("1"));
		                          nodeMap.put("ifselectuser","0");
								  nodeMap.put("nodetransacttype","1");
								  obj.paramMap.put(wnrp.NodeRouterNodeID,nodeMap);
							  }
							  else {
								  HashMap nodeMap =  new HashMap();
								  nodeMap.put("nodeid",wnrp.NodeRouterNodeID);
								  nodeMap.put("nodename",wnrp.NodeName);
								  nodeMap.put("nodetype",wnrp.NodeType);
								  nodeMap.put("routename",wnrp.RouteName);
								  nodeMap.put("routeseq",new Integer("1"));
		                          char tt = wnrp.NodeRouterNodeID.charAt(wnrp.NodeRouterNodeID.indexOf("_") + 1);

		                          String ifselectuser="";
								  if( StringUtils.isPartOf(FlowTrace,wnrp.NodeRouterNodeID,";") ) {
		                              if( wnrp.RepeaterSign.equals("0") ) {
		                                  ifselectuser = "0";
		                              } else {
		                                  if (wnrp.NodeUsersAssign.equals("2")) {
		                                      ifselectuser = "0";
		                                  } else {
		                                      ifselectuser = isLastUser ? "1" : "0";
		                                  }
		                              }
		                          } else {
		                              if (wnrp.NodeUsersAssign.equals("2")) {
		                                  ifselectuser = "0";
		                              } else {
		                                  ifselectuser = isLastUser ? "1" : "0";
		                              }
		                          }
		                          nodeMap.put("ifselectuser",ifselectuser);
								  nodeMap.put("nodetransacttype",wnrp.NodeTransactType);
								  obj.paramMap.put(wnrp.NodeRouterNodeID,nodeMap);
							  }
							  ismatch = true;
						  }
						  // Neither conditions nor a default route matched. All eligible routes
						  // are offered and the result is flagged SIGN_SUCCESSWITHEXCEPTION so the
						  // caller can warn.
						  if( !ismatch ) {
							  for( int i=0;i<NextNodeList.length;i++ ) {
								  if( NextNodeTypeList[i]!=null && NextNodeTypeList[i].equals("E") ) {
									  HashMap nodeMap =  new HashMap();
									  nodeMap.put("nodeid",NextNodeList[i]);
									  nodeMap.put("nodename",NextNodeNameList[i]);
									  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
									  nodeMap.put("nodetype","E");
									  nodeMap.put("routename",NextRouteNameList[i]);
		                              nodeMap.put("ifselectuser","0");
									  nodeMap.put("nodetransacttype","1");
									  obj.paramMap.put(NextNodeList[i],nodeMap);
								  }
								  else {
									  HashMap nodeMap =  new HashMap();
									  nodeMap.put("nodeid",NextNodeList[i]);
									  nodeMap.put("nodename",NextNodeNameList[i]);
									  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
									  nodeMap.put("nodetype",NextNodeTypeList[i]);
									  nodeMap.put("routename",NextRouteNameList[i]);

	                                  String ifselectuser="";
	                                  if( StringUtils.isPartOf(FlowTrace,NextNodeList[i],";") ) {
	                                      if( NextNodeRepeaterSignList[i].equals("0") ) {
	                                          ifselectuser = "0";
	                                      } else {
	                                          if (NextNodeUsersAssignList[i].equals("2")) {
	                                              ifselectuser = "0";
	                                          } else {
	                                              ifselectuser = isLastUser ? "1" : "0";
	                                          }
	                                      }
	                                  } else {
	                                      if (NextNodeUsersAssignList[i].equals("2")) {
	                                          ifselectuser = "0";
	                                      } else {
	                                          ifselectuser = isLastUser ? "1" : "0";
	                                      }
	                                  }
									  nodeMap.put("ifselectuser",ifselectuser);
									  nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);
									  obj.paramMap.put(NextNodeList[i],nodeMap);
								  }
							  }
							  obj.setSign(EVO.SIGN_SUCCESSWITHEXCEPTION);
							  obj.setTip("没有符合条件的路由，为保证流程正常流转，已放开权限！");
						  }
					  }
					  else {
						  // Other router types offer every eligible route, using the same
						  // ifselectuser rules.
						  for( int i=0;i<NextNodeList.length;i++ ) {
							  if( NextNodeTypeList[i]!=null && NextNodeTypeList[i].equals("E") ) {
								  HashMap nodeMap =  new HashMap();
								  nodeMap.put("nodeid",NextNodeList[i]);
								  nodeMap.put("nodename",NextNodeNameList[i]);
								  nodeMap.put("nodetype","E");
								  nodeMap.put("routename",NextRouteNameList[i]);
								  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
		                          nodeMap.put("ifselectuser","0");
								  nodeMap.put("nodetransacttype","1");
								  obj.paramMap.put(NextNodeList[i],nodeMap);
							  }
							  else {
								  HashMap nodeMap =  new HashMap();
								  nodeMap.put("nodeid",NextNodeList[i]);
								  nodeMap.put("nodename",NextNodeNameList[i]);
								  nodeMap.put("nodetype",NextNodeTypeList[i]);
								  nodeMap.put("routename",NextRouteNameList[i]);
								  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
		                          char tt = NextNodeList[i].charAt(NextNodeList[i].indexOf("_") + 1);

		                          String ifselectuser="";
		                          if( StringUtils.isPartOf(FlowTrace,NextNodeList[i],";") ) {
		                              if( NextNodeRepeaterSignList[i].equals("0") ) {
		                                  ifselectuser = "0";
		                              } else {
		                                  if (NextNodeUsersAssignList[i].equals("2")) {
		                                      ifselectuser = "0";
		                                  } else {
		                                      ifselectuser = isLastUser ? "1" : "0";
		                                  }
		                              }
		                          } else {
		                              if (NextNodeUsersAssignList[i].equals("2")) {
		                                  ifselectuser = "0";
		                              } else {
		                                  ifselectuser = isLastUser ? "1" : "0";
		                              }
		                          }
								  nodeMap.put("ifselectuser",ifselectuser);
								  nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);
								  obj.paramMap.put(NextNodeList[i],nodeMap);
							  }
						  }
					  }
				  }
			  }
		  }
	  }
	  catch (Exception e) {
		  WfLog.runtimeException(this, "getNextNodeList", e);
		  throw e;
	  }

	  return obj;
  }

  /**
   * Same contract as queryRows: parameters bound as strings, rows of getString values, and an
   * empty Vector when nothing matches.
   */
  private Vector queryWithParams(String sql, Connection cn, String[] params) throws SQLException {
	  Vector result = new Vector();
	  PreparedStatement ps = cn.prepareStatement(sql);
	  try {
		  for( int i = 0; i < params.length; i++ ) {
			  ps.setString(i + 1, params[i]);
		  }
		  ResultSet rs = ps.executeQuery();
		  try {
			  int cols = rs.getMetaData().getColumnCount();
			  while( rs.next() ) {
				  Vector row = new Vector();
				  for( int c = 1; c <= cols; c++ ) {
					  row.addElement(rs.getString(c));
				  }
				  result.addElement(row);
			  }
		  } finally {
			  rs.close();
		  }
	  } finally {
		  ps.close();
	  }
	  return result;
  }

	/**
	 * 获取指定流程节点的办理人列表
	 * @param EVO vo 输入输出参数,包含parammap
	 * @param Connection cn 数据库连接
	 * @return EVO vo 含有办理人列表
	 * @throws Exception
	 */
	public EVO getNodeUserList(EVO vo, Connection cn) throws Exception {
		// Result: paramMap maps each selectable user id ("U.<id>") to its display name.
		// MulteitFlag "1" means single choice and "n" multiple choice. Exb true means any user may
		// be chosen and paramMap stays empty.
		EVO obj = new EVO();
		obj.setSign(EVO.SIGN_SUCCESS);
		obj.setExb(false);
		// 实例号
		String InstanceID = vo.getInstanceID();
		// 节点编号
		String NodeID = vo.getNodeID();
		// 当前用户号
		String CurrentUserID = vo.getCurrentUserID();
		// 单位编号
		String orgid = vo.getOrgid();
		String depid = vo.getDepid();

		// 定义sql语句临时变量
		String SqlStr = "";
		String strTemp = "";
		// 定义数据库操作对象
		DbControl db = DbControl.getInstance();
		// 获得单位对象
		OrgClass orgclass = OrgClass.getInstance();
		// End nodes need no handler: WFEND, or kind character 'e' after the first "_", returns an
		// empty list.
		try {
			// 如果为结束节点，返回空的办理人员列表
			if (NodeID.equals("WFEND") || NodeID.startsWith("e", NodeID.indexOf("_") + 1))
				return obj;
			// 如果前台传过来的单位为空，从实例中获得单位
			if (orgid == null || orgid.equals("") || orgid.equals("null")) {
				// orgid for name lookups falls back to the instance's org and is written back to
				// vo.
				SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"
						+ quoteLiteral(InstanceID) + "'";
				Vector vecData = db.performQuery(SqlStr, cn);
				if (vecData != null && vecData.size() > 0)
					orgid = ((Vector) vecData.elementAt(0)).elementAt(0).toString();
				vo.setOrgid(orgid);
			}

			// 获得实例下一节点信息
			SqlStr = "select AllProcessor,NextNodeID,NextNodeUser from wf_instance_node_property where InstanceID='"
					+ quoteLiteral(InstanceID) + "'";
			// The instance's first node row supplies past handlers and any preset next step. There
			// is no node filter, so with parallel rows any one of them may be used.
			Vector vecData = db.performQuery(SqlStr, cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String AllProcessor = ((String) vecRow.elementAt(0)) + ";"
					+ CurrentUserID; // 获取所有经过的
			String NextNextNodeID = (String) vecRow.elementAt(1);
			String NextNextNodeUser = (String) vecRow.elementAt(2);
			// 如果下一节点就是当前提交的节点，且下一办理人已存在
			if (NextNextNodeID != null && NextNextNodeID.equals(NodeID)) {
				// A preset next step for this node that has a preset user is offered as the only
				// choice, and a single one.
				if (NextNextNodeUser != null && NextNextNodeUser.length() > 0) {
					obj.setMulteitFlag("1");
					obj.paramMap.put("U." + NextNextNodeUser, orgclass
							.getNameByID(orgid, "U." + NextNextNodeUser, cn));
					return obj;
				}
			}
			if (NodeID.equals("wffreerouter")) { // 如果是自由路由器,办理节点为所有用户
				obj.setMulteitFlag("1");
				obj.setExb(true);
				return obj;
			}

			VO_wf_node_property wnp = WFCache.getInstance()
					.getNodeProperty(NodeID);
			vo.setWFID(wnp.WFID);
			vo.setWFName(wnp.WFName);
			vo.setWFSign(wnp.WFSign);
			vo.setNodeName(wnp.NodeName);
			String NodeTransactType = wnp.NodeTransactType; // 办理方式:0：单签1：会签2：或签3：接龙
			String NodeUsersAssign = wnp.NodeUsersAssign; // 办理人员选择类型：0 选择办理人员；1、顺序选择办理人员；2、分发办理人
			String NodeUsersList = wnp.NodeUsersList; // 办理人员名单列表
			String NodeUsersCompute = wnp.NodeUsersCompute; // 人员缺省计算方式 0总部；1分部
			// The MulteitFlag set below allows multiple choice when users are distributed
			// (NodeUsersAssign "2") or the transact type is neither "0" nor "1"; otherwise one
			// user is picked.
			String RepeaterSign = wnp.RepeaterSign;
			// 分发办理人节点及单签、会签以外的办理方式为多人选择，其余为单人选择
			obj.setMulteitFlag(
					NodeUsersAssign.equals("2")?"n":(
					((!NodeTransactType.equals("0") && !NodeTransactType.equals("1"))?"n":"1")) );
			boolean nouser = true;
			// RepeaterSign "0": if the node was handled before, that handler from wf_node_record
			// becomes the only offer.
			if (RepeaterSign != null && RepeaterSign.equals("0")) {
				SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"
						+ quoteLiteral(InstanceID) + "' and NodeID='" + quoteLiteral(NodeID) + "'";
				vecData = db.performQuery(SqlStr, cn);
				if (vecData != null && vecData.size() > 0) {
					vecRow = (Vector) vecData.elementAt(0);
					if (vecRow.elementAt(0) != null
							&& !vecRow.elementAt(0).toString().equals("")
							&& !vecRow.elementAt(0).toString()
									.equals("null")) {
						strTemp = (String) vecRow.elementAt(0);
						strTemp = strTemp.trim();
						obj.paramMap.put("U." + strTemp, orgclass
								.getNameByID(orgid, "U." + strTemp, cn));
						nouser = false;
					}
				}
			}

			if (nouser) {
				// NodeUsersList 存储的为选择的办理人员，如果为${alluser}，办理人员则为所有用户
				if (NodeUsersList != null && NodeUsersList.equals("${alluser}")) { // 办理人员为所有用户
					// The ${alluser} value means any user. Exb true tells the caller to offer the
					// whole directory.
					obj.setExb(true);
					return obj;
				}
				// 通过界面选择人员列表,获得用户Names类型的id（U.username）
				String userlist = orgclass.convertPersonsList_str(vo,
						NodeUsersList, NodeUsersCompute, cn);
				if (depid != null && !depid.equals("") && !depid.equals("null")) {
					String userlist2 = orgclass.convertPersonsList_str(vo,
							"D." + depid, "0", cn);
					// 得到表单中的部门与用户选择列表的交集，由此可以在我的工作中控制部门办理人员
					userlist = StringUtils.getSameElement(userlist, userlist2, ";");
				}

				// 如果办理人员列表中存在";"，代表人员为多个人，需要根据流程类型从办理人员中反选人员
				if (userlist != null && userlist.indexOf(";") != -1) {
					// Repeat-handler removal as in wfRouterDirect, but AllProcessor here is the
					// stored list plus the current user, each entry prefixed "U.". For example,
					// "u1;u2" with current user "u3" gives "U.u3;U.u1;U.u2;U.u3".
					String wftype = WFCache.getInstance().getCacheWFObj(NodeID).WFType;
					if (wftype != null && wftype.equals("1")) {
						// 工作流为静态流程，将已经经过的办理人从适选人员中去除
						String[] strlist = AllProcessor.split(";", -1);
						AllProcessor = "U." + CurrentUserID;
						for (int i = 0; i < strlist.length; i++) {
							AllProcessor += ";U." + strlist[i];
						}
						userlist = StringUtils.delSameElement(userlist, AllProcessor, ";");
					} else if (wftype != null && wftype.equals("2")) {
						// 工作流为动态流程,将正在办理的办理人除去
						AllProcessor = "U." + CurrentUserID;
						SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"
							+ quoteLiteral(InstanceID) + "' and NodeID<>'" + quoteLiteral(NodeID) + "'";
						vecData = db.performQuery(SqlStr, cn);
						for (int i = 0; i < vecData.size(); i++) {
							vecRow = (Vector) vecData.elementAt(i);
							AllProcessor += ";U." + (String) vecRow.elementAt(0);
						}
						userlist = StringUtils.delSameElement(userlist, AllProcessor, ";");
					}
				}
				// 将办理个人、办理角色、办理机构、办理部门 属性的办理人列表目标转换为个人办理列表
				StringTokenizer st = new StringTokenizer(userlist, ";");
				// Each remaining entry becomes a choice with its display name.
				while (st.hasMoreElements()) {
					strTemp = (String) st.nextElement();
					obj.paramMap.put(strTemp, orgclass.getNameByID(orgid,
							strTemp, cn));
				}
			}

			// 如果办理人为空，提示错误
			if (obj.paramMap.size() < 1) {
				// 未取得人员
				WfLog.log(4,"【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
				// An empty result is not reported as failure but as SIGN_SUCCESSWITHEXCEPTION,
				// with a tip naming the configured user list.
				obj.setSign(EVO.SIGN_SUCCESSWITHEXCEPTION);
				obj.setTip("【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
			}
			return obj;
		} catch (Exception e) {
			WfLog.runtimeException(this, "getNodeUserList", e);
			throw e;
		}
	}

	/**
	 * 流程跳转：完成当前节点办理，并将实例转到指定节点
	 * @param EVO vo 输入输出参数
	 * @param Connection cn 数据库连接
	 * @return EVO vo 跳转结果
	 * @throws Exception
	 */
	public EVO JumpWF(EVO vo, Connection cn) throws Exception {
		// 保存办理意见
		if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null)
			setComment(vo.getCommentVO(), cn);
		// 实例号
		String InstanceID = vo.getInstanceID();
		// 当前用户号
		String CurrentUserID = vo.getCurrentUserID();
		// 当前节点编号
		String NodeID = vo.getNodeID();
		// 跳转节点编号
		String NextNodeID = vo.getNextNodeID();
		// 跳转节点办理人
		String NextNodeUser = vo.getNextNodeUser();
		// 定义数据库操作对象
		DbControl db = DbControl.getInstance();
		// Moves the instance from NodeID straight to NextNodeID without routes or node and route
		// scripts. The comment is saved first and users computed when missing. Then either the
		// flow ends (WFEND) or the node row is rewritten in place, followed by the "txtExtjump"
		// extension and afterJump.
		String orgid = "";
		String WFMainFormID = "";

		// 获取实例的信息
		String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFMainFormID,a.FlowTrace,a.orgid,a.formdata,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
				+ quoteLiteral(InstanceID) + "'";
		// No node filter: the first row of the instance supplies PreNodeName, AllProcessor and
		// NodeAcceptTime. The row must exist.
		Vector vecData = db.performQuery(SqlStr, cn);
		Vector vecRow = (Vector) vecData.elementAt(0);
		String IsWFSet = (String) vecRow.elementAt(0);
		// 获取工作流编号
		String WFID = (String) vecRow.elementAt(1);
		String WFName = (String) vecRow.elementAt(2);
		vo.setWFID(WFID);
		vo.setWFName(WFName);
		// 获取工作流主表单编号
		WFMainFormID = (String) vecRow.elementAt(3);
		// 获取orgid
		orgid = (String) vecRow.elementAt(5);
		String formdata = (String) vecRow.elementAt(6);
		String PreNodeName = (String) vecRow.elementAt(7);
		String AllProcessor = vecRow.elementAt(8) == null ? ""
				: ((String) vecRow.elementAt(8)).trim();
		// 节点编号不含流程编号前缀时补全
		if (NodeID.indexOf("_") == -1) {
			// Short ids are prefixed with the workflow id, e.g. "a3" in flow "wf1" becomes
			// "wf1_a3"; WFEND is left as is.
			NodeID = WFID + "_" + NodeID;
			vo.setNodeID(NodeID);
		}
		if (!NextNodeID.equals("WFEND") && NextNodeID.indexOf("_") == -1) {
			NextNodeID = WFID + "_" + NextNodeID;
			vo.setNextNodeID(NextNodeID);
		}
		String NodeAcceptTime = (String) vecRow.elementAt(9);
		String FlowTrace = ((String) vecRow.elementAt(4)).trim() + ";" + NextNodeID;

		// 未指定跳转节点办理人时，取跳转节点的办理人列表
		if (NextNodeUser == null || NextNodeUser.equals("") || NextNodeUser.equals("null")) {
			// Handlers come from getNodeUserList for the jump target, with vo.NodeID swapped in
			// for the call. An empty map, including the any-user case, aborts with SIGN_FAIL on
			// vo.
			NextNodeUser = "";
			vo.setNodeID(NextNodeID);
			EVO evotmp = getNodeUserList(vo, cn);
			vo.setNodeID(NodeID);
			if (evotmp.getSign() == EVO.SIGN_FAIL || evotmp.paramMap.size() < 1) {
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("无法获取下一节点办理人信息");
				return vo;
			}
			Iterator it = evotmp.paramMap.keySet().iterator();
			while (it.hasNext()) {
				// Every offered user is taken and joined with ";", e.g. "U.a;U.b".
				NextNodeUser = NextNodeUser + ";" + (String) it.next();
			}
			if (NextNodeUser.length() > 1)
				NextNodeUser = NextNodeUser.substring(1);
			vo.setNextNodeUser(NextNodeUser);
		}

		VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
		vo.setNodeSign(wnp.NodeSign);
		// A jump to WFEND archives the instance through wfEndWFWholeDocSubmit, and that result
		// replaces vo.
		if (NextNodeID.equals("WFEND")) {
			// 跳转到结束节点，结束流程
			vo = wfEndWFWholeDocSubmit(vo, cn);
		} else {
			// 更新实例整体属性
			Vector vecFields = new Vector<>();
			// bDraft becomes "0" and the trace gets the jump target; an AppSign from vo is stored
			// as well.
			vecFields.addElement(new Field("bDraft", "0"));
			vecFields.addElement(new Field("FlowTrace", FlowTrace));
			String AppSign = vo.getAppSign();
			if (AppSign != null && !AppSign.equals("") && !AppSign.equals("null"))
				vecFields.addElement(new Field("AppSign", AppSign));
			db.doUpdate("wf_instance_whole_property", vecFields,
					"InstanceID='" + quoteLiteral(InstanceID) + "'", cn);

			// 将办理人列表转换为个人办理列表
			OrgClass orgclass = OrgClass.getInstance();
			// User expressions are resolved to ids: element 0 of the result is the handling
			// method, element 1 the user list.
			Vector vTmp = orgclass.getPersonsList(vo, NextNodeUser, vo.paramMap, cn);
			NextNodeUser = (String) vTmp.elementAt(1);
			vo.setMethods((String) vTmp.elementAt(0));
			vo.setNextNodeUser(NextNodeUser);
			// The node's org defaults to the org that getOrgIdByUser returns for the resolved user
			// list.
			if (vo.getNodeorgid() == null || vo.getNodeorgid().equals(""))
				vo.setNodeorgid(OrgFactory.getInstance().getOrgClass()
						.getOrgIdByUser(NextNodeUser, cn));

			vecFields = new Vector<>();
			vecFields.addElement(new Field("PreNodeID", NodeID));
			vecFields.addElement(new Field("PreNodeName", PreNodeName));
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;

			// 记录当前节点办理结束
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(PreNodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(NextNodeUser);
			votmp.setNextNodeID(NextNodeID);
			votmp.setNextNodeName(NodeName);
			votmp.setTip("执行跳转操作,完成当前节点办理");
			votmp.setOrgid(orgid);
			votmp.setNodeAcceptTime(NodeAcceptTime);
			WfTrack wt = WfTrack.getInstance();
			wt.wfTrackNodeRecordEnd(votmp, true, cn);
			vo.setNextNodeName(NodeName);

			// 节点未设置表单时使用流程主表单
			if (NodeFormID == null || NodeFormID.equals(""))
				NodeFormID = WFMainFormID;
			vecFields.addElement(new Field("NodeID", NextNodeID));
			vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			vecFields.addElement(new Field("errtxt", "无"));

			// 收集节点动作字段
			String NodeActionList = "";
			Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp2.hmNodeFieldProperty
						.get(key);
				if (wnfp.FieldControlType.equals("A"))
					NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
			}
			if (NodeActionList.length() > 0)
				NodeActionList = NodeActionList.substring(1, NodeActionList.length());
			vecFields.addElement(new Field("NodeActionList", NodeActionList));

			// 办理方式:0：单签1：会签2：或签3：接龙
			String NodeTransactType = wnp2.NodeTransactType;
			int k = StringUtils.getElementsNUM(NextNodeUser, ";");
			boolean isSignIn = false;
			if (k > 1 && NodeTransactType != null && NodeTransactType.equals("0")) {
				// 多人单签，需要签收
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			} else {
				vecFields.addElement(new Field("NodeStatus", "0"));
			}
			String NodeUserModifyType = wnp2.NodeEditControl;
			vecFields.addElement(new Field("NodeRequest", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
			vecFields.addElement(new Field("NodeRecallSet", wnp2.NodeRecallSet));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			// Return-back is switched off on a node reached by a jump.
			vecFields.addElement(new Field("NodeReturnBackSet", "0"));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));
			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList;
			String NodePlanEndTime = "";
			String nowtime = DatetimeUtils.getNowDateTimeString();
			if (wnp2.NodeUseSubWF != null && wnp2.NodeUseSubWF.equals("1"))
				vecFields.addElement(new Field("NodeUseSubWF", "1"));

			// 计算节点计划完成时间，未指定时默认3天
			if (vo.getNodePlanEndTime() != null && vo.getNodePlanEndTime().length() > 1) {
				if (vo.getNodePlanEndTime().length() == 19)
					NodePlanEndTime = vo.getNodePlanEndTime();
				else
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							vo.getNodePlanEndTime(), "after");
			} else if (wnp2.NodeTimelimitNotification != null
					&& wnp2.NodeTimelimitNotification.equals("1")) {
				String NodeDurationTime = "";
				if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals(""))
					NodeDurationTime = wnp2.NodeDurationTime;
				else
					NodeDurationTime = "D3";
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
			} else {
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
			}
			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));

			// Only tracked flows ("2") get a trace record for the target; unlike
			// initializeNextNode, nested sub-flows ("5") do not.
			if (IsWFSet.equals("2")) {
				// 初始化下一节点记录
				HashMap hmParam = new HashMap<>();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", NextNodeID);
				hmParam.put("errtxt", "无");
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
				hmParam.put("CurrentNodeUser", vo.getNextNodeUser());
				hmParam.put("originalusers", vo.getOriginalUser());
				hmParam.put("PreProcessorList", vo.getCurrentUserID());
				hmParam.put("IsLastUser", "1");
				hmParam.put("WFID", vo.getWFID());
				hmParam.put("WFName", vo.getWFName());
				hmParam.put("FlowTrace", FlowTrace);
				hmParam.put("nodeorgid", vo.getNodeorgid());
				hmParam.put("roleid", vo.getRoleid());
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,
						vo.getNextNodeID(), hmParam, cn);
				String NodeNumber = (String) hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));
			}

			// 所有经过的办理人
			if (AllProcessor != null && !AllProcessor.equals(""))
				AllProcessor = AllProcessor + ";" + CurrentUserID;
			else
				AllProcessor = CurrentUserID;
			// 根据读者控制方式计算读者列表
			String AllReadersList = "";
			if (NodeReadersControl.equals("0"))
				AllReadersList = AllProcessor + ";" + NextNodeUser;
			else if (NodeReadersControl.equals("1"))
				AllReadersList = NextNodeUser;
			else if (NodeReadersControl.equals("2"))
				AllReadersList = NodeReadersList + ";" + NextNodeUser;
			else
				AllReadersList = "";
			vecFields.addElement(new Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList, ";") + ";"));
			vecFields.addElement(new Field("CurrentNodeUsers", NextNodeUser + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", ""));
			vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
			vecFields.addElement(new Field("IsProcessed", "0"));

			// 根据办理人数与办理方式设置当前办理人
			if (k == 1) {
				// CurrentNodeUser rules as in initializeNextNode: one user gets the task; sign-in
				// leaves none; type "1" gives all users with IsLastUser "1"; type "2" the first
				// user only; other types all users with IsLastUser "0".
				vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				vecFields.addElement(new Field("IsLastUser", "1"));
			} else if (k >= 2) {
				if (isSignIn) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
				} else if (NodeTransactType.equals("1")) {
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				} else {
					vecFields.addElement(new Field("IsLastUser", "0"));
					if (NodeTransactType.equals("2"))
						vecFields.addElement(new Field("CurrentNodeUser",
								StringUtils.getFirstElement(NextNodeUser, ";") + ";"));
					else if (NodeTransactType.equals("3"))
						vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
					else
						vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser + ";"));
				}
			}

			// 下下节点信息
			if (vo.getNextNextNodeID() != null && vo.getNextNextNodeID().length() > 0) {
				vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
				vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
				vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
			} else {
				vecFields.addElement(new Field("NextNodeID", ""));
				vecFields.addElement(new Field("NextNodeName", ""));
				vecFields.addElement(new Field("NextNodeUser", ""));
			}
			if (vo.getNodeorgid() != null && vo.getNodeorgid().length() > 0)
				vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
			// The row is updated under the old NodeID and so becomes the target node's row.
			db.doUpdate("wf_instance_node_property", vecFields,
					"InstanceID='" + quoteLiteral(InstanceID) + "' and NodeID='" + quoteLiteral(NodeID) + "'", cn);
			// vo.NextNodeUser is turned into display names for the caller; the hook map below
			// still uses the ids.
			vo.setNextNodeUser(orgclass.getUserNameByUserID(vo.getNextNodeUser(), cn));
		}

		// 合并表单数据
		if (vo.paramMap != null && vo.paramMap.size() != 0)
			vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
		else
			vo.paramMap = StringUtils.convertStrToHashMap(formdata);
		// Stored form variables have just been merged into paramMap, replacing caller values under
		// the same key. The "txtExtjump" extension and afterJump run on both paths, including
		// after a jump to WFEND.
		executeFlowAppExt("txtExtjump", vo, cn);
		Map hmExt = new HashMap<>();
		hmExt.put("CurrentNodeUser", NextNodeUser + ";");
		hmExt.put("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";");
		AppExtFactory.getInstance().getAppExtClass(WFID).afterJump(vo, hmExt);
		vo.setSign(EVO.SIGN_SUCCESS);
		vo.setTip("执行流程跳转操作成功!当前用户：" + CurrentUserID + ",实例号："
				+ InstanceID + ",当前节点：" + NodeID + ",跳转节点：" + NextNodeID
				+ ",发送办理人：" + NextNodeUser);
		return vo;
	}

	  
	  /**
	   * Varargs form of queryRows, used by the delegate, form, action and comment methods;
	   * behaviour is the same.
	   */
	  @SuppressWarnings("unchecked")
	  private Vector queryRows(String sql, Connection cn, String... params) throws SQLException {
		  Vector rows = new Vector();
		  PreparedStatement ps = cn.prepareStatement(sql);
		  try {
			  for (int i = 0; i < params.length; i++) {
				  ps.setString(i + 1, params[i]);
			  }
			  ResultSet rs = ps.executeQuery();
			  try {
				  int cols = rs.getMetaData().getColumnCount();
				  while (rs.next()) {
					  Vector row = new Vector();
					  for (int c = 1; c <= cols; c++) {
						  row.addElement(rs.getString(c));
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
	  
	  /**
	   * Replaces next users who have a delegate, according to EntrustModel. Each replacement is
	   * logged in wf_agent_log, and the replaced users are recorded as OriginalUser on vo.
	   * vo.NextNodeUser must be a ";"-separated id list.
	   */
	  public EVO getVicar(EVO vo,Connection cn)
	    throws Exception
	{
		OrgClass.getInstance();
		String orgid=vo.getOrgid();
		String NextNodeUser=vo.getNextNodeUser();
		String nextnodeuser="";
		String originaluser="";
		DbControl db = DbControl.getInstance();
		String SqlStr="";
		String AppID="";
		String wfsign="";
		  Vector vecData = null;
		  Vector vecRow = null;
		int sign=0;
		  try{
			  AppID =vo.getAppID();
			  wfsign = vo.getWFSign();
			  // App id and workflow sign, needed for the delegate lookup and the log, are read
			  // from the instance row when vo lacks them.
			  if(AppID==null || AppID.equals("") || wfsign==null){
				  SqlStr = "select WFSign,WFAppID from wf_instance_whole_property where InstanceID=?";
				  vecData = queryRows(SqlStr, cn, vo.getInstanceID());
				  vecRow = (Vector) vecData.elementAt(0);
				  wfsign = (String) vecRow.elementAt(0);
				  AppID = (String) vecRow.elementAt(1);
			  }
			  // split with limit -1 keeps empty trailing items, so "u1;u2;" gives "u1", "u2" and
			  // "", and the empty item is looked up too.
			  String[] strlist=NextNodeUser.split(";",-1);
			  String strtmp="";
			  for(int i=0;i<strlist.length;i++){
				  // The node's org is taken from the first user when not already set.
				  if(i==0 && (vo.getNodeorgid()==null || vo.getNodeorgid().equals(""))){
					  vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(strlist[i], cn));
				  }

				  // The value returned by getGrantor for this user and app is used as the
				  // substitute. An empty or null answer keeps the user unchanged.
				  strtmp=Entrust.getInstance().getGrantor(orgid,strlist[i],AppID,cn);
				  WfLog.log(0, "返回的授权人信息："+strtmp);
				  if(strtmp!=null && !strtmp.equals("")){
					  //判断下个节点处理人指派方式
						String entrustModel = vo.getEntrustModel();
						// Model "1" keeps both the original user and the substitute; model "2"
						// ignores the substitute; any other model hands the task to the substitute
						// alone.
						if(entrustModel != null && entrustModel.equals("1")){//原始办理人与代办人都可以办理
							sign=1;
							nextnodeuser=nextnodeuser+";"+strlist[i]+";"+strtmp;
							originaluser=originaluser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，代办人："+strtmp+"与原始办理人："+strlist[i]+"都可以办理");
						}else if(entrustModel != null && entrustModel.equals("2")){//忽略代办人，由原始办理人办理
							nextnodeuser=nextnodeuser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，忽略代办人设置,仍由原始办理人:"
									+strlist[i]+"办理");
						}else{//由代办人办理
							sign=1;
							nextnodeuser=nextnodeuser+";"+strtmp;
							originaluser=originaluser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，由原始办理人"+strlist[i]+"的代办人："+strtmp+"办理");
						}
						
						// Each substitution that takes effect is logged with instance, workflow,
						// node, time, original user and replacer.
						if(sign==1){
							Vector vecFields = new Vector();
							vecFields.addElement(new Field("InstanceID",vo.getInstanceID()));
							vecFields.addElement(new Field("WFID",vo.getWFID()));
							vecFields.addElement(new Field("WFSign",wfsign));
							vecFields.addElement(new Field("NodeID",vo.getNodeID()));
							vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString()));
							vecFields.addElement(new Field("originaluser",strlist[i]));
							vecFields.addElement(new Field("replacer",strtmp));
							db.doInsert("wf_agent_log", vecFields, cn);
						}
				  }else{
					  nextnodeuser=nextnodeuser+";"+strlist[i];
				  }
			  }
			  // The lists are rewritten only when a substitution happened. For example, "u1;u2"
			  // with u2 delegated to d2 gives NextNodeUser "u1;d2" and OriginalUser "u2".
			  if(sign==1){
				  originaluser=originaluser.substring(1,originaluser.length());
				  nextnodeuser=nextnodeuser.substring(1,nextnodeuser.length());
				  vo.setOriginalUser(originaluser);
				  vo.setNextNodeUser(nextnodeuser);
			  }else{
				  // Without any substitution NextNodeUser stays as it was and OriginalUser is
				  // cleared.
				  vo.setOriginalUser("");
			  }

		  }catch(Exception e)
	    	{
	    	 System.err.println("执行getVicar()方法异常");
	    	 throw e;
	    	}
		  return vo;
	}
	
	/**
	 * Returns a map keyed by field code. Each value holds editcontrol ("true", "false" or "none"),
	 * fieldid, fieldname and fieldcode for one form field of the node.
	 */
	@SuppressWarnings("unchecked")
	public HashMap getNodeControlFormField(EVO vo,Connection cn)
		      throws Exception
		    {
		      String InstanceID = vo.getInstanceID();
		      String NodeID = vo.getNodeID();
		      String SqlStr = "";
		      HashMap hm = new HashMap();
		      DbControl db = DbControl.getInstance();

		      try{
		        Vector vecData = null;
		        Vector vecRow = null;
		        String fieldcode="";
		        // The instance's first node row supplies the node (unless vo names one of at least
		        // three characters), its modify type and its form id.
		        SqlStr = "select NodeID,NodeUserModifyType,WFNodeFormID from wf_instance_node_property where InstanceID=?";
		        vecData = queryRows(SqlStr, cn, InstanceID);
		        if ((vecData == null) || (vecData.isEmpty())) {
		          return hm;
		        }
		        vecRow = (Vector)vecData.elementAt(0);
		        if ((NodeID == null) || (NodeID.length() < 3)) {
		          NodeID = (String)vecRow.elementAt(0);
	            }
		        String NodeUserModifyType = (String)vecRow.elementAt(1);
		        String formid = (String)vecRow.elementAt(2);
		        Object it = null;
		        Object wnfp = null;
		        VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
		        // Only entries with control type "F" are form fields. Node modify type "0" makes
		        // every field editable and "1" read-only. Otherwise the field's own setting
		        // decides: "0" hidden ("none"), "1" editable, "2" read-only, anything else
		        // editable.
		        if ((wnp.hmNodeFieldProperty != null) && (!wnp.hmNodeFieldProperty.isEmpty()))
		        {
		          it = wnp.hmNodeFieldProperty.keySet().iterator();
		          String key1 ="";
		          while (((Iterator)it).hasNext()){
		        	  key1 = (String)((Iterator)it).next();
		        	  wnfp = (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(key1);
		        	  if(!((VO_wf_node_field_property)wnfp).FieldControlType.equals("F")){
		        		  continue;
		        	  }
			          HashMap hmf = new HashMap();
			          fieldcode = ((VO_wf_node_field_property)wnfp).FieldCode;
			          if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("0"))) {
			            hmf.put("editcontrol", "true");
			          } else if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("1"))) {
			            hmf.put("editcontrol", "false");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("0")) {
			            hmf.put("editcontrol", "none");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("1")) {
			            hmf.put("editcontrol", "true");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("2")) {
			            hmf.put("editcontrol", "false");
			          } else {
			            hmf.put("editcontrol", "true");
			          }
			          hmf.put("fieldid", ((VO_wf_node_field_property)wnfp).FieldID);
			          hmf.put("fieldname", ((VO_wf_node_field_property)wnfp).FieldName);
			          hmf.put("fieldcode", fieldcode);
			          hm.put(fieldcode, hmf);
		          }
		        }else{
		        	// Without node field definitions, the form field sets cached under sign, form
		        	// and the part of the node id after the first "_" are used, falling back to
		        	// the ${DEFAULT} set, as for actions.
		        	String wfsign = vo.getWFSign();
					  if(wfsign==null || wfsign.equals("")){
					        SqlStr = "select WFSign from wf_instance_whole_property where InstanceID=?";
					        vecData = queryRows(SqlStr, cn, InstanceID);
					        vecRow = (Vector)vecData.elementAt(0);
					        wfsign = (String)vecRow.elementAt(0);				  
					  }
					  
					  if(wfsign!=null && wfsign.length()>0){
						  NodeID = NodeID.substring((NodeID.indexOf("_")+1));
						  Map hmNodeFieldProperty = (Map) WFCache.getInstance().hmFormFieldSets.get(wfsign+"__"+formid+"__"+NodeID);
						  if( hmNodeFieldProperty==null){//组合ID下未定义表单字段属性，采用默认的
						      hmNodeFieldProperty = (Map) WFCache.getInstance().hmFormFieldSets.get(wfsign+"__"+formid+"__${DEFAULT}");
						  }
				          if ((hmNodeFieldProperty != null) && (!hmNodeFieldProperty.isEmpty()))
				          {
				        	  it = hmNodeFieldProperty.keySet().iterator();
				        	  String key2 ="";
				        	  while (((Iterator)it).hasNext()){
				        		  key2 = (String)((Iterator)it).next();
				            	  wnfp = (VO_wf_node_field_property)hmNodeFieldProperty.get(key2);
				            	  if(!((VO_wf_node_field_property)wnfp).FieldControlType.equals("F")){
				            		  continue;
				            	  }
						          HashMap hmf = new HashMap();
						          fieldcode = ((VO_wf_node_field_property)wnfp).FieldCode;
						          if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("0"))) {
						            hmf.put("editcontrol", "true");
						          } else if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("1"))) {
						            hmf.put("editcontrol", "false");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("0")) {
						            hmf.put("editcontrol", "none");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("1")) {
						            hmf.put("editcontrol", "true");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("2")) {
						            hmf.put("editcontrol", "false");
						          } else {
						            hmf.put("editcontrol", "true");
						          }
						          hmf.put("fieldid", ((VO_wf_node_field_property)wnfp).FieldID);
						          hmf.put("fieldname", ((VO_wf_node_field_property)wnfp).FieldName);
						          hmf.put("fieldcode", fieldcode);
						          hm.put(fieldcode, hmf);
				        	  }
				          }
					  }
					  
		        }
		        
		        
		      }catch(Exception e) {
		        WfLog.runtimeException(this, "getNodeControlFormField", e);
		        throw e;
		      }
		      return hm;
		    }
		 
	@SuppressWarnings("unchecked")
	public HashMap getNodeControlFormAction(EVO vo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = vo.getInstanceID();
		    String CurrentUserID = vo.getCurrentUserID();
		    String NodeID = vo.getNodeID();
		    HashMap hm = new HashMap();
		    // track and viewcomment are always granted, even when no row matches.
		    hm.put("track", "1");
		    hm.put("viewcomment", "1");
		    DbControl db = DbControl.getInstance();
		    try{
		      Vector vecData = null;
		      Vector vecRow = null;
		      String SqlStr = "select a.IsWFSet,a.WFStatus,a.BXStatus,a.WFSign,a.WFAdmin,a.WFRecall,a.WFReturnBack,a.WFHangup,a.WFJump,a.bDraft,a.Author,b.NodeStatus,b.NodeActionList,b.NodeRecallSet,b.NodeChangeSet,b.NodeReturnBackSet,b.NodeUrgeSet,b.NodeUseSubWF,b.NodeAnnounceSet,b.CurrentNodeUsers,b.CurrentNodeUser,b.PreProcessorList,b.IsLastUser,b.NextNodeID,b.IsProcessed from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
		      // A missing row for this instance and node returns just those two.
		      vecData = queryRows(SqlStr, cn, InstanceID, NodeID);
		      if ((vecData == null) || (vecData.isEmpty())) {
		        return hm;
		      }
		      vecRow = (Vector)vecData.elementAt(0);
		      String IsWFSet = (String)vecRow.elementAt(0);
		      String WFStatus = (String)vecRow.elementAt(1);
		      String BXStatus = (String)vecRow.elementAt(2);
		      String WFSign = (String)vecRow.elementAt(3);
		      String WFAdmin = (String)vecRow.elementAt(4);
		      String WFRecall = (String)vecRow.elementAt(5);
		      String WFReturnBack = (String)vecRow.elementAt(6);
		      String WFHangup = (String)vecRow.elementAt(7);

		      String WFJump  = vecRow.elementAt(8) == null ? "0":(String)vecRow.elementAt(8);//wf_jump
		      String bDraft = (String)vecRow.elementAt(9);
		      String Author = (String)vecRow.elementAt(10);
		      String isProcessed = (String)vecRow.elementAt(24);
		      // Administrators and the author, once the instance is submitted or this node
		      // processed, may cancel, hang up or jump a running instance ("0" or "5") when the
		      // flow allows it. They may also wake a hung-up one (WFStatus "2").
		      if (((StringUtils.isPartOf(WFAdmin, CurrentUserID, ";")) || (Author.equals(CurrentUserID))) && ((bDraft.equals("0")) || (isProcessed.equals("1")))){
		        if ((WFRecall.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("cancel", "1");
		        }
		        if ((WFHangup.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("hang", "1");
		        }
		        if (WFStatus.equals("2")) {
		          hm.put("wake", "1");
		        }
		        if ((WFJump.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("jump", "1");
		        }
		      }
		      String NodeStatus = (String)vecRow.elementAt(11);
		      String NodeActionList = StringUtils.NullToEmpty((String)vecRow.elementAt(12)).trim();
		      String NodeRecallSet = (String)vecRow.elementAt(13);
		      String NodeChangeSet = (String)vecRow.elementAt(14);
		      String NodeReturnBackSet = (String)vecRow.elementAt(15);
		      String NodeUrgeSet = (String)vecRow.elementAt(16);
		      String NodeUseSubWF = (String)vecRow.elementAt(17);
		      String NodeAnnounceSet = (String)vecRow.elementAt(18);
		      if ((IsWFSet != null) && (IsWFSet.equals("0")) && 
		        (((String)vecRow.elementAt(21)).equals("1"))) {
		        hm.put("setwf", "1");
		      }
		      String CurrentNodeUsers = (String)vecRow.elementAt(19);
		      String CurrentNodeUser = (String)vecRow.elementAt(20);
		      if (CurrentNodeUser == null) {
		        CurrentNodeUser = "";
		      }
		      String IsLastUser = (String)vecRow.elementAt(22);
		      // Status "3" waits for a claim, so signin is offered.
		      if ((NodeStatus != null) && (NodeStatus.equals("3"))) {
		        hm.put("signin", "1");
		      }
		      // signoff goes to the single user who claimed a multi-user node: last-user flag set,
		      // several pending users, CurrentNodeUser equal to the user plus ";", and status "0".
		      if ((IsLastUser != null) && 
		        (IsLastUser.equals("1")) && 
		        (CurrentNodeUsers != null) && 
		        (StringUtils.getElementsNUM(CurrentNodeUsers, ";") > 1) && 
		        (CurrentNodeUser.equals(CurrentUserID + ";")) && 
		        (NodeStatus != null) && (NodeStatus.equals("0"))) {
		        hm.put("signoff", "1");
		      }
		      // A pending list starting with "T." is a task pool; the user who claimed it may
		      // release it.
		      if ((CurrentNodeUsers != null) && 
		        (CurrentNodeUsers.startsWith("T."))) {
		        
		      if (CurrentNodeUser.equals(CurrentUserID + ";")) {
		          hm.put("tasksignoff", "1");
		        }
		      }
		      // Current handlers of a running instance get the node's action codes plus save. A
		      // configured flow adds submit and comment. When allowed they also get change,
		      // return-back (only outside parallel branches), announce, and the node's callback,
		      // assist and gather actions.
		      if ((StringUtils.isPartOf(CurrentNodeUser, CurrentUserID, ";")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))){
		        if ((NodeActionList != null) && (!NodeActionList.equals("")))
		        {
		          StringTokenizer st = new StringTokenizer(NodeActionList, ";");
		          String tmp = "";
		          while (st.hasMoreElements()) {
		            tmp = (String)st.nextElement();
		            if ((tmp != null) && (!tmp.equals(""))) {
		              hm.put(tmp, "1");
		            }
		          }
		        }
		        
		        hm.put("save", "1");
		        hm.put("saveWorkFlow", "1");
		        if ((IsWFSet != null) && (!IsWFSet.equals("0"))) {
		          hm.put("submit", "1");
		          hm.put("submitWorkFlow", "1");
		          hm.put("setcomment", "1");
		        }
		        if ((NodeChangeSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("change", "1");
		        }
		        if ((WFReturnBack.equals("1")) && (NodeReturnBackSet.equals("1")) && (bDraft.equals("0")) && (BXStatus.equals("0"))) {
		          hm.put("returnback", "1");
		        }
		        
		        if ((NodeAnnounceSet != null) && ((NodeAnnounceSet.equals("1")) || (NodeAnnounceSet.equals("2")))) {
		          hm.put("announce", "1");
		        }
		        String NextNextNodeID = (String)vecRow.elementAt(23);
		        VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
		        if ((wnp.NodeCallBackSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("callback", "1");
		        }
		        if ((wnp.NodeAssist.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("assist", "1");
		        }
		        if ((wnp.NodeGather.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("gather", "1");
		        }
		      }
		      // The previous processor of a running instance may withdraw, and when allowed use
		      // the "again" and "urge" actions.
		      if (((String)vecRow.elementAt(21)) != null){
		      if ((StringUtils.isPartOf((String)vecRow.elementAt(21), CurrentUserID, ";")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))){
		        hm.put("withdraw", "1");
		        if ((NodeRecallSet.equals("1")) && (bDraft.equals("0")) && (BXStatus.equals("0"))) {
		          hm.put("again", "1");
		        }
		        if ((NodeUrgeSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("urge", "1");
		        }
		      }
		      }
		    }
		    catch (Exception e)
		    {
		      WfLog.runtimeException(this, "getNodeControlFormAction", e);
		      throw e;
		    }
		    return hm;
		  }
		  
		  /**
		   * Loads the user's newest comment of the given type at the node into cvo and decrypts
		   * it. Without one, level -1 and an empty sign and content mark that nothing exists.
		   */
		  public CommentVO getUserComment(CommentVO cvo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = cvo.getInstanceID();
		    String userID = cvo.getUserID();
		    String NodeID = cvo.getNodeID();
		    String SqlStr = "";
		    DbControl db = DbControl.getInstance();
		    try
		    {
		      Vector vecRow;
		      Vector vecData;
		      SqlStr = "select commentLevel,commentSign,commentContent from wf_comment where InstanceID=? and NodeID=? and userID=? and commentType=? order by commentTime desc";
		      vecData = queryRows(SqlStr, cn, InstanceID, NodeID, userID, cvo.getCommentType());
		      if (vecData.size() >= 1)
		      {
		        vecRow = (Vector)vecData.elementAt(0);
		        cvo.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(0)));
		        cvo.setCommentSign((String)vecRow.elementAt(1));
		        cvo.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(2)));
		      }
		      else
		      {
		        cvo.setCommentLevel(-1);
		        cvo.setCommentSign("");
		        cvo.setCommentContent("");
		      }
		         
		      return cvo;
		    }
		    catch (Exception e) {
		      cvo.setCommentContent("");
		      WfLog.runtimeException(this, "getUserComment", e);
		      throw e;
		    }
		  }
		  
		  public Vector getAllComments(CommentVO cvo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = cvo.getInstanceID();
		    String userID = cvo.getUserID();
		    cvo.getOrgid();
		    
		    String SqlStr = "";
		    Vector vecResult = new Vector();
		    DbControl db = DbControl.getInstance();
		    
		    OrgClass.getInstance();
		    String commentType = cvo.getCommentType();
		    try
		    {
		    	String endSign="";
		    	Vector vecData = null;
		    	 SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
				  vecData = queryRows(SqlStr, cn, InstanceID);	
				  // a finished instance lives in the *END tables
				  if(vecData.size()==0){
					  endSign="END";
				  }
		      // A user with no matching node record keeps level 0 and so sees only comments of
		      // level 0 or below.
		      int commentLevel = 0;
		      // The user matches exactly in CurrentNodeUser or as a whole ";"-terminated entry of
		      // CurrentNodeUsers, at its start or after a ";" ("u1" is not found in "xu1;"); LIKE
		      // wildcards in the id are escaped with '!'. The newest node record sets the level.
		      String likeUser = String.valueOf(userID).replace("!", "!!").replace("%", "!%").replace("_", "!_");
		      SqlStr = "select NodeID from wf_node_record"+endSign+" where InstanceID=? and (CurrentNodeUser=? or CurrentNodeUsers like ? escape '!' or CurrentNodeUsers like ? escape '!') order by NodeStartTime desc";
		      
		  
		      vecData = queryRows(SqlStr, cn, InstanceID, userID, likeUser + ";%", "%;" + likeUser + ";%");
		      if (vecData.size() > 0)
		      {
		        Vector vecRow = (Vector)vecData.elementAt(0);
		        String NodeID = (String)vecRow.elementAt(0);
		        VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
		        commentLevel = wnp.NodeLevel;

		      }

		      // commentLevel is concatenated as a number, while the instance id is bound as a
		      // parameter.
		      SqlStr = "select commentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid from wf_comment"+endSign+" where InstanceID=? and commentLevel<=" + commentLevel;
		      boolean byType = false;
		      // A one-character comment type filters by type; a null or longer value lists all
		      // types.
		      if (commentType != null){
		    	  if (commentType.length() == 1)
			      {
				      SqlStr = SqlStr + " and commentType=?";
				      byType = true;
				      }
		      } 
		      SqlStr = SqlStr + " order by commentTime";
		
		      vecData = byType ? queryRows(SqlStr, cn, InstanceID, commentType) : queryRows(SqlStr, cn, InstanceID);
		      boolean isReaders=false;
		      for (int i = 0; i < vecData.size(); i++) {

		    	  Vector vecRow = (Vector)vecData.elementAt(i);
		        commentType =  (String)vecRow.elementAt(7);
		        // type "2" comments are shown only to their author and listed readers
		        if(commentType.equals("2")){
		        	isReaders=false;
		        	if( vecRow.elementAt(3).toString().equals(userID)){
			        	isReaders=true;
			        	
			        }else{
			        	String cr =  (String)vecRow.elementAt(11);
			        	if(cr !=null){
				        	if(StringUtils.isPartOf(cr, userID, ";")){
				        		isReaders=true;
				        	}
			        	}
			        }
		        	if(!isReaders){
		        		continue;
		        	}
		        }
		      		        
		        CommentVO obj = new CommentVO();
		        obj.setCommentID((String)vecRow.elementAt(0));
		        obj.setNodeID((String)vecRow.elementAt(1));
		        obj.setNodeName((String)vecRow.elementAt(2));
		        obj.setUserID((String)vecRow.elementAt(3));
		        obj.setUserName((String)vecRow.elementAt(4));
		        obj.setAppendRole((String)vecRow.elementAt(5));
		        obj.setCommentTime((String)vecRow.elementAt(6));

		        obj.setCommentType(commentType);
		        // Stored levels must be integer text, as setComment writes them.
		        obj.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(8)));
		        obj.setCommentSign((String)vecRow.elementAt(9));
		        obj.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(10)));
		        obj.setOrgid((String)vecRow.elementAt(12));
		
		        vecResult.addElement(obj);
		      }
		      return vecResult;
		    }
		    catch (Exception e)
		    {
		      WfLog.runtimeException(this, "getAllComments", e);
		      throw e;
		    }
		  }

/**
 * WfEngine类提供了流程处理引擎的服务
 */
    /**
     * 填写意见
     * @param cvo CommentVO
     * @param cn Connection
     * @throws Exception
     * @return boolean
     */
    public boolean setComment(CommentVO cvo, Connection cn) throws Exception{
        // Stores one comment row under a new UNID. NodeName comes from the cached node and the
        // level from cvo or the node. Returns true, or throws after logging.
        String InstanceID = cvo.getInstanceID();
        String userID = cvo.getUserID();
        String NodeID = cvo.getNodeID();
        String orgid=cvo.getOrgid();
        String SqlStr = "";
        boolean result = false;
        DbControl db = DbControl.getInstance();
        try {
            WfLog.log(2, "填写意见提交,调用方法setComment()，实例号：" + InstanceID +
                "当前用户：" + userID);
            //取得节点属性对象
            VO_wf_node_property wnp = WFCache.getInstance().
                getNodeProperty(NodeID);
            //取得意见级别
            int sl = cvo.getCommentLevel(); //级别
            // A negative level (getUserComment uses -1 for none) means the node's level is used.
            if (sl < 0) { //若级别为负，取节点级别
                sl = wnp.NodeLevel;
            }
            //用户名称为空时按用户ID查询
            String userName = cvo.getUserName();
            if (userName == null || userName.equals("")) {
                userName = OrgClass.getInstance().getUserNameByUserID(userID, cn);
            }
            //意见填写时间
            String commentTime = cvo.getCommentTime();
            if (commentTime == null || commentTime.equals("")) {
                commentTime = DatetimeUtils.getNowDateTimeString(); //取当前时间
            }
            //存储对象
            Vector vecFields = new Vector();
            String commentID = new UNIDProducer().getUNID();//意见编号
            vecFields.addElement(new Field("commentID", commentID));
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("NodeName", wnp.NodeName));
            vecFields.addElement(new Field("userID", userID));
            vecFields.addElement(new Field("userName", userName));
            vecFields.addElement(new Field("commentTime", commentTime));
            //意见类型
            if (cvo.getCommentType() != null && cvo.getCommentType().length() > 0) {
                vecFields.addElement(new Field("commentType", cvo.getCommentType()));
            }
            else {
                vecFields.addElement(new Field("commentType", "0")); //默认意见类型
            }
            //意见标识,若无,不记录
            if (cvo.getCommentSign() != null && cvo.getCommentSign().length() > 0) {
                vecFields.addElement(new Field("commentSign", cvo.getCommentSign()));
            }

            // The level is stored as text. Content is stored encrypted and decrypted again by
            // getUserComment and getAllComments.
            vecFields.addElement(new Field("commentLevel", String.valueOf(sl)));

            //意见内容,加密后存储
            vecFields.addElement(new Field("commentContent", EncryptFactory.getInstance().getIPMClass().convertToCipher(cvo.getCommentContent())));

            // 可阅读人
            if (cvo.getCommentReaders() != null && cvo.getCommentReaders().length() > 0) {
                vecFields.addElement(new Field("commentReaders", cvo.getCommentReaders()));
            }
            vecFields.addElement(new Field("orgid",orgid));
            // 追加岗位
            String strSql = "select roleid from wf_node_record where instanceid='" +
                sqlText(cvo.getInstanceID()) + "' and nodeid='"+ sqlText(cvo.getNodeID())+"' ";
            // The role is copied from the first trace record of this node; with no record the
            // column is left out.
            Vector vec = db.performQuery(strSql, cn);
            if (vec.size() > 0) {
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid=(String) rowVec.elementAt(0);
                vecFields.addElement(new Field("appendRole", roleid!=null&&roleid.length() > 0 ? roleid : ""));
            }
            db.doInsert("wf_comment", vecFields, cn);
            result = true;
        }
        catch (Exception e) {
            result = false;
            WfLog.runtimeException(this, "setComment", e);
            throw e;
        }
        return result;
    }

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 完成当前节点,提交
     * @param vo EVO 引擎数据对象
     * @return EVO 引擎数据对象
     * @throws Exception
     */
    public EVO wfCompleteJob(EVO vo, Connection cn) throws Exception{
        //取传入参数
        String InstanceID = vo.getInstanceID();
        // Main submit entry. It loads the instance, checks the user, resolves ids and decides
        // whether this user completes the node. It then calls submitNextNode or webMultipleSubmit
        // and runs the caller's extra SQL.
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID(); //此处为流程中的节点编号
        // The caller's user object is kept before it is replaced by the node property below. A
        // Vector there is run as batch SQL after the submit.
        Object uo = vo.getUserObject();
        boolean isLastUser = false;

        //定义连接数据库对象
        DbControl db = DbControl.getInstance();
        try {
            
            if(vo.getConnection() == null){
                vo.setConnection(cn);
            }
            
            // The comment is stored before any check, so it remains even when the submit is
            // refused below.
            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                setComment(vo.getCommentVO(), cn);
            }
            //查询流程配置信息
            Vector vecData = new Vector();
            String SqlStr = "";
            // One row per active node of the instance; the row for the requested node is found
            // below.
            SqlStr = "select a.bizseqno,a.IsWFSet,a.WFID,a.WFSign,a.WFAppID," +
                "a.orgid,a.formdata," +
                "b.NodeID,b.NodeName,b.NodeNumber," +
                "b.AllProcessor,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeTransactType,b.IsLastUser," +
                "b.NextNodeUser " +
                " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" +
                sqlText(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, cn);
            if (vecData == null || vecData.isEmpty()) {
                vo.setSign(EVO.SIGN_FAIL);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;
            }
            Vector vecRow = null;
            vecRow = (Vector) vecData.elementAt(0);
            //取出流程信息
            vo.setBizseqno((String) vecRow.elementAt(0));
            String IsWFSet = (String) vecRow.elementAt(1);
            String WFID = (String) vecRow.elementAt(2);
            String WFSign = (String) vecRow.elementAt(3);
            String WFAppID = (String) vecRow.elementAt(4);
            String formdata = (vecRow.elementAt(6) == null) ? "" : ((String) vecRow.elementAt(6)).trim(); //流程变量值
            vo.setFormdata(formdata);
            vo.setWFID(WFID);
            vo.setWFSign(WFSign);
            // An empty NodeID or "-" takes the first node row. A short id is prefixed with the
            // workflow id, e.g. "a2" in "wf1" becomes "wf1_a2".
            if (NodeID == null || NodeID.equals("") || NodeID.equals("-")) {
                NodeID = (String) vecRow.elementAt(7);
                vo.setNodeID(NodeID);
            }
            else {
                if (NodeID.indexOf("_") == -1) { //补全流程ID前缀
                    NodeID = WFID + "_" + NodeID;
                    vo.setNodeID(NodeID);
                }
            }
            //取已补全节点的记录
            boolean nodeFound = false;
            // With parallel branches several rows exist, and the one for the resolved NodeID is
            // used. Finding none means the instance has moved on or finished.
            for (int i = 0; i < vecData.size(); i++) {
                if (NodeID.equals(((Vector) vecData.elementAt(i)).elementAt(7))) {
                    vecRow = (Vector) vecData.elementAt(i);
                    nodeFound = true;
                    break;
                }
            }
            if (!nodeFound) {
                vo.setSign(EVO.SIGN_FAIL);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;
            }

            //下一节点ID(以@分隔)补全流程ID前缀
            if (vo.getNextNodeID() != null && !vo.getNextNodeID().equals("")) {
                // Each "@"-separated target is prefixed the same way, e.g. "a2@wf1_a3" in "wf1"
                // becomes "wf1_a2@wf1_a3".
                String[] nl = StringUtils.split(vo.getNextNodeID(), "@");
                String NextNodeID = "";
                for (int i = 0; i < nl.length; i++) {
                    if (nl[i].indexOf("_") == -1) {
                        NextNodeID = NextNodeID + "@" +
                            WFID + "_" + nl[i];
                    }
                    else {
                        NextNodeID = NextNodeID + "@" + nl[i];
                    }
                }
                if (NextNodeID.length() > 1) {
                    NextNodeID = NextNodeID.substring(1);
                    vo.setNextNodeID(NextNodeID);
                }
            }

            // A next user preset on the row fills an empty request, as "U.<id>".
            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().equals("")) {
                if (vecRow.elementAt(16) != null && vecRow.elementAt(16).toString().length() > 0) {
                    vo.setNextNodeUser("U." + (String) vecRow.elementAt(16));
                }
            }

            //检查是否为WorkFlow处理的标识
            vo.setIsWFSet(IsWFSet);
            vo.setAppID(WFAppID);
            //未设置流程
            if (IsWFSet.equals("0")) {
                vo.setSign(EVO.SIGN_FAIL);
                vo.setTip("未找到流程设置信息，请检查流程设置！");
                vo.setWFSign(WFSign);
                return vo;
            }

            // Next, only users listed in CurrentNodeUser may submit. For a node awaiting sign-in
            // that column is empty, so nobody can submit before claiming it.
            vo.setNodeName((String) vecRow.elementAt(8));
            //检查是否为流程当前用户调用
            if (!StringUtils.isPartOf((String) vecRow.elementAt(12), CurrentUserID, ";")) {
                vo.setSign(EVO.SIGN_FAIL);
                vo.setTip("您不是当前办理人，无权执行该操作！");
                vo.setWFSign(WFSign);
                return vo;
            }

            // Workflow variables mapped from the Context are copied into paramMap. Unlike at
            // instance start, empty strings are skipped too.
            if (vo.paramMap != null && vo.paramMap.size() > 0 && vo.paramMap.get("_emp_context") != null && WFID != null) {
                Context context = (Context) vo.paramMap.get("_emp_context");
                HashMap hmWFVarEMPContextMap = WFCache.getInstance().
                    getCacheWFObj(WFID).hmWFVarEMPContextMap;
                //从EMP上下文取流程变量的值
                Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String s = null;
                    try {
                        s = (String) context.getDataValue(key);
                    }
                    catch (Exception e) {
                        s = null;
                    }
                    if (s != null && s.length() > 0) { //保存
                        vo.paramMap.put((String) hmWFVarEMPContextMap.get(key), s);
                    }
                }
            }

            //自由流程提交
            if (IsWFSet.equals("3")) {
                // Free flows go to WfEngineFreeRouter and skip everything below, including the
                // extra SQL.
                WfEngineFreeRouter wefr = new WfEngineFreeRouter();
                return wefr.webFreeRouterSubmit(vo, cn);
            }

            // The node property is cached on vo as its user object for wfNextNodeSetFlag,
            // routeRunscript and getNextNodeList. The pending, current and processed user lists
            // are copied from the row.
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            vo.setUserObject(wnp);
            vo.setCurrentNodeUsers( (vecRow.elementAt(11) == null) ? "" :
                                   ((String) vecRow.elementAt(11)).trim());
            vo.setCurrentNodeUser( (vecRow.elementAt(12) == null) ? "" :
                                  ((String) vecRow.elementAt(12)).trim());
            vo.setCurrentNodeProcessors( (vecRow.elementAt(13) == null) ? "" :
                                        ((String) vecRow.elementAt(13)).trim());
            vo.setCurrentUserID(CurrentUserID);
            // This user completes the node when IsLastUser is "1". For transact type "4" the
            // transfer-condition script decides: "false" means more handlers are needed; any other
            // result, a missing script or a script error means this user completes it. Other types
            // wait for the remaining handlers.
            vo.setAllProcessor( (vecRow.elementAt(10) == null) ? "" : ((String) vecRow.elementAt(10)).trim());
            //首先检查是否标记为最后办理人
            if (vecRow.elementAt(15) != null && (vecRow.elementAt(15).toString().equals("1"))) {
                isLastUser = true;
            }
            else { //检查是否多人会签业务的最后一人
                if (vecRow.elementAt(14) != null &&
                    (vecRow.elementAt(14).toString().equals("4"))) {
                    vo.setConnection(cn);
                    vo.setCurrentNodeProcessors(StringUtils.delSameElement( (String) vecRow.elementAt(13) + ";" + CurrentUserID, ";"));
                    //动态执行节点转移条件脚本
                    String NodeTransferCondition = (wnp.NodeTransferCondition ==
                        null) ? "" : wnp.NodeTransferCondition;
                    if (NodeTransferCondition != null
                         && !NodeTransferCondition.equals("")) {
                        String NodeRunscriptBody =
                            "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
                            +
                            NodeTransferCondition +
                            "}";
                        try {
                            Object oo = JCIEval.getInstance().invoke(
                                NodeRunscriptBody, vo);
                            if (oo != null && oo.toString().equals("false")) {
                                isLastUser = false;
                            }
                            else {
                                isLastUser = true;
                            }
                        }
                        catch (Exception e) {
                            //解析失败,返回true
                            isLastUser = true;
                            String msg =
                                "运行节点转移条件脚本出现异常\r\n【Error】动态执行脚本出现异常\r\n" +
                                NodeRunscriptBody + "\r\n" + e.toString();
                            WfLog.log(0, msg);
                        }
                    }
                    else { //默认为true
                        isLastUser = true;
                    }
                }
                else {
                    isLastUser = false;
                }
            }
            // beforeSubmit runs after all checks and before any row changes.
            AppExtFactory.getInstance().getAppExtClass(WFID).beforeSubmit(vo, null);
            if (isLastUser) {
                vo = submitNextNode(vo, cn); //调用提交类
            }
            else { //多人会签处理
                vo = webMultipleSubmit(vo, cn);
            }

            // Extra SQL from the caller runs on the same connection after the move.
            if (uo != null) {
                if (uo instanceof Vector) {
                    db.performBathSql((Vector) uo, cn);
                }
            }
            vo.setWFSign(WFSign);
            vo.setWFID(WFID);
            
            WfLog.log(2,
                      "完成当前节点办理,调用方法wfCompleteJob(),当前用户：" +
                      CurrentUserID + ",实例号：" + InstanceID + ",当前节点ID：" +
                      NodeID + ",所属应用：" + WFAppID);
        }
        catch (Exception e) {
            // A WFException may be handled by the flow's exception nodes, looked up by class
            // string ("class " plus qualified name), then simple name, then "Exception". The
            // handler's Java method and script run with failures only logged, and vo returns with
            // SIGN_SUCCESSWITHEXCEPTION.
            if(e instanceof WFException){
                HashMap exceptionMap = null;
                exceptionMap = WFCache.getInstance().getCacheWFObj(vo.getWFID()).hmExNode;                
                if(exceptionMap != null && exceptionMap.size() > 0){
                    String exceptionName = e.getClass().toString();
                    VO_wf_node_property wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    if(wnp == null){
                        exceptionName = exceptionName.substring(exceptionName.lastIndexOf(".") + 1);
                        wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    }
                    if(wnp == null){
                        exceptionName = "Exception";
                        wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    }
                    if(wnp != null){
                        String NodeClassName = wnp.ClassName;
                        String NodeMethod = wnp.Method;
                        String NodeRunscript = wnp.NodeRunscript == null ? "" :
                            wnp.NodeRunscript;
                        if (NodeClassName != null && !NodeClassName.equals("") && NodeMethod != null && !NodeMethod.equals("")) {
                            try {
                                Reflector.dynamicInvoke(NodeClassName, NodeMethod, vo);              
                            }
                            catch (Exception e1) {
                                WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
                            }
                        }
                        if (NodeRunscript != null && !NodeRunscript.equals("")) {
                            String NodeRunscriptBody =
                                "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" +
                                NodeRunscript + "}";
                            try {
                                JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                            }
                            catch (Exception e1) {
                                WfLog.log(4, "【Error】动态执行脚本出现异常");
                                WfLog.log(4, NodeRunscriptBody);
                            }
                        }
                        
                        vo.setSign(EVO.SIGN_SUCCESSWITHEXCEPTION);
                        
                        if(vo.getTip() == null || "".equals(vo.getTip())){
                            vo.setTip("发生异常,但在流程一级中对异常进行了处理!");
                        }
                        return vo;
                    }
                }                
                WfLog.runtimeException(this, "wfCompleteJob", e);                
                // Without a handler the WFException's cause is thrown if it has one, so callers
                // see the underlying exception.
                throw e.getCause() != null ? (Exception)e.getCause() : e;
            }
            else{
                WfLog.runtimeException(this, "wfCompleteJob", e);
                throw e;
            }
        }
        return vo;
    }

    /**
     * 保存,只保存不推进流程,但保存执行后事件
     * @param vo EVO 引擎数据对象
     * @return EVO 引擎数据对象
     * @throws Exception
     */
    public EVO wfSaveJob(EVO vo, Connection cn) throws Exception{
        
        // Saves without moving the instance. Title, AppSign, form variables and exv fields go to
        // the instance row; the node row gets form flow, acceptance time and IsProcessed "1". Then
        // the comment, extra SQL, the "txtExtsave" extension and afterSave run.
        String InstanceID = vo.getInstanceID();
        String FormFlow = vo.getFormflow();

        //定义连接数据库对象
        DbControl db = DbControl.getInstance();
        String WFSign = null;
        String formid = null;
        String wfid = null;
        String SqlStr = "";
        try {
            
            if(vo.getConnection() == null){
                vo.setConnection(cn);
            }
            //更新当前办理信息
            String jobname = vo.getJobName();
            String AppSign = vo.getAppSign();
            Vector vecFields = new Vector();
            if (jobname != null && !jobname.equals("") &&
                !jobname.equals("null")) {
                vecFields.addElement(new Field("WFJobName", jobname));
            }

            if (AppSign != null && !AppSign.equals("") &&
                !AppSign.equals("null")) {
                vecFields.addElement(new Field("AppSign", AppSign));
            }
            //如果传入了参数,需要重新更新流程表单中的内容
            Vector vecData = null;
            String formdata = "";
            // With parameters: Context values are copied into paramMap, and paramMap (without the
            // Context entry) overrides the stored form variables. paramMap then receives the
            // merged result, so it also holds stored values for keys the caller did not send.
            if (vo.paramMap != null && vo.paramMap.size() > 0) {
                Vector vecData1 = db.performQuery(
                    "select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'", cn);
                if (vecData1.size() > 0) {
                    Vector vecRow = (Vector) vecData1.elementAt(0);
                    wfid = (String) vecRow.elementAt(0);
                    WFSign = (String) vecRow.elementAt(1);
                    formid = (String) vecRow.elementAt(2);
                    formdata = (String) vecRow.elementAt(3);
                    vo.setWFID(wfid);
                    vo.setWFSign(WFSign);
                    vo.setWFMainForm(formid);
                }
                //原有流程表单数据
                HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
                //从EMP上下文取流程变量的值
                if (vo.paramMap.get("_emp_context") != null && wfid != null) {
                    Context context = (Context) vo.paramMap.get("_emp_context");
                    HashMap hmWFVarEMPContextMap = WFCache.getInstance().
                        getCacheWFObj(wfid).hmWFVarEMPContextMap;
                    Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = (String) hmWFVarEMPContextMap.get(key);
                        try {
                            // Unlike wfCompleteJob, a Context value is stored even when null;
                            // lookups that throw are ignored.
                            vo.paramMap.put(value, context.getDataValue(key));
                        }
                        catch (Exception e) {}
                    }
                }

                for (Iterator it = vo.paramMap.keySet().iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    if (key.equals("_emp_context")) {
                        continue;
                    }
                    String value = (String) vo.paramMap.get(key);
                    paramMap.put(key, value);
                }
                vo.paramMap.putAll(paramMap);
                formdata = StringUtils.convertHashMapToStr(paramMap);
                vecFields.addElement(new Field("formdata", formdata)); //流程表单数据动态替换
            }
            else { //需要取得wfid或mainformid
                // Without parameters the instance is read only for its ids, and to load the stored
                // form variables into paramMap, which must be non-null.
                vecData = db.performQuery(
                    "select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'", cn);
                Vector vecRow = (Vector) vecData.elementAt(0);
                wfid = (String) vecRow.elementAt(0);
                WFSign = (String) vecRow.elementAt(1);
                formid = (String) vecRow.elementAt(2);
                formdata = (String) vecRow.elementAt(3);
                vo.setWFID(wfid);
                vo.setWFSign(WFSign);
                vo.setWFMainForm(formid);
                vo.paramMap.putAll(StringUtils.convertStrToHashMap(
                    formdata));
            }
            //保存扩展字段
            if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) {
                vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
            }
            if (vo.getExv19() != null && vo.getExv19().trim().length() > 0) {
                vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
            }
            if (vo.getExv32() != null && vo.getExv32().trim().length() > 0) {
                vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
            }
            if (vo.getExv50() != null && vo.getExv50().trim().length() > 0) {
                vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
            }
            if (vo.getExv100() != null && vo.getExv100().trim().length() > 0) {
                vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
            }
            // The instance row is updated only when at least one column was collected.
            if (vecFields.size() > 0) { //更新
                db.doUpdate("wf_instance_whole_property", vecFields,
                            "InstanceID='" + sqlText(InstanceID) + "'", cn);
            }
            //更新节点表数据
            SqlStr =
                "select NodeID,NodeAcceptTime from wf_instance_node_property where InstanceID='" +
                sqlText(InstanceID) + "'";
            // The first node row supplies the node. With parallel rows, which one comes first
            // depends on the query.
            vecData = db.performQuery(SqlStr, cn);

            Vector vecRow = (Vector) vecData.elementAt(0);
            String NodeID = (String) vecRow.elementAt(0);
            if (vo.getNodeID() == null || vo.getNodeID().equals("")) {
                vo.setNodeID(NodeID);
            }
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            // The first save counts as acceptance: an acceptance time of "-", set when a node is
            // entered, is replaced by the current time.
            String NodeAcceptTime = ( (String) vecRow.elementAt(1)).trim(); //签收时间,若无,则重置
            if (NodeAcceptTime == null || NodeAcceptTime.equals("-")) {
                NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
            }

            vecFields = new Vector();
            //存储对象
            if (FormFlow != null && !FormFlow.equals("") &&
                !FormFlow.equals("null")) {
                vecFields.addElement(new Field("WFNodeFormFlow", FormFlow));
            }

            vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime) );
            //已处理过,即保存过
            vecFields.addElement(new Field("IsProcessed", "1") );
            // The update has no node filter, so every node row of the instance gets these values.
            db.doUpdate("wf_instance_node_property", vecFields,"InstanceID='" + sqlText(InstanceID) + "'", cn);
            //意见采集后存储   
            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                setComment(vo.getCommentVO(), cn);
            }
            //批量执行SQL
            if (vo.getUserObject() != null) {
                // A Vector user object is run as batch SQL on the same connection.
                if (vo.getUserObject() instanceof Vector) {
                    db.performBathSql((Vector) vo.getUserObject(), cn);
                }
            }
            // The main form is read again only if it is still unknown at this point.
            if (vo.getWFMainForm() == null || vo.getWFMainForm().equals("")) {
                SqlStr =
                    "select WFID,WFSign,WFMainFormID from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'";
                vecData = db.performQuery(SqlStr, cn);
                if (vecData.size() > 0) {
                    vecRow = (Vector) vecData.elementAt(0);
                    wfid = (String) vecRow.elementAt(0);
                    WFSign = (String) vecRow.elementAt(1);
                    formid = (String) vecRow.elementAt(2);
                    vo.setWFID(wfid);
                    vo.setWFSign(WFSign);
                    vo.setWFMainForm(formid);
                }
            }
            executeFlowAppExt("txtExtsave", vo, cn);
            vo.setWFSign(WFSign);
            vo.setFormid(formid);
            //调用后事件
            AppExtFactory.getInstance().getAppExtClass(wfid).afterSave(vo,null);
            vo.setSign(EVO.SIGN_SUCCESS);
            vo.setTip("保存实例成功");
        }
        catch (Exception e) {
            WfLog.runtimeException(this, "wfSaveJob", e);
            vo.setSign(EVO.SIGN_FAIL);
            vo.setTip("保存实例失败");
            vo.setWFSign(WFSign);
            throw e;
        }
        return vo;
    }

	//删除实例的特定操作：特别慎重，不经过轨迹处理直接删除全部实例记录
	public EVO wfDelSpecialDoc(EVO vo,Connection cn) throws Exception{
		// Deletes every record of the instance from the live, trace and END tables, including
		// wf_instance_end, without writing any trace. It then runs the caller's batch SQL, the
		// "txtExtdelete" extension and afterDelete.
		if(vo.getConnection()==null) vo.setConnection(cn);
		String InstanceID = vo.getInstanceID();
		DbControl db=DbControl.getInstance();
		Vector vecFields = new Vector();
		String delStr = "";
		String wfid=vo.getWFID();
		// The workflow id, needed for the extension and the hook, is read before the rows are
		// deleted.
		if(wfid==null || wfid.length()==0 ){
			Vector vecData = queryWithParams(cn,"select WFID from wf_instance_whole_property where InstanceID=?",new String[]{InstanceID});
			wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
			vo.setWFID(wfid);
		}
		delStr="delete from wf_node_action_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_main_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_instance_node_property where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_instance_whole_property where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_action_recordEND where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_recordEND where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_main_recordEND where InstanceID=?";
		vecFields.addElement(delStr);

		delStr="delete from wf_instance_end where InstanceID=?";
		vecFields.addElement(delStr);
		// Each statement binds only the instance id. The order runs from action and node records
		// to the instance rows, then the END tables and the archive.
		for(int i=0;i<vecFields.size();i++){
			updateWithParams(cn,(String)vecFields.elementAt(i),new String[]{InstanceID});
		}
		if(vo.getUserObject()!=null && vo.getUserObject() instanceof Vector){
			db.performBathSql((Vector)vo.getUserObject(),cn);
		}
		//调用应用的扩展操作：删除实例
		executeFlowAppExt("txtExtdelete", vo,cn);
		//调用应用类的扩展操作：删除实例后处理
		AppExtFactory.getInstance().getAppExtClass(wfid).afterDelete(vo,null);

		WfLog.log(2,"执行删除实例操作,调用方法wfDelSpecialDoc(),实例号："+ InstanceID);
		vo.setSign(EVO.SIGN_SUCCESS);
		vo.setTip("删除实例成功");
		return vo;
	}

	//业务实例签收处理：设置实例的当前办理人、节点开始接收时间
	public EVO instanceSignIn(EVO vo,Connection cn) throws Exception{
		// Claims a node in sign-in state. It requires NodeStatus "3" and the user among the
		// pending users, then sets status "0", the acceptance time, and the user as sole current
		// handler with IsLastUser "1".
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			if(vo.getConnection()==null) vo.setConnection(cn);
			//InstanceID为空时取用户签收工作列表中的第一条
			if(InstanceID==null || InstanceID.equals("")){				{
					// Without an instance id, the first entry of the user's sign-in work list is
					// used. An empty list makes firstElement throw, which the catch reports and
					// rethrows.
					Vector vecData = WfList.getInstance().getUserSignInWorkList(vo);
					EVO votmp =(EVO)vecData.firstElement();
					InstanceID = votmp.getInstanceID();
					vo.setInstanceID(InstanceID);
				}
			}
			// wf_worklist supplies the node data for the instance, and the first row is used.
			String SqlStr = "select WFID,orgid,NodeID,NodeName,NodeStatus,NodeAcceptTime,CurrentNodeUsers from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String wfid=(String)vecRow.elementAt(0);
			String orgid=(String)vecRow.elementAt(1);
			String NodeID=(String)vecRow.elementAt(2);
			String NodeName=(String)vecRow.elementAt(3);
			String NodeAcceptTime=(String)vecRow.elementAt(5);
			if(NodeAcceptTime!=null) NodeAcceptTime=NodeAcceptTime.trim();
			//节点状态为签收状态才能进行签收处理
			if(vecRow.elementAt(4)==null || !((String)vecRow.elementAt(4)).equals("3")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前节点状态不允许签收！");
				return vo;
			}
			//当前用户是否有权进行签收
			String cnus=(String)vecRow.elementAt(6);
			if(!StringUtils.isPartOf(cnus,CurrentUserID,";")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前用户无权进行签收！");
				return vo;
			}
			//节点接收时间 没有的情况下取当前时间
			if(NodeAcceptTime==null || NodeAcceptTime.equals("-")){				{
					// An acceptance time already set is kept; "-" or none becomes the current
					// time.
					NodeAcceptTime=DatetimeUtils.getNowDateTimeString();
				}
			}
			// The update has no NodeID filter, so all node rows of the instance are changed.
			updateWithParams(cn,"update wf_instance_node_property set NodeStatus='0',NodeAcceptTime=?,CurrentNodeUser=?,IsLastUser='1' where InstanceID=?",new String[]{NodeAcceptTime,CurrentUserID+";",InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(NodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentUserID);
			votmp.setTip("执行签收操作");
			votmp.setOrgid(orgid);
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("实例签收处理成功!");
			//执行以应用包方式扩展的实例签收后处理操作
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSignIn(vo,null);
			return vo;
		}catch(Exception e){
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("实例签收处理失败!"+e.toString());
			WfLog.runtimeException(this,"instanceSignIn",e);
			throw e;
		}
	}

	//业务实例撤销签收处理：节点状态恢复为待签收，当前办理人置空
	public EVO instanceSignOff(EVO vo,Connection cn) throws Exception{
		// Releases a claim. Allowed only with status "0", IsLastUser "1" and CurrentNodeUser
		// exactly the user plus ";". The node returns to status "3" with no current handler, as
		// initializeNextNode leaves a sign-in node.
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			if(vo.getConnection()==null) vo.setConnection(cn);
			String SqlStr = "select a.WFID,a.orgid,b.NodeID,b.NodeName,b.NodeStatus,b.CurrentNodeUser,b.IsLastUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String wfid=(String)vecRow.elementAt(0);
			String orgid=(String)vecRow.elementAt(1);
			String NodeID=(String)vecRow.elementAt(2);
			String NodeName=(String)vecRow.elementAt(3);
			if(vecRow.elementAt(4)==null || !((String)vecRow.elementAt(4)).equals("0")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前节点状态不允许撤销签收操作！");
				return vo;
			}
			if(vecRow.elementAt(6)==null || !((String)vecRow.elementAt(6)).equals("1")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前节点状态不允许撤销签收操作！");
				return vo;
			}
			//当前用户是否有权进行撤销签收
			if(vecRow.elementAt(5)==null || !((String)vecRow.elementAt(5)).equals(CurrentUserID+";")){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前用户无权进行撤销签收操作！");
				return vo;
			}
			updateWithParams(cn,"update wf_instance_node_property set NodeStatus='3',CurrentNodeUser='' where InstanceID=?",new String[]{InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(NodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setTip("执行撤销签收操作");
			votmp.setOrgid(orgid);
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("实例撤销签收处理成功!");
			//执行以应用包方式扩展的实例撤销签收处理
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSignOff(vo,null);
			return vo;
		}catch(Exception e){
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("实例撤销签收处理失败!"+e.toString());
			WfLog.runtimeException(this,"instanceSignOff",e);
			throw e;
		}
	}

	//任务认领签收处理：设置实例的节点当前办理人为认领用户
	public EVO taskSignIn(EVO vo,Connection cn) throws Exception{
		// Claims a pool task: the pending and current lists must be equal and start with "T.",
		// i.e. unclaimed. The user then becomes sole current handler with IsLastUser "1", while
		// CurrentNodeUsers keeps the pool list.
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String NodeID=(String)vecRow.elementAt(0);
			String cnus=(String)vecRow.elementAt(1);
			String cnu=(String)vecRow.elementAt(2);
			if(cnus==null || cnu==null || !cnus.equals(cnu) || !cnu.startsWith("T.") ){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("当前任务状态不允许认领！");
				return vo;
			}
			updateWithParams(cn,"update wf_instance_node_property set CurrentNodeUser=?,IsLastUser='1' where InstanceID=?",new String[]{CurrentUserID+";",InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentUserID);
			votmp.setTip("执行任务认领操作");
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("任务认领处理成功!");
			return vo;
		}catch(Exception e){
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("任务认领处理失败!"+e.toString());
			WfLog.runtimeException(this,"taskSignIn",e);
			throw e;
		}
	}

	//任务认领撤销签收：设置实例的节点当前办理人为当前的可认领人副本
	public EVO taskSignOff(EVO vo,Connection cn) throws Exception{
		// Returns a claimed pool task: the pending list must start with "T." and the current
		// handler must be this user. CurrentNodeUser is set back to the pool list.
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String NodeID=(String)vecRow.elementAt(0);
			String cnus=(String)vecRow.elementAt(1);
			String cnu=(String)vecRow.elementAt(2);
			if(cnus==null || cnu==null || !cnus.startsWith("T.") || !cnu.equals(CurrentUserID+";") ){
				vo.setSign(EVO.SIGN_FAIL);
				vo.setTip("非当前用户不允许撤销任务认领操作！");
				return vo;
			}
			updateWithParams(cn,"update wf_instance_node_property set CurrentNodeUser=? where InstanceID=?",new String[]{cnus,InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setTip("执行撤销任务认领操作");
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(EVO.SIGN_SUCCESS);
			vo.setTip("撤销任务认领处理成功,，该任务被重新放入任务池中！");
			return vo;
		}catch(Exception e){
			vo.setSign(EVO.SIGN_FAIL);
			vo.setTip("撤销任务认领处理失败!"+e.toString());
			WfLog.runtimeException(this,"taskSignOff",e);
			throw e;
		}
	}

	//删除该节点的所有并行节点实例
	public void delParallelNodeInstance(String InstanceID,String NodeID,Connection cn) throws Exception{
		// Removes the sibling branches of a branch row together with their trace records. A row
		// whose BXFlow is empty or "0" is not a branch, and nothing happens.
		try{
			String SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=? and NodeID=?";
			DbControl db=DbControl.getInstance();
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String BXFlow=(String)vecRow.elementAt(0);
			//非并行节点返回本方法
			if(BXFlow==null || BXFlow.equals("") || BXFlow.equals("0")) return;
			// A top-level branch ("1", "2", ...) has no "-", so every other node row of the
			// instance is a sibling and is deleted.
			if(BXFlow.lastIndexOf("-")==-1){
				//仅一层结构并行节点删除处理：直接按并行节点来区分即可
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=? and NodeID<>?";
				vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
				for(int i=0;i<vecData.size();i++){
					vecRow = (Vector)vecData.elementAt(i);
					updateWithParams(cn,"delete from wf_node_record where InstanceID=? and NodeID=?",new String[]{InstanceID,(String)vecRow.elementAt(0)});
				}
				SqlStr = "delete from wf_instance_node_property where InstanceId=? and NodeID<>?";
				updateWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
			}else{
				//多层结构并行：以BXFlow去掉最后一位后的前缀作为约束条件，防止误删其他分支的节点
				String bxPattern = BXFlow.substring(0,BXFlow.length()-1)+"%";
				// Nested siblings share the prefix before the last character. For example, "2-1"
				// gives "2-%", which matches "2-2" but not "3-1".
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=? and NodeID<>? and BXFlow LIKE ?";
				vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID,bxPattern});
				for(int i=0;i<vecData.size();i++){
					vecRow = (Vector)vecData.elementAt(i);
					updateWithParams(cn,"delete from wf_node_record where InstanceID=? and NodeID=?",new String[]{InstanceID,(String)vecRow.elementAt(0)});
				}
				SqlStr = "delete from wf_instance_node_property where InstanceId=? and NodeID<>? and BXFlow LIKE ?";
				updateWithParams(cn,SqlStr,new String[]{InstanceID,NodeID,bxPattern});
			}
		}catch(Exception e){
			WfLog.log(4,"【Error】删除该节点的所有并行节点实例异常，异常信息如下：");
			e.printStackTrace();
			throw e;
		}
	}

	//获取实例当前各节点的节点号、节点名称键值对
	Map getCurrentNode(String InstanceID,Connection cn) throws Exception{
		// Maps node id to node name for every active node row of the instance.
		DbControl db=DbControl.getInstance();
		Map hm = new HashMap();
		Vector vecData = queryWithParams(cn,"select NodeID,NodeName from wf_instance_node_property where InstanceID=?",new String[]{InstanceID});
		for(int i=0;i<vecData.size();i++){
			Vector vecRow = (Vector)vecData.elementAt(i);
			//NodeID，NodeName
			hm.put((String)vecRow.elementAt(0),(String)vecRow.elementAt(1));
		}
		return hm;
	}

	//执行流程定义中配置的Java扩展脚本：流程ID为空时按实例号查询流程ID
	void executeFlowAppExt(String method,EVO vo,Connection cn) throws Exception{
		// Runs the Java snippet stored under method in the definition's hmFlowAppExt, with vo as
		// obj. A missing method name, a missing instance and workflow id, or an empty snippet does
		// nothing.
		if(method==null || method.length()==0) return;
		String wfid=vo.getWFID();
		DbControl db=DbControl.getInstance();
		if(wfid==null || wfid.length()==0 ){
			if(vo.getInstanceID()==null || vo.getInstanceID().length()==0) return;
			Vector vecData = queryWithParams(cn,"select WFID from wf_instance_whole_property where InstanceID=?",new String[]{vo.getInstanceID()});
			wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
		}
		//取流程定义中指定扩展点的Java代码执行
		HashMap hmFlowAppExt = WFCache.getInstance().getCacheWFObj(wfid).hmFlowAppExt;
		if(hmFlowAppExt.get(method)==null || hmFlowAppExt.get(method).toString().length()==0) return;
		String RunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + (String)hmFlowAppExt.get(method) + "}";
		// Script errors propagate. Afterwards, only a snippet whose text contains
		// "obj.paramMap.put" has its paramMap written back, overwriting stored form variables
		// without the Context entry. Changes made any other way are not persisted here.
		JCIEval.getInstance().invoke(RunscriptBody,vo);
		//若这个方法里面有改变流程变量的情况处理：以表单流程变量方式进行保存
		if(((String)hmFlowAppExt.get(method)).indexOf("obj.paramMap.put")!=-1){
			//取表单数据进行变量名/变量值替换
			Vector vecData = queryWithParams(cn,"select formdata from wf_instance_whole_property where InstanceID=?",new String[]{vo.getInstanceID()});
			// No instance row, e.g. after the end step archived it, means nothing is written.
			if(vecData.size()>0){
				Vector vecRow = (Vector)vecData.elementAt(0);
				String formdata=(String)vecRow.elementAt(0);
				HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
				//取用户数据进行变量名/变量值替换
				Iterator it = vo.paramMap.keySet().iterator();
				while (it.hasNext()) {
					String key=(String)it.next();
					if(key.equals("_emp_context")) continue;	//跳过EMP上下文
					String value=(String)vo.paramMap.get(key);
					paramMap.put(key,value);
				}
				//进行数据库更新
				formdata = StringUtils.convertHashMapToStr(paramMap);
				updateWithParams(cn,"update wf_instance_whole_property set formdata=? where InstanceID=?",new String[]{formdata,vo.getInstanceID()});
			}
		}
		return;
	}

	/**
	 * Static variant with the connection first; same row format and cleanup as queryRows.
	 */
	private static Vector queryWithParams(Connection cn,String sql,String[] params) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++) ps.setString(i+1,params[i]);
			ResultSet rs = ps.executeQuery();
			try{
				Vector vecData = new Vector();
				int cols = rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector vecRow = new Vector();
					for(int i=1;i<=cols;i++) vecRow.addElement(rs.getString(i));
					vecData.addElement(vecRow);
				}
				return vecData;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	/**
	 * Static parameterized update returning the affected row count; the statement is always
	 * closed.
	 */
	private static int updateWithParams(Connection cn,String sql,String[] params) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++) ps.setString(i+1,params[i]);
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
}
