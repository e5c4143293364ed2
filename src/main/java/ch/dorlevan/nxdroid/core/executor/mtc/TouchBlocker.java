/*
 * A press is passed through and starts a one-finger drag, and moves during that drag pass through.
 * Releases and every other action are consumed. A move before any press is consumed too.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
	final WebBrowsingTask owner;
	private TouchMode mode;

	TouchBlocker(WebBrowsingTask owner) {
		this.owner = owner;
		this.mode = TouchMode.None;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mode = TouchMode.OneFingerDrag;
			return false;
		case MotionEvent.ACTION_MOVE:
			return this.mode != TouchMode.OneFingerDrag;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			return true;
		}
		return true;
	}
}
