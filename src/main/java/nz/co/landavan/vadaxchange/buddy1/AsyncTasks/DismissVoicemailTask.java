/*
 * Dismisses one voicemail on the server for the folder and id given to execute(). The extension is
 * read when the call runs rather than taken from myExt, and onSuccess always gets null.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.buddy1.App;

public class DismissVoicemailTask extends CallTask {

    private static final String TAG = "DismissVoicemailTask";

    @Override
	protected Object callApi(String... params) throws IService.ServiceException {
        String folder = params[0];
        String id = params[1];
        webman._dismissVoicemail(folder, id, App.getInstance().getAuth().getMyDefaultExtNumber());
		return null;
	}
	
}
