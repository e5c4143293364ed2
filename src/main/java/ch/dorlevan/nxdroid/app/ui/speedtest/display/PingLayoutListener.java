/*
 * Runs once after the ping view is laid out. It sizes a dial image from the view's measurements
 * and adds it to the view's Container. It then posts a runnable that spins the image around its
 * bottom centre, choosing the runnable by platform level. Because the post comes before the
 * addView call in the same pass, the runnable runs after the image is attached.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.wind.windnet.R;

final class PingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PingFragment owner;
	final View view;

	PingLayoutListener(PingFragment owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@SuppressLint("NewApi")
	public final void onGlobalLayout() {
		// Without an attached activity nothing is built and the listener stays registered for
		// later layouts.
		if (owner.getActivity() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Removing the listener first keeps later layout passes from adding another image.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			// height receives the view's width and width receives its height; the lines below use
			// them in that crossed sense.
			int height = view.getWidth();
			int width = view.getHeight();

			owner.image = new ImageView(owner.getActivity());
			owner.image.setImageResource(R.drawable.speedometer_all_circle_white);
			// The image width is the smallest of twice the view height, the drawable's minimum
			// width and the view width. For example, a view 400 wide and 300 high with a 500-wide
			// drawable gives min(600, min(500, 400)) = 400, with the image as high as the view.
			height = Math.min(width * 2, Math.min(owner.image.getDrawable().getMinimumWidth(), height));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(height, width, Gravity.CENTER_HORIZONTAL);
			owner.image.setLayoutParams(lp);
			owner.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Shifting the image down by half the view height puts the bottom-centre pivot used by
			// the rotation at the view's middle.
			final int offset = width / 2;
			// From Honeycomb on, the shift is a view property and only a rotation is needed. Older
			// platforms get the shift as part of the animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				owner.image.setTranslationY(offset);
				view.post(new PingRotateRunnable(this));
			} else {
				owner.image.post(new PingOffsetRunnable(this, offset));
			}

			((ViewGroup) view.findViewById(R.id.Container)).addView(owner.image);
		}
	}
}
