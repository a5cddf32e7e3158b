/*
 * Common contract for every kind of contact, where T is the implementing type so each setter can
 * return it for chaining. fromJSON fills the contact from a JSON record plus two string arrays
 * that each implementation uses in its own way. Type tags the kind of contact as PHONE,
 * VADAXCHANGE or IM.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public interface IContact<T> {

    public T fromJSON(JSONObject js, String[] names, String[] tbl) throws JSONException;

    public long getId();

    public T setId(long id);

    public String getName();

    public T setName(String name);

    public String getNumber();

    public T setNumber(String number);

    public String getMessage();

    public T setMessage(String message);

    public Type getType();

    public T setType(Type type);

    public Status getStatus();

    public T setStatus(Status status);

    public Bitmap getAvatar();

    public T setAvatar(Bitmap avatar);

    public Bitmap getThumbnail();

    public T setThumbnail(Bitmap thumbnail);

    public Uri getAvatarUri();

    public T setAvatarUri(String avatarUri);

    public Uri getThumbnailUri();

    public T setThumbnailUri(String thumbnailUri);

    public T setExtra(String key, String value);

    public String getExtra(String key);

    public enum Type {
        PHONE, VADAXCHANGE, IM,
    }
}
