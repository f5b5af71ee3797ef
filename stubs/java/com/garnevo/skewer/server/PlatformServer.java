// Stand-in for the platform's sign-in service and its account, backup, storage and connect API
// (a game's server and a sign-in service: not rebuilt). A small HTTP server on 127.0.0.1 that
// tests start: it signs users in (authorization code with PKCE, signed client assertion, HS256
// id tokens), checks each API request's signed token, stores and returns uploaded backups, and
// keeps connect sessions and connected games. Environment.setEndpoint(server) points the SDK at it.
package com.garnevo.skewer.server;

import com.garnevo.skewer.net.Environment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Everything this server knows lives in in-memory maps of this one object, so its clients, users,
 * sessions, backups and connected games start empty and are lost at close(), unlike the platform's
 * service, which keeps accounts and backups between runs. It listens only on the loopback address,
 * at a port the system picks. It signs in whoever posts a registered email to the authorization
 * URL, with no password or consent step.
 */
public class PlatformServer implements Environment.EndpointProvider, Closeable {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> clientSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** token_id to user id and token secret of each signed-in session. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** storage key to {user id, expected MD5 or null for a download}. */
    private final Map<String, String[]> storageKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> backups = new ConcurrentHashMap<>();
    /** The ETag kept with each backup: the hex MD5 of the bytes as uploaded. */
    private final Map<String, String> etags = new ConcurrentHashMap<>();
    private final Map<String, List<String>> notifications = new ConcurrentHashMap<>();
    /** connect session code to {user id, game id}. */
    private final Map<String, String[]> connectSessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> connectedGames = new ConcurrentHashMap<>();

    public PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void registerClient(String clientId, byte[] secret) {
        clientSecrets.put(clientId, secret);
    }

    /** Adds a user who can sign in with this email; returns the user id. */
    public String addUser(String email) {
        String userId = "u" + newKey().substring(0, 10);
        userIds.put(email, userId);
        return userId;
    }

    /** The stored backup of a user, as kept (the array itself), or null. */
    public byte[] storedBackup(String userId) {
        return backups.get(userId);
    }

