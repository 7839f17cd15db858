/*
 * Reads and maintains delegation records in wf_HumanStates and the agent log, and finds who acts
 * for whom. Each data method without a Connection parameter borrows one from DbControl, commits
 * when autocommit is off, and releases the connection in finally. Failures in those methods are
 * printed and become a null, empty or unchanged result. The two resolver methods that take a
 * Connection leave commit and release to the caller and rethrow errors. Both resolvers try
 * app-specific delegations (VicariousType '1') before general ones ('0'), taking the first row
 * with OnOff '0' whose period covers the current time.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//委托操作
public class Entrust{
  public Entrust(){

  }

  /**
   * Returns a new object on each call; the class holds no fields, so instances are
   * interchangeable.
   */
  public static Entrust getInstance(){
    return(new Entrust());
  }

  //转义SQL字符串常量中的单引号
  private static String sqlValue(String value){
    // String.valueOf turns null into the text "null". Doubling each single quote keeps the value
    // inside the quoted SQL literal, e.g. O'Neil becomes O''Neil.
    return String.valueOf(value).replace("'","''");
  }

  //查询被代理人的代理信息
  @SuppressWarnings("rawtypes")
public Vector query(String userid){
    // A blank or null id returns null without touching the database, and a failed query also
    // returns null, so callers must handle null in both cases.
    if(userid==null || userid.equals("")){
      return null;
    }

    String sqlstr="";
    DbControl db=DbControl.getInstance();
    Connection cn=null;
    Vector vecData=null;

    try{
      cn=db.getConnection();
      sqlstr = "select pkey,UserID,UserName,Vicar,VicarName,VicariousType,AppID,AppName,BeginTime,EndTime,orgid from wf_HumanStates where UserID='"+sqlValue(userid)+"'";
      
      // Rows come back as a Vector of row Vectors in select-list order, so pkey is index 0 and
      // orgid is index 10.
      vecData=db.performQuery(sqlstr,cn);
      // Commits even after a read so that, when autocommit is off, the read's transaction is ended
      // before the connection goes back.
      if(!WfPropertyManager.getInstance().autocommit) cn.commit();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if(cn!=null){
          db.freeConnection(cn);
          cn=null;
        }
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
    return vecData;
  }

  //添加代理人信息
  public void add(Vector vecFields){
    // vecFields is passed unchanged to DbControl.doInsert as the row to insert; a null or empty
    // vector inserts nothing.
    if(vecFields==null || vecFields.isEmpty()){
      return;
    }

    DbControl db=DbControl.getInstance();
    Connection cn=null;

    try{
      cn=db.getConnection();
      db.doInsert("wf_HumanStates",vecFields,cn);
      if(!WfPropertyManager.getInstance().autocommit) cn.commit();
    }
    catch(Exception e){
      try{
        // Rolls back only when autocommit is off. If getConnection itself failed, cn is null, the
        // rollback throws, and the inner catch logs it as a rollback failure.
        if(!WfPropertyManager.getInstance().autocommit){
          WfLog.log(4,"处理过程异常，开始执行回滚");
          cn.rollback();
        }
      }catch(Exception ee){
        WfLog.log(4,"回滚失败,错误信息如下：");
        ee.printStackTrace();
      }
      e.printStackTrace();
    }finally{
      try{
        if(cn!=null){
          db.freeConnection(cn);
          cn=null;
        }
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
  }

  //删除代理人信息
  public void del(String pkey){
    // Deletes by pkey and ignores a blank key; the caller gets no indication of whether any row
    // matched.
    if(pkey==null || pkey.equals("")){
      return;
    }

    String sqlstr="";
    DbControl db=DbControl.getInstance();
    Connection cn=null;
    try{
      cn=db.getConnection();
      sqlstr="delete from wf_HumanStates where pkey='"+sqlValue(pkey)+"'";
      db.performSql(sqlstr,cn);
      if(!WfPropertyManager.getInstance().autocommit) cn.commit();
    }catch(Exception e){
      e.printStackTrace();
      try{
        if(!WfPropertyManager.getInstance().autocommit){
          WfLog.log(4,"处理过程异常，开始执行回滚");
          cn.rollback();
        }
      }catch(Exception ee){
        WfLog.log(4,"回滚失败,错误信息如下：");
        ee.printStackTrace();
      }
    }finally{
      try{
        if(cn!=null){
          db.freeConnection(cn);
          cn=null;
        }
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
  }

  //待办代理日志:查询未处理任务
  @SuppressWarnings("rawtypes")
public Vector queryAgentLog(String userid){
    // Joins open work items to the agent log by InstanceID for the original user. Columns are
    // InstanceID, WFJobName, bizseqno, WFName, NodeID, NodeStartTime and replacer, at indexes 0 to
    // 6.
    if(userid==null || userid.equals("")){
      return null;
    }

    String sqlstr = "";
    DbControl db=DbControl.getInstance();
    Connection cn = null;
    Vector vecData=null;

    try{
      cn=db.getConnection();
      sqlstr="select a.InstanceID,a.WFJobName,a.bizseqno,a.WFName,"
          +"a.NodeID,b.NodeStartTime,b.replacer from wf_worklist a,wf_agent_log b "
          +"where a.InstanceID=b.InstanceID and b.originaluser='"+sqlValue(userid)+"'";
      vecData = db.performQuery(sqlstr,cn);
      if(!WfPropertyManager.getInstance().autocommit) cn.commit();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if(cn!=null){
          db.freeConnection(cn);
          cn=null;
        }
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
    return vecData;
  }

//待办代理日志:查询已处理任务
  @SuppressWarnings("rawtypes")
public Vector queryAgentLogEND(String userid){
    // Same as queryAgentLog but reads finished instances and has no NodeID, so NodeStartTime is
    // index 4 and replacer is index 5.
    if(userid==null || userid.equals("")){
      return null;
    }

    String sqlstr = "";
    DbControl db=DbControl.getInstance();
    Connection cn = null;
    Vector vecData=null;

    try{
      cn=db.getConnection();
      sqlstr="select a.InstanceID,a.WFJobName,a.bizseqno,a.WFName,"
          +"b.NodeStartTime,b.replacer from wf_instance_end a,wf_agent_log b "
          +"where a.InstanceID=b.InstanceID and b.originaluser='"+sqlValue(userid)+"'";
      vecData = db.performQuery(sqlstr,cn);
      if(!WfPropertyManager.getInstance().autocommit) cn.commit();
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{
        if(cn!=null){
          db.freeConnection(cn);
          cn=null;
        }
      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
    return vecData;
  }
  
  /**
   * 根据申请人获取代替申请人的用户id
   * @param orgid 多机构信息
   * @param userid 申请人
   * @param AppID 业务参数
   * @return String 为代替申请人的用户Id
   * @throws Exception
   * */
  public String getGrantor(String orgid,String userid,String AppID)	throws Exception
	{
		// Any exception is printed and turned into "", the same value returned when no delegate is
		// found, so the declared throws never propagates.
		DbControl db=DbControl.getInstance();
		Connection cn=null;
		try{
			cn=db.getConnection();
			String grantorID = getGrantor(orgid,userid,AppID,cn);
			if(!WfPropertyManager.getInstance().autocommit) cn.commit();
			return grantorID;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// freeConnection is called even when getConnection failed and cn is still null.
				db.freeConnection(cn);
			} catch (Exception e) {
				com.obmerex.echain.log.WfLog.log(4,
						"释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return "";
	}
  
  /**
   * 根据申请人获取代替申请人的用户id
   * @param orgid 多机构信息
   * @param userid 申请人
   * @param AppID 业务参数
   * @param cn 数据库连接参数
   * @return String 为代替申请人的用户Id
   * @throws Exception
   * */
  public String getGrantor(String orgid,String userid,String AppID,Connection cn)	throws Exception
	{
		WfLog.log(0,"获取代办用户getGrantor，orgid:"+orgid+";userid:"+userid+";AppID:"+AppID);
		String vicar="";
		DbControl db=DbControl.getInstance();
		try{
			// The current time is captured once, so both passes test against the same instant.
			String nowtime = DatetimeUtils.getNowDateTimeString();
			//首先查询VicariousType=1且AppID匹配的记录
			String SqlStr ="select Vicar,BeginTime,EndTime from wf_HumanStates where UserID='"+sqlValue(userid)
							+"' and VicariousType='1' and OnOff='0' and AppID='"+sqlValue(AppID)+"'";
			// The org filter is added only for a non-empty orgid; otherwise delegations from every
			// org match.
			if(orgid!=null && orgid.length()>0) SqlStr=SqlStr+" and orgid='"+sqlValue(orgid)+"'";
			Vector vecData = db.performQuery(SqlStr,cn);
			// There is no ORDER BY, so when several periods cover the current time, the first row
			// the database returns wins.
			for(int i=0;i<vecData.size();i++)
			{
				Vector vecRow=(Vector)vecData.elementAt(i);
				String BeginTime=(String)vecRow.elementAt(1);
				String EndTime=(String)vecRow.elementAt(2);
				// Example: user U has an active type '1' row for AppID A and an active type '0'
				// row. Called with A, this pass returns the type '1' vicar. Called with B, this
				// pass finds nothing and the second pass returns the type '0' vicar.
				if(DatetimeUtils.isTimeValid(nowtime,BeginTime,EndTime))
				{
					//返回第一条在有效期内的代理人
					return (String)vecRow.elementAt(0);
				}
			}

			//然后查询VicariousType=0的记录
			SqlStr ="select Vicar,BeginTime,EndTime from wf_HumanStates where UserID='"+sqlValue(userid)
						+"' and VicariousType='0' and OnOff='0'";
			if(orgid!=null && orgid.length()>0) SqlStr=SqlStr+" and orgid='"+sqlValue(orgid)+"'";
			WfLog.log(0,SqlStr);
			// The second pass ignores AppID, so a general delegation applies to every application.
			vecData = db.performQuery(SqlStr,cn);
			for(int i=0;i<vecData.size();i++)
			{
				Vector vecRow=(Vector)vecData.elementAt(i);
				String BeginTime=(String)vecRow.elementAt(1);
				String EndTime=(String)vecRow.elementAt(2);
				WfLog.log(0,"nowtime="+nowtime+";BeginTime="+BeginTime+";EndTime="+EndTime);
				if(DatetimeUtils.isTimeValid(nowtime,BeginTime,EndTime))
				{
					//返回第一条在有效期内的代理人
					return (String)vecRow.elementAt(0);
				}
			}
		}catch(Exception e){
			throw e;
		}
		// Returns "" when no row in either pass covers the current time.
		return vicar;
	}
  
  /**
   * 根据代人获取原处理人的用户id
   * @param orgID 多机构信息
   * @param grantorID 代办人
   * @param appID 业务参数
   * @param cn 数据库连接参数
   * @return String 为原处理人的用户Id
   * @throws Exception
   * */
  public String getOriginalUserID(String orgID , String grantorID , String appID , Connection cn) throws Exception
  {
  	// This is the reverse of getGrantor: it matches on Vicar and returns UserID, using the same
  	// two passes. Only the first match is returned even when several users delegated to the same
  	// person; queryOriginalUsers returns them all.
  	WfLog.log(0,"根据代人查询原始处理人getOriginalUserID，orgid:"+orgID+";grantorID:"+grantorID+";AppID:"+appID);
  	String originalUserID="";
  	DbControl db=DbControl.getInstance();
  	try{
  		String nowtime = DatetimeUtils.getNowDateTimeString();
  		//首先查询VicariousType=1且AppID匹配的记录
  		String SqlStr ="select UserID,BeginTime,EndTime from wf_HumanStates where Vicar='"
  				+sqlValue(grantorID)+"' and VicariousType='1' and OnOff='0' and AppID='"+sqlValue(appID)+"'";
  		if(orgID!=null && orgID.length()>0) SqlStr=SqlStr+" and orgid='"+sqlValue(orgID)+"'";
  		Vector vecData = db.performQuery(SqlStr,cn);
  		for(int i=0;i<vecData.size();i++)
  		{
  			Vector vecRow=(Vector)vecData.elementAt(i);
  			String BeginTime=(String)vecRow.elementAt(1);
  			String EndTime=(String)vecRow.elementAt(2);
  			if(DatetimeUtils.isTimeValid(nowtime,BeginTime,EndTime))
  			{
  				//返回第一条在有效期内的原处理人
  				return (String)vecRow.elementAt(0);
  			}
  		}

  		//然后查询VicariousType=0的记录
  		SqlStr ="select UserID,BeginTime,EndTime from wf_HumanStates where Vicar='"
  				+sqlValue(grantorID)+"' and VicariousType='0' and OnOff='0'";
  		if(orgID!=null && orgID.length()>0) SqlStr=SqlStr+" and orgid='"+sqlValue(orgID)+"'";
  		WfLog.log(0,SqlStr);
  		vecData = db.performQuery(SqlStr,cn);
  		for(int i=0;i<vecData.size();i++)
  		{
  			Vector vecRow=(Vector)vecData.elementAt(i);
  			String BeginTime=(String)vecRow.elementAt(1);
  			String EndTime=(String)vecRow.elementAt(2);
  			WfLog.log(0,"nowtime="+nowtime+";BeginTime="+BeginTime+";EndTime="+EndTime);
  			if(DatetimeUtils.isTimeValid(nowtime,BeginTime,EndTime))
  			{  			  
  				//返回第一条在有效期内的原处理人
  				return (String)vecRow.elementAt(0);
  			}
  		}
  	}catch(Exception e){
  		throw e;
  	}
  	return originalUserID;
  }

  /**
   * 根据代办人获取当前委托其代办的全部原处理人
   * @param userid 代办人
   * @return List<String> 原处理人的用户ID，委托在有效期内且未关闭；没有时为空列表
   * */
  public List<String> queryOriginalUsers(String userid)
  {
  	// Returns an empty list rather than null on blank input or on any failure.
  	List<String> users=new ArrayList<String>();
  	if(userid==null || userid.equals("")){
  		return users;
  	}
  	DbControl db=DbControl.getInstance();
  	Connection cn=null;
  	try{
  		cn=db.getConnection();
  		String nowtime = DatetimeUtils.getNowDateTimeString();
  		// Binds the id as a parameter instead of quoting it. There is no VicariousType or AppID
  		// filter, so both kinds of delegation are counted.
  		Vector vecData = db.performQueryPS("select UserID,BeginTime,EndTime from wf_HumanStates where Vicar=? and OnOff='0'",
  				new Object[]{userid},cn);
  		for(int i=0;i<vecData.size();i++)
  		{
  			Vector vecRow=(Vector)vecData.elementAt(i);
  			String uid=(String)vecRow.elementAt(0);
  			// The contains check drops repeats when one user delegated to the same vicar more than
  			// once; the list keeps first-seen order.
  			if(DatetimeUtils.isTimeValid(nowtime,(String)vecRow.elementAt(1),(String)vecRow.elementAt(2))
  					&& !users.contains(uid))
  			{
  				users.add(uid);
  			}
  		}
  		if(!WfPropertyManager.getInstance().autocommit) cn.commit();
  	}catch(Exception e){
  		e.printStackTrace();
  	}finally{
  		try{
  			if(cn!=null){
  				db.freeConnection(cn);
  				cn=null;
  			}
  		}catch(Exception e1){
  			e1.printStackTrace();
  		}
  	}
  	return users;
  }
}
