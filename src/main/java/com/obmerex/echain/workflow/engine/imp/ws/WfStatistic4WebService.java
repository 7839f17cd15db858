/*
 * Forwards workflow statistic queries to a remote SOAP service through Apache Axis and returns
 * each reply as a Map. Each public method passes its remote operation name and the EVO to callWS,
 * then casts the untyped Map to Map<String, Integer>. callWS clears the EVO's JDBC connection
 * before sending it and restores it in a finally block. A timeout, a bad address, a remote fault
 * or a reply that is not a Map is printed to stderr and returned as null, so callers must check
 * for null.
 */
package com.obmerex.echain.workflow.engine.imp.ws;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.util.Conf;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * 通过WebService方式远程调用流程统计服务。
 */
public class WfStatistic4WebService extends com.obmerex.echain.workflow.engine.WfStatistic
{
	private String webserviceURL = "";
	
	/**
	 * The endpoint is built once from the configured base address plus "/WfStatistic?wsdl" and
	 * reused by every call on this instance.
	 */
	public WfStatistic4WebService(){
		this.webserviceURL = Conf.getInstance().webserviceURL+"/WfStatistic?wsdl";
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatTodoByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatTodoByWFName(EVO evo)
	{
		// The cast is unchecked: the key and value types of the entries are not verified. A reply
		// holding another value type passes here and only fails later, when a caller reads a value
		// as Integer.
		return ( Map<String, Integer>) callWS("StatTodoByWFName", evo);
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatDoneByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer>  StatDoneByWFName(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatDoneByWFName", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatOverdueByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatOverdueByWFName(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatOverdueByWFName", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatAuthorByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatAuthorByWFName(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatAuthorByWFName", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatWFStatusEndByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatWFStatusEndByWFName(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatWFStatusEndByWFName", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatWFCostTimesByWFName(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatWFCostTimesByWFName(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatWFCostTimesByWFName", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatTodoByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatTodoByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatTodoByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatDoneByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatDoneByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatDoneByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatOverdueByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatOverdueByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatOverdueByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatAuthorByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatAuthorByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatAuthorByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatWFStatusEndByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatWFStatusEndByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatWFStatusEndByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatNodeCostTimesByUser(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatNodeCostTimesByUser(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatNodeCostTimesByUser", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatAuthorByDate(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatAuthorByDate(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatAuthorByDate", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatWFStatusEndByDate(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatWFStatusEndByDate(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatWFStatusEndByDate", evo);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfStatistic#StatDoneByDate(com.obmerex.echain.workflow.engine.EVO)
	 */
	public Map<String, Integer> StatDoneByDate(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatDoneByDate", evo);
	}
	
	/**
	 * Same forwarding as the methods above, under the operation name "StatRunningByAppSign"; it
	 * returns null on any failure.
	 */
	public Map<String, Integer> StatRunningByAppSign(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatRunningByAppSign", evo);
	}
	
	/**
	 * Same forwarding as the methods above, under the operation name "StatWFStatusEndByAppSign";
	 * it returns null on any failure.
	 */
	public Map<String, Integer> StatWFStatusEndByAppSign(EVO evo)
	{
		return ( Map<String, Integer> ) callWS("StatWFStatusEndByAppSign", evo);
	}
	
	
	/**
	 * 用webservice方式访问远程服务
	 */
	private Map callWS(String methodname, EVO evo)
	{
			// Kept outside the try so the finally block can restore it. A null evo throws inside
			// the try, is caught, and leaves con null, so the restore is skipped.
			java.sql.Connection con = null;
			try	{
				con = evo.getConnection();
			    if(con != null){
				   // Cleared only when a connection exists, and the finally block mirrors this
				   // check.
				   evo.setConnection(null);
			    }
			    Object[] objs = {evo};
			
				Service service = new Service();
				Call call = (Call) service.createCall();
				// The 5000 ms limit applies to each call; on a timeout the caller gets null.
				call.setTimeout(5000);//设置超时时间，单位ms
				
		 		// The bean mapping uses the urn:WfStatistic namespace, which differs from the one
		 		// used by the work-list client. It must match the server's mapping for the EVO to
		 		// be read.
		 		QName qn = new QName("urn:WfStatistic", "EVO"); 
				call.registerTypeMapping(EVO.class, qn, 
				            new BeanSerializerFactory(EVO.class, qn), 
				            new BeanDeserializerFactory(EVO.class, qn)); 
		 
				// The Service and Call are rebuilt on every call, so no Axis state is shared
				// between calls.
				call.setTargetEndpointAddress(new URL(webserviceURL));
					
				call.setOperationName(methodname);
				// A reply that is not a Map throws ClassCastException, which the catch turns into
				// null. Unlike the work-list client, an array reply is not converted.
				return (Map)call.invoke(objs);
			}
			catch (Exception e)	{
				System.err.println("调用WebService异常，错误信息如下：");
				e.printStackTrace();
				// A null result can mean either a failure or a null reply from the server.
				return null;
			}
			finally {
				if (con != null) {
					// Runs on both the success path and the failure path, so the caller's EVO
					// keeps its connection after any call.
					evo.setConnection(con);
				}
			}
	}
}
