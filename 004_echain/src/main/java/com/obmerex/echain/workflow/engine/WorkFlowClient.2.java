package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 描述：Echain流程引擎接口类 WorkFlowClient
 */

public class WorkFlowClient {
	/**
	 * 描述：完成当前节点办理，提交工作任务
	 * @param vo
	 * @input vo.orgid 组织机构ID
	 * @input vo.NodeID 节点ID
	 * @input vo.InstanceID 实例编号ID
	 * @input vo.CurrentUserID 办理人ID
	 * @input vo.NextNodeID 指定下一节点ID
	 * @input vo.NextNodeUser 指定下一节点办理人
	 * @return EVO
	 * @throws Exception
	 * 
	 */
	public EVO wfCompleteJob(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();	
		String orgid = vo.getOrgid();

		WfLog.log(0, "完成当前节点办理，提交工作任务wfCompleteJob(),orgid:" + orgid + ";InstanceID:" + InstanceID
		        + ";CurrentUserID:" + CurrentUserID + "; NodeID:" + NodeID + "; NextNodeID:" + vo.getNextNodeID()
		        + "; NextNodeUser:" + vo.getNextNodeUser());

		// Invalid input is reported through sign 1 and the tip, with no exception and no database
		// access.
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
		        || NodeID == null || NodeID.equals("") || orgid == null || orgid.equals("")) {
			WfLog.paramException(this, "wfCompleteJob", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");

			WfLog.log(0, "执行操作：完成当前节点办理，提交工作任务wfCompleteJob()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;

		// A connection passed in by the caller stays the caller's: it is never committed, rolled
		// back or freed here. Only a pool connection taken in this method is.
		boolean bClose = true;// 数据库连接是否由此方法关闭			
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
				vo.setConnection(cn); // 将连接放入VO
			}
			vo = we.wfCompleteJob(vo, cn);// 实际执行
			// 如果不是默认自动提交（WfPropertyManager.autocommit
			// ==false）且不需要保留数据库连接（bClose==true）就提交事务
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfCompleteJob", e);

			// After rollback the exception is rethrown, so the caller gets no VO on failure.
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "执行操作：完成当前节点办理，提交工作任务wfCompleteJob()" + ",提交办理人：" + vo.getNextNodeUser() + ";用时:"
		        + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 描述：批量完成当前节点办理，提交工作任务
	 * 
	 * @param vo
	 * @return ArrayList，其中每个对象都是EVO
	 * @throws Exception
	 * 
	 */
	public List wfBatchCompleteJob(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();


		List al = new ArrayList();
		WfLog.log(0, "批量提交工作任务wfBatchCompleteJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;

		boolean bClose = true;// 数据库连接是否由此方法关闭

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
			}
			// 参数vo.paramMap定义为：Map(InstanceID,EVO)，
			// 返回是一个ArrayList列表，依次执行每一个实例
			Iterator it = vo.paramMap.keySet().iterator();
			while (it.hasNext()) {
				String InstanceID = (String) it.next();
				EVO obj = (EVO) vo.paramMap.get(InstanceID);
				// A null entry is skipped and is absent from the result list.
				if (obj == null)
					continue;

				// The map key is used only for lookup; the ID checked and logged comes from the
				// EVO itself.
				InstanceID = obj.getInstanceID();
				String CurrentUserID = obj.getCurrentUserID();
				String NodeID = obj.getNodeID();
				WfLog.log(0, "处理批量提交任务，实例号：" + InstanceID + ";节点号：" + NodeID);

				if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				        || NodeID == null || NodeID.equals("")) {					
					// An invalid entry is marked and still returned, and does not stop the others.
					obj.setSign(1);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				} else {
					obj = we.wfCompleteJob(obj, cn);
				}
				al.add(obj);
			}
			// The caller's SQL vector runs on the same connection after all instances, so it falls
			// inside the same commit or rollback.
			if (vo.getUserObject() != null && vo.getUserObject() instanceof Vector)
			db.performBathSql((Vector) vo.getUserObject(), cn);
			// 如果不是默认自动提交（WfPropertyManager.autocommit
			// ==false）且不需要保留数据库连接（bClose==true）就提交事务
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();
			}
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfBatchCompleteJob", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "执行操作：批量提交工作任务wfBatchCompleteJob()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 描述：取消虚拟结束，传回一个取消虚拟结束之后的下一节点的名称及办理人
	 * 
	 * @param vo
	 *            取消虚拟结束时传入的EVO对象
	 * 
	 * @input vo.InstanceID 流程编号ID
	 * @input vo.CurrentUserID 办理人
	 * @return 执行状态保存在标志位EVO.Sign中
	 *         0----取消虚拟结束成功，同时回写下一节点名称及办理人到返回对象EVO中
	 *         1----取消虚拟结束失败，相关提示放在EVO.Tip中
	 * @throws Exception
	 * 
	 */
	public EVO wfCancelVirEnd(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		
		// The result is a new EVO; the fields written into vo below are what the extension hook
		// receives.
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0, "取消办结wfCancelVirEnd(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")) {
			WfLog.paramException(this, "wfCancelVirEnd", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");

			WfLog.log(0, "执行操作：取消办结wfCancelVirEnd()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();		
		Connection cn = null;

		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();// 使用应用的连接
				bClose = false;
			} else {
				cn = db.getConnection(); // 使用框架的连接池获取连接
				vo.setConnection(cn);
			}
			// 判断是否具有取消办结的权限
			String ifok = Permit.getInstance().ifCanCancelVirEnd(vo, cn);
			// Anything other than "ok" is the refusal message and becomes the tip; this return
			// happens before any update, and finally still frees the connection.
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行取消办结：" + ifok);
				return obj;
			}

			// SQL语句中使用的实例号，转义单引号
			String sqlInstanceID = InstanceID.replace("'", "''");
			// 查询流程基本信息
			Vector vecRow, vecData;
			Vector vecFields;
			VO_wf_node_property wnp;
			VO_wf_node_property wnp2;
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.IsLastUser,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeAcceptTime"
			    + " from wf_instance_whole_property a,wf_instance_node_property b"
			    + " where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlInstanceID + "'";
			vecData = db.performQuery(SqlStr, cn);
			// Only the first joined row is read, and the indexes follow the select list (0 IsWFSet
			// through 18 NodeAcceptTime); an unknown instance has no row and throws here.
			vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);
			String wfid = (String) vecRow.elementAt(1);
			vo.setWFID(wfid); // 将WFID放入vo
			String WFSign = (String) vecRow.elementAt(2);
			vo.setWFName((String) vecRow.elementAt(3)); // 将流程名称放入VO
			String WFAppID = (String) vecRow.elementAt(4);
			String FlowTrace = ((String) vecRow.elementAt(5)).trim();
			String WFMainFormID = (String) vecRow.elementAt(6);
			String orgid = (String) vecRow.elementAt(7);
			vo.setOrgid(orgid);
			String formdata = (String) vecRow.elementAt(8);
			
