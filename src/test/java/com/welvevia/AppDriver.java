/*
 * Drives the app's activities by hand under Robolectric, where a started activity is only recorded
 * on the starter's shadow and nothing starts it. The controller field always holds the activity in
 * front. follow polls for the next recorded start, pauses and stops the current controller
 * (destroying it if it is finishing) and builds the next one. waitFor interleaves real sleeps with
 * main-looper time, so work on AsyncTask's pool threads can finish and post back. The static
 * helpers call the backend directly, feed the microphone, draw frames and collect visible texts.
 */
package com.welvevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as Android would under Robolectric: the launcher intent from the manifest, then
 * each activity that the current one starts, with the main looper and the AsyncTask threads
 * running in between. Starts the backend stand-in (stubs/backend) once per JVM.
 */
public final class AppDriver {
    /**
     * Replaced by start on every new activity. A test may assign it itself to return to an
     * activity it kept, as AccountJobsTest does.
     */
    public ActivityController<? extends Activity> controller;

    public AppDriver() {
        // Any failure to start backend.Backend aborts construction of the driver as an
        // IllegalStateException.
        try {
            backend.Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Grants INTERNET on the shadow application, so the app's permission checks pass.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        // the app keeps the modal's listener in a static field, which outlives a test's activities
        com.welvevia.dialogfragments.CustomModalFragment.setListener(null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity named by the manifest. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            // Needs an explicit intent: the activity class is loaded by the component's class
            // name, and this cast is not checked.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and making it
            // visible.
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            controller = c;
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return controller.get();
    }

    /**
     * Lets the main looper run for the given looper time, then on until the app's background
     * tasks (AsyncTask's pool) are done, however long they take in real time.
     */
    public void run(long millis) {
        waitFor(null, millis);
    }

    /**
     * Runs until the current activity starts another, then starts that one; null if none was
     * started within the given looper time once the background tasks are done.
     */
    public Activity follow(long millis) {
        // Captured before waitFor, because start below replaces controller.
        Activity from = current();
        Intent next = waitFor(from, millis);
        if (next == null) {
            return null;
        }
        // A finishing activity is destroyed since nothing comes back to it. One that stays is only
        // paused and stopped, so it can be resumed later to take a result.
        if (from.isFinishing()) {
            controller.pause().stop().destroy();
        } else {
            controller.pause().stop();
        }
        return start(next);
    }

    private static Intent waitFor(Activity from, long millis) {
        // A real-time cap of 60 s, separate from the looper time asked for, so a background task
        // that never ends cannot hold the test for ever.
        long deadline = System.currentTimeMillis() + 60000;
        // Looper time handed out so far, in 50 ms steps.
        long advanced = 0;
        boolean settled = false;
        while (true) {
            if (from != null) {
                // getNextStartedActivity consumes the start it returns. Starts with no component,
                // such as permission requests, fail the next check and are dropped.
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    return next;
                }
            }
            // It returns null only after two passes in a row that find the looper time used up and
            // the pool empty.
            boolean busy = busy();
            if (advanced >= millis && !busy) {
                // one more pass first: what the looper runs then may start another task or activity
                if (settled) {
                    return null;
                }
                settled = true;
            } else {
                settled = false;
            }
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            // The real sleep lets pool threads run. It is longer while they are busy.
            sleep(busy ? 20 : 5);
            // The clock advances in 50 ms steps until the time asked for is used, so run(1500)
            // gives 30 steps. After that, idle() runs only what is already due and does not move
            // the clock.
            if (advanced < millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                advanced += 50;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * True while AsyncTask's pool runs or holds a task (the app's API calls run there). The served
     * Facebook SDK's install ping binds Google Play services' advertising-id service, which this
     * device lacks; Robolectric accepts the bind but never connects it, so the ping would hold a
     * pool thread for ever. Such a wait is interrupted, as the failed bind on a device without
     * Play services would end it.
     */
    private static boolean busy() {
        // Scans every live thread's stack. The break interrupts a matching thread once and moves
        // on to the next thread.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.facebook.internal.AttributionIdentifiers$GoogleAdServiceConnection")) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Busy while any worker runs or any task still waits in the queue.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Follows the screen that opens a conversation; every other time the app shows its own ad
     * first (WebViewCommonActivity, result 614): closes it and follows on to the thread.
     */
    public Activity followToThread() {
        Activity from = current();
        // follow replaces controller, so the opening screen's controller is kept here to return to
        // it.
        ActivityController<? extends Activity> fromController = controller;
        Activity next = follow(5000);
        if (next instanceof com.welvevia.activities.WebViewCommonActivity) {
            // Closing the ad finishes it. The ad is then destroyed and the opening screen resumed
            // and given its result, as the system would return to it.
            next.findViewById(R.id.webviewImageCloseButton).performClick();
            controller.pause().stop().destroy();
            controller = fromController;
            fromController.resume();
            shadowOf(from).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
            // Given the ad's result, the opening screen now starts the conversation.
            next = follow(5000);
        }
        run(2000);
        return next;
    }

    /**
     * A test's own call: creates a Lite account at the backend stand-in as the sign-up screens
     * would (phone check, confirmation code, number by area code, sign-up) and returns its number.
     */
    public static String createAccount(String phone, String password, String areaCode) throws Exception {
        // The steps follow the sign-up order. The confirmation request sends the code that
        // backend.Backend.lastCode holds for the phone.
        String base = "https://api-backend.example/v2/account/signup";
        http("GET", base + "/phone?Phone=" + phone, null, null);
        http("GET", base + "/phone/confirmation?Phone=" + phone, null, null);
        http("GET", "https://service.example/v2/account/signup/phone/confirmation?Phone=" + phone
                + "&code=" + backend.Backend.lastCode(phone), null, null);
        String numbers = http("GET", base + "/did?areaCode=" + areaCode, null, null);
        // The first offered number is taken.
        String number = new org.json.JSONArray(numbers).getString(0);
        org.json.JSONObject body = new org.json.JSONObject().put("Phone", phone).put("Password", password)
                .put("deviceID", "device").put("MascNumber", number).put("Platform", 2);
        http("POST", base + "/free", body.toString(), null);
        return number;
    }

    /** Signs in through the landing page and the login screen, as a returning user would. */
    public Activity signIn(String phone, String password) {
        launch();
        // 15000 ms of looper time covers the splash screen before the landing page.
        Activity landing = follow(15000);
        landing.findViewById(R.id.landingPageReturningUserLoginButton).performClick();
        // Opening the login screen needs no network, so 1000 ms is enough.
        Activity login = follow(1000);
        ((android.widget.EditText) login.findViewById(R.id.loginUsername)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Activity main = follow(15000);
        // main is null when sign-in opened no screen. The extra run is only for a hub that did
        // open.
        if (main != null) {
            run(3000);
        }
        return main;
    }

    /**
     * A test's own request to the backend stand-in: a JSON body (starting with '{' or '[') or a
     * form body, with an Authorization header when one is given; answers the reply's body.
     */
    public static String http(String method, String url, String body, String authorization) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            c.setDoOutput(true);
            // A body starting with { or [ is sent as JSON; anything else as a form.
            c.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // For 4xx and 5xx, getInputStream throws, so the error stream is read instead. It can be
        // null when there is no body, giving "".
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    }

    /** The microphone: a 440 Hz tone, delivered at the real rate (44.1 kHz, 16-bit mono) as hardware does. */
    public static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 16-bit little-endian samples, low byte first. An odd last byte is neither
                // written nor counted. sample carries on across reads, so the tone has no break
                // between buffers.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // An amplitude of 8000 out of the 32767 a short holds.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // 44100 samples × 2 bytes = 88200 bytes per second, so a 4410-byte read sleeps
                    // 50 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size - size % 2;
            }
        });
    }

    /** Draws frames for a second of looper time, as the screen would, so the drawer's slide settles. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view has before layout, hence
        // the floor of 1.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames × 16 ms = 960 ms of looper time, each advance followed by a draw.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** The texts shown in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Children are visited in index order, depth first, which gives the on-screen order the
        // list keeps.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Restores the interrupt flag instead of swallowing it, so a caller can still see it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
