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
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WfEngine {

  // 获取下一节点信息
  public EVO getNextNodeList(EVO vo, Connection cn) throws Exception {
	  
	  // Builds the choice of next nodes for the current user at NodeID. It also fills vo with
	  // instance fields such as job name, app id and form data, which the caller may read
	  // afterwards.
	  EVO obj = new EVO();
	  // Sign 0 means a normal result or a finished instance, sign 1 means the caller is not a
	  // handler, and sign 2 means routes were relaxed.
	  obj.setSign(0);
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
		  // The elementAt indexes below follow the select list order 0 to 14. Reordering or adding
		  // columns shifts every index.
		  Vector vecData = queryWithParams(SqlStr, cn, new String[] { InstanceID, NodeID });
		  if( vecData==null || vecData.isEmpty() ) {
			  // No joined instance and node row exists, which is reported as an already finished
			  // instance rather than as an error.
			  obj.setSign(0);
			  obj.setTip("该实例已办结");
			  return obj;
		  }
		  else {
			  Vector vecRow = (Vector)vecData.elementAt(0);
			  // CurrentNodeUser is a ";"-separated list, and the caller must be one of its members
			  // to get any routes.
			  if( !StringUtils.isPartOf((String)vecRow.elementAt(10), vo.getCurrentUserID(), ";") ) {
				  obj.setSign(1);
				  obj.setTip("非当前节点办理人");
				  return obj;
			  }
			  else {
				  String IsWFSet = (String)vecRow.elementAt(1);
				  String WFStatus = (String)vecRow.elementAt(2);
				  vo.setBizseqno((String)vecRow.elementAt(0));
				  vo.setJobName((String)vecRow.elementAt(3));
				  vo.setAppID((String)vecRow.elementAt(4));
				  vo.setWFAdmin((String)vecRow.elementAt(5));
				  vo.setAppSign((String)vecRow.elementAt(6)); 
				  vo.setSPStatus((String)vecRow.elementAt(7)); 
				  String FlowTrace = ((String)vecRow.elementAt(8)).trim();
				  vo.setFormdata( vecRow.elementAt(9)==null ? "":((String)vecRow.elementAt(9)).trim() );
				  
				  // A node row flagged "1" as last user is what allows ifselectuser "1" on the
				  // routes below.
				  if( vecRow.elementAt(11)!=null && vecRow.elementAt(11).toString().equals("1") ) {
					  isLastUser = true;
				  }
				  //Send Status maybe only If Status={'0'或'5'}
				  if( WFStatus==null || !(WFStatus.equals("0") || WFStatus.equals("5")) ) {
					  // For any status other than "0" or "5", the result keeps sign 0, no tip and
					  // an empty paramMap.
					  return obj;
				  }
				  //Next Node Default Next NodeID
				  else if( (String)vecRow.elementAt(12) != null && ((String)vecRow.elementAt(12)).length()>0 ) {
					  // A next node preset on the instance row overrides the configured routes.
					  // Its user is passed with a "U." prefix.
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
					  // Free routing always offers exactly two choices: continue to another step
					  // or end.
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
					  // The node configuration is cached on vo, so later calls with the same vo
					  // skip the cache lookup.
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
					  Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();
					  String key = "";
					  while( it.hasNext() ) {
						  key = (String)it.next();
						  VO_wf_node_route_property wnrp = (VO_wf_node_route_property)wnp.hmNodeRouteProperty.get(key);
						  //排除以x、f开头的节点
						  String NodeRouterNodeID = wnrp.NodeRouterNodeID;
						  // Only the part after the first underscore is tested, so "12_x3" becomes
						  // "x3" and is excluded, while "12_a3" is kept; IDList still receives the
						  // full id.
						  if( NodeRouterNodeID.indexOf("_")!=-1 ) {
							  NodeRouterNodeID = NodeRouterNodeID.substring(NodeRouterNodeID.indexOf("_")+1);
						  }
						  if( NodeRouterNodeID.indexOf("x")!=0 && NodeRouterNodeID.indexOf("f")!=0 ) {
							  routename = (wnrp.RouteName==null || wnrp.RouteName.equals("")) ? wnrp.NodeName : wnrp.RouteName;
							  RouteNameList +=";"+routename;
							  // Missing, empty or literal "null" sequences become "1"; any other
							  // non-numeric value makes the later new Integer call throw
							  // NumberFormatException.
							  key = (wnrp.RouteSeq==null) ? "1" : ((wnrp.RouteSeq.equals("")) ? "1" : (wnrp.RouteSeq.equals("null") ? "1" : wnrp.RouteSeq));
							  RouteSeqList +=";"+key;
							  NameList += ";"+wnrp.NodeName;
							  IDList += ";"+wnrp.NodeRouterNodeID;
							  NodeTypeList += ";"+wnrp.NodeType;
							  NodeUsersAssignList += ";"+wnrp.NodeUsersAssign;
							  // User lists are joined with "," rather than ";". Index i in every
							  // split array refers to the same route only while no value contains
							  // its own separator.
							  NodeUsersListList += ","+wnrp.NodeUsersList;
							  RepeaterSignList += ";"+wnrp.RepeaterSign;
							  NodeTransactTypeList += ";"+wnrp.NodeTransactType;
						  }
					  }
					  // This drops the leading separator. It needs at least one route to survive
					  // the x/f filter, because an empty list makes substring(1) throw.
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
						  // Router types "3" and "4" offer only the routes whose condition
						  // matches, and more than one may match.
						  boolean ismatch = false;
						  String nextnodeid = vo.getNextNodeID();
						  String nextnodename = vo.getNextNodeName();
						  String nextnodeuser = vo.getNextNodeUser();
						  for( int i = 0; i < NextNodeList.length;i++ ) {
							  // The candidate is written into vo so ISRouteMatch can evaluate it.
							  // The caller's values are saved above and put back after the loop.
							  vo.setNextNodeID(NextNodeList[i]);
							  vo.setNextNodeName(NextNodeNameList[i]);
							  vo.setNextNodeUser(NextNodeUsersListList[i]);
							  if( this.ISRouteMatch(vo,cn) ) {
								  ismatch = true;
								  // End nodes never ask for a user and always use transact type
								  // "1".
								  if( NextNodeTypeList[i]!=null && NextNodeTypeList[i].equals("E") ) {
									  HashMap nodeMap =  new HashMap();
									  nodeMap.put("nodeid",NextNodeList[i]);
									  nodeMap.put("nodename",NextNodeNameList[i]);
									  nodeMap.put("nodetype","E");
									  nodeMap.put("routename",NextRouteNameList[i]);
									  nodeMap.put("routeseq",new Integer(NextRouteSeqList[i]));
			                          nodeMap.put("ifselectuser","0");
									  nodeMap.put("nodetransacttype","1");
									  // paramMap is keyed by node id, so two routes to the same
									  // node leave only the last one.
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
			                          // If the node is already in FlowTrace and RepeaterSign is
			                          // "0", no user choice is offered. Otherwise NodeUsersAssign
			                          // "2" disables it, and any other value offers it only to the
			                          // last user.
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
						  // The default route is consulted only when no conditional route matched.
						  // Its sequence is fixed at 1.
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
						  // With no match and no default route, every route is offered, and sign 2
						  // tells the caller that permissions were relaxed.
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
							  obj.setSign(2);
							  obj.setTip("没有符合条件的路由，为保证流程正常流转，已放开权限！");
						  }
					  }
					  else {
						  // Other router types offer every route that survived the filter, with no
						  // condition check.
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
		  // The exception is logged and rethrown unchanged, so the caller still sees the failure.
		  WfLog.runtimeException(this, "getNextNodeList", e);
		  throw e;
	  }

	  return obj;
  }

  /**
   * Every parameter is bound as a string in array order, and every column is read back as a
   * string. No rows gives an empty Vector, never null.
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
					  // SQL NULL stays a null element, which is why callers check elements such as
					  // formdata before trimming.
					  row.addElement(rs.getString(c));
				  }
				  result.addElement(row);
			  }
		  } finally {
			  // The result set is closed before the statement on every path, including when
			  // reading fails.
			  rs.close();
		  }
	  } finally {
		  ps.close();
	  }
	  return result;
  }
}
