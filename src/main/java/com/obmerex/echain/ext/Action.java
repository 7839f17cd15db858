package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

/**
 * 应用扩展动作：过期自动处理（节点或流程的overdueext）以及动态路由脚本按类名创建并执行。
 * 实现类以反射创建，需有公有无参构造函数。
 */
public interface Action {

	/**
	 * @param evo
	 *            流程信息，evo.getConnection()为当前数据库连接
	 * @return 执行结果；用于路由脚本时为Boolean，表示该路由是否成立
	 * @throws Exception
	 */
	public Object execute(EVO evo) throws Exception;
}
