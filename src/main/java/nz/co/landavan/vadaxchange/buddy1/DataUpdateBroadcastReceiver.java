/*
 * Relays update broadcasts to callbacks held in four static subscriber sets, one for each kind of
 * update: extension contacts, call history, voicemail and call processes. Callers register with
 * the static add methods and unregister with the matching remove methods; because the sets are
 * static, a subscriber stays registered across receiver instances until it is removed. onReceive
 * matches the intent action against the four action constants and calls the matching callback on
 * each subscriber in that set. For the call-process action it first has the call process
 * controller refresh its notification and overlay, then passes the intent's callId and action
 * extras on.
 */
package nz.co.landavan.vadaxchange.buddy1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nz.co.landavan.vadaxchange.buddy1.CallProcess.CallProcessController;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * handles data updated event
 * <p/>
 * call DataUpdateBroadcastReceiver.addCallHistoryUpdateSubscriber(ICallHistoryDataUpdatedSubscriber subscriber) to subscribe to any update for variable
 * remember to call related remove function when the class lost focus (onPause of activity, onDestroy of fragment)
 * Activity / Fragment that implements the subscriber
 * then implement onCallHistoryDataUpdated() onExtensionContactDataUpdated() onVoicemailDataUpdated()
 */
public class DataUpdateBroadcastReceiver extends BroadcastReceiver {

    /**
     * define what content should be broadcast within intent
     * Example
     * Intent intent = new Intent(DataUpdateBroadcastReceiver.ACTION_EXTENSION_CONTACT_UPDATED);
     * intent.putExtra("userId", userId);
     * context.sendBroadcast(intent);
     */

    public static final String ACTION_EXTENSION_CONTACT_UPDATED = "ACTION_EXTENSION_CONTACT_UPDATED";
    /**
     * Matched exactly against the intent action, so senders must use these fields, mixed-case
     * spelling included.
     */
    public static final String ACTION_CAll_HISTORY_UPDATED = "ACTION_CAll_HISTORY_UPDATED";
    public static final String ACTION_VOICEMAIL_UPDATED = "ACTION_VOICEMAIL_UPDATED";

    /**
     * Sent with the string extras "callId" and "action", which onReceive reads.
     */
    public static final String ACTION_CAll_PROCESS_MAP_UPDATED = "ACTION_CAll_PROCESS_MAP_UPDATED";

    private static String TAG = "DataUpdateBroadcastReceiver";

    /**
     * HashSet-backed, so adding the same subscriber twice keeps a single entry and the order in
     * which subscribers are called is not defined.
     */
    private static final Set<IExtensionContactDataUpdatedSubscriber> extensionDataUpdatedSubscriberSet = Collections.synchronizedSet(new HashSet<IExtensionContactDataUpdatedSubscriber>());
    private static final Set<ICallHistoryDataUpdatedSubscriber> callHistoryDataUpdatedSubscriberSet = Collections.synchronizedSet(new HashSet<ICallHistoryDataUpdatedSubscriber>());
    private static final Set<IVoicemailDataUpdatedSubscriber> voicemailDataUpdatedSubscriberSet = Collections.synchronizedSet(new HashSet<IVoicemailDataUpdatedSubscriber>());

    private static final Set<ICallProcessUpdatedSubscriber> callProcessDataUpdatedSubscriberSet = Collections.synchronizedSet(new HashSet<ICallProcessUpdatedSubscriber>());

    /**
     * The static set holds a strong reference, so a subscriber that is never removed stays
     * reachable for as long as the class is loaded.
     */
    public static void addExtensionUpdateListener(IExtensionContactDataUpdatedSubscriber subscriber) {
        extensionDataUpdatedSubscriberSet.add(subscriber);
        Log.d(TAG, "added ext subscriber, size = " + extensionDataUpdatedSubscriberSet.size());
    }

    public static void removeExtensionUpdateListener(IExtensionContactDataUpdatedSubscriber subscriber) {
        extensionDataUpdatedSubscriberSet.remove(subscriber);
        Log.d(TAG, "removed ext subscriber, size = " + extensionDataUpdatedSubscriberSet.size());
    }

    public static void addCallHistoryUpdateSubscriber(ICallHistoryDataUpdatedSubscriber subscriber) {
        callHistoryDataUpdatedSubscriberSet.add(subscriber);
        Log.d(TAG, "added ch subscriber, size = " + callHistoryDataUpdatedSubscriberSet.size());
    }

