package nz.co.landavan.vadaxchange.greenDao.entities;

import de.greenrobot.dao.DaoException;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyContactNumberDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

/**
 * Phone number entry. localId links it to its BuddyPhoneContact, and typeId selects a
 * CONTACT_NUMBER_TYPE through getType.
 */
public class BuddyContactNumber extends BuddyContact.BuddyEntry {

    private Long _id;
    private String number;
    private long localId;
    private int typeId;

    
    
    /** used to resolve relations */
    private transient DaoSession daoSession;
    
    /** used for active entity operations */
    private transient BuddyContactNumberDao myDao;

    private BuddyPhoneContact buddyPhoneContact;
    /**
     * The localId value that buddyPhoneContact was loaded for. It is null until the relation is
     * first resolved.
     */
    private Long buddyPhoneContact__resolvedKey;

    /** Class used to define the different values that the number type can have. */
    public enum CONTACT_NUMBER_TYPE{
    	
    	/**
    	 * getType looks constants up by typeId, not by ordinal, so ids may have gaps. When two
    	 * constants share an id, the one declared later wins.
    	 */
    	TYPE_CUSTOM(  "CUSTOM",           0)
    	,TYPE_HOME(     "HOME",             1)
    	,TYPE_MOBILE(   "MOBILE",     2)
    	,TYPE_WORK(       "WORK",             3)
    	,TYPE_OTHER(    "OTHER",            7)
    	,TYPE_CALLBACK("CALLBACK",             8)
    	,TYPE_CAR(        "CAR",              9)
    	,TYPE_COMPANY_MAIN("COMPANY MAIN",  10)
    	,TYPE_MAIN(       "MAIN",             12)
    	,TYPE_TELEX(      "TELEX",            15)
    	,TYPE_TTY_TDD(   "TTY/TDD",        16)
    	,TYPE_WORK_MOBILE( "MOBILE",   2) //same as  TYPE_MOBILE
    	,TYPE_UNKNOWN(	"UNKNOWN",	-999);
    	
    	public String display;        
    	public final int typeId;        
    	
    	
    	CONTACT_NUMBER_TYPE(String display, int typeId) {
    	     this.display 	= display;
    	     this.typeId= typeId;
    	}
    	
    	
    	/** Setter method exposed so that the display name for this phone number can be changed at runtime.*/
    	public void setDisplay(String display){
    		// Each enum constant is a single shared instance. Changing its display changes the
    		// name shown for every number of this type across the app.
    		this.display= display;
    	}
    };

    private transient CONTACT_NUMBER_TYPE type;
    /** The label the user typed for a custom number, shown instead of the type's display. */
    private transient String customDisplay;
    

    public BuddyContactNumber() {
    }

    public BuddyContactNumber(Long _id) {
        this._id = _id;
    }

    public BuddyContactNumber(Long _id, long localId,      String number,    int typeId   ) {
        this._id = _id;
        this.localId = localId;
        this.number = number;
        this.typeId = typeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. After that, delete, update, refresh and the to-one
        // getter throw DaoException.
        myDao = daoSession != null ? daoSession.getBuddyContactNumberDao() : null;
    }

    
     
    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getLocalId() {
        return localId;
    }

    /**
     * Changing localId makes the next getBuddyPhoneContact call load the contact for the new key.
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
        this.type = null;
    }

    public void setCustomDisplay(String customDisplay) {
        this.customDisplay = customDisplay;
    }

    /** To-one relationship, resolved on first access. */
    public BuddyPhoneContact getBuddyPhoneContact() {
        long __key = this.localId;
        // The contact is reloaded whenever localId differs from the key last resolved.
        if (buddyPhoneContact__resolvedKey == null || !buddyPhoneContact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyPhoneContactDao targetDao = daoSession.getBuddyPhoneContactDao();
            // The load runs outside the lock. Only the object and its key are assigned together
            // under it, so the two always stay paired.
            BuddyPhoneContact buddyPhoneContactNew = targetDao.load(__key);
            synchronized (this) {
                buddyPhoneContact = buddyPhoneContactNew;
            	buddyPhoneContact__resolvedKey = __key;
            }
        }
        return buddyPhoneContact;
    }

    public void setBuddyPhoneContact(BuddyPhoneContact buddyPhoneContact) {
        if (buddyPhoneContact == null) {
            throw new DaoException("To-one property 'localId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.buddyPhoneContact = buddyPhoneContact;
            // The target's key is copied into localId, so the foreign key and the cached relation
            // agree without a reload.
            localId = buddyPhoneContact.getLocalId();
            buddyPhoneContact__resolvedKey = localId;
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

     
    public CONTACT_NUMBER_TYPE getType(){
    	// The result is kept in the transient type field after the first call and is not
    	// persisted.
    	if (type == null){
    		for(CONTACT_NUMBER_TYPE cnt : CONTACT_NUMBER_TYPE.values() ){
    			if (cnt.typeId == this.typeId){
    				//then we have found the type.
    				type = cnt;
    			}
    		}
    	}
    	//finally if the type is still unknown then just create the type as unknown.
    	if (type == null){
    		// An id with no matching constant, for example 5, resolves to TYPE_UNKNOWN (-999,
    		// "UNKNOWN").
    		type = CONTACT_NUMBER_TYPE.TYPE_UNKNOWN;
    	}
    	return type;
    	
    }

	@Override
	public String getEntryName() {
		return customDisplay != null ? customDisplay : getType().display;
	}

	@Override
	public String getEntryUri() {
		return this.getNumber();
	}


	@Override
	public long getEntryId() {
		// This unboxes _id, so an entity that has no _id yet throws NullPointerException here.
		return this.get_id();
	}


}
