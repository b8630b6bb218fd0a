package com.telladex.lite.pfbattle.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telladex.lite.pfbattle.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app's server about the device's push registration id. Both calls POST the form field
 * regId to the address in the string resource server_url, at /register and /unregister, and take
 * an HTTP 200 as success. The "registered on server" flag that GCMIntentService reads is kept in
 * the "com.google.android.gcm" preferences: set with its expiry on a registration, cleared on an
 * unregistration; a failed call is logged and leaves the flag as it was.
 */
public final class ServerClient {
  private static final String TAG = "ServerClient";

  // How long the flag holds before the device counts as no longer registered: a week.
  private static final long ON_SERVER_LIFESPAN = 1000L * 60 * 60 * 24 * 7;

  private ServerClient() {
  }

  public static void registerDevice(Context context, String regId) {
    Log.i(TAG, "registering device (regId = " + regId + ")");
    if (post(context.getString(R.string.server_url) + "/register", regId)) {
      SharedPreferences.Editor editor =
          context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit();
      editor.putBoolean("onServer", true);
      // The expiry is wall-clock time, a week ahead: 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms
      // after this call.
      editor.putLong("onServerExpirationTime", System.currentTimeMillis() + ON_SERVER_LIFESPAN);
      // commit writes synchronously, so the flag is stored before the method returns.
      editor.commit();
    }
  }

  public static void unregisterDevice(Context context, String regId) {
    Log.i(TAG, "unregistering device (regId = " + regId + ")");
    if (post(context.getString(R.string.server_url) + "/unregister", regId)) {
      SharedPreferences.Editor editor =
          context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit();
      editor.putBoolean("onServer", false);
      editor.remove("onServerExpirationTime");
      editor.commit();
    }
  }

  /**
   * Posts regId to the endpoint; true when the server answered 200.
   */
  private static boolean post(String endpoint, String regId) {
    HttpURLConnection conn = null;
    try {
      // Encoding keeps characters such as '+', '&' or '=' in the id from breaking the form field.
      byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
      conn = (HttpURLConnection) new URL(endpoint).openConnection();
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      // Fixed-length mode sends Content-Length and streams the body unbuffered, so exactly
      // body.length bytes must be written.
      conn.setFixedLengthStreamingMode(body.length);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(body);
      out.close();
      // This call completes the request; any status but 200, other 2xx codes included, counts as a
      // failure.
      int status = conn.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        Log.e(TAG, "Post to " + endpoint + " failed with status " + status);
        return false;
      }
      return true;
    } catch (IOException e) {
      Log.e(TAG, "Post to " + endpoint + " failed", e);
      return false;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
