/*
 * Maps BuddyContactNumber objects to ContactNumberTb rows for greenDAO's AbstractDao, using the
 * same column order in the Properties ordinals, CREATE TABLE, bindValues and readEntity. Each row
 * links to a parent by LOCAL_ID, which is indexed. _queryBuddyPhoneContact_ContactNumbers returns
 * all rows for one LOCAL_ID through a query that is built once and then reused.
 * updateKeyAfterInsert fills the _ID key from the insert's row id.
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

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContactNumber;

/** DAO for table "ContactNumberTb". */
public class BuddyContactNumberDao extends AbstractDao<BuddyContactNumber, Long> {

    public static final String TABLENAME = "ContactNumberTb";

    /** Properties of entity BuddyContactNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinals follow the entity's full constructor (_id, localId, number, typeId), not its
         * field declaration order.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        /**
         * Primitive long, matched by LOCAL_ID INTEGER NOT NULL, so every number row has a parent
         * id.
         */
        public final static Property LocalId = new Property(1, long.class, "localId", false, "LOCAL_ID");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
        /**
         * Also a primitive int, backed by a NOT NULL column.
         */
        public final static Property TypeId = new Property(3, int.class, "typeId", false, "TYPE_ID");
    };

    private DaoSession daoSession;

    /**
     * Null until the first lookup builds it, then reused for every later lookup.
     */
    private Query<BuddyContactNumber> buddyPhoneContact_ContactNumbersQuery;

    public BuddyContactNumberDao(DaoConfig config) {
        super(config);
    }
    
    public BuddyContactNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix applies to the table and to the LOCAL_ID index, so with ifNotExists an
        // existing table or index is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ContactNumberTb' (" + //
                "'_ID' INTEGER PRIMARY KEY ," + // 0: _id
                "'LOCAL_ID' INTEGER NOT NULL ," + // 1: localId
                "'NUMBER' TEXT," + // 2: number
                "'TYPE_ID' INTEGER NOT NULL );"); // 3: typeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ContactNumberTb_LOCAL_ID" +
                " ON ContactNumberTb" +
                " (LOCAL_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ContactNumberTb'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BuddyContactNumber entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Primitive fields are bound without a null check because they cannot be null, and their
        // columns reject NULL.
        stmt.bindLong(2, entity.getLocalId());
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
        stmt.bindLong(4, entity.getTypeId());
    }

    @Override
    protected void attachEntity(BuddyContactNumber entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BuddyContactNumber readEntity(Cursor cursor, int offset) {
        BuddyContactNumber entity = new BuddyContactNumber( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // number
            cursor.getInt(offset + 3) // typeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BuddyContactNumber entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // LOCAL_ID and TYPE_ID are read without isNull because their columns are NOT NULL.
        entity.setLocalId(cursor.getLong(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypeId(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BuddyContactNumber entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BuddyContactNumber entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contactNumbers" to-many relationship of BuddyPhoneContact. */
    public List<BuddyContactNumber> _queryBuddyPhoneContact_ContactNumbers(long localId) {
        // The lock keeps two threads from building the shared query at the same time.
        synchronized (this) {
            if (buddyPhoneContact_ContactNumbersQuery == null) {
                QueryBuilder<BuddyContactNumber> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the built query; the real localId is set
                // on each call below.
                queryBuilder.where(Properties.LocalId.eq(null));
                // Rows come back ordered by _ID, ascending.
                queryBuilder.orderRaw("_ID ASC");
                buddyPhoneContact_ContactNumbersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for this thread, so setting the parameter does
        // not disturb another thread using the same cached query.
        Query<BuddyContactNumber> query = buddyPhoneContact_ContactNumbersQuery.forCurrentThread();
        // Example: localId 42 selects every row whose LOCAL_ID is 42; an id with no rows gives an
        // empty list.
        query.setParameter(0, localId);
        // list() returns an ArrayList; BuddyPhoneContact.loadDetails adds to it.
        return query.list();
    }

}