    public List<String> notifications(String userId) {
        List<String> list = notifications.get(userId);
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    public String getApiEndpoint2() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public String getAuthEndpoint2() {
        return getApiEndpoint2() + "/oauth2/auth";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/oauth2/auth")) {
                query.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                authorize(exchange, query);
            } else if (path.equals("/token") && method.equals("POST")) {
                token(exchange, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/storage/")) {
                storage(exchange, method, path.substring("/storage/".length()), body);
            } else {
                String userId = authenticate(exchange);
                if (userId == null) {
                    sendError(exchange, 403, "invalid_token");
                } else {
                    api(exchange, method, path, query, userId);
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            sendError(exchange, 500, "server_error");
        }
    }

    /** The user's sign-in: the browser posts the email that signs in to the authorization URL. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirectUri = params.get("redirect_uri");
        String state = params.get("state");
        if (!clientSecrets.containsKey(params.get("client_id")) || redirectUri == null
                || !"code".equals(params.get("response_type")) || params.get("code_challenge") == null) {
            sendError(exchange, 400, "invalid_request");
            return;
        }
        String userId = userIds.get(String.valueOf(params.get("email")));
        String location;
        if (userId == null) {
            location = redirectUri + "?error=access_denied&state=" + encode(state);
        } else {
            String code = newKey();
            Map<String, String> grant = new HashMap<>(params);
            grant.put("user_id", userId);
            codes.put(code, grant);
            location = redirectUri + "?code=" + encode(code) + "&state=" + encode(state);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange, Map<String, String> form)
            throws IOException, GeneralSecurityException {
        String clientId = form.get("client_id");
        byte[] clientSecret = clientId == null ? null : clientSecrets.get(clientId);
        JsonObject assertion = clientSecret == null ? null : verifiedPayload(form.get("client_assertion"), clientSecret);
        if (assertion == null || !"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(form.get("client_assertion_type"))
                || !clientId.equals(text(assertion, "iss")) || !clientId.equals(text(assertion, "sub"))) {
            sendError(exchange, 401, "invalid_client");
            return;
        }
        Map<String, String> grant = form.get("code") == null ? null : codes.remove(form.get("code"));
        String verifier = form.get("code_verifier");
        if (grant == null || !"authorization_code".equals(form.get("grant_type"))
                || !clientId.equals(grant.get("client_id"))
                || !grant.get("redirect_uri").equals(form.get("redirect_uri"))
                || verifier == null || !verifier.equals(text(assertion, "code_verifier"))
                || !base64Url(sha256(verifier.getBytes(StandardCharsets.US_ASCII))).equals(grant.get("code_challenge"))) {
            sendError(exchange, 400, "invalid_grant");
            return;
        }
        String userId = grant.get("user_id");
        String email = null;
        for (Map.Entry<String, String> e : userIds.entrySet()) {
            if (e.getValue().equals(userId)) {
                email = e.getKey();
            }
        }
        byte[] tokenSecret = new byte[32];
        random.nextBytes(tokenSecret);
        String tokenId = newKey();
        sessions.put(tokenId, new String[] {userId, base64Url(tokenSecret)});
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", getApiEndpoint2());
        claims.addProperty("aud", clientId);
        claims.addProperty("sub", userId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_LIFETIME_SECONDS);
        claims.addProperty("jti", tokenId);
        claims.addProperty("token_id", tokenId);
        claims.addProperty("token_secret", base64Url(tokenSecret));
        claims.addProperty("login_email", email);
        JsonArray scopes = new JsonArray();
        for (String scope : String.valueOf(grant.get("scope")).split(" ")) {
            scopes.add(scope);
        }
        claims.add("scopes", scopes);
        JsonObject response = new JsonObject();
        response.addProperty("token_type", "Bearer");
        response.addProperty("id_token", sign(claims, clientSecret));
        send(exchange, 200, response);
    }

    /** The user of a request whose Bearer token is signed with a session's secret and covers it. */
    private String authenticate(HttpExchange exchange) throws GeneralSecurityException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring("Bearer ".length());
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        JsonObject unverified = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        String[] session = sessions.get(text(unverified, "token_id"));
        if (session == null) {
            return null;
        }
        JsonObject claims = verifiedPayload(token, Base64.getUrlDecoder().decode(session[1]));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String content = exchange.getRequestMethod() + "&" + exchange.getRequestURI().getRawPath()
                + (rawQuery == null ? "" : "?" + rawQuery);
        if (claims == null || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()
                || !session[0].equals(text(claims, "sub"))
                || !hex(sha256(content.getBytes(StandardCharsets.UTF_8))).equals(text(claims, "request_hash"))) {
            return null;
        }
        return session[0];
    }

    private void api(HttpExchange exchange, String method, String path, Map<String, String> query,
                     String userId) throws IOException {
        JsonObject response = new JsonObject();
        String route = method + " " + path;
        if (route.equals("PUT /backups/main")) {
            String md5 = query.get("content_md5");
            if (md5 == null || query.get("game_user_id") == null) {
                sendError(exchange, 400, "invalid_request");
                return;
            }
            String key = newKey();
            storageKeys.put(key, new String[] {userId, md5});
            response.addProperty("request_url", getApiEndpoint2() + "/storage/" + key);
            response.addProperty("user_id", userId);
        } else if (route.equals("GET /backups/main")) {
            String key = newKey();
            storageKeys.put(key, new String[] {userId, null});
            response.addProperty("request_url", getApiEndpoint2() + "/storage/" + key);
            response.addProperty("user_id", userId);
        } else if (route.equals("POST /backups/notify")) {
            List<String> list = notifications.get(userId);
            if (list == null) {
                list = new ArrayList<>();
                notifications.put(userId, list);
            }
            list.add(query.get("game_user_id") + ":" + query.get("message_id"));
            response.addProperty("user_id", userId);
        } else if (route.equals("PUT /connect/session")) {
            String code = newKey();
            connectSessions.put(code, new String[] {userId, query.get("game_id")});
            response.addProperty("code", code);
        } else if (route.equals("POST /connect")) {
            String[] session = connectSessions.remove(String.valueOf(query.get("id_token")));
            if (session == null) {
                sendError(exchange, 400, "session_expired");
                return;
            }
            Map<String, JsonObject> games = gamesOf(userId);
            JsonObject existing = games.get(session[1]);
            if (existing != null && !text(existing, "game_user_id").equals(session[0])
                    && !"true".equals(query.get("force_update"))) {
                sendError(exchange, 400, "duplicate_game_user_id");
                return;
            }
            response.addProperty("game_id", session[1]);
            response.addProperty("game_user_id", session[0]);
            response.addProperty("connected_at",
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
            games.put(session[1], response);
        } else if (route.equals("DELETE /connect")) {
            if (gamesOf(userId).remove(String.valueOf(query.get("game_id"))) == null) {
                sendError(exchange, 400, "not_connected");
                return;
            }
            response.addProperty("game_id", query.get("game_id"));
        } else if (route.equals("GET /connect/games")) {
            JsonArray games = new JsonArray();
            for (JsonObject game : gamesOf(userId).values()) {
                games.add(game);
            }
            response.add("games", games);
        } else {
            sendError(exchange, 404, "not_found");
            return;
        }
        send(exchange, 200, response);
    }

    private Map<String, JsonObject> gamesOf(String userId) {
        Map<String, JsonObject> games = connectedGames.get(userId);
        if (games == null) {
            games = new LinkedHashMap<>();
            connectedGames.put(userId, games);
        }
        return games;
    }

    /** The storage that the backup API's URLs point at: each URL uploads or downloads one user's backup. */
    private void storage(HttpExchange exchange, String method, String key, byte[] body)
            throws IOException, GeneralSecurityException {
        String[] slot = storageKeys.get(key);
        if (slot == null) {
            sendError(exchange, 403, "access_denied");
        } else if (method.equals("PUT") && slot[1] != null) {
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
            if (!md5.equals(slot[1]) || !md5.equals(exchange.getRequestHeaders().getFirst("Content-MD5"))) {
                sendError(exchange, 400, "bad_digest");
                return;
            }
            backups.put(slot[0], body);
            etags.put(slot[0], hex(MessageDigest.getInstance("MD5").digest(body)));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (method.equals("GET") && slot[1] == null) {
            byte[] data = backups.get(slot[0]);
            if (data == null) {
                sendError(exchange, 404, "not_found");
                return;
            }
            exchange.getResponseHeaders().set("ETag", "\"" + etags.get(slot[0]) + "\"");
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } else {
            sendError(exchange, 403, "access_denied");
        }
    }

    private JsonObject verifiedPayload(String token, byte[] key) throws GeneralSecurityException {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        JsonObject header = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] expected = hmac(key, parts[0] + "." + parts[1]);
        if (!"HS256".equals(text(header, "alg"))
                || !MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
            return null;
        }
        return JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private String sign(JsonObject claims, byte[] key) throws GeneralSecurityException {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        String input = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        return input + "." + base64Url(hmac(key, input));
    }

    private static byte[] hmac(byte[] key, String input) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(input.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return hex(key);
    }

    private static String base64Url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendError(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", error.replace('_', ' '));
        send(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
