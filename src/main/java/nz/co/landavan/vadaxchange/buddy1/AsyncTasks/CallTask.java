/*
 * Runs one server request per task off the UI thread and reports it to an optional Callback on the
 * UI thread. Subclasses implement callApi to read their arguments from the execute() strings;
 * doInBackground stores its return in rtnFromServer and turns a ServiceException into the task
 * result, and onPostExecute picks onFail or onSuccess by whether that result is null.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.os.AsyncTask;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Service;
import nz.co.landavan.vadaxchange.buddy1.App;

public abstract class CallTask extends AsyncTask<String, Void, IService.ServiceException> {

    /**
     * Read once when the task object is built, so a later change of default extension does not
     * affect a task already created.
     */
    protected String myExt = App.getInstance().getAuth().getMyDefaultExtNumber();
    protected Service webman = Service.getService();
    protected Object rtnFromServer;
    protected Callback callback;

    public interface Callback {
        void onSuccess(Object rtnFromServer);
        void onFail(IService.ServiceException se);
    }

    public CallTask() {}

    public CallTask(Callback callback) {
        this();
        this.callback = callback;
    }

    protected abstract Object callApi(String... params) throws IService.ServiceException;

    @Override
    protected IService.ServiceException doInBackground(String... params) {
        try {
            rtnFromServer = callApi(params);
            return null;
        } catch (IService.ServiceException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(IService.ServiceException e) {
        if (callback != null) {
            if (e != null) {
                callback.onFail(e);
            } else {
                callback.onSuccess(rtnFromServer);
            }
            super.onPostExecute(e);
        }
    }

}
