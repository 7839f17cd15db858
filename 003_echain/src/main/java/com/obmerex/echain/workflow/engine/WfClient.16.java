package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.GatherVO;

import java.sql.Connection;
import java.util.Vector;

public class WfClient {

	/**
	 * Reads the processor list of the node before the given node of an instance
	 * and stores it as the user ID of the EVO.
	 *
	 * @param vo
	 *            EVO carrying InstanceID and NodeID
	 * @return EVO the same EVO with sign, tip and user ID set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO getPreNodeUser(EVO vo) throws WFException {
		// dst is the start time. Each exit logs the elapsed milliseconds since it.
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String InstanceID = vo.getInstanceID();
		String NodeID = vo.getNodeID();
		WfLog.log(0, "\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4eba,InstanceID:" + InstanceID + ";NodeID:" + NodeID);
		// verify parameters
		if ((InstanceID == null) || (NodeID == null) || InstanceID.equals("") || NodeID.equals("")) {
			WfLog.paramException(this, "getPreNodeUser", vo);
			vo.setSign(1);
			vo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebagetPreNodeUser()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return vo;
		}
		Connection cn = null;
		// bClose is false when the caller supplied the connection. The caller then owns it: this
		// method never commits, rolls back or frees it, so the work joins the caller's
		// transaction.
		boolean bClose = true;
		OrgClass.getInstance();
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			// Each single quote in the values is doubled, so a value a'b appears as 'a''b' inside
			// the literal.
			Vector vecData = db.performQuery(
					"select PreProcessorList from wf_node_record where InstanceID='" + InstanceID.replace("'", "''")
							+ "' and NodeID='" + NodeID.replace("'", "''") + "'", cn);
			// When no record exists, the user ID keeps whatever vo already held, and the call
			// still reports sign 0. Only the first row is read.
			if ((vecData != null) && vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				vo.setUserID((String) vecRow.elementAt(0));
			}

			vo.setSign(0);
			vo.setTip("\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebagetPreNodeUser()\u64cd\u4f5c\u6210\u529f");

		} catch (Exception e) {
			// Sign and tip are set on vo before the exception is thrown, so a caller still holding
			// vo sees sign 1.
			vo.setSign(1);
			vo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "getPreNodeUser", e);
			// The finally block still runs after this throw, so a connection opened here is freed
			// on failure too.
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					// A failure to free the connection is logged and swallowed. It neither
					// replaces an exception already in flight nor fails a call that otherwise
					// succeeded.
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u83b7\u53d6\u4e0a\u4e00\u8282\u70b9\u529e\u7406\u4ebaresetCurrentNodeUser()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Resets the business sequence number (and optionally customer ID and name)
	 * of a workflow instance.
	 *
	 * @param vo
	 *            EVO carrying InstanceID, CurrentUserID and bizseqno
	 * @return EVO a new EVO with sign and tip set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO resetBizseqno(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		// A new EVO is returned, not the input vo. The caller's vo is left unchanged in both the
		// error and the success paths.
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String bizseqno = vo.getBizseqno();
		WfLog.log(0, "\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7,InstanceID:" + InstanceID + ";CurrentUserID=" + CurrentUserID
				+ ";bizseqno:" + bizseqno);

		// verify parameters
		if ((InstanceID == null) || InstanceID.equals("") || (bizseqno == null) || bizseqno.equals("")
				|| (CurrentUserID == null) || CurrentUserID.equals("")) {
			WfLog.paramException(this, "resetBizseqno", vo);
			obj.setSign(1);
			obj.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return obj;
		}
		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			String sql = "update wf_instance_whole_property set bizseqno='" + bizseqno.replace("'", "''") + "'";
			// custID and custName are only written when non-empty, so an empty value leaves the
			// stored one as it is and cannot clear it.
			if (vo.getCustID() != null && vo.getCustID().length() > 0) {
				sql += ",custID='" + vo.getCustID().replace("'", "''") + "'";
			}
			if (vo.getCustName() != null && vo.getCustName().length() > 0) {
				sql += ",custName='" + vo.getCustName().replace("'", "''") + "'";
			}
			sql += " where InstanceID='" + InstanceID.replace("'", "''") + "'";
			// Nothing here checks how many rows changed. An InstanceID with no row still reaches
			// the success sign below.
			db.performSql(sql, cn);

			obj.setSign(0);
			obj.setTip("\u6267\u884c\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u64cd\u4f5c\u6210\u529f\uff0c\u5f53\u524d\u7528\u6237\uff1a" + CurrentUserID + ",\u5b9e\u4f8b\u53f7\uff1a" + InstanceID + "\u4e1a\u52a1\u6d41\u6c34\u53f7\uff1a"
					+ bizseqno);
			WfLog.log(2, "\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7,\u8c03\u7528\u65b9\u6cd5resetBizseqno(),\u5f53\u524d\u7528\u6237\uff1a" + CurrentUserID + ",\u5b9e\u4f8b\u53f7\uff1a" + InstanceID
					+ ",\u4e1a\u52a1\u6d41\u6c34\u53f7\uff1a" + bizseqno);

			// Commit only a connection opened here, and only when autocommit is off. With
			// autocommit on, the update is already committed and there is nothing to roll back
			// later.
			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					// A failed rollback is only logged. The original exception is still the one
					// rethrown as WFException.
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "resetBizseqno", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u91cd\u7f6e\u4e1a\u52a1\u6d41\u6c34\u53f7resetBizseqno()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return obj;
	}

	/**
	 * Looks up the workflow sign and name linked to an organisation and a
	 * business type, searching the parent organisations when the organisation
	 * itself has no link. exv10, exv19 and exv32 optionally narrow the lookup
	 * by sub types.
	 *
	 * @param evo
	 *            EVO carrying orgid and appid
	 * @return EVO the same EVO with sign, tip, wfsign and wfname set
	 * @throws WFException
	 *             on database errors
	 */
	public EVO getWFSignByAppID(EVO evo) throws WFException {
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		String orgid = evo.getOrgid();
		String appid = evo.getAppID();
		WfLog.log(0, "\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6,orgid:" + orgid + ";appid=" + appid);
		// verify parameters
		if ((orgid == null) || orgid.equals("") || (appid == null) || appid.equals("")) {
			WfLog.paramException(this, "getWFSignByAppID", evo);
			evo.setSign(1);
			evo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u65f6\u51fa\u73b0\u5f02\u5e38\uff0c\u539f\u56e0\u662f\uff1a\u60a8\u4f20\u5165\u7684\u53c2\u6570\u4e0d\u5408\u6cd5\uff01");
			WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u5931\u8d25,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
			return evo;
		}
		Connection cn = null;
		boolean bClose = true;
		try {
			if (evo.getConnection() != null) {
				cn = evo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}

			// With no exv values set, only orgid and appid filter the rows. For example, exv10 "A"
			// and exv32 "C" add " and subtype1='A' and subtype3='C'".
			String subtype = "";
			if (evo.getExv10() != null && evo.getExv10().length() > 0) {
				subtype += " and subtype1='" + evo.getExv10().replace("'", "''") + "'";
			}
			if (evo.getExv19() != null && evo.getExv19().length() > 0) {
				subtype += " and subtype2='" + evo.getExv19().replace("'", "''") + "'";
			}
			if (evo.getExv32() != null && evo.getExv32().length() > 0) {
				subtype += " and subtype3='" + evo.getExv32().replace("'", "''") + "'";
			}

			// The subtype filter is applied at this level and again at every parent level. Only
			// the first matching row is used when several match.
			Vector vecData = db.performQuery(
					"select wfsign,wfname from wf_orgWFLink where orgid='" + orgid.replace("'", "''") + "' and appid='"
							+ appid.replace("'", "''") + "'" + subtype, cn);
			if (vecData == null || vecData.size() <= 0) {
				// no link for this organisation: walk up its parent organisations
				String suporgid = null;
				OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
				if (om != null) {
					suporgid = om.getOrgid();
				}
				// The loop ends at the first parent with a link or when getParentOrg returns null.
				// If no level has a link, wfsign and wfname keep their previous values and sign is
				// still set to 0.
				while (suporgid != null) {
					vecData = db.performQuery("select wfsign,wfname from wf_orgWFLink where orgid='"
							+ suporgid.replace("'", "''") + "' and appid='" + appid.replace("'", "''") + "'" + subtype, cn);
					if (vecData != null && vecData.size() > 0) {
						Vector vecRow = (Vector) vecData.elementAt(0);
						evo.setWFSign((String) vecRow.elementAt(0));
						evo.setWFName((String) vecRow.elementAt(1));
						break;
					} else {
						om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
						if (om != null) {
							suporgid = om.getOrgid();
						} else {
							suporgid = null;
						}
					}
				}
			} else {
				Vector vecRow = (Vector) vecData.elementAt(0);
				evo.setWFSign((String) vecRow.elementAt(0));
				evo.setWFName((String) vecRow.elementAt(1));
			}

			evo.setSign(0);
			evo.setTip("\u6267\u884c\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u64cd\u4f5c\u6210\u529f\uff0c\u673a\u6784\u53f7\uff1a" + orgid + ",\u4e1a\u52a1\u54c1\u79cd\uff1a" + appid);
			WfLog.log(2, "\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6,\u8c03\u7528\u65b9\u6cd5getWFSignByAppID(),\u673a\u6784\u53f7\uff1a" + orgid + ",\u4e1a\u52a1\u54c1\u79cd\uff1a" + appid);

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			evo.setSign(1);
			evo.setTip("\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u63a7\u5236\u53f0\u5f02\u5e38\u4fe1\u606f\u5e76\u4e0e\u6d41\u7a0b\u7ba1\u7406\u5458\u53d6\u5f97\u8054\u7cfb\uff01");
			WfLog.runtimeException(this, "getWFSignByAppID", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u7531\u673a\u6784\u53f7\u3001\u4e1a\u52a1\u54c1\u79cd\u83b7\u53d6\u5bf9\u5e94\u7684\u6d41\u7a0b\u6807\u8bc6getWFSignByAppID()\u6210\u529f,\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return evo;
	}

	/**
	 * Starts a new gather job and records the node track when it succeeds.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO initializeGather(GatherVO vo) throws WFException {
		// Unlike the EVO methods, the gather methods check no parameters and set no sign or tip on
		// failure. Errors only arrive as WFException.
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		WfGatherEngine we = WfGatherEngine.getInstance();

		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				// The opened connection is also put on vo. Anything reading it from vo during this
				// call then works in the same transaction as cn.
				vo.setConnection(cn);
			}

			// vo is replaced by the engine's result. The final log and the return value use that
			// result, not the input.
			vo = we.initializeGather(vo, cn);

			// record the node track only when the gather was started
			if (vo.getSign() == 0) {
				wfTrackNodeRecord(vo, cn);
			}

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeGather", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u53d1\u8d77\u65b0\u4f1a\u529e\uff0c\u63d0\u4ea4\u5de5\u4f5c\u4efb\u52a1initializeGather(),\u4f1a\u529e\u53d1\u8d77\u4eba\uff1a" + vo.getGatherStartUserID() + ";" + "\u4f1a\u529e\u53c2\u4e0e\u4eba\uff1a"
				+ vo.getAllProcessorName() + ",\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Submits a gather job to the user who collects its results.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO wfCompleteGather(GatherVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		WfGatherEngine we = WfGatherEngine.getInstance();

		Connection cn = null;
		boolean bClose = true;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

			// The engine's result replaces vo, and its gather end user and processors are what the
			// closing log reports.
			vo = we.wfCompleteGather(vo, cn);

			if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

		} catch (Exception e) {
			if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
							cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeGather", e);
			throw new WFException(e);
		} finally {
			if (cn != null) {
				try {
					if (bClose) {
						db.freeConnection(cn);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0, "\u6267\u884c\u64cd\u4f5c\uff1a\u63d0\u4ea4\u4f1a\u529e\u7ed9\u6c47\u603b\u4ebawfCompleteGather(),\u4f1a\u529e\u6c47\u603b\u4eba\uff1a" + vo.getGatherEndUserID() + ";" + "\u4f1a\u529e\u53c2\u4e0e\u4eba\uff1a"
				+ vo.getCurrentGatherProcessors() + "\u7528\u65f6:" + (System.currentTimeMillis() - dst) + "\u6beb\u79d2");
		return vo;
	}

	/**
	 * Finishes a gather job.
	 *
	 * @param vo
	 *            GatherVO describing the gather job
	 * @return GatherVO the result of the gather engine
	 * @throws WFException
	 *             on errors
	 */
	public GatherVO wfFinishGatherJob(GatherVO vo) throws WFException {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine  we = WfGatherEngine.getInstance();

        Connection cn = null;
        boolean bClose = true;
        try{
        	if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}

            // Commit and rollback follow the same rule as the other methods, applied only to a
            // connection opened here with autocommit off.
            vo = we.wfFinishGather(vo, cn);

            if (bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}

        }catch( Exception e ){
        	if (cn != null) {
				try {
					// roll back only a connection opened here
					if (bClose) {
						if (!WfPropertyManager.getInstance().autocommit) {
							WfLog.log(4, "\u5904\u7406\u8fc7\u7a0b\u5f02\u5e38\uff0c\u5f00\u59cb\u6267\u884c\u56de\u6eda");
				            cn.rollback();
						}
					}
				} catch (Exception ee) {
					WfLog.log(4, "\u56de\u6eda\u5931\u8d25,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
					ee.printStackTrace();
				}
			}
            WfLog.runtimeException(this,"initializeGather",e);
            throw new WFException(e);
        }finally{
            if( cn != null ){
                try{
                	if (bClose) {
						db.freeConnection(cn);
					}
                }catch( Exception e ){
                	WfLog.log(4, "\u91ca\u653e\u5f53\u524d\u6570\u636e\u5e93\u8fde\u63a5\u65f6\u51fa\u73b0\u5f02\u5e38");
                	e.printStackTrace();
                }
            }
        }

        WfLog.log(0,"\u6267\u884c\u64cd\u4f5c\uff1a\u7ed3\u675f\u4f1a\u529ewfFinishGatherJob()\u5b8c\u6210\uff0c\u7528\u65f6:"+(System.currentTimeMillis()-dst)+"\u6beb\u79d2");
        return vo;

	}

}
