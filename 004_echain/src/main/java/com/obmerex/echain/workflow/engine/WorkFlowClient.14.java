package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Client facade over the workflow engine. Each call checks the required EVO fields, logs how long
 * it took and hands the work to DbControl, WfManager or WFCache.
 */
public class WorkFlowClient {

	/**
	 * 设置实例的应用数据标识
	 * @param eVO	必须的参数项：InstanceID-实例ID，AppSign-应用数据标识
	 * @return EVO sign为0表示成功，1表示失败
	 * @throws Exception
	 */
	public EVO setAppSign(EVO eVO) throws Exception{
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0,"设置应用数据标识setAppSign(),InstanceID:"+eVO.getInstanceID()+";AppSign:"+eVO.getAppSign());
		if(eVO.getInstanceID() == null || eVO.getInstanceID().equals("") || eVO.getAppSign() == null || eVO.getAppSign().equals("")){
			//参数不合法
			WfLog.paramException(this,"setAppSign",eVO);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}

		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			// A connection supplied by the caller belongs to the caller, so this method never
			// commits, rolls back or frees it. Only a connection taken from DbControl is committed
			// and released here.
			if(eVO.getConnection()!=null){
				cn = eVO.getConnection();
				bClose = false;
			}
			else
				cn = dbctrl.getConnection();

