/*
 * Carries the extension and mailbox of a VOICEMAIL_REFRESH poll message, which PollMessage.build
 * creates for that type. fillData copies each key only when it is present and non-null, so an
 * absent key leaves its getter returning null.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicemailMessasge extends PollMessage {
    private String extension;
    private String mailbox;

    @Override
    public void fillData(JSONObject jObj) throws JSONException {
        if (!jObj.isNull("extension"))
            extension = jObj.getString("extension");
        if (!jObj.isNull("mailbox"))
            mailbox = jObj.getString("mailbox");
    }

    public String getExtension() {
        return extension;
    }

    public String getMailbox() {
        return mailbox;
    }
}
