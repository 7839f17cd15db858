package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.workflow.model.CommentVO;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作流程在运行过程中需要维护一些参数，这些参数是动态变化的。 这些参数当前放置在一个 EVO 对象中。
 * EVO对象供客户应用调用的方法中传入的参数。 也用于传递工作流引擎内部调用时需要传递的参数。
 * 
 */
public class EVO implements Serializable {

  /**
   * Changing this value makes previously serialized EVO instances fail to deserialize with
   * InvalidClassException.
   */
  private static final long serialVersionUID = -7327196638774938338L;
  /**
   * Only the bare number is kept in sign, so renumbering these constants changes the meaning of
   * any sign already held by a caller or inside a serialized EVO.
   */
  public static final int SIGN_SUCCESS = 0; // 业务层处理成功
  public static final int SIGN_FAIL = 1; // 业务层处理失败
  public static final int SIGN_SUCCESSWITHEXCEPTION = 2; // 业务层处理成功，但引擎处理流程时遇到异常
  public static final int SIGN_PARTSUCCESS = 3; // 流程已处理成功，但业务层出错，建议根据流程实例状态信息来完成业务层的提交
  public static final int SIGN_OTHER = 4;
  public static final int SIGN_SUCCESS_END = 5; // 流程到达结束节点

  private String InstanceID; // 工作流实例标识
  private String bizseqno; // 业务流水号
  private String custID; // 签约客户号
  private String custName; // 签约客户名称
  private String WFID; // 工作流标识
  private String WFName; // 工作流名称
  private String WFSign; // 工作流别名
  private String IsWFSet; // 工作流是否已设置
  private String WFMainForm; // 工作流主表单名
  /**
   * Kept as one comma-separated string; this class never splits or checks it. The same holds for
   * WFReaders and AnnounceUser.
   */
  private String WFAdmin; // 工作流维护者，以逗号相隔
  private String WFReaders; // 工作流监控者，以逗号相隔
  private String AppID; // 业务应用ID标识
  private String AppName; // 业务应用名称
  private String AppSign; // 业务应用别名
  private String jobName; // 任务名称
  private String nodeID; // 节点ID标识
  private String nodeName; // 节点名称
  private String nodeSign; // 节点别名
  private String WFStatus; // 工作流状态
  private String nodeStatus; // 节点状态
  private String SPStatus; // 审批状态
  private String allProcessor; // 当前流程所有参与过的节点处理人
  private String currentNodeUser;// 当前节点的处理人
  private String currentNodeUsers;// 当前节点需要内挂的处理人
  private String currentNodeProcessors;// 当前节点当前实际的处理人，用于委托关系
  private String AnnounceUser; // 公示用户，以逗号相隔，需要查看办理进程节点所有人
  private String originalUser; // 流程运行时的处理节点处理人
  private String author; // 流程运行时的申请人
  private String preUser;// 前一个节点的处理人
  private String preNodeID;// 前一个节点的ID
  private String preNodeName; // 前一个节点名称
  private String NodeStartTime; // 节点启动时间
  private String NodeAcceptTime; // 节点接收时间
  private String nodePlanEndTime; // 节点预计完成时间
  private String WFStartTime; // 流程启动时间
  private String WFEndTime; // 流程结束时间
  private String WFPlanEndTime; // 流程预计完成时间
  private String fieldID; // 字段ID标识
  private String fieldName; // 字段名称
  private String fieldContent; // 字段内容
  private String CurrentUserID;
  private String userID; // 用户ID标识
  private String userName; // 用户名称
  private CommentVO commentVO;
  private String classname; // 类名称
  private String methods; // 执行方法名
  private String nextNodeID; // 下一个节点标识
  private String nextNodeName; // 下一个节点名称
  private String nextNodeUser; // 下一个节点处理人
  private String nextNextNodeID; // 下下个节点标识
  private String nextNextNodeName; // 下下个节点名称
  private String nextNextNodeUser; // 下下个节点处理人
  private String sendSMSSign; // 是否发送短信标识
  private String tip; // 提示信息，用以给返回界面进行提示
  /**
   * The field defaults to 0, which equals SIGN_SUCCESS, so an EVO that is never given a sign
   * reports success. The SIGN_ constants span 0 to 5, not only the four values listed here.
   */
  private int sign;// 是否成功标识, 0成功，1失败，2业务层处理成功但流程引擎处理流程时遇到异常,3流程已处理成功但业务层出错，需要做业务层处理
  private String multeitFlag; // 多实例标识
  private String orderFlag; // 串并联标识
  private String isProcessed; // 是否需要处理
  private String isDraft; // 是否是草稿
  private String isNextNodeModi; // 是否要修改下一节点信息，添加串行节点时需要
  private String nodeRouterType; // 节点路由条件
  private String sysid;
  private String orgid; // 节点业务中所属的单位id
  private String orgname; // 节点业务中所属的单位名称
  private String nodeorgid; // 节点所在orgid
  private String roleid; // 节点角色名称
  private String depid;
  private String formid;
  private String formname;
  private String formflow;
  /**
   * Public, so it can be read or replaced without the getter. It holds a HashMap from
   * construction, but setParamMap or a direct assignment can replace it with null or any other
   * map. Every key and value placed here must be serializable, or serializing the EVO fails with
   * NotSerializableException.
   */
  public Map paramMap; // 外部需要传的参数Map
  private String ClientSign; // 流程调用源（横向，纵向）
  /**
   * Held as a plain Object. It must be serializable whenever the EVO is serialized, for the same
   * reason as paramMap.
   */
  private Object UserObject; // 用户的信息VO对象（和机构应用相关）
  // 分页信息
  private int fromRow = 0;
  private int toRow = 0;
  private int totalRow = 0;

