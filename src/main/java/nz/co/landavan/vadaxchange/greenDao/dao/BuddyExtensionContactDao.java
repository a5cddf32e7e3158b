/*
 * Maps BuddyExtensionContact objects to ExtensionContactTb rows for greenDAO's AbstractDao. Column
 * order is shared by the Properties ordinals, CREATE TABLE, the 1-based indexes in bindValues and
 * the offset-relative reads in readEntity, and all twelve columns must stay aligned across them.
 * The key is USER_ID; when an entity is inserted without one, updateKeyAfterInsert sets it from
 * the row id. findEcByExtNumber finds the contact that owns an extension number through a subquery
 * on ExtensionTb.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;

/** DAO for table "ExtensionContactTb". */
public class BuddyExtensionContactDao extends AbstractDao<BuddyExtensionContact, Long> {

    /**
     * BuddyExtensionDao's deep select joins this table by name on USER_ID, so neither may change
     * on its own.
     */
    public static final String TABLENAME = "ExtensionContactTb";

    /** Properties of entity BuddyExtensionContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * USER_ID is both the key and the INTEGER PRIMARY KEY, so it is the row's SQLite rowid.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property Im = new Property(4, String.class, "im", false, "IM");
        public final static Property ImUserName = new Property(5, String.class, "imUserName", false, "IM_USER_NAME");
        public final static Property ImDomain = new Property(6, String.class, "imDomain", false, "IM_DOMAIN");
        /**
         * A boxed Long, so a contact with no default extension stores NULL.
         */
        public final static Property DefaultExtId = new Property(7, Long.class, "defaultExtId", false, "DEFAULT_EXT_ID");
        public final static Property DefaultExtNumber = new Property(8, String.class, "defaultExtNumber", false, "DEFAULT_EXT_NUMBER");
        /**
         * Kept as TEXT rather than as a Date, so it is stored and returned exactly as given.
         */
        public final static Property AvatarTimeStamp = new Property(9, String.class, "avatarTimeStamp", false, "AVATAR_TIME_STAMP");
        public final static Property AvatarUrl = new Property(10, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property ThumbnailUrl = new Property(11, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    };

    /**
     * Null unless the two-argument constructor ran; attachEntity hands it to each attached entity.
     */
    private DaoSession daoSession;


    public BuddyExtensionContactDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyExtensionContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table exists; no index is created
        // for this table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column apart from the key is plain TEXT or INTEGER without NOT NULL, so any field
        // may be null.
        db.execSQL("CREATE TABLE " + constraint + "'ExtensionContactTb' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0: userId
                "'NAME' TEXT," + // 1: name
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'IM' TEXT," + // 4: im
                "'IM_USER_NAME' TEXT," + // 5: imUserName
                "'IM_DOMAIN' TEXT," + // 6: imDomain
                "'DEFAULT_EXT_ID' INTEGER," + // 7: defaultExtId
                "'DEFAULT_EXT_NUMBER' TEXT," + // 8: defaultExtNumber
                "'AVATAR_TIME_STAMP' TEXT," + // 9: avatarTimeStamp
                "'AVATAR_URL' TEXT," + // 10: avatarUrl
                "'THUMBNAIL_URL' TEXT);"); // 11: thumbnailUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ExtensionContactTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyExtensionContact entity) {
        // The statement is reused across entities; clearing stops a null field from inheriting the
        // previous entity's bound value.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            // A null userId leaves USER_ID NULL, so SQLite picks the next rowid and
            // updateKeyAfterInsert copies it back.
            stmt.bindLong(1, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String im = entity.getIm();
        if (im != null) {
            stmt.bindString(5, im);
        }
 
        String imUserName = entity.getImUserName();
        if (imUserName != null) {
            stmt.bindString(6, imUserName);
        }
 
        String imDomain = entity.getImDomain();
        if (imDomain != null) {
            stmt.bindString(7, imDomain);
        }
 
        Long defaultExtId = entity.getDefaultExtId();
        if (defaultExtId != null) {
            stmt.bindLong(8, defaultExtId);
        }
 
        String defaultExtNumber = entity.getDefaultExtNumber();
        if (defaultExtNumber != null) {
            stmt.bindString(9, defaultExtNumber);
        }
 
        String avatarTimeStamp = entity.getAvatarTimeStamp();
        if (avatarTimeStamp != null) {
            stmt.bindString(10, avatarTimeStamp);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(11, avatarUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            // thumbnailUrl is parameter 12, the last of the twelve columns.
            stmt.bindString(12, thumbnailUrl);
        }
    }

    @Override
    protected void attachEntity(BuddyExtensionContact entity) {
        super.attachEntity(entity);
        // After the base attach, the entity receives this DAO's session, which is null if the
        // one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is 31, not 0, when BuddyExtensionDao reads this entity from its deep join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyExtensionContact readEntity(Cursor cursor, int offset) {
        // Reads twelve columns, from offset through offset + 11, so in a joined cursor the next
        // table's columns begin at offset + 12.
        BuddyExtensionContact entity = new BuddyExtensionContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // im
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imUserName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imDomain
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // defaultExtId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // defaultExtNumber
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatarTimeStamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatarUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // thumbnailUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyExtensionContact entity, int offset) {
        // Refills an existing entity in place; each NULL column sets its field to null.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIm(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImDomain(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDefaultExtId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDefaultExtNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvatarTimeStamp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvatarUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnailUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyExtensionContact entity, long rowId) {
        // The row id becomes the user id. For a row inserted with an explicit userId, SQLite
        // returns that same value, so the field is unchanged.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyExtensionContact entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Returns the contact owning an extension whose EXT_NUMBER equals the given number, or null
     * when the number is null or no such contact is stored.
     */
    public BuddyExtensionContact findEcByExtNumber(String number) {
        // A null number returns null at once, without running a query.
        if (number == null) {
            return null;
        }
        // The condition is raw SQL: T is the alias QueryBuilder gives this DAO's table, and the
        // subquery collects the USER_ID of every ExtensionTb row whose EXT_NUMBER equals number.
        // limit(1) keeps a single row, and with no ORDER BY it is up to SQLite which contact is
        // returned when several match. Example: if extension "201" belongs to user 7, the contact
        // with USER_ID 7 is returned.
        List<BuddyExtensionContact> list = queryBuilder().where(new WhereCondition.StringCondition(
                "T.'USER_ID' IN (SELECT USER_ID FROM ExtensionTb WHERE EXT_NUMBER=?)", number)).limit(1).list();
        // No matching contact gives an empty list, which becomes null.
        return list.isEmpty() ? null : list.get(0);
    }

}
