package ch.dorlevan.nxdroid.core.jobs;

/**
 * Implementations of this class represent the units of work that execute
 * a job or test specification.
 */
public abstract class Task {
	
	/**
	 * Executes the following task.
	 * Note: Long-running tasks should periodically call checkInterrupted()
	 * 		so they can be aborted whenever necessary.
	 * 
	 * @param task The representation of the task currently being scheduled  
	 * @throws InterruptedException in case task has been aborted
	 */
	public abstract void execute(AgentTask task) throws InterruptedException;
	
	/**
	 * Is called to track the progress of a task.
	 * @param task The representation of the task this task was derived from
	 * @param progress The completed part of the task
	 * @param total The total size of the task
	 * 
	 * @see #checkInterrupted()
	 */
	protected abstract void onProgress(AgentTask task, long progress, long total);
	
	/**
	 * Checks whether the current thread has been interrupted, allowing the 
	 * calling task to abort.
	 * 
	 * @throws InterruptedException if task has been interrupted
	 */
	public static void checkInterrupted() throws InterruptedException {
		// Uses isInterrupted, so the thread's interrupt flag stays set after the exception is
		// thrown.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("Task thread interrupted");
		}
	}

	/**
	 * Allows submitting task-specific results to the parent task.
	 * 
	 * @param task the agent task this result is derived from
     * @param result a task-dependent representation of the results
	 */
	protected void publishResult(AgentTask task, Object result) {
		// The result goes to this task's parent; without a parent it is dropped.
		task.publish(result);
	}
}
