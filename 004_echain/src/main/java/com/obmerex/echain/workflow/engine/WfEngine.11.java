package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Workflow engine entry points: moves an instance from its current node to the next node and swaps
 * next-node users for their delegates.
 */
public class WfEngine
{
    
    /**
     * 工作流引擎调用,流程跳转处理
     *
     * @param vo EVO 实体对象
     *                   vo.getCurrentUserID()       当前办理人
     *                   vo.getNextNodeUser()        下一节点办理人；若有多人则以";"分隔；为空时动态获取
     *                   vo.getInstanceID()          实例Id
     *                   vo.getNodeID()              当前节点ID
     *                   vo.getNextNodeID()          下一节点ID
     * @param cn Connection 数据库连接
     * @return EVO 返回实体对象
     *                   vo.getSign()                0 成功;1 失败
     *                   vo.getTip()                 操作提示信息或错误信息
     *                   vo.getNextNodeUser()        下一节点办理人名称
     *                   vo.getWFID()                工作流ID
     *                   vo.getWFName()              工作流模板名称
     *                   vo.getNextNodeName()        下一节点名称
     *                   vo.getNodeorgid()           下一节点办理人所在单位id
     */
    public EVO JumpWF(EVO vo, Connection cn) throws Exception
    {

        // The comment is saved before any other step, so it is written even when the jump later
        // returns sign 1 because no next-node user can be found.
        if(vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
            this.setComment(vo.getCommentVO(), cn);
        }
        String InstanceID=vo.getInstanceID();
        String CurrentUserID=vo.getCurrentUserID();
        String NodeID=vo.getNodeID();
        String NextNodeID=vo.getNextNodeID();
        String NextNodeUser=vo.getNextNodeUser();

        DbControl db=DbControl.getInstance();
        String orgid="";//流程的归属单位orgid
        String WFMainFormID="";//主表单ID
        //取当前节点记录信息
        String SqlStr="select a.IsWFSet,a.WFID,a.WFName,a.WFMainFormID,a.FlowTrace,a.orgid,a.formdata,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where ";
        SqlStr+="a.InstanceID=b.InstanceID and a.InstanceID='"+quoteLiteral(InstanceID)+"'";
        Vector vecData=db.performQuery(SqlStr,cn);
        // The instance must exist: only the first row of the join is read, and an empty result
        // throws here.
        Vector vecRow=(Vector)vecData.elementAt(0);
        String IsWFSet=(String)vecRow.elementAt(0);
        String WFID=(String)vecRow.elementAt(1);
        String WFName=(String)vecRow.elementAt(2);
        vo.setWFID(WFID);
        vo.setWFName(WFName);
        WFMainFormID=(String)vecRow.elementAt(3);
        orgid=(String)vecRow.elementAt(5);
        String formdata=(String) vecRow.elementAt(6);//表单数据
        String PreNodeName=(String)vecRow.elementAt(7);
        String AllProcessor=vecRow.elementAt(8)==null?"":((String)vecRow.elementAt(8)).trim();
     
        // Node IDs are stored qualified by the workflow ID, e.g. WFID "W01" and NodeID "3" become
        // "W01_3". An ID that already contains "_" is taken as qualified, and "WFEND" is never
        // prefixed.
        if(NodeID.indexOf("_")==-1){
            NodeID=WFID+"_"+NodeID;
            vo.setNodeID(NodeID);	  
        }
        if(!NextNodeID.equals("WFEND")){
            if(NextNodeID.indexOf("_")==-1){
                NextNodeID=WFID+"_"+NextNodeID;
                vo.setNextNodeID(NextNodeID);  
            }
           
        }
       
        String NodeAcceptTime=(String)vecRow.elementAt(9);
      
        //初始化流程跟踪数据字段值；当前流程所走过的节点
        String FlowTrace=((String)vecRow.elementAt(4)).trim()+";"+NextNodeID;
        if(FlowTrace.length()>1500){
            FlowTrace=FlowTrace.substring(0,1500);
        }
        //如果vo中不含下一节点办理人信息，则动态取之
        if(NextNodeUser==null||NextNodeUser.equals("")||NextNodeUser.equals("null")){
            NextNodeUser="";
            // getNodeUserList reads the node from vo, so NodeID is pointed at the next node for
            // the lookup and restored right after.
            vo.setNodeID(NextNodeID);
            EVO evotmp=getNodeUserList(vo,cn);
            vo.setNodeID(NodeID);
            if(evotmp.getSign() ==1||evotmp.paramMap.size()<1){
                vo.setSign(1);
                vo.setTip("无法获取下一节点办理人信息");
                return vo;
            }
            
            // The map keys are joined with ";" in the map's iteration order, and the leading ";"
            // is stripped below.
            Iterator it=evotmp.paramMap.keySet().iterator();
            while(it.hasNext()){
                NextNodeUser+=";"+(String)it.next();
            }
            if(NextNodeUser.length()>1){
                NextNodeUser=NextNodeUser.substring(1);
            }
            
            vo.setNextNodeUser(NextNodeUser);
            
        }
        //取当前节点信息(标记)
        VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
        vo.setNodeSign(wnp.NodeSign);//返回当前节点标记
        
        //如果不是结束节点,设置下节点的值
        if(!NextNodeID.equals("WFEND")){
            //设置跟踪流程路列表
            int k;
            Vector vecFields=new Vector();
            //是否已发布状态
            vecFields.addElement(new Field("bDraft","0"));
            //设置跟踪路径表的状态，即该流程实例当前走过的节点
            vecFields.addElement(new Field("FlowTrace",FlowTrace));
            //将AppSign保存到wf_instance_whole_property里面
            String AppSign = vo.getAppSign();
            if(AppSign != null && !AppSign.equals("") && !AppSign.equals("null")){
                vecFields.addElement(new Field("AppSign",AppSign));
            }
            // The instance row is updated before the node row; bDraft "0" marks the instance as
            // published.
            db.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"'",cn);
           
            //取下一节点办理人
            OrgClass orgclass=OrgClass.getInstance();
            // Element 0 holds the methods and element 1 the resolved user list, which replaces
            // NextNodeUser from here on.
            Vector vTmp=orgclass.getPersonsList(vo.getOrgid(),NextNodeUser,InstanceID,CurrentUserID,vo.paramMap,cn);
            NextNodeUser=(String)vTmp.elementAt(1);
            vo.setMethods((String)vTmp.elementAt(0));
            vo.setNextNodeUser(NextNodeUser);
            
            //未指定下一节点单位时，取第一个办理人所在单位id
            if(vo.getNodeorgid() == null || vo.getNodeorgid().equals("")){
                // Only the first listed user decides the unit id when none was given.
                if(NextNodeUser!=null && NextNodeUser.split(";").length>1){
                    NextNodeUser=NextNodeUser.split(";")[0];
                }
                vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(NextNodeUser,cn));
            }

