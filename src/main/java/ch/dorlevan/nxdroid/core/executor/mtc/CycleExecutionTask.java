package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;

/**
 * Runs one cycle's tasks in order on its own thread. Each task waits for onProgress to clear
 * busy before it executes.
 */
final class CycleExecutionTask implements Runnable {
	final PdpTestJob owner;
	final CycleEvent job;
	final AgentTask task;

	CycleExecutionTask(PdpTestJob owner, CycleEvent job, AgentTask task) {
		this.owner = owner;
		this.job = job;
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			// for each task
			int i = 0;
			for (TaskDefinition cycleTask : job.getTasks()) {
				i ++;
				synchronized (owner.notifyLock) {
					// create task
					owner.task = task.withSpec(cycleTask);
					job.activeTask = (TaskDefinition)owner.task.spec;
					job.lastTask = job.activeTask;
					// this task's progress starts at zero, not where the previous task ended
					task.spec.task.beginRepetition();
					// check cancellation
					if (task.spec.task.isCancelled()) {
						owner.context.config.logger.log("mExecutionThread not continue: cancelled");
						// reset local task
						owner.task = null;
						job.activeTask = null;
						// set cycle in closed state
						synchronized (owner.lock) {
							// set state
							if (owner.state == CycleState.Idle) {
								// Only an Idle cycle becomes Closed here; execute is then woken
								// from its wait on lock.
								owner.state = CycleState.Closed;
								// notify closed
								owner.lock.notify();
							}
						}
						return;
					}
					// notify of incoming task
					owner.context.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_WILL_START, owner.task.spec, null, owner.cycleIndex, null);
					// update state
					if (owner.state == CycleState.Idle) {
						// Only the first task of a cycle moves Idle to Open, and onProgress
						// then opens the session.
						owner.state = CycleState.Open;
					}
					// mark task as unfinished
					owner.busy = true;
					// wait till the cycle update releases the task
					try {
						// Re-checks busy after every wakeup, since notifies on notifyLock also
						// come from the Open step.
						while (owner.busy) {
							// waiting allows onProgress()
							// to be issued in parallel
							owner.notifyLock.wait();
						}
					} catch (InterruptedException e) {
						owner.context.config.logger.log("CycleExecutionTask interrupted");
						// reset local task
						owner.task = null;
						job.activeTask = null;
						// stop looping through tasks
						break;
					}
				}
				// set the task index
				owner.task.priority = i;
				// Runs outside notifyLock so onProgress can keep updating the task while it
				// runs.
				AgentTask.executeTask(owner.task);
				synchronized (owner.notifyLock) {
					// open cycle gates for new task
					owner.notifyLock.notify();
					// reset local task
					owner.task = null;
					job.activeTask = null;
				}
			}
			// Cycle completed/interrupted
			synchronized (owner.lock) {
				// unblock Cycle termination
				owner.lock.notify();
				// change state
				owner.state = CycleState.Close;
			}
		} catch (InterruptedException ie) {
			owner.context.config.logger.log("CycleExecutionTask interrupted");
			// reset local task
			owner.task = null;
			job.activeTask = null;
		} catch (Exception error) {
			try {
				owner.context.config.logger.log(error);
			} catch (Exception ignore) {
			}
		}
	}
}
