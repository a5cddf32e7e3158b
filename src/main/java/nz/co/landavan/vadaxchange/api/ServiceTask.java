/*
 * Runs one telephony-service request per task off the handler thread and feeds the results back
 * into the app's shared status, favorites and call-history lists. The constructor captures the API
 * kind and the service, and run() switches on that kind, calls the service, then posts a Runnable
 * to the App handler to apply results and fire the matching event. All tasks share the static
 * events manager and polling flag, so init() must run before any task triggers an event. Service
 * failures are turned into EVENT_ERROR, posted to the same handler.
 */
package nz.co.landavan.vadaxchange.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.oldVersion._model.Call;
import nz.co.landavan.vadaxchange.oldVersion._model.Contact;
import nz.co.landavan.vadaxchange.oldVersion._model.ContactList;
import nz.co.landavan.vadaxchange.oldVersion._model.ExtensionContact;
import nz.co.landavan.vadaxchange.oldVersion._model.IContact;
import nz.co.landavan.vadaxchange.oldVersion._model.PhoneContact;
import nz.co.landavan.vadaxchange.util.AsyncManager;
import nz.co.landavan.vadaxchange.util.EventManager;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTask extends AsyncManager.Task {
	private static final String TAG = "ServiceTask";

	public static final String EVENT_COMPLETE = "ServiceTask.complete";
	public static final String EVENT_PRELOAD = "ServiceTask.preload";
	public static final String EVENT_STATUS = "ServiceTask.status";
	public static final String EVENT_FAVORITES = "ServiceTask.favorites";
	public static final String EVENT_HISTORY = "ServiceTask.history";
	public static final String EVENT_EXTENSIONS = "ServiceTask.extensions";
	public static final String EVENT_VOICEMAIL = "ServiceTask.voicemail";
	public static final String EVENT_CALL = "ServiceTask.call";
	public static final String EVENT_HOLD = "ServiceTask.hold";
	public static final String EVENT_UNHOLD = "ServiceTask.unhold";
	public static final String EVENT_TRANSFER = "ServiceTask.transfer";
	public static final String EVENT_HANGUP = "ServiceTask.hangup";
	public static final String EVENT_POLLING = "ServiceTask.polling";
	public static final String EVENT_NOPOLLING = "ServiceTask.nopolling";
	public static final String EVENT_ERROR = "ServiceTask.error";

	/**
	 * Shared by every task and null until init() runs.
	 */
	private static EventManager events;
	/**
	 * Guards processPolling against overlapping batches: set when a batch is posted and cleared
	 * only after the handler has applied it.
	 */
	private static boolean polling;

	private IService service;
	private VadaXchange.API name;

	public ServiceTask(VadaXchange.API name, Object... params) {
		super(null, name.name(), params);
		this.name = name;
		// The service is fixed at construction, so a task keeps using the service that was current
		// when it was created.
		this.service = App.getApi().getService();
	}

	/**
	 * Registers every event name once with the app-wide manager; every trigger in this class
	 * relies on these registrations.
	 */
	public static void init() {
		events = App.getEventManager();
		events.register(EVENT_COMPLETE)
			.register(EVENT_PRELOAD)
			.register(EVENT_STATUS)
			.register(EVENT_FAVORITES)
			.register(EVENT_HISTORY)
			.register(EVENT_EXTENSIONS)
			.register(EVENT_VOICEMAIL)
			.register(EVENT_CALL)
			.register(EVENT_HOLD)
			.register(EVENT_UNHOLD)
			.register(EVENT_TRANSFER)
			.register(EVENT_HANGUP)
			.register(EVENT_POLLING)
			.register(EVENT_NOPOLLING)
			.register(EVENT_ERROR);
	}

	public VadaXchange.API getAPI() {
		return name;
	}

	/**
	 * Equality depends on the API and, for a few kinds, on params. Most call and sync kinds match
	 * any task of the same API whatever their params. GET_IMAGE and the favorite kinds compare one
	 * param by reference, not with equals(). The SET_* kinds return false even when the API
	 * matches. Kinds not listed defer to the superclass.
	 */
	public boolean equals(Object o) {
		if (o instanceof ServiceTask) {
			ServiceTask task = (ServiceTask) o;
			if (task.getAPI() == name) {
				switch (name) {
					case URLCHECK:
					case LOGIN:
					case PRELOAD:
					case POLLING:
					case HISTORY:
					case GET_FAVORITES:
					case VOICEMAIL:
					case STATUS:
					case CALL:
					case CTU_CALL:
					case TRANSFER_CALL:
					case HOLD_CALL:
					case UNHOLD_CALL:
					case HANGUP_CALL:
						return true;
					case GET_IMAGE:
						return task.params[1] == params[1];
					case ADD_FAVORITE:
					case REMOVE_FAVORITE:
						return task.params[0] == params[0];
					case SET_STATUS:
					case SET_SETTINGS:
					case SET_AVATAR:
						break;
					default:
						return super.equals(o);
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		// Service calls in each branch run on the task's thread. Any results that touch shared
		// lists are applied inside Runnables posted to the App handler.
		try {
			switch (name) {
				case LOGIN:
					throw new IService.ServiceException("Operation is not allowed!");

				case URLCHECK:
					throw new IService.ServiceException("Operation is not allowed!");

				case SET_SETTINGS:
					Settings s = App.getInstance().getSettings();
					service.setSettings(
						s.getMobileExtension(), s.getDoNotDisturb(), s.getCallForward(),
						App.getInstance().getAuth().getFollowme());
					break;

				case SET_AVATAR:
					Bitmap img = (Bitmap) params[0];
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					img.compress(Bitmap.CompressFormat.JPEG, 100, out);
					service.setAvatar(out.toByteArray());
					break;

				case PRELOAD:
					// The order is fixed: wait for the URL, load the user, wait for
					// authentication, then fetch the version, statuses and settings. EVENT_PRELOAD
					// fires only after both statuses and settings are applied.
					VadaXchange.wait_url();

					final Object user = service._settings((boolean) params[0]);
					App.getHandler().post(new Runnable() {
						public void run() {
							try { processUser(user); } catch (Exception ex) {}
						}});
					VadaXchange.wait_authentication();

					service._getVersion();

					final List status = service.status((boolean) params[0]);
					final Object settings = service.getSettings((boolean) params[0]);
					App.getHandler().post(new Runnable() {
						public void run() {
							try {
								processStatusList(status);
								processSettings(settings);
								events.trigger(EVENT_PRELOAD, ServiceTask.this);
							} catch (Exception ex) {}
						}});
					break;

				case GET_FAVORITES: {
					// Extensions are fetched only when none are held locally. They are applied
					// before favorites because processFavorites resolves extension favorites
					// against that list.
					final List extensions = App.getExtensions().isEmpty() ?
						service._extensionsList((boolean) params[0]) : null;
					final List favorites = service.favoritesList((boolean) params[0]);

					App.getHandler().post(new Runnable() {
						public void run() {
							try {
								if (extensions != null) processExtensions(extensions);
								processFavorites(favorites);
							} catch (Exception ex) {}
						}});
					break;
				}

				case HISTORY:
					// processHistory posts its own Runnable, so no extra post is needed here.
					processHistory(
						service._history((boolean) params[0]));
					break;

				case VOICEMAIL:
				case CALL: {
					String number = (String) params[0];
					service.call(number);
					break;
				}

				case CTU_CALL: {
					String number = (String) params[0];
					Context context = (Context) params[1];
					// Only digits are sent. processCall then dials the follow-me number through
					// the Context passed as params[1].
					service.ctuCall(VadaXchange.removeNonNumbers(number));
					processCall(context);
					break;
				}

				case HOLD_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.holdCall(src, dst);
					break;
				}

				case UNHOLD_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.unHoldCall(src, dst);
					break;
				}

				case TRANSFER_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					String cnt = (String) params[2];
					service.transferCall(src, dst, cnt);
					break;
				}

				case HANGUP_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.hangupCall(src, dst);
					break;
				}

				case STATUS:
					final List answer = service.status((boolean) params[0]);
					App.getHandler().post(new Runnable() {
						public void run() {
							try { processStatusList(answer); } catch (Exception ex) {}
						}});
					break;

				case EXTENSIONS_LIST:
					final List list = service._extensionsList((boolean) params[0]);
					App.getHandler().post(new Runnable() {
						public void run() {
							try { processExtensions(list); } catch (Exception ex) {}
						}});
					break;

				case ADD_FAVORITE: {
					IContact contact = (IContact) params[0];
					// The order value is the count of favorite rows in the local DAO, while the
					// first argument is the size of the in-memory favorites list; the two can
					// differ.
					int order = (int) App.getInstance().getDaoSession().getBuddyFavoriteContactDao().count();
					service.addFavorite(App.getFavorites().size(), contact.getName(), contact.getNumber(),
						order, contact.getAvatarUri() == null ? null : contact.getAvatarUri().toString());
					// The full list is re-fetched after adding, so local favorites match the
					// server. It is applied on the handler, as GET_FAVORITES does.
					final List favorites = service.favoritesList(true);
					App.getHandler().post(new Runnable() {
						public void run() {
							try { processFavorites(favorites); } catch (Exception ex) {}
						}});
					break;
				}

				case REMOVE_FAVORITE: {
					IContact contact = (IContact) params[0];
					// Uses the fav_id value that processFavorites writes into each favorite's JSON
					// before fromJSON.
					service.removeFavorite(contact.getExtra("fav_id"));
					break;
				}

				case START_ATXFER_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					String cnt = (String) params[2];
					service.startAtxfer(src, dst, cnt);
					break;
				}

				case CANCEL_ATXFER_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.cancelAtxfer(src, dst);
					break;
				}

				case COMPLETE_ATXFER_CALL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.completeAtxfer(src, dst);
					break;
				}

				case TRANSFER_TO_VOICEMAIL: {
					String src = (String) params[0];
					String dst = (String) params[1];
					service.transferToVoicemail(src, dst);
					break;
				}

				default:
					break;
			}
		} catch (final IService.ServiceException ex) {
			// A ServiceException's own message is forwarded to listeners. Any other exception is
			// logged, and listeners get a fixed generic message instead.
			App.getHandler().post(new Runnable() {
				public void run() { events.trigger(EVENT_ERROR, ServiceTask.this, ex.getMessage()); }});
		} catch (Exception ex) {
			Log.e(TAG, ":<<ERROR>> " + ex.getMessage());
			App.getHandler().post(new Runnable() {
				public void run() { events.trigger(EVENT_ERROR, ServiceTask.this, "An internal error occured.\nIf you have a service agreement, please contact Examplecorp service desk."); }});
		}
	}

	/**
	 * Reads cached bytes for the avatar URI when image is AVATAR and for the thumbnail URI
	 * otherwise. The chosen URI must not be null. It returns null when nothing is cached, and also
	 * when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap tryCache(IService service, VadaXchange.MEDIA image, IContact contact) {
		byte[] data = image == VadaXchange.MEDIA.AVATAR ? service.getCache(contact.getAvatarUri().toString()) : service.getCache(contact.getThumbnailUri().toString());
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	//----------------------------------------------------------------------------------------------

	private void trigger(final String event) {
		App.getHandler().post(new Runnable() {
			public void run() {
				try { events.trigger(event, ServiceTask.this); } catch (Exception ex) {}
			}});
	}

	/**
	 * Decoding happens on the handler thread. EVENT_COMPLETE carries the updated contact, so
	 * listeners can redraw that one entry.
	 */
	private void processImage(final VadaXchange.MEDIA image, final IContact contact, final byte[] data) {
		App.getHandler().post(new Runnable() {
			public void run() {
				try {
					if (image == VadaXchange.MEDIA.AVATAR) {
						contact.setAvatar(BitmapFactory.decodeByteArray(data, 0, data.length));
					} else {
						contact.setThumbnail(BitmapFactory.decodeByteArray(data, 0, data.length));
					}
					events.trigger(EVENT_COMPLETE, ServiceTask.this, contact);
				} catch (Exception ex) {}
			}});
	}

	private void processLogin(Object data) {
	}

	private void processUser(Object data) {
	}

	private void processStatusList(List data) {
		// The status store is cleared and set up before loading, so the list always replaces the
		// previous one rather than merging with it.
		App.getStatus().clear();
		App.getStatus().setup();
		for (Object obj : data) {
			JSONObject o = (JSONObject) obj;
			try {
				int id = o.getInt("id");
				String current = o.getString("status");
				String title = o.getString("title");
				String message = o.getString("message");
				// A status counts as a call status only when dnd is present, non-null and
				// non-empty.
				boolean is_call = !o.isNull("dnd") && o.getString("dnd").length() != 0;
				boolean is_visible = o.getBoolean("is_visible");
				// The non-short-circuit | evaluates all four getBoolean calls. If any key is
				// missing, the catch skips the whole entry rather than defaulting it.
				boolean is_default = o.getBoolean("is_default_away_status") |
					o.getBoolean("is_default_online_status") |
					o.getBoolean("is_default_dnd_status") |
					o.getBoolean("is_default_offline_status");
				App.getStatus().load(id, current, title, message, is_call, is_visible, is_default);
			} catch (Exception ex) {}
		}
		// It is marked loaded even when every entry was skipped, so an empty list still counts as
		// loaded.
		App.getStatus().setLoaded(true);
		events.trigger(EVENT_STATUS, this);
	}

	private void processSettings(Object data) {
		JSONObject obj = (JSONObject) data;
		// Parse or save failures are swallowed, leaving the previous settings in place.
		try { App.getInstance().getSettings().fromJSON(obj).save(); } catch (Exception ex) {}
	}

	private void processExtensions(List data) {
	}

	private void processFavorites(List data) {
		ContactList<Contact> extensions = App.getExtensions();
		ContactList<Contact> contacts = App.getContacts();
		ContactList<Contact> favorites = App.getFavorites();

		// Favorites are rebuilt from scratch on every call. Entries that fail to parse are
		// dropped, not kept from the previous list.
		favorites.clear();
		for (Object obj : data) {
			JSONObject o = (JSONObject) obj;
			try {
				// fav_id is copied before the extension branch overwrites "id" with the main
				// extension's id.
				o.put("fav_id", o.getInt("id"));

				// Spaces are removed first, so "021 123 4567" becomes "0211234567" before the type
				// test.
				String id = o.getString("uri").replace(" ", "");
				String name = o.getString("name");
				IContact contact = null;
				//------------------------------------------------
				// determine type
				IContact.Type type = IContact.Type.IM;
				// A numeric id with six or more digits is a phone number, and a shorter one is an
				// extension. For example, "0211234567" gives PHONE, "201" gives VADAXCHANGE, and
				// "alice" fails to parse and stays IM.
				try {
					Long.valueOf(Long.parseLong(id));
					if (id.length() >= 6) {
						type = IContact.Type.PHONE;
					} else {
						type = IContact.Type.VADAXCHANGE;
					}
				} catch (Exception ex) {}
				//------------------------------------------------
				// find or create contact
				switch (type) {
					case PHONE:
						contact = contacts.findCreateContact(name, id);
						// An id of 0 means no stored contact matched. The code tries a load by
						// name, then inserts a new phone contact if that also finds nothing.
						if (contact.getId() == 0) {
							((PhoneContact)contact).load(name);
							if (contact.getId() == 0) {
								((PhoneContact)contact).insert(name, id);
							}
						}
						o.put("user_id", contact.getId());
						break;

					case IM:
						// With no break, IM falls through into the extension lookup after
						// recording the id as "ext".
						o.put("ext", id);

					default:
						contact = extensions.findCreateExtension(id);
						// For unmatched extensions, the name's hashCode stands in as both id and
						// user_id. For example, two unmatched favorites with the same name get the
						// same id.
						o.put("id", contact.getId() == 0 ? name.hashCode() : ((ExtensionContact)contact).getMain().getId());
						o.put("user_id", contact.getId() == 0 ? name.hashCode() : contact.getId());
						break;
				}
				contact.setType(type);
				// The two arrays are passed to fromJSON position by position, so their order and
				// length must stay aligned.
				contact.fromJSON(o,
					new String[]{"id", "id", "name", "number", "+fav_id", "+sequence"},
					new String[]{"user_id", "id", "name", "uri", "fav_id", "sequence_number"});
				favorites.add(contact);
			} catch (Exception ex) {}
		}

		// Extensions are sorted too, since findCreateExtension may have added entries to that
		// list.
		extensions.sort();
		favorites.sort();
		events.trigger(EVENT_FAVORITES, this);
	}

	private void processHistory(final List data) {
		App.getHandler().post(new Runnable() {
			public void run() {
				List<Call> calls = App.getCalls();
				// The call list is replaced wholesale. Entries that fail to parse are skipped and
				// the rest are kept.
				calls.clear();
				for (Object obj : data) {
					try {
						calls.add(new Call().fromJSON((JSONObject)obj)); } catch(Exception ex) {}
				}
				events.trigger(EVENT_HISTORY, ServiceTask.this);
			}});
	}

	private void processVoicemail(final Object data) {
		App.getHandler().post(new Runnable() {
			public void run() {
				JSONObject status = (JSONObject) data;
				int newMsg = 0;
				int oldMsg = 0;
				try {
					// optInt falls back to 0 for missing or non-numeric counts, so listeners
					// always get two integers.
					newMsg = status.optInt("voicemail_new", 0);
					oldMsg = status.optInt("voicemail_old", 0);
				} catch (Exception ex) {}
				events.trigger(EVENT_VOICEMAIL, ServiceTask.this, newMsg, oldMsg);
			}});
	}

	private void processCall(final Context context) {
		App.getHandler().post(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// The dialled number is the follow-me number from auth, not the number passed to
				// the task.
				intent.setData(Uri.parse("tel:" + App.getInstance().getAuth().getFollowme()));
				context.startActivity(intent);
			}});
	}

	private void processPolling(final List data) {
		// A batch that arrives while another is still waiting on the handler is dropped, not
		// queued.
		if (polling) return;
		polling = true;
		App.getHandler().post(new Runnable() {
			public void run() {
				ContactList<Contact> extensions = App.getExtensions();
				for (Object obj : data) {
					JSONArray item = (JSONArray) obj;
					try {
						// Each item is a two-element array: the event name, then its payload
						// object.
						POLLING type = POLLING.find((String)item.get(0));
						JSONObject o = item.getJSONObject(1);
						switch (type) {
							case STATUS_NEW:
							case STATUS_UPDATE:
							case STATUS_END:
								IContact contact = null;
								// user_id takes priority. Only payloads without it are matched by
								// extension id, and unmatched contacts are skipped silently.
								if (o.has("user_id")) {
									contact = extensions.find(o.getInt("user_id"));
								} else if (o.has("id")) {
									contact = extensions.findExtension(o.getInt("id"));
								}
								if (contact != null) {
									events.trigger(EVENT_COMPLETE, ServiceTask.this, contact.fromJSON(o, null, null));
								}
								break;

							case CALL_UPDATE:
								Log.e(TAG, "CALL UPDATE: " + o.toString());
								break;

							case SERVER_RELOAD:
								events.trigger(EVENT_NOPOLLING, ServiceTask.this, "Server is reloading. Please log in again");
								break;

							case SERVER_SHUTDOWN:
								events.trigger(EVENT_NOPOLLING, ServiceTask.this, "Server is shutting down. Please log in again in a moment");
								// Unlike SERVER_RELOAD, a shutdown also logs out straight after
								// notifying listeners.
								App.getApi().logout();
								break;

							default:
								break;
						}
					} catch (Exception ex) {}
				}
				// Sorting is skipped for single-item batches.
				if (data.size() > 1) {
					extensions.sort();
				}
				// The flag is cleared before EVENT_POLLING fires, so a listener that starts the
				// next poll is not blocked by it.
				polling = false;
				events.trigger(EVENT_POLLING, ServiceTask.this);
			}});
	}

	// builds a "name - number" caller label from the rpid data, dropping missing parts
	private String findCaller(JSONObject json) throws JSONException {
		// It returns null when there is no rpid_data or no complete name/number pair. Extension
		// data is preferred over outgoing, and outgoing over external.
		String caller = null;
		if (json.has("rpid_data")) {
			JSONObject data = json.getJSONObject("rpid_data");
			if (data.has("extension-name") && data.has("extension-number")) {
				caller = data.getString("extension-name") + " - " + data.getString("extension-number");
			} else if (data.has("outgoing-name") && data.has("outgoing-number")) {
				caller = (data.isNull("outgoing-name") ? "" : data.getString("outgoing-name") + " - ") +
					(data.isNull("outgoing-number") ? "" : data.getString("outgoing-number"));
				// This trims the separator left when only the name is present. For example, name
				// "Bob" with a null number gives "Bob - ", which becomes "Bob". A null name with
				// number "021" gives just "021".
				if (caller.endsWith(" - ")) {
					caller = caller.substring(0, caller.length() - 3);
				}
			} else if (data.has("external-name") && data.has("external-number")) {
				caller = (data.isNull("external-name") ? "" : data.getString("external-name") + " - ") +
					(data.isNull("external-number") ? "" : data.getString("external-number"));
				if (caller.endsWith(" - ")) {
					caller = caller.substring(0, caller.length() - 3);
				}
			}
		}
		return caller;
	}

	/**
	 * Push event kinds received while polling. find() maps a server event name to its constant.
	 */
	public enum POLLING {
		STATUS_NEW,
		STATUS_UPDATE,
		STATUS_END,
		CALL_NEW,
		CALL_UPDATE,
		CALL_END,
		CALL_QUEUE_FLUSH,
		CALL_QUEUE_NEW,
		CALL_QUEUE_AGENT_NEW,
		CALL_QUEUE_AGENT_UPDATE,
		CALL_QUEUE_CALL_NEW,
		CALL_QUEUE_CALL_END,
		CONFERENCE_NEW,
		CONFERENCE_UPDATE,
		CONFERENCE_END,
		IM_UPDATE,
		QUEUE_ENQUEUE,
		QUEUE_UPDATE,
		QUEUE_DEQUEUE,
		SERVER_RELOAD,
		SERVER_SHUTDOWN,
		UNKNOWN;

		public static POLLING find(String name) {
			POLLING[] list = values();
			// The scan runs from last to first. A name with no match, including null, gives
			// UNKNOWN instead of throwing as valueOf would.
			for (int i=list.length-1;i>=0;i--) {
				if (list[i].name().equals(name))
					return list[i];
			}
			return UNKNOWN;
		}
	}
}
