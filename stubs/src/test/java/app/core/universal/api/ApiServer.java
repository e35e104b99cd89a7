// Stand-in for the REST backend, which can't be had here: a small HTTP server on 127.0.0.1 that keeps what it receives.
package app.core.universal.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the REST backend (propositions, case reports, service qualities, OCR, recordings,
 * media uploads): an HTTP server on 127.0.0.1 at a free port. Each endpoint checks the auth header
 * it names (401 when missing or empty), keeps what it receives in {@link #store} and answers from
 * it. Point the app at {@link #url()} through the API base-URL override; add an endpoint with
 * {@link #on}.
 */
public final class ApiServer implements Closeable {

    /** One request as received; path has no leading "/", id is the route's {id} segment. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        public String id;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring(1);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            body = exchange.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The JSON body as maps, lists, strings, doubles and booleans. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() throws IOException {
            return (Map<String, Object>) JSON.fromJson(new String(body, StandardCharsets.UTF_8));
        }

        /** The multipart/form-data parts by name, each as ISO-8859-1 text (byte for byte). */
        public Map<String, Object> parts() {
            Map<String, Object> parts = new HashMap<>();
            Matcher type = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
            if (!type.find()) return parts;
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("(\r\n)?--" + Pattern.quote(type.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
                if (split > 0 && name.find() && name.start() < split) parts.put(name.group(1), part.substring(split + 4));
            }
            return parts;
        }
    }

    public interface Endpoint {
        /** The JSON body of a 200 answer; throw {@link #status} for another answer. */
        Object answer(Request request) throws Exception;
    }

    /** Ends a request with this status. */
    public static final class Status extends RuntimeException {
        public final int code;

        Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    /** Resources by "kind/id", e.g. "propositions/12", "recordings/3". */
    public final Map<String, Map<String, Object>> store = new ConcurrentHashMap<>();
    /** Every request, in order. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** When not 0, the next request is answered with this status whatever it is. */
    public volatile int failNext;

    private final List<Object[]> routes = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpServer server;

    public ApiServer() {
        // Propositions: accept/cancel set the state; the signature is kept as it came.
        on("PATCH", "v1.7/external/propositions/{id}", "X-Authorization",
                r -> Map.of("proposition", update("propositions", r.id, field(r.json(), "proposition"))));
        on("POST", "v1.7/external/propositions/{id}/signature", "X-Authorization",
                r -> Map.of("proposition", update("propositions", r.id, Map.of("signature", part(r, "signature")))));
        // Case reports; a session's report URL is one of the two {id} paths.
        on("POST", "v1.7/external/case-reports", "X-Authorization",
                r -> Map.of("case-report", create("case-reports", field(r.json(), "case-report"))));
        on("PATCH", "v1.7/external/case-reports/{id}", "X-Authorization",
                r -> Map.of("case-report", update("case-reports", r.id, field(r.json(), "case-report"))));
        on("PATCH", "v1.7/user/case-reports/{id}", "X-Authorization-Token",
                r -> Map.of("case-report", update("case-reports", r.id, field(r.json(), "case-report"))));
        // Service quality reports: each gets a URL that serves it back.
        on("POST", "v1.7/serviceQualities", "X-Authorization", r -> {
            Map<String, Object> report = create("serviceQualities", r.json());
            return Map.of("data", Map.of("url", url() + "v1.7/serviceQualities/" + report.get("id")));
        });
        on("GET", "v1.7/serviceQualities/{id}", null, r -> find("serviceQualities", r.id));
        on("POST", "v2/ocr", "X-Authorization-Hash",
                r -> Map.of("data", Map.of("type", "ocr", "id", create("ocr", parts(r, "content", "meta")).get("id"))));
        // Recordings, as JSON:API documents
        on("POST", "v1.7/user/recordings", "X-Authorization-Token",
                r -> Map.of("data", create("recordings", field(r.json(), "data"))));
        on("PATCH", "v1.7/user/recordings/{id}", "X-Authorization-Token", r -> {
            Map<String, Object> recording = find("recordings", r.id);
            Map<String, Object> attributes = field(field(r.json(), "data"), "attributes");
            synchronized (recording) {
                Map<String, Object> merged = new HashMap<>(field(recording, "attributes"));
                merged.putAll(attributes);
                recording.put("attributes", merged);
            }
            return Map.of("data", recording);
        });
        // Media uploads: each file gets an id.
        Endpoint upload = r -> Map.of("data", Map.of("id", create("media", parts(r, "file", "metadata")).get("id")));
        on("POST", "v1.7/user/media", "Authorization", upload);
        on("POST", "v1.7/external/media", "X-Authorization-Reference", upload);
        // Agent registration: a known registration token (see registration()) opens a session whose id is the
        // agent's token, which reads the agent's profile and configuration.
        on("POST", "v1.7/user/sessions", "X-Registration-Token", r -> {
            Map<String, Object> registration = store.get("registrations/" + r.header("X-Registration-Token"));
            if (registration == null) throw status(401);
            return Map.of("data", Map.of("type", "sessions", "id", create("sessions", registration).get("id")));
        });
        on("GET", "v1.7/user/profile", "X-Authorization-Token",
                r -> Map.of("data", field(find("sessions", r.header("X-Authorization-Token")), "profile")));
        on("GET", "v1.7/user/configurations", "X-Authorization-Token",
                r -> Map.of("data", List.of(field(find("sessions", r.header("X-Authorization-Token")), "configuration"))));
        // Call sessions: a reference (see session()) resolves into its call session; asked with an agent's
        // token, this device is the session's host, which reports through the user's case-report path.
        on("GET", "v1.7/external/references/{id}", null, r -> {
            Map<String, Object> session = new HashMap<>(find("references", r.id));
            if (r.header("X-Authorization-Token") != null) {
                Map<String, Object> info = new HashMap<>(field(session, "info"));
                info.put("role", "host");
                session.put("info", info);
                session.put("report-url", "v1.7/user/case-reports/" + session.get("id"));
            }
            return Map.of("data", session);
        });
    }

    /**
     * Makes reference a call session whose guest calls uid with realtime app appId (its media on, its bar MICRO, VIDEO,
     * HANGUP, a guest survey), with a new case report as its report URL. Change the returned map to vary it.
     */
    public Map<String, Object> session(String reference, String appId, String uid) {
        Object id = create("case-reports", Map.of("reference", reference)).get("id");
        Map<String, Object> info = new HashMap<>(Map.of("role", "guest", "token", "guest-" + reference, "app-id", appId, "uid", uid));
        Map<String, Object> media = Map.of("video-capture", "REAR", "camera", true, "muted", false);
        Map<String, Object> usecase = new HashMap<>(Map.of("id", "7", "bars", Map.of("MOBILE", List.of("MICRO", "VIDEO", "HANGUP")),
                "media-settings", Map.of("id", 3, "product-id", 30, "guest", media, "host", media, "attendee", media),
                "attributes", Map.of("guest", Map.of("survey", Map.of("url", url() + "surveys/guest")))));
        Map<String, Object> session = new ConcurrentHashMap<>(Map.of("id", id, "reference", reference,
                "report-url", "v1.7/external/case-reports/" + id, "info", info, "usecase", usecase));
        store.put("references/" + reference, session);
        return session;
    }

    /** Makes token a registration token of the agent login, with realtime app appId. */
    public void registration(String token, String login, String appId) {
        store.put("registrations/" + token, Map.of(
                "profile", Map.of("type", "agent-profiles", "id", login, "attributes", Map.of("login", login, "recording", true)),
                "configuration", Map.of("type", "agent-configurations", "id", appId,
                        "attributes", Map.of("app-id", appId, "rtcc-env", "https://rtcc.invalid", "hap-path", "hap"))));
    }

    /**
     * Serves method on path ("{id}" matches one segment, given as request.id), checking that the
     * auth header is there unless it is null. A later route for the same path wins.
     */
    public ApiServer on(String method, String path, String auth, Endpoint endpoint) {
        routes.add(0, new Object[]{method, Pattern.compile(path.replace(".", "\\.").replace("{id}", "([^/]+)")), auth, endpoint});
        return this;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The stored resource, or a 404. */
    public Map<String, Object> find(String kind, String id) {
        Map<String, Object> resource = store.get(kind + "/" + id);
        if (resource == null) throw status(404);
        return resource;
    }

    /** Stores a copy of fields under a new id, which it also gets. */
    public Map<String, Object> create(String kind, Map<String, Object> fields) {
        Map<String, Object> resource = new ConcurrentHashMap<>(fields);
        String id = String.valueOf(ids.incrementAndGet());
        resource.put("id", id);
        store.put(kind + "/" + id, resource);
        return resource;
    }

    /** Puts fields into the stored resource (a 404 when there is none) and returns it. */
    public Map<String, Object> update(String kind, String id, Map<String, Object> fields) {
        Map<String, Object> resource = find(kind, id);
        resource.putAll(fields);
        return resource;
    }

    public static Status status(int code) {
        return new Status(code);
    }

    /** The object under name, or a 400. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> field(Map<String, Object> json, String name) {
        Object value = json == null ? null : json.get(name);
        if (!(value instanceof Map)) throw status(400);
        return (Map<String, Object>) value;
    }

    /** The named parts, or a 400 when one is missing. */
    private static Map<String, Object> parts(Request request, String... names) {
        Map<String, Object> parts = request.parts();
        for (String name : names) part(parts, name);
        return parts;
    }

    private static Object part(Request request, String name) {
        return part(request.parts(), name);
    }

    private static Object part(Map<String, Object> parts, String name) {
        Object part = parts.get(name);
        if (part == null) throw status(400);
        return part;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        received.add(request);
        int code = 200;
        Object answer;
        try {
            answer = answer(request);
        } catch (Status e) {
            code = e.code;
            answer = Map.of("errors", List.of(Map.of("status", String.valueOf(code))));
        } catch (Exception e) {
            code = 400;
            answer = Map.of("errors", List.of(Map.of("status", "400", "detail", String.valueOf(e))));
        }
        byte[] out = JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(Request request) throws Exception {
        int fail = failNext;
        if (fail != 0) {
            failNext = 0;
            throw status(fail);
        }
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(request.path);
            if (!route[0].equals(request.method) || !matcher.matches()) continue;
            String auth = (String) route[2];
            if (auth != null && (request.header(auth) == null || request.header(auth).isEmpty())) throw status(401);
            request.id = matcher.groupCount() > 0 ? matcher.group(1) : null;
            return ((Endpoint) route[3]).answer(request);
        }
        throw status(404);
    }
}
