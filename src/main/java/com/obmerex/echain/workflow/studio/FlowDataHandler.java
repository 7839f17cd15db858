/*
 * Moves the flow drawn in the studio between the editor, the server and files. issueFlow builds
 * one nested map of flow properties, variables, extension settings, nodes, routes and per-node
 * fields and actions, drawing on PropertyTable.mapTab, GraphEx.mapFlowProps and the graph, and
 * posts it as a serialized object. Only after that post succeeds does it call setFlowState, which
 * uploads a PNG of the graph. saveFlowToServer and writeFlowToFile store the graph's archiveable
 * state as a Java-serialized object wrapped in a MIME Base64 string, and readFlowDataFromServer
 * reverses that. Text values pass through delNote, which first rewrites ${name} references with
 * fetchVar and then strips // remarks.
 */
package com.obmerex.echain.workflow.studio;

import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.workflow.definition.FlowObject;
import com.obmerex.echain.workflow.studio.model.ActionFieldModel;
import com.obmerex.echain.workflow.studio.model.CellProperty;
import com.obmerex.echain.workflow.studio.util.Utilities;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jgraph.graph.DefaultEdge;

import java.util.Base64;

/**
 * This class is used to handle studio's data, it sends all data to the server
 */
public class FlowDataHandler {
	/**
	 * Set by issueFlow from the flow's wfid and used there to prefix every node, route and target
	 * id; the methods that take a strFlowPK parameter use their own argument instead.
	 */
	private String strFlowPK;
	GraphEx graph;
	public FlowDataHandler(GraphEx graph){
		this.graph = graph;
	}

	/**
	 * get one property's value
	 * @param ce
	 * @param map
	 * @return
	 */
	private String getPropertyValue(CellProperty ce, HashMap map){
		String sRet = "";
		if(ce == null )
			return sRet;

		// An empty or missing map yields "" for every property, so an unset flow still produces a
		// full set of keys.
		if(map == null || map.isEmpty())
			return sRet;

		//get property value from the map
		sRet = (String)map.get(ce.sKey);
		if(sRet == null || sRet.length() == 0)
			sRet = "";
		else if(ce.nType == 1){
			// Type 1 values lose everything from the first dot, so "12.0" becomes "12"; a
			// one-character value is kept as it is.
			if(sRet.length() > 1 && sRet.indexOf(".") != -1)
				sRet = sRet.substring(0,sRet.indexOf("."));
		}
		else if(ce.nType == 5){
			//remark off
			sRet = delNote(sRet);
		}

		return sRet;
	}

