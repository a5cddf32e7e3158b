/*
 * Logs the user in by running a fixed chain of ten server requests on the AsyncTask background
 * thread, storing account details in the Authentication object and replacing local greenDao tables
 * with fresh server data. onPreExecute resets the shared progress Bundle and fetches the
 * DaoSession. doInBackground runs the steps in order, and each step publishes main or sub-progress
 * that onProgressUpdate merges into the Bundle and rebroadcasts locally. The first exception ends
 * the chain. onPostExecute reports the result to the callback, saves loginData as logged in on
 * success, and broadcasts LOGIN_SUCCESS or LOGIN_FAILURE; loginData must be set, by constructor or
 * setLoginData, before execute.
 */
package nz.co.landavan.vadaxchange.buddy1.AsyncTasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nz.co.landavan.vadaxchange.api.IService.ServiceException;
import nz.co.landavan.vadaxchange.api.Service;
import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Authentication;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyCallHistoryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyExtensionDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookContactDao;
import nz.co.landavan.vadaxchange.greenDao.dao.BuddyPhoneBookUriEntryDao;
import nz.co.landavan.vadaxchange.greenDao.dao.DaoSession;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyCallHistory;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtension;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyExtensionContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyFavoriteContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookContact;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyPhoneBookUriEntry;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyStatus;
import nz.co.landavan.vadaxchange.greenDao.entities.BuddyVoicemail;
import nz.co.landavan.vadaxchange.util.JSONObjectPrinter;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Asynctask used to prepare data for login. More specifically, it sends
 * requests and handle responses to/from the server. It also updates the local
 * database and set login status.
 * 
 */
public class LoginTask extends AsyncTask<Void, Object, Boolean> {

    private static final String TAG = "LoginTask";

    private LoginCallback callback;

    public static final String LOGIN_SUCCESS = "LoginTask.LOGIN_SUCCESS";
    public static final String LOGIN_FAILURE = "LoginTask.LOGIN_FAILURE";
    public static final String LOGIN_CURRENT_PROCESS = "LoginTask.LOGIN_CURRENT_PROCESS";
    
    /**
     * Latest known main and sub progress. onProgressUpdate writes it, and the receiver registered
     * in doInBackground sends it again on request, so a screen that starts listening late can
     * still learn the current state.
     */
    private Bundle currentLoginProgress;
    /**
     * The keys below are the Bundle and Intent extra names; a value of -1 means that counter has
     * not been published yet.
     */
    public static final String PROGRESS_TOTAL_STEP = "PROGRESS_TOTAL_STEP";
    public static final String PROGRESS_DONE_STEP = "PROGRESS_DONE_STEP";
    public static final String PROGRESS_MSG = "PROGRESS_MSG";
    public static final String SUB_PROGRESS_TOTAL_STEP = "SUB_PROGRESS_TOTAL_STEP";
    public static final String SUB_PROGRESS_DONE_STEP = "SUB_PROGRESS_DONE_STEP";
    
    /**
     * Action a listener broadcasts locally to have the current progress sent again as
     * LOGIN_CURRENT_PROCESS; it is answered only while doInBackground is running, because the
     * receiver is unregistered in its finally block.
     */
    public static final String REQUIRE_CURRENT_PROCESS = "LoginTask.REQUIRE_CURRENT_PROCESS";
    
    /**
     * willLogin is called from onPreExecute before any request is sent; didLogin is called first
     * in onPostExecute, before loginData is saved and before the result broadcast.
     */
    public interface LoginCallback {
        void willLogin();

        void didLogin(boolean succeed);
    }

    /**
     * Shared pattern with no zone or fraction part; it is passed to the voicemail and call-history
     * parsers.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    private static Service webman = Service.getService();

    private Authentication loginData;
    
    private DaoSession daoSession;

    /**
     * Extra key on the LOGIN_FAILURE intent; its value is failMsg, which stays null when the
     * failure was a Throwable that is not an Exception.
     */
    public static final String loginFailMsg = "loginFailMsg";
    private String failMsg;
    
    public LoginTask(Authentication newAuth, LoginCallback loginCallback) {
        this(loginCallback);
        this.loginData = newAuth;
    }

