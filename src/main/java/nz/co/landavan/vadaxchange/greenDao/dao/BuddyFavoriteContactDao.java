/*
 * Maps BuddyFavoriteContact objects to rows of the FavoriteContactTb SQLite table for the greenDAO
 * base class, which runs inserts, updates and queries through the hooks defined here. Four things
 * describe the same five columns and must change together: the Properties ordinals, the column
 * order in createTable, the 1-based bind indices and the cursor offsets. On insert a null key is
 * left unbound, so SQLite assigns one, and updateKeyAfterInsert copies it back onto the entity.
 * Entities that are loaded or inserted then receive the session through attachEntity.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;

/** DAO for table "FavoriteContactTb". */
public class BuddyFavoriteContactDao extends AbstractDao<BuddyFavoriteContact, Long> {

    /**
     * Same name as the table written literally inside the SQL of createTable and dropTable, so
     * renaming it means changing all three.
     */
    public static final String TABLENAME = "FavoriteContactTb";

    /** Properties of entity BuddyFavoriteContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset and one less than the bind index, and the true flag
         * marks FAVORITE_ID as the primary key.
         */
        public final static Property FavoriteId = new Property(0, Long.class, "favoriteId", true, "FAVORITE_ID");
        public final static Property FavoriteTypeId = new Property(1, Integer.class, "favoriteTypeId", false, "FAVORITE_TYPE_ID");
        public final static Property AttachedContactId = new Property(2, Long.class, "attachedContactId", false, "ATTACHED_CONTACT_ID");
        public final static Property Uri = new Property(3, String.class, "uri", false, "URI");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;


    public BuddyFavoriteContactDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class and is also kept here for attachEntity.
     */
    public BuddyFavoriteContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes FAVORITE_ID the SQLite rowid, so a row inserted with NULL
        // there gets the next rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "'FavoriteContactTb' (" + //
                "'FAVORITE_ID' INTEGER PRIMARY KEY ," + // 0: favoriteId
                "'FAVORITE_TYPE_ID' INTEGER," + // 1: favoriteTypeId
                "'ATTACHED_CONTACT_ID' INTEGER," + // 2: attachedContactId
                "'URI' TEXT," + // 3: uri
                "'NAME' TEXT);"); // 4: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FavoriteContactTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyFavoriteContact entity) {
        // The statement is reused from entity to entity, so old bindings are cleared first; a null
        // field is then simply skipped and goes in as SQL NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long favoriteId = entity.getFavoriteId();
        if (favoriteId != null) {
            // Bind indices are 1-based, so ordinal 0 binds at 1 and ordinal 4 binds at 5.
            stmt.bindLong(1, favoriteId);
        }
 
        Integer favoriteTypeId = entity.getFavoriteTypeId();
        if (favoriteTypeId != null) {
            // The Integer type id is widened to long, since SQLite takes integers through
            // bindLong.
            stmt.bindLong(2, favoriteTypeId);
        }
 
        Long attachedContactId = entity.getAttachedContactId();
        if (attachedContactId != null) {
            stmt.bindLong(3, attachedContactId);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(4, uri);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
    }

    @Override
    protected void attachEntity(BuddyFavoriteContact entity) {
        super.attachEntity(entity);
        // Gives the entity the session, and through it the other DAOs, once it has been loaded or
        // inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor where this entity's columns start after
        // other columns; a NULL key comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyFavoriteContact readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the numeric getters would return a
        // number for a NULL column, so a row with a NULL type id still yields a null
        // favoriteTypeId.
        BuddyFavoriteContact entity = new BuddyFavoriteContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // favoriteId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // favoriteTypeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // attachedContactId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyFavoriteContact entity, int offset) {
        // Refreshes an existing entity in place from the same column layout, so references held
        // elsewhere see the reloaded values.
        entity.setFavoriteId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFavoriteTypeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAttachedContactId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyFavoriteContact entity, long rowId) {
        // rowId is the rowid SQLite assigned, and because FAVORITE_ID aliases it, it is also the
        // key; the first insert into an empty table gives 1.
        entity.setFavoriteId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyFavoriteContact entity) {
        // Gives null both for a null entity and for one that has never been inserted and so has no
        // key yet.
        if(entity != null) {
            return entity.getFavoriteId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write the new key back into the entity after an
        // insert.
        return true;
    }
    
}
