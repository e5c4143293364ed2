/*
 * Tracks page loads in the browsing task's WebView and turns them into timings and subscriber
 * messages. All state lives in the WebBrowsingTask reached through the PageLoadSetup, and each
 * callback reads it under loadLock. onPageStarted raises progressCount, and on the first start it
 * records the connection delay. onPageFinished and onReceivedError lower the count, and at zero
 * they schedule a one-second timer that finishes browsing unless a new page start cancels it. The
 * aborted flag stops all handling, and pendingSkip keeps the setup about:blank load out of the
 * counts.
 */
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
		synchronized (owner.state.loadLock) {
			if (owner.state.aborted) {
				return;
			}
		}
		// A data: URL is cut to its media type before posting, so "data:image/png;..." becomes
		// "data:image/png". Without a semicolon only "data:" is posted.
		int iPos = url.indexOf("data:");
		if (iPos == 0) {
			int iSemicolon = url.indexOf(";", iPos);
			if (iSemicolon > 0) {
				url = url.substring(iPos, iSemicolon);
			} else {
				url = "data:";
			}
		}
		owner.state.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, owner.state.task, url, owner.state.groupId, owner.state.task.repetition);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		owner.state.app.config.logger.log("> onPageFinished");
		synchronized (owner.state.loadLock) {
			// The finish of the blank setup page only clears pendingSkip. Detached loads are
			// ignored.
			if (owner.state.aborted || owner.state.pendingSkip) {
				if (owner.state.pendingSkip) {
					owner.state.pendingSkip = false;
				}
				return;
			} else if (owner.state.detached) {
				return;
			}
			owner.state.pageLoading = false;
			// Milliseconds since loadStart, which onPageStarted resets on the first page start.
			owner.state.downloadTime = (int) ((System.nanoTime() / 1000000L) - owner.state.loadStart);
			owner.state.log.setTransferDuration(owner.state.downloadTime);
			if (owner.state.timer != null) {
				owner.state.timer.cancel();
				owner.state.timer = null;
			}
			// Each finish balances one start, and a negative count is clamped to zero. At zero the
			// finish timer waits one second, so a page that starts in the meantime can cancel it.
			owner.state.progressCount--;
			if (owner.state.progressCount <= 0) {
				owner.state.progressCount = 0;
				owner.state.timer = new Timer("WebTimer");
				owner.state.timer.schedule(new FinishRetryTask(this), 1000);
			}
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		owner.state.app.config.logger.log("> onPageStarted");
		synchronized (owner.state.loadLock) {
			// Nested starts while a page is loading, and the blank setup page, are not counted.
			if (owner.state.aborted || owner.state.pageLoading || owner.state.pendingSkip) {
				return;
			}
			// A new start cancels a pending finish or error timer, so browsing does not end
			// between pages.
			if (owner.state.timer != null) {
				owner.state.timer.cancel();
				owner.state.timer = null;
			}
			// With no URL in the WebView yet, the count restarts at 1 instead of adding to an old
			// value.
			if (owner.state.webView.getUrl() == null) {
				owner.state.progressCount = 1;
			} else {
				owner.state.progressCount++;
			}
			owner.state.pageLoading = true;
		}
		// A negative elapsed means no page has started yet. The gap since requestStartMs becomes
		// the connection delay, for example a request at 1000 and a start at 1250 give 250.
		// loadStart then restarts, so the transfer time excludes that delay.
		if (owner.state.elapsed < 0) {
			owner.state.elapsed = (System.nanoTime() / 1000000L) - owner.state.requestStartMs;
			owner.state.app.config.logger.log(StringUtils.format("Connection delay: %s", owner.state.elapsed));
			owner.state.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_INITIALIZED, owner.state.task, null, owner.state.groupId, owner.state.task.repetition);
			owner.state.log.setConnectionDelay((int) owner.state.elapsed);
			owner.state.log.setConnectionStatus(TaskStatus.Ok);
			owner.state.loadStart = System.nanoTime() / 1000000L;
		}
		owner.state.downloadTime = (int) ((System.nanoTime() / 1000000L) - owner.state.loadStart);
		owner.state.log.setTransferDuration(owner.state.downloadTime);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		owner.state.app.config.logger.log("> onReceivedError");
		synchronized (owner.state.loadLock) {
			if (owner.state.aborted) {
				return;
			}
			WebBrowsingTask.markError(owner.state);
			owner.state.app.config.logger.log("onReceivedError: " + description);
			owner.state.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, owner.state.task, "Error: " + description, owner.state.groupId, owner.state.task.repetition);
			owner.state.downloadTime = (int) ((System.nanoTime() / 1000000L) - owner.state.loadStart);
			owner.state.log.setTransferDuration(owner.state.downloadTime);
			// If no page ever started, the connection itself failed: the status becomes
			// UnknownError and the thread waiting on loadLock is woken. Otherwise the error ends
			// one pending load the way onPageFinished does.
			if (owner.state.elapsed < 0) {
				owner.state.log.setConnectionStatus(TaskStatus.UnknownError);
				owner.state.loadLock.notify();
			} else {
				if (owner.state.timer != null) {
					owner.state.timer.cancel();
					owner.state.timer = null;
				}
				owner.state.progressCount--;
				if (owner.state.progressCount <= 0) {
					owner.state.progressCount = 0;
					owner.state.timer = new Timer("WebTimer");
					owner.state.timer.schedule(new ErrorRetryTask(this), 1000);
				}
			}
		}
	}
}
