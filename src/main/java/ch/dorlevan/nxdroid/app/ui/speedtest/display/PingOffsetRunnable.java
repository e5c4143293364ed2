/*
 * Animates the ping dial on platforms before Honeycomb, which lack setTranslationY. An instant
 * translate holds the image shifted down by the offset, and an endless five-second turn spins it
 * about its bottom centre.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

final class PingOffsetRunnable implements Runnable {
	final PingLayoutListener owner;
	final int offset;

	PingOffsetRunnable(PingLayoutListener owner, int offset) {
		this.owner = owner;
		this.offset = offset;
	}

	public final void run() {
		// With false, each child keeps its own interpolator, so the rotation uses the invalidating
		// one and the view is redrawn every frame.
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, offset);
		// A zero-duration translate with fill-after keeps the image at its shifted position for
		// the whole run.
		translate.setFillAfter(true);
		translate.setDuration(0);
		set.addAnimation(translate);

		// The pivot is the horizontal centre and the bottom edge of the image, so it turns like a
		// dial hand around its base.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		rotate.setDuration(5000);
		rotate.setFillAfter(true);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new InvalidatingInterpolator(owner.owner, owner.view));
		set.addAnimation(rotate);

		owner.owner.image.startAnimation(set);
	}
}
