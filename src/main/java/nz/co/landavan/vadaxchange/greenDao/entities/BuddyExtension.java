/*
 * Stores one phone extension row through greenDAO, as a flat set of nullable columns that includes
 * a copy of the extension's current status, and exposes it as a BuddyContact.BuddyEntry. A
 * DaoSession has to be attached with __setDaoSession before the to-one contact can be loaded or
 * before delete, update or refresh will run; without it those calls throw DaoException. The linked
 * BuddyExtensionContact is found by userId and cached together with the key it was loaded for, so
 * a changed userId is noticed and the contact reloaded. Helper getters turn the raw status strings
 * and the phone status index into a do-not-disturb flag, a call-forward flag and a PHONE_STATUS
 * value.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

/**
 * As an entry it shows a fixed label, uses the extension number as its URI and uses extId as its
 * id.
 */
public class BuddyExtension extends BuddyContact.BuddyEntry {

    /**
     * Boxed primary key, so it can be null before a row id is assigned; getEntryId unboxes it.
     */
    private Long extId;
    private String extNumber;
    /**
     * Primitive foreign key to BuddyExtensionContact, 0 until set; getBuddyExtensionContact loads
     * by it and setBuddyExtensionContact overwrites it.
     */
    private long userId;
    private Boolean isDefault;
    /**
     * Used as an index into PHONE_STATUS.values() by getPhoneStatus, so the useful values are 0 to
     * 3.
     */
    private Integer phoneStatusId;
    private String currentStatusTimeStamp;
    private Boolean isOpPanelShowExtension;
    private Boolean isVoicemailEnable;
    private Integer voiceMailNew;
    private Integer voiceMailOld;
    private String mailBox;
    private Boolean isOpPanelShowConference;
    private String conferenceNumber;
    /**
     * The status_ fields hold the extension's status in the same row; getStatus_isDnd and
     * getStatus_isCf read status_dnd and status_cf.
     */
    private Long status_statusId;
    private Long status_baseStatusId;
    private Boolean status_isDefaultAwayStatus;
    private Boolean status_isFollowMe;
    private Boolean status_isDefaultOnlineStatus;
    private Boolean status_isDefaultDndStatus;
    private Boolean status_isVisible;
    private Boolean status_isDefaultXaStatus;
    private Boolean status_isDefaultOfflineStatus;
    private Long status_timerSecond;
    private String status_title;
    private String status_message;
    private String status_timerType;
    private String status_dnd;
    private String status_cf;
    private String status_cfNumber;
    private String status_status;
    private String status_followMeNumber;

    /** used to resolve relations */
    private transient DaoSession daoSession;
    
    /** used for active entity operations */
    private transient BuddyExtensionDao myDao;

    /**
     * Cached contact, and the userId it was loaded for; when the two keys differ the getter
     * reloads.
     */
    private BuddyExtensionContact buddyExtensionContact;
    private Long buddyExtensionContact__resolvedKey;

    
    /**
     * Declaration order matters, because getPhoneStatus picks a constant by position: 0 is IDLE, 1
     * RINGING, 2 CALL, 3 CALL_RINGING. Inserting or moving a constant changes what every stored
     * phoneStatusId means.
     */
    public enum PHONE_STATUS{
    	IDLE("IDLE"), RINGING("RINGING"),CALL("CALL"), CALL_RINGING("CALL+RINGING");
    	
    	/**
    	 * Text form of the status; it matches the constant name except for CALL_RINGING, whose
    	 * text is "CALL+RINGING".
    	 */
    	public final String jsonValue;
    	private PHONE_STATUS(String jsonValue){
    		this.jsonValue = jsonValue;
    	}
    	
    }

    /**
     * Leaves every field at its default: userId is 0 and the boxed fields are null.
     */
    public BuddyExtension() {
    }

    public BuddyExtension(Long extId) {
        this.extId = extId;
    }

