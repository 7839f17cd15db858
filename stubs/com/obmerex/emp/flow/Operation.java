/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.flow;

import com.obmerex.emp.core.Context;

/**
 * A business operation run on a context; implementations need a public no-argument constructor.
 */
public interface Operation {
	/** @return the operation's result code */
	public String execute(Context context) throws Exception;
}
