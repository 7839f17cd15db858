package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfEngine
{

	
	/**HashMap==> HashMap--FieldCode->HashMap{editcontrol,fieldid,fieldname,fieldcode}
	 * 根据nodeid,instaneid,获得表单域控制和显示的控制。
	 */
	public HashMap getNodeControlFormField(EVO vo,Connection cn)
	throws Exception{
		String InstanceID    = vo.getInstanceID();
		String NodeID        = vo.getNodeID();
		String SqlStr        = "";
		HashMap hm = new HashMap();
		DbControl db = DbControl.getInstance();
		try{
			SqlStr = "select NodeID,NodeUserModifyType,WFNodeFormID from wf_instance_node_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr,cn,InstanceID);
			if(vecData==null || vecData.isEmpty())
				return hm;
			Vector vecRow = (Vector)vecData.elementAt(0);
			if(NodeID==null || NodeID.length()<3)
				NodeID = (String)vecRow.elementAt(0);
			String NodeUserModifyType = (String)vecRow.elementAt(1);
			String formid = (String)vecRow.elementAt(2); //设置的表单ID
			String fieldCaseName = "";
			HashMap hmf = null;
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			if(wnp.hmNodeFieldProperty!=null && !wnp.hmNodeFieldProperty.isEmpty()){
				VO_wf_node_field_property wnfp = null;
				Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String )it.next();
					wnfp = (VO_wf_node_field_property )wnp.hmNodeFieldProperty.get(key);
					if(!wnfp.FieldControlType.equals("F"))
						continue;
					hmf = new HashMap();
					fieldCaseName = wnfp.FieldCode;
					if(NodeUserModifyType!=null && NodeUserModifyType.equals("0")){ //节点上用户可修改
						hmf.put("editcontrol","true");
					}else if(NodeUserModifyType!=null && NodeUserModifyType.equals("1")){ //节点上只读
						hmf.put("editcontrol","false");
					}else{
						if(wnfp.FieldControl.equals("0")) //none
							hmf.put("editcontrol","none");
						else if(wnfp.FieldControl.equals("1")) //edit
							hmf.put("editcontrol","true");
						else if(wnfp.FieldControl.equals("2")) //readonly
                            hmf.put("editcontrol","false");
                        else
                            hmf.put("editcontrol","true");
					}
					hmf.put("fieldid", wnfp.FieldID);
					hmf.put("fieldname", wnfp.FieldName);
					hmf.put("fieldcode", fieldCaseName);
					hm.put(fieldCaseName,hmf);
				}
				return hm;
			}
			String wfsign = vo.getWFSign();
			if(wfsign==null || wfsign.equals("")){
				SqlStr = "select WFSign from wf_instance_whole_property where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				vecRow = (Vector)vecData.elementAt(0);
				wfsign = (String)vecRow.elementAt(0);
			}
				//计算表单域操作
			if(wfsign!=null && wfsign.length()>0){
				NodeID = NodeID.substring(NodeID.indexOf("_") + 1);
				Map hmNodeFieldProperty = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign + "__" + formid + "__" + NodeID);
				if(hmNodeFieldProperty==null)
					hmNodeFieldProperty = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign + "__" + formid + "__${DEFAULT}");
				if(hmNodeFieldProperty!=null && !hmNodeFieldProperty.isEmpty()){
                    VO_wf_node_field_property wnfp = null;
                    Iterator it = hmNodeFieldProperty.keySet().iterator();
                    String key = "";
                    while(it.hasNext()){
                        key = (String )it.next();
                        wnfp = (VO_wf_node_field_property )hmNodeFieldProperty.get(key);
                        if(!wnfp.FieldControlType.equals("F"))
                            continue;
                        hmf = new HashMap();
                        fieldCaseName = wnfp.FieldCode;
                        if(NodeUserModifyType!=null && NodeUserModifyType.equals("0")){ //节点上用户可修改
                            hmf.put("editcontrol","true");
                        }else if(NodeUserModifyType!=null && NodeUserModifyType.equals("1")){ //节点上只读
                            hmf.put("editcontrol","false");
                        }else{
                            if(wnfp.FieldControl.equals("0")) //none
                                hmf.put("editcontrol","none");
                            else if(wnfp.FieldControl.equals("1")) //edit
                                hmf.put("editcontrol","true");
                            else if(wnfp.FieldControl.equals("2")) //readonly
                                hmf.put("editcontrol","false");
                            else
                                hmf.put("editcontrol","true");
                        }
                        hmf.put("fieldid", wnfp.FieldID);
                        hmf.put("fieldname", wnfp.FieldName);
                        hmf.put("fieldcode", fieldCaseName);
                        hm.put(fieldCaseName,hmf);
                    }
				}
			}
			return hm;
		}catch(Exception e){
			WfLog.runtimeException(this,"getNodeControlFormField",e);
			throw e;
		}
	}
	/**HashMap==> 动作名->"1",如track,withdraw,save,submit,change,setwf,setcomment,viewcomment,signin
	 * 按照流程实例,取出用户与节点相关的控制的。
	 */
	public HashMap getNodeControlFormAction(EVO vo,Connection cn)
	                throws Exception{
		String InstanceID    = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID        = vo.getNodeID();
		Vector vecData = null,vecRow = null;
		HashMap hm = new HashMap();
		hm.put("track","1"); //每个用户都可以查看流程的跟踪情况
		hm.put("viewcomment","1"); //每个用户都可以查看流程的意见栏
		DbControl db = DbControl.getInstance();
		try{
			String SqlStr = "select a.IsWFSet,a.WFStatus,a.BXStatus,a.WFSign,a.WFAdmin,a.WFRecall,a.WFReturnBack,"
						+ "a.WFHangup,a.WFJump,a.bDraft,a.Author,b.NodeStatus,b.NodeActionList,b.NodeRecallSet,b.NodeChangeSet,b.NodeReturnBackSet,"
						+ "b.NodeUrgeSet,b.NodeUseSubWF,b.NodeAnnounceSet,b.CurrentNodeUsers,b.CurrentNodeUser,"
						+ "b.PreProcessorList,b.IsLastUser,b.NextNodeID,b.IsProcessed,b.PreNodeID,a.WFAgain "
						+ " from wf_instance_whole_property a,wf_instance_node_property b"
						+ " where a.InstanceID=b.InstanceID and a.InstanceID=? and b.NodeID=?";
			vecData = queryRows(SqlStr,cn,InstanceID,NodeID);
			if(vecData==null || vecData.isEmpty())
				return hm;
			vecRow = (Vector)vecData.elementAt(0);
			String IsWFSet       = (String)vecRow.elementAt(0);
			String WFStatus      = (String)vecRow.elementAt(1);
			String BXStatus      = (String)vecRow.elementAt(2);
			String WFSign        = (String)vecRow.elementAt(3);
			String WFAdmin       = (String)vecRow.elementAt(4);
			String WFRecall      = (String)vecRow.elementAt(5);
			String WFReturnBack  = (String)vecRow.elementAt(6);
			String WFHangup      = (String)vecRow.elementAt(7);
			String WFJump        = vecRow.elementAt(8)==null? "0":(String)vecRow.elementAt(8);
			String WFAgain        = (String)vecRow.elementAt(26)==null? "0":(String)vecRow.elementAt(26); //是否允许收回后重做
			String bDraft        = (String)vecRow.elementAt(9);
			String Author        = (String)vecRow.elementAt(10);
			String isProcessed   = (String)vecRow.elementAt(24);
			String preNodeID     = (String)vecRow.elementAt(25);
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			
			if((StringUtils.isPartOf(WFAdmin,CurrentUserID,";") 
			|| Author.equals(CurrentUserID)) && (bDraft.equals("0") || isProcessed.equals("1"))){ //流程已经启动,而不再起草箱中
				if(WFRecall.equals("1") && WFStatus.equals("0")) //未结束的流程允许收回
					hm.put("cancel","1");
				if(WFHangup.equals("1") && WFStatus.equals("0")) //未结束的流程允许挂起
					hm.put("hang","1");
				if(WFStatus.equals("2")) //挂起的流程允许解挂
					hm.put("wake","1");
			}
			//节点上的控制
			String NodeStatus    = (String)vecRow.elementAt(11);
			String NodeActionList= (String)vecRow.elementAt(12);
			        NodeActionList= StringUtils.NullToEmpty(NodeActionList).trim();
			String NodeRecallSet = (String)vecRow.elementAt(13);
			String NodeChangeSet = (String)vecRow.elementAt(14);
			String NodeReturnBackSet = (String)vecRow.elementAt(15);
			String NodeUrgeSet   = (String)vecRow.elementAt(16);
			String NodeUseSubWF  = (String)vecRow.elementAt(17);
			String NodeAnnounceSet = (String)vecRow.elementAt(18);
			if(IsWFSet!=null && IsWFSet.equals("0")){ //可否开始流程
				if(((String)vecRow.elementAt(21)).equals("1"))
					hm.put("setwf","1");
			}
			String CurrentNodeUsers = (String)vecRow.elementAt(19);
			String CurrentNodeUser  = (String)vecRow.elementAt(20);
			if(CurrentNodeUser==null)
				CurrentNodeUser = "";
			String IsLastUser = (String)vecRow.elementAt(22);	
			if(NodeStatus!=null && NodeStatus.equals("3")){
				hm.put("signin","1");
			}
			if(IsLastUser!=null && IsLastUser.equals("1")
			&& CurrentNodeUsers!=null && StringUtils.getElementsNUM(CurrentNodeUsers,";")>1
			&& CurrentNodeUser.equals(CurrentUserID+";")
			&& NodeStatus!=null && NodeStatus.equals("0")){
				hm.put("signoff","1");
			}
			//参与者自由权签
			if(CurrentNodeUsers!=null && CurrentNodeUsers.startsWith("T.") 
			&& CurrentNodeUser.equals(CurrentUserID+";")){
				hm.put("tasksignoff","1");
			}
			if(StringUtils.isPartOf(CurrentNodeUser,CurrentUserID,";")
			&& WFStatus.equals("0")){ //流程未结束
				if(WFJump.equals("1") && WFStatus.equals("0")){
					if(wnp.NodeJumpSet.equals("1")) //流程已经启动,且流程没有结束
						hm.put("jump","1");
				}
				if(NodeActionList!=null && !NodeActionList.equals("")){
					StringTokenizer st = new StringTokenizer(NodeActionList,";");
					String tmp = "";
					while(st.hasMoreElements()){
						tmp = (String)st.nextElement();
						if(tmp!=null && !tmp.equals(""))
							hm.put(tmp,"1");
					}
				}
				//保持工作流程,保存表单
				hm.put("save","1");
				hm.put("saveWorkFlow","1");
				if(IsWFSet!=null && !IsWFSet.equals("0")){ //流程设置成:可以开始/可以启动子流程/可合并流程,则有提交
					hm.put("submit","1"); //注意定义表单域的控制
					hm.put("submitWorkFlow","1");
					hm.put("setcomment","1"); //允许提交意见
				}
				if(NodeChangeSet.equals("1") && bDraft.equals("0")) //变更 
					hm.put("change","1");
				if(WFReturnBack.equals("1") && NodeReturnBackSet.equals("1") && bDraft.equals("0") && BXStatus.equals("0")) //打回
					hm.put("returnback","1");
				if(NodeAnnounceSet!=null && (NodeAnnounceSet.equals("1") || NodeAnnounceSet.equals("2"))) //转发
					hm.put("announce","1");
				
				//具有子流程权限
				if((IsWFSet.equals("2") || IsWFSet.equals("5")) && NodeUseSubWF!=null && (NodeUseSubWF.equals("1") || NodeUseSubWF.equals("0")) && BXStatus.equals("0")){
					VO_wf_node_property np = WFCache.getInstance().getNodeProperty(NodeID);
					String SubWFID = np.SubWFID;
					boolean isFind = false;
					if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
						Map tempHm = WFCache.getInstance().getWFList();
						if(tempHm!=null && !tempHm.isEmpty()){
							Iterator it = tempHm.keySet().iterator();
							String key = "";
							Map hmtmp = null;
							while(it.hasNext()){
								key = (String )it.next();
								hmtmp = (Map)tempHm.get(key);
								String wfsign = SubWFID;;
								if(hmtmp.get("wfsign").toString().equals(wfsign)){
									SubWFID = (String)hmtmp.get("wfid");
									isFind = true;
									break;
								}
							}
						}
					}
					if(isFind){ //wfsign为可选项
						np = WFCache.getInstance().getNodeProperty(NodeID);
						String useSubWF = np.NodeUseSubWF;
						if(useSubWF!=null && (useSubWF.equals("1") || useSubWF.equals("2"))){ //需要调用/可选调用
							VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(SubWFID);
							hm.put("callsubflow",wp.WFName);
						}
					}
				}
				String NextNextNodeID = (String)vecRow.elementAt(23);
				//回退到前一个节点
				wnp = WFCache.getInstance().getNodeProperty(NodeID);
				if(wnp.NodeCallBackSet.equals("1") && NodeReturnBackSet.equals("1") && bDraft.equals("0") 
				&& NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("callback","1");
				//会签
				if(wnp.NodeAssist.equals("1") && bDraft.equals("0") && NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("assist","1");
				//汇签
				if(wnp.NodeGather.equals("1") && bDraft.equals("0") && NodeStatus != null &&!NodeStatus.equals("8"))
					hm.put("gather","1");
			}
			//此用户是挂起用户
			if(StringUtils.isPartOf(CurrentNodeUser,CurrentUserID,";")
			    && WFStatus.equals("4")){ //流程暂停
				wnp = WFCache.getInstance().getNodeProperty(preNodeID);
				if(wnp.NodeVirEnd.equals("1") && bDraft.equals("0") && NodeStatus != null &&NodeStatus.equals("10"))
					hm.put("nodevirend","1"); //节点虚拟结束
			}
			if(((String)vecRow.elementAt(21))!=null 
			&& StringUtils.isPartOf(((String)vecRow.elementAt(21)),CurrentUserID,";") && WFStatus.equals("0")){
				hm.put("withdraw","1"); //收回
                                //判断是否允许重做
                                if(WFAgain.equals("1") && NodeRecallSet.equals("1")
                                   && bDraft.equals("0") && BXStatus.equals("0"))
                                   hm.put("again","1");//收回后重做
				if(NodeUrgeSet.equals("1") && bDraft.equals("0")){
					hm.put("urge","1"); //催办
				}
			}
			return hm;
		}catch(Exception e){
			WfLog.runtimeException(this,"getNodeControlFormAction",e);
			throw e;
		}
	}
	
	
	public CommentVO getUserComment(CommentVO cvo,Connection cn)
	                throws Exception{
		String InstanceID    = cvo.getInstanceID();
		String userID        = cvo.getUserID();
		String NodeID        = cvo.getNodeID();
		String SqlStr = "";
		DbControl db = DbControl.getInstance();
		try{
			SqlStr = "select commentLevel,commentSign,commentContent from wf_comment where InstanceID=? and NodeID=?"
			+" and userID=? and commentType=? order by commentTime desc";
			Vector vecData = queryRows(SqlStr,cn,InstanceID,NodeID,userID,cvo.getCommentType());
			if(vecData.size()>=1){
				Vector vecRow = (Vector)vecData.elementAt(0);
				cvo.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(0)));
				cvo.setCommentSign((String)vecRow.elementAt(1));
				cvo.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(2)));
			}else{
				cvo.setCommentLevel(-1);
				cvo.setCommentSign("");
				cvo.setCommentContent("");
			}
		}catch(Exception e){
		    cvo.setCommentContent("");
			WfLog.runtimeException(this,"getUserComment",e);
			throw e;
		}
		return cvo;
	}
	
	
	public Vector getAllComments(CommentVO cvo,Connection cn,boolean notAll)
	                throws Exception{
		String InstanceID    = cvo.getInstanceID();
		String userID        = cvo.getUserID();
		cvo.getOrgid();
		String SqlStr = "";
		Vector vecResult       = new Vector();
		DbControl db = DbControl.getInstance();
		OrgClass.getInstance();
		boolean canRead = false;
		String commentType = cvo.getCommentType();
		WfLog.log(0,"获取流程实例:"+InstanceID+"流程意见,userid:"+userID+",是否权限控制:"+!notAll); 
		try{
			String endSign = "";
			SqlStr = "select bizseqno from wf_instance_whole_property where InstanceID=?";
			Vector vecData = queryRows(SqlStr,cn,InstanceID);
			if(vecData.size()==0) //没有数据说明流程历史表已经搬迁
				endSign = "END";
			if(WfPropertyManager.getInstance().mapWFAdmin.get(userID)!=null){ //管理员可看到
				canRead = true;
			}else{
				if(WfPropertyManager.getInstance().mapWFAdmin.get("${ALL}")!=null){ //管理员可看到
					canRead = true;
				}
			}
			if(endSign.equals("") && !canRead){ //当前正在运行的流程
				SqlStr = "select CurrentNodeUsers,CurrentNodeUser from wf_instance_node_property where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				if(vecData.size()>0){
					Vector vecRow = (Vector)vecData.elementAt(0);
					String currentNodeUsers = (String)vecRow.elementAt(0);
					String currentNodeUser = (String)vecRow.elementAt(1);
					if((currentNodeUsers!=null && currentNodeUsers.contains(userID)) 
					|| (currentNodeUser!=null && currentNodeUser.contains(userID)))
						canRead = true;
				}
			}
			if(!canRead){ 
				if(endSign!=null && !endSign.equals("END")){
					SqlStr = "select * from wf_comment where InstanceID=? and userid=?";
					vecData = queryRows(SqlStr,cn,InstanceID,userID);
					if(vecData.size()<=0){
						canRead = true;
					}
				}
				String authWFType = WfPropertyManager.getInstance().authWFType;
				SqlStr = "select appid from wf_main_record"+endSign+" where InstanceID=?";
				vecData = queryRows(SqlStr,cn,InstanceID);
				Vector vecRow = (Vector)vecData.elementAt(0);
				String appid = (String)vecRow.elementAt(0);
				if(authWFType==null || !authWFType.contains(appid))
					canRead = true;
			}
			String[] params;
			if(!notAll){
				SqlStr = "select CommentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid,NodeActionId from wf_comment"+endSign+" where InstanceID=? ";
				params = new String[]{InstanceID};
			}else{ //得到个人意见
				SqlStr = "select CommentID,NodeID,NodeName,userID,userName,appendRole,commentTime,commentType,commentLevel,commentSign,commentContent,commentReaders,orgid,NodeActionId from wf_comment"+endSign+""
						+ " where InstanceID=? and userid=? and NodeActionID is null ";
				params = new String[]{InstanceID,userID};
				canRead = true;
			}
			SqlStr += " order by commentTime desc";
			vecData= queryRows(SqlStr,cn,params);
			for(int i=0;i<vecData.size();i++){
				Vector vecRow = (Vector)vecData.elementAt(i);
				CommentVO obj       = null;
				commentType = (String)vecRow.elementAt(7);
				String authorID = (String)vecRow.elementAt(3);
				if(commentType.equals("0")){ //流程意见,不是用户自己备注
					if(!canRead){
						if(!notAll && authorID!=null && authorID.equals(userID))
							canRead = true;
					}
					if(canRead){
						obj = new CommentVO();
						obj.setCommentID((String)vecRow.elementAt(0));
						obj.setNodeID((String)vecRow.elementAt(1));
						obj.setNodeName((String)vecRow.elementAt(2));
						obj.setUserID((String)vecRow.elementAt(3));
						obj.setUserName((String)vecRow.elementAt(4));
						obj.setAppendRole((String)vecRow.elementAt(5));
						obj.setCommentTime((String)vecRow.elementAt(6));
						obj.setCommentType(commentType);
						obj.setCommentLevel(Integer.parseInt((String)vecRow.elementAt(8)));
						obj.setCommentSign(((String)vecRow.elementAt(9)));
						obj.setCommentContent(EncryptFactory.getInstance().getIPMClass().convertToPlainness((String)vecRow.elementAt(10)));
						obj.setOrgid((String)vecRow.elementAt(12));
						obj.setNodeActionId((String)vecRow.elementAt(13));	
						vecResult.addElement(obj);
					}
				}
			}
			return vecResult;
		}catch(Exception e){
			WfLog.runtimeException(this,"getAllComments",e);
			throw e;
		}
	}

	private Vector queryRows(String sql,Connection cn,String... params)
	                throws Exception{
		Vector vecData = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++)
				ps.setString(i+1,params[i]);
			ResultSet rs = ps.executeQuery();
			try{
				int cols = rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector vecRow = new Vector();
					for(int c=1;c<=cols;c++)
						vecRow.addElement(rs.getString(c));
					vecData.addElement(vecRow);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
		return vecData;
	}
}
