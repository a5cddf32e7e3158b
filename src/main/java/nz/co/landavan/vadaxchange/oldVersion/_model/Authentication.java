/*
 * Keeps the app's login settings in the default SharedPreferences. The constructor loads every
 * stored value, with empty strings, false and the first Provider as defaults. Setters change only
 * the in-memory copy and return this for chaining; nothing reaches storage until save() commits
 * it. save() also marks the user as logged, while reset() either clears all stored keys or only
 * stores logged as false.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nz.co.landavan.vadaxchange.buddy1.App;

public class Authentication {
    private static final String TAG = Authentication.class.getSimpleName();
    public enum Provider {
        VADAXCHANGE, ASTERISK, GENERIC
    }
    private SharedPreferences preferences;
    private boolean  logged;
    private Provider provider;
    private String   privateURL;
    private String   publicURL;
    private String   url;
    private String   customer;
    private String   name;
    private String   login;
    private String   password;
    private String   extension;
    private String   followme;
    private String   voicemail;
    /**
     * userId is kept in memory only: the constructor does not read it and save does not write it.
     */
    private long userId;

    public Authentication() {
        this.preferences  = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        this.logged       = preferences.getBoolean("logged", false);
        // Provider is stored by ordinal, so the enum order must stay fixed. A stored number
        // outside the enum's range makes values()[...] throw ArrayIndexOutOfBoundsException.
        this.provider     = Provider.values()[preferences.getInt("provider", Provider.VADAXCHANGE.ordinal())];
        this.privateURL    = preferences.getString("privateURL", "");
        this.publicURL    = preferences.getString("publicURL", "");
        this.url          = preferences.getString("url", "");
        this.customer     = preferences.getString("customer", "");
        this.name         = preferences.getString("name"    , "");
        this.login        = preferences.getString("login"   , "");
        this.password     = preferences.getString("password", "");
        this.extension    = preferences.getString("extension", "");
        this.followme     = preferences.getString("followme" , "");
        this.voicemail    = preferences.getString("voicemail", "");
    }

    /**
     * Sets logged to true before writing, so the stored flag is always true after a save. Every
     * setting except userId is then written with commit(), which returns only after the write.
     */
    public Authentication save() {
        logged = true;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("logged"    , logged);
        editor.putInt("provider"      , provider.ordinal());
        editor.putString("privateURL"  , privateURL);
        editor.putString("publicURL"  , publicURL);
        editor.putString("url"        , url);
        editor.putString("name"       , name);
        editor.putString("customer"   , customer);
        editor.putString("login"      , login);
        editor.putString("password"   , password);
        editor.putString("extension"  , extension);
        editor.putString("followme"   , followme);
        editor.putString("voicemail"  , voicemail);
        editor.commit();

        return this;
    }

    /**
     * With clear true, every key in the default preferences file is removed. With false, only
     * logged changes, and the saved settings stay for the next login.
     */
    public Authentication reset(boolean clear) {
        logged = false;

        SharedPreferences.Editor editor = preferences.edit();
        if(clear) { editor.clear(); }
        else      { editor.putBoolean("logged", logged); }
        editor.commit();

        return this;
    }

    public boolean isLogged() {
        return logged;
    }

    public String getCustomer() {
        return customer;
    }

    public Authentication setCustomer(String customer) {
        this.customer = customer;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public Authentication setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public String getFollowme() {
        return followme;
    }

    public Authentication setFollowme(String followme) {
        this.followme = followme;
        return this;
    }

    public String getLogin() {
        return login;
    }

    public Authentication setLogin(String login) {
        this.login = login;
        return this;
    }

    public String getName() {
        return name;
    }

    public Authentication setName(String name) {
        this.name = name;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public Authentication setPassword(String password) {
        this.password = password;
        return this;
    }

    public Provider getProvider() {
        return provider;
    }

    public Authentication setProvider(Provider provider) {
        this.provider = provider;
        return this;
    }

    public String getPrivateUrl() {
        return privateURL;
    }

    public Authentication setPrivateUrl(String url) {
        this.privateURL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return this;
    }

    public String getPublicUrl() {
        return publicURL;
    }

    public Authentication setPublicUrl(String url) {
        this.publicURL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return this;
    }

    public String getUrl() { return url; }

    public Authentication setUrl(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return this;
    }

    public String getVoicemail() {
        return voicemail;
    }

    public Authentication setVoicemail(String voicemail) {
        this.voicemail = voicemail;
        return this;
    }

    /**
     * Lists every field except userId, one per line between separator rows.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("\n==========================\n");
        sb.append("provider : "   ); sb.append(provider    ); sb.append('\n');
        sb.append("privateURL : "  ); sb.append(privateURL   ); sb.append('\n');
        sb.append("publicURL : "  ); sb.append(publicURL   ); sb.append('\n');
        sb.append("url : "        ); sb.append(url         ); sb.append('\n');
        sb.append("customer : "   ); sb.append(customer    ); sb.append('\n');
        sb.append("name : "       ); sb.append(name        ); sb.append('\n');
        sb.append("login : "      ); sb.append(login       ); sb.append('\n');
        sb.append("password : "   ); sb.append(password    ); sb.append('\n');
        sb.append("extension : "  ); sb.append(extension   ); sb.append('\n');
        sb.append("followme : "   ); sb.append(followme    ); sb.append('\n');
        sb.append("voicemail : "  ); sb.append(voicemail   ); sb.append('\n');
        sb.append("logged : "     ); sb.append(logged      ); sb.append('\n');
        sb.append("==========================\n");
        return sb.toString();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
