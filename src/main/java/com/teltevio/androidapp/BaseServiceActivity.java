package com.teltevio.androidapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltevio.androidapp.services.AppMainService;

/**
 * An activity that starts the main service and stays bound to it while it is visible.
 */
public class BaseServiceActivity extends Activity {

  /**
   * Set before starting another activity for a result, so that the service stays bound meanwhile.
   */
  protected boolean bindingPending;

  private boolean bound;

  private final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };

  protected void startAppService() {
    startService(new Intent(this, AppMainService.class));
  }

  @Override
  protected void onStart() {
    super.onStart();
    bindingPending = false;
    startAppService();
    if (!bound) {
      bound = bindService(new Intent(this, AppMainService.class), connection, BIND_AUTO_CREATE);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (bound && !bindingPending) {
      unbindService(connection);
      bound = false;
    }
  }
}
