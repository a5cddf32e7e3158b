/*
 * Reads the call id from the first parameter and returns the result of webman.transferToVoicemail
 * for that call on myExt.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;

public class TransferToVoicemailTask extends CallTask {

    @Override
    protected Object callApi(String... params) throws ServiceException {
        String callId = params[0];
        return webman.transferToVoicemail(myExt, callId);
    }

}
