/*
 * Answers working-day and working-hour questions and measures elapsed working time in
 * milliseconds, using settings read through WfPropertyManager. getInstance creates a single
 * instance of the subclass named by calendarclass and then calls loadDate. loadDate copies the
 * working-day string and the start and end times, and converts both times to minutes after
 * midnight in wts and wte. The other methods rely on these fields. countWorkTimes combines
 * isWorkDay with those bounds to add partial first and last days and whole working days in
 * between.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarUtils {
	private static CalendarUtils _instance;
	protected String WorkingDay;
	protected String WorkTimeStart ;
	protected String WorkTimeEnd;
	protected int wts;
	protected int wte;

	protected Map fdHM = new HashMap();

	public static final synchronized CalendarUtils getInstance() {
		if(_instance==null){
			String classname = WfPropertyManager.getInstance().calendarclass;
			WfLog.log(2,"实例化CalendarUtils实现类："+classname);
			try{
				_instance = (CalendarUtils)Class.forName(classname).newInstance();
				_instance.loadDate();
			}catch(Exception e){
				WfLog.log(4,"无法创建CalendarUtils实现类："+classname+",该类必须继承自com.ecc.echain.util.CalendarUtils，请检查您的设置是否正确！");
			}
		}
		return _instance;
	}

	public boolean isWorkDay(long nowtime){
		Date d = new Date(nowtime);
		// getDay gives 0 for Sunday through 6 for Saturday, and a day counts if that digit appears
		// anywhere in WorkingDay; for example "12345" makes Monday to Friday working days.
		String s = String.valueOf(d.getDay());
		if(WorkingDay.lastIndexOf(s)==-1)
			return false;
		else
			return true;
	}
	public boolean isWorkTime(long nowtime){
		Date d = new Date(nowtime);
		int dd = d.getHours()*60+d.getMinutes();
		// Both bounds are inclusive; for example, with 09:00 and 17:30, wts is 540, wte is 1050,
		// and 17:30 itself counts as work time.
		if(dd>=wts && dd<=wte)
			return true;
		else
			return false;
	}

	public long countWorkTimes(long begintime,long endtime){
		if(endtime<=begintime)
			return 0;
		// Length of one full working day in milliseconds; for example, (1050-540)*60000 =
		// 30,600,000.
		long tl = (wte-wts)*60000;
		Calendar cs = Calendar.getInstance();
		cs.setTimeInMillis(begintime);
		Calendar ce = Calendar.getInstance();
		ce.setTimeInMillis(endtime);
		// Times are parsed as hours before the last three characters and minutes from the last
		// two, so "9:00" gives 9 and 0.
		int wts_h = Integer.parseInt(WorkTimeStart.substring(0,WorkTimeStart.length()-3));
		int wts_m = Integer.parseInt(WorkTimeStart.substring(WorkTimeStart.length()-2,WorkTimeStart.length()));
		int wte_h = Integer.parseInt(WorkTimeEnd.substring(0,WorkTimeEnd.length()-3));
		int wte_m = Integer.parseInt(WorkTimeEnd.substring(WorkTimeEnd.length()-2,WorkTimeEnd.length()));
		// On a single day, the start is moved up to opening time and the end down to closing time.
		// Math.max turns a negative span into 0; for example, 07:00 to 08:00 with a 09:00 start
		// clamps to 09:00 and gives 0.
		if(cs.get(Calendar.YEAR)==ce.get(Calendar.YEAR) && cs.get(Calendar.DAY_OF_YEAR)==ce.get(Calendar.DAY_OF_YEAR)){
			if(!isWorkDay(begintime))
				return 0;
			int ti = cs.get(Calendar.HOUR_OF_DAY)*60+cs.get(Calendar.MINUTE);
			if(ti<=wts){
				cs.set(Calendar.HOUR_OF_DAY,wts_h);
				cs.set(Calendar.MINUTE,wts_m);
				cs.set(Calendar.SECOND,0);
			}
			ti = ce.get(Calendar.HOUR_OF_DAY)*60+ce.get(Calendar.MINUTE);
			if(ti>=wte){
				ce.set(Calendar.HOUR_OF_DAY,wte_h);
				ce.set(Calendar.MINUTE,wte_m);
				ce.set(Calendar.SECOND,0);
			}
			return Math.max(0, ce.getTimeInMillis()-cs.getTimeInMillis());
		}
		long ret=0;
		if(isWorkDay(begintime)){
			int ti = cs.get(Calendar.HOUR_OF_DAY)*60+cs.get(Calendar.MINUTE);
			if(ti<=wts){
				ret += tl;
			}else if(ti<wte)
				ret += ((wte-ti-1)*60+(60-cs.get(Calendar.SECOND)))*1000;
		}
		if(isWorkDay(endtime)){
			int ti = ce.get(Calendar.HOUR_OF_DAY)*60+ce.get(Calendar.MINUTE);
			if(ti>=wte){
				ret += tl;
			}else if(ti>wts)
				ret += ((ti-wts)*60+ce.get(Calendar.SECOND))*1000;
		}
		// Walks day by day from the day after begintime, adding a full day for each working day
		// strictly between the first and last days. Reaching the end day stops the loop, so that
		// day is not counted twice.
		cs.add(Calendar.HOUR_OF_DAY,24);
		while(cs.before(ce)){
			if(isWorkDay(cs.getTimeInMillis())){
				if(cs.get(Calendar.YEAR)==ce.get(Calendar.YEAR) && cs.get(Calendar.DAY_OF_YEAR)==ce.get(Calendar.DAY_OF_YEAR))
					break;
				ret += tl;
			}
			cs.add(Calendar.HOUR_OF_DAY,24);
		}
		return ret;
	}
	/**
	 * getInstance calls this once right after construction, and subclasses may override it.
	 */
	protected void loadDate(){
		WorkingDay = WfPropertyManager.getInstance().WorkingDay;
		WorkTimeStart = WfPropertyManager.getInstance().WorkTimeStart;
		WorkTimeEnd = WfPropertyManager.getInstance().WorkTimeEnd;
		int wts_h = Integer.parseInt(WorkTimeStart.substring(0,WorkTimeStart.length()-3));
		int wts_m = Integer.parseInt(WorkTimeStart.substring(WorkTimeStart.length()-2,WorkTimeStart.length()));
		wts = wts_h*60+wts_m;
		int wte_h = Integer.parseInt(WorkTimeEnd.substring(0,WorkTimeEnd.length()-3));
		int wte_m = Integer.parseInt(WorkTimeEnd.substring(WorkTimeEnd.length()-2,WorkTimeEnd.length()));
		wte = wte_h*60+wte_m;
	}
}
