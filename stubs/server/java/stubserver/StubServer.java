// Stand-in server for the app's core, auth and file servers, used by the tests and runnable alone
// (java -cp <jackson jars>:<this class>:stubs/server/data stubserver.StubServer).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves stub-data.json on 127.0.0.1:18080: OAuth password tokens for the projects' app id and
 * secret, then each /api/v1 call for the project of the bearer token, routes by Dijkstra over the
 * data's connections, and placeholder images. The data is read on every request, so a test may
 * change data() between calls.
 */
public class StubServer {

    private static final int PORT = 18080;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static StubServer running;

    private final HttpServer mHttpServer;

    private final ObjectNode mData;

    /**
     * Issued access tokens: token -> {project id, expiry in epoch ms}.
     */
    private final Map<String, Object[]> mTokens = new HashMap<>();

    private StubServer() throws IOException {
        mData = (ObjectNode) MAPPER.readTree(resource("stub-data.json"));
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
    }

    /**
     * Starts the server with freshly loaded data, or returns the one already running.
     */
    public static synchronized StubServer start() {
        try {
            if (running == null) running = new StubServer();
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.mHttpServer.stop(0);
        running = null;
    }

    /**
     * The running server's data, mutable.
     */
    public static ObjectNode data() {
        return running.mData;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT);
    }

