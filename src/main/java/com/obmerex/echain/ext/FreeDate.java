/*
 * Maintains the wf_freedate calendar table, where each row holds a yyyyMMdd date, a Y/N work-day
 * flag and the nearest work dates before and after it. init deletes a year's rows and rebuilds
 * them through initYearDate, flagging every Saturday and Sunday as N. setWorkDate and setFreeDate
 * flip one date and rewrite the neighbouring rows' preWorkDate/nextWorkDate links so that those
 * links include or skip it. getFreeDate, init, setWorkDate and setFreeDate each take a pooled
 * connection from DbControl and return that year's non-work dates as a comma-separated list of
 * quoted strings. The three writing methods commit in their finally block only when
 * WfPropertyManager's autocommit is off.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 非工作日生成类。
 * 在为工作日历设置或撤销非工作日时，此类负责更新工作日历数据表（wf_freedate）
 */
public class FreeDate {
  /**
   * 构造器
   */
  public FreeDate() {
  }
  
  /**
   * 返回非工作日历
   * @param year 年，如2005
   * @return 以','分隔的日期列表（'yyyyMMdd'格式），如'20051001','20051002'...
   */
  public String getFreeDate(String year) {
    String freeDate = "";
    String sqlstr = "";
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Any value that is not exactly four characters falls back to the current year, so a null or
    // "05" reads the current year's rows.
    if (year == null || year.length() == 0 || year.length() != 4) {
      Calendar c = Calendar.getInstance();
      year = String.valueOf(c.get(Calendar.YEAR));
    }
    try {
      cn = db.getConnection();
      sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate like ?";
      ps = cn.prepareStatement(sqlstr);
      // The LIKE prefix matches every curDate whose first four characters are the year, which
      // relies on curDate being stored as yyyyMMdd.
      ps.setString(1, year + "%");
      rs = ps.executeQuery();
      while (rs.next()) {
        // Each date is quoted and prefixed with a comma, giving for example
        // ",'20050101','20050102'", so the leading comma is stripped below.
        freeDate += "," + "'" + rs.getString(1) + "'";
      }
      if (freeDate.length() > 0) {
        freeDate = freeDate.substring(1);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try{
        if ( (rs != null)) {
          rs.close();
        }
      if ((ps != null)) {
        ps.close();
      }
      }catch(Exception e){
        e.printStackTrace();
      }
      if (cn != null) {
        try {
          db.freeConnection(cn);
        }
        catch (Exception e1) {
          WfLog.log(4, "释放当前数据库连接时出现异常");
          e1.printStackTrace();
        }
      }
    }
    // The result is empty when no N rows exist. It is also empty when the query fails, because the
    // exception is only printed.
    return freeDate;
  }

  /**
   * 生成非工作日历
   * @param year 年，如2005
   * @return 与上同
   */
  public String init(String year) {
    String freeDate = "";
    String sqlstr = "";
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    WfLog.log(2,
              "invoke InitFreeDate Action,year=" + year);
    // Uses the same four-character fallback to the current year as getFreeDate.
    if (year == null || year.length() == 0 || year.length() != 4) {
      Calendar c = Calendar.getInstance();
      year = String.valueOf(c.get(Calendar.YEAR));
    }
    try {
      cn = db.getConnection();
      // Removes the year's existing rows first, so that rebuilding a year does not leave duplicate
      // curDate rows.
      sqlstr = "delete from wf_freedate where curDate like ?";
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, year + "%");
      ps.execute();
      // The delete statement is closed here because initYearDate prepares and closes its own
      // insert statement. The ps passed in is only overwritten there.
      ps.close();
      initYearDate(year, cn, ps);
      sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate like ?";
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, year + "%");
      rs = ps.executeQuery();
      while (rs.next()) {
        freeDate += "," + "'" + rs.getString(1) + "'";
      }
      if (freeDate.length() > 0) {
        freeDate = freeDate.substring(1);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Rolls back only when autocommit is off. The finally block below still runs its commit and
      // connection release.
      rollback(cn);
    }
    finally {
      try{
        if ( (rs != null)) {
          rs.close();
        }
      if ((ps != null)) {
        ps.close();
      }
      }catch(Exception e){
        e.printStackTrace();
      }
      if (cn != null) {
        try {
          if (!WfPropertyManager.getInstance().autocommit) {
          cn.commit();
          }
          db.freeConnection(cn);
        }
        catch (Exception e1) {
          WfLog.log(4, "释放当前数据库连接时出现异常");
          e1.printStackTrace();
        }
      }
    }
    return freeDate;
  }

