/*
 * Reads a call id and a target number from the first two parameters and returns the result of
 * webman.transferCall for myExt.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;

public class TransferCallTask extends CallTask {

    @Override
    protected Object callApi(String... params) throws ServiceException {
        String callId = params[0];
        String number = params[1];
        return webman.transferCall(myExt, callId, number);
    }

}
