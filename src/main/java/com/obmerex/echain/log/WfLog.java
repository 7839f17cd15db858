/*
 * Static logging front end over java.util.logging. Every public helper forwards to one shared
 * WfLog instance, and its write method maps the engine's level numbers 0 to 4 onto JUL levels and
 * logs under a named logger. init can swap in a subclass named by its class name, after first
 * letting that instance read a settings file.
 */
package com.obmerex.echain.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * 引擎日志。级别：0调试，1配置，2信息，3警告，4错误。
 * 实现类由 logImplClass 指定（WfLog 的子类），logSettingFile 为 java.util.logging 的配置文件。
 */
public class WfLog {
	/**
	 * Indexed by the engine level number; for example, level 3 gives WARNING.
	 */
	private static final Level[] LEVELS = { Level.FINE, Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE };
	private static final String CATEGORY = "eChain";
	/**
	 * Default instance, used until init completes without error.
	 */
	private static WfLog impl = new WfLog();

	/**
	 * 初始化日志组件
	 * @param logImplClass 日志实现类
	 * @param logSettingFile 日志配置文件
	 */
	public static void init(String logImplClass, String logSettingFile) throws Exception {
		WfLog log = (WfLog) Class.forName(logImplClass).getDeclaredConstructor().newInstance();
		// configure runs before the swap, so if the settings file cannot be read, the previous
		// instance stays in use.
		log.configure(logSettingFile);
		impl = log;
	}

	public static void log(int level, String msg) {
		impl.write(CATEGORY, level, msg, null);
	}

	public static void log(int level, String msg, Throwable e) {
		impl.write(CATEGORY, level, msg, e);
	}

	public static void log(String category, int level, String msg) {
		impl.write(category, level, msg, null);
	}

	/**
	 * 记录运行时异常：所在类、方法及异常堆栈
	 */
	public static void runtimeException(Object source, String method, Throwable e) {
		impl.write(CATEGORY, 4, "执行" + source.getClass().getName() + "." + method + "()时出现异常：" + e, e);
	}

	/**
	 * 记录参数不合法：所在类、方法及传入的参数
	 */
	public static void paramException(Object source, String method, Object param) {
		impl.write(CATEGORY, 4, "执行" + source.getClass().getName() + "." + method + "()时传入的参数不合法：" + param, null);
	}

	protected void configure(String logSettingFile) throws Exception {
		// A null path, or one that is not a regular file, skips configuration and leaves the
		// current JUL settings as they are.
		if (logSettingFile != null && new File(logSettingFile).isFile()) {
			InputStream in = new FileInputStream(logSettingFile);
			try {
				LogManager.getLogManager().readConfiguration(in);
			} finally {
				in.close();
			}
		}
	}

	protected void write(String category, int level, String msg, Throwable e) {
		// Any level outside 0 to 4, such as -1 or 7, is logged at INFO.
		Level lv = level >= 0 && level < LEVELS.length ? LEVELS[level] : Level.INFO;
		Logger.getLogger(category).log(lv, msg, e);
	}
}
