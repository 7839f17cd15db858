/*
 * Records the life of workflow instances in tracking tables and reads it back. When an instance
 * starts, a row is inserted into wf_main_record; node rows in wf_node_record are then inserted or
 * reopened as the flow moves on. wfTrackNodeRecordEnd closes or suspends a node and calls
 * wfTrackUpdateNodeReord, which appends an action row and then ties pending comments to that
 * action through updateActionIDToComment. wfTrackWholeRecordEnd writes a final node row, copies
 * every row of the instance into the matching END tables and deletes the live rows. The write
 * methods use the caller's Connection, then log and rethrow any failure. The read methods open and
 * free their own connection, log failures, and look in the live tables before the END tables.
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
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 *  This class is responsible for providing all the methods that will be needed to manage
 *  the information saved in the wf_main_record,wf_node_record,wf_node_action_record table
 *
 */
public class WfTrack
{
    /**
     * Created eagerly when the class loads. The class declares no instance fields, so this shared
     * instance carries no state between calls.
     */
    private static WfTrack _instance = new WfTrack();
    private WfTrack()
    {
	}
	
	/**
	 * Every caller gets the same instance; the private constructor means no other instance can be
	 * made.
	 */
	public static WfTrack getInstance()
	{
		return _instance;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil. A null stays null, and when concatenated into SQL it becomes the
	 * text null.
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * generate wf_main_record record when business starts workflow
	 * @param vo
	 * @param wwp 
	 * @param cn
	 * @return                 plan end time of the workflow
	 * @throws Exception 
	 */
	public String wfTrackInitializeUNID(EVO vo, VO_wf_whole_property wwp,Connection cn) throws Exception
	{
		// Builds one insert for wf_main_record from the business vo and the template properties.
		// The return value is the plan end time that was computed, or an empty string when neither
		// the vo nor the template supplies one.
		String InstanceID = vo.getInstanceID();
		String orgid = vo.getOrgid();
		// Stays empty when the vo gives no plan end time and template notification is not enabled;
		// both WFNotificationTime and WFPlanEndTime are then written as an empty string.
		String WFPlanEndTime = "";
        DbControl db = DbControl.getInstance();
        try
        {
            // One timestamp serves as both WFStartTime and the base for every relative duration
            // below, so the start time and the derived plan end time agree.
            String nowtime = DatetimeUtils.getNowDateTimeString();
            OrgClass orgclass = OrgClass.getInstance();
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field( "bizseqno", vo.getBizseqno() ) );
            // Customer and parent-instance fields are added only when non-empty, so an empty value
            // leaves the column out of the insert instead of writing an empty string.
            if( vo.getCustID() != null && vo.getCustID().length() > 0 )
            	vecFields.addElement( new Field( "custID", vo.getCustID() ) );
            if( vo.getCustName() != null && vo.getCustName().length() > 0 )
            	vecFields.addElement( new Field( "custName", vo.getCustName() ) );
            if( vo.getMainInstanceID() != null && vo.getMainInstanceID().length() > 0 )
            	vecFields.addElement( new Field( "MainInstanceID", vo.getMainInstanceID() ) );
            if( vo.getMainNodeID() != null && vo.getMainNodeID().length() > 0 )
            	vecFields.addElement( new Field( "MainNodeID", vo.getMainNodeID() ) );
            vecFields.addElement(new Field("WFStartTime",nowtime));
            // New instances start with WFStatus "0", which wfTrackWholeRecordEnd later changes to
            // "1". WFType "0" marks a template instance; the free-router insert uses "1".
            vecFields.addElement(new Field("WFStatus", "0"));
            vecFields.addElement(new Field("WFType", "0"));
            vecFields.addElement(new Field("WFID", wwp.WFID));
            // Names go through gb2iso before storage; the readers in this class undo that with
            // iso2gb when they return them.
            vecFields.addElement(new Field("WFName", StringUtils.gb2iso(wwp.WFName)));
            vecFields.addElement(new Field("WFSign", wwp.WFSign));
            vecFields.addElement(new Field("AppName", StringUtils.gb2iso(wwp.WFAppName)));
            vecFields.addElement(new Field("AppID", wwp.WFAppID));
            // Admin and reader lists are converted through OrgClass.convertPersonsList_str using
            // the instance org id and the caller's connection before they are stored.
            vecFields.addElement(new Field("WFAdmin", orgclass.convertPersonsList_str(orgid,wwp.WFAdmin,cn)));
            vecFields.addElement(new Field("WFReaders", orgclass.convertPersonsList_str(orgid,wwp.WFReaders,cn)));
            vecFields.addElement(new Field("WFAgent", wwp.WFAgent));
            vecFields.addElement(new Field("WFChange", wwp.WFChange));
            vecFields.addElement(new Field("WFAgain", wwp.WFAgain));
            vecFields.addElement(new Field("WFRecall", wwp.WFRecall));
            vecFields.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
            vecFields.addElement(new Field("WFHangup", wwp.WFHangup));
            vecFields.addElement(new Field("WFWake", wwp.WFWake));
            vecFields.addElement(new Field("WFJump", wwp.WFJump));
            // A plan end time from the vo takes priority over the template, but only when it is
            // longer than one character.
            if(vo.getWFPlanEndTime()!=null&&vo.getWFPlanEndTime().length()>1)
	        {
	            // A 19-character value is stored as an absolute time. Any other value is treated
	            // as a duration and added after nowtime by convertDateTimeString with "after".
	            if(vo.getWFPlanEndTime().length()==19)
	            {
	                WFPlanEndTime = vo.getWFPlanEndTime();
	            }
	            else
	            {
	                WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,vo.getWFPlanEndTime(),"after");
	            } 
	         }
	         else if(wwp.WFTimelimitNotification!=null&&wwp.WFTimelimitNotification.equals("1"))
	         {
	             String WFDurationTime = "";
	             if(wwp.WFDurationTime!=null&&!wwp.WFDurationTime.equals(""))
	             {
	                 WFDurationTime = wwp.WFDurationTime;
	             }
	             else
	             {
	                 WFDurationTime = "D10";
	             }
	             WFPlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,WFDurationTime,"after");
	         }
	         // The first notification time equals the plan end time.
	         vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime));
	         vecFields.addElement(new Field("WFPlanEndTime", WFPlanEndTime));
	         vecFields.addElement(new Field("WFTimelimitRepeat", wwp.WFTimelimitRepeat));
	         // The repeat counter and CostTimes both start at "0"; node and whole-record end
	         // handling later fill in the cost.
	         vecFields.addElement(new Field("WFTimelimitRepeatTimes", "0"));
	         vecFields.addElement(new Field("overduetreat", wwp.overduetreat));
	         vecFields.addElement(new Field("orgid", orgid));
	         vecFields.addElement(new Field("CostTimes", "0"));
	         vecFields.addElement(new Field("sysid", vo.getSysid()));
	         // Runs on the caller's connection; this method neither commits nor rolls back.
	         db.doInsert("wf_main_record", vecFields,cn);
        }
        catch(Exception e)
        {
            // Logged and then rethrown, so the caller sees the failure and decides what to do with
            // the transaction.
            WfLog.runtimeException(this,"wfTrackInitializeUNID",e);
            throw e;
        }
        return  WFPlanEndTime;
	}
	
	/**
	 * update wf_main_record tuple when business submit information for the first time
	 * @param InstanceID
	 * @param wwp
	 * @param cn
	 * @throws Exception
	 */
	public void updateWFTrackWholeRecord(String InstanceID,VO_wf_whole_property wwp,Connection cn) throws Exception
	{
	    // Rewrites the template-derived columns of an existing wf_main_record row. The org id
	    // comes from the template object, not from a vo.
	    DbControl db = DbControl.getInstance();
	    String orgid = wwp.orgid;
	    try
	    {
	        OrgClass orgclass = OrgClass.getInstance();
	        Vector vecData = new Vector();
	        vecData.addElement(new Field("WFName", StringUtils.gb2iso(wwp.WFName)));
	        vecData.addElement(new Field("WFID",wwp.WFID));
	        vecData.addElement(new Field("AppName", StringUtils.gb2iso(wwp.WFAppName)));
	        vecData.addElement(new Field("AppID", wwp.WFAppID));
	        vecData.addElement(new Field("WFAdmin", orgclass.convertPersonsList_str(orgid,wwp.WFAdmin,cn)));
	        vecData.addElement(new Field("WFReaders", orgclass.convertPersonsList_str(orgid,wwp.WFReaders,cn) ));
	        vecData.addElement(new Field("WFAgent", wwp.WFAgent));
	        vecData.addElement(new Field("WFChange", wwp.WFChange));
	        vecData.addElement(new Field("WFAgain", wwp.WFAgain));
	        vecData.addElement(new Field("WFRecall", wwp.WFRecall));
	        vecData.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
	        vecData.addElement(new Field("WFHangup", wwp.WFHangup));
	        vecData.addElement(new Field("WFWake", wwp.WFWake));
	        // The notification time is recomputed from the current time only when template
	        // notification equals "1". Otherwise the notification and repeat columns keep their
	        // stored values.
	        if(wwp.WFTimelimitNotification!=null&&wwp.WFTimelimitNotification.equals("1"))
            {
                String WFDurationTime = "";
                if(wwp.WFDurationTime!=null&&!wwp.WFDurationTime.equals(""))
                {
                	WFDurationTime = wwp.WFDurationTime;
                }
                else
                {
                	WFDurationTime = "D10";
                }
                String nowtime = DatetimeUtils.getNowDateTimeString();
                // Blank template durations fall back to D10, as they do at initialization, counted
                // forward from now.
                String WFNotificationTime = DatetimeUtils.convertDateTimeString(nowtime,WFDurationTime,"after");
                vecData.addElement(new Field("WFNotificationTime", WFNotificationTime));
                vecData.addElement(new Field("WFTimelimitRepeat",wwp.WFTimelimitRepeat));
            }
	       
	        vecData.addElement(new Field("orgid", orgid));
	        // Keyed only on InstanceID. WFSign, WFJump, status, start time and plan end time are
	        // not part of this update.
	        db.doUpdate("wf_main_record",vecData, "InstanceID='" + escapeSql(InstanceID) + "'",cn);
	    }
	    catch(Exception e)
	    {
	        WfLog.runtimeException(this,"updateWFTrackWholeRecord",e);
	        throw e;
	    }
	}
	
	/**
	 * insert free process initialization flow tracking information on wf_main_record
	 * @param vo
	 * @param cn
	 * @throws Exception
	 */
	public void wfTrackInitializeUNIDForFreeRouter(EVO vo,Connection cn) throws Exception
    {
        // Starts a free-routing instance: a fixed template id and fixed name, WFType "1", the
        // current user as both admin and reader, and every permission flag set to "0". No plan or
        // notification time is written.
        String InstanceID = vo.getInstanceID();
        String AppID = vo.getAppID();
        String CurrentUserID = vo.getCurrentUserID();
        DbControl db = DbControl.getInstance();
        try
        {
            Vector vecData = new Vector();
            vecData.addElement(new Field("InstanceID", InstanceID));
            vecData.addElement(new Field("WFStartTime",DatetimeUtils.getNowDateTimeString()));
            vecData.addElement(new Field("WFStatus", "0"));
            // Type "1" separates free-routing instances from the template instances inserted with
            // "0".
            vecData.addElement(new Field("WFType", "1"));
            vecData.addElement(new Field("WFID", "wffreerouter"));
            vecData.addElement(new Field("WFName", "自由流程"));
            vecData.addElement(new Field("AppName", AppID));
            vecData.addElement(new Field("AppID", AppID));
            vecData.addElement(new Field("WFAdmin", CurrentUserID));
            vecData.addElement(new Field("WFReaders", CurrentUserID));
            vecData.addElement(new Field("WFAgent", "0"));
            vecData.addElement(new Field("WFChange", "0"));
            vecData.addElement(new Field("WFAgain", "0"));
            vecData.addElement(new Field("WFRecall", "0"));
            vecData.addElement(new Field("WFReturnBack", "0"));
            vecData.addElement(new Field("WFHangup", "0"));
            vecData.addElement(new Field("WFJump", "0"));
            vecData.addElement(new Field("WFWake", "0"));
            // Runs on the caller's connection; an insert failure is logged and rethrown.
            db.doInsert("wf_main_record",vecData,cn);
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"wfTrackInitializeUNIDForFreeRouter",e);
            throw e;
        }
    }
    
    /**
     * insert into wf_node_record first tuple when the business submits info for the first time
     * @param vo
     * @param wwp
     * @param wnp
     * @param cn
     * @throws Exception
     */
	public void wfTrackInitializeFirstUNID(EVO vo, VO_wf_whole_property wwp,VO_wf_node_property wnp, Connection cn ) throws Exception
	{
        // Inserts the first node row for a new instance: NodeNumber "1", status "0", all
        // timestamps set to now, and the current user as the only handler.
        String CurrentUserID = vo.getCurrentUserID();
        DbControl db = DbControl.getInstance();
        try
        {
            String nowtime = DatetimeUtils.getNowDateTimeString();
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
            vecFields.addElement(new Field("WFID", wwp.WFID));
            vecFields.addElement(new Field("WFName", StringUtils.gb2iso(wwp.WFName)));
            vecFields.addElement(new Field("NodeID", wnp.NodeID));
            vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
            vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(wnp.NodeName)));
            // This row's start, count and accept times are all set to the same moment, so cost
            // counting for the first node starts immediately.
            vecFields.addElement(new Field("NodeNumber", "1"));
            vecFields.addElement(new Field("NodeStartTime",nowtime));
            vecFields.addElement(new Field("CountTime",nowtime));
            vecFields.addElement(new Field("NodeAcceptTime",nowtime));
            vecFields.addElement(new Field("NodeStatus", "0"));
            // WFBEGIN marks that the node has no real predecessor.
            vecFields.addElement(new Field("PrevNodeName", "WFBEGIN"));
            // User lists are stored with a trailing ";", for example u1 becomes "u1;", which
            // matches the ";"-separated lists checked with isPartOf in getWorkFlowHistory.
            vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID + ";"));
            vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID));
            vecFields.addElement(new Field("CurrentNodeProcessors",""));
            vecFields.addElement(new Field("originalusers",""));
            vecFields.addElement(new Field("PreProcessorList",""));
            // NodeUserModifyType "1" and NodeMulteit "0" are the values used for a single-handler
            // node that the user edits.
            vecFields.addElement(new Field("NodeUserModifyType", "1"));
            vecFields.addElement(new Field("NodeMulteit", "0"));
            vecFields.addElement(new Field("NodeWeigh", String.valueOf(wnp.NodeWeigh)));
            db.doInsert("wf_node_record", vecFields,cn);
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"wfTrackInitializeFirstUNID",e);
            throw e;
        }
    }

	/**
	 * update first process node information on the flow tracking
	 * @param InstanceID
	 * @param wwp
	 * @param cn
	 * @return					nodeid of the first process node
	 * @throws Exception
	 */
	public String updateWFTrackFirstNodeRecord(String InstanceID,VO_wf_whole_property wwp,Connection cn) throws Exception
	{
	    // Stays empty only if getFirstDocUNID itself returns an empty value; otherwise the id it
	    // returns is both written and returned.
	    String WFFirstNodeDocID = "";
		DbControl db = DbControl.getInstance();
    	try
    	{
	        Vector vecFields = new Vector();
	        vecFields.addElement(new Field("WFName", wwp.WFName));
	        vecFields.addElement(new Field("WFID", wwp.WFID));
	        // WfEngine.getFirstDocUNID resolves the first node of the template; that id replaces
	        // the placeholder node id in the row.
	        WFFirstNodeDocID = WfEngine.getFirstDocUNID(wwp.WFID);
	        vecFields.addElement(new Field("NodeName", "已设定流程"));
	        vecFields.addElement(new Field("NodeID", WFFirstNodeDocID));
	        vecFields.addElement(new Field("NodeNumber", "0"));
            vecFields.addElement(new Field("NodeUserModifyType", "1"));
	        vecFields.addElement(new Field("NodeMulteit", "0"));
	        // Updates only the placeholder row whose NodeID is literally NullWF. If no such row
	        // exists, nothing changes, but the first-node id is still returned.
	        db.doUpdate("wf_node_record",vecFields, "InstanceID='" + escapeSql(InstanceID) + "' and NodeID='NullWF'", cn);
    	}
    	catch(Exception e)
    	{
    		WfLog.runtimeException(this,"updateWFTrackNodeRecord",e);
    		throw e;
    	}
    	
	    return WFFirstNodeDocID;
	}
	
	/**
	 * insert the processing information of the next node to the flow tracking (wf_node_record)
	 * @param InstanceID
	 * @param NodeID
	 * @param hmParam
	 *                  -------------------------
	 *                  WFID: Workflow Template ID
	 *                  WFName: Workflow Template Name
	 *                  NodeName: Node Name
	 *                  NodeStatus： Node Status
	 *                  PreNodeName: Previous Node's Name
	 *                  CurrentNodeUsers； Current Node's all user list
	 *                  CurrentNodeUser： Current Node's actual user
	 *                  CurrentNodeProcessors： Current Node Processors(reserved)
	 *                  originalusers: Original process node's user ID
	 *                  PreProcessorList: list of previous node ID
	 *                  NodePlanEndTime: Node plan end time
	 *                  NextNodePlanEndTime
	 *                  IsLastUser
	 *                  -------------------------
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public HashMap wfTrackNextNodeRecordInitialize(String InstanceID,String NodeID,HashMap hmParam,Connection cn) throws Exception
	{
		// Inserts the tracking row for the next node, or reopens the existing one when the node is
		// reached again. The returned map holds only NodeNumber.
		String SqlStr = "";
		HashMap hm = new HashMap();
		// Stays "1" on the insert path; it is incremented only when an existing row is reopened.
		String NodeNumber = "1";
		// Plan end time for the node supplied by the caller. It is the base for the notification
		// time when no NextNodePlanEndTime is given.
		String NodePlanEndTime = (String)hmParam.get("NodePlanEndTime");
		DbControl db = DbControl.getInstance();
		try
		{
			Vector vecFields = new Vector();
			String WFID = (String)hmParam.get("WFID");
			String WFName = (String)hmParam.get("WFName");
			String FlowTrace = (String)hmParam.get("FlowTrace");
			String roleid=(String)hmParam.get("roleid");
			// Strips a leading "R." prefix from the role id, for example R.audit becomes audit;
			// null stays null.
			roleid =roleid==null ? null:roleid.startsWith("R.") ? roleid.substring(2):roleid;

			String nowtime = DatetimeUtils.getNowDateTimeString();
			// The node property comes from WFCache and is used on both paths, so NodeID must be
			// known to the cache.
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);

			// Set true only when the reopen branch has updated an existing row; otherwise the
			// insert path runs.
			boolean isTreat = false;

			// The reopen branch runs when StringUtils.getElementsNUM counts NodeID more than once
			// in the ";"-separated FlowTrace, for example trace n1;n2;n1 for node n1.
			if (StringUtils.getElementsNUM(FlowTrace,NodeID,";")>1)  //如果需要处理多次处理的节点
			{
				// Reads the NodeNumber of the row already stored for this instance and node; only
				// the first returned row is used.
				SqlStr = "select NodeNumber from wf_node_record where InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NodeID)+"'";
				Vector vecData = db.performQuery(SqlStr,cn);
				// If the trace says the node repeats but no row exists, isTreat stays false and a
				// fresh row is inserted.
				if (vecData != null && vecData.size()>0)
				{
					Vector vecRow = (Vector)vecData.elementAt(0);
					NodeNumber = (String)vecRow.elementAt(0);
					// The visit count goes up by one, for example "2" becomes "3". A non-numeric
					// value makes Integer.parseInt throw, and that is logged and rethrown.
					int kk = Integer.parseInt(NodeNumber)+1;
					NodeNumber = String.valueOf(kk);
					vecFields.addElement(new Field("NodeNumber", NodeNumber));
					// Clearing NodeEndTime and resetting CountTime to now makes
					// wfTrackNodeRecordEnd add only the time of this new visit to the cost already
					// stored.
					vecFields.addElement(new Field("NodeEndTime", ""));
					vecFields.addElement(new Field("CountTime",nowtime));
					vecFields.addElement(new Field("NodeStatus", "0"));
					vecFields.addElement(new Field("CurrentNodeUsers", ((String)hmParam.get("CurrentNodeUsers")) + ";"));
					vecFields.addElement(new Field("CurrentNodeUser", (String)hmParam.get("CurrentNodeUser")));
					vecFields.addElement(new Field("originalusers",(String)hmParam.get("originalusers")));
					vecFields.addElement(new Field("PreProcessorList",(String)hmParam.get("PreProcessorList")));
					// The repeat interval and the efficiency offset both fall back to D1 when the
					// node property leaves them blank.
					String NodeTimelimitRepeat = "";
					if (wnp.NodeTimelimitRepeat!=null&&!wnp.NodeTimelimitRepeat.equals(""))
					{
						NodeTimelimitRepeat = wnp.NodeTimelimitRepeat;
					}
					else
					{
						NodeTimelimitRepeat = "D1";
					}
					String NodeTimelimitEfficient = "";
					String NodeNotificationTime = "";
					if( wnp.NodeTimelimitEfficient !=null && !wnp.NodeTimelimitEfficient.equals(""))
					{
						NodeTimelimitEfficient = wnp.NodeTimelimitEfficient;
					}
					else
					{
						NodeTimelimitEfficient = "D1";
					}
					// An explicit NextNodePlanEndTime wins: 19 characters means an absolute time,
					// anything else is a duration after now. Otherwise the notification time is
					// the efficiency duration before NodePlanEndTime, for example D1 before the
					// plan end.
					String NextNodePlanEndTime = (String)hmParam.get("NextNodePlanEndTime");
					if( NextNodePlanEndTime != null && !NextNodePlanEndTime.equals("") )
					{
						if( NextNodePlanEndTime.length() == 19 )
						{
							NodeNotificationTime = NextNodePlanEndTime;
						}
						else
						{
							NodeNotificationTime = DatetimeUtils.convertDateTimeString(nowtime,NextNodePlanEndTime,"after");
						}
					}
					else
					{
						NodeNotificationTime = DatetimeUtils.convertDateTimeString(NodePlanEndTime,NodeTimelimitEfficient,"before");
					}

					// The node's notification flag is copied from the node property on every
					// visit.
					vecFields.addElement(new Field("NodeTimelimitNotification", wnp.NodeTimelimitNotification)); 
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeNotificationTime", NodeNotificationTime));
					// The repeat counter goes back to "0", and the next notification starts equal
					// to the first one.
					vecFields.addElement(new Field("NodeDurationRepeatTimes", "0"));
					vecFields.addElement(new Field("NodeTimelimitRepeat", NodeTimelimitRepeat));
					vecFields.addElement(new Field("NodeNextNotificationTime", NodeNotificationTime));		
					// The role is written on a revisit only when it is non-blank, so a blank role
					// keeps the one stored earlier.
					if(roleid != null && roleid.trim().length() != 0)
					{
						vecFields.addElement(new Field("roleid",roleid==null ? "":roleid));
					}
					// Keyed on instance and node, so every row for that pair receives the reopened
					// values.
					db.doUpdate("wf_node_record",vecFields, "InstanceID='" + escapeSql(InstanceID) + "' and NodeID='" + escapeSql(NodeID) + "'", cn);
					// Marks the node as handled so the insert below is skipped.
					isTreat = true;
				}

			}

			// Insert path for a first visit, or for a repeat with no stored row.
			if (!isTreat) //正常处理流程
			{
				vecFields.addElement(new Field("InstanceID", InstanceID));
				vecFields.addElement(new Field("WFID", WFID));
				vecFields.addElement(new Field("WFName", WFName));
				vecFields.addElement(new Field("NodeID", NodeID));
				vecFields.addElement(new Field("NodeName", StringUtils.gb2iso((String)hmParam.get("NodeName"))));
				vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
				vecFields.addElement(new Field("NodeNumber", "1"));
				vecFields.addElement(new Field("NodeStartTime",nowtime));
				vecFields.addElement(new Field("CountTime",nowtime));
				vecFields.addElement(new Field("NodeStatus", (String)hmParam.get("NodeStatus")));
				vecFields.addElement(new Field("PrevNodeName", (String)hmParam.get("PreNodeName")));
				vecFields.addElement(new Field("NodeUserModifyType", (String)hmParam.get("NodeUserModifyType")));
				// The caller's user list gets a trailing ";", for example u1;u2 becomes "u1;u2;".
				vecFields.addElement(new Field("CurrentNodeUsers", ((String)hmParam.get("CurrentNodeUsers")) + ";"));
				// CurrentNodeUser is written only when the value holds a single user with no ";";
				// for a list the column is left out. This call needs a non-null CurrentNodeUser
				// entry in hmParam.
				if(hmParam.get("CurrentNodeUser").toString().indexOf(";")==-1)
					vecFields.addElement(new Field("CurrentNodeUser", (String)hmParam.get("CurrentNodeUser")));
				vecFields.addElement(new Field("CurrentNodeProcessors",""));
				vecFields.addElement(new Field("originalusers",(String)hmParam.get("originalusers")));
				vecFields.addElement(new Field("PreProcessorList",(String)hmParam.get("PreProcessorList")));
				String IsLastUser = (String)hmParam.get("IsLastUser");
				// IsLastUser "1" gives NodeMulteit "0"; any other value, including a missing one,
				// gives "1".
				if (IsLastUser!=null&&IsLastUser.equals("1"))
				{
					vecFields.addElement(new Field("NodeMulteit", "0"));
				}
				else
				{
					vecFields.addElement(new Field("NodeMulteit", "1"));
				}
				// Same timing defaults and notification rules as the reopen branch, so both paths
				// produce the same notification time for the same input.
				String NodeTimelimitRepeat = "";
				if (wnp.NodeTimelimitRepeat!=null&&!wnp.NodeTimelimitRepeat.equals(""))
				{
					NodeTimelimitRepeat = wnp.NodeTimelimitRepeat;
				}
				else
				{
					NodeTimelimitRepeat = "D1";
				}
				String NodeTimelimitEfficient = "";
				String NodeNotificationTime = "";
				if( wnp.NodeTimelimitEfficient !=null && !wnp.NodeTimelimitEfficient.equals(""))
				{
					NodeTimelimitEfficient = wnp.NodeTimelimitEfficient;
				}
				else
				{
					NodeTimelimitEfficient = "D1";
				}
				String NextNodePlanEndTime = (String)hmParam.get("NextNodePlanEndTime");
				if( NextNodePlanEndTime != null && !NextNodePlanEndTime.equals("") )
				{
					if( NextNodePlanEndTime.length() == 19 )
					{
						NodeNotificationTime = NextNodePlanEndTime;
					}
					else
					{
						NodeNotificationTime = DatetimeUtils.convertDateTimeString(nowtime,NextNodePlanEndTime,"after");
					}
				}
				else
				{
					NodeNotificationTime = DatetimeUtils.convertDateTimeString(NodePlanEndTime,NodeTimelimitEfficient,"before");
				}
				vecFields.addElement(new Field("NodeTimelimitNotification", wnp.NodeTimelimitNotification)); 
				vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
				vecFields.addElement(new Field("NodeNotificationTime", NodeNotificationTime));
				vecFields.addElement(new Field("NodeDurationRepeatTimes", "0"));
				vecFields.addElement(new Field("NodeTimelimitRepeat", NodeTimelimitRepeat));
				vecFields.addElement(new Field("NodeNextNotificationTime", NodeNotificationTime));
				vecFields.addElement(new Field("NodeWeigh", String.valueOf(wnp.NodeWeigh)));		
				// The org id is written only when hmParam carries a non-empty nodeorgid; otherwise
				// it is left to the table.
				if(hmParam.get("nodeorgid") != null && hmParam.get("nodeorgid").toString().length() > 0)
				{
					vecFields.addElement(new Field("orgid", hmParam.get("nodeorgid").toString()));
				}
				// A null role becomes an empty string, so the roleid column is always written on
				// insert, unlike on the reopen path.
				roleid = roleid==null ? "" : roleid.startsWith("R.") ? roleid.substring(2) : roleid;
				vecFields.addElement(new Field("roleid",roleid));
				db.doInsert("wf_node_record",vecFields,cn);
			}
		}
		catch(Exception e)
		{
			WfLog.runtimeException(this,"wfTrackNextNodeRecordINitialize",e);
			throw e;
		}

		// "1" after an insert, or the incremented count after a reopen; callers read it under the
		// NodeNumber key.
		hm.put("NodeNumber",NodeNumber);
		return hm;
	}
	
	/**
	 * insert the node record of a free-routing process into wf_node_record
	 * @param vo
	 * @param cn
	 * @throws Exception
	 */
	public void wfTrackNextNodeRecordInitializeForFreeRouter(EVO vo,Connection cn) throws Exception
	{
	    // The next handler is the vo's next-node user when that is non-empty, otherwise the
	    // current user.
	    String NextNodeUserID = (vo.getNextNodeUser()!=null&&!vo.getNextNodeUser().equals(""))?vo.getNextNodeUser():vo.getCurrentUserID();
	    DbControl db = DbControl.getInstance();
		try
		{
		    String nowtime = DatetimeUtils.getNowDateTimeString();
		    Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
            // Free-routing rows use fixed labels for the workflow, node and previous node,
            // matching the fixed template id written by wfTrackInitializeUNIDForFreeRouter.
            vecFields.addElement(new Field("WFName", "自由流程"));
            vecFields.addElement(new Field("WFID","wffreerouter"));
            vecFields.addElement(new Field("NodeName", "自由流程"));
            vecFields.addElement(new Field("NodeID", vo.getNodeID()));
            vecFields.addElement(new Field("NodeNumber", "1"));
            vecFields.addElement(new Field("NodeStartTime", nowtime));
            vecFields.addElement(new Field("CountTime", nowtime));
            vecFields.addElement(new Field("NodeStatus", "0"));
            vecFields.addElement(new Field("PrevNodeName", "自由流程"));
            vecFields.addElement(new Field("NodeUserModifyType", "1"));
            vecFields.addElement(new Field("CurrentNodeUsers", NextNodeUserID + ";"));
            vecFields.addElement(new Field("CurrentNodeUser", NextNodeUserID));
            vecFields.addElement(new Field("CurrentNodeProcessors",""));
            vecFields.addElement(new Field("originalusers",NextNodeUserID));
            // PreProcessorList holds the fixed free-router id instead of a real previous node.
            vecFields.addElement(new Field("PreProcessorList","wffreerouter"));
            vecFields.addElement(new Field("NodeMulteit", "0"));
            // Runs on the caller's connection; no timing or notification columns are set for
            // free-routing nodes.
            db.doInsert("wf_node_record",vecFields,cn);
		}
		catch(Exception e)
		{
			WfLog.runtimeException(this,"wfTrackNextNodeRecordInitializeForFreeRouter",e);
			throw e;
		}
	}
	
	/**
	 * defining control node information
	 * @param InstanceID
	 * @param NodeID
	 * @param cn
	 * @param orgid
	 * @throws Exception
	 */
	public void wfTrackControlNodeRecord(String InstanceID,String NodeID,Connection cn,String orgid) throws Exception
	{
    	// Records a control node that finishes at once. The row is inserted already complete
    	// (status "1", start, end and accept all now), and then an action is logged on behalf of
    	// the fixed user admin.
    	DbControl db = DbControl.getInstance();
	    try
	    {
	        VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
	        // The template id and node name come from the cached node property, not from the
	        // caller.
	        String WFID = wnp.WFID;
	        String NodeName = wnp.NodeName;
	        Vector vecFields = new Vector();
	        vecFields.addElement(new Field("InstanceID", InstanceID));
	        vecFields.addElement(new Field("WFID", WFID));
            vecFields.addElement(new Field("NodeName", NodeName));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
            vecFields.addElement(new Field("NodeNumber", "1"));
            String nowtime = DatetimeUtils.getNowDateTimeString();
            vecFields.addElement(new Field("NodeStartTime",nowtime));
            vecFields.addElement(new Field("NodeEndTime",nowtime));
            vecFields.addElement(new Field("CountTime",nowtime));
            vecFields.addElement(new Field("NodeAcceptTime",nowtime));
            // Status "1" is the same completed value that wfTrackNodeRecordEnd writes, so the node
            // never appears open.
            vecFields.addElement(new Field("NodeStatus", "1"));
            vecFields.addElement(new Field("NodeMulteit", "0"));
            vecFields.addElement(new Field("NodeUserModifyType", "0"));
            vecFields.addElement(new Field("NodeWeigh", String.valueOf(wnp.NodeWeigh)));
	        db.doInsert("wf_node_record",vecFields,cn);
	        // A fresh vo is built just to drive wfTrackUpdateNodeReord. The actor and recipient
	        // are both admin, and the tip becomes the action text.
	        EVO vo = new EVO();
	        vo.setInstanceID(InstanceID);
	        vo.setNodeID(NodeID);
	        vo.setNodeName(NodeName);
	        vo.setCurrentUserID("admin");
	        vo.setNextNodeUser("admin");
	        vo.setTip("自动提交当前节点办理");
	        vo.setOrgid(orgid);
	        // Must come after the insert above, because wfTrackUpdateNodeReord reads roleid from
	        // this node's wf_node_record row.
	        wfTrackUpdateNodeReord(vo,cn);
	    }
	    catch(Exception e)
	    {
	        WfLog.runtimeException(this,"wfTrackControlNodeRecord",e);
	        throw e;
	    }
	  }
	
	/**
	 * add an action information for the current node(wf_node_action_record)
	 * @param vo
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public boolean wfTrackUpdateNodeReord(EVO vo,Connection cn) throws Exception
    {
	    // Stays false only on the exception path, which rethrows, so a normal return is always
	    // true.
	    boolean result = false;
	    String PersonName = vo.getCurrentUserID();
	    String SendTo = vo.getNextNodeUser();
	    String ActionDetail = vo.getTip();
	    String orgid = vo.getOrgid();
	    String originaler = vo.getOriginalUser();
	    DbControl db = DbControl.getInstance();
	    UNIDProducer unid = new UNIDProducer();
	    OrgClass orgclass = OrgClass.getInstance();
		OrgIF oif = OrgFactory.getInstance().getOrgClass();
		try
		{
			String ActionName = "";
		    String ActTime = DatetimeUtils.getNowDateTimeString();
		    ActionName = ActionDetail;
		    // When the vo names an original handler, the names of the original handler and of the
		    // acting recipient are appended to the action text, separated by ";".
		    if(originaler!=null&&!originaler.equals(""))
		    {
		        ActionName += ";原办理人:"+orgclass.getUserNameByUserID(originaler,cn)+"代办人："+orgclass.getUserNameByUserID(SendTo,cn)+";";
		    }
		    // Keeps the action text within 300 characters: a 320-character text becomes its first
		    // 295 characters plus "...", which is 298 characters.
		    if(ActionName.length()>300)
		    {
		    	ActionName = ActionName.substring(0,295)+"...";
		    }
		    String NodeName= vo.getNodeName();
	    	// A missing node name is taken from the cached node property.
	    	if( NodeName ==null || NodeName.equals("") )
	    	{
	    		VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(vo.getNodeID());
	    		NodeName= wnp.NodeName;
	    	}
	    // Expects a wf_node_record row for this instance and node and uses the role of the first
	    // one. That role fills the actor's roleid and rolename columns.
	    String strSql="select roleid from wf_node_record where instanceid='"+escapeSql(vo.getInstanceID())+"' and nodeid='"+escapeSql(vo.getNodeID())+"' ";
	    Vector vec=db.performQuery(strSql,cn);
	    Vector rowVec=(Vector)vec.elementAt(0);
	    String roleid =(String)rowVec.elementAt(0);

	    // A new unique key for the action row. The same key is passed to updateActionIDToComment
	    // so the comments point at this action.
	    String actionRecord = unid.getUNID();
	    
	    Vector vecFields = new Vector();
	    vecFields.addElement(new Field("NodeActionID", actionRecord)); 
	    vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
	    vecFields.addElement(new Field("NodeID",vo.getNodeID()));
	    vecFields.addElement(new Field("NodeName",NodeName));
	    vecFields.addElement(new Field("TransActor", PersonName));
	    vecFields.addElement(new Field("TransActorName", orgclass.getUserNameByUserID(PersonName,cn)));
	    vecFields.addElement(new Field("ActTime",ActTime));
	    vecFields.addElement(new Field("ActionName",StringUtils.gb2iso(ActionName)));
	    vecFields.addElement(new Field("SendTo", SendTo));
	    
	    // The recipient label is "-" for null, empty or "-" values, and a fixed pool label for ids
	    // starting with "T.". Any other value is looked up as a user name, and needs at least two
	    // characters for the prefix test.
	    String SendToName = (SendTo==null||SendTo.equals("-")||SendTo.equals(""))?"-":(SendTo.substring(0,2).equals("T."))?"项目池":orgclass.getUserNameByUserID(SendTo,cn);
	    vecFields.addElement(new Field("SendToName", SendToName));
	    String sendToRoleId = vo.getRoleid();
	    String SendToRoleName = vo.getRoleName();
	    // The target role comes from the vo, with null mapped to an empty string and a leading
	    // "R." removed.
	    sendToRoleId =  sendToRoleId == null ? "" : sendToRoleId.startsWith("R.") ? sendToRoleId.substring(2) : sendToRoleId;
	    // The vo's role name is used as is when present. Otherwise a fixed literal role id maps to
	    // one label, "T." ids map to the pool label, and other non-empty ids are resolved through
	    // OrgIF.getRoleModel(...).getRolename().
	    if(SendToRoleName==null || SendToRoleName.length() == 0){
	        if( sendToRoleId.equals("eChainOtherRole") ){
	            SendToRoleName = "任意角色";
	        }else if( sendToRoleId !=null && sendToRoleId.length()>0 && sendToRoleId.startsWith("T.")){
	            SendToRoleName = "项目池";
	        }else{
	            SendToRoleName = (sendToRoleId==null||sendToRoleId.length()==0) ? "" : oif.getRoleModel(null, sendToRoleId,null).getRolename();
	        }
	    }
	    vecFields.addElement(new Field("SendToRoleID", sendToRoleId));
	    vecFields.addElement(new Field("SendToRoleName", SendToRoleName));
	    vecFields.addElement(new Field("RouteID", vo.getFieldID()));
	    vecFields.addElement(new Field("RouteName", StringUtils.gb2iso(vo.getFieldName())));
	    vecFields.addElement(new Field("NextNodeID", vo.getNextNodeID()));
	    vecFields.addElement(new Field("NextNodeName" , StringUtils.gb2iso(vo.getNextNodeName())));
	    vecFields.addElement(new Field("orgid", orgid));
	    // The node's own role goes through the same normalisation and naming rules as the target
	    // role.
	    roleid =  roleid == null ? "" : roleid.startsWith("R.") ? roleid.substring(2) : roleid;
	    String roleName="";
	    if( roleid.equals("eChainOtherRole") ){
	        roleName = "任意角色";
	    }else if( roleid !=null && roleid.length()>0 && roleid.startsWith("T.")){
	        roleName = "项目池";
	    }else{
	        roleName = (roleid==null||roleid.length()==0) ? "" : oif.getRoleModel(null, roleid,null).getRolename();
	    }
	    vecFields.addElement(new Field("roleid", roleid));
	    vecFields.addElement(new Field("rolename", roleName));
	    // The action insert and the comment linking share the caller's connection, so they succeed
	    // or fail together as far as the caller's transaction allows.
	    db.doInsert("wf_node_action_record",vecFields,cn);
	    updateActionIDToComment(vo,actionRecord,cn);

	    result = true;
		}
		catch(Exception e)
		{
			// Logged and rethrown; result is not returned on this path.
			result = false;
			WfLog.runtimeException(this,"wfTrackUpdateNodeReord",e);
			throw e;
		}
		
	    return result;
    }
	
	/**
     * 意见增加提交动作.	 方法在wfTrackUpdateNodeReord()中调用	 
	 * @param vo					包含意见id，实例id等信息的vo
     * @param actionRecord			记录该意见提交动作的wf_node_action_record表主键
	 * @param cn					数据库连接
	 * @return						布尔值，如更新成功则为true
	 * @throws Exception			数据库操作异常
     */ 
	public boolean updateActionIDToComment(EVO vo, String actionRecord,Connection cn) throws Exception{
		// Stays false only if the catch block runs, and that rethrows.
		boolean result = false;
		String userId = vo.getCurrentUserID();
		vo.getOrgid();
		String insatnceid = vo.getInstanceID();
		String nodeid =vo.getNodeID();
		String commentidBiz = null;
		String commentidWf = null;

		
		Vector vecFields = new Vector();
		DbControl db = DbControl.getInstance();
		try{
			// Looks for one pending top-level comment in wf_comment_ext for this instance, node
			// and current user: no action linked yet and no parent comment. Only the first match
			// is used.
			String strSqlBiz = "select COMMENTID from wf_comment_ext where instanceid='" + escapeSql(insatnceid) + "' and nodeid='"+ escapeSql(nodeid) +"' and userid='"+ escapeSql(userId) +"' and NodeActionID is null and SuperCommID is null";
			Vector vectBiz = db.performQuery(strSqlBiz,cn);
			if(vectBiz!=null&&vectBiz.size()>0){
				commentidBiz = (String)((Vector)vectBiz.get(0)).get(0);
			}
			
			// Looks for the matching pending comment in wf_comment; again only the first match is
			// used.
			String strSqlWf = "select commentID from wf_comment where instanceid='" + escapeSql(insatnceid) + "' and nodeid='"+ escapeSql(nodeid) +"' and userid='"+ escapeSql(userId) +"' and NodeActionID is null";
			
			Vector vectWf = db.performQuery(strSqlWf,cn);
			if(vectWf!=null&&vectWf.size()>0){
				commentidWf = (String)((Vector)vectWf.get(0) ).get(0);
			}
			vecFields.addElement(new Field("NodeActionID", actionRecord));    
			if( commentidBiz!=null && commentidBiz.length()>0){
				// Stamps the action id on the extended comment and on every comment whose
				// SuperCommID points at it, so replies follow their parent.
				db.doUpdate("wf_comment_ext", vecFields, " COMMENTID='"+escapeSql(commentidBiz)+"' or SuperCommID='"+escapeSql(commentidBiz)+"'", cn);
			}
			if( commentidWf!=null && commentidWf.length()>0){
				// commentTime is appended only after the wf_comment_ext update has run, so that
				// update never writes commentTime and only wf_comment gets the submit time.
				vecFields.add(new Field("commentTime", DatetimeUtils.getNowDateTimeString()));
				db.doUpdate("wf_comment", vecFields, " COMMENTID='"+escapeSql(commentidWf)+"'", cn);
			}
			
		}catch (Exception e) {
			result = false;
			WfLog.runtimeException(this,"updateActionIDToComment",e);
			throw e;
		}
		// Returns true even when neither table had a pending comment.
		result = true;
		return result;
		
	}

	/**
	 * stop governance node record and insert information into the tuple (finish the current process node)
	 * @param vo
	 * @param IsEnd
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public boolean wfTrackNodeRecordEnd(EVO vo,boolean IsEnd,Connection cn) throws Exception
    {
	    // Stays false only if the catch block runs, and that rethrows.
	    boolean result = false;
	    String InstanceID = vo.getInstanceID();
	    String NodeID = vo.getNodeID();
	    DbControl db = DbControl.getInstance();
	    try
	    {
	        // True completes the node and adds its elapsed time to the cost; false suspends the
	        // node with status "2".
	        if(IsEnd)
	        {
	        	String nowtime = DatetimeUtils.getNowDateTimeString();
	    	    // The accept time from the vo is kept only if it is 19 characters after trimming;
	    	    // a null, "-" or other length falls back to now.
	    	    String NodeAcceptTime = vo.getNodeAcceptTime()==null?nowtime:vo.getNodeAcceptTime().trim();
	    	    if( NodeAcceptTime == null || NodeAcceptTime.equals("-") || NodeAcceptTime.length() !=19)
	    	    {
	    	    	NodeAcceptTime = nowtime;
	    	    }
	            // Reads the first row for this instance and node and needs one to exist. The start
	            // time, CountTime and stored cost are all read from it.
	            Vector vecData = db.performQuery("select NodeStartTime,CountTime,CostTimes from wf_node_record where InstanceID='"+escapeSql(InstanceID)+"' and NodeID='"+escapeSql(NodeID)+"'",cn);
	            Vector vecRow = (Vector)vecData.elementAt(0);
	            int CostTimes = 0; 
				// A blank or null stored cost counts as 0.
				if(vecRow.elementAt(2)!=null&&vecRow.elementAt(2).toString().length()>0)
				{
					CostTimes = Integer.parseInt((String)vecRow.elementAt(2));
				}
	            // The elapsed time is measured from CountTime, or from NodeStartTime if CountTime
	            // is not 19 characters, and added to the stored cost. For example, stored 30 plus
	            // countTimeByInt of 15 gives 45, in countTimeByInt's units.
	            String CountTime = (String)vecRow.elementAt(1);
	            if( CountTime == null || CountTime.length() != 19 )
	            {
	            	CountTime = (String)vecRow.elementAt(0);	
	            }
				if( CountTime != null && CountTime.length() == 19 )
				{
					CostTimes +=  DatetimeUtils.countTimeByInt(CountTime,nowtime);				
				}
	            Vector vecFields = new Vector();
	            vecFields.addElement(new Field("NodeEndTime", nowtime));
	            vecFields.addElement(new Field("NodeAcceptTime", NodeAcceptTime));
	            vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));
	            vecFields.addElement(new Field("NodeStatus", "1"));	
	            vecFields.addElement(new Field("CurrentNodeUser", vo.getCurrentUserID()));	
	            vecFields.addElement(new Field("orgid",vo.getOrgid()));	            
	            // Every row for the instance and node is closed with the same end time, cost and
	            // handler.
	            db.doUpdate("wf_node_record",vecFields, "InstanceID='" + escapeSql(InstanceID) + "' and NodeID='" + escapeSql(NodeID) + "'",cn);
	            // The action row is written after the node update, using the vo's tip and
	            // next-node user.
	            wfTrackUpdateNodeReord(vo,cn);
	        }
	        else   //挂起节点
	        {
	            // The recipient "-" makes wfTrackUpdateNodeReord record the recipient label as
	            // "-".
	            vo.setNextNodeUser("-");
	            Vector vecFields = new Vector();
	            // Status "2" marks the node as suspended; its timing columns are left as they
	            // were.
	            vecFields.addElement(new Field("NodeStatus", "2"));	 
	            vecFields.addElement(new Field("CurrentNodeUser", vo.getCurrentUserID()));	 
	            vecFields.addElement(new Field("orgid",vo.getOrgid()));	
	            db.doUpdate("wf_node_record",vecFields, "InstanceID='" + escapeSql(InstanceID) + "' and NodeID='" + escapeSql(NodeID) + "'",cn);
	            wfTrackUpdateNodeReord(vo,cn);
	        }
	    }
	    catch(Exception e)
	    {
	    	result = false;
	    	WfLog.runtimeException(this,"wfTrackNodeRecordEnd",e);
	    	throw e;
	    }
	    result = true;
	    return result;
    }
    
    /**
     * stop a process instant and move information to _end form
     * @param vo
     * @param cn
     * @return
     * @throws Exception
     */
    public boolean wfTrackWholeRecordEnd(EVO vo,Connection cn) throws Exception
    {
		// Stays false only if the catch block runs, and that rethrows.
		DbControl db = DbControl.getInstance();
		Vector vecFields = new Vector();
		String strSql;
		boolean Result = false;
        try
        {
           String nowtime = DatetimeUtils.getNowDateTimeString();
           // Inserts a closing node row with a fixed label. The node id comes from the vo's next
           // node, cost is "0", status is "1", and every timestamp is now.
           vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
           vecFields.addElement(new Field("WFID",vo.getWFID()));
           vecFields.addElement(new Field("WFName", vo.getWFName()));
           vecFields.addElement(new Field("NodeID",vo.getNextNodeID()));
           vecFields.addElement(new Field("NodeName", "结束"));
           vecFields.addElement(new Field("NodeNumber", "1"));
           vecFields.addElement(new Field("NodeStartTime",nowtime));
           vecFields.addElement(new Field("NodeEndTime",nowtime)); 
           vecFields.addElement(new Field("CountTime",nowtime));
           vecFields.addElement(new Field("NodeAcceptTime",nowtime));
           vecFields.addElement(new Field("CostTimes","0"));
           vecFields.addElement(new Field("NodeStatus", "1"));
           vecFields.addElement(new Field("NodeUserModifyType","0")); 
           vecFields.addElement(new Field("CurrentNodeUsers",vo.getCurrentUserID()+";"));
           vecFields.addElement(new Field("CurrentNodeUser",vo.getCurrentUserID()));
           vecFields.addElement(new Field("CurrentNodeProcessors",""));
           vecFields.addElement(new Field("NodeMulteit", "0"));
           vecFields.addElement(new Field("orgid",vo.getOrgid()));
           db.doInsert("wf_node_record",vecFields,cn);
           
           // A new vector, so that the main-record update carries only status, end time and cost
           // and none of the node columns above.
           vecFields = new Vector();
           vecFields.addElement(new Field("WFStatus", "1"));
           vecFields.addElement(new Field("WFEndTime", nowtime));
           // The whole-instance cost runs from WFStartTime to now. It stays 0 when the start time
           // is not 19 characters, and a main record must exist.
           Vector vecData=db.performQuery("select WFStartTime from wf_main_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'",cn);
           Vector vecRow = (Vector)vecData.elementAt(0);
		   int CostTimes = 0;		
		   String WFStartTime = (String)vecRow.elementAt(0);
		   if( WFStartTime != null && WFStartTime.length() == 19 )
		   {
			 CostTimes =  DatetimeUtils.countTimeByInt(WFStartTime,nowtime);				
		   }
           vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));		   
           // The status, end time and cost must be written before the copy below, so the END table
           // receives the finished values.
           db.doUpdate("wf_main_record",vecFields, "InstanceID='" + escapeSql(vo.getInstanceID()) + "'",cn);        
           
	        //copy the main record into wf_main_recordEND
	       strSql = "insert into wf_main_recordEND(InstanceID,bizseqno,custID,custName,MainInstanceID,MainNodeID,WFStartTime,WFEndTime,WFPlanEndTime,WFStatus,WFType,WFID,WFName,WFSign,AppID,AppName," +
	        			"WFAdmin,WFReaders,WFAgent,WFChange,WFAgain,WFRecall,WFReturnBack,WFHangup,WFWake,WFJump,orgid,depid,CostTimes,sysid)"+
						" select InstanceID,bizseqno,custID,custName,MainInstanceID,MainNodeID,WFStartTime,WFEndTime,WFPlanEndTime,WFStatus,WFType,WFID,WFName,WFSign,AppID,AppName," +
						"WFAdmin,WFReaders,WFAgent,WFChange,WFAgain,WFRecall,WFReturnBack,WFHangup,WFWake,WFJump,orgid,depid,CostTimes,sysid from wf_main_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	        // Copies the main record with an explicit column list into wf_main_recordEND.
	        db.performSql(strSql,cn);
	
	        //copy all node records, including the completed ones, into wf_node_recordEND
	        strSql = "insert into wf_node_recordEND(InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber,NodeStartTime,NodeEndTime,NodeAcceptTime,NodeStatus,NodePlanEndTime,CostTimes,"+
								"CurrentNodeUsers,CurrentNodeUser,CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid,roleid,nodesign) "+
							"select InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber,NodeStartTime,NodeEndTime,NodeAcceptTime,NodeStatus,NodePlanEndTime,CostTimes,"+
								"CurrentNodeUsers,CurrentNodeUser,CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid,roleid,nodesign from wf_node_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       // The node copy includes the closing row inserted at the start of this method.
	       db.performSql(strSql,cn);
	       			  
	       //copy node actions into wf_node_action_recordEND (same columns)
	       strSql = "insert into wf_node_action_recordEND select * from wf_node_action_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       // select * relies on wf_node_action_recordEND having the same columns in the same order
	       // as the live table.
	       db.performSql(strSql,cn);			  
	   
	       //copy comments into wf_commentEND
	       strSql = "insert into wf_commentEND(commentID,NODEACTIONID,InstanceID,NodeID,NodeName,userID,userName,appendRole,commentTime,"+
							"commentType,commentLevel,commentSign,commentContent,orgid) "+
	       			"select commentID,NODEACTIONID,InstanceID,NodeID,NodeName,userID,userName,appendRole,commentTime,"+
							"commentType,commentLevel,commentSign,commentContent,orgid from wf_comment where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       // Copies comments with an explicit column list into wf_commentEND.
	       db.performSql(strSql,cn);
	       	      
	       strSql = "insert into wf_comment_extEND select * from wf_comment_ext where InstanceID = '"+escapeSql(vo.getInstanceID())+"'";      
	       // Extended comments are also copied with select *, so both tables need the same layout.
	       db.performSql(strSql,cn);
	       
	       strSql="delete from wf_comment where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       // The deletes run only after every copy has succeeded. Whether the move is atomic
	       // depends on the caller's transaction on cn.
	       db.performSql(strSql,cn);	   
	       
	       strSql="delete from wf_node_action_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       db.performSql(strSql,cn);
	       
	       strSql="delete from wf_node_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       db.performSql(strSql,cn);
	       
	       strSql="delete from wf_main_record where InstanceID='"+escapeSql(vo.getInstanceID())+"'";
	       db.performSql(strSql,cn);	       
	      
	       strSql = "delete from wf_comment_ext where InstanceID = '"+escapeSql(vo.getInstanceID())+"'";      
	       db.performSql(strSql,cn);
	      
           Result = true;
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"wfTrackWholeRecordEnd",e);
            throw e;
        }
        return Result;
    }

    /**
     * get a flow tracking information of a process instant(wf_node_action_record)
     * @param vo record:InstanceID  
     * @return
     */
    public Vector getWorkFlowHistory(EVO vo)
    {
    	// Start time for the elapsed-time log lines written on each return.
    	long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();//当前用户
        boolean canRead = false;
        Vector resultVec= new Vector();
        // An empty id or the literal text null is refused. No connection is opened, sign is set to
        // 1 with an error tip, and an empty vector is returned.
        if( InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") )
        {
        	WfLog.paramException(this,"getWorkFlowHistory",vo);
        	vo.setSign(1);
        	vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        	WfLog.log(0,"执行操作：获取简单流程跟踪信息getWorkFlowHistory,用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return resultVec;
        }
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        OrgClass.getInstance();
        try
        {
        	cn = db.getConnection();
        	// A blank current user can read everything.
        	if(CurrentUserID==null||CurrentUserID.equals(""))
        		canRead = true;
        	//控制管理员，三权管理员权限
           	if( WfPropertyManager.getInstance().mapWFAdmin.get(CurrentUserID) !=null ||  WfPropertyManager.getInstance().mapWFAdmin.get("${ALL}") !=null)	{
			   canRead = true;
        	}
    	   // A string of restricted app ids, tested with contains, which is a substring match: an
    	   // authWFType of APP10 also matches appid APP1.
    	   String authWFType = WfPropertyManager.getInstance().authWFType;
           String nodename = "结束";
           String SqlStr = "select appid from wf_main_record where InstanceID='" + escapeSql(InstanceID) + "'";
           Vector vecData = db.performQuery(SqlStr,cn);
           // With no live main record, the instance is treated as finished and both the app check
           // and the actions come from the END tables.
           if( vecData == null || vecData.size() == 0)	//#已经结束
           {
        	   if(!canRead){ //当前用户是否有权限查看指定操作信息 
        		   SqlStr = "select appid from wf_main_recordEND where InstanceID='" + escapeSql(InstanceID) + "'";
        		   vecData = db.performQuery(SqlStr,cn);
        		   Vector vecRow = (Vector)vecData.elementAt(0);
        		   String appid = (String)vecRow.elementAt(0);
        		   // Reading is allowed when no restriction is configured or the instance's app is
        		   // not in the restricted list.
        		   if(authWFType==null || !authWFType.contains(appid) ){
        			   canRead = true;
        		   }
        	   }
        	  
        	   // Newest actions first.
        	   SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName,TransActorName,rolename,SendToName,SendToRoleName,orgid,NodeActionId,NodeId from wf_node_action_recordEND where InstanceID='" + escapeSql(InstanceID) + "' order by ActTime desc";
        	   vecData = db.performQuery(SqlStr,cn);
           }
        	   
           
           else{
        	   if(!canRead) {	//当前用户是否有权限查看指定操作信息
        		   SqlStr = "select appid from wf_main_record where InstanceID='" + escapeSql(InstanceID) + "'";
        		   vecData = db.performQuery(SqlStr,cn);
        		   Vector vecRow = (Vector)vecData.elementAt(0);
        		   String appid = (String)vecRow.elementAt(0);
        		   if(authWFType==null || !authWFType.contains(appid) ){
        			   canRead = true;
        		   }
        		   // For a live restricted instance, a user among the current handlers in
        		   // wf_instance_node_property may also read.
        		   if(!canRead){	//当前节点办理人可以查看
        			   SqlStr = "select CurrentNodeUsers,CurrentNodeUser from wf_instance_node_property where InstanceID='" + escapeSql(InstanceID) + "'";
        			   vecData = db.performQuery(SqlStr,cn);
        			   if(vecData.size() > 0){
        				   vecRow = (Vector)vecData.elementAt(0);
        				   String currentNodeUsers = (String)vecRow.elementAt(0);
        				   String currentNodeUser = (String)vecRow.elementAt(1);
        				   // Both user fields are split on ";" and an entry must equal the current
        				   // user id.
        				   if( StringUtils.isPartOf(currentNodeUsers, CurrentUserID, ";") || StringUtils.isPartOf(currentNodeUser, CurrentUserID, ";") ){
        					   canRead = true;
        				   }
        			   }
        		   }
        	   }
        	   SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName,TransActorName,rolename,SendToName,SendToRoleName,orgid,NodeActionId,NodeId from wf_node_action_record where InstanceID='"+escapeSql(InstanceID)+"' order by ActTime desc";
        		   vecData = db.performQuery(SqlStr,cn);
        	   }
           
           
           // Once a row shows the user as actor or recipient, canRead stays true for every later,
           // older row. For rows r0, r1, r2 with the user only in r1, r1 and r2 are returned and
           // r0 is not.
           for(int i=0;i<vecData.size();i++) {
        	   Vector vecRow = (Vector)vecData.elementAt(i);
        	   String transActor = (String)vecRow.elementAt(1);// 用户
        	   String sendTo = (String)vecRow.elementAt(4); //下一环节办理人
        	   if( (transActor != null && transActor.equals(CurrentUserID)) ||(sendTo != null && sendTo.equals(CurrentUserID) )) {  
        		   canRead = true;
        	   }
        	   if(canRead){	 
        		   EVO obj = new EVO();
        		   obj.setInstanceID(InstanceID);
        		   // Text columns are converted back with iso2gb, undoing the gb2iso applied when
        		   // they were written.
        		   obj.setNodeName(StringUtils.iso2gb((String)vecRow.elementAt(0)));
        		   obj.setNodeStartTime((String)vecRow.elementAt(2));
        		   obj.setMethods(StringUtils.iso2gb((String)vecRow.elementAt(3)));
        		   obj.setFieldID((String)vecRow.elementAt(5));
        		   obj.setFieldName(StringUtils.iso2gb((String)vecRow.elementAt(6)));
        		   obj.setNextNodeID((String)vecRow.elementAt(7));
        		   obj.setNextNodeName(StringUtils.iso2gb((String)vecRow.elementAt(8)));
        		   obj.setUserID(transActor);
        		   obj.setUserName(StringUtils.iso2gb((String)vecRow.elementAt(9)));
        		   obj.setRoleName(StringUtils.iso2gb((String)vecRow.elementAt(10)));
        		   // The next-node user is given the recipient's display name from column 11, or
        		   // null when the raw SendTo is null.
        		   obj.setNextNodeUser(((String)vecRow.elementAt(4))==null?null:StringUtils.iso2gb((String)vecRow.elementAt(11)));
        		   // Exv10 carries the recipient role name, and Orgname carries the raw orgid
        		   // column.
        		   obj.setExv10((String)vecRow.elementAt(12));
        		   obj.setOrgname((String)vecRow.elementAt(13));
        		   obj.setNodeActionId((String)vecRow.elementAt(14));
        		   obj.setNodeID((String)vecRow.elementAt(15));
        		   resultVec.addElement(obj);
        	   }
           }
        }
        catch(Exception e)
        {
            // Errors are logged and marked on vo with sign 1; callers get whatever rows were
            // collected before the failure.
            WfLog.runtimeException(this,"getWorkFlowHistory",e);
            // Sign 1 and the exception message tell the caller that the vector may be partial or
            // empty.
            vo.setSign(1);
            vo.setTip("执行当前操作时出现异常，原因是：" + e.getMessage());
        }
        finally 
        {
		   // Always runs, even when getConnection failed and cn is still null; any release error
		   // is logged and printed.
		   try	{ db.freeConnection(cn);}
		   catch(Exception ee)
		   {
			   WfLog.log(4,"释放当前数据库连接时出现异常");
			   ee.printStackTrace();
		   }
    	}
        WfLog.log(0,"执行操作：获取简单流程跟踪信息getWorkFlowHistory(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return resultVec;
    }
    
   
    /**
     * get a flow tracking information of a process instant(wf_node_action_record)
     * @param vo record:InstanceID  
     * @return
     */
    public Vector getWorkFlowHistory_bak(EVO vo)
    {
    	// Start time for the elapsed-time log written on return.
    	long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        Vector resultVec= new Vector();
        // Same argument check as getWorkFlowHistory; it returns an empty vector with sign 1.
        if( InstanceID == null || InstanceID.equals("") || InstanceID.equals("null") )
        {
        	WfLog.paramException(this,"getWorkFlowHistory",vo);
        	vo.setSign(1);
        	vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        	WfLog.log(0,"执行操作：获取简单流程跟踪信息getWorkFlowHistory,用时:"+(System.currentTimeMillis()-dst)+"毫秒");
            return resultVec;
        }
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        OrgClass.getInstance();
        try
        {
        	cn = db.getConnection();
           // Holds the fixed end label, which stays in place for finished instances and is
           // replaced by the current node name for live ones.
           String nodename = "结束";
           String SqlStr = "select bizseqno from wf_main_record where InstanceID='" + escapeSql(InstanceID) + "'";
           Vector vecData = db.performQuery(SqlStr,cn);
           if( vecData == null || vecData.size() == 0)	//#已经结束
           {
        	   // A finished instance reads END actions; the org name comes from the getorgname SQL
        	   // function.
        	   SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName,TransActorName,rolename,SendToName,SendToRoleName,getorgname(orgid) as orgname  from wf_node_action_recordEND where InstanceID='" + escapeSql(InstanceID) + "' order by ActTime desc";
        	   vecData = db.performQuery(SqlStr,cn);
	    	}
           else
           {
        	   // A live instance takes the current node name from the first
        	   // wf_instance_node_property row, which must exist.
        	   SqlStr = "select NodeName from wf_instance_node_property where InstanceID='" + escapeSql(InstanceID) + "'";
        	   vecData = db.performQuery(SqlStr,cn);
               Vector vecRow = (Vector)vecData.elementAt(0);
        	   nodename = (String)vecRow.elementAt(0);
    		   SqlStr = "select NodeName,TransActor,ActTime,ActionName,SendTo,RouteID,RouteName,NextNodeID,NextNodeName,TransActorName,rolename,SendToName,SendToRoleName,getorgname(orgid) as orgname from wf_node_action_record where InstanceID='"+escapeSql(InstanceID)+"' order by ActTime desc";
    		   vecData = db.performQuery(SqlStr,cn);
	       }
            	  
          	// The first element is always a placeholder holding the node name and "-" in every
          	// other field, followed by one element per action, newest first. No permission check
          	// is applied.
          	EVO obj = new EVO();
			obj.setInstanceID(InstanceID);
			obj.setNodeName(nodename);
    		obj.setUserName("-");
    		obj.setNodeStartTime("-");
    		obj.setMethods("-");
    		obj.setNextNodeUser("-");	
    		obj.setFieldID("-");	
    		obj.setFieldName("-");	
    		obj.setNextNodeID("-");	
    		obj.setNextNodeName("-");	
    		obj.setExv10("-");
			obj.setRoleName("-");
			obj.setOrgname("-");
			resultVec.addElement(obj);
           
           for(int i=0;i<vecData.size();i++) {
       			Vector vecRow = (Vector)vecData.elementAt(i);
       			obj = new EVO();
				obj.setInstanceID(InstanceID);
				obj.setNodeName(StringUtils.iso2gb((String)vecRow.elementAt(0)));
	    		obj.setNodeStartTime((String)vecRow.elementAt(2));
	    		obj.setMethods(StringUtils.iso2gb((String)vecRow.elementAt(3)));
	    		obj.setFieldID((String)vecRow.elementAt(5));	
	    		obj.setFieldName(StringUtils.iso2gb((String)vecRow.elementAt(6)));	
	    		obj.setNextNodeID((String)vecRow.elementAt(7));	
	    		obj.setNextNodeName(StringUtils.iso2gb((String)vecRow.elementAt(8)));
	    		obj.setUserName(StringUtils.iso2gb((String)vecRow.elementAt(9)));
				obj.setRoleName(StringUtils.iso2gb((String)vecRow.elementAt(10)));
	    		obj.setNextNodeUser(((String)vecRow.elementAt(4))==null?null:StringUtils.iso2gb((String)vecRow.elementAt(11)));
	    		obj.setExv10((String)vecRow.elementAt(12));
				obj.setOrgname((String)vecRow.elementAt(13));
				resultVec.addElement(obj);
           }
        }
        catch(Exception e)
        {
            // Failures are only logged; vo is not marked, so the caller gets whatever was
            // collected before the error.
            WfLog.runtimeException(this,"getWorkFlowHistory",e);
        }
        finally 
        {
		   try
		   {
			   db.freeConnection(cn);
		   }
		   catch(Exception ee)
		   {
			   WfLog.log(4,"释放当前数据库连接时出现异常");
			   ee.printStackTrace();
		   }
    	}
        WfLog.log(0,"执行操作：获取简单流程跟踪信息getWorkFlowHistory(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return resultVec;
    }    
    
    /**
     * get main flow information of a process instant
     * @param InstanceID
     * @return
     */
    public HashMap getWFMainRecord(String InstanceID)
    {
    	// Empty when the instance exists in neither table, or on any error; otherwise it is filled
    	// with lowercase keys plus instanceid.
    	HashMap hm  = new HashMap();
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        try
        {
        	cn = db.getConnection();
        	Vector vecFields = new Vector();
        	vecFields.addElement("wfstarttime");
        	vecFields.addElement("wfendtime");
        	vecFields.addElement("wfplanendtime");
        	vecFields.addElement("wfstatus");
        	vecFields.addElement("wfid");
        	vecFields.addElement("wfname");
        	vecFields.addElement("appid");
        	vecFields.addElement("appname");
        	vecFields.addElement("wfadmin");
        	vecFields.addElement("wfreaders");
        	vecFields.addElement("wfagent");
        	vecFields.addElement("wfchange");
        	vecFields.addElement("wfagain");
        	vecFields.addElement("wfrecall");
        	vecFields.addElement("wfreturnback");
        	vecFields.addElement("wfhangup");
        	vecFields.addElement("wfwake");
        	vecFields.addElement("costtimes");
        	// Live table first; the columns are read back under the same lowercase names that were
        	// requested.
        	Vector vecData = db.performQueryHashMap("wf_main_record", vecFields, "InstanceID='" + escapeSql(InstanceID) + "'",cn);
            if( vecData == null || vecData.size() == 0)	//#已经结束
            {
            	// Falls back to the archived row of a finished instance.
            	vecData = db.performQueryHashMap("wf_main_recordEND", vecFields, "InstanceID='" + escapeSql(InstanceID) + "'",cn);
            }
            if(vecData.size() > 0)
            {
                HashMap hmData = (HashMap)vecData.elementAt(0);
                hm.put("wfstarttime", (String)hmData.get("wfstarttime"));
                hm.put("wfendtime", (String)hmData.get("wfendtime"));
                hm.put("wfplanendtime", (String)hmData.get("wfplanendtime"));
                hm.put("wfstatus", (String)hmData.get("wfstatus"));
                hm.put("wfid", (String)hmData.get("wfid"));
                // Names are converted back with iso2gb; the other values are copied unchanged.
                hm.put("wfname", StringUtils.iso2gb((String)hmData.get("wfname")));
                hm.put("appid", (String)hmData.get("appid"));
                hm.put("appname", StringUtils.iso2gb((String)hmData.get("appname")));
                hm.put("wfadmin", (String)hmData.get("wfadmin"));
                hm.put("wfreaders", (String)hmData.get("wfreaders"));
                hm.put("wfagent", (String)hmData.get("wfagent"));
                hm.put("wfchange", (String)hmData.get("wfchange"));
                hm.put("wfagain", (String)hmData.get("wfagain"));
                hm.put("wfrecall", (String)hmData.get("wfrecall"));
                hm.put("wfreturnback", (String)hmData.get("wfreturnback"));
                hm.put("wfhangup", (String)hmData.get("wfhangup"));
                hm.put("wfwake", (String)hmData.get("wfwake"));
                hm.put("costtimes", (String)hmData.get("costtimes"));
                hm.put("instanceid", InstanceID);
            }
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"getWFMainRecord",e);
        }finally 
        	{try {db.freeConnection(cn);}catch(Exception e){WfLog.log(4, "无法提交当前事务，错误信息如下：");e.printStackTrace();}}
        // The connection has already been freed in finally; the map holds plain strings only.
        return hm;
    }
    
    /**
     * get wf_node_record information of a flow instant
     * @param InstanceID
     * @return
     */
    public Vector getWFNodeRecord(String InstanceID)
    {
    	// One map per node row, ordered by NodeStartTime. The vector is empty when no rows are
    	// found or on error.
    	Vector vect = new Vector();
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        try
        {
        	cn = db.getConnection();
        	Vector vecFields = new Vector();
    		vecFields.addElement("wfid");
    		vecFields.addElement("wfname");
    		vecFields.addElement("nodeid");
    		vecFields.addElement("nodesign");
    		vecFields.addElement("nodename");
    		vecFields.addElement("nodenumber");
    		vecFields.addElement("nodestarttime");
    		vecFields.addElement("nodeplanendtime");
    		vecFields.addElement("nodeendtime");
    		vecFields.addElement("nodeaccepttime");
    		vecFields.addElement("costtimes");
    		vecFields.addElement("nodestatus");
    		vecFields.addElement("currentnodeusers");
    		vecFields.addElement("currentnodeuser");
    		vecFields.addElement("currentnodeprocessors");
    		vecFields.addElement("nodeusermodifytype");
    		vecFields.addElement("nodemulteit");
    		vecFields.addElement("nodeweigh");
    		// The ordering clause travels inside the where text, and performQueryHashMap uses it
    		// as given.
    		Vector vecData = db.performQueryHashMap("wf_node_record", vecFields, "InstanceID='" + escapeSql(InstanceID) + "' order by NodeStartTime",cn);
        	if( vecData == null || vecData.size() == 0)	//#已经结束
            {
            	// Only when no live rows exist are the archived node rows read.
            	vecData = db.performQueryHashMap("wf_node_recordEND", vecFields, "InstanceID='" + escapeSql(InstanceID) + "' order by NodeStartTime",cn);
            }
            if( vecData.size() > 0)
            {
            	for(int i=0; i<vecData.size(); i++)
      		    {
            		HashMap hmData = (HashMap)vecData.elementAt(i);
            		HashMap hmNode = new HashMap();
            		// Each map also carries the instance id under the mixed-case key InstanceID.
            		hmNode.put("InstanceID", InstanceID);
            		hmNode.put("wfid", (String)hmData.get("wfid"));
            		hmNode.put("wfname", StringUtils.iso2gb((String)hmData.get("wfname")));
            		hmNode.put("nodeid", (String)hmData.get("nodeid"));
            		hmNode.put("nodesign", (String)hmData.get("nodesign"));
            		hmNode.put("nodename", StringUtils.iso2gb((String)hmData.get("nodename")));
            		hmNode.put("nodenumber", (String)hmData.get("nodenumber"));
            		hmNode.put("nodestarttime", (String)hmData.get("nodestarttime"));
            		hmNode.put("nodeplanendtime", (String)hmData.get("nodeplanendtime"));
            		hmNode.put("nodeendtime", (String)hmData.get("nodeendtime"));
            		hmNode.put("nodeaccepttime", (String)hmData.get("nodeaccepttime"));
            		hmNode.put("costtimes", (String)hmData.get("costtimes"));
            		hmNode.put("nodestatus", (String)hmData.get("nodestatus"));
            		hmNode.put("currentnodeusers", (String)hmData.get("currentnodeusers"));
            		hmNode.put("currentnodeuser", (String)hmData.get("currentnodeuser"));
            		hmNode.put("currentnodeprocessors", (String)hmData.get("currentnodeprocessors"));
            		hmNode.put("nodeusermodifytype", (String)hmData.get("nodeusermodifytype"));
            		hmNode.put("nodemulteit", (String)hmData.get("nodemulteit"));
            		hmNode.put("nodeweigh", (String)hmData.get("nodeweigh"));
            		vect.add(hmNode);
      		    }
            }
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"getWFNodeRecord",e);
        }finally 
        	{try {db.freeConnection(cn);}catch(Exception e){WfLog.log(4, "无法提交当前事务，错误信息如下：");e.printStackTrace();}}
        return vect;
    }
    
    /**
     * get wf_node_action_record detailed information of a flow instant
     * @param InstanceID
     * @return
     */
    public ArrayList getWFNodeAction(String InstanceID)
    {
    	// One map per action, oldest first by acttime. The actor and recipient are returned as
    	// display names looked up with OrgClass, not as user ids.
    	ArrayList al = new ArrayList();
    	String SqlStr = "";
    	String orgid = "";
    	DbControl db = DbControl.getInstance();
        Connection cn = null;
        try
        {
        	cn = db.getConnection();
        	// The main record tells whether the instance is live. A finished instance must have a
        	// wf_main_recordEND row, because its first row is read directly.
        	SqlStr = "select orgid from wf_main_record where InstanceID='"+escapeSql(InstanceID)+"'";
        	Vector vecData = db.performQuery(SqlStr,cn);
        	Vector vecRow;
        	if( vecData == null || vecData.size() == 0)	//#已经结束
            {
            		SqlStr = "select orgid from wf_main_recordEND where InstanceID='"+escapeSql(InstanceID)+"'";
            		vecData = db.performQuery(SqlStr,cn);
		        	vecRow = (Vector)vecData.elementAt(0);
		        	orgid = (String)vecRow.elementAt(0);
            		SqlStr = "select NodeActionID,NodeID,transactor,acttime,actionname,sendto from wf_node_action_recordEND where InstanceID='"+escapeSql(InstanceID)+"' order by acttime";
            		vecData = db.performQuery(SqlStr,cn);
            }
        	else
        	{
	        	vecRow = (Vector)vecData.elementAt(0);
	        	orgid = (String)vecRow.elementAt(0);
	        	// Ascending order here, unlike the newest-first order used by getWorkFlowHistory.
	        	SqlStr = "select NodeActionID,NodeID,transactor,acttime,actionname,sendto from wf_node_action_record where InstanceID='"+escapeSql(InstanceID)+"' order by acttime";
		        vecData = db.performQuery(SqlStr,cn);
        	}
        	if( vecData.size() > 0)
        	{
        		OrgClass orgclass = OrgClass.getInstance();
            	for (int i=0; i<vecData.size(); i++)
            	{
                    vecRow = (Vector)vecData.elementAt(i);
                    HashMap hmNode = new HashMap();
                    hmNode.put("NodeActionID", (String)vecRow.elementAt(0));
                    hmNode.put("nodeid", (String)vecRow.elementAt(1));
                    // Names are looked up on the same connection, before finally frees it.
                    hmNode.put("transactor", orgclass.getUserNameByUserID((String)vecRow.elementAt(2),cn));
                    hmNode.put("acttime", (String)vecRow.elementAt(3));
                    hmNode.put("actionname", StringUtils.iso2gb((String)vecRow.elementAt(4)));
                    hmNode.put("sendto", orgclass.getUserNameByUserID((String)vecRow.elementAt(5),cn));
                    al.add(hmNode);
            	}
        	}
        }
        catch(Exception e)
        {
            WfLog.runtimeException(this,"getWFNodeAction",e);
        }finally 
        	{try {db.freeConnection(cn);}catch(Exception e){WfLog.log(4, "无法提交当前事务，错误信息如下：");e.printStackTrace();}}
        // Errors leave al empty or partly filled; they are only logged.
        return al;
    }
}
