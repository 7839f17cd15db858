package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.InvalidNodeUserException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfEngine{

	/**
	 * Runs a query with every parameter bound as a string, in order, and returns each row as a
	 * Vector of column strings. No rows gives an empty Vector. The result set and the statement
	 * are closed even when reading fails.
	 */
	private Vector queryRows(String sql,String[] params,Connection cn)throws SQLException{
		Vector rows=new Vector();
		PreparedStatement ps=cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			ResultSet rs=ps.executeQuery();
			try{
				int cols=rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector row=new Vector();
					for(int c=1;c<=cols;c++){
						row.addElement(rs.getString(c));
					}
					rows.addElement(row);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
		return rows;
	}

	/**
	 * Binds every parameter as a string and returns the affected row count. The statement is
	 * closed even on failure.
	 */
	private int executeStatement(String sql,String[] params,Connection cn)throws SQLException{
		PreparedStatement ps=cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1,params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

	/**
	 * description:在NodeUsersCompute使用"运算"，NextNodeID使用"直达"，NextNodeUser使用"直接"
	 * 都存在的情况下
	 * @return EVO 由该对象获取提交办理后的返回信息
	 */
	private EVO wfRouterDirect(EVO vo,Connection cn)throws Exception{
		EVO obj=new EVO();
		//起始值初始化
		String InstanceID=vo.getInstanceID();
		String NodeID=vo.getNodeID();
		String NextNodeID=vo.getNextNodeID();
		vo.getRoleid();
		String NextNodeName="";
		String NextNodeUser=vo.getNextNodeUser();
		String CurrentUserID=vo.getCurrentUserID();
		vo.getOrgid();
		String depid=vo.getDepid();
		DbControl db=DbControl.getInstance();
		String NextNodeType="";
		//若vo中未传入下一节点NextNodeID，则通过路由条件设置中的顺序值出累下一节点
		if(NextNodeID==null||NextNodeID.equals("")||NextNodeID.equals("null")){
			EVO evotmp=this.getNextNodeList(vo,cn);
			// Sign 1 or an empty candidate map means no next node can be routed, so nothing is
			// written and sign 1 is returned.
			if(evotmp.getSign()==1||evotmp.paramMap.size()<1){
				obj.setSign(1);
				obj.setTip("无法获取下一节点信息");
				return obj;
			}
			if(NextNodeUser==null||NextNodeUser.length()==0){
				if(evotmp.getNextNodeUser()!=null&&evotmp.getNextNodeUser().length()>0){
					NextNodeUser=evotmp.getNextNodeUser();
					vo.setNextNodeUser(NextNodeUser);
				}
			}
			// Only the first key the map's iterator yields is used, so with several candidates the
			// chosen node depends on the map's iteration order.
			Iterator it=evotmp.paramMap.keySet().iterator();
			if(it.hasNext()){
				NextNodeID=(String)it.next();
				HashMap nodeMap=(HashMap)evotmp.paramMap.get(NextNodeID);
				NextNodeType=(String)nodeMap.get("nodetype");
				NextNodeName=(String)nodeMap.get("routename");
				if(NextNodeName==null||NextNodeName.equals(""))
					NextNodeName=(String)nodeMap.get("nodename");
			}
			vo.setNextNodeID(NextNodeID);
			vo.setNextNodeName(NextNodeName);
			// An end-type node with no user gets "WFEND", which later sends the submit down the
			// end-of-flow path.
			if(NextNodeType.equals("E")&&(NextNodeUser==null||NextNodeUser.equals(""))){
				NextNodeUser="WFEND";
				vo.setNextNodeUser(NextNodeUser);
			}
		}
		
		// One user entry is appended per node id, each prefixed with "@". The user list then stays
		// aligned with NextNodeID by position, and the concurrent branch relies on that when it
		// indexes both lists with the same i.
		if(!NextNodeID.equals("WFEND")&&(NextNodeUser==null||NextNodeUser.equals("")||NextNodeUser.equals("null"))){			
			/**
			 * 下一节点办理人未指定
			 * 1、NextNodeUser字段为空
			 * 2、用户未选择下一节点用户
			 * 按下一节点依次取办理人，如果下一节点为并发则用@结合
			 */
			String[] NextNodeIDList=StringUtils.split(NextNodeID,"@");
				NextNodeUser="";
				for(int k=0;k<NextNodeIDList.length;k++){
					VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(NextNodeIDList[k]);
					String NodeUsersAssign=wnp2.NodeUsersAssign;//办理人分配方式
					String NodeUsersList=wnp2.NodeUsersList;//参与处理机构列表（可直接参与办理和会签参与机构）
					String NodeUsersCompute=wnp2.NodeUsersCompute;//办理人预处理表达式
					String RepeaterSign=wnp2.RepeaterSign;//重复处理标识
					boolean nouser=true;
					// RepeaterSign "0" reuses whoever already handled this node in this instance.
					// Only the first matching record is taken.
					if(RepeaterSign!=null&&RepeaterSign.equals("0")){
						//在wf_node_record表中查询该节点的处理用户
						String SqlStr="select CurrentNodeUser from wf_node_record where InstanceID=? and NodeID=?";
						Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NextNodeIDList[k]},cn);
						if(vecData!=null&&vecData.size()>0){
							Vector vecRow=(Vector)vecData.elementAt(0);
							NextNodeUser+=new StringBuilder("@U.").append(((String)vecRow.elementAt(0)).trim()).toString();//e.g. @U.001
							nouser=false;
						}
					}
					if(nouser){
						OrgClass orgclass=OrgClass.getInstance();
						NodeUsersList=orgclass.convertPersonsList_str(vo, NodeUsersList,NodeUsersCompute,cn);
						
						//将机构ID=depid的用户和NodeUsersList中取交集作为办理人机构。使组织与角色交叉，得到用户列表
						if(depid!=null&&!depid.equals("")&&!depid.equals("null")){
							String userlist=orgclass.convertPersonsList_str(vo, new StringBuilder("D.").append(depid).toString(), "0", cn);
							NodeUsersList=StringUtils.getSameElement(NodeUsersList,userlist,";");
						}
						
						// Exclusions are applied only when there is more than one candidate, so a
						// single candidate is never filtered away.
						if(NodeUsersList!=null&&NodeUsersList.indexOf(";")!=-1){
							String wftype=WFCache.getInstance().getCacheWFObj(NodeID).WFType;
							if(wftype!=null&&wftype.equals("1")){
								//排除已办理用户和当前用户
								String AllProcessor=new StringBuilder(String.valueOf(vo.getAllProcessor())).append(";").append(CurrentUserID).toString();
								String[] strlist=AllProcessor.split(";");
								AllProcessor="";
								for(int i=0;i<strlist.length;i++){
									AllProcessor +=new StringBuilder(";U.").append(strlist[i]).toString();
								}
								if(AllProcessor.length()>1){
									AllProcessor=AllProcessor.substring(1);
									NodeUsersList=StringUtils.delSameElement(NodeUsersList,AllProcessor,";");
								}
							}else if(wftype!=null&&wftype.equals("2")){
								//选择与其他节点不同的用户，不选择当前用户和其他节点的用户
								String AllProcessor=new StringBuilder("U.").append(CurrentUserID).toString();
								String SqlStr="select CurrentNodeUser from wf_node_record where InstanceID=? and NodeID<>?";
								Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NextNodeIDList[k]},cn);
								for(int i=0;i<vecData.size();i++){
									Vector vecRow=(Vector)vecData.elementAt(i);
									AllProcessor+=new StringBuilder(";U.").append((String)vecRow.elementAt(0)).toString();
								}
								NodeUsersList=StringUtils.delSameElement(NodeUsersList,AllProcessor,";");
							}
						}									
						
						// Broadcast mode sends to the whole list and forces methods "1". Otherwise
						// only the first candidate is taken.
						if(NodeUsersAssign!=null&&NodeUsersAssign.equals("2")){//广播模式
							NextNodeUser+=new StringBuilder("@").append(NodeUsersList).toString();
							vo.setMethods("1");
						}else{
							//单接受人－默认选第一个
							if(NodeUsersList.indexOf(";")!=-1){
								NextNodeUser+=new StringBuilder("@").append(StringUtils.getFirstElement(NodeUsersList,";")).toString();
							}else{//单一用户
								NextNodeUser+=new StringBuilder("@").append(NodeUsersList).toString();
							}
						}
					}
				}
				if(NextNodeUser.length()>0){
					NextNodeUser=NextNodeUser.substring(1);
				}
				vo.setNextNodeUser(NextNodeUser);
			}
		// Builds a "|"-joined name from the node ids. Ids ending in WFEND are shown as the end
		// label.
		if(NextNodeName==null||NextNodeName.equals("")){
			StringTokenizer st=new StringTokenizer(NextNodeID,"@");
			while(st.hasMoreElements()){
				String tmps=(String)st.nextElement();
				if(tmps!=null&&tmps.endsWith("WFEND")){
					NextNodeName+="|结束";
					continue;
				}
				VO_wf_node_property wnp2=WFCache.getInstance().getNodeProperty(tmps);
				NextNodeName+=(new StringBuilder("|").append(wnp2.NodeName).toString());
			}
			if(NextNodeName.length()>0)NextNodeName=NextNodeName.substring(1);
			vo.setNextNodeName(NextNodeName);
		}
		obj.setNextNodeID(NextNodeID);
		obj.setNextNodeName(NextNodeName);
		obj.setNextNodeUser(NextNodeUser);
		
		int k=StringUtils.getElementsNUM(NextNodeID, "@");
		OrgClass orgclass=OrgClass.getInstance();
		try{
			if(k==1){                //单个下节点路由            
				this.routeRunscript(vo, true,cn);
				// An id starting with the WFID followed by "_e", "WFEND", or a user of "WFEND"
				// finishes the whole document instead of opening a next node.
				if(NextNodeID.startsWith(new StringBuilder(String.valueOf(vo.getWFID())).append("_e").toString())||NextNodeID.equals("WFEND")||vo.getNextNodeUser().equals("WFEND")){
					obj=this.wfEndWFWholeDocSubmit(vo, cn);
					return obj;
				}
				//下一节点未确定代理关系
				Vector vTmp=orgclass.getPersonsList(vo.getOrgid(), vo.getNextNodeUser(), InstanceID, CurrentUserID,vo.paramMap,cn);
				// getPersonsList is expected to return [methods, users]. A missing or blank user
				// list is logged and aborts the submit.
				if(vTmp.size()<2||((String)vTmp.elementAt(1)).trim().equals("")){
					WfLog.log(2,new StringBuilder("无法读取下一节点用户，orgid=").append(vo.getOrgid()).append(";WFID=").append(vo.getWFID()).append(";NodeID=").append(NodeID).append(";NextNodeID=").append(NextNodeID).append("NextNodeUser=").append(vo.getNextNodeUser()).append(";InstanceID=").append(InstanceID).append(";CurrentUserID=").append(CurrentUserID).toString());
					throw new InvalidNodeUserException("无法读取下一节点用户");
				}
				// A methods value already set, for example by broadcast mode, is kept.
				if(vo.getMethods()==null||vo.getMethods().equals(""))
					vo.setMethods((String)vTmp.elementAt(0));
				vo.setNextNodeUser((String)vTmp.elementAt(1));
				//确定有下一节点接受用户，进行办理
		
				vo=getVicar(vo,cn);
				this.initializeNextNode(vo, cn);
				obj.setFormid(vo.getFormid());
				obj.setSendSMSSign(vo.getSendSMSSign());
				obj.setNextNodeUser(vo.getNextNodeUser());
				obj.setSign(0);
				obj.setTip("节点提交成功");
				return obj;
			}
			else if(k>=2){ //多个下一节点并发
				//并发情况下
				//更新表wf_instance_whole属性性
				//1、离开节点当前层ID（如NodeID=N00201 ------在wf_instance_node_property中保存路由信息（下一层以@分割）会在读取路由信息中所获得
				//   NextNodeID=N00202@N00203 ----该节点中以BXFlow=1,2,3依次保存下去
				//2、去掉当前节点信息
				executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?",new String[]{"1",InstanceID},cn);
				
				String SqlStr="select NodeName,WFNodeFormID,BXFlow,NodeAcceptTime,nodeorgid from wf_instance_node_property where InstanceID=? and NodeID=?";
				Vector vecData=queryRows(SqlStr,new String[]{InstanceID,NodeID},cn);
				// The current node must have a property row. An empty result throws here.
				Vector vecRow=(Vector)vecData.elementAt(0);
				String NodeName=(String)vecRow.elementAt(0);
				obj.setFormid((String)vecRow.elementAt(1));
				String BXFlow=(String)vecRow.elementAt(2);
				String nodeorgid=(String)vecRow.elementAt(4);
				String BXFlowNew="";
				// For IsWFSet "2" or "5", the current node's track record is closed once before
				// branching.
				if(vo.getIsWFSet().equals("2")||vo.getIsWFSet().equals("5")){
					WfTrack wt=WfTrack.getInstance();
					EVO votmp=new EVO();
					votmp.setInstanceID(InstanceID);
					votmp.setNodeID(NodeID);
					votmp.setNodeName(NodeName);
					votmp.setCurrentUserID(CurrentUserID);
					votmp.setNextNodeUser(NextNodeUser);
					votmp.setTip("完成当前节点办理");
					votmp.setOrgid(vo.getOrgid());
					votmp.setNodeAcceptTime((String)vecRow.elementAt(3));
					wt.wfTrackNodeRecordEnd(votmp, true,cn);//置办理结束	
				}
					
				String[] NextNodeIDList=StringUtils.split(NextNodeID,"@");
				String[] NextNodeUserList=StringUtils.split(NextNodeUser,"@");
				boolean runNodeScript=true;
				for(int i=0; i<NextNodeIDList.length;i++){
					Vector vTmp=orgclass.getPersonsList(vo.getOrgid(), NextNodeUserList[i], InstanceID, CurrentUserID,vo.paramMap,cn);//获取代理关系
					vo.setNextNodeID(NextNodeIDList[i]);
					vo.setMethods((String)vTmp.elementAt(0));
					vo.setNextNodeUser((String)vTmp.elementAt(1));
					// "T." users keep the current node's org id. All other users go through the
					// proxy substitution.
					if(vo.getNextNodeUser()!=null&&vo.getNextNodeUser().startsWith("T.")){
						vo.setNodeorgid(nodeorgid);
					}else{
						vo=getVicar(vo,cn);//对获取的下节点用户代理处理
					}
					// The node script runs only for the first branch.
					this.routeRunscript(vo, runNodeScript,cn);
					runNodeScript=false;
					// Branch numbers nest under the parent: parent "" or "0" gives "1","2", and
					// parent "2" gives "2-1","2-2".
					if(BXFlow==null||BXFlow.equals("")||BXFlow.equals("0"))
						BXFlowNew=String.valueOf(i+1);
					else
						BXFlowNew=new StringBuilder(String.valueOf(BXFlow)).append("-").append(String.valueOf(i+1)).toString();
					this.initializeNextNodeMulti(BXFlowNew, vo, cn);
					// Cleared so an org id set for a "T." branch does not carry into the next
					// branch.
					vo.setNodeorgid("");//nodeorgid is special ; must be "" after one
				}
				//处理流程后，删除节点相关信息．
				executeStatement("delete from wf_instance_node_property where InstanceID=? and NodeID=? and BXFlow=?",new String[]{InstanceID,NodeID,String.valueOf(BXFlow)},cn);
			}
			obj.setSign(0);
			obj.setTip("流程提交成功");
			return obj;
		}catch(Exception e){
			throw e;
		}
	}
	
	
}
