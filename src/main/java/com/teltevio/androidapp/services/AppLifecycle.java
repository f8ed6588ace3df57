package com.teltevio.androidapp.services;

/**
 * Life-cycle contract exposed to bound clients.
 */
public interface AppLifecycle {
  
  /**
   * The status of the app life cycle
   */
  public enum Status {
    /**
     * App is in the process of starting
     */
    APP_STARTING,
    /**
     * The app is starting and initializing any tasks it might need to process
     */
    INITIALIZING_TASKS,
    /**
     * App is done loading and is ready to handle requests
     */
    RUNNING,
    /**
     * App is stopping and is no longer available to handle requests
     */
    STOPPING,
    /**
     * App is fully stopped
     */
    STOPPED
  }
  
}
