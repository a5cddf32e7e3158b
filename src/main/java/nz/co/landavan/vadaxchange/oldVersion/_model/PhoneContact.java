/*
 * Wraps one entry of the Android contacts provider. Each load variant queries the provider and,
 * when a row matches, copies its id, display name, presence, status text and lookup key into the
 * fields, pointing both photo URIs at the contact's URI. insert creates a raw contact with a name
 * and a mobile number. Phone numbers are read on demand into a cached list that getNumber uses.
 * The constructor takes a ContentResolver from App's application context, so App's instance must
 * exist before any contact is made.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContact extends Contact<PhoneContact> {

    private Context context;
    private ContentResolver resolver;
    private String lookup;
    /**
     * Cached phone entries, each a two-element array of type label and number, with the primary
     * number first; getPhones refills it.
     */
    private ArrayList<String[]> phones;

    public PhoneContact() {
        super();
        type = IContact.Type.PHONE;
        context = App.getInstance().getApplicationContext();
        resolver = context.getContentResolver();
        phones = new ArrayList<String[]>(4);

        // Placeholder URIs; a successful load replaces both with the contact's provider URI.
        setAvatarUri("dummy.com");
        setThumbnailUri("dummy.com");
    }

    public PhoneContact(long userId, String lookup) {
        this();
        load(userId, lookup);
    }

    @Override
    public PhoneContact fromJSON(JSONObject js, String[] name, String[] table) throws JSONException {
        super.fromJSON(js, name, table);
        // Looks the contact up by the display name just parsed; with no match the parsed fields
        // stay as they are.
        load(this.name);
        return this;
    }

    public PhoneContact load(long id, String lookup) {
        this.id = id;
        this.lookup = lookup;
        // Builds a lookup URI whose last two path segments are the lookup key and the id, in that
        // order.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup + "/" + id);
        load(uri, null, null);
        return this;
    }

    public PhoneContact load(String name) {
        // Matches the display name exactly; when several contacts share the name, only the first
        // row returned is used.
        load(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name});
        return this;
    }

    public PhoneContact reload() {
        return load(id, lookup);
    }

    private void load(Uri uri, String clause, String[] values) {
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.CONTACT_PRESENCE,
                ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS,
                ContactsContract.Contacts.LOOKUP_KEY
        };
        // Make the query.
        Cursor cursor = resolver.query(uri, projection, clause, values, null);

        // A null cursor leaves every field untouched.
        if (cursor == null) {
            return;
        }

        // An empty result also leaves the fields as they were, and the cursor is still closed
        // below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            this.id = cursor.getLong(0);
            this.name = cursor.getString(1);
            // Column indexes follow the projection: 0 id, 1 name, 2 presence, 3 status text, 4
            // lookup key.
            setStatus(cursor.getInt(2));
            this.avatarUri = this.thumbnailUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            this.message = cursor.getString(3);
            this.lookup = cursor.getString(4);
        }
        cursor.close();
    }

    public PhoneContact insert(String name, String number) {
        ContentValues values = new ContentValues();

        // A null account type and name create a raw contact that belongs to no sync account.
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);

        Uri rowUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);

        // Id of the new raw contact; the name and phone rows below are both attached to it.
        long rawContactId = ContentUris.parseId(rowUri);

        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);

        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        // Reloads by the new display name to pick up the aggregated contact's id and lookup key
        // before the phone row is added.
        load(name);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        return this;
    }

    public Bitmap getThumbnail(long userId) {
        thumbnailUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(resolver, thumbnailUri);
        // When the contact has no photo, this falls back to the app's ic_tab_user drawable; the
        // stream is closed afterwards.
        thumbnail = is == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tab_user) : BitmapFactory.decodeStream(is);
        if (is != null) try { is.close(); } catch (Exception ex) {}
        return thumbnail;
    }

    /**
     * Returns the cached list itself, which the next call clears and refills, so a caller holding
     * it sees it change.
     */
    public synchronized ArrayList<String[]> getPhones() {
        phones.clear();
        String[] props = {
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL
        };
        // Ordering by is_super_primary DESC puts the default number first, which getNumber relies
        // on.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, props,
                ContactsContract.Data.CONTACT_ID + "=" + id,
                null,
                "is_super_primary DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getTypeLabel gives the localized label for the type, or the stored custom
                    // label from column 2 for a custom type.
                    phones.add(
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(0), cursor.getString(2)).toString(),
                                    cursor.getString(1)
                            });
                }
            }
            cursor.close();
        }
        return phones;
    }

    @Override
    public String getNumber() {
        // Queries only while the cache is empty, so a contact with no numbers is queried again on
        // every call and returns "".
        if (phones.isEmpty()) {
            getPhones();
        }
        return phones.size() == 0 ? "" : phones.get(0)[1];
    }

    // Maps the contacts provider presence value to an app status
    public PhoneContact setStatus(int presence) {
        // IDLE and AVAILABLE map to the same status. Any other value, including OFFLINE (0),
        // falls to the same status as INVISIBLE.
        switch (presence) {
            case ContactsContract.StatusUpdates.INVISIBLE:
                this.status = App.getStatus().lookup(Status.OFFLINE);
                break;
            case ContactsContract.StatusUpdates.AWAY:
                this.status = App.getStatus().lookup(Status.AWAY);
                break;
            case ContactsContract.StatusUpdates.IDLE:
                this.status = App.getStatus().lookup(Status.ONLINE);
                break;
            case ContactsContract.StatusUpdates.DO_NOT_DISTURB:
                this.status = App.getStatus().lookup(Status.DND);
                break;
            case ContactsContract.StatusUpdates.AVAILABLE:
                this.status = App.getStatus().lookup(Status.ONLINE);
                break;
            default:
                this.status = App.getStatus().lookup(Status.OFFLINE);
                break;
        }
        return this;
    }

    public String getLookup() {
        return lookup;
    }
}
