/*
 * STAND-IN: a small replacement, for tests and local runs, of the backends that the app, its SDK
 * and its sign-in library talk to. It is not the real service: it keeps its data in memory and
 * computes each answer from what it holds and what it is sent. Start it with `main` (port from the
 * first argument, else a free one) or in-process with StubServer.start(0); the system property
 * `writer.server` (for example http://127.0.0.1:8080) points the code at it.
 */
package com.melvivik.writer.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Matcher match;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body, Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
        }

        public String group(int i) {
            return URLDecoder.decode(match.group(i), StandardCharsets.UTF_8);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Header by name, case-insensitive. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(text());
        }
    }

    /** One answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Thrown by a handler (or a helper it calls) to answer at once with this response. */
    public static final class Answer extends RuntimeException {
        public final Response response;

        public Answer(Response response) {
            super(null, null, false, false);
            this.response = response;
        }
    }

    /** A user account of the sign-in service, as in resources/stub-server/users.json. */
    public static final class User {
        public String username;
        public String password;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String homeCountryCode;
        public int userId;
        public int smsUserId;
        public String moduleId;
        public String moduleName;
        public String institutionId;
        public String institutionName;
        public String institutionType;
        public String userType;
        /** Never "Active" from the seed or sign-up: only {@link #setSubscriptionActive} makes it so. */
        public String subscription;
        public boolean locked;
        /** False until the user has accepted the policies (asked once, on the first sign-in). */
        public boolean consented;
        public String lastLogin;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    /** Users by lower-case username. */
    final Map<String, User> users = new ConcurrentHashMap<>();
    /** Access token to its username and expiry (epoch milliseconds). */
    final Map<String, String> tokenUser = new ConcurrentHashMap<>();
    final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    SignIn signIn;
    UserHost userHost;

    /** Registers a handler for a method and a path pattern (a regular expression matched whole). */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8",
                (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8));
    }

    public static Response json(Object value) {
        return json(200, value);
    }

    public static Response text(int status, String value) {
        return new Response(status, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from alternating keys and values, in order. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The error body the services answer with: status "error" and the message under both keys. */
    public static Response error(int status, String message) {
        return json(status, map("status", "error", "message", message, "error", message));
    }

    /** The request's JSON object body; answers 400 when there is none. */
    public static JsonObject body(Request request) {
        JsonObject body = null;
        try {
            body = GSON.fromJson(request.text(), JsonObject.class);
        } catch (RuntimeException e) {
            // answered below
        }
        if (body == null) throw new Answer(error(400, "A JSON object body is required."));
        return body;
    }

    /** A classpath data file under stub-server/, parsed as the given type. */
    public static <T> T data(String name, Class<T> type) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server/" + name)) {
            if (in == null) throw new IOException("Stand-in data file missing: stub-server/" + name);
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The user whose access token the request carries: the SDK sends it as X-Authorization (the
     * writing guide as Authorization, optionally "Bearer ..."). Answers 401 when it is missing,
     * unknown or expired.
     */
    public User user(Request request) {
        String token = request.header("X-Authorization");
        if (token == null || token.isEmpty()) token = request.header("Authorization");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        String username = token == null ? null : tokenUser.get(token);
        Long expiry = token == null ? null : tokenExpiry.get(token);
        if (username == null || expiry == null || expiry < System.currentTimeMillis() || !users.containsKey(username)) {
            throw new Answer(error(401, "Unauthorized"));
        }
        return users.get(username);
    }

    //  ---- Hooks for test code ----

    /** The last verification code the sign-in service would have texted to this phone number (any format, with its country code), or null. */
    public String textedCode(String phoneNumber) {
        synchronized (signIn) {
            return signIn.textedCodes.get(SignIn.digits(phoneNumber));
        }
    }

    /** Sets a user's subscription "Active" (or back to "Expired"); nothing else can make it active. */
    public void setSubscriptionActive(String username, boolean active) {
        users.get(username.toLowerCase()).subscription = active ? "Active" : "Expired";
    }

    /** Publishes a newer app version (name like 13.0.0) with forceUpdate set, as the version record then answers; null undoes it. */
    public void requireUpdate(String version) {
        userHost.requireUpdate(version);
    }

    /** Makes a user agree to the policies again (as after a policy change): sign-in and token refresh answer 403 until then. */
    public void requireConsent(String username) {
        synchronized (signIn) {
            users.get(username.toLowerCase()).consented = false;
        }
    }

    /** Signs a user in as login/webcredentials does and returns the access token (null when refused). */
    public String signIn(String username, String password) {
        try {
            return signIn.credentials(username, password).get("access_token").toString();
        } catch (Answer refused) {
            return null;
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer();
        Routes.registerAll(stub);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::dispatch);
        stub.server.setExecutor(Executors.newCachedThreadPool());
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the `writer.server` setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            byte[] body = readAll(exchange.getRequestBody());
            response = text(404, "Not Found");
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    response = route.handler.handle(new Request(exchange.getRequestMethod(), path,
                            parseQuery(exchange.getRequestURI().getRawQuery()), headers, body, m));
                    break;
                }
            }
        } catch (Answer answer) {
            response = answer.response;
        } catch (Exception e) {
            response = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening; start the app with -Dwriter.server=" + stub.url());
    }
}
