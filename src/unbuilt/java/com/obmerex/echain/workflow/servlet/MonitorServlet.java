package com.obmerex.echain.workflow.servlet;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.definition.FlowObject;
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
 * 工作流监控弹出实例相关内容
 */
public class MonitorServlet extends HttpServlet {
	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		this.doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String method = request.getParameter("method");

		response.setContentType("application/octet-stream");
		OutputStream out = response.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);

		if (method == null) {
			WfLog.log(4, "没有传入method参数");
			return;
		} else if (method.equals("getWFMainRecord")) {
			// 查看流程主记录信息
			String InstanceID = request.getParameter("param");

			WfTrack wt = WfTrack.getInstance();
			Map res = wt.getWFMainRecord(InstanceID);
			oos.writeObject(res);
		} else if (method.equals("getWFVariable")) {
			// 查看流程变量信息
			String InstanceID = request.getParameter("param");

			Map res = WfManager.getInstance().showWFVariable(InstanceID);
			oos.writeObject(res);
		} else if (method.equals("getWFNodeRecord")) {
			// 查看流程节点记录
			String InstanceID = request.getParameter("param");

			WfTrack wt = WfTrack.getInstance();
			Vector res = wt.getWFNodeRecord(InstanceID);
			oos.writeObject(res);
		} else if (method.equals("getWFNodeAction")) {
			// 查看实例节点处理历史
			String InstanceID = request.getParameter("param");

			WfTrack wt = WfTrack.getInstance();
			ArrayList res = wt.getWFNodeAction(InstanceID);

			oos.writeObject(res);
		} else if (method.equals("getWorkFlowHistory")) {
			// 查看工作流历史
			String InstanceID = request.getParameter("param");

			EVO vo = new EVO();
			vo.setInstanceID(InstanceID);

			WfTrack wt = WfTrack.getInstance();
			Vector res = wt.getWorkFlowHistory(vo);

			oos.writeObject(res);
		} else if (method.equals("ReadStudio")) {
			// 查看当前流程模版的XML
			String wfid = request.getParameter("param");

			FlowObject fo = new FlowObject();
			String res = fo.ReadStudio(wfid);

			oos.writeObject(res);
		} else if (method.equals("getFile")) {
			// 根据文件名获取文件内容
			String str = request.getParameter("param");
			String basepath = String.valueOf(WfPropertyManager.getInstance().echainstudiopath);
			String urlpath = basepath + str;
			if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
				urlpath = urlpath.replaceAll("\\\\", "/");
				basepath = basepath.replaceAll("\\\\", "/");
			}
			File file = new File(urlpath);

			// 只允许读取studio目录下的文件
			String baseCanonical = new File(basepath).getCanonicalPath();
			String fileCanonical = file.getCanonicalPath();
			String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical
					: baseCanonical + File.separator;
			if (!fileCanonical.equals(baseCanonical) && !fileCanonical.startsWith(basePrefix)) {
				WfLog.log(4, "非法的文件路径：" + str);
			} else {
				InputStream inStream = new FileInputStream(file);
				try {
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = inStream.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}

					out.flush();
				} finally {
					inStream.close();
				}
			}
		} else {
			WfLog.log(4, "无效的方法调用，方法名：" + method + ";请检查！");
		}

		oos.flush();
		oos.close();
		out.close();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}

}
