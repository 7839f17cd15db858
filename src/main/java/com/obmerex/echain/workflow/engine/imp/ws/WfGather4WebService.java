package com.obmerex.echain.workflow.engine.imp.ws;

import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;
import com.obmerex.echain.workflow.util.Conf;

import java.net.URL;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * 通过WebService方式远程调用会签服务，调用前暂时移除VO中的数据库连接，调用后再恢复。
 * A failed call throws WFException, and the connection is then not put back.
 */

public class WfGather4WebService extends com.obmerex.echain.workflow.engine.WfGather {

	/**
	 * Full WSDL address of the remote gather service, fixed when the instance is built.
	 */
	private String webserviceURL = "";
	
	public WfGather4WebService(){
		 // Appends "/WfGather?wsdl" to the configured base, so the base should not end with a
		 // slash or the path gets a double slash.
		 this.webserviceURL = Conf.getInstance().webserviceURL+"/WfGather?wsdl";
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#getUserGatherTodoWorkList(com.obmerex.echain.workflow.gather.model.GatherVO, java.lang.String)
	 */
	public java.util.Vector getUserGatherTodoWorkList(com.obmerex.echain.workflow.gather.model.GatherVO qvo,java.lang.String s){
	   Object obj = null;
	   
	   // The connection belongs to this JVM, so it is detached before the VO is sent and put back
	   // on the same object after the call. A null qvo throws NullPointerException here, before
	   // any remote call.
	   java.sql.Connection con = qvo.getConnection();
	   if(con != null){
		   qvo.setConnection(null);
	   }
	   Object[] objs = { qvo , s };	   
	   // This method declares no WFException: when callWS throws it, the restore below still runs
	   // and this method returns null rather than an empty list.
	   try { obj = callWS("getUserGatherTodoWorkList",objs); } catch (WFException e) { obj = null; }
	   
	   if(con != null){
		   qvo.setConnection(con);
	   }
	   
       // A reply that is not a Vector throws ClassCastException here, after the connection has
       // already been restored.
       return (Vector)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#initializeGather(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO initializeGather(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{
	   Object obj = null;
	   
	   // Same detach, call and restore sequence as getUserGatherTodoWorkList. A failed remote call
	   // throws WFException from callWS, and the connection is then not put back.
	   java.sql.Connection con = gvo.getConnection();
	   if(con != null){
		   gvo.setConnection(null);
	   }
	   Object[] objs = { gvo};	   
	   obj = callWS("initializeGather",objs);
	   
	   if(con != null){
		   gvo.setConnection(con);
	   }
	   return (GatherVO)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#wfCompleteGather(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO wfCompleteGather(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{

	   Object obj = null;
	   
	   java.sql.Connection con = gvo.getConnection();
	   if(con != null){
		   gvo.setConnection(null);
	   }
	   Object[] objs = { gvo};	   
	   obj = callWS("wfCompleteGather",objs);
	   
	   if(con != null){
		   gvo.setConnection(con);
	   }
	   return (GatherVO)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#wfFinishGatherJob(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO wfFinishGatherJob(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   obj = callWS("wfFinishGatherJob",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (GatherVO)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#getGatherInstanceInfo(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO getGatherInstanceInfo(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   obj = callWS("getGatherInstanceInfo",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (GatherVO)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#getGatherActions(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public java.util.Vector<com.obmerex.echain.workflow.gather.model.GatherActionVO> getGatherActions(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   // The elements of the reply are read as GatherActionVO through the mapping registered
		   // in callWS.
		   obj = callWS("getGatherActions",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (Vector)obj;	
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#wfCheckIsFinishGather(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO wfCheckIsFinishGather(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   obj = callWS("wfCheckIsFinishGather",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (GatherVO)obj;
	}
	/* (non-Javadoc)
	 * @see com.obmerex.echain.workflow.engine.WfGather#wfResetProcessor(com.obmerex.echain.workflow.gather.model.GatherVO)
	 */
	public GatherVO wfResetProcessor(GatherVO gvo) throws WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   obj = callWS("wfResetProcessor",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (GatherVO)obj;
	}
	/**
	 * Sends gvo to the remote "wfChangeGather" operation with its connection detached, and throws
	 * WFException if the call fails.
	 */
	public com.obmerex.echain.workflow.gather.model.GatherVO wfChangeGather(com.obmerex.echain.workflow.gather.model.GatherVO gvo) throws com.obmerex.echain.workflow.exception.WFException{
		   Object obj = null;
		   
		   java.sql.Connection con = gvo.getConnection();
		   if(con != null){
			   gvo.setConnection(null);
		   }
		   Object[] objs = { gvo};	   
		   obj = callWS("wfChangeGather",objs);
		   
		   if(con != null){
			   gvo.setConnection(con);
		   }
		   return (GatherVO)obj;
	}
	/**
	 * Creates a new Axis Service and Call on every invocation, so nothing is shared between calls.
	 * Any exception, including a timeout or a malformed URL, is printed to stderr and thrown as
	 * WFException.
	 */
	private Object callWS(String methodname, Object[] objs) throws WFException{
		try	{
			Service service = new Service();
			Call call = (Call) service.createCall();
			// A reply slower than 5000 ms fails the call, and the caller gets WFException.
			call.setTimeout(5000);//设置超时时间，单位ms
			
			// The namespace and local names must match the server's type mappings, or the beans
			// cannot be serialized and deserialized.
			QName qn = new QName("urn:WfGather", "GatherVO"); 
			call.registerTypeMapping(GatherVO.class, qn, 
			            new BeanSerializerFactory(GatherVO.class, qn), 
			            new BeanDeserializerFactory(GatherVO.class, qn)); 
			QName qn2 = new QName("urn:WfGather", "GatherActionVO"); 
			call.registerTypeMapping(GatherActionVO.class, qn2, 
			            new BeanSerializerFactory(GatherActionVO.class, qn2), 
			            new BeanDeserializerFactory(GatherActionVO.class, qn2)); 
	 
			call.setTargetEndpointAddress(new URL(webserviceURL));
			
			call.setOperationName(methodname);
			// methodname is used as the operation name, so it must equal the remote operation
			// exactly.
			return call.invoke(objs);
		}
		catch (Exception e)	{
			System.err.println("调用WebService异常，错误信息如下：");
			e.printStackTrace();
			throw new WFException(e);
		}
	}
}
