/*
 * Reflectively calls the method named by an EVO's class and method fields, passing the EVO itself,
 * and logs start, end and elapsed time; a blank name or any thrown exception is logged and yields
 * null.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Reflector;

import java.util.Date;

public class CommonInvoke {

	public Object invoke(EVO eo) {
		String classname = eo.getClassname();
		String method = eo.getMethods();
		// A null or empty class or method name returns null without reflection, which callers
		// cannot tell apart from a method that returned null.
		if (classname == null || classname.equals("") || method == null
				|| method.equals("")) {
			WfLog.log(4, "无效的类方法调用，classname:" + classname + ";method:"
					+ method + ";");
			return null;
		}
		Date ds = new Date();
		Object obj = null;
		try {
			obj = Reflector.dynamicInvoke(classname, method, eo);
		} catch (Exception e) {
			WfLog.log(4, "类方法调用出错，classname:" + classname + ";method:"
					+ method + ";");
			return null;
		}
		Date de = new Date();
		WfLog.log(0, "CommonInvoke.invoke()动态调用类：" + classname + ";方法名："
				+ method + ";开始时间：" + DatetimeUtils.getDateTimeString(ds)
				+ ";结束时间：" + DatetimeUtils.getDateTimeString(de) + ";用时："
				+ DatetimeUtils.countTime(ds, de) + "毫秒");
		return obj;
	}
}
