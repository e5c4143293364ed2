package ch.dorlevan.nxdroid.core.jobs;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;

/**
 * Runs one job on its own thread and is ticked by the service: the tick is handed down the task
 * tree, and finished reports when the job thread has ended. It also keeps the progress of the
 * running task and job, in thousandths.
 */
public abstract class JobExecutorAgent {

	protected NxCore app = NxCore.getInstance();

	private final License2 license;
	private final Status origin;

	private JobDefinition job = null;
	private AgentTask root = null;
	private Thread thread = null;

	private boolean done = false;
	private boolean ended = false;
	private boolean cancelled = false;
	private boolean stopping = false;

	private long taskTotal = 0;
	private long taskDone = 0;

	/**
	 * @param license the license the job runs under
	 * @param origin what started the job
	 */
	public JobExecutorAgent(License2 license, Status origin) {
		this.license = license;
		this.origin = origin;
	}

	/** Runs on the job thread before the job. */
	protected abstract void prepare();

	/** Runs on the job thread after the job, also when it failed. */
	protected abstract void finish();

	/**
	 * Starts the job on a new thread.
	 */
	public final synchronized void start(JobDefinition job) {
		this.job = job;
		job.task = this;
		root = new AgentTask(app, job, null);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					prepare();
					AgentTask.executeTask(root);
				} catch (InterruptedException e) {
					app.config.logger.log("Job interrupted");
				} catch (RuntimeException e) {
					app.config.logger.log(e);
				} finally {
					try {
						finish();
					} finally {
						synchronized (JobExecutorAgent.this) {
							done = true;
						}
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Service tick: hands the clock down to the running job.
	 *
	 * @return true once the job thread has ended
	 */
	public final boolean finished(long tickTotal, long tickElapsed) {
		AgentTask task;
		synchronized (this) {
			if (done) {
				return true;
			}
			task = root;
		}
		if (task != null) {
			task.progress(tickTotal, tickElapsed);
		}
		return false;
	}

	/**
	 * Cancels the job: marks it cancelled and interrupts the job thread.
	 */
	public final synchronized void cancel() {
		cancelled = true;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public final synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Stop asked from outside the job (user): the running task is reported cancelled and the
	 * session ends as cancelled by the user.
	 */
	public final synchronized void stop() {
		stopping = true;
		app.module.sessionReporter.setJobStatus(JobStatus.CancelledUser);
		TaskDefinition task = job != null && job.cycle != null ? job.cycle.activeTask : null;
		if (task != null) {
			app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_CANCELLED, task, null,
					job.cycle.cycleIndex, task.repetition);
		}
		cancel();
	}

	public final synchronized boolean isStopping() {
		return stopping && !ended && !done;
	}

	public final synchronized boolean isStopped() {
		return stopping || ended || done;
	}

	/**
	 * The job reports that it has run; the agent counts as stopped from now on.
	 */
	public final synchronized void onJobDone() {
		ended = true;
	}

	/** The job given to start. */
	public final synchronized JobDefinition getCurrentJob() {
		return job;
	}

	public final License2 getSessionSource() {
		return license;
	}

	public final Status getSessionTrigger() {
		return origin;
	}

	/** A repetition of the running task begins: its progress starts at zero. */
	public final synchronized void beginRepetition() {
		taskTotal = 0;
		taskDone = 0;
	}

	/** A repetition of the running task has ended. */
	public final synchronized void endRepetition() {
		taskDone = taskTotal;
	}

	/** Sets the progress of the running repetition to done out of total. */
	public final synchronized void update(long total, long done) {
		taskTotal = total;
		taskDone = done;
	}

	/** Adds delta to the progress of the running repetition, out of total. */
	public final synchronized void advance(long total, long delta) {
		taskTotal = total;
		taskDone += delta;
	}

	/**
	 * Progress of the running task over all its repetitions, in thousandths.
	 */
	public final synchronized int getTaskProgress() {
		TaskDefinition task = job != null && job.cycle != null ? job.cycle.activeTask : null;
		double repetition = taskTotal > 0 ? Math.min(1.0, (double) taskDone / taskTotal) : 0.0;
		if (task == null || task.repetitions == null || task.repetitions.intValue() <= 0 || task.repetition == null) {
			return (int) (repetition * 1000);
		}
		double progress = (Math.max(0, task.repetition.intValue() - 1) + repetition) / task.repetitions.intValue();
		return (int) (Math.min(1.0, progress) * 1000);
	}

	/**
	 * Progress of the running job over all its cycles and tasks, in thousandths. Between tasks
	 * and after them the cycle has no active task: the tasks up to its last one count as done.
	 */
	public final synchronized int getJobProgress() {
		if (job == null || job.cycle == null) {
			return 0;
		}
		CycleEvent cycle = job.cycle;
		int tasks = cycle.getTasks().size();
		if (cycle.cycles == null || cycle.cycles.intValue() <= 0 || tasks == 0) {
			return 0;
		}
		double steps = Math.max(0, cycle.cycleIndex.intValue() - 1) * tasks;
		if (cycle.activeTask != null) {
			steps += Math.max(0, cycle.getTasks().indexOf(cycle.activeTask)) + getTaskProgress() / 1000.0;
		} else if (cycle.lastTask != null) {
			steps += cycle.getTasks().indexOf(cycle.lastTask) + 1;
		}
		return (int) (Math.min(1.0, steps / (cycle.cycles.intValue() * tasks)) * 1000);
	}
}
