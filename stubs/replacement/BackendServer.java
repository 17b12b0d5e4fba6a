// Stands in for the app's backend REST API (can't be had here): users, plans, rooms, meetings, analytics events.
package replacement;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Success is 200 with JSON; 400 carries {"error"}; a field rejected by a rule is 409 with
 * {error, status, invalidAttributes}, since SIAsyncTask hands no 400 or 500 body to the response
 * classes that read them; a missing or unknown bearer is 403 with a plain-text body.
 */
public class BackendServer {

    static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    /** Guards everything both servers hold. */
    static final Object LOCK = new Object();

    private static final List<ObjectNode> plans = new ArrayList<>();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, MeetingServer.Meeting> meetings = new LinkedHashMap<>();
    private static final List<Map<String, Object>> events = new ArrayList<>();
    private static final Map<String, String> methods = new LinkedHashMap<>();
    private static HttpServer http;
    private static String baseUrl;
    private static String socketUrl;
    private static long nextId = 1;

    /** A user as the server keeps it; a test may read or age it (expiresOn, credits). */
    public static class User {
        public String id, email, name, password, bearer, roomId, regMedium, processor, orderId;
        public ObjectNode plan;
        public long subscriptionId, expiresOn, createdAt, updatedAt;
        public int credits, creditsMax;

        boolean valid() {
            return expiresOn > System.currentTimeMillis();
        }
    }

    public static List<Map<String, Object>> events() {
        synchronized (LOCK) {
            return new ArrayList<>(events);
        }
    }

    public static User user(String email) {
        synchronized (LOCK) {
            return users.get(email.toLowerCase());
        }
    }

    /** The HTTP method of the latest request to that path, or null. */
    public static String method(String path) {
        synchronized (LOCK) {
            return methods.get(path);
        }
    }

    /** The room's latest meeting (made by meeting/initiate), or null. */
    public static MeetingServer.Meeting meeting(String room) {
        synchronized (LOCK) {
            return meetings.get(room);
        }
    }

