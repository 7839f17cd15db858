package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.Format;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.RunNodeScriptException;
import com.obmerex.echain.workflow.exception.RunRouteScriptException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WfEngine {
	/**
	 * Handles one user's submit on a multi-person node. The user moves from the pending list to
	 * the processed lists, and the node row is updated. The flow stays on this node unless an
	 * entrust rule empties the pending list or the route ends the document. Returns sign 0 on
	 * success and 1 on any exception.
	 */
	public EVO webMultipleSubmit(EVO vo,Connection cn)throws Exception 
	{
		
		EVO obj = new EVO();        
        String InstanceID = vo.getInstanceID();
		String wfid = vo.getWFID();
		
		//数据库操作和流程跟踪对象
        DbControl db = DbControl.getInstance();			
        WfTrack wt = WfTrack.getInstance();
        
		String AllProcessor = "";				//所有已办理人员
		String CurrentNodeUsers = "";			//当前待办人员
		String CurrentNodeUser = "";			//下一个要办理的人员
		String CurrentNodeProcessors = "";		//当前节点已办理人员，用于多人办理节点
		String IsLastUser = "";					//最后一个办理人员标志，1-最后一个人办理
        try 
		{
        	//更新多人办理提交的formdata
        	if (vo.paramMap != null && vo.paramMap.size() > 0) 
        	{
        		String formdata = vo.getFormdata();
        		
        		HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
        		
        		String key = "";
        		String value = "";
        		Iterator it = vo.paramMap.keySet().iterator();
        		while (it.hasNext()) 
        		{
        			key = (String) it.next();
        			// The _emp_context entry is never merged into the saved formdata.
        			if("_emp_context".equals(key)){
        				continue;
        			}
        			value = (String) vo.paramMap.get(key);
        			paramMap.put(key, value);
        		}
        			
        		formdata = StringUtils.convertHashMapToStr(paramMap);
        		
        		Vector vecFields = new Vector();
        		vecFields.addElement(new Field("formdata", formdata));
        		// Doubling single quotes keeps the value inside the SQL string literal. The same
        		// escaping is used for every id below.
        		db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") + "'", cn);
        	}          
			//当前节点待办人员
			CurrentNodeUsers = StringUtils.delSubStr(vo.getCurrentNodeUsers(), vo.getCurrentUserID(), ";");//当前节点还未办理人员
			if(vo.getCurrentNodeProcessors() != null && !vo.getCurrentNodeProcessors().equals(""))
				CurrentNodeProcessors = vo.getCurrentNodeProcessors() + ";" + vo.getCurrentUserID();	//当前节点已办理人员
			else
				CurrentNodeProcessors = vo.getCurrentUserID();	//当前节点已办理人员

            //节点代理模式为1时，从待办人员中去掉被代理人；待办人员为空则直接提交下一节点
            String strSql = "select entrustModel from wf_instance_node_property where InstanceID='" + String.valueOf(vo.getInstanceID()).replace("'", "''") + "' and NodeID='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "' ";
            Vector vec = db.performQuery(strSql,cn); 
            // Expects exactly one node row. An empty result throws here, and the catch below turns
            // that into sign 1.
            Vector vecRow = (Vector)vec.elementAt(0);
            String entrustModel = (String)vecRow.elementAt(0);
            if(entrustModel!=null&&entrustModel.equals("1")){
            	String orignialUserID = Entrust.getInstance().getOriginalUserID(vo.getOrgid(),vo.getCurrentUserID(),vo.getAppID(),cn);
            	String grantor = Entrust.getInstance().getGrantor(vo.getOrgid(),vo.getCurrentUserID(),vo.getAppID(),cn);
            	
            	String userid = "";
    			// The original user takes precedence over the grantor. When both are empty,
    			// nothing is removed from the pending list.
    			if(orignialUserID.equals("") && grantor.equals("")){
    				userid = "";
    			}else if(!orignialUserID.equals("")){
    				userid = orignialUserID;
    			}else{
    				userid = grantor;
    			}
    			if(!userid.equals("")){
        			CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, userid, ";");
        			// Removing the last element can leave a lone ";", which counts as empty.
        			if(CurrentNodeUsers.equals("") || CurrentNodeUsers.equals(";")){
        				// The pending list is reduced to the submitter, so submitNextNode sees
        				// only this user. The node update, tracking and extension call below are
        				// skipped on this path.
        				vo.setCurrentNodeUsers(vo.getCurrentUserID());//替换已传的参数
                        vo = submitNextNode(vo,cn);
                        return vo;
        			}
            	}
            }
       
			//计算所有已办理人	
			if(vo.getAllProcessor() != null && !vo.getAllProcessor().equals("")){
				AllProcessor = vo.getAllProcessor() + ";" + vo.getCurrentUserID(); 	//所有已办理人员
			}
			else
				AllProcessor = vo.getCurrentUserID();
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
            obj.setFormid(wnp.NodeFormID);
            String NodeTransactType = wnp.NodeTransactType;

            //下一环节不为空的话判断是否为完成节点
            String RouteID = "";
            String RouteName = "";
            if(vo.getNextNodeID() != null && !vo.getNextNodeID().equals(""))
            {
                VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
                RouteID = wnrp.RouteID;
                RouteName = wnrp.RouteName;
                String NodeType = wnrp.NodeType;
                // An end node reached from transact type 5 or 6 closes the whole document. The
                // route script still runs first, and the multi-person bookkeeping below is
                // skipped.
                if (NodeType != null && NodeType.equals("E") && (NodeTransactType.equals("5") || NodeTransactType.equals("6")))
                {
                	routeRunscript(vo,true,cn);
                	obj = wfEndWFWholeDocSubmit(vo,cn);
                	return obj;
                }
            }
            
			//下一个要办理的人员
            if (NodeTransactType.equals("2") || NodeTransactType.equals("5"))
            {
                //办理类型为2或5时，取第一个待办人员
                CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers,";");
            }else{
            	// Other types keep every remaining pending user as a next handler.
            	CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUsers, vo.getCurrentUserID(),";");
            }

            // For example, "u1;u2;u3" submitted by u1 leaves "u2;u3", two elements, so IsLastUser
            // is "0".
            if(StringUtils.getElementsNUM(CurrentNodeUsers,";") == 1)
            	IsLastUser = "1";
            else
            	IsLastUser = "0";

            Vector vecFields = new Vector(); //域
            
            // Duplicates are removed before the trailing ";" is added. CurrentNodeProcessors is
            // stored without this step.
            AllProcessor = StringUtils.delSameElement(AllProcessor,";");
			AllProcessor += ";";
            vecFields.addElement(new Field("AllProcessor",AllProcessor));
            // Stored lists end with ";", and the extension below receives the same form.
            vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers + ";"));
            vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser + ";"));
            vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
            vecFields.addElement(new Field("PreProcessorList",vo.getCurrentUserID()));
            vecFields.addElement(new Field("IsLastUser",IsLastUser));
            vecFields.addElement(new Field("IsProcessed","1"));
            vecFields.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()));
            db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") +"' and NodeID='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "'", cn);

            //IsWFSet为2时更新流程跟踪记录
            String IsWFSet = vo.getIsWFSet();
            vo.getOrgid();
            // Tracking is written only when IsWFSet is "2".
            if (IsWFSet.equals("2"))
            {
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(vo.getNodeID());
                votmp.setNodeName(wnp.NodeName);
                votmp.setCurrentUserID(vo.getCurrentUserID());
                votmp.setNextNodeUser(CurrentNodeUser);
                votmp.setFieldID(RouteID);
                votmp.setFieldName(RouteName);
                votmp.setTip("完成多人办理提交");
                votmp.setOrgid(vo.getOrgid());
                votmp.setRoleid(vo.getRoleid());
                wt.wfTrackUpdateNodeReord(votmp,cn); 
            }
            

            obj.setSign(0);
            obj.setTip("多人办理节点提交成功");
            // The next node is the current one, because the flow waits here until the remaining
            // users submit.
            obj.setNextNodeID(vo.getNodeID());
            obj.setNextNodeName(vo.getNodeName());
            OrgClass orgclass = OrgClass.getInstance();
            obj.setNextNodeUser(orgclass.getUserNameByUserID(CurrentNodeUser,cn));
            
            //多人办理提交后执行应用扩展
			Map hm = new HashMap();
			hm.put("CurrentNodeUser", CurrentNodeUser + ";");
			hm.put("AllProcessor", AllProcessor);
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hm);

		}
        catch(Exception e){
        	WfLog.runtimeException(this,"webMultipleSubmit",e);
        	obj.setSign(1);
            obj.setTip("多人办理提交时出现异常，请查看控制台出错信息！");
            e.printStackTrace(); 
        }
        return obj;
	}

	/**
	 * 获取流程首节点的文档ID
	 * @param wfid 流程定义ID
	 * @return 首节点文档ID
	 * @throws Exception
	 */
	public static String getFirstDocUNID(String wfid)throws Exception
	{
        VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
        return wwp.WFFirstNodeDocID;
	}
	
    /**
     * Copies the instance row into vo. When runNodeScript is true, it then runs the flow submit
     * extension, the node class method and the node script. The route class method and route
     * script run in every case. The whole-property row is written last, so changes the scripts
     * make to vo (job name, paramMap, exv fields) are saved. A script failure throws before
     * anything is written.
     */
    private void routeRunscript(EVO vo, boolean runNodeScript, Connection cn) throws Exception
    {
        String InstanceID = vo.getInstanceID();
        DbControl db = DbControl.getInstance();
        String SqlStr = "select WFID,WFName,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,author,AppSign,SPStatus,FlowTrace,orgid,formdata"+
		" from wf_instance_whole_property where InstanceID='" + String.valueOf(InstanceID).replace("'", "''") + "'";
        Vector vecData = db.performQuery(SqlStr,cn);
        Vector vecRow = (Vector)vecData.elementAt(0);
        String wfid = (String)vecRow.elementAt(0);
        vo.setWFID(wfid);
        String WFName = (String)vecRow.elementAt(1);
        vo.setWFName(WFName);
        String jobname = (String)vecRow.elementAt(2);
        String WFStartTime = (String)vecRow.elementAt(3);
        vo.setWFStartTime(WFStartTime);
        vo.setAppID((String)vecRow.elementAt(4));
        vo.setAppName((String)vecRow.elementAt(5));
        vo.setWFMainForm((String)vecRow.elementAt(6));
        vo.setWFAdmin((String)vecRow.elementAt(7));
        String author = (String)vecRow.elementAt(8);
        vo.setAuthor(author);
        // AppSign and SPStatus already set on vo win over the stored values.
        if(vo.getAppSign()==null||vo.getAppSign().equals("")) vo.setAppSign((String)vecRow.elementAt(9));
        if(vo.getSPStatus()==null||vo.getSPStatus().equals("")) vo.setSPStatus((String)vecRow.elementAt(10));
        String FlowTrace = (String)vecRow.elementAt(11)+";"+vo.getNextNodeID();
        // Keeps the first 1500 characters, so the newest entries are cut. For example, 1495 stored
        // characters plus ";N0010" gives 1501, and the final character is dropped.
        if(FlowTrace.length()>1500) FlowTrace = FlowTrace.substring(0,1500);
        vo.setOrgid((String)vecRow.elementAt(12));
        String formdata = vo.getFormdata();
        // Falls back to the stored formdata only when vo carries none.
        if(formdata==null||formdata.length()==0){formdata = (String)vecRow.elementAt(13);vo.setFormdata(formdata);}
        vo.setFieldContent(FlowTrace);
        vo.setConnection(cn);
        
        // The caller must put the current node property into the user object. Unlike ISRouteMatch,
        // this method has no cache fallback.
        VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
        String PreNodeName = wnp.NodeName;
        VO_wf_node_route_property wnrp = wnp.getRouteProperty(vo.getNextNodeID());
        vo.setFieldID(wnrp.RouteID);
        String RouteName = wnrp.RouteName;
        vo.setFieldName(RouteName);
        String ClassName = wnrp.ClassName;
        String Method = wnrp.Method;
        String RouteRunscript = wnrp.RouteRunscript==null?"":wnrp.RouteRunscript;

        Vector vecFields = new Vector();//拥有的域vecFields,域是以KEY-VALUE的形式存在的Field对象

        vecFields.addElement(new Field("bDraft","0"));
        if(wnrp.AppSign!=null&&!wnrp.AppSign.equals("")) vecFields.addElement(new Field("AppSign",wnrp.AppSign));
        if(wnrp.SPStatus!=null&&!wnrp.SPStatus.equals("")) vecFields.addElement(new Field("SPStatus",wnrp.SPStatus));
        vecFields.addElement(new Field("FlowTrace",FlowTrace));

        	HashMap hm = StringUtils.convertStrToHashMap(formdata);
        if(vo.paramMap!=null&&vo.paramMap.size()>0)
        {
        	// Submitted parameters override stored form values that have the same key.
        	hm.putAll(vo.paramMap);
        	formdata = StringUtils.convertHashMapToStr(hm);
            vo.setFormdata(formdata);
        }
        // From here on, scripts see the merged map through vo.paramMap.
        if(hm!=null&&hm.size()>0) vo.paramMap=hm;
        if (vo.getJobName() == null || vo.getJobName().equals("")) {//需要从form里把值取出来,替换下标题
        	String jobnametmp = (String)WFCache.getInstance().getCacheWFObj(wfid).hmFlowAppExt.get("txtExtjobname");
        	
            if(jobnametmp !=null && jobnametmp.length() > 0)
            {
            	jobnametmp = jobnametmp.replaceAll("%WFName%",WFName);
            	jobnametmp = jobnametmp.replaceAll("%WFStartTime%",WFStartTime);
            	jobnametmp = jobnametmp.replaceAll("%author%",author);
            	jobnametmp = jobnametmp.replaceAll("%PreNodeName%",PreNodeName);
            	
            	//下一环节的名字取值
                String NextNodeName = vo.getNextNodeName();
                if(NextNodeName==null||NextNodeName.equals("")) NextNodeName = WFCache.getInstance().getNodeProperty(vo.getNextNodeID()).NodeName;
                jobnametmp = jobnametmp.replaceAll("%NodeName%",NextNodeName);
            	
            	// Placeholders not covered above are filled from the form data map.
            	jobname = StringUtils.convertSpecificalSignStr(jobnametmp,"%",hm);
            	jobname = Format.getInstance().convertStringByFormat(jobname);
            }

            // Without a template, the stored WFJobName is kept.
            vo.setJobName(jobname);
        }
        if(runNodeScript){
        	
        	executeFlowAppExt("txtExtsubmit",vo,cn);
			String NodeClassName = wnp.ClassName;
			String NodeMethod = wnp.Method;
			String NodeRunscript = wnp.NodeRunscript==null?"":wnp.NodeRunscript;
			if(NodeClassName!=null&&!NodeClassName.equals("")&&NodeMethod!=null&&!NodeMethod.equals("")){
                try{            
                	Reflector.dynamicInvoke(NodeClassName,NodeMethod,vo);
                } catch(Exception e){
                	String msg = "【Error】执行节点运行的脚本时出现错误\r\n" + e.getMessage();
                	throw new RunNodeScriptException(msg,e);
        		}
			}
            if(NodeRunscript!=null&&!NodeRunscript.equals("")){
                // The script text becomes the body of a method whose EVO parameter is named obj.
                String NodeRunscriptBody = "public void invoke("+EVO.class.getName()+" obj) throws Exception{"+NodeRunscript+"}";
                try{
                	JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                } catch(Exception e){
                	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                	throw new RunNodeScriptException(msg,e);
        		}
            }
        	
        }

        if(ClassName!=null&&!ClassName.equals("")&&Method!=null&&!Method.equals("")){
            try{
            	Reflector.dynamicInvoke(ClassName,Method,vo);
            } catch(Exception e){
            	String msg = "【Error】执行路由线上运行的脚本时出现错误\r\n" + e.getMessage();
            	throw new RunRouteScriptException(msg,e);
			}
        }
        // Route scripts run even when node scripts are skipped.
        if(RouteRunscript!=null&&!RouteRunscript.equals("")){
            String NodeRunscriptBody = "public void invoke("+EVO.class.getName()+" obj) throws Exception{"+RouteRunscript+"}";
            try{
                JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
            } catch(Exception e){
            	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
            	throw new RunRouteScriptException(msg,e);
    		}
        }
 		
 		vecFields.addElement(new Field("WFJobName",vo.getJobName()));
 		//保存表单数据
        vecFields.addElement(new Field("formdata",StringUtils.convertHashMapToStr(vo.paramMap)));
        
        //扩展字段有值时一并更新
        if(vo.getExv10()!=null && vo.getExv10().trim().length()>0) vecFields.addElement(new Field("exv10",vo.getExv10().trim()));
        if(vo.getExv19()!=null && vo.getExv19().trim().length()>0) vecFields.addElement(new Field("exv19",vo.getExv19().trim()));
        if(vo.getExv32()!=null && vo.getExv32().trim().length()>0) vecFields.addElement(new Field("exv32",vo.getExv32().trim()));
        if(vo.getExv50()!=null && vo.getExv50().trim().length()>0) vecFields.addElement(new Field("exv50",vo.getExv50().trim()));
        if(vo.getExv100()!=null && vo.getExv100().trim().length()>0) vecFields.addElement(new Field("exv100",vo.getExv100().trim()));
        
        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + String.valueOf(InstanceID).replace("'", "''") +"'", cn);

        // Applied after the update, so callers see the route's status on vo.
        if (wnrp.SPStatus != null && !wnrp.SPStatus.equals(""))//以路由上配置的审批状态为准
            vo.setSPStatus(wnrp.SPStatus);

    }
    

    /**
     * 根据路由条件，判断该传递的路径是否满足
     * 其中的路由条件的表达式，一般采用Java变量运算的表达式，根据路由脚本的返回值，决定是否可以传递
     * @param vo
     * @param cn
     * @return 路由条件是否满足
     */
    public boolean ISRouteMatch(EVO vo,Connection cn) throws Exception
    {
        String NodeID = vo.getNodeID();
        String NextNodeID = vo.getNextNodeID();
        boolean bResult = false;
        try{
            //加载数据到paramMap
            HashMap paramMap = StringUtils.convertStrToHashMap(vo.getFormdata());
            if ((paramMap != null) && (paramMap.size()>0)){
                String key = "";
                String value = "";
                for(Iterator it=paramMap.keySet().iterator();it.hasNext();){
                    key = (String) it.next();
                    value = (String) paramMap.get(key);
                    // Values already in vo.paramMap win over formdata, which is the reverse of the
                    // merge in routeRunscript. vo.paramMap must be non-null when formdata has
                    // entries.
                    if(vo.paramMap.get(key)==null)  vo.paramMap.put(key, value);
                }
            }            
            VO_wf_node_property wnp = (VO_wf_node_property)vo.getUserObject();
            if(wnp==null) wnp = WFCache.getInstance().getNodeProperty(NodeID);
            VO_wf_node_route_property wnrp = wnp.getRouteProperty(NextNodeID);
            //未指定路由条件时不匹配
            if (wnrp.RouteCondition == null || wnrp.RouteCondition.equals("")){
            }
            else
            {
                if (wnrp.RouteCondition.equalsIgnoreCase("@{otherwise}")) //otherwise条件在此处不匹配
                {
                }
                else{
                	vo.setConnection(cn);
                	// Route attributes are exposed to the condition script and overwrite form
                	// values with the same keys.
                	vo.paramMap.put("RouteID", wnrp.RouteID);
                	vo.paramMap.put("RouteName", wnrp.RouteName);
                	vo.paramMap.put("NodeID", wnrp.NodeID);
                	vo.paramMap.put("NodeRouterNodeID", wnrp.NodeRouterNodeID);
                	vo.paramMap.put("AppSign", wnrp.AppSign);
                	vo.paramMap.put("SPStatus", wnrp.SPStatus);
                    String RouteRunscript = "public boolean invoke("+EVO.class.getName()+" obj) throws Exception{"+wnrp.RouteCondition+"}";
                    try{
                        Object oo = JCIEval.getInstance().invoke(RouteRunscript, vo);
                        // Compared by text, so both Boolean.TRUE and the string "true" match.
                        if(oo!=null&&oo.toString().equals("true"))
                        	bResult = true;
                    }catch(Exception e){
                        bResult = false;
                        String msg = "运行路由判断脚本出现异常\r\n" +
                        "【Error】动态执行脚本出现异常\r\n" + RouteRunscript + "\r\n" + e.toString();
                        WfLog.log(0,msg);
                    }
                }
        	}
        }catch(Exception e)
        {
            bResult = false;
            WfLog.log(0,"【Error】判断路由条件异常");
            throw e;
        }
        return bResult;
    }


	/**
	 * 判断条件的正确性
	 * @param condition
	 * @param vo
	 * @return boolean
	 */
	public static boolean ISMatchCondition(String condition,EVO vo)throws Exception
	{
        if(condition == null || condition.equals(""))
            return true;
    	
		String RunscriptBody = "public boolean invoke("+EVO.class.getName()+" obj) throws Exception{"+condition+"}";

        try{
        	Object oo = JCIEval.getInstance().invoke(RunscriptBody, vo);
            if(oo == null || !oo.toString().equals("true"))
              	return false;
            else
            	return true;
        } catch(Exception e){
			WfLog.log(4,"【Error】动态执行脚本出现异常");
			WfLog.log(4,RunscriptBody);
			e.printStackTrace();
			throw e;
        }
	}
}
