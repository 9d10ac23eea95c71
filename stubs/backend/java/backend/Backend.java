// Backend stand-in, transport part: the app's backend can't be had, so this small HTTPS server
// (com.sun.net.httpserver on 127.0.0.1:443, self-signed certificate from the build) answers every
// endpoint the app calls, for all its host names, from one state (see Api.java). It also holds the
// test hooks a phone network would stand for: the last code texted to a phone, and inbound traffic.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** Keys in System.getProperties(): the running server and its hooks, shared by every class loader. */
    static final String SERVER_KEY = "backend.server", HOOKS_KEY = "backend.hooks";
    /** Optional push sink a caller may put under this key: a BiConsumer<Integer, String> (account id, thread JSON). */
    public static final String PUSH_KEY = "backend.push";

    private Backend() {
    }

    /** Starts the server once per JVM; later calls, from any class loader, return at once. */
    public static void start() throws Exception {
        final Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.get(SERVER_KEY) != null) {
                return;
            }
            final String keystore = System.getProperty("backend.keystore", "target/test-net/server.p12");
            final char[] password = "changeit".toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keyStore.load(in, password);
            }
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            // Under Robolectric, Conscrypt is installed and SunJSSE can't initialise: use Conscrypt there.
            final SSLContext ssl = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpsServer server = HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 443)), 64);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final Api api = new Api();
            server.createContext("/", exchange -> handle(api, exchange));
            server.createContext("/twitter/", Twitter::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                final Thread thread = new Thread(r, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            properties.put(HOOKS_KEY, (BiFunction<String, String[], String>) api::hook);
            properties.put(SERVER_KEY, server);
            System.out.println("[backend] listening on https://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /** A test's own call: the last confirmation or password-recovery code texted to this phone, or null. */
    public static String lastCode(final String phone) {
        return hook("code", phone);
    }

    /**
     * A test's own call: a text (type 1), call (type 2) or e-mail (type 3) from outside reaches the user that owns
     * the number or app e-mail address {@code to}; status 0 means the usual new status for the type. Returns the
     * new thread's id, or -1 when no user owns {@code to} or the sender is blocked.
     */
    public static long inbound(final String to, final String from, final int type, final int status, final String body) {
        return Long.parseLong(hook("inbound", to, from, String.valueOf(type), String.valueOf(status), body));
    }

    /** As above, with one medium: a vCard ({@code .vcf}) is stored under a URL that contains "vCard", anything else as a picture. */
    public static long inbound(final String to, final String from, final int type, final int status, final String body,
                               final String fileName, final byte[] data) {
        return Long.parseLong(hook("inbound", to, from, String.valueOf(type), String.valueOf(status), body, fileName,
                java.util.Base64.getEncoder().encodeToString(data)));
    }

    @SuppressWarnings("unchecked")
    private static String hook(final String name, final String... args) {
        final Object hooks = System.getProperties().get(HOOKS_KEY);
        if (hooks == null) {
            throw new IllegalStateException("backend not started");
        }
        return ((BiFunction<String, String[], String>) hooks).apply(name, args);
    }

    /** One request: parsed into method, path segments, query, headers and body, answered by Api. */
    static final class Request {
        String method, path, auth;
        String[] seg;
        JsonObject query = new JsonObject(), body = new JsonObject();
    }

    /** One reply: a status and a body (JSON text, plain text or media bytes). */
    static final class Reply {
        final int status;
        final byte[] data;
        final String type;

        Reply(final int status, final byte[] data, final String type) {
            this.status = status;
            this.data = data;
            this.type = type;
        }

        Reply(final int status, final Object body) {
            this(status, body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }
    }

    private static void handle(final Api api, final HttpExchange exchange) {
        Reply reply;
        try {
            final Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getRawPath();
            request.auth = exchange.getRequestHeaders().getFirst("Authorization");
            final String[] raw = request.path.replaceAll("^/+|/+$", "").split("/");
            request.seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                request.seg[i] = URLDecoder.decode(raw[i], "UTF-8");
            }
            parseForm(exchange.getRequestURI().getRawQuery(), request.query);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            final String text = bytes.toString(StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                request.body = JsonParser.parseString(text).getAsJsonObject();
            } else {
                parseForm(text, request.body);
            }
            reply = api.answer(request);
        } catch (final Exception e) {
            e.printStackTrace();
            reply = new Reply(400, Api.message(String.valueOf(e.getMessage()).replace('"', '\'')));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            final boolean empty = reply.status == 204 || reply.status == 302 || reply.data.length == 0;
            exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.data.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.data);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** key=value&... into the object; a value that is JSON text (object or array) is decoded. */
    private static void parseForm(final String text, final JsonObject into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (final String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            final String trimmed = value.trim();
            JsonElement element = null;
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    element = JsonParser.parseString(trimmed);
                } catch (final RuntimeException notJson) {
                    element = null;
                }
            }
            into.add(key, element != null ? element : new com.google.gson.JsonPrimitive(value));
        }
    }
}
