/*
 * GCM intent service that logs each callback it receives and forwards registration changes to
 * ServerClient. A new registration id is sent with registerDevice. An unregistration is forwarded
 * with unregisterDevice only when the GCM shared preferences still mark the device as being on the
 * server.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telladex.lite.pfbattle.server.ServerClient;
import com.google.android.gcm.GCMBaseIntentService;

import java.sql.Timestamp;

public class GCMIntentService extends GCMBaseIntentService {
  private static final String TAG = "GCMIntentService";

  public GCMIntentService() {
    super("YOUR_GCM_SENDER_ID");
  }

  @Override protected final void a() {
    Log.i(TAG, "Received message");
  }

  @Override protected final void b() {
    Log.i(TAG, "Received deleted messages notification");
  }

  @Override public final void a(String errorId) {
    Log.i(TAG, "Received error: " + errorId);
  }

  @Override protected final boolean c(Context context, String errorId) {
    Log.i(TAG, "Received recoverable error: " + errorId);
    // Logs the error, then returns whatever the base class decides for this error id.
    return super.c(context, errorId);
  }

  @Override protected final void a(Context context, String regId) {
    Log.i(TAG, "Device registered: regId = " + regId);
    ServerClient.registerDevice(context, regId);
  }

  @Override protected final void b(Context context, String regId) {
    Log.i(TAG, "Device unregistered");
    // Registered on the server only while the stored flag is set and not expired
    boolean registeredOnServer = false;
    SharedPreferences prefs =
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    boolean onServer = prefs.getBoolean("onServer", false);
    Log.v("GCMRegistrar", "Is registered on server: " + onServer);
    if (onServer) {
      // The expiration time defaults to -1 when it was never stored, so a set flag with no stored
      // time always counts as expired and the callback is ignored.
      long expirationTime = prefs.getLong("onServerExpirationTime", -1L);
      if (System.currentTimeMillis() > expirationTime) {
        Log.v("GCMRegistrar", "flag expired on: " + new Timestamp(expirationTime));
      } else {
        registeredOnServer = onServer;
      }
    } else {
      registeredOnServer = onServer;
    }
    if (registeredOnServer) {
      ServerClient.unregisterDevice(context, regId);
    } else {
      Log.i(TAG, "Ignoring unregister callback");
    }
  }
}
