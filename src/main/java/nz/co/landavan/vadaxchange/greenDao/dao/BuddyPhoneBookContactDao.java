/*
 * Stores BuddyPhoneBookContact objects in PhoneBookContactTb, which has an integer key and eight
 * nullable text columns. The greenDAO base class calls bindValues to fill insert and update
 * statements. It calls readKey and the two readEntity methods to turn cursor rows back into
 * objects, and updateKeyAfterInsert to copy a key that SQLite assigned onto the entity. Everything
 * is tied together by column position: Properties ordinal n is cursor offset n and bind index n +
 * 1. Adding or reordering a field therefore means editing Properties, createTable, bindValues and
 * both readEntity methods together. Entities that are loaded or inserted are handed the session
 * through attachEntity.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;

/** DAO for table "PhoneBookContactTb". */
public class BuddyPhoneBookContactDao extends AbstractDao<BuddyPhoneBookContact, Long> {

    /**
     * Must match the table name written inside the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "PhoneBookContactTb";

    /** Properties of entity BuddyPhoneBookContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The only property flagged as primary key; its Long type allows null before the first
         * insert.
         */
        public final static Property PhoneBookContactId = new Property(0, Long.class, "phoneBookContactId", true, "PHONE_BOOK_CONTACT_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property Position = new Property(4, String.class, "position", false, "POSITION");
        public final static Property UrlLink = new Property(5, String.class, "urlLink", false, "URL_LINK");
        public final static Property Department = new Property(6, String.class, "department", false, "DEPARTMENT");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        /**
         * Ordinal 8 is the last column: it is read at offset + 8 and bound at index 9.
         */
        public final static Property Company = new Property(8, String.class, "company", false, "COMPANY");
    };

    /**
     * Null when the one-argument constructor is used, so attachEntity then passes a null session.
     */
    private DaoSession daoSession;


    public BuddyPhoneBookContactDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyPhoneBookContactDao(DaoConfig config, DaoSession daoSession) {
        // The session is given to the base class and also kept locally for attachEntity.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated create a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PHONE_BOOK_CONTACT_ID becomes the rowid, so inserting with no key lets SQLite choose
        // one. Every text column is nullable, so a contact can be stored with only some fields,
        // for example just a name.
        db.execSQL("CREATE TABLE " + constraint + "'PhoneBookContactTb' (" + //
                "'PHONE_BOOK_CONTACT_ID' INTEGER PRIMARY KEY ," + // 0: phoneBookContactId
                "'NAME' TEXT," + // 1: name
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'POSITION' TEXT," + // 4: position
                "'URL_LINK' TEXT," + // 5: urlLink
                "'DEPARTMENT' TEXT," + // 6: department
                "'LOCATION' TEXT," + // 7: location
                "'COMPANY' TEXT);"); // 8: company
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PhoneBookContactTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyPhoneBookContact entity) {
        // The reused statement may still hold the previous entity's values; clearing it means each
        // null field below, left unbound, is written as NULL.
        stmt.clearBindings();
 
        Long phoneBookContactId = entity.getPhoneBookContactId();
        if (phoneBookContactId != null) {
            // Left unbound when null, so on insert SQLite assigns the rowid and
            // updateKeyAfterInsert stores it on the entity.
            stmt.bindLong(1, phoneBookContactId);
        }
 
        String name = entity.getName();
        if (name != null) {
            // All eight text fields follow the same rule: bound only when non-null, at their
            // ordinal plus one.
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
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(5, position);
        }
 
        String urlLink = entity.getUrlLink();
        if (urlLink != null) {
            stmt.bindString(6, urlLink);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(7, department);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            // Index 9 matches ordinal 8, the last column in createTable.
            stmt.bindString(9, company);
        }
    }

    @Override
    protected void attachEntity(BuddyPhoneBookContact entity) {
        super.attachEntity(entity);
        // After loading or inserting, the entity can reach the session and the other DAOs it
        // holds.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyPhoneBookContact readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. All eight text columns are Strings, so
        // swapping two offsets here would compile and silently put, say, a first name into the
        // last name.
        BuddyPhoneBookContact entity = new BuddyPhoneBookContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // phoneBookContactId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // urlLink
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // department
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // location
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // company
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyPhoneBookContact entity, int offset) {
        // Overwrites every field of an existing entity, including setting a field back to null
        // when its column is NULL.
        entity.setPhoneBookContactId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrlLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDepartment(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompany(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyPhoneBookContact entity, long rowId) {
        // Since PHONE_BOOK_CONTACT_ID aliases the rowid, the rowid SQLite returns is the new key
        // and is written onto the entity.
        entity.setPhoneBookContactId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyPhoneBookContact entity) {
        // A null entity and one not yet inserted both give a null key.
        if(entity != null) {
            return entity.getPhoneBookContactId();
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
