/*
 * Models a contact that owns one or more phone extensions and builds them up from server records,
 * where each JSON object describes one extension. fromJSON passes the record to the base contact,
 * merges it into the extension with the same id, and picks a main extension. The main extension's
 * number, status and message are mirrored onto the contact. The overridden setNumber, setStatus
 * and setMessage push the same values back into the main extension, so the two stay in step
 * whichever side is set.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionContact extends Contact<ExtensionContact> {

    private ArrayList<Extension> extensions;

    private Extension main;
    private String login;

    public ExtensionContact() {
        type = IContact.Type.VADAXCHANGE;
        extensions = new ArrayList<Extension>(2);
        login = "";
    }

    @Override
    public ExtensionContact fromJSON(JSONObject js, String[] names, String[] tbl) throws JSONException {

        super.fromJSON(js, names, tbl);

        Extension ext = null;

        if (js.has("id")) {
            ext = findCreate(js.getInt("id"));
            ext.fromJSON(js);
        }

        // A record flagged is_default replaces the main extension, and the first record becomes
        // main when none is set yet; avatar URLs are read only from that record.
        boolean is_default = js.optBoolean("is_default", false);

        if (is_default || main == null) {
            if (js.has("avatar_url") && !js.isNull("avatar_url")) {
                setAvatarUri(js.getString("avatar_url"));
            }
            if (js.has("avatar_thumbnail_url") && !js.isNull("avatar_thumbnail_url")) {
                setThumbnailUri(js.getString("avatar_thumbnail_url"));
            }
            setMain(ext);
        }

        // Copying through this class's own setters also writes each value back into main, which
        // here is ext itself.
        if (ext != null && (main == ext)) {
            setNumber(ext.getExt())
                    .setStatus(ext.getStatus())
                    .setMessage(ext.getMessage());
        }

        return this;
    }

    /**
     * A new extension is added with its id left at 0; in fromJSON the ext.fromJSON call that
     * follows sets it from the same record.
     */
    public Extension findCreate(int id) {
        for (Extension extension : extensions) {
            if (id == extension.getId()) {
                return extension;
            }
        }
        Extension extension = new Extension();
        extensions.add(extension);

        return extension;
    }

    public ArrayList<Extension> getExtensions() {
        return extensions;
    }

    public ExtensionContact setExtensions(ArrayList<Extension> extensions) {
        this.extensions = extensions;
        return this;
    }

    public Extension getMain() {
        return main;
    }

    public ExtensionContact setMain(Extension main) {
        this.main = main;
        return this;
    }

    public String getLogin() {
        return login;
    }

    public ExtensionContact setLogin(String login) {
        this.login = login;
        return this;
    }

    @Override
    public ExtensionContact setStatus(Status status) {
        super.setStatus(status);
        if (getMain() != null) {
            getMain().setStatus(status);
        }
        return this;
    }

    @Override
    public String getMessage() {
        // Busy on a call: prefix the message with "On the phone"
        if (status.getName().contains("Phone") || status.getName().contains("Agent - Busy")) {
            return "On the phone" + (message.length() == 0 ? "" : " (" + message + ")");
        } else {
            return message;
        }
    }

    @Override
    public ExtensionContact setMessage(String message) {
        super.setMessage(message);
        if (getMain() != null) {
            getMain().setMessage(message);
        }
        return this;
    }

    @Override
    public ExtensionContact setNumber(String number) {
        super.setNumber(number);
        if (getMain() != null) {
            getMain().setExt(number);
        }
        return this;
    }
}
