/*
 * Runs the app's startup and shutdown as an Android service, with the static volatile state
 * holding the lifecycle phase for other code to read. A start command in APP_STARTING launches
 * InitializeAppTask, and one in STOPPED launches ResumeDatastoresTask; either way the state
 * becomes INITIALIZING_TASKS until markRunning sets RUNNING. Tasks report completion through
 * onTaskFinished. onDestroy cancels any unfinished task, closes the data and search stores, and
 * leaves the state at APP_STARTING or STOPPED so the next start reruns initialization or only
 * resumes the datastores.
 */
package com.teltevio.androidapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.androidquery.util.AQUtility;
import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.services.tasks.InitializeAppTask;
import com.teltevio.androidapp.services.tasks.ResumeDatastoresTask;
import com.teltevio.androidapp.tasks.BackgroundTask;

public class  AppMainService extends Service implements AppLifecycle {
  
  /**
   * Shared state.
   */
  public static volatile Status state = Status.APP_STARTING;
  
  /**
   * Each bind and rebind calls acquire, each unbind calls release, and onDestroy cancels it.
   */
  private ServiceTerminator connectionManager = new ServiceTerminator(this);
  
  /**
   * The task currently started by this service, if any.
   */
  private BaseServiceTask<Void, Void, Void> currentTask;
  
  /**
   * Exposed through getLock, so tasks can share it; it guards the state changes in onStartCommand
   * and onDestroy.
   */
  private Object lock = new Object();
  
  @Override
  public void onCreate() {
  }
  
  public void markRunning() {
    state = Status.RUNNING;
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    AppLog.logDebug("AppMainService.onStartCommand() " + state);
    
    if (state == Status.APP_STARTING || state == Status.STOPPED) {
      synchronized (lock) { // sync is needed, otherwise 2 intents could be handled at the same time!
        switch (state) {
          case APP_STARTING:
            currentTask = new InitializeAppTask(this);
            currentTask.execute();
            break;
          
          case STOPPED:
            currentTask = new ResumeDatastoresTask(this);
            currentTask.execute();
            break;
        }
        
        state = Status.INITIALIZING_TASKS;
      }
    }
    
    // START_STICKY asks Android to recreate the service if it is killed.
    return START_STICKY;
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    connectionManager.acquire();
    return binder;
  }
  
  @Override
  public boolean onUnbind(Intent intent) {
    connectionManager.release();
    // Returning true makes Android call onRebind for later binds, where acquire keeps the count
    // balanced with release.
    return true;
  }
  
  @Override
  public void onRebind(Intent intent) {
    connectionManager.acquire();
  }
  
  @Override
  public void onDestroy() {
    AppLog.logDebug("shutting down AppMainService");
    boolean runningTaskCancelled = false;
    if (currentTask != null) {
      // A non-null task has not reported completion, so the flag sends the next start back through
      // full initialization.
      currentTask.cancel(false);
      runningTaskCancelled = true;
    }
    long start = System.nanoTime();
    synchronized (lock) {
      state = Status.STOPPING;
      
      connectionManager.cancel();
      
      try {
        com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      
      ServiceRegistry.getDataManager().close();
      try {
        ServiceRegistry.getIndexer().begin();
        ServiceRegistry.getIndexer().closeWriter();
        ServiceRegistry.getIndexer().end();
        ServiceRegistry.getSearchEngine().close();
      } catch (Exception e) {
        AppLog.logError("Error while shutting down lucene.", e);
      }
      
      AQUtility.cleanCacheAsync(this);
      state = runningTaskCancelled ? Status.APP_STARTING : Status.STOPPED;
    }
    // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 250,000,000 ns logs 250.
    AppLog.logDebug("shutting down AppMainService done :" + (System.nanoTime() - start) / 1000000);
  }

  public Object getLock() {
    return lock;
  }

  /**
   * A callback from a background task to mark itself as finished.
   */
  public void onTaskFinished(BaseServiceTask<Void, Void, Void> task) {
    // The identity check stops a finished older task from clearing a newer one.
    if (currentTask == task) {
      currentTask = null;
    }
  }

  public abstract static class BaseServiceTask<Params, Progress, Result> extends
      BackgroundTask<Params, Progress, Result> {

    protected AppMainService service;

    public BaseServiceTask(AppMainService service) {
      this.service = service;
    }
  }

  public class LocalBinder extends Binder {
    /**
     * @return the service running in the background
     */
    public AppLifecycle getService() {
      return AppMainService.this;
    }
  }

  private final IBinder binder = new LocalBinder();
}
