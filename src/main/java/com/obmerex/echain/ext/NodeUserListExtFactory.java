package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;

import java.util.HashMap;
import java.util.Map;

//按类名创建节点办理人扩展NodeUserListExtIF 实现类
public class NodeUserListExtFactory {
	private static NodeUserListExtFactory _instance = null;

	private Map<String, NodeUserListExtIF> classMap = new HashMap<String, NodeUserListExtIF>();

	/**
	 * @param classname
	 *            实现类名
	 * @return 实现类对象（按类名缓存共用），无法创建时为null
	 */
	public synchronized NodeUserListExtIF getIMPClass(String classname) {
		if (classname == null || classname.length() == 0)
			return null;
		if (classMap.containsKey(classname))
			return classMap.get(classname);

		try {
			NodeUserListExtIF _if = (NodeUserListExtIF) Class.forName(classname).newInstance();
			classMap.put(classname, _if);
			return _if;
		} catch (Exception e) {
			WfLog.log(4, "无法创建NodeUserListExt实现类：" + classname
					+ ",该类必须实现com.obmerex.echain.ext.NodeUserListExtIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
	}

	private NodeUserListExtFactory() {
	}

	public static synchronized NodeUserListExtFactory getInstance() {
		if (_instance == null) {
			_instance = new NodeUserListExtFactory();
		}
		return _instance;
	}
}
