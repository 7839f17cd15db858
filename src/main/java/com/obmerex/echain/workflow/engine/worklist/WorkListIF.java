package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.workflow.engine.EVO;

import java.util.List;
import java.util.Vector;

/**
 * 工作列表接口：WfList 按配置项 worklistclass 创建其实现类。
 * 各列表方法返回EVO的Vector，分页条件为EVO的fromRow、toRow。
 */
public interface WorkListIF {

	/**
	 * 取得用户待签收列表
	 */
	public Vector getUserSignInWorkList(EVO vo);

	/**
	 * 取得用户待办列表
	 */
	public Vector getUserTodoWorkList(EVO vo);

	/**
	 * 取得用户已办列表
	 */
	public Vector getUserDoneWorkList(EVO vo);

	/**
	 * 取得用户抄送列表
	 */
	public Vector getUserAnnounceWorkList(EVO vo);

	/**
	 * 取得用户所有有权限的文件列表
	 */
	public Vector getUserAvailableWorkList(EVO vo);

	/**
	 * 取得异常流程列表
	 */
	public Vector getExceptionWorkList(EVO vo);

	/**
	 * 取得已办结流程列表
	 */
	public Vector getWFStatusEndWorkList(EVO vo);

	/**
	 * 取得用户流程实例列表
	 */
	public Vector getUserWorkList(EVO vo);

	/**
	 * 取得用户发起的流程列表
	 */
	public Vector getUserStartupWorkList(EVO vo);

	/**
	 * 取得任务池列表
	 */
	public Vector getTaskPoolWorkList(EVO vo);

	/**
	 * 取得用户全部待签收列表
	 */
	public Vector getUserAllSignInWorkList(EVO vo);

	/**
	 * 取得用户全部待办列表
	 */
	public Vector getUserAllTodoWorkList(EVO vo);

	/**
	 * 取得用户全部已办列表
	 */
	public Vector getUserAllDoneWorkList(EVO vo);

	/**
	 * 取得用户全部有权限的文件列表
	 */
	public Vector getUserAllAvailableWorkList(EVO vo);

	/**
	 * 人员待办任务统计
	 * @return List 每项为HashMap：wfname、wfsign、wfnum
	 */
	public List StatUserTodo(EVO vo);
}
