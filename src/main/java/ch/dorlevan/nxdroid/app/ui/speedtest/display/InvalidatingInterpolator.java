/*
 * A linear interpolator that calls invalidate on the given view each time the animation asks for a
 * fraction, so the view is redrawn on every frame while the returned fraction stays unchanged.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.view.View;
import android.view.animation.LinearInterpolator;

final class InvalidatingInterpolator extends LinearInterpolator {
	final PingFragment owner;
	private View view;

	public InvalidatingInterpolator(PingFragment owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public float getInterpolation(float input) {
		// With a null view the interpolator behaves as a plain linear one.
		if (view != null) {
			view.invalidate();
		}
		return super.getInterpolation(input);
	}
}
