/*
 * Holds the dialing, notification and overlay preferences as a lazily created singleton mirrored
 * in the default SharedPreferences. reload() copies every stored key into fields, applying
 * defaults for missing ones, and save() writes the fields back. The constructor runs both, so the
 * stored set is complete after first use. Most setters change only memory and return this for
 * chaining, so callers finish with save(), while setShowOverlayPosition persists at once. fromJSON
 * maps three server flags onto fields, and the nested Dialer enum is stored by ordinal and exposes
 * parallel key and label arrays.
 */
package nz.co.landavan.vadaxchange.buddy1.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nz.co.landavan.vadaxchange.util.JSONObjectPrinter;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private static final String TAG = "Settings";


    private static Settings instance;
    private SharedPreferences preferences;
    private Context context;

    public String getVersionName() {
        return versionName;
    }

    /**
     * The new value is kept only in memory until save() is called.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    private String versionName = "";


    /**
     * Unlike the other setters this persists immediately, writing every field, including any
     * unsaved changes made through other setters.
     */
    public void setShowOverlayPosition(int x, int y) {
        overlayX = x;
        overlayY = y;
        save();
    }

    /**
     * Returns a new two-element array of x then y on each call, so changing it does not affect the
     * settings.
     */
    public int[] getOverlayPosition() {
        return new int[]{overlayX, overlayY};
    }

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);

        }
        return instance;
    }

    /**
     * reload() must run before save(), since it assigns preferences, which save() dereferences.
     * The save() afterwards writes defaults for any keys absent from storage.
     */
    private Settings(Context context) {
        this.context = context;
        reload();
        save();
    }

    public void reload() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored int indexes Dialer.values(): the default 0 is MOBILE_EXTENSION and a stored 1
        // gives DESK_EXTENSION. Reordering or removing enum constants changes what saved values
        // mean, and a stored value outside the range throws ArrayIndexOutOfBoundsException.
        callMethod = Dialer.values()[preferences.getInt("callMethod", Dialer.MOBILE_EXTENSION.ordinal())];
        mobileExtension = preferences.getBoolean("mobileExtension", false);
        doNotDisturb = preferences.getBoolean("doNotDisturb", false);
        callForward = preferences.getBoolean("callForward", false);
        outsidePrefix = preferences.getString("outsidePrefix", "1");
        dialingContacts = preferences.getBoolean("dialingContacts", true);
        dialpad = preferences.getBoolean("dialpad", true);
        countryCode = preferences.getString("countryCode", "64");
        internationalPrefix = preferences.getString("internationalPrefix", "00");
        nationalPrefix = preferences.getString("nationalPrefix", "0");
        voicemailPrefix = preferences.getString("voicemailPrefix", "*96");
        isShowOverlay = preferences.getBoolean("isShowOverlay", true);
        overlayX = preferences.getInt("overlayX", 0);
        overlayY = preferences.getInt("overlayY", 0);
        isOverlayRemovable = preferences.getBoolean("isOverlayRemovable", true);
        isShowNotification = preferences.getBoolean("isShowNotification", true);
        isNotificationRemovable = preferences.getBoolean("isNotificationRemovable", true);
        isPlayNotificationSound = preferences.getBoolean("isPlayNotificationSound", true);
        // These three are read back from storage, but save() always writes true for them, so after
        // any save they reload as true.
        isSearchExtensionContacts = preferences.getBoolean("isSearchExtensionContacts", true);
        isSearchPhoneContacts = preferences.getBoolean("isSearchPhoneContacts", true);
        isSearchPhonebookContacts = preferences.getBoolean("isSearchPhonebookContacts", true);
        versionName = preferences.getString("versionName", "");
        Log.d(TAG, "reload" +
                ", mobileExtension=" + mobileExtension +
                ", doNotDisturb=" + doNotDisturb +
                ", callForward=" + callForward);
    }

    /**
     * Returns this so a chain of fluent setters can end with save().
     */
    public Settings save() {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored by ordinal, matching the lookup in reload().
        editor.putInt("callMethod", callMethod.ordinal());
        editor.putBoolean("mobileExtension", mobileExtension);
        editor.putBoolean("doNotDisturb", doNotDisturb);
        editor.putBoolean("callForward", callForward);
        editor.putString("outsidePrefix", outsidePrefix);
        editor.putBoolean("dialingContacts", dialingContacts);
        editor.putBoolean("dialpad", dialpad);
        editor.putString("countryCode", countryCode);
        editor.putString("internationalPrefix", internationalPrefix);
        editor.putString("nationalPrefix", nationalPrefix);
        editor.putString("voicemailPrefix", voicemailPrefix);
        editor.putBoolean("isShowOverlay", isShowOverlay);
        editor.putInt("overlayX", overlayX);
        editor.putInt("overlayY", overlayY);
        editor.putBoolean("isOverlayRemovable", isOverlayRemovable);
        editor.putBoolean("isShowNotification", isShowNotification);
        editor.putBoolean("isNotificationRemovable", isNotificationRemovable);
        editor.putBoolean("isPlayNotificationSound", isPlayNotificationSound);
        // contact search sources are always stored as enabled
        editor.putBoolean("isSearchExtensionContacts", true);
        editor.putBoolean("isSearchPhoneContacts", true);
        editor.putBoolean("isSearchPhonebookContacts", true);
        editor.putString("versionName", versionName);

        editor.commit();
        return this;
    }

    /**
     * Each flag changes only when its key is present: a non-null value sets it true and a JSON
     * null sets it false, while an absent key keeps the current value. The followme key drives
     * mobileExtension. For {"dnd": null, "cf": "123"}, doNotDisturb becomes false, callForward
     * becomes true and mobileExtension is unchanged. Nothing is saved here.
     */
    public Settings fromJSON(JSONObject jo) throws JSONException {
        JSONObjectPrinter.println(TAG, "fromJson", jo);
        if (jo.has("followme"))
            mobileExtension = !jo.isNull("followme");
        if (jo.has("dnd"))
            doNotDisturb = !jo.isNull("dnd");
        if (jo.has("cf"))
            callForward = !jo.isNull("cf");
        Log.d(TAG, "FromJson. mobileExtension=" + mobileExtension +
                ", doNotDisturb=" + doNotDisturb + ", callForward=" + callForward);
        return this;
    }

    public boolean getCallForward() {
        return callForward;
    }

    /**
     * Like the other fluent setters here, this changes memory only until save() is called.
     */
    public Settings setCallForward(boolean callForward) {
        this.callForward = callForward;
        return this;
    }

    public Dialer getCallMethod() {
        return callMethod;
    }

    public Settings setCallMethod(Dialer callMethod) {
        this.callMethod = callMethod;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Settings setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public boolean getDialingContacts() {
        return dialingContacts;
    }

    public Settings setDialingContacts(boolean dialingContacts) {
        this.dialingContacts = dialingContacts;
        return this;
    }

    public boolean getDialpad() {
        return dialpad;
    }

    public Settings setDialpad(boolean dialpad) {
        this.dialpad = dialpad;
        return this;
    }

    public boolean getDoNotDisturb() {
        return doNotDisturb;
    }

    public Settings setDoNotDisturb(boolean doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
        return this;
    }

    public boolean getMobileExtension() {
        return mobileExtension;
    }

    public Settings setMobileExtension(boolean mobileExtension) {
        this.mobileExtension = mobileExtension;
        return this;
    }

    public String getInternationalPrefix() {
        return internationalPrefix;
    }

    public Settings setInternationalPrefix(String internationalPrefix) {
        this.internationalPrefix = internationalPrefix;
        return this;
    }

    public String getNationalPrefix() {
        return nationalPrefix;
    }

    public Settings setNationalPrefix(String nationalPrefix) {
        this.nationalPrefix = nationalPrefix;
        return this;
    }

    public String getOutsidePrefix() {
        return outsidePrefix;
    }

    public Settings setOutsidePrefix(String outsidePrefix) {
        this.outsidePrefix = outsidePrefix;
        return this;
    }

    public String getVoicemailPrefix() {
        return voicemailPrefix;
    }

    public Settings setVoicemailPrefix(String voicemailPrefix) {
        this.voicemailPrefix = voicemailPrefix;
        return this;
    }

    private boolean mobileExtension;
    private boolean doNotDisturb;
    private boolean callForward;
    private Dialer callMethod;
    private String outsidePrefix;
    private String countryCode;
    private boolean dialingContacts;
    private boolean dialpad;
    private String internationalPrefix;
    private String nationalPrefix;
    private String voicemailPrefix;
    private boolean isShowOverlay;
    private boolean isOverlayRemovable;
    private boolean isShowNotification;
    private boolean isNotificationRemovable;
    private boolean isPlayNotificationSound;
    private boolean isSearchExtensionContacts;
    private boolean isSearchPhonebookContacts;
    private boolean isSearchPhoneContacts;
    private int overlayX, overlayY;

    public boolean isShowOverlay() {
        return isShowOverlay;
    }

    public boolean isOverlayRemovable() {
        return isOverlayRemovable;
    }

    public boolean isShowNotification() {
        return isShowNotification;
    }

    public boolean isNotificationRemovable() {
        return isNotificationRemovable;
    }

    public boolean isPlayNotificationSound() {
        return isPlayNotificationSound;
    }

    /**
     * Returns nothing and does not persist, so save() is needed to store the change.
     */
    public void setShowOverlay(boolean showOverlay) {
        isShowOverlay = showOverlay;
    }

    /**
     * Saved by ordinal in callMethod, so the declaration order of these constants is part of the
     * stored format.
     */
    public enum Dialer {

        MOBILE_EXTENSION("Mobile extension"),
        DESK_EXTENSION("Desk extension"),
        MOBILE_EXTENSION_TONE_PREDIAL("Mobile extension with tone predial");

        private String label;

        Dialer(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }


        /**
         * Builds the ordinals as strings, indexed by ordinal: with three constants the result is
         * "0", "1", "2".
         */
        public static String[] getKeys() {
            String[] keys = new String[Dialer.values().length];
            for (Dialer method : Dialer.values())
                keys[method.ordinal()] = String.valueOf(method.ordinal());
            return keys;
        }

        /**
         * Labels are placed at each constant's ordinal, so getNames()[i] describes the value whose
         * key is getKeys()[i].
         */
        public static String[] getNames() {
            String[] keys = new String[Dialer.values().length];
            for (Dialer method : Dialer.values())
                keys[method.ordinal()] = method.getLabel();
            return keys;
        }
    }
}
