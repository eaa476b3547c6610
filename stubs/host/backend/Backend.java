// Replacement for the app's backend, which cannot be had here: one small server that answers
// every PHP endpoint the app calls, whatever host the URL names (the hosts file in stubs/data
// points them all at this machine), from its own data. It starts from stubs/data/seed.json and
// changes as the app calls it. It also stands in for Facebook's Graph friends and app-settings
// calls and serves the profile pictures that its data names (one plain placeholder image).
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend and Facebook's Graph on loopback ports 80 and 443, with one
 * handler for both. start runs only once per JVM; it loads the seed through reset before either
 * server opens. handle chooses a branch by path and Host: a picture, Graph friends, Graph app
 * settings, a 503 while down, or else answer, which takes the last path segment and the JSON body.
 * Every branch reads or changes the one shared data object only while holding LOCK, so reset, user
 * and the handler threads all see the same state.
 */
public final class Backend {

    private static final String STARTED = "backend.started";
    private static final Object LOCK = new Object();
    private static JSONObject data;
    /** While set, the app's endpoints answer 503, as a server that is down does. */
    public static volatile boolean down;

    private Backend() {
    }

    /** Starts the server once per JVM (Robolectric loads this class once per sandbox). */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            reset();
            SSLContext tls = serverSslContext();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", Backend::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", Backend::handle);
            https.start();
            GraphConnection.install();
            System.setProperty(STARTED, "true");
        }
    }

    /** Goes back to the seed data, and up. */
    public static void reset() throws IOException, JSONException {
        down = false;
        synchronized (LOCK) {
            data = new JSONObject(new String(Files.readAllBytes(file("seed.json").toPath()), UTF_8));
        }
    }

    private static File file(String name) {
        return new File(System.getProperty("backend.data", "stubs/data"), name);
    }

    /** The key store made at build time is the server's key and the client's trust store. */
    private static SSLContext serverSslContext() throws Exception {
        // Inside a Robolectric JVM Conscrypt comes first and breaks the JDK's server-side TLS.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        boolean graph = exchange.getRequestHeaders().getFirst("Host").startsWith("graph.facebook.com");
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (LOCK) {
            try {
                if (path.startsWith("/pictures/")) {
                    if (find(data.getJSONArray("users"), "pic", "http://www.app.example" + path) == null) {
                        status = 404;
                        out = new byte[0];
                    } else {
                        type = "image/png";
                        out = Files.readAllBytes(file("picture.png").toPath());
                    }
                } else if (path.endsWith("/me/friends")) {
                    // The friends route matches on the path alone, whatever the Host. Graph's
                    // friends call also returns paging and a summary with a total count next to
                    // data, while this stub returns only the data array and never pages.
                    JSONObject friends = facebookFriends(query(exchange.getRequestURI().getRawQuery(), "access_token"));
                    status = friends.has("error") ? 400 : 200;
                    out = friends.toString().getBytes(UTF_8);
                } else if (graph) {
                    // Every graph.facebook.com request that is not a friends call comes here,
                    // whatever its method or API version. Graph records the SDK's app-event posts,
                    // but here they get an empty object with status 200 and change nothing.
                    out = appSettings(path, query(exchange.getRequestURI().getRawQuery(), "fields")).toString().getBytes(UTF_8);
                } else if (down) {
                    status = 503;
                    out = new JSONObject().put("error", "down").toString().getBytes(UTF_8);
                } else {
                    JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                    String endpoint = path.substring(path.lastIndexOf('/') + 1);
                    JSONObject reply = answer(endpoint, request);
                    if (reply == null) {
                        status = endpoint.equals("resetPassword.php") ? 400 : 404;
                        reply = new JSONObject().put("error", status == 400 ? "bad request" : "no such endpoint");
                    }
                    out = reply.toString().getBytes(UTF_8);
                }
            } catch (JSONException | RuntimeException e) {
                status = 500;
                out = String.valueOf(e).getBytes(UTF_8);
            }
        }
        // The SDK's own Graph posts (app events) are long multipart bodies: those are left out.
        System.out.println("[Backend] " + exchange.getRequestMethod() + " " + path + " " + (graph ? "" : body) + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String query(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
            }
        }
        return "";
    }

    /** Every endpoint of the app: the reply, or null for an unknown endpoint or a bad request. */
    private static JSONObject answer(String endpoint, JSONObject q) throws JSONException {
        switch (endpoint) {
            case "UpdateGCMRegistrationToken.php": {
                JSONObject user = user(q.optString("userId"));
                if (user == null) {
                    return result("no such user");
                }
                user.put("token", q.getString("token"));
                return result("success");
            }
            case "resetPassword.php": {
                String email = q.optString("userEmail").trim();
                if (email.isEmpty()) {
                    return null;
                }
                if (find(data.getJSONArray("users"), "email", email) == null) {
                    return new JSONObject().put("error", "No account uses the email " + email);
                }
                return result("sent");
            }
            case "sendMessage.php":
                if (!open(q.getString("senderId"), q.getString("targetId"))) {
                    return result("locked");
                }
                addMessage(q, "message");
                return result("success");
            case "askQuestion.php":
                addMessage(q, "question");
                return result("success");
            case "answerQuestion.php":
            case "unlockChat.php": {
                JSONObject user = user(q.getString("senderId"));
                int cost = Integer.parseInt(q.getString("cost"));
                if (user == null || user.getInt("coins") < cost) {
                    return result("not enough coins");
                }
                user.put("coins", user.getInt("coins") - cost);
                addMessage(q, "answer");
                if (endpoint.equals("unlockChat.php")) {
                    data.getJSONArray("openChats").put(new JSONArray().put(q.getString("senderId")).put(q.getString("targetId")));
                }
                return result("success");
            }
            case "AddCoins.php": {
                JSONObject user = user(q.getString("alphaWolf"));
                if (user == null) {
                    return result("no such user");
                }
                user.put("coins", user.getInt("coins") + Integer.parseInt(q.getString("numberOfCoins")));
                return result("success");
            }
            case "getConversation.php":
                return conversation(q.getString("alpha_wolf"), q.getString("beta_wolf"));
            case "getFBWolfPack.php": {
                List<String> ids = new ArrayList<>();
                for (JSONObject c : objects("connections")) {
                    String other = other(c, q.getString("user_id"));
                    if (other != null && !c.getString("status").equals("temp")) {
                        ids.add(user(other).getString("fbId"));
                    }
                }
                return result(String.join(",", ids));
            }
            case "ConnectByFacebook.php": {
                JSONObject wolf = find(data.getJSONArray("users"), "fbId", q.getString("wolfId"));
                return wolf == null ? result("no such user") : connect(q.getString("userId"), wolf.getString("id"));
            }
            case "Connect.php":
                return connect(q.getString("userId"), q.getString("wolfId"));
            case "getQuestions.php": {
                JSONArray questions = new JSONArray();
                for (JSONObject question : objects("questions")) {
                    questions.put(new JSONObject().put("ice_breaker_id", question.getString("id"))
                            .put("ice_breaker_message", question.getString("message")));
                }
                return new JSONObject().put("result", questions);
            }
            case "CheckIn.php":
                return checkIn(q.getString("wolfId"), q.getString("hhId"));
            case "ConfirmConnection.php":
            case "DenyConnection.php": {
                JSONObject c = find(data.getJSONArray("connections"), "id", q.getString("connectionId"));
                if (c == null || !c.getString("status").equals("pending")) {
                    return result("no pending connection");
                }
                if (endpoint.equals("DenyConnection.php")) {
                    remove("connections", c);
                    return result("success").put("type", "denied");
                }
                c.put("status", "confirmed");
                return result("success").put("type", "confirmed");
            }
            case "BlockUser.php":
                if (!blockedBy(q.getString("alphaWolf"), q.getString("betaWolf"))) {
                    data.getJSONArray("blocks").put(new JSONObject().put("blocker", q.getString("alphaWolf")).put("blocked", q.getString("betaWolf")));
                }
                return result("success").put("type", "blocked");
            case "UnBlockUser.php":
                for (JSONObject block : objects("blocks")) {
                    if (block.getString("blocker").equals(q.getString("alphaWolf")) && block.getString("blocked").equals(q.getString("betaWolf"))) {
                        remove("blocks", block);
                        return result("success").put("type", "unblocked");
                    }
                }
                return result("not blocked");
            case "RemoveFromWolfPack.php": {
                JSONObject c = connection(q.getString("alphaWolf"), q.getString("betaWolf"));
                if (c == null) {
                    return result("not connected");
                }
                remove("connections", c);
                return result("success").put("type", "removed");
            }
            case "GetUserInfo.php":
            case "UpdateUserInfo.php": {
                JSONObject user = user(q.getString("userID"));
                if (user == null) {
                    return result("no such user");
                }
                if (endpoint.equals("UpdateUserInfo.php")) {
                    user.put("bio", q.getString("bio"));
                }
                JSONObject reply = new JSONObject().put("fbname", user.getString("name")).put("bio", user.getString("bio"))
                        .put("profile_pic", user.getString("pic"));
                return endpoint.equals("GetUserInfo.php") ? reply.put("coins", String.valueOf(user.getInt("coins"))) : reply;
            }
            case "stopBy.php":
            case "cancelPlans.php": {
                String userId = q.getString("user_id");
                String hhId = q.getString("happy_hour_id");
                JSONObject plan = null;
                for (JSONObject checkIn : objects("checkIns")) {
                    if (checkIn.getString("userId").equals(userId) && checkIn.getString("hhId").equals(hhId)) {
                        plan = checkIn;
                    }
                }
                if (endpoint.equals("stopBy.php") && plan == null) {
                    data.getJSONArray("checkIns").put(new JSONObject().put("userId", userId).put("hhId", hhId).put("type", "0"));
                } else if (endpoint.equals("cancelPlans.php") && plan != null && plan.getString("type").equals("0")) {
                    remove("checkIns", plan);
                }
                return result("success");
            }
            case "AddInvitations.php": {
                JSONArray ids = q.getJSONArray("invitationIds");
                for (int i = 0; i < ids.length(); i++) {
                    data.getJSONArray("invitations").put(new JSONObject().put("userId", q.getString("user_id")).put("invitationId", ids.getString(i)));
                }
                return result(ids.length() == 0 ? "no invitations" : "success");
            }
            case "getWolfPack.php":
                return wolfPack(q.getString("user_id"));
            case "getWolfPackActivities.php":
                return wolfPackActivities(q.getString("user_id"));
            default:
                return null;
        }
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static List<JSONObject> objects(String name) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static void remove(String name, JSONObject item) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item) {
                array.remove(i);
                return;
            }
        }
    }

    /** The stored user, or null. */
    public static JSONObject user(String id) {
        synchronized (LOCK) {
            try {
                return find(data.getJSONArray("users"), "id", id);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The other side of a connection that this user is in, or null. */
    private static String other(JSONObject c, String userId) throws JSONException {
        if (c.getString("from").equals(userId)) {
            return c.getString("to");
        }
        return c.getString("to").equals(userId) ? c.getString("from") : null;
    }

    private static JSONObject connection(String a, String b) throws JSONException {
        for (JSONObject c : objects("connections")) {
            if (b.equals(other(c, a))) {
                return c;
            }
        }
        return null;
    }

    private static boolean blockedBy(String blocker, String blocked) throws JSONException {
        for (JSONObject block : objects("blocks")) {
            if (block.getString("blocker").equals(blocker) && block.getString("blocked").equals(blocked)) {
                return true;
            }
        }
        return false;
    }

    private static boolean blocked(String a, String b) throws JSONException {
        return blockedBy(a, b) || blockedBy(b, a);
    }

    /** A new pending connection asked by userId; a "just visiting" one becomes that request. */
    private static JSONObject connect(String userId, String wolfId) throws JSONException {
        if (user(userId) == null || user(wolfId) == null || userId.equals(wolfId)) {
            return result("no such user");
        }
        JSONObject c = connection(userId, wolfId);
        if (c != null && !c.getString("status").equals("temp")) {
            return result("already connected");
        }
        if (c == null) {
            c = new JSONObject().put("id", String.valueOf(nextConnectionId()));
            data.getJSONArray("connections").put(c);
        }
        c.put("from", userId).put("to", wolfId).put("status", "pending");
        return result("success").put("type", "added");
    }

    private static int nextConnectionId() throws JSONException {
        int max = 0;
        for (JSONObject c : objects("connections")) {
            max = Math.max(max, Integer.parseInt(c.getString("id")));
        }
        return max + 1;
    }

    private static void addMessage(JSONObject q, String kind) throws JSONException {
        data.getJSONArray("messages").put(new JSONObject().put("sender", q.getString("senderId"))
                .put("receiver", q.getString("targetId")).put("kind", kind).put("message", q.getString("message")).put("read", "0"));
    }

    private static boolean open(String a, String b) throws JSONException {
        JSONArray chats = data.getJSONArray("openChats");
        for (int i = 0; i < chats.length(); i++) {
            JSONArray pair = chats.getJSONArray(i);
            if ((pair.getString(0).equals(a) && pair.getString(1).equals(b)) || (pair.getString(0).equals(b) && pair.getString(1).equals(a))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chat of alpha with beta: "open chat" once unlocked, "needs to answer" while beta's last
     * question to alpha has no answer from alpha after it, else "break the ice".
     */
    private static JSONObject conversation(String alpha, String beta) throws JSONException {
        JSONArray result = new JSONArray();
        int answers = 0;
        boolean unanswered = false;
        for (JSONObject m : objects("messages")) {
            boolean fromAlpha = m.getString("sender").equals(alpha) && m.getString("receiver").equals(beta);
            boolean fromBeta = m.getString("sender").equals(beta) && m.getString("receiver").equals(alpha);
            if (!fromAlpha && !fromBeta) {
                continue;
            }
            String kind = m.getString("kind");
            if (fromBeta) {
                m.put("read", "1");
                unanswered = unanswered || kind.equals("question");
            } else if (kind.equals("answer")) {
                answers++;
                unanswered = false;
            }
            result.put(new JSONObject().put("sender", m.getString("sender")).put("receiver", m.getString("receiver"))
                    .put("message", m.getString("message")).put("ice_breaker", kind.equals("question") ? "1" : "0"));
        }
        String options = open(alpha, beta) ? "open chat" : unanswered ? "needs to answer" : "break the ice";
        return new JSONObject().put("options", options).put("answers", String.valueOf(answers)).put("result", result);
    }

    /** Checks the user in at the happy hour and lists the others checked in there. */
    private static JSONObject checkIn(String userId, String hhId) throws JSONException {
        JSONArray result = new JSONArray();
        boolean here = false;
        for (JSONObject checkIn : objects("checkIns")) {
            if (!checkIn.getString("hhId").equals(hhId)) {
                continue;
            }
            String otherId = checkIn.getString("userId");
            if (otherId.equals(userId)) {
                checkIn.put("type", "1");
                here = true;
                continue;
            }
            JSONObject other = user(otherId);
            JSONObject c = connection(userId, otherId);
            boolean inPack = c != null && !c.getString("status").equals("temp");
            result.put(new JSONObject().put("fbname", other.getString("name")).put("user_id", otherId)
                    .put("bio", other.getString("bio")).put("profile_pic", other.getString("pic"))
                    .put("gender", other.getString("gender")).put("happy_hour_id", hhId)
                    .put("pending", inPack && c.getString("status").equals("pending") ? "1" : "0")
                    .put("user_wolf_type", !inPack ? "none" : c.getString("from").equals(userId) ? "alpha" : "beta")
                    .put("connection_status", inPack ? "1" : "0")
                    .put("connection_id", c == null ? "0" : c.getString("id"))
                    .put("blocked", blocked(userId, otherId) ? "1" : "0"));
        }
        if (!here && user(userId) != null) {
            data.getJSONArray("checkIns").put(new JSONObject().put("userId", userId).put("hhId", hhId).put("type", "1"));
        }
        return new JSONObject().put("result", result);
    }

    private static JSONObject wolfPack(String userId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject c : objects("connections")) {
            String otherId = other(c, userId);
            if (otherId == null) {
                continue;
            }
            JSONObject other = user(otherId);
            String status = c.getString("status");
            boolean inbox = false;
            for (JSONObject m : objects("messages")) {
                inbox = inbox || (m.getString("sender").equals(otherId) && m.getString("receiver").equals(userId) && m.getString("read").equals("0"));
            }
            result.put(new JSONObject().put("fbname", other.getString("name")).put("user_id", otherId)
                    .put("gender", other.getString("gender"))
                    .put("type", status.equals("temp") ? "temp_connected" : status.equals("confirmed") ? "no_action"
                            : c.getString("to").equals(userId) ? "needs_approval" : "pending")
                    .put("connection_id", c.getString("id")).put("pending", status.equals("pending") ? "1" : "0")
                    .put("profile_pic", other.getString("pic")).put("blocked", blocked(userId, otherId) ? "1" : "0")
                    .put("blocker", blockedBy(userId, otherId) ? "self" : blockedBy(otherId, userId) ? "other" : "")
                    .put("bio", other.getString("bio")).put("inbox", inbox ? "1" : "0"));
        }
        return new JSONObject().put("result", result.length() == 0 ? new JSONArray().put("error") : result);
    }

    /**
     * One entry a happy hour that the user plans or that confirmed, unblocked pack members check
     * in at (or that is featured), with the counts of the people the user has not met, by gender.
     */
    private static JSONObject wolfPackActivities(String userId) throws JSONException {
        Set<String> pack = new LinkedHashSet<>();
        Set<String> met = new LinkedHashSet<>();
        met.add(userId);
        for (JSONObject c : objects("connections")) {
            String otherId = other(c, userId);
            if (otherId != null && !c.getString("status").equals("temp")) {
                met.add(otherId);
                if (c.getString("status").equals("confirmed") && !blocked(userId, otherId)) {
                    pack.add(otherId);
                }
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject hh : objects("happyHours")) {
            List<String> names = new ArrayList<>();
            boolean planned = false;
            int[] counts = new int[6];
            for (JSONObject checkIn : objects("checkIns")) {
                if (!checkIn.getString("hhId").equals(hh.getString("id"))) {
                    continue;
                }
                String otherId = checkIn.getString("userId");
                boolean plan = checkIn.getString("type").equals("0");
                if (otherId.equals(userId) && plan) {
                    names.add(0, "you");
                    planned = true;
                } else if (pack.contains(otherId)) {
                    names.add(user(otherId).getString("name"));
                    planned = planned || plan;
                } else if (!met.contains(otherId) && !blocked(userId, otherId)) {
                    int offset = plan ? 0 : 3;
                    counts[offset]++;
                    counts[offset + (user(otherId).getString("gender").equals("girl") ? 2 : 1)]++;
                }
            }
            if (names.isEmpty()) {
                if (!hh.getBoolean("featured")) {
                    continue;
                }
                names.add(" ");
                planned = true;
            }
            JSONArray nameObjects = new JSONArray();
            for (String name : names) {
                nameObjects.put(new JSONObject().put("user_name", name));
            }
            result.put(new JSONObject()
                    .put("0", new JSONObject().put("user_name_objects", nameObjects).put("happy_hour_id", hh.getString("id"))
                            .put("type", planned ? "0" : "1").put("happy_hour_start", hh.getString("start"))
                            .put("description", hh.getString("description")).put("date", hh.getString("date")))
                    .put("bar_name", hh.getString("bar"))
                    .put("goingTotal", String.valueOf(counts[0])).put("goingGuys", String.valueOf(counts[1]))
                    .put("goingGirls", String.valueOf(counts[2])).put("goneTotal", String.valueOf(counts[3]))
                    .put("goneGuys", String.valueOf(counts[4])).put("goneGirls", String.valueOf(counts[5])));
        }
        return new JSONObject().put("result", result.length() == 0 ? new JSONArray().put("error") : result);
    }

    /**
     * Facebook's Graph app-settings call (GET /v<version>/<app id>): the dialogs of that app when
     * the fields ask for them. Any other Graph call gets an empty object.
     */
    private static JSONObject appSettings(String path, String fields) throws JSONException {
        JSONObject app = find(data.getJSONArray("fbApps"), "id", path.substring(path.lastIndexOf('/') + 1));
        JSONObject reply = new JSONObject();
        if (app != null && fields.contains("android_dialog_configs")) {
            reply.put("android_dialog_configs", new JSONObject().put("data", app.getJSONArray("dialogs")));
        }
        return reply;
    }

    /** Facebook's Graph friends call: the friends of the user whose access token it is. */
    private static JSONObject facebookFriends(String accessToken) throws JSONException {
        // The token must equal a stored fbToken exactly. Graph also rejects tokens that have
        // expired or that belong to another app, and this stub never checks either.
        JSONObject me = find(data.getJSONArray("users"), "fbToken", accessToken);
        if (me == null) {
            return new JSONObject().put("error", new JSONObject().put("message", "An active access token must be used")
                    .put("type", "OAuthException").put("code", 2500));
        }
        JSONArray friends = new JSONArray();
        JSONArray pairs = data.getJSONArray("fbFriends");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            // Every fbFriends pair that names this user gives a friend, with no test of whether
            // that friend uses the app. Graph's friends call lists only friends who have also
            // authorized the app.
            String friendId = pair.getString(0).equals(me.getString("id")) ? pair.getString(1)
                    : pair.getString(1).equals(me.getString("id")) ? pair.getString(0) : null;
            if (friendId != null) {
                JSONObject friend = user(friendId);
                friends.put(new JSONObject().put("id", friend.getString("fbId")).put("name", friend.getString("name"))
                        .put("gender", friend.getString("gender"))
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", friend.getString("pic")))));
            }
        }
        return new JSONObject().put("data", friends);
    }
}