	/**
	 * get one property's value
	 * @param ce
	 * @param obj
	 * @return
	 */
	private String getPropertyValue(CellProperty ce, UserObject obj){
		// Same rules as the map version, but the value is read from the cell's user object.
		String sRet = "";
		if(ce == null || obj == null)
			return sRet;

		//get property value from the user object
		sRet = (String)obj.getProperty(ce.sKey);
		if(sRet == null || sRet.length() == 0)
			sRet = "";
		else if(ce.nType == 1){
			if(sRet.length() > 1 && sRet.indexOf(".") != -1)
				sRet = sRet.substring(0,sRet.indexOf("."));
		}
		else if(ce.nType == 5){
			//remark off
			sRet = delNote(sRet);
		}

		return sRet;
	}
	/**
	 * issue a flow,and change the flow'status
	 */
	public void issueFlow() throws Exception{
		// Property keys are prefixed "Flow", "Node" or "Route", and each loop below keeps only
		// keys that start with its prefix.
		HashMap mapParam = PropertyTable.mapTab;
		HashMap flowMap = new HashMap();
		HashMap nodeTatolMap = new HashMap();
		HashMap routeTatolMap = new HashMap();
		HashMap fieldTatolMap = new HashMap();
		HashMap actionTatolMap = new HashMap();
		List varList = new ArrayList();
		HashMap flowExtMap = new HashMap();

		/* 将所有的GraphBean数据保存起来 */
		HashMap tm = new HashMap();
		Iterator it;
		//FLOW
		it = mapParam.keySet().iterator();
		while(it.hasNext())
		{
			String sKey = (String)it.next();
			if(sKey.indexOf("Flow") != 0)
				continue;
			
			CellProperty ce = (CellProperty)mapParam.get(sKey);
			flowMap.put(ce.sKey,getPropertyValue(ce,GraphEx.mapFlowProps));
		}
		
		String wfmainformid;
		//some fields that can't get from attributes table
		flowMap.put("wfstatus","A");
		flowMap.put("wfver",GraphEx.mapFlowProps.get("wfver"));
		flowMap.put("wfcreatetime",Utilities.GetNow());
		flowMap.put("ver","V1.0");
		flowMap.put("wfappid",GraphEx.mapFlowProps.get("wfappid"));
		flowMap.put("wfappname",GraphEx.mapFlowProps.get("wfappname"));
		wfmainformid = (String)GraphEx.mapFlowProps.get("wfmainformid");
		flowMap.put("wfmainformid",wfmainformid);
		flowMap.put("wfin",delNote(Studio.mainFrame.txtIn.getText()));
		flowMap.put("wfout",delNote(Studio.mainFrame.txtOut.getText()));
		flowMap.put("author",Studio.mainFrame.um.getUserid());
		flowMap.put("depid","");
		flowMap.put("orgid",Studio.mainFrame.orgid);
		flowMap.put("sysid",Studio.mainFrame.sysid);
		if(Studio.mainFrame.wfsort == null) flowMap.put("wfsort","");
		else flowMap.put("wfsort",Studio.mainFrame.wfsort);
		// Must be set before nodes and routes are built, since every id below is prefixed with it.
		strFlowPK = (String)GraphEx.mapFlowProps.get("wfid");
		flowMap.put("wfid",strFlowPK);
		flowMap.put("wfsign",GraphEx.mapFlowProps.get("wfsign"));

		tm.put("flowMap",flowMap);

		//WFVAR
		for(int i = 0; i < graph.vectWFVar.size(); i++)
		{
			// Each variable row holds id, name, type and value, plus an optional fifth column for
			// the context map.
			Vector vect = (Vector)graph.vectWFVar.get(i);
			HashMap varMap = new HashMap();
			varMap.put("id",(String)vect.get(0));
			varMap.put("name",(String)vect.get(1));
			varMap.put("type",(String)vect.get(2));
			varMap.put("value",(String)vect.get(3));
			if(vect.size() > 4)
				varMap.put("empcontextmap",(String)vect.get(4));
			varList.add(varMap);
		}
		tm.put("varList",varList);

		//put flowExtMap
		it = graph.mapFlowExt.keySet().iterator();
		while(it.hasNext()){
			String sKey = (String)it.next();
			// Extension entries whose text is empty after delNote are left out.
			String sValue = delNote((String)graph.mapFlowExt.get(sKey));
			if(sValue == null || sValue.length() == 0)
				continue;
			flowExtMap.put(sKey,sValue);
		}
		tm.put("flowExtMap",flowExtMap);
		
		//NODES
		
		ImageCell[] nobj = graph.getNodes();
		for(int i = 0; i < nobj.length; i++)
		{
			HashMap nodeMap = new HashMap();
			UserObject uo = (UserObject)nobj[i].getUserObject();
			it = mapParam.keySet().iterator();
			while(it.hasNext())
			{
				String sKey = (String)it.next();
				if(sKey.indexOf("Node") !=0)
					continue;
				CellProperty ce = (CellProperty) mapParam.get(sKey);
				nodeMap.put(ce.sKey,getPropertyValue(ce,uo));
			}

			nodeMap.put("nodetype",(String)uo.getProperty("nodetype"));
			
			nodeMap.put("wfid",strFlowPK);
			// The flow key and the node's own id are joined, so flow "WF1" and node "3" give
			// "WF1_3". The same key opens empty route, field and action maps, so that routes
			// handled later have a map to go into.
			String nodeid = strFlowPK+"_"+ (String)uo.getProperty("id");
			nodeMap.put("nodeid",nodeid);
			nodeTatolMap.put(nodeid,nodeMap);
			routeTatolMap.put(nodeid,new HashMap());
			fieldTatolMap.put(nodeid,new HashMap());
			actionTatolMap.put(nodeid,new HashMap());

			// If the node has no form entries and a main form is set, every field of that form is
			// fetched from the server and stored with right "2" under keys "0", "1" and so on.
			// This writes into the node's own form map.
			HashMap fMap = (HashMap)uo.getProperty("Form");
			if(fMap.size()<1&&wfmainformid!=null&&wfmainformid.length()>0){
				//only handle the main form now
				List list = (List)Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+
					"?method=getFormWithField&param="+wfmainformid);
				for(int j=0;j<list.size();j++){
					FormFieldModel ffmd = (FormFieldModel)list.get(j);
					ActionFieldModel afmd = new ActionFieldModel();
					afmd.setType("F");
					afmd.setCode(ffmd.getId());
					afmd.setName(ffmd.getName());
					afmd.setRight("2");
					fMap.put(Integer.toString(j),afmd);
				}
			}
			Iterator it2 = fMap.keySet().iterator();
			while(it2.hasNext())
			{
				String fieldid = (String)it2.next();
				// The "FormPK" entry is not a field and is not sent.
				if(fieldid.equalsIgnoreCase("FormPK"))
					continue;

				ActionFieldModel afmd = (ActionFieldModel) fMap.get(fieldid);
				HashMap fieldMap = new HashMap();
				fieldMap.put("code",afmd.getCode());
				fieldMap.put("name",afmd.getName());
				fieldMap.put("type",afmd.getType());
				fieldMap.put("control",afmd.getRight());
				// Entries of type "F" are filed as fields and all others as actions, both under
				// the entry's key.
				if(afmd.getType().equals("F"))
					((HashMap)fieldTatolMap.get(nodeid)).put(fieldid,fieldMap);
				else
					((HashMap)actionTatolMap.get(nodeid)).put(fieldid,fieldMap);

			}
		}

