/*
 * Synchronizes a workflow definition between a design client and a server over HTTP. On the client
 * side, SynExecute4Client reads the definition's sign, name, org id and system id, either from a
 * local XML file or from the wf_studio table. It sends them in a query naming method
 * SynExecute4Server, with the XML as the request body. When the reply starts with ok, it uploads
 * the matching .ecs and .png files under the id the server returned. On the server side,
 * SynExecute4Server looks up wf_studio by sign and then either overwrites the file for the same
 * id, rejects the request, or retires the old row and inserts a new versioned one. It rewrites the
 * ids inside the saved XML before notifying WFCache.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds no fields: each call opens its own connections, streams and database connection, so an
 * instance carries no state between calls.
 */
public class SynchronizationServer {

  /**
   * Runs the local-file client path once against a fixed servlet URL and folder, then prints the
   * returned message.
   */
  public static void main(String[]args){
	  SynchronizationServer s = new SynchronizationServer();
	  String result = s.SynExecute4Client("http://127.0.0.1:8080/workflow/definitionservlet","admin","8","E:/echainstudio/");
	  System.out.println(result);
  }
  
  
  
  /**
   * 从客户端进行流程同步（直接将流程XML文件同步到服务器）<br>
   * @param wfid 和服务器端同步的流程ID
   * @param userid 当前操作用户的ID
   * @param filePath 文件存储路径（位于客户端）
   * @param servletUrl 接收同步请求Servlet的url
   */
  public String SynExecute4Client(String servletUrl,String userid,
		  String wfid,String filePath) {
	  	// Declared outside the try so the finally block can close whatever is still open after an
	  	// early return or an exception.
	  	InputStream in = null, ins = null;
	  	OutputStream out = null;
	  	try{  	
	  		WfLog.log(0, "流程文件同步：servletUrl:"+servletUrl+" filePath:"
	  				+filePath+" wfid:"+wfid+" userid:"+userid);
	  		//1、先打开本地的流程XML，并且取得orgid，name和wfsign
	  		String xmlpath=filePath+wfid+".xml";
	  		SAXBuilder builder = createBuilder();
	  		File file = new File(xmlpath);
	  		// A missing or malformed file makes build throw, which lands in the generic catch and
	  		// returns the exception message.
	  		Document doc = builder.build(file);
	  		// Expects a wf child under the root; without one, wf is null and the next line throws
	  		// into the generic catch.
	  		Element wf=doc.getRootElement().getChild("wf");
		  	String orgid=wf.getAttributeValue("orgid");
		  	// The name travels as a query parameter, so it is URL-encoded here, and
		  	// SynExecute4Server decodes it with the same UTF-8 charset.
		  	String wfname = URLEncoder.encode(wf.getAttributeValue("name"), "UTF-8");
		  	String sysid=wf.getAttributeValue("sysid");
		  	String wfsign="";
		  	List proList=wf.getChildren();
		  	Iterator it3=proList.iterator();
			// Scans every child of wf, not only property elements; if several are named wfsign,
			// the last one wins.
			while(it3.hasNext()){
				Element proEle=(Element)it3.next();
				String proName=proEle.getAttributeValue("name");
				if (proName!=null&&proName.equals("wfsign")){
					wfsign=proEle.getAttributeValue("value");
				}
			}//取出wfsign值
			// The sign is the key the server matches on, so an empty or absent value returns a
			// message naming the file instead of sending a request.
			if (wfsign==null||wfsign.length()==0) return "从"+xmlpath+"中取得wfsign的值为空";
			//2、向服务器端发出同步请求
			String urlpath = servletUrl
			+ "?method=SynExecute4Server&param1=" + userid
			+ "&param2=" + wfid
			+ "&param3=" + wfsign
			+ "&param4=" + wfname
			+ "&param5=" + orgid
			+ "&param6=" + sysid;
			URL url=new URL(urlpath);
			URLConnection con = url.openConnection(); 
			// With doOutput set, the HTTP connection sends a POST: the XML goes in the body and
			// the metadata in the query string.
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false); 
			// A connect taking over 5000 ms raises SocketTimeoutException, which the catch below
			// maps to the timeout message.
			con.setConnectTimeout(5000);
	      	con.setRequestProperty("Content-Type", "application/octet-stream"); 
			out = con.getOutputStream();
			//3、向服务器端发出流程XML文件上传请求
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				xmlpath = xmlpath.replaceAll("\\\\", "/");
			in = new FileInputStream(xmlpath);
			// Copies the file into the request body 1024 bytes at a time; the inner finally closes
			// the file even if a write fails.
			byte[]buffer=new byte[1024];
			int len = 0; 
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush(); 
			// The body must be complete before getInputStream is called, because the reply is read
			// only after the request has been sent.
			out.close(); // flush and close 
			//4、获得上传完毕后服务器端的执行结果，并且根据结果进行相应的操作
			ins = con.getInputStream();
			// Reads one serialized object as the reply. Both resolve hooks throw, so any reply
			// with a class or proxy descriptor fails with InvalidClassException, while a String is
			// read without them.
			ObjectInputStream ois = new ObjectInputStream(ins) {
				//应答仅为字符串，不解析任何类
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(), "不允许的类型");
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "不允许的类型");
				}
			};
			String ret = (String) ois.readObject();
			ins.close();
			ois.close();
			// Any reply not starting with ok, including the server's error messages, is returned
			// as is, and no further files are uploaded.
			if (ret==null||!ret.startsWith("ok")) {
				return ret;
			}
			// Skips the three characters of the ok| prefix, so a reply of ok|42 gives 42. The
			// uploads use this server id, which can differ from the local wfid.
			String wfid2=ret.substring(3);
			//5、同步成功后，上传ecs文件
			urlpath = servletUrl
			+ "?method=UpLoadFile&param=processes\\design\\"+wfid2+".ecs";
			// The target name goes in the query string with backslash separators, while the .ecs
			// body is read from filePath under the local wfid.
			url=new URL(urlpath);
			con = url.openConnection(); 
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false);
	      	con.setRequestProperty("Content-Type", "application/octet-stream");
			out = con.getOutputStream();
			String ecspath=filePath+wfid+".ecs";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				ecspath = ecspath.replaceAll("\\\\", "/");
			in = new FileInputStream(ecspath);
			buffer=new byte[1024];
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush();
			out.close();
			// Fetching the response is what sends the buffered upload and waits for the server;
			// closing it right away discards the reply body.
			con.getInputStream().close();
			//6、上传png文件
			urlpath = servletUrl
			+ "?method=UpLoadFile&param=processes\\flowview\\"+wfid2+".png";
			url=new URL(urlpath);
			con = url.openConnection(); 
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false);
	      	con.setRequestProperty("Content-Type", "application/octet-stream");
			out = con.getOutputStream();
			String pngpath=filePath+wfid+".png";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				pngpath = pngpath.replaceAll("\\\\", "/");
			in = new FileInputStream(pngpath);
			buffer=new byte[1024];
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush();
			out.close();
			con.getInputStream().close();
			// Returns the same ok|id reply that came from the server, now after both uploads.
			return ret;
			}catch(SocketTimeoutException e){
				e.printStackTrace();
				return "连接超时";
			}catch(ConnectException e){
				e.printStackTrace();
				return "目标服务器地址无法连接";
			}catch(Exception e){
				e.printStackTrace();
				return "同步异常:"+e.getMessage();
			}finally {
				// Closes the streams again; on the normal path they are already closed, and
				// closeQuietly skips nulls and swallows any close error.
				closeQuietly(in);
				closeQuietly(out);
				closeQuietly(ins);
			}
  }
  
  /**
   * Same exchange as the file-based overload, but the metadata comes from the wf_studio row for
   * wfid, and the three files come from the studio folder under processes issue, design and
   * flowview.
   */
  public String SynExecute4Client(String servletUrl,String userid,
		  String wfid) {
	  	InputStream in = null, ins = null;
	  	OutputStream out = null;
     	DbControl db = DbControl.getInstance();
    	Connection cn = null;
	  	try{
		  	cn = db.getConnection();
			// Selects the four columns in the order read below: sign, name, org id and system id.
			Vector vecData = db.performQuery(
					"select wfsign,wfname,orgid,sysid from wf_studio where wfid="+wfid,
					cn);
		  	// With no matching row, a message is returned without contacting the server.
		  	if (vecData == null || vecData.isEmpty()) {
				return "源服务器上不存在对应流程";
		  	}
			Vector vecRow = (Vector) vecData.elementAt(0);
			String wfsign = (String) vecRow.elementAt(0);
			String wfname = URLEncoder.encode((String) vecRow.elementAt(1), "UTF-8");
			String orgid = (String) vecRow.elementAt(2);
			String sysid = (String) vecRow.elementAt(3);
	  		//向服务器端发出同步请求
			String urlpath = servletUrl
			+ "?method=SynExecute4Server&param1=" + userid
			+ "&param2=" + wfid
			+ "&param3=" + wfsign
			+ "&param4=" + wfname
			+ "&param5=" + orgid
			+ "&param6=" + sysid;
			URL url=new URL(urlpath);
			URLConnection con = url.openConnection(); 
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false); 
			con.setConnectTimeout(5000);
	      	con.setRequestProperty("Content-Type", "application/octet-stream"); 
			out = con.getOutputStream();
			//向服务器端发出流程XML文件上传请求
			String xmlpath=WfPropertyManager.getInstance().echainstudiopath+"processes\\issue\\"+wfid+".xml";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				xmlpath = xmlpath.replaceAll("\\\\", "/");
			in = new FileInputStream(xmlpath);
			byte[]buffer=new byte[1024];
			int len = 0; 
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush(); 
			out.close(); // flush and close 
			//获得上传完毕后服务器端的执行结果，并且根据结果进行相应的操作
			ins = con.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(ins) {
				//应答仅为字符串，不解析任何类
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(), "不允许的类型");
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "不允许的类型");
				}
			};
			String ret = (String) ois.readObject();
			ins.close();
			ois.close();
			if (ret==null||!ret.startsWith("ok")) {
				return ret;
			}
			// Parsed as in the file-based overload: the .ecs and .png files are read locally under
			// wfid but uploaded under this server id.
			String wfid2=ret.substring(3);
			//同步成功后，上传ecs文件
			urlpath = servletUrl
			+ "?method=UpLoadFile&param=processes\\design\\"+wfid2+".ecs";
			url=new URL(urlpath);
			con = url.openConnection(); 
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false);
	      	con.setRequestProperty("Content-Type", "application/octet-stream");
			out = con.getOutputStream();
			String ecspath=WfPropertyManager.getInstance().echainstudiopath+"processes\\design\\"+wfid+".ecs";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				ecspath = ecspath.replaceAll("\\\\", "/");
			in = new FileInputStream(ecspath);
			buffer=new byte[1024];
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush();
			out.close();
			con.getInputStream().close();
			//上传png文件
			urlpath = servletUrl
			+ "?method=UpLoadFile&param=processes\\flowview\\"+wfid2+".png";
			url=new URL(urlpath);
			con = url.openConnection(); 
			con.setDoOutput(true); 
			con.setDoInput(true); 
			con.setUseCaches(false);
	      	con.setRequestProperty("Content-Type", "application/octet-stream");
			out = con.getOutputStream();
			String pngpath=WfPropertyManager.getInstance().echainstudiopath+"processes\\flowview\\"+wfid+".png";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				pngpath = pngpath.replaceAll("\\\\", "/");
			in = new FileInputStream(pngpath);
			buffer=new byte[1024];
			try {
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.flush();
			out.close();
			con.getInputStream().close();
			return ret;
			}catch(SocketTimeoutException e){
				e.printStackTrace();
				return "连接超时";
			}catch(ConnectException e){
				e.printStackTrace();
				return "目标服务器地址无法连接";
			}catch(Exception e){
				e.printStackTrace();
				return "同步异常:"+e.getMessage();
			}finally {
				closeQuietly(in);
				closeQuietly(out);
				closeQuietly(ins);
				// The pooled connection is released on every path, including early returns; a
				// release failure is only logged and does not change the returned string.
				try {
					db.freeConnection(cn);
				} catch (Exception ex) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					ex.printStackTrace();
				}
			}
  }

  
  /**
   * 从服务器端接收同步的流程XML<br>
   * @param wfid 和服务器端同步的流程ID
   * @param userid 当前操作用户的ID
   */
  public String SynExecute4Server(String userid,
		  String wfid,String wfsign,String wfname,String orgid,
		  String sysid,InputStream in) {
	DbControl db = DbControl.getInstance();
	Connection cn = null;
  	try{
	cn = db.getConnection();
	//设计器在进行传值时，将流程名称进行URLEncoder编码，在服务器接收时，进行解码
	wfname=URLDecoder.decode(wfname, "UTF-8");
	WfLog.log(2, "流程同步，userid="+userid+";wfid="+wfid+";wfsign="+wfsign
			+";wfname="+wfname+";orgid="+orgid+";sysid="+sysid);
	//1、根据wfsign查询服务器端流程表中的定义
	Vector vecData = db.performQuery(
			"select wfid,wfname,wfsort,wffolder,wfver,state,depid,orgid,sysid from wf_studio where wfsign='"
					+ String.valueOf(wfsign).replace("'", "''") + "' order by wfid desc", cn);	
    //2、判断服务器端是否存在相同wfsign的流程
  	if (vecData != null && ! vecData.isEmpty()) {
		Vector vecRow = (Vector) vecData.elementAt(0);
		String wfid2 = (String) vecRow.elementAt(0);//流程在表中的PK
		String wfname2 = (String) vecRow.elementAt(1);
		String wfsort2 = (String) vecRow.elementAt(2);
		String wffolder2 = (String) vecRow.elementAt(3);
		String wfver2 = (String) vecRow.elementAt(4);
		String state2 = (String) vecRow.elementAt(5);
		String depid2 = (String) vecRow.elementAt(6);
		String orgid2 = (String) vecRow.elementAt(7);
		String sysid2 = (String) vecRow.elementAt(8);
		//3、如果有相同wfsign的流程，则判断状态，只有状态为生效才能继续
		if (state2 != null && state2.equals("R")){
		int w2=0;
		int w3=0;
		// Both ids must be numeric. A non-numeric value throws NumberFormatException, and the
		// outer catch turns it into an error string after rollback.
		w2=Integer.parseInt(wfid2);//服务器流程表中的PK
		w3=Integer.parseInt(wfid);//传过来的PK
		//4、同步流程PK在数据库中已存在（分支不升级版本），XML存放相应的位置
		if (w2>w3){
			return "目标服务器上的同名流程版本冲突";
		}else if (w2==w3){
			//设计器与服务器版本兼容，取出流程设计策略xml文件要对存放的路径
			String urlpath=WfPropertyManager.getInstance().echainstudiopath+"processes\\issue\\"+wfid2+".xml";
			if ((System.getProperty("file.separator") != null)
					&& (System.getProperty("file.separator").equals("/")))
				urlpath = urlpath.replaceAll("\\\\", "/");
			FileOutputStream outStream = new FileOutputStream(urlpath);
			byte[]buffer=new byte[1024];
			int length = -1;
			try {
				while((length = in.read(buffer)) != -1){
					outStream.write(buffer,0,length);
				}
			} finally {
				outStream.close();
			}
			in.close();
			//5、通知流程缓存
			WFCache.getInstance().putWFData(wfid2);
			return "ok|"+wfid2;		
		}
		else if (w2<w3){
			//6、流程挂起
			Vector vecFields = new Vector();
			// The old row is set to state O before the new row is inserted, leaving the new row as
			// the one in state R for this sign.
			vecFields.addElement(new Field("State", "O"));//挂起老流程
			db.doUpdate("wf_studio", vecFields, "wfid=" + wfid2, cn);
			//同步正在运行的流程
			FlowData fd=new FlowData();
			fd.hangupFlow(wfid2);
			vecData = db.performQuery("select max(wfid) from wf_studio",
					cn);
			//7、增加新流程数据
			//新流程ID，以最大wfid为基准
			if (vecData == null || vecData.size() < 1) {
				wfid2 = "1";
			} else {
			try {
				int maxwfpk = Integer.parseInt(((Vector) vecData
						.elementAt(0)).elementAt(0).toString());
				wfid2 = String.valueOf(maxwfpk+1);
			} catch (Exception e) {
				wfid2 = "1";
			}
		}
		//8、新流程版本自增1
		int wfv=Integer.parseInt(wfver2.substring(1))+1;
		wfver2="0000"+String.valueOf(wfv);
		wfver2="V"+wfver2.substring(wfver2.length()-4,wfver2.length());
		//9、新流程入库
		vecFields = new Vector();
		vecFields.addElement(new Field("WFID",wfid2));
		vecFields.addElement(new Field("WFName",wfname2));// 流程名称
		vecFields.addElement(new Field("WFSign",wfsign));
		vecFields.addElement(new Field("WFSort", wfsort2));//流程分类
		vecFields.addElement(new Field("WFFolder",wffolder2));// 流程目录
		vecFields.addElement(new Field("WFVer",wfver2));// 版本号
		vecFields.addElement(new Field("State","R"));//状态：生效
		vecFields.addElement(new Field("author", userid));// 作者
		vecFields.addElement(new Field("depid",depid2));// 权限部门
		vecFields.addElement(new Field("orgid",orgid2));//机构号
		vecFields.addElement(new Field("sysid",sysid2));//系统标识
		db.doInsert("wf_studio", vecFields, cn);
		//10、上传流程建立文件
		String urlpath=WfPropertyManager.getInstance().echainstudiopath+"processes\\issue\\"+wfid2+".xml";
		if ((System.getProperty("file.separator") != null)
				&& (System.getProperty("file.separator").equals("/")))
			urlpath = urlpath.replaceAll("\\\\", "/");
		FileOutputStream outStream = new FileOutputStream(urlpath);
		byte[]buffer=new byte[1024];
		int length = -1;
		try {
			while((length = in.read(buffer)) != -1){
				outStream.write(buffer,0,length);
			}
		} finally {
			outStream.close();
		}
		in.close();
		//11、修改生成XML中流程ID值
		modifyWfid4XML(urlpath, wfid2);
		//12、流程入库后，通知流程缓存
		WFCache.getInstance().putWFData(wfid2);
		return "ok|"+wfid2;
		}
		return "ok";	
		}
		else{
			return "目标服务器上的同名流程状态冲突";
		}
	}
	//13、如果本地没有相同流程，则进行入库
	else{
		// First definition with this sign: it gets version V0001 in folder default, with the
		// decoded name and the org and system ids sent by the client.
		Vector vecFields = new Vector();
		String wfid2 = "";
		vecData = db.performQuery("select max(wfid) from wf_studio",
				cn);
		if (vecData == null || vecData.size() < 1) {
			wfid2 = "1";
		} else {
			try {
				int maxwfpk = Integer.parseInt(((Vector) vecData
						.elementAt(0)).elementAt(0).toString());
				wfid2 = String.valueOf(maxwfpk+1);
			} catch (Exception e) {
				wfid2 = "1";
			}
		}
		vecFields.addElement(new Field("WFID",wfid2));
		vecFields.addElement(new Field("WFName",wfname));// 流程名称
		vecFields.addElement(new Field("WFSign",wfsign));// 流程标识
		vecFields.addElement(new Field("WFFolder", "default"));// 流程目录
		vecFields.addElement(new Field("WFVer","V0001"));// 版本号
		vecFields.addElement(new Field("State","R"));//状态：生效
		vecFields.addElement(new Field("author", userid));// 作者
		vecFields.addElement(new Field("orgid",orgid));//机构号
		vecFields.addElement(new Field("sysid",sysid));//系统标识
		db.doInsert("wf_studio", vecFields, cn);
		//14、上传流程建立文件
		String urlpath=WfPropertyManager.getInstance().echainstudiopath+"processes\\issue\\"+wfid2+".xml";
		if ((System.getProperty("file.separator") != null)
				&& (System.getProperty("file.separator").equals("/")))
			urlpath = urlpath.replaceAll("\\\\", "/");
		FileOutputStream outStream = new FileOutputStream(urlpath);
		byte[]buffer=new byte[1024];
		int length = -1;
		try {
			while((length = in.read(buffer)) != -1){
				outStream.write(buffer,0,length);
			}
		} finally {
			outStream.close();
		}
		in.close();
		//15、修改生成XML中流程ID值
		modifyWfid4XML(urlpath, wfid2);
		//16、流程入库后，通知流程缓存
		WFCache.getInstance().putWFData(wfid2);	
		return "ok|"+wfid2;
	}
  	}catch(Exception e){
		e.printStackTrace();
		try {
			if (cn != null && !WfPropertyManager.getInstance().autocommit)
				cn.rollback();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "同步异常:"+e.getMessage();
	}finally {
		// When autocommit is off, the commit runs here on every path, including after the rollback
		// in the catch; the connection is then released.
		try {
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			db.freeConnection(cn);
		} catch (Exception ex) {
			WfLog.log(4, "释放当前数据库连接时出现异常");
			ex.printStackTrace();
		}
	}
  }
  
  private static void closeQuietly(Closeable c) {
	  if (c == null) return;
	  try {
		  c.close();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
  }
  
  private SAXBuilder createBuilder() {
	    SAXBuilder builder = new SAXBuilder();
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    builder.setEntityResolver(new EntityResolver() {
	    	public InputSource resolveEntity(String publicId, String systemId) {
	    		// Every entity, including an external DTD, resolves to empty input, so parsing
	    		// never fetches content the document points to.
	    		return new InputSource(new StringReader(""));
	    	}
	    });
	    return builder;
  }
  
  /**
   * Rewrites the ids in a saved definition to a new workflow id, keeping each suffix from the
   * first underscore on, then writes the document back over the same file.
   */
  private void modifyWfid4XML(String urlpath, String wfid2) throws Exception {
	    SAXBuilder builder = createBuilder();
	    File file = new File(urlpath);
	    Document doc = builder.build(file);
	    Element wf = doc.getRootElement().getChild("wf");//WF
	    wf.setAttribute("id", wfid2);
	    //更改wf下property的wfid值
	    List list = wf.getChildren("property");
	    for(int i=0;i<list.size();i++){
	    	Element property=(Element)list.get(i);
	    	// Every property here must carry a name attribute, since equals is called on it. Only
	    	// the first wf-level wfid property is changed.
	    	if(property.getAttributeValue("name").equals("wfid")){
	    		property.setAttribute("value",wfid2);
	    		break;
	    	}
	    }	    
	    //更改wf下node中id、property值
	    list = wf.getChildren("node");
	    for(int i=0;i<list.size();i++){
	    	Element node=(Element)list.get(i);
	    	String nodeid2=node.getAttributeValue("id");
	    	// Keeps everything from the first underscore, so with new id 42, node 7_3 becomes
	    	// 42_3. Each node id must contain an underscore, or substring(-1) throws.
	    	nodeid2=wfid2+nodeid2.substring(nodeid2.indexOf("_")); 
	    	node.setAttribute("id", nodeid2);
	    	//更改node下property值
		    List list2 = node.getChildren("property");
		    for(int j=0;j<list2.size();j++){
		    	Element property=(Element)list2.get(j);	    	
		    	if(property.getAttributeValue("name").equals("wfid")){
		    		property.setAttribute("value",wfid2);
		    	}
		    	else if(property.getAttributeValue("name").equals("nodeid")){
		    		// The nodeid property takes the node's rewritten id, so it stays equal to the
		    		// id attribute.
		    		property.setAttribute("value",nodeid2);
		    	}
		    }
		    //更改node下route值
		    List list_route = node.getChildren("route");
		    for(int j=0;j<list_route.size();j++){
		    	Element route=(Element)list_route.get(j);
		    	String routeid2=route.getAttributeValue("id");
		    	// Route ids get the same prefix swap as node ids and likewise need an underscore.
		    	routeid2=wfid2+routeid2.substring(routeid2.indexOf("_")); 
		    	route.setAttribute("id", routeid2);
		    	//更改route下property值
		    	list2 = route.getChildren("property");
			    for(int k=0;k<list2.size();k++){
			    	Element property=(Element)list2.get(k);	
			    	if(property.getAttributeValue("name").equals("wfid")){
			    		property.setAttribute("value",wfid2);
			    	}
			    	else if(property.getAttributeValue("name").equals("nodeid")){
			    		property.setAttribute("value",nodeid2);
			    	}
			    	else if(property.getAttributeValue("name").equals("routeid")){
			    		property.setAttribute("value",routeid2);
			    	}
			    	else if(property.getAttributeValue("name").equals("noderouternodeid")){
			    		String noderouternodeid=property.getAttributeValue("value");
			    		// This value refers to another node, so its prefix is replaced the same
			    		// way, keeping the link consistent with the rewritten node ids.
			    		noderouternodeid=wfid2+noderouternodeid.substring(noderouternodeid.indexOf("_"));
			    		property.setAttribute("value",noderouternodeid);
			    	}
			    }		    	
		    }
	    }
	    // Pretty-prints with a three-space indent, and writes empty elements with explicit start
	    // and end tags.
	    Format format = Format.getPrettyFormat();
	    format.setIndent("   ");
	    format.setExpandEmptyElements(true);
	    Properties sysProp = new Properties(System.getProperties());
	    // The declared encoding comes from the file.encoding system property, read through a
	    // Properties object whose defaults are the system properties.
	    String sysFileEncoding = sysProp.getProperty("file.encoding");
	    format.setEncoding(sysFileEncoding);
	    XMLOutputter outputter = new XMLOutputter(format);
	    // Overwrites the same file that was parsed above, closing the writer even if output fails.
	    FileWriter writer = new FileWriter(file);
	    try {
	    	outputter.output(doc, writer);
	    } finally {
	    	writer.close();
	    }
	}
}
