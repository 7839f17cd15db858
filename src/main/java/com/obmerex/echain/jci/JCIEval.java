/*
 * Compiles Java source snippets at runtime into in-memory classes and runs them against an EVO.
 * invoke wraps a snippet in a generated class with fixed imports and compiles it through the
 * compiler that JCIFactory provides. It loads the result through a class loader backed by the
 * in-memory store and caches the Class under the exact source text, so repeated calls skip
 * compilation. Each call then creates a fresh instance and calls its public invoke method with the
 * EVO.
 */
package com.obmerex.echain.jci;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.engine.EVO;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.ResourceStoreClassLoader;

/**
 * 动态编译脚本
 * 
 */
public class JCIEval {

    private static JCIEval instance = null;

    /**
     * Maps exact source text to its compiled class, so snippets that differ only in whitespace are
     * compiled separately.
     */
    private Hashtable hmCodeToClass = null;

    /**
     * Counter that keeps generated class names unique within the singleton.
     */
    private int seqnum;

    private JCIEval() {
    }

    /**
     * The compiler class name is read from the property manager once, on the first call only.
     */
    public synchronized static JCIEval getInstance() {
        if (instance == null) {
            instance = new JCIEval();

            instance.hmCodeToClass = new Hashtable();
            instance.seqnum = 0;
            JCIFactory.getInstance().setJciClassname( WfPropertyManager.getInstance().jciclass);
        }
        return instance;

    }

    private synchronized int getNextSeqNum() {
        // The post-increment returns the current value, so the first class is EChainJava0 and the
        // next EChainJava1.
        return seqnum++;
    }

    public Object invoke(String source, EVO evo) throws Exception {

        // A null or empty source returns null without compiling anything.
        if (source == null || source.equals("")) {
            return null;
        }

        Class javaclass = (Class) hmCodeToClass.get(source);
        if (javaclass == null) {
            try {
                String classname = "EChainJava" + getNextSeqNum();
                StringBuffer javaStrBuffer = new StringBuffer();
                javaStrBuffer.append("package com.obmerex.echain.jci;");
                javaStrBuffer.append("import java.lang.*;");
                javaStrBuffer.append("import java.util.*;");
                javaStrBuffer.append("import java.sql.Connection;");
                javaStrBuffer.append("import com.obmerex.echain.db.DbControl;");
                javaStrBuffer.append("import com.obmerex.echain.component.*;");
                javaStrBuffer.append("import com.obmerex.echain.util.*;");
                javaStrBuffer.append("import com.obmerex.echain.workflow.engine.*;");
                javaStrBuffer.append("import com.obmerex.echain.log.*;");
                javaStrBuffer.append("import com.obmerex.echain.ext.WFVar;");
                javaStrBuffer.append("public class " + classname + " {");
                // The snippet becomes the class body, so it must contain member declarations,
                // including a public invoke method.
                javaStrBuffer.append(source);
                javaStrBuffer.append("}");
                MemoryResourceReader src = new MemoryResourceReader();
                MemoryResourceStore dst = new MemoryResourceStore();
                // The context loader lets compiled code see classes visible to the calling thread,
                // and this class's own loader is the fallback.
                ClassLoader parentClassLoader = Thread.currentThread()
                        .getContextClassLoader();
                if (parentClassLoader == null) {
                    parentClassLoader = this.getClass().getClassLoader();
                }

                ResourceStoreClassLoader classLoader = new ResourceStoreClassLoader(
                        parentClassLoader, new ResourceStore[] { dst });
                classname = "com.obmerex.echain.jci." + classname;
                JCIFactory.getInstance().getJciClass().compile(classname,
                        javaStrBuffer, src, dst, classLoader, null);
                javaclass = classLoader.loadClass(classname);
                // The class is cached only after both compiling and loading succeed.
                hmCodeToClass.put(source, javaclass);
            } catch (Exception e) {
            	WfLog.log(4, "动态编译脚本异常，错误信息如下：");
            	e.printStackTrace();
                throw e;
            }
        }
       
		Class argtypes[] = new Class[1];
        // The lookup uses the EVO's runtime class, so the snippet's invoke parameter must be
        // exactly that class, and a null evo throws NullPointerException here.
        argtypes[0] = evo.getClass();
        Method m = javaclass.getMethod("invoke", argtypes);

        Object arglist[] = new Object[1];
        arglist[0] = evo;
        // Each call uses a new instance made with the no-arg constructor. An exception thrown by
        // the snippet arrives wrapped in InvocationTargetException.
        return m.invoke(javaclass.newInstance(), arglist);
    }
}
