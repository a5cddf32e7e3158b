/*
 * Parses one poll message from the server. build maps the wire type string to a TYPE constant,
 * picks the subclass from the category sets, sets its type, and then lets that subclass read its
 * own fields in fillData. The class is Serializable so that instances can be put in a Bundle, as
 * ExtensionUpdateHandler does with a StatusMessage under the "sm" key.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PollMessage implements Serializable {
    public enum TYPE {
        CALL_NEW("CALL_NEW"),
        CALL_UPDATE("CALL_UPDATE"),
        CALL_END("CALL_END"),
        STATUS_NEW("STATUS_NEW"),
        STATUS_UPDATE("STATUS_UPDATE"),
        STATUS_END("STATUS_END"),
        STATUS_LIST("STATUS_LIST"),
        CALL_HISTORY_NEW("HISTORY_NEW"),
        CALL_HISTORY_UPDATE("HISTORY_UPDATE"),
        VOICEMAIL_REFRESH("VOICEMAIL_REFRESH"),
        ;
        /**
         * Holds the string the server sends. This differs from the constant name for the call
         * history types, for example "HISTORY_NEW" for CALL_HISTORY_NEW.
         */
        public final String jsonValue;
        TYPE(String jsonValue) {
            this.jsonValue = jsonValue;
        }
    }

    public static final Set<TYPE> CallMessageTypeSet = new HashSet<>();
    public static final Set<TYPE> StatusMessageTypeSet = new HashSet<>();
    public static final Set<TYPE> IMMessageTypeSet = new HashSet<>();
    public static final Set<TYPE> CallHistoryTypeSet = new HashSet<>();
    public static final Set<TYPE> VoicemailTypeSet = new HashSet<>();

    static {
        CallMessageTypeSet.add(TYPE.CALL_NEW);
        CallMessageTypeSet.add(TYPE.CALL_UPDATE);
        CallMessageTypeSet.add(TYPE.CALL_END);
        StatusMessageTypeSet.add(TYPE.STATUS_NEW);
        StatusMessageTypeSet.add(TYPE.STATUS_UPDATE);
        StatusMessageTypeSet.add(TYPE.STATUS_END);
        StatusMessageTypeSet.add(TYPE.STATUS_LIST);
        CallHistoryTypeSet.add(TYPE.CALL_HISTORY_NEW);
        CallHistoryTypeSet.add(TYPE.CALL_HISTORY_UPDATE);
        VoicemailTypeSet.add(TYPE.VOICEMAIL_REFRESH);
    }
    protected TYPE type;

    public TYPE getType() {
        return type;
    }

    public abstract void fillData(JSONObject jObj) throws JSONException;

    protected String _rawJsonStr;
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * For example, "STATUS_LIST" matches TYPE.STATUS_LIST, which is in StatusMessageTypeSet, so
     * the result is a StatusMessage. An unmatched string, including null, throws
     * UnknownMessageTypeException. A matched type that belongs to no set would return null without
     * calling fillData.
     */
    public static PollMessage build(String typeStr, JSONObject data) throws JSONException, UnknownMessageTypeException {

        PollMessage pMsg = null;
        TYPE type = null;

        for (TYPE t : TYPE.values()) {
            // The comparison is exact and case-sensitive, so "status_new" does not match.
            if (t.jsonValue.equals(typeStr)) {
                type = t;
                break;
            }
        }

        if (null == type)
            throw new UnknownMessageTypeException("Unknown type : " + typeStr);

        if (CallMessageTypeSet.contains(type)) {
            pMsg = new CallMessage();
            pMsg.type = type;
        } else if (StatusMessageTypeSet.contains(type)) {
            pMsg = new StatusMessage();
            pMsg.type = type;
        } else if (CallHistoryTypeSet.contains(type)) {
            pMsg = new CallHistoryMessage();
            pMsg.type = type;
        } else if (VoicemailTypeSet.contains(type)) {
            pMsg = new VoicemailMessasge();
            pMsg.type = type;
        }
        // The type is assigned before fillData runs, so subclasses can read it while filling.
        if (null != pMsg)
            pMsg.fillData(data);

        return pMsg;
    }
}
