package com.teltevio.androidapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.teltevio.androidapp.CollectionneurApp;
import com.teltevio.androidapp.R;

/**
 * Network state checks.
 */
public class NetworkUtil {

  /**
   * @param showMessage tells the user when there is no connection
   * @return true when a network connection is available
   */
  public static boolean checkConnection(boolean showMessage) {
    CollectionneurApp app = CollectionneurApp.getInstance();
    // A null active network means no connection at all.
    NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    boolean connected = info != null && info.isConnected();
    if (!connected && showMessage) {
      // A Toast needs a thread with a Looper, so with showMessage true call this from the main
      // thread.
      Toast.makeText(app, R.string.no_network, Toast.LENGTH_LONG).show();
    }
    return connected;
  }

  /**
   * @return the device's ANDROID_ID, or "unknown" when the device has none
   */
  public static String getDeviceId() {
    String id = Settings.Secure.getString(CollectionneurApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    // Callers always get a non-null id.
    return id != null ? id : "unknown";
  }

  public static boolean isJellyBeanOrHigher() {
    // JELLY_BEAN is API level 16.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }
}
