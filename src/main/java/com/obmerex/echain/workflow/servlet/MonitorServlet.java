package com.obmerex.echain.workflow.servlet;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.definition.FlowObjectFactory;
import com.obmerex.echain.workflow.definition.FlowObjectIF;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfManager;
import com.obmerex.echain.workflow.engine.WfTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程监控信息展示模块
 * 监控数据通过java序列化方式返回给调用方
 */
public class MonitorServlet  extends HttpServlet {

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * Delegates to doPost.
	 *
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * Dispatches on the "method" parameter and writes the result to the response.
	 *
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String method = request.getParameter("method");
		response.setContentType("application/octet-stream");
		OutputStream out = response.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		//如果没有传入方法参数,则直接退出,什么都不返回
		if(method==null){
			WfLog.log(4, "没有传入method参数");
			return;
		}else if(method.equals("getWFMainRecord")){
			String InstanceID = request.getParameter("param");
			WfTrack wt = WfTrack.getInstance();
			Map res = wt.getWFMainRecord(InstanceID);
			oos.writeObject(res);
		}else if(method.equals("getWFVariable")){
			String InstanceID = request.getParameter("param");
			Map res = WfManager.getInstance().showWFVariable(InstanceID);
			oos.writeObject(res);
		}else if(method.equals("getWFNodeRecord")){
			String InstanceID = request.getParameter("param");
			WfTrack wt = WfTrack.getInstance();
			Vector res = wt.getWFNodeRecord(InstanceID);
			oos.writeObject(res);
		}else if(method.equals("getWFNodeAction")){
			String InstanceID = request.getParameter("param");
			WfTrack wt = WfTrack.getInstance();
			ArrayList res = wt.getWFNodeAction(InstanceID);
			oos.writeObject(res);
		}else if(method.equals("getWorkFlowHistory")){
			String InstanceID = request.getParameter("param");
			EVO vo = new EVO();
			vo.setInstanceID(InstanceID);
			WfTrack wt = WfTrack.getInstance();
			Vector res = wt.getWorkFlowHistory(vo);
			oos.writeObject(res);
		}else if(method.equals("ReadStudio")){
			String wfid = request.getParameter("param");
			FlowObjectIF fo = FlowObjectFactory.getInstance().getIMPClass();
			String res = fo.ReadStudio(wfid);
			oos.writeObject(res);
		}else if(method.equals("getFile")){
			String fileName = request.getParameter("param");
			String studioPath = WfPropertyManager.getInstance().echainstudiopath;
			String urlpath = studioPath+fileName;
			if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
				urlpath = urlpath.replaceAll("\\\\", "/");
				studioPath = studioPath.replaceAll("\\\\", "/");
			}
			File file= new File(urlpath);
			//只允许读取流程设计器目录下的文件
			String basePath = new File(studioPath).getCanonicalPath();
			if(!file.getCanonicalPath().startsWith(basePath + File.separator)){
				WfLog.log(4,"非法的文件路径："+fileName);
			}else{
				InputStream inStream = new java.io.FileInputStream(file);
				try{
		        byte[] buffer = new byte[1024];
		        int length = -1; 
				while((length=inStream.read(buffer))!=-1){
		        	out.write(buffer,0,length);
		        }
				out.flush();
				}finally{
				inStream.close();
				}
			}
		}else{
			WfLog.log(4,"无效的方法调用，方法名："+method+";请检查！");
		}
		oos.flush();
		oos.close();
		out.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
