/*
 * Stand-in for the phone's contacts provider, a device part that Robolectric lacks.
 * It serves the few contacts of contacts.txt (beside this class) for authority com.android.contacts
 * from an in-memory SQLite table shaped like the provider's data view, so the app's own
 * selections, arguments and sort orders are run as written. Read-only.
 */
package nz.co.landavan.vadaxchange.buddy1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ContactsStandIn extends ContentProvider {

    private static final int DATA = 1, PHONES = 2, CONTACTS = 3, CONTACT = 4, LOOKUP = 5, PHOTO = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", LOOKUP);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase db;

    /** Registers the stand-in for com.android.contacts in the running Robolectric test. */
    public static ContactsStandIn register() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One row per data item; the contact's name and lookup key are joined in, as in the provider's view.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " lookup TEXT, mimetype TEXT, data1, data2, data3, data15 BLOB, is_super_primary INTEGER)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup,"
                + " NULL AS contact_presence, NULL AS contact_status FROM data GROUP BY contact_id");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("contacts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                ContentValues name = row(f, StructuredName.CONTENT_ITEM_TYPE);
                name.put(StructuredName.DISPLAY_NAME, f[1]);
                db.insert("data", null, name);
                for (String p : f[4].split(",")) {
                    if (p.trim().isEmpty()) {
                        continue;
                    }
                    String[] typeAndNumber = p.trim().split(":", 2);
                    ContentValues phone = row(f, Phone.CONTENT_ITEM_TYPE);
                    phone.put(Phone.IS_SUPER_PRIMARY, typeAndNumber[0].startsWith("*") ? 1 : 0);
                    phone.put(Phone.TYPE, Integer.parseInt(typeAndNumber[0].replace("*", "")));
                    phone.put(Phone.NUMBER, typeAndNumber[1].trim());
                    db.insert("data", null, phone);
                }
                if (!f[3].equals("-")) {
                    ContentValues photo = row(f, Photo.CONTENT_ITEM_TYPE);
                    photo.put(Photo.PHOTO, png(Integer.parseInt(f[3], 16)));
                    db.insert("data", null, photo);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static ContentValues row(String[] f, String mimetype) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, Long.parseLong(f[0]));
        v.put(ContactsContract.Data.DISPLAY_NAME, f[1]);
        v.put(ContactsContract.Data.LOOKUP_KEY, f[2]);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        return v;
    }

    /** An 8x8 PNG of one colour, the placeholder photo. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "data";
        String where = null;
        List<String> args = new ArrayList<String>();
        switch (URIS.match(uri)) {
            case DATA:
                break;
            case PHONES:
                where = "mimetype = ?";
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT:
                table = "contacts";
                where = "_id = ?";
                args.add(uri.getLastPathSegment());
                break;
            case LOOKUP:
                table = "contacts";
                where = "lookup = ?";
                args.add(uri.getPathSegments().get(2));
                break;
            case PHOTO:
                where = "contact_id = ? AND mimetype = ?";
                args.add(uri.getPathSegments().get(1));
                args.add(Photo.CONTENT_ITEM_TYPE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, whereas the platform contacts provider returns a
        // MIME type for the URIs it serves.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write throws in this stub, including writes to data rows, which the platform
        // contacts provider lets callers that hold the write permission insert, update and delete.
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
