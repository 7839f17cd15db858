package com.obmerex.echain.ext;

import com.obmerex.echain.workflow.engine.EVO;

import java.util.List;

/**
 * 节点办理人应用扩展接口：节点办理人设置为"X.类名"时，由该类计算办理人。
 * 实现类以反射创建，需有公有无参构造函数。
 */
public interface NodeUserListExtIF {

	/**
	 * @param vo
	 *            当前流程信息，vo.getConnection()为当前数据库连接
	 * @return 办理人用户ID列表（不带"U."前缀）
	 * @throws Exception
	 */
	public List getNodeUserList(EVO vo) throws Exception;
}
