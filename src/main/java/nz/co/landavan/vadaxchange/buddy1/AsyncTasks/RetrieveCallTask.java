/*
 * Reads the call id from the first parameter and passes it, with myExt, to webman.unHoldCall,
 * returning that result.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;

public class RetrieveCallTask extends CallTask {

    @Override
    protected Object callApi(String... params) throws ServiceException {
        String callId = params[0];
        return webman.unHoldCall(myExt, callId);
    }

}
