package com.teltevio.androidapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltevio.androidapp.EventMessages.ProgressEvent;
import com.teltevio.androidapp.EventMessages.SynchResultEvent;
import com.teltevio.androidapp.EventMessages.SynchResultEvent.SynchError;
import com.teltevio.androidapp.browser.SynchProgressDialog;
import com.teltevio.androidapp.synch.SynchAccountActivity;
import com.teltevio.androidapp.synch.SynchCredentials;
import com.teltevio.androidapp.synch.SynchService;

import de.greenrobot.event.EventBus;

/**
 * What the screens that start a synch share: the progress dialog, the result, and the account form.
 */
public class SynchUiHelper {

  public static final int REQUEST_SYNCH_ACCOUNT = 7301;

  private static final String PROGRESS_DIALOG_TAG = "SynchProgressDialog";

  /**
   * Subscribes the screen to the synch progress and result; the progress of a synch already running
   * shows at once.
   */
  public static void registerSynchListeners(FragmentManager fragmentManager, Object subscriber) {
    EventBus.getDefault().register(subscriber, SynchResultEvent.class, ProgressEvent.class);
    ProgressEvent progress = EventBus.getDefault().getStickyEvent(ProgressEvent.class);
    if (progress != null) {
      showSynchProgress(fragmentManager, progress);
    }
  }

  /**
   * Shows the progress dialog, once, while the synch runs; may be called from any thread.
   */
  public static void showSynchProgress(final FragmentManager fragmentManager, ProgressEvent progress) {
    if (progress.isDone()) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG) == null) {
          SynchProgressDialog.newInstance().show(fragmentManager, PROGRESS_DIALOG_TAG);
          fragmentManager.executePendingTransactions();
        }
      }
    });
  }

  public static void onSynchEventFromFragment(Fragment fragment, SynchResultEvent event) {
    if (showResult(fragment.getActivity(), event)) {
      fragment.startActivityForResult(new Intent(fragment.getActivity(), SynchAccountActivity.class), REQUEST_SYNCH_ACCOUNT);
    }
  }

  public static void onSynchEventFromActivity(Activity activity, SynchResultEvent event) {
    if (showResult(activity, event)) {
      activity.startActivityForResult(new Intent(activity, SynchAccountActivity.class), REQUEST_SYNCH_ACCOUNT);
    }
  }

  /**
   * The account form returned: stores the account and synchronizes with it.
   */
  public static void onSynchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_SYNCH_ACCOUNT && resultCode == Activity.RESULT_OK) {
      AppSettings.setSynchAccount(new SynchCredentials(data.getStringExtra(SynchAccountActivity.EXTRA_EMAIL),
          data.getStringExtra(SynchAccountActivity.EXTRA_ACCESS_CODE)));
      startSynch(activity);
    }
  }

  /**
   * Starts the synch service and shows its progress dialog.
   */
  public static void startSynch(Activity activity) {
    // the progress left from the last synch must not show in the new one
    EventBus.getDefault().removeStickyEvent(ProgressEvent.class);
    activity.startService(new Intent(activity, SynchService.class));
    SynchProgressDialog.newInstance().show(activity.getFragmentManager(), PROGRESS_DIALOG_TAG);
  }

  /**
   * Tells the user how the synch ended and refreshes the recipe list and the side pane when it brought changes or was
   * interrupted.
   *
   * @return true when the account must be asked for
   */
  private static boolean showResult(Context context, SynchResultEvent event) {
    if (event.getError() == null || event.getError() == SynchError.SYNCH_CANCELLED_BY_USER) {
      // an interrupted synch keeps the recipes it saved before the interruption
      if (event.isChangesOccured() || event.getError() != null) {
        // reloads the side pane as after start-up, then searches again with the current filters
        EventBus.getDefault().post(new EventMessages.ServiceRunningEvent());
        EventBus.getDefault().post(new EventMessages.ChangesEvent(Integer.MAX_VALUE));
      }
      return false;
    }
    switch (event.getError()) {
      case SYNCH_CREDENTIALS_REQUESTED:
        return true;
      case AUTHENTICATION_FAILED:
        Toast.makeText(context, R.string.synch_authentication_failed, Toast.LENGTH_LONG).show();
        return true;
      case SYNCH_ALREADY_IN_PROGRESS_ON_SERVER:
        Toast.makeText(context, R.string.synch_already_in_progress, Toast.LENGTH_LONG).show();
        return false;
      case SYNCH_GENERIC_ERROR:
        Toast.makeText(context, R.string.synch_failed, Toast.LENGTH_LONG).show();
        return false;
      default:
        return false;
    }
  }
}
