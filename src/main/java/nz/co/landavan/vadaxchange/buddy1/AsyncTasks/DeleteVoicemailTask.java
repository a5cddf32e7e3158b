/*
 * Deletes one voicemail on the server; execute() takes the folder then the message id, and the
 * server's reply becomes what onSuccess receives.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import nz.co.landavan.vadaxchange.api.IService;

/**
 * See {@link Service#_deleteVoicemail(String, String)}
 *
 */
public class DeleteVoicemailTask extends CallTask{

	@Override
	protected Object callApi(String... params) throws IService.ServiceException {
		String folder = params[0];
		String id = params[1];
		return webman._deleteVoicemail(folder, id);
	}

	
}
