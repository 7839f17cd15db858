/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EMPLog {
	public static final int DEBUG = 0;

	public static final int INFO = 1;

	public static final int WARNING = 2;

	public static final int ERROR = 3;

	/**
	 * Writes msg to the java.util.logging logger named after the module.
	 */
	public static void log(String module, int level, int errorCode, String msg) {
		Level l = level <= DEBUG ? Level.FINE : level == INFO ? Level.INFO : level == WARNING ? Level.WARNING : Level.SEVERE;
		Logger.getLogger(module).log(l, errorCode == 0 ? msg : "[" + errorCode + "] " + msg);
	}
}
