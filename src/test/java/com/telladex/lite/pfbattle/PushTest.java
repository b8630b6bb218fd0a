/*
 * Starts a Python push-server script as a child process on a fixed local port, then feeds intents
 * to GCMIntentService through onHandleIntent and checks the server's /devices listing and the
 * "onServer" flag in the service's preferences. setUp refuses to run if the port is already taken
 * and waits up to ten seconds for the script to accept connections. Only then does it build the
 * service, and tearDown kills the process. Requests go through the small call helper, which
 * returns the response body as text.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * Push registration reaches the server stand-in (stubs/push-server) and sets
 * the "registered on server" flag; unregistration reaches it only while the flag holds. The app's
 * server address is the string resource server_url, which a test cannot point elsewhere, so the
 * stand-in runs on its port, 8765.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Has to equal the port in the app's server_url resource.
     */
    private static final int PORT = 8765;

    private Process server;
    private GCMIntentService service;

    @Before
    public void setUp() throws Exception {
        // Fails early if another process holds the port, because that process would answer the
        // test's requests.
        assertFalse("port " + PORT + " is already in use", listening());
        File script = new File("stubs/push-server/push_server.py");
        assertTrue(script.getAbsolutePath(), script.exists());
        // The server's output, with stderr merged in, goes to a log file in the temp folder
        // instead of a pipe that no one reads.
        server = new ProcessBuilder("python3", script.getPath(), String.valueOf(PORT)).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "push_server_test.log")).start();
        long end = System.currentTimeMillis() + 10000;
        while (!listening()) {
            // Fails if ten seconds pass or the process exits before it listens, for example when
            // python3 cannot run the script.
            assertTrue("push server stand-in did not start", System.currentTimeMillis() < end && server.isAlive());
            Thread.sleep(50);
        }
        service = Robolectric.buildService(GCMIntentService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to exit, so the port is free for the next test's check.
            server.waitFor();
        }
    }

    private static boolean listening() {
        try {
            // A successful connect means something is listening. Any exception, including a
            // refused connection, counts as not listening.
            new Socket("127.0.0.1", PORT).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        conn.setRequestMethod(method);
        // Only a request with a body switches to output; a GET sends nothing.
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // getInputStream throws on an error status, so a failed request fails the test.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Collects raw bytes until -1 and decodes them as UTF-8 only at the end, so multi-byte
        // characters are not split.
        for (int b = in.read(); b != -1; b = in.read()) {
            text.write(b);
        }
        in.close();
        return text.toString("UTF-8");
    }

    private static String devices() throws Exception {
        return call("GET", "/devices", null);
    }

    private SharedPreferences flag() {
        // The same preferences file in which the service keeps its registration flag and expiry.
        return service.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    private void deliver(String action, String regId) {
        // onHandleIntent is called directly on the test thread, so any server request has finished
        // when it returns.
        service.onHandleIntent(new Intent(action).putExtra("registration_id", regId));
    }

    @Test
    public void registrationReachesTheServerAndSetsTheFlag() throws Exception {
        // An empty body means no device is registered; each registered id is listed with a
        // trailing newline.
        assertEquals("", devices());
        long before = System.currentTimeMillis();
        deliver("com.google.android.gcm.intent.REGISTERED", "device-1");
        assertEquals("device-1\n", devices());
        assertTrue(flag().getBoolean("onServer", false));
        // The expiry is stored as a future time, so it must exceed the time taken before delivery.
        assertTrue(flag().getLong("onServerExpirationTime", 0) > before);
        // Messages and errors do not touch the server or the flag.
        deliver("com.google.android.gcm.intent.MESSAGE", null);
        service.onHandleIntent(new Intent("com.google.android.gcm.intent.ERROR").putExtra("error", "SERVICE_NOT_AVAILABLE")
                .putExtra("recoverable", true));
        assertEquals("device-1\n", devices());
        assertTrue(flag().getBoolean("onServer", false));
    }

    @Test
    public void unregistrationReachesTheServerOnlyWhileTheFlagHolds() throws Exception {
        // Registers the id on the server directly, leaving the app's flag unset.
        call("POST", "/register", "regId=device-2");
        // No flag: the server is not told.
        deliver("com.google.android.gcm.intent.UNREGISTERED", "device-2");
        assertEquals("device-2\n", devices());
        // An expired flag counts as not registered.
        flag().edit().putBoolean("onServer", true).putLong("onServerExpirationTime", System.currentTimeMillis() - 1000).commit();
        deliver("com.google.android.gcm.intent.UNREGISTERED", "device-2");
        assertEquals("device-2\n", devices());
        // A flag that holds: the id is removed and the flag cleared.
        flag().edit().putLong("onServerExpirationTime", System.currentTimeMillis() + 60000).commit();
        deliver("com.google.android.gcm.intent.UNREGISTERED", "device-2");
        assertEquals("", devices());
        assertFalse(flag().getBoolean("onServer", true));
        // Unregistration removes the expiry key rather than setting it to zero.
        assertFalse(flag().contains("onServerExpirationTime"));

        // With the server gone, a registration fails and leaves the flag unset.
        server.destroy();
        server.waitFor();
        deliver("com.google.android.gcm.intent.REGISTERED", "device-3");
        assertFalse(flag().getBoolean("onServer", false));
    }
}