    /**
     * Requests run one at a time on the server's thread, so data and tokens need no locking.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/auth/oauth/token") && method.equals("POST")) {
                token(exchange, query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (!method.equals("GET")) {
                error(exchange, 405, "method_not_allowed");
            } else if (path.equals("/about.html")) {
                send(exchange, 200, "text/html; charset=utf-8", readAll(resource("about.html")));
            } else if (path.startsWith("/api/v1/file/")) {
                file(exchange, path.substring("/api/v1/file/".length()).split("/"));
            } else if (path.startsWith("/api/v1/")) {
                ObjectNode project = authorised(exchange.getRequestHeaders().getFirst("Authorization"));
                if (project == null) {
                    error(exchange, 401, "unauthorized");
                } else {
                    api(exchange, project, path.substring("/api/v1".length()), query(exchange.getRequestURI().getRawQuery()));
                }
            } else {
                error(exchange, 404, "not_found");
            }
        } catch (NumberFormatException e) {
            error(exchange, 400, "bad_request");
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500, String.valueOf(e));
        }
    }

    /**
     * OAuth password grant: the client must be the data's oauthClient, username/password a
     * project's appId/secret.
     */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonNode client = mData.get("oauthClient");
        ObjectNode project = find(mData.get("projects"), "appId", form.get("username"));
        if (!"password".equals(form.get("grant_type"))) {
            error(exchange, 400, "unsupported_grant_type");
        } else if (!client.get("id").asText().equals(form.get("client_id")) || !client.get("secret").asText().equals(form.get("client_secret"))) {
            error(exchange, 401, "invalid_client");
        } else if (project == null || !project.get("secret").asText().equals(form.get("password"))) {
            error(exchange, 400, "invalid_grant");
        } else {
            int lifetime = mData.get("tokenLifetime").asInt();
            String token = UUID.randomUUID().toString();
            mTokens.put(token, new Object[]{project.get("id").asText(), System.currentTimeMillis() + lifetime * 1000L});
            ObjectNode json = MAPPER.createObjectNode().put("access_token", token).put("token_type", "bearer").put("expires_in", lifetime)
                    .put("refresh_token", UUID.randomUUID().toString()).put("scope", form.get("scope")).put("tenantId", project.get("tenantId").asText());
            send(exchange, 200, json);
        }
    }

    /**
     * The project of a valid "bearer <token>" header (any case of "bearer"), else null.
     */
    private ObjectNode authorised(String header) {
        String[] parts = header == null ? new String[0] : header.split(" ", 2);
        Object[] token = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? mTokens.get(parts[1]) : null;
        if (token == null || System.currentTimeMillis() >= (Long) token[1]) return null;
        return find(mData.get("projects"), "id", (String) token[0]);
    }

    private void api(HttpExchange exchange, ObjectNode project, String path, Map<String, String> query) throws IOException {
        String projectId = project.get("id").asText();
        ArrayNode result = MAPPER.createArrayNode();
        switch (path) {
            case "/project/me":
                send(exchange, 200, MAPPER.createObjectNode().put("id", projectId).put("name", project.get("name").asText())
                        .put("imageId", project.get("imageId").asText()).put("tenantId", project.get("tenantId").asText())
                        .put("enabled", project.get("enabled").asBoolean()));
                return;
            case "/building/all":
                for (JsonNode building : project.get("buildings")) result.add(building.<ObjectNode>deepCopy().put("projectId", projectId));
                break;
            case "/floorplan/all":
                for (JsonNode floorPlan : project.get("floorPlans")) {
                    if (floorPlan.get("buildingId").asText().equals(query.get("buildingId"))) result.add(floorPlan.<ObjectNode>deepCopy().put("projectId", projectId));
                }
                break;
            case "/node/all":
                for (JsonNode node : project.get("nodes")) {
                    if (building(project, node).equals(query.get("buildingId"))) result.add(node(project, node));
                }
                break;
            case "/category/all":
                result = project.get("categories").deepCopy();
                break;
            case "/route":
                JsonNode route = route(project, Integer.parseInt(query.get("from")), Integer.parseInt(query.get("to")));
                if (route == null) {
                    error(exchange, 404, "unknown_node");
                } else {
                    send(exchange, 200, route);
                }
                return;
            case "/reaction/all":
                result = project.get("badges").deepCopy();
                break;
            case "/miscellaneous/all":
                // Values that are not strings go out as JSON text, as the app parses them again.
                Iterator<Map.Entry<String, JsonNode>> entries = project.get("miscellaneous").fields();
                while (entries.hasNext()) {
                    Map.Entry<String, JsonNode> entry = entries.next();
                    JsonNode value = entry.getValue();
                    result.addObject().put("key", entry.getKey()).put("value", value.isTextual() ? value.asText() : value.toString());
                }
                break;
            default:
                error(exchange, 404, "not_found");
                return;
        }
        send(exchange, 200, result);
    }

    /**
     * {tenantId}/{imageId}: the image's placeholder file when the tenant is a project's and the
     * data maps the id, else 404.
     */
    private void file(HttpExchange exchange, String[] parts) throws IOException {
        JsonNode fileName = parts.length == 2 && find(mData.get("projects"), "tenantId", parts[0]) != null ? mData.get("images").get(parts[1]) : null;
        if (fileName == null) {
            error(exchange, 404, "not_found");
        } else {
            send(exchange, 200, "image/png", readAll(resource(fileName.asText())));
        }
    }

    /**
     * A node as the SDK reads it: with projectId, its floor plan's buildingId, the ids of the
     * walkable and entity nodes it connects to (not for beacons), and its POI's full category.
     */
    private ObjectNode node(ObjectNode project, JsonNode data) {
        ObjectNode node = data.deepCopy();
        node.put("projectId", project.get("id").asText()).put("buildingId", building(project, data));
        if (!"BEACON".equals(node.get("nodeTypeName").asText())) {
            ArrayNode connected = node.putArray("connectedWalkableNodeIds");
            for (JsonNode connection : project.get("connections")) {
                String other = other(connection, node.get("id").asText());
                if (other != null && !"BEACON".equals(find(project.get("nodes"), "id", other).get("nodeTypeName").asText())) connected.add(other);
            }
        }
        if (node.has("poi")) {
            ObjectNode poi = (ObjectNode) node.get("poi");
            poi.set("category", find(project.get("categories"), "id", poi.remove("categoryId").asText()));
        }
        return node;
    }

    /**
     * Shortest path by Dijkstra between the nodes with these numbers; {"paths":[],"totalDistance":0}
     * when none exists, null when a number is unknown. A connection on one floor costs its pixel
     * length times the floor plan's ratio, one between floors the data's floorChangeCost of its type.
     */
    private JsonNode route(ObjectNode project, int fromNumber, int toNumber) {
        ObjectNode from = null, to = null;
        for (JsonNode node : project.get("nodes")) {
            if (node.get("nodeNumber").asInt() == fromNumber) from = (ObjectNode) node;
            if (node.get("nodeNumber").asInt() == toNumber) to = (ObjectNode) node;
        }
        if (from == null || to == null) return null;
        String target = to.get("id").asText();
        Map<String, Double> distances = new HashMap<>();
        // node id -> the connection it was reached by
        Map<String, JsonNode> reachedBy = new HashMap<>();
        Set<String> done = new HashSet<>();
        distances.put(from.get("id").asText(), 0.0);
        while (true) {
            String current = null;
            for (String id : distances.keySet()) {
                if (!done.contains(id) && (current == null || distances.get(id) < distances.get(current))) current = id;
            }
            if (current == null || current.equals(target)) break;
            done.add(current);
            for (JsonNode connection : project.get("connections")) {
                String next = other(connection, current);
                if (next == null) continue;
                double distance = distances.get(current) + cost(project, connection);
                if (!distances.containsKey(next) || distance < distances.get(next)) {
                    distances.put(next, distance);
                    reachedBy.put(next, connection);
                }
            }
        }
        ObjectNode route = MAPPER.createObjectNode();
        ArrayNode paths = route.putArray("paths");
        route.put("totalDistance", distances.containsKey(target) ? distances.get(target) : 0);
        for (String id = target; reachedBy.containsKey(id); ) {
            JsonNode connection = reachedBy.get(id);
            String previous = other(connection, id);
            ObjectNode path = MAPPER.createObjectNode().put("id", "path-" + previous + "-" + id).put("projectId", project.get("id").asText());
            path.set("source", node(project, find(project.get("nodes"), "id", previous)));
            path.set("destination", node(project, find(project.get("nodes"), "id", id)));
            path.put("pathTypeName", connection.path(2).asText("NORMAL"));
            ObjectNode entry = paths.insertObject(0);
            entry.set("path", path);
            entry.put("distance", cost(project, connection));
            id = previous;
        }
        return route;
    }

    private double cost(ObjectNode project, JsonNode connection) {
        JsonNode a = find(project.get("nodes"), "id", connection.get(0).asText());
        JsonNode b = find(project.get("nodes"), "id", connection.get(1).asText());
        if (!a.get("floorPlanId").asText().equals(b.get("floorPlanId").asText())) {
            return mData.get("floorChangeCost").get(connection.path(2).asText("NORMAL")).asDouble();
        }
        double ratio = find(project.get("floorPlans"), "id", a.get("floorPlanId").asText()).get("ratio").asDouble();
        return Math.hypot(a.get("x").asDouble() - b.get("x").asDouble(), a.get("y").asDouble() - b.get("y").asDouble()) * ratio;
    }

    /**
     * The other end of a connection [a, b, type?] that touches this node id, else null.
     */
    private static String other(JsonNode connection, String id) {
        String a = connection.get(0).asText(), b = connection.get(1).asText();
        return a.equals(id) ? b : b.equals(id) ? a : null;
    }

    private static String building(ObjectNode project, JsonNode node) {
        return find(project.get("floorPlans"), "id", node.get("floorPlanId").asText()).get("buildingId").asText();
    }

    private static ObjectNode find(JsonNode array, String key, String value) {
        for (JsonNode item : array) {
            if (item.path(key).asText().equals(value)) return (ObjectNode) item;
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return values;
    }

    private static InputStream resource(String name) {
        return StubServer.class.getResourceAsStream(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void error(HttpExchange exchange, int status, String error) throws IOException {
        send(exchange, status, MAPPER.createObjectNode().put("error", error));
    }

    private static void send(HttpExchange exchange, int status, JsonNode json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(json));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