            vecFields=new Vector();
            //处理当前节点记录
            vecFields.addElement(new Field("PreNodeID",NodeID));
            vecFields.addElement(new Field("PreNodeName",PreNodeName));
            //对下一节点的记录进行处理
            VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(NextNodeID);
            String NodeName=wnp2.NodeName;
            String NodeFormID=wnp2.NodeFormID;
            //完成上一个节点的办理，结束操作
            /*跟踪处理*/
            EVO votmp=new EVO();
            votmp.setInstanceID(InstanceID);
            votmp.setNodeID(NodeID);
            votmp.setNodeName(PreNodeName);
            votmp.setCurrentUserID(CurrentUserID);
            votmp.setNextNodeUser(NextNodeUser);
            votmp.setNextNodeID(NextNodeID);
            votmp.setNextNodeName(NodeName);
            votmp.setTip("执行跳转操作,完成当前节点办理");
            votmp.setOrgid(orgid);
            votmp.setNodeAcceptTime(NodeAcceptTime);
            WfTrack wt=WfTrack.getInstance();
            // The track record for the finished node is closed before its row is overwritten,
            // using PreNodeName and NodeAcceptTime read earlier.
            wt.wfTrackNodeRecordEnd(votmp,true,cn);

            vo.setNextNodeName(NodeName);
            if(NodeFormID==null||NodeFormID.equals("")){
                NodeFormID=WFMainFormID;
            }

