/*
 * Spins the ping dial on Honeycomb and later, where the downward shift is already set through
 * setTranslationY. It runs one full turn every five seconds, repeating endlessly, with the
 * invalidating interpolator so the view is redrawn each frame.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class PingRotateRunnable implements Runnable {
	final PingLayoutListener owner;

	PingRotateRunnable(PingLayoutListener owner) {
		this.owner = owner;
	}

	public final void run() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		rotate.setDuration(5000);
		rotate.setFillAfter(true);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new InvalidatingInterpolator(owner.owner, owner.view));
		owner.owner.image.startAnimation(rotate);
	}
}
