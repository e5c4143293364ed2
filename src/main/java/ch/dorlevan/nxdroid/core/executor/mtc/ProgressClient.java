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
		synchronized (owner.state.lock) {
			if (owner.state.cancelled || owner.state.detached) {
				return;
			}
			// Delta from the previous progress value; for example 40 after 25 reports 15 in
			// MSG_NEW_DATA.
			int iBytesDif = newProgress - owner.state.progressBase;
			owner.state.progressBase = newProgress;
			// Duration is only updated once the blank page is past and a transfer start time
			// exists.
			if (!owner.state.pendingSkip && (owner.state.transferStartMs > 0)) {
				owner.state.transferDuration = (int) ((System.nanoTime() / 1000000L) - owner.state.transferStartMs);
				owner.state.browsingLog.setTransferDuration(owner.state.transferDuration);
			}
			synchronized (owner.state.core.locks.progressLock) {
				// With no locationService the load is marked detached, and later progress and
				// finish callbacks are ignored.
				if (owner.state.core.serviceComponents.locationService != null) {
					owner.state.core.serviceComponents.locationService.reportProgress(owner.state.requestId, newProgress);
					owner.state.core.subscribers.executorSubscriber.dispatch(ExecutorAgentSubscriber.Message.MSG_NEW_DATA, owner.state.task, iBytesDif, owner.state.cycleNumber, owner.state.task.tag);
				} else {
					owner.state.detached = true;
				}
			}
		}
	}
}
