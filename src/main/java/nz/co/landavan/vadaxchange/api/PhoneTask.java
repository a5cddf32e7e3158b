package nz.co.landavan.vadaxchange.api;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.oldVersion._model.PhoneContact;
import nz.co.landavan.vadaxchange.util.AsyncManager;
import nz.co.landavan.vadaxchange.util.EventManager;

/**
 * The work is picked by the API value, and results reach listeners only as events posted to the
 * App handler.
 */
public class PhoneTask extends AsyncManager.Task {
	private static EventManager events;
	public static final String EVENT_COMPLETE = "PhoneTask.complete";
	public static final String EVENT_ERROR = "PhoneTask.error";
	private VadaXchange.API name;
	public PhoneTask(VadaXchange.API name, Object... params) {
		super(null, name.name(), params);
		this.name = name;
	}

	/**
	 * This must run before any task finishes, because the posted runnables use the static events
	 * field and would fail on null.
	 */
	public static void init() {
		events = App.getEventManager();
		events.register(EVENT_COMPLETE)
		      .register(EVENT_ERROR);
	}
	public VadaXchange.API getAPI() {
		return name;
	}

	public boolean equals(Object o) {
		boolean eq = false;

		if (o instanceof PhoneTask) {
			PhoneTask assignment = (PhoneTask) o;
			if (assignment.getAPI() == name) {
				//If the API is the same, work out if the params are the same.
				//Of course the param checking is different depending on which API we're looking at.
				switch (name) {
					case GET_PHONE_IMAGE:
						//If someone requests the same image twice (same contact), we will want to ignore them
						eq = assignment.params[0].equals(this.params[0]);
						break;
					default:
						eq = super.equals(o);
						break;
				}
			}
		}
		return eq;
	}
	/**
	 * Only GET_PHONE_IMAGE does work here, and every other API value finishes without any event.
	 */
	public void run() {
		try {
			switch (name) {
				case GET_PHONE_IMAGE:
				    PhoneContact contact = (PhoneContact)params[0];
					contact.getThumbnail(contact.getId()); // retrieve the image to cache
					processImage(contact);
					break;
				default:
					break;
			}
		}
		catch (final Exception ex) {
			// The error is posted rather than triggered directly, so listeners always run on the
			// handler thread. The message may be null.
			App.getHandler().post(new Runnable() {
				public void run() {
					events.trigger(EVENT_ERROR, PhoneTask.this, ex.getMessage());
				}
			});

		}
	}

	private void processImage(final PhoneContact contact) {
		// Switch to the UI thread
	    App.getHandler().post(new Runnable() {
	        public void run() {
	            // Listeners get the contact after its thumbnail has been fetched once.
	            events.trigger(EVENT_COMPLETE, PhoneTask.this, contact);
	        }
	    });

	}
}