  private String formdata; // 表单信息
  // 统计的时间范围（yyyy-MM-dd HH:mm:ss）
  private String startTime; // 统计开始时间
  private String endTime; // 统计结束时间
  private String wfUrl; // 流程的业务页面
  private String nodeUrl; // 节点的业务页面

  /**
   * The extension fields start as "", 0, 0.0f and false rather than null, so their getters return
   * usable values on a fresh EVO until a caller stores null in exs.
   */
  private String exs = ""; // 扩展String型字段
  private int exi = 0; // 扩展int型字段
  private float exf = 0.0f; // 扩展float型字段
  private boolean exb = false; // 扩展boolean型字段

  /**
   * Kept as the string "0" or "1", not as a number or boolean. setEntrustModel accepts any string,
   * including null.
   */
  private String entrustModel = "0"; // 委托模式【二级委托默认为0，一级委托为1】
  /**
   * Uses the same "0"/"1" string convention as entrustModel, with "0" as the default.
   */
  private String callBackModel = "0"; // 是否包含撤回机制，默认为0，包含撤回为1

  /**
   * These start as "" so their getters return non-null text until a caller passes null. While they
   * remain empty, toString leaves them out.
   */
  private String exv10 = "";// 暂时保留字段（用于后期功能扩展）
  private String exv19 = "";// 暂时保留字段（用于后期功能扩展）
  private String exv32 = "";// 暂时保留字段（用于后期功能扩展）
  private String exv50 = "";// 暂时保留字段（用于后期功能扩展）
  private String exv100 = "";// 暂时保留字段（用于后期功能扩展）

  /**
   * Transient: the connection is never serialized, so a deserialized EVO always has null here and
   * needs setConnection again before any database work. This class neither opens nor closes the
   * connection; ownership stays with the caller.
   */
  transient Connection connection = null; // 数据库连接

  /**
   * 对象变量打印的输出
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The buffer starts with a newline, so the result is never empty even when every field is
    // skipped, and the first entry begins on its own line.
    StringBuffer sb = new StringBuffer("\n");
    // getClass() returns the runtime class, so for a subclass only the subclass's own declared
    // fields are listed and the fields declared here are not printed. Static fields are included,
    // so serialVersionUID and every SIGN_ constant appear in each dump.
    Field[] fields = this.getClass().getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      // A field that cannot be read, such as a private field of a subclass that this class has no
      // access to, throws here and is skipped without a message. One failing field never stops the
      // rest of the dump.
      try {
        // Null fields and fields whose string form is empty are left out, so exs and exv10 to
        // exv100 only show once they are set to non-empty text. Primitives always print: an unset
        // sign shows as 0 and an unset exb as false. The empty paramMap still prints, as {}.
        if (fields[i].get(this) != null && fields[i].get(this).toString().length() > 0) {
          // Each kept field adds one line of the form name===value, so an InstanceID of 123 gives
          // "InstanceID===123". The transient connection is printed too, using the connection
          // object's own toString.
          sb.append(fields[i].getName() + "===" + fields[i].get(this) + "\n");
        }
      } catch (Exception e) {
      }
    }
    return sb.toString();
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * Only the reference is stored. The EVO never closes it, and it is dropped on serialization
   * because the field is transient.
   */
  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  public int getFromRow() {
    return fromRow;
  }