    /**
     * Sets every persisted column; daoSession, myDao and the cached contact stay null until a
     * session is attached or the contact is resolved.
     */
    public BuddyExtension(Long extId, String extNumber, long userId, Boolean isDefault, Integer phoneStatusId, String currentStatusTimeStamp, Boolean isOpPanelShowExtension, Boolean isVoicemailEnable, Integer voiceMailNew, Integer voiceMailOld, String mailBox, Boolean isOpPanelShowConference, String conferenceNumber, Long status_statusId, Long status_baseStatusId, Boolean status_isDefaultAwayStatus, Boolean status_isFollowMe, Boolean status_isDefaultOnlineStatus, Boolean status_isDefaultDndStatus, Boolean status_isVisible, Boolean status_isDefaultXaStatus, Boolean status_isDefaultOfflineStatus, Long status_timerSecond, String status_title, String status_message, String status_timerType, String status_dnd, String status_cf, String status_cfNumber, String status_status, String status_followMeNumber) {
        this.extId = extId;
        this.extNumber = extNumber;
        this.userId = userId;
        this.isDefault = isDefault;
        this.phoneStatusId = phoneStatusId;
        this.currentStatusTimeStamp = currentStatusTimeStamp;
        this.isOpPanelShowExtension = isOpPanelShowExtension;
        this.isVoicemailEnable = isVoicemailEnable;
        this.voiceMailNew = voiceMailNew;
        this.voiceMailOld = voiceMailOld;
        this.mailBox = mailBox;
        this.isOpPanelShowConference = isOpPanelShowConference;
        this.conferenceNumber = conferenceNumber;
        this.status_statusId = status_statusId;
        this.status_baseStatusId = status_baseStatusId;
        this.status_isDefaultAwayStatus = status_isDefaultAwayStatus;
        this.status_isFollowMe = status_isFollowMe;
        this.status_isDefaultOnlineStatus = status_isDefaultOnlineStatus;
        this.status_isDefaultDndStatus = status_isDefaultDndStatus;
        this.status_isVisible = status_isVisible;
        this.status_isDefaultXaStatus = status_isDefaultXaStatus;
        this.status_isDefaultOfflineStatus = status_isDefaultOfflineStatus;
        this.status_timerSecond = status_timerSecond;
        this.status_title = status_title;
        this.status_message = status_message;
        this.status_timerType = status_timerType;
        this.status_dnd = status_dnd;
        this.status_cf = status_cf;
        this.status_cfNumber = status_cfNumber;
        this.status_status = status_status;
        this.status_followMeNumber = status_followMeNumber;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw afterwards.
        myDao = daoSession != null ? daoSession.getBuddyExtensionDao() : null;
    }

    public Long getExtId() {
        return extId;
    }

    public void setExtId(Long extId) {
        this.extId = extId;
    }

    public String getExtNumber() {
        return extNumber;
    }

