/*
 * Detaches the chrome client and installs a default WebViewClient, so the PageClient and
 * ProgressClient added during setup stop receiving events.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.webkit.WebViewClient;

final class ClientResetter implements Runnable {
	final WebBrowsingTask owner;

	ClientResetter(WebBrowsingTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.webView.setWebChromeClient(null);
		owner.webView.setWebViewClient(new WebViewClient());
	}
}