    public static void removeCallHistoryUpdateSubscriber(ICallHistoryDataUpdatedSubscriber subscriber) {
        callHistoryDataUpdatedSubscriberSet.remove(subscriber);
        Log.d(TAG, "removed ch subscriber, size = " + callHistoryDataUpdatedSubscriberSet.size());
    }

    public static void addVoicemailUpdateSubscriber(IVoicemailDataUpdatedSubscriber subscriber) {
        voicemailDataUpdatedSubscriberSet.add(subscriber);
        Log.d(TAG, "add vm subscriber, size = " + voicemailDataUpdatedSubscriberSet.size());
    }

    public static void removeVoicemailUpdateSubscriber(IVoicemailDataUpdatedSubscriber subscriber) {
        voicemailDataUpdatedSubscriberSet.remove(subscriber);
        Log.d(TAG, "removed vm subscriber, size = " + voicemailDataUpdatedSubscriberSet.size());
    }

    /**
     * Subscribers added here are called after the controller's notification and overlay update for
     * the same intent.
     */
    public static void addCallProcessUpdateSubscriber(ICallProcessUpdatedSubscriber subscriber) {
        callProcessDataUpdatedSubscriberSet.add(subscriber);
    }

    public static void removeCallProcessUpdateSubscriber(ICallProcessUpdatedSubscriber subscriber) {
        callProcessDataUpdatedSubscriberSet.remove(subscriber);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares the received action with equals; an action matching none of the
        // four constants is ignored.
        if (intent.getAction().equals(ACTION_EXTENSION_CONTACT_UPDATED)) {
            // notify subscribers about the extension contact update
            long userId = intent.getLongExtra("userId", -1);
            // userId falls back to -1 when the sender put no "userId" long extra, and subscribers
            // receive that -1 unchanged.
            Log.d(TAG, "subscriber size" + extensionDataUpdatedSubscriberSet.size() + ", userId=" + userId);
            for (IExtensionContactDataUpdatedSubscriber subscriber : extensionDataUpdatedSubscriberSet) {
                // HashSet accepts null, so a null that was added is skipped here instead of
                // causing a call on null.
                if (subscriber != null) {
                    subscriber.onExtensionContactDataUpdated(userId);
                }
            }
        } else if (intent.getAction().equals(ACTION_CAll_PROCESS_MAP_UPDATED)) {
            String callId = intent.getStringExtra("callId");
            String action = intent.getStringExtra("action");
            // The raw list is read only for its size in the log line below.
            List cpList = App.getInstance().getCallProcessController().getCallProcessList();
            Log.d(TAG, "cp list updated: action=" + action +", cp callId=" + callId + ", cpList.size()=" + cpList.size() + ", cp=" + CallProcessController.getInstance().findCallProcess(callId));
            // add overlay and notification here
            CallProcessController.getInstance().updateNotificationAndOverlay(action, callId);
            // Called after updateNotificationAndOverlay, so subscribers see the notification and
            // overlay state for this change.
            for (ICallProcessUpdatedSubscriber subscriber : callProcessDataUpdatedSubscriberSet) {
                subscriber.onCallProcessDataUpdated(callId, action);
            }
        } else if (intent.getAction().equals(ACTION_CAll_HISTORY_UPDATED)) {
            for (ICallHistoryDataUpdatedSubscriber subscriber : callHistoryDataUpdatedSubscriberSet) {
                if (subscriber != null) {
                    subscriber.onCallHistoryDataUpdated();
                }
            }
        } else if (intent.getAction().equals(ACTION_VOICEMAIL_UPDATED)) {
            for (IVoicemailDataUpdatedSubscriber subscriber : voicemailDataUpdatedSubscriberSet) {
                if (subscriber != null) {
                    Log.d(TAG, "call onVoicemailDataUpdated");
                    subscriber.onVoicemailDataUpdated();
                }
            }
        }
    }

    // IExtensionContactDataUpdatedSubscriber for extension contact list related update
    public interface IExtensionContactDataUpdatedSubscriber {
        /**
         * Receives the broadcast's "userId" extra, or -1 when it was missing.
         */
        void onExtensionContactDataUpdated(long userId);
    }

    // ICallHistoryDataUpdatedSubscriber for call history related update
    public interface ICallHistoryDataUpdatedSubscriber {
        void onCallHistoryDataUpdated();
    }

    // IVoicemailDataUpdatedSubscriber for voicemail related update
    public interface IVoicemailDataUpdatedSubscriber {
        void onVoicemailDataUpdated();
    }

    public interface ICallProcessUpdatedSubscriber {
        /**
         * callId and action are the intent's string extras; getStringExtra returns null for any
         * the sender left out.
         */
        void onCallProcessDataUpdated(String callId, String action);
    }
}
