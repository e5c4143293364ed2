/*
 * Starts the task URL in the WebView after zeroing progress, clearing detached and stamping
 * requestStartMs, from which PageClient measures the connection delay.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

final class UrlLoader implements Runnable {
	final WebBrowsingTask owner;

	UrlLoader(WebBrowsingTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.progress = 0;
			owner.detached = false;
			owner.requestStartMs = System.nanoTime() / 1000000L;
			if (owner.webView.getUrl() == null) {
				owner.app.config.logger.log("Load URL: " + owner.task.url);
				owner.webView.loadUrl(owner.task.url);
			} else if (owner.webView.getUrl().equalsIgnoreCase(owner.task.url)) {
				owner.app.config.logger.log("Reload URL: " + owner.task.url);
				owner.webView.reload();
			} else {
				owner.app.config.logger.log("Load URL: " + owner.task.url);
				owner.webView.loadUrl(owner.task.url);
			}
		} catch (Exception error) {
			try {
				owner.app.config.logger.log(error);
			} catch (Exception ignore) {
			}
			// On failure the thread waiting on loadLock is woken, because no page callbacks will
			// arrive to do it.
			synchronized (owner.loadLock) {
				owner.loadLock.notify();
			}
		}
	}
}
