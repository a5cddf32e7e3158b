/*
 * Shows one Android notification per active call and turns presses on its buttons back into call
 * operations. setNotification looks the call up by id and picks buttons from its hold,
 * conversation and transfer-screen flags. It issues the notification under an integer id taken
 * from the tail of the call id, and if the call can no longer be found it removes the notification
 * instead. currentNotificationSet holds the call ids currently shown; it decides when a sound
 * plays and which notifications are rebuilt or cancelled in bulk. Button presses come back as
 * broadcasts to NotificationActionReceiver, registered when the class loads, which checks a
 * per-process token and forwards each press to the matching CallProcess method.
 */
package nz.co.landavan.vadaxchange.buddy1.CallProcess;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nz.co.landavan.vadaxchange.buddy1.Activities.Main;
import nz.co.landavan.vadaxchange.buddy1.Activities.TransferScreen;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.DataUpdateBroadcastReceiver;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.util.Log;

public class CallNotification implements DataUpdateBroadcastReceiver.IExtensionContactDataUpdatedSubscriber {
    private static final NotificationManager mNotificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Default large icon, decoded once at class load and kept whenever the call has no thumbnail
     * of its own.
     */
    private static final Bitmap personIcon = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_action_user);
    private static final String TAG = "CallNotification";
    /**
     * Call ids whose notification is currently issued. An id is present only after a notify, so
     * presence means the call has already been announced with a sound.
     */
    private static final Set<String> currentNotificationSet = Collections.synchronizedSet(new HashSet<String>());
    private static CallNotification instance = new CallNotification();

    static {
        // Runs once, when the class is first used. It registers the action receiver on the
        // application context for every button action, so the receiver is not tied to any
        // activity.
        IntentFilter naIntentFilter = new IntentFilter();
        naIntentFilter.addAction(NotificationActionReceiver.ACTION_HOLD);
        naIntentFilter.addAction(NotificationActionReceiver.ACTION_RETRIEVE);
        naIntentFilter.addAction(NotificationActionReceiver.ACTION_TRANSFER_TO_VOICEMAIL);
        naIntentFilter.addAction(NotificationActionReceiver.ACTION_HANG_UP);
        naIntentFilter.addAction(NotificationActionReceiver.ACTION_TO_TRANSFER_SCREEN);
        App.getInstance().registerReceiver(new NotificationActionReceiver(), naIntentFilter);
    }

    private CallNotification() {
    }

    public static CallNotification getInstance() {
        return instance;
    }

    /**
     * Meant to be called again whenever the call changes. Reusing the same integer id replaces the
     * notification already shown, and only the first call for an id plays a sound.
     */
    public void setNotification(String callId) {
        CallProcess cp = CallProcessController.getInstance().findCallProcess(callId);
        if (cp == null) {
            removeNotification(callId);
        } else {
            if(!currentNotificationSet.contains(callId)) {
                playSound();
            }

            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(App.getInstance());
            // When the settings allow removal the notification is not ongoing, so the user can
            // swipe it away; otherwise it stays until it is cancelled here.
            mBuilder.setOngoing(!App.getInstance().getSettings().isNotificationRemovable());

            int mId = extractMid(cp.getCallId());
            // Blank values fall back in a chain. Example: destNumber "  " with destName null gives
            // dest "Unknown" and name "Unknown"; destNumber "021" with destName "" gives name
            // "021".
            String dest = cp.getDestNumber() != null && cp.getDestNumber().trim().length() != 0 ? cp.getDestNumber() : "Unknown";
            String name = cp.getDestName() != null && cp.getDestName().trim().length() != 0 ? cp.getDestName() : dest;
            int directionIconResourceId;
            if (cp.getDirection() == CallMessage.DIRECTION.INCOMING) {
                directionIconResourceId = R.drawable.ic_launcher_buddy;
            } else if (cp.getDirection() == CallMessage.DIRECTION.OUTGOING) {
                directionIconResourceId = R.drawable.ic_launcher_buddy;
            } else {
                directionIconResourceId = R.drawable.ic_launcher_buddy;
            }
            mBuilder.setSmallIcon(directionIconResourceId);
            // The default icon goes in first and is replaced just below, but only when the call
            // has a thumbnail.
            mBuilder.setLargeIcon(personIcon);
            mBuilder.setContentTitle(name);
            mBuilder.setContentText(dest);

            //set the big icon with user's contact photo
            Bitmap bm = cp.getDestThumbnail();
            if (bm != null)
                mBuilder.setLargeIcon(bm);

            //go to app
            Intent resultIntent = new Intent(App.getInstance(), Main.class);
            // Extras for the opened Main activity. mId is also the request code, so each call gets
            // its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras when the
            // notification is reissued.
            resultIntent.putExtra("tabIndex", 2);
            resultIntent.putExtra("mId", mId);
            resultIntent.putExtra("callId", cp.getCallId());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.getInstance());
            // Puts Main's declared parent activities beneath it, so Back from the opened screen
            // follows the app's hierarchy.
            stackBuilder.addParentStack(Main.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(mId, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            //operations

            if (!cp.isOnTransferScreen()) {
                if (!cp.isConversationStarted()) {
                    mBuilder.addAction(R.drawable.ic_action_hangup, "Hang Up", makeHangUpPi(mId, cp));
                    if (cp.getDirection() == CallMessage.DIRECTION.INCOMING) {
                        mBuilder.addAction(R.drawable.ic_action_voicemail, "Voicemail", makeTransferToVoicemailPi(mId, cp));
                    }
                } else {
                    if (cp.isOnHold())
                        mBuilder.addAction(R.drawable.ic_action_retrieve, "Retrieve", makeRetrievePi(mId, cp));
                    else {
                        mBuilder.addAction(R.drawable.ic_action_transfer, "Transfer", makeToTransferScreenPi(mId, cp));
                        mBuilder.addAction(R.drawable.ic_action_hold, "Hold", makeHoldPi(mId, cp));
                    }
                    mBuilder.addAction(R.drawable.ic_action_hangup, "Hang Up", makeHangUpPi(mId, cp));
                }
            } else {
                mBuilder.addAction(R.drawable.ic_action_transfer, "To Transfer Screen", makeToTransferScreenPi(mId, cp));
            }

            mBuilder.setAutoCancel(false);
            // Builds the notification and issues it.
            mNotificationManager.notify(mId, mBuilder.build());
            // Added only after notify has run, so an exception earlier leaves the id unmarked and
            // the next attempt plays the sound again.
            currentNotificationSet.add(cp.getCallId());
        }
    }

    /**
     * Also works when nothing is shown for the id; cancelling and removing are then no-ops.
     */
    public void removeNotification(String callId) {
        mNotificationManager.cancel(extractMid(callId));
        currentNotificationSet.remove(callId);
    }

    private static void playSound() {
        // Any exception while finding or playing the default notification tone is logged and
        // swallowed, so setNotification still goes on to issue the notification.
        if (App.getInstance().getSettings().isPlayNotificationSound()) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(App.getInstance(), notification);
                r.play();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

    }

    /**
     * Takes the text after the last hyphen, or the whole string if there is none, parses it as a
     * double and truncates it to int. Example: "abc-1700000000.25" gives "1700000000.25", which
     * gives 1700000000. Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     * Unparseable text gives 0 plus a log line. A null argument throws from split.
     */
    public static int extractMid(String rawString) {
        int mId = 0;
        String[] temp = rawString.split("-");
        try {
            mId = (int) Double.parseDouble(temp[temp.length - 1]);
        } catch (Exception e) {
            Log.e(TAG, "Cannot generate Mid from : " + rawString);
        }
        return mId;
    }

    private static Intent makeIntent(int mId, CallProcess cp) {
        Intent intent = new Intent();
        // Limiting the package keeps the broadcast to receivers in this app; the token extra is
        // what NotificationActionReceiver checks before acting.
        intent.setPackage(App.getInstance().getPackageName());
        intent.putExtra("token", NotificationActionReceiver.ACTION_TOKEN);
        intent.putExtra("mId", mId);
        intent.putExtra("ext", cp.getSrcExt());
        intent.putExtra("callId", cp.getCallId());
        return intent;
    }

    private static PendingIntent makeToTransferScreenPi(int mId, CallProcess cp) {
        // Unlike the other buttons, this one starts TransferScreen directly as an activity rather
        // than broadcasting, and it carries no token. NEW_TASK is required because it is started
        // from the application context.
        Intent toTransferScreenIntent = new Intent(NotificationActionReceiver.ACTION_TO_TRANSFER_SCREEN);
        toTransferScreenIntent.setClass(App.getInstance(), TransferScreen.class);
        toTransferScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toTransferScreenIntent.putExtra("callId", cp.getCallId());
        return PendingIntent.getActivity(App.getInstance(), mId, toTransferScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeTransferToVoicemailPi(int mId, CallProcess cp) {
        Intent voicemailIntent = makeIntent(mId, cp);
        voicemailIntent.setAction(NotificationActionReceiver.ACTION_TRANSFER_TO_VOICEMAIL);
        // The broadcast PendingIntents of one call all share mId as their request code. Their
        // differing actions keep them distinct, since extras do not count toward PendingIntent
        // identity, and FLAG_UPDATE_CURRENT swaps in the latest extras.
        return PendingIntent.getBroadcast(App.getInstance(), mId, voicemailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeHangUpPi(int mId, CallProcess cp) {
        Intent hangUpIntent = makeIntent(mId, cp);
        hangUpIntent.setAction(NotificationActionReceiver.ACTION_HANG_UP);
        return PendingIntent.getBroadcast(App.getInstance(), mId, hangUpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeHoldPi(int mId, CallProcess cp) {
        Intent holdIntent = makeIntent(mId, cp);
        holdIntent.setAction(NotificationActionReceiver.ACTION_HOLD);
        return PendingIntent.getBroadcast(App.getInstance(), mId, holdIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeRetrievePi(int mId, CallProcess cp) {
        Intent retrieveIntent = makeIntent(mId, cp);
        retrieveIntent.setAction(NotificationActionReceiver.ACTION_RETRIEVE);
        return PendingIntent.getBroadcast(App.getInstance(), mId, retrieveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the notification of every tracked call id, then empties the set.
     */
    public void removeAllNotification() {
        for(String callId : currentNotificationSet) {
            mNotificationManager.cancel(extractMid(callId));
        }
        currentNotificationSet.clear();
    }

    @Override
    public void onExtensionContactDataUpdated(long userId) {
        // Rebuilds every shown notification for any user id, so new contact names and photos
        // appear. A copy is walked, as setNotification removes the ids of calls that have ended.
        for(String callId : currentNotificationSet.toArray(new String[0])) {
            setNotification(callId);
        }
    }

    //receivers
    public static class NotificationActionReceiver extends BroadcastReceiver {
        private static final String ACTION_TRANSFER_TO_VOICEMAIL = "nz.co.landavan.vadaxchange.buddy.CallNotification.ACTION_TRANSFER_TO_VOICEMAIL";
        private static final String ACTION_HOLD = "nz.co.landavan.vadaxchange.buddy.CallNotification.ACTION_HOLD";
        private static final String ACTION_RETRIEVE = "nz.co.landavan.vadaxchange.buddy.CallNotification.ACTION_RETRIEVE";
        private static final String ACTION_HANG_UP = "nz.co.landavan.vadaxchange.buddy.CallNotification.ACTION_HANG_UP";
        private static final String ACTION_TO_TRANSFER_SCREEN = "nz.co.landavan.vadaxchange.buddy.CallNotification.ACTION_TO_TRANSFER_SCREEN";
        /**
         * Two random longs in hex, made when the class loads, so the token changes with each
         * process. Intents built in an earlier process no longer match and are ignored.
         */
        private static final String ACTION_TOKEN = Long.toHexString(new SecureRandom().nextLong()) + Long.toHexString(new SecureRandom().nextLong());

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the matching token does nothing.
            if (!ACTION_TOKEN.equals(intent.getStringExtra("token"))) {
                return;
            }
            String action = intent.getAction();
            // -1 only marks a missing value in the log line; mId does not steer which action runs.
            int mId = intent.getIntExtra("mId", -1);
            intent.getStringExtra("ext");
            String callId = intent.getStringExtra("callId");
            // A call that has already ended is no longer found, and the press is then ignored.
            CallProcess cp = CallProcessController.getInstance().findCallProcess(callId);
            Log.i(TAG, "receivedBroadcast : " + action + " mId = " + mId + " cp = " + cp);
            if (cp != null) {
                if (action.equals(ACTION_TRANSFER_TO_VOICEMAIL)) {
                    cp.transferToVoicemail();
                } else if (action.equals(ACTION_HOLD)) {
                    cp.holdCall();
                } else if (action.equals(ACTION_RETRIEVE)) {
                    cp.retrieveCall();
                } else if (action.equals(ACTION_HANG_UP)) {
                    cp.hangUpCall();
                } else if (action.equals(ACTION_TO_TRANSFER_SCREEN)) {
                    App.getInstance().getCallProcessController().setCallProcessOnTransferScreen(cp.getCallId(), true, true);
                }
            }
        }
    }
}
