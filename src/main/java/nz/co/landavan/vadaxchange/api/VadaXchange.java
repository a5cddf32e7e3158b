package nz.co.landavan.vadaxchange.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.oldVersion._model.IContact;
import nz.co.landavan.vadaxchange.oldVersion._model.PhoneContact;
import nz.co.landavan.vadaxchange.util.AsyncManager;

/**
 * Accessible methods to the service API
 * 
 */
public class VadaXchange {
	/**
	 * Created eagerly when the class loads, so the constructor below runs before any caller can
	 * queue a task.
	 */
	private static VadaXchange instance = new VadaXchange();
	private IService service = Webman_v1.getInstance();
	private AsyncManager asy = new AsyncManager();
	
	public static VadaXchange getInstance() {
		return instance;
	}
	
	private VadaXchange() {
		// Both task types are initialised here, before any ServiceTask or PhoneTask is added to
		// the queue.
		ServiceTask.init();
		PhoneTask.init();
	}
	
	public IService getService() {
		return service;
	}
	
	//--- CONTACTS ---//
	
	/** 
	 * Load contact image from cache
	 * @param contact - The contact to associate with the image.
	 * @return Cached image or null if file does not exist in cache.
	 */
	public Bitmap getCachedThumbnail(IContact contact) {
		// Phone contacts have no service cache, so they always give null here.
		if (contact instanceof PhoneContact) {
			return null;
		} else {
			return ServiceTask.tryCache(service, MEDIA.THUMBNAIL, contact);
		}
	}
	
	/**
	 * Fetches contact thumbnail image. 
	 * @param contact The contact to associate with the image.
	 */
	public void getThumbnail(IContact contact) {
		// Phone contacts get their image through PhoneTask, and all other contacts go through the
		// service.
		if (contact instanceof PhoneContact) {
			asy.add(new PhoneTask(API.GET_PHONE_IMAGE, contact));
		} else {
			asy.add(new ServiceTask(API.GET_IMAGE, MEDIA.THUMBNAIL, contact));
		}
	}
	
	/**
	 * Pulls avatar directly from the cache
	 * @return UserImage Bitmap
	 */
	public Bitmap getCachedAvatar(IContact contact) {
		if (contact instanceof PhoneContact) {
			return null;
		} else {
			return ServiceTask.tryCache(service, MEDIA.AVATAR, contact);
		}
	}
	/**
	 * Sets the avatar image to the server.
	 * @param image
	 */
	public void setAvatar(Bitmap image) {
		asy.add(new ServiceTask(API.SET_AVATAR, image));
	}
	
	/**
	 * Gets the contacts avatar
	 * @param contact
	 */
	public void getAvatar(IContact contact) {
		asy.add(new ServiceTask(API.GET_IMAGE, MEDIA.AVATAR, contact));
	}

	/**
	 * Sets the user status.
	 *
	 */
	public void setStatus(long code, String message) {
		asy.add(new ServiceTask(API.SET_STATUS, code, message));
	}

	/**
	 * Sends the mobile extension, do not disturb and call forward settings.
	 *
	 */
	public void setSettings() {
		asy.add(new ServiceTask(API.SET_SETTINGS));
	}
	
	/**
	 * Queues the voicemail service action.
	 * 
	 */
	public void voicemail(boolean cache) {
		asy.add(new ServiceTask(API.VOICEMAIL, cache));
	}
	
	/**
	 * Logs the user out of the system.
	 */
	public VadaXchange logout() {
		service.logout();
		// Returns this so that further calls can be chained.
		return this;
	}
	
