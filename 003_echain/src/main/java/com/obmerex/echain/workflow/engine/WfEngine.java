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

/**
 * A single shared instance is created when the class loads. The engine holds no per-call state in
 * fields.
 */
public class WfEngine {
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
		// Start time for the duration that is logged on every exit path.
		long dst =System.currentTimeMillis();
		String wfid             =vo.getWFID();
		String WFSign           =vo.getWFSign();
		String CurrentUserID    =vo.getCurrentUserID();
		String WFJobName        =vo.getJobName(); //开始填写的过程标题,可选
		String orgid             =vo.getOrgid();
		
		WfLog.log( 0, "实例化全局流程属性initializeWFWholeDocUNID(),wfid:"+wfid +";WFSign:"+WFSign+";CurrentUserID:"+CurrentUserID
				 +";orgid:"+orgid +";InstanceID:"+ vo.getInstanceID());
		EVO obj=new EVO();

		// A missing user returns sign 1 rather than throwing an exception.
		if (CurrentUserID == null || CurrentUserID.equals(""))//参数错误
		{
           WfLog.paramException(this, "initializeWFWholeDocUNID", vo);
		   WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
		   obj.setSign(1);
		   obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		   
		   return obj;
		}
		
		// The literal string "null" is treated like an empty WFID.
		if(wfid==null || wfid.equals("") || wfid.equals("null")){
			//看是否传WFSign,由主机指定唯一
			if(WFSign!=null && !WFSign.equals("")){
				//********由标识WFSign定义工作流*************//
				
				Map hm = WFCache.getInstance().getWFList();
				// An empty cache is reported as a failed result, not as an exception.
				if(hm==null || hm.isEmpty()){
					WfLog.log(4, "无法获取流程缓存对象");
					obj.setSign(1);
					obj.setTip("无法获取流程缓存对象！");
					
				    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
					
				    return obj;
				}
				
				Iterator it =hm.keySet().iterator();
				String key="";
				boolean isFind=false;
				while(it.hasNext()){
					key = (String)it.next();
					Map hmtmp = (Map)hm.get(key);
					// Both wfsign and sysid must match. The first matching entry in the map's
					// iteration order is taken.
					if(hmtmp.get("wfsign").toString().equals(WFSign) && hmtmp.get("sysid").toString().equals(vo.getSysid()) ){
						wfid = (String)hmtmp.get("wfid");
						vo.setWFID(wfid);
						isFind=true;
						WfLog.log( 2,"由流程标识WFSign为:"+WFSign +"找到相应的最新流程ID为:" + wfid );
						break;
					}
				}
				if(!isFind){
					WfLog.log(4, "未找到标识为：" + WFSign + "的流程！");
					obj.setSign(1);
					obj.setTip("未找到标识为：" + WFSign + "的流程！");
					obj.setInstanceID(null);
					
				    WfLog.log( 0, "执行操作：实例化全局流程属性initializeWFWholeDocUNID(),用时:"+(System.currentTimeMillis() -dst)+"毫秒");
					
				    return obj;
				}
			}
			else{//看是不是自由流
				// With no WFID, no WFSign and no parameters there is nothing to match on, so a
				// free-route instance is started instead.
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
						obj.setSign(1);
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
						// An empty AppID matches any application. The flow must also be status
						// "A", have the same sysid, have WFInitiators "2" and satisfy its
						// condition. The first match in iteration order wins.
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
						obj.setSign(1);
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
		WfTrack wt = WfTrack.getInstance();
		DbControl db = DbControl.getInstance();
		Connection cn	= null;
		// bClose stays true only when this method opened the connection. A connection passed in by
		// the caller is never committed, rolled back or freed here, so the caller owns that
		// transaction.
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		
		try{
			//得到外部的(JDBC模型连接)
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				// The connection is stored on vo so the hooks, track writes and scripts below
				// share it. It is still committed and freed here because bClose stays true.
				vo.setConnection(cn);
			}
			
			//填充WFName等
		    VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			vo.setWFName(wwp.WFName);
			vo.setWFSign(wwp.WFSign);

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
				// Default title: the flow name, then "--", then the start time.
				WFJobName = wwp.WFName+"--"+nowtime;
			}
			
			//生成业务流水号
			String bizseqno = vo.getBizseqno();
			
			if(bizseqno == null || bizseqno.equals("")) {
				// Default serial number, for example "bizseqno_" followed by the InstanceID.
				bizseqno = "bizseqno_"+InstanceID;
			}

			Vector vecRow = new Vector();
			vecRow.addElement(new Field("InstanceID",	InstanceID));
			vecRow.addElement(new Field("bizseqno",bizseqno));
			
			if(vo.getCustID() != null && vo.getCustID().length() > 0) {
				vecRow.addElement(new Field("custID",vo.getCustID()));
			}
			if(vo.getCustName() != null && vo.getCustName().length() > 0) {
				vecRow.addElement(new Field("custName",vo.getCustName()));
			}
			vecRow.addElement(new Field("IsWFSet",		"2"));//地址来源固化标志
			if(vo.getClientSign() != null && vo.getClientSign().length() > 0) {
				vecRow.addElement(new Field("clientsign",vo.getClientSign()));
			}
			vecRow.addElement(new Field("WFStatus",		"0"));//正常执行
			vecRow.addElement(new Field("BXStatus",		"0"));//未挂起
			vecRow.addElement(new Field("WFID",			wfid));
			vecRow.addElement(new Field("WFName",		StringUtils.gb2iso(wwp.WFName)));
			vecRow.addElement(new Field("WFSign",		wwp.WFSign));
			vecRow.addElement(new Field("WFJobName",	StringUtils.gb2iso(WFJobName)));
			vecRow.addElement(new Field("WFStartTime",	nowtime));
			vecRow.addElement(new Field("WFPlanEndTime",	WFPlanEndTime));
			vecRow.addElement(new Field("WFAppName",	StringUtils.gb2iso(wwp.WFAppName)));
			vecRow.addElement(new Field("WFAppID",		wwp.WFAppID));
			vecRow.addElement(new Field("WFMainFormID",	WFMainFormID));
			
			String WFAdmin = orgclass.convertPersonsList_str(orgid, wwp.WFAdmin, cn);
			vecRow.addElement(new Field("WFAdmin",		WFAdmin));
			// Admins are always put in front of the configured readers. Each list ends with ";".
			vecRow.addElement(new Field("WFReaders",	WFAdmin+";"+orgclass.convertPersonsList_str(orgid, wwp.WFReaders, cn)+";"));

			vecRow.addElement(new Field("WFAgent",		wwp.WFAgent));
			vecRow.addElement(new Field("WFChange",		wwp.WFChange));
			vecRow.addElement(new Field("WFAgain",		wwp.WFAgain));
			vecRow.addElement(new Field("WFRecall",		wwp.WFRecall));
			vecRow.addElement(new Field("WFReturnBack",	wwp.WFReturnBack));
			vecRow.addElement(new Field("WFHangup",		wwp.WFHangup));
			vecRow.addElement(new Field("WFWake",		wwp.WFWake));
			vecRow.addElement(new Field("WFJump",		wwp.WFJump));
			vecRow.addElement(new Field("WFUrge",		wwp.WFUrge));

			vecRow.addElement(new Field("bDraft",		"1"));

			vecRow.addElement(new Field("author",		CurrentUserID));

			vecRow.addElement(new Field("SPStatus",		"0"));

			
			// An AppSign of one character or less is not stored.
			if(vo.getAppSign() != null && vo.getAppSign().length()>1){
				vecRow.addElement(new Field("AppSign",		vo.getAppSign()));
			}
			
			// The trace starts from WFBEGIN, for example "WFBEGIN;N1".
			vecRow.addElement(new Field("FlowTrace",	"WFBEGIN"+";"+NodeID));
			//增加orgid
			vecRow.addElement(new Field("orgid",		orgid));
			
			//流程变量累加到参数表中
			if(wwp.hmWFVar != null && wwp.hmWFVar.size() > 0){
				// Workflow defaults are written first, then EMP context values overwrite matching
				// keys, then the WFIN script runs. The script therefore sees the merged values,
				// and its changes reach formdata.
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
					// A key that is missing from the context, or that fails to read, is skipped
					// rather than failing the start.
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
				// The WFIN text becomes the body of invoke(EVO). Its exception is wrapped, reaches
				// the outer catch, causes a rollback and is rethrown as WFException.
				String NodeRunscriptBody="public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"+wwp.WFIN+"}";
				try{
					JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
				}
				catch(Exception e){
					String msg = "【Error】动态执行脚本出现异常"+"\r\n"+NodeRunscriptBody+"\r\n"+e.getMessage();
					throw new RunRouteScriptException(msg,e);
				}
			}
			
			if(vo.paramMap!=null && !vo.paramMap.isEmpty()){
				vecRow.addElement(new Field("formdata",  StringUtils.convertHashMapToStr(vo.paramMap)));
			}
			// The extension values are trimmed, and blank ones are omitted.
			if(vo.getExv10()!=null && vo.getExv10().trim().length()>0)	vecRow.addElement(new Field("exv10",   vo.getExv10().trim()));
			if(vo.getExv19()!=null && vo.getExv19().trim().length()>0)	vecRow.addElement(new Field("exv19",   vo.getExv19().trim()));
			if(vo.getExv32()!=null && vo.getExv32().trim().length()>0)	vecRow.addElement(new Field("exv32",   vo.getExv32().trim()));
			if(vo.getExv50()!=null && vo.getExv50().trim().length()>0)	vecRow.addElement(new Field("exv50",   vo.getExv50().trim()));
			if(vo.getExv100()!=null && vo.getExv100().trim().length()>0)vecRow.addElement(new Field("exv100",  vo.getExv100().trim()));
			vecRow.addElement(new Field("sysid", vo.getSysid()));
			
			//写两表；wf_instance_whole_property和wf_instance_node_property
			db.doInsert("wf_instance_whole_property",vecRow,cn);
			//create wf_track record
			wt.wfTrackInitializeFirstUNID(vo, wwp, wnp, cn);

			vecRow = new Vector();

			String NodeFormID = wnp.NodeFormID;
			// A node without its own form uses the flow's main form.
			if (NodeFormID==null || NodeFormID.equals(""))
				NodeFormID=WFMainFormID;

			vecRow.addElement(new Field("InstanceID",		InstanceID));
			vecRow.addElement(new Field("PreNodeID",		"WFBEGIN"));
			vecRow.addElement(new Field("PreNodeName",		"开始节点"));
			vecRow.addElement(new Field("NodeID",			NodeID));
			vecRow.addElement(new Field("NodeName",			StringUtils.gb2iso(wnp.NodeName)));
			vecRow.addElement(new Field("NodeSign",			wnp.NodeSign));

			vecRow.addElement(new Field("NodeStatus",		"0"));      // 未处理

			vecRow.addElement(new Field("errtxt",			StringUtils.gb2iso(wnp.NodeDescription)));
			vecRow.addElement(new Field("NodeNumber",		"0"));


			vecRow.addElement(new Field("WFNodeFormID",		NodeFormID));

			String NodeActionList="";
			Iterator it =wnp.hmNodeFieldProperty.keySet().iterator();
			String key="";
			while (it.hasNext()){
				key= (String)it.next();
				VO_wf_node_field_property wnfp=(VO_wf_node_field_property) wnp.hmNodeFieldProperty.get(key);
				// This joins the FieldCode of each "A" field. For example, X and Y build ";X;Y",
				// and the leading ";" is then dropped to give "X;Y". The order follows the map
				// iteration.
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

			// The current user is the only handler of the first node, stored with a trailing ";".
			vecRow.addElement(new Field("CurrentNodeUsers",		CurrentUserID+";"));
			vecRow.addElement(new Field("CurrentNodeUser",		CurrentUserID+";"));
			vecRow.addElement(new Field("CurrentNodeProcessors",	"" ));
			vecRow.addElement(new Field("originalusers",            CurrentUserID));
			vecRow.addElement(new Field("PreProcessorList",		""));
			vecRow.addElement(new Field("AllProcessor",			CurrentUserID+";"));
			vecRow.addElement(new Field("AllReadersList",			WFAdmin+";"+CurrentUserID+";"));
			vecRow.addElement(new Field("AnnounceUser",			""));

			vecRow.addElement(new Field("NodeTransactType",			"1"));

			vecRow.addElement(new Field("IsLastUser",				"1"));
			vecRow.addElement(new Field("IsProcessed",				"0"));
			//增加orgid
			vecRow.addElement(new Field("NodeOrgID", orgid));
			// A null value is stored as an empty string.
			vecRow.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi()));
			//写节点表
			db.doInsert("wf_instance_node_property", vecRow,cn);

			//call AfterProcess event
			AppExtFactory.getInstance().getAppExtClass(wfid).afterInit(vo,null);;//call AfterProcess event

			// The new id is returned only through obj. Clearing it on vo means a second call with
			// the same vo generates a fresh UNID instead of reusing this one at the id check
			// above.
			vo.setInstanceID(null);

			obj.setInstanceID(InstanceID);
			obj.setNodeID(NodeID);
			obj.setFormid(NodeFormID);
			obj.setSign(0);
			obj.setTip("发起流程实例完成，流程名称："+wwp.WFName);

			WfLog.log(2,"工作流全局初始化,调用方法initializeWFWholeDocUNID(),当前用户："+CurrentUserID +",工作流全局属性ID："+wfid+",所属应用："+WFAppID);

			// Commit happens only for a connection opened here and only when autocommit is off. A
			// commit failure goes through the rollback path.
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		}
		catch(Exception e){
			// A rollback failure is only logged, and the original exception is still rethrown.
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
			if (cn!=null && bClose){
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
	
}
