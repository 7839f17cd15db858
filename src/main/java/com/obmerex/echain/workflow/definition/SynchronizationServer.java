/*
 * Synchronizes one workflow definition from a source server to a target server over HTTP. On the
 * source side, SynExecute4Client reads the flow's sign, name, org and system from wf_studio and
 * posts the issued XML file to the servlet URL with method=SynExecute4Server. On an "ok|<id>"
 * reply it uploads the local design .ecs and flowview .png under that target id. On the target
 * side, SynExecute4Server takes the newest wf_studio row with the same sign and, by its state and
 * its id compared with the source id, creates a row, overwrites the file, adds a new version or
 * refuses. Stored files get their ids rewritten by modifyWfid4XML and are registered in WFCache.
 * Both entry points report every outcome, failures included, as a returned message string rather
 * than an exception.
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
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * @Description: 服务器端处理服务
 */
public class SynchronizationServer {
    /*客户端同步入口*/
    public String SynExecute4Client(String servletUrl, String userid, String wfid) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        String retmessage = null;
        // in and out are reassigned for each of the three uploads, so the finally block only
        // closes whichever streams were assigned last; earlier ones are closed inline.
        InputStream in = null, ins = null;
        OutputStream out = null;
        try {
            cn = db.getConnection();

            //查询源服务器得到流程标识
            String wfsign = null;
            String wfname = null;
            String orgid = null;
            String sysid = null;
            // parseInt puts only a number into the SQL; a non-numeric wfid throws
            // NumberFormatException, which the general catch turns into a "同步异常:" message.
            String sql = "select wfsign,wfname,orgid,sysid from wf_studio where wfid=" + Integer.parseInt(wfid);
            Vector vecData = db.performQuery(sql, cn);
            if (vecData != null && !vecData.isEmpty()) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                wfsign = (String) vecRow.elementAt(0);
                // Only the name is URL-encoded (UTF-8) before going into the query string;
                // SynExecute4Server decodes it with URLDecoder, and the other values are appended
                // as they are.
                wfname = URLEncoder.encode((String) vecRow.elementAt(1), "UTF-8");
                orgid = (String) vecRow.elementAt(2);
                sysid = (String) vecRow.elementAt(3);
            } else {									//源服务器上不存在对应流程
                // Returning inside the try still runs the finally block, so the connection is
                // freed on this path too.
                retmessage = "源服务器上不存在对应流程";
                return retmessage;
            }


            // param1 to param6 follow the same order as SynExecute4Server's first six parameters,
            // and the XML file travels as the request body.
            String urlpath = servletUrl + "?method=SynExecute4Server&param1=" + userid + "&param2=" + wfid + "&param3=" + wfsign + "&param4=" + wfname + "&param5=" + orgid + "&param6=" + sysid;
            URL url = new URL(urlpath);
            URLConnection con = url.openConnection();
            // Output enabled means the XML bytes written below go out as the request body.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            // A connect timeout is set only on this first request; when it expires the
            // SocketTimeoutException is mapped to "连接超时" below.
            con.setConnectTimeout(5 * 1000);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            // Opening the output stream connects to the server, so an unreachable host fails here
            // with ConnectException before any file is read.
            out = con.getOutputStream();

