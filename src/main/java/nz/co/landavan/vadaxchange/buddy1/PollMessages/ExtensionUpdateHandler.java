/*
 * Applies status poll messages to the stored extension contacts on a dedicated looper thread, and
 * sends an app-wide broadcast for each contact that changes. getInstance lazily starts a thread
 * that prepares a looper, builds the handler on it and then loops, while the calling thread polls
 * every 100 ms until the shared instance field is set. Callers post a message with what set to
 * UPDATE_BY_STATUS_NEW or UPDATE_BY_STATUS_UPDATE and a serialized StatusMessage under the "sm"
 * key. handleMessage checks that the message's own type matches, then loads the contact through
 * the DAO session and broadcasts ACTION_EXTENSION_CONTACT_UPDATED with its userId.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * Single handler running on its own looper thread that applies status poll messages
 * to the stored extension contacts and broadcasts the changes.
 */
public class ExtensionUpdateHandler extends Handler {
    public static final int UPDATE_BY_STATUS_NEW = 1;
    public static final int UPDATE_BY_STATUS_UPDATE = 2;
    public static final int UPDATE_FAVORITES = 3;
    public static final int INIT_EXTENSIONS = 0;
    private static final int CEASE_MYSELF = 99;
    private final static String TAG = "ExtensionUpdateHandler";
    /**
     * Volatile so that the caller spinning in getInstance sees the write made on the looper
     * thread.
     */
    private static volatile ExtensionUpdateHandler instance;

    /**
     * Synchronized so that concurrent first calls cannot each start a looper thread. Later calls
     * return the existing handler at once.
     */
    public static synchronized ExtensionUpdateHandler getInstance() {
        if (null != instance)
            return instance;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must run before the constructor, because super(looper) binds the
                // handler to the looper that Looper.myLooper() returns on this thread.
                Looper.prepare();
                instance = new ExtensionUpdateHandler(Looper.myLooper());
                // Blocks this thread and dispatches queued messages until the looper is quit by
                // CEASE_MYSELF.
                Looper.loop();
            }
        }).start();
        // Wait until the looper thread has created the handler.
        while (null == instance) {
            Log.d(TAG, "instance=" + instance);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and waiting continues until the instance appears.
                e.printStackTrace();
            }
        }

        return instance;
    }

    private ExtensionUpdateHandler(Looper looper) {
        super(looper); // Link to the running thread - the looper.
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Log.d(TAG, "handler received " + msg.what);
        switch (msg.what) { // Do your work here based on Message:
            case UPDATE_BY_STATUS_NEW:
                // A missing "sm" extra yields null and is ignored. The message's own type must
                // also match the what code, so a STATUS_UPDATE message posted under
                // UPDATE_BY_STATUS_NEW is dropped.
                StatusMessage sm = (StatusMessage) msg.getData().getSerializable("sm");
                if (null != sm && PollMessage.TYPE.STATUS_NEW == sm.getType())
                    updateExtensionsByStatusNew(sm);
                break;

            case UPDATE_BY_STATUS_UPDATE:
                sm = (StatusMessage) msg.getData().getSerializable("sm");
                if (null != sm && PollMessage.TYPE.STATUS_UPDATE == sm.getType())
                    updateExtensionsByStatusUpdate(sm);
                break;
            case CEASE_MYSELF:
                // Ends Looper.loop on the worker thread, so this handler processes nothing after
                // this point.
                Looper.myLooper().quit();
                // Stop the loop.
                break;
        }
    }

    /**
     * Finds the contact by the message's userId when present. Otherwise it loads the extension by
     * extId and uses that extension's userId. If both ids are null, or a lookup finds nothing, ec
     * stays null and nothing is broadcast.
     */
    private void updateExtensionsByStatusNew(StatusMessage sm) {
        BuddyExtensionContact ec = null;
        if (null != sm.getUserId()) {
            ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(sm.getUserId());
        } else if (null != sm.getExtId()) {
            BuddyExtension ext = App.getInstance().getDaoSession().getBuddyExtensionDao().load(sm.getExtId());
            if (null != ext)
                ec = App.getInstance().getDaoSession().getBuddyExtensionContactDao().load(ext.getUserId());
            else
                Log.e(TAG, "Cannot found Ext by id : " + sm.getExtId());
        }

        // updateByStatusMsg runs first, and the broadcast goes out only when it returns true.
        if (null != ec && ec.updateByStatusMsg(sm)) {
            broadcastExtensionStatusUpdate(ec);

            try {
                // If getDefaultExt returns null, the NullPointerException is caught and the
                // fallback logs the default extension reference as it is.
                Log.d(TAG, ec.getName() + "-" + ec.getDefaultExt().getPhoneStatusId() + ", " + ec.getDefaultExt().getPhoneStatus());
            } catch (NullPointerException e) {
                Log.d(TAG, ec.getName() + "-" + ec.getDefaultExt() + ", " + ec.getDefaultExt());
            }
        }
    }

    /**
     * STATUS_UPDATE messages take exactly the same lookup and update path as STATUS_NEW.
     */
    private void updateExtensionsByStatusUpdate(StatusMessage sm) {
        updateExtensionsByStatusNew(sm);
    }

    private void broadcastExtensionStatusUpdate(BuddyExtensionContact ec) {

        sendExtensionContactUpdatedBroadCast(ec.getUserId());
        Log.i(TAG, "sent bc for ec : " + ec.getUserId());
    }


    /**
     * Receivers match on the action string, and the extra is stored as a long under "userId".
     */
    private void sendExtensionContactUpdatedBroadCast(long userId) {
        Intent i = new Intent();
        i.setAction("ACTION_EXTENSION_CONTACT_UPDATED");
        i.putExtra("userId", userId);
        App.getInstance().sendBroadcast(i);
        Log.i(TAG, "sent bc for ec updated: " + userId);
    }

    @Override
    protected void finalize() throws Throwable {
        // Posts CEASE_MYSELF to this handler's own queue so that its looper thread stops.
        sendEmptyMessage(CEASE_MYSELF);
        super.finalize();
    }
}
