package com.obmerex.echain.workflow.engine.worklist;

/**
 * 动态待办的扩展条件接口：配置项 worklistfilter 所指定的类须实现本接口，
 * WfPropertyManager 创建其实例（wlFilter）。
 */
public interface WorkListFilterIF {
}
