package com.obmerex.echain.workflow.model;

import com.obmerex.echain.workflow.cache.WFCache;

import java.util.Map;

/**
 * The store of the published flow models. WfModelFactory creates the class named by the setting
 * wfmodelclass (by default WfModelIMP_XML), which must implement this interface.
 */
public interface WfModelIF
{
	/**
	 * Writes the model of one flow from the data the Studio publishes, with status published.
	 */
	public boolean generatorModel( String wfid, Map tm ) throws Exception;

	/**
	 * Loads every published flow into the cache and returns a message for the caller.
	 */
	public String parseAllModel( WFCache wfcache ) throws Exception;

	/**
	 * Loads one flow into the cache and returns it.
	 */
	public VO_wf_whole_property parseModel( WFCache wfcache, String wfid ) throws Exception;

	/**
	 * Marks the model of one flow as hung up, so that a full load skips it.
	 */
	public boolean hangupModel( WFCache wfcache, String wfid ) throws Exception;

	/**
	 * Removes the model of one flow.
	 */
	public void deleteModel( WFCache wfcache, String wfid ) throws Exception;

	/**
	 * Removes the models of all flows.
	 */
	public void clearAllModel( WFCache wfcache ) throws Exception;
}
