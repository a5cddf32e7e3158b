/*
 * Turns one call-history entry from a poll response into a message, with a getter for each field.
 * fillData reads nothing unless "id" is present and non-null. Every other key is optional, and a
 * key that is missing or JSON null leaves its field null. Direction and end-reason strings are
 * mapped through the BuddyCallHistory enums' findByString.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryMessage extends PollMessage {
    private static final String TAG = CallHistoryMessage.class.getSimpleName();

    /**
     * The pattern has no zone, so times are read in the device's default time zone. parse(String)
     * also ignores any text after the seconds, such as fractional digits.
     */
    private static final SimpleDateFormat SDF=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private Long id;
    private Date dateTime;
    private BuddyCallHistory.DIRECTION direction;
    private String extension;
    private String source;
    private String destination;
    private String name;
    /**
     * Boxed, so a missing duration stays null rather than reading as 0.
     */
    private Long duration;
    private String recordingFileName;
    private BuddyCallHistory.END_REASON endReason;


    public Long getId() {
        return id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public BuddyCallHistory.DIRECTION getDirection() {
        return direction;
    }

    public String getExtension() {
        return extension;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getName() {
        return name;
    }

    public Long getDuration() {
        return duration;
    }

    public String getRecordingFileName() {
        return recordingFileName;
    }

    public BuddyCallHistory.END_REASON getEndReason() {
        return endReason;
    }



    @Override
    public void fillData(JSONObject jObj) throws JSONException {
        // With no id the object stays empty and every getter returns null.
        if(!jObj.isNull("id")) {
            id = jObj.getLong("id");

            if (!jObj.isNull("extension")) {
                extension = jObj.getString("extension");
            }
            if (!jObj.isNull("duration")) {
                duration = jObj.getLong("duration");
            }
            if (!jObj.isNull("recording_filename")) {
                recordingFileName = jObj.getString("recording_filename");
            }
            if (!jObj.isNull("end_reason")) {
                endReason = BuddyCallHistory.END_REASON.findByString(jObj.getString("end_reason"));
            }
            if (!jObj.isNull("source")) {
                source = jObj.getString("source");
            }
            if (!jObj.isNull("direction")) {
                direction = BuddyCallHistory.DIRECTION.findByString(jObj.getString("direction"));
            }
            if (!jObj.isNull("name")) {
                name = jObj.getString("name");
            }
            if (!jObj.isNull("datetime")) {
                try {
                    // A malformed date only logs and leaves dateTime null; the fields after it are
                    // still read.
                    dateTime = SDF.parse(jObj.getString("datetime"));
                } catch (ParseException e) {
                    dateTime = null;
                    Log.e(TAG, e.getMessage());
                }
            }
            if (!jObj.isNull("destination")) {
                destination = jObj.getString("destination");
            }
        }
    }

}
