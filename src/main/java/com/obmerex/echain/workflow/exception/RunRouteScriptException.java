/*
 * A subclass of WFException, so catching WFException also catches it. It takes a message and,
 * optionally, a cause.
 */
package com.obmerex.echain.workflow.exception;

/**
 * 路由脚本执行时出现的异常。
 */
public class RunRouteScriptException extends WFException {
	private static final long serialVersionUID = 1L;

	public RunRouteScriptException(String msg) {
		super(msg);
	}

	public RunRouteScriptException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
