/*
 * Keeps an ordered list of contacts of one concrete class and finds them by id, by extension id or
 * number, by name and number, or by lookup key. When a find-or-create lookup misses, it builds a
 * new instance by reflection. Every lookup is a linear scan. The methods declared here are
 * synchronized on the list itself, so callers that iterate it directly should lock the same
 * object. The extension lookups expect every element to be an ExtensionContact, and the lookup-key
 * search expects every element to be a PhoneContact.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactList<T extends Contact> extends ArrayList<IContact> {

    /**
     * Class that instantiate creates; newInstance needs it to have an accessible no-argument
     * constructor.
     */
    private Class<?> type;

    public ContactList(Class<?> type) {
        this.type = type;
    }

    public ContactList(Class<? extends Contact> type, int capacity) {
        super(capacity);
        this.type = type;
    }

    /**
     * Returns null when newInstance throws, for example when the class is abstract or has no
     * accessible no-argument constructor.
     */
    private Object instantiate() {
        Object object = null;
        try {
            object = type.newInstance();
        } catch (Exception e) {
        }
        return object;
    }

    @Override
    public synchronized boolean add(IContact object) {
        return super.add(object);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    /**
     * Returns true when the contact was added and false when it was removed; both contains and
     * remove go by the elements' equals.
     */
    public synchronized boolean toggle(IContact contact) {
        boolean add = !contains(contact);
        if (contains(contact)) {
            remove(contact);
        } else {
            add(contact);
        }
        return add;
    }

    public synchronized T findCreate(long userId) {
        for (IContact contact : this) {
            if (userId == contact.getId()) {
                return (T) contact;
            }
        }
        // A miss creates an instance, gives it the requested id and appends it, so a second call
        // with the same id returns that same object.
        T contact = (T) instantiate();
        contact.setId(userId);
        this.add(contact);
        return contact;
    }

    public synchronized T find(long userId) {
        for (IContact contact : this) {
            if (userId == contact.getId()) {
                return (T) contact;
            }
        }
        return null;
    }

    public synchronized void sort() {
        // Orders by name ignoring case, so "bob" sorts before "Carol".
        Collections.sort(this, new Comparator<IContact>() {
            @Override
            public int compare(IContact lhs, IContact rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }

    public synchronized T findExtension(long id) {
        for (IContact contact : this) {
            for (Extension ext : ((ExtensionContact) contact).getExtensions()) {
                if (id == ext.getId()) {
                    return (T) contact;
                }
            }
        }
        return null;
    }

    public synchronized T findCreateExtension(String exten) {
        for (IContact contact : this) {
            for (Extension ext : ((ExtensionContact) contact).getExtensions()) {
                // Matches either the extension number or the conference number of any of a
                // contact's extensions, and returns the contact that owns it.
                if (exten.equals(ext.getExt()) || exten.equals(ext.getConf())) {
                    return (T) contact;
                }
            }
        }
        // The new contact is appended with no extension or number set; this method fills in
        // neither.
        T contact = (T) instantiate();
        this.add(contact);
        return contact;
    }

    public synchronized T findCreateContact(String name, String num) {
        for (IContact item : this) {
            // Both name and number must match exactly.
            if (name.equals(item.getName()) && num.equals(item.getNumber())) {
                return (T) item;
            }
        }
        T contact = (T) instantiate();
        contact.setName(name).setNumber(num);
        this.add(contact);
        return contact;
    }

    public synchronized T find(String lookup) {
        for (IContact item : this) {
            if (lookup.equals(((PhoneContact) item).getLookup()))
                return (T) item;
        }
        return null;
    }
}