    /**
     * Leaves loginData unset, so setLoginData must be called before execute, because the
     * background steps read and write loginData.
     */
    public LoginTask(LoginCallback loginCallback) {
        this.callback = loginCallback;
        currentLoginProgress = new Bundle();
    }

    public void setLoginData(Authentication loginData) {
        this.loginData = loginData;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null)
            callback.willLogin();
        // Every counter starts at -1 and the message at null, so a progress request that arrives
        // before the first publish reports "unknown" rather than stale numbers.
        currentLoginProgress.putInt(PROGRESS_TOTAL_STEP, -1);
        currentLoginProgress.putInt(PROGRESS_DONE_STEP, -1);
        currentLoginProgress.putString(PROGRESS_MSG, null);
        currentLoginProgress.putInt(SUB_PROGRESS_TOTAL_STEP, -1);
        currentLoginProgress.putInt(SUB_PROGRESS_DONE_STEP, -1);
        // Fetched here so that every init method in doInBackground uses this same session.
        daoSession = App.getInstance().getDaoSession();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean isLoginSuccessfully) {
        if (callback != null)
            callback.didLogin(isLoginSuccessfully);
        Intent i = new Intent();
        // On success loginData already carries the URLs, user id and default extension set by the
        // background steps, so this save persists them together with the logged-in flag.
        if (isLoginSuccessfully) {
            loginData.setIsLogged(true);
            loginData.save();
            i.setAction(LoginTask.LOGIN_SUCCESS);
        } else {
            i.setAction(LoginTask.LOGIN_FAILURE);
            i.putExtra(loginFailMsg, failMsg);
        }
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
        super.onPostExecute(isLoginSuccessfully);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Intent i = new Intent();
        i.setAction(LoginTask.LOGIN_CURRENT_PROCESS);
        // The argument count picks the branch: three values (done, total, message) update main
        // progress, and two values (done, total) update sub-progress. For example,
        // updateProgress(4, 11, "Done!") stores done=4 and total=11. Any other count rebroadcasts
        // the Bundle unchanged.
        if (values.length == 3) {
            currentLoginProgress.putInt(PROGRESS_DONE_STEP,
                    (Integer)values[0]);
            currentLoginProgress.putInt(PROGRESS_TOTAL_STEP,
                    (Integer)values[1]);
            currentLoginProgress.putString(PROGRESS_MSG,
                    (String)values[2]);
        } else if (values.length == 2) {
            currentLoginProgress.putInt(SUB_PROGRESS_DONE_STEP,
                    (Integer)values[0]);
            currentLoginProgress.putInt(SUB_PROGRESS_TOTAL_STEP,
                    (Integer)values[1]);
        }
        // The whole Bundle is attached each time, so every broadcast carries both main and sub
        // progress.
        i.putExtras(currentLoginProgress);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        
        BroadcastReceiver requestBcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent i = new Intent();
                i.setAction(LoginTask.LOGIN_CURRENT_PROCESS);
                i.putExtras(currentLoginProgress);
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginTask.REQUIRE_CURRENT_PROCESS);
        // Registered only for the length of the login chain; the finally block below unregisters
        // it on success, on an exception and on any other Throwable.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(requestBcReceiver, filter);
        
        boolean isLoginSuccessfully = false;
        // Each step publishes its number before it runs and the next number after it, out of 11.
        // For example, step 3 shows 3/11 "Loading user's details..." and then 4/11 "Done!". The
        // first exception skips every later step.
        try {
            // 1.
            updateProgress(1, 11, "Connecting to server...");
            discoverService();
            updateProgress(2, 11, "Done!");
            // 2.
            updateProgress(2, 11, "Checking URLs...");
            // Must follow discoverService, because checkURLs reads the private and public URLs
            // that discoverService stores.
            checkURLs();
            updateProgress(3, 11, "Done!");
            // 3. userId
            updateProgress(3, 11, "Loading user's details...");
            processUserIdAndDefaultExt();
            updateProgress(4, 11, "Done!");
            // 4. get version, not used...
            updateProgress(4, 11, "Receiving API version...");
            // The result is discarded, but a ServiceException here still fails the login.
            webman._getVersion();
            updateProgress(5, 11, "Done!");
            // 5.
            updateProgress(5, 11, "Loading status...");
            initStatus();
            updateProgress(6, 11, "Done!");
            // 6.
            updateProgress(6, 11, "Loading extensions...");
            initExtensionContact();
            updateProgress(7, 11, "Done!");
            // 7.
            updateProgress(7, 11, "Loading Buddy phone book...");
            initBuddyPhoneBook();

            updateProgress(8, 11, "Done!");
            // 8.
            updateProgress(8, 11, "Loading Favorites list...");
            initFavoriteContact();
            updateProgress(9, 11, "Done!");
            // 9.
            updateProgress(9, 11, "Loading call history...");
            initCallHistory();
            updateProgress(10, 11, "Done!");
            // 10.
            updateProgress(10, 11, "Loading voicemails...");
            initVoicemail();
            updateProgress(11, 11, "Done!");
            isLoginSuccessfully = true;
            Log.i(TAG,
                    "Login successfully as user id : "
                            + loginData.getMyUserId());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            // This message reaches listeners through the loginFailMsg extra. For example, a
            // missing user id shows "No User Id is found.".
            failMsg = e.getMessage();
            isLoginSuccessfully = false;
        } catch (Throwable t) {
            // failMsg is left as it was, so the failure broadcast carries no new message.
            isLoginSuccessfully = false;
        } finally {
            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(requestBcReceiver);
        }
        return isLoginSuccessfully;
    }

    /**
     * Fetches the phone book, lets each JSON object add itself to the contact list and the
     * URI-entry list, and then replaces both tables. An object that fails to parse is logged and
     * skipped. Sub-progress total = contacts + entries + 1; for example, 2 contacts with 3 entries
     * gives 6, shown as 0/6, then 1/6, then one step per insert up to 6/6.
     */
    private void initBuddyPhoneBook() throws ServiceException {
        try {
            List<JSONObject> jsonPhoneBookList = webman._getPhoneBook();
            Log.i(TAG, "init PhoneBook count = " + jsonPhoneBookList.size());
            List<BuddyPhoneBookContact> listPbc = new LinkedList<BuddyPhoneBookContact>();
            List<BuddyPhoneBookUriEntry> listUriEntries = new LinkedList<BuddyPhoneBookUriEntry>();
            for(JSONObject jObj : jsonPhoneBookList) {
                try {
                    BuddyPhoneBookContact.createPhoneBookContactWithJson(jObj, listPbc, listUriEntries);
                } catch (JSONException e) {
                    JSONObjectPrinter.println("LoginTask initPhoneBook err:", e.toString(), jObj);
                }
            }
            int totalSteps = listPbc.size() + listUriEntries.size() + 1, 
                    doneSteps = 0;
            // The extra "+1" step is counted at once, so the sub-bar moves off zero before the
            // first insert.
            updateSubProgress(totalSteps, doneSteps);    
            doneSteps ++;
            updateSubProgress(totalSteps, doneSteps); 
            
            BuddyPhoneBookUriEntryDao uriEntryDao = daoSession.getBuddyPhoneBookUriEntryDao();
            // The tables are cleared only after the fetch and the parsing succeed, so a
            // ServiceException from _getPhoneBook leaves the previous rows in place.
            uriEntryDao.deleteAll();
            for(BuddyPhoneBookUriEntry uriEntry: listUriEntries) {
                uriEntryDao.insert(uriEntry);
                doneSteps ++;
                updateSubProgress(totalSteps, doneSteps); 
            }
            BuddyPhoneBookContactDao pbcDao  = daoSession.getBuddyPhoneBookContactDao();
            pbcDao.deleteAll();
            for(BuddyPhoneBookContact pbc : listPbc) {
                pbcDao.insert(pbc);
                doneSteps ++;
                updateSubProgress(totalSteps, doneSteps);
            }
            
        } catch ( ServiceException e) {
            throw e;
        } finally {
            // Runs on every exit, so SUB_PROGRESS_DONE_STEP returns to the -1 set in
            // onPreExecute and the sub-progress bar hides.
            updateSubProgress(0, -1);
        }
    }

    /**
     * This method and the two that follow pass this task to initialisers on the entity classes.
     * Any ServiceException they throw ends the login chain.
     */
    private void initVoicemail() throws ServiceException {
        BuddyVoicemail.initVoicemail(this, sdf);
    }

    private void initFavoriteContact() throws ServiceException {
        BuddyFavoriteContact.initFavoriteContact(this);
    }

    private void initStatus() throws ServiceException {
        BuddyStatus.initStatus(this);        
    }

    /**
     * Same fetch, parse and replace pattern as the phone book. Extensions are collected in a list
     * and contacts in a map keyed by a Long. Sub-progress total = extensions + contacts + 1; for
     * example, 5 extensions across 3 contacts gives 9.
     */
    private void initExtensionContact() throws ServiceException{
        try {
            List<JSONObject> extensionList = webman._extensionsList(false);
            Log.d(TAG, "initExtList count = " + extensionList.size());
            List<BuddyExtension> list = new LinkedList<BuddyExtension>();
            Map<Long, BuddyExtensionContact> map = new HashMap<Long, BuddyExtensionContact>();
            for(JSONObject jObj : extensionList) {
                JSONObjectPrinter.println("initEcList:",null, jObj);
                try {
                    BuddyExtensionContact.createExtensionFromJson(jObj,map, list);
                } catch (JSONException e) {
                    JSONObjectPrinter.println("LoginTask initExts err:", e.toString(), jObj);
                }
            }
            
            int totalSteps = list.size() + map.size() + 1, 
                    doneSteps = 0;
            updateSubProgress(totalSteps, doneSteps);    
            doneSteps ++;
            updateSubProgress(totalSteps, doneSteps);
            
            Log.d(TAG, "initExtList ec size=" + map.size() + ", ext size = " + list.size());
            // to db.
            BuddyExtensionDao extDao = daoSession.getBuddyExtensionDao();
            extDao.deleteAll();
            for(BuddyExtension ext : list) {
                extDao.insert(ext);
                doneSteps ++;
                updateSubProgress(totalSteps, doneSteps);
            }
            
            BuddyExtensionContactDao ecDao = daoSession.getBuddyExtensionContactDao();
            ecDao.deleteAll();
            for(BuddyExtensionContact ec : map.values()) {
                BuddyExtension ext = extDao.load(ec.getDefaultExtId());
                if(ext != null) {
                    ec.setDefaultExtNumber(ext.getExtNumber());
                }
                ecDao.insert(ec);
                // A contact with no default extension id takes the first extension in its list as
                // its default. The row is updated after the insert because it was first inserted
                // without those values.
                if(ec.getDefaultExtId() == null && ec.getExtensions().size() > 0) {
                    ec.setDefaultExtId(ec.getExtensions().get(0).getExtId());
                    ec.setDefaultExtNumber(ec.getExtensions().get(0).getExtNumber());
                    ecDao.update(ec);
                    Log.d(TAG, ec.getName()+"default ext# = " + ec.getDefaultExtNumber() + ", conf#" + ec.getExtensions().get(0).getConferenceNumber());
                }
                doneSteps ++;
                updateSubProgress(totalSteps, doneSteps);
            }     
        } catch ( ServiceException e) {
            Log.e(TAG, "initExtList err:" + e.toString());
            throw e;
        } finally { 
            updateSubProgress(0, -1);
        }
    }

    /**
     * incoming_number is required, and getString throws JSONException when it is missing, which
     * fails the login. voicemail_number falls back to "". Each URL is overwritten only when its
     * key is present and not null; otherwise the value already in loginData is kept.
     */
    private void discoverService() throws JSONException,
            ServiceException {
        JSONObject services = (JSONObject)webman._login();
        Authentication auth = loginData;
        auth.setFollowme(services.getString("incoming_number"));
        auth.setVoicemail(services.optString("voicemail_number", ""));
        if (!services.isNull("private_url")) {
            auth.setPrivateUrl(services.getString("private_url"));
        }
        if (!services.isNull("public_url")) {
            auth.setPublicUrl(services.getString("public_url"));
        }
    }

    /**
     * Prefers the private URL. The public URL is used only when the private check fails and the
     * public check passes. When both fail, the private URL string is still chosen, and it is
     * stored only if it is not empty. For example, private fails and public passes: the public URL
     * becomes the active URL.
     */
    private void checkURLs() {
        boolean success = webman._urlCheck(loginData.getPrivateUrl());
        String url = loginData.getPrivateUrl();
        if (!success) {
            if (webman._urlCheck(loginData.getPublicUrl())) {
                url = loginData.getPublicUrl();
            }
        }
        if (url.length() > 0) {
            loginData.setUrl(url);
        }
    }

    /**
     * A user_id that is missing, null or 0 fails the login. The default extension comes from
     * default_extension; if that is absent, it is the first entry of extension_list; if neither
     * exists, the login fails.
     */
    private void processUserIdAndDefaultExt() throws Exception {
        JSONObject user_settings_rtn = (JSONObject) webman
                ._settings(false);
        long userId=0;

        if (!user_settings_rtn.isNull("user_id")) {
            userId = user_settings_rtn.getLong("user_id");
        }
        if (userId == 0) {
            throw new Exception("No User Id is found.");
        }
        loginData.setMyUserId(userId);
        
        String defaultExtNumber = null;
        if (!user_settings_rtn.isNull("default_extension")) {
            defaultExtNumber = user_settings_rtn.getString("default_extension");
        }
        if (defaultExtNumber == null) {
            if (!user_settings_rtn.isNull("extension_list")) {
                JSONArray list = user_settings_rtn.getJSONArray("extension_list");
                if(list.length() > 0) {
                    defaultExtNumber = list.getString(0); // first default
                }
            }
        }
        if (defaultExtNumber == null) {
            throw new Exception("No Default extension is found.");
        }
        loginData.setMyDefaultExtNumber(defaultExtNumber);
    }
    
    /***
     * init Call History table in DB
     */
    private void initCallHistory() throws ServiceException {
        try {
            List<JSONObject> jsonCallHistoryList = webman._history(false);
            Log.i(TAG, "init CallHistory count = " + jsonCallHistoryList.size());
            List<BuddyCallHistory> list = new LinkedList<BuddyCallHistory>();
            for(JSONObject jObj : jsonCallHistoryList) {
                try {
                    BuddyCallHistory.createCallHistoryFromJson(jObj, list, sdf);
                } catch (JSONException e) {
                    JSONObjectPrinter.println("LoginTask initCallHistory err:", e.toString(), jObj);
                }
            }
            Log.i(TAG, "initCallHistory size = " + list.size());
            int totalSteps = list.size() + 1, 
                    doneSteps = 0;
            updateSubProgress(totalSteps, doneSteps);    
            doneSteps ++;
            updateSubProgress(totalSteps, doneSteps);
            
            BuddyCallHistoryDao callHistoryDao = 
                    daoSession.getBuddyCallHistoryDao();
            callHistoryDao.deleteAll();
            for(BuddyCallHistory ch : list) {
                callHistoryDao.insert(ch);
                doneSteps ++;
                updateSubProgress(totalSteps, doneSteps);
                Log.i(TAG, "initCallHistory  = " + ch.getId() + " added.");
            }
        } catch (ServiceException e) {
            Log.e(TAG, "initCallHistory Err " + e.toString());
            throw e;
        } finally {
            updateSubProgress(0, -1);
        }
    }
    
    /**
     * Publishes three values, which onProgressUpdate treats as main progress; AsyncTask delivers
     * them on the UI thread.
     */
    public void updateProgress(int doneStep, int totalStep, String msg) {
        publishProgress(doneStep,totalStep,msg);
    }
    
    /**
     * Published as values[0] = done and values[1] = total, the order in which onProgressUpdate
     * stores them as SUB_PROGRESS_DONE_STEP and SUB_PROGRESS_TOTAL_STEP.
     */
    public void updateSubProgress(int tSubtep, int doneSubStep) {
        publishProgress(doneSubStep, tSubtep);
    }

    /**
     * Returns the callback given to the constructor, which may be null.
     */
    public LoginCallback getCallBack() {
        return callback;
    }

}
