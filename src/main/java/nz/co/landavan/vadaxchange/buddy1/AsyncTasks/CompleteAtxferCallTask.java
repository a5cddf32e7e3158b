/*
 * Completes an attended transfer of the call whose id is params[0], from the extension captured by
 * CallTask, and passes the server reply to onSuccess.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;

/**
 * See
 {@link Service#completeAtxfer(String, String)}
 */
public class CompleteAtxferCallTask extends CallTask{

	@Override
	protected Object callApi(String... params) throws IService.ServiceException {
		String callId = params[0];
		return rtnFromServer = webman.completeAtxfer(myExt, callId);
	}

}
