package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.GatherActionVO;
import com.obmerex.echain.workflow.model.GatherVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.Vector;

/**
 * <p/>
 * 描述:工作流引擎API
 * <p/>
 */
public class WfClient {

    /**
     * 根据会办id取会办实例信息
     *
     * @param vo GatherVO
     */
    public GatherVO getGatherInstanceInfo(GatherVO vo)
            throws WFException {
        // Loads the gather instance for vo and returns the vo the engine hands back, which need
        // not be the argument object.
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            // A connection carried by the vo belongs to the caller. This method then neither
            // commits, rolls back nor frees it, so several calls can share one transaction.
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                // Otherwise a pooled connection is borrowed and stored on the vo so the engine
                // works on it. This method owns it and must commit and free it.
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            vo = we.getGatherInstanceInfo(vo, cn);
            // Commits only an owned connection, and only when autocommit is off. With autocommit
            // on, each statement is already committed.
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            // Rollback covers the same owned-connection, autocommit-off case. A failed rollback is
            // logged and swallowed, so the original exception is the one rethrown as WFException.
            if (null != cn && bClose) {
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
            throw new WFException(e);
        } finally {
            // Runs on success and failure alike, so a borrowed connection always goes back to the
            // pool. A failure to free it is only logged.
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        // Elapsed time is logged only when the call succeeds.
        WfLog.log(0, "执行操作：获取会办实例getGatherInstanceInfo()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * Reads the gather's action records with the same connection rules as getGatherInstanceInfo,
     * and returns whatever the engine returns.
     */
    public Vector<GatherActionVO> getGatherActions(GatherVO vo)
            throws WFException {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        Vector<GatherActionVO> retVec = null;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }
            retVec = we.getGatherActions(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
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
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：获取会办痕迹getGatherActions()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return retVec;
    }

    /**
     * 判断是否可以结束会办
     *
     * @param vo GatherVO
     */
    public GatherVO wfCheckIsFinishGather(GatherVO vo)
            throws WFException {
        // Asks the engine whether the gather may finish. The result is the vo the engine returns,
        // and connection handling matches getGatherInstanceInfo.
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
            vo = we.wfCheckIsFinishGather(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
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
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0, "执行操作：判断是否可以结束会办wfCheckIsFinishGather()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * 重置会办参与人
     *
     * @param vo GatherVO
     */
    public GatherVO wfResetProcessor(GatherVO vo)
            throws WFException {
        // Resets the gather processors, with the same connection handling as
        // getGatherInstanceInfo.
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
            vo = we.wfResetProcessor(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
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
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        // The processor list is read from the vo returned by the engine, so it shows the state
        // after the reset.
        WfLog.log(0, "执行操作：重置会办参与人wfResetProcessor()完成，重置后会办参与人：" + vo.getAllProcessor() + "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * Same connection handling as the methods above, but this one logs no timing.
     */
    public GatherVO wfChangeGather(GatherVO vo)
            throws WFException {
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
            vo = we.wfChangeGather(vo, cn);
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {

            if (null != cn && bClose) {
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
            throw new WFException(e);
        } finally {
            if (null != cn && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        return vo;
    }

    /**
     * 记录流程的流转记录
     *
     * @param obj GatherVO or EVO
     */
    private boolean wfTrackNodeRecord(Object obj, Connection cn)
            throws WFException {
        // Writes one wf_node_action_record row on the caller's connection without committing, so
        // the row joins the caller's transaction. Returns true or throws. An object that is
        // neither GatherVO nor EVO inserts nothing and still returns true.
        DbControl db = DbControl.getInstance();
        Vector<Field> vecFields = new Vector<Field>();
        OrgClass orgClass = OrgClass.getInstance();
        try {
            if (obj instanceof GatherVO) {
                GatherVO vo = (GatherVO) obj;
                String actionName = orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn) + " 于 " + DatetimeUtils.getNowDateTimeString() + " 发起会办，会办参与人:" + vo.getAllProcessorName();
                // Caps the text at 298 characters. For example, a 320-character string keeps its
                // first 295 characters plus "...".
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                vecFields.addElement(new Field("NodeActionID", new UNIDProducer().getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getMainInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getMainNodeID()));
                vecFields.addElement(new Field("NodeName", vo.getMainNodeName()));
                vecFields.addElement(new Field("TransActor", vo.getGatherStartUserID()));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                // The fixed NextNodeID "hb_gather" marks the row as a gather start, and
                // NextNodeName carries the gather instance ID.
                vecFields.addElement(new Field("NextNodeID", "hb_gather"));
                vecFields.addElement(new Field("NextNodeName", "发起会办-" + vo.getInstanceID()));
                // SendTo is capped the same way: anything over 200 characters keeps 195 plus
                // "...", for 198 in all.
                vecFields.addElement(new Field("SendTo", (vo.getAllProcessor().length() > 200) ? vo.getAllProcessor().substring(0, 195) + "..." : vo.getAllProcessor()));
                db.doInsert("wf_node_action_record", vecFields, cn);
            } else if (obj instanceof EVO) {
                EVO vo = (EVO) obj;
                String wfid = vo.getWFID();
                // If either cache lookup yields null, the field access below throws and surfaces
                // as WFException.
                VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(wfid);
                VO_wf_node_property np = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                String actionName = orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn) + " 于 " + DatetimeUtils.getNowDateTimeString() + " 发起子流程:" + wp.WFName + "，流程ID：" + wfid;
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                vecFields.addElement(new Field("NodeActionID", new UNIDProducer().getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getNodeID()));
                vecFields.addElement(new Field("NodeName", np.NodeName));
                vecFields.addElement(new Field("TransActor", vo.getCurrentUserID()));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                // "sub_wfFlow" marks the row as a sub-flow start. SendTo stays empty, and only
                // this branch records orgid.
                vecFields.addElement(new Field("NextNodeID", "sub_wfFlow"));
                vecFields.addElement(new Field("NextNodeName", "发起子流程-" + vo.getExs()));
                vecFields.addElement(new Field("SendTo", ""));
                vecFields.addElement(new Field("orgid", vo.getOrgid()));
                db.doInsert("wf_node_action_record", vecFields, cn);
            }
            return true;
        } catch (Exception e) {
            throw new WFException(e);
        }
    }

}
