/*
 * Represents one call record and its live state. fromJSON fills the record fields from a JSON
 * object and turns a duration in seconds into a short readable string. Status, type, hold,
 * transfer and link id are never read from JSON; only their setters change them. Setters for
 * record fields, status and type return this so they can be chained.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
    public enum Status {
        NORMAL, HOLD, TRANSFER, HANGUP
    }

    public enum Type {
        NEW, UPDATE, END
    }

    private Date datetime;
    private String destination;
    private String direction;
    private String duration;
    private String recordingUrl;
    private String name;
    private String source;
    private Type type;
    /**
     * A new call starts in NORMAL status, while type stays null until it is set.
     */
    private Status status = Status.NORMAL;
    private String stringStatus;
    private boolean isHold;
    private boolean isToTransfer;
    private String linkId;

    /**
     * Every key read here is required: a missing one throws JSONException, and fields assigned
     * before the failure keep their new values. Only a badly formatted datetime is tolerated; it
     * leaves datetime unchanged, which is null on a new object.
     */
    public Call fromJSON(JSONObject json) throws JSONException {
        recordingUrl = json.getString("recording_filename");
        try {
            datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(json.getString("datetime"));
        } catch (ParseException e) {}
        direction = json.getString("direction");

        source = json.getString("source");
        destination = json.getString("destination");
        name = json.getString("name");

        // Splits the seconds into units and leaves out leading zero units. 3725 gives 1h 2m 5s,
        // 125 gives 2m 5s and 42 gives 42s, while 120 still shows its seconds as 2m 0s.
        int sec = json.getInt("duration");
        int hrs = sec / 3600;
        int min = (sec / 60) % 60;
        sec %= 60;
        if (hrs > 0)
            duration = String.format("%dh %dm %ds", hrs, min, sec);
        else if (min > 0)
            duration = String.format("%dm %ds", min, sec);
        else
            duration = sec + "s";

        return this;
    }

    public Date getDatetime() {
        return datetime;
    }

    public Call setDatetime(Date datetime) {
        this.datetime = datetime;
        return this;
    }

    public String getDestination() {
        return destination;
    }

    public Call setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public String getDirection() {
        return direction;
    }

    public Call setDirection(String direction) {
        this.direction = direction;
        return this;
    }

    public String getDuration() {
        return this.duration;
    }

    public Call setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public Call setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public Call setName(String name) {
        this.name = name;
        return this;
    }

    public String getSource() {
        return source;
    }

    public Call setSource(String source) {
        this.source = source;
        return this;
    }

    public Status getStatus() { return status; }

    public Call setStatus(Status status) { this.status = status; return this; }

    public Type getType() { return type; }

    public Call setType(Type type) { this.type = type; return this; }

    public String getStringStatus() {
        return stringStatus;
    }

    public void setStringStatus(String stringStatus) {
        this.stringStatus = stringStatus;
    }

    public boolean isHold() { return isHold; }

    public void setHold(boolean isHold) { this.isHold = isHold; }

    public void setLinkId(String linkId){this.linkId = linkId;}

    public String getLinkId(){return linkId;}

    public boolean isToTransfer() { return isToTransfer; }

    public void setToTransfer(boolean isToTransfer) { this.isToTransfer = isToTransfer; }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Type = "+getType());
        sb.append("Source = "+getSource()+",");
        sb.append("Destination = "+getDestination()+",");
        sb.append("Datetime = "+getDatetime()+",");
        sb.append("Direction = "+getDirection()+",");
        sb.append("Name = "+getName()+",");
        sb.append("RecordingUrl = "+getRecordingUrl()+",");
        sb.append("Status = "+getStatus()+",");

        return sb.toString();
    }
}
