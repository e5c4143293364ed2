/*
 * Hands a refreshed WebView to the fragment's current result fragment when that fragment is a
 * WebFragment. It runs on the handler's thread while holding the fragment's lock; a missing result
 * fragment, or one of any other type, gets nothing.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.app.ui.speedtest.display.WebFragment;

final class WebViewRefreshRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final WebView view;

	WebViewRefreshRunnable(SpeedTestJobListener listener, WebView view)
	{
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void run()
	{
		synchronized (listener.fragment.lock)
		{
			// The result fragment is read when the runnable runs, so the view goes to whichever
			// fragment is current at that moment.
			Fragment resultFragment = listener.fragment.resultFragment;

			if (resultFragment != null && resultFragment instanceof WebFragment)
				((WebFragment)resultFragment).setWebView(this.view);
		}
	}
}
