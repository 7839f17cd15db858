package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.model.GatherActionVO;
import com.obmerex.echain.workflow.model.GatherVO;
import java.sql.Connection;
import java.util.Vector;

/**
 * Workflow client: looks up the workflow sign for an organisation and business
 * type, and runs gather (joint handling) operations against the database
 * connection.
 */
public class WorkFlowClient {

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String quoteSqlValue(String value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal without ending
		// it early; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 *根据参与人所属机构号和业务品种获取对应的流程标识，本机构没有配置时逐级向上级机构查找
	 * 
	 *@param evo
	 *            公共的流程参数VO：请输入机构号orgid和业务品种appid
	 *@return evo :
	 *            流程参数VO，执行成功则sign为0且wfsign字段有值，否则sign为1
	 *@throws Exception
	 */
	public EVO getWFSignByAppID(EVO evo) throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = DbControl.getInstance();
		String orgid = evo.getOrgid();
		
		String appid = evo.getAppID();
		String suporgid=null;
		WfLog.log(0,
				"由机构号、流程类型和流程子类型获取对应的流程标识,orgid:"
						+ orgid + ";appid=" + appid+";exv19="+evo.getExv19());
		// Both orgid and appid are required; null or empty returns sign 1 without touching the
		// database.
		if (orgid == null || orgid.equals("") || appid == null
				|| appid.equals("")) {
			WfLog.paramException(this, "getWFSignByAppID",evo);
			evo.setSign(1);
			evo
					.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog
					.log(0,
							"执行操作：由机构号、流程类型和流程子类型获取对应的流程标识getWFSignByAppID()失败,"
									+ "用时:"
									+ (System.currentTimeMillis() - dst)
									+ "毫秒");
			return evo;
		}
		Connection cn = null;
		// The connection belongs to this method only when the caller passed none; only then is it
		// rolled back and freed here, and a caller's connection is left open for the caller.
		boolean bClose = true;
		try {
			if (evo.getConnection() != null) {
				cn = evo.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
			}
            // Checks that appid has any link row at all before walking the organisation tree; if
            // none, it returns sign 1 at once, and the timing log below is skipped.
            Vector vecData = control.performQuery("select * from wf_orgWFLink where appid='"+quoteSqlValue(appid)+"'", cn);
            if(vecData==null||vecData.size()==0){
            	WfLog.log(0,
    					"由机构号、流程类型和流程子类型获取对应的流程标识失败，找不到该流程标识对应的记录");
    			evo.setSign(1);
    			evo
    					.setTip("由机构号、流程类型和流程子类型获取对应的流程标识失败，找不到该流程标识对应的记录");
    			return evo;
            }
            // Each subtype filter is added only when its value is non-empty, e.g. exv10="A",
            // exv32="C" gives " and subtype1='A' and subtype3='C'"; with none set, the query
            // matches on orgid and appid only.
            String subtype="";
            if(evo.getExv10()!=null&&evo.getExv10().length()>0){
            	subtype+=" and subtype1='"+quoteSqlValue(evo.getExv10())+"'";
            }
            if(evo.getExv19()!=null&&evo.getExv19().length()>0){
            	subtype+=" and subtype2='"+quoteSqlValue(evo.getExv19())+"'";
            }
            if(evo.getExv32()!=null&&evo.getExv32().length()>0){
            	subtype+=" and subtype3='"+quoteSqlValue(evo.getExv32())+"'";
            }
            vecData = control.performQuery(
					"select wfsign,wfname from wf_orgWFLink where orgid='"
							+ quoteSqlValue(orgid) + "' and appid='" + quoteSqlValue(appid) + "'"+subtype, cn);
            // No subtype-specific row for this org, so fall back to its default row, the one with
            // all three subtypes null.
            if (vecData == null || vecData.size() == 0) {
            	vecData = control.performQuery(
    					"select wfsign,wfname from wf_orgWFLink where orgid='"
    							+ quoteSqlValue(orgid) + "' and appid='" + quoteSqlValue(appid) + "' and subtype1 is null and subtype2 is null and subtype3 is null", cn);
            }
			// Nothing at the org itself, so climb parent by parent, trying the subtype match and
			// then the default at each level. The loop ends at the first hit or when getParentOrg
			// returns null.
			if(vecData == null || vecData.size()<=0){
				OrgModel om = OrgFactory.getInstance().getOrgClass().getParentOrg(orgid, cn);
				if(om!=null)
					suporgid = om.getOrgid();
				// suporgid is the ancestor being tried; it stays non-null after the loop only when
				// that ancestor supplied the row.
				while(suporgid!=null){
					vecData = control.performQuery(
							"select wfsign,wfname from wf_orgWFLink where orgid='"
									+ quoteSqlValue(suporgid) + "' and appid='" + quoteSqlValue(appid) + "'"+subtype, cn);
					if (vecData == null || vecData.size() == 0) {
						vecData = control.performQuery(
		    					"select wfsign,wfname from wf_orgWFLink where orgid='"
		    							+ quoteSqlValue(suporgid) + "' and appid='" + quoteSqlValue(appid) + "' and subtype1 is null and subtype2 is null and subtype3 is null", cn);
					}
					if(vecData == null || vecData.size()<=0){
						om = OrgFactory.getInstance().getOrgClass().getParentOrg(suporgid, cn);
						if(om!=null)
							suporgid = om.getOrgid();
						else
							suporgid = null;
					}else{
						// Only the first row is used, and the query sets no order, so several
						// matching rows at one level give no fixed choice.
						Vector vecRow = (Vector) vecData.elementAt(0);
						evo.setWFSign(((String) vecRow.elementAt(0)));
						evo.setWFName((String) vecRow.elementAt(1));
						break;
					}
				}
				
			} else {
				Vector vecRow = (Vector) vecData.elementAt(0);
				evo.setWFSign(((String) vecRow.elementAt(0)));
				evo.setWFName((String) vecRow.elementAt(1));
			}
			
			// An empty sign here means no level of the tree had a matching or default row.
			if (evo.getWFSign() == null || evo.getWFSign().length()==0 ) {
				evo.setSign(1);
				evo.setTip("执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作失败，该流程类型没有配置缺省的机构流程关联记录");
				WfLog.log(2,
						"执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作失败，该流程类型没有配置缺省的机构流程关联记录");
			} else {
				evo.setSign(0);
				// suporgid is null when the caller's own org matched, so the tip names the org
				// that actually supplied the link.
				evo.setTip("执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作成功，实际orgid："+(suporgid==null?orgid:(suporgid+",流程标识："+evo.getWFSign())));
				WfLog.log(2,
						"执行由机构号、业务品种获取对应的流程标识getWFSignByAppID()操作成功，实际orgid："+(suporgid==null?orgid:(suporgid+",流程标识："+evo.getWFSign())));
			} 

		} catch (Exception e) {
			// Rollback only on a connection this method opened, and only when autocommit is off.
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
			evo.setSign(1);
			evo
					.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "getWFSignByAppID", e);
			// sign and tip are set before rethrowing, so a caller that keeps evo still sees the
			// failure.
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：由机构号、业务品种获取对应的流程标识getWFSignByAppID()成功,"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return evo;
	}

