/*
 * Holds one "call" poll message, the state of a call as sent by the server, and parses it from
 * JSON in fillData. fillData runs only while callId is still null and the object has "call-id", so
 * each instance is filled once and later calls are ignored. String codes for direction, state,
 * rpid and lpid type, and transfer type are matched against each enum's jsonValue. The "rpid_data"
 * object becomes a nested RpidData. Fields whose key is missing stay null, false or 0, and callers
 * read them through the getters.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessage extends PollMessage {

    //Sample poll message:
    //{u'poll_attempts': 0,
    // u'message_type': u'call',

    // u'call-id': u'cfo0AYQc6BRxWo31525kRqGFtcatWMET', <-----------------------------
    // u'call-owner': u'402025218', <-----------------------------
    // u'link-id': u'VoiceCall-9ba86d4f-dde40797',
    // u'direction': u'incoming', <-----------------------------

    // u'rpid_type': u'extension',
    // u'rpid_data': {u'extension-id': u'402025244',
    //                u'extension-name': u'...',
    //                u'extension-number': u'3942',
    //                u'external-name': None,
    //                u'external-number': None,
    //                u'outgoing-name': None,
    //                u'outgoing-number': None,
    //                u'conference-id': None,
    //                u'conference-name': None,
    //                u'conference-number': None,
    //                u'conference-admin': False},

    // u'lpid-type': u'extension',
    // u'lpid_number': u'3935',
    // u'lpid_name': u'Test Extension 2',

    // u'state': u'ring', <-----------------------------
    // u'via-context': True, <-----------------------------
    // u'context-name': u'Default Incoming', <-----------------------------
    // u'context-description': u'Built-in Context for Incoming calls',
    // u'context-options': u'0000000',
    // u'transfer_type': None,
    // u'transfer_from': None,
    // u'transfer_to': None,
    // u'end_reason': None,
    // u'timestamp': 1401426394.02547}

    private String callId;
    private String callOwner;
    private String linkId;
    private DIRECTION direction;
    private STATE state;
    /**
     * Kept as the double that was sent, fraction included; it is 0 when "timestamp" is absent.
     */
    private double timestamp;
    private RPID_TYPE rpidType;
    /**
     * Built only when the message has "rpid_data", otherwise null.
     */
    private RpidData rpidData;
    private LPID_TYPE lpidType;
    private String lpidNumber;
    private String lpidName;
    /**
     * Primitive, so an absent "via-context" reads as false, as does an absent "via-queue" for
     * isViaQueue.
     */
    private boolean isViaContext;
    private String contextName;
    private String contextDescription;
    private String contextOptions;
    private TRANSFER_TYPE transferType;
    private String transferFrom;
    private String transferTo;
    private String end_reason;
    private String parentCallId;
    private boolean isViaQueue;
    private String queueName;
    private String queueDisplayName;
    private String queueDescription;
    private String salesforceId;
    private String salesforceOrderId;
    private String salesforceCaseId;
    /**
     * Boxed, with null meaning the key was absent. isHold() and isAtxfer() return the Boolean as
     * is, so callers that unbox it must check for null first.
     */
    private Boolean isHold = null;
    private Boolean isAtxfer = null;

    public String getCallId() {
        return callId;
    }

    public String getCallOwner() {
        return callOwner;
    }

    public String getLinkId() {
        return linkId;
    }

    public DIRECTION getDirection() {
        return direction;
    }

    public STATE getState() {
        return state;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public RPID_TYPE getRpidType() {
        return rpidType;
    }

    public RpidData getRpidData() {
        return rpidData;
    }

    public LPID_TYPE getLpidType() {
        return lpidType;
    }

    public String getLpidNumber() {
        return lpidNumber;
    }

    public String getLpidName() {
        return lpidName;
    }

    public boolean isViaContext() {
        return isViaContext;
    }

    public String getContextName() {
        return contextName;
    }

    public String getContextDescription() {
        return contextDescription;
    }

    public String getContextOptions() {
        return contextOptions;
    }

    public TRANSFER_TYPE getTransferType() {
        return transferType;
    }

    public String getTransferFrom() {
        return transferFrom;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public String getEnd_reason() {
        return end_reason;
    }

    public String getParentCallId() {
        return parentCallId;
    }

    public boolean isViaQueue() {
        return isViaQueue;
    }

    public String getQueueName() {
        return queueName;
    }

    public String getQueueDisplayName() {
        return queueDisplayName;
    }

    public String getQueueDescription() {
        return queueDescription;
    }

    public String getSalesforceId() {
        return salesforceId;
    }

    public String getSalesforceOrderId() {
        return salesforceOrderId;
    }

    public String getSalesforceCaseId() {
        return salesforceCaseId;
    }

    public Boolean isHold(){
        return isHold;
    }

    public Boolean isAtxfer() {
        return isAtxfer;
    }

    @Override
    public void fillData(JSONObject json) throws JSONException {
        // The callId==null guard makes a second fill a no-op, so parsing another message needs a
        // new object. Without "call-id" nothing at all is read.
        if(callId==null&&json.has("call-id")) {
            this.callId = json.getString("call-id");

            // has() checks presence only. On Android's org.json, getString on a JSON null yields
            // the text "null", and it turns a number into its decimal text.
            if (json.has("call-owner")) {
                this.callOwner = json.getString("call-owner");
            }

            // isNull is true for both a missing key and a JSON null, unlike has(), so linkId stays
            // null in either case.
            if (!json.isNull("link-id")) {
                json.getString("link-id");
                this.linkId = json.getString("link-id");
            }

            // The match on jsonValue is exact and case-sensitive, so "Incoming" or any unknown
            // string leaves direction null.
            if (json.has("direction")) {
                String directionStr = json.getString("direction");
                for (DIRECTION d : DIRECTION.values()) {
                    if (d.jsonValue.equals(directionStr)) {
                        this.direction = d;
                        break;
                    }
                }
            }

            // A missing or unmatched "state" leaves state null, not IDLE.
            if (json.has("state")) {
                String stateStr = json.getString("state");
                for (STATE s : STATE.values()) {
                    if (s.jsonValue.equals(stateStr)) {
                        this.state = s;
                        break;
                    }
                }
            }

            if (json.has("timestamp")) {
                this.timestamp = json.getDouble("timestamp");
            }
            if (json.has("rpid_type")) {
                String rpidTypeStr = json.getString("rpid_type");
                for (RPID_TYPE r : RPID_TYPE.values()) {
                    if (r.jsonValue.equals(rpidTypeStr)) {
                        this.rpidType = r;
                        break;
                    }
                }
            }
            // getJSONObject throws JSONException if the value is not an object, JSON null
            // included. That ends fillData with callId already set, so the guard blocks a retry.
            if (json.has("rpid_data")) {
                this.rpidData = new RpidData(json.getJSONObject("rpid_data"));
            }
            // "lpid-type" uses a hyphen while "lpid_number" and "lpid_name" use underscores; keys
            // must match the server's spelling exactly.
            if (json.has("lpid-type")) {
                String lpidTypeStr = json.getString("lpid-type");
                for (LPID_TYPE l : LPID_TYPE.values()) {
                    if (l.jsonValue.equals(lpidTypeStr)) {
                        this.lpidType = l;
                        break;
                    }
                }
            }
            if (json.has("lpid_number")) {
                this.lpidNumber = json.getString("lpid_number");
            }
            if (json.has("lpid_name")) {
                this.lpidName = json.getString("lpid_name");
            }
            // getBoolean accepts true or false, or the strings "true" and "false" in any case. Any
            // other value, JSON null included, throws.
            if (json.has("via-context")) {
                this.isViaContext = json.getBoolean("via-context");
            }
            // Context fields are copied as plain text. contextOptions keeps the server's string,
            // such as "0000000" in the sample, without parsing it.
            if (json.has("context-name")) {
                this.contextName = json.getString("context-name");
            }
            if (json.has("context-description")) {
                this.contextDescription = json.getString("context-description");
            }
            if (json.has("context-options")) {
                this.contextOptions = json.getString("context-options");
            }
            // In the sample, transfer_type is None, which arrives as JSON null. getString then
            // gives "null", which matches no TRANSFER_TYPE, so transferType stays null.
            if (json.has("transfer_type")) {
                String transferTypeStr = json.getString("transfer_type");
                for (TRANSFER_TYPE t : TRANSFER_TYPE.values()) {
                    if (t.jsonValue.equals(transferTypeStr)) {
                        this.transferType = t;
                        break;
                    }
                }
            }
            // isNull keeps these null when the value is JSON null, as for an untransferred or
            // live call in the sample.
            if (!json.isNull("transfer_from")) {
                this.transferFrom = json.getString("transfer_from");
            }
            if (!json.isNull("transfer_to")) {
                this.transferTo = json.getString("transfer_to");
            }
            if (!json.isNull("end_reason")) {
                this.end_reason = json.getString("end_reason");
            }
            if (json.has("via-queue")) {
                this.isViaQueue = json.getBoolean("via-queue");
            }
            // parentCallId is copied as sent and is not compared with callId.
            if (json.has("parent-call-id")) {
                this.parentCallId = json.getString("parent-call-id");
            }
            if (json.has("queue-name")) {
                this.queueName = json.getString("queue-name");
            }
            if (json.has("queue-display-name")) {
                this.queueDisplayName = json.getString("queue-display-name");
            }
            if (json.has("queue-description")) {
                this.queueDescription = json.getString("queue-description");
            }
            if (json.has("salesforce-id")) {
                this.salesforceId = json.getString("salesforce-id");
            }
            if (json.has("salesforce-order-id")) {
                this.salesforceOrderId = json.getString("salesforce-order-id");
            }
            if (json.has("salesforce-case-id")) {
                this.salesforceCaseId = json.getString("salesforce-case-id");
            }
            // Only these two lines write the Boolean fields, so null means the message carried no
            // such flag.
            if(json.has("hold")){
                isHold = json.getBoolean("hold");
            }
            if(json.has("atxfer")){
                isAtxfer = json.getBoolean("atxfer");
            }
        }
    }

    /**
     * jsonValue is the exact lower-case string fillData compares against. Renaming a constant
     * leaves parsing unchanged, but editing its jsonValue changes which messages match.
     */
    public enum DIRECTION{
        INCOMING("incoming"),
        OUTGOING("outgoing");
        public final String jsonValue;
        DIRECTION(String jsonValue){
            this.jsonValue=jsonValue;
        }
    }

    /**
     * RING and RINGING are separate constants, and each matches only its own string; the sample's
     * "ring" maps to RING.
     */
    public enum STATE{
        RING("ring"),
        RINGING("ringing"),
        UP("up"),
        IDLE("idle"),
        DEAD("dead");
        public final String jsonValue;
        STATE(String jsonValue){
            this.jsonValue=jsonValue;
        }
    }

    /**
     * RPID_TYPE and LPID_TYPE list the same four codes but are distinct types, filled from
     * "rpid_type" and "lpid-type" respectively.
     */
    public enum RPID_TYPE{
        EXTENSION("extension"),
        CONFERENCE("conference"),
        EXTERNAL("external"),
        OUTGOING("outgoing");
        public final String jsonValue;
        RPID_TYPE(String jsonValue){
            this.jsonValue=jsonValue;
        }
    }

    public enum LPID_TYPE{
        EXTENSION("extension"),
        CONFERENCE("conference"),
        EXTERNAL("external"),
        OUTGOING("outgoing");
        public final String jsonValue;
        LPID_TYPE(String jsonValue){
            this.jsonValue=jsonValue;
        }
    }

    /**
     * Unlike the other codes these values are upper case. fillData matches them exactly against
     * "transfer_type", so any other value leaves the field null.
     */
    public enum TRANSFER_TYPE {
        BLIND("BLIND"),
        ATTENDED("ATTENDED"),
        EXTERNAL("EXTERNAL"),
        PICKUP("PICKUP");
        public final String jsonValue;
        TRANSFER_TYPE(String jsonValue){
            this.jsonValue=jsonValue;
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to its CallMessage. Only fillData
     * builds it, through the private constructor, from the "rpid_data" object. Every field is
     * optional and stays null, or false for isConferenceAdmin, when its key is missing.
     */
    public class RpidData implements Serializable {
        private String extensionId;
        private String extensionName;
        private String extensionNumber;
        private String externalName;
        private String externalNumber;
        private String outgoingName;
        private String outgoingNumber;
        private String conferenceId;
        private String conferenceName;
        private String conferenceNumber;
        private boolean isConferenceAdmin;

        /**
         * String keys are read with getString, which also accepts numbers: a numeric 3942 under
         * "extension-number" would be stored as "3942".
         */
        private RpidData(JSONObject json) throws JSONException {
            // isNull here and for conference-id keeps a JSON null, as in the sample, null.
            if (!json.isNull("extension-id")) {
                this.extensionId = json.getString("extension-id");
            }
            // Android's getString returns the text "null" for a JSON null, so comparing with
            // "null" stores null instead. The same check repeats for the other name and number
            // keys, and it also drops a real value spelled "null".
            if (json.has("extension-name")) {
                String s = json.getString("extension-name");
                if (!s.equals("null")) {
                    this.extensionName = s;
                }
            }
            if (json.has("extension-number")) {
                String s = json.getString("extension-number");
                if (!s.equals("null")) {
                    this.extensionNumber = s;
                }
            }
            if (json.has("external-name")) {
                String s = json.getString("external-name");
                if (!s.equals("null")) {
                    this.externalName = s;
                }
            }
            if (json.has("external-number")) {
                String s = json.getString("external-number");
                if (!s.equals("null")) {
                    this.externalNumber = s;
                }
            }
            if (json.has("outgoing-name")) {
                String s = json.getString("outgoing-name");
                if (!s.equals("null")) {
                    this.outgoingName = s;
                }
            }
            if (json.has("outgoing-number")) {
                String s = json.getString("outgoing-number");
                if (!s.equals("null")) {
                    this.outgoingNumber = s;
                }
            }
            if (!json.isNull("conference-id")) {
                this.conferenceId = json.getString("conference-id");
            }
            if (json.has("conference-name")) {
                String s = json.getString("conference-name");
                if (!s.equals("null")) {
                    this.conferenceName = s;
                }
            }
            if (json.has("conference-number")) {
                String s = json.getString("conference-number");
                if (!s.equals("null")) {
                    this.conferenceNumber = s;
                }
            }
            // The sample sends False here; a JSON null would make getBoolean throw out of the
            // constructor and out of fillData.
            if (json.has("conference-admin")) {
                this.isConferenceAdmin = json.getBoolean("conference-admin");
            }
        }

        public String getExtensionName() {
            return extensionName;
        }

        public String getExtensionNumber() {
            return extensionNumber;
        }

        public String getExtensionId() {
            return extensionId;
        }

        public String getConferenceName() {
            return conferenceName;
        }

        public String getConferenceNumber() {
            return conferenceNumber;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public boolean isConferenceAdmin() {
            return isConferenceAdmin;
        }

        public String getExternalName() {
            return externalName;
        }

        public String getExternalNumber() {
            return externalNumber;
        }

        public String getOutgoingName() {
            return outgoingName;
        }

        public String getOutgoingNumber() {
            return outgoingNumber;
        }
    }
}
