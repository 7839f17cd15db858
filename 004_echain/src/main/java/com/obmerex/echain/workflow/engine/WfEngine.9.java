package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 功能：EChain 工作流引擎中心类
 */

public class WfEngine 
{
	/**
	 * Returns an EVO whose paramMap maps each offered next node id to a map of nodeid, nodename,
	 * nodetype, routename, ifselectuser and nodetransacttype. Routed entries also carry an Integer
	 * routeseq. Sign is 0 on success or when the instance is missing, 1 when the caller is not a
	 * current handler, and 2 when all routes were opened as a fallback.
	 */
	public EVO getNextNodeList(EVO vo, Connection cn) throws Exception {
    	EVO obj = new EVO();
		obj.setSign(0);
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		DbControl db = DbControl.getInstance();
		boolean isLastUser = false;
		try {
			// 实例号与节点号以绑定参数传入
			String SqlStr = "select a.IsWFSet,a.WFStatus,a.WFJobName,a.WFAppID,a.WFAdmin,a.AppSign,"
				          + "a.SPStatus,a.FlowTrace,a.formdata,"
						  + "b.CurrentNodeUser,b.IsLastUser,b.NextNodeID,b.NextNodeName,b.NextNodeUser "
						  + "from wf_instance_whole_property a,wf_instance_node_property b "
						  + "where a.InstanceID=b.InstanceID and a.InstanceID=? "
						  + "and b.NodeID=?";
						 
			// The column order of this select fixes every elementAt index below: 0 to 8 come from
			// the instance table and 9 to 13 from the node table. Adding or reordering a column
			// shifts all of them.
			Vector vecData = queryRows(SqlStr, cn, new String[] { String.valueOf(InstanceID), String.valueOf(NodeID) });
			if (vecData == null || vecData.isEmpty()) {			/* 当前工作流实例不存在时的处理 */
				obj.setSign(0); 
				obj.setTip("该实例已办结");				
				return (obj);
			}
			Vector vecRow = (Vector) vecData.elementAt(0);

			// The caller must appear in the ";"-separated CurrentNodeUser list. This check runs
			// before the status check, so a wrong user gets sign 1 even on a finished flow.
			if (!StringUtils.isPartOf((String) vecRow.elementAt(9), vo.getCurrentUserID(), ";")) {
				obj.setSign(1);
				obj.setTip("非当前节点办理人");
				return obj;
			}
			String IsWFSet = (String) vecRow.elementAt(0);
			String WFStatus = (String) vecRow.elementAt(1);
			vo.setJobName((String) vecRow.elementAt(2));
			vo.setAppID((String) vecRow.elementAt(3));
			vo.setWFAdmin((String) vecRow.elementAt(4));
			vo.setAppSign((String) vecRow.elementAt(5));
			vo.setSPStatus((String) vecRow.elementAt(6));
			String FlowTrace = ((String) vecRow.elementAt(7)).trim();
			vo.setFormdata(vecRow.elementAt(8)==null?"":((String) vecRow.elementAt(8)).trim());
			// Only the exact string "1" marks the last handler. This flag decides ifselectuser
			// wherever node users may be reassigned.
			if(vecRow.elementAt(10)!=null && vecRow.elementAt(10).toString().equals("1")){
				isLastUser = true;
			}
			String NextNextNodeID = (String) vecRow.elementAt(11);

			// 工作流状态为 "0" 或 "5" 时才可继续办理
			if (WFStatus != null && (WFStatus.equals("0") || WFStatus.equals("5"))) {
				// A next node chosen at submit time bypasses all route rules. Its users are
				// returned with a "U." prefix, and no routeseq is set.
				if (NextNextNodeID != null && NextNextNodeID.length() > 0) {	// 说明提交办理时就已选好下一节点
					obj.setNodeRouterType("0");
					HashMap nodeMap = new HashMap();
					nodeMap.put("nodeid",NextNextNodeID );
					nodeMap.put("nodename", vecRow.elementAt(12));
					nodeMap.put("nodetype", "A") ;
					nodeMap.put("routename",vecRow.elementAt(12) );
					nodeMap.put("ifselectuser",  (isLastUser?"1":"0"));
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put(NextNextNodeID , nodeMap);
					obj.setNextNodeUser("U." + (String) vecRow.elementAt(13));
					return obj;
				}							
				// 判断当前流程是否允许自由流转
				if (IsWFSet.equals("3"))
				{ 										/* 允许自由流转 */
					// Free-flow instances always offer exactly two choices: "wffreerouter" with
					// user selection, and "WFEND".
					obj.setNodeRouterType("0");
					HashMap nodeMap = new HashMap();
					nodeMap.put("nodeid","wffreerouter");
					nodeMap.put("nodename", "继续流转");
					nodeMap.put("nodetype", "A") ;
					nodeMap.put("routename", "继续流转" );
					nodeMap.put("ifselectuser", "1");
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put("wffreerouter", nodeMap);
					
					nodeMap = new HashMap();
					nodeMap.put("nodeid", "WFEND");
					nodeMap.put("nodename", "结束");
					nodeMap.put("nodetype", "E") ;
					nodeMap.put("routename", "结束" );
					nodeMap.put("ifselectuser", "0");
					nodeMap.put("nodetransacttype", "1");
					obj.paramMap.put("WFEND", nodeMap);
					return obj;
				}

				// The node property is stored on vo, so later calls with the same vo skip the
				// cache lookup.
				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(NodeID);
					vo.setUserObject(wnp);
				}
				
				vo.setNodeName(wnp.NodeName);
				String NodeRouterType = wnp.NodeRouterType;
				obj.setNodeRouterType(NodeRouterType);

				// 节点规则
				String NodeTypeList = "";
				String IDList = "";
				String NameList = "";
				String RouteNameList = "";
				String RouteSeqList = "";
				String NodeUsersAssignList = "";
				String NodeUsersListList = "";				
				String RepeaterSignList = "";
				String NodeTransactTypeList = "";

				String routename = "";
				Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();					
				String key = "";  
				// Users are kept as a List rather than joined with ";", so entry i lines up with
				// index i of the split arrays whatever the user text contains.
				List<String> nodeUsersList = new ArrayList<String>();
				while (it.hasNext()) {
					key = (String) it.next();
					VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.hmNodeRouteProperty.get(key);
						
					String NodeRouterNodeID = (String) wnrp.NodeRouterNodeID;

					// The prefix up to the first "_" is cut only for the x/f test. For example,
					// "ab_x3" is tested as "x3" and skipped, while IDList still stores the full
					// id.
					if (NodeRouterNodeID.indexOf("_") != -1) {
						NodeRouterNodeID = NodeRouterNodeID.substring(NodeRouterNodeID.indexOf("_") + 1);					
					}
						
					if (NodeRouterNodeID.indexOf("x") == 0 || NodeRouterNodeID.indexOf("f") == 0) // 以 x 或 f 开头的路由节点在此不考虑
					{					
						continue;
					}
					routename = (wnrp.RouteName!=null && !wnrp.RouteName.equals(""))?wnrp.RouteName:wnrp.NodeName;
					RouteNameList = RouteNameList + ";" + routename ;
					// 路由顺序
					key = (wnrp.RouteSeq==null)?"1":(wnrp.RouteSeq.equals("")?"1":(wnrp.RouteSeq.equals("null")?"1":wnrp.RouteSeq)) ;
					RouteSeqList = RouteSeqList + ";" + key;
					// 节点名称
					NameList = NameList + ";" + wnrp.NodeName;					
					// 节点ID
					IDList = IDList + ";" + wnrp.NodeRouterNodeID;
					// 节点类型
					NodeTypeList = NodeTypeList + ";" + wnrp.NodeType;
					// 流转权限设置
					NodeUsersAssignList = NodeUsersAssignList	+ ";" + wnrp.NodeUsersAssign;
					// 用户列表
					nodeUsersList.add(wnrp.NodeUsersList);
					// 重复经过类型
					RepeaterSignList = RepeaterSignList + ";" + wnrp.RepeaterSign;
					// 办理类型
					NodeTransactTypeList = NodeTransactTypeList + ";" + wnrp.NodeTransactType;
				}

				// Each list was built with a leading ";", which is dropped here so index i refers
				// to the same route in every split array.
				NodeTypeList = NodeTypeList.substring(1);
				IDList = IDList.substring(1);
				NameList = NameList.substring(1);
				RouteNameList = RouteNameList.substring(1);
				RouteSeqList = RouteSeqList.substring(1);
				NodeUsersAssignList = NodeUsersAssignList.substring(1);
				RepeaterSignList = RepeaterSignList.substring(1);
				NodeTransactTypeList = NodeTransactTypeList.substring(1);

				String[] NextNodeNameList = StringUtils.split(NameList, ";");
				String[] NextRouteNameList = StringUtils.split(RouteNameList, ";");
				String[] NextRouteSeqList = StringUtils.split(RouteSeqList, ";");
				String[] NextNodeList = StringUtils.split(IDList, ";");
				String[] NextNodeTypeList = StringUtils.split(NodeTypeList, ";");
				String[] NextNodeUsersAssignList = StringUtils.split(NodeUsersAssignList, ";");
				String[] NextNodeRepeaterSignList = StringUtils.split(RepeaterSignList,	";");
				String[] NextNodeTransactTypeList = StringUtils.split(NodeTransactTypeList,	";");

				if (NodeRouterType != null&& (NodeRouterType.equals("3") || NodeRouterType.equals("4"))) {
					/* 根据条件自由转向 */
					boolean ismatch = false;
					for (int i = 0; i < NextNodeList.length; i++) {
						// ISRouteMatch reads the candidate from vo, so the next node id, name and
						// users must be set on vo before each call. They are overwritten on every
						// pass, so after the loop vo holds the last route tried, not the matched
						// one.
						vo.setNextNodeID(NextNodeList[i]);
						vo.setNextNodeName(NextNodeNameList[i]);
						// 节点办理人列表，在此能得到
						vo.setNextNodeUser(nodeUsersList.get(i));
						if (this.ISRouteMatch(vo,cn)) {
							ismatch = true;							
							// 终结节点
							if (NextNodeTypeList[i] != null	&& NextNodeTypeList[i].equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",NextNodeList[i] );
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", "E") ;
									// 路由名称
								nodeMap.put("routename", NextRouteNameList[i] );
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}							
							else {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", NextNodeTypeList[i]);
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i] );
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								char cTraceValue = NextNodeList[i].charAt(NextNodeList[i]
										.indexOf("_") + 1);

								// The ifselectuser rule is the same in every branch. A node
								// already in FlowTrace with RepeaterSign "0" gives "1". Otherwise
								// NodeUsersAssign "2" gives "0". Otherwise the result follows
								// isLastUser.
								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
									// 如果该节点可以被重复经过
									if (NextNodeRepeaterSignList[i].equals("0"))
									{
										ifselectuser = "1";
									}
									else {
										// 曾经过的节点信息不能被修改
										if (NextNodeUsersAssignList[i].equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser =(isLastUser?"1":"0");
										}
									}
								}
								else { // 第一次经过该节点
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser =(isLastUser?"1":"0");
									}
								}

								nodeMap.put("ifselectuser", ifselectuser);
								nodeMap.put("nodetransacttype",	NextNodeTransactTypeList[i]);
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}
						}
					}					
					// When no condition matched, the default route is offered alone, with routeseq
					// fixed at 1.
					if (!ismatch) { // 以下是任何条件表达式都不满足时，保证流程正常流转

						// 缺省路由，在此应用
						if (wnp.DefaultNodeRouterNodeID != null	&& wnp.DefaultNodeRouterNodeID.length() > 0) {
							VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.getDefaultRouteProperty();
								
								// 终结节点
							if (wnrp.NodeType != null && wnrp.NodeType.equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",wnrp.NodeRouterNodeID );
								nodeMap.put("nodename", wnrp.NodeName);
								nodeMap.put("nodetype", "E");
									// 路由名称
								nodeMap.put("routename", wnrp.RouteName);
								nodeMap.put("routeseq", new Integer("1"));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype",	"1");
								obj.paramMap.put(wnrp.NodeRouterNodeID,nodeMap);	
							}								

							else {					
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",wnrp.NodeRouterNodeID);
								nodeMap.put("nodename",	wnrp.NodeName);
								nodeMap.put("nodetype", wnrp.NodeType) ;
										// 路由名称
								nodeMap.put("routename",wnrp.RouteName);
								nodeMap.put("routeseq", new Integer("1"));
								char cTraceValue = (wnrp.NodeRouterNodeID.charAt(wnrp.NodeRouterNodeID.indexOf("_") + 1));
								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	wnrp.NodeRouterNodeID, ";")) {
									// 节点可以重复经过
									if (wnrp.RepeaterSign.equals("0")) {
										ifselectuser = "1";
									}
									else {
										// 节点办理人不可被修改
										if (wnrp.NodeUsersAssign.equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser = isLastUser?"1":"0";
										}
									}
								}
								else {
									// 节点第一次经过
									if (wnrp.NodeUsersAssign.equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}

								nodeMap.put("ifselectuser", ifselectuser);
								nodeMap.put("nodetransacttype",wnrp.NodeTransactType); 
								obj.paramMap.put(wnrp.NodeRouterNodeID,	nodeMap);
							}							
							ismatch = true;
						}
					}					
					// When there is no match and no default route, every route is offered and sign
					// 2 tells the caller that routing rules were bypassed.
					if (!ismatch) { // 保证流程正常流转。以下是没有缺省路由，并且任何条件不满足时的处理，这种情况一般不应出现
						for (int i = 0; i < NextNodeList.length; i++) {
							if (NextNodeTypeList[i] != null	&& NextNodeTypeList[i].equals("E")) {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid",NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
								nodeMap.put("nodetype", "E") ;
									// 路由名称
								nodeMap.put("routename", NextRouteNameList[i] );
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}
							else {
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
								nodeMap.put("nodetype", NextNodeTypeList[i]);
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i]);
								String ifselectuser;
								// 该节点是否曾经过
								if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
									// 节点可以重复经过
									if (NextNodeRepeaterSignList[i].equals("0")) {
										ifselectuser = "1";
									}
									else {
										// 节点办理人不可被修改
										if (NextNodeUsersAssignList[i].equals("2")) {
											ifselectuser = "0";
										}
										else {
											ifselectuser = isLastUser?"1":"0";
										}
									}
								}
								else {
									// 节点第一次经过
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}											
								nodeMap.put("ifselectuser", ifselectuser);								
								nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);								
								obj.paramMap.put(NextNodeList[i], nodeMap);
							}							
						}
						obj.setSign(2);
						obj.setTip("没有符合条件的路由，为保证流程正常流转，已放开权限！");						
					}
					return obj;
				}
					
				/* 一般顺次转向 */
				else {
					// Router types other than "3" and "4" offer every route without evaluating
					// conditions.
					for (int i = 0; i < NextNodeList.length; i++) {
						if (NextNodeTypeList[i] != null && NextNodeTypeList[i].equals("E")) {
								// 终结节点
								HashMap nodeMap = new HashMap();
								nodeMap.put("nodeid", NextNodeList[i]);
								nodeMap.put("nodename", NextNodeNameList[i]);
								nodeMap.put("nodetype", "E");
									// 路由名称
								nodeMap.put("routename",NextRouteNameList[i]);
								nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]));
								nodeMap.put("ifselectuser", "0");
								nodeMap.put("nodetransacttype", "1");								
								obj.paramMap.put(NextNodeList[i], nodeMap);	
						}						
						else {							
							HashMap nodeMap = new HashMap();
							nodeMap.put("nodeid",NextNodeList[i]);
							nodeMap.put("nodename", NextNodeNameList[i]);
							nodeMap.put("routeseq", new Integer(NextRouteSeqList[i]) );
							nodeMap.put("nodetype", NextNodeTypeList[i]) ;
								// 路由名称
							nodeMap.put("routename", NextRouteNameList[i] );
							char cTraceValue = NextNodeList[i].charAt(NextNodeList[i].indexOf("_") + 1);
							String ifselectuser;
							// 该节点是否曾经过
							if (StringUtils.isPartOf(FlowTrace,	NextNodeList[i], ";")) {
								// 节点可以重复经过
								if (NextNodeRepeaterSignList[i].equals("0")) {
									ifselectuser = "1";
								}
								else {
									// 节点办理人不可被修改
									if (NextNodeUsersAssignList[i].equals("2")) {
										ifselectuser = "0";
									}
									else {
										ifselectuser = isLastUser?"1":"0";
									}
								}
							}
							else {
								// 节点第一次经过
								if (NextNodeUsersAssignList[i].equals("2")) {
									ifselectuser = "0";
								}
								else {
									ifselectuser = isLastUser?"1":"0";
								}
							}
							nodeMap.put("ifselectuser", ifselectuser );
							nodeMap.put("nodetransacttype",NextNodeTransactTypeList[i]);
							obj.paramMap.put(NextNodeList[i], nodeMap);	
						}
					}
					return obj;
				}
			}

			else {
				// Any other status returns sign 0 with an empty paramMap and no tip.
				return obj;
			}
		}
		catch (Exception e) {
			// The error is logged and then rethrown unchanged, so the caller still sees the
			// failure.
			WfLog.runtimeException(this, "getNextNodeList", e);
			throw e;
		}
	}

	/**
	 * Binds every parameter as a string in order and returns one Vector of column strings per row.
	 * SQL NULL stays null. No rows gives an empty Vector, not null. The statement and result set
	 * are closed here, but the connection stays open for the caller.
	 */
	private Vector queryRows(String sql, Connection cn, String[] params) throws Exception {
		PreparedStatement ps = cn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			Vector rows = new Vector();
			while (rs.next()) {
				Vector row = new Vector();
				for (int c = 1; c <= cols; c++) {
					row.addElement(rs.getString(c));
				}
				rows.addElement(row);
			}
			return rows;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
	}
}
