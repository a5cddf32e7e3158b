/*
 * Defines the common view of a contact, whether it comes from the extension DAO or the device
 * phonebook. It also provides a shared lookup that resolves a phone number to a contact and
 * remembers the result, and a comparator that orders contacts by the first letter of their name.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.greenDao.dao.LocalPhoneContactDao;

public abstract class BuddyContact {

    public static abstract class BuddyEntry {
        public abstract long getEntryId();

        public abstract String getEntryName();

        public abstract String getEntryUri();
    }

    public abstract long getContactId();

    public abstract String getContactName();

    public abstract String getContactNumber();

    public abstract List<BuddyEntry> getEntries();

    public abstract Bitmap getContactPhoto();

    protected transient String contactName;
    protected transient String contactNumber;
    protected transient Bitmap contactPhoto;

    private static final Map<String, BuddyContact> matchedBuddyContactMap = Collections.synchronizedMap(new HashMap<String, BuddyContact>());

    /**
     * Checks the cache, then extension contacts by number, then the local phonebook. Only
     * successful lookups are cached, keyed by the exact string, so a miss repeats both queries on
     * the next call, and "021 5" and "0215" are cached separately.
     */
    public static BuddyContact findMatchedBuddyContact(String number) {
        BuddyContact c = matchedBuddyContactMap.get(number);
        if (c == null) {
            DaoSession daoSession = App.getInstance().getDaoSession();
            c = daoSession.getBuddyExtensionContactDao().findEcByExtNumber(number);
            if (c != null) {
                matchedBuddyContactMap.put(number, c);
            } else {
                c = new LocalPhoneContactDao(App.getInstance()).matchLocalPhoobook(number);
                if (c != null) {
                    matchedBuddyContactMap.put(number, c);
                } else {
                    c = null;
                }
            }
        }

        return c;
    }

    public static Comparator<BuddyContact> contactNameComparator = new Comparator<BuddyContact>() {
        @Override
        public int compare(BuddyContact lhs, BuddyContact rhs) {
            String nameOfLeft = lhs.getContactName();
            String nameOfRight = rhs.getContactName();
            char firstCharLeft = 0, firstCharRight = 0;
            if (nameOfLeft != null && nameOfLeft.length() > 0) {
                firstCharLeft = nameOfLeft.toLowerCase().charAt(0);
            }

            if (nameOfRight != null && nameOfRight.length() > 0) {
                firstCharRight = nameOfRight.toLowerCase().charAt(0);
            }

            return firstCharLeft - firstCharRight;
        }
    };
}
