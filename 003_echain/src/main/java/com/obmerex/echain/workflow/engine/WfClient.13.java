package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfClient {

   /**
    * 获取流程活动节点列表
    * @param vo 封装参数
    * @return 节点列表信息
    * @throws WFException
    */
   public HashMap getWFNodeList(EVO vo) throws WFException{
       long dst = System.currentTimeMillis();
       HashMap hm = new HashMap();
       String InstanceID = vo.getInstanceID();
       String WFID = vo.getWFID();
       WfLog.log(0, "获取流程节点列表getWFNodeList()" + ",InstanceID:"+InstanceID+";WFID:"+WFID);
       if((InstanceID != null && !InstanceID.equals("")) || (WFID != null && !WFID.equals(""))) {
           DbControl db = DbControl.getInstance();
           Connection cn = null;
           // Tracks connection ownership: a connection supplied through vo belongs to the caller
           // and is never freed here; only one taken from the pool is released in finally.
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
               }
               if(WFID ==null || WFID.equals("")){
                 // Single quotes are doubled so the id stays inside the SQL literal, e.g. O'1
                 // becomes O''1.
                 String SqlStr = "select WFID from wf_instance_whole_property where InstanceID='" + InstanceID.replace("'", "''") + "'";
                 Vector vecData = db.performQuery(SqlStr,cn);
                 // Takes the first row only; an unknown InstanceID leaves the result empty, so
                 // elementAt(0) throws, and that surfaces as a WFException.
                 Vector vecRow = (Vector)vecData.elementAt(0);
                 WFID = (String)vecRow.elementAt(0);
                }
                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                String NodeType = "";
                //节点名称
                for(int i=0;i<wwp.nodeList.size();i++){
                    VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty((String)wwp.nodeList.get(i));
                   NodeType = wnp.NodeType;
                   // Only nodes of type "A" are listed, keyed by NodeID, so duplicate ids keep the
                   // last name put.
                   if(NodeType !=null && NodeType.equals("A")){
                     hm.put(wnp.NodeID,wnp.NodeName);
                   }//end if(NodeType)活动节点类型
                }
               
           }catch(Exception e){
               WfLog.runtimeException(this, "getWFNodeList", e);
               throw new WFException(e);
           }finally{
               if(cn != null && bClose){
                   try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
               }
           }
       }else{
           WfLog.paramException(this, "getWFNodeList", vo);
           // With neither id given, this returns a map holding only the WFEND entry instead of
           // throwing.
           hm.put("WFEND","流程结束");
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：获取流程节点列表getWFNodeList()"+",用时:"+(det-dst)+"毫秒");
       return hm;
   }
   
   /**
    * 根据实例号获取流程当前节点
    * @param vo 包含实例号等参数
    * @return 获取当前节点的相关信息
    * @throws WFException
    */
   public Map getCurrentNode(EVO vo) throws WFException{
       Map hm = new HashMap();
       long dst = System.currentTimeMillis();
       String InstanceID = vo.getInstanceID();
       WfLog.log(0, "根据实例号获取流程当前节点getCurrentNode()" + ",InstanceID:"+InstanceID);
       if(InstanceID != null && !InstanceID.equals("")) {
           DbControl db = DbControl.getInstance();
           WfEngine we = WfEngine.getInstance();
           Connection cn = null;
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
                   vo.setConnection(cn);
               }
               hm = we.getCurrentNode(InstanceID,cn);
           }catch(Exception e){
               WfLog.runtimeException(this, "getCurrentNode", e);
               // The sign and tip are set before rethrowing, so a caller holding vo can read the
               // failure even after catching the exception.
               vo.setSign(1);
               vo.setTip("根据实例号获取流程当前节点getCurrentNode()失败" );
               throw new WFException(e);              
           }finally{
               if(cn != null && bClose){
                   try {
                       db.freeConnection(cn);
                   } catch (Exception e) {
                       WfLog.log(4,"释放当前数据库连接时出现异常");
                       e.printStackTrace();
                   }
               }
           }
       }else{
           WfLog.paramException(this, "getCurrentNode", vo);
           vo.setSign(1);
           vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！" );
           long det = System.currentTimeMillis();
           WfLog.log(0, "执行操作：根据实例号获取流程当前节点getCurrentNode()参数异常"+",用时:"+(det-dst)+"毫秒");
           // On missing InstanceID the map is returned empty with sign 1; no exception is thrown.
           return hm;
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：根据实例号获取流程当前节点getCurrentNode()"+",用时:"+(det-dst)+"毫秒");
       return hm;	   
   }
   
   //获取流转记录信息
   public List getWFTreatedNodeList(EVO vo) throws WFException{
       long dst = System.currentTimeMillis();
       List al = new ArrayList();
       String InstanceID = vo.getInstanceID();
       String NodeID = vo.getNodeID();
       String orgid = vo.getOrgid();
       WfLog.log(0, "获取流程已办理节点列表getWFTreatedNodeList()" + ",InstanceID:"+InstanceID+";NodeID:"+NodeID);
       if(InstanceID != null && !InstanceID.equals("")){
           DbControl db = DbControl.getInstance();
           Connection cn = null;
           boolean bClose =true;
           try {
               if(vo.getConnection() != null){
                   cn = vo.getConnection();
                   bClose =false;
               }else{
                   cn = db.getConnection();
               }
               if(NodeID ==null || NodeID.equals("")){
               //获取当前节点
               String SqlStr = "select NodeID from wf_instance_node_property where InstanceID='" + InstanceID.replace("'", "''") + "'";
               Vector vecData = db.performQuery(SqlStr,cn);
               Vector vecRow = (Vector)vecData.elementAt(0);
               NodeID = (String)vecRow.elementAt(0);
               }
               // The current node's user list is copied into every returned row, not only the
               // current node's.
               String currentnodeuserslist = WFCache.getInstance().getNodeProperty(NodeID).NodeUsersList;
               OrgClass orgclass = OrgClass.getInstance();
               Map hmtmp = new HashMap();
               // Rows come in start-time order, and hmtmp keeps only the first occurrence of each
               // node, so a revisited node appears once, at its first start.
               String SqlStr = "select NodeID,NodeName,NodeNumber,CurrentNodeUser from wf_node_record where InstanceID='"
                	+ InstanceID.replace("'", "''") + "' order by nodestarttime";
               Vector vecData = db.performQuery(SqlStr,cn);
               for(int i=0;i<vecData.size();i++){
                   Vector vecRow = (Vector)vecData.elementAt(i);
                   String nodeid = (String)vecRow.elementAt(0);
                   if(hmtmp.get(nodeid) == null){
                       Map hm = new HashMap();
                       hm.put("nodeid",nodeid);
                       hm.put("nodename",vecRow.elementAt(1));
                       hm.put("currentnodeuserslist",currentnodeuserslist);
                       hm.put("nodeuserslist",WFCache.getInstance().getNodeProperty(nodeid).NodeUsersList);
                       String NodeNumber = (String)vecRow.elementAt(2);
                       //单人节点或节点人数为空
                       if(NodeNumber == null || NodeNumber.equals("1")){  
                           String userid = (String)vecRow.elementAt(3);
                           hm.put("userid",userid);
                           // When userid is empty, no username key is put.
                           if(userid != null && userid.length() > 0){
                               // Each ";"-separated id is resolved with the "U." prefix, and the
                               // leading ";" is dropped. For example, "u1;u2" gives ";n1;n2",
                               // which becomes "n1;n2".
                               if(userid.indexOf(";") != -1){
                                   String username = "";
                                   StringTokenizer st = new StringTokenizer(userid,";");
                                   while(st.hasMoreElements())
                                       username=username+";"+orgclass.getNameByID(orgid,"U."+st.nextElement(),cn);
                                   username = username.substring(1);
                                   hm.put("username",username);
                               }else{
                                   hm.put("username",orgclass.getNameByID(orgid,"U."+userid ,cn));
                               }
                           }                         
                       }else{  
                           String userid = "";
                           String username = "";
                           // DISTINCT applies to the actor and action pair, so one actor can come
                           // back once per action.
                           Vector v = db.performQuery("select distinct TransActor,ActionName from wf_node_action_record where InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+nodeid.replace("'", "''")+"'",cn);
                           for(int j=0;j<v.size();j++){
                        	   Vector vr = (Vector)v.elementAt(j);
                               String s = (String)vr.elementAt(0);
                               String ActionName = (String)vr.elementAt(1);
                               // Actions that reset the node's handler are skipped, so their actor
                               // is not listed as a handler.
                               if(ActionName != null && ActionName.indexOf("重置当前节点办理人") >-1){
                            	   continue;
                               }
                        	   userid = userid +";"+ s;
                               username =username+";"+orgclass.getNameByID(orgid,"U."+s,cn);
                           }
                           // Trimming only happens if something was appended; with no rows, both
                           // strings stay "".
                           if(userid.length()>0){
                        	   userid = userid.substring(1);
                        	   username = username.substring(1);
                           }
                           // This removes the repeats left by the per-action DISTINCT. Ids and
                           // names are de-duplicated separately.
                           userid=StringUtils.delSameElement(userid,";");
                           username=StringUtils.delSameElement(username,";");
                           hm.put("userid",userid);
                           hm.put("username",username);
                       }                    
                       // Marks the node as seen so later records for it are ignored.
                       hmtmp.put(nodeid,"1");
                       al.add(hm);
                   }                                  
               }
           }catch(Exception e){
               WfLog.runtimeException(this, "getWFTreatedNodeList", e);
               throw new WFException(e);
           }finally{
               if(cn != null && bClose){
                   try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
               }
           }
       }else{
           // Invalid input yields an empty list, with no sign or tip set on vo.
           WfLog.paramException(this, "getWFTreatedNodeList", vo);        
       }
       long det = System.currentTimeMillis();
       WfLog.log(0, "执行操作：获取流程已办理节点列表getWFTreatedNodeList()"+",用时:"+(det-dst)+"毫秒");    
       return al;
   }
  
   
}
