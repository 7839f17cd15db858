/*
 * Publishes workflow definitions under processes/issue and loads them back into a WFCache, kept in
 * memory or, when WFCache.useCache is set, pushed through its *4Redis methods. generatorModel
 * turns nested maps into a wfs/wf document that parseAllModel (all issue and formset files) and
 * parseModel (one wfid) read back into flow, node, route, field and action objects. Each load
 * first stores each non-G node in the node cache, then lets each route copy details of its target
 * node from there. Type "G" nodes start repeating timers kept per wfid in wfTimers, which loads
 * cancel first; hangupModel, deleteModel and clearAllModel only rewrite or delete files.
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
import com.yucheng.cmis.cache.CacheClient;

import java.io.File;
import java.io.FileOutputStream;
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
 * @todo XML文件方式管理流程发布信息<br>
 * 管理员流程发布时，将流程配置信息保存到processes/issue目录下<br>
 * 加载流程时，到该目录下读取所有发布的流程信息<br>
 */
public class WfModelIMP_XML implements WfModelIF {

    /**
     * 取得流程目录下的文件，文件须位于该目录内
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        // The name is appended with no separator of its own, so the folder must already end with
        // one. Every caller passes a folder ending in a backslash, which the rewrite below turns
        // into "/" where that is the separator.
        String path = folder + name;
        // On systems whose separator is "/", the configured folder is built with backslashes, so
        // both strings are rewritten the same way before resolving. Example:
        // "studio/processes\issue\" plus "7.xml" becomes "studio/processes/issue/7.xml".
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/")) {
            folder = folder.replaceAll("\\\\","/");
            path = path.replaceAll("\\\\","/");
        }
        // Both this file and the base folder are made canonical against the same working
        // directory, so a relative echainstudiopath still compares consistently.
        File file = new File(path);
        // The trailing separator keeps out a sibling folder with the same prefix. With base
        // "/s/issue/", the path "/s/issue2/7.xml" fails the check even though it starts with
        // "/s/issue".
        String base = new File(folder).getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." segments and symbolic links, so a name such as
        // "../design/7.xml" ends up outside the folder and is refused here, before any caller
        // reads, writes or deletes. The file itself need not exist for this check.
        if(!file.getCanonicalPath().startsWith(base)) {
            // Callers declare throws Exception and do not catch this, so a refused name ends the
            // whole call at the point where fileInFolder is reached.
            throw new IOException("Process file outside folder: " + path);
        }
        return file;
    }

    /** Timers of global nodes, kept per wfid so a later load can cancel them. */
    private static final Map wfTimers = new HashMap();

    /**
     * Static and synchronized, so it locks on the class, as cancelTimers does; a timer can't be
     * registered while a cancellation is walking the map. Two G nodes in flow "7" leave a list of
     * two timers under key "7".
     */
    private static synchronized Timer newTimer(String wfid) {
        // The timer's thread starts here, before the task is scheduled. If schedule then throws
        // for a bad period, this timer is already in the list and is cancelled by the next load of
        // its flow or of all flows.
        Timer timer = new Timer();
        List timers = (List)wfTimers.get(wfid);
        if(timers==null) {
            timers = new ArrayList();
            wfTimers.put(wfid, timers);
        }
        timers.add(timer);
        return timer;
    }