  public void setFromRow(int fromRow) {
    this.fromRow = fromRow;
  }

  public int getToRow() {
    return toRow;
  }

  public void setToRow(int toRow) {
    this.toRow = toRow;
  }

  /**
   * @return 返回 totalRow。
   */
  public int getTotalRow() {
    return totalRow;
  }
  /**
   * @param totalRow
   *            要设置的 totalRow。
   */
  public void setTotalRow(int totalRow) {
    this.totalRow = totalRow;
  }

  /**
   * paramMap is created here so that getParamMap returns a usable empty map on a fresh EVO rather
   * than null.
   */
  public EVO() {
    paramMap = new HashMap();
  }

  /**
   * @return 返回 InstanceID。
   */
  public String getInstanceID() {
    return InstanceID;
  }

  /**
   * @param InstanceID
   *            要设置的 InstanceID。
   */
  public void setInstanceID(String InstanceID) {
    this.InstanceID = InstanceID;
  }

  /**
   * @return 返回 WFID。
   */
  public String getWFID() {
    return WFID;
  }

  /**
   * @param WFID
   *            要设置的 WFID。
   */
  public void setWFID(String WFID) {
    this.WFID = WFID;
  }

  /**
   * @return 返回 WFName。
   */
  public String getWFName() {
    return WFName;
  }

  /**
   * @param WFName
   *            要设置的 WFName。
   */
  public void setWFName(String WFName) {
    this.WFName = WFName;
  }

  /**
   * @return 返回 WFSign。
   */
  public String getWFSign() {
    return WFSign;
  }

  /**
   * @param WFSign
   *            要设置的 WFSign。
   */
  public void setWFSign(String WFSign) {
    this.WFSign = WFSign;
  }

  /**
   * @return 返回 IsWFSet。
   */
  public String getIsWFSet() {
    return IsWFSet;
  }

  /**
   * @param IsWFSet
   *            要设置的 IsWFSet。
   */
  public void setIsWFSet(String IsWFSet) {
    this.IsWFSet = IsWFSet;
  }

  /**
   * @return 返回 appID。
   */
  public String getAppID() {
    return AppID;
  }

  /**
   * @param appID
   *            要设置的 appID。
   */
  public void setAppID(String appID) {
    AppID = appID;
  }

  /**
   * @return 返回 appName。
   */
  public String getAppName() {
    return AppName;
  }

  /**
   * @param appName
   *            要设置的 appName。
   */
  public void setAppName(String appName) {
    AppName = appName;
  }

  /**
   * @return 返回 appSign。
   */
  public String getAppSign() {
    return AppSign;
  }

  /**
   * @param appSign
   *            要设置的 appSign。
   */
  public void setAppSign(String AppSign) {
    this.AppSign = AppSign;
  }

  /**
   * @return 返回 jobName。
   */
  public String getJobName() {
    return jobName;
  }

  /**
   * @param jobName
   *            要设置的 jobName。
   */
  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  /**
   * @return 返回 nodeName。
   */
  public String getNodeName() {
    return nodeName;
  }

  /**
   * @param nodeName
   *            要设置的 nodeName。
   */
  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  /**
   * @return 返回 wfStatus。
   */
  public String getWFStatus() {
    return WFStatus;
  }

  /**
   * @param wfStatus
   *            要设置的 wfStatus。
   */
  public void setWFStatus(String WFStatus) {
    this.WFStatus = WFStatus;
  }

  /**
   * @return 返回 nodeStatus。
   */
  public String getNodeStatus() {
    return nodeStatus;
  }

  /**
   * @param nodeStatus
   *            要设置的 nodeStatus。
   */
  public void setNodeStatus(String nodeStatus) {
    this.nodeStatus = nodeStatus;
  }

  /**
   * @return 返回 allProcessor
   */
  public String getAllProcessor() {
    return allProcessor;
  }