    public void setExtNumber(String extNumber) {
        this.extNumber = extNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getPhoneStatusId() {
        return phoneStatusId;
    }

    public void setPhoneStatusId(Integer phoneStatusId) {
        this.phoneStatusId = phoneStatusId;
    }

    public String getCurrentStatusTimeStamp() {
        return currentStatusTimeStamp;
    }

    public void setCurrentStatusTimeStamp(String currentStatusTimeStamp) {
        this.currentStatusTimeStamp = currentStatusTimeStamp;
    }

    public Boolean getIsOpPanelShowExtension() {
        return isOpPanelShowExtension;
    }

    public void setIsOpPanelShowExtension(Boolean isOpPanelShowExtension) {
        this.isOpPanelShowExtension = isOpPanelShowExtension;
    }

    public Boolean getIsVoicemailEnable() {
        return isVoicemailEnable;
    }

    public void setIsVoicemailEnable(Boolean isVoicemailEnable) {
        this.isVoicemailEnable = isVoicemailEnable;
    }

    public Integer getVoiceMailNew() {
        return voiceMailNew;
    }

    public void setVoiceMailNew(Integer voiceMailNew) {
        this.voiceMailNew = voiceMailNew;
    }

    public Integer getVoiceMailOld() {
        return voiceMailOld;
    }

    public void setVoiceMailOld(Integer voiceMailOld) {
        this.voiceMailOld = voiceMailOld;
    }

    public String getMailBox() {
        return mailBox;
    }

    public void setMailBox(String mailBox) {
        this.mailBox = mailBox;
    }

    public Boolean getIsOpPanelShowConference() {
        return isOpPanelShowConference;
    }

    public void setIsOpPanelShowConference(Boolean isOpPanelShowConference) {
        this.isOpPanelShowConference = isOpPanelShowConference;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public Long getStatus_statusId() {
        return status_statusId;
    }

    public void setStatus_statusId(Long status_statusId) {
        this.status_statusId = status_statusId;
    }

    public Long getStatus_baseStatusId() {
        return status_baseStatusId;
    }

    public void setStatus_baseStatusId(Long status_baseStatusId) {
        this.status_baseStatusId = status_baseStatusId;
    }

    public Boolean getStatus_isDefaultAwayStatus() {
        return status_isDefaultAwayStatus;
    }

    public void setStatus_isDefaultAwayStatus(Boolean status_isDefaultAwayStatus) {
        this.status_isDefaultAwayStatus = status_isDefaultAwayStatus;
    }

    public Boolean getStatus_isFollowMe() {
        return status_isFollowMe;
    }

    public void setStatus_isFollowMe(Boolean status_isFollowMe) {
        this.status_isFollowMe = status_isFollowMe;
    }

    public Boolean getStatus_isDefaultOnlineStatus() {
        return status_isDefaultOnlineStatus;
    }

    public void setStatus_isDefaultOnlineStatus(Boolean status_isDefaultOnlineStatus) {
        this.status_isDefaultOnlineStatus = status_isDefaultOnlineStatus;
    }

    public Boolean getStatus_isDefaultDndStatus() {
        return status_isDefaultDndStatus;
    }

    public void setStatus_isDefaultDndStatus(Boolean status_isDefaultDndStatus) {
        this.status_isDefaultDndStatus = status_isDefaultDndStatus;
    }

    public Boolean getStatus_isVisible() {
        return status_isVisible;
    }

    public void setStatus_isVisible(Boolean status_isVisible) {
        this.status_isVisible = status_isVisible;
    }

    public Boolean getStatus_isDefaultXaStatus() {
        return status_isDefaultXaStatus;
    }

    public void setStatus_isDefaultXaStatus(Boolean status_isDefaultXaStatus) {
        this.status_isDefaultXaStatus = status_isDefaultXaStatus;
    }

    public Boolean getStatus_isDefaultOfflineStatus() {
        return status_isDefaultOfflineStatus;
    }

    public void setStatus_isDefaultOfflineStatus(Boolean status_isDefaultOfflineStatus) {
        this.status_isDefaultOfflineStatus = status_isDefaultOfflineStatus;
    }

    public Long getStatus_timerSecond() {
        return status_timerSecond;
    }

    public void setStatus_timerSecond(Long status_timerSecond) {
        this.status_timerSecond = status_timerSecond;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getStatus_message() {
        return status_message;
    }

    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    public String getStatus_timerType() {
        return status_timerType;
    }

    public void setStatus_timerType(String status_timerType) {
        this.status_timerType = status_timerType;
    }

    public String getStatus_dnd() {
        return status_dnd;
    }

    public void setStatus_dnd(String status_dnd) {
        this.status_dnd = status_dnd;
    }

    public String getStatus_cf() {
        return status_cf;
    }

    public void setStatus_cf(String status_cf) {
        this.status_cf = status_cf;
    }

    public String getStatus_cfNumber() {
        return status_cfNumber;
    }

    public void setStatus_cfNumber(String status_cfNumber) {
        this.status_cfNumber = status_cfNumber;
    }

    public String getStatus_status() {
        return status_status;
    }

    public void setStatus_status(String status_status) {
        this.status_status = status_status;
    }

    public String getStatus_followMeNumber() {
        return status_followMeNumber;
    }

    public void setStatus_followMeNumber(String status_followMeNumber) {
        this.status_followMeNumber = status_followMeNumber;
    }

    /** To-one relationship, resolved on first access. */
    public BuddyExtensionContact getBuddyExtensionContact() {
        // The key is read again on every call, so after setUserId changes it the cache no longer
        // matches. For example, if the cached key is 5 and userId is now 7, the next call runs
        // load(7).
        long __key = this.userId;
        if (buddyExtensionContact__resolvedKey == null || !buddyExtensionContact__resolvedKey.equals(__key)) {
            // The session is only needed when a reload is due; a contact already cached for the
            // current userId is returned even if the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyExtensionContactDao targetDao = daoSession.getBuddyExtensionContactDao();
            // The load runs outside the lock, and only the two assignments are synchronized, so
            // the object and its key always change together. If load returns null, that null is
            // cached with the key and later calls return it without querying again.
            BuddyExtensionContact buddyExtensionContactNew = targetDao.load(__key);
            synchronized (this) {
                buddyExtensionContact = buddyExtensionContactNew;
            	buddyExtensionContact__resolvedKey = __key;
            }
        }
        return buddyExtensionContact;
    }

    public void setBuddyExtensionContact(BuddyExtensionContact buddyExtensionContact) {
        // A null contact is refused because userId is a primitive column and cannot be cleared.
        if (buddyExtensionContact == null) {
            throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.buddyExtensionContact = buddyExtensionContact;
            // The foreign key is taken from the new contact and the resolved key is set to match,
            // so the next getBuddyExtensionContact returns this object without a database load.
            userId = buddyExtensionContact.getUserId();
            buddyExtensionContact__resolvedKey = userId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Each active-entity method first checks that a session was attached, then hands the whole
        // entity to its DAO.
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
    
    
    
    @Override
    public String toString() {
    	 // The row of asterisks has no line break after it, so the output starts as
    	 // "***************extId = ...". Each field then follows as a name and value on its own
    	 // line, and null fields print as null.
    	 StringBuffer sb = new StringBuffer("***************");
    	 sb.append("extId = " + extId + "\n");    	 
    	 sb.append("extNumber = " + extNumber + "\n");    	 
    	 sb.append("userId = " + userId + "\n");    	 
    	 sb.append("isDefault = " + isDefault + "\n");    	 
    	 sb.append("phoneStatusId = " + phoneStatusId + "\n");    	 
    	 sb.append("currentStatusTimeStamp = " + currentStatusTimeStamp + "\n");    	 
    	 sb.append("isOpPanelShowExtension = " + isOpPanelShowExtension + "\n");    	 
    	 sb.append("isVoicemailEnable = " + isVoicemailEnable + "\n");    	 
    	 sb.append("voiceMailNew = " + voiceMailNew + "\n");    	 
    	 sb.append("voiceMailOld = " + voiceMailOld + "\n");    	 
    	 sb.append("mailBox = " + mailBox + "\n");    	 
    	 sb.append("isOpPanelShowConference = " + isOpPanelShowConference + "\n");    	 
    	 sb.append("conferenceNumber = " + conferenceNumber + "\n");    	 
    	 sb.append("status_statusId = " + status_statusId + "\n");    	 
    	 sb.append("status_baseStatusId = " + status_baseStatusId + "\n");    	 
    	 sb.append("status_isDefaultAwayStatus = " + status_isDefaultAwayStatus + "\n");
    	 sb.append("status_isFollowMe = " + status_isFollowMe + "\n");    	 
    	 sb.append("status_isDefaultOnlineStatus = " + status_isDefaultOnlineStatus + "\n");
    	 sb.append("status_isDefaultDndStatus = " + status_isDefaultDndStatus + "\n");    	 
    	 sb.append("status_isVisible = " + status_isVisible + "\n");    	 
    	 sb.append("status_isDefaultXaStatus = " + status_isDefaultXaStatus + "\n");    	 
    	 sb.append("status_isDefaultOfflineStatus = " + status_isDefaultOfflineStatus + "\n");
    	 sb.append("status_timerSecond = " + status_timerSecond + "\n");    	 
    	 sb.append("status_title = " + status_title + "\n");    	 
    	 sb.append("status_message = " + status_message + "\n");    	 
    	 sb.append("status_timerType = " + status_timerType + "\n");    	 
    	 sb.append("status_dnd = " + status_dnd + "\n");    	 
    	 sb.append("status_cf = " + status_cf + "\n");    	 
    	 sb.append("status_cfNumber = " + status_cfNumber + "\n");    	 
    	 sb.append("status_status = " + status_status + "\n");    	 
    	 sb.append("status_followMeNumber = " + status_followMeNumber + "\n");    	 
    	 return sb.toString();
    }

    /** returns true if the status_dnd field indicates that the Do not disturb option is active for this extension. */
    public boolean getStatus_isDnd(){    	
    	// Returns false when status_dnd is null or equals "off" in any letter case; any other
    	// value counts as active. For example, "OFF" gives false and "on" gives true.
    	return getStatus_dnd()!= null && !getStatus_dnd().toLowerCase().equals( "off");
    }
    
    /** returns true if the status_cf field indicates that the extension has call forwarding active.*/
    public boolean getStatus_isCf(){
    	// Uses the same rule on status_cf: null or "off" in any case means forwarding is off, and
    	// any other text means it is on.
    	return getStatus_cf() != null && !getStatus_cf().toLowerCase().equals("off");
    }
    
    
        
    /** Grabs the Phone status Id field and converts it to the equivalent enum. */
    public PHONE_STATUS getPhoneStatus(){
    	// The Integer is unboxed and used as an array index. For example, 2 gives CALL, a null id
    	// throws NullPointerException, and 4 or a negative id throws
    	// ArrayIndexOutOfBoundsException.
    	return PHONE_STATUS.values()[getPhoneStatusId()];
    }	
    
    
   
	@Override
	public String getEntryName() {
		// Always the same label, whatever the extension's number or status.
		return "Ext.";
	}

	@Override
	public String getEntryUri() {
		// The extension number is the entry's address and is null if extNumber was never set.
		return this.getExtNumber();
	}
	
	@Override
	public long getEntryId() {
		// Auto-unboxes extId, so calling this before the entity has an id throws
		// NullPointerException.
		return this.extId;
	}
	
}
