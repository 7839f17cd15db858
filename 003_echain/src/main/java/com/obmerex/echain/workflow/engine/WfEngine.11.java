package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfEngine {
	  
	  @SuppressWarnings("unchecked")
	  private Vector queryRows(String sql, Connection cn, String... params) throws SQLException {
		  Vector rows = new Vector();
		  PreparedStatement ps = cn.prepareStatement(sql);
		  try {
			  for (int i = 0; i < params.length; i++) {
				  ps.setString(i + 1, params[i]);
			  }
			  ResultSet rs = ps.executeQuery();
			  try {
				  int cols = rs.getMetaData().getColumnCount();
				  while (rs.next()) {
					  Vector row = new Vector();
					  for (int c = 1; c <= cols; c++) {
						  row.addElement(rs.getString(c));
					  }
					  rows.addElement(row);
				  }
			  } finally {
				  rs.close();
			  }
		  } finally {
			  ps.close();
		  }
		  return rows;
	  }
	  
	  public EVO getVicar(EVO vo,Connection cn)
	    throws Exception
	{
		OrgClass.getInstance();
		String orgid=vo.getOrgid();
		String NextNodeUser=vo.getNextNodeUser();
		String nextnodeuser="";
		String originaluser="";
		DbControl db = DbControl.getInstance();
		String SqlStr="";
		String AppID="";
		String wfsign="";
		  Vector vecData = null;
		  Vector vecRow = null;
		int sign=0;
		  try{
			  AppID =vo.getAppID();
			  wfsign = vo.getWFSign();
			  // Falls back to the instance row when the app ID or sign is missing; with no such
			  // row elementAt(0) throws and the catch rethrows it.
			  if(AppID==null || AppID.equals("") || wfsign==null){
				  SqlStr = "select WFSign,WFAppID from wf_instance_whole_property where InstanceID=?";
				  vecData = queryRows(SqlStr, cn, vo.getInstanceID());
				  vecRow = (Vector) vecData.elementAt(0);
				  wfsign = (String) vecRow.elementAt(0);
				  AppID = (String) vecRow.elementAt(1);
			  }
			  // split with limit -1 keeps trailing empty entries, so "a;b;" yields "a", "b" and ""
			  // and the empty entry is also looked up and appended.
			  String[] strlist=NextNodeUser.split(";",-1);
			  String strtmp="";
			  for(int i=0;i<strlist.length;i++){
				  // The node org is derived from the first listed user only, and only when none
				  // was set.
				  if(i==0 && (vo.getNodeorgid()==null || vo.getNodeorgid().equals(""))){
					  vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(strlist[i], cn));
				  }

				  strtmp=Entrust.getInstance().getGrantor(orgid,strlist[i],AppID,cn);
				  WfLog.log(0, "返回的授权人信息："+strtmp);
				  if(strtmp!=null && !strtmp.equals("")){
					  //判断下个节点处理人指派方式
						String entrustModel = vo.getEntrustModel();
						if(entrustModel != null && entrustModel.equals("1")){//原始办理人与代办人都可以办理
							sign=1;
							// Every entry is appended with a leading ";", which is stripped below.
							// Example: users "a;b", a delegates to "x", mode "1": ";a;x;b" becomes
							// "a;x;b" and originaluser becomes "a".
							nextnodeuser=nextnodeuser+";"+strlist[i]+";"+strtmp;
							originaluser=originaluser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，代办人："+strtmp+"与原始办理人："+strlist[i]+"都可以办理");
						}else if(entrustModel != null && entrustModel.equals("2")){//忽略代办人，由原始办理人办理
							nextnodeuser=nextnodeuser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，忽略代办人设置,仍由原始办理人:"
									+strlist[i]+"办理");
						}else{//由代办人办理
							sign=1;
							nextnodeuser=nextnodeuser+";"+strtmp;
							originaluser=originaluser+";"+strlist[i];
							WfLog.log(0,"根据用户选择，由原始办理人"+strlist[i]+"的代办人："+strtmp+"办理");
						}
						
						// A wf_agent_log row is written for each delegated user, on the caller's
						// connection; rows inserted before a later failure are not rolled back
						// here.
						if(sign==1){
							Vector vecFields = new Vector();
							vecFields.addElement(new Field("InstanceID",vo.getInstanceID()));
							vecFields.addElement(new Field("WFID",vo.getWFID()));
							vecFields.addElement(new Field("WFSign",wfsign));
							vecFields.addElement(new Field("NodeID",vo.getNodeID()));
							vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString()));
							vecFields.addElement(new Field("originaluser",strlist[i]));
							vecFields.addElement(new Field("replacer",strtmp));
							db.doInsert("wf_agent_log", vecFields, cn);
						}
				  }else{
					  nextnodeuser=nextnodeuser+";"+strlist[i];
				  }
			  }
			  // The rebuilt list is stored only when some delegation was applied; otherwise the
			  // incoming NextNodeUser stays as given and the original user is cleared. In mode "2"
			  // sign is never set, so no agent log is written and the list is left as is.
			  if(sign==1){
				  originaluser=originaluser.substring(1,originaluser.length());
				  nextnodeuser=nextnodeuser.substring(1,nextnodeuser.length());
				  vo.setOriginalUser(originaluser);
				  vo.setNextNodeUser(nextnodeuser);
			  }else{
				  vo.setOriginalUser("");
			  }

		  }catch(Exception e)
	    	{
	    	 // Reports to stderr and rethrows the original exception unchanged.
	    	 System.err.println("执行getVicar()方法异常");
	    	 throw e;
	    	}
		  return vo;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap getNodeControlFormField(EVO vo,Connection cn)
		      throws Exception
		    {
		      String InstanceID = vo.getInstanceID();
		      String NodeID = vo.getNodeID();
		      String SqlStr = "";
		      HashMap hm = new HashMap();
		      DbControl db = DbControl.getInstance();

		      try{
		        Vector vecData = null;
		        Vector vecRow = null;
		        String fieldcode="";
		        // Only InstanceID filters this query and the first row is used. The node ID is
		        // taken from it only when the given one is null or shorter than 3 characters, but
		        // the modify type and form ID always come from that row.
		        SqlStr = "select NodeID,NodeUserModifyType,WFNodeFormID from wf_instance_node_property where InstanceID=?";
		        vecData = queryRows(SqlStr, cn, InstanceID);
		        if ((vecData == null) || (vecData.isEmpty())) {
		          return hm;
		        }
		        vecRow = (Vector)vecData.elementAt(0);
		        if ((NodeID == null) || (NodeID.length() < 3)) {
		          NodeID = (String)vecRow.elementAt(0);
	            }
		        String NodeUserModifyType = (String)vecRow.elementAt(1);
		        String formid = (String)vecRow.elementAt(2);
		        Object it = null;
		        Object wnfp = null;
		        VO_wf_node_property wnp = (VO_wf_node_property) WFCache.getInstance().getNodeProperty(NodeID);
		        // Field properties defined on the node win; the form field sets are consulted only
		        // when the node has none.
		        if ((wnp.hmNodeFieldProperty != null) && (!wnp.hmNodeFieldProperty.isEmpty()))
		        {
		          it = wnp.hmNodeFieldProperty.keySet().iterator();
		          String key1 ="";
		          while (((Iterator)it).hasNext()){
		        	  key1 = (String)((Iterator)it).next();
		        	  wnfp = (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(key1);
		        	  if(!((VO_wf_node_field_property)wnfp).FieldControlType.equals("F")){
		        		  continue;
		        	  }
			          HashMap hmf = new HashMap();
			          fieldcode = ((VO_wf_node_field_property)wnfp).FieldCode;
			          // A modify type of "0" or "1" overrides every field's own setting; otherwise
			          // FieldControl "0" hides ("none"), "2" makes it read-only ("false"), and "1"
			          // or anything else makes it editable.
			          if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("0"))) {
			            hmf.put("editcontrol", "true");
			          } else if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("1"))) {
			            hmf.put("editcontrol", "false");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("0")) {
			            hmf.put("editcontrol", "none");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("1")) {
			            hmf.put("editcontrol", "true");
			          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("2")) {
			            hmf.put("editcontrol", "false");
			          } else {
			            hmf.put("editcontrol", "true");
			          }
			          hmf.put("fieldid", ((VO_wf_node_field_property)wnfp).FieldID);
			          hmf.put("fieldname", ((VO_wf_node_field_property)wnfp).FieldName);
			          hmf.put("fieldcode", fieldcode);
			          // The result is keyed by field code, so a later entry with the same code
			          // replaces an earlier one.
			          hm.put(fieldcode, hmf);
		          }
		        }else{
		        	String wfsign = vo.getWFSign();
					  if(wfsign==null || wfsign.equals("")){
					        SqlStr = "select WFSign from wf_instance_whole_property where InstanceID=?";
					        vecData = queryRows(SqlStr, cn, InstanceID);
					        vecRow = (Vector)vecData.elementAt(0);
					        wfsign = (String)vecRow.elementAt(0);				  
					  }
					  
					  if(wfsign!=null && wfsign.length()>0){
						  // Keeps the part after the first "_", e.g. "wf1_N3" gives "N3"; with no
						  // "_" the whole ID is kept.
						  NodeID = NodeID.substring((NodeID.indexOf("_")+1));
						  // Set keys have the form sign__form__node, with "${DEFAULT}" in place of
						  // the node as fallback.
						  Map hmNodeFieldProperty = (Map) WFCache.getInstance().hmFormFieldSets.get(wfsign+"__"+formid+"__"+NodeID);
						  if( hmNodeFieldProperty==null){//组合ID下未定义表单字段属性，采用默认的
						      hmNodeFieldProperty = (Map) WFCache.getInstance().hmFormFieldSets.get(wfsign+"__"+formid+"__${DEFAULT}");
						  }
				          if ((hmNodeFieldProperty != null) && (!hmNodeFieldProperty.isEmpty()))
				          {
				        	  it = hmNodeFieldProperty.keySet().iterator();
				        	  String key2 ="";
				        	  while (((Iterator)it).hasNext()){
				        		  key2 = (String)((Iterator)it).next();
				            	  wnfp = (VO_wf_node_field_property)hmNodeFieldProperty.get(key2);
				            	  if(!((VO_wf_node_field_property)wnfp).FieldControlType.equals("F")){
				            		  continue;
				            	  }
						          HashMap hmf = new HashMap();
						          fieldcode = ((VO_wf_node_field_property)wnfp).FieldCode;
						          if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("0"))) {
						            hmf.put("editcontrol", "true");
						          } else if ((NodeUserModifyType != null) && (NodeUserModifyType.equals("1"))) {
						            hmf.put("editcontrol", "false");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("0")) {
						            hmf.put("editcontrol", "none");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("1")) {
						            hmf.put("editcontrol", "true");
						          } else if (((VO_wf_node_field_property)wnfp).FieldControl.equals("2")) {
						            hmf.put("editcontrol", "false");
						          } else {
						            hmf.put("editcontrol", "true");
						          }
						          hmf.put("fieldid", ((VO_wf_node_field_property)wnfp).FieldID);
						          hmf.put("fieldname", ((VO_wf_node_field_property)wnfp).FieldName);
						          hmf.put("fieldcode", fieldcode);
						          hm.put(fieldcode, hmf);
				        	  }
				          }
					  }
					  
		        }
		        
		        
		      }catch(Exception e) {
		        WfLog.runtimeException(this, "getNodeControlFormField", e);
		        throw e;
		      }
		      return hm;
		    }
		 
	@SuppressWarnings("unchecked")
	public HashMap getNodeControlFormAction(EVO vo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = vo.getInstanceID();
		    String CurrentUserID = vo.getCurrentUserID();
		    String NodeID = vo.getNodeID();
		    HashMap hm = new HashMap();
		    // These two actions are always granted, even when no instance or node row matches.
		    hm.put("track", "1");
		    hm.put("viewcomment", "1");
		    DbControl db = DbControl.getInstance();
		    try{
		      Vector vecData = null;
		      Vector vecRow = null;
		      String SqlStr = "select a.IsWFSet,a.WFStatus,a.BXStatus,a.WFSign,a.WFAdmin,a.WFRecall,a.WFReturnBack,a.WFHangup,a.WFJump,a.bDraft,a.Author,b.NodeStatus,b.NodeActionList,b.NodeRecallSet,b.NodeChangeSet,b.NodeReturnBackSet,b.NodeUrgeSet,b.NodeUseSubWF,b.NodeAnnounceSet,b.CurrentNodeUsers,b.CurrentNodeUser,b.PreProcessorList,b.IsLastUser,b.NextNodeID,b.IsProcessed from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
		      vecData = queryRows(SqlStr, cn, InstanceID, NodeID);
		      if ((vecData == null) || (vecData.isEmpty())) {
		        return hm;
		      }
		      vecRow = (Vector)vecData.elementAt(0);
		      String IsWFSet = (String)vecRow.elementAt(0);
		      String WFStatus = (String)vecRow.elementAt(1);
		      String BXStatus = (String)vecRow.elementAt(2);
		      String WFSign = (String)vecRow.elementAt(3);
		      String WFAdmin = (String)vecRow.elementAt(4);
		      String WFRecall = (String)vecRow.elementAt(5);
		      String WFReturnBack = (String)vecRow.elementAt(6);
		      String WFHangup = (String)vecRow.elementAt(7);

		      // Only WFJump defaults when null; the other flags compared with equals below must be
		      // non-null.
		      String WFJump  = vecRow.elementAt(8) == null ? "0":(String)vecRow.elementAt(8);//wf_jump
		      String bDraft = (String)vecRow.elementAt(9);
		      String Author = (String)vecRow.elementAt(10);
		      String isProcessed = (String)vecRow.elementAt(24);
		      // Instance-level actions go to an admin listed in WFAdmin or the author, and only
		      // when not a draft or the node is already processed. Status "0" or "5" allows
		      // cancel, hang and jump; status "2" allows wake.
		      if (((StringUtils.isPartOf(WFAdmin, CurrentUserID, ";")) || (Author.equals(CurrentUserID))) && ((bDraft.equals("0")) || (isProcessed.equals("1")))){
		        if ((WFRecall.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("cancel", "1");
		        }
		        if ((WFHangup.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("hang", "1");
		        }
		        if (WFStatus.equals("2")) {
		          hm.put("wake", "1");
		        }
		        if ((WFJump.equals("1")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))) {
		          hm.put("jump", "1");
		        }
		      }
		      String NodeStatus = (String)vecRow.elementAt(11);
		      String NodeActionList = StringUtils.NullToEmpty((String)vecRow.elementAt(12)).trim();
		      String NodeRecallSet = (String)vecRow.elementAt(13);
		      String NodeChangeSet = (String)vecRow.elementAt(14);
		      String NodeReturnBackSet = (String)vecRow.elementAt(15);
		      String NodeUrgeSet = (String)vecRow.elementAt(16);
		      String NodeUseSubWF = (String)vecRow.elementAt(17);
		      String NodeAnnounceSet = (String)vecRow.elementAt(18);
		      // Column 21 is PreProcessorList; setwf needs IsWFSet "0" and that column equal to
		      // "1".
		      if ((IsWFSet != null) && (IsWFSet.equals("0")) && 
		        (((String)vecRow.elementAt(21)).equals("1"))) {
		        hm.put("setwf", "1");
		      }
		      String CurrentNodeUsers = (String)vecRow.elementAt(19);
		      String CurrentNodeUser = (String)vecRow.elementAt(20);
		      if (CurrentNodeUser == null) {
		        CurrentNodeUser = "";
		      }
		      String IsLastUser = (String)vecRow.elementAt(22);
		      if ((NodeStatus != null) && (NodeStatus.equals("3"))) {
		        hm.put("signin", "1");
		      }
		      // Sign-off needs the user to be the only entry in CurrentNodeUser (exactly "id;")
		      // while CurrentNodeUsers holds more than one, e.g. "a;b;" with user "a".
		      if ((IsLastUser != null) && 
		        (IsLastUser.equals("1")) && 
		        (CurrentNodeUsers != null) && 
		        (StringUtils.getElementsNUM(CurrentNodeUsers, ";") > 1) && 
		        (CurrentNodeUser.equals(CurrentUserID + ";")) && 
		        (NodeStatus != null) && (NodeStatus.equals("0"))) {
		        hm.put("signoff", "1");
		      }
		      if ((CurrentNodeUsers != null) && 
		        (CurrentNodeUsers.startsWith("T."))) {
		        
		      if (CurrentNodeUser.equals(CurrentUserID + ";")) {
		          hm.put("tasksignoff", "1");
		        }
		      }
		      // Handler actions need the user to be in CurrentNodeUser and the status to be "0" or
		      // "5". Each token in NodeActionList becomes a granted key, and StringTokenizer skips
		      // empty tokens.
		      if ((StringUtils.isPartOf(CurrentNodeUser, CurrentUserID, ";")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))){
		        if ((NodeActionList != null) && (!NodeActionList.equals("")))
		        {
		          StringTokenizer st = new StringTokenizer(NodeActionList, ";");
		          String tmp = "";
		          while (st.hasMoreElements()) {
		            tmp = (String)st.nextElement();
		            if ((tmp != null) && (!tmp.equals(""))) {
		              hm.put(tmp, "1");
		            }
		          }
		        }
		        
		        hm.put("save", "1");
		        hm.put("saveWorkFlow", "1");
		        // Submitting requires IsWFSet to be present and not "0".
		        if ((IsWFSet != null) && (!IsWFSet.equals("0"))) {
		          hm.put("submit", "1");
		          hm.put("submitWorkFlow", "1");
		          hm.put("setcomment", "1");
		        }
		        if ((NodeChangeSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("change", "1");
		        }
		        if ((WFReturnBack.equals("1")) && (NodeReturnBackSet.equals("1")) && (bDraft.equals("0")) && (BXStatus.equals("0"))) {
		          hm.put("returnback", "1");
		        }
		        
		        if ((NodeAnnounceSet != null) && ((NodeAnnounceSet.equals("1")) || (NodeAnnounceSet.equals("2")))) {
		          hm.put("announce", "1");
		        }
		        String NextNextNodeID = (String)vecRow.elementAt(23);
		        // Node settings for callback, assist and gather come from the cache, not from the
		        // instance row, and all three are refused for drafts.
		        VO_wf_node_property wnp = (VO_wf_node_property)WFCache.getInstance().getNodeProperty(NodeID);
		        if ((wnp.NodeCallBackSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("callback", "1");
		        }
		        if ((wnp.NodeAssist.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("assist", "1");
		        }
		        if ((wnp.NodeGather.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("gather", "1");
		        }
		      }
		      // Withdraw and its follow-ups are for users in PreProcessorList, the previous
		      // processors, not the current handler.
		      if (((String)vecRow.elementAt(21)) != null){
		      if ((StringUtils.isPartOf((String)vecRow.elementAt(21), CurrentUserID, ";")) && ((WFStatus.equals("0")) || (WFStatus.equals("5")))){
		        hm.put("withdraw", "1");
		        if ((NodeRecallSet.equals("1")) && (bDraft.equals("0")) && (BXStatus.equals("0"))) {
		          hm.put("again", "1");
		        }
		        if ((NodeUrgeSet.equals("1")) && (bDraft.equals("0"))) {
		          hm.put("urge", "1");
		        }
		      }
		      }
		    }
		    catch (Exception e)
		    {
		      WfLog.runtimeException(this, "getNodeControlFormAction", e);
		      throw e;
		    }
		    return hm;
		  }
		  
		  public CommentVO getUserComment(CommentVO cvo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = cvo.getInstanceID();
		    String userID = cvo.getUserID();
		    String NodeID = cvo.getNodeID();
		    String SqlStr = "";
		    DbControl db = DbControl.getInstance();
		    try
		    {
		      Vector vecRow;
		      Vector vecData;
		      // Rows are newest first and only the first is used, so the latest comment wins.
		      SqlStr = "select commentLevel,commentSign,commentContent from wf_comment where InstanceID=? and NodeID=? and userID=? and commentType=? order by commentTime desc";
		      vecData = queryRows(SqlStr, cn, InstanceID, NodeID, userID, cvo.getCommentType());
		      if (vecData.size() >= 1)
		      {
		        vecRow = (Vector)vecData.elementAt(0);
		        // commentLevel must parse as an integer; otherwise the catch below clears the
		        // content and rethrows.
		        cvo.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(0)));
		        cvo.setCommentSign((String)vecRow.elementAt(1));
		        cvo.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(2)));
		      }
		      else
		      {
		        // -1 marks that the user has no comment of this type on the node.
		        cvo.setCommentLevel(-1);
		        cvo.setCommentSign("");
		        cvo.setCommentContent("");
		      }
		         
		      return cvo;
		    }
		    catch (Exception e) {
		      // Level and sign may already be set when this runs; only the content is cleared.
		      cvo.setCommentContent("");
		      WfLog.runtimeException(this, "getUserComment", e);
		      throw e;
		    }
		  }
		  
		  public Vector getAllComments(CommentVO cvo,Connection cn)
		    throws Exception
		  {
		    String InstanceID = cvo.getInstanceID();
		    String userID = cvo.getUserID();
		    cvo.getOrgid();
		    
		    String SqlStr = "";
		    Vector vecResult = new Vector();
		    DbControl db = DbControl.getInstance();
		    
		    OrgClass.getInstance();
		    String commentType = cvo.getCommentType();
		    try
		    {
		    	String endSign="";
		    	Vector vecData = null;
		    	 // A row in the live instance table means the instance is running; with no row,
		    	 // the "END" tables are read instead.
		    	 SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
				  vecData = queryRows(SqlStr, cn, InstanceID);	
				  // a finished instance lives in the *END tables
				  if(vecData.size()==0){
					  endSign="END";
				  }
		      int commentLevel = 0;
		      // The user matches exactly in CurrentNodeUser or as a ";"-terminated entry of
		      // CurrentNodeUsers; the newest node record sets the visible level.
		      SqlStr = "select NodeID from wf_node_record"+endSign+" where InstanceID=? and (CurrentNodeUser=? or CurrentNodeUsers like ?) order by NodeStartTime desc";
		      
		  
		      vecData = queryRows(SqlStr, cn, InstanceID, userID, "%" + userID + ";%");
		      // With no node record for the user the level stays 0, so only level-0 or lower
		      // comments are returned.
		      if (vecData.size() > 0)
		      {
		        Vector vecRow = (Vector)vecData.elementAt(0);
		        String NodeID = (String)vecRow.elementAt(0);
		        VO_wf_node_property wnp = (VO_wf_node_property)WFCache.getInstance().getNodeProperty(NodeID);
		        commentLevel = wnp.NodeLevel;

		      }

		      // commentLevel is an int, so concatenating it cannot inject text; InstanceID and
		      // type are bound.
		      SqlStr = "select commentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid from wf_comment"+endSign+" where InstanceID=? and commentLevel<=" + commentLevel;
		      boolean byType = false;
		      // The type filter applies only to a one-character type; null or longer values return
		      // all types.
		      if (commentType != null){
		    	  if (commentType.length() == 1)
			      {
				      SqlStr = SqlStr + " and commentType=?";
				      byType = true;
				      }
		      } 
		      SqlStr = SqlStr + " order by commentTime";
		
		      vecData = byType ? queryRows(SqlStr, cn, InstanceID, commentType) : queryRows(SqlStr, cn, InstanceID);
		      boolean isReaders=false;
		      for (int i = 0; i < vecData.size(); i++) {

		    	  Vector vecRow = (Vector)vecData.elementAt(i);
		        // commentType is reassigned per row, so each result carries its own row's type,
		        // not the filter value.
		        commentType =  (String)vecRow.elementAt(7);
		        // type "2" comments are shown only to their author and listed readers
		        if(commentType.equals("2")){
		        	isReaders=false;
		        	if( vecRow.elementAt(3).toString().equals(userID)){
			        	isReaders=true;
			        	
			        }else{
			        	String cr =  (String)vecRow.elementAt(11);
			        	if(cr !=null){
				        	if(StringUtils.isPartOf(cr, userID, ";")){
				        		isReaders=true;
				        	}
			        	}
			        }
		        	if(!isReaders){
		        		continue;
		        	}
		        }
		      		        
		        CommentVO obj = new CommentVO();
		        obj.setCommentID((String)vecRow.elementAt(0));
		        obj.setNodeID((String)vecRow.elementAt(1));
		        obj.setNodeName((String)vecRow.elementAt(2));
		        obj.setUserID((String)vecRow.elementAt(3));
		        obj.setUserName((String)vecRow.elementAt(4));
		        obj.setAppendRole((String)vecRow.elementAt(5));
		        obj.setCommentTime((String)vecRow.elementAt(6));

		        obj.setCommentType(commentType);
		        // A non-numeric commentLevel throws and aborts the whole listing.
		        obj.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(8)));
		        obj.setCommentSign((String)vecRow.elementAt(9));
		        obj.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(10)));
		        obj.setOrgid((String)vecRow.elementAt(12));
		
		        vecResult.addElement(obj);
		      }
		      return vecResult;
		    }
		    catch (Exception e)
		    {
		      WfLog.runtimeException(this, "getAllComments", e);
		      throw e;
		    }
		  }
}
