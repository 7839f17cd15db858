package com.obmerex.echain.workflow.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * It stores node Route properties( wf_node_route_property ) into object.
 * It nests to VO_wf_node_property.
 *
 */
public class VO_wf_node_route_property implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String NodeID;//p.	节点ID
	public String WFID;//p.	流程定义表ID
	public String RouteID;//p.	路由记录ID
	public String RouteName;//p.	路由说明
	public String RouteCondition;//p.	条件设置
	public String RouteItemListIn;//p.	进入条件（自动化告知功能不使用）
	public String RouteItemContentIn;//p.	进入条件内容（自动化告知功能不使用）
	public String ClassName;//p.	工作流类名（自动化告知功能不使用）
	public String Method;//p.	方法名（自动化告知功能不使用）
	public String RouteRunscriptSign;//p.	所选脚本的类型（0:不启用1:预先执行2:滞后执行）（自动化告知功能不使用）
	public String RouteRunscript;//p.	路由穿越时执行的脚本（自动化告知功能不使用）
	/**
	 * VO_wf_node_property.getRouteProperty matches on this field rather than RouteID. When two
	 * routes share a value, the lookup returns whichever one the map iterates first.
	 */
	public String NodeRouterNodeID;//p.	路由节点id
	public String AppSign;//p.	应用标志（自动化告知功能不使用）
	public String SPStatus;//p.	处理状态（0,没有处理,1:条件判断后是真,2:条件判断后是假,3无条件）
	public String NodeType;//p.	路由节点类型
	public String NodeName;//p.	路由节点名称
	public String NodeUsersAssign;//p.	路由节点指定人员（0,不强制指定1:强制指定,2:边下边交换）
	public String NodeUsersList;//p.	route节点的人员
	public String RepeaterSign;//p.	重复处理标记（0，路由记录不重复处理1:重复处理,2:边下边交换处理）
	public String NodeTransactType;//p.	路由节点类型
	public String RouteSeq;//p.	无论如何判断都不成功的记录
	/**
	 * Unlike the other fields this map is created with the object, so it is never null on a new
	 * instance; the String fields all start as null.
	 */
	public Map hmAppExtProperty = new HashMap();
}
