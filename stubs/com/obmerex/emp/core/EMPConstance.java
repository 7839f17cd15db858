/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.core;

public class EMPConstance {
	/** Log module of the MVC layer. */
	public static final String EMP_MVC = "emp.mvc";
}
