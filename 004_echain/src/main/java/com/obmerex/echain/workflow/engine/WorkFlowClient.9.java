package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.Vector;

/**
 * Client entry points for workflow operations. Each method checks its parameters, runs the work on
 * one connection and reports the result through the sign and tip fields of the EVO it returns: 0
 * means success and 1 means failure.
 */
public class WorkFlowClient {
	/**
	 * 流程跳转
	 * 参数：
	 *   vo.getInstanceID()  实例号
	 *   vo.getNodeID()      当前节点ID
	 *   vo.CurrentUserID    当前用户ID
	 *   vo.getNextNodeID()  下一节点
	 *   vo.NextNodeUser     发送给谁【选填】
	 * @throws Exception 
	 */
	public EVO wfJump(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
	    String NextNodeID=vo.getNextNodeID();
	    String NextNodeUser=vo.getNextNodeUser();
		WfLog.log(0,"流程跳转wfJump(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID+";NextNodeID:"+NextNodeID+";NextNodeUser:"+NextNodeUser);
		if( InstanceID==null||InstanceID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			NodeID==null||NodeID.equals("")||
			NextNodeID==null||NextNodeID.equals("")){
			WfLog.paramException(this, "wfJump", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转wfJump(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			// A connection already carried by the vo belongs to the caller, so this method neither
			// commits, rolls back nor frees it. Only a connection opened here is finished here.
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        // The new connection is stored on the vo so that the engine calls below run on the
		        // same connection and in the same transaction.
		        vo.setConnection(cn);
		    }
			// Permit returns the literal "ok" when the jump is allowed. Any other value is a
			// readable reason and becomes the tip.
			String ifok=Permit.getInstance().ifCanJumpWF(InstanceID,CurrentUserID,cn);
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4,"执行跳转异常："+ifok);
			}else{
				WfEngine we=WfEngine.getInstance();
				vo=we.JumpWF(vo,cn);
				WfLog.log(2,"执行流程跳转操作,调用方法wfJump(),当前用户："+CurrentUserID+",实例号："+InstanceID
						+",当前节点："+NodeID+",跳转节点："+NextNodeID+",发送办理人："+NextNodeUser);
			}
			// A commit is needed only when autocommit is off and this method opened the
			// connection.
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			// Rollback follows the same ownership rule as commit. Sign and tip are still set
			// before the rethrow, so the caller gets both the vo state and the exception.
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfJump", e);
			throw e;
		}finally{
			// This also runs for early returns inside the try, so an owned connection is always
			// freed.
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// Elapsed time is logged only on normal completion. The exception path rethrows before
		// reaching this line.
		WfLog.log(0,"执行操作：流程跳转wfJump(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	/**
	 * 流程跳转到首节点<br>
	 * 参数：<br>
	 * vo.getInstanceID()  实例号<br>
	 * vo.getNodeID()      当前节点ID<br>
	 * vo.CurrentUserID    当前用户ID<br>
	 * 
	 * @throws Exception 
	 */
	public EVO wfJump2First(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
		WfLog.log(0,"流程跳转wfJump2First(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);
		if( InstanceID==null||InstanceID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			NodeID==null||NodeID.equals("")){
			WfLog.paramException(this, "wfJump2First", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程跳转wfJump2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		    }
			String ifok="ok";
			//1.判断当前用户是否为流程发起人
			String wfid="";
			String author="";
			// Single quotes are doubled before the ID is concatenated, so a'b becomes a''b.
			String SqlStr="select WFID,author from wf_instance_whole_property where InstanceID='"+InstanceID.replace("'", "''")+"'";
			Vector vecData=db.performQuery(SqlStr,cn);
			if(vecData!=null&&!vecData.isEmpty()){
				Vector vecRow=(Vector)vecData.elementAt(0);
				wfid=(String)vecRow.elementAt(0);
				author=(String)vecRow.elementAt(1);
				// The comparison ignores case, so "Abc" and "abc" count as the same author.
				if(!CurrentUserID.equalsIgnoreCase(author)){
					ifok="当前用户["+CurrentUserID+"]不是流程发起人，无权执行该操作";
				}
			}else{
				// No row for the instance stops the jump with a tip instead of an exception.
				ifok="无法获取流程实例数据，可能当前实例已经办结";
			}
			if(!ifok.equals("ok")){
				vo.setSign(1);
				vo.setTip(ifok);
				WfLog.log(4,"执行跳转异常："+ifok);
			}else{
				WfEngine we=WfEngine.getInstance();
				String FirstNodeID=WfEngine.getFirstDocUNID(wfid);
				// The author is sent back as the handler in prefixed form: author "abc" gives
				// "U.abc".
				String FirstNodeUser="U."+author;
				vo.setNextNodeID(FirstNodeID);
				vo.setNextNodeUser(FirstNodeUser);
				vo=we.JumpWF(vo,cn);
				WfLog.log(2,"执行流程跳转操作,调用方法wfJump2First(),当前用户："+CurrentUserID+",实例号："+InstanceID
						+",当前节点："+NodeID+",跳转节点："+FirstNodeID+",发送办理人："+author);
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfJump2First", e);
			throw e;
		}finally{
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：流程跳转wfJump2First(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	/**
	 * 撤销办理人<br>
	 * 参数：<br>
	 *  vo.getInstanceID()  实例号<br>
	 *  vo.getNodeID()      当前节点<br>
	 *  vo.getCurrentUserID() 当前用户<br>
	 *  vo.getUserID() 撤销人<br>
	 * @throws Exception 
	 */
	public EVO wfWithdrawUser(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
	    String CurrentUserID=vo.getCurrentUserID();
	    String NodeID=vo.getNodeID();
	    String UserID=vo.getUserID();
		WfLog.log(0,"撤销办理人wfWithdrawUser(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";UserID:"+UserID);
		if( InstanceID==null||InstanceID.equals("")||
			NodeID==null||NodeID.equals("")||
			CurrentUserID==null||CurrentUserID.equals("")||
			UserID==null||UserID.equals("")){
			WfLog.paramException(this, "wfWithdrawUser", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
		boolean bClose=true;//是否关闭连接
		try{
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        vo.setConnection(cn);
		    }
			String sqlstr="select CurrentNodeUsers,CurrentNodeUser,IsLastUser from wf_instance_node_property where InstanceID='"+InstanceID.replace("'", "''")+"'" +
					" and NodeID='"+NodeID.replace("'", "''")+"'";
			Vector vecData=db.performQuery(sqlstr, cn);
			// If the instance and node have no row, this lookup throws. The catch below turns that
			// into sign 1 and a rethrow.
			Vector vecRow=(Vector)vecData.elementAt(0);
			String CurrentNodeUsers=(String)vecRow.elementAt(0);
			String CurrentNodeUser=(String)vecRow.elementAt(1);
			String IsLastUser=(String)vecRow.elementAt(2);
			//如果当前节点人员列表不包含撤销人,则不能撤销
			if(CurrentNodeUsers==null||CurrentNodeUsers.equals("")||!StringUtils.isPartOf(CurrentNodeUsers, UserID, ";")){
				vo.setSign(1);
				vo.setTip("撤销人非当前节点办理人范围，无法撤销!");
				// This early return is inside the try, so the finally block still frees an owned
				// connection.
				return vo;
			}
			//如果节点已是末尾人，则直接提交到下一节点
			if(IsLastUser!=null&&IsLastUser.equals("1")){
				WfEngine we=WfEngine.getInstance();
				// When the withdrawn user is the last one at the node, withdrawing means moving
				// the instance on to the next node.
				return we.submitNextNode(vo, cn);
			}
			String NewIsLastUser="0";
			//去掉撤销人
			CurrentNodeUsers=StringUtils.delSubStr(CurrentNodeUsers, UserID,";");
			VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
			String NodeTransactType=wnp.NodeTransactType;
			// For node types "2" and "5", CurrentNodeUser holds a single handler. If the withdrawn
			// user held that role, it passes to the first remaining user. For other types, the
			// withdrawn user is removed from the handler list.
			if(NodeTransactType.equals("2")||NodeTransactType.equals("5")){
				if(CurrentNodeUser.equals(UserID)){//如果办理人为撤销人，则给第一个人
					CurrentNodeUser=StringUtils.getFirstElement(CurrentNodeUsers, ";");
				}
			}else{
				//否则去掉当前办理人
				CurrentNodeUser=StringUtils.delSubStr(CurrentNodeUser, UserID, ";");
			}
			//如果办理人列表只有一人，则将该人的IsLastUser置为1
			if(StringUtils.getElementsNUM(CurrentNodeUsers, ";")==1) NewIsLastUser="1";
			Vector vecFields=new Vector();
			// A trailing ";" is appended on write, so the stored lists end with a separator.
			vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUsers+";"));
			vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
			vecFields.addElement(new Field("IsLastUser",NewIsLastUser));
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
			vo.setSign(0);
			vo.setTip("节点撤销办理人提交成功");
			vo.setNextNodeID(NodeID);
			vo.setNextNodeName(wnp.NodeName);
			vo.setNextNodeUser(CurrentNodeUser);
			// A separate EVO is used for the track record so that the tip on the returned vo is
			// not overwritten. NodeID serves as both source and target because the instance stays
			// on the same node.
			EVO votmp=new EVO();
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
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();//提交
			}
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			vo.setSign(1);
			vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfWithdrawUser", e);
			throw e;
		}finally{
			if(cn!=null&&bClose){
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：撤销办理人wfWithdrawUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}
	
	/**
	 * 删除选定的流程实例<br>
	 * 
	 * @throws Exception 
	 */
	public EVO wfDelInstance(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID=vo.getInstanceID();
		WfLog.log(0,"删除实例wfDelSpecialDoc(),InstanceID:"+InstanceID);
		if(InstanceID==null||InstanceID.equals("")){
			WfLog.paramException(this, "wfDelSpecialDoc", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：删除实例wfDelSpecialDoc(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}
		DbControl db=DbControl.getInstance();
		Connection cn=null;
	    boolean bClose=true;//是否关闭连接
	    try{
			if(vo.getConnection()!=null){
		        cn=vo.getConnection();
		        bClose=false;//执行完其它方法后不关闭，由其它方法的调用者关闭
		    }else{
		        cn=db.getConnection();
		        vo.setConnection(cn);
		    }
            vo=WfEngine.getInstance().wfDelSpecialDoc(vo, cn);
			//提交
			if(!WfPropertyManager.getInstance().autocommit&&bClose) cn.commit();
		}catch(Exception e){
			if(cn!=null&&bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
				    }
				}catch (Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfDelSpecialDoc", e);
			vo.setSign(1);
			vo.setTip("删除实例失败");
			throw e;
		}finally{
			if(cn!=null&&bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：删除实例wfDelSpecialDoc(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

}
