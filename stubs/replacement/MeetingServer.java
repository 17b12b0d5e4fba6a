// Stands in for the Socket.IO 2 meeting server (can't be had here): a host streams tiles to the viewers of its room.
package replacement;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.JacksonJsonSupport;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A host connects (?id=<install id>), gets "ready", sends "init" (checked against the meeting
 * that meeting/initiate made), "start_stream", "meeting_frame", "resize_stream", "kick_attendee"
 * and "stop_stream". A viewer connects and emits "join" {room, name, email, password, ua_info,
 * viewport}; its ack is {success, id} or {success:false, error}; it then gets the kept tiles and
 * every frame as "meeting_frame" / "resize_stream", and "meeting_end" or "kicked" at the end.
 */
public class MeetingServer {

    private static SocketIOServer server;
    private static final Map<UUID, Meeting> hosts = new HashMap<>();
    private static final Map<UUID, Meeting> viewers = new HashMap<>();

    public static class Meeting {
        public final String id, room, hostAuthToken;
        public final BackendServer.User user;
        /** The meeting server the room's Firebase value names; a test may move it. */
        public String socketUrl;
        public String password = "";
        public boolean passwordRequired, askForName, stopped;
        public Object dimensions;
        /** The latest tile of each tile id, raw as bytes. */
        public final Map<String, Map<String, Object>> tiles = new LinkedHashMap<>();
        /** The viewers now in the meeting, by attendee id, as the host receives them. */
        public final Map<String, Map<String, Object>> attendees = new LinkedHashMap<>();
        public int tilesSent, viewersJoined, peak;
        public long bytesIn, bytesOut;
        long startedAt, hostSince, hostMillis;
        SocketIOClient host;
        final Map<String, SocketIOClient> viewerClients = new LinkedHashMap<>();

        Meeting(String id, String room, BackendServer.User user, String hostAuthToken) {
            this.id = id;
            this.room = room;
            this.user = user;
            this.hostAuthToken = hostAuthToken;
        }
    }

    private interface Handler {
        Object handle(SocketIOClient client, Map<String, Object> data);
    }