			Vector vecFields = new Vector();
			vecFields.addElement(new Field("AppSign",eVO.getAppSign()));
			// Single quotes are doubled so the ID stays inside the SQL literal. For example, O'K
			// becomes 'O''K'.
			dbctrl.doUpdate("wf_instance_whole_property",vecFields,"InstanceID='"+eVO.getInstanceID().replace("'","''")+"'",cn);
			obj.setSign(0);
			obj.setTip("设置应用数据标识成功");
			//仅在自行获取连接时提交
			if(!WfPropertyManager.getInstance().autocommit && bClose)
				cn.commit();
		}
		catch (Exception e)
		{
			// Rollback applies only to a connection this method opened, and only when autocommit
			// is off. A caller's transaction is left for the caller to handle.
			if(cn!=null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("设置应用数据标识失败");
			WfLog.runtimeException(this,"setAppSign",e);
			throw e;
		}
		finally{
			// Frees only a connection taken from DbControl here, whether the update succeeded or
			// threw.
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

	public String getWorkFlowVersion(){
		return "echain workflow v3.0";
	}

 public boolean ClearAllWF(){
  	
    return WfManager.getInstance().ClearAllWF();
 }
 
 /**
	 * 删除指定流程
	 * @param wfid		流程id
	 * @return true-删除成功，false-删除失败
	 */
 
 
 public boolean DelWF(String wfid){
 	
 	return WfManager.getInstance().DelWF(wfid);
 }


	/**
	 * <BR>------------------------------------<BR>
	 * 删除流程实例。
	 * <BR>------------------------------------<BR>
	 * @return true-删除成功，false-删除失败
	 */
 
 public boolean ClearAllWFInstance(){
	  	  
 	return WfManager.getInstance().ClearAllWFInstance();
 }
 
 /**
	 * 通过实例ID删除指定的实例
	 * @param wfid	
	 * @return true-删除成功，false-删除失败
	 */
 
 public boolean DelInstance(String wfid){
 	
 	return WfManager.getInstance().DelInstance(wfid);
 }
 
 /**
	 * 备份工作流
	 * @param orgid
	 * @param depid
	 * @param userid	备份人
	 * @param docpath	备份路径
	 * @return true-备份成功，false-备份失败
	 */
 
 
 	public boolean backupWF(String orgid,String depid,String userid,String docpath){
 
 		return WfManager.getInstance().backupWF(orgid,depid,userid,docpath);
 }
 
 /**
	 * 还原工作流
	 * @param orgid
	 * @param depid
	 * @param userid
	 * @param docpath	要恢复的备份文件的读取路径
	 * @return true-恢复成功,false-恢复失败
	 */
 
 	public boolean restoreWF(String orgid,String depid,String userid,String docpath){
 	 	
 	 	return WfManager.getInstance().restoreWF(orgid,depid,userid,docpath);
 	}
	
	/**
	 * setUserObject设置userobject
	 * <BR>------------------------------------<BR>
	 * @param eVO	必须的参数项：InstanceID-实例ID，UserObject-用户对象
	 * 				可选参数：无。
	 * @return true-成功，false-失败
	 * @throws Exception
	 */
	
	public boolean setUserObject(EVO eVO) throws Exception{
		long dst = System.currentTimeMillis();		
		boolean b = false;
		String InstanceID = eVO.getInstanceID();
		Object uo = (Object)eVO.getUserObject();
		WfLog.log(0,"setUserObject(),InstanceID:"+InstanceID);		
		// The literal text "null" counts as a missing ID, the same as null or empty. Bad input
		// returns false without throwing, but storage errors are rethrown.
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") || uo == null){
			//参数不合法			
			WfLog.paramException(this,"setUserObject",eVO);
			return b;	
		}		
		//数据库操作
		try {
			DbControl dbctrl = DbControl.getInstance();
			b = dbctrl.WriteBlob(InstanceID,uo);
		}catch (Exception e){
			WfLog.log(4,"存储UserObject时发生异常");
			e.printStackTrace();
			throw e; 
		}
		WfLog.log(0,"执行操作：setUserObject(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return b;
	}
	
	
    /**
     * Stores the user object as Java-serialized bytes, Base64-encoded, in a CLOB instead of a
     * BLOB. Any failure is logged and gives false instead of an exception.
     */
    public boolean setUserObject22(EVO eVO){
		boolean b = false;
		String InstanceID = eVO.getInstanceID();
		Object uo = (Object)eVO.getUserObject();
		String content = "";
		WfLog.log(0,"setUserObject(),InstanceID:"+InstanceID);	
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") || uo == null){
			//参数不合法			
			WfLog.paramException(this,"setUserObject",eVO);
			return b;	
		}		
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
			oOut.writeObject(uo);
			oOut.flush();
			byte[] outs = byteOut.toByteArray();
			content = new BASE64Encoder().encode(outs);
			
			DbControl dbctrl = DbControl.getInstance();
			b = dbctrl.WriteClob(InstanceID,content);
		}catch (Exception e){
			WfLog.log(4,"存储UserObject时发生异常");
			e.printStackTrace();

		}
		return b;
	}
	
	/**
	 * getUserObject返回userobject数据，该数据是一个object对象
	 * <BR>------------------------------------<BR>
	 * @param eVO	必须的参数：InstanceID-实例ID。
	 * 				可选参数：无。
	 * @return EVO得到userobject数据，以object对象形式返回
	 * @throws Exception 
	 */
	public EVO getUserObject(EVO eVO) throws Exception{
		long dst = System.currentTimeMillis();		
		EVO obj = new EVO();
		Object uo = null;
		String InstanceID = eVO.getInstanceID();
		// The instance ID is echoed on the result even when it is rejected, in which case the user
		// object stays null.
		obj.setInstanceID(InstanceID);	
		WfLog.log(0,"getUserObject(),InstanceID:"+InstanceID);		
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null")){
			//参数不合法
			
			WfLog.paramException(this,"getUserObject",eVO);
			return obj;	
		}
		DbControl dbctrl = DbControl.getInstance();
		try {
			uo = (Object) dbctrl.ReadBlob(InstanceID);
		}catch (Exception e){
			WfLog.log(4,"转换UserObject格式时发生异常");
			e.printStackTrace();
			uo = null;
			throw e; 
		}
		obj.setUserObject(uo);
		WfLog.log(0,"执行操作：getUserObject(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	
	 /**
	  * Reverses setUserObject22: Base64 text, then bytes, then a deserialized object. Empty or
	  * null content, or any failure, leaves the user object null instead of throwing.
	  */
	 public EVO getUserObject22(EVO eVO){
		EVO obj = new EVO();
		Object uo = null;
		String InstanceID = eVO.getInstanceID();
		obj.setInstanceID(InstanceID);	
		WfLog.log(0,"getUserObject(),InstanceID:"+InstanceID);		
		if(InstanceID == null || InstanceID.equals("") || InstanceID.equals("null")){
			WfLog.paramException(this,"getUserObject",eVO);
			return obj;	
		}
		DbControl dbctrl = DbControl.getInstance();	
		try {
			String content = dbctrl.ReadClob(InstanceID);
			if(content!=null && !content.equals("")){
				ByteArrayInputStream byteIn = new ByteArrayInputStream(new BASE64Decoder().decodeBuffer(content));
				ObjectInputStream oIn = new ObjectInputStream(byteIn);
				uo = (Object) oIn.readObject();
				byteIn.close();
				oIn.close();
			}
		}catch (Exception e){
			WfLog.log(4,"转换UserObject格式时发生异常");
			e.printStackTrace();
			uo = null;
		}
		obj.setUserObject(uo);
		return obj;
	}
	
	/**
	 * <BR>------------------------------------<BR>
	 * 获取流程中的所有有效(action节点)节点名称列表
	 * <BR>------------------------------------<BR>
	 * @param eVO 	必须的参数项：InstanceID-实例ID,WFID-流程ID。两个参数都存在，优先根据WFID查询。
	 * @return HashMap 流程中的所有节点名称列表,key-nodeid,value-nodename,如果参数不合法，则返回的结果中只有"WFEND"
	 * 				
	 * @throws Exception 
	 */
	public HashMap getWFNodeList(EVO eVO) throws Exception
	{
		long dst = System.currentTimeMillis();
		HashMap hm = new HashMap();
		String InstanceID,WFID;
		InstanceID =  eVO.getInstanceID();
		WFID = eVO.getWFID();
		WfLog.log(0,"获取流程节点列表getWFNodeList(),InstanceID:"+InstanceID+";WFID:"+WFID);
		
		// An error is raised only when both IDs are missing. The result then holds just the WFEND
		// entry.
		if((InstanceID == null || InstanceID.equals(""))&&(WFID==null || WFID.equals("")))
		{	
			//	参数不合法
			WfLog.paramException(this,"getWFNodeList",eVO);
			hm.put("WFEND","流程结束");
			WfLog.log(0,"执行操作：获取流程节点列表getWFNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return hm;	
		}
		
		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(eVO.getConnection()!=null){
				cn = (Connection)eVO.getConnection();
				bClose = false;
			}
			else
				cn = (Connection)dbctrl.getConnection();
			
			// A supplied WFID takes priority, and InstanceID is looked up only when WFID is empty.
			// If no instance row matches, elementAt(0) throws and the exception propagates.
			if(WFID == null || WFID.equals(""))
			{//如果未传递流程ID，则先查询流程ID
				String SqlStr="select WFID from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'","''")+"'";
				Vector vecData=dbctrl.performQuery(SqlStr,cn);	
				Vector vecRow;			
				vecRow=(Vector)vecData.elementAt(0);
				WFID = (String)vecRow.elementAt(0);
			}
			
			VO_wf_whole_property wwp =  WFCache.getInstance().getCacheWFObj(WFID);
			
			VO_wf_node_property wnp;
			String NodeType ="";
			//遍历所有节点
			for(int i=0;i<wwp.nodeList.size();i++){
				
				wnp = WFCache.getInstance().getNodeProperty((String)wwp.nodeList.get(i));
																			
				NodeType = wnp.NodeType;
				// Keeps only action nodes ("A") and leaves out those marked VIRTUAL_NODE. Writing
				// the constant first lets a null NodeSign pass.
				if(NodeType!=null && NodeType.equals("A") && !"VIRTUAL_NODE".equals(wnp.NodeSign)){
					hm.put(wnp.NodeID,wnp.NodeName);		
				}
				
			}		
		}
		catch (Exception e)
		{
			WfLog.runtimeException(this,"getWFNodeList",  e);
			throw e;
		}
		finally{
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);									
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：获取流程节点列表getWFNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		
		return hm;
	}
	
	/**
	 * <BR>------------------------------------<BR>
	 * 获取流程中的已办理节点List,每一个节点的办理人可能有多个 
	 * <BR>------------------------------------<BR>
	 * @param eVO 	必须的参数项：InstanceID-实例ID。
	 * 				可选参数项：NodeID-当前流程节点ID，不传时按实例查询；orgid-当前的组织机构id。
	 * @return 每个list元素为HashMap，key有：nodeid、nodename、currentnodeuserslist、nodeuserslist、userid、username
	 * @throws Exception 
	 */
	public List getWFTreatedNodeList(EVO eVO) throws Exception{
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		String InstanceID,NodeID,orgid;
		InstanceID = eVO.getInstanceID();
		NodeID = eVO.getNodeID();
		orgid = eVO.getOrgid();
		
		WfLog.log(0,"获取流程已办理节点列表getWFTreatedNodeList(),InstanceID:"+InstanceID+";NodeID:"+NodeID);				
		if(InstanceID == null || InstanceID.equals(""))
		{
			WfLog.paramException(this,"getWFTreatedNodeList",eVO);
			WfLog.log(0,"执行操作：获取流程已办理节点列表getWFTreatedNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return al;	
		}
		
		DbControl dbctrl = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(eVO.getConnection()!=null){
				cn = (Connection)eVO.getConnection();
				bClose = false;
			}
			else
				cn = (Connection)dbctrl.getConnection();
			
			// Without a NodeID, the first row returned for the instance is used as the current
			// node. If there are no rows, elementAt(0) throws.
			if(NodeID == null || NodeID.equals(""))
			{
				//如果未传递当前节点ID，则先查询节点ID
				String SqlStr="select NodeID from wf_instance_node_property where InstanceID='"+InstanceID.replace("'","''")+"'";
				Vector vecData=dbctrl.performQuery(SqlStr,cn);	
				Vector vecRow;			
				vecRow=(Vector)vecData.elementAt(0);
				NodeID = (String)vecRow.elementAt(0);									
			}
		
			String currentnodeuserslist = WFCache.getInstance().getNodeProperty(NodeID).NodeUsersList;
			String nodeuserslist;
			OrgClass orgclass = OrgClass.getInstance();
			
			Map hmtmp = new HashMap();//置标志位，节点名称已经添加
			// Rows are ordered by start time and only the first row per node is kept. The list is
			// therefore ordered by the first time each node was entered.
			String SqlStr = "select NodeID,NodeName,NodeNumber,CurrentNodeUser from wf_node_record where InstanceID='"+InstanceID.replace("'","''")+"' order by nodestarttime";
			Vector vecData = dbctrl.performQuery(SqlStr,cn);
			Vector vecRow;
			String nodeid;
			for(int i=0;i<vecData.size();i++)
			{
				vecRow = (Vector)vecData.elementAt(i);
				nodeid = (String)vecRow.elementAt(0);
				//同一个节点只添加一次
				if(hmtmp.get(nodeid)!=null)continue;
				Map hm = new HashMap();
				hm.put("nodeid",nodeid);
				hm.put("nodename",vecRow.elementAt(1));
				
				//当前节点的允许处理人列表
				hm.put("currentnodeuserslist",currentnodeuserslist);
				//已办理节点的允许处理人列表
				nodeuserslist = WFCache.getInstance().getNodeProperty(nodeid).NodeUsersList;
				hm.put("nodeuserslist",nodeuserslist);
				
				//当前节点在办理记录中的办理人
				String NodeNumber = (String)vecRow.elementAt(2);
				// A NodeNumber that is null or "1" takes the handler from the record's
				// CurrentNodeUser. Any other value collects handlers from the node's action
				// records.
				if(NodeNumber==null || NodeNumber.equals("1")){
					String userid = (String)vecRow.elementAt(3);
					hm.put("userid",userid);
					if(userid!=null && userid.length()>0){
						if(userid.startsWith("T.")){
							// Leaving here skips both the marker and al.add, so the node is
							// omitted for this row. A later record of the same node can still be
							// added.
							continue;//岗位分配模式，此处不记录
						}else if(userid.indexOf(";")!=-1){
							String username = "",user = "";
							StringTokenizer st = new StringTokenizer(userid,";");
							while(st.hasMoreElements()){
								user = (String)st.nextElement();		
								// Each ID gets the "U." prefix for lookup. For example, "a;b"
								// becomes the names of U.a and U.b, joined by ";".
								username += (";"+orgclass.getNameByID(orgid,"U."+user,cn));
							}
							// Drops the leading ";" that every name was prefixed with.
							username = username.substring(1);
							hm.put("username",username);
						}else{
							hm.put("username",orgclass.getNameByID(orgid,"U."+userid,cn));	
						}
					}
				}
				else{
					String userid = "";
					String username = "";
					String s,ActionName;
					Vector vr;
					Vector v = dbctrl.performQuery("select distinct TransActor,ActionName from wf_node_action_record where InstanceID='"+InstanceID.replace("'","''")+"' and NodeID='" + nodeid.replace("'","''")+ "'", cn);
					for(int j=0;j < v.size();j++){
						vr = (Vector)v.elementAt(j);
						s = (String)vr.elementAt(0);
						ActionName = (String)vr.elementAt(1);
						// Actions whose name contains the reset-current-handler text are not
						// counted as handlers.
						if(ActionName==null || ActionName.indexOf("重置当前节点办理人")==-1){
							userid += (";" + s);
							username += (";"+ orgclass.getNameByID(orgid,"U."+s,cn));
						}
					}
					// The guard is needed because substring(1) on an empty string would throw when
					// no action qualifies.
					if(userid.length()>0){
						userid = userid.substring(1);
						username = username.substring(1);
					}
					// Repeats come from several actions by the same user and are removed after
					// joining.
					userid = StringUtils.delSameElement(userid,";");
					username = StringUtils.delSameElement(username,";");
					hm.put("userid",userid);
					hm.put("username",username);
				}
				
				//标志位
				hmtmp.put(nodeid,"1");
				
				al.add(hm);
			}
		}catch (Exception e){
			WfLog.runtimeException(this,"getWFTreatedNodeList", e);
			throw e;
		}finally{
			if(cn!=null && bClose){
				try{
					dbctrl.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：获取流程已办理节点列表getWFTreatedNodeList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return al;
	}
	
}
