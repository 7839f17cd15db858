/*
 * Publishes a process model into the workflow cache, suspends a published model, and renames a
 * definition in wf_studio. issueFlow and hangupFlow both delegate to the WfModelIF implementation
 * that WfModelFactory returns, and both work on the WFCache singleton. issueFlow must generate the
 * model before parseModel can load it into the cache. changeWFName uses its own pooled connection
 * and commits only when autocommit is off. Each method catches exceptions, logs them and returns
 * false instead of throwing.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.WfModelFactory;
import com.obmerex.echain.workflow.model.WfModelIF;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * 流程的发布数据：发布、挂起流程模型，修改流程名称。流程模型由 WfModelFactory 所配置的
 * WfModelIF 实现类（配置项 wfmodelclass）保存。
 */
public class FlowData {

    /**
     * 发布流程：生成流程模型并装入流程缓存
     * @param wfid 流程ID
     * @param tm 流程数据（flowMap、varList、flowExtMap、nodeTatolMap、routeTatolMap、fieldTatolMap、actionTatolMap）
     * @return boolean 是否成功
     */
    public boolean issueFlow(String wfid, Map tm) {
        try {
            WfModelIF wfmodelif = WfModelFactory.getInstance().getIMPClass();
            // generatorModel receives the whole data map. If it or parseModel throws, the catch
            // logs the error and returns false.
            wfmodelif.generatorModel(wfid, tm);
            //装入流程缓存
            wfmodelif.parseModel(WFCache.getInstance(), wfid);
            WfLog.log(2, "发布流程完毕，流程ID：" + wfid);
            return true;
        } catch (Exception e) {
            WfLog.runtimeException(this, "issueFlow", e);
            return false;
        }
    }

    /**
     * 挂起流程：已发布的流程模型置为挂起，重新加载流程缓存时不再装入；未发布的流程不做处理
     * @param wfid 流程ID
     * @return boolean 是否挂起
     */
    public boolean hangupFlow(String wfid) {
        try {
            // Exceptions become false here, so callers such as FlowObject.doEditWF can suspend a
            // wfid whether or not it was ever published.
            return WfModelFactory.getInstance().getIMPClass().hangupModel(WFCache.getInstance(), wfid);
        } catch (Exception e) {
            WfLog.log(2, "流程未发布或无法挂起，流程ID：" + wfid + "；" + e.toString());
            return false;
        }
    }

    /**
     * 修改流程名称
     * @param wfid 流程ID
     * @param wfname 新的流程名称
     * @return boolean 是否成功
     */
    public boolean changeWFName(String wfid, String wfname) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();
            PreparedStatement ps = cn.prepareStatement("update wf_studio set WFName=? where WFID=?");
            try {
                ps.setString(1, wfname);
                ps.setString(2, wfid);
                // The update count is not checked, so a wfid that matches no row still returns
                // true.
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch (Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "changeWFName", e);
            return false;
        } finally {
            try {
                // This runs on every path, including when getConnection threw and cn is still
                // null. A release failure is only logged.
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
        }
        return true;
    }
}