    static MeetingServer.Meeting meetingById(String id) {
        for (MeetingServer.Meeting m : meetings.values()) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    static void start(String base, String meetingServerUrl) throws IOException {
        baseUrl = base;
        socketUrl = meetingServerUrl;
        for (JsonNode plan : JSON.readTree(Paths.get("stubs/replacement/plans.json").toFile())) {
            plans.add((ObjectNode) plan);
        }
        URI uri = URI.create(base);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", BackendServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    static void stop() {
        http.stop(0);
    }

    private static class Reply extends Exception {
        final int status;
        final String body;

        Reply(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Reply error(String error) {
        return new Reply(400, JSON.createObjectNode().put("error", error).toString());
    }

    private static Reply invalid(String field, String message) {
        ObjectNode body = JSON.createObjectNode().put("error", "E_VALIDATION").put("status", 409);
        body.putObject("invalidAttributes").putArray(field).addObject().put("message", message);
        return new Reply(409, body.toString());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            }
            JsonNode in = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
            String path = exchange.getRequestURI().getPath().substring(URI.create(baseUrl).getPath().length());
            synchronized (LOCK) {
                methods.put(path, exchange.getRequestMethod());
                body = route(path, exchange.getRequestHeaders().getFirst("Authorization"), in).toString();
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            status = 500;
            body = JSON.createObjectNode().put("error", String.valueOf(e)).toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") || body.equals("null")
                ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonNode route(String path, String auth, JsonNode in) throws Reply {
        switch (path) {
            case "user/me": return me(auth);
            case "auth/thirdParty": return thirdParty(in);
            case "user/signup": return signup(in);
            case "user/update": return update(authorized(auth), in);
            case "user/setRoomName": return setRoomName(authorized(auth), in);
            case "user/getInviteText": return inviteText(authorized(auth), in);
            case "meeting/initiate": return initiate(authorized(auth), in);
            case "subscription/getAndroidPlans": return androidPlans(authorized(auth));
            case "subscription/activateGooglePlay": return activate(authorized(auth), in);
            case "event": return event(auth, in);
        }
        if (path.startsWith("firebase/room/") && path.endsWith(".json")) {
            MeetingServer.Meeting m = meetings.get(path.substring(14, path.length() - 5));
            return m == null ? NullNode.getInstance() : JSON.createObjectNode().put("id", m.id).put("socket_url", m.socketUrl);
        }
        throw new Reply(404, "Not found");
    }

    private static String text(JsonNode in, String key) {
        JsonNode value = in.get(key);
        return value == null || value.isNull() || value.asText().trim().isEmpty() ? null : value.asText();
    }

    private static User authorized(String auth) throws Reply {
        if (auth != null && auth.startsWith("Bearer ")) {
            for (User u : users.values()) {
                if (u.bearer.equals(auth.substring(7))) return u;
            }
        }
        throw new Reply(403, "Forbidden");
    }

    private static JsonNode me(String auth) throws Reply {
        if (auth != null && auth.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            User u = users.get(credentials[0].toLowerCase());
            if (u == null || u.password == null || credentials.length < 2 || !u.password.equals(credentials[1])) {
                throw new Reply(403, "Login or password incorrect");
            }
            return shape(u);
        }
        return shape(authorized(auth));
    }

    /** The Google code exchange stand-in: the code is "google:<email>:<name>". */
    private static JsonNode thirdParty(JsonNode in) throws Reply {
        String code = text(in, "code");
        String[] parts = code == null ? new String[0] : code.split(":", 3);
        if (!"google".equals(text(in, "provider")) || parts.length != 3 || !parts[0].equals("google") || !parts[1].contains("@")) {
            throw error("invalid_grant");
        }
        User u = users.get(parts[1].toLowerCase());
        ObjectNode out = JSON.createObjectNode();
        if (u != null && !"google".equals(u.regMedium)) {
            out.put("action", "exists").putObject("provider_data").put("email", u.email).put("name", parts[2])
                    .put("external_id", UUID.nameUUIDFromBytes(u.email.getBytes(StandardCharsets.UTF_8)).toString())
                    .put("access_token", UUID.randomUUID().toString());
            return out;
        }
        out.put("action", u == null ? "new" : "login");
        if (u == null) u = create(parts[1], parts[2], null, "google");
        out.set("result", shape(u));
        return out;
    }

    private static JsonNode signup(JsonNode in) throws Reply {
        for (String field : new String[]{"email", "name", "password"}) {
            if (text(in, field) == null) throw invalid(field, "The " + field + " is required");
        }
        String email = text(in, "email");
        if (users.containsKey(email.toLowerCase())) throw invalid("email", "An account with this e-mail already exists");
        checkConfirmation(in);
        return shape(create(email, text(in, "name"), text(in, "password"), "email"));
    }

    private static void checkConfirmation(JsonNode in) throws Reply {
        String confirm = text(in, "confirm_password");
        if (confirm != null && !confirm.equals(text(in, "password"))) throw invalid("password", "The passwords do not match");
    }

    private static JsonNode update(User u, JsonNode in) throws Reply {
        String email = text(in, "email");
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            if (users.containsKey(email.toLowerCase())) throw invalid("email", "An account with this e-mail already exists");
            users.remove(u.email.toLowerCase());
            u.email = email;
            users.put(email.toLowerCase(), u);
        }
        if (text(in, "name") != null) u.name = text(in, "name");
        if (text(in, "password") != null) {
            checkConfirmation(in);
            u.password = text(in, "password");
        }
        u.updatedAt = System.currentTimeMillis();
        return shape(u);
    }

    private static JsonNode setRoomName(User u, JsonNode in) throws Reply {
        String room = text(in, "room_id");
        if (room == null) throw invalid("room_id", "The room name is required");
        if (roomTaken(room, u)) throw invalid("room_id", "A room named '" + room + "' already exists");
        u.roomId = room;
        ObjectNode out = JSON.createObjectNode();
        out.putObject("room").put("room_id", room);
        return out;
    }

    private static boolean roomTaken(String room, User except) {
        for (User other : users.values()) {
            if (other != except && room.equalsIgnoreCase(other.roomId)) return true;
        }
        return false;
    }

    private static JsonNode inviteText(User u, JsonNode in) {
        String url = baseUrl + URLEncoder.encode(u.roomId, StandardCharsets.UTF_8);
        if ("true".equals(text(in, "addtourl")) && text(in, "password") != null) {
            url += "?password=" + URLEncoder.encode(text(in, "password"), StandardCharsets.UTF_8);
        }
        ObjectNode out = JSON.createObjectNode();
        out.putObject("email").put("subject", u.name + " invites you to view a shared screen")
                .put("body", "Hi,\n\nJoin my meeting to see my screen: " + url + "\n\n" + u.name);
        return out.put("sms", "See my screen: " + url).put("url", url);
    }

    /** A valid subscription (a running trial, a paid plan) or meeting credits left allow a meeting. */
    private static JsonNode initiate(User u, JsonNode in) throws Reply {
        if (!u.valid() && u.credits <= 0) throw error("upgrade_required");
        MeetingServer.Meeting m = new MeetingServer.Meeting(String.valueOf(nextId++), u.roomId, u, UUID.randomUUID().toString());
        m.socketUrl = socketUrl;
        meetings.put(u.roomId, m);
        ObjectNode out = JSON.createObjectNode().put("id", m.id)
                .put("host_client_id", text(in, "host_client_id") == null ? u.id : text(in, "host_client_id"))
                .put("instance_id", "1").put("server_id", "local").put("room_name", m.room).put("socket_url", socketUrl)
                .put("host_auth_token", m.hostAuthToken).put("host_id", u.id);
        out.putObject("fb_ref").put("chat", "chat/" + m.id).put("base", baseUrl + "firebase").put("room", m.room);
        return out;
    }

    /** Called by the meeting server when a meeting it judged successful stops: a usage plan spends a credit. */
    static void meetingSucceeded(User u) {
        if (!u.valid() && u.credits > 0) {
            u.credits--;
            u.updatedAt = System.currentTimeMillis();
        }
    }

    private static JsonNode androidPlans(User u) {
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = out.putArray("plans");
        for (ObjectNode plan : plans) {
            if (plan.has("playstore_sku")) list.add(plan.deepCopy());
        }
        return out;
    }

    private static JsonNode activate(User u, JsonNode in) throws Reply {
        ObjectNode plan = null;
        for (ObjectNode p : plans) {
            if (p.has("playstore_sku") && p.get("playstore_sku").asText().equals(text(in, "sku"))) plan = p;
        }
        if (plan == null) throw error("unknown_sku");
        if (text(in, "purchase_token") == null) throw error("purchase_token_required");
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String period = plan.get("plan_period").asText();
        end.add(period.equals("day") ? Calendar.DAY_OF_MONTH : period.equals("year") ? Calendar.YEAR : Calendar.MONTH, 1);
        u.plan = plan;
        u.processor = "playstore";
        u.orderId = text(in, "order_id");
        u.subscriptionId = nextId++;
        u.expiresOn = end.getTimeInMillis();
        u.updatedAt = System.currentTimeMillis();
        return shape(u);
    }

    /** Events may come before anyone signed in; a bearer that is sent must be known. */
    @SuppressWarnings("unchecked")
    private static JsonNode event(String auth, JsonNode in) throws Reply {
        if (auth != null) authorized(auth);
        for (JsonNode event : in.isArray() ? in : JSON.createArrayNode().add(in)) {
            if (event.size() > 0) events.add(JSON.convertValue(event, Map.class));
        }
        return JSON.createObjectNode().put("success", true);
    }

    /** A new user starts on the catalogue's trial plan: its days as the subscription, its credits as usage. */
    private static User create(String email, String name, String password, String regMedium) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.email = email;
        u.name = name;
        u.password = password;
        u.regMedium = regMedium;
        u.bearer = UUID.randomUUID().toString();
        String room = name.toLowerCase().replaceAll("[^a-z0-9]", "");
        room = room.isEmpty() ? "room" : room;
        u.roomId = room;
        for (int i = 2; roomTaken(u.roomId, u); i++) u.roomId = room + i;
        for (ObjectNode plan : plans) {
            if (plan.path("is_trial").asBoolean() && u.plan == null) u.plan = plan;
        }
        u.processor = "trial";
        u.subscriptionId = nextId++;
        u.createdAt = u.updatedAt = System.currentTimeMillis();
        u.expiresOn = u.createdAt + u.plan.path("trial_duration_days").asLong() * 86400000L;
        u.credits = u.creditsMax = u.plan.path("meeting_credits").asInt();
        users.put(email.toLowerCase(), u);
        return u;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The user shape that JsonParser.parseJsonUser reads. */
    private static ObjectNode shape(User u) {
        ObjectNode out = JSON.createObjectNode();
        out.putObject("user").put("id", u.id).put("email", u.email).put("name", u.name)
                .put("reg_medium", u.regMedium).put("bearer", u.bearer);
        out.putObject("room").put("room_id", u.roomId);
        out.set("plan", u.plan.deepCopy());
        ObjectNode subscription = out.putObject("subscription").put("id", u.subscriptionId)
                .put("plan_id", u.plan.get("id").asInt()).put("payment_processor", u.processor)
                .put("cancel_at_period_end", false).put("is_valid", u.valid()).put("expires_on", date(u.expiresOn));
        if (u.orderId != null) subscription.put("processor_subscription_id", u.orderId);
        if (!u.valid()) subscription.put("invalid_reason", "expired");
        out.putObject("usage").put("id", Long.parseLong(u.id)).put("meeting_credit", u.credits)
                .put("meeting_reset_max", u.creditsMax).put("createdAt", date(u.createdAt)).put("updatedAt", date(u.updatedAt));
        return out;
    }
}