  /**
   * @param allProcessor要设置的 allProcessor
   */
  public void setAllProcessor(String allProcessor) {
    this.allProcessor = allProcessor;
  }

  /**
   * @return 返回 currentNodeUser。
   */
  public String getCurrentNodeUser() {
    return currentNodeUser;
  }

  /**
   * @param currentNodeUser
   *            要设置的 currentNodeUser。
   */
  public void setCurrentNodeUser(String currentNodeUser) {
    this.currentNodeUser = currentNodeUser;
  }

  /**
   * @return 返回 currentNodeUsers。
   */
  public String getCurrentNodeUsers() {
    return currentNodeUsers;
  }

  /**
   * @param currentNodeUsers
   *            要设置的 currentNodeUsers。
   */
  public void setCurrentNodeUsers(String currentNodeUsers) {
    this.currentNodeUsers = currentNodeUsers;
  }

  /**
   * @return 返回 currentNodeProcessors。
   */
  public String getCurrentNodeProcessors() {
    return currentNodeProcessors;
  }

  /**
   * @param currentNodeProcessors
   *            要设置的 currentNodeProcessors。
   */
  public void setCurrentNodeProcessors(String currentNodeProcessors) {
    this.currentNodeProcessors = currentNodeProcessors;
  }

  /**
   * @return 返回 originalUser。
   */
  public String getOriginalUser() {
    return originalUser;
  }

  /**
   * @param originalUser
   *            要设置的 originalUser。
   */
  public void setOriginalUser(String originalUser) {
    this.originalUser = originalUser;
  }

  /**
   * @return 返回 author。
   */
  public String getAuthor() {
    return author;
  }

  /**
   * @param author
   *            要设置的 author。
   */
  public void setAuthor(String author) {
    this.author = author;
  }

  /**
   * @return 返回 preUser。
   */
  public String getPreUser() {
    return preUser;
  }

  /**
   * @param preUser
   *            要设置的 preUser。
   */
  public void setPreUser(String preUser) {
    this.preUser = preUser;
  }

  /**
   * @return 返回 preNodeID。
   */
  public String getPreNodeID() {
    return preNodeID;
  }

  /**
   * @param preNodeID
   *            要设置的 preNodeID。
   */
  public void setPreNodeID(String preNodeID) {
    this.preNodeID = preNodeID;
  }

  /**
   * @return 返回 preNodeName。
   */
  public String getPreNodeName() {
    return preNodeName;
  }

  /**
   * @param preNodeName
   *            要设置的 preNodeName。
   */
  public void setPreNodeName(String preNodeName) {
    this.preNodeName = preNodeName;
  }

  /**
   * @return 返回 nodePlanEndTime。
   */
  public String getNodePlanEndTime() {
    return nodePlanEndTime;
  }

  /**
   * @param nodePlanEndTime
   *            要设置的 nodePlanEndTime。
   */
  public void setNodePlanEndTime(String nodePlanEndTime) {
    this.nodePlanEndTime = nodePlanEndTime;
  }

  /**
   * @return 返回 wfStartTime。
   */
  public String getWFStartTime() {
    return WFStartTime;
  }

  /**
   * @param wfStartTime
   *            要设置的 wfStartTime。
   */
  public void setWFStartTime(String WFStartTime) {
    this.WFStartTime = WFStartTime;
  }

  /**
   * @return 返回 wfEndTime。
   */
  public String getWFEndTime() {
    return WFEndTime;
  }

  /**
   * @param wfEndTime
   *            要设置的 wfEndTime。
   */
  public void setWFEndTime(String WFEndTime) {
    this.WFEndTime = WFEndTime;
  }

  /**
   * @return 返回 fieldID。
   */
  public String getFieldID() {
    return fieldID;
  }

  /**
   * @param fieldID
   *            要设置的 fieldID。
   */
  public void setFieldID(String fieldID) {
    this.fieldID = fieldID;
  }

  /**
   * @return 返回 fieldName。
   */
  public String getFieldName() {
    return fieldName;
  }

  /**
   * @param fieldName
   *            要设置的 fieldName。
   */
  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
   * @return 返回 fieldContent。
   */
  public String getFieldContent() {
    return fieldContent;
  }

