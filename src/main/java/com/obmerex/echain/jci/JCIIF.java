package com.obmerex.echain.jci;

import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

/**
 * JCIFactory creates implementations by reflection, so they need a public no-argument constructor.
 */
public interface JCIIF {
	
	/**
	 * 编译类
	 * @param classname
	 * @param jsource
	 * @param resourceReader
	 * @param resourceStore
	 * @param classloader
	 * @param targetProject 附加参数，使用object作为参数
	 * @throws Exception
	 */
	public void compile(String classname, StringBuffer jsource,
			ResourceReader resourceReader, ResourceStore resourceStore,
			ClassLoader classloader, Object targetProject )throws Exception;

}
