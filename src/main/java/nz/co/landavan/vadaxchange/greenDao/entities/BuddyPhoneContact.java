/*
 * A greenDAO entity for one device phone contact, whose phone numbers are a lazily queried to-many
 * relation of BuddyContactNumber rows keyed by localId. loadDetails reads the contact's data rows
 * from the Android contacts provider. It appends a BuddyContactNumber to that relation list for
 * each phone row and records a thumbnail URI, either the provider's own or a cache file written
 * from the photo blob. The BuddyContact overrides then read this state: getContactNumber picks a
 * default number, getEntries exposes the numbers and getContactPhoto decodes the thumbnail once.
 * Because loadDetails and the number getters go through getContactNumbers, __setDaoSession must
 * have attached a session first or they throw DaoException.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyContactNumberDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.util.PhoneNumberFormater;

/**
 * Represents a phone contact.
 */
public class BuddyPhoneContact extends BuddyContact {

    public static final int MAX_INIT_ROW_COUNT = 999;
    /**
     * A selection clause with one placeholder, bound to the contact id. "==" is SQLite equality,
     * so a localId of 42 selects rows whose CONTACT_ID is "42".
     */
    private static final String SELECTION = ContactsContract.Data.CONTACT_ID + "==? ";

    /**
     * The primary key of this entity, also used as the provider CONTACT_ID in loadDetails, as the
     * key for the number query and as the suffix of the cached thumbnail file name.
     */
    private Long localId;
    private String displayName;
    private String contentUri;
    private String photoThumbnailUri;
    /**
     * Set true by loadDetails once every row is handled or when the contact has no rows; it stays
     * unchanged if the cursor is null or a row throws.
     */
    private boolean isDetailLoaded;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddyPhoneContactDao myDao;

    /**
     * The cached relation list, where null means not yet queried; resetContactNumbers returns it
     * to null.
     */
    private List<BuddyContactNumber> contactNumbers;
    /**
     * The decoded thumbnail, kept only in memory so that later calls to getContactPhoto skip
     * decoding.
     */
    private transient  Bitmap thumbnailBm;

    public BuddyPhoneContact() {
    }

    public BuddyPhoneContact(Long localId) {
        this.localId = localId;
    }

    public BuddyPhoneContact(Long localId, String displayName, String contentUri, String photoThumbnailUri, boolean isDetailLoaded) {
        this.localId = localId;
        this.displayName = displayName;
        this.contentUri = contentUri;
        this.photoThumbnailUri = photoThumbnailUri;
        this.isDetailLoaded = isDetailLoaded;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getBuddyPhoneContactDao() : null;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri) {
        this.photoThumbnailUri = photoThumbnailUri;
    }

    public boolean getIsDetailLoaded() {
        return isDetailLoaded;
    }

