/*
 * Holds one presence status definition as a greenDAO entity and maps it to display labels and
 * status icons. initStatus downloads every status as JSON through Webman_v1 and turns each object
 * into an entity with createStatusFromJson. It then marks the statuses whose ids are in the user's
 * own status set and replaces the stored BuddyStatus table with them. The active-entity methods
 * delete, update and refresh work only after __setDaoSession has attached a session. The icon
 * lookups combine status text with a do-not-disturb flag, taken from the title and dnd label of a
 * BuddyStatus or read from a BuddyExtension, and resolve it through the private StatusIcon enum.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Webman_v1;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;
import nz.co.landavan.vadaxchange.buddy1.R;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyStatusDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.util.JSONObjectPrinter;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddyStatus {

    private static final String TAG = "BuddyStatus";
    private static final Map<String, String> dndTypeMap = initDndTypeMap();
    private static final Map<String, String> cfTypeMap = initCfTypeMap();

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient BuddyStatusDao myDao;

    /**
     * Server status id, read from the JSON "id" key; initStatus also checks it against the id set
     * returned by _myStatus to decide isMyStatus.
     */
    private Long statusId;
    private Long baseStatusId;
    private Boolean isDefaultAwayStatus;
    private Boolean isFollowMe;
    private Boolean isDefaultOnlineStatus;
    private Boolean isDefaultDndStatus;
    private Boolean isVisible;
    private Boolean isDefaultXaStatus;
    private Boolean isDefaultOfflineStatus;
    private Long timerSecond;
    private String title;
    private String message;
    private String timerType;
    /**
     * Holds the display label produced by findDndType (for example "Off" or "Busy message"), not
     * the raw server code; determineIsDndBy treats any non-blank value other than "off" as
     * do-not-disturb.
     */
    private String dnd;
    /**
     * Display label from findCfType, such as "Immediate", or null when the server code is not one
     * of the three known codes.
     */
    private String cf;
    private String cfNumber;
    /**
     * Status text compared exactly and case-sensitively against the StatusIcon texts, such as
     * "Offline - Away", to pick an icon.
     */
    private String status;
    private String followMeNumber;
    /**
     * Set by initStatus to true when this status id appears in the set from _myStatus, and to
     * false otherwise.
     */
    private Boolean isMyStatus;

    public BuddyStatus() {
    }

    /**
     * Creates an entity with only the id; createStatusFromJson passes null here and later fills
     * the id from the "id" key if that key is present.
     */
    public BuddyStatus(Long statusId) {
        this.statusId = statusId;
    }

    /**
     * Sets every persisted field at once, taking the arguments in the same order as the field
     * declarations.
     */
    public BuddyStatus(Long statusId, Long baseStatusId, Boolean isDefaultAwayStatus, Boolean isFollowMe, Boolean isDefaultOnlineStatus, Boolean isDefaultDndStatus, Boolean isVisible, Boolean isDefaultXaStatus, Boolean isDefaultOfflineStatus, Long timerSecond, String title, String message, String timerType, String dnd, String cf, String cfNumber, String status, String followMeNumber, Boolean isMyStatus) {
        this.statusId = statusId;
        this.baseStatusId = baseStatusId;
        this.isDefaultAwayStatus = isDefaultAwayStatus;
        this.isFollowMe = isFollowMe;
        this.isDefaultOnlineStatus = isDefaultOnlineStatus;
        this.isDefaultDndStatus = isDefaultDndStatus;
        this.isVisible = isVisible;
        this.isDefaultXaStatus = isDefaultXaStatus;
        this.isDefaultOfflineStatus = isDefaultOfflineStatus;
        this.timerSecond = timerSecond;
        this.title = title;
        this.message = message;
        this.timerType = timerType;
        this.dnd = dnd;
        this.cf = cf;
        this.cfNumber = cfNumber;
        this.status = status;
        this.followMeNumber = followMeNumber;
        this.isMyStatus = isMyStatus;
    }

    /**
     * Attaches the session that delete, update and refresh delegate to; passing null detaches the
     * entity, leaving myDao null so those methods throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBuddyStatusDao() : null;
    }

    public Long getStatusId() {
        return statusId;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public Long getBaseStatusId() {
        return baseStatusId;
    }

    public void setBaseStatusId(Long baseStatusId) {
        this.baseStatusId = baseStatusId;
    }

    public Boolean getIsDefaultAwayStatus() {
        return isDefaultAwayStatus;
    }

    public void setIsDefaultAwayStatus(Boolean isDefaultAwayStatus) {
        this.isDefaultAwayStatus = isDefaultAwayStatus;
    }

    public Boolean getIsFollowMe() {
        return isFollowMe;
    }

    public void setIsFollowMe(Boolean isFollowMe) {
        this.isFollowMe = isFollowMe;
    }

    public Boolean getIsDefaultOnlineStatus() {
        return isDefaultOnlineStatus;
    }

    public void setIsDefaultOnlineStatus(Boolean isDefaultOnlineStatus) {
        this.isDefaultOnlineStatus = isDefaultOnlineStatus;
    }

    public Boolean getIsDefaultDndStatus() {
        return isDefaultDndStatus;
    }

    public void setIsDefaultDndStatus(Boolean isDefaultDndStatus) {
        this.isDefaultDndStatus = isDefaultDndStatus;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean getIsDefaultXaStatus() {
        return isDefaultXaStatus;
    }

    public void setIsDefaultXaStatus(Boolean isDefaultXaStatus) {
        this.isDefaultXaStatus = isDefaultXaStatus;
    }

    public Boolean getIsDefaultOfflineStatus() {
        return isDefaultOfflineStatus;
    }

    public void setIsDefaultOfflineStatus(Boolean isDefaultOfflineStatus) {
        this.isDefaultOfflineStatus = isDefaultOfflineStatus;
    }

    public Long getTimerSecond() {
        return timerSecond;
    }

    public void setTimerSecond(Long timerSecond) {
        this.timerSecond = timerSecond;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimerType() {
        return timerType;
    }

    public void setTimerType(String timerType) {
        this.timerType = timerType;
    }

    public String getDnd() {
        return dnd;
    }

    public void setDnd(String dnd) {
        this.dnd = dnd;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getCfNumber() {
        return cfNumber;
    }

    public void setCfNumber(String cfNumber) {
        this.cfNumber = cfNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFollowMeNumber() {
        return followMeNumber;
    }

    public void setFollowMeNumber(String followMeNumber) {
        this.followMeNumber = followMeNumber;
    }

    public Boolean getIsMyStatus() {
        return isMyStatus;
    }

    public void setIsMyStatus(Boolean isMyStatus) {
        this.isMyStatus = isMyStatus;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast when no session was attached through __setDaoSession, because there is no DAO
        // to delegate to; update and refresh apply the same check.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Builds a new map from upper-case server DND codes to labels each time it runs, so lookups
     * must upper-case the code first.
     */
    private static Map<String, String> initDndTypeMap() {
        Map<String, String> rtn = new HashMap<>();
        rtn.put("NULL", "Off");
        rtn.put("BUSY", "Busy message");
        rtn.put("NOANSWER", "Unavailable message");
        return rtn;
    }

    private static Map<String, String> initCfTypeMap() {
        HashMap<String, String> rtn = new  HashMap<>();
        rtn.put("NULL", "Off");
        rtn.put("IMMED", "Immediate");
        rtn.put("BUSYNOANSWER", "Busy/no-answer");
        return rtn;
    }


    /**
     * Upper-cases the name and looks it up in a freshly built map: "busy" becomes "BUSY" and
     * yields "Busy message", and "NULL" yields "Off". An unknown code or a null input yields null,
     * because HashMap accepts a null key and finds no entry for it.
     */
    public static String findDndType(String dndName) {
        String s = dndName == null ? null : dndName.toUpperCase();
        return initDndTypeMap().get(s);
    }

    /**
     * Uses the same scheme for call forwarding codes: "immed" gives "Immediate", "BusyNoAnswer"
     * gives "Busy/no-answer", and anything else gives null.
     */
    public static String findCfType(String cfName) {
        String s = cfName == null ? null : cfName.toUpperCase();
        return initCfTypeMap().get(s);
    }

    /**
     * Pairs each status text with one icon for the normal case and one for the do-not-disturb
     * case. Each text appears in exactly two constants, one with dnd false and one with dnd true,
     * so a lookup by text and flag finds at most one match. Several DND constants share the same
     * drawable.
     */
    private enum StatusIcon {
        ONLINE("Online", R.drawable.status_online, false),
        ONLINE_DND("Online", R.drawable.status_dnd, true),

        OFFLINE("Offline", R.drawable.status_offline, false),
        OFFLINE_DND("Offline", R.drawable.status_dnd_offline, true),

        OFFLINE_AWAY("Offline - Away", R.drawable.status_away_offline, false),
        OFFLINE_AWAY_DND("Offline - Away", R.drawable.status_dnd_offline, true),

        OFFLINE_MEETING("Offline - Meeting", R.drawable.status_meeting_offline, false),
        OFFLINE_MEETING_DND("Offline - Meeting", R.drawable.status_meeting_dnd, true),

        OFFLINE_AVAILABLE("Offline - Available", R.drawable.status_online_offline, false),
        OFFLINE_AVAILABLE_DND("Offline - Available", R.drawable.status_dnd_offline, true),

        MOBILE("On Mobile", R.drawable.status_mobile, false),
        MOBILE_DND("On Mobile", R.drawable.status_dnd, true),

        HOLIDAY("Offline - On Holiday", R.drawable.status_holiday, false),
        HOLIDAY_DND("Offline - On Holiday", R.drawable.status_dnd, true),

        BUSINESS_TRIP("Offline - On Business Trip", R.drawable.status_businesstrip, false),
        BUSINESS_TRIP_DND("Offline - On Business Trip", R.drawable.status_businesstrip, true),

        MEETING("Meeting", R.drawable.status_meeting_away, false),
        MEETING_DND("Meeting", R.drawable.status_meeting_dnd, true),

        AWAY("Away", R.drawable.status_away, false),
        AWAY_DND("Away", R.drawable.status_away_dnd, true),

        AGENT("Agent", R.drawable.status_agent, false),
        AGENT_DND("Agent", R.drawable.status_agent_busy, true),

        AGENT_OFFLINE("Agent - Offline", R.drawable.status_agent_offline, false),
        AGENT_OFFLINE_DND("Agent - Offline", R.drawable.status_agent_busy, true),

        AGENT_BUSY("Agent - Busy", R.drawable.status_agent_busy, false),
        AGENT_BUSY_DND("Agent - Busy", R.drawable.status_agent_busy, true),

        BREAK("On Break", R.drawable.status_away, false),
        BREAK_DND("On Break", R.drawable.status_away_dnd, true),

        LUNCH("On Lunch", R.drawable.status_away, false),
        LUNCH_DND("On Lunch", R.drawable.status_away_dnd, true),

        LEAVE("On Leave", R.drawable.status_offline, false),
        LEAVE_DND("On Leave", R.drawable.status_dnd_offline, true),

        PHONE("Phone - Online", R.drawable.status_phone_online, false),
        PHONE_DND("Phone - Online", R.drawable.status_phone_online, true),

        PHONE_AWAY("Phone - Away", R.drawable.status_phone_away, false),
        PHONE_AWAY_DND("Phone - Away", R.drawable.status_away_dnd, true),

        PHONE_CHATTY("Phone - Chatty", R.drawable.status_phone_chatty, false),
        PHONE_CHATTY_DND("Phone - Chatty", R.drawable.status_phone_online, true),

        PHONE_OFFLINE("Phone - Offline", R.drawable.status_phone_offline, false),
        PHONE_OFFLINE_DND("Phone - Offline", R.drawable.status_dnd, true);

        private String status;
        private int iconResourceId;
        private boolean dnd;

        StatusIcon(String status0, int resId, boolean dnd0) {
            status = status0;
            iconResourceId = resId;
            dnd = dnd0;
        }

        public String getStatus() {
            return status;
        }

        public int getIconResourceId() {
            return iconResourceId;
        }

        public boolean getDnd() {
            return dnd;
        }

        /**
         * Returns the constant whose text and dnd flag both match. For example, ("Away", true)
         * gives AWAY_DND and its status_away_dnd icon, while ("On Call", false) matches nothing
         * and gives ONLINE.
         */
        public static StatusIcon findStatusIcon(String statusName, boolean dnd){
            StatusIcon[] mapping = StatusIcon.values();
            // The scan runs from the last constant to the first, so when two constants share a
            // status text and dnd flag the later one wins. Matching is exact and case-sensitive,
            // and a null statusName never matches, so it falls through to the online fallback.
            for(int i = mapping.length - 1; i >= 0; i--){
                if(   mapping[i].getStatus().equals(statusName)
                   && mapping[i].getDnd() == dnd){
                    return mapping[i];
                }
            }

            // not found: fall back to the online icon
            if (dnd) {
                return ONLINE_DND;
            } else {
                return ONLINE;
            }
        }
    }

    /**
     * Resolves a stored status to an icon id, taking the flag from determineIsDndBy and the text
     * from getStatus. For example, a status of "Meeting" whose dnd label is "Busy message" gets
     * MEETING_DND and its status_meeting_dnd icon.
     */
    public static int findStatusIconSourceId(BuddyStatus status){
        boolean isDnd = determineIsDndBy(status);
        return StatusIcon.findStatusIcon(status.getStatus(), isDnd).getIconResourceId();
    }

    /**
     * Treats a status as do-not-disturb when its title contains "do not disturb" in any letter
     * case, or when its dnd label is non-blank and is not "off" ignoring case. So "Off", blank and
     * null give false, and "Unavailable message" gives true. The title must be non-null, because
     * toLowerCase is called on it directly.
     */
    private static boolean determineIsDndBy(BuddyStatus status) {
        Log.d(TAG, status.getTitle() + "_ my Dnd = " + status.getDnd());
        return    status.getTitle().toLowerCase().contains("do not disturb")
                || (   status.getDnd() != null
                && status.getDnd().trim().length() > 0
                && !status.getDnd().toLowerCase().equals("off" ));
    }

    /**
     * While the extension is on a call and has status text, the text picks a phone icon through
     * substring tests run in a fixed order, and the first match wins. "Offline - Meeting" contains
     * "Meeting" and gets status_phone_online. "Agent - Offline" hits the "Offline" test before the
     * "Agent" test. "On Break" matches none and gets status_phone_chatty.
     */
    public static int findStatusIconSourceId(BuddyExtension ext){
        int rtn;
        if (BuddyExtension.PHONE_STATUS.CALL == ext.getPhoneStatus()
                && ext.getStatus_status() != null) {
            if (    ext.getStatus_status().contains("Online")
                    || ext.getStatus_status().contains("Meeting")
                    || ext.getStatus_status().contains("On Mobile")) {
                rtn = R.drawable.status_phone_online;
            } else if(  ext.getStatus_status().contains("Offline")){
                rtn = R.drawable.status_phone_offline;
            } else if( ext.getStatus_status().contains("Away")){
                rtn = R.drawable.status_phone_away;
            } else if(ext.getStatus_status().contains("Agent")){
                rtn = R.drawable.status_agent_busy;
            }else {
                rtn = R.drawable.status_phone_chatty;
            }
        } else {
            // When not on a call or without status text, uses the enum lookup with the extension's
            // own DND flag, which falls back to the online icon for unknown text.
            rtn = BuddyStatus.StatusIcon.findStatusIcon(ext.getStatus_status(), ext.getStatus_isDnd()).getIconResourceId();
        }
        return rtn;
    }



    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line, framed by hash lines; null fields
        // print as "null".
        StringBuffer sb = new StringBuffer("\n#####################################\n");
        sb.append("statusId = " + statusId + "\n");
        sb.append("baseStatusId = " + baseStatusId + "\n");
        sb.append("isDefaultAwayStatus = " + isDefaultAwayStatus + "\n");
        sb.append("isFollowMe = " + isFollowMe + "\n");
        sb.append("isDefaultOnlineStatus = " + isDefaultOnlineStatus + "\n");
        sb.append("isDefaultDndStatus = " + isDefaultDndStatus + "\n");
        sb.append("isVisible = " + isVisible + "\n");
        sb.append("isDefaultXaStatus = " + isDefaultXaStatus + "\n");
        sb.append("isDefaultOfflineStatus = " + isDefaultOfflineStatus + "\n");
        sb.append("timerSecond = " + timerSecond + "\n");
        sb.append("title = " + title + "\n");
        sb.append("message = " + message + "\n");
        sb.append("timerType = " + timerType + "\n");
        sb.append("dnd = " + dnd + "\n");
        sb.append("cf = " + cf + "\n");
        sb.append("cfNumber = " + cfNumber + "\n");
        sb.append("status = " + status + "\n");
        sb.append("followMeNumber = " + followMeNumber + "\n");
        sb.append("isMyStatus = " + isMyStatus + "\n");
        sb.append("#####################################\n");
        return sb.toString();
    }


    /** return the status created after converting its relative JSONObject, also added to containerList */
    public static BuddyStatus createStatusFromJson(JSONObject jObj, List<BuddyStatus> containerList) throws JSONException {
        // for {"id":10,"base_id":8,"is_default_away_status":true,
        // "is_default_xa_status":true,"is_default_dnd_status":true,
        // "is_visible":true,"title":"Meeting 21","message":"Meeting",
        // "timer_type":"IMMED","timer_seconds":2700,"dnd":"NULL",
        // "cf":"NULL","cfnum":null,"followme":true}
        BuddyStatus rtn = new BuddyStatus(null);
        // Every key is optional, and a missing key leaves its field null. A key present with a
        // value of the wrong type makes the getter throw JSONException, and because the list add
        // happens only at the end, a failed object is never added to containerList.
        if (jObj.has("is_default_away_status")) {
            rtn.setIsDefaultAwayStatus(jObj.getBoolean("is_default_away_status"));
        }
        if (jObj.has("timer_seconds")) {
            rtn.setTimerSecond(jObj.getLong("timer_seconds"));
        }
        if (jObj.has("status")) {
            rtn.setStatus(jObj.getString("status"));
        }
        if (jObj.has("followme")) {
            rtn.setIsFollowMe(jObj.getBoolean("followme"));
        }
        if (jObj.has("is_default_online_status")) {
            rtn.setIsDefaultOnlineStatus(jObj.getBoolean("is_default_online_status"));
        }
        if (jObj.has("is_default_dnd_status")) {
            rtn.setIsDefaultDndStatus(jObj.getBoolean("is_default_dnd_status"));
        }
        if (jObj.has("id")) {
            rtn.setStatusId(jObj.getLong("id"));
        }
        if (jObj.has("message")) {
            rtn.setMessage(jObj.getString("message"));
        }
        if (jObj.has("is_visible")) {
            rtn.setIsVisible(jObj.getBoolean("is_visible"));
        }
        if (jObj.has("title")) {
            rtn.setTitle(jObj.getString("title"));
        }
        if (jObj.has("is_default_xa_status")) {
            rtn.setIsDefaultXaStatus(jObj.getBoolean("is_default_xa_status"));
        }
        if (jObj.has("base_id")) {
            rtn.setBaseStatusId(jObj.getLong("base_id"));
        }
        if (jObj.has("dnd")) {
            // dnd and cf are stored as labels, not codes: "NULL" becomes "Off", and an unknown
            // code becomes null.
            rtn.setDnd(findDndType(jObj.getString("dnd")));
        }
        if (jObj.has("is_default_offline_status")) {
            rtn.setIsDefaultOfflineStatus(jObj.getBoolean("is_default_offline_status"));
        }
        if (jObj.has("timer_type")) {
            rtn.setTimerType(jObj.getString("timer_type"));
        }
        // isNull is true both for a missing key and for a JSON null, so cfnum is read only when it
        // has a value; the same value also fills followMeNumber below.
        if (!jObj.isNull("cfnum")) {
            rtn.setCfNumber(jObj.getString("cfnum"));
        }
        if (jObj.has("cf")) {
            rtn.setCf(findCfType(jObj.getString("cf")));
        }
        if (!jObj.isNull("cfnum")) {
            rtn.setFollowMeNumber(jObj.getString("cfnum"));
        }
        // Added only after every field has parsed, so the caller's list holds complete conversions
        // only.
        containerList.add(rtn);
        return rtn;
    }

    /**
     * Runs the same refresh without any progress reporting.
     */
    public static void initStatus() throws IService.ServiceException{
        initStatus(null);
    }
    /**
     * With a LoginTask, progress counts one step per parsed status plus two steps for the fetch
     * phases.
     */
    public static void initStatus(LoginTask initTask) throws IService.ServiceException {
        try {
            // first get all the possible statuses, then the ids of my statuses
            List<JSONObject> jsonStatusList = Webman_v1.getService()._allStatus(false);

            Log.i(TAG, "initStatus count = " + jsonStatusList.size());
            List<BuddyStatus> list = new LinkedList<BuddyStatus>();
            for (JSONObject jObj : jsonStatusList){
                // A bad object is logged together with its JSON and then skipped, so one malformed
                // status does not stop the rest from loading.
                try {
                    createStatusFromJson(jObj, list);
                } catch (JSONException e) {
                    JSONObjectPrinter.println(TAG + " initStatus err:", e.toString(), jObj);
                }
            }
            Log.i(TAG, "initStatus size = " + list.size());
            int totalWork = 0, doneWork = 0;
            if (initTask != null) {
                // Example: three parsed statuses give totalWork 5. Progress is reported as 0 and 1
                // here, as 2 after the own-status fetch, and then as 3, 4 and 5 while each insert
                // completes, ending exactly at totalWork.
                totalWork = list.size() + 2;
                doneWork = 0;
                initTask.updateSubProgress(totalWork, doneWork);
                doneWork++;
                initTask.updateSubProgress(totalWork, doneWork);
            }
            // Fetched after parsing, so the progress steps before and after this call bracket the
            // request.
            Set<Long> myStatusIdSet = Webman_v1.getService()._myStatus(false);
            if (initTask != null) {
                doneWork++;
                initTask.updateSubProgress(totalWork, doneWork);
            }
            Log.i(TAG, "initMyStatus size = " + myStatusIdSet.size());

            // replace the locally stored statuses
            BuddyStatusDao statusDao = App.getInstance().getDaoSession().getBuddyStatusDao();
            // The table is emptied before inserting, so statuses the server no longer returns are
            // removed. This happens only after both fetches have succeeded, since a
            // ServiceException from either one is thrown before this point.
            statusDao.deleteAll();
            for (BuddyStatus st : list) {
                // Statuses whose id is not in the set are stored with isMyStatus false rather than
                // left null.
                st.setIsMyStatus(myStatusIdSet.contains(st.getStatusId()));
                statusDao.insert(st);
                if (initTask != null) {
                    doneWork++;
                    initTask.updateSubProgress(totalWork, doneWork);
                }
            }
        } catch(IService.ServiceException err){
            // Only a ServiceException is logged here before being rethrown to the caller; other
            // runtime exceptions pass through without this log.
            Log.e(TAG, "initStatus Err " + err.toString());
            throw err;
        } finally {
            if (initTask != null) {
                // Always sends (0, -1) to the task, whether the refresh succeeded or threw.
                initTask.updateSubProgress(0,-1);
            }
        }
    }
}
