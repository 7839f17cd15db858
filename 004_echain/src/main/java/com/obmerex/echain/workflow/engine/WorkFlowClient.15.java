package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WorkFlowClient {


	
  
  /**
   * 更新受理时间和自动签收操作
   * @param vo EVO 主要参数：InstanceID(流程实例ID)、CurrentUserID(操作步骤处理者)、NodeID(流程节点ID，可为空)
   * @throws Exception
   * @return boolean 流程实例号为空时返回false
   */
  public boolean acceptAndAutoSign(EVO vo)throws Exception {
	// Start time for the elapsed-time log written on both the early return and the normal exit.
	long dst = System.currentTimeMillis();
	String InstanceID = vo.getInstanceID();
	String CurrentUserID = vo.getCurrentUserID();
    String NodeID = vo.getNodeID();
    WfLog.log(0, "更新受理时间和自动签收操作acceptAndAutoSign() InstanceID:" + InstanceID + " CurrentUserID:"+ CurrentUserID);
    
    // A missing instance ID is reported by returning false rather than by throwing, and nothing
    // touches the database.
    if (InstanceID == null || InstanceID.equals("")) {
        WfLog.log(4, "更新受理时间和自动签收操作acceptAndAutoSign()出错，流程实例号为空!~");
        WfLog.log(0, "执行操作：更新受理时间和自动签收操作acceptAndAutoSign(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
        return false;
    }
    
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    boolean bClose = true;
    try
    {
      // Connection ownership: a connection supplied on vo belongs to the caller, so bClose turns
      // false and this method then never commits, rolls back or frees it. Otherwise the method
      // opens its own connection and puts it on vo for the engine calls below.
      if (vo.getConnection() != null ) {
        cn = vo.getConnection();
        bClose = false;
      }else{
        cn = db.getConnection();
        vo.setConnection(cn);
      }

      WfEngine we = WfEngine.getInstance();
      
      String SqlStr = "select NodeID,NodeStatus,CurrentNodeUsers,CurrentNodeUser,NodeAcceptTime from wf_worklist where InstanceID=?";
      String[] sqlParams = new String[]{InstanceID};
      // "", "-" and the literal "null" all count as no node given. The query is then filtered by
      // instance only, and the first row returned is used.
      if(NodeID != null && !NodeID.equals("") && !NodeID.equals("-") && !NodeID.equals("null")){
        SqlStr = SqlStr + " and NodeID=?";
        sqlParams = new String[]{InstanceID, NodeID};
      }
      
      // Each row is a Vector of strings in select-list order, so the indexes below must follow the
      // column order in SqlStr.
      Vector vecData = queryRows(SqlStr, sqlParams, cn);
      String nodestatus = null; //节点状态 
      String currentnodeusers = null; //节点待处理者(多个)
      String currentnodeuser = null; //节点已处理者（节点上一次处理者）
      String NodeAcceptTime = null; //节点受理时间
      if (vecData!=null && vecData.size()>0){
       	  Vector vecRow = (Vector)vecData.elementAt(0);
          // NodeID is replaced by the node read from the row, so the updates below target that
          // node even when the caller gave none.
          NodeID = (String)vecRow.elementAt(0);
          nodestatus = (String)vecRow.elementAt(1);
          currentnodeusers = (String)vecRow.elementAt(2);
          currentnodeuser = (String)vecRow.elementAt(3);
          NodeAcceptTime = vecRow.elementAt(4) == null ? null : ((String)vecRow.elementAt(4)).trim();
      }
     
      // 节点为状态"3"时，若系统设置了自动签收功能且待处理者包含CurrentUserID则执行签收操作
      if(nodestatus != null && nodestatus.equals("3")){
        // Sign-in happens only when CurrentUserID is one of the semicolon-separated pending
        // handlers.
        if(WfPropertyManager.getInstance().autoSignIn && currentnodeusers != null && StringUtils.isPartOf(currentnodeusers, CurrentUserID, ";")){
          we.instanceSignIn(vo,cn);
        }//if
      }else if(nodestatus != null && nodestatus.equals("0")){
        if(WfPropertyManager.getInstance().autoSignIn){ //自动签收
          // The stored handler list is narrowed to this user alone, e.g. "u01;u02;" becomes
          // "u01;". Only rows with NodeTransactType '1' and IsLastUser '1' are touched.
          if(currentnodeuser != null && StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")){
            updateRows("update wf_instance_node_property set CurrentNodeUser=?"
                 +" where InstanceID=? and NodeID=? and NodeTransactType='1' and IsLastUser='1'",
                 new String[]{CurrentUserID + ";", InstanceID, NodeID}, cn);
          }
        }
        //尚未受理时更新受理时间
        if(NodeAcceptTime == null || NodeAcceptTime.equals("-") ){
          if(currentnodeuser != null && StringUtils.isPartOf(currentnodeuser, CurrentUserID, ";")){
            NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
            updateRows("update wf_instance_node_property set NodeAcceptTime=?"
                    + " where InstanceID=? and NodeID=?",
                    new String[]{NodeAcceptTime, InstanceID, NodeID}, cn);
          }
        }
      }
    
      // Commit only on a connection this method opened, and only when the pool does not
      // auto-commit.
      if (WfPropertyManager.getInstance().autocommit == false && bClose)
      {
        cn.commit();
      }
    }catch(Exception e){
      // On failure, a connection owned by the caller is left for the caller to roll back. The
      // exception is always rethrown after logging.
      if (cn != null && bClose){
        try
        {
          if (WfPropertyManager.getInstance().autocommit == false)
          {
            WfLog.log(4,"处理过程异常，开始执行回滚");
            cn.rollback();
          }
          
        }catch(Exception ee){
            WfLog.log(4,"回滚失败,错误信息如下：");
            ee.printStackTrace();
        }
      }
      WfLog.runtimeException(this,"getInstanceInfo",e);
      throw e;
      
    }finally{
      if (cn != null && bClose)
      {
        try
        {
          db.freeConnection(cn);
        }catch(Exception e){
          WfLog.log(4,"释放当前数据库连接时出现异常");
          e.printStackTrace();
        }
      }
    }

    WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
    // True is also returned when no worklist row matched, because in that case nothing is updated.
    return true;
  }
  
  

  /**
   * 取得实例相关属性（参数必须可以唯一确定一个业务流程实例）
   * @param vo EVO 主要参数：InstanceID(流程实例ID)、CurrentUserID(操作步骤处理者)、NodeID(流程节点ID，可为空)、orgid(可为空)
   * @throws Exception
   * @return EVO setSign:0成功 1参数错误 setTip:提示内容 EVO.paramMap 中的参数如下：
   * 1.Key="getWFNodeExtProperties"：当前节点扩展属性（仅待办实例）
   * 2.Key="getNodeFormData"：表单字段值（解析formdata得到的HashMap）
   * 3.Key="getNextNodeList"：下一步可选节点信息
   * 4.Key="getNodeControlFormField"：当前节点可控制的表单字段
   * 5.Key="getNodeControlFormAction"：当前节点可控制的表单动作
   * 6.Key="getWFExtProperties"：流程扩展属性
   */
  public EVO getInstanceInfo(EVO vo) throws Exception{
    long dst = System.currentTimeMillis();
	String InstanceID = vo.getInstanceID();
	String CurrentUserID = vo.getCurrentUserID();
	String WFID = null;
	String NodeID = vo.getNodeID();
	String formid = vo.getFormid();
	String WFSign = vo.getWFSign();
	String orgid = vo.getOrgid();	
    WfLog.log(0, "取得实例相关属性getInstanceInfo(),InstanceID:" + InstanceID + ";CurrentUserID:"+ CurrentUserID+  "; NodeID:"+NodeID);
    
    // Unlike acceptAndAutoSign, an invalid argument is reported through sign 1 and the tip text,
    // not by returning false or throwing.
    if (InstanceID == null || InstanceID.equals("")) {
        WfLog.paramException(this,"getInstanceInfo",vo);
        vo.setSign(1);
		vo.setTip("无效的参数");
        WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
    }     
      
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    boolean bClose = true;
    try
    {
      if (vo.getConnection() != null ) {
        cn = vo.getConnection();
        bClose = false;
      }else{
        cn = db.getConnection();
        vo.setConnection(cn);
      }
      WfEngine we = WfEngine.getInstance();
      
      String SqlStr = "select WFID,WFName,WFSign,WFAppID,WFAppName,WFJobName,WFStartTime,AppSign,SPStatus,formdata,PreNodeID," +
          "PreNodeName,NodeID,NodeName,WFStatus,NodeStatus,WFNodeFormID,WFNodeFormFlow,CurrentNodeUsers,CurrentNodeUser," +
          "Author,PreProcessorList,NodeStartTime,NodeAcceptTime,NodePlanEndTime,bDraft,IsProcessed,Orgid,BizSeqno,Sysid," +
          "CustId,CustName,isNextNodeModi,MainInstanceId,MainNodeId,NodeOrgid,AllProcessor,WFPlanEndTime from wf_worklist where InstanceID=?";
      String[] sqlParams = new String[]{InstanceID};
      if(NodeID != null && !NodeID.equals("") && !NodeID.equals("-") && !NodeID.equals("null")){
        SqlStr = SqlStr + " and NodeID=?";
        sqlParams = new String[]{InstanceID, NodeID};
      }
      // Column positions used below follow this select list; adding or reordering a column shifts
      // every index after it.
      Vector vecData = queryRows(SqlStr, sqlParams, cn);
      String formdata = ""; 
      String nodestatus = null; //节点状态
      String wfstatus = null; //流程状态
      String currentnodeusers = null; //节点待处理者(多个)
      String currentnodeuser = null; //节点已处理者（节点上一次处理者）
      String NodeAcceptTime = null; //节点受理时间

      if (vecData!=null && vecData.size()>0){
       	  Vector vecRow = (Vector)vecData.elementAt(0);
       	  WFID =(String)vecRow.elementAt(0);
       	  vo.setWFID(WFID);
       	  vo.setWFName((String)vecRow.elementAt(1)==null?"-":(String)vecRow.elementAt(1));
       	  WFSign = (String)vecRow.elementAt(2);
       	  vo.setWFSign(WFSign);
       	  vo.setAppID((String)vecRow.elementAt(3)); 
       	  vo.setAppName((String)vecRow.elementAt(4)==null?"-":(String)vecRow.elementAt(4));
       	  vo.setJobName((String)vecRow.elementAt(5)==null?"-":(String)vecRow.elementAt(5));
       	  vo.setWFStartTime((String)vecRow.elementAt(6));
       	  vo.setAppSign((String)vecRow.elementAt(7));
       	  vo.setSPStatus((String)vecRow.elementAt(8));
       	  formdata = vecRow.elementAt(9)==null?"":((String)vecRow.elementAt(9)).trim();
          vo.setPreNodeID((String)vecRow.elementAt(10));
          vo.setPreNodeName((String)vecRow.elementAt(11)==null?"-":(String)vecRow.elementAt(11));
          NodeID = (String)vecRow.elementAt(12);
          vo.setNodeID(NodeID);
          vo.setNodeName((String)vecRow.elementAt(13)==null?"-":(String)vecRow.elementAt(13));
          wfstatus = (String)vecRow.elementAt(14);
          vo.setWFStatus(wfstatus);
          nodestatus = (String)vecRow.elementAt(15);
          vo.setNodeStatus(nodestatus);
          formid = (String)vecRow.elementAt(16);
          vo.setFormid(formid);
          vo.setFormflow((String)vecRow.elementAt(17));
          currentnodeusers = (String)vecRow.elementAt(18);
          currentnodeuser = (String)vecRow.elementAt(19);
          vo.setCurrentNodeUser(currentnodeuser);
          vo.setAuthor((String)vecRow.elementAt(20));   
          vo.setPreUser((String)vecRow.elementAt(21));
       	  vo.setNodeStartTime((String)vecRow.elementAt(22)==null?"-":(String)vecRow.elementAt(22));
          NodeAcceptTime = vecRow.elementAt(23)==null?null:((String)vecRow.elementAt(23)).trim();
          vo.setNodePlanEndTime((String)vecRow.elementAt(24) == null ?"-":(String)vecRow.elementAt(24));
          vo.setIsDraft((String)vecRow.elementAt(25));
          vo.setIsProcessed((String)vecRow.elementAt(26));  
          // An orgid passed in by the caller takes precedence over the one stored on the instance.
          if (orgid == null || orgid.equals("")) {
        	  orgid = (String)vecRow.elementAt(27);
        	  vo.setOrgid(orgid);
          }
          vo.setBizseqno((String)vecRow.get(28));
          vo.setSysid((String)vecRow.get(29));
          vo.setCustID((String)vecRow.get(30));
          vo.setCustName((String)vecRow.get(31));
          vo.setIsNextNodeModi((String)vecRow.get(32));
          vo.setMainInstanceID((String)vecRow.get(33));
          vo.setMainNodeID((String)vecRow.get(34));
          vo.setNodeorgid((String)vecRow.get(35));
          vo.setAllProcessor((String)vecRow.get(36));
	    vo.setWFPlanEndTime((String)vecRow.get(37));
	    
          vo.paramMap.put("getWFNodeExtProperties",getWFNodeExtProperties(NodeID)); //获得当前节点扩展属性
      }else{
        //如果在worklist表中查询不到，则在已结束实例表中查找
    	vecData = queryRows("select WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,FormID,FormFlow,Orgid,FormData,BizSeqno,Sysid,CustId,CustName,spStatus,MainInstanceId,MainNodeId,WFEndTime,WFPlanEndTime " +
		      " from wf_instance_end where InstanceID=?", new String[]{InstanceID}, cn);
     	if (vecData!=null && vecData.size()>0){
     	  Vector vecRow = (Vector)vecData.elementAt(0);
     	  WFID =(String)vecRow.elementAt(0);
     	  vo.setWFID(WFID);
     	  vo.setWFName((String)vecRow.elementAt(1));
     	  WFSign = (String)vecRow.elementAt(2);
     	  vo.setWFSign(WFSign);
     	  vo.setJobName((String)vecRow.elementAt(3)==null?"-":(String)vecRow.elementAt(3));
          vo.setWFStartTime((String)vecRow.elementAt(4));
          vo.setAppID((String)vecRow.elementAt(5));
          vo.setFormid((String)vecRow.elementAt(6));
          vo.setFormflow((String)vecRow.elementAt(7));
          if (orgid == null || orgid.equals("")) {
        	  orgid = (String)vecRow.elementAt(8);
        	  vo.setOrgid(orgid);
          }
          formdata = vecRow.elementAt(9)==null?"":((String)vecRow.elementAt(9)).trim();
          
          vo.setBizseqno((String)vecRow.get(10));
          vo.setSysid((String)vecRow.get(11));
          vo.setCustID((String)vecRow.get(12));
          vo.setCustName((String)vecRow.get(13));
          vo.setSPStatus(vecRow.elementAt(14) == null ? "" : (String)vecRow.elementAt(14));
          vo.setMainInstanceID(vecRow.elementAt(15) == null ? "" : (String)vecRow.elementAt(15));
          vo.setMainNodeID(vecRow.elementAt(16) == null ? "" : (String)vecRow.elementAt(16));
          vo.setWFEndTime(vecRow.elementAt(17) == null ? "" : (String)vecRow.elementAt(17));
          vo.setWFPlanEndTime(vecRow.elementAt(18) == null ? "" : (String)vecRow.elementAt(18));
          // Ended instances are reported with WFStatus "1" and NodeStatus "2", and no node
          // extension properties are added.
          wfstatus = "1"; 
          vo.setWFStatus(wfstatus);
          vo.setNodeName("结束");
          vo.setNodeStatus("2");
     	}
      }
      //表单字段值（解析formdata）
      String getinstanceinfoif = WfPropertyManager.getInstance().getinstanceinfoif;
      // Each optional lookup is enabled when its key appears anywhere in the getinstanceinfoif
      // setting (a substring match).
      if(getinstanceinfoif.indexOf("getNodeFormData")!=-1){
        HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
        vo.paramMap.put("getNodeFormData",paramMap);
      }
      //流程未结束时：下一步可处理的节点列表
      if(wfstatus!=null && !wfstatus.equals("1")){
        if(getinstanceinfoif.indexOf("getNextNodeList")!=-1){
          // If the next-node list cannot be built, its key is simply left out of paramMap.
          try{ vo.paramMap.put("getNextNodeList",we.getNextNodeList(vo,cn));}catch(Exception e){} //取不到下一步节点时忽略
        }
        //当前节点可控制的表单字段
        if(getinstanceinfoif.indexOf("getNodeControlFormField")!=-1)
        	vo.paramMap.put("getNodeControlFormField",we.getNodeControlFormField(vo,cn));

      }else{
        //流程已结束：返回空的节点列表和表单字段
        if(getinstanceinfoif.indexOf("getNextNodeList")!=-1)
          vo.paramMap.put("getNextNodeList",new EVO());
        // For an ended instance, empty placeholders are stored so callers still find the enabled
        // keys.
        if(getinstanceinfoif.indexOf("getNodeControlFormField")!=-1)
        	vo.paramMap.put("getNodeControlFormField",new HashMap());   
     }
      if(getinstanceinfoif.indexOf("getNodeControlFormAction")!=-1)
        vo.paramMap.put("getNodeControlFormAction",we.getNodeControlFormAction(vo,cn));

      //流程扩展属性
      vo.paramMap.put("getWFExtProperties",getWFExtProperties(WFID));
      // Success is set before the extension hook runs, so the hook sees the fully filled vo. Any
      // exception from the hook still rolls back and is rethrown.
      vo.setSign(0); 
	  vo.setTip("获取实例相关属性成功");	      
	  //外部扩展应用接口调用
      AppExtFactory.getInstance().getAppExtClass(WFID).getInstanceInfo(vo,null);
 
      if (WfPropertyManager.getInstance().autocommit == false && bClose)
      {
        cn.commit();
      }
      
    }catch(Exception e){
      if (cn != null && bClose){
        try
        {
          if (WfPropertyManager.getInstance().autocommit == false)
          {
            WfLog.log(4,"处理过程异常，开始执行回滚");
            cn.rollback();
          }
          
        }catch(Exception ee){
            WfLog.log(4,"回滚失败,错误信息如下：");
            ee.printStackTrace();
        }
      }
      WfLog.runtimeException(this,"getInstanceInfo",e);
      throw e;
      
    } 
    finally {
      if (cn != null && bClose)
      {
        try
        {
          db.freeConnection(cn);
        }catch(Exception e){
          WfLog.log(4,"释放当前数据库连接时出现异常");
          e.printStackTrace();
        }
      }
    }
    
    WfLog.log(0, "执行操作：取得实例相关属性getInstanceInfo(),用时:"+String.valueOf(System.currentTimeMillis()-dst)+"毫秒");
    
    return vo; 
  }
   
  /**
	  * 初始化流程实例的 DocUNID，由 WfEngine 处理
	  * @param vo EVO
	  * @throws Exception
	  * @return EVO
	  */
	 public EVO initializeWFWholeDocUNID(EVO vo)throws Exception{
		 WfEngine we = WfEngine.getInstance();
		 return we.initializeWFWholeDocUNID(vo);
	  }
  
  /**
   * 取得工作流程流向历史
   * @param vo EVO
   * @return Vector 流向历史
   * @throws Exception
   */
  public Vector getWorkFlowHistory(EVO vo)throws Exception {
    WfTrack wt = WfTrack.getInstance();
    return wt.getWorkFlowHistory(vo);
  }
  
  /**
   * 发送邮件
   * @param sender String
   * @param sendto String
   * @param content String
   * @param orgid String
   * @param paramMap Map
   */
  public void sendMail(String sender, String sendto, String content,
                            String orgid, Map paramMap) {
    // Mail uses message type "2"; the work is handed to start() instead of being done inline here.
    MsgFactory mf = new MsgFactory("2", sender, sendto, content, orgid, paramMap);
    mf.start();
  }
  
  /**
   * 发送短信
   * @param sender String
   * @param sendto String
   * @param content String
   * @param orgid String
   * @param paramMap Map
   */
  public void sendSMS(String sender, String sendto, String content,
					String orgid, Map paramMap) {
	// SMS uses message type "3"; otherwise it is the same as sendMail.
	MsgFactory mf = new MsgFactory("3", sender, sendto, content, orgid,paramMap);
	mf.start();
  }

  /**
   * Runs a parameterized query and returns every row as a Vector of column values, all read
   * through getString. The result is empty, never null, when no row matches.
   */
  private Vector queryRows(String sql, String[] params, Connection cn) throws SQLException {
    Vector result = new Vector();
    PreparedStatement ps = cn.prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        // Parameters are bound in array order to the 1-based placeholders.
        ps.setString(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      try {
        int cols = rs.getMetaData().getColumnCount();
        while (rs.next()) {
          Vector row = new Vector();
          for (int i = 1; i <= cols; i++) {
            row.addElement(rs.getString(i));
          }
          result.addElement(row);
        }
      } finally {
        // The result set and statement are closed even when reading fails.
        rs.close();
      }
    } finally {
      ps.close();
    }
    return result;
  }

  /**
   * Returns the number of rows changed. The callers in this class ignore it, so an update matching
   * zero rows passes silently.
   */
  private int updateRows(String sql, String[] params, Connection cn) throws SQLException {
    PreparedStatement ps = cn.prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setString(i + 1, params[i]);
      }
      return ps.executeUpdate();
    } finally {
      ps.close();
    }
  }


}
