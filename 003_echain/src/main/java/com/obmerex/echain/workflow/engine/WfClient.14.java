package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Client-side entry points. Each method either joins the connection carried in vo or opens its
 * own, and only commits, rolls back and frees a connection it opened itself.
 */
public class WfClient {

	/*******************************************************************
	 * 描述：取得实例相关属性方法 初始化参数：实例ID，用户ID, 用户所在单位ID，申请表单ID
	 * 返回参数：实例相关属性VO
	 * @input: InstanceID,CurrentUserID,NodeID,formid,WFSign,orgid  
	 **************************************************************/
	public EVO getInstanceInfo(EVO vo) throws WFException {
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
				// A caller-supplied connection belongs to the caller (bClose false). A new one is
				// put on vo so the engine calls below that take vo work on the same connection.
				if ( vo.getConnection() !=null) {
					cn = vo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection();
					vo.setConnection(cn);
				}
				WfEngine we = WfEngine.getInstance();
				String SqlStr = "select WFID,WFName,WFSign,WFAppID,WFAppName,WFJobName,WFStartTime,"
						+ "AppSign,SPStatus,formdata,PreNodeID,PreNodeName,NodeID,"
						+ "NodeName,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,"
						+ "CurrentNodeUsers,CurrentNodeUser,author,PreProcessorList,"
						+ "NodeStartTime,NodeAcceptTime,NodePlanEndTime,bDraft,IsProcessed,orgid,bizseqno,sysid,custid,custname,isnextnodemodi"
						+ " from wf_worklist where InstanceID='"
						+ sqlLiteral(InstanceID) + "'";
				// "-" and the literal text "null" count as no node, so the query then matches any
				// node of the instance.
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
				// Only the first row is used when several nodes match.
				if ( vecData != null && !vecData.isEmpty() ) {
					if ( vecData != null && vecData.size() > 0 ) {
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
						formdata = vecRow.elementAt(9) == null ? "" : (String) vecRow.elementAt(9);
						formdata = formdata.trim();
						vo.setPreNodeID((String) vecRow.elementAt(10));
						vo.setPreNodeName((String) vecRow.elementAt(11) == null ?"-": (String) vecRow.elementAt(11));
						// NodeID is replaced by the row's value, so the sign-in and accept-time
						// updates below target the node actually found.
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
						// An orgid passed by the caller takes precedence over the stored one.
						if ( orgid == null || orgid.equals("")){
							orgid = (String) vecRow.elementAt(27);
							vo.setOrgid(orgid);
						}
						vo.setBizseqno( (String)vecRow.get(28) );
						vo.setSysid( (String)vecRow.get(29) );
						vo.setCustID( (String)vecRow.get(30) );
						vo.setCustName( (String)vecRow.get(31) );
						vo.setIsNextNodeModi( (String)vecRow.get(32) );
						vo.paramMap.put("getWFNodeExtProperties",this.getWFNodeExtProperties(NodeID));
					}
				} else {
					// No worklist row means the instance is not active, so the finished-instance
					// table is tried next. Its column order differs, so the indexes below must
					// follow this select list.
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
						// Rows from the finished table carry no status, so the instance is
						// reported as ended.
						wfstatus = "1";
						vo.setWFStatus("1");
						vo.setNodeName("结束");
					}
				}
				if ( nodestatus != null && nodestatus.equals("3") ) {
					if ( WfPropertyManager.getInstance().autoSignIn && currentnodeusers != null
							&& StringUtils.isPartOf(currentnodeusers, CurrentUserID, ";") ) {
						we.instanceSignIn(vo, cn);
					}
				} else if ( nodestatus != null && nodestatus.equals("0") ) {
					if ( WfPropertyManager.getInstance().autoSignIn && currentnodeuser != null
							&& StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")) {
						// In status "0" with auto sign-in on, CurrentNodeUser is narrowed to this
						// one user, with a trailing ';' to keep the list format. Only rows with
						// NodeTransactType '1' and IsLastUser '1' are changed.
						db.performSql("update wf_instance_node_property set CurrentNodeUser='" 
									+ sqlLiteral(CurrentUserID)	+ ";' where InstanceID='" 
									+ sqlLiteral(InstanceID)+ "' and NodeID='" 
									+ sqlLiteral(NodeID) + "' and NodeTransactType='1' and IsLastUser='1'",	cn);
					}
					// The accept time is stamped on the first view by a listed user, whether or
					// not auto sign-in is on. An unset time is null or "-", and a value that is
					// already set is never overwritten.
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
				
				// Each optional lookup runs only if its name appears anywhere in the configured
				// getinstanceinfoif string, since this is a plain substring test.
				if ( getinstanceinfoif.indexOf("getNodeFormData") != -1 ) {
					HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
					vo.paramMap.put("getNodeFormData",paramMap);
				}
				// This also runs the else branch when neither table returned a row (wfstatus still
				// null), so an unknown instance gets empty placeholders.
				if (wfstatus != null && !wfstatus.equals("1")) {  // 下一个节点信息
					if ( getinstanceinfoif.indexOf("getNextNodeList") != -1 ) {
						// A failure while building the next-node list is dropped. The key is then
						// absent from paramMap and processing continues.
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
				
				if ( getinstanceinfoif.indexOf("getAllComments") != -1 ) { // 节点意见
					CommentVO cvo = new CommentVO();
					cvo.setInstanceID( vo.getInstanceID() );
					cvo.setUserID( vo.getCurrentUserID() );
					vo.paramMap.put("getAllComments", we.getAllComments( cvo, cn) );
				}
				vo.paramMap.put( "getWFExtProperties",this.getWFExtProperties(wfid) ); // 流程扩展属性

				// The extension hook below receives vo with these success values already set.
				vo.setSign(0);
				vo.setTip("获取实例相关属性成功");
				
				// 实例相关属性 扩展接口
				AppExtFactory.getInstance().getAppExtClass(wfid).getInstanceInfo( vo,null);
				// With autocommit on, the updates above are already applied and no commit is
				// needed.
				if (bClose && !WfPropertyManager.getInstance().autocommit) {
					cn.commit();
				}
			}
			catch (Exception e) {
				// Rollback is only attempted on a connection this method opened. The error is
				// always rethrown as WFException.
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
		// A null or empty InstanceID does not throw. It returns sign 1 with no database access.
		WfLog.paramException(this, "getInstanceInfo", vo);
		vo.setSign(1);
		vo.setTip("无效的参数");
		WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * Doubles single quotes so the value stays inside the surrounding '...' literal. For example,
	 * O'Neil becomes O''Neil. A null is returned as null, and concatenation then writes the text
	 * null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/*******************************************************************
	 * 描述：交由流程引擎初始化流程整个文档
	 **************************************************************/
	public EVO initializeWFWholeDocUNID(EVO vo) throws WFException {
		WfEngine we = WfEngine.getInstance();
		return we.initializeWFWholeDocUNID(vo);
	}

	/*******************************************************************
	 * 描述：获取流水日志供跟踪用。
	 **************************************************************/
	public Vector getWorkFlowHistory(EVO vo) throws WFException {
		WfTrack wt = WfTrack.getInstance();
		return wt.getWorkFlowHistory(vo);
	}

	//邮件
	public void sendMail (String sender, String sendto, String content, String orgid, Map paramMap ){
		MsgFactory mf = new MsgFactory( "2", sender, sendto, content, orgid, paramMap);
		mf.start();
	}
	//短信
	public void sendSMS (String sender, String sendto, String content, String orgid, Map paramMap ){
		MsgFactory mf = new MsgFactory( "3", sender, sendto, content, orgid, paramMap);
		mf.start();
	}
	
	
	/*******************************************************************
	 * 方法名称：resetUrgentTreat 
	 * 描述：重置流程过期处理。 
	 * 初始化参数：EVO ：实例ID,流程过期时间 
	 * 返回：sign: 0(处理成功)；tip:字符串；复写参数：NA 
	 **************************************************************/
	public EVO resetUrgentTreat(EVO vo) throws WFException {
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
				// Unlike the other methods, a connection opened here is not stored back on vo.
				if ( vo.getConnection() !=null ) {
					cn = vo.getConnection();
					bClose = false;
				} else {
					cn = db.getConnection(); //获取连接 对于此连接在finally块中关闭！
				}
				// Values shorter than 5 characters are treated as an offset and resolved against
				// the current time. Longer values are stored as given.
				if (WFPlanEndTime.length() < 5) {
					// 获取当前时间字符串
					String nowtime = DatetimeUtils.getNowDateTimeString();
					// 以当前时间为基准按偏移量向后推算
					WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,
							WFPlanEndTime, "after");
				}
				Vector vecFields = new Vector(); //新建field集合用于存放更新的字段信息
				vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime)); //将WF..加入集合
				db.doUpdate("wf_main_record", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn); //更新数据到数据库
				vo.setSign(0); //将sign置成处理成功！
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
				vo.setSign(1); //更新失败！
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
		vo.setSign(1);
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
		// Only CurrentUserID is checked here. The instance ID is passed on to the engine as is.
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
				// vo is replaced by the engine's result, so the log line after the try block reads
				// from the returned object.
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
		vo.setSign(1);
		vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		WfLog.log(0, "执行操作：实例签收instanceSignIn()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}
	
}
