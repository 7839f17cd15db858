/*
 * Keeps each published flow as an XML file under processes/issue below the studio path, and builds
 * the shared WFCache from those files. generatorModel turns the maps the studio sends into one
 * issue file. parseAllModel empties the cache and reads every issue file and then every
 * processes/formset file, while parseModel re-reads a single flow; hangupModel, deleteModel and
 * clearAllModel work on the files alone. Reading a flow fills one VO_wf_whole_property, one
 * VO_wf_node_property per ordinary node and one VO_wf_node_route_property per route. Once every
 * node is cached, a second pass copies each route's target-node settings onto the route. Nodes of
 * type G are not cached but scheduled as repeating timers, recorded per wfid in a static map so
 * that a reload can cancel the ones it replaces.
 */
package com.obmerex.echain.workflow.model;

import com.obmerex.echain.ext.Fill;
import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.engine.EVO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Instances hold no fields of their own. Apart from the WFCache passed to each method, the only
 * state is the static timer map, so timers started through one instance are cancelled by a reload
 * through any other instance.
 */
public class WfModelIMP_XML implements WfModelIF {

	public WfModelIMP_XML() {
	}

	// Timers of global nodes, per wfid, so a reload can cancel the ones it replaces.
	private static final Map globalTimers = new HashMap();

	/**
	 * Creates one new java.util.Timer per scheduled global node, and with it one new non-daemon
	 * thread, and files it under wfid. The method is synchronized on the class together with
	 * cancelGlobalTimers, because both read and change globalTimers, which is a plain HashMap.
	 */
	private static synchronized Timer newGlobalTimer(String wfid) {
		List timers = (List) globalTimers.get(wfid);
		// The list for a wfid is made on first use. For example, two G nodes in flow 7 leave
		// globalTimers holding 7 -> [t1, t2].
		if (timers == null) {
			timers = new ArrayList();
			globalTimers.put(wfid, timers);
		}
		Timer timer = new Timer();
		timers.add(timer);
		return timer;
	}

