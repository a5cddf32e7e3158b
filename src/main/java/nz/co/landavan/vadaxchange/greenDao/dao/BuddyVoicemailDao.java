/*
 * Persists BuddyVoicemail objects in VoicemailTb, keyed by a text ID. bindValues and the two
 * readEntity methods move six columns between the entity and SQL, converting the origtime Date to
 * and from epoch milliseconds. Because the key is text, SQLite never supplies it. The entity must
 * therefore carry its id before it is inserted, and updateKeyAfterInsert hands back that same id.
 * Properties ordinals, column order, bind indices and cursor offsets describe the same columns and
 * must change together.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyVoicemail;

/** DAO for table "VoicemailTb". */
public class BuddyVoicemailDao extends AbstractDao<BuddyVoicemail, String> {

    /**
     * Must match the table name inside the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "VoicemailTb";

    /** Properties of entity BuddyVoicemail.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key is the server's message id, a String. The entity's name and destination are
         * derived from callerid and have no columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Folder and the other text properties are nullable and map to TEXT columns.
         */
        public final static Property Folder = new Property(1, String.class, "folder", false, "FOLDER");
        public final static Property Callerid = new Property(2, String.class, "callerid", false, "CALLERID");
        /**
         * The Date is stored as an INTEGER count of milliseconds since the epoch; a Date 1500 ms
         * after the epoch is stored as 1500.
         */
        public final static Property Origtime = new Property(3, java.util.Date.class, "origtime", false, "ORIGTIME");
        /**
         * A nullable Long stored as INTEGER, so a missing duration stays null and is not stored as
         * 0.
         */
        public final static Property Duration = new Property(4, Long.class, "duration", false, "DURATION");
        public final static Property Extension = new Property(5, String.class, "extension", false, "EXTENSION");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes a null
     * session.
     */
    private DaoSession daoSession;


    public BuddyVoicemailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is kept for attachEntity as well as being passed to the base class.
     */
    public BuddyVoicemailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeated create into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL is spelled out because SQLite would otherwise accept NULL in a TEXT primary
        // key; with it, a row with no id is rejected.
        db.execSQL("CREATE TABLE " + constraint + "'VoicemailTb' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'FOLDER' TEXT," + // 1: folder
                "'CALLERID' TEXT," + // 2: callerid
                "'ORIGTIME' INTEGER," + // 3: origtime
                "'DURATION' INTEGER," + // 4: duration
                "'EXTENSION' TEXT);"); // 5: extension
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VoicemailTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyVoicemail entity) {
        // Clears values left from the previous entity, so skipped null fields go in as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id is left unbound, that is NULL, which the NOT NULL key column refuses, so
            // the insert fails.
            stmt.bindString(1, id);
        }
 
        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(2, folder);
        }
 
        String callerid = entity.getCallerid();
        if (callerid != null) {
            stmt.bindString(3, callerid);
        }
 
        java.util.Date origtime = entity.getOrigtime();
        if (origtime != null) {
            // getTime gives epoch milliseconds, and readEntity rebuilds the Date from the same
            // long, so a round trip keeps millisecond precision.
            stmt.bindLong(4, origtime.getTime());
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            // Bound only when present; a null duration is written as NULL.
            stmt.bindLong(5, duration);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
    }

    @Override
    protected void attachEntity(BuddyVoicemail entity) {
        super.attachEntity(entity);
        // Gives the voicemail the session once it is loaded or inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a String to match the DAO's String key type; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyVoicemail readEntity(Cursor cursor, int offset) {
        // The isNull check on origtime keeps a NULL time as null. Without it, getLong would return
        // a number and produce a real Date for a missing time.
        BuddyVoicemail entity = new BuddyVoicemail( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folder
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // callerid
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // origtime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // duration
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // extension
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyVoicemail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFolder(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCallerid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same Date rebuild as the constructor form, applied to an existing entity.
        entity.setOrigtime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setExtension(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BuddyVoicemail entity, long rowId) {
        // The key is the String id, not the SQLite rowid.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BuddyVoicemail entity) {
        // Null for a null entity or one whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class run updateKeyAfterInsert and attach the entity after an insert.
        return true;
    }
    
}