    static String start() throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setMaxFramePayloadLength(1 << 24);
        config.setMaxHttpContentLength(1 << 24);
        config.setJsonSupport(new JacksonJsonSupport() {
            @Override
            protected void init(ObjectMapper mapper) {
                super.init(mapper);
                // binary attachments reach the JSON as Base64 broken into lines
                mapper.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
            }
        });
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.sendEvent("ready"));
        server.addDisconnectListener(client -> {
            synchronized (BackendServer.LOCK) {
                Meeting m = hosts.get(client.getSessionId());
                if (m != null && m.host == client) hostGone(m);
                m = viewers.get(client.getSessionId());
                if (m != null) leave(m, client.getSessionId().toString());
            }
        });
        on("init", MeetingServer::init);
        on("start_stream", MeetingServer::startStream);
        on("meeting_frame", (client, data) -> frame(client, data, "meeting_frame"));
        on("resize_stream", (client, data) -> frame(client, data, "resize_stream"));
        on("stop_stream", MeetingServer::stopStream);
        on("kick_attendee", MeetingServer::kick);
        on("join", MeetingServer::join);
        server.start();
        return "http://localhost:" + port;
    }

    static void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static void on(String event, Handler handler) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            Object reply;
            synchronized (BackendServer.LOCK) {
                reply = handler.handle(client, data == null ? new HashMap<>() : data);
            }
            if (ack.isAckRequested()) ack.sendAckData(reply);
        });
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Object init(SocketIOClient client, Map<String, Object> data) {
        Meeting m = BackendServer.meetingById(String.valueOf(data.get("meeting_id")));
        if (m == null || m.stopped || !"host".equals(data.get("type")) || !m.hostAuthToken.equals(data.get("host_auth_token"))
                || !m.user.id.equals(String.valueOf(data.get("user_id")))) {
            return map("success", false, "error", "unknown_meeting");
        }
        if (m.host != null && m.host != client) {
            m.host.sendEvent("duplicate_connection_close");
            hostGone(m);
        }
        m.host = client;
        m.hostSince = System.currentTimeMillis();
        hosts.put(client.getSessionId(), m);
        return map("success", true);
    }

    /** Cuts the host's connection, as a lost network does. */
    public static void dropHost(Meeting m) {
        synchronized (BackendServer.LOCK) {
            if (m.host != null) m.host.disconnect();
        }
    }

    private static void hostGone(Meeting m) {
        hosts.remove(m.host.getSessionId());
        m.hostMillis += System.currentTimeMillis() - m.hostSince;
        m.host = null;
    }

    /** A null ack is the refusal the host reads ("can't start the stream"). */
    @SuppressWarnings("unchecked")
    private static Object startStream(SocketIOClient client, Map<String, Object> data) {
        Meeting m = hosts.get(client.getSessionId());
        if (m == null) return null;
        Map<String, Object> config = data.get("configuration") instanceof Map ? (Map<String, Object>) data.get("configuration") : map();
        m.password = config.get("password") == null ? "" : String.valueOf(config.get("password"));
        m.passwordRequired = Boolean.TRUE.equals(config.get("passwordRequired"));
        m.askForName = Boolean.TRUE.equals(config.get("askForName"));
        if (m.startedAt == 0) m.startedAt = System.currentTimeMillis();
        m.tiles.clear();
        frame(client, data, "meeting_frame");
        return map("attendees", new LinkedHashMap<>(m.attendees));
    }

    /** Keeps the tiles and relays them to the room's viewers; a resize to new dimensions starts a new picture. */
    @SuppressWarnings("unchecked")
    private static Object frame(SocketIOClient client, Map<String, Object> data, String event) {
        Meeting m = hosts.get(client.getSessionId());
        if (m == null || m.startedAt == 0) return map("success", false);
        if (event.equals("resize_stream") && !String.valueOf(data.get("dimensions")).equals(String.valueOf(m.dimensions))) m.tiles.clear();
        m.dimensions = data.get("dimensions");
        List<Map<String, Object>> sent = new ArrayList<>();
        long bytes = 0;
        for (Object given : data.get("tiles") instanceof List ? (List<Object>) data.get("tiles") : new ArrayList<>()) {
            Map<String, Object> tile = new LinkedHashMap<>((Map<String, Object>) given);
            Object raw = tile.get("raw");
            byte[] image = raw instanceof byte[] ? (byte[]) raw : raw instanceof String ? Base64.getMimeDecoder().decode((String) raw) : new byte[0];
            tile.put("raw", image);
            m.tiles.put(String.valueOf(tile.get("id")), tile);
            m.tilesSent++;
            bytes += image.length;
            sent.add(tile);
        }
        m.bytesIn += bytes;
        Map<String, Object> out = map("dimensions", m.dimensions, "tiles", sent, "ts", data.get("ts"));
        for (SocketIOClient viewer : m.viewerClients.values()) {
            viewer.sendEvent(event, out);
            m.bytesOut += bytes;
        }
        return map("success", true);
    }

    /** A meeting is successful when at least one viewer joined it; a usage plan then spends a credit. */
    private static Object stopStream(SocketIOClient client, Map<String, Object> data) {
        Meeting m = hosts.get(client.getSessionId());
        if (m == null) return map();
        long now = System.currentTimeMillis();
        hostGone(m);
        m.stopped = true;
        boolean successful = m.viewersJoined > 0;
        if (successful) BackendServer.meetingSucceeded(m.user);
        Map<String, Object> statistics = map("viewer-count", m.viewerClients.size(), "max-joined-count", m.peak,
                "duration-connected", (int) (m.hostMillis / 1000), "tiles-sent", m.tilesSent,
                "duration", m.startedAt == 0 ? 0 : (int) ((now - m.startedAt) / 1000), "meeting-successful", successful,
                "bandwidth", map("in", (int) m.bytesIn, "out", (int) m.bytesOut));
        for (SocketIOClient viewer : new ArrayList<>(m.viewerClients.values())) {
            viewer.sendEvent("meeting_end", map("id", m.id));
            viewer.disconnect();
        }
        return statistics;
    }

    private static Object kick(SocketIOClient client, Map<String, Object> data) {
        Meeting m = hosts.get(client.getSessionId());
        SocketIOClient viewer = m == null ? null : m.viewerClients.get(String.valueOf(data.get("id")));
        if (viewer != null) {
            leave(m, String.valueOf(data.get("id")));
            viewer.sendEvent("kicked");
            viewer.disconnect();
        }
        return map("success", viewer != null);
    }

    private static void leave(Meeting m, String attendeeId) {
        SocketIOClient viewer = m.viewerClients.remove(attendeeId);
        Map<String, Object> attendee = m.attendees.remove(attendeeId);
        viewers.remove(viewer.getSessionId());
        if (m.host != null) m.host.sendEvent("attendee_leave", attendee);
    }

    private static Object join(SocketIOClient client, Map<String, Object> data) {
        Meeting m = BackendServer.meeting(String.valueOf(data.get("room")));
        if (m == null || m.stopped || m.startedAt == 0) return map("success", false, "error", "no_meeting");
        if (m.passwordRequired && !m.password.equals(data.get("password"))) return map("success", false, "error", "wrong_password");
        if (m.askForName && (data.get("name") == null || String.valueOf(data.get("name")).trim().isEmpty())) {
            return map("success", false, "error", "name_required");
        }
        if (m.viewerClients.size() >= m.user.plan.path("feature_viewer_limit").asInt(Integer.MAX_VALUE)) {
            return map("success", false, "error", "viewer_limit");
        }
        String id = client.getSessionId().toString();
        Map<?, ?> ua = data.get("ua_info") instanceof Map ? (Map<?, ?>) data.get("ua_info") : map();
        Map<String, Object> uaInfo = version(ua);
        uaInfo.put("device", version(ua.get("device")));
        uaInfo.put("os", version(ua.get("os")));
        Map<?, ?> view = data.get("viewport") instanceof Map ? (Map<?, ?>) data.get("viewport") : map();
        Map<String, Object> attendee = map("id", id, "ua_info", uaInfo, "viewport", map("x", number(view.get("x"), 0).intValue(),
                "y", number(view.get("y"), 0).intValue(), "w", number(view.get("w"), 0).intValue(),
                "h", number(view.get("h"), 0).intValue(), "scale", number(view.get("scale"), 1).doubleValue()));
        if (data.get("name") != null) attendee.put("name", String.valueOf(data.get("name")));
        if (data.get("email") != null) attendee.put("email", String.valueOf(data.get("email")));
        m.viewerClients.put(id, client);
        m.attendees.put(id, attendee);
        viewers.put(client.getSessionId(), m);
        m.viewersJoined++;
        m.peak = Math.max(m.peak, m.viewerClients.size());
        if (m.host != null) m.host.sendEvent("attendee_join", attendee);
        List<Map<String, Object>> picture = new ArrayList<>(m.tiles.values());
        client.sendEvent("meeting_frame", map("dimensions", m.dimensions, "tiles", picture, "ts", System.currentTimeMillis()));
        for (Map<String, Object> tile : picture) m.bytesOut += ((byte[]) tile.get("raw")).length;
        return map("success", true, "id", id);
    }

    /** family, major, minor and patch, all of which the host's parser requires. */
    private static Map<String, Object> version(Object given) {
        Map<?, ?> part = given instanceof Map ? (Map<?, ?>) given : map();
        return map("family", part.get("family") == null ? "Other" : String.valueOf(part.get("family")),
                "major", number(part.get("major"), 0).intValue(), "minor", number(part.get("minor"), 0).intValue(),
                "patch", number(part.get("patch"), 0).intValue());
    }

    private static Number number(Object given, Number fallback) {
        if (given instanceof Number) return (Number) given;
        try {
            return given == null ? fallback : Double.valueOf(String.valueOf(given));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
