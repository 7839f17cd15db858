/*
 * Manages workflow definitions in the wf_studio tables: it lists flows and folders, creates,
 * versions, deletes, checks in and out and issues flow rows, and migrates running and ended
 * instances onto a redeployed flow. It also stores design and template files and issued flow
 * images under the configured studio path. Each database method takes a connection from DbControl
 * and frees it in finally. Methods that write commit only when autocommit is off and roll back on
 * any exception. Most methods that change a flow row also call the matching FlowManageExtFactory
 * hook on that same connection before the commit. A flow row's state moves to E on creation or
 * check-out, S on check-in, R on issue, and O on delete or when a new version replaces it.
 */
package com.obmerex.echain.workflow.definition;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 流程操作对象
 */

public class FlowObject {
    
	public FlowObject() {
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' literal built by
	 * concatenation; for example O'Neil becomes O''Neil. Null passes through as null, and
	 * concatenation then renders it as the text null.
	 */
	private static String sqlQuote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * True only for a non-null name containing neither a forward slash nor a backslash, so
	 * ReadModel and saveAsModel resolve it as a file directly inside the model directory.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	// A design or template file holds one serialized String; any other class is refused.
	private static ObjectInputStream stringStream(InputStream in) throws IOException {
		// The anonymous subclass overrides resolveClass, which the stream consults for each class
		// descriptor it reads. Any name other than java.lang.String throws InvalidClassException,
		// which ReadStudio and ReadModel catch and turn into a null result.
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in design file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	// What the Studio posts, the DefinitionServlet's answers to it, and the graph inside a design or
	// template carry only these classes; any other class in the stream is refused.
	private static final ObjectInputFilter STUDIO_CLASSES = ObjectInputFilter.Config.createFilter(
			"java.lang.Object;java.lang.Number;java.lang.Boolean;java.lang.Integer;java.lang.Float;java.lang.Double;"
			+ "java.util.Map$Entry;java.util.ArrayList;java.util.Vector;java.util.HashMap;java.util.LinkedHashMap;"
			+ "java.util.Hashtable;java.util.HashSet;java.awt.Color;java.awt.Font;java.awt.Point;"
			+ "java.awt.geom.Point2D$Double;java.awt.geom.Rectangle2D$Double;javax.swing.ImageIcon;"
			+ "javax.swing.tree.DefaultMutableTreeNode;org.jgraph.graph.*;com.obmerex.echain.workflow.engine.EVO;"
			+ "com.obmerex.echain.workflow.model.CommentVO;com.obmerex.echain.org.model.*;com.obmerex.echain.forms.model.*;"
			+ "com.obmerex.echain.workflow.studio.*;com.obmerex.echain.workflow.studio.model.*;"
			+ "com.obmerex.echain.workflow.studio.util.ImageIcon;!*");

	/**
	 * The filter is installed before the caller can read anything, as setObjectInputFilter
	 * requires. The caller owns the returned stream and must close it.
	 */
	public static ObjectInputStream studioStream(InputStream in) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(in);
		ois.setObjectInputFilter(STUDIO_CLASSES);
		return ois;
	}
	


	/**
	 * 获取流程定义列表集合
	 * 
	 * @param sysid 系统ID
	 * @param orgid 当前的机构ID
	 * @param userid 当前的用户ID
	 * @param wfsort 当前流程的业务分类
	 * @param wffolder 当前流程的文件夹
	 * @param scondition 附加的查询条件
	 * @return java.util.List 传入机构下的所有流程列表集合,按流程状态分组返回,返回的集合对象包含三个列表，分别为：流程编辑,流程发布,流程归档
	 */
	public List getWFNameList(String sysid,String orgid, String userid, String wfsort, String wffolder,String scondition) {
		// The three state lists are added to alre only after the loop finishes, so on any
		// exception the caller gets an empty list instead of three lists.
		ArrayList alre = new ArrayList();
		ArrayList al0 = new ArrayList();
		ArrayList al1 = new ArrayList();
		ArrayList al2 = new ArrayList();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			List params = new ArrayList();
			// Rows in state O are never listed, and orgid and sysid are bound as parameters rather
			// than concatenated.
			String SqlStr = "select WFID,WFName,WFSign,WFVer,State,author from wf_studio where State<>'O' and orgid=? and sysid=?";
			params.add(orgid);
			params.add(sysid);
			// The sort filter is skipped for null, an empty string, the literal text null or the
			// ${ALL} marker, so any of these lists every sort.
			if (wfsort != null && !wfsort.equals("") && !wfsort.equals("null") && !wfsort.equals("${ALL}")) {				
				SqlStr += " and WFSort=?";
				params.add(wfsort);
			}			
			// wffolder must not be null, because equals is called on it; a null throws inside the
			// try and yields the empty result. The default folder also matches rows whose folder
			// is null or empty.
			if (wffolder.equals("default")) {
				SqlStr += " and (WFFolder is null or WFFolder='' or WFFolder='default')";
			}else{
				SqlStr += " and WFFolder=?";
				params.add(wffolder);
			}
			// scondition is appended verbatim after an and, so it must be a complete SQL
			// predicate; it is not bound as a parameter.
			if(scondition!=null && scondition.length()>0){
				SqlStr+=" and "+scondition;
			}
			SqlStr+=" order by WFSign";
			Vector vecData = db.performQueryPS(SqlStr,params.toArray(),cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				EVO obj = new EVO();
				obj.setOrgid(orgid);
				obj.setWFID((String) vecRow.elementAt(0));		
				obj.setWFName((String) vecRow.elementAt(1));		
				obj.setWFSign((String) vecRow.elementAt(2));		
				// The version string travels in the tip field of each EVO.
				obj.setTip((String) vecRow.elementAt(3)); 		
				String State = (String) vecRow.elementAt(4);		
				String author = (String) vecRow.elementAt(5); 		
				// An E row reaches the first list only when the current user is its author. E rows
				// by other authors, and rows in any state other than E, S or R, are dropped. S
				// rows go to the second list and R rows to the third, whoever wrote them.
				if (State != null && State.equals("E") && author != null && author.equals(userid)) { 		
					al0.add(obj);
				} else if (State != null && State.equals("S")) { 		
					al1.add(obj);
				} else if (State != null && State.equals("R")) {
					al2.add(obj);
				}
			}
			// The order is fixed: index 0 holds E rows, index 1 S rows and index 2 R rows.
			alre.add(al0); 		
			alre.add(al1); 		
			alre.add(al2);
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFNameList", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return alre;
	}

	/**
	 * 获取机构下流程文件夹列表
	 * 
	 * @param sysid 系统ID
	 * @param orgid 当前的机构ID
	 * @param userid 当前的用户ID
	 * @param wfsort 当前流程的业务分类
	 * @return java.util.List 传入机构下的所有流程文件夹列表
	 */
	public List getWFFolderList(String sysid, String orgid, String userid, String wfsort) {
		ArrayList alre = new ArrayList();
		// add default	
		EVO obj = new EVO();
		obj.setOrgid(orgid);
		obj.setAppID("default");
		obj.setAppName("【缺省】");
		alre.add(obj);
		DbControl db = DbControl.getInstance();
		Connection cn = null;		
		try {
			cn = db.getConnection(); 
			// Folders are scoped by orgid and sysid, and their order is whatever the database
			// returns, as there is no order by.
			String SqlStr = "select folderID,folderName from wf_studio_folder where orgid=? and sysid=?";		
			Vector vecData = db.performQueryPS(SqlStr, new Object[]{orgid, sysid}, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				obj = new EVO();
				obj.setOrgid(orgid);
				obj.setAppID((String) vecRow.elementAt(0)); 			
				obj.setAppName((String) vecRow.elementAt(1)); 			
				alre.add(obj);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFFolderList", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return alre;
	}

	/**
	 * 读取流程设计文件
	 * 
	 * @param wfid 流程ID
	 * @return java.lang.String 返回流程定义字符串,失败则返回null
	 */
	public String ReadStudio(String wfid) {
		// 读流程定义文件
		try {
			 // The path is written with backslashes and converted to forward slashes where the
			 // file separator is /. wfid is appended as given, followed by .ecs.
			 String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\design\\"+ wfid + ".ecs";		
			 if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
				 urlpath=urlpath.replaceAll("\\\\","/");
			 }
			 File file = new File(urlpath);			
			 InputStream inStream = new FileInputStream(file);					
			 try {
				 // A file holding any object other than a String makes readObject throw, and the
				 // method then returns null.
				 ObjectInputStream ois = stringStream(inStream);	
				 String buf = (String)ois.readObject();			
				 // Closing ois also closes inStream. The close in finally covers the path where
				 // readObject throws before this line runs.
				 ois.close();  			
				 return buf; 						
			 } finally {
				 inStream.close();  	
			 }
		} catch (Exception e) {
			WfLog.log(4,"ReadStudio()方法异常，出错信息如下：");
			e.printStackTrace();
		}
		// Reached only after an exception, such as a missing file or a refused class, which has
		// already been logged.
		return null;
	}

	/**
	 * 读取流程通用模版设计文件
	 * 
	 * @param wfid  模版文件名
	 * @return java.lang.String 返回流程定义字符串,失败则返回null
	 */
	public String ReadModel(String wfid) {
		// 读流程模版文件
		if (!isPlainName(wfid)) return null;
		try {			
			// Unlike ReadStudio, the template name is the whole file name and no extension is
			// added.
			String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\model\\"+ wfid;		
			 if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
				 urlpath=urlpath.replaceAll("\\\\","/");
			 }
		 	File file = new File(urlpath);			
		 	InputStream inStream = new FileInputStream(file);					
		 	try {
		 		ObjectInputStream ois = stringStream(inStream);	
		 		String buf = (String)ois.readObject();			
		 		ois.close();  			
		 		return buf; 			
		 	} finally {
		 		inStream.close();  	
		 	}
			
			
		} catch (Exception e) {
			WfLog.log(4,"ReadStudio（）方法异常，出错信息如下：");
			e.printStackTrace();
		}		  
		return null;		 
	}
		 
	
	/**
	 * 保存流程设计文件
	 * 
	 * @param wfid 流程ID
	 * @param in 流程设计文件内容
	 * @return boolean 保存成功返回true
	 */
	public boolean saveStudio(String wfid, InputStream in) {
		try {
			// FileOutputStream truncates any existing design file for this wfid. If the directory
			// is missing, the constructor throws and false is returned.
			String urlpath = WfPropertyManager.getInstance().echainstudiopath+ "processes\\design\\" + wfid + ".ecs";	
			 if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
				 urlpath=urlpath.replaceAll("\\\\","/");
			 }
			
		 	File file = new File(urlpath);			
		 	FileOutputStream outStream = new FileOutputStream(file);
			try {
				// Copies in 1024-byte chunks until read returns -1. The input stream is not closed
				// here, so the caller keeps ownership of it.
				byte buffer[] = new byte[1024]; 
				int length = -1; 
				length = in.read(buffer); 
				while (length != -1) { 
					outStream.write(buffer, 0, length);
					length = in.read(buffer); 
				}
			} finally {
				outStream.close(); 
			}
		 	return true; 
		} catch (Exception e) {
			// A failure partway through the copy leaves a truncated file on disk and returns
			// false.
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 保存流程通用模版设计文件
	 * 
	 * @param wfid 模版文件名
	 * @param in 模版文件内容
	 * @return boolean 保存成功返回true
	 */
	public boolean saveAsModel(String wfid, InputStream in) {
		 // 写流程模版文件
		if (!isPlainName(wfid)) return false;
		try {
			// Same layout as saveStudio, but in the model directory and without an added
			// extension; the file then appears in getWFModelList.
			String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\model\\"+ wfid;		
			if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
				 urlpath=urlpath.replaceAll("\\\\","/");
			}
			File file = new File(urlpath);			
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				byte buffer[] = new byte[1024]; 
				int length = -1; 
				length = in.read(buffer); 
				while (length != -1) { 
					outStream.write(buffer, 0, length);
					length = in.read(buffer); 
				}
			} finally {
				outStream.close(); 
			}
		 	return true; 			
			
		} catch (Exception e) {
			e.printStackTrace();
		}		  
		return false;		 
	}

	
	/**
	 * 新增流程文件夹
	 * 
	 * @param vo
	 *               vo.appID  文件夹的ID
     *               vo.appName  文件夹的名称
     *               vo.orgid 文件夹所属的机构ID
     *               vo.currentUserID 用户ID
	 * @return com.obmerex.echain.workflow.engine.EVO
	 */
	public EVO doNewFolder(EVO vo) {
		String folderid=vo.getAppID();
		String foldername=vo.getAppName();
		String orgid=vo.getOrgid();
		String userid=vo.getCurrentUserID();	
		EVO obj = new EVO();
		obj.setAppID(folderid);
		obj.setAppName(foldername);		
		DbControl db = DbControl.getInstance();
		Connection cn = null;		
		try {
			cn = db.getConnection();		
			// A clash on either the folder ID or the folder name within the same sysid, across all
			// orgs, returns sign 1 without inserting anything.
			String SqlStr = "select folderID from wf_studio_folder where (folderID=? or folderName=?) and sysid=?";		
			Vector vecData = db.performQueryPS(SqlStr,new Object[]{folderid, foldername, vo.getSysid()},cn);						
			if (vecData.size() > 0) {				
				WfLog.log(4,"======已经存在的文件夹ID或者名称，不允许创建======");
				// Sign 0 means success and 1 means failure; the tip carries the message shown to
				// the user.
				obj.setSign(1);
				obj.setTip("已经存在的文件夹ID或者名称，不允许创建");
				return obj;
			}			
			Vector vect = new Vector();
			vect.addElement(new Field("folderID", folderid));
			vect.addElement(new Field("folderName", foldername));
			vect.addElement(new Field("author", userid));
			vect.addElement(new Field("orgid", orgid));
			vect.addElement(new Field("sysid", vo.getSysid()));
			db.doInsert("wf_studio_folder", vect,cn);			
			obj.setSign(0);
			obj.setTip("文件夹创建成功");
			// The commit is explicit only when autocommit is off; with autocommit on, the insert
			// has already taken effect.
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doNewFolder", e);
			obj.setSign(1);
			obj.setTip("流程创建失败");
			return obj;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 新增流程
	 * 
	 * @param vo
	 *               vo.WFName  流程名称
     *               vo.WFSign  流程标识
     *               vo.orgid  流程所属机构ID
     *               vo.currentUserID  用户ID
     *               vo.clientSign  流程业务分类
     *               vo.Tip  流程文件夹ID
	 * @return com.obmerex.echain.workflow.engine.EVO
	 */
	public EVO doNewWF(EVO vo) {
		
		String WFName = vo.getWFName();
		String WFSign = vo.getWFSign();
		String orgid = vo.getOrgid();
		String userid = vo.getCurrentUserID();
		String wfsort = vo.getClientSign();
		String wffolder = vo.getTip();
		String wfid = null;
				
		EVO obj = new EVO();
		DbControl db = DbControl.getInstance();
		Connection cn = null;		
		try {
			cn = db.getConnection();			
			// The name is unique only against rows in state E or R, across all orgs and systems;
			// rows in any other state do not block a new flow with the same name.
			String SqlStr = "select wfid from wf_studio where WFName='"+ sqlQuote(WFName) + "' and (State='E' or State='R')";			
			Vector vecData = db.performQuery(SqlStr, cn); 			
			if (vecData.size() > 0) {//判断流程名是否存在				
				WfLog.log(4,"======已经存在的流程名，不允许创建======");
				obj.setSign(1);
				obj.setTip("已经存在的流程名，不允许创建");
				return obj;
			}			
			// The same check applies to the flow sign, with the same states and scope.
			SqlStr = "select wfid from wf_studio where WFSign='" + sqlQuote(WFSign) + "' and (State='E' or State='R')";		
			vecData = db.performQuery(SqlStr, cn); 							
			if (vecData.size() > 0) {//判断流程标识是否存在
				WfLog.log(4,"======已经存在的流程标识，不允许创建======");
				obj.setSign(1);	
				obj.setTip("已经存在的流程标识，不允许创建");
				return obj;
			}		
			// The new ID is the current maximum plus one; for example, a maximum of 41 gives 42.
			// If the maximum is null or not an integer, toString or parseInt throws and the inner
			// catch falls back to 1.
			SqlStr = "select max(wfid) from wf_studio";		//获取当前最大ID流程号
			vecData = db.performQuery(SqlStr, cn);				
			if (vecData != null && vecData.size() >= 1) {
				try {
					int maxwfpk = Integer.parseInt(((Vector) vecData.elementAt(0)).elementAt(0).toString());		
					wfid = String.valueOf(maxwfpk + 1);
				} catch (Exception e) {
					wfid = "1";
				}
			} else {
				wfid = "1";
			}			
			Vector vect = new Vector();
			vect.addElement(new Field("WFID", wfid));
			vect.addElement(new Field("WFName", WFName));
			vect.addElement(new Field("WFSign", WFSign));
			// WFSort is left unset for the same placeholder values that getWFNameList ignores.
			if (wfsort != null && !wfsort.equals("") && !wfsort.equals("null") && !wfsort.equals("${ALL}") ) {				
				vect.addElement(new Field("WFSort", wfsort));
			}
			// The folder comes from the tip field of the incoming EVO.
			vect.addElement(new Field("WFFolder", wffolder));
			// Every new flow starts at V0001 in state E, authored by the current user, so it shows
			// up in that user's first list from getWFNameList.
			vect.addElement(new Field("WFVer", "V0001"));
			vect.addElement(new Field("State", "E"));
			vect.addElement(new Field("author", userid));
			vect.addElement(new Field("orgid", orgid));
			vect.addElement(new Field("sysid", vo.getSysid()));
			db.doInsert("wf_studio", vect,cn);			
			obj.setSign(0); 			
			obj.setTip("流程创建成功");		
			obj.setWFID(wfid);			
			// The hook runs on the same connection before the commit, so its writes commit or roll
			// back with the insert. If it throws, the catch returns sign 1 with a null WFID.
			FlowManageExtFactory.getInstance().getIMPClass().doNewWF(wfid,WFSign,WFName,userid,cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doNewWF", e);
			obj.setSign(1);
			obj.setTip("流程创建失败");
			obj.setWFID(null);	
			return obj;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return obj;
	}

	
	/**
	 * 修改流程
	 * 
	 * @param wfid 流程ID
	 * @param userid 当前用户ID
	 * @param overWriteFlag 为"1"时在当前流程上升级版本,否则新建一个流程版本
	 * @return java.lang.String 流程ID,失败则返回null
	 */
	public String doEditWF(String wfid, String userid, String overWriteFlag) {
		String nextWFPK=null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Parsing wfid only checks it: a non-numeric ID throws before wfid is concatenated
			// into SQL, and the method returns null after the rollback branch.
			Long.parseLong(wfid.trim());
			FlowData  flowdata=new FlowData();
			// hangupFlow is called before any wf_studio change is made.
			flowdata.hangupFlow(wfid);
			String WFName = null; 
			String WFSign = null; 
			// With flag 1 the same row is kept, set back to E and given the next version. Any
			// other value, including null, marks the row O and inserts a new copy.
			if (overWriteFlag != null && overWriteFlag.equals("1")) {													
				String SqlStr = "select WFName,WFSign,WFVer from wf_studio where wfid="+ wfid;						
				Vector vecData = db.performQuery(SqlStr, cn); 				
				// An unknown wfid leaves vecData empty, so elementAt(0) throws and the method
				// returns null.
				Vector vecRow = (Vector) vecData.elementAt(0); 	
				WFName = vecRow.elementAt(0).toString();
				WFSign = vecRow.elementAt(1) == null ? "" : vecRow.elementAt(1).toString();
				String WFVer = vecRow.elementAt(2).toString();				
				// Version bump worked through: V0009 gives the digits 0009, parsed as 9, plus 1 is
				// 10, padded to 000010, last four digits 0010, giving V0010. V9999 gives 10000,
				// whose last four digits make V0000. WFVer must be V followed by digits, or
				// parseInt throws.
				int wfv = Integer.parseInt(WFVer.substring(1)) + 1; 
				WFVer = "0000" + String.valueOf(wfv);
				WFVer = "V"+ WFVer.substring(WFVer.length() - 4, WFVer.length());				
				Vector vect = new Vector();
				vect.addElement(new Field("State", "E"));
				vect.addElement(new Field("WFVer", WFVer));	
				db.doUpdate("wf_studio", vect, "wfid=" + wfid,cn);
				nextWFPK = wfid;
			} else {
				Vector vect = new Vector();
				// The old row is marked O first; the select below still finds it because it
				// filters on wfid only.
				vect.addElement(new Field("State", "O"));
				db.doUpdate("wf_studio", vect, "wfid=" + wfid,cn); 			
				String SqlStr = "select WFName,WFSign,WFSort,WFFolder,WFVer,orgid,sysid from wf_studio where wfid="+ wfid;			
				Vector vecData = db.performQuery(SqlStr, cn); 				
				Vector vecRow = (Vector) vecData.elementAt(0); 	
				WFName = vecRow.elementAt(0).toString();
				WFSign = vecRow.elementAt(1) == null ? "" : vecRow.elementAt(1).toString();					
				String WFSort = vecRow.elementAt(2) == null ? null : vecRow .elementAt(2).toString();		
				String WFFolder = vecRow.elementAt(3) == null ? "default" : vecRow.elementAt(3).toString(); 			
				String WFVer = vecRow.elementAt(4).toString(); 				
				String orgid = vecRow.elementAt(5).toString(); 	
				String sysid = vecRow.elementAt(6).toString(); 			
				int wfv = Integer.parseInt(WFVer.substring(1)) + 1; 
				WFVer = "0000" + String.valueOf(wfv);
				WFVer = "V"+ WFVer.substring(WFVer.length() - 4, WFVer.length()); 		
				SqlStr = "select max(wfid) from wf_studio";				
				vecData = db.performQuery(SqlStr, cn); 				
				if (vecData.size() < 1) throw new Exception("表wf_studio中无法找到流程id号"); 
				// A null maximum makes toString throw, and the method returns null after the
				// rollback.
				int maxwfpk = Integer.parseInt(((Vector) vecData.elementAt(0)).elementAt(0).toString());				
				nextWFPK = String.valueOf(maxwfpk + 1); 		
				vect = new Vector(); 			
				vect.addElement(new Field("WFID", nextWFPK)); 		
				vect.addElement(new Field("WFName", WFName));
				vect.addElement(new Field("WFSign", WFSign));
				if (WFSort != null) {					
					vect.addElement(new Field("WFSort", WFSort));
				}
				vect.addElement(new Field("WFFolder", WFFolder));
				vect.addElement(new Field("WFVer", WFVer));
				vect.addElement(new Field("State", "E"));
				// The copy is authored by the caller, not the previous author, and starts in state
				// E at the bumped version.
				vect.addElement(new Field("author", userid));				
				vect.addElement(new Field("orgid", orgid));
				vect.addElement(new Field("sysid", sysid));
				db.doInsert("wf_studio", vect,cn);				
			}			
			// The hook gets the original wfid even when a new row was inserted; nextWFPK is only
			// returned to the caller.
			FlowManageExtFactory.getInstance().getIMPClass().doEditWF(wfid,WFSign,WFName,userid,cn);			
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doEditWF", e);
			return null;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return nextWFPK;
	}

	/**
	 * 删除流程,只能是修改状态删除，不能是物理删除
	 * 
	 * @param wfid 流程ID
	 * @return boolean 删除成功返回true
	 */
	public boolean doDeleteWF(String wfid) {		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// wfid is checked to be numeric before it goes into SQL. Only the state changes to O
			// and no row is removed, so getWFNameList stops listing the flow.
			Long.parseLong(wfid.trim());
			FlowData  flowdata=new FlowData();
			// hangupFlow runs before the state change, as in doEditWF.
			flowdata.hangupFlow(wfid);
			Vector vect = new Vector();
			vect.addElement(new Field("State", "O"));
			db.doUpdate("wf_studio", vect, "wfid=" + wfid,cn);			
			FlowManageExtFactory.getInstance().getIMPClass().doDeleteWF(wfid,cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doDeleteWF", e);
			return false;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return true;
	}
	

	
	/**
	 * 流程定义签入
	 * 
	 * @param wfid 流程ID
	 * @param userid  用户ID
	 * @return boolean 签入成功返回true
	 */
	public boolean doCheckINWF(String wfid, String userid) {		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {

			cn = db.getConnection();
			Long.parseLong(wfid.trim());
			Vector vect = new Vector();
			// S is set whatever the current state or author is; the flow then appears in the
			// second list of getWFNameList for every user.
			vect.addElement(new Field("State", "S"));
			db.doUpdate("wf_studio", vect, "wfid=" + wfid,cn);			
			FlowManageExtFactory.getInstance().getIMPClass().doCheckInWF(wfid,userid,cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doCheckINWF", e);
			return false;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return true;
	}

	
	/**
	 * 流程定义签出
	 * 
	 * @param wfid 流程ID
	 * @param userid  用户ID
	 * @return boolean 签出成功返回true
	 */
  	public boolean doCheckOutWF(String wfid, String userid) {
  		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
  			cn = db.getConnection();		
  			Long.parseLong(wfid.trim());
  			// Check-out proceeds only from state S. Otherwise false is returned with nothing
  			// written, and finally still frees the connection.
  			String SqlStr = "select wfid from wf_studio where wfid="+ wfid+" and state='S'"; 		
  			Vector vecData = db.performQuery(SqlStr, cn);		
  			if (vecData == null || vecData.size() < 1) {
  				return false;
  			}  			
  			Vector vect = new Vector(); 
  			vect.addElement(new Field("State","E"));
  			// The author is reassigned to the user checking out, so the row moves into that user's
  			// first list.
  			vect.addElement(new Field("author",userid));
  			db.doUpdate("wf_studio",vect,"wfid="+wfid,cn);
  			FlowManageExtFactory.getInstance().getIMPClass().doCheckOutWF(wfid,userid,cn);
  			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
  		} catch(Exception e) {
  			if (cn != null) {
  				try {
  					if (!WfPropertyManager.getInstance().autocommit) {
  						WfLog.log(4,"处理过程异常，开始执行回滚");
  						cn.rollback();
  					}
  				} catch(Exception ee) {
  					WfLog.log(4,"回滚失败,错误信息如下：");
  					ee.printStackTrace();
  				}
  			}
  			WfLog.runtimeException(this,"doCheckOutWF",e);
  			return false;
  		} finally {
  			try {
  				db.freeConnection(cn);
  			} catch(Exception e) {
  				WfLog.log(4,"无法提交当前事务，错误信息如下：");
  				e.printStackTrace();
  			}
  		}
  		return true;
  	}

   	/**
	 * 流程定义发布
	 * 
	 * @param wfid 流程ID
	 * @param obj  流程图图片数据(byte[])
	 * @return boolean 发布成功返回true
	 */
   	public boolean doIssueWF(String wfid, Object obj) {
   		DbControl db = DbControl.getInstance();
		Connection cn = null;
  		try 
  		{
  			cn = db.getConnection();
  			Long.parseLong(wfid.trim());
  			// An unknown wfid makes elementAt(0) throw, which leads to the rollback and false. A
  			// null WFSign is passed to the hook as an empty string.
  			String SqlStr = "select WFName,WFSign from wf_studio where wfid=" +wfid;   			
  			Vector vecData = db.performQuery(SqlStr, cn); 
  			Vector vecRow = (Vector) vecData.elementAt(0);    			
  			String WFName = vecRow.elementAt(0).toString();     			
  			String WFSign = vecRow.elementAt(1) == null ? "" : vecRow.elementAt(1).toString(); 
  			Vector vect = new Vector(); 
  			vect.addElement(new Field("State", "R")); 
  			db.doUpdate("wf_studio", vect, "wfid=" + wfid,cn); 
  			// The image is written only when obj is a byte array; null or any other type is
  			// ignored. A failure while writing it is logged and does not stop the issue.
  			if (obj!=null && obj instanceof byte[]) {				
  				try {			
  					String imgpath = WfPropertyManager.getInstance().echainstudiopath+ "processes\\flowview\\" + wfid + ".png";
  					if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
  						imgpath=imgpath.replaceAll("\\\\","/");
  					}
  					// The image file is written outside the transaction, so it stays on disk even
  					// if the hook or the commit later fails and the state change is rolled back.
  					OutputStream out = new FileOutputStream(new File(imgpath)); 
					try {
						byte[] buffer =(byte[]) obj; 
						out.write(buffer,0,buffer.length); 
						out.flush(); 
					} finally {
						out.close();
					}
					WfLog.log(2,"=======导出流程图成功！=======");
  				} catch (Exception e) { 
  					WfLog.log(4,"=======导出流程图异常=======");
  					e.printStackTrace(); 
  				} 
  			} 			
  			FlowManageExtFactory.getInstance().getIMPClass().doIssueWF(wfid,WFSign,WFName,cn);  
  			if (!WfPropertyManager.getInstance().autocommit) { 
				cn.commit();
  			} 
  		} catch (Exception e) { 
  			if (cn != null) { 
  				try { 
  					if (!WfPropertyManager.getInstance().autocommit) { 
  						WfLog.log(4,"处理过程异常，开始执行回滚"); 
  						cn.rollback(); 
  					} 
  				} catch (Exception ee) { 
  					WfLog.log(4,"回滚失败,错误信息如下："); 
  					ee.printStackTrace(); 
  				} 
  			} 
  			WfLog.runtimeException(this,"doIssueWF",e); 
  			return false; 
  		} finally { 
  			try { 
  				db.freeConnection(cn); 
  			} catch (Exception e) { 
  				WfLog.log(4,"无法提交当前事务，错误信息如下：");
  					e.printStackTrace(); 
  			} 
  		} 
  		return true; 
  	}

   	/**
	 * 流程同化校正,流程重新部署后重新处理流转数据
	 * 
	 * @param wfid 流程ID
	 * @return boolean 校正成功返回true
	 */
	public boolean Assimilation(String wfid){
		DbControl db = DbControl.getInstance();
		Connection cn = null;

		// Each vector collects update statements as plain strings. They run as batches only after
		// every select of their group has finished, so those selects still see the old node IDs.
		Vector vecFields_wf_instance_whole_property = new Vector();
		Vector vecFields_wf_instance_node_property = new Vector();
		Vector vecFields_wf_instance_end = new Vector();
		Vector vecFields_wf_main_record = new Vector();
		Vector vecFields_wf_node_record = new Vector();
		Vector vecFields_wf_node_action_record = new Vector();

		Vector vecFields_wf_main_recordEND = new Vector();
		Vector vecFields_wf_node_recordEND = new Vector();
		Vector vecFields_wf_node_action_recordEND = new Vector();
		 
		String wfname = "";
		int instanceCount = 0;
		int instanceCountEND = 0;

		try { 
			cn = db.getConnection(); 
			// The cache must already hold the redeployed definition for wfid; if it returns null,
			// reading WFName throws and the whole migration is rolled back.
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid); 
			// The name is quoted once here and reused in every WFName literal below. Instances are
			// found by flow name, not by their old WFID.
			wfname = sqlQuote(wwp.WFName); 

			// 节点名称 -> 新流程中的节点ID
			Map hmNode = new HashMap();
			// Maps node name to node ID in the new definition; when two nodes share a name, the
			// later one in nodeList wins.
			for (int i = 0; i < wwp.nodeList.size();i++){ 
				String NodeID = (String) wwp.nodeList.get(i); 
				String NodeName = WFCache.getInstance().getNodeProperty(NodeID).NodeName;
	    		hmNode.put(NodeName,NodeID);
			}
 
			WfLog.log(2,"开始版本同步迁移，流程ID："+wfid+";流程名称："+wfname); 
			List al = new ArrayList();
			
			String SqlStr = "select InstanceID,WFID,FlowTrace" + 
							" from wf_instance_whole_property" +
							" where WFName='" + wfname + "'"; 
			Vector vecData = db.performQuery(SqlStr, cn); 
			for (int i = 0; i < vecData.size(); i++){ 
				Vector vecRow = (Vector) vecData.elementAt(i); 
				String InstanceID = (String) vecRow.elementAt(0); 
				String s = (String) vecRow.elementAt(1); 
				// Rows whose WFID is null are skipped, and their instances are not migrated.
				if (s != null){
					al.add(InstanceID);
					WfLog.log(2,"InstanceID==>" + InstanceID);
					instanceCount++;  
					String FlowTrace = (String) vecRow.elementAt(2);
					// In each ;-separated trace entry that contains an underscore, the part before
					// the first underscore is replaced by the new wfid. With wfid 20,
					// 12_3;12_5;start becomes 20_3;20_5;start. A null FlowTrace makes the
					// tokenizer throw and aborts the migration.
					StringTokenizer st = new StringTokenizer(FlowTrace,";");
					FlowTrace = "";
					while (st.hasMoreElements()){
						String stmp = (String) st.nextElement();
						if (stmp.indexOf("_")!=-1) 
	    						stmp = wfid +"_" + stmp.substring(stmp.indexOf("_")+1,stmp.length());
						FlowTrace += stmp + ";";
					}
					// Removes the trailing semicolon added after the last entry; an empty trace
					// stays empty.
					if (FlowTrace.length() > 0)FlowTrace = FlowTrace.substring(0,FlowTrace.length()-1);
					vecFields_wf_instance_whole_property.add("update wf_instance_whole_property set WFID='" + wfid +"',FlowTrace='"+FlowTrace+"' where InstanceID='"+InstanceID+"'");
				}
			}
			
			for (int i = 0; i < al.size();i++){
				String InstanceID = (String) al.get(i);

				SqlStr = "select PreNodeID,PreNodeName,NodeID,NodeName" + 
								" from wf_instance_node_property" +
								" where InstanceID='" + InstanceID + "'"; 
				vecData = db.performQuery(SqlStr, cn); 
				for (int k = 0; k < vecData.size(); k++){ 
					Vector vecRow = (Vector) vecData.elementAt(k); 
					String PreNodeID = (String) vecRow.elementAt(0); 
					String PreNodeName = (String) vecRow.elementAt(1);
					String s = (String) vecRow.elementAt(2); 
					String NodeName = (String) vecRow.elementAt(3);

					// IDs are remapped by node name first. Only an unmatched name falls back to
					// rewriting the prefix, so 12_7 becomes 20_7, and an ID without an underscore
					// is kept whole after the new prefix, so 7 becomes 20_7. The fallback needs a
					// non-null old ID.
					if (hmNode.get(PreNodeName)!=null && hmNode.get(PreNodeName).toString().length()>0)  PreNodeID = (String)hmNode.get(PreNodeName);
					else PreNodeID = wfid + "_" + PreNodeID.substring(PreNodeID.indexOf("_")+1,PreNodeID.length());
					
					String NodeID;
					if (hmNode.get(NodeName) != null && hmNode.get(NodeName).toString().length() > 0 )  NodeID = (String)hmNode.get(NodeName);
					else NodeID = wfid + "_" + s.substring(s.indexOf("_")+1,s.length());

					// The where clause uses the old NodeID s, read before remapping, so each
					// update hits the row it was built from.
					vecFields_wf_instance_node_property.add("update wf_instance_node_property set PreNodeID='" + PreNodeID +"',NodeID='"+NodeID+"' where InstanceID='"+InstanceID+"' and NodeID='"+s+"'");
				}
			}
			// Main records are matched by flow name in one statement rather than per instance.
			vecFields_wf_main_record.add("update wf_main_record set WFID='" + wfid +"' where WFName='"+wfname+"'");

			for (int i = 0; i < al.size();i++){
				String InstanceID = (String) al.get(i);

				SqlStr = "select NodeID,NodeName" + 
								" from wf_node_record" +
								" where InstanceID='" + InstanceID + "'"; 
				vecData = db.performQuery(SqlStr, cn); 
				for (int k = 0; k < vecData.size(); k++){ 
					Vector vecRow = (Vector) vecData.elementAt(k); 
					String s = (String) vecRow.elementAt(0); 
					String NodeName = (String) vecRow.elementAt(1);
					String NodeID = null;

					if (hmNode.get(NodeName) != null && hmNode.get(NodeName).toString().length() > 0 )  NodeID = (String)hmNode.get(NodeName);
					else NodeID = wfid + "_" + s.substring(s.indexOf("_") + 1,s.length());
					
					vecFields_wf_node_record.add("update wf_node_record set WFID='" + wfid +"',NodeID='"+NodeID+"' where InstanceID='"+InstanceID+"' and NodeID='"+s+"'");
				}
			}

			for (int i = 0; i < al.size();i++){
				String InstanceID = (String) al.get(i);

				SqlStr = "select NodeActionID,NodeID,NodeName" + 
								" from wf_node_action_record" +
								" where InstanceID='" + InstanceID + "'"; 
				vecData = db.performQuery(SqlStr, cn); 
				for (int k = 0; k < vecData.size(); k++){ 
					Vector vecRow = (Vector) vecData.elementAt(k); 
					String s = (String) vecRow.elementAt(0); 
					String NodeID = (String) vecRow.elementAt(1);
					String NodeName = (String) vecRow.elementAt(2);

					if (hmNode.get(NodeName) != null && hmNode.get(NodeName).toString().length() > 0 )  NodeID = (String)hmNode.get(NodeName);
					else NodeID = wfid + "_" + NodeID.substring(NodeID.indexOf("_") + 1,NodeID.length());
					
					// Action records are keyed by NodeActionID alone, and only their NodeID
					// changes; this table's WFID is not touched.
					vecFields_wf_node_action_record.add("update wf_node_action_record set NodeID='" + NodeID +"' where NodeActionID='"+s+"'");
				}
			}
			// The five active-instance batches run here on the same connection, before any
			// ended-instance table is read.
			db.performBathSql(vecFields_wf_node_action_record,cn);
			db.performBathSql(vecFields_wf_node_record,cn);
			db.performBathSql(vecFields_wf_main_record,cn);
			db.performBathSql(vecFields_wf_instance_node_property,cn);
			db.performBathSql(vecFields_wf_instance_whole_property,cn);

			// The list is reset so the loops below touch only the ended instances found in
			// wf_instance_end.
			al = new ArrayList();
			
			SqlStr = "select InstanceID,WFID,FlowTrace" + 
							" from wf_instance_end" +
							" where WFName='" + wfname + "'"; 
			vecData = db.performQuery(SqlStr, cn); 
			for (int i = 0; i < vecData.size(); i++){ 
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID = (String) vecRow.elementAt(0); 
				String s = (String) vecRow.elementAt(1);				
				if (s!=null){ 
					al.add(InstanceID);
					WfLog.log(2,"END InstanceID==>" + InstanceID); 
					instanceCountEND++;
					String FlowTrace = (String) vecRow.elementAt(2); 
					StringTokenizer st = new StringTokenizer(FlowTrace,";"); 
					FlowTrace = ""; 
					while (st.hasMoreElements()){ 
						String stmp = (String) st.nextElement();						
						if (stmp.indexOf("_")!=-1)  
							stmp = wfid +"_" + stmp.substring(stmp.indexOf("_")+1,stmp.length());  
						FlowTrace += stmp + ";";
					}
					if (FlowTrace.length() > 0) FlowTrace = FlowTrace.substring(0,FlowTrace.length() - 1); 
					vecFields_wf_instance_end.add("update wf_instance_end set WFID='" + wfid +"',FlowTrace='"+FlowTrace+"' where InstanceID='"+InstanceID+"'");
				}
			}

			vecFields_wf_main_recordEND.add("update wf_main_recordEND set WFID='" + wfid +"' where WFName='"+wfname+"'");

			for (int i = 0; i < al.size(); i++){ 
				String InstanceID = (String) al.get(i); 
				SqlStr = "select NodeID,NodeName" + 
							   " from wf_node_recordEND" + 
							   " where InstanceID='" + InstanceID + "'";
				vecData = db.performQuery(SqlStr, cn); 
				for (int k = 0; k < vecData.size(); k++){ 
					Vector vecRow = (Vector) vecData.elementAt(k); 
					String s = (String) vecRow.elementAt(0); 
					String NodeName = (String) vecRow.elementAt(1);
					String NodeID = null; 
 
					if (hmNode.get(NodeName) != null && hmNode.get(NodeName).toString().length()>0)  NodeID = (String)hmNode.get(NodeName);
					else NodeID = wfid + "_" + s.substring(s.indexOf("_")+1,s.length());
					
					vecFields_wf_node_recordEND.add("update wf_node_recordEND set WFID='" + wfid +"',NodeID='"+NodeID+"' where InstanceID='"+InstanceID+"' and NodeID='"+s+"'");
				}
			}

			for (int i = 0; i < al.size();i++){
				String InstanceID = (String) al.get(i);

				SqlStr = "select NodeActionID,NodeID,NodeName" + 
								" from wf_node_action_recordEND" +
								" where InstanceID='" + InstanceID + "'"; 
				vecData = db.performQuery(SqlStr, cn); 
				for (int k = 0; k < vecData.size(); k++){ 
					Vector vecRow = (Vector) vecData.elementAt(k); 
					String s = (String) vecRow.elementAt(0); 
					String NodeID = (String) vecRow.elementAt(1);
					String NodeName = (String) vecRow.elementAt(2);

					if (hmNode.get(NodeName) != null && hmNode.get(NodeName).toString().length()>0)  NodeID = (String)hmNode.get(NodeName);
					else NodeID = wfid + "_" + NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
					
					vecFields_wf_node_action_recordEND.add("update wf_node_action_recordEND set NodeID='" + NodeID +"' where NodeActionID='"+s+"'");
				}
			}
			db.performBathSql(vecFields_wf_node_action_recordEND,cn);
			db.performBathSql(vecFields_wf_node_recordEND,cn);
			db.performBathSql(vecFields_wf_main_recordEND,cn);
			db.performBathSql(vecFields_wf_instance_end,cn);

			// The hook runs after every batch and before the single commit, so with autocommit off
			// a failure anywhere rolls back both groups. With autocommit on, no rollback is
			// attempted.
			FlowManageExtFactory.getInstance().getIMPClass().doAssimilationWF(wfid, cn);
			WfLog.log(2,"版本同步迁移完毕，流转中实例数："+instanceCount+";已归档实例数："+instanceCountEND);
			if (!WfPropertyManager.getInstance().autocommit){ 
				cn.commit();
			} 
		} catch (Exception e) { 
			if (cn != null){ 
				try 
				{ 
					if (!WfPropertyManager.getInstance().autocommit) { 
						WfLog.log(4,"处理过程异常，开始执行回滚"); 
						cn.rollback(); 
					} 
				} catch (Exception ee){ 
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace(); } 
			}
			WfLog.runtimeException(this,"Assimilation",e);
			return false;						
		}
		finally{
			try{
				db.freeConnection(cn);
			} 
			catch (Exception e){ 
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			} 
		}		
		return true;		
	}

	/**
	 * 获取流程版本
	 * 
	 * @param wfid 流程ID
	 * @return java.lang.String 流程版本,未找到或失败则返回"V0001"
	 */
	public String getWFVer(String wfid) {
		// This default is returned when wfid is non-numeric or unknown, or when the query fails; a
		// null WFVer column returns null.
		String str = "V0001";
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			Long.parseLong(wfid.trim());
			String SqlStr = "select WFVer from wf_studio where wfid="+ wfid + "";
			Vector vecData = db.performQuery(SqlStr, cn);
			if (vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				str = (String) vecRow.elementAt(0);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "getWFVer", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return str;
	}
	
	
	/**
	 * 获取流程模板列表
	 * 
	 * @return java.util.List 返回模板文件名列表,失败则返回空列表
	 */
	public List getWFModelList(){		
		List al = new ArrayList();
		String urlpath = WfPropertyManager.getInstance().echainstudiopath+ "processes\\model";
		if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")){
			 urlpath=urlpath.replaceAll("\\\\","/");
		}
		try{
			File d = new File(urlpath);
			if (d.exists() && d.isDirectory())   
		    {   
				// listFiles returns subdirectories as well as files, and only bare names are
				// collected, in no guaranteed order; a missing directory gives an empty list.
				File list[]=d.listFiles();   
					for(int i=0;i<list.length;i++){  
						al.add(list[i].getName());			
		    	}    		    	
			}    
		}catch(Exception e){
			e.printStackTrace();			
		}
		return al;		
	}
	
	/**
	 * 改变流程所属文件夹
	 * 
	 * @param wfid 流程ID
	 * @param userid 用户ID
	 * @param wffolder 当前流程的文件夹ID
	 * @return boolean 操作成功,则返回true
	 */
	public boolean doChangeFolder(String wfid,String userid,String wffolder) {
		// A null or empty wfid or folder returns false before any connection is taken.
		if (wfid == null || wfid.length() == 0 ){
			return false;
		}
		
		if(wffolder==null || wffolder.length() == 0 ){
			return false;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();			
			// wfid is checked to be numeric before concatenation, and the folder goes in as a
			// quoted literal through sqlQuote. Nothing here checks that the flow or the folder
			// exists.
			Long.parseLong(wfid.trim());
			String SqlStr = "update wf_studio set WFFolder='" + sqlQuote(wffolder) + "' where WFID=" + wfid;
			db.performSql(SqlStr, cn);				
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "doChangeFolder", e);
			return false;
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4,"无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return true;
	}
	
}
