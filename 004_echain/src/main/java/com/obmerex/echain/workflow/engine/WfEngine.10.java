package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Workflow engine.
 */
public class WfEngine
{

  /**
        * Gets the users who may handle a node, as user ID to user name pairs in EVO.paramMap
        * @param vo extension parameter
        * @param cn SQL connection
        * @throws Exception
        * @return EVO holding the user group in paramMap
        */
    public EVO getNodeUserList(EVO vo, Connection cn) throws Exception
    {
        EVO obj = new EVO ();
        obj.setSign(0);
        obj.setExb(false);

        String InstanceID                       = vo.getInstanceID();
        String NodeID          = vo.getNodeID         ();
        String CurrentUserID           = vo.getCurrentUserID      ();
        String orgid               = vo.getOrgid      ();
        String depid     = vo.getDepid       ();
        String SqlStr="";
        String strTemp="";
        DbControl db=DbControl.getInstance();
        OrgClass orgclass = OrgClass.getInstance();

        try
        {
              //The end node and node IDs containing "e" get no users
              if (NodeID.equals("WFEND") || NodeID.indexOf("e")!=-1)
                    return obj;

              //Values for the SQL literals, with quotes doubled
              String instanceIdSql = String.valueOf(InstanceID).replace("'", "''");
              String nodeIdSql = NodeID.replace("'", "''");

              //Look up the orgid of the instance when it was not given
              if (orgid==null || orgid.equals("") || orgid.equals("null"))
              {
                  SqlStr="select orgid from wf_instance_whole_property where InstanceID='"+instanceIdSql+"'";
                  Vector vecData=db.performQuery(SqlStr,cn);
                  if (vecData != null && vecData.size()>0)
                      orgid=((Vector)vecData.elementAt(0)).elementAt(0).toString();
                  // Written back even when the lookup found no row, leaving the value as given.
                  vo.setOrgid(orgid); //Set it
              }

              //A user already fixed for this node as the next node takes precedence
              SqlStr="select AllProcessor,NextNodeID,NextNodeUser from wf_instance_node_property"
                    +" where InstanceID='"+instanceIdSql+"'";
              Vector vecData=db.performQuery(SqlStr,cn);
              // Expects at least one wf_instance_node_property row for the instance; with none,
              // elementAt throws and the catch below logs and rethrows.
              Vector vecRow=(Vector)vecData.elementAt(0);
              String AllProcessor=(String)vecRow.elementAt(0)+";"+CurrentUserID;
              String NextNextNodeID=(String)vecRow.elementAt(1);
              String NextNextNodeUser=(String)vecRow.elementAt(2);
              if (NextNextNodeID!=null && NextNextNodeID.equals(NodeID))
              {
                  if (NextNextNodeUser!=null && NextNextNodeUser.length()>0)
                  {
                      obj.setMulteitFlag("1");//Indicates that only one person is allowed to process
                      // Keys carry the "U." prefix, matching the keys built from the user list
                      // below.
                      obj.paramMap.put("U."+NextNextNodeUser,orgclass.getNameByID(orgid,"U."+NextNextNodeUser,cn));
                      return obj;
                  }
              }
              //The processor of the free flow process is decided manually
              if (NodeID.equals("wffreerouter"))
              {
                  obj.setMulteitFlag("1");
                  // An empty map with exb true asks for manual choice and returns before the
                  // no-user error check.
                  obj.setExb(true);
                  return obj;
              }

              //Get the properties of the node
              VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);

              //Assign back to VO
              vo.setWFID              (wnp.WFID                                    );
              vo.setWFName            (wnp.WFName                                  );
              vo.setWFSign            (wnp.WFSign                                  );
              vo.setNodeName          (wnp.NodeName                                );

              String NodeTransactType   = wnp.NodeTransactType;                 //Property of the node
              String NodeUsersAssign    = wnp.NodeUsersAssign ;                 //Node processor assignment
              String NodeUsersList      = wnp.NodeUsersList   ;                 //Task list
              String NodeUsersCompute   = wnp.NodeUsersCompute;
              String RepeaterSign        = wnp.RepeaterSign                ; //Whether the node allows the repeater
              //Initialize flag that allows only one person to handle
              obj.setMulteitFlag( NodeUsersAssign.equals("2") ?
                                    "n"      //Multi-person processing
                                  : ((NodeTransactType.equals("0") ||
                                      NodeTransactType.equals("1")) ?   //Judgment of actuator
                                    "1"                     //Allow only one to handle it
                                   : "n"));   //If not, there may be many people

              boolean nouser=true;

              //Check to see if this node ever had people processing it
              if (RepeaterSign!=null && RepeaterSign.equals("0"))
              {
                  //If this node has been processed before, go to the last processor of this node
                    SqlStr="select CurrentNodeUsers from wf_node_record where InstanceID='"+instanceIdSql+"' and NodeID='"+nodeIdSql+"'";
                    vecData = db.performQuery( SqlStr,cn);
                    if (vecData != null && vecData.size()>0)
                    {
                        vecRow=(Vector)vecData.elementAt(0);
                        if (vecRow.elementAt(0)!=null && !vecRow.elementAt(0).toString().equals("")
                             && !vecRow.elementAt(0).toString().equals("null"))
                        {
                            strTemp=((String)vecRow.elementAt(0)).trim();

                            //With several recorded processors, take the last user
                            if (strTemp.split(";").length > 1) {
                                String[] tmpUsers = strTemp.split(";");
                                strTemp = tmpUsers[ tmpUsers.length - 1 ];
                            }
                            // Only a single recorded user reaches here with a trailing ";", since
                            // split gave one element: "a;" becomes "a".
                            strTemp = strTemp.endsWith(";") ? strTemp.substring(0, strTemp.length() - 1) : strTemp;
                            obj.paramMap.put("U."+strTemp,orgclass.getNameByID(orgid,"U."+strTemp,cn));
                            nouser = false;
                        }
                    }
              }
              //No historical records around for this node processor, manual assignment or forced assignment
              if (nouser)
              {
                  //All users may be chosen: return directly
                  if( NodeUsersList != null && NodeUsersList.equals("${alluser}") ) {
                      // Same signal as the free router: exb true with no listed users, skipping
                      // the error check.
                      obj.setExb( true );
                      return obj;
                  }

                  //NodeUsersList and NodeUsersCompute are substituted here for reference
                  String userlist = orgclass.convertPersonsList_str(vo, NodeUsersList, NodeUsersCompute, cn);

                  //Restrict the users to the given department
                  if (depid !=null && !depid.equals("") && !depid.equals("null"))
                  {
                      String userlist2=orgclass.convertPersonsList_str(vo, "D."+depid,"0",cn);
                      // Keeps only users present in both the node list and the department list.
                      userlist=StringUtils.getSameElement(userlist,userlist2,";");
                  }

                  //Remove people who have ever appeared in the process from the next step
                  if (userlist!=null && userlist.indexOf(";")!=-1)
                  {
                      String wftype = WFCache.getInstance().getCacheWFObj(NodeID).WFType;
                      //Remove all processors of the instance and the current user
                       if (wftype != null && wftype.equals("1"))
                      {
                        // AllProcessor already ends with the current user, so "a;b;cur" becomes
                        // "U.cur;U.a;U.b;U.cur"; the repeat does not change the deletion.
                        String[] strlist = AllProcessor.split(";");
                        AllProcessor = "U." + CurrentUserID;
                        for (int i=0;i<strlist.length;i++)
                          AllProcessor += ";U."+ strlist[i];
                        userlist=StringUtils.delSameElement(userlist,AllProcessor,";");
                      }
                      //Remove the processors of nodes other than this one and the current user
                      else if (wftype != null && wftype.equals("2"))
                      {
                        AllProcessor = "U." + CurrentUserID;
                        // Only records of other nodes are collected, so earlier processors of this
                        // node stay selectable.
                        SqlStr="select CurrentNodeUsers from wf_node_record where InstanceID='"+instanceIdSql+"'" +" and NodeID<>'"+nodeIdSql+"'";
                         vecData=db.performQuery(SqlStr,cn);
                        for (int i=0;i<vecData.size();i++)
                        {
                          vecRow=(Vector)vecData.elementAt(i);
                          AllProcessor += ";U." + (String)vecRow.elementAt(0);
                        }
                        userlist=StringUtils.delSameElement(userlist,AllProcessor,";");
                      }
                  }
                  // Empty tokens are skipped, and each user ID is used as the map key.
                  StringTokenizer st = new StringTokenizer (userlist,";");
                  while (st.hasMoreElements())
                  {
                      strTemp=(String)st.nextElement();
                      obj.paramMap.put(strTemp,orgclass.getNameByID(orgid,strTemp,cn));
                  }
              }
              //No user found: log and report the error
              if (obj.paramMap.size()<1)
              {
                  WfLog.log(4,"【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
                  obj.setSign(2);
                  obj.setTip("【Error】未取得节点办理人员，请通知流程管理员检查流程定义是否合法！流程中节点办理人设置为："+NodeUsersList);
              }
         }
         catch (Exception e)
         {
             // The exception is logged and then rethrown unchanged to the caller.
             WfLog.runtimeException(this,"getNodeUserList",e);
              throw e;
         }
         return obj;
     }

}
