/*
 * Cancels an attended transfer of the call whose id is params[0] on the default extension,
 * returning the server's reply.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;

public class CancelAtxferCallTask extends CallTask {
    @Override
    protected Object callApi(String... params) throws IService.ServiceException {
        String callId = params[0];
        return rtnFromServer = webman.cancelAtxfer(myExt, callId);
    }
}