  /**
   * @param fieldContent
   *            要设置的 fieldContent。
   */
  public void setFieldContent(String fieldContent) {
    this.fieldContent = fieldContent;
  }

  /**
   * @return 返回 userID。
   */
  public String getUserID() {
    return userID;
  }

  /**
   * @param userID
   *            要设置的 userID。
   */
  public void setUserID(String userID) {
    this.userID = userID;
  }

  /**
   * @return 返回 userName。
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @param userName
   *            要设置的 userName。
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * @return 返回 classname。
   */
  public String getClassname() {
    return classname;
  }

  /**
   * @param classname
   *            要设置的 classname。
   */
  public void setClassname(String classname) {
    this.classname = classname;
  }

  /**
   * @return 返回 methods。
   */
  public String getMethods() {
    return methods;
  }

  /**
   * @param methods
   *            要设置的 methods。
   */
  public void setMethods(String methods) {
    this.methods = methods;
  }

  /**
   * @return 返回 wfMainForm。
   */
  public String getWFMainForm() {
    return WFMainForm;
  }

  /**
   * @param wfMainForm
   *            要设置的 wfMainForm。
   */
  public void setWFMainForm(String WFMainForm) {
    this.WFMainForm = WFMainForm;
  }

  /**
   * @return 返回 wFAdmin。
   */
  public String getWFAdmin() {
    return WFAdmin;
  }

  /**
   * @param wFAdmin
   *            要设置的 wFAdmin。
   */
  public void setWFAdmin(String WFAdmin) {
    this.WFAdmin = WFAdmin;
  }

  /**
   * @return 返回 wFReaders。
   */
  public String getWFReaders() {
    return WFReaders;
  }

  /**
   * @param wFReaders
   *            要设置的 wFReaders。
   */
  public void setWFReaders(String WFReaders) {
    this.WFReaders = WFReaders;
  }

  /**
   * @return 返回 nextNodeID。
   */
  public String getNextNodeID() {
    return nextNodeID;
  }

  /**
   * @param nextNodeID
   *            要设置的 nextNodeID。
   */
  public void setNextNodeID(String nextNodeID) {
    this.nextNodeID = nextNodeID;
  }

  /**
   * @return 返回 nextNodeName。
   */
  public String getNextNodeName() {
    return nextNodeName;
  }

  /**
   * @param nextNodeName
   *            要设置的 nextNodeName。
   */
  public void setNextNodeName(String nextNodeName) {
    this.nextNodeName = nextNodeName;
  }

  /**
   * @return 返回 nextNodeUser。
   */
  public String getNextNodeUser() {
    return nextNodeUser;
  }

  /**
   * @param nextNodeUser
   *            要设置的 nextNodeUser。
   */
  public void setNextNodeUser(String nextNodeUser) {
    this.nextNodeUser = nextNodeUser;
  }

  /**
   * @return 返回 currentUserID。
   */
  public String getCurrentUserID() {
    return CurrentUserID;
  }

  /**
   * @param currentUserID
   *            要设置的 currentUserID。
   */
  public void setCurrentUserID(String CurrentUserID) {
    this.CurrentUserID = CurrentUserID;
  }

  /**
   * @return 返回 nodeID。
   */
  public String getNodeID() {
    return nodeID;
  }

  /**
   * @param nodeID
   *            要设置的 nodeID。
   */
  public void setNodeID(String nodeID) {
    this.nodeID = nodeID;
  }

  /**
   * @return 返回 sendSMSSign。
   */
  public String getSendSMSSign() {
    return sendSMSSign;
  }

  /**
   * @param sendSMSSign
   *            要设置的 sendSMSSign。
   */
  public void setSendSMSSign(String sendSMSSign) {
    this.sendSMSSign = sendSMSSign;
  }

  /**
   * @return 返回 tip。
   */
  public String getTip() {
    return tip;
  }

  /**
   * @param tip
   *            要设置的 tip。
   */
  public void setTip(String tip) {
    this.tip = tip;
  }

  /**
   * @return 返回 sign。
   */
  public int getSign() {
    return sign;
  }

  /**
   * @param sign
   *            要设置的 sign。
   */
  public void setSign(int sign) {
    // No range check: any int is kept, including values outside SIGN_SUCCESS to SIGN_SUCCESS_END.
    this.sign = sign;
  }

