/*
 * Callbacks that FlowObject runs after it creates, edits, deletes, checks in, checks out, issues
 * or assimilates a definition. Each callback gets that operation's still-open connection before
 * the commit. An exception thrown here sends the operation into its rollback path and makes it
 * report failure.
 */
package com.obmerex.echain.workflow.definition;

import java.sql.Connection;

/**
 * 流程管理扩展接口：流程定义新建、修改、删除、检入、检出、发布、版本同步完成后调用，
 * cn为该操作的数据库连接（随操作一起提交或回滚）。实现类由配置项flowmanageextclass指定，
 * 以反射创建，需有公有无参构造函数。
 */
public interface FlowManageExtIF {

	public void doNewWF(String wfid, String WFSign, String WFName, String userid, Connection cn) throws Exception;

	public void doEditWF(String wfid, String WFSign, String WFName, String userid, Connection cn) throws Exception;

	public void doDeleteWF(String wfid, Connection cn) throws Exception;

	public void doCheckInWF(String wfid, String userid, Connection cn) throws Exception;

	public void doCheckOutWF(String wfid, String userid, Connection cn) throws Exception;

	public void doIssueWF(String wfid, String WFSign, String WFName, Connection cn) throws Exception;

	public void doAssimilationWF(String wfid, Connection cn) throws Exception;
}
