/*
 * Hands each runnable to one shared cached pool, which starts threads on demand and reuses idle
 * ones.
 */
package com.eltanix.netclient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void run(Runnable runnable) {
		executor.execute(runnable);
	}
}