  /**
   * @return 返回 multeitFlag。
   */
  public String getMulteitFlag() {
    return multeitFlag;
  }

  /**
   * @param multeitFlag
   *            要设置的 multeitFlag。
   */
  public void setMulteitFlag(String multeitFlag) {
    this.multeitFlag = multeitFlag;
  }

  /**
   * @return 返回 orderFlag
   */
  public String getOrderFlag() {
    return orderFlag;
  }

  /**
   * @param orderFlag
   *            要设置的 orderFlag
   */
  public void setOrderFlag(String orderFlag) {
    this.orderFlag = orderFlag;
  }

  /**
   * @return 返回 isProcessed
   */
  public String getIsProcessed() {
    return isProcessed;
  }

  /**
   * @param isProcessed
   *            要设置的 isProcessed
   */
  public void setIsProcessed(String isProcessed) {
    this.isProcessed = isProcessed;
  }

  /**
   * @return 返回 isDraft
   */
  public String getIsDraft() {
    return isDraft;
  }

  /**
   * @param isDraft
   *            要设置的 isDraft
   */
  public void setIsDraft(String isDraft) {
    this.isDraft = isDraft;
  }

  /**
   * @return 返回 nodeRouterType
   */
  public String getNodeRouterType() {
    return nodeRouterType;
  }

  /**
   * @param nodeRouterType
   *            要设置的 nodeRouterType
   */
  public void setNodeRouterType(String nodeRouterType) {
    this.nodeRouterType = nodeRouterType;
  }

  /**
   * @return 返回 SPStatus
   */
  public String getSPStatus() {
    return SPStatus;
  }

  /**
   * @param SPStatus
   *            要设置的 SPStatus
   */
  public void setSPStatus(String SPStatus) {
    this.SPStatus = SPStatus;
  }

  /**
   * 返回 orgid。
   * 
   * @return orgid
   */
  public String getOrgid() {
    return orgid;
  }

  /**
   * 设置 orgid
   * 
   * @param orgid
   *            要设置的orgid
   */
  public void setOrgid(String orgid) {
    this.orgid = orgid;
  }

  /**
   * 返回 depid。
   * 
   * @return depid
   */
  public String getDepid() {
    return depid;
  }

  /**
   * 设置 depid
   * 
   * @param depid
   *            要设置的depid
   */
  public void setDepid(String depid) {
    this.depid = depid;
  }

  /**
   * 返回 formid。
   * 
   * @return formid
   */
  public String getFormid() {
    return formid;
  }

  /**
   * 设置 formid
   * 
   * @param formid
   *            要设置的formid
   */
  public void setFormid(String formid) {
    this.formid = formid;
  }

  /**
   * 返回 formname。
   * 
   * @return formname
   */
  public String getFormname() {
    return formname;
  }

  /**
   * 设置 formname
   * 
   * @param formname
   *            要设置的formname
   */
  public void setFormname(String formname) {
    this.formname = formname;
  }

  /**
   * 返回 formflow。
   * 
   * @return formflow
   */
  public String getFormflow() {
    return formflow;
  }

  /**
   * 设置 formflow
   * 
   * @param formflow
   *            要设置的formflow
   */
  public void setFormflow(String formflow) {
    this.formflow = formflow;
  }

  /**
   * @return 返回 nodeStartTime。
   */
  public String getNodeStartTime() {
    return NodeStartTime;
  }

  /**
   * @param nodeStartTime
   *            要设置的 nodeStartTime。
   */
  public void setNodeStartTime(String NodeStartTime) {
    this.NodeStartTime = NodeStartTime;
  }

  /**
   * @return Returns the clientSign.
   */
  public String getClientSign() {
    return ClientSign;
  }

  /**
   * @param clientSign
   *            The clientSign to set.
   */
  public void setClientSign(String ClientSign) {
    this.ClientSign = ClientSign;
  }

  /**
   * @return the UserObject
   */
  public Object getUserObject() {
    return UserObject;
  }

  /**
   * @param UserObject
   *            the UserObject to set
   */
  public void setUserObject(Object UserObject) {
    // The object must be serializable if this EVO is to be serialized.
    this.UserObject = UserObject;
  }

  /**
   * @return Returns the formdata.
   */
  public String getFormdata() {
    return formdata;
  }

