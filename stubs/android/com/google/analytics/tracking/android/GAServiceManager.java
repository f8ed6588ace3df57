// Stand-in for the Google Analytics for Android (v2) service manager, which no registry serves:
// the app only asks it to dispatch pending hits at shutdown, and this stand-in has none to send.
package com.google.analytics.tracking.android;

public class GAServiceManager {

  private static final GAServiceManager instance = new GAServiceManager();

  public static GAServiceManager getInstance() {
    return instance;
  }

  public void dispatch() {
  }
}
