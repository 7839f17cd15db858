package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.CommentExtVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes workflow comments in wf_comment_ext, filtering by the reader's comment level
 * and comment visibility.
 */
public class WorkFlowClient {

	/**
	 * 查询意见
	 */
	public Vector<CommentExtVO> getCommentExts(CommentExtVO cvo, Connection cn)
			throws Exception {
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		String bizSeqno = cvo.getBizseqno();
		String superCommid = cvo.getSuperCommid();// 父意见id
		String SqlStr = "";
		Vector vecResult = new Vector(); // 返回结果集标准的vector
		DbControl db = DbControl.getInstance();
		boolean bClose = false;
		try {
			WfLog.log(2, "查询意见,调用方法getCommentExts()，实例号："
					+ InstanceID + "当前用户：" + userID);
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			String endSign = "";
			// An instance with no row in wf_instance_whole_property is read from the END-suffixed
			// tables, e.g. wf_comment_extEND instead of wf_comment_ext.
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr, cn, InstanceID);
			if (vecData.size() == 0) {
				endSign = "END";
			}
			Vector<String> params = new Vector<String>();
			// A user listed in mapWFAdmin, or any "${ALL}" entry, sees comments of every level;
			// everyone else is capped at their own level.
			if ((WfPropertyManager.getInstance().mapWFAdmin.get(userID) == null)
					&& (WfPropertyManager.getInstance().mapWFAdmin
							.get("${ALL}") == null)) {
				// 普通人取每一条意见时，先计算其意见级别，然后再查具体的意见
				int commentLevel = getUserCommentLevel(InstanceID, userID, cn);
				// commentLevel is an int, so only digits are concatenated into the SQL; the other
				// values go through bound parameters.
				SqlStr = "select * from wf_comment_ext" + endSign
						+ " where InstanceID=?"
						+ " and commentLevel<=" + commentLevel;
				params.addElement(InstanceID);
			} else {
				SqlStr = "select * from wf_comment_ext" + endSign
						+ " where InstanceID=?";
				params.addElement(InstanceID);
			}

			if (bizSeqno != null && bizSeqno.length() > 0) {
				SqlStr += " and bizseqno=?";
				params.addElement(bizSeqno);
			}
			// Replies to one parent come oldest first; without a parent id all matching comments,
			// replies included, come newest first.
			if (superCommid != null && superCommid.length() > 0) {
				SqlStr += " and superCommid=?";
				params.addElement(superCommid);
				SqlStr += " order by commentTime asc";
			} else {
				SqlStr += " order by commentTime desc";
			}
			vecData = queryRows(SqlStr, cn,
					params.toArray(new String[params.size()]));
			boolean isReaders = false;
			String commentType = "";
			for (int i = 0; i < vecData.size(); i++) {
				Map<String, String> mapRow = (Map) vecData.elementAt(i);
				commentType = mapRow.get("COMMENTTYPE") == null ? ""
						: (String) mapRow.get("COMMENTTYPE");
				// Type "2" comments are shown only to their author or to users in the
				// ';'-separated COMMENTREADERS list; other types are shown to all who pass the
				// level filter.
				if (commentType.equals("2")) {
					isReaders = false;
					if (((String) mapRow.get("USERID")).equals(userID)) {
						isReaders = true;
					} else {
						String cr = (String) mapRow.get("COMMENTREADERS");
						if ((cr != null)
								&& (StringUtils.isPartOf(cr, userID, ";"))) {
							isReaders = true;
						}
					}

					if (!isReaders) {
						continue;
					}
				}
				CommentExtVO obj = new CommentExtVO();

				obj.setCommentID((String) mapRow.get("COMMENTID"));
				obj.setNodeID((String) mapRow.get("NODEID"));
				obj.setNodeName((String) mapRow.get("NODENAME"));
				obj.setUserID((String) mapRow.get("USERID"));
				obj.setUserName((String) mapRow.get("USERNAME"));
				obj.setAppendRole((String) mapRow.get("APPENDROLE"));
				obj.setCommentTime((String) mapRow.get("COMMENTTIME"));
				// A null or non-numeric COMMENTLEVEL throws here and fails the whole query, not
				// just that row.
				obj.setCommentLevel(Integer.parseInt(
						(String) mapRow.get("COMMENTLEVEL")));
				obj.setOrgID((String) mapRow.get("ORGID"));
				obj.setBizseqno((String) mapRow.get("BIZSEQNO"));
				obj.setSuperCommid((String) mapRow.get("SUPERCOMMID"));
				obj.setCommentSign((String) mapRow.get("COMMENTSIGN"));
				obj.setCommentContent((String) mapRow.get("COMMENTCONTENT"));
				obj.setCommentType((String) mapRow.get("COMMENTTYPE"));
				obj.setCommentReaders((String) mapRow.get("COMMENTREADERS"));
				obj.setVa((String) mapRow.get("VA"));
				obj.setVb((String) mapRow.get("VB"));
				obj.setVc((String) mapRow.get("VC"));
				obj.setVd((String) mapRow.get("VD"));
				obj.setVe((String) mapRow.get("VE"));
				obj.setVf((String) mapRow.get("VF"));
				obj.setVg((String) mapRow.get("VG"));
				obj.setVh((String) mapRow.get("VH"));
				obj.setVi((String) mapRow.get("VI"));
				obj.setVj((String) mapRow.get("VJ"));
				obj.setVk((String) mapRow.get("VK"));
				obj.setVl((String) mapRow.get("VL"));
				obj.setVm((String) mapRow.get("VM"));
				obj.setVn((String) mapRow.get("VN"));
				obj.setVo((String) mapRow.get("VO"));
				obj.setVp((String) mapRow.get("VP"));
				obj.setVq((String) mapRow.get("VQ"));
				obj.setVr((String) mapRow.get("VR"));
				obj.setVs((String) mapRow.get("VS"));
				obj.setVt((String) mapRow.get("VT"));
				obj.setVu((String) mapRow.get("VU"));
				obj.setVv((String) mapRow.get("VV"));
				obj.setVw((String) mapRow.get("VW"));
				obj.setVx((String) mapRow.get("VX"));
				obj.setVy((String) mapRow.get("VY"));
				obj.setVz((String) mapRow.get("VZ"));

				vecResult.addElement(obj);
			}
			return vecResult;
		} catch (Exception e) {
			WfLog.runtimeException(this, "getCommentExts", e);
			throw e;
		} finally {
			// Only a connection opened here is released; a caller's connection stays open.
			if ((cn != null) && (bClose)) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 提交意见
	 * @param isCommit 是否提交事务
	 * @return 意见id
	 */
	public String setCommentExts(CommentExtVO cvo, Connection cn, boolean isCommit)
			throws Exception {
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		String NodeID = cvo.getNodeID();
		String orgid = cvo.getOrgID();
		String bizseqno = cvo.getBizseqno();
		String superCommid = cvo.getSuperCommid();
		String commentID = cvo.getCommentID();

		boolean bClose = false;
		DbControl db = DbControl.getInstance();
		try {
			WfLog.log(2, "填写意见提交,调用方法setCommentExts()，实例号："
					+ InstanceID + "当前用户：" + userID);
			if (cn == null) {
				cn = db.getConnection();
				bClose = true;
			}
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(
					NodeID);
			int sl = cvo.getCommentLevel();
			// Only a negative level falls back to the node's NodeLevel; 0 is stored as given.
			if (sl < 0) {
				sl = wnp.NodeLevel;
			}
			String userName = cvo.getUserName();
			if ((userName == null) || (userName.equals(""))) {
				userName = OrgClass.getInstance().getUserNameByUserID(userID,
						cn);
			}
			String commentTime = cvo.getCommentTime();
			if ((commentTime == null) || (commentTime.equals(""))) {
				commentTime = DatetimeUtils.getNowDateTimeString();
			}
			// A generated id is returned so callers can pass it as superCommid for replies.
			if ((commentID == null) || (commentID.length() == 0)) {
				commentID = new UNIDProducer().getUNID();
			}

			Vector<Field> vecFields = new Vector();
			vecFields.addElement(new Field("commentID", commentID));
			vecFields.addElement(new Field("InstanceID", InstanceID));
			vecFields.addElement(new Field("NodeID", NodeID));
			vecFields.addElement(new Field("NodeName", wnp.NodeName));

			vecFields.addElement(new Field("userID", userID));
			vecFields.addElement(new Field("userName", userName));
			vecFields.addElement(new Field("commentTime", commentTime));
			vecFields.addElement(new Field("commentLevel", String.valueOf(sl)));
			vecFields.addElement(new Field("orgid", orgid));
			vecFields.addElement(new Field("bizseqno", bizseqno == null ? ""
					: bizseqno));
			vecFields.addElement(new Field("superCommid", superCommid == null ? ""
					: superCommid));
			vecFields.addElement(new Field("commentSign", cvo.getCommentSign() == null ? ""
					: cvo.getCommentSign()));
			vecFields.addElement(new Field("commentContent", cvo.getCommentContent() == null ? ""
					: cvo.getCommentContent()));
			vecFields.addElement(new Field("commentType", cvo.getCommentType() == null ? ""
					: cvo.getCommentType()));
			vecFields.addElement(new Field("commentReaders", cvo.getCommentReaders() == null ? ""
					: cvo.getCommentReaders()));
			// 取当前节点的角色，记入appendRole
			String strSql = "select roleid from wf_node_record where instanceid=? and nodeid=? ";
			Vector<Map<String, String>> vec = queryRows(strSql, cn, cvo.getInstanceID(), cvo.getNodeID());
			if(vec.size()>0){
				Map<String, String> rowMap = vec.elementAt(0);
				String roleid = rowMap.get("ROLEID");
				vecFields.addElement(new Field("appendRole", (roleid !=null && roleid.length()>0 )?roleid: ""));
			}

			// 记录扩展字段值
			createCommentExtVAZ(cvo, vecFields);

			db.doInsert("wf_comment_ext", vecFields, cn);
			// Commit only when asked and autocommit is off; with isCommit false the caller owns
			// the transaction.
			if ((!WfPropertyManager.getInstance().autocommit) && isCommit) {
				cn.commit();
			}
			return commentID;
		} catch (Exception e) {            
			// Rollback runs only on a connection this method opened; a caller's connection is left
			// for the caller to roll back.
			if ((cn != null) && (bClose)) {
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

			WfLog.runtimeException(this, "setCommentExts", e);
			throw e;
		} finally {
			if ((cn != null) && (bClose)) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 通过流程实例id和用户id取该用户的意见级别（其处理过的节点中的最高级别）
	 */
	private int getUserCommentLevel(String instanceID,
			String userID, Connection cn) throws Exception {
		// Blank ids give level 0, which limits the user to level-0 comments.
		if ((instanceID == null) || (instanceID.equals(""))
				|| (userID == null) || (userID.equals(""))) {
			return 0;
		}
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		try {
			String endSign = "";
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr, cn, instanceID);
			if (vecData.size() == 0) {
				endSign = "END";
			}
			int commentLevel = 0;
			// The pattern matches the user only as a ';'-terminated entry, so "u1" is found in
			// "u0;u1;u2;" as "%u1;%", and a list entry without its trailing ';' is not matched.
			String userPattern = "%" + userID + ";%";
			SqlStr = "select NodeID from wf_node_record"
					+ endSign
					+ " where InstanceID=?"
					+ " and (CurrentNodeUser=?"
					+ " or CurrentNodeUsers like ?) order by NodeStartTime desc";
			vecData = queryRows(SqlStr, cn, instanceID, userID, userPattern);
			// With no node records, the live node table is searched, where CurrentNodeUser is also
			// matched by the ';' pattern.
			if (vecData.size() == 0) {
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=?"
						+ " and (CurrentNodeUser like ?"
						+ " or CurrentNodeUsers like ?) order by NodeStartTime desc";				
				vecData = queryRows(SqlStr, cn, instanceID, userPattern, userPattern);
			}
			// The level is the highest NodeLevel among the user's nodes, e.g. nodes at levels 1, 3
			// and 2 give 3; nodes missing from the cache are skipped, and none found gives 0.
			for (int i = 0; i < vecData.size(); i++) {
				Map<String, String> mapRow = (Map) vecData.elementAt(i);
				String NodeID = (String) mapRow.get("NODEID");
				VO_wf_node_property wnp = WFCache.getInstance()
						.getNodeProperty(NodeID);
				if (wnp != null) {
					commentLevel = commentLevel < wnp.NodeLevel ? wnp.NodeLevel
							: commentLevel;
				}
			}
			return commentLevel;
		} catch (Exception e) {
			WfLog.log(4, "getUserCommentLevel,取" + userID
					+ "的意见级别出错:", e);
			throw e;
		}
	}
	
	/**
	 * 创建CommentVA-Z字段
	 */
	private Vector<Field> createCommentExtVAZ(CommentExtVO vo, Vector<Field> vecFields) throws Exception{
		try {
			if (vo.getVa() != null && vo.getVa().length()>0)
				vecFields.add(new Field("va",vo.getVa()));
			if (vo.getVb() != null && vo.getVb().length()>0)
				vecFields.add(new Field("vb",vo.getVb()));
			if (vo.getVc() != null && vo.getVc().length()>0)
				vecFields.add(new Field("vc",vo.getVc()));
			if (vo.getVd() != null && vo.getVd().length()>0)
				vecFields.add(new Field("vd",vo.getVd()));
			if (vo.getVe() != null && vo.getVe().length()>0)
				vecFields.add(new Field("ve",vo.getVe()));
			if (vo.getVf() != null && vo.getVf().length()>0)
				vecFields.add(new Field("vf",vo.getVf()));
			if (vo.getVg() != null && vo.getVg().length()>0)
				vecFields.add(new Field("vg",vo.getVg()));
			if (vo.getVh() != null && vo.getVh().length()>0)
				vecFields.add(new Field("vh",vo.getVh()));
			if (vo.getVi() != null && vo.getVi().length()>0)
				vecFields.add(new Field("vi",vo.getVi()));
			if (vo.getVj() != null && vo.getVj().length()>0)
				vecFields.add(new Field("vj",vo.getVj()));
			if (vo.getVk() != null && vo.getVk().length()>0)
				vecFields.add(new Field("vk",vo.getVk()));
			if (vo.getVl() != null && vo.getVl().length()>0)
				vecFields.add(new Field("vl",vo.getVl()));
			if (vo.getVm() != null && vo.getVm().length()>0)
				vecFields.add(new Field("vm",vo.getVm()));
			if (vo.getVn() != null && vo.getVn().length()>0)
				vecFields.add(new Field("vn",vo.getVn()));
			if (vo.getVo() != null && vo.getVo().length()>0)
				vecFields.add(new Field("vo",vo.getVo()));
			if (vo.getVp() != null && vo.getVp().length()>0)
				vecFields.add(new Field("vp",vo.getVp()));
			if (vo.getVq() != null && vo.getVq().length()>0)
				vecFields.add(new Field("vq",vo.getVq()));
			if (vo.getVr() != null && vo.getVr().length()>0)
				vecFields.add(new Field("vr",vo.getVr()));
			if (vo.getVs() != null && vo.getVs().length()>0)
				vecFields.add(new Field("vs",vo.getVs()));
			if (vo.getVt() != null && vo.getVt().length()>0)
				vecFields.add(new Field("vt",vo.getVt()));
			if (vo.getVu() != null && vo.getVu().length()>0)
				vecFields.add(new Field("vu",vo.getVu()));
			if (vo.getVv() != null && vo.getVv().length()>0)
				vecFields.add(new Field("vv",vo.getVv()));
			if (vo.getVw() != null && vo.getVw().length()>0)
				vecFields.add(new Field("vw",vo.getVw()));
			if (vo.getVx() != null && vo.getVx().length()>0)
				vecFields.add(new Field("vx",vo.getVx()));
			if (vo.getVy() != null && vo.getVy().length()>0)
				vecFields.add(new Field("vy",vo.getVy()));
			if (vo.getVz() != null && vo.getVz().length()>0)
				vecFields.add(new Field("vz",vo.getVz()));
		} catch (Exception e) {
			WfLog.runtimeException(this, "setComment", e);
			throw e;
		}
		return vecFields;
	}

	/**
	 * Binds params in order to placeholders 1..n and returns each row as a map of column label to
	 * string value, SQL NULL kept as null.
	 */
	private Vector<Map<String, String>> queryRows(String sql, Connection cn,
			String... params) throws SQLException {
		Vector<Map<String, String>> rows = new Vector<Map<String, String>>();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				ResultSetMetaData md = rs.getMetaData();
				int count = md.getColumnCount();
				while (rs.next()) {
					Map<String, String> row = new HashMap<String, String>();
					for (int c = 1; c <= count; c++) {
						// Labels are upper-cased so lookups like "COMMENTTYPE" work whatever case
						// the driver reports; Locale.ENGLISH keeps "i" mapping to "I" under any
						// default locale.
						row.put(md.getColumnLabel(c).toUpperCase(Locale.ENGLISH),
								rs.getString(c));
					}
					rows.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return rows;
	}

}