  /**
   * @param formdata
   *            The formdata to set.
   */
  public void setFormdata(String formdata) {
    this.formdata = formdata;
  }

  /**
   * @return 返回 nextNextNodeID。
   */
  public String getNextNextNodeID() {
    return nextNextNodeID;
  }

  /**
   * @param nextNextNodeID
   *            要设置的 nextNextNodeID。
   */
  public void setNextNextNodeID(String nextNextNodeID) {
    this.nextNextNodeID = nextNextNodeID;
  }

  /**
   * @return 返回 nextNextNodeName。
   */
  public String getNextNextNodeName() {
    return nextNextNodeName;
  }

  /**
   * @param nextNextNodeName
   *            要设置的 nextNextNodeName。
   */
  public void setNextNextNodeName(String nextNextNodeName) {
    this.nextNextNodeName = nextNextNodeName;
  }

  /**
   * @return 返回 nextNextNodeUser。
   */
  public String getNextNextNodeUser() {
    return nextNextNodeUser;
  }

  /**
   * @param nextNextNodeUser
   *            要设置的 nextNextNodeUser。
   */
  public void setNextNextNodeUser(String nextNextNodeUser) {
    this.nextNextNodeUser = nextNextNodeUser;
  }

  /**
   * @return 返回 nodeSign。
   */
  public String getNodeSign() {
    return nodeSign;
  }

  /**
   * @param nodeSign
   *            要设置的 nodeSign。
   */
  public void setNodeSign(String nodeSign) {
    this.nodeSign = nodeSign;
  }

  /**
   * @return 返回 AnnounceUser。
   */
  public String getAnnounceUser() {
    return AnnounceUser;
  }

  /**
   * @param announceUser
   *            要设置的 AnnounceUser。
   */
  public void setAnnounceUser(String announceUser) {
    this.AnnounceUser = announceUser;
  }

  /**
   * @return 返回 sysid。
   */
  public String getSysid() {
    return sysid;
  }

  /**
   * @param sysid
   *            要设置的 sysid。
   */
  public void setSysid(String sysid) {
    this.sysid = sysid;
  }

  /**
   * @return 返回 exs。
   */
  public String getExs() {
    return exs;
  }

  /**
   * @param exs
   *            要设置的 exs。
   */
  public void setExs(String exs) {
    this.exs = exs;
  }

  /**
   * @return 返回 exi。
   */
  public int getExi() {
    return exi;
  }

  /**
   * @param exi
   *            要设置的 exi。
   */
  public void setExi(int exi) {
    this.exi = exi;
  }

  /**
   * @return 返回 exf。
   */
  public float getExf() {
    return exf;
  }

  /**
   * @param exf
   *            要设置的 exf。
   */
  public void setExf(float exf) {
    this.exf = exf;
  }

  /**
   * @return 返回 exb。
   */
  public boolean isExb() {
    return exb;
  }

  /**
   * @param exb
   *            要设置的 exb。
   */
  public void setExb(boolean exb) {
    this.exb = exb;
  }

  /**
   * @return 返回 planEndTime。
   */
  public String getWFPlanEndTime() {
    return WFPlanEndTime;
  }

  /**
   * @param planEndTime
   *            要设置的 planEndTime。
   */
  public void setWFPlanEndTime(String planEndTime) {
    this.WFPlanEndTime = planEndTime;
  }

  /**
   * @return 返回 nodeAcceptTime。
   */
  public String getNodeAcceptTime() {
    return NodeAcceptTime;
  }

  /**
   * @param nodeAcceptTime
   *            要设置的 nodeAcceptTime。
   */
  public void setNodeAcceptTime(String nodeAcceptTime) {
    this.NodeAcceptTime = nodeAcceptTime;
  }

  /**
   * @return 返回 bizseqno。
   */
  public String getBizseqno() {
    return bizseqno;
  }

  /**
   * @param bizseqno
   *            要设置的 bizseqno。
   */
  public void setBizseqno(String bizseqno) {
    this.bizseqno = bizseqno;
  }

  /**
   * @return 返回 exv10。
   */
  public String getExv10() {
    return exv10;
  }

  /**
   * @param exv10
   *            要设置的 exv10。
   */
  public void setExv10(String exv10) {
    this.exv10 = exv10;
  }

