/*
 * Forwards the WebView's load percentage to the executor agent and to subscribers while a browsing
 * load is active. Aborted or detached loads are skipped.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;

final class ProgressClient extends WebChromeClient {
	final PageLoadSetup owner;

	ProgressClient(PageLoadSetup owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		synchronized (owner.state.loadLock) {
			if (owner.state.aborted || owner.state.detached) {
				return;
			}
			// The step since the last callback is posted as new data, for example 45 after 30
			// posts 15.
			int iBytesDif = newProgress - owner.state.progress;
			owner.state.progress = newProgress;
			// Transfer time is updated only after the blank setup page and once loadStart has been
			// set.
			if (!owner.state.pendingSkip && (owner.state.loadStart > 0)) {
				owner.state.downloadTime = (int) ((System.nanoTime() / 1000000L) - owner.state.loadStart);
				owner.state.log.setTransferDuration(owner.state.downloadTime);
			}
			synchronized (owner.state.app.runtime.serviceLogic) {
				// With no executor agent the load is marked detached, and later progress and
				// finish callbacks are ignored.
				if (owner.state.app.serviceComponents.jobExecutorAgent != null) {
					// Holds serviceLogic, so the agent cannot be checked and then used after it
					// changes.
					owner.state.app.serviceComponents.jobExecutorAgent.update(owner.state.transferSize, newProgress);
					owner.state.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, owner.state.task, iBytesDif, owner.state.groupId, owner.state.task.repetition);
				} else {
					owner.state.detached = true;
				}
			}
		}
	}
}