            //同步流程定义xml文件
            String xmlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\" + wfid + ".xml";
            // Paths are built with backslashes, and on a system whose separator is "/" every
            // backslash is swapped; the regex "\\\\" matches one literal backslash, so
            // "processes\issue\12.xml" becomes "processes/issue/12.xml".
            if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                xmlpath = xmlpath.replaceAll("\\\\", "/");
            }

            in = new FileInputStream(xmlpath);
            byte b[] = new byte[1024];
            int len = 0;
            try {
                // Copies in 1024-byte chunks, and write(b, 0, len) sends only the bytes actually
                // read, so a short final chunk carries no stale data.
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
            } finally {
                // The inner finally closes the file even if a write fails; the outer closeQuietly
                // may close it again, which has no effect on an already closed stream.
                in.close();
            }
            out.flush();
            // Closing the request body must come before getInputStream, which sends the request
            // and waits for the reply.
            out.close();

            ins = con.getInputStream();
            //应答仅为字符串，不解析任何类
            ObjectInputStream ois = FlowObject.stringStream(ins);
            // The reply is one serialized String; any other object type would fail this cast and
            // come back as a "同步异常:" message.
            retmessage = (String) ois.readObject();
            ins.close();
            ois.close();
            // Only an "ok|<id>" reply leads to the file uploads; a conflict or error text from the
            // target is returned to the caller unchanged.
            if (retmessage != null && retmessage.startsWith("ok")) {
                // substring(3) skips "ok|", so "ok|57" gives "57", the id the target stored the
                // flow under, which may differ from the local wfid.
                String wfid2 = retmessage.substring(3);


                //同步流程定义ecs文件
                urlpath = servletUrl + "?method=UpLoadFile&param=processes\\design\\" + wfid2 + ".ecs";
                // Each upload opens a fresh connection, and the target path in the query uses the
                // target id wfid2.
                url = new URL(urlpath);
                con = url.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type", "application/octet-stream");
                out = con.getOutputStream();

                // The local file is still named by the source wfid, while the remote name uses
                // wfid2.
                String ecspath = WfPropertyManager.getInstance().echainstudiopath + "processes\\design\\" + wfid + ".ecs";
                if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                    ecspath = ecspath.replaceAll("\\\\", "/");
                }

                in = new FileInputStream(ecspath);
                b = new byte[1024];
                try {
                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.flush();
                out.close();

                // Reading the response is what completes the upload request; its body is ignored,
                // so only an IOException (for example an HTTP error status) signals failure.
                con.getInputStream().close();


                //同步流程定义png文件
                urlpath = servletUrl + "?method=UpLoadFile&param=processes\\flowview\\" + wfid2 + ".png";
                url = new URL(urlpath);
                con = url.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type", "application/octet-stream");
                out = con.getOutputStream();

                String pngpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\flowview\\" + wfid + ".png";
                if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                    pngpath = pngpath.replaceAll("\\\\", "/");
                }

                in = new FileInputStream(pngpath);
                b = new byte[1024];
                try {
                    while ((len = in.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.flush();
                out.close();

                // Same upload-and-complete pattern as the .ecs file, applied to the flow diagram
                // image.
                con.getInputStream().close();
            }
        }
        //连接超时
        catch (SocketTimeoutException e) {
            // Both specific exceptions are IOExceptions, so their catch blocks must come before
            // the general Exception catch for the specific messages to be returned.
            e.printStackTrace();
            retmessage = "连接超时";
        }
        //目标服务器无法连接
        catch (ConnectException e) {
            e.printStackTrace();
            retmessage = "目标服务器地址无法连接";
        }
        catch (Exception e) {
            e.printStackTrace();
            retmessage = "同步异常:" + e.getMessage();
        }
        finally {
            // Stream closes are each wrapped in closeQuietly, so one failing close neither skips
            // the others nor prevents the connection from being freed.
            closeQuietly(in);
            closeQuietly(out);
            closeQuietly(ins);
            try {
                // Runs on every path, including the early return; a failure is only logged at
                // level 4 and does not change the returned message.
                db.freeConnection(cn);
            }
            catch (Exception ex) {
                WfLog.log(4, "释放当前数据库连接时出现异常");
                ex.printStackTrace();
            }
        }

        return retmessage;
    }

    /**
     * Ignores null, so streams never opened can be passed; close errors are printed and swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*服务器端同步入口*/
    public String SynExecute4Server(String userid, String wfid, String wfsign, String wfname, String orgid, String sysid, InputStream in) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        String retmessage = null;
        try {
            cn = db.getConnection();

            // Ends up holding the id this server stores the flow under, and it is returned as
            // "ok|" + wfid2 for the client to parse.
            String wfid2 = "";						//本地流程ID
            // Reverses the client's URLEncoder step, so names with non-ASCII characters arrive
            // intact.
            wfname = URLDecoder.decode(wfname, "UTF-8");

            WfLog.log(2, "流程同步，userid=" + userid + ";wfid=" + wfid + ";wfsign=" + wfsign + ";wfname=" + wfname + ";orgid=" + orgid + ";sysid=" + sysid);

            //查询本地流程信息，单引号转义后拼入语句
            String safeWfsign = wfsign == null ? null : wfsign.replace("'", "''");
            // Descending order makes the first row the newest flow with this sign, and that is the
            // only row used.
            String sql = "select wfid,wfname,wfsort,wffolder,wfver,state,depid,orgid,sysid from wf_studio where wfsign='" + safeWfsign + "' order by wfid desc";
            Vector vecData = db.performQuery(sql, cn);

            // Three outcomes follow: no row creates a new flow; a row in state R is compared by
            // id; any other state is refused.
            if (vecData == null || vecData.isEmpty()) {
                //不存在，创建流程信息
                Vector vecFields = new Vector();
                // The new id is max(wfid)+1, so a max of 41 gives 42; if the value is missing or
                // not numeric, toString or parseInt throws and the id falls back to 1.
                vecData = db.performQuery("select max(wfid) from wf_studio", cn);
                if (vecData != null && vecData.size() >= 1) {
                    try {
                        int maxwfpk = Integer.parseInt(((Vector) vecData.elementAt(0)).elementAt(0).toString());
                        wfid2 = String.valueOf(maxwfpk + 1);
                    }
                    catch (Exception e) {
                        wfid2 = "1";
                    }
                } else
                    wfid2 = "1";
                // A first copy starts at version V0001 in folder "default" with state R; WFSort
                // and depid are not set here.
                vecFields.addElement(new Field("WFID", wfid2));
                vecFields.addElement(new Field("WFName", wfname));
                vecFields.addElement(new Field("WFSign", wfsign));
                vecFields.addElement(new Field("WFFolder", "default"));
                vecFields.addElement(new Field("WFVer", "V0001"));
                vecFields.addElement(new Field("State", "R"));
                vecFields.addElement(new Field("author", userid));
                vecFields.addElement(new Field("orgid", orgid));
                vecFields.addElement(new Field("sysid", sysid));

                // The row is inserted before the file is written, so a later failure relies on the
                // rollback in the catch block when autocommit is off.
                db.doInsert("wf_studio", vecFields, cn);

                //创建流程定义xml文件
                String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\" + wfid2 + ".xml";
                if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                    urlpath = urlpath.replaceAll("\\\\", "/");
                }

                // The incoming stream is stored under the local id, but its content still carries
                // the source ids until modifyWfid4XML rewrites them.
                FileOutputStream outStream = new FileOutputStream(urlpath);
                byte[] buffer = new byte[1024];
                int length = -1;
                try {
                    while ((length = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, length);
                    }
                } finally {
                    outStream.close();
                }
                // The caller's stream is read and closed only in branches that store a file; the
                // refusing branches leave it untouched.
                in.close();

                //替换流程设计xml中的id
                this.modifyWfid4XML(urlpath, wfid2);

                //增加缓存
                WFCache wfcache = WFCache.getInstance();
                // The cache is updated only after the file holds its final ids.
                wfcache.putWFData(wfid2);

                //非自动提交时提交事务
                if (!WfPropertyManager.getInstance().autocommit)
                    cn.commit();

                // This format is what the client's startsWith("ok") and substring(3) expect.
                retmessage = "ok|" + wfid2;
            } else {
                //存在
                Vector vecRow = (Vector) vecData.elementAt(0);
                // Columns are read by position in the select list's order, and the String casts
                // require performQuery to return every value as a string.
                wfid2 = (String) vecRow.elementAt(0);
                String wfname2 = (String) vecRow.elementAt(1);
                String wfsort2 = (String) vecRow.elementAt(2);
                String wffolder2 = (String) vecRow.elementAt(3);
                String wfver2 = (String) vecRow.elementAt(4);
                String state2 = (String) vecRow.elementAt(5);
                String depid2 = (String) vecRow.elementAt(6);
                String orgid2 = (String) vecRow.elementAt(7);
                String sysid2 = (String) vecRow.elementAt(8);

                //流程状态为R
                if (state2 != null && state2.equals("R")) {
                    //服务器上流程ID高于源服务器流程ID，版本冲突
                    if (Integer.parseInt(wfid2) > Integer.parseInt(wfid)) {
                        // A newer id here than on the source means the target already has a later
                        // version, so nothing is written and the client skips its uploads.
                        retmessage = "目标服务器上的同名流程版本冲突";
                    }
                    //相同流程ID，直接覆盖xml文件
                    else if (Integer.parseInt(wfid2) == Integer.parseInt(wfid)) {
                        //创建流程定义xml文件
                        String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\" + wfid2 + ".xml";
                        if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                            urlpath = urlpath.replaceAll("\\\\", "/");
                        }

                        // With equal ids the stored XML already carries matching ids, so the file
                        // is overwritten without modifyWfid4XML and without any database change or
                        // commit.
                        FileOutputStream outStream = new FileOutputStream(urlpath);
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        try {
                            while ((length = in.read(buffer)) != -1) {
                                outStream.write(buffer, 0, length);
                            }
                        } finally {
                            outStream.close();
                        }
                        in.close();

                        //增加缓存
                        WFCache wfcache = WFCache.getInstance();
                        wfcache.putWFData(wfid2);

                        retmessage = "ok|" + wfid2;
                    } else if (Integer.parseInt(wfid2) < Integer.parseInt(wfid)) {
                        //将其状态置为O，挂起流程
                        Vector vecFields = new Vector();
                        // The old row is set to O and hung up before the new version is inserted,
                        // so only the new row stays in state R.
                        vecFields.addElement(new Field("State", "O"));
                        db.doUpdate("wf_studio", vecFields, "wfid=" + wfid2, cn);
                        new FlowData().hangupFlow(wfid2);

                        //增加新的流程ID和流程版本
                        vecData = db.performQuery("select max(wfid) from wf_studio", cn);
                        if (vecData != null && vecData.size() >= 1) {
                            try {
                                int maxwfpk = Integer.parseInt(((Vector) vecData.elementAt(0)).elementAt(0).toString());
                                wfid2 = String.valueOf(maxwfpk + 1);
                            }
                            catch (Exception e) {
                                wfid2 = "1";
                            }
                        } else
                            wfid2 = "1";
                        // Bumps the version: "V0003" gives "0003", then 3 and 4, padded to
                        // "00004"; keeping the last four digits gives "V0004".
                        int wfv = Integer.parseInt(wfver2.substring(1)) + 1;
                        wfver2 = "0000" + String.valueOf(wfv);
                        wfver2 = "V" + wfver2.substring(wfver2.length() - 4, wfver2.length());
                        //插入新的流程数据
                        vecFields = new Vector();
                        // Name, sort, folder, department, org and system are copied from the old
                        // row rather than from the request; only the sign and author come from the
                        // caller.
                        vecFields.addElement(new Field("WFID", wfid2));
                        vecFields.addElement(new Field("WFName", wfname2));
                        vecFields.addElement(new Field("WFSign", wfsign));
                        vecFields.addElement(new Field("WFSort", wfsort2));
                        vecFields.addElement(new Field("WFFolder", wffolder2));
                        vecFields.addElement(new Field("WFVer", wfver2));
                        vecFields.addElement(new Field("State", "R"));
                        vecFields.addElement(new Field("author", userid));
                        vecFields.addElement(new Field("depid", depid2));
                        vecFields.addElement(new Field("orgid", orgid2));
                        vecFields.addElement(new Field("sysid", sysid2));

                        db.doInsert("wf_studio", vecFields, cn);

                        //创建流程定义xml文件
                        String urlpath = WfPropertyManager.getInstance().echainstudiopath + "processes\\issue\\" + wfid2 + ".xml";
                        // The file is named by the freshly allocated id, and modifyWfid4XML then
                        // replaces the source ids inside it with that id.
                        if (System.getProperty("file.separator") != null && System.getProperty("file.separator").equals("/")) {
                            urlpath = urlpath.replaceAll("\\\\", "/");
                        }

                        FileOutputStream outStream = new FileOutputStream(urlpath);
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        try {
                            while ((length = in.read(buffer)) != -1) {
                                outStream.write(buffer, 0, length);
                            }
                        } finally {
                            outStream.close();
                        }
                        in.close();

                        //替换流程设计xml中的id
                        this.modifyWfid4XML(urlpath, wfid2);

                        //增加缓存
                        WFCache wfcache = WFCache.getInstance();
                        wfcache.putWFData(wfid2);

                        //非自动提交时提交事务
                        if (!WfPropertyManager.getInstance().autocommit)
                            cn.commit();

                        // The client uploads the .ecs and .png under this new id.
                        retmessage = "ok|" + wfid2;
                    } else {
                        retmessage = "ok|" + wfid2;
                    }
                }
                //流程不是R状态，状态冲突
                else {
                    // The newest row for the sign is not in state R (for example O after a
                    // hang-up), so the request is refused without touching any file.
                    retmessage = "目标服务器上的同名流程状态冲突";
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including bad numeric ids or versions, becomes the returned message.
            retmessage = "同步异常:" + e.getMessage();
            try {
                // Rollback applies only when autocommit is off; with autocommit on, statements
                // already run stay committed.
                if (cn != null && !WfPropertyManager.getInstance().autocommit)
                    cn.rollback();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        finally {
            try {
                // Runs on every path so the pooled connection is always handed back.
                db.freeConnection(cn);
            }
            catch (Exception ex) {
                WfLog.log(4, "释放当前数据库连接时出现异常");
                ex.printStackTrace();
            }
        }

        return retmessage;
    }

    /*替换流程设计xml中的id*/
    private void modifyWfid4XML(String urlpath, String wfid2) throws Exception {
        // Parses the stored file, rewrites every id prefix to the local id, then overwrites the
        // same file.
        SAXBuilder builder = new SAXBuilder();
        //不解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        File file = new File(urlpath);
        Document doc = builder.build(file);
        // The root must have a "wf" child; JDOM's getChild returns null otherwise, and the
        // NullPointerException surfaces through the caller's catch.
        Element wf = doc.getRootElement().getChild("wf");

        wf.setAttribute("id", wfid2);

        // At flow level only the first "wfid" property is updated because of the break.
        List list = wf.getChildren("property");
        for (int i = 0; i < list.size(); i++) {
            Element property = (Element) list.get(i);
            // Every property needs a name attribute, since equals is called on the value
            // getAttributeValue returns.
            if (property.getAttributeValue("name").equals("wfid")) {
                property.setAttribute("value", wfid2);
                break;
            }
        }

        list = wf.getChildren("node");
        for (int i = 0; i < list.size(); i++) {
            Element node = (Element) list.get(i);
            String nodeid2 = node.getAttributeValue("id");
            // Ids are expected as "<wfid>_<rest>", and everything before the first underscore is
            // replaced: with wfid2 "57", "12_3" becomes "57_3"; an id without "_" makes
            // substring(-1) throw.
            nodeid2 = wfid2 + nodeid2.substring(nodeid2.indexOf("_"));
            node.setAttribute("id", nodeid2);
            List list2 = node.getChildren("property");
            // Unlike the flow level there is no break, so every wfid and nodeid property of the
            // node is updated.
            for (int j = 0; j < list2.size(); j++) {
                Element property = (Element) list2.get(j);
                if (property.getAttributeValue("name").equals("wfid")) {
                    property.setAttribute("value", wfid2);
                } else if (property.getAttributeValue("name").equals("nodeid")) {
                    property.setAttribute("value", nodeid2);
                }
            }

            List list_route = node.getChildren("route");
            for (int j = 0; j < list_route.size(); j++) {
                Element route = (Element) list_route.get(j);
                String routeid2 = route.getAttributeValue("id");
                // Route ids get the same prefix swap, where only the first underscore counts:
                // "12_3_5" becomes "57_3_5".
                routeid2 = wfid2 + routeid2.substring(routeid2.indexOf("_"));
                route.setAttribute("id", routeid2);
                list2 = route.getChildren("property");
                for (int k = 0; k < list2.size(); k++) {
                    Element property = (Element) list2.get(k);
                    if (property.getAttributeValue("name").equals("wfid")) {
                        property.setAttribute("value", wfid2);
                    } else if (property.getAttributeValue("name").equals("nodeid")) {
                        // A route's nodeid takes the new id of the node that owns it.
                        property.setAttribute("value", nodeid2);
                    } else if (property.getAttributeValue("name").equals("routeid")) {
                        property.setAttribute("value", routeid2);
                    } else if (property.getAttributeValue("name").equals("noderouternodeid")) {
                        String noderouternodeid = property.getAttributeValue("value");
                        // The target node is rewritten by prefix rather than looked up, giving the
                        // same id that node gets in its own iteration: "12_8" becomes "57_8".
                        noderouternodeid = wfid2 + noderouternodeid.substring(noderouternodeid.indexOf("_"));
                        property.setAttribute("value", noderouternodeid);
                    }
                }
            }
        }

        // Output is pretty-printed with a three-space indent, and empty elements are written as an
        // open and close tag pair.
        Format format = Format.getPrettyFormat();
        format.setIndent("   ");
        format.setExpandEmptyElements(true);

        // Wrapping the system properties as defaults means getProperty falls back to them, so this
        // reads the JVM's file.encoding.
        Properties sysProp = new Properties(System.getProperties());
        String sysFileEncoding = sysProp.getProperty("file.encoding");

        // The encoding declared in the XML header is the JVM's file.encoding, which normally
        // matches the platform default charset that FileWriter uses to write the bytes.
        format.setEncoding(sysFileEncoding);
        XMLOutputter outputter = new XMLOutputter(format);

        // Reopening the same file for writing is possible because the whole document is already in
        // memory.
        FileWriter writer = new FileWriter(file);

        try {
            outputter.output(doc, writer);
        } finally {
            writer.close();
        }
    }
}
