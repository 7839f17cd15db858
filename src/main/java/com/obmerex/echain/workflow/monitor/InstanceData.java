/*
 * Loads the monitoring data of one workflow instance from a servlet URL. Each request returns a
 * single Java-serialized object. The constructor first fetches the main record and turns its
 * status and permission codes into display text. It then turns the history into text lines and a
 * track string, loads node records, and finally attaches node actions. That order matters because
 * loadNodeAction files each action under a node that loadNodeData must already have put in
 * m_mapNode. getNodeStatus and getNode read that node table afterwards. readFlowData separately
 * downloads the flow design file and deserializes it twice.
 */
package com.obmerex.echain.workflow.monitor;

import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.engine.EVO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import java.util.Base64;

public class InstanceData {
	public String m_strInstanceID;//流程实例串号

	public String m_strFlowName;//流程名称
	
	public String m_strFlowID;//流程ID;

	/**
	 * Holds the main record values, with wfstatus and the permission flags already converted to
	 * display text.
	 */
	public HashMap m_mapFlow;//流程实例数据流程各项属性及主档案数据;

	/**
	 * Keyed by nodeid. Each value is the node's record map with two added entries: the raw status
	 * code under state and an action map.
	 */
	public Hashtable m_mapNode;//实例节点属性信息;

	public Vector vecNode;//节点ID按加载顺序存放

	public String[] txtRecord;//流程历史数据(流程事件);
	/**
	 * Each history step appends -->【name】, and a line break follows every fifth step.
	 */
	public String txtTrack="【开始】";//【开始】->【节点】->【节点】;

	public String m_strEjbFactory;
	public String m_strEjbUrl;
	public InstanceData(String InstanceID,String ejbfactory,String ejburl)
		throws Exception {

		m_strInstanceID = InstanceID;
		m_strEjbFactory = ejbfactory;
		m_strEjbUrl = ejburl;
		m_mapFlow = new HashMap();
		m_mapNode = new Hashtable();
		vecNode = new Vector();
		try
		{
			HashMap map =(HashMap)invokeServlet(m_strEjbUrl + "?method=getWFMainRecord&param="+InstanceID);
			m_strFlowID = (String) map.get("wfid");
			m_strFlowName = (String)map.get("wfname");
			m_mapFlow.put("wfstarttime", map.get("wfstarttime"));
			m_mapFlow.put("wfendtime", map.get("wfendtime"));
			m_mapFlow.put("wfplanendtime", map.get("wfplanendtime"));
			m_mapFlow.put("costtimes", map.get("costtimes"));
			// Known codes 0 to 3 become text. Any other code is stored unchanged. A missing key
			// fails here, and every failure in this block is rethrown below as a RuntimeException
			// carrying the cause.
			String s = (String) map.get("wfstatus");
			if(s.equalsIgnoreCase("0"))
			{
				s="流转中";
			}
			else if(s.equalsIgnoreCase("1"))
			{
				s="流程结束";
			}
			else if(s.equalsIgnoreCase("2"))
			{
				s="流程挂起";
			}
			else if(s.equalsIgnoreCase("3"))
			{
				s="流程异常终止";
			}
			m_mapFlow.put("wfstatus",s);
			m_mapFlow.put("wfid", map.get("wfid"));
			m_mapFlow.put("wfname", map.get("wfname"));
			m_mapFlow.put("appid", map.get("appid"));
			m_mapFlow.put("appname", map.get("appname"));
			m_mapFlow.put("wfadmin", map.get("wfadmin"));
			m_mapFlow.put("wfreaders", map.get("wfreaders"));
			s=(String) map.get("wfagent");
			// wfagent is compared ignoring case, while the flags below compare exactly. Any value
			// other than 0 is shown as allowed.
			m_mapFlow.put("wfagent", (s.equalsIgnoreCase("0")) ? "不允许"
						: "允许");
			s=(String) map.get("wfchange");
			m_mapFlow.put("wfchange", (s.equals("0")) ? "不允许"
					: "允许");
			s=(String) map.get("wfagain");
			m_mapFlow.put("wfagain", (s.equals("0")) ? "不允许"
					: "允许");
			s=(String) map.get("wfrecall");
			m_mapFlow.put("wfrecall", (s.equals("0")) ? "不允许"
					: "允许");
			s=(String) map.get("wfreturnback");
			m_mapFlow.put("wfreturnback", (s.equals("0")) ? "不允许"
					: "允许");
			s=(String) map.get("wfhangup");
			m_mapFlow.put("wfhangup", (s.equals("0")) ? "不允许"
					: "允许");
			s=(String) map.get("wfwake");
			m_mapFlow.put("wfwake", (s.equals("0")) ? "不允许"
					: "允许");
		}
		catch (Exception e)
		{
			throw new RuntimeException("无法获取流程跟踪主文档信息", e);
		}

		EVO vo = new EVO();
		// This call sits outside the try, so a failure surfaces as the RuntimeException thrown by
		// invokeServlet itself.
		Vector vectRecord =(Vector) invokeServlet(m_strEjbUrl + "?method=getWorkFlowHistory&param="+InstanceID);//获取流程历史
		txtRecord = new String[vectRecord.size()];
		for (int i = 0; i < vectRecord.size(); i++) {
			vo = (EVO) vectRecord.elementAt(i);
			txtRecord[i] = "【步骤】" + vo.getNodeName() + "【办理人】" + vo.getUserName() +
				"【办理时间】" + vo.getNodeStartTime() + "【执行操作】" +
				vo.getMethods();
			txtTrack = txtTrack + "-->【"+vo.getNodeName()+"】";
				// Breaks the track after every fifth step. For example, i=4 gives (4+1)%5==0, so
				// the break follows the fifth node, and the next break comes at i=9.
				if(i>1 && (i + 1) % 5 == 0)
					txtTrack=txtTrack+"\n                ";
		}
		// loadNodeAction must run after loadNodeData, because actions are stored inside the node
		// maps built there.
		loadNodeData();
		loadNodeAction();

	}

