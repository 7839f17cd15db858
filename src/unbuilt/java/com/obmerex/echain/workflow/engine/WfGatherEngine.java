/*
 * Runs a joint-handling ("gather") task beside a main workflow: one live row in
 * wf_instance_gather_property holds the starter, the summarizer, a pending list and a processed
 * list, and every step adds a row to wf_gather_action_record through wfTrackGatherRecord. Lists
 * are strings of entries each ending in ';', and a participant entry is a two-character virtual
 * department code, '_' and the user id, so a participant's later actions and visible comments are
 * tied to its code. initializeGather creates the row; participants then call wfCompleteGather or
 * wfChangeGather, the starter may call wfResetProcessor only while nobody has acted, and the
 * summarizer calls wfFinishGather, which deletes the live row and archives it with its action
 * records into the END tables. The read methods fall back to those archive tables once the live
 * row is gone, and no method here commits or rolls back, so all writes belong to the caller's
 * connection.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.model.GatherActionVO;
import com.obmerex.echain.workflow.model.GatherVO;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

public class WfGatherEngine {
	/**
	 * Created eagerly when the class loads; the engine keeps no per-call fields, so the one
	 * instance is shared by all callers and all state lives in the database.
	 */
	private static WfGatherEngine gatherInstance = new WfGatherEngine();

	private WfGatherEngine() {}
	
	/**
	 * 获得WfGatherEngine单例对象
	 * @return WfGatherEngine
	 */
	public static WfGatherEngine getInstance() {
		return gatherInstance;
	}

	/**
	 * Each participant gets the code at its position in the submitted list, so the array length
	 * (14) is also the most participants a gather may have; every code is two characters, which is
	 * why entries are read as code = substring(0,2) and user id = substring(3).
	 */
	private static final String[] virtualDept = new String[] {"0A","0B","0C","0D","0E","0F","0G","0H","0I","0J","0K","0L","0M","0N"};
	/**
	 * Returned for the starter and the summarizer instead of a participant code, and stored on
	 * whole-gather action records; in getGatherActions a caller holding this code sees every
	 * record unfiltered.
	 */
	private static final String VIR_DEPT_ALL="AL";

	/**
	* 发起会办时,需要指定会办参与人,若没有会办的<b>汇总人</b>,就自动指定为<b>会办发起人</b>
	* @param vo 主流程实例号，当前节点号，会办发起人列表(比如user0001,user0002,user0003,),会办发起人名称(比如 张三,李四,王五,)，
	* 			当前节点下一办理人(比如user0004,user0005,),流程虚拟部门号，流程实例所属系统，流程实例编号；
	* 			如果会办此时无汇总人，在内部将设定为会办发起人,若无发起人或汇总人名称，系统会根据用户编号自动找名称
	* @param conn 数据库连接
	* @return GatherVO
	* @throws Exception
	*/
	public GatherVO initializeGather(GatherVO vo, Connection conn) throws Exception {
		// Failure is reported through sign 1 plus a tip on a fresh GatherVO rather than by
		// throwing; sign 0 means success throughout this class.
		if(vo == null || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办发起失败！GatherVO和数据库连接不能为空");
			WfLog.log("会办", 4, "会办发起失败！GatherVO和数据库连接不能为空");
			return retObj;
		} 
		Vector<Field> vecFields = new Vector<Field>();
		// An empty separator makes removeUserFlag treat the value as one id: it strips one leading
		// "U." and guarantees a trailing ';', which the next line cuts off again, e.g. "U.u1"
		// becomes "u1;" and then "u1".
		String gatherStartUserID = removeUserFlag(vo.getGatherStartUserID(),"");
		gatherStartUserID = (gatherStartUserID == null || gatherStartUserID.equals("")) ? gatherStartUserID : gatherStartUserID.substring(0,gatherStartUserID.length()-1);
		String gatherStartUserName = vo.getGatherStartUserName();
		// Each ';'-separated id loses its "U." prefix and gets its own ';', e.g. "U.a;b" becomes
		// "a;b;".
		String currentGatherUserList = removeUserFlag(vo.getCurrentGatherUserList(),";");		
		String gatherEndUserID = removeUserFlag(vo.getGatherEndUserID(),";");
		// Only the final ";" is cut; several ids stay joined by ";". A null or empty value is kept,
		// so the summarizer defaults to the starter below.
		if(gatherEndUserID != null && !gatherEndUserID.equals(""))
			gatherEndUserID = gatherEndUserID.substring(0,gatherEndUserID.length()-1);
		String gatherEndUserName = vo.getGatherEndUserName();
		
		try {
			if (gatherStartUserID == null || gatherStartUserID.trim().equals("")
					|| currentGatherUserList == null || currentGatherUserList.trim().equals(""))
			{
				vo.setTip("会办发起人、会办参与人不能为空！");
				vo.setSign(1);
				WfLog.log("eChain-会办", 4, "会办发起人、会办参与人不能为空！");
				return vo;
			}
			// String.split drops trailing empty strings, so "a;b;" counts as 2; more ids than
			// codes are rejected because each one needs a code.
			if(currentGatherUserList.split(";").length>virtualDept.length){
				vo.setTip("会办参与人过多！会办参与人不能超过："+virtualDept.length);
				vo.setSign(1);
				WfLog.log("eChain-会办", 4, "会办参与人过多！会办参与人不能超过："+virtualDept.length);
				return vo;
			}
			
			// The literal text "null" is treated the same as a missing name, and the name is then
			// looked up from the id.
			if (gatherStartUserName == null || gatherStartUserName.equals("") || gatherStartUserName.equals("null"))
			{
				gatherStartUserName = userID2Name(gatherStartUserID, ";", conn); 
			}
				
				
			// Falling back to the starter means wfFinishGather will only accept the starter when
			// no summarizer was given.
			if (gatherEndUserID == null || gatherEndUserID.trim().equals(""))
			{
				gatherEndUserID = gatherStartUserID;	
			}
			if (gatherEndUserName == null || gatherEndUserName.equals("") || gatherEndUserName.equals("null"))
			{
				gatherEndUserName = userID2Name(gatherEndUserID, ";", conn); 
			}
				
			
			
			// Keeps the list ';'-terminated so the prefixing loop below and later substring checks
			// see uniform entries.
			if (currentGatherUserList.split(";").length >= 1)
				if (!currentGatherUserList.endsWith(";")){
					currentGatherUserList = currentGatherUserList + ";";
				}
				
			// This generated id becomes the gather's InstanceID, the key every other method uses
			// to find the row.
			String instanceID = new UNIDProducer().getUNID();
			// Names are resolved from the bare ids before the codes are added, because userID2Name
			// looks ids up as they stand.
			String allProcessorName = userID2Name(currentGatherUserList,";",conn);
			String newCurrentGatherUserList = "";
			// Codes are given by position, e.g. "a;b;" becomes "0A_a;0B_b;"; the same coded text
			// is stored as the pending list and as the full roster AllProcessor, which
			// wfResetProcessor later compares against.
			String[] tmp = currentGatherUserList.split(";");
			for(int i=0;i<tmp.length;i++){
				newCurrentGatherUserList += virtualDept[i]+"_"+tmp[i] +";";
			}
			vecFields.add(new Field("InstanceID",instanceID));
			vecFields.add(new Field("BeforeInstanceID",vo.getBeforeInstanceID()));
			vecFields.add(new Field("MainInstanceID",vo.getMainInstanceID()));
			vecFields.add(new Field("BizSeqNo",vo.getBizSeqNo()));
			vecFields.add(new Field("MainNodeID",vo.getMainNodeID()));
			vecFields.add(new Field("MainNodeName",vo.getMainNodeName()));
			vecFields.add(new Field("MainJobName",vo.getMainJobName()));
			vecFields.add(new Field("GatherStartUserID",gatherStartUserID));
			vecFields.add(new Field("GatherStartUserName",gatherStartUserName));
			vecFields.add(new Field("GatherEndUserID",gatherEndUserID));
			vecFields.add(new Field("GatherEndUserName",gatherEndUserName));
			vecFields.add(new Field("GatherTitle",vo.getGatherTitle()));
			vecFields.add(new Field("GatherDesc",vo.getGatherDesc()));
			vecFields.add(new Field("CurrentGatherUserList", newCurrentGatherUserList));
			vecFields.add(new Field("AllProcessor",newCurrentGatherUserList));
			vecFields.add(new Field("AllProcessorName", allProcessorName));
			// The processed list starts empty; wfCompleteGather and wfChangeGather append coded
			// entries to it.
			vecFields.add(new Field("CurrentGatherProcessors", ""));
			vecFields.add(new Field("GatherStartTime", DatetimeUtils.getNowDateTimeString()));
			vecFields.add(new Field("sysid", vo.getSysid()));
			
			DbControl.getInstance().doInsert("wf_instance_gather_property",vecFields,conn);

			vo.setInstanceID(instanceID);
			// The returned VO carries the uncoded roster, not the coded text written to the table.
			vo.setAllProcessor(currentGatherUserList);
			vo.setAllProcessorName(allProcessorName);

			// Logged with the all-users code, so the opening record is not tied to any
			// participant's code.
			wfTrackGatherRecord(vo, "new",VIR_DEPT_ALL, conn);
			
			// Only a gather linked to a main workflow instance notifies an extension: the main
			// instance is looked up through the VO's own connection to get its workflow id, and
			// that workflow's extension class receives startGather.
			if(vo.getMainInstanceID() != null && vo.getMainInstanceID().length() > 0){
				WorkFlowClient wfc = WorkFlowClient.getInstance();
				EVO evo = new EVO();
				evo.setInstanceID(vo.getMainInstanceID());
				evo.setConnection(vo.getConnection());
				evo = wfc.getInstanceInfo(evo);
				AppExtFactory.getInstance().getAppExtClass(evo.getWFID()).startGather(vo,null);
			}
		} catch (Exception e) {
			// The failure is logged and rethrown unchanged; the row may already be inserted, and
			// undoing it is left to whoever owns the connection.
			WfLog.runtimeException(this, "initializeGather", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("【"+vo.getGatherStartUserName()+"】发起会办成功,会办参与人："+ vo.getAllProcessorName());
		WfLog.log("eChain-会办", 0, vo.getGatherStartUserID()+ "发起会办成功,会办参与人："+ vo.getAllProcessorName());
		return vo;
	}

	/**
	 * 实现会办的提交；会办参与人提交会办意见给会办汇总人。
	 * @param vo  会办参与人 CurrentUserID,会办实例编号 InstanceID
	 * @param conn  数据库连接
	 * @return GatherVO
	 * @throws Exception
	 */
	public GatherVO wfCompleteGather(GatherVO vo, Connection conn) throws Exception {
		if(vo == null || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办发起失败！GatherVO和数据库连接不能为空");
			WfLog.log("eChain-会办", 4, "会办发起失败！GatherVO和数据库连接不能为空");
			return retObj;
		} 
		String currentUserID = vo.getCurrentUserID();
		String instanceID = vo.getInstanceID();

		DbControl db = DbControl.getInstance();
		String selSql = "";  
		Vector vec = null;  

		try {
			// The literal text "null" is rejected as a user id here as well as null or blank.
			if (currentUserID == null || currentUserID.trim().equals("")||currentUserID.equals("null") || instanceID == null || instanceID.trim().equals("")) {
				vo.setTip("会办提交失败！\n当用户编号，数据库连接不能为空");
				vo.setSign(1);
				WfLog.log("eChain-会办", 4, "会办提交失败！\n当用户编号，数据库连接不能为空");
				return vo;
			}
			// Reloads the gather to find the caller's code: a pending participant gets its own
			// code, the starter or summarizer gets "AL", and anyone else gets null, so the
			// permission check below fails for them.
			String virDeptNo = getVirtualDept(instanceID,currentUserID,conn);
			
			// Ids are embedded in the SQL text after sqlLiteral doubles any single quotes.
			selSql = "select BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName, \t"
					+"MainJobName,GatherStartUserID,GatherEndUserID,GatherTitle,GatherDesc,\t"
					+"CurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime from wf_instance_gather_property where InstanceID='"
					+ sqlLiteral(instanceID)+ "'";
			vec = db.performQuery(selSql, conn);
			// Column positions below follow the order of the select list above; the row must exist
			// in the live table.
			Vector<String> vecElement = (Vector) vec.get(0);
			String beforeInstanceId = vecElement.get(0);
			String mainInstanceID = vecElement.get(1);
			String bizSeqNo = vecElement.get(2);
			String mainNodeID = vecElement.get(3);
			String mainNodeName = vecElement.get(4);
			String mainJobName = vecElement.get(5);
			String gatherStartUserID = vecElement.get(6);
			String gatherEndUserID = vecElement.get(7);
			String gatherTitle = vecElement.get(8);
			String gatherDesc = vecElement.get(9);
			String currentGatherUserList = vecElement.get(10);
			String allProcessor = vecElement.get(11);
			String currentGatherProcessors = vecElement.get(12);
			String gatherStartTime = vecElement.get(13);
			
			// Permission means the caller's own coded entry, e.g. "0B_u2", is still pending; the
			// starter and summarizer resolve to "AL_" entries, which are never put in the pending
			// list by this class.
			if (currentGatherUserList == null || !StringUtils.isPartOf(currentGatherUserList,virDeptNo+"_"+currentUserID, ";")) {
				vo.setSign(1);
				vo.setTip("当前用户" + currentUserID + " 没有权限处理该会办");
				return vo; 
			}		
			// Moves the caller's entry from pending to processed, e.g. pending "0A_a;0B_b;" with b
			// completing leaves pending "0A_a;" and processed "0B_b;".
			currentGatherUserList = StringUtils.delSubStr2(currentGatherUserList,virDeptNo+"_"+currentUserID,";");
			// A processed list stored as null or as the text "null" is started fresh instead of
			// appended to.
			if(currentGatherProcessors != null && !currentGatherProcessors.equals("null")){
				currentGatherProcessors = currentGatherProcessors + virDeptNo+"_"+currentUserID+";";
			}else{
				currentGatherProcessors =  virDeptNo+"_"+currentUserID+";";
			}
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("CurrentGatherUserList", currentGatherUserList));
			vecFields.add(new Field("CurrentGatherProcessors", currentGatherProcessors));
			db.doUpdate("wf_instance_gather_property", vecFields, " InstanceID='"
					+ sqlLiteral(instanceID) + "' ", conn);

			// The stored row is copied into the VO so the action record and the extension see the
			// full gather, not just the two ids the caller supplied.
			vo.setBeforeInstanceID(beforeInstanceId);
			vo.setMainInstanceID(mainInstanceID);
			vo.setBizSeqNo(bizSeqNo);
			vo.setMainNodeID(mainNodeID);
			vo.setMainNodeName(mainNodeName);
			vo.setMainJobName(mainJobName);
			vo.setGatherStartUserID(gatherStartUserID);
			vo.setGatherEndUserID(gatherEndUserID);
			vo.setGatherTitle(gatherTitle);
			vo.setGatherDesc(gatherDesc);
			vo.setCurrentGatherUserList(currentGatherUserList);
			vo.setAllProcessor(allProcessor);
			vo.setCurrentGatherProcessors(currentGatherProcessors);
			vo.setGatherStartTime(gatherStartTime);
			// Logged with the caller's code so the comment is visible to that code's holders in
			// getGatherActions.
			wfTrackGatherRecord(vo, "complete", virDeptNo,conn);
			if(vo.getMainInstanceID() != null && vo.getMainInstanceID().length() > 0){
				WorkFlowClient wfc = WorkFlowClient.getInstance();
				EVO evo = new EVO();
				evo.setInstanceID(vo.getMainInstanceID());
				evo.setConnection(vo.getConnection());
				evo = wfc.getInstanceInfo(evo);
				AppExtFactory.getInstance().getAppExtClass(evo.getWFID()).submitGather(vo,null);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfCompleteGather", e);
			throw e;
		}

		/***** 返回信息 *****/
		OrgClass org = OrgClass.getInstance();
		vo.setSign(0);
		vo.setTip("【"+ org.getUserNameByUserID(vo.getCurrentUserID(), conn)+ "】于" + DatetimeUtils.getNowDateTimeString() + "提交会办给汇总人："+ org.getUserNameByUserID(vo.getGatherEndUserID(), conn));
		WfLog.log("eChain-会办", 0, vo.getCurrentUserID() + " 提交会办意见，提交会办给汇总人："+vo.getGatherEndUserID());
		return vo;
	}

	/**
	 * 进行<b>会办转办处理</b>
	 * @param vo GatherVO
	 * @param conn 数据库连接
	 * @return GatherVO
	 * @throws Exception
	 */
	public GatherVO wfChangeGather(GatherVO vo, Connection conn) throws Exception {	
		if(vo == null || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("结束转办失败！GatherVO和数据库连接不能为空");
			WfLog.log("eChain-会办", 4, "结束转办失败！GatherVO和数据库连接不能为空");
			return retObj;
		} 
		DbControl db = DbControl.getInstance();
		Vector<Field> vecFields = new Vector<Field>();
		String strSql = null;
		String instanceID = null;
		String currentUserID = null;
		String nextUsers = null;
		Vector vec = null;
		try {
			instanceID = vo.getInstanceID();
			currentUserID = vo.getCurrentUserID();
			// Here the list field carries the input: the users to whom the caller hands over its
			// place.
			nextUsers = vo.getCurrentGatherUserList();

			if (instanceID == null || instanceID.trim().equals("")|| currentUserID == null || currentUserID.trim().equals("")|| nextUsers == null || nextUsers.trim().equals("")) {
				GatherVO retObj = new GatherVO();
				retObj.setSign(1);retObj.setTip("结束转办失败！流程实例号、当前用户、下一办理人不能为空");
				WfLog.log("eChain-会办", 4, "结束转办失败！流程实例号、当前用户、下一办理人不能为空");
				return retObj;
			}

			// Same code lookup and permission rule as wfCompleteGather: only a pending participant
			// may hand over.
			String virDeptNo = getVirtualDept(instanceID,currentUserID,conn);
			strSql = "select MainInstanceID,MainNodeID,MainNodeName, CurrentGatherUserList,CurrentGatherProcessors from wf_instance_gather_property where InstanceID='"
					+ sqlLiteral(instanceID) + "'";
			vec = db.performQuery(strSql, conn);
			Vector<String> vecElement = (Vector) vec.get(0);
			String mainInstanceID = vecElement.get(0);
			String mainNodeID = vecElement.get(1);
			String mainNodeName = vecElement.get(2);
			String currentGatherUserList = vecElement.get(3);
			String currentGatherProcessors = vecElement.get(4);
			if (currentGatherUserList == null || !StringUtils.isPartOf(currentGatherUserList,virDeptNo+"_"+currentUserID, ";")) {
				vo.setSign(1);
				vo.setTip("当前用户" + currentUserID + " 没有权限处理该会办");
				return vo;
			}

			//当前用户从未办列表中删除，将其加入已办列表
			if(currentGatherProcessors != null && currentGatherProcessors.length() > 0){
				currentGatherProcessors = currentGatherProcessors + virDeptNo+"_"+currentUserID+";";
			}else{
				currentGatherProcessors = virDeptNo+"_"+currentUserID+";";
			}
			currentGatherUserList = StringUtils.delSubStr2(currentGatherUserList,virDeptNo+"_"+currentUserID, ";");

			//再将下一步列表转入未办列表
			String[] nextUserArr = removeUserFlag(nextUsers,";").split(";");
			for(int i=0;i<nextUserArr.length;i++){
				currentGatherUserList = currentGatherUserList + virDeptNo+"_"+nextUserArr[i]+";";
			}

			vecFields.add(new Field("CurrentGatherUserList", currentGatherUserList));
			vecFields.add(new Field("CurrentGatherProcessors", currentGatherProcessors));
			db.doUpdate("wf_instance_gather_property", vecFields, " InstanceID='"
					+ sqlLiteral(instanceID) + "' ", conn);

			// The VO temporarily holds the raw handover list so the "change" action record names
			// the new handlers as next actors; the stored coded list replaces it once the record
			// is written.
			vo.setCurrentGatherUserList(nextUsers);
			vo.setMainInstanceID(mainInstanceID);
			vo.setMainInstanceID(mainInstanceID);
			vo.setMainNodeID(mainNodeID);
			vo.setMainNodeName(mainNodeName);
			wfTrackGatherRecord(vo, "change", virDeptNo,conn);
			vo.setCurrentGatherUserList(currentGatherUserList);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfGatherChange", e);
			throw e;
		}

		OrgClass org = OrgClass.getInstance();
		vo.setSign(0);
		vo.setTip("【"+ org.getUserNameByUserID(currentUserID,conn)+ "】于" + DatetimeUtils.getNowDateTimeString() + "将任务提交给："+ org.getUserNameByUserID(nextUsers,conn));
		WfLog.log("eChain-会办", 0, "【" + currentUserID+ "】于" + DatetimeUtils.getNowDateTimeString()
						+ "将任务提交给：" + nextUsers);
		return vo;
	}

	/**
	 * 完成会办并返回会办信息<p>用户完成会办(办结)操作,该操作主要用于将会办事务结束,一般用于会办汇总人调用该方法。此时系统处理方式为：</p>
	 * <p>1)记录用户会办意见：用户[当前用户]办结会办,并将会办信息转入历史</p>
	 * <p>2)返回会办信息</p>
	 * @param vo 用户ID  instanceID 会办实例号
	 * @param conn 数据库连接
	 * @return GatherVO 
	 * @throws Exception
	 */
	public GatherVO wfFinishGather(GatherVO vo, Connection conn) throws Exception {
		
		if(vo == null || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("结束会办失败！GatherVO和数据库连接不能为空");
			WfLog.log("eChain-会办", 4, "结束会办失败！GatherVO和数据库连接不能为空");
			return retObj;
		} 
		String currentUserID = vo.getCurrentUserID();
		String instanceID = vo.getInstanceID();
		DbControl db = DbControl.getInstance();
		String selSql = "";  
		Vector vec = null;
		try {
			if (currentUserID == null || currentUserID.trim().equals("")|| instanceID == null || instanceID.trim().equals("")) {
				vo.setTip("结束失败！\n当用户编号，数据库连接不能为空");
				vo.setSign(1);
				WfLog.log("eChain-会办", 4, "结束失败！\n当用户编号，数据库连接不能为空");
				return vo;
			}

			selSql = "select BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName, \tMainJobName,GatherStartUserID,GatherEndUserID,GatherTitle,GatherDesc, \tCurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime,GatherStartUserName, \tGatherEndUserName,AllProcessorName from wf_instance_gather_property where InstanceID='"
					+ sqlLiteral(instanceID) + "' ";
			vec = db.performQuery(selSql, conn);
			// Unlike wfCompleteGather, a missing live row is answered with sign 1 and a tip
			// instead of an index error.
			if(vec == null || vec.size() <= 0){
				GatherVO retObj = new GatherVO();
				retObj.setSign(1);
				retObj.setTip("不存在该会办信息，请检查传入的会办的实例号["+vo.getInstanceID()+"]是否正确");
				WfLog.log("eChain-会办", 4, "不存在该会办信息，请检查传入的会办的实例号["+vo.getInstanceID()+"]是否正确");
				return retObj;
			}
			Vector<String> vecElement = (Vector) vec.get(0);
			
			String gatherEndUserID = vecElement.get(7);
			// Only the summarizer may finish, compared without case; this method does not itself
			// require the pending list to be empty, which wfCheckIsFinishGather reports.
			if (gatherEndUserID == null|| !gatherEndUserID.equalsIgnoreCase(currentUserID)) {
				vo.setTip(currentUserID+ "没有权限结束该会办");
				vo.setSign(1);
				return vo;
			}
			
			// Every stored column is copied into the VO before the row is deleted, because the
			// archive insert in wfBackUpGather is built from the VO.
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
			
			// Order matters: the live row is deleted first, the "finish" record is written with an
			// explicit "AL" so no code lookup on the deleted row is needed, and only then does
			// wfBackUpGather move all action records, including this one, into the END table.
			db.doDelete("wf_instance_gather_property", " InstanceID='"+ sqlLiteral(instanceID) + "'", conn);
			wfTrackGatherRecord(vo, "finish",VIR_DEPT_ALL, conn);
			wfBackUpGather(vo, conn);
			// Same extension notification pattern as initializeGather, here calling endGather
			// after the archive is written.
			if(vo.getMainInstanceID() != null && vo.getMainInstanceID().length() > 0){
				WorkFlowClient wfc = WorkFlowClient.getInstance();
				EVO evo = new EVO();
				evo.setInstanceID(vo.getMainInstanceID());
				evo.setConnection(vo.getConnection());
				evo = wfc.getInstanceInfo(evo);
				AppExtFactory.getInstance().getAppExtClass(evo.getWFID()).endGather(vo,null);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfFinishGather", e);
			throw e;
		}

		OrgClass org = OrgClass.getInstance();
		vo.setSign(0);
		vo.setTip("【" + org.getUserNameByUserID(vo.getCurrentUserID(),conn)+ "】于 " + DatetimeUtils.getNowDateTimeString() + "办结会办成功");
		WfLog.log("eChain-会办", 0, currentUserID + "办结会办成功");
		return vo;
	}
	
	/**
	 * 保存会办操作痕迹
	 * @param vo
	 * @param operation 操作类型：new、finish、reset、change，其他视为完成当前节点
	 * @param virtualDeptNo 虚拟部门号，为空时根据当前用户查找
	 * @param conn
	 * @return GatherVO
	 * @throws Exception
	 */
	protected GatherVO wfTrackGatherRecord(GatherVO vo, String operation,String virtualDeptNo, Connection conn)
			throws Exception {
		
		// Unlike the public methods, this failure is not logged, only returned.
		if(vo == null || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办操作痕迹保留失败！GatherVO和数据库连接不能为空");
			return retObj;
		} 
		GatherActionVO actionVO =  vo.getGatherActionVO();
		if(actionVO == null)
			actionVO = new GatherActionVO();
		String currentUserID = vo.getCurrentUserID();
		// A blank code is looked up from the instance; callers in this class always pass one.
		if(virtualDeptNo==null || virtualDeptNo.trim().equals("")){
			virtualDeptNo = getVirtualDept(vo.getInstanceID(),currentUserID,conn);
		}
		String action = null;
		String nextUserID = null;
		

		// The acting user's name is resolved once and used both in the message text and in
		// TransActorName.
		String currentUserName = vo.getCurrentUserID() == null ? "" : userID2Name(vo.getCurrentUserID(),";",conn);
		
		try {
			// The operation picks the message and NextActorID: "new" and "change" point to the
			// list in the VO, "finish" and any other value (such as "complete") to the summarizer,
			// and "reset" to the starter.
			if (operation != null && operation.equalsIgnoreCase("new")) {//发起
				action = "【"+ currentUserName + "】于"+ DatetimeUtils.getNowDateTimeString() + "发起新会办，"+ "会办办理人员：" + userID2NameStrong(vo.getAllProcessor(), ";", conn);
				nextUserID = vo.getCurrentGatherUserList();
			} else if (operation != null && operation.equalsIgnoreCase("finish")) {//完成会办
				action = "【" + currentUserName+ "】于" + DatetimeUtils.getNowDateTimeString()+ "办结会办，并将会办提交给"+ "汇总人："+ userID2NameStrong(vo.getGatherEndUserID(), ";", conn);
				nextUserID = vo.getGatherEndUserID();
			} else if (operation != null&& operation.equalsIgnoreCase("reset")) { // reset
				action = "【" + currentUserName + "】于"+ DatetimeUtils.getNowDateTimeString() + "重置会办办理人："
						+ vo.getAllProcessorName();
				nextUserID = vo.getGatherStartUserID();
			} else if (operation != null&& operation.equalsIgnoreCase("change")) { // change
				nextUserID = vo.getCurrentGatherUserList();
				action = "【" + currentUserName + "】于"+ DatetimeUtils.getNowDateTimeString() + "将任务交办给："
						+ userID2NameStrong(nextUserID, ";", conn);
			} else {
				action = "【" + currentUserName + "】于"+ DatetimeUtils.getNowDateTimeString()
						+ "完成当前节点，将会办提交给"
						+ "汇总人："+userID2NameStrong(vo.getGatherEndUserID(), ";", conn);
				nextUserID = vo.getGatherEndUserID();
			}
			
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("ActionID", new UNIDProducer().getUNID()));
			vecFields.add(new Field("InstanceID", vo.getInstanceID()));
			vecFields.add(new Field("MainInstanceID", vo.getMainInstanceID()));
			vecFields.add(new Field("MainNodeID", vo.getMainNodeID()));
			vecFields.add(new Field("MainNodeName", vo.getMainNodeName()));
			vecFields.add(new Field("TransActor", vo.getCurrentUserID()));
			vecFields.add(new Field("TransActorName",currentUserName));
			vecFields.add(new Field("ActTime", DatetimeUtils
					.getNowDateTimeString()));
			vecFields.add(new Field("ActionName", action));
			// Missing comment fields are stored as "-" rather than null.
			vecFields.add(new Field("Suggest",actionVO.getSuggest()==null?"-":actionVO.getSuggest()));
			vecFields.add(new Field("CommentType",actionVO.getCommentType()==null?"-":actionVO.getCommentType()));
			vecFields.add(new Field("CommentLevel",actionVO.getCommentLevel()==null?"-":actionVO.getCommentLevel()));
			vecFields.add(new Field("VirtualDeptNo",virtualDeptNo==null?"":virtualDeptNo));
			// removeUserFlag strips "U." prefixes and leaves a ';'-terminated list; a null next
			// actor stays null.
			vecFields.add(new Field("NextActorID", removeUserFlag(nextUserID,
							";")));
			// The system id comes from the VO as given by the caller.
			vecFields.add(new Field("sysid", vo.getSysid()));
			DbControl db = DbControl.getInstance();
			db.doInsert("wf_gather_action_record", vecFields, conn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfTrackGatherRecord", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("记录会办操作痕迹成功");
		return vo;
	}

	/**
	 * 将结束的会办信息备份
	 * @param vo 会办信息
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	private GatherVO wfBackUpGather(GatherVO vo, Connection conn) throws Exception {

		try {
			DbControl db = DbControl.getInstance();
			Vector<Field> vecFields = new Vector<Field>();
			vecFields.add(new Field("InstanceID", vo.getInstanceID()));
			vecFields.add(new Field("BeforeInstanceID", vo.getBeforeInstanceID()));
			vecFields.add(new Field("MainInstanceID", vo.getMainInstanceID()));
			vecFields.add(new Field("BizSeqNo", vo.getBizSeqNo()));
			vecFields.add(new Field("MainNodeID", vo.getMainNodeID()));
			vecFields.add(new Field("MainNodeName", vo.getMainNodeName()));
			vecFields.add(new Field("MainJobName", vo.getMainJobName()));
			vecFields.add(new Field("GatherStartUserID", vo.getGatherStartUserID()));
			vecFields.add(new Field("GatherStartUserName", vo.getGatherStartUserName()));
			vecFields.add(new Field("GatherEndUserID", vo.getGatherEndUserID()));
			vecFields.add(new Field("GatherEndUserName", vo.getGatherEndUserName()));
			vecFields.add(new Field("GatherTitle", vo.getGatherTitle()));
			vecFields.add(new Field("GatherDesc", vo.getGatherDesc()));
			vecFields.add(new Field("AllProcessor", vo.getAllProcessor()));
			vecFields.add(new Field("AllProcessorName", vo.getAllProcessorName()));
			vecFields.add(new Field("CurrentGatherProcessors", vo.getCurrentGatherProcessors()));
			vecFields.add(new Field("GatherStartTime", vo.getGatherStartTime()));
			vecFields.add(new Field("GatherEndTime", DatetimeUtils.getNowDateTimeString()));
			vecFields.add(new Field("sysid", vo.getSysid()));

			// The archive row has no pending-list column; getGatherInstanceInfo reads
			// GatherEndTime instead of the pending list when it falls back to this table.
			db.doInsert("wf_gather_RecordEnd",vecFields, conn);

			// The insert-select copies whole rows, so wf_gather_action_recordEND must have the
			// same column layout as wf_gather_action_record; the copy runs before the delete so no
			// record is lost between them.
			String backSql = "insert into wf_gather_action_recordEND select * from wf_gather_action_record where "
					+ " InstanceID='" + sqlLiteral(vo.getInstanceID())+ "' ";

			db.performSql(backSql, conn);

			String delSql = "delete from wf_gather_action_record where InstanceID='"
					+ sqlLiteral(vo.getInstanceID())+ "' ";

			db.performSql(delSql, conn);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfBackUpGather", e);
			throw e;
		}

		// The tip set here is overwritten by wfFinishGather's own success tip.
		vo.setSign(0);
		vo.setTip("备份会办信息成功！");
		WfLog.log("eChain-会办", 0, "备份会办信息成功！");
		return vo;
	}
	/**
	 * 重置当前会办办理人，去掉未能参与会办的人，或者根据需要增加会办参与人。
	 * 该方法用于由会办发起人增加或修改会办的参与人。<p>在重置人员时,需要注意如果已经有人办理会办了,而重置人员时将该办理人去掉了,则也不能重置会办办理人。
	 * @param vo GatherVO 需要设置会办实例编号(InstanceID)和修改的会办办理人列表(CurrentGatherUserList)
	 * @param conn 数据库连接
	 * @return GatherVO
	 * @throws Exception
	 */	
	public GatherVO wfResetProcessor(GatherVO vo, Connection conn)
	throws Exception {
		if(vo == null || vo.getInstanceID() == null || vo.getInstanceID().trim().equals("") 
				|| vo.getCurrentGatherUserList() == null || vo.getCurrentGatherUserList().trim().equals("")|| conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办实例编号、会办参与人、数据库连接不能为空");
			WfLog.log("eChain-会办", 4, "会办实例编号、会办参与人、数据库连接不能为空");
			return retObj;
		}  
		
		String instanceID = vo.getInstanceID();
		// Normalized before the VO is reloaded below, because the reload overwrites the VO's list
		// with the stored one.
		String newCurrentGatherUserList = removeUserFlag(vo.getCurrentGatherUserList(),";");
		DbControl db = DbControl.getInstance();
		try {
			// The reload fills the VO from the live row, or from the archive if finished;
			// CurrentUserID is not among the fields it sets, so the caller's value survives for
			// the permission check.
			vo = getGatherInstanceInfo(vo,conn);
			String oldCurrentGatherUserList = vo.getCurrentGatherUserList();
			String oldAllProcessor = vo.getAllProcessor();
			String gatherStartUserID = vo.getGatherStartUserID();
			String currentUserID = vo.getCurrentUserID();
			
			// Someone has acted once the roster has more entries than the pending list, e.g.
			// roster "0A_a;0B_b;" (2) against pending "0B_b;" (1) is rejected; a finished gather
			// reads a null pending list, counts 0 and is rejected too.
			if(oldAllProcessor.split(";").length > (oldCurrentGatherUserList == null || oldCurrentGatherUserList.equals("") ? 0 : oldCurrentGatherUserList.split(";").length)){
				vo.setSign(1);
				vo.setTip("该会办已经被办理过，不允许重置会办参与人！");
				WfLog.log("eChain-会办",4, "该会办已经被办理过，不允许重置会办参与人！");
				return vo;
			}
			
			// Only the starter may reset participants, compared case-sensitively.
			if (currentUserID == null || !currentUserID.equals(gatherStartUserID)) {
				vo.setSign(1);
				vo.setTip("该用户没有重置会办参与人权限！");
				WfLog.log("eChain-会办",0, "该用户没有重置会办参与人权限！");
				return vo;
			}

			String newAllProcessorName = userID2Name(newCurrentGatherUserList,";",conn);
			String conCurrentGatherUserList = "";
			String[] tmp = newCurrentGatherUserList.split(";");
			if(tmp.length>virtualDept.length){
				vo.setSign(1);
				vo.setTip("会办参与人过多！会办参与人不能超过："+virtualDept.length);
				WfLog.log("eChain-会办", 4, "会办参与人过多！会办参与人不能超过："+virtualDept.length);
				return vo;
			}
			// Codes are handed out again from "0A" by new position, exactly as in
			// initializeGather, and both pending list and roster are replaced; the processed list
			// is left unchanged.
			for(int i=0;i<tmp.length;i++){
				conCurrentGatherUserList += virtualDept[i]+"_"+tmp[i]+";";
			}
			
			Vector<Field> vec = new Vector<Field>();
			vec.add(new Field("CurrentGatherUserList",conCurrentGatherUserList));
			vec.add(new Field("AllProcessor",conCurrentGatherUserList));
			vec.add(new Field("AllProcessorName",newAllProcessorName));
			db.doUpdate("wf_instance_gather_property",vec," InstanceID='"+ sqlLiteral(instanceID) + "' ",conn);
			
			vo.setAllProcessorName(newAllProcessorName); 
			// The VO is given the uncoded lists, matching what initializeGather returns.
			vo.setAllProcessor(newCurrentGatherUserList); 
			vo.setCurrentGatherUserList(newCurrentGatherUserList);
		} catch (Exception e) {
			WfLog.runtimeException(this, "wfResetProcessor", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("重置会办参与人为："+ vo.getAllProcessorName()+ " 成功");
		WfLog.log("eChain-会办", 0, "重置会办参与人为："+ vo.getAllProcessorName()+ " 成功");
		return vo;
	}

	/**
	 * 给定会办的实例号，判断该会办的当前办理人员的是否为空，为空就可以完成会办 
	 * @param vo  
	 * @param conn 数据库连接
	 * @return GatherVO
	 * @throws Exception
	 */
	public GatherVO wfCheckIsFinishGather(GatherVO vo, Connection conn) throws Exception {
		if(vo==null || vo.getInstanceID() == null || vo.getInstanceID().trim().equals("") || conn == null){
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办实例编号、数据库连接不能为空");
			return retObj;
		} 
		try {
			DbControl db = DbControl.getInstance();
			String currentGatherUserList = null;

			vo = getGatherInstanceInfo(vo,conn);
			currentGatherUserList = vo.getCurrentGatherUserList();
			
			// Sign 1 means someone is still pending and sign 0 that nobody is; a finished gather
			// is read from the archive, which has no pending list, so it reports sign 0.
			if (currentGatherUserList != null && !currentGatherUserList.trim().equals("")) {
				vo.setSign(1);
				vo.setTip("仍有会办参与人未办理");
				return vo;
			} else {
				vo.setSign(0);
				vo.setTip("所有会办参与人都已经办理完成");
			}

		} catch (Exception e) {
			WfLog.runtimeException(this, "wfCheckIsFinishGather", e);
			throw e;
		}

		// The log repeats the same decision from the VO's list.
		WfLog.log("eChain-会办", 0, 
					"判断是否可以结束会办:"+ (vo.getCurrentGatherUserList() != null && vo.getCurrentGatherUserList().length() > 0? "不可以结束" : "可以结束"));
		return vo;
	}

	/**
	 * 获取会办相关基本信息
	 * @param vo 会办实例号
	 * @param cn  数据库连接
	 * @return GatherVO 返回会办相关基本信息的vo
	 * @throws Exception
	 */
	public GatherVO getGatherInstanceInfo(GatherVO vo, Connection cn)
			throws Exception {
		DbControl db = DbControl.getInstance();
		
		// Invalid input returns a new VO, not the caller's, so callers that reassign the result
		// lose their own fields on this path.
		if(vo == null || vo.getInstanceID() == null || vo.getInstanceID().trim().equals("")
				|| cn == null) {
			GatherVO retObj = new GatherVO();
			retObj.setSign(1);retObj.setTip("会办实例编号、数据库连接不能为空");
			WfLog.log("eChain-会办", 4, "会办实例编号、数据库连接不能为空");
			return retObj;
		}

		try {
			boolean isEnd = false ;
			// The first query only tests whether the live row exists; an empty result switches the
			// read to the archive table.
			String sqlStr = "select bizseqno from wf_instance_gather_property where InstanceID='"+ sqlLiteral(vo.getInstanceID()) + "'";
			Vector vecData = db.performQuery(sqlStr,cn);
			
			if(vecData.size() == 0){
				isEnd = true ;
			}
				
			String fields = "";
			
			if(!isEnd){
				// The live row has no end time and the archive has no pending list, so whichever
				// column is not selected is left null on the VO.
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,CurrentGatherUserList," +
				"AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
				sqlStr = "select "+fields+" from wf_instance_gather_property where InstanceID='"
				+ sqlLiteral(vo.getInstanceID()) + "' ";
			}else{
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID, GatherEndUserID,GatherTitle," +
				"GatherDesc,GatherEndTime,AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
				sqlStr = "select "+fields+" from wf_gather_recordend where InstanceID='"+ sqlLiteral(vo.getInstanceID()) + "' ";
			}
			// performQuery2 yields rows as maps, looked up here by upper-cased column names.
			vecData = db.performQuery2(sqlStr,cn);

			// Missing in both tables is the one case reported by throwing rather than by sign 1.
			if (vecData.size() <= 0)
				throw new Exception("不存在该会办信息，请检查传入的会办的实例号["+vo.getInstanceID()+"]是否正确");

			Map<String,String> mapRow = (Map)vecData.elementAt(0);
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
		} catch (Exception e) {
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		}

		vo.setSign(0);
		vo.setTip("获取会办实例"+vo.getInstanceID()+"成功");
		WfLog.log("eChain-会办", 0, "获取会办实例"+vo.getInstanceID()+"成功");
		return vo;
	}

	/**
	 * 获取给定人员的会办的操作痕迹和会办意见.
	 * @param vo CurrentUserID 会办的当前用户
	 * @param cn 数据库连接
	 * @return  Vector  返回包含GatherActionVO的操作痕迹和会办意见
	 * @throws Exception
	 */
	public Vector<GatherActionVO> getGatherActions(GatherVO vo, Connection cn) throws Exception {
		DbControl db = DbControl.getInstance();
		if(vo == null || vo.getInstanceID() == null || vo.getInstanceID().trim().equals("")){
			throw new Exception("会办实例编号不能为空");
		}
		if(vo.getCurrentUserID() == null || vo.getCurrentUserID().trim().equals("")){
			throw new Exception("当前用户不能为空");
		}
		if(cn == null){
			throw new Exception("数据库连接不能为空");
		}
		
		GatherActionVO actionVO =  vo.getGatherActionVO();
		if(actionVO == null)
			actionVO = new GatherActionVO();
		Vector<GatherActionVO> retVec = new Vector<GatherActionVO>();
		String instanceID = vo.getInstanceID();
		String commentType = actionVO.getCommentType();
		String endSign = "";

		
		try {
			String sqlStr = "select bizseqno from wf_instance_gather_property where InstanceID='"+ sqlLiteral(instanceID) + "'";
			Vector vecData = db.performQuery(sqlStr,cn);
			// With no live row the query targets wf_gather_action_recordEND, formed by appending
			// "END" to the table name.
			if(vecData.size() == 0){
				endSign = "END" ;
			}
			// The caller's code decides visibility: "AL" sees everything; a participant sees
			// records with its own code or with CommentLevel '0'; an uninvolved user gets null,
			// which sqlLiteral passes through and concatenation turns into 'null', so in practice
			// only CommentLevel '0' records match.
			String deptNo = getVirtualDept(instanceID,vo.getCurrentUserID(),cn);
						
			String fields = "ActionID,InstanceID,MainInstanceID,MainNodeID,MainNodeName,TransActor,ActTime,ActionName, Suggest,memo,NextActorID,TransActorName,CommentType,CommentLevel,VirtualDeptNo ";
			String whereSql = " where InstanceID='"+ sqlLiteral(instanceID) + "' ";
			// An optional comment-type filter narrows the records further.
			if(commentType != null && !commentType.trim().equals("")){
				whereSql += " and CommentType='"+sqlLiteral(commentType)+"'";
			}
			if(!VIR_DEPT_ALL.equals(deptNo)){
				whereSql += " and (VirtualDeptNo='"+sqlLiteral(deptNo)+"' or CommentLevel='0')";
			}
			// Records come back oldest first.
			sqlStr = "select "+fields+" from wf_gather_action_record"+endSign+whereSql+"  order by ActTime asc";

			vecData = db.performQuery(sqlStr,cn);
			// Column indexes follow the order of the fields string above.
			for (int i = 0; i < vecData.size(); i++) {
				Vector vec = (Vector) vecData.elementAt(i);
				GatherActionVO obj = new GatherActionVO();
				obj.setActionID((String) vec.get(0));
				obj.setInstanceID((String) vec.get(1));
				obj.setMainInstanceID((String) vec.get(2));
				obj.setMainNodeID((String) vec.get(3));
				obj.setMainNodeName((String) vec.get(4));
				obj.setTransActor((String) vec.get(5));
				obj.setActTime((String) vec.get(6));
				obj.setActionName((String) vec.get(7));
				obj.setSuggest((String) vec.get(8));
				obj.setMemo((String) vec.get(9));
				obj.setNextActorID((String) vec.get(10));
				obj.setTransActorName((String) vec.get(11));
				obj.setCommentType((String) vec.get(12));
				obj.setCommentLevel((String) vec.get(13));
				obj.setVirtualDeptNo((String) vec.get(14));
				retVec.add(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getGatherInstanceInfo", e);
			throw e;
		}

		WfLog.log("eChain-会办", 0, "取会办"+vo.getInstanceID()+"的操作痕迹与会办意见成功");
		return retVec;
	}
	
	/**
	 * 获取会办的执行状态
	 * @param vo GatherVO
	 * @param cn 数据库连接
	 * @return   String 返回状态
	 * @throws Exception
	 */
	public String getGatherStatus(GatherVO vo, Connection cn)throws Exception {
		DbControl db = DbControl.getInstance();
		if(vo == null || vo.getInstanceID() == null || vo.getInstanceID().trim().equals("")){
			throw new Exception("会办实例编号不能为空");
		}
		if(vo.getCurrentUserID() == null || vo.getCurrentUserID().trim().equals("")){
			throw new Exception("当前用户不能为空");
		}
		if(cn == null){
			throw new Exception("数据库连接不能为空");
		}

		String instanceID = vo.getInstanceID();
		StringBuffer sb = new StringBuffer();

		try {
			String sqlStr = "select bizseqno from wf_instance_gather_property where InstanceID='"	+ sqlLiteral(instanceID) + "'";
			Vector vecData = db.performQuery(sqlStr, cn);
			
			// Three possible answers: finished, all participants done (handed to the summarizer),
			// or one "department / current handler" entry per pending user.
			if (vecData.size() == 0) {
				return "该会办已办结" ;
			}

			sqlStr = "select CurrentGatherUserList from wf_instance_gather_property where InstanceID='"+ sqlLiteral(instanceID) + "' ";

			vecData = db.performQuery(sqlStr, cn);
			
			Vector vecRow = (Vector) vecData.elementAt(0);
			String currentGatherUserList = (String) vecRow.elementAt(0);
			
			if(currentGatherUserList == null || currentGatherUserList.trim().equals(""))
				return "该会办已提交到会办汇总人！";
			
			String[] userList = currentGatherUserList.split(";");
			for(int i=0;i<userList.length;i++){
				String userid = userList[i];
				// Coded entries such as "0A_u1" lose their three-character code before the user
				// lookup; other entries are used as they stand.
				if(userid.matches("0[A-Z]_\\S*")){
					userid = userid.substring(3);
				}
				OrgIF org = OrgFactory.getInstance().getOrgClass();
				UserModel um = org.getUserModel(userid, cn);
				String userName = um==null?"":um.getUsername();
				// A user not found yields empty names instead of an error, and the org lookup is
				// then given an empty id.
				OrgModel om = org.getOrgModel(um==null?"":um.getOrgid(), cn);
				String orgName = om==null?"":om.getOrgname();
				sb.append("部门："+orgName+"   当前处理人："+userName+";");
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getGatherStatus", e);
			throw e;
		}

		WfLog.log("eChain-会办", 0, "查看会办："+vo.getInstanceID()+"状态成功");
		return sb.toString();
	}
	
	/**
	 * 去掉用户编号前的"U."标识，并以分号结尾
	 * @param userIDs  原始的用户id
	 * @param split  分隔符
	 * @return 新信息
	 */
	private String removeUserFlag(String userIDs,String split){
		// Null and empty input come back unchanged, so callers keep their own null or blank
		// checks.
		if(userIDs == null || userIDs.equals(""))
			return userIDs;
		// A blank separator or the text "null" selects the single-value mode: one leading "U." is
		// stripped and a ';' is appended if missing.
		if(split == null || split.equals("") || split.equals("null")){
			if(userIDs.startsWith("U.")){
				String userid = userIDs.substring(2);
				if(userid.endsWith(";"))
					return userid;
				return userid+";";
			}else{
				if(userIDs.endsWith(";"))
					return userIDs;
				return userIDs+";";
			}
		}else{
			// In list mode each piece loses a leading "U." and is followed by ';', e.g. "U.a;b"
			// gives "a;b;"; split drops trailing empty pieces but keeps inner ones, so "a;;b"
			// gives "a;;b;".
			String[] ids = userIDs.split(split);
			String retStr = "";
			for(int i=0;i<ids.length;i++){
				String id = ids[i];
				if(id.startsWith("U.")){
					retStr +=id.substring(2)+";";
				}else{
					retStr +=id+";";
				}
			}
			return retStr;
		}
	}
	
	/**
	 * 将值中的单引号转义，用于拼接SQL字符串常量
	 * @param value 原始值
	 * @return 转义后的值
	 */
	private static String sqlLiteral(String value){
		// Doubling quotes lets a value be placed inside '...' in SQL text, e.g. "O'Neil" becomes
		// "O''Neil"; null is returned as null.
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * 将用户编号转化成用户名
	 * @param cn 数据库连接
	 */
	protected String userID2Name(String userids,String splitFlag, Connection cn){
		OrgIF orgIF = OrgFactory.getInstance().getOrgClass();
		String retNames = "";
		
		// Every caller in this class passes ';', so the loop below is the path in use.
		if(splitFlag == null || splitFlag.equals("")){
			return orgIF.getUserModel(userids, cn)+";";
		}
		
		String[] ids = userids.split(splitFlag);
		// Unknown users and blank names are skipped silently, and names are joined by ';' without
		// a trailing one, e.g. "u1;x;u2;" with x unknown gives "Name1;Name2".
		for(int i=0;i<ids.length;i++){
			String id = ids[i];
			if(id.startsWith("U.")){
				String userid = id.substring(2);
				UserModel user = orgIF.getUserModel(userid,cn);
				if(user == null)
					continue;
				String name = user.getUsername();
				if(name != null && !name.trim().equals("")){
					retNames += name +";";
				}
			}else{
				UserModel user = orgIF.getUserModel(id,cn);
				if(user == null)
					continue;
				String name = user.getUsername();
				if(name != null && !name.trim().equals("")){
					retNames += name + ";";
				}
			}
		}
		if(retNames.endsWith(";"))
			retNames = retNames.substring(0,retNames.length()-1);
		return retNames;
	}
	
	/**
	 * 将用户编号转化成 部门名/用户名
	 * @param cn 数据库连接
	 */
	private String userID2NameStrong(String userids,String splitFlag, Connection cn){
		OrgIF orgIF = OrgFactory.getInstance().getOrgClass();
		String retNames = "";
		
		// Every caller in this class passes ';' here too.
		if(splitFlag == null || splitFlag.equals("")){
			return orgIF.getUserModel(userids, cn)+";";
		}
		String[] ids = userids.split(splitFlag);
		for(int i=0;i<ids.length;i++){
			String id = ids[i];
			if(id.startsWith("U.")){
				id = id.substring(2);	
			}
			// A user found without an org still yields an entry with an empty org part, e.g.
			// "/Name"; users without a name are skipped.
			UserModel um = orgIF.getUserModel(id, cn);
			String userName = um==null?"":um.getUsername();
			OrgModel om = orgIF.getOrgModel(um==null?"":um.getOrgid(), cn);
			String orgName = om==null?"":om.getOrgname();
			if(userName != null && !userName.trim().equals("")){
				retNames += orgName+"/"+userName +";";
			}
		}
		if(retNames.endsWith(";"))
			retNames = retNames.substring(0,retNames.length()-1);
		return retNames;
	}
	
	/**
	 * 根据用户编号，实例号找到所在的虚拟部门；
	 * 会办发起人和汇总人返回"AL"，参与人返回其编号前缀(0A~0N)，找不到时返回null
	 * @param instanceID
	 * @param userid
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	private String getVirtualDept(String instanceID,String userid, Connection cn) throws Exception{
		// Null or empty ids are returned as they are, so callers receive null or "".
		if(userid == null || userid.equals("")) return userid;
		GatherVO vo = new GatherVO();
		vo.setInstanceID(instanceID);
		// Reads the live row, or the archive once finished; an instance missing from both makes
		// this throw.
		vo = getGatherInstanceInfo(vo,cn);
		String startUserID = vo.getGatherStartUserID();
		String endUserID = vo.getGatherEndUserID();
		String currentGatherUserList = vo.getCurrentGatherUserList();
		String gatherProcessors = vo.getCurrentGatherProcessors();
		// The starter and summarizer are matched first, so they get "AL" even if they also appear
		// in a participant list.
		if(userid.equals(startUserID)||userid.equals(endUserID)) return VIR_DEPT_ALL;
		// Pending entries are searched before processed ones; the entry whose id after the code
		// equals the id yields its two-character code, e.g. "0B_u2" gives "0B".
		if(currentGatherUserList!=null && currentGatherUserList.contains(userid+";")){
			String[] tmp = currentGatherUserList.split(";");
			for(int i=0;i<tmp.length;i++){
				if(tmp[i].length()>3 && tmp[i].substring(3).equals(userid))
					return tmp[i].substring(0,2);
			}
		}
		if(gatherProcessors!=null && gatherProcessors.contains(userid+";")){
			String[] tmp = gatherProcessors.split(";");
			for(int i=0;i<tmp.length;i++){
				if(tmp[i].length()>3 && tmp[i].substring(3).equals(userid))
					return tmp[i].substring(0,2);
			}
		}
		// Null means the user holds no code in this gather; permission checks then fail because no
		// "null_" entry exists.
		return null;
	}
	
	public static void main(String[] args){
		// Checks a sample coded entry against the same pattern getGatherStatus uses to strip
		// codes; it prints true.
		String s = "0A_U000000336";
		System.out.println(s.matches("0[A-Z]_\\S*"));
	}
}
