/*
 * Reloads voicemails in the background through BuddyVoicemail.initVoicemail and returns any
 * ServiceException instead of throwing it. onPostExecute sends the global ACTION_VOICEMAIL_UPDATED
 * broadcast only when that result is null, so listeners hear nothing after a failure. It uses the
 * app context's sendBroadcast, not the LocalBroadcastManager that LoginTask uses.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.content.Intent;
import android.os.AsyncTask;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyVoicemail;

public class ReloadVoicemailTask extends AsyncTask<Void, Void, ServiceException> {

    @Override
    protected ServiceException doInBackground(Void[] params) {
        ServiceException e = null;
        try {
            BuddyVoicemail.initVoicemail();
        } catch (ServiceException e1) {
            e = e1;
            e1.printStackTrace();
        }

        return e;
    }

    @Override
    protected void onPostExecute(ServiceException e) {
        if(e==null) {
            Intent voicemailUpdatedIntent = new Intent();
            voicemailUpdatedIntent.setAction("ACTION_VOICEMAIL_UPDATED");
            App.getInstance().sendBroadcast(voicemailUpdatedIntent);
        }
    }
}
