/*
 * Keeps the signed-in account's credentials, user id, forwarding and voicemail values, server
 * URLs, default extension number and login flag in one shared object backed by the app's default
 * SharedPreferences. Each field is loaded from its preference key when the single instance is
 * built. Setters change only the in-memory copy, so save() must be called to persist them. reset()
 * clears both the stored keys and the fields.
 */
package nz.co.landavan.vadaxchange.buddy1.Settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nz.co.landavan.vadaxchange.buddy1.App;

public class Authentication {
    /**
     * Created eagerly when the class is first loaded, so App.getInstance() must already return a
     * usable context by the first use of Authentication.
     */
    private static Authentication instance = new Authentication();
    /**
     * Declared above the field initializers that read it. Java runs instance initializers in text
     * order, so moving this line below them would leave preferences null while they run.
     */
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    private Authentication() {
    }

    public static Authentication getInstance() {
        return instance;
    }

    /**
     * Missing keys fall back to empty strings, 0 for myUserId and false for isLogged, which are
     * the same values reset() writes.
     */
    private String customerNumber = preferences.getString("customerNumber", "");
    private String loginName = preferences.getString("loginName", "");
    private String loginPassword = preferences.getString("loginPassword", "");
    private long myUserId = preferences.getLong("myUserId", 0);
    private String followme = preferences.getString("followme", "");
    private String voicemail = preferences.getString("voicemail", "");
    private String privateUrl = preferences.getString("privateUrl", "");
    private String publicUrl = preferences.getString("publicUrl", "");
    private String url = preferences.getString("url", "");
    private String myDefaultExtNumber = preferences.getString("myDefaultExtNumber", "");
    private boolean isLogged = preferences.getBoolean("isLogged", false);

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    /**
     * Writes every field under the same key it is loaded from, so a key renamed here must also be
     * renamed in the initializers and in reset(). commit() writes synchronously before returning.
     */
    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("customerNumber", customerNumber);
        editor.putString("loginName", loginName);
        editor.putString("loginPassword", loginPassword);
        editor.putLong("myUserId", myUserId);
        editor.putString("followme", followme);
        editor.putString("voicemail", voicemail);
        editor.putString("privateUrl", privateUrl);
        editor.putString("publicUrl", publicUrl);
        editor.putString("url", url);
        editor.putString("myDefaultExtNumber", myDefaultExtNumber);
        editor.putBoolean("isLogged", isLogged);
        editor.commit();
    }

    public long getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(long myUserId) {
        this.myUserId = myUserId;
    }

    public void setFollowme(String followme) {
        this.followme = followme;
    }

    public String getFollowme() {
        return followme;
    }

    public void setVoicemail(String voicemail) {
        this.voicemail = voicemail;
    }

    public String getVoicemail() {
        return voicemail;
    }

    public void setPrivateUrl(String privateUrl) {
        this.privateUrl = privateUrl;
    }

    public String getPrivateUrl() {
        return privateUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setMyDefaultExtNumber(String myDefaultExtNumber) {
        this.myDefaultExtNumber = myDefaultExtNumber;
    }

    public String getMyDefaultExtNumber() {
        return myDefaultExtNumber;
    }

    /**
     * getIsLogged() and isLogged() read the same field, and setLogged() and setIsLogged() write
     * it. None of them persists the flag until save() is called.
     */
    public boolean getIsLogged() {
        return isLogged;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public void setLogged(boolean logged) {
        isLogged = logged;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Clears storage first and then the in-memory fields, so after it returns both hold the
     * defaults the initializers use. The argument is not read.
     */
    public void reset(boolean b) {
        isLogged = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("customerNumber", "");
        editor.putString("loginName", "");
        editor.putString("loginPassword", "");
        editor.putLong("myUserId", 0);
        editor.putString("followme", "");
        editor.putString("voicemail", "");
        editor.putString("privateUrl", "");
        editor.putString("publicUrl", "");
        editor.putString("url", "");
        editor.putString("myDefaultExtNumber", "");
        editor.putBoolean("isLogged", false);
        editor.commit();
        // The chained assignment sets all nine string fields to the empty string.
        customerNumber = loginName = loginPassword = followme = voicemail = privateUrl = publicUrl = url = myDefaultExtNumber = "";
        myUserId = 0;
    }

    public void setIsLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }
}
