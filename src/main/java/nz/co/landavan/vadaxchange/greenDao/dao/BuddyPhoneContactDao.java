/*
 * Persists BuddyPhoneContact objects in PhoneContactTb, which holds a LOCAL_ID key, three nullable
 * text columns and a required IS_DETAIL_LOADED flag. The greenDAO base class fills insert and
 * update statements through bindValues and rebuilds objects from cursor rows through the two
 * readEntity methods. It then copies the SQLite-assigned key back with updateKeyAfterInsert. The
 * flag is a primitive boolean stored as integer 1 or 0, so it is written and read on every row
 * with no null case. Properties ordinals, column order, bind indices and cursor offsets must stay
 * in step.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneContact;

/** DAO for table "PhoneContactTb". */
public class BuddyPhoneContactDao extends AbstractDao<BuddyPhoneContact, Long> {

    /**
     * Must match the table name inside the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "PhoneContactTb";

    /** Properties of entity BuddyPhoneContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * LOCAL_ID is the primary key; its Long type lets it be null until the first insert.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "LOCAL_ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property ContentUri = new Property(2, String.class, "contentUri", false, "CONTENT_URI");
        public final static Property PhotoThumbnailUri = new Property(3, String.class, "photoThumbnailUri", false, "PHOTO_THUMBNAIL_URI");
        /**
         * boolean.class maps to a NOT NULL INTEGER column holding 1 or 0.
         */
        public final static Property IsDetailLoaded = new Property(4, boolean.class, "isDetailLoaded", false, "IS_DETAIL_LOADED");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes a null
     * session.
     */
    private DaoSession daoSession;


    public BuddyPhoneContactDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyPhoneContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false, creating it again
        // is an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_DETAIL_LOADED can be NOT NULL because bindValues always binds it. LOCAL_ID, as
        // INTEGER PRIMARY KEY, is the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'PhoneContactTb' (" + //
                "'LOCAL_ID' INTEGER PRIMARY KEY ," + // 0: localId
                "'DISPLAY_NAME' TEXT," + // 1: displayName
                "'CONTENT_URI' TEXT," + // 2: contentUri
                "'PHOTO_THUMBNAIL_URI' TEXT," + // 3: photoThumbnailUri
                "'IS_DETAIL_LOADED' INTEGER NOT NULL );"); // 4: isDetailLoaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PhoneContactTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyPhoneContact entity) {
        // Clearing first means each null text field skipped below is written as NULL rather than
        // keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // Left unbound when null so SQLite assigns the rowid on insert.
            stmt.bindLong(1, localId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String contentUri = entity.getContentUri();
        if (contentUri != null) {
            stmt.bindString(3, contentUri);
        }
 
        String photoThumbnailUri = entity.getPhotoThumbnailUri();
        if (photoThumbnailUri != null) {
            stmt.bindString(4, photoThumbnailUri);
        }
        // true binds 1 and false binds 0; the flag is always bound, so the NOT NULL column is
        // never left empty.
        stmt.bindLong(5, entity.getIsDetailLoaded() ? 1L: 0L);
    }

    @Override
    protected void attachEntity(BuddyPhoneContact entity) {
        super.attachEntity(entity);
        // Gives the entity the session once it is loaded or inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's starting offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyPhoneContact readEntity(Cursor cursor, int offset) {
        // The flag at offset + 4 is turned back into a boolean with getShort(...) != 0, so a
        // stored 1 reads as true and 0 as false. The text columns use isNull so that NULL stays
        // null.
        BuddyPhoneContact entity = new BuddyPhoneContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contentUri
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photoThumbnailUri
            cursor.getShort(offset + 4) != 0 // isDetailLoaded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyPhoneContact entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoThumbnailUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero value counts as true, matching the 1 written by bindValues.
        entity.setIsDetailLoaded(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyPhoneContact entity, long rowId) {
        // LOCAL_ID aliases the rowid, so the returned rowid is the new key.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyPhoneContact entity) {
        if(entity != null) {
            // A null entity or one not yet inserted gives a null key.
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write back the key and attach the entity after an insert.
        return true;
    }
    
}
