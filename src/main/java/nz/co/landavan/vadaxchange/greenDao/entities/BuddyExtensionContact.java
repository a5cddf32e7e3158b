/*
 * A greenDAO entity for a directory contact that owns one or more extensions, with cached display
 * values for the contact list. Extension rows from the server pass through
 * createExtensionFromJson. It merges them per user into contacts in a caller's map and collects
 * the new extensions in a list. Later, updateByStatusMsg applies each poll status message to the
 * contact and to one extension loaded from the database, then saves both. getExtensions and the
 * active-entity operations need __setDaoSession to have attached a session first. getDefaultExt
 * and updateByStatusMsg instead use the application-wide session from App.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.api.IService;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.ImageDownloadTask;
import nz.co.landavan.vadaxchange.buddy1.AsyncTasks.LoginTask;
import nz.co.landavan.vadaxchange.buddy1.PollMessages.StatusMessage;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.util.Log;
import nz.co.landavan.vadaxchange.util.MD5Generator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact keyed by userId, which is both the key for its extension query and the value
 * getContactId returns. Name, number and photo are cached in fields inherited from BuddyContact.
 */
public class BuddyExtensionContact extends BuddyContact {

    private static final String TAG = "BuddyExtensionContact";
    /**
     * In-memory thumbnail, not persisted. updateByStatusMsg clears it when a new thumbnail URL
     * arrives, so the next getContactPhoto requests a fresh image.
     */
    private transient Bitmap thumbnailBm;
    /**
     * Cache filled by getDefaultExt on first use. Changing defaultExtId through its setter does
     * not clear it; updateByStatusMsg replaces it directly when a message marks an extension as
     * default.
     */
    private transient BuddyExtension defaultExt;
    private Long userId;
    private String name;
    private String firstName;
    private String lastName;
    private String im;
    private String imUserName;
    private String imDomain;
    /**
     * Id of the default extension, which getDefaultExt loads; createExtensionFromJson sets it from
     * a row whose is_default is true.
     */
    private Long defaultExtId;
    /**
     * Number shown by getContactNumber; of the code here, only updateByStatusMsg and the setter
     * fill it.
     */
    private String defaultExtNumber;
    private String avatarTimeStamp;
    private String avatarUrl;
    private String thumbnailUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddyExtensionContactDao myDao;

    /**
     * Cached result of the to-many query. It stays null until getExtensions runs, and
     * resetExtensions sets it back to null.
     */
    private List<BuddyExtension> extensions;

    public BuddyExtensionContact() {
    }

    public BuddyExtensionContact(Long userId) {
        this.userId = userId;
    }

