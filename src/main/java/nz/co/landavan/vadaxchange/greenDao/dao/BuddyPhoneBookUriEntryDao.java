/*
 * Stores BuddyPhoneBookUriEntry rows in PhoneBookUriEntryTb, and each row is tied to a phone book
 * contact through the required, indexed PHONE_BOOK_CONTACT_ID column. Alongside the usual greenDAO
 * hooks for binding statements and reading cursor rows, it serves a contact's list of URI entries.
 * _queryBuddyPhoneBookContact_UriEntries builds a single query lazily, shares it across calls, and
 * gives each thread its own copy to bind the contact id into. The owning-contact field is a
 * primitive long, so unlike the other fields it is bound on every write and read without a null
 * check.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookUriEntry;

/** DAO for table "PhoneBookUriEntryTb". */
public class BuddyPhoneBookUriEntryDao extends AbstractDao<BuddyPhoneBookUriEntry, Long> {

    /**
     * Must match the table name in the CREATE, DROP and index SQL below.
     */
    public static final String TABLENAME = "PhoneBookUriEntryTb";

    /** Properties of entity BuddyPhoneBookUriEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * INTEGER PRIMARY KEY column, so a null id on insert lets SQLite pick the rowid.
         */
        public final static Property UriEntryId = new Property(0, Long.class, "uriEntryId", true, "URI_ENTRY_ID");
        public final static Property UriTypeId = new Property(1, Integer.class, "uriTypeId", false, "URI_TYPE_ID");
        public final static Property Uri = new Property(2, String.class, "uri", false, "URI");
        /**
         * Uses primitive long.class to match the NOT NULL column, so a contact id of 0 is stored
         * as 0 rather than as missing.
         */
        public final static Property PhoneBookContactId = new Property(3, long.class, "phoneBookContactId", false, "PHONE_BOOK_CONTACT_ID");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * Created on the first call of _queryBuddyPhoneBookContact_UriEntries and reused afterwards;
     * its creation is guarded by synchronized(this).
     */
    private Query<BuddyPhoneBookUriEntry> buddyPhoneBookContact_UriEntriesQuery;

    public BuddyPhoneBookUriEntryDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyPhoneBookUriEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The session is kept for attachEntity as well as being passed to the base class.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same constraint string is used for both the table and the index, so a repeated
        // create skips both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index on PHONE_BOOK_CONTACT_ID supports the per-contact lookup in
        // _queryBuddyPhoneBookContact_UriEntries, which filters on that column alone.
        db.execSQL("CREATE TABLE " + constraint + "'PhoneBookUriEntryTb' (" + //
                "'URI_ENTRY_ID' INTEGER PRIMARY KEY ," + // 0: uriEntryId
                "'URI_TYPE_ID' INTEGER," + // 1: uriTypeId
                "'URI' TEXT," + // 2: uri
                "'PHONE_BOOK_CONTACT_ID' INTEGER NOT NULL );"); // 3: phoneBookContactId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PhoneBookUriEntryTb_PHONE_BOOK_CONTACT_ID" +
                " ON PhoneBookUriEntryTb" +
                " (PHONE_BOOK_CONTACT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped; SQLite removes the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PhoneBookUriEntryTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyPhoneBookUriEntry entity) {
        // Clears values left from the previous entity, so skipped null fields are written as NULL.
        stmt.clearBindings();
 
        Long uriEntryId = entity.getUriEntryId();
        if (uriEntryId != null) {
            // Bind index is the ordinal plus one, here 0 + 1.
            stmt.bindLong(1, uriEntryId);
        }
 
        Integer uriTypeId = entity.getUriTypeId();
        if (uriTypeId != null) {
            // The Integer type id is widened to long for bindLong.
            stmt.bindLong(2, uriTypeId);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(3, uri);
        }
        // Bound unconditionally because getPhoneBookContactId returns a primitive, so there is no
        // null case to skip, and the NOT NULL column is always satisfied.
        stmt.bindLong(4, entity.getPhoneBookContactId());
    }

    @Override
    protected void attachEntity(BuddyPhoneBookUriEntry entity) {
        super.attachEntity(entity);
        // Gives the entry access to the session after it is loaded or inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key only; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyPhoneBookUriEntry readEntity(Cursor cursor, int offset) {
        // The contact id at offset + 3 is read without an isNull check, since the NOT NULL column
        // never holds NULL.
        BuddyPhoneBookUriEntry entity = new BuddyPhoneBookUriEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uriEntryId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // uriTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uri
            cursor.getLong(offset + 3) // phoneBookContactId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyPhoneBookUriEntry entity, int offset) {
        entity.setUriEntryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUriTypeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same layout as the constructor form, but it refreshes an existing entity in place.
        entity.setPhoneBookContactId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyPhoneBookUriEntry entity, long rowId) {
        // The rowid SQLite returns is the key, because URI_ENTRY_ID aliases it.
        entity.setUriEntryId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyPhoneBookUriEntry entity) {
        // Null for a null entity or one that has not been inserted.
        if(entity != null) {
            return entity.getUriEntryId();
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
    
    /** Internal query to resolve the "uriEntries" to-many relationship of BuddyPhoneBookContact. */
    public List<BuddyPhoneBookUriEntry> _queryBuddyPhoneBookContact_UriEntries(long phoneBookContactId) {
        // The lock keeps two threads from both building the query, and the null check inside it
        // means the query is built only once.
        synchronized (this) {
            if (buddyPhoneBookContact_UriEntriesQuery == null) {
                QueryBuilder<BuddyPhoneBookUriEntry> queryBuilder = queryBuilder();
                // null is only a placeholder for parameter 0, so the built query can be reused;
                // each call binds the real contact id below.
                queryBuilder.where(Properties.PhoneBookContactId.eq(null));
                // Insertion order, which keeps the server's order of entries.
                queryBuilder.orderRaw("URI_ENTRY_ID ASC");
                buddyPhoneBookContact_UriEntriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter does not disturb the instance another thread is running.
        Query<BuddyPhoneBookUriEntry> query = buddyPhoneBookContact_UriEntriesQuery.forCurrentThread();
        // Parameter 0 is the single where-condition; a contact with no entries gets an empty list.
        query.setParameter(0, phoneBookContactId);
        return query.list();
    }

}
