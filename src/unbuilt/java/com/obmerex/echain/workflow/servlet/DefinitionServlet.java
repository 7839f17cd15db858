/*
 * Serves the workflow designer over HTTP: doGet hands every request to doPost, which either stores
 * a multipart upload under the web application root or reads an operation name from the query
 * string and dispatches to organisation, form, flow-definition, simulation and synchronisation
 * helpers. Each non-multipart call takes one database connection from DbControl, wraps the
 * response in an ObjectOutputStream and usually answers with a single serialized object, while
 * getFile and UpLoadFile move raw bytes instead. Serialized request bodies are opened through
 * FlowObject.studioStream. Client-supplied file paths are checked with isUnder against a base
 * directory, and once the dispatch block is entered the connection is released in a finally block.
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
import com.obmerex.echain.workflow.definition.SynchronizationServer;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfManager;
import com.obmerex.echain.workflow.engine.WfSimulation;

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
 * 设计器用到的servlet
 * 功能——用于设计器的网络传输
 */

public class DefinitionServlet extends HttpServlet{
	
	public DefinitionServlet(){
		super();
	}

	
	public void destroy() {
		super.destroy(); 
	}
	
	/**
	 * Returns true when path resolves to basePath itself or to something below it; both strings
	 * are canonicalised first, so "." and ".." segments and symbolic links are resolved before the
	 * comparison, and getCanonicalPath may throw IOException.
	 */
	private static boolean isUnder(String basePath, String path) throws IOException {
		// On a system whose separator is "/", backslashes are turned into forward slashes so that
		// Windows-style paths sent by the designer resolve the same way.
		if("/".equals(System.getProperty("file.separator"))){
			basePath = basePath.replaceAll("\\\\", "/");
			path = path.replaceAll("\\\\", "/");
		}
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator is appended to base before the prefix test so that a sibling such as
		// /app/webroot2 does not count as being under /app/webroot; for base /app/webroot, the
		// target /app/webroot/a.txt passes and /app/webroot2/a.txt fails.
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public void init() throws ServletException {
	
	}


	/**
	 * GET requests reuse the POST logic, so both verbs reach the same multipart handling and the
	 * same query-string dispatch.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request,response);
	}


        /**
         * Handles a multipart upload and returns, or otherwise parses the operation name from the
         * query string, runs the matching branch with a shared connection and writes the reply to
         * the object stream.
         */
        public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

	//多部件上传会进这里
	String ContentType = request.getContentType();
	// Any content type containing "multipart", such as multipart/form-data, takes the upload path;
	// every other request falls through to the query-string dispatch.
	if((ContentType != null) && (ContentType.indexOf("multipart") != -1) ){
		try{
			InputStream in = request.getInputStream();
			String path = request.getParameter("path");
			String filename = request.getParameter("filename");

			// The target is the web root, then path, then filename, joined with no separator
			// added, so path must end with one; for root /app/, path "upload/" and filename
			// "a.txt" give /app/upload/a.txt.
			String urlpath = getServletContext().getRealPath("/");
			urlpath += path + filename;
			// Only the combined string is converted here, while isUnder repeats the conversion on
			// both of its arguments before comparing them.
			if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	 }
						
			File file = new File(urlpath); 
			// The check runs before the output stream is opened, so a rejected path never creates
			// or truncates a file; the IOException is caught below, only its stack trace is
			// printed, and nothing is written to the response.
			if(!isUnder(getServletContext().getRealPath("/"), urlpath)){
				throw new IOException("invalid path: " + path + filename);
			}
			
			// FileOutputStream replaces any existing file at the target rather than appending to
			// it.
			FileOutputStream outStream = new FileOutputStream(file);			
			byte[] buffer = new byte[1024];
			int length = -1;
			try{
			// Copies the request body in 1024-byte chunks until read returns -1 at end of stream;
			// the finally block closes the file even if a read or write fails partway.
			while ((length = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}		
			}finally{
				outStream.close();
			}
			in.close();

		}catch(Exception e){
			e.printStackTrace();
		}
		// Returning here keeps upload requests out of the query-string dispatch, which expects a
		// method name the uploader does not send.
		return;
	}

		// Non-multipart requests must have a query string that begins with a seven-character
		// prefix, then the method name and an ampersand, so even a call with no arguments needs
		// the trailing "&"; this parsing runs before the try block, and a missing query string or
		// ampersand raises an exception that reaches the container.
		String qs = request.getQueryString();
		qs = qs.substring(7,qs.length());
		String method = qs.substring(0,qs.indexOf("&"));

		response.setContentType("application/octet-stream");
		OutputStream out = response.getOutputStream();
		// The object stream is created before dispatch, and the ObjectOutputStream constructor
		// writes its header at once, so every reply, including one from an unknown method, begins
		// with that header.
		ObjectOutputStream oos = new ObjectOutputStream(out);
		DbControl db = DbControl.getInstance();
		Connection cn = null;		
                try{
		    // One connection serves the whole request; organisation lookups receive it as an
		    // argument, and getFillContent lends it to the EVO when the EVO has none.
		    cn = db.getConnection();	

			if(method==null){
				WfLog.log(2, "没有传入method参数");
				return;
			}else if(method.equals("getAllSys")){
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllWFClient("0",cn);
					oos.writeObject(res);
			}else if(method.equals("getResourceForm")){					

					// Single-argument calls skip the ampersand plus six characters of name and
					// equals sign and take the rest of the string; for qs
					// "getAllSubOrgs&abcde=42", the "&" is at index 13, so the value starts at 20
					// and is "42".
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					List res = new ArrayList();
					// The map's values are copied into an ArrayList, so the client receives a
					// plain List rather than the map's values view.
					res.addAll(FormFactory.getInstance().getFormClass().getAllResourceModel(orgid).values());
					oos.writeObject(res);
			}else if(method.equals("getFormWithField")){
					String form_id = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)FormFactory.getInstance().getFormClass().getFormWithField(form_id);
					oos.writeObject(res);
			}else if(method.equals("getFormWithAction")){
					String form_id = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)FormFactory.getInstance().getFormClass().getFormWithAction(form_id);
					oos.writeObject(res);
			}else if(method.equals("getFormFieldModel")){
					
					// Two-argument calls take the first value up to the last ampersand and the
					// second value from eight characters past it; for
					// "getFormFieldModel&abcde=F1&abcdef=X9", the first value spans indexes 24 to
					// 26, giving "F1", and the second starts at 34, giving "X9". Values therefore
					// must not contain "&".
					String formid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String fieldid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					FormFieldModel res = FormFactory.getInstance().getFormClass().getFormFieldModel(formid,fieldid);
					oos.writeObject(res);
			}else if(method.equals("getAllBaseOrgs")){					
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllBaseOrgs(cn);
					oos.writeObject(res);
			}else if(method.equals("getAllOrgs")){					
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllOrgs(cn);
					oos.writeObject(res);
			}else if(method.equals("getAllSubOrgs")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllSubOrgs(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllSubDepsByOrg")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllDepsByOrg(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllSubDepsByDep")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getDirectSubDepsByDep(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllSubDepsByDepIncSubDep")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllSubDepsByDep(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllUsersByOrg")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllUsersByOrg(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllUsersByDep")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllUsersByDepIncSubDep")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllUsersByDep(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getOrgLeaders")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getOrgLeaders(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getDepLeaders")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getDepLeaders(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getDepDirector")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getDepDirectors(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllRoles")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllRoles(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getRolesByName")){
					// The organisation id ends at the next ampersand after its own start, and the
					// role name starts ten characters past the last ampersand.
					String orgid = qs.substring(qs.indexOf("&")+7,qs.indexOf("&",new Integer(qs.indexOf("&")+7).intValue()));
					String roleName=qs.substring(qs.lastIndexOf("&")+10);
					// Only the role name is URL-decoded as UTF-8, so it may carry percent-encoded
					// non-ASCII text; every other argument in this dispatcher is used exactly as
					// it appears in the raw query string.
					roleName=URLDecoder.decode(roleName,"UTF-8");
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getRolesByName(orgid,roleName,cn);
					oos.writeObject(res);
			}else if(method.equals("getUsersByRole")){					
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String roleid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getUsersByRole(orgid,roleid,cn);
					oos.writeObject(res);
			}else if(method.equals("getRolesByUser")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getRolesByUser(orgid,userid,cn);
					oos.writeObject(res);
			}else if(method.equals("getAllGroups")){
				String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
				ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getAllGroups(orgid,cn);
				oos.writeObject(res);
			}else if(method.equals("getAllTaskPools")){
				String sysid = qs.substring(qs.indexOf("&")+7,qs.length());
				
				// Task pools come from a new TaskPool, not from the organisation class, and are
				// written exactly as getTaskPool returns them.
				oos.writeObject(new TaskPool().getTaskPool(sysid,cn));
			}else if(method.equals("getUsersByGroup")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String groupid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getUsersByGroup(orgid,groupid,cn);
					oos.writeObject(res);
			}else if(method.equals("getUserWithPK")){					
				String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
				String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());			
				UserModel res = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,userid,cn);
				oos.writeObject(res);
			}else if(method.equals("getUserNameByID")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,userid,cn);
					// Only the user name string is sent back; if getUserModel returns null, this
					// call throws and the outer catch logs the error, so no name is written.
					oos.writeObject(um.getUsername());
			}else if(method.equals("getOrgWithPK")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.length());
					OrgModel res = OrgFactory.getInstance().getOrgClass().getOrgModel(orgid,cn);
					oos.writeObject(res);
			}else if(method.equals("getDepWithPK")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String depid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					DepModel res = OrgFactory.getInstance().getOrgClass().getDepModel(orgid,depid,cn);
					oos.writeObject(res);
			}else if(method.equals("getRoleWithPK")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String roleid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					RoleModel res = OrgFactory.getInstance().getOrgClass().getRoleModel(orgid,roleid,cn);
					oos.writeObject(res);
			}else if(method.equals("isValidUser")){
					// Parsing here consumes the query string step by step: each step trims qs past
					// the value it has read, so the fixed offsets of seven and eight must match
					// the length of each argument's name.
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String orgid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String userid = qs;
					//密码在POST的表单中(param3)，不在URL里
					String password = request.getParameter("param3");

					UserModel res = OrgFactory.getInstance().getOrgClass().isValidUser(orgid,userid,password,cn);

					oos.writeObject(res);
			}else if(method.equals("getSuperiorUsers")){					
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getSuperiorUsers(orgid,userid,cn);
					oos.writeObject(res);
			}else if(method.equals("getJuniorUsers")){					
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getJuniorUsers(orgid,userid,cn);
					oos.writeObject(res);
			}else if(method.equals("getSameDepUsers")){
					String orgid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					ArrayList res = (ArrayList)OrgFactory.getInstance().getOrgClass().getSameDepUsers(orgid,userid,cn);
					oos.writeObject(res);
			}else if(method.equals("getGrantor")){
					// Three arguments are read in order, organisation, user and application id,
					// each with its own skip length, and the last one takes whatever remains of
					// the string.
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String orgid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String userid = qs.substring(0,qs.indexOf("&"));
					String AppID = qs.substring(qs.indexOf("&")+8,qs.length());
					String res = OrgFactory.getInstance().getOrgClass().getGrantor(orgid,userid,AppID,cn);
					oos.writeObject(res);
			}else if(method.equals("issueFlow")){
			//发布流程模型
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					// Exceptions from reading or issuing are caught inside this branch, so a
					// failure only prints a stack trace and writes no Boolean, yet the stream is
					// still flushed and closed below.
					try {									
						InputStream in = request.getInputStream();
						ObjectInputStream ois = FlowObject.studioStream(in);
						// The body must hold one serialized HashMap written by the designer;
						// FlowData.issueFlow publishes it under the workflow id taken from the
						// query string.
						HashMap hm = (HashMap)ois.readObject();

                       FlowData fd = new FlowData();

						boolean res = fd.issueFlow(wfid,hm);

						ois.close();
						in.close();
						oos.writeObject(new Boolean(res));

					} catch (Exception e) {
						e.printStackTrace();
					}
			}else if(method.equals("getWFFolderList")){				
					// The system and organisation ids use a skip of seven and the user id a skip
					// of eight, and wfsort takes the rest of the string after the next ampersand.
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String sysid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String orgid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String userid = qs.substring(0,qs.indexOf("&"));
					String wfsort = qs.substring(qs.indexOf("&")+8,qs.length());

					FlowObject fo = new FlowObject();
					ArrayList res = (ArrayList)fo.getWFFolderList(sysid,orgid,userid,wfsort);
					oos.writeObject(res);
			}else if(method.equals("getWFNameList")){
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String sysid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String orgid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String userid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String wfsort = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String wffolder = qs.substring(0,qs.indexOf("&"));
					// As the final field, the search condition runs to the end of the query
					// string, so it is the only value in this branch that may itself contain "&".
					String scondition = qs.substring(qs.indexOf("&")+8,qs.length());//搜索条件
					FlowObject fo = new FlowObject();
					ArrayList res = (ArrayList)fo.getWFNameList(sysid,orgid,userid,wfsort,wffolder,scondition);
					oos.writeObject(res);
			}else if(method.equals("ReadStudio")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					String res = fo.ReadStudio(wfid);
					oos.writeObject(res);
			}else if(method.equals("ReadModel")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					String res = fo.ReadModel(wfid);
					oos.writeObject(res);
			}else if(method.equals("saveStudio")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					try {									
						InputStream in = request.getInputStream();

						FlowObject fo = new FlowObject();
						// The raw request body is passed to saveStudio unread, so FlowObject
						// decides how to read it; only the Boolean result goes back to the client.
						boolean res = fo.saveStudio(wfid,in);

						in.close();
						oos.writeObject(new Boolean(res));

					} catch (Exception e) {
						e.printStackTrace();
					}
			}else if(method.equals("saveAsModel")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					try {									
						InputStream in = request.getInputStream();

						FlowObject fo = new FlowObject();
						// Like saveStudio, saveAsModel reads the raw request body itself, and the
						// client gets a Boolean.
						boolean res = fo.saveAsModel(wfid,in);

						in.close();
						oos.writeObject(new Boolean(res));								

					} catch (Exception e) {
						e.printStackTrace();
					}
			}else if(method.equals("doNewFolder")){					
					try {
						
						InputStream in = request.getInputStream();
						FlowObject fo = new FlowObject();
						ObjectInputStream ois = FlowObject.studioStream(in);
						// The client sends one EVO describing the new folder and receives the EVO
						// that doNewFolder returns.
						EVO vo = (EVO)ois.readObject();
						EVO res = fo.doNewFolder(vo);

						ois.close();
						in.close();
						oos.writeObject(res);

					} catch (Exception e) {
						e.printStackTrace();
					}
			}else if(method.equals("doNewWF")){
					try {
						
						InputStream in = request.getInputStream();
						FlowObject fo = new FlowObject();
						ObjectInputStream ois = FlowObject.studioStream(in);
						// As with folders, the new workflow is described by one serialized EVO,
						// and the EVO that doNewWF returns is written back.
						EVO vo = (EVO)ois.readObject();
						EVO res = fo.doNewWF(vo);
						
						ois.close();
						in.close();
						oos.writeObject(res);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
			}else if(method.equals("doEditWF")){
					qs = qs.substring(qs.indexOf("&")+7,qs.length());
					String wfid = qs.substring(0,qs.indexOf("&"));
					qs = qs.substring(qs.indexOf("&")+8,qs.length());
					String userid;
					String overWriteFlag;
					// The overwrite flag is optional; when no further ampersand follows the user
					// id, the whole remainder is the user id and the flag defaults to "0".
					if(qs.indexOf("&") != -1) {
						userid = qs.substring(0,qs.indexOf("&"));
						overWriteFlag = qs.substring(qs.indexOf("&")+8,qs.length());
					}
					else{
						userid = qs;
						overWriteFlag = "0";
					}
					
					FlowObject fo = new FlowObject();
					String res = fo.doEditWF(wfid, userid,overWriteFlag);
					oos.writeObject(res);
			}else if(method.equals("doDeleteWF")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					boolean res = fo.doDeleteWF(wfid);
					oos.writeObject(new Boolean(res));
			}else if(method.equals("doCheckINWF")){					
					// Check-in and check-out both take the workflow id and the user id using the
					// two-argument pattern and answer with a Boolean.
					String wfid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					FlowObject fo = new FlowObject();
					boolean res = fo.doCheckINWF(wfid, userid);
					oos.writeObject(new Boolean(res));
			}else if(method.equals("doCheckOutWF")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.lastIndexOf("&"));
					String userid = qs.substring(qs.lastIndexOf("&")+8,qs.length());
					FlowObject fo = new FlowObject();
					boolean res = fo.doCheckOutWF(wfid, userid);
					oos.writeObject(new Boolean(res));
			}else if(method.equals("doIssueWF")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					try {									
						InputStream in = request.getInputStream();
						ObjectInputStream ois = FlowObject.studioStream(in);			
						// Any serializable object is accepted here and passed unchanged to
						// doIssueWF, unlike issueFlow, which requires a HashMap.
						Object obj = ois.readObject();
						boolean res = fo.doIssueWF(wfid, obj);	
					
						in.close();
						oos.writeObject(new Boolean(res));

					} catch (Exception e) {
						e.printStackTrace();
					}					
			}else if(method.equals("Assimilation")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					boolean res = fo.Assimilation(wfid);
					oos.writeObject(new Boolean(res));
			}else if(method.equals("getWFVer")){					
					String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
					FlowObject fo = new FlowObject();
					String res = fo.getWFVer(wfid);
					oos.writeObject(res);
			}else if(method.equals("getFile")){
					String str = qs.substring(qs.indexOf("&")+7,qs.length());
	                // The requested name is appended to the configured studio directory, so a
	                // relative name such as "nodeicon/a.gif" resolves inside it.
	                String urlpath = WfPropertyManager.getInstance().echainstudiopath + str;
	    	    	
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
	    	    	
	    	    	File file = new File(urlpath);				
	    	    	
					// Files outside the studio directory are rejected before opening; the
					// IOException goes to the outer catch, which logs it and skips the final flush
					// and close.
					if(!isUnder(WfPropertyManager.getInstance().echainstudiopath, urlpath)){
						throw new IOException("invalid path: " + str);
					}
					InputStream inStream = new FileInputStream(file);
					try{
					byte[] buffer = new byte[1024];
					int length = -1;
					// The file bytes go straight to the response stream, not through writeObject,
					// and follow the object stream header already sent.
					while ((length = inStream.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					out.flush();
					}finally{
						inStream.close();
					}
					
			}else if(method.equals("UpLoadFile")){
					String str = qs.substring(qs.indexOf("&")+7,qs.length());
					// Uploads go to the studio directory plus the name from the query string, pass
					// the same isUnder check, and copy the raw request body into a file that
					// replaces any existing one.
					String urlpath = WfPropertyManager.getInstance().echainstudiopath + str;
	                				
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
	    	    	
					File file = new File(urlpath);
					
					if(!isUnder(WfPropertyManager.getInstance().echainstudiopath, urlpath)){
						throw new IOException("invalid path: " + str);
					}
					OutputStream outStream = new FileOutputStream(file);
					InputStream in = request.getInputStream();
					try{
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = in.read(buffer)) != -1) {
						outStream.write(buffer, 0, length);
					}
					outStream.flush();
					}finally{
						outStream.close();
					}
					in.close();
					
			}else if(method.equals("getNodeIconList")){
	                // The icon folder and the other resource folders below are fixed paths, so no
	                // isUnder check is applied to them.
	                String urlpath = WfPropertyManager.getInstance().echainstudiopath + "nodeicon";
	    	    	
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
	    	    	
	    	    	// ExternalResources is built with a null directory when only getFileList is
	    	    	// needed; the folder to list is passed to the call instead.
	    	    	ExternalResources er = new ExternalResources(null);
	    	    	List al = er.getFileList(urlpath);
	    	    	oos.writeObject(al);
	    	    	
			}else if(method.equals("getFileList")){
					String str = qs.substring(qs.indexOf("&")+7,qs.length());
					// The client-supplied folder is appended to the studio directory and checked
					// with isUnder before listing.
					String urlpath = WfPropertyManager.getInstance().echainstudiopath + str;
					if(!isUnder(WfPropertyManager.getInstance().echainstudiopath, urlpath)){
						throw new IOException("invalid path: " + str);
					}
	    	    	
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
	    	    	
	    	    	ExternalResources er = new ExternalResources(null);
	    	    	List al = er.getFileList(urlpath);
	    	    	oos.writeObject(al);
	    	    	
			}else if(method.equals("getWFModelList")){
					FlowObject fo = new FlowObject();
	    	    	List al = fo.getWFModelList();
	    	    	oos.writeObject(al);
	    	    	
			}else if(method.equals("getExternalResources")){
					// The path is written with backslashes and converted on Unix-like systems, so
					// it resolves on both kinds of platform.
					String urlpath = WfPropertyManager.getInstance().echainstudiopath + "ext\\externalresources\\";
					
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
				
	    	    	ExternalResources er = new ExternalResources(urlpath);
			    	List al = er.getERs();
		    	    oos.writeObject(al);
		    	    
			}else if(method.equals("addExternalResources")){
					String urlpath = WfPropertyManager.getInstance().echainstudiopath + "ext\\externalresources\\";
					
	    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
	    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
	    	    	 }
				
	    	    	InputStream in = request.getInputStream();
					ObjectInputStream ois = FlowObject.studioStream(in);
					// The body holds one serialized HashMap describing the resource; addER stores
					// it in the resource folder, and a successful call answers with the string
					// "ok".
					HashMap hm = (HashMap)ois.readObject();
					
					ExternalResources er = new ExternalResources(urlpath);
					er.addER(hm);
					
					in.close();
					oos.writeObject("ok");
					
			}else if(method.equals("delExternalResources")){
				String urlpath = WfPropertyManager.getInstance().echainstudiopath + "ext\\externalresources\\";
				
    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
    	    	}
    	    	
    	    	InputStream in = request.getInputStream();
    	    	ObjectInputStream ois = FlowObject.studioStream(in);
				// Deletion reads a HashMap the same way and sends the same "ok" string once delER
				// returns.
				HashMap hm = (HashMap)ois.readObject();
				
				ExternalResources er = new ExternalResources(urlpath);
				er.delER(hm);
				
				oos.writeObject("ok");
					
			}else if(method.equals("getJarList")){
				// The jar folder listing uses the same null-directory ExternalResources as the
				// icon list.
				String urlpath = WfPropertyManager.getInstance().echainstudiopath + "ext\\externalresources\\jar";
				
    	    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){ //如果是unix系统
    	    		 urlpath = urlpath.replaceAll("\\\\", "/");
    	    	 }
			
    	    	ExternalResources er = new ExternalResources(null);
		    	List al = er.getFileList(urlpath);
	    	    oos.writeObject(al);
					
			}else if(method.equals("doWFTest")){
					
					try {									
						InputStream in = request.getInputStream();
						ObjectInputStream ois = FlowObject.studioStream(in);			
						EVO vo = (EVO)ois.readObject();
						// The simulation returns a new EVO, which replaces the received one and is
						// sent back to the client.
						vo = new WfSimulation().doWFTest(vo);
						in.close();
						oos.writeObject(vo);

					} catch (Exception e) {
						e.printStackTrace();
						
					}
			}else if(method.equals("DelInstanceTest")){					
				String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
				// Test instances of the given workflow are removed through WfManager, and the
				// client gets a Boolean.
				boolean b = WfManager.getInstance().DelInstanceTest(wfid);
				oos.writeObject(new Boolean(b));
			}else if(method.equals("changeWFName")){//修改流程名称
				String wfid = qs.substring(qs.indexOf("&")+7,qs.length());
				try {									
					InputStream in = request.getInputStream();
					ObjectInputStream ois = FlowObject.studioStream(in);			
					// The new name comes from the serialized body, not the query string, so any
					// characters survive without URL encoding.
					String wfname = (String)ois.readObject();//新名称

                   FlowData fd = new FlowData();

					boolean res = fd.changeWFName(wfid,wfname);
					
					in.close();
					
					oos.writeObject(new Boolean(res));

				} catch (Exception e) {
					e.printStackTrace();
				}								
			}else if(method.equals("doChangeFolder")){//改变流程所在的文件夹
				//把一个流程模型从一个文件夹转移到另一个文件夹
				qs = qs.substring(qs.indexOf("&")+7,qs.length());
				// The workflow id, user id and destination folder are read in order, each with its
				// own skip length, and the folder takes the rest of the string.
				String wfid = qs.substring(0,qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&")+8,qs.length());
				String userid = qs.substring(0,qs.indexOf("&"));
				String wffolder = qs.substring(qs.indexOf("&")+8,qs.length());

				FlowObject fo = new FlowObject();
				boolean res = fo.doChangeFolder(wfid, userid, wffolder);
				oos.writeObject(new Boolean(res));
										
			}else if(method.equals("getFillContent")){//得到流程数据填充内容		
				try {									
					InputStream in = request.getInputStream();
					ObjectInputStream ois = FlowObject.studioStream(in);			
					EVO evo = (EVO)ois.readObject();
					// The request's own connection is lent to the EVO only when it carries none,
					// so the fill class can query the database; the connection is still freed in
					// the finally block after the reply is sent.
					if (evo.getConnection()==null){
						evo.setConnection(cn);
					}
					EVO evotmp = FillFactory.getInstance().getIPMClass().getFill(evo);
					
					in.close();
					
					oos.writeObject(evotmp);

				} catch (Exception e) {
					e.printStackTrace();
					
				}		
			}else if(method.equals("getWFVar")){
				// WFVar's mapName2ID field is serialized as it stands.
				oos.writeObject(WFVar.getInstance().mapName2ID);
			}
			else if (method.equals("SynExecute4Client")) {//客户端流程发起同步
				// The first argument name here is seven characters long, so the skip is eight, not
				// the seven used elsewhere for first arguments; the servlet URL, user id and
				// workflow sign are read in that order.
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String servletUrl = qs.substring(0, qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String userid = qs.substring(0, qs.indexOf("&"));
				String wfsign = qs.substring(qs.indexOf("&") + 8, qs.length());
				SynchronizationServer ss = new SynchronizationServer();
				Object res = ss.SynExecute4Client(servletUrl, userid,wfsign);				
				oos.writeObject(res);			
			}else if (method.equals("SynExecute4Server")) {//服务器端流程发起同步
				// Six values are read in order, user, workflow id, sign, name, organisation and
				// system, and the rest of the request body is handed to SynExecute4Server as a
				// stream.
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String userid = qs.substring(0, qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String wfid = qs.substring(0, qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String wfsign = qs.substring(0, qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String wfname = qs.substring(0, qs.indexOf("&"));
				qs = qs.substring(qs.indexOf("&") + 8, qs.length());
				String orgid = qs.substring(0, qs.indexOf("&"));
				String sysid = qs.substring(qs.indexOf("&") + 8, qs.length());
				SynchronizationServer ss = new SynchronizationServer();
				Object res = ss.SynExecute4Server(userid, wfid, wfsign,wfname,orgid,sysid,request.getInputStream());
				oos.writeObject(res);			
			}			
			else{
				// An unknown method is logged at level 4, and the reply holds only the object
				// stream header.
				WfLog.log(4, "无效的方法调用，方法名：" + method + ";请检查！");				
			}

			// The close and flush run only on success; if a branch throws into the outer catch,
			// they are skipped.
			oos.flush();
			oos.close();
			out.close();
			
		}catch(Exception e){
			e.printStackTrace();
			// The exception is logged through WfLog with an empty message as well as printed, and
			// the client receives whatever was already written.
			WfLog.log(4, "",e);
		}finally{
			try{
				// This runs for every request that reached the try block, including ones that
				// failed while getting the connection, and a failure while freeing is logged but
				// never thrown.
				db.freeConnection(cn);
			}catch(Exception e){
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
	
}

}