	/**
	 * 初始化会办
	 * 
	 * @param vGather
	 *            会办参数
	 * @return vGather:执行成功标志，0-成功，1-失败
	 * @throws Exception
	 */
	public GatherVO initializeGather(GatherVO vGather) throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = null;
		Connection cn = null;
		control = DbControl.getInstance();
		WfGatherEngine gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				// The opened connection is stored on vGather so the engine and the track record
				// below work on the same connection and transaction.
				vGather.setConnection(cn);
			}

			vGather = gatherEngine.initializeGather(vGather, cn);
			if (vGather.getSign() == 0) {
				// A track record is written only when the engine reports success (sign 0), in the
				// same transaction, before the commit.
				this.wfTrackNodeRecord(vGather, cn);
			}
			// Commit only on a connection this method opened; a caller's connection is committed
			// by the caller.
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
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
			WfLog.runtimeException(this, "initializeGather", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		// Reached only on success, since every exception is rethrown above.
		WfLog
		.log(0,
				"执行操作：发起新会办，提交工作任务initializeGather(),会办发起人："
						+ vGather.getGatherStartUserID() + ";"
						+ "会办参与人："+vGather.getAllProcessorName()
						+ ",用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}
	/**
	 * 该方法提交会办给汇总人
	 * 
	 * @param vGather
	 *            会办参数
	 * @return
	 * @throws Exception
	 *            执行失败则抛出异常
	 */
	public GatherVO wfCompleteGather(GatherVO vGather) throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {

			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			// Hands the gather to the summariser on the connection chosen above.
			vGather = gatherEngine.wfCompleteGather(vGather, cn);
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
				cn.commit();

			}

		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit ) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfCompleteGather", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：提交会办给汇总人wfCompleteGather(),会办汇总人："
						+ vGather.getGatherEndUserID() + ";"
						+ "会办参与人："+vGather.getCurrentGatherProcessors()
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}
	/**
	 * 结束会办
	 * 
	 * @param vGather
	 *            会办参数
	 * @return vGather:执行成功标志及会办任务其他更新信息
	 * @throws Exception
	 *             执行失败则抛出异常
	 */
	public GatherVO wfFinishGatherJob(GatherVO vGather) throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			// Ends the gather in the same transaction that is committed or rolled back here.
			vGather = gatherEngine.wfFinishGather(vGather, cn);
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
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
			WfLog.runtimeException(this, "wfFinishGatherJob", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：结束会办wfFinishGatherJob()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;

	}
	/**
	 * 取会办实例信息
	 * 
	 * @param vGather
	 *            会办参数
	 * @return 带有会办实例信息的会办参数，执行失败则抛出异常
	 * @throws Exception
	 */
	public GatherVO getGatherInstanceInfo(GatherVO vGather) throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = null;
		WfGatherEngine gatherEngine;
		Connection cn = null;
		control = DbControl.getInstance();
		gatherEngine = WfGatherEngine.getInstance();
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}
			vGather = gatherEngine.getGatherInstanceInfo(vGather, cn);
			// Commits even for this read, which ends the transaction on an opened connection
			// before it is freed.
			if (!WfPropertyManager.getInstance().autocommit && bClose) {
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
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：获取会办实例getGatherInstanceInfo()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return vGather;
	}

	/**
	 * 获取会办痕迹列表
	 * 
	 * @param vGather
	 *            会办参数
	 * @return 会办痕迹列表，执行失败则抛出异常
	 * @throws Exception
	 */
	public Vector<GatherActionVO> getGatherActions(GatherVO vGather)
			throws Exception {
		long dst = System.currentTimeMillis();
		DbControl control = null;
		Connection cn = null;
		control = DbControl.getInstance();
		WfGatherEngine gatherEngine = WfGatherEngine.getInstance();
		// Stays null only when the engine call throws, and that exception is rethrown.
		Vector<GatherActionVO> retVec = null;
		boolean bClose = true;
		try {
			if (vGather.getConnection() != null) {
				cn = vGather.getConnection();
				bClose = false;
			} else {
				cn = control.getConnection();
				vGather.setConnection(cn);
			}

			retVec = gatherEngine.getGatherActions(vGather, cn);

			if (!WfPropertyManager.getInstance().autocommit && bClose) {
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
			WfLog.runtimeException(this, "getGatherActions", e);
			throw e;
		} finally {
			if (cn != null && bClose) {
				try {
					control.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog
		.log(0,
				"执行操作：获取会办痕迹getGatherActions()完成，"
						+ "用时:"
						+ (System.currentTimeMillis() - dst)
						+ "毫秒");
		return retVec;
	}

}
