/*
 * Sends the app's telephony requests to a web service as form posts and turns the JSON replies
 * into objects, lists and sets. Each request method starts from credentials(), adds its own
 * fields, and passes the map to the private call(). call() resolves a relative path against
 * auth.getUrl(), can serve a stored reply, checks the reply's "status" flag and stores each
 * successful reply under its URL. A false status becomes a ServiceException carrying the server's
 * "error" text, and an unparseable reply becomes one carrying defaultError. _getVersion records
 * the server version that versionFrom later compares, and polling() carries a token and index from
 * one call to the next.
 */
package nz.co.landavan.vadaxchange.api;

import android.text.format.DateFormat;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.buddy1.Settings.Authentication;
import nz.co.landavan.vadaxchange.util.JSONObjectPrinter;
import nz.co.landavan.vadaxchange.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is built when the class initialises, and the constructor is private. Because
 * building it reads App.getInstance().getAuth(), App must be ready before this class is first
 * touched.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Webman_v1 extends Service<JSONObject> {

	private static final String TAG = "Webman_v1";

	private static Service instance = new Webman_v1();
    // Every request reads the login, default extension and base URL from this object through its
    // getters at request time, so changes made to it show up in the next request.
    private final Authentication auth = App.getInstance().getAuth();

    public static String getDiscoveryUrl() {
        return discoveryUrl;
    }

    // The address is absolute, so call() uses it unchanged instead of prefixing auth.getUrl(). It
    // is static, so setDiscoveryUrl affects every later _login.
    private static String discoveryUrl = "https://service-discovery.example/service_discovery";

    public static void setDiscoveryUrl(String discoveryUrl) {
        Webman_v1.discoveryUrl = discoveryUrl;
    }

    // Used whenever a reply cannot be parsed or lacks a field a method expects.
    private static String defaultError = "Received data is malformed.\nIf you have a service agreement, please contact Acme Telecom service desk.";

	// The index and token come from the last poll reply and are sent back on the next poll. The
	// polling flag tells whether they are still valid; when it is false, polling() resets them.
	private int index;
	private String token;
	private boolean polling;
	// Both timeouts are passed unchanged to post, get and upload in the superclass.
	private static int POLLING_TIMEOUT = 60000;
	private static int NETWORK_TIMEOUT = 60000;
	// This value is assumed until _getVersion replaces it with the server's reply, and versionFrom
	// compares against it.
	private String version = "1.2.495";

    private Webman_v1() { }
    static Service getInstance() { return instance; }
    // A new map is built on each call, so callers can add fields freely. The nonce is regenerated
    // for every request.
    private HashMap<String, String> credentials() throws IService.ServiceException {
        HashMap<String, String> data = new HashMap<String, String>(6);
        data.put("username",    auth.getLoginName());
        data.put("password",    auth.getLoginPassword());
        data.put("_server_authentication_nonce", createKey());

        return data;
    }

    /*
     *  Compares the service version with base.
     *  Returns false only when the service version is older than base.
     */
    private boolean versionFrom(String base) {
        try {
            // The pattern allows an optional non-digit prefix, then three dot-separated numbers
            // captured as groups 1 to 3, then an optional non-digit suffix that may end in digits.
            // matches() requires the whole string to fit.
            Pattern pattern = Pattern.compile("[^\\d]*(\\d+)\\.(\\d+)\\.(\\d+)([^\\d]+\\d*)?");
            Matcher baseMatch = pattern.matcher(base);
            String ver = this.version;
            // Only the part after "+" is compared
            if (ver.contains("+")) {
                ver = this.version.substring(ver.indexOf("+") + 1);
            }
            Matcher verMatch = pattern.matcher(ver);
            // An unparseable base or version counts as new enough, so callers keep the newer
            // behaviour.
            if (!baseMatch.matches()) {
                System.out.println("Version: Base regexp did not match: " + base);
                return true;
            }
            if (!verMatch.matches()) {
                System.out.println("Version: Version Regexp did not match: " + version);
                return true;
            }

            try {
                // Major, minor and patch are compared in order, and the first difference decides.
                // For example, base 1.2.496 against 1.2.495 gives 1=1, 2=2, then 496>495, so the
                // result is false. With the default version this stays false until _getVersion
                // reports 1.2.496 or later.
                for (int i = 1; i < 4; i++) {
                    int b = Integer.parseInt(baseMatch.group(i));
                    int v = Integer.parseInt(verMatch.group(i));
                    if (b < v) {
                        System.out.println("Version: New version: " + base + ": " + version);
                        return true;
                    }
                    if (b > v) {
                        System.out.println("Version: Old version: " + base + ": " + version);
                        return false;
                    }
                }
                System.out.println("Version: Same version: " + base + ": " + version);
                return true;
            } catch (Error e) {
                System.out.println("Version: Regexp integer pares error: " + base + ": " + version + "\n" + e.getLocalizedMessage());
            }

        } catch (Error e) {
            System.out.println("Version: Error: " + base + ": " + version + "\n" + e.getLocalizedMessage());

        }
        return true;
    }

    @Override
    public JSONObject _login() throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("customer_code",   String.valueOf(auth.getCustomerNumber()));
        data.put("client_name", "VadaXchange Android");
        data.put("client_version", App.getInstance().getVersion());

        // The discovery address is absolute, so it is posted as is. This request never reads the
        // cache.
        JSONObject object = call(discoveryUrl, data, NETWORK_TIMEOUT, false);
        boolean access = false;

        try {
            JSONObject result = object.getJSONObject("services");
            JSONArray features = result.getJSONArray("features");
            // Every feature is scanned, so order does not matter: any "buddy" entry grants access.
            for (int i = features.length() - 1; i >= 0; i--) {
                if (features.getString(i).equals("buddy")) {
                    access = true;
                }
            }

            // This ServiceException is not a JSONException, so it passes the catch below and
            // reaches the caller with its own message. A reply missing "services" or "features"
            // yields defaultError instead.
            if (!access) {
                throw new IService.ServiceException("Please signup for the Buddy service.\nIf you have a service agreement, please contact Acme Telecom service desk.");
            }

            // Only the "services" object is returned, not the whole reply.
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public boolean _urlCheck(String URL) {
        boolean success = false;
        try {
            HashMap<String, String> data = credentials();
            data.put("login", auth.getLoginName());
            // A URL that does not start with "http" is prefixed with auth.getUrl() inside call().
            // Any failure, whether network, false status or parse error, yields false. The reply
            // content is ignored, though call() still stores a successful reply.
            call(URL + "/api/1/get_user_permissions", data, NETWORK_TIMEOUT, false);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    @Override
    public JSONObject logout() {
        // Clearing the flag makes the next polling() start over from index 0 with no token.
        polling = false;
        auth.reset(false);
        return null;
    }

    @Override
    public JSONObject _getVersion() throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject json = call("/api/1/get_current_version", data, NETWORK_TIMEOUT, false);

        try {
            // Stored so that later versionFrom checks, such as the one in _history, compare
            // against the server's real version.
            this.version = json.getString("version");
            return json;

        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List status(boolean cache) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        // With cache set, a stored reply from any earlier successful call to this URL is returned
        // without contacting the server.
        JSONObject json = call("/api/1/get_status_settings_v2", data, NETWORK_TIMEOUT, cache);
        JSONObjectPrinter.println("MY STATUS SETTINGS? =", "", json);

        try {
            // Each entry of "statuses" is kept as a JSONObject, and an empty array gives an empty
            // list.
            JSONArray list = json.getJSONArray("statuses");
            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++)
                result.add(list.getJSONObject(i));

            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }
    
    @Override
    public JSONObject _settings(boolean cache) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("login",   auth.getLoginName());

        JSONObject object = call("/api/1/get_user_settings_using_login", data, NETWORK_TIMEOUT, cache);

        try {
            return object.getJSONObject("user_settings");
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List _allStatus(boolean cache) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject json = call("/api/1/get_all_status_settings", data, NETWORK_TIMEOUT, cache);
        JSONObjectPrinter.println("ALL STATUS? =", "", json);

        try {
            JSONArray list = json.getJSONArray("statuses");
            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++)
                result.add(list.getJSONObject(i));

            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public Set _myStatus(boolean cache) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject json = call("/api/1/get_user_status", data, NETWORK_TIMEOUT, cache);
        JSONObjectPrinter.println("MY STATUS? =", "", json);
        try {
            JSONArray list = json.getJSONArray("statuses");
            // The ids are collected into a set, so duplicate ids collapse. A non-numeric entry
            // makes getLong throw, which fails the whole call with defaultError.
            Set<Long> result = new HashSet<Long>();
            int l = list.length();

            for (int i = 0; i < l; i++)
                result.add(list.getLong(i));
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public JSONObject getSettings(boolean cache) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject object = call("/api/1/get_extension_status", data, NETWORK_TIMEOUT, cache);

        try {
            return object.getJSONObject("extension_status");
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public JSONObject setSettings(boolean mobileExtension, boolean doNotDisturb, boolean callForward, String callForwardNumber) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        // followme is sent as "true" or "false". dnd and cf send a keyword when switched on and an
        // empty string when off. cfnum is sent as given even when call forwarding is off.
        data.put("followme",    String.valueOf(mobileExtension));
        data.put("dnd",         doNotDisturb ? "BUSY" : "");
        data.put("cf",          callForward ? "IMMED" : "");
        data.put("cfnum",       callForwardNumber);

        Log.d(TAG, "Settings before update > mobileExtension="+mobileExtension+", doNotDisturb="+doNotDisturb+", callForward="+callForward);

        return call("/api/1/set_extension_status", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject _setMyStatus(long statusId, String name, String reason) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        data.put("status_id",   String.valueOf(statusId));
        // The reason takes precedence, and a null reason falls back to the status name.
        data.put("message",     reason == null ? name : reason);

        return call("/api/1/set_status", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public List _extensionsList(boolean cache) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        JSONObject object = call("/api/1/extension_list", data, NETWORK_TIMEOUT, cache);

        try {
            JSONArray list = object.getJSONArray("extensions");
            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++) {
                JSONObject extensionInJson = list.getJSONObject(i);
                if (extensionInJson.getBoolean("op_panel_show_extension")) {
                    result.add(extensionInJson);
                }
            }
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List favoritesList(boolean cache) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject object = call("/api/1/get_favourites", data, NETWORK_TIMEOUT, cache);

        try {
            JSONArray list = object.getJSONArray("favourites");
            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++)
                result.add(list.getJSONObject(i));
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List _historyList(boolean cache) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());

        JSONObject object = call("/api/1/get_history", data, NETWORK_TIMEOUT, cache);

        try {
            JSONArray list = object.getJSONArray("history");

            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++)
                result.add(list.getJSONObject(i));
            return result;

        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List _history(boolean cache) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        // The search filters are sent as empty strings, which leaves only the source extension and
        // the date range to narrow the results.
        data.put("source_extension",       auth.getMyDefaultExtNumber());
        data.put("is_history_search",      "true");
        data.put("search_text",            "");
        data.put("extension",              "");
        data.put("queue_ids",              "");
        data.put("incoming_ddi",           "");
        // "type" and "wrapup_code" are only sent to services from 1.2.496 on
        if (versionFrom("1.2.496")) {
            data.put("type",           "");
            data.put("wrapup_code",    "");
        }
        
        // date_from is seven days before now. Calendar.add rolls over month and year boundaries,
        // so running on the 3rd of a month gives a day in the previous month. date_to is left
        // empty.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -7);
        data.put("date_from",              DateFormat.format("dd/MM/yyyy", now).toString());
        data.put("date_to",                "");

        JSONObject object = call("/api/1/report_cdr_search", data, NETWORK_TIMEOUT, cache);

        try {
            // Rows of this report arrive under "data", unlike the other list endpoints.
            JSONArray list = object.getJSONArray("data");

            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++)
                result.add(list.getJSONObject(i));
            return result;

        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public JSONObject addFavorite(int favoriteid, String name, String extension, int position, String avatar) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", auth.getMyDefaultExtNumber());
        data.put("name",      name);
        data.put("uri",       extension);
        data.put("avatar",    avatar);
        data.put("id",                  String.valueOf(favoriteid));
        data.put("sequence_number",     String.valueOf(position));

        return call("/api/1/update_favourite", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject removeFavorite(String id) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        data.put("id",          id);

        return call("/api/1/delete_favourite", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject voicemail() throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", auth.getMyDefaultExtNumber());

        // Hits the same endpoint and field as getSettings, but always fetches fresh instead of
        // allowing a cached reply.
        JSONObject object = call("/api/1/get_extension_status", data, NETWORK_TIMEOUT, false);

        try {
            return object.getJSONObject("extension_status");
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List _voicemail(boolean cache) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", auth.getMyDefaultExtNumber());

        JSONObject object = call("/api/1/get_voicemail", data, NETWORK_TIMEOUT, cache);

        try {
            JSONArray list = object.getJSONArray("voicemail");

            List result =  new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++) {
                result.add(list.getJSONObject(i));
            }
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public JSONObject _deleteVoicemail(String folder, String vmId) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        data.put("folder",             folder);
        data.put("id",                 vmId);

        return call("/api/1/delete_voicemail", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject _listenVoicemail(String folder, String id) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        data.put("folder",             folder);
        data.put("id",                 id);

        return call("/api/1/listen_voicemail", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject _dismissVoicemail(String folder, String id, String mailBox) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   auth.getMyDefaultExtNumber());
        data.put("folder",             folder);
        data.put("id",                 id);
        data.put("mailbox",            mailBox);

        // This is the only request sent under API path version 2.
        return call("/api/2/dismiss_voicemail", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject call(String number) throws ServiceException {
        HashMap<String, String> data = credentials();
        // Places a call from the user's default extension to the given number. ctuCall sends the
        // same fields to a different endpoint.
        data.put("source", auth.getMyDefaultExtNumber());
        data.put("destination", number);

        return call("/api/1/make_call", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject ctuCall(String number) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("source", auth.getMyDefaultExtNumber());
        data.put("destination", number);

        return call("/api/1/ctu_force_dial", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject holdCall(String extension, String callid) throws ServiceException {
        HashMap<String, String> data = credentials();
        // The extension comes from the caller rather than from auth, so the request acts on
        // whichever extension's call matches uniqueid.
        data.put("extension", extension);
        data.put("uniqueid", callid);

        return call("/api/1/hold_extension_call", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject unHoldCall(String extension, String callid) throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", extension);
        data.put("uniqueid", callid);

        return call("/api/1/unhold_extension_call", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject transferCall(String extension, String callid, String destination) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",   extension);
        data.put("destination", destination);
        data.put("uniqueid",    callid);

        Log.i(TAG, "transferCall : extension="+extension+",callId="+callid+",destination="+destination);
        Log.i(TAG, "<<transfer_extension_call>> : extension="+extension+",callId="+callid+",destination="+destination);
        return call("/api/1/transfer_extension_call", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject hangupCall(String ext, String channel) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",  ext);
        data.put("uniqueid",   channel);

        return call("/api/1/hangup_extension_call", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public byte[] getCache(String url) {
        // Resolves a relative URL the same way call() does and only reads the cache, never the
        // network. call() treats a null from App.getCache as a miss.
        return App.getCache(url.startsWith("http") ? url : auth.getUrl() + url);
    }

    @Override
    public byte[] getImage(String url) throws ServiceException {
        // Images are fetched with a plain get, with no credentials and no caching here.
        url = !url.startsWith("http") ? auth.getUrl() + url : url;
        byte[] read = super.get(url, NETWORK_TIMEOUT);
        Log.d(TAG, "API IMAGE: " + url);

        return read;
    }

    @Override
    public void setAvatar(byte[] file) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", auth.getMyDefaultExtNumber());

        // The upload path is always prefixed with auth.getUrl(). Credentials and extension are
        // sent alongside the file bytes.
        super.upload(auth.getUrl() + "/api/1/upload_avatar", data, file, NETWORK_TIMEOUT);
    }

    // Central request path shared by every API method. It resolves the URL, optionally reads the
    // cache, posts the form, validates "status", and stores each successful reply keyed only by
    // the full URL, not by the posted data.
    private JSONObject call(String url, HashMap<String, String> data, int timeout, boolean cache) throws IService.ServiceException {

        JSONObject json;

        try {
            url = url.startsWith("http") ? url : auth.getUrl() + url;

            // A cache hit is parsed and returned without a status check, since only replies that
            // passed the check are ever stored.
            if (cache) {
                byte[] read = App.getCache(url);
                if (read != null) {
                    json = new JSONObject(new String(read));
                } else {
                    json = new JSONObject(super.post(url, data, timeout));
                    // A reply without "status" makes getBoolean throw, which becomes defaultError.
                    // A false status surfaces the server's "error" text, or defaultError if that
                    // field is missing too.
                    if (!json.getBoolean("status")) {
                        throw new IService.ServiceException(json.getString("error"));
                    }
                    Log.d(TAG, "API called: " + url + " - " + json.toString());
                    App.putCache(url, json.toString().getBytes());
                }
            } else {
                // Uncached requests still write their reply to the cache, so a later cached read
                // of the same URL sees this fresh data.
                json = new JSONObject(super.post(url, data, timeout));
                if (!json.getBoolean("status")) {
                    throw new IService.ServiceException(json.getString("error"));
                }
                Log.d(TAG, "API called: " + url + " - " + json.toString());
                App.putCache(url, json.toString().getBytes());
            }

            return json;

        } catch (JSONException e) {
            Log.e(TAG, "json = " + e.toString());
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public JSONObject startAtxfer(String ext, String callId, String destination) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        // The three atxfer requests share extension and uniqueid; only the start request also
        // names a destination.
        data.put("extension",   ext);
        data.put("destination", destination);
        data.put("uniqueid",    callId);

        Log.i(TAG, "startAtxfer : extension="+ext+",destination="+destination+",uniqueid="+callId);
        return call("/api/1/atxfer_start", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject completeAtxfer(String ext, String callId) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",  ext);
        data.put("uniqueid",   callId);

        Log.i(TAG, "completeAtxfer : extension="+ext+",uniqueid="+callId);
        return call("/api/1/atxfer_complete", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public JSONObject cancelAtxfer(String ext, String callId) throws IService.ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension",  ext);
        data.put("uniqueid",   callId);

        Log.i(TAG, "cancelAtxfer : extension="+ext+",uniqueid="+callId);
        return call("/api/1/atxfer_cancel", data, NETWORK_TIMEOUT, false);
    }

    @Override
    public List polling() throws IService.ServiceException {

        // This reset happens on the first poll after construction, after logout, and after a poll
        // that failed with a ServiceException.
        if (!polling) {
            this.index = 0;
            this.token = null;
            this.polling = true;
        }

        HashMap<String, String> data = credentials();
        data.put("extension",     auth.getMyDefaultExtNumber());
        // On the first poll of a sequence the token is null and the index is "0".
        data.put("token",  this.token);
        data.put("index",           String.valueOf(this.index));

        try {
            JSONObject json = call("/api/1/poll", data, POLLING_TIMEOUT, false);

            // The token and index are saved before the messages are read. If either is missing,
            // the call fails with defaultError but polling stays true, so the next call resends
            // the previous token and index.
            this.token    = json.getString("token");
            this.index    = json.getInt("index");
            JSONArray list          = json.optJSONArray("messages");
            // A reply without a messages array carries no messages.
            if (list == null) list  = new JSONArray();
            List<JSONArray> result  = new ArrayList<JSONArray>();
            long currentTime        = System.currentTimeMillis();

            int l = list.length();

            for (int i = 0; i < l; i++) {
                // Each message is itself a JSON array. A non-array entry makes the whole poll fail
                // with defaultError.
                result.add(list.getJSONArray(i));
            }
            Log.i(TAG, list.length() + " pollMsg added in " + (System.currentTimeMillis() - currentTime));
            return result;
        } catch (ServiceException e) {
            // Only service failures reset the sequence. The exception is rethrown unchanged.
            this.polling = false;
            throw e;

        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    @Override
    public List<JSONObject> _getPhoneBook() throws ServiceException {
        HashMap<String, String> data = credentials();
        data.put("extension", auth.getMyDefaultExtNumber());

        // The phonebook is always fetched fresh.
        JSONObject object = call("/api/1/get_phonebook", data, NETWORK_TIMEOUT, false);
        try {
            JSONArray list = object.getJSONArray("phonebook");

            List<JSONObject> result = new ArrayList<JSONObject>();
            int l = list.length();
            for (int i = 0; i < l; i++) {
                result.add(list.getJSONObject(i));
            }
            return result;
        } catch (JSONException e) {
            throw new IService.ServiceException(defaultError);
        }
    }

    private String createKey() throws IService.ServiceException {
        // Builds a 100-character nonce. Each character is drawn uniformly from these 62 letters
        // and digits by a SecureRandom created per call, so every request gets its own value.
        String sourceData = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        int number = 100;
        StringBuilder key = new StringBuilder(number);
        SecureRandom rand = new SecureRandom();
        final int length = sourceData.length();
        for (int i = 0; i < number; i++) {
            key.append(sourceData.charAt(rand.nextInt(length)));
        }
        return key.toString();
    }
}