  /**
   * Inserts one row for each day of the year, using seven calendars that run in step at offsets -3
   * to +3 days from c. The weekday picks which offset supplies preWorkDate and nextWorkDate, so
   * the links skip weekends but no other dates.
   */
  private void initYearDate(String year, Connection cn, PreparedStatement ps) throws
      Exception {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    int dayCount = 0;
    int yearNum = Integer.parseInt(year);
    Calendar c = Calendar.getInstance();
    Calendar nc = Calendar.getInstance();
    Calendar nnc = Calendar.getInstance();
    Calendar nnnc = Calendar.getInstance();
    Calendar pc = Calendar.getInstance();
    Calendar ppc = Calendar.getInstance();
    Calendar pppc = Calendar.getInstance();
    // Leniency lets day 0, -1 and -2 of January roll back into December of the previous year.
    c.setLenient(true);
    nc.setLenient(true);
    nnc.setLenient(true);
    nnnc.setLenient(true);
    pc.setLenient(true);
    ppc.setLenient(true);
    pppc.setLenient(true);
    //计算一年的总天数
    c.set(yearNum, Calendar.DECEMBER, 31);
    // Gives 365, or 366 for a leap year such as 2004.
    dayCount = c.get(Calendar.DAY_OF_YEAR);
    //初始化日期
    c.clear();
    c.set(yearNum, Calendar.JANUARY, 1);
    nc.set(yearNum, Calendar.JANUARY, 2);
    nnc.set(yearNum, Calendar.JANUARY, 3);
    nnnc.set(yearNum, Calendar.JANUARY, 4);
    // pc, ppc and pppc become 31, 30 and 29 December of the previous year, so the first days of
    // January can link to the prior year's Friday.
    pc.set(yearNum, Calendar.JANUARY, 0);
    ppc.set(yearNum, Calendar.JANUARY, -1);
    pppc.set(yearNum, Calendar.JANUARY, -2);
    String sqlstr =
        "insert into wf_freedate(WorkDayFlg,preWorkDate,curDate,nextWorkDate) values(?,?,?,?)";
    ps = cn.prepareStatement(sqlstr);
    try {
    for (int i = 0; i < dayCount; i++) {
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
      ps.clearParameters();
      //curDate
      ps.setString(3, formatter.format(c.getTime()));
      // A Sunday's previous work day is two days back (Friday) and its next is one day ahead
      // (Monday).
      if (dayOfWeek == Calendar.SUNDAY) {
        //WorkDayFlg
        ps.setString(1, "N");
        //preWorkDate
        ps.setString(2, formatter.format(ppc.getTime()));
        //nextWorkDate
        ps.setString(4, formatter.format(nc.getTime()));
      }
      else if (dayOfWeek == Calendar.SATURDAY) {
        //WorkDayFlg
        ps.setString(1, "N");
        //preWorkDate
        ps.setString(2, formatter.format(pc.getTime()));
        //nextWorkDate
        ps.setString(4, formatter.format(nnc.getTime()));
      }
      else if (dayOfWeek == Calendar.FRIDAY) {
        //WorkDayFlg
        ps.setString(1, "Y");
        //preWorkDate
        ps.setString(2, formatter.format(pc.getTime()));
        //nextWorkDate
        ps.setString(4, formatter.format(nnnc.getTime()));
      }
      else if (dayOfWeek == Calendar.MONDAY) {
        //WorkDayFlg
        ps.setString(1, "Y");
        //preWorkDate
        ps.setString(2, formatter.format(pppc.getTime()));
        //nextWorkDate
        ps.setString(4, formatter.format(nc.getTime()));

      }
      else {
        //WorkDayFlg
        ps.setString(1, "Y");
        //preWorkDate
        ps.setString(2, formatter.format(pc.getTime()));
        //nextWorkDate
        ps.setString(4, formatter.format(nc.getTime()));
      }
      ps.execute();
      // All seven calendars advance together, so their offsets from c stay fixed across month and
      // year ends.
      c.add(Calendar.DAY_OF_MONTH, 1);
      nc.add(Calendar.DAY_OF_MONTH, 1);
      nnc.add(Calendar.DAY_OF_MONTH, 1);
      nnnc.add(Calendar.DAY_OF_MONTH, 1);
      pc.add(Calendar.DAY_OF_MONTH, 1);
      ppc.add(Calendar.DAY_OF_MONTH, 1);
      pppc.add(Calendar.DAY_OF_MONTH, 1);
    }
    }
    finally {
      // The insert statement is closed here even when an insert fails, and the exception still
      // reaches the caller.
      ps.close();
    }
  }

