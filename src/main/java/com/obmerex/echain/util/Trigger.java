/*
 * Starts the workflow engine when the web application context starts, and stops its timer when the
 * context is destroyed. Startup runs in a fixed order: logging, version report from the jar
 * manifest, studio path and admin properties, a database probe, cache and extension loading, then
 * a repeating timer task. Each failure in the logging, version, studio-path and database steps is
 * caught so startup carries on. The timer task purges trash instances near a configured time of
 * day and handles overdue tasks on every run.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.cache.OUCache;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.engine.Urgent;

import java.sql.Connection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * 
 * <p>Title: 工作流引擎触发器 </p>
 *
 */

public class Trigger extends HttpServlet implements ServletContextListener, ServletContextAttributeListener {

  /**
   * Owned by this listener instance; its single background thread runs the task scheduled in
   * contextInitialized until contextDestroyed cancels it.
   */
  private final Timer timer = new Timer();

  public Trigger() {
  }
  
  /**
   * 启动引擎
   */
  public void contextInitialized(ServletContextEvent sce) {
    WfPropertyManager wpm = WfPropertyManager.getInstance();
    String webpath = sce.getServletContext().getRealPath("/");
    System.out.println("－－－－－－－－初始化日志组件－－－－－－－－");
    try {
      // A failure here is only printed to the console, so the engine still starts and later WfLog
      // calls depend on whatever state init reached.
      WfLog.init(wpm.logImplClass, webpath + wpm.logSettingFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    WfLog.log(2, "webpath====" + webpath);

    // 打印当前版本
    try{
        // Reading the version only works when this class is loaded from a jar; from a class
        // directory, or with no manifest, the exception is caught and logged below.
        String jarPath =this.getClass().getProtectionDomain().getCodeSource().getLocation().getFile();  
        try (JarFile jarFile = new JarFile(jarPath)) {
        Manifest manifest = jarFile.getManifest();
        String bundleName = manifest.getMainAttributes().getValue("Specification-Name");
        String version = manifest.getMainAttributes().getValue("Specification-Version");
        String built_version = manifest.getMainAttributes().getValue("Implementation-Version");
       
        WfLog.log(2,"The Current " + bundleName +" Version is " + version +" Build is " + built_version + "!");
        }
    }
    catch(Exception e){
        WfLog.log(2, "Can not find the version info! "+ e.getMessage());
    }
    
    WfLog.log(2, "开始启动工作流引擎...........................");
    WfLog.log(2, "读取引擎配置信息.............................");
    // 启动时读取eChainStudio 路径
    try {
      // The web-root default applies only when the setting is null or empty; any exception while
      // reading it is ignored and the path is left unchanged.
      if (Config.getSystemInfo("echainstudiopath") == null ||
          Config.getSystemInfo("echainstudiopath").equals("")) {
        wpm.echainstudiopath = webpath + "/echain/studio/";
        WfLog.log(0,"【debug】set eChainStudio="+wpm.echainstudiopath);
      }
    }
    catch (Exception e) {
      //异常不处理
    }
    // 载入配置文件
    wpm.loadWFAdmin(webpath + "/echain/studio/studio.properties");

    // 检测一次数据库连接
    WfLog.log(2, "检测数据库连接.............................");
    long dst = System.currentTimeMillis();
    DbControl db = DbControl.getInstance();
    java.sql.Connection con = null;
    String SqlStr = "";
    try {
      con = db.getConnection();
      SqlStr = "select WFName from wf_studio";
      // This query only proves the connection and table work; a failure is logged at level 4 and
      // startup continues without a working database check.
      db.performQuery(SqlStr, con);
      WfLog.log(2, "数据库连接正常，耗时:" + (System.currentTimeMillis() - dst) + "毫秒");
    }
    catch (Exception e) {
      WfLog.log(4, "无法连接数据库!" + e.toString());
    }
    finally {
      try {
        // con is still null here if getConnection failed.
        db.freeConnection(con);
      }
      catch(Exception e){WfLog.log(4,"释放数据库连接异常");}
    }

    // 加载引擎流程缓存
    WfLog.log(2, "－－－－－－－－加载引擎流程缓存－－－－－－－－");
    // Called for its side effect of building the process cache before the timer first runs.
    WFCache.getInstance();
    // 加载流程表单缓存
    WfLog.log(2, "－－－－－－－－加载流程表单缓存－－－－－－－－");
    FormFactory.getInstance().getFormClass(wpm.formclass);
    if (wpm.isOUCache) {
    	// 加载引擎组织用户缓存
        WfLog.log(2, "－－－－－－－－加载引擎组织用户缓存－－－－－－－－");
        OUCache.getInstance();
    }
    // 加载流程应用扩展
    WfLog.log(2, "－－－－－－－－加载流程应用扩展－－－－－－－－");
    AppExtFactory.getInstance().getAppExtClass( null );
    WfLog.log(2, "启动工作流引擎");

    // 启动引擎触发器
    WfLog.log(2, "－－－－－－－－－启动引擎触发器－－－－－－－－－");
    // A delay of 0 runs the task at once, then every wpm.timerrepeat milliseconds. run catches
    // everything because an uncaught exception would end the Timer thread and every later run.
    timer.schedule( new TimerTask() {
      public void run() {
        try {
          exec();
        }
        catch (Exception e) {
          WfLog.log(4, "定时器执行异常" + e.toString());
        }
      }

      private void exec() { //自己的业务逻辑
        Date d = new java.util.Date();
        Urgent urgent = new Urgent();
        //定时执行清空垃圾数据 格式：当前时间的小时换算成分钟数 +当前时间的分钟数
        WfPropertyManager wpm = WfPropertyManager.getInstance();
        int hours = d.getHours();//小时
        int minutes = d.getMinutes();//分钟
        // Minutes since midnight, for example 14:30 gives 14*60+30 = 870.
        int nowtimes = hours*60 + minutes; //当前时间的换算成分钟数
        // The window is 60 minutes either side and does not wrap at midnight. With ClearTrashTime
        // 120, it matches 01:01 through 02:59. If timerrepeat is shorter than that span, the purge
        // and cache reload run on several ticks.
        if (Math.abs(nowtimes - wpm.ClearTrashTime) < 60 ) {
          //执行清空垃圾数据处理
          urgent.delTrashInstance();
          //刷新流程缓存
          WFCache.getInstance().reloadData();
        }

        WfLog.log(2, "××××××××定时器自动触发执行!××××××× " + d.toLocaleString());

        // 处理流程超期任务
        urgent.overDueUrge();
      }
    }, 0, wpm.timerrepeat);

    WfLog.log(2, "工作流引擎启动完毕...........................");
  }

  /**
   * 关闭引擎
   */
  public void contextDestroyed( ServletContextEvent sce ) {
    WfLog.log(2, "－－－－－－－－引擎触发器销毁－－－－－－－－");
    WfLog.log(2, "关闭工作流引擎");
    // Stops future runs; a run already in progress is allowed to finish.
    timer.cancel();
  }

  /**
   * Context attribute changes are ignored.
   */
  public void attributeAdded( ServletContextAttributeEvent scab ) {
  }

  public void attributeRemoved( ServletContextAttributeEvent scab ) {
  }

  public void attributeReplaced( ServletContextAttributeEvent scab ) {
  }

  /**
   * These overloads take session binding events, which ServletContextAttributeListener does not
   * declare, so they run only when called directly.
   */
  public void attributeAdded( HttpSessionBindingEvent se ) {
    System.out.println("Notification that a new attribute has been added to a session");
  }

  public void attributeRemoved( HttpSessionBindingEvent se ) {
    System.out.println("Notification that an attribute has been removed from a session");
  }

  public void attributeReplaced( HttpSessionBindingEvent se ) {
    System.out.println("Notification that an attribute of a session has been replaced");
  }

}
