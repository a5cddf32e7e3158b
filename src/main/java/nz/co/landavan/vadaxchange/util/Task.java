/*
 * Wraps an ITask in an AsyncTask: beforeCall runs before the work, call runs in the background
 * with the execute arguments, and afterCall receives the result. link and unlink attach and detach
 * the activity. While detached, beforeCall and afterCall are skipped but call still runs.
 * SimpleTask follows the same sequence with no activity check.
 */
package nz.co.landavan.vadaxchange.util;

import android.app.Activity;
import android.os.AsyncTask;

@Deprecated
public class Task extends AsyncTask<Object, Void, Object> {
	private ITask task;
	private Activity activity;

	public Task(Activity activity, ITask task) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		if (activity != null) {
			task.beforeCall();
			super.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(Object... objects) {
		return task.call(objects);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The activity is checked when the result arrives, so unlinking during the background work
		// drops the afterCall delivery.
		if (activity != null) {
			super.onPostExecute(result);
			task.afterCall(result);
		}
	}

	public Task link(Activity activity) {
		this.activity = activity;
		return this;
	}

	public Task unlink() {
		this.activity = null;
		return this;
	}

	@Deprecated
	public interface ITask {
		Object call(Object... params);

		void beforeCall();

		void afterCall(Object result);
	}

	@Deprecated
	public static class SimpleTask extends AsyncTask<Object, Void, Object> {

		private ITask task;

		public SimpleTask(ITask task) {
			this.task = task;
		}

		@Override
		protected void onPreExecute() {
			task.beforeCall();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... objects) {
			return task.call(objects);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			task.afterCall(result);
		}
	}
}
