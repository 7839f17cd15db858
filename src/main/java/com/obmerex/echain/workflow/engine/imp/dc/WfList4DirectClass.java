/*
 * Answers each work-list query in the same JVM by passing the caller's EVO to the WorkListIF taken
 * from WfList.getInstance() and returning its result directly. Nothing is filtered, cached or
 * converted here, so the returned collections and any runtime exceptions come straight from the
 * delegate.
 */
package com.obmerex.echain.workflow.engine.imp.dc;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WorkList;
import com.obmerex.echain.workflow.engine.worklist.WfList;
import com.obmerex.echain.workflow.engine.worklist.WorkListIF;

import java.util.List;
import java.util.Vector;

/*
 * 工作流列表获取本地Java方式调用实现类
 */
public class WfList4DirectClass extends WorkList{
	/**
	 * Holds the WfList.getInstance() result taken at construction. Every list query below forwards
	 * its EVO to it unchanged.
	 */
	private WorkListIF _instance = null;
	public WfList4DirectClass ()
	{
		// The delegate is fetched once per object; later calls reuse it even if getInstance would
		// return another instance.
		_instance = WfList.getInstance();
	}
	/**
	 * None of the list queries declare a checked exception. Failures inside the delegate reach
	 * callers only as runtime exceptions.
	 */
	@Override
	public Vector getUserSignInWorkList(EVO evo) {
		return _instance.getUserSignInWorkList(evo);
	}
	@Override
	public Vector getUserTodoWorkList(EVO evo) {
		return _instance.getUserTodoWorkList(evo);
	}
	@Override
	public Vector getUserDoneWorkList(EVO evo) {
		return _instance.getUserDoneWorkList(evo);
	}
	@Override
	public Vector getUserAnnounceWorkList(EVO evo) {
		return _instance.getUserAnnounceWorkList(evo);
	}
	@Override
	public Vector getUserAvailableWorkList(EVO evo) {
		return _instance.getUserAvailableWorkList(evo);
	}
	@Override
	public Vector getExceptionWorkList(EVO evo) {
		return _instance.getExceptionWorkList(evo);
	}
	@Override
	public Vector getWFStatusEndWorkList(EVO evo) {
		return _instance.getWFStatusEndWorkList(evo);
	}
	@Override
	public Vector getUserWorkList(EVO evo) {
		return _instance.getUserWorkList(evo);
	}
	@Override
	public Vector getUserStartupWorkList(EVO evo) {
		return _instance.getUserStartupWorkList(evo);
	}
	@Override
	public Vector getTaskPoolWorkList(EVO evo) {
		return _instance.getTaskPoolWorkList(evo);
	}
	
	/**
	 * Each "All" variant forwards to its own delegate method of the same name, so whatever it
	 * returns beyond the plain variant comes from the delegate.
	 */
	@Override
	public Vector getUserAllSignInWorkList(EVO evo) {
		return _instance.getUserAllSignInWorkList(evo);
	}
	@Override
	public Vector getUserAllTodoWorkList(EVO evo) {
		return _instance.getUserAllTodoWorkList(evo);
	}
	@Override
	public Vector getUserAllDoneWorkList(EVO evo) {
		return _instance.getUserAllDoneWorkList(evo);
	}
	@Override
	public Vector getUserAllAvailableWorkList(EVO evo) {
		return _instance.getUserAllAvailableWorkList(evo);
	}
	@Override
	public List StatUserTodo(EVO evo) {
		// Unlike the other queries this returns a List rather than a Vector, as the delegate
		// supplies it.
		return _instance.StatUserTodo(evo);
	}
	
}