    public BuddyExtensionContact(Long userId, String name, String firstName, String lastName, String im, String imUserName, String imDomain, Long defaultExtId, String defaultExtNumber, String avatarTimeStamp, String avatarUrl, String thumbnailUrl) {
        this.userId = userId;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.im = im;
        this.imUserName = imUserName;
        this.imDomain = imDomain;
        this.defaultExtId = defaultExtId;
        this.defaultExtNumber = defaultExtNumber;
        this.avatarTimeStamp = avatarTimeStamp;
        this.avatarUrl = avatarUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao stays null, so delete, update and refresh throw DaoException
        // until a session is attached.
        myDao = daoSession != null ? daoSession.getBuddyExtensionContactDao() : null;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    public String getImDomain() {
        return imDomain;
    }

    public void setImDomain(String imDomain) {
        this.imDomain = imDomain;
    }

    public Long getDefaultExtId() {
        return defaultExtId;
    }

    public void setDefaultExtId(Long defaultExtId) {
        this.defaultExtId = defaultExtId;
    }

    public String getDefaultExtNumber() {
        return defaultExtNumber;
    }

    public void setDefaultExtNumber(String defaultExtNumber) {
        this.defaultExtNumber = defaultExtNumber;
    }

    public String getAvatarTimeStamp() {
        return avatarTimeStamp;
    }

    public void setAvatarTimeStamp(String avatarTimeStamp) {
        this.avatarTimeStamp = avatarTimeStamp;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BuddyExtension> getExtensions() {
        // The query runs outside the lock, so two threads may both query at once. Only the first
        // result to reach the synchronized block is kept, and both callers then return that same
        // list.
        if (extensions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyExtensionDao targetDao = daoSession.getBuddyExtensionDao();
            // Loads the extensions whose owning user matches this contact's userId.
            List<BuddyExtension> extensionsNew = targetDao._queryBuddyExtensionContact_Extensions(userId);
            synchronized (this) {
                if(extensions == null) {
                    extensions = extensionsNew;
                }
            }
        }
        return extensions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExtensions() {
        // The next getExtensions call queries the database again; lists already returned to
        // callers are not changed.
        extensions = null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // All three active operations need the DAO set by __setDaoSession and otherwise throw the
        // same DaoException.
        myDao.delete(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String getContactName() {
        // The name is computed once and then returned from the inherited cache while it is
        // non-null. A non-blank name wins. Otherwise the first and last names are joined with a
        // space only when both are non-blank. For example, name null, first "Ann", last "Lee"
        // gives "Ann Lee"; a blank first name with "Lee" gives "Lee"; all blank gives "".
        if(contactName == null) {
            if(getName() != null && getName().trim().length() > 0){
                contactName = getName();
            } else {
                contactName = "";
                if(getFirstName() != null && getFirstName().trim().length() > 0){
                    contactName += getFirstName();
                }
                if(getLastName() != null && getLastName().trim().length() > 0) {
                    contactName += (contactName.length() > 0 ? " " : "") + getLastName();
                }
            }
        }
        return contactName;
    }

    @Override
    public String getContactNumber() {
        if(contactNumber == null) {
            // A contact without a default extension number gets an empty string rather than null,
            // and that value is then cached.
            contactNumber = getDefaultExtNumber() == null ? "" : getDefaultExtNumber();
        }
        return contactNumber;
    }

    @Override
    public Bitmap getContactPhoto() {
        // The cached photo is always overwritten from the in-memory thumbnail. When that is null,
        // a thumbnail is requested and stored, and the result may still be null.
        contactPhoto = getThumbnailBm();
        if(contactPhoto == null) {
            contactPhoto = ImageDownloadTask.requestThumbnail(this);
            setThumbnailBm(contactPhoto);
        }
        return contactPhoto;
    }

    @Override
    public List<BuddyEntry> getEntries() {
        // The conference entry goes first, with id 0 and the default extension's conference number
        // as its URI, followed by the contact's extensions. A contact without a default extension
        // gets no conference entry.
        LinkedList<BuddyEntry> rtnList = new LinkedList<BuddyEntry>();
        // getExtensions throws DaoException for a detached contact, so getEntries needs an
        // attached session too.
        rtnList.addAll(getExtensions());
        // getDefaultExt loads from the application session, so a missing default extension row
        // leaves only the extensions in the list.
        if(getDefaultExt() == null) {
            return rtnList;
        }
        // The number is read once here, so the conference entry keeps this value even if the
        // extension's conference number changes later.
        final String conferenceNumber = getDefaultExt().getConferenceNumber();
        BuddyEntry conferenceEntry = new BuddyEntry() {
            private final String _conferenceNumber = conferenceNumber;

            @Override
            public String getEntryName() {
                return "Conference";
            }

            @Override
            public String getEntryUri() {
                return _conferenceNumber;
            }

            @Override
            public long getEntryId() {
                return 0;
            }
        };
        // Added last but placed at the head, so callers see the conference entry before every
        // extension.
        rtnList.addFirst(conferenceEntry);
        return rtnList;
    }

    /**
     * Returns false only when a thumbnail URL is set and no cache file exists for it. With no URL
     * it returns true without loading anything. The cache file is named by the MD5 of the
     * thumbnail URL inside the application cache directory, and BitmapFactory yields null for a
     * file it cannot decode.
     */
    private boolean loadThumbnailFromLocal(){
        boolean fromLocal = true;
        if(getThumbnailUrl() != null) {
            String md5 = MD5Generator.generateMD5(getThumbnailUrl());
            File bmFile = new File(App.getInstance().getCacheDir(), md5);
            if(bmFile.exists() && bmFile.isFile()) {
                setThumbnailBm(BitmapFactory.decodeFile(bmFile.getAbsolutePath()));
                contactPhoto = getThumbnailBm();
            } else {
                fromLocal = false;
            }
        }
        return fromLocal;
    }

    @Override
    public long getContactId() {
        // Unboxing the Long means a contact with a null userId throws NullPointerException here.
        return userId;
    }

    public BuddyExtension getDefaultExt() {
        // A null load result is not remembered, so each later call queries again until the row
        // exists.
        if(defaultExt == null) {
            DaoSession daoSession = App.getInstance().getDaoSession();
            defaultExt = daoSession.getBuddyExtensionDao().load(defaultExtId);
        }
        return defaultExt;
    }

    public Bitmap getThumbnailBm() {
        return thumbnailBm;
    }

    public void setThumbnailBm(Bitmap bm) {
        thumbnailBm = bm;
    }

    /**
     * Applies every non-null field of a poll status message. Contact fields are always applied.
     * Extension fields apply only when the message carries an extension id that loads from the
     * database. It always returns true and ends by saving through this entity's DAO, so it throws
     * DaoException when the contact is detached.
     */
    public boolean updateByStatusMsg(StatusMessage sm) {
        BuddyStatus status = null;
        BuddyExtension ext = null;
        if(sm.getExtId() != null) {
            ext = App.getInstance().getDaoSession().getBuddyExtensionDao().load(sm.getExtId());
        }

        // The status id is written to the extension even when no status row exists for it. In that
        // case the base status id and title are left as they were.
        if(sm.getCurrentStatusId() != null && ext != null) {
            ext.setStatus_statusId(sm.getCurrentStatusId());
            status = App.getInstance().getDaoSession().getBuddyStatusDao().load(sm.getCurrentStatusId());
            if(status == null) {
                try {
                    // The lock is taken on the LoginTask class and the lookup is repeated inside
                    // it, so concurrent callers run initStatus at most once per missing status. A
                    // ServiceException is only logged, and status stays null.
                    synchronized (LoginTask.class) {
                        status = App.getInstance().getDaoSession().getBuddyStatusDao().load(sm.getCurrentStatusId());
                        if(status == null) {
                            BuddyStatus.initStatus();
                            status = App.getInstance().getDaoSession().getBuddyStatusDao().load(sm.getCurrentStatusId());
                        }
                    }
                } catch (IService.ServiceException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if(status != null) {
                ext.setStatus_baseStatusId(status.getBaseStatusId());
                ext.setStatus_title(status.getTitle());
            }
        }
        if(sm.getAvatarThumbnailUrl() != null) {
            setThumbnailUrl(sm.getAvatarThumbnailUrl());
            // Clearing the bitmap forces getContactPhoto to request the new thumbnail on its next
            // call.
            thumbnailBm = null;
        }

        if(sm.getAvatarUrl() != null) {
            setAvatarUrl(sm.getAvatarUrl());
        }
        if(sm.getAvataTimestamp() != null) {
            setAvatarTimeStamp(sm.getAvataTimestamp());
        }
        if(sm.getConferenceNumber() != null && ext != null) {
            ext.setConferenceNumber(sm.getConferenceNumber());
        }
        if(sm.getCfTypeKey() != null && ext != null) {
            ext.setStatus_cf(BuddyStatus.findCfType(sm.getCfTypeKey()));
        }
        if(sm.getCfNumber() != null && ext != null) {
            ext.setStatus_cfNumber(sm.getCfNumber());
        }
        if(sm.getCurrentStatus() != null && ext != null) {
            ext.setStatus_status(sm.getCurrentStatus());
        }
        if(sm.getCurrentStatusMessage() != null && ext != null) {
            ext.setStatus_message(sm.getCurrentStatusMessage());
        }
        if(sm.getCurrentStatusTimestamp() != null && ext != null) {
            ext.setCurrentStatusTimeStamp(sm.getCurrentStatusTimestamp());
        }
        if(sm.getDndTypeKey() != null && ext != null) {
            ext.setStatus_dnd(BuddyStatus.findDndType(sm.getDndTypeKey()));
            // The status row's DND value is only updated for the signed-in user's own contact. It
            // also needs status to be non-null, which only happens when the same message carries a
            // current status id.
            if(getUserId().longValue() == App.getInstance().getAuth().getMyUserId() && status != null) {
                status.setDnd(ext.getStatus_dnd());
                status.update();
                Log.d(TAG, "my Dnd = " + status.getDnd());
            }
        }
        if(sm.getFirstName() != null) {
            firstName = sm.getFirstName();
        }
        if(sm.getImDomain() != null) {
            imDomain = sm.getImDomain();
        }
        if(sm.getImUserName() != null) {
            imUserName = sm.getImUserName();
        }

        // The default extension fields and the cached defaultExt are all switched to the message's
        // extension together, so getDefaultExt needs no new load.
        if(sm.isDefault() != null && sm.isDefault() && ext != null) {
            defaultExtId = ext.getExtId();
            defaultExtNumber = ext.getExtNumber();
            defaultExt = ext;
        }
        if(sm.isFollowMe() != null && ext != null) {
            ext.setStatus_isFollowMe(sm.isFollowMe());
        }
        if(sm.isOpPanelShowConference() != null && ext != null) {
            ext.setIsOpPanelShowConference(sm.isOpPanelShowConference());
        }
        if(sm.isVoicemailEnable() != null && ext != null) {
            ext.setIsVoicemailEnable(sm.isVoicemailEnable());
        }
        if(sm.getLastName() != null) {
            lastName = sm.getLastName();
        }
        if(sm.getMailBox() != null && ext != null) {
            ext.setMailBox(sm.getMailBox());
        }
        if(sm.getMeNumber() != null && ext != null) {
            ext.setStatus_followMeNumber(sm.getMeNumber());
        }
        if(sm.getName() != null) {
            name = sm.getName();
        }
        if(sm.isOpPanelShowExtension() != null && ext != null){
            ext.setIsOpPanelShowExtension(sm.isOpPanelShowExtension());
        }
        if(sm.getPhoneStatus() != null && ext != null){
            // The phone status is stored as the ordinal of the enum constant whose jsonValue
            // matches. If nothing matches, the extension keeps its previous phone status.
            for(BuddyExtension.PHONE_STATUS p : BuddyExtension.PHONE_STATUS.values()) {
                if(p.jsonValue.equals(sm.getPhoneStatus().jsonValue)){
                    ext.setPhoneStatusId(p.ordinal());
                    break;
                }
            }
        }

        if(sm.getVoicemailNew() != null && ext != null) {
            ext.setVoiceMailNew(sm.getVoicemailNew());
        }
        if(sm.getVoiceMailOld() != null && ext != null) {
            ext.setVoiceMailOld(sm.getVoiceMailOld());
        }
        // The extension is saved before the contact. If update then throws because this contact is
        // detached, the extension changes are already persisted.
        if(ext != null) {
            ext.update();
        }
        update();
        return true;
    }

    /**
     * Builds one extension from a server row and merges the row's user fields into a shared
     * contact. Rows lacking any of id, user_id or ext return null and leave both containers
     * untouched. Several rows for one user reuse the contact from ecContainerMap, so later rows
     * overwrite earlier values. Nothing is written to the database here.
     */
    public static BuddyExtension createExtensionFromJson(JSONObject jObj,
                                                         Map<Long, BuddyExtensionContact> ecContainerMap,
                                                         List<BuddyExtension> extContainerList)
            throws JSONException {

        BuddyStatus status;
        BuddyExtension ext = null;
        BuddyExtensionContact ec;
        DaoSession daoSession = App.getInstance().getDaoSession();
        if(jObj.has("id") && jObj.has("user_id") && jObj.has("ext")) {
            long extId = jObj.getLong("id");
            long userId = jObj.getLong("user_id");
            String extNumber = jObj.getString("ext");
            ext = new BuddyExtension(Long.valueOf(extId));
            ext.setExtNumber(extNumber);
            ext.setUserId(userId);
            // A user seen in an earlier row keeps the same contact object; a new user gets a
            // contact holding only its id.
            ec = ecContainerMap.get(ext.getUserId());
            if(ec == null) {
                ec = new BuddyExtensionContact(Long.valueOf(ext.getUserId()));
            }
            if(!jObj.isNull("avatar_url")){
                ec.setAvatarUrl(jObj.getString("avatar_url"));
            }
            if(!jObj.isNull("avatar_timestamp")){
                ec.setAvatarTimeStamp(jObj.getString("avatar_timestamp"));
            }
            if(!jObj.isNull("im_domain")) {
                ec.setImDomain(jObj.getString("im_domain"));
            }
            if(!jObj.isNull("im_username")) {
                ec.setImUserName(jObj.getString("im_username"));
            }
            if(!jObj.isNull("avatar_thumbnail_url")) {
                    ec.setThumbnailUrl(jObj.getString("avatar_thumbnail_url"));
                }
            if(!jObj.isNull("name")) {
                    ec.setName(jObj.getString("name"));
                }
            // A default row sets only the contact's default extension id. defaultExtNumber and the
            // cached default extension are not touched here.
            if(!jObj.isNull("is_default")){
                ext.setIsDefault(jObj.getBoolean("is_default"));
                if(ext.getIsDefault()) {
                    ec.setDefaultExtId(ext.getExtId());
                }
            }
            if(!jObj.isNull("phone_status")) {
                for(BuddyExtension.PHONE_STATUS p : BuddyExtension.PHONE_STATUS.values()) {
                    // The row's text is matched against each constant's jsonValue and the ordinal
                    // is stored. An unknown value leaves the phone status unset.
                    if(p.jsonValue.equals(jObj.getString("phone_status"))){
                        ext.setPhoneStatusId(p.ordinal());
                        break;
                    }
                }
            }
            if(!jObj.isNull("current_status_timestamp")){
                ext.setCurrentStatusTimeStamp(jObj.getString("current_status_timestamp"));
            }
            if(!jObj.isNull("op_panel_show_extension")) {
                ext.setIsOpPanelShowExtension(jObj.getBoolean("op_panel_show_extension"));
            }
            if(!jObj.isNull("conf")) {
                ext.setConferenceNumber(jObj.getString("conf"));
            }
            if(!jObj.isNull("op_panel_show_conference")) {
                ext.setIsOpPanelShowConference(jObj.getBoolean("op_panel_show_conference"));
            }
            // A row without a status id gets a new unsaved status with no id, so the row's other
            // status values are still copied into the extension.
            status = new BuddyStatus();
            // A known status row is reused, with the row's values written over it in memory. An
            // unknown id gets a new status holding only that id, so its title and flags come
            // through as null.
            if(!jObj.isNull("current_status_id")) {
                long statusId = jObj.getLong("current_status_id");
                status = daoSession.getBuddyStatusDao().load(statusId);
                if(status == null) {
                    status = new BuddyStatus(Long.valueOf(statusId));
                }
            }
            // Every path above leaves status non-null here.
            if(status != null) {
                if(!jObj.isNull("current_status")) {
                    status.setStatus(jObj.getString("current_status"));
                }
                if(!jObj.isNull("current_status_message")) {
                    status.setMessage(jObj.getString("current_status_message"));
                }
                if(!jObj.isNull("dnd")) {
                    status.setDnd(BuddyStatus.findDndType(jObj.getString("dnd")));
                }
                if(!jObj.isNull("cfnum")) {
                    status.setCfNumber(jObj.getString("cfnum"));
                }
                if(!jObj.isNull("cf")) {
                    status.setCf(BuddyStatus.findCfType(jObj.getString("cf")));
                }
                if(!jObj.isNull("me_number")) {
                    status.setFollowMeNumber(jObj.getString("me_number"));
                }
                if(!jObj.isNull("followme")) {
                    status.setIsFollowMe(jObj.getBoolean("followme"));
                }
            }
            // Every status value is copied into the extension's own status columns, so the
            // extension carries its status without a separate status row.
            ext.setStatus_statusId(status.getStatusId());
            ext.setStatus_baseStatusId(status.getBaseStatusId());
            ext.setStatus_isDefaultAwayStatus(status.getIsDefaultAwayStatus());
            ext.setStatus_isFollowMe(status.getIsFollowMe());
            ext.setStatus_isDefaultOnlineStatus(status.getIsDefaultOnlineStatus());
            ext.setStatus_isDefaultDndStatus(status.getIsDefaultDndStatus());
            ext.setStatus_isVisible(status.getIsVisible());
            ext.setStatus_isDefaultXaStatus(status.getIsDefaultXaStatus());
            ext.setStatus_isDefaultOfflineStatus(status.getIsDefaultOfflineStatus());
            ext.setStatus_timerSecond(status.getTimerSecond());
            // A missing title is stored as an empty string instead of null.
            ext.setStatus_title(status.getTitle()== null ? "" : status.getTitle());
            ext.setStatus_message(status.getMessage());
            ext.setStatus_timerType(status.getTimerType());
            ext.setStatus_dnd(status.getDnd());
            ext.setStatus_cf(status.getCf());
            ext.setStatus_cfNumber(status.getCfNumber());
            ext.setStatus_status(status.getStatus());
            ext.setStatus_followMeNumber(status.getFollowMeNumber());

            // The contact is registered under its user id only after all fields are filled. Both
            // containers receive an entry only for rows that pass the id, user_id and ext check.
            ecContainerMap.put(ec.getUserId(), ec);
            extContainerList.add(ext);
        }
        return ext;
    }
}
