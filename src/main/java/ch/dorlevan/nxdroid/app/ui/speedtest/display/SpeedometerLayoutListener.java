/*
 * Builds the speedometer pointer once the view has its size. It fills the view's Container with a
 * pointer image shifted down by half the view height. It then starts a 600 ms turn from
 * currentRotation to targetRotation, so a target set before layout is shown at once.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import it.wind.windnet.R;

final class SpeedometerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SpeedometerFragment owner;
	final View view;

	SpeedometerLayoutListener(SpeedometerFragment owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public final void onGlobalLayout() {

		// Without an attached activity nothing happens and the listener stays registered.
		if (owner.getActivity() != null) {

			// Removing the listener first keeps later layouts from adding more pointers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			int width = view.getWidth();
			int height = view.getHeight();

			FragmentActivity activity = owner.getActivity();
			// If no activity is found, the listener re-registers so a later layout pass can try
			// again.
			if (activity != null) {
				owner.pointer = new ImageView(activity);
				owner.pointer.setImageResource(R.drawable.speedometer_pointer);
				// The pointer covers the whole view; its drawable is cropped to fit.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
				owner.pointer.setLayoutParams(params);
				owner.pointer.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ViewGroup layout = ((ViewGroup) view.findViewById(R.id.Container));
				layout.addView(owner.pointer);

				// Together with the bottom-centre pivot, this shift puts the pointer's turning
				// point at the view's middle.
				owner.pointerOffset = height / 2;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					owner.pointer.setTranslationY(owner.pointerOffset);
				}

				if (owner.pointer != null) {
					// With true, the children share the set's interpolator.
					AnimationSet set = new AnimationSet(true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						// Before Honeycomb, a zero-duration translate from offset to offset with
						// fill-after stands in for setTranslationY.
						TranslateAnimation translate = new TranslateAnimation(0, 0, owner.pointerOffset,
								owner.pointerOffset);
						translate.setFillAfter(true);
						translate.setDuration(0);
						set.addAnimation(translate);
					}

					RotateAnimation rotate = new RotateAnimation(owner.currentRotation, owner.targetRotation,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
					rotate.setDuration(600);
					rotate.setFillAfter(true);
					set.addAnimation(rotate);

					// Recording the target now means the next update starts from this angle even
					// if this turn has not finished.
					owner.currentRotation = owner.targetRotation;
					set.setFillAfter(true);

					owner.pointer.startAnimation(set);
				}
			} else {
				ViewTreeObserver observer = view.getViewTreeObserver();
				if (observer.isAlive()) {
					observer.addOnGlobalLayoutListener(this);
				}
			}
		}
	}
}
