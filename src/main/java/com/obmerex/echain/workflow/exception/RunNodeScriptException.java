/*
 * A subclass of WFException, so catching WFException also catches it. It takes a message and,
 * optionally, a cause.
 */
package com.obmerex.echain.workflow.exception;

/**
 * 节点脚本执行时出现的异常。
 */
public class RunNodeScriptException extends WFException {
	private static final long serialVersionUID = 1L;

	public RunNodeScriptException(String msg) {
		super(msg);
	}

	public RunNodeScriptException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
