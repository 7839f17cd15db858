/*
 * Formats, parses and shifts dates for workflow scheduling, using the fixed patterns "yyyy-MM-dd
 * HH:mm:ss", "yyyy-MM-dd" and "yyyyMMdd". Most methods are independent static helpers that build a
 * new SimpleDateFormat or Calendar on each call, so no formatter state is shared between threads.
 * The deadline helper convertDateTimeString relies on CalendarUtils.isWorkDay and isWorkTime to
 * count only working days or hours. Parse failures are logged through WfLog and replaced by
 * fallback values, not thrown.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatetimeUtils {
	
	public final static  String getDateString(Date date) {
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");
		return formattxt.format(date);
	}
	public final static  String getDateTimeString(Date date) {
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formattxt.format(date);
	}
	public final static  String getNowDateTimeString() {
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formattxt.format(new Date());
	}
	public final static  String getNowDateString() {
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");
		return formattxt.format(new Date());
	}
	public final static  String getNowTimeString() {
		SimpleDateFormat formattxt = new SimpleDateFormat("HH:mm:ss");
		return formattxt.format(new Date());
	}
	
	/**
	 * Parses the full date-time pattern. On any failure, including null input, it logs the message
	 * and returns the current time, so callers such as countTime silently measure from "now".
	 */
	public final static  Date getDate(String td) {
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date= null;
		try {
			date = formattxt.parse(td);
		}catch(Exception e) {
			WfLog.log( 4, e.getMessage());
			date = new Date();
		}
		return date;
	}

	
	public final static  String getLastYearString(Date date) {
		Calendar lastYear = Calendar.getInstance();
		lastYear.setTime(date);
		lastYear.add(Calendar.YEAR, -1);
		return getDateString(lastYear.getTime());
	}

	public final static  String getLastMonthString(Date date) {
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.setTime(date);
		lastMonth.add(Calendar.MONTH, -1);
		return getDateString(lastMonth.getTime());
	}

	/**
	 * Moves back 168 hours on the hour field rather than seven calendar days, then drops the time
	 * part.
	 */
	public final static  String getLastWeekString (Date date) {
		Calendar lastWeek = Calendar.getInstance();
		lastWeek.setTime(date);
		lastWeek.add(Calendar.HOUR_OF_DAY, -24*7);
		return getDateString(lastWeek.getTime());
	}

	public final static  String getYesterdayString(Date date) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(date);
		yesterday.add(Calendar.HOUR_OF_DAY, -24);
		return getDateString(yesterday.getTime());
	}
	
	/**
	 * The offset is counted from the current moment in whole 24-hour steps, so -1 gives yesterday
	 * and 2 gives the day after tomorrow.
	 */
	public final static  String getDateString(int distDay) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.HOUR_OF_DAY, 24*distDay);
		return getDateString(yesterday.getTime());
	}
	
	public final static  String getNoLineNowDateString() {
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		return formattxt.format(date);
	}
	
	public final static  String getNowTimeStamp() {
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		return formattxt.format(date);
	}
	
	/**
	 * Expects a one-letter unit followed by an integer, for example "h3" gives 3 * 3600000 =
	 * 10800000 ms. Upper and lower case give the same result here, unlike in
	 * convertDateTimeString. An unknown unit yields 0, and a non-numeric amount throws
	 * NumberFormatException.
	 */
	public final static long convertLongTime(String timeSpace) {
		if (timeSpace == null || timeSpace.length() < 2) {
			return 0;
		}
		long milltime = 0;
		char unit = timeSpace.charAt(0);
		long extent = Integer.parseInt(timeSpace.substring(1, timeSpace.length()));
		switch (unit) {
			case 'd' :
				milltime = extent * 24*3600*1000;
				break;
			case 'D' :
				milltime = extent * 24*3600*1000;
				break;
			case 'h' :
				milltime = extent * 3600*1000;
				break;
			case 'H' :
				milltime = extent * 3600*1000;
				break;
		}
		return milltime;
	}
	
	/**
	 * Shifts a date-time string by timeSpace in the direction "before" or "after" and returns it
	 * in the same pattern. timeSpace is parsed outside the try, so a malformed or null value
	 * throws instead of returning originalString. Any other direction word, or an unknown unit,
	 * returns the input reformatted but unchanged.
	 */
	public final static String convertDateTimeString(String originalString,String timeSpace,String beforeOrAfter) {
		if (originalString == null || originalString.equals("")) {
			return "";
		}
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		long milltime;
		long extent = Integer.parseInt(timeSpace.substring(1,timeSpace.length()));
		char unit =timeSpace.charAt(0); 
		try {
			d = formattxt.parse(originalString);
			milltime = d.getTime();
			int i;
			// Lower-case units count only working time as judged by CalendarUtils, while
			// upper-case units subtract plain calendar days or hours.
			if (beforeOrAfter.equals("before")) {
				switch (unit) {
					case 'd' :
						// The number of working-day steps is capped at 10 for "before" (30 for
						// "after"), and the loop logs a warning when it applies the cap.
						if(extent>10){
							extent=10;
						    WfLog.log( 4,"＝＝＝＝＝当前流程定义不正常（流程办理期限过长），将严重影响服务器性能，请尽快通知系统管理员修改！＝＝＝＝＝");
						}
						//只计算工作日
						for(i=0;i<extent;i++){
							milltime=milltime-24*3600*1000;
							if(!CalendarUtils.getInstance().isWorkDay(milltime)){
								i--;
							}
						}
						break;
					case 'D' :
						milltime = milltime - extent * 24*3600*1000;
						break;
					case 'h' :
						if(extent>10){
							extent=10;
							WfLog.log( 4,"＝＝＝＝＝当前流程定义不正常（流程办理期限过长，建议使用工作日），将严重影响服务器性能，请尽快通知系统管理员修改！＝＝＝＝＝");
						}
						// Each step moves one hour, then jumps over whole non-working days. The
						// hour counts only if isWorkTime accepts the new moment, which keeps the
						// time of day while skipping days off.
						for(i=0;i<extent;i++){
							milltime=milltime-3600*1000;
							while(!CalendarUtils.getInstance().isWorkDay(milltime)){ //向前跳过非工作日
								milltime=milltime-24*3600*1000;
							}
							if(!CalendarUtils.getInstance().isWorkTime(milltime)){
								i--;
							}
						}
						break;
					case 'H' :
						milltime = milltime - extent * 3600*1000;
						break;
				}
					
			}else if (beforeOrAfter.equals("after")) {
				switch (unit) {
					case 'd' :
						if(extent>30){
							extent=30;
						    WfLog.log( 4,"＝＝＝＝＝当前流程定义不正常（流程办理期限过长），将严重影响服务器性能，请尽快通知系统管理员修改！＝＝＝＝＝");
						}
						for(i=0;i<extent;i++){
							milltime=milltime+24*3600*1000;
							if(CalendarUtils.getInstance().isWorkDay(milltime)){
								
							}else{
								i--;
							}
						}
						break;
					case 'D' :
						milltime = milltime + extent * 24*3600*1000;
						break;
					case 'h' :
						if(extent>30){
							extent=30;
							WfLog.log( 4,"＝＝＝＝＝当前流程定义不正常（流程办理期限过长，建议使用工作日），将严重影响服务器性能，请尽快通知系统管理员修改！＝＝＝＝＝");
						}
						for(i=0;i<extent;i++){
							milltime=milltime+3600*1000;
							while(true){
								if(CalendarUtils.getInstance().isWorkDay(milltime)){ //先找到第一个工作日
									break;
								}else{
									milltime=milltime+24*3600*1000;
								}
							}
							if(CalendarUtils.getInstance().isWorkTime(milltime)){
								
							}else{
								i--;
							}
						}
						break;
					case 'H' :
						milltime = milltime + extent * 3600*1000;
						break;
				}
			}
			// Reached for every successful parse, so the result always passes back through the
			// same formatter.
			d= new Date(milltime);
			return formattxt.format(d);	
		}catch(Exception e) {
			WfLog.log( 4,"执行convertDateTimeString（）方法异常，错误信息如下：");
			e.printStackTrace();
		}
		return originalString;
	}
	
	/**
	 * Comparison is strict, so equal times give false. Any parse error also gives false.
	 */
	public final static  boolean isTimeOver(String nowtime,String NotificationTime) {
		boolean result = false;
		try {
			SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = formattxt.parse(nowtime);
			Date d2 = formattxt.parse(NotificationTime);
			result = d1.after(d2);
		}catch(Exception e) {
			WfLog.log( 4,"执行isTimeOver（）方法异常，错误信息如下：");
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Both bounds are exclusive: nowtime equal to BeginTime or EndTime is not valid.
	 */
	public final static boolean isTimeValid(String nowtime,String BeginTime,String EndTime) {
		boolean result = false;
		try {
			SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d0 = formattxt.parse(nowtime);
			Date d1 = formattxt.parse(BeginTime);
			Date d2 = formattxt.parse(EndTime);

			result = d0.after(d1) && d2.after(d0);
		}catch(Exception e) {
			WfLog.log( 4,"isTimeValid（）方法异常，错误信息如下：");
			e.printStackTrace();
			result = false;
		}
		return result;
	}


	public final static long countTime(Date ds, Date de) {
		long d1 = ds.getTime();
		long d2 = de.getTime();
		return d2 - d1;
	}
	/**
	 * Unparsable strings become the current time through getDate, so the difference can be
	 * unexpectedly near zero.
	 */
	public final static long countTime(String ds, String de) {
		long d1 = getDate(ds).getTime();
		long d2 = getDate(de).getTime();
		return d2 - d1;
	}
	
	/**
	 * Returns whole seconds. Passing the value through a String makes a difference beyond the int
	 * range throw NumberFormatException rather than wrap around.
	 */
	public final static int countTimeByInt(String ds, String de) {
		long d1 = getDate(ds).getTime();
		long d2 = getDate(de).getTime();
		return Integer.parseInt(String.valueOf((d2 - d1)/1000));
	}
	
	/**
	 * Splits seconds into day, hour, minute and second parts, dropping leading units that are
	 * zero. Example: 3725 gives 5 seconds, 62 minutes, then 1 hour 2 minutes, so the output is
	 * "1小时2分5秒". Values under 60, including negatives, are returned as bare seconds.
	 */
	public final static String countTimeToString(long time) {
		 String str="";
		 if(time<60){
			 return time + "秒";
		 }else{
			  str=(time%60)+"秒";
			  time=time/60;
			  str=(time%60)+"分"+str;
			  if(time>=60){
				  time=time/60;
				  str=(time%24)+"小时"+str;
				  
				  if(time>=24){
					  time=time/24;
					  str=time+"天"+str;
				  }
			  }
		 }
		 
		 
		 return str;
	}


	/**
	 * Lists every Saturday and Sunday of the year as yyyyMMdd strings. The non-lenient Calendar
	 * reads December 31's day-of-year (365 or 366) as the loop length. clear() before setting
	 * January 1 zeroes the time fields left over from getInstance.
	 */
	public final static List getWeekEnd(String year){
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		int y = Integer.parseInt(year);
		List al = new ArrayList();
		Calendar c = Calendar.getInstance();
		c.setLenient(false);
		c.set(y,Calendar.DECEMBER,31);
		int daynum = c.get(Calendar.DAY_OF_YEAR);
		c.clear();
		c.set(y,Calendar.JANUARY,1);
		int dow;
		for (int i =0 ;i < daynum ;i++){
			dow = c.get(Calendar.DAY_OF_WEEK);
			if (dow == Calendar.SUNDAY || dow == Calendar.SATURDAY){
				al.add(formattxt.format(c.getTime()));
			}
			c.add(Calendar.DAY_OF_MONTH,1);
		}
		return al;
	}
	
	/**
	 * Accepts only an 8-character yyyyMMdd string and returns null otherwise. Lenient mode lets
	 * out-of-range parts roll over instead of failing. The do-while always advances at least one
	 * day and skips only Saturday and Sunday, not CalendarUtils holidays. Example: 20100402, a
	 * Friday, gives 20100405.
	 */
	public final static String getNextWorkDate(String curDate){
		if (curDate == null || curDate.length()!= 8 ){
			System.err.println("无效的日期格式For:"+curDate);
			return null;
		}
		//获取日期
		int y = Integer.parseInt(curDate.substring(0,4));
		int m = Integer.parseInt((curDate.substring(4,6)))-1;
		int d = Integer.parseInt((curDate.substring(6,8)));
		
		Calendar c =  Calendar.getInstance();
		c.setLenient(true);             //使用自动进1的方式运算
		c.set(y,m,d);				   //初始化cal对象
		int dow = 0;
		do {
			c.add(Calendar.DAY_OF_MONTH,1);     
			dow  = c.get(Calendar.DAY_OF_WEEK);
		}while (dow == Calendar.SUNDAY || dow == Calendar.SATURDAY);
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		return formattxt.format(c.getTime());
	}
	
	/**
	 * Mirror of getNextWorkDate, stepping back instead of forward. Example: 20100405 gives
	 * 20100402.
	 */
	public final static String getPreWorkDate(String curDate){
		if (curDate == null || curDate.length()!= 8 ){
			System.err.println("无效的日期格式For:"+curDate);
			return null;
		}
		//获取日期
		int y = Integer.parseInt(curDate.substring(0,4));
		int m = Integer.parseInt((curDate.substring(4,6)))-1;
		int d = Integer.parseInt((curDate.substring(6,8)));

		Calendar c =  Calendar.getInstance();
		c.setLenient(true);             //使用自动进1的方式运算
		c.set(y,m,d);				   //初始化cal对象
		int dow = 0;
		do {
			c.add(Calendar.DAY_OF_MONTH,-1);     
			dow  = c.get(Calendar.DAY_OF_WEEK);
		}while (dow == Calendar.SUNDAY || dow == Calendar.SATURDAY);
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		return formattxt.format(c.getTime());
	}
	
	
	/**
	 * Returns every date from begindate to enddate, both ends included, whose weekday digit (0 =
	 * Sunday to 6 = Saturday) appears anywhere in castweek. The digits are matched with indexOf,
	 * so a separator such as "1,2,3" is allowed but ignored. Invalid input or an end before the
	 * start yields an empty list.
	 */
	public final static List getDateList(String begindate,String enddate,String castweek){
		List al = new ArrayList();
		if (begindate == null || begindate.equals("") || begindate.length()!= 8 ||
			enddate == null || enddate.equals("") || enddate.length()!= 8){
			return al;
		}
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		//初始化开始日期
		Calendar cs = Calendar.getInstance();
		cs.set(Integer.parseInt(begindate.substring(0,4)),Integer.parseInt((begindate.substring(4,6)))-1,Integer.parseInt((begindate.substring(6,8))));
		//初始化结束日期
		Calendar ce = (Calendar) cs.clone();
		ce.set(Integer.parseInt(enddate.substring(0,4)),Integer.parseInt((enddate.substring(4,6)))-1,Integer.parseInt((enddate.substring(6,8))));
		//和开始时间比较
		if (ce.before(cs)){
			return al;
		}
		//遍历所有日期
		Calendar cc = Calendar.getInstance();
		cc.setTimeInMillis(cs.getTimeInMillis());
		boolean b = true;
		int dow;
		while(b){
			//获取星期几的数字描述,输出只能是 0、1、2、3、4、5、6
			dow = (cc.get(Calendar.DAY_OF_WEEK) - 1);
			//系统星期列表中找到了相应的星期
			if (castweek.indexOf(String.valueOf(dow)) != -1){
				al.add(formattxt.format(cc.getTime()));
			}
			// Stops after adding the end date, which makes the range inclusive.
			if (cc.before(ce)){
				cc.add(Calendar.DAY_OF_MONTH,1);
			} else {
				b = false;
			}
		}
		return al;		
	}
	
	/**
	 * Counts calendar days inclusively from yyyy-MM-dd strings read by fixed character positions.
	 * The same day gives 1, and 2010-04-01 to 2010-04-03 gives 3. An end before the start also
	 * gives 1.
	 */
	public static int countDays(String begindate,String enddate){
		int i =1;
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");
		//初始化开始日期
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(begindate.substring(0,4)),Integer.parseInt((begindate.substring(5,7)))-1,Integer.parseInt((begindate.substring(8,10))));
		//初始化结束日期
		Calendar ce = (Calendar) c.clone();
		ce.set(Integer.parseInt(enddate.substring(0,4)),Integer.parseInt((enddate.substring(5,7)))-1,Integer.parseInt((enddate.substring(8,10))));
		//和开始时间比较
		while(c.before(ce)){
			i++;
			c.add(Calendar.DAY_OF_MONTH,1);
		}
		
		return i;
	}
	
	
	/**
	 * Prints the weekdays of April and May 2010, then logs the current time.
	 */
	public static void main(String [] args) throws Exception{
		List al = DatetimeUtils.getDateList("20100401","20100530","1,2,3,4,5");
		for(int i=0;i<al.size();i++){
			System.out.print(al.get(i)+",");
		}
		WfLog.log( 2,getNowTimeString());
	}

}
