/*
 * Forwards each work-list query to a remote SOAP service through Apache Axis and returns the reply
 * as a Vector. Every public method hands its remote operation name and the EVO to callWS, so the
 * operation names must match those on the server. callWS detaches the EVO's JDBC connection before
 * sending, so the connection is not sent with the bean, and a finally block puts it back whether
 * the call succeeds or fails. Any failure is printed to stderr and reaches the caller as null, not
 * as an exception.
 */
package com.obmerex.echain.workflow.engine.imp.ws;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WorkList;
import com.obmerex.echain.workflow.util.Conf;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * 通过WebService方式远程获取工作列表。
 */
public class WfList4WebService extends WorkList
{

	// 远程调用WebService的地址
	private String webserviceURL = "";

	/**
	 * The endpoint is fixed at construction, so later changes to the Conf value do not affect an
	 * existing instance.
	 */
	public WfList4WebService()
	{
		this.webserviceURL = Conf.getInstance().webserviceURL + "/WfList?wsdl";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.WorkList#getUserSignInWorkList(com.
	 * ecc.echain.workflow.engine.EVO)
	 */
	public Vector getUserSignInWorkList(EVO evo)
	{
		return callWS("getUserSignInWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getUserTodoWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getUserTodoWorkList(EVO evo)
	{
		return callWS("getUserTodoWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getUserDoneWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getUserDoneWorkList(EVO evo)
	{
		return callWS("getUserDoneWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.WorkList#getUserAnnounceWorkList(com.
	 * ecc.echain.workflow.engine.EVO)
	 */
	public Vector getUserAnnounceWorkList(EVO evo)
	{
		return callWS("getUserAnnounceWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.WorkList#getUserAvailableWorkList(com
	 * .ecc.echain.workflow.engine.EVO)
	 */
	public Vector getUserAvailableWorkList(EVO evo)
	{
		return callWS("getUserAvailableWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getExceptionWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getExceptionWorkList(EVO evo)
	{
		return callWS("getExceptionWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getWFStatusEndWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getWFStatusEndWorkList(EVO evo)
	{
		return callWS("getWFStatusEndWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getUserWorkList(com.obmerex.echain.workflow
	 * .engine.EVO)
	 */
	public Vector getUserWorkList(EVO evo)
	{
		return callWS("getUserWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getUserStartupWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getUserStartupWorkList(EVO evo)
	{
		return callWS("getUserStartupWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obmerex.echain.workflow.engine.WorkList#getTaskPoolWorkList(com.obmerex.echain
	 * .workflow.engine.EVO)
	 */
	public Vector getTaskPoolWorkList(EVO evo)
	{
		return callWS("getTaskPoolWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.worklist.WorkListIF#getUserAllSignInWorkList(com.
	 * obmerex.echain.workflow.engine.EVO)
	 */
	public Vector getUserAllSignInWorkList(EVO evo)
	{
		return callWS("getUserAllSignInWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.worklist.WorkListIF#getUserAllTodoWorkList(com.
	 * obmerex.echain.workflow.engine.EVO)
	 */
	public Vector getUserAllTodoWorkList(EVO evo)
	{
		return callWS("getUserAllTodoWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.worklist.WorkListIF#getUserAllDoneWorkList(com.
	 * obmerex.echain.workflow.engine.EVO)
	 */
	public Vector getUserAllDoneWorkList(EVO evo)
	{
		return callWS("getUserAllDoneWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.worklist.WorkListIF#getUserAllAvailableWorkList(com.
	 * obmerex.echain.workflow.engine.EVO)
	 */
	public Vector getUserAllAvailableWorkList(EVO evo)
	{
		return callWS("getUserAllAvailableWorkList", evo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmerex.echain.workflow.engine.worklist.WorkListIF#StatUserTodo(com.
	 * obmerex.echain.workflow.engine.EVO)
	 */
	public List StatUserTodo(EVO evo)
	{
		// The declared return type is List, but the value is the Vector built by callWS, or null
		// on failure.
		return callWS("StatUserTodo", evo);
	}

	/**
	 * 用webservice方式访问远程服务
	 */
	private Vector callWS(String methodname, EVO evo)
	{
		// Declared outside the try so the finally block can see it. If evo is null, getConnection
		// throws NullPointerException, con stays null, the catch returns null and the finally
		// block does nothing.
		java.sql.Connection con = null;
		try
		{
			con = evo.getConnection();
			if (con != null)
			{
				// Cleared only when a connection was present, so the restore below is also skipped
				// when there was none.
				evo.setConnection(null);
			}
			Object[] objs = { evo };

			Service service = new Service();
			Call call = (Call) service.createCall();
			// A reply slower than 5000 ms fails the call, which then returns null.
			call.setTimeout(5000);

			// Lets Axis write the EVO as a bean under the urn:WfList namespace; the name must
			// match the mapping on the server for the request to be read.
			QName qn = new QName("urn:WfList", "EVO");
			call.registerTypeMapping(EVO.class, qn,
			    new BeanSerializerFactory(EVO.class, qn),
			    new BeanDeserializerFactory(EVO.class, qn));

			// A malformed configured address throws here and also ends in a null result.
			call.setTargetEndpointAddress(new URL(webserviceURL));

			call.setOperationName(methodname);
			Object obj = call.invoke(objs);
			// A List on the server (StatUserTodo) comes back as Object[] and becomes a Vector. Another
			// reply that is not a Vector throws ClassCastException, which the catch turns into null.
			return obj instanceof Object[] ? new Vector(Arrays.asList((Object[]) obj)) : (Vector) obj;
		}
		catch (Exception e)
		{
			System.err.println("调用WebService异常，错误信息如下：");
			e.printStackTrace();
			// Callers cannot tell a failed call from a null reply, so every public method may
			// return null.
			return null;
		}
		finally
		{
			if (con != null)
			{
				// Runs after both the return and the catch, so the caller always gets its own
				// connection back on the EVO.
				evo.setConnection(con);
			}
		}
	}

}
