/*
 * Models a favorite contact as a greenDAO entity that also acts as a BuddyContact. It stores a
 * favorite id, a uri, a display name, an integer type and an optional id of an attached contact.
 * initFavoriteContact fetches the favorites list from the web service, and
 * createFavoriteContactFromJson turns each JSON object into an entity, calling attachContact to
 * classify its uri against existing contacts. The whole table is then replaced with the new list.
 * The type id is stored as an enum ordinal and decoded lazily, and getAttachedContact loads the
 * matched contact through the application DAO session so photo lookups can defer to it.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.graphics.Bitmap;

import de.greenrobot.dao.DaoException;

import java.util.LinkedList;
import java.util.List;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.api.Webman_v1;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyFavoriteContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddyFavoriteContact extends BuddyContact {
    /**
     * The ordinal of each constant is what gets stored in favoriteTypeId, so reordering or
     * inserting constants changes the meaning of rows already saved.
     */
    public static enum FAVORITE_TYPE {
        PHONE_CONTACT, // Attached to a BuddyPhoneContact
        EXTENSION, // Attached to a BuddyExtensionContact
        IM, // Uri containing "@", no attached contact
        OTHER // No match, the favorite is its own attached contact
    }

    private Long favoriteId;

    /**
     * Persisted ordinal of FAVORITE_TYPE, decoded by getFavoriteType.
     */
    private Integer favoriteTypeId;

    /**
     * Id of the matched extension or phone contact; attachContact sets it to null for IM and to 0
     * for OTHER.
     */
    private Long attachedContactId;
    private String uri;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddyFavoriteContactDao myDao;

    /**
     * Cached decoding of favoriteTypeId; transient, so it is not persisted and is rebuilt on
     * demand by getFavoriteType.
     */
    private transient FAVORITE_TYPE favoriteType;

    /**
     * Cached result of getAttachedContact; not persisted, and it points back to this object for
     * OTHER favorites.
     */
    private transient BuddyContact attachedContact;

    public BuddyFavoriteContact(Long favoriteId, Integer favoriteTypeId, Long attachedContactId, String uri,
            String name) {
        this.favoriteId = favoriteId;
        this.favoriteTypeId = favoriteTypeId;
        this.attachedContactId = attachedContactId;
        this.uri = uri;
        this.name = name;
    }

    public BuddyFavoriteContact() {
    }

    public BuddyFavoriteContact(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao is cleared, so delete, update and refresh throw DaoException
        // until a session is set again.
        myDao = daoSession != null ? daoSession.getBuddyFavoriteContactDao() : null;
    }

    public Long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public Integer getFavoriteTypeId() {
        return favoriteTypeId;
    }

    /**
     * Does not reset the cached favoriteType, so code changing the type also calls
     * setFavoriteType, as attachContact does.
     */
    public void setFavoriteTypeId(Integer favoriteTypeId) {
        this.favoriteTypeId = favoriteTypeId;
    }

    public Long getAttachedContactId() {
        return attachedContactId;
    }

    public void setAttachedContactId(Long attachedContactId) {
        this.attachedContactId = attachedContactId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setFavoriteType(FAVORITE_TYPE favoriteType) {
        this.favoriteType = favoriteType;
    }

    public FAVORITE_TYPE getFavoriteType() {
        // Decoded once by scanning every constant for the one whose ordinal equals the stored id,
        // e.g. id 1 gives EXTENSION; an id with no matching constant leaves the result null, and
        // the scan repeats on the next call.
        if (favoriteType == null) {
            for(FAVORITE_TYPE ft: FAVORITE_TYPE.values()) {
                if(ft.ordinal() == favoriteTypeId) {
                    favoriteType = ft;
                }
            }
        }
        return favoriteType;
    }

    @Override
    public long getContactId() {
        // The favorite id doubles as the contact id, so it must be set before this is called.
        return favoriteId;
    }

    @Override
    public String getContactName() {
        return name;
    }

    @Override
    public String getContactNumber() {
        // The favorite's uri serves as its number, even when it is an IM address containing "@".
        return uri;
    }

    @Override
    public Bitmap getContactPhoto() {
        // Takes the photo from an attached contact other than itself. For OTHER favorites the
        // attached contact is this object, so the identity check keeps this method from calling
        // itself. In every other case the inherited contactPhoto field is returned unchanged.
        if(getAttachedContact() != null && getAttachedContact() != this) {
            contactPhoto = attachedContact.getContactPhoto();
        }
        return contactPhoto;
    }

    @Override
    public List<BuddyEntry> getEntries() {
        // Favorites expose no entries; callers receive null rather than an empty list.
        return null;
    }

    public BuddyContact getAttachedContact() {
        // Resolved lazily from the type. EXTENSION and PHONE_CONTACT load by attachedContactId
        // from their own DAOs in the application session, and OTHER uses this object. IM leaves
        // the result null, so it is looked up again on every call.
        if (attachedContact == null) {
            if (FAVORITE_TYPE.EXTENSION == getFavoriteType()) {
                attachedContact = App.getInstance().getDaoSession().getBuddyExtensionContactDao()
                        .load(attachedContactId);
            }  else if (FAVORITE_TYPE.PHONE_CONTACT == getFavoriteType()) {
                attachedContact = App.getInstance().getDaoSession().getBuddyPhoneContactDao()
                        .load(attachedContactId);
            } else if (FAVORITE_TYPE.OTHER == getFavoriteType()) {
                // Failed to attach any contact, use itself as the attached contact
                attachedContact = this;
            }
        }
        return attachedContact;
    }

    public void attachContact() {
        // Classifies the uri by the contact BuddyContact finds for it. The checks run in order: an
        // extension match wins over a phone match, and the "@" test applies only when neither
        // matched. For example, a uri with no matching contact and no "@" becomes OTHER with
        // attached id 0. The uri must be set first, and both the stored id and the cached enum are
        // set so they agree.
        BuddyContact c = BuddyContact.findMatchedBuddyContact(getUri());
        if (c instanceof BuddyExtensionContact) {
            setAttachedContactId(c.getContactId());
            setFavoriteTypeId(FAVORITE_TYPE.EXTENSION.ordinal());
            setFavoriteType(FAVORITE_TYPE.EXTENSION);
        } else if (c instanceof BuddyPhoneContact) {
            setAttachedContactId(c.getContactId());
            setFavoriteTypeId(FAVORITE_TYPE.PHONE_CONTACT.ordinal());
            setFavoriteType(FAVORITE_TYPE.PHONE_CONTACT);
        } else if(getUri().contains("@")) {
            setAttachedContactId(null);
            setFavoriteTypeId(FAVORITE_TYPE.IM.ordinal());
            setFavoriteType(FAVORITE_TYPE.IM);
        } else {
            setAttachedContactId(0L);
            setFavoriteTypeId(FAVORITE_TYPE.OTHER.ordinal());
            setFavoriteType(FAVORITE_TYPE.OTHER);
        }
    }

    /**
     * Objects without "id" or "uri" are skipped silently. A missing name is left null.
     */
    public static void createFavoriteContactFromJson(JSONObject jObj, List<BuddyFavoriteContact> containerList) throws JSONException {
        // Both id and uri must be present and non-null. attachContact runs before the entity is
        // added, so every added favorite already carries its type.
        if (!jObj.isNull("id") && !jObj.isNull("uri")) {
            // A non-numeric id makes getLong throw JSONException, which initFavoriteContact
            // swallows for that one object.
            BuddyFavoriteContact fc = new BuddyFavoriteContact(jObj.getLong("id"));
            fc.setUri(jObj.getString("uri"));
            if (!jObj.isNull("name")) {
                fc.setName(jObj.getString("name"));
            }

            fc.attachContact();
            containerList.add(fc);
        }
    }

    // API call
    public static void initFavoriteContact() throws IService.ServiceException {
        // Same as the overload below, without progress reporting.
        initFavoriteContact(null);
    }


    public static void initFavoriteContact(LoginTask loginTask) throws IService.ServiceException {
        try {
            // A ServiceException here leaves the local table untouched, because the old rows are
            // deleted only after the list is fetched and parsed.
            List<JSONObject> jsonFavoriteList = Webman_v1.getService().favoritesList(false);
            List<BuddyFavoriteContact> list = new LinkedList<>();

            for (JSONObject jObj : jsonFavoriteList) {
                try {
                    // A JSONException drops only the object that caused it, so a partly malformed
                    // list still saves its valid entries.
                    createFavoriteContactFromJson(jObj, list);
                } catch (JSONException e) {
                    // NOP
                }
            }

            int doneSteps = 0;
            int totalSteps = 0;
            if (loginTask != null) {
                // One step per favorite plus one for the fetch, which is reported done at once.
                // E.g. 3 favorites give a total of 4, with progress 0 and 1 sent here, then 2, 3
                // and 4 as the inserts finish.
                totalSteps = list.size() + 1;
                loginTask.updateSubProgress(totalSteps, doneSteps);
                loginTask.updateSubProgress(totalSteps, ++doneSteps);
            }

            BuddyFavoriteContactDao favoriteContactDao = App.getInstance().getDaoSession().getBuddyFavoriteContactDao();
            // The table is cleared and refilled, so after success the local favorites are exactly
            // the parsed server list.
            favoriteContactDao.deleteAll();
            // Save into local database
            for (BuddyFavoriteContact fc : list) {
                favoriteContactDao.insert(fc);
                if (loginTask != null) {
                    loginTask.updateSubProgress(totalSteps, ++doneSteps);
                }
            }
        }  catch (IService.ServiceException e) {
            // Pass the exception to the caller
            throw e;
        } finally {
            if (loginTask != null) {
                // Sent whenever a login task is given, whether the sync finished or threw.
                loginTask.updateSubProgress(0, -1);
            }
        }
    }
}
