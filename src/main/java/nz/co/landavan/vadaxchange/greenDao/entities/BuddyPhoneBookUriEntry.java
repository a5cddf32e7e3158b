/*
 * Stores one uri of a phone-book contact, such as a phone number or email address, as a greenDAO
 * entity that serves as a BuddyContact.BuddyEntry. The type is persisted as the URI_TYPE ordinal
 * in uriTypeId and decoded lazily into a cached enum, whose display text becomes the entry name.
 * The owning contact is referenced by the non-null phoneBookContactId. It is resolved through the
 * DaoSession and cached with the key it was loaded for.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookUriEntryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

public class BuddyPhoneBookUriEntry extends BuddyContact.BuddyEntry {

    /**
     * display is the exact text matched against JSON uri_type values during parsing. UNKNOWN has
     * no display, so no text maps to it, and its entry name is null.
     */
    public static enum URI_TYPE {
        Extension("Extension"),
        Phone("Phone"),
        Mobile("Mobile"),
        DDI("DDI"),
        Email("Email"),
        IM("IM"),
        Fax("Fax"),
        UNKNOWN(null);

        public final String display;
        URI_TYPE(String display) {
            this.display = display;
        }
    }

    private Long uriEntryId;

    private Integer uriTypeId;

    private String uri;

    /**
     * A primitive long, so the reference defaults to 0 and is never null, matching the not-null
     * check in setBuddyPhoneBookContact.
     */
    private long phoneBookContactId; // Reference to BuddyPhoneBookContact

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddyPhoneBookUriEntryDao myDao;

    private BuddyPhoneBookContact buddyPhoneBookContact;

    /**
     * Cached decoding of uriTypeId; setUriTypeId does not reset it.
     */
    private URI_TYPE uriType;

    /** Used for resolving relations */
    private Long buddyPhoneBookContact__resolvedKey;

    public BuddyPhoneBookUriEntry() {
    }

    public BuddyPhoneBookUriEntry(Long uriEntryId, Integer uriTypeId, String uri, long phoneBookContactId) {
        this.uriEntryId = uriEntryId;
        this.uriTypeId = uriTypeId;
        this.uri = uri;
        this.phoneBookContactId = phoneBookContactId;
    }

    public BuddyPhoneBookUriEntry(Long uriEntryId) {
        this.uriEntryId = uriEntryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao is cleared, so delete, update and refresh throw DaoException
        // until a session is set again.
        myDao = daoSession != null ? daoSession.getBuddyPhoneBookUriEntryDao() : null;
    }

    public Long getUriEntryId() {
        return uriEntryId;
    }

    public void setUriEntryId(Long uriEntryId) {
        this.uriEntryId = uriEntryId;
    }

    public Integer getUriTypeId() {
        return uriTypeId;
    }

    public void setUriTypeId(Integer uriTypeId) {
        this.uriTypeId = uriTypeId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getPhoneBookContactId() {
        return phoneBookContactId;
    }

    public void setPhoneBookContactId(long phoneBookContactId) {
        this.phoneBookContactId = phoneBookContactId;
    }

    /** To-one relationship, resolved on first access. */
    public BuddyPhoneBookContact getBuddyPhoneBookContact() {
        long __key = this.phoneBookContactId;
        // Reloads whenever phoneBookContactId differs from the key of the cached contact. E.g.
        // after setPhoneBookContactId(7), a contact cached for 5 is replaced by loading 7. If no
        // row exists, null is cached for that key.
        if (buddyPhoneBookContact__resolvedKey == null
                || !buddyPhoneBookContact__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyPhoneBookContactDao targetDao = daoSession.getBuddyPhoneBookContactDao();
            BuddyPhoneBookContact buddyPhoneBookContactNew = targetDao.load(__key);
            synchronized (this) {
                buddyPhoneBookContact = buddyPhoneBookContactNew;
                buddyPhoneBookContact__resolvedKey = __key;
            }
        }
        return buddyPhoneBookContact;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setBuddyPhoneBookContact(BuddyPhoneBookContact buddyPhoneBookContact) {
        if (buddyPhoneBookContact == null) {
            throw new DaoException(
                    "To-one property 'phoneBookContactId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.buddyPhoneBookContact = buddyPhoneBookContact;
            // Keeps the id column and the cached key in step with the object, so the next getter
            // returns it without a query. The contact's id is unboxed, so the contact must have
            // one.
            phoneBookContactId = buddyPhoneBookContact.getPhoneBookContactId();
            buddyPhoneBookContact__resolvedKey = phoneBookContactId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public URI_TYPE getUriType() {
        if (uriType == null) {
            // Indexes values() by the stored ordinal, e.g. id 2 gives Mobile; uriTypeId must be
            // set and within the enum's range.
            uriType = URI_TYPE.values()[getUriTypeId()];
        }
        return uriType;
    }

    @Override
    public String getEntryName() {
        // Null for UNKNOWN entries.
        return getUriType().display;
    }

    @Override
    public String getEntryUri() {
        return getUri();
    }

    @Override
    public long getEntryId() {
        // Unboxes the id, so the entry must have been inserted or given an id first.
        return getUriEntryId();
    }
}
