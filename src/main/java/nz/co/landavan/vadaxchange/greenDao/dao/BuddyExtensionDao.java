/*
 * Maps BuddyExtension entities to and from rows of a 31-column SQLite table through greenDAO's
 * AbstractDao. bindValues writes an entity into a prepared statement, readEntity and readKey turn
 * a cursor row back into one, and updateKeyAfterInsert copies the generated row id into the
 * entity. Column order is shared by the Properties ordinals, the CREATE TABLE text, the bind
 * indexes (ordinal + 1) and the cursor offsets, so all four must change together. The deep-load
 * methods join each extension to its contact row on USER_ID and fill both objects from one cursor
 * row. updateExtension does no storage: it posts a StatusMessage to ExtensionUpdateHandler.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.PollMessages.ExtensionUpdateHandler;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.PollMessage;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.StatusMessage;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;

/** DAO for table "ExtensionTb". */
public class BuddyExtensionDao extends AbstractDao<BuddyExtension, Long> {

    /**
     * Table name used by the generated SQL; createTable, dropTable and getSelectDeep write the
     * same name as literals, so renaming it means editing those strings too.
     */
    public static final String TABLENAME = "ExtensionTb";

    /** Properties of entity BuddyExtension.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The first Property argument is the column's position in the cursor row, the fourth marks
         * the primary key (only ExtId), and the last is the SQL column name used by QueryBuilder
         * conditions.
         */
        public final static Property ExtId = new Property(0, Long.class, "extId", true, "EXT_ID");
        public final static Property ExtNumber = new Property(1, String.class, "extNumber", false, "EXT_NUMBER");
        /**
         * Declared with primitive long, so userId is read and bound without a null check, matching
         * its NOT NULL column.
         */
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property IsDefault = new Property(3, Boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property PhoneStatusId = new Property(4, Integer.class, "phoneStatusId", false, "PHONE_STATUS_ID");
        public final static Property CurrentStatusTimeStamp = new Property(5, String.class, "currentStatusTimeStamp", false, "CURRENT_STATUS_TIME_STAMP");
        public final static Property IsOpPanelShowExtension = new Property(6, Boolean.class, "isOpPanelShowExtension", false, "IS_OP_PANEL_SHOW_EXTENSION");
        public final static Property IsVoicemailEnable = new Property(7, Boolean.class, "isVoicemailEnable", false, "IS_VOICEMAIL_ENABLE");
        public final static Property VoiceMailNew = new Property(8, Integer.class, "voiceMailNew", false, "VOICE_MAIL_NEW");
        public final static Property VoiceMailOld = new Property(9, Integer.class, "voiceMailOld", false, "VOICE_MAIL_OLD");
        public final static Property MailBox = new Property(10, String.class, "mailBox", false, "MAIL_BOX");
        public final static Property IsOpPanelShowConference = new Property(11, Boolean.class, "isOpPanelShowConference", false, "IS_OP_PANEL_SHOW_CONFERENCE");
        public final static Property ConferenceNumber = new Property(12, String.class, "conferenceNumber", false, "CONFERENCE_NUMBER");
        /**
         * The Status_ columns from here to the end hold a status record stored flat in the same
         * row, rather than in a table of its own.
         */
        public final static Property Status_statusId = new Property(13, Long.class, "status_statusId", false, "STATUS_STATUS_ID");
        public final static Property Status_baseStatusId = new Property(14, Long.class, "status_baseStatusId", false, "STATUS_BASE_STATUS_ID");
        public final static Property Status_isDefaultAwayStatus = new Property(15, Boolean.class, "status_isDefaultAwayStatus", false, "STATUS_IS_DEFAULT_AWAY_STATUS");
        public final static Property Status_isFollowMe = new Property(16, Boolean.class, "status_isFollowMe", false, "STATUS_IS_FOLLOW_ME");
        public final static Property Status_isDefaultOnlineStatus = new Property(17, Boolean.class, "status_isDefaultOnlineStatus", false, "STATUS_IS_DEFAULT_ONLINE_STATUS");
        public final static Property Status_isDefaultDndStatus = new Property(18, Boolean.class, "status_isDefaultDndStatus", false, "STATUS_IS_DEFAULT_DND_STATUS");
        public final static Property Status_isVisible = new Property(19, Boolean.class, "status_isVisible", false, "STATUS_IS_VISIBLE");
        public final static Property Status_isDefaultXaStatus = new Property(20, Boolean.class, "status_isDefaultXaStatus", false, "STATUS_IS_DEFAULT_XA_STATUS");
        public final static Property Status_isDefaultOfflineStatus = new Property(21, Boolean.class, "status_isDefaultOfflineStatus", false, "STATUS_IS_DEFAULT_OFFLINE_STATUS");
        public final static Property Status_timerSecond = new Property(22, Long.class, "status_timerSecond", false, "STATUS_TIMER_SECOND");
        public final static Property Status_title = new Property(23, String.class, "status_title", false, "STATUS_TITLE");
        public final static Property Status_message = new Property(24, String.class, "status_message", false, "STATUS_MESSAGE");
        public final static Property Status_timerType = new Property(25, String.class, "status_timerType", false, "STATUS_TIMER_TYPE");
        public final static Property Status_dnd = new Property(26, String.class, "status_dnd", false, "STATUS_DND");
        public final static Property Status_cf = new Property(27, String.class, "status_cf", false, "STATUS_CF");
        public final static Property Status_cfNumber = new Property(28, String.class, "status_cfNumber", false, "STATUS_CF_NUMBER");
        public final static Property Status_status = new Property(29, String.class, "status_status", false, "STATUS_STATUS");
        public final static Property Status_followMeNumber = new Property(30, String.class, "status_followMeNumber", false, "STATUS_FOLLOW_ME_NUMBER");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so a DAO built with the one-argument constructor leaves it null.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call of _queryBuddyExtensionContact_Extensions and reused
     * afterwards; only the userId parameter changes between calls.
     */
    private Query<BuddyExtension> buddyExtensionContact_ExtensionsQuery;

    /**
     * Leaves daoSession unset, so this DAO can do plain reads and writes but not the session-based
     * relation and deep-load work.
     */
    public BuddyExtensionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because the deep-load SQL needs the contact DAO's
     * columns from it.
     */
    public BuddyExtensionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the index statement below, so with ifNotExists both
        // statements are skipped quietly when the objects already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EXT_ID is declared INTEGER PRIMARY KEY, so SQLite treats it as the row id and assigns
        // one when the inserted value is NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ExtensionTb' (" + //
                "'EXT_ID' INTEGER PRIMARY KEY ," + // 0: extId
                "'EXT_NUMBER' TEXT NOT NULL ," + // 1: extNumber
                "'USER_ID' INTEGER NOT NULL ," + // 2: userId
                "'IS_DEFAULT' INTEGER," + // 3: isDefault
                "'PHONE_STATUS_ID' INTEGER," + // 4: phoneStatusId
                "'CURRENT_STATUS_TIME_STAMP' TEXT," + // 5: currentStatusTimeStamp
                "'IS_OP_PANEL_SHOW_EXTENSION' INTEGER," + // 6: isOpPanelShowExtension
                "'IS_VOICEMAIL_ENABLE' INTEGER," + // 7: isVoicemailEnable
                "'VOICE_MAIL_NEW' INTEGER," + // 8: voiceMailNew
                "'VOICE_MAIL_OLD' INTEGER," + // 9: voiceMailOld
                "'MAIL_BOX' TEXT," + // 10: mailBox
                "'IS_OP_PANEL_SHOW_CONFERENCE' INTEGER," + // 11: isOpPanelShowConference
                "'CONFERENCE_NUMBER' TEXT," + // 12: conferenceNumber
                "'STATUS_STATUS_ID' INTEGER," + // 13: status_statusId
                "'STATUS_BASE_STATUS_ID' INTEGER," + // 14: status_baseStatusId
                "'STATUS_IS_DEFAULT_AWAY_STATUS' INTEGER," + // 15: status_isDefaultAwayStatus
                "'STATUS_IS_FOLLOW_ME' INTEGER," + // 16: status_isFollowMe
                "'STATUS_IS_DEFAULT_ONLINE_STATUS' INTEGER," + // 17: status_isDefaultOnlineStatus
                "'STATUS_IS_DEFAULT_DND_STATUS' INTEGER," + // 18: status_isDefaultDndStatus
                "'STATUS_IS_VISIBLE' INTEGER," + // 19: status_isVisible
                "'STATUS_IS_DEFAULT_XA_STATUS' INTEGER," + // 20: status_isDefaultXaStatus
                "'STATUS_IS_DEFAULT_OFFLINE_STATUS' INTEGER," + // 21: status_isDefaultOfflineStatus
                "'STATUS_TIMER_SECOND' INTEGER," + // 22: status_timerSecond
                "'STATUS_TITLE' TEXT," + // 23: status_title
                "'STATUS_MESSAGE' TEXT," + // 24: status_message
                "'STATUS_TIMER_TYPE' TEXT," + // 25: status_timerType
                "'STATUS_DND' TEXT," + // 26: status_dnd
                "'STATUS_CF' TEXT," + // 27: status_cf
                "'STATUS_CF_NUMBER' TEXT," + // 28: status_cfNumber
                "'STATUS_STATUS' TEXT," + // 29: status_status
                "'STATUS_FOLLOW_ME_NUMBER' TEXT);"); // 30: status_followMeNumber
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ExtensionTb_USER_ID" +
                " ON ExtensionTb" +
                " (USER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's indexes together with the table, so IDX_ExtensionTb_USER_ID
        // needs no statement of its own here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ExtensionTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyExtension entity) {
        // Clearing first matters because the statement is reused: a value bound for an earlier
        // entity would otherwise stay in any slot skipped below for a null field, instead of NULL.
        stmt.clearBindings();
 