			// Form data is merged into the caller's paramMap, and on equal keys the stored form
			// values replace the caller's.
			if (vo.paramMap != null && vo.paramMap.size() != 0)
				(vo.paramMap).putAll(StringUtils.convertStrToHashMap(formdata));
			else
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);

			// 允许用草稿节点来取消办结
			String PreNodeID = null;

			// With IsDraft "1" the target is the workflow's first document node instead of the
			// recorded previous node.
			if (vo.getIsDraft() != null && vo.getIsDraft().equals("1"))
				PreNodeID = WfEngine.getFirstDocUNID(wfid);
			else
				PreNodeID = (String) vecRow.elementAt(10);

            // 取得取消办结之后的下一节点属性
			wnp2 = WFCache.getInstance().getNodeProperty(PreNodeID);
			vo.setNextNodeID(PreNodeID);
			
			String NodeID = (String) vecRow.elementAt(11);
			vo.setNodeID(NodeID);
			
			// 取得取消办结的当前节点属性
			wnp = WFCache.getInstance().getNodeProperty(NodeID);			
			vo.setNodeSign(wnp.NodeSign);

			String NodeName = (String) vecRow.elementAt(12);
			vo.setNodeName(NodeName);

			// Appends the target node to the trace, e.g. "n1;n2" becomes "n1;n2;n3".
			FlowTrace += ";" +  PreNodeID;
			// 回写工作流对象信息
			obj.setNextNodeID(PreNodeID);
			obj.setNextNodeName(wnp2.NodeName);
			// The current user is appended; duplicates are removed and a trailing ";" is added
			// when written below.
			String AllProcessor = (vecRow.elementAt(13) == null) ? CurrentUserID : ((String) vecRow.elementAt(13)).trim()
			    + ";" + CurrentUserID;
			String CurrentNodeUsers = (vecRow.elementAt(15) == null) ? "" : ((String) vecRow.elementAt(15)).trim();
			String CurrentNodeUser = (vecRow.elementAt(16) == null) ? "" : ((String) vecRow.elementAt(16)).trim();
			String CurrentNodeProcessors = (vecRow.elementAt(17) == null) ? "" : ((String) vecRow.elementAt(17)).trim();
			String NodeAcceptTime = (String) vecRow.elementAt(18);


			// 更新流程信息
			vecFields = new Vector();
			vecFields.addElement(new com.obmerex.echain.util.Field("FlowTrace", FlowTrace));
			vecFields.addElement(new com.obmerex.echain.util.Field("WFStatus", "0"));
			db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlInstanceID + "'", cn);


			// 依据下一节点的最新流转记录来重设办理人
			// SQL语句中使用的节点号，转义单引号
			String sqlPreNodeID = (PreNodeID == null) ? null : PreNodeID.replace("'", "''");
			SqlStr = "select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType from wf_node_record where InstanceID='"
			    + sqlInstanceID + "' and NodeID='" + sqlPreNodeID + "'";
			SqlStr += " order by NodeStartTime";
			vecData = db.performQuery(SqlStr, cn);
			// Rows are ordered by NodeStartTime, so the last one is the most recent record of the
			// target node; an empty result throws and goes to the rollback path.
			vecRow = (Vector) vecData.lastElement();
			// From here vecRow is the latest wf_node_record row, so indexes 1, 3 and 4 used below
			// mean CurrentNodeUsers, originalusers and NodeMulteit, not columns of the instance
			// query.
			CurrentNodeUser = (String)vecRow.elementAt(2);
	        //删除末尾的";"
	        if (CurrentNodeUser != null && CurrentNodeUser.endsWith(";"))
	        	CurrentNodeUser = CurrentNodeUser.substring(0,CurrentNodeUser.length()-1);

			obj.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
			vo.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
			// 未指定节点机构时，按办理人取得机构
			if (vo.getNodeorgid()==null ||vo.getNodeorgid().equals("")){
				// With several users, e.g. "u1;u2", the organization comes from u2.
				if (CurrentNodeUser !=null && CurrentNodeUser.split(";").length>1){  // 考虑会签等有多个办理人的情况，取最后一个办理人
					String[] tmpUsers = CurrentNodeUser.split(";");
					vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(), cn));
				}else {				
                    vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(), cn));
				}
			}
			
			// 更新当前流转记录表信息
			if (IsWFSet.equals("2") || IsWFSet.equals("5")) {
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(vecRow.elementAt(3) == null ? "" : ((String) vecRow.elementAt(3)).trim());
				votmp.setNextNodeID(PreNodeID);
				votmp.setNextNodeName(wnp2.NodeName);
				votmp.setTip("执行取消办结操作！");
				votmp.setNextNodeUser("-");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime(NodeAcceptTime);
				wt.wfTrackNodeRecordEnd(votmp, true, cn);
			}
			
			// 回写当前流转节点信息
			vecFields = new Vector();
			// 根据模板中的NodeID来取消办结
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeID", PreNodeID));
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeName", wnp2.NodeName));
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeSign", wnp2.NodeSign));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeID", NodeID));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreNodeName", NodeName));
			vecFields.addElement(new com.obmerex.echain.util.Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUsers", vecRow.elementAt(1) == null ? ""
			    : ((String) vecRow.elementAt(1)).trim()
			        + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeUser", CurrentNodeUser == null ? ""
			    : CurrentNodeUser.trim()
			        + ";"));
			vecFields.addElement(new com.obmerex.echain.util.Field("CurrentNodeProcessors", "-"));
			vecFields.addElement(new com.obmerex.echain.util.Field("originalusers", StringUtils.NullToEmpty((String) vecRow.elementAt(3))));
			vecFields.addElement(new com.obmerex.echain.util.Field("PreProcessorList", CurrentUserID));
			vecFields.addElement(new com.obmerex.echain.util.Field("NodeStatus", "9"));
			// IsLastUser is written only when NodeMulteit is "0"; otherwise the column keeps its
			// value.
			if (vecRow.elementAt(4).toString().equals("0"))// 设置末用户标记
				vecFields.addElement(new com.obmerex.echain.util.Field("IsLastUser", "1"));
			// The condition is InstanceID only, so every node property row of the instance is
			// updated.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlInstanceID + "'", cn);


			//执行取消办结的外部程序：取消办结
			AppExtFactory.getInstance().getAppExtClass(wfid).afterCancelVirEnd(vo, null);

			obj.setTip("取消办结成功");
			obj.setSign(0);
		} catch (Exception e) {
			// 如果不是默认自动提交，就回滚事务
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");

			WfLog.runtimeException(this, "wfReturnBack", e);

			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "执行操作：退回wfReturnBack()" + ",用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

}
