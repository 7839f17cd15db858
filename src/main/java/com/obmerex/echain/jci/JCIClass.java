/*
 * Compiles one Java source held in a StringBuffer into class bytes in memory with the Eclipse
 * compiler from Commons JCI. The source is registered in the reader under a path derived from the
 * class name, that same path is passed to the compiler, and the output goes to the store. Compile
 * errors are printed and then raised as an exception.
 */
package com.obmerex.echain.jci;

import org.apache.commons.jci.compilers.CompilationResult;
import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.jci.compilers.JavaCompilerFactory;
import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;

/**
 * 使用eclipse编译器编译类
 *
 */
public class JCIClass implements JCIIF{
	
	/**
	 * 编译类
	 * @param classname
	 * @param jsource
	 * @param resourceReader
	 * @param resourceStore
	 * @param classloader
	 * @param targetProject 附加参数，此实现中未使用
	 * @throws Exception
	 */
	public void compile(String classname, StringBuffer jsource,
			ResourceReader resourceReader, ResourceStore resourceStore,
			ClassLoader classloader, Object targetProject )throws Exception{
		//实现eclipse编译
		if((classname==null)||classname.length()==0||(jsource==null)||jsource.length()==0||(resourceReader==null)||(resourceStore==null)||(classloader==null) ){
			// Invalid arguments only print a message and return, so the caller gets no exception
			// and nothing is compiled.
			System.out.println("【compile error】动态编译脚本过程异常，原因：无效的参数！");
			return;
		}
		// The casts require a memory-backed reader and store; any other implementation throws
		// ClassCastException, which is caught below.
		try {
			//初始化资源读取器
			MemoryResourceReader reader = (MemoryResourceReader) resourceReader;
			//初始化资源保存器
			MemoryResourceStore store = (MemoryResourceStore) resourceStore;

			
			//编译类
			byte[] sourceChar = jsource.toString().getBytes();
			// For example com.a.Foo becomes com/a/Foo.java, the path the compiler then looks up in
			// the reader.
			String name = classname.replace('.', '/') + ".java";
			reader.add(name, sourceChar);
			System.out.println("加载java源文件信息到内存中完成:"+classname);
		
			// 指定需要编译的类的源文件路径（与reader中的路径一致）
			String[] resourcePaths = {
					name
			};
			//调用eclipse JCI进行编译并获取结果
			JavaCompiler compiler = JavaCompilerFactory.getInstance().createCompiler("Eclipse");
			CompilationResult compileResult = compiler.compile(resourcePaths, reader, store,classloader);
			System.out.println("内存java类编译完成:"+classname);
			
			//错误信息
			for (int i = 0; i < compileResult.getErrors().length; i++) {
				// Compile errors are printed here and then reported to the caller by an exception.
				System.out.println("【compile error】 " + compileResult.getErrors()[i].getMessage());
			}	

			// Only errors fail the call; warnings are not checked.
			if (compileResult.getErrors().length > 0) {
				throw new Exception("【compile error】" + classname);
			}
		} catch (Exception e) {
			System.out.println("动态编译脚本过程异常，错误信息如下:");
			e.printStackTrace();
			throw e;
		}
		
	}

}