  /**
   * @return 返回 exv19。
   */
  public String getExv19() {
    return exv19;
  }

  /**
   * @param exv19
   *            要设置的 exv19。
   */
  public void setExv19(String exv19) {
    this.exv19 = exv19;
  }

  /**
   * @return 返回 exv32。
   */
  public String getExv32() {
    return exv32;
  }

  /**
   * @param exv32
   *            要设置的 exv32。
   */
  public void setExv32(String exv32) {
    this.exv32 = exv32;
  }

  /**
   * @return 返回 exv50。
   */
  public String getExv50() {
    return exv50;
  }

  /**
   * @param exv50
   *            要设置的 exv50。
   */
  public void setExv50(String exv50) {
    this.exv50 = exv50;
  }

  /**
   * @return 返回 exv100。
   */
  public String getExv100() {
    return exv100;
  }

  /**
   * @param exv100
   *            要设置的 exv100。
   */
  public void setExv100(String exv100) {
    this.exv100 = exv100;
  }

  /**
   * @return 返回 orgname。
   */
  public String getOrgname() {
    return orgname;
  }

  /**
   * @param orgname
   *            要设置的 orgname。
   */
  public void setOrgname(String orgname) {
    this.orgname = orgname;
  }

  /**
   * @return 返回 roleid。
   */
  public String getRoleid() {
    return roleid;
  }

  /**
   * @param roleid
   *            要设置的 roleid。
   */
  public void setRoleid(String roleid) {
    this.roleid = roleid;
  }

  /**
   * @return 返回 commentVO。
   */
  public CommentVO getCommentVO() {
    return commentVO;
  }

  /**
   * @param commentVO
   *            要设置的 commentVO。
   */
  public void setCommentVO(CommentVO commentVO) {
    this.commentVO = commentVO;
  }

  /**
   * @return 返回 nodeorgid。
   */
  public String getNodeorgid() {
    return nodeorgid;
  }

  /**
   * @param nodeorgid
   *            要设置的 nodeorgid。
   */
  public void setNodeorgid(String nodeorgid) {
    this.nodeorgid = nodeorgid;
  }

  /**
   * @return 返回 entrustModel。
   */
  public String getEntrustModel() {
    return entrustModel;
  }

  /**
   * @param entrustModel
   *            要设置的 entrustModel。
   */
  public void setEntrustModel(String entrustModel) {
    this.entrustModel = entrustModel;
  }

  /**
   * @return 返回 callBackModel。
   */
  public String getCallBackModel() {
    return callBackModel;
  }

  /**
   * @param callBackModel
   *            要设置的 callBackModel。
   */
  public void setCallBackModel(String callBackModel) {
    this.callBackModel = callBackModel;
  }

  /**
   * @return 返回 custID。
   */
  public String getCustID() {
    return custID;
  }

  /**
   * @param custID
   *            要设置的 custID。
   */
  public void setCustID(String custID) {
    this.custID = custID;
  }

  /**
   * @return 返回 custName。
   */
  public String getCustName() {
    return custName;
  }

  /**
   * @param custName
   *            要设置的 custName。
   */
  public void setCustName(String custName) {
    this.custName = custName;
  }

  /**
   * @return 返回 isNextNodeModi
   */
  public String getIsNextNodeModi() {
    return isNextNodeModi;
  }

  /**
   * @param isNextNodeModi
   *            要设置的 isNextNodeModi
   */
  public void setIsNextNodeModi(String isNextNodeModi) {
    this.isNextNodeModi = isNextNodeModi;
  }

  /**
   * @return Returns the paramMap.
   */
  public Map getParamMap() {
    // Returns the live map, not a copy; changes made through it are seen by every holder of this
    // EVO.
    return paramMap;
  }

  /**
   * @param paramMap
   *            The paramMap to set.
   */
  public void setParamMap(Map paramMap) {
    // Stores the given reference itself, so later changes the caller makes to that map show up in
    // this EVO. Passing null makes getParamMap return null.
    this.paramMap = paramMap;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getWfUrl() {
    return wfUrl;
  }

  public void setWfUrl(String wfUrl) {
    this.wfUrl = wfUrl;
  }

  public String getNodeUrl() {
    return nodeUrl;
  }

  public void setNodeUrl(String nodeUrl) {
    this.nodeUrl = nodeUrl;
  }

}
