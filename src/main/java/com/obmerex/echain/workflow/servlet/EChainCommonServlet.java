/*
 * Serves a workflow demo console, an administration console and shared picker endpoints from one
 * servlet, choosing a handler by the method parameter and then branching on actionType. The login
 * branches write s_sysid, s_orgid, s_userid and display names into the session, and later requests
 * read the acting user and organisation back from there, so login has to come first. Most branches
 * fill an EVO or GatherVO from request parameters, call an engine singleton such as
 * WorkFlowClient, WorkList, WfGather or WfManager, store results as request attributes and forward
 * to a JSP. Picker and image branches write XML, JSON or PNG directly instead.
 */
package com.obmerex.echain.workflow.servlet;

import com.obmerex.echain.ext.Entrust;
import com.obmerex.echain.ext.FreeDate;
import com.obmerex.echain.ext.OrgWFLink;
import com.obmerex.echain.ext.WFVar;
import com.obmerex.echain.ext.taskpool.TaskPool;
import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.forms.model.FormActionModel;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.forms.model.FormModel;
import com.obmerex.echain.forms.model.ResourceModel;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.OUCache;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfGather;
import com.obmerex.echain.workflow.engine.WfManager;
import com.obmerex.echain.workflow.engine.WorkFlowClient;
import com.obmerex.echain.workflow.engine.WorkList;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.WFClient;
import com.obmerex.echain.workflow.monitor.ExportMonitorImageHelper;
import com.obmerex.echain.workflow.monitor.GraphExMonitor;
import com.obmerex.echain.workflow.monitor.InstanceData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程通用Servlet。
 * 供eChain流程平台演示、流程管理、通用页面跳转,<br/>
 * 演示、管理、通用的业务，对应请求参数中的方法为：echainflowdemo、echainflowmanage、echaincommon
 */