            vecFields.addElement(new Field("NodeID",NextNodeID));
            vecFields.addElement(new Field("NodeName",StringUtils.gb2iso(NodeName)));
            vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));//节点的标记
            vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
            vecFields.addElement(new Field("errtxt","无"));
            //处理节点可用动作状态
            String NodeActionList="";
            // Only fields with control type "A" are actions. Their codes are joined with ";", e.g.
            // "save;send".
            Iterator it= wnp2.hmNodeFieldProperty.keySet().iterator();
            String key="";
            VO_wf_node_field_property wnfp=null;
            while(it.hasNext()){
                key=(String)it.next();
                wnfp=(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
                if(wnfp.FieldControlType.equals("A")){
                    NodeActionList=NodeActionList+";"+wnfp.FieldCode;
                }
            }
            if(NodeActionList.length()>0){
                NodeActionList=NodeActionList.substring(1,NodeActionList.length());
            }

            vecFields.addElement(new Field("NodeActionList",NodeActionList));

            String NodeTransactType=wnp2.NodeTransactType;
            // k is the number of ";"-separated next-node users, and it selects the status and
            // current-user rules below.
            k=StringUtils.getElementsNUM(NextNodeUser, ";");


            //多个办理人且办理方式为"0"时，节点状态存为：3
            boolean isSignIn=false;
            // Sign-in mode applies only with more than one user and transact type "0". The node
            // then waits as status 3 with no current user until one user signs in.
            if(k>1 && NodeTransactType!=null && NodeTransactType.equals("0")){
                vecFields.addElement(new Field("NodeStatus","3"));//面向下一节点设置为待签收；即在下一节点处理时签收功能有效
                isSignIn=true;
            }
            else{
                vecFields.addElement(new Field("NodeStatus","0"));//面向下一节点设置为已签收；即在下一节点处理时签收功能无效
            }

            //设置节点修改设置（即节点文件控制状态）
            String NodeUserModifyType=wnp2.NodeEditControl;
            vecFields.addElement(new Field("NodeRequest","0"));//不管下一节点小处理状态如何在进行跟踪时一定设置为0（未要求修改）
            


            vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));
            vecFields.addElement(new Field("NodeRecallSet",wnp2.NodeRecallSet));//是否允许回收
            vecFields.addElement(new Field("NodeChangeSet",wnp2.NodeChangeSet));//是否允许改派
            vecFields.addElement(new Field("NodeReturnBackSet","0"));//是否允许退回
            vecFields.addElement(new Field("NodeUrgeSet",wnp2.NodeUrgeSet));//是否允许催办

            String NodeReadersControl=wnp2.NodeReadersControl;
            String NodeReadersList=wnp2.NodeReadersList==null?"":wnp2.NodeReadersList;
           
            String NodePlanEndTime="";
            String nowtime=DatetimeUtils.getNowDateTimeString();
            if(wnp2.NodeUseSubWF!=null && wnp2.NodeUseSubWF.equals("1")){
                vecFields.addElement(new Field("NodeUseSubWF","1"));
            }
            /*设置当前节点的最迟完成时间*/
            if (vo.getNodePlanEndTime()!=null&&vo.getNodePlanEndTime().length()>1){//vo中传了时间参数
            	if (vo.getNodePlanEndTime().length()==19){//完整的日期时间
            		NodePlanEndTime = vo.getNodePlanEndTime();
            	}else{
            		NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
            	}
            }else if (wnp2.NodeTimelimitNotification!=null && wnp2.NodeTimelimitNotification.equals("1")){//需要预警
                 String NodeDurationTime = "";
                 if (wnp2.NodeDurationTime!=null && !wnp2.NodeDurationTime.equals("")){
                	 NodeDurationTime = wnp2.NodeDurationTime;
                 }else{//默认D3
                	 NodeDurationTime = "D3";
                 }
                 NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
            }else{
                 NodePlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
            }
            vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
            vecFields.addElement(new Field("NodeStartTime",nowtime));//节点开始办理时间
            vecFields.addElement(new Field("NodeAcceptTime","-"));
            
            //设置子流程参数
            if(IsWFSet.equals("2")){
                HashMap hmParam=new HashMap();
                hmParam.put("NodeName",NodeName);
                hmParam.put("NodeID",NextNodeID);
                hmParam.put("errtxt","无");
                hmParam.put("NodeStatus","0");
                hmParam.put("PreNodeName",PreNodeName);
                hmParam.put("NodeUserModifyType",NodeUserModifyType);
                hmParam.put("NodePlanEndTime",NodePlanEndTime);
                hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
                hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
                hmParam.put("originalusers",vo.getOriginalUser());
                hmParam.put("PreProcessorList",vo.getCurrentUserID());
                hmParam.put("IsLastUser","1");
                hmParam.put("WFID",vo.getWFID());
                hmParam.put("WFName",vo.getWFName());
                hmParam.put("FlowTrace",FlowTrace);
                hmParam.put("nodeorgid",vo.getNodeorgid());//节点办理人所在单位id
                hmParam.put("roleid",vo.getRoleid());//下一节点的角色id
                HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
                String NodeNumber=(String)hm.get("NodeNumber");
                vecFields.addElement(new Field("NodeNumber",NodeNumber));
            }
            //增加本节点办理人到下一节点阅读者中
            if(AllProcessor==null||AllProcessor.equals("")){
                AllProcessor=CurrentUserID;
            }
            else{
                AllProcessor=AllProcessor+";"+CurrentUserID;
            }
            String AllReadersList="";
            // Reader rules: "0" means processors plus next users, "1" next users only, "2"
            // configured readers plus next users, and any other value gives no readers.
            if(NodeReadersControl.equals("0")){//增加办理人		
                AllReadersList=AllProcessor+";"+NextNodeUser;
            }
            else if(NodeReadersControl.equals("1")){//只有办理人
                AllReadersList=NextNodeUser;
            }
            else if(NodeReadersControl.equals("2")){//增加设定阅读者
                AllReadersList=NodeReadersList+";"+NextNodeUser;
            }
            else{//空
                AllReadersList="";
            }
            //更改流程路径及其他控制状态
            vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";")); //去掉相同的元素	
            vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList,";")+";"));//去掉相同的元素
            
            //设置当前节点待办用户列表
            vecFields.addElement(new Field("CurrentNodeUsers",NextNodeUser+";"));
            vecFields.addElement(new Field("CurrentNodeProcessors",""));
            vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
            vecFields.addElement(new Field("IsProcessed","0"));
            // With k equal to 0, neither CurrentNodeUser nor IsLastUser is written.
            if(k==1){
                vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                vecFields.addElement(new Field("IsLastUser","1"));
            }
            else if(k>=2){
                if(isSignIn){
                    vecFields.addElement(new Field("IsLastUser","1"));
                    vecFields.addElement(new Field("CurrentNodeUser",""));
                }
                else{
                    // Type "1" lets every user act at once, and each counts as last.
                    if(NodeTransactType.equals("1")){//会签
                        vecFields.addElement(new Field("IsLastUser","1"));
                        vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                    }
                    else{
                        vecFields.addElement(new Field("IsLastUser","0"));
                        // Type "2" activates only the first user. IsLastUser stays "0" because the
                        // others follow in turn.
                        if(NodeTransactType.equals("2")){//顺序竞争       
                            vecFields.addElement(new Field("CurrentNodeUser",StringUtils.getFirstElement(NextNodeUser,";")+";"));
                        }              
                        else if(NodeTransactType.equals("3")){//并行会签 
                            vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                        }
                        else{
                            vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
                        }
                    }
                }
            }

            // The next-next node fields are cleared when not given, so values from an earlier jump
            // do not carry over.
            if(vo.getNextNextNodeID()!=null&&vo.getNextNextNodeID().length()>0){
                vecFields.addElement(new Field("NextNodeID",vo.getNextNextNodeID()));
                vecFields.addElement(new Field("NextNodeName",vo.getNextNextNodeName()));
                vecFields.addElement(new Field("NextNodeUser",vo.getNextNextNodeUser()));
            }
            else{
                vecFields.addElement(new Field("NextNodeID",""));
                vecFields.addElement(new Field("NextNodeName",""));
                vecFields.addElement(new Field("NextNodeUser",""));
            }
            //插入下一节点所属单位id 
            if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0){
                vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));
            }
           
            db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(NodeID)+"'",cn);
            // The returned NextNodeUser is turned into names for display. The stored lists keep
            // the user IDs.
            vo.setNextNodeUser(orgclass.getUserNameByUserID(vo.getNextNodeUser(),cn));
            
        }
        else{//结束节点
            vo=wfEndWFWholeDocSubmit(vo,cn);
        }
       
       
        // Form values are merged into paramMap and overwrite existing keys of the same name.
        if(vo.paramMap!=null && vo.paramMap.size()!=0){
            //将表单数据合并到paramMap中
            vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
        }
        else{
            vo.paramMap=StringUtils.convertStrToHashMap(formdata);
        }
        // The flow extension runs first, and the application extension's afterJump runs after it,
        // on the same vo.
        executeFlowAppExt("txtExtjump",vo,cn);
        //调用应用扩展类的跳转后处理
        Map hmExt=new HashMap();
        hmExt.put("CurrentNodeUser",NextNodeUser+";");
        hmExt.put("AllProcessor",StringUtils.delSameElement(AllProcessor,";")+";");//去掉重复的元素
        AppExtFactory.getInstance().getAppExtClass(WFID).afterJump(vo,hmExt);
        vo.setSign(0);
        vo.setTip("执行流程跳转操作成功");
        return vo;
    }
      
    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. O'Neil becomes
     * O''Neil. null is returned unchanged.
     */
    private static String quoteLiteral(String value)
    {
        if(value==null){
            return value;
        }
        return value.replace("'","''");
    }

    /**
     * Replaces each next-node user who has a grantor according to the entrust model. Each replaced
     * user also gets a wf_agent_log row.
     */
    public EVO getVicar(EVO vo,Connection cn) throws Exception
    {
        OrgClass.getInstance();
        String orgid=vo.getOrgid();
        String NextNodeUser=vo.getNextNodeUser();
        DbControl db=DbControl.getInstance();
        String originaluser="";
        String nextnodeuser="";//替换代办人后的下一节点办理人列表
        int sign =0;
        try{
            String AppID=vo.getAppID();
            String wfsign=vo.getWFSign();
            // The workflow sign and app ID are read from the instance only when the caller did not
            // supply them.
            if(AppID==null||AppID.equals("")||wfsign==null){//从实例记录中取流程标识和应用ID
                String SqlStr="select WFSign,WFAppID from wf_instance_whole_property where InstanceID='"+quoteLiteral(vo.getInstanceID())+"'";
                Vector vecData=db.performQuery(SqlStr,cn);
                Vector vecRow=(Vector)vecData.elementAt(0);
                wfsign=(String) vecRow.elementAt(0);
                AppID=(String) vecRow.elementAt(1);
            }
            String[] strlist=NextNodeUser.split(";");
            String strtmp="";
            for(int i=0;i<strlist.length;i++){
            	// The unit id is taken from the first listed user, and only when none is set.
            	if(i==0 && (vo.getNodeorgid() == null || vo.getNodeorgid().equals(""))){
            		vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(strlist[i],cn));
            	}
                // An empty or null result means the user has no delegate and is kept unchanged.
                strtmp=Entrust.getInstance().getGrantor(orgid,strlist[i],AppID,cn);
                WfLog.log(0,"返回的授权人信息："+strtmp);
                if(strtmp!=null && !strtmp.equals("")){
                    String entrustModel=vo.getEntrustModel();
                    // Model "1" keeps both users, "2" ignores the delegate, and any other value
                    // uses the delegate only. For example, "u1;u2" where u1 has delegate g1 gives
                    // "g1;u2" with original user "u1" under the default model.
                    if(entrustModel!=null && entrustModel.equals("1")){//（代办人和原始办理人）
                        sign =1;
                        nextnodeuser=nextnodeuser+";"+strlist[i]+";"+strtmp;
                        originaluser=originaluser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，代办人："+strtmp+"与原始办理人："+strlist[i]+"都可以办理");
                    }else if(entrustModel!=null && entrustModel.equals("2")){ //只有原始办理人
                        nextnodeuser=nextnodeuser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，忽略代办人设置,仍由原始办理人:"+strlist[i]+"办理");
                    }else{ //（只有代办人）
                        sign =1;
                        nextnodeuser=nextnodeuser+";"+strtmp;
                        originaluser=originaluser+";"+strlist[i];
                        WfLog.log(0,"根据用户选择，由原始办理人"+strlist[i]+"的代办人："+strtmp+"办理");
                    }
                    if(sign ==1){
                        //生成一条代理记录
                        Vector vecFields=new Vector();
                        vecFields.addElement(new Field("InstanceID",vo.getInstanceID()));
                        vecFields.addElement(new Field("WFID",vo.getWFID()));
                        vecFields.addElement(new Field("WFSign",wfsign));
                        vecFields.addElement(new Field("NodeID",vo.getNodeID()));
                        vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString()));
                        vecFields.addElement(new Field("originaluser",strlist[i]));
                        vecFields.addElement(new Field("replacer",strtmp));
                        VO_wf_whole_property cacheWFObj = WFCache.getInstance().getCacheWFObj(vo.getWFID());//添加系统标识
                        vecFields.addElement(new Field("sysid",cacheWFObj.sysid));
                        db.doInsert("wf_agent_log",vecFields,cn);
                    }   
                }else{
                     nextnodeuser=nextnodeuser+";"+strlist[i];
                }   
            }
            // Lists are trimmed and written back only after some delegation. Otherwise the user
            // list on vo is left unchanged and originaluser becomes empty.
            if(sign ==1){
                originaluser=originaluser.substring(1,originaluser.length());
                nextnodeuser=nextnodeuser.substring(1,nextnodeuser.length());
                vo.setOriginalUser(originaluser);
                vo.setNextNodeUser(nextnodeuser);
            }else{
                vo.setOriginalUser("");
            }
            
        }catch(Exception e){
            // The failure is reported and rethrown, so the caller's transaction sees the error.
            System.err.println("执行getVicar()方法异常");
            throw e;
        }
        
        return vo;
    }

}