	private void loadNodeData() {
		HashMap map = null;
		try {
			Vector vect = (Vector)invokeServlet(m_strEjbUrl + "?method=getWFNodeRecord&param="+m_strInstanceID);
			//获取节点数据
			for (int i = 0; i < vect.size(); i++) {
				map = (HashMap) vect.get(i);
				String s = (String) map.get("nodestatus");
				// The raw code is kept under state before nodestatus is overwritten with text,
				// because getNodeStatus tests that raw code.
				map.put("state",s);
				if (s.equals("0"))
					s = "正在办理";
				else if (s.equals("1"))
					s = "已办理";
				else if (s.equals("2"))
					s = "被挂起";
				else if (s.equals("3"))
					s = "调用子流程";
				map.put("nodestatus",s);
				s = (String) map.get("nodeusermodifytype");
				if (s.equals("0"))
					s = "全文修改";
				else if (s.equals("1"))
					s = "只读";
				else if (s.equals("2"))
					s = "部分修改";
				map.put("nodeusermodifytype",s);
				// An empty action map is created for each node so that loadNodeAction can fill it.
				map.put("action",new HashMap());
				m_mapNode.put(map.get("nodeid"),map);
				// A repeated nodeid replaces the earlier map in m_mapNode but is appended again to
				// vecNode.
				vecNode.add(map.get("nodeid"));//按节点办理的先后顺序存放
			}
		}
		catch (Exception e) {
			// Errors are only printed, so the constructor goes on with whatever nodes were loaded.
			e.printStackTrace();
		}
	}

