package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.os.AsyncTask;

/**
 * An helper {@link AsyncTask} which is a simple facade to extend for invoking webman apis; the
 * {@link nz.co.landavan.vadaxchange.buddy1.AsyncTasks.InvokeWebmanTask.Callback} is notified before the task starts and once it is finished.
 */

public abstract class InvokeWebmanTask  extends AsyncTask {

    public interface Callback {
        void willInvoke();
        void didInvoke(boolean isSuccess);
    }

    private Callback callback;

    public InvokeWebmanTask() {}

    public InvokeWebmanTask(Callback callback) {
        this();
        this.callback =callback;
    }

    /**
     * willInvoke runs on the UI thread before doInBackground.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.willInvoke();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            // Any result that is not a Boolean, including null, is reported as failure.
            callback.didInvoke(result instanceof Boolean ? (Boolean)result : false);
        }
        super.onPostExecute(result);
    }
}
