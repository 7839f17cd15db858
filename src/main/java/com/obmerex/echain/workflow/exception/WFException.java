/*
 * Checked base of the engine's exceptions. Its constructors take a message, a cause, or both.
 */
package com.obmerex.echain.workflow.exception;

/**
 * 工作流引擎执行过程中出现的异常。
 */
public class WFException extends Exception {
	private static final long serialVersionUID = 1L;

	public WFException(String msg) {
		super(msg);
	}

	public WFException(Throwable cause) {
		super(cause);
	}

	public WFException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
