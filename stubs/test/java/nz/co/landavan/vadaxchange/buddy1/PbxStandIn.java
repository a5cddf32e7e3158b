/*
 * Stand-in for the PBX web-management server, which commands phones and can't be had here.
 * Plain HTTP on 127.0.0.1 (a free port). It loads its state from pbx.json (beside this class):
 * a customer code, users, extensions, status settings, phone book, favourites, call history and
 * voicemail, and every request reads or changes that state. Form-encoded POSTs carrying
 * username/password get JSON replies with "status" (and "error" when false); /api/1/poll is a
 * long poll over a per-user queue. An extension's DND, call forward and follow-me come from its
 * status, and /api/1/set_extension_status (the app's Settings) changes them; the extension list
 * and STATUS_UPDATE poll messages report them. Calls are modelled as two ends (extension numbers
 * or outside numbers); an end that is not the extension of a logged-in user answers after a short
 * delay.
 * Avatars are solid-colour PNGs made here.
 */
package nz.co.landavan.vadaxchange.buddy1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class PbxStandIn {

    private static final long POLL_MS = 1000, ANSWER_MS = 300;

    private static class User {
        long id;
        String username, password, token;
        int colour;
        List<JSONArray> queue = new ArrayList<JSONArray>();
        int base;
    }

    private static class Ext {
        long id, userId, status;
        String ext, name, message, since, phone = "IDLE", dnd, cf, cfnum;
        boolean isDefault, followme;
    }

    /** One call between two ends, 0 the caller and 1 the called; numbers are extensions or outside numbers. */
    private static class Call {
        String id, link;
        String[] num = new String[2], name = new String[2], dir = {"outgoing", "incoming"};
        long[] joined = new long[2], answered = new long[2];
        boolean[] hold = new boolean[2];
        int ringing = 1, atxfer = -1;
        String atxferTo;
        boolean ended;
    }

    private final JSONObject data;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Ext> exts = new ArrayList<Ext>();
    private final List<JSONObject> favourites = new ArrayList<JSONObject>(), history = new ArrayList<JSONObject>(),
            voicemail = new ArrayList<JSONObject>();
    private final List<Call> calls = new ArrayList<Call>();
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private int seq, favSeq, historySeq, vmSeq;
    private HttpServer server;
    private ExecutorService pool;
    private ScheduledExecutorService timer;

    public PbxStandIn() throws Exception {
        data = new JSONObject(new String(getClass().getResourceAsStream("pbx.json").readAllBytes(), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (JSONObject o : list(data.getJSONArray("users"))) {
            User u = new User();
            u.id = o.getLong("id");
            u.username = o.getString("username");
            u.password = o.getString("password");
            u.colour = Integer.parseInt(o.getString("colour"), 16);
            users.put(u.username, u);
        }
        for (JSONObject o : list(data.getJSONArray("extensions"))) {
            Ext e = new Ext();
            e.id = o.getLong("id");
            e.userId = o.getLong("user_id");
            e.ext = o.getString("ext");
            e.name = o.getString("name");
            e.isDefault = o.optBoolean("is_default");
            e.status = o.getLong("status");
            e.message = status(e.status).optString("message");
            divert(e, status(e.status));
            e.since = sdf.format(now);
            exts.add(e);
        }
        for (JSONObject o : list(data.getJSONArray("favourites"))) {
            favourites.add(o);
            favSeq = Math.max(favSeq, o.getInt("id"));
        }
        for (JSONObject o : list(data.getJSONArray("history"))) {
            o.put("datetime", sdf.format(now - o.getLong("minutes_ago") * 60000)).remove("minutes_ago");
            history.add(o);
            historySeq = Math.max(historySeq, o.getInt("id"));
        }
        for (JSONObject o : list(data.getJSONArray("voicemail"))) {
            o.put("origtime", sdf.format(now - o.getLong("minutes_ago") * 60000)).remove("minutes_ago");
            voicemail.add(o);
            vmSeq = Math.max(vmSeq, Integer.parseInt(o.getString("id").substring(3)));
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool();
        timer = Executors.newSingleThreadScheduledExecutor();
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    /** The server URL, without a trailing slash; discovery hands it out as private_url and public_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** For Webman_v1.setDiscoveryUrl. */
    public String discoveryUrl() {
        return baseUrl() + "/service_discovery";
    }

    /**
     * Runs an endpoint as the given user, through the same code as an HTTP request: the user's
     * credentials and default extension (as "extension") are filled in, then the key/value pairs.
     * For example act("bob", "/api/1/set_status", "status_id", "3", "message", "Back at 2").
     */
    public JSONObject act(String username, String path, String... keyValues) throws Exception {
        User u = users.get(username);
        Map<String, String> p = new HashMap<String, String>();
        p.put("username", username);
        p.put("password", u.password);
        p.put("extension", defaultExt(u).ext);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        return handle(path, p);
    }

    /** A call from any number (an extension, or an outside caller) to a number, as make_call places it; returns its call-id. */
    public synchronized String placeCall(String from, String to) throws Exception {
        Call c = new Call();
        c.id = "call-" + (calls.size() + 1);
        c.joined[0] = c.joined[1] = System.currentTimeMillis();
        for (int s = 0; s < 2; s++) {
            c.num[s] = s == 0 ? from : to;
            c.name[s] = nameOf(c.num[s]);
        }
        calls.add(c);
        announce(c, 0);
        announce(c, 1);
        ring(c);
        phones();
        return c.id;
    }

    /** Hangs a call up as its far end would, e.g. an outside caller. */
    public synchronized void hangup(String callId) throws Exception {
        end(call(callId));
    }

    /** Every call placed so far: call-id, from, to (the current ends) and state (ring, up or ended). */
    public synchronized JSONArray calls() throws Exception {
        JSONArray a = new JSONArray();
        for (Call c : calls) {
            a.put(new JSONObject().put("call-id", c.id).put("from", c.num[0]).put("to", c.num[1])
                    .put("state", c.ended ? "ended" : c.ringing >= 0 ? "ring" : "up"));
        }
        return a;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceAll("\\?.*", "");
            byte[] body = null;
            String type = "application/json";
            if (path.startsWith("/avatar/")) {
                body = avatar(path);
                type = "image/png";
            } else if ("POST".equals(ex.getRequestMethod())) {
                JSONObject reply = handle(path, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Answers one request; null for an unknown path. A failure is a reply with status false and its text. */
    private synchronized JSONObject handle(String path, Map<String, String> p) throws Exception {
        try {
            if (path.equals("/service_discovery")) {
                return discovery(p);
            }
            User u = users.get(p.get("username"));
            if (u == null || !u.password.equals(p.get("password"))) {
                throw new IllegalArgumentException("Invalid user name or password.");
            }
            String ext = p.get("extension");
            switch (path) {
                case "/api/1/get_user_permissions":
                    return ok();
                case "/api/1/get_user_settings_using_login": {
                    User who = users.get(p.get("login"));
                    if (who == null) {
                        throw new IllegalArgumentException("User " + p.get("login") + " was not found.");
                    }
                    JSONArray list = new JSONArray();
                    for (Ext e : exts) {
                        if (e.userId == who.id) {
                            list.put(e.ext);
                        }
                    }
                    return ok().put("user_settings", new JSONObject().put("user_id", who.id)
                            .put("default_extension", defaultExt(who).ext).put("extension_list", list));
                }
                case "/api/1/get_current_version":
                    return ok().put("version", data.getString("version"));
                case "/api/1/get_all_status_settings":
                    return ok().put("statuses", data.getJSONArray("statuses"));
                case "/api/1/get_user_status": {
                    JSONArray ids = new JSONArray();
                    for (JSONObject st : list(data.getJSONArray("statuses"))) {
                        if (st.optBoolean("is_visible")) {
                            ids.put(st.getLong("id"));
                        }
                    }
                    return ok().put("statuses", ids);
                }
                case "/api/1/extension_list": {
                    JSONArray list = new JSONArray();
                    for (Ext e : exts) {
                        list.put(extJson(e));
                    }
                    return ok().put("extensions", list);
                }
                case "/api/1/get_phonebook":
                    return ok().put("phonebook", data.getJSONArray("phonebook"));
                case "/api/1/get_favourites": {
                    JSONArray list = new JSONArray();
                    for (JSONObject f : favourites) {
                        if (f.getLong("user_id") == u.id) {
                            list.put(f);
                        }
                    }
                    return ok().put("favourites", list);
                }
                case "/api/1/report_cdr_search": {
                    String mine = own(u, p.get("source_extension")).ext;
                    String from = p.get("date_from");
                    long since = from == null || from.isEmpty() ? 0 : new SimpleDateFormat("dd/MM/yyyy").parse(from).getTime();
                    JSONArray list = new JSONArray();
                    for (JSONObject h : history) {
                        if (h.getString("extension").equals(mine) && sdf.parse(h.getString("datetime")).getTime() >= since) {
                            list.put(h);
                        }
                    }
                    return ok().put("data", list);
                }
                case "/api/1/get_voicemail": {
                    own(u, ext);
                    JSONArray list = new JSONArray();
                    for (JSONObject v : voicemail) {
                        if (v.getString("extension").equals(ext)) {
                            list.put(v);
                        }
                    }
                    return ok().put("voicemail", list);
                }
                case "/api/1/delete_voicemail":
                case "/api/1/listen_voicemail":
                case "/api/2/dismiss_voicemail": {
                    own(u, ext);
                    String box = path.contains("dismiss") ? p.get("mailbox") : ext;
                    for (Iterator<JSONObject> it = voicemail.iterator(); it.hasNext(); ) {
                        JSONObject v = it.next();
                        if (v.getString("extension").equals(box) && v.getString("id").equals(p.get("id"))
                                && v.getString("folder").equals(p.get("folder"))) {
                            if (path.contains("delete")) {
                                it.remove();
                            } else {
                                v.put("folder", "old");
                            }
                            voicemailChanged(box);
                            return ok();
                        }
                    }
                    throw new IllegalArgumentException("Voicemail " + p.get("id") + " was not found.");
                }
                case "/api/1/poll":
                    return poll(u, p);
                case "/api/1/make_call":
                case "/api/1/ctu_force_dial": {
                    String to = p.get("destination");
                    if (to == null || to.isEmpty()) {
                        throw new IllegalArgumentException("No destination was given.");
                    }
                    placeCall(own(u, p.get("source")).ext, to);
                    return ok();
                }
                case "/api/1/hold_extension_call":
                case "/api/1/unhold_extension_call": {
                    Call c = call(p.get("uniqueid"));
                    int s = side(c, own(u, ext).ext);
                    boolean on = path.contains("/hold");
                    if (c.hold[s] != on) {
                        c.hold[s] = on;
                        send(c, s, "CALL_UPDATE", new JSONObject().put("call-id", c.id).put("hold", on));
                    }
                    return ok();
                }
                case "/api/1/hangup_extension_call": {
                    Call c = call(p.get("uniqueid"));
                    side(c, own(u, ext).ext);
                    end(c);
                    return ok();
                }
                case "/api/1/transfer_extension_call": {
                    Call c = call(p.get("uniqueid"));
                    transfer(c, side(c, own(u, ext).ext), p.get("destination"));
                    return ok();
                }
                case "/api/1/atxfer_start": {
                    Call c = call(p.get("uniqueid"));
                    int s = side(c, own(u, ext).ext);
                    String to = p.get("destination");
                    if (c.atxfer >= 0 || to == null || to.isEmpty()) {
                        throw new IllegalArgumentException("An attended transfer can't be started on call " + c.id + ".");
                    }
                    c.atxfer = s;
                    c.atxferTo = to;
                    send(c, s, "CALL_UPDATE", rpid(new JSONObject().put("call-id", c.id).put("atxfer", true), to, nameOf(to)));
                    return ok();
                }
                case "/api/1/atxfer_complete":
                case "/api/1/atxfer_cancel": {
                    Call c = call(p.get("uniqueid"));
                    int s = side(c, own(u, ext).ext);
                    if (c.atxfer != s) {
                        throw new IllegalArgumentException("No attended transfer is in progress on call " + c.id + ".");
                    }
                    c.atxfer = -1;
                    if (path.endsWith("complete")) {
                        transfer(c, s, c.atxferTo);
                    } else {
                        send(c, s, "CALL_UPDATE", new JSONObject().put("call-id", c.id).put("atxfer", false));
                    }
                    return ok();
                }
                case "/api/1/set_status": {
                    Ext e = own(u, ext);
                    long id = Long.parseLong(p.get("status_id"));
                    JSONObject st = status(id);
                    if (st == null) {
                        throw new IllegalArgumentException("Status " + id + " was not found");
                    }
                    String message = p.get("message");
                    e.status = id;
                    e.message = message == null || message.isEmpty() ? st.optString("message") : message;
                    divert(e, st);
                    e.since = sdf.format(System.currentTimeMillis());
                    statusUpdate(e);
                    return ok();
                }
                case "/api/1/set_extension_status": {
                    Ext e = own(u, ext);
                    e.followme = Boolean.parseBoolean(p.get("followme"));
                    e.dnd = p.get("dnd") == null || p.get("dnd").isEmpty() ? "NULL" : p.get("dnd");
                    e.cf = p.get("cf") == null || p.get("cf").isEmpty() ? "NULL" : p.get("cf");
                    e.cfnum = p.get("cfnum") == null ? "" : p.get("cfnum");
                    statusUpdate(e);
                    return ok();
                }
                case "/api/1/update_favourite": {
                    String uri = p.get("uri");
                    if (uri == null || uri.isEmpty()) {
                        throw new IllegalArgumentException("A favourite needs a number.");
                    }
                    for (JSONObject f : favourites) {
                        if (f.getLong("user_id") == u.id && f.getString("uri").equals(uri)) {
                            f.put("name", p.get("name"));
                            return ok();
                        }
                    }
                    favourites.add(new JSONObject().put("id", ++favSeq).put("user_id", u.id).put("uri", uri).put("name", p.get("name")));
                    return ok();
                }
                case "/api/1/delete_favourite": {
                    for (Iterator<JSONObject> it = favourites.iterator(); it.hasNext(); ) {
                        JSONObject f = it.next();
                        if (f.getLong("user_id") == u.id && f.getString("id").equals(p.get("id"))) {
                            it.remove();
                            return ok();
                        }
                    }
                    throw new IllegalArgumentException("Favourite " + p.get("id") + " was not found.");
                }
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            return new JSONObject().put("status", false).put("error", e.getMessage());
        }
    }

    private JSONObject discovery(Map<String, String> p) throws Exception {
        if (!data.getString("customer_code").equals(p.get("customer_code"))) {
            throw new IllegalArgumentException("Unknown customer code.");
        }
        User u = users.get(p.get("username"));
        if (u == null || !u.password.equals(p.get("password"))) {
            throw new IllegalArgumentException("Invalid user name or password.");
        }
        login(u);
        return ok().put("services", new JSONObject().put("features", new JSONArray().put("buddy"))
                .put("incoming_number", data.getString("incoming_number")).put("voicemail_number", data.getString("voicemail_number"))
                .put("private_url", baseUrl()).put("public_url", baseUrl()));
    }

    /** A user is logged in from discovery (or a first poll) on; the poll queue starts empty then. */
    private void login(User u) {
        u.token = "t" + u.id + "-" + ++seq;
        u.queue.clear();
        u.base = 0;
    }

    /**
     * Messages carry the numbers base+1 .. base+queue size. A poll with the user's token acknowledges
     * those up to its index; any other token gets the whole queue. Waits up to POLL_MS for a message.
     */
    private JSONObject poll(User u, Map<String, String> p) throws Exception {
        if (u.token == null) {
            login(u);
        }
        if (u.token.equals(p.get("token"))) {
            int done = Math.min(Math.max(Integer.parseInt(p.get("index")) - u.base, 0), u.queue.size());
            u.queue.subList(0, done).clear();
            u.base += done;
        }
        long end = System.currentTimeMillis() + POLL_MS;
        for (long left = POLL_MS; u.queue.isEmpty() && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return ok().put("token", u.token).put("index", u.base + u.queue.size()).put("messages", new JSONArray(u.queue));
    }

    private void enqueue(User u, String type, JSONObject message) {
        if (u.token != null) {
            u.queue.add(new JSONArray().put(type).put(message));
            notifyAll();
        }
    }

    private void statusUpdate(Ext e) throws Exception {
        for (User u : users.values()) {
            enqueue(u, "STATUS_UPDATE", extJson(e));
        }
    }

    private void voicemailChanged(String box) throws Exception {
        Ext e = ext(box);
        enqueue(userOf(e), "VOICEMAIL_REFRESH", new JSONObject().put("extension", box).put("mailbox", box));
    }

    private void send(Call c, int s, String type, JSONObject message) {
        Ext e = ext(c.num[s]);
        if (e != null) {
            enqueue(userOf(e), type, message);
        }
    }

    private void announce(Call c, int s) throws Exception {
        send(c, s, "CALL_NEW", rpid(new JSONObject().put("call-id", c.id).put("call-owner", c.num[s])
                .put("direction", c.dir[s]).put("state", "ring").put("timestamp", c.joined[s] / 1000.0), c.num[1 - s], c.name[1 - s]));
    }

    /** The ringing end answers after a short delay unless it is the extension of a logged-in user. */
    private void ring(Call c) {
        Ext e = ext(c.num[c.ringing]);
        if (e != null && userOf(e).token != null) {
            return;
        }
        String who = c.num[c.ringing];
        timer.schedule(() -> {
            synchronized (PbxStandIn.this) {
                try {
                    if (!c.ended && c.ringing >= 0 && c.num[c.ringing].equals(who)) {
                        answer(c);
                    }
                } catch (Exception ignored) {
                }
            }
        }, ANSWER_MS, TimeUnit.MILLISECONDS);
    }

    private void answer(Call c) throws Exception {
        c.ringing = -1;
        c.link = "link-" + ++seq;
        for (int s = 0; s < 2; s++) {
            if (c.answered[s] == 0) {
                c.answered[s] = System.currentTimeMillis();
            }
            send(c, s, "CALL_UPDATE", new JSONObject().put("call-id", c.id).put("state", "up").put("link-id", c.link));
        }
        phones();
    }

    /** Moves end s to the destination; a voicemail prefix plus an extension leaves a message there and ends the call. */
    private void transfer(Call c, int s, String to) throws Exception {
        if (to == null || to.isEmpty()) {
            throw new IllegalArgumentException("No destination was given.");
        }
        String prefix = data.getString("voicemail_prefix");
        String box = to.startsWith(prefix) ? to.substring(prefix.length()) : null;
        long now = System.currentTimeMillis();
        if (box != null && ext(box) != null) {
            voicemail.add(new JSONObject().put("id", String.format("msg%04d", ++vmSeq)).put("extension", box).put("folder", "inbox")
                    .put("callerid", "\"" + c.name[1 - s] + "\" <" + c.num[1 - s] + ">").put("duration", Math.max(1, (now - c.joined[1 - s]) / 1000))
                    .put("origtime", sdf.format(now)));
            end(c);
            voicemailChanged(box);
            return;
        }
        leave(c, s);
        c.num[s] = to;
        c.name[s] = nameOf(to);
        c.dir[s] = "incoming";
        c.joined[s] = now;
        c.answered[s] = 0;
        c.hold[s] = false;
        c.atxfer = -1;
        c.ringing = s;
        send(c, 1 - s, "CALL_UPDATE", rpid(new JSONObject().put("call-id", c.id), to, c.name[s]));
        announce(c, s);
        ring(c);
        phones();
    }

    private void end(Call c) throws Exception {
        c.ended = true;
        leave(c, 0);
        leave(c, 1);
        phones();
    }

    /** CALL_END and a history row (HISTORY_NEW) for end s, if it is an extension. */
    private void leave(Call c, int s) throws Exception {
        Ext e = ext(c.num[s]);
        if (e == null) {
            return;
        }
        enqueue(userOf(e), "CALL_END", new JSONObject().put("call-id", c.id));
        boolean up = c.answered[s] > 0;
        JSONObject h = new JSONObject().put("id", ++historySeq).put("extension", e.ext).put("datetime", sdf.format(c.joined[s]))
                .put("direction", c.dir[s]).put("source", e.ext).put("destination", c.num[1 - s]).put("name", c.name[1 - s])
                .put("duration", up ? (System.currentTimeMillis() - c.answered[s]) / 1000 : 0)
                .put("end_reason", up ? "ANSWERED" : "MISSED").put("recording_filename", "");
        history.add(h);
        enqueue(userOf(e), "HISTORY_NEW", h);
    }

    /** Works out each extension's phone state from the calls and sends STATUS_UPDATE where it changed. */
    private void phones() throws Exception {
        for (Ext e : exts) {
            boolean ringing = false, talking = false;
            for (Call c : calls) {
                for (int s = 0; s < 2 && !c.ended; s++) {
                    if (c.num[s].equals(e.ext)) {
                        ringing |= c.ringing == s;
                        talking |= c.ringing != s;
                    }
                }
            }
            String phone = ringing && talking ? "CALL+RINGING" : ringing ? "RINGING" : talking ? "CALL" : "IDLE";
            if (!phone.equals(e.phone)) {
                e.phone = phone;
                statusUpdate(e);
            }
        }
    }

    private JSONObject extJson(Ext e) throws Exception {
        JSONObject st = status(e.status);
        String avatar = baseUrl() + "/avatar/" + e.userId + "-";
        return new JSONObject().put("id", e.id).put("user_id", e.userId).put("ext", e.ext).put("name", e.name)
                .put("is_default", e == defaultExt(userOf(e))).put("op_panel_show_extension", true)
                .put("op_panel_show_conference", false).put("phone_status", e.phone).put("current_status_id", e.status)
                .put("current_status", st.optString("status")).put("current_status_message", e.message)
                .put("current_status_timestamp", e.since).put("dnd", e.dnd)
                .put("cf", e.cf).put("cfnum", e.cfnum).put("me_number", "")
                .put("followme", e.followme).put("avatar_url", avatar + "96.png")
                .put("avatar_thumbnail_url", avatar + "32.png").put("avatar_timestamp", "1");
    }

    /** Takes the extension's DND, call forward and follow-me from the status. */
    private static void divert(Ext e, JSONObject st) {
        e.dnd = st.optString("dnd", "NULL");
        e.cf = st.optString("cf", "NULL");
        e.cfnum = st.optString("cfnum");
        e.followme = st.optBoolean("followme");
    }

    /** /avatar/<user id>-<size>.png: a solid square in the user's colour. */
    private synchronized byte[] avatar(String path) throws IOException {
        String[] f = path.substring("/avatar/".length()).replace(".png", "").split("-");
        for (User u : users.values()) {
            if (f.length == 2 && String.valueOf(u.id).equals(f[0])) {
                int size = Math.min(Integer.parseInt(f[1]), 256);
                BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < size * size; i++) {
                    image.setRGB(i % size, i / size, u.colour);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private Call call(String id) {
        for (Call c : calls) {
            if (!c.ended && c.id.equals(id)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Call " + id + " was not found.");
    }

    private static int side(Call c, String ext) {
        for (int s = 0; s < 2; s++) {
            if (c.num[s].equals(ext)) {
                return s;
            }
        }
        throw new IllegalArgumentException("Extension " + ext + " is not on call " + c.id + ".");
    }

    private Ext own(User u, String number) {
        Ext e = ext(number);
        if (e == null || e.userId != u.id) {
            throw new IllegalArgumentException("Extension " + number + " is not yours.");
        }
        return e;
    }

    private Ext ext(String number) {
        for (Ext e : exts) {
            if (e.ext.equals(number)) {
                return e;
            }
        }
        return null;
    }

    private User userOf(Ext e) {
        for (User u : users.values()) {
            if (u.id == e.userId) {
                return u;
            }
        }
        return null;
    }

    /** The extension flagged is_default, else the user's extension with the lowest id. */
    private Ext defaultExt(User u) {
        Ext best = null;
        for (Ext e : exts) {
            if (e.userId == u.id && (best == null || e.isDefault || (!best.isDefault && e.id < best.id))) {
                best = e;
            }
        }
        return best;
    }

    private String nameOf(String number) {
        Ext e = ext(number);
        return e != null ? e.name : number;
    }

    private JSONObject status(long id) throws Exception {
        for (JSONObject st : list(data.getJSONArray("statuses"))) {
            if (st.getLong("id") == id) {
                return st;
            }
        }
        return null;
    }

    private JSONObject rpid(JSONObject m, String number, String name) throws Exception {
        Ext e = ext(number);
        if (e != null) {
            return m.put("rpid_type", "extension").put("rpid_data", new JSONObject().put("extension-id", String.valueOf(e.id))
                    .put("extension-name", e.name).put("extension-number", e.ext));
        }
        return m.put("rpid_type", "external").put("rpid_data", new JSONObject().put("external-name", name).put("external-number", number));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", true);
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }
}
