/*
 * Base hook whose invoke ignores the EVO; subclasses supply real strategies.
 */
package com.obmerex.echain.util;

import com.obmerex.echain.workflow.engine.EVO;

/**
 * 任务安排策略（提供扩展）
 * 
 * 默认实现不做任何处理，由子类实现具体策略
 * 
 *
 */
public class TaskStrategy
{    
	public void invoke(EVO evo) {
	}
}