		//ROUTES
		
		DefaultEdge[] robj = graph.getRoutes();
		for(int i = 0; i < robj.length; i++)
		{
			HashMap routeMap = new HashMap();
			UserObject uo = (UserObject)robj[i].getUserObject();
			it = mapParam.keySet().iterator();
			while(it.hasNext())
			{
				String sKey = (String)it.next();
				if(sKey.indexOf("Route") != 0)
					continue;
				CellProperty ce = (CellProperty)mapParam.get(sKey);
				// The target node id is prefixed with the flow key so that it matches the node ids
				// built above.
				if(ce.sKey.equalsIgnoreCase("noderouternodeid"))
					routeMap.put("noderouternodeid",strFlowPK+"_"+(String)uo.getProperty("noderouternodeid"));
				else
					routeMap.put(ce.sKey,getPropertyValue(ce,uo));
			}
			routeMap.put("wfid",strFlowPK);
			// A route is filed under its source node; the node loop must already have created that
			// node's route map, or the get below returns null.
			String nodeid = strFlowPK+"_"+(String)uo.getProperty("from");
			routeMap.put("nodeid",nodeid);
			String routeid = strFlowPK+"_"+(String)uo.getProperty("id");
			routeMap.put("routeid",routeid);

			((HashMap)routeTatolMap.get(nodeid)).put(routeid,routeMap);
		}

		tm.put("nodeTatolMap",nodeTatolMap);
		tm.put("routeTatolMap",routeTatolMap);
		tm.put("fieldTatolMap",fieldTatolMap);
		tm.put("actionTatolMap",actionTatolMap);
		try
		{
			// The reply object is read and discarded, which makes the call wait for the server.
			// Any failure is printed and rethrown, so setFlowState runs only after a successful
			// post.
			URL url = new URL(Studio.mainFrame.ejburl + "?method=issueFlow&param=" + strFlowPK);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = con.getOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(out)) {
				oos.writeObject(tm);
				oos.flush();
				out.flush();
			}
			try (InputStream in = con.getInputStream();
					ObjectInputStream ois = FlowObject.studioStream(in)) {
				ois.readObject();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		
		//update state to publish state
		
		setFlowState(strFlowPK);
			
	}

