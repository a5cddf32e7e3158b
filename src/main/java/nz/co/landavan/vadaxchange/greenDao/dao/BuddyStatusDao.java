/*
 * Maps BuddyStatus objects to rows of the SQLite table StatusTb and back, for the greenDAO base
 * class to use. The static Properties give the nineteen columns a fixed order. createTable lays
 * out the columns in that same order, bindValues fills statement parameter ordinal+1, and both
 * readEntity methods read cursor column offset+ordinal, so all four must change together. Booleans
 * are stored as INTEGER 0 or 1, and null fields are kept as SQL NULL. The session given at
 * construction is handed to each entity the base class attaches.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;

/** 
 * DAO for table "StatusTb".
*/
public class BuddyStatusDao extends AbstractDao<BuddyStatus, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable; renaming one
     * means renaming all three.
     */
    public static final String TABLENAME = "StatusTb";

    /**
     * Properties of entity BuddyStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that fixes the bind index and cursor position, and the
         * fourth marks STATUS_ID as the only primary key.
         */
        public final static Property StatusId = new Property(0, Long.class, "statusId", true, "STATUS_ID");
        public final static Property BaseStatusId = new Property(1, Long.class, "baseStatusId", false, "BASE_STATUS_ID");
        public final static Property IsDefaultAwayStatus = new Property(2, Boolean.class, "isDefaultAwayStatus", false, "IS_DEFAULT_AWAY_STATUS");
        public final static Property IsFollowMe = new Property(3, Boolean.class, "isFollowMe", false, "IS_FOLLOW_ME");
        public final static Property IsDefaultOnlineStatus = new Property(4, Boolean.class, "isDefaultOnlineStatus", false, "IS_DEFAULT_ONLINE_STATUS");
        public final static Property IsDefaultDndStatus = new Property(5, Boolean.class, "isDefaultDndStatus", false, "IS_DEFAULT_DND_STATUS");
        public final static Property IsVisible = new Property(6, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsDefaultXaStatus = new Property(7, Boolean.class, "isDefaultXaStatus", false, "IS_DEFAULT_XA_STATUS");
        public final static Property IsDefaultOfflineStatus = new Property(8, Boolean.class, "isDefaultOfflineStatus", false, "IS_DEFAULT_OFFLINE_STATUS");
        public final static Property TimerSecond = new Property(9, Long.class, "timerSecond", false, "TIMER_SECOND");
        public final static Property Title = new Property(10, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(11, String.class, "message", false, "MESSAGE");
        public final static Property TimerType = new Property(12, String.class, "timerType", false, "TIMER_TYPE");
        public final static Property Dnd = new Property(13, String.class, "dnd", false, "DND");
        public final static Property Cf = new Property(14, String.class, "cf", false, "CF");
        public final static Property CfNumber = new Property(15, String.class, "cfNumber", false, "CF_NUMBER");
        public final static Property Status = new Property(16, String.class, "status", false, "STATUS");
        public final static Property FollowMeNumber = new Property(17, String.class, "followMeNumber", false, "FOLLOW_ME_NUMBER");
        public final static Property IsMyStatus = new Property(18, Boolean.class, "isMyStatus", false, "IS_MY_STATUS");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;


    public BuddyStatusDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists true yields "CREATE TABLE IF NOT EXISTS 'StatusTb' (", while
        // false yields a plain CREATE TABLE that SQLite rejects if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATUS_ID as INTEGER PRIMARY KEY is an alias of the SQLite rowid, so an insert with no
        // id lets SQLite choose one; TITLE is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'StatusTb' (" +
                "'STATUS_ID' INTEGER PRIMARY KEY ," + // 0: statusId
                "'BASE_STATUS_ID' INTEGER," + // 1: baseStatusId
                "'IS_DEFAULT_AWAY_STATUS' INTEGER," + // 2: isDefaultAwayStatus
                "'IS_FOLLOW_ME' INTEGER," + // 3: isFollowMe
                "'IS_DEFAULT_ONLINE_STATUS' INTEGER," + // 4: isDefaultOnlineStatus
                "'IS_DEFAULT_DND_STATUS' INTEGER," + // 5: isDefaultDndStatus
                "'IS_VISIBLE' INTEGER," + // 6: isVisible
                "'IS_DEFAULT_XA_STATUS' INTEGER," + // 7: isDefaultXaStatus
                "'IS_DEFAULT_OFFLINE_STATUS' INTEGER," + // 8: isDefaultOfflineStatus
                "'TIMER_SECOND' INTEGER," + // 9: timerSecond
                "'TITLE' TEXT NOT NULL ," + // 10: title
                "'MESSAGE' TEXT," + // 11: message
                "'TIMER_TYPE' TEXT," + // 12: timerType
                "'DND' TEXT," + // 13: dnd
                "'CF' TEXT," + // 14: cf
                "'CF_NUMBER' TEXT," + // 15: cfNumber
                "'STATUS' TEXT," + // 16: status
                "'FOLLOW_ME_NUMBER' TEXT," + // 17: followMeNumber
                "'IS_MY_STATUS' INTEGER);"); // 18: isMyStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'StatusTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyStatus entity) {
        // Resets every parameter to NULL so a reused statement keeps nothing from the previous
        // entity; each null field below is then simply left unbound and written as NULL.
        stmt.clearBindings();
 
        Long statusId = entity.getStatusId();
        if (statusId != null) {
            // When statusId is null this parameter stays NULL, SQLite assigns a new rowid on
            // insert, and updateKeyAfterInsert copies it back into the entity.
            stmt.bindLong(1, statusId);
        }
 
        Long baseStatusId = entity.getBaseStatusId();
        if (baseStatusId != null) {
            stmt.bindLong(2, baseStatusId);
        }
 
        Boolean isDefaultAwayStatus = entity.getIsDefaultAwayStatus();
        if (isDefaultAwayStatus != null) {
            // true binds 1 and false binds 0; on the way back, readEntity treats any nonzero value
            // as true.
            stmt.bindLong(3, isDefaultAwayStatus ? 1L: 0L);
        }
 
        Boolean isFollowMe = entity.getIsFollowMe();
        if (isFollowMe != null) {
            stmt.bindLong(4, isFollowMe ? 1L: 0L);
        }
 
        Boolean isDefaultOnlineStatus = entity.getIsDefaultOnlineStatus();
        if (isDefaultOnlineStatus != null) {
            stmt.bindLong(5, isDefaultOnlineStatus ? 1L: 0L);
        }
 
        Boolean isDefaultDndStatus = entity.getIsDefaultDndStatus();
        if (isDefaultDndStatus != null) {
            stmt.bindLong(6, isDefaultDndStatus ? 1L: 0L);
        }
 
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) {
            stmt.bindLong(7, isVisible ? 1L: 0L);
        }
 
        Boolean isDefaultXaStatus = entity.getIsDefaultXaStatus();
        if (isDefaultXaStatus != null) {
            stmt.bindLong(8, isDefaultXaStatus ? 1L: 0L);
        }
 
        Boolean isDefaultOfflineStatus = entity.getIsDefaultOfflineStatus();
        if (isDefaultOfflineStatus != null) {
            stmt.bindLong(9, isDefaultOfflineStatus ? 1L: 0L);
        }
 
        Long timerSecond = entity.getTimerSecond();
        if (timerSecond != null) {
            stmt.bindLong(10, timerSecond);
        }
        // Bound without a null check to match the NOT NULL column; Android's bindString throws
        // IllegalArgumentException for null, so an entity needs a title before it is written.
        stmt.bindString(11, entity.getTitle());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(12, message);
        }
 
        String timerType = entity.getTimerType();
        if (timerType != null) {
            stmt.bindString(13, timerType);
        }
 
        String dnd = entity.getDnd();
        if (dnd != null) {
            stmt.bindString(14, dnd);
        }
 
        String cf = entity.getCf();
        if (cf != null) {
            stmt.bindString(15, cf);
        }
 
        String cfNumber = entity.getCfNumber();
        if (cfNumber != null) {
            stmt.bindString(16, cfNumber);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(17, status);
        }
 
        String followMeNumber = entity.getFollowMeNumber();
        if (followMeNumber != null) {
            stmt.bindString(18, followMeNumber);
        }
 
        Boolean isMyStatus = entity.getIsMyStatus();
        if (isMyStatus != null) {
            // Parameter 19 is the last one, matching ordinal 18.
            stmt.bindLong(19, isMyStatus ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(BuddyStatus entity) {
        super.attachEntity(entity);
        // The base attach runs first, then the entity receives the session passed to the
        // two-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the STATUS_ID column at the start of this entity's slice of the row; the
        // isNull check returns null for a NULL id, because getLong would report 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyStatus readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which is the ordinal order. Each
        // nullable column is checked with isNull first because getLong and getShort return 0 for
        // NULL, which would turn a missing flag into false. For example, IS_VISIBLE holding NULL
        // gives null, 0 gives false, and 1 or 5 gives true.
        BuddyStatus entity = new BuddyStatus(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // statusId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // baseStatusId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isDefaultAwayStatus
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isFollowMe
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isDefaultOnlineStatus
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isDefaultDndStatus
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isVisible
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isDefaultXaStatus
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isDefaultOfflineStatus
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // timerSecond
            cursor.getString(offset + 10), // title
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // message
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // timerType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // dnd
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // cf
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // cfNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // followMeNumber
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0 // isMyStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyStatus entity, int offset) {
        // Refreshes an existing instance in place with the same column layout; every field is
        // overwritten, including with null.
        entity.setStatusId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBaseStatusId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIsDefaultAwayStatus(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsFollowMe(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsDefaultOnlineStatus(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsDefaultDndStatus(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsVisible(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsDefaultXaStatus(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsDefaultOfflineStatus(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setTimerSecond(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Read without an isNull check because the column is declared NOT NULL.
        entity.setTitle(cursor.getString(offset + 10));
        entity.setMessage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTimerType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDnd(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCf(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCfNumber(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFollowMeNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsMyStatus(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyStatus entity, long rowId) {
        // The insert's rowId equals STATUS_ID because that column is a rowid alias. For example,
        // inserting an entity with a null statusId into an empty table gives rowId 1, and the
        // entity's statusId becomes 1.
        entity.setStatusId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyStatus entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getStatusId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
