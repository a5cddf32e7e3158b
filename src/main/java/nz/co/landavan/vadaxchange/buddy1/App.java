/*
 * Builds process-wide state when the Android process starts: onCreate fills static fields
 * (main-thread handler, event manager, three contact lists, a synchronized call list, a status
 * list and a two-level byte cache) and instance fields for authentication, settings and the call
 * process controller, then hands that controller to the overlay. The static getters and cache
 * helpers read those fields directly, so they return null or throw until onCreate has run. The
 * byte cache keeps soft references in memory and mirrors every write to a file cache. A greenDAO
 * session is opened on first request and opened again whenever its database is found closed.
 */
package nz.co.landavan.vadaxchange.buddy1;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.landavan.vadaxchange.api.VadaXchange;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.CallProcessController;
import nz.co.landavan.vadaxchange.buddy1.CallProcess.Overlay;
import nz.co.landavan.vadaxchange.buddy1.Settings.Authentication;
import nz.co.landavan.vadaxchange.buddy1.Settings.Settings;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoMaster;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.oldVersion._model.Call;
import nz.co.landavan.vadaxchange.oldVersion._model.Contact;
import nz.co.landavan.vadaxchange.oldVersion._model.ContactList;
import nz.co.landavan.vadaxchange.oldVersion._model.ExtensionContact;
import nz.co.landavan.vadaxchange.oldVersion._model.IContact;
import nz.co.landavan.vadaxchange.oldVersion._model.PhoneContact;
import nz.co.landavan.vadaxchange.oldVersion._model.Status;
import nz.co.landavan.vadaxchange.util.EventManager;
import nz.co.landavan.vadaxchange.util.FileSystemCache;
import nz.co.landavan.vadaxchange.util.Log;
import nz.co.landavan.vadaxchange.util.MemoryCache;

public class App extends Application implements EventManager.ISubscriber {

    public static final boolean IS_DEBUG = false;

    public static final int REFRESH_DELAY = 5000;

    private static final String TAG = "BuddyApp";

    public static final String DATABASE_NAME = "vadaXchange-db";
    /**
     * Set in onCreate and null before that, so getInstance and every static getter here depend on
     * onCreate having run.
     */
    private static App instance;
    private static ContactList<Contact> extensions, contacts, favorites;
    private static List<Call> calls;
    private static Handler mainThreadHandler;
    private static Status.StatusList status;
    /**
     * Maps cache keys to soft references, so the garbage collector may reclaim cached arrays under
     * memory pressure while fileCache keeps the lasting copy.
     */
    private static MemoryCache<String, SoftReference<byte[]>> memCache;
    private static FileSystemCache fileCache;
    private CallProcessController callProcessController;
    private boolean isPhoneAvailable;
    private Authentication auth;
    private Settings settings;

    /**
     * Opened by getDaoSession and closed in finalize; daoSession is only usable while this
     * database is open.
     */
    private SQLiteDatabase writableDatabase;
    private DaoSession daoSession;


