package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.emp.core.Context;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WfEngine
{
    /**
     * 保存流程实例
     */
    public EVO wfSaveJob(EVO vo, Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();

		DbControl db = DbControl.getInstance();

		String WFSign = null;
        String formid = null;
        String wfid = null;
        try{
	          //未设置连接时使用传入的连接
	          if(vo.getConnection() == null){
		            vo.setConnection(cn);
	          }
	          String jobname = vo.getJobName();
	          String AppSign = vo.getAppSign();
	          Vector vecData;
	          Vector vecRow;
	          Vector vecFields = new Vector();
	          // The literal text "null" is treated the same as an empty value.
	          if (jobname != null && (!jobname.equals("")) && (!jobname.equals("null")))
	          {
	            vecFields.addElement(new Field("WFJobName", jobname));
	          }
	          if ((AppSign != null) && (!AppSign.equals(""))
	            && (!AppSign.equals("null"))) vecFields
	            .addElement(new Field("AppSign", AppSign));
	          String formdata = "";

	          // With incoming parameters, the stored formdata is merged with them. Incoming keys
	          // overwrite stored keys of the same name, and the merged map is written back.
	          if ((vo.paramMap != null) && (vo.paramMap.size() > 0)) {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
		            if (vecData.size() > 0) {
			              vecRow = (Vector)vecData.elementAt(0);
			              wfid = (String)vecRow.elementAt(0);
			              WFSign = (String)vecRow.elementAt(1);
			              formid = (String)vecRow.elementAt(2);
			              formdata = (String)vecRow.elementAt(3);
			              vo.setWFID(wfid);
			              vo.setWFSign(WFSign);
			              vo.setWFMainForm(formid);
		            }
	
	
		            HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
	
		            // hmWFVarEMPContextMap maps a context data name to a workflow variable name. A
		            // context value that cannot be read is skipped without stopping the save.
		            if ((vo.paramMap.get("_emp_context") != null) && (wfid != null)) {
			              Context context = (Context)vo.paramMap.get("_emp_context");
			              HashMap hmWFVarEMPContextMap = WFCache.getInstance().getCacheWFObj(wfid).hmWFVarEMPContextMap;
			              Iterator it = hmWFVarEMPContextMap.keySet().iterator();
			              while (it.hasNext()) {
				                String key = (String)it.next();
				                String value = (String)hmWFVarEMPContextMap.get(key);
				                try {
					                  vo.paramMap.put(value, context.getDataValue(key));
				                } catch (Exception e) {
		                }
			              }
		            }
	
		            Iterator it = vo.paramMap.keySet().iterator();
		            while (it.hasNext()) {
			              String key = (String)it.next();
			              // The context object itself is never serialised into formdata.
			              if (key.equals("_emp_context")) {
			              } else {
				                // Every parameter except _emp_context must be a String, or this
				                // cast throws.
				                String value = (String)vo.paramMap.get(key);
				                paramMap.put(key, value);
			              }
		            }
		            // Afterwards vo.paramMap holds both the stored variables and the incoming
		            // ones.
		            vo.paramMap.putAll(paramMap);
		            formdata = StringUtils.convertHashMapToStr(paramMap);
		            vecFields.addElement(new Field("formdata", formdata));
	          } else {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);

		            vecRow = (Vector)vecData.elementAt(0);
		            wfid = (String)vecRow.elementAt(0);
		            WFSign = (String)vecRow.elementAt(1);
		            formid = (String)vecRow.elementAt(2);
		            formdata = (String)vecRow.elementAt(3);
		            vo.setWFID(wfid);
		            vo.setWFSign(WFSign);
		            vo.setWFMainForm(formid);

		            // Without incoming parameters, the stored variables are only loaded into vo
		            // and nothing is written back.
		            vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
	          }
	
	
	          // Extension columns are written only when non-blank. A blank value never clears what
	          // is already stored.
	          if ((vo.getExv10() != null) && (vo.getExv10().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
	          }
	          if ((vo.getExv19() != null) && (vo.getExv19().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
	          }
	          if ((vo.getExv32() != null) && (vo.getExv32().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
	          }
	          if ((vo.getExv50() != null) && (vo.getExv50().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
	          }
	          if ((vo.getExv100() != null) && (vo.getExv100().trim().length() > 0)) {
		            vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
	          }
	
	          // If there is no job name, app sign, formdata or extension value, the instance row
	          // is not updated at all.
	          if (vecFields.size() > 0) {
		            db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlText(InstanceID) + "'", cn);
	          }

	          //获取当前节点
	          vecData = db.performQuery("select NodeID,NodeAcceptTime from wf_instance_node_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          vecRow = (Vector)vecData.elementAt(0);
	          String NodeID = (String)vecRow.elementAt(0);
	          // A node ID supplied by the caller takes precedence over the one read from the node
	          // row.
	          if ((vo.getNodeID() == null) || (vo.getNodeID().equals(""))) {
		            vo.setNodeID(NodeID);
	          }
	          //获取节点签名
	          VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
	          vo.setNodeSign(wnp.NodeSign);

	          String NodeAcceptTime = ((String)vecRow.elementAt(1)).trim();
	          // "-" marks a node not yet accepted. The first save stamps the current time, and
	          // later saves keep that first time.
	          if ((NodeAcceptTime == null) || (NodeAcceptTime.equals("-")))
		            NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
	          vecFields = new Vector();
	          if ((FormFlow != null) && 
		            (!FormFlow.equals("")) && 
		            (!FormFlow.equals("null"))) vecFields
		            .addElement(new Field("WFNodeFormFlow", FormFlow));
	          vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime));
	          vecFields.addElement(new Field("IsProcessed", "1"));
	
	          
	          db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlText(InstanceID) + "'", cn);

	          if ((vo.getCommentVO() != null) && (vo.getCommentVO().getCommentContent() != null)) {
		            setComment(vo.getCommentVO(), cn);
	          }

	          if ((vo.getUserObject() != null) && ((vo.getUserObject() instanceof Vector)))
		            db.performBathSql((Vector)vo.getUserObject(), cn);
	
	          // Reloads the workflow keys if they are still unknown, for example when the
	          // parameter branch found no instance row.
	          if ((vo.getWFMainForm() == null) || (vo.getWFMainForm().equals(""))) {
		            vecData = db.performQuery("select WFID,WFSign,WFMainFormID from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);

		            if (vecData.size() > 0) {
			              vecRow = (Vector)vecData.elementAt(0);
			              wfid = (String)vecRow.elementAt(0);
			              WFSign = (String)vecRow.elementAt(1);
			              formid = (String)vecRow.elementAt(2);
			              vo.setWFID(wfid);
			              vo.setWFSign(WFSign);
			              vo.setWFMainForm(formid);
		            }
	          }

	          executeFlowAppExt("txtExtsave", vo, cn);
	          // Re-applies the values read here, replacing anything the txtExtsave extension set
	          // for them.
	          vo.setWFSign(WFSign);
	          vo.setFormid(formid);

	          AppExtFactory.getInstance().getAppExtClass(wfid).afterSave(vo, null);

	          vo.setSign(0);
	          vo.setTip("保存实例成功");

	          return vo;
        }
        catch (Exception e) {
	          // The failure is recorded on vo and the exception is also rethrown, so the caller's
	          // transaction handling still sees it.
	          WfLog.runtimeException(this, "wfSaveJob", e);
	          vo.setSign(1);
	          vo.setTip("保存实例失败");
	          vo.setWFSign(WFSign);

	          throw e;
        }
    }

    /**
     * 删除流程实例
     */
    public EVO wfDelSpecialDoc(EVO vo, Connection cn) throws Exception{

         //未设置连接时使用传入的连接
        if(vo.getConnection() == null){
		          vo.setConnection(cn);
	    }

        String InstanceID = vo.getInstanceID();

        DbControl db = DbControl.getInstance();

        Vector vecFields = new Vector();
        String delStr = "";

        String wfid = vo.getWFID();
        // The workflow ID is needed to find the afterDelete extension. It is read from the
        // running-instance table first, then from wf_instance_end for an instance that has
        // finished.
        if(wfid == null || wfid.length() == 0){
	          Vector vecData = db.performQuery("select WFID from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          if(vecData == null || vecData.size() == 0) {
		        //如果wf_instance_whole_property没有数据,表示已经结束了,从wf_instance_end中取WFID
		        vecData = db.performQuery("select WFID from wf_instance_end where InstanceID='" + sqlText(InstanceID) + "'", cn);
	          }
	          wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
	          vo.setWFID(wfid);
	    }

        // Rows are deleted from both the running tables and the *END tables, so this works whether
        // the instance has finished or not. Tables with no rows for the instance are unaffected.
        delStr = "delete from wf_node_action_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_node_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
        delStr = "delete from wf_main_record where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
        delStr = "delete from wf_instance_node_property where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_instance_whole_property where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);

        delStr = "delete from wf_comment_ext where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        delStr = "delete from wf_comment where InstanceID='" + sqlText(InstanceID) + "'";
        vecFields.addElement(delStr);
        
		delStr = "delete from wf_node_action_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_node_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_main_recordEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		delStr = "delete from wf_instance_end where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		delStr = "delete from wf_comment_extEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		delStr = "delete from wf_commentEND where InstanceID='" + sqlText(InstanceID) + "'";
		vecFields.addElement(delStr);
		
		// This table keys the instance by WF_INSTANCE_ID instead of InstanceID.
		delStr = "delete from wf_txn_log where WF_INSTANCE_ID='" + sqlText(InstanceID) + "'";
			vecFields.addElement(delStr);
		
        // All workflow rows are removed in one batch before the caller's SQL and the extensions
        // run.
        db.performBathSql(vecFields, cn);

        //执行传入的业务SQL
        if((vo.getUserObject() != null) && ((vo.getUserObject() instanceof Vector))){
          db.performBathSql((Vector)vo.getUserObject(), cn);
		}

        executeFlowAppExt("txtExtdelete", vo, cn);

        AppExtFactory.getInstance().getAppExtClass(wfid).afterDelete(vo, null);

		WfLog.log(2, "执行删除实例操作,调用方法wfDelSpecialDoc(),实例号：" + InstanceID);

        vo.setSign(0);
        vo.setTip("删除实例成功");
        return vo;
    }

    
    
    /**
     * 实例签收
     */
    public EVO instanceSignIn(EVO vo, Connection cn) throws Exception
    {
    	String InstanceID = vo.getInstanceID();
    	String CurrentUserID = vo.getCurrentUserID();
    	
    	DbControl db = DbControl.getInstance();
    	try
		{
    		  //未设置连接时使用传入的连接
    	      if(vo.getConnection() == null){
    		          vo.setConnection(cn);
    	      }
	      //没有实例id时,取用户待签收列表中的第一个实例
    	      if((InstanceID == null) || InstanceID.equals("")){
				  // If the user has nothing waiting to be signed in, firstElement throws. The
				  // catch block then marks vo as failed and rethrows.
				  Vector vecData = WorkList.getInstance().getUserSignInWorkList(vo);
				  EVO votmp = (EVO) vecData.firstElement();
				  InstanceID = votmp.getInstanceID();
				  vo.setInstanceID(InstanceID);
	      }
	      
	      String SqlStr = "select WFID,orgid,NodeID,NodeName,NodeStatus,NodeAcceptTime,CurrentNodeUsers from wf_worklist where InstanceID='" + sqlText(InstanceID) + "'";
	      Vector vecData = db.performQuery(SqlStr, cn);
	      
	      Vector vecRow = (Vector)vecData.elementAt(0);
	      String wfid = (String)vecRow.elementAt(0);
	      String orgid = (String)vecRow.elementAt(1);
	      String NodeID = (String)vecRow.elementAt(2);
	      String NodeName = (String)vecRow.elementAt(3);
	      String NodeAcceptTime = ((String)vecRow.elementAt(5)).trim();
	      
	      // Only a node in status "3" can be signed in; instanceSignOff puts the node back into
	      // that status.
	      if ((vecRow.elementAt(4) == null) || (!((String)vecRow.elementAt(4)).equals("3"))){
				  vo.setSign(1);
				  vo.setTip("当前节点状态不允许签收！");
				  return vo;
	      }
	     
	      // CurrentNodeUsers is a ';'-separated list of candidates, and the current user must be
	      // one of them.
	      if (!StringUtils.isPartOf((String)vecRow.elementAt(6), CurrentUserID, ";")){
				  vo.setSign(1);
				  vo.setTip("当前用户无权进行签收！");
				  return vo;
	      }
	     
	      if ((NodeAcceptTime == null) || (NodeAcceptTime.equals("-"))){
	    	  NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
	      }
	      // Sign-in writes NodeStatus '0', IsLastUser '1' and the user followed by ';'.
	      // instanceSignOff checks for exactly these values, so both methods must keep this
	      // format.
	      db.performSql("update wf_instance_node_property set NodeStatus='0',NodeAcceptTime='" + sqlText(NodeAcceptTime) + "',CurrentNodeUser='" + sqlText(CurrentUserID) + ";',IsLastUser='1' where InstanceID='" + sqlText(InstanceID) + "'", cn);
	      
	      EVO votmp = new EVO();
	      votmp.setInstanceID(InstanceID);
	      votmp.setNodeID(NodeID);
	      votmp.setNodeName(NodeName);
	      votmp.setCurrentUserID(CurrentUserID);
	      votmp.setNextNodeUser(CurrentUserID);
	      votmp.setTip("执行签收操作");
	      votmp.setOrgid(orgid);
	      votmp.setRoleid(vo.getRoleid());
	      // The track entry records the signer as both acting user and next user.
	      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
	      
	      vo.setSign(0);
	      vo.setTip("实例签收处理成功!");
      
	      // If afterSignIn throws, the catch block turns the already-set success back into a
	      // failure.
	      AppExtFactory.getInstance().getAppExtClass(wfid).afterSignIn(vo, null);
		}
		catch (Exception e){
			vo.setSign(1);
	        vo.setTip("实例签收处理失败!" + e.toString());
	        WfLog.runtimeException(this, "instanceSignIn", e);
	        throw e;
	    }
	    return vo;
    }

    /**
     * 流程实例签收撤销
     */
    public EVO instanceSignOff(EVO vo, Connection cn) throws Exception
    {
    	  
    	String InstanceID = vo.getInstanceID();
      
    	String CurrentUserID = vo.getCurrentUserID();
      
    	DbControl db = DbControl.getInstance();
    	try
		{
	      //未设置连接时使用传入的连接
	      if(vo.getConnection() == null){
		          vo.setConnection(cn);
	      }
	      // The inner join needs rows in both instance tables. If either row is missing,
	      // elementAt(0) throws and the call fails.
	      String SqlStr = "select a.WFID,a.orgid,b.NodeID,b.NodeName,b.NodeStatus,b.CurrentNodeUser,b.IsLastUser,b.IsProcessed from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlText(InstanceID) + "'";
	      Vector vecData = db.performQuery(SqlStr, cn);
	      Vector vecRow = (Vector)vecData.elementAt(0);
	      String wfid = (String)vecRow.elementAt(0);
	      String orgid = (String)vecRow.elementAt(1);
	      String NodeID = (String)vecRow.elementAt(2);
	      String NodeName = (String)vecRow.elementAt(3);
	      String IsProcessed = (String)vecRow.elementAt(7);
	      
	      if ((vecRow.elementAt(4) == null) || (!((String)vecRow.elementAt(4)).equals("0"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点状态不允许撤销签收操作！");
		        return vo;
	      }
	      if ((vecRow.elementAt(6) == null) || (!((String)vecRow.elementAt(6)).equals("1"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点状态不允许撤销签收操作！");
		        return vo;
	      }
	      
	      // The stored user must be exactly the current user plus ';', as written by
	      // instanceSignIn.
	      if ((vecRow.elementAt(5) == null) || (!((String)vecRow.elementAt(5)).equals(CurrentUserID + ";"))) {
		        vo.setSign(1);
		        vo.setTip("当前用户无权进行撤销签收操作！");
		        return vo;
	      }
	      // wfSaveJob sets IsProcessed to '1', so once the instance has been saved at this node it
	      // can no longer be signed off.
	      if ((IsProcessed == null) || (!IsProcessed.equals("0"))) {
		        vo.setSign(1);
		        vo.setTip("当前节点已经办理过，不允许进行撤销签收操作！");
		        return vo;
	      }
	
	      // Restores the state before sign-in: status '3' and no holding user.
	      db.performSql("update wf_instance_node_property set NodeStatus='3',CurrentNodeUser='' where InstanceID='" + sqlText(InstanceID) + "'", cn);
	
	      EVO votmp = new EVO();
	      votmp.setInstanceID(InstanceID);
	      votmp.setNodeID(NodeID);
	      votmp.setNodeName(NodeName);
	      votmp.setCurrentUserID(CurrentUserID);
	
	      votmp.setTip("执行撤销签收操作");
	      votmp.setOrgid(orgid);
	      votmp.setRoleid(vo.getRoleid());
	      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
	
	      vo.setSign(0);
	      vo.setTip("实例撤销签收处理成功!");
	      AppExtFactory.getInstance().getAppExtClass(wfid).afterSignOff(vo, null);
		}
		catch (Exception e){
			vo.setSign(1);
			vo.setTip("实例撤销签收处理失败!" + e.toString());
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw e;
		}
	    return vo;
  }

    /**
     * 将字符串值转换为SQL字符串字面量内容
     */
    private static String sqlText(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal; for example
        // O'Neil becomes O''Neil. A null value comes back as null, which string concatenation then
        // writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 任务认领
     */
    public EVO taskSignIn(EVO vo, Connection cn) throws Exception
    {
    	String InstanceID = vo.getInstanceID();
    	String CurrentUserID = vo.getCurrentUserID();
    
    	DbControl db = DbControl.getInstance();
    	
    	try
		{
    		  
    	      String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID='" + sqlText(InstanceID) + "'";
    	      String nodeID = vo.getNodeID();
    	      // When a node ID is given, only that node's worklist row is used. Otherwise the
    	      // first row returned is used.
    	      if(nodeID != null && nodeID.length() > 0){
	    	    	  SqlStr = SqlStr + " and NodeID = '" + sqlText(nodeID) + "'";
	    	  }
	    	  Vector vecData = db.performQuery(SqlStr, cn);
	    	  Vector vecRow = (Vector)vecData.elementAt(0);
	    	  String NodeID = (String)vecRow.elementAt(0);
	    	  String cnus = (String)vecRow.elementAt(1);
	    	  String cnu = (String)vecRow.elementAt(2);
	    	  
	    	  // A task can be claimed only while it is still held by a task group:
	    	  // CurrentNodeUsers and CurrentNodeUser must name the same entry once semicolons are
	    	  // removed, and CurrentNodeUser must start with "T.". For example "T.g1;" and "T.g1"
	    	  // match.
	    	  if ( ( cnus == null) || (cnu == null) || (!cnus.replaceAll(";", "").equals(cnu.replaceAll(";", "")))|| (!cnu.startsWith("T.")) ){
		    	    vo.setSign(1);
		    	    vo.setTip("当前任务状态不允许认领！");
		    	    return vo;
	    	  }
	      
		      // The node property row stores the claimant with a trailing ';', the same format
		      // used elsewhere for CurrentNodeUser. The wf_node_record update on the next line
		      // stores it without the ';'.
		      db.performSql("update wf_instance_node_property set CurrentNodeUser='" + sqlText(CurrentUserID) + ";',IsLastUser='1' where InstanceID='" + sqlText(InstanceID) + "' and nodeid = '" + sqlText(NodeID) + "'", cn);
		      db.performSql("update wf_node_record set CurrentNodeUser='" + sqlText(CurrentUserID) + "' where InstanceID='" + sqlText(InstanceID) + "' and nodeid='"+sqlText(NodeID)+"'", cn);
		      EVO votmp = new EVO();
		      votmp.setInstanceID(InstanceID);
		      votmp.setNodeID(NodeID);
		      votmp.setCurrentUserID(CurrentUserID);
		      votmp.setNextNodeUser(CurrentUserID);
		      votmp.setOrgid(vo.getOrgid());
		      votmp.setTip("执行任务认领操作");
		      votmp.setRoleid(vo.getRoleid());
		      WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
		      vo.setSign(0);
		      vo.setTip("任务认领处理成功!");
		      return vo;
	     
		}
		catch (Exception e){
			vo.setSign(1);
			vo.setTip("任务认领处理失败!" + e.toString());
			WfLog.runtimeException(this, "taskSignIn", e);
			throw e;
		}
	    
    }
}
