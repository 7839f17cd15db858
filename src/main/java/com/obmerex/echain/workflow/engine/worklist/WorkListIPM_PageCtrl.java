package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.OrgClass;
import com.obmerex.echain.workflow.model.GatherVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps no per-call state in fields: dbtype and selFields are only read, and every query works on
 * locals and the passed EVO.
 */
public class WorkListIPM_PageCtrl implements WorkListIF  {
	/**
	 * Read from the DataBaseVersion setting once, when this object is built, and lower-cased. It
	 * only picks how a node ID is matched by suffix: oracle, derby, or the right() form for any
	 * other value. PageCtrl reads the same setting again on each call to build its page query.
	 */
	String dbtype=WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
	//定义需要查出来的数据库字段(调整字段的顺序后需要留意此字段值对应的TABLE的字段位置的调整)
	private final String selFields ="InstanceID,bizseqno,custID,custName,WFStatus,WFID,WFName,WFSign,WFJobName,WFStartTime," +
		"WFPlanEndTime,WFAppID,WFAppName,WFAdmin,WFReaders,bDraft,author,AppSign,SPStatus,depid,orgid," +
		"formdata,exv10,exv19,exv32,exv50,exv100,sysid," +
		"PreNodeID,PreNodeName,NodeID,NodeName,NodeSign,NodeStatus,WFNodeFormID,WFNodeFormFlow,NodeStartTime," +
		"NodeAcceptTime,NodePlanEndTime,CurrentNodeUsers,CurrentNodeUser,originalusers,PreProcessorList," +
		"AllProcessor,AllReadersList,AnnounceUser,IsProcessed,nodeorgid,IsNextNodeModi";
	
