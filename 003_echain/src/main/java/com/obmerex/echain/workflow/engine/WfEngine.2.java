package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

public class WfEngine {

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
		EVO obj = new EVO();
		try {
			int wfNextNodeSetFlag = wfNextNodeSetFlag(vo, cn);
			if (wfNextNodeSetFlag == 0) {
				obj.setSign(1);
				obj.setTip("查找后续路由时出现异常，请检查您的工作流设置是否正常！");
			} else if (wfNextNodeSetFlag == 1) {
				obj = wfRouterDirect(vo, cn);
			} else if (wfNextNodeSetFlag == 9) {
				obj = webControlNodeSubmit(vo, cn);
			} else if (wfNextNodeSetFlag == 8) {
				routeRunscript(vo, true, cn);
				obj = wfEndWFWholeDocSubmit(vo, cn); // 结束流程;
			} else {
				obj.setSign(1);
				obj.setTip("未知的异常，请检查您的工作流设置是否正常！");
			}
			return obj;
		} catch (Exception e) {
			// Any other exception type skips the route scan and is rethrown unchanged.
			if (e instanceof WFException) {
				// The node property is cached on vo so that later lookups reuse it.
				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
					vo.setUserObject(wnp);
				}
				// Every route to a matching exception node runs that node's scripts, not just the
				// first match.
				Iterator it = wnp.hmNodeRouteProperty.keySet().iterator();
				boolean hasExceptionRoute = false;
				while (it.hasNext()) {
					String key = (String) it.next();
					VO_wf_node_route_property wnrp = (VO_wf_node_route_property) wnp.hmNodeRouteProperty.get(key);
					String NextNodeID = wnrp.NodeRouterNodeID;

					// An exception-handling node is one whose ID has no "_" and starts with "x",
					// or whose first "_" is followed by "x"; for example "n_x1" qualifies, while
					// "a_b_x" does not, because its first "_" is followed by "b".
					if ((NextNodeID.indexOf("_") == -1 && NextNodeID.indexOf("x") == 0) || (NextNodeID.indexOf("_") != -1 && NextNodeID.indexOf("_") == NextNodeID.indexOf("_x"))) { // 异常处理节点;
						String appsign = wnrp.AppSign;
						if (appsign != null && !"".equals(appsign)) {
							// 异常类名,与完整名称或不加包的名称比较;
							String exceptionName = e.getClass().toString();

							// An AppSign of "Exception" matches any WFException. Otherwise the
							// text after the last "." of the class string, such as "WFException",
							// is compared.
							if ("Exception".equals(appsign) || exceptionName.equals(appsign) || exceptionName.substring(exceptionName.lastIndexOf(".") + 1).equals(appsign)) {

								// --------------------- 执行节点的脚本
								// -----------------//

								VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
								String NodeClassName = wnp1.ClassName;
								String NodeMethod = wnp1.Method;
								String NodeRunscript = (wnp1.NodeRunscript == null) ? "" : wnp1.NodeRunscript;

								if (NodeClassName != null && !NodeClassName.equals("") && NodeMethod != null && !NodeMethod.equals("")) {
									try {
										// Failures of the node's class method are logged and
										// swallowed, so the remaining routes are still processed.
										Reflector.dynamicInvoke(NodeClassName, NodeMethod, vo);
									} catch (Exception e1) {
										WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
									}
								}

								if (NodeRunscript != null && !NodeRunscript.equals("")) {
									// The script text becomes a method body, and vo is passed in
									// as obj.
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
				if (!hasExceptionRoute) {
					throw e;
				} else {
					obj.setSign(2);
					if (obj.getTip() == null || "".equals(obj.getTip())) {
						obj.setTip("发生异常，但找到了异常处理节点进行处理!");
					}
					obj.setNextNodeID("异常处理");
					obj.setNextNodeName("异常处理");
					obj.setNextNodeUser("异常处理");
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
		String NextNodeID = vo.getNextNodeID();
		// 流程结束
		if (NextNodeID != null && NextNodeID.equals("WFEND")) {
			return 8;
		}

		try {
			// 如果指定下一结点,直接传递,路由分单路由多路由由引擎控制返回
			if (NextNodeID != null && !NextNodeID.equals("") && !NextNodeID.equals("null")) {
				// An ID containing "@" is passed to the router without a type lookup.
				if (NextNodeID.lastIndexOf("@") != -1) {
					return 1;
				}
				// This reads the character after the first "_", or the first character when there
				// is none, since -1 + 1 = 0. For "n_a3" it gives 'a'. An ID ending in "_" makes
				// charAt throw, which is logged and rethrown below.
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
				VO_wf_node_property wnp = (VO_wf_node_property) vo.getUserObject();
				if (wnp == null) {
					wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
					vo.setUserObject(wnp);
				}
				HashMap hm = wnp.hmNodeRouteProperty;
				if (hm.size() > 1) {
					String NodeID = vo.getNodeID();
					if (NodeID != null && NodeID.length() > 3) {
						char nodetype = NodeID.charAt(NodeID.indexOf("_") + 1);
						if (nodetype == 'c') {
							// 以下算法是针对多路由的情况,算出所有数据结点,有多个有效时默认选第一个
							WfLog.log(2, "【INFO】自动节点后续存在" + hm.size() + "个路由，执行判断符合条件的路由");
							String NodeIDtmp = vo.getNodeID();
							// getNextNodeList reads the node ID from vo, so it is swapped to the
							// cached node's ID and restored afterwards.
							vo.setNodeID(wnp.NodeID);
							EVO evotmp = getNextNodeList(vo, cn);
							vo.setNodeID(NodeIDtmp);
							WfLog.log(2, "【INFO】计算返回符合条件的路由数:" + evotmp.paramMap.size());
							// The failure is recorded on vo, but 1 is still returned, so the
							// caller goes to wfRouterDirect.
							if (evotmp.getSign() == 1 || evotmp.paramMap.size() < 1) {
								vo.setSign(1);
								vo.setTip("无法获取下一节点信息");
								return 1;
							}
							// 多个路由情况,绑定后续节点填充[下一节点]字段,
							else if (evotmp.paramMap.size() > 1) {
								// The "first" route is whichever key the HashMap yields first, so
								// no order among routes is guaranteed.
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
					// With several routes from a node that is not of type 'c', NextNodeID stays
					// unset and the router decides.
					return 1;
				} else if (hm.size() == 1) {
					VO_wf_node_route_property wnrp = wnp.getDefaultRouteProperty();
					vo.setNextNodeID(wnrp.NodeRouterNodeID);
					// Here the type comes from the route's NodeType, not from the ID prefix.
					if (wnrp.NodeType.equals("E")) {
						return 8;
					}
					if (wnrp.NodeType.equals("C")) {
						return 9;
					}
					return 1;
				}
			}
			// Reached only when the current node has no routes.
			return 0;
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfNextNodeSetFlag", e);
			throw e;
		}
	}

}
