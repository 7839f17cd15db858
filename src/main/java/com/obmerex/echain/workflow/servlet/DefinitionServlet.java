/*
 * Serves a workflow design client over HTTP, in two modes chosen by content type. Multipart
 * requests are saved as files under the web application root. Every other request names an
 * operation in its query string, which doPost dispatches through a long if-else chain. Each
 * operation cuts its arguments out of the raw query string at fixed character offsets and calls
 * organisation, form, flow-definition, simulation or synchronisation services. It writes the
 * result as one Java-serialized object on an octet-stream response, and some operations also read
 * a serialized object or raw bytes from the request body.
 */
package com.obmerex.echain.workflow.servlet;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.FillFactory;
import com.obmerex.echain.ext.TaskPool;
import com.obmerex.echain.ext.WFVar;
import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.DepModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.definition.ExternalResources;
import com.obmerex.echain.workflow.definition.FlowData;
import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.definition.FlowObjectFactory;
import com.obmerex.echain.workflow.definition.FlowObjectIF;
import com.obmerex.echain.workflow.definition.SynchronizationServer;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfManager;
import com.obmerex.echain.workflow.engine.WfSimulation;
import com.obmerex.echain.workflow.model.WfModelIMP_XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no fields, so each request works only with locals, a pooled connection from DbControl and
 * the objects returned by the various getInstance calls.
 */
public class DefinitionServlet extends HttpServlet {
    
	/**
	 * Only delegates to the superclass; there is nothing of its own to release because the servlet
	 * keeps no state.
	 */
	public void destroy() {
		super.destroy(); 
	}

