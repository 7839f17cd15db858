package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import java.sql.Connection;
import java.util.Vector;

public class WorkFlowClient {
	/**
	 * <p>功能描述：重置当前节点办理人</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：流程实例号，必录</p>
	 * <p>			EVO.getNodeID() ：当前节点号，必录</p>
	 * <p>			EVO.getCurrentUserID() ：调用方法的当前用户，必录</p>
	 * <p>			EVO.getCurrentNodeUser() ：新的当前节点办理人，必录</p>
	 * <p>			EVO.getCommentVO() ：流程意见</p>
	 * <p>返回：EVO返回对象
	 * EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 */
	public EVO resetCurrentNodeUser(EVO vo) throws Exception{
		long dst =System.currentTimeMillis();
		EVO obj =new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt =WfTrack.getInstance();
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		String CurrentUserID=vo.getCurrentUserID();
		String CurrentNodeUser=vo.getCurrentNodeUser();
		WfLog.log(0, new StringBuilder("重置当前节点办理人,InstanceID:").append(InstanceID).append(";CurrentUserID:").append(CurrentUserID).append(";NodeID:").append(NodeID).append(";CurrentNodeUser:").append(CurrentNodeUser).toString());
		if(!(InstanceID==null || NodeID==null || InstanceID.equals("") || NodeID.equals("") ||CurrentNodeUser==null || CurrentNodeUser.equals("") || CurrentUserID==null || CurrentUserID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			OrgClass orgclass =OrgClass.getInstance();
			try{
				// A connection supplied by the caller belongs to the caller. bClose=false means
				// this method never commits, rolls back or frees it, so the caller's transaction
				// decides.
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					cn = db.getConnection();
					// A connection opened here is put back into vo and is freed in the finally
					// block before returning.
					vo.setConnection(cn);
				}
				// The comment is written on the same connection first. On an owned, non-autocommit
				// connection it is undone along with the updates if a later step fails.
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null)
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				// Quotes are doubled so each value stays inside its SQL literal, e.g. O'Neil is
				// sent as O''Neil. The same escaping is used for every string built into SQL in
				// this class.
				String SqlStr ="select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"+InstanceID.replace("'", "''")+"' and b.NodeID='"+NodeID.replace("'", "''")+"'";
				Vector vecData =db.performQuery(SqlStr, cn);
				// An instance and node pair with no row throws here. The catch below then rolls
				// back any owned transaction and rethrows.
				Vector vecRow=(Vector)vecData.elementAt(0);
				String IsWFSet=(String)vecRow.elementAt(0);
				String wfid =(String)vecRow.elementAt(1);
				vo.setWFID(wfid);
				String WFName=(String)vecRow.elementAt(2);
				String WFAppID=(String)vecRow.elementAt(3);
				String orgid =(String)vecRow.elementAt(4);
				String NodeName =(String)vecRow.elementAt(5);
				obj.setNextNodeName(NodeName);
				vo.setOrgid(orgid);
				// Only when IsWFSet is "2" are the track and the wf_node_record row rewritten.
				// Otherwise only wf_instance_node_property changes.
				if(IsWFSet.equals("2")){
					EVO votmp =new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName (NodeName);
					// The handover stays on the same node, so the next node ID and name are set to
					// the current ones.
					votmp.setNextNodeID(NodeID);
					votmp.setNextNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(CurrentNodeUser);
					votmp.setTip("重置当前节点办理人，文档转交 "+orgclass.getUserNameByUserID(CurrentNodeUser, cn)+" 办理");
					votmp.setOrgid(orgid);
					wt.wfTrackUpdateNodeReord(votmp, cn);

					Vector vecFields=new Vector();
					vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUser+";"));
					vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser));
					db.doUpdate("wf_node_record", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
				}
				String AllProcessor="";
				if(vecRow.elementAt(6)!=null)
					AllProcessor =((String)vecRow.elementAt(6)).trim();
				// The caller who resets the node is recorded as a processor. With AllProcessor "
				// u1;u2 " and caller u3 this gives "u1;u2;u3". With a null column it gives ";u3".
				AllProcessor =AllProcessor+";"+CurrentUserID;
				// The new handler joins the readers list. With "a;b" and new handler c, the stored
				// value is "a;b;c;".
				String AllReadersList=CurrentNodeUser;
				if(vecRow.elementAt(7)!=null)
					AllReadersList=((String)vecRow.elementAt(7)).trim()+";"+CurrentNodeUser;
				Vector vecFields=new Vector();
				vecFields.addElement(new Field("AllProcessor",StringUtils.delSameElement(AllProcessor, ";")+";"));
				vecFields.addElement(new Field("AllReadersList",AllReadersList+";"));
				vecFields.addElement(new Field("CurrentNodeUsers",CurrentNodeUser+";"));
				vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser+";"));
				vecFields.addElement(new Field("IsProcessed","1"));
				vecFields.addElement(new Field("IsLastUser","1"));
				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'", cn);
				obj.setSign(0);
				obj.setTip("执行重置当前节点办理人resetCurrentNodeUser()操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"提交办理人："+CurrentNodeUser+",所属应用："+WFAppID+"");
				WfLog.log(2, new StringBuilder("重置当前节点办理人,调用方法resetCurrentNodeUser(),当前用户：").append(CurrentUserID).append(",实例号：").append(InstanceID).append(",提交办理人：").append(CurrentNodeUser).append(",所属应用：").append(WFAppID).toString());
				// A commit happens only on a connection opened here, and only when autocommit is
				// off.
				if(!WfPropertyManager.getInstance().autocommit && bClose)
					cn.commit();
			}catch(Exception e){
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
				obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"resetCurrentNodeUser",e);
				// Rethrowing means obj with sign 1 never reaches the caller. The caller sees the
				// exception instead.
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：重置当前节点办理人resetCurrentNodeUser()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			// Invalid parameters return sign 1 without touching the database or throwing.
			WfLog.paramException(this,"resetCurrentNodeUser", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：重置当前节点办理人resetCurrentNodeUser()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return obj;
	}
	
	/**
	 * <p>功能描述：获取上一节点办理人</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：流程实例号，必录</p>
	 * <p>			EVO.getNodeID() ：节点标识，必录</p>
	 * <p>返回：传入的EVO对象
	 * EVO.getUserID():上一节点办理人</p>
	 * <p>			EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 * <p>动作：根据实例号和节点号，从节点记录中获取上一节点的办理人信息</p>
	 */
	public EVO getPreNodeUser(EVO vo) throws Exception{
		long dst =System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		WfLog.log(0, new StringBuilder("获取上一节点办理人,InstanceID:").append(InstanceID).append(";NodeID:").append(NodeID).toString());
		if(!(InstanceID==null || NodeID==null || InstanceID.equals("") || NodeID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			OrgClass.getInstance();
			try{
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					// The connection is read-only here, so there is no commit or rollback. Unlike
					// resetCurrentNodeUser, it is not stored in vo.
					cn = db.getConnection();
				}
				String SqlStr ="select PreProcessorList from wf_node_record where InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'";
				Vector vecData =db.performQuery(SqlStr, cn);
				// With no matching record, UserID keeps whatever vo already held, and sign is
				// still 0.
				if(vecData!=null && vecData.size()>0){
					Vector vecRow=(Vector)vecData.elementAt(0);
					vo.setUserID((String)vecRow.elementAt(0));
				}
				vo.setSign(0);
				vo.setTip("获取上一节点办理人getPreNodeUser()操作成功");
			}catch(Exception e){
				vo.setSign(1);
				vo.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"getPreNodeUser",e);
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：获取上一节点办理人getPreNodeUser()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			WfLog.paramException(this,"getPreNodeUser", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：获取上一节点办理人getPreNodeUser()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return vo;
	}
	
	
	/**
	 * <p>功能描述：重置业务流水号</p>
	 * <p>参数: 	
	 * EVO.getInstanceID() ：实例号，必录</p>
	 * <p>			EVO.getCurrentUserID() ：调用方法的当前用户，必录</p>
	 * <p>			EVO.getBizseqno() ：业务流水号，必录</p>
	 * <p>			EVO.getCustID() ：客户号</p>
	 * <p>			EVO.getCustName() ：客户名称</p>
	 * <p>返回：EVO返回对象
	 * EVO.sign:是否成功标致 0=成功  1=失败</p>
	 * <p>			EVO.tip:成功或失败的提示信息</p>
	 */
	public EVO resetBizseqno(EVO vo) throws Exception{
		long dst =System.currentTimeMillis();
		EVO obj =new EVO();
		DbControl db = DbControl.getInstance();
		String InstanceID=vo.getInstanceID();
		String CurrentUserID=vo.getCurrentUserID();
		String bizseqno=vo.getBizseqno();
		WfLog.log(0, new StringBuilder("重置业务流水号,InstanceID:").append(InstanceID).append(";CurrentUserID=").append(CurrentUserID).append(";bizseqno:").append(bizseqno).toString());
		if(!(InstanceID==null || InstanceID.equals("") || bizseqno==null || bizseqno.equals("") || CurrentUserID==null || CurrentUserID.equals(""))){
			Connection cn = null;
			boolean bClose =true;
			try{
				if(vo.getConnection()!=null){
					cn =vo.getConnection();
					bClose =false;
				}else{
					cn = db.getConnection();
				}
				String sql ="update wf_instance_whole_property set bizseqno='"+bizseqno.replace("'", "''")+"'";
				// custID and custName are updated only when non-empty. An empty or null value
				// leaves the stored value unchanged.
				if(vo.getCustID()!=null&& vo.getCustID().length()>0){
					sql+=",custID='"+vo.getCustID().replace("'", "''")+"'";
				}
				if(vo.getCustName()!=null&&vo.getCustName().length()>0){
					sql+=",custName='"+vo.getCustName().replace("'", "''")+"'";
				}
				// Every row with this InstanceID in wf_instance_whole_property gets the new
				// bizseqno.
				sql+=" where InstanceID='"+InstanceID.replace("'", "''")+"'";
				db.performSql(sql, cn);
				obj.setSign(0);
				obj.setTip("执行重置业务流水号resetBizseqno()操作成功，当前用户："+CurrentUserID+",实例号："+InstanceID+"业务流水号："+bizseqno);
				WfLog.log(2, new StringBuilder("重置业务流水号,调用方法resetBizseqno(),当前用户：").append(CurrentUserID).append(",实例号：").append(InstanceID).append(",业务流水号：").append(bizseqno).toString());
				if(!WfPropertyManager.getInstance().autocommit && bClose)
					cn.commit();
			}catch(Exception e){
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
				obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
				WfLog.runtimeException(this,"resetBizseqno",e);
				throw e;
			}finally{
				if(cn!=null && bClose){
					try{
						db.freeConnection(cn);
					}catch (Exception e){
						WfLog.log(4 ,"释放当前数据库连接时出现异常");
						e.printStackTrace();
					}
				}
			}
			WfLog.log(0, new StringBuilder("执行操作：重置业务流水号resetBizseqno()成功,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}else{
			WfLog.paramException(this,"resetBizseqno", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, new StringBuilder("执行操作：重置业务流水号resetBizseqno()失败,用时:").append(System.currentTimeMillis()-dst).append("毫秒").toString());
		}
		return obj;
	}
}
