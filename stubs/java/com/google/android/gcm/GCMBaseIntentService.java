package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the push client's base service (the push client is served by no registry). Written
 * from its caller, GCMIntentService: an IntentService made with the sender id, whose intent
 * handling hands what a push service delivers to the hooks the subclass overrides.
 *
 * Intents it takes (start the service with one of them, or hand it to onHandleIntent):
 * <ul>
 * <li>{@link #ACTION_REGISTERED} with the String extra {@link #EXTRA_REGISTRATION_ID}: a(context, id)</li>
 * <li>{@link #ACTION_UNREGISTERED} with the String extra {@link #EXTRA_REGISTRATION_ID}: b(context, id)</li>
 * <li>{@link #ACTION_MESSAGE}: a()</li>
 * <li>{@link #ACTION_DELETED_MESSAGES}: b()</li>
 * <li>{@link #ACTION_ERROR} with the String extra {@link #EXTRA_ERROR}: a(errorId); with the
 * boolean extra {@link #EXTRA_RECOVERABLE} set, c(context, errorId) instead, whose result says
 * whether a retry is wanted (the stand-in has no service to retry with and only logs it)</li>
 * </ul>
 * Any other action is logged and ignored.
 */
public abstract class GCMBaseIntentService extends IntentService {
  public static final String ACTION_REGISTERED = "com.google.android.gcm.intent.REGISTERED";
  public static final String ACTION_UNREGISTERED = "com.google.android.gcm.intent.UNREGISTERED";
  public static final String ACTION_MESSAGE = "com.google.android.gcm.intent.MESSAGE";
  public static final String ACTION_DELETED_MESSAGES =
      "com.google.android.gcm.intent.DELETED_MESSAGES";
  public static final String ACTION_ERROR = "com.google.android.gcm.intent.ERROR";

  public static final String EXTRA_REGISTRATION_ID = "registration_id";
  public static final String EXTRA_ERROR = "error";
  public static final String EXTRA_RECOVERABLE = "recoverable";

  private static final String TAG = "GCMBaseIntentService";

  protected GCMBaseIntentService(String senderId) {
    super("GCMIntentService-" + senderId);
  }

  /** A message arrived. */
  protected abstract void a();

  /** The push service deleted pending messages. */
  protected abstract void b();

  /** An error that cannot be recovered from. */
  protected abstract void a(String errorId);

  /** A recoverable error; returns whether to retry. */
  protected boolean c(Context context, String errorId) {
    return true;
  }

  /** The device was registered with the given id. */
  protected abstract void a(Context context, String regId);

  /** The device was unregistered; the id is the one it had. */
  protected abstract void b(Context context, String regId);

  @Override public final void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    if (ACTION_REGISTERED.equals(action)) {
      a(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
    } else if (ACTION_UNREGISTERED.equals(action)) {
      b(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
    } else if (ACTION_MESSAGE.equals(action)) {
      a();
    } else if (ACTION_DELETED_MESSAGES.equals(action)) {
      b();
    } else if (ACTION_ERROR.equals(action)) {
      String errorId = intent.getStringExtra(EXTRA_ERROR);
      if (intent.getBooleanExtra(EXTRA_RECOVERABLE, false)) {
        Log.v(TAG, "Retry wanted: " + c(this, errorId));
      } else {
        a(errorId);
      }
    } else {
      Log.w(TAG, "Ignoring intent: " + action);
    }
  }
}
