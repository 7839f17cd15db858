package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client entry points for workflow queries and node announcements. Each method reads its arguments
 * from an EVO. It uses the caller's connection when vo carries one; otherwise it borrows one from
 * DbControl and frees it in finally.
 */
public class WorkFlowClient
{
  
  //------------------------- 查询操作 -----------------------------------
  /**
   * 公共方法 -- 获取当前节点的办理人列表 参数 -- InstanceID :实例编号 NodeID:节点编号 CurrentUserID:当前用户编号
   * 返回类型 -- EVO，由WfEngine.getNodeUserList生成；参数无效时sign为1
   * 其中paramMap的内容和描述如：paramMap.put(用户编号,用户名称)
   */
  public EVO getNodeUserList(EVO vo) throws Exception
  {
    long dst = System.currentTimeMillis();
    EVO obj = new EVO();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    WfLog.log(0,"获取节点办理用户列表getNodeUserList(),InstanceID:"+InstanceID+
            ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID);
    // All three IDs must be non-null and non-empty. Otherwise a fresh EVO with sign 1 is returned
    // and vo is left untouched.
    if (InstanceID != null && !InstanceID.equals("") &&
        NodeID != null && !NodeID.equals("") && CurrentUserID!=null && !CurrentUserID.equals(""))
    {
      //定义本方法中使用的变量
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      try
      {
        if(vo.getConnection()!=null){
            cn = vo.getConnection();
            // The caller owns a connection it passes in, so bClose stays false. This method never
            // frees, commits or rolls back that connection.
            bClose = false;
        }else{
            cn = db.getConnection();
        }
        WfEngine we = WfEngine.getInstance();
        obj = we.getNodeUserList(vo,cn);
      }
      catch (Exception e)
      {
        throw e;
      }finally{
      if (cn != null && bClose){
            try{
                // A failure while freeing is only logged, so it neither replaces the returned
                // result nor hides an exception already being thrown.
                db.freeConnection(cn);
            }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
            }
        }
      }
      WfLog.log(0,"执行操作：获取节点办理用户列表getNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      return obj;
    }
    WfLog.paramException(this,"getNodeUserList",vo);
    obj.setSign(1);
    obj.setTip("无效的参数");
    WfLog.log(0,"执行操作：获取节点办理用户列表getNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
    return obj;
  }
  /**
   * 取得当前实例的当前节点用户列表
   * 注意和getNodeUserList()方法不同的是该方法获取的是当前实例的当前节点的正在办理用户的列表，而不是用户列表的来源。
   * 
   * @param vo 上下文参数
   * @return 传入的vo，其paramMap中为 用户编号->用户名称
   * @throws Exception
   */
    public EVO getInstanceNodeUserList(EVO vo) throws Exception
    {
      long dst = System.currentTimeMillis();
      String InstanceID = vo.getInstanceID();
      String NodeID = vo.getNodeID();
      vo.getOrgid();
      WfLog.log(0,"获取当前实例当前节点办理用户列表getInstanceNodeUserList(),InstanceID:"+InstanceID
        +"; NodeID:"+NodeID);
      if (InstanceID == null || InstanceID.equals("") ||
          NodeID == null || NodeID.equals(""))
      {
        WfLog.paramException(this,"getInstanceNodeUserList",vo);
        // Unlike getNodeUserList, this method reports its status on the vo passed in and returns
        // that same object.
        vo.setSign(1);
        vo.setTip("无效的参数");
        WfLog.log(0,"执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
      }
      //定义本方法中使用的变量
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            // Single quotes in the IDs are doubled so each value stays inside its SQL string
            // literal.
            String sqlstr = "select CurrentNodeUsers from wf_instance_node_property where InstanceID='"+ InstanceID.replace("'", "''") +"' and NodeID='" + NodeID.replace("'", "''") +"'" ;
            Vector vecData = db.performQuery(sqlstr,cn);
            // Only the first row is read. When there is no row, sign is 1 and paramMap is left
            // unchanged.
            if(vecData!=null && vecData.size() > 0){
                Vector vecRow = (Vector)(vecData.elementAt(0));
                String CurrentNodeUsers = (String)vecRow.elementAt(0);
                //按分号拆分办理人列表，逐个取用户名称
                StringTokenizer st = new StringTokenizer(CurrentNodeUsers,";");
                String s = "";
                OrgClass orgclass = OrgClass.getInstance();
                while (st.hasMoreElements())
                {
                  s = (String)st.nextElement();
                  // Entries are added to whatever vo.paramMap already holds.
                  vo.paramMap.put(s,orgclass.getUserNameByUserID(s,cn));
                }
                vo.setSign(0);
                vo.setTip("读取当前实例当前节点办理用户列表成功");
            }else{
                vo.setSign(1);
                vo.setTip("无法获取实例信息");
            }
            
        }catch (Exception e){
            throw e;
        }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                        WfLog.log(4,"释放当前数据库连接时出现异常");
                        e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
    }

  /*************************************************************************************************/
  /**
   * 获取某一节点的抄送人员信息列表
   * 返回类型 -- EVO，参数无效时sign为1
   * 其中paramMap的内容和描述如：paramMap.put(用户编号,用户名称)
   * 若setExb(true)，代表本组织全部人员；paramMap为空代表不设定人员抄送。
   */
  public EVO getAnnounceUserList( EVO vo) throws Exception
  {
    long dst = System.currentTimeMillis();
    EVO obj = new EVO();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    WfLog.log(0,"获取节点抄送用户列表getAnnounceUserList(),InstanceID:"+InstanceID+
            ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID);
    if(InstanceID==null || InstanceID.equals("") ||NodeID==null || NodeID.equals("") || CurrentUserID==null ||CurrentUserID.equals("")){
      /*  前面的参数信息不满足要求*/
        WfLog.paramException(this,"getAnnounceUserList",vo);
        WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      obj.setSign(1);
      obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
      return obj;
    }
    else{
                /*方法中使用到的变量定义*/
      String SqlStr = "";
      String strTemp = "";
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      OrgClass orgclass = OrgClass.getInstance();
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            
            /*路由点的抄送设定*/
            if(NodeID.equals("wffreerouter")){
              obj.setMulteitFlag("1");
              obj.setExb(true);
              WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
              return obj;
            }
            
            /* NodeAnnounceSet 表明了抄送的设定标志 */
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            obj.setMulteitFlag("n");
            // NodeAnnounceSet null or "0" returns an empty paramMap with no timing log. "1" sets
            // exb for the whole organisation. Any other value converts NodeAnnounceUser into user
            // entries.
            if(wnp.NodeAnnounceSet==null || wnp.NodeAnnounceSet.equals("0")){
              /*不允许抄送，返回空*/
              return obj;
            }
            else if(!wnp.NodeAnnounceSet.equals("1")){
              /*转换NodeAnnounceUser中设定的人员并返回*/
              String orgid = vo.getOrgid();
              // A null NodeAnnounceUser is treated as an empty string. Otherwise it is trimmed
              // before conversion.
              StringTokenizer st = new StringTokenizer( orgclass.convertPersonsList_str(vo,wnp.NodeAnnounceUser==null ? "" :wnp.NodeAnnounceUser.trim() , "0", cn), ";" );
              while (st.hasMoreElements()) {
                    strTemp = (String) st.nextElement();
                    obj.paramMap.put(strTemp,orgclass.getNameByID(orgid,strTemp,cn));
              }
            }
            else{
              /*如果为1，本组织的全体人员都进行抄送*/
              obj.setExb(true);
            }
            
      }catch (Exception e){
        WfLog.runtimeException(this,"getAnnounceUserList",e);
        throw e;
      }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                        WfLog.log(4,"释放当前数据库连接时出现异常");
                        e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return obj;
    }
  }
  /**
   * 执行节点抄送
   * 注意：更新wf_instance_node_property表中的阅读人与抄送人列表，并发送抄送消息
   * 返回类型 -- boolean，成功为true；参数无效时为false，处理异常时抛出异常。
   */
  public boolean sendAnnounce( EVO vo) throws Exception
  {
    long dst = System.currentTimeMillis();
    String InstanceID = vo.getInstanceID();
    String NodeID = vo.getNodeID();
    String CurrentUserID = vo.getCurrentUserID();
    String orgid = vo.getOrgid();
    String AnnounceUser = vo.getAnnounceUser();
    // When no announce list is given, the user name on vo is used as the single target.
    if(AnnounceUser ==null || AnnounceUser.equals("")){
      AnnounceUser = vo.getUserName();
    }
    WfLog.log(0,"发送节点抄送sendAnnounce(),InstanceID:"+InstanceID+
      ";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID+"; AnnounceUser:"+AnnounceUser);
    boolean bResult = false;
    if(InstanceID==null || InstanceID.equals("") ||NodeID==null || NodeID.equals("") 
       || CurrentUserID==null ||CurrentUserID.equals("") ||AnnounceUser==null ||AnnounceUser.equals("")){
      /*  前面的参数信息不满足要求*/
        WfLog.paramException(this,"sendAnnounce",vo);
        WfLog.log(0,"执行操作：发送节点抄送sendAnnounce(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return bResult;
    }
    else{
    	    /*方法中使用到的变量定义*/
      String SqlStr = "";
      DbControl db = DbControl.getInstance();
      Connection cn = null;
      boolean bClose = true;
      OrgClass orgclass = OrgClass.getInstance();
      
      try{
            if(vo.getConnection()!=null){
                cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            // A missing orgid is read from the instance row and written back to vo, so the
            // conversion below sees it. With no instance row, elementAt throws and the catch block
            // handles it.
            if(orgid == null || orgid.equals("") ){
              SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"+ InstanceID.replace("'", "''") +"'";
              Vector vecData = db.performQuery(SqlStr,cn);
              orgid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
              vo.setOrgid(orgid);
            }
            /*  将抄送人员转化为id列表*/
            AnnounceUser = orgclass.convertPersonsList_str_ids(vo,AnnounceUser,vo.paramMap,cn);//回调OEM接口中的人员转化
    /*  进行正式的人员抄送工作*/
            SqlStr = "select WFName,NodeName,AllReadersList,AnnounceUser from wf_worklist where InstanceID='" 
                                           +InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''") + "'";
            Vector vecData = db.performQuery(SqlStr,cn);
            Vector vecRow = (Vector)vecData.elementAt(0);
            // The new users are appended with exactly one separator. For example, "u1;u2" plus
            // "u3" gives "u1;u2;u3", and "u1;" plus "u3" gives "u1;u3".
            String AllReadersList = "";
            if(vecRow.elementAt(2)==null|| vecRow.elementAt(2).toString().equals("")){
              AllReadersList = AnnounceUser;
            }
            else{
              if(vecRow.elementAt(2).toString().endsWith(";") ){
                AllReadersList = vecRow.elementAt(2).toString() + AnnounceUser;
              }
              else{
                AllReadersList = vecRow.elementAt(2).toString() +";"+AnnounceUser;
              }
            }
            
            String AnnounceUser2 = "";
            if(vecRow.elementAt(3)==null|| vecRow.elementAt(3).toString().equals("")){
              AnnounceUser2 = AnnounceUser;
            }
            else{
              if(vecRow.elementAt(3).toString().endsWith(";") ){
                AnnounceUser2 = vecRow.elementAt(3).toString() + AnnounceUser;
              }
              else{
                AnnounceUser2 = vecRow.elementAt(3).toString() +";"+AnnounceUser;
              }
            }
            
      //绑定参数
      Vector vecFields = new Vector();
      //进行抄送列表的变更(补充进入抄送列表中）
      vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList ,";")+";"));
      vecFields.addElement(new Field("AnnounceUser",StringUtils.delSameElement(AnnounceUser2 ,";")+";"));
      db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);
      //调用消息线程进行消息发送
      MsgFactory mf = new MsgFactory("1",CurrentUserID,AnnounceUser ,"流程<"+(String)vecRow.elementAt(0)+">现正在办理["+(String)vecRow.elementAt(1)+"]环节，用户："+CurrentUserID+"抄送给您查看.",orgid,null);
      mf.start();
      bResult = true;//表明运行成功
            // A commit happens only when autocommit is off and this method opened the connection.
            // A caller-supplied connection is left for the caller to commit.
            if(!WfPropertyManager.getInstance().autocommit && bClose ){
              cn.commit();
            }
      }catch (Exception e){
            // A rollback happens only on a connection opened here. A failed rollback is logged,
            // and the original exception is still rethrown.
            if (cn != null && bClose)
            {
              try
              {
                if(!WfPropertyManager.getInstance().autocommit){
                        WfLog.log(4,"处理过程异常，开始执行回滚");
                        cn.rollback();
                }
              }catch(Exception ee)
              {
                WfLog.log(4,"回滚失败,错误信息如下：");
                ee.printStackTrace();
              }
            }
            // On an exception false is never returned, because the exception propagates.
            bResult = false;
            WfLog.runtimeException(this,"sendAnnounce",e);
            throw e;
      }finally{
     if (cn != null && bClose){
            try{
                db.freeConnection(cn);
            }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
            }
        }
      }
      WfLog.log(0,"执行操作：发送节点抄送sendAnnounce(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
      return bResult;
    }
  }

  //*************************************************************************************************

  /**
   * 取得当前系统下某个应用下的子流定义
   * 
   * @param vo 上下文参数   注意需要如下的参数
  			InstanceID:实例的编号(必须参数)
  			AppID:应用编号(必须参数)
         * NodeID:当前节点编号(必须参数)
   * @return  一个Vector列表，其中的每一个元素是一个EVO对象。每个EVO对象获取如下信息：
			setWFID(流程编号)
			setWFName(流程名称)
			setAppID(流程所属的应用编号)
			setAppName(流程所属的应用名称)
			setWFMainForm(流程定义的主表单)
   * @throws Exception
   */
  public Vector getSubFlow(EVO vo) throws Exception{
      long dst = System.currentTimeMillis();
      String InstanceID = vo.getInstanceID();
      String AppID = vo.getAppID();
      String NodeID = vo.getNodeID();
      vo.getOrgid();
      WfLog.log(0,"调用子流getSubFlow(),InstanceID:"+InstanceID+";AppID:"+AppID+"; NodeID:"+NodeID);
      //公共变量初始化
      Vector vecResult = new Vector();
      // InstanceID and NodeID are only checked for presence. The filtering below uses only sysid
      // and AppID.
      if(InstanceID==null || InstanceID.equals("") ||AppID==null || AppID.equals("") || NodeID==null ||NodeID.equals("")){
        WfLog.paramException(this,"getSubFlow",vo);
        WfLog.log(0,"执行操作：调用子流getSubFlow(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vecResult;
      }
      
      else{
      //公共变量定义
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try{
            if(vo.getConnection()!=null){
            cn = vo.getConnection();
                bClose = false;
            }else{
                cn = db.getConnection();
            }
            WFCache cache = WFCache.getInstance();
            
        	// The list comes from WFCache, where each value is a map of template properties.
        	Map wfMapList = cache.getWFList(); // 流程模版列表
               
            Iterator it =    wfMapList.keySet().iterator();
            while(it.hasNext()) {
            	String wfname = ( String ) it.next();
                Map wfMap = ( HashMap )wfMapList.get(wfname);
                //流程体系不一致的跳过
                if( !((String)wfMap.get("sysid" )).equals( vo.getSysid() ) ) continue;
                // A template is returned only when its application matches AppID and wfinitiators
                // equals "0".
                if(AppID != null && ((String)wfMap.get("wfappid")).equals(AppID) && ((String)wfMap.get("wfinitiators")).equals("0")){
                	EVO obj = new EVO();
                	obj.setWFID((String)wfMap.get("wfid"));
                 	obj.setWFName((String)wfMap.get("wfname"));
                  obj.setAppID(AppID);
                 	obj.setAppName((String)wfMap.get("wfappname"));
                 	obj.setWFMainForm((String)wfMap.get("wfmainformid"));
                    vecResult.addElement(obj);
                }
            }

        }catch (Exception e){
           WfLog.runtimeException(this,"getSubFlow",e);
           throw e;
        }finally{
            if (cn != null && bClose){
                try{
                    db.freeConnection(cn);
                }catch(Exception e){
                    WfLog.log(4,"释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,"执行操作：调用子流getSubFlow(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vecResult;
      }
  }
}
