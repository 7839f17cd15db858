/*
 * Runs the life cycle of a countersign (会办) task kept as one row in wf_instance_gather_property.
 * initializeGather inserts the row, wfCompleteGather and wfChangeGather move participants from the
 * pending list to the handled list, wfResetProcessor replaces the participants, and wfFinishGather
 * lets the summary user close the task. Each participant is stored as a two-character
 * virtual-department code, an underscore and the user ID (such as "0B_b;"), and getVirtualDept
 * recovers a user's code so the other methods can find that user's entry. Every state change
 * writes an action row through wfTrackGatherRecord. On finish, the property row and its action
 * rows move to the END tables, which getGatherInstanceInfo and getGatherActions read once the live
 * row is gone. Outcomes come back in the GatherVO as sign 0, or sign 1 with a tip for a refused
 * request, while database errors are logged and rethrown.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

/**
 * 工作流会办引擎类，完成会办的发起、提交、转办、结束与查询
 */

@SuppressWarnings("unchecked")
public class WfGatherEngine {
	/**
	 * Single eager instance behind a private constructor, so getInstance is the only way in. The
	 * engine holds no per-call state: all instance data travels in the GatherVO and the database
	 * row.
	 */
	private static WfGatherEngine gatherInstance = new WfGatherEngine();

	private WfGatherEngine() {
	}

	// 最多可以有多少人会办
	private static final String[] virtualDept = { "0A", "0B", "0C", "0D", "0E",
			"0F", "0G", "0H", "0I", "0J", "0K", "0L", "0M", "0N" };;

	/**
	 * Code that getVirtualDept returns for the start or summary user when that user is in neither
	 * participant list. Every participant code in virtualDept is two characters long, and
	 * getVirtualDept relies on this when it reads the code from index 0 to 2 and the ID from index
	 * 3.
	 */
	private static final String VIR_DEPT_ALL = "AL";// 虚拟部门：全部

	/**
	 * 获取当前引擎实例
	 */
	public static WfGatherEngine getInstance() {
		return gatherInstance;
	}

	/**
	 * 初始化会办流程
	 * 
	 * @param vo
	 *            初始化好属性的会办VO
	 * @param cn
	 *            数据库连接
	 */
	public GatherVO initializeGather(GatherVO vo, Connection cn)
			throws Exception {
		// A refusal here returns a new VO rather than the caller's, so the caller's object keeps
		// its fields.
		if (vo == null || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办发起失败！GatherVO和数据库连接不能为空");
            WfLog.log("会办",4,"会办发起失败！GatherVO和数据库连接不能为空");
			return retObj;
		}

		String instanceID = null;
		String newCurrentGatherUserList = "";
		Vector<Field> vecFields = new Vector<Field>();
		String gatherStartUserID = vo.getGatherStartUserID();
		// With an empty separator, removeUserFlag strips a leading "U." and makes sure of one
		// trailing ";", which the substring then drops: "U.x" gives "x". A null or empty start ID
		// is kept, so the emptiness checks in the try block return sign 1.
		gatherStartUserID = removeUserFlag(gatherStartUserID, "");
		if (gatherStartUserID != null && !gatherStartUserID.equals("")) {
			gatherStartUserID = gatherStartUserID.substring(0, gatherStartUserID
					.length() - 1);
		}
		String gatherStartUserName = vo.getGatherStartUserName();
		String currentGatherUserList = vo.getCurrentGatherUserList();
		// With ";" as separator, each ID is stripped and followed by ";", so "U.a;b" gives "a;b;".
		// Limit -1 keeps a trailing empty element, so an input already ending in ";", such as
		// "a;b;", gives "a;b;;".
		currentGatherUserList = removeUserFlag(currentGatherUserList, ";");
		String gatherEndUserID = vo.getGatherEndUserID();
		// With ";" as separator, each ID is stripped and followed by ";", and the substring drops
		// the last one: "U.x;y" gives "x;y". A null or empty value is kept as is, so the default
		// to the start user can apply.
		gatherEndUserID = removeUserFlag(gatherEndUserID, ";");
		if (gatherEndUserID != null && !gatherEndUserID.equals("")) {
			gatherEndUserID = gatherEndUserID.substring(0, gatherEndUserID
					.length() - 1);
		}
		String gatherEndUserName = vo.getGatherEndUserName();

		try {
			// Runs after the stripping, so a start ID of only "U." also counts as empty.
			if (gatherStartUserID == null
					|| gatherStartUserID.trim().equals("")
					|| currentGatherUserList == null
					|| currentGatherUserList.trim().equals("")) {
				vo.setTip("会办发起人、会办参与人不能为空！");
				vo.setSign(1);
                WfLog.log("eChain-会办",4,"会办发起人、会办参与人不能为空！");
				return vo;
			}
			// After removeUserFlag the list ends with ";", and split without a limit drops the
			// trailing empty elements: "a;b;" gives length 2. So up to 14 IDs pass against the
			// 14 prefixes.
			if (currentGatherUserList.split(";").length > virtualDept.length) {
				vo.setTip("会办参与人过多！会办参与人不能超过："
						+ virtualDept.length);
				vo.setSign(1);
                WfLog.log("eChain-会办",4,"会办参与人过多！会办参与人不能超过："+virtualDept.length);
				return vo;
			}
			// A stored literal "null" counts as missing. The start ID holds one ID after
			// stripping, so the lookup yields a single name with no trailing ";".
			if (gatherStartUserName == null || gatherStartUserName.equals("")
					|| gatherStartUserName.equals("null")) {
				gatherStartUserName = userID2Name(gatherStartUserID, ";", cn);
			}
			// 如果会办汇总人为空，默认就是发起人
			if (gatherEndUserID == null || gatherEndUserID.trim().equals("")) {
				gatherEndUserID = gatherStartUserID;
			}
			// When the summary value holds several IDs, such as "x;y", their looked-up names are
			// joined with ";".
			if (gatherEndUserName == null || gatherEndUserName.equals("")
					|| gatherEndUserName.equals("null")) {
				gatherEndUserName = userID2Name(gatherEndUserID, ";", cn);
			}

			// Appends ";" only when it is missing, so the later split and the name lookup see
			// every ID followed by a separator.
			if (currentGatherUserList.split(";", -1).length >= 1
					&& !currentGatherUserList.endsWith(";")) {
				currentGatherUserList += ";";
			}
			// 取唯一的会办实例号
			instanceID = new UNIDProducer().getUNID();
			// Names come from the unprefixed list. Blank names are skipped, and the result has no
			// trailing ";".
			String allProcessorName = userID2Name(currentGatherUserList, ";", cn);
			// 给会办参与人加上虚拟部门前缀
			String[] tmp = currentGatherUserList.split(";");
			for (int i = 0; i < tmp.length; i++) {
				newCurrentGatherUserList += virtualDept[i] + "_" + tmp[i] + ";";
			}
			// 构造会办属性表的栏位
			vecFields.add(new Field("InstanceID", instanceID));// 会办实例ID
			vecFields.add(new Field("BeforeInstanceID", vo
					.getBeforeInstanceID()));// 前会办实例ID
			vecFields.add(new Field("MainInstanceID", vo.getMainInstanceID()));// 父节点流程实例号
			vecFields.add(new Field("BizSeqNo", vo.getBizSeqNo()));// 业务流水号
			vecFields.add(new Field("MainNodeID", vo.getMainNodeID()));// 父节点节点ID
			vecFields.add(new Field("MainNodeName", vo.getMainNodeName()));// 父节点节点名称
			vecFields.add(new Field("MainJobName", vo.getMainJobName()));// 父节点工作名称
			// Stored stripped of any "U." prefix, as the starter checks compare plain user IDs.
			vecFields.add(new Field("GatherStartUserID", gatherStartUserID));// 会办发起人
			vecFields.add(new Field("GatherStartUserName", gatherStartUserName));// 会办发起人
			vecFields.add(new Field("GatherEndUserID", gatherEndUserID));// 会办汇总人
			vecFields.add(new Field("GatherEndUserName", gatherEndUserName));// 会办汇总人
			vecFields.add(new Field("GatherTitle", vo.getGatherTitle()));// 会办标题
			vecFields.add(new Field("GatherDesc", vo.getGatherDesc()));// 会办描述
			vecFields.add(new Field("CurrentGatherUserList",
					newCurrentGatherUserList));// 当前待会办者
			// Starts equal to the pending list. wfResetProcessor compares the element counts of
			// the two lists to tell whether anyone has acted since.
			vecFields.add(new Field("AllProcessor", newCurrentGatherUserList));// 所有会办参与人
			vecFields.add(new Field("AllProcessorName", allProcessorName));// 所有会办参与人
			// Filled by wfCompleteGather and wfChangeGather as each participant hands in or hands
			// over.
			vecFields.add(new Field("CurrentGatherProcessors", ""));// 当前团队中会办已办理者
			vecFields.add(new Field("GatherStartTime", DatetimeUtils
					.getNowDateTimeString()));// 会办开始时间

			// 向会办属性表插入记录
			DbControl.getInstance().doInsert("wf_instance_gather_property",
					vecFields, cn);

			// 更新实例到VO
			vo.setInstanceID(instanceID);
			// The VO gets the stripped, unprefixed list, while the table holds the prefixed one.
			// wfTrackGatherRecord turns this value into names for the "new" record.
			vo.setAllProcessor(currentGatherUserList);
			vo.setAllProcessorName(allProcessorName);
			// 记录会办发起操作痕迹
			vo.setSuggest("发起会办");
			// The "new" record's NextActorID comes from the VO's CurrentGatherUserList as the
			// caller passed it, stripped of "U." inside wfTrackGatherRecord.
			this.wfTrackGatherRecord(vo, "new", cn);

		} catch (Exception e) {
			// Errors, including those from the insert, are logged and rethrown, so sign and tip
			// are set only on the normal path.
			WfLog.runtimeException(this, "initializeGather", e);
			throw e;
		}

		// The tip uses the start ID from the VO as passed, which may still carry a "U." prefix.
		vo.setSign(0);
		vo.setTip(vo.getGatherStartUserID() + "发起会办成功,会办参与人："
				+ vo.getAllProcessorName());
        WfLog.log("eChain-会办",0,vo.getGatherStartUserID() + "发起会办成功,会办参与人："
				+ vo.getAllProcessorName());
		return vo;
	}

