package com.obmerex.echain.db.datasource;

/**
 * 数据源工厂，整个进程共用一个EChainDataSource
 */
public class EChainDataSourceFactory {

	private static EChainDataSourceFactory _instance = null;

	private EChainDataSource dataSource = new EChainDataSource();

	private EChainDataSourceFactory() {
	}

	public static synchronized EChainDataSourceFactory instance() {
		if (_instance == null) {
			_instance = new EChainDataSourceFactory();
		}
		return _instance;
	}

	/**
	 * @return 共用的数据源，使用前需调用其init()
	 */
	public EChainDataSource getDataSource() {
		return dataSource;
	}
}
