package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.Format;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.RunNodeScriptException;
import com.obmerex.echain.workflow.exception.RunRouteScriptException;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Workflow engine operations for multi-handler submission, route and node script execution, and
 * route condition checks. Both multi-handler submission and route execution write to the instance
 * tables through the caller's connection.
 */
public class WfEngine {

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
				String formdata = vo.getFormdata();
				HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
				String key = "", value = "";
				for (Iterator it = vo.paramMap.keySet().iterator(); it.hasNext();) {
					key = (String) it.next();
					// The "_emp_context" entry is never copied into the stored form data.
					if (("_emp_context").equals(key)) continue;
					value = (String) vo.paramMap.get(key);
					paramMap.put(key, value);
				}
				formdata = StringUtils.convertHashMapToStr(paramMap);
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("formdata", formdata));
				// Request parameters overwrite stored form fields of the same key. The merged
				// string replaces the instance's formdata before any handler bookkeeping.
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "'", cn);
			}
			// 01,从CurrentNodeUsers中去掉本办理人，并将本办理人加入CurrentNodeProcessors
			CurrentNodeUsers = StringUtils.delSubStr(vo.getCurrentNodeUsers(), vo.getCurrentUserID(), ";");
			if (vo.getCurrentNodeProcessors() == null || vo.getCurrentNodeProcessors().equals("")) {
				CurrentNodeProcessors = vo.getCurrentUserID();
			} else {
				CurrentNodeProcessors = vo.getCurrentNodeProcessors() + ";" + vo.getCurrentUserID();
			}

			// 判断代理人提交及节点提交完成条件判断
			String strSql = "select entrustModel from wf_instance_node_property where InstanceID='" + sqlQuote(vo.getInstanceID()) + "' and NodeID='" + sqlQuote(vo.getNodeID()) + "' ";
			Vector vec = db.performQuery(strSql, cn);
			// Assumes the node row exists. With no row, elementAt(0) throws, and the outer catch
			// turns it into sign 1.
			Vector vecRow = (Vector) vec.elementAt(0);
			String entrustModel = (String) vecRow.elementAt(0);

			if (entrustModel != null && entrustModel.equals("1")) {
				// 031,本办理人为代理人时，将被代理的办理人从CurrentNodeUsers中去掉，如果CurrentNodeUsers为空，则流转到下一节点，否则不流转
				String orignialUserID = Entrust.getInstance().getOriginalUserID(vo.getOrgid(), vo.getCurrentUserID(), vo.getAppID(), cn);
				String grantor = Entrust.getInstance().getGrantor(vo.getOrgid(), vo.getCurrentUserID(), vo.getAppID(), cn);
				// The original user is preferred over the grantor. The result is empty only when
				// both lookups return empty.
				String userid = (orignialUserID.equals("") && grantor.equals("")) ? "" : (!orignialUserID.equals("")) ? orignialUserID : grantor;
				if (!userid.equals("")) {
					CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, userid, ";");
					// Both "" and ";" mean no handler is left. The acting user then becomes the
					// sole current user and the flow advances. The submitNextNode result is
					// returned as is, so the node bookkeeping and the afterSubmit hook below are
					// skipped.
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
				VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
				RouteID = wnrp.RouteID;
				RouteName = wnrp.RouteName;
				String NodeType = wnrp.NodeType;
				if (NodeType != null && NodeType.equals("E")) {
					// The whole flow is finished only when the next node's type is "E" and this
					// node's transact type is "5" or "6".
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

			if (NodeTransactType.equals("2") || NodeTransactType.equals("5")) {
				// Types "2" and "5" hand the node to the first remaining user only. Other types
				// keep all remaining users. The current user was already removed above, so
				// delSubStr here normally changes nothing.
				CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers, ";");
			} else {
				CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUsers, vo.getCurrentUserID(), ";");
			}
			// Counts users still pending after removal. Example: "a;b;c" with a submitting leaves
			// "b;c", which gives 2 and so "0".
			if (StringUtils.getElementsNUM(CurrentNodeUsers, ";") == 1) {
				IsLastUser = "1";
			} else {
				IsLastUser = "0";
			}
			// 03,将经过处理后的CurrentNodeUsers,AllProcessor，CurrentNodeUser更新到wf_instance_node_property对应的节点上
			Vector vecFields = new Vector();
			// Duplicates are dropped and a trailing ";" is added. Example: "a;b" plus "a" gives
			// "a;b;".
			AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
			vecFields.addElement(new Field("AllProcessor", AllProcessor));
			// These lists are stored with a trailing ";", but CurrentNodeProcessors is stored
			// without one.
			vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUsers + ";"));
			vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
			vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
			// PreProcessorList holds only the latest submitter, not a history.
			vecFields.addElement(new Field("PreProcessorList", vo.getCurrentUserID()));
			vecFields.addElement(new Field("IsLastUser", IsLastUser));// 是否为最后一个办理人
			vecFields.addElement(new Field("IsProcessed", "1"));
			vecFields.addElement(new Field("IsNextNodeModi", vo.getIsNextNodeModi()));
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "' and NodeID='" + sqlQuote(vo.getNodeID()) + "'", cn);
			// IsWFSet = 2 时更新流程跟踪记录
			String IsWFSet = vo.getIsWFSet();
			vo.getOrgid();
			// The track record is written only when IsWFSet is "2". A null IsWFSet throws and ends
			// as sign 1.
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

			obj.setSign(0);
			obj.setTip("多人办理节点提交成功");
			// The next node is this same node, because other handlers still have to act on it.
			obj.setNextNodeID(vo.getNodeID());
			obj.setNextNodeName(vo.getNodeName());
			OrgClass orgclass = OrgClass.getInstance();
			obj.setNextNodeUser(orgclass.getUserNameByUserID(CurrentNodeUser, cn));
			// =================调用流程提交完结处理==============================
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser + ";");
			hm.put("AllProcessor", AllProcessor);
			// The hook receives CurrentNodeUser with its trailing ";", matching the stored value.
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo, hm); // 调用流程系统提交接口
		} catch (Exception e) {
			WfLog.runtimeException(this, "webMultipleSubmit", e);
			obj.setSign(1);
			obj.setTip("多人办理提交时出现异常，请查看控制台出错信息！");
			e.printStackTrace();
		}
		return obj;
	}

	/***********************************************************************
	 * fieldIntro: 得到流程第一个节点的文档标识。 fieldIn: String wfid fieldOut: 第一个节点的文档标识。
	 **********************************************************************/
	public static String getFirstDocUNID(String wfid) throws Exception {
		VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
		return wwp.WFFirstNodeDocID;
	}

	/**
	 * Doubles single quotes so the value fits inside a '...' SQL literal. Null is passed through
	 * and concatenates as "null".
	 */
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/***********************************************************************
	 * fieldIntro: 执行边线上运行的脚本。
	 **********************************************************************/
	private void routeRunscript(EVO vo, boolean runNodeScript, Connection cn) throws Exception {
		// Requires vo.getUserObject() to be the current node's VO_wf_node_property, and requires a
		// route to vo.getNextNodeID(). Otherwise this throws before any update.
		String InstanceID = vo.getInstanceID(); // 01,获取流程实例标识
		DbControl db = DbControl.getInstance();
		String SqlStr = "select WFID,WFName,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,"
				+ "WFAdmin,author,AppSign,SPStatus,FlowTrace,orgid,formdata from wf_instance_whole_property where InstanceID='" + sqlQuote(InstanceID) + "'";
		Vector vecData = db.performQuery(SqlStr, cn);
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
		// Values already set on vo win over the stored AppSign and SPStatus.
		if (vo.getAppSign() == null || vo.getAppSign().equals("")) {
			vo.setAppSign((String) vecRow.elementAt(9));
		}
		if (vo.getSPStatus() == null || vo.getSPStatus().equals("")) {
			vo.setSPStatus((String) vecRow.elementAt(10));
		}
		// The next node id is appended to the trace. Example: "N1;N2" with next "N3" gives
		// "N1;N2;N3".
		String FlowTrace = (String) vecRow.elementAt(11) + ";" + vo.getNextNodeID();
		vo.setOrgid((String) vecRow.elementAt(12));
		String formdata = vo.getFormdata();
		if (formdata == null || formdata.length() == 0) {
			formdata = (String) vecRow.elementAt(13);
			vo.setFormdata(formdata);
		}
		vo.setFieldContent(FlowTrace);// 流程运行轨迹，追加下一节点的id

		vo.setConnection(cn); // 03,封装连接和NodeProperty属性对象
		VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
		String PreNodeName = wnp.NodeName;
		VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
		vo.setFieldID(wnrp.RouteID);
		String RouteName = wnrp.RouteName;
		vo.setFieldName(RouteName);
		// The literal string "null" is treated as no route name.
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

		// Request parameters override stored form fields. vo.paramMap is replaced by the parsed
		// map only when that map is non-empty.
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
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			String jobnametmp = (String) wwp.hmFlowAppExt.get("txtExtjobname");
			if (jobnametmp != null && jobnametmp.length() > 0) {
				jobnametmp = jobnametmp.replaceAll("%WFName%", WFName);
				jobnametmp = jobnametmp.replaceAll("%WFStartTime%", WFStartTime);
				jobnametmp = jobnametmp.replaceAll("%author%", author);
				jobnametmp = jobnametmp.replaceAll("%PreNodeName%", PreNodeName);
				String NextNodeName = vo.getNextNodeName();
				if (NextNodeName == null || NextNodeName.equals("")) {
					// Falls back to the cached name of the next node when neither the route nor vo
					// gives one.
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
			// The extension hook runs before the node's Java method and script, and all of them
			// run before the route scripts.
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
				// The script text becomes the body of a method that receives vo as obj.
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
		// Trimmed exv values are written only when non-blank. Blank values never clear the stored
		// column.
		vecFields.addElement(new Field("formdata", StringUtils.convertHashMapToStr(vo.paramMap)));
		if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
		if (vo.getExv19() != null && vo.getExv19().trim().length() > 0) vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
		if (vo.getExv32() != null && vo.getExv32().trim().length() > 0) vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
		if (vo.getExv50() != null && vo.getExv50().trim().length() > 0) vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
		if (vo.getExv100() != null && vo.getExv100().trim().length() > 0) vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
		db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlQuote(InstanceID) + "'", cn);

		// 08,重新设置VO的SPStatus属性
		if (wnrp.SPStatus != null && !wnrp.SPStatus.equals("")) {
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
			if (wnrp.RouteCondition == null || wnrp.RouteCondition.equals("")) { return bResult; }
			// 条件逻辑:1.其他规则时，路由规则为@{otherwise}2.脚本规则时，运行返回值为"true"或者"false"
			if (wnrp.RouteCondition.equalsIgnoreCase("@{otherwise}")) {
				return false;
			} else {
				vo.setConnection(cn);
				// Route attributes are exposed to the condition script through paramMap and
				// overwrite any same-named form keys.
				vo.paramMap.put("RouteID", wnrp.RouteID);
				vo.paramMap.put("RouteName", wnrp.RouteName);
				vo.paramMap.put("NodeID", wnrp.NodeID);
				vo.paramMap.put("NodeRouterNodeID", wnrp.NodeRouterNodeID);
				vo.paramMap.put("AppSign", wnrp.AppSign);
				vo.paramMap.put("SPStatus", wnrp.SPStatus);
				String RouteRunscript = "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wnrp.RouteCondition + "}";
				try {
					Object oo = JCIEval.getInstance().invoke(RouteRunscript, vo);
					// Only a result whose text is exactly "true" counts. Script failures are
					// logged and give false instead of throwing.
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
		// Unlike ISRouteMatch, an empty condition counts as satisfied. Script failures are wrapped
		// in WFException instead of giving false.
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

}
