package nz.co.landavan.vadaxchange.util;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nz.co.landavan.vadaxchange.buddy1.App;

/**
 * A manager for concurrent tasks.
 */
public class AsyncManager {
	private static int THREADS = 4;
	private static int QUEUE = 20;
	private static long KEEPALIVE_TIME = 60;
	private static TimeUnit UNIT = TimeUnit.SECONDS;

	private LinkedBlockingDeque<Runnable> tasks;
	private ThreadPoolExecutor executor;

	/**
	 * Constructs a new manager with constant number of threads and a fixed queue size, with the oldest pending task being discarded when the queue is full.
	 */
	public AsyncManager() {
		tasks = new LinkedBlockingDeque<Runnable>(QUEUE);
		// Core and maximum are both THREADS, so the pool stays at 4 threads. Once 20 tasks are
		// queued, a further one drops the oldest queued task.
		executor = new ThreadPoolExecutor(THREADS, THREADS, KEEPALIVE_TIME, UNIT, tasks, new AsyncFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * Adds a Task to the Managers's queue for execution. If the Task is already pending in the queue, the execution will not be performed.
	 * 
	 * @param task
	 * @return AsyncManager
	 */
	public AsyncManager add(Task task) {

		if (task.getName().contains("CALL")) {
		}

		// contains uses Task.equals, which is identity unless a subclass overrides it. A task
		// already running has left the queue, so it can be added again.
		if (!tasks.contains(task)) {
			executor.execute(task);
		}
		return this;
	}

	/**
	 * Internal ThreadFactory implementation.
	 */
	private class AsyncFactory implements ThreadFactory {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 1 in creation order.
			return new Thread(r, "AsyncManager Task #" + count.getAndIncrement());
		}
	}

	/**
	 * Represents a task that can be executed asynchronously by the AsyncManager.
	 */
	public static abstract class Task implements Runnable {
		protected Context context;
		protected String name;
		protected Object[] params;
		protected EventManager events;

		public Task(Context context, String name, Object... params) {
			this.context = context;
			this.name = name;
			this.params = params;
			// The event manager is captured once, when the task is built.
			this.events = App.getEventManager();
		}

		public Context getContext() {
			return context;
		}

		public String getName() {
			return name;
		}

		public Object[] getParams() {
			return params;
		}

	}
}
