package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Entry points for transferring, cancelling and urging a workflow instance. Each returns a new EVO
 * whose sign is 0 on success and 1 on a rejected request.
 */
public class WfClient {
   /** 转办提交，在转办人员选择后执行webChangeWFSubmit()
     调用该方法需要提交的参数在EVO中被设置如下：
     InstanceID 当前操作的实例号,比如：1040824192
     NextNodeUser 转办给的用户，原则上应该为一个办理人
     CurrentUserID 转办的操作的用户,比如：Jack
     NodeID 发起人：1  办理人：后提交节点,比如：1,C
     @param vo 工作流的状态信息
     @return EVO 是否操作成功,如果不成功将提示为/返回错误信息
    */
	public EVO wfChange(EVO vo) throws WFException{
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		String NextNodeUser = vo.getNextNodeUser();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		String InstanceID = vo.getInstanceID();
		// When no next node is given, the transfer stays on the current node, so all lookups below
		// use NodeID.
		String NextNodeID = vo.getNextNodeID()==null?vo.getNodeID():vo.getNextNodeID();
		WfLog.log(0,"转办提交，在转办人员选择后执行webChangeWFSubmit(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID + ";NextNodeID:" + NextNodeID + ";NextNodeUser:" + NextNodeUser);
		// Empty strings count as missing. Invalid input returns sign 1 before any connection is
		// opened.
		if (InstanceID == null || NextNodeID == null || InstanceID.equals("") || NextNodeID.equals("") || NextNodeUser == null
		        || NextNodeUser.equals("") || CurrentUserID == null || CurrentUserID.equals("")){
			WfLog.paramException(this,"webChangeWFSubmit",vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：转办提交，在转办人员选择后执行webChangeWFSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		Connection cn = null;
		// 因为涉及多个方法可能要使用同一个数据库连接，因此考虑如果EVO中有这个参数则用此连接，否则自己建立连接
		boolean bClose = true; // 由此判断是否在该方法中创建了数据库连接并在方法退出前关闭
		OrgClass orgclass = OrgClass.getInstance();
		try{
			// A borrowed connection belongs to the caller, so this method never commits, rolls
			// back or frees it. A connection opened here is stored on vo so the extensions below
			// share it.
			if (null != vo.getConnection()){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection(); // 新建数据库连接
				vo.setConnection(cn);
			}

			// 设置办理批注
			if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
				WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
			}
			
			//执行转办前，查询一些该条记录，后面有用
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a" +
					",wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
			// Only the first row is used. If the instance and node pair has no row, elementAt(0)
			// throws, and the catch turns that into a rollback and a WFException.
			Vector vecData = queryRows(SqlStr,new String[]{InstanceID,NextNodeID},cn);
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);		//是否是工作模式
			String wfid = (String)vecRow.elementAt(1);
			vo.setWFID(wfid);
			String WFName = (String)vecRow.elementAt(2);
			String WFAppID=(String)vecRow.elementAt(3);
			String orgid=(String)vecRow.elementAt(4);
			String NodeName=(String)vecRow.elementAt(5);
			obj.setNextNodeName(NodeName);
			vo.setOrgid(orgid);
			// From here on, element 1 of the person lookup replaces the caller's NextNodeUser in
			// every update and tip.
			Vector vTmp=orgclass.getPersonsList(vo,NextNodeUser,vo.paramMap,cn);
			NextNodeUser=(String)vTmp.elementAt(1);

			
			obj.setNextNodeID(NextNodeID);
			obj.setNextNodeUser(NextNodeUser);
			vo.setOrgid(orgid);
			//确定是传阅节点还是普通办理节点
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			vo.setNodeSign(wnp.NodeSign); //也要反给vo
			String usersql;
			if(IsWFSet.equals("2"))			//工作模式下，由于在发起时已插入了所有的办理记录，因此，此时只修改，不再产生
			{
				EVO votmp = new EVO();			
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(NextNodeUser);
				votmp.setTip("执行转办操作，文档转交 "+orgclass.getUserNameByUserID(NextNodeUser,cn)+" 办理");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp,cn);		//直接修改转办人的办理记录
			}
			//对wf_instance_node_property表中的
			//AllProcessor、AllReadersList、CurrentNodeUsers、CurrentNodeUser字段进行一番处理
			//AllProcessor、AllReadersList只添加新用户、
			String AllProcessor = vecRow.elementAt(6)==null?"":((String) vecRow.elementAt(6)).trim();
			// The outgoing user is appended as a processor. For example, "Tom" becomes "Tom;Jack".
			AllProcessor = AllProcessor + ";" +CurrentUserID; // 将原办理人作为已处理加到AllProcessor中    
			String AllReadersList = vecRow.elementAt(7)==null?NextNodeUser:((String) vecRow.elementAt(7)).trim() + ";" + NextNodeUser;
			// 将新办理人加到AllReadersList中
			// 处理：CurrentNodeUsers、CurrentNodeUser字段,这里CurrentNodeUsers列取消记录已办理人的功能，已办理人可以从办理历史查得到
			String CurrentNodeUsers=StringUtils.replace((String)vecRow.elementAt(8),CurrentUserID,NextNodeUser);
			String CurrentNodeUser=StringUtils.replace((String)vecRow.elementAt(9),CurrentUserID,NextNodeUser);
			
			CurrentNodeUsers=StringUtils.delSameElement(CurrentNodeUsers,";");
			CurrentNodeUser=StringUtils.delSameElement(CurrentNodeUser,";");
			//修改wf_node_record表
			if(IsWFSet.equals("2"))
			{
				usersql = "select CurrentNodeUsers,CurrentNodeUser from wf_node_record where InstanceID=? and NodeID=?";
				vecData = queryRows(usersql,new String[]{InstanceID,NextNodeID},cn);
				vecRow = (Vector)vecData.elementAt(0);
				String cnus=vecRow.elementAt(0)==null?"":(String)vecRow.elementAt(0);
				String cnu=vecRow.elementAt(1)==null?"":(String)vecRow.elementAt(1);
				
				cnus=StringUtils.replace(cnus,CurrentUserID,NextNodeUser);
				cnu=StringUtils.replace(cnu,CurrentUserID,NextNodeUser);
				

				cnus=StringUtils.delSameElement(cnus,";");
				cnu=StringUtils.delSameElement(cnu,";");
				
				// Here CurrentNodeUsers is stored with a trailing ';' and CurrentNodeUser without
				// one.
				executeUpdate("update wf_node_record set CurrentNodeUsers=?,CurrentNodeUser=? where InstanceID=? and NodeID=?",
						new String[]{cnus+";",cnu,InstanceID,NextNodeID},cn);
			}
			
			//修改wf_instance_node_property表
			executeUpdate("update wf_instance_node_property set AllProcessor=?,AllReadersList=?,CurrentNodeUsers=?,CurrentNodeUser=?,IsProcessed=? where InstanceID=?",
					new String[]{StringUtils.delSameElement(AllProcessor,";") + ";",AllReadersList + ";",CurrentNodeUsers+ ";",CurrentNodeUser+ ";","1",InstanceID},cn);
			
			//将最新表单数据加到paramMap中
			String formdatasql= "select formdata" 
				+" from wf_instance_whole_property where InstanceID=?";
			vecData = queryRows(formdatasql,new String[]{InstanceID},cn);
			vecRow = (Vector)vecData.elementAt(0);
			String formdata = (String)vecRow.elementAt(0);
			// putAll lets the stored form data overwrite caller values that share a key. The
			// merged map is written back only when the caller supplied values. Otherwise the
			// stored data is just loaded.
			if(vo.paramMap != null && vo.paramMap.size() > 0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				formdata = StringUtils.convertHashMapToStr(vo.paramMap);
				executeUpdate("update wf_instance_whole_property set formdata=? where InstanceID=?",
						new String[]{formdata,InstanceID},cn);
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			
			
			// 五楼：发送转办通知,短信
			String SendSMSSign = vo.getSendSMSSign();
			if (SendSMSSign!=null && SendSMSSign.equals("1")){		//这里不用再查了，因为上面已经查过
				// Recipients come from the NextNodeUser passed in on vo, split on ';', not from
				// the value resolved above. One MsgFactory is started per recipient.
				StringTokenizer st=new StringTokenizer(vo.getNextNodeUser(),";");
				String tmp;
				MsgFactory mf;
				while(st.hasMoreElements())
				{	
					tmp=(String)st.nextElement();
					mf= new MsgFactory("3",vo.getCurrentUserID(),tmp,"流程<"+WFName+">在环节["+NodeName+"]已经办理完毕，现转交给您办理.",orgid,null);	
					mf.start();
				}
			}
			
			//****************添加扩展***************
			WfEngine.getInstance().executeFlowAppExt("txtExtchange", vo, cn);
			
			//执行实例中的扩展类
			AppExtFactory.getInstance().getAppExtClass(wfid).afterChange(vo, null);
			obj.setSign(0);
			obj.setTip("执行转办操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			WfLog.log(2,"执行转办操作,调用方法webChangeWFSubmit(),当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+NextNodeUser+",所属应用："+WFAppID);
			// A commit happens only on a connection opened here, and only when autocommit is off.
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e){
			// Rollback happens only when this method opened the connection. The exception is
			// rethrown, so the caller never receives obj or its failure tip.
			if (cn != null && bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
					     WfLog.log(4,"处理过程异常，开始执行回滚");
					     cn.rollback();
					}
				} catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webChangeWFSubmit",e);
			throw new WFException (e);
		} finally{
			if (cn != null && bClose){
				try{
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：转办提交，在转办人员选择后执行webChangeWFSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
     * 撤办 
     * 调用该方法需要提交的参数在EVO中被设置如下：
     * InstanceID 当前操作的实例号
     * CurrentUserID 撤办的操作用户
     * @param vo 流程信息
	 */
	public EVO wfCancel(EVO vo) throws WFException{
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		WfLog.log(0,"撤办webCancelWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("") || UserName.equals("")){
			WfLog.paramException(this,"webCancelWF",vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤办webCancelWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		
		// 因为涉及多个方法可能要使用同一个数据库连接，因此考虑如果EVO中有这个参数则用此连接，否则自己建立连接
		boolean bClose = true; // 由此判断是否在该方法中创建了数据库连接并在方法退出前关闭
		try{
			if (null != vo.getConnection()){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection(); // 新建数据库连接
				vo.setConnection(cn);
			}

			// 开始处理撤办
			// 一楼：检查此用户是否能对此实例进行撤办
			String ifok = Permit.getInstance().ifCanCancelWF(InstanceID,UserName,cn);
			// Any answer other than "ok" is a denial. The denial text becomes the tip with sign 1
			// and no exception, and the commit below still runs for an owned connection.
			if (!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4,"执行撤办异常："+ifok);
			}
			//可以撤办的情况
			else{
				// 设置办理批注
				if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				}
				// 二楼
				// 申明查询中需要用的变量
				Vector vecData = new Vector();
				
				// 查询实例及其当前节点的信息
	            String SqlStr = "select a.WFID,a.WFName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b" +
						" where a.InstanceID=b.InstanceID and a.InstanceID=?";
	            // The join filters on InstanceID only. The first row supplies the node being
	            // cancelled.
	            vecData = queryRows(SqlStr,new String[]{InstanceID},cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				String wfid = (String)vecRow.elementAt(0);
				vo.setWFID(wfid);
				vo.setWFName((String)vecRow.elementAt(1));
				String WFAppID=(String)vecRow.elementAt(2);
				String orgid=(String)vecRow.elementAt(3);
				vo.setOrgid(orgid);
				String formdata = (String)vecRow.elementAt(4);
				//将最新的数据添加到map中
				if(vo.paramMap == null || vo.paramMap.size() == 0){
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}else{
					// As in a transfer, stored form values overwrite caller values that share a
					// key. Nothing is written back here.
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}
	            String NodeID=(String)vecRow.elementAt(5);
	            
	            String NodeName=(String)vecRow.elementAt(6);
	            
	            //确定是传阅节点还是普通办理节点
    			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
    			vo.setNodeSign(wnp.NodeSign); //也要反给vo
	            
	            //主动撤办,先生成最后一笔办理记录，然后
	            //修改办理记录
	            EVO votmp = new EVO();			
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNextNodeID("WFEND");
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行撤办操作，该文档被撤销办理！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String) vecRow.elementAt(7));
				// The closing track record uses "WFEND" as the next node and "-" as the next user.
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
	         
	            //更新实例主表，将WFStatus设置为3	
				executeUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[]{"3",InstanceID},cn);
				//生成最终轨迹,存入流程结束时间	
				vo.setNextNodeID("WFEND");
                // vo carries NextNodeID "WFEND" into the whole-record end, after the status update
                // above.
                wt.wfTrackWholeRecordEnd(vo,cn);
	            
	            //撤办结束后添加扩展
	            WfEngine.getInstance().executeFlowAppExt("txtExtcancel", vo, cn);
				
				//执行实例中的扩展类
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCancel(vo, null);
	            obj.setSign(0);
	            obj.setTip("撤办处理成功，文档已经被撤销办理！");
	            WfLog.log(2,"执行撤办操作,调用方法webCancelWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			if (bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e){
			if (cn != null && bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
					     WfLog.log(4,"处理过程异常，开始执行回滚");
					     cn.rollback();
					}
				} catch (Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webCancelWF",e);
			throw new WFException(e);
		} finally{
			if (cn != null && bClose){
				try{
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：撤办webCancelWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/** 催办，调用方式：
     * 调用该方法需要提交的参数是被设置在EVO中：
     * String InstanceID = vo.getInstanceID();
     * String CurrentUserID = vo.getCurrentUserID();
     * @param vo 流程信息
    */
	
	public EVO wfUrge(EVO vo) throws WFException{
		// Validation, logging and transactions for urging are all left to Urgent.
		Urgent urgent = new Urgent();
		return urgent.webUrgeWF(vo);
	}
	
	/**
	 * Every parameter is bound as a string, starting at index 1, and every column is read with
	 * getString. No match yields an empty Vector. The statement and result set are always closed;
	 * the connection is not.
	 */
	private static Vector queryRows(String sql, String[] params, Connection cn) throws SQLException{
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try{
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()){
					Vector row = new Vector();
					for (int c = 1; c <= cols; c++)
						row.addElement(rs.getString(c));
					rows.addElement(row);
				}
			} finally{
				rs.close();
			}
		} finally{
			ps.close();
		}
		return rows;
	}
	
	/**
	 * Returns the row count, which no caller checks, so an update that matches nothing goes
	 * unnoticed.
	 */
	private static int executeUpdate(String sql, String[] params, Connection cn) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally{
			ps.close();
		}
	}
}
