/*
 * Runs submitted tasks on one shared pool of fifteen threads, created when the class loads and
 * never shut down.
 */
package com.ellarel.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
	private static final int THREAD_NUMBER = 15;

	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}
}
