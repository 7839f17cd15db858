/*
 * Lazily builds one factory under a synchronized getInstance, reads the implementation class name
 * from WfPropertyManager, and instantiates that class by reflection into a shared static
 * WfModelIF. getIMPClass returns that shared object, or, if creating it failed, retries on each
 * call, logging and returning null on failure.
 */
package com.obmerex.echain.workflow.model;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

public class WfModelFactory
{
	static WfModelIF _imp = null;
	public WfModelIF getIMPClass()
	{
		if ( _imp != null )
		{
			return _imp;
		}
		try
		{
			// Reached only after the attempt in getInstance failed; the new object is not stored
			// in _imp, so each call builds another one.
			return (WfModelIF)Class.forName( classname )
					.newInstance();
		}
		catch ( Exception e )
		{
			WfLog
					.log(
							4,
							"无法创建WfModelIF实现类："
									+ classname
									+ ",该类必须实现com.ecc.echain.workflow.model.WfModelIF接口，请检查您的设置是否正确！" );
			return null;
		}
	}


	private String classname;


	private WfModelFactory()
	{ // 单例模式
	}


	public static synchronized WfModelFactory getInstance()
	{
		if ( _instance == null )
		{
			_instance = new WfModelFactory();
			_instance.classname = WfPropertyManager.getInstance().wfmodelclass;
			try
			{
				_imp = (WfModelIF)Class.forName( _instance.classname )
						.newInstance();
			}
			catch ( Exception e )
			{
				WfLog
						.log(
								4,
								"无法创建WfModelIF实现类："
										+ _instance.classname
										+ ",该类必须实现com.ecc.echain.workflow.model.WfModelIF接口，请检查您的设置是否正确！" );
			}
		}
		return _instance;
	}


	private static WfModelFactory _instance;
}
