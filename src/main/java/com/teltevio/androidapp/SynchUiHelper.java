package com.teltevio.androidapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.teltevio.androidapp.browser.SynchProgressDialog;

import de.greenrobot.event.EventBus;

/**
 * What a screen does for the synchronization: listen to its events and show its progress.
 */
public class SynchUiHelper {

  /**
   * Registers the subscriber for the synchronization's results and (sticky) progress.
   */
  public static void registerSynchListeners(FragmentManager fragmentManager, Object subscriber) {
    EventBus.getDefault().register(subscriber, EventMessages.SynchResultEvent.class);
    EventBus.getDefault().registerSticky(subscriber, EventMessages.ProgressEvent.class);
  }

  /**
   * Shows the progress dialog once while a synchronization runs.
   */
  public static void showSynchProgress(FragmentManager fragmentManager, EventMessages.ProgressEvent event) {
    if (!event.isDone() && fragmentManager.findFragmentByTag("SynchProgressDialog") == null) {
      SynchProgressDialog.newInstance().show(fragmentManager, "SynchProgressDialog");
    }
  }

  public static void onSynchEventFromFragment(Fragment fragment, EventMessages.SynchResultEvent event) {
  }

  public static void onSynchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }
}
