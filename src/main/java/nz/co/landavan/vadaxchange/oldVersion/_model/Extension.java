/*
 * Holds the state of one phone extension: its number and conference number, presence fields,
 * do-not-disturb, follow-me and call-forward settings, and a resolved Status. fromJSON merges a
 * server record into the existing object and touches only keys that are present, so a partial
 * update keeps earlier values. The Status comes from the status id, status name, phone state and
 * dnd flag through App.getStatus().find. Both fromJSON and each of the four setters for those
 * inputs do this, which keeps it in step with them; setStatus alone overwrites it directly.
 * Setters return this for chaining.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import nz.co.landavan.vadaxchange.buddy1.App;

import org.json.JSONException;
import org.json.JSONObject;

public class Extension {

    private long id;
    private String ext = "";
    private String conf = "";
    private String message = "";
    /**
     * These defaults stay in place when a record lacks the matching keys; a new extension reads as
     * status "Offline" and phone "IDLE".
     */
    private int currentStatusID = 0;
    private String currentStatus = "Offline";
    private String phoneStatus = "IDLE";
    private boolean followme;
    private boolean dnd;
    private String followNumber = "";
    private boolean confVisible;
    private boolean extVisible;
    private boolean callforward;
    private String callforwardNumber = "";
    private Status status;

    public Extension fromJSON(JSONObject js) throws JSONException {

        if (js.has("id")) {
            id = js.getLong("id");
        }
        if (js.has("dnd")) {
            // Only the presence of a non-null value matters: "dnd": false still sets dnd to true,
            // while "dnd": null clears it.
            dnd = !js.isNull("dnd");
        }
        if (js.has("current_status")) {
            currentStatus = js.isNull("current_status") ? "Offline" : js.getString("current_status");
        }
        if (js.has("phone_status")) {
            phoneStatus = js.isNull("phone_status") ? "IDLE" : js.getString("phone_status");
        }
        // A null or absent id keeps the previous id rather than resetting it to 0.
        if (js.has("current_status_id") && !js.isNull("current_status_id")) {
            currentStatusID = js.getInt("current_status_id");
        }
        // Re-resolves when any status input arrived (as the setters do) or on the first parse.
        if (js.has("current_status") || js.has("phone_status") || js.has("dnd") || js.has("current_status_id") || status == null) {
            status = App.getStatus().find(currentStatusID, currentStatus, phoneStatus, dnd);
        }
        if (js.has("current_status_message")) {
            // This step must run after the status is resolved above, because a null message falls
            // back to the resolved status's own message, so status must be non-null by then.
            message = js.isNull("current_status_message") ? status.getMessage() : js.getString("current_status_message");
        }
        if (js.has("ext")) {
            ext = js.isNull("ext") ? "" : js.getString("ext");
        }
        if (js.has("conf")) {
            conf = js.isNull("conf") ? "" : js.getString("conf");
        }
        if (js.has("op_panel_show_extension")) {
            // getBoolean throws JSONException when the value cannot be read as a boolean, which
            // stops the rest of the parse.
            extVisible = js.getBoolean("op_panel_show_extension");
        }
        if (js.has("op_panel_show_conference")) {
            confVisible = js.getBoolean("op_panel_show_conference");
        }
        if (js.has("followme")) {
            // As with dnd, any non-null value turns follow-me on and null turns it off.
            followme = !js.isNull("followme");
        }
        if (js.has("me_number")) {
            followNumber = js.isNull("me_number") ? "" : js.getString("me_number");
        }
        if (js.has("cf")) {
            // Same rule: any non-null cf value turns forwarding on, whatever that value is.
            callforward = js.isNull("cf") ? false : true;
        }
        if (js.has("cf_num")) {
            callforwardNumber = js.isNull("cf_num") ? "" : js.getString("cf_num");
        }
        return this;
    }

    public long getId() {
        return id;
    }

    public Extension setId(long id) {
        this.id = id;
        return this;
    }

    public String getConf() {
        return conf;
    }

    public Extension setConf(String conf) {
        this.conf = conf;
        return this;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public Extension setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;

        // Resolved with the other three stored inputs, so changing one input keeps the rest as
        // they were; the dnd and status-id setters below do the same.
        status = App.getStatus().find(currentStatusID, currentStatus, phoneStatus, dnd);

        return this;
    }

    public String getPhoneStatus() {
        return phoneStatus;
    }

    public Extension setPhoneStatus(String phoneStatus) {
        this.phoneStatus = phoneStatus;

        status = App.getStatus().find(currentStatusID, currentStatus, phoneStatus, dnd);

        return this;
    }

    public int getCurrentStatusID() {
        return currentStatusID;
    }

    public Extension setCurrentStatusID(int currentStatusID) {
        this.currentStatusID = currentStatusID;

        status = App.getStatus().find(currentStatusID, currentStatus, phoneStatus, dnd);

        return this;
    }

    public boolean isDnd() {
        return dnd;
    }

    public Extension setDnd(boolean dnd) {
        this.dnd = dnd;

        status = App.getStatus().find(currentStatusID, currentStatus, phoneStatus, dnd);

        return this;
    }

    public boolean isFollowme() {
        return followme;
    }

    public Extension setFollowme(boolean followme) {
        this.followme = followme;
        return this;
    }

    public String getFollowNumber() {
        return followNumber;
    }

    public Extension setFollowNumber(String followNumber) {
        this.followNumber = followNumber;
        return this;
    }

    public boolean isCallforward() {
        return callforward;
    }

    public Extension setCallforward(boolean callforward) {
        this.callforward = callforward;
        return this;
    }

    public String getCallforwardNumber() {
        return callforwardNumber;
    }

    public Extension setCallforwardNumber(String callforwardNumber) {
        this.callforwardNumber = callforwardNumber;
        return this;
    }

    public boolean isConfVisible() {
        return confVisible;
    }

    public Extension setConfVisible(boolean confVisible) {
        this.confVisible = confVisible;
        return this;
    }

    public boolean isExtVisible() {
        return extVisible;
    }

    public Extension setExtVisible(boolean extVisible) {
        this.extVisible = extVisible;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public Extension setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public Extension setMessage(String message) {
        this.message = message;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public Extension setStatus(Status status) {
        // Sets the status directly without re-resolving it. A later call to any of the four
        // status-input setters replaces it, and so does a parse that carries a status key.
        this.status = status;
        return this;
    }
}
