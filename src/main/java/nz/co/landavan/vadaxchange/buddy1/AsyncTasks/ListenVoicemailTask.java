/*
 * Plays one voicemail according to the dial method in Settings. With MOBILE_EXTENSION it places a
 * phone call to the voicemail number followed by a folder digit and the message id after its first
 * three characters; with DESK_EXTENSION it asks the server to play it; any other method does
 * nothing. onSuccess always receives null.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.content.Context;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * Listen to the voicemail
 */
public class ListenVoicemailTask extends CallTask {

    private static final String TAG = "ListenVoicemailTask";

    private Context context;

    public ListenVoicemailTask(Context context) {
        this.context = context;
    }

    @Override
	protected Object callApi(String... params) throws IService.ServiceException {
        String folder = params[0];
        String id = params[1];
        if (App.getInstance().getSettings().getCallMethod() == Settings.Dialer.MOBILE_EXTENSION) {
            StringBuffer callable = new StringBuffer(App.getInstance().getAuth().getVoicemail());
            //folder "inbox" maps to '0', any other folder to '1'.
            callable.append(folder.equals("inbox") ? '0': '1');
            // For folder "inbox" and id "abc42" the dialled string is the voicemail number
            // followed by "042".
            callable.append(id.substring(3));
            Log.d(TAG, "callble  = " + callable);
            App.getApi().call(context, callable.toString(), false);

        } else if (App.getInstance().getSettings().getCallMethod() == Settings.Dialer.DESK_EXTENSION) {

            webman._listenVoicemail(folder, id);

        }
		return null;
	}

}
