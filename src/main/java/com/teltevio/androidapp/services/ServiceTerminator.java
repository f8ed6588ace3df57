/*
 * Stops an AppMainService once it has had no active users for more than five seconds. Callers
 * bracket their work with acquire and release, and the first acquire starts this thread. The
 * thread waits while work is active; once the count is zero it polls every 250 ms until the idle
 * time passes 5000 ms, then calls stopSelf. cancel ends the thread without stopping the service.
 */
package com.teltevio.androidapp.services;

import com.teltevio.androidapp.AppLog;

class ServiceTerminator
        extends Thread
{

    private AppMainService service;
    /**
     * Checked under the lock before run waits, so a release between the check and the wait still
     * wakes it.
     */
    private transient int activeCount = 0;
    private long idleSince = 0;
    private boolean started = false;
    private transient boolean cancelled = false;

    public ServiceTerminator(AppMainService service) {
        super("ServiceTerminator");
        this.service = service;
        setDaemon(false);
    }

    synchronized public void cancel() {
        cancelled = true;
        notify();
    }

    synchronized public void acquire() {
        activeCount++;
        // A Thread can be started only once, so later acquires just wake the waiting loop.
        if (!started) {
            started = true;
            start();
        } else {
            notify();
        }
    }

    synchronized public void release() {
        activeCount--;
        if (activeCount == 0) {
            // Idle time runs from the release that brings the count to zero. If that release
            // happens at time t, the service stops at the first poll after t + 5000 ms.
            idleSince = System.currentTimeMillis();
        } else {
            idleSince = 0;
        }
        notify();
    }

    public void run() {
        boolean terminateService = false;
        while (!terminateService && !cancelled){
            try {
                synchronized (this) {
                    if (activeCount > 0) {
                        this.wait();
                    }
                }
                // A new acquire during the countdown raises the count, so the next pass waits
                // instead of stopping.
                if (activeCount == 0 && !cancelled) {
                    long now = System.currentTimeMillis();
                    terminateService = (now - idleSince > 5000);
                    if (!terminateService) {
                        AppLog.logDebug("ServiceTerminator countdown in progress... (" +
                                (now - idleSince) + ")");
                        sleep(250);
                    }
                }
            } catch (Exception ex) {
                AppLog.logThrowable(ex);
            }
        }
        if (cancelled) {
            AppLog.logDebug("ServiceTerminator cancelled");
        } else {
            AppLog.logDebug("ServiceTerminator kill");
            service.stopSelf();
        }
    }
}
