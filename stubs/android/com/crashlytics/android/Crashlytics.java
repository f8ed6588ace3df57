// Stand-in for the crash reporting library's log call, which no registry serves: the lines it is
// given go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

  public static void log(int priority, String tag, String msg) {
    // Goes only to logcat; the library also keeps the line for its crash reports.
    Log.println(priority, tag, msg);
  }
}