	// A null wfid cancels the timers of every flow.
	private static synchronized void cancelGlobalTimers(String wfid) {
		// Walks every key, because a null wfid must match all of them. Matching uses equals, so
		// "7" and "07" count as different flows here.
		Iterator it = globalTimers.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (wfid == null || wfid.equals(key)) {
				List timers = (List) globalTimers.get(key);
				// Timer.cancel discards the scheduled runs and ends the timer thread once any run
				// already in progress returns. It does not interrupt that run.
				for (int i = 0; i < timers.size(); i++) {
					((Timer) timers.get(i)).cancel();
				}
				// The entry is removed through the iterator, which is the only way to remove from
				// the key set while walking it without a ConcurrentModificationException.
				it.remove();
			}
		}
	}

	/**
	 * Throws IOException unless the file resolves, after ".." and links are followed, to an entry
	 * strictly below dir. On a "/" platform the backslashes in dir are converted first, so it is
	 * compared the same way the caller built the file path.
	 */
	public static void checkInDir(File file, String dir) throws IOException {
		// If the file.separator property is null, dir is left unchanged, the same way the callers
		// treat their own paths.
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			// The base paths are built with backslashes, so they are turned into "/" on platforms
			// whose separator is "/".
			dir = dir.replaceAll("\\\\", "/");
		}
		String base = new File(dir).getCanonicalPath();
		// The canonical path has no trailing separator, so one is appended before the prefix test.
		// For example, with base "/data/processes/issue", the file "/data/processes/issue/12.xml"
		// passes, but "/data/processes/issue2/12.xml" and the directory itself are both rejected.
		if (!file.getCanonicalPath().startsWith(base + File.separator)) {
			// Only reads happen before this throw, so a refused path leaves the directory as it
			// was.
			throw new IOException("Invalid workflow file path: " + file.getPath());
		}
	}

	/**
	 * The flow is written to processes/issue/<wfid>.xml from tm. tm must hold flowMap, varList,
	 * flowExtMap, nodeTatolMap, routeTatolMap and fieldTatolMap. routeTatolMap and fieldTatolMap
	 * need an entry for every node id, and actionTatolMap may lack one. The flow is published with
	 * status "A".
	 */
	public boolean generatorModel(String wfid, Map tm) throws Exception {
		// echainstudiopath is used as a plain prefix, so it must end with a separator for the file
		// to land inside the studio directory. For example, "D:\studio\" and wfid 12 give
		// D:\studio\processes\issue\12.xml. The wfid is joined in unchanged.
		String urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\" + wfid + ".xml";
		// Every backslash in the joined path becomes "/", including any that the wfid itself
		// carries.
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}
		WfLog.log(2, "调用issueFlow()发布流程，urlpath:" + urlpath);

		File file = new File(urlpath);
		// The check runs before the delete and the write below, so a wfid that resolves outside
		// processes/issue is refused before any file is touched.
		checkInDir(file, WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\");
		// An old file for the same wfid is removed before the new one is written. If the path
		// names a directory instead, nothing is deleted and the FileWriter below fails.
		if (file.exists() && file.isFile()) {
			file.delete();
			file = new File(urlpath);
		}

		// The root is wfs and holds exactly one wf element. This is the shape that both loaders
		// and hangupModel read back with getChild("wf").
		Document doc = new Document(new Element("wfs"));
		Element wf = new Element("wf");
		// --------------将HashMap中的数据遍历处理---------------
		wf.setAttribute("id", wfid);
		// parseAllModel skips only "U", the status hangupModel writes, and parseModel registers
		// only null or "A".
		wf.setAttribute("status", "A");

		// flowMap keys and values must be Strings, because both are cast. Each entry becomes one
		// property element, written in HashMap order.
		HashMap flowMap = (HashMap) tm.get("flowMap");
		String sKey;//flowMap中的key
		String sValue;//flowMap中的value
		Iterator it = flowMap.keySet().iterator();
		while (it.hasNext()) {
			sKey = (String) it.next();
			sValue = (String) flowMap.get(sKey);
			// 流程名称、机构、系统标识同时作为wf元素的属性
			if (sKey != null && sKey.equals("wfname")) {
				// Attributes take the raw value, before the fill and null conversions below. For
				// example, a wfname stored as the text "null" gives name="null" on wf but value=""
				// on its property. The loaders use this name attribute as the flow name.
				wf.setAttribute("name", sValue);
			} else if (sKey != null && sKey.equals("orgid")) {
				wf.setAttribute("orgid", sValue);
			} else if (sKey != null && sKey.equals("sysid")) {
				wf.setAttribute("sysid", sValue);
			}
			// Values starting with "return @fill(" are stored as the text Fill.getFillTxt returns.
			// The same rule is applied to ext, node and route values.
			if (sValue != null && sValue.startsWith("return @fill(")) {
				sValue = Fill.getFillTxt(sValue);
			}
			// Only flow properties map null and the literal "null" to "". Ext, node and route
			// values are written as they are.
			if (sValue == null || sValue.equals("null")) {
				sValue = "";
			}
			// Each flow setting is written as a property element with name and value attributes.
			// The loaders copy these into their lookup map by name.
			Element property = new Element("property");
			property.setAttribute("name", sKey);
			property.setAttribute("value", sValue);
			wf.addContent(property);
		}

		List varList = (List) tm.get("varList");
		Element variable = new Element("variable");
		// Each variable map supplies id, name and type. A missing value or empcontextmap, or one
		// holding the text "null", is written as "".
		for (int i = 0; i < varList.size(); i++) {
			// Each variable entry is cast to HashMap, so any other Map implementation in varList
			// throws ClassCastException.
			HashMap varMap = (HashMap) varList.get(i);
			Element property = new Element("property");
			property.setAttribute("id", (String) varMap.get("id"));
			property.setAttribute("name", (String) varMap.get("name"));
			property.setAttribute("type", (String) varMap.get("type"));
			property
					.setAttribute(
							"value",
							varMap.get("value") == null ? "" : (varMap.get(
									"value").toString().equals("null") ? ""
									: varMap.get("value").toString()));
			property.setAttribute("empcontextmap",
					varMap.get("empcontextmap") == null ? "" : (varMap.get(
							"empcontextmap").toString().equals("null") ? ""
							: varMap.get("empcontextmap").toString()));
			variable.addContent(property);
		}
		// The variable element is added even when varList is empty, and flowappext below is added
		// the same way, because both loaders call getChildren on these elements without a null
		// test.
		wf.addContent(variable);
		// The name varMap is reused here for flowExtMap. Its entries become flowappext properties,
		// including txtExtwlitem, which the loaders split into to-do list items.
		HashMap varMap = (HashMap) tm.get("flowExtMap");
		Element flowappext = new Element("flowappext");
		it = varMap.keySet().iterator();
		while (it.hasNext()) {
			sKey = (String) it.next();
			sValue = (String) varMap.get(sKey);
			if (sValue != null && sValue.startsWith("return @fill(")) {
				sValue = Fill.getFillTxt(sValue);
			}
			Element property = new Element("property");
			property.setAttribute("name", sKey);
			property.setAttribute("value", sValue);
			flowappext.addContent(property);
		}

		wf.addContent(flowappext);

		// =================处理节点以下的信息====================

		HashMap nodeTatolMap = (HashMap) tm.get("nodeTatolMap");
		HashMap routeTatolMap = (HashMap) tm.get("routeTatolMap");
		HashMap fieldTatolMap = (HashMap) tm.get("fieldTatolMap");
		HashMap actionTatolMap = (HashMap) tm.get("actionTatolMap");
		HashMap nodeMap;
		HashMap routeMapT;
		HashMap routeMap;
		HashMap fieldMapT;
		HashMap fieldMap;

		Iterator itN;
		String nodeid;
		// Nodes, routes and fields are written in HashMap order. Where the loaders keep the last
		// of several matches, such as start-node routes and otherwise routes, that order decides
		// the winner.
		it = nodeTatolMap.keySet().iterator();
		while (it.hasNext()) {

			// __________________________处理节点基本信息
			nodeid = (String) it.next();
			Element node = new Element("node");
			node.setAttribute("id", nodeid);
			nodeMap = (HashMap) nodeTatolMap.get(nodeid);
			itN = nodeMap.keySet().iterator();
			while (itN.hasNext()) {
				sKey = (String) itN.next();
				sValue = (String) nodeMap.get(sKey);

				// 节点名称、类型同时作为node元素的属性
				if (sKey != null && sKey.equals("nodename")) {
					// nodetype is stored twice, and each copy has a different reader. The loaders
					// test the type attribute for global G and external X nodes, but test the
					// nodetype property for the start node S.
					node.setAttribute("name", sValue);
				} else if (sKey != null && sKey.equals("nodetype")) {
					node.setAttribute("type", sValue);
				}

				if (sValue != null && sValue.startsWith("return @fill(")) {
					sValue = Fill.getFillTxt(sValue);
				}

				Element property = new Element("property");
				property.setAttribute("name", sKey);
				property.setAttribute("value", sValue);
				node.addContent(property);
			}

			// ________________________处理节点对应的路由信息
			String routeid;
			// Each route becomes a route element with its settings as property children. Its
			// noderouternodeid names the target node, which the loaders' second pass looks up
			// among the cached nodes.
			routeMapT = (HashMap) routeTatolMap.get(nodeid);
			Iterator itR = routeMapT.keySet().iterator();
			while (itR.hasNext()) {
				routeid = (String) itR.next();
				Element route = new Element("route");
				route.setAttribute("id", routeid);
				routeMap = (HashMap) routeMapT.get(routeid);
				itN = routeMap.keySet().iterator();
				while (itN.hasNext()) {
					sKey = (String) itN.next();
					sValue = (String) routeMap.get(sKey);

					if (sValue != null && sValue.startsWith("return @fill(")) {
						sValue = Fill.getFillTxt(sValue);
					}

					Element property = new Element("property");
					property.setAttribute("name", sKey);
					property.setAttribute("value", sValue);
					route.addContent(property);
				}
				node.addContent(route);
			}

			// ________________________处理节点对应的表单字段信息
			String fieldid;
			// Fields are written as bare elements with four attributes and no property children.
			// The code, name, type and control entries of fieldMap must be Strings.
			fieldMapT = (HashMap) fieldTatolMap.get(nodeid);
			Iterator itF = fieldMapT.keySet().iterator();
			while (itF.hasNext()) {
				fieldid = (String) itF.next();
				Element field = new Element("field");
				fieldMap = (HashMap) fieldMapT.get(fieldid);
				// The field's id attribute comes from its "code" entry, not from the map key, and
				// the loaders use this id to build field keys.
				field.setAttribute("id", (String) fieldMap.get("code"));
				field.setAttribute("name", (String) fieldMap.get("name"));
				field.setAttribute("type", (String) fieldMap.get("type"));
				field.setAttribute("control", (String) fieldMap.get("control"));

				node.addContent(field);
			}

			// --------节点对应的表单操作信息，类似于字段信息--------------------------
			fieldMapT = actionTatolMap == null ? null : (HashMap) actionTatolMap.get(nodeid);
			// Actions are optional per node, and every action is written with type "A".
			if (fieldMapT != null && fieldMapT.size() > 0) {
				// fieldMapT is reused for the node's actions. As with fields, each action's id
				// comes from its code entry.
				itF = fieldMapT.keySet().iterator();
				while (itF.hasNext()) {
					fieldid = (String) itF.next();
					Element field = new Element("action");
					fieldMap = (HashMap) fieldMapT.get(fieldid);
					field.setAttribute("id", (String) fieldMap.get("code"));
					field.setAttribute("name", (String) fieldMap.get("name"));
					// The loaders copy this type into the FieldControlType of each action.
					field.setAttribute("type", "A");
					field.setAttribute("control", (String) fieldMap
							.get("control"));

					node.addContent(field);
				}
			}
			wf.addContent(node);
		}

		WfLog.log(2, "处理doc完毕，输出到xml文件中，xml编码格式为："
				+ WfPropertyManager.getInstance().xmlencoding);
		// The finished wf element is attached to the root only after all its children are built.
		doc.getRootElement().addContent(wf);

		// NORMALIZE collapses whitespace in text content. Empty elements are written as start and
		// end tag pairs.
		Format format = Format.getRawFormat();
		format.setIndent("   ");
		format.setExpandEmptyElements(true);
		format.setTextMode(Format.TextMode.NORMALIZE);
		// The Properties defaults are the system properties, so file.encoding comes from the JVM.
		// FileWriter writes in the platform default charset, and the XML declaration names this
		// encoding.
		Properties sysProp = new Properties(System.getProperties());
		String sysFileEncoding = sysProp.getProperty("file.encoding");
		WfLog.log(2, "sysFileEncoding=" + sysFileEncoding);
		format.setEncoding(sysFileEncoding);
		XMLOutputter outputter = new XMLOutputter(format);
		// FileWriter creates or truncates the file. The finally block closes it even if output
		// throws, and in that case a partly written file remains.
		FileWriter writer = new FileWriter(file);

		try {
			outputter.output(doc, writer);
		} finally {
			writer.close();
		}

		// Returns true on every path that completes; any failure reaches the caller as an
		// exception.
		return true;
	}

	/**
	 * This rebuilds the cache from every *.xml in processes/issue and then from processes/formset,
	 * and returns a summary string. It counts scanned files, loaded flows, nodes and routes.
	 */
	public String parseAllModel(WFCache wfcache) throws Exception {

		WfLog.log(2, "【eChain_engine_wfcache_loadData】开始加载流程缓存信息");
		// 把整个缓存清空

		Runtime.getRuntime().gc();
		long currMemory = Runtime.getRuntime().freeMemory();

		// Start time for the elapsed milliseconds shown in the returned summary.
		long dst = System.currentTimeMillis();

		// Every cache map listed here is cleared before any file is read, so callers see an empty
		// cache until the scan is done.
		wfcache.hmWFCache.clear();// 整个对象大缓存
		wfcache.hmWFNodeCache.clear();// 所有节点大缓存
		wfcache.hmWFList.clear();// 最新版本的流程信息列表
		wfcache.hmFormFieldSets.clear();// 流程对应表单字段配置
		wfcache.hmFormActionSets.clear();// 流程对应表单操作配置
		wfcache.hmWFSign2WFID.clear();// 流程签章索引
		// Every flow's global-node timers are cancelled here, because each G node read below
		// schedules a fresh timer.
		cancelGlobalTimers(null);

		// allwf counts every .xml file, totalwf each file that is not hung up, totalnode every
		// node element including G nodes, and totalroute every route of a non-G node. For example,
		// one flow with a start node, two task nodes, one G node and three routes adds 1, 1, 4 and
		// 3.
		int allwf = 0;
		int totalwf = 0;
		int totalnode = 0;
		int totalroute = 0;

		/*
		 * __________________________________________________________处理流程基本信息
		 */
		SAXBuilder builder = new SAXBuilder();

		/* 解析流程模型 */
		String urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		WfLog.log(2, "流程发布文件路径：" + urlpath);
		String key;

		// If processes/issue is missing, no flow is loaded and the hmWFList pass is skipped as
		// well, but the formset section below still runs.
		File d = new File(urlpath);
		if (d.exists() && d.isDirectory()) {
			// listFiles gives no guaranteed order, and that order decides the winner wherever a
			// later file overwrites an earlier entry.
			File[] fl = d.listFiles();
			String wfid;
			String wfname;

			for (int i = 0; i < fl.length; i++) {
				Document doc;
				Element wf;
				String wfstatus;
				// Entries whose names do not end in .xml are neither read nor counted.
				if (fl[i].getName().endsWith(".xml")) {
					allwf++;
					// One dot per flow file goes to stdout, and every 100th file also writes a log
					// line.
					System.out.print(".");
					if (allwf % 100 == 0)
						WfLog.log(2, "");
					try {
						doc = builder.build(fl[i]);
						// The flow is read from the single wf child of the root, as generatorModel
						// writes it. A file without one throws and ends the load.
						wf = doc.getRootElement().getChild("wf");
						wfid = wf.getAttributeValue("id");
						wfname = wf.getAttributeValue("name");
						wfstatus = wf.getAttributeValue("status");

						// 忽略已经废弃的流程
						if (wfstatus == null || !wfstatus.equals("U")) {
							totalwf++;

							// hmWFList keeps one entry per flow name, holding the numerically
							// highest wfid seen. For example, "12" beats "9", where a string
							// comparison would pick "9". Every wfid must parse as an int;
							// otherwise NumberFormatException goes to the catch below and ends the
							// whole load.
							if (wfcache.hmWFList.get(wfname) == null) {
								HashMap hm = new HashMap();
								hm.put("wfid", wfid);
								hm.put("wfname", wfname);
								wfcache.hmWFList.put(wfname, hm);
							} else {
								HashMap hm = (HashMap) wfcache.hmWFList.get(wfname);
								String wfid2 = (String) hm.get("wfid");
								if (Integer.parseInt(wfid) > Integer
										.parseInt(wfid2)) {
									hm.put("wfid", wfid);
								}
							}

							// The flow's property elements are first gathered into hmtmp by name,
							// so each field below becomes a lookup with its own default. A name
							// repeated in the file keeps its last value.
							List list = wf.getChildren("property");
							HashMap hmtmp = new HashMap(); // list中所有属性配置信息
							VO_wf_whole_property obj = new VO_wf_whole_property();
							for (int j = 0; j < list.size(); j++) {
								Element property = (Element) list.get(j);
								key = property.getAttributeValue("name");
								String value = property.getAttributeValue("value");
								hmtmp.put(key, value);

								// 为流程开发中使用的其他机构提供扩展基础信息
								if (key.startsWith("$ext_")) {
									// The five-character $ext_ prefix is cut off, so "$ext_dept"
									// is stored under "dept". The entry also stays in hmtmp under
									// its full name.
									obj.hmAppExtProperty.put(key.substring(5),
											value);
								}

							}
							// 流程签章为空处理
							String wfsign = hmtmp.get("wfsign") == null ? ""
									: (String) hmtmp.get("wfsign");
							// A missing wfsign is indexed as "". When several flows share a sign,
							// the last file read wins, and listFiles gives no guaranteed order.
							wfcache.hmWFSign2WFID.put(wfsign, wfid);

							obj.WFID = wfid;
							obj.WFName = wfname;
							obj.WFSign = wfsign;
							// A missing or empty wftype becomes "0".
							obj.WFType = hmtmp.get("wftype") == null ? "0"
									: (hmtmp.get("wftype").toString().equals("") ? "0"
											: (String) hmtmp.get("wftype"));
							obj.WFStatus = wfstatus;
							// Unlike parseModel, wfver defaults to "V0001" and wfadmin to
							// "U.admin" here.
							obj.WFVer = hmtmp.get("wfver") == null ? "V0001"
									: (String) hmtmp.get("wfver");
							// wfappid and wfmainformid default to "echaindefault" only when
							// missing; an empty value is kept as it is. wftype differs: there, ""
							// also becomes "0".
							obj.WFAppID = hmtmp.get("wfappid") == null ? "echaindefault"
									: (String) hmtmp.get("wfappid");
							obj.WFAppName = (String) hmtmp.get("wfappname");
							obj.WFMainFormID = hmtmp.get("wfmainformid") == null ? "echaindefault"
									: (String) hmtmp.get("wfmainformid");
							// Only some text settings are trimmed, such as wfmainformfileds,
							// wfreaders and wfcondition. The others keep any spaces they have in
							// the file.
							obj.WFMainFormFileds = hmtmp.get("wfmainformfileds") == null ? ""
									: ((String) hmtmp.get("wfmainformfileds"))
											.trim();
							obj.WFAdmin = hmtmp.get("wfadmin") == null ? "U.admin"
									: (String) hmtmp.get("wfadmin");
							obj.WFReaders = hmtmp.get("wfreaders") == null ? ""
									: ((String) hmtmp.get("wfreaders")).trim();

							// Switch-like settings, such as wfinitiators and the group from
							// wfagent to wfurge, default to "0" when missing.
							obj.WFInitiators = hmtmp.get("wfinitiators") == null ? "0"
									: (String) hmtmp.get("wfinitiators");
							obj.WFCondition = hmtmp.get("wfcondition") == null ? ""
									: ((String) hmtmp.get("wfcondition")).trim();

							obj.WFTimelimitNotification = hmtmp
									.get("wftimelimitnotification") == null ? "0"
									: (String) hmtmp.get("wftimelimitnotification");
							// The time-limit values have no default and stay null when missing.
							obj.WFDurationTime = (String) hmtmp.get("wfdurationtime");
							obj.WFTimelimitEfficient = (String) hmtmp
									.get("wftimelimitefficient");
							obj.WFTimelimitRepeat = (String) hmtmp
									.get("wftimelimitrepeat");

							obj.WFTimelimitRepeatTimes = hmtmp
									.get("wftimelimitrepeattimes") == null ? "0"
									: (String) hmtmp.get("wftimelimitrepeattimes");

							obj.overduetreat = hmtmp.get("overduetreat") == null ? "0"
									: (String) hmtmp.get("overduetreat");
							obj.overdueext = hmtmp.get("overdueext") == null ? ""
									: (String) hmtmp.get("overdueext");

							obj.WFAgent = hmtmp.get("wfagent") == null ? "0"
									: (String) hmtmp.get("wfagent");
							obj.WFChange = hmtmp.get("wfchange") == null ? "0"
									: (String) hmtmp.get("wfchange");
							obj.WFAgain = hmtmp.get("wfagain") == null ? "0"
									: (String) hmtmp.get("wfagain");
							obj.WFRecall = hmtmp.get("wfrecall") == null ? "0"
									: (String) hmtmp.get("wfrecall");
							obj.WFReturnBack = hmtmp.get("wfreturnback") == null ? "0"
									: (String) hmtmp.get("wfreturnback");
							obj.WFHangup = hmtmp.get("wfhangup") == null ? "0"
									: (String) hmtmp.get("wfhangup");
							obj.WFWake = hmtmp.get("wfwake") == null ? "0"
									: (String) hmtmp.get("wfwake");
							obj.WFJump = hmtmp.get("wfjump") == null ? "0"
									: (String) hmtmp.get("wfjump");
							obj.WFUrge = hmtmp.get("wfurge") == null ? "0"
									: (String) hmtmp.get("wfurge");

							obj.DelAfterEnd = hmtmp.get("delafterend") == null ? "0"
									: (String) hmtmp.get("delafterend");
							obj.ReadersAfterEnd = hmtmp.get("readersafterend") == null ? "0"
									: (String) hmtmp.get("readersafterend");

							obj.WFCreateTime = (String) hmtmp.get("wfcreatetime");
							obj.WFEditTime = (String) hmtmp.get("wfedittime");
							obj.WFIN = (String) hmtmp.get("wfin");
							obj.WFOUT = (String) hmtmp.get("wfout");
							obj.author = (String) hmtmp.get("author");
							obj.depid = (String) hmtmp.get("depid");
							obj.orgid = (String) hmtmp.get("orgid");
							obj.sysid = (String) hmtmp.get("sysid");
							obj.ver = (String) hmtmp.get("ver");
							// 确认当前流程是否需要全局默认自定义类
							obj.appextclass = hmtmp.get("appextclass") == null ? WfPropertyManager
									.getInstance().appextclass
									: (hmtmp.get("appextclass").toString()
											.equals("") ? WfPropertyManager
											.getInstance().appextclass
											: (String) hmtmp.get("appextclass"));

							obj.ywxxpage = hmtmp.get("ywxxpage") == null ? ""
									: (String) hmtmp.get("ywxxpage");

							// ----------------------processVar-------------------
							Element variable = wf.getChild("variable");
							// Each variable maps its id to its value in hmWFVar, and a repeated id
							// keeps the last value.
							list = variable.getChildren("property");
							for (int j = 0; j < list.size(); j++) {
								Element property = (Element) list.get(j);
								obj.hmWFVar.put(property.getAttributeValue("id"),
										property.getAttributeValue("value"));
								// The reverse index maps a context name to a variable id, and only
								// non-empty empcontextmap values are indexed.
								if (property.getAttributeValue("empcontextmap") != null
										&& !property.getAttributeValue(
												"empcontextmap").equals("")) {
									obj.hmWFVarEMPContextMap.put(property
											.getAttributeValue("empcontextmap"),
											property.getAttributeValue("id"));
								}
							}

							// flowappext is read without a null test. generatorModel always writes
							// it, so this matches.
							Element flowappext = wf.getChild("flowappext");
							list = flowappext.getChildren("property");
							for (int j = 0; j < list.size(); j++) {
								Element property = (Element) list.get(j);
								key = property.getAttributeValue("name");
								String value = property.getAttributeValue("value");
								obj.hmFlowAppExt.put(key, value);

								// 待办列表扩展项，格式为 key|value;key|value
								if (key != null && key.equals("txtExtwlitem")
										&& value != null && value.length() > 1) {
									// txtExtwlitem is split on ";" and each entry at its first
									// "|", so "a|x;b|y|z" gives a -> x and b -> y|z. A value of
									// one character is skipped, and an entry with no "|" makes
									// substring throw, which ends the load.
									StringTokenizer st = new StringTokenizer(value,
											";");
									while (st.hasMoreElements()) {
										String s = (String) st.nextElement();
										key = s.substring(0, s.indexOf("|"));
										value = s.substring(s.indexOf("|") + 1, s
												.length());
										obj.hmWorkListItem.put(key, value);
									}
								}
							}
							// -----------------node-----------------------
							Element node;
							String nodeid;
							List list2;
							// Holds the ids of this flow's ordinary nodes in file order, for use
							// by the route pass after all nodes are cached.
							List nodeidList = new ArrayList();// 全部节点ID
							list = wf.getChildren("node");
							for (int j = 0; j < list.size(); j++) {
								node = (Element) list.get(j);
								totalnode++;
								// The type attribute, not the nodetype property, decides whether a
								// node is global or ordinary.
								String nodetype = node.getAttributeValue("type");
								// 全局节点处理
								if (nodetype != null && nodetype.equals("G")) {
									// A global node's properties go into a fresh hmtmp. G nodes
									// get no cache entry, and no routes are read for them.
									list2 = node.getChildren("property");
									hmtmp = new HashMap();
									for (int k = 0; k < list2.size(); k++) {
										Element property = (Element) list2.get(k);
										hmtmp.put(
												property.getAttributeValue("name"),
												property
														.getAttributeValue("value"));
									}

									// The script takes precedence over classname/method. A value
									// of length 0 or 1 counts as absent for both.
									if (hmtmp.get("noderunscript") != null
											&& hmtmp.get("noderunscript")
													.toString().length() > 1) {
										// The script text becomes the body of invoke(EVO obj), so
										// the script reaches the flow context through the name
										// obj.
										String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj){"
												+ (String) hmtmp
														.get("noderunscript")
												+ "}";
										// nodetimelimitrepeat becomes the Timer period in
										// milliseconds. Timer.schedule rejects a period of zero or
										// less with IllegalArgumentException, which ends the load.
										long perio = DatetimeUtils
												.convertLongTime((String) hmtmp
														.get("nodetimelimitrepeat"));

										// One EVO is built per G node and passed to every run of
										// its task, so anything one run changes on it is seen by
										// the next run.
										EVO vo = new EVO();
										vo.setWFID(wfid);
										vo.setWFName(wfname);
										// Scheduled runs act as user "admin", with the wf
										// element's orgid and sysid attributes written by
										// generatorModel.
										vo.setCurrentUserID("admin");
										// The job name carries the time of loading and is computed
										// once, so every later run reports the same text.
										vo
												.setJobName("全局自动节点触发流程___"
														+ new Date().toLocaleString());
										vo.setOrgid(wf.getAttributeValue("orgid"));
										vo.setSysid(wf.getAttributeValue("sysid"));
										// A delay of 0 starts the first run at once on the timer's
										// own thread, which can overlap the rest of this load.
										newGlobalTimer(wfid)
												.schedule(
														new runScriptTimerTask(
																NodeRunscriptBody,
																vo), 0, perio);

									} else if (hmtmp.get("classname") != null
											&& hmtmp.get("classname").toString()
													.length() > 1) {

										// The class-and-method branch builds the same EVO, but
										// without a job name.
										long perio = DatetimeUtils
												.convertLongTime((String) hmtmp
														.get("nodetimelimitrepeat"));

										EVO vo = new EVO();
										vo.setWFID(wfid);
										vo.setWFName(wfname);
										vo.setCurrentUserID("admin");
										vo.setOrgid(wf.getAttributeValue("orgid"));
										vo.setSysid(wf.getAttributeValue("sysid"));
										newGlobalTimer(wfid)
												.schedule(
														new dynamicInvokeTimerTask(
																(String) hmtmp
																		.get("classname"),
																(String) hmtmp
																		.get("method"),
																vo), 0, perio);
									}
								} else {
									// An ordinary node: it is cached, and its routes, fields and
									// actions are read.
									nodeid = node.getAttributeValue("id");
									// Node ids are collected for the second pass, which fills
									// route targets after all nodes exist.
									obj.nodeList.add(nodeid);// add nodeid
									String nodename = node.getAttributeValue("name");
									nodeidList.add(nodeid);

									list2 = node.getChildren("property");
									hmtmp = new HashMap();
									// A new hmtmp and a new node object are made for each node, so
									// no setting carries over from the previous node.
									VO_wf_node_property nobj = new VO_wf_node_property();
									for (int k = 0; k < list2.size(); k++) {
										Element property = (Element) list2.get(k);
										key = property.getAttributeValue("name");
										String value = property
												.getAttributeValue("value");
										hmtmp.put(key, value);

										// 为流程开发中使用的其他机构提供扩展基础信息
										if (key.startsWith("$ext_")) {
											nobj.hmAppExtProperty.put(key
													.substring(5), value);
										}
									}

									nobj.WFID = wfid;
									nobj.WFName = wfname;
									nobj.WFSign = wfsign;
									nobj.NodeID = nodeid;
									nobj.NodeType = (String) hmtmp.get("nodetype");
									nobj.NodeName = nodename;
									nobj.NodeDescription = (String) hmtmp
											.get("nodedescription");

									nobj.NodeSign = hmtmp.get("nodesign") == null ? ""
											: ((String) hmtmp.get("nodesign"))
													.trim();
									// Only non-empty, trimmed signs are indexed.
									if (nobj.NodeSign != null
											&& nobj.NodeSign.length() > 0) {
										obj.hmNodeSign2ID.put(nobj.NodeSign, nodeid);
									}

									nobj.NodeFormID = (String) hmtmp.get("nodeformid");

									// noderoutertype defaults to "0". A few node settings have
									// other defaults: nodetransacttype and repeatersign default to
									// "1", and taskstrategy to null.
									nobj.NodeRouterType = hmtmp.get("noderoutertype") == null ? "0"
											: (String) hmtmp.get("noderoutertype");
									nobj.NodePowerControl = (String) hmtmp
											.get("nodepowercontrol");
									nobj.NodeItemListIn = (String) hmtmp
											.get("nodeitemlistin");
									nobj.NodeItemContentIn = (String) hmtmp
											.get("nodeitemcontentin");
									nobj.ClassName = (String) hmtmp.get("classname");
									nobj.Method = (String) hmtmp.get("method");
									nobj.NodeRunscriptSign = (String) hmtmp
											.get("noderunscriptsign");
									nobj.NodeRunscript = hmtmp
											.get("noderunscript") == null ? ""
											: ((String) hmtmp.get("noderunscript"))
													.trim();
									nobj.NodeReturnReceiptScope = hmtmp
											.get("nodereturnreceiptscope") == null ? "0"
											: (String) hmtmp
													.get("nodereturnreceiptscope");
									nobj.NodeUseSubWF = hmtmp.get("nodeusesubwf") == null ? "0"
											: (String) hmtmp.get("nodeusesubwf");
									nobj.SubWFID = (String) hmtmp.get("subwfid");

									nobj.NodeFreeFlowSign = hmtmp
											.get("nodefreeflowsign") == null ? "0"
											: (String) hmtmp.get("nodefreeflowsign");
									nobj.NodeAnnounceSet = hmtmp
											.get("nodeannounceset") == null ? "0"
											: (String) hmtmp
													.get("nodeannounceset");
									nobj.NodeAnnounceUser = hmtmp
											.get("nodeannounceuser") == null ? ""
											: ((String) hmtmp
													.get("nodeannounceuser"))
													.trim();
									nobj.NodeTransactType = hmtmp
											.get("nodetransacttype") == null ? "1"
											: (String) hmtmp.get("nodetransacttype");
									nobj.NodeTransferCondition = hmtmp
											.get("nodetransfercondition") == null ? ""
											: ((String) hmtmp
													.get("nodetransfercondition"))
													.trim();

									nobj.NodeEditControl = hmtmp
											.get("nodeeditcontrol") == null ? "0"
											: (String) hmtmp.get("nodeeditcontrol");

									nobj.NodeReadersControl = hmtmp
											.get("nodereaderscontrol") == null ? "0"
											: (String) hmtmp.get("nodereaderscontrol");

									nobj.NodeReadersList = hmtmp.get("nodereaderslist") == null ? ""
											: ((String) hmtmp.get("nodereaderslist"))
													.trim();

									nobj.NodeUsersAssign = hmtmp.get("nodeusersassign") == null ? "0"
											: (String) hmtmp.get("nodeusersassign");

									nobj.NodeUsersList = hmtmp.get("nodeuserslist") == null ? ""
											: (hmtmp.get("nodeuserslist").toString()
													.equals("") ? "" : ((String) hmtmp
													.get("nodeuserslist")).trim());

									nobj.NodeUsersCompute = hmtmp.get("nodeuserscompute") == null ? "0"
											: (String) hmtmp.get("nodeuserscompute");

									nobj.RepeaterSign = hmtmp.get("repeatersign") == null ? "1"
											: (String) hmtmp.get("repeatersign");

									nobj.NodeToDoNotice = hmtmp.get("nodetodonotice") == null ? "0"
											: (String) hmtmp.get("nodetodonotice");

									nobj.NodeVicarSet = hmtmp.get("nodevicarset") == null ? "0"
											: (String) hmtmp.get("nodevicarset");

									nobj.NodeRecallSet = hmtmp.get("noderecallset") == null ? "0"
											: (String) hmtmp.get("noderecallset");

									nobj.NodeChangeSet = hmtmp.get("nodechangeset") == null ? "0"
											: (String) hmtmp.get("nodechangeset");

									nobj.NodeReturnBackSet = hmtmp
											.get("nodereturnbackset") == null ? "0"
											: (String) hmtmp.get("nodereturnbackset");

									nobj.NodeCallBackSet = hmtmp
											.get("nodecallbackset") == null ? "0"
											: (String) hmtmp.get("nodecallbackset");

									nobj.NodeUrgeSet = hmtmp.get("nodeurgeset") == null ? "0"
											: (String) hmtmp.get("nodeurgeset");
									// ----------会签-------------------
									nobj.NodeAssist = hmtmp.get("nodeassist") == null ? "0"
											: (String) hmtmp.get("nodeassist");
									nobj.NodeGather = hmtmp.get("nodegather") == null ? "0"
											: (String) hmtmp.get("nodegather");
									// Only the exact value "1" turns meetingsign on.
									if (hmtmp.get("meetingsign") != null
											&& hmtmp.get("meetingsign").equals("1")) {
										nobj.isMeetingSign = true;
									}

									nobj.NodeTimelimitNotification = hmtmp
											.get("nodetimelimitnotification") == null ? "0"
											: (String) hmtmp
													.get("nodetimelimitnotification");
									nobj.NodeDurationTime = (String) hmtmp
											.get("nodedurationtime");
									nobj.NodeTimelimitEfficient = (String) hmtmp
											.get("nodetimelimitefficient");
									nobj.NodeTimelimitRepeat = (String) hmtmp
											.get("nodetimelimitrepeat");
									nobj.NodeTimelimitRepeatTimes = (String) hmtmp
											.get("nodetimelimitrepeattimes");
									nobj.NodeAfterDuration = hmtmp
											.get("nodeafterduration") == null ? "0"
											: (String) hmtmp.get("nodeafterduration");
									// 节点超时扩展类
									nobj.OverDueExt = hmtmp.get("overdueext") == null ? ""
											: (String) hmtmp.get("overdueext");
									nobj.awoketype = (String) hmtmp.get("awoketype");
									// A missing or empty nodeweigh gives 0. Any other text must
									// parse as a float, and nodelevel must parse as an int.
									nobj.NodeWeigh = hmtmp.get("nodeweigh") == null ? 0.0f
											: (hmtmp.get("nodeweigh").toString()
													.equals("") ? 0.0f : Float
													.parseFloat((String) hmtmp
															.get("nodeweigh")));
									nobj.NodeLevel = hmtmp.get("nodelevel") == null ? 0
											: (hmtmp.get("nodelevel")
													.toString().equals("") ? 0
													: Integer
															.parseInt((String) hmtmp
																	.get("nodelevel")));
									nobj.ywxxpage = hmtmp.get("ywxxpage") == null ? ""
											: (String) hmtmp.get("ywxxpage");
									nobj.taskstrategy = hmtmp
											.get("taskstrategy") == null ? null
											: (String) hmtmp
													.get("taskstrategy");

									// 获得下一节点信息
									list2 = node.getChildren("route");
									// Routes are read in file order into the node's
									// hmNodeRouteProperty, keyed by route id, so a route id
									// repeated within a node keeps the last one.
									for (int k = 0; k < list2.size(); k++) {
										Element route = (Element) list2.get(k);
										String routeid = route.getAttributeValue("id");

										List list3 = route.getChildren("property");
										hmtmp = new HashMap();
										VO_wf_node_route_property nrobj = new VO_wf_node_route_property();
										for (int c = 0; c < list3.size(); c++) {
											Element property = (Element) list3
													.get(c);
											key = property.getAttributeValue("name");
											String value = property
													.getAttributeValue("value");
											hmtmp.put(key, value);

											// 为流程开发中使用的其他机构提供扩展基础信息
											if (key.startsWith("$ext_")) {
												nrobj.hmAppExtProperty.put(key
														.substring(5), value);
											}
										}

										nrobj.NodeID = nodeid;
										nrobj.WFID = wfid;

										nrobj.RouteID = routeid;
										nrobj.RouteName = (String) hmtmp
												.get("routename");
										// A missing condition becomes "", so the otherwise test
										// below never sees null.
										nrobj.RouteCondition = hmtmp
												.get("routecondition") == null ? ""
												: (String) hmtmp
														.get("routecondition");
										nrobj.RouteItemListIn = (String) hmtmp
												.get("routeitemlistin");
										nrobj.RouteItemContentIn = (String) hmtmp
												.get("routeitemcontentin");
										nrobj.ClassName = (String) hmtmp
												.get("classname");
										nrobj.Method = (String) hmtmp.get("method");
										nrobj.RouteRunscriptSign = hmtmp
												.get("routerunscriptsign") == null ? "0"
												: (String) hmtmp
														.get("routerunscriptsign");
										nrobj.RouteRunscript = hmtmp
												.get("routerunscript") == null ? ""
												: (String) hmtmp
														.get("routerunscript");
										// noderouternodeid is kept as given, or null if missing.
										// The second pass uses it to find the target node.
										nrobj.NodeRouterNodeID = (String) hmtmp
												.get("noderouternodeid");

										// The route whose condition is "@{otherwise}", in any
										// letter case, sets the node's default target. If several
										// match, the last one read wins.
										if (nrobj.RouteCondition
												.equalsIgnoreCase("@{otherwise}")) {
											nobj.DefaultNodeRouterNodeID = nrobj.NodeRouterNodeID;
										}

										// Every route of the start node "S" overwrites
										// WFFirstNodeDocID, so with several routes the last one
										// read is used. The flow must have a start node with at
										// least one route, because line 930 dereferences the node
										// found here.
										if (nobj.NodeType != null
												&& nobj.NodeType.equals("S")) {
											obj.WFFirstNodeDocID = nrobj.NodeRouterNodeID;
										}

										nrobj.AppSign = (String) hmtmp.get("appsign");
										nrobj.SPStatus = hmtmp.get("spstatus") == null ? "0"
												: (String) hmtmp.get("spstatus");

										// routeseq stays a string and defaults to "1" when missing
										// or empty.
										nrobj.RouteSeq = hmtmp.get("routeseq") == null ? "1"
												: (hmtmp.get("routeseq").toString()
														.equals("") ? "1"
														: (String) hmtmp
																.get("routeseq"));
										// Counted once per route element of an ordinary node.
										totalroute++;

										// hmWFNodeRouteCache is keyed by route id alone, and
										// hmWFNodeCache by node id alone. Ids repeated across
										// flows overwrite each other. hmWFNodeRouteCache is not
										// among the maps cleared at the start.
										nobj.hmNodeRouteProperty.put(nrobj.RouteID,
												nrobj);
										wfcache.hmWFNodeRouteCache.put(
												nrobj.RouteID, nrobj);
									}

									VO_wf_node_field_property nfobj;
									// ----------------field---------------------
									// ----------------hmNodeField-------------------
									list2 = node.getChildren("field");
									// Fields are keyed in hmNodeFieldProperty by node id and field
									// id, so a field id repeated within a node keeps the last
									// element.
									for (int k = 0; k < list2.size(); k++) {
										Element field = (Element) list2.get(k);
										nfobj = new VO_wf_node_field_property();
										nfobj.NodeID = nodeid;
										// Field keys combine node and field id, for example
										// "N2_amount", while action keys below use the action id
										// alone.
										nfobj.NodeFieldID = nodeid + "_"
												+ field.getAttributeValue("id");
										nfobj.WFID = wfid;
										nfobj.FieldControlType = field
												.getAttributeValue("type");
										nfobj.FieldID = field
												.getAttributeValue("id");
										nfobj.FieldName = field
												.getAttributeValue("name");
										nfobj.FieldCode = field
												.getAttributeValue("id");
										nfobj.FieldControl = field
												.getAttributeValue("control");
										nobj.hmNodeFieldProperty.put(
												nfobj.NodeFieldID, nfobj);
									}

									// --------------hmNodeAction-------------------
									list2 = node.getChildren("action");
									// getChildren returns an empty list when there are no actions,
									// so the size test only skips an empty loop.
									if (list2 != null && list2.size() > 0) {
										for (int k = 0; k < list2.size(); k++) {
											Element field = (Element) list2.get(k);
											nfobj = new VO_wf_node_field_property();
											nfobj.NodeID = nodeid;
											nfobj.NodeFieldID = field
													.getAttributeValue("id");
											nfobj.WFID = wfid;
											nfobj.FieldControlType = field
													.getAttributeValue("type");
											nfobj.FieldID = field
													.getAttributeValue("id");
											nfobj.FieldName = field
													.getAttributeValue("name");
											nfobj.FieldCode = field
													.getAttributeValue("id");
											nfobj.FieldControl = field
													.getAttributeValue("control");
											nobj.hmNodeActionProperty.put(
													nfobj.NodeFieldID, nfobj);
										}
									}
									/* _____________把 node_property 对象加入 WFCache 中 */
									wfcache.hmWFNodeCache.put(nodeid, nobj);

									// 流程所有外部节点放到流程对象的hmExNode中来
									if (nodetype != null && nodetype.equals("X")) {
										// External nodes ("X") are first collected by NodeSign.
										// They are rekeyed by SubWFID once all routes have been
										// walked.
										obj.hmExNode.put(nobj.NodeSign, nobj);
									}
								}
							}

							// 为各路由补充下一节点的属性
							for (int n = 0; n < nodeidList.size(); n++) {
								// Starts once every ordinary node of this flow is cached, so a
								// route may point to a node defined later in the file. The target
								// must be a cached ordinary node: a target that is a G node or an
								// unknown id gives null and a NullPointerException, which ends the
								// load.
								Map hmNodeRouteProperty = ((VO_wf_node_property) wfcache.hmWFNodeCache
										.get(nodeidList.get(n))).hmNodeRouteProperty;
								for (Iterator it = hmNodeRouteProperty.keySet()
										.iterator(); it.hasNext();) {
									String routeid = (String) it.next();
									VO_wf_node_route_property nrobj = (VO_wf_node_route_property) hmNodeRouteProperty
											.get(routeid);

									VO_wf_node_property nobj = (VO_wf_node_property) wfcache.hmWFNodeCache
											.get(nrobj.NodeRouterNodeID);
									// The target's type, name, user assignment rule, user list,
									// repeater sign and transact type are copied onto the route,
									// as they stand after the first pass.
									nrobj.NodeType = nobj.NodeType;
									nrobj.NodeName = nobj.NodeName;
									// 设置下一节点 人员分配规则
									nrobj.NodeUsersAssign = nobj.NodeUsersAssign;
									// 追加下一节点的用户列表
									nrobj.NodeUsersList = nobj.NodeUsersList;
									nrobj.RepeaterSign = nobj.RepeaterSign;
									nrobj.NodeTransactType = nobj.NodeTransactType;

									// 取下一节点是否是外部节点，如果是，后续本流程内就没有该节点了
									if (obj.hmExNode.containsKey(nobj.NodeSign)) {
										obj.hmExNode.remove(nobj.NodeSign);
									}
								}
							}

							// 处理外部节点，根据subwfid放入流程对象的hmExNode
							if (obj.hmExNode != null && obj.hmExNode.size() > 0) {
								// Up to here, hmExNode is keyed by NodeSign. Its values are copied
								// out, the map is cleared and each value is put back under its
								// SubWFID, so of two external nodes with the same SubWFID only the
								// one put last remains.
								List listEx = new ArrayList();
								for (Iterator it = obj.hmExNode.keySet().iterator(); it
										.hasNext();) {
									listEx.add(obj.hmExNode.get((String) it.next()));
								}
								obj.hmExNode.clear();

								for (int n = 0; n < listEx.size(); n++) {
									VO_wf_node_property nobj = (VO_wf_node_property) listEx
											.get(n);
									obj.hmExNode.put(nobj.SubWFID, nobj);
								}
							}

							// 处理第一个节点
							VO_wf_node_property nobj = (VO_wf_node_property) wfcache.hmWFNodeCache
									.get(obj.WFFirstNodeDocID);
							// The node reached from the start node's route is flagged as first.
							// The flag is set on the cached object itself, so callers reading
							// hmWFNodeCache see it.
							nobj.isFirstNode = true;

							// The flow joins hmWFCache only after all its parts are read. If a
							// file fails earlier, its nodes and routes already placed in the node
							// and route caches stay there without a flow entry.
							wfcache.hmWFCache.put(wfid, obj);
							// References to the parsed document are dropped so it can be collected
							// before the next file is read.
							wf = null;
							fl[i] = null;
							doc = null;
						} else {
							// A hung-up flow contributes nothing: no cache entries, no sign index,
							// no hmWFList entry and no timers.
							wf = null;
							fl[i] = null;
							doc = null;
						}
					} catch (Exception e) {
						WfLog.log(4, "【Error】加载流程文件："
								+ fl[i].getName() + "异常!");
						// Rethrowing ends the whole load at the first bad issue file. The cache is
						// left partly filled, the hmWFList pass and the formsets are not
						// processed, and reload is not reset.
						throw e;
					}
				}
			}

			// 重新处理所的版本的最新流程的属性配置信息到hmWFList中
			for (Iterator it = wfcache.hmWFList.keySet().iterator(); it
					.hasNext();) {
				// Runs after all files, when each hmWFList entry holds the highest wfid for its
				// name, and copies that version's settings into the entry. For example, with
				// versions 9 and 12 of one name, the entry gets flow 12's wfsign, wfver and the
				// rest.
				wfname = (String) it.next();
				HashMap hm = (HashMap) wfcache.hmWFList.get(wfname);
				wfid = (String) hm.get("wfid");
				VO_wf_whole_property obj = (VO_wf_whole_property) wfcache.hmWFCache
						.get(wfid);
				hm.put("wfname", wfname);
				hm.put("wfsign", obj.WFSign);

				hm.put("wfver", obj.WFVer);
				hm.put("wfappid", obj.WFAppID);
				hm.put("wfappname", obj.WFAppName);
				hm.put("wfmainformid", obj.WFMainFormID);
				hm.put("wfadmin", obj.WFAdmin);

				// readers and condition are stored as "" when null; the other values are copied as
				// they are.
				hm.put("wfreaders", obj.WFReaders == null ? "" : obj.WFReaders);

				hm.put("wfinitiators", obj.WFInitiators);

				hm.put("wfcondition", obj.WFCondition == null ? ""
						: obj.WFCondition);

				hm.put("author", obj.author);
				hm.put("orgid", obj.orgid);
				hm.put("sysid", obj.sysid);

			}
		}

		WfLog.log(2, "");
		// -----------------------------------处理表单扩展区配置信息 01开始
		urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\formset\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}
		// Formset files hold field and action settings per form, keyed by sign, form and node.
		// They are separate from the field lists inside the flows themselves.
		d = new File(urlpath);
		int formsetnum = 0;
		if (d.exists() && d.isDirectory()) {
			WfLog.log(2, "==============加载流程表单配置信息formset==============");
			File[] fl = d.listFiles();
			for (int i = 0; i < fl.length; i++) {
				Document doc;
				Element wf;
				String wfsign;
				String wfname;
				String formid;
				List list;
				Element node;
				String nodetype;
				String nodeid;
				String nodename;
				// Only .xml entries are read.
				if (fl[i].getName().endsWith(".xml")) {
					try {
						doc = builder.build(fl[i]);

						// A formset file may hold several wf elements, and each one counts once in
						// formsetnum.
						List wflist = doc.getRootElement().getChildren("wf");
						for (int w = 0; w < wflist.size(); w++) {
							formsetnum++;
							wf = (Element) wflist.get(w);
							// Formset wf elements carry wfsign and formid as attributes, not as
							// property children the way issue files do. These two values, plus the
							// node id, form the keys below.
							wfsign = wf.getAttributeValue("wfsign");
							wfname = wf.getAttributeValue("wfname");
							formid = wf.getAttributeValue("formid");
							list = wf.getChildren("node");
							for (int j = 0; j < list.size(); j++) {
								node = (Element) list.get(j);
								nodetype = node.getAttributeValue("type");
								nodeid = node.getAttributeValue("id");
								nodename = node.getAttributeValue("name");

								// ---------------hmNodeField---------------
								List list2 = node.getChildren("field");
								// A fresh map is built for each formset node, so the put below
								// replaces any earlier map under the same key rather than merging
								// with it.
								Map hmNodeFieldProperty = new HashMap();
								for (int k = 0; k < list2.size(); k++) {
									Element field = (Element) list2.get(k);
									// 表单字段为"${ALL}"时,添加该表单所有字段
									String fieldid = field
											.getAttributeValue("id");
									// "${ALL}" expands to every field FormIPM returns for formid,
									// each with type "F" and the control given on the ${ALL}
									// element.
									if (fieldid != null
											&& fieldid.equals("${ALL}")) {
										String control = field
												.getAttributeValue("control");
										// The list is cast to ArrayList and walked in its own
										// order. Its fields go into the same map as explicit
										// fields, so a later field element with the same id
										// replaces the expanded one.
										ArrayList al = (ArrayList) FormFactory
												.getInstance().getFormClass(
														"com.obmerex.echain.forms.FormIPM")
												.getFormWithField(formid);
										for (int n = 0; n < al.size(); n++) {
											FormFieldModel ffm = (FormFieldModel) al
													.get(n);
											fieldid = ffm.getId();
											VO_wf_node_field_property nfobj = new VO_wf_node_field_property();
											nfobj.NodeID = nodeid;
											nfobj.NodeFieldID = nodeid + "_"
													+ fieldid;
											nfobj.FieldControlType = "F";
											nfobj.FieldID = fieldid;
											nfobj.FieldName = ffm.getName();
											nfobj.FieldCode = fieldid;
											nfobj.FieldControl = control;

											hmNodeFieldProperty.put(
													nfobj.NodeFieldID, nfobj);
										}
									} else {
										// An explicit field keeps the type given on its element.
										VO_wf_node_field_property nfobj = new VO_wf_node_field_property();
										nfobj.NodeID = nodeid;
										nfobj.NodeFieldID = nodeid + "_"
												+ fieldid;
										nfobj.FieldControlType = field
												.getAttributeValue("type");
										nfobj.FieldID = fieldid;
										nfobj.FieldName = field
												.getAttributeValue("name");
										nfobj.FieldCode = fieldid;
										nfobj.FieldControl = field
												.getAttributeValue("control");

										hmNodeFieldProperty.put(
												nfobj.NodeFieldID, nfobj);
									}

								}
								// The key is wfsign, formid and node id joined by "__", for
								// example "S1__F1__N2". A later file or wf with the same three
								// values replaces the earlier map.
								wfcache.hmFormFieldSets.put(wfsign + "__"
										+ formid + "__" + nodeid,
										hmNodeFieldProperty);

								// --------------hmNodeAction-------------------
								list2 = node.getChildren("action");
								// Actions are keyed by action id alone, as in the issue loaders,
								// and stored under the same sign, form and node key as the fields.
								Map hmNodeActionProperty = new HashMap();
								for (int k = 0; k < list2.size(); k++) {
									Element field = (Element) list2.get(k);
									String actionid = field
											.getAttributeValue("id");
									VO_wf_node_field_property nfobj = new VO_wf_node_field_property();
									nfobj.NodeID = nodeid;
									nfobj.NodeFieldID = actionid;
									nfobj.FieldControlType = field
											.getAttributeValue("type");
									nfobj.FieldID = actionid;
									nfobj.FieldName = field
											.getAttributeValue("name");
									nfobj.FieldCode = actionid;
									nfobj.FieldControl = field
											.getAttributeValue("control");
									hmNodeActionProperty.put(nfobj.NodeFieldID,
											nfobj);
								}
								wfcache.hmFormActionSets.put(wfsign + "__"
										+ formid + "__" + nodeid,
										hmNodeActionProperty);

							}
						}
					} catch (Exception ex) {
						// A failing formset file is only logged and printed, and the loop moves on
						// to the next file. Entries that file put into the maps before failing
						// stay, and formsetnum still counts the wf elements read from it so far.
						WfLog.log(4, "============加载"
								+ fl[i].getName() + "配置文件时异常，信息如下：============");
						ex.printStackTrace();
					}
				}
			}
			WfLog.log(2, "========加载流程表单配置信息formset完成，共加载" + formsetnum
					+ "条表单配置信息=========");
		}
		// -----------------------------------处理表单扩展区配置信息 01结束

		wfcache.reload = false;

		// Besides the counts, the summary includes the elapsed milliseconds. The formset count
		// appears only in the log.
		String str = "加载流程缓存信息完毕，共扫描"
				+ allwf
				+ "条流程信息;有效加载"
				+ totalwf
				+ "条流程;"
				+ totalnode
				+ "条节点信息;"
				+ totalroute
				+ "条路由信息;耗时:"
				+ (System.currentTimeMillis() - dst) + "毫秒";

		WfLog.log(2, "");
		WfLog.log(2, "【eChain_engine_wfcache_loadData】" + str);
		// The figure is the drop in free memory since the start of the load, in KB.
		WfLog.log(2, "加载流称缓存占用内存空间大约："
				+ ((currMemory - Runtime.getRuntime().freeMemory()) / 1024)
				+ "K");
		Runtime.getRuntime().gc();
		return str;
	}

	/**
	 * This runs the wrapped node script through JCIEval on every timer period.
	 */
	class runScriptTimerTask extends TimerTask {
		/**
		 * Complete method source, with the node script wrapped as the body of invoke(EVO obj).
		 */
		String strScript;

		/**
		 * The EVO built at load time, handed to every run.
		 */
		EVO evo;

		/**
		 * As a non-static inner class, each task also keeps a reference to the WfModelIMP_XML
		 * instance that scheduled it.
		 */
		public runScriptTimerTask(String str, EVO vo) {
			this.strScript = str;
			this.evo = vo;
		}

		/**
		 * Exceptions are caught here because an exception escaping a TimerTask stops its Timer
		 * thread, which would end every later run of this global node.
		 */
		public void run() {
			try {
				// The same source and the same EVO go to JCIEval on every period.
				JCIEval.getInstance().invoke(this.strScript, this.evo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This calls the configured class and method through Reflector on every timer period.
	 */
	class dynamicInvokeTimerTask extends TimerTask {
		/**
		 * The class name from the G node's classname property, as written.
		 */
		String strClassName;

		/**
		 * Taken from the method property and passed on as it is; null if the node has none.
		 */
		String strMethod;

		EVO evo;

		public dynamicInvokeTimerTask(String ClassName, String Method, EVO vo) {
			this.strClassName = ClassName;
			this.strMethod = Method;
			this.evo = vo;
		}

		/**
		 * Any exception is printed and not rethrown, so the Timer keeps firing on the next period.
		 */
		public void run() {
			try {
				// Reflector receives the same EVO on every period.
				Reflector.dynamicInvoke(this.strClassName, this.strMethod,
						this.evo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This reloads a single flow from processes/issue/<wfid>.xml. The old cache entry is removed
	 * first, so when the file does not exist the method returns an empty VO_wf_whole_property and
	 * the flow is no longer in hmWFCache.
	 */
	public VO_wf_whole_property parseModel(WFCache wfcache, String wfid)
			throws Exception {
		// Only the flow entry is removed up front. The flow's earlier nodes and routes stay in
		// hmWFNodeCache and hmWFNodeRouteCache until entries with the same ids replace them.
		if (wfcache.hmWFCache.containsKey(wfid)) {
			wfcache.hmWFCache.remove(wfid);
		}
		// This flow's timers are cancelled before parsing, because its G nodes are scheduled again
		// below. Timers of other flows keep running.
		cancelGlobalTimers(wfid);
		WfLog.log(2, "加载流程缓存，流称ID:" + wfid);
		VO_wf_whole_property obj = new VO_wf_whole_property();

		List list;
		int j;
		HashMap hmtmp;
		Element node;
		String nodeid;
		String nodename;
		String nodetype;
		List list2;
		VO_wf_node_property nobj;
		Element route;
		String routeid;
		List list3;
		VO_wf_node_route_property nrobj;
		Element variable;
		Element flowappext;
		String key;
		String value;
		StringTokenizer st;
		String s;
		List nodeidList = new ArrayList();// 全部节点ID
		String wfid2 = null;

		SAXBuilder builder = new SAXBuilder();

		String urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\" + wfid + ".xml";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		File d = new File(urlpath);
		// The path is checked before the existence test, so a wfid that leads outside
		// processes/issue throws even when no such file exists. By then the flow entry and its
		// timers are already gone.
		checkInDir(d, WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\");
		// A missing file returns the empty object, and the old entry has already been removed.
		if (d.exists()) {
			Document doc = builder.build(d);
			Element wf = doc.getRootElement().getChild("wf");
			String wfname = wf.getAttributeValue("name");
			String wfstatus = wf.getAttributeValue("status");

			// Only status null or "A" registers the flow in hmWFList and the sign index. A flow
			// hung up with "U" is still parsed and put into hmWFCache below.
			if (wfstatus == null || wfstatus.equals("A")) {
				if (wfcache.hmWFList.get(wfname) == null) {
					HashMap hm = new HashMap();
					hm.put("wfid", wfid);
					hm.put("wfname", wfname);
					wfcache.hmWFList.put(wfname, hm);
				} else {
					HashMap hm = (HashMap) wfcache.hmWFList.get(wfname);
					wfid2 = (String) hm.get("wfid");
					// Both ids must parse as int, as in the full load. A non-numeric one throws
					// here, after the old flow entry and timers are gone.
					if (Integer.parseInt(wfid) > Integer.parseInt(wfid2)) {
						hm.put("wfid", wfid);
					}
				}
			}

			list = wf.getChildren("property");
			hmtmp = new HashMap();
			for (j = 0; j < list.size(); j++) {
				Element property = (Element) list.get(j);
				key = property.getAttributeValue("name");
				value = property.getAttributeValue("value");
				hmtmp.put(key, value);

				// 为流程开发中使用的其他机构提供扩展基础信息
				if (key.startsWith("$ext_")) {
					obj.hmAppExtProperty.put(key.substring(5), value);
				}
			}
			// 流程签章为空处理
			String wfsign = hmtmp.get("wfsign") == null ? "" : (String) hmtmp
					.get("wfsign");

			// Like hmWFList, the sign index is updated only for a flow with status null or "A", so
			// a hung-up flow reloaded here is not added under its sign.
			if (wfstatus == null || wfstatus.equals("A")) {
				wfcache.hmWFSign2WFID.put(wfsign, wfid);
			}

			obj.WFID = wfid;
			obj.WFName = wfname;
			obj.WFSign = wfsign;
			obj.WFType = hmtmp.get("wftype") == null ? "0" : (hmtmp.get(
					"wftype").toString().equals("") ? "0" : (String) hmtmp
					.get("wftype"));
			obj.WFStatus = wfstatus;

			// Unlike parseAllModel, wfver and wfadmin get no defaults here ("V0001", "U.admin").
			// Here overdueext and ywxxpage are not read at the flow level.
			obj.WFVer = (String) hmtmp.get("wfver");
			obj.WFAppID = hmtmp.get("wfappid") == null ? "echaindefault"
					: (String) hmtmp.get("wfappid");
			obj.WFAppName = (String) hmtmp.get("wfappname");
			obj.WFMainFormID = hmtmp.get("wfmainformid") == null ? "echaindefault"
					: (String) hmtmp.get("wfmainformid");

			obj.WFMainFormFileds = hmtmp.get("wfmainformfileds") == null ? ""
					: ((String) hmtmp.get("wfmainformfileds")).trim();
			// wfadmin stays null when missing.
			obj.WFAdmin = (String) hmtmp.get("wfadmin");
			// find wfreaders
			obj.WFReaders = hmtmp.get("wfreaders") == null ? "" : ((String) hmtmp
					.get("wfreaders")).trim();

			obj.WFInitiators = hmtmp.get("wfinitiators") == null ? "0"
					: (String) hmtmp.get("wfinitiators");
			// find wfcondition
			obj.WFCondition = hmtmp.get("wfcondition") == null ? "" : ((String) hmtmp
					.get("wfcondition")).trim();

			obj.WFTimelimitNotification = hmtmp.get("wftimelimitnotification") == null ? "0"
					: (String) hmtmp.get("wftimelimitnotification");
			obj.WFDurationTime = (String) hmtmp.get("wfdurationtime");
			obj.WFTimelimitEfficient = (String) hmtmp.get("wftimelimitefficient");
			obj.WFTimelimitRepeat = (String) hmtmp.get("wftimelimitrepeat");
			obj.WFTimelimitRepeatTimes = hmtmp.get("wftimelimitrepeattimes") == null ? "0"
					: (String) hmtmp.get("wftimelimitrepeattimes");

			obj.overduetreat = hmtmp.get("overduetreat") == null ? "0"
					: (String) hmtmp.get("overduetreat");

			obj.WFAgent = hmtmp.get("wfagent") == null ? "0" : (String) hmtmp
					.get("wfagent");
			obj.WFChange = hmtmp.get("wfchange") == null ? "0" : (String) hmtmp
					.get("wfchange");
			obj.WFAgain = hmtmp.get("wfagain") == null ? "0" : (String) hmtmp
					.get("wfagain");
			obj.WFRecall = hmtmp.get("wfrecall") == null ? "0" : (String) hmtmp
					.get("wfrecall");
			obj.WFReturnBack = hmtmp.get("wfreturnback") == null ? "0"
					: (String) hmtmp.get("wfreturnback");
			obj.WFHangup = hmtmp.get("wfhangup") == null ? "0" : (String) hmtmp
					.get("wfhangup");
			obj.WFWake = hmtmp.get("wfwake") == null ? "0" : (String) hmtmp
					.get("wfwake");
			obj.WFJump = hmtmp.get("wfjump") == null ? "0" : (String) hmtmp
					.get("wfjump");
			obj.WFUrge = hmtmp.get("wfurge") == null ? "0" : (String) hmtmp
					.get("wfurge");

			obj.DelAfterEnd = hmtmp.get("delafterend") == null ? "0"
					: (String) hmtmp.get("delafterend");
			obj.ReadersAfterEnd = hmtmp.get("readersafterend") == null ? "0"
					: (String) hmtmp.get("readersafterend");
			obj.WFCreateTime = (String) hmtmp.get("wfcreatetime");
			obj.WFEditTime = (String) hmtmp.get("wfedittime");
			obj.WFIN = (String) hmtmp.get("wfin");
			obj.WFOUT = (String) hmtmp.get("wfout");
			obj.author = (String) hmtmp.get("author");
			obj.depid = (String) hmtmp.get("depid");
			obj.orgid = (String) hmtmp.get("orgid");
			obj.sysid = (String) hmtmp.get("sysid");
			obj.ver = (String) hmtmp.get("ver");
			// 确认当前流程是否需要全局默认自定义类
			obj.appextclass = hmtmp.get("appextclass") == null ? WfPropertyManager
					.getInstance().appextclass
					: (hmtmp.get("appextclass").toString().equals("") ? WfPropertyManager
							.getInstance().appextclass
							: (String) hmtmp.get("appextclass"));

			// ----------------------processVar-------------------
			variable = wf.getChild("variable");
			// Variables, flowappext and txtExtwlitem are read exactly as in parseAllModel.
			list = variable.getChildren("property");
			for (j = 0; j < list.size(); j++) {
				Element property = (Element) list.get(j);
				obj.hmWFVar.put(property.getAttributeValue("id"), property
						.getAttributeValue("value"));
				if (property.getAttributeValue("empcontextmap") != null
						&& !property.getAttributeValue("empcontextmap").equals(
								"")) {
					obj.hmWFVarEMPContextMap.put(property
							.getAttributeValue("empcontextmap"), property
							.getAttributeValue("id"));
				}
			}

			flowappext = wf.getChild("flowappext");
			list = flowappext.getChildren("property");
			for (j = 0; j < list.size(); j++) {
				Element property = (Element) list.get(j);
				key = property.getAttributeValue("name");
				value = property.getAttributeValue("value");
				obj.hmFlowAppExt.put(key, value);

				// 待办列表扩展项，格式为 key|value;key|value
				if (key != null && key.equals("txtExtwlitem") && value != null
						&& value.length() > 1) {
					st = new StringTokenizer(value, ";");
					while (st.hasMoreElements()) {
						s = (String) st.nextElement();
						key = s.substring(0, s.indexOf("|"));
						value = s.substring(s.indexOf("|") + 1, s.length());
						obj.hmWorkListItem.put(key, value);
					}
				}
			}

			// -----------------node-----------------------
			list = wf.getChildren("node");
			for (j = 0; j < list.size(); j++) {
				node = (Element) list.get(j);
				nodetype = node.getAttributeValue("type");
				// 全局节点处理
				if (nodetype != null && nodetype.equals("G")) {
					list2 = node.getChildren("property");
					hmtmp = new HashMap();
					for (int k = 0; k < list2.size(); k++) {
						Element property = (Element) list2.get(k);
						hmtmp.put(property.getAttributeValue("name"), property
								.getAttributeValue("value"));
					}

					if (hmtmp.get("noderunscript") != null
							&& hmtmp.get("noderunscript").toString().length() > 1) {
						String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj){"
								+ (String) hmtmp.get("noderunscript") + "}";
						long perio = DatetimeUtils
								.convertLongTime((String) hmtmp
										.get("nodetimelimitrepeat"));
						// 参数设置
						EVO vo = new EVO();
						vo.setWFID(wfid);
						vo.setWFName(wfname);
						vo.setCurrentUserID("admin");
						vo.setJobName("全局自动节点触发流程___"
								+ new Date().toLocaleString());
						vo.setOrgid(wf.getAttributeValue("orgid"));
						vo.setSysid(wf.getAttributeValue("sysid"));
						newGlobalTimer(wfid).schedule(new runScriptTimerTask(
								NodeRunscriptBody, vo), 0, perio);

					} else if (hmtmp.get("classname") != null
							&& hmtmp.get("classname").toString().length() > 1) {

						long perio = DatetimeUtils
								.convertLongTime((String) hmtmp
										.get("nodetimelimitrepeat"));

						// 参数设置
						EVO vo = new EVO();
						vo.setWFID(wfid);
						vo.setWFName(wfname);
						vo.setCurrentUserID("admin");
						vo.setOrgid(wf.getAttributeValue("orgid"));
						vo.setSysid(wf.getAttributeValue("sysid"));
						newGlobalTimer(wfid).schedule(new dynamicInvokeTimerTask(
								(String) hmtmp.get("classname"),
								(String) hmtmp.get("method"), vo), 0, perio);
					}
				} else {
					nodeid = node.getAttributeValue("id");
					obj.nodeList.add(nodeid);// add nodeid
					nodename = node.getAttributeValue("name");
					nodeidList.add(nodeid);

					list2 = node.getChildren("property");
					hmtmp = new HashMap();
					// Each node setting read here uses the same default as in parseAllModel.
					nobj = new VO_wf_node_property();
					for (int k = 0; k < list2.size(); k++) {
						Element property = (Element) list2.get(k);
						key = property.getAttributeValue("name");
						value = property.getAttributeValue("value");
						hmtmp.put(key, value);

						// 为流程开发中使用的其他机构提供扩展基础信息
						if (key.startsWith("$ext_")) {
							nobj.hmAppExtProperty.put(key.substring(5), value);
						}
					}

					nobj.WFID = wfid;
					nobj.WFName = wfname;
					nobj.WFSign = wfsign;
					nobj.NodeID = nodeid;
					nobj.NodeType = (String) hmtmp.get("nodetype");
					nobj.NodeName = nodename;
					nobj.NodeDescription = (String) hmtmp.get("nodedescription");

					nobj.NodeSign = hmtmp.get("nodesign") == null ? ""
							: ((String) hmtmp.get("nodesign")).trim();
					if (nobj.NodeSign != null && nobj.NodeSign.length() > 0) {
						obj.hmNodeSign2ID.put(nobj.NodeSign, nodeid);
					}

					nobj.NodeFormID = (String) hmtmp.get("nodeformid");

					nobj.NodeRouterType = hmtmp.get("noderoutertype") == null ? "0"
							: (String) hmtmp.get("noderoutertype");
					nobj.NodePowerControl = (String) hmtmp.get("nodepowercontrol");
					nobj.NodeItemListIn = (String) hmtmp.get("nodeitemlistin");
					nobj.NodeItemContentIn = (String) hmtmp.get("nodeitemcontentin");
					nobj.ClassName = (String) hmtmp.get("classname");
					nobj.Method = (String) hmtmp.get("method");
					nobj.NodeRunscriptSign = (String) hmtmp.get("noderunscriptsign");
					nobj.NodeRunscript = hmtmp.get("noderunscript") == null ? ""
							: ((String) hmtmp.get("noderunscript")).trim();
					nobj.NodeReturnReceiptScope = hmtmp.get("nodereturnreceiptscope") == null ? "0"
							: (String) hmtmp.get("nodereturnreceiptscope");
					nobj.NodeUseSubWF = hmtmp.get("nodeusesubwf") == null ? "0"
							: (String) hmtmp.get("nodeusesubwf");
					nobj.SubWFID = (String) hmtmp.get("subwfid");

					nobj.NodeFreeFlowSign = hmtmp.get("nodefreeflowsign") == null ? "0"
							: (String) hmtmp.get("nodefreeflowsign");
					nobj.NodeAnnounceSet = hmtmp.get("nodeannounceset") == null ? "0"
							: (String) hmtmp.get("nodeannounceset");
					nobj.NodeAnnounceUser = hmtmp.get("nodeannounceuser") == null ? ""
							: ((String) hmtmp.get("nodeannounceuser")).trim();
					nobj.NodeTransactType = hmtmp.get("nodetransacttype") == null ? "1"
							: (String) hmtmp.get("nodetransacttype");
					nobj.NodeTransferCondition = hmtmp.get("nodetransfercondition") == null ? ""
							: ((String) hmtmp.get("nodetransfercondition")).trim();

					nobj.NodeEditControl = hmtmp.get("nodeeditcontrol") == null ? "0"
							: (String) hmtmp.get("nodeeditcontrol");
					nobj.NodeReadersControl = hmtmp.get("nodereaderscontrol") == null ? "0"
							: (String) hmtmp.get("nodereaderscontrol");
					nobj.NodeReadersList = hmtmp.get("nodereaderslist") == null ? ""
							: ((String) hmtmp.get("nodereaderslist")).trim();
					nobj.NodeUsersAssign = hmtmp.get("nodeusersassign") == null ? "0"
							: (String) hmtmp.get("nodeusersassign");
					nobj.NodeUsersList = hmtmp.get("nodeuserslist") == null ? ""
							: (hmtmp.get("nodeuserslist").toString().equals("") ? ""
									: ((String) hmtmp.get("nodeuserslist"))
											.trim());
					nobj.NodeUsersCompute = hmtmp.get("nodeuserscompute") == null ? "0"
							: (String) hmtmp.get("nodeuserscompute");
					nobj.RepeaterSign = hmtmp.get("repeatersign") == null ? "1"
							: (String) hmtmp.get("repeatersign");

					nobj.NodeToDoNotice = hmtmp.get("nodetodonotice") == null ? "0"
							: (String) hmtmp.get("nodetodonotice");
					nobj.NodeVicarSet = hmtmp.get("nodevicarset") == null ? "0"
							: (String) hmtmp.get("nodevicarset");
					nobj.NodeRecallSet = hmtmp.get("noderecallset") == null ? "0"
							: (String) hmtmp.get("noderecallset");
					nobj.NodeChangeSet = hmtmp.get("nodechangeset") == null ? "0"
							: (String) hmtmp.get("nodechangeset");
					nobj.NodeReturnBackSet = hmtmp.get("nodereturnbackset") == null ? "0"
							: (String) hmtmp.get("nodereturnbackset");
					nobj.NodeCallBackSet = hmtmp.get("nodecallbackset") == null ? "0"
							: (String) hmtmp.get("nodecallbackset");
					nobj.NodeUrgeSet = hmtmp.get("nodeurgeset") == null ? "0"
							: (String) hmtmp.get("nodeurgeset");
					// ----------会签-------------------
					nobj.NodeAssist = hmtmp.get("nodeassist") == null ? "0"
							: (String) hmtmp.get("nodeassist");
					nobj.NodeGather = hmtmp.get("nodegather") == null ? "0"
							: (String) hmtmp.get("nodegather");
					if (hmtmp.get("meetingsign") != null
							&& hmtmp.get("meetingsign").equals("1")) {
						nobj.isMeetingSign = true;
					}

					nobj.NodeTimelimitNotification = hmtmp
							.get("nodetimelimitnotification") == null ? "0"
							: (String) hmtmp.get("nodetimelimitnotification");
					nobj.NodeDurationTime = (String) hmtmp.get("nodedurationtime");
					nobj.NodeTimelimitEfficient = (String) hmtmp
							.get("nodetimelimitefficient");
					nobj.NodeTimelimitRepeat = (String) hmtmp
							.get("nodetimelimitrepeat");
					nobj.NodeTimelimitRepeatTimes = (String) hmtmp
							.get("nodetimelimitrepeattimes");
					nobj.NodeAfterDuration = hmtmp.get("nodeafterduration") == null ? "0"
							: (String) hmtmp.get("nodeafterduration");
					// 节点超时扩展类
					nobj.OverDueExt = hmtmp.get("overdueext") == null ? ""
							: (String) hmtmp.get("overdueext");
					nobj.awoketype = (String) hmtmp.get("awoketype");

					nobj.NodeWeigh = hmtmp.get("nodeweigh") == null ? 0.0f
							: (hmtmp.get("nodeweigh").toString().equals("") ? 0.0f
									: Float.parseFloat((String) hmtmp
											.get("nodeweigh")));
					nobj.NodeLevel = hmtmp.get("nodelevel") == null ? 0
							: (hmtmp.get("nodelevel").toString().equals("") ? 0
									: Integer.parseInt((String) hmtmp
											.get("nodelevel")));
					nobj.taskstrategy = hmtmp.get("taskstrategy") == null ? null
							: (String) hmtmp.get("taskstrategy");

					// 获得下一节点信息
					list2 = node.getChildren("route");
					// Routes follow the full load, including the otherwise rule and the start-node
					// rule.
					for (int k = 0; k < list2.size(); k++) {
						route = (Element) list2.get(k);
						routeid = route.getAttributeValue("id");

						list3 = route.getChildren("property");
						hmtmp = new HashMap();
						nrobj = new VO_wf_node_route_property();
						for (int c = 0; c < list3.size(); c++) {
							Element property = (Element) list3.get(c);
							key = property.getAttributeValue("name");
							value = property.getAttributeValue("value");
							hmtmp.put(key, value);

							// 为流程开发中使用的其他机构提供扩展基础信息
							if (key.startsWith("$ext_")) {
								nrobj.hmAppExtProperty.put(key.substring(5),
										value);
							}
						}

						nrobj.NodeID = nodeid;
						nrobj.WFID = wfid;

						nrobj.RouteID = routeid;
						nrobj.RouteName = (String) hmtmp.get("routename");
						nrobj.RouteCondition = hmtmp.get("routecondition") == null ? ""
								: (String) hmtmp.get("routecondition");
						nrobj.RouteItemListIn = (String) hmtmp.get("routeitemlistin");
						nrobj.RouteItemContentIn = (String) hmtmp
								.get("routeitemcontentin");
						nrobj.ClassName = (String) hmtmp.get("classname");
						nrobj.Method = (String) hmtmp.get("method");

						nrobj.RouteRunscriptSign = hmtmp.get("routerunscriptsign") == null ? "0"
								: (String) hmtmp.get("routerunscriptsign");
						nrobj.RouteRunscript = hmtmp.get("routerunscript") == null ? ""
								: (String) hmtmp.get("routerunscript");

						nrobj.NodeRouterNodeID = (String) hmtmp
								.get("noderouternodeid");

						if (nrobj.RouteCondition.equalsIgnoreCase("@{otherwise}")) {
							nobj.DefaultNodeRouterNodeID = nrobj.NodeRouterNodeID;
						}

						if (nobj.NodeType != null && nobj.NodeType.equals("S")) {
							obj.WFFirstNodeDocID = nrobj.NodeRouterNodeID;
						}

						nrobj.AppSign = (String) hmtmp.get("appsign");
						nrobj.SPStatus = hmtmp.get("spstatus") == null ? "0"
								: (String) hmtmp.get("spstatus");

						nrobj.RouteSeq = hmtmp.get("routeseq") == null ? "1"
								: (hmtmp.get("routeseq").toString().equals("") ? "1"
										: (String) hmtmp.get("routeseq"));

						nobj.hmNodeRouteProperty.put(nrobj.RouteID, nrobj);
						// Routes go into the shared route cache keyed by route id alone, replacing
						// any earlier route with that id.
						wfcache.hmWFNodeRouteCache.put(nrobj.RouteID, nrobj);
					}

					VO_wf_node_field_property nfobj;
					// ----------------field---------------------
					// ----------------hmNodeField-------------------
					list2 = node.getChildren("field");
					for (int k = 0; k < list2.size(); k++) {
						Element field = (Element) list2.get(k);
						nfobj = new VO_wf_node_field_property();
						nfobj.NodeID = nodeid;
						nfobj.NodeFieldID = nodeid + "_"
								+ field.getAttributeValue("id");
						nfobj.WFID = wfid;
						nfobj.FieldControlType = field.getAttributeValue("type");
						nfobj.FieldID = field.getAttributeValue("id");
						nfobj.FieldName = field.getAttributeValue("name");
						nfobj.FieldCode = field.getAttributeValue("id");
						nfobj.FieldControl = field.getAttributeValue("control");
						nobj.hmNodeFieldProperty.put(nfobj.NodeFieldID, nfobj);
					}

					// --------------hmNodeAction-------------------
					list2 = node.getChildren("action");
					if (list2 != null && list2.size() > 0) {
						for (int k = 0; k < list2.size(); k++) {
							Element field = (Element) list2.get(k);
							nfobj = new VO_wf_node_field_property();
							nfobj.NodeID = nodeid;
							nfobj.NodeFieldID = field.getAttributeValue("id");
							nfobj.WFID = wfid;
							nfobj.FieldControlType = field
									.getAttributeValue("type");
							nfobj.FieldID = field.getAttributeValue("id");
							nfobj.FieldName = field.getAttributeValue("name");
							nfobj.FieldCode = field.getAttributeValue("id");
							nfobj.FieldControl = field
									.getAttributeValue("control");
							nobj.hmNodeActionProperty.put(nfobj.NodeFieldID,
									nfobj);
						}
					}
					/* _____________把 node_property 对象加入 WFCache 中 */
					wfcache.hmWFNodeCache.put(nodeid, nobj);

					// 流程所有外部节点放到流程对象的hmExNode中来
					if (nodetype != null && nodetype.equals("X")) {
						obj.hmExNode.put(nobj.NodeSign, nobj);
					}
				}
			}

			// 为各路由补充下一节点的属性
			for (int n = 0; n < nodeidList.size(); n++) {
				// The same second pass as the full load: each route target must be an ordinary
				// node that is now in hmWFNodeCache.
				Map hmNodeRouteProperty = ((VO_wf_node_property) wfcache.hmWFNodeCache
						.get(nodeidList.get(n))).hmNodeRouteProperty;
				for (Iterator it = hmNodeRouteProperty.keySet().iterator(); it
						.hasNext();) {
					String routeid1 = (String) it.next();
					VO_wf_node_route_property nrobj1 = (VO_wf_node_route_property) hmNodeRouteProperty
							.get(routeid1);

					nobj = (VO_wf_node_property) wfcache.hmWFNodeCache
							.get(nrobj1.NodeRouterNodeID);
					nrobj1.NodeType = nobj.NodeType;
					nrobj1.NodeName = nobj.NodeName;

					// 设置下一节点 人员分配规则
					nrobj1.NodeUsersAssign = nobj.NodeUsersAssign;

					nrobj1.NodeUsersList = nobj.NodeUsersList;// 追加下一节点的用户列表
					nrobj1.RepeaterSign = nobj.RepeaterSign;
					nrobj1.NodeTransactType = nobj.NodeTransactType;

					// 取下一节点是否是外部节点，如果是，后续本流程内就没有该节点了
					if (obj.hmExNode.containsKey(nobj.NodeSign)) {
						obj.hmExNode.remove(nobj.NodeSign);
					}
				}
			}

			// 处理外部节点，根据subwfid放入流程对象的hmExNode
			if (obj.hmExNode != null && obj.hmExNode.size() > 0) {
				// External nodes that no route targets are rekeyed by SubWFID, as in the full
				// load.
				List listEx = new ArrayList();
				for (Iterator it = obj.hmExNode.keySet().iterator(); it
						.hasNext();) {
					listEx.add(obj.hmExNode.get((String) it.next()));
				}
				obj.hmExNode.clear();

				for (int n = 0; n < listEx.size(); n++) {
					nobj = (VO_wf_node_property) listEx.get(n);
					obj.hmExNode.put(nobj.SubWFID, nobj);
				}
			}

			// 处理第一个节点
			nobj = (VO_wf_node_property) wfcache.hmWFNodeCache
					.get(obj.WFFirstNodeDocID);
			// The start node's target is flagged as first on its cached node object.
			nobj.isFirstNode = true;

			wfcache.hmWFCache.put(wfid, obj);

			// hm is null when the flow was not registered above, for example a "U" flow with no
			// other version of the same name.
			HashMap hm = (HashMap) wfcache.hmWFList.get(wfname);
			if (hm != null) {
				hm.put("wfname", wfname);
				hm.put("wfsign", obj.WFSign);
				hm.put("wfver", obj.WFVer);
				hm.put("wfappid", obj.WFAppID);
				hm.put("wfappname", obj.WFAppName);
				hm.put("wfmainformid", obj.WFMainFormID);
				hm.put("wfadmin", obj.WFAdmin);
				hm.put("wfreaders", obj.WFReaders == null ? "" : obj.WFReaders);
				hm.put("wfinitiators", obj.WFInitiators);
				hm.put("wfcondition", obj.WFCondition == null ? "" : obj.WFCondition);
				hm.put("author", obj.author);
				hm.put("orgid", obj.orgid);
				hm.put("sysid", obj.sysid);
			}

		}

		// Returns the new object. When the file existed, this is also the object now held in
		// hmWFCache.
		return obj;
	}

	/**
	 * This rewrites the issue file with status "U" so the next full load skips the flow. The cache
	 * is not changed here, and the file must exist or build() throws.
	 */
	public boolean hangupModel(WFCache wfcache, String wfid) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		String urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\" + wfid + ".xml";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		File file = new File(urlpath);
		// The check runs before build, so a wfid outside processes/issue is refused before the
		// file is read or rewritten.
		checkInDir(file, WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\");
		Document doc = builder.build(file);
		Element wf = doc.getRootElement().getChild("wf");
		// Only the status attribute changes; every property, node, route and field is written back
		// as parsed.
		wf.setAttribute("status", "U");

		// Pretty format is used here, while generatorModel writes raw format with NORMALIZE text.
		Format format = Format.getPrettyFormat();
		format.setIndent("   ");
		format.setExpandEmptyElements(true);
		// 获取文件的默认编码以便在输出的时候按该编码输出
		Properties sysProp = new Properties(System.getProperties());
		String sysFileEncoding = sysProp.getProperty("file.encoding");
		format.setEncoding(sysFileEncoding);
		XMLOutputter outputter = new XMLOutputter(format);
		// The document is fully in memory before FileWriter truncates the same file. A failure
		// during output leaves the file partly written.
		FileWriter writer = new FileWriter(file);

		try {
			outputter.output(doc, writer);
		} finally {
			writer.close();
		}
		return true;
	}

	/**
	 * This removes the issue xml, design .ecs and flowview .png for wfid. Each path is checked
	 * against its own directory before deletion, and missing files are passed over. The cache is
	 * not changed here.
	 */
	public void deleteModel(WFCache wfcache, String wfid) throws Exception {
		// Directory paths are built with backslashes and converted on "/" platforms, the same way
		// checkInDir converts its dir argument.
		String urlpathIssue = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpathIssue = urlpathIssue.replaceAll("\\\\", "/");
		}

		String urlpathDesign = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\design\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpathDesign = urlpathDesign.replaceAll("\\\\", "/");
		}

		String urlpathFlowview = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\flowview\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpathFlowview = urlpathFlowview.replaceAll("\\\\", "/");
		}

		WfLog.log(2, "===>deleting wfid=" + wfid);

		File d = new File(urlpathIssue + wfid + ".xml");
		// Each file is checked against its own directory right before its own delete. A failed
		// check throws, so the files not yet handled are skipped.
		checkInDir(d, urlpathIssue);
		if (d.exists() && d.isFile()) {
			// The result of delete is ignored, so a file that cannot be removed is passed over
			// silently.
			d.delete();
		}

		d = new File(urlpathDesign + wfid + ".ecs");
		checkInDir(d, urlpathDesign);
		if (d.exists() && d.isFile()) {
			d.delete();
		}

		d = new File(urlpathFlowview + wfid + ".png");
		checkInDir(d, urlpathFlowview);
		if (d.exists() && d.isFile()) {
			d.delete();
		}
	}

	/**
	 * This deletes every entry in the issue, design and flowview directories. File.delete does not
	 * remove a directory that still has contents. The cache is not changed here.
	 */
	public void clearAllModel(WFCache wfcache) throws Exception {
		String urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\issue\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		File d = new File(urlpath);
		if (d.exists() && d.isDirectory()) {
			File[] fl = d.listFiles();
			for (int i = 0; i < fl.length; i++) {
				// Every entry is deleted regardless of extension, with no checkInDir, and the
				// results of delete are ignored.
				fl[i].delete();
			}
		}

		urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\design\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		d = new File(urlpath);
		if (d.exists() && d.isDirectory()) {
			File[] fl = d.listFiles();
			for (int i = 0; i < fl.length; i++) {
				// The design directory is emptied the same way.
				fl[i].delete();
			}
		}

		urlpath = WfPropertyManager.getInstance().echainstudiopath
				+ "processes\\flowview\\";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/")) {
			urlpath = urlpath.replaceAll("\\\\", "/");
		}

		d = new File(urlpath);
		if (d.exists() && d.isDirectory()) {
			File[] fl = d.listFiles();
			for (int i = 0; i < fl.length; i++) {
				// The flowview directory is emptied the same way as well.
				fl[i].delete();
			}
		}
	}

}
