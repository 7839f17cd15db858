package com.obmerex.echain.workflow.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * It stores worklflow node properties( wf_node_property ) 
 * into object.It associates with VO_wf_node_route_property,VO_wf_node_field_property,VO_wf_node_action_property.
 * 
 *
 */
public class VO_wf_node_property implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String WFID;//p.	流程定义表ID
	public String WFName;//p.	流程名称
	public String WFSign;//p.	流程标识
	public String NodeID;//p.	节点ID
	public String NodeSign;//p.	节点标识
	public String NodeType;//p.	节点类型，包括开始、串行、并行1、同步、会签2、抄送、意见3、跳转、集成、entry、exit、若使用了子流程，存为“子流程”
	public String NodeName;//p.	节点名称
	public String NodeDescription;//p.	节点说明
	public String NodeFormID;//p.	表单ID（自动告知功能不使用）
	public String NodeRouterType;//p.	与路由之间关系0或””为路由在节点右侧1为路由在节点下方2为与后续节点直接缠绕
	public String NodePowerControl;//p.	功能对应的权限列表
	public String NodeItemListIn;//p.	进入条件
	public String NodeItemContentIn;//	进入条件内容，包含暂未启用
	public String ClassName;//p.	工作流类名（自动告知功能不使用）
	public String Method;//p.	方法名（自动告知功能不使用）
	public String NodeRunscriptSign;//p.	所选脚本的类型0:不启用1:预先执行2:滞后执行
	public String NodeRunscript;//p.	进入该节点时执行的脚本
	public String NodeReturnReceiptScope;//p.	返回列表中的已起草应该判断代理人配置还是用户自己配置
	public String NodeUseSubWF;//p.	是否使用子流程
	public String SubWFID;//p.	如果使用子流程，子流程定义表ID
	public String NodeFreeFlowSign;//p.	是否启用自由流
	public String NodeAnnounceSet;//p.	是否启用信息发布1启用0不启用
	public String NodeAnnounceUser;//p.	以逗号分开的信息发布用户ID串
	public String NodeTransactType;//p.	节点类型。0为抄送节点。1为分发节点。2为竞争节点。3为串行简单分发。4为并行简单分发。5意见节点。6为集成分发。7被集成节点。8抄送节点集成,9抄送简单分发
	public String NodeTransferCondition;//p.	分发节点之间的条件
	public String NodeEditControl;//p.	是否允许同时处理多笔流程
	public String NodeReadersControl;//p.	阅读权限
	public String NodeReadersList;//p.	隶属于阅读权限的项目列表
	public String NodeUsersAssign;//p.	允许节点处理人修改,0为不允许修改 1为复选 2为单选
	public String NodeUsersList;//p.	节点列表
	public String NodeUsersCompute;//p.	处理人背景计算用脚本
	public String RepeaterSign;//p.	重复节点标记 0 表示不是重复节点1 表示如果北分发节点分发给多人处理而该节点被重复处理，如果发现没有处理完成，直接返回2 表示如果北分发节点分发给多人处理而该节点被重复处理，如果发现没有处理完成，一直等待完成后同步
	public String NodeToDoNotice;//p.	是否通知处理
	public String NodeVicarSet;//p.	是否允许代理人
	public String NodeRecallSet;//p.	是否允许撤回
	public String NodeChangeSet;//p.	是否允许改签
	public String NodeReturnBackSet;//p.	是否允许改回 0不允许 1允许 2允许，但是自动处理
	public String NodeJumpSet;//p.	是否允许跳转
	public String NodeCallBackSet;//p.	是否允许召回
	public String NodeUrgeSet;//p.	是否允许发起催办（自动化告知功能不使用）
	public String NodeAssist;//p.	是否允许发起协办
	public String NodeGather;
	public String NodeVirEnd;//p.	是否启用虚拟结束节点，如果启用则提交当前节点后直接结束流程
	public boolean isMeetingSign = false;
	public String NodeTimelimitNotification;//p.	节点待办是否超时短信告知节点
	public String NodeDurationTime;//p.	节点时限
	public String NodeTimelimitEfficient;//p.	节点超时增效，即用于对节点执行进行十分紧急的告知
	public String NodeTimelimitRepeat;//p.	超时后是否重复告知，如果重复则，一天一次
	public String NodeTimelimitRepeatTimes;//p.	超时重复次数
	public String NodeAfterDuration;//p.	待办后续操作
	public String OverDueExt;//p.	超时处理扩展类名（自动化告知功能不使用）
	public String awoketype;//p.	重复叫醒节点叫醒的时间单元
	public String DefaultNodeRouterNodeID;//p.	默认路由id
	public float NodeWeigh;//p.	节点权重
	public int NodeLevel;//p.	节点层次
	public String taskstrategy;//p.	节点的处理策略
	public String ywxxpage;//p.	业务信息页面
	public boolean isFirstNode = false;//p.	是否是第一个节点
	/**
	 * Raw maps: route keys must be String and values VO_wf_node_route_property, or the casts in
	 * the lookup methods throw ClassCastException.
	 */
	public HashMap hmNodeRouteProperty = new HashMap();//p.	路由属性
	public HashMap hmNodeFieldProperty = new HashMap();//p.	字段权限属性
	public HashMap hmNodeActionProperty = new HashMap();//p.	脚本动作属性（自动告知功能不使用）
	public Map hmAppExtProperty = new HashMap();	
	
	/**
	 * Uses DefaultNodeRouterNodeID when it is set. Otherwise it returns the first route the
	 * HashMap iterator yields, and that order is not insertion order, so with several routes the
	 * choice is not fixed. When the map is null or empty it returns a new empty route rather than
	 * null.
	 */
	public VO_wf_node_route_property getDefaultRouteProperty() {
		
		// When a default id is set but matches no route, the result is an empty route; there is no
		// fallback to the first route in the map.
		if( DefaultNodeRouterNodeID != null && DefaultNodeRouterNodeID.length() > 0 )
		{
			return getRouteProperty( DefaultNodeRouterNodeID );
		}
		
		VO_wf_node_route_property wnrp = new VO_wf_node_route_property();
		
		if( this.hmNodeRouteProperty == null || this.hmNodeRouteProperty.isEmpty() )
			return wnrp;
		
		Iterator it = hmNodeRouteProperty.keySet().iterator();
		if( it.hasNext() )
		{
			String RouteID = (String)it.next();
			wnrp = (VO_wf_node_route_property)hmNodeRouteProperty.get( RouteID );
		}
		
		return wnrp;
	}
	
	/**
	 * Scans every route and compares its NodeRouterNodeID, not the map key, with the argument. A
	 * null argument or no match yields a new empty object, so callers should check its fields for
	 * null instead of the reference.
	 */
	public VO_wf_node_route_property getRouteProperty( String NodeRouterNodeID )
	{
		VO_wf_node_route_property wnrp = new VO_wf_node_route_property();
		
		if( this.hmNodeRouteProperty == null || this.hmNodeRouteProperty.isEmpty() )
			return wnrp;
		
		Iterator it = hmNodeRouteProperty.keySet().iterator();
		boolean bMatch = false;
		while( it.hasNext() )
		{
			String RouteID = (String)it.next();
			wnrp = (VO_wf_node_route_property)hmNodeRouteProperty.get( RouteID );
			String s = wnrp.NodeRouterNodeID;
			if( s!=null && NodeRouterNodeID != null && s.equals( NodeRouterNodeID ) )
			{
				bMatch = true;
				break;
			}
		}
		// Needed because after a loop with no match, wnrp still holds the last route visited.
		if( bMatch )
			return wnrp;
		else
			return new VO_wf_node_route_property();
	}
}