	/**
	 * save flow data to the server
	 */
	public void saveFlowToServer() throws Exception{
		String wfid = Studio.mainFrame.m_strFlowPK;
		// The variable table rows are copied into the graph first, so that the archived state
		// holds the current variables.
		graph.vectWFVar = Studio.mainFrame.dataModel.getDataVector();
		try{
			URL url = new URL(Studio.mainFrame.ejburl+
				"?method=saveStudio&param=" + wfid);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type","application/octet-stream");
			OutputStream out = con.getOutputStream();
			ObjectOutputStream  oos = new ObjectOutputStream(out);
			Vector v = graph.getArchiveableState();
			
			// The state is serialized to bytes, MIME Base64 encoded and sent as a single String
			// object; readFlowDataFromServer decodes the same format.
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
			oOut.writeObject(v);
			oOut.flush();
			byte[] outs = byteOut.toByteArray();
			String buf = Base64.getMimeEncoder().encodeToString(outs);
			
			oos.writeObject(buf);
			oos.flush();
			out.flush();
			oos.close();
			out.close();
			InputStream in = con.getInputStream();
			ObjectInputStream ois = FlowObject.studioStream(in);
			// The modified flag is cleared only after the server's reply has been read; a failure
			// leaves it set.
			ois.readObject();
			ois.close();
			in.close();
			//clear the modified flag
			Studio.mainFrame.bModified = false;
		}
		catch(Exception e){
			System.out.println("保存流程文件失败，错误信息如下：");
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * read flow data from the server
     */
    public Object readFlowDataFromServer(String strFlowPK) throws Exception {
        URL url = new URL(Studio.mainFrame.ejburl + "?method=ReadStudio&param=" + strFlowPK);
        String buf;
        try (InputStream inStream = url.openStream();
                ObjectInputStream ois = FlowObject.stringStream(inStream)) {
            buf = (String) ois.readObject();
        }
        // Returns null when the server sends no data; otherwise the decoded object is whatever
        // getArchiveableState produced when the flow was saved.
        if (buf == null || buf.length() == 0)
            return null;
        Base64.Decoder decode = Base64.getMimeDecoder();
        ByteArrayInputStream byteIn = new ByteArrayInputStream(decode.decode(buf));
        ObjectInputStream oIn = FlowObject.studioStream(byteIn);
        Object o = oIn.readObject();
        byteIn.close();
        oIn.close();
        return o;
    }

	/**
	 * write flow to a file
	 */
	public void writeFlowToFile(File file) throws Exception{
		//save to a file
		if(file == null)
			file = new File("/studio.echain");

		// Writes the same Base64-wrapped format as saveFlowToServer; a null file falls back to
		// studio.echain in the root directory.
		try (OutputStream f = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(f)) {
		
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
			oOut.writeObject(graph.getArchiveableState());
			oOut.flush();
			byte[] outs = byteOut.toByteArray();
			String buf = Base64.getMimeEncoder().encodeToString(outs);
		
			out.writeObject(buf);
			out.flush();
		
			oOut.close();
		}
	}

	/**
	 * delete a flow
	 */
	public void deleteFlow(String strFlowPK) throws Exception{
		Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+
			"?method=doDeleteWF&param="+strFlowPK);
	}

	/**
	 * check a flow in
	 */
	public void checkINFlow(String strFlowPK, String userid) throws Exception{
		// The user id goes in param2 alongside the flow key.
		Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+
			"?method=doCheckINWF&param="+strFlowPK+"&param2="+userid);
	}

