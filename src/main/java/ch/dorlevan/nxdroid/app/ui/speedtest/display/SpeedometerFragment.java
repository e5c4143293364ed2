/*
 * Shows a speedometer pointer that turns as throughput reports arrive. The pointer image is built
 * on the first layout by SpeedometerLayoutListener. A ThroughputListener registered with the
 * shared NxDroid instance writes targetRotation and posts ThroughputUpdateRunnable, which animates
 * from currentRotation to that target. The listener is added in onActivityCreated and removed in
 * onDestroyView.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import ch.dorlevan.nxdroid.lib.NxDroid;

import it.wind.windnet.R;

public final class SpeedometerFragment extends Fragment {

	/**
	 * Stays null until the first layout pass, and update runnables skip animating until then.
	 */
	ImageView pointer;
	/**
	 * The angle in degrees that the latest throughput maps to, written by ThroughputListener.
	 */
	float targetRotation;
	/**
	 * The angle the last animation ended on, used as the start of the next one.
	 */
	float currentRotation;
	/**
	 * Half the view height; the pointer is shifted down by this much.
	 */
	int pointerOffset;
	private ThroughputListener throughputListener;

	public SpeedometerFragment() {
		targetRotation = 0.0f;
		currentRotation = 0.0f;
		pointerOffset = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final NxDroid droid = NxDroid.sharedInstance();
		// The Handler is created here on the main thread, so the listener's posted updates run
		// there.
		throughputListener = new ThroughputListener(this, new Handler());
		droid.addJobExecutionListener(throughputListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.job_speedometer_fragment, container, false);

		ViewTreeObserver observer = view.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new SpeedometerLayoutListener(this, view));
		}

		// A recreated view starts its pointer at zero degrees instead of the old view's angle.
		currentRotation = 0.0f;
		targetRotation = 0.0f;

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		final NxDroid droid = NxDroid.sharedInstance();
		// Unregistered here so throughput reports stop reaching a fragment whose view is gone.
		droid.removeJobExecutionListener(throughputListener);
		throughputListener = null;
	}
}
