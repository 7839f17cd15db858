/*
 * Calls a named public method on a new instance of a class named at run time, passing one EVO
 * argument and returning the method's result. Each stage (loading the class, finding the method,
 * creating the instance and calling it) logs its failure through WfLog and rethrows the same
 * exception.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.exception.WFException;

import java.lang.reflect.Method;

/**
 * @description 类的动态调用
 */

public class Reflector {
	/**
	 * @param classname 类名
	 * @param method 方法名
	 * @param obj 参数，须为EVO类型
	 */
	public static Object dynamicInvoke(String classname, String method, Object obj)throws Exception {
		// A null obj fails this check too, so nothing is loaded for a missing argument.
		if(!(obj instanceof EVO)) {
			String msg="不可识别的参数obj,目前只支持com.ecc.echain.workflow.engine.EVO类型";
			WfLog.log(0, msg);
			throw new WFException(msg);
		}

		Method meth = null;
		Class cls = null;
		Class[] paramTypes = new Class[1];
		try {
			WfLog.log(0,"动态调用类:" + classname + ",方法名:" + method);
			cls = Class.forName(classname);
			// The parameter type is fixed to EVO, so getMethod finds only a public method whose
			// single parameter is declared exactly as EVO.
			paramTypes[0] = Class.forName("com.obmerex.echain.workflow.engine.EVO");
		} catch (ClassNotFoundException ce) {
			WfLog.log(0, "无法创建类：" + classname + "的实例.\r\n" + ce.toString());
			throw ce;
		}
		try {
			meth = cls.getMethod(method, paramTypes);
		} catch (NoSuchMethodException ne) {
			String msg = "类：" + classname + "中无相应的方法，请检查方法名：" + method + "是否正确，以及参数类型是否匹配.\r\n" + ne.toString();
			WfLog.log(0, msg);
			throw ne;
		} catch (IllegalArgumentException e) {
			WfLog.log(0, e.toString());
			throw e;
		}
		try {
			// The class needs an accessible no-argument constructor, and each call gets a fresh
			// instance.
			Object instance = Class.forName(classname).newInstance();

			Object[] args = new Object[1];
			args[0] = obj;

			// An exception thrown inside the target method arrives wrapped by invoke and is logged
			// and rethrown below.
			return meth.invoke(instance, args);
		} catch (Exception e) {
			String msg = "动态调用类：" + classname + "方法：" + method+ "时出现异常.\r\n" + e.toString();
			WfLog.log(0, msg);
			throw e;
		}
	}
}
