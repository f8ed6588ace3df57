package com.teltevio.androidapp;

import android.app.Application;

import com.teltevio.androidapp.services.AppLifecycle;
import com.teltevio.androidapp.services.AppMainService;

/**
 * The application: gives the code a Context anywhere.
 */
public class CollectionneurApp extends Application {

  private static CollectionneurApp instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  public static CollectionneurApp getInstance() {
    return instance;
  }

  public static boolean isMainServiceRunning() {
    return AppMainService.state == AppLifecycle.Status.RUNNING;
  }
}
