/*
 * Animates the speedometer pointer from the fragment's currentRotation to the targetRotation that
 * ThroughputListener has just set, over 600 ms. It then records the target as the new current
 * angle. It does nothing until the layout listener has created the pointer.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

final class ThroughputUpdateRunnable implements Runnable {

	final ThroughputListener listener;

	ThroughputUpdateRunnable(ThroughputListener listener) {
		this.listener = listener;
	}

	public final void run() {
		if (listener.fragment.pointer != null) {
			AnimationSet set = new AnimationSet(true);

			// Before Honeycomb, the half-height shift is applied again through a zero-duration
			// translate, because the new animation replaces the old set that held it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				TranslateAnimation translate = new TranslateAnimation(0, 0, listener.fragment.pointerOffset,
						listener.fragment.pointerOffset);
				translate.setFillAfter(true);
				translate.setDuration(0);
				set.addAnimation(translate);
			}
			RotateAnimation rotate = new RotateAnimation(listener.fragment.currentRotation,
					listener.fragment.targetRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					1.0f);
			rotate.setDuration(600);
			rotate.setFillAfter(true);
			set.addAnimation(rotate);

			// Recorded right away: a report that arrives mid-turn starts the next turn from this
			// target, not from the pointer's drawn angle.
			listener.fragment.currentRotation = listener.fragment.targetRotation;
			set.setFillAfter(true);

			listener.fragment.pointer.startAnimation(set);
		}
	}
}
