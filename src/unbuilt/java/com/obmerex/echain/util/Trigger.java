/*
 * Starts the workflow engine when the web application's servlet context comes up, and stops its
 * background timer when the context is destroyed. Startup resolves the studio path, loads admin
 * properties, initialises logging, probes the database and warms the engine caches. It then
 * schedules a recurring task on one Timer thread that runs overdue urging on every tick, plus
 * trash cleanup and a cache reload near a configured time. Both context callbacks share the single
 * timer field.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.forms.FormFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.cache.OUCache;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.cache.WFDicCache;
import com.obmerex.echain.workflow.engine.Urgent;

import java.sql.Connection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * <p>
 * Title: Trigger
 * </p>
 * <p>
 * Description: Trigger类是引擎的启动类，负责完成引擎的启动； 作为WF引擎的启动类，该类继承HttpServlet以及ServletContextListener接口
 * 它将读取配置的初始化方法，完成组件的加载，完成引擎的启动配置。
 * </p>
 */
public class Trigger extends HttpServlet implements ServletContextListener, ServletContextAttributeListener {

	/**
	 * A cancelled Timer rejects further schedule calls, so this instance can start the engine only
	 * once.
	 */
	private final Timer timer = new Timer();

	/**
	 * 工作流引擎初始化
	 * 
	 * @param e
	 */
	public void contextInitialized(ServletContextEvent e) {
		String webpath = e.getServletContext().getRealPath("/");
		System.out.println("webpath====" + webpath);
		System.out.println("\u5f00\u59cb\u542f\u52a8\u5de5\u4f5c\u6d41\u5f15\u64ce...........................");
		System.out.println("\u8bfb\u53d6\u5f15\u64ce\u914d\u7f6e\u4fe1\u606f.............................");
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		// Read only once; Timer.schedule takes it as a period in milliseconds and throws
		// IllegalArgumentException unless it is positive.
		int timerrepeat = wpm.timerrepeat;

		try {
			// Falls back to the studio folder under the web root only when the setting is missing
			// or empty; an exception from the lookup is swallowed.
			if (Config.getSystemInfo("echainstudiopath") == null || Config.getSystemInfo("echainstudiopath").equals("")) {
				wpm.echainstudiopath = webpath + "echain/studio/";
				System.out.println("【debug】set eChainStudio=" + wpm.echainstudiopath);
			}
		} catch (Exception e1) {

		}

		wpm.loadWFAdmin(webpath + "/echain/studio/studio.properties");
		System.out.println("－－－－－－－－初始化日志组件－－－－－－－－");
		try {
			WfLog.init(wpm.logImplClass, webpath + wpm.logSettingFile);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		WfLog.log(2, "\u68c0\u6d4b\u6570\u636e\u5e93\u8fde\u63a5.............................");
		long dst = System.currentTimeMillis();
		DbControl db = DbControl.getInstance();
		Connection con = null;
		String SqlStr = "";
		try {
			// A trivial query checks connectivity; failure is only logged and startup continues,
			// and the connection is freed in finally either way.
			con = db.getConnection();
			SqlStr = "select WFName from wf_studio";
			db.performQuery(SqlStr, con);
			WfLog.log(2, "数据库连接正常，耗时:" + (System.currentTimeMillis() - dst) + "毫秒");
		} catch (Exception e2) {
			WfLog.log(4, "无法连接数据库!" + e2.toString());
		} finally {
			try {
				db.freeConnection(con);
			} catch (Exception e3) {
				WfLog.log(4, "释放数据库连接异常");
			}
		}

		WfLog.log(2, "－－－－－－－－加载引擎流程缓存－－－－－－－－");
		// These calls build caches and factories up front and discard their return values; the
		// organisation-user cache is built only when isOUCache is set.
		WFCache.getInstance();
		WfLog.log(2, "－－－－－－－－加载流程表单缓存－－－－－－－－");
		FormFactory.getInstance().getFormClass(wpm.formclass);
		if (wpm.isOUCache) {
			WfLog.log(2, "－－－－－－－－加载引擎组织用户缓存－－－－－－－－");
			OUCache.getInstance();
		}
		WfLog.log(2, "－－－－－－－－加载流程字典项－－－－－－－－");
		WFDicCache.getInstance().load(true);
		WfLog.log(2, "－－－－－－－－加载流程应用扩展－－－－－－－－");
		AppExtFactory.getInstance().getAppExtClass(null);
		WfLog.log(2, "启动工作流引擎");
		WfLog.log(2, "－－－－－－－－－启动引擎触发器－－－－－－－－－");

		// The delay of 0 runs the first tick immediately; later ticks are spaced by timerrepeat
		// from each run's actual start.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					exec();
				} catch (Exception e) {
					WfLog.log(4, "定时器执行异常" + e.toString());
				}
			}

			private void exec() {
				Date d = new Date();
				Urgent urgent = new Urgent();
				WfPropertyManager wpm = WfPropertyManager.getInstance();
				int hours = d.getHours();
				int minutes = d.getMinutes();
				// Gives minutes since midnight, so 14:30 becomes 870, and a ClearTrashTime of 900
				// leaves a gap of 30, so cleanup runs. The window does not wrap past midnight, and
				// cleanup repeats on every tick inside it.
				int nowtimes = hours * 60 + minutes;
				// clean up trash instances when within an hour of the configured time
				if (Math.abs(nowtimes - wpm.ClearTrashTime) < 60) {
					urgent.delTrashInstance();
					WFCache wfc = WFCache.getInstance();
					wfc.reloadData();
				}

				WfLog.log(2, "××××××××定时器自动触发执行!××××××× " + d.toLocaleString());
				urgent.overDueUrge();
			}
		}, 0, timerrepeat);
		WfLog.log(2, "\u5de5\u4f5c\u6d41\u5f15\u64ce\u542f\u52a8\u5b8c\u6bd5...........................");
	}

	/**
	 * 销毁引擎触发器
	 * 
	 * @param e
	 */
	public void contextDestroyed(ServletContextEvent e) {
		WfLog.log(2, "－－－－－－－－引擎触发器销毁－－－－－－－－");
		WfLog.log(2, "关闭工作流引擎");
		// A run already in progress still finishes.
		timer.cancel();
	}

	public void attributeAdded(ServletContextAttributeEvent scab) {
	}

	public void attributeRemoved(ServletContextAttributeEvent scab) {
	}

	public void attributeReplaced(ServletContextAttributeEvent scab) {
	}

	public void attributeAdded(HttpSessionBindingEvent se) {
		System.out.println("Notification that a new attribute has been added to a session");
	}

	public void attributeRemoved(HttpSessionBindingEvent se) {
		System.out.println("Notification that an attribute has been removed from a session");
	}

	public void attributeReplaced(HttpSessionBindingEvent se) {
		System.out.println("Notification that an attribute of a session has been replaced");
	}
}
