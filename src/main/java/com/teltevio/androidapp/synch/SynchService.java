/*
 * Runs one synch per intent on the IntentService worker thread and keeps that thread blocked until
 * a result event arrives. onHandleIntent registers for result and cancel events on the EventBus,
 * starts a SynchManager, and then waits on a static lock. The result handler releases the task,
 * unregisters and sets the shared flag to wake the worker. A cancel command is passed on to the
 * running task. The service also binds to the app's main service for as long as it lives.
 */
package com.teltevio.androidapp.synch;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import com.teltevio.androidapp.AppCommands;
import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.EventMessages;
import com.teltevio.androidapp.services.AppLifecycle;
import com.teltevio.androidapp.services.AppMainService;

public class SynchService extends IntentService {

    /**
     * Static, so the flag and the wait are shared by every instance of the service.
     */
    private static Object lock = new Object();
    /**
     * Set under lock by stopSynch, so a result that comes before the worker waits is not missed.
     */
    private static boolean synchEnded;
    protected AppLifecycle appMainService;
    private SynchManager synchTask;

    public SynchService() {
        super("SynchService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intentMainService = new Intent(this, AppMainService.class);
        bindService(intentMainService, mainServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            AppMainService.LocalBinder binder = (AppMainService.LocalBinder) service;
            appMainService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            appMainService = null;
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.logDebug("onStartCommand service2");
        synchronized (lock) {
            // Cleared before registering, so a flag left set by an earlier run cannot end this
            // wait.
            synchEnded = false;
        }
        try {
            EventBus.getDefault().register(this, EventMessages.SynchResultEvent.class);
            EventBus.getDefault().register(this, AppCommands.CancelSynchCommand.class);
            SynchCredentials credentials = AppSettings.getSynchAccount();
            if (credentials == null) {
                // With no account, only a result event is posted and no synch task is created.
                EventBus.getDefault().post(new EventMessages.SynchResultEvent(EventMessages.SynchResultEvent.SynchError.SYNCH_CREDENTIALS_REQUESTED));
            } else {
                long lastServerSynchDataTimestamp = AppSettings.getLongSetting("SERVER_SYNCH_DATA_TIMESTAMP");
                synchTask = new SynchManager();
                // A synch that could not start has already posted its error result.
                synchTask.startSynch(credentials, lastServerSynchDataTimestamp);
            }
            // Every path above ends with a result event; blocks until stopSynch() has handled it
            // and unregistered the listeners.
            synchronized (lock) {
                // The loop also covers spurious wakeups and a notify that came before the wait
                // began.
                while (!synchEnded) {
                    lock.wait();
                }
            }
        } catch (Exception ex) {
            // On failure the listeners are removed here, because stopSynch may not have run.
            AppLog.logThrowable(ex);
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventBackgroundThread(EventMessages.SynchResultEvent event) {
        // Delivered on a background thread, which lets it wake the worker waiting in
        // onHandleIntent.
        stopSynch();
    }

    /**
     * Runs on a separate thread, so the cancel can reach the task while the worker is blocked.
     */
    public void onEventAsync(AppCommands.CancelSynchCommand event) {
        if (this.synchTask != null) {
            this.synchTask.cancel();
        }
    }

    private void stopSynch() {
        AppLog.logDebug("stopSynchService");
        if (this.synchTask != null) {
            this.synchTask.release();
        }
        this.synchTask = null;
        EventBus.getDefault().unregister(this);
        synchronized (lock) {
            synchEnded = true;
            lock.notify();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds only after a connection was made; appMainService stays null otherwise.
        if (appMainService != null) {
            unbindService(mainServiceConnection);
            appMainService = null;
        }
        super.onDestroy();
    }
}
