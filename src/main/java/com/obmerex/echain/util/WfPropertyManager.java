/*
 * Holds the workflow engine's runtime settings in one shared object. Each public field starts with
 * a built-in default, and loadData overwrites it with the matching key from Config.getSystemInfo.
 * Callers get the object through getInstance, which creates and loads it once, then loads it again
 * on every later call after setReLoad has raised the static reload flag. reload refreshes Config
 * and re-reads the settings under the same class lock. Other code reads the fields directly,
 * including class names for pluggable implementations and mail templates with %...% placeholders;
 * loadWFAdmin fills an administrator map, and getAllProperties lists every field through
 * reflection.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.workflow.engine.worklist.WorkListFilterIF;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WfPropertyManager
{
    /**
     * Created lazily by the first getInstance call; getAllProperties also reads its fields through
     * this reference.
     */
    private static WfPropertyManager instance; //Singleton instance
    /**
     * Static, so setReLoad affects the shared object; while true, each getInstance call runs
     * loadData again.
     */
    private static boolean reload = false;
  /**
   * Set true for any configured isoucache value other than the exact text "false".
   */
  public boolean isOUCache = false;
  public String charset = "UTF-8";//外部接口编码格式
  public String appservertype = "jboss";
  public String Context_INITIAL_CONTEXT_FACTORY =
      "org.jnp.interfaces.NamingContextFactory";
  public String Context_PROVIDER_URL = "jnp://127.0.0.1:1099";
  public String DataSource_JNDIName = "java:/WFDataSource";
  public String DataSource_JNDIName_End = "java:/WFDataSource";

  public String DataBaseVersion = "derby"; //数据库类型
  public String connecttype = "jndi"; //数据库连接类型
  public String WF_DB_IP = "127.0.0.1";
  public String WF_DB_Name = "echain";
  public String WF_DB_UserName = "sa";
  public String WF_DB_PassWord = "sa";
  public String WF_DB_databasepropertiesfile = "database.properties"; //数据库属性文件（DbConfig）

  /**
   * Minutes; loadData computes it from an hours:minutes value such as "1:30".
   */
  public int ClearTrashTime = 60; //任务提醒－清垃圾（min）
  /**
   * Milliseconds; the default is one hour, while the timerrepeat key is given in minutes and
   * converted.
   */
  public int timerrepeat = 3600 * 1000;
  public String WorkingDay = "12345";
  public String WorkTimeStart = "9:00";
  public String WorkTimeEnd = "18:00";

  public String orgclass =
      "com.obmerex.echain.workflow.definition.Organise";
  public String formclass =
      "com.obmerex.echain.forms.FormIPM";
  public String msgclass =
      "com.obmerex.echain.message.MsgClass";
  public String worklistclass =
      "com.obmerex.echain.workflow.engine.worklist.WorkListIPM_PageCtrl";
  public String formatclass =
      "com.obmerex.echain.util.Format";
  public String calendarclass =
      "com.obmerex.echain.util.CalendarUtils";
  public String taskstrategyclass =
      "com.obmerex.echain.util.TaskStrategy";
  public String flowmanageextclass =
      "com.obmerex.echain.workflow.definition.FlowManageExtIMP";
  public String flowobjectclass =
      "com.obmerex.echain.workflow.definition.FlowObject";
  public String jciclass = "com.obmerex.echain.jci.JCIClass";
  public String wfmodelclass = "com.obmerex.echain.workflow.model.WfModelIMP_XML"; //流程模型实例化类
  public String appextclass = "com.obmerex.echain.ext.AppExtClass";
  public String invokeRuleEngineClass = "com.obmerex.echain.ext.InvokeRuleEngineClass";
  public String fillclass = "com.obmerex.echain.ext.FillClass";
  public String encryptclass = "com.obmerex.echain.ext.EncryptClass";

  /**
   * The four mail connection fields have no default and stay null unless their keys are
   * configured.
   */
  public String fromaddr; //邮件任务，邮件待办发件人
  public String smtp;
  public String username;
  public String password;
  /**
   * Placeholders such as %sender% and %NodeName% appear literally in these templates; loadData
   * converts configured replacements with the charset.
   */
  public String mailtitle =
      "来自%sender%的办理邮件通知";
  public String mailtodo =
      "流程<%WFName%>在环节[%PreNodeName%]已经办理完毕，请您及时办理[%NodeName%]环节，任务标题：%WFJobName%。";
  public String mailurge =
      "流程<%WFName%>在环节[%NodeName%]的办理期限已经过期，请您尽快办理！";

  /**
   * Keeps a leading space; loadData adds one to configured values so the text can follow other SQL
   * directly.
   */
  public String worklistorderby = " order by NodeStartTime DESC"; //动态待办排序字段
  public boolean parammapiso2gb = false;
  public boolean iso2gb = false;
  public boolean autocommit = true; //默认为true是自动提交
  public boolean userid2username = false; //将UserId转化为UserName返回方式
  public String echainstudiopath = "E:\\echain\\server\\default\\deploy\\echain.war\\echain\\studio\\";
  public boolean standalone = true;
  public String xmlencoding = "gb2312"; //xml定义时的encoding
  public String getinstanceinfoif =
      "getNodeFormData;getNextNodeList;getNodeControlFormField;getNodeControlFormAction;getAllComments"; //查询流程环节办理信息接口
  /**
   * Built by reflection from the worklistfilter key; null when the key is absent or the class
   * cannot be created.
   */
  public WorkListFilterIF wlFilter = null;//用于动态待办的扩展条件
  public boolean autoSignIn = false;
  /**
   * Filled by loadWFAdmin with each name from the WFAdmin property mapped to "1"; it is never
   * cleared here.
   */
  public Map mapWFAdmin = new HashMap();

  //通过配置logImplClass可以自定义日志实现类，不设置时使用默认值
  public String logImplClass="com.obmerex.echain.log.WfLog4jLog";
  public String logSettingFile="";

  public String mqurl="";//远端调用模块调用MQ时使用的URL
  public String dbclass = "com.obmerex.echain.db.DbIPMDefault";//数据库操作实现类

  // private construct, we only allow one instance of the SingletonPattern
  private WfPropertyManager() {}

  /**
   * Synchronized on the class, so the first caller both creates and loads the object before any
   * other thread can see it. Later calls return the same object, reloading it first whenever the
   * static flag is set.
   */
  public static synchronized WfPropertyManager getInstance() {
    if (instance == null) {
    System.out.println("================创建WfPropertyManager实例=======================");
      instance = new WfPropertyManager();
      instance.loadData();
    } else {
    if (reload)
    instance.loadData();
    }
    return instance;
  }

  private void loadData() {
    try {
      // Two patterns are used below: keys checked for null and empty keep the default when empty,
      // while keys checked only for null accept an empty string as the new value.
      if (Config.getSystemInfo("charset") != null &&
          !Config.getSystemInfo("charset").equals("")) {
        this.charset = Config.getSystemInfo("charset");
      }
      // A missing key keeps the current value; any text but "false", including "", turns caching
      // on.
      this.isOUCache = Config.getSystemInfo("isoucache") == null ?
          isOUCache : !Config.getSystemInfo("isoucache").equals("false");
      this.appservertype = Config.getSystemInfo("appservertype") == null ?
          appservertype : Config.getSystemInfo("appservertype");
      this.Context_INITIAL_CONTEXT_FACTORY =
          Config.getSystemInfo("wffactory") == null ?
          Context_INITIAL_CONTEXT_FACTORY : Config.getSystemInfo("wffactory");
      this.Context_PROVIDER_URL =
          Config.getSystemInfo("wfurl") == null ? Context_PROVIDER_URL :
          Config.getSystemInfo("wfurl");
      this.DataSource_JNDIName =
          Config.getSystemInfo("wfdatasource") == null ? DataSource_JNDIName :
          Config.getSystemInfo("wfdatasource");
      this.DataSource_JNDIName_End =
           Config.getSystemInfo("wfdatasource4end") == null ? DataSource_JNDIName :
    	   Config.getSystemInfo("wfdatasource4end");		   

      this.DataBaseVersion = Config.getSystemInfo("dbtype") == null ?
          DataBaseVersion : Config.getSystemInfo("dbtype");
      if (Config.getSystemInfo("connecttype") != null &&
          !Config.getSystemInfo("connecttype").equals("")) {
        this.connecttype = Config.getSystemInfo("connecttype");
      }
      this.WF_DB_IP = Config.getSystemInfo("dataip") == null ? WF_DB_IP :
          Config.getSystemInfo("dataip");
      this.WF_DB_Name = Config.getSystemInfo("wfdataname") == null ?
          WF_DB_Name : Config.getSystemInfo("wfdataname");
      this.WF_DB_UserName = Config.getSystemInfo("wfuser") == null ?
          WF_DB_UserName : Config.getSystemInfo("wfuser");
      this.WF_DB_PassWord = Config.getSystemInfo("wfpassword") == null ?
          WF_DB_PassWord : Config.getSystemInfo("wfpassword");
      if (Config.getSystemInfo("databasepropertiesfile") != null &&
          !Config.getSystemInfo("databasepropertiesfile").equals("")) {
        this.WF_DB_databasepropertiesfile = Config.getSystemInfo("databasepropertiesfile");
      }

      // These four class keys use the null check only, so an empty configured value replaces the
      // default class name with "".
      this.orgclass = Config.getSystemInfo("orgclass") == null ? orgclass :
          Config.getSystemInfo("orgclass");
      this.formclass = Config.getSystemInfo("formclass") == null ? formclass :
          Config.getSystemInfo("formclass");
      this.msgclass = Config.getSystemInfo("msgclass") == null ? msgclass :
          Config.getSystemInfo("msgclass");
      this.worklistclass = Config.getSystemInfo("worklistclass") == null ?
          worklistclass : Config.getSystemInfo("worklistclass");
      // From here through encryptclass, an empty value is ignored and the default class name
      // stays.
      if (Config.getSystemInfo("formatclass") != null &&
          !Config.getSystemInfo("formatclass").equals("")) {
        this.formatclass = Config.getSystemInfo("formatclass");
      }
      if (Config.getSystemInfo("calendarclass") != null &&
          !Config.getSystemInfo("calendarclass").equals("")) {
        this.calendarclass = Config.getSystemInfo("calendarclass");
      }
      if (Config.getSystemInfo("taskstrategyclass") != null &&
          !Config.getSystemInfo("taskstrategyclass").equals("")) {
        this.taskstrategyclass = Config.getSystemInfo("taskstrategyclass");
      }
      if (Config.getSystemInfo("flowmanageextclass") != null &&
          !Config.getSystemInfo("flowmanageextclass").equals("")) {
        this.flowmanageextclass = Config.getSystemInfo("flowmanageextclass");
      }
      if (Config.getSystemInfo("flowobjectclass") != null &&
          !Config.getSystemInfo("flowobjectclass").equals("")) {
        this.flowobjectclass = Config.getSystemInfo("flowobjectclass");
      }
      if (Config.getSystemInfo("jciclass") != null &&
          !Config.getSystemInfo("jciclass").equals("")) {
        this.jciclass = Config.getSystemInfo("jciclass");
      }
      if (Config.getSystemInfo("wfmodelclass") != null &&
          !Config.getSystemInfo("wfmodelclass").equals("")) {
        this.wfmodelclass = Config.getSystemInfo("wfmodelclass");
      }
      if (Config.getSystemInfo("appextclass") != null &&
          !Config.getSystemInfo("appextclass").equals("")) {
        this.appextclass = Config.getSystemInfo("appextclass");
      }
      if (Config.getSystemInfo("invokeRuleEngineClass") != null &&
          !Config.getSystemInfo("invokeRuleEngineClass").equals("")) {
        this.invokeRuleEngineClass = Config.getSystemInfo("invokeRuleEngineClass");
      }
      if (Config.getSystemInfo("fillclass") != null &&
          !Config.getSystemInfo("fillclass").equals("")) {
        this.fillclass = Config.getSystemInfo("fillclass");
      }
      if (Config.getSystemInfo("encryptclass") != null &&
          !Config.getSystemInfo("encryptclass").equals("")) {
        this.encryptclass = Config.getSystemInfo("encryptclass");
      }

      // Without a configured value these keep whatever they held before, which on the first load
      // is null.
      this.fromaddr = Config.getSystemInfo("fromaddr") == null ? fromaddr :
          Config.getSystemInfo("fromaddr");
      this.smtp = Config.getSystemInfo("smtp") == null ? smtp :
          Config.getSystemInfo("smtp");
      this.username = Config.getSystemInfo("username") == null ? username :
          Config.getSystemInfo("username");
      this.password = Config.getSystemInfo("password") == null ? password :
          Config.getSystemInfo("password");
      //邮件标题、邮件待办模板、邮件督办模板在设置时按charset进行转码
      this.mailtitle = Config.getSystemInfo("mailtitle") == null ?
          mailtitle : StringUtils.ISO2GB(Config.getSystemInfo("mailtitle"), charset);
      // ISO2GB uses the charset field set at the top of this method, so charset must be read
      // before these templates.
      this.mailtodo = Config.getSystemInfo("mailtodo") == null ?
          mailtodo : StringUtils.ISO2GB(Config.getSystemInfo("mailtodo"), charset);
      this.mailurge = Config.getSystemInfo("mailurge") == null ?
          mailurge : StringUtils.ISO2GB(Config.getSystemInfo("mailurge"), charset);
      this.WorkingDay = Config.getSystemInfo("workingday") == null ?
          WorkingDay : Config.getSystemInfo("workingday");
      this.WorkTimeStart = Config.getSystemInfo("worktimestart") == null ?
          WorkTimeStart : Config.getSystemInfo("worktimestart");
      this.WorkTimeEnd = Config.getSystemInfo("worktimeend") == null ?
          WorkTimeEnd : Config.getSystemInfo("worktimeend");
      // The configured value is minutes: "30" becomes 30 * 60 * 1000 = 1800000 ms. A non-numeric
      // value throws and ends the whole load.
      this.timerrepeat = Config.getSystemInfo("timerrepeat") == null ?
          timerrepeat :
          Integer.parseInt(Config.getSystemInfo("timerrepeat")) * 60 * 1000;
      // Expected as hours, a separator, then two minute digits. For "1:30" (length 4) the hours
      // are substring(0, 1) = "1" and the minutes substring(2, 4) = "30", giving 1 * 60 + 30 = 90.
      // Values shorter than three characters throw.
      String ctt = Config.getSystemInfo("cleartrashtime");
      if (ctt != null && !ctt.equals("")) {
        int ctt_h = Integer.parseInt(ctt.substring(0, ctt.length() - 3));
        int ctt_m = Integer.parseInt(ctt.substring(ctt.length() - 2,
            ctt.length()));
        this.ClearTrashTime = ctt_h * 60 + ctt_m;
      }

      // The literal text "null" clears the ordering to ""; any other value gets a leading space,
      // so "order by X" becomes " order by X".
      this.worklistorderby = Config.getSystemInfo("worklistorderby") == null ?
          worklistorderby :
          (//动态待办排序字段,可配置
          (Config.getSystemInfo("worklistorderby").equals("null") ? "" :
           " " + Config.getSystemInfo("worklistorderby")));
      // These flags are true only for the exact text "true"; any other value, or a missing key,
      // gives false.
      this.parammapiso2gb = Config.getSystemInfo("parammapiso2gb") == null ?
          false : Config.getSystemInfo("parammapiso2gb").equals("true");
      this.iso2gb = Config.getSystemInfo("iso2gb") == null ? false :
          Config.getSystemInfo("iso2gb").equals("true");
      // Only the exact text "false" turns auto-commit off; a missing key gives true.
      this.autocommit = Config.getSystemInfo("autocommit") == null ? true :
          !Config.getSystemInfo("autocommit").equals("false");
      this.userid2username = Config.getSystemInfo("userid2username") == null ?
          true : !Config.getSystemInfo("userid2username").equals("false");
      if (Config.getSystemInfo("echainstudiopath") != null &&
          !Config.getSystemInfo("echainstudiopath").equals("")) {
        this.echainstudiopath = Config.getSystemInfo("echainstudiopath");
      }

      this.standalone = Config.getSystemInfo("standalone") == null ? false :
          Config.getSystemInfo("standalone").equals("true");
      if (Config.getSystemInfo("xmlencoding") != null &&
          !Config.getSystemInfo("xmlencoding").equals("")) {
        this.xmlencoding = Config.getSystemInfo("xmlencoding");
      }
      if (Config.getSystemInfo("getinstanceinfoif") != null &&
          !Config.getSystemInfo("getinstanceinfoif").equals("")) {
        this.getinstanceinfoif = Config.getSystemInfo("getinstanceinfoif");
      }
      // The class is created with its no-argument constructor and cast to WorkListFilterIF. Any
      // failure is caught locally, leaving the filter null and letting the remaining settings
      // load.
      if (Config.getSystemInfo("worklistfilter") != null &&
          !Config.getSystemInfo("worklistfilter").equals("")) {
        try{
          this.wlFilter = (WorkListFilterIF) Class.forName(Config.getSystemInfo("worklistfilter")).newInstance();
        }catch (Exception e){
          this.wlFilter = null;
          System.out.println("无法创建工作列表条件查询接口实现类：" + Config.getSystemInfo("worklistfilter") + ",该类必须实现com.ecc.echain.workflow.engine.worklist.WorkListFilterIF接口，请检查您的设置是否正确！");
        }
      }
      // Only the exact text "true" enables automatic sign-in.
      this.autoSignIn = Config.getSystemInfo("autosignin") == null ? false :
          Config.getSystemInfo("autosignin").equals("true");
      //日志实现类配置项logImplClass
      if (Config.getSystemInfo("logImplClass") != null &&
          !Config.getSystemInfo("logImplClass").equals("")) {
        this.logImplClass = Config.getSystemInfo("logImplClass");
      }
      if (Config.getSystemInfo("logSettingFile") != null &&
          !Config.getSystemInfo("logSettingFile").equals("")) {
        this.logSettingFile = Config.getSystemInfo("logSettingFile");
      }
      //初始化MQ配置项
      this.mqurl = Config.getSystemInfo("mqurl") == null ?
          this.mqurl : Config.getSystemInfo("mqurl");
      // A null check only, so an empty value replaces the default implementation class name.
      this.dbclass = Config.getSystemInfo("dbclass") == null ?
          this.dbclass : Config.getSystemInfo("dbclass");
    } catch (Exception e) {
      // Any exception above, such as a bad number, lands here and stops the pass. Keys after the
      // failing one keep their previous values.
      System.err.println("获取属性信息异常");
      e.printStackTrace();
    }
  }

  /**
   * Reads a properties file from the given path and adds each name listed in its WFAdmin property
   * to mapWFAdmin. Read errors are printed and leave the map as it was.
   */
  public void loadWFAdmin(String studiopath) {
    InputStream is = null;
    try {
      is = new FileInputStream(studiopath);
      Properties props = new Properties();
      props.load(is);
      String wfadmin = props.getProperty("WFAdmin");
      if (wfadmin != null && wfadmin.length() > 0) {
        // The limit of -1 keeps trailing empty entries, so "a;b;" yields "a", "b" and "".
        String[] wfadmins = wfadmin.split(";", -1);
        for (int i = 0; i < wfadmins.length; i++) {
          // Entries are added to what earlier calls stored, so repeated calls accumulate names,
          // and duplicates simply overwrite.
          this.mapWFAdmin.put(wfadmins[i], "1");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closes the stream whether or not loading failed; a failure while closing is ignored.
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }

  }


  /**
   * 获得本对象所有属性
   * @return List
   */
  public List getAllProperties() {
    List al = new ArrayList(); //属性列表对象
    // Reads the static instance rather than this object, so getInstance must have created it
    // first. getDeclaredFields also returns the private static fields.
    java.lang.reflect.Field[] fields = instance.getClass().getDeclaredFields(); //根据实例获得其字段
    //遍历属性字段
    for (int i = 0; i < fields.length; i++) {
      try {
        Map hm = new HashMap();
        hm.put("modifier", Modifier.toString(fields[i].getModifiers()));
        hm.put("type", fields[i].getType().getName());
        hm.put("name", fields[i].getName());
        // Static fields ignore the target object; a field that cannot be read throws and is
        // skipped, so it is left out of the list.
        hm.put("value", fields[i].get(instance));
        al.add(hm);
      } catch (Exception ex1) {
      }
    }
    // Each element is a map with the keys modifier, type, name and value, one per readable field.
    return al;
  }

  /**
   * Locks the same class monitor as getInstance, so a reload cannot interleave with the first
   * creation or a flagged reload. Config is refreshed before loadData reads from it.
   */
  public void reload() {
    synchronized (WfPropertyManager.class) {
      Config.reload();
      this.loadData();
    }
  }

  /**
   * Refreshes Config now and sets the static flag, after which every later getInstance call runs
   * loadData again, because this class never clears the flag.
   */
  public void setReLoad() {
    Config.reload();
    this.reload = true;
  }

}
