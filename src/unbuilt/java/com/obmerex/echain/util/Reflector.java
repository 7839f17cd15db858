/*
 * Calls a public method by class and method name at run time, passing one workflow EVO and
 * returning the method's result. The argument type is checked first, then the class is loaded, the
 * method is looked up by its exact EVO parameter type, and a fresh instance is created for the
 * call. Caught failures are logged at level 0 and thrown on.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.exception.WFException;

import java.lang.reflect.Method;

/**
 * 按照约定动态调用类的方法：
 * 类的通讯以EVO为载体进行通讯，
 * 被调用的方法须为public，且只接收一个EVO参数。
 */
public class Reflector
{
    public static Object dynamicInvoke(String classname, String method, Object obj)
    throws Exception
    {
    	// A null obj also fails this test and is rejected.
    	if(!(obj instanceof EVO))
    	{
    		String msg = "不可识别的参数obj,目前只支持com.ecc.echain.workflow.engine.EVO类型";
    		WfLog.log(0, msg);
    		throw new WFException(msg);
    	}
        Method  meth = null;
        Class   cls = null;
        Class[] partypes = new Class[1];
        try
        {
            WfLog.log(0, "动态调用类:" + classname + ",方法名:" + method);
            cls = Class.forName(classname);
            //参数类型固定为com.ecc.echain.workflow.engine.EVO
            partypes[0] = Class.forName("com.obmerex.echain.workflow.engine.EVO");
        }
        catch (ClassNotFoundException ce)
        {
        	WfLog.log(0, "无法创建类：" + classname + "的实例." + "\r\n" +
                               ce.toString());
            throw ce;
            
        }
        try
        {
            // Only a public method, possibly inherited, whose single parameter is exactly EVO is
            // found.
            meth = cls.getMethod(method, partypes);
        }
        catch (NoSuchMethodException ne)
        {
            String msg = "类：" + classname + "中无相应的方法，请检查方法名：" + method +
                         "是否正确，以及参数类型是否匹配." +
                         "\r\n" + ne.toString();
            WfLog.log(0, msg);
            throw ne;
        }
        catch (IllegalArgumentException e)
        {
        	WfLog.log(0, e.toString());
        	throw e;
        }
        try
        {
            // Each call builds a new instance, so the class needs an accessible no-argument
            // constructor.
            Object methobj = Class.forName(classname).newInstance();
            Object[] arglist = new Object[1];
            arglist[0] = obj;
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException.
            Object retobj = meth.invoke(methobj, arglist);
            return retobj;
        }
        catch (Exception e)
        {
            String msg = "动态调用类：" + classname + "方法：" + method + "时出现异常." +
                "\r\n" + e.toString();
        	WfLog.log(0, msg);
            throw e;
        }
    }
}
