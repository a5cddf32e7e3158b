/*
 * Base for contact models whose properties can be filled from JSON by name. At construction it
 * reflects over the class hierarchy and records, for each declared field, the public setter named
 * set plus the capitalised field name. fromJSON then uses this map to copy chosen JSON keys
 * through those setters, and sends keys marked with '+' into a free-form extra map. Setters return
 * the object typed as T for chaining, and avatar and thumbnail bitmaps are fetched lazily from the
 * API cache once their URI is known.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Contact<T extends Contact> implements IContact<T> {
    /**
     * Built per instance by getProperties; a field with no matching setter maps to null.
     */
    private HashMap<String, Method> fields;

    protected Uri avatarUri;
    protected long id;
    protected Uri thumbnailUri;
    protected Type type = Type.VADAXCHANGE;
    protected String name = "";
    protected Bitmap avatar = null;
    protected Bitmap thumbnail = null;
    protected Status status = App.getStatus().lookup(Status.OFFLINE);
    protected String message = "";
    protected String number = "";
    /**
     * Holds values for target names that start with '+', keyed by the name without the '+'.
     */
    protected HashMap<String, String> extra;

    public Contact() {
        this.extra = new HashMap<String, String>(2);
        // getClass() returns the concrete subclass, so the map covers subclass fields and setters
        // too.
        getMembers();
    }

    private void getMembers() {
        this.fields = getProperties();
    }

    // Maps every declared field name (of this class and its superclasses) to its public setter, or null.
    private HashMap<String, Method> getProperties() {
        HashMap<String, Method> fields = new HashMap<String, Method>();
        // Matching is by name only. If a setter is overloaded, whichever overload getMethods lists
        // first is used, and its parameter type decides the conversion in fromJSON. A field name
        // repeated in a superclass is put again but maps to the same setter, since the lookup
        // ignores the declaring class.
        Method[] methods = getClass().getMethods();
        for (Class<?> cls = getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                String name = field.getName();
                Method method = null;
                for (Method m : methods) {
                    if (m.getName().equals("set" + name.substring(0, 1).toUpperCase() + name.substring(1))) {
                        method = m;
                        break;
                    }
                }
                fields.put(name, method);
            }
        }
        return fields;
    }

    @Override
    public T fromJSON(JSONObject json, String[] from, String[] to) throws JSONException {
        if (from != null && to != null) {
            boolean has;
            for (int i = to.length - 1; i >= 0; --i) {
                has = json.has(to[i]);
                try {
                    if (has) {
                        // keys starting with '+' go to the extra map instead of a setter
                        if (from[i].charAt(0) == '+')
                            setExtra(from[i].substring(1), json.getString(to[i]));
                        else {
                            Method method = fields.get(from[i]);
                            Class<?> param = method.getParameterTypes()[0];
                            // Primitive parameters get the raw JSON value and rely on reflection
                            // to unbox and widen it, so an Integer can feed setId(long). Object
                            // parameters need a value that is an instance of the parameter class,
                            // or cast throws, so a JSON number is not turned into a String.
                            if (param.isPrimitive())
                                method.invoke(this, json.get(to[i]));
                            else
                                method.invoke(this, param.cast(json.get(to[i])));
                        }
                    }
                }catch (Exception e) {
                    // A failure in one pair is logged and the remaining pairs still run; this
                    // covers a null setter, a failed cast or an empty from name.
                    Log.e("Contact", "Cannot set from " + to[i] + ": " + e);
                }
            }
        }
        return (T)this;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public T setType(Type type) {
        this.type = type;
        return (T)this;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public T setId(long id) {
        this.id = id;
        return (T)this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public T setName(String name) {
        this.name = name;
        return (T)this;
    }

    @Override
    public Uri getAvatarUri() {
        return avatarUri;
    }

    @Override
    public T setAvatarUri(String url) {
        // Changing the URI drops the cached bitmap, so the next getAvatar call fetches the new
        // image.
        this.avatarUri = Uri.parse(url);
        this.avatar = null;
        return (T)this;
    }

    @Override
    public Bitmap getAvatar() {
        // Looks up the API cache only when no bitmap is held and a URI exists. A null result is
        // stored as null, so the lookup repeats on the next call.
        if (this.avatar == null && this.avatarUri != null)
            this.avatar = App.getApi().getCachedAvatar(this);
        return this.avatar;
    }

    @Override
    public T setAvatar(Bitmap bitmap) {
        this.avatar = bitmap;
        return (T)this;
    }

    @Override
    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public T setThumbnailUri(String url) {
        this.thumbnailUri = Uri.parse(url);
        this.thumbnail = null;
        return (T)this;
    }

    @Override
    public Bitmap getThumbnail() {
        // Same lazy cache lookup as getAvatar, using the thumbnail URI.
        if (this.thumbnail == null && this.thumbnailUri != null)
            this.thumbnail = App.getApi().getCachedThumbnail(this);
        return this.thumbnail;
    }

    @Override
    public T setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
        return (T)this;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public T setStatus(Status status) {
        this.status = status;
        return (T)this;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public T setMessage(String message) {
        this.message = message;
        return (T)this;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public T setNumber(String number) {
        this.number = number;
        return (T)this;
    }


    @Override
    public T setExtra(String field, String value) {
        this.extra.put(field, value);
        return (T)this;
    }

    @Override
    public String getExtra(String field) {
        // Returns null for a field never set, and also for one set to null.
        return this.extra.containsKey(field) ? this.extra.get(field) : null;
    }
}