	/**
	 * check a flow out
	 */
	public void checkOutFlow(String strFlowPK, String userid) throws Exception{
		Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+
			"?method=doCheckOutWF&param="+strFlowPK+"&param2="+userid);
	}

	/**
	 * upload the flow image and set the flow to the issued state
	 */
	public void setFlowState(String strFlowPK) throws Exception {
		// The selection is cleared before the capture so that selection marks do not appear in the
		// image. The PNG is written to a temporary file, read back into memory and the file is
		// deleted.
		graph.clearSelection();
		Color bg = graph.getBackground();
		BufferedImage img = graph.getImage(bg, 10);
		File f = File.createTempFile("echain", ".png");
		ImageIO.write(img, "PNG", f);

		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		// Copies the file 1024 bytes at a time until read returns -1 at the end of the stream.
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		out.flush();
		buffer = out.toByteArray();
		out.close();
		in.close();
		f.delete();
		try {
			URL url = new URL(Studio.mainFrame.ejburl + "?method=doIssueWF&param="
					+ strFlowPK);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out2 = con.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out2);
			// The PNG bytes are sent as one serialized byte array, and the reply is read to wait
			// for completion.
			oos.writeObject(buffer);
			oos.flush();
			out2.flush();
			oos.close();
			out2.close();
			InputStream in2 = con.getInputStream();
			ObjectInputStream ois = FlowObject.studioStream(in2);
			ois.readObject();
			ois.close();
			in2.close();
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * set a flow can be edit by the client
	 */
	public String setFlowEditing(String strFlowPK, String userid, String overWriteFlag) throws Exception
	{
		// Returns the server's reply as a String; overWriteFlag is passed through unchanged as
		// param3.
		return (String)
			Studio.mainFrame.invokeServlet(Studio.mainFrame.ejburl+
			"?method=doEditWF&param="+strFlowPK+"&param2="+userid+"&param3="+overWriteFlag);
	}

	/**
	 * delete remark on the string value
	 * @param input : String will be dealed with
	 * @return output : String deleted the remark
	 */
	private String delNote(String input){
		// Null or empty input gives "". Variable references are rewritten first, and text without
		// any "//" is returned unchanged, blank lines included.
		if(input == null || input.length() == 0)
			return "";
		input = fetchVar(input);
		if(input.indexOf("//") == -1)
			return input;
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new StringReader(input));
			String line = "";
			while((line=br.readLine())!=null){
				// Once remarks are removed, blank lines are dropped.
				if(line == null || line.length() <= 0)
					continue;
				// A newline goes before a line only once text has been appended, so the result has
				// no trailing newline.
				if(sb.length() > 0)
					sb.append('\n');
				if(line.indexOf("//") == -1){
					sb.append(line);
					continue;
				}
				// Without "://", a line is cut at its first "//": "a = 1 // note" becomes "a = 1
				// ".
				if(line.indexOf("://") == -1){
					sb.append(line.substring(0,line.indexOf("//")));
					continue;
				}
				if(line.indexOf("://") +1 == line.lastIndexOf("//")){
					sb.append(line);
					continue;
				}
				sb.append(line.substring(0,line.lastIndexOf("//")));
			}
		}
		catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * replace each variable written as ${name} with a call that fetches
	 * the variable's value at runtime
	 * @param input : String will be dealed with
	 * @return output : String replace the variable
	 */
	private String fetchVar(String input){
		String varname;
		// Each pass takes the name between the first "${" and the next "}" and replaces every copy
		// of that reference, so the loop ends when no "${" is left. For example, Hi ${user}
		// becomes Hi "+WFVar.getInstance().fetchVar("user",obj)+", and the inserted quotes close
		// and reopen the surrounding string literal.
		while(input.indexOf("${") != -1){
			varname = input.substring(input.indexOf("${")+2,input.indexOf("}",input.indexOf("${")));
			input = input.replace("${"+varname+"}",
				"\"+WFVar.getInstance().fetchVar(\""+varname+"\",obj)+\"");
		}
		return input;
	}

}
