package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Client facade over the workflow engine: each operation validates its EVO, obtains a connection,
 * calls the engine and commits, rolls back or releases that connection as needed.
 */
public class WfClient {
	/**
	 * 批量实例签收，每个EVO必须传入实例号和当前用户ID
	 * 
	 * @param vos
	 * @return
	 * @throws WFException
	 */
	public List batchInstanceSignIn(List vos) throws WFException {
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0, "批量实例签收batchInstanceSignIn()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// All entries share one connection and one commit, so an exception on any entry rolls
			// back the entries already processed.
			for (int i = 0; i < vos.size(); i++) {
				EVO vo = (EVO) vos.get(i);
				// Null entries are skipped and add nothing, so the result can be shorter than the
				// input and indexes need not match.
				if (vo != null) {
					String InstanceID = vo.getInstanceID();
					String CurrentUserID = vo.getCurrentUserID();
					WfLog.log(0,
							"处理批量实例签收，当前用户：" + CurrentUserID + ";实例号：" + InstanceID);
					if (InstanceID != null && CurrentUserID != null
							&& !InstanceID.equals("")
							&& !CurrentUserID.equals("")) {
						vo = we.instanceSignIn(vo, cn);
					} else {
						// Invalid entries are marked as failed and kept in the result without
						// aborting the rest of the batch.
						vo.setSign(1);
						vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
					}
					al.add(vo);
				}
			}
			// With autocommit on, each statement is already committed, so there is nothing to
			// commit or roll back here.
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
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
			WfLog.runtimeException(this, "batchInstanceSignIn", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：批量实例签收batchInstanceSignIn(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 必须传入：实例号，当前用户ID 实例撤销签收
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO instanceSignOff(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "实例撤销签收instanceSignOff(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：实例撤销签收instanceSignOff(),用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			// A connection already carried by the EVO is reused and left open for its owner.
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);// 将所创建的数据库连接存入EVO对象内
			}
			vo = we.instanceSignOff(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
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
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw new WFException(e);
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
		WfLog.log(0, "执行操作：实例撤销签收instanceSignOff(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 任务认领，必须传入当前用户ID
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO taskSignIn(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "任务认领taskSignIn(),InstanceID:"
				+ vo.getInstanceID() + ";CurrentUserID:" + CurrentUserID);
		// Only the user ID is checked; the instance ID is passed on unchecked.
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：任务认领taskSignIn()失败,用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				// Unlike instanceSignOff, the new connection is not stored in the EVO.
				cn = db.getConnection();
			}
			vo = we.taskSignIn(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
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
			WfLog.runtimeException(this, "taskSignIn", e);
			throw new WFException(e);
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
		WfLog.log(0, "执行操作：任务认领taskSignIn(),InstanceID:"
				+ vo.getInstanceID() + ";用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 取消任务认领，taskSignIn()的反向操作，必须传入：实例号，当前用户ID
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO taskSignOff(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();

		WfLog.log(0, "撤销任务认领taskSignOff(),InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：撤销任务认领taskSignOff()失败,用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			vo = we.taskSignOff(vo, cn);
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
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
			WfLog.runtimeException(this, "taskSignOff", e);
			throw new WFException(e);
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
		WfLog.log(0, "执行操作：撤销任务认领taskSignOff(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 自由流程创建
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public String createEasyWF(EVO vo) throws WFException {
		return WfManager.getInstance().createEasyWF(vo);
	}

	/**
	 * 自由流程挂起
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public boolean hangupEasyWF(EVO vo) throws WFException {
		return WfManager.getInstance().hangupEasyWF(vo);
	}


	/**
	 * 获得指定流程的扩展属性
	 * 
	 * @param wfid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFExtProperties(String wfid) throws WFException {
		// An empty or null id yields a new empty map instead of a cache lookup.
		if (wfid == null || wfid.equals("")) {
			return new HashMap();
		}
		return WFCache.getInstance().getCacheWFObj(wfid).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点的扩展属性
	 * 
	 * @param nodeid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeExtProperties(String nodeid) throws WFException {
		// "-" is treated like an empty node id and yields an empty map.
		if (nodeid == null || nodeid.equals("") || nodeid.equals("-")) {
			return new HashMap();
		}
		return WFCache.getInstance().getNodeProperty(nodeid).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点连线的扩展属性
	 * 
	 * @param nodeid
	 * @param nodeRouterNodeID
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeRouteExtProperties(String nodeid, String nodeRouterNodeID)
			throws WFException {
		if (nodeid == null || nodeid.equals("") || nodeid.equals("-")) {
			return new HashMap();
		}
		// The route is looked up from the node's cached properties by the id of the node at the
		// other end of the route.
		return WFCache.getInstance().getNodeProperty(nodeid).getRouteProperty(
				nodeRouterNodeID).hmAppExtProperty;
	}

	/**
	 * 获得指定流程节点连线的扩展属性
	 * 
	 * @param routeid
	 * @return Map 返回的含义是：Map.get("属性名")
	 * @throws WFException
	 */
	public Map getWFNodeRouteExtProperties(String routeid) throws WFException {
		if (routeid == null || routeid.equals("") || routeid.equals("-")) {
			return new HashMap();
		}
		return WFCache.getInstance().getNodeRouteProperty(routeid).hmAppExtProperty;
	}

	/**
	 * 重置当前节点的办理人，必须传入：InstanceID，CurrentUserID(操作人),
	 * NodeID,CurrentNodeUser(新的办理人)
	 * 
	 * @param vo
	 * @return
	 * @throws WFException
	 */
	public EVO resetCurrentNodeUser(EVO vo) throws WFException {
		// The result is a new EVO carrying only sign, tip and node name; the input EVO is also
		// changed, receiving WFID, orgid and any connection opened here.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		String CurrentUserID = vo.getCurrentUserID();
		String CurrentNodeUser = vo.getCurrentNodeUser();

		WfLog.log(0, "重置当前节点办理人,InstanceID:" + InstanceID
				+ ";CurrentUserID:" + CurrentUserID + ";NodeID:" + NodeID
				+ ";CurrentNodeUser:" + CurrentNodeUser);
		// All four fields are required; any null or empty one returns sign 1 without touching the
		// database.
		if (InstanceID == null || NodeID == null || InstanceID.equals("")
				|| NodeID.equals("") || CurrentNodeUser == null
				|| CurrentNodeUser.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			WfLog.paramException(this, "resetCurrentNodeUser", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,
					"执行操作：重置当前节点办理人resetCurrentNodeUser()失败,用时:"
							+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		Connection cn = null;
		boolean bClose = true;
		OrgClass orgclass = OrgClass.getInstance();
		try {
			if (vo.getConnection() != null) {
				// A caller-supplied connection belongs to the caller: bClose false means no
				// commit, rollback or release happens here.
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			// The shared comment is written on the same connection before the updates, so it is
			// committed or rolled back together with them.
			if (vo.getCommentVO() != null) {// 如果有公共意见，则获取公共意见，并执行记录
				if (vo.getCommentVO().getCommentContent() != null) {
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				}
			}
			// 单引号转义后再拼入SQL
			String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFAppID,a.orgid,b.NodeName,"
					+ "b.AllProcessor,b.AllReadersList,b.CurrentNodeUsers,b.CurrentNodeUser"
					+ " from wf_instance_whole_property a,wf_instance_node_property b"
					+ " where a.InstanceID=b.InstanceID and a.InstanceID='"
					+ InstanceID.replace("'", "''") + "' and b.NodeID='"
					+ NodeID.replace("'", "''") + "'";
			Vector vecData = db.performQuery(SqlStr, cn);
			// The query must return a row; an empty result throws here and the whole reset is
			// rolled back when this method owns the connection.
			Vector vecRow = (Vector) vecData.elementAt(0);
			String IsWFSet = (String) vecRow.elementAt(0);
			String wfid = (String) vecRow.elementAt(1);
			vo.setWFID(wfid);
			String WFName = (String) vecRow.elementAt(2);
			String WFAppID = (String) vecRow.elementAt(3);
			String orgid = (String) vecRow.elementAt(4);
			String NodeName = (String) vecRow.elementAt(5);
			obj.setNextNodeName(NodeName);
			vo.setOrgid(orgid);

			// Only a value of exactly "2" also writes a track record and updates wf_node_record. A
			// null IsWFSet throws here.
			if (IsWFSet.equals("2")) {
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setNextNodeID(NodeID);
				votmp.setNextNodeName(NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				// The temporary EVO presents the reset as a hand-over to the same node, with the
				// new handler set as the next node user.
				votmp.setNextNodeUser(CurrentNodeUser);
				votmp.setTip("重置当前节点办理人，文档转交 "
						+ orgclass.getUserNameByUserID(CurrentNodeUser, cn)
						+ " 办理");
				votmp.setOrgid(orgid);// 设定部门ID
				/** 记录节点跟踪 */
				wt.wfTrackUpdateNodeReord(votmp, cn);

				Vector vecFields = new Vector();
				// Here CurrentNodeUsers ends with ";" and CurrentNodeUser does not. In
				// wf_instance_node_property below, both end with ";".
				vecFields
						.addElement(new Field("CurrentNodeUsers", CurrentNodeUser + ";"));
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				db.doUpdate("wf_node_record", vecFields, "InstanceID='"
						+ InstanceID.replace("'", "''") + "' and NodeID='"
						+ NodeID.replace("'", "''") + "'", cn);
			}

			// Worked example: stored "u1;u2" and operator u3 give "u1;u2;u3", which is stored as
			// "u1;u2;u3;" after duplicates are removed.
			String AllProcessor = vecRow.elementAt(6) == null ? ""
					: ((String) vecRow.elementAt(6)).trim();
			AllProcessor += ";" + CurrentUserID;
			// AllReadersList is appended without removing duplicates, so repeated resets to the
			// same user repeat the entry.
			String AllReadersList = vecRow.elementAt(7) == null ? CurrentNodeUser
					: ((String) vecRow.elementAt(7)).trim() + ";" + CurrentNodeUser;
			Vector vecFields = new Vector();
			vecFields.addElement(new Field("AllProcessor", StringUtils
					.delSameElement(AllProcessor, ";")
					+ ";"));
			vecFields.addElement(new Field("AllReadersList", AllReadersList + ";"));
			vecFields
					.addElement(new Field("CurrentNodeUsers", CurrentNodeUser + ";"));
			vecFields
					.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
			// IsLastUser "1" marks the row as that of the submitter.
			vecFields.addElement(new Field("IsProcessed", "1"));
			vecFields.addElement(new Field("IsLastUser", "1"));// 设定为提交人
			// The filter is InstanceID alone, so every node property row of the instance is set to
			// these values, not only the row for NodeID.
			db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"
					+ InstanceID.replace("'", "''") + "'", cn);

			obj.setSign(0);
			obj.setTip("执行重置当前节点办理人resetCurrentNodeUser()操作成功，当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + "提交办理人："
					+ CurrentNodeUser + ",所属应用：" + WFAppID);
			WfLog.log(2, "重置当前节点办理人,调用方法resetCurrentNodeUser(),当前用户："
					+ CurrentUserID + ",实例号：" + InstanceID + ",提交办理人："
					+ CurrentNodeUser + ",所属应用：" + WFAppID);
			// Commit happens only after both updates and the log, so a failure in any step leaves
			// none of them committed.
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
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
			WfLog.runtimeException(this, "resetCurrentNodeUser", e);
			throw new WFException(e);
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
		WfLog.log(0,
				"执行操作：重置当前节点办理人resetCurrentNodeUser()成功,用时:"
						+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

}
