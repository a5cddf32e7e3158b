/*
 * Looks up contacts in the device's Android contacts provider through the context's content
 * resolver and wraps hits as LocalPhoneContact objects. One method does a substring search on name
 * or number and returns each matching contact once. The other scans all phone-number rows and
 * compares each one with a given number using the platform's phone number comparison.
 */
package nz.co.landavan.vadaxchange.greenDao.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyContact;
import nz.co.landavan.vadaxchange.greenDao.entities.LocalPhoneContact;
import nz.co.landavan.vadaxchange.util.Log;

/**
 * desc :  Handles the retrieving of contacts from the local phonebook.
 */
public class LocalPhoneContactDao {
    private final Context context;

    public LocalPhoneContactDao(Context context) {
        this.context = context;
    }

    /**
     * Several data rows of one contact can match, so rows are folded into a map keyed by contact
     * id and only the first row's display name is kept. The list comes from the map's values, so
     * its order follows HashMap iteration, not the cursor. The input is wrapped for SQL LIKE and
     * bound twice as a parameter, so "55" becomes "%55%" and matches any name or number containing
     * 55.
     */
    public List<BuddyContact> fuzzyQueryLocalPhoneContact(String nameOrNumber) {
        Map<Long, BuddyContact> rtnMap = new HashMap<Long, BuddyContact>();

        ContentResolver cr = context.getContentResolver();
        String pattern = "%" + nameOrNumber + "%";
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, Phone.DISPLAY_NAME + " like ? or " +
                Phone.NUMBER + " like ?", new String[]{pattern, pattern}, null);

        while (c.moveToNext()) {
            long aContactId = c.getLong(c.getColumnIndexOrThrow(Phone.CONTACT_ID));

            BuddyContact localPhoneContact = rtnMap.get(aContactId);
            if (localPhoneContact == null) {
                String aContactName = c.getString(c.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                localPhoneContact = new LocalPhoneContact(aContactId, aContactName);
                rtnMap.put(localPhoneContact.getContactId(), localPhoneContact);
            }
        }
        c.close();

        List<BuddyContact> rtnList = new ArrayList<BuddyContact>();
        rtnList.addAll(rtnMap.values());
        return rtnList;
    }

    /**
     * Check if the passed in number matches a contact number in local phonebook.
     */
    public BuddyContact matchLocalPhoobook(String number) {
        // Stays null when no row matches.
        LocalPhoneContact rtn = null;

        extractLast4Digits(number);

        Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        String mimetype = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

        Cursor c = context.getContentResolver().query(CONTENT_URI, null, ContactsContract.Data.MIMETYPE + "=='" +
                mimetype + "'", null, null);
        // The loop does not stop at a match, so when several phone rows compare equal, the contact
        // from the last of them in cursor order is returned.
        while (c.moveToNext()) {
            String phoneNumber = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));

            Log.i("lalalala", phoneNumber);

            // Matching uses the platform's comparison with the context rather than string
            // equality, so differently formatted forms of one number can match.
            if (PhoneNumberUtils.compare(context, number, phoneNumber)) {
                long aContactId = c.getLong(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone
                        .CONTACT_ID));
                String aContactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone
                        .DISPLAY_NAME));
                rtn = new LocalPhoneContact(aContactId, aContactName);
                rtn.setContentResolver(App.getInstance().getContentResolver());
            }
        }
        c.close();

        return rtn;
    }

    private String extractLast4Digits(String number) {
        if (number == null)
            number = "";
        number = number.trim();

        if (number.length() <= 4)
            return number;
        else
            return number.substring(number.length() - 4);
    }
}
