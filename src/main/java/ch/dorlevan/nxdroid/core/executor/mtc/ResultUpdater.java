package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;

/**
 * Runs on the main thread when a browsing repetition ends: reports the progress still missing to
 * reach 100 and completes the task progress.
 */
final class ResultUpdater implements Runnable {
	final WebBrowsingTask owner;

	ResultUpdater(WebBrowsingTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (owner.loadLock) {
			int remaining = 100 - owner.progress;
			owner.progress = 100;
			if (remaining > 0 && owner.app.serviceComponents.jobExecutorAgent != null) {
				owner.app.serviceComponents.jobExecutorAgent.update(owner.transferSize, owner.transferSize);
				owner.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, owner.task, Integer.valueOf(remaining), owner.groupId, owner.task.repetition);
			}
		}
	}
}
