package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.Job;

import java.util.LinkedList;
import java.util.List;

/**
 * Subscriber to changes of the job list
 */
public class JobListSubscriber extends Subscriber {
	
	
	/**
	 * Listener interface
	 */
	public static interface Listener {
		void onJobListChanged();
	}

	/**
	 * Notify the given listeners and hand every stored job over for processing
	 */
	static void deliver(JobListSubscriber subscriber, LinkedList list)
	{
		try {
			// Jobs are read before any listener is called. An exception here or in a listener ends
			// this call silently and no job is processed.
			List jobs = subscriber.core.persistence.clientStore.getAllJobs();
			for (Listener listener : (LinkedList<Listener>) list)
				listener.onJobListChanged();
			// Jobs are processed only after every listener has been notified.
			for (Job job : (List<Job>) jobs)
				subscriber.core.jobControl.manager.process(job);
		} catch (Exception e) {}
	}

	public synchronized final void refresh() 
	{
		// The task gets the live listener list, not a copy.
		LinkedList<Object> listeners = this.listeners;
		executor.execute(new JobListTask(this, listeners));
		
	}
	
	
}
