package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.Vector;

public class WfClient
{
	/**
	 * 流程跳转
	 * @param vo EVO 配置信息
	 * @return EVO
	 * 
	 */
	public EVO wfJump(EVO vo) throws WFException
	{
		long dst = System.currentTimeMillis();
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String NextNodeID= vo.getNextNodeID();
		String NextNodeUser=vo.getNextNodeUser();	
		WfLog.log(0,"流程跳转webJumpWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID+";NextNodeID:"+NextNodeID+";NextNodeUser:"+NextNodeUser);
		if(InstanceID==null||InstanceID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||NodeID==null||NodeID.equals("")||NextNodeID==null||NextNodeID.equals("")){
			WfLog.paramException(this,"webJumpWF",vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转webJumpWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			String ifok = Permit.getInstance().ifCanJumpWF(InstanceID, CurrentUserID, cn);
			
			//判断是否允许跳转
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4, "执行跳转异常："+ifok);
			}else{
				
				WfEngine we = WfEngine.getInstance();
				
				vo=we.JumpWF(vo,cn);
				
				WfLog.log(2,"执行流程跳转操作,调用方法webJumpWF(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点："+NodeID+",跳转节点："+NextNodeID+",发送办理人："+NextNodeUser);
			}
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"webJumpWF",e);
			throw new WFException(e); 
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程跳转webJumpWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}

	/**
	 * 流程跳转到第一个节点
	 * @param vo EVO 配置信息
	 * @return EVO
	 * @throws WFException
	 */
	public EVO wfJump2First(EVO vo) throws WFException
	{
		long dst = System.currentTimeMillis();	
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();	
		WfLog.log(0,"流程跳转webJumpWF2First(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);
		if(InstanceID==null||InstanceID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||NodeID==null||NodeID.equals("")){
			WfLog.paramException(this,"webJumpWF2First",vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转webJumpWF2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();			
			}
			
			//判断当前操作用户是否为流程发起人
			String ifok="ok";
			
			String wfid="";
			String author="";
			// 单引号转义，防止SQL注入
			String SqlStr = "select WFID,author from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'", "''")+"'";
			Vector vecData = db.performQuery(SqlStr,cn);
			if(vecData!=null&&!vecData.isEmpty()){
				Vector vecRow = (Vector)vecData.elementAt(0);
				wfid=(String)vecRow.elementAt(0);
				author=(String)vecRow.elementAt(1);
				if(!CurrentUserID.equalsIgnoreCase(author))
					ifok="当前用户["+CurrentUserID+"]不是流程发起人，无权执行该操作";
			}else{
				ifok="无法获取流程实例数据，可能当前实例已经办结";
			}
			
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4, "执行跳转异常："+ifok);
			}else{
				
				WfEngine we = WfEngine.getInstance();
				
				String FirstNodeID=WfEngine.getFirstDocUNID(wfid);
				
				vo.setNextNodeID(FirstNodeID);
				vo.setNextNodeUser(author);
				
				vo=we.JumpWF(vo,cn);
				
				WfLog.log(2,"执行流程跳转操作,调用方法webJumpWF2First(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点："+NodeID+",跳转节点："+FirstNodeID+",发送办理人："+author);
			}
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"webJumpWF2First",e);
			throw new WFException(e); 
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程跳转webJumpWF2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}
	
	/**
	 * 根据用户ID和节点ID撤销其办理人
	 * @param vo EVO 配置信息
	 * @return EVO
	 * @throws WFException
	 */
	public EVO wfWithdrawUser(EVO vo) throws WFException
	{
		long dst = System.currentTimeMillis();
		
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String NodeID=vo.getNodeID();
		String UserID=vo.getUserID();

		WfLog.log(0,"撤销办理人wfWithdrawUser(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";UserID:"+UserID);
			
		if(InstanceID==null||InstanceID.equals("")||NodeID==null||NodeID.equals("")||CurrentUserID==null||CurrentUserID.equals("")||UserID==null||UserID.equals("")){
			WfLog.paramException(this,"wfWithdrawUser",vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}		
			
			// 单引号转义，防止SQL注入
			String sqlWhere="InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'";
			String sqlstr="select CurrentNodeUsers,CurrentNodeUser,IsLastUser from wf_instance_node_property where "+sqlWhere;
			Vector vecData=db.performQuery(sqlstr,cn);
			
			Vector vecRow=(Vector)vecData.elementAt(0);
			String CurrentNodeUsers=(String)vecRow.elementAt(0);
			String CurrentNodeUser=(String)vecRow.elementAt(1);
			String IsLastUser=(String)vecRow.elementAt(2);
			
			if(CurrentNodeUsers==null||CurrentNodeUsers.equals("")||!StringUtils.isPartOf(CurrentNodeUsers,UserID,";")){
				vo.setSign(1);
				vo.setTip("撤销人非当前节点办理人范围，无法撤销!");
				return vo;
			}
			
			if(IsLastUser!=null && IsLastUser.equals("1"))
				return WfEngine.getInstance().submitNextNode(vo, cn);
			
			CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers, UserID, ";");
			
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			String NodeTransactType = wnp.NodeTransactType;
			if(NodeTransactType.equals("2")||NodeTransactType.equals("5")){
				if(CurrentNodeUser.equals(UserID)){
					CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers, ";");
				}
			}else{
				CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser, UserID, ";");
			}
			
			if(StringUtils.getElementsNUM(CurrentNodeUsers,";")==1)
				IsLastUser="1";
			else
				IsLastUser="0";
			
			//更新当前节点办理人		
			Vector vecFields=new Vector();
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			vecFields.addElement(new Field("IsLastUser",IsLastUser));		
			
			db.doUpdate("wf_instance_node_property",vecFields,sqlWhere,cn);
			
			vo.setSign(0);
			vo.setTip("节点撤销办理人提交成功");

			vo.setNextNodeID(NodeID);
			vo.setNextNodeName(wnp.NodeName);
			vo.setNextNodeUser(CurrentNodeUser);
			
			//记录撤销人节点审批痕迹
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(wnp.NodeName);
			votmp.setNextNodeID(NodeID);
			votmp.setNextNodeName(wnp.NodeName);
			
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentNodeUser);
			
			votmp.setTip("执行撤销办理人操作");
			votmp.setOrgid(vo.getOrgid());
			
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp, cn);
		
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			
			WfLog.runtimeException(this,"wfWithdrawUser",e);
			throw new WFException(e);
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
	}
    /**
     * 删除一个流程实例
     * @param vo EVO 配置信息
     * @return EVO
     * @throws WFException
     */
    public EVO wfDelInstance(EVO vo) throws WFException{

    	
    	long dst = System.currentTimeMillis();
    	
    	String InstanceID=vo.getInstanceID();
    	
		WfLog.log(0,"删除实例wfDelInstance(),InstanceID:"+InstanceID);
			
		if(InstanceID==null||InstanceID.equals("")){
			WfLog.paramException(this,"wfDelInstance",vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：删除实例wfDelInstance(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		
		try {
			// 获得数据库连接
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			
			vo=WfEngine.getInstance().wfDelSpecialDoc(vo,cn);
			
			if(bClose&& !WfPropertyManager.getInstance().autocommit){		
				cn.commit();
			}
		}
		catch (Exception e) {
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this,"wfDelInstance",e);
			vo.setSign(1);
			vo.setTip("删除实例失败");
			throw new WFException(e);
		}
		finally {
			if (cn != null &&bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0,"执行操作：删除实例wfDelInstance(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			
		return vo;
    }

}
