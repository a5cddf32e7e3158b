/*
 * Holds one extension's presence and profile snapshot from a STATUS_* poll message. fillData
 * copies each present, non-null JSON field into a boxed field, so a missing key stays null instead
 * of defaulting to 0 or false. Enum-valued fields are matched against their wire strings. The
 * getters expose the values read-only, and ExtensionUpdateHandler uses userId, or failing that
 * extId, to find the contact to update.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import java.io.Serializable;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusMessage extends PollMessage {
    private static final String TAG = "StatusMessage";
    /**
     * Read from "user_id". The update handler prefers it over extId when looking up the contact.
     */
    private Long userId;
    /**
     * Read from the JSON "id" key. Once it is set, fillData treats the message as already filled.
     */
    private Long extId;
    private String extNumber;
    private String firstName;
    private String lastName;
    private String currentStatus;
    private String currentStatusMessage;
    private Long currentStatusId;
    private String name;
    private String meNumber;
    private String queueName;
    private Boolean isFollowMe;
    private String conferenceNumber;
    private Boolean isOpPanelShowExtension;
    private Boolean isVoicemailEnable;
    private Boolean isOpPanelShowConference;
    private String queueDescription;
    private String queueDescriptionName;
    /**
     * Set only when "phone_status" equals a PHONE_STATUS jsonValue. An unrecognized string leaves
     * it null.
     */
    private BuddyExtension.PHONE_STATUS phoneStatus;
    private String mailBox;
    private Integer voicemailNew;
    private String timestamp;
    private String timerType;
    private String timerSecond;
    /**
     * Set only when "rpid_type" equals an RPID_TYPE jsonValue. Otherwise it stays null.
     */
    private RPID_TYPE rpidType;
    private String avatarUrl;
    private String imUserName;
    private String avatarThumbnailUrl;
    private Boolean isDefault;
    private Integer voiceMailOld;
    private String currentStatusTimestamp;
    /**
     * Read with has rather than isNull, so a key present with a JSON null is still read.
     */
    private String cfTypeKey;
    private String dndTypeKey;
    private String cfNumber;
    private String avataTimestamp;
    private String imDomain;

    public Long getExtId() {
        return extId;
    }

    public BuddyExtension.PHONE_STATUS getPhoneStatus() {
        return phoneStatus;
    }

    public RPID_TYPE getRpidType() {
        return rpidType;
    }

    public RpidData getRpidData() {
        return rpidData;
    }

    /**
     * Present only when "rpid_data" is a non-null value.
     */
    private RpidData rpidData;

    public String getQueueName() {
        return queueName;
    }

    public String getQueueDescription() {
        return queueDescription;
    }

    public String getQueueDescriptionName() {
        return queueDescriptionName;
    }

    public String getMailBox() {
        return mailBox;
    }

    public Integer getVoicemailNew() {
        return voicemailNew;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTimerType() {
        return timerType;
    }

    public String getTimerSecond() {
        return timerSecond;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Boolean isFollowMe() {
        return isFollowMe;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public String getExtNumber() {
        return extNumber;
    }

    public String getCurrentStatusMessage() {
        return currentStatusMessage;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getMeNumber() {
        return meNumber;
    }

    public Boolean isOpPanelShowExtension() {
        return isOpPanelShowExtension;
    }

    public Long getUserId() {
        return userId;
    }

    public Boolean isVoicemailEnable() {
        return isVoicemailEnable;
    }

    public String getImUserName() {
        return imUserName;
    }

    public String getAvatarThumbnailUrl() {
        return avatarThumbnailUrl;
    }

    public Boolean isDefault() {
        return isDefault;
    }

    public Integer getVoiceMailOld() {
        return voiceMailOld;
    }

    public Boolean isOpPanelShowConference() {
        return isOpPanelShowConference;
    }

    public Long getCurrentStatusId() {
        return currentStatusId;
    }

    public String getCurrentStatusTimestamp() {
        return currentStatusTimestamp;
    }

    public String getCfTypeKey() {
        return cfTypeKey;
    }

    public String getDndTypeKey() {
        return dndTypeKey;
    }

    public String getCfNumber() {
        return cfNumber;
    }

    public String getAvataTimestamp() {
        return avataTimestamp;
    }

    public String getImDomain() {
        return imDomain;
    }

    @Override
    public void fillData(JSONObject data) throws JSONException {
        // Only filled once, and only when the data carries an extension id.
        if (this.extId == null && data.has("id")) {
            this.extId = data.getLong("id");
            // isNull is true both for a missing key and for an explicit JSON null, so both cases
            // leave the field unset.
            if (!data.isNull("avatar_url"))
                this.avatarUrl = data.getString("avatar_url");
            if (!data.isNull("rpid_type")) {
                for (RPID_TYPE t : RPID_TYPE.values()) {
                    if (t.jsonValue.equals(data.getString("rpid_type"))) {
                        this.rpidType = t;
                        break;
                    }
                }
            }
            if (!data.isNull("followme"))
                this.isFollowMe = data.getBoolean("followme");
            if (!data.isNull("conf"))
                this.conferenceNumber = data.getString("conf");
            if (!data.isNull("ext"))
                this.extNumber = data.getString("ext");
            if (!data.isNull("current_status_message"))
                this.currentStatusMessage = data.getString("current_status_message");
            if (!data.isNull("first_name"))
                this.firstName = data.getString("first_name");
            if (!data.isNull("name"))
                this.name = data.getString("name");
            if (!data.isNull("me_number"))
                this.meNumber = data.getString("me_number");
            if (!data.isNull("op_panel_show_extension"))
                this.isOpPanelShowExtension = data.getBoolean("op_panel_show_extension");
            if (!data.isNull("user_id"))
                this.userId = data.getLong("user_id");
            if (!data.isNull("voicemail_enabled"))
                this.isVoicemailEnable = data.getBoolean("voicemail_enabled");
            if (!data.isNull("im_username"))
                this.imUserName = data.getString("im_username");
            if (!data.isNull("avatar_thumbnail_url"))
                this.avatarThumbnailUrl = data.getString("avatar_thumbnail_url");
            if (!data.isNull("phone_status"))
                for (BuddyExtension.PHONE_STATUS t : BuddyExtension.PHONE_STATUS.values()) {
                    if (t.jsonValue.equals(data.getString("phone_status"))) {
                        this.phoneStatus = t;
                        break;
                    }
                }
            if (!data.isNull("voicemail_old"))
                this.voiceMailOld = data.getInt("voicemail_old");
            if (!data.isNull("op_panel_show_conference"))
                this.isOpPanelShowConference = data.getBoolean("op_panel_show_conference");
            if (!data.isNull("voicemail_new"))
                this.voicemailNew = data.getInt("voicemail_new");
            if (!data.isNull("current_status_id"))
                this.currentStatusId = data.getLong("current_status_id");
            if (!data.isNull("last_name"))
                this.lastName = data.getString("last_name");
            if (!data.isNull("current_status_timestamp"))
                this.currentStatusTimestamp = data.getString("current_status_timestamp");
            if (!data.isNull("current_status"))
                this.currentStatus = data.getString("current_status");
            // Unlike the keys around it, "cf" and "dnd" are checked with has, so only an absent
            // key skips them.
            if (data.has("cf"))
                this.cfTypeKey = data.getString("cf");
            if (data.has("dnd"))
                this.dndTypeKey = data.getString("dnd");
            if (!data.isNull("cfnum"))
                this.cfNumber = data.getString("cfnum");
            if (!data.isNull("avatar_timestamp"))
                this.avataTimestamp = data.getString("avatar_timestamp");
            if (!data.isNull("is_default"))
                this.isDefault = data.getBoolean("is_default");
            if (!data.isNull("im_domain"))
                this.imDomain = data.getString("im_domain");
            // The nested object must be a JSON object, or getJSONObject throws.
            if (!data.isNull("rpid_data"))
                this.rpidData = new RpidData(data.getJSONObject("rpid_data"));
        }
    }

    /**
     * Maps the "rpid_type" wire strings to constants. Matching is by exact string equality in
     * fillData.
     */
    public enum RPID_TYPE {
        EXTENSION("extension"),
        CONFERENCE("conference"),
        EXTERNAL("external"),
        OUTGOING("outgoing"),
        ;
        public final String jsonValue;

        RPID_TYPE(String jsonValue) {
            this.jsonValue = jsonValue;
        }
    }

    /**
     * Inner, non-static class, so each instance refers to its enclosing StatusMessage. Its
     * constructor reads nothing from the given object.
     */
    public class RpidData implements Serializable {
        private RpidData(JSONObject jsonObject) throws JSONException {

        }
    }
}
