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
	 * Notify the given listeners, then give the jobs read here back to the job table's pool
	 */
	static void deliver(JobListSubscriber subscriber, LinkedList list)
	{
		try {
			// Jobs are read before any listener is called. An exception here or in a listener ends
			// this call silently and no job goes back to the pool.
			List jobs = subscriber.core.persistence.clientStore.getAllJobs();
			for (Listener listener : (LinkedList<Listener>) list)
				listener.onJobListChanged();
			// Jobs go back to the pool only after every listener has been notified.
			for (Job job : (List<Job>) jobs)
				subscriber.core.database.dao.prepare(job);
		} catch (Exception e) {}
	}

	public synchronized final void refresh() 
	{
		// The task gets the live listener list, not a copy.
		LinkedList<Object> listeners = this.listeners;
		executor.execute(new JobListTask(this, listeners));
		
	}
	
	
}
