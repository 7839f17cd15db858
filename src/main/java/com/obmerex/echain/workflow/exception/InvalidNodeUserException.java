/*
 * A subclass of WFException, so catching WFException also catches it. It takes a message and,
 * optionally, a cause.
 */
package com.obmerex.echain.workflow.exception;

/**
 * 无法确定节点办理人员时出现的异常。
 */
public class InvalidNodeUserException extends WFException {
	private static final long serialVersionUID = 1L;

	public InvalidNodeUserException(String msg) {
		super(msg);
	}

	public InvalidNodeUserException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
