/*
 * Runs HttpUtility against a local HttpServer whose one handler echoes the request's method,
 * Authorization header, Content-Type header and body back as a JSON object. Each test can then
 * check both what HttpUtility sent and how it packed the answer under OUTPUT_STATUS_CODE,
 * OUTPUT_STATUS_MESSAGE and OUTPUT_RESULT. The reply status comes from a shared AtomicInteger that
 * a test sets before connecting. A fresh server starts before each test and stops after it.
 */
package com.belrifen.dev.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HttpUtility's two paths, connect(ctx, url, false) through HttpClientUtility and connect(ctx, url), against a local server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilityTest {
    private HttpServer server;
    private String url;
    /**
     * Starts at 201 and is read only when a request arrives, so a test can change it any time
     * before it connects.
     */
    private final AtomicInteger status = new AtomicInteger(201);

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when url is built; a backlog
        // of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The request body is read in full before the reply is sent; a GET gives an empty
                // body, echoed as "".
                in.transferTo(body);
            }
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing header into the text "null", so a request without
                // authorization echoes "null" rather than dropping the key.
                echo.put("authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                echo.put("contentType", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                echo.put("body", body.toString("UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] reply = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The exact reply length is sent as the content length, with whatever status the
            // AtomicInteger holds at this moment.
            exchange.sendResponseHeaders(status.get(), reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The path is only carried along; the handler is registered on "/", so any path reaches
        // it.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/account/1/hub/remove";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void jsonPathSendsTheObjectAsJsonWithAuthorizationAndAnswersStatusAndBody() throws Exception {
        // The é checks that non-ASCII text survives the trip, since the handler decodes the body
        // as UTF-8.
        HttpUtility httpUtility = new HttpUtility(new JSONObjectWrapper("{\"accountID\":1,\"sms\":{\"to\":\"+15551234567\",\"text\":\"h\u00e9\"}}"));
        httpUtility.setAuthorization("bearer" + " " + "t0k");

        // Passing false as the third argument selects the path the class comment ties to
        // HttpClientUtility; the answer comes back as JSON text.
        JSONObject answer = new JSONObject(httpUtility.connect(RuntimeEnvironment.getApplication(), url, false));

        assertEquals(201, answer.getInt(HttpUtility.OUTPUT_STATUS_CODE));
        // "Created" is the reason phrase the server sends with 201, expected back under
        // OUTPUT_STATUS_MESSAGE.
        assertEquals("Created", answer.getString(HttpUtility.OUTPUT_STATUS_MESSAGE));
        JSONObject echo = new JSONObject(answer.getString(HttpUtility.OUTPUT_RESULT));
        assertEquals("POST", echo.getString("method"));
        assertEquals("bearer t0k", echo.getString("authorization"));
        assertEquals(HttpUtility.CONTENT_TYPE_APP_JSON, echo.getString("contentType"));
        JSONObject sent = new JSONObject(echo.getString("body"));
        assertEquals("h\u00e9", sent.getJSONObject("sms").getString("text"));
        assertEquals(1, sent.getInt("accountID"));
    }

    @Test
    public void jsonPathKeepsTheBodyOfAnErrorStatusAndGetSendsNoBody() throws Exception {
        status.set(401);
        HttpUtility httpUtility = new HttpUtility(" ", HttpUtility.REQUEST_METHOD_GET, HttpUtility.CONTENT_TYPE_APP_WWWFORM_URLENCODED);
        httpUtility.setRequestObject(new JSONObjectWrapper("{\"a\":1}"));

        JSONObject answer = new JSONObject(httpUtility.connect(RuntimeEnvironment.getApplication(), url, false));

        // A 401 still gives an answer holding the server's body under OUTPUT_RESULT, not null.
        assertEquals(401, answer.getInt(HttpUtility.OUTPUT_STATUS_CODE));
        JSONObject echo = new JSONObject(answer.getString(HttpUtility.OUTPUT_RESULT));
        assertEquals("GET", echo.getString("method"));
        // Although a request object was set, the GET is expected to carry no body, and no
        // Authorization header either.
        assertEquals("", echo.getString("body"));
        assertEquals("null", echo.getString("authorization"));
    }

    @Test
    public void formPathWritesTheFieldsAndReadsThe200Body() throws Exception {
        status.set(200);
        JSONObjectWrapper request = new JSONObjectWrapper();
        request.put("accountID", 1);

        JSONObject answer = new JSONObject(new HttpUtility(request).connect(RuntimeEnvironment.getApplication(), url));

        assertEquals(200, answer.getInt(HttpUtility.OUTPUT_STATUS_CODE));
        // labelled as JSON, the body is the object's JSON text; labelled as a form, its fields
        assertEquals("{\"accountID\":1}", new JSONObject(answer.getString(HttpUtility.OUTPUT_RESULT)).getString("body"));
        // The same object labelled as a form is expected to be written as name=value pairs, here
        // "accountID=1".
        HttpUtility form = new HttpUtility(null, HttpUtility.REQUEST_METHOD_POST, HttpUtility.CONTENT_TYPE_APP_WWWFORM_URLENCODED);
        form.setRequestObject(request);
        answer = new JSONObject(form.connect(RuntimeEnvironment.getApplication(), url));
        assertEquals("accountID=1", new JSONObject(answer.getString(HttpUtility.OUTPUT_RESULT)).getString("body"));
    }

    @Test
    public void downloadFileWritesThe200BodyToTheFile() throws Exception {
        status.set(200);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.json");

        // downloadFile is expected to return true and leave the 200 body in the file; that body is
        // the echo, which records a GET.
        assertTrue(HttpUtility.downloadFile(RuntimeEnvironment.getApplication(), url, file, null));
        assertEquals("GET", new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getString("method"));
    }

    @Test
    public void anUnreachableServerGivesNull() {
        // With the server stopped nothing listens on the port, so the connection fails and connect
        // is expected to return null rather than throw.
        server.stop(0);
        assertNull(new HttpUtility(new JSONObjectWrapper()).connect(RuntimeEnvironment.getApplication(), url, false));
    }
}