    /** Cancels the timers of one wfid, or of all flows when wfid is null. */
    private static synchronized void cancelTimers(String wfid) {
        // With wfid null every key matches; with a wfid only that key's list is cancelled and the
        // other flows' timers keep running.
        Iterator it = wfTimers.keySet().iterator();
        while(it.hasNext()) {
            Object key = it.next();
            if(wfid==null || wfid.equals(key)) {
                List timers = (List)wfTimers.get(key);
                for(int i=0;i<timers.size();i++) ((Timer)timers.get(i)).cancel();
                // Removing through the iterator lets the map shrink while it is walked; calling
                // wfTimers.remove(key) here would make the next it.next() throw
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * @see com.obmerex.echain.workflow.model.WfModelIF#generatorModel(java.lang.String, java.util.Map);
     */
    public boolean generatorModel(String wfid, Map tm)throws Exception {
        
            //wfid:流程编号,默认取主表名;tm:串在一起的map集合文件,
            String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\"+wfid+".xml";
        	// urlpath is built the same way fileInFolder builds its path, so after the rewrite it
        	// names the same file the check resolves.
        	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        		urlpath = urlpath.replaceAll("\\\\","/");
            WfLog.log(2, "调用issueFlow()发布流程，urlpath:"+urlpath);
    		// A wfid that resolves outside processes/issue throws here, before any earlier file is
    		// removed.
    		File file = fileInFolder(WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\", wfid+".xml");
    		if(file.exists() && file.isFile()){
    			// Any published file for this wfid is removed first. The new document fully
    			// replaces it, and its status is reset to "A" even if it had been hung up.
    			file.delete();
    			// urlpath matches the path fileInFolder resolved, so the write below still goes to
    			// processes/issue/<wfid>.xml.
    			file = new File(urlpath);
    		}

    		// The root holds one wf element; both loaders call getChild("wf") and read only the
    		// first, so an issue file describes exactly one flow.
    		Document doc = new Document(new Element("wfs"));    		
    		Element wf = new Element("wf");
    		// parseAllModel takes the flow id from this attribute, not from the file name, while
    		// parseModel uses the wfid it is called with.
    		wf.setAttribute("id",wfid);
    		// Status "A" marks an active flow. hangupModel rewrites it to "U", which parseAllModel
    		// skips and parseModel keeps out of the name list.
    		wf.setAttribute("status","A");
    		
    		//tm的组装
    		//flowMap
    		String sKey,sValue;
    		// One property variable is reused for every element built below; each iteration
    		// assigns a new Element before adding it.
    		Element property;

    		// tm must carry flowMap, varList, flowExtMap, nodeTatolMap, routeTatolMap and
    		// fieldTatolMap; a missing one fails with a NullPointerException. routeTatolMap and
    		// fieldTatolMap need an entry for every node id in nodeTatolMap, while actionTatolMap
    		// may lack one.
    		HashMap flowMap = (HashMap)tm.get("flowMap");
    		// HashMap iteration order is unspecified, so property elements appear in no fixed
    		// order. The loaders read them into a map, where order matters only if a name repeats:
    		// the later one wins.
    		for (Iterator it = flowMap.keySet().iterator();it.hasNext();) {
    			sKey = (String)it.next();
    			sValue = (String)flowMap.get(sKey);
    			// wfname, orgid and sysid also become attributes of the wf element. The attribute
    			// takes the value before the fill substitution below, while the property element
    			// gets the substituted text.
    			if(sKey!=null && sKey.equals("wfname")) {
    				wf.setAttribute("name",sValue);
    			}else if(sKey!=null && sKey.equals("orgid")) {
    				wf.setAttribute("orgid",sValue);
    			}
    			else if(sKey!=null && sKey.equals("sysid")) {
    				wf.setAttribute("sysid",sValue);
    			}
    			// Values that start with "return @fill(" are passed through Fill.getFillTxt and
    			// the result is stored instead. The same rule applies to the flowappext, node and
    			// route maps.
    			if(sValue!=null && sValue.startsWith("return @fill(")){
    				sValue = Fill.getFillTxt(sValue);
    			}
    			property = new Element("property");
    			property.setAttribute("name",sKey);
    			property.setAttribute("value",sValue);
    			wf.addContent(property);
    		}
    		//variable
    		HashMap varMap;
    		// Each list entry is a map read for the keys id, name, type, value and empcontextmap;
    		// other keys are not written.
    		List varList = (List)tm.get("varList");
    		Element variable = new Element("variable");
    		// The variable element is added even when the list is empty. Both loaders call
    		// getChildren on getChild("variable") without a null check, so a file lacking it fails
    		// to load.
    		for(int i=0;i<varList.size();i++) {
    			varMap = (HashMap)varList.get(i);
    			property = new Element("property");
    			property.setAttribute("id",(String)varMap.get("id"));
    			property.setAttribute("name",(String)varMap.get("name"));
    			property.setAttribute("type",(String)varMap.get("type"));
    			// A null value or the literal text "null" is written as an empty string. The
    			// loader maps empcontextmap only when it is non-empty, so such a variable gets no
    			// context mapping.
    			property.setAttribute("value", (varMap.get("value")==null)?"":"null".equals(varMap.get("value").toString())?"":varMap.get("value").toString());
    			property.setAttribute("empcontextmap", (varMap.get("empcontextmap")==null)?"":"null".equals(varMap.get("empcontextmap").toString())?"":varMap.get("empcontextmap").toString());

    			variable.addContent(property);
    		}
    		wf.addContent(variable);
    		
    		//flowappext
    		varMap = (HashMap)tm.get("flowExtMap");
    		// flowappext is written even when flowExtMap is empty, for the same reason as
    		// variable: the loaders call getChildren on it unconditionally.
    		Element flowappext = new Element("flowappext");
    		for (Iterator it = varMap.keySet().iterator();it.hasNext();) {
    			sKey = (String)it.next();
    			sValue = (String)varMap.get(sKey);
    			if(sValue!=null && sValue.startsWith("return @fill(")){
    				sValue = Fill.getFillTxt(sValue);
    			}
    			property = new Element("property");
    			property.setAttribute("name",sKey);
    			property.setAttribute("value",sValue);
    			flowappext.addContent(property);
    		}
    		wf.addContent(flowappext);
    		
    		//node,route,field,action
    		HashMap nodeTatolMap = (HashMap)tm.get("nodeTatolMap");
    		HashMap routeTatolMap = (HashMap)tm.get("routeTatolMap");
    		HashMap fieldTatolMap = (HashMap)tm.get("fieldTatolMap");
    		HashMap actionTatolMap = (HashMap)tm.get("actionTatolMap");
    		HashMap nodeMap;
    		HashMap routeMapT,routeMap;
    		HashMap fieldMapT,fieldMap;
    		Iterator itN,itR,itF;
    		// Each key of nodeTatolMap becomes one node element. Route, field and action maps are
    		// looked up with the same key, which is how they end up nested inside the right node.
    		for (Iterator it = nodeTatolMap.keySet().iterator();it.hasNext();) {
    			String nodeid = (String)it.next();
    			Element node = new Element("node");
    			node.setAttribute("id",nodeid);

    			nodeMap = (HashMap)nodeTatolMap.get(nodeid);    			
        		for (itN = nodeMap.keySet().iterator();itN.hasNext();) {
        			sKey = (String)itN.next();
        			sValue = (String)nodeMap.get(sKey);
        			// nodename and nodetype become the name and type attributes the loader reads.
        			// Type "G" and type "X" change how the node is loaded.
        			if(sKey!=null && sKey.equals("nodename")) {
        				node.setAttribute("name",sValue);
        			}
        			else if(sKey!=null && sKey.equals("nodetype")){
        				// A property element is still added below for nodename and nodetype,
        				// because every key is. The loaders take the node's NodeType from that
        				// property but decide G and X handling from this attribute.
        				node.setAttribute("type",sValue);
        			}
        			if(sValue!=null && sValue.startsWith("return @fill(")){
        				sValue = Fill.getFillTxt(sValue);
        			}
        			property = new Element("property");
        			property.setAttribute("name",sKey);
        			property.setAttribute("value",sValue);
        			node.addContent(property);
        		}

        		//route
        		routeMapT = (HashMap)routeTatolMap.get(nodeid);
        		// routeMapT maps route id to that route's property map; every route is written as
        		// a child of its source node.
        		for (itR = routeMapT.keySet().iterator();itR.hasNext();) {
        			String routeid = (String)itR.next();
        			Element route = new Element("route");
        			route.setAttribute("id",routeid);

        			routeMap = (HashMap)routeMapT.get(routeid);    			
            		for (itN = routeMap.keySet().iterator();itN.hasNext();) {
            			sKey = (String)itN.next();
            			sValue = (String)routeMap.get(sKey);
            			if(sValue!=null && sValue.startsWith("return @fill(")){
            				sValue = Fill.getFillTxt(sValue);
            			}
            			property = new Element("property");
            			property.setAttribute("name",sKey);
            			property.setAttribute("value",sValue);
            			route.addContent(property);
            		}
            		node.addContent(route);
        		}

        		//field
        		fieldMapT = (HashMap)fieldTatolMap.get(nodeid);
        		// Only code, name, type and control are copied from each field map. Any other
        		// entry is dropped, and the map key itself is never written.
        		for (itF = fieldMapT.keySet().iterator();itF.hasNext();) {
        			String fieldid = (String)itF.next();
        			Element field = new Element("field");

        			fieldMap = (HashMap)fieldMapT.get(fieldid);    			
        			// The field's id attribute comes from its "code" entry, not from the map key.
        			// The loader adds the node-id prefix.
        			field.setAttribute("id", (String)fieldMap.get("code"));
        			field.setAttribute("name",(String)fieldMap.get("name"));
        			field.setAttribute("type",(String)fieldMap.get("type"));
        			field.setAttribute("control",(String)fieldMap.get("control"));

        			node.addContent(field);
        		}

        		//action
        		fieldMapT = actionTatolMap==null ? null : (HashMap)actionTatolMap.get(nodeid);
        		if(fieldMapT!=null && fieldMapT.size()>0) {
        			for (itF = fieldMapT.keySet().iterator();itF.hasNext();) {
        				String fieldid = (String)itF.next();
        				Element field = new Element("action");

        				fieldMap = (HashMap)fieldMapT.get(fieldid);    			
        				field.setAttribute("id", (String)fieldMap.get("code"));
        				field.setAttribute("name",(String)fieldMap.get("name"));
        				// Actions are always written with type "A", whatever the source map holds.
        				field.setAttribute("type","A");
        				field.setAttribute("control",(String)fieldMap.get("control"));

        				node.addContent(field);
        			}
        		}

    			// The node is attached after its routes, fields and actions, so each node element
    			// carries its own subtree in the file.
    			wf.addContent(node);
    		}
        
    		/*获得xml编码格式*/
    		WfLog.log(2, "处理doc完毕，输出到xml文件中，xml编码格式为："+WfPropertyManager.getInstance().xmlencoding);
    		// wf joins the root only after every child is built, so an exception while building
    		// leaves the file untouched apart from the earlier deletion.
    		doc.getRootElement().addContent(wf);

    		// 输出格式：缩进、展开空元素、规范化文本
			
    		Format format = Format.getRawFormat();
    		format.setIndent("   ");
    		format.setExpandEmptyElements(true);
    		format.setTextMode(Format.TextMode.NORMALIZE);
    		Properties sysEncoding=new Properties(System.getProperties());
    		String sysFileEncoding = WfPropertyManager.getInstance().xmlencoding;
    		WfLog.log(2, "sysFileEncoding="+sysFileEncoding);
    		// The configured encoding both goes into the XML declaration and encodes the written
    		// bytes. The loaders' SAXBuilder reads the declaration, so the file is read back with
    		// the same encoding.
    		format.setEncoding(sysFileEncoding);
    		

			XMLOutputter outputter = new XMLOutputter(format);
    		// FileOutputStream creates the file or truncates it. The finally block closes the
    		// stream whether or not output throws.
    		FileOutputStream writer = new FileOutputStream(file);
    		try {
    			outputter.output(doc, writer);
    		} finally {
    			writer.close();
    		}
    		
    		// The method either returns true here or throws; no path returns false.
    		return true;
    }

    /**
     * @see com.obmerex.echain.workflow.model.WfModelIF#parseAllModel(com.obmerex.echain.workflow.cache.WFCache);
     */
    public String parseAllModel(WFCache wfcache)throws Exception {
    	// Full reload: stop every timer, clear the caches, load each active issue file, fill the
    	// name list, then load formset files.
    	WfLog.log(2, "【eChain_engine_wfcache_loadData】开始加载流程缓存信息");
		///////////////////////////////////////////////////
		//////////////流程引擎正常加载用//////////////////
		///////////////////////////////////////////////////
		
    		Runtime.getRuntime().gc();
    		long currMemory = Runtime.getRuntime().freeMemory();
    		long dst = System.currentTimeMillis();
    		// All timers stop before the caches are cleared, so tasks of flows that no longer
    		// exist or are now hung up do not keep running.
    		cancelTimers(null);
		
			//缓存模式，清空缓存
			if(WFCache.useCache){
				CacheClient.deleteByKey("WF:WFCACHE:HMWFCACHE");
				CacheClient.deleteByKey("WF:WFCACHE:HMWFNODECACHE");
				CacheClient.deleteByKey("WF:WFCACHE:HMWFLIST");
				CacheClient.deleteByKey("WF:WFCACHE:HMFORMFIELDSETS");
				CacheClient.deleteByKey("WF:WFCACHE:HMFORMACTIONSETS");
				CacheClient.deleteByKey("WF:WFCACHE:HMWFSIGN2WFID");
				
			}
			else{//非缓存模式，直接清除
				wfcache.getHmWFCache().clear();
				wfcache.getHmWFNodeCache().clear();
				wfcache.getWFList().clear();
				wfcache.getHmFormFieldSets().clear();
				wfcache.getHmFormActionSets().clear();
				wfcache.getHmWFSign2WFID().clear();
			}
			
			// allwf, totalwf, totalnode and totalroute only feed the summary string this method
			// returns and logs.
			int allwf = 0;
    		int totalwf = 0;
    		int totalnode = 0;
    		int totalroute = 0;
			
			// One builder is reused for every issue file and every formset file read below.
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are disabled, so a declaration in a process
			// file that points at another file or a URL is not resolved.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\";
        	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        		urlpath = urlpath.replaceAll("\\\\","/");
        	
        	WfLog.log(2, "流程发布文件路径："+urlpath);
        	File d = new File(urlpath);
        	// A missing issue folder is not an error: no flows load and the formset section still
        	// runs.
        	if(d.exists() && d.isDirectory()) {
        		// listFiles returns files in no fixed order. The name list does not depend on it,
        		// because it keeps the largest id, but which flow wins a node id shared across
        		// flows does.
        		File fl[] = d.listFiles();
        		for(int i=0; i < fl.length;i++) {
        			// Only names ending in ".xml" are read; anything else in the folder is ignored
        			// and not counted.
        			if(fl[i].getName().endsWith(".xml")) {
        				// allwf counts every .xml file scanned, hung-up ones included; totalwf
        				// counts only flows actually loaded.
        				allwf++;
        				// Progress dots go to standard output, not to WfLog.
        				System.out.print(".");
        				// One progress dot per file, with a log line after every 100.
        				if(allwf%100==0) WfLog.log(2, "");
        				
        				
        				// The catch below rethrows, so one bad issue file aborts the rest of the
        				// load, leaving the caches partly filled and wfcache.reload unchanged.
        				try{
        					
        					long perio;
         					VO_wf_whole_property obj;
         					VO_wf_node_property nobj;
         					VO_wf_node_route_property nrobj;
         					VO_wf_node_field_property nfobj;
         					
    						List list;
    						HashMap hmtmp;
    						String wfid,wfname;
    						
        					Document doc = builder.build(fl[i]);
        					// getChild returns null when no wf element exists, and the next line
        					// then throws a NullPointerException, which the catch logs and
        					// rethrows.
        					Element wf = doc.getRootElement().getChild("wf");
        					wfid = wf.getAttributeValue("id");
        					wfname = wf.getAttributeValue("name");
        					String wfstatus = wf.getAttributeValue("status");
        					// A flow hung up with status "U" is skipped entirely: no list entry,
        					// no sign mapping, no cache entry.
        					if(wfstatus!=null && wfstatus.equals("U")) {
        						continue;
        					}

        					totalwf++;
        					// WFList is keyed by flow name, so several published versions share
        					// one entry. That entry keeps the numerically largest wfid: for "12"
        					// and "9" it keeps "12", where a text comparison would keep "9". Every
        					// version is still cached under its own wfid further down.
        					if(wfcache.getWFList().get(wfname)==null) {
        						HashMap hm = new HashMap();
        						hm.put("wfid",wfid);
        						hm.put("wfname",wfname);
        						if(WFCache.useCache){
        							wfcache.putHmWFList4Redis(wfname, hm);
        						} else{      
        							wfcache.getWFList().put(wfname,hm);        							
        						}
        					}
        					else {
        						HashMap hm = (HashMap)wfcache.getWFList().get(wfname);
        						String wfid2 = (String)hm.get("wfid");
        						// wfid must parse as an int. Otherwise NumberFormatException
        						// aborts the whole load through the catch below.
        						if(Integer.parseInt(wfid)>Integer.parseInt(wfid2)){
									hm.put("wfid", wfid);
        						}									
        					}

        					//obj
        					list = wf.getChildren("property");
        					// All wf-level properties go into hmtmp first; the fields of obj are
        					// then filled from it with per-property defaults.
        					hmtmp = new HashMap();
        					obj = new VO_wf_whole_property();
        					for(int j=0;j<list.size();j++){
        						Element property = (Element)list.get(j);
        						String key = property.getAttributeValue("name");
        						String value = property.getAttributeValue("value");
        						hmtmp.put(key,value);

        						//app ext
        						if(key.startsWith("$ext_")) {
        							// The five-character prefix is stripped, so "$ext_color" is
        							// stored under "color". A property with no name attribute
        							// makes key null and startsWith throws, aborting the load.
        							obj.hmAppExtProperty.put(key.substring(5),value);
        						}
        					}
        					//sign
        					String wfsign = (hmtmp.get("wfsign")==null)?"":(String)hmtmp.get("wfsign");
        					if(WFCache.useCache){
	        					wfcache.putHmWFSign2WFID4Redis(wfsign, wfid);
        					} else{
        						wfcache.getHmWFSign2WFID().put(wfsign,wfid);
        					} 
        					obj.WFID = wfid;
        					obj.WFName = wfname;
        					obj.WFSign = wfsign;
        					// Missing properties fall back to fixed defaults; wftype also falls
        					// back to "0" when empty.
        					obj.WFType = (hmtmp.get("wftype")==null)?"0":(hmtmp.get("wftype").toString().equals(""))?"0":(String)hmtmp.get("wftype");
        					obj.WFStatus = wfstatus;
        					// Defaults vary per property: mostly "0" for switches, "" for lists
        					// and conditions, and fixed values such as "V0001", "echaindefault"
        					// and "U.admin". Properties given no fallback stay null.
        					obj.WFVer = (hmtmp.get("wfver")==null)?"V0001":(String)hmtmp.get("wfver");
        					obj.WFAppID = (hmtmp.get("wfappid")==null)?"echaindefault":(String)hmtmp.get("wfappid");
        					obj.WFAppName = (String)hmtmp.get("wfappname");
        					obj.WFMainFormID = (hmtmp.get("wfmainformid")==null)?"echaindefault":(String)hmtmp.get("wfmainformid");
        					// Trimming applies only to some text properties; the others keep
        					// surrounding spaces as written in the file.
        					obj.WFMainFormFileds = (hmtmp.get("wfmainformfileds")==null)?"":((String)hmtmp.get("wfmainformfileds")).trim();
        					obj.WFAdmin = (hmtmp.get("wfadmin")==null)?"U.admin":(String)hmtmp.get("wfadmin");
        					obj.WFReaders = (hmtmp.get("wfreaders")==null)?"":((String)hmtmp.get("wfreaders")).trim();
        					obj.WFInitiators = (hmtmp.get("wfinitiators")==null)?"0":(String)hmtmp.get("wfinitiators");
        					obj.WFCondition = (hmtmp.get("wfcondition")==null)?"":((String)hmtmp.get("wfcondition")).trim();
        					obj.WFTimelimitNotification = (hmtmp.get("wftimelimitnotification")==null)?"0":(String)hmtmp.get("wftimelimitnotification");
        					obj.WFDurationTime = (String)hmtmp.get("wfdurationtime");
        					obj.WFTimelimitEfficient = (String)hmtmp.get("wftimelimitefficient");
        					obj.WFTimelimitRepeat = (String)hmtmp.get("wftimelimitrepeat");
        					// The key is read exactly as spelled here. A file that stores the
        					// count under any other name gets "0".
        					obj.WFTimelimitRepeatTimes = (hmtmp.get("wfrimelimitrepeattimes")==null)?"0":(String)hmtmp.get("wfrimelimitrepeattimes");
        					obj.overduetreat = (hmtmp.get("overduetreat")==null)?"0":(String)hmtmp.get("overduetreat");
        					obj.overdueext = (hmtmp.get("overdueext")==null)?"":(String)hmtmp.get("overdueext");
        					obj.WFAgent = (hmtmp.get("wfagent")==null)?"0":(String)hmtmp.get("wfagent");
        					obj.WFChange = (hmtmp.get("wfchange")==null)?"0":(String)hmtmp.get("wfchange");
        					obj.WFAgain = (hmtmp.get("wfagain")==null)?"0":(String)hmtmp.get("wfagain");
        					obj.WFRecall = (hmtmp.get("wfrecall")==null)?"0":(String)hmtmp.get("wfrecall");
        					obj.WFReturnBack = (hmtmp.get("wfreturnback")==null)?"0":(String)hmtmp.get("wfreturnback");
        					obj.WFHangup = (hmtmp.get("wfhangup")==null)?"0":(String)hmtmp.get("wfhangup");
        					obj.WFWake = (hmtmp.get("wfwake")==null)?"0":(String)hmtmp.get("wfwake");
        					obj.WFJump = (hmtmp.get("wfjump")==null)?"0":(String)hmtmp.get("wfjump");
        					obj.WFUrge = (hmtmp.get("wfurge")==null)?"0":(String)hmtmp.get("wfurge");
        					obj.DelAfterEnd = (hmtmp.get("delafterend")==null)?"0":(String)hmtmp.get("delafterend");
        					obj.ReadersAfterEnd = (hmtmp.get("readersafterend")==null)?"0":(String)hmtmp.get("readersafterend");
        					obj.WFCreateTime = (String)hmtmp.get("wfcreatetime");
        					obj.WFEditTime = (String)hmtmp.get("wfedittime");
        					obj.WFIN = (String)hmtmp.get("wfin");
        					obj.WFOUT = (String)hmtmp.get("wfout");
        					obj.author = (String)hmtmp.get("author");
        					obj.depid = (String)hmtmp.get("depid");
        					obj.orgid = (String)hmtmp.get("orgid");
        					obj.sysid = (String)hmtmp.get("sysid");
        					obj.ver = (String)hmtmp.get("ver");

        					// A missing or empty appextclass falls back to the appextclass
        					// configured in WfPropertyManager.
        					obj.appextclass = (hmtmp.get("appextclass")==null)?WfPropertyManager.getInstance().appextclass:
        						(hmtmp.get("appextclass").toString().equals("")?WfPropertyManager.getInstance().appextclass:(String)hmtmp.get("appextclass"));
        					
        					//wf variables
        					Element variable = wf.getChild("variable");
        					list = variable.getChildren("property");        			
        					for(int j=0;j<list.size();j++){
        						Element property = (Element)list.get(j);
        						// hmWFVar maps variable id to its default value; a value written
        						// as "" by generatorModel stays "".
        						obj.hmWFVar.put(property.getAttributeValue("id"),property.getAttributeValue("value"));
        						if(property.getAttributeValue("empcontextmap")!=null && !property.getAttributeValue("empcontextmap").equals("")){
        							// The context map runs the other way: a variable "v1" with
        							// empcontextmap "custName" gives the entry "custName" to "v1",
        							// so two variables with the same empcontextmap keep only the
        							// later id.
        							obj.hmWFVarEMPContextMap.put(property.getAttributeValue("empcontextmap"),property.getAttributeValue("id"));
        						}
        					}

        					//flowappext
        					Element flowappext = wf.getChild("flowappext");
        					list = flowappext.getChildren("property");        			
        					for(int j=0;j<list.size();j++){
        						Element property = (Element)list.get(j);
        						String key = property.getAttributeValue("name");
        						String value = property.getAttributeValue("value");
        						// The raw value is always stored, including the txtExtwlitem entry
        						// itself, before it is also split into work-list items.
        						obj.hmFlowAppExt.put(key,value);
        						//加载工作清单配置项
        						if(key!=null && key.equals("txtExtwlitem") && value!=null && value.length()>1) {
        							// The value is split on ";" and each token at its first "|":
        							// "k1|Title;k2|Date" gives k1 to "Title" and k2 to "Date", and
        							// "a|b|c" gives a to "b|c". A token without "|" makes
        							// substring throw and aborts the load.
        							StringTokenizer st = new StringTokenizer(value,";");
        							while(st.hasMoreElements()) {
        								String s = (String)st.nextElement();
        								key = s.substring(0,s.indexOf("|"));
        								value = s.substring(s.indexOf("|")+1,s.length());
        								obj.hmWorkListItem.put(key,value);
        							}
        						}
        					}


        					//node
        					List nodeidList = new ArrayList();
        					list = wf.getChildren("node");
        					for(int j=0;j<list.size();j++){
        						Element node = (Element)list.get(j);
        						// totalnode counts every node element, G nodes included, while
        						// only non-G nodes are cached.
        						totalnode++;
        						String nodetype = node.getAttributeValue("type");

        						//G with runscript means global node
        						if(nodetype!=null && nodetype.equals("G")) {
        							// A G node's properties go only into hmtmp for scheduling; the
        							// node is never cached and never enters nodeList.
        							List list2 = node.getChildren("property");
        							hmtmp = new HashMap();
        							for(int k=0;k<list2.size();k++){
        								Element property = (Element)list2.get(k);
        								hmtmp.put(property.getAttributeValue("name"),property.getAttributeValue("value"));
        							}
        							// A script takes precedence over classname. Both must be
        							// longer than one character, so a single-character value
        							// counts as absent.
        							if(hmtmp.get("noderunscript")!=null && hmtmp.get("noderunscript").toString().length()>1) {
        								// The script becomes the body of an invoke method, so
        								// script code refers to the EVO as obj.
        								String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj){"+(String)hmtmp.get("noderunscript")+"}";
        								// Timer uses the converted period as milliseconds, and it
        								// must be positive. Timer.schedule throws
        								// IllegalArgumentException for a period of zero or less,
        								// which aborts the load.
        								perio = DatetimeUtils.convertLongTime((String)hmtmp.get("nodetimelimitrepeat"));
        								EVO vo = new EVO();
        								vo.setWFID(wfid);
        								vo.setWFName(wfname);
        								// The task runs as user "admin" with the orgid and sysid
        								// attributes of the wf element.
        								vo.setCurrentUserID("admin");
        								// The job name carries the load time, so every run of this
        								// timer reports the same name.
        								vo.setJobName("全局自动节点触发流程___"+new Date().toLocaleString());
        								vo.setOrgid(wf.getAttributeValue("orgid"));
        								vo.setSysid(wf.getAttributeValue("sysid"));
        								// Each load creates a new Timer with its own non-daemon
        								// thread and runs the task at once (delay 0). Timers
        								// started by an earlier load were cancelled when this
        								// load began.
        								newTimer(wfid).schedule(new runScriptTimerTask(NodeRunscriptBody,vo), 0,perio);
        							}
        							else if(hmtmp.get("classname")!=null && hmtmp.get("classname").toString().length()>1) {
        								perio = DatetimeUtils.convertLongTime((String)hmtmp.get("nodetimelimitrepeat"));
        								EVO vo = new EVO();
        								vo.setWFID(wfid);
        								vo.setWFName(wfname);
        								vo.setCurrentUserID("admin");
        								vo.setOrgid(wf.getAttributeValue("orgid"));
        								vo.setSysid(wf.getAttributeValue("sysid"));
        								newTimer(wfid).schedule(new dynamicInvokeTimerTask((String)hmtmp.get("classname"),(String)hmtmp.get("method"),vo), 0,perio);
        							}
        						}
        						else {
	        						// Non-G nodes are built fully here, stored in the node cache,
	        						// and finished by the route pass after the loop.
	        						String nodeid = node.getAttributeValue("id");
	        						// Only nodes that are not type "G" enter nodeList and
	        						// nodeidList; the second pass below walks nodeidList.
	        						obj.nodeList.add(nodeid);
	        						String nodename = node.getAttributeValue("name");
	        						nodeidList.add(nodeid);
	
	        						List list2 = node.getChildren("property");
	        						hmtmp = new HashMap();
	        						nobj = new VO_wf_node_property();
	        						for(int k=0;k<list2.size();k++){
	        							Element property = (Element)list2.get(k);
	        							String key = property.getAttributeValue("name");
	        							String value = property.getAttributeValue("value");
	        							hmtmp.put(key,value);
	        							//app ext
	        							if(key.startsWith("$ext_")) {
	        								nobj.hmAppExtProperty.put(key.substring(5),value);
	        							}
	        						}
	        						nobj.WFID = wfid;
	        						nobj.WFName = wfname;
	        						nobj.WFSign = wfsign;
	
	        						nobj.NodeID = nodeid;
	        						// NodeType comes from the nodetype property element, while the
	        						// G and X checks above and below use the type attribute.
	        						nobj.NodeType = (String)hmtmp.get("nodetype");
	        						nobj.NodeName = nodename;
	        						nobj.NodeDescription = (String)hmtmp.get("nodedescription");
	        						nobj.NodeSign = (hmtmp.get("nodesign")==null)?"":((String)hmtmp.get("nodesign")).trim();
	        						// Only nodes with a non-empty sign are reachable through
	        						// hmNodeSign2ID.
	        						if(nobj.NodeSign!=null && nobj.NodeSign.length()>0)obj.hmNodeSign2ID.put(nobj.NodeSign,nodeid);
	        						nobj.NodeFormID = (String)hmtmp.get("nodeformid");
	        						nobj.NodeRouterType = (hmtmp.get("noderoutertype")==null)?"0":(String)hmtmp.get("noderoutertype");
	        						nobj.NodePowerControl = (String)hmtmp.get("nodepowercontrol");
	        						nobj.NodeItemListIn = (String)hmtmp.get("nodeitemlistin");
	        						nobj.NodeItemContentIn = (String)hmtmp.get("nodeitemcontentin");
	        						nobj.ClassName = (String)hmtmp.get("classname");
	        						nobj.Method = (String)hmtmp.get("method");
	        						nobj.NodeRunscriptSign = (String)hmtmp.get("noderunscriptsign");
	        						nobj.NodeRunscript = (hmtmp.get("noderunscript")==null)?"":((String)hmtmp.get("noderunscript")).trim();
	        						nobj.NodeReturnReceiptScope = (hmtmp.get("nodereturnreceiptscope")==null)?"0":(String)hmtmp.get("nodereturnreceiptscope");
	        						nobj.NodeUseSubWF = (hmtmp.get("nodeusesubwf")==null)?"0":(String)hmtmp.get("nodeusesubwf");
	        						nobj.SubWFID = (String)hmtmp.get("subwfid");
	        						nobj.NodeFreeFlowSign = (hmtmp.get("nodefreeflowsign")==null)?"0":(String)hmtmp.get("nodefreeflowsign");
	        						nobj.NodeAnnounceSet = (hmtmp.get("nodeannounceset")==null)?"0":(String)hmtmp.get("nodeannounceset");
	        						nobj.NodeAnnounceUser = (hmtmp.get("nodeannounceuser")==null)?"":((String)hmtmp.get("nodeannounceuser")).trim();
	        						// NodeTransactType and RepeaterSign default to "1", unlike
	        						// most switches here, which default to "0".
	        						nobj.NodeTransactType = (hmtmp.get("nodetransacttype")==null)?"1":(String)hmtmp.get("nodetransacttype");
	        						nobj.NodeTransferCondition = (hmtmp.get("nodetransfercondition")==null)?"":((String)hmtmp.get("nodetransfercondition")).trim();
	        						nobj.NodeEditControl = (hmtmp.get("nodeeditcontrol")==null)?"0":(String)hmtmp.get("nodeeditcontrol");
	        						nobj.NodeReadersControl = (hmtmp.get("nodereaderscontrol")==null)?"0":(String)hmtmp.get("nodereaderscontrol");
	        						nobj.NodeReadersList = (hmtmp.get("nodereaderslist")==null)?"":((String)hmtmp.get("nodereaderslist")).trim();
	        						nobj.NodeUsersAssign = (hmtmp.get("nodeusersassign")==null)?"0":(String)hmtmp.get("nodeusersassign");
	        						nobj.NodeUsersList = (hmtmp.get("nodeuserslist")==null)?"":(hmtmp.get("nodeuserslist").toString().equals(""))?"":((String)hmtmp.get("nodeuserslist")).trim();
	        						nobj.NodeUsersCompute = (hmtmp.get("nodeuserscompute")==null)?"0":(String)hmtmp.get("nodeuserscompute");
	        						nobj.RepeaterSign = (hmtmp.get("repeatersign")==null)?"1":(String)hmtmp.get("repeatersign");
	        						nobj.NodeToDoNotice = ((hmtmp.get("nodetodonotice")==null)?"0":(String)hmtmp.get("nodetodonotice"));
	        						nobj.NodeVicarSet = (hmtmp.get("nodevicarset")==null)?"0":(String)hmtmp.get("nodevicarset");
	        						nobj.NodeJumpSet = (hmtmp.get("nodejumpset")==null)?"0":(String)hmtmp.get("nodejumpset");
	        						nobj.NodeRecallSet = (hmtmp.get("noderecallset")==null)?"0":(String)hmtmp.get("noderecallset");
	        						nobj.NodeChangeSet = (hmtmp.get("nodechangeset")==null)?"0":(String)hmtmp.get("nodechangeset");
	        						nobj.NodeReturnBackSet = (hmtmp.get("nodereturnbackset")==null)?"0":(String)hmtmp.get("nodereturnbackset");
	        						nobj.NodeCallBackSet = (hmtmp.get("nodecallbackset")==null)?"0":(String)hmtmp.get("nodecallbackset");
	        						nobj.NodeUrgeSet = (hmtmp.get("nodeurgeset")==null)?"0":(String)hmtmp.get("nodeurgeset");
	        						nobj.NodeAssist = (hmtmp.get("nodeassist")==null)?"0":(String)hmtmp.get("nodeassist");
	        						nobj.NodeGather = (hmtmp.get("nodegather")==null)?"0":(String)hmtmp.get("nodegather");
	        						nobj.NodeVirEnd = (hmtmp.get("nodevirend")==null)?"0":(String)hmtmp.get("nodevirend");

	        						// Only the exact value "1" sets isMeetingSign; anything else
	        						// leaves it as constructed.
	        						if(hmtmp.get("meetingsign")!=null && hmtmp.get("meetingsign").equals("1")) nobj.isMeetingSign=true;

	        						nobj.NodeTimelimitNotification = (hmtmp.get("nodetimelimitnotification")==null)?"0":(String)hmtmp.get("nodetimelimitnotification");
	        						nobj.NodeDurationTime = (String)hmtmp.get("nodedurationtime");
	        						nobj.NodeTimelimitEfficient = (String)hmtmp.get("nodetimelimitefficient");
	        						nobj.NodeTimelimitRepeat = (String)hmtmp.get("nodetimelimitrepeat");
	        						nobj.NodeTimelimitRepeatTimes = (String)hmtmp.get("nodetimelimitrepeattimes");
	        						nobj.NodeAfterDuration = (hmtmp.get("nodeafterduration")==null)?"0":(String)hmtmp.get("nodeafterduration");
	        						nobj.OverDueExt = (hmtmp.get("overdueext")==null)?"":(String)hmtmp.get("overdueext");
	        						nobj.awoketype = (String)hmtmp.get("awoketype");
	        						// nodeweigh and nodelevel must be numeric when present. An
	        						// unparsable value throws NumberFormatException and aborts the
	        						// load; a missing or empty value gives 0.
	        						nobj.NodeWeigh = (hmtmp.get("nodeweigh")==null)?0:hmtmp.get("nodeweigh").toString().equals("")?0:Float.parseFloat((String)hmtmp.get("nodeweigh"));
	        						nobj.NodeLevel = (hmtmp.get("nodelevel")==null)?0:hmtmp.get("nodelevel").toString().equals("")?0:Integer.parseInt((String)hmtmp.get("nodelevel"));
	        						// taskstrategy is the only property here whose absence is
	        						// spelled out as null rather than given a default.
	        						nobj.taskstrategy = (hmtmp.get("taskstrategy")==null)?null:((String)hmtmp.get("taskstrategy"));

	        						//route
	        						list2 = node.getChildren("route");
	        						for(int k=0;k<list2.size();k++){
	        							Element route = (Element)list2.get(k);
	        							String routeid = route.getAttributeValue("id");
	        							List list3 = route.getChildren("property");
	
	        							// hmtmp is reused for route properties, so every node
	        							// field must be read from it before this point; moving a
	        							// node assignment below would read route data.
	        							hmtmp = new HashMap();
	        							nrobj = new VO_wf_node_route_property();
	        							for(int c=0;c<list3.size();c++){
	        								Element property = (Element)list3.get(c);
	        								String key = property.getAttributeValue("name");
	        								String value = property.getAttributeValue("value");
	        								hmtmp.put(key,value);
	        								//app ext
	        								if(key.startsWith("$ext_")) {
	        									nrobj.hmAppExtProperty.put(key.substring(5),value);
	        								}
	        							}
	        							nrobj.NodeID = nodeid;      
	        							nrobj.WFID = wfid;
	        							nrobj.RouteID = routeid;
	        							nrobj.RouteName = (String)hmtmp.get("routename");
	        							// RouteCondition is never null after this line, which lets
	        							// the equalsIgnoreCase check below run without a guard.
	        							nrobj.RouteCondition = (hmtmp.get("routecondition")==null)?"":(String)hmtmp.get("routecondition");

	        							nrobj.RouteItemListIn = (String)hmtmp.get("routeitemlistin");
	        							nrobj.RouteItemContentIn = (String)hmtmp.get("routeitemcontentin");
	        							nrobj.ClassName = (String)hmtmp.get("classname");
	        							nrobj.Method = (String)hmtmp.get("method");
	        							nrobj.RouteRunscriptSign = (hmtmp.get("routerunscriptsign")==null)?"0":(String)hmtmp.get("routerunscriptsign");
	        							nrobj.RouteRunscript = (hmtmp.get("routerunscript")==null)?"":(String)hmtmp.get("routerunscript");
	        							nrobj.NodeRouterNodeID = (String)hmtmp.get("noderouternodeid");

	        							// A route whose condition equals "@{otherwise}", ignoring
	        							// case, sets the node's default target. With several such
	        							// routes, the last one in the file wins.
	        							if(nrobj.RouteCondition.equalsIgnoreCase("@{otherwise}")) nobj.DefaultNodeRouterNodeID = nrobj.NodeRouterNodeID;
	        							//首节点
	        							if(nobj.NodeType!=null && nobj.NodeType.equals("S"))	obj.WFFirstNodeDocID = nrobj.NodeRouterNodeID;

	        							nrobj.AppSign = (String)hmtmp.get("appsign");
	        							nrobj.SPStatus = (hmtmp.get("spstatus")==null)?"0":(String)hmtmp.get("spstatus");
	        							// A missing or empty routeseq defaults to "1".
	        							nrobj.RouteSeq = (hmtmp.get("routeseq")==null)?"1":(hmtmp.get("routeseq").toString().equals(""))?"1":(String)hmtmp.get("routeseq");

	        							totalroute++;
	        							// Routes are keyed by route id within their node; a
	        							// repeated id keeps only the last route, which totalroute
	        							// still counted twice.
	        							nobj.hmNodeRouteProperty.put(nrobj.RouteID,nrobj);
	        						}

	        						//field
	        						list2 = node.getChildren("field");
	        						for(int k=0;k<list2.size();k++){
	        							Element field = (Element)list2.get(k);
	
	        							nfobj = new VO_wf_node_field_property();
	        							nfobj.NodeID = nodeid;
	        							// Field keys are prefixed with the node id: node "N2" and
	        							// field "amount" give "N2_amount". The action keys below
	        							// use the raw id.
	        							nfobj.NodeFieldID = nodeid+"_"+field.getAttributeValue("id");

	        							nfobj.WFID = wfid;
	        							nfobj.FieldControlType = field.getAttributeValue("type");					
	        							nfobj.FieldID = nodeid+"_"+field.getAttributeValue("id");
	        							nfobj.FieldName = field.getAttributeValue("name");
	        							nfobj.FieldCode = field.getAttributeValue("id");
	        							nfobj.FieldControl = field.getAttributeValue("control");

	        							// Fields live in the node's own map, so the same field
	        							// code in two nodes gives two entries, such as "N1_amount"
	        							// and "N2_amount".
	        							nobj.hmNodeFieldProperty.put(nfobj.NodeFieldID,nfobj);
	        						}

	        						//action
	        						list2 = node.getChildren("action");
	        						if(list2!=null && list2.size()>0) {
        								for(int k=0;k<list2.size();k++){
        									Element field = (Element)list2.get(k);

        									nfobj = new VO_wf_node_field_property();
        									nfobj.NodeID = nodeid;
        									nfobj.NodeFieldID = field.getAttributeValue("id");

        									nfobj.WFID = wfid;
        									nfobj.FieldControlType = field.getAttributeValue("type");					
        									nfobj.FieldID = field.getAttributeValue("id");
        									nfobj.FieldName = field.getAttributeValue("name");
        									nfobj.FieldCode = field.getAttributeValue("id");
        									nfobj.FieldControl =field.getAttributeValue("control");

        									// Actions are keyed by their raw id; each node has its
        									// own action map, so the same action id in two nodes
        									// does not collide.
        									nobj.hmNodeActionProperty.put(nfobj.NodeFieldID,nfobj);
        								}
	        						}

	        						// The node must be stored before the second pass, which looks
	        						// up route targets in getHmWFNodeCache(). The map is keyed by
	        						// node id alone, so a node id repeated in another loaded flow
	        						// replaces the earlier node.
	        						if(WFCache.useCache){
	        							wfcache.putHmWFNodeCache4Redis(nodeid, nobj);
	        						} else{
	        							wfcache.getHmWFNodeCache().put(nodeid,nobj);
	        						}        						

	        						//外部节点 X
	        						if(nodetype!=null && nodetype.equals("X")) {
	        							// hmExNode is keyed by NodeSign here; X nodes without a
	        							// sign share the key "" and only the last survives.
	        							obj.hmExNode.put(nobj.NodeSign,nobj); //以sign为key，方便与外部节点交互
									}
	        					}

        						
        					}//for end

        					//将路由目标节点的属性补充到路由上
        					VO_wf_node_property nobjExt = new VO_wf_node_property();
        					// The route pass reads the node cache, so it must run after every node
        					// of this flow is stored. A route target not found there makes nobj
        					// null and the copy below throws, aborting the load.
        					for(int n=0;n<nodeidList.size();n++) {
        						nobjExt = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(nodeidList.get(n));
								Map hmNodeRouteProperty = nobjExt.hmNodeRouteProperty;
        						for(Iterator it=hmNodeRouteProperty.keySet().iterator();it.hasNext();) {
									String routeid = (String)it.next();
									nrobj = (VO_wf_node_route_property)hmNodeRouteProperty.get(routeid);
									nobj = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(nrobj.NodeRouterNodeID);
									
									// Six fields of the target node are copied onto the route; a
									// route from N1 to N2 gets N2's type, name, user assignment,
									// user list, repeater sign and transact type.
									nrobj.NodeType = nobj.NodeType;
									nrobj.NodeName = nobj.NodeName;
									nrobj.NodeUsersAssign = nobj.NodeUsersAssign;
									nrobj.NodeUsersList = nobj.NodeUsersList;											
									nrobj.RepeaterSign = nobj.RepeaterSign;
									nrobj.NodeTransactType = nobj.NodeTransactType;

									//外部节点 X
									if(obj.hmExNode.containsKey(nobj.NodeSign)) {
										obj.hmExNode.remove(nobj.NodeSign);
									}
									// In shared-cache mode the source node is stored again after
									// each route update, so the stored copy carries the copied
									// fields. In memory mode the updated objects are the ones
									// already in the map.
									if(WFCache.useCache){
										wfcache.putHmWFNodeCache4Redis( nodeidList.get(n).toString(), nobjExt);
									}									
        						}
        					}

							// External nodes are re-keyed by SubWFID. Two nodes with the same
							// SubWFID keep only the last, and a missing SubWFID becomes a null
							// key.
							if(obj.hmExNode!=null && obj.hmExNode.size()>0) {
								// The values are copied out first because the map is cleared
								// before being refilled under new keys.
								List listEx = new ArrayList();
								Iterator it = obj.hmExNode.keySet().iterator();
								while(it.hasNext())listEx.add(obj.hmExNode.get((String)it.next()));
								//改为以子流程ID为key
								obj.hmExNode.clear();
								for(int n=0;n<listEx.size();n++){
									nobj = (VO_wf_node_property)listEx.get(n);
									obj.hmExNode.put(nobj.SubWFID,nobj);
								}
							}
							
	        			// 标记首节点
	        			nobj = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(obj.WFFirstNodeDocID);
	        			nobj.isFirstNode=true; 
	        			if(WFCache.useCache){
	        				wfcache.putHmWFNodeCache4Redis(obj.WFFirstNodeDocID, nobj);
	        				// The flow is stored only after its nodes, so a flow found in the
	        				// cache has its nodes already there.
	        				wfcache.putHmWFCache4Redis(wfid, obj);
	        			} else {
	        				wfcache.getHmWFCache().put(wfid, obj);
	        			}
	        			// References are dropped so each parsed document can be collected before
	        			// the next file is read.
	        			wf = null;
	        			fl[i] = null;
	        			doc = null;
        			}catch(Exception e){
        				// The file name is logged, then the same exception is rethrown to the
        				// caller of parseAllModel.
        				WfLog.log(4, "【Error】加载流程文件："+fl[i].getName()+"异常!");
        				throw e;
        			}
        		}
        	}

        	//补充属性
        	
        	for (Iterator it = wfcache.getWFList().keySet().iterator(); it.hasNext();) {
        		// Runs once after all files: each name entry gets display properties of the flow
        		// whose wfid it kept, the largest numeric one.
        		String wfname = (String)it.next();
				HashMap hm = (HashMap)wfcache.getWFList().get(wfname);
				String wfid = (String)hm.get("wfid");
				// The kept wfid was stored in the flow cache when its file was read, since only
				// loaded flows enter the name list.
				VO_wf_whole_property obj = (VO_wf_whole_property)wfcache.getHmWFCache().get(wfid);
				hm.put("wfname",wfname);
				hm.put("wfsign",obj.WFSign);
				hm.put("wfver",obj.WFVer);
				hm.put("wfappid",obj.WFAppID);
				hm.put("wfappname",obj.WFAppName);
				hm.put("wfmainformid",obj.WFMainFormID);
				hm.put("wfadmin",obj.WFAdmin);
				// Readers and condition are turned from null into ""; the other copied values may
				// still be null.
				hm.put("wfreaders",obj.WFReaders==null?"":obj.WFReaders);
				hm.put("wfinitiators",obj.WFInitiators);
				hm.put("wfcondition",obj.WFCondition==null?"":obj.WFCondition);
				hm.put("author",obj.author);
				hm.put("orgid",obj.orgid);
				hm.put("sysid",obj.sysid);
				
				if(WFCache.useCache){
					wfcache.putHmWFList4Redis(wfname, hm);
				}
			}
        	}
        	// An empty log line ends the row of progress dots.
        	WfLog.log(2, "");
        	
        	
        	////////////////////////////装载流程表单信息////////////////////////////
        	int formsetnum = 0;
        	
        	// Form settings are read after the flows. Unlike issue files, a broken formset file is
        	// logged and skipped without stopping the load.
        	urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\formset\\";
        	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        		urlpath = urlpath.replaceAll("\\\\","/");
        	
        	d = new File(urlpath);
        	if(d.exists() && d.isDirectory()){
        		WfLog.log(2, "==============加载流程表单配置信息formset==============");
        		File fl[] = d.listFiles();
        		for(int i=0; i < fl.length;i++) {
        			if(fl[i].getName().endsWith(".xml")) {
        				String wfsign,wfname,nodeid,formid,fieldid;        						
						try {
        					Document doc = builder.build(fl[i]);
	        				// Unlike an issue file, a formset file may hold many wf elements, and
	        				// each is processed.
	        				List wflist = doc.getRootElement().getChildren("wf");        				
	        				for(int w=0;w<wflist.size();w++){
	        					// formsetnum counts wf elements across all formset files, not
	        					// files.
	        					formsetnum++;
	        					Element wf = (Element)wflist.get(w);
	        					// Sets are keyed by the wfsign and formid attributes of the wf
	        					// element, not by a wfid.
	        					wfsign = wf.getAttributeValue("wfsign");
	        					wfname = wf.getAttributeValue("wfname");
	        					formid = wf.getAttributeValue("formid");
	            				List list = wf.getChildren("node");
	            				for(int j=0;j<list.size();j++){
	            					Element node = (Element)list.get(j);
	            					String nodetype = node.getAttributeValue("type");
	            					nodeid = node.getAttributeValue("id");
	            					String nodename = node.getAttributeValue("name");
	            					
	            					List list2 = node.getChildren("field");
	            					// A fresh field map per node element; a node id repeated under
	            					// the same wfsign and formid replaces the earlier map when
	            					// stored.
	            					Map hmNodeFieldProperty = new HashMap();
	            					for(int k=0;k<list2.size();k++){
	        							Element field = (Element)list2.get(k);
	        							VO_wf_node_field_property nfobj;
	        							fieldid = field.getAttributeValue("id");
	        							// ${ALL} expands to every field of form formid, each with
	        							// type "F" and the control given on this element. Keys
	        							// carry the same node-id prefix as explicit fields. So a
	        							// later explicit field with the same id replaces the
	        							// expanded entry, and a later ${ALL} replaces earlier
	        							// explicit ones.
	        							if(fieldid!=null && fieldid.equals("${ALL}")) {//ALL fields of form
	        								// The control attribute of the ${ALL} element is
	        								// applied to every expanded field.
	        								String control = field.getAttributeValue("control");
	        								
	        								ArrayList al = null;
	    									// A null list from getFormWithField throws a
	    									// NullPointerException, which the catch for this file
	    									// logs before the file is skipped.
	    									al = (ArrayList)FormFactory.getInstance().getFormClass("com.obmerex.echain.forms.FormIPM").getFormWithField(formid);

	    								for(int n=0;n<al.size();n++) {
	    									FormFieldModel ffm = (FormFieldModel)al.get(n);
	    									fieldid = ffm.getId();
	    									
	    									nfobj = new VO_wf_node_field_property();
	            							nfobj.NodeID = nodeid;
	            							nfobj.NodeFieldID = nodeid+"_"+fieldid;

	        									// Expanded fields are always given type "F" whatever
	        									// the form defines.
	        									nfobj.FieldControlType = "F";					
	        									nfobj.FieldID = nodeid+"_"+fieldid;
	        									nfobj.FieldName = ffm.getName();
	            								nfobj.FieldCode = fieldid;
	            								nfobj.FieldControl = control;                        

	    									hmNodeFieldProperty.put(nfobj.NodeFieldID,nfobj);
	    								}
	        							}
	        							else {
		        		            	nfobj = new VO_wf_node_field_property();
		    							nfobj.NodeID = nodeid;
		    							// Explicit fields use the same node-id prefix as expanded
		    							// ones, "N2" and "amount" giving "N2_amount", so both
		    							// kinds share one key space.
		    							nfobj.NodeFieldID = nodeid+"_"+field.getAttributeValue("id");
		
		    							nfobj.FieldControlType = field.getAttributeValue("type");					
		    							nfobj.FieldID = nodeid+"_"+field.getAttributeValue("id");
		    							nfobj.FieldName = field.getAttributeValue("name");
		    							nfobj.FieldCode = field.getAttributeValue("id");
		    							nfobj.FieldControl = field.getAttributeValue("control");

		        						hmNodeFieldProperty.put(nfobj.NodeFieldID,nfobj);
	        							}
	            					}
	            					if(WFCache.useCache){
	            						// Field sets are keyed by sign, form and node joined with
	            						// "__", for example "loan__F01__N2". Action sets below use
	            						// the same key in a separate map.
	            						wfcache.putHmFormFieldSets4Redis(wfsign+"__"+formid+"__"+nodeid,hmNodeFieldProperty);
	            					} else{
	            						wfcache.getHmFormFieldSets().put(wfsign+"__"+formid+"__"+nodeid,hmNodeFieldProperty);
	            					}	            					
	            					
	            					//ACTION
		            				list2 = node.getChildren("action");
		        					// Action sets are keyed by their raw id, with no node-id
		        					// prefix.
		        					Map hmNodeActionProperty = new HashMap();
		            				for(int k=0;k<list2.size();k++){
		            					Element field = (Element)list2.get(k);
		            					String ffid = field.getAttributeValue("id");
		    		            	
		    		            	VO_wf_node_field_property nfobj = new VO_wf_node_field_property();
		    						nfobj.NodeID = nodeid;
		    						nfobj.NodeFieldID = ffid;
		
		    						nfobj.FieldControlType = field.getAttributeValue("type");					
		    						nfobj.FieldID = ffid;
		    						nfobj.FieldName = field.getAttributeValue("name");
		    						nfobj.FieldCode = field.getAttributeValue("id");
		    						nfobj.FieldControl = field.getAttributeValue("control");
		
		    						hmNodeActionProperty.put(nfobj.NodeFieldID,nfobj);
		            				}            					
		        					if(WFCache.useCache){
		        						wfcache.putHmFormActionSets4Redis(wfsign+"__"+formid+"__"+nodeid, hmNodeActionProperty);
		        					} else{
		        						wfcache.getHmFormActionSets().put(wfsign+"__"+formid+"__"+nodeid, hmNodeActionProperty);
		        					}	     
	        					}
	        				}
        				}catch(Exception e) {
        					// The error is logged and printed, then the loop moves to the next
        					// file. Sets already stored from the failing file stay in the cache.
        					WfLog.log(4,"============加载"+fl[i].getName()+"配置文件时异常，信息如下：============");
							e.printStackTrace();
        				}
        			}
        		}
        		WfLog.log(2,"========加载流程表单配置信息formset完成，共加载"+formsetnum+"条表单配置信息=========");
        	}
        	//////////////////////////////////////////////////////
        	
			wfcache.reload=false;
			// The same summary is logged and returned. For example, 12 scanned files with 2 hung
			// up give allwf 12 and totalwf 10.
			String str = "加载流程缓存信息完毕，共扫描"+allwf+"条流程信息;有效加载"+totalwf+"条流程;"+totalnode+"条节点信息;"+totalroute+"条路由信息;耗时:"+(System.currentTimeMillis()-dst)+"毫秒";
			WfLog.log(2,"");
			WfLog.log(2,"【eChain_engine_wfcache_loadData】"+str);
			// The difference is in bytes divided by 1024, so it is only a rough size in K;
			// collection during loading can even make it negative.
			WfLog.log(2,"加载流称缓存占用内存空间大约："+(currMemory-Runtime.getRuntime().freeMemory())/1024+"K");
			Runtime.getRuntime().gc();
			// The returned text is the only result; the loaded data is reachable through wfcache.
			return str;
		
    }
    
    
	/**
	 * @todo 流程定时触发类
	 */
	class runScriptTimerTask extends TimerTask {
		/**
		 * Runs a global node's script through JCIEval on each tick. The same EVO built at load
		 * time is passed to every run.
		 */
		String strScript;
		/**
		 * The same EVO instance is handed to every run, so anything a script changes on obj is
		 * still there at the next run.
		 */
		EVO evo;
		
		public runScriptTimerTask(String str, EVO vo) {
			strScript = str;
			evo =vo;
		}
		
		/**
		 * Runs on this task's own timer thread; each G node has its own Timer, so a slow script
		 * delays only its own later runs.
		 */
		public void run() {
			// Exceptions are caught so nothing escapes run(); an exception thrown out of a
			// TimerTask ends the Timer's thread and cancels all its later runs.
			try{
				JCIEval.getInstance().invoke(strScript, evo);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	} 
	/**
	 * Both task classes are inner, not static, so each scheduled task keeps the enclosing
	 * WfModelIMP_XML instance reachable while its timer lives.
	 */
	class dynamicInvokeTimerTask extends TimerTask {
		/**
		 * Calls the configured class and method through Reflector, passing the EVO built at load
		 * time on every run.
		 */
		String strClassName,strMethod;
		/**
		 * The same EVO is reused across runs, as in runScriptTimerTask.
		 */
		EVO evo;
		
		public dynamicInvokeTimerTask(String ClassName, String Method,EVO vo) {
			strClassName = ClassName;
			strMethod =Method;
			evo =vo;
		}
		
		public void run() {
			// Exceptions are caught for the same reason as in runScriptTimerTask and are
			// printed the same way.
			try{
				Reflector.dynamicInvoke(strClassName, strMethod, evo);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see com.obmerex.echain.workflow.model.WfModelIF#parseModel(com.obmerex.echain.workflow.cache.WFCache, java.lang.String);
	 */
	public VO_wf_whole_property parseModel(WFCache wfcache, String wfid)throws Exception {
		
		//有该流程包，刷新缓存
		if(wfcache.getHmWFCache().containsKey(wfid)) {
			// Only the in-memory map is cleared here; in shared-cache mode the entry is
			// overwritten by putHmWFCache4Redis further down.
			wfcache.getHmWFCache().remove(wfid);
		}
		
		WfLog.log(2,"加载流程缓存，流称ID:"+wfid);
		// Only this flow's timers stop; timers of all other flows keep running.
		cancelTimers(wfid);
		// If the file does not exist, this fresh object is returned with none of its fields set,
		// and the cache entry removed above is not restored.
		VO_wf_whole_property obj = new VO_wf_whole_property();
		List nodeidList = new ArrayList();
    	String wfid2 = null;
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\"+wfid+".xml";
    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
    		urlpath = urlpath.replaceAll("\\\\","/");
    	// A wfid leading outside the folder throws here, after the cache entry was removed and the
    	// flow's timers were cancelled.
    	File d = fileInFolder(WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\", wfid+".xml");
    	if(d.exists()){        			
			long perio;
 			VO_wf_node_property nobj;
 			VO_wf_node_route_property nrobj;
 			VO_wf_node_field_property nfobj;
 			
			List list;
			HashMap hmtmp;
			String wfname;
			
			// There is no try block in this method, so a parse error or later failure goes
			// straight to the caller.
			Document doc = builder.build(d);
			Element wf = doc.getRootElement().getChild("wf");
			wfname = wf.getAttributeValue("name");
			String wfstatus = wf.getAttributeValue("status");
			// Unlike parseAllModel, a hung-up flow is still parsed and cached by wfid here. Only
			// the name list and the sign mapping are limited to status null or "A".
			if(wfstatus==null || wfstatus.equals("A")) {
				if(wfcache.getWFList().get(wfname)==null) {
					HashMap hm = new HashMap();
					hm.put("wfid",wfid);
					hm.put("wfname",wfname);
					if(WFCache.useCache){
						wfcache.putHmWFList4Redis(wfname, hm);
					} else{                			
					wfcache.getWFList().put(wfname,hm);
					}
				}
				else {
					HashMap hm = (HashMap)wfcache.getWFList().get(wfname);
					wfid2 = (String)hm.get("wfid");
					// Same numeric rule as in parseAllModel, but a NumberFormatException here ends
					// this call only.
					if(Integer.parseInt(wfid)>Integer.parseInt(wfid2))
						hm.put("wfid", wfid);									
				}
			}

			//obj
			list = wf.getChildren("property");
			hmtmp = new HashMap();
			for(int j=0;j<list.size();j++){
				Element property = (Element)list.get(j);
				String key = property.getAttributeValue("name");
				String value = property.getAttributeValue("value");
				hmtmp.put(key,value);
				//app ext
				if(key.startsWith("$ext_")) {
					obj.hmAppExtProperty.put(key.substring(5),value);
				}
			}
			//sign
			String wfsign = (hmtmp.get("wfsign")==null)?"":(String)hmtmp.get("wfsign");
			if(wfstatus==null || wfstatus.equals("A")) {
				if(WFCache.useCache){
					wfcache.putHmWFSign2WFID4Redis(wfsign, wfid);
				} else{  
					wfcache.getHmWFSign2WFID().put(wfsign,wfid);
				}
			}
			// WFID is the wfid argument, not the file's id attribute as in parseAllModel.
			obj.WFID = wfid;
			obj.WFName = wfname;
			obj.WFSign = wfsign;
			obj.WFType = (hmtmp.get("wftype")==null)?"0":(hmtmp.get("wftype").toString().equals("")?"0":(String)hmtmp.get("wftype"));
			obj.WFStatus = wfstatus;
			// Unlike parseAllModel, wfver and wfadmin have no defaults here and stay null when
			// missing.
			obj.WFVer = (String)hmtmp.get("wfver");
			obj.WFAppID = (hmtmp.get("wfappid")==null)?"echaindefault":(String)hmtmp.get("wfappid");
			obj.WFAppName = (String)hmtmp.get("wfappname");
			obj.WFMainFormID = (hmtmp.get("wfmainformid")==null)?"echaindefault":(String)hmtmp.get("wfmainformid");
			obj.WFMainFormFileds = (hmtmp.get("wfmainformfileds")==null)?"":((String)hmtmp.get("wfmainformfileds")).trim();
			obj.WFAdmin = (String)hmtmp.get("wfadmin");
			obj.WFReaders = (hmtmp.get("wfreaders")==null)?"":((String)hmtmp.get("wfreaders")).trim();
			obj.WFInitiators = (hmtmp.get("wfinitiators")==null)?"0":(String)hmtmp.get("wfinitiators");
			obj.WFCondition = (hmtmp.get("wfcondition")==null)?"":((String)hmtmp.get("wfcondition")).trim();
			obj.WFTimelimitNotification = (hmtmp.get("wftimelimitnotification")==null)?"0":(String)hmtmp.get("wftimelimitnotification");
			obj.WFDurationTime = (String)hmtmp.get("wfdurationtime");
			obj.WFTimelimitEfficient = (String)hmtmp.get("wftimelimitefficient");
			obj.WFTimelimitRepeat = (String)hmtmp.get("wftimelimitrepeat");
			obj.WFTimelimitRepeatTimes = (hmtmp.get("wfrimelimitrepeattimes")==null)?"0":(String)hmtmp.get("wfrimelimitrepeattimes");
			// overdueext is not read here, so obj.overdueext keeps the value it was constructed
			// with.
			obj.overduetreat = (hmtmp.get("overduetreat")==null)?"0":(String)hmtmp.get("overduetreat");
			obj.WFAgent = (hmtmp.get("wfagent")==null)?"0":(String)hmtmp.get("wfagent");
			obj.WFChange = (hmtmp.get("wfchange")==null)?"0":(String)hmtmp.get("wfchange");
			obj.WFAgain = (hmtmp.get("wfagain")==null)?"0":(String)hmtmp.get("wfagain");
			obj.WFRecall = (hmtmp.get("wfrecall")==null)?"0":(String)hmtmp.get("wfrecall");
			obj.WFReturnBack = (hmtmp.get("wfreturnback")==null)?"0":(String)hmtmp.get("wfreturnback");
			obj.WFHangup = (hmtmp.get("wfhangup")==null)?"0":(String)hmtmp.get("wfhangup");
			obj.WFWake = (hmtmp.get("wfwake")==null)?"0":(String)hmtmp.get("wfwake");
			obj.WFJump = (hmtmp.get("wfjump")==null)?"0":(String)hmtmp.get("wfjump");
			obj.WFUrge = (hmtmp.get("wfurge")==null)?"0":(String)hmtmp.get("wfurge");
			obj.DelAfterEnd = (hmtmp.get("delafterend")==null)?"0":(String)hmtmp.get("delafterend");
			obj.ReadersAfterEnd = (hmtmp.get("readersafterend")==null)?"0":(String)hmtmp.get("readersafterend");
			obj.WFCreateTime = (String)hmtmp.get("wfcreatetime");
			obj.WFEditTime = (String)hmtmp.get("wfedittime");
			obj.WFIN = (String)hmtmp.get("wfin");
			obj.WFOUT = (String)hmtmp.get("wfout");
			obj.author = (String)hmtmp.get("author");
			obj.depid = (String)hmtmp.get("depid");
			obj.orgid = (String)hmtmp.get("orgid");
			obj.sysid = (String)hmtmp.get("sysid");
			obj.ver = (String)hmtmp.get("ver");

			obj.appextclass = (hmtmp.get("appextclass")==null)?WfPropertyManager.getInstance().appextclass:
				(hmtmp.get("appextclass").toString().equals("")?WfPropertyManager.getInstance().appextclass:(String)hmtmp.get("appextclass"));

			//wf variables
			Element variable = wf.getChild("variable");
			list = variable.getChildren("property");        			
			for(int j=0;j<list.size();j++){
				Element property = (Element)list.get(j);
				obj.hmWFVar.put(property.getAttributeValue("id"),property.getAttributeValue("value"));
				if(property.getAttributeValue("empcontextmap")!=null && !property.getAttributeValue("empcontextmap").equals("")){
					obj.hmWFVarEMPContextMap.put(property.getAttributeValue("empcontextmap"),property.getAttributeValue("id"));
				}
			}
			
			//flowappext
			Element flowappext = wf.getChild("flowappext");
			list = flowappext.getChildren("property");        			
			for(int j=0;j<list.size();j++){
				Element property = (Element)list.get(j);
				String key = property.getAttributeValue("name");
				String value = property.getAttributeValue("value");
				obj.hmFlowAppExt.put(key,value);
				//加载工作清单配置项
				if(key!=null && key.equals("txtExtwlitem") && value!=null && value.length()>1) {
					StringTokenizer st = new StringTokenizer(value,";");
					while(st.hasMoreElements()) {
						String s = (String)st.nextElement();
						key = s.substring(0,s.indexOf("|"));
						value = s.substring(s.indexOf("|")+1,s.length());
						obj.hmWorkListItem.put(key,value);
					}
				}
			}


			//node
			list = wf.getChildren("node");
			// Unlike parseAllModel, nodes and routes are not counted here.
			for(int j=0;j<list.size();j++){
				Element node = (Element)list.get(j);
				String nodetype = node.getAttributeValue("type");

				//G with runscript means global node
				if(nodetype!=null && nodetype.equals("G")) {
					List list2 = node.getChildren("property");
					hmtmp = new HashMap();
					for(int k=0;k<list2.size();k++){
						Element property = (Element)list2.get(k);
						hmtmp.put(property.getAttributeValue("name"),property.getAttributeValue("value"));
					}
					if(hmtmp.get("noderunscript")!=null && hmtmp.get("noderunscript").toString().length()>1) {
						String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj){"+(String)hmtmp.get("noderunscript")+"}";
						perio = DatetimeUtils.convertLongTime((String)hmtmp.get("nodetimelimitrepeat"));
						EVO vo = new EVO();
						vo.setWFID(wfid);
						vo.setWFName(wfname);
						vo.setCurrentUserID("admin");
						vo.setJobName("全局自动节点触发流程___"+new Date().toLocaleString());
						vo.setOrgid(wf.getAttributeValue("orgid"));
						vo.setSysid(wf.getAttributeValue("sysid"));
						// Timers of this flow were cancelled at the start of this call, so a
						// reload replaces them rather than adding more.
						newTimer(wfid).schedule(new runScriptTimerTask(NodeRunscriptBody,vo), 0,perio);
					}
					else if(hmtmp.get("classname")!=null && hmtmp.get("classname").toString().length()>1) {
						perio = DatetimeUtils.convertLongTime((String)hmtmp.get("nodetimelimitrepeat"));
						EVO vo = new EVO();
						vo.setWFID(wfid);
						vo.setWFName(wfname);
						vo.setCurrentUserID("admin");
						vo.setOrgid(wf.getAttributeValue("orgid"));
						vo.setSysid(wf.getAttributeValue("sysid"));
						newTimer(wfid).schedule(new dynamicInvokeTimerTask((String)hmtmp.get("classname"),(String)hmtmp.get("method"),vo), 0,perio);
					}
				}
				else {
					// Non-G nodes are handled exactly as in parseAllModel, property for property.
					String nodeid = node.getAttributeValue("id");
					obj.nodeList.add(nodeid);
					String nodename = node.getAttributeValue("name");
					nodeidList.add(nodeid);

					List list2 = node.getChildren("property");
					hmtmp = new HashMap();
					nobj = new VO_wf_node_property();
					for(int k=0;k<list2.size();k++){
						Element property = (Element)list2.get(k);
						String key = property.getAttributeValue("name");
						String value = property.getAttributeValue("value");
						hmtmp.put(key,value);
						//app ext
						if(key.startsWith("$ext_")) {
							nobj.hmAppExtProperty.put(key.substring(5),value);
						}
					}
					nobj.WFID = wfid;
					nobj.WFName = wfname;
					nobj.WFSign = wfsign;

					nobj.NodeID = nodeid;
					nobj.NodeType = (String)hmtmp.get("nodetype");
					nobj.NodeName = nodename;
					nobj.NodeDescription = (String)hmtmp.get("nodedescription");
					nobj.NodeSign = (hmtmp.get("nodesign")==null)?"":((String)hmtmp.get("nodesign")).trim();
					if(nobj.NodeSign!=null && nobj.NodeSign.length()>0)obj.hmNodeSign2ID.put(nobj.NodeSign,nodeid);
					nobj.NodeFormID = (String)hmtmp.get("nodeformid");
					nobj.NodeRouterType = (hmtmp.get("noderoutertype")==null)?"0":(String)hmtmp.get("noderoutertype");
					nobj.NodePowerControl = (String)hmtmp.get("nodepowercontrol");
					nobj.NodeItemListIn = (String)hmtmp.get("nodeitemlistin");
					nobj.NodeItemContentIn = (String)hmtmp.get("nodeitemcontentin");
					nobj.ClassName = (String)hmtmp.get("classname");
					nobj.Method = (String)hmtmp.get("method");
					nobj.NodeRunscriptSign = (String)hmtmp.get("noderunscriptsign");
					nobj.NodeRunscript = (hmtmp.get("noderunscript")==null)?"":((String)hmtmp.get("noderunscript")).trim();
					nobj.NodeReturnReceiptScope = (hmtmp.get("nodereturnreceiptscope")==null)?"0":(String)hmtmp.get("nodereturnreceiptscope");
					nobj.NodeUseSubWF = (hmtmp.get("nodeusesubwf")==null)?"0":(String)hmtmp.get("nodeusesubwf");
					nobj.SubWFID = (String)hmtmp.get("subwfid");
					nobj.NodeFreeFlowSign = (hmtmp.get("nodefreeflowsign")==null)?"0":(String)hmtmp.get("nodefreeflowsign");
					nobj.NodeAnnounceSet = (hmtmp.get("nodeannounceset")==null)?"0":(String)hmtmp.get("nodeannounceset");
					nobj.NodeAnnounceUser = (hmtmp.get("nodeannounceuser")==null)?"":((String)hmtmp.get("nodeannounceuser")).trim();
					nobj.NodeTransactType = (hmtmp.get("nodetransacttype")==null)?"1":(String)hmtmp.get("nodetransacttype");
					nobj.NodeTransferCondition = (hmtmp.get("nodetransfercondition")==null)?"":((String)hmtmp.get("nodetransfercondition")).trim();
					nobj.NodeEditControl = (hmtmp.get("nodeeditcontrol")==null)?"0":(String)hmtmp.get("nodeeditcontrol");
					nobj.NodeReadersControl = (hmtmp.get("nodereaderscontrol")==null)?"0":(String)hmtmp.get("nodereaderscontrol");
					nobj.NodeReadersList = (hmtmp.get("nodereaderslist")==null)?"":((String)hmtmp.get("nodereaderslist")).trim();
					nobj.NodeUsersAssign = (hmtmp.get("nodeusersassign")==null)?"0":(String)hmtmp.get("nodeusersassign");
					nobj.NodeUsersList = (hmtmp.get("nodeuserslist")==null)?"":(hmtmp.get("nodeuserslist").toString().equals(""))?"":((String)hmtmp.get("nodeuserslist")).trim();
					nobj.NodeUsersCompute = (hmtmp.get("nodeuserscompute")==null)?"0":(String)hmtmp.get("nodeuserscompute");
					nobj.RepeaterSign = (hmtmp.get("repeatersign")==null)?"1":(String)hmtmp.get("repeatersign");
					nobj.NodeToDoNotice = ((hmtmp.get("nodetodonotice")==null)?"0":(String)hmtmp.get("nodetodonotice"));
					nobj.NodeVicarSet = (hmtmp.get("nodevicarset")==null)?"0":(String)hmtmp.get("nodevicarset");
					nobj.NodeJumpSet = (hmtmp.get("nodejumpset")==null)?"0":(String)hmtmp.get("nodejumpset");
					nobj.NodeRecallSet = (hmtmp.get("noderecallset")==null)?"0":(String)hmtmp.get("noderecallset");
					nobj.NodeChangeSet = (hmtmp.get("nodechangeset")==null)?"0":(String)hmtmp.get("nodechangeset");
					nobj.NodeReturnBackSet = (hmtmp.get("nodereturnbackset")==null)?"0":(String)hmtmp.get("nodereturnbackset");
					nobj.NodeCallBackSet = (hmtmp.get("nodecallbackset")==null)?"0":(String)hmtmp.get("nodecallbackset");
					nobj.NodeUrgeSet = (hmtmp.get("nodeurgeset")==null)?"0":(String)hmtmp.get("nodeurgeset");
					nobj.NodeAssist = (hmtmp.get("nodeassist")==null)?"0":(String)hmtmp.get("nodeassist");
					nobj.NodeGather = (hmtmp.get("nodegather")==null)?"0":(String)hmtmp.get("nodegather");
					nobj.NodeVirEnd = (hmtmp.get("nodevirend")==null)?"0":(String)hmtmp.get("nodevirend");

					if(hmtmp.get("meetingsign")!=null && hmtmp.get("meetingsign").equals("1")) nobj.isMeetingSign=true;

					nobj.NodeTimelimitNotification = (hmtmp.get("nodetimelimitnotification")==null)?"0":(String)hmtmp.get("nodetimelimitnotification");
					nobj.NodeDurationTime = (String)hmtmp.get("nodedurationtime");
					nobj.NodeTimelimitEfficient = (String)hmtmp.get("nodetimelimitefficient");
					nobj.NodeTimelimitRepeat = (String)hmtmp.get("nodetimelimitrepeat");
					nobj.NodeTimelimitRepeatTimes = (String)hmtmp.get("nodetimelimitrepeattimes");
					nobj.NodeAfterDuration = (hmtmp.get("nodeafterduration")==null)?"0":(String)hmtmp.get("nodeafterduration");
					nobj.OverDueExt = (hmtmp.get("overdueext")==null)?"":(String)hmtmp.get("overdueext");
					nobj.awoketype = (String)hmtmp.get("awoketype");
					nobj.NodeWeigh = (hmtmp.get("nodeweigh")==null)?0:hmtmp.get("nodeweigh").toString().equals("")?0:Float.parseFloat((String)hmtmp.get("nodeweigh"));
					nobj.NodeLevel = (hmtmp.get("nodelevel")==null)?0:hmtmp.get("nodelevel").toString().equals("")?0:Integer.parseInt((String)hmtmp.get("nodelevel"));
					nobj.taskstrategy = (hmtmp.get("taskstrategy")==null)?null:((String)hmtmp.get("taskstrategy"));
					//route
					list2 = node.getChildren("route");
					for(int k=0;k<list2.size();k++){
						Element route = (Element)list2.get(k);
						String routeid = route.getAttributeValue("id");
						List list3 = route.getChildren("property");

						// As in parseAllModel, the node fields above must already be read before
						// hmtmp is reused for route properties.
						hmtmp = new HashMap();
						nrobj = new VO_wf_node_route_property();
						for(int c=0;c<list3.size();c++){
							Element property = (Element)list3.get(c);
							String key = property.getAttributeValue("name");
							String value = property.getAttributeValue("value");
							hmtmp.put(key,value);
							//app ext
							if(key.startsWith("$ext_")) {
								nrobj.hmAppExtProperty.put(key.substring(5),value);
							}
						}
						nrobj.NodeID = nodeid;      
						nrobj.WFID = wfid;
						nrobj.RouteID = routeid;
						nrobj.RouteName = (String)hmtmp.get("routename");
						nrobj.RouteCondition = (hmtmp.get("routecondition")==null)?"":(String)hmtmp.get("routecondition");

						nrobj.RouteItemListIn = (String)hmtmp.get("routeitemlistin");
						nrobj.RouteItemContentIn = (String)hmtmp.get("routeitemcontentin");
						nrobj.ClassName = (String)hmtmp.get("classname");
						nrobj.Method = (String)hmtmp.get("method");
						nrobj.RouteRunscriptSign = (hmtmp.get("routerunscriptsign")==null)?"0":(String)hmtmp.get("routerunscriptsign");
						nrobj.RouteRunscript = (hmtmp.get("routerunscript")==null)?"":(String)hmtmp.get("routerunscript");
						nrobj.NodeRouterNodeID = (String)hmtmp.get("noderouternodeid");

						if(nrobj.RouteCondition.equalsIgnoreCase("@{otherwise}")) nobj.DefaultNodeRouterNodeID = nrobj.NodeRouterNodeID;
						//首节点
						if(nobj.NodeType!=null && nobj.NodeType.equals("S"))	
									obj.WFFirstNodeDocID = nrobj.NodeRouterNodeID;

						nrobj.AppSign = (String)hmtmp.get("appsign");
						nrobj.SPStatus = (hmtmp.get("spstatus")==null)?"0":(String)hmtmp.get("spstatus");
						nrobj.RouteSeq = (hmtmp.get("routeseq")==null)?"1":(hmtmp.get("routeseq").toString().equals(""))?"1":(String)hmtmp.get("routeseq");

						nobj.hmNodeRouteProperty.put(nrobj.RouteID,nrobj);
					}

					//field
					list2 = node.getChildren("field");
					for(int k=0;k<list2.size();k++){
						Element field = (Element)list2.get(k);

						nfobj = new VO_wf_node_field_property();
						nfobj.NodeID = nodeid;
						nfobj.NodeFieldID = nodeid+"_"+field.getAttributeValue("id");

						nfobj.WFID = wfid;
						nfobj.FieldControlType = field.getAttributeValue("type");					
						nfobj.FieldID = nodeid+"_"+field.getAttributeValue("id");
						nfobj.FieldName = field.getAttributeValue("name");
						nfobj.FieldCode = field.getAttributeValue("id");
						nfobj.FieldControl = field.getAttributeValue("control");

						nobj.hmNodeFieldProperty.put(nfobj.NodeFieldID,nfobj);
					}

					//action
					list2 = node.getChildren("action");
					if(list2!=null && list2.size()>0) {
						for(int k=0;k<list2.size();k++){
							Element field = (Element)list2.get(k);

							nfobj = new VO_wf_node_field_property();
							nfobj.NodeID = nodeid;
							nfobj.NodeFieldID = field.getAttributeValue("id");

							nfobj.WFID = wfid;
							nfobj.FieldControlType = field.getAttributeValue("type");					
							nfobj.FieldID = field.getAttributeValue("id");
							nfobj.FieldName = field.getAttributeValue("name");
							nfobj.FieldCode = field.getAttributeValue("id");
							nfobj.FieldControl =field.getAttributeValue("control");

							nobj.hmNodeActionProperty.put(nfobj.NodeFieldID,nfobj);
						}
					}
					
					if(WFCache.useCache){
						wfcache.putHmWFNodeCache4Redis(nodeid, nobj);
					} else {  
						// Nodes of this flow replace earlier entries with the same id. A node
						// dropped from the flow since the previous load stays in the node cache.
						wfcache.getHmWFNodeCache().put(nodeid,nobj);
					}					

					//外部节点 X
					if(nodetype!=null && nodetype.equals("X")) {
						obj.hmExNode.put(nobj.NodeSign,nobj); //以sign为key，方便与外部节点交互
					}
				}
			}//for end

			//将路由目标节点的属性补充到路由上
			VO_wf_node_property nobjExt = new VO_wf_node_property();
			// Same second pass as in parseAllModel, with the same requirement that every route
			// target be a cached node that is not type "G".
			for(int n=0;n<nodeidList.size();n++) {
				nobjExt = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(nodeidList.get(n));
				Map hmNodeRouteProperty = nobjExt.hmNodeRouteProperty;
				for(Iterator it=hmNodeRouteProperty.keySet().iterator();it.hasNext();) {
					String routeid = (String)it.next();
					nrobj = (VO_wf_node_route_property)hmNodeRouteProperty.get(routeid);
					nobj = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(nrobj.NodeRouterNodeID);
					
					nrobj.NodeType = nobj.NodeType;
					nrobj.NodeName = nobj.NodeName;
					nrobj.NodeUsersAssign = nobj.NodeUsersAssign;
					nrobj.NodeUsersList = nobj.NodeUsersList;											
					nrobj.RepeaterSign = nobj.RepeaterSign;
					nrobj.NodeTransactType = nobj.NodeTransactType;

					//外部节点 X
					if(obj.hmExNode.containsKey(nobj.NodeSign)) {
						obj.hmExNode.remove(nobj.NodeSign);
					}
					if(WFCache.useCache){
						wfcache.putHmWFNodeCache4Redis(nodeidList.get(n).toString(), nobjExt);
					}
				}
			}

			if(obj.hmExNode!=null && obj.hmExNode.size()>0) {
				List listEx = new ArrayList();
				Iterator it = obj.hmExNode.keySet().iterator();
				while(it.hasNext())listEx.add(obj.hmExNode.get((String)it.next()));
				//改为以子流程ID为key
				obj.hmExNode.clear();
				for(int n=0;n<listEx.size();n++){
					nobj = (VO_wf_node_property)listEx.get(n);
					obj.hmExNode.put(nobj.SubWFID,nobj);
				}
			}
			
			// 标记首节点
			nobj = (VO_wf_node_property)wfcache.getHmWFNodeCache().get(obj.WFFirstNodeDocID);
			nobj.isFirstNode=true; 
			if(WFCache.useCache){
				wfcache.putHmWFNodeCache4Redis(obj.WFFirstNodeDocID, nobj);
			}
			
			if(WFCache.useCache){
				wfcache.putHmWFCache4Redis(wfid, obj);
			} else {
				wfcache.getHmWFCache().put(wfid, obj);
			}
			// The list entry is refreshed only when one exists for this name. A hung-up flow with
			// no entry leaves the list untouched.
			HashMap hm = (HashMap)wfcache.getWFList().get(wfname);
			if(hm !=null ){
				hm.put("wfname",wfname);
				hm.put("wfsign",obj.WFSign);
				// wfver and wfadmin may be stored as null here, since this method gives them no
				// defaults.
				hm.put("wfver",obj.WFVer);
				hm.put("wfappid",obj.WFAppID);
				hm.put("wfappname",obj.WFAppName);
				hm.put("wfmainformid",obj.WFMainFormID);
				hm.put("wfadmin",obj.WFAdmin);
				hm.put("wfreaders",obj.WFReaders==null?"":obj.WFReaders);
				hm.put("wfinitiators",obj.WFInitiators);
				hm.put("wfcondition",obj.WFCondition==null?"":obj.WFCondition);
				hm.put("author",obj.author);
				hm.put("orgid",obj.orgid);
				hm.put("sysid",obj.sysid);	
				
				if(WFCache.useCache){
					wfcache.putHmWFList4Redis(wfname, hm);
				}
				
			}
		}
    	
		// The returned object is the same one placed in the flow cache above, so changes to it
		// show up there in memory mode.
		return obj;
	}
	
	/**
	 * @see com.obmerex.echain.workflow.model.WfModelIF#hangupModel(com.obmerex.echain.workflow.cache.WFCache, java.lang.String);
	 */
	public boolean hangupModel(WFCache wfcache, String wfid)throws Exception {
		// Marks a published flow as hung up by rewriting its file with status "U"; the file must
		// exist, otherwise build throws. Only the file changes: the next parseAllModel skips the
		// flow, and generatorModel resets it to "A".
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\"+wfid+".xml";
    	if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
    		urlpath = urlpath.replaceAll("\\\\","/");
    	File file = fileInFolder(WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\", wfid+".xml");
		Document doc = builder.build(file);
		// Only the first wf element is changed; every other attribute and child is written back as
		// read.
		Element wf = doc.getRootElement().getChild("wf");
		wf.setAttribute("status","U");

		// Pretty format here, unlike the raw normalized format of generatorModel, so the rewritten
		// layout differs from a freshly published file.
		Format format = Format.getPrettyFormat();
		format.setIndent("   ");
		format.setExpandEmptyElements(true);
		// The same configured encoding as generatorModel is used for the declaration and the
		// bytes.
		format.setEncoding(WfPropertyManager.getInstance().xmlencoding);
		XMLOutputter outputter = new XMLOutputter(format);

		// The file is truncated and rewritten in place; the stream is closed in finally even if
		// output throws.
		FileOutputStream writer = new FileOutputStream(file);
		try {
			outputter.output(doc, writer);
		} finally {
			writer.close();
		}
		// Returns true on success; failures reach the caller as exceptions.
		return true;
	}

	/**
	 * @see com.obmerex.echain.workflow.model.WfModelIF#deleteModel(com.obmerex.echain.workflow.cache.WFCache, java.lang.String);
	 */
	public void deleteModel(WFCache wfcache, String wfid)throws Exception {
		// The three folders hold the published .xml, the design .ecs and the flowview .png of each
		// flow.
		String urlpathIssue = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpathIssue = urlpathIssue.replaceAll("\\\\","/");
        String urlpathDesign = WfPropertyManager.getInstance().echainstudiopath + "processes\\design\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpathDesign = urlpathDesign.replaceAll("\\\\","/");
        String urlpathFlowview = WfPropertyManager.getInstance().echainstudiopath + "processes\\flowview\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpathFlowview = urlpathFlowview.replaceAll("\\\\","/");        
		WfLog.log(2,"===>deleting wfid="+wfid);
		
		// Each name is checked against its own folder before deletion. A failed check throws at
		// that point, so files removed by earlier steps stay removed. The cache is not touched
		// here.
		File d = fileInFolder(urlpathIssue, wfid+".xml");
		//删除流程发布文件
		if(d.exists() && d.isFile()) d.delete();
		d = fileInFolder(urlpathDesign, wfid+".ecs");
		//删除流程设计文件
		if(d.exists() && d.isFile()) d.delete();
		d = fileInFolder(urlpathFlowview, wfid+".png");	
		//删除流程图
		if(d.exists() && d.isFile()) d.delete();
		// Cached flow data, the name list and timers are left as they are after the files go.
		return;
		
	}

	/**
	 * @see com.obmerex.echain.workflow.model.WfModelIF#clearAllModel(com.obmerex.echain.workflow.cache.WFCache);
	 */
	public void clearAllModel(WFCache wfcache)throws Exception {
        // Every entry in the issue folder goes, whatever its name, unlike deleteModel, which
        // removes one wfid's file.
        String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpath = urlpath.replaceAll("\\\\","/");
		// Removes every entry directly inside issue, design and flowview. File.delete fails on a
		// non-empty directory, so a subfolder goes only if it is empty; missing folders are
		// skipped.
		File d = new File(urlpath);
		if(d.exists() && d.isDirectory()) {
			File fl[] = d.listFiles();
			for(int i=0; i < fl.length;i++)
				fl[i].delete();
		}
		//
        urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\design\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpath = urlpath.replaceAll("\\\\","/");
		// design holds the .ecs files deleteModel removes one at a time; here every entry goes
		// whatever its extension.
		d = new File(urlpath);
		if(d.exists() && d.isDirectory()) {
			File fl[] = d.listFiles();
			for(int i=0; i < fl.length;i++)
				fl[i].delete();
		}

		//
        urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\flowview\\";
        if(System.getProperty("file.separator")!=null && System.getProperty("file.separator").equals("/"))
        	urlpath = urlpath.replaceAll("\\\\","/");
		d = new File(urlpath);
		// flowview holds the .png flow pictures; as with the other folders, a missing folder is
		// skipped without error.
		if(d.exists() && d.isDirectory()) {
			File fl[] = d.listFiles();
			for(int i=0; i < fl.length;i++)
				fl[i].delete();
			// This return ends the method whether or not flowview exists, since it is the last
			// step.
			return;
		}
	}

}
