// Twitter stand-in: Twitter's service can't be had, so the backend stand-in's HTTPS server also answers,
// under /twitter/, the calls twitter4j makes for the app (src/test/resources/twitter4j.properties points
// its OAuth and REST base URLs here): OAuth 1.0a request token, the sign-in page, access token,
// users/show and statuses/update. Tokens, verifiers and posted statuses are kept in memory; signatures
// are not checked.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Twitter {
    private static final Map<String, String[]> requestTokens = new HashMap<>(); // token -> {secret, callback, verifier}
    private static final Map<String, Long> accessTokens = new HashMap<>();     // token -> user id
    private static long nextId = 1000;

    private Twitter() {
    }

    static synchronized void handle(final HttpExchange exchange) {
        try {
            final Map<String, String> p = new HashMap<>();
            final String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header != null) {
                final Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
                while (m.find()) {
                    p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
                }
            }
            form(exchange.getRequestURI().getRawQuery(), p);
            form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            final String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
            final Long user = accessTokens.get(p.get("oauth_token"));
            switch (path) {
                case "oauth/request_token": {
                    final String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
                    requestTokens.put(token, new String[] {secret, p.getOrDefault("oauth_callback", "oob"), null});
                    send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                            + "&oauth_callback_confirmed=true");
                    return;
                }
                case "oauth/authenticate":
                case "oauth/authorize": {
                    // The sign-in page: authorising sends the browser to the callback with a verifier, cancelling
                    // with "denied".
                    final String token = p.get("oauth_token");
                    final String[] pending = requestTokens.get(token);
                    if (pending == null) {
                        send(exchange, 404, "text/html", "<p>This page is no longer valid.</p>");
                        return;
                    }
                    // Twitter makes the visitor sign in and approve first; here the page alone
                    // authorises, and each visit replaces the verifier, so only the link from the
                    // latest visit completes the access-token call.
                    pending[2] = UUID.randomUUID().toString();
                    final String back = pending[1] + (pending[1].contains("?") ? "&" : "?");
                    send(exchange, 200, "text/html", "<p>Authorize the app to use your account?</p>"
                            + "<a href=\"" + back + "oauth_token=" + enc(token) + "&oauth_verifier=" + pending[2] + "\">Authorize app</a> "
                            + "<a href=\"" + back + "denied=" + enc(token) + "\">Cancel</a>");
                    return;
                }
                case "oauth/access_token": {
                    final String[] pending = requestTokens.get(p.get("oauth_token"));
                    if (pending == null || pending[2] == null || !pending[2].equals(p.get("oauth_verifier"))) {
                        send(exchange, 401, "text/plain", "Invalid request token.");
                        return;
                    }
                    requestTokens.remove(p.get("oauth_token"));
                    // Each exchange creates a new account id, so the same person signing in twice
                    // becomes two users, where Twitter gives back the same account.
                    final long id = nextId++;
                    final String token = id + "-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
                    accessTokens.put(token, id);
                    send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                            + "&user_id=" + id + "&screen_name=user" + id);
                    return;
                }
                case "1.1/users/show.json":
                    if (user != null) {
                        // Any user_id gets a made-up profile, even one never issued, where Twitter
                        // answers 404 for an unknown user; lookup by screen_name is not served.
                        send(exchange, 200, "application/json", user(Long.parseLong(p.get("user_id"))).toString());
                        return;
                    }
                    break;
                case "1.1/statuses/update.json":
                    if (user != null && p.containsKey("status")) {
                        // Any text is accepted, repeats and over-length ones included, which
                        // Twitter refuses; status ids come from the same counter as user ids.
                        final JsonObject status = Api.jo("id", nextId++, "text", p.get("status"), "created_at",
                                new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
                        status.add("user", user(user));
                        send(exchange, 200, "application/json", status.toString());
                        return;
                    }
                    break;
                default:
                    send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
                    return;
            }
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static JsonObject user(final long id) {
        return Api.jo("id", id, "name", "User " + id, "screen_name", "user" + id);
    }

    private static void form(final String text, final Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (final String pair : text.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String enc(final String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final String text) throws Exception {
        final byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
