/*
 * Ties the ten DAO classes to one SQLite schema. The static helpers create or drop every table by
 * calling each DAO's own createTable or dropTable. The open helpers run those helpers when the
 * database is created or its version changes. The constructor registers every DAO class so that
 * sessions can be opened over the same database and configuration map.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and to the base master; raising it makes Android call onUpgrade
     * on databases stored at a lower version, which in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BuddyStatusDao.createTable(db, ifNotExists);
        BuddyExtensionContactDao.createTable(db, ifNotExists);
        BuddyExtensionDao.createTable(db, ifNotExists);
        BuddyPhoneContactDao.createTable(db, ifNotExists);
        BuddyContactNumberDao.createTable(db, ifNotExists);
        BuddyFavoriteContactDao.createTable(db, ifNotExists);
        BuddyCallHistoryDao.createTable(db, ifNotExists);
        BuddyVoicemailDao.createTable(db, ifNotExists);
        BuddyPhoneBookContactDao.createTable(db, ifNotExists);
        BuddyPhoneBookUriEntryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BuddyStatusDao.dropTable(db, ifExists);
        BuddyExtensionContactDao.dropTable(db, ifExists);
        BuddyExtensionDao.dropTable(db, ifExists);
        BuddyPhoneContactDao.dropTable(db, ifExists);
        BuddyContactNumberDao.dropTable(db, ifExists);
        BuddyFavoriteContactDao.dropTable(db, ifExists);
        BuddyCallHistoryDao.dropTable(db, ifExists);
        BuddyVoicemailDao.dropTable(db, ifExists);
        BuddyPhoneBookContactDao.dropTable(db, ifExists);
        BuddyPhoneBookUriEntryDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade unimplemented, so each concrete subclass must supply its own upgrade
     * strategy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A plain CREATE TABLE is enough here because Android calls onCreate only for a new
            // database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop pass over tables that did not exist at the old version;
            // every row in all ten tables is lost before onCreate rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, and every session created below
        // receives that map.
        registerDaoClass(BuddyStatusDao.class);
        registerDaoClass(BuddyExtensionContactDao.class);
        registerDaoClass(BuddyExtensionDao.class);
        registerDaoClass(BuddyPhoneContactDao.class);
        registerDaoClass(BuddyContactNumberDao.class);
        registerDaoClass(BuddyFavoriteContactDao.class);
        registerDaoClass(BuddyCallHistoryDao.class);
        registerDaoClass(BuddyVoicemailDao.class);
        registerDaoClass(BuddyPhoneBookContactDao.class);
        registerDaoClass(BuddyPhoneBookUriEntryDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per key within a session, so loading the same row twice
        // in one session returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
