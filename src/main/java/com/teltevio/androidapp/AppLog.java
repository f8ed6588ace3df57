package com.teltevio.androidapp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The application log: android.util.Log under one tag.
 */
public class AppLog {

  private static final String TAG = "Collectionneur";

  public static boolean debugMode = false;

  public static void logDebug(String message) {
    Log.d(TAG, message);
  }

  public static void logError(String message, Throwable t) {
    Log.e(TAG, message, t);
  }

  public static void logThrowable(Throwable t) {
    Log.e(TAG, String.valueOf(t.getMessage()), t);
  }

  public static void logErrorAndToast(int resId, Exception e) {
    String message = CollectionneurApp.getInstance().getString(resId);
    logError(message, e);
    toast(message);
  }

  public static void logExceptionAndToast(Exception e) {
    logThrowable(e);
    toast(String.valueOf(e.getMessage()));
  }

  private static void toast(final String message) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        Toast.makeText(CollectionneurApp.getInstance(), message, Toast.LENGTH_LONG).show();
      }
    });
  }
}
