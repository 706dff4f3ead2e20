/*
 * Holds one process-wide scheduler that, once started, posts a forced MessageSentEvent on the
 * EventBus every 30 seconds from a single-thread scheduled executor. requestSync posts one at once
 * with the caller's flag. stop cancels the task and shuts the executor down, and a later start
 * builds a new executor.
 */
package com.aldevex.chat;

import events.EventBus;
import events.MessageSentEvent;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncScheduler implements Runnable {

	private static SyncScheduler instance = null;
	private static final String TAG = SyncScheduler.class.getSimpleName();

	private int runCount = 0;
	private ScheduledExecutorService executor;
	private Future<?> future;

	private SyncScheduler() {
	}

	public static SyncScheduler getInstance() {
		if (instance == null) {
			instance = new SyncScheduler();
		}
		return instance;
	}

	private void sendSyncRequest(boolean forced) {
		MessageSentEvent messageSentEvent = new MessageSentEvent(false, true, forced);
		EventBus.post(messageSentEvent);
	}
	private void schedule(int delay) {
		if (executor == null || executor.isShutdown()) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		// The first run comes after delay seconds, and each later run comes 30 seconds after the
		// previous one ends.
		future = executor.scheduleWithFixedDelay(this, delay, 30, TimeUnit.SECONDS);
	}

	public void requestSync(boolean forced) {
		sendSyncRequest(forced);
	}
	public void start() {
		schedule(30);
	}

	public void stop() {
		if (future != null) {
			future.cancel(true);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	@Override
	public void run() {
		// Posts nothing once stop has cancelled the future.
		if (future != null && !future.isCancelled()) {
			sendSyncRequest(true);
		}
	}

}
