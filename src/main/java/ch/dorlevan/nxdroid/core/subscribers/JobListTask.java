package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Passes the job list to JobListSubscriber.deliver on a pool thread.
 */
final class JobListTask implements Runnable {
    
    final JobListSubscriber subscriber;
    final LinkedList jobs;

    JobListTask(JobListSubscriber subscriber, LinkedList jobs) {
        this.subscriber = subscriber;
        this.jobs = jobs;
    }

    @Override
    public final void run() {
        JobListSubscriber.deliver(subscriber, jobs);
    }
}
