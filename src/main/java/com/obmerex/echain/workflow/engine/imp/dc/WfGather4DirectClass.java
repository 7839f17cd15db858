/*
 * Local-mode implementation of WfGather, built by WfGather.getInstance when invokemode is "local".
 * The constructor creates one WfGatherImpl and keeps it as an IWfGather. Each overridden method
 * calls the same-named method on that object with the same arguments and returns its result
 * unchanged, letting any WFException pass through.
 */
package com.obmerex.echain.workflow.engine.imp.dc;

import com.obmerex.echain.workflow.engine.WfGather;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.gather.IWfGather;
import com.obmerex.echain.workflow.gather.WfGatherImpl;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;

import java.util.Vector;

public class WfGather4DirectClass extends WfGather{
	private IWfGather _instance = null;
	public WfGather4DirectClass ()
	{
		// WfGather.getInstance keeps the first wrapper it builds, so later calls through that path
		// reuse this WfGatherImpl.
		_instance = new WfGatherImpl();
	}
	@Override
	public Vector getUserGatherTodoWorkList(GatherVO vo, String type) {
		
		// The type string is forwarded as given, and this method, unlike the others here, declares
		// no WFException.
		return _instance.getUserGatherTodoWorkList(vo,type);
	}
	
	@Override
	public GatherVO initializeGather(GatherVO vo) throws WFException {
		
		return _instance.initializeGather(vo);
	}
	@Override
	public GatherVO wfCompleteGather(GatherVO vo) throws WFException {
		
		return _instance.wfCompleteGather(vo);
	}
	@Override
	public GatherVO wfFinishGatherJob(GatherVO vo) throws WFException {
		
		return _instance.wfFinishGatherJob(vo);
	}
	
	@Override
	public GatherVO getGatherInstanceInfo(GatherVO vo) throws WFException {
		
		return _instance.getGatherInstanceInfo(vo);
	}
	
	@Override
	public Vector<GatherActionVO> getGatherActions(GatherVO vo) throws WFException {
		
		return _instance.getGatherActions(vo);
	}
	
	@Override
	public GatherVO wfCheckIsFinishGather(GatherVO vo) throws WFException {
		
		return _instance.wfCheckIsFinishGather(vo);
	}
	
	@Override
	public GatherVO wfResetProcessor(GatherVO vo) throws WFException {
		
		return _instance.wfResetProcessor(vo);
	}
	@Override
	public GatherVO wfChangeGather(GatherVO vo) throws WFException {
		
		return _instance.wfChangeGather(vo);
	}
}
