/*
 * Local-mode implementation of WfStatistic, chosen by WfStatistic.getInstance when invokemode is
 * "local". It creates one WfStatisticImpl in its constructor and forwards each Stat method's EVO
 * to the same-named method there, returning the delegate's Map<String,Integer> unchanged. None of
 * these methods declares a checked exception, so only unchecked ones can reach the caller.
 */
package com.obmerex.echain.workflow.engine.imp.dc;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfStatistic;
import com.obmerex.echain.workflow.engine.stat.IWfStatistic;
import com.obmerex.echain.workflow.engine.stat.WfStatisticImpl;

import java.util.Map;

public class WfStatistic4DirectClass extends WfStatistic{
	/**
	 * Held through the IWfStatistic interface and assigned only in the constructor.
	 */
	private IWfStatistic _instance = null;
	public WfStatistic4DirectClass ()
	{
		_instance = new WfStatisticImpl();
	}

	/**
	 * The map is returned exactly as the delegate built it; this class neither sorts its keys nor
	 * totals its values.
	 */
	@Override
	public Map<String,Integer> StatTodoByWFName(EVO evo) {
		
		return _instance.StatTodoByWFName(evo);
	}

	@Override
	public Map<String,Integer> StatDoneByWFName(EVO evo) {
		
		return _instance.StatDoneByWFName(evo);
	}

	@Override
	public Map<String,Integer> StatOverdueByWFName(EVO evo) {
		
		return _instance.StatOverdueByWFName(evo);
	}

	@Override
	public Map<String,Integer> StatAuthorByWFName(EVO evo) {
		
		return _instance.StatAuthorByWFName(evo);
	}

	@Override
	public Map<String,Integer> StatWFStatusEndByWFName(EVO evo) {
		
		return _instance.StatWFStatusEndByWFName(evo);
	}

	@Override
	public Map<String,Integer> StatWFCostTimesByWFName(EVO evo) {
		
		return _instance.StatWFCostTimesByWFName(evo);
	}

	/**
	 * The by-user methods from here on forward the same single EVO as the by-name ones above; only
	 * the delegate method called differs.
	 */
	@Override
	public Map<String,Integer> StatTodoByUser(EVO evo) {
		
		return _instance.StatTodoByUser(evo);
	}

	@Override
	public Map<String,Integer> StatDoneByUser(EVO evo) {
		
		return _instance.StatDoneByUser(evo);
	}

	@Override
	public Map<String,Integer> StatOverdueByUser(EVO evo) {
		
		return _instance.StatOverdueByUser(evo);
	}

	@Override
	public Map<String,Integer> StatAuthorByUser(EVO evo) {
		
		return _instance.StatAuthorByUser(evo);
	}

	@Override
	public Map<String,Integer> StatWFStatusEndByUser(EVO evo) {
		
		return _instance.StatWFStatusEndByUser(evo);
	}

	@Override
	public Map<String,Integer> StatNodeCostTimesByUser(EVO evo) {
		
		return _instance.StatNodeCostTimesByUser(evo);
	}

	/**
	 * The by-date and by-app-sign methods likewise add no filtering or defaults of their own; a
	 * null evo is passed on unchecked.
	 */
	@Override
	public Map<String,Integer> StatAuthorByDate(EVO evo) {
		
		return _instance.StatAuthorByDate(evo);
	}

	@Override
	public Map<String,Integer> StatWFStatusEndByDate(EVO evo) {
		
		return _instance.StatWFStatusEndByDate(evo);
	}

	@Override
	public Map<String,Integer> StatDoneByDate(EVO evo) {
		
		return _instance.StatDoneByDate(evo);
	}

	@Override
	public Map<String,Integer> StatRunningByAppSign(EVO evo) {
		
		return _instance.StatRunningByAppSign(evo);
	}

	@Override
	public Map<String,Integer> StatWFStatusEndByAppSign(EVO evo) {
		
		return _instance.StatWFStatusEndByAppSign(evo);
	}


}
