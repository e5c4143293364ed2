/*
 * Stops the WebView's current load, swallowing any exception so the stop request cannot fail.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

final class LoadStopper implements Runnable {
	final WebBrowsingTask owner;

	LoadStopper(WebBrowsingTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.webView.stopLoading();
		} catch (Exception ignore) {
		}
	}
}
