/*
 * Backs the process-design studio. It lists definitions and folders from wf_studio and
 * wf_studio_folder, reads and writes design and model files under the configured studio path, and
 * moves a definition through states E, S, R and O. Most lifecycle methods open one pooled
 * connection and run SQL through the private query, execute and executeBatch helpers. They then
 * call the matching FlowManageExtIF callback on that connection and commit only when autocommit is
 * off; any exception rolls back and yields a failure value. Assimilation re-points running and
 * archived instances that share the process name onto the node ids cached for a given wfid. The
 * two stream factories limit which classes deserialization may resolve.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class FlowObject implements FlowObjectIF {
    /**
     * Returns false for null and for any name containing a forward or back slash, so the name is
     * used as one entry of the model directory. For example, "a/b" or "a\b" gives false and
     * "7.ecm" gives true. ReadModel and saveAsModel check this before building a path.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    // A design or template file, like a sync answer, holds one serialized String, which needs no
    // class to be resolved; any class in the stream is refused.
    public static ObjectInputStream stringStream(InputStream in) throws IOException {
        // Every class descriptor goes through resolveClass, and this override always throws
        // InvalidClassException. readObject therefore returns only a String or null, and fails on
        // anything else. ReadStudio and ReadModel catch that failure and return null.
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "不允许的类型");
            }

            // Dynamic proxy descriptors are refused the same way, with "proxy" reported as the
            // class name.
            protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "不允许的类型");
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
     * The filter is installed before the first readObject, as setObjectInputFilter requires.
     * Patterns are tried left to right and the final !* rejects every class not listed. For an
     * array the element type is checked. A pattern ending in ".*" matches that package only, not
     * its subpackages. The filter constant is immutable and shared by every stream this method
     * creates.
     */
    public static ObjectInputStream studioStream(InputStream in) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in);
        ois.setObjectInputFilter(STUDIO_CLASSES);
        return ois;
    }

    /**
     * Binds each parameter as a string at position i+1, then copies every row into a Vector of
     * column strings read by getString, in result order. The column count comes from the result
     * metadata. No matching rows gives an empty Vector, never null. Closing ps in the finally
     * block also closes rs under JDBC rules when an exception skips rs.close().
     */
    private Vector query(Connection cn, String sql, String[] params) throws SQLException {
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            Vector rows = new Vector();
            int cols = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Vector row = new Vector();
                for (int i = 1; i <= cols; i++) row.addElement(rs.getString(i));
                rows.addElement(row);
            }
            rs.close();
            return rows;
        } finally {
            ps.close();
        }
    }

    /**
     * Binds parameters the same way as query and discards the update count, so an update that
     * matches no rows is not an error.
     */
    private void execute(Connection cn, String sql, String[] params) throws SQLException {
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * An empty list returns before any statement is prepared. Each element must be a String[]
     * whose length equals the number of placeholders. The one statement is reused for all rows
     * because every parameter is rebound before each addBatch, and the per-row counts from
     * executeBatch are ignored.
     */
    private void executeBatch(Connection cn, String sql, Vector paramRows) throws SQLException {
        if (paramRows.isEmpty()) return;
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int k = 0; k < paramRows.size(); k++) {
                String[] params = (String[]) paramRows.elementAt(k);
                for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            ps.close();
        }
    }

    /**
     * Returns a list of three lists of EVO, in this order: state-E rows whose author is userid,
     * state-S rows, and state-R rows. E rows by another author fall into none of them; for
     * example, with userid "u1" a row with State E and author "u2" is dropped. Rows in state O are
     * excluded by the query. On any exception the result is an empty list rather than three lists,
     * so callers that index 0 to 2 must check its size.
     */
    public List getWFNameList(String sysid, String orgid, String userid,
                              String wfsort, String wffolder, String scondition) {
        ArrayList result = new ArrayList();
        ArrayList own = new ArrayList();
        ArrayList s = new ArrayList();
        ArrayList r = new ArrayList();

        Vector vecData;
        Vector vecRow;

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            List params=new ArrayList();
            String SqlStr="select WFID,WFName,WFSign,WFVer,State,author from wf_studio where State<>'O' and orgid=? and sysid=?";
            params.add(orgid);
            params.add(sysid);

            // A null or empty sort, or the literal strings "null" or "${ALL}", adds no sort
            // filter. doNewWF applies the same rule when it decides whether to store WFSort.
            if (wfsort!=null&&!wfsort.equals("")&&!wfsort.equals("null")&&!wfsort.equals("${ALL}")) {
                SqlStr=SqlStr+" and WFSort=?";
                params.add(wfsort);
            }
            // "default" also matches rows whose folder is null or empty, so definitions stored
            // without a folder show up there. A null wffolder throws here, and the method returns
            // the empty list.
            if (wffolder.equals("default"))
                SqlStr=SqlStr+" and (WFFolder is null or WFFolder='' or WFFolder='default')";
            else {
                SqlStr=SqlStr+" and WFFolder=?";
                params.add(wffolder);
            }
            if (scondition!=null && scondition.length()>0)
                SqlStr=SqlStr+" and "+scondition;
            SqlStr=SqlStr+" order by WFSign";

            // The parameter order must follow the placeholders as appended: orgid, sysid, then the
            // optional sort, then the optional folder.
            vecData=query(cn, SqlStr, (String[])params.toArray(new String[params.size()]));
            for(int i=0;i<vecData.size();i++){
                vecRow = (Vector) vecData.elementAt(i);
                EVO obj = new EVO();
                obj.setOrgid(orgid);
                obj.setWFID((String)vecRow.elementAt(0));
                obj.setWFName((String)vecRow.elementAt(1));
                obj.setWFSign((String)vecRow.elementAt(2));
                // The version string, for example "V0003", travels in the tip field.
                obj.setTip((String)vecRow.elementAt(3));

                String state = (String)vecRow.elementAt(4);
                String author = (String)vecRow.elementAt(5);
                if (state!=null&&state.equals("E")&&author!=null&&author.equals(userid))
                    own.add(obj);
                else if (state!=null&&state.equals("S"))
                    s.add(obj);
                else if (state!=null&&state.equals("R"))
                    r.add(obj);
            }
            result.add(own);
            result.add(s);
            result.add(r);
        }catch(Exception e){
            WfLog.runtimeException(this, "getWFNameList", e);
        } finally {
            try {
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The first element is always a built-in "default" folder, even when the query fails, and its
     * ID is the one getWFNameList treats specially. The stored folders follow in the order the
     * database returns them, since the query has no order by.
     */
    public List getWFFolderList(String sysid, String orgid, String userid,String wfsort){
        ArrayList result=new ArrayList();

        EVO obj=new EVO();
        obj.setOrgid(orgid);
        obj.setAppID("default");
        obj.setAppName("【缺省】");
        result.add(obj);

        Vector vecData;
        Vector vecRow;

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select folderID,folderName from wf_studio_folder where orgid=? and sysid=?";

            vecData=query(cn, SqlStr, new String[]{orgid, sysid});
            for(int i=0;i<vecData.size();i++){
                vecRow = (Vector) vecData.elementAt(i);
                obj=new EVO();
                obj.setOrgid(orgid);
                obj.setAppID((String)vecRow.elementAt(0));
                obj.setAppName((String)vecRow.elementAt(1));
                result.add(obj);
            }
        }catch(Exception e){
            WfLog.runtimeException(this, "getWFFolderList", e);
        } finally {
            try {
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4,"释放当前数据库连接时出现异常");
                e.printStackTrace();
            }
        }
        return result;
    }

    public String ReadStudio(String wfid){
        try{
            // The path is written with backslashes and converted below when the platform separator
            // is "/". The file name is wfid plus ".ecs".
            String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\design\\"+wfid+".ecs";
            // The regex "\\\\" matches a single backslash. For example, a studio path "/opt/es/"
            // with wfid 7 becomes "/opt/es/processes/design/7.ecs".
            if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
            File file = new File(urlpath);
            InputStream inStream = new FileInputStream(file);
            try {
                ObjectInputStream ois = stringStream(inStream);
                // A missing file, a stream that holds a class, or an I/O error lands in the catch,
                // which returns null.
                String buf=(String)ois.readObject();
                // Closing ois closes inStream as well, and the second close in the finally block
                // has no further effect.
                ois.close();
                return buf;
            } finally {
                inStream.close();
            }
        }catch(Exception e){
            WfLog.log(4,"ReadStudio()方法异常，出错信息如下：");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Here wfid is a complete file name with no extension appended, such as an entry from
     * getWFModelList. A name with a slash returns null before the disk is touched.
     */
    public String ReadModel(String wfid){
        if (!isPlainName(wfid)) return null;
        try{
            String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\model\\"+wfid;
            if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
            File file = new File(urlpath);
            InputStream inStream = new FileInputStream(file);
            try {
                ObjectInputStream ois = stringStream(inStream);
                String buf=(String)ois.readObject();
                ois.close();
                return buf;
            } finally {
                inStream.close();
            }
        }catch(Exception e){
            WfLog.log(4,"ReadStudio（）方法异常，出错信息如下：");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the raw bytes of in over the design file of wfid, creating or truncating it. The
     * content is not checked, although ReadStudio can only read it back if it is a serialized
     * String. The caller still owns in and must close it, and any I/O error gives false.
     */
    public boolean saveStudio(String wfid,InputStream in){
        try{
            String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\design\\"+wfid+".ecs";
            if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
            File file = new File(urlpath);
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                // Bytes are copied in chunks of up to 1024 until read returns -1. Only the count
                // actually read is written each time, so the last partial chunk is not padded.
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }
            } finally {
                outStream.close();
            }

            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same byte copy as saveStudio, but into the model directory under the exact name given. A
     * name with a slash returns false before any file is opened.
     */
    public boolean saveAsModel(String wfid,InputStream in){
        if (!isPlainName(wfid)) return false;
        try{
            String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\model\\"+wfid;
            if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
            File file = new File(urlpath);
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }
            } finally {
                outStream.close();
            }

            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a folder row unless any folder in the same sysid already has this ID or this name,
     * whatever its orgid. The outcome is carried in the returned EVO's sign and tip rather than
     * thrown. The new row records the current user as author.
     */
    public com.obmerex.echain.workflow.engine.EVO doNewFolder(com.obmerex.echain.workflow.engine.EVO vo){
        String folderid=vo.getAppID();
        String foldername=vo.getAppName();
        String orgid=vo.getOrgid();
        String userid=vo.getCurrentUserID();

        Vector vecData;

        EVO obj=new EVO();
        obj.setAppID(folderid);
        obj.setAppName(foldername);

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select folderID from wf_studio_folder where (folderID=? or folderName=?) and sysid=?";

            vecData=query(cn, SqlStr, new String[]{folderid, foldername, vo.getSysid()});
            if (vecData.size()>0){
                WfLog.log(4,"======已经存在的文件夹ID或者名称，不允许创建======");
                obj.setSign(EVO.SIGN_FAIL);
                obj.setTip("已经存在的文件夹ID或者名称，不允许创建");
                // Nothing has been written on this path, so returning without a commit is enough,
                // and the finally block still releases the connection.
                return obj;
            }
            Vector vect = new Vector();
            vect.addElement(new Field("folderID",folderid));
            vect.addElement(new Field("folderName",foldername));
            vect.addElement(new Field("author",userid));
            vect.addElement(new Field("orgid",orgid));
            vect.addElement(new Field("sysid",vo.getSysid()));

            db.doInsert("wf_studio_folder", vect, cn);
            obj.setSign(EVO.SIGN_SUCCESS);
            obj.setTip("文件夹创建成功");
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        }catch(Exception e){
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "doNewFolder", e);
            obj.setSign(EVO.SIGN_FAIL);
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
     * The sort comes from the client sign and the folder from the tip. A name or sign already used
     * by any row in state E or R, across all organisations, refuses the request; rows in S or O do
     * not block it. On success the new id is returned in WFID, and on any failure WFID is null.
     */
    public com.obmerex.echain.workflow.engine.EVO doNewWF(com.obmerex.echain.workflow.engine.EVO vo) {
        String WFName=vo.getWFName();
        String WFSign=vo.getWFSign();
        String orgid=vo.getOrgid();
        String userid=vo.getCurrentUserID();
        String wfsort=vo.getClientSign();
        String wffolder=vo.getTip();
        String wfid = null;

        Vector vecData;

        EVO obj=new EVO();

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select wfid from wf_studio where WFName=? and (State='E' or State='R')";

            vecData=query(cn, SqlStr, new String[]{WFName});
            if (vecData.size()>0){
                WfLog.log(4,"======已经存在的流程名，不允许创建======");
                obj.setSign(EVO.SIGN_FAIL);
                obj.setTip("已经存在的流程名，不允许创建");
                return obj;
            }

            SqlStr="select wfid from wf_studio where WFSign=? and (State='E' or State='R')";

            vecData=query(cn, SqlStr, new String[]{WFSign});
            if (vecData.size()>0){
                WfLog.log(4,"======已经存在的流程标识，不允许创建======");
                obj.setSign(EVO.SIGN_FAIL);
                obj.setTip("已经存在的流程标识，不允许创建");
                return obj;
            }

            //取出当前最大的wfpk
            SqlStr="select max(wfid) from wf_studio";
            // The next id is max(wfid)+1; for example, a maximum of 41 gives 42. A null or empty
            // result, or a value that cannot be parsed as an int (including a null maximum from an
            // empty table), gives "1".
            vecData=db.performQuery(SqlStr, cn);

            if (vecData==null||vecData.size() < 1) {
                wfid="1";
            } else {
                try{
                    int maxwfpk=Integer.parseInt(((Vector)(vecData.elementAt(0))).elementAt(0).toString());
                    wfid=String.valueOf(maxwfpk+1);
                } catch (Exception e){
                    wfid="1";
                }
            }

            Vector vect = new Vector();
            vect.addElement(new Field("WFID",wfid));
            vect.addElement(new Field("WFName",WFName));
            vect.addElement(new Field("WFSign",WFSign));
            if (wfsort!=null&&!wfsort.equals("")&&!wfsort.equals("null")&&!wfsort.equals("${ALL}"))
                vect.addElement(new Field("WFSort",wfsort));
            vect.addElement(new Field("WFFolder",wffolder));

            // A new definition starts at V0001 in state E with the current user as author, which
            // puts it in that user's own list in getWFNameList.
            vect.addElement(new Field("WFVer","V0001"));
            vect.addElement(new Field("State","E"));
            vect.addElement(new Field("author",userid));
            vect.addElement(new Field("orgid",orgid));
            vect.addElement(new Field("sysid",vo.getSysid()));

            db.doInsert("wf_studio", vect, cn);

            obj.setSign(EVO.SIGN_SUCCESS);
            obj.setTip("流程创建成功");
            obj.setWFID(wfid);
            // The extension runs after the insert and before the commit, on the same connection.
            // If it throws, or getIMPClass returns null, the catch rolls back the insert and
            // replaces the success sign already set.
            FlowManageExtFactory.getInstance().getIMPClass().doNewWF(wfid, WFSign, WFName, userid, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        }catch(Exception e){
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "doNewWF", e);
            obj.setSign(EVO.SIGN_FAIL);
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
     * Returns the wfid to keep editing, or null on failure. With overWriteFlag "1" the same row
     * gets the next version and state E. Otherwise the current row is set to O and a copy with the
     * next version is inserted under a new id, with userid as author. The hangupFlow call uses its
     * own resources, not cn, so a later rollback here does not undo the suspension.
     */
    public String doEditWF(String wfid, String userid,String overWriteFlag){
        String nextWFPK = null;

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            FlowData fd=new FlowData();
            fd.hangupFlow(wfid);

            String SqlStr;
            Vector vecData;
            Vector vecRow;

            String WFName = null;
            String WFSign = null;

            if (overWriteFlag!=null&&overWriteFlag.equals("1")){
                SqlStr="select WFName,WFSign,WFVer from wf_studio where wfid=?";
                vecData=query(cn, SqlStr, new String[]{wfid});
                // If no row has this wfid, elementAt(0) throws, and the catch rolls back and
                // returns null.
                vecRow = (Vector) vecData.elementAt(0);
                WFName=vecRow.elementAt(0).toString();
                WFSign=(vecRow.elementAt(1)==null)?"":vecRow.elementAt(1).toString();
                String WFVer=vecRow.elementAt(2).toString();

                // The version is bumped by its numeric part and four digits are kept. For example,
                // "V0009" gives 9+1=10, then "000010", then "V0010"; "V9999" gives 10000, whose
                // last four digits make "V0000".
                int wfv=Integer.parseInt(WFVer.substring(1))+1;
                WFVer="0000"+String.valueOf(wfv);
                WFVer="V"+WFVer.substring(WFVer.length()-4,WFVer.length());

                execute(cn, "update wf_studio set State='E',WFVer=? where wfid=?", new String[]{WFVer, wfid});

                nextWFPK=wfid;
            } else {
                // Setting the old row to O first drops it from getWFNameList and from the E/R name
                // and sign checks in doNewWF. This lets the copy inserted below keep the same name
                // and sign.
                execute(cn, "update wf_studio set State='O' where wfid=?", new String[]{wfid});

                SqlStr="select WFName,WFSign,WFSort,WFFolder,WFVer,orgid,sysid from wf_studio where wfid=?";
                vecData=query(cn, SqlStr, new String[]{wfid});
                vecRow = (Vector) (vecData.elementAt(0));
                WFName=vecRow.elementAt(0).toString();
                WFSign=(vecRow.elementAt(1)==null)?"":vecRow.elementAt(1).toString();
                String WFSort=(vecRow.elementAt(2)==null)?null:vecRow.elementAt(2).toString();
                // A null folder becomes "default", and a null sort is left out of the insert.
                String WFFolder=(vecRow.elementAt(3)==null)?"default":vecRow.elementAt(3).toString();
                String WFVer=vecRow.elementAt(4).toString();
                String orgid =vecRow.elementAt(5).toString();
                String sysid =vecRow.elementAt(6).toString();

                int wfv=Integer.parseInt(WFVer.substring(1))+1;
                WFVer="0000"+String.valueOf(wfv);
                WFVer="V"+WFVer.substring(WFVer.length()-4,WFVer.length());
                //取出当前最大的wfpk
                SqlStr="select max(wfid) from wf_studio";
                vecData=db.performQuery(SqlStr, cn);
                // An empty maximum result throws, so the whole edit, including the O update above,
                // rolls back.
                if (vecData.size() < 1) throw new Exception("表wf_studio中无法找到流程id号");
                // The maximum includes the row just updated, so a maximum of 41 gives the copy id
                // 42.
                int maxwfpk=Integer.parseInt(((Vector)(vecData.elementAt(0))).elementAt(0).toString());
                nextWFPK=String.valueOf(maxwfpk+1);

                Vector vect = new Vector();
                vect.addElement(new Field("WFID",nextWFPK));
                vect.addElement(new Field("WFName",WFName));
                vect.addElement(new Field("WFSign",WFSign));
                if (WFSort!=null)
                    vect.addElement(new Field("WFSort",WFSort));
                vect.addElement(new Field("WFFolder",WFFolder));
                vect.addElement(new Field("WFVer",WFVer));
                vect.addElement(new Field("State","E"));
                vect.addElement(new Field("author",userid));
                vect.addElement(new Field("orgid",orgid));
                vect.addElement(new Field("sysid",sysid));

                db.doInsert("wf_studio", vect, cn);
            }

            // The extension receives the original wfid, not nextWFPK, in both modes.
            FlowManageExtFactory.getInstance().getIMPClass().doEditWF(wfid, WFSign, WFName, userid, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        }catch(Exception e){
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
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
     * Soft delete: the row stays in wf_studio with state O, which hides it from the name list. The
     * model is suspended first, outside this connection's transaction.
     */
    public boolean doDeleteWF(String wfid) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            FlowData fd=new FlowData();
            fd.hangupFlow(wfid);

            execute(cn, "update wf_studio set State='O' where wfid=?", new String[]{wfid});

            FlowManageExtFactory.getInstance().getIMPClass().doDeleteWF(wfid, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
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
     * Sets state S whatever the current state or author is. userid is passed only to the
     * extension.
     */
    public boolean doCheckINWF(String wfid, String userid) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            execute(cn, "update wf_studio set State='S' where wfid=?", new String[]{wfid});

            FlowManageExtFactory.getInstance().getIMPClass().doCheckInWF(wfid, userid, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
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
     * Check-out works only from state S: it sets E and records userid as author. A missing row or
     * any other state returns false with nothing written, no extension call and no commit, and the
     * finally block still frees the connection.
     */
    public boolean doCheckOutWF(String wfid, String userid){
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select wfid from wf_studio where wfid=? and state='S'";
            Vector vecData;
            vecData=query(cn, SqlStr, new String[]{wfid});
            if (vecData==null||vecData.size()<1) return false;

            execute(cn, "update wf_studio set State='E',author=? where wfid=?", new String[]{userid, wfid});

            FlowManageExtFactory.getInstance().getIMPClass().doCheckOutWF(wfid, userid, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "doCheckOutWF", e);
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

    public boolean doIssueWF(String wfid, Object obj) {
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select WFName,WFSign from wf_studio where wfid=?";
            Vector vecData=query(cn, SqlStr, new String[]{wfid});
            // A wfid with no row throws here, and the method rolls back and returns false.
            Vector vecRow = (Vector) vecData.elementAt(0);
            String WFName=vecRow.elementAt(0).toString();
            String WFSign=(vecRow.elementAt(1)==null)?"":vecRow.elementAt(1).toString();

            execute(cn, "update wf_studio set State='R' where wfid=?", new String[]{wfid});

            // Only a byte[] is written as the flow image, to flowview/<wfid>.png, overwriting any
            // earlier one. Null or any other type skips the image.
            if (obj!=null&&obj instanceof byte[]) {
                try {
                    String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\flowview\\"+wfid+".png";
                    if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
                    OutputStream out = new FileOutputStream(new File(urlpath));
                    try {
                        byte[] buffer = (byte[]) obj;
                        out.write(buffer, 0, buffer.length);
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

            FlowManageExtFactory.getInstance().getIMPClass().doIssueWF(wfid, WFSign, WFName, cn);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "doIssueWF", e);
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

    //版本同步迁移：将同名流程的实例改挂到当前流程版本
    public boolean Assimilation(String wfid){
        // All instance rows are read first and the updates are collected into parameter vectors,
        // then sent as batches. Every select therefore sees the ids from before the migration.
        // Running instances are handled first and then archived ones (the END tables), all on one
        // connection and committed together at the end.
        DbControl db = DbControl.getInstance();
        Connection cn = null;

        Vector vecFields_wf_instance_whole_property = new Vector();
        Vector vecFields_wf_instance_node_property = new Vector();
        Vector vecFields_wf_instance_end = new Vector();
        Vector vecFields_wf_main_record = new Vector();
        Vector vecFields_wf_node_record = new Vector();
        Vector vecFields_wf_node_action_record = new Vector();
        Vector vecFields_wf_main_recordEND = new Vector();
        Vector vecFields_wf_node_recordEND = new Vector();
        Vector vecFields_wf_node_action_recordEND = new Vector();

        String wfname="";
        int instanceCount=0;
        int instanceCountEND=0;

        try {
            cn = db.getConnection();

            // wfid must be loaded in the cache: its WFName selects the instances to migrate, and
            // its node list supplies the target ids. If the lookup yields no object, the catch
            // rolls back and returns false.
            VO_wf_whole_property wwp=WFCache.getInstance().getCacheWFObj(wfid);
            wfname=wwp.WFName;

            Map hmNode=new HashMap();
            // Maps node name to node id for the target version. When two nodes share a name, the
            // later one in nodeList wins.
            for (int i=0;i<wwp.nodeList.size();i++){
                String NodeID=(String)wwp.nodeList.get(i);
                String NodeName=WFCache.getInstance().getNodeProperty(NodeID).NodeName;
                hmNode.put(NodeName,NodeID);
            }


            WfLog.log(2,"开始版本同步迁移，流程ID："+wfid+";流程名称："+wfname);

            //开始处理wf_instance_whole_property表
            List instanceIds=new ArrayList();
            String SqlStr="select InstanceID,WFID,FlowTrace from wf_instance_whole_property where WFName=?";

            Vector vecData=query(cn, SqlStr, new String[]{wfname});
            for (int i=0;i<vecData.size();i++){
                Vector vecRow = (Vector) (vecData.elementAt(i));
                String InstanceID=(String)vecRow.elementAt(0);
                String instanceWfid=(String)vecRow.elementAt(1);
                // Rows with a null WFID are skipped and not counted, and their child rows are not
                // touched.
                if (instanceWfid==null) continue;
                instanceIds.add(InstanceID);

                WfLog.log(2,"InstanceID==>"+InstanceID);
                instanceCount++;

                String FlowTrace=(String)vecRow.elementAt(2);
                // Each ";"-separated token that contains "_" gets its prefix before the first "_"
                // replaced by wfid. For example, with wfid 15, "12_3;12_5;end" becomes
                // "15_3;15_5;end". Empty tokens are dropped by StringTokenizer, and a null trace
                // throws and rolls back the whole migration.
                StringTokenizer st=new StringTokenizer(FlowTrace,";");
                FlowTrace="";
                while(st.hasMoreElements()){
                    String stmp=(String)(st.nextElement());
                    if (stmp.indexOf("_")!=-1) stmp=wfid+"_"+stmp.substring(stmp.indexOf("_")+1,stmp.length());
                    FlowTrace=FlowTrace+stmp+";";
                }
                // This removes the ";" appended after the last token.
                if (FlowTrace.length()>0) FlowTrace=FlowTrace.substring(0,FlowTrace.length()-1);


                vecFields_wf_instance_whole_property.add(new String[]{wfid, FlowTrace, InstanceID});
            }


            //处理wf_instance_node_property表
            for (int i=0;i<instanceIds.size();i++){
                String InstanceID=(String)instanceIds.get(i);
                SqlStr="select PreNodeID,PreNodeName,NodeID,NodeName from wf_instance_node_property where InstanceID=?";
                vecData=query(cn, SqlStr, new String[]{InstanceID});
                for (int k=0;k<vecData.size();k++){
                    Vector vecRow = (Vector) (vecData.elementAt(k));
                    String PreNodeID=(String)vecRow.elementAt(0);
                    String PreNodeName=(String)vecRow.elementAt(1);
                    String oldNodeId=(String)vecRow.elementAt(2);
                    String NodeName=(String)vecRow.elementAt(3);
                    // A node is matched first by name in the target version. Failing that, the
                    // part of the old id before its first "_" is replaced. For example, "12_4"
                    // becomes "15_4", and an id without "_" is kept whole, so "begin" becomes
                    // "15_begin".
                    if (hmNode.get(PreNodeName)!=null&&hmNode.get(PreNodeName).toString().length()>0){
                        PreNodeID=(String)hmNode.get(PreNodeName);
                    } else{
                        PreNodeID=wfid+"_"+PreNodeID.substring(PreNodeID.indexOf("_")+1,PreNodeID.length());
                    }
                    String NodeID;
                    if (hmNode.get(NodeName)!=null&&hmNode.get(NodeName).toString().length()>0){
                        NodeID=(String)hmNode.get(NodeName);
                    } else{
                        NodeID=wfid+"_"+oldNodeId.substring(oldNodeId.indexOf("_")+1,oldNodeId.length());
                    }

                    // The order must follow the placeholders at the batch below: new PreNodeID,
                    // new NodeID, InstanceID, then the old NodeID. The old id is what the WHERE
                    // clause matches, because NodeID itself is rewritten.
                    vecFields_wf_instance_node_property.add(new String[]{PreNodeID, NodeID, InstanceID, oldNodeId});
                }
            }


            //开始处理wf_main_record表
            vecFields_wf_main_record.add(new String[]{wfid, wfname});

            //开始处理wf_node_record表
            for (int i=0;i<instanceIds.size();i++){
                String InstanceID=(String)instanceIds.get(i);
                SqlStr="select NodeID,NodeName from wf_node_record where InstanceID=?";
                vecData=query(cn, SqlStr, new String[]{InstanceID});
                for (int k=0;k<vecData.size();k++){
                    Vector vecRow = (Vector) (vecData.elementAt(k));
                    String oldNodeId=(String)vecRow.elementAt(0);
                    String NodeName=(String)vecRow.elementAt(1);
                    String NodeID;
                    if (hmNode.get(NodeName)!=null&&hmNode.get(NodeName).toString().length()>0){
                        NodeID=(String)hmNode.get(NodeName);
                    } else{
                        NodeID=wfid+"_"+oldNodeId.substring(oldNodeId.indexOf("_")+1,oldNodeId.length());
                    }

                    // The order follows the wf_node_record update: wfid, new NodeID, InstanceID,
                    // old NodeID.
                    vecFields_wf_node_record.add(new String[]{wfid, NodeID, InstanceID, oldNodeId});
                }
            }


            //开始处理wf_node_action_record表
            for (int i=0;i<instanceIds.size();i++){
                String InstanceID=(String)instanceIds.get(i);
                SqlStr="select NodeActionID,NodeID,NodeName from wf_node_action_record where InstanceID=?";
                vecData=query(cn, SqlStr, new String[]{InstanceID});
                for (int k=0;k<vecData.size();k++){
                    Vector vecRow = (Vector) (vecData.elementAt(k));
                    String actionId=(String)vecRow.elementAt(0);
                    String NodeID=(String)vecRow.elementAt(1);
                    String NodeName=(String)vecRow.elementAt(2);
                    if (hmNode.get(NodeName)!=null&&hmNode.get(NodeName).toString().length()>0){
                        NodeID=(String)hmNode.get(NodeName);
                    } else{
                        NodeID=wfid+"_"+NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
                    }

                    // Action rows are keyed by NodeActionID alone, so only the new NodeID and the
                    // action id are needed.
                    vecFields_wf_node_action_record.add(new String[]{NodeID, actionId});
                }
            }

            // The batches run only after every select above has finished. An empty vector is
            // skipped inside executeBatch.
            executeBatch(cn, "update wf_node_action_record set NodeID=? where NodeActionID=?", vecFields_wf_node_action_record);
            executeBatch(cn, "update wf_node_record set WFID=?,NodeID=? where InstanceID=? and NodeID=?", vecFields_wf_node_record);
            // wf_main_record is updated for every row with this process name, even when no
            // instance row qualified above.
            executeBatch(cn, "update wf_main_record set WFID=? where WFName=?", vecFields_wf_main_record);
            executeBatch(cn, "update wf_instance_node_property set PreNodeID=?,NodeID=? where InstanceID=? and NodeID=?", vecFields_wf_instance_node_property);
            executeBatch(cn, "update wf_instance_whole_property set WFID=?,FlowTrace=? where InstanceID=?", vecFields_wf_instance_whole_property);

            //开始处理wf_instance_end及各END表
            instanceIds=new ArrayList();
            SqlStr="select InstanceID,WFID,FlowTrace from wf_instance_end where WFName=?";

            vecData=query(cn, SqlStr, new String[]{wfname});
            for (int i=0;i<vecData.size();i++){
                Vector vecRow = (Vector) (vecData.elementAt(i));
                String InstanceID=(String)vecRow.elementAt(0);
                String instanceWfid=(String)vecRow.elementAt(1);
                if (instanceWfid==null) continue;
                instanceIds.add(InstanceID);

                WfLog.log(2,"END InstanceID==>"+InstanceID);
                instanceCountEND++;

                String FlowTrace=(String)vecRow.elementAt(2);
                StringTokenizer st=new StringTokenizer(FlowTrace,";");
                FlowTrace="";
                while(st.hasMoreElements()){
                    String stmp=(String)(st.nextElement());
                    if (stmp.indexOf("_")!=-1) stmp=wfid+"_"+stmp.substring(stmp.indexOf("_")+1,stmp.length());
                    FlowTrace=FlowTrace+stmp+";";
                }
                if (FlowTrace.length()>0) FlowTrace=FlowTrace.substring(0,FlowTrace.length()-1);


                vecFields_wf_instance_end.add(new String[]{wfid, FlowTrace, InstanceID});
            }


            //开始处理wf_main_recordEND表
            vecFields_wf_main_recordEND.add(new String[]{wfid, wfname});

            //开始处理wf_node_recordEND表
            for (int i=0;i<instanceIds.size();i++){
                String InstanceID=(String)instanceIds.get(i);
                SqlStr="select NodeID,NodeName from wf_node_recordEND where InstanceID=?";
                vecData=query(cn, SqlStr, new String[]{InstanceID});
                for (int k=0;k<vecData.size();k++){
                    Vector vecRow = (Vector) (vecData.elementAt(k));
                    String oldNodeId=(String)vecRow.elementAt(0);
                    String NodeName=(String)vecRow.elementAt(1);
                    String NodeID;
                    if (hmNode.get(NodeName)!=null&&hmNode.get(NodeName).toString().length()>0){
                        NodeID=(String)hmNode.get(NodeName);
                    } else{
                        NodeID=wfid+"_"+oldNodeId.substring(oldNodeId.indexOf("_")+1,oldNodeId.length());
                    }

                    vecFields_wf_node_recordEND.add(new String[]{wfid, NodeID, InstanceID, oldNodeId});
                }
            }

            //开始处理wf_node_action_recordEND表
            for (int i=0;i<instanceIds.size();i++){
                String InstanceID=(String)instanceIds.get(i);
                SqlStr="select NodeActionID,NodeID,NodeName from wf_node_action_recordEND where InstanceID=?";
                vecData=query(cn, SqlStr, new String[]{InstanceID});
                for (int k=0;k<vecData.size();k++){
                    Vector vecRow = (Vector) (vecData.elementAt(k));
                    String actionId=(String)vecRow.elementAt(0);
                    String NodeID=(String)vecRow.elementAt(1);
                    String NodeName=(String)vecRow.elementAt(2);
                    if (hmNode.get(NodeName)!=null&&hmNode.get(NodeName).toString().length()>0){
                        NodeID=(String)hmNode.get(NodeName);
                    } else{
                        NodeID=wfid+"_"+NodeID.substring(NodeID.indexOf("_")+1,NodeID.length());
                    }

                    vecFields_wf_node_action_recordEND.add(new String[]{NodeID, actionId});
                }
            }

            executeBatch(cn, "update wf_node_action_recordEND set NodeID=? where NodeActionID=?", vecFields_wf_node_action_recordEND);
            executeBatch(cn, "update wf_node_recordEND set WFID=?,NodeID=? where InstanceID=? and NodeID=?", vecFields_wf_node_recordEND);
            executeBatch(cn, "update wf_main_recordEND set WFID=? where WFName=?", vecFields_wf_main_recordEND);
            executeBatch(cn, "update wf_instance_end set WFID=?,FlowTrace=? where InstanceID=?", vecFields_wf_instance_end);

            // The extension sees the migrated rows on the same uncommitted connection.
            FlowManageExtFactory.getInstance().getIMPClass().doAssimilationWF(wfid, cn);

            // Both counts include only instance rows with a non-null WFID.
            WfLog.log(2,"版本同步迁移完毕，流转中实例数："+instanceCount+";已归档实例数："+instanceCountEND);
            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
            WfLog.runtimeException(this, "Assimilation", e);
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
     * Returns "V0001" when no row matches or when the query fails. A stored null version is
     * returned as null.
     */
    public String getWFVer(String wfid){
        String version = "V0001";

        Vector vecData;
        Vector vecRow;

        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();

            String SqlStr="select WFVer from wf_studio where wfid=?";

            vecData=query(cn, SqlStr, new String[]{wfid});
            // Returning inside the try still releases the connection in the finally block.
            if (vecData.size()<=0) return version;
            vecRow = (Vector) vecData.elementAt(0);
            version=(String)vecRow.elementAt(0);
        }catch(Exception e){
            WfLog.runtimeException(this, "getWFVer", e);
        } finally {
            try {
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4,"无法提交当前事务，错误信息如下：");
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Lists the names, not paths, of every entry in the model directory, including subdirectories,
     * in the order listFiles gives. These names are what ReadModel and saveAsModel expect. A
     * missing directory or a listing failure gives an empty list.
     */
    public List getWFModelList() {
        List al = new ArrayList();
        String urlpath = WfPropertyManager.getInstance().echainstudiopath+"processes\\model";
        if (System.getProperty("file.separator")!=null&&System.getProperty("file.separator").equals("/")) urlpath=urlpath.replaceAll("\\\\","/");
        try {
            File d=new File(urlpath);
            if (d.exists()&&d.isDirectory()){
                File[]list=d.listFiles();
                for (int i=0;i<list.length;i++)
                    al.add(list[i].getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return al;
    }

    public boolean doChangeFolder(String wfid, String userid, String wffolder){
        // Null or empty arguments return false without touching the database. Otherwise the folder
        // is set with no existence check and no extension callback, and an update that matches no
        // row still returns true.
        if (wfid==null||wfid.length()==0||wffolder==null||wffolder.length()==0) return false;
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        try {
            cn = db.getConnection();
            execute(cn, "update wf_studio set WFFolder=? where WFID=?", new String[]{wffolder, wfid});

            if (!WfPropertyManager.getInstance().autocommit) cn.commit();
        } catch(Exception e) {
            if (cn!=null) {try {if (!WfPropertyManager.getInstance().autocommit) {WfLog.log(4,"处理过程异常，开始执行回滚");cn.rollback();}} catch(Exception ee) { WfLog.log(4,"回滚失败,错误信息如下：");ee.printStackTrace();}}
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
