package com.obmerex.echain.workflow.engine.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务的线程池：异步提交的工作任务（WFCompleteJobASYNC）在此依次由池中线程执行。
 * The threads are daemon threads, so a pending job does not keep the JVM alive.
 */
public class ThreadPool {

	// 线程池中的线程数
	private static final int POOLSIZE = 5;

	private static ExecutorService _pool = Executors.newFixedThreadPool(POOLSIZE, new ThreadFactory() {
		private int n = 0;

		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "echain-async-" + (++n));
			t.setDaemon(true);
			return t;
		}
	});

	private ThreadPool() {
	}

	/**
	 * 将任务放入线程池，立即返回
	 * @param job 异步执行的任务
	 */
	public static void execute(Runnable job) {
		_pool.execute(job);
	}
}