    private static EventManager eventManager;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "========onCreate_begin========");

        // Crash reporting starts before super.onCreate and everything else, so it is already
        // running for the rest of start-up.
        startCrashlytics();

        super.onCreate();
        // Assigned before the other singletons are fetched, so any of them that call
        // App.getInstance() while being created receive this object.
        instance = this;
        Log.d(TAG, "App.instance=" + instance);
        isPhoneAvailable = findPhone();
        Log.d(TAG, "App.isPhoneAvailable=" + isPhoneAvailable);
        callProcessController = CallProcessController.getInstance();
        // No looper is passed, so the handler binds to the thread running onCreate, which is the
        // main thread; getHandler lets other threads post work there.
        mainThreadHandler = new Handler();
        Log.d(TAG, "App.mainThreadHandler=" + mainThreadHandler);
        eventManager = new EventManager();
        Log.d(TAG, "App.eventManager=" + eventManager);
        extensions = new ContactList<>(ExtensionContact.class, 64);
        Log.d(TAG, "App.extensions=" + extensions + ", size=" + extensions.size());
        contacts = new ContactList<>(PhoneContact.class, 128);
        Log.d(TAG, "App.contacts=" + contacts + ", size=" + contacts.size());
        favorites = new ContactList<>(Contact.class, 32);
        Log.d(TAG, "App.favorites=" + favorites + ", size=" + favorites.size());
        // The wrapper synchronizes single calls such as add, remove and get; iterating over the
        // list still needs a synchronized block on it.
        calls = Collections.synchronizedList(new ArrayList<Call>(256));
        Log.d(TAG, "App.calls=" + calls + ", size=" + calls.size());
        auth = Authentication.getInstance();
        Log.d(TAG, "App.auth=" + auth);
        settings = Settings.getInstance(this);
        Log.d(TAG, "App.settings=" + settings);
        memCache = new MemoryCache<>();
        Log.d(TAG, "App.memCache=" + memCache);
        fileCache = new FileSystemCache(this, "cache");
        Log.d(TAG, "App.fileCache=" + fileCache);
        status = new Status.StatusList();
        Log.d(TAG, "App.status=" + status);

        Overlay.getInstance(this).setCpController(CallProcessController.getInstance());
        Log.i(TAG, "========onCreate_end========");
    }

    private void startCrashlytics() {
        Crashlytics.start(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on a production
        // device, so this cleanup cannot be relied on.
        eventManager.unsubscribe("ServiceTask.polling", this);
        eventManager.clear();
        Log.e(TAG, "Stopping the application");
    }

    private boolean findPhone() {
        // PHONE_TYPE_NONE means the device has no telephony radio; any other type counts as a
        // phone.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        Log.d(TAG, "    PhoneType=" + type);
        return type != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Reads a public field of this package's PackageInfo by name through reflection; getVersion,
     * for example, passes "versionName". Any failure, such as an unknown field name or a field
     * that is not a String, is swallowed and "" is returned, while a field holding null yields
     * null.
     */
    public String getApplicationInfo(String field) {
        String version = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Field packageInfoField = packageInfo.getClass().getField(field);
            version = (String) packageInfoField.get(packageInfo);
        } catch (Exception e) {}

        return version;
    }

    public boolean isPhoneAvailable() {
        return isPhoneAvailable;
    }

    public static Handler getHandler() {
        return mainThreadHandler;
    }

    public static EventManager getEventManager() {
        return eventManager;
    }

    public static ContactList<Contact> getExtensions() {
        return extensions;
    }

    public static ContactList<Contact> getContacts() {
        return contacts;
    }

    public static ContactList<Contact> getFavorites() {
        return favorites;
    }

    public static List<Call> getCalls() {
        return calls;
    }

    public String getVersion() {
        return getApplicationInfo("versionName");
    }

    public Authentication getAuth() {
        return auth;
    }

    public static Status.StatusList getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
	public static void setUser(IContact user) {
    }

    @Deprecated
    public static IContact getUser_2() {
        // Always throws instead of returning a user.
        throw new NullPointerException("No api instance from this method");
    }

    public Settings getSettings() {
        return settings;
    }

    @Deprecated
    public static VadaXchange getApi() {
        return VadaXchange.getInstance();
    }

    /**
     * Memory is checked first, and the file cache is read only when no soft reference is stored
     * for the key. If a reference is stored but its array has been reclaimed, the result is null
     * and the file cache is not consulted.
     */
    public static byte[] getCache(String key) {
        SoftReference<byte[]> softRef = memCache.get(key);
        byte[] data;

        if (softRef != null) {
            data = softRef.get();
        } else {
            data = fileCache.get(key);
        }

        return data;
    }

    /**
     * Both levels are written, so a later memory miss can still be served from the file.
     */
    public static void putCache(String key, byte[] data) {
        memCache.put(key, new SoftReference<>(data));
        fileCache.put(key, data);
    }

    /**
     * Both levels are changed together; a file entry left behind would be returned by getCache
     * after a memory miss.
     */
    public static void removeCache(String key) {
        memCache.remove(key);
        fileCache.remove(key);
    }

    public static void clearCache() {
        memCache.clear();
        fileCache.clear();
    }

    @Override
    public boolean handle(String event, Object object, Object... arguments) {
        boolean observed = false;

        return observed;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the database opened by getDaoSession when this object is garbage collected.
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        super.finalize();
    }

    public DaoSession getDaoSession() {
        // A null or closed database gets a new open helper, database handle, DaoMaster and
        // session; otherwise the session made earlier is returned. greenDAO's DevOpenHelper drops
        // and recreates all tables on a schema upgrade.
        if (writableDatabase == null || !writableDatabase.isOpen()) {
            DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(App.getInstance(), DATABASE_NAME, null);
            writableDatabase = mHelper.getReadableDatabase();
            DaoMaster daoMaster = new DaoMaster(writableDatabase);
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public CallProcessController getCallProcessController() {
        return callProcessController;
    }

}