	/** 
	 * Waits until the URL is set, used by various classes which are created before
	 * Authentication class but not used til after.
	 */
	public static void wait_url() {
		// This polls every 500 ms and blocks the calling thread. It never returns while the URL
		// stays empty.
		while (App.getInstance().getAuth().getUrl().length() == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Sleep interrupted.
			}
		}
	}
	
	/** 
	 * Waits until the default extension number is set, used by various classes which are created before
	 * Authentication class but not used til after.
	 */
	public static void wait_authentication() {
		// This blocks in the same way until the default extension number is non-empty.
		while (App.getInstance().getAuth().getMyDefaultExtNumber().length() == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Sleep interrupted.
			}
		}
	}
	
	/**
	 * Perform a call using the call method from the settings.
	 * @param context Context to display any notifications over
	 * @param to Detination number to call
	 * @param outside Check for outside calls
	 */
	public void call(Context context, String to, boolean outside) {
		Settings settings = App.getInstance().getSettings();
		String outsidePrefix = settings.getOutsidePrefix();
		String countryCode = settings.getCountryCode();
		String intlPrefix = settings.getInternationalPrefix();
		String natlPrefix = settings.getNationalPrefix();
		
		// The outside prefix is added only when all three conditions hold, and it is added before
		// the country and international prefixes are applied.
		if (outside && outsidePrefix.length() > 0 && settings.getDialingContacts() ) {
			to = outsidePrefix + to;
		}
		if (countryCode.length() > 0) {
			to = to.replace("+" + countryCode, natlPrefix);
		}
		if (intlPrefix.length() > 0) {
			to = to.replace("+", intlPrefix);
		}
		to = removeNonNumbers(to);
		
		// The call method comes from the user's settings. The overload below takes the dialer from
		// its caller instead.
		switch (settings.getCallMethod()) {
		case DESK_EXTENSION:
			asy.add(new ServiceTask(API.CALL, to));
			break;
		case MOBILE_EXTENSION:
			// A mobile-extension call needs telephony. Without it the user sees a toast and
			// nothing is queued.
			if (App.getInstance().isPhoneAvailable()) {
				asy.add(new ServiceTask(API.CTU_CALL, to, context));
			} else {
				Toast.makeText(context, "Your device doesn't have phone capabilities", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			if (App.getInstance().isPhoneAvailable()) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Two commas pause the native dialer after it reaches the follow-me number, and
				// then it sends the digits. For example, follow-me "021555" and to "2001" give
				// "tel:021555,,2001".
				intent.setData(Uri.parse( "tel:" + App.getInstance().getAuth().getFollowme() + ",," + to));
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "Your device doesn't have phone capabilities", Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
		
	/**
	 * Perform a call with the given call method.
	 * @param context Context to display any notifications over
	 * @param to Detination number to call
	 * @param outside Check for outside calls
	 * @param dialer Dialing mode to use
	 */
	public void call(Context context, String to, boolean outside, Settings.Dialer dialer) {
		Settings settings = App.getInstance().getSettings();
		String outsidePrefix = settings.getOutsidePrefix();
		String countryCode = settings.getCountryCode();
		String intlPrefix = settings.getInternationalPrefix();
		String natlPrefix = settings.getNationalPrefix();
		
		if (outside && outsidePrefix.length() > 0 && settings.getDialingContacts() ) {
			to = outsidePrefix + to;
		}
		if (countryCode.length() > 0) {
			to = to.replace("+" + countryCode, natlPrefix);
		}
		if (intlPrefix.length() > 0) {
			to = to.replace("+", intlPrefix);
		}
		to = removeNonNumbers(to);
		
		switch (dialer) {
		case DESK_EXTENSION:
			asy.add(new ServiceTask(API.CALL, to));
			break;
		case MOBILE_EXTENSION:
			if (App.getInstance().isPhoneAvailable()) {
				asy.add(new ServiceTask(API.CTU_CALL, to, context));
			} else {
				Toast.makeText(context, "Your device doesn't have phone capabilities", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			if (App.getInstance().isPhoneAvailable()) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse( "tel:" + App.getInstance().getAuth().getFollowme() + ",," + to ));
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "Your device doesn't have phone capabilities", Toast.LENGTH_LONG).show();
			}
			break;
		}	
	}
	
	/**
	 * Strips all symbols on phone number.  Used when attempting to use native calling.
	 * @param phoneNumber Number to clean, may be null
	 * @return Digits only, with a leading * kept; empty for null
	 */
	public static String removeNonNumbers(String phoneNumber) {
		// A null number yields "", so callers never receive null.
		if(phoneNumber == null) {
			return "";
		}
		StringBuffer ret = new StringBuffer();
		// Keep a leading * prefix if present; it must be the first character.
		if (phoneNumber.startsWith("*")) {
			ret.append("*");
		}
		for (char c : phoneNumber.toCharArray()) {
			// Only the characters '0' to '9' pass, so "+", spaces and brackets are dropped. A "*"
			// survives only as the first character. For example, "*12 (34)" becomes "*1234".
			if (c > 47 && c < 58) {
				ret.append(c);
			}
		}
		return ret.toString();
	}
	
	/**
	 * Util class for constructing call halers in views
	 */
	public static class Caller implements View.OnClickListener {
		private static final String TAG = "VadaXchange.Caller";
		private Context context;
		private String number;
		private boolean external;
		
		public Caller(Context context, String number, boolean external) {
			this.context = context;
			this.number = number;
			this.external = external;
		}

		@Override
		public void onClick(View v) {
			// This uses the settings-based overload, so each click follows the call method
			// configured at that moment.
			App.getApi().call(context, this.number, this.external);
		}
	}
	
	public static enum MEDIA {AVATAR, THUMBNAIL};
	
    //--- LIST OF SERVICE ACTIONS ---//
	public static enum API {
		PRELOAD, URLCHECK, LOGIN, POLLING, 
		SETTINGS, 
		EXTENSIONS_LIST,
		GET_FAVORITES,ADD_FAVORITE,REMOVE_FAVORITE,
		CALL,CTU_CALL,PREDIAL_CALL,SIP_CALL,HOLD_CALL,UNHOLD_CALL,TRANSFER_CALL,START_ATXFER_CALL,COMPLETE_ATXFER_CALL,CANCEL_ATXFER_CALL,HANGUP_CALL,
		HISTORY, 
		VOICEMAIL, TRANSFER_TO_VOICEMAIL,
		STATUS, SET_STATUS, 
		GET_IMAGE, SET_AVATAR, 
		GET_SETTINGS, SET_SETTINGS,
		GET_PHONE_IMAGE
	};
}