	/**
	 * GET is handled exactly like POST, so any operation can be invoked either way; only the
	 * operations that read the request body need a POST with content.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * A multipart upload returns early and never takes a database connection. Every other request
	 * takes one connection up front and releases it in the finally block, whichever operation runs
	 * and whether or not it fails.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		
		// The content type is null for a request without a body, hence the null check before
		// indexOf.
		String ContentType =request.getContentType();
		// Any content type containing "multipart", such as "multipart/form-data; boundary=...",
		// takes this branch and returns without reaching the operation dispatch.
		if (ContentType!=null&&ContentType.indexOf("multipart")!=-1){//上传文件
			try{
				// The body is copied byte for byte with no multipart parsing, so the saved file
				// receives exactly the bytes the client sent.
				InputStream in = request.getInputStream();//获取表单数据
				// Path and filename are appended directly to the real root with no separator
				// added, so path must end with one; e.g. root "/srv/app/", path "wf\" and filename
				// "a.xml" give "/srv/app/wf\a.xml", which the step below turns into
				// "/srv/app/wf/a.xml".
				String path = request.getParameter("path");//获取要保存的path
				String filename = request.getParameter("filename");//获取要保存的文件名
				String urlpath = getServletContext().getRealPath("/");
				 urlpath=urlpath+path+filename;//存放位置
				 // On systems whose separator is '/', every backslash becomes '/'; the Java
				 // literal "\\\\" is the regex for a single backslash.
				 if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))//在LINUX环境下转换文件路径分隔符
					 urlpath=urlpath.replaceAll("\\\\","/");
				 File file =new File(urlpath);
				 // The target file and the real web root are handed to checkInDir before any
				 // output stream is opened; if it throws, the catch below prints the trace and no
				 // file is created.
				 WfModelIMP_XML.checkInDir(file,getServletContext().getRealPath("/"));
				 FileOutputStream outStream = new FileOutputStream(file);
				 try{
				 // Reads in 1024-byte chunks until read returns -1 at end of body, writing only
				 // the bytes actually read so a short last chunk is not padded.
				 byte buffer[] = new byte[1024];
				 int length = -1;
			     while((length=in.read(buffer))!=-1){	
			    	 outStream.write(buffer,0,length);}
			     in.close();
				 }finally{
			     outStream.close();			
				 }
			}catch(Exception e){
				e.printStackTrace();
			}
		// Returning here skips the connection handling below, so the upload never touches the
		// database pool.
		return;
		}
		//获取要调用的方法名
		String qs = request.getQueryString();
		// The first seven characters are dropped, so the query string must begin with a
		// six-character name and '=' before the operation name.
		qs=qs.substring(7,qs.length());
		// The operation name runs up to the first '&'; e.g. after stripping, "getAllSys&aaaaa=0"
		// yields "getAllSys". The code relies on at least one '&' following the name.
		String method=qs.substring(0,qs.indexOf("&"));
		
		//获取一个OutputStream用于输出
		response.setContentType("application/octet-stream");
		// The ObjectOutputStream is created before dispatch and shared by every branch that
		// returns an object; the getFile branch writes raw bytes to out instead.
		OutputStream out = response.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		
		// One connection is taken for every operation, including those that never use it, so that
		// a single finally block can release it.
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {	
			cn = db.getConnection();
			
			
			if (method == null) {
				WfLog.log(2,"没有传入method参数");
				return;
			}else if (method.equals("getAllSys")){//获取所有外部系统
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllWFClient("0",cn);
				oos.writeObject(res);
			}else if (method.equals("getResourceForm")){ //获取单位下的表单资源
				// A first argument starts seven characters past the first '&', i.e. after '&' plus
				// a six-character name and '='; e.g. "getResourceForm&aaaaa=42" has '&' at 15, so
				// the value starts at 22 and is "42".
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				List res= new ArrayList();
				// Only the map's values are sent, copied into a new ArrayList so the client
				// receives a list rather than a view of the map.
				res.addAll(FormFactory.getInstance()
				.getFormClass().getAllResourceModel(orgid).values());
				oos.writeObject(res);
			}else if (method.equals("getFormWithField")){ //获取表单字段集合
				String form_id=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)FormFactory.getInstance()
				.getFormClass().getFormWithField(form_id);
				oos.writeObject(res);
			}else if (method.equals("getFormWithAction")){ //获取表单事件集合
				String form_id=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)FormFactory.getInstance()
				.getFormClass().getFormWithAction(form_id);
				oos.writeObject(res);
			}else if (method.equals("getFormFieldModel")){ //获取字段描述
				// With two arguments, the first ends at the last '&' and the second starts eight
				// characters past it, so the second name and '=' span seven characters; e.g.
				// "getFormFieldModel&aaaaa=F1&bbbbbb=N2" gives "F1" and "N2". A '&' inside a value
				// would move the split.
				String formid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String fieldid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				FormFieldModel res= FormFactory.getInstance()
				.getFormClass().getFormFieldModel(formid,fieldid);
				oos.writeObject(res);
			}
			else if(method.equals("getAllBaseOrgs")){//获取所有本机构直属单位
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllBaseOrgs(cn);
				oos.writeObject(res);
			}
			else if(method.equals("getAllOrgs")){//获取本机构旗下所有单位
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllOrgs(cn);
				oos.writeObject(res);
			}
			else if(method.equals("getAllSubOrgs")){//获取orgid旗下所有单位
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllSubOrgs(orgid,cn);
				oos.writeObject(res);
			}
			else if(method.equals("getAllSubDepsByOrg")){//获取orgid旗下所有部门
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllDepsByOrg(orgid,cn);
				oos.writeObject(res);
			}
			//获取orgid旗下depid所有直属部门
			else if(method.equals("getAllSubDepsByDep")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getDirectSubDepsByDep(orgid,depid,cn);
				oos.writeObject(res);
			}
			//获取orgid旗下depid所有部门
			else if(method.equals("getAllSubDepsByDepIncSubDep")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllSubDepsByDep(orgid,depid,cn);
				oos.writeObject(res);
			}
			else if(method.equals("getAllUsersByOrg")){//获取orgid旗下所有用户
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllUsersByOrg(orgid,cn);
				oos.writeObject(res);
			}
			else if(method.equals("getAllUsersByDep")){//获取orgid旗下depid所有直属用户
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getDirectUsersByDep(orgid,depid,cn);
				oos.writeObject(res);
			}
			//获取orgid旗下depid所有用户
			else if(method.equals("getAllUsersByDepIncSubDep")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllUsersByDep(orgid,depid,cn);
				oos.writeObject(res);
			}
			//获取orgid的领导
			else if(method.equals("getOrgLeaders")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getOrgLeaders(orgid,cn);
				oos.writeObject(res);
			}
			//获取orgid，depid的领导
			else if(method.equals("getDepLeaders")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getDepLeaders(orgid,depid,cn);
				oos.writeObject(res);
			}
			//获取orgid，depid的主任
			else if(method.equals("getDepDirector")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getDepDirectors(orgid,depid,cn);
				oos.writeObject(res);
			}
			//获取所有角色
			else if(method.equals("getAllRoles")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllRoles(orgid,cn);
				oos.writeObject(res);
			}
			//根据名称获取角色
			else if(method.equals("getRolesByName")){
				// The org id ends at the first '&' found after its own start. The role name starts
				// ten characters past the last '&', so its name and '=' span nine characters. It
				// is URL-decoded as UTF-8 so that non-ASCII names arrive intact.
				String orgid=qs.substring(qs.indexOf("&")+7,qs.indexOf("&",new Integer(qs.indexOf("&")+7).intValue()));
				String roleName=qs.substring(qs.lastIndexOf("&")+10);
				roleName=URLDecoder.decode(roleName,"UTF-8"); 
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getRolesByName(orgid,roleName,cn);
				oos.writeObject(res);
			}
			//要给定角色的人员
			else if(method.equals("getUsersByRole")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String roleid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getUsersByRole(orgid,roleid,cn);
				oos.writeObject(res);
			}
			//用户所拥有的角色
			else if(method.equals("getRolesByUser")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getRolesByUser(orgid,userid,cn);
				oos.writeObject(res);
			}
			//所有组
			else if(method.equals("getAllGroups")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getAllGroups(orgid,cn);
				oos.writeObject(res);
			}
			//所有任务池
			else if(method.equals("getAllTaskPools")){
				String sysid=qs.substring(qs.indexOf("&")+7,qs.length());
				// The task pool result is written as returned, without the ArrayList cast used by
				// the other list operations.
				oos.writeObject(new TaskPool().getTaskPool(sysid,cn));
			}
			//指定组的所有组员
			else if(method.equals("getUsersByGroup")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String groupid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res= (ArrayList)OrgFactory.getInstance()
				.getOrgClass().getUsersByGroup(orgid,groupid,cn);
				oos.writeObject(res);
			}
			//通过userid和orgid获取UserModel
			else if(method.equals("getUserWithPK")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				UserModel res=OrgFactory.getInstance()
				.getOrgClass().getUserModel(orgid,userid,cn);
				oos.writeObject(res);
			}
			//    通过流程中用户的ID来取得用户名称
			else if(method.equals("getUserNameByID")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				UserModel um= OrgFactory.getInstance()
				.getOrgClass().getUserModel(orgid,userid,cn);
				// Only the user name string is sent, not the model; a null model makes getUsername
				// throw, which the outer catch handles, so no object is written.
				oos.writeObject(um.getUsername());
			}
			//通过orgid，获取OrgModel
			else if(method.equals("getOrgWithPK")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.length());
				OrgModel res=OrgFactory.getInstance()
				.getOrgClass().getOrgModel(orgid,cn);
				oos.writeObject(res);
			}
			//通过orgid，depid，获取DepModel
			else if(method.equals("getDepWithPK")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String depid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				DepModel res=OrgFactory.getInstance()
				.getOrgClass().getDepModel(orgid,depid,cn);
				oos.writeObject(res);
			}
			//通过orgid和roleid获取roleModel
			else if(method.equals("getRoleWithPK")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String roleid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				RoleModel res=OrgFactory.getInstance()
				.getOrgClass().getRoleModel(orgid,roleid,cn);
				oos.writeObject(res);
			}
			//判断是否是一个有效的用户
			else if(method.equals("isValidUser")){
				// Unlike most two-argument operations, the string is trimmed step by step and both
				// ids are URL-decoded as UTF-8. Everything after the second prefix becomes the
				// user id.
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String orgid=URLDecoder.decode(qs.substring(0,qs.indexOf("&")),"UTF-8");
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=URLDecoder.decode(qs,"UTF-8");
				//密码在POST的表单中(param3)，不在URL里
				String password=request.getParameter("param3");
				UserModel res=OrgFactory.getInstance()
				.getOrgClass().isValidUser(orgid,userid,password,cn);
				oos.writeObject(res);
			}
			//获取指定用户的上级
			else if(method.equals("getSuperiorUsers")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res=(ArrayList)OrgFactory.getInstance()
				.getOrgClass().getSuperiorUsers(orgid,userid,cn);
				oos.writeObject(res);
			}
			//获取指定用户的下级
			else if(method.equals("getJuniorUsers")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res=(ArrayList)OrgFactory.getInstance()
				.getOrgClass().getJuniorUsers(orgid,userid,cn);
				oos.writeObject(res);
			}
			//获取和指定用户同一部门的用户列表
			else if(method.equals("getSameDepUsers")){
				String orgid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				ArrayList res=(ArrayList)OrgFactory.getInstance()
				.getOrgClass().getSameDepUsers(orgid,userid,cn);
				oos.writeObject(res);
			}
			//获取指定用户的授权人
			else if(method.equals("getGrantor")){
				 // Three arguments are peeled off in turn with prefixes of seven, eight and eight
				 // characters; each trim leaves the next '&' as the first one in qs.
				 qs=qs.substring(qs.indexOf("&")+7,qs.length());
				 String orgid=qs.substring(0,qs.indexOf("&"));
				 qs=qs.substring(qs.indexOf("&")+8,qs.length());
				 String userid=qs.substring(0,qs.indexOf("&"));
				 String AppID=qs.substring(qs.indexOf("&")+8,qs.length());
				String res=OrgFactory.getInstance()
				.getOrgClass().getGrantor(orgid,userid,AppID,cn);
				oos.writeObject(res);
			}
			//发行流程
			else if(method.equals("issueFlow")){
				// The whole rest of the query is the flow id; the flow content itself arrives as a
				// serialized HashMap in the request body.
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				try{
					InputStream in = request.getInputStream();//获取表单数据
					ObjectInputStream ois = FlowObject.studioStream(in);
					// The first object in the body must be a HashMap; anything else throws
					// ClassCastException, which the catch below prints.
					HashMap hm = (HashMap)ois.readObject() ;
					
					FlowData fd = new FlowData();
					boolean res=fd.issueFlow(wfid,hm);
					ois.close();
					in.close();
					// The boolean result is boxed so it can be written as an object; clients of
					// the other boolean operations receive a Boolean in the same way.
					oos.writeObject(new Boolean(res));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			//得到指定文件系统下的流程目录列表
			else if(method.equals("getWFFolderList")){
				// Four arguments: sysid and orgid use seven-character prefixes, userid and wfsort
				// use eight-character ones.
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String sysid=qs.substring(0,qs.indexOf("&"));
				
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String orgid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=qs.substring(0,qs.indexOf("&"));
				
				String wfsort=qs.substring(qs.indexOf("&")+8,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				ArrayList res= (ArrayList)fo.getWFFolderList(sysid,orgid,userid,wfsort);
				oos.writeObject(res);
			}
			//得到指定文件系统下的流程目录下的流程列表
			else if(method.equals("getWFNameList")){
				// Six arguments: the first two prefixes are seven characters and the rest are
				// eight; the search condition is everything after the last prefix.
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String sysid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String orgid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String wfsort=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String wffolder=qs.substring(0,qs.indexOf("&"));
				String scondition=qs.substring(qs.indexOf("&")+8,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				ArrayList res= (ArrayList)fo.getWFNameList(sysid,orgid,userid,wfsort,wffolder,scondition);
				oos.writeObject(res);
			}
			//以流程定义者查看方式打开流程
			else if(method.equals("ReadStudio")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
				String res=fo.ReadStudio(wfid);
				oos.writeObject(res);
			}//以流程实施者查看方式打开流程
			else if(method.equals("ReadModel")){
				
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
				String res=fo.ReadModel(wfid);
				oos.writeObject(res);
			}//保存流程
			else if(method.equals("saveStudio")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
					
					// The body stream is passed to saveStudio unread and closed only after it
					// returns.
					boolean res=fo.saveStudio(wfid,in);
					in.close();
					oos.writeObject(new Boolean(res));
				}catch(Exception e){
					e.printStackTrace();
				}
			}//保存为流程模板
			else if(method.equals("saveAsModel")){
				// The flow id is URL-decoded here, unlike in saveStudio.
				String wfid=URLDecoder.decode(qs.substring(qs.indexOf("&")+7,qs.length()),"UTF-8");
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
					
					boolean res=fo.saveAsModel(wfid,in);
					in.close();
					oos.writeObject(new Boolean(res));
				}catch(Exception e){
					e.printStackTrace();
				}
			}//doNewFolder
			else if(method.equals("doNewFolder")){
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
					ObjectInputStream ois = FlowObject.studioStream(in);
					// The first object in the body must be an EVO; the EVO returned by doNewFolder
					// is sent back.
					EVO vo = (EVO)ois.readObject();
					
					EVO res=fo.doNewFolder(vo);
					
					ois.close();
					in.close();
					oos.writeObject(res);
				}catch(Exception e){
					e.printStackTrace();
				}
			}//doNewWF
			else if(method.equals("doNewWF")){
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
					ObjectInputStream ois = FlowObject.studioStream(in);
					EVO vo = (EVO)ois.readObject();
					
					EVO res=fo.doNewWF(vo);
					
					ois.close();
					in.close();
					oos.writeObject(res);
				}catch(Exception e){
					e.printStackTrace();
				}
			}//doEditWF
			else if(method.equals("doEditWF")){
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String wfid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid="";
				//未传入overWriteFlag时默认为"0"
				String overWriteFlag="0";
				// The third argument is optional. With it, "W1&bbbbbb=U1&cccccc=1" gives wfid
				// "W1", userid "U1" and flag "1"; without it, the whole remainder is the user id.
				if(qs.indexOf("&")!=-1){
					userid=qs.substring(0,qs.indexOf("&"));
					overWriteFlag=qs.substring(qs.indexOf("&")+8,qs.length());
				}else{
					userid=qs;
				}
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				String res=fo.doEditWF(wfid,userid,overWriteFlag);
				
				oos.writeObject(res);
			}//doDeleteWF
			else if(method.equals("doDeleteWF")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				boolean res=fo.doDeleteWF(wfid);
				oos.writeObject(new Boolean(res));
			}//doCheckINWF
			else if(method.equals("doCheckINWF")){
				// Both check-in and check-out take a flow id and user id with the usual seven- and
				// eight-character prefixes.
				String wfid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				boolean res=fo.doCheckINWF(wfid,userid);
				oos.writeObject(new Boolean(res));
			}//doCheckOutWF
			else if(method.equals("doCheckOutWF")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid=qs.substring(qs.lastIndexOf("&")+8,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				
				boolean res=fo.doCheckOutWF(wfid,userid);
				oos.writeObject(new Boolean(res));
			}//doIssueWF
			else if(method.equals("doIssueWF")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
		            .getIMPClass();
				try{
					InputStream in = request.getInputStream();//获取表单数据
					ObjectInputStream ois = FlowObject.studioStream(in);
					// Any object type is accepted from the body and passed on as a plain Object.
					Object obj=ois.readObject();
					boolean res=fo.doIssueWF(wfid,obj);
					in.close();
					oos.writeObject(new Boolean(res));
				}catch(Exception e){
					e.printStackTrace();
				}
			}//Assimilation
			else if(method.equals("Assimilation")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				boolean res=fo.Assimilation(wfid);
				oos.writeObject(new Boolean(res));
			}
			//getWFVer
			else if(method.equals("getWFVer")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
	            .getIMPClass();
				String res=fo.getWFVer(wfid);
				oos.writeObject(res);
			}else if (method.equals("getFile")){//下载指定路径文件
				// The requested path is relative to the configured studio path and goes through
				// the same backslash conversion and checkInDir call as uploads. A missing file
				// makes FileInputStream throw to the outer catch.
				String str = qs.substring(qs.indexOf("&") + 7, qs.length());
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+str;
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				File file =new File(urlpath);
				WfModelIMP_XML.checkInDir(file,WfPropertyManager.getInstance().echainstudiopath);
			    InputStream inStream = new FileInputStream(file);
			    try{
			    byte buffer[] = new byte[1024];
			    int length = -1;
			    while ((length = inStream.read(buffer)) != -1) {
				    // File bytes are written straight to the response stream, bypassing the
				    // ObjectOutputStream, and flushed once the copy finishes.
				    out.write(buffer, 0, length);
				}
			    out.flush();
			    }finally{
			    inStream.close();
			    }
			} else if (method.equals("UpLoadFile")){//上传指定路径文件
				String str = qs.substring(qs.indexOf("&") + 7, qs.length());
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+str;
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				File file =new File(urlpath);
				WfModelIMP_XML.checkInDir(file,WfPropertyManager.getInstance().echainstudiopath);
			    // The request body is copied raw into the file; the file is closed in finally,
			    // while the request stream is closed only after a complete copy.
			    OutputStream outStream = new FileOutputStream(file);
				InputStream in = request.getInputStream();
			    try{
			    byte buffer[] = new byte[1024];
			    int length = -1;
			    while ((length = in.read(buffer)) != -1){	
			    	outStream.write(buffer, 0, length);}
			    outStream.flush();
			    }finally{
			    outStream.close();
			    }
			    in.close();
			}else if (method.equals("getNodeIconList")){//获取节点图标文件列表
				// Lists a fixed subfolder of the studio path; ExternalResources is built with null
				// here because only getFileList is used.
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+"nodeicon";
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				List al=new ExternalResources(null).getFileList(urlpath);
				oos.writeObject(al);
			}else if (method.equals("getFileList")){//获取指定路径文件列表
				String str = qs.substring(qs.indexOf("&") + 7, qs.length());
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+str;
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				// The requested directory is checked against the studio root before listing; the
				// node icon and jar listings use fixed folders and skip this call.
				WfModelIMP_XML.checkInDir(new File(urlpath),WfPropertyManager.getInstance().echainstudiopath);
				List al=new ExternalResources(null).getFileList(urlpath);
				oos.writeObject(al);
			}
			
			else if (method.equals("getWFModelList")){
				FlowObjectIF fo =FlowObjectFactory.getInstance()
		        .getIMPClass();
				List al=fo.getWFModelList();
				oos.writeObject(al);
			}
			else if (method.equals("getExternalResources")){
				// Fixed paths are written with backslashes, which is why even these go through the
				// separator conversion.
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+"ext\\externalresources\\";
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				List al=new ExternalResources(urlpath).getERs();
				oos.writeObject(al);
			}
			else if (method.equals("addExternalResources")){
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+"ext\\externalresources\\";
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				InputStream in = request.getInputStream();//获取表单数据
				ObjectInputStream ois = FlowObject.studioStream(in);
				// The body's first object must be a HashMap. This branch has no inner try, so a
				// failure goes to the outer catch and "ok" is not sent.
				HashMap hm = (HashMap)ois.readObject() ;
				new ExternalResources(urlpath).addER(hm);				
				in.close();
				oos.writeObject("ok");
			}
			else if (method.equals("delExternalResources")){
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+"ext\\externalresources\\";
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				InputStream in = request.getInputStream();//获取表单数据
				ObjectInputStream ois = FlowObject.studioStream(in);
				HashMap hm = (HashMap)ois.readObject() ;
				new ExternalResources(urlpath).delER(hm);				
				oos.writeObject("ok");
			}
			else if (method.equals("getJarList")){//获取jar文件列表
				String urlpath = WfPropertyManager.getInstance().echainstudiopath+"ext\\externalresources\\jar";
				if(System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/"))
					urlpath=urlpath.replaceAll("\\\\","/");
				List al=new ExternalResources(null).getFileList(urlpath);
				oos.writeObject(al);
			}else if (method.equals("doWFTest")){//DoWFTest
				
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					ObjectInputStream ois = FlowObject.studioStream(in);
					// The EVO read from the body is replaced by the simulation's result, and that
					// result is what gets sent back.
					EVO vo = (EVO)ois.readObject();
					vo=new WfSimulation().doWFTest(vo);
					
					in.close();
					oos.writeObject(vo);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else if (method.equals("DelInstanceTest")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				
				boolean b=WfManager.getInstance().DelInstanceTest(wfid);
				oos.writeObject(new Boolean(b));
			}else if (method.equals("changeWFName")){
				String wfid=qs.substring(qs.indexOf("&")+7,qs.length());
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					ObjectInputStream ois = FlowObject.studioStream(in);
					// The new name is sent as a serialized String in the body, not in the query,
					// so no URL decoding is needed.
					String wfname = (String)ois.readObject();
					FlowData fd = new FlowData();
					boolean res=fd.changeWFName(wfid,wfname);
					in.close();
					oos.writeObject(new Boolean(res));
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if (method.equals("doChangeFolder")){
				// Three arguments with prefixes of seven, eight and eight characters: flow id,
				// user id, then target folder.
				qs=qs.substring(qs.indexOf("&")+7,qs.length());
				String wfid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=qs.substring(0,qs.indexOf("&"));
				String wffolder=qs.substring(qs.indexOf("&")+8,qs.length());
				
				FlowObjectIF fo =FlowObjectFactory.getInstance()
				   .getIMPClass();
				boolean res=fo.doChangeFolder(wfid,userid,wffolder);
				oos.writeObject(new Boolean(res));
			}else if (method.equals("getFillContent")){
				try{
					InputStream in = request.getInputStream();//获取表单数据
					
					ObjectInputStream ois = FlowObject.studioStream(in);
					EVO evo = (EVO)ois.readObject();
					// The request's own connection is attached only when the EVO arrives without
					// one, so the fill implementation can query with it. That connection is freed
					// in finally once the response is written.
					if (evo.getConnection()==null)
						evo.setConnection(cn);
					EVO evotmp = FillFactory.getInstance()
					 .getIPMClass().getFill(evo);
					in.close();
					oos.writeObject(evotmp);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else if (method.equals("getWFVar")){
				// The mapName2ID field itself is serialized and sent.
				oos.writeObject(WFVar.getInstance().mapName2ID);
			}				        
			else if (method.equals("SynExecute4Client")){
				// Unlike most operations, the first argument here uses an eight-character prefix,
				// as do the other two.
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String servletUrl=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=qs.substring(0,qs.indexOf("&"));
				String wfid=qs.substring(qs.indexOf("&")+8,qs.length());
				
				oos.writeObject(new SynchronizationServer().SynExecute4Client(servletUrl,userid,wfid));
			}else if (method.equals("SynExecute4Server")){
				
				// Six arguments, all with eight-character prefixes; the last one, sysid, takes the
				// whole remainder.
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String userid=qs.substring(0,qs.indexOf("&"));
			
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String wfid=qs.substring(0,qs.indexOf("&"));
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String wfsign=qs.substring(0,qs.indexOf("&"));
				
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String wfname=qs.substring(0,qs.indexOf("&"));
				
				qs=qs.substring(qs.indexOf("&")+8,qs.length());
				String orgid=qs.substring(0,qs.indexOf("&"));
				
				String sysid=qs.substring(qs.indexOf("&")+8,qs.length());
				
				// The request body stream is handed to SynExecute4Server unread, along with the
				// six ids.
				oos.writeObject(new SynchronizationServer().SynExecute4Server(
						userid, wfid, wfsign, wfname, orgid, sysid,request.getInputStream()
						));
			}else{
				// Unknown names are only logged at level 4. The stream is still flushed and
				// closed, so the client receives an object stream holding no object.
				WfLog.log(4,"无效的方法调用，方法名：" + method + ";请检查！");
			}
			
			// Flushing before close pushes buffered object data into the response. This is reached
			// only when no exception escaped the chosen branch.
			oos.flush();
			oos.close();
			out.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}finally {
			// The connection is released on every path after the dispatch, and a failure while
			// releasing it is logged and printed rather than rethrown.
			try {
				db.freeConnection(cn);
			} catch(Exception ee) {
				WfLog.log(4,"释放当前数据库连接时出现异常");
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Empty, since every request fetches what it needs itself.
	 */
	public void init() throws ServletException {
	}

}