	/**
	 * 会办完成提交，提交会办意见，然后任务送到汇总人那里去
	 * 
	 * @param vo必须包含
	 *            当前用户ID、实例编号
	 * @param cn
	 *            数据库连接
	 */
	public GatherVO wfCompleteGather(GatherVO vo, Connection cn)
			throws Exception {
		if (vo == null || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办发起失败！GatherVO和数据库连接不能为空");
            WfLog.log("eChain-会办",4,"会办发起失败！GatherVO和数据库连接不能为空");
			return retObj;
		}
		// The caller's ID is used as given, without removeUserFlag, so it must match the plain IDs
		// stored after the virtual-department code.
		String currentUserID = vo.getCurrentUserID(); // 当前用户编号
		String instanceID = vo.getInstanceID(); // 会办实例号
		// 获取数据库控制连接
		DbControl db = DbControl.getInstance();
		Vector vec = null;

		try {
			if (currentUserID == null || currentUserID.trim().equals("")
					|| currentUserID.equals("null") || instanceID == null
					|| instanceID.trim().equals("")) {
				vo.setTip("会办提交失败！\n当用户编号，数据库连接不能为空");
				vo.setSign(1);
                WfLog.log("eChain-会办",4,"会办提交失败！\n当用户编号，数据库连接不能为空");
				return vo;
			}
			// 获取当前用户的虚拟部门号
			String virDeptNo = getVirtualDept(instanceID, currentUserID, cn);

			// 获得会办信息
			String selSql = "select BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName, "
					+ "	MainJobName,GatherStartUserID,GatherEndUserID,GatherTitle,GatherDesc,	"
					+ "CurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime "
					+ "from wf_instance_gather_property where InstanceID='"
					+ escapeSql(instanceID) + "'";
			// Columns come back in select order, so the indexes below follow that list: 10 is the
			// pending list, 12 the handled list, and the rest are copied into the VO.
			vec = db.performQuery(selSql, cn);

			// If the row has already moved to the END table, this query is empty and get(0)
			// throws, which the catch logs and rethrows.
			Vector<String> vecElement = (Vector<String>) vec.get(0);
			String currentGatherUserList = vecElement.get(10);
			String currentGatherProcessors = vecElement.get(12);
			// 判断该用户是否有权利处理该会办
			if (currentGatherUserList == null
					|| !StringUtils.isPartOf(currentGatherUserList, virDeptNo
							+ "_" + currentUserID, ";")) {
				vo.setSign(1);
				vo.setTip("当前用户" + currentUserID + " 没有权限处理该会办");
				return vo;
			}
			// 取出当前用户
			currentGatherUserList = StringUtils.delSubStr2(currentGatherUserList, virDeptNo + "_"+ currentUserID, ";");
			// 会办已经办理了
			if (currentGatherProcessors == null
					|| currentGatherProcessors.equals("null")) {
				currentGatherProcessors = virDeptNo + "_" + currentUserID + ";";
			} else {
				currentGatherProcessors += virDeptNo + "_" + currentUserID + ";";
			}
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("CurrentGatherUserList",
					currentGatherUserList));
			vecFields.add(new Field("CurrentGatherProcessors",
					currentGatherProcessors));

			// 回写会办
			db.doUpdate("wf_instance_gather_property", vecFields,
					" InstanceID='" + escapeSql(instanceID) + "' ", cn);

			// 记录会办提交操作痕迹
			vo.setBeforeInstanceID(vecElement.get(0));
			vo.setMainInstanceID(vecElement.get(1));
			vo.setBizSeqNo(vecElement.get(2));
			vo.setMainNodeID(vecElement.get(3));
			vo.setMainNodeName(vecElement.get(4));
			vo.setMainJobName(vecElement.get(5));
			vo.setGatherStartUserID(vecElement.get(6));
			vo.setGatherEndUserID(vecElement.get(7));
			vo.setGatherTitle(vecElement.get(8));
			vo.setGatherDesc(vecElement.get(9));
			vo.setCurrentGatherUserList(currentGatherUserList);
			vo.setAllProcessor(vecElement.get(11));
			vo.setCurrentGatherProcessors(currentGatherProcessors);
			vo.setGatherStartTime(vecElement.get(13));
			// "complete" matches none of the named operations, so wfTrackGatherRecord takes its
			// last branch and names the summary user as the next actor.
			this.wfTrackGatherRecord(vo, "complete", cn);

		} catch (Exception e) {
			WfLog.runtimeException(this, "wfCompleteGather", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip(vo.getCurrentUserID() + " 提交会办意见，提交会办给汇总人："
				+ vo.getGatherEndUserID());
        WfLog.log("eChain-会办",0,vo.getCurrentUserID() + " 提交会办意见，提交会办给汇总人："
                    + vo.getGatherEndUserID());
		return vo;
	}

	/**
	 * 会办转办，就是把会办转交给其他的参与人
	 * 
	 * @param vo
	 *            必须包含1、当前用户编号2、会办实例号3、下一会办者编号
	 * @param cn
	 *            数据库控制连接
	 * @return 包括更新的会办列表的VO
	 * @throws Exception
	 */
	public GatherVO wfChangeGather(GatherVO vo, Connection cn)
			throws Exception {

		if (vo == null || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("结束转办失败！GatherVO和数据库连接不能为空");
            WfLog.log("eChain-会办",4,"结束转办失败！GatherVO和数据库连接不能为空");
			return retObj;
		}

		// 获取数据库控制连接
		DbControl db = DbControl.getInstance();
		Vector<Field> vecFields = new Vector<Field>();
		Vector<Vector<String>> vec = null;
		String strSql = null;
		String mainInstanceID = null;
		String instanceID = null;
		String currentUserID = null;
		String mainNodeID = null;
		String mainNodeName = null;
		String currentGatherUserList = null;
		String nextUsers = null;

		try {
			instanceID = vo.getInstanceID();
			currentUserID = vo.getCurrentUserID();
			// Here the VO's CurrentGatherUserList carries the users to hand over to, not a stored
			// list. They may carry "U." prefixes and are separated by ";".
			nextUsers = vo.getCurrentGatherUserList();
			// 参数不能为空
			if (instanceID == null || instanceID.trim().equals("")
					|| currentUserID == null || currentUserID.trim().equals("")
					|| nextUsers == null || nextUsers.trim().equals("")) {
				GatherVO retObj = new GatherVO();
				retObj.setSign(1);
				retObj.setTip("结束转办失败！流程实例号、当前用户、下一办理人不能为空");
                WfLog.log("eChain-会办",4,"结束转办失败！流程实例号、当前用户、下一办理人不能为空");
				return retObj;
			}
			// 获取当前用户的虚拟部门号
			String virDeptNo = getVirtualDept(instanceID, currentUserID, cn);
			// 获取相关信息
			strSql = "select MainInstanceID,MainNodeID,MainNodeName, CurrentGatherUserList,CurrentGatherProcessors from "
					+ "wf_instance_gather_property where InstanceID='"
					+ escapeSql(instanceID) + "'";
			vec = db.performQuery(strSql, cn);

			Vector<String> vecElement = vec.get(0);
			mainInstanceID = vecElement.get(0);
			mainNodeID = vecElement.get(1);
			mainNodeName = vecElement.get(2);
			currentGatherUserList = vecElement.get(3);
			String currentGatherProcessors = vecElement.get(4);//当前团队中的所有办理者
			// 判断该用户是否有权利处理该会办
			if (currentGatherUserList == null
					|| !StringUtils.isPartOf(currentGatherUserList, virDeptNo
							+ "_" + currentUserID, ";")) {
				vo.setSign(1);
				vo.setTip("当前用户" + currentUserID + " 没有权限处理该会办");
				return vo;
			}
			//已办理者
			if (currentGatherProcessors != null && currentGatherProcessors.length()>0){
				currentGatherProcessors += virDeptNo + "_" + currentUserID + ";";
			}else {
				currentGatherProcessors = virDeptNo + "_" + currentUserID + ";";
			}
			//待办理者
			currentGatherUserList = StringUtils.delSubStr2(currentGatherUserList, virDeptNo + "_"+ currentUserID, ";");
			//加入团队的前缀
			String[] nextUserArr = removeUserFlag(nextUsers, ";").split(";");
			for (int i = 0; i < nextUserArr.length; i++) {
				currentGatherUserList += virDeptNo + "_" + nextUserArr[i] + ";";
			}
			// 构造待插入属性会办表栏位对象
			vecFields.add(new Field("CurrentGatherUserList", currentGatherUserList));
			vecFields.add(new Field("CurrentGatherProcessors", currentGatherProcessors));
			// 回写会办记录
			db.doUpdate("wf_instance_gather_property", vecFields," InstanceID='" + escapeSql(instanceID) + "' ", cn);

			// 更新VO
			vo.setCurrentGatherUserList(nextUsers);
			vo.setMainInstanceID(mainInstanceID);
			vo.setMainInstanceID(mainInstanceID);
			vo.setMainNodeID(mainNodeID);
			vo.setMainNodeName(mainNodeName);
			// 记录会办提交操作痕迹
			this.wfTrackGatherRecord(vo, "change", cn);
			// The raw list is replaced only after tracking, so the caller receives the prefixed
			// pending list as written to the table.
			vo.setCurrentGatherUserList(currentGatherUserList);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfGatherChange", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("【" + currentUserID + "】于"
				+ DatetimeUtils.getNowDateTimeString() + "将任务提交给：" + nextUsers);
        WfLog.log("eChain-会办",0,"【" + currentUserID + "】于"
                + DatetimeUtils.getNowDateTimeString() + "将任务提交给：" + nextUsers);
		return vo;
	}

	/**
	 * 结束会办流程
	 * 
	 * @param vo
	 *            包含当前用户编号、实例编号
	 * @param cn
	 *            数据库连接
	 */
	public GatherVO wfFinishGather(GatherVO vo, Connection cn)
			throws Exception {

		if (vo == null || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("结束会办失败！GatherVO和数据库连接不能为空");
            WfLog.log("eChain-会办",4,"结束会办失败！GatherVO和数据库连接不能为空");
			return retObj;
		}

		 //返回时，会把结束的信息添加到GatherVO中
		String currentUserID = vo.getCurrentUserID(); // 当前用户编号
		String instanceID = vo.getInstanceID(); // 会办实例号
		// 获取数据库控制连接
		DbControl db = DbControl.getInstance();

		Vector vec = null;

		try {

			if (currentUserID == null || currentUserID.trim().equals("")
					|| instanceID == null || instanceID.trim().equals("")) {
				vo.setTip("结束失败！\n当用户编号，数据库连接不能为空");
				vo.setSign(1);
                WfLog.log("eChain-会办",4,"结束失败！\n当用户编号，数据库连接不能为空");
				return vo;
			}
			// 获得会办信息
			String selSql = "select BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName, "
					+ "	MainJobName,GatherStartUserID,GatherEndUserID,GatherTitle,GatherDesc, "
					+ "	CurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime,GatherStartUserName, "
					+ "	GatherEndUserName,AllProcessorName from wf_instance_gather_property "
					+ "where InstanceID='" + escapeSql(instanceID) + "' ";
			vec = db.performQuery(selSql, cn);

			Vector<String> vecElement = (Vector<String>) vec.get(0);
			// Index 7 is GatherEndUserID in the select above.
			String gatherEndUserID = vecElement.get(7);

			// 判断当前操作人是否是汇总人，如果不是则不能够结束
			if (gatherEndUserID == null
					|| !gatherEndUserID.equalsIgnoreCase(currentUserID)) {
				vo.setTip(currentUserID + "没有权限结束该会办");
				vo.setSign(1);
				return vo;
			}

			// 更新VO
			vo.setBeforeInstanceID(vecElement.get(0));
			vo.setMainInstanceID(vecElement.get(1));
			vo.setBizSeqNo(vecElement.get(2));
			vo.setMainNodeID(vecElement.get(3));
			vo.setMainNodeName(vecElement.get(4));
			vo.setMainJobName(vecElement.get(5));
			vo.setGatherStartUserID(vecElement.get(6));
			vo.setGatherEndUserID(vecElement.get(7));
			vo.setGatherTitle(vecElement.get(8));
			vo.setGatherDesc(vecElement.get(9));
			vo.setCurrentGatherUserList(vecElement.get(10));
			vo.setAllProcessor(vecElement.get(11));
			vo.setCurrentGatherProcessors(vecElement.get(12));
			vo.setGatherStartTime(vecElement.get(13));
			vo.setGatherStartUserName(vecElement.get(14));
			vo.setGatherEndUserName(vecElement.get(15));
			vo.setAllProcessorName(vecElement.get(16));
			
			// 在数据库中删除该会办
			db.doDelete("wf_instance_gather_property", " InstanceID='"
					+ escapeSql(instanceID) + "'", cn);
			// 记录会办完结操作痕迹
			String suggest = vo.getSuggest() == null ? "结束会办" : vo
					.getSuggest();
			vo.setSuggest(suggest);
			// Must come before the backup. wfBackUpGather copies every action row of this instance
			// to the END table and then deletes them, so a record written afterwards would be left
			// only in the live table.
			this.wfTrackGatherRecord(vo, "finish", cn); // 生成痕迹表
			this.wfBackUpGather(vo, cn);// 备份并删除会办信息
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfFinishGather", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip(currentUserID + "办结会办成功");
        WfLog.log("eChain-会办",0,currentUserID + "办结会办成功");
		return vo;
	}

	/**
	 * 记录会办操作痕迹
	 * 
	 * @param vo
	 *            包含当前办理人ID，会办实例号,父节点业务流水号，会办块名称等信息
	 * @param cn
	 *            进行操作要用到的数据库控制连接
	 * @param operation
	 *            操作信息，如发起新会办或者提交会办意见或者结束会办或者 重置会办办理人
	 */
	public GatherVO wfTrackGatherRecord(GatherVO vo, String operation,
			Connection cn) throws Exception {
		// Unlike the other entry points, this guard writes no log line.
		if (vo == null || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办操作痕迹保留失败！GatherVO和数据库连接不能为空");
			return retObj;
		}
		//记录会办痕迹
		String action = null; // 操作信息
		String nextUserID = null;
		// Computed before the operation is looked at. userID2Name splits the ID, so a VO without
		// a current user ID gets an empty name.
		String currentUserName = vo.getCurrentUserID() == null ? "" : this.userID2Name(vo.getCurrentUserID(), ";",
				cn); // 当前用户名称

		try {
			// Operation names are matched without regard to case. Null or any other value, such as
			// "complete", falls to the last branch.
			if (operation != null && operation.equalsIgnoreCase("new")) // 发起了会办
			{
				// Names come from the unprefixed AllProcessor the caller set, such as "a;b;" from
				// initializeGather.
				action = "【" + currentUserName + "】于"
						+ DatetimeUtils.getNowDateTimeString()
						+ "发起新会办，会办办理人员："
						+ userID2Name(vo.getAllProcessor(), ";", cn);
				nextUserID = vo.getCurrentGatherUserList();
			} else if (operation != null && operation.equalsIgnoreCase("finish")) // 办结了会办
			{
				action = "【" + currentUserName + "】于"
						+ DatetimeUtils.getNowDateTimeString()
						+ "办结会办，并将会办提交给" + "汇总人："
						+ userID2Name(vo.getGatherEndUserID(), ";", cn);
				nextUserID = vo.getGatherEndUserID();
			} else if (operation != null && operation.equalsIgnoreCase("reset")) // 重置会办参与人
			{
				// Uses the stored names as they are and records the start user as the next actor.
				action = "【" + currentUserName + "】于"
						+ DatetimeUtils.getNowDateTimeString() + "重置会办办理人："
						+ vo.getAllProcessorName();
				nextUserID = vo.getGatherStartUserID(); // 为会办发起人
			} else if (operation != null && operation.equalsIgnoreCase("change")) // 转办
			{
				// wfChangeGather puts the raw list of new users here before calling, so the record
				// names the users taking over.
				nextUserID = vo.getCurrentGatherUserList();
				action = "【" + currentUserName + "】于"
						+ DatetimeUtils.getNowDateTimeString()
						+ "将任务交办给：" + userID2Name(nextUserID, ";", cn);
			} else {
				action = "【" + currentUserName + "】于"
						+ DatetimeUtils.getNowDateTimeString()
						+ "完成当前节点，将会办提交给" + "汇总人："
						+ userID2Name(vo.getGatherEndUserID(), ";", cn);
				nextUserID = vo.getGatherEndUserID();
			}
			// 构造要插入的痕迹栏位
			Vector<Field> vecFields = new Vector<Field>();
			// Each record gets a fresh unique ID as its key.
			vecFields.add(new Field("ActionID", new UNIDProducer().getUNID()));
			vecFields.add(new Field("InstanceID", vo.getInstanceID()));
			vecFields.add(new Field("MainInstanceID", vo.getMainInstanceID()));
			vecFields.add(new Field("MainNodeID", vo.getMainNodeID()));
			vecFields.add(new Field("MainNodeName", vo.getMainNodeName()));
			// TransActor keeps the current ID as passed, possibly with "U.", while the name was
			// looked up after stripping it.
			vecFields.add(new Field("TransActor", vo.getCurrentUserID()));
			vecFields.add(new Field("TransActorName", currentUserName));
			vecFields.add(new Field("ActTime", DatetimeUtils
					.getNowDateTimeString()));
			vecFields.add(new Field("ActionName", action));
			vecFields.add(new Field("Suggest", vo.getSuggest()));
			// removeUserFlag with ";" leaves a trailing separator, so "U.c;d" is stored as "c;d;".
			// A null next actor stays null.
			vecFields.add(new Field("NextActorID", removeUserFlag(nextUserID,
					";")));
			// 向痕迹表插入记录
			DbControl db = DbControl.getInstance();
			db.doInsert("wf_gather_action_record", vecFields, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackGatherRecord", e);
			throw e;
		}

		// Sign and tip on the shared VO are overwritten here; the calling methods set their own
		// afterwards.
		vo.setSign(0);
		vo.setTip("记录会办操作痕迹成功");
		return vo;

	}

	/**
	 * 备份会办信息，并且删除运行态的痕迹数据
	 */
	private GatherVO wfBackUpGather(GatherVO vo, Connection cn)
			throws Exception {

		try {
			DbControl db = DbControl.getInstance();
			// The archive row is built only from VO fields, so wfFinishGather must fill the VO
			// from the live row first. CurrentGatherUserList is not archived, and GatherEndTime is
			// stamped with the current time.
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("InstanceID", vo.getInstanceID()));
			vecFields.add(new Field("BeforeInstanceID", vo
					.getBeforeInstanceID()));
			vecFields.add(new Field("MainInstanceID", vo.getMainInstanceID()));
			vecFields.add(new Field("BizSeqNo", vo.getBizSeqNo()));
			vecFields.add(new Field("MainNodeID", vo.getMainNodeID()));
			vecFields.add(new Field("MainNodeName", vo.getMainNodeName()));
			vecFields.add(new Field("MainJobName", vo.getMainJobName()));
			vecFields.add(new Field("GatherStartUserID", vo
					.getGatherStartUserID()));
			vecFields.add(new Field("GatherStartUserName", vo
					.getGatherStartUserName()));
			vecFields.add(new Field("GatherEndUserID", vo.getGatherEndUserID()));
			vecFields.add(new Field("GatherEndUserName", vo
					.getGatherEndUserName()));
			vecFields.add(new Field("GatherTitle", vo.getGatherTitle()));
			vecFields.add(new Field("GatherDesc", vo.getGatherDesc()));
			vecFields.add(new Field("AllProcessor", vo.getAllProcessor()));
			vecFields
					.add(new Field("AllProcessorName", vo.getAllProcessorName()));
			vecFields.add(new Field("CurrentGatherProcessors", vo
					.getCurrentGatherProcessors()));
			vecFields.add(new Field("GatherStartTime", vo.getGatherStartTime()));
			vecFields.add(new Field("GatherEndTime", DatetimeUtils
					.getNowDateTimeString()));
			// 把会办信息插入到备份表
			db.doInsert("wf_gather_RecordEnd", vecFields, cn);
			// 把会办轨迹信息插入到备份表中
			String backSql = "insert into wf_gather_action_recordEND(ActionID,InstanceID,MainInstanceID,MainNodeID,MainNodeName, "
					+ "TransActor,ActTime,ActionName,"
					+ "Suggest,memo,NextActorID,TransActorName "
					+ ") select ActionID,InstanceID,MainInstanceID,MainNodeID,MainNodeName, "
					+ " TransActor,ActTime,ActionName, "
					+ "Suggest,memo,NextActorID,TransActorName from wf_gather_action_record where InstanceID='"
					+ escapeSql(vo.getInstanceID())
					+ "' ";

			// A single INSERT ... SELECT copies the action rows before the delete below. The
			// history then survives in wf_gather_action_recordEND, where getGatherActions reads it
			// once the live row is gone.
			db.performSql(backSql, cn);
			// 删除轨迹表中的该会办信息
			String delSql = "delete from wf_gather_action_record where InstanceID='"
					+ escapeSql(vo.getInstanceID()) + "' ";
			// Runs only after the copy returns; a failed copy throws first and leaves the live
			// rows in place.
			db.performSql(delSql, cn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfBackUpGather", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("备份会办信息成功！");
        WfLog.log("eChain-会办",0,"备份会办信息成功！");
		return vo;

	}

	/**
	 * 重置会办的所有参与人，会办按新的参与人办理
	 * 
	 * @param vo
	 *            包含当前用户ID，流程实例编号，会办参与人（分号隔开）
	 * @param cn
	 *            数据库控制连接
	 */
	public GatherVO wfResetProcessor(GatherVO vo, Connection cn)
			throws Exception {
		// Refused input returns a new VO. In this call the caller's CurrentGatherUserList holds
		// the new participants, not a stored list.
		if (vo == null || vo.getInstanceID() == null
				|| vo.getInstanceID().trim().equals("")
				|| vo.getCurrentGatherUserList() == null
				|| vo.getCurrentGatherUserList().trim().equals("")
				|| cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办实例编号、会办参与人、数据库连接不能为空");
            WfLog.log("eChain-会办",4,"会办实例编号、会办参与人、数据库连接不能为空");
			return retObj;
		}

		String instanceID = vo.getInstanceID();
		String newCurrentGatherUserList = vo.getCurrentGatherUserList();
		// "U.a;b" becomes "a;b;", ready for the same coding as in initializeGather.
		newCurrentGatherUserList = removeUserFlag(newCurrentGatherUserList, ";");
		DbControl db = DbControl.getInstance(); // 获取数据库控制连接
		try {
			// 获取该会办实例的参与人
			vo = getGatherInstanceInfo(vo, cn);
			String oldCurrentGatherUserList = vo.getCurrentGatherUserList();
			String oldAllProcessor = vo.getAllProcessor();
			String gatherStartUserID = vo.getGatherStartUserID();
			String currentUserID = vo.getCurrentUserID();
			// 如果已经有人办理过了就不能重置参与人
			if (oldAllProcessor.split(";", -1).length > oldCurrentGatherUserList
					.split(";", -1).length) {
				vo.setSign(1);
				vo.setTip("该会办已经被办理过，不允许重置会办参与人！");
                WfLog.log("eChain-会办",4,"该会办已经被办理过，不允许重置会办参与人！");
				return vo;
			}
			// 只有会办发起人可以重置参与人
			if (currentUserID == null || !currentUserID.equals(gatherStartUserID)) {
				vo.setSign(1);
				vo.setTip("该用户没有重置会办参与人权限！");
                WfLog.log("eChain-会办",0,"该用户没有重置会办参与人权限！");
				return vo;
			}
			// 获取新的参与人名字列表
			String newAllProcessorName = userID2Name(newCurrentGatherUserList,
					";", cn);
			// 给新的会办参与人加上虚拟部门前缀，同发起会办
			String[] tmp = newCurrentGatherUserList.split(";");
			// Same limit as in initializeGather. Split drops the trailing empty element, so "a;b;"
			// counts 2 against the 14 codes.
			if (tmp.length > virtualDept.length) {
				vo.setSign(1);
				vo.setTip("会办参与人过多！会办参与人不能超过：" + virtualDept.length);
				WfLog.log("eChain-会办",4,"会办参与人过多！会办参与人不能超过："+virtualDept.length);
				return vo;
			}
			// Codes restart at "0A" by position, so the previous codes are discarded.
			newCurrentGatherUserList = "";
			for (int i = 0; i < tmp.length; i++) {
				newCurrentGatherUserList += virtualDept[i] + "_" + tmp[i] + ";";
			}
			// 更新会办属性
			Vector<Field> vec1 = new Vector<Field>();
			vec1.add(new Field("CurrentGatherUserList",
					newCurrentGatherUserList));
			// AllProcessor is set equal to the pending list again, so the count check above keeps
			// allowing resets until someone acts on the new list.
			vec1.add(new Field("AllProcessor", newCurrentGatherUserList));
			vec1.add(new Field("AllProcessorName", newAllProcessorName));

			db.doUpdate("wf_instance_gather_property", vec1, " InstanceID='"
					+ escapeSql(instanceID) + "' ", cn);
			// 更新VO
			vo.setAllProcessorName(newAllProcessorName);
			vo.setAllProcessor(newCurrentGatherUserList);
			vo.setCurrentGatherUserList(newCurrentGatherUserList);

		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackGatherRecord", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("重置会办参与人为：" + vo.getAllProcessorName() + " 成功");
        WfLog.log("eChain-会办",0,"重置会办参与人为：" + vo.getAllProcessorName() + " 成功");
		return vo;
	}

	/**
	 * 当会办退回给汇总人时，判断当前用户是否可以直接结束会办
	 * 
	 * @param vo
	 *            包含当前会办实例号
	 * @param cn
	 *            数据库连接
	 * @return GatherVO 可以结束则sign为0
	 * @throws Exception
	 */
	public GatherVO wfCheckIsFinishGather(GatherVO vo, Connection cn)
			throws Exception {
		if (vo == null || vo.getInstanceID() == null
				|| vo.getInstanceID().trim().equals("") || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办实例编号、数据库连接不能为空");
			return retObj;
		}

		try {
			DbControl db = DbControl.getInstance();
			String currentGatherUserList = null;
			// Reads only the live table, so a finished instance, whose row has moved to the END
			// table, throws the not-found exception rather than returning sign 0.
			String sql = "select CurrentGatherUserList from wf_instance_gather_property where InstanceID='"
					+ escapeSql(vo.getInstanceID()) + "' ";
			// 获取该会办
			Vector<Vector<String>> vecElement = db.performQuery(sql, cn);
			if (vecElement != null && vecElement.size() > 0) {
				Vector<String> vec = vecElement.get(0);
				currentGatherUserList = vec.get(0);
			} else {
				throw new Exception("不存在该会办信息，请检查传入的会办的实例号["
						+ vo.getInstanceID() + "]是否正确");
			}
			// 仍有会办参与人未办理
			if (currentGatherUserList != null
					&& !currentGatherUserList.trim().equals("")) {
				vo.setSign(1);
				vo.setTip("仍有会办参与人未办理");
				return vo;
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackGatherRecord", e);
			throw e;
		}
		vo.setSign(0);
		vo.setTip("所有会办参与人都已经办理完成");
		WfLog.log("eChain-会办",0,"判断是否可以结束会办:"
				+ ((vo.getCurrentGatherUserList() != null && vo
						.getCurrentGatherUserList().length() > 0) ? "不可以结束"
						: "可以结束"));
		return vo;
	}

	/**
	 * 从指定会办属性表中取出会办信息
	 * 
	 * @param vo
	 *            必须含有会办实例ID
	 * @param cn
	 *            数据库连接
	 * @return GatherVO 包括从数据库中取到的会办信息
	 * @throws Exception
	 */
	public GatherVO getGatherInstanceInfo(GatherVO vo, Connection cn)
			throws Exception {
		DbControl db = DbControl.getInstance();
		// A refusal returns a new VO with sign 1 instead of the caller's VO.
		if (vo == null || vo.getInstanceID() == null
				|| vo.getInstanceID().trim().equals("") || cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);
			retObj.setTip("会办实例编号、数据库连接不能为空");
            WfLog.log("eChain-会办",4,"会办实例编号、数据库连接不能为空");
			return retObj;
		}
		boolean isEnd = false;// 会办结束标记
		try {
			String sqlStr = "select bizseqno from wf_instance_gather_property where InstanceID='"
					+ escapeSql(vo.getInstanceID()) + "'";
			Vector<Vector> vecData = db.performQuery(sqlStr, cn);
			// A missing live row switches the lookup to the archive table, where the instance
			// lives after wfFinishGather.
			if (vecData.size() == 0) {
				isEnd = true;// 转换到历史库查询
			}

			String fields = "";
			if (!isEnd) {
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,"
						+ "GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,CurrentGatherUserList,"
						+ "AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, "
						+ "AllProcessorName ";
				sqlStr = "select " + fields
						+ " from wf_instance_gather_property where InstanceID='"
						+ escapeSql(vo.getInstanceID()) + "' ";
			} else {
				// The archive select has GatherEndTime where the live one has
				// CurrentGatherUserList, because the archive row stores no pending list.
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,"
						+ "GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,GatherEndTime,"
						+ "AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
				sqlStr = "select " + fields
						+ " from wf_gather_recordend where InstanceID='"
						+ escapeSql(vo.getInstanceID()) + "' ";
			}
			// Rows come back as maps and are read by upper-cased column names, so the map's keys
			// must be upper case. A column missing from the chosen select leaves its VO field
			// null, such as GatherEndTime for a live instance.
			vecData = db.performQueryMap(sqlStr, cn);
			if (vecData.size() > 0) {
				Map<String,String> mapRow = (Map) vecData.elementAt(0);
				vo.setInstanceID(mapRow.get("InstanceID".toUpperCase()));
				vo.setBeforeInstanceID(mapRow.get("BeforeInstanceID".toUpperCase()));
				vo.setMainInstanceID(mapRow.get("MainInstanceID".toUpperCase()));
				vo.setBizSeqNo(mapRow.get("BizSeqNo".toUpperCase()));
				vo.setMainNodeID(mapRow.get("MainNodeID".toUpperCase()));
				vo.setMainNodeName(mapRow.get("MainNodeName".toUpperCase()));
				vo.setMainJobName(mapRow.get("MainJobName".toUpperCase()));
				vo.setGatherStartUserID(mapRow.get("GatherStartUserID".toUpperCase()));
				vo.setGatherEndUserID(mapRow.get("GatherEndUserID".toUpperCase()));
				vo.setGatherTitle(mapRow.get("GatherTitle".toUpperCase()));
				vo.setGatherDesc(mapRow.get("GatherDesc".toUpperCase()));
				vo.setCurrentGatherUserList(mapRow.get("CurrentGatherUserList".toUpperCase()));
				vo.setAllProcessor(mapRow.get("AllProcessor".toUpperCase()));
				vo.setCurrentGatherProcessors(mapRow.get("CurrentGatherProcessors".toUpperCase()));
				vo.setGatherStartTime(mapRow.get("GatherStartTime".toUpperCase()));
				vo.setGatherStartUserName(mapRow.get("GatherStartUserName".toUpperCase()));
				vo.setGatherEndUserName(mapRow.get("GatherEndUserName".toUpperCase()));
				vo.setAllProcessorName(mapRow.get("AllProcessorName".toUpperCase()));
				vo.setGatherEndTime(mapRow.get("GatherEndTime".toUpperCase()));
			} else {					
					// Neither table has the instance, so this throws, and the catch logs and
					// rethrows.
					throw new Exception("不存在该会办信息，请检查传入的会办的实例号["
							+ vo.getInstanceID() + "]是否正确");
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		}
		// The passed VO is filled and returned, so its other fields, such as CurrentUserID, carry
		// over to the caller.
		vo.setSign(0);
		vo.setTip("获取会办实例" + vo.getInstanceID() + "成功");
        WfLog.log("eChain-会办",0,"获取会办实例" + vo.getInstanceID() + "成功");
		return vo;
	}

	/**
	 * 取出会办的痕迹信息，用以会办意见的查看
	 * 
	 * @param vo
	 *            仅需传入会办的实例号
	 * @param cn
	 *            数据库连接
	 * @return 操作痕迹列表
	 * @throws Exception
	 */
	public Vector<GatherActionVO> getGatherActions(GatherVO vo, Connection cn)
			throws Exception {

		DbControl db = DbControl.getInstance();
		if (vo == null || vo.getInstanceID() == null
				|| vo.getInstanceID().trim().equals("") || cn == null) {
			// Unlike the other lookups, bad input here throws rather than returning a sign.
			throw new Exception("会办实例编号、数据库连接不能为空");
		}

		Vector<GatherActionVO> retVec = new Vector<GatherActionVO>();
		String instanceID = vo.getInstanceID();
		String endSign = "";// 会办在结束运行时移入END表中
		try {
			String sqlStr = "select bizseqno from wf_instance_gather_property where InstanceID='"
					+ escapeSql(instanceID) + "'";
			Vector<Vector> vecData = db.performQuery(sqlStr, cn);
			// Same live-or-archive choice as in getGatherInstanceInfo: with no live row, the table
			// name gets the "END" suffix, giving wf_gather_action_recordEND.
			if (vecData.size() == 0) {
				endSign = "END";// 转换到历史库查询
			}

			String fields = ""
					+ "ActionID,InstanceID,MainInstanceID,MainNodeID,MainNodeName,"
					+ "TransActor,ActTime,ActionName, "
					+ "Suggest,memo,NextActorID,TransActorName ";
			// 取数据库中该会办信息
			sqlStr = "select " + fields + " from wf_gather_action_record"
					+ endSign + " where InstanceID='" + escapeSql(instanceID)
					+ "'  order by ActTime asc";
			vecData = db.performQuery(sqlStr, cn);

			// Each row's columns follow the select order, from index 0 for ActionID to 11 for
			// TransActorName. Rows arrive oldest first by ActTime.
			for (int i = 0; i < vecData.size(); i++) {
				Vector vec = vecData.elementAt(i);
				GatherActionVO obj = new GatherActionVO();
				obj.setActionID(((String) vec.get(0)));
				obj.setInstanceID(((String) vec.get(1)));
				obj.setMainInstanceID(((String) vec.get(2)));
				obj.setMainNodeID(((String) vec.get(3)));
				obj.setMainNodeName(((String) vec.get(4)));
				obj.setTransActor(((String) vec.get(5)));
				obj.setActTime(((String) vec.get(6)));
				obj.setActionName(((String) vec.get(7)));
				obj.setSuggest(((String) vec.get(8)));
				obj.setMemo(((String) vec.get(9)));
				obj.setNextActorID(((String) vec.get(10)));
				obj.setTransActorName(((String) vec.get(11)));
				retVec.add(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		}
		WfLog.log("eChain-会办",0,"取会办" + vo.getInstanceID() + "的操作痕迹与会办意见成功");
		return retVec;
	}

	/**
	 * 将ID加U.的前缀去除掉
	 */
	private String removeUserFlag(String userIDs, String split) {
		// Null or empty input is returned as is, so callers keep their own emptiness checks.
		if (userIDs == null || userIDs.equals("")) {
			return userIDs;
		} else if (split != null && !split.equals("")
				&& !split.equals("null")) {
			// Limit -1 keeps empty elements, and each element is stripped of one leading "U." and
			// followed by ";": "U.a;b" gives "a;b;", and "a;b;" gives "a;b;;". The separator is a
			// regular expression for String.split.
			String[] ids = userIDs.split(split, -1);
			String retStr = "";
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.startsWith("U.")) {
					retStr += id.substring(2) + ";";
				} else {
					retStr += id + ";";
				}
			}
			return retStr;
		} else {
			// With no usable separator, the whole value is treated as one ID: one leading "U." is
			// removed and a single trailing ";" is ensured, so "U.a" and "U.a;" both give "a;".
			if (userIDs.startsWith("U.")) {
				String userid = userIDs.substring(2);
				if (userid.endsWith(";")) {
					return userid;
				} else {
					return userid + ";";
				}
			} else {
				if (userIDs.endsWith(";")) {
					return userIDs;
				} else {
					return userIDs + ";";
				}
			}
		}
	}

	/**
	 * 转义SQL字符串中的单引号，null原样返回
	 */
	private String escapeSql(String value) {
		// Doubling quotes keeps a value inside the quoted literals that the SQL strings build, so
		// "o'k" becomes "o''k".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取会办人的姓名
	 * 
	 * @param userids
	 *            用户ID
	 * @param splitFlag
	 *            分隔符，为null或者空时，直接用userids来取用户
	 * @param cn
	 *            数据库连接
	 * @return 姓名
	 */
	protected String userID2Name(String userids, String splitFlag, Connection cn) {
		OrgIF orgIF = OrgFactory.getInstance().getOrgClass();

		String retNames = "";
		if (splitFlag == null || splitFlag.equals("")) {
			// Without a separator, the user model itself is concatenated, so the result is its
			// string form plus ";".
			return orgIF.getUserModel(userids, cn) + ";";
		} else {
			// Limit -1 keeps empty elements, such as the one after a trailing ";". Each element is
			// looked up after one leading "U." is removed.
			String[] ids = userids.split(splitFlag, -1);
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id.startsWith("U.")) {
					id = id.substring(2);
				}
				String name = orgIF.getUserModel(id, cn).getUsername();
				// Null or blank names are skipped, so the joined result can hold fewer names than
				// IDs.
				if (name != null && !name.trim().equals("")) {
					retNames += name + ";";
				}
			}
			// "A;B;" becomes "A;B"; when no name is found, the result is an empty string.
			if (retNames.endsWith(";")) {
				retNames = retNames.substring(0, retNames.length() - 1);
			}
			return retNames;
		}
	}

	/**
	 * 根据会办实例号与用户ID，获取该用户在该会办中的虚拟部门号
	 * 
	 * @param instanceID
	 *            会办实例号
	 * @param userid
	 *            用户ID
	 * @param cn
	 *            数据库连接
	 * @return 虚拟部门号
	 * @throws Exception
	 */
	private String getVirtualDept(String instanceID, String userid, Connection cn)
			throws Exception {
		// A null or empty user is returned unchanged without touching the database.
		if (userid == null || userid.equals("")) {
			return userid;
		}else {
			GatherVO vo = new GatherVO();
			vo.setInstanceID(instanceID);
			// Throws if the instance is in neither table. For an archived instance the pending
			// list is null, so only the handled list and the start and summary users are searched.
			vo = getGatherInstanceInfo(vo, cn);
			String startUserID = vo.getGatherStartUserID();
			String endUserID = vo.getGatherEndUserID();
			String currentGatherUserList = vo.getCurrentGatherUserList();
			String gatherProcessors = vo.getCurrentGatherProcessors();

			//寻找待办用户链中的记录
			if (currentGatherUserList!=null && currentGatherUserList.contains(userid+";")){
				String[] tmp = currentGatherUserList.split(";", -1);
				for (int i = 0; i < tmp.length; i++) {
					// Each entry is a two-character code, "_" and the ID, so substring(3) is the
					// ID and substring(0, 2) the code. The first matching entry wins when a
					// handover has shared a code.
					if (tmp[i].length() > 3 && tmp[i].substring(3).equals(userid)) {
						return tmp[i].substring(0, 2);
					}
				}
			}
			//如果在待办理用户中没有发现，则查询已办理者
			if (gatherProcessors != null && gatherProcessors.contains(userid+";")) {
				String[] tmp = gatherProcessors.split(";", -1);
				for (int i = 0; i < tmp.length; i++) {
					if (tmp[i].length() > 3 && tmp[i].substring(3).equals(userid)) {
						return tmp[i].substring(0, 2);
					}
				}
			}
			// Start and summary users not found in the participant lists get "AL".
			if (userid.equals(startUserID) || userid.equals(endUserID)) {
				return VIR_DEPT_ALL;
			}
		}
		// null means the user has no entry and is neither the start user nor the summary user.
		return null;
	}
}
