package ch.dorlevan.nxdroid.core.executor.mtc;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;

import java.util.Timer;

final class PageClient extends WebViewClient {
	final PageLoadSetup owner;

	PageClient(PageLoadSetup owner) {
		this.owner = owner;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		synchronized (owner.state.lock) {
			if (owner.state.cancelled) {
				return;
			}
		}
		// A data: URL is cut to its scheme and media type, so "data:image/png;base64,..." becomes
		// "data:image/png"; without a ';' it becomes just "data:".
		int iPos = url.indexOf("data:");
		if (iPos == 0) {
			int iPos2 = url.indexOf(";", iPos);
			if (iPos2 > 0) {
				url = url.substring(iPos, iPos2);
			} else {
				url = "data:";
			}
		}
		owner.state.core.subscribers.executorSubscriber.dispatch(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, owner.state.task, url, owner.state.cycleNumber, owner.state.task.tag);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		owner.state.core.config.logger.log("> onPageFinished");
		synchronized (owner.state.lock) {
			// The first finish after setup belongs to about:blank; it only clears pendingSkip.
			if (owner.state.cancelled || owner.state.pendingSkip) {
				if (owner.state.pendingSkip) {
					owner.state.pendingSkip = false;
				}
				return;
			} else if (owner.state.detached) {
				return;
			}
			owner.state.pageLoading = false;
			owner.state.transferDuration = (int) ((System.nanoTime() / 1000000L) - owner.state.transferStartMs);
			owner.state.browsingLog.setTransferDuration(owner.state.transferDuration);
			if (owner.state.timeoutTimer != null) {
				owner.state.timeoutTimer.cancel();
				owner.state.timeoutTimer = null;
			}
			// Each started page adds one pending load. When the count reaches zero,
			// FinishRetryTask runs after one quiet second, and a new page start cancels it.
			owner.state.pendingLoads--;
			if (owner.state.pendingLoads <= 0) {
				owner.state.pendingLoads = 0;
				owner.state.timeoutTimer = new Timer("WebTimer");
				owner.state.timeoutTimer.schedule(new FinishRetryTask(this), 1000);
			}
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		owner.state.core.config.logger.log("> onPageStarted");
		synchronized (owner.state.lock) {
			// While a page is loading, further starts are ignored, so pendingLoads grows once per
			// page.
			if (owner.state.cancelled || owner.state.pageLoading || owner.state.pendingSkip) {
				return;
			}
			if (owner.state.timeoutTimer != null) {
				owner.state.timeoutTimer.cancel();
				owner.state.timeoutTimer = null;
			}
			// With no URL shown yet, the count starts again at one.
			if (owner.state.webView.getUrl() == null) {
				owner.state.pendingLoads = 1;
			} else {
				owner.state.pendingLoads++;
			}
			owner.state.pageLoading = true;
		}
		// A connectionDelay below zero means no page has started yet. The first start records the
		// delay and the transfer start time.
		if (owner.state.connectionDelay < 0) {
			owner.state.connectionDelay = (System.nanoTime() / 1000000L) - owner.state.requestStartMs;
			owner.state.core.config.logger.log(StringUtils.format("Connection delay: %s", owner.state.connectionDelay));
			owner.state.core.subscribers.executorSubscriber.dispatch(ExecutorAgentSubscriber.Message.MSG_INITIALIZED, owner.state.task, null, owner.state.cycleNumber, owner.state.task.tag);
			owner.state.browsingLog.setConnectionDelay((int) owner.state.connectionDelay);
			owner.state.browsingLog.setConnectionStatus(TaskStatus.Ok);
			owner.state.transferStartMs = System.nanoTime() / 1000000L;
		}
		owner.state.transferDuration = (int) ((System.nanoTime() / 1000000L) - owner.state.transferStartMs);
		owner.state.browsingLog.setTransferDuration(owner.state.transferDuration);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		owner.state.core.config.logger.log("> onReceivedError");
		synchronized (owner.state.lock) {
			if (owner.state.cancelled) {
				return;
			}
			LocationService.access$4800(owner.state);
			owner.state.core.config.logger.log("onReceivedError: " + description);
			owner.state.core.subscribers.executorSubscriber.dispatch(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, owner.state.task, "Error: " + description, owner.state.cycleNumber, owner.state.task.tag);
			owner.state.transferDuration = (int) ((System.nanoTime() / 1000000L) - owner.state.transferStartMs);
			owner.state.browsingLog.setTransferDuration(owner.state.transferDuration);
			// An error before any page started is a connection failure. The waiting thread is
			// woken at once instead of scheduling ErrorRetryTask.
			if (owner.state.connectionDelay < 0) {
				owner.state.browsingLog.setConnectionStatus(TaskStatus.UnknownError);
				owner.state.lock.notify();
			} else {
				if (owner.state.timeoutTimer != null) {
					owner.state.timeoutTimer.cancel();
					owner.state.timeoutTimer = null;
				}
				owner.state.pendingLoads--;
				if (owner.state.pendingLoads <= 0) {
					owner.state.pendingLoads = 0;
					owner.state.timeoutTimer = new Timer("WebTimer");
					owner.state.timeoutTimer.schedule(new ErrorRetryTask(this), 1000);
				}
			}
		}
	}
}
