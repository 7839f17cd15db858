package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Client-side entry point for sub-flow calls and instance flag updates; the definition and
 * instance clean-up methods hand off to WfManager.getInstance().
 */
public class WfClient {

	/**
	 * Starts a sub-flow from the main instance's current node, in the mode set by the node's
	 * NodeUseSubWF value. Returns sign 0 on success and sign 1 if the parameters are invalid or
	 * the node does not allow sub-flows.
	 */
	public EVO SubFlowSetSubmit( EVO vo) throws WFException {
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		String mainInstanceID = vo.getInstanceID();
		String mainNodeID = vo.getNodeID();
		String bizSeqNo = vo.getBizseqno();
		String SubWFBisID = vo.getWFID();
		String currentUserID = vo.getCurrentUserID();
		String orgid = vo.getOrgid();
		String custID2 = vo.getCustID();
		String custName2 = vo.getCustName();
		vo.getSysid();
		
		obj.setNextNodeUser(currentUserID);
		WfLog.log(0, "子流设置完毕SubFlowSetSubmit()"
						+ ",mainInstanceID:" + mainInstanceID 
						+ ";WFID:" + SubWFBisID
						+ "; orgid:" + orgid 
						+ "; CurrentUserID:" + currentUserID);

		// InstanceID, WFID, Orgid and CurrentUserID must all be non-null and non-empty; NodeID is
		// not checked here.
		if (!(mainInstanceID == null || mainInstanceID.equals(""))
				&& !(SubWFBisID == null || SubWFBisID.equals(""))
				&& !(orgid == null || orgid.equals(""))
				&& !(currentUserID == null || currentUserID.equals(""))) {

			String SqlStr = "";
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			// A connection passed in by the caller stays owned by the caller, so this method never
			// commits, rolls back or frees it; all three happen only for a connection taken from
			// DbControl here.
			boolean bClose = true;

			try {
				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				WfLog.log(2,"调用子流,调用方法SubFlowSetSubmit(),主流程实例号："
								+ mainInstanceID + ",当前机构：" + orgid 
								+ ",当前用户：" + currentUserID 
								+ ",子流标识：" + SubWFBisID);
				
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(mainNodeID);
				String NodeUseSubWF = wnp.NodeUseSubWF;
				// Mode "2" starts a separate sub-flow instance and leaves the main instance
				// running.
				if (NodeUseSubWF != null && NodeUseSubWF.equals("2")){
					// 子流程跳转
					String nowtime = DatetimeUtils.getNowDateTimeString();
					String NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
					EVO votmp = new EVO();
					votmp.setWFID(SubWFBisID);
					votmp.setCurrentUserID(vo.getCurrentUserID());
					votmp.setOrgid(orgid);
					votmp.setBizseqno(bizSeqNo);
					votmp.setCustID(custID2);
					votmp.setCustName(custName2);
					// ClientSign carries the main InstanceID, which links the new sub-instance
					// back to its caller.
					votmp.setClientSign(mainInstanceID);
					votmp.setSysid(vo.getSysid());
					// The returned EVO holds the new sub-instance's InstanceID, which the update
					// below and the result depend on.
					votmp  = this.initializeWFWholeDocUNID(votmp);
					// 更新子流程实例的wf_instance_node_property表
					Vector vecFields =  new Vector();
					vecFields.addElement(new Field("NodeStartTime",nowtime));
					vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));
					vecFields.addElement(new Field("NodeAcceptTime","-"));
					vecFields.addElement(new Field("IsProcessed","1"));
					// Updates every wf_instance_node_property row of the sub-instance, not just
					// one node.
					db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='" + escapeSql(votmp.getInstanceID()) +"'",cn);
					
					obj = votmp;
					obj.setSign(0);
					obj.setTip("子流程调用成功");
					
					// Exs must hold the sub-instance ID before the track record is written, so the
					// track can reference it.
					vo.setExs(obj.getInstanceID());//子流程实例号
					this.wfTrackNodeRecord(vo,cn);
				}
				else if (NodeUseSubWF != null && NodeUseSubWF.equals("1")) {
					// 如果子流程设置为不跳转
					SqlStr = "select SubLevel from wf_instance_status "
							+ "where InstanceID='" + escapeSql(mainInstanceID) + "'";
					Vector vecData = db.performQuery(SqlStr, cn);
					String SubLevel = "";
					// SubLevel is one more than the first stored level, for example "2" becomes
					// "3", or "1" if there is none. A non-numeric or null value makes parseInt
					// throw, which rolls back the whole call.
					if (vecData.size() > 0) {
						SubLevel = (String) (((Vector)vecData.elementAt(0)).elementAt(0));
						int k = Integer.parseInt(SubLevel);
						k += 1;
						SubLevel = String.valueOf(k);
					} else {
						SubLevel = "1";
					}

					Vector vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID", mainInstanceID));
					vecFields.addElement(new Field("SubLevel", SubLevel));
					
					// 查找当前主流程节点的信息用于备份
					Vector vecRow = new Vector();
					vecRow.addElement("PreNodeName");
					vecRow.addElement("PreNodeID");
					vecRow.addElement("NodeName");
					vecRow.addElement("NodeID");
					vecRow.addElement("NodeSign");
					vecRow.addElement("NodeActionList");
					vecRow.addElement("NodeRequest");
					vecRow.addElement("NodeUserModifyType");
					vecRow.addElement("NodeNumber");
					vecRow.addElement("WFNodeFormID");
					vecRow.addElement("WFNodeFormFlow");
					vecRow.addElement("NodeRecallSet");
					vecRow.addElement("NodeChangeSet");
					vecRow.addElement("NodeReturnBackSet");
					vecRow.addElement("NodeUrgeSet");
					vecRow.addElement("NodeAnnounceSet");
					vecRow.addElement("NodeStartTime");
					vecRow.addElement("NodePlanEndTime");
					vecRow.addElement("NodeAcceptTime");
					vecRow.addElement("CurrentNodeUsers");
					vecRow.addElement("CurrentNodeUser");
					vecRow.addElement("CurrentNodeProcessors");
					vecRow.addElement("PreProcessorList");
					vecRow.addElement("IsLastUser");

					// This snapshot must be read before the update further down overwrites the
					// same node row. If no row matches, elementAt(0) throws and the call fails.
					vecData = db.performQueryMap("wf_instance_node_property",
							vecRow, "InstanceID='" + escapeSql(mainInstanceID) + "' and NodeID='" + escapeSql(mainNodeID) + "'",
							cn);
					HashMap hm = (HashMap) vecData.elementAt(0);
					vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
					vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
					vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
					vecFields.addElement(new Field("NodeID", (String) hm.get("NodeID")));
					vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
					vecFields.addElement(new Field("NodeActionList",(String) hm.get("NodeActionList")));
					vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
					vecFields.addElement(new Field("NodeUserModifyType",(String) hm.get("NodeUserModifyType")));
					vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
					vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
					vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
					vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
					vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
					vecFields.addElement(new Field("NodeReturnBackSet",(String) hm.get("NodeReturnBackSet")));
					vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
					vecFields.addElement(new Field("NodeAnnounceSet",(String) hm.get("NodeAnnounceSet")));
					vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
					vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
					vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
					vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
					vecFields.addElement(new Field("CurrentNodeUser",(String) hm.get("CurrentNodeUser")));
					vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
					vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
					vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
					
					//把当前主流程节点备份到子流程表
					db.doInsert("wf_instance_status", vecFields, cn);
					
					// 获取子流程的第一个节点NodeID
					String FirstDocUNID = WfEngine.getFirstDocUNID(SubWFBisID);
					VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(FirstDocUNID);
					
					obj.setNextNodeID(FirstDocUNID);
					obj.setNextNodeName(wnp2.NodeName);

					// 更新主流程的实例表的信息,并把PreNodeID设为WFBEGIN
					vecFields = new Vector();
					// Points the main instance's current node row at the sub-flow's first node,
					// with WFBEGIN as its predecessor.
					vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));
					vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
					vecFields.addElement(new Field("NodeName", wnp2.NodeName));
					vecFields.addElement(new Field("NodeID", FirstDocUNID));
					vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));
					vecFields.addElement(new Field("NodeStatus", "0"));
					vecFields.addElement(new Field("NodeActionList", ""));
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeNumber", "1"));
					vecFields.addElement(new Field("NodeRecallSet", "0"));
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUseSubWF", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					// User lists are stored with a trailing ";", for example "u1;".
					vecFields.addElement(new Field("CurrentNodeUsers",currentUserID + ";"));
					vecFields.addElement(new Field("CurrentNodeUser",currentUserID + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", ""));
					vecFields.addElement(new Field("PreProcessorList",currentUserID));
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("IsProcessed", "1"));

					db.doUpdate("wf_instance_node_property", vecFields,"InstanceID='" + escapeSql(mainInstanceID)+ "' and NodeID='" + escapeSql(mainNodeID)+ "'",cn);

					// 挂起当前流程，把IsWFSet置5，表示已挂起
					vecFields = new Vector();
					vecFields.addElement(new Field("IsWFSet", "5"));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+ escapeSql(mainInstanceID) + "'", cn);

					// wftrack中的处理
					WfTrack wt = WfTrack.getInstance();
					EVO votmp = new EVO();
					votmp.setInstanceID(mainInstanceID);
					votmp.setNodeID(mainNodeID);
					votmp.setNodeName(wnp.NodeName);
					votmp.setCurrentUserID(currentUserID);
					votmp.setNextNodeUser("-");
					votmp.setTip("开始调用子流程处理，主流程被挂起.");
					votmp.setOrgid(orgid);
					// Records in the track that the main node was suspended; "-" means there is no
					// next user.
					wt.wfTrackUpdateNodeReord(votmp, cn);

					obj.setSign(0);
					obj.setTip("子流程设置成功");
				}
				else {
					obj.setSign(1);
					obj.setTip("流程设置不允许调用子流");
				}
				// The commit happens only when this method owns the connection and autocommit is
				// off. Otherwise the caller's transaction or the driver decides.
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}

			} catch (Exception e) {
				if (cn != null){
					try {
	                    // The rollback uses the same ownership and autocommit rule as the commit.
	                    // A rollback failure is only logged, so the original exception is what
	                    // gets thrown.
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				// These values never reach the caller, because the exception is rethrown as
				// WFException.
				obj.setSign(1);
				obj.setTip("子流程设置失败");
				WfLog.runtimeException(this,"SubFlowSetSubmit",e);
				throw new WFException(e);
			} finally {
				// A failure while freeing the connection is logged and swallowed, so it cannot
				// hide the result or the exception.
				if (cn != null) {
					if (bClose){
						try {
       						db.freeConnection(cn);
       					} catch (Exception e) {
       						WfLog.log(4,"释放当前数据库连接时出现异常");
       						e.printStackTrace();
       					}
					}
				}
			}
		}else {
			// Invalid parameters are reported through sign 1, not by throwing.
			WfLog.paramException(this,"SubFlowSetSubmit",vo);
			obj.setSign(1);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		WfLog.log(0, "执行操作：子流设置完毕SubFlowSetSubmit(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}

    // 设置流程审批状态
	public EVO setSPStatus( EVO vo) throws WFException {
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置流程审批状态setSPStatus(),InstanceID:"+vo.getInstanceID()+";SPStatus:"+vo.getSPStatus());
		// Sets SPStatus on every wf_instance_whole_property row for the instance. InstanceID and
		// SPStatus must both be non-empty. The connection, commit and rollback follow the same
		// rules as SubFlowSetSubmit.
		if (!(vo.getInstanceID() == null || vo.getInstanceID().equals(""))
				&& !(vo.getSPStatus() == null || vo.getSPStatus().equals(""))) {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {

				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				WfLog.log(2,"设置流程审批状态,调用方法setSPStatus()，实例号："+ vo.getInstanceID());
				
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("SPStatus", vo.getSPStatus()));

				db.doUpdate("wf_instance_whole_property", vecFields,"InstanceID='" + escapeSql(vo.getInstanceID()) + "'", cn);
				obj.setSign(0);
				obj.setTip("设置流程审批状态成功");
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}
			} catch (Exception e) {
				if (cn != null) {
					try {
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				obj.setSign(1);
				obj.setTip("设置流程审批状态失败");
				WfLog.runtimeException(this,"setSPStatus",e);
				throw new WFException(e);
			} finally {
				if (cn != null) {
					if (bClose){
						try{
							db.freeConnection(cn);
						}catch (Exception e){
							WfLog.log(4,"释放当前数据库连接时出现异常");
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			WfLog.paramException(this,"setSPStatus",vo);
			obj.setSign(1);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		WfLog.log(0, "执行操作：设置流程审批状态setSPStatus(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}



	/**
	 * Sets AppSign on the instance's wf_instance_whole_property rows. InstanceID and AppSign must
	 * both be non-empty, and the connection rules match SubFlowSetSubmit.
	 */
	public EVO setAppSign( EVO vo) throws WFException {
		long dst=System.currentTimeMillis();
		EVO obj = new EVO();
		WfLog.log(0, "设置应用数据标识setAppSign(),InstanceID:"+vo.getInstanceID()+";AppSign:"+vo.getAppSign());
		if (!(vo.getInstanceID() == null || vo.getInstanceID().equals(""))
				&& !(vo.getAppSign() == null || vo.getAppSign().equals(""))) {
			DbControl db = DbControl.getInstance();
			Connection cn = null;
			boolean bClose = true;
			try {

				if (vo.getConnection() != null) {
					cn = vo.getConnection();
					bClose = false;
				} else
					cn = db.getConnection();

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("AppSign", vo.getAppSign()));

				db.doUpdate("wf_instance_whole_property", vecFields,
						"InstanceID='" + escapeSql(vo.getInstanceID()) + "'", cn);
				obj.setSign(0);
				obj.setTip("设置应用数据标识成功");
				if (bClose) {
					if (!WfPropertyManager.getInstance().autocommit) {
						cn.commit();
					}
				}
			} catch (Exception e) {
				if (cn != null) {
					try {
	                    if (bClose){
							if (!WfPropertyManager.getInstance().autocommit) {
								WfLog.log(4,"处理过程异常，开始执行回滚");
								cn.rollback();
							}
	                    }
                    } catch (Exception ee) {
                    	WfLog.log(4,"回滚失败,错误信息如下：");
                        ee.printStackTrace();
                    }
				}

				obj.setSign(1);
				obj.setTip("设置应用数据标识失败");
				WfLog.runtimeException(this,"setAppSign",e);
				throw new WFException(e);
			} finally {
				if (cn != null) {
					if (bClose){
						try{
							db.freeConnection(cn);
						}catch (Exception e){
							WfLog.log(4,"释放当前数据库连接时出现异常");
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			WfLog.paramException(this,"setAppSign",vo);
			obj.setSign(1);// 代表提交不成功
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
		}
		  WfLog.log(0, "执行操作：设置应用数据标识setAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");

		return obj;
	}

	/**
	 * 得到当前引擎的版本号等信息
	 * @return String 当前引擎的版本
	 */

	public String getWorkFlowVersion() {
		// The version is a fixed string and is not read from configuration.
		String versionString = "echain workflow v3.0";
		return versionString;
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b. Null passes through unchanged.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * 清空流程定义的所有信息
	 * @return boolean 清空成功true，清空不成功，false
	 */
	public boolean ClearAllWF() {
		return WfManager.getInstance().ClearAllWF();
	}

	/**
	 * 删除某个流程定义的所有信息
	 * @param wfid String 当前流程标识ID
	 * @return boolean 删除成功true，删除不成功，false
	 */
	public boolean DelWF(String wfid) {
		return WfManager.getInstance().DelWF(wfid);
	}

	/**
	 * 清空所有节点实例的信息
	 * @return boolean 清空成功true，清空不成功，false
	 */
	public boolean ClearAllWFInstance() {
		return WfManager.getInstance().ClearAllWFInstance();
	}

	/**
	 * 删除某个节点所有信息
	 * @param wfid String 当前流程节点实例ID
     * @return boolean 删除成功true，删除不成功，false
	 */
	public boolean DelInstance(String wfid) {
		return WfManager.getInstance().DelInstance(wfid);
	}
}
