package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class WorkFlowClient {

	private Vector queryByParams(String sql, String[] params, Connection cn)
			throws SQLException {
		Vector vecData = new Vector();
		// Binds every parameter as a string at 1-based positions and reads every column back with
		// getString, so each row is a Vector of Strings or nulls. The result set and statement are
		// closed even when the query fails.
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= cols; i++) {
						row.addElement(rs.getString(i));
					}
					vecData.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return vecData;
	}

	private void updateByParams(String sql, String[] params, Connection cn)
			throws SQLException {
		// Binds every parameter as a string; the update count is discarded.
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 流程挂起
	 * @param vo EVO 流程的诸多参数信息封装在了EVO 对象内，包括流程实例ID、当前用户ID等
	 * @return EVO 包含了执行结果 和执行结果的说明
	 * @throws Exception 方法中产生的所有异常如：数据库连接异常、数据库操作异常等
	 */

	public EVO wfHang(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String CurrentUserID = vo.getCurrentUserID(); //当前用户ID
		WfLog.log(0, "流程挂起wfHang(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")) {
			//说明传入的参数是错误的
			WfLog.paramException(this, "wfHang", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程挂起wfHang(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		// True only when this method opened the connection. A connection passed in through vo
		// belongs to the caller, so commit, rollback and release are skipped for it.
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				//vo对象中设置数据库连接 
				vo.setConnection(cn);
			}
			String ifok = Permit.getInstance().ifCanHangWF(InstanceID,
					CurrentUserID, cn);
			// Permit returns "ok" or a message; the message becomes the tip, with sign 1.
			if (!ifok.equals("ok")) { //说明有异常信息
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行挂起异常：" + ifok);
				WfLog.log(0,
						"执行操作：流程挂起wfHang(),用时:"
								+ (System.currentTimeMillis() - dst) + "毫秒");

				return obj;
			}
			if (vo.getCommentVO() != null
					&& vo.getCommentVO().getCommentContent() != null) {
				//存在审核意见
				WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
			}
			/*********************************************************
			 * 取得流程ID、应用ID、机构、表单数据及当前节点信息
			 *********************************************************/
			String SqlStr = "";
			Vector vecData = new Vector();
			SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName from wf_instance_whole_property a,wf_instance_node_property b"
					+ " where a.InstanceID=b.InstanceID and a.InstanceID=?";
			vecData = queryByParams(SqlStr, new String[] { InstanceID }, cn);
			// If the instance has no row, elementAt(0) throws and the catch block rolls back and
			// rethrows. When the join returns several rows, only the first is used.
			Vector vecRow = (Vector) vecData.elementAt(0);
			String wfid = (String) vecRow.elementAt(0); //WFID
			vo.setWFID(wfid);
			String WFAppID = (String) vecRow.elementAt(1);
			String orgid = (String) vecRow.elementAt(2);
			vo.setOrgid(orgid);
			String formdata = (String) vecRow.elementAt(3);
			// A non-empty caller map is kept and the stored form data is merged into it, so form
			// data wins on duplicate keys. A null or empty map is replaced.
			if (vo.paramMap != null && vo.paramMap.size() != 0) { //说明用户传递进来的map  对象不为空
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
			} else {
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}

			/*****************************************************************/
			//增加获得NodeID的相关的属性 NodeSign 节点类型等信息
			String NodeID = (String) vecRow.elementAt(4);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(
					NodeID);
			vo.setNodeSign(wnp.NodeSign);
	
			/*****************************************************************/

			//记录节点记录信息
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName((String) vecRow.elementAt(5));
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser("-");
			votmp.setTip("执行流程挂起操作，当前文档被挂起！");
			//wfTrackNodeRecordEnd()方法中具有数据库的跟踪操作
			votmp.setOrgid(orgid);
			// The node record is closed before WFStatus changes, and both happen before the
			// extensions run, so the extensions see the hung state in the same transaction.
			wt.wfTrackNodeRecordEnd(votmp, false, cn);
			updateByParams(
					"update wf_instance_whole_property set WFStatus=? where InstanceID=?",
					new String[] { "2", InstanceID }, cn);
			//执行扩展点txtExthang中的内容
			WfEngine.getInstance().executeFlowAppExt("txtExthang",
					vo, cn);
			//执行自定义流程操作点
			AppExtFactory.getInstance().getAppExtClass(
					wfid).afterHang(vo, null);
			obj.setSign(0);
			obj.setTip("流程挂起成功，当前文档已经被暂停处理！");
			WfLog.log(2, "执行流程挂起操作,调用方法wfHang(),当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + ",所属应用："
					+ WFAppID);
			// Commits only when autocommit is off and the connection is owned here. Otherwise the
			// caller decides when to commit.
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.rollback();
					}
				} catch(Exception ee) {
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfHang", e);
			throw e;

		} finally {
			if (cn != null && bClose) {
				try {
					// A failure to release the connection is only logged; the result already set
					// on obj is still returned.
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：流程挂起wfHang(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;

	}

	/**
	 * @param vo EVO
	 * @return EVO 流程的诸多参数信息封装在了EVO 对象内
	 * @throws Exception 方法中产生的所有异常如：数据库连接异常、数据库操作异常等
	 *
	 * 当流程被挂起后流程需要被唤醒重新办理的时候，使用该方法
	 */
	public EVO wfWake(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String UserName = vo.getCurrentUserID(); //当前用户ID
		WfLog.log(0, "流程唤醒wfWake(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + UserName);
		if (InstanceID == null || UserName == null || InstanceID.equals("")
				|| UserName.equals("")) {
			WfLog.paramException(this, "wfWake", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程唤醒wfWake(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				//将获得的数据库连接加入到vo对象当中
				vo.setConnection(cn);
			}
			String ifok = Permit.getInstance().ifCanWakeWF(InstanceID,
					UserName, cn);
			// A refused wake does not return early. It reaches the commit and the final timing log
			// with sign 1 and nothing updated.
			if (!ifok.equals("ok")) { //说明有异常
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行唤醒异常：" + ifok);
			} else {
				if (vo.getCommentVO() != null
						&& vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}

				/*********************************************************
				 * 取得流程ID、应用ID、机构、表单数据及当前节点信息
				 *********************************************************/

				String SqlStr = "";
				Vector vecData = new Vector();
				SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser "
						+ "from wf_instance_whole_property a,wf_instance_node_property b"
						+ " where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryByParams(SqlStr, new String[] { InstanceID }, cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				String wfid = (String) vecRow.elementAt(0); //WFID
				vo.setWFID(wfid);
				String WFAppID = (String) vecRow.elementAt(1);
				String orgid = (String) vecRow.elementAt(2);
				vo.setOrgid(orgid);
				String formdata = (String) vecRow.elementAt(3);
				if (vo.paramMap != null && vo.paramMap.size() != 0) {
					vo.paramMap
							.putAll(StringUtils.convertStrToHashMap(formdata));
				} else {
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				//增加 获得NodeID的相关属性 NodeSign 节点类型等信息
				String NodeID = (String) vecRow.elementAt(4);
				VO_wf_node_property wnp = WFCache.getInstance()
						.getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
		
				/*****************************************************************/
				String NodeName = (String) vecRow.elementAt(5);
				// The current node and its handlers are returned, so the caller knows where
				// processing resumes.
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(NodeName);
				// CurrentNodeUser may be null; it comes back as an empty string, otherwise
				// trimmed.
				obj.setNextNodeUser(vecRow.elementAt(6) == null ? ""
						: ((String) vecRow.elementAt(6)).trim());
		
				//记录节点记录信息
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行流程唤醒操作，当前文档被唤醒重新进行办理！");
				//更新被挂起的节点记录
				wt.wfTrackUpdateNodeReord(votmp, cn);
				//将该实例该节点在wf_node_record表中的状态改为0
				updateByParams(
						"update wf_node_record set NodeStatus=? where InstanceID=? and NodeID=?",
						new String[] { "0", InstanceID, NodeID }, cn);
				updateByParams(
						"update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[] { "0", InstanceID }, cn);
				// Runs on the connection stored on vo, so it shares this transaction.
				WfEngine.getInstance().executeFlowAppExt("txtExtwake",
						vo, cn);
				//执行自定义流程操作点
				AppExtFactory.getInstance()
						.getAppExtClass(wfid).afterWake(vo, null);
				obj.setSign(0);
				obj.setTip("流程唤醒成功，当前文档已经被唤醒重新办理！");
				WfLog.log(2, "执行流程唤醒操作,调用方法wfWake(),当前用户："
						+ UserName + ",实例号：" + InstanceID + ",所属应用："
						+ WFAppID);
			}
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
			}
		} catch (Exception e) {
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
			WfLog.runtimeException(this, "wfWake", e);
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
		WfLog.log(0, "执行操作：流程唤醒wfWake(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

	/**
	 * @param vo EVO 流程的诸多参数信息封装在了EVO 对象内
	 * @return EVO 执行结果的说明信息
	 * @throws Exception
	 *
	 * 流程实例被强行提交到了流程的末尾，流程应该被结束。该方法用来结束流程
	 */
	public EVO wfEnd(EVO vo) throws Exception {

		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID(); //流程实例ID
		String CurrentUserID = vo.getCurrentUserID(); //当前用户ID
		String NodeID = vo.getNodeID(); //当前节点ID
		WfLog.log(0, "流程结束wfEnd(),InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID + ";NodeID:" + NodeID);
		if (InstanceID == null || CurrentUserID == null || NodeID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID.equals("")) {
			WfLog.paramException(this, "wfEnd", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：流程结束wfEnd(),用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");

			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		//记录数据库连接是否由本方法获取并负责提交和释放
		boolean bClose = true;
		try {
			// Here the connection is not stored on vo; wfEndWFWholeDocSubmit receives it as an
			// argument instead.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			String ifok = Permit.getInstance().ifCanEndWF(InstanceID,
					CurrentUserID, cn);
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4, "执行流程结束异常：" + ifok);
				WfLog.log(0,
						"执行操作：流程结束wfEnd(),用时:"
								+ (System.currentTimeMillis() - dst) + "毫秒");

				return obj;
			}
			//进行对流程结束点相关的操作
			vo = we.wfEndWFWholeDocSubmit(vo, cn);
			// Sign 0 is set only after the commit, so a failed commit ends in the catch block with
			// sign 1 and a rethrow.
			if (!WfPropertyManager.getInstance().autocommit) {
				if (bClose) {
					cn.commit();
				}
			}
			obj.setSign(0);
			obj.setTip("执行操作：流程结束成功");
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.rollback();
					}
				} catch (Exception ee) {
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfEnd", e);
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
		WfLog.log(0, "执行操作：流程结束wfEnd(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

}
