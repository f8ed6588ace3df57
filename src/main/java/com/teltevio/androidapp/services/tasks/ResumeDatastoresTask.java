package com.teltevio.androidapp.services.tasks;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.EventMessages.ServiceRunningEvent;
import com.teltevio.androidapp.services.AppMainService;
import com.teltevio.androidapp.services.ServiceRegistry;

import de.greenrobot.event.EventBus;

/**
 * Resume the data stores.
 */
public class ResumeDatastoresTask extends AppMainService.BaseServiceTask<Void, Void, Void> {

    public ResumeDatastoresTask(AppMainService service) {
        super(service);
    }

    @Override
    protected Void runInBackground(Void... params) throws Exception {
        // Waits for any initialize or other service task holding the lock to finish before
        // touching the data stores.
        synchronized (service.getLock()) {
            AppLog.logDebug("ResumeDatastoresTask running");
            // The return value is ignored; the call is made only so the database is ready again.
            ServiceRegistry.getDataManager().isReady(service.getApplicationContext());
            return null;
        }
    }

    @Override
    protected void onResult(Void result) {
        service.onTaskFinished(this);
        if (!isCancelled()) {
            // The task is treated as complete here, so the service is marked running and listeners
            // are woken with a ServiceRunningEvent.
            service.markRunning();
	        EventBus.getDefault().post(new ServiceRunningEvent());
        }
    }

}
