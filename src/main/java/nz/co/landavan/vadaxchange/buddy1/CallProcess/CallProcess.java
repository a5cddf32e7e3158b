/*
 * Holds the state of one call as reported by polled messages. The object is built from a CALL_NEW
 * message and merged through fillData with each later CALL_UPDATE for the same id. Each merge
 * updates the hold and attended-transfer flags, the remote party's name, number and photo, the
 * call state, and a latch for whether the conversation has begun. Setting a number looks it up
 * among contacts and rewrites the displayed name and thumbnail. Entering an attended transfer
 * snapshots those details so they can be restored when it ends. Call operations pass the call id
 * to background AsyncTasks, and compareTo orders calls by creation timestamp.
 */
package nz.co.landavan.vadaxchange.buddy1.CallProcess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.CancelAtxferCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.CompleteAtxferCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.HangUpCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.HoldCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.RetrieveCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.StartAtxferCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.TransferCallTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.TransferToVoicemailTask;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.CallMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;

public class CallProcess implements Comparable<CallProcess> {
    private Context context;
    /**
     * Taken from the CALL_NEW message and used only for ordering in compareTo.
     */
    private double timeStamp;
    private String callId;
    private CallMessage.STATE state;
    private String srcExt;
    private String destName;
    private String destNumber;//might differ from the destName
    /**
     * Holds the contact photo, or the fallback avatar, as set by matchContact.
     */
    private Bitmap destThumbnail;
    private CallMessage.DIRECTION direction;
    private boolean isOnHold;
    private boolean isConversationStarted;
    /**
     * Changed only through setOnTransferScreen; fillData never touches it.
     */
    private boolean isOnTransferScreen;
    private boolean isOnAtxfer;
    private String atxferNumber;//the number to which we transfer to
    private String atxferDestName;//the derived atxfer destination name. This is needed to be cached because it will be replaced by transfer destination name
    private String atxferDestNumber;//the derived atxfer destination number.
    private Bitmap atxferDestThumbnail;

    public CallProcess(Context context) {
        this.context = context;
    }

    /**
     * Rejects any message that is not CALL_NEW with IllegalArgumentException. srcExt and direction
     * are set before fillData because fillData reads both to decide whether the conversation has
     * started.
     */
    public CallProcess(CallMessage callNewMessage, Context context) {
        this(context);
        if (callNewMessage.getType() != PollMessage.TYPE.CALL_NEW) {
            throw new IllegalArgumentException("Only CALL_NEW message is accepted.");
        }
        callId = callNewMessage.getCallId();
        srcExt = callNewMessage.getCallOwner();
        direction = callNewMessage.getDirection();
        timeStamp = callNewMessage.getTimestamp();
        fillData(callNewMessage);
    }

    /**
     * Returns false and changes nothing when the id differs or the type is not CALL_UPDATE.
     * Otherwise it merges and returns true, even if no field actually changed.
     */
    boolean update(CallMessage callMessage) {
        boolean updated = false;
        if (callId.equals(callMessage.getCallId()) && callMessage.getType() == PollMessage.TYPE.CALL_UPDATE) {
            fillData(callMessage);
            updated = true;
        }
        return updated;
    }

    /**
     * A blank value never replaces a non-null name, but it does fill an empty field. Example:
     * "Alice" then "" stays "Alice"; null then "" becomes ""; "Alice" then "Bob" becomes "Bob".
     */
    private void setDestName(String destName) {
        if (this.destName == null) {
            this.destName = destName;
        }
        if (destName != null && destName.trim().length() > 0) {
            this.destName = destName;
        }
    }

    /**
     * Follows the same rule as setDestName, but each assignment reruns matchContact, which
     * overwrites destName and destThumbnail. The name a message carries is therefore replaced by
     * the contact's name or the number, keeping only a prefix before a colon. When the field was
     * null and the value is non-blank, matchContact runs twice with the same number.
     */
    private void setDestNumber(String destNumber) {
        if (this.destNumber == null) {
            this.destNumber = destNumber;
            matchContact();
        }
        if (destNumber != null && destNumber.trim().length() > 0) {
            this.destNumber = destNumber;
            matchContact();
        }
    }

