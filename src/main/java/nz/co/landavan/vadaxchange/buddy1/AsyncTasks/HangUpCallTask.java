/*
 * Hangs up the call whose id is params[0] on the default extension and hands the server reply to
 * onSuccess.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;

/**
 * See ${@link Service#hangupCall(String, String)}
 *
 *
 *
 */
public class HangUpCallTask extends CallTask{

	@Override
	protected Object callApi(String... params) throws IService.ServiceException {
		String callId = params[0];
		return webman.hangupCall(myExt, callId);
	}

}