	/**
	 * 取得用户待签收列表
	 * VO:AppID：文档列表ID，CurrentUserID：当前用户ID,InstanceID（默认为空）:实例ID
	 * @param vo
	 * @return
	 */
    public Vector getUserSignInWorkList(EVO vo){
        // Start time of the call, used only to report elapsed milliseconds in the closing log
        // line.
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        // A missing AppID (null, empty or the text "null") drops the application filter: the whole
        // call goes to getUserAllSignInWorkList, which builds the same conditions without WFAppID,
        // so no connection is touched here.
        if(AppID==null || AppID.equals("") || AppID.equals("null")){
            return getUserAllSignInWorkList(vo);
        }
        // A null user ID is not rejected: it reaches the like pattern as the text null, since
        // escSql passes null through and string concatenation prints it.
        String CurrentUserID=vo.getCurrentUserID();
        String bDraft=vo.getIsDraft();       
        WfLog.log(0,"取得用户待签收列表getUserSignInWorkList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
        
	    // When nothing matches, this empty Vector is what the method returns, never null.
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    // bClose records ownership: it stays true only when the connection comes from DbControl,
	    // and the finally block frees just that case.
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	// A connection already set on the EVO is reused, so these reads run on the caller's
	    	// connection and leave it open for the caller to close.
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Base clause of the live lists: a row is either not a draft (bDraft='0') or already
	    	// processed, the application must match, and wfstatus must be '0' or '5'. Each later
	    	// filter is appended with a leading ' and ', so this clause must stay first and
	    	// non-empty.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and WFAppID='"+escSql(AppID)+"' and (wfstatus='0' or wfstatus='5')";
	    	
	    	// InstanceID narrows to one instance when set; here only null and empty count as
	    	// absent, so the text "null" would be matched literally.
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    // NodeSign takes precedence: NodeID is consulted only when NodeSign is null or empty,
		    // so the two are never applied together.
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	// Only the part after the first underscore is compared, against the end of the
		    	// stored NodeID. Example: 'WF7_N12' becomes 'N12', which matches any stored NodeID
		    	// ending in 'N12'; a value without an underscore is compared whole.
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	// The suffix test is spelled per database: for 'N12' Oracle gets
		    	// substr(NodeID,-3)='N12', Derby gets NodeID like '%N12', and every other type
		    	// gets right(NodeID,3)='N12'. The length is taken from the unescaped value, which
		    	// equals the length of the literal's value.
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    // NodeStatus is fixed to '3' for sign-in lists, so any NodeStatus set on the EVO is
		    // ignored by this method.
		    whereStr+=" and NodeStatus='3'"; //签收节点
		    
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    // Applied only when IsDraft is non-empty and not the text "null". Combined with the
		    // base clause, bDraft='1' leaves only rows that also have IsProcessed='1', since
		    // (bDraft='0' or IsProcessed='1') and bDraft='1' reduces to that.
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    // Orgid is matched against the orgid column; getUserAllTodoWorkList matches the same
		    // value against nodeOrgID instead.
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	// Tip is taken as a ready SQL fragment, so callers must write it with its own quoting.
	    	// It is trimmed and given a leading ' and ' unless it already starts with 'and ' in
	    	// any letter case: "exv10='A'" becomes " and exv10='A'", while "AND exv10='A'" becomes
	    	// " AND exv10='A'". A fragment such as "andx=1" still gets the prefix, because the
	    	// check needs the trailing space.
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    //当前用户为当前节点的处理人
		    whereStr+=" and CurrentNodeUsers like '%"+escSql(CurrentUserID)+";%'";
		    
		    // The user test just appended requires CurrentNodeUsers to contain the user ID
		    // followed by ';', a substring search over a ';'-terminated list. The total is then
		    // counted over the full clause before paging, so totalRow covers every match, not only
		    // this page; it arrives as a string in the first column of the first row, hence
		    // parseInt.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    // A toRow not greater than fromRow is replaced by a 20-row window: fromRow=1, toRow=0
		    // gives rows 1 to 20, and fromRow=41, toRow=41 gives 41 to 60, so a one-row page
		    // cannot be asked for. A fromRow below 1 is raised to 1 inside PageCtrl, yet the
		    // unadjusted value is what gets stamped on the results.
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    // The sort clause comes from the worklistorderby setting and must carry its own 'order
		    // by'; PageCtrl wraps whereStr in brackets and builds the database-specific page query
		    // around it.
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		    	// setEVO copies the row by column position; paramMap is then rebuilt from column
		    	// 21, which is formdata in selFields, through StringUtils.convertStrToHashMap.
		    	obj=setEVO(vecRow,cn);
		    	obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		    	// Each element carries the page bounds and the total, so a caller can build paging
		    	// controls from any of them; an empty page offers no element to read totalRow
		    	// from.
		    	obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			// The failure is logged and rethrown wrapped in RuntimeException with the caught
			// exception as cause, so callers never get a partial list; the finally block still
			// runs first.
			WfLog.runtimeException(this,"getUserSignInWorkList",e);
			throw new RuntimeException(e);
		}finally{
			// Only a connection this method took from DbControl is freed; an error while freeing
			// is logged and swallowed so it cannot replace the method's result or its exception.
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		// Reached only on success; a failure leaves through the rethrow above before this line.
		WfLog.log(0,"执行操作：取得用户待签收列表getUserSignInWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
     * 取得用户全部签收列表
     * VO:CurrentUserID   当前用户ID
     * @param vo
     * @return
     */
    public Vector getUserAllSignInWorkList(EVO vo){
        long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    WfLog.log(0,"取得用户全部待签收列表getUserAllSignInWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    Vector resultVec=new Vector();
	    // IsDraft is applied further down exactly as in getUserSignInWorkList, including the rule
	    // that the text "null" counts as absent.
	    String bDraft=vo.getIsDraft();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Same base clause as getUserSignInWorkList without the WFAppID test; the two
	    	// otherwise build identical conditions, so editing one filter list alone makes the
	    	// fallback from getUserSignInWorkList behave differently from the per-application
	    	// query.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    // As in the per-application version, NodeStatus is forced to '3' and the EVO's
		    // NodeStatus plays no part.
		    whereStr+=" and NodeStatus='3'"; //签收节点
		    
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    //当前用户为当前节点的处理人
		    whereStr+=" and CurrentNodeUsers like '%"+escSql(CurrentUserID)+";%'";
		    
		    // With no application condition, this counts every sign-in row of the user across all
		    // applications that still pass the optional filters.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    // Same 20-row default: fromRow=21 with toRow=0 asks PageCtrl for rows 21 to 40.
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		    // Logged inside the try, so it appears only when both queries and the mapping
		    // succeeded; at this point vecData.size() equals resultVec.size().
		    WfLog.log(0,"getUserAllSignInWorkList查询结果集，用时:"+(System.currentTimeMillis()-dst)+"毫秒;查询记录数："+vecData.size());
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllSignInWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户全部待签收列表getUserAllSignInWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
     * 取得用户待办列表
     * VO：AppID：文档列表ID，CurrentUserID：当前用户ID，bDraft:0 处理中/1 草稿
     * @param vo 
     * @return
     */
    public Vector getUserTodoWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        if(AppID==null || AppID.equals("") || AppID.equals("null")){
            // Without an application the call goes to getUserAllTodoWorkList, which does not apply
            // the default node-status set used below.
            return getUserAllTodoWorkList(vo);
        }
        String CurrentUserID=vo.getCurrentUserID();
        String bDraft=vo.getIsDraft();
        WfLog.log(0,"取得用户待办列表getUserTodoWorkList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
        
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
		    if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
		    
		    String whereStr="(bDraft='0' or IsProcessed='1') and WFAppID='"+escSql(AppID)+"' and (wfstatus='0' or wfstatus='5')";
		    if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
		    	whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
		    }
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // A given NodeStatus replaces the default set; without one, rows in states '0', '1',
		    // '4' or '5' are taken, which leaves out the '3' rows served by the sign-in lists.
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }else{
		    	whereStr+=" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')"; //处理节点、处理中节点、
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    //当前用户为当前节点的处理人
		    whereStr+=" and CurrentNodeUser like '%"+escSql(CurrentUserID)+";%'";
		    
		    // The user test appended above checks the singular CurrentNodeUser column, while the
		    // sign-in lists check CurrentNodeUsers; both look for the ID followed by ';'.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			// Whatever was caught is kept as the cause of the unchecked exception, so callers can
			// inspect it without a checked throws clause.
			WfLog.runtimeException(this,"getUserTodoWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户待办列表getUserTodoWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
     * 取得用户已办列表
     * VO:AppID:当前流程ID,CurrentUserID:当前用户ID
     * @param vo
     * @return
     */
    public Vector getUserDoneWorkList(EVO vo) {
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        if(AppID==null || AppID.equals("") || AppID.equals("null")){
            // IsDraft plays no part in either done list; only the fields tested below narrow the
            // result.
            return getUserAllDoneWorkList(vo);
        }
	    String CurrentUserID=vo.getCurrentUserID();
	    WfLog.log(0,"取得用户已办列表getUserDoneWorkList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    
        Vector resultVec = new Vector();
        DbControl db=DbControl.getInstance();
        Connection cn=null;
        boolean bClose=true;
        EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Done rows still need wfstatus '0' or '5' in wf_worklist; rows of wf_instance_end are
	    	// served by getWFStatusEndWorkList instead.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and WFAppID='"+escSql(AppID)+"' and (wfstatus='0' or wfstatus='5')";
	    	
		    if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
		    	whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
		    }
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // NodeStatus is an optional filter here with no default set, so without it every node
		    // state qualifies.
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
	    	//当前用户在已处理人列表中
		    whereStr+=" and AllProcessor like '%"+escSql(CurrentUserID)+";%'";
			
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserDoneWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户已办列表getUserDoneWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
	 * 取得用户全部待办列表
	 * VO：CurrentUserID 当前用户ID
	 * @param vo
	 * @return
	 */
    public Vector getUserAllTodoWorkList(EVO vo){
        long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    // paramMap is only logged; nothing in the query below reads it.
	    WfLog.log(0,"取得用户全部待办列表getUserAllTodoWorkList(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID
	    		+";NodeID:"+vo.getNodeID()+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow()+";paramMap:"+vo.paramMap);
	    Vector resultVec=new Vector();
	    String bDraft=vo.getIsDraft();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
	    	
	    	// Unlike most methods here, the text "null" in InstanceID is also treated as absent.
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("") && !vo.getInstanceID().equals("null")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // No default node-status set here, unlike getUserTodoWorkList, so with no NodeStatus
		    // given, rows in any node state, '3' included, are returned whenever CurrentNodeUser
		    // holds the user.
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    // Orgid is compared with nodeOrgID here, not with orgid as in the other lists.
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and nodeOrgID='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    //当前用户为当前节点的处理人
		    whereStr+=" and CurrentNodeUser like '%"+escSql(CurrentUserID)+";%'";
		    
		    // Counted after the CurrentNodeUser test is added, across all applications.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		    WfLog.log(0,"查询结果集，用时:"+(System.currentTimeMillis()-dst)+"毫秒;查询记录数："+vecData.size());
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllTodoWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户全部待办列表getUserAllTodoWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    /**
     * 取得用户全部抄送列表
     * VO：CurrentUserID 当前用户ID
     * @param vo
     * @return
     */
    public Vector getUserAllAnnounceWorkList(EVO vo){
        long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    // The log line leaves out the paging values, though paging is applied as in the other
	    // lists.
	    WfLog.log(0,"取得用户全部抄送列表getUserAllAnnounceWorkList(),CurrentUserID:"+CurrentUserID);
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Besides the live-instance test, rows must name an announce user; this list applies
	    	// no WFSign, AppID or bDraft filter at all.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and AnnounceUser is not null and (wfstatus='0' or wfstatus='5')";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    // NodeStatus is optional, with no default set.
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    //当前用户为抄送读者
	    	whereStr+=" and AnnounceUser like '%"+escSql(CurrentUserID)+";%'";
		    
		    // The user test appended above looks for the ID followed by ';' in AnnounceUser, so
		    // only rows that list this user as an announce reader are counted.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllAnnounceWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}	
		WfLog.log(0,"执行操作：取得用户全部抄送列表getUserAllAnnounceWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    /**
     * 取得用户全部已办工作列表
     * VO:CurrentUserID:当前用户ID
     * @param vo
     * @return
     */
    public Vector getUserAllDoneWorkList(EVO vo){
        long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    WfLog.log(0,"取得用户全部已办工作列表getUserAllDoneWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// No application, draft or default node-status limit: only the live-instance clause,
	    	// the optional filters and the AllProcessor test below apply.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
	    	//当前用户在已处理人列表中
		    whereStr+=" and AllProcessor like '%"+escSql(CurrentUserID)+";%'"; //AllProcessor字段中记录了节点处理人
			
		    // Same AllProcessor test as getUserDoneWorkList, counted over every application.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllDoneWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户全部已办工作列表getUserAllDoneWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }

    /**
     * 取得用户文件列表
     * VO:AppID：文档列表ID，CurrentUserID：用户ID
     * 
     * @param vo
     * @return
     */
    public Vector getUserAvailableWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        if(AppID==null || AppID.equals("") || AppID.equals("null")){
            // A missing AppID hands the call to getUserAllAvailableWorkList, which differs only by
            // omitting WFAppID.
            return getUserAllAvailableWorkList(vo);
        }
        String CurrentUserID=vo.getCurrentUserID();
        WfLog.log(0,"取得用户所有有权限的文件列表（按模块）getUserAvailableWorkList(),AppID:"+AppID+"; CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
        
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	String whereStr="(bDraft='0' or IsProcessed='1') and WFAppID='"+escSql(AppID)+"' and (wfstatus='0' or wfstatus='5')";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    	
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    //当前登陆用户的读者权限
		    whereStr=whereStr+" and (WFReaders like '%"+escSql(CurrentUserID)+";%' or AllReadersList is null or AllReadersList like '%"+escSql(CurrentUserID)+";%')";
		    
		    // The reader test appended above is bracketed because it joins three alternatives with
		    // or: the user is in WFReaders, or AllReadersList is null, which opens the row to
		    // every user, or the user is in AllReadersList. Without the brackets the or would
		    // break out of the preceding and-chain and match rows of other applications and
		    // states.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAvailableWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户所有有权限的文件列表（按模块）getUserAvailableWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
     * 取得用户所有有权限的文件列表
     * VO:CurrentUserID：用户ID
     * 
     * @param vo
     * @return
     */
    public Vector getUserAllAvailableWorkList(EVO vo){
        long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    WfLog.log(0,"取得用户所有有权限的文件列表getUserAllAvailableWorkList(),CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Same as getUserAvailableWorkList without WFAppID; the fallback from that method
	    	// lands here.
	    	String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
		    
		    if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
		    	whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
		    }
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    //当前用户为当前节点的读者
		    whereStr=whereStr+" and (WFReaders like '%"+escSql(CurrentUserID)+";%' or AllReadersList is null or AllReadersList like '%"+escSql(CurrentUserID)+";%')";
		    
		    // A row whose AllReadersList is null passes for every user, so it is counted
		    // regardless of WFReaders.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllAvailableWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户所有有权限的文件列表getUserAllAvailableWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }

    /**
     * 取得用户抄送列表（即用户全部抄送列表）
     * @param vo
     * @return
     */
    public Vector getUserAnnounceWorkList(EVO vo){
    	// AppID and every other field pass through unchanged, so this list never filters by
    	// WFAppID.
    	return getUserAllAnnounceWorkList(vo);
    }

    public void getReplacerTodoWorkList(){
	}
	public void getOriginalUserTodoWorkList(){
	}
    public void getReplacerAllTodoWorkList(){
    }
	public void getOriginalUserAllTodoWorkList(){
	}
    /**
     * 取得异常状态文档列表
     * VO:AppID：文档列表ID
     * CurrentUserID  当前用户ID
     * @param vo
     * @return
     */
	public Vector getExceptionWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        // AppID is optional here and never triggers a fallback: when missing, rows of every
        // application are listed.
        String AppID=vo.getAppID();
        String CurrentUserID=vo.getCurrentUserID();
        WfLog.log(0,"取得异常状态文档列表getExceptionWorkList(),AppID:"+AppID+"; CurrentUserID:"+CurrentUserID);
        
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
        	// Exception rows are those with WFStatus '2' or '3' instead of the live '0' or '5'.
        	String whereStr="(bDraft='0' or IsProcessed='1') and (WFStatus='2' or WFStatus='3') ";
        	
		    if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
		    	whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
		    }
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // The application filter is added only when AppID is set, with the text "null" counted
		    // as absent.
		    if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
		    	whereStr+=" and WFAppID='"+escSql(AppID)+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }

        	//当前用户的读者权限
        	whereStr=whereStr+" and (AllReadersList is null or AllReadersList like '%"+escSql(CurrentUserID)+";%')";
		    
		    // The reader test uses AllReadersList only, without the WFReaders alternative of the
		    // available lists, so a null AllReadersList opens the row to every user.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getExceptionWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得异常状态文档列表getExceptionWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
	/**
     * 取得已办结工作列表
     * @param vo
     * @return
     */
    public Vector getWFStatusEndWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        String CurrentUserID=vo.getCurrentUserID();
        WfLog.log(0,"已办结文件视图getWFStatusEndWorkList(),AppID:"+AppID+"; CurrentUserID:"+CurrentUserID);
        
	    Vector resultVec=new Vector();
	    // Holds each row's trimmed AllReadersList in turn; it ends up in the EVO's tip.
	    String AllReadersList="";
	    DbControl db=DbControl.getInstance();
	    // Used for every row to turn author and last-user IDs into names over the same connection,
	    // whatever the userid2username setting says.
	    OrgClass orgclass=OrgClass.getInstance();
	    
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Own column list for wf_instance_end; the loop reads it by position, e.g. 7 is
	    	// WFEndTime and 20 is AllReadersList, so list and indexes must change together.
	    	String selS="InstanceID,bizseqno,WFID,WFName,WFSign,WFJobName,WFStartTime,WFEndTime,WFPlanEndTime,WFAppID,WFAppName,FormID,FormFlow,WFAdmin,WFReaders,author,lastuser,AppSign,SPStatus,orgid,AllReadersList,formdata,exv10,exv19,exv32,exv50,exv100,sysid";
	    	// '1=1' lets every optional filter start with ' and ', even when no filter before it
	    	// applied.
	    	String whereS="1=1";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
		    	whereS+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
		    }
	    	if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereS+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
	    	if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
	    		whereS+=" and WFAppID='"+escSql(AppID)+"'";
		    }
	    	// Formid is matched against FormID here, not WFNodeFormID, and the text "null" counts
	    	// as absent.
	    	if(vo.getFormid()!=null && !vo.getFormid().equals("") && !vo.getFormid().equals("null")){
	    		whereS+=" and FormID='"+escSql(vo.getFormid())+"'";
		    }
	    	if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereS+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereS+=tip;
		    }
	    	if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereS+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
	    	//当前登陆用户的读者权限
	    	whereS=whereS+" and (AllReadersList is null or AllReadersList like '%"+escSql(CurrentUserID)+";%')"; //AllReadersList存放了每个实例的具体浏览者数据
	    	
	    	// Counted against wf_instance_end with the same clause the page query uses, so
	    	// totalRow and the page agree.
	    	Vector vecData=db.performQuery("select count(*) from wf_instance_end where "+whereS,cn);

            Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    // Sort order is fixed to latest end time first; the worklistorderby setting is not
		    // used for this table.
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_instance_end",selS, whereS, " order by WFEndTime DESC", fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
            for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        String InstanceID=(String)vecRow.elementAt(0);
		        // A null column stays null rather than becoming '', unlike WFReaders below, and is
		        // passed on to setTip as such.
		        AllReadersList=(vecRow.elementAt(20)==null)?null:((String)vecRow.elementAt(20)).trim();
		        obj=new EVO();
		        // Column 21 is formdata in selS, the same position it has in selFields, so
		        // paramMap is built the same way as in the worklist queries.
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        
		        String orgid=(String)vecRow.elementAt(19);
		        
		        obj.setInstanceID(InstanceID);
		        obj.setBizseqno((String)vecRow.elementAt(1));
		        obj.setWFID((String)vecRow.elementAt(2));
		        // Name columns fall back to '-' when null, the same display defaults setEVO uses.
		        obj.setWFName((String)vecRow.elementAt(3)==null?"-":(String)vecRow.elementAt(3));
		        obj.setWFSign((String)vecRow.elementAt(4));
		        obj.setJobName((String)vecRow.elementAt(5)==null?"-":(String)vecRow.elementAt(5));
		        obj.setWFStartTime((String)vecRow.elementAt(6));
		        obj.setWFEndTime((String)vecRow.elementAt(7));
		        obj.setWFPlanEndTime((String)vecRow.elementAt(8));
		        obj.setAppID((String)vecRow.elementAt(9));
		        obj.setAppName((String)vecRow.elementAt(10)==null?"-":(String)vecRow.elementAt(10));
		        obj.setFormid((String)vecRow.elementAt(11));
		        obj.setFormflow((String)vecRow.elementAt(12));
		        obj.setWFAdmin((String)vecRow.elementAt(13));
		        
		        obj.setWFReaders((String)vecRow.elementAt(14)==null?"":((String)vecRow.elementAt(14)).trim());
		        // author (15) and lastuser (16) are always converted to names here, each through
		        // one OrgClass call on the open connection; the last user's name goes into UserID.
		        obj.setAuthor(orgclass.getUserNameByUserID((String)vecRow.elementAt(15), cn));
		        obj.setUserID(orgclass.getUserNameByUserID((String)vecRow.elementAt(16), cn));
		        
		        obj.setAppSign((String)vecRow.elementAt(17));
		        obj.setSPStatus((String)vecRow.elementAt(18));
		        // Tip receives AllReadersList, the same field setEVO fills from the worklist's
		        // AllReadersList column.
		        obj.setTip(AllReadersList);
		        obj.setExv10((String)vecRow.elementAt(22));
		        obj.setExv19((String)vecRow.elementAt(23));
		        obj.setExv32((String)vecRow.elementAt(24));
		        obj.setExv50((String)vecRow.elementAt(25));
		        obj.setExv100((String)vecRow.elementAt(26));
		        obj.setSysid((String)vecRow.elementAt(27));
		        
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getWFStatusEndWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：已办结文件视图getWFStatusEndWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
	/**
     * 取得实例相关属性
     * @param vo
     * @return
     */
	public EVO getInstanceInfo(EVO vo){
    	long dst=System.currentTimeMillis();
    	String InstanceID=vo.getInstanceID();
        WfLog.log(0,"取得实例相关属性getInstanceInfo(),InstanceID:"+InstanceID);
		String SqlStr="";
	    
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    // Starts as an empty EVO, which is what the caller gets back when no row has this
	    // InstanceID.
	    EVO obj=new EVO();
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Not paged and not filtered by status or user; every worklist row of the instance is
	    	// read, but only the first is mapped, and with no order by which row comes first is up
	    	// to the database.
	    	SqlStr="select "+selFields+" from wf_worklist where InstanceID='"+escSql(InstanceID)+"'";
	    	Vector vecData=db.performQuery(SqlStr,cn);
	    	if(vecData.size()>0){
	    		Vector vecRow=(Vector)vecData.elementAt(0);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
			}
	    }catch(Exception e){
	    	// Failures are logged but not rethrown, unlike the list methods, so the caller gets
	    	// obj as it stood: the empty EVO, or the mapped row if only the paramMap step failed.
	    	WfLog.runtimeException(this,"getInstanceInfo",e);
	    }finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得实例相关属性getInstanceInfo(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
    }
    
    /**
	 * 取得用户工作列表,没有权限检验
	 * VO:AppID：当前流程ID,WFStatus:流程的状态,NodeStatus:当前用户节点欲显示用户工作列表的节点状态，CurrentUserID:当前登陆用户的ID
	 * @param vo
	 * @return
	 */
    public Vector getUserWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        String WFStatus=vo.getWFStatus();
        String NodeStatus=vo.getNodeStatus();
	    String CurrentUserID=vo.getCurrentUserID();
	    String bDraft=vo.getIsDraft();
	    String formid=vo.getFormid();
	    WfLog.log(0,"取得用户工作列表getUserWorkList(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID+";AppID:"+AppID+";WFStatus:"+WFStatus+";NodeStatus:"+NodeStatus+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// Only the draft/processed test is fixed; no user, status or application condition is
	    	// added unless the EVO supplies it.
	    	String whereStr="(bDraft='0' or IsProcessed='1')"; 
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("") && !vo.getInstanceID().equals("null")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    if(AppID!=null && !AppID.equals("") && !AppID.equals("null")){
		    	whereStr+=" and WFAppID='"+escSql(AppID)+"'";
		    }
		    if(formid!=null && !formid.equals("") && !formid.equals("null")){
		    	whereStr+=" and WFNodeFormID='"+escSql(formid)+"'";
		    }
		    // WFStatus and NodeStatus are exact optional filters here, with null, empty and the
		    // text "null" all meaning absent; WFStatus is not limited to the live states.
		    if(WFStatus!=null && !WFStatus.equals("") && !WFStatus.equals("null")){
		    	whereStr+=" and WFStatus='"+escSql(WFStatus)+"'";
		    }
		    if(NodeStatus!=null && !NodeStatus.equals("") && !NodeStatus.equals("null")){
		    	whereStr+=" and NodeStatus='"+escSql(NodeStatus)+"'";
		    }
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    // CurrentUserID appears only in the log; the count and the page cover rows of any user
		    // that pass the filters.
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户工作列表getUserWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    
    /**
     * 取得用户发起的工作列表
     * VO:AppID：当前流程ID,CurrentUserID:当前登陆用户的ID
     * @param vo
     * @return
     */
    public Vector getUserStartupWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        String CurrentUserID=vo.getCurrentUserID();
        WfLog.log(0,"取得用户发起的工作列表getUserStartupWorkList(),AppID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
	    Vector resultVec=new Vector();
	    // Without a user ID nothing is queried and an empty Vector comes back, before any
	    // connection is taken.
	    if(CurrentUserID==null || CurrentUserID.length()==0){
		    return resultVec;
	    }
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	String whereStr="(bDraft='0' or IsProcessed='1') and (wfstatus='0' or wfstatus='5')";
	    	
	    	if(vo.getInstanceID()!=null && !vo.getInstanceID().equals("")){
	    		whereStr+=" and InstanceID='"+escSql(vo.getInstanceID())+"'";
	    	}
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }else if(vo.getNodeID()!=null && !vo.getNodeID().equals("")){
		    	String NodeID=vo.getNodeID();
		    	if(NodeID.indexOf("_")!=-1)
		    		NodeID=NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
		    	if(dbtype.equals("oracle")){
		    		whereStr+=" and substr(NodeID,-"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}else if(dbtype.equals("derby")){
		    		whereStr+=" and NodeID like '%"+escSql(NodeID)+"'";
		    	}else{
		    		whereStr+=" and right(NodeID,"+NodeID.length()+")='"+escSql(NodeID)+"'";
		    	}
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // AppID is optional and never causes a fallback; the text "null" counts as absent.
		    if(AppID!=null && AppID.length()>0 && !AppID.equals("null")){
		    	whereStr+=" and WFAppID='"+escSql(AppID)+"'";
		    }
		    String bDraft=vo.getIsDraft();
		    if(bDraft!=null && !bDraft.equals("") && !bDraft.equals("null")){
		    	whereStr+=" and bDraft='"+escSql(bDraft)+"'";
		    }
		    // Exact equality on author, unlike the ';'-list searches of the other lists.
		    whereStr+=" and author='"+escSql(CurrentUserID)+"'";  //提交者为当前登陆用户
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
		    if(vo.getOrgid()!=null && vo.getOrgid().length()>0){
		    	whereStr+=" and orgid='"+escSql(vo.getOrgid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserStartupWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户发起工作列表getUserStartupWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;
    }
    

    /**
     * Lists live tasks waiting in a task pool: AppID carries the pool ID and Orgid the node's
     * organisation, and a row matches when CurrentNodeUser is exactly 'T.' plus that ID plus ';'.
     * Example: AppID 'P9' matches CurrentNodeUser 'T.P9;' and nothing else. Paging, counting and
     * mapping follow the other lists.
     */
    public Vector getTaskPoolWorkList(EVO vo){
        long dst=System.currentTimeMillis();
        String AppID=vo.getAppID();
        // CurrentUserID is only logged; pool rows are not filtered by user.
        String CurrentUserID=vo.getCurrentUserID();
        vo.getIsDraft();
        WfLog.log(0,"获取指定任务池下的任务列表getTaskPoolWorkList(),任务池ID:"+AppID+";CurrentUserID:"+CurrentUserID+";fromRow:"+vo.getFromRow()+";toRow:"+vo.getToRow());
        Vector resultVec=new Vector();
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    EVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// There is no draft/processed base clause here, and nodeorgid is always compared; a
	    	// null Orgid reaches the SQL as the text null, because escSql returns null and
	    	// concatenation prints it.
	    	String whereStr="CurrentNodeUser='T."+escSql(AppID)+";' and (wfstatus='0' or wfstatus='5') and nodeorgid='"+escSql(vo.getOrgid())+"'";
	    	
		    if(vo.getNodeSign()!=null && !vo.getNodeSign().equals("")){
		    	whereStr+=" and NodeSign='"+escSql(vo.getNodeSign())+"'";
		    }
		    if(vo.getWFSign()!=null && !vo.getWFSign().equals("")){
		    	whereStr+=" and WFSign='"+escSql(vo.getWFSign())+"'";
		    }
		    // Default node states as in getUserTodoWorkList: '0', '1', '4' or '5' unless a
		    // NodeStatus is given.
		    if(vo.getNodeStatus()!=null && !vo.getNodeStatus().equals("")){
		    	whereStr+=" and NodeStatus='"+escSql(vo.getNodeStatus())+"'";
		    }else{
		    	whereStr+=" and (NodeStatus='0' or NodeStatus='1' or NodeStatus='4' or NodeStatus='5')"; //处理节点、处理中节点、
		    }
		    if(vo.getFormid()!=null && !vo.getFormid().equals("")){
		    	whereStr+=" and WFNodeFormID='"+escSql(vo.getFormid())+"'";
		    }
	    	if(vo.getTip()!=null && vo.getTip().length()>0){
	    		String tip = vo.getTip().trim();
		    	if(tip.toLowerCase().startsWith("and ")){
		    		tip=" "+tip;
		    	}else{
		    		tip=" and "+tip;
		    	}
		    	whereStr+=tip;
		    }
		    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
		    	whereStr+=" and sysid='"+escSql(vo.getSysid())+"'";
		    }
		    
		    Vector vecData=db.performQuery("select count(*) from wf_worklist where "+whereStr,cn);
		    Vector vecRow=(Vector)vecData.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    String SqlStr=PageCtrl.getPageCtrlSql("wf_worklist",selFields, whereStr, WfPropertyManager.getInstance().worklistorderby, fromRow,toRow);
		    vecData=db.performQuery(SqlStr, cn);
		    for(int i=0;i<vecData.size();i++){
		        vecRow=(Vector)vecData.elementAt(i);
		        obj=setEVO(vecRow,cn);
		        obj.paramMap=StringUtils.convertStrToHashMap((String)vecRow.elementAt(21));
		        obj.setFromRow(fromRow);
			    obj.setToRow(toRow);
			    obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }	    	
	    }catch(Exception e){
	    	WfLog.runtimeException(this,"getTaskPoolWorkList",e);
	    	throw new RuntimeException(e);
	    }finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：获取指定任务池下的任务列表getTaskPoolWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
    	return resultVec;
    }    
    
    /**
     * 人员待办任务统计
     * @param vo
     * @return
     */
	public List StatUserTodo(EVO vo){
    	long dst=System.currentTimeMillis();
    	List al=new ArrayList();
    	String CurrentUserID=vo.getCurrentUserID();
        WfLog.log(0,"个人待办任务统计StatUserTodo(),CurrentUserID:"+CurrentUserID);

	    String SqlStr="select wfname,wfsign,count(*) from wf_worklist where (WFStatus='0' or WFStatus='5') and (bDraft='0' or IsProcessed='1') and CurrentNodeUser like '%"+escSql(CurrentUserID)+";%'";
	    if(vo.getSysid()!=null && !vo.getSysid().equals("")){
	    	SqlStr+=" and sysid='"+escSql(vo.getSysid())+"'";
	    }
	    // The group by must come last, after the optional sysid condition, or the statement would
	    // not parse.
	    SqlStr+=" group by wfname,wfsign";
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	
	    	// The count arrives as a string and is stored unparsed under 'wfnum'; an empty result
	    	// gives an empty list, not null.
	    	Vector vecData=db.performQuery(SqlStr,cn);
	    	for(int i=0;i<vecData.size();i++){
	    		HashMap hm=new HashMap();
	    		Vector vecRow=(Vector)vecData.elementAt(i);
	    		hm.put("wfname",(String)vecRow.elementAt(0));
	    		hm.put("wfsign",(String)vecRow.elementAt(1));
	    		hm.put("wfnum",(String)vecRow.elementAt(2));
	    		al.add(hm);
	    	}
	    }catch(Exception e){
	    	WfLog.runtimeException(this,"StatUserTodo",e);
	    	throw new RuntimeException(e);
	    }finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：个人待办任务统计StatUserTodo(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
	    return al;
    }
    
    /**
	 * 设置EVO
	 * @param vecRow
	 * @param cn
	 * @return
	 */
	private EVO setEVO(Vector vecRow, Connection cn) {
		// Fills an EVO from a row read with selFields; the indexes below are positions in that
		// list, e.g. 20 orgid, 27 sysid, 39 CurrentNodeUsers, 44 AllReadersList, 45 AnnounceUser.
		OrgClass orgclass=OrgClass.getInstance();
		EVO obj=new EVO();
		String orgid=(String)vecRow.elementAt(20);
		String sysid=(String)vecRow.elementAt(27);
	    obj.setInstanceID((String)vecRow.elementAt(0));
	    obj.setBizseqno((String)vecRow.elementAt(1));
	    obj.setWFStatus((String)vecRow.elementAt(4));
	    obj.setWFID((String)vecRow.elementAt(5));
	    // Display names fall back to '-' when the column is null, while several user-list columns
	    // fall back to '' and are trimmed.
	    obj.setWFName((String)vecRow.elementAt(6)==null?"-":(String)vecRow.elementAt(6));
	    obj.setWFSign((String)vecRow.elementAt(7));
	    obj.setJobName((String)vecRow.elementAt(8)==null?"-":(String)vecRow.elementAt(8));
	    obj.setWFStartTime((String)vecRow.elementAt(9));
	    obj.setWFPlanEndTime((String)vecRow.elementAt(10));
	    obj.setAppID((String)vecRow.elementAt(11));
	    obj.setAppName((String)vecRow.elementAt(12)==null?"-":(String)vecRow.elementAt(12));
	    obj.setWFAdmin((String)vecRow.elementAt(13));
	    obj.setWFReaders((String)vecRow.elementAt(14)==null?"":((String)vecRow.elementAt(14)).trim());
	    // IsDraft receives the raw bDraft column (15); column 21, formdata, is not read here but
	    // turned into paramMap by each caller.
	    obj.setIsDraft((String)vecRow.elementAt(15));
	    obj.setAppSign((String)vecRow.elementAt(17));
	    obj.setSPStatus((String)vecRow.elementAt(18));
	    obj.setDepid((String)vecRow.elementAt(19));
	    obj.setOrgid(orgid);
	    obj.setExv10((String)vecRow.elementAt(22));
	    obj.setExv19((String)vecRow.elementAt(23));
	    obj.setExv32((String)vecRow.elementAt(24));
	    obj.setExv50((String)vecRow.elementAt(25));
	    obj.setExv100((String)vecRow.elementAt(26));
	    obj.setSysid(sysid);
	    obj.setPreNodeID((String)vecRow.elementAt(28));
	    obj.setPreNodeName((String)vecRow.elementAt(29)==null?"-":(String)vecRow.elementAt(29));
	    obj.setNodeID((String)vecRow.elementAt(30));
	    obj.setNodeName((String)vecRow.elementAt(31)==null?"-":(String)vecRow.elementAt(31));
	    obj.setNodeSign((String)vecRow.elementAt(32));
	    obj.setNodeStatus((String)vecRow.elementAt(33));
	    obj.setFormid((String)vecRow.elementAt(34));
	    obj.setFormflow((String)vecRow.elementAt(35));
	    obj.setNodeStartTime((String)vecRow.elementAt(36)==null?"-":(String)vecRow.elementAt(36));
	    obj.setNodeAcceptTime((String)vecRow.elementAt(37)==null?"":((String)vecRow.elementAt(37)).trim());
	    obj.setNodePlanEndTime((String)vecRow.elementAt(38)==null?"-":(String)vecRow.elementAt(38));
	    // originalusers (41) is trimmed and defaults to '' when null.
	    obj.setOriginalUser((String)vecRow.elementAt(41)==null?"":((String)vecRow.elementAt(41)).trim());
	    obj.setAllProcessor((String)vecRow.elementAt(43)==null?"-":((String)vecRow.elementAt(43)).trim());
	    // Tip receives AllReadersList (44) and UserID receives AnnounceUser (45), each trimmed and
	    // '-' when null.
	    obj.setTip((String)vecRow.elementAt(44)==null?"-":((String)vecRow.elementAt(44)).trim());
	    obj.setUserID((String)vecRow.elementAt(45)==null?"-":((String)vecRow.elementAt(45)).trim());
	    obj.setIsProcessed((String)vecRow.elementAt(46));
	    obj.setIsNextNodeModi((String)vecRow.elementAt(48));
	    
	    // With userid2username on, author, CurrentNodeUsers, CurrentNodeUser and PreProcessorList
	    // go through OrgClass on the same connection, one call per field per row, so a 20-row page
	    // makes 80 calls.
	    if(WfPropertyManager.getInstance().userid2username){
		    obj.setAuthor(orgclass.getUserNameByUserID((String)vecRow.elementAt(16), cn));
		    obj.setCurrentNodeUsers(orgclass.getUserNameByUserID((String)vecRow.elementAt(39), cn));
		    obj.setCurrentNodeUser(orgclass.getUserNameByUserID((String)vecRow.elementAt(40), cn));
		    obj.setPreUser(orgclass.getUserNameByUserID((String)vecRow.elementAt(42), cn));
	    }else{
	    	// Raw IDs otherwise: author and PreProcessorList as stored, the two current-user lists
	    	// trimmed with null turned into ''.
	    	obj.setAuthor((String)vecRow.elementAt(16));
	    	obj.setCurrentNodeUsers((vecRow.elementAt(39)==null) ? "" : ((String)vecRow.elementAt(39)).trim());
	    	obj.setCurrentNodeUser(((vecRow.elementAt(40)==null)?"":(String)vecRow.elementAt(40)).trim());
	    	obj.setPreUser((String)vecRow.elementAt(42));
	    }
	    
		return obj;
	}
	/**
	 * Pages gather records for the user from one of two tables picked by flag, counting first and
	 * then mapping each row by column name through setGatherVO. Unlike the EVO lists, only
	 * totalRow is stamped on each result, not fromRow or toRow.
	 */
	public Vector getUserGatherTodoWorkList(GatherVO vo, String flag){
		long dst=System.currentTimeMillis();
	    String CurrentUserID=vo.getCurrentUserID();
	    WfLog.log(0,"取得用户全部待办列表getUserGatherTodoWorkList(),CurrentUserID:"+CurrentUserID);
	    Vector resultVec=new Vector();
	    
	    DbControl db=DbControl.getInstance();
	    Connection cn=null;
	    boolean bClose=true;
	    GatherVO obj=null;
	    try{
	    	if(vo.getConnection()!=null){
    			cn=vo.getConnection();
    			bClose=false;
    		}else{
    			cn=db.getConnection();
    		}
	    	String fields="";
	    	String tableStr,str;
	    	//flag为4、5时查询已结束的记录表
	    	if(flag!=null && (flag.equals("4") || flag.equals("5"))){
	    		// Flags '4' and '5' read wf_gather_RecordEnd, whose list has GatherEndTime where
	    		// the other has CurrentGatherUserList; setGatherVO leaves the missing one null.
	    		fields="InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,GatherEndTime,AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
	    		tableStr = "wf_gather_RecordEnd";
	    	}else{
		    	// Every other flag, null included, reads wf_instance_gather_property.
		    	fields="InstanceID,BeforeInstanceID,MainInstanceID,BizSeqNo,MainNodeID,MainNodeName,MainJobName,GatherStartUserID, GatherEndUserID,GatherTitle,GatherDesc,CurrentGatherUserList,AllProcessor,CurrentGatherProcessors,GatherStartTime, GatherStartUserName, GatherEndUserName, AllProcessorName ";
	    		tableStr = "wf_instance_gather_property";
	    	}
	    	// flag '0': records the user started.
	    	if(flag!=null && flag.equals("0")){
	    		str = " GatherStartUserID='"+escSql(CurrentUserID)+"' ";
	    	}else if(flag!=null && flag.equals("1")){
	    		// flag '1': the user is in CurrentGatherUserList or is the end user, but did not
	    		// start the record. Each list entry is three characters of any kind, then the ID
	    		// and ';': with ID 'U1', '___U1;%' finds it as the first entry and '%;___U1;%'
	    		// after an earlier one, since _ matches one character in like.
	    		str = " (CurrentGatherUserList like '___"+escSql(CurrentUserID)+";%' or CurrentGatherUserList like '%;___"+escSql(CurrentUserID)+";%' or GatherEndUserID='"+escSql(CurrentUserID)+"') "
	    			  +"and GatherStartUserID<>'"+escSql(CurrentUserID)+"' ";
	    	}else if(flag!=null && flag.equals("2")){
	    		// flag '2': same as '0' plus an explicit not-null test on the starter.
	    		str = " GatherStartUserID='"+escSql(CurrentUserID)+"' and GatherStartUserID is not null ";
	    	}else if(flag!=null && flag.equals("3")){
	    		// flag '3': the user is in CurrentGatherProcessors, using the same three-character
	    		// entry prefix.
	    		str = " (CurrentGatherProcessors like '___"+escSql(CurrentUserID)+";%' or CurrentGatherProcessors like '%;___"+escSql(CurrentUserID)+";%') ";
	    	}else if(flag!=null && flag.equals("4")){
	    		// flag '4': records the user started, read from the ended table.
	    		str = " GatherStartUserID='"+escSql(CurrentUserID)+"'";
	    	}else{
	    		// flag '5', null or any other value: the processors test, or the user is the end
	    		// user and not the starter; for flag '5' this runs against the ended table.
	    		str = " (CurrentGatherProcessors like '___"+escSql(CurrentUserID)+";%' or CurrentGatherProcessors like '%;___"+escSql(CurrentUserID)+";%') or (GatherEndUserID='"+escSql(CurrentUserID)+"' and GatherStartUserID<>'"+escSql(CurrentUserID)+"') ";
	    	}
	    	// Counted with the same condition; it stands alone after where, so the top-level or
	    	// needs no brackets in this count.
	    	Vector vecData2=db.performQuery("select count(*) from "+tableStr+" where "+str,cn);
	    	
	    	Vector vecRow=(Vector)vecData2.elementAt(0);
		    int totalRow=Integer.parseInt((String)vecRow.elementAt(0));
		    int fromRow=vo.getFromRow();
		    int toRow=vo.getToRow();
		    if(toRow<=fromRow){
		    	toRow=fromRow+19;
		    }
		    // Sorted by GatherStartTime ascending; PageCtrl brackets str before the order by is
		    // appended.
		    String sqlStr = PageCtrl.getPageCtrlSql(tableStr,fields, str, "order by GatherStartTime", fromRow,toRow);
		    // performQueryMap returns each row as a map; setGatherVO reads it with upper-cased
		    // column names, so that is the key form the map must use.
		    Vector vecData = db.performQueryMap(sqlStr,cn);
		    for(int i=0;i<vecData.size();i++){
		        Map<String,String> mapRow=(Map)vecData.elementAt(i);
		        obj=setGatherVO(mapRow);
		        // Only the total is set; the page bounds stay on the request GatherVO and are not
		        // copied to each result.
		        obj.setTotalRow(totalRow);
		        resultVec.addElement(obj);
		    }
		    WfLog.log(0,"查询结果集，用时:"+(System.currentTimeMillis()-dst)+"毫秒;查询记录数："+vecData.size());
		}catch(Exception e){
			WfLog.runtimeException(this,"getUserAllTodoWorkList",e);
			throw new RuntimeException(e);
		}finally{
			if(cn!=null && bClose){
				try{db.freeConnection(cn);}catch(Exception e){WfLog.log(4,"释放当前数据库连接时出现异常");e.printStackTrace();}
			}
		}
		WfLog.log(0,"执行操作：取得用户全部待办列表getUserAllTodoWorkList(),返回记录数："+resultVec.size()+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return resultVec;        
	}
    /**
     * 转义SQL字符串值中的单引号
     */
    private static String escSql(String s) {
    	// Doubles each single quote so the value stays inside its quoted literal: it's becomes
    	// it''s. A null input returns null, which concatenation then writes as the text null.
    	return s==null ? null : s.replace("'", "''");
    }
    /**
     * Copies a gather row map into a GatherVO by upper-cased column names; a column absent from
     * the chosen table, such as GatherEndTime on wf_instance_gather_property, simply yields null
     * from Map.get.
     */
    private GatherVO setGatherVO(Map<String, String> mapRow) {
    	GatherVO vo=new GatherVO();
    	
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
    	
    	return vo;
	}
}
