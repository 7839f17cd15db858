package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 *
 *   WorkFlow 工作流操作客户端
 *
 */

public class WorkFlowClient {

	/**
     * 功能：实现退回操作
     */

    public EVO wfReturnBack(EVO vo) throws Exception
    {
        // Returns the instance to its previous node. Sign 0 means success and sign 1 means refusal
        // or bad input, with the reason in the tip. Errors from the data layer are rethrown
        // instead of being returned.
        long dst=System.currentTimeMillis();
    	EVO obj=new EVO();

        String InstanceID=vo.getInstanceID();
        String CurrentUserID=vo.getCurrentUserID();

        WfLog.log(0,"退回wfReturnBack(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);

        // A null or empty instance or user ID returns sign 1 without touching the database.
        if(InstanceID!=null&&CurrentUserID!=null&&!InstanceID.equals("")&&!CurrentUserID.equals(""))
        {
        	DbControl db=DbControl.getInstance();
        	WfTrack wt=WfTrack.getInstance();
        	Connection cn=null;
        	boolean bClose=true;
            try
            {
            	// A connection supplied by the caller is left to the caller: this method never
            	// commits, rolls back or frees it.
            	if(vo.getConnection()!=null)
                {
            		cn=vo.getConnection();
                	bClose=false;
                }
                else
                {
                	cn=db.getConnection();
                	// A connection opened here is stored on vo, so the permission check, comment
                	// saving and extensions all run on the same transaction.
                	vo.setConnection(cn);
                }
            	
                // Any answer other than "ok" is returned as the tip, and this method writes
                // nothing. The commit below still runs.
                String ifok=Permit.getInstance().ifCanReturnBack(vo,cn);
                if(!ifok.equals("ok"))
                {
                	obj.setSign(1);
                	obj.setTip(ifok);
                	WfLog.log(4,"执行退回异常："+ifok);
                }
                else
                {
                	if((vo.getCommentVO()!=null)&&(vo.getCommentVO().getCommentContent()!=null))
                	{
                		//保存留言
                		WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
                	}

                	String SqlStr="";
                    Vector vecData=new Vector();
                    Vector vecRow=new Vector();

                    //查找实例相关信息
                    SqlStr="select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,";
                    SqlStr=SqlStr+"a.orgid,a.formdata,";
                    SqlStr=SqlStr+"b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,";
                    SqlStr=SqlStr+"b.IsLastUser,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,";
                    SqlStr=SqlStr+"b.NodeAcceptTime,b.PreProcessorList";
                    SqlStr=SqlStr+" from wf_instance_whole_property a,wf_instance_node_property b";
                    // Single quotes are doubled so the ID stays one SQL string literal. The same
                    // quoting is used for every condition below.
                    SqlStr=SqlStr+" where a.InstanceID=b.InstanceID and a.InstanceID='"+InstanceID.replace("'","''")+"'";

                   
                    vecData=db.performQuery(SqlStr,cn);
                    // This assumes the join returns a row. An empty result makes elementAt(0)
                    // throw, which goes to the rollback path.
                    vecRow=(Vector)(vecData.elementAt(0));
                    
                    String IsWFSet=(String)vecRow.elementAt(0);
                    String wfid = (String)vecRow.elementAt(1);
                    vo.setWFID(wfid);
                    String WFSign=(String)vecRow.elementAt(2);
                    vo.setWFName((String)vecRow.elementAt(3));
                    String WFAppID=(String)vecRow.elementAt(4);
                    // The return target is appended to the trace, e.g. "n1;n2" becomes "n1;n2;n1"
                    // when returning to n1.
                    String FlowTrace=((String)vecRow.elementAt(5)).trim();
                    
                    String WFMainFormID=(String)vecRow.elementAt(6);
                    
                    String orgid=(String)vecRow.elementAt(7);
                    vo.setOrgid(orgid);
                    
                    String formdata=(String)(vecRow.elementAt(8));
                    // Form data stored on the instance overwrites caller parameters with the same
                    // key, because putAll runs after them.
                    if((vo.paramMap!=null)&&(vo.paramMap.size()!=0)){
                    	vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
                    }else{
                    	vo.paramMap=StringUtils.convertStrToHashMap(formdata);
                    }
                    String PreNodeID=null,PreNodeName=null;
                    //如果是草稿数据，得到的PreNodeID为当前流程实例的起始节点的NodeID
                    if(vo.getIsDraft()!=null&&vo.getIsDraft().equals("1"))
                    {
                    	// For a draft, PreNodeName stays null, so the target node name is taken
                    	// from the cached node property below.
                    	PreNodeID=WfEngine.getFirstDocUNID(wfid);
                    }
                    else
                    {
                    	PreNodeName=(String)vecRow.elementAt(9);
                    	PreNodeID=(String)vecRow.elementAt(10);
                    }
                    
                    VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(PreNodeID);
                    vo.setNextNodeID(PreNodeID);
                    
                    String NodeID=(String)vecRow.elementAt(11);
                    vo.setNodeID(NodeID);
                    VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
                    vo.setNodeSign(wnp.NodeSign);
                    String NodeName=(String)vecRow.elementAt(12);
                    vo.setNodeName(NodeName);
                    
                    if(PreNodeName==null)
                    	vo.setNextNodeName(wnp2.NodeName);
                    else
                    	vo.setNextNodeName(PreNodeName);
                    FlowTrace=FlowTrace+";"+PreNodeID;
                    
                    obj.setNextNodeID(PreNodeID);
                    obj.setNextNodeName(wnp2.NodeName);
                    
                    String AllProcessor=null; //所有通过当前节点的用户
                    String CurrentNodeUsers=null;//当前节点的用户
                    String CurrentNodeUser=null;//当前节点的用户
                    String CurrentNodeProcessors=null;//当前节点的处理者
                    String NodeAcceptTime=null;//节点接收时间
                    String PreProcessorList=null;// 前一节点处理人
                    if(vecRow.elementAt(13)==null)
                    {
                    	AllProcessor=CurrentUserID;
                    }
                    else
                    {
                    	// The returning user is appended even if already listed. Duplicates are
                    	// removed with delSameElement before saving.
                    	AllProcessor=((String)vecRow.elementAt(13)).trim()+";"+CurrentUserID;
                    }
                    if(vecRow.elementAt(15)==null)
                    {
                    	CurrentNodeUsers="";
                    }
                    else
                    {
                    	CurrentNodeUsers=((String)vecRow.elementAt(15)).trim();
                    }
                    if(vecRow.elementAt(16)==null)
                    {
                    	CurrentNodeUser="";
                    }
                    else
                    {
                    	CurrentNodeUser=((String)vecRow.elementAt(16)).trim();
                    }
                    if(vecRow.elementAt(17)==null)
                    {
                    	CurrentNodeProcessors="";
                    }
                    else
                    {
                    	CurrentNodeProcessors=((String)vecRow.elementAt(17)).trim();
                    }
                    NodeAcceptTime=(String)vecRow.elementAt(18);
                    PreProcessorList=(String)vecRow.elementAt(19);
                    //当前处理人是节点的最后一个处理人时，整个节点退回
                    if(vecRow.elementAt(14).toString().equals("1"))
                    {
                        //更新实例主表
                        Vector vecFields=new Vector();
                        vecFields.addElement(new Field("FlowTrace",FlowTrace));
                        db.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);

                        //查找退回目标节点的记录
                        SqlStr="select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType,roleid";
                        SqlStr=SqlStr+" from wf_node_record where InstanceID='"+InstanceID.replace("'","''");
                        SqlStr=SqlStr+"' and NodeID='"+PreNodeID.replace("'","''");
                        // The records are ordered by start time, so lastElement is the latest
                        // visit to the target node. From here on, vecRow holds this record's
                        // columns and no longer the instance columns.
                        SqlStr=SqlStr+"' order by NodeStartTime";

                        vecData=db.performQuery(SqlStr,cn);
                        vecRow=(Vector)(vecData.lastElement());

                        //对退回处理人的相关处理
                        if(PreNodeID.equals(NodeID))//退回到自己的重新办理
                        {
                        	// Returning to the same node hands it back to the previous processors.
                        	// The added ";" lets the trailing-separator strip below treat both
                        	// branches alike.
                        	CurrentNodeUser=PreProcessorList+";";
                        	CurrentNodeUsers=CurrentNodeUser;
                        }
                        else
                        {
	                        CurrentNodeUser=(String)vecRow.elementAt(1);						
	                        CurrentNodeUsers=vecRow.elementAt(1)==null?"":((String)vecRow.elementAt(1)).trim()+";";	                        
                        }
                        
                        // Exactly one trailing separator is removed, e.g. "u1;u2;" becomes
                        // "u1;u2".
                        if(CurrentNodeUser!=null&&CurrentNodeUser.endsWith(";"))//末尾的;去掉
                        	CurrentNodeUser=CurrentNodeUser.substring(0,CurrentNodeUser.length()-1);
                        obj.setNextNodeUser(CurrentNodeUser==null?"":CurrentNodeUser.trim());
                        vo.setNextNodeUser(CurrentNodeUser==null?"":CurrentNodeUser.trim());
                        
                        if(vo.getNodeorgid()==null||vo.getNodeorgid().equals(""))
                        {
                        	// With several users, the node organisation comes from the last one,
                        	// e.g. "u1;u2" uses u2.
                        	if(CurrentNodeUser!=null&&(CurrentNodeUser.split(";").length>1))
                        	{
                        		String []tmpUsers=CurrentNodeUser.split(";");
                        		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(),cn));
                        	}
                        	else
                        		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(),cn));
                        }

                        // For IsWFSet "2" or "5", the current node's track record is closed before
                        // the target node's record is initialised further down.
                        if(IsWFSet.equals("2") || IsWFSet.equals("5"))
                        {
	                        //更新大字段表中当前处理人
	                    	//更新实例节点记录表中相关节点为完成
	                    	EVO votmp=new EVO();
	                    	votmp.setInstanceID(InstanceID);
	                    	votmp.setNodeID(NodeID);
	                    	votmp.setNodeName(NodeName);
	                    	votmp.setCurrentUserID(CurrentUserID);
	                    	votmp.setNextNodeUser(CurrentNodeUser);
	                    	votmp.setNextNodeID(PreNodeID);
	                    	// Index 6 is roleid from the wf_node_record query, not an instance
	                    	// column.
	                    	votmp.setRoleid(vecRow.elementAt(6)==null?"":((String)vecRow.elementAt(6)).trim());
	                    	votmp.setNextNodeName(wnp2.NodeName);
	                    	votmp.setTip("执行退回操作！");
	                    	votmp.setOrgid(orgid);
	                    	
	                    	//更新接收时间
	                    	votmp.setNodeAcceptTime(NodeAcceptTime);
	                        wt.wfTrackNodeRecordEnd(votmp,true,cn);
                        }
                        vecFields=new Vector();

                        vecFields.addElement(new Field("NodeID",PreNodeID));
                        vecFields.addElement(new Field("NodeName",wnp2.NodeName));
                        vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));
                        vecFields.addElement(new Field("PreNodeID",NodeID));
                        vecFields.addElement(new Field("PreNodeName",NodeName));
                        vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";"));
                        vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers==null?"":CurrentNodeUsers.trim()+";"));
                        vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser==null?"":CurrentNodeUser.trim()+";"));
                        vecFields.addElement(new Field("CurrentNodeProcessors","-"));
                        // Indexes 3 and 4 are originalusers and NodeMulteit from the
                        // wf_node_record row.
                        vecFields.addElement(new Field("originalusers",StringUtils.NullToEmpty((String)vecRow.elementAt(3))));
                        vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
                        // A NodeMulteit of "0" gives IsLastUser "1". Any other value gives "0".
                        if(vecRow.elementAt(4).toString().equals("0"))
                        {
                        	vecFields.addElement(new Field("IsLastUser","1"));
                        }
                        else
                        {
                        	vecFields.addElement(new Field("IsLastUser","0"));
                        }
                        vecFields.addElement(new Field("IsProcessed","1"));

                        //更新有效操作列表
                        String NodeActionList="";
                        // The action list is built from the field codes whose control type is "A",
                        // in map iteration order.
                        Iterator it=wnp2.hmNodeFieldProperty.keySet().iterator();
                        String key="";
                        while(it.hasNext()){
                        	key=(String)it.next();
                        	VO_wf_node_field_property wnfp=(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
                        	if(wnfp.FieldControlType.equals("A")){
                        		NodeActionList=NodeActionList+";"+wnfp.FieldCode;
                        	}
                        }
                        // The leading separator is dropped, e.g. ";save;send" becomes "save;send".
                        // With no actions the list stays empty.
                        if(NodeActionList.length()>0)
                        	NodeActionList=NodeActionList.substring(1,NodeActionList.length());
                        
                        String NodeUserModifyType=wnp2.NodeEditControl;
                        
                        // NodeStatus "5" together with errtxt marks the node as returned for
                        // rework.
                        vecFields.addElement(new Field("NodeStatus","5"));
                        vecFields.addElement(new Field("NodeActionList",NodeActionList));
                        vecFields.addElement(new Field("NodeRequest","0"));
                        vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));
                        
                        
                        // Reassign, recall, return and urge are all switched off on the returned
                        // node.
                        vecFields.addElement(new Field("errtxt","当前节点被退回重新办理"));
                        //是否允许重新指派
                        vecFields.addElement(new Field("NodeChangeSet","0"));
                        //是否允许取回
                        vecFields.addElement(new Field("NodeRecallSet","0"));
                        //是否允许退回
                        vecFields.addElement(new Field("NodeReturnBackSet","0"));
                        //是否允许催办
                        vecFields.addElement(new Field("NodeUrgeSet","0"));
                        String NodePlanEndTime="";
                        String nowtime=DatetimeUtils.getNowDateTimeString();
                        //如果配置定义了处理期限，则根据配置的期限提交日期
                        if(wnp2.NodeTimelimitNotification!=null&&wnp2.NodeTimelimitNotification.equals("1"))
                        {
                        	String NodeDurationTime="";
                        	if(wnp2.NodeDurationTime!=null&&(!wnp2.NodeDurationTime.equals("")))
                        	{
                        		NodeDurationTime=wnp2.NodeDurationTime;
                        	}
                        	else{
	                        	//如果没有配置定义了处理期限，则根据默认的期限提交日期
	                        	NodeDurationTime="D3";//默认3天
                        	}
                        	//增加规定天数
                        	NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
                        }
                        else
                        {
                        	String NodeDurationTime="D3";//默认3天
                        	//增加规定天数
                        	NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
                        }

                        //设置处理期限
                        vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
                        // The node is restarted now. Acceptance is reset to "-" until a user opens
                        // it.
                        vecFields.addElement(new Field("NodeStartTime",nowtime));
                        vecFields.addElement(new Field("NodeAcceptTime","-"));
                        String NodeFormID=wnp2.NodeFormID;
                        // An empty node form falls back to the workflow's main form.
                        if(NodeFormID==null||NodeFormID.equals(""))
                        	NodeFormID=WFMainFormID;
                        vecFields.addElement(new Field("WFNodeFormID",NodeFormID));

                        if(IsWFSet.equals("2") || IsWFSet.equals("5"))
                        {
	                    	HashMap hmParam=new HashMap();
	                    	hmParam.put("NodeName",wnp2.NodeName);
	                    	hmParam.put("NodeID",PreNodeID);
	                    	hmParam.put("errtxt","当前节点被退回重新办理");
	                    	hmParam.put("NodeStatus","5");
	                    	hmParam.put("PreNodeName",wnp2.NodeName);
	                    	hmParam.put("NodeUserModifyType",NodeUserModifyType);
	                    	hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
	                    	hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); //插入多值字段
	                    	hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); //插入多值字段
	                    	hmParam.put("originalusers",obj.getOriginalUser()); //插入多值字段
	                    	hmParam.put("PreProcessorList",vo.getCurrentUserID());

	                    	hmParam.put("IsLastUser","1");
	                    	hmParam.put("WFID",vo.getWFID());
	                    	hmParam.put("WFName",vo.getWFName());
	                    	hmParam.put("FlowTrace",FlowTrace);

	                    	hmParam.put("nodeorgid",vo.getNodeorgid());
	                    	
	                    	// The target node's track record must be initialised first, because
	                    	// the NodeNumber it returns goes into the update below.
	                    	HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,PreNodeID,hmParam,cn);
	                    	String NodeNumber=(String)hm.get("NodeNumber");
                            vecFields.addElement(new Field("NodeNumber",NodeNumber));
                        }

                        // An empty node organisation is not written, so the stored value is kept.
                        if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0)
                        {
                        	vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
                        }
                        
                        db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);
                    }
                    else //只是删除多人处理节点中的退回人
                    {
                       	// The returning user is recorded as having processed this node.
                       	if(CurrentNodeProcessors==null||CurrentNodeProcessors.equals(""))
                            CurrentNodeProcessors=CurrentUserID;
                        else
                            CurrentNodeProcessors=CurrentNodeProcessors+";"+CurrentUserID;

                          //去掉退回人
                        CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers,CurrentUserID,";");

                        Vector vecFields=new Vector();

                        //判断是否为并发事务
                        boolean ifAll = (wnp.NodeTransactType.equals("2") || wnp.NodeTransactType.equals("5")); 

                        //并发事务时选第一个用户作为当前处理人
                        if(ifAll)
                        {
                            //以';'为分隔符，选取第一个人
                        	CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers,";");
                        }
                        else
                        	CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser,CurrentUserID,";");

                        obj.setNextNodeUser(CurrentNodeUser);
                        vo.setNextNodeUser(CurrentNodeUser);
                        
                        //去掉相同的处理人，末尾加分号
                        AllProcessor=StringUtils.delSameElement(AllProcessor,";");
                        AllProcessor=AllProcessor+";";
                        
                        vecFields.addElement(new Field("AllProcessor",AllProcessor));
                        vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers));
                        vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
                        vecFields.addElement(new Field("CurrentNodeProcessors",CurrentNodeProcessors));
                        vecFields.addElement(new Field("IsProcessed","1"));
                        
                        // IsLastUser is set to "1" once at most one user remains.
                        if(StringUtils.getElementsNUM(CurrentNodeUsers,";")>1)
                        {
                            vecFields.addElement(new Field("IsLastUser","0"));
                        }
                        else
                        {
                            vecFields.addElement(new Field("IsLastUser","1"));
                        }

                        //更新实例节点记录
                        db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'","''")+"'",cn);

                        if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
                        	//更新大字段表中当前处理人
                        	//更新实例节点记录表中相关节点为完成
                        	EVO votmp=new EVO();
                        	votmp.setInstanceID(InstanceID);
                        	votmp.setNodeID(NodeID);
                        	votmp.setNodeName(NodeName);
                        	votmp.setCurrentUserID(CurrentUserID);
                        	votmp.setNextNodeUser(CurrentNodeUser);
                        	votmp.setTip("执行退回操作！");
                        	votmp.setOrgid(orgid);
                        	String roleList = "";
                        	String roleNameList = "";
                        	Map roleMap = getRoleByUserNode(InstanceID,PreNodeID,CurrentNodeUser,cn);
                        	Iterator iterator = roleMap.keySet().iterator();
                        	while(iterator.hasNext()){
                        		String roleID = (String)iterator.next();
                        		String roleName = (String)roleMap.get(roleID);
                        		// Roles and names are joined with a trailing separator, e.g.
                        		// "r1;r2;". The names follow the same order as the IDs.
                        		roleList = roleList + roleID + ";";
                        		roleNameList = roleNameList + roleName + ";";
                        	}
                        	votmp.setRoleid(roleList);
                        	votmp.setRoleName(roleNameList);
                        	wt.wfTrackUpdateNodeReord(votmp,cn);
                        }
                    }
                    OrgClass orgclass=OrgClass.getInstance();
                    // Only obj gets display names. vo keeps user IDs for the extensions called
                    // next.
                    obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));
                    WfEngine.getInstance().executeFlowAppExt("txtExtreturnback",vo,cn);
                    HashMap hmExt=new HashMap();
                    // A trailing ";" is added because the whole-node branch stripped it.
                    hmExt.put("CurrentNodeUser",CurrentNodeUser+";");
                    hmExt.put("AllProcessor",AllProcessor);
                    AppExtFactory.getInstance().getAppExtClass(wfid).afterReturnBack(vo,hmExt);
                    
                    obj.setSign(0);
                    
                	obj.setTip("退回处理成功，文档已经退回到上一环节重新办理！");
                	obj.setWFSign(WFSign);

                	WfLog.log(2,"执行退回操作,调用方法wfReturnBack(),当前用户："+CurrentUserID+",实例号："+InstanceID+",所属应用："+WFAppID);
                }
                // Only a connection opened here is committed, and only when autocommit is off.
                if((!WfPropertyManager.getInstance().autocommit)&&bClose)
                {
                	cn.commit();
                }
            }
            catch(Exception e)
            {
                // Rollback follows the same rule as commit. A rollback failure is logged, and the
                // original exception is still rethrown.
                if(cn!=null&&bClose)
                {
                	try{
                		if(!WfPropertyManager.getInstance().autocommit)
                		{
                			WfLog.log(4,"处理过程异常，开始执行回滚");
                			cn.rollback();
                		}
                	}catch(Exception ee)
                	{
                		WfLog.log(4,"回滚失败,错误信息如下：");
                		ee.printStackTrace();
                	}
                }
                obj.setSign(1);
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this,"wfReturnBack",e);
                throw e;
            }
            finally
            {
                // Only a connection opened here is released. A release failure is logged and not
                // thrown.
                if(cn!=null&&bClose)
                {
                    try{
                        db.freeConnection(cn);
                    }catch(Exception e)
                    {
                    	WfLog.log(4,"释放当前数据库连接时出现异常");
                    	e.printStackTrace();
                    }
                }
            }
            WfLog.log(0,"执行操作：退回wfReturnBack(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return obj;
        }
        else
        {
            WfLog.paramException(this,"wfReturnBack",vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
            WfLog.log(0,"执行操作：退回wfReturnBack(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return obj;
        }
    }
    
}
