/*
 * Declares seventeen statistics queries, each taking an EVO and returning a Map from String keys
 * to Integer values; none declares a checked exception, so checked failures cannot propagate to
 * callers.
 */
package com.obmerex.echain.workflow.engine.stat;

import com.obmerex.echain.workflow.engine.EVO;

import java.util.Map;

public abstract interface IWfStatistic {
	  /**
	   * The name suffix gives the grouping: six methods end ByWFName, six ByUser, three ByDate and
	   * two ByAppSign.
	   */
	  public abstract Map<String, Integer> StatTodoByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatDoneByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatOverdueByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatAuthorByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatWFStatusEndByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatWFCostTimesByWFName(EVO paramEVO);

	  public abstract Map<String, Integer> StatTodoByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatDoneByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatOverdueByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatAuthorByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatWFStatusEndByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatNodeCostTimesByUser(EVO paramEVO);

	  public abstract Map<String, Integer> StatAuthorByDate(EVO paramEVO);

	  public abstract Map<String, Integer> StatWFStatusEndByDate(EVO paramEVO);

	  public abstract Map<String, Integer> StatDoneByDate(EVO paramEVO);

	  public abstract Map<String, Integer> StatRunningByAppSign(EVO paramEVO);

	  public abstract Map<String, Integer> StatWFStatusEndByAppSign(EVO paramEVO);
	}
