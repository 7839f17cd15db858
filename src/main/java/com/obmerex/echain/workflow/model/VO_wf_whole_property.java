package com.obmerex.echain.workflow.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  It stores all workflow properties [ wf_def ] into object.
 *  It associates with VO_wf_node_property.
 *
 */
public class VO_wf_whole_property implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String WFID;//p.	WFID流程定义表ID
	public String WFName;//p. WFName	流程名称
	public String WFSign;//p. WFSign	流程标识
	public String WFType;//p. WFType	流程类型
	public String WFStatus;//p. WFStatus	流程状态若值为“已发布”则不可编辑
	public String WFVer;//p. WFVer	流程版本
	public String WFAppID;//p. WFAppID	应用ID（自动化告知功能不使用，仅保留）
	public String WFAppName;//p. WFAppName	应用名称（自动化告知功能不使用，仅保留）
	public String WFMainFormID;//p.	（自动化告知功能不使用，仅保留）
	public String WFMainFormFileds;//p. WFMainFormFileds	主控单元数据字段（自动化告知功能不使用，仅保留）
	public String WFAdmin;//p. WFAdmin	流程管理控制
	public String WFReaders;//p. WFReaders	流程阅读控制
	public String WFInitiators;//p. WFInitiators	流程发起控制
	public String WFCondition;//p. WFCondition	用于记录流程设置信息（自动化告知功能不使用，仅保留）
	public String WFTimelimitNotification;//p. WFTimelimitNotification	告知流程进度是否需要短信告知（自动化告知功能不使用，仅保留）
	public String WFDurationTime;//p. WFDurationTime	流程耗时
	public String WFTimelimitEfficient;//p. WFTimelimitEfficient	流程超时短信提醒时间
	public String WFTimelimitRepeat;//p. WFTimelimitRepeat	流程超时后督办次数
	public String WFTimelimitRepeatTimes;//p. WFTimelimitRepeatTimes	流程耗时处理逻辑
	public String overduetreat;
	public String overdueext;
	public String WFAgent;//p. WFAgent	是否允许代理人
	public String WFChange;//p. WFChange	是否允许改签
	public String WFAgain;//p. WFAgain	是否允许改回
	public String WFRecall;//p. WFRecall	是否允许撤回
	public String WFReturnBack;//p. WFReturnBack	是否允许回退
	public String WFHangup;//p. WFHangup	是否允许挂起
	public String WFWake;//p. WFWake	是否允许唤醒
	public String WFJump;//p. WFJump	是否允许跳转
	public String WFUrge;//p. WFUrge （自动化告知功能不使用，仅保留）
	public String DelAfterEnd;//p. DelAfterEnd	是否在结束后删除流程记录或将其隐藏
	public String ReadersAfterEnd;//p. ReadersAfterEnd	是否拥有批语回复功能
	public String WFCreateTime;//p. WFCreateTime	创建时间
	public String WFEditTime;//p. WFEditTime	最近一次更改时间
	public String WFFirstNodeDocID;//p. WFFirstNodeDocID	第一个节对应的文档名称
	public String WFIN;//p. WFIN	（自动化告知功能不使用，仅保留）
	public String WFOUT;//p. WFOUT	（自动化告知功能不使用，仅保留）
	public String author;//p. author	流程的作者（自动化告知功能不使用，仅保留）
	public String depid;
	public String orgid;
	public String sysid;
	public String ver;
	
	public String appextclass = null;//工作流应用扩展
	public String ywxxpage;//业务信息页面
	/**
	 * All the collections start empty rather than null, so callers can add to them at once; the
	 * String fields start as null.
	 */
	public HashMap hmWFVar = new HashMap();//p. hmWFVar	工作流变量	
	public HashMap hmWFVarEMPContextMap = new HashMap();
	/**
	 * Raw List, so the element type is not enforced here.
	 */
	public List nodeList = new ArrayList();//p.	节点列表
	public HashMap hmNodeSign2ID = new HashMap();//p.	用于将节点名称和对应的节点Id映射
	public HashMap hmExNode = new HashMap();//p.	用于节点间的兼容性（自动化告知功能不使用）
	public HashMap hmFlowAppExt = new HashMap();//p.	工作流应用扩展	（自动化告知功能不使用，仅保留）
	/**
	 * A LinkedHashMap keeps insertion order, so work list items are iterated in the order they
	 * were added. A plain HashMap would lose that order.
	 */
	public Map hmWorkListItem = new LinkedHashMap();//p.	流程表单条目列表
	public Map hmAppExtProperty = new HashMap();
}
