/*
 * Computes workflow statistics as maps from a label (workflow name, user, date or application
 * sign) to an integer count or average. Each public method builds one aggregate SQL string from
 * the filters held in the EVO argument, runs it through DbControl.performQuery and turns each
 * result row of text cells into a map entry. A method uses the caller's connection when EVO
 * carries one and leaves it open; otherwise it borrows one from DbControl and frees it in its
 * finally block. Methods that read both a live table set and an ended one choose between them, or
 * combine them, by EVO's tip value. The class keeps no fields, so calls share no state and can
 * come in any order.
 */
package com.obmerex.echain.workflow.engine.stat;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

//处理统计分析的类
public class WfStatisticImpl implements IWfStatistic {

	
	
	/**
	 * Counts wf_worklist rows per wfname that pass the fixed WFStatus and draft conditions plus
	 * the EVO filters. The map key is the name text as the database returns it and the value is
	 * its count; the map is empty when nothing matches.
	 */
	@Override
	public Map<String, Integer> StatTodoByWFName(EVO evo) 
	{
		
		// The start time is used only for the elapsed-milliseconds log line at the end.
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按流程统计用户待办任务数StatTodoByWFName(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// bClose records who owns the connection: true means this method borrowed it and must free
		// it in finally, false means the caller passed it in EVO and keeps it open, along with any
		// transaction on it.
		boolean bClose =true;
		try
		{
			// The base query already ends in a WHERE clause, so every optional filter below can be
			// appended as " and ...".
			String SqlStr="select wfname,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1')";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// A user ID that is null, empty or the literal text "null" adds no filter. Otherwise
			// the two LIKE patterns match the ID as a ';'-terminated entry at the start of the
			// list or after another ';'. For CurrentNodeUser "a;b;", ID "a" matches the first
			// pattern and "b" the second, while "ab;" matches neither for "b".
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and (CurrentNodeUser like '"+sqlEscape(UserID)+";%' or CurrentNodeUser like '%;"+sqlEscape(UserID)+";%')";
			// The app filter follows the same rule as the user ID: null, "" and "null" all mean no
			// filter.
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// Each time bound is added only when the trimmed text is exactly 19 characters long. A
			// shorter or longer value drops that bound without any error, so a caller can pass
			// only a start, only an end, or both.
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  NodeStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  NodeStartTime<='"+sqlEscape(et.trim())+"'";
			// The extra condition is appended verbatim after " and " and does not pass through
			// sqlEscape, so it has to be a complete SQL boolean expression over this query's
			// columns.
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping on the selected name column makes each result row a single (name, count)
			// pair.
			SqlStr+=" group by wfname";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			// performQuery returns a Vector of row Vectors, and cells are cast to String, so
			// counts arrive as text and are parsed below.
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// new Integer parses the count text. Text that is not a plain integer throws
				// NumberFormatException, which the catch below handles, and rows put before that
				// point stay in the map.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			// The exception goes to WfLog.runtimeException instead of reaching the return
			// directly, so if that call returns, the caller gets whatever was collected so far.
			WfLog.runtimeException(this,"StatTodoByWFName", e);			
		}
		finally{
			  // Only a borrowed connection is freed here. An error while freeing is logged at
			  // level 4 and printed, not rethrown, so it cannot replace the method's result.
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按流程统计用户待办任务数StatTodoByWFName(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	/**
	 * Counts node records per workflow name by joining main and node records on InstanceID, once
	 * over the live table pair and once over the END pair, with tip choosing one pair or their
	 * combined total.
	 */
	@Override
	public Map<String, Integer> StatDoneByWFName(EVO evo) {
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按流程统计用户已办任务数（包括办理中的和已办结的）StatDoneByWFName(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// Both subqueries alias their columns wfname and num, so the outer union query can
			// refer to T.wfname and T.num whichever pair is used.
			String SqlStr1="select w.wfname wfname,count(*) num from wf_main_record w,wf_node_record n where w.InstanceID=n.InstanceID";
			String SqlStr2="select w.wfname wfname,count(*) num from wf_main_recordEND w,wf_node_recordEND n where w.InstanceID=n.InstanceID";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// whereStr is built once and appended to both subqueries, so both always carry
			// identical filters and the same group by. Its columns use the w and n aliases that
			// both subqueries define.
			String whereStr="";
			// Here the user filter is an exact match on n.CurrentNodeUser, not the ';'-list LIKE
			// match used on wf_worklist.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and n.CurrentNodeUser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and w.AppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// On this path the time window applies to n.NodeEndTime, not to a start time.
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  n.NodeEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  n.NodeEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			whereStr+=" group by w.wfname";
			
			String SqlStr="";
			// After trimming, "0" runs the live pair alone and "1" the END pair alone. Null,
			// blank, "2" or any other value runs both under union all and sums per name. For
			// example, 4 live rows and 6 ended rows for one name give 10, and union all keeps two
			// equal rows such as 3 and 3, giving 6.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.wfname,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.wfname";
			else if(evo.getTip().trim().equals("0"))
				SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
				SqlStr=SqlStr2+whereStr;	
			else
				SqlStr="select T.wfname,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.wfname";
					
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// In the combined case the cell is sum(T.num), which new Integer can parse only
				// when it comes back as integer text.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatDoneByWFName", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按流程统计用户已办任务数（包括办理中的和已办结的）StatDoneByWFName(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}	
	/**
	 * Same query as the to-do count by name with NodeStatus='1' added. Under the same EVO filters
	 * each name's count here can be no larger than its to-do count, because every row counted here
	 * also passes the to-do conditions.
	 */
	@Override
	public Map<String, Integer> StatOverdueByWFName(EVO evo) {
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按流程统计用户过期任务数StatOverdueByWFName(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// The fixed conditions match the to-do query exactly, apart from the extra NodeStatus
			// condition.
			String SqlStr="select wfname,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and NodeStatus='1'";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The user ID is matched as a ';'-terminated list entry, the same way as in the to-do
			// count.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and (CurrentNodeUser like '"+sqlEscape(UserID)+";%' or CurrentNodeUser like '%;"+sqlEscape(UserID)+";%')";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  NodeStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  NodeStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping on wfname gives one (name, count) row per workflow.
			SqlStr+=" group by wfname";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Each count is parsed from text, and a parse failure ends the loop through the
				// catch below.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatOverdueByWFName", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按流程统计用户过期任务数StatOverdueByWFName(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	/**
	 * Counts instances started by an author per workflow name, from wf_worklist and
	 * wf_instance_end, with tip choosing one table or both summed.
	 */
	@Override
	public Map<String, Integer> StatAuthorByWFName(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按流程统计用户发起任务数（包括办理中的和已办结的）StatAuthorByWFName(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// The wf_worklist side has only the draft condition and no WFStatus condition, unlike
			// the to-do queries, so it counts every non-excluded row in that table.
			String SqlStr1="select wfname,count(*) num from wf_worklist where (bDraft='0' or IsProcessed='1')";
			// "where 1=1" gives the wf_instance_end query a WHERE clause that whereStr's leading "
			// and " can attach to.
			String SqlStr2="select wfname,count(*) num from wf_instance_end where 1=1";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			String whereStr="";
			// The author filter is an exact match. Both tables must have author, WFAppID and
			// WFStartTime columns, because the same whereStr goes to each.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and author='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// The window applies to WFStartTime, so it selects instances by when they were
			// started.
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  WFStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  WFStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			// Each subquery groups by wfname itself, and the combined form groups again on
			// T.wfname to merge the two tables' counts.
			whereStr+=" group by wfname";
			
			String SqlStr="";
			// The tip rule matches the done-by-name method: "0" is wf_worklist only, "1" is
			// wf_instance_end only, and anything else sums both.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.wfname,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.wfname";
			else if(evo.getTip().trim().equals("0"))
				SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
				SqlStr=SqlStr2+whereStr;	
			else
				SqlStr="select T.wfname,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.wfname";
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// A duplicate name in the rows would replace the earlier entry, but grouping
				// leaves one row per name.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatAuthorByWFName", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		  WfLog.log(0,"执行操作：按流程统计用户发起任务数（包括办理中的和已办结的）StatAuthorByWFName(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	/**
	 * Counts wf_instance_end rows per WFName, filtered by lastuser and by the WFEndTime window.
	 */
	@Override
	public Map<String, Integer> StatWFStatusEndByWFName(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按流程统计办结任务StatWFStatusEndByWFName(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{ 
			// "where 1=1" lets every filter start with " and ".
			String SqlStr="select WFName,count(*) from wf_instance_end where 1=1";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// An exact lastuser match narrows the counts to instances whose lastuser value equals
			// the given ID.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and lastuser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// The window uses WFEndTime, so instances are selected by when they ended.
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  WFEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  WFEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// The group by uses the same WFName column as the select.
			SqlStr+=" group by WFName";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Each row becomes one entry, name mapped to its parsed count.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatWFStatusEndByWFName", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按流程统计办结任务StatWFStatusEndByWFName(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	//按流程统计平均办结时间（秒）StatWFCostTimesByWFName
	@Override
	public Map<String, Integer> StatWFCostTimesByWFName(EVO evo)
    {
        // The start time is kept for the elapsed-time log line.
        long dst = System.currentTimeMillis( );
        Map<String, Integer> hm = new HashMap<String, Integer>( );
        String UserID = evo.getUserID( );
        WfLog.log(0, "按流程统计平均办结时间（秒）StatWFCostTimesByWFName(),UserID:" + UserID);
        DbControl db = DbControl.getInstance( );
        Connection cn = null;
        boolean bClose = true;
        try
        {
            // avg(CostTimes) is taken over the matching ended instances of each WFName.
            String SqlStr = "select WFName,avg(CostTimes) from wf_instance_end where 1=1";
            // A connection supplied by the caller is used and left open. Only a connection
            // borrowed here is freed in finally.
            if (evo.getConnection( ) != null)
            { //从外部传过来的同一个数据库连接
                cn = evo.getConnection( );
                bClose = false;
            }
            else
            {
                cn = db.getConnection( );
            }

            // lastuser and WFEndTime are the same filters as the ended-count by name, so both
            // methods cover the same instance set for a given EVO.
            if (UserID != null && !UserID.equals("") && !UserID.equals("null"))
            {
                SqlStr += " and lastuser='" + sqlEscape(UserID) + "'";
            }
            if (evo.getAppID( ) != null && !evo.getAppID( ).equals("") && !evo.getAppID( ).equals("null"))
            {
                SqlStr += " and WFAppID='" + sqlEscape(evo.getAppID( )) + "'";
            }
            String st = evo.getStartTime( );
            String et = evo.getEndTime( );
            if (st != null && st.trim( ).length( ) == 19)
            {
                SqlStr += " and  WFEndTime>='" + sqlEscape(st.trim( )) + "'";
            }
            if (et != null && et.trim( ).length( ) == 19)
            {
                SqlStr += " and  WFEndTime<='" + sqlEscape(et.trim( )) + "'";
            }
            if (evo.getExs( ) != null && !evo.getExs( ).equals("") && !evo.getExs( ).equals("null"))
            {
                SqlStr += " and " + evo.getExs( );
            }
            // One average per WFName.
            SqlStr += " group by WFName";
            WfLog.log(0, "执行统计查询语句：" + SqlStr);
            Vector vecData = db.performQuery(SqlStr, cn);
            for (int i = 0; i < vecData.size( ); i++)
            {
                // The average is parsed as a Float and intValue truncates toward zero, so "12.7"
                // gives 12 and "0.4" gives 0. Values above 16777216 may lose exact digits in the
                // Float before truncation.
                Vector vecRow = (Vector) vecData.elementAt(i);
                //统计时返回单位：秒，实数转为整型
                hm.put((String) vecRow.elementAt(0), new Integer(new Float((String) vecRow.elementAt(1)).intValue( )));
            }
        }
        catch (Exception e)
        {
            // Errors are logged under this method's name, and the map built so far is returned.
            WfLog.runtimeException(this, "StatWFCostTimesByWFName", e);
        }
        finally
        {
            // Only a connection borrowed by this method is freed here.
            if (cn != null && bClose)
            {
                try
                {
                    db.freeConnection(cn);
                }
                catch (Exception e)
                {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace( );
                }
            }
        }

        WfLog.log(0, "执行操作：按流程统计平均办结时间（秒）StatWFCostTimesByWFName(),用时:" + (System.currentTimeMillis( ) - dst) + "毫秒");
        return hm;
    }
	
	/**
	 * Counts to-do wf_worklist rows per CurrentNodeUser value. Each key is that column's whole
	 * text, shortened for display, not a single user ID.
	 */
	@Override
	public Map<String, Integer> StatTodoByUser(EVO evo) {
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按用户统计待办任务数StatTodoByUser(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// The fixed conditions match the to-do count by name, so the two methods count the
			// same rows and group them differently.
			String SqlStr="select CurrentNodeUser,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1')";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The filter keeps rows whose list contains the ID, but grouping is on the whole list.
			// User "b" can therefore get separate keys such as "a;b;" and "b;".
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and (CurrentNodeUser like '"+sqlEscape(UserID)+";%' or CurrentNodeUser like '%;"+sqlEscape(UserID)+";%')";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  NodeStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  NodeStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping is on CurrentNodeUser, so each result row holds one distinct list text and
			// its count.
			SqlStr+=" group by CurrentNodeUser";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				String cnu=(String) vecRow.elementAt(0);//姓名较长时截断显示
				// Rows whose user value is null or empty are skipped, so their counts never appear
				// in the map.
				if(cnu!=null && !cnu.equals("")){
					// Text longer than 20 characters becomes its first 15 characters plus "...",
					// which is 18 characters. A 25-character value becomes 18 characters, and a
					// 20-character value is kept whole.
					if(cnu.length()>20)
						cnu=cnu.substring(0,15)+"...";
					// Two long values that share their first 15 characters collapse to one key, so
					// counts are added: an existing 3 plus a new 4 gives 7. containsKey supplies 0
					// on the first occurrence.
					hm.put( cnu,  new Integer((hm.containsKey(cnu)?hm.get(cnu).intValue():0)+Integer.parseInt((String)vecRow.elementAt(1))));
				}
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatTodoByUser", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按用户统计待办任务数StatTodoByUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	/**
	 * Counts node records per n.CurrentNodeUser across the live and END main/node table pairs,
	 * with the same tip rules as the done-by-name method.
	 */
	@Override
	public Map<String, Integer> StatDoneByUser(EVO evo) {
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按用户统计已办任务数（包括办理中的和已办结的）StatDoneByUser(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// Both subqueries alias the user column CurrentNodeUser and the count num, so the
			// outer query can read T.CurrentNodeUser and T.num.
			String SqlStr1="select n.CurrentNodeUser CurrentNodeUser,count(*) num from wf_main_record w,wf_node_record n where w.InstanceID=n.InstanceID";
			String SqlStr2="select n.CurrentNodeUser CurrentNodeUser,count(*) num from wf_main_recordEND w,wf_node_recordEND n where w.InstanceID=n.InstanceID";
			
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			String whereStr="";
			// An exact user match combined with grouping on that same column yields at most one
			// key.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and n.CurrentNodeUser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and w.AppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  n.NodeEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  n.NodeEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			// The same group by goes into both subqueries through whereStr.
			whereStr+=" group by n.CurrentNodeUser";
			
			String SqlStr="";
			// "0" runs the live pair only and "1" the END pair only. Any other tip, including null
			// or blank, sums both per user, so 2 live and 5 ended give 7.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.CurrentNodeUser,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.CurrentNodeUser";
			else if(evo.getTip().trim().equals("0"))
				SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
				SqlStr=SqlStr2+whereStr;				
			else
				SqlStr="select T.CurrentNodeUser,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.CurrentNodeUser";
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				String cnu=(String) vecRow.elementAt(0);//姓名较长时截断显示
				// Null or empty users are dropped, and long names are truncated to 15 characters
				// plus "...".
				if(cnu!=null && !cnu.equals("")){
					if(cnu.length()>20)
						cnu=cnu.substring(0,15)+"...";
					// Values that become the same key after truncation have their counts added.
					hm.put( cnu,  new Integer((hm.containsKey(cnu)?hm.get(cnu).intValue():0)+Integer.parseInt((String)vecRow.elementAt(1))));
				}
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatDoneByUser", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按用户统计已办任务数（包括办理中的和已办结的）StatDoneByUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	
	/**
	 * Same as the to-do count by user with NodeStatus='1' added, so under the same filters each
	 * key's count is at most its to-do count.
	 */
	@Override
	public Map<String, Integer> StatOverdueByUser(EVO evo) {
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按用户统计过期任务数StatOverdueByUser(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// The status and draft conditions match the to-do query, plus the NodeStatus
			// condition.
			String SqlStr="select CurrentNodeUser,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and NodeStatus='1'";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The user ID must appear as a ';'-terminated entry in CurrentNodeUser.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and (CurrentNodeUser like '"+sqlEscape(UserID)+";%' or CurrentNodeUser like '%;"+sqlEscape(UserID)+";%')";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  NodeStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  NodeStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Each group is a whole CurrentNodeUser text, not a single user.
			SqlStr+=" group by CurrentNodeUser";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				String cnu=(String) vecRow.elementAt(0);//姓名较长时截断显示
				// Empty and null values are skipped. Values over 20 characters are cut to 15 plus
				// "..." and merged by summing.
				if(cnu!=null && !cnu.equals("")){
					if(cnu.length()>20)
						cnu=cnu.substring(0,15)+"...";
					// The running sum under a shared truncated key works the same way as in the
					// to-do count by user.
					hm.put( cnu,  new Integer((hm.containsKey(cnu)?hm.get(cnu).intValue():0)+Integer.parseInt((String)vecRow.elementAt(1))));
				}
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatOverdueByUser", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按用户统计过期任务数StatOverdueByUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	
	/**
	 * Counts instances per author from wf_worklist and wf_instance_end. Unlike the other per-user
	 * counts it neither truncates nor skips keys, so a null author becomes a null key in the
	 * HashMap.
	 */
	@Override
	public Map<String, Integer> StatAuthorByUser(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按用户统计发起任务数（包括办理中的和已办结的）StatAuthorByUser(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			// Both sides alias the count num, and the outer query groups on T.author to merge
			// them.
			String SqlStr1="select author,count(*) num from wf_worklist where (bDraft='0' or IsProcessed='1')";
			String SqlStr2="select author,count(*) num from wf_instance_end where 1=1";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			String whereStr="";
			// An exact author filter leaves at most one key.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and author='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  WFStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  WFStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			// Grouping is on author in each subquery.
			whereStr+=" group by author";
			
			String SqlStr="";
			// "0" runs wf_worklist only, "1" wf_instance_end only, and anything else uses union
			// all and sums, so 1 running and 4 ended give 5.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.author,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.author";
			else if(evo.getTip().trim().equals("0"))
					SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
					SqlStr=SqlStr2+whereStr;	
			else
				SqlStr="select T.author,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.author";
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Keys are used as returned, with no length limit.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatAuthorByUser", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按用户统计发起任务数（包括办理中的和已办结的）StatAuthorByUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	
	/**
	 * Counts wf_instance_end rows per lastuser. With a user ID given, the equality filter plus
	 * grouping leaves at most one entry.
	 */
	@Override
	public Map<String, Integer> StatWFStatusEndByUser(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按用户统计办结任务StatWFStatusEndByUser(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{ 
			// The base query lists lastuser and the count, and "1=1" lets the filters start with "
			// and ".
			String SqlStr="select lastuser,count(*) from wf_instance_end where 1=1";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The user filter is an exact lastuser match.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and lastuser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// The window uses WFEndTime, the same as the ended-count by workflow name.
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  WFEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  WFEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping on lastuser gives one row per last user.
			SqlStr+=" group by lastuser";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Keys are taken as returned, so a null lastuser becomes a null key.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatWFStatusEndByUser", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按用户统计办结任务StatWFStatusEndByUser(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	/**
	 * Averages node CostTimes per n.CurrentNodeUser over the live and END main/node table pairs,
	 * with tip selecting one pair or a blend of both.
	 */
	@Override
	public Map<String, Integer> StatNodeCostTimesByUser(EVO evo)
    {

        long dst = System.currentTimeMillis( );
        Map<String, Integer> hm = new HashMap<String, Integer>( );
        String UserID = evo.getUserID( );
        WfLog.log(0, "按用户统计任务平均办理时间（包括办理中的和已办结的）StatNodeCostTimesByUser(),UserID:" + UserID);
        DbControl db = DbControl.getInstance( );
        Connection cn = null;
        boolean bClose = true;
        try
        {
            // The live side keeps only nodes with NodeStatus='1', while the END side has no status
            // condition.
            String SqlStr1 = "select n.CurrentNodeUser CurrentNodeUser,avg(n.CostTimes) num from wf_main_record w,wf_node_record n where w.InstanceID=n.InstanceID and NodeStatus='1'";
            String SqlStr2 = "select n.CurrentNodeUser CurrentNodeUser,avg(n.CostTimes) num from wf_main_recordEND w,wf_node_recordEND n where w.InstanceID=n.InstanceID";

            if (evo.getConnection( ) != null)
            { //从外部传过来的同一个数据库连接
                cn = evo.getConnection( );
                bClose = false;
            }
            else
            {
                cn = db.getConnection( );
            }

            String whereStr = "";
            if (UserID != null && !UserID.equals("") && !UserID.equals("null"))
            {
                // Exact user match on n.CurrentNodeUser.
                whereStr += " and n.CurrentNodeUser='" + sqlEscape(UserID) + "'";
            }
            if (evo.getAppID( ) != null && !evo.getAppID( ).equals("") && !evo.getAppID( ).equals("null"))
            {
                whereStr += " and w.AppID='" + sqlEscape(evo.getAppID( )) + "'";
            }
            String st = evo.getStartTime( );
            String et = evo.getEndTime( );
            // The window is applied to n.NodeEndTime.
            if (st != null && st.trim( ).length( ) == 19)
            {
                whereStr += " and  n.NodeEndTime>='" + sqlEscape(st.trim( )) + "'";
            }
            if (et != null && et.trim( ).length( ) == 19)
            {
                whereStr += " and  n.NodeEndTime<='" + sqlEscape(et.trim( )) + "'";
            }
            if (evo.getExs( ) != null && !evo.getExs( ).equals("") && !evo.getExs( ).equals("null"))
            {
                whereStr += " and " + evo.getExs( );
            }
            // Each subquery averages per user before the outer query combines them.
            whereStr += " group by n.CurrentNodeUser";

            String SqlStr = "";
            // The combined form averages the two per-table averages without weighting, so 100 from
            // 1 node and 300 from 50 nodes gives 200. Plain union drops a row only when user and
            // average are both equal, which leaves the mean unchanged.
            if (evo.getTip( ) == null || evo.getTip( ).trim( ).equals("") || evo.getTip( ).trim( ).equals("2"))
                SqlStr = "select T.CurrentNodeUser,avg(T.num) from (" + SqlStr1 + whereStr + " union " + SqlStr2 + whereStr + ") T group by T.CurrentNodeUser";
            else if (evo.getTip( ).trim( ).equals("0"))
                SqlStr = SqlStr1 + whereStr;
            else if (evo.getTip( ).trim( ).equals("1"))
                SqlStr = SqlStr2 + whereStr;
            else
                SqlStr = "select T.CurrentNodeUser,avg(T.num) from (" + SqlStr1 + whereStr + " union " + SqlStr2 + whereStr + ") T group by T.CurrentNodeUser";
            WfLog.log(0, "执行统计查询语句：" + SqlStr);
            Vector vecData = db.performQuery(SqlStr, cn);
            for (int i = 0; i < vecData.size( ); i++)
            {
                // Each row carries the user text and its average as text.
                Vector vecRow = (Vector) vecData.elementAt(i);
                String cnu = (String) vecRow.elementAt(0);//姓名较长时截断显示
                if (cnu != null && !cnu.equals(""))
                {
                    // Keys longer than 20 characters become 15 characters plus "...".
                    if (cnu.length( ) > 20)
                        cnu = cnu.substring(0, 15) + "...";
                    // Unlike the count methods, put replaces any existing value, so two long names
                    // sharing a key keep the later row's average. The Float intValue conversion
                    // truncates, so "59.9" gives 59.
                    hm.put(cnu, new Integer(new Float((String) vecRow.elementAt(1)).intValue( )));
                }
            }
        }
        catch (Exception e)
        {
            WfLog.runtimeException(this, "StatNodeCostTimesByUser", e);
        }
        finally
        {
            if (cn != null && bClose)
            {
                try
                {
                    db.freeConnection(cn);
                }
                catch (Exception e)
                {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace( );
                }
            }
        }

        WfLog.log(0, "执行操作：按用户统计任务平均办理时间（包括办理中的和已办结的）StatNodeCostTimesByUser(),用时:" + (System.currentTimeMillis( ) - dst) + "毫秒");
        return hm;
    }
	
	//按日期统计发起任务数（包括办理中的和已办结的）StatAuthorByDate
	@Override
	public Map<String, Integer> StatAuthorByDate(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		// The database type is read before the try, so a failure here is not handled by this
		// method's catch.
		String dbtype=WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
		//保持查询结果的顺序
		Map<String, Integer> hm = new LinkedHashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();		
		WfLog.log(0, "按日期统计发起任务数（包括办理中的和已办结的）StatAuthorByDate(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			String SqlStr1="";
			String SqlStr2="";
			// Oracle and Derby use substr(x,1,10) and every other type uses left(x,10). Both take
			// the first ten characters of WFStartTime as the date label.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby")){
				SqlStr1="select substr(WFStartTime,1,10) startdate,count(*) num from wf_worklist where (bDraft='0' or IsProcessed='1')";
				SqlStr2="select substr(WFStartTime,1,10) startdate,count(*) num from wf_instance_end where 1=1";
			}else{
				SqlStr1="select left(WFStartTime,10) startdate,count(*) num from wf_worklist where (bDraft='0' or IsProcessed='1')";
				SqlStr2="select left(WFStartTime,10) startdate,count(*) num from wf_instance_end where 1=1";
			}
			// A caller-supplied connection is used and left open. Otherwise one is borrowed and
			// freed in finally.
			if(evo.getConnection() != null){
				cn = evo.getConnection();
				bClose=false;
			}else{
				cn = db.getConnection();
			}
			
			String whereStr="";
			// The filters are the same as in the author count by name: author, WFAppID and the
			// WFStartTime window.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and author='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// The window compares full 19-character values, while grouping uses only the first ten
			// characters.
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  WFStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  WFStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			// The group by repeats the exact expression from the select, chosen by the same
			// database-type test.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby"))
				whereStr+=" group by substr(WFStartTime,1,10)";
			else
				whereStr+=" group by left(WFStartTime,10)";
			
			
			String SqlStr="";
			// Both subqueries alias the date expression startdate, so the combined form can sum
			// per T.startdate. "0" and "1" pick a single table.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.startdate,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.startdate";
			else if(evo.getTip().trim().equals("0"))
					SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
					SqlStr=SqlStr2+whereStr;	
			else
				SqlStr="select T.startdate,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.startdate";
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// LinkedHashMap keeps entries in the order the rows arrive. The query has no ORDER
				// BY, so that order is whatever the database returns.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatAuthorByDate", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按日期统计发起任务数（包括办理中的和已办结的）StatAuthorByDate(),用时:"+((System.currentTimeMillis()-dst))+"毫秒");
		return hm;
	}

	
	/**
	 * Counts wf_instance_end rows per first ten characters of WFEndTime, using substr or left by
	 * database type.
	 */
	@Override
	public Map<String, Integer> StatWFStatusEndByDate(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		// The database type read here picks the function in both the select and the group by
		// below.
		String dbtype=WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
		//保持查询结果的顺序
		Map<String, Integer> hm = new LinkedHashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		
		WfLog.log(0, "按日期统计办结任务数StatWFStatusEndByDate(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			String SqlStr="";
			// The first select column is the ten-character prefix of WFEndTime, and it becomes the
			// map key.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby")){
				SqlStr="select substr(WFEndTime,1,10),count(*) from wf_instance_end where 1=1";
			}else{
				SqlStr="select left(WFEndTime,10),count(*) from wf_instance_end where 1=1";
			}
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The user filter is an exact lastuser match, the same as the other ended-instance
			// counts.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and lastuser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  WFEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  WFEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// The group by must use the same function as the select for the query to group on the
			// date label.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby"))
				SqlStr+=" group by substr(WFEndTime,1,10)";
			else
				SqlStr+=" group by left(WFEndTime,10)";
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Keys keep arrival order in the LinkedHashMap.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatWFStatusEndByDate", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按日期统计办结任务数StatWFStatusEndByDate(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	//按日期单独统计已办任务数（包括办理中的和已办结的）StatDoneByDate
	@Override
	public Map<String, Integer> StatDoneByDate(EVO evo) 
	{
		
		long dst=System.currentTimeMillis();
		String dbtype=WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
		// This method uses a HashMap, so iteration order need not follow the row order, unlike the
		// other two date methods.
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按日期统计已办任务数（包括办理中的和已办结的）StatDoneByDate(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{
			String SqlStr1="";
			String SqlStr2="";
			// The alias startdate holds the ten-character prefix of n.NodeEndTime, and the live
			// side adds NodeStatus='1'.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby")){
				SqlStr1="select substr(n.NodeEndTime,1,10) startdate,count(*) num from wf_main_record w,wf_node_record n where w.InstanceID=n.InstanceID and NodeStatus='1'";
				SqlStr2="select substr(n.NodeEndTime,1,10) startdate,count(*) num from wf_main_recordEND w,wf_node_recordEND n where w.InstanceID=n.InstanceID";
			}else{
				SqlStr1="select left(n.NodeEndTime,10) startdate,count(*) num from wf_main_record w,wf_node_record n where w.InstanceID=n.InstanceID and NodeStatus='1'";
				SqlStr2="select left(n.NodeEndTime,10) startdate,count(*) num from wf_main_recordEND w,wf_node_recordEND n where w.InstanceID=n.InstanceID";
			}			
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			String whereStr="";
			// The filters match the done count by user: exact n.CurrentNodeUser, w.AppID and the
			// NodeEndTime window.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				whereStr+=" and n.CurrentNodeUser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				whereStr+=" and w.AppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				whereStr+=" and  n.NodeEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				whereStr+=" and  n.NodeEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				whereStr+=" and "+evo.getExs();
			
			// Both subqueries group by the same date expression, which goes into both through
			// whereStr.
			if(dbtype.equalsIgnoreCase("oracle")||dbtype.equalsIgnoreCase("derby"))
				whereStr+=" group by substr(n.NodeEndTime,1,10)";
			else
				whereStr+=" group by left(n.NodeEndTime,10)";
			
			String SqlStr="";
			// "0" and "1" select one pair, and any other tip sums per T.startdate across both.
			if(evo.getTip()==null || evo.getTip().trim().equals("") || evo.getTip().trim().equals("2"))
				SqlStr="select T.startdate,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.startdate";
			else if(evo.getTip().trim().equals("0"))
					SqlStr=SqlStr1+whereStr;
			else if(evo.getTip().trim().equals("1"))
					SqlStr=SqlStr2+whereStr;	
			else
				SqlStr="select T.startdate,sum(T.num) from ("+SqlStr1+whereStr+" union all "+SqlStr2+whereStr+") T group by T.startdate";
			
			
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Each date label maps to its parsed count.
				hm.put( (String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		
		catch(Exception e){
			WfLog.runtimeException(this,"StatDoneByDate", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按日期统计已办任务数（包括办理中的和已办结的）StatDoneByDate(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}	
	
	
	//按应用标识统计办理中的任务数(应用累计)
	@Override
	public Map<String, Integer> StatRunningByAppSign(EVO evo) 
	{
		
		// The start time is kept for the closing log line.
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按应用标识统计办理中任务数StatRunningByAppSign(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{ 
			// Counts to-do wf_worklist rows per AppSign, with the same fixed conditions as the
			// to-do counts.
			String SqlStr="select AppSign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1')";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// The user must appear as a ';'-terminated entry in CurrentNodeUser.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and (CurrentNodeUser like '"+sqlEscape(UserID)+";%' or CurrentNodeUser like '%;"+sqlEscape(UserID)+";%')";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			// Unlike the other to-do counts, the window here is on WFStartTime, not NodeStartTime.
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  WFStartTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  WFStartTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping on AppSign yields one row per sign, including a row for null signs.
			SqlStr+=" group by AppSign";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// A null AppSign is stored under the fixed key "NULL无应用标识" instead of a null key.
				hm.put( vecRow.elementAt(0)==null?"NULL无应用标识":(String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatRunningByAppSign", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按应用标识统计办理中任务数StatRunningByAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	//按应用标识统计已办结任务数(应用累计)
	@Override
	public Map<String, Integer> StatWFStatusEndByAppSign(EVO evo) 
	{
		
		// The start time is kept for the closing log line.
		long dst=System.currentTimeMillis();
		Map<String, Integer> hm = new HashMap<String, Integer>();//得到统计结果
		String UserID=evo.getUserID();
		WfLog.log(0, "按应用标识统计已办结任务数StatWFStatusEndByAppSign(),UserID:"+UserID);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose =true;
		try
		{ 
			// Counts wf_instance_end rows per AppSign.
			String SqlStr="select AppSign,count(*) from wf_instance_end where 1=1";
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose=false;
			}else
				cn = db.getConnection();
			
			// lastuser and the WFEndTime window are the same filters as the other ended-instance
			// counts.
			if(UserID!=null && !UserID.equals("") && !UserID.equals("null"))
				SqlStr+=" and lastuser='"+sqlEscape(UserID)+"'";
			if(evo.getAppID()!=null && !evo.getAppID().equals("") && !evo.getAppID().equals("null"))
				SqlStr+=" and WFAppID='"+sqlEscape(evo.getAppID())+"'";
			
			String st=evo.getStartTime();
			String et=evo.getEndTime();
			if(st!=null && st.trim().length()==19)
				SqlStr+=" and  WFEndTime>='"+sqlEscape(st.trim())+"'";
			if(et!=null && et.trim().length()==19)
				SqlStr+=" and  WFEndTime<='"+sqlEscape(et.trim())+"'";
			if(evo.getExs()!=null && !evo.getExs().equals("") && !evo.getExs().equals("null"))
				SqlStr+=" and "+evo.getExs();
			// Grouping on AppSign gives one row per sign.
			SqlStr+=" group by AppSign";
			WfLog.log(0,"执行统计查询语句："+SqlStr);
			Vector vecData = db.performQuery(SqlStr, cn);
			for( int i = 0; i < vecData.size( ); i++ )
			{
				Vector vecRow = ( Vector )vecData.elementAt( i );
				// Null signs go under the same fixed key as in the running count, so the two maps
				// can be compared key by key.
				hm.put( vecRow.elementAt(0)==null?"NULL无应用标识":(String)vecRow.elementAt(0),  new Integer((String)vecRow.elementAt(1)));
			}
		}
		catch(Exception e){
			WfLog.runtimeException(this,"StatWFStatusEndByAppSign", e);			
		}
		finally{
			  if(cn!=null &&bClose){
			   
		    try
            {
		     db.freeConnection(cn);
            }
            catch (Exception e)
            {
            	WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
		   
		  }
		}
		
		WfLog.log(0,"执行操作：按应用标识统计已办结任务数StatWFStatusEndByAppSign(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return hm;
	}

	//转义SQL字符串常量中的单引号
	private static String sqlEscape(String value) {
		// Every single quote is doubled so the value stays inside its quoted SQL literal, for
		// example it's becomes it''s. A null argument would throw here, and each caller in this
		// class checks for null first.
		return value.replace("'", "''");
	}
}
