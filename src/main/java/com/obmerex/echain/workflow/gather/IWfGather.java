/*
 * Declares the operations a gather implementation provides, most of them taking a GatherVO and
 * returning a GatherVO. Every method except the to-do work list query may throw WFException. The
 * to-do list and the action history come back as Vectors, and only the action history is typed to
 * GatherActionVO.
 */
package com.obmerex.echain.workflow.gather;

import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.gather.model.GatherActionVO;
import com.obmerex.echain.workflow.gather.model.GatherVO;

import java.util.Vector;

/**
 * <p>
 * 描述：流程引擎Gather接口
 * </p>
 */
public interface IWfGather {

	GatherVO initializeGather(GatherVO gatherVO) throws WFException;

	GatherVO wfResetProcessor(GatherVO gatherVO) throws WFException;

	GatherVO wfCheckIsFinishGather(GatherVO gatherVO) throws WFException;

	Vector getUserGatherTodoWorkList(GatherVO gatherVO, String currLoginOperId);

	GatherVO wfFinishGatherJob(GatherVO gatherVO) throws WFException;

	GatherVO wfCompleteGather(GatherVO gatherVO) throws WFException;

	GatherVO wfChangeGather(GatherVO gatherVO) throws WFException;

	GatherVO getGatherInstanceInfo(GatherVO gatherVO) throws WFException;

	Vector<GatherActionVO> getGatherActions(GatherVO gatherVO) throws WFException;
}
