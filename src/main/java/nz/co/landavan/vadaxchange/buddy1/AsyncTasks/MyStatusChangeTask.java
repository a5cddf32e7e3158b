package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.os.AsyncTask;
import android.widget.Toast;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;
import nz.co.landavan.vadaxchange.api.Service;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.util.Log;

public class MyStatusChangeTask extends AsyncTask<String, Void, Boolean> {
    private BuddyStatus status;
    private static final String TAG="MyStatusChangeTask";
    /**
     *
     * @param status : The status to change to. Null is allowed if no meaningful is provided. It is allowed to change the same status by different ext assigned to the current status.
     */
    public MyStatusChangeTask(BuddyStatus status){
        this.status=status;
    }

    public MyStatusChangeTask(){
    }


    /**
     * Returns true on success. Returns false when the server reports the status as not found, and
     * the local status row is then deleted. Returns null for any other service failure.
     */
    @Override
    protected Boolean doInBackground(String... params) {

        Boolean b = null;
        BuddyStatus myNewStatus = this.status;
        Service webman = Service.getService();
        long statusId = -1;

        try {
            String myExtNumber = null;
            if(myNewStatus!=null){
                statusId = myNewStatus.getStatusId();
                // The extension number is optional here. With no params it is sent as null.
                myExtNumber = params.length>0?params[0]:null;
                webman._setMyStatus(statusId,
                        myNewStatus.getMessage(),
                        myExtNumber);
            }else{
                //do not change my status, but to change the extension state to let Buddy Server take action
                long myUserId = App.getInstance().getAuth().getMyUserId();
                // Requires params[0] and the user's own contact row with a default extension. The
                // status currently on that extension is sent again with an empty message.
                BuddyExtensionContact me = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(myUserId);
                statusId = me.getDefaultExt().getStatus_statusId();
                webman._setMyStatus(statusId,  "", params[0]);
            }
            b=true;
        } catch (ServiceException e) {
            String errorMsg = e.getMessage().trim();

            Log.e(TAG, e.getMessage());
            // Matched on the message text "Status ... was not found". In the no-status branch,
            // statusId is the default extension's status.
            if(errorMsg.startsWith("Status ") && errorMsg.endsWith(" was not found")){
                // status was not found, it may be deleted. One option is to delete the status from local DB
                App.getInstance().getDaoSession().getBuddyStatusDao().deleteByKey(statusId);
                b=false;
            }
        }

        return b;//Boolean can be null.
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if(aBoolean!=null) { //Null is for a change that failed for another reason.
            if (!aBoolean) {
                Toast.makeText(App.getInstance(), "Status was not found. It might have been deleted", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(aBoolean);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
