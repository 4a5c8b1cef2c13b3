// Stands in for the outside hosts the app reaches over HTTP (Google's OAuth token and userinfo
// endpoints, the accounts backend's thirdPartyLogin, the push backend's sendPush, the country
// lookup, the login report): one small server on the JDK's com.sun.net.httpserver, on loopback
// and a free port, started by the tests and the start command that need it. A code issued here
// gives an access token that lives expiresIn seconds and an id token, a JWT that names the
// account. The app's setting AppPreferences.setHttpServer(url()) sends every Volley request
// here with the original host as the first path segment
// (https://www.googleapis.com/oauth2/v4/token -> <url>/www.googleapis.com/oauth2/v4/token).
// Further hosts join with handle("host/path", handler).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private final HttpServer server;
    /** "METHOD host/path" of each request served, oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** The account a browser signs in with: e-mail, given and family name. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Codes, refresh, access and id tokens this server issued, each to an account's e-mail. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> idTokens = new ConcurrentHashMap<>();
    /** When each access token ends, in milliseconds. */
    private final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();
    /** Lifetime in seconds of the access and id tokens it issues. */
    public volatile int expiresIn = 3600;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("www.googleapis.com/oauth2/v4/token", this::token);
        handle("www.googleapis.com/oauth2/v3/userinfo", this::userInfo);
        handle("api.accounts.example/application/v1/accounts/thirdPartyLogin", this::thirdPartyLogin);
        handle("push.example/sendPush", this::sendPush);
        handle("ip-api.com/json", this::country);
        handle("analytics.vendor.example/log/login.php", this::loginReport);
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    /** The address the app's setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves requests to host/path (and below it) with the handler. */
    public void handle(String hostAndPath, HttpHandler handler) {
        server.createContext("/" + hostAndPath, exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1));
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "{}");
            }
        });
    }

    /**
     * The browser's part of Google's sign-in: the account signs in and grants the app's scopes;
     * the code returned goes into the redirect.
     */
    public String authorize(String email, String givenName, String familyName) {
        accounts.put(email, new String[] {givenName, familyName});
        return issue(codes, email);
    }

    private static String issue(Map<String, String> tokens, String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return token;
    }

    /** authorization_code (a code issued here, once) and refresh_token grants; else 400. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(body(exchange));
        String grant = String.valueOf(form.get("grant_type"));
        String email = null;
        if ("authorization_code".equals(grant) && form.get("code") != null) {
            email = codes.remove(form.get("code"));
        } else if ("refresh_token".equals(grant) && form.get("refresh_token") != null) {
            email = refreshTokens.get(form.get("refresh_token"));
        }
        if (email == null) {
            reply(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
            return;
        }
        Map<String, Object> reply = new HashMap<>();
        String accessToken = issue(accessTokens, email);
        long expiry = System.currentTimeMillis() + expiresIn * 1000L;
        accessExpiry.put(accessToken, expiry);
        reply.put("access_token", accessToken);
        reply.put("expires_in", expiresIn);
        reply.put("id_token", idToken(email, expiry / 1000));
        reply.put("token_type", "Bearer");
        reply.put("scope", "email profile https://www.googleapis.com/auth/drive.file");
        if ("authorization_code".equals(grant)) {
            reply.put("refresh_token", issue(refreshTokens, email));
        }
        reply(exchange, 200, new JSONObject(reply).toString());
    }

    /**
     * A Google id token: a JWT whose payload names the account ("email", "sub") and when it ends
     * ("exp", in seconds); kept, so that thirdPartyLogin knows it. Its signature is random bytes:
     * nothing here checks one.
     */
    private String idToken(String email, long exp) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("iss", "https://accounts.google.com");
        claims.put("email", email);
        claims.put("email_verified", true);
        claims.put("sub", sub(email));
        claims.put("exp", exp);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String token = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        idTokens.put(token, email);
        return token;
    }

    private static String sub(String email) {
        return Integer.toString(Math.abs(email.hashCode()));
    }

    /**
     * The account whose access token the request carries ("Authorization: Bearer ..."), while the
     * token lives; null for none, one this server did not issue, or one past its lifetime.
     */
    public String accountOf(HttpExchange exchange) {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        Long expiry = accessExpiry.get(token);
        return expiry != null && System.currentTimeMillis() < expiry ? accessTokens.get(token) : null;
    }

    /** The profile of the account whose access token the request carries; else 401. */
    private void userInfo(HttpExchange exchange) throws IOException {
        String email = accountOf(exchange);
        if (email == null) {
            reply(exchange, 401, "{\"error\":\"invalid_request\"}");
            return;
        }
        String[] names = accounts.get(email);
        Map<String, Object> reply = new HashMap<>();
        reply.put("sub", sub(email));
        reply.put("email", email);
        reply.put("email_verified", true);
        reply.put("given_name", names[0]);
        reply.put("family_name", names[1]);
        reply.put("name", names[0] + " " + names[1]);
        reply(exchange, 200, new JSONObject(reply).toString());
    }

    /** The relay account (its name is the e-mail) for an id token issued here; else 401. */
    private void thirdPartyLogin(HttpExchange exchange) throws IOException {
        String email = null;
        try {
            email = idTokens.get(new JSONObject(body(exchange)).optString("token_value"));
        } catch (JSONException e) {
        }
        if (email == null) {
            reply(exchange, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("xmpp_name", email);
        reply.put("xmpp_password", UUID.randomUUID().toString());
        reply(exchange, 200, new JSONObject(reply).toString());
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The fields of an application/x-www-form-urlencoded body or query; none for null. */
    public static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        if (body == null) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Push, country lookup and login report (the push backend, ip-api, the report) ----

    /** The JSON bodies the push backend's sendPush was given, oldest first. */
    public final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<>());
    /** The forms the login report was posted, oldest first. */
    public final List<Map<String, String>> loginReports = Collections.synchronizedList(new ArrayList<>());
    /** The push backend's answer: "res" "0" delivered; the backend's error codes otherwise. */
    public volatile String pushReply = "{\"res\":\"0\",\"msg\":[]}";
    /** The country the lookup finds this machine in. */
    public volatile String countryName = "United States";
    public volatile String countryCode = "US";

    /** The push backend: keeps the message and answers pushReply. */
    private void sendPush(HttpExchange exchange) throws IOException {
        try {
            pushes.add(new JSONObject(body(exchange)));
            reply(exchange, 200, pushReply);
        } catch (JSONException e) {
            reply(exchange, 400, "{\"res\":\"1\"}");
        }
    }

    private void country(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new HashMap<>();
        reply.put("status", "success");
        reply.put("country", countryName);
        reply.put("countryCode", countryCode);
        reply(exchange, 200, new JSONObject(reply).toString());
    }

    /** The login report: keeps the form and answers "err" "0" (stored). */
    private void loginReport(HttpExchange exchange) throws IOException {
        loginReports.add(form(body(exchange)));
        reply(exchange, 200, "{\"err\":\"0\"}");
    }
}
