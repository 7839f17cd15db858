/*
 * Declares the hooks a task pool policy implements; TpPFactory instantiates implementations by
 * class name, and each hook receives the caller's JDBC Connection.
 */
package com.obmerex.echain.ext.taskpool;

import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.Map;

public interface ITpPolicy {
	public void taskComplete(String tpid, String taskseq, String taskid,
			String orgid, String instanceid, String nodeid, Map map,
			Connection con) throws WFException;

	/**
	 * Unlike taskComplete, the sign-in and sign-off hooks return an Object and may throw any
	 * Exception.
	 */
	public Object beforeTaskSignIn(String tpid, String taskseq, String taskid, String tasksign, String userid, Connection con) throws Exception;
	public Object afterTaskSignIn(String tpid, String taskseq, String taskid, String userid, Connection con) throws Exception;
	public Object beforeTaskSignOff(String tpid, String taskid, String userid, Connection con) throws Exception;
	public Object afterTaskSignOff(String tpid, String taskid, String userid, Connection con) throws Exception;
	
}