    private void fillData(CallMessage callMessage) {
        // A null hold field leaves the flag as it was; atxfer and state below follow the same
        // rule.
        if (callMessage.isHold() != null) {
            isOnHold = callMessage.isHold();
        }
        // The snapshot and restore happen before the RPID data below is applied, so the saved
        // details are those of the party before the transfer target replaces them. Only a change
        // of the flag counts, so a repeated atxfer:true keeps the first snapshot.
        if (callMessage.isAtxfer() != null && callMessage.isAtxfer() != isOnAtxfer) {
            isOnAtxfer = callMessage.isAtxfer();
            //derive transfered extension data
            if (isOnAtxfer()) {
                atxferDestName = destName;
                atxferDestNumber = destNumber;
                atxferDestThumbnail = destThumbnail;
            } else {
                // Restores only the parts that were non-null when the snapshot was taken, then
                // clears the snapshot so a later transfer starts fresh.
                if (atxferDestName != null) {
                    destName = atxferDestName;
                }
                if (atxferDestNumber != null) {
                    destNumber = atxferDestNumber;
                }
                if (atxferDestThumbnail != null) {
                    destThumbnail = atxferDestThumbnail;
                }
                atxferDestName = atxferDestNumber = null;
                atxferDestThumbnail = null;
            }
        }
        // The RPID type decides which fields name the remote party; any other type leaves name,
        // number and photo untouched. The name is set before the number so that matchContact can
        // read the name's prefix.
        if (callMessage.getRpidType() == CallMessage.RPID_TYPE.EXTENSION) {
            setDestName(callMessage.getRpidData().getExtensionName());
            setDestNumber(callMessage.getRpidData().getExtensionNumber());
        } else if (callMessage.getRpidType() == CallMessage.RPID_TYPE.EXTERNAL) {
            setDestName(callMessage.getRpidData().getExternalName());
            setDestNumber(callMessage.getRpidData().getExternalNumber());
        } else if (callMessage.getRpidType() == CallMessage.RPID_TYPE.OUTGOING) {
            setDestName(callMessage.getRpidData().getOutgoingName());
            setDestNumber(callMessage.getRpidData().getOutgoingNumber());
        }
        if (callMessage.getState() != null) {
            state = callMessage.getState();
        }
        // A latch that is never cleared here once true. Incoming calls start when the state is UP.
        // Outgoing calls start once a message carries a link id, except when the number reached is
        // the caller's own extension, where only state UP counts. Calls with any other direction
        // stay false.
        if (!isConversationStarted) {
            if (getDirection() == CallMessage.DIRECTION.INCOMING) {
                isConversationStarted = (state == CallMessage.STATE.UP);
            } else if (getDirection() == CallMessage.DIRECTION.OUTGOING) {
                isConversationStarted = (callMessage.getLinkId() != null);
                if (srcExt.equals(destNumber)) {
                    isConversationStarted = (state == CallMessage.STATE.UP);
                }
            }
        }
    }

    public void setOnTransferScreen(boolean isOnTransferScreen) {
        this.isOnTransferScreen = isOnTransferScreen;
    }

    public String getCallId() {
        return callId;
    }

    public String getSrcExt() {
        return srcExt;
    }

    public String getDestName() {
        return destName;
    }

    public String getDestNumber() {
        return destNumber;
    }

    public CallMessage.STATE getState() {
        return state;
    }

    public CallMessage.DIRECTION getDirection() {
        return direction;
    }

    public boolean isOnHold() {
        return isOnHold;
    }

    public boolean isConversationStarted() {
        return isConversationStarted;
    }

    public boolean isOnTransferScreen() {
        return isOnTransferScreen;
    }

    public boolean isOnAtxfer() {
        return isOnAtxfer;
    }

    private double getTimeStamp() {
        return timeStamp;
    }

    private void setTimeStamp(double timeStamp) {
        this.timeStamp = timeStamp;
    }

    private void setState(CallMessage.STATE state) {
        this.state = state;
    }

    private void setCallId(String callId) {
        this.callId = callId;
    }

    private void setSrcExt(String srcExt) {
        this.srcExt = srcExt;
    }

    public String getAtxferDestName() {
        return atxferDestName;
    }