    public void setIsDetailLoaded(boolean isDetailLoaded) {
        this.isDetailLoaded = isDetailLoaded;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BuddyContactNumber> getContactNumbers() {
        if (contactNumbers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyContactNumberDao targetDao = daoSession.getBuddyContactNumberDao();
            // The query runs outside the lock, so two threads can both query; the inner null check
            // keeps only the first list assigned.
            List<BuddyContactNumber> contactNumbersNew = targetDao._queryBuddyPhoneContact_ContactNumbers(localId);
            synchronized (this) {
                if(contactNumbers == null) {
                    contactNumbers = contactNumbersNew;
                }
            }
        }
        return contactNumbers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContactNumbers() {
        // Numbers appended by loadDetails live only in this list, so after a reset the next get
        // returns only what the DAO has stored.
        contactNumbers = null;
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

    /**
     * Load contact entities contained in this Contact
     * @param contentResolver
     */
    public void loadDetails(ContentResolver contentResolver){
        // String concatenation turns a null localId into "null", which no contact id matches.
        String[] contactIdArr = new String[]{""+getLocalId()};
        // query all data rows of this contact
        Cursor c= contentResolver.query(ContactsContract.Data.CONTENT_URI, null, SELECTION, contactIdArr, null);
        if(c != null){
            int count = c.getCount();
            // A contact with no data rows still counts as loaded.
            if(count == 0){
                setIsDetailLoaded(true);
                c.close();
            } else {
                try {
                    c.moveToFirst();
                    while( !c.isAfterLast()) {
                        String mimeType = c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                        // Phone.NUMBER, TYPE and LABEL name generic data columns, so they are read
                        // only after the MIME type confirms a phone row.
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            String phoneNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int phoneTypeInt = c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                            // Null or blank numbers are skipped.
                            if(phoneNumber != null && phoneNumber.trim().length() > 0){
                                // Provider type ids are matched against typeId, which is also the
                                // stored value that getType looks up. A number whose type matches no
                                // constant is dropped, and break keeps only the first match.
                                for(BuddyContactNumber.CONTACT_NUMBER_TYPE pt: BuddyContactNumber.CONTACT_NUMBER_TYPE.values()){
                                    if(pt.typeId == phoneTypeInt){
                                        BuddyContactNumber contactNumber = new BuddyContactNumber();
                                        contactNumber.setLocalId(getLocalId());
                                        contactNumber.setTypeId(pt.typeId);
                                        contactNumber.setNumber(PhoneNumberFormater.format(phoneNumber));
                                        // Each call appends to the current list, so calling
                                        // loadDetails again without resetContactNumbers adds the
                                        // same numbers a second time.
                                        getContactNumbers().add(contactNumber);
                                        // The user-entered LABEL column is read only for the
                                        // custom type.
                                        if(contactNumber.getType() == BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_CUSTOM) {
                                            String customDisplay = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                                            contactNumber.setCustomDisplay(customDisplay);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A row matches at most one of the two MIME types, so it adds either a
                        // number or a thumbnail, never both.
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                            try{
                                // The column is looked up by literal name; when the cursor lacks
                                // it, getColumnIndexOrThrow throws IllegalArgumentException and
                                // the catch falls back to a cached file built from the photo blob.
                                String uri = c.getString(c.getColumnIndexOrThrow("photo_thumb_uri"));
                                setPhotoThumbnailUri(uri);
                            } catch(IllegalArgumentException ie){
                                //Look for cache
                                File cacheDir = App.getInstance().getCacheDir();
                                // The cache file name is fixed per contact, for example
                                // "BuddyPhoneContact_42", so once written it is reused on later
                                // loads.
                                File bmFile = new File(cacheDir, BuddyPhoneContact.class.getSimpleName()+ "_" + getLocalId());
                                if(bmFile.exists()){
                                    setPhotoThumbnailUri("file://" + bmFile.getAbsolutePath());
                                } else {
                                    // A null blob means no photo data, and the thumbnail URI is
                                    // then left as it was.
                                    byte[] thumbData = c.getBlob(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO));
                                    if(thumbData != null){
                                        FileOutputStream fos = null;
                                        try {
                                            fos = new FileOutputStream(bmFile);
                                            fos.write(thumbData, 0, thumbData.length);
                                            fos.flush();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A partially written file is deleted so the exists
                                            // check above does not reuse it later.
                                            bmFile.delete();
                                        } finally {
                                            // The thumbnail URI is set only after the stream closes
                                            // without error and the whole file was written.
                                            if(fos != null){
                                                try {
                                                    fos.close();
                                                    // When the write failed and the file was deleted,
                                                    // exists is false and no URI is set. If the file
                                                    // could not be opened, fos is null and this block is
                                                    // skipped.
                                                    if(bmFile.exists()) {
                                                        setPhotoThumbnailUri("file://" + bmFile.getAbsolutePath());
                                                    }
                                                } catch (IOException e3) {
                                                    e3.printStackTrace();
                                                    bmFile.delete();
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                        c.moveToNext();
                    }
                    // Reached only when every row was processed without an exception escaping.
                    setIsDetailLoaded(true);
                } finally {
                    // Closed even when a row throws.
                    c.close();
                }
            }
        }

    }

    @Override
    public String getContactName(){
        // Never returns null, so callers can use the name directly.
        return displayName==null?"":displayName;
    }

    @Override
    public String getContactNumber() {
        // The chosen number is cached in the inherited contactNumber field and not recomputed once
        // non-null. If there are no numbers it stays null, and each later call searches again.
        if(contactNumber==null){
            String number=null;
            String[] defaultNumbers = new String[2];
            for(BuddyContactNumber cn: getContactNumbers()){
                // A later match overwrites an earlier one. For numbers [mobile A, main B, mobile
                // C], main B is chosen; with no main number, C; with neither main nor mobile, the
                // first number in the list.
                if(BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_MAIN == cn.getType()) defaultNumbers[0] = cn.getNumber();
                if(BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_MOBILE == cn.getType()) defaultNumbers[1] = cn.getNumber();
            }
            if(defaultNumbers[0] != null){
                number = defaultNumbers[0];
            } else if(defaultNumbers[1] != null){
                number = defaultNumbers[1];
            } else if(getContactNumbers().size() > 0) {
                number = getContactNumbers().get(0).getNumber();
            }
            contactNumber = number;
        }
        return contactNumber;
    }

    @Override
    public long getContactId() {
        // Unboxing throws NullPointerException when localId is null.
        return localId;
    }

    @Override
    public List<BuddyEntry> getEntries() {
        List<BuddyEntry> rtnList = new ArrayList<>();
        // A new list holding the same elements, so adding to or removing from the result leaves
        // the relation list unchanged.
        rtnList.addAll(getContactNumbers());
        return rtnList;
    }

    @Override
    public Bitmap getContactPhoto() {

        // Decoded at most once while it succeeds; on IOException the field stays null, so the next
        // call tries again.
        if(thumbnailBm == null && getPhotoThumbnailUri() != null){
            try {
                thumbnailBm = MediaStore.Images.Media.getBitmap(App.getInstance().getContentResolver(), Uri.parse(getPhotoThumbnailUri()));
            }catch (IOException e){

            }
        }
        return thumbnailBm;
    }
}
