/*
 * Picks, from a ';'-separated next-node user list, the user with the fewest open worklist items,
 * counted through DbControl on the EVO's connection, and writes that user back to the EVO.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.workflow.engine.EVO;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 紧急相关策略（提供扩展）
 * 现在是一个示例功能：
 * 1)对待办事宜进行协调安排，即达到负载平衡
 * 
 *
 */
public class TaskStrategy8Todo extends TaskStrategy
{
 
	@Override
	public void invoke(EVO evo)
	{
		String nextnodeuser = evo.getNextNodeUser();
		// A single user, no list or no connection leaves the EVO unchanged.
		if( nextnodeuser==null 
				|| nextnodeuser.indexOf(";")==-1 
				|| evo.getConnection()==null ){
			return;
		}
		String uid = null;
		int k = -1;
		try{
		    DbControl db=DbControl.getInstance();
		    
			StringTokenizer st = new StringTokenizer(nextnodeuser, ";");
			while(st.hasMoreElements()) {
				String userid = (String) st.nextElement();	
				// 统计该用户的待办任务数，选取任务数最少的用户
				Vector vecData = db.performQuery("select count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and (CurrentNodeUser like '"+userid.replace("'", "''")+"' ||';%' or CurrentNodeUser like '%;'|| '"+userid.replace("'", "''")+"' ||';%')",evo.getConnection());
			    if(vecData!=null&&vecData.size()>0){
			    	Vector vecRow=(Vector)vecData.elementAt(0);
			    	int n = Integer.parseInt((String)vecRow.elementAt(0));
			    	// k starts at -1 so the first counted user wins; ties keep the earlier user,
			    	// e.g. counts 3, 1, 1 pick the second.
			    	if(k==-1 || n<k){
			    		k = n;
			    		uid = userid;
			    	}
			    }
			}
			if(uid!=null){
				evo.setNextNodeUser(uid);
			}
		}catch (Exception e) {
			// A failed query or count parse skips the update.
			e.printStackTrace();
		}
	}
	
}
