package com.obmerex.echain.ext;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

//创建一个EncryptIF 实现类
public class EncryptFactory {
	private static EncryptFactory _instance;

	/**
	 * The created EncryptIF is cached statically and shared by all callers.
	 */
	static EncryptIF _if = null;

	private String _classname;

	public EncryptIF getIPMClass() {
		// If creation in getInstance failed, _if is null and each call retries and logs again.
		if (_if != null)
			return _if;

		try {
			_if = (EncryptIF) Class.forName(_classname).newInstance();
		} catch (Exception e) {
			WfLog.log(4, "无法创建EncryptIF实现类：" + _classname
					+ ",该类必须实现com.obmerex.echain.ext.EncryptIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
			return null;
		}
		return _if;
	}

	private EncryptFactory() {
	}

	public static synchronized EncryptFactory getInstance() {
		if (_instance == null) {
			_instance = new EncryptFactory();

			// The class name is read from the configuration once; later changes are not seen.
			_instance._classname = WfPropertyManager.getInstance().encryptclass;
			try {
				_if = (EncryptIF) Class.forName(_instance._classname).newInstance();
			} catch (Exception e) {
				WfLog.log(4, "无法创建EncryptIF实现类：" + _instance._classname
						+ ",该类必须实现com.obmerex.echain.ext.EncryptIF接口，请检查您的设置是否正确！");
				e.printStackTrace();
			}
		}
		return _instance;
	}
}
