// Stands in for the app's backend, which cannot be had here: real HTTP on 127.0.0.1 (JDK HttpServer), state in memory
// loaded from backend-data.json beside it; every answer is computed from that state and the request (see SERVER.md).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is answered by matching its method and path in turn against the known calls, while
 * holding the server's lock, and most JSON or number errors become a 400 reply. Except for the
 * pre-login and login calls, a call needs a session token, taken from a Basic Authorization header
 * or a SESSION cookie. Logins, EULA records, push tokens, consent flags and diary answers change
 * only the in-memory maps, never the data file. The public synchronized accessors let a caller
 * check that state from outside HTTP.
 */
public final class BackendServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Reply EMPTY = new Reply(200, null, null, null);

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();             // by user id and by login
    private final Map<Long, JsonObject> subjects = new LinkedHashMap<>();      // by id, in file order
    private final Map<String, String> sessions = new HashMap<>();              // session token -> user id
    private final Map<String, Boolean> consentRequired = new HashMap<>();      // user id -> consent still to sign
    private final Map<String, JsonObject> eulaRecords = new HashMap<>();       // deviceID|userID -> record
    private final Map<String, String> pushTokens = new HashMap<>();            // user id -> last push token sent
    private final Map<String, Map<Long, String>> answers = new HashMap<>();    // subject/ruleId/visitSeq -> answers

    private BackendServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/server/backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user, "userId"), user.getAsJsonObject());
            users.put(str(user, "login"), user.getAsJsonObject());
            consentRequired.put(str(user, "userId"), user.getAsJsonObject().get("consentRequired").getAsBoolean());
        }
        for (JsonElement subject : data.getAsJsonArray("subjects")) {
            subjects.put(subject.getAsJsonObject().get("id").getAsLong(), subject.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Loads the data file and starts serving on a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** e.g. http://127.0.0.1:43210 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void shutdown() {
        http.stop(0);
    }

    public String copyright() {
        return str(data.get("preLogin"), "copyright");
    }

    /** Whether that device holds an accepted EULA record for the user (user id or login). */
    public synchronized boolean eulaAccepted(String deviceId, String user) {
        JsonObject record = eulaRecords.get(deviceId + "|" + str(users.get(user), "userId"));
        return record != null && record.get("accepted").getAsBoolean();
    }

    /** Whether the user (user id or login) has still to sign the consent. */
    public synchronized boolean consentRequired(String user) {
        return consentRequired.get(str(users.get(user), "userId"));
    }

    /** The push token last registered for the user (user id or login) by either device call, or null. */
    public synchronized String pushToken(String user) {
        return pushTokens.get(str(users.get(user), "userId"));
    }

    /** The answers stored for that diary, by question id. */
    public synchronized Map<Long, String> answers(long subjectId, String ruleId, long visitSeq) {
        return new HashMap<>(answers.getOrDefault(subjectId + "/" + ruleId + "/" + visitSeq, Map.of()));
    }

    /** An answer: status, content type and body (null: none), and a new session token to set as cookie (or null). */
    private record Reply(int code, String type, String body, String cookie) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), body, ex);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException
                 | NullPointerException | NumberFormatException e) {
            reply = text(400, "Malformed request: " + e);
        } catch (RuntimeException e) {
            reply = text(500, "Server error: " + e);
        }
        if (reply.cookie() != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + reply.cookie() + "; Path=/");
        }
        if (reply.body() == null) {
            ex.sendResponseHeaders(reply.code(), -1);
        } else {
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", reply.type() + "; charset=utf-8");
            ex.sendResponseHeaders(reply.code(), bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Reply route(String call, String body, HttpExchange ex) {
        if (call.equals("GET /ws/preLogin/info")) return json(data.get("preLogin"));
        if (call.equals("GET /ws/baseUrl")) return json(obj("baseWebDomain", url(), "edc2WebDomain", url()));
        if (call.equals("POST /ws/session/login")) return login(JsonParser.parseString(body).getAsJsonObject());
        String token = liveSession(ex);
        if (call.equals("GET /ws/session/status")) return json(obj("authenticated", token != null));
        if (token == null) return text(401, "Your session has ended. Please log in again.");
        JsonObject user = users.get(sessions.get(token));
        String userId = str(user, "userId");
        String[] g;
        if (call.equals("POST /ws/session/logout")) {
            sessions.remove(token);
            return EMPTY;
        }
        if ((g = match(call, "GET /ws/mobile/devices/([^/]+)/eulaAcceptance/status")) != null) {
            JsonObject record = eulaRecords.get(g[0] + "|" + userId);
            return json(record != null ? record : eulaRecord(g[0], userId, false));
        }
        if (call.equals("GET /ws/mobile/eula/text")) return text(200, data.get("eulaText").getAsString());
        if ((g = match(call, "POST /ws/mobile/devices/([^/]+)/eulaAcceptance")) != null) {
            JsonElement accepted = JsonParser.parseString(body).getAsJsonObject().get("accepted");
            JsonObject record = eulaRecord(g[0], userId, accepted != null && !accepted.isJsonNull() && accepted.getAsBoolean());
            eulaRecords.put(g[0] + "|" + userId, record);
            return json(record);
        }
        if (call.equals("POST /ws/mobile/devices")) {
            JsonObject device = JsonParser.parseString(body).getAsJsonObject();
            if (str(device, "installationID") == null || str(device, "pushToken") == null) {
                return text(400, "installationID and pushToken are required.");
            }
            pushTokens.put(userId, str(device, "pushToken"));
            return json(device);
        }
        if ((g = match(call, "\\w+ /ws/users/([^/]+)/.*")) != null && !g[0].equals(userId)) {
            return text(403, "Not allowed for this user.");
        }
        if (call.equals("POST /ws/users/" + userId + "/devices")) {
            pushTokens.put(userId, str(JsonParser.parseString(body), "token"));
            return EMPTY;
        }
        if (call.equals("GET /ws/users/" + userId + "/userPrefs")) return json(obj("agentLogin", agent(user)));
        if (call.equals("GET /ws/users/" + userId + "/subjectAgents")) {
            JsonArray agents = new JsonArray();
            for (JsonElement a : subjectAgents(user)) {
                long id = a.getAsJsonObject().get("subjectID").getAsLong();
                agents.add(obj("subjectID", id, "subjectIdentifier", str(subjects.get(id), "identifier"),
                        "agentType", str(a, "agentType")));
            }
            return json(agents);
        }
        if (call.equals("GET /ws/projects")) {
            JsonArray projects = new JsonArray();
            projects.add(data.get("project"));
            return json(projects);
        }
        if ((g = match(call, "GET /ws/projects/(\\d+)/edc/subjects/all")) != null) {
            if (!isProject(g[0])) return text(404, "No such project.");
            JsonArray visible = new JsonArray();
            for (JsonObject s : subjects.values()) {
                long id = s.get("id").getAsLong();
                if (maySee(user, id)) visible.add(obj("id", id, "identifier", str(s, "identifier")));
            }
            return json(visible);
        }
        if (call.equals("GET /ws/profile/consent-required")) return json(new JsonPrimitive(consentRequired.get(userId)));
        if (call.equals("POST /ws/profile/sign-consent")) {
            consentRequired.put(userId, false);
            return EMPTY;
        }
        if ((g = match(call, "GET /ws/projects/(\\d+)/edc/subjects/(\\d+)/epros/today")) != null) {
            long subjectId = Long.parseLong(g[1]);
            if (!isProject(g[0]) || !subjects.containsKey(subjectId)) return text(404, "No such subject.");
            if (!maySee(user, subjectId)) return text(403, "Not allowed for this subject.");
            JsonArray diaries = new JsonArray();
            for (JsonElement d : subjects.get(subjectId).getAsJsonArray("diaries")) diaries.add(diary(subjectId, d.getAsJsonObject()));
            return json(diaries);
        }
        if ((g = match(call, "(POST|GET|PUT) /ws/diaries/(\\d+)/([^/]+)/(\\d+)(/questions)?")) != null) {
            return diaryCall(g, user, body);
        }
        return text(404, "No such call: " + call);
    }

    private Reply login(JsonObject credentials) {
        JsonObject u = users.get(String.valueOf(str(credentials, "login")));
        if (u == null || !str(u, "login").equals(str(credentials, "login"))
                || !str(u, "password").equals(str(credentials, "password"))) {
            return text(401, "Invalid user ID or password.");
        }
        String token = new BigInteger(130, RANDOM).toString(32);
        sessions.put(token, str(u, "userId"));
        JsonObject answer = obj("userId", str(u, "userId"), "token", token, "usingPWA", u.get("usingPWA").getAsBoolean());
        return new Reply(200, "application/json", answer.toString(), token);
    }

    /** The live session token of the request: the Authorization Basic header (":" + token), else the SESSION cookie. */
    private String liveSession(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                String token = decoded.substring(decoded.indexOf(':') + 1);
                if (sessions.containsKey(token)) return token;
            } catch (IllegalArgumentException ignored) {
                // not Base64: try the cookie
            }
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? List.<String>of() : cookies) {
            for (String cookie : header.split("[;,]")) {
                String c = cookie.trim();
                if (c.startsWith("SESSION=") && sessions.containsKey(c.substring(8))) return c.substring(8);
            }
        }
        return null;
    }

    private Reply diaryCall(String[] g, JsonObject user, String body) {
        long subjectId = Long.parseLong(g[1]);
        JsonObject plan = null;
        for (JsonElement d : subjects.containsKey(subjectId) ? subjects.get(subjectId).getAsJsonArray("diaries") : new JsonArray()) {
            if (str(d, "ruleId").equals(g[2]) && d.getAsJsonObject().get("visitSeq").getAsLong() == Long.parseLong(g[3])) {
                plan = d.getAsJsonObject();
            }
        }
        if (plan == null || g[0].equals("POST") == (g[4] != null)) return text(404, "No such diary.");
        if (!maySee(user, subjectId)) return text(403, "Not allowed for this subject.");
        String key = subjectId + "/" + g[2] + "/" + g[3];
        Map<Long, String> given = answers.computeIfAbsent(key, k -> new HashMap<>());
        JsonArray pages = form(plan).getAsJsonArray("pages");
        boolean open = "Available".equals(str(plan, "status")) && nextPage(pages, given) != null;
        if (g[0].equals("GET")) return json(pageOrEmpty(pages, given));
        if (!open) return text(409, "This diary is not open for answers.");
        if (g[0].equals("POST")) return json(obj("url", url() + "/ws/diaries/" + key + "/questions"));
        for (JsonElement a : JsonParser.parseString(body).getAsJsonArray()) {
            long questionId = a.getAsJsonObject().get("questionId").getAsLong();
            if (!questionIds(pages).contains(questionId)) return text(400, "Unknown question " + questionId + ".");
            JsonElement value = a.getAsJsonObject().get("value");
            if (value != null && !value.isJsonNull()) given.put(questionId, value.getAsString());
        }
        return json(pageOrEmpty(pages, given));
    }

    private JsonObject diary(long subjectId, JsonObject plan) {
        JsonObject form = form(plan);
        JsonArray pages = form.getAsJsonArray("pages");
        String key = subjectId + "/" + str(plan, "ruleId") + "/" + plan.get("visitSeq").getAsLong();
        Map<Long, String> given = answers.getOrDefault(key, Map.of());
        Integer page = nextPage(pages, given);
        return obj("visitId", subjectId * 1000 + plan.get("visitSeq").getAsLong(), "visitSeq", plan.get("visitSeq"),
                "pageId", page == null ? pages.size() : page + 1, "ruleId", str(plan, "ruleId"), "title", str(form, "title"),
                "totalControls", questionIds(pages).size(),
                "utcStart", LocalDate.now().atTime(LocalTime.parse(str(plan, "start"))).format(ISO),
                "utcEnd", LocalDate.now().atTime(LocalTime.parse(str(plan, "end"))).format(ISO),
                "estimatedMinutes", form.get("estimatedMinutes"), "instructions", str(form, "instructions"),
                "url", url() + "/ws/diaries/" + key, "status", page == null ? "Complete" : str(plan, "status"),
                "windowType", str(plan, "windowType"));
    }

    /** Index of the first page holding an unanswered question, or null when all are answered. */
    private static Integer nextPage(JsonArray pages, Map<Long, String> given) {
        for (int i = 0; i < pages.size(); i++) {
            for (JsonElement q : pages.get(i).getAsJsonArray()) {
                if (!given.containsKey(q.getAsJsonObject().get("id").getAsLong())) return i;
            }
        }
        return null;
    }

    private static JsonArray pageOrEmpty(JsonArray pages, Map<Long, String> given) {
        Integer page = nextPage(pages, given);
        return page == null ? new JsonArray() : pages.get(page).getAsJsonArray();
    }

    private static List<Long> questionIds(JsonArray pages) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement p : pages) {
            for (JsonElement q : p.getAsJsonArray()) ids.add(q.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    private JsonObject form(JsonObject plan) {
        return data.getAsJsonObject("forms").getAsJsonObject(str(plan, "form"));
    }

    /** A subject user sees its own subject; an agent the subjects of its subject agents. */
    private static boolean maySee(JsonObject user, long subjectId) {
        if (!agent(user)) return user.get("subjectId").getAsLong() == subjectId;
        for (JsonElement a : subjectAgents(user)) {
            if (a.getAsJsonObject().get("subjectID").getAsLong() == subjectId) return true;
        }
        return false;
    }

    private static boolean agent(JsonObject user) {
        return user.get("agentLogin").getAsBoolean();
    }

    private static JsonArray subjectAgents(JsonObject user) {
        return agent(user) ? user.getAsJsonArray("subjectAgents") : new JsonArray();
    }

    private boolean isProject(String id) {
        return data.getAsJsonObject("project").get("id").getAsString().equals(id);
    }

    private JsonObject eulaRecord(String deviceId, String userId, boolean accepted) {
        return obj("deviceID", deviceId, "userID", userId,
                "eula", obj("resourceLocation", url() + "/ws/mobile/eula/text"), "accepted", accepted);
    }

    private static String[] match(String call, String regex) {
        Matcher m = Pattern.compile(regex).matcher(call);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    private static String str(JsonElement object, String member) {
        JsonElement e = object.getAsJsonObject().get(member);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object from name/value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement || v == null ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, "application/json", body.toString(), null);
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain", body, null);
    }
}
