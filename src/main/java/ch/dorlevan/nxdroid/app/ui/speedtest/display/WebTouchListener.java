/*
 * Consumes every touch event by returning true, so the WebView it is set on never handles taps or
 * scrolls itself.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {
	final WebFragment owner;

	WebTouchListener(WebFragment owner) {
		this.owner = owner;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
