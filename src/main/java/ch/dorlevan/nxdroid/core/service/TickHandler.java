/*
 * Job-list listener that reschedules the next alarm, including the server-contact day start,
 * whenever the job list changes; its Handler side adds no message handling.
 */
package ch.dorlevan.nxdroid.core.service;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.subscribers.JobListSubscriber;

final class TickHandler extends Handler implements JobListSubscriber.Listener {
    final ServiceLogic owner;
    
    TickHandler(ServiceLogic owner) {
        super();
        
        this.owner = owner;
    }
    
    @Override
    public final void onJobListChanged() {
        owner.scheduleNextExecution(true);
    }
}
