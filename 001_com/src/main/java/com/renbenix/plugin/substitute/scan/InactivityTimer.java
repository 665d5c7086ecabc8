/*
 * Finishes the activity after 300 seconds unless restartTimer is called first. The countdown
 * starts in the constructor, and each restart cancels the pending task. shutdown cancels it and
 * stops the executor, after which restartTimer can no longer schedule.
 */
package com.renbenix.plugin.substitute.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

	private final ScheduledExecutorService executor;
	private final Activity activity;
	private ScheduledFuture<?> future;	
	
	public InactivityTimer(Activity activity) {
		executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		future = null;
		this.activity = activity;
		
		restartTimer();
	}

	private void cancelTimer() {
		if (future != null) {
			// cancel(true) interrupts the finish task if it is already running.
			future.cancel(true);
			future = null;
		}
	}
	
	public void restartTimer() {
		cancelTimer();
		future = executor.schedule(new FinishListener(activity), 300, TimeUnit.SECONDS);
	}
	
	public void shutdown() {
		cancelTimer();
		executor.shutdown();
	}
	
	/**
	 * Daemon threads do not keep the JVM from exiting.
	 */
	private static final class DaemonThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}
	}
}