	private void loadNodeAction() {
		HashMap map = null;
		String strNodeID = "";
		try {
			ArrayList list = (ArrayList)invokeServlet(m_strEjbUrl + "?method=getWFNodeAction&param="+m_strInstanceID);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					map = (HashMap)list.get(i);
					strNodeID=(String)map.get("nodeid");
					HashMap m=(HashMap)m_mapNode.get(strNodeID);
					// Actions whose nodeid matches no loaded node are dropped.
					if(m != null && m.size()>0 && m.get("action") != null)
					{
						m=(HashMap)m.get("action");
						// Keys number a node's actions from 1 in arrival order. For node N1, the
						// first action is stored as N1.1 and the second as N1.2.
						m.put(strNodeID+"."+Integer.toString(m.size()+1), map);
					}
				}
			}
		}
		catch (Exception e) {
            e.printStackTrace();
		}
	}

	public Object readFlowData() throws Exception {
		// The design file is requested by flow id with the .ecs extension, through the same
		// servlet's getFile method.
		String urlpath=m_strEjbUrl+"?method=getFile&param=processes\\design\\"+m_strFlowID+".ecs";
		URL url=new URL(urlpath);
		InputStream inStream = url.openStream();
		String buf;
		try {
			inStream.skip(4);				 //跳过流开头的4个字节
			ObjectInputStream ois = FlowObject.stringStream(inStream);
			//读取序列化流中的数据
			buf = (String)ois.readObject();//读取文件
			ois.close();
		} finally {
			//关闭对应的输入流
			inStream.close();
		}
		// An empty or null payload yields null rather than a decoding error.
		if (buf == null || buf.length() == 0) {
			return null;
		}
		// The MIME decoder ignores line separators, so Base64 text wrapped across lines still
		// decodes.
		Base64.Decoder decode = Base64.getMimeDecoder();
		ByteArrayInputStream byteIn = new ByteArrayInputStream(decode.
			decode(buf)); //将解码后的数据重新反序列化成一个Java对象
		ObjectInputStream oIn = FlowObject.studioStream(byteIn);
		Object o = oIn.readObject(); //返回java对象
		byteIn.close();
		oIn.close();
		return o;
	}

	public char getNodeStatus(String strNodeID) {
		// Returns R for raw state 0 and F for state 1. It returns U for any other state, an empty
		// state, or an unknown node. It scans by each map's stored nodeid and stops at the first
		// match.
		char cRet = 'U';
		Iterator it = m_mapNode.keySet().iterator();
		String key;
		HashMap m;
		while (it.hasNext()) {
			key = (String) it.next();
			m = (HashMap) m_mapNode.get(key);
			key = (String) m.get("nodeid");
			if (!key.equals(strNodeID)) {
				continue;
			}
			String s = (String) m.get("state");
			if (s != null && !s.equals("")) {
				switch (s.charAt(0)) {
					case '0': //正在办理
						cRet = 'R';
						break;
					case '1': //已办理.
						cRet = 'F';
						break;
					default:
				}
			}
			return cRet; //返回节点标志.
		}
		return cRet;
	}

	/**
	 * Uses the same scan as getNodeStatus and returns null when no stored nodeid equals strNodeID.
	 */
	public HashMap getNode(String strNodeID) {
		HashMap m = null;
		Iterator it = m_mapNode.keySet().iterator();
		String key;
		while (it.hasNext()) {
			key = (String) it.next();
			m = (HashMap) m_mapNode.get(key);
			key = (String) m.get("nodeid");
			if (key.equals(strNodeID)) {
				return m;
			}
			m = null;
		}
		return m;
	}

	/**
	 * Builds one instance against a sample servlet URL with an empty factory name, only to
	 * exercise the loading path.
	 */
	public static void main(String[] args) throws Exception {
		new InstanceData("A2D492DABF9D9F8B","",
									   "http://0.0.0.0:8080/workflow/monitorservlet");
	 }
	 /**
	  * Opens the URL with caching off and reads exactly one serialized object. Any failure is
	  * printed and then rethrown unchecked, so callers get either the object or an exception.
	  */
	 private Object invokeServlet(String urlpath)
	 {
	 	try
		{
			URL url=new URL(urlpath);
			URLConnection con=url.openConnection();
			con.setUseCaches(false);
			InputStream in=con.getInputStream();
			try
			{
				ObjectInputStream ois=new ObjectInputStream(in);
				Object obj=ois.readObject();
				ois.close();
				return obj;
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	 }
}
