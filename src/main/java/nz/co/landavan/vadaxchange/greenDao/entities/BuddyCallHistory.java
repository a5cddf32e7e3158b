/*
 * Holds one call-history record as a greenDAO entity with plain getters and setters, plus delete,
 * update and refresh calls that go through the DAO attached by __setDaoSession. The two enums map
 * the text values used in JSON to constants. The static factory reads a JSON object into a new
 * record, stores the direction as the constant's ordinal, and appends the record to the caller's
 * list only when it has an id.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyCallHistoryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddyCallHistory {
    /**
     * Primary key, null until assigned; the JSON factory skips records without it.
     */
    private Long id;
    private java.util.Date dateTime;
    /**
     * Holds the ordinal of a DIRECTION constant when filled from JSON, so 0 is unknown, 1 incoming
     * and 2 outgoing.
     */
    private Integer directionId;
    private String source;
    private String destination;
    private String name;
    private Long duration;
    private Integer endReasonId;
    private String recordingFileName;
    private String wrapupHistory;
    private Long wrapupTime;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient BuddyCallHistoryDao myDao;


    /**
     * No-argument constructor used by the JSON factory; every field starts null.
     */
    public BuddyCallHistory() {
    }

    public BuddyCallHistory(Long id) {
        this.id = id;
    }

    /**
     * Full constructor taking every persisted column in order. It does not attach a session, so
     * delete, update and refresh throw until __setDaoSession is called.
     */
    public BuddyCallHistory(Long id, java.util.Date dateTime, Integer directionId, String source, String
            destination, String name, Long duration, Integer endReasonId, String recordingFileName, String
            wrapupHistory, Long wrapupTime) {
        this.id = id;
        this.dateTime = dateTime;
        this.directionId = directionId;
        this.source = source;
        this.destination = destination;
        this.name = name;
        this.duration = duration;
        this.endReasonId = endReasonId;
        this.recordingFileName = recordingFileName;
        this.wrapupHistory = wrapupHistory;
        this.wrapupTime = wrapupTime;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and the active-entity calls below
        // throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBuddyCallHistoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(java.util.Date dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getDirectionId() {
        return directionId;
    }

    public void setDirectionId(Integer directionId) {
        this.directionId = directionId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getEndReasonId() {
        return endReasonId;
    }

    public void setEndReasonId(Integer endReasonId) {
        this.endReasonId = endReasonId;
    }

    public String getRecordingFileName() {
        return recordingFileName;
    }

    public void setRecordingFileName(String recordingFileName) {
        this.recordingFileName = recordingFileName;
    }

    public String getWrapupHistory() {
        return wrapupHistory;
    }

    public void setWrapupHistory(String wrapupHistory) {
        this.wrapupHistory = wrapupHistory;
    }

    public Long getWrapupTime() {
        return wrapupTime;
    }

    public void setWrapupTime(Long wrapupTime) {
        this.wrapupTime = wrapupTime;
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must be attached to an entity context.
     */
    public void delete() {
        // The null check turns a detached entity into a DaoException with a specific message
        // instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Constant order is persisted, because directionId stores ordinal(). Inserting or reordering
     * constants would change the meaning of ids already stored.
     */
    public enum DIRECTION {
        UNKNOWN(""),
        INCOMING("incoming"),
        OUTGOING("outgoing");

        public final String jsonValue;

        DIRECTION(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        /**
         * Exact, case-sensitive match on the JSON text. Null or unknown text falls through to
         * UNKNOWN, and an empty string also returns UNKNOWN because that constant's value is ""
         * and it is checked first.
         */
        public static DIRECTION findByString(String jsonValue) {
            for (DIRECTION direction : DIRECTION.values()) {
                if (direction.jsonValue.equals(jsonValue))
                    return direction;
            }
            return UNKNOWN;
        }
    }

    public enum END_REASON {
        UNKNOWN(""),
        MISSED("MISSED"),
        ANSWERED("ANSWERED");

        public final String jsonValue;

        END_REASON(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        /**
         * Same lookup as DIRECTION: "ANSWERED" gives ANSWERED, but "answered" gives UNKNOWN
         * because the match is case-sensitive.
         */
        public static END_REASON findByString(String jsonValue) {
            for (END_REASON endReason : END_REASON.values()) {
                if (endReason.jsonValue.equals(jsonValue))
                    return endReason;
            }
            return UNKNOWN;
        }
    }

    /**
     * Reads one server JSON object into a new record, using SDF for the datetime. Keys that are
     * absent or JSON null leave the field null. A present value that cannot be coerced makes
     * getLong or getString throw JSONException to the caller.
     */
    public static void createCallHistoryFromJson(JSONObject jsonObj, List<BuddyCallHistory> list, SimpleDateFormat
            SDF) throws JSONException {
        BuddyCallHistory ch = new BuddyCallHistory();

        // Without an id nothing is added to the list, so id-less objects are dropped without
        // notice.
        if (!jsonObj.isNull("id")) {
            ch.setId(jsonObj.getLong("id"));
            if (!jsonObj.isNull("datetime")) {
                String rawValue = jsonObj.getString("datetime");
                try {
                    ch.setDateTime(SDF.parse(rawValue));
                } catch (ParseException e) {
                    ch.setDateTime(null);
                }
            }

            if (!jsonObj.isNull("direction")) {
                String rawValue = jsonObj.getString("direction");
                DIRECTION direction = DIRECTION.findByString(rawValue);
                // For example, "outgoing" maps to OUTGOING and is stored as 2, while "Outgoing"
                // maps to UNKNOWN and is stored as 0.
                ch.setDirectionId(direction.ordinal());
            }

            if (!jsonObj.isNull("source"))
                ch.setSource(jsonObj.getString("source"));

            if (!jsonObj.isNull("destination"))
                ch.setDestination(jsonObj.getString("destination"));

            if (!jsonObj.isNull("name"))
                ch.setName(jsonObj.getString("name"));

            if (!jsonObj.isNull("duration"))
                ch.setDuration(jsonObj.getLong("duration"));

            list.add(ch);
        }
    }
}
