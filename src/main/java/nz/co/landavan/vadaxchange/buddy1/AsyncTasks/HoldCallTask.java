/*
 * Puts the call with id params[0] on hold from the default extension; the server reply is passed
 * to onSuccess.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;

/**
 * See ${@link Service#holdCall(String, String)}
 *
 *
 */
public class HoldCallTask extends CallTask {

	@Override
	protected Object callApi(String... params) throws IService.ServiceException {
		String callId = params[0];
		return webman.holdCall(myExt, callId);
	}

}