  /**
   * Collects every Saturday and Sunday of the year as yyyyMMdd strings by stepping one day at a
   * time from 1 January.
   */
  private List getWeekEnd(String year) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    int yearNum = Integer.parseInt(year);
    List weekEnds = new ArrayList();
    Calendar c = Calendar.getInstance();
    // The calendar is strict here, so an out-of-range field throws an exception when the calendar
    // recomputes instead of rolling over.
    c.setLenient(false);
    //计算一年的总天数
    c.set(yearNum, Calendar.DECEMBER, 31);
    int dayCount = c.get(Calendar.DAY_OF_YEAR);
    //初始化日期
    c.clear();
    c.set(yearNum, Calendar.JANUARY, 1);
    //生成一年的日期
    for (int i = 0; i < dayCount; i++) {
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
      if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
        weekEnds.add(formatter.format(c.getTime()));
      }
      c.add(Calendar.DAY_OF_MONTH, 1);
    }
    return weekEnds;
  }

  /**
   * Closes a result set and statement that are about to be replaced.
   */
  private void close(ResultSet rs, PreparedStatement ps) throws Exception {
    // The result set is closed before its statement, and a null for either argument is skipped.
    if (rs != null) {
      rs.close();
    }
    if (ps != null) {
      ps.close();
    }
  }

  /**
   * Discards the uncommitted changes of the connection when autocommit is off.
   */
  private void rollback(Connection cn) {
    if (cn == null) {
      return;
    }
    try {
      // With autocommit on, each statement has already been committed, so there is nothing to
      // undo.
      if (!WfPropertyManager.getInstance().autocommit) {
        cn.rollback();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   *  设置指定日期为工作日历
   * @param curDate 当前日期，如20050110
   * @return 与上同
   */
  public String setWorkDate(String curDate){
    
    
    String freeDate = "";
    String sqlstr = "";
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Only the length is checked. A non-numeric eight-character value gets as far as the date
    // arithmetic.
    if (curDate == null || curDate.length() == 0 || curDate.length() != 8) {
      System.err.println("无效的参数For：curDate="+curDate);
      return freeDate;
    }
    String year = curDate.substring(0,4);
    String month = curDate.substring(4,6);
    try {
      cn = db.getConnection();
      /**
       * 1、所有>curDate的日期中取第一个工作日nextWorkDate
       */
      String nextWorkDate = null;
      sqlstr = "select curDate from wf_freedate where workDayFlg='Y' and curDate>? order by curDate";
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, curDate);
      rs = ps.executeQuery();
      // The earliest later Y row is taken as the next work day. For a Saturday 20050108 this is
      // Monday 20050110.
      if ( rs.next()) {
        nextWorkDate = rs.getString(1);
      }
      else{
        // When the table holds no later work day, candidates come from the weekday rule. The loop
        // advances past any candidate stored as N, and stops at the first one that is absent or
        // flagged Y.
        String preDate = curDate;
        do{
          nextWorkDate = getNextWorkDate(preDate);
          sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate='"+ nextWorkDate +"'";
          close(rs, ps);
          ps = cn.prepareStatement(sqlstr);
          rs = ps.executeQuery();
          if ( rs.next()) {
            preDate = nextWorkDate;
          }else{
            break;
          }
        }while(true);
      }
      
      
      /**
       * 2、所有＜curDate的日期中取第一个工作日preWorkDate
       */
      String preWorkDate = null;
      // Sorting descending makes the first row the closest earlier work day, for example Friday
      // 20050107.
      sqlstr = "select curDate from wf_freedate where workDayFlg='Y' and curDate<? order by curDate desc";
      close(rs, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, curDate);
      rs = ps.executeQuery();
      if ( rs.next()) {
        preWorkDate = rs.getString(1);
      }
      else{
        String preDate = curDate;
        do{
          preWorkDate = getPreWorkDate(preDate);
          sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate='"+ preWorkDate +"'";
          close(rs, ps);
          ps = cn.prepareStatement(sqlstr);
          rs = ps.executeQuery();
          if ( rs.next()) {
            preDate = preWorkDate;
          }else{
            break;
          }
        }while(true);
      }
      /**
       * 3、删除当前日期
       */
      sqlstr = "delete from wf_freedate where curDate=?";
      close(rs, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,curDate);
      ps.execute();
      /**
       * 4、插入当前日期preWorkDate：c_preWorkDate、nextWorkDate：c_nextWorkDate
       */
      sqlstr = "insert into wf_freedate(WorkDayFlg,preWorkDate,curDate,nextWorkDate) values('Y',?,?,?)";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,preWorkDate);
      ps.setString(2,curDate);
      ps.setString(3,nextWorkDate);
      ps.execute();
      /**
       * 5、更新所有＜curDate的工作日，使nextWorkDate＝curDate
       */
      sqlstr = "update wf_freedate set nextWorkDate=? where nextWorkDate=? and curDate<?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,curDate);
      ps.setString(2,nextWorkDate);
      ps.setString(3,curDate);
      ps.execute();
      /**
       * 6、更新所有＞curDate的工作日，使preWorkDate＝curDate
       */
      sqlstr = "update wf_freedate set preWorkDate=? where preWorkDate=? and curDate>?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,curDate);
      ps.setString(2,preWorkDate);
      ps.setString(3,curDate);
      ps.execute();
      
      /**
       * 7、生产当前年非工作日历列表
       */
      sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate like ?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, year + "%");
      rs = ps.executeQuery();
      while (rs.next()) {
        freeDate += "," + "'" + rs.getString(1) + "'";
      }
      if (freeDate.length() > 0) {
        freeDate = freeDate.substring(1);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      rollback(cn);
    }
    finally {
      try{
        if ( (rs != null)) {
          rs.close();
        }
      if ((ps != null)) {
        ps.close();
      }
      }catch(Exception e){
        e.printStackTrace();
      }
      if (cn != null) {
        try {
          if (!WfPropertyManager.getInstance().autocommit) {
          cn.commit();
          }
          db.freeConnection(cn);
        }
        catch (Exception e1) {
          WfLog.log(4, "释放当前数据库连接时出现异常");
          e1.printStackTrace();
        }
      }
    }
    return freeDate;
  }
  

 /**
  * 取curDate的下一个工作日
  */ 
  private String getNextWorkDate(String curDate)throws Exception{
    // A null or any length other than 8 throws, so the callers' catch blocks roll back.
    if(curDate == null || curDate.length() != 8){
      throw new Exception( "无效的日期格式For:" + curDate);
    }
    int yearNum = Integer.parseInt(curDate.substring(0,4));
    int monthNum = Integer.parseInt(curDate.substring(4,6));
    // The month is reduced by one because Calendar months count from 0.
    monthNum--;
    int dayNum = Integer.parseInt(curDate.substring(6,8));
    
    Calendar c = Calendar.getInstance();
    // Leniency lets a day such as 20050132 resolve to 1 February rather than fail.
    c.setLenient(true);
    c.set(yearNum,monthNum,dayNum);
    do{
      // The date moves at least one day before the weekend test. For example 20051231, a Saturday,
      // yields 20060102 after skipping Sunday 20060101.
      c.add(Calendar.DAY_OF_MONTH, 1);
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
      if(!( dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)){
        break;
      }
    }while(true);
    
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    return formatter.format(c.getTime());
  }
  /**
   * 取curDate的上一个工作日
   */ 
   private String getPreWorkDate(String curDate)throws Exception{
     if(curDate == null || curDate.length() != 8){
       throw new Exception( "无效的日期格式For:" + curDate);
     }
     int yearNum = Integer.parseInt(curDate.substring(0,4));
     int monthNum = Integer.parseInt(curDate.substring(4,6));
     monthNum--;
     int dayNum = Integer.parseInt(curDate.substring(6,8));
     
     Calendar c = Calendar.getInstance();
     c.setLenient(true);
     c.set(yearNum,monthNum,dayNum);
     do{
       // Mirrors getNextWorkDate backwards: Monday 20050110 yields Friday 20050107 after skipping
       // the weekend.
       c.add(Calendar.DAY_OF_MONTH, -1);
       int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
       if(!( dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)){
         break;
       }
     }while(true);
     SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
     return formatter.format(c.getTime());
   }
   /**
    * 设置指定日期为非工作日
    * @param curDate 当前日期，如20050110
    * @return 与上同
    */  
   public String setFreeDate(String curDate) {
    String freeDate = "";
    String sqlstr = "";
    DbControl db = DbControl.getInstance();
    Connection cn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    if (curDate == null || curDate.length() == 0 || curDate.length() != 8) {
      System.err.println("无效的参数For：curDate="+curDate);
      return freeDate;
    }
    String year = curDate.substring(0,4);
    String month = curDate.substring(4,6);
    try {
      cn = db.getConnection();
      /**
       * 1、所有>curDate的日期中取第一个工作日nextWorkDate
       */
      String nextWorkDate = null;
      // Finds the nearest Y row after curDate the same way setWorkDate does. For a Monday 20050110
      // being made free, this is Tuesday 20050111.
      sqlstr = "select curDate from wf_freedate where workDayFlg='Y' and curDate>? order by curDate";
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, curDate);
      rs = ps.executeQuery();
      if ( rs.next()) {
        nextWorkDate = rs.getString(1);
      }
      else{
        // Same weekday-rule fallback as in setWorkDate: it skips candidates stored as N until one
        // is absent or flagged Y.
        String preDate = curDate;
        do{
          nextWorkDate = getNextWorkDate(preDate);
          sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate='"+ nextWorkDate +"'";
          close(rs, ps);
          ps = cn.prepareStatement(sqlstr);
          rs = ps.executeQuery();
          if ( rs.next()) {
            preDate = nextWorkDate;
          }else{
            break;
          }
        }while(true);
      }
      
      
      /**
       * 2、所有＜curDate的日期中取第一个工作日preWorkDate
       */
      String preWorkDate = null;
      // For the 20050110 example, the closest earlier work day is Friday 20050107.
      sqlstr = "select curDate from wf_freedate where workDayFlg='Y' and curDate<? order by curDate desc";
      close(rs, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, curDate);
      rs = ps.executeQuery();
      if ( rs.next()) {
        preWorkDate = rs.getString(1);
      }
      else{
        String preDate = curDate;
        do{
          preWorkDate = getPreWorkDate(preDate);
          sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate='"+ preWorkDate +"'";
          close(rs, ps);
          ps = cn.prepareStatement(sqlstr);
          rs = ps.executeQuery();
          if ( rs.next()) {
            preDate = preWorkDate;
          }else{
            break;
          }
        }while(true);
      }
      /**
       * 3、删除当前日期
       */
      sqlstr = "delete from wf_freedate where curDate=?";
      close(rs, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,curDate);
      ps.execute();
      /**
       * 4、插入当前日期preWorkDate：c_preWorkDate、nextWorkDate：c_nextWorkDate
       */
      sqlstr = "insert into wf_freedate(WorkDayFlg,preWorkDate,curDate,nextWorkDate) values('N',?,?,?)";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,preWorkDate);
      ps.setString(2,curDate);
      ps.setString(3,nextWorkDate);
      ps.execute();
      /**
       * 5、更新所有＜curDate且nextWorkDate＝curDate的日期，使nextWorkDate＝nextWorkDate
       */
      sqlstr = "update wf_freedate set nextWorkDate=? where nextWorkDate=? and curDate<?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,nextWorkDate);
        ps.setString(2,curDate);
        ps.setString(3,curDate);
        ps.execute();
      /**
       * 6、更新所有＞curDate且preWorkDate＝curDate的日期，使preWorkDate＝preWorkDate
       */
      sqlstr = "update wf_freedate set preWorkDate=? where preWorkDate=? and curDate>?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1,preWorkDate);
      ps.setString(2,curDate);
      ps.setString(3,curDate);
      ps.execute();
      
      /**
       * 7、生产当前年非工作日历列表
       */
      sqlstr = "select curDate from wf_freedate where workDayFlg='N' and curDate like ?";
      close(null, ps);
      ps = cn.prepareStatement(sqlstr);
      ps.setString(1, year + "%");
      rs = ps.executeQuery();
      while (rs.next()) {
        freeDate += "," + "'" + rs.getString(1) + "'";
      }
      if (freeDate.length() > 0) {
        freeDate = freeDate.substring(1);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Rolls back when autocommit is off. The finally block below still commits and releases the
      // connection.
      rollback(cn);
    }
    finally {
      try{
        if ( (rs != null)) {
          rs.close();
        }
      if ((ps != null)) {
        ps.close();
      }
      }catch(Exception e){
        e.printStackTrace();
      }
      if (cn != null) {
        try {
          if (!WfPropertyManager.getInstance().autocommit) {
          cn.commit();
          }
          db.freeConnection(cn);
        }
        catch (Exception e1) {
          WfLog.log(4, "释放当前数据库连接时出现异常");
          e1.printStackTrace();
        }
      }
    }
    return freeDate;
  }
}
