/*
 * Represents a phone-book entry as a greenDAO entity in the BuddyContact role. It holds name
 * parts, job details and a to-many list of BuddyPhoneBookUriEntry rows keyed by
 * phoneBookContactId. createPhoneBookContactWithJson parses one JSON object into a contact plus
 * its uri entries, appending them to separate caller lists. Once a DaoSession is attached, the uri
 * entries are loaded lazily and cached until resetUriEntries. getContactNumber and getEntries both
 * read that cached list, so they throw DaoException on a detached contact whose entries were never
 * loaded.
 */
package nz.co.landavan.vadaxchange.greenDao.entities;

import android.graphics.Bitmap;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookUriEntryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyPhoneBookContact extends BuddyContact {
    /**
     * Primary key; getContactId unboxes it, and setBuddyPhoneBookContact copies it into each uri
     * entry.
     */
    private Long phoneBookContactId;

    private String name;
    private String firstName;
    private String lastName;
    private String position;
    private String urlLink;
    private String department;
    private String location;
    private String company;

    /**
     * Cached to-many relation: null means not loaded yet. getUriEntries fills it and
     * resetUriEntries clears it.
     */
    private List<BuddyPhoneBookUriEntry> uriEntries;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BuddyPhoneBookContactDao myDao;

    public BuddyPhoneBookContact(Long phoneBookContactId, String name, String firstName, String lastName,
            String position, String urlLink, String department, String location, String company) {
        this.phoneBookContactId = phoneBookContactId;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.position = position;
        this.urlLink = urlLink;
        this.department = department;
        this.location = location;
        this.company = company;
    }

    public BuddyPhoneBookContact() {
    }

    public BuddyPhoneBookContact(Long phoneBookContactId) {
        this.phoneBookContactId = phoneBookContactId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao is cleared, so delete, update and refresh throw DaoException
        // until a session is set again.
        myDao = daoSession != null ? daoSession.getBuddyPhoneBookContactDao() : null;
    }

    public Long getPhoneBookContactId() {
        return phoneBookContactId;
    }

    public void setPhoneBookContactId(Long phoneBookContactId) {
        this.phoneBookContactId = phoneBookContactId;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BuddyPhoneBookUriEntry> getUriEntries() {
        // The query runs outside the lock and only the store is synchronized. Two threads may both
        // query, but only the first list is kept, and later callers all get that same list.
        if (uriEntries == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // A detached contact with no cached list cannot load its entries.
                throw new DaoException("Entity is detached from DAO context");
            }
            BuddyPhoneBookUriEntryDao targetDao = daoSession.getBuddyPhoneBookUriEntryDao();
            List<BuddyPhoneBookUriEntry> uriEntriesNew = targetDao
                    ._queryBuddyPhoneBookContact_UriEntries(phoneBookContactId);
            synchronized (this) {
                if (uriEntries == null) {
                    uriEntries = uriEntriesNew;
                }
            }
        }
        return uriEntries;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUriEntries() {
        // Synchronized on this, the same lock used when the list is stored, so a reset cannot
        // interleave with that assignment.
        uriEntries = null;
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

    @Override
    public long getContactId() {
        return phoneBookContactId;
    }

    @Override
    public String getContactName() {
        String name;
        // A non-empty explicit name wins; otherwise the first and last names are joined. E.g. with
        // an empty name, first name "Ann" and no last name, the buffer holds "Ann " and trim gives
        // "Ann". If all three are empty the result is an empty string, not null.
        if (this.name != null && this.name.length() > 0) {
            name = this.name;
        } else {
            StringBuffer fullName = new StringBuffer();
            if (firstName != null && firstName.length() > 0) {
                fullName.append(firstName);
                fullName.append(" ");
            }
            if (lastName != null && lastName.length() > 0) {
                fullName.append(lastName);
            }
            name = fullName.toString().trim();
        }
        return name;
    }

    @Override
    public String getContactNumber() {
        // Return the first entry that is a phone, mobile, extension or DDI number
        for (BuddyPhoneBookUriEntry uriEntry : getUriEntries()) {
            // Entries are scanned in the order the query returned them, and the first Phone,
            // Mobile, Extension or DDI entry wins. Email, IM, Fax and UNKNOWN entries are skipped,
            // and with no dialable entry the method returns null.
            if (uriEntry.getUriType() == BuddyPhoneBookUriEntry.URI_TYPE.Phone) {
                return uriEntry.getUri();
            } else if (uriEntry.getUriType() == BuddyPhoneBookUriEntry.URI_TYPE.Mobile) {
                return uriEntry.getUri();
            } else if (uriEntry.getUriType() == BuddyPhoneBookUriEntry.URI_TYPE.Extension) {
                return uriEntry.getUri();
            } else if (uriEntry.getUriType() == BuddyPhoneBookUriEntry.URI_TYPE.DDI) {
                return uriEntry.getUri();
            }

        }
        return null;
    }

    @Override
    public Bitmap getContactPhoto() {
        // Phone-book contacts carry no photo.
        return null;
    }

    @Override
    public List<BuddyEntry> getEntries() {
        // Return the avaiable uri entries

        List<BuddyEntry> rtnList = new ArrayList<>();
        // Copies into a new list typed as BuddyEntry, so changes to the result do not touch the
        // cached relation; loading the entries still needs a session.
        rtnList.addAll(getUriEntries());
        return rtnList;

    }

    /**
     * Objects without an id are skipped, and only fields that are present and non-null are set, so
     * the rest stay null. The contact and its uri entries go into separate lists, so inserting
     * both is left to the caller.
     */
    public static void createPhoneBookContactWithJson(JSONObject jObj,
                                                      List<BuddyPhoneBookContact> phoneBookContactContainer,
                                                      List<BuddyPhoneBookUriEntry> BuddyPhoneBookUriEntryContainer) throws JSONException {
        // Check if the object is valid
        if (!jObj.isNull("id")) {
            // A non-numeric id makes getLong throw JSONException before anything is added.
            BuddyPhoneBookContact pbc = new BuddyPhoneBookContact(jObj.getLong("id"));
            if (!jObj.isNull("name")) {
                pbc.setName(jObj.getString("name"));
            }
            if (!jObj.isNull("first_name")) {
                pbc.setFirstName(jObj.getString("first_name"));
            }
            if (!jObj.isNull("last_name")) {
                pbc.setLastName(jObj.getString("last_name"));
            }
            if (!jObj.isNull("position")) {
                pbc.setPosition(jObj.getString("position"));
            }
            if (!jObj.isNull("url_link")) {
                pbc.setUrlLink(jObj.getString("url_link"));
            }
            if (!jObj.isNull("department")) {
                pbc.setDepartment(jObj.getString("department"));
            }
            if (!jObj.isNull("location")) {
                pbc.setLocation(jObj.getString("location"));
            }
            if (!jObj.isNull("company")) {
                pbc.setCompany(jObj.getString("company"));
            }

            // Parsing uri_entry json
            if (!jObj.isNull("uri_entries")) {
                JSONArray uriEntriesJson = jObj.getJSONArray("uri_entries");
                for (int i=0; i<uriEntriesJson.length(); i++) {
                    JSONObject uriEntryJson = uriEntriesJson.getJSONObject(i);
                    BuddyPhoneBookUriEntry uriEntry = new BuddyPhoneBookUriEntry();
                    // Copies pbc's id into the entry's phoneBookContactId; the id was already set
                    // by the constructor above, so the link holds.
                    uriEntry.setBuddyPhoneBookContact(pbc);

                    String uriTypeStringValue = null;
                    if (!uriEntryJson.isNull("uri_type")) {
                        uriTypeStringValue = uriEntryJson.getString("uri_type");
                    }
                    // Matches the JSON type by exact, case-sensitive display text: "Mobile" maps
                    // to Mobile, while "mobile", a missing type or any other text stays UNKNOWN.
                    // The null check skips UNKNOWN's null display.
                    BuddyPhoneBookUriEntry.URI_TYPE uriType = BuddyPhoneBookUriEntry.URI_TYPE.UNKNOWN;
                    for (BuddyPhoneBookUriEntry.URI_TYPE aUriType: BuddyPhoneBookUriEntry.URI_TYPE.values())  {
                        if (aUriType.display != null && aUriType.display.equals(uriTypeStringValue)) {
                            uriType = aUriType;
                            break;
                        }
                    }
                    // Stored as the ordinal, and getUriType indexes values() by it, so the enum
                    // order must stay fixed.
                    uriEntry.setUriTypeId(uriType.ordinal());

                    // A missing uri is stored as an empty string rather than null.
                    String uriStringValue = "";
                    if (!uriEntryJson.isNull("uri")) {
                        uriStringValue = uriEntryJson.getString("uri");
                    }
                    uriEntry.setUri(uriStringValue);
                    // Entries are added as soon as each is built. If a later entry throws
                    // JSONException, earlier entries of this contact stay in the entry list, but
                    // the contact itself is never added.
                    BuddyPhoneBookUriEntryContainer.add(uriEntry);
                }
            }
            phoneBookContactContainer.add(pbc);
        }
    }
}
