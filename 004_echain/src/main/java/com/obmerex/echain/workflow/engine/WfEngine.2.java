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
     * 提交到下一节点
     */
    public EVO submitNextNode(EVO vo, Connection cn)
    throws Exception {
        EVO obj = new EVO();
        try {
            // 0 means no following route, 1 direct routing, 8 end of flow and 9 a control node.
            int wfNextNodeSetFlag = this.wfNextNodeSetFlag(vo, cn);
            if(wfNextNodeSetFlag == 0) {
                //无法找到后续路由
                obj.setSign(1);
                obj.setTip("查找后续路由时出现异常，请检查您的工作流设置是否正常！");
            }
            else if(wfNextNodeSetFlag == 1) {
                obj = this.wfRouterDirect(vo, cn);
            }
            else if(wfNextNodeSetFlag == 9) {
            	obj = this.webControlNodeSubmit(vo, cn);
            }
            else if(wfNextNodeSetFlag == 8) {
                //路由到WFEND，或终点则表示流程到达终点，提交整个单据
                this.routeRunscript(vo, true, cn);
                obj = this.wfEndWFWholeDocSubmit(vo, cn);
            }
            else {
                obj.setSign(1);
                obj.setTip("未知的异常，请检查您的工作流设置是否正常！");
            }
        }
        catch(Exception e) {
        	if(e instanceof WFException) {//节点出现了WF异常
        	    //查找后面的异常处理节点
        	    Iterator hmkey;
        	    // Caches the node property on vo so later lookups skip WFCache.
        	    VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
                if(wnp == null) {
                    wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                    vo.setUserObject(wnp);
                }
                
                hmkey = wnp.hmNodeRouteProperty.keySet().iterator();
                boolean hasExceptionRoute = false;
                while(hmkey.hasNext()) {
                    String key = (String)hmkey.next();
                    VO_wf_node_route_property wnrp = (VO_wf_node_route_property)wnp.hmNodeRouteProperty.get(key);
                    String NextNodeID = wnrp.NodeRouterNodeID;
                    // A route leads to an exception handler when its target ID has no "_" and
                    // starts with "x", or when its first "_" is directly followed by "x", so both
                    // "x3" and "p1_x3" match but "p1_a2" does not.
                    if((NextNodeID.indexOf("_") == -1 && NextNodeID.indexOf("x") == 0) || (NextNodeID.indexOf("_") != -1 && NextNodeID.indexOf("_") == NextNodeID.indexOf("_x"))) {
                        //此节点为异常处理节点
                        String appsign = wnrp.AppSign;
                        if(appsign == null || "".equals(appsign)) {
                            continue;
                        }
                        String exceptionName = e.getClass().toString();
                        // The route's AppSign "Exception" matches any thrown exception. Otherwise
                        // it must equal getClass().toString(), which has the form "class
                        // a.b.Name", or the simple name after the last dot.
                        if("Exception".equals(appsign) || exceptionName.equals(appsign) || exceptionName.substring(exceptionName.lastIndexOf(".") + 1).equals(appsign)) {
                            //此为异常处理节点
                            VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
                            
            	                String NodeClassName1 = wnp1.ClassName;
            	    	    	String NodeMethod1 = wnp1.Method;
            	    	    	String NodeRunscript = wnp1.NodeRunscript;

        		                if(NodeRunscript == null) {
        		                    NodeRunscript = "";
        		                }
        		                
        		                //执行节点配置的类方法
        		                if(NodeClassName1 != null && !NodeClassName1.equals("") && NodeMethod1 != null && !NodeMethod1.equals("")) {
            						// A failing handler method is logged and swallowed so the
            						// remaining handlers still run.
            						try {
                			                Reflector.dynamicInvoke(NodeClassName1, NodeMethod1, vo);
            						}
                			        catch(Exception e1) {
                			        	WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
            						}
        		                }
        		                
        		                //执行节点配置的脚本
        		                if(NodeRunscript != null && !NodeRunscript.equals("")) {
        		                	// The script is wrapped as the body of invoke, so inside it
        		                	// the EVO is reachable as obj.
        		                	String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + NodeRunscript + "}";
        		                    try {
        		                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
        		                    }
        		                    catch(Exception e1) {
        		                        WfLog.log(4, "【Error】动态执行脚本出现异常");
        		                        WfLog.log(4, NodeRunscriptBody);
        		                    }
        		                }
        		
        		                // The loop does not stop at the first match, so every matching
        		                // handler node runs. The route counts as handled even if its class
        		                // method or script failed.
        		                hasExceptionRoute = true;
                        }
                    }
                }
                
                if(hasExceptionRoute) {
                    obj.setSign(2);
                    // Keeps a tip that was already set and only fills in the default one.
                    if(obj.getTip() == null || "".equals(obj.getTip()))
                        obj.setTip("发生异常，但找到了异常处理节点进行处理!");
                    obj.setNextNodeID("异常处理");
                    obj.setNextNodeName("异常处理");
                    obj.setNextNodeUser("异常处理");
                }
                else {
                    // No handler route matched, so the WFException propagates; any other exception
                    // type always propagates.
                    throw e;
                }
        	}
        	else {
        	    throw e;
        	}
        }
        
        return obj;
    }
    
	/**
	 * 设置标识方便下步处理
	 * @return int 状态
	 */
	private int wfNextNodeSetFlag(EVO vo, Connection cn)
	throws Exception
    {

        String NextNodeID = vo.getNextNodeID();
        //NextNodeID是WFEND,返回状态8，没有警告
        if(NextNodeID != null && NextNodeID.equals("WFEND")) {
            return 8;
        }
        
        try {
            // An empty string or the literal text "null" also counts as no next node chosen.
            if(NextNodeID == null || NextNodeID.equals("") || NextNodeID.equals("null")) {
                //没有设置路由
                VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
                if(wnp == null) {
                    wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                    vo.setUserObject(wnp);
                }
                HashMap hm = wnp.hmNodeRouteProperty;
                if(hm.size() > 1) {
                    //有多个路由，判断是不是自动节点，自动节点，通过调用获取下一节点列表search判断符合条件的路由，有多个的时候选择其一；1个时通过此方法自动跳转下去。
                    String NodeID = vo.getNodeID();
                    // The type letter is the character after the first "_". Without a "_", indexOf
                    // returns -1 and the first character is used, e.g. "p1_c5" gives 'c'.
                    if (NodeID != null && NodeID.length() > 3) {
                        char nodetype = NodeID.charAt(NodeID.indexOf("_") + 1);
                        if (nodetype == 'c') {
                            WfLog.log(2, "【INFO】自动节点后续存在" + hm.size() + "个路由，执行判断符合条件的路由");
                            String NodeIDtmp = vo.getNodeID();
                            // getNextNodeList runs against the property's own node ID. Afterwards
                            // the next-node user is cleared and the caller's node ID is restored.
                            vo.setNodeID(wnp.NodeID);
                            EVO evotmp = this.getNextNodeList(vo, cn);//计算要返回的路由
                            vo.setNextNodeUser("");
                            vo.setNodeID(NodeIDtmp);

                            WfLog.log(2, "【INFO】计算返回符合条件的路由数:"+evotmp.paramMap.size());
                            if(evotmp.getSign() != 1) {
                                if (evotmp.paramMap.size() >= 1) {
                                    // Takes the first key the map's iterator yields. This returns
                                    // 1 without checking the chosen node's type, unlike the
                                    // single-route branch.
                                    if(evotmp.paramMap.size() > 1) {//多个路由，返回多个路由后，选择其一
                                        Iterator it = evotmp.paramMap.keySet().iterator();
                                        if(it.hasNext()) {
                                            NextNodeID = (String)it.next();
                                            HashMap nodeMap = (HashMap)evotmp.paramMap.get(NextNodeID);
                                            vo.setNextNodeID(NextNodeID);
                                            // Falls back to the node name when the route has no
                                            // name of its own.
                                            String NextNodeName = (String)nodeMap.get("routename");
                                            if(NextNodeName == null || NextNodeName.equals(""))
                                            	NextNodeName = (String)nodeMap.get("nodename");
                                            vo.setNextNodeName(NextNodeName);
                                            WfLog.log(2, "【INFO】多个路由中选其一，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);
                                        }

                                        return 1;
                                    }
                                    else if (evotmp.paramMap.size() == 1) {//单个路由，默认此路由
                                        Iterator it = evotmp.paramMap.keySet().iterator();
                                        if(it.hasNext()) {
                                            NextNodeID = (String)it.next();
                                            HashMap nodeMap = (HashMap)evotmp.paramMap.get(NextNodeID);
                                            vo.setNextNodeID(NextNodeID);
                                            String NextNodeName = (String)nodeMap.get("routename");
                                            if(NextNodeName == null || NextNodeName.equals(""))
                                            	NextNodeName = (String)nodeMap.get("nodename");
                                            vo.setNextNodeName(NextNodeName);
                                            WfLog.log(2, "【INFO】单个路由，NextNodeID=" + NextNodeID + ";NextNodeName=" + NextNodeName);

                                            // Uses the same type rules as the explicit-ID path
                                            // below.
                                            char nextnodetype = NextNodeID.charAt(NextNodeID.indexOf("_") + 1);
                                            if (nextnodetype == 'e') {
                                                return 8;
                                            }
                                            else if (nextnodetype == 'a') {
                                                return 1;
                                            }
                                            else if (nextnodetype == 'c') {
                                                return 9;
                                            }
                                            else {
                                                VO_wf_node_property wnp1 = WFCache.getInstance().getNodeProperty(NextNodeID);
                                                if (wnp1.NodeType.equals("E")) {
                                                    return 8;
                                                }
                                                else if (wnp1.NodeType.equals("C")) {
                                                    return 9;
                                                }
                                                else {
                                                    return 1;
                                                }
                                            }
                                        }

                                        return 1;
                                    }
                                }
                                else {//没有路由
                                    // The failure is recorded only on vo, and execution goes on to
                                    // the return 1 below.
                                    vo.setSign(1);
                                    vo.setTip("无法获取下一节点信息");
                                }
                            }
                            else {//没有路由，提示错误
                                vo.setSign(1);
                                vo.setTip("无法获取下一节点信息");
                            }
                        }
                        else {
                        	return 1;
                        }
                    }
                    else {
                    	return 1;
                    }
                    
                    return 1;
                }
                else if(hm.size() == 1) {
                    // With exactly one route, the route's own NodeType decides the flag.
                    VO_wf_node_route_property wnrp = wnp.getDefaultRouteProperty();
                    vo.setNextNodeID(wnrp.NodeRouterNodeID);
                    if(wnrp.NodeType.equals("E")) {
                        return 8;
                    }
                    else if(wnrp.NodeType.equals("C")) {
                        return 9;
                    }
                    else {
                        return 1;
                    }
                }
                else {
                    //说明无下后处理路由
                    return 0;
                }
            }
            
            //NextNodeID是个路由对象的ID
            else if(NextNodeID.lastIndexOf("@") != -1) {
                return 1;
            }
            
            //根据节点类型判断
            char nodetype = NextNodeID.charAt(NextNodeID.indexOf("_") + 1);
            if(nodetype == 'e') {
                return 8;
            }
            else if(nodetype == 'a') {
                return 1;
            }
            else if(nodetype == 'c') {
                return 9;
            }
            else {
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);
                if(wnp.NodeType.equals("E")) {
                    return 8;
                }
                else if(wnp.NodeType.equals("C")) {
                    return 9;
                }
                else {
                    return 1;
                }
            }
        }
        catch(Exception e) {
            // Logs where the error happened, then rethrows it unchanged to submitNextNode.
            WfLog.runtimeException(this, "wfNextNodeSetFlag", e);
            throw e;
        }
    }

}
