/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.jdbc;

import com.obmerex.emp.core.EMPException;

public class EMPJDBCException extends EMPException {
	private static final long serialVersionUID = 1L;

	public EMPJDBCException(String message) {
		super(message);
	}
}
