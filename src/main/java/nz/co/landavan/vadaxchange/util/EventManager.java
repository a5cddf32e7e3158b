package nz.co.landavan.vadaxchange.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages adding, removing and triggering of application wide events.
 */
public class EventManager {
	private static final String TAG = "EventManager";
	/**
	 * Only the map is concurrent; each subscriber list is a plain ArrayList.
	 */
	private ConcurrentHashMap<String, List<ISubscriber>> events;

	public EventManager() {
		events = new ConcurrentHashMap<String, List<ISubscriber>>();
	}

	/**
	 * Registers an event by name for publishing.
	 * 
	 * @param event
	 * @return EventManager
	 */
	public EventManager register(String event) {
		// putIfAbsent keeps existing subscribers when an event is registered twice.
		events.putIfAbsent(event, new ArrayList<ISubscriber>());
		return this;
	}

	/**
	 * Unregisters an event and all subscribers for that event.
	 * 
	 * @param event
	 * @return EventManager
	 */
	public EventManager unregister(String event) {
		if (events.containsKey(event)) {
			// Iterates a copy because unsubscribe removes from the live list.
			List<ISubscriber> subscribers = new ArrayList<ISubscriber>(events.get(event));
			for (ISubscriber subscriber : subscribers) {
				this.unsubscribe(event, subscriber);
			}
			events.remove(event);
		}
		return this;
	}

	/**
	 * Subscribes an entity to an event by name.
	 * 
	 * @param event
	 * @param subscriber
	 * @return EventManager
	 */
	public EventManager subscribe(String event, ISubscriber subscriber) {
		if (!events.containsKey(event)) {
			this.register(event);
		}
		List<ISubscriber> subscribers = events.get(event);
		// Duplicates are ignored, so a subscriber gets each trigger at most once per event.
		if (subscribers.contains(subscriber) == false) {
			subscribers.add(subscriber);
		}

		return this;
	}

	/**
	 * Unsubscribes an entity from an event by name.
	 * 
	 * @param event
	 * @param subscriber
	 * @return EventManager
	 */
	public EventManager unsubscribe(String event, ISubscriber subscriber) {
		if (events.containsKey(event)) {
			List<ISubscriber> subscribers = events.get(event);
			if (subscribers.contains(subscriber)) {
				subscribers.remove(subscriber);
			}
		}
		return this;
	}

	/**
	 * Unsubscribes an entity from all events.
	 * 
	 * @param subscriber
	 * @return EventManager
	 */
	public EventManager unsubscribe(ISubscriber subscriber) {
		Collection<List<ISubscriber>> collection = events.values();
		for (List<ISubscriber> list : collection) {
			if (list.contains(subscriber)) {
				list.remove(subscriber);
			}
		}
		return this;
	}

	/**
	 * Triggers an event for its subscribers until one of them handles it.
	 * 
	 * @param event
	 * @param publisher
	 * @param params
	 * @return EventManager
	 */
	public EventManager trigger(String event, Object publisher, Object... params) {

		// Triggering an event nobody registered does nothing.
		if (events.containsKey(event)) {
			// A copy is iterated so handlers may subscribe or unsubscribe during dispatch without
			// breaking the loop.
			List<ISubscriber> subscribers = new ArrayList<ISubscriber>(events.get(event));
			for (ISubscriber subscription : subscribers) {
				try {
					// Subscribers run in subscription order; the first returning true ends
					// dispatch.
					if (subscription.handle(event, publisher, params) == true) {
						break;
					}
				} catch (Exception e) {
					Log.e(TAG, "Error with subscriber: " + subscription + " for " + event);
					// A throwing subscriber is dropped from this event only, and dispatch
					// continues with the rest.
					this.unsubscribe(event, subscription);
				}
			}
		}
		return this;
	}

	/**
	 * Unregisters all events and all their subscribers.
	 * 
	 * @return EventManager
	 */
	public EventManager clear() {
		// Subscribers are not notified when their lists are dropped.
		events.clear();
		return this;
	}

	/**
	 * A simple interface to handle event actions.
	 */
	public interface ISubscriber {
		/**
		 * Return true to consume the event so later subscribers do not see it.
		 */
		public boolean handle(String key, Object publisher, Object... params);
	}
}
