package com.obmerex.echain.ext.taskpool;

import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.Map;

public interface ITpPolicy {
	public void taskComplete(String wfname, String version, String instanceID,
			String NodeID, String TaskUserID, String NewUserID, Map addedForm,
			Connection con) throws WFException;

	public Object beforeTaskSignIn(String currentWF, String version, String instanceID, String nodeID, String currentUser, Connection con) throws Exception;
	public Object afterTaskSignIn(String currentWF, String version, String instanceID, String nodeID, Connection con) throws Exception;
	public Object beforeTaskSignOff(String currentWF, String version, String instanceID, Connection con) throws Exception;
	public Object afterTaskSignOff(String currentWF, String version, String instanceID, Connection con) throws Exception;
	
}
