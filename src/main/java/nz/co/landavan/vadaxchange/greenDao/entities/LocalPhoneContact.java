/*
 * Adapts one contact from the Android contacts provider to the BuddyContact interface. loadEntries
 * reads the contact's phone numbers lazily into BuddyEntry objects, and getContactPhoto decodes
 * the photo lazily. Both query the ContentResolver, so setContentResolver must be called before
 * either one. getContactNumber triggers loading when needed and returns the first entry's number.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class LocalPhoneContact extends BuddyContact {

    private final long contactId;
    private final String contactName;
    private final List<BuddyEntry> entries;
    private boolean isEntriesLoaded;
    /**
     * Decoded on the first getContactPhoto call and then reused; when the contact has no photo it
     * stays null and is queried again on the next call.
     */
    private Bitmap contactPhoto;
    private ContentResolver contentResolver;

    public LocalPhoneContact(long aContactId, String aContactName) {
        this.entries = new ArrayList<BuddyEntry>();
        this.contactId = aContactId;
        this.contactName = aContactName;
        this.isEntriesLoaded = false;
    }

    /**
     * Runs at most once per object because isEntriesLoaded is set after the cursor is read. Each
     * phone row becomes an entry whose name is the type label, whose uri is the number and whose
     * id is the data row id.
     */
    public void loadEntries(){
        if (!isEntriesLoaded) {
            Cursor phones = this.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            while (phones.moveToNext()) {
                final String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                final String phoneType = findPhoneType(phones);
                final long phoneId = phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                BuddyEntry entry;
                // The anonymous entry copies the final locals in init(), which returns the entry
                // itself so it can be built and assigned in one expression.
                entry = new BuddyEntry() {
                    private long id;
                    private String uri;
                    private String name;

                    @Override
                    public String getEntryName() {
                        return this.name;
                    }

                    @Override
                    public String getEntryUri() {
                        return this.uri;
                    }

                    @Override
                    public long getEntryId() {
                        return this.id;
                    }

                    private BuddyEntry init() {
                        this.id = phoneId;
                        this.name = phoneType;
                        this.uri = phoneNumber;
                        return this;
                    }

                }.init();

                getEntries().add(entry);
            }
            phones.close();
            this.isEntriesLoaded = true;
        }
    }

    /**
     * Maps the numeric Phone.TYPE to a CONTACT_NUMBER_TYPE by typeId, defaulting to TYPE_UNKNOWN
     * when nothing matches. For a custom type it returns the user's LABEL column instead of the
     * enum's display text.
     */
    private String findPhoneType(Cursor phones) {
        final int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        BuddyContactNumber.CONTACT_NUMBER_TYPE entryType = BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_UNKNOWN;
        for (BuddyContactNumber.CONTACT_NUMBER_TYPE type : BuddyContactNumber.CONTACT_NUMBER_TYPE.values()) {
            if (type.typeId == phoneType) {
                entryType = type;
                break;
            }
        }
        return entryType == BuddyContactNumber.CONTACT_NUMBER_TYPE.TYPE_CUSTOM ?
                phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)) :
                entryType.display;
    }

    @Override
    public long getContactId() {
        return contactId;
    }

    @Override
    public String getContactName() {

        return contactName;
    }

    @Override
    public String getContactNumber() {
        // contactNumber is an inherited field. It is overwritten only when at least one entry
        // exists; otherwise its previous value is returned.
        if(!isEntriesLoaded){
            loadEntries();
        }
        if (getEntries() != null && getEntries().size() > 0) {
            contactNumber = getEntries().get(0).getEntryUri();
        }
        return contactNumber;
    }

    @Override
    public Bitmap getContactPhoto() {
        if (this.contactPhoto == null) {
            byte[] data;
            // Walks the contact's data rows, decodes the first row whose PHOTO column is non-null,
            // then stops.
            Cursor dataCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "==" + contactId,
                    null,
                    null
            );
            while (dataCursor.moveToNext()) {
                data = dataCursor.getBlob(dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO));
                if (data != null) {
                    this.contactPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
                    break;
                }
            }
            dataCursor.close();
        }
        return this.contactPhoto;
    }

    @Override
    public List<BuddyEntry> getEntries() {
        return entries;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }
}
