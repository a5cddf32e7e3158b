/*
 * Builds and holds one DAO for each of ten entity tables over a single SQLite database. The
 * constructor copies each table's template configuration from the supplied map, gives the copy an
 * identity scope of the requested type, builds the DAO on that copy and registers it under its
 * entity class, so the inherited session methods can route an entity to its DAO. The DAOs live as
 * long as the session and are exposed through getters, while clear() empties the per-table
 * identity caches without touching the database.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContactNumber;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookUriEntry;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyVoicemail;

/**
 * desc : DaoSession - The class responsible for managing all DAO objects, creating new DAO objects, and keeping track of them. It makes use of the greenrobot AbstractDaoSession.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's configuration. Each carries the identity scope that
     * clear() later empties, so it must be the same object that is passed to the matching DAO.
     */
    private final DaoConfig buddyStatusDaoConfig;
    private final DaoConfig buddyExtensionContactDaoConfig;
    private final DaoConfig buddyExtensionDaoConfig;
    private final DaoConfig buddyPhoneContactDaoConfig;
    private final DaoConfig buddyContactNumberDaoConfig;
    private final DaoConfig buddyFavoriteContactDaoConfig;
    private final DaoConfig buddyCallHistoryDaoConfig;
    private final DaoConfig buddyVoicemailDaoConfig;
    private final DaoConfig buddyPhoneBookContactDaoConfig;
    private final DaoConfig buddyPhoneBookUriEntryDaoConfig;

    /**
     * One DAO per table, created once in the constructor and returned unchanged by the getters for
     * the life of the session.
     */
    private final BuddyStatusDao buddyStatusDao;
    private final BuddyExtensionContactDao buddyExtensionContactDao;
    private final BuddyExtensionDao buddyExtensionDao;
    private final BuddyPhoneContactDao buddyPhoneContactDao;
    private final BuddyContactNumberDao buddyContactNumberDao;
    private final BuddyFavoriteContactDao buddyFavoriteContactDao;
    private final BuddyCallHistoryDao buddyCallHistoryDao;
    private final BuddyVoicemailDao buddyVoicemailDao;
    private final BuddyPhoneBookContactDao buddyPhoneBookContactDao;
    private final BuddyPhoneBookUriEntryDao buddyPhoneBookUriEntryDao;

    /**
     * The map must hold an entry for each of the ten DAO classes used below. A missing one makes
     * get() return null, and the following clone() then throws a NullPointerException and aborts
     * construction. The map's configurations act as templates that can serve several sessions,
     * which is why each is cloned before an identity scope is set on it.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database in the base session, which its own query and transaction helpers
        // use.
        super(db);

        // Cloning first and then initialising the scope gives this session its own entity cache
        // for the table. Setting the scope on the shared template instead would make sessions
        // share cached entities.
        buddyStatusDaoConfig = daoConfigMap.get(BuddyStatusDao.class).clone();
        buddyStatusDaoConfig.initIdentityScope(type);

        buddyExtensionContactDaoConfig = daoConfigMap.get(BuddyExtensionContactDao.class).clone();
        buddyExtensionContactDaoConfig.initIdentityScope(type);

        buddyExtensionDaoConfig = daoConfigMap.get(BuddyExtensionDao.class).clone();
        buddyExtensionDaoConfig.initIdentityScope(type);

        buddyPhoneContactDaoConfig = daoConfigMap.get(BuddyPhoneContactDao.class).clone();
        buddyPhoneContactDaoConfig.initIdentityScope(type);

        buddyContactNumberDaoConfig = daoConfigMap.get(BuddyContactNumberDao.class).clone();
        buddyContactNumberDaoConfig.initIdentityScope(type);

        buddyFavoriteContactDaoConfig = daoConfigMap.get(BuddyFavoriteContactDao.class).clone();
        buddyFavoriteContactDaoConfig.initIdentityScope(type);

        buddyCallHistoryDaoConfig = daoConfigMap.get(BuddyCallHistoryDao.class).clone();
        buddyCallHistoryDaoConfig.initIdentityScope(type);

        buddyVoicemailDaoConfig = daoConfigMap.get(BuddyVoicemailDao.class).clone();
        buddyVoicemailDaoConfig.initIdentityScope(type);

        buddyPhoneBookContactDaoConfig = daoConfigMap.get(BuddyPhoneBookContactDao.class).clone();
        buddyPhoneBookContactDaoConfig.initIdentityScope(type);

        buddyPhoneBookUriEntryDaoConfig = daoConfigMap.get(BuddyPhoneBookUriEntryDao.class).clone();
        buddyPhoneBookUriEntryDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its configuration has its identity scope, since the DAO
        // reads the config when it is constructed. Passing this gives each DAO a reference back to
        // the session.
        buddyStatusDao = new BuddyStatusDao(buddyStatusDaoConfig, this);
        buddyExtensionContactDao = new BuddyExtensionContactDao(buddyExtensionContactDaoConfig, this);
        buddyExtensionDao = new BuddyExtensionDao(buddyExtensionDaoConfig, this);
        buddyPhoneContactDao = new BuddyPhoneContactDao(buddyPhoneContactDaoConfig, this);
        buddyContactNumberDao = new BuddyContactNumberDao(buddyContactNumberDaoConfig, this);
        buddyFavoriteContactDao = new BuddyFavoriteContactDao(buddyFavoriteContactDaoConfig, this);
        buddyCallHistoryDao = new BuddyCallHistoryDao(buddyCallHistoryDaoConfig, this);
        buddyVoicemailDao = new BuddyVoicemailDao(buddyVoicemailDaoConfig, this);
        buddyPhoneBookContactDao = new BuddyPhoneBookContactDao(buddyPhoneBookContactDaoConfig, this);
        buddyPhoneBookUriEntryDao = new BuddyPhoneBookUriEntryDao(buddyPhoneBookUriEntryDaoConfig, this);

        // Registration keys each DAO by its entity class, which lets inherited calls such as
        // insert(entity) or load(Class, key) find the DAO from the entity's type. An entity class
        // left unregistered cannot go through those generic calls.
        registerDao(BuddyStatus.class, buddyStatusDao);
        registerDao(BuddyExtensionContact.class, buddyExtensionContactDao);
        registerDao(BuddyExtension.class, buddyExtensionDao);
        registerDao(BuddyPhoneContact.class, buddyPhoneContactDao);
        registerDao(BuddyContactNumber.class, buddyContactNumberDao);
        registerDao(BuddyFavoriteContact.class, buddyFavoriteContactDao);
        registerDao(BuddyCallHistory.class, buddyCallHistoryDao);
        registerDao(BuddyVoicemail.class, buddyVoicemailDao);
        registerDao(BuddyPhoneBookContact.class, buddyPhoneBookContactDao);
        registerDao(BuddyPhoneBookUriEntry.class, buddyPhoneBookUriEntryDao);
    }

    /**
     * Drops every cached entity from each of the ten identity scopes, so later loads build fresh
     * objects from the database. Database rows, and entities already held by callers, are left as
     * they are.
     */
    public void clear() {
        buddyStatusDaoConfig.getIdentityScope().clear();
        buddyExtensionContactDaoConfig.getIdentityScope().clear();
        buddyExtensionDaoConfig.getIdentityScope().clear();
        buddyPhoneContactDaoConfig.getIdentityScope().clear();
        buddyContactNumberDaoConfig.getIdentityScope().clear();
        buddyFavoriteContactDaoConfig.getIdentityScope().clear();
        buddyCallHistoryDaoConfig.getIdentityScope().clear();
        buddyVoicemailDaoConfig.getIdentityScope().clear();
        buddyPhoneBookContactDaoConfig.getIdentityScope().clear();
        buddyPhoneBookUriEntryDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters return the DAO instances built in the constructor, so callers get the same object on
     * every call for a given session.
     */
    public BuddyStatusDao getBuddyStatusDao() {
        return buddyStatusDao;
    }

    public BuddyExtensionContactDao getBuddyExtensionContactDao() {
        return buddyExtensionContactDao;
    }

    public BuddyExtensionDao getBuddyExtensionDao() {
        return buddyExtensionDao;
    }

    public BuddyPhoneContactDao getBuddyPhoneContactDao() {
        return buddyPhoneContactDao;
    }

    public BuddyContactNumberDao getBuddyContactNumberDao() {
        return buddyContactNumberDao;
    }

    public BuddyFavoriteContactDao getBuddyFavoriteContactDao() {
        return buddyFavoriteContactDao;
    }

    public BuddyCallHistoryDao getBuddyCallHistoryDao() {
        return buddyCallHistoryDao;
    }

    public BuddyVoicemailDao getBuddyVoicemailDao() {
        return buddyVoicemailDao;
    }

    public BuddyPhoneBookContactDao getBuddyPhoneBookContactDao() {
        return buddyPhoneBookContactDao;
    }

    public BuddyPhoneBookUriEntryDao getBuddyPhoneBookUriEntryDao() {
        return buddyPhoneBookUriEntryDao;
    }

}
