/*
 * Serves the gather (会办) workflow by listing a user's gather items with paged SQL and passing
 * start, submit, finish, inspect, check, reset and change requests to WfGatherEngine. Every public
 * method follows one connection rule. It uses the connection already held by the GatherVO, or else
 * borrows one from DbControl. When it borrowed the connection, it commits if autocommit is off,
 * rolls back on failure and frees the connection. Starting a gather also writes a trace row to
 * wf_node_action_record. Listed rows become GatherVO objects through setGatherVO.
 */
package com.obmerex.echain.workflow.gather;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.OrgClass;
import com.obmerex.echain.workflow.engine.WfGatherEngine;
import com.obmerex.echain.workflow.engine.worklist.PageCtrl;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

/**
 * Has no fields, so all state travels in the GatherVO argument, including the optional connection
 * that decides who commits and releases it.
 */
public class WfGatherImpl implements IWfGather{
	public WfGatherImpl() {
	}
	
	//会办代办事项
	@SuppressWarnings("unchecked")
	public Vector getUserGatherTodoWorkList(GatherVO vo,String flag){
		// Builds one WHERE clause from flag and counts the matching rows. It then fetches one page
		// ordered by GatherStartTime and wraps each row in a GatherVO that also carries the total
		// count. Errors are logged and not thrown, so a failure gives the caller an empty or
		// partly filled vector.
		long startTime = System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"会办待办事项getUserGatherTodoWorkList(),CurrentUserID:"+CurrentUserID);
		Vector resultVec = new Vector();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// bClose is false when the caller supplied the connection; in that case this method
		// neither frees the connection nor clears it from the VO.
		boolean bClose = true;
		GatherVO obj = null;
		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			//用户ID拼入SQL前转义单引号
			String safeUserID = CurrentUserID == null ? null : CurrentUserID.replace("'", "''");
			//取得WORKLIST列表
			String fields = "";
			String whereStr = "";
			String tableStr = "";
			// Flags 4 and 5 read the finished-gather table, which is queried for GatherEndTime
			// instead of CurrentGatherUserList. Every other flag, including null, reads the live
			// property table.
			if(flag != null && (flag.equals("4") || flag.equals("5"))){
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID," +
						" GatherEndUserID,GatherTitle,GatherDesc,GatherEndTime,AllProcessor,CurrentGatherProcessors,GatherStartTime," +
						" GatherStartUserName, GatherEndUserName, AllProcessorName ";
				tableStr = "wf_gather_RecordEnd"; //已完成
			}else{
				fields = "InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID," +
						" GatherEndUserID,GatherTitle,GatherDesc,CurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime," +
						" GatherStartUserName, GatherEndUserName, AllProcessorName ";
				tableStr = "wf_instance_gather_property";
			}
			//会办列表的每项形如 0A_用户ID; ，'___' 对应团队前缀
			if(flag!=null && flag.equals("0")){			//发起的会办
				// Flag 0 matches only gathers the current user started.
				whereStr = " GatherStartUserID='"+safeUserID+"' ";
			}else if(flag!=null && flag.equals("1")){	//参与人的会办
				// The two LIKE patterns match the user as the first entry or as an entry after a
				// semicolon. For the list 0A_u1;0B_u2; and user u2, '___u2;%' fails and
				// '%;___u2;%' matches ';0B_u2;'. Being the end user also qualifies, but gathers
				// the user started are excluded.
				whereStr = " (CurrentGatherUserList like '___" + safeUserID + ";%' or CurrentGatherUserList like '%;___" + safeUserID + ";%' or GatherEndUserID='" + safeUserID + "') " +
						"and GatherStartUserID<>'"+safeUserID+"' ";  //其他会办
			}else if(flag!=null && flag.equals("2")){	//发起人的会办
				// Same rows as flag 0, with an explicit not-null test on the starter column.
				whereStr = " GatherStartUserID='"+safeUserID+"' and GatherStartUserID is not null ";
			}else if(flag!=null && flag.equals("3")){	//参与人的会办
				// Flag 3 tests the current-processor list instead of the gather user list, using
				// the same first-or-later entry patterns.
				whereStr  = " (CurrentGatherProcessors like '___" + safeUserID + ";%' or CurrentGatherProcessors like '%;___" + safeUserID + ";%') ";
			}else if(flag!=null && flag.equals("4")){	//已结束的会办
				// Flag 4 runs against the finished-gather table chosen above, so it lists ended
				// gathers the user started.
				whereStr  = " GatherStartUserID='"+safeUserID+"'";
			}else{
				// Flag 5, unknown flags and null land here. SQL AND binds tighter than OR, so the
				// starter exclusion applies only to the GatherEndUserID test, not to the two
				// processor patterns.
				whereStr  = " (CurrentGatherProcessors like '___" + safeUserID + ";%' or CurrentGatherProcessors like '%;___" + safeUserID + ";%') or (GatherEndUserID='" + safeUserID + "' and GatherStartUserID<>'"+safeUserID+"') ";
			}
			//开始查询
			Vector countVec = db.performQuery("select count(*) from " + tableStr + " where " + whereStr, cn);
			Vector vecRow = (Vector) countVec.elementAt(0);
			int totalRow = Integer.parseInt((String) vecRow.elementAt(0));
			int fromRow = vo.getFromRow();
			int toRow = vo.getToRow();
			// When toRow is not above fromRow, a default window is used: fromRow 1 with toRow 0
			// becomes 1 to 20.
			if(toRow<=fromRow){
				toRow = fromRow + 19;
			}
			// PageCtrl wraps the table, fields and WHERE clause into a paged statement for the
			// requested row range.
			String sqlStr = PageCtrl.getPageCtrlSql(tableStr, fields, whereStr, "order by GatherStartTime", fromRow, toRow);
			Vector vecData = db.performQueryMap(sqlStr, cn);
			Map mapRow;
			for (int i = 0; i < vecData.size(); i++) {
				mapRow = (Map) vecData.elementAt(i);

				obj = setGatherVO(mapRow);
				// Every returned VO repeats the same totalRow, so a caller can size the pager from
				// any element.
				obj.setTotalRow(totalRow);
				resultVec.addElement(obj);
			}
			WfLog.log(0, "查询结果集，用时:"+(System.currentTimeMillis()-startTime)+"毫秒;查询记录数："+vecData.size());
		} catch (Exception e) {
			// The exception is only logged; execution continues to the finally block and returns
			// the rows collected so far.
			WfLog.runtimeException(this, "getUserGatherTodoWorkList", e);
		} finally {
			// Only a connection borrowed here is freed; the VO's connection is cleared so it does
			// not keep a freed handle.
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：会办待办事项getUserGatherTodoWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return resultVec;
	}
	
	//发起新会办
	public GatherVO initializeGather(GatherVO vo) throws WFException {
		// Passes the new gather to the engine. When the engine's result has sign 0, it records who
		// started the gather, when, and with which participants in the parent instance's action
		// trace.
		long startTime = System.currentTimeMillis();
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
				// Storing the borrowed connection in the VO lets the engine run on this same
				// connection and transaction.
				vo.setConnection(cn);
			}
			// The engine may return a different VO object, and the trace, the log and the finally
			// block all use the returned one.
			vo = we.initializeGather(vo, cn);
			// The trace row is written only for sign 0; any other sign skips it but still reaches
			// the commit below.
			if(vo.getSign()==0){
				//写痕迹文件
				String appName =  "会办";
				String actionName = "";
				// Builds text of the form "<starter name> 于 <now> 发起会办，会办参与人:<names>", resolving
				// the starter's name on the same connection.
				actionName = OrgClass.getInstance().getUserNameByUserID(vo.getGatherStartUserID(), cn)+ 
					" 于 "+ DatetimeUtils.getNowDateTimeString() + 
					" 发起"+appName + "，" + appName + "参与人:" + vo.getAllProcessorName();
				// Caps the trace text: a 350-character text becomes its first 295 characters plus
				// "...", 298 characters in all.
				if(actionName.length()>300){
					actionName = actionName.substring(0,295)+"...";
				}
				Vector<Field> vecFields = new Vector<Field>();
				// Each trace row gets a fresh unique ID as its key.
				vecFields.addElement(new Field("NodeActionID", new UNIDProducer().getUNID()));
				// The trace is filed under the parent instance and node, and the gather instance
				// ID appears only inside NextNodeName.
				vecFields.addElement(new Field("InstanceID", vo.getMainInstanceID()));		//父实例ID
				vecFields.addElement(new Field("NodeID", vo.getMainNodeID()));				//父实例节点ID
				vecFields.addElement(new Field("NodeName", vo.getMainNodeName()));			//父实例节点名字
				vecFields.addElement(new Field("TransActor", vo.getGatherStartUserID()));
				vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
				vecFields.addElement(new Field("ActionName", actionName));			//痕迹信息
				vecFields.addElement(new Field("NextNodeID", "hb_gather"));
				vecFields.addElement(new Field("NextNodeName", "发起会办-"+vo.getInstanceID()));
				// SendTo is capped in the same way: an AllProcessor value over 200 characters
				// keeps 195 characters and gets "..." added, 198 in all.
				vecFields.addElement(new Field("SendTo", vo.getAllProcessor().length()>200?vo.getAllProcessor().substring(0,195)+"...":vo.getAllProcessor()));
				db.doInsert("wf_node_action_record", vecFields, cn);
			}
			// Commits only a connection this method owns and only when autocommit is off. A
			// caller-supplied connection is left for the caller to commit.
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			// Rollback follows the same ownership and autocommit rule, so work on a caller's
			// connection is never rolled back here.
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "initializeGather", e);
			// The cause is wrapped in WFException so callers see one checked exception type.
			throw new WFException(e);
		} finally {
			// The borrowed connection is freed whether the work succeeded or failed.
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：发起新会办，提交工作任务initializeGather(),会办发起人："+vo.getGatherStartUserID()
				+";" + "会办参与人："+vo.getAllProcessorName()
				+",用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	//提交会办
	public GatherVO wfCompleteGather(GatherVO vo) throws WFException {
		// Hands the gather to the engine's completion step under the shared connection rule. The
		// log line then reports the end user and current processors taken from the VO the engine
		// returned.
		long startTime = System.currentTimeMillis();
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
			vo = we.wfCompleteGather(vo, cn);
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：提交会办给汇总人wfCompleteGather(),会办汇总人："+vo.getGatherEndUserID()
				+";"+"会办参与人："+vo.getCurrentGatherProcessors()+"用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	//结束会办
	public GatherVO wfFinishGatherJob(GatherVO vo) throws WFException {
		// Closes the gather through the engine's wfFinishGather under the same connection, commit
		// and rollback handling as the other operations.
		long startTime = System.currentTimeMillis();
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
			vo =  we.wfFinishGather(vo, cn);
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：结束会办wfFinishGatherJob()完成，用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	//获取会办实例
	public GatherVO getGatherInstanceInfo(GatherVO vo) throws WFException {
		// Reads the gather instance through the engine. Although it only reads, it still takes the
		// commit path when it owns the connection.
		long startTime = System.currentTimeMillis();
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
			vo = we.getGatherInstanceInfo(vo, cn);
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取会办实例getGatherInstanceInfo()完成，用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	//获取会办痕迹信息
	public Vector<GatherActionVO> getGatherActions(GatherVO vo) throws WFException {
		// Returns the engine's trace vector as is; the VO passed in is not replaced, only its
		// connection field is set and cleared.
		long startTime = System.currentTimeMillis();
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
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取会办痕迹信息getGatherActions()完成，用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return retVec;
	}
	//检测是否具备结束会办条件
	public GatherVO wfCheckIsFinishGather(GatherVO vo) throws WFException {
		// The engine's verdict on whether the gather can be finished comes back inside the
		// returned VO.
		long startTime = System.currentTimeMillis();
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
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：判断是否可以结束会办wfCheckIsFinishGather()完成，用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	
	//重置会办参与人
	public GatherVO wfResetProcessor(GatherVO vo) throws WFException {
		// Replaces the participant set through the engine, and the log then prints the
		// AllProcessor value after the reset.
		long startTime = System.currentTimeMillis();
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
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：重置会办参与人wfResetProcessor()完成，重置后会办参与人："+vo.getAllProcessor()+"用时:"+(System.currentTimeMillis()-startTime)+"毫秒");
		return vo;
	}
	
	//会办销毁与修改
	public GatherVO wfChangeGather(GatherVO vo) throws WFException {
		// The time value is read but discarded, and no completion line is logged for this
		// operation, unlike the others.
		System.currentTimeMillis();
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
			if(bClose && !WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit) {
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
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
					vo.setConnection(null);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		return vo;
	}
	/**
	 * Looks each column up under its upper-cased name, so the row maps from performQueryMap must
	 * use upper-case keys.
	 */
	private GatherVO setGatherVO(Map<String,String> mapRow) {
		GatherVO vo = new GatherVO();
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
		// Columns missing from the selected field list are not in the map, which leaves their
		// properties null. That is CurrentGatherUserList for flags 4 and 5, and GatherEndTime for
		// every other flag.
		vo.setCurrentGatherUserList(mapRow.get("CurrentGatherUserList".toUpperCase()));
		vo.setAllProcessor(mapRow.get("AllProcessor".toUpperCase()));
		vo.setCurrentGatherProcessors(mapRow.get("CurrentGatherProcessors".toUpperCase()));
		vo.setGatherStartTime(mapRow.get("GatherStartTime".toUpperCase()));
		vo.setGatherStartUserName(mapRow.get("GatherStartUserName".toUpperCase()));
		vo.setGatherEndUserName(mapRow.get("GatherEndUserName".toUpperCase()));
		vo.setAllProcessorName(mapRow.get("AllProcessorName".toUpperCase()));
		vo.setGatherEndTime(mapRow.get("GatherEndTime".toUpperCase()));
		return vo;
	}
}
