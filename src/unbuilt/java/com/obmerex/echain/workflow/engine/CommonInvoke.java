/*
 * Calls a method by reflection, using the class and method names carried in an EVO and passing the
 * EVO itself as the argument, and logs how long the call took.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Reflector;

import java.util.Date;

public class CommonInvoke {
	/**
	 * 接受EVO参数并根据EVO对象中的classname和methods属性进行类方法调用
	 * @param obj
	 * @return 调用结果，调用失败或参数无效时为null
	 */
	public Object invoke(EVO obj)
	{
		String classname = obj.getClassname();
		String method = obj.getMethods();
		// A blank or null name is rejected before any reflection, and null is returned.
		if(classname == null || classname.equals("") || method == null || method.equals("")){
			WfLog.log(4, "无效的类方法调用，classname:" + classname + ";method:" + method + ";");
			return null;
		}
		Object o = null;
		Date ds = new Date();
		try{
			// Any exception from the reflective call is logged at level 4 and turned into null. A
			// caller therefore cannot tell a failed call from a method that returned null, and the
			// timing line is only written when the call succeeds.
			o = (Object)Reflector.dynamicInvoke(classname, method, obj);
		}catch(Exception e){
			WfLog.log(4, "类方法调用出错，classname:" + classname + ";method:" + method + ";");
			return null;
		}
		Date de = new Date();
		WfLog.log(0, "CommonInvoke.invoke()动态调用类：" + classname + ";方法名：" + method + ";开始时间：" + DatetimeUtils.getDateTimeString(ds) + ";结束时间：" + DatetimeUtils.getDateTimeString(de)
				+ ";用时：" + DatetimeUtils.countTime(ds,de) + "毫秒");
		return o;
	}
}
