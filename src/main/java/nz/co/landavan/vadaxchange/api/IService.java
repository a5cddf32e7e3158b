/*
 * Declares the commands a phone service client offers, generic over T, the result type that single
 * commands return, while list-style queries return raw List or Set. Almost every command reports
 * failure by throwing the nested ServiceException. Service implements the network check and the
 * voicemail transfer and leaves the remaining commands to subclasses.
 */
package nz.co.landavan.vadaxchange.api;

import java.util.List;
import java.util.Set;

public interface IService<T> {
	/**
	 * Checked exception that carries only a message; Service fills it with text meant to be shown
	 * to the user, such as the HTTP reason phrase or a fixed network error.
	 */
	public class ServiceException extends Exception {
		public ServiceException(String message) {
			super(message);
		}
	}
	boolean isNetworkAvailable();
	
	boolean _urlCheck(String url);
	T _login() throws ServiceException;
	T _getVersion() throws ServiceException;
	T _settings(boolean async) throws ServiceException;
	T _setMyStatus(long id, String text, String note) throws ServiceException;
	T _deleteVoicemail(String record, String event) throws ServiceException;
	T _listenVoicemail(String record, String event) throws ServiceException;
	T _dismissVoicemail(String record, String event, String voicemail) throws ServiceException;
	List _allStatus(boolean async) throws ServiceException;
	Set _myStatus(boolean async) throws ServiceException;
	List _getPhoneBook() throws ServiceException;
	List _extensionsList(boolean async) throws ServiceException;
	List status(boolean async) throws ServiceException;
	List _history(boolean async) throws ServiceException;
	List _voicemail(boolean async) throws ServiceException;
	List _historyList(boolean async) throws ServiceException;
	/**
	 * The voicemailPrefix given here is the kind of value Service.transferToVoicemail reads from
	 * the app settings.
	 */
	T setSettings(boolean status, boolean notify, boolean answer, String voicemailPrefix) throws ServiceException;

	List favoritesList(boolean async) throws ServiceException;
	List polling() throws ServiceException;
	T getSettings(boolean async) throws ServiceException;

	/**
	 * Unlike most commands, logout declares no ServiceException, so callers need no try block.
	 */
	T logout();

	T removeFavorite(String key) throws ServiceException;

	T addFavorite(int id, String title, String number, int order, String key) throws ServiceException;

	T call(String callNumber) throws ServiceException;

	T hangupCall(String id, String call) throws ServiceException;

	T holdCall(String id, String call) throws ServiceException;

	T unHoldCall(String id, String call) throws ServiceException;

	T transferCall(String id, String call, String number) throws ServiceException;

	T completeAtxfer(String id, String call) throws ServiceException;

	T startAtxfer(String id, String call, String number) throws ServiceException;
	T cancelAtxfer(String id, String call) throws ServiceException;

	/**
	 * Service implements this by dialling the voicemail prefix plus the extension through
	 * transferCall.
	 */
	T transferToVoicemail(String id, String call) throws ServiceException;

	T voicemail() throws ServiceException;

	/**
	 * Returns nothing; success is the absence of a ServiceException.
	 */
	void setAvatar(byte[] imageData) throws ServiceException;
	byte[] getImage(String url) throws ServiceException;
	T ctuCall(String phoneNumber) throws ServiceException;

	/**
	 * Returns bytes directly and declares no exception.
	 */
	byte[] getCache(String name);
}