    private void setAtxferDestName(String atxferDestName) {
        this.atxferDestName = atxferDestName;
    }

    public String getAtxferDestNumber() {
        return atxferDestNumber;
    }

    private void setAtxferDestNumber(String atxferDestNumber) {
        this.atxferDestNumber = atxferDestNumber;
    }

    public Bitmap getAtxferDestThumbnail() {
        return atxferDestThumbnail;
    }

    private void setAtxferDestThumbnail(Bitmap atxferDestThumbnail) {
        this.atxferDestThumbnail = atxferDestThumbnail;
    }

    private void setDirection(CallMessage.DIRECTION direction) {
        this.direction = direction;
    }

    private void setOnHold(boolean isOnHold) {
        this.isOnHold = isOnHold;
    }

    private void setConversationStarted(boolean isConversationStarted) {
        this.isConversationStarted = isConversationStarted;
    }

    private void setOnAtxfer(boolean isOnAtxfer) {
        this.isOnAtxfer = isOnAtxfer;
    }

    private String getAtxferNumber() {
        return atxferNumber;
    }

    private void setAtxferNumber(String atxferNumber) {
        this.atxferNumber = atxferNumber;
    }

    private void setDestThumbnail(Bitmap destThumbnail) {
        this.destThumbnail = destThumbnail;
    }

    /**
     * The earlier timestamp sorts first: 10.0 against 12.5 gives -1, and equal timestamps give 0.
     */
    public int compareTo(CallProcess another) {
        return timeStamp < another.timeStamp ? -1 : timeStamp > another.timeStamp ? 1 : 0;
    }

    public void completeAtxferCall() {
        // executeOnExecutor exists only from Honeycomb on. There, the thread pool lets this task
        // run alongside others instead of queuing on the default serial executor. Every operation
        // below uses the same split.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new CompleteAtxferCallTask().execute(getCallId());
        } else {
            new CompleteAtxferCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    public void cancelAtxferCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new CancelAtxferCallTask().execute(getCallId());
        } else {
            new CancelAtxferCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    public void transferCall(String contactNumber) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new TransferCallTask().execute(getCallId(), contactNumber);
        } else {
            new TransferCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId(), contactNumber);
        }
    }

    public void startAtxferCall(String contactNumber) {
        // Stored before the task starts, so the field already holds the target while the request
        // is still pending.
        this.atxferNumber = contactNumber;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new StartAtxferCallTask().execute(getCallId(), atxferNumber);
        } else {
            new StartAtxferCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId(), atxferNumber);
        }
    }

    public void transferToVoicemail() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new TransferToVoicemailTask().execute(getCallId());
        } else {
            new TransferToVoicemailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    public void holdCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new HoldCallTask().execute(getCallId());
        } else {
            new HoldCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    public void retrieveCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new RetrieveCallTask().execute(getCallId());
        } else {
            new RetrieveCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    public void hangUpCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new HangUpCallTask().execute(getCallId());
        } else {
            new HangUpCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCallId());
        }
    }

    /**
     * Rebuilds the name and photo from destNumber, keeping any text before the first colon of the
     * current name as a prefix. Example: name "Sales:021555" with number "021555" and a matching
     * contact "Bob" gives "Sales:Bob" with the contact photo or the avatar; no match gives
     * "Sales:021555" with the avatar. Rerunning keeps a single prefix, because it is cut from the
     * rebuilt name. A null number changes nothing.
     */
    private void matchContact() {
        if (getDestNumber() != null) {
            String destNumber = getDestNumber();
            BuddyContact c = BuddyContact.findMatchedBuddyContact(destNumber);
            String ddiPrefix = null;
            if (destName != null) {
                int prefixIndex = destName.indexOf(":");
                if (prefixIndex != -1) {
                    ddiPrefix = destName.substring(0, prefixIndex);
                }
            }
            if (c != null) {
                destName = c.getContactName();
                destThumbnail = c.getContactPhoto();
                if (destThumbnail == null) {
                    destThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
                }
            } else {
                destName = this.destNumber;
                destThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
            }
            if (ddiPrefix != null) {
                destName = ddiPrefix + ":" + destName;
            }
        }
    }

    public Bitmap getDestThumbnail() {
        return destThumbnail;
    }
}
