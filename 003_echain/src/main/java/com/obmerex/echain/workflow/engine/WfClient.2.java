package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.async.ThreadPool;
import com.obmerex.echain.workflow.engine.async.WFCompleteJobASYNC;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WfClient
{

	/**
	 * 完成当前节点办理，提交工作任务。<P>
	 * 事务控制：引擎会使用vo中的conn进行事务控制，如果没有conn，则自动申请一个连接对象，并在非自动提交模式下于办理结束后提交事务，出现异常时回滚。<P>
	 *
	 * @see com.obmerex.echain.workflow.engine.EVO
	 *
	 * @param vo 提交参数构成的值对象。以下参数是由调用者<font color="red">必须</font>提供的：<br>
	 *    InstanceID:工作任务所属的实例号；<br>
	 *    CurrentUserID:工作任务所分配给某个人的用户名；<br>
	 *    NodeID:当前提交的工作任务的节点号；<br>
	 *    OrgID:当前登录用户所属的组织码。<br>
	 *    conn(选项):当前操作绑定的数据库连接。<br>
	 *    参数不合法时，sign被置为1，并设置相应的提示信息。<br>
	 *
	 * @throws WFException 办理过程中出现异常时，抛出异常。
	 * @return 执行后的值对象。可通过getNextNodeID()、getNextNodeUser()等函数获取提交后的下一节点及用户名。
	 */
	public EVO wfCompleteJob( EVO vo ) throws WFException
	{
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		String orgid = vo.getOrgid();
		WfLog.log(0,"完成当前节点办理，提交工作任务wfCompleteJob(),orgid:"+orgid+";InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+"; NodeID:"+NodeID+"; NextNodeID:"+vo.getNextNodeID()+"; NextNodeUser:"+vo.getNextNodeUser());

		// Invalid input returns with sign 1 and no exception, before any connection is taken.
		if( InstanceID == null || CurrentUserID == null || InstanceID.equals( "" ) || CurrentUserID.equals( "" ) ||
			NodeID == null || NodeID.equals( "" ) || orgid == null || orgid.equals( "" ) )
		{
			WfLog.paramException( this, "wfCompleteJob", vo );
			vo.setSign( 1 );
			vo.setTip( "执行当前操作时出现异常，原因是：您传入的参数不合法！" );
			WfLog.log(0,"执行操作：完成当前节点办理，提交工作任务wfCompleteJob(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return vo;
		}

		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
        try
        {
        	// A connection supplied by the caller means the caller owns the transaction: this
        	// method then never commits, rolls back or frees it.
        	if( vo.getConnection() != null )
        	{
        		cn = vo.getConnection();
        		bClose = false;
        	}
        	else
        	{
			    cn = db.getConnection();
			    // The acquired connection is also stored on vo, so the engine call and the
			    // returned vo carry it.
			    vo.setConnection( cn );
        	}
            // vo is replaced by the engine's result, so the final log reads the next-node user
            // from the returned object.
            vo = we.wfCompleteJob(vo,cn);
            // 提交事务
            if( bClose && !WfPropertyManager.getInstance().autocommit ) cn.commit();
        }
        catch( Exception e )
        {
            if( cn != null && bClose )
			{
            	try
            	{
					// With autocommit on there is nothing to roll back, since each statement has
					// already been committed.
					if( !WfPropertyManager.getInstance().autocommit )
					{
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
            }

            WfLog.runtimeException( this, "wfCompleteJob", e );
            // Every failure is wrapped in WFException; a caller-owned connection is left for the
            // caller to roll back.
            throw new WFException(e);
        }
        finally
        {
            if( cn != null && bClose )
            {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e1) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e1.printStackTrace();
				}
            }
        }
        WfLog.log(0,"执行操作：完成当前节点办理，提交工作任务wfCompleteJob(),提交办理人："+vo.getNextNodeUser()+";用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return vo;
	}

	/**
	 * 以异步方式完成当前节点办理，异步提交工作任务
	 */
    public EVO wfCompleteJobASYNC(EVO vo)throws WFException{
        // Sign 0 only means the job was queued; failures inside the job never reach this caller.
        ThreadPool.execute(new WFCompleteJobASYNC(vo));
        vo.setSign(0);
        vo.setTip("当前节点已提交");
        return vo;
    }

	/**
	 * 批量提交工作任务。此方法将通过同一个数据库连接，提交多个工作任务本步骤办理结果。<br>
	 *
	 * @see com.obmerex.echain.workflow.engine.EVO
	 *
	 * @param vo 值对象。可包含以下变量：
	 * 		connection(选项):操作所绑定的数据库连接<br>
	 * 		userObject(选项):需要在同一连接中批量执行的SQL语句集合（Vector）<br>
	 * 		paramMap:存放多个工作任务的map集合。它的key值为工作任务所在的实例号，vaule为工作任务所对应的独立的VO对象（EVO）。
	 * 		每个EVO必须包含InstanceID、CurrentUserID、NodeID。<br>
	 * @throws WFException 办理过程中出现异常时，抛出异常。
	 * @return 以list形式存在的数据。此数据集合中的每个元素都是一个单独的EVO对象，与指定的每个单独的vo结果一一对应。参数不合法的EVO的sign被置为1，并设置相应的提示信息。
	 */
	public List wfBatchCompleteJob( EVO vo ) throws WFException
	{
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0,"批量提交工作任务wfBatchCompleteJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
        try
        {
	        if( vo.getConnection() != null )
	        {
	        	cn = vo.getConnection();
	        	bClose = false;
	        }
	        else cn =db.getConnection();
            Iterator it = vo.paramMap.keySet().iterator();
            while( it.hasNext() )
            {
            	String InstanceID = (String)it.next();
            	EVO obj = (EVO)vo.paramMap.get(InstanceID);
            	// Null map values are skipped and add no result, so the list can be shorter than
            	// paramMap.
            	if( obj == null ) continue;
            	// The map key is only used for lookup; validation uses the EVO's own InstanceID.
            	InstanceID = obj.getInstanceID();
            	String CurrentUserID = obj.getCurrentUserID();
         		String NodeID = obj.getNodeID();
         		WfLog.log(0,"处理批量提交任务，实例号："+InstanceID+";节点号："+NodeID);
	        	// Unlike wfCompleteJob, OrgID is not checked here.
	        	if( InstanceID != null && CurrentUserID != null && !InstanceID.equals( "" ) && !CurrentUserID.equals( "" ) &&
	        		NodeID != null && !NodeID.equals( "" )
	        		)
	        	{
		            // 完成此节点处理
					obj = we.wfCompleteJob(obj,cn);
	        	}
	        	else
	        	{
	        		obj.setSign( 1 );
	        		obj.setTip( "执行当前操作时出现异常，原因是：您传入的参数不合法！" );
	        	}
            	// Invalid entries are still returned, marked with sign 1.
            	al.add(obj);
           	}
            if( vo.getUserObject() != null && vo.getUserObject() instanceof Vector )
            {
            	// These statements run after all tasks on the same connection and before the
            	// commit, so they share the batch's transaction.
            	db.performBathSql( (Vector)vo.getUserObject(), cn );
            }
            //提交事务
            if( bClose && !WfPropertyManager.getInstance().autocommit )
            	cn.commit();
        }
        catch( Exception e )
        {
            if( cn != null && bClose )
            {
            	try
            	{
					if( !WfPropertyManager.getInstance().autocommit )
					{
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
            }
            WfLog.runtimeException( this, "wfBatchCompleteJob", e );
            throw new WFException(e);
        }
        finally
        {
	        if( cn != null && bClose )
	        {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e1) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e1.printStackTrace();
				}
        	}
        }
        WfLog.log(0,"执行操作：批量提交工作任务wfBatchCompleteJob(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
        return al;
	}


}
