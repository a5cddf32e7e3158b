/*
 * Maps BuddyCallHistory objects to CallHistoryTb rows for greenDAO's AbstractDao, which calls
 * bindValues when writing and readKey or readEntity when reading. Column order is fixed in four
 * places that must agree: the Properties ordinals, the CREATE TABLE statement, the 1-based
 * parameter indexes in bindValues and the 0-based cursor offsets in readEntity. Adding or moving a
 * field therefore means changing all four. The key is ID; after an insert the base class hands the
 * new row id to updateKeyAfterInsert, which stores it on the entity.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;

/** DAO for table "CallHistoryTb". */
public class BuddyCallHistoryDao extends AbstractDao<BuddyCallHistory, Long> {

    /**
     * createTable and dropTable spell this name out as a literal, so a rename must change those
     * strings too.
     */
    public static final String TABLENAME = "CallHistoryTb";

    /** Properties of entity BuddyCallHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * ID is INTEGER PRIMARY KEY, so in SQLite it is the rowid, and an insert without an id
         * gets a new one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Stored as epoch milliseconds, so ordering by DATE_TIME is chronological.
         */
        public final static Property DateTime = new Property(1, java.util.Date.class, "dateTime", false, "DATE_TIME");
        /**
         * Integer rather than int, so a missing direction stays null instead of becoming 0.
         */
        public final static Property DirectionId = new Property(2, Integer.class, "directionId", false, "DIRECTION_ID");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property Destination = new Property(4, String.class, "destination", false, "DESTINATION");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        /**
         * Duration, EndReasonId and WrapupTime are boxed as well; every column of this table is
         * nullable.
         */
        public final static Property Duration = new Property(6, Long.class, "duration", false, "DURATION");
        public final static Property EndReasonId = new Property(7, Integer.class, "endReasonId", false, "END_REASON_ID");
        public final static Property RecordingFileName = new Property(8, String.class, "recordingFileName", false, "RECORDING_FILE_NAME");
        public final static Property WrapupHistory = new Property(9, String.class, "wrapupHistory", false, "WRAPUP_HISTORY");
        public final static Property WrapupTime = new Property(10, Long.class, "wrapupTime", false, "WRAPUP_TIME");
    };

    /**
     * Set only by the two-argument constructor; attachEntity hands it to each entity the base
     * class attaches.
     */
    private DaoSession daoSession;


    public BuddyCallHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyCallHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With the prefix, creation does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, which is why bindValues can skip every null field without the
        // insert failing.
        db.execSQL("CREATE TABLE " + constraint + "'CallHistoryTb' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DATE_TIME' INTEGER," + // 1: dateTime
                "'DIRECTION_ID' INTEGER," + // 2: directionId
                "'SOURCE' TEXT," + // 3: source
                "'DESTINATION' TEXT," + // 4: destination
                "'NAME' TEXT," + // 5: name
                "'DURATION' INTEGER," + // 6: duration
                "'END_REASON_ID' INTEGER," + // 7: endReasonId
                "'RECORDING_FILE_NAME' TEXT," + // 8: recordingFileName
                "'WRAPUP_HISTORY' TEXT," + // 9: wrapupHistory
                "'WRAPUP_TIME' INTEGER);"); // 10: wrapupTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CallHistoryTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyCallHistory entity) {
        // The compiled statement is reused for many entities; without clearing, a field skipped as
        // null would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, and SQLite then assigns the next rowid.
            stmt.bindLong(1, id);
        }
 
        java.util.Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 1000 is bound as 1000 and
            // read back as new Date(1000).
            stmt.bindLong(2, dateTime.getTime());
        }
 
        Integer directionId = entity.getDirectionId();
        if (directionId != null) {
            // Integer fields are widened and bound with bindLong; SQLite stores them as INTEGER.
            stmt.bindLong(3, directionId);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(5, destination);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(7, duration);
        }
 
        Integer endReasonId = entity.getEndReasonId();
        if (endReasonId != null) {
            stmt.bindLong(8, endReasonId);
        }
 
        String recordingFileName = entity.getRecordingFileName();
        if (recordingFileName != null) {
            stmt.bindString(9, recordingFileName);
        }
 
        String wrapupHistory = entity.getWrapupHistory();
        if (wrapupHistory != null) {
            stmt.bindString(10, wrapupHistory);
        }
 
        Long wrapupTime = entity.getWrapupTime();
        if (wrapupTime != null) {
            stmt.bindLong(11, wrapupTime);
        }
    }

    @Override
    protected void attachEntity(BuddyCallHistory entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, then gives it this DAO's session, which
        // is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; ID is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyCallHistory readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor, in the same order as the columns, with each NULL
        // column passed as null.
        BuddyCallHistory entity = new BuddyCallHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // dateTime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // directionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // destination
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // duration
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // endReasonId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recordingFileName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // wrapupHistory
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // wrapupTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyCallHistory entity, int offset) {
        // Overwrites every field of an existing entity in place; NULL columns reset the matching
        // fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDateTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setDirectionId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDestination(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEndReasonId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRecordingFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWrapupHistory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWrapupTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyCallHistory entity, long rowId) {
        // The row id that SQLite returned becomes both the entity's id and the DAO's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyCallHistory entity) {
        // A null entity has no key, so null is returned rather than an exception thrown.
        if(entity != null) {
            return entity.getId();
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
