package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.content.Intent;
import android.os.AsyncTask;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallHistoryMessage;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * Stores one call-history message in the local database, then broadcasts the update. Only
 * params[0] is used, and any failure is returned instead of thrown, then logged.
 */
public class AddNewCallHistoryTask extends AsyncTask<CallHistoryMessage, Void, Exception> {
    private static final String TAG = "AddNewCallHistoryTask";

    @Override
    protected Exception doInBackground(CallHistoryMessage... params) {
        try {
            CallHistoryMessage chm = params[0];
            BuddyCallHistory ch = new BuddyCallHistory();
            ch.setId(chm.getId());
            ch.setDateTime(chm.getDateTime());
            // Direction and end reason are saved as enum ordinals, so reordering either enum
            // changes how stored rows read back.
            ch.setDirectionId(chm.getDirection().ordinal());
            ch.setSource(chm.getSource());
            ch.setDestination(chm.getDestination());
            ch.setName(chm.getName());
            ch.setDuration(chm.getDuration());
            ch.setRecordingFileName(chm.getRecordingFileName());
            ch.setWrapupHistory(null);
            ch.setEndReasonId(chm.getEndReason().ordinal());
            ch.setWrapupTime(null);
            App.getInstance().getDaoSession().getBuddyCallHistoryDao().insertOrReplace(ch);
            Intent i = new Intent();
            // Reached only after the row is stored; a HISTORY_UPDATE replaces the row of its id.
            i.setAction("ACTION_CAll_HISTORY_UPDATED");
            App.getInstance().sendBroadcast(i);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (e != null) {
            Log.e(TAG, "Call history not stored: " + e);
        }
    }
}
