package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.emp.core.Context;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * WfEngine类提供了流程处理引擎的服务
 */
public class WfEngine {

    /**
     * 填写意见
     * @param cvo CommentVO
     * @param cn Connection
     * @throws Exception
     * @return boolean
     */
    public boolean setComment(CommentVO cvo, Connection cn) throws Exception{
        String InstanceID = cvo.getInstanceID();
        String userID = cvo.getUserID();
        String NodeID = cvo.getNodeID();
        String orgid=cvo.getOrgid();
        String SqlStr = "";
        boolean result = false;
        DbControl db = DbControl.getInstance();
        try {
            WfLog.log(2, "填写意见提交,调用方法setComment()，实例号：" + InstanceID +
                "当前用户：" + userID);
            //取得节点属性对象
            VO_wf_node_property wnp = WFCache.getInstance().
                getNodeProperty(NodeID);
            //取得意见级别
            int sl = cvo.getCommentLevel(); //级别
            if (sl < 0) { //若级别为负，取节点级别
                sl = wnp.NodeLevel;
            }
            //用户名称为空时按用户ID查询
            String userName = cvo.getUserName();
            if (userName == null || userName.equals("")) {
                userName = OrgClass.getInstance().getUserNameByUserID(userID, cn);
            }
            //意见填写时间
            String commentTime = cvo.getCommentTime();
            if (commentTime == null || commentTime.equals("")) {
                commentTime = DatetimeUtils.getNowDateTimeString(); //取当前时间
            }
            //存储对象
            Vector vecFields = new Vector();
            String commentID = new UNIDProducer().getUNID();//意见编号
            vecFields.addElement(new Field("commentID", commentID));
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("NodeName", wnp.NodeName));
            vecFields.addElement(new Field("userID", userID));
            vecFields.addElement(new Field("userName", userName));
            vecFields.addElement(new Field("commentTime", commentTime));
            //意见类型
            if (cvo.getCommentType() != null && cvo.getCommentType().length() > 0) {
                vecFields.addElement(new Field("commentType", cvo.getCommentType()));
            }
            else {
                vecFields.addElement(new Field("commentType", "0")); //默认意见类型
            }
            //意见标识,若无,不记录
            if (cvo.getCommentSign() != null && cvo.getCommentSign().length() > 0) {
                vecFields.addElement(new Field("commentSign", cvo.getCommentSign()));
            }

            vecFields.addElement(new Field("commentLevel", String.valueOf(sl)));

            //意见内容,加密后存储
            vecFields.addElement(new Field("commentContent", EncryptFactory.getInstance().getIPMClass().convertToCipher(cvo.getCommentContent())));

            // 可阅读人
            if (cvo.getCommentReaders() != null && cvo.getCommentReaders().length() > 0) {
                vecFields.addElement(new Field("commentReaders", cvo.getCommentReaders()));
            }
            vecFields.addElement(new Field("orgid",orgid));
            // 追加岗位
            String strSql = "select roleid from wf_node_record where instanceid='" +
                sqlText(cvo.getInstanceID()) + "' and nodeid='"+ sqlText(cvo.getNodeID())+"' ";
            Vector vec = db.performQuery(strSql, cn);
            if (vec.size() > 0) {
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid=(String) rowVec.elementAt(0);
                vecFields.addElement(new Field("appendRole", roleid!=null&&roleid.length() > 0 ? roleid : ""));
            }
            db.doInsert("wf_comment", vecFields, cn);
            result = true;
        }
        catch (Exception e) {
            result = false;
            WfLog.runtimeException(this, "setComment", e);
            throw e;
        }
        return result;
    }

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 完成当前节点,提交
     * @param vo EVO 引擎数据对象
     * @return EVO 引擎数据对象
     * @throws Exception
     */
    public EVO wfCompleteJob(EVO vo, Connection cn) throws Exception{
        //取传入参数
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID(); //此处为流程中的节点编号
        Object uo = vo.getUserObject();
        boolean isLastUser = false;

        //定义连接数据库对象
        DbControl db = DbControl.getInstance();
        try {
            
            if(vo.getConnection() == null){
                vo.setConnection(cn);
            }
            
            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                setComment(vo.getCommentVO(), cn);
            }
            //查询流程配置信息
            Vector vecData = new Vector();
            String SqlStr = "";
            SqlStr = "select a.bizseqno,a.IsWFSet,a.WFID,a.WFSign,a.WFAppID," +
                "a.orgid,a.formdata," +
                "b.NodeID,b.NodeName,b.NodeNumber," +
                "b.AllProcessor,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeTransactType,b.IsLastUser," +
                "b.NextNodeUser " +
                " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" +
                sqlText(InstanceID) + "' and b.NodeID='" + sqlText(NodeID) + "'";
            vecData = db.performQuery(SqlStr, cn);
            if (vecData == null || vecData.isEmpty()) {
                vo.setSign(1);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;
            }
            Vector vecRow = null;
            vecRow = (Vector) vecData.elementAt(0);
            //取出流程信息
            vo.setBizseqno((String) vecRow.elementAt(0));
            String IsWFSet = (String) vecRow.elementAt(1);
            String WFID = (String) vecRow.elementAt(2);
            String WFSign = (String) vecRow.elementAt(3);
            String WFAppID = (String) vecRow.elementAt(4);
            String formdata = (vecRow.elementAt(6) == null) ? "" : ((String) vecRow.elementAt(6)).trim(); //流程变量值
            vo.setFormdata(formdata);
            vo.setWFID(WFID);
            vo.setWFSign(WFSign);
            if (NodeID == null || NodeID.equals("") || NodeID.equals("-")) {
                NodeID = (String) vecRow.elementAt(7);
                vo.setNodeID(NodeID);
            }
            else {
                if (NodeID.indexOf("_") == -1) { //补全流程ID前缀
                    NodeID = WFID + "_" + NodeID;
                    vo.setNodeID(NodeID);
                }
            }

            //下一节点ID(以@分隔)补全流程ID前缀
            if (vo.getNextNodeID() != null && !vo.getNextNodeID().equals("")) {
                String[] nl = StringUtils.split(vo.getNextNodeID(), "@");
                String NextNodeID = "";
                for (int i = 0; i < nl.length; i++) {
                    if (nl[i].indexOf("_") == -1) {
                        NextNodeID = NextNodeID + "@" +
                            WFID + "_" + nl[i];
                    }
                    else {
                        NextNodeID = NextNodeID + "@" + nl[i];
                    }
                }
                if (NextNodeID.length() > 1) {
                    NextNodeID = NextNodeID.substring(1);
                    vo.setNextNodeID(NextNodeID);
                }
            }

            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().equals("")) {
                if (vecRow.elementAt(16) != null && vecRow.elementAt(16).toString().length() > 0) {
                    vo.setNextNodeUser("U." + (String) vecRow.elementAt(16));
                }
            }

            //检查是否为WorkFlow处理的标识
            vo.setIsWFSet(IsWFSet);
            vo.setAppID(WFAppID);
            //未设置流程
            if (IsWFSet.equals("0")) {
                vo.setSign(1);
                vo.setTip("未找到流程设置信息，请检查流程设置！");
                vo.setWFSign(WFSign);
                return vo;
            }

            vo.setNodeName((String) vecRow.elementAt(8));
            //检查是否为流程当前用户调用
            if (!StringUtils.isPartOf((String) vecRow.elementAt(12), CurrentUserID, ";")) {
                vo.setSign(1);
                vo.setTip("您不是当前办理人，无权执行该操作！");
                vo.setWFSign(WFSign);
                return vo;
            }

            if (vo.paramMap != null && vo.paramMap.size() > 0 && vo.paramMap.get("_emp_context") != null && WFID != null) {
                Context context = (Context) vo.paramMap.get("_emp_context");
                HashMap hmWFVarEMPContextMap = WFCache.getInstance().
                    getCacheWFObj(WFID).hmWFVarEMPContextMap;
                //从EMP上下文取流程变量的值
                Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String s = null;
                    try {
                        s = (String) context.getDataValue(key);
                    }
                    catch (Exception e) {
                        s = null;
                    }
                    if (s != null && s.length() > 0) { //保存
                        vo.paramMap.put((String) hmWFVarEMPContextMap.get(key), s);
                    }
                }
            }

            //自由流程提交
            if (IsWFSet.equals("3")) {
                WfEngineFreeRouter wefr = new WfEngineFreeRouter();
                return wefr.webFreeRouterSubmit(vo, cn);
            }

            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            vo.setUserObject(wnp);
            vo.setCurrentNodeUsers( (vecRow.elementAt(11) == null) ? "" :
                                   ((String) vecRow.elementAt(11)).trim());
            vo.setCurrentNodeUser( (vecRow.elementAt(12) == null) ? "" :
                                  ((String) vecRow.elementAt(12)).trim());
            vo.setCurrentNodeProcessors( (vecRow.elementAt(13) == null) ? "" :
                                        ((String) vecRow.elementAt(13)).trim());
            vo.setCurrentUserID(CurrentUserID);
            vo.setAllProcessor( (vecRow.elementAt(10) == null) ? "" : ((String) vecRow.elementAt(10)).trim());
            //首先检查是否标记为最后办理人
            if (vecRow.elementAt(15) != null && (vecRow.elementAt(15).toString().equals("1"))) {
                isLastUser = true;
            }
            else { //检查是否多人会签业务的最后一人
                if (vecRow.elementAt(14) != null &&
                    (vecRow.elementAt(14).toString().equals("4"))) {
                    vo.setConnection(cn);
                    vo.setCurrentNodeProcessors(StringUtils.delSameElement( (String) vecRow.elementAt(13) + ";" + CurrentUserID, ";"));
                    //动态执行节点转移条件脚本
                    String NodeTransferCondition = (wnp.NodeTransferCondition ==
                        null) ? "" : wnp.NodeTransferCondition;
                    if (NodeTransferCondition != null
                         && !NodeTransferCondition.equals("")) {
                        String NodeRunscriptBody =
                            "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
                            +
                            NodeTransferCondition +
                            "}";
                        try {
                            Object oo = JCIEval.getInstance().invoke(
                                NodeRunscriptBody, vo);
                            if (oo != null && oo.toString().equals("false")) {
                                isLastUser = false;
                            }
                            else {
                                isLastUser = true;
                            }
                        }
                        catch (Exception e) {
                            //解析失败,返回true
                            isLastUser = true;
                            String msg =
                                "运行节点转移条件脚本出现异常\r\n【Error】动态执行脚本出现异常\r\n" +
                                NodeRunscriptBody + "\r\n" + e.toString();
                            WfLog.log(0, msg);
                        }
                    }
                    else { //默认为true
                        isLastUser = true;
                    }
                }
                else {
                    isLastUser = false;
                }
            }
            AppExtFactory.getInstance().getAppExtClass(WFID).beforeSubmit(vo, null);
            if (isLastUser) {
                vo = submitNextNode(vo, cn); //调用提交类
            }
            else { //多人会签处理
                vo = webMultipleSubmit(vo, cn);
            }

            if (uo != null) {
                if (uo instanceof Vector) {
                    db.performBathSql((Vector) uo, cn);
                }
            }
            vo.setWFSign(WFSign);
            vo.setWFID(WFID);
            
            WfLog.log(2,
                      "完成当前节点办理,调用方法wfCompleteJob(),当前用户：" +
                      CurrentUserID + ",实例号：" + InstanceID + ",当前节点ID：" +
                      NodeID + ",所属应用：" + WFAppID);
        }
        catch (Exception e) {
            if(e instanceof WFException){
                HashMap exceptionMap = null;
                exceptionMap = WFCache.getInstance().getCacheWFObj(vo.getWFID()).hmExNode;                
                if(exceptionMap != null && exceptionMap.size() > 0){
                    String exceptionName = e.getClass().toString();
                    VO_wf_node_property wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    if(wnp == null){
                        exceptionName = exceptionName.substring(exceptionName.lastIndexOf(".") + 1);
                        wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    }
                    if(wnp == null){
                        exceptionName = "Exception";
                        wnp = (VO_wf_node_property)exceptionMap.get(exceptionName);
                    }
                    if(wnp != null){
                        String NodeClassName = wnp.ClassName;
                        String NodeMethod = wnp.Method;
                        String NodeRunscript = wnp.NodeRunscript == null ? "" :
                            wnp.NodeRunscript;
                        if (NodeClassName != null && !NodeClassName.equals("") && NodeMethod != null && !NodeMethod.equals("")) {
                            try {
                                Reflector.dynamicInvoke(NodeClassName, NodeMethod, vo);              
                            }
                            catch (Exception e1) {
                                WfLog.log(4, "【Error】执行节点运行的脚本时出现错误");
                            }
                        }
                        if (NodeRunscript != null && !NodeRunscript.equals("")) {
                            String NodeRunscriptBody =
                                "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" +
                                NodeRunscript + "}";
                            try {
                                JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                            }
                            catch (Exception e1) {
                                WfLog.log(4, "【Error】动态执行脚本出现异常");
                                WfLog.log(4, NodeRunscriptBody);
                            }
                        }
                        
                        vo.setSign(2);
                        
                        if(vo.getTip() == null || "".equals(vo.getTip())){
                            vo.setTip("发生异常,但在流程一级中对异常进行了处理!");
                        }
                        return vo;
                    }
                }                
                WfLog.runtimeException(this, "wfCompleteJob", e);                
                throw (Exception)e.getCause();
            }
            else{
                WfLog.runtimeException(this, "wfCompleteJob", e);
                throw e;
            }
        }
        return vo;
    }

    /**
     * 保存,只保存不推进流程,但保存执行后事件
     * @param vo EVO 引擎数据对象
     * @return EVO 引擎数据对象
     * @throws Exception
     */
    public EVO wfSaveJob(EVO vo, Connection cn) throws Exception{
        
        String InstanceID = vo.getInstanceID();
        String FormFlow = vo.getFormflow();

        //定义连接数据库对象
        DbControl db = DbControl.getInstance();
        String WFSign = null;
        String formid = null;
        String wfid = null;
        String SqlStr = "";
        try {
            
            if(vo.getConnection() == null){
                vo.setConnection(cn);
            }
            //更新当前办理信息
            String jobname = vo.getJobName();
            String AppSign = vo.getAppSign();
            Vector vecFields = new Vector();
            if (jobname != null && !jobname.equals("") &&
                !jobname.equals("null")) {
                vecFields.addElement(new Field("WFJobName", jobname));
            }

            if (AppSign != null && !AppSign.equals("") &&
                !AppSign.equals("null")) {
                vecFields.addElement(new Field("AppSign", AppSign));
            }
            //如果传入了参数,需要重新更新流程表单中的内容
            Vector vecData = null;
            String formdata = "";
            if (vo.paramMap != null && vo.paramMap.size() > 0) {
                Vector vecData1 = db.performQuery(
                    "select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'", cn);
                if (vecData1.size() > 0) {
                    Vector vecRow = (Vector) vecData1.elementAt(0);
                    wfid = (String) vecRow.elementAt(0);
                    WFSign = (String) vecRow.elementAt(1);
                    formid = (String) vecRow.elementAt(2);
                    formdata = (String) vecRow.elementAt(3);
                    vo.setWFID(wfid);
                    vo.setWFSign(WFSign);
                    vo.setWFMainForm(formid);
                }
                //原有流程表单数据
                HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
                //从EMP上下文取流程变量的值
                if (vo.paramMap.get("_emp_context") != null && wfid != null) {
                    Context context = (Context) vo.paramMap.get("_emp_context");
                    HashMap hmWFVarEMPContextMap = WFCache.getInstance().
                        getCacheWFObj(wfid).hmWFVarEMPContextMap;
                    Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = (String) hmWFVarEMPContextMap.get(key);
                        try {
                            vo.paramMap.put(value, context.getDataValue(key));
                        }
                        catch (Exception e) {}
                    }
                }

                for (Iterator it = vo.paramMap.keySet().iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    if (key.equals("_emp_context")) {
                        continue;
                    }
                    String value = (String) vo.paramMap.get(key);
                    paramMap.put(key, value);
                }
                vo.paramMap.putAll(paramMap);
                formdata = StringUtils.convertHashMapToStr(paramMap);
                vecFields.addElement(new Field("formdata", formdata)); //流程表单数据动态替换
            }
            else { //需要取得wfid或mainformid
                vecData = db.performQuery(
                    "select WFID,WFSign,WFMainFormID,formdata from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'", cn);
                Vector vecRow = (Vector) vecData.elementAt(0);
                wfid = (String) vecRow.elementAt(0);
                WFSign = (String) vecRow.elementAt(1);
                formid = (String) vecRow.elementAt(2);
                formdata = (String) vecRow.elementAt(3);
                vo.setWFID(wfid);
                vo.setWFSign(WFSign);
                vo.setWFMainForm(formid);
                vo.paramMap.putAll(StringUtils.convertStrToHashMap(
                    formdata));
            }
            //保存扩展字段
            if (vo.getExv10() != null && vo.getExv10().trim().length() > 0) {
                vecFields.addElement(new Field("exv10", vo.getExv10().trim()));
            }
            if (vo.getExv19() != null && vo.getExv19().trim().length() > 0) {
                vecFields.addElement(new Field("exv19", vo.getExv19().trim()));
            }
            if (vo.getExv32() != null && vo.getExv32().trim().length() > 0) {
                vecFields.addElement(new Field("exv32", vo.getExv32().trim()));
            }
            if (vo.getExv50() != null && vo.getExv50().trim().length() > 0) {
                vecFields.addElement(new Field("exv50", vo.getExv50().trim()));
            }
            if (vo.getExv100() != null && vo.getExv100().trim().length() > 0) {
                vecFields.addElement(new Field("exv100", vo.getExv100().trim()));
            }
            if (vecFields.size() > 0) { //更新
                db.doUpdate("wf_instance_whole_property", vecFields,
                            "InstanceID='" + sqlText(InstanceID) + "'", cn);
            }
            //更新节点表数据
            SqlStr =
                "select NodeID,NodeAcceptTime from wf_instance_node_property where InstanceID='" +
                sqlText(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, cn);

            Vector vecRow = (Vector) vecData.elementAt(0);
            String NodeID = (String) vecRow.elementAt(0);
            if (vo.getNodeID() == null || vo.getNodeID().equals("")) {
                vo.setNodeID(NodeID);
            }
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            String NodeAcceptTime = ( (String) vecRow.elementAt(1)).trim(); //签收时间,若无,则重置
            if (NodeAcceptTime == null || NodeAcceptTime.equals("-")) {
                NodeAcceptTime = DatetimeUtils.getNowDateTimeString();
            }

            vecFields = new Vector();
            //存储对象
            if (FormFlow != null && !FormFlow.equals("") &&
                !FormFlow.equals("null")) {
                vecFields.addElement(new Field("WFNodeFormFlow", FormFlow));
            }

            vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime) );
            //已处理过,即保存过
            vecFields.addElement(new Field("IsProcessed", "1") );
            db.doUpdate("wf_instance_node_property", vecFields,"InstanceID='" + sqlText(InstanceID) + "'", cn);
            //意见采集后存储   
            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                setComment(vo.getCommentVO(), cn);
            }
            //批量执行SQL
            if (vo.getUserObject() != null) {
                if (vo.getUserObject() instanceof Vector) {
                    db.performBathSql((Vector) vo.getUserObject(), cn);
                }
            }
            if (vo.getWFMainForm() == null || vo.getWFMainForm().equals("")) {
                SqlStr =
                    "select WFID,WFSign,WFMainFormID from wf_instance_whole_property where InstanceID='" +
                    sqlText(InstanceID) + "'";
                vecData = db.performQuery(SqlStr, cn);
                if (vecData.size() > 0) {
                    vecRow = (Vector) vecData.elementAt(0);
                    wfid = (String) vecRow.elementAt(0);
                    WFSign = (String) vecRow.elementAt(1);
                    formid = (String) vecRow.elementAt(2);
                    vo.setWFID(wfid);
                    vo.setWFSign(WFSign);
                    vo.setWFMainForm(formid);
                }
            }
            executeFlowAppExt("txtExtsave", vo, cn);
            vo.setWFSign(WFSign);
            vo.setFormid(formid);
            //调用后事件
            AppExtFactory.getInstance().getAppExtClass(wfid).afterSave(vo,null);
            vo.setSign(0);
            vo.setTip("保存实例成功");
        }
        catch (Exception e) {
            WfLog.runtimeException(this, "wfSaveJob", e);
            vo.setSign(1);
            vo.setTip("保存实例失败");
            vo.setWFSign(WFSign);
            throw e;
        }
        return vo;
    }
    
}