public class EChainCommonServlet extends HttpServlet {
	/**
	 * The servlet declares no instance fields, so there is nothing of its own to release here
	 * beyond what HttpServlet does.
	 */
	public void destroy() {
		super.destroy();
	}
	/**
	 * GET requests take the same path as POST, which lets plain links work: the query-string URLs
	 * built in showFormSet, getWfPropertyManagers and the XML trees below all arrive as GET.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request,response);
	}
	/**
	 * Only three method values are recognised. A missing or unknown method runs no handler and
	 * writes nothing, so the client receives an empty response body.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String method=request.getParameter("method");
		if(method!=null&&method.equals("echainflowdemo")){
			doechainflowdemo(request,response);
		}else if(method!=null&&method.equals("echainflowmanage")){
			doechainflowmanage(request,response);
		}else if(method!=null&&method.equals("echaincommon")){
			doechaincommon(request,response);
		}
	}
	/**
	 * 流程演示
	 * @param request
	 * @param response
	 */
	public void doechainflowdemo(HttpServletRequest request, HttpServletResponse response) {
		// A null actionType returns before the session is touched. An actionType matching no
		// branch passes through the whole if chain and the method ends with no forward, leaving
		// the response empty.
		String actionType=request.getParameter("actionType");
		WfLog.log(2,"echainflowdemo流程演示,actionType="+actionType );
		if(actionType==null){
			return;
		}
		try {
			//公共参数
			String sysid=(String)request.getSession().getAttribute("s_sysid");
			// A non-empty orgid request parameter takes precedence over the session organisation;
			// an empty string is treated the same as a missing one and falls back to s_orgid.
			String orgid=request.getParameter("orgid");
			if(orgid==null||orgid.length()==0){
				orgid=(String)request.getSession().getAttribute("s_orgid");
			}
			String userid=(String)request.getSession().getAttribute("s_userid");
			// Login checks the credentials through the organisation layer and, on success, writes
			// the five session attributes that every other branch and saveComment read back.
			if(actionType.equals("login")){//用户登录
				String orgName;
				String password;
				password=request.getParameter("password");
				// These assignments discard the session-derived orgid and userid from above,
				// because at login the typed values are the only identity available.
				orgid=request.getParameter("orgid");
				userid=request.getParameter("userid");
				//用户登录过程: 封装用户名和密码,调用org包中的isValidUser()方法,isValidUser()验证用户有效性 
				UserModel um=OrgFactory.getInstance().getOrgClass().isValidUser(orgid, userid, password, null);
				//如果登录失败
				if (um==null) {
					request.setAttribute("tip","用户名密码不正确");
					request.getRequestDispatcher("./echain/flowdemo/login.jsp").forward(request, response);
					return;
				}
//				登录成功,设置session
				orgid=um.getOrgid();
				orgName = OrgFactory.getInstance().getOrgClass().getOrgModel(orgid,null).getOrgname();
				// s_sysid is taken straight from the sysid parameter at login time; when the login
				// form sends none, the list branches later skip setSysid because the session value
				// is null.
				request.getSession().setAttribute("s_sysid",request.getParameter("sysid"));
				request.getSession().setAttribute("s_orgid",orgid);
				request.getSession().setAttribute("s_orgname",orgName);
				request.getSession().setAttribute("s_userid",userid);
				request.getSession().setAttribute("s_username",um.getUsername());
				request.getRequestDispatcher("./echain/flowdemo/indexFrame.jsp").forward(request, response);
				return;
			}else if(actionType.equals("logoff")){//用户注销
				// Only the five attributes set at login are removed; the session object itself
				// stays alive, so any other attributes placed in it survive logoff.
				request.getSession().removeAttribute("s_sysid");
				request.getSession().removeAttribute("s_orgid");
				request.getSession().removeAttribute("s_orgname");
				request.getSession().removeAttribute("s_userid");
				request.getSession().removeAttribute("s_username");
				request.getRequestDispatcher("./echain/flowdemo/login.jsp").forward(request, response);
				return;
			}else if(actionType.equals("start")){//发起流程
				//获取当前用户可发起的流程列表
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				// Builds a query for the workflows this user may start in this organisation and
				// system, capped by setToRow(20) without setting a start row.
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);//若获取该用户可发起的流程设置当前用户
				vo.setOrgid(orgid);
				vo.setSysid(sysid);
				vo.setToRow(20);//若分页设置最大返回记录数量
				Vector vect=wfc.getWFNameList(vo);
				request.setAttribute("wflist",vect);
				request.getRequestDispatcher("./echain/flowdemo/startlist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("signinlist")){//待认领列表
				//获取用户待认领列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				// sysid is copied onto the EVO only when the session holds a non-empty value;
				// otherwise the EVO keeps whatever default it was constructed with.
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				// extendVO must run before the query because it writes the fromRow and toRow
				// window the WorkList call pages by; it returns the same object it received, so
				// the cast back to EVO holds.
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserSignInWorkList(vo);
				// setAttributesVO runs after the query because it reads totalRow from the first
				// returned element to compute the page count for the JSP.
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/signinlist.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("mytaskpool")){//我的任务池列表
				//先得到用户角色列表,再根据角色列表查询任务池列表,最后弹出所有我的任务池列表
				List roleList=OrgFactory.getInstance().getOrgClass().getRolesByUser(orgid,userid, null);
				//设置被委托关系
				List<String> uList=new Entrust().queryOriginalUsers(userid);
				// For each user id from queryOriginalUsers, that user's cached roles from OUCache
				// are appended to roleList; ids absent from the cache add nothing, and duplicate
				// roles are appended again rather than merged.
				for(String uid:uList){
					UserModel delegator=(UserModel)OUCache.getInstance().hmUMCache.get(uid);
					if(delegator!=null){
						roleList.addAll(delegator.roleList);
					}
				}
				// The combined role list decides which task pools are returned, so a pool
				// reachable only through another user's roles still appears in this user's list.
				Vector vect=new TaskPool().queryByRole(null, roleList);//vect任务池列表
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/taskpool/mytaskpool.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("mytask0")){//我的待认领列表
				//查询本人在某个任务池中待认领列表
				String tpid=request.getParameter("tpid");
				// The fourth argument selects the list: "0" yields the claimable tasks shown by
				// mytask0, while the mytask1 branch passes "1" for the claimed to-do tasks.
				List<Map<String,String>> list=new TaskPool().getMyTasks(tpid,userid, null,"0", null);
				request.setAttribute("worklist",list);
				request.getRequestDispatcher("./echain/flowdemo/taskpool/mytask0.jsp").forward(request, response);
				return;					
			}else if(actionType.equals("mytask1")){//我的待办列表
				//查询本人在某个任务池中的待办列表
				String tpid=request.getParameter("tpid");
				List<Map<String,String>> list=new TaskPool().getMyTasks(tpid,userid, null,"1", null);
				request.setAttribute("worklist",list);
				request.getRequestDispatcher("./echain/flowdemo/taskpool/mytask1.jsp").forward(request, response);
				return;					
			}else if(actionType.equals("tasksignin")){//认领任务
				String tpid=request.getParameter("tpid");
				String taskseq=request.getParameter("taskseq");
				String taskid=request.getParameter("taskid");
				String tasksign=request.getParameter("tasksign");
				// The success tip is set as soon as taskSignIn returns; a failed claim is reported
				// only if the call throws, in which case the outer catch shows the error tip.
				new TaskPool().taskSignIn(tpid, taskseq, taskid, tasksign, userid,null);
				request.setAttribute("tip","任务认领成功！");
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;					
			}else if(actionType.equals("tasksignoff")){//撤销认领任务
				String tpid=request.getParameter("tpid");
				String taskid=request.getParameter("taskid");
				// Releasing a claim needs only the pool id, the acting user and the task id; the
				// task sequence and sign used when claiming are not passed.
				new TaskPool().taskSignOff(tpid, userid, taskid, null);
				request.setAttribute("tip","撤销任务认领成功！");
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;					
			}else if(actionType.equals("submittask")){//提交任务处理
				String tpid=request.getParameter("tpid");
				String taskseq=request.getParameter("taskseq");
				String taskid=request.getParameter("taskid");
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				// Completing a pool task also passes the organisation, instance and node so the
				// engine can advance the underlying workflow; the last two arguments are null
				// here.
				new TaskPool().taskComplete(tpid, taskseq, taskid, orgid, instanceid, nodeid, null, null);
				request.setAttribute("tip","提交任务处理成功！");
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;					
			}else if(actionType.equals("todo")){//待办列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserTodoWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist", vect);
				request.getRequestDispatcher("./echain/flowdemo/todolist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("done")){//已办列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserDoneWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/donelist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("mystart")){//我发起的列表
				//获取用户发起的工作流
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserStartupWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/mystartlist.jsp").forward(request, response);
				return;				
			}else if(actionType.equals("available")){//可阅读列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserAvailableWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/availablelist.jsp").forward(request, response);
				return;				
			}else if(actionType.equals("announcelist")){	//抄阅列表
				//获取相关用户操作抄送的节点
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getUserAnnounceWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowdemo/announcelist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("end")){//已归档列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				// The archived and exception lists additionally accept an instanceid parameter so
				// a single instance can be looked up; an empty value leaves the filter unset.
				String instanceid=request.getParameter("instanceid");
				if(instanceid!=null&&instanceid.length()>0){vo.setInstanceID(instanceid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getWFStatusEndWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist", vect);
				request.getRequestDispatcher("./echain/flowdemo/endlist.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("ex")){//异常列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				if(sysid!=null&&sysid.length()>0){	vo.setSysid(sysid);}
				String instanceid=request.getParameter("instanceid");
				if(instanceid!=null&&instanceid.length()>0){vo.setInstanceID(instanceid);}
				vo=(EVO)extendVO(request, vo);
				Vector vect=WorkList.getInstance().getExceptionWorkList(vo);
				setAttributesVO(request, vect);
				request.setAttribute("worklist", vect);
				request.getRequestDispatcher("./echain/flowdemo/exlist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("openform")){//打开表单
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				// An empty nodeid and the literal text "null" are both turned into a real null, so
				// a link that printed a missing value as text behaves like an omitted parameter.
				if(nodeid==null||nodeid.equals("")||nodeid.equals("null")){
					nodeid=null;//nodeid可为空
				}
				// Any non-empty tab forwards to form_<tab>.jsp; only ywxx, lcsp, lcgz and lcyj
				// fill attributes first, so another value reaches its page with no data set.
				// Without a tab the full form.jsp path below runs.
				String tab=request.getParameter("tab");//获得当前标签页
				if(tab!=null&&!tab.equals("")){
					if(tab.equals("ywxx")){
						//获取业务表单修改的时候,至少需要参数nodeid和instanceid,业务表单显示字段(根据formid),节点表单的默认值(根据nodeid)
						EVO vo=new EVO();
						vo.setCurrentUserID(userid);
						vo.setOrgid(orgid);
						vo.setInstanceID(instanceid);
						vo.setNodeID(nodeid);
						// getInstanceInfo returns a filled EVO; its formid drives which field list
						// is loaded, and its paramMap carries three maps under fixed keys that the
						// form JSP reads.
						vo=wfc.getInstanceInfo(vo);//获取流程实例的基本信息（包括当前节点信息,formID，节点表单数据）
						String formid=vo.getFormid();
						List list=FormFactory.getInstance().getFormClass().getFormWithField(formid);
						request.setAttribute("instanceid",instanceid);
						request.setAttribute("nodeid",nodeid);
						request.setAttribute("formfieldlist",list);
						//获取业务表单默认值
						HashMap hm=(HashMap)vo.paramMap.get("getNodeFormData");
						request.setAttribute("getNodeFormData",hm);
						//当前节点操作按钮在业务表单的控制
						HashMap hm2=(HashMap)vo.paramMap.get("getNodeControlFormAction");
						request.setAttribute("getNodeControlFormAction",hm2);
						//当前节点控制表单组件是否显示,格式Map<String,String>{fieldid:value}
						HashMap hm3=(HashMap)vo.paramMap.get("getNodeControlFormField");
						request.setAttribute("getNodeControlFormField",hm3);
					}else if(tab.equals("lcsp")){//流程审批(审批意见显示在原来业务表单的下面)
						EVO vo=new EVO();
						vo.setCurrentUserID(userid);
						vo.setOrgid(orgid);
						vo.setInstanceID(instanceid);
						vo.setNodeID(nodeid);
						//获取当前节点,针对个人的所有的历史审批意见
						CommentVO cvo=new CommentVO();
						cvo.setUserID(userid);
						cvo.setOrgid(orgid);
						cvo.setInstanceID(instanceid);
						cvo.setNodeID(nodeid);
						// The comment type is set to "0" and then to null after the CommentVO is
						// attached, so the CommentVO object itself ends with no comment type when
						// getAllComments runs.
						cvo.setCommentType("0");
						vo.setCommentVO(cvo);
						cvo.setCommentType(null);
						Vector vectComment=wfc.getAllComments(vo);
						request.setAttribute("vectComment",vectComment);
						request.setAttribute("instanceid",instanceid);
						request.setAttribute("nodeid",nodeid);
						//获取业务表单修改的时候,至少需要参数nodeid和instanceid,业务表单显示字段(根据formid),节点表单的默认值(根据nodeid)
						vo=wfc.getInstanceInfo(vo);
						String formid=vo.getFormid();
						List list=FormFactory.getInstance().getFormClass().getFormWithField(formid);
						request.setAttribute("formfieldlist",list);
						//获取业务表单默认值
						HashMap hm=(HashMap)vo.paramMap.get("getNodeFormData");
						request.setAttribute("getNodeFormData",hm);
						request.setAttribute("preuser", vo.getPreUser());
						request.setAttribute("bizSeqNo",vo.getBizseqno());
						//当前节点操作按钮在业务表单的控制
						HashMap hm2=(HashMap)vo.paramMap.get("getNodeControlFormAction");
						request.setAttribute("getNodeControlFormAction",hm2);
						//当前节点控制表单组件是否显示,格式Map<String,String>{fieldid:value}
						HashMap hm3=(HashMap)vo.paramMap.get("getNodeControlFormField");
						request.setAttribute("getNodeControlFormField",hm3);
					}else if(tab.equals("lcgz")){//工作历史
						EVO vo=new EVO();
						vo.setCurrentUserID(userid);
						vo.setOrgid(orgid);
						vo.setInstanceID(instanceid);
						vo.setNodeID(nodeid);
						// The history tab needs only the instance and node ids plus identity; the
						// returned vector is the list of nodes the instance has passed through.
						Vector vect=wfc.getWorkFlowHistory(vo);//获取流程走过的节点轨迹(所有历史节点)
						request.setAttribute("instanceid",instanceid);
						request.setAttribute("nodeid",nodeid);
						request.setAttribute("vect",vect);
					}else if(tab.equals("lcyj")){//审批意见
						EVO vo=new EVO();
						//获取当前用户在该流程实例下的审批意见
						CommentVO cvo=new CommentVO();
						cvo.setUserID(userid);
						cvo.setOrgid(orgid);
						cvo.setInstanceID(instanceid);
						vo.setCommentVO(cvo);
						Vector vectComment=wfc.getAllComments(vo);//根据流程实例编号获取流程的审批意见
						request.setAttribute("vectComment",vectComment);
					}
					request.getRequestDispatcher("./echain/flowdemo/form_"+tab+".jsp").forward(request, response);
					return;
				}
				//获取业务表单修改的时候,至少需要参数nodeid和instanceid,业务表单显示字段(根据formid),节点表单的默认值(根据nodeid)
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				vo=wfc.getInstanceInfo(vo);//获取流程实例的基本信息（包括当前节点信息,formID，节点表单数据）
				String formid=vo.getFormid();
				List list=FormFactory.getInstance().getFormClass().getFormWithField(formid);
				request.setAttribute("instanceid",instanceid);
				request.setAttribute("nodeid",nodeid);
				request.setAttribute("preuser", vo.getPreUser());
				request.setAttribute("formfieldlist",list);
				//获取业务表单默认值
				HashMap hm=(HashMap)vo.paramMap.get("getNodeFormData");
				request.setAttribute("getNodeFormData",hm);
				//当前节点操作按钮在业务表单的控制
				HashMap hm2=(HashMap)vo.paramMap.get("getNodeControlFormAction");
				request.setAttribute("getNodeControlFormAction",hm2);
				//当前节点控制表单组件是否显示,格式Map<String,String>{fieldid:value}
				HashMap hm3=(HashMap)vo.paramMap.get("getNodeControlFormField");
				request.setAttribute("getNodeControlFormField",hm3);
				request.getRequestDispatcher("./echain/flowdemo/form.jsp").forward(request, response);
				return;
			}else if(actionType.equals("initflow")){//创建流程
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				// Creating an instance needs only the workflow id and the acting user; the engine
				// returns the new instance id and first node id on the EVO.
				String wfid=request.getParameter("wfid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setWFID(wfid);
				// exv10 and the job title are fixed demo markers; the title appends new Date() in
				// its default toString form, so two instances started in the same second get the
				// same title.
				vo.setExv10("eChainTest");
				vo.setJobName("_eChainTest_"+new Date());//直接设置流程标题,进入流程时直接以设置好的流程标题
				// "1" asks the engine to let the next handler be adjusted; the two paramMap
				// entries are passed into the new instance as starting variables.
				vo.setIsNextNodeModi("1");//设置下个节点处理人可调整
				vo.paramMap.put("emp_id",userid);//转入参数
				vo.paramMap.put("spstatus","0");
				// The EVO returned by the engine replaces vo; instanceid and nodeid are read from
				// it before the next call can overwrite them.
				vo=wfc.initializeWFWholeDocUNID(vo);//创建流程
				String instanceid=vo.getInstanceID();
				String nodeid=vo.getNodeID();
				//获取业务表单修改的时候,至少需要参数nodeid和instanceid,业务表单显示字段(根据formid),节点表单的默认值(根据nodeid)
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo=wfc.getInstanceInfo(vo);//获取流程实例的基本信息（包括当前节点信息,formID，节点表单数据）
				String formid=vo.getFormid();
				List list=FormFactory.getInstance().getFormClass().getFormWithField(formid);
				request.setAttribute("instanceid",instanceid);
				request.setAttribute("nodeid",nodeid);
				request.setAttribute("formfieldlist",list);
				//获取业务表单默认值
				HashMap hm=(HashMap)vo.paramMap.get("getNodeFormData");
				request.setAttribute("getNodeFormData",hm);
				//当前节点操作按钮在业务表单的控制
				HashMap hm2=(HashMap)vo.paramMap.get("getNodeControlFormAction");
				request.setAttribute("getNodeControlFormAction",hm2);
				//当前节点控制表单组件是否显示,格式Map<String,String>{fieldid:value}
				HashMap hm3=(HashMap)vo.paramMap.get("getNodeControlFormField");
				request.setAttribute("getNodeControlFormField",hm3);
				request.getRequestDispatcher("./echain/flowdemo/form.jsp").forward(request, response);
				return;
			}else if(actionType.equals("save")){//保存流程
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//获取业务表单和审批意见的各个组件的值(以Map<String,String>{fieldid:value}的形式放到vo.paramMap里面去)
				Enumeration em=request.getParameterNames();
				while(em.hasMoreElements()){
					String key=(String)em.nextElement();
					String value=request.getParameter(key);
					vo.paramMap.put(key, StringUtils.convertToChinese(value));
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
	
				// resetBizseqno must precede wfSaveJob, as the inline note says. custID and
				// custName are applied only when they hold something other than whitespace, and
				// both are ignored when bizseqno is empty.
				String bizseqno=request.getParameter("bizseqno");//获取业务流水号（要在SaveJob之前调用）
				if(bizseqno!=null&&bizseqno.length()>0){
					vo.setBizseqno(bizseqno);//bizseqno是客户端提交的
					String custID=request.getParameter("custID");//重置客户号
					if(custID!=null&&custID.trim().length()>0){
						vo.setCustID(custID);//设置客户号
					}
					String custName=request.getParameter("custName");//重置客户名称
					if(custName!=null&&custName.trim().length()>0){
						vo.setCustName(StringUtils.convertToChinese(custName));//设置客户名称
					}
					wfc.resetBizseqno(vo);
				}
				String wfjobname=request.getParameter("wfjobname");//获取标题
				if(wfjobname!=null&&wfjobname.length()>0){
					wfjobname=StringUtils.convertToChinese(wfjobname);
					vo.setJobName(wfjobname);//直接设置流程标题
				}
				// wfSaveJob returns the EVO whose tip text is shown; the instance and node ids in
				// the message come from the request parameters, not from the returned EVO.
				vo=wfc.wfSaveJob(vo);//保存流程
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
							"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("submit")){//流程处理
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				String nextAnnouceUsers=request.getParameter("nextAnnouceUsers");
				String nextnoderole=request.getParameter("nextnoderole");
				// entrustModel is set even when the parameter is missing, so the EVO receives null
				// in that case; the next-node fields below are set only when non-empty.
				String entrustModel=request.getParameter("entrustModel");
				String isNextNodeModi=request.getParameter("isNextNodeModi");
				EVO vo=new EVO();//设置基本信息
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				vo.setEntrustModel(entrustModel);//设置委托模式
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				if(nextnoderole!=null&&nextnoderole.length()>0){
					vo.setRoleid(nextnoderole);//传入下一节点角色
				}
				if (nextAnnouceUsers != null && nextAnnouceUsers.length() > 0) {
					vo.setAnnounceUser(nextAnnouceUsers);//传入下一节点抄阅人
				}
				//设置下一节点是否指定下一节点处理人(可选)
				if(isNextNodeModi!=null&&isNextNodeModi.length()==1){
					vo.setIsNextNodeModi(isNextNodeModi);//下一个处理节点处理人是否可调整
				}
				//获取业务表单和审批意见的各个组件的值(以Map<String,String>{fieldid:value}的形式放到vo.paramMap里面去)
				Enumeration em=request.getParameterNames();
				while(em.hasMoreElements()){
					String key=(String)em.nextElement();
					String value=request.getParameter(key);
					vo.paramMap.put(key, StringUtils.convertToChinese(value));
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
							
				// As in save, the business sequence number and customer fields are reset before
				// wfCompleteJob, because the inline note requires this order.
				String bizseqno=request.getParameter("bizseqno");//保存业务流水号（要在CompleteJob之前调用）
				if(bizseqno!=null&&bizseqno.length()>0){
					vo.setBizseqno(bizseqno);
					String custID=request.getParameter("custID");//重置客户号
					if(custID!=null&&custID.trim().length()>0){
						vo.setCustID(custID);//设置客户号
					}
					String custName=request.getParameter("custName");//重置客户名称
					if(custName!=null&&custName.trim().length()>0){
						vo.setCustName(StringUtils.convertToChinese(custName));//设置客户名称
					}
					wfc.resetBizseqno(vo);//重置业务流水号
				}
				String wfjobname=request.getParameter("wfjobname");
				if(wfjobname!=null&&wfjobname.length()>0){
					wfjobname=StringUtils.convertToChinese(wfjobname);
					vo.setJobName(wfjobname);//直接设置流程标题,进入流程时直接以设置好的流程标题
				}
				//发送出所有以上vo信息,进入流程
				vo=wfc.wfCompleteJob(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid+
					"<br>下一节点:"+(vo.getNextNodeName()==null?"-":vo.getNextNodeName())+
					"<br>下一办理人:"+(vo.getNextNodeUser()==null?"-":vo.getNextNodeUser());
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("change")){//流程转办
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点  
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
						
				vo=wfc.wfChange(vo);//流程转办
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid+
					"<br>下一节点:"+(vo.getNextNodeName()==null?"-":vo.getNextNodeName())+
					"<br>下一办理人:"+(vo.getNextNodeUser()==null?"-":vo.getNextNodeUser());
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("announce")){//发送节点抄送
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点  
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
							
				//设置抄送人并进行抄送处理
				//设置vo中的nextuser为抄送人,并进行抄送
				vo.setAnnounceUser(nextnodeuser);
				wfc.sendAnnounce(vo);//调用抄送方法 
				// The recipient list is passed through escapeHtml before it goes into the HTML
				// tip; for example a value "<b>" is shown as "&lt;b&gt;" text.
				String tip="发送节点抄送成功！"+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid+
					"<br>执行抄送动作，抄送用户:"+escapeHtml(nextnodeuser);
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("wfAssist")){//流程协办
				// Assisting follows the transfer shape: identity, current node, optional next node
				// and user, stored comments, then wfAssist with the resulting tip.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点  
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
								
				vo=wfc.wfAssist(vo);//流程协办
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid+
					"<br>下一节点:"+(vo.getNextNodeName()==null?"-":vo.getNextNodeName())+
					"<br>下一办理人:"+(vo.getNextNodeUser()==null?"-":vo.getNextNodeUser());
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("wfCallBack")){//流程回调
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				// callBackModel is forwarded only when non-empty; otherwise the EVO keeps its
				// default callback mode.
				String callBackModel=request.getParameter("callBackModel");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);//提交人
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				if(callBackModel!=null && callBackModel.length()>0){
					vo.setCallBackModel(callBackModel);
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfCallBack(vo);//流程回调   
				String tip=vo.getTip()+
						"<br><br>"+"实例号:"+instanceid+
						"<br>当前节点号:"+nodeid+
						"<br>下一节点:"+(vo.getNextNodeName()==null?"-":vo.getNextNodeName())+
						"<br>下一办理人:"+(vo.getNextNodeUser()==null?"-":vo.getNextNodeUser());
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("wfJump")){//流程跳转
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				String nextnodeid=request.getParameter("nextnodeid");
				String nextnodeuser=request.getParameter("nextnodeuser");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);//提交人
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				if(nextnodeid!=null&&nextnodeid.length()>0){
					vo.setNextNodeID(nextnodeid);//传入下一个处理节点
				}
				if(nextnodeuser!=null&&nextnodeuser.length()>0){
					vo.setNextNodeUser(nextnodeuser);//传入下一个处理人，多人用;分开
				}
				//获取业务表单和审批意见的各个组件的值(以Map<String,String>{fieldid:value}的形式放到vo.paramMap里面去)
				Enumeration em=request.getParameterNames();
				while(em.hasMoreElements()){
					String key=(String)em.nextElement();
					String value=request.getParameter(key);
					vo.paramMap.put(key, StringUtils.convertToChinese(value));
				}
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfJump(vo);//流程跳转   
				String tip=vo.getTip()+
						"<br><br>"+"实例号:"+instanceid+
						"<br>当前节点号:"+nodeid+
						"<br>下一节点:"+(vo.getNextNodeName()==null?"-":vo.getNextNodeName())+
						"<br>下一办理人:"+(vo.getNextNodeUser()==null?"-":vo.getNextNodeUser());
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("hang")){//挂起流程实例
				// The hang, aweak, urge, redo, undo and back branches share one shape: identity
				// plus instance and node, comments stored through saveComment, then one engine
				// call whose tip is shown.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfHang(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("aweak")){//唤醒流程实例
				// Wake reverses hang through wfWake; the comments sent with the request are stored
				// before the engine call runs.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfWake(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("urge")){//流程催办
				// Urging an instance goes through wfUrge; only the ids and the session identity
				// are sent.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfUrge(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("redo")){//流程取回
				// Taking back an instance goes through wfTakeBack after comments are saved.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfTakeBack(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("undo")){//流程作废
				// Cancelling an instance goes through wfCancel after comments are saved.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfCancel(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("back")){//流程退回
				// Returning an instance goes through wfReturnBack after comments are saved.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				//保存标准审批意见和业务定制审批意见
				saveComment(request,response);
				vo=wfc.wfReturnBack(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("signin")){//流程认领
				// Claiming an instance writes no comment, unlike the action branches above; the
				// engine result is reported only through its tip.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				vo=wfc.instanceSignIn(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("signoff")){//流程撤销
				// Releasing an instance claim mirrors signin and likewise stores no comment.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo.setNodeID(nodeid);
				vo=wfc.instanceSignOff(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+instanceid+
					"<br>当前节点号:"+nodeid;
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("newGagther")){	//我发起的待办任务
				// The six gather list branches differ only in the filterType string "0" to "5" and
				// the page title; all six forward to gatherTodoList.jsp and page through extendVO
				// with a GatherVO.
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);				
				//filterType 0:我发起的待办任务 ;1:我参与的待办任务; 2:我发起的已办任务;3:我参与的已办任务;4:我发起的办结任务;5:我参与的办结任务
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"0");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我发起的会办：待办任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("partGather")){//我参与的待办任务
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"1");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我参与的会办：待办任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("newGagtherDone")){	//我发起的已办任务
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"2");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我发起的会办：已办任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("partGatherDone")){//我参与的已办任务
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"3");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我参与的会办：已办任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("newGagtherEnd")){	//我发起的办结任务
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"4");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我发起的会办：办结任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("partGatherEnd")){	//我参与的办结任务
				GatherVO vo=new GatherVO();
				vo.setCurrentUserID(userid);
				vo=(GatherVO)extendVO(request, vo);
				Vector vect=WfGather.getInstance().getUserGatherTodoWorkList(vo,"5");
				setAttributesVO(request, vect);
				request.setAttribute("worklist",vect);
				request.setAttribute("htmltitle","我参与的会办：办结任务列表");
				request.getRequestDispatcher("./echain/flowdemo/gatherTodoList.jsp").forward(request, response);
				return;
			}else if(actionType.equals("startGather")){//会办发起
				// Starting a gather takes the main instance, node, business number, start and end
				// users and participant list from parameters; the free-text fields go through
				// convertToChinese.
				String mainInstanceID=request.getParameter("mainInstanceID");
				String beforeInstanceID=request.getParameter("beforeInstanceID");	
				String mainNodeID=request.getParameter("mainNodeID");
				String mainNodeName=request.getParameter("mainNodeName");
				String bizSeqNo=request.getParameter("bizSeqNo");
				String gatherStartUserID=request.getParameter("gatherStartUserID");
				String gatherEndUserID=request.getParameter("gatherEndUserID");
				String currentGatherUserList=request.getParameter("currentGatherUserListID");
				String gatherTitle=request.getParameter("gatherTitle");
				String gatherDesc=request.getParameter("gatherDesc");
				GatherVO vo=new GatherVO();
				vo.setMainInstanceID(mainInstanceID);
				vo.setMainNodeID(mainNodeID);
				vo.setMainNodeName(StringUtils.convertToChinese(mainNodeName));
				vo.setBeforeInstanceID(beforeInstanceID);
				vo.setBizSeqNo(bizSeqNo);
				vo.setGatherStartUserID(gatherStartUserID);
				vo.setGatherEndUserID(gatherEndUserID);
				vo.setCurrentGatherUserList(currentGatherUserList);
				vo.setGatherTitle(StringUtils.convertToChinese(gatherTitle));
				vo.setGatherDesc(StringUtils.convertToChinese(gatherDesc));
				// The acting user here is the gatherStartUserID parameter rather than the session
				// user, so the gather is started on behalf of whoever the form names.
				vo.setCurrentUserID(gatherStartUserID);
				vo=WfGather.getInstance().initializeGather(vo);
				// The tip lists every participant the engine assigned, read from getAllProcessor
				// on the returned GatherVO.
				String tip=vo.getTip()+
					"<br><br>"+"会办参与人:"+vo.getAllProcessor()+
					"<br>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("gatherSubmit")){//会办提交
				String instanceID=request.getParameter("instanceID");
				// Submitting, transferring, ending and resetting a gather act as the session user
				// and identify the gather by the instanceID parameter.
				String currentUserID=userid;
				String gatherDesc=request.getParameter("gatherDesc");
				String suggest=request.getParameter("suggest");
				GatherVO vo=new GatherVO();
				vo.setInstanceID(instanceID);
				vo.setCurrentUserID(currentUserID);
				vo.setGatherDesc(StringUtils.convertToChinese(gatherDesc));
				vo.setSuggest(StringUtils.convertToChinese(suggest));
				vo=WfGather.getInstance().wfCompleteGather(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+vo.getInstanceID()+
					"<br>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("changeGather")){//会办转办
				String instanceID=request.getParameter("instanceID");
				String currentUserID=userid;
				String nextUserID=request.getParameter("nextUserID");
				String suggest=request.getParameter("suggest");
				GatherVO vo=new GatherVO();
				vo.setInstanceID(instanceID);
				vo.setCurrentUserID(currentUserID);
				// The participant list is replaced with nextUserID before wfChangeGather, so the
				// gather moves to the named user or users.
				vo.setCurrentGatherUserList(nextUserID);//重置下一会办处理人列表
				vo.setSuggest(StringUtils.convertToChinese(suggest));
				vo=WfGather.getInstance().wfChangeGather(vo);
				String tip=vo.getTip()+
					"<br><br>"+"实例号:"+vo.getInstanceID()+
					"<br>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("endGather")) {//会办办结
				String instanceID=request.getParameter("instanceID");
				String suggest=request.getParameter("suggest");
				GatherVO vo=new GatherVO();
				vo.setInstanceID(instanceID);
				vo.setCurrentUserID(userid);
				vo.setSuggest(StringUtils.convertToChinese(suggest));
				vo=WfGather.getInstance().wfFinishGatherJob(vo);
				String tip=vo.getTip();
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("resetProcessor")) {//重置会办办理人
				String instanceID=request.getParameter("instanceID");
				GatherVO vo=new GatherVO();
				vo.setInstanceID(instanceID);
				vo.setCurrentUserID(userid);
				// The currentGatherUserListID parameter becomes the complete new participant list
				// passed to wfResetProcessor.
				vo.setCurrentGatherUserList(request.getParameter("currentGatherUserListID"));//新的会办参与人
				vo=WfGather.getInstance().wfResetProcessor(vo);
				String tip=vo.getTip();
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("openformgather")){//打开会办表单
				String instanceid=request.getParameter("instanceid");
				String tab=request.getParameter("tab");
				GatherVO vo=new GatherVO();
				vo.setInstanceID(instanceid);
				// Without a tab this branch ends with no forward and no output; an unknown tab
				// returns without forwarding.
				if(tab!=null&&!tab.equals("")){
					if(tab.equals("hbls")){//通过tab标签值设置forward所需参数
						Vector<GatherActionVO> retVec=WfGather.getInstance().getGatherActions(vo);
						request.setAttribute("actionVO",retVec);
						request.getRequestDispatcher("./echain/flowdemo/form_hbls.jsp").forward(request, response);
						return;
					}else if(tab.equals("hbsp")){
						vo=WfGather.getInstance().getGatherInstanceInfo(vo);
						// The connection reference on the VO is cleared before the VO is placed in
						// the request as gatherVO; getGatherActions then runs on the same VO.
						vo.setConnection(null);
						Vector<GatherActionVO> retVec=WfGather.getInstance().getGatherActions(vo);
						request.setAttribute("gatherVO",vo);
						request.setAttribute("actionVO",retVec);
						request.getRequestDispatcher("./echain/flowdemo/form_hbsp.jsp").forward(request, response);
					}
					return;
				}
			}else if(actionType.equals("resetSignUsers")){//重新设置节点处理人
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				String nodeid=request.getParameter("nodeid");
				// The userids parameter becomes the new handler list for the given node; no
				// organisation is set on this EVO.
				String currentNodeUser=request.getParameter("userids");
				EVO evo=new EVO();
				evo.setCurrentUserID(userid);
				evo.setInstanceID(instanceid);
				evo.setCurrentNodeUser(currentNodeUser);
				evo.setNodeID(nodeid);
				evo=wfc.resetCurrentNodeUser(evo);
				String tip= evo.getTip();
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
				return;
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	// The tip shows e.getCause(), so an exception raised without a cause displays the text
	    	// "null" after the message; the stack trace goes to standard error.
	    	request.setAttribute("tip","报错了!请联系流程平台维护人员\n"+e.getCause());
			// The forward is wrapped in its own try because the failure may have happened after a
			// forward or output already started, in which case a second forward can throw and is
			// only logged.
			try {
				request.getRequestDispatcher("./echain/flowdemo/tip.jsp").forward(request, response);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	return;
		}
	}
	/**
	 * 保存标准审批意见和业务定制审批意见
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void saveComment(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Identity is resolved exactly as in doechainflowdemo, so the comment's organisation
		// follows the same orgid-parameter-first rule as the action that called it.
		String orgid=request.getParameter("orgid");
		if(orgid==null||orgid.length()==0){
			orgid=(String)request.getSession().getAttribute("s_orgid");
		}
		String userid=(String)request.getSession().getAttribute("s_userid");
		String instanceid=request.getParameter("instanceid");
		String nodeid=request.getParameter("nodeid");
		//					1 获得标准意见内容
		String sc=request.getParameter("suggestContent_wf");
		// Two independent comments may be stored per request: a standard one from the _wf fields
		// and a business one from the _biz fields; an empty or missing content field skips that
		// comment.
		if(sc!=null&&sc.length()>0){
			CommentVO cvo=new CommentVO();
			cvo.setOrgid(orgid);
			cvo.setUserID(userid);
			cvo.setInstanceID(instanceid);
			cvo.setNodeID(nodeid);
			cvo.setCommentType("0");
			//添加意见内容
			cvo.setCommentContent(StringUtils.convertToChinese(sc));
			//添加意见控制，1表示无条件接受，其它表示不接受
			if(request.getParameter("suggestControl_wf")!=null&&request.getParameter("suggestControl_wf").equals("1")){
				cvo.setCommentLevel(0);//0表示无条件接受
			}else{
				cvo.setCommentLevel(-1);//-1表示不无条件接受
			}
			//添加意见签署
			String ss=request.getParameter("suggestSign_wf");
			// An empty signature is stored as null rather than as an empty string.
			if(ss!=null&&ss.length()>0){
				cvo.setCommentSign(StringUtils.convertToChinese(ss));
			}else{
				cvo.setCommentSign(null);
			}
			// Each comment gets a fresh EVO carrying only the CommentVO, since setComment needs
			// nothing else from the action.
			EVO vo=new EVO();
			vo.setCommentVO(cvo);
			//调用流程客户端加入意见
			WorkFlowClient.getInstance().setComment(vo);
		}
		//					2 获得业务定制意见内容
		sc=request.getParameter("suggestContent_biz");
		if(sc!=null&&sc.length()>0){
			//添加意见
			CommentVO cvo=new CommentVO();
			cvo.setOrgid(orgid);
			cvo.setUserID(userid);
			cvo.setInstanceID(instanceid);
			cvo.setNodeID(nodeid);
			// The business comment defaults to type "1", but a non-empty commentType parameter
			// replaces it.
			cvo.setCommentType("1");//0表示管理意见 1表示业务意见
			//请求中指定了意见类型时以其为准
			if(request.getParameter("commentType")!=null&&request.getParameter("commentType").length()>0){
				cvo.setCommentType(request.getParameter("commentType"));
			}
			//设置意见阅读人
			if(request.getParameter("commentReaders")!=null&&request.getParameter("commentReaders").length()>0){
				cvo.setCommentReaders(request.getParameter("commentReaders"));
			}
			//录入意见内容
			cvo.setCommentContent(StringUtils.convertToChinese(sc));
			//添加意见控制，1表示无条件接受，其它表示不接受
			if(request.getParameter("suggestControl_biz")!=null&&request.getParameter("suggestControl_biz").equals("1")){
				cvo.setCommentLevel(0);//0表示无条件接受
			}else{
				cvo.setCommentLevel(-1);//-1表示不无条件接受
			}
			//添加意见签署
			String ss=request.getParameter("suggestSign_biz");
			if(ss!=null&&ss.length()>0){
				cvo.setCommentSign(StringUtils.convertToChinese(ss));
			}else{
				cvo.setCommentSign(null);
			}
			
			//设置到vo里
			EVO vo=new EVO();
			vo.setCommentVO(cvo);
			//调用流程客户端加入意见
			WorkFlowClient.getInstance().setComment(vo);
		}
	}
	/**********************************************************************************************************************
	 * 流程管理
	 * @param request
	 * @param response
	 */
	public void doechainflowmanage(HttpServletRequest request, HttpServletResponse response) {
		String actionType=request.getParameter("actionType");
		// Unlike the demo handler, errors here are only printed; the outer catch forwards no tip
		// page.
		WfLog.log(2,"echainflowmanage流程管理,actionType="+actionType );
		if(actionType==null){
			return;
		}
		try {
			//公共参数
			String sysid=(String)request.getSession().getAttribute("s_sysid");
			String orgid=request.getParameter("orgid");
			if(orgid==null||orgid.length()==0){
				orgid=(String)request.getSession().getAttribute("s_orgid");
			}
			// Here a non-empty userid parameter overrides the session user, so queries such as
			// wflist and instancelist can run for a user named in the request.
			String userid=request.getParameter("userid");
			if(userid==null||userid.length()==0){
				userid=(String)request.getSession().getAttribute("s_userid");
			}
			//删除、清空类操作只允许流程管理员执行
			if(actionType.matches("delinstance|delwf|clearallinstance|clearallwf|clearallhangupwf|del")&&!isWFAdmin(request)){
				request.setAttribute("tip", "当前用户非流程管理员，不能执行该操作");
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}
			if(actionType.equals("login")){//用户登录
				String orgName;
				// Login to the management console first validates credentials the same way as the
				// demo login, then applies the administrator check below.
				String password=request.getParameter("password");
				orgid=request.getParameter("orgid");
				userid=request.getParameter("userid");
				//用户登录过程: 封装用户名和密码,调用org包中的isValidUser()方法,isValidUser()验证用户有效性 
				UserModel um=OrgFactory.getInstance().getOrgClass().isValidUser(orgid, userid, password, null);
				//如果登录失败
				if (um==null) {
					request.setAttribute("tip", "用户名密码不正确");
					request.getRequestDispatcher("./echain/flowmanage/login.jsp").forward(request, response);
					return;
				}
				//读取流程服务器参数设置以控制是否允许进入流程管理控制平台
				if(WfPropertyManager.getInstance().mapWFAdmin.get(um.getUserid())==null&&
						WfPropertyManager.getInstance().mapWFAdmin.get("${ALL}")==null){
					request.setAttribute("tip", "当前用户非流程管理员，不能登陆流程控制台");
					request.getRequestDispatcher("./echain/flowmanage/login.jsp").forward(request, response);
					return;
				}
				//登录成功,设置session
				orgid=um.getOrgid();
				orgName = OrgFactory.getInstance().getOrgClass().getOrgModel(orgid,null).getOrgname();
				request.getSession().setAttribute("s_sysid",request.getParameter("sysid"));
				request.getSession().setAttribute("s_orgid",orgid);
				request.getSession().setAttribute("s_orgname",orgName);
				request.getSession().setAttribute("s_userid",userid);
				request.getSession().setAttribute("s_username",um.getUsername());
					
				request.getRequestDispatcher("./echain/flowmanage/indexFrame.jsp").forward(request, response);
				return;
			}else if(actionType.equals("logoff")){//用户注销
				// This logoff removes four attributes; s_orgname set at login is left in the
				// session.
				request.getSession().removeAttribute("s_sysid");
				request.getSession().removeAttribute("s_orgid");
				request.getSession().removeAttribute("s_userid");
				request.getSession().removeAttribute("s_username");
				request.getRequestDispatcher("./echain/flowmanage/login.jsp").forward(request, response);
				return;
			}else if(actionType.equals("gotodemo")){//跳转到流程平台演示
				// Switches to the demo frame with the current session, so the demo pages run as
				// the administrator who logged in here.
				request.getRequestDispatcher("./echain/flowdemo/indexFrame.jsp").forward(request, response);
				return;
			}else if(actionType.equals("wflist")){//获取当前系统流程列表
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				// Same query as the demo start branch but without a row limit, so the full list of
				// workflows for this user, organisation and system is returned.
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setSysid(sysid);
				Vector vect=wfc.getWFNameList(vo);
				request.setAttribute("wflist", vect);
				request.getRequestDispatcher("./echain/flowmanage/wflist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("instancelist")){//获取流程实例列表
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);//流程发起用户标识的查询条件
				vo.setOrgid(orgid);//流程发起用户所属机构标识的查询条件
				String wfsign=request.getParameter("wfsign");//流程标识的查询条件
				if(wfsign!=null&&wfsign.length()>0){vo.setWFSign(wfsign);}
				String appid=request.getParameter("appid");//流程类别的查询条件
				if(appid!=null&&appid.length()>0){vo.setAppID(appid);}
				String fromrow=request.getParameter("fromrow");//可选，分页开始记录号
				// fromrow and torow go through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException, reaching the outer catch with no page returned.
				if(fromrow!=null&&fromrow.length()>0){vo.setFromRow(Integer.parseInt(fromrow));}
				String torow=request.getParameter("torow");//可选，分页结束记录号
				if(torow!=null&&torow.length()>0){vo.setToRow(Integer.parseInt(torow));}
				// When toRow is still 0, the window defaults to fromRow plus 20; for example
				// fromrow=41 with no torow yields toRow 61.
				if(vo.getToRow()==0){vo.setToRow(vo.getFromRow()+20);}
				String instanceid=request.getParameter("instanceid");//流程实例号的查询条件
				if(instanceid!=null&&instanceid.length()>0){vo.setInstanceID(instanceid);}
				Vector vect=WorkList.getInstance().getUserWorkList(vo);
				request.setAttribute("worklist",vect);
				request.getRequestDispatcher("./echain/flowmanage/instancelist.jsp").forward(request, response);
				return;
			}else if(actionType.equals("delinstance")){//删除流程实例
				String wfid=request.getParameter("wfid");
				// DelInstance receives the wfid parameter and reports success as a boolean; the
				// tip points to the console for details on failure.
				boolean b=WfManager.getInstance().DelInstance(wfid);
				String tip=b?"删除流程实例完成！":"删除流程实例失败，请查看控制台信息！";
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("delwf")){//删除流程及其实例
				String wfid=request.getParameter("wfid");
				boolean b=WfManager.getInstance().DelWF(wfid);
				String tip=b?"删除流程及其实例完成！":"删除流程及其实例失败，请查看控制台信息！";
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("clearallinstance")){//清空流程实例
				boolean b=WfManager.getInstance().ClearAllWFInstance();
				String tip=b?"清空实例完成！":"清空实例失败，请查看控制台信息！";
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("clearallwf")){//清空流程及其实例
				boolean b=WfManager.getInstance().ClearAllWF();
				String tip=b?"清空流程及其实例完成！":"清空流程及其实例失败，请查看控制台信息！";
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("clearallhangupwf")){//删除所有挂起的历史版本流程
				// Returns a count, which is reported in the tip instead of a success flag.
				int n=WfManager.getInstance().ClearAllHangUpWF();
				String tip="删除所有挂起的历史版本流程完成,共删除 "+n+" 条流程信息。";
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;		
			}else if(actionType.equals("del")){//删除流程实例
				// Deletes one instance through the client API rather than WfManager; the engine's
				// own tip is shown with the instance id appended.
				WorkFlowClient wfc=WorkFlowClient.getInstance();
				String instanceid=request.getParameter("instanceid");
				EVO vo=new EVO();
				vo.setCurrentUserID(userid);
				vo.setOrgid(orgid);
				vo.setInstanceID(instanceid);
				vo=wfc.wfDelInstance(vo);//删除实例	
				String tip=vo.getTip()+
				"<br><br>"+"实例号:"+instanceid;
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;	
			}else if(actionType.equals("showInstanceDetails")){//显示流程实例详细信息
				String instanceid=request.getParameter("instanceid");
				Map hm=WfManager.getInstance().showInstanceDetails(instanceid);
				request.setAttribute("retobj", hm);
				request.getRequestDispatcher("./echain/flowmanage/showInstanceDetails.jsp").forward(request, response);
				return;
			}else if(actionType.equals("showwfvarible")){//显示流程实例变量
				String instanceid=request.getParameter("instanceid");
				Map hm=WfManager.getInstance().showWFVariable(instanceid);
				boolean tr=true;
				String tip="<link href='"+request.getContextPath()+"/echain/common/default.css' rel='stylesheet' type='text/css'/>"+
					"&nbsp;&nbsp;流程变量信息>>>"+
					"<br>"+	"<table class=tablemain cellspacing=1 cellpadding=0 style='table-layout:fixed'><tr class=trtitle><td width='40%'>变量名</td><td width='60%'>变量值</td></tr>";
				// Builds the variable table row by row; tr flips after each row, so three
				// variables get classes trclass, trclass2, trclass. Each value is cast to String.
				Iterator it=hm.keySet().iterator();
				while(it.hasNext()){
					String s=(String)it.next();
					String v=(String)hm.get(s);
					if(tr){tip+="<tr class=trclass>";}else{tip+="<tr class=trclass2>";}
					tip+="<td>"+s+"</td><td>"+v+"</td>"+"</tr>";
					tr=!tr;
				}
				tip+="</table>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("reloadWFCache")){//重新加载指定流程缓存
				String wfid=request.getParameter("wfid");
				String tip=WfManager.getInstance().reloadWFCache(wfid);	
				request.setAttribute("tip", tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("getWfPropertyManagers")){//获取流程服务器参数设置
				String reload=request.getParameter("reload");
				// Only the exact value "true" triggers a reload; the button added below links back
				// to this same action with reload=true.
				if(reload!=null&&reload.equals("true")){
					WfPropertyManager.getInstance().reload();
				}
				List al=WfPropertyManager.getInstance().getAllProperties();
				boolean tr=true;
				String tip="<link href='"+request.getContextPath()+"/echain/common/default.css' rel='stylesheet' type='text/css'/>"+
					"&nbsp;&nbsp;eChain易擎工作流引擎运行参数>>>"+
					"<br>"+	"<table class=tablemain cellspacing=1 cellpadding=0 style='table-layout:fixed'><tr class=trtitle><td width='12%'>java修饰符</td><td width='18%'>类型</td><td width='25%'>属性名称</td><td width='45%'>属性值</td></tr>";
				for(int i=0;i<al.size();i++){
					Map hm=(Map)al.get(i);
					if(tr){tip+="<tr class=trclass>";}else{tip+="<tr class=trclass2>";}
					// Each property map is read under the keys modifier, type, name and value; a
					// missing key prints as "null" in its cell.
					tip+="<td>"+hm.get("modifier")+"</td><td>"+hm.get("type")+"</td><td>"+hm.get("name")+"</td><td>"+hm.get("value")+"</td>"+"</tr>";
					tr=!tr;
				}
				tip+="</table>";
				tip+="<br><center><input type='button' class='button' value='&nbsp;重新加载&nbsp;' onClick='window.location.href=\""+request.getContextPath()+"/echaincommonservlet?method=echainflowmanage&actionType=getWfPropertyManagers&reload=true\"'></center><br>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("showFormSet")){//查看应用及表单配置信息
				Map hm=FormFactory.getInstance().getFormClass().getAllResourceModel(orgid);
				String tip="<link href='"+request.getContextPath()+"/echain/common/default.css' rel='stylesheet' type='text/css'/>"+
					"&nbsp;&nbsp;表单信息查看>>>"+
					"<br>"+	"<table class=tablemain cellspacing=1 cellpadding=0 style='table-layout:fixed'><tr class=trtitle><td width='20%'>ID</td><td width='20%'>Name</td><td width='40%'>URL</td><td width='20%'>BZ</td></tr>";
				// Each application gets a header row followed by its forms; tr is reset per
				// application, so each application's first form row uses trclass.
				Iterator it=hm.keySet().iterator();
				while(it.hasNext()){
					ResourceModel rm=(ResourceModel)hm.get((String)it.next());
					tip+="<tr class=trclass3><td colspan=4>&nbsp;&nbsp;应用模块【AppID="+rm.getId()+";AppName="+rm.getName()+"】</td></tr>";
					List alForm=rm.getFormModel();
					boolean tr=true;
					for(int j=0;j<alForm.size();j++){
						FormModel fm=(FormModel)alForm.get(j);
						// A null URL or biz text is shown as an empty cell rather than the word
						// "null".
						String url=fm.getUrl()==null?"":fm.getUrl();
						String bz=fm.getBiz()==null?"":fm.getBiz();
						if(tr){tip+="<tr class=trclass>";}else{tip+="<tr class=trclass2>";}
						// Each form id links back to showFormDetail with that id, giving a
						// drill-down from the overview.
						tip+="<td><a href='"+request.getContextPath()+"/echaincommonservlet?method=echainflowmanage&actionType=showFormDetail&formid="+fm.getId()+"' title='点击查看该表单的详细信息'>"+fm.getId()+"</a></td><td>"+fm.getName()+"</td><td>"+url+"</td><td>"+bz+"</td>"+"</tr>";
						tr=!tr;
					}
				}
				tip+="</table>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("showFormDetail")){//查看某个表单详情
				String formid=request.getParameter("formid");
				String tip="<link href='"+request.getContextPath()+"/echain/common/default.css' rel='stylesheet' type='text/css'/>"+
					"&nbsp;&nbsp;表单信息详情【formid="+escapeHtml(formid)+"】<br>"+	
					"<table class=tablemain cellspacing=1 cellpadding=0 style='table-layout:fixed'><tr class=trtitle><td width='50%'>ID</td><td width='50%'>Name</td></tr>";
				tip+="<tr class=trclass3><td colspan=2>&nbsp;&nbsp;表单字段信息>>></td></tr>";
				List al=FormFactory.getInstance().getFormClass().getFormWithField(formid);
				boolean tr=true;
				for(int i=0;i<al.size();i++){
					FormFieldModel ffm=(FormFieldModel)al.get(i);
					if(tr){tip+="<tr class=trclass>";}else{tip+="<tr class=trclass2>";}
					tip+="<td>"+ffm.getId()+"</td><td>"+ffm.getName()+"</td>"+"</tr>";
					tr=!tr;
				}
				tip+="<tr class=trclass3><td colspan=2>&nbsp;&nbsp;表单按钮操作信息>>></td></tr>";
				al=FormFactory.getInstance().getFormClass().getFormWithAction(formid);
				// An empty or null action list produces a single row with a no-data message
				// instead of an empty section.
				if(al!=null&&!al.isEmpty()){
					tr=true;
					for(int i=0;i<al.size();i++){
						FormActionModel fam=(FormActionModel)al.get(i);
						if(tr){tip+="<tr class=trclass>";}else{tip+="<tr class=trclass2>";}
						tip+="<td>"+fam.getId()+"</td><td>"+fam.getName()+"</td>"+"</tr>";
						tr=!tr;
					}
				}else{
					tip+="<tr class=trclass><td colspan=2>无可查看信息</td></tr>";
				}
				tip+="</table>";
				request.setAttribute("tip",tip);
				request.getRequestDispatcher("./echain/flowmanage/tip.jsp").forward(request, response);
				return;
			}else if(actionType.equals("freedate")){
				String subType=request.getParameter("subType");
				Calendar c=Calendar.getInstance();
				// A missing subType behaves like getFreeDate. Year and month default to the
				// current date; Calendar.MONTH counts from 0, hence the +1, and the month is
				// unpadded, such as "3" rather than "03".
				if(subType==null||subType.equals("getFreeDate")){//获取某年的休息日期
					String year=request.getParameter("year");
					if(year==null||year.equals("")){
						year=String.valueOf(c.get(Calendar.YEAR));
					}
					String month=request.getParameter("month");
					if(month==null||month.equals("")){
						month=String.valueOf(c.get(Calendar.MONTH)+1);
					}
					request.setAttribute("freeDate",new FreeDate().getFreeDate(year));
					request.setAttribute("year", year);
					request.setAttribute("month",month);
					request.getRequestDispatcher("./echain/flowmanage/freeDate/showDate.jsp").forward(request, response);
				}else if(subType.equals("init")){//初始化某年的休息日期
					String year=request.getParameter("year");
					request.setAttribute("freeDate",new FreeDate().init(year));
					request.setAttribute("year", year);
					// After initialising a year the calendar opens on its first month, given here
					// as "01".
					request.setAttribute("month", "01");
					request.getRequestDispatcher("./echain/flowmanage/freeDate/showDate.jsp").forward(request, response);
				}else if(subType.equals("setFreeDate")){//设置当前访问月份所在的休息日期
					String curDate=request.getParameter("curDate");
					//参数校验
					if(curDate==null||curDate.length()==0||(!(curDate.length()==8))){
						System.err.println("无效的参数For：curDate="+curDate);
						return;
					}
					String year=curDate.substring(0, 4);
					String month=curDate.substring(4,6);
					request.setAttribute("freeDate",new FreeDate().setFreeDate(curDate));
					request.setAttribute("year", year);
					request.setAttribute("month", month);
					request.getRequestDispatcher("./echain/flowmanage/freeDate/showDate.jsp").forward(request, response);
				}else if(subType.equals("setWorkDate")){//将选择的休息日期修改为工作日期
					String curDate=request.getParameter("curDate");
					if(curDate==null||curDate.length()==0||(!(curDate.length()==8))){
						System.err.println("无效的参数For：curDate="+curDate);
						return;
					}
					String year=curDate.substring(0, 4);
					String month=curDate.substring(4,6);
					request.setAttribute("freeDate",new FreeDate().setWorkDate(curDate));
					request.setAttribute("year", year);
					request.setAttribute("month", month);
					request.getRequestDispatcher("./echain/flowmanage/freeDate/showDate.jsp").forward(request, response);
				}
			}else if(actionType.equals("orgWFLink")){//组织机构流程关联查询
				String subType=request.getParameter("subType");
				// A missing subType just shows the list page; each data-changing subtype also
				// returns to that page after the call.
				if(subType==null||subType.equals("")){
					request.getRequestDispatcher("./echain/flowmanage/orgWFLink/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("query")){//查询
					// Within this branch orgid is taken straight from the parameter with no
					// session fallback, so a missing value passes null to OrgWFLink.
					orgid=request.getParameter("orgid");
					String appid=request.getParameter("appid");
					String wfsign=request.getParameter("wfsign");
					request.setAttribute("list",new OrgWFLink().getOrgWFLinkList(orgid, appid, wfsign));
					request.getRequestDispatcher("./echain/flowmanage/orgWFLink/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("add")){//添加
					//公共基础参数
					orgid=request.getParameter("orgid");
					String orgname=StringUtils.convertToChinese(request.getParameter("orgname"));
					String appid=request.getParameter("appid");
					String appname=StringUtils.convertToChinese(request.getParameter("appname"));
					//扩展字段
					String wfsign=request.getParameter("wfsign");
					String wfname=StringUtils.convertToChinese(request.getParameter("wfname"));
					String subtype1=StringUtils.convertToChinese(request.getParameter("subtype1"));
					String subtype2=StringUtils.convertToChinese(request.getParameter("subtype2"));
					String subtype3=StringUtils.convertToChinese(request.getParameter("subtype3"));
					new OrgWFLink().addOrgWFLink(orgid, orgname, appid, appname, subtype1, subtype2, subtype3, wfsign, wfname);
					
					request.getRequestDispatcher("./echain/flowmanage/orgWFLink/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("detail")){//明细查询
						orgid=request.getParameter("orgid");
						String appid=request.getParameter("appid");
						request.setAttribute("evo",new OrgWFLink().detailOrgWFLink(orgid, appid));
						request.getRequestDispatcher("./echain/flowmanage/orgWFLink/update.jsp").forward(request, response);
				}else if(subType.equals("update")){//修改
						orgid=request.getParameter("orgid");
						String appid=request.getParameter("appid");
						//扩展字段
						String wfsign=request.getParameter("wfsign");
						String wfname=StringUtils.convertToChinese(request.getParameter("wfname"));
						String subtype1=StringUtils.convertToChinese(request.getParameter("subtype1"));
						String subtype2=StringUtils.convertToChinese(request.getParameter("subtype2"));
						String subtype3=StringUtils.convertToChinese(request.getParameter("subtype3"));
						
						new OrgWFLink().updateOrgWFLink(orgid, appid, subtype1, subtype2, subtype3, wfsign, wfname);
						request.getRequestDispatcher("./echain/flowmanage/orgWFLink/list.jsp").forward(request, response);
						return;
				}else if(subType.equals("del")){//删除
						orgid=request.getParameter("orgid");
						String appid=request.getParameter("appid");
						
						new OrgWFLink().delOrgWFLink(orgid, appid);
						request.getRequestDispatcher("./echain/flowmanage/orgWFLink/list.jsp").forward(request, response);
						return;
				}
			}else if(actionType.equals("taskpool")){//任务池处理分支
				String subType=request.getParameter("subType");
				if(subType==null||subType.equals("")||subType.equals("query")){
					request.getRequestDispatcher("./echain/flowmanage/taskpool/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("add")){//添加
					// The task pool columns are passed as named Field entries; tpname and tpdsc go
					// through convertToChinese while ids and numeric settings are passed as sent.
					Vector vecFields=new Vector();
					vecFields.add(new Field("tpid",request.getParameter("tpid")));
					vecFields.add(new Field("tpname",StringUtils.convertToChinese(request.getParameter("tpname"))));
					vecFields.add(new Field("tpdepth",request.getParameter("tpdepth")));
					vecFields.add(new Field("tppolicy",request.getParameter("tppolicy")));
					vecFields.add(new Field("tptimelimit",request.getParameter("tptimelimit")));
					vecFields.add(new Field("tpoverduetreat",request.getParameter("tpoverduetreat")));
					vecFields.add(new Field("tpdsc",StringUtils.convertToChinese(request.getParameter("tpdsc"))));
					vecFields.add(new Field("sysid",request.getParameter("sysid")));
					new TaskPool().add(vecFields);
					request.getRequestDispatcher("./echain/flowmanage/taskpool/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("del")){//删除
						String tpid=request.getParameter("tpid");
						new TaskPool().del(tpid);
						request.getRequestDispatcher("./echain/flowmanage/taskpool/list.jsp").forward(request, response);
						return;
				}else if(subType.equals("setUser")){//设置用户
					String tpid=request.getParameter("tpid");
					String userlist=request.getParameter("userlist");
					// The userlist parameter is handed to setUser unchanged; its format is
					// whatever TaskPool expects.
					new TaskPool().setUser(tpid,userlist);
					request.getRequestDispatcher("./echain/flowmanage/taskpool/list.jsp").forward(request, response);
				}
			}else if(actionType!=null&&actionType.equals("wfclient")){//客户端注册管理
				String subType=request.getParameter("subType");
				// After add, del or update, the branch forwards to the common forward.jsp with
				// returnUrl set, so the browser ends up on the client list page.
				if(subType!=null&&subType.equals("add")){
					String clientsign=StringUtils.convertToChinese(request.getParameter("clientsign"));
					String clientname=StringUtils.convertToChinese(request.getParameter("clientname"));
					String ip=request.getParameter("ip");
					String invoketype=request.getParameter("invoketype");
					String status=request.getParameter("status");
					String remark=StringUtils.convertToChinese(request.getParameter("remark"));
					WFClient wfClient=new WFClient();
					wfClient.setClientSign(clientsign);
					wfClient.setClientName(clientname);
					wfClient.setIP(ip);
					wfClient.setInvokeType(invoketype);
					wfClient.setStatus(status);
					wfClient.setRemark(remark);
					// The fully qualified ext.WFClient is needed because the simple name WFClient
					// already refers to the imported model class used as the record.
					com.obmerex.echain.ext.WFClient.getInstance().add(wfClient);
					request.setAttribute("returnUrl","/echain/flowmanage/wfclient/list.jsp");
					request.getRequestDispatcher("./echain/common/forward.jsp").forward(request, response);
					return;
				}else if(subType!=null&&subType.equals("del")){
					String pkey=request.getParameter("pkey");
					com.obmerex.echain.ext.WFClient.getInstance().del(pkey);
					request.setAttribute("returnUrl","/echain/flowmanage/wfclient/list.jsp");
					request.getRequestDispatcher("./echain/common/forward.jsp").forward(request, response);
					return;
				}else if(subType!=null&&subType.equals("update")){
					WFClient wfClient=new WFClient();
					wfClient.setPkey(request.getParameter("pkey"));
					wfClient.setClientSign(StringUtils.convertToChinese(request.getParameter("clientsign")));
					wfClient.setClientName(StringUtils.convertToChinese(request.getParameter("clientname")));
					wfClient.setIP(request.getParameter("ip"));
					wfClient.setInvokeType(request.getParameter("invoketype"));
					wfClient.setStatus(request.getParameter("status"));
					wfClient.setRemark(StringUtils.convertToChinese(request.getParameter("remark")));
					com.obmerex.echain.ext.WFClient.getInstance().update(wfClient);
					request.setAttribute("returnUrl","/echain/flowmanage/wfclient/list.jsp");
					request.getRequestDispatcher("./echain/common/forward.jsp").forward(request, response);
					return;
				}else if(subType!=null&&subType.equals("checkclientsign")){
					String clientsign=StringUtils.convertToChinese(request.getParameter("clientsign"));
					Field field=new Field("clientsign",clientsign);
					Vector vectData=com.obmerex.echain.ext.WFClient.getInstance().query(field);
					// Writes "exist" when a client with this sign is found; otherwise nothing is
					// written, so the caller reads an empty body as "free".
					if(vectData!=null&&vectData.size()>0){
						response.getWriter().print("exist");
						return;
					}
				}
				return;
			}else if(actionType.equals("wfvar")){//流程变量处理分支
				String subType=request.getParameter("subType");
				if(subType==null||subType.equals("")||subType.equals("query")){
					request.getRequestDispatcher("./echain/flowmanage/wfvar/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("add")){//添加
					// Variable records are passed as named Field entries; the id and sysid are
					// sent as given, the text fields through convertToChinese.
					Vector vecFields=new Vector();
					vecFields.add(new Field("varid",request.getParameter("varid")));
					vecFields.add(new Field("varname",StringUtils.convertToChinese(request.getParameter("varname"))));
					vecFields.add(new Field("vardesc",StringUtils.convertToChinese(request.getParameter("vardesc"))));
					vecFields.add(new Field("varvalue",StringUtils.convertToChinese(request.getParameter("varvalue"))));
					vecFields.add(new Field("sysid",request.getParameter("sysid")));
					WFVar.getInstance().add(vecFields);
					request.getRequestDispatcher("./echain/flowmanage/wfvar/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("del")){//删除
					String varid=request.getParameter("varid");
					WFVar.getInstance().del(varid);
					request.getRequestDispatcher("./echain/flowmanage/wfvar/list.jsp").forward(request, response);
					return;
				}
			}else if(actionType.equals("wforgvar")){//机构关联流程变量管理
				String subType=request.getParameter("subType");
				if(subType==null||subType.equals("")){
					request.getRequestDispatcher("./echain/flowmanage/wforgvar/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("query")){//查询
					orgid=request.getParameter("orgid");
					String varid=request.getParameter("varid");
					// Organisation-level variables use the session sysid, while orgid is taken
					// from the parameter without fallback.
					request.setAttribute("list",WFVar.getInstance().getOrgVarList(sysid, orgid, varid));
					request.getRequestDispatcher("./echain/flowmanage/wforgvar/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("add")){//添加
					//公共基础参数
					orgid=request.getParameter("orgid");
					String orgname=StringUtils.convertToChinese(request.getParameter("orgname"));
					//扩展字段
					String varid=request.getParameter("varid");
					String varname=StringUtils.convertToChinese(request.getParameter("varname"));
					String varvalue=StringUtils.convertToChinese(request.getParameter("varvalue"));
					WFVar.getInstance().addOrgVar(sysid, orgid, orgname, varid, varname, varvalue);
					request.getRequestDispatcher("./echain/flowmanage/wforgvar/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("del")){//删除
					orgid=request.getParameter("orgid");
					String varid=request.getParameter("varid");
					
					WFVar.getInstance().delOrgVar(orgid, varid);
					request.getRequestDispatcher("./echain/flowmanage/wforgvar/list.jsp").forward(request, response);
					return;
				}
			}else if(actionType.equals("monitorImage")){
				// The instance is created and not kept; only its construction runs here.
				new GraphExMonitor();
				String colorset="";
				String instanceid=request.getParameter("instanceid");
				String ejbfactory="servlet";
				// The monitor URL is rebuilt from this request's scheme, local address, port and
				// context path plus /monitorservlet, so the helper calls back into this same
				// deployment.
				String ejburl=request.getScheme()+"://"+request.getLocalAddr()+":"+request.getServerPort()+request.getContextPath()+"/monitorservlet";
				OutputStream output = null;
				try {
					// The content type is set before getOutputStream so the image is sent as PNG;
					// failures inside the image helper are only printed, and the stream is closed
					// in finally.
					response.setContentType("image/png");
					output = response.getOutputStream();
					new ExportMonitorImageHelper(instanceid, ejbfactory, ejburl).getImageStream(output);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(output!=null)
						output.close();
				}
				return;
			}else if(actionType.equals("monitor")){
				String instanceID="";
				String ejbfactory="";
				String ejburl="";

				instanceID=request.getParameter("instanceid");
				ejbfactory="servlet";
				ejburl=request.getScheme()+"://"+request.getLocalAddr()+":"+request.getServerPort()+request.getContextPath()+"/monitorservlet";
				//生成JSP监控页面,返回值：objInstance
				try {
					// InstanceData is built from the same servlet-style callback URL and exposed
					// as objInstance for the monitor JSP; a failure is printed and no page is
					// returned.
					InstanceData objInstance=new InstanceData(instanceID, ejbfactory, ejburl);
					request.setAttribute("objInstance", objInstance);
					request.getRequestDispatcher("./echain/studio/eChainMonitorImage.jsp").forward(request, response);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return;
		}
	}
	/**********************************************************************************************************************
	 * 流程通用
	 * @param request
	 * @param response
	 */
	public void doechaincommon(HttpServletRequest request, HttpServletResponse response){
		// As in the other handlers, a null actionType writes nothing; picker branches answer with
		// raw XML or JSON instead of forwarding.
		String actionType=request.getParameter("actionType");
		WfLog.log(2,"echaincommon流程通用,actionType="+actionType );
		if(actionType==null){
			return;
		}
		try {
			if(actionType.equals("selectuser")){//用户方法
				String kind=request.getParameter("kind");
				String orgid=request.getParameter("orgid");
				OrgModel om=null;
				List<OrgModel> slist = null;
				// With no kind the picker page itself is returned; the same actionType then serves
				// that page's organisation tree and user list requests.
				if(kind==null){
					request.getRequestDispatcher("./echain/common/selectUser.jsp").forward(request,response);
				}else if("getjg".equals(kind)){//显示机构
					slist = OrgFactory.getInstance().getOrgClass().getDirectSubOrgs(orgid, null);
					StringBuffer rexml=new StringBuffer();
					rexml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					rexml.append("<tree>");			
					// Each sub-organisation becomes one tree node whose src points back to this
					// action with its own orgid, so the tree loads one level at a time.
					if(slist.size()!=0){
						for(OrgModel subOrg:slist){
							om= subOrg;
							// Ampersands inside the src attribute are written as &amp; because the
							// URL sits inside XML, where a bare & would make the document
							// malformed.
							rexml.append("<tree text=\"").append(om.getOrgname()).append("\"")
							.append(" src=\"").append(request.getContextPath()).append("/echaincommonservlet?method=echaincommon&amp;actionType=selectuser&amp;kind=getjg&amp;orgid=").append(om.getOrgid()).append("\"")
							.append(" action=\"javascript:getUser('").append(om.getOrgid()).append("');\"></tree>");
						}
					}
					rexml.append("</tree>");
					response.setContentType("text/xml;charset=UTF-8");
					PrintWriter out = response.getWriter();
					//设置查询结果放入
					out.print(rexml.toString());
					out.flush();
					out.close();
					return;
				}else if("getyh".equals(kind)){//显示用户
					UserModel userModel=null;
					List<UserModel> list=OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(orgid, null);
					// A null user list writes nothing; an empty one yields "[]".
					if(list!=null){
						//设置用户模型id name解析
						StringBuffer sb = new StringBuffer();
						sb.append("[");
						for(int i=0;i<list.size();i++){
							userModel=list.get(i);
							// A comma goes before every pair except the first, so two users give
							// [["u1","n1"],["u2","n2"]].
							if(i>0){
								sb.append(",");
							}
								sb.append("[\"" + userModel.getUserid() + "\",\"" + userModel.getUsername()+ "\"]");
						}
						sb.append("]");
						response.setContentType("application/json;charset=utf-8");
						// The no-cache headers keep the browser from reusing an earlier user list
						// when the same organisation is queried again.
						response.setHeader("pragma","no-cache");
						response.setHeader("cache-control","no-cache");
						PrintWriter out = response.getWriter();
						//设置查询结果放入
						out.print(sb.toString());
						//清除下输出流
						out.flush();
						out.close();
						return;
					}
				}
			}else if(actionType.equals("selectorg")){//机构方法
				// count is echoed into every node's src and iptType so the page can tell which
				// input the selection belongs to; value is "orgid@orgname".
				String count=request.getParameter("count");
				String orgid=request.getParameter("orgid");
				OrgModel om=null;
				List<OrgModel> slist = null;
				slist = OrgFactory.getInstance().getOrgClass().getDirectSubOrgs(orgid, null);
				StringBuffer rexml=new StringBuffer();
				rexml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				rexml.append("<tree>");			
				if(slist.size()!=0){
					for(OrgModel subOrg:slist){
						om= subOrg;
						rexml.append("<tree text=\"").append(om.getOrgname()).append("\"")
						.append(" src=\"").append(request.getContextPath()).append("/echaincommonservlet?method=echaincommon&amp;actionType=selectorg&amp;orgid=").append(om.getOrgid()).append("&amp;count=").append(count).append("\"")
						.append(" value=\"").append(om.getOrgid()).append("@").append(om.getOrgname()).append("\"")
						.append(" iptType=\"").append(count).append("\"/>");
					}
				}
				rexml.append("</tree>");
				response.setContentType("text/xml;charset=UTF-8");
				PrintWriter out = response.getWriter();
				//设置查询结果放入
				out.print(rexml.toString());
				out.flush();
				out.close();
				return;
			}else if(actionType.equals("selectapp")){
				String count=request.getParameter("count");
				String appid=request.getParameter("appid");
				// The application tree is scoped to the session organisation, and appid selects
				// the parent whose direct children are listed.
				String orgid=(String)request.getSession().getAttribute("s_orgid");
				Map hm=FormFactory.getInstance().getFormClass().getSubResourceModel(orgid, appid);
				StringBuffer rexml=new StringBuffer();
				rexml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				rexml.append("<tree>");	
				ResourceModel rm=null;
				Iterator it=hm.keySet().iterator();
				while(it.hasNext()){
					rm=(ResourceModel)hm.get((String)it.next());
					rexml.append("<tree text=\"").append(rm.getName()).append("\"")
						.append(" src=\"").append(request.getContextPath()).append("/echaincommonservlet?method=echaincommon&amp;actionType=selectapp&amp;appid=").append(rm.getId()).append("&amp;count=").append(count).append("\"")
						.append(" value=\"").append(rm.getId()).append("@").append(rm.getName()).append("\"")
						.append(" iptType=\"").append(count).append("\"/>");
				}
				rexml.append("</tree>");
				response.setContentType("text/xml;charset=UTF-8");
				PrintWriter out = response.getWriter();
				//设置查询结果放入
				out.print(rexml.toString());
				out.flush();
				out.close();
			}else if(actionType.equals("entrust")){	//委托管理
				String subType=request.getParameter("subType");
				if(subType==null||subType.equals("")||subType.equals("query")){
					request.getRequestDispatcher("./echain/common/entrust/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("add")){//添加
					String orgid=request.getParameter("orgid");
					Vector vecFields=new Vector();
					// Each entrustment gets a freshly generated key and starts with OnOff "0".
					vecFields.add(new Field("pkey",new UNIDProducer().getUNID()));
					vecFields.add(new Field("UserID",request.getParameter("UserID")));
					vecFields.add(new Field("UserName",StringUtils.convertToChinese(request.getParameter("UserName"))));
					vecFields.add(new Field("Vicar",request.getParameter("Vicar")));
					vecFields.add(new Field("VicarName",StringUtils.convertToChinese(request.getParameter("VicarName"))));
					vecFields.add(new Field("VicariousType",request.getParameter("VicariousType")));
					vecFields.add(new Field("OnOff","0"));
					vecFields.add(new Field("AppID",request.getParameter("AppID")));
					vecFields.add(new Field("AppName",StringUtils.convertToChinese(request.getParameter("AppName"))));
					// The dates are widened to cover whole days: a BeginTime of X is stored as "X
					// 00:00:01" and an EndTime of Y as "Y 23:59:59".
					vecFields.add(new Field("BeginTime",request.getParameter("BeginTime")+" 00:00:01"));
					vecFields.add(new Field("EndTime",request.getParameter("EndTime")+" 23:59:59"));
					vecFields.add(new Field("orgid",orgid));
					new Entrust().add(vecFields);
					request.getRequestDispatcher("./echain/common/entrust/list.jsp").forward(request, response);
					return;
				}else if(subType.equals("del")){//删除
					String pkey=request.getParameter("pkey");
					new Entrust().del(pkey);
					request.getRequestDispatcher("./echain/common/entrust/list.jsp").forward(request, response);
					return;
				}
			}else if(actionType.equals("reloadOUCache")){//重新加载OU缓存
				// Reloads the cached organisation and user data that the mytaskpool branch reads
				// through OUCache.
				OUCache.getInstance().reloadData();
				request.getRequestDispatcher("./echain/common/showOrgUser.jsp").forward(request, response);
				return;
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return;
		}
	}
	public void init() throws ServletException {
		// getInstance is called only for its side effect of creating the property singleton at
		// startup, before the first request reads mapWFAdmin.
		WfPropertyManager.getInstance();
	}
	/**
	 * 辅助程序，根据当前页参数构造(每页20条)VO的 fromRow 和 toRow参数
	 * @param vo   构造前的VO对象
	 * @return     构造完成后的VO对象
	 */
	private Object extendVO(HttpServletRequest request,Object vo) {
		// Pages are fixed at 20 rows and numbered from 1. Integer.valueOf throws on a null or
		// non-numeric currentPage, which keeps page 1.
		int pageSize=20;//页面最大显示记录条数,待办、已办、办结等最大都是20
		//分页开始记录号
		String currentPageStr=request.getParameter("currentPage");
		int currentPage=1;
		try{
			currentPage=Integer.valueOf(currentPageStr);
		}catch(Exception e){
			//参数为空或非数字时保持第一页
		}
		 // Rows are 1-based and inclusive: page 3 gives fromRow (3-1)*20+1=41 and toRow
		 // 41+20-1=60.
		 int formRow=(currentPage-1)*pageSize+1;
		 int toRow=formRow+pageSize-1;
		 if(vo instanceof EVO){
			 EVO evoT=(EVO)vo;
			 evoT.setFromRow(formRow);
			 evoT.setToRow(toRow);
			 vo=evoT;
		 }else if(vo instanceof GatherVO){
			 GatherVO gvoT=(GatherVO)vo;
			 gvoT.setFromRow(formRow);
			 gvoT.setToRow(toRow);
			 vo=gvoT;
		 }else{
			 try {
				throw new Exception("参数异常!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		 //系统传入参数，设置当前页
		 request.setAttribute("currentPage",currentPage);
		 return vo;
	}
	/**
	 * 辅助程序，根据待办、已办、办结等第一个EVO参数设置所有vec的TotalRow参数值、AmountPage、actionType
	 * @param vect vec集合
	 * @return     无
	 */
	private void setAttributesVO(HttpServletRequest request,Vector vect) {
		int pageSize=20;//页面最大显示记录条数,待办、已办、办结等最大都是20
		
		int totalRow=0;
		// The total row count is read from the first element only, as the engine puts it on each
		// row; a null or empty vector leaves totalRow at 0.
		if(vect!=null&&vect.size()>0){
			Object obj=vect.elementAt(0);
			if(obj instanceof EVO){
				totalRow=((EVO)obj).getTotalRow();
			}else if(obj instanceof GatherVO){
				totalRow=((GatherVO)obj).getTotalRow();
			 }else{
				 try {
					 throw new Exception("参数异常!");
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		}
		//总页面数量
		int amountPage=(totalRow+pageSize-1)/pageSize;
		request.setAttribute("totalRow",totalRow);
		request.setAttribute("amountPage",amountPage);
		//特殊标签值
		request.setAttribute("actionType",request.getParameter("actionType"));
	}
	/**
	 * 判断request内是否存在对应parameter值，存在返回该值，否则返回defValue的值
	 * @param request
	 * @param parameter
	 * @param defValue
	 * @return
	 */
		private String getRequestParameter(HttpServletRequest request,String parameter,String defValue){
			String str=request.getParameter(parameter);
			// Only a missing parameter is replaced by defValue; an empty string is returned as is.
			if(str!=null) return str;
			return defValue;
		}
		/**
		 * 判断当前会话用户是否为流程管理员
		 */
		private boolean isWFAdmin(HttpServletRequest request){
			String uid=(String)request.getSession().getAttribute("s_userid");
			// A session without s_userid is never an administrator; otherwise the same mapWFAdmin
			// rule as the console login applies, including the "${ALL}" entry.
			if(uid==null||uid.length()==0) return false;
			return WfPropertyManager.getInstance().mapWFAdmin.get(uid)!=null||
				WfPropertyManager.getInstance().mapWFAdmin.get("${ALL}")!=null;
		}
		/**
		 * HTML转义
		 */
		private static String escapeHtml(String s){
			// Null passes through as null. Five characters are replaced and all others copied
			// unchanged; because input is scanned character by character, "a<b & 'c'" becomes
			// "a&lt;b &amp; &#39;c&#39;" without escaping the produced entities again.
			if(s==null) return null;
			StringBuilder sb=new StringBuilder(s.length());
			for(int i=0;i<s.length();i++){
				char c=s.charAt(i);
				switch(c){
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '&': sb.append("&amp;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&#39;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}
	}