        // Bind slots are 1-based, one above the Property ordinal: extId, ordinal 0, goes to slot
        // 1, and status_followMeNumber, ordinal 30, goes to slot 31.
        Long extId = entity.getExtId();
        // A null extId leaves slot 1 unbound, so the insert stores NULL and SQLite picks the row
        // id, which updateKeyAfterInsert then writes back into the entity.
        if (extId != null) {
            stmt.bindLong(1, extId);
        }
        // extNumber and userId are bound without null checks, matching their NOT NULL columns, so
        // extNumber must be non-null on every entity that is inserted or updated.
        stmt.bindString(2, entity.getExtNumber());
        stmt.bindLong(3, entity.getUserId());
 
        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            // Booleans are stored as 1 or 0; readEntity turns them back with getShort != 0, so
            // true gives 1 and reads back as true.
            stmt.bindLong(4, isDefault ? 1L: 0L);
        }
 
        Integer phoneStatusId = entity.getPhoneStatusId();
        if (phoneStatusId != null) {
            stmt.bindLong(5, phoneStatusId);
        }
 
        String currentStatusTimeStamp = entity.getCurrentStatusTimeStamp();
        if (currentStatusTimeStamp != null) {
            stmt.bindString(6, currentStatusTimeStamp);
        }
 
        Boolean isOpPanelShowExtension = entity.getIsOpPanelShowExtension();
        if (isOpPanelShowExtension != null) {
            stmt.bindLong(7, isOpPanelShowExtension ? 1L: 0L);
        }
 
        Boolean isVoicemailEnable = entity.getIsVoicemailEnable();
        if (isVoicemailEnable != null) {
            stmt.bindLong(8, isVoicemailEnable ? 1L: 0L);
        }
 
        Integer voiceMailNew = entity.getVoiceMailNew();
        if (voiceMailNew != null) {
            stmt.bindLong(9, voiceMailNew);
        }
 
        Integer voiceMailOld = entity.getVoiceMailOld();
        if (voiceMailOld != null) {
            stmt.bindLong(10, voiceMailOld);
        }
 
        String mailBox = entity.getMailBox();
        if (mailBox != null) {
            stmt.bindString(11, mailBox);
        }
 
        Boolean isOpPanelShowConference = entity.getIsOpPanelShowConference();
        if (isOpPanelShowConference != null) {
            stmt.bindLong(12, isOpPanelShowConference ? 1L: 0L);
        }
 
        String conferenceNumber = entity.getConferenceNumber();
        if (conferenceNumber != null) {
            stmt.bindString(13, conferenceNumber);
        }
 
        Long status_statusId = entity.getStatus_statusId();
        if (status_statusId != null) {
            stmt.bindLong(14, status_statusId);
        }
 
        Long status_baseStatusId = entity.getStatus_baseStatusId();
        if (status_baseStatusId != null) {
            stmt.bindLong(15, status_baseStatusId);
        }
 
        Boolean status_isDefaultAwayStatus = entity.getStatus_isDefaultAwayStatus();
        if (status_isDefaultAwayStatus != null) {
            stmt.bindLong(16, status_isDefaultAwayStatus ? 1L: 0L);
        }
 
        Boolean status_isFollowMe = entity.getStatus_isFollowMe();
        if (status_isFollowMe != null) {
            stmt.bindLong(17, status_isFollowMe ? 1L: 0L);
        }
 
        Boolean status_isDefaultOnlineStatus = entity.getStatus_isDefaultOnlineStatus();
        if (status_isDefaultOnlineStatus != null) {
            stmt.bindLong(18, status_isDefaultOnlineStatus ? 1L: 0L);
        }
 
        Boolean status_isDefaultDndStatus = entity.getStatus_isDefaultDndStatus();
        if (status_isDefaultDndStatus != null) {
            stmt.bindLong(19, status_isDefaultDndStatus ? 1L: 0L);
        }
 
        Boolean status_isVisible = entity.getStatus_isVisible();
        if (status_isVisible != null) {
            stmt.bindLong(20, status_isVisible ? 1L: 0L);
        }
 
        Boolean status_isDefaultXaStatus = entity.getStatus_isDefaultXaStatus();
        if (status_isDefaultXaStatus != null) {
            stmt.bindLong(21, status_isDefaultXaStatus ? 1L: 0L);
        }
 
        Boolean status_isDefaultOfflineStatus = entity.getStatus_isDefaultOfflineStatus();
        if (status_isDefaultOfflineStatus != null) {
            stmt.bindLong(22, status_isDefaultOfflineStatus ? 1L: 0L);
        }
 
        Long status_timerSecond = entity.getStatus_timerSecond();
        if (status_timerSecond != null) {
            stmt.bindLong(23, status_timerSecond);
        }
 
        String status_title = entity.getStatus_title();
        if (status_title != null) {
            stmt.bindString(24, status_title);
        }
 
        String status_message = entity.getStatus_message();
        if (status_message != null) {
            stmt.bindString(25, status_message);
        }
 
        String status_timerType = entity.getStatus_timerType();
        if (status_timerType != null) {
            stmt.bindString(26, status_timerType);
        }
 
        String status_dnd = entity.getStatus_dnd();
        if (status_dnd != null) {
            stmt.bindString(27, status_dnd);
        }
 
        String status_cf = entity.getStatus_cf();
        if (status_cf != null) {
            stmt.bindString(28, status_cf);
        }
 
        String status_cfNumber = entity.getStatus_cfNumber();
        if (status_cfNumber != null) {
            stmt.bindString(29, status_cfNumber);
        }
 
        String status_status = entity.getStatus_status();
        if (status_status != null) {
            stmt.bindString(30, status_status);
        }
 
        String status_followMeNumber = entity.getStatus_followMeNumber();
        if (status_followMeNumber != null) {
            stmt.bindString(31, status_followMeNumber);
        }
    }

    /**
     * Runs when greenDAO attaches an entity it loaded or inserted; after the base class registers
     * it, the entity receives the DAO session, which is null with the one-argument constructor.
     */
    @Override
    protected void attachEntity(BuddyExtension entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so with offset 0 it is column 0 and
        // in a joined row it is wherever this block starts.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyExtension readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset; a NULL column becomes a null
        // wrapper, except extNumber and userId, which are read directly because their columns are
        // NOT NULL.
        BuddyExtension entity = new BuddyExtension( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // extId
            cursor.getString(offset + 1), // extNumber
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isDefault
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // phoneStatusId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // currentStatusTimeStamp
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isOpPanelShowExtension
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isVoicemailEnable
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // voiceMailNew
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // voiceMailOld
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mailBox
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isOpPanelShowConference
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // conferenceNumber
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // status_statusId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // status_baseStatusId
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // status_isDefaultAwayStatus
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // status_isFollowMe
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // status_isDefaultOnlineStatus
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // status_isDefaultDndStatus
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // status_isVisible
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // status_isDefaultXaStatus
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // status_isDefaultOfflineStatus
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // status_timerSecond
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // status_title
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // status_message
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // status_timerType
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // status_dnd
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // status_cf
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // status_cfNumber
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // status_status
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // status_followMeNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyExtension entity, int offset) {
        // Refreshes an existing entity in place, field for field in the same order and with the
        // same null handling as the constructor call above, so an edit to one must be made in
        // both.
        entity.setExtId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExtNumber(cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setIsDefault(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPhoneStatusId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCurrentStatusTimeStamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsOpPanelShowExtension(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsVoicemailEnable(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setVoiceMailNew(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setVoiceMailOld(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setMailBox(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsOpPanelShowConference(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setConferenceNumber(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStatus_statusId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setStatus_baseStatusId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setStatus_isDefaultAwayStatus(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setStatus_isFollowMe(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setStatus_isDefaultOnlineStatus(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setStatus_isDefaultDndStatus(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setStatus_isVisible(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setStatus_isDefaultXaStatus(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setStatus_isDefaultOfflineStatus(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setStatus_timerSecond(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setStatus_title(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setStatus_message(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setStatus_timerType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStatus_dnd(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStatus_cf(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setStatus_cfNumber(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setStatus_status(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setStatus_followMeNumber(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyExtension entity, long rowId) {
        // rowId is the id SQLite returned for the insert; since EXT_ID is INTEGER PRIMARY KEY it
        // equals the stored key, so the entity and its row stay in step.
        entity.setExtId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyExtension entity) {
        // A null entity gives a null key instead of throwing, so callers can pass through
        // unresolved references.
        if(entity != null) {
            return entity.getExtId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this entity, using bindValues
        // plus the key.
        return true;
    }
    
    /** Internal query to resolve the "extensions" to-many relationship of BuddyExtensionContact. */
    public List<BuddyExtension> _queryBuddyExtensionContact_Extensions(long userId) {
        // Only building the shared query is synchronized, so two threads racing on the first call
        // cannot both assign the field.
        synchronized (this) {
            if (buddyExtensionContact_ExtensionsQuery == null) {
                QueryBuilder<BuddyExtension> queryBuilder = queryBuilder();
                // The condition is built once with a parameter slot that setParameter(0, userId)
                // fills on each call, so the compiled query can be reused for every user.
                queryBuilder.where(Properties.UserId.eq(null));
                // Results come back in ascending EXT_ID order, e.g. extensions 7, 3 and 12 of one
                // user return as 3, 7, 12.
                queryBuilder.orderRaw("EXT_ID ASC");
                buddyExtensionContact_ExtensionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // here does not change a copy another thread is running.
        Query<BuddyExtension> query = buddyExtensionContact_ExtensionsQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    /**
     * Cached SELECT text for the joined load; built on first use by getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The text lists every extension column under alias T, then every contact column under
            // alias T0, in that order, which is what lets loadCurrentDeep split the row by
            // counting columns.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBuddyExtensionContactDao().getAllColumns());
            builder.append(" FROM ExtensionTb T");
            // A LEFT JOIN keeps extensions with no matching contact; for them the T0 columns come
            // back NULL.
            builder.append(" LEFT JOIN ExtensionContactTb T0 ON T.'USER_ID'=T0.'USER_ID'");
            // The trailing space lets callers append a clause such as "WHERE ..." straight onto
            // the cached text.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected BuddyExtension loadCurrentDeep(Cursor cursor, boolean lock) {
        // This entity's columns start the row, so it is read at offset 0; lock says whether the
        // identity scope still has to be locked for this read.
        BuddyExtension entity = loadCurrent(cursor, 0, lock);
        // The contact columns begin right after this entity's, so with 31 extension columns the
        // contact block starts at index 31.
        int offset = getAllColumns().length;

        BuddyExtensionContact buddyExtensionContact = loadCurrentOther(daoSession.getBuddyExtensionContactDao(), cursor, offset);
        // When loadCurrentOther yields null, the entity keeps whatever contact it already had
        // rather than being cleared.
        if (buddyExtensionContact != null) {
            entity.setBuddyExtensionContact(buddyExtensionContact);
        }

        return entity;    
    }

    public BuddyExtension loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, since the WHERE clause
        // below compares a single key value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the key column of alias T compared to a bound ? argument, so the key is passed
        // as an argument and not spliced into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The Long key is passed as its decimal text, e.g. 42L becomes "42", and SQLite compares
        // it against the INTEGER key column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result gives null; a key that matches several rows, for example because two
            // contact rows share the extension's USER_ID, fails with the row count in the message.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this method holds no identity-scope lock of its own,
            // unlike the list loader below.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new BuddyExtension objects. */
    public List<BuddyExtension> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the cursor's row count up front; an empty cursor skips the loop and
        // the lock and returns an empty list.
        int count = cursor.getCount();
        List<BuddyExtension> list = new ArrayList<BuddyExtension>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once around the whole loop and room is reserved for
            // count entries, so each row is read with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even when reading a row throws, so later
                // loads are not blocked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Owns the cursor: it is closed after the rows are read, whether reading succeeds or throws.
     */
    protected List<BuddyExtension> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BuddyExtension> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the joined SELECT, so it must start with its own
        // keyword, e.g. "WHERE T.USER_ID=?", and may use the T and T0 aliases; selectionArg fills
        // the ? marks in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    /**
     * Wraps the status message in a Bundle under the key "sm" and posts it to the
     * ExtensionUpdateHandler singleton; this DAO's table is not touched here.
     */
    public void updateExtension(StatusMessage sm){
		// obtainMessage on the handler both reuses a pooled Message and sets that handler as its
		// target, which sendToTarget relies on.
		Message msg = ExtensionUpdateHandler.getInstance().obtainMessage();
		Bundle data = new Bundle();
		data.putSerializable("sm", sm);
		msg.setData(data);
		// STATUS_NEW sends UPDATE_BY_STATUS_NEW and STATUS_UPDATE sends UPDATE_BY_STATUS_UPDATE. Any
		// other type keeps the what value from obtainMessage(), 0, and is still sent.
		if(PollMessage.TYPE.STATUS_NEW == sm.getType()){
			msg.what = ExtensionUpdateHandler.UPDATE_BY_STATUS_NEW;
		}else if(PollMessage.TYPE.STATUS_UPDATE == sm.getType()){
			msg.what = ExtensionUpdateHandler.UPDATE_BY_STATUS_UPDATE;
		}
		// Queues the message for the handler's thread and returns at once, so the update runs
		// later, off this call.
		msg.sendToTarget();
    }
}
