package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.Task;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.core.util.DataTechnologyClient;

/**
 * Runs a job definition and enforces its total duration.
 */
public final class JobRunner extends Task {
	private NxCore app = NxCore.getInstance();
	private Object lock = new Object();
	private AgentTask currentJob = null;
	private long jobStartMillis;
	private boolean jobStarted;
	private boolean jobTimedOut;

	@Override
	public final void execute(final AgentTask task) throws InterruptedException {
		JobDefinition _task = (JobDefinition) task.spec;

		app.config.logger.log("Starting job: "
				+ _task.name + "(" + _task.id + ")");

		// STARTED event to subscribers
		if (app.module.sessionReporter.openDatabase(_task)) {
			app.subscribers.executorAgentSubscriber.post(
					ExecutorAgentSubscriber.Message.MSG_STARTED, _task, null,
					_task.cycle.cycleIndex, null);

			// Start the task
			synchronized (lock) {
				// -1 marks "not started yet", so publishResult records only the first start it
				// sees.
				jobStartMillis = -1;
				jobStarted = false;
				jobTimedOut = false;
				currentJob = task.withSpec(_task.cycle);
			}
			// Runs the subtask to completion on this thread. currentJob is cleared afterwards so
			// onProgress stops forwarding progress and checking the limit.
			AgentTask.executeTask(currentJob);
			synchronized (lock) {
				currentJob = null;
			}

			if (NxCore.mode == Edition.NxDroidPlus
							&& _task.cycle.technology != null) {
				app.config.logger.log("Setting technology Auto");
				// Before ENDED is published, the data technology is reset and there is an 8 s
				// pause. An interrupt during the pause is swallowed, so ENDED is still published.
				DataTechnologyClient.setDataTechnology(9);
				app.config.logger.log("Waiting for PDP");
				try {
					Thread.sleep(8 * 1000);
				} catch (InterruptedException e) {
				}
			}

			// ENDED event to subscribers
			app.subscribers.executorAgentSubscriber.post(
					ExecutorAgentSubscriber.Message.MSG_ENDED, _task, null,
					_task.cycle.cycleIndex, null);
		}

		// Called even when begin returned false and nothing ran.
		app.serviceComponents.jobExecutorAgent.onJobDone();
	}

	@Override
	public final void onProgress(final AgentTask task, final long progress,
			final long total) {
		synchronized (lock) {
			if (currentJob != null) {
				if (jobStarted) {
					JobDefinition _job = (JobDefinition) task.spec;
					// A testTimeout of 0 or less disables the limit. progress uses the same clock
					// as jobStartMillis, so a start at 1000 with testTimeout 5000 times out once
					// progress reaches 6000.
					if (_job.testTimeout > 0 && (progress - jobStartMillis) >= _job.testTimeout) {
						app.config.logger
								.log("Job timeout at: " + progress);
						// Statuses and endCall repeat on every tick past the limit. Cancel and the
						// info message happen only once, guarded by jobTimedOut.
						app.module.sessionReporter.setJobStatus(JobStatus.JobDurationExceeded);
						app.module.sessionReporter.setTransferResult(
								TaskStatus.JobDurationExceeded);
						if (_job.cycle.activeTask instanceof MoCallTask
								|| _job.cycle.activeTask instanceof MobileTerminatedJob) {
							// force "local" disconnect
							app.utilities.callControl.endCall();
						}
						if (!jobTimedOut) {
							_job.task.cancel();
							app.subscribers.executorAgentSubscriber.post(
									ExecutorAgentSubscriber.Message.MSG_NEW_INFO,
									_job, "Total job duration exceded",
									_job.cycle.cycleIndex, null);
							jobTimedOut = true;
						}
					}
				}
				currentJob.progress(progress, total);
			}
		}
	}

	@Override
	protected final void publishResult(final AgentTask task,
			final Object context) {
		if (task.spec instanceof JobDefinition) {
			synchronized (lock) {
				// Only the first start notification is recorded; later ones leave the original
				// start time.
				if (jobStartMillis == -1) {
					jobStartMillis = (Long) context;
					jobStarted = true;
					app.config.logger
							.log("-- Job start at: " + jobStartMillis);
				}
			}
		}
	}
}
