package com.teltevio.androidapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevio.androidapp.synch.SynchCredentials;

import java.io.File;
import java.util.Locale;

/**
 * The application's directories and settings; the settings are kept in SharedPreferences.
 */
public class AppSettings {

  /** Setting: base URL (scheme, host and port) that replaces those of the remote hosts. Unset by default. */
  public static final String SERVER_BASE_URL = "SERVER_BASE_URL";

  private static SharedPreferences getPreferences() {
    return CollectionneurApp.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  private static File getDir(String name) {
    File dir = new File(CollectionneurApp.getInstance().getFilesDir(), name);
    dir.mkdirs();
    return dir;
  }

  public static File getPicsDir() {
    return getDir("pics");
  }

  public static File getImportDir() {
    return getDir("import");
  }

  public static File getNdxDir() {
    return getDir("index");
  }

  public static File getH2DbDir() {
    return getDir("db");
  }

  public static File getCameraPictureFile() {
    return new File(getImportDir(), "camera.jpeg");
  }

  public static File newCameraPictureFile() {
    File file = getCameraPictureFile();
    file.delete();
    return file;
  }

  public static boolean isFrenchLocale() {
    return "fr".equals(Locale.getDefault().getLanguage());
  }

  public static long getLongSetting(String key) {
    return getPreferences().getLong(key, 0);
  }

  public static void setLongSetting(String key, long value) {
    getPreferences().edit().putLong(key, value).commit();
  }

  public static SynchCredentials getSynchAccount() {
    SharedPreferences prefs = getPreferences();
    String email = prefs.getString("SYNCH_EMAIL", null);
    if (email == null) {
      return null;
    }
    SynchCredentials credentials = new SynchCredentials(email, prefs.getString("SYNCH_ACCESS_CODE", null));
    credentials.registeredEmail = prefs.getString("SYNCH_REGISTERED_EMAIL", null);
    return credentials;
  }

  public static void setSynchAccount(SynchCredentials credentials) {
    getPreferences().edit().putString("SYNCH_EMAIL", credentials.email)
        .putString("SYNCH_ACCESS_CODE", credentials.accessCode)
        .putString("SYNCH_REGISTERED_EMAIL", credentials.registeredEmail).commit();
  }

  public static void setServerBaseUrl(String baseUrl) {
    getPreferences().edit().putString(SERVER_BASE_URL, baseUrl).commit();
  }

  /**
   * @return the url with its scheme and host replaced by the server base URL setting, when set
   */
  public static String serverUrl(String url) {
    String baseUrl = getPreferences().getString(SERVER_BASE_URL, null);
    if (baseUrl == null) {
      return url;
    }
    int pathStart = url.indexOf('/', url.indexOf("//") + 2);
    return baseUrl + (pathStart < 0 ? "" : url.substring(pathStart));
  }
}
