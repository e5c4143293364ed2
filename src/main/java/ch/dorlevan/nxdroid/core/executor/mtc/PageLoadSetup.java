/*
 * Builds a fresh WebView for the browsing task and turns off saved passwords, form data, zoom and
 * caching, with JavaScript enabled. It then attaches the touch listener and the progress and page
 * clients, and loads about:blank. Whether or not that throws, it clears the page-loading state and
 * wakes the thread waiting on loadLock.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.webkit.WebSettings;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;

final class PageLoadSetup implements Runnable {
	final WebBrowsingTask state;

	PageLoadSetup(WebBrowsingTask owner) {
		this.state = owner;
	}

	@Override
	public final void run() {
		try {
			state.webView = state.app.serviceComponents.webView = WebBrowsingTask.createWebView(state);
			state.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_WILL_START, state.task, null, null, null);
			WebSettings settings = state.webView.getSettings();
			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(false);
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			state.webView.clearCache(true);
			state.webView.setOnTouchListener(state.touchListener);
			// Must be set before the clients are attached and the blank page loads, or that load
			// would be counted as the test page.
			state.pendingSkip = true;
			state.webView.setWebChromeClient(new ProgressClient(this));
			state.webView.setWebViewClient(new PageClient(this));
			state.webView.loadUrl("about:blank");
		} catch (Exception error) {
			try {
				state.app.config.logger.log(error);
			} catch (Exception ignore) { }
		}
		// Runs after a failed setup too, so the waiting thread is not left blocked.
		synchronized (state.loadLock) {
			WebBrowsingTask.clearPageLoading(state);
			state.loadLock.notify();
		}
	}
}
